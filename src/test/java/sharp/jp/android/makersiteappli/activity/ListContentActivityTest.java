/*
 * Opens the ringtone genre's list through CommonUtils.transitScreen from the started Launcher,
 * then waits on its ListView for rows fetched from StandInServer. It checks the first page, then
 * counts the "list" requests before scrolling so the request sent by reaching the end can be
 * picked out by its index. Last, it scrolls back and taps the first row to check that the sounds
 * dialog opens.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.views.SelectSoundsDialogFragment;
import standin.StandInServer;

/** The content list screen as a "more" link of the app opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ListContentActivityTest {

    /** The ringtone genre: its first page of 20, the next page once scrolled to the end, a row opening its sounds. */
    @Test
    public void genreListShowsItsPagesAndASoundRowOpensTheSoundDialog() throws Exception {
        Launcher launcher = StartedApp.agree();
        CommonUtils.transitScreen(launcher, new TransitionObject("9999", "Ringtones",
                "genre_id=8,category_id=0,list_type=0", "", 2, 0, -1, 0), true);
        // The transition must come first: StartedApp.open builds the screen that transitScreen
        // started, with the intent it was given.
        ListContentActivity list = StartedApp.open(ListContentActivity.class);
        ListView rows = list.findViewById(R.id.list_content_list_item_lv);

        assertTrue(StartedApp.await(() -> rows.getChildCount() > 0, 10000));
        assertEquals(20 + 1, rows.getCount()); // a full page and the loading footer
        assertEquals("Ringtone 1", ((TextView) rows.getChildAt(0).findViewById(R.id.card_content_normal_item_title))
                .getText().toString());

        // The count is taken before scrolling, so index sent in the received list is the request
        // the scroll sends, not the first page's.
        int sent = StandInServer.start().received("list").size();
        rows.setSelection(rows.getCount() - 1);
        assertTrue(StartedApp.await(() -> rows.getCount() - rows.getFooterViewsCount() > 20, 10000));
        JSONObject next = new JSONObject(StandInServer.start().received("list").get(sent));
        // The second page asks from position 20, the number of rows already shown, for another 20.
        assertEquals(20, next.getInt("start_position"));
        assertEquals(20, next.getInt("length"));

        // Scrolls back so that child 0 is row 0 again, which the click below passes as position 0.
        rows.setSelection(0);
        StartedApp.await(() -> rows.getFirstVisiblePosition() == 0, 2000);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(StartedApp.await(() -> list.getSupportFragmentManager()
                .findFragmentByTag("Dialog") instanceof SelectSoundsDialogFragment, 10000));
    }
}
