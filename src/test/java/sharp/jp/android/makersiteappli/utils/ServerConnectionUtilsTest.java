/*
 * Checks the error paths of the app's server calls against StandInServer, which setUp starts for
 * each test. A rejected login throws ResponeException carrying the server's code. A deleted
 * content comes back in the Result and appears as the connection-error dialog. An expired session
 * is renewed and the call repeated. A port with nothing behind it gives NetworkConnectException.
 * Config names the plain Application class, so the app's own Application code does not run.
 * GalapagosService calls report later through a listener, so await polls the main looper until
 * that listener fires.
 */
package sharp.jp.android.makersiteappli.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.SettingActivity;
import sharp.jp.android.makersiteappli.exception.NetworkConnectException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.service.GalapagosService;
import standin.StandInServer;

/** The error paths the server jobs rest on, through ServerConnectionUtils against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConnectionUtilsTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
        mContext = ApplicationProvider.getApplicationContext();
    }

    /** Runs one GalapagosService call and waits for its listener on the main looper. */
    private static Result await(Consumer<AsyncTaskListener> call) throws InterruptedException {
        // A one-slot array, because a lambda can only capture effectively final locals, yet the
        // listener must store the result somewhere.
        final Result[] out = new Result[1];
        call.accept(result -> out[0] = result);
        // Up to 500 rounds of 20 ms, about 10 s. The sleep lets the background work finish, and
        // idle runs what it posted to the main looper. On timeout the method returns null, so the
        // caller's assertions then fail.
        for (int i = 0; i < 500 && out[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }

    @Test
    public void serverErrorCodes() throws Exception {
        // The rejected login throws on the calling thread, with the server's code inside the
        // exception.
        ResponeException wrong = assertThrows(ResponeException.class,
                () -> ServerConnectionUtils.login("taro", "wrong", false, false, null));
        assertEquals("2100010", wrong.getErrorCode());

        // Stores a session id issued by getVersionUp, so the content call below runs in a session
        // the server gave out.
        PreferenceUtils.saveSessionId(mContext, ServerConnectionUtils.getVersionUp(mContext).getSessionId());
        Result deleted = await(listener -> new GalapagosService(mContext).getContentData("9999", listener));
        // With the listener-based service, the error arrives as the Result's error code, not as an
        // exception.
        assertEquals("3000010", deleted.getErrorCode());
        // An activity is built to host the dialog that ErrorTableUtils shows.
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ErrorTableUtils.setDialogWithErrorCode(activity, deleted.getErrorCode(), false);
        // Runs posted work, so a dialog that is posted rather than shown at once is up before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Code 3000010 maps to the generic connection-error text, with the code appended in
        // brackets.
        assertEquals(activity.getString(R.string.connectionError) + "(3000010)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void timedOutSessionIsRenewedAndTheCallRetried() throws Exception {
        // Saves a session id the server will not accept, so the call first fails and the session
        // has to be renewed.
        PreferenceUtils.saveSessionId(mContext, "expired");
        Result result = await(listener -> new GalapagosService(mContext).getContentDetail("2001", listener));
        // An empty error code marks success after the renewal and retry.
        assertEquals("", result.getErrorCode());
        assertEquals("https://dl.vendor.example/contents/wall_blue.png",
                ((DetailScreenContent) result.getResult()).getContentDetail().getBinaryData());
        // The renewed id has replaced the rejected one in preferences.
        assertNotEquals("expired", PreferenceUtils.getSessionId(mContext));
    }

    @Test
    public void unreachableServerIsANetworkError() {
        // Port 9 on the server's host is expected to refuse the connection, and the refusal must
        // surface as NetworkConnectException rather than as a response error.
        assertThrows(NetworkConnectException.class,
                () -> ServerConnectionUtils.createGETRequest("http://" + mServer.address() + ":9/"));
    }
}
