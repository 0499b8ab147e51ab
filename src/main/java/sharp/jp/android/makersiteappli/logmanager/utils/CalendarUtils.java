/*
 * Computes epoch-millisecond timestamps in the device's default time zone, both to schedule the
 * next upload at a random moment tomorrow and to bound log queries to a given day. getDayTimeRange
 * gives the bounds of the day dayCount days before today, and getUsageEventsQueryRange widens them
 * by one day on each side. howManyDaysAgo goes the other way and turns a timestamp back into a day
 * count. Each call reads the clock afresh, and the methods share no state.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import sharp.jp.android.makersiteappli.logmanager.Config;

/**
 * カレンダー(日・月・時刻)取得用のUtilクラス
 */
public class CalendarUtils {

    /**
     * Chooses which hour window getNextUploadTime draws from; the split point between the two
     * windows is Config.UPLOAD_TIME_EARLY.
     */
    public enum UploadType {
        // 早朝のアップロードタイプ
        EARLY,
        // 通常のアップロードタイプ
        NORMAL
    }

    /**
     * アップロード日時を取得します
     * @param type ログの種別
     * @return Alarmへ登録する日時（Date.getTime）
     */
    public static long getNextUploadTime(UploadType type) {
        Calendar nextTime;

        // Alarm登録用日時
        int hour;
        int minute;
        int second;
        Random random = new Random(System.currentTimeMillis());

        nextTime = Calendar.getInstance();
        // 翌日のalarm設定にするため、「＋1日」
        nextTime.add(Calendar.DATE, 1);

        // A null type matches neither branch, so the hour stays at the current hour, one day
        // ahead. If Config.UPLOAD_TIME_EARLY were 6, EARLY would pick hours 0 to 5 and NORMAL
        // would pick nextInt(18) + 6, which is hours 6 to 23. The value must lie between 1 and 23,
        // or nextInt throws.
        if (type == UploadType.EARLY) {
            // 朝一のlogをアップロードするため、時刻を0:00～早朝（Config.UPLOAD_TIME_EARLY）までのランダム値に設定する。
            hour = random.nextInt(Config.UPLOAD_TIME_EARLY);
            nextTime.set(Calendar.HOUR_OF_DAY, hour);
        } else if (type == UploadType.NORMAL) {
            // Config.UPLOAD_TIME_EARLY時～23:59までのランダム値に設定する。
            hour = random.nextInt(24 - Config.UPLOAD_TIME_EARLY) + Config.UPLOAD_TIME_EARLY;
            nextTime.set(Calendar.HOUR_OF_DAY, hour);
        }

        // 分・秒を[0, 60)のランダム値に設定する
        minute = random.nextInt(60);
        second = random.nextInt(60);
        nextTime.set(Calendar.MINUTE, minute);
        nextTime.set(Calendar.SECOND, second);

        // The millisecond field is never set, so the result keeps the milliseconds of the current
        // clock.
        return nextTime.getTime().getTime();
    }

    /**
     * Returns 23:59:59.000 of the day dayCount days before today: 0 is today, 1 is yesterday, and
     * a negative count reaches into the future.
     */
    public static long getLogCreateTime(int dayCount) {
        Calendar calendar = Calendar.getInstance();
        // dayCount 前の日時
        calendar.add(Calendar.DATE, -dayCount);
        // 当日の 23時59分59秒 に日時を設定
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        // ミリ秒以下が誤差の基となってしまうため、その分を除去する
        return calendar.getTimeInMillis() / 1000 * 1000;
    }

    /**
     * 指定日付の時刻範囲を取得する
     * <p>0時0分0秒 から 指定日付の翌日の0時0分0秒の直前までの時間範囲を算出する</p>
     *
     * @param dayCount 何日前か
     * @return 開始時刻と終了時刻
     */
    public static Pair<Long, Long> getDayTimeRange(int dayCount) {
        Calendar calendar = Calendar.getInstance();
        // dayCount 前の日時
        calendar.add(Calendar.DATE, -dayCount);
        // 指定日の 0時0分0秒 に日時を設定
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // 指定日の 0時0分0秒 の時刻
        // ミリ秒以下が誤差の基となってしまうため、その分を除去する
        long targetMinTime = ((long)(Math.floor(calendar.getTime().getTime() / 1000)) * 1000);

        // 指定日の翌日のデータ範囲指定
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        // 指定日の翌日0時0分0秒の時刻
        // ミリ秒以下が誤差の基となってしまうため、その分を除去する
        long targetMaxTime = ((long)(Math.floor(calendar.getTime().getTime() / 1000)) * 1000) - 1;

        // Calendar is lenient, so adding one to DAY_OF_MONTH on the last day of a month rolls into
        // the next month. Subtracting 1 ms makes the end inclusive: for dayCount 1, the pair runs
        // from yesterday 00:00:00.000 to 23:59:59.999.
        return Pair.create(targetMinTime, targetMaxTime);
    }

    /**
     * getUsageEvents API にセットする時間範囲を返す。
     *
     * これは取得日-1日 0h0m0s から 取得日+1日 23h59m59s までの時間範囲が指定される
     *
     * @param dayCount  取得日指定
     * @return getUsageEvents API に設定する時間範囲
     */
    public static Pair<Long, Long> getUsageEventsQueryRange(int dayCount) {
        // 指定日の 0時0分0秒 の時刻
        Pair<Long, Long> targetTimeRange = CalendarUtils.getDayTimeRange(dayCount);
        // 指定日-1日 0h0m0s から 取得日+1日 23h59m59sまで取得する
        long dayRangeMs = 24 * 60 * 60 * 1000;
        // Moves each bound by a fixed 86,400,000 ms, giving a range from 00:00:00.000 of the day
        // before through 23:59:59.999 of the day after.
        return Pair.create(targetTimeRange.first - dayRangeMs, targetTimeRange.second + dayRangeMs);
    }

    /**
     * Timeを基準に取得日からXX日前である日数を返す。
     *
     * @param logTime 対象日時
     * @return 何日前
     */
    public static int howManyDaysAgo(long logTime) {
        // 基準となる現在時刻
        Calendar nowCal = Calendar.getInstance();
        Calendar logCal = Calendar.getInstance();
        logCal.setTime(new Date(logTime));

        // 年が違う場合
        int offset = nowCal.get(Calendar.YEAR) - logCal.get(Calendar.YEAR);
        if(offset != 0) {
            // Across a year boundary, the result is today's day-of-year plus the days left in the
            // log's year; for example, a log on day 364 of a 365-day year, seen on day 3, gives 3
            // + (365 - 364) = 4.
            return nowCal.get(Calendar.DAY_OF_YEAR)
                    + (CalendarUtils.getDayCount(logCal.get(Calendar.YEAR)) - logCal.get(Calendar.DAY_OF_YEAR));
        }

        // 年が同じ場合
        return nowCal.get(Calendar.DAY_OF_YEAR) - logCal.get(Calendar.DAY_OF_YEAR);
    }

    public static int getYearFromTime(long targetTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(targetTime));
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Month 11 is December because Calendar months start at 0, so the day-of-year of Dec 31 is the
     * length of the year, 365 or 366.
     */
    private static int getDayCount(int targetYear) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(targetYear, 11, 31);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static String convertTimeToString(long time) {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return ft.format(time);
    }
}
