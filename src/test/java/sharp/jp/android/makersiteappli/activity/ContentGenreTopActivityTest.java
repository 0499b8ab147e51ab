/*
 * Robolectric tests that start the app fresh through AppStart and walk from the top screen into
 * the genre screens. Each test reaches its screen by a drawer row, the app's router or a tab. It
 * then follows one tap to the next activity, whose intent AppStart.next hands back so that screen
 * can be built from it. The drawer, fill-wait and view-text helpers come from
 * GenreTopActivityTest. The checks read titles, lists and picks that each screen fills from the
 * data the test setup serves.
 */
package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sharp.jp.android.makersiteappli.activity.GenreTopActivityTest.filled;
import static sharp.jp.android.makersiteappli.activity.GenreTopActivityTest.fromDrawer;
import static sharp.jp.android.makersiteappli.activity.GenreTopActivityTest.text;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.AppStart;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/** The genre screens as the top screen opens them, and the screens they lead to, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentGenreTopActivityTest {

    /** From the app's start, the drawer's "Wallpapers" row (genre 2) opens the genre screen, shown once filled. */
    static ContentGenreTopActivity openWallpapers() throws Exception {
        TopActivity top = AppStart.startToTop();
        // fromDrawer only returns the intent the tap started; filled builds the activity from it
        // and blocks until its title is set and its progress hidden, so callers can read views at
        // once.
        return filled(ContentGenreTopActivity.class, fromDrawer(top, "Wallpapers", ContentGenreTopActivity.class));
    }

    @Test
    public void wallpaperGenreShowsItsListsCategoriesAndPicks() throws Exception {
        ContentGenreTopActivity genre = openWallpapers();

        assertEquals("Make your screen yours", text(genre.findViewById(R.id.home_root), R.id.main_title));
        assertEquals("Blue sky", text(genre.findViewById(R.id.wall_papers_view), R.id.content_title));
        assertEquals("Blue sky", text(genre.findViewById(R.id.ranking_view), R.id.card_content_feature_article_title));
        // One child per category sits under the category view's content_list; the wallpaper genre
        // has two, and the second is "Nature".
        ViewGroup categories = genre.findViewById(R.id.category_view).findViewById(R.id.content_list);
        assertEquals(2, categories.getChildCount());
        assertEquals("Nature", text(categories.getChildAt(1), R.id.content_title));
        // The mail-materials area must stay GONE for this genre, not merely be empty.
        assertEquals(View.GONE, genre.findViewById(R.id.mail_materials_area).getVisibility());

        // the picks are the genre's forehead menu; "Vendor apps" (genre 85) opens the vendor-apps list
        ViewGroup picks = (ViewGroup) ((ViewGroup) genre.findViewById(R.id.recommended_category_view)).getChildAt(0);
        // The recommended view wraps the picks in one container, so the first child of that
        // container is the first pick's TextView.
        TextView vendorApps = (TextView) picks.getChildAt(0);
        assertEquals("Vendor apps", vendorApps.getText().toString());
        vendorApps.performClick();
        // The test ends by asking AppStart.next for the BinaryContentListActivity the tap started;
        // no screen is built from it here.
        AppStart.next(genre, BinaryContentListActivity.class);
    }

    /** A genre with ads (71), opened through the app's router, is read through the genre-with-ads call. */
    @Test
    public void genreWithAdsShowsItsCategories() throws Exception {
        TopActivity top = AppStart.startToTop();
        // Only the third argument, the query genre_id=71, selects the genre; the trailing values
        // match those reopen in GenreTopActivityTest passes.
        CommonUtils.transitScreen(top, new TransitionObject("0", "", "genre_id=71", "", 1, 0, -1, 0), true);
        // The router starts the screen from the top activity, so its intent is taken from there
        // and built and waited on through filled.
        ContentGenreTopActivity genre = filled(ContentGenreTopActivity.class,
                AppStart.next(top, ContentGenreTopActivity.class).intent);

        assertEquals("Use your phone well", text(genre.findViewById(R.id.home_root), R.id.main_title));
        assertEquals("Phone basics", text(genre.findViewById(R.id.category_view), R.id.content_title));
    }

    /** "All categories" opens the category pager; a category there opens its content list. */
    @Test
    public void aCategoryOfThePagerOpensItsList() throws Exception {
        ContentGenreTopActivity genre = openWallpapers();
        genre.findViewById(R.id.category_button).findViewById(R.id.link_title_area).performClick();
        // The pager is built directly rather than through filled and is instead polled until its
        // list view exists and holds three rows, with a timeout of 10000.
        CategoryGenreTopActivity pager = Robolectric.buildActivity(CategoryGenreTopActivity.class,
                AppStart.next(genre, CategoryGenreTopActivity.class).intent).setup().get();
        assertTrue(AppStart.await(() -> pager.findViewById(R.id.list_category_content_lv) != null
                && ((ListView) pager.findViewById(R.id.list_category_content_lv)).getChildCount() == 3, 10000));
        ListView categories = pager.findViewById(R.id.list_category_content_lv);
        // Row 0 is the app's own UI_GENRE_04 string, not a category from the data, so the
        // wallpaper genre's two categories land at rows 1 and 2: three rows in all.
        assertEquals(pager.getString(R.string.UI_GENRE_04), text(categories.getChildAt(0), R.id.content_title));
        assertEquals("Nature", text(categories.getChildAt(2), R.id.content_title));

        // Position 2 and id 2 stand for the "Nature" row, as a real tap on it would report them.
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        Intent list = AppStart.next(pager, ListContentActivity.class).intent;
        // The list intent carries action 5 plus the genre id "2", category id "22" and category
        // name of the tapped row, all as extras under these exact keys.
        assertEquals(5, list.getIntExtra("CONTEN_ACTION", -1));
        assertEquals("2", list.getStringExtra("EX_LIST_CONTENT_GENRE_ID"));
        assertEquals("22", list.getStringExtra("EX_LIST_CONTENT_CATEGORY_ID"));
        assertEquals("Nature", list.getStringExtra("EX_LIST_CONTENT_CATEGORY_NAME"));
    }

    /** The tab bar's "Vendor apps" tab (genre 85) opens the vendor-apps list with the stand-in's rows. */
    @Test
    public void vendorAppsTabOpensTheBinaryContentList() throws Exception {
        TopActivity top = AppStart.startToTop();
        // tab3 is tapped on the top screen straight away, with no drawer involved.
        top.findViewById(R.id.tab3).performClick();
        BinaryContentListActivity apps = Robolectric.buildActivity(BinaryContentListActivity.class,
                AppStart.next(top, BinaryContentListActivity.class).intent).setup().get();
        ViewGroup rows = apps.findViewById(R.id.category_area);
        // The rows fill after setup, so the test waits for exactly two children of category_area
        // before reading them.
        assertTrue(AppStart.await(() -> rows.getChildCount() == 2, 10000));
        assertEquals("Vendor apps", text(rows.getChildAt(0), R.id.separator_title));
        assertEquals("Memo pad", text(rows.getChildAt(0), R.id.card_content_feature_article_title));
        // Only the separator title of the second row is checked; its cards are not.
        assertEquals("Sounds", text(rows.getChildAt(1), R.id.separator_title));
    }
}
