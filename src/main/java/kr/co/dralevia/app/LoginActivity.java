/*
 * Signs a user in against the server or lets them in as a guest, then closes the screen and leaves
 * the outcome in the application-wide GlobalApplication. Login checks both fields and sends the
 * URL-encoded id and password to login_member.php through a ParsingXML task. Its callback reads
 * the first returned item and, on code "4", saves the typed credentials to the "pref" preferences,
 * which onCreate reads back to prefill the fields next time. Guest marks the session as logged in
 * at level "0" without contacting the server. Back is consumed, so finish() in Login or Guest is
 * what closes this screen.
 */
package kr.co.dralevia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editUserId, editUserPw;
    private Button buttonLogin, buttonGuest;

    private GlobalApplication globalApplication;
    /**
     * Handle to the most recent login request; each accepted press of the login button replaces it
     * with a new task.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        editUserId = (EditText) findViewById(R.id.userid);
        editUserPw = (EditText) findViewById(R.id.userpw);

        buttonLogin = (Button) findViewById(R.id.submit);
        buttonGuest = (Button) findViewById(R.id.guest);

        buttonLogin.setOnClickListener(this);
        buttonGuest.setOnClickListener(this);

        // Private store written by a successful login; on first run both keys are missing, so the
        // fields start empty.
        SharedPreferences prefs = getSharedPreferences("pref", Activity.MODE_PRIVATE);
        editUserId.setText(prefs.getString("userid", ""));
        editUserPw.setText(prefs.getString("userpw", ""));
    }

    /**
     * Hex-encodes the SHA-1 digest of the UTF-8 bytes, giving 40 lowercase characters for any
     * input; any exception, including one from a null argument, is printed and null is returned.
     */
    public static String getSha1Hex(String clearString)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes)
            {
                // Adding 0x100 forces three hex digits so substring(1) keeps exactly two,
                // zero-padded: byte 0x0A gives 10+256=266, "10a", then "0a"; byte -1 masks to 255,
                // 511 is "1ff", then "ff".
                buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return buffer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Validates before any network call: a blank id after trimming is reported first, then a blank
     * password, and only when both are present is a request started. Trimming applies only to this
     * check; the request sends the text as typed.
     */
    public void Login()
    {
        if(editUserId.getText().toString().trim().equals(""))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("아이디를 입력하세요");
            builder.setCancelable(false);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
            builder.show();
        }
        else if(editUserPw.getText().toString().trim().equals(""))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("비밀번호를 입력하세요");
            builder.setCancelable(false);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
            builder.show();
        }
        else
        {
            try
            {
                // The anonymous ParsingXML overrides only onPostExecute, so the reply is handled
                // on the UI thread after the request ends; the URL carries id and password as
                // UTF-8 URL-encoded query values, and "login" goes along as the second argument.
                // URLEncoder.encode declares UnsupportedEncodingException, which is why this is
                // built inside a try.
                arrayLogin = new ParsingXML() {
                    @Override
                    protected void onPostExecute(ArrayList<DataCenter> result) {
                        // a screen that has gone can show no dialog
                        if (isDestroyed()) return;
                        try
                        {
                            // The login reply reuses the generic DataCenter fields: no carries the
                            // status code, image the member level, title the member number and
                            // date the member name.
                            String state = result.get(0).getNo();
                            String level = result.get(0).getImage();
                            String memNo = result.get(0).getTitle();
                            String memName = result.get(0).getDate();

                            // Only code "4" counts as success; any other code shows the
                            // check-your-credentials alert and keeps the screen open for another
                            // try.
                            if(state.equals("4"))
                            {
                                //로그인 유지
                                SharedPreferences.Editor autoLogin = getSharedPreferences("pref", Activity.MODE_PRIVATE).edit();
                                autoLogin.putString("userid", editUserId.getText().toString());
                                autoLogin.putString("userpw", editUserPw.getText().toString());
                                // commit writes synchronously, so the id and password are stored
                                // before the screen closes and the next onCreate can prefill them.
                                autoLogin.commit();

                                // The session lives in the application object, so it outlasts this
                                // activity; screens such as MediaListView2 read the member number
                                // from it.
                                globalApplication = (GlobalApplication)getApplicationContext();
                                globalApplication.setIsLogin(true);
                                globalApplication.setMemberLevel(level);
                                globalApplication.setMemberNo(memNo);
                                globalApplication.setMemberName(memName);
                                finish();
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage("아이디와 비밀번호를 확인해주세요");
                                builder.setCancelable(false);
                                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {}
                                });
                                builder.show();
                            }
                        }catch (Exception e)
                        {
                            // no answer, or one without a code
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("로그인 할 수 없습니다. 잠시 후 다시 시도해주세요");
                            builder.setCancelable(false);
                            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            });
                            builder.show();
                        }
                    }
                }.execute(getString(R.string.server_address) + "/login_member.php?user_id=" + URLEncoder.encode(editUserId.getText().toString(), "UTF-8") + "&user_pw=" + URLEncoder.encode(editUserPw.getText().toString(), "UTF-8"), "login");
            }
            catch (Exception e)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("이 디바이스는 로그인 할 수 없습니다.");
                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                return;
            }
        }
    }

    /**
     * Returns the telephony device id, or the UUID from getDevicesUUID when that id is null; if
     * reading the id throws SecurityException, the fallback is skipped and "" is returned.
     */
    public String getUdid() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String UDID = "";
        try {
            UDID = telManager.getDeviceId();
            if (telManager.getDeviceId() == null) {
                UDID = getDevicesUUID(this);
            }
        } catch (SecurityException e) {
        }
        return UDID;
    }

    /**
     * The same three values always give the same UUID. Concatenating with "" turns a null value
     * into the text "null", so hashCode is never called on null; a SecurityException leaves the
     * telephony values that were not yet read as "".
     */
    private String getDevicesUUID(Context mContext){
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice = "", tmSerial = "", androidId = "";
        try {
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (SecurityException e) {
        }
        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // androidId's hash forms the high 64 bits; the device id hash shifted left by 32 is OR-ed
        // with the SIM serial hash to form the low 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Enters without the server: sets logged-in and level "0" but leaves the member number and
     * name in GlobalApplication as they were.
     */
    public void Guest()
    {
        globalApplication = (GlobalApplication)getApplicationContext();
        globalApplication.setIsLogin(true);
        globalApplication.setMemberLevel("0");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is held here; every other key goes on to its default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        // Both buttons share this activity as their listener, so the view id picks the action;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.submit:
                Login();
                break;
            case R.id.guest:
                Guest();
                break;
        }
    }
}
