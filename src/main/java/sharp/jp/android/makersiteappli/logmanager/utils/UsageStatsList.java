package sharp.jp.android.makersiteappli.logmanager.utils;

import android.app.usage.UsageEvents;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;

/**
 * 連続する UsageStats のリストを表す
 */
public abstract class UsageStatsList {

    private static final String TAG = "UsageStatsList";

    /**
     * イベントリスト
     */
    protected List<UsageEvents.Event> mAppList;

    /**
     * Set only by rangeAndDayInOutCheck during construction.
     */
    protected boolean mIsValidList = false;

    /**
     * 有効範囲( Long型のペア )
     */
    protected Pair<Long, Long> mValidRange;

    /**
     * 開始時刻
     */
    protected long mStartTime;
    /**
     * 終了時刻
     */
    protected long mEndTime;

    /**
     * 範囲からまたがっているイベントリストかを表す（段落時対応）
     * true : 日にちをまたがっている
     * false : 日にちをまたがっていない
     */
    protected boolean mIsDayIn = false;
    protected boolean mIsDayOut = false;

    /**
     *　有効なリストか
     * @return true : 有効 false : 無効
     */
    public boolean isValidList(){
        return mIsValidList;
    }

    /**
     * リストを取得
     * @return イベントリスト
     */
    public List<UsageEvents.Event> getList(){
        return mAppList;
    }

    /**
     * エラーデータの場合はnullを返す
     */
    protected UsageEvent generateUsageEvent(UsageEvents.Event start, UsageEvents.Event end, int appType) {
        // Null is returned when the span is zero or negative, or when a service lasts under 1000
        // ms; callers must skip nulls.
        UsageEvent usageEvent = new UsageEvent(start, end, appType);
        if (!usageEvent.isValid()) {
            // イベントに異常があった場合は無視する
            usageEvent = null;
        }
        return usageEvent;
    }

    /**
     * エラーデータの場合はnullを返す
     */
    protected UsageEvent generateUsageEvent(UsageEvents.Event start, long endTime, int appType) {
        UsageEvent usageEvent = new UsageEvent(start, endTime, appType);
        if (!usageEvent.isValid()) {
            // イベントに異常があった場合は無視する
            usageEvent = null;
        }
        return usageEvent;
    }

    /**
     * エラーデータの場合はnullを返す
     */
    protected UsageEvent generateUsageEvent(long startTime, UsageEvents.Event end, int appType) {
        UsageEvent usageEvent = new UsageEvent(startTime, end, appType);
        if (!usageEvent.isValid()) {
            // イベントに異常があった場合は無視する
            usageEvent = null;
        }
        return usageEvent;
    }

    /**
     * Merges entries of the same package whose start falls inside the last kept entry's span plus
     * MARGIN ms, keeping the later end. The list is sorted in place and kept entries have endTime
     * changed in place. With fewer than two entries the same list object comes back unsorted.
     * Example with MARGIN 1000: A 0–5000 and A 5800–9000 become A 0–9000; in mode 1 they stay
     * apart.
     */
    protected ArrayList<UsageEvent> integrateSamePackage(ArrayList<UsageEvent> inputList, int mode) {
        int MARGIN = 1000;

        // リスト内が一件以下の場合処理をせずにリターン
        if (inputList.size() < 2)
            return inputList;

        // Mode 1 merges only entries that really overlap or touch; other modes also join gaps of
        // up to 1000 ms.
        if(mode==1) MARGIN = 0; // 差分取得データの場合は誤差許容をつけない

        ArrayList<UsageEvent> outPutList = new ArrayList<UsageEvent>();

        // Only the last kept entry is compared, so the sort order decides which entries can merge.
        if(mode == 1){
            // リストをstartTime順にソートする
            Collections.sort(inputList, new StartTimeComparator());
        }else {
            // リストをendTime順にソートする
            Collections.sort(inputList, new EndTimeComparator());
        }

        UsageEvent latestEvent;
        UsageEvent nowEvent;

        //Comparatorによるソートが行われたリストの各要素について調査していく
        for(int i=0;i<inputList.size();i++){

            if(i==0){
                // 一個目の要素は問答無用で登録する
                outPutList.add(inputList.get(0));
            }else {
                // Another package between two entries of one package keeps them apart, because
                // only the last kept entry is checked.
                latestEvent = outPutList.get(outPutList.size() - 1);
                nowEvent = inputList.get(i);

                if (latestEvent.packageName.equals(nowEvent.packageName) &&  // 同じアプリの
                        (latestEvent.startTime <= nowEvent.startTime &&      // Date(startTime) が範囲内
                            nowEvent.startTime <= latestEvent.endTime  + MARGIN) ){ // に収まっていたらLogから削除
                    // A nowEvent that ends inside latestEvent is dropped without changing
                    // anything.
                    if (nowEvent.endTime > latestEvent.endTime) {
                        // endTime は大きい方を優先する
                        latestEvent.endTime = nowEvent.endTime;
                    } else {
                        Config.Log(TAG, "Include latestEvent=" + latestEvent + " nowEvent=" + nowEvent);
                    }
                } else {
                    outPutList.add(nowEvent);
                }
            }
        }

        return outPutList;
    }

