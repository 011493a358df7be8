/*
 * Collects a title and a body for a board post and checks that both are non-empty. It sends them
 * with the board id from the starting intent and the member number from GlobalApplication. The
 * post runs on a worker thread, and its reply is parsed on the UI thread. Success sets the
 * session's write flag, shows a toast and closes the screen. Any kind of failure keeps the screen
 * open with the text still in place.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Writes a post to the board in the strUrl extra. The server answers "1" when it is stored;
 * MediaListView2 then reloads its list on resume.
 */
public class WriteActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText editTitle, editContent;
    private Button buttonSubmit;
    private TextView textLeft, textCenter;

    private ParsingPostManager pPost;
    private String post;
    /**
     * Board id from the strUrl extra, sent as the cate field of every post.
     */
    private String strUrl;
    Intent intent;

    private GlobalApplication globalApplication;
    AsyncTask<String, Void, ArrayList<DataCenter>> arrayBoard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);
        editTitle = (EditText) findViewById(R.id.write_title);
        editContent = (EditText) findViewById(R.id.write_content);
        buttonSubmit = (Button) findViewById(R.id.write_submit);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);
        buttonSubmit.setOnClickListener(this);
        textLeft.setOnClickListener(this);
        textCenter.setText("글쓰기");
        globalApplication = (GlobalApplication) getApplication();

        pPost = new ParsingPostManager();

        intent = getIntent();
        strUrl = intent.getStringExtra("strUrl");
    }

    /**
     * Shows a blocking message whose only button just dismisses it, so the user stays on the form.
     */
    private void alert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(WriteActivity.this);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    // 입력값을 확인한 뒤 서버에 글 등록을 요청
    public void insert() {
        // Both fields are trimmed, so whitespace-only input fails the checks below. The title is
        // checked first, so an empty title and an empty body show only the title message.
        final String title = editTitle.getText().toString().trim();
        final String content = editContent.getText().toString().trim();
        if (title.equals("")) {
            alert("제목을 입력하세요");
        } else if (content.equals("")) {
            alert("내용을 입력하세요");
        } else {
            new Thread(new Runnable() {
                public void run() {
                    // Runs off the UI thread because sendMediaItem does network I/O. A failed
                    // request returns "" rather than throwing, so the failure shows up in the
                    // parse below.
                    post = pPost.sendMediaItem(getString(R.string.server_address) + "/board_insert.php", "cate", strUrl,
                            "title", title, "content", content, "member_no", globalApplication.getMemberNo());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                arrayBoard = new ParsingXML().execute(post, "board");
                                // get() waits for the parse, and the first record's number carries
                                // the server's code. An empty list or a parse error throws into
                                // the catch, which gives the same toast as an answer other than
                                // "1".
                                String reply = arrayBoard.get().get(0).getNo();
                                if (reply.equals("1")) {
                                    // The flag is set before finish so it is already in place when
                                    // the previous screen resumes.
                                    globalApplication.setIsWrite(true);
                                    Toast.makeText(getApplicationContext(), "등록되었습니다.", Toast.LENGTH_LONG).show();
                                    WriteActivity.this.finish();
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
            case R.id.write_submit:
                insert();
                break;
            case R.id.text_left_menu:
                finish();
                break;
        }
    }
}
