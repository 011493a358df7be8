/*
 * Shows a list of categories loaded from the server and opens a media list for the row the user
 * taps. onCreate reads a path and a title from the launching intent. It then builds the parser and
 * a progress dialog the user cannot cancel, and starts CateTask. CateTask parses on a background
 * thread into arrayMedia, then binds that list to the ListView on the UI thread through
 * CateListViewAdapter. Item clicks index arrayMedia by position, so they rely on the adapter being
 * built from that same list.
 */
package kr.co.dralevia.app;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class CateListView extends AppCompatActivity implements View.OnClickListener {
    ParsingMedia xmlParser;
    /**
     * Assigned by CateTask on the background thread and read afterwards by the adapter and the
     * click listener; it stays null until the background step finishes.
     */
    ArrayList<DataCenter> arrayMedia;
    CateListViewAdapter adapter;
    private ListView listview;
    private TextView textLeft;
    private TextView textCenter;
    private GlobalApplication globalApplication;
    private Intent intent;
    private ProgressDialog progress;
    private String strUrl;
    private String strTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cate_list);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_sub);

        globalApplication = (GlobalApplication) this.getApplication();

        listview = (ListView) findViewById(R.id.listview_cate);
        textLeft = (TextView) findViewById(R.id.text_left_menu);
        textCenter = (TextView) findViewById(R.id.text_center);

        textLeft.setOnClickListener(this);

        intent = getIntent();
        // Only a suffix: CateTask appends it to the server address string resource.
        strUrl = intent.getStringExtra("strUrl");
        strTitle = intent.getStringExtra("strTitle");
        textCenter.setText(strTitle);

        xmlParser = new ParsingMedia();
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setCancelable(false);

        // The task gets this dialog, shows it in onPreExecute and dismisses it in onPostExecute,
        // so the screen is blocked for the whole load.
        new CateTask(progress).execute();

        // Registered after the task starts, but no row can be tapped until onPostExecute has set
        // the adapter.
        listview.setOnItemClickListener(new ListViewItemClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes leaves no dialog behind.
        progress.dismiss();
    }

    /**
     * Loads and shows the category rows; onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread.
     */
    public class CateTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progress;

        public CateTask(ProgressDialog progress) {
            this.progress = progress;
        }

        @Override
        public void onPreExecute() {
            progress.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // For example, strUrl "/cate.php" makes the parser fetch the server address followed
            // by "/cate.php".
            String strParsing = getString(R.string.server_address) + strUrl;
            // The "cate" argument is passed unchanged to ParsingMedia, and its result replaces the
            // shared list.
            arrayMedia = xmlParser.parsingData(strParsing, "cate");

            return null;
        }

        @Override
        public void onPostExecute(Void result) {

            adapter = new CateListViewAdapter(getBaseContext(), R.layout.row_cate, arrayMedia);

            listview.setAdapter(adapter);

            // An empty result still gets an adapter, so the list shows no rows, and the toast is
            // the only sign that nothing came back.
            if (arrayMedia.size() == 0) {
                Toast.makeText(getBaseContext(), "등록된 컨텐츠가 없습니다.", Toast.LENGTH_SHORT).show();
            }

            // Dismissed last, after the list is bound, so the dialog covers the whole load.
            progress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.text_left_menu:
                finish();
                break;
        }

        // Outside the switch, so it runs for every click and gives the finish() above a fade
        // instead of the default animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class ListViewItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The activity's own title, not the tapped row, picks the next screen: that fixed
            // title opens MediaListView2, and any other title opens MediaListView. Both get the
            // row's number as "strUrl", the row's title and an empty keyword.
            if(strTitle.equals("커뮤니티")) {
                Intent intent = new Intent(CateListView.this, MediaListView2.class);
                // CLEAR_TOP reuses an existing instance of the target higher in the back stack
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl", arrayMedia.get(position).getNo());
                intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
                intent.putExtra("strKeyword", "");
                startActivity(intent);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                Intent intent = new Intent(CateListView.this, MediaListView.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("strUrl", arrayMedia.get(position).getNo());
                intent.putExtra("strTitle", arrayMedia.get(position).getTitle());
                intent.putExtra("strKeyword", "");
                startActivity(intent);

                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

}
