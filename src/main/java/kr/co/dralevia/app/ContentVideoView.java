/*
 * Shows one video item from Intent extras: title, date, a DownloadImage header image and the
 * content.php page for the item number. Two buttons start ContentVideoViewPlayer, one with strLink
 * and one with strLink2, after an LTE warning when the app setting asks for it. A share button
 * appears only for strOpen "1" and sends a text with a direct mp4 address. The action-bar texts
 * close the screen or open replies, with a login prompt for member level "0". onCreate must fill
 * the fields these handlers and onResume use.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ContentVideoView extends AppCompatActivity implements View.OnClickListener {

    String strNo;
    String strTitle;
    String strDate;
    String strUrl;
    String strLink;
    String strLink2;
    String strOpen;
    private Button buttonPlay1;
    private Button buttonPlay2;
    private WebView webView;
    private TextView mediaTitle;
    private TextView mediaDate;
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;
    private ImageButton share;
    Intent intent;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentvideoview);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub_reply);
        globalApplication = (GlobalApplication) this.getApplication();
        buttonPlay1 = (Button) findViewById(R.id.media_button1);
        buttonPlay2 = (Button) findViewById(R.id.media_button2);
        webView = (WebView) findViewById(R.id.webView);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate = (TextView) findViewById(R.id.media_date);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textRight = (TextView) findViewById(R.id.text_right_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        share = (ImageButton) findViewById(R.id.share);
        buttonPlay1.setOnClickListener(this);
        buttonPlay2.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        share.setOnClickListener(this);

        intent = getIntent();

        strNo = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strDate = intent.getStringExtra("strDate");
        strUrl = intent.getStringExtra("strImage");
        strLink = intent.getStringExtra("strLink");
        strLink2 = intent.getStringExtra("strLink2");
        strOpen = intent.getStringExtra("strOpen");

        // Only the exact value "1" makes the share button visible; any other value leaves the
        // visibility the layout gave it.
        if (strOpen.equals("1")) {
            share.setVisibility(View.VISIBLE);
        }

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText(strTitle);

        // The anonymous client set below replaces this one; the settings calls act on the same
        // WebSettings object either way.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

        WebSettings webSettings = webView.getSettings();
        // setDisplayZoomControls needs API 11. Pinch zoom stays enabled while the on-screen
        // buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching uses contains, so a URL with an http scheme anywhere goes to an
                // external viewer and is not loaded here too. "tel:" goes to the dialer, and
                // everything else is cancelled.
                if (url.contains("http://") || url.contains("https://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // 전화
                else if (url.contains("tel:")) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return true;
            }
        });

    }

    protected void videoPlay() {

        // The warning appears only when the app's LTE setting is on and NetworkUtil reports the
        // connection as "lte"; otherwise the player starts at once. The cancel button just closes
        // the dialog without starting anything.
        if (globalApplication.getIsLte() && NetworkUtil.getConnectivityStatusString(this).equals("lte")) {

            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            alert_confirm.setTitle("안내");
            alert_confirm.setMessage(getString(R.string.lte_message));
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Both link extras carry strLink, and strRtsp and strNo get fixed
                            // values, the same as in the direct branch below, so both paths start
                            // the player identically.
                            Intent intent = new Intent(ContentVideoView.this, ContentVideoViewPlayer.class);
                            intent.putExtra("strLink", strLink);
                            intent.putExtra("strLink2", strLink);
                            intent.putExtra("strRtsp", "false");
                            intent.putExtra("strNo", "v");
                            startActivity(intent);

                        }
                    }).setNegativeButton("취소", null);
            AlertDialog alert = alert_confirm.create();
            alert.show();

        } else {

            Intent intent = new Intent(this, ContentVideoViewPlayer.class);
            intent.putExtra("strLink", strLink);
            intent.putExtra("strLink2", strLink);
            intent.putExtra("strRtsp", "false");
            intent.putExtra("strNo", "v");
            startActivity(intent);

        }
    }

    /**
     * Same flow as videoPlay, but both link extras carry strLink2 instead of strLink.
     */
    protected void soundPlay() {

        if (globalApplication.getIsLte() && NetworkUtil.getConnectivityStatusString(this).equals("lte")) {

            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            alert_confirm.setTitle("안내");
            alert_confirm.setMessage(getString(R.string.lte_message));
            alert_confirm.setCancelable(false);
            alert_confirm.setPositiveButton("확인",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(ContentVideoView.this, ContentVideoViewPlayer.class);
                            intent.putExtra("strLink", strLink2);
                            intent.putExtra("strLink2", strLink2);
                            intent.putExtra("strRtsp", "false");
                            intent.putExtra("strNo", "v");
                            startActivity(intent);

                        }
                    }).setNegativeButton("취소", null);
            AlertDialog alert = alert_confirm.create();
            alert.show();

        } else {

            Intent intent = new Intent(this, ContentVideoViewPlayer.class);
            intent.putExtra("strLink", strLink2);
            intent.putExtra("strLink2", strLink2);
            intent.putExtra("strRtsp", "false");
            intent.putExtra("strNo", "v");
            startActivity(intent);

        }
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.media_button1:
                videoPlay();
                break;
            case R.id.media_button2:
                soundPlay();
                break;
            case R.id.share:

                // The dialog's button handler is empty, and the chooser below starts right after
                // show() without waiting, so the notice and the chooser open together.
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
                alert_confirm.setTitle("안내");
                alert_confirm.setMessage("영상을 친구에게 공유할 수 있습니다.");
                alert_confirm.setCancelable(false);
                alert_confirm.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });
                AlertDialog alert = alert_confirm.create();
                alert.show();

                // Builds the text as the app name in brackets, the title, a newline, then
                // server_address + "/video/" + strNo + ".mp4". For example, strNo "37" and title
                // "Intro" give "[app name] Intro" followed by an address ending in /video/37.mp4.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "["+getString(R.string.app_name)+"] " + strTitle + "\n" + getString(R.string.server_address) + "/video/" + strNo + ".mp4");
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "Share Video"));

                break;
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.text_right_menu:
                // Member level "0" is treated as logged out. The prompt can't be cancelled, and
                // its only button opens LoginActivity with CLEAR_TOP, which brings an existing
                // login screen forward instead of stacking one.
                if (globalApplication.getMemberLevel().equals("0")) {

                    AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
                    alertDlgBuilder.setMessage("로그인을 하셔야 합니다.");
                    alertDlgBuilder.setCancelable(false);
                    alertDlgBuilder.setPositiveButton("확인",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i1 = new Intent(getApplicationContext(), LoginActivity.class);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i1.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(i1);
                                }
                            });
                    alertDlgBuilder.show();

                } else {
                    // NEW_TASK with CLEAR_TOP brings an existing ReplyActivity forward; media_no
                    // carries this item's number.
                    Intent i = new Intent(this, ReplyActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("media_no", strNo);
                    startActivity(i);
                }
            default:
                break;

        }

        // Runs after every click, so the fade applies to the finish, player, reply or chooser
        // transition that the click started.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume runs after onCreate too, so the page is requested again on start and each time
        // the user returns here, such as from the player or replies.
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

    }

}
