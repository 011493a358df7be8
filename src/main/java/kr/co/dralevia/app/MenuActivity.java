/*
 * Shows a grid of menu buttons and routes each tap to a list screen, an external web view of a
 * page, or the login screen. Entries 1 to 4 depend on the member level held in GlobalApplication.
 * A level of "0" blocks them with a dialog that leads to LoginActivity, and any other level opens
 * the target. List screens receive the address and title to show through the strUrl and strTitle
 * extras. The left action-bar text and the back key close the menu.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton mainMenu1, mainMenu2, mainMenu3, mainMenu4, mainMenu5, mainMenu6, mainMenu7, mainMenu8,
            mainMenu9, mainMenu10, mainMenu11, mainMenu12,mainMenu13, mainMenu14, mainMenu15, imageBanner;
    private TextView textCenter, textLeft;

    /**
     * Holds the member level that decides whether the gated menu entries open.
     */
    private GlobalApplication globalApplication;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // The custom action bar layout provides text_center and text_left_menu, so it is set
        // before those views are looked up.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);
        mainMenu1 = findViewById(R.id.main_menu1);
        mainMenu2 = findViewById(R.id.main_menu2);
        mainMenu3 = findViewById(R.id.main_menu3);
        mainMenu4 = findViewById(R.id.main_menu4);
        mainMenu5 = findViewById(R.id.main_menu5);
        mainMenu6 = findViewById(R.id.main_menu6);
        textCenter = findViewById(R.id.text_center);
        textLeft = findViewById(R.id.text_left_menu);
        // Every listener is this activity, and onClick dispatches on view id.
        mainMenu1.setOnClickListener(this);
        mainMenu2.setOnClickListener(this);
        mainMenu3.setOnClickListener(this);
        mainMenu4.setOnClickListener(this);
        mainMenu5.setOnClickListener(this);
        mainMenu6.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textCenter.setText("메뉴보기");
        globalApplication = (GlobalApplication)getApplication();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen. Every other key goes on to its default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Used by the branches that start a screen directly. The dialog listeners declare their
        // own intent.
        Intent intent;
        switch(v.getId()) {
            // Menu 6 opens the media list without any level check. Its strUrl is the menu6_url
            // resource as it stands, while menu 1 puts server_address in front of its path.
            case R.id.main_menu6:
                intent = new Intent(getApplicationContext(), MediaListView.class);
                // With CLEAR_TOP, if a MediaListView is already in the task, the screens above it
                // are closed so that a second copy is not stacked. NO_ANIMATION suppresses the
                // launch animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("strUrl", getString(R.string.menu6_url));
                intent.putExtra("strTitle", getString(R.string.menu6_name));
                startActivity(intent);
                break;
            case R.id.main_menu1:
                // A member level of "0" means not logged in. The dialog cannot be dismissed by the
                // back key or an outside tap, and 확인 opens LoginActivity on top of this menu,
                // which stays in the back stack.
                if (globalApplication.getMemberLevel().equals("0")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this);
                    alert.setMessage("로그인을 하셔야 합니다");
                    alert.setCancelable(false);

                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                    alert.show();
                } else {
                    // For a logged-in member, menu 1 is the server address plus the menu1_url
                    // path, opened through ACTION_VIEW by whichever app handles that address,
                    // usually a browser.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.server_address)+getString(R.string.menu1_url)));
                    startActivity(intent);
                }
                break;
            case R.id.main_menu2:
                if (globalApplication.getMemberLevel().equals("0")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this);
                    alert.setMessage("로그인을 하셔야 합니다");
                    alert.setCancelable(false);

                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                    alert.show();
                } else {
                    // Menus 2 and 4 open MediaListView and menu 3 opens CateListView. Each gets
                    // its address and title from string resources through the strUrl and strTitle
                    // extras.
                    intent = new Intent(getApplicationContext(), MediaListView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("strUrl", getString(R.string.menu2_url));
                    intent.putExtra("strTitle", getString(R.string.menu2_name));
                    startActivity(intent);
                }
                break;
            case R.id.main_menu3:
                if (globalApplication.getMemberLevel().equals("0")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this);
                    alert.setMessage("로그인을 하셔야 합니다");
                    alert.setCancelable(false);

                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                    alert.show();
                } else {
                        intent = new Intent(getApplicationContext(), CateListView.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("strUrl", getString(R.string.menu3_url));
                        intent.putExtra("strTitle", getString(R.string.menu3_name));
                        startActivity(intent);
                }
                break;
            case R.id.main_menu4:
                if (globalApplication.getMemberLevel().equals("0")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this);
                    alert.setMessage("로그인을 하셔야 합니다");
                    alert.setCancelable(false);

                    alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                    alert.show();
                } else {
                    intent = new Intent(getApplicationContext(), MediaListView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("strUrl", getString(R.string.menu4_url));
                    intent.putExtra("strTitle", getString(R.string.menu4_name));
                    startActivity(intent);
                }
                break;
            // The left action-bar text closes the menu, as the back key does.
            case R.id.text_left_menu:
                finish();
                break;
        }
        // Called after every click, following the startActivity or finish call of that branch, to
        // request a fade-in and fade-out transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
