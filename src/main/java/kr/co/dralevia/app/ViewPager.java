/*
 * Builds a pager page as a bare ImageView. Its picture is downloaded in the background and a tap
 * on it opens the item. All of it comes from values passed to the constructor and kept in fields.
 */
package kr.co.dralevia.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One slide of the main screen's pager: the item's image. A tap plays a video item ("v") in
 * ContentVideoViewPlayer and views the link of any other item.
 */
public class ViewPager extends Fragment {
    private String link;
    private String link2;
    private String type;
    private String image;
    private Context context;

    /**
     * The context is kept and used both to create the view and to build the player intent. type
     * must be non-null, since a tap compares it with equals.
     */
    public ViewPager(String link, String link2, String type, String image, Context context) {
        this.link = link;
        this.link2 = link2;
        this.type = type;
        this.image = image;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the page with the picture and trims whichever sides overflow its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        new DownloadImage(imageView).execute(image);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (type.equals("v")) {
                    intent = new Intent(context, ContentVideoViewPlayer.class);
                    intent.putExtra("strLink", link);
                    intent.putExtra("strLink2", link2);
                    intent.putExtra("strRtsp", "false");
                    intent.putExtra("strNo", "v");
                } else {
                    // Any other type hands the link to whichever installed app handles the URI,
                    // such as a browser for a web address.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                }
                startActivity(intent);
            }
        });
        return imageView;
    }
}
