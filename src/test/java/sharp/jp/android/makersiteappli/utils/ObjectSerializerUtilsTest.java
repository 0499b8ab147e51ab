/*
 * Saves one tile through PreferenceUtils and reads it back, checking that its id, new flag and
 * focus image survive the serialized preference string.
 */
package sharp.jp.android.makersiteappli.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopDragItem;

/** The top-screen tiles kept as a serialized preference string. */
@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerUtilsTest {

    @Test
    public void tilesSurviveTheRoundTrip() {
        Context context = ApplicationProvider.getApplicationContext();
        // Robolectric gives each test fresh preferences, so when nothing has been saved the list
        // reads as empty rather than null.
        assertEquals(0, PreferenceUtils.getTilesData(context).size());

        TopDragItem tile = new TopDragItem();
        tile.setId("12");
        tile.setNewFlag(1);
        tile.setFocusImage(new ItemImage("3", "2024-01-01", "http://img.example/f.png"));
        ArrayList<TopDragItem> tiles = new ArrayList<>();
        tiles.add(tile);
        PreferenceUtils.saveTilesData(context, tiles);

        ArrayList<TopDragItem> read = PreferenceUtils.getTilesData(context);
        assertEquals(1, read.size());
        assertEquals("12", read.get(0).getId());
        assertEquals(1, read.get(0).getNewFlag());
        // Compared with equals, so the test passes only if ItemImage compares by value, since the
        // copy that is read back is a separate object.
        assertEquals(tile.getFocusImage(), read.get(0).getFocusImage());
    }
}
