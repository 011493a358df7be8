/*
 * Runs the app's home screen. It stops at once when no network is up, and otherwise builds the
 * drawer, the menu buttons and a slide pager, then starts background work that fetches server
 * settings, the slide list, three images and a push message. Each server call is a ParsingXML task
 * whose onPostExecute applies its result on the main thread. version.php drives the banner text,
 * the banner action and the update and notice dialogs, while main.php feeds the pager adapter,
 * which reads the same task's result again through get(). Login state lives in GlobalApplication:
 * onCreate resets it to level "0", a granted phone-state permission starts a guest login that may
 * change it, and the login button either opens LoginActivity or logs out.
 */
package kr.co.dralevia.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is its own click and drawer listener, so one onClick switch serves every registered
 * button and one method answers every drawer item.
 */
public class MainActivity extends AppCompatActivity implements
        View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Ties the request made near the end of onCreate to the branch in onRequestPermissionsResult;
     * a result carrying any other code falls through the switch untouched.
     */
    private static final int REQUEST_CODE = 1000;
    private ImageButton mainMenu1;
    private ImageButton mainMenu2;
    private ImageButton mainMenu3;
    private ImageButton mainMenu4;
    private ImageButton mainMenu5;
    private ImageButton mainMenu6;
    private ImageButton mainMenu7;
    private ImageButton mainMenu8;
    private ImageButton bottomMenu1;
    private ImageButton bottomMenu2;
    private ImageButton bottomMenu3;
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;
    private ImageView circle5;
    private ImageView image_center_menu;
    private ImageView image_right;
    private ImageView image_left;
    private ImageButton imageBanner;
    private ImageButton imageLogin;
    private ImageButton imageBottom1;
    private ImageButton imageBottom2;
    private TextView textFlow;
    private ProgressDialog progress;
    private Handler mHandler;
    /**
     * Static, so the slide position survives a recreated activity within the same process and the
     * auto-advance goes on from where it stopped rather than from 0.
     */
    public static int index;
    /**
     * Assigned in onCreate only after the network check passes; the guest login, the login button
     * and the logout dialog all read and write the shared login state through it.
     */
    private GlobalApplication globalApplication;

    /**
     * The task handles are kept because MainAdapter later calls arrayMain.get() to reach the
     * parsed slide list; arrayVersion and arrayLogin are held the same way.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayVersion;      //버전 ArryList
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;        //로그인 ArrayList
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayMain;        //메인리스트

    /**
     * Order matters: the result handler checks only grantResults[0], which matches
     * READ_PHONE_STATE here, so moving it changes which permission decides whether the app goes
     * on.
     */
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Receives the answer to the request sent from onCreate. A granted phone-state permission
     * starts the guest login and the push topic subscription, and a denial ends the process.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // An interrupted request hands back no results; onCreate asks again at the next start.
                if (grantResults.length == 0) break;
                try {
                    // Only the first result is read; the two storage permissions may be denied and
                    // the app still continues as long as phone state was granted.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The guest login query carries getUdid(), which reads the telephony
                        // device ID and so needs the permission just granted; it is sent from here
                        // rather than from onCreate for that reason.
                        arrayLogin = new ParsingXML() {
                            @Override
                            protected void onPostExecute(ArrayList<DataCenter> result) {
                                try {
                                    // Runs once login_guest.php has been parsed. If the list is
                                    // empty or a field is null, the exception is swallowed and the
                                    // app goes on as if nothing was returned.
                                    String sGuestState = result.get(0).getNo();
                                    String sGuestNo = result.get(0).getTitle();
                                    String sGuestNickname = result.get(0).getDate();
                                    String sGuestLevel = result.get(0).getImage();
                                    // States "1" and "4" log the guest in and copy the same
                                    // number, nickname and level into the member fields, so later
                                    // code sees one identity; "0", "2", "3" and every other value
                                    // end the process alike.
                                    if (sGuestState.equals("1") || sGuestState.equals("4")) {
                                        globalApplication.setGuestNo(sGuestNo);
                                        globalApplication.setGuestName(sGuestNickname);
                                        globalApplication.setGuestLevel(sGuestLevel);
                                        globalApplication.setIsLogin(true);
                                        globalApplication.setMemberLevel(sGuestLevel);
                                        globalApplication.setMemberNo(sGuestNo);
                                        globalApplication.setMemberName(sGuestNickname);
                                    }else if (sGuestState.equals("0") || sGuestState.equals("2")|| sGuestState.equals("3")){
                                        // ERROR
                                        System.exit(0);
                                    } else {
                                        System.exit(0);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }.execute(getString(R.string.server_address) + "/" +
                                "login_guest.php?udid=" + getUdid(),"login");
                        // The dialog is only built and configured here, not shown; GcmTask is the
                        // shown code that calls show and dismiss on a dialog it is handed.
                        progress = new ProgressDialog(MainActivity.this);
                        progress.setMessage("Loading..");
                        progress.setCancelable(false);
                        // Subscription does not wait for the guest login, and runs whatever it
                        // answers.
                        FirebaseMessaging.getInstance().subscribeToTopic("news");
                        // The returned token is not kept by this method.
                        FirebaseInstanceId.getInstance().getToken();
                    } else {
                        // A denied phone-state permission shows a short notice and ends the
                        // process right away, so the user cannot reach the menus without granting
                        // it.
                        Toast.makeText(getApplicationContext(), "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
                        System.exit(0);
                    }
                } catch (SecurityException e) {
                }
        }
    }

    /**
     * Shared by every getItem call: each case overwrites it, and a case that fails leaves the
     * previous fragment in place.
     */
    Fragment cur_fragment;
    /**
     * Fixes the slide count at 1, so only the first main.php item is ever shown, although the dot
     * indicators and the auto-advance are written for five.
     */
    int MAX_PAGE = 1;

    /**
     * Sets up the whole screen and starts every background job in order: the version check, the
     * slide list, the images, the auto-advance, the permission request and the push fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Offline start: the dialog is shown and onCreate returns before any layout or field is
        // set, which is why onDestroy must cope with a null handler.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isConnected = (networkInfo != null && networkInfo.isAvailable());
        if (!isConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please check network state" );
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // OK is the only button and the dialog is not cancelable, so an offline start
                    // always ends in process exit.
                    System.exit(0);
                }
            });
            builder.show();
            return;
        }
        // The layout is attached only after the network check, so every findViewById below assumes
        // a connected start.
        setContentView(R.layout.activity_slide);

        // DISPLAY_SHOW_CUSTOM alone hides the default title and home icon and shows just the
        // inflated actionbar layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, 0, 0);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Raised above its siblings in the drawer layout so it receives touches instead of the
        // content beneath.
        navigationView.bringToFront();

        // Locked closed, so the user cannot open the drawer; the toggle is still linked to the
        // toolbar.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        textFlow = (TextView) findViewById(R.id.text_flow);

        mainMenu1 = (ImageButton) findViewById(R.id.main_menu1);
        mainMenu2 = (ImageButton) findViewById(R.id.main_menu2);
        mainMenu3 = (ImageButton) findViewById(R.id.main_menu3);
        mainMenu4 = (ImageButton) findViewById(R.id.main_menu4);
        mainMenu5 = (ImageButton) findViewById(R.id.main_menu5);
        mainMenu6 = (ImageButton) findViewById(R.id.main_menu6);
        mainMenu7 = (ImageButton) findViewById(R.id.main_menu7);
        mainMenu8 = (ImageButton) findViewById(R.id.main_menu8);

        bottomMenu1 = (ImageButton) findViewById(R.id.bottom_menu1);
        bottomMenu2 = (ImageButton) findViewById(R.id.bottom_menu2);
        bottomMenu3 = (ImageButton) findViewById(R.id.bottom_menu3);

        circle1 = (ImageView) findViewById(R.id.circle1);
        circle2 = (ImageView) findViewById(R.id.circle2);
        circle3 = (ImageView) findViewById(R.id.circle3);
        circle4 = (ImageView) findViewById(R.id.circle4);
        circle5 = (ImageView) findViewById(R.id.circle5);
        image_center_menu = (ImageView) findViewById(R.id.image_center_menu);

        image_right = (ImageView) findViewById(R.id.image_menu_right);
        image_left = (ImageView) findViewById(R.id.image_menu_left);

        imageBanner = (ImageButton) findViewById(R.id.image_banner);
        imageLogin = (ImageButton) findViewById(R.id.image_login);

        imageBottom1 = (ImageButton) findViewById(R.id.bottom1);
        imageBottom2 = (ImageButton) findViewById(R.id.bottom2);

        // Every button routes to this activity's onClick, which tells them apart by view id;
        // image_banner is not registered here and only gets a listener once version.php has been
        // parsed.
        mainMenu1.setOnClickListener(this);
        mainMenu2.setOnClickListener(this);
        mainMenu3.setOnClickListener(this);
        mainMenu4.setOnClickListener(this);
        mainMenu5.setOnClickListener(this);
        mainMenu6.setOnClickListener(this);
        mainMenu7.setOnClickListener(this);
        mainMenu8.setOnClickListener(this);

        bottomMenu1.setOnClickListener(this);
        bottomMenu2.setOnClickListener(this);
        bottomMenu3.setOnClickListener(this);

        image_left.setOnClickListener(this);
        image_right.setOnClickListener(this);

        imageLogin.setOnClickListener(this);

        imageBottom1.setOnClickListener(this);
        imageBottom2.setOnClickListener(this);

        //텍스트 플로우
        textFlow.setSelected(true);

        // setLayerType exists only from API 11, hence the version guard; older devices keep the
        // default drawing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            image_center_menu.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // 로그인상태 체크
        globalApplication = (GlobalApplication) getApplication();

        //푸시 설정
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        // A missing key reads as "", so push starts on for a fresh install; only the exact text
        // "false" turns it off.
        String sPushSetting = pref.getString("isPush", "");
        if (sPushSetting.equals("false")) {
            globalApplication.setIsPush(false);
        } else {
            globalApplication.setIsPush(true);
        }
        //LTE 설정
        // As with push, only the exact text "false" turns LTE off.
        String sLteSetting = pref.getString("isLte", "");
        if (sLteSetting.equals("false")) {
            globalApplication.setIsLte(false);
        } else {
            globalApplication.setIsLte(true);
        }

        // Level ends as "0", which onClick treats as logged out, so the login button opens
        // LoginActivity until the guest login or a real login raises it.
        globalApplication.setMemberLevel("");
        globalApplication.setIsLogin(true);
        globalApplication.setMemberLevel("0");

        // From API 11, execute() runs AsyncTasks one at a time on a shared background thread, so
        // the version fetch finishes before the main list, and the image downloads queue behind
        // both.
        // 버전 체크
        arrayVersion = new ParsingXML() {
            @Override
            protected void onPostExecute(ArrayList<DataCenter> result) {
                // a screen that has gone can show no dialog
                if (isDestroyed()) return;
                // The package lookup sits inside the same try, so its failure is swallowed like a
                // parse failure and leaves the screen unchanged.
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
                            PackageManager.GET_META_DATA);

                    // Runs once version.php has been parsed. An empty list or any failure jumps to the
                    // empty catch, and then the banner gets no click listener, the text flow keeps its
                    // layout text and no dialog appears.
                    String version = result.get(0).getNo();
                    final String version_updateUrl = result.get(0).getTitle();
                    String version_msg = result.get(0).getPw();
                    String sNew = result.get(0).getNnew();
                    String sOn = result.get(0).getLink2();
                    String sOk = result.get(0).getType();
                    String sBanner = result.get(0).getLink();
                    final String version_data = result.get(0).getImage();
                    final String version_function = result.get(0).getDate();

                    // The banner text and the banner listener are set before the version numbers
                    // are parsed, so a bad version string still leaves a working banner and only
                    // skips the dialogs below.
                    textFlow.setText(sBanner);

                    //배너 기능 구현.
                    imageBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The function field picks the action and the data field supplies its
                            // target: "email" opens a send form addressed to it, "call" prefixes
                            // "tel:" and opens the dialer, "sms" prefixes "sms:", "page" opens it
                            // as a web address, and any other value makes the tap do nothing.
                            if (version_function.equals("email")) {
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{version_data});
                                email.setType("message/rfc822");
                                startActivity(email);
                            } else if (version_function.equals("call")) {
                                String num = "tel:" + version_data;
                                Intent call = new Intent( Intent.ACTION_DIAL, Uri.parse(num));
                                startActivity(call);
                            } else if (version_function.equals("sms")) {
                                String sms = "sms:" + version_data;
                                Intent mms = new Intent( Intent.ACTION_SENDTO);
                                mms.setData(Uri.parse(sms));
                                startActivity(mms);
                            } else if (version_function.equals("page")) {
                                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(version_data));
                                startActivity(web);
                            }
                        }
                    });

                    // 업데이트
                    float sver = Float.parseFloat(version);    //서버 버전
                    float cver = Float.parseFloat(pInfo.versionName); // 현재 버전
                    // Both names are parsed as floats, so a server "2.1" against an app "2.0"
                    // shows the update dialog while equal values show none; its only button opens
                    // the update address and ends the process, so the old version cannot go on.
                    if (sver > cver) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("업데이트");
                        builder.setMessage(version_msg);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version_updateUrl));
                                startActivity(intent);
                                System.exit(0);
                            }
                        });
                        builder.show();
                    }

                    // 공지사항
                    if (sOn.equals("1") && sOk.equals("1")) {
                        // A notice needs sOn to be "1": with sOk "1" the dialog only closes, with
                        // sOk "0" its button ends the process, and any other sOn shows nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(sNew);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else if (sOn.equals("1") && sOk.equals("0")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("알림");
                        builder.setMessage(sNew);
                        builder.setCancelable(false);
                        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                        builder.show();
                    }

                } catch (Exception e) {

                }
            }
        }.execute(getString(R.string.server_address) + "/version.php","version");
        // The second argument goes to ParsingXML along with the address, as "version" and "login"
        // do for the other tasks.
        arrayMain = new ParsingXML() {
            @Override
            protected void onPostExecute(ArrayList<DataCenter> result) {
                // The slide is built once main.php has been parsed, so getItem does not wait for it.
                ((android.support.v4.view.ViewPager) findViewById(R.id.viewpager))
                        .setAdapter(new MainAdapter(getSupportFragmentManager()));
            }
        }.execute(getString(R.string.server_address) + "/main.php","media");

        // Each download fills its view independently once fetched; the login image is fetched
        // again after a logout in onClick.
        DownloadImage bannerImage = new DownloadImage((ImageView) findViewById(R.id.image_banner));
        bannerImage.execute(getString(R.string.server_address) + "/main/banner.png");

        DownloadImage loginImage = new DownloadImage((ImageView) findViewById(R.id.image_login));
        loginImage.execute(getString(R.string.server_address) + "/main/login.png");



        DownloadImage globalImage = new DownloadImage((ImageView) findViewById(R.id.image_global));
        globalImage.execute(getString(R.string.server_address) + "/main/global.png");


        // The framework pager is written out in full because the simple name ViewPager here refers
        // to this package's fragment class, which getItem builds.
        final android.support.v4.view.ViewPager viewPager =
                (android.support.v4.view.ViewPager) findViewById(R.id.viewpager);

        viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each position lights its own dot by swapping in the "_1" drawable and resets the
                // other four, so exactly one dot is lit for positions 0 to 4; any other position
                // leaves the dots as they were.
                switch (position) {
                    case 0:
                        circle1.setImageResource(R.drawable.circle1_1);
                        circle2.setImageResource(R.drawable.circle2);
                        circle3.setImageResource(R.drawable.circle3);
                        circle4.setImageResource(R.drawable.circle4);
                        circle5.setImageResource(R.drawable.circle5);
                        break;
                    case 1:
                        circle1.setImageResource(R.drawable.circle1);
                        circle2.setImageResource(R.drawable.circle2_1);
                        circle3.setImageResource(R.drawable.circle3);
                        circle4.setImageResource(R.drawable.circle4);
                        circle5.setImageResource(R.drawable.circle5);
                        break;
                    case 2:
                        circle1.setImageResource(R.drawable.circle1);
                        circle2.setImageResource(R.drawable.circle2);
                        circle3.setImageResource(R.drawable.circle3_1);
                        circle4.setImageResource(R.drawable.circle4);
                        circle5.setImageResource(R.drawable.circle5);
                        break;
                    case 3:
                        circle1.setImageResource(R.drawable.circle1);
                        circle2.setImageResource(R.drawable.circle2);
                        circle3.setImageResource(R.drawable.circle3);
                        circle4.setImageResource(R.drawable.circle4_1);
                        circle5.setImageResource(R.drawable.circle5);
                        break;
                    case 4:
                        circle1.setImageResource(R.drawable.circle1);
                        circle2.setImageResource(R.drawable.circle2);
                        circle3.setImageResource(R.drawable.circle3);
                        circle4.setImageResource(R.drawable.circle4);
                        circle5.setImageResource(R.drawable.circle5_1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Kept in a field so onDestroy can remove the repeating runnable; without that it would
        // keep firing against a finished screen.
        mHandler = new Handler();
        // The runnable reposts itself before doing its work, so it fires every 4000 ms until
        // onDestroy removes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, 4000);
                // index runs 0, 1, 2, 3, 4 and wraps: on the fifth tick setCurrentItem(4) runs,
                // index becomes 5 and is reset to 0, so the next tick returns to the first slide.
                viewPager.setCurrentItem(index,true);
                index++;
                if(index == 5){
                    index = 0;
                }
            }
        }, 4000);

        // 권한 체크
        ActivityCompat.requestPermissions(MainActivity.this, permissions, REQUEST_CODE);

        // The permission request just before returns at once and its answer arrives later in
        // onRequestPermissionsResult, so this thread starts without waiting for it. The push fetch
        // runs off the main thread because Android refuses network calls on the main thread.
        Thread th = new Thread() {
            public void run() {
                // Identifies the device by ANDROID_ID, which needs no runtime permission, unlike
                // the telephony ID used by the guest login.
                String url = getString(R.string.server_address) + "/push.php?udid="	+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    URL sUrl = new URL(url);
                    final HttpURLConnection con = (HttpURLConnection) sUrl.openConnection();
                    con.setRequestMethod("GET");
                    con.connect();
                    InputStream in = con.getInputStream();
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    // Only a single read is kept, so the message is at most the 1024 bytes that
                    // one read returns.
                    baos.write(buf, 0, in.read(buf));
                    in.close();
                    con.disconnect();
                    // The body is passed back to the main thread, which builds and starts the
                    // message screen from it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), GcmMessage.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("title", getString(R.string.app_name));
                            intent.putExtra("msg", baos.toString());
                            Log.d("-------------------", baos.toString());
                            // A body containing this marker text opens nothing; any other body,
                            // including an empty one, opens GcmMessage with the body as its
                            // message and the app name as its title.
                            if (!baos.toString().contains("goldsunday")) {
                                startActivity(intent);
                            }
                            try {
                                baos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    /**
     * Every item is reported as handled, and no id leads to any action.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Builds the slides from the items parsed from main.php; MAX_PAGE is both its page count and
     * the bound checked in getItem.
     */
    private class MainAdapter extends FragmentPagerAdapter {
        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        // Rejects positions outside 0 to MAX_PAGE - 1; with MAX_PAGE at 1 only case 0 is reached.
        if (!(position >= 0 && MAX_PAGE > position)) return null;
            switch (position) {
                case 0:
                    // The adapter is set once main.php has been parsed. On any failure,
                    // including fewer items than the position, cur_fragment keeps its previous
                    // value, which is null the first time.
                    try { cur_fragment = new ViewPager(arrayMain.get().get(0).getLink(), arrayMain.get().get(0).getLink2(), arrayMain.get().get(0).getType(), arrayMain.get().get(0).getImage(), MainActivity.this);
                    } catch (Exception e) {}break;
                case 1:
                    // Cases 1 to 4 come into use only if MAX_PAGE is raised, up to 5; past 5,
                    // positions fall through the switch and get whatever cur_fragment already
                    // holds.
                    try { cur_fragment = new ViewPager(arrayMain.get().get(1).getLink(), arrayMain.get().get(1).getLink2(), arrayMain.get().get(1).getType(), arrayMain.get().get(1).getImage(), MainActivity.this);
                    } catch (Exception e) {}break;
                case 2:
                    try { cur_fragment = new ViewPager(arrayMain.get().get(2).getLink(), arrayMain.get().get(2).getLink2(), arrayMain.get().get(2).getType(), arrayMain.get().get(2).getImage(), MainActivity.this);
                    } catch (Exception e) {}break;
                case 3:
                    try { cur_fragment = new ViewPager(arrayMain.get().get(3).getLink(), arrayMain.get().get(3).getLink2(), arrayMain.get().get(3).getType(), arrayMain.get().get(3).getImage(), MainActivity.this);
                    } catch (Exception e) {}break;
                case 4:
                    try { cur_fragment = new ViewPager(arrayMain.get().get(4).getLink(), arrayMain.get().get(4).getLink2(), arrayMain.get().get(4).getType(), arrayMain.get().get(4).getImage(), MainActivity.this);
                    } catch (Exception e) {}break;
            }
            // a slide that could not be made stays an empty page
            return cur_fragment != null ? cur_fragment : new Fragment();
        }

        @Override
        public int getCount() {
            // The count does not depend on how many items main.php returned, so a short list shows
            // empty pages rather than fewer pages.
            return MAX_PAGE;
        }
    }

    /**
     * Picks the target by view id; each list menu passes a resource address and title to the list
     * screen it opens, and the fade set at the end runs after every branch.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.main_menu1:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                // CLEAR_TOP reuses an existing instance of the target further down the stack by
                // closing whatever sits above it, and NO_ANIMATION drops the system transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu1_url));
                intent.putExtra("strTitle", getString(R.string.menu1_name));
                startActivity(intent);
                break;
            case R.id.main_menu2:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu2_url));
                intent.putExtra("strTitle", getString(R.string.menu2_name));
                startActivity(intent);
                break;
            case R.id.main_menu3:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu3_url));
                intent.putExtra("strTitle", getString(R.string.menu3_name));
                startActivity(intent);
                break;
            case R.id.main_menu4:
                intent = new Intent(getApplicationContext(), MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu4_url));
                intent.putExtra("strTitle", getString(R.string.menu4_name));
                startActivity(intent);
                break;
            case R.id.main_menu5:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu5_url));
                intent.putExtra("strTitle", getString(R.string.menu5_name));
                startActivity(intent);
                break;
            case R.id.main_menu6:
                intent = new Intent(getApplicationContext(), CateListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu6_url));
                intent.putExtra("strTitle", getString(R.string.menu6_name));
                startActivity(intent);
                break;
            case R.id.main_menu7:
                // 라이브방송
                intent = new Intent(this, ContentVideoViewPlayer.class);
                // Both link extras get the same playlist address on the live server; strRtsp and
                // strNo are fixed values sent to the player.
                intent.putExtra("strLink", getString(R.string.server_live) + ":1935/smbs1/stream1" + "/playlist.m3u8");
                intent.putExtra("strLink2", getString(R.string.server_live) + ":1935/smbs1/stream1" + "/playlist.m3u8");
                intent.putExtra("strRtsp", "false");
                intent.putExtra("strNo", "l");
                startActivity(intent);
                break;
            case R.id.main_menu8:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu8_url));
                intent.putExtra("strTitle", getString(R.string.menu8_name));
                startActivity(intent);
                break;

            // Same pattern as the top menus, opening the second list screen with its own address
            // and title.
            case R.id.bottom_menu1:
                intent = new Intent(getApplicationContext(), MediaListView2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.bottom1_url));
                intent.putExtra("strTitle", getString(R.string.bottom1_name));
                startActivity(intent);
                break;
            case R.id.bottom_menu2:
                intent = new Intent(getApplicationContext(), SettingView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.bottom_menu3:
                // Shares a store address built from this package's name as plain text through a
                // chooser titled for inviting friends.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "친구초대"));
                break;
            case R.id.image_menu_left:
                // The left icon has a listener but no action.
                break;

            case R.id.image_menu_right:
                // Search asks for a keyword in a dialog whose EditText is built in code and
                // centred.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("검색어를 입력하세요");
                final EditText input = new EditText(this);
                input.setGravity(Gravity.CENTER);
                builder.setView(input);
                builder.setPositiveButton("검색", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String str = input.getText().toString().trim();
                        // Input is trimmed first, so blank or space-only text starts nothing;
                        // otherwise the list screen opens with empty number and address extras and
                        // the keyword.
                        if (str.length() != 0) {
                            Intent intent = new Intent(MainActivity.this, MediaListView2.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("strNo", "");
                            intent.putExtra("strUrl", "");
                            intent.putExtra("strKeyword", str);
                            intent.putExtra("strTitle", "검색");
                            startActivity(intent);
                        }
                    }
                });

                builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                builder.show();
                break;

            case R.id.image_login:     //로그인 버튼

                // Both "" and "0" count as logged out; any other level, such as one set by a
                // successful guest login, turns the button into a logout prompt.
                String sLevel = globalApplication.getMemberLevel();

                if (sLevel.equals("") || sLevel.equals("0")) {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                    builder2.setTitle("로그아웃");
                    builder2.setMessage("로그아웃 하시겠습니까?");
                    builder2.setCancelable(false);
                    builder2.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logout resets only the member fields and leaves the guest fields as
                            // they were, then reloads the login image into the button.
                            globalApplication.setIsLogin(false);
                            globalApplication.setMemberLevel("0");
                            globalApplication.setMemberNo("");
                            globalApplication.setMemberName("");
                            DownloadImage loginImage = new DownloadImage((ImageView) findViewById(R.id.image_login));
                            loginImage.execute(getString(R.string.server_address) + "/main/login.png");
                        }
                    }).setNegativeButton("취소", null);
                    builder2.show();
                }
                break;

        }
        // Runs after every branch, including the ones that only open a dialog or do nothing.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Shows the dialog it is given before the background step and dismisses it afterwards; as the
     * background step does no work, the dialog closes almost at once.
     */
    public class GcmTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;

        public GcmTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            progress.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress.dismiss();
        }

        @Override
        public Void doInBackground(Void... voids) {
            return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks before ending the process. Every other key goes on to its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The dialog is not cancelable, so the user must pick OK, which ends the process, or
            // cancel, which leaves the screen as it is.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("종료");
            builder.setMessage("프로그램을 종료하시겠습니까?");
            builder.setCancelable(false);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            }).setNegativeButton("취소", null);
            builder.show();
        }
        // Returning true for Back consumes the event, so the activity does not finish behind the
        // dialog; other keys return whatever the default handling returns.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // Device ID
    public String getUdid() {
        // Returns the telephony device ID when there is one, the derived UUID when it is null, and
        // "" when the phone-state permission is missing and the first call throws.
        String sUUID = "";
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            sUUID = tm.getDeviceId();
            if (tm.getDeviceId() == null)
                sUUID = getDevicesUUID(this);
        } catch (SecurityException e) {
        }
        return sUUID;
    }

    /**
     * Derives a stable ID string from ANDROID_ID, the device ID and the SIM serial; a missing
     * permission leaves both telephony parts as "".
     */
    private String getDevicesUUID(Context mContext) {
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "";
        String tmSerial = "";
        try {
            // Concatenating with "" turns a null result into the text "null", so the hashing below
            // never meets null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (SecurityException e) {
        }
        String androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // The high 64 bits come from the ANDROID_ID hash and the low 64 bits pack the device ID
        // hash shifted into the upper 32 bits, OR'ed with the serial hash, so the same three
        // inputs always give the same UUID text.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is null when onCreate stopped at the network check; otherwise this removes
        // the pending auto-advance runnable along with any other message.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
    }
}
