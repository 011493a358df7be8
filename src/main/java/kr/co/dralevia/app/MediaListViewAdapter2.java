package kr.co.dralevia.app;

import android.content.Context;

import java.util.ArrayList;

/**
 * The rows of row_media2 (title, author, date, reply count), filled as MediaListViewAdapter fills them.
 */
public class MediaListViewAdapter2 extends MediaListViewAdapter {

    public MediaListViewAdapter2(Context context, int layout, ArrayList<DataCenter> arrayList) {
        super(context, layout, arrayList);
    }
}
