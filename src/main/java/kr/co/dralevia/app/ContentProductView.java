/*
 * Shows one product item from Intent extras: title, date, a header image loaded by DownloadImage,
 * and the content.php page for the item number in a WebView. Taps inside the page go to outside
 * apps rather than loading in place. Two buttons act on stored fields: one opens
 * ContentProductViewPlayer with the item number, and the other fills the dialer with strPhone. The
 * action-bar texts close the screen or open replies, with a login prompt for member level "0".
 * onCreate must fill strNo and strPhone before any click or onResume uses them.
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

public class ContentProductView extends AppCompatActivity implements View.OnClickListener {

    String strNo;
    String strTitle;
    String strDate;
    String strUrl;
    String strPhone;
    String strLink;
    private Button buttonPlay;
    private Button buttonPlay2;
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
        setContentView(R.layout.contentproductview);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub_reply);
        globalApplication = (GlobalApplication) this.getApplication();
        buttonPlay = (Button) findViewById(R.id.media_button);
        buttonPlay2 = (Button) findViewById(R.id.media_button2);
        webView = (WebView) findViewById(R.id.webView);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate = (TextView) findViewById(R.id.media_date);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textRight = (TextView) findViewById(R.id.text_right_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        buttonPlay.setOnClickListener(this);
        buttonPlay2.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);

        intent = getIntent();

        strNo = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strDate = intent.getStringExtra("strDate");
        strUrl = intent.getStringExtra("strImage");
        strLink = intent.getStringExtra("strLink");
        // strPhone is used only by phonePlay, which prefixes it with tel:.
        strPhone = intent.getStringExtra("strPhone");

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText(strTitle);

        // Replaced later by the anonymous client; the settings calls between act on the same
        // WebSettings object either way.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

        WebSettings webSettings = webView.getSettings();
        // The API 11 check guards setDisplayZoomControls. Pinch zoom stays enabled while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching uses contains, so any URL with an http or https scheme anywhere in it
                // opens externally, and this WebView does not load it too.
                if (url.contains("http://") || url.contains("https://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // 전화
                else if (url.contains("tel:")) {
                    // ACTION_DIAL only prefills the dialer and places no call itself.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Any other scheme is also reported as handled, so it is neither loaded here nor
                // passed to another app.
                return true;
            }
        });

    }

    /**
     * The item number, not strLink, goes in the strLink extra, since the player appends that extra
     * directly to content_photo.php?no=.
     */
    protected void photoPlay() {

        Intent intent = new Intent(this, ContentProductViewPlayer.class);
        intent.putExtra("strLink", strNo);
        startActivity(intent);

    }

    /**
     * Dials nothing by itself: ACTION_DIAL opens the dialer with the number filled in. For
     * example, strPhone "1234" becomes the URI tel:1234.
     */
    protected void phonePlay() {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + strPhone));
        startActivity(intent);

    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.media_button:
                photoPlay();
                break;
            case R.id.media_button2:
                phonePlay();
                break;
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.text_right_menu:
                // Member level "0" means not logged in. The non-cancelable prompt's only button
                // opens LoginActivity with CLEAR_TOP, which brings an existing login screen
                // forward instead of adding another.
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
                    Intent i = new Intent(this, ReplyActivity.class);
                    // NEW_TASK with CLEAR_TOP brings an existing ReplyActivity forward instead of
                    // stacking one; media_no passes this item's number.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("media_no", strNo);
                    startActivity(i);
                }
            default:
                break;

        }

        // Applies the fade to whatever transition the click started, including finish() and the
        // dial or player launches.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onResume() {

        super.onResume();

        // onResume follows onCreate as well, so the page is fetched again at start and whenever
        // the user comes back to this screen.
        webView.loadUrl(getString(R.string.server_address) + "/content.php?no=" + strNo);

    }

}
