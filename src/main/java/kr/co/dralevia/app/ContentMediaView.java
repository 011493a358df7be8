/*
 * Shows one media item. The title, date and header image come from the launching intent, and the
 * body is a WebView page fetched from the server's content.php for the item number. Links tapped
 * inside the page are handed to other apps instead of loading in place. The right action-bar
 * button opens ReplyActivity for the item, but first sends the user to LoginActivity when
 * GlobalApplication reports member level "0". onResume reloads the page each time the screen comes
 * back to the front.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class ContentMediaView extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private TextView textLeft;
    private TextView textRight;
    private TextView textCenter;

    private TextView mediaTitle;
    private TextView mediaDate;
    private ImageView kakao;

    String strNo;
    String strTitle;
    String strDate;
    String strUrl;
    String strCate;
    String strLink;

    Intent intent;

    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentmediaview);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub_reply);

        globalApplication = (GlobalApplication) this.getApplication();

        webView =  (WebView) findViewById(R.id.webView);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate = (TextView) findViewById(R.id.media_date);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textRight = (TextView) findViewById(R.id.text_right_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        kakao = (ImageView) findViewById(R.id.kakao_image);

        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        kakao.setOnClickListener(this);

        intent = getIntent();
        strNo = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strDate = intent.getStringExtra("strDate");
        // Despite its name, strUrl holds the "strImage" extra, the address of the header image
        // passed to DownloadImage, not a page address.
        strUrl = intent.getStringExtra("strImage");
        strCate = intent.getStringExtra("strCate");

        // Only category "501" makes the image button visible; every other category keeps the
        // visibility the layout gives it.
        if (strCate.equals("501"))
        {
            kakao.setVisibility(View.VISIBLE);
        }

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);

        // Fetches the header image asynchronously and sets it into the media_image view when done.
        new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText(strTitle);

        // Only the most recent client is kept, so the overriding client set at the end of onCreate
        // replaces this one before the page can call it.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // For example, strNo "12" loads the server address followed by "/content.php?no=12".
        webView.loadUrl(getString(R.string.server_address)+ "/content.php?no=" + strNo);

        WebSettings mWebSettings = webView.getSettings();

        // setDisplayZoomControls exists from API 11 on; it hides the on-screen zoom buttons, while
        // the two lines below keep pinch zoom working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // contains() matches anywhere in the string, not only the scheme. Web links open
                // in an outside viewer, and tel: links open the dialer with the number filled in
                // but not called.
                if (url.contains("http://") || url.contains("https://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if(url.contains("tel:")){ // 전화번호 연결
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Returning true for every URL stops the WebView from ever leaving the content
                // page; other schemes are simply ignored.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.text_right_menu:
                // Level "0" is treated as not logged in; the dialog cannot be dismissed and its
                // only button leads to LoginActivity.
                if(globalApplication.getMemberLevel().equals("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("로그인을 하셔야 합니다.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the application context, so this launch does not depend on the
                            // activity that showed the dialog.
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                        }
                    });
                    builder.show();
                }
                else {
                    Intent intent = new Intent(this, ReplyActivity.class);
                    // NEW_TASK together with CLEAR_TOP reuses a ReplyActivity already in the task;
                    // "media_no" tells it which item the replies belong to.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("media_no", strNo);
                    startActivity(intent);

                }
                break;
            case R.id.kakao_image:
                // Opens a fixed chat-room address in whatever app handles the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://open.kakao.com/o/exampleRoom")));

                break;
        }

        // Runs after every branch, including the dialog branch that starts no activity, so the
        // next transition is a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume also runs right after onCreate, so the page is requested again here on the
        // first start as well.
        webView.loadUrl(getString(R.string.server_address)+ "/content.php?no=" + strNo);
    }
}
