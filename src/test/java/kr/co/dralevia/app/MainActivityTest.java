package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    @Test
    public void mainScreenShowsTheServersTextImagesAndSlide() throws Exception {
        MainActivity main = startMain();

        assertNotNull(main.findViewById(R.id.image_menu_left));
        assertNotNull(main.findViewById(R.id.image_menu_right));
        // Menus and words are matched by index, so both arrays must keep the same order and length
        // (eleven each).
        int[] menus = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5,
                R.id.main_menu6, R.id.main_menu7, R.id.main_menu8, R.id.bottom_menu1, R.id.bottom_menu2, R.id.bottom_menu3};
        String[] words = {"설교", "찬양", "자료실", "게시판", "공개방", "커뮤니티", "생방송", "소식", "자유게시판", "설정", "친구초대"};
        for (int i = 0; i < menus.length; i++) {
            // The label is taken as the second child of the menu view's parent, so the check
            // depends on each cell keeping its image and text in that order.
            ViewGroup cell = (ViewGroup) main.findViewById(menus[i]).getParent();
            assertEquals(words[i], ((TextView) cell.getChildAt(1)).getText().toString());
        }
        for (int id : new int[]{R.id.circle1, R.id.circle2, R.id.circle3, R.id.circle4, R.id.circle5}) {
            assertNotNull(((ImageView) main.findViewById(id)).getDrawable());
        }
        assertEquals("이번 주 공지: 토요일 오후 2시 정기 모임이 있습니다. 많은 참여 바랍니다.",
                ((TextView) main.findViewById(R.id.text_flow)).getText().toString());
        // These images come from the server in the background, so the loop waits until each holds
        // a BitmapDrawable instead of checking at once.
        for (int id : new int[]{R.id.image_banner, R.id.image_login, R.id.image_global}) {
            ImageView image = main.findViewById(id);
            waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        }

        // the first slide is main.php's first item, a video that plays on a tap
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        ImageView slide = (ImageView) pager.getChildAt(0);
        // The slide's picture also loads in the background, so the test waits for it before
        // tapping.
        waitFor(() -> slide.getDrawable() instanceof BitmapDrawable);
        started();
        slide.performClick();
        Intent play = started();
        assertEquals(ContentVideoViewPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("http://localhost:18080/video/2.mp4", play.getStringExtra("strLink"));
        // The tap must open the player without ending the app.
        assertNull(exit.status);
    }

    /**
     * The version record is in the data-file form: its kind, then tab-separated name=value pairs.
     * Tests change single pairs with replace, such as android=1.1 to announce a newer build, or
     * enable=1 to switch on the notice.
     */
    static final String VERSION = "version\tandroid=1.0\tandroid_app=/app/update\tupdate=새 버전입니다\tflow=흐르는 글"
            + "\tenable=0\tok=1\tmessage=공지";

    @Test
    public void newerVersionAsksToUpdateAndOkOpensTheUpdateUrl() throws Exception {
        serve(VERSION.replace("android=1.0", "android=1.1"));
        startMain();

        AlertDialog update = dialog();
        assertEquals("업데이트", String.valueOf(shadowOf(update).getTitle()));
        assertEquals("새 버전입니다", message(update));
        // Pressing OK ends the app, and that can surface here as a SecurityException. It is
        // ignored, and the ending is checked through exit.status below.
        try {
            press(update, AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException ended) {
        }
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/app/update", view.getDataString());
        assertEquals(Integer.valueOf(0), exit.status);
    }

    @Test
    public void noticeOkOneClosesAndOkZeroEndsTheApp() throws Exception {
        serve(VERSION.replace("enable=0", "enable=1"));
        startMain();
        AlertDialog notice = dialog();
        assertEquals("알림", String.valueOf(shadowOf(notice).getTitle()));
        assertEquals("공지", message(notice));
        press(notice, AlertDialog.BUTTON_POSITIVE);
        // With ok=1 the notice just closes: no dialog is left and the app keeps running.
        assertNull(dialog());
        assertNull(exit.status);

        // In the second round ok=0 is served, so the same OK press must now end the app with
        // status 0.
        serve(VERSION.replace("enable=0", "enable=1").replace("ok=1", "ok=0"));
        startMain();
        try {
            press(dialog(), AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException ended) {
        }
        assertEquals(Integer.valueOf(0), exit.status);
    }

    @Test
    public void bannerTapActsByItsFunction() throws Exception {
        // Each row gives function, data, expected action and expected data URI. Email carries no
        // URI (null), so its address is checked in EXTRA_EMAIL instead.
        String[][] cases = {{"email", "help@localhost", Intent.ACTION_SEND, null},
                {"call", "0101234", Intent.ACTION_DIAL, "tel:0101234"},
                {"sms", "0105678", Intent.ACTION_SENDTO, "sms:0105678"},
                {"page", "/content.php?no=13", Intent.ACTION_VIEW, "http://localhost:18080/content.php?no=13"}};
        for (String[] c : cases) {
            // function and data are appended as extra pairs of the one version record. The server
            // writes both as attributes of its version reply.
            serve(VERSION + "\tfunction=" + c[0] + "\tdata=" + c[1]);
            // Each case starts a fresh MainActivity, so every banner tap reads the version reply
            // served just before it.
            MainActivity main = startMain();
            started();
            click(main, R.id.image_banner);
            Intent intent = started();
            assertEquals(c[2], intent.getAction());
            assertEquals(c[3], intent.getDataString());
            if (c[3] == null) {
                assertEquals(c[1], intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            }
        }
    }

    @Test
    public void guestLoginStoresTheDeviceFillsTheSessionAndSubscribesToNews() throws Exception {
        startMain();
        // The seed holds one device. The first start adds one more through the guest login, which
        // gives size 2, i.e. 2 − 1 = 1 new record.
        assertEquals(1, server.records("device").size() - 1);
        // Index 1 is the record the guest login just appended, so its user_no is the number the
        // session should now hold.
        String no = server.records("device").get(1).get("user_no");
        assertEquals(no, app().getMemberNo());
        assertEquals("0", app().getMemberLevel());
        assertEquals("0", app().getGuestLevel());
        // The subscription is confirmed by the entry S!news showing up in the queue Firebase keeps
        // for pending topic operations, polled because it is written in the background.
        waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!news"));

        // code 4: the device is known, its record comes back
        app().setMemberNo("");
        // With the member number cleared, this start logs in as a guest again. The server finds
        // the device by its udid and answers code 4 without storing a new record, so the count
        // stays at 2 and the number comes back unchanged.
        startMain();
        assertEquals(2, server.records("device").size());
        assertEquals(no, app().getMemberNo());
        assertNull(exit.status);
    }

    @Test
    public void startNeitherWaitsForTheServerNorFailsWithoutIt() throws Exception {
        // Permissions are granted before the activity is built. The results for request 1000 are
        // then fed in by hand, as the system would after asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity[] main = new MainActivity[1];
        // The activity is built without waiting for its background work, to show that creating the
        // screen does not block on the server.
        withoutWaiting(() -> main[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        withoutWaiting(() -> main[0].onRequestPermissionsResult(1000, PERMISSIONS, granted));
        // Only after settling do the server's replies land: a dialog titled "알림", one slide and
        // the guest member number.
        settle();
        assertEquals("알림", String.valueOf(shadowOf(dialog()).getTitle()));
        assertEquals(1, ((android.support.v4.view.ViewPager) main[0].findViewById(R.id.viewpager)).getChildCount());
        assertEquals(server.records("device").get(1).get("user_no"), app().getMemberNo());
        // an interrupted permission request hands back no results
        main[0].onRequestPermissionsResult(1000, new String[0], new int[0]);

        // With the server stopped, the main list cannot load, so the pager stays empty. The app
        // must still not end.
        server.stop();
        android.support.v4.view.ViewPager pager = startMain().findViewById(R.id.viewpager);
        assertEquals(0, pager.getChildCount());
        assertNull(exit.status);
    }

    @Test
    public void guestLoginRefusedEndsTheApp() throws Exception {
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // An empty device id reaches the server as an empty udid. The guest login then answers
        // code 2, the app ends with status 0 and no member number is stored.
        shadowOf(phone).setDeviceId("");
        startMain();
        assertEquals(Integer.valueOf(0), exit.status);
        assertEquals("", app().getMemberNo());
    }

    @Test
    public void waitingMessageShowsInGcmMessageAndTheMarkerShowsNone() throws Exception {
        // ANDROID_ID is set to the udid of the seeded push record, so the server's push lookup
        // matches this device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "phone-7");
        serve("push\tudid=phone-7\tmsg=오늘 저녁 모임이 있습니다");
        startMain();
        Intent[] message = new Intent[1];
        // The intent is stored in a one-slot array so the lambda can hand it out while waitFor
        // polls.
        waitFor(() -> (message[0] = started()) != null);
        GcmMessage screen = open(message[0]);
        AlertDialog shown = dialog();
        assertEquals("Dralevia", String.valueOf(shadowOf(shown).getTitle()));
        assertEquals("오늘 저녁 모임이 있습니다", message(shown));
        press(shown, AlertDialog.BUTTON_POSITIVE);
        // Confirming the message dialog must close the GcmMessage screen.
        assertTrue(screen.isFinishing());

        // the message was taken: the next start gets the marker and opens nothing
        startMain();
        // The push request runs in the background. The sleep and idle give it time to finish
        // before the test checks that nothing was opened.
        Thread.sleep(500);
        idle();
        assertNull(started());
    }

    @Test
    public void menusOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        started();
        // Each row holds the menu id, the screen it must open, and the strUrl and strTitle extras.
        // The settings screen gets neither extra, hence the two nulls.
        Object[][] cases = {{R.id.main_menu1, MediaListView.class, "1", "설교"}, {R.id.main_menu2, MediaListView.class, "2", "찬양"},
                {R.id.main_menu3, MediaListView.class, "3", "자료실"}, {R.id.main_menu4, MediaListView2.class, "4", "게시판"},
                {R.id.main_menu5, MediaListView.class, "5", "공개방"}, {R.id.main_menu6, CateListView.class, "/cate.php", "커뮤니티"},
                {R.id.main_menu8, MediaListView.class, "501", "소식"}, {R.id.bottom_menu1, MediaListView2.class, "6", "자유게시판"},
                {R.id.bottom_menu2, SettingView.class, null, null}};
        for (Object[] c : cases) {
            click(main, (Integer) c[0]);
            Intent intent = started();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            assertEquals(c[2], intent.getStringExtra("strUrl"));
            assertEquals(c[3], intent.getStringExtra("strTitle"));
        }
        // The live menu is checked on its own because it opens the video player with strLink and
        // strNo instead of strUrl and strTitle.
        click(main, R.id.main_menu7);
        Intent live = started();
        assertEquals(ContentVideoViewPlayer.class.getName(), live.getComponent().getClassName());
        assertEquals("http://localhost:1935/smbs1/stream1/playlist.m3u8", live.getStringExtra("strLink"));
        assertEquals("l", live.getStringExtra("strNo"));
    }

    @Test
    public void searchListsMatchingTitlesAndABlankQueryDoesNothing() throws Exception {
        MainActivity main = startMain();
        started();
        click(main, R.id.image_menu_right);
        AlertDialog search = dialog();
        ((EditText) shadowOf(search).getView()).setText("   ");
        press(search, AlertDialog.BUTTON_POSITIVE);
        assertNull(started());

        click(main, R.id.image_menu_right);
        search = dialog();
        ((EditText) shadowOf(search).getView()).setText(" 성탄 ");
        press(search, AlertDialog.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals("성탄", intent.getStringExtra("strKeyword"));
        MediaListView2 list = open(intent);
        ListView rows = list.findViewById(R.id.listview_media);
        // The server matches the keyword against media titles. The seeded data gives three such
        // rows, which load in the background.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(((DataCenter) rows.getAdapter().getItem(i)).getTitle().contains("성탄"));
        }
        // The search results screen hides its right menu.
        assertEquals(View.GONE, list.findViewById(R.id.text_right_menu).getVisibility());
    }

    @Test
    public void inviteSharesTheStoreLink() throws Exception {
        MainActivity main = startMain();
        started();
        click(main, R.id.bottom_menu3);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as EXTRA_INTENT, and that inner intent carries
        // the store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=kr.co.dralevia.app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeEndingTheApp() throws Exception {
        MainActivity main = startMain();
        // The back key is sent straight to onKeyDown, which must ask before leaving instead of
        // finishing at once.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = dialog();
        assertEquals("프로그램을 종료하시겠습니까?", message(leave));
        try {
            // Confirming may surface as a SecurityException when the app ends, so it is ignored
            // and exit.status is checked instead.
            press(leave, AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException ended) {
        }
        assertEquals(Integer.valueOf(0), exit.status);
    }
}
