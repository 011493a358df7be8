/*
 * Plays the URI in the strLink extra in a VideoView with the standard media controls, and starts
 * playback as soon as the screen is created.
 */
package kr.co.dralevia.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Full-screen player for the strLink extra: a video or sound file ("v") or the live stream ("l").
 */
public class ContentVideoViewPlayer extends AppCompatActivity {
    private VideoView videoView;
    String strLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = (VideoView) findViewById(R.id.videoView);

        strLink = getIntent().getStringExtra("strLink");

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Uri.parse takes any scheme that the platform's player supports, so a file URL and a
        // stream address both go straight in.
        videoView.setVideoURI(Uri.parse(strLink));
        videoView.requestFocus();
        videoView.start();
    }
}
