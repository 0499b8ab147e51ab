/*
 * Downloads an application package through the system DownloadManager, one at a time, and reports
 * progress and the result to a caller's listener. startDownload checks the content fields and
 * creates a CustomDownloader, kept in a static field. Its constructor enqueues the request,
 * registers itself for download-complete broadcasts and starts polling progress through a Handler.
 * When the broadcast for its own id arrives, it stops polling, posts a notification on success,
 * calls onFinish or onError, and then clears the static field. Each content's file is its id plus
 * .apk under the app's external downloads directory, and that same path is the notification tag
 * that cancel and delete rely on.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * ダウンロード処理
 * DownloadManager経由でダウンロード処理を行う
 */
public class DownloaderApplicationFp {

    /** ログ用タグ定義 */
    private static final String LOG_TAG = DownloaderApplicationFp.class.getSimpleName();

    /**
     * Shared by every notification; the file path used as the tag is what tells them apart, so
     * notify and cancel must pass the same path.
     */
    private static final int NOTIFY_ID = 1;

    /**
     * シングルトンインスタンス
     */
    private static DownloaderApplicationFp sDownloaderApplicationFp;

    /**
     * コールバックリスナ
     */
    public interface OnDownloadListener {
        void onStart(long downloadId);

        void onUpdateProgress(int percent);

        void onFinish(Uri uri, String packageName);

        void onError();
    }

    /**
     * ContentDetailのラッパー
     */
    private static class WrapContent {
        private ContentDetail mContentDetail;

        WrapContent(ContentDetail contentDetail) {
            mContentDetail = contentDetail;
        }

        public String getUrl() {
            // The download URL comes from the sub-data field and the package name from the binary
            // data field; startDownload rejects content where either is empty.
            return mContentDetail.getSubData();
        }

        public String getPackageName() {
            return mContentDetail.getBinaryData();
        }

        public String getApplicationName() {
            return mContentDetail.getTitle();
        }

        public String getContentId() {
            return mContentDetail.getId();
        }

        public String getGenreId() {
            // Every notification built from this wrapper carries the fixed genre id 1.
            return "1";
        }

        public String getSchemeUrl() {
            return mContentDetail.getSchemeUrl();
        }

        public ContentDetail getRawData() {
            return mContentDetail;
        }
    }

    /**
     * クラス外部からのインスタンス生成を防止
     */
    private DownloaderApplicationFp() {
    }

    /**
     * インスタンス取得.
     *
     * @return ユニークインスタンス
     */
    public static synchronized DownloaderApplicationFp getInstance() {
        // Created lazily under the class lock. The instance holds no fields of its own; the active
        // download lives in the static sCustomDownloader.
        if (sDownloaderApplicationFp == null) {
            sDownloaderApplicationFp = new DownloaderApplicationFp();
        }
        return sDownloaderApplicationFp;
    }

    /**
     * Returns false without side effects when context, listener, URL, content id, package name or
     * application name is missing, or when the current downloader has not completed. Otherwise it
     * returns true after the new downloader's constructor has already started the transfer.
     */
    public boolean startDownload(Context context, ContentDetail contentDetail, OnDownloadListener handler) {
        if (contentDetail != null) {
            WrapContent wrapContent = new WrapContent(contentDetail);
            if (context != null && handler != null
                    && !TextUtils.isEmpty(wrapContent.getUrl())
                    && !TextUtils.isEmpty(wrapContent.getContentId())
                    && !TextUtils.isEmpty(wrapContent.getPackageName())
                    && !TextUtils.isEmpty(wrapContent.getApplicationName())
                    && !(sCustomDownloader != null && sCustomDownloader.isDownloading())) {

                // Replaces the field; a downloader whose mIsCompleted is true no longer blocks
                // this, even while it is still referenced.
                sCustomDownloader = new CustomDownloader(context, handler, wrapContent);
                return true;
            }
        }

        return false;
    }

    /**
     * At most one active downloader. It is set by startDownload and cleared on a completion whose
     * record could be read, or on cancel.
     */
    private static CustomDownloader sCustomDownloader;

    private static class CustomDownloader extends BroadcastReceiver {
        Context mContext;
        OnDownloadListener mListener;
        private DownloadManager mDownloadManager;
        private WrapContent mContentDetail;
        long mDownloadId;
        boolean mIsCompleted = false;

        /**
         * Polling waits 200 ms while no bytes have arrived and 3000 ms once data is flowing.
         */
        private static final int PROGRESS_INTERVAL_UNTIL_FIRST_UPDATE = 200;
        private static final int PROGRESS_INTERVAL_AFTER_FIRST_UPDATE = 3000;

