/*
 * Launches the main screen under Robolectric with native graphics and lets it run for about three
 * seconds. It then prints the scrolling text, the label next to each menu and corner image, the
 * slide pager, the session levels, any dialog and every intent the screen started. Finally it
 * draws the window and the dialog into one PNG. Nothing is asserted, so the run fails only on an
 * exception, such as a view of an unexpected type.
 */
package kr.co.dralevia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: opens the app in its host as a user would, against the stand-in server,
 * prints what the main screen shows and saves a picture of it, with any dialog below it, to
 * target/start.png.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        // Thirty rounds of a 100 ms sleep, each followed by idle(), give background loads about
        // three seconds of wall time before any view is read.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle();
        }

        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("scrolling text: " + ((TextView) activity.findViewById(R.id.text_flow)).getText());
        StringBuilder words = new StringBuilder();
        for (int id : new int[]{R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5,
                R.id.main_menu6, R.id.main_menu7, R.id.main_menu8, R.id.bottom_menu1, R.id.bottom_menu2,
                R.id.bottom_menu3, R.id.image_banner, R.id.image_login, R.id.image_global}) {
            // Each listed id is the icon of a cell, and the cell's label is taken as its parent's
            // second child; a cell laid out another way would throw ClassCastException here.
            ViewGroup cell = (ViewGroup) activity.findViewById(id).getParent();
            words.append(" [").append(((TextView) cell.getChildAt(1)).getText()).append(']');
        }
        System.out.println("buttons:" + words);
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewpager);
        // Only the pager's first child is read; with no child or no drawable the line prints none
        // instead of failing.
        ImageView slide = (ImageView) pager.getChildAt(0);
        System.out.println("slide: " + pager.getAdapter().getCount() + " page(s), image "
                + (slide == null || slide.getDrawable() == null ? "none" : slide.getDrawable().getIntrinsicWidth()
                + "x" + slide.getDrawable().getIntrinsicHeight()));
        System.out.println("session: member no " + app().getMemberNo() + ", level " + app().getMemberLevel()
                + ", guest level " + app().getGuestLevel());
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + message(dialog));
        }
        // Loops until started() returns null, printing each intent it hands back with its extras.
        for (Intent next = started(); next != null; next = started()) {
            System.out.println("opened: " + next + " " + next.getExtras());
        }

        // the screen, and below it the dialog that shows over it
        View decor = activity.getWindow().getDecorView();
        View dialogView = dialog == null ? null : dialog.getWindow().getDecorView();
        // The bitmap is made taller by the dialog's height so the dialog can be drawn under the
        // screen rather than on top of it; with no dialog the extra height is zero.
        int below = dialogView == null ? 0 : dialogView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight() + below, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The gray fill shows wherever nothing is drawn, such as the strips beside a dialog
        // narrower than the screen.
        canvas.drawColor(Color.GRAY);
        decor.draw(canvas);
        if (dialogView != null) {
            // Centres the dialog horizontally and starts it at the screen's bottom edge; for
            // example, a 1080-wide screen and a 900-wide dialog give an x offset of (1080 - 900) /
            // 2 = 90.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, decor.getHeight());
            dialogView.draw(canvas);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the relative path resolves
            // against the working directory, where target must already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
