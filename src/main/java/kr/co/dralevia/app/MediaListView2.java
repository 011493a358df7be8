/*
 * Lists members' posts from media.php for a category or keyword, like MediaListView, but reloads
 * on every onResume, so a post added through WriteActivity shows up on return; every entry opens
 * in ContentMemberView. The write button is hidden for keyword lists, so writing is offered only
 * inside a category, which it passes on as strUrl. Entries with open "2" are restricted: the click
 * listener compares the member number from GlobalApplication with the author's and checks the
 * guest level before opening.
 */
package kr.co.dralevia.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MediaListView2 extends AppCompatActivity implements View.OnClickListener {
    private TextView textLeft, textRight, textCenter;
    private ListView listview;
    MediaListViewAdapter2 adapter;

    ParsingMedia xmlParser;
    ArrayList<DataCenter> arrayMedia;
    private ProgressDialog progress;

    String strUrl, strTitle, strKeyword;
    Intent intent;
    private GlobalApplication globalApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_list);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // This layout adds the right-hand menu item that serves as the write button.
        getSupportActionBar().setCustomView(R.layout.actionbar_sub_write);

        listview = (ListView) findViewById(R.id.listview_media);

        // actionbar menu
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textRight = (TextView) findViewById(R.id.text_right_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        //set click Listener
        textLeft.setOnClickListener(this);
        textRight.setOnClickListener(this);

        intent = getIntent();
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        strKeyword = intent.getStringExtra("strKeyword");

        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();
        // onResume builds a fresh parser and dialog before each load and replaces these.
        progress = new ProgressDialog(MediaListView2.this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        listview.setOnItemClickListener(new ListViewItemClickListener());

        globalApplication = (GlobalApplication)getApplication();

        // An empty strUrl means a keyword list, which offers no write button; strUrl must be
        // non-null here.
        if(strUrl.equals(""))
        {
            textRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
            case R.id.text_right_menu:
                Intent intent = new Intent(MediaListView2.this, WriteActivity.class);
                // Passes the current category so the new post is written into it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl", strUrl);
                startActivity(intent);
                break;
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        xmlParser = new ParsingMedia();
        progress = new ProgressDialog(MediaListView2.this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);
        new MediaTask(progress).execute();

        globalApplication.setIsWrite(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes leaves no dialog behind.
        progress.dismiss();
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // List view Click Focus
            listview.requestFocusFromTouch();

            // Open "2" entries pass only when the signed-in member number equals the author's
            // member_no or the guest level is "1". Example: member "12" clicking a post by "12"
            // opens it; member "12" on a post by "7" with guest level "0" gets the alert, and
            // nothing opens.
            if(arrayMedia.get(position).getOpen().equals("2")){
                if(!globalApplication.getMemberNo().equals(arrayMedia.get(position).getMember_no())
                        && !globalApplication.getGuestLevel().equals("1")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MediaListView2.this);
                    builder.setMessage("운영자만 읽을 수 있습니다");
                    builder.setCancelable(false);
                    builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    });
                    builder.show();
                    return;
                }
            }

            // Unlike MediaListView, every entry opens ContentMemberView, and the author, open flag
            // and reply values go along as extras.
            Intent intent = new Intent(MediaListView2.this, ContentMemberView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strNo", arrayMedia.get(position).getNo());
            intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
            intent.putExtra("strDate", arrayMedia.get(position).getDate());
            intent.putExtra("strImage", arrayMedia.get(position).getImage());
            intent.putExtra("strLink", arrayMedia.get(position).getLink());
            intent.putExtra("strLink2", arrayMedia.get(position).getLink2());
            intent.putExtra("strMember", arrayMedia.get(position).getMember());
            intent.putExtra("strMember_no", arrayMedia.get(position).getMember_no());
            intent.putExtra("strOpen", arrayMedia.get(position).getOpen());
            intent.putExtra("strReply", arrayMedia.get(position).getReply());

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public class MediaTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progress;

        public MediaTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        protected void onPreExecute() {
            progress.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Same choice as in MediaListView: a non-empty strUrl goes in cate, otherwise
            // strKeyword goes in keyword, each escaped by Uri.encode.
            if(!strUrl.equals(""))
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?cate="+Uri.encode(strUrl),"media");
            else
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?keyword="+Uri.encode(strKeyword),"media");

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            //Adapter 생성 및 연결
            adapter = new MediaListViewAdapter2(getBaseContext(), R.layout.row_media2, arrayMedia);

            //어뎁터 연결
            listview.setAdapter(adapter);
            // A new adapter replaces the previous one on every reload; an empty result still gets
            // one, leaving an empty list plus the toast.
            if(arrayMedia.size()==0)
            {
                Toast.makeText(getBaseContext(), "등록된 콘텐츠가 없습니다", Toast.LENGTH_SHORT).show();
            }
            // Dismisses the dialog this task was built with, which is the one created by the same
            // onResume.
            progress.dismiss();
        }
    }
}
