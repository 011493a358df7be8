/*
 * Binds a list of DataCenter records to rows of a layout that the caller chooses, so one class
 * serves several row designs. Each row's text is set directly, and DownloadImage fetches its
 * picture in the background.
 */
package kr.co.dralevia.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each DataCenter in the given row layout, filling the views that the row holds: row_image,
 * row_title, row_date, row_member and row_reply.
 */
public class MediaListViewAdapter extends ArrayAdapter<DataCenter> {
    private int layout;

    public MediaListViewAdapter(Context context, int layout, ArrayList<DataCenter> arrayList) {
        super(context, layout, arrayList);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has none to recycle; a recycled row already holds
        // the same layout's views.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        DataCenter item = getItem(position);

        setText(convertView, R.id.row_title, item.getTitle());
        setText(convertView, R.id.row_date, item.getDate());
        setText(convertView, R.id.row_member, item.getMember());
        setText(convertView, R.id.row_reply, item.getReply());

        ImageView image = (ImageView) convertView.findViewById(R.id.row_image);
        if (image != null) {
            new DownloadImage(image).execute(item.getImage());
        }
        return convertView;
    }

    /**
     * Skips views that the layout lacks, which lets a row with only a title use this same adapter.
     */
    private void setText(View row, int id, String text) {
        TextView textView = (TextView) row.findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
