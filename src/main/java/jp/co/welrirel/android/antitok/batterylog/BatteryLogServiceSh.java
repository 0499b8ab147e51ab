/*
 * Gives callers one asynchronous request: the constructor rejects a null Context or one lacking
 * PERMISSION_NAME, and getBatteryLogInfo hands the period and callback to a new
 * MessageSendAsyncTask, which binds to the service and reports through the callback later.
 */
package jp.co.welrirel.android.antitok.batterylog;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Date;

/**
 * バッテリーログ取得サービス
 */
public class BatteryLogServiceSh {

    static final String PERMISSION_NAME = "jp.co.welrirel.android.antitok.permission.GET_BATTERY_LOG";
    static String sErrorMsg = "Can't implemenmts 'batterylog.jar'. Please depends compile only.";
    private final Context mContext;
    private final String mSecurityToken;

    /**
     * コンストラクタ
     *
     * @param context      コンテキスト
     * @param securityToken セキュリティトークン値
     */
    public BatteryLogServiceSh(Context context, String securityToken) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // Checked once here, so a missing grant surfaces as SecurityException at construction
        // rather than at request time.
        if (context.checkSelfPermission(PERMISSION_NAME) != PackageManager.PERMISSION_GRANTED){
            throw new SecurityException("Permission:" + PERMISSION_NAME + " isn't granted");
        }
        mContext = context;
        mSecurityToken = securityToken;
    }

    /**
     * バッテリー消費量情報の取得
     *
     * @param from     FROM:取得範囲(期間)の開始日時を示すDate
     * @param to       TO:取得範囲(期間)の終了日時を示すDate
     * @param callback バッテリー消費量情報取得コールバックインターフェース
     * @throws IllegalArgumentException パラメータ不正時
     */
    public void getBatteryLogInfo(Date from, Date to, IBatteryLogInfoCallbackSh callback) {
        // Rejected up front because the task dereferences from and to and calls the callback
        // without null checks.
        if(from == null || to == null || callback == null){
            throw new IllegalArgumentException("some arguments are null:" + from +","+ to +","+ callback);
        }
        // A fresh task per request, since an AsyncTask instance can execute only once; execute()
        // is meant to be called on the main thread, and the callback later runs there too, from
        // onPostExecute or the reply handler.
        MessageSendAsyncTask messageSendAsyncTask = new MessageSendAsyncTask(from, to, mContext, callback);
        messageSendAsyncTask.execute();
    }

    /**
     * 同意アクティビティーを返す
     *
     * @return 同意アクティビティーは無いため常にnull
     */
    public ComponentName getConsentAgreementActivity() {
        return null;
    }

    /**
     * BatteryStatsのプロバイダが有効かチェックする
     *
     * @return 常にtrue
     */
    public boolean isEnable() {
        return true;
    }
}
