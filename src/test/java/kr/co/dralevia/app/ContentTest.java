/*
 * Drives the detail screens for media, video, PDF, photo, product and board items, and the players
 * they open, checking what each shows and which intents its buttons start. Most tests first start
 * the main screen and take its launch intent with started(). Some also dismiss its dialog, so
 * later started() and dialog() calls see only what the detail screen does. The static helpers read
 * the page, texts and link handling of any such screen, and ListTest checks the lists these
 * details are reached from.
 */
package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppHarness {

    /**
     * Returns the URL last loaded into the screen's webView, not one the page may have navigated
     * to since.
     */
    static String page(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A web or phone link in the screen's page opens in its own app and is not loaded in the page too. */
    static void linksOpenOutside(Activity screen) {
        WebView page = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A true result means the client handled the link itself, so the WebView does not load it;
        // the view intent it started must be the next one taken.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://localhost/link"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // A tel: link must start a dial intent, not a view intent.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:0101234"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
    }

    /**
     * Presses the given button on the dialog currently showing and returns the intent that press
     * started, or null if it started none.
     */
    static Intent pressAndStart(int button) {
        press(dialog(), button);
        return started();
    }

    @Test
    public void mediaDetailShowsTheItemItsChatLinkAndAsksAGuestToLogInToReply() throws Exception {
        startMain();
        // Takes the intent the main screen starts at launch, so the next started() returns one
        // that the detail screen started.
        started();
        ContentMediaView item = detail(MediaListView.class, "501", "소식", 6, 1);
        assertEquals("성탄 예배 안내", text(item, R.id.media_title));
        assertEquals("2026-12-12", text(item, R.id.media_date));
        assertEquals("성탄 예배 안내", text(item, R.id.text_center));
        assertEquals("http://localhost:18080/content.php?no=13", page(item));
        ImageView image = item.findViewById(R.id.media_image);
        // The image arrives in the background, so waitFor polls until a BitmapDrawable is in the
        // view.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

        assertEquals(View.VISIBLE, item.findViewById(R.id.kakao_image).getVisibility());
        click(item, R.id.kakao_image);
        assertEquals(Intent.ACTION_VIEW, started().getAction());

        // As a guest, the reply menu shows a login prompt instead of the reply form, and the
        // prompt's positive button starts LoginActivity.
        click(item, R.id.text_right_menu);
        assertEquals("로그인을 하셔야 합니다.", message(dialog()));
        assertEquals(LoginActivity.class.getName(), pressAndStart(AlertDialog.BUTTON_POSITIVE).getComponent().getClassName());
    }

    @Test
    public void videoDetailPlaysAfterTheLteWarningAndSharesInTheOpenRoom() throws Exception {
        startMain();
        started();
        ContentVideoView video = detail(MediaListView.class, "5", "공개방", 2, 0);
        assertEquals("http://localhost:18080/content.php?no=8", page(video));

        // With the default settings and no Wi-Fi network set, play first shows the LTE warning,
        // and its positive button starts the player.
        click(video, R.id.media_button1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lte_message), message(dialog()));
        Intent play = pressAndStart(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ContentVideoViewPlayer.class.getName(), play.getComponent().getClassName());
        // Both buttons build their link from item 8: button1 gets the .mp4 and button2 the .mp3.
        assertEquals("http://localhost:18080/video/8.mp4", play.getStringExtra("strLink"));
        click(video, R.id.media_button2);
        assertEquals("http://localhost:18080/video/8.mp3", pressAndStart(AlertDialog.BUTTON_POSITIVE).getStringExtra("strLink"));

        assertEquals(View.VISIBLE, video.findViewById(R.id.share).getVisibility());
        click(video, R.id.share);
        // Share starts a chooser, so the message is in the intent wrapped under EXTRA_INTENT,
        // titled and followed by the video link.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[Dralevia] 성탄 발표회 영상\nhttp://localhost:18080/video/8.mp4", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lteWarningIsLeftOutOnWifi() throws Exception {
        startMain();
        started();
        // Dismisses the dialog the main screen shows at launch, so the assertNull below sees only
        // the detail screen's dialogs.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network becomes a connected Wi-Fi before the detail screen opens; this is
        // what lets play skip the warning.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ContentVideoView video = detail(MediaListView.class, "1", "설교", 2, 0);
        // Share is hidden here, in category 1, while it shows in category 5, the open room, in the
        // previous test.
        assertEquals(View.GONE, video.findViewById(R.id.share).getVisibility());
        click(video, R.id.media_button1);
        // No warning dialog appears, and the player intent is started at once.
        assertNull(dialog());
        assertEquals("http://localhost:18080/video/2.mp4", started().getStringExtra("strLink"));
    }

    @Test
    public void pdfPhotoAndProductDetailsOpenTheirPlayersAndTheDialer() throws Exception {
        // No main screen is started first, so there is no launch intent to take before the
        // detail's own intents.
        ContentPdfView pdf = detail(MediaListView.class, "3", "자료실", 2, 1);
        linksOpenOutside(pdf);
        click(pdf, R.id.media_button);
        Intent document = started();
        assertEquals(ContentPdfViewPlayer.class.getName(), document.getComponent().getClassName());
        // strLink here carries the item's number rather than a URL;
        // playersShowTheMediaOrPageOfTheItem checks the page the player builds from such a number.
        assertEquals("5", document.getStringExtra("strLink"));

        ContentPhotoView photo = detail(MediaListView.class, "501", "소식", 6, 5);
        linksOpenOutside(photo);
        click(photo, R.id.media_button);
        Intent photos = started();
        assertEquals(ContentProductViewPlayer.class.getName(), photos.getComponent().getClassName());
        assertEquals("9", photos.getStringExtra("strLink"));

        ContentProductView product = detail(MediaListView.class, "501", "소식", 6, 3);
        linksOpenOutside(product);
        click(product, R.id.media_button);
        assertEquals("11", started().getStringExtra("strLink"));
        click(product, R.id.media_button2);
        // The second product button dials the item's phone number instead of opening a player.
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-2000-0011", dial.getDataString());
    }

    @Test
    public void playersShowTheMediaOrPageOfTheItem() throws Exception {
        MainActivity main = startMain();
        started();
        // main_menu7 opens the live player, whose VideoView is pointed at the stream playlist.
        click(main, R.id.main_menu7);
        // open() runs the started intent as an activity, so the player's views can be read.
        Activity live = open(started());
        assertEquals("http://localhost:1935/smbs1/stream1/playlist.m3u8",
                shadowOf((VideoView) live.findViewById(R.id.videoView)).getVideoURIString());

        ContentPdfView pdf = detail(MediaListView.class, "3", "자료실", 2, 0);
        click(pdf, R.id.media_button);
        Activity document = open(started());
        assertEquals("http://localhost:18080/content_pdf.php?no=6", page(document));
        assertEquals("PDF", text(document, R.id.text_center));

        ContentPhotoView photo = detail(MediaListView.class, "501", "소식", 6, 4);
        click(photo, R.id.media_button);
        Activity photos = open(started());
        assertEquals("http://localhost:18080/content_photo.php?no=10", page(photos));
        assertEquals("Photo", text(photos, R.id.text_center));

        ContentMemberView post = detail(MediaListView2.class, "4", "게시판", 3, 2);
        // On a board post the image, not a button, opens the author's member page.
        click(post, R.id.media_image);
        Activity member = open(started());
        assertEquals("http://localhost:18080/content_member.php?no=2", page(member));
        assertEquals("홍길동", text(member, R.id.text_center));
    }

    @Test
    public void boardPostShowsItsPageAndOnlyItsAuthorDeletesIt() throws Exception {
        startMain();
        started();
        ContentMemberView post = detail(MediaListView2.class, "4", "게시판", 3, 2);
        assertEquals("http://localhost:18080/content.php?no=20", page(post));
        assertEquals("홍길동", text(post, R.id.media_member));
        // Delete is hidden while the viewer is a guest.
        assertEquals(View.GONE, post.findViewById(R.id.text_right_menu_delete).getVisibility());
        click(post, R.id.text_right_menu);
        Intent reply = started();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("20", reply.getStringExtra("media_no"));

        // After logging in as the post's author the detail is opened again, and delete now shows.
        logIn("hong", "hong1234");
        post = detail(MediaListView2.class, "4", "게시판", 3, 2);
        assertEquals(View.VISIBLE, post.findViewById(R.id.text_right_menu_delete).getVisibility());
        click(post, R.id.text_right_menu_delete);
        assertEquals("삭제하시겠습니까?", message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the deletion finishes the screen at once, but the record disappears later, so
        // waitFor polls the media records until number 20 is gone.
        assertTrue(post.isFinishing());
        waitFor(() -> server.records("media").stream().noneMatch(item -> item.get("no").equals("20")));
    }
}
