/*
 * Shows a splash dialog for the first item of a content list. The dialog uses an image fetched by
 * DownloaderFeatures, or a default drawn at popup size. The constructor's context must be a
 * BaseActivity, whose fragment manager hosts the dialog. setDataList copies the items,
 * startDownloader fetches only when there are items, and updateView first closes any dialog this
 * object opened, then decides whether to show a new one.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderFeatures;
import sharp.jp.android.makersiteappli.fragment.TopSplashDialogFragment;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.ErrorTableUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * Top screen splash dialog
 *
 */
public class TopSplashDialogView {

    /**
     * Cache capacity handed to the downloader.
     */
    private static int HAR_CACHE_CAPACITY = 1;

    private BaseActivity mSaveActivity;

    private DownloadListener mDownloadListener;

    private DownloaderFeatures mDownloader;

    private ArrayList<Content> mItemDataList;

    /**
     * The dialog shown last. It is cleared when showing fails, so dismiss does not touch it.
     */
    private TopSplashDialogFragment mDialogFragment = null;

    /**
     * The cast requires a BaseActivity.
     */
    public TopSplashDialogView(Context context) {
        mSaveActivity = (BaseActivity) context;
    }


    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Needs setDataList first. Without items nothing is fetched.
     */
    public void startDownloader(Constants.ScreenType screenType) {
        if (mItemDataList == null || mItemDataList.size() == 0) {
            return;
        }
        mDownloader = new DownloaderFeatures<Content>(mSaveActivity,
                mDownloadListener, mItemDataList, HAR_CACHE_CAPACITY,
                GalapagosApplication.TOP_FEATURE_IMAGE_SIZE, false, true, true, screenType);
        int sdkVersion = DeviceInfo.getDeviceInfo(mSaveActivity)
                .getAndroidSDKVersion();
        mDownloader.startDownload(sdkVersion);
        mDownloader.setVisiblePos(0, mItemDataList.size() - 1);
    }

    /**
     * Does no work and always returns 0.
     */
    public int initView(int itemType) {

        return 0;
    }

    /**
     * Shows nothing when the list is empty, the splash preference is off, or the first item has no
     * title. The index picks only which cached bitmap is read; the dialog content always comes
     * from item 0.
     */
    public void updateView(int index) {
        dismiss();

        if (mItemDataList == null || mItemDataList.size() == 0) {
            return;
        }

        if (!PreferenceUtils.getSplashPopOn(mSaveActivity)) {
            return;
        }

        if (mItemDataList.get(0).getTitle() == null) {
            return;
        }
        final Bitmap image;

        // With no downloader yet, the default image is used.
        if (mDownloader != null) {
            synchronized (mDownloader) {
                image = mDownloader.getBitmapFromCache(index);
            }
        } else {
            image = null;
        }

        Bitmap setImage = image;
        if (image == null) {
            // No cached image: render the default nine-patch at popup size
            Bitmap src = BitmapFactory.decodeResource(mSaveActivity
                    .getResources(), R.drawable.icon_default);
            // The nine-patch chunk makes the default icon stretch by its patches when drawn into
            // the popup-sized bitmap.
            NinePatchDrawable npd = new NinePatchDrawable(mSaveActivity.getResources(),
                    src, src.getNinePatchChunk(), null, null);

            int width = mSaveActivity.getResources().getDimensionPixelSize(
                    R.dimen.popup_image_width_size);
            int height = mSaveActivity.getResources().getDimensionPixelSize(
                    R.dimen.popup_image_height_size);
            final Bitmap npdImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(npdImg);
            npd.setBounds(0, 0, width, height);
            npd.draw(canvas);
            // The decoded source is recycled because only the drawn copy is passed on.
            src.recycle();
            src = null;

            setImage = npdImg;
        }
        FragmentManager manager = mSaveActivity.getSupportFragmentManager();
        mDialogFragment = TopSplashDialogFragment.newInstance(
                setImage, mItemDataList.get(0));
        try {
            // show throws IllegalStateException when the fragment manager cannot commit, for
            // example after the activity has saved its state. An error dialog is shown instead.
            mDialogFragment.show(manager, "test alert dialog");
        } catch (IllegalStateException ex) {
            ErrorTableUtils.setDialogWithErrorCode(mSaveActivity,
                    "failedTopSplashErrorCode", true);
            mDialogFragment = null;
        }
    }

    public void resetBitmaps() {
        LayoutInflater inflater = mSaveActivity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.top_splash_dialog, null);
        (((ImageView) view.findViewById(R.id.splash_image)).findViewById(R.id.splash_image)).
                setBackgroundDrawable(null);
    }

    public void resetAllData() {

        // Only the list is cleared. The downloader and any open dialog are left as they are.
        if (mItemDataList != null) {
            mItemDataList.clear();
        }
    }

    public void stopDownloader() {

        if (mDownloader == null) {
            return;
        }

        // The reference is cleared only when a running downloader is stopped.
        if (!mDownloader.isStop()) {
            mDownloader.stop();
            mDownloader = null;
        }
    }

    /**
     * Copies the items, so later changes to the caller's list do not reach this object. A null
     * list gives an empty one, which makes startDownloader and updateView return early.
     */
    public void setDataList(List<Content> itemList) {

        mItemDataList = new ArrayList<Content>();
        if (itemList != null) {
            mItemDataList.addAll(itemList);
        }
    }

    public void dismiss() {
        // Dismisses only a dialog that exists, is showing and is not already being removed.
        if ((mDialogFragment != null)
                && (mDialogFragment.getDialog() != null)
                && mDialogFragment.getDialog().isShowing()
                && !mDialogFragment.isRemoving()) {
            mDialogFragment.dismiss();
        }

    }
}
