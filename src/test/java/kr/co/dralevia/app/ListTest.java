/*
 * Opens list screens the way their callers do, waits for their rows, and checks what the rows show
 * and which detail, board or form screen a tap starts. rows() builds whichever activity the intent
 * names, so one helper serves media, board and category lists. Intents come from list(), taps use
 * performItemClick, and the started intent is read back with started(). The last test repeats a
 * single tap as a guest, as the post's author and on a phone with a set device id, to show who may
 * open an operator-only post.
 */
package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends AppHarness {

    /** Opens a list screen as its caller does and waits until it shows the given number of rows. */
    <T extends Activity> ListView rows(Intent intent, int count, int list) throws Exception {
        // The activity class is looked up from the intent's component name, so the intent must
        // name an activity; the unchecked cast relies on that name.
        T screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        ListView rows = screen.findViewById(list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        // Once the count is reached, a short pause and idle() let late updates land, and the count
        // is asserted again, so a list that keeps changing fails here.
        Thread.sleep(300);
        idle();
        assertEquals(count, rows.getAdapter().getCount());
        return rows;
    }

    static String text(ListView rows, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading a ListView child, so any
        // position can be read whether or not it is on screen.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mediaListShowsTheCategoryAndATapOpensTheItem() throws Exception {
        ListView rows = rows(list(MediaListView.class, "501", "소식"), 6, R.id.listview_media);
        assertEquals("송년 모임 안내", text(rows, 0, R.id.row_title));
        assertEquals("2026-12-16", text(rows, 0, R.id.row_date));

        // Tapping row 0 starts its detail with the item number, the category and an empty open
        // flag.
        rows.performItemClick(null, 0, 0);
        Intent detail = started();
        assertEquals(ContentMediaView.class.getName(), detail.getComponent().getClassName());
        assertEquals("14", detail.getStringExtra("strNo"));
        assertEquals("501", detail.getStringExtra("strCate"));
        assertEquals("", detail.getStringExtra("strOpen"));

        // An empty category yields zero rows and a toast instead of a list.
        rows(list(MediaListView.class, "999", "빈 목록"), 0, R.id.listview_media);
        assertEquals("등록된 콘텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());

        // leaving while the list loads leaves no dialog behind
        withoutWaiting(() -> {
            ActivityController<MediaListView> screen = Robolectric.buildActivity(MediaListView.class,
                    list(MediaListView.class, "501", "소식")).setup();
            // Right after setup, the latest dialog is the loading dialog the list shows while it
            // fetches.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            screen.pause().stop().destroy();
            assertFalse(loading.isShowing());
        });
        settle();
    }

    @Test
    public void boardListShowsPostsATapOpensOneAndWriteOpensTheForm() throws Exception {
        Intent board = list(MediaListView2.class, "4", "게시판");
        ListView rows = rows(board, 3, R.id.listview_media);
        assertEquals("게시판 이용 안내", text(rows, 0, R.id.row_title));
        assertEquals("운영자", text(rows, 0, R.id.row_member));
        // The reply count shows as text, here 0.
        assertEquals("0", text(rows, 0, R.id.row_reply));

        rows.performItemClick(null, 0, 0);
        Intent post = started();
        assertEquals(ContentMemberView.class.getName(), post.getComponent().getClassName());
        assertEquals("22", post.getStringExtra("strNo"));
        // Besides its own number, the post carries its author's member number.
        assertEquals("1", post.getStringExtra("strMember_no"));

        Activity screen = (Activity) rows.getContext();
        // The write menu shows on a board even to a guest and passes the board's category as
        // strUrl.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_right_menu).getVisibility());
        click(screen, R.id.text_right_menu);
        Intent write = started();
        assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("4", write.getStringExtra("strUrl"));
    }

    @Test
    public void mediaListRoutesEachTypeToItsDetailAndMarksTheOpenRoom() throws Exception {
        // Each row is category, title, row to tap, expected detail class and expected strOpen;
        // among these, only category 5, the open room, sets strOpen to "1".
        Object[][] cases = {{"1", "설교", 0, ContentVideoView.class, ""}, {"3", "자료실", 0, ContentPdfView.class, ""},
                {"501", "소식", 4, ContentPhotoView.class, ""}, {"501", "소식", 2, ContentProductView.class, ""},
                {"5", "공개방", 0, ContentVideoView.class, "1"}};
        for (Object[] c : cases) {
            // Category 501 lists six rows and every other category here lists two.
            ListView rows = rows(list(MediaListView.class, (String) c[0], (String) c[1]), c[0].equals("501") ? 6 : 2,
                    R.id.listview_media);
            rows.performItemClick(null, (Integer) c[2], 0);
            Intent detail = started();
            assertEquals(((Class<?>) c[3]).getName(), detail.getComponent().getClassName());
            assertEquals(c[4], detail.getStringExtra("strOpen"));
        }
    }

    @Test
    public void categoryListShowsCategoriesAndOpensTheirBoard() throws Exception {
        ListView rows = rows(list(CateListView.class, "/cate.php", "커뮤니티"), 2, R.id.listview_cate);
        assertEquals("청년부", text(rows, 0, R.id.row_title));
        // Row 1 opens its board with the category's own number and title.
        rows.performItemClick(null, 1, 0);
        Intent board = started();
        assertEquals(MediaListView2.class.getName(), board.getComponent().getClassName());
        assertEquals("102", board.getStringExtra("strUrl"));
        assertEquals("찬양팀", board.getStringExtra("strTitle"));
    }

    @Test
    public void categoryListOutsideTheCommunityOpensAMediaList() throws Exception {
        // The same categories under another title open a MediaListView instead of a board; only
        // the title differs from the previous test.
        ListView rows = rows(list(CateListView.class, "/cate.php", "분류"), 2, R.id.listview_cate);
        rows.performItemClick(null, 0, 0);
        Intent media = started();
        assertEquals(MediaListView.class.getName(), media.getComponent().getClassName());
        assertEquals("101", media.getStringExtra("strUrl"));
    }

    @Test
    public void operatorOnlyPostIsRefusedToOthersAndOpensForItsAuthorAndTheOperator() throws Exception {
        // The intent is built once and reused for all three viewers.
        Intent board = list(MediaListView2.class, "4", "게시판");
        startMain();
        started();
        ListView rows = rows(board, 3, R.id.listview_media);
        rows.performItemClick(null, 1, 0);
        // For a guest, the operator-only post shows a refusal dialog and starts nothing.
        assertEquals("운영자만 읽을 수 있습니다", message(dialog()));
        assertNull(started());

        // the author, logged in
        logIn("hong", "hong1234");
        rows = rows(board, 3, R.id.listview_media);
        rows.performItemClick(null, 1, 0);
        assertEquals("21", started().getStringExtra("strNo"));

        // the operator's phone
        TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With this device id, restarting the main screen sets guest level 1, and at that level
        // the post opens.
        shadowOf(phone).setDeviceId("operator-phone");
        startMain();
        started();
        assertEquals("1", app().getGuestLevel());
        rows = rows(board, 3, R.id.listview_media);
        rows.performItemClick(null, 1, 0);
        assertEquals("21", started().getStringExtra("strNo"));
    }
}
