/*
 * Describes one app activity by its package and class name and counts how often it came to the
 * foreground on a given day, using the usage events the system keeps.
 */
package sharp.jp.android.makersiteappli.logmanager.loginfo;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Pair;

import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;

/**
 * 一時ログ(temp_activity)で起動回数を数えるアクティビティ。android.app.Activityではない
 */
class Activity {
	private String packageName;
	private String className;

	public Activity(String packageName, String className) {

		this.packageName = packageName;
		this.className = className;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	/**
	 * Counts the ACTIVITY_RESUMED events of this activity within the day daysAgo days before
	 * today. Returns 0 without usage access.
	 */
	public int getLaunchCount(Context context, int daysAgo) {
		int count = 0;
		UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		if (manager == null) {
			return count;
		}

		Pair<Long, Long> range = CalendarUtils.getDayTimeRange(daysAgo);
		UsageEvents events = manager.queryEvents(range.first, range.second);
		if (events == null) {
			return count;
		}

		// One Event object is reused for every getNextEvent call, which fills it in place; nothing
		// keeps a reference to it after the loop.
		UsageEvents.Event event = new UsageEvents.Event();
		while (events.hasNextEvent()) {
			events.getNextEvent(event);
			// Both names must match exactly, so other activities of the same package are not
			// counted. Each resume counts once: three returns to the screen give 3.
			if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED
					&& packageName.equals(event.getPackageName())
					&& className.equals(event.getClassName())) {
				count++;
			}
		}

		return count;
	}

}
