/*
 * Shows one content item passed in through Intent extras: title and date in text views, a header
 * image fetched by DownloadImage, and the server's content.php page for the item number in a
 * WebView. onCreate stores the extras in fields that the click handler and onResume reuse later,
 * so strNo must be set there first. The play button opens ContentProductViewPlayer for the same
 * item number. The left action-bar text closes the screen, and the right one opens ReplyActivity,
 * or a login prompt when the member level is "0".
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
import android.widget.ImageView;
import android.widget.TextView;

public class ContentPhotoView extends AppCompatActivity implements View.OnClickListener {

    String strNo;
    String strTitle;
    String strDate;
    String strUrl;
    String strLink;
    private Button buttonPlay;
    private WebView webView;
    private TextView mediaTitle;
    private TextView mediaDate;
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;
    Intent intent;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentphotoview);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub_reply);
        globalApplication = (GlobalApplication) this.getApplication();
        buttonPlay = (Button) findViewById(R.id.media_button);
        webView = (WebView) findViewById(R.id.webView);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate = (TextView) findViewById(R.id.media_date);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textRight = (TextView) findViewById(R.id.text_right_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        buttonPlay.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);

        intent = getIntent();

        // Each extra is read once here. The strImage extra is kept as strUrl, the image address
        // handed to DownloadImage below.
        strNo = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strDate = intent.getStringExtra("strDate");
        strUrl = intent.getStringExtra("strImage");
        strLink = intent.getStringExtra("strLink");

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText(strTitle);

        // The anonymous client set further down replaces this one; the settings calls in between
        // act on the same WebSettings object either way.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

        WebSettings webSettings = webView.getSettings();
        // setDisplayZoomControls exists only from API 11, so older devices skip it. On newer ones
        // pinch zoom stays on while the on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every tap returns true, so the WebView never navigates by itself. http and https
                // URLs, matched anywhere in the string, open in an outside viewer, tel: opens the
                // dialer, and any other scheme is dropped.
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

    /**
     * Sends the item number as the player's strLink extra, because ContentProductViewPlayer
     * appends that extra to content_photo.php?no=.
     */
    protected void photoPlay() {

        Intent intent = new Intent(this, ContentProductViewPlayer.class);
        intent.putExtra("strLink", strNo);
        startActivity(intent);

    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.media_button:
                photoPlay();
                break;
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.text_right_menu:
                // Member level "0" counts as logged out. The prompt can't be cancelled, and its
                // one button opens LoginActivity with CLEAR_TOP, which brings an existing login
                // screen in the task forward instead of stacking a new one.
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
                    // media_no carries strNo, the same number used in the content.php URL, so the
                    // reply screen works on this item.
                    Intent i = new Intent(this, ReplyActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("media_no", strNo);
                    startActivity(i);
                }
            default:
                break;

        }

        // Runs after every click, so the fade covers whatever the click started, whether finish()
        // or a new activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume also runs right after onCreate, so the page is requested again on start and on
        // each return to this screen, such as coming back from ReplyActivity.
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

    }

}
