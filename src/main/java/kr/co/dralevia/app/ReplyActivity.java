/*
 * Shows an item's replies in a WebView loaded from the server's reply page, and posts a new reply
 * for the logged-in member. Sending runs the form post on a worker thread, then parses the
 * server's answer on the UI thread. On "1" it clears the field and reloads the page so the new
 * reply appears. The item number read in onCreate is used both by the page load and by each post.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The replies of the item in the media_no extra, as reply.php shows them, and a field to add one.
 */
public class ReplyActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private EditText editReply;
    private Button buttonSend;
    private TextView textLeft, textCenter;

    private ParsingPostManager pPost;
    /**
     * Raw reply of the last post. The worker thread writes it, and the UI runnable that the worker
     * posts afterwards reads it.
     */
    private String post;
    String strNo;

    private GlobalApplication globalApplication;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);
        webView = (WebView) findViewById(R.id.webView);
        editReply = (EditText) findViewById(R.id.reply_content);
        buttonSend = (Button) findViewById(R.id.reply_send);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        buttonSend.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textCenter.setText("댓글");
        globalApplication = (GlobalApplication) getApplication();

        pPost = new ParsingPostManager();

        // A missing extra leaves strNo null, and the page address then ends in the text "null".
        strNo = getIntent().getStringExtra("media_no");

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.server_address) + "/reply.php?media=" + strNo);
    }

    public void send() {
        // The reply is trimmed first, so a reply of only spaces counts as empty and never reaches
        // the server.
        final String content = editReply.getText().toString().trim();
        if (content.equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ReplyActivity.this);
            alert.setMessage("댓글을 입력하세요");
            alert.setCancelable(false);
            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        } else {
            new Thread(new Runnable() {
                public void run() {
                    // The network call runs off the UI thread. The member number is whatever
                    // GlobalApplication holds, which is an empty string unless a login has set it.
                    post = pPost.sendMediaItem(getString(R.string.server_address) + "/reply_insert.php", "media", strNo,
                            "member_no", globalApplication.getMemberNo(), "content", content);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                arrayReply = new ParsingXML().execute(post, "reply");
                                // get() waits for the parse to finish, and the first record's
                                // number is the server's result code. An empty list or a failed
                                // parse throws into the catch below, which shows the same failure
                                // toast.
                                String reply = arrayReply.get().get(0).getNo();
                                if (reply.equals("1")) {
                                    editReply.setText("");
                                    // Reloading the WebView fetches reply.php again, and that is
                                    // how the new reply becomes visible.
                                    webView.reload();
                                } else {
                                    Toast.makeText(getApplicationContext(), "등록되지 않았습니다", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "등록되지 않았습니다", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_send:
                send();
                break;
            case R.id.text_left_menu:
                finish();
                break;
        }
    }
}
