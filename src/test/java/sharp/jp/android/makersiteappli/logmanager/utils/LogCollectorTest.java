/*
 * Calls LogCollector.startAll three times on one LogDataModel. Without the licence, nothing is
 * written to the preference table and the stored collection time stays -1. With the licence, rows
 * are written and the time is set to today's log-create time. A second call on the same day adds
 * no rows.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.logmanager.database.LogDataModel;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;

/** The daily log collection: only with the licence, and once a day. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    /**
     * Counts every row of the preference table, whatever its date or key.
     */
    private static long preferenceRows(LogDataModel model) {
        return DatabaseUtils.queryNumEntries(model.getHelper().getReadableDatabase(), "preference");
    }

    @Test
    public void collectsOnlyWithLicenceAndOncePerDay() {
        Context context = ApplicationProvider.getApplicationContext();
        LogDataModel model = new LogDataModel(context);

        LogCollector.startAll(context, model);
        assertEquals(0, preferenceRows(model));
        // -1 is the value the stored collection time holds while no collection has ever run.
        assertEquals(-1, LogPreferenceUtil.getGetLogTime(context));

        LogPreferenceUtil.setLicence(context, true);
        LogCollector.startAll(context, model);
        long rows = preferenceRows(model);
        assertTrue(rows > 0);
        // The stored time must equal CalendarUtils.getLogCreateTime(0), and that same time makes
        // needToGetLog report false.
        assertEquals(CalendarUtils.getLogCreateTime(0), LogPreferenceUtil.getGetLogTime(context));
        assertFalse(LogPreferenceUtil.needToGetLog(context));

        LogCollector.startAll(context, model);
        // Comparing with the count from the earlier call shows that the repeat on the same day
        // wrote nothing.
        assertEquals(rows, preferenceRows(model));
    }
}
