/*
 * Turns a window of activity usage events into per-app foreground sessions by pairing each
 * ACTIVITY_RESUMED with the next ACTIVITY_PAUSED of the same class name. It relies on the base
 * class's generateUsageEvent, integrateSamePackage and correctTime. Per-class state is an
 * Integer[]{resumes, pauses, index of the open resume} kept in a map. When a pause is missing, a
 * synthetic end is placed at the timestamp of the event right after the open resume; if there is
 * no such event, the end is the current time, but only while the operation is still continuing.
 * getPausedLossDTOList repeats the same pairing and tallies, per package, how many sessions lost
 * their pause versus how many paused normally.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.app.usage.UsageEvents;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;

/**
 * アクティビティの{@link UsageEvents.Event}のリストを扱うためのクラス
 */
public class OneOperationAppList extends UsageStatsList {
    private static final String TAG = OneOperationAppList.class.getSimpleName();
    /**
     * Set in the constructor when any event is SCREEN_NON_INTERACTIVE; it appears only in log text
     * and toString.
     */
    private boolean mHasScreenNonInteractive = false;
    /**
     * When true, a resume with no later event in the list is closed at System.currentTimeMillis();
     * when false, that session is dropped.
     */
    private boolean mIsOperationContinuing;

    OneOperationAppList(
            List<UsageEvents.Event> appList,
            Pair<Long, Long> validRange,
            boolean isOperationContinuing) {
        super(appList, validRange);
        this.mIsOperationContinuing = isOperationContinuing;

        for (UsageEvents.Event event : appList) {
            if (event.getEventType() == UsageEvents.Event.SCREEN_NON_INTERACTIVE) {
                mHasScreenNonInteractive = true;
                break;
            }
        }
    }

