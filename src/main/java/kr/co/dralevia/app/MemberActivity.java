/*
 * Collects a member sign-up form, checks it on the device, and posts it to the server's
 * member_insert.php, while a WebView on the same screen shows the server's account.php page.
 * onCreate wires the views and sends every click to onClick, and a tap on the insert button runs
 * insert(). insert() validates the fields in a fixed order, sends the request from a worker
 * thread, and then passes the raw response back to the UI thread, where ParsingXML reads its reply
 * code. The post field carries that response between the two threads. Cancel, the left action-bar
 * text and the back key all close the screen.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MemberActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the server's account.php page. Nothing in this class reads from it after loading.
     */
    private WebView webView;
    private EditText editId, editPw1, editPw2, editName, editPhone, editLeader, editArea;
    private Button buttonCancel, buttonInsert, buttonCheck;
    private TextView textCenter, textLeft;

    /**
     * Created once in onCreate and used from insert()'s worker thread to send the sign-up request.
     */
    private ParsingPostManager pPost;
    /**
     * Raw server response. The worker thread writes it before posting the UI runnable that parses
     * it, so the runnable sees the value from the same request.
     */
    private String post;
    Intent intent;

    private GlobalApplication globalApplication;
    /**
     * Holds the parse task for the latest sign-up reply and is replaced on every request.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // The custom action bar layout supplies text_center and text_left_menu, so it is set
        // before those views are looked up below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);
        webView = findViewById(R.id.webView_account);
        editId = findViewById(R.id.send_id);
        editPw1 = findViewById(R.id.send_pw1);
        editPw2 = findViewById(R.id.send_pw2);
        editName = findViewById(R.id.send_name);
        editPhone = findViewById(R.id.send_phone);
        editLeader = findViewById(R.id.send_leader);
        editArea = findViewById(R.id.send_area);
        buttonCancel = findViewById(R.id.mycancel);
        buttonInsert = findViewById(R.id.myinsert);
        buttonCheck = findViewById(R.id.mycheck);
        textCenter = findViewById(R.id.text_center);
        textLeft = findViewById(R.id.text_left_menu);
        // All the registered views share onClick, which tells them apart by view id.
        buttonCancel.setOnClickListener(this);
        buttonInsert.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        buttonCheck.setOnClickListener(this);
        textCenter.setText("회원등록 신청");
        globalApplication = (GlobalApplication) getApplication();

        pPost = new ParsingPostManager();

        intent = getIntent();
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page address is the server_address resource plus a fixed path, the same base that
        // insert() uses for member_insert.php.
        webView.loadUrl(getString(R.string.server_address)+"/account.php");

        //줌
        // setDisplayZoomControls exists only from API 11, so it is guarded. Pinch zoom stays
        // enabled while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen. Every other key goes on to its default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Returning true for back marks the event as handled, so the superclass does not process
        // it as well.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // 입력값을 확인한 뒤 서버에 회원등록을 요청
    public void insert() {
        // Checks run in this order and stop at the first failure: id, both password fields,
        // password match, name, phone. Leader and area may be blank. Each failure shows a dialog
        // that cannot be cancelled and whose 확인 button only closes it, and nothing is sent.
        // Example: id "kim" with passwords "abc" and "abd" passes the first two checks and stops
        // at the mismatch.
        if(editId.getText().toString().trim().equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
            alert.setMessage("아이디를 입력하세요");
            alert.setCancelable(false);
            // 확인 버튼 리스너
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }else {
            if (editPw1.getText().toString().trim().equals("") || editPw2.getText().toString().trim().equals("")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
                alert.setMessage("비밀번호를 입력하세요");
                alert.setCancelable(false);
                // 확인 버튼 리스너
                alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.show();
            } else {
                // Compares the texts as typed. The value sent later is editPw1 trimmed, so "abc "
                // in both fields matches and "abc" is sent.
                if (!editPw1.getText().toString().equals(editPw2.getText().toString())) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
                    alert.setMessage("비밀번호가 일치하지 않습니다");
                    alert.setCancelable(false);
                    // 확인 버튼 리스너
                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                } else {
                    if (editName.getText().toString().trim().equals("")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
                        alert.setMessage("성함을 입력하세요");
                        alert.setCancelable(false);
                        // 확인 버튼 리스너
                        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();
                    } else {
                        if (editPhone.getText().toString().trim().equals("")) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MemberActivity.this);
                            alert.setMessage("휴대폰번호를 입력하세요");
                            alert.setCancelable(false);
                            // 확인 버튼 리스너
                            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alert.show();
                        } else {
                            // The request runs on a new thread because Android does not allow
                            // network I/O on the main thread. The reply is handled back on the UI
                            // thread, where Toasts and finish() must run.
                            new Thread(new Runnable() {
                                public void run() {
                                    // Fields are read and trimmed at send time, after every check
                                    // has passed.
                                    String send_id    = editId.getText().toString().trim();
                                    String send_pw    = editPw1.getText().toString().trim();
                                    String send_phone = editPhone.getText().toString().trim();
                                    String send_name  = editName.getText().toString().trim();
                                    String send_leader= editLeader.getText().toString().trim();
                                    String send_area  = editArea.getText().toString().trim();
                                    // Sends six name/value pairs, and the remaining argument slots
                                    // are passed as empty strings. The returned text becomes post,
                                    // the input to the parse below.
                                    post = pPost.sendMediaItem(getString(R.string.server_address)+"/member_insert.php", "user_id", send_id, "user_pw", send_pw, "user_phone", send_phone,
                                            "user_name", send_name, "user_leader", send_leader, "user_area", send_area, "", "", "", "", "", "","","");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // If post begins with an XML declaration, ParsingXML
                                                // parses it as text; otherwise it treats post as a
                                                // URL. In reply mode it takes the return attribute
                                                // of each local element.
                                                arrayReply = new ParsingXML().execute(post,"reply");
                                                // get() waits for the parse to finish. An empty list
                                                // or a missing "return" attribute throws here, and
                                                // the catch below says the request failed.
                                                String reply = arrayReply.get().get(0).getNo();
                                                // Reply codes: 1 means registered and closes the
                                                // screen, 2 means not registered, 3 means the id is
                                                // taken, and 0 or any other value is a system error.
                                                // Only code 1 leaves the form, so in every other
                                                // case the user can edit the fields and send again.
                                                if (reply.equals("0")) {
                                                    Toast.makeText(getApplicationContext(), "System Error", Toast.LENGTH_LONG).show();
                                                }else if (reply.equals("1")) {
                                                    Toast.makeText(getApplicationContext(), "등록되었습니다.", Toast.LENGTH_LONG).show();
                                                    MemberActivity.this.finish();
                                                }else if (reply.equals("2")) {
                                                    Toast.makeText(getApplicationContext(), "등록되지 않았습니다", Toast.LENGTH_LONG).show();
                                                }else if (reply.equals("3")) {
                                                    Toast.makeText(getApplicationContext(), "아이디가 중복됩니다, 다른 아이디를 입력하세요", Toast.LENGTH_LONG).show();
                                                }else {
                                                    Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
                                                }
                                            }catch(Exception e) {
                                                // A failure while parsing or reading the code, such
                                                // as an empty result list, shows the same message as
                                                // an unknown code.
                                                Toast.makeText(getApplicationContext(), "System Error(-1)", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // The insert button starts validation and sending. Cancel and the left action-bar text
            // both just close the screen.
            case R.id.myinsert:
                insert();
                break;
            case R.id.text_left_menu:
            case R.id.mycancel:
                finish();
                break;
        }
    }

}
