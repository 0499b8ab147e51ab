/*
 * Turns one day's usage events into usage-time records. Resume and pause events collect into an
 * operation until the screen goes non-interactive, and each finished operation becomes records
 * through OneOperationAppList. Foreground-service start and stop events are gathered over the
 * whole range and handed to ServiceList once. Both are given the day's range to clip against.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;

/**
 * アプリ使用履歴(UsageEvents)からアプリの利用時間を取得するクラス
 */
public class UsageStatsUtil {
    private static final String TAG = UsageStatsUtil.class.getSimpleName();

    /**
     * 指定日のアプリ(アクティビティ)とフォアグラウンドサービスの利用時間を取得する
     * <p>Events are read one day wider on each side (getUsageEventsQueryRange) so sessions that
     * cross midnight are complete; the lists then clip them to the day. Activity events are cut
     * into one list per screen operation, each ending with its SCREEN_NON_INTERACTIVE event.</p>
     *
     * @param context コンテキスト
     * @param daysAgo 何日前か
     * @return 利用時間のリスト
     */
    public static ArrayList<UsageStatusDTO> getUsageStats(Context context, int daysAgo) {
        ArrayList<UsageStatusDTO> dtoList = new ArrayList<>();
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (manager == null) {
            return dtoList;
        }

        Pair<Long, Long> queryRange = CalendarUtils.getUsageEventsQueryRange(daysAgo);
        Pair<Long, Long> validRange = CalendarUtils.getDayTimeRange(daysAgo);
        UsageEvents usageEvents = manager.queryEvents(queryRange.first, queryRange.second);
        if (usageEvents == null) {
            return dtoList;
        }

        List<UsageEvents.Event> operation = new ArrayList<>();
        List<UsageEvents.Event> services = new ArrayList<>();
        while (usageEvents.hasNextEvent()) {
            // A new Event on every pass, because the events stay in the lists after the loop moves
            // on; reusing one object would leave every entry the same.
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);
            switch (event.getEventType()) {
                case UsageEvents.Event.ACTIVITY_RESUMED:
                case UsageEvents.Event.ACTIVITY_PAUSED:
                    operation.add(event);
                    break;
                case UsageEvents.Event.SCREEN_NON_INTERACTIVE:
                    // 画面消灯で一操作の終わり
                    if (!operation.isEmpty()) {
                        operation.add(event);
                        dtoList.addAll(new OneOperationAppList(operation, validRange, false).getUsageStatusDTOList());
                        // Starts a new list instead of clearing the one just passed on.
                        operation = new ArrayList<>();
                    }
                    break;
                case UsageEvents.Event.FOREGROUND_SERVICE_START:
                case UsageEvents.Event.FOREGROUND_SERVICE_STOP:
                    services.add(event);
                    break;
            }
        }

        // The last operation is still going on only when the queried range reaches now.
        if (!operation.isEmpty()) {
            // For daysAgo 1, the query reaches a day past yesterday, which is at or after now, so
            // the trailing operation counts as still running. For daysAgo 2 it ends with
            // yesterday, which is before now, so it counts as finished.
            boolean isOperationContinuing = queryRange.second >= System.currentTimeMillis();
            dtoList.addAll(new OneOperationAppList(operation, validRange, isOperationContinuing).getUsageStatusDTOList());
        }
        if (!services.isEmpty()) {
            // Services are handed over as one list for the whole range rather than per operation,
            // because their start and stop are not tied to screen-off.
            dtoList.addAll(new ServiceList(services, validRange).getUsageStatusDTOList());
        }

        Config.Log(TAG, "getUsageStats daysAgo=" + daysAgo + " count=" + dtoList.size());
        return dtoList;
    }
}
