/*
 * Checks that ContentRetrieval, run for a logged-in member, asks the server's list endpoint with
 * the expected genre, login flag and length. It also checks that the returned items are stored in
 * ContentCacheDao and that the fetch time is saved in preferences as a GMT timestamp. The test
 * logs in through the app's service first, so the request carries the logged-in flag, then polls
 * isRunning until the retrieval has finished.
 */
package sharp.jp.android.makersiteappli.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.dao.ContentCacheDao;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import standin.StandInServer;

/** The background fetch of recommendations that the top screen starts for a logged-in member. */
@RunWith(RobolectricTestRunner.class)
public class ContentRetrievalTest {

    @Test
    public void recommendationsAreCachedAndTheServerDateKeptForTheNextFetch() throws Exception {
        Launcher launcher = StartedApp.agree();
        Result[] login = new Result[1];
        // The login callback runs later; the one-element array lets the lambda hand the result
        // back to the test.
        GalapagosApplication.mGalapagosService.login("taro", "pass1234", false, true, result -> login[0] = result);
        assertTrue(StartedApp.await(() -> login[0] != null, 10000));
        // Requests logged before the retrieval are counted, so get(sent) below is the retrieval's
        // own request.
        int sent = StandInServer.start().received("list").size();

        ContentRetrieval retrieval = new ContentRetrieval(launcher);
        retrieval.start();
        assertTrue(StartedApp.await(() -> !retrieval.isRunning(), 10000));

        JSONObject request = new JSONObject(StandInServer.start().received("list").get(sent));
        assertEquals(1002, request.getInt("genre_id"));
        assertEquals("1", request.getString("login_flag"));
        assertEquals(4, request.getInt("length"));
        List<String> cached = new ArrayList<>();
        // Collects the ids of the cached items in the order the cache returns them.
        for (Content content : new ContentCacheDao(launcher).getContents(0, 10)) {
            cached.add(content.getId());
        }
        assertEquals(List.of("2001", "4001"), cached);
        // The preference holds yyyyMMddHHmmss in GMT, so it is parsed in GMT; a value within 60 s
        // of the test's clock shows it was written by this fetch.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyyMMddHHmmss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long kept = gmt.parse(PreferenceUtils.getLastUpdateContentRetrieval(launcher)).getTime();
        assertTrue(Math.abs(new Date().getTime() - kept) < 60000);
    }
}
