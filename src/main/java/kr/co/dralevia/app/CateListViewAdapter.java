package kr.co.dralevia.app;

import android.content.Context;

import java.util.ArrayList;

/**
 * The rows of row_cate (title), filled as MediaListViewAdapter fills them.
 */
public class CateListViewAdapter extends MediaListViewAdapter {

    public CateListViewAdapter(Context context, int layout, ArrayList<DataCenter> arrayList) {
        super(context, layout, arrayList);
    }
}
