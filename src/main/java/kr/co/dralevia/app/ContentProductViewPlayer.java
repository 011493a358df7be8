/*
 * Loads a server page for one item number in a WebView, keeps every link inside it, and covers
 * each page load with a non-cancelable progress dialog.
 */
package kr.co.dralevia.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Full-screen WebView for content_photo.php, using the item number received as the strLink extra.
 * ContentPdfViewPlayer and ContentMemberViewPlayer show their own page and title through it.
 */
public class ContentProductViewPlayer extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog progress;
    private WebView webView;
    private TextView textLeft;
    private TextView textCenter;
    String strUrl;
    String strTitle;
    Intent intent;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);
        globalApplication = (GlobalApplication) this.getApplication();
        webView = (WebView) findViewById(R.id.webView);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        textLeft.setOnClickListener(this);

        intent = getIntent();

        // Content views put their item number in the strLink extra, so strUrl holds a number, not
        // an address.
        strUrl = intent.getStringExtra("strLink");
        strTitle = intent.getStringExtra("strTitle");

        textCenter.setText(getPageTitle());

        webView.setWebViewClient(new WebViewClientClass());
        webView.getSettings().setJavaScriptEnabled(true);
        // The URL is server_address + getPage() + strUrl. For example, item "12" gives
        // server_address + "/content_photo.php?no=12".
        webView.loadUrl(getString(R.string.server_address) + getPage() + strUrl);

        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        // Building the dialog after loadUrl works because the page callbacks that show it arrive
        // later on the UI thread, after onCreate returns.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

    }

    /**
     * Override hook: the returned path must end with its query key and "=", because the item
     * number is appended with no separator.
     */
    protected String getPage() {
        return "/content_photo.php?no=";
    }

    protected String getPageTitle() {
        return "Photo";
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Dismissing ties the dialog window's end to the activity's, even if a page is still
        // loading.
        progress.dismiss();

    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView, so each navigation fires onPageStarted again
            // and shows the dialog.
            view.loadUrl(url);
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.show();
        }

        public void onPageFinished(WebView view, String url) {
            // hide keeps the dialog for the next page start; only onDestroy dismisses it.
            progress.hide();
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.text_left_menu:
                finish();
                break;
            default:
                break;

        }

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

}
