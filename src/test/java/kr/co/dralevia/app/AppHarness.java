package kr.co.dralevia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * What every job test shares: the stand-in server on its seed data, the system's part of a start
 * (permission grants and their result) and waits for the app's background work.
 */
abstract class AppHarness {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    StandInServer server;
    ExitCatcher exit = new ExitCatcher();

    /** Records System.exit instead of ending the test JVM. */
    static class ExitCatcher extends SecurityManager {
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start(StandInServer.PORT, "stubs/data.txt");
        System.setSecurityManager(exit);
    }

    @After
    public void stopServer() throws IllegalAccessException {
        System.setSecurityManager(null);
        server.stop();
        // the next test is a new process to Firebase too: no app, instance id or messaging left over
        FirebaseApp.clearInstancesForTest();
        for (Class<?> held : new Class<?>[]{FirebaseInstanceId.class, FirebaseMessaging.class}) {
            for (Field field : held.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && field.getType().getName().startsWith("com.google.firebase")) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Restarts the server on the seed data with the records of these lines' kinds replaced by them. */
    void serve(String... lines) throws IOException {
        List<String> data = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/data.txt"), StandardCharsets.UTF_8)) {
            boolean replaced = false;
            for (String added : lines) {
                replaced |= line.startsWith(added.substring(0, added.indexOf('\t') + 1));
            }
            if (!replaced) data.add(line);
        }
        data.addAll(List.of(lines));
        Path file = Files.createTempFile(Paths.get("target"), "data", ".txt");
        Files.write(file, data, StandardCharsets.UTF_8);
        server.stop();
        server = StandInServer.start(StandInServer.PORT, file.toString());
    }

    GlobalApplication app() {
        return (GlobalApplication) RuntimeEnvironment.getApplication();
    }

    /** Opens the app from its launcher and hands it the user's grant of the permissions it asks for. */
    MainActivity startMain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        main.onRequestPermissionsResult(1000, PERMISSIONS, new int[]{granted, granted, granted});
        settle();
        return main;
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the background tasks that the app has queued so far, then runs what they hand back. */
    static void settle() throws Exception {
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
        idle();
    }

    interface Step {
        void run() throws Exception;
    }

    /** Takes the step while the app's background tasks are held back, and fails if the step waits for them. */
    static void withoutWaiting(Step step) throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        FutureTask<Boolean> held = new FutureTask<>(() -> hold.await(20, TimeUnit.SECONDS));
        AsyncTask.SERIAL_EXECUTOR.execute(held);
        step.run();
        hold.countDown();
        assertTrue("the screen waited for its background task", held.get());
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** The next screen the app started, the system's permission request left aside. */
    static Intent started() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** The message dialog showing last, progress dialogs left aside; null when none shows. */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static Intent list(Class<?> screen, String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("strUrl", url).putExtra("strTitle", title)
                .putExtra("strKeyword", "");
    }

    /** Opens row position of a list screen, once it shows count rows, as a user's tap does. */
    <T extends Activity> T detail(Class<? extends Activity> screen, String url, String title, int count, int position)
            throws Exception {
        ListView rows = Robolectric.buildActivity(screen, list(screen, url, title)).setup().get()
                .findViewById(R.id.listview_media);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
        rows.performItemClick(null, position, 0);
        return open(started());
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static LoginActivity logIn(String id, String pw) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userid, id);
        type(login, R.id.userpw, pw);
        click(login, R.id.submit);
        settle();
        return login;
    }
}
