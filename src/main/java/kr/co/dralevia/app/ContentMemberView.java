/*
 * Shows a post written by a member. It works like the media item view: a header from the intent, a
 * WebView body from content.php and links sent outside the app. It adds the author's name and a
 * delete button, which appears only when the post's member number equals the logged-in member
 * number in GlobalApplication. Tapping the image opens ContentMemberViewPlayer. The reply button
 * opens ReplyActivity directly, with no login check. A confirmed delete sends the request through
 * ParsingXML and closes the screen without waiting for the answer.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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

import java.util.ArrayList;

public class ContentMemberView extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private TextView textLeft;
    private TextView textRight;
    private TextView textDelete;
    private TextView textCenter;

    private TextView mediaTitle;
    private TextView mediaDate;
    private TextView mediaMember;
    private ImageView media_image;

    String strNo;
    String strTitle;
    String strMember;
    String strMember_no;
    String strDate;
    String strUrl;
    String strLink;

    Intent intent;

    private GlobalApplication globalApplication;
    /**
     * Holds the delete request started from the confirmation dialog, typed to ParsingXML's result
     * list.
     */
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contentmemberview);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub_reply);

        globalApplication = (GlobalApplication) this.getApplication();

        webView =  (WebView) findViewById(R.id.webView);
        mediaTitle = (TextView) findViewById(R.id.media_title);
        mediaDate = (TextView) findViewById(R.id.media_date);
        mediaMember = (TextView) findViewById(R.id.media_member);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textRight = (TextView) findViewById(R.id.text_right_menu);
        textDelete = (TextView) findViewById(R.id.text_right_menu_delete);
        textCenter = (TextView) findViewById(R.id.text_center);
        // The same view the header image is loaded into below; it is also a click target that
        // opens the player.
        media_image = (ImageView) findViewById(R.id.media_image);

        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);
        textDelete.setOnClickListener(this);
        media_image.setOnClickListener(this);

        intent = getIntent();
        strNo = intent.getStringExtra("strNo");
        strTitle = intent.getStringExtra("strTitle");
        strMember = intent.getStringExtra("strMember");
        strMember_no = intent.getStringExtra("strMember_no");
        strDate = intent.getStringExtra("strDate");
        strUrl = intent.getStringExtra("strImage");
        // strLink is read from the intent; memberPlay sends the author's member number instead.
        strLink = intent.getStringExtra("strLink");

        mediaTitle.setText(strTitle);
        mediaDate.setText(strDate);
        mediaMember.setText(strMember);

        // Looks up media_image by id again; it is the same view as the field above.
        new DownloadImage((ImageView) findViewById(R.id.media_image)).execute(strUrl);

        textCenter.setText(strTitle);

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.server_address)+ "/content.php?no=" + strNo);

        WebSettings mWebSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);

        // Only the author of the post may delete it
        if(strMember_no.equals(globalApplication.getMemberNo())) {
            textDelete.setVisibility(View.VISIBLE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only web links are forwarded; there is no dialer branch here, so tel: links fall
                // through and are ignored like any other scheme.
                if (url.contains("http://") || url.contains("https://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return true;
            }
        });
    }

    /**
     * Passes the author's member number under "strLink" and the author's name under "strTitle",
     * the keys ContentMemberViewPlayer is started with.
     */
    protected void memberPlay() {
        Intent intent = new Intent(this, ContentMemberViewPlayer.class);
        intent.putExtra("strLink", strMember_no);
        intent.putExtra("strTitle", strMember);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.text_right_menu:
                // Unlike the login-gated flows, any viewer goes straight to ReplyActivity, with
                // the post number as "media_no".
                Intent intent = new Intent(this, ReplyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("media_no", strNo);
                startActivity(intent);
                break;
            case R.id.text_right_menu_delete:
                // The dialog cannot be dismissed by tapping outside it; only the confirm or cancel
                // button closes it, and cancel (null listener) just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("삭제");
                builder.setMessage("삭제하시겠습니까?");
                builder.setCancelable(false);
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete URL carries the post number, for example
                        // "/board_delete.php?media=12", and the "login" tag is passed unchanged to
                        // ParsingXML.
                        arrayDelete = new ParsingXML().execute(getString(R.string.server_address)+"/board_delete.php?media="+strNo, "login");
                        // Called right after execute() returns, so the screen closes while the
                        // request is still in flight and its result is never shown to the user.
                        finish();
                    }
                }).setNegativeButton("취소", null);
                builder.show();


                break;
            case R.id.media_image:
                memberPlay();
                break;
        }

        // Also runs when a tap only opens the delete dialog, so the fade applies to whichever
        // transition comes next.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads the post body whenever the screen returns to the front, including right after
        // onCreate.
        webView.loadUrl(getString(R.string.server_address)+ "/content.php?no=" + strNo);
    }
}
