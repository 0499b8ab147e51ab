/*
 * Tests the search screen as the search tile opens it. Setup agrees to the terms through
 * StartedApp, has CommonUtils transit from the returned Launcher, builds the SearchScreenActivity
 * that was started, and waits until the kind tabs are filled from the server. The tests then drive
 * that one screen in three ways: an example keyword carried through to the list and detail
 * screens, an empty word that must send nothing, and the search fragment rebuilt while offline.
 * They check the server's log of received requests and the application's queue of started
 * activities.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.views.SearchKindView;
import standin.StandInServer;

/** The search screen as the app's search tile opens it, against the stand-in's search profile and list. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenActivityTest {
    /**
     * Built fresh by each setup; every test reads its views through this field.
     */
    private SearchScreenActivity mSearch;

    @Before
    public void openSearchScreen() throws Exception {
        // Agreeing comes first, because the returned Launcher is the activity the search
        // transition starts from.
        Launcher launcher = StartedApp.agree();
        CommonUtils.transitScreen(launcher, new TransitionObject("9205", "Search", "genre_id=1001", "", 1, 0, -1, 0), true);
        mSearch = StartedApp.open(SearchScreenActivity.class);
        ViewGroup kinds = (ViewGroup) ((SearchKindView) mSearch.findViewById(R.id.search_kind_view)).getChildAt(0);
        // The kinds load in the background, so the tab check waits up to 10 s instead of racing
        // the load; the first tab must read "Popular".
        assertTrue(StartedApp.await(() -> kinds.getChildCount() > 0, 10000));
        assertEquals("Popular", ((TextView) kinds.getChildAt(0)).getText().toString());
    }

    /** An example keyword of the first search kind searches and the list screen shows what matches it. */
    @Test
    public void exampleKeywordReachesTheListOfMatches() throws Exception {
        // The example list has no id to look up, so a depth-first walk of the container finds the
        // first ListView.
        ListView examples = findExamples((ViewGroup) mSearch.findViewById(R.id.container));
        assertEquals("sky", examples.getItemAtPosition(0));
        examples.performItemClick(examples.getChildAt(0), 0, 0);
        Application app = ApplicationProvider.getApplicationContext();
        // peekNextStartedActivity leaves the start queued, so StartedApp.open below can still take
        // it.
        assertTrue(StartedApp.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));

        ListContentActivity list = StartedApp.open(ListContentActivity.class);
        ListView rows = list.findViewById(R.id.list_content_list_item_lv);
        assertTrue(StartedApp.await(() -> rows.getChildCount() > 0, 10000));
        // Exactly one row matches the keyword "sky", the "Blue sky" article.
        assertEquals(1, rows.getCount());
        assertEquals("Blue sky", ((TextView) rows.getChildAt(0).findViewById(R.id.card_content_feature_article_title))
                .getText().toString());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The detail screen must be started with the tapped row's id in the "Content id" extra.
        assertEquals("2001", StartedApp.open(DetailContentActivity.class).getIntent().getStringExtra("Content id"));
    }

    /** A search with no word typed is not sent: no request, no list screen. */
    @Test
    public void emptyWordIsNotSearched() throws Exception {
        // Baseline count of list requests already received, setup's included; only a rise after
        // the action would mean a search was sent.
        int sent = StandInServer.start().received("list").size();
        EditText word = mSearch.findViewById(R.id.search_screen_input_text_tv);
        word.setText("");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The condition is never true, so this is a plain 1 s pause that gives a wrongly sent
        // request time to arrive; its false result is not asserted.
        StartedApp.await(() -> false, 1000);
        assertEquals(sent, StandInServer.start().received("list").size());
        // Null means no activity start was queued, so no list screen was opened.
        assertNull(shadowOf((Application) ApplicationProvider.getApplicationContext()).peekNextStartedActivity());
    }

    /** After a kind is picked, the screen that comes back offline shows the one offline kind. */
    @Test
    public void comingBackOfflineAfterPickingAKindShowsTheOfflineKind() throws Exception {
        ViewGroup kinds = (ViewGroup) ((SearchKindView) mSearch.findViewById(R.id.search_kind_view)).getChildAt(0);
        // Picks the second kind (index 1), so the screen is no longer on its default kind when it
        // is rebuilt.
        kinds.getChildAt(1).performClick();
        // With no active network info the app's connectivity checks see no network.
        shadowOf((ConnectivityManager) mSearch.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        FragmentManager fragments = mSearch.getSupportFragmentManager();
        Fragment search = fragments.findFragmentById(R.id.search_screen_fragment);
        // Detaching and attaching with commitNow rebuilds the fragment's views at once, so they
        // are rebuilt while offline.
        fragments.beginTransaction().detach(search).commitNow();
        fragments.beginTransaction().attach(search).commitNow();
        // Offline the strip must hold a single kind, whichever kind was picked before.
        assertEquals(1, ((ViewGroup) ((SearchKindView) mSearch.findViewById(R.id.search_kind_view)).getChildAt(0))
                .getChildCount());
    }

    /**
     * Depth-first in child order: returns the first ListView found, skips views that are not
     * groups, and gives null when the subtree holds none.
     */
    private static ListView findExamples(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                ListView found = findExamples((ViewGroup) group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
