/*
 * Receives the service's reply on the Looper of the thread that created it, takes the parcelled
 * battery-log list out of the Bundle and passes it to the one callback its constructor stored,
 * then unbinds the ServiceConnection used for the request. Each constructor fills only one
 * callback field, so msg.what must match the constructor chosen; MessageSendAsyncTask derives both
 * from its own mWhat.
 */
package jp.co.welrirel.android.antitok.batterylog;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.kyocera.batterylog.IBatteryLogInfoCallback;

/**
 * メッセージ受信ハンドラ
 */
public class BatteryLogIncomingHandler extends Handler {
    private static final boolean DEBUG = false;
    private static final String TAG = "IncomingHandler";
    private IBatteryLogInfoCallbackSh mCallbackSh;
    private IBatteryLogInfoCallback mCallbackKddi;
    private ServiceConnection mConnection;
    private WeakReference<Context> mContext;

    /**
     * コンストラクタ
     *
     * @param context  コンテキスト
     * @param callback バッテリー消費量情報取得コールバックインターフェース
     * @param connection サービスコネクション
     */
    BatteryLogIncomingHandler(Context context, IBatteryLogInfoCallbackSh callback, ServiceConnection connection) {
        // Held weakly so a pending reply does not keep the Context alive; only mCallbackSh is set,
        // so this instance serves MSG_GET_BATTERY_LOG replies.
        mContext = new WeakReference<Context>(context);
        mCallbackSh = callback;
        mConnection = connection;
    }

    BatteryLogIncomingHandler(Context context, IBatteryLogInfoCallback callback, ServiceConnection connection) {
        mContext = new WeakReference<Context>(context);
        mCallbackKddi = callback;
        mConnection = connection;
    }

    // メッセージ種別に応じたコールバックへ結果を返し、サービスとの接続を解除する
    @Override
    public void handleMessage(Message msg) {
        // If the Context has been collected the reply is dropped: no callback runs and nothing is
        // unbound.
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        Bundle bundle = msg.getData();

        // The Bundle needs the app's class loader to rebuild BatteryLogSh objects from the parcel;
        // without it the list's classes may not be found.
        ClassLoader classLoader = context.getClassLoader();
        bundle.setClassLoader(classLoader);

        switch (msg.what) {
            case BatteryLogSh.MSG_GET_BATTERY_LOG:
                ArrayList<BatteryLogSh> batteryLogList = bundle.getParcelableArrayList(BatteryLogSh.BUNDLE_KEY_BATTERY_LOG_LIST);
                mCallbackSh.onResult(batteryLogList);
                break;
            case BatteryLogSh.MSG_GET_BATTERY_LOG_KDDI:
                ArrayList batteryLogKddiList = bundle.getParcelableArrayList(BatteryLogSh.BUNDLE_KEY_BATTERY_LOG_LIST);
                mCallbackKddi.onResult(batteryLogKddiList);
                break;
            default:
                super.handleMessage(msg);

        }
        // Runs for every message, including unknown codes, so one reply ends the binding.
        context.unbindService(mConnection);

    }

}
