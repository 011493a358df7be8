/*
 * Covers the screens that send input: reply, write, login, registration, the menu for guests and
 * members, and settings. answer() is the shared step: it presses a button, waits for a dialog or
 * toast, closes any dialog and returns its text, so each refusal is asserted as one string.
 * Successful submissions are checked both on the screen (finishing, a cleared field, a reloaded
 * list) and in the records the server holds, read through server.records. Tests that need a member
 * call logIn first. Those that need the main screen start it, take its launch intent and dismiss
 * its dialog.
 */
package kr.co.dralevia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormTest extends AppHarness {

    /** Presses the button and says what the screen answered: its dialog's message, else its latest toast. */
    static String answer(Activity screen, int button) throws InterruptedException {
        // Clearing toasts first keeps a toast from an earlier press from being taken as this
        // press's answer.
        ShadowToast.reset();
        click(screen, button);
        waitFor(() -> dialog() != null || ShadowToast.getTextOfLatestToast() != null);
        AlertDialog dialog = dialog();
        // When both a dialog and a toast exist, the dialog's message is returned.
        if (dialog == null) return ShadowToast.getTextOfLatestToast();
        // The positive button is pressed so the dialog is dismissed before the next step; for some
        // prompts this press also starts a screen, as the menu test relies on.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return message(dialog);
    }

    @Test
    public void replyIsStoredAndTheListReloaded() throws Exception {
        logIn("hong", "hong1234");
        ReplyActivity reply = open(new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("media_no", "1"));
        WebView list = reply.findViewById(R.id.webView);
        assertEquals("http://localhost:18080/reply.php?media=1", shadowOf(list).getLastLoadedUrl());
        // An empty reply is refused before anything is sent.
        assertEquals("댓글을 입력하세요", answer(reply, R.id.reply_send));

        type(reply, R.id.reply_content, "다음 주에도 뵙겠습니다");
        click(reply, R.id.reply_send);
        // A stored reply makes the screen reload its list page exactly once and clear the input
        // field.
        waitFor(() -> shadowOf(list).getReloadInvocations() == 1);
        assertEquals("", ((TextView) reply.findViewById(R.id.reply_content)).getText().toString());
        // Index 2 is expected to be the reply this test just added.
        Map<String, String> stored = server.records("reply").get(2);
        assertEquals("1", stored.get("media"));
        // Member number 2 is the one this login yields, as the login test asserts through
        // getMemberNo().
        assertEquals("2", stored.get("member_no"));
        assertEquals("다음 주에도 뵙겠습니다", stored.get("content"));
    }

    @Test
    public void postIsRefusedWhenEmptyAndOtherwiseStoredAndListed() throws Exception {
        startMain();
        started();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        WriteActivity write = open(new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("strUrl", "4"));
        // The title is checked before the content: with both empty the title message comes first,
        // and only after a title is typed does the content message appear.
        assertEquals("제목을 입력하세요", answer(write, R.id.write_submit));
        // The ampersand is checked again at the end, where the listed title must come back
        // unchanged.
        type(write, R.id.write_title, "새 글 & 질문");
        assertEquals("내용을 입력하세요", answer(write, R.id.write_submit));
        type(write, R.id.write_content, "모임은 몇 시인가요?");
        assertEquals("등록되었습니다.", answer(write, R.id.write_submit));
        assertTrue(write.isFinishing());

        // The last media record is the post just submitted, filed under board 4 with the current
        // member's number.
        Map<String, String> stored = server.records("media").get(server.records("media").size() - 1);
        assertEquals("4", stored.get("cate"));
        assertEquals(app().getMemberNo(), stored.get("member_no"));
        ListView rows = Robolectric.buildActivity(MediaListView2.class, list(MediaListView2.class, "4", "게시판"))
                .setup().get().findViewById(R.id.listview_media);
        // Board 4 lists three posts in ListTest, so four rows means the new post is listed, and
        // the assertion below expects it first.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
        assertEquals("새 글 & 질문", ((DataCenter) rows.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPasswordAndRemembersAMember() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("아이디를 입력하세요", answer(login, R.id.submit));
        type(login, R.id.userid, "hong");
        assertEquals("비밀번호를 입력하세요", answer(login, R.id.submit));
        type(login, R.id.userpw, "wrong");
        assertEquals("아이디와 비밀번호를 확인해주세요", answer(login, R.id.submit));
        assertFalse(login.isFinishing());

        type(login, R.id.userpw, "hong1234");
        // A successful login shows no dialog or toast for answer() to wait on, so success is
        // checked through isFinishing and the session instead.
        withoutWaiting(() -> click(login, R.id.submit));
        settle();
        assertTrue(login.isFinishing());
        assertEquals("2", app().getMemberNo());
        assertEquals("2", app().getMemberLevel());
        // A new login screen fills in the id and password that the successful login stored.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("hong", ((TextView) again.findViewById(R.id.userid)).getText().toString());
        assertEquals("hong1234", ((TextView) again.findViewById(R.id.userpw)).getText().toString());

        // The guest button finishes the screen and sets member level 0.
        click(again, R.id.guest);
        assertTrue(again.isFinishing());
        assertEquals("0", app().getMemberLevel());

        // With the server stopped, the remembered id and password fill the fields, so no
        // empty-field message fires and submit must end in the connection-failure message with the
        // screen left open.
        server.stop();
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("로그인 할 수 없습니다. 잠시 후 다시 시도해주세요", answer(offline, R.id.submit));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void mainLoginButtonOpensLoginWhenLoggedOutAndLogsOutWhenLoggedIn() throws Exception {
        MainActivity main = startMain();
        started();
        click(main, R.id.image_login);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        logIn("hong", "hong1234");
        // Once a member is logged in, the same login image asks to log out instead of opening
        // LoginActivity.
        click(main, R.id.image_login);
        AlertDialog logout = dialog();
        assertEquals("로그아웃 하시겠습니까?", message(logout));
        press(logout, AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", app().getMemberLevel());
        assertEquals("", app().getMemberNo());
        // Logging out clears the member number, sets level 0 and starts no screen.
        assertNull(started());
    }

    /**
     * Builds a registration screen and fills every field; the leader field always gets the same
     * text, so only the six arguments differ between cases.
     */
    static MemberActivity form(String id, String pw1, String pw2, String name, String phone, String area) {
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class).setup().get();
        type(member, R.id.send_id, id);
        type(member, R.id.send_pw1, pw1);
        type(member, R.id.send_pw2, pw2);
        type(member, R.id.send_name, name);
        type(member, R.id.send_phone, phone);
        type(member, R.id.send_leader, "이목자");
        type(member, R.id.send_area, area);
        return member;
    }

    @Test
    public void registrationStoresANewMember() throws Exception {
        MemberActivity member = form("kim", "kim1234", "kim1234", "김철수", "010-3000-0003", "서울");
        assertEquals("http://localhost:18080/account.php",
                shadowOf((WebView) member.findViewById(R.id.webView_account)).getLastLoadedUrl());
        assertEquals("등록되었습니다.", answer(member, R.id.myinsert));
        assertTrue(member.isFinishing());
        // Index 2 is the new member after the two records the server already holds, the count the
        // refusal tests assert.
        assertEquals("김철수", server.records("member").get(2).get("user_name"));
        logIn("kim", "kim1234");
        // The new member can log in at once and gets member number 3.
        assertEquals("3", app().getMemberNo());
    }

    @Test
    public void registrationRefusesEachEmptyFieldAndAPasswordMismatch() throws Exception {
        // Each row holds id, password, confirmation, name, phone and the expected message; a
        // password of one space counts as empty, and an empty confirmation gives the same message
        // as an empty password.
        String[][] cases = {{"", "a", "a", "n", "p", "아이디를 입력하세요"}, {"i", " ", "a", "n", "p", "비밀번호를 입력하세요"},
                {"i", "a", "", "n", "p", "비밀번호를 입력하세요"}, {"i", "a", "b", "n", "p", "비밀번호가 일치하지 않습니다"},
                {"i", "a", "a", "", "p", "성함을 입력하세요"}, {"i", "a", "a", "n", "", "휴대폰번호를 입력하세요"}};
        for (String[] c : cases) {
            assertEquals(c[5], answer(form(c[0], c[1], c[2], c[3], c[4], "서울"), R.id.myinsert));
        }
        // No refused form added a record, so the server still holds two members.
        assertEquals(2, server.records("member").size());
    }

    @Test
    public void registrationAnswersTheServersRefusals() throws Exception {
        // The id hong already exists, so the server's duplicate-id message is shown.
        assertEquals("아이디가 중복됩니다, 다른 아이디를 입력하세요",
                answer(form("hong", "a", "a", "홍길순", "010", "서울"), R.id.myinsert));
        // An empty area is not among the checks above, yet this form still ends in a
        // not-registered message.
        assertEquals("등록되지 않았습니다", answer(form("lee", "a", "a", "이순신", "010", ""), R.id.myinsert));
        // The third name, written with escapes, must be answered with the System Error text.
        assertEquals("System Error", answer(form("park", "a", "a", "박\uD83D\uDE00", "010", "서울"), R.id.myinsert));
        assertEquals(2, server.records("member").size());
    }

    @Test
    public void menuScreenAsksAGuestToLogInAndOpensItsItems() throws Exception {
        startMain();
        started();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // As a guest, each of the first four items answers with a login prompt, and pressing its
        // positive button starts LoginActivity.
        for (int id : new int[]{R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4}) {
            assertEquals("로그인을 하셔야 합니다", answer(menu, id));
            assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        }
        click(menu, R.id.main_menu6);
        // main_menu6 needs no login and passes the category path as strUrl.
        assertEquals("/cate.php", started().getStringExtra("strUrl"));

        logIn("hong", "hong1234");
        click(menu, R.id.main_menu1);
        // For a member, main_menu1 starts an intent whose data is the server base with "1"
        // appended.
        assertEquals("http://localhost:18080" + "1", started().getDataString());
        // Each row is a button, the screen it must open and the strUrl it must pass.
        Object[][] cases = {{R.id.main_menu2, MediaListView.class, "2"}, {R.id.main_menu3, CateListView.class, "3"},
                {R.id.main_menu4, MediaListView.class, "4"}};
        for (Object[] c : cases) {
            click(menu, (Integer) c[0]);
            Intent intent = started();
            assertEquals(((Class<?>) c[1]).getName(), intent.getComponent().getClassName());
            assertEquals(c[2], intent.getStringExtra("strUrl"));
        }
    }

    @Test
    public void settingsAreStoredAndReadBackAtTheNextStart() throws Exception {
        SettingView settings = Robolectric.buildActivity(SettingView.class).setup().get();
        Switch push = settings.findViewById(R.id.switch_push);
        Switch lte = settings.findViewById(R.id.switch_lte);
        // With no stored preferences, both switches start checked.
        assertTrue(push.isChecked());
        assertTrue(lte.isChecked());
        push.performClick();
        lte.performClick();
        // Settings are kept as the strings "true" and "false" under isPush and isLte in the pref
        // file; the "" default makes a missing key fail the assertion.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0);
        assertEquals("false", pref.getString("isPush", ""));
        assertEquals("false", pref.getString("isLte", ""));
        click(settings, R.id.text_left_menu);
        assertTrue(settings.isFinishing());

        startMain();
        started();
        // The main screen's start reads isLte back into the application state.
        assertFalse(app().getIsLte());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        ContentVideoView video = detail(MediaListView.class, "1", "설교", 2, 1);
        // With the LTE warning off, play starts the player at once, even without a Wi-Fi network.
        click(video, R.id.media_button1);
        assertNull(dialog());
        assertEquals("http://localhost:18080/video/1.mp4", started().getStringExtra("strLink"));

        settings = Robolectric.buildActivity(SettingView.class).setup().get();
        assertFalse(((Switch) settings.findViewById(R.id.switch_push)).isChecked());
        lte = settings.findViewById(R.id.switch_lte);
        assertFalse(lte.isChecked());
        // Turning the switch back on stores "true" again.
        lte.performClick();
        assertEquals("true", pref.getString("isLte", ""));
    }
}
