/*
 * Runs one request: doInBackground binds to AnomalyDetectionService in PACKAGE_NAME and blocks on
 * a latch until onServiceConnected supplies a Messenger, then onPostExecute on the main thread
 * sends a message carrying from and to with a replyTo Messenger over a new
 * BatteryLogIncomingHandler, which delivers the answer and unbinds. mWhat, fixed by the
 * constructor used, picks the message code, the callback field and the handler constructor
 * together. mService, mIsBound and mBoundWaitLatch are shared between the ServiceConnection
 * callbacks and both task phases. If binding or sending fails, the callback receives an empty list
 * instead.
 */
package jp.co.welrirel.android.antitok.batterylog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.kyocera.batterylog.IBatteryLogInfoCallback;

/**
 * メッセージ送信非同期タスク
 */
public class MessageSendAsyncTask extends AsyncTask<Void, Void, Void> {

    /** TAGログ */
    private static final String TAG = "MessageSendAsyncTask";
    private static final boolean DEBUG = false;

    /** コンテキスト */
    private WeakReference<Context> mContext;
    /** メッセージ送信用 */
    private Messenger mService;
    /** サービスが接続済みかどうかのフラグ */
    private boolean mIsBound = false;
    /** サービスに接続されるまで待機するためのラッチ */
    private CountDownLatch mBoundWaitLatch;
    /** 通信対象のパッケージ名 */
    private static final String PACKAGE_NAME = "jp.co.welrirel.android.antitok";
    /** 通信対象のクラス(サービス)名 */
    private static final String CLASS_NAME = "jp.co.welrirel.android.antitok.AnomalyDetectionService";

    /**
     * Set once per constructor to MSG_GET_BATTERY_LOG or MSG_GET_BATTERY_LOG_KDDI; only the
     * callback field matching it is non-null.
     */
    private final int mWhat;

    /** 取得範囲(期間)の開始日時を示すDate */
    private Date mFrom;

    /** 取得結果を返すコールバックインターフェース */
    private IBatteryLogInfoCallbackSh mCallbackSh;

    /** 取得範囲(期間)の終了日時を示すDate */
    private Date mTo;

    private IBatteryLogInfoCallback mCallbackKddi;

    /**
     * コンストラクタ
     *
     * @param from     FROM:取得範囲(期間)の開始日時を示すDate
     * @param to       TO:取得範囲(期間)の終了日時を示すDate
     * @param context  コンテキスト
     * @param callback 取得結果を返すコールバックインターフェース
     */
    public MessageSendAsyncTask(Date from, Date to, Context context, IBatteryLogInfoCallbackSh callback) {
        mFrom = from;
        mTo = to;
        mContext = new WeakReference<Context>(context);
        mCallbackSh = callback;
        mWhat = BatteryLogSh.MSG_GET_BATTERY_LOG;
    }

    public MessageSendAsyncTask(Date from, Date to, Context context, IBatteryLogInfoCallback callback) {
        mFrom = from;
        mTo = to;
        mContext = new WeakReference<>(context);
        mCallbackKddi = callback;
        mWhat = BatteryLogSh.MSG_GET_BATTERY_LOG_KDDI;
    }

    /**
     * サービス接続用のServiceConnection
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Called on the main thread, not the background thread blocked in await, so counting
            // down here releases doInBackground.
            mService = new Messenger(service);
            mIsBound = true;
            if (mBoundWaitLatch != null) {
                mBoundWaitLatch.countDown();
            }
        }

        // Clearing mService makes a later send fail with NullPointerException, which onPostExecute
        // treats as a failed send.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mIsBound = false;
            mBoundWaitLatch = null;
        }
    };

    /**
     * バックグランド処理
     * <p>
     * サービスへの接続
     *
     * @return 常にnull
     */
    @Override
    protected Void doInBackground(Void... params) {
        try {
            Intent i = new Intent();
            i.setPackage(PACKAGE_NAME);
            i.setClassName(PACKAGE_NAME, CLASS_NAME);
            // The period is sent as epoch milliseconds in the bind Intent and again as Date
            // objects in the request Bundle.
            i.putExtra("from", mFrom.getTime());
            i.putExtra("to", mTo.getTime());
            Context ctx = mContext.get();
            if (ctx == null) {
                return null;
            }

            // Created before bindService so a connection that arrives before await still counts it
            // down; await then returns at once.
            mBoundWaitLatch = new CountDownLatch(1);
            // Returning here leaves mIsBound false, so onPostExecute goes straight to the
            // empty-list fallback.
            if (!ctx.bindService(i, mConnection, Context.BIND_AUTO_CREATE)) {
                // 接続できない場合は待機せずに終了する
                return null;
            }
            // Blocks with no timeout until onServiceConnected runs.
            mBoundWaitLatch.await();
            mIsBound = true;
        } catch (InterruptedException e) {
            // An interrupt skips setting mIsBound; if the connection had not come up,
            // onPostExecute reports an empty list.
            Log.e(TAG, "Failed to wait:" + e);
        }

        return null;
    }

    /**
     * 後処理
     * <p>
     * サービスへ取得要求を送信し、失敗時は空リストをコールバックに返す
     *
     * @param result 未使用
     */
    @Override
    protected void onPostExecute(Void result) {
        boolean sendResult = false;
        if (mIsBound) {
            Message msg = Message.obtain(null, mWhat);
            Bundle bundle = new Bundle();
            bundle.putSerializable("from", mFrom);
            bundle.putSerializable("to", mTo);
            msg.setData(bundle);
            switch (mWhat) {
                case BatteryLogSh.MSG_GET_BATTERY_LOG:
                    // mContext.get() may already be null here; the handler then drops the reply in
                    // handleMessage without calling back.
                    BatteryLogIncomingHandler batteryLogIncomingHandler = new BatteryLogIncomingHandler(mContext.get(), mCallbackSh, mConnection);
                    msg.replyTo = new Messenger(batteryLogIncomingHandler);
                    break;
                case BatteryLogSh.MSG_GET_BATTERY_LOG_KDDI:
                    BatteryLogIncomingHandler batteryLogKddiIncomingHandler = new BatteryLogIncomingHandler(mContext.get(), mCallbackKddi, mConnection);
                    msg.replyTo = new Messenger(batteryLogKddiIncomingHandler);
                    break;
            }

            try {
                // mService is null if the service disconnected after binding; the resulting
                // NullPointerException is caught like a RemoteException and counted as a failed
                // send.
                mService.send(msg);
                sendResult = true;
            }catch (NullPointerException | RemoteException e) {
                    Log.e(TAG, "Send fail:" + e);
            }
        }

        // On any failed bind or send the caller still gets a callback, with an empty list.
        if (!sendResult) {
            Log.e(TAG, "Failed to send message");
            switch (mWhat) {
                case BatteryLogSh.MSG_GET_BATTERY_LOG:
                    List<BatteryLogSh> batteryLogList = new ArrayList<BatteryLogSh>();
                    mCallbackSh.onResult(batteryLogList);
                    break;
                case BatteryLogSh.MSG_GET_BATTERY_LOG_KDDI:
                    List<BatteryLogSh> batteryLogKddiList = new ArrayList<>();
                    // The empty BatteryLogSh list is converted so mCallbackKddi receives an empty
                    // BatteryLog list of its own type.
                    mCallbackKddi.onResult(BatteryLogSh.convertFromBatteryLogSh(batteryLogKddiList));
                    break;
            }
        }
    }

}
