/*
 * Shows download progress for a named zip with a percent label and a cancel button. The cancel
 * button saves the current progress and then either pauses DownloaderApplication and asks through
 * DialogManager whether to stop, or, when pause mode is off, cancels at once and notifies the
 * OnCancelListener. The three Runnables answer that question: Yes stops the download, while No and
 * Back resume it and show the dialog again. updateDownloadProgress is called from outside to move
 * the bar and label together.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.downloader.DownloaderApplication;
import sharp.jp.android.makersiteappli.models.DialogManager;

/**
 * Download中Dialog
 */
public class DownloadingDialog extends AlertDialog {

    private Context mContext;
    private ProgressBar mProgressBar;
    private TextView mTvDownloadPercent;
    /**
     * Stays -1 until the cancel button saves the real progress for onResume to restore.
     */
    private int mCurrentDownloadProgress = -1;
    private DialogManager mDialogManager;
    private TextView mDownloadAppNameInfo;
    private boolean isPauseDownloadMode = true;
    private DownloadingDialog.OnCancelListener mCancelListener;

    /**
     * Confirmed stop: closes this dialog and stops the download.
     */
    private Runnable runWhenYes = new Runnable() {
    
        @Override
        public void run() {
            cancel();
            DownloaderApplication.getInstance().stop();
        }
    };

    /**
     * Declined stop: resumes the download, and onResume restores the saved progress and shows the
     * dialog again.
     */
    private Runnable runWhenNo = new Runnable() {
    
        @Override
        public void run() {
            DownloaderApplication.getInstance().onResume();
            if (null != DownloadingDialog.this) {
                DownloadingDialog.this.onResume();
            }
        }
    };

    /**
     * Back from the question: resumes the download and shows the dialog again, without restoring
     * saved progress.
     */
    private Runnable runWhenBack = new Runnable() {
    
        @Override
        public void run() {
            DownloaderApplication.getInstance().onResume();
            if (null != DownloadingDialog.this) {
                DownloadingDialog.this.show();
            }
        }
    };

    /**
     * @param context
     * @param zipName
     * @param dm
     * @throws OutOfMemoryError
     */
    public DownloadingDialog(final Context context, final String zipName, final DialogManager dm) throws OutOfMemoryError {
        super(context);

        mContext = context;
        mDialogManager = dm;
        initDialog(zipName);
    }

    /**
     * 初期化処理
     */
    public void resetData() {
        if (null != mTvDownloadPercent) {
            mTvDownloadPercent.setText("0%");
        }
        if (null != mProgressBar) {
            mProgressBar.setProgress(0);
        }
    }

    /**
     * 保持していた進捗を戻し、ダイアログを再表示する。
     */
    public void onResume() {
        if (null != mProgressBar) {
            // Restores the value saved when the cancel button was pressed.
            mProgressBar.setProgress(mCurrentDownloadProgress);
        }
        show();
    }

    /**
     * @param zipName
     * @throws OutOfMemoryError
     */
    private void initDialog(final String zipName) throws OutOfMemoryError {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setView below attaches it to the dialog.
        View dialogView = inflater.inflate(R.layout.ui_detail_04_dialog, null, false);
        dialogView.setFocusable(false);
        dialogView.setFocusableInTouchMode(false);
        this.setTitle(R.string.COMMON_15);
        this.setIcon(DialogManager.getDialogIcon(mContext, 2));

        mDownloadAppNameInfo = (TextView) dialogView.findViewById(R.id.download_app_name_tv);
        mDownloadAppNameInfo.setText(
                String.format(mContext.getString(R.string.UI_DETAIL_07), zipName));

        mProgressBar = (ProgressBar) dialogView.findViewById(R.id.download_progress_bar);
        mTvDownloadPercent = (TextView) dialogView.findViewById(R.id.download_percent_tv);
    
        setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.UI_DETAIL_08), 
                new DialogInterface.OnClickListener() {
    
            public void onClick(final DialogInterface dialog, final int which) {
                // Downloadを中断するか確認
                if (null != mProgressBar) {
                    // Saved before the pause so onResume can put the bar back at the same point.
                    mCurrentDownloadProgress = mProgressBar.getProgress();

                    showStopDownloadingConfirmationDialog();
                }
            }
        });
        setView(dialogView);
    }

    /**
     * ダウンロードの進捗を更新する。
     *
     * @param downLoadPoint
     */
    public void updateDownloadProgress(final int downLoadPoint) {
        // The same value goes to the bar and the label, so it is expected to be a percent from 0
        // to 100, matching the "0%" set by resetData.
        mProgressBar.setProgress(downLoadPoint);
        mTvDownloadPercent.setText(downLoadPoint + "%");
    }

    /**
     * Downloadの中断を確認するダイアログを表示する.
     */
    private void showStopDownloadingConfirmationDialog() {
        // In pause mode the download is paused before asking and resumed or stopped by one of the
        // three Runnables; otherwise it cancels with no question.
        if (isPauseDownloadMode) {
            DownloaderApplication.getInstance().onPause();
            mDialogManager.show_ui_detail_08(runWhenYes, runWhenNo, runWhenBack);
        } else {
            // 確認ダイアログを出さずにキャンセルする
            cancel();
            if (null != mCancelListener) {
                mCancelListener.onCancel();
            }
        }
    }

    /**
     * Fpのダウンロードではない場合は、単にCancelするだけで良い.
     *
     * @param isPauseDownloadMode .
     */
    public void setPauseDownloadModeFp(final boolean isPauseDownloadMode) {
        this.isPauseDownloadMode = isPauseDownloadMode;
    }
    /**
     * Cancel listener of download.
     *
     */
    public interface OnCancelListener {
        /**
         * ダウンロード中断時イベント.
         */
        void onCancel();
    }

    /**
     * 
     * @param cancelListener .
     */
    public void setOnCancelListener(final DownloadingDialog.OnCancelListener cancelListener) {
        // Called only on the direct cancel path, when pause mode is off.
        mCancelListener = cancelListener;
    }
    
}
