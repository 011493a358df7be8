/*
 * Shows media entries fetched from media.php, filtered by the category passed as strUrl or, when
 * that is empty, by strKeyword, and opens a detail screen chosen by each entry's type. onCreate
 * reads the extras, shows the title and starts a MediaTask. The task fills the shared arrayMedia
 * field off the UI thread, then builds the adapter from it, and the click listener later indexes
 * that same list by position. The load runs once per creation, behind a non-cancelable progress
 * dialog that onDestroy also dismisses.
 */
package kr.co.dralevia.app;

import android.app.ProgressDialog;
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

public class MediaListView extends AppCompatActivity implements View.OnClickListener {
    private TextView textLeft, textCenter;

    private ListView listview;
    MediaListViewAdapter adapter;

    ParsingMedia xmlParser;
    /**
     * Written by MediaTask on its worker thread and read on the UI thread; it stays null until the
     * first load finishes.
     */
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
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        globalApplication = (GlobalApplication)getApplication();
        listview = (ListView)findViewById(R.id.listview_media);

        // actionbar menu
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        //set click Listener
        textLeft.setOnClickListener(this);

        intent = getIntent();
        // strUrl must be present, since the task calls equals on it; an empty string switches the
        // query to keyword search.
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        strKeyword = intent.getStringExtra("strKeyword");

        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();
        progress = new ProgressDialog(MediaListView.this);
        progress.setMessage("Loading..");
        // Non-cancelable, so the user waits until onPostExecute dismisses it.
        progress.setCancelable(false);
        new MediaTask(progress).execute();

        listview.setOnItemClickListener(new ListViewItemClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes leaves no dialog behind.
        progress.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_left_menu:
                finish();
                break;
        }
        // Runs after the switch for every click, though only the left menu finishes the screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Picks the detail activity from the entry's type code and copies all of its fields into
     * extras; the type must be non-null, because equals is called on it.
     */
    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent;
            // Type "v" opens ContentVideoView, "f" ContentPdfView, "p" ContentPhotoView and "d"
            // ContentProductView; any other value, for example "x" or "", falls through to
            // ContentMediaView.
            if(arrayMedia.get(position).getType().equals("v"))
            {
                intent = new Intent(MediaListView.this, ContentVideoView.class);
            }
            else if(arrayMedia.get(position).getType().equals("f"))
            {
                intent = new Intent(MediaListView.this, ContentPdfView.class);
            }
            else if (arrayMedia.get(position).getType().equals("p"))
            {
                intent = new Intent(MediaListView.this, ContentPhotoView.class);
            }
            else if(arrayMedia.get(position).getType().equals("d"))
            {
                intent = new Intent(MediaListView.this, ContentProductView.class);
            }
            else
            {
                intent = new Intent(MediaListView.this, ContentMediaView.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("strNo", arrayMedia.get(position).getNo());
            intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
            intent.putExtra("strDate", arrayMedia.get(position).getDate());
            intent.putExtra("strImage", arrayMedia.get(position).getImage());
            intent.putExtra("strLink", arrayMedia.get(position).getLink());
            intent.putExtra("strLink2", arrayMedia.get(position).getLink2());
            intent.putExtra("strPhone", arrayMedia.get(position).getPhone());
            // strCate carries this list's category, which is "" when the list came from a keyword
            // search.
            intent.putExtra("strCate", strUrl);
            // strOpen is "1" only when this list's title equals that literal exactly; every other
            // title sends an empty string.
            if(strTitle.equals("공개방"))
            {
                intent.putExtra("strOpen", "1");
            }
            else
            {
                intent.putExtra("strOpen", "");
            }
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
            // Example: strUrl "3" requests media.php?cate=3, while strUrl "" with keyword "a b"
            // requests media.php?keyword=a%20b, since Uri.encode escapes the space.
            if(!strUrl.equals(""))
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?cate="+Uri.encode(strUrl),"media");
            else
                arrayMedia = xmlParser.parsingData(getString(R.string.server_address)+"/media.php?keyword="+Uri.encode(strKeyword),"media");

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            //Adapter 생성 및 연결
            adapter = new MediaListViewAdapter(getBaseContext(), R.layout.row_media, arrayMedia);

            //어뎁터 연결
            listview.setAdapter(adapter);
            // The adapter is set before this check, so an empty result gives an empty list plus
            // the toast.
            if(arrayMedia.size()==0)
            {
                Toast.makeText(getBaseContext(), "등록된 콘텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            }
            // Dismissed last, once the list is populated.
            progress.dismiss();
        }
    }
}
