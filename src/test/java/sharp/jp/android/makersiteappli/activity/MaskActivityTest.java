/*
 * Each test feeds an Intent to MaskActivity, picks the broadcast it sends to GalaReceiver out of
 * those recorded, and calls GalaReceiver.onReceive by hand so it is delivered exactly once. The
 * top screen GalaReceiver starts is then built, and awaitStarted drains the started-activity queue
 * until the screen the link leads to appears. setUp mounts storage and agrees to the terms before
 * any link is opened, and removes the GalaReceiver registrations that would otherwise get the same
 * broadcast again.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.testsupport.DeviceStorage;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;

/** Links from a browser and the system pickers, through MaskActivity and GalaReceiver to their screens. */
@RunWith(RobolectricTestRunner.class)
public class MaskActivityTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        DeviceStorage.mount();
        StartedApp.agree();
        mApp = ApplicationProvider.getApplicationContext();
        // Robolectric hands a broadcast to every receiver whose filter matches, even one addressed to
        // another component, so GalaReceiver would get its own broadcast to TopActivity over and over.
        // Android delivers an explicit broadcast to the named receiver only: do that by hand.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(mApp).getRegisteredReceivers())) {
            if (wrapper.getBroadcastReceiver() instanceof GalaReceiver) {
                mApp.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
    }

    /**
     * Opens the intent in MaskActivity and delivers what it sends to GalaReceiver; returns that broadcast
     * and builds the top screen GalaReceiver starts.
     */
    private Intent open(Intent intent) {
        // Clearing first means only the broadcasts this intent causes are searched.
        shadowOf(mApp).clearBroadcastIntents();
        Robolectric.buildActivity(MaskActivity.class, intent).setup();
        // Idling the main looper runs MaskActivity's posted work so its broadcast is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent sent : new ArrayList<>(shadowOf(mApp).getBroadcastIntents())) {
            if (sent.getComponent() != null && GalaReceiver.class.getName().equals(sent.getComponent().getClassName())) {
                new GalaReceiver().onReceive(mApp, sent);
                // The next started activity is taken to be the top screen GalaReceiver just
                // started.
                Robolectric.buildActivity(TopActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
                return sent;
            }
        }
        throw new AssertionError("MaskActivity sent nothing to GalaReceiver");
    }

    /** The next activity of the class the app starts, passing over others. */
    private Intent awaitStarted(Class<?> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        StartedApp.await(() -> {
            // Each poll takes one intent off the queue; intents for other classes are dropped and
            // no later call sees them.
            Intent next = shadowOf(mApp).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            // Once found, the condition stays true and the result is kept.
            return started[0] != null;
        }, 10000);
        if (started[0] == null) {
            throw new AssertionError("the app started no " + type.getSimpleName());
        }
        return started[0];
    }

    @Test
    public void linkWithAContentIdOpensThatContentsScreen() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("smsawis://www.vendor.example/?content_id=2001&launch_ref=web")));
        View detail = Robolectric.buildActivity(DetailContentActivity.class, awaitStarted(DetailContentActivity.class))
                .setup().get().getWindow().getDecorView();
        StartedApp.await(() -> AppStart.texts(detail).contains("Blue sky"), 10000);
        assertTrue(AppStart.texts(detail).contains("Blue sky"));
    }

    @Test
    public void loginLinkOpensLoginAndThePickersOpenTheirContents() throws Exception {
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("smsawis://www.vendor.example/?value=taro")));
        assertEquals("taro", awaitStarted(LoginActivity.class).getStringExtra("EX_LOGIN_ID"));

        // The wallpaper picker's action is turned into a link whose content_id is 1018, read from
        // the data of the broadcast.
        assertEquals("1018", open(new Intent("android.intent.action.SET_WALLPAPER")).getData()
                .getQueryParameter("content_id"));
        awaitStarted(ContentGenreTopActivity.class);
        assertEquals("1035", open(new Intent("android.intent.action.RINGTONE_PICKER")).getData()
                .getQueryParameter("content_id"));
        awaitStarted(ListContentActivity.class);
    }
}