    @Override
    public ArrayList<UsageStatusDTO> getUsageStatusDTOList() {
        // 初期化
        ArrayList<UsageStatusDTO> appdtoList = new ArrayList<>();
        ArrayList<UsageEvent> usageEventArrayList = new ArrayList<>();
        // An invalid list, as decided by the base class, yields an empty result.
        if (!mIsValidList) return appdtoList;

        Map<String, Integer[]> pausedLossMap = new HashMap<>();
        for (int i = 0; i < mAppList.size(); i++) {
            UsageEvents.Event event = mAppList.get(i);
            String className = event.getClassName();
            if (className == null) continue;
            Integer[] currentEventCount = pausedLossMap.get(className);

            //Pausedの欠損チェック
            if (currentEventCount == null) {
                // Fresh state is {0,0,-1}: slot 0 counts resumes, slot 1 counts pauses, and slot 2
                // is the mAppList index of the unmatched resume.
                currentEventCount = new Integer[]{0, 0, -1};
            }
            switch (event.getEventType()) {
                case UsageEvents.Event.ACTIVITY_RESUMED: {
                    // Equal counts mean nothing is open, so this resume opens a session and
                    // records its index.
                    if (currentEventCount[0] == currentEventCount[1]) {
                        currentEventCount[0]++;
                        currentEventCount[2] = i;
                    } else if (currentEventCount[0] > currentEventCount[1]) {
                        // A second resume while one is open means the pause was lost. For events
                        // [0: R A, 1: R B, 2: R A], A reaches i=2 with state {1,0,0}; the old
                        // session ends at event 1's timestamp and the state becomes {1,0,2}.
                        Config.Log(TAG, "ACTIVITY_PAUSED欠損 -> 補完 in getUsageStatusDTOList : " + event.getClassName());
                        try {
                            long timeStamp = mAppList.get(currentEventCount[2] + 1).getTimeStamp();
                            UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), timeStamp, 0);
                            if (dummyEndEvent != null) {
                                usageEventArrayList.add(dummyEndEvent);
                            }
                        } catch (Exception e) {
                            // 次のイベントが存在しない場合
                            Config.Log(TAG, "Failed DummyEndEvent!! isOperationContinuing=" + mIsOperationContinuing + " hasScreenNonInteractive=" + mHasScreenNonInteractive);
                            if (mIsOperationContinuing) {
                                long sysTimeMillis = System.currentTimeMillis();
                                UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), sysTimeMillis, 0);
                                if (dummyEndEvent != null) {
                                    usageEventArrayList.add(dummyEndEvent);
                                }
                            }
                        }
                        // The state restarts with this resume as the only open one.
                        currentEventCount = new Integer[]{1, 0, i};
                    } else {
                        Config.Log(TAG, "ACTIVITY_RESUMED異常 : " + event.getClassName());
                        // The continue skips the map update below, so the stored state for this
                        // class stays as it was.
                        continue;// "ACTIVITY_RESUMED異常"の場合はHashMapへの詰めなおしをしない
                    }
                    break;
                }
                case UsageEvents.Event.ACTIVITY_PAUSED: {
                    // A pause matches only when exactly one resume is open; the session runs from
                    // that resume event to this pause, with type 0.
                    if (currentEventCount[0] == currentEventCount[1] + 1) {
                        currentEventCount[1]++;
                        UsageEvent usageEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), mAppList.get(i), 0);
                        if (usageEvent != null) {
                            usageEventArrayList.add(usageEvent);
                        }
                    } else {
                        Config.Log(TAG, "ACTIVITY_PAUSED異常 : " + event.getClassName());
                        // "ACTIVITY_PAUSED異常"の場合も記録しておく
                    }
                    // Every pause, matched or not, resets the class state, so the next resume
                    // starts a new pair.
                    currentEventCount = new Integer[]{0, 0, -1};
                    break;
                }
            }
            pausedLossMap.put(className, currentEventCount);
        }

        //PauseEventが欠損している場合の処理
        complement(usageEventArrayList, pausedLossMap);

        // Sessions are merged per package and clipped to the valid range; a null from correctTime
        // drops the session.
        ArrayList<UsageEvent> integratedEventArrayList = integrateSamePackage(usageEventArrayList, 0);
        for (UsageEvent usageEvent : integratedEventArrayList) {
            usageEvent = usageEvent.correctTime(mValidRange);
            if (usageEvent != null) {
                UsageStatusDTO dto = usageEvent.toUsageStatusDTO();
                if (dto != null) {
                    appdtoList.add(dto);
                }
            }
        }
        return appdtoList;
    }

    /**
     * 欠損チェック(Pause欠損時点で使用可能だったアプリのみ)
     * @param usageEventArrayList
     * @param pausedLossMap
     */
    @Override
    public void complement(ArrayList<UsageEvent> usageEventArrayList, Map<String, Integer[]> pausedLossMap){
        // The end time comes from the next event in the whole list, whatever its class. If the
        // open resume is the last event, the lookup throws and the catch closes the session at the
        // current time, or drops it when the operation is not continuing.
        for (String pausedLossKey : pausedLossMap.keySet()) {
            Integer[] lossCount = pausedLossMap.get(pausedLossKey);
            if (lossCount[0] > lossCount[1]) {
                Config.Log(TAG, "ACTIVITY_PAUSED欠損 -> 補完 in complement : " + pausedLossKey);
                try {
                    long timeStamp = mAppList.get(lossCount[2] + 1).getTimeStamp();
                    UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(lossCount[2]), timeStamp, 0);
                    if (dummyEndEvent != null) {
                        usageEventArrayList.add(dummyEndEvent);
                    }
                } catch (Exception e) {
                    // 次のイベントが存在しない場合
                    Config.Log(TAG, "Failed DummyEndEvent!! isOperationContinuing=" + mIsOperationContinuing + " hasScreenNonInteractive=" + mHasScreenNonInteractive);
                    if (mIsOperationContinuing) {
                        long sysTimeMillis = System.currentTimeMillis();
                        UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(lossCount[2]), sysTimeMillis, 0);
                        if (dummyEndEvent != null) {
                            usageEventArrayList.add(dummyEndEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pause欠損時点で使用可能だったアプリのみ取得
     * @param pauseLossKeyList
     */
    public void getPausedLossDTOList(Map<String, Integer[]> pauseLossKeyList){
        // 初期化
        ArrayList<UsageStatusDTO> appdtoList = new ArrayList<>();
        // The pairing matches getUsageStatusDTOList, but the output is the tally in
        // pauseLossKeyList, keyed by package name, while the internal state is keyed by class
        // name.
        ArrayList<UsageEvent> usageEventArrayList = new ArrayList<>();
        if (!mIsValidList) return;

        Map<String, Integer[]> pausedLossMap = new HashMap<>();
        for (int i = 0; i < mAppList.size(); i++) {
            UsageEvents.Event event = mAppList.get(i);
            String className = event.getClassName();
            if (className == null) continue;
            Integer[] currentEventCount = pausedLossMap.get(className);

            //Pausedの欠損チェック
            if (currentEventCount == null) {
                currentEventCount = new Integer[]{0, 0, -1};
            }
            switch (event.getEventType()) {
                case UsageEvents.Event.ACTIVITY_RESUMED: {
                    if (currentEventCount[0] == currentEventCount[1]) {
                        currentEventCount[0]++;
                        currentEventCount[2] = i;
                    } else if (currentEventCount[0] > currentEventCount[1]) {
                        Config.Log(TAG, "ACTIVITY_PAUSED欠損 -> 補完 in getUsageStatusDTOList : " + event.getClassName());
                        try {
                            // Slot 0 of the tally counts only sessions that lost their pause. It
                            // is incremented before the index lookup, so the loss is counted even
                            // if the synthetic end fails.
                            eventIncrement(mAppList.get(currentEventCount[2]).getPackageName(), pauseLossKeyList, false);
                            long endTime = mAppList.get(currentEventCount[2] + 1).getTimeStamp();
                            UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), endTime, 0);
                            if (dummyEndEvent != null) {
                                usageEventArrayList.add(dummyEndEvent);
                            }
                        } catch (Exception e) {
                          // 次のイベントが存在しない場合
                          Config.Log(TAG, "Failed DummyEndEvent!! isOperationContinuing=" + mIsOperationContinuing + " hasScreenNonInteractive=" + mHasScreenNonInteractive);
                          if (mIsOperationContinuing) {
                              long sysTimeMillis = System.currentTimeMillis();
                              UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), sysTimeMillis, 0);
                              if (dummyEndEvent != null) {
                                  usageEventArrayList.add(dummyEndEvent);
                              }
                          }
                        }
                        currentEventCount = new Integer[]{1, 0, i};
                    } else {
                        Config.Log(TAG, "ACTIVITY_RESUMED異常 : " + event.getClassName());
                        continue;// "ACTIVITY_RESUMED異常"の場合はHashMapへの詰めなおしをしない
                    }
                    break;
                }
                case UsageEvents.Event.ACTIVITY_PAUSED: {
                    if (currentEventCount[0] == currentEventCount[1] + 1) {
                        currentEventCount[1]++;
                        // Slot 1 counts pauses that correctly matched an open resume.
                        eventIncrement(event.getPackageName(), pauseLossKeyList, true);
                        UsageEvent usageEvent = generateUsageEvent(mAppList.get(currentEventCount[2]), mAppList.get(i), 0);
                        if (usageEvent != null) {
                            usageEventArrayList.add(usageEvent);
                        }
                    } else {
                        Config.Log(TAG, "ACTIVITY_PAUSED異常 : " + event.getClassName());
                        // "ACTIVITY_PAUSED異常"の場合も記録しておく
                    }
                    currentEventCount = new Integer[]{0, 0, -1};
                    break;
                }
            }
            pausedLossMap.put(className, currentEventCount);
        }

        //PauseEventが欠損している場合の処理
        complement(usageEventArrayList, pausedLossMap, pauseLossKeyList);

    }

    /**
     * resumed/paused のイベントをカウントする
     *
     * @note
     * マップ利用時に存在しない場合があるかもしれないので新規追加も対応する
     * @param packageName パッケージ名
     * @param pauseLossKeyList カウントするマップデータ
     * @param paused true:pausedイベント false:resumedイベント
     */
    private void eventIncrement(String packageName, Map<String, Integer[]> pauseLossKeyList, boolean paused) {
        // The first sighting of a package creates {0,0} in the caller's map; later increments
        // change that same array in place.
        Integer[] lossCount = pauseLossKeyList.get(packageName);
        if(lossCount == null) {
            lossCount = new Integer[]{0,0};
            pauseLossKeyList.put(packageName,lossCount);
        }
        if (paused) {
            lossCount[1]++;
        } else {
            lossCount[0]++;
        }
    }

    /**
     * PauseState集計に対する補完
     *
     * @param usageEventArrayList
     * @param pausedLossMap
     * @param pauseLossKeyList
     */
    public void complement(ArrayList<UsageEvent> usageEventArrayList, Map<String, Integer[]> pausedLossMap, Map<String, Integer[]> pauseLossKeyList){
        for (String pausedLossKey : pausedLossMap.keySet()) {
            Integer[] lossCount = pausedLossMap.get(pausedLossKey);
            if (lossCount[0] > lossCount[1]) {
                Config.Log(TAG, "ACTIVITY_PAUSED欠損 -> 補完 in complement : " + pausedLossKey);
                try {
                    // A trailing unmatched resume is tallied here before the lookup that may
                    // throw, so it is counted even when no synthetic end can be built.
                    eventIncrement(mAppList.get(lossCount[2]).getPackageName(), pauseLossKeyList, false);
                    // 次のイベントが存在しない場合、IndexOutOfBoundsExceptionで例外処理が実行される。
                    long timeStamp = mAppList.get(lossCount[2] + 1).getTimeStamp();
                    UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(lossCount[2]), timeStamp, 0);
                    if (dummyEndEvent != null) {
                        usageEventArrayList.add(dummyEndEvent);
                    }
                } catch (Exception e) {
                    Config.Log(TAG, "Failed DummyEndEvent!! isOperationContinuing=" + mIsOperationContinuing + " hasScreenNonInteractive=" + mHasScreenNonInteractive);
                    if (mIsOperationContinuing) {
                        long sysTimeMillis = System.currentTimeMillis();
                        UsageEvent dummyEndEvent = generateUsageEvent(mAppList.get(lossCount[2]), sysTimeMillis, 0);
                        if (dummyEndEvent != null) {
                            usageEventArrayList.add(dummyEndEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * オブジェクトの状態文字列を返す
     */
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The window bounds and validity flags come from the base class; the times are formatted
        // in the default time zone.
        return "[" + sdf.format(mStartTime) + " - " + sdf.format(mEndTime) + " : valid=" + mIsValidList + " dayIn=" + mIsDayIn + " dayOut=" + mIsDayOut + " hasScreenNonInteractive=" + mHasScreenNonInteractive + "]";
    }
}
