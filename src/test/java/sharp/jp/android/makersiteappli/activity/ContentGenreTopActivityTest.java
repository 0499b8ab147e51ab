package sharp.jp.android.makersiteappli.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.testsupport.StartedApp;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.views.RecommendedCategoryView;

/** The wallpaper genre's screen as the top screen's "Wallpapers" tile opens it, and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class ContentGenreTopActivityTest {

    static ContentGenreTopActivity openWallpapers() throws Exception {
        return openGenre("2");
    }

    static ContentGenreTopActivity openGenre(String genreId) throws Exception {
        Launcher launcher = StartedApp.agree();
        CommonUtils.transitScreen(launcher, new TransitionObject("9101", "", "genre_id=" + genreId, "", 1, 0, -1, 0), true);
        ContentGenreTopActivity genre = StartedApp.open(ContentGenreTopActivity.class);
        assertTrue(StartedApp.await(() -> loaded(genre), 15000));
        return genre;
    }

    /** The screen hides its progress 200 ms after its fragment reports every area loaded. */
    static boolean loaded(android.app.Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return screen.findViewById(R.id.main_progress).getVisibility() == View.GONE;
    }

    static String text(View root, int... path) {
        View view = root;
        for (int id : path) {
            view = view.findViewById(id);
        }
        return ((TextView) view).getText().toString();
    }

    @Test
    public void wallpaperGenreShowsItsListsCategoriesAndPicks() throws Exception {
        ContentGenreTopActivity genre = openWallpapers();

        assertEquals("Make your screen yours", text(genre.findViewById(R.id.home_root), R.id.main_title));
        assertEquals("Blue sky", text(genre.findViewById(R.id.wall_papers_view), R.id.content_title));
        assertEquals("Blue sky", text(genre.findViewById(R.id.ranking_view), R.id.card_content_feature_article_title));
        ViewGroup categories = genre.findViewById(R.id.category_view).findViewById(R.id.content_list);
        assertEquals(2, categories.getChildCount());
        assertEquals("Nature", text(categories.getChildAt(1), R.id.content_title));
        assertEquals(View.VISIBLE, genre.findViewById(R.id.recommended_category_view).getVisibility());
        assertEquals(View.GONE, genre.findViewById(R.id.mail_materials_area).getVisibility());
    }

    /** A genre with ads (71) is read through the genre-with-ads call and shows its categories. */
    @Test
    public void genreWithAdsShowsItsCategories() throws Exception {
        ContentGenreTopActivity genre = openGenre("71");

        assertEquals("Use your phone well", text(genre.findViewById(R.id.home_root), R.id.main_title));
        assertEquals("Phone basics", text(genre.findViewById(R.id.category_view), R.id.content_title));
    }

    /** "All categories" opens the category pager; a category there opens its content list. */
    @Test
    public void aCategoryOfThePagerOpensItsList() throws Exception {
        ContentGenreTopActivity genre = openWallpapers();
        genre.findViewById(R.id.category_button).findViewById(R.id.link_title_area).performClick();
        CategoryGenreTopActivity pager = StartedApp.open(CategoryGenreTopActivity.class);
        assertTrue(StartedApp.await(() -> pager.findViewById(R.id.list_category_content_lv) != null
                && ((ListView) pager.findViewById(R.id.list_category_content_lv)).getChildCount() == 2, 10000));
        ListView categories = pager.findViewById(R.id.list_category_content_lv);
        assertEquals("Nature", text(categories.getChildAt(1), R.id.content_title));

        categories.performItemClick(categories.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(ListContentActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(5, list.getIntExtra("CONTEN_ACTION", -1));
        assertEquals("2", list.getStringExtra("EX_LIST_CONTENT_GENRE_ID"));
        assertEquals("22", list.getStringExtra("EX_LIST_CONTENT_CATEGORY_ID"));
        assertEquals("Nature", list.getStringExtra("EX_LIST_CONTENT_CATEGORY_NAME"));
    }

    /** The "vendor apps" pick (genre 85) opens the vendor-apps list with the stand-in's rows. */
    @Test
    public void vendorAppsPickOpensTheBinaryContentList() throws Exception {
        ContentGenreTopActivity genre = openWallpapers();
        RecommendedCategoryView picks = genre.findViewById(R.id.recommended_category_view);
        TextView vendorApps = (TextView) ((ViewGroup) picks.getChildAt(0)).getChildAt(0);
        assertEquals("Vendor apps", vendorApps.getText().toString());
        vendorApps.performClick();
        BinaryContentListActivity apps = StartedApp.open(BinaryContentListActivity.class);
        ViewGroup rows = apps.findViewById(R.id.category_area);
        assertTrue(StartedApp.await(() -> rows.getChildCount() == 2, 10000));
        assertEquals("Vendor apps", text(rows.getChildAt(0), R.id.separator_title));
        assertEquals("Memo pad", text(rows.getChildAt(0), R.id.card_content_feature_article_title));
        assertEquals("Sounds", text(rows.getChildAt(1), R.id.separator_title));
    }
}