        /**
         * new Handler() binds to the calling thread's Looper, so the downloader must be created on
         * a thread that has one. Each message runs one checkProgress pass, which queues the next.
         */
        private Handler mProgressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                checkProgress();
            }
        };

        CustomDownloader(Context context, OnDownloadListener listener, WrapContent contentDetail) {

            mContext = context;
            mListener = listener;
            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            mContentDetail = contentDetail;

            // Creating the object is what begins the transfer.
            startDownload();
        }

        private void startDownload() {
            Uri uri = Uri.parse(mContentDetail.getUrl());
            // The destination is derived from the content id; the same path is later used for the
            // notification tag and for deletion.
            File downloadFile = DownloaderApplicationFp.getDownloadFile(mContext, getRawData());

            // Removes a file left at that path by an earlier download before the new request is
            // enqueued.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }

            DownloadManager.Request mRequest = new DownloadManager.Request(uri);
            mRequest.setTitle(String.format(mContext.getString(R.string.versionup_notify_register), mContentDetail.getApplicationName()));
            // The package MIME type is set explicitly; a running notification is shown, but the
            // download is kept out of the Downloads UI.
            mRequest.setMimeType("application/vnd.android.package-archive");
            mRequest.setDestinationUri(Uri.fromFile(downloadFile));
            mRequest.setShowRunningNotification(true);
            mRequest.setVisibleInDownloadsUi(false);

            // ダウンロードを開始
            mDownloadId = mDownloadManager.enqueue(mRequest);
            // The receiver compares broadcasts against mDownloadId, which exists only once enqueue
            // has returned.
            registerReceiver();

            startProgress();
        }

        public boolean isDownloading() {
            // True from construction until the matching completion broadcast or cancelDownload
            // sets mIsCompleted.
            return !mIsCompleted;
        }

        private void startProgress() {
            // The first progress check is queued immediately, and onStart receives the id that
            // enqueue returned.
            mProgressHandler.sendEmptyMessage(0);
            if (mListener != null) {
                mListener.onStart(mDownloadId);
            }
        }

        private void checkProgress() {

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mDownloadId);
            final Cursor cursor = mDownloadManager.query(query);
            // With no row yet, the check is retried after 200 ms while the download is not
            // complete.
            if (!cursor.moveToFirst()) {
                if (!mIsCompleted) {
                    int interval = PROGRESS_INTERVAL_UNTIL_FIRST_UPDATE;
                    mProgressHandler.sendEmptyMessageDelayed(0, interval);
                } else {
                    mProgressHandler = null;
                }
            } else {
                // Progress is a whole percentage truncated from the byte counts: 1500000 of
                // 3000000 bytes gives 50.0 and reports 50, and an unknown total of -1 reports 0.
                int totalBytes = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytesSoFar = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                long total = cursor.getLong(totalBytes);
                long current = cursor.getLong(bytesSoFar);

                double progress = 0;
                // 総サイズが不明(-1)の場合は0%とする
                if (total != -1) {
                    progress = current * 100.0 / total;
                }

                mListener.onUpdateProgress((int) progress);

                // The interval stays at 200 ms until the first byte arrives, then becomes one
                // check every 3000 ms.
                int interval = current == 0 ? PROGRESS_INTERVAL_UNTIL_FIRST_UPDATE : PROGRESS_INTERVAL_AFTER_FIRST_UPDATE;
                mProgressHandler.sendEmptyMessageDelayed(0, interval);
            }
            cursor.close();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver sees completion broadcasts for every download, so other actions and
            // other ids are ignored.
            if (!intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                return;
            }

            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // ダウンロード対象のIDが違う場合は無視する
            if (id != mDownloadId) {
                return;
            }

            // Marks completion and stops polling before querying, so no further progress callbacks
            // follow.
            mIsCompleted = true;
            mProgressHandler.removeMessages(0);
            mProgressHandler = null;

            // 完了した場合
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = mDownloadManager.query(query);

            // ダウンロードのレコードが存在しない場合はファイルを削除する
            if (!cursor.moveToFirst()) {
                cursor.close();
                File downloadFile = DownloaderApplicationFp.getDownloadFile(mContext, getRawData());
                if (downloadFile != null && downloadFile.exists()) {
                    downloadFile.delete();
                }
            } else {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                int status = cursor.getInt(columnIndex);
                int reason = cursor.getInt(reasonIndex);

                // On success, the local URI from the record goes to the notification and to
                // onFinish with the package name. On failure, a toast is shown and onError is
                // called. Any other status reports nothing.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    Uri uri = Uri.parse(cursor.getString(fileUriIdx));

                    setNotification(uri);
                    if (mListener != null) {
                        mListener.onFinish(uri, mContentDetail.getPackageName());
                    }

                    CommonUtils.logInfo(LOG_TAG, "DownloadCompleted "
                            + "pn:" + mContentDetail.getPackageName()
                            + ", id=" + mDownloadId + " status=" + status + " reason=" + reason + " uri=" + uri);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    Toast.makeText(mContext, R.string.content_detail_url_error_toast, Toast.LENGTH_SHORT).show();
                    mListener.onError();
                }

                cursor.close();
                // Unregistering and clearing the static field happen only once a record was read,
                // and that is what lets startDownload accept a new download.
                mContext.unregisterReceiver(this);
                sCustomDownloader = null;
            }
        }

        /**
         * A tap on this notification opens the content's scheme URL as a browsable VIEW intent
         * carrying the content and genre ids. FLAG_ONE_SHOT lets the PendingIntent fire once, and
         * auto-cancel removes the notification when it is tapped.
         */
        private void setNotification(Uri uri) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.addCategory(Intent.CATEGORY_BROWSABLE);
            intent2.setData(Uri.parse(mContentDetail.getSchemeUrl()));
            intent2.putExtra("Content id", mContentDetail.getContentId());
            intent2.putExtra("EX_LIST_CONTENT_GENRE_ID", mContentDetail.getGenreId());

            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent2, PendingIntent.FLAG_ONE_SHOT);

            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);

            String title = mContentDetail.getApplicationName();
            builder.setTicker(String.format(mContext.getString(R.string.UI_DETAIL_09), title));
            builder.setAutoCancel(true);
            builder.setContentTitle(String.format(mContext.getString(R.string.versionup_notify_title), title));
            builder.setContentText(mContext.getString(R.string.versionup_notify_subtitle));
            builder.setContentIntent(pendingIntent);
            File file = DownloaderApplicationFp.getDownloadFile(mContext, getRawData());
            // Tagged with the download file path, so delete can cancel it later from the content
            // alone.
            notificationManager.notify(file.getPath(), NOTIFY_ID, builder.build());
        }

        /**
         * May be called when the receiver is not registered; the IllegalArgumentException Context
         * raises then is ignored, so both cancel and finalize can call it.
         */
        public void unregisterReceiver() {
            if (mContext != null) {
                try {
                    mContext.unregisterReceiver(this);
                } catch (IllegalArgumentException e) { // not registered
                }
            }
        }

        private void cancelDownload() {
            // Removes the download from DownloadManager and marks it complete, so isDownloading
            // returns false.
            mDownloadManager.remove(mDownloadId);
            mIsCompleted = true;
        }

        private ContentDetail getRawData() {
            return mContentDetail.getRawData();
        }

        private void registerReceiver() {
            if (mContext != null) {
                mContext.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }

        /**
         * Last-chance unregistration when the downloader is garbage collected.
         */
        @Override
        protected void finalize() {
            unregisterReceiver();
            try {
                super.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Cancels the notification but keeps the file, unregisters the receiver, removes the download
     * and then clears the slot. It does nothing when context is null or no downloader is held.
     */
    public void cancel(Context context) {
        if (context != null && sCustomDownloader != null) {
            delete(context, sCustomDownloader.getRawData(), false);
            sCustomDownloader.unregisterReceiver();
            sCustomDownloader.cancelDownload();
            sCustomDownloader = null;
        }
    }

    public void delete(Context context, ContentDetail target) {
        delete(context, target, true);
    }

    /**
     * Deletes the downloaded file only when asked, and always cancels the notification whose tag
     * is the same path.
     */
    private void delete(Context context, ContentDetail target, boolean isDeleteDownloadFile) {
        if (context != null && target != null) {
            if (isDeleteDownloadFile) {
                File file = getDownloadFile(context, target);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
            final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(getDownloadFilePath(context, target), NOTIFY_ID);
        }
    }

    /**
     * ダウンロードされたファイルのディレクトリを取得.
     *
     * @return ディレクトリ
     */
    public static File getDownloadFileDir(Context context) {
        return context == null ? null : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * ダウンロードされたファイルのパスを取得.
     *
     * @return パス
     */
    public static String getDownloadFilePath(Context context, ContentDetail contentDetail) {

        String path = null;

        if (context != null && contentDetail != null) {

            // Example: content id 42 gives the downloads directory followed by /42.apk.
            path = getDownloadFileDir(context) + "/" + contentDetail.getId() + ".apk";
        }

        return path;
    }

    /**
     * ダウンロードされたファイルを取得.
     *
     * @return ファイルオブジェクト
     */
    public static File getDownloadFile(Context context, ContentDetail contentDetail) {

        File file = null;
        if (context != null && contentDetail != null) {

            // Null when context or content is missing; otherwise a File for the path above, which
            // need not exist yet.
            file = new File(getDownloadFilePath(context, contentDetail));
        }

        return file;
    }
}
