/*
 * Schedules three one-shot AlarmManager alarms: the new-contents check, the app update check and
 * the information reminder. Each one has its own broadcast PendingIntent, told apart by intent
 * type and extra. Each setter cancels the current alarm of its kind and picks a time: a random
 * offset from now when none is stored, otherwise the given or saved time. It then moves that time
 * into the 6:00–23:00 local window with reviseCanNotifyAlarmTime, sets an RTC alarm, and saves the
 * time through PreferenceUtils. The time is saved when it changed, and always on a first run or a
 * retry. All random choices share one Random instance.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.receiver.NewContentsAlarmReceiver;
import sharp.jp.android.makersiteappli.receiver.ShAppsUpdateAlarmReceiver;
import sharp.jp.android.makersiteappli.receiver.ShshowInfoAlarmReceiver;

public class AlarmUtils {
    /**
     * The debug flag switches the alarms to short intervals measured in minutes or seconds instead
     * of hours.
     */
    private static boolean DEBUG = DebugConfig.DEBUG;
    private static final String TAG_CLASS = "[AlarmUtils]";
    private static final String TAG_SHAPPS = "ShAppsVer";
    private static final String TAG_NEW_CONTENTS = "NewContents";
    private static final String TAG_SHSHOW_INFO = "ShshowInfo";

    /**
     * These are the result codes of isCanNotifyAlarmTime. PREVIOUS means the hour is at or after
     * the end hour, so the alarm moves to the next day; TODAY means the hour is before the start
     * hour, so the alarm moves later on the same day.
     */
    private static final int TIME_IN_RANGE = 0;
    private static final int TIME_OUT_OF_RAGNE_PREVIOUS = 1;
    private static final int TIME_OUT_OF_RAGNE_TODAY = 2;

    /**
     * One shared Random supplies every random offset in this class.
     */
    private static final Random mRandom = new Random();

    /**
     * This extra and the intent type both carry the alarm id, so the receiver can tell which alarm
     * fired.
     */
    public static final String EXTRA_ALARM_ID = "alarm_id";
    public static final String ID_APPS_UPDATE = "id_app_update";
    public static final String ID_NEW_CONTENTS = "id_new_contents";
    public static final String ID_SHSHOW_INFO = "id_shshow_info";

    /**
     * The upper bound, in hours, of the first information reminder: nextInt(720) gives 0 to 719
     * whole hours.
     */
    public static final int SHSHOW_INFO_FIRST = 720;
    /**
     * The window in which alarms may fire is from START_HOUR inclusive to END_HOUR exclusive, so
     * 23:00 itself is already outside it.
     */
    private static final int START_HOUR = 6;
    private static final int END_HOUR = 23;
    private static final long INTERVAL_3_MINUTES = 180*1000; // 3分
    private static final long INTERVAL_8_HOURS = 28800*1000; //8時間
    /**
     * The L suffix makes the multiplication long; 2,592,000,000 would overflow an int.
     */
    public static final long INTERVAL_MONTH = 2592000*1000L;//24hours * 30days
    public static final long INTERVAL_ON_DEBUG_MODE = 1000*60;//1分
    public static final long INTERVAL_WEEK =604800*1000;//1週間
    public static final long DEBUG_INTERVAL_APPS_UPDATE_CHECK = 2* 1000*60;//2分
    private static final long DEBUG_INTERVAL_APPS_UPDATE_RETRY = 1000 * 15; //15秒

    /**
     * しゃぷ通新着チェックアラームをセットする
     */
    public static final void setCheckNewContentsAlarm(Context context) {
        // Reads the saved time; 0 means nothing is saved yet. Revision only checks the hour of
        // day, so a saved time in the past that falls inside the window is kept, and AlarmManager
        // delivers an alarm with a past time right away.
        boolean isDebug = DEBUG;

        // アラームの作成
        AlarmManager am = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        // The old alarm is cancelled first, so only one new-contents alarm is ever pending.
        cancelCheckNewContentsAlarm(context);

        PendingIntent pending = createNewContentsAlarmIntent(context);

        // 1.新着チェックを開始する時刻を決定する。
        // 保存済みのアラーム時刻を取得する
        long alarmTime = PreferenceUtils.getNewContentsAlarm(context);
        long savedAlarmTime = alarmTime;

        // アラームのセット
        long nowTime = System.currentTimeMillis();
        // On a first run the offset is a random value below 86,400,000 ms, or one minute in debug;
        // it is added to now and then revised.
        if (alarmTime == 0L) {
            // 1.1 過去設定がなければ、現在時刻から24時間以内のランダムな時刻にセットする。
            long interval = isDebug ? INTERVAL_ON_DEBUG_MODE : (long)mRandom.nextInt(1000 * 3600 * 24);

            alarmTime = nowTime + interval;

            // 時間修正
            alarmTime = reviseCanNotifyAlarmTime(alarmTime);
        } else {
            // 1.2 時間修正
            alarmTime = reviseCanNotifyAlarmTime(alarmTime);
        }

        // 2.アラームをセットする
        am.set(AlarmManager.RTC, alarmTime, pending);

        // 3.SharedPreferenceへの保存
        // 修正があった場合のみ保存する。
        String logIntervalComment = "";
        // A first run always saves, because now plus an offset never equals the stored 0. A stored
        // time is saved again only when revision moved it.
        if (alarmTime != savedAlarmTime) {
            // 過去設定と異なれば、時間修正済みなので保存する
            PreferenceUtils.saveNewContentsAlarm(context, alarmTime);
            logIntervalComment = ", saved = " + getDate(alarmTime)
                    + "(" + alarmTime + ")";
        }

        CommonUtils.logDebug(AlarmUtils.TAG_NEW_CONTENTS + TAG_CLASS
                ,  "setCheckNewContentsAlarm: "
                        + "alarm is set at " + getDate(alarmTime)
                        + "(" + alarmTime + "), "
                        + "current = " + getDate(nowTime)
                        + "(" + nowTime + ")"
                        + logIntervalComment);
    }

    /**
     * しゃぷ通新着チェックアラームキャンセル
     */
    public static final void cancelCheckNewContentsAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        // AlarmManager.cancel matches by intent equality, which compares component and type but
        // not extras, so an intent rebuilt the same way finds the pending alarm.
        am.cancel(createNewContentsAlarmIntent(context));
    }

    /**
     * しゃぷ通新着チェックアラームのインテントの生成
     * @return インテント
     */
    private static final PendingIntent createNewContentsAlarmIntent(Context context) {
        // Alarm用ブロードキャストレシーバーの呼び出し

        Intent newContentsAlarm = new Intent(context, NewContentsAlarmReceiver.class);
        // All three alarms use request code 0, so the distinct type is what keeps their
        // PendingIntents separate; an extra alone would not.
        newContentsAlarm.setType(ID_NEW_CONTENTS);
        newContentsAlarm.putExtra(EXTRA_ALARM_ID, ID_NEW_CONTENTS);

        // FLAG_IMMUTABLE is added only when CommonUtils.isMorHigher() returns true; otherwise no
        // flags are used.
        int flags = 0;
        if (CommonUtils.isMorHigher()) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(context, 0, newContentsAlarm, flags);
    }

    /**
     * Alarmの仕掛け
     */
    public static final void setShAppsUpdateAlarm(Context ctx, long alarmTime) {

        // A null context is ignored, and the current alarm stays as it is.
        if (ctx == null) {
            return;
        }

        // 現在のシステム時間の取得
        long currentTime = System.currentTimeMillis();


        // 1.アラームのキャンセル
        cancelShAppsUpdateAlarmIntent(ctx.getApplicationContext());

        // 2.新しいアラームのセット
        // 2.1 アラーム設定する時刻の決定
        int interval = DEBUG ? mRandom.nextInt(1000 * 60) : mRandom.nextInt(1000 * 3600 * 12);
        // The application context is used both to cancel and to build the intent, so the alarm is
        // not tied to a short-lived component.
        PendingIntent pending = createShAppsUpdateAlarmIntent(ctx.getApplicationContext());

        // A zero alarmTime means the first run. The time becomes now plus 3 minutes plus a random
        // value below 12 hours (below 1 minute in debug), is revised into the window, and is
        // always saved. For example, now at 21:00 plus 3 minutes plus 5 hours lands on 02:03 the
        // next day, which revision moves to a random time after 06:00 that day.
        if (alarmTime == 0L) {
            CommonUtils.logDebug(AlarmUtils.TAG_SHAPPS + TAG_CLASS,"setShAppsUpdateAlarm: set first time.");
            alarmTime = currentTime + INTERVAL_3_MINUTES + interval ;
            alarmTime = reviseCanNotifyAlarmTime(alarmTime);

            //2.2 次のアラームタイムをSharedPreferenceへ保存し、アラームをセットする
            setAlarmAndSaveNextAlarm(ctx, alarmTime, pending, true);
        } else {
            // A given time is only revised, and it is saved only if revision changed it.
            CommonUtils.logDebug(AlarmUtils.TAG_SHAPPS + TAG_CLASS,"setShAppsUpdateAlarm: set again.");
            //2.3 時間修正
            long revisedTime = reviseCanNotifyAlarmTime(alarmTime);

            // 2.4 時間修正で過去設定と異なる場合のみ保存する。
            boolean isDiff = false;
            if (revisedTime != alarmTime) {
                isDiff = true;
            }
            // isDiff decides whether the revised time is saved; the alarm is set either way.
            setAlarmAndSaveNextAlarm(ctx, revisedTime, pending, isDiff);
        }
    }

    /**
     * アラームを解除する
     */
    public static final void cancelShAppsUpdateAlarmIntent(Context ctx) {
        // Cancelling rebuilds the same PendingIntent that createShAppsUpdateAlarmIntent returns,
        // so the match depends on both methods building the intent the same way.
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        am.cancel(createShAppsUpdateAlarmIntent(ctx));
    }

    /**
     * インテントの生成
     *
     * @return インテント
     */
    public static final PendingIntent createShAppsUpdateAlarmIntent(Context ctx) {
        // Alarm用ブロードキャストレシーバーの呼び出し
        Intent updateCheck = new Intent(ctx, ShAppsUpdateAlarmReceiver.class);
        updateCheck.putExtra(EXTRA_ALARM_ID, ID_APPS_UPDATE);
        updateCheck.setType(ID_APPS_UPDATE);

        int flags;
        // FLAG_CANCEL_CURRENT is always set, so each call replaces any existing matching
        // PendingIntent with a new one. FLAG_IMMUTABLE is added when isMorHigher() is true.
        if (!CommonUtils.isMorHigher()) {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(ctx, 0, updateCheck, flags);
    }

    /**
     * アラームのセットと次のアラーム時刻の保存
     * @param saveNext 設定時刻を保存するか否か。falseの場合は保存しない。
     */
    static final void setAlarmAndSaveNextAlarm(Context ctx,
                                                       long alarmTime, PendingIntent pending, boolean saveNext) {
        // The current time is read only for the debug log.
        long currentTime = System.currentTimeMillis();

        String logIntervalComment = "";
        // The time is saved before the alarm is set, so the stored next-check time matches the
        // scheduled one.
        if (saveNext) {
            PreferenceUtils.saveNextCheckTimeForShAppsUpdate(ctx, alarmTime);
            logIntervalComment = ", saved = " + getDate(alarmTime)
                    + "(" + alarmTime + ")";
        }

        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a sleeping device receives the alarm when it next
        // wakes.
        am.set(AlarmManager.RTC, alarmTime, pending);

        CommonUtils.logDebug(AlarmUtils.TAG_SHAPPS + TAG_CLASS
                ,  "setAlarmAndSaveNextAlarm: "
                        + "alarm is set at " + getDate(alarmTime)
                        + "(" + alarmTime + "), and "
                        + "current = " + getDate(currentTime)
                        + "(" + currentTime + ")"
                        + logIntervalComment);
    }

    /**
     * 通知可能な時間かどうかをチェックする。
     *
     * @param argAlarmTime アラーム時刻
     * @return 通知可能な時間ならTIME_IN_RANGE、そうでなければTIME_OUT_OF_RAGNE_PREVIOUS/
     *         TIME_OUT_OF_RAGNE_TODAYのどちらか
     */
    static int isCanNotifyAlarmTime(long argAlarmTime) {
        // Checks against the default 6–23 window.
        return isCanNotifyAlarmTime(argAlarmTime, START_HOUR, END_HOUR);
    }

    /**
     * 通知可能な時間かどうかをチェックする。
     *
     * @param argAlarmTime   UTCミリ秒
     * @param argNotifyStart 通知可能時間の開始時刻
     * @param argNotifyEnd   通知可能時間の終了時刻
     * @return 通知可能な時間ならTIME_IN_RANGE、終了時刻以降ならTIME_OUT_OF_RAGNE_PREVIOUS
     *         そうでなければTIME_OUT_OF_RAGNE_TODAY
     */
    static int isCanNotifyAlarmTime(long argAlarmTime, int argNotifyStart, int argNotifyEnd) {
        // The window must satisfy 0 <= start < end <= 23; anything else, including an empty window
        // or an end of 24, throws.
        if (argNotifyStart >= argNotifyEnd || argNotifyStart < 0 || argNotifyStart >= 24 || argNotifyEnd < 0 || argNotifyEnd >= 24) {
            throw new IllegalArgumentException();
        }

        if (argAlarmTime < 0) {
            throw new IllegalArgumentException();
        }

        // Calendar.getInstance uses the default time zone, so the hour is local time.
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(argAlarmTime);

        // With 6 and 23: 05:10 gives TODAY, 06:00 and 22:59 give IN_RANGE, and 23:00 or 23:30 give
        // PREVIOUS.
        int hour = ca.get(Calendar.HOUR_OF_DAY); //時
        if (argNotifyStart <= hour && hour < argNotifyEnd) { //開始時刻以上終了時刻未満なら範囲内
            return TIME_IN_RANGE;
        } else if (hour >= argNotifyEnd) { //終了時刻以降なら翌日に回す
            return TIME_OUT_OF_RAGNE_PREVIOUS;
        } else { //開始時刻前なら当日
            return TIME_OUT_OF_RAGNE_TODAY;
        }
    }

    /**
     * アラーム設定時刻を6:00から23:00の間になるように設定しなおす。
     *
     * @param argAlarmTime アラーム時刻
     * @return 時間を修正したUTCミリ秒
     */
    public static long reviseCanNotifyAlarmTime(long argAlarmTime) {

        return reviseCanNotifyAlarmTime(argAlarmTime, START_HOUR, END_HOUR);
    }

    /**
     * アラーム設定時刻を通知可能時間内になるように設定しなおす。
     * @param argAlarmTime アラーム時刻
     * @param argNotifyStart 通知可能時間の開始時刻
     * @param argNotifyEnd 通知可能時間の終了時刻
     * @return 時間を修正したUTCミリ秒
     */
    static long reviseCanNotifyAlarmTime(long argAlarmTime, int argNotifyStart, int argNotifyEnd) {
        // Uses the same window and negative-time checks as isCanNotifyAlarmTime.
        if (argNotifyStart >= argNotifyEnd || argNotifyStart < 0 || argNotifyStart >= 24 || argNotifyEnd < 0 || argNotifyEnd >= 24) {
            throw new IllegalArgumentException();
        }

        if (argAlarmTime < 0) {
            throw new IllegalArgumentException();
        }

        //受け取ったalarmTimeが通知可能な時間であれば、補正を行わない
        int tmp = isCanNotifyAlarmTime(argAlarmTime);
        // An alarm already inside the window is returned unchanged; otherwise it is moved to the
        // start hour and a random offset is added.
        switch (tmp) {
            // Example: 23:40 on day 1 plus one day, set to 06:00:00.000 and plus a random value
            // below 17 hours, lands between 06:00 and 22:59:59.999 on day 2.
            case TIME_OUT_OF_RAGNE_PREVIOUS:
                Calendar ca = Calendar.getInstance();

                ca.setTimeInMillis(argAlarmTime);  //設定時間
                ca.add(Calendar.DATE, 1);  //1日足す

                setAtJustTime(ca, argNotifyStart);  //開始時刻へ設定
                long revisedTime = addRandomInterval(ca.getTimeInMillis(), argNotifyStart, argNotifyEnd); //ランダムな時間を足す

                CommonUtils.logDebug(TAG_CLASS + AlarmUtils.TAG_SHAPPS + "/" + AlarmUtils.TAG_NEW_CONTENTS
                        ,  "reviseCanNotifyAlarmTime: revise from " + getDate(argAlarmTime) + " to " + getDate(revisedTime));
                argAlarmTime = revisedTime;
                break;
            // Example: 04:15 becomes 06:00 on the same day plus a random value below 17 hours.
            case TIME_OUT_OF_RAGNE_TODAY:
                Calendar ca2 = Calendar.getInstance();

                ca2.setTimeInMillis(argAlarmTime);  //設定時間

                setAtJustTime(ca2, argNotifyStart);  //開始時刻へ設定
                long revisedTime2 = addRandomInterval(ca2.getTimeInMillis(), argNotifyStart, argNotifyEnd); //ランダムな時間を足す

                CommonUtils.logDebug(TAG_CLASS + AlarmUtils.TAG_SHAPPS + "/" + AlarmUtils.TAG_NEW_CONTENTS
                        ,  "reviseCanNotifyAlarmTime: revise from " + getDate(argAlarmTime) + " to " + getDate(revisedTime2));
                argAlarmTime = revisedTime2;
                break;
            // Only the log is written here, and the time passes through unchanged.
            case TIME_IN_RANGE:
            default:
                //何もしない
                CommonUtils.logDebug(TAG_CLASS + AlarmUtils.TAG_SHAPPS + "/" + AlarmUtils.TAG_NEW_CONTENTS
                        ,  "reviseCanNotifyAlarmTime:" + "Don't have to revise. time = " + getDate(argAlarmTime));
                break;
        }

        // The returned time always has an hour inside the window, but it may still lie in the
        // past.
        return argAlarmTime;
    }

    /**
     * Calendarクラスに渡された日付・時刻データの時刻を指定時刻に設定します（分以下は0）
     * @param cal Calendarクラスのインスタンス
     * @param justTime 指定時刻
     */
    static void setAtJustTime(final Calendar cal, final int justTime) {
        // Only the time of day changes; the date in the Calendar is kept, and the caller's
        // instance is changed in place.
        if (cal == null) {
            throw new IllegalArgumentException();
        }
        if (justTime < 0 || justTime >= 24) {  //justTimeが0時から23時ではないとき、例外を送出
            throw new IllegalArgumentException();
        }

        cal.set(Calendar.HOUR_OF_DAY, justTime);  //指定時にセットする
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);  //残りは全て0にセットする
    }

    /**
     * alarmTimeにランダムな時間を足す。
     * @param argTime ミリ秒
     * @param argNotifyStart 任意の時間の開始時刻
     * @param argNotifyEnd 任意の時間の終了時刻
     * @return ミリ秒
     */
    static long addRandomInterval(final long argTime, final int argNotifyStart, final int argNotifyEnd) {
        if (argNotifyStart >= argNotifyEnd || argNotifyStart < 0 || argNotifyStart >= 24 || argNotifyEnd < 0 || argNotifyEnd >= 24) {
            throw new IllegalArgumentException();
        }

        if (argTime < 0) {
            throw new IllegalArgumentException();
        }

        // The bound is the window length in milliseconds; for 6–23 that is 17 × 3,600,000 =
        // 61,200,000, so the result lies in [argTime, argTime + 61,200,000). The largest possible
        // window, 23 hours, still fits in an int.
        return mRandom.nextInt((argNotifyEnd - argNotifyStart) * 3600 * 1000) + argTime;
    }

    /**
     * しゃぷ通アプリの最新バージョンチェックアラームの再設定をする
     * @param ctx Context
     * @param interval ミリ秒
     */
    public static void reTry(Context ctx, long interval) {
        // Reschedules the update check at now plus interval, revised into the window. It
        // increments the retry counter and always saves the new time; a null context changes
        // nothing.
        if (ctx == null) {
            return;
        }

        // 1.アラームのキャンセル
        cancelShAppsUpdateAlarmIntent(ctx);

        // 2.新しいアラームのセット
        // 2.1 次回アラームタイムの決定
        long alarmTime = System.currentTimeMillis() + interval;
        alarmTime = AlarmUtils.reviseCanNotifyAlarmTime(alarmTime);

        // 2.2 リトライカウンターの処理
        PreferenceUtils.incrementRetryCounterForShAppsUpdate(ctx);

        // 2.3 アラームのセットと次回アラームタイムをSharedPreferenceへ保持
        PendingIntent pending = createShAppsUpdateAlarmIntent(ctx.getApplicationContext());
        setAlarmAndSaveNextAlarm(ctx, alarmTime, pending, true);
    }

    /**
     * しゃぷ通アプリの最新バージョンチェックアラームの再設定をする
     * @param ctx Context
     */
    public static void reTryAfter24hours(Context ctx) {
        // Outside debug, the jitter lies between -2 hours inclusive and +2 hours exclusive; in
        // debug it is 0.
        int addingIntervalBy24hours = DEBUG ? 0 : mRandom.nextInt(1000 * 3600 * 4) - (1000 * 3600 * 2);
        // The base delay is 24 hours, or 15 seconds in debug; for example, with a jitter of -1.5
        // hours the retry falls 22.5 hours from now before revision.
        long intervalBy24Hours =  (DEBUG ? DEBUG_INTERVAL_APPS_UPDATE_RETRY
                : (1000 * 3600 * 24));
        AlarmUtils.reTry(ctx, intervalBy24Hours + addingIntervalBy24hours);
    }

    /**
     * あらかじめ設定したフォーマット方式の日付を表す文字列を取得する。
     * @param time ミリ秒
     * @return 日付文字列
     */
    public static final String getDate(long time) {
        // A new SimpleDateFormat is made on each call, and it formats in the default time zone.
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        return sdf.format(date);
    }

    /**
     * DEBUGフラグを取得する。
     * @return DEBUGフラグ
     */
    public static boolean getDebugFlag() {
        return DEBUG;
    }


    /**
     * しゃぷ通インフォメーションリマインダーをセットする
     */
    public static final void setShshowInfoAlarm(Context context) {
        // Follows the same flow as setCheckNewContentsAlarm, but for the information reminder and
        // with its own stored time.
        boolean isDebug = DEBUG;

        // アラームの作成
        AlarmManager am = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        cancelShshowInfoAlarm(context);

        PendingIntent pending = createShshowInfoAlarmIntent(context);

        // 1.インフォメーション通知の時刻を決定する。
        // 保存済みのアラーム時刻を取得する
        long alarmTime = PreferenceUtils.getShshowInfoAlarm(context);
        long savedAlarmTime = alarmTime;

        // アラームのセット
        long nowTime = System.currentTimeMillis();
        // On a first run the offset is 0 to 719 whole hours, or one minute in debug; the int from
        // nextInt is cast to long before multiplying, so the milliseconds do not overflow.
        if (alarmTime == 0L) {
            // 1.1 過去設定がなければ、現在時刻から720時間以内のランダムな時刻にセットする。
            long interval = isDebug ? INTERVAL_ON_DEBUG_MODE : (long)mRandom.nextInt(SHSHOW_INFO_FIRST) * 3600 * 1000;

            alarmTime = nowTime + interval;

            // 時間修正
            alarmTime = reviseCanNotifyAlarmTime(alarmTime);
        } else {
            // 1.2 時間修正
            alarmTime = reviseCanNotifyAlarmTime(alarmTime);
        }

        // 2.アラームをセットする
        am.set(AlarmManager.RTC, alarmTime, pending);

        // 3.SharedPreferenceへの保存
        // 修正があった場合のみ保存する。
        String logIntervalComment = "";
        // As with the new-contents alarm, a first run always saves, and a stored time is saved
        // again only when revision moved it.
        if (alarmTime != savedAlarmTime) {
            // 過去設定と異なれば、時間修正済みなので保存する
            PreferenceUtils.saveShshowInfoAlarm(context, alarmTime);
            logIntervalComment = ", saved = " + getDate(alarmTime)
                    + "(" + alarmTime + ")";
        }

        CommonUtils.logDebug(AlarmUtils.TAG_SHSHOW_INFO + TAG_CLASS
                ,  "setShshowInfoAlarm: "
                        + "alarm is set at " + getDate(alarmTime)
                        + "(" + alarmTime + "), "
                        + "current = " + getDate(nowTime)
                        + "(" + nowTime + ")"
                        + logIntervalComment);
    }

    /**
     * しゃぷ通インフォメーションアラームキャンセル
     */
    public static final void cancelShshowInfoAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(
                Context.ALARM_SERVICE);
        // Cancel finds the alarm by rebuilding the same intent type and component.
        am.cancel(createShshowInfoAlarmIntent(context));
    }

    /**
     * しゃぷ通インフォメーションアラームのインテントの生成
     * @return インテント
     */
    private static final PendingIntent createShshowInfoAlarmIntent(Context context) {
        // Alarm用ブロードキャストレシーバーの呼び出し

        Intent shshowInfoAlarm = new Intent(context, ShshowInfoAlarmReceiver.class);
        // A type distinct from the other two alarms keeps this PendingIntent separate despite the
        // shared request code 0.
        shshowInfoAlarm.setType(ID_SHSHOW_INFO);
        shshowInfoAlarm.putExtra(EXTRA_ALARM_ID, ID_SHSHOW_INFO);

        // Uses the same flag rule as the new-contents intent: FLAG_IMMUTABLE only when
        // isMorHigher() is true.
        int flags = 0;
        if (CommonUtils.isMorHigher()) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        }

        return PendingIntent.getBroadcast(context, 0, shshowInfoAlarm, flags);
    }

}
