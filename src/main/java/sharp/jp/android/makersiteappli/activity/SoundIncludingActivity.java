/*
 * Drives the ringtone download flow shared by screens that show sound content.
 * showSoundDownloadingDialog shows a progress dialog and asks the service for the content detail,
 * and SoundDownloadAsyncTaskListener turns the result into a sound list for the selection dialog.
 * Choosing a sound enters onPositiveButtonClicked(SoundInfo), which checks storage permission, an
 * existing file, points and login before download hands the file to the downloader.
 * SoundDownloadListener reports progress and, on finish, locates or registers the file, consumes
 * points, notifies the server, shows the completion dialog and may request gift points. Fields
 * such as mGiftPoint, mNeedGiftRequest, mTmpSoundInfo and mSaveUri carry state between these
 * dialog and network callbacks.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.downloader.DownloadApplicationListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderApplication;
import sharp.jp.android.makersiteappli.fragment.ProgressDialogFragment;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.HeaderReponse;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.PointContentData;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.SoundInfo;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.SoundDownloadUtils;
import sharp.jp.android.makersiteappli.views.ConfirmLoginDialogFragment;
import sharp.jp.android.makersiteappli.views.DownloadingDialog;
import sharp.jp.android.makersiteappli.views.SelectSoundsDialogFragment;
import sharp.jp.android.makersiteappli.views.SelectTypesOfSoundDialogFragment;
import sharp.jp.android.makersiteappli.views.SoundDownloadCompleteDialogFragment;

/**
 * 着うた，着メロを含むActivityが継承するBase Activity
 * <p>
 * 当Activityを継承するクラスは下記の条件を満たすこと<br>
 * - 着うた，着メロが含まれるコンテンツを表示するActivityであること<br>
 * - ContentDetainが持つsoundInfoオブジェクトが利用できること<br>
 */