    /**
     * 欠損チェック
     *
     * @return true:欠損なし　false:欠損あり
     */
    public boolean isLossless() {

        // キーが className 、中身が startCnt,endCntの Map を作る
        Map<String, Integer[]> m = new HashMap<String, Integer[]>();

        // Starts (ACTIVITY_RESUMED, FOREGROUND_SERVICE_START) and ends (ACTIVITY_PAUSED,
        // FOREGROUND_SERVICE_STOP) are counted per class name. Other event types still add a {0,
        // 0} entry, and events without a class name are skipped. An empty list gives true.
        for (UsageEvents.Event event : mAppList) {

            // キーとなる className を取得
            String key = event.getClassName();


            if (key == null)
                continue;

            // キーに対する value を取得
            Integer[] v;
            v = m.get(key);
            if (v == null) {
                //初めて登場したデータの場合 v1 = start,  v2 = end
                v = new Integer[]{0, 0};
            }


            // イベントタイプによってカウントを valueインクリメントする
            switch (event.getEventType()) {
                case UsageEvents.Event.ACTIVITY_PAUSED:
                    v[1]++; // end インクリメント
                    break;
                case UsageEvents.Event.ACTIVITY_RESUMED:
                    v[0]++; // start インクリメント
                    break;
                case UsageEvents.Event.FOREGROUND_SERVICE_STOP:
                    v[1]++; // end インクリメント
                    break;
                case UsageEvents.Event.FOREGROUND_SERVICE_START:
                    v[0]++; // start インクリメント
                    break;
            }

            // キーに対して value をセット
            m.put(key, v);
        }

        // 確認のためMapの中身を表示
        boolean isLossless = true;

        for (String key : m.keySet()) {
            Config.Log(TAG, "key=" + key + " v=" + m.get(key)[0] + "," + m.get(key)[1]);

            // カウントの比較
            if (m.get(key)[0].intValue() != m.get(key)[1].intValue()) {
                Config.Log(TAG, "key=" + key
                        + "Illegal count!!");
            }

            //カウントに過不足がないか調べる
            if (isLossless && m.get(key)[0].intValue() == m.get(key)[1].intValue()) {
            } else {
                // Once false, it stays false, while the loop goes on logging the rest of the keys.
                isLossless = false;
            }
        }

        return isLossless;
    }

    /**
     * 取得した前のデータと取得した後のデータを用いて境界のLogデータ補正をする
     */
    public abstract void complement(ArrayList<UsageEvent> prevList, Map<String, Integer[]> afterList);


    public abstract ArrayList<UsageStatusDTO> getUsageStatusDTOList();


    /**
     * アプリの利用時間
     */
    class UsageEvent{

        private static final String PACKAGE_USAGE_EVENTS = "UsageEvents";

        // アプリの種類
        public static final int APP_TYPE_ACTIVITY = 0;
        public static final int APP_TYPE_SERVICE = 1;

        /**
         * 異常と判断する利用時間
         */
        private static final long MAX_USAGE_TIME = 24 * 60 * 60 * 1000;

        /**
         * アプリのパッケージ名
         */
        public String packageName;
        /**
         * アプリの起動時間
         */
        public long startTime;
        /**
         * アプリの終了時間
         */
        public long endTime;

        /**
         * アプリの種類
         */
        public int appType;

        /**
         * コンストラクタ
         */
        public UsageEvent(UsageEvents.Event start, UsageEvents.Event end, int appType) {

            this.packageName = start.getPackageName();
            this.startTime = start.getTimeStamp();
            this.endTime = end.getTimeStamp();
            this.appType = appType;
        }

        /**
         * コンストラクタ
         */
        public UsageEvent(UsageEvents.Event start, long endTime, int appType) {

            this.packageName = start.getPackageName();
            this.startTime = start.getTimeStamp();
            this.endTime = endTime;
            this.appType = appType;
        }

        /**
         * コンストラクタ
         */
        public UsageEvent(long startTime, UsageEvents.Event end, int appType) {

            this.packageName = end.getPackageName();
            this.startTime = startTime;
            this.endTime = end.getTimeStamp();
            this.appType = appType;
        }

        public UsageEvent(String packageName, long startTime, long endTime, int appType) {

            this.packageName = packageName;
            this.startTime = startTime;
            this.endTime = endTime;
            this.appType = appType;
        }

