/*
 * Runs the app once from a main method instead of the normal test run. JUnitCore executes the
 * single Robolectric test, which warms up native image decoding and starts StandInServer. The test
 * then brings the app to TopActivity and closes any promotion pop-up. Finally it renders both the
 * window and the full scroll content to PNG files and prints their sizes and texts. Standard error
 * goes to a log file from the start, and the process exit status follows the test result.
 */
package sharp.jp.android.makersiteappli;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import standin.StandInServer;

/**
 * The app's start, as the README's start command runs it ({@code mvn -q test-compile exec:exec}): starts
 * the stand-in server, launches the app from its launcher activity under Robolectric with native
 * graphics, goes through the first-launch consent as a user taps it, and writes the top screen to
 * target/screenshots/top.png (what the phone shows) and top-full.png (the whole scrolled screen).
 * Not part of the test run (the surefire names do not match it); main() runs it and exits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) throws IOException {
        // what the app and Robolectric print on their own (the stack traces the app logs) goes to a file
        File log = new File("target/start.log");
        // Autoflush writes each line to the log at once, so nothing is lost when System.exit ends
        // the process with the stream still open.
        System.setErr(new PrintStream(new FileOutputStream(log), true));
        // Running the class through JUnitCore applies RobolectricTestRunner and the GraphicsMode
        // and Config annotations, which a direct call of topScreen would skip.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Standard output is not redirected, so this summary stays on the console while the app's
        // own output goes to the log.
        System.out.println(result.getRunCount() + " run, " + result.getFailureCount() + " failed; the app's own messages: "
                + log.getAbsolutePath());
        // Robolectric leaves threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void topScreen() throws Exception {
        // the native graphics set up their JNI classes on the first image decode: do that here on the
        // main thread, not first on one of the app's image download threads
        File warm = new File("target/screenshots/.warm.png");
        // The 1x1 image is written and decoded back only to trigger that first decode; its pixels
        // are never used.
        write(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), warm);
        BitmapFactory.decodeFile(warm.getPath());

        System.out.println("Stand-in server on " + StandInServer.start().address() + " for "
                + String.join(", ", StandInServer.HOSTS));
        System.out.println("Launching the app (activity.Launcher), allowing its permissions, tapping \"agree\" on the"
                + " welcome consent, leaving the usage-access and log screens ...");
        TopActivity top = AppStart.startToTop();
        // The pop-up is closed before the captures. The returned dialog only decides whether the
        // printed line mentions it.
        Dialog splash = closePromotion(top);
        View screen = top.getWindow().getDecorView();
        File shot = new File("target/screenshots/top.png");
        // The decor view is drawn at its laid-out size. With w360dp-h640dp-xhdpi (density 2) that
        // is at most 720x1280 pixels, matching the phone window.
        write(draw(screen, screen.getWidth(), screen.getHeight()), shot);
        // A ScrollView holds a single child, and that child spans the whole content. Drawing it at
        // its own height therefore also captures the part scrolled out of view.
        View content = ((ScrollView) top.findViewById(R.id.top_screen_fragment)).getChildAt(0);
        File full = new File("target/screenshots/top-full.png");
        write(draw(content, content.getWidth(), content.getHeight()), full);
        System.out.println("Top screen filled from the stand-in" + (splash != null
                ? " (its promotion pop-up closed with \"" + top.getString(R.string.COMMON_12) + "\")" : "") + ":");
        System.out.println("  " + shot.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
        System.out.println("  " + full.getAbsolutePath() + " (" + content.getWidth() + "x" + content.getHeight()
                + ", the whole scrolled screen)");
        // The LinkedHashSet drops repeated texts but keeps first-seen order. One remove then takes
        // out the single empty string, so blank views add no separators.
        List<String> texts = new ArrayList<>(new LinkedHashSet<>(AppStart.texts(content)));
        texts.remove("");
        System.out.println("Its texts: " + String.join(" | ", texts));
        // The only explicit check is a non-empty top.png; the earlier steps fail the run only by
        // throwing.
        assertTrue(shot.length() > 0);
    }

    /** Taps "close" on the top screen's promotion pop-up, as the user does; returns it, or null. */
    private static Dialog closePromotion(TopActivity top) throws InterruptedException {
        // No fragment under this tag, or a fragment whose dialog was never created, means no
        // pop-up is showing, and null is returned.
        DialogFragment promotion = (DialogFragment) top.getSupportFragmentManager().findFragmentByTag("test alert dialog");
        if (promotion == null || promotion.getDialog() == null) {
            return null;
        }
        Dialog dialog = promotion.getDialog();
        dialog.findViewById(R.id.splash_btn).performClick();
        // The wait's result is not checked, so a dialog still showing after 5 seconds is returned
        // just the same.
        AppStart.await(() -> !dialog.isShowing(), 5000);
        return dialog;
    }

    private static Bitmap draw(View view, int width, int height) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        // Creates target/screenshots on first use; mkdirs returns false when the folder already
        // exists, and that result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