public abstract class SoundIncludingActivity extends BaseActivity
        implements SelectSoundsDialogFragment.OnSelectSoundsClickListener,
        SoundDownloadCompleteDialogFragment.OnSoundCompClickListener,
        ConfirmLoginDialogFragment.OnConfirmLoginClickListener {
    final String LOG_TAG = SoundIncludingActivity.class.getSimpleName();

    /**
     * Progress dialog for the running download: created lazily in showSoundDownloadDialog and
     * replaced by a new instance in each download call. SoundDownloadListener's callbacks update
     * and dismiss it.
     */
    private DownloadingDialog mDownloadingDialog;
    /**
     * Created once on the first showSoundDownloadingDialog and reused afterwards. It is dismissed
     * when the content detail arrives, or when Back is released while it shows.
     */
    private ProgressDialogFragment mProgressDialogFragment = null;

    // 着うた・着メロのダウンロード完了ﾀﾞｲｱﾛｸﾞの「OK」ﾎﾞﾀﾝ が押されたことを検知するためのリスナー
    SoundDownloadCompleteListener mListener;

    /**
     * Used for the settings-change permission check in onPositiveButtonClicked(Uri) and in the
     * request code 999 branch, and attached to this activity before each checkOp.
     */
    PermissionController permContrl = new PermissionController();
    /**
     * Holds the tone URI while the permission check fails, so onActivityResult can reopen the type
     * dialog later. It is cleared once that attempt is made.
     */
    Uri mSaveUri;

    // ギフトポイント（-1 はギフト対象外）
    private int mGiftPoint = -1;
    /**
     * Sound waiting on the login confirmation dialog of the gift branch; that dialog's positive
     * and negative callbacks act on it.
     */
    private SoundInfo mTmpSoundInfo = null;

    /**
     * 指定したコンテンツの内容（着うた／着メロ）が格納されたもの取得する
     * 取得後、show() 経由でコールバック
     *
     * @param listener  着うた・着メロダウンロード完了の通知を受け取るリスナー
     * @param title     コンテンツ名
     * @param contentId コンテンツID
     * @param point     付与するポイント
     * @return ダウンロード開始が成功した場合にtrue
     */
    public boolean showSoundDownloadingDialog(SoundDownloadCompleteListener listener, String title,
                                              String contentId, int point) {
        // isClickEvent guards against repeated taps. A false result, a null title or a null id
        // returns false before any field changes and before any dialog is shown.
        if (CommonUtils.isClickEvent() == false) {
            return false;
        } else if (title == null || contentId == null) {
            return false;
        }
        // Stored for the completion dialog, which receives it in showDownloadCompleteDialog.
        mListener = listener;
        trackPlace(title, contentId);

        // Each new request resets the gift state. The point value, or -1, decides in
        // onPositiveButtonClicked whether login is offered for a gift, and mNeedGiftRequest is
        // re-armed after any earlier decline.
        mGiftPoint = point;
        mNeedGiftRequest = true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.MSG_034));
        }
        mProgressDialogFragment.show(fragmentManager, "LoginActivity#ProgressDialogFragment");

        // The request is asynchronous. SoundDownloadAsyncTaskListener dismisses the progress
        // dialog and continues to the selection dialog, keeping the title for the downloading
        // dialog.
        GalapagosApplication.mGalapagosService
                .getContentDetail(contentId, new SoundDownloadAsyncTaskListener(title));

        return true;
    }

    private void trackPlace(String title, String contentId){
        GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
        if(ga!=null){
            ga.trackSoundDialogView(contentId, title);
        }
    }

    /**
     * コンテンツ内容の取得に失敗したことを通知するメッセージを表示する。<br>
     */
    private void showSoundDownloadError() {

        String message = getString(R.string.sound_download_error);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 着うた・着メロのダウンロードダイアログ（着うた用、着メロ用を表示する。<br>
     *
     * @param title    タイトル
     * @param lstSound フラグメントに表示する着うたのリスト
     */
    private void showSoundDownloadDialog(String title, ArrayList<SoundInfo> lstSound) {
        // A null bundle means the list could not be turned into dialog arguments, and it is
        // reported with the same toast as a failed fetch.
        Bundle args = SoundDownloadUtils.createBundleForSelectSoundDialog(lstSound);

        if (args == null) {
            showSoundDownloadError();
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        SelectSoundsDialogFragment fragment = new SelectSoundsDialogFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "Dialog");
        // commitAllowingStateLoss lets the dialog be added even if the result arrives after the
        // activity state was saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();

        // Created only when absent. download builds a fresh dialog anyway, so this instance only
        // matters until the first download starts.
        if (mDownloadingDialog == null) {
            mDownloadingDialog = new DownloadingDialog(this, title, mDialogManager);
        }

    }

    @Override
    public void onPositiveButtonClicked(final SoundInfo soundInfo) {
        // When this check returns true, the sound is handed to PermissionController and a storage
        // permission request starts for the sound download screen. This method then returns
        // without downloading.
        if (PermissionController.checkStorageAccessPermission(this)) {
            PermissionController.setSoundInfo(soundInfo);
            PermissionController.requestStorageAccessPermission(this, PermissionController.NextScreen.SOUND_DOWNLOAD, null, false);
            return;
        }

        // The existence check runs before any point or login handling. An already registered file
        // therefore shows the completion dialog at once, or on the document-tree path is deleted.
        // download repeats the same check.
        String savepath = SoundDownloadUtils.getTargetDir(soundInfo.getSavePath(), soundInfo.getContentId());
        if (!checkAlreadyRegisteredDownloadFile(soundInfo, savepath, soundInfo.getTitle())) {
            return;
        }

        // Three branches: a paid sound (point above 0), a free sound on a gift request (mGiftPoint
        // not -1), and a plain free sound. Example: point 0 with mGiftPoint 50 takes the gift
        // branch, while point 0 with mGiftPoint -1 takes the last one.
        int soundPoint = soundInfo.getPoint();
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());

        if (soundPoint > 0) {
            // A paid sound that needs auth and has no session logs in first. Automatic login goes
            // through PointCheckAsyncTaskListener, which checks the balance; otherwise the login
            // screen opens carrying the sound. Without that need, the download starts here with no
            // point confirmation dialog.
            if (soundInfo.getNeedAuth() && !loginInfo.hasLoggedin()) {
                if (loginInfo.isAutoLogin() || loginInfo.hasLoggedin()) {
                    GalapagosApplication.mGalapagosService
                            .login(new PointCheckAsyncTaskListener(soundInfo));
                } else {
                    CommonUtils.startLoginForResultWithSound(this, soundInfo.getContentId(), "", false, soundInfo);
                }
            } else {
                trackSoundDownloadEvent(soundInfo);
                download(soundInfo);
            }
        } else if (mGiftPoint != -1) {
            // A logged-in user downloads at once. Otherwise a login confirmation dialog is shown,
            // and setNegativeButton receives true only when the sound does not need auth.
            if (loginInfo != null && loginInfo.hasLoggedin()) {
                trackSoundDownloadEvent(soundInfo);
                download(soundInfo);
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ConfirmLoginDialogFragment fragment = new ConfirmLoginDialogFragment();

                if (!soundInfo.getNeedAuth()) {
                    fragment.setNegativeButton(true);
                } else {
                    fragment.setNegativeButton(false);
                }

                fragment.show(fragmentManager, "Dialog");
                // Kept for the dialog callbacks onPositiveButtonClicked() and
                // onNegativeButtonClicked(String).
                mTmpSoundInfo = soundInfo;
            }
        } else {
            // A free sound outside a gift request downloads when the user is logged in or when
            // auth is not needed. Otherwise it logs in automatically if allowed, or opens the
            // login screen.
            if (loginInfo != null && loginInfo.hasLoggedin()) {
                trackSoundDownloadEvent(soundInfo);
                download(soundInfo);
            } else if (!soundInfo.getNeedAuth()) {
                trackSoundDownloadEvent(soundInfo);
                download(soundInfo);
            } else {
                if (loginInfo != null && loginInfo.isAutoLogin()) {
                    GalapagosApplication.mGalapagosService
                            .login(new PointCheckAsyncTaskListener(soundInfo));
                } else {
                    CommonUtils.startLoginForResultWithSound(this, soundInfo.getContentId(), "", false, soundInfo);
                }
            }
        }
    }

    /**
     * Starts true and is cleared only when the user declines login in the gift dialog.
     * onFinishDownload then skips the gift point request for that download. Accepting login, or
     * the next request (showSoundDownloadingDialog), sets it back to true.
     */
    private boolean mNeedGiftRequest = true;

    /**
     * Positive button of the login confirmation. Without automatic login and without a session the
     * login screen opens; otherwise a login is sent, and its result runs the point check. Either
     * way the gift request is re-armed.
     */
    @Override
    public void onPositiveButtonClicked() {
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());
        if (mTmpSoundInfo != null && !loginInfo.isAutoLogin() && !loginInfo.hasLoggedin()) {
                CommonUtils.startLoginForResultWithSound(this, mTmpSoundInfo.getContentId(), "", false, mTmpSoundInfo);
        } else if (mTmpSoundInfo != null) {
            GalapagosApplication.mGalapagosService
                    .login(new PointCheckAsyncTaskListener(mTmpSoundInfo));
        }
        mNeedGiftRequest = true;
    }

    /**
     * Declining login still downloads the held sound. However, mNeedGiftRequest set to false stops
     * onFinishDownload from requesting gift points for that download.
     */
    @Override
    public void onNegativeButtonClicked(String errorCode) {
        if (mTmpSoundInfo != null ) {
            trackSoundDownloadEvent(mTmpSoundInfo);
            download(mTmpSoundInfo);
        }
        mNeedGiftRequest = false;
    }

    @Override
    public void onNegativeButtonClicked() {
    }

    /**
     * Result handler for login requests. On success the returned LoginInfo balance is compared
     * with the sound's point cost; on error the login screen is opened carrying the sound.
     */
    private class PointCheckAsyncTaskListener implements AsyncTaskListener {
        final SoundInfo soundInfo;

        public PointCheckAsyncTaskListener(SoundInfo soundInfo) {
            this.soundInfo = soundInfo;
        }

        @Override
        public void onNotify(Result result) {

            if (!CommonUtils.hasErrorInResult(result)) {
                LoginInfo loginInfo = (LoginInfo) result.getResult();
                // 保有ポイントが必要ポイント（soundInfo.getPoint()）以上であること
                int retentionPoint = loginInfo.getPoint();
                // Example: balance 30 and cost 50 shows the shortage message with 30 and stops.
                // Balance 50 and cost 50 passes, since only a strictly smaller balance fails.
                if (retentionPoint < soundInfo.getPoint()) {
                    mDialogManager.showPointShortageErrorMessage(retentionPoint);
                    return;
                }
                // The event is tracked before the confirmation dialog, so it is logged even if the
                // user does not confirm.
                trackSoundDownloadEvent(soundInfo);

                // ダウンロード確認ダイアログを表示できる場合は表示
                if (showConfirmDownloadDialogIfNeeded(soundInfo, retentionPoint) == false) {
                    // ポイント確認ダイアログを使用しない場合はダウンロード直行
                    download(soundInfo);
                }
            } else {
                CommonUtils.startLoginForResultWithSound(SoundIncludingActivity.this, soundInfo.getContentId(), "", false, soundInfo);
            }
        }
    }

    /**
     * Called from the completion dialog with the tone URI. If checkOp fails, the URI is kept in
     * mSaveUri and the method returns without the type dialog; the request code 999 branch of
     * onActivityResult retries with it.
     */
    @Override
    public void onPositiveButtonClicked(Uri defaultUri) {
        permContrl.attachActivity(SoundIncludingActivity.this);
        if (!permContrl.checkOp()) {
            mSaveUri = defaultUri;
            return;
        }
        if (!showSelectTypesOfSoundDialogIfNeeded(defaultUri)) {
            Toast.makeText(SoundIncludingActivity.this, R.string.error_msg_sound_cant_setting, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when SoundDownloadUtils builds no arguments for the URI; callers turn that
     * into the cannot-set toast.
     */
    private boolean showSelectTypesOfSoundDialogIfNeeded(Uri defaultUri) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        Bundle args = SoundDownloadUtils.createBundleForSelectTypeDialog(defaultUri);
        if (args != null) {
            SelectTypesOfSoundDialogFragment fragment
                    = new SelectTypesOfSoundDialogFragment();
            fragment.setArguments(args);
            fragment.show(fragmentManager, "Dialog");
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // ログイン画面からの復帰
                if (resultCode == RESULT_OK && data != null) {
                    // The sound comes back in the result under EX_SOUND. A missing sound, missing
                    // data or a non-OK result ends the flow with no message.
                    SoundInfo soundInfo = data.getParcelableExtra("EX_SOUND");

                    if (soundInfo != null) {
                        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());
                        // Logs in with the stored id, password and flags, and checks the balance
                        // through PointCheckAsyncTaskListener.
                        GalapagosApplication.mGalapagosService
                                .login(loginInfo.getId(), loginInfo.getPassword()
                                        , loginInfo.isAutoSendMail()
                                        , loginInfo.isAutoLogin()
                                        , new PointCheckAsyncTaskListener(soundInfo));
                    }
                }
                break;

            case 999:
                // 設定変更権限の確認画面からの復帰
                permContrl.attachActivity(SoundIncludingActivity.this);
                // Acts only when the check now passes and a URI was saved. The URI is cleared
                // after the attempt so a later result cannot reuse it, but it stays if the check
                // still fails.
                if (permContrl.checkOp() && mSaveUri != null) {
                    if (!showSelectTypesOfSoundDialogIfNeeded(mSaveUri)) {
                        Toast.makeText(SoundIncludingActivity.this, R.string.error_msg_sound_cant_setting, Toast.LENGTH_SHORT).show();
                    }
                    mSaveUri = null;
                }
                break;
        }
    }


    /**
     * 確認ダイアログを表示する必要がある場合に表示する
     *
     * @param soundInfo 確認ダイアログに表示するダウンロードするファイルの情報を保持するオブジェクト
     * @return ダイアログを表示した場合、true
     */
    private boolean showConfirmDownloadDialogIfNeeded(SoundInfo soundInfo, int point) {
        // Returns false when the cost is zero or less, and the caller then downloads directly.
        int soundPoint = soundInfo.getPoint();

        /**
         * ポイントが0より大きい場合、つまりポイント消費が発生する場合は、
         * ポイント取得結果に関わらず、確認ダイアログを表示する
         */
        if (soundPoint > 0) {
            // Only the yes action is supplied, and it starts download; the other action is null.
            mDialogManager.showConfirmDownloadDialog(
                    soundInfo.getTitle(),
                    soundPoint,
                    new PointConfirmRunnableWhenYes(soundInfo),
                    null);
            return true;
        }

        return false;
    }

    /**
     * Deferred yes action that runs download for the captured sound.
     */
    private class PointConfirmRunnableWhenYes implements Runnable {
        final SoundInfo soundInfo;

        public PointConfirmRunnableWhenYes(SoundInfo soundInfo) {
            this.soundInfo = soundInfo;
        }

        @Override
        public void run() {
            download(soundInfo);
        }
    }

    /**
     * SoundInfoオブジェクトを利用して実ダウンロード処理開始する
     *
     * @param soundInfo ダウンロード対象のSoundInfoオブジェクト
     */
    private void download(SoundInfo soundInfo) {

        // Repeats the existence check, so downloads reached from the login, point and gift
        // callbacks are covered too.
        String savepath = SoundDownloadUtils.getTargetDir(soundInfo.getSavePath(), soundInfo.getContentId());
        String title = soundInfo.getTitle();

        if (!checkAlreadyRegisteredDownloadFile(soundInfo, savepath, title)) {
            return;
        }

        ContentDetail contentDetail = SoundDownloadUtils.createContentDetail(
                soundInfo.getContentId(),
                title,
                soundInfo.getUrl(),
                savepath);

        // A null detail cancels with a toast before the downloader or the dialog is touched.
        if (contentDetail == null) {
            Toast.makeText(this, R.string.error_msg_cmn_download_cancel, Toast.LENGTH_SHORT).show();
            return;
        }
        DownloaderApplication downloaderApplication = DownloaderApplication.getInstance();
        // The listener keeps the sound for the finish callback; progress and results arrive
        // through SoundDownloadListener.
        downloaderApplication.downloadApplication(new SoundDownloadListener(soundInfo), contentDetail, this);

        // A fresh, non-cancelable dialog is created for every download, so Back cannot dismiss it
        // while the file transfers.
        mDownloadingDialog = new DownloadingDialog(this, title, mDialogManager);
        mDownloadingDialog.setCancelable(false);
        mDownloadingDialog.resetData();
        mDownloadingDialog.show();
    }

    /**
     * Forces the detail flag on so the event is recorded as a detail download, then restores the
     * previous value.
     */
    private void trackSoundDownloadEvent(SoundInfo soundInfo) {
        GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
        if (ga != null) {
            boolean isDetaitl = ga.isDetail();
            ga.setDetail(true);
            ga.trackDetailDownloadEvent(soundInfo.getContentId(), soundInfo.getTitle());
            ga.setDetail(isDetaitl);
        }
    }

    /**
     * Callbacks from the downloader. Progress updates, alert creation and finish handling are
     * posted with runOnUiThread, and each uses the sound captured at construction.
     */
    private class SoundDownloadListener implements DownloadApplicationListener {

        private SoundInfo soundInfo;

        public SoundDownloadListener(SoundInfo soundInfo) {
            this.soundInfo = soundInfo;
        }

        @Override
        public void onUpdateProgress(final float percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // percent is truncated to an int; for example 42.9 becomes 42.
                    mDownloadingDialog.updateDownloadProgress((int) percent);
                }
            });
        }

        @Override
        public void onShowErrorMessage(final String message) {
            // The downloading dialog closes before the error alert. That alert has only an OK
            // button and ignores outside touches.
            if (mDownloadingDialog != null) {
                mDownloadingDialog.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = AlertDialogUtils.getAlertDialogBuilder(SoundIncludingActivity.this);
                    alertDialogBuilder.setIcon(DialogManager.getDialogIcon(getApplicationContext(), 3))
                            .setTitle(getString(R.string.COMMON_10))
                            .setMessage(getString(R.string.MSG_015))
                            .setPositiveButton(R.string.COMMON_01, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
        }

        @Override
        public void onShowPromptMessage() {
            // Closes the downloading dialog, then offers to open a help page in a browser through
            // ACTION_VIEW, or to cancel.
            if (mDownloadingDialog != null) {
                mDownloadingDialog.dismiss();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = AlertDialogUtils.getAlertDialogBuilder(SoundIncludingActivity.this);
                    alertDialogBuilder.setTitle(getString(R.string.COMMON_15))
                            .setMessage(getString(R.string.MSG_NOT_EXIST_DOWNLOAD))
                            .setPositiveButton(R.string.MSG_CREATE_SAVE_FOLDER, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://faq.example/m/create_dl_folder/"));
                                    startActivity(httpIntent);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.COMMON_02, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
        }

        @Override
        public void onFinishDownload() {
            SoundIncludingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows 100 before dismissing, then works out where the file lives.
                    mDownloadingDialog.updateDownloadProgress(100);
                    mDownloadingDialog.dismiss();

                    String title = soundInfo.getTitle();
                    String contentId = soundInfo.getContentId();
                    String path = SoundDownloadUtils.getTargetDir(soundInfo.getSavePath(), soundInfo.getContentId());
                    // Expected file name: for title Song and directory P, the file is P/Song.mp3.
                    String filepath = path + "/" + title + ".mp3";
                    Uri uri;
                    ContentValues contentValues;
                    // On Q or higher for a non-system app, the name and path are kept in the
                    // public fields and the document tree URI stands for the file. Otherwise the
                    // file is inserted into the media store, and a null URI means that failed.
                    if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                        mSoundName = title;
                        mSoundDownloadedPath = filepath;
                        uri = Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER_URI;
                    } else {
                        mSoundId = contentId;
                        contentValues = SoundDownloadUtils.createContentValues(contentId, title, soundInfo.getSavePath(), 0);
                        uri = SoundDownloadUtils.insertSound(SoundIncludingActivity.this, contentValues, filepath);
                    }
                    // Points, the server notice, the completion dialog and the gift request all
                    // run only once a URI exists; otherwise only the error toast appears.
                    if (uri != null) {
                        // 着うた・着メロ 消費ポイント更新処理
                        consumePointIfNeeded(soundInfo, soundInfo.getPoint());

                        // 着うた・着メロ ダウンロード完了ﾀﾞｲｱﾛｸ表示
                        showDownloadCompleteDialog(soundInfo, title, uri);
                        notifyDownloading("8", soundInfo.getContentId(), title);

                        CommonUtils.logDebug(LOG_TAG, "onFinishDownload() before call requestGiftDownloadPointGet _ contentid: " + soundInfo.getContentId() + " mGiftPoint: " + mGiftPoint);

                        // Gift points are requested only for a gift request (mGiftPoint not -1)
                        // where login was not declined. The request sends 0 and the content id.
                        if (mGiftPoint != -1 && mNeedGiftRequest) {
                            CommonUtils.logDebug(LOG_TAG, "onFinishDownload() call requestGiftDownloadPointGet _ contentid: " + soundInfo.getContentId() + " mGiftPoint: " + mGiftPoint);

                            GiftUtil.requestGiftDownloadPointGet(getApplicationContext()
                                    , 0
                                    , soundInfo.getContentId());
                        }
                    } else {
                        showSoundDownloadError();
                    }

                }
            });
        }

    }

    /**
     * Nothing is sent for a cost of zero or less. Otherwise the stored access token is sent, and
     * the callback only logs the outcome.
     */
    private void consumePointIfNeeded(SoundInfo soundInfo, final int needPoint) {
        if (needPoint <= 0) {
            return;
        }

        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());

        GalapagosApplication.mGalapagosService.consumePointData(soundInfo.getContentId(),
                loginInfo.getAccessToken(),
                new AsyncTaskListener() {

                    @Override
                    public void onNotify(Result result) {
                        if (CommonUtils.hasErrorInResult(result)) {
                            CommonUtils.logError(LOG_TAG, "Could't consume " + needPoint
                                    + " point. Error code = " + result.getErrorCode());
                        } else {
                            PointContentData pointContentData
                                    = (PointContentData) result.getResult();
                            int retainedPoint = pointContentData.getPoint();
                            // Rebuilds the balance before consumption for the log. Example: need
                            // 100 and remaining 400 give 500 - 100 = 400.
                            int totalTempPoint = needPoint + retainedPoint;
                            CommonUtils.logDebug(LOG_TAG, "Successed consume point: "
                                    + totalTempPoint + " - " + needPoint + " = "
                                    + retainedPoint + " Point");
                        }
                    }
                });
    }

    /**
     * ダウンロードの実行をサーバーに通知する
     *
     * @param downInfo  ダウンロード時情報
     * @param contentId コンテンツID
     * @param title コンテンツ名
     */
    private void notifyDownloading(String downInfo, String contentId, String title) {

        // No result changes the UI. A null header is ignored, and an access result of 1 is only
        // logged.
        GalapagosApplication.mGalapagosService.notifyDownloading(downInfo, contentId, title, new AsyncTaskListener() {

                    @Override
                    public void onNotify(Result result) {
                        HeaderReponse headerReponse = (HeaderReponse) result.getResult();
                        // 実行結果(1:NG)
                        if (null != headerReponse && headerReponse.getAccessResult() == 1) {
                            CommonUtils.logDebug(LOG_TAG, "[notifyDownloading] Access result: NG, Error code: " + headerReponse.getErrorCode());
                        }
                    }
                }
        );
    }

    /**
     * 着うた・着メロ ダウンロード完了ﾀﾞｲｱﾛｸ表示用
     */
    private void showDownloadCompleteDialog(SoundInfo soundInfo, String soundInfoName, Uri uri) {
        // The listener is set after show. The scoring history is written whenever this dialog
        // appears, including for a file found already registered.
        FragmentManager fragmentManager = getSupportFragmentManager();
        SoundDownloadCompleteDialogFragment fragment = new SoundDownloadCompleteDialogFragment();
        Bundle args = SoundDownloadUtils.createBundleForSoundDownloadCompleteDialogFragment(soundInfoName, uri);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "Dialog");
        fragment.setSoundDownloadCompleteListener(mListener);
        CommonUtils.insertScoringHistory(getApplicationContext(), soundInfo.getContentId(), soundInfo.getScoringTarget());
    }

    /**
     * KEYCODE_BACK キャンセル可能
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing Back closes only the content-detail progress dialog. Nothing here cancels the
        // content-detail request.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !event.isCanceled()
                && mProgressDialogFragment != null
                && mProgressDialogFragment.getDialog() != null
                && mProgressDialogFragment.getDialog().isShowing()) {
            mProgressDialogFragment.dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * コンテンツの内容（着うた・着メロ）をダウンロードするためのAsyncTaskListener
     * <p>
     * 成功時：着うた・着メロをダウンロード・登録する<br>
     * 失敗時：エラーメッセージを表示して終了
     */
    private class SoundDownloadAsyncTaskListener implements AsyncTaskListener {
        private final String dialogTitle;

        /**
         * The no-argument constructor throws, so the listener is always built with a title.
         */
        private SoundDownloadAsyncTaskListener() {
            throw new IllegalAccessError();
        }

        public SoundDownloadAsyncTaskListener(String dialogTitle) {
            this.dialogTitle = dialogTitle;
        }

        @Override
        public void onNotify(Result result) {

            // The progress dialog is dismissed before the result is checked, so it closes on
            // success and failure alike.
            if (mProgressDialogFragment != null) {
                mProgressDialogFragment.dismiss();
            }

            ArrayList<SoundInfo> lstSound = getSoundList(result);
            if (null != lstSound) {
                showSoundDownloadDialog(dialogTitle, lstSound);
            } else {
                showSoundDownloadError();
            }
        }

        /**
         * Resultオブジェクトから着うた・着メロのダウンロードに必要な情報が取得できるか判断する
         *
         * @param result 判断対象のResultオブジェクト
         * @return 着うた・着メロのダウンロードに必要な情報が取得できる場合にtrue
         */
        private final boolean isSoundDataExist(Result result) {
            // Rejects a null result, a null payload, or a detail without a sound list. An empty
            // list passes and yields an empty selection.
            if (result == null || result.getResult() == null) {
                return false;
            }

            DetailScreenContent cont = (DetailScreenContent) result.getResult();
            if (cont == null
                    || cont.getContentDetail() == null
                    || cont.getContentDetail().getSoundInfos() == null) {
                return false;
            }
            return true;
        }

        private final ArrayList<SoundInfo> getSoundList(Result result) {
            if (!isSoundDataExist(result)) {
                return null;
            }
            DetailScreenContent detailScreenContent = (DetailScreenContent) result.getResult();
            ArrayList<SoundInfo> lstSoundInfo = detailScreenContent.getContentDetail().getSoundInfos();
            ArrayList<SoundInfo> lstSound = new ArrayList<SoundInfo>();
            for (SoundInfo soundInfo : lstSoundInfo) {
                // Each sound's save path is overwritten with the content's scheme URL, which
                // getTargetDir later combines with the content id. The same objects are added to
                // the new list, so the source list sees the change too.
                soundInfo.setSavePath(detailScreenContent.getContentDetail().getSchemeUrl());
                lstSound.add(soundInfo);
            }
            return lstSound;
        }
    }

    /**
     * 着うた・着メロダウンロード完了の通知を行うリスナー
     */
    public interface SoundDownloadCompleteListener {

        /**
         * 着うた・着メロダウンロード後のダイアログで「OK」ボタンが押された際に呼ばれるイベント<br>
         * 本メソッドはダウンロード完了ダイアログの「OK」ボタンが押された場合にのみ使用します<br>
         * <p>
         * 用途が異なるため、通常の画面にあるダイアログの「OK」ボタンが押されたことを検知したい場合、
         * 通常画面のDialogFragmentに直接リスナーを実装してください
         */
        public void onDismiss();
    }

    /**
     * Public fields. mSoundName and mSoundDownloadedPath are set only on the Q-or-higher
     * non-system path of onFinishDownload, and mSoundId only on the other path.
     */
    public String mSoundName = null;
    public String mSoundId = null;
    public String mSoundDownloadedPath = null;

    /**
     * Returns false only when an existing media entry is found and its completion dialog is shown,
     * which stops the caller. On the document-tree path an existing file is deleted and true is
     * returned, so the download replaces it.
     */
    private boolean checkAlreadyRegisteredDownloadFile(SoundInfo soundInfo, final String path, final String title) {
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            // Looks for a folder named by the content id under the download tree. A missing folder
            // leaves nothing to delete.
            DocumentFile documentFile = DocumentFile.fromTreeUri(this, Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER_URI).findFile(soundInfo.getContentId());
            if (documentFile != null && documentFile.exists()) {
                DocumentFile file = documentFile.findFile(title + ".mp3");

                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        } else {
            String contentId = soundInfo.getContentId();
            // The media store is queried by file path for its row id only after
            // hasAlreadyRegistered reports a match.
            if (SoundDownloadUtils.hasAlreadyRegistered(getContentResolver(), contentId, title, path)) {
                String filepath = path + "/" + title + ".mp3";
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null,
                        MediaStore.Audio.Media.DATA + " = ?",
                        new String[]{filepath},
                        null
                );


                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The row id builds the content URI for the completion dialog. An empty or
                    // null cursor falls through to true.
                    int _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    Uri audioURI = Uri.parse("content://media/external/audio/media/" + _id);
                    showDownloadCompleteDialog(soundInfo, title, audioURI);
                    return false;
                }
            }
        }
        return true;
    }
}
