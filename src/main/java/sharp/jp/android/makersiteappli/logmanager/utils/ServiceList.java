/*
 * Builds foreground-service sessions by pairing FOREGROUND_SERVICE_START with the next
 * FOREGROUND_SERVICE_STOP of the same class name, passing type 1 to the base-class helpers. Unlike
 * the activity list, gaps are closed at the valid-range bounds. A stop with no open start gets a
 * synthetic start at mValidRange.first. A start still open at the end gets a synthetic end at
 * mValidRange.second.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.app.usage.UsageEvents;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;

/**
 * フォアグラウンドサービスの{@link UsageEvents.Event}のリストを扱うためのクラス
 */
public class ServiceList extends UsageStatsList {
    private static final String TAG = ServiceList.class.getSimpleName();

    ServiceList(List<UsageEvents.Event> appList, Pair<Long, Long> validRange) {
        super(appList, validRange);
    }

    @Override
    public ArrayList<UsageStatusDTO> getUsageStatusDTOList() {
        // 初期化
        ArrayList<UsageStatusDTO> dtoList = new ArrayList<>();
        ArrayList<UsageEvent> usageEventArrayList = new ArrayList<>();
        if (!mIsValidList) return dtoList;

        Map<String, Integer[]> pausedLossMap = new HashMap<>();

        for (int i = 0; i < mAppList.size(); i++) {
            UsageEvents.Event event = mAppList.get(i);
            String className = event.getClassName();
            if (className == null) continue;
            Integer[] currentEventCount = pausedLossMap.get(className);

            //STOPの欠損チェック
            if (currentEventCount == null) {
                // State is {starts, stops, index of the open start}, the same layout as the
                // activity list uses.
                currentEventCount = new Integer[]{0, 0, -1};
            }
            switch (event.getEventType()) {
                case UsageEvents.Event.FOREGROUND_SERVICE_START: {
                    if (currentEventCount[0] == currentEventCount[1]) {
                        currentEventCount[0]++;
                        currentEventCount[2] = i;
                    } else if (currentEventCount[0] > currentEventCount[1]) {
                        Config.Log(TAG, "FOREGROUND_SERVICE_STOP欠損 in getUsageStatusDTOList : " + event.getClassName());
                        // A repeated start discards the earlier one without producing a session:
                        // START X at 10, START X at 20 and STOP X at 30 give a single session from
                        // 20 to 30.
                        currentEventCount = new Integer[]{1, 0, i};
                    } else {
                        Config.Log(TAG, "FOREGROUND_SERVICE_START異常 : " + event.getClassName());
                    }
                    break;
                }
                case UsageEvents.Event.FOREGROUND_SERVICE_STOP: {
                    if (currentEventCount[0] == currentEventCount[1] + 1) {
                        currentEventCount[1]++;
                        UsageEvent usageEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), mAppList.get(i), 1);
                        if (usageEvent != null) {
                            usageEventArrayList.add(usageEvent);
                        }
                    } else {
                        Config.Log(TAG, "FOREGROUND_SERVICE_START欠損 -> 補完 in getUsageStatusDTOList : " + event.getClassName());
                        // With a valid range of (0,100), a STOP at 50 with no open start becomes a
                        // session from 0 to 50.
                        UsageEvent dummyStartEvent = generateUsageEvent(mValidRange.first, mAppList.get(i), 1);
                        if (dummyStartEvent != null) {
                            usageEventArrayList.add(dummyStartEvent);
                        }
                    }
                    // Every stop resets the class state, so a later start opens a fresh pair.
                    currentEventCount = new Integer[]{0, 0, -1};

                    break;
                }
            }
            pausedLossMap.put(className, currentEventCount);
        }
        complement(usageEventArrayList, pausedLossMap);

        ArrayList<UsageEvent> integratedEventArrayList = integrateSamePackage(usageEventArrayList, 1);
        for (UsageEvent usageEvent : integratedEventArrayList) {
            usageEvent = usageEvent.correctTime(mValidRange);
            if (usageEvent != null) {
                UsageStatusDTO dto = usageEvent.toUsageStatusDTO();
                if (dto != null) {
                    dtoList.add(dto);
                }
            }
        }
        return dtoList;
    }

    @Override
    public void complement(ArrayList<UsageEvent> usageEventArrayList, Map<String, Integer[]> pausedLossMap) {
        for (String pausedLossKey : pausedLossMap.keySet()) {
            Integer[] lossCount = pausedLossMap.get(pausedLossKey);
            // With a range of (0,100), a START at 80 left open becomes a session from 80 to 100;
            // unlike the activity version, no next-event lookup or current time is used.
            if (lossCount[0] > lossCount[1]) {
                Config.Log(TAG, "FOREGROUND_SERVICE_STOP欠損 -> 補完 in complement : " + pausedLossKey);
                UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(lossCount[2]), mValidRange.second, 1);
                if (dummyEndEvent != null) {
                    usageEventArrayList.add(dummyEndEvent);
                }
            }
        }
    }
}