        /**
         * 利用時間チェック
         */
        public boolean isValid() {
            // getUsageTime turns an end at or before the start into 0, so reversed spans are
            // rejected here too.
            long usageTime = getUsageTime();
            if (usageTime == 0) {
                return false;
            }
            // Only services need at least 1000 ms; an activity of 1 ms is still valid.
            if (appType == APP_TYPE_SERVICE) {
                // start と end が同じ時間になるケースがあるのでチェックする
                if (usageTime < 1 * 1000) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 利用時間を取得
         */
        public long getUsageTime() {
            if (endTime <= startTime) {
                return 0;
            }
            return (endTime - startTime);
        }

        /**
         * Returns null for an event wholly outside the range, this object for one wholly inside,
         * and otherwise a new clipped copy. The range counts as inclusive, so the end is clipped
         * to second + 1. Example: range (1000, 1999) and event 500–2500 give 1000–2000, a usage of
         * 1000 ms.
         */
        public UsageEvent correctTime(Pair<Long, Long> validRange) {
            // A start equal to second, or an end equal to first, still counts as inside.
            if (startTime > validRange.second) {
                // 範囲外のイベントは処理しない
                return null;
            } else if (endTime < validRange.first) {
                // 範囲外のイベントは処理しない
                return null;
            } else if (startTime >= validRange.first
                    && startTime <= validRange.second
                    && endTime >= validRange.first
                    && endTime <= validRange.second) {
                // 変更なし
                return this;
            } else {
                // 変更あり
                long correctedStartTime = startTime;
                long correctedEndTime = endTime;
                if (startTime < validRange.first) {
                    correctedStartTime = validRange.first;
                }
                if (endTime > validRange.second) {
                    correctedEndTime = validRange.second + 1;
                }
                return new UsageEvent(packageName, correctedStartTime, correctedEndTime, appType);
            }
        }

        /**
         * Returns null when usage is 0 or above 24 h (86,400,000 ms). Activity time goes into
         * UsageValueNum and service time into UsageValueNum2, both with the "l@" prefix.
         */
        public UsageStatusDTO toUsageStatusDTO() {
            UsageStatusDTO status = null;
            long usageTime = getUsageTime();
            if ((usageTime != 0) && (usageTime <= MAX_USAGE_TIME)) {
                status = new UsageStatusDTO();
                status.setPackageName(PACKAGE_USAGE_EVENTS);
                status.setTimeStamp(startTime);
                status.setUsageKey(packageName);
                if (appType == APP_TYPE_ACTIVITY) {
                    status.setUsageValueNum(
                            "l@" + usageTime
                    );
                } else {
                    status.setUsageValueNum2(
                            "l@" + usageTime
                    );
                }
            }
            return status;
        }
        @Override
        public String toString() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return packageName
                    + " " + sdf.format(startTime)
                    + " " + sdf.format(endTime);
        }
    }
    /**
     * リストをstartTimeの小さい順にソートするための Comparator
     */
    public static class StartTimeComparator implements Comparator<UsageEvent> {
        @Override
        public int compare(UsageEvent o1, UsageEvent o2) {
            return Long.compare(o1.startTime, o2.startTime);
        }
    }

    /**
     * リストをendTimeの小さい順にソートするための Comparator
     */
    public static class EndTimeComparator implements Comparator<UsageEvent> {
        @Override
        public int compare(UsageEvent o1, UsageEvent o2) {
            return Long.compare(o1.endTime, o2.endTime);
        }
    }

    /**
     * リストをtimeStampの小さい順にソートするための Comparator
     */
    public static class UsageStatusDTOComparator implements Comparator<UsageStatusDTO> {
        @Override
        public int compare(UsageStatusDTO o1, UsageStatusDTO o2) {
            return Long.compare(o1.getTimeStamp(), o2.getTimeStamp());
        }
    }

    /**
     * The list is kept by reference, not copied. Its first and last elements give the span, so it
     * is expected in time order; an empty list throws.
     */
    UsageStatsList(List<UsageEvents.Event> list, Pair<Long, Long> validRange) throws IllegalArgumentException {
        if (list.isEmpty()) {
            throw new IllegalArgumentException("eventList is empty!");
        }
        mAppList = list;
        mValidRange = validRange;
        mStartTime = mAppList.get(0).getTimeStamp();
        mEndTime = mAppList.get(mAppList.size() - 1).getTimeStamp();

        rangeAndDayInOutCheck();
    }

    /**
     * A list wholly outside the range stays invalid and one wholly inside is valid. Otherwise
     * dayIn marks a start before the range and dayOut an end after it; both can be set at once.
     */
    private void rangeAndDayInOutCheck(){
        if (mStartTime > mValidRange.second) {
            // 範囲外のイベントは処理しない
            return;
        } else if (mEndTime < mValidRange.first) {
            // 範囲外のイベントは処理しない
            return;
        } else if (mStartTime >= mValidRange.first
                && mStartTime <= mValidRange.second
                && mEndTime >= mValidRange.first
                && mEndTime <= mValidRange.second) {
            // 変更なし
            mIsValidList = true;
        } else {
            if(mStartTime < mValidRange.first){
                mIsDayIn = true;
                mIsValidList = true;
            }
            if(mEndTime > mValidRange.second){
                mIsDayOut = true;
                mIsValidList = true;
            }
        }
    }

    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "[" + sdf.format(mStartTime) + " - " + sdf.format(mEndTime) + " : valid=" + mIsValidList
                + " dayIn=" +  mIsDayIn + " dayOut=" + mIsDayOut +  "]";
    }
}
