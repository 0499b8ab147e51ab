/*
 * Downloads, decodes and caches the thumbnail and badge image of every content in a three-level
 * list (top item, category, content) on an AsyncTask background thread, and tells a
 * DownloadListener on the UI thread as each position becomes ready. The constructor builds two
 * status grids of the same shape, one for thumbnails and one for badges, with every position
 * starting at 1. doInBackground sweeps all positions again and again, moving each through load
 * (network to SD-card file), decode (file to Bitmap) and hard-cache insert, and publishes a
 * PosValue when both images for that position are cached. Sweeps repeat, with about 1.1 seconds
 * between them, until isDownloadAll finds every position in a final status, setStop is called, or
 * the SD card fills. UI code reads results through getBitmapFromCache and getBadgeBitmapFromCache,
 * so the caches and status lists are locked wherever either thread touches them.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.FullSDCardException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Category;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

/**
 * <p>
 * GenreTopItem画面の企画＆特集一覧イメージ、バッヂダウンロードクラス
 * </p>
 * 
 */
public class DownloaderGenreTopKnowhowCategory extends
        AsyncTask<Void, PosValue, Boolean> {
    private static final String LOG_TAG = "DownloaderGenreTopKnowhowCategory";

    /**
     * 投稿写真ダウンロード通知のリスナ
     */
    private DownloadListener mCommunicator;
    /**
     * Source list read by index: top item i (banner pos), its categories j (image pos) and each
     * category's contents k (content pos). The two status grids copy this shape when the
     * constructor runs, and setItems swaps the list without rebuilding them.
     */
    private ArrayList<TopItem<Category>> mTopItems;
    /**
     * Set only by the background loop on FullSDCardException; onProgressUpdate checks it to send
     * onFullSDCard instead of a per-position notification.
     */
    private boolean mIsFullSDcard = false;
    /** 全部の写真イメージを読み込んだかどうかのフラグ */
    private boolean mIsFinish = false;
    /** 写真イメージの取得を止めた場合、このフラグがtrueになります */
    private boolean mIsStop = false;

    /**
     * Used to build the SD-card cache paths and to decode the default drawable.
     */
    private Context mContext;
    /**
     * Position the background loop is working on. A fresh PosValue is made for each content, so
     * the default flag that decode sets and the object handed to publishProgress belong to that
     * one position.
     */
    private PosValue mCurrentPos = new PosValue();
    private ArrayList<ArrayList<Integer>> mCurrentVisiblePositions;
    /**
     * When true, each loop pass skips the sweep but still sleeps and checks isDownloadAll, so the
     * task idles without ending.
     */
    private boolean mIsPause = false;
    /**
     * Thumbnail status grid, one BannerStatus per top item. Lock it for every read or write,
     * because UI-thread queries such as isDownloadedSuccessInPos read it too.
     */
    private ArrayList<BannerStatus> mBannerStatus = new ArrayList<BannerStatus>();
    /**
     * Above zero, files are decoded through resizePhotoFromLocalFile with this size bound. The
     * initial -1, or any non-positive value passed in, means plain decoding.
     */
    private int mMaxSizeOfBitmap = -1;
    /** イメージキャシュ（動的） */
    private HashMap<String, Bitmap> mHardBitmapCache = new HashMap<String, Bitmap>();
    /** バッヂキャシュ（動的） */
    private HashMap<String, Bitmap> mHardBadgeBitmapCache = new HashMap<String, Bitmap>();
    /** バッヂダウンロード状態集合 */
    private ArrayList<BannerStatus> mBadgeStatus = new ArrayList<BannerStatus>();
    /** イメージキャシュ（静的） */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /** デフォルトイメージ */
    private Bitmap mDefaultBitmap;
    /**
     * Entry limit applied separately to the thumbnail hard cache and the badge hard cache; the
     * constructor replaces the 30 with sizeOfCache.
     */
    private int mHardCacheCapacity = 30;

    /**
     * コンストラクタ
     * 
     * @param context Context
     * @param listener ダウンロード通知のリスナ
     * @param topItems ダウンロード対象のアイテム
     * @param sizeOfCache キャシュの容量
     * @param displayScreenMinWidthPix Bitmapの最大サイズ
     */
    public DownloaderGenreTopKnowhowCategory(Context context,
            DownloadListener listener,
            ArrayList<TopItem<Category>> topItems,
            int sizeOfCache,
            int displayScreenMinWidthPix) {
        // Stores the arguments. topItems must be non-null with every level filled, because the
        // loop below dereferences each category and its contents.
        mContext = context;
        mTopItems = topItems;
        mCommunicator = listener;
        mHardCacheCapacity = sizeOfCache;
        mMaxSizeOfBitmap = displayScreenMinWidthPix;

        // Builds both grids with the same shape: for top item i, one inner list per category j,
        // its length equal to that category's content count, each entry starting at 1 (not yet
        // loaded). For example, a top item whose categories hold 3 and 2 contents yields
        // [[1,1,1],[1,1]] in both grids.
        for (int i = 0; i < mTopItems.size(); i++) {
            BannerStatus bannerStatus = new BannerStatus();// bannerStatus let
                                                           // you easy to handle.
            BannerStatus badgeStatus = new BannerStatus();// bannerStatus let you
                                                          // easy to handle.
            ArrayList<Category> categoryItemsLevel2 = mTopItems.get(i)
                    .getItems();
            for (int j = 0; j < categoryItemsLevel2.size(); j++) {
                ArrayList<Content> categoryItemsLevel3 = mTopItems
                        .get(i)
                        .getItems()
                        .get(j)
                        .getContents();
                // Keys are passed as 0, 1, 2… in order, so each insert lands at the end of the
                // outer list.
                bannerStatus.add(j, categoryItemsLevel3, 1);
                badgeStatus.add(j, categoryItemsLevel3, 1);
            }
            // Grid index i matches top item index i because the grids are appended in loop order.
            synchronized (mBannerStatus) {
                mBannerStatus.add(bannerStatus);
            }
            synchronized (mBadgeStatus) {
                mBadgeStatus.add(badgeStatus);
            }
        }
    }

    /**
     * Starts the task. On API level 11 and up it runs on the shared thread pool rather than the
     * serial default executor; below that it uses execute(). An AsyncTask instance runs only once,
     * so a second call on the same object throws IllegalStateException.
     */
    public void startDownload(int apiLevel) {
        if (apiLevel >= 11) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    /**
     * Can be swapped while the task runs; the next progress or finish callback on the UI thread
     * goes to the new listener.
     */
    public final void setCommunicator(DownloadListener c) {
        this.mCommunicator = c;
    }

    public final boolean isFinish() {
        return mIsFinish;

    }

    /**
     * Only the while condition of doInBackground reads the flag, so the loop ends after its
     * current sweep. Cached bitmaps are released at once through releaseMemory, even when false is
     * passed.
     */
    public void setStop(boolean isStop) {
        this.mIsStop = isStop;
        // キャシュを破棄
        releaseMemory();
    }

    public final boolean isStop() {
        return mIsStop;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        CommonUtils.logDebug(LOG_TAG,
                "[AsyncTask::DownloaderGenreTopKnowhowCategory(" + this
                + ")::onPostExecute]");
        // Runs on the UI thread after doInBackground returns, whatever its result, and tells the
        // listener the whole task has ended.
        super.onPostExecute(result);
        if (mCommunicator != null) {
            mCommunicator.onFinish();
        }
    }

    /**
     * ダウンロード完了（またはSDカード容量不足）をリスナに通知する
     */
    @Override
    protected void onProgressUpdate(PosValue... values) {
        // Every publishProgress call in doInBackground passes one PosValue, so only that first
        // element is used.
        if (values == null || values.length == 0) {
            return;
        }
        // Runs on the UI thread. Once the SD card is full the flag stays set, so this update and
        // any later one from the same task report onFullSDCard instead of a ready position.
        if (mIsFullSDcard) {
            mCommunicator.onFullSDCard();
        } else {
            mCommunicator.onFinishDownload(values[0]);
        }
    }

    /**
     * 全アイテムの画像とバッヂをバックグランドでダウンロード・デコードする
     */
    @Override
    protected Boolean doInBackground(Void... arg0) {
        CommonUtils.logDebug(LOG_TAG,
                "[AsyncTask::DownloaderContent(" + this + ")::doInBackground]");
        // Returning false still leads to onPostExecute and onFinish.
        if (mTopItems == null) {
            CommonUtils
                    .logWarn(LOG_TAG, "doInBackground: mTopItems == null");
            return false;
        }

        int i, j, k;

        // Each pass of this loop is one sweep over every (i, j, k) position. mIsStop is read only
        // here, so a stop request or a full SD card takes effect only after the current sweep has
        // visited every remaining position.
        while (!mIsStop && mTopItems != null) {
            // While paused, the sweep is skipped, but the sleeps and the completion check below
            // still run.
            if (!mIsPause) {
                for (i = 0; i < mTopItems.size(); i++) {
                    ArrayList<Category> itemLevel2 = mTopItems.get(i)
                            .getItems();
                    for (j = 0; j < itemLevel2.size(); j++) {
                        ArrayList<Content> itemLevel3 = mTopItems.get(i)
                                .getItems().get(j).getContents();
                        for (k = 0; k < itemLevel3.size(); k++) {
                            CommonUtils.logDebug(LOG_TAG,
                                    "doInBackground:i=" + i + ", j=" + j
                                            + ", k=" + k + ", this="
                                            + this);
                            // 画像読み込んだか
                            final int ITEMSTATUS_LOADED = 2;
                            // 画像読み込み失敗したか
                            final int ITEMSTATUS_LOAD_FAIL = 3;
                            // Status codes shared with the BannerStatus grids: 1 is the initial
                            // not-yet-loaded value, 2 loaded, 3 load failed, 4 set when the server
                            // or network can't be reached, 6 set on NotFoundException, and 7 for
                            // skipped contents. isDownloadAll treats 2, 4, 6 and 7 as final for
                            // thumbnails.
                            final int ITEMSTATUS_CACHED = 4;
                            final int ITEMSTATUS_SKIPPED = 7;
                            // A new object for each content, because decode may call
                            // setDefault(true) on it and publishProgress hands it to the UI
                            // thread. Reusing one instance would carry that flag and later indices
                            // into earlier notifications.
                            mCurrentPos = new PosValue();
                            mCurrentPos.setBannerPos(i);
                            mCurrentPos.setImagePos(j);
                            mCurrentPos.setContentPos(k);

                            try {
                                ArrayList<Content> categoryItemsLevel3 = mTopItems
                                        .get(mCurrentPos.mBannerPos)
                                        .getItems()
                                        .get(mCurrentPos.mImagePos)
                                        .getContents();
                                // Contents of kind 8 or 11 get no thumbnail download and are
                                // marked 7 on every sweep. decode does nothing for status 7, so
                                // their thumbnail never enters the cache and no progress is
                                // published for them, but their badge is still processed below.
                                if (categoryItemsLevel3 != null
                                        &&
                                        (categoryItemsLevel3
                                                .get(mCurrentPos.mContentPos)
                                                .getKind() == 8 || categoryItemsLevel3
                                                .get(mCurrentPos.mContentPos)
                                                .getKind() == 11)) {
                                    setStatus(mCurrentPos,
                                            ITEMSTATUS_SKIPPED);
                                } else if (isNotDownloadedInPos(mCurrentPos)) {
                                    String str = loadItem(mCurrentPos);
                                    // A null or empty path, from an invalid URL or an empty result
                                    // from the image cache call, counts as a load failure (3),
                                    // which decode then turns into the default image.
                                    if (!TextUtils.isEmpty(str)) {
                                        setStatus(mCurrentPos,
                                                ITEMSTATUS_LOADED);
                                    } else {
                                        setStatus(mCurrentPos,
                                                ITEMSTATUS_LOAD_FAIL);
                                    }
                                }

                                // decode works on mCurrentPos. It turns status 2 into a cached
                                // bitmap and status 3 into a default-image entry, and does nothing
                                // when the key is already cached.
                                decode();
                                // bannerの画像ダウンロード結果によって、bannerキャシュから画像を取るか、デフォルトイメージを利用するかを決めます

                                boolean isImageDownloaded = isExistInCache(mCurrentPos);

                                boolean isBadgeDownloaded;
                                int tmpBannerPos = mCurrentPos
                                        .getBannerPos();
                                int tmpImagePos = mCurrentPos.getImagePos();
                                int tmpContentPos = mCurrentPos
                                        .getContentPos();
                                // Badges are handled only when the content has a badge image with
                                // a non-empty path. Otherwise the badge counts as done, so the
                                // thumbnail alone decides whether to publish.
                                boolean hasBadgeItem = hasBadgeImageItem(
                                        tmpBannerPos,
                                        tmpImagePos, tmpContentPos);
                                if (hasBadgeItem) {
                                    if (isNotDownloadedBadgeInPos(mCurrentPos)) {
                                        // まだバッヂを取得していない場合は取得する
                                        String str = loadBadgeItem(mCurrentPos);
                                        if (!TextUtils.isEmpty(str)) {
                                            setBadgeStatus(mCurrentPos,
                                                    ITEMSTATUS_LOADED);
                                        } else {
                                            setBadgeStatus(mCurrentPos,
                                                    ITEMSTATUS_LOAD_FAIL);
                                        }
                                    }
                                    // Runs on every sweep, but returns at once when the badge key
                                    // is already cached.
                                    decodeBadge(mCurrentPos);
                                    isBadgeDownloaded = isExistInBadgeCache(mCurrentPos);
                                } else {
                                    // バッヂない場合、スキップに設定
                                    setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                                    isBadgeDownloaded = true;
                                }
                                // Published on every sweep in which both images are cached, so the
                                // listener can receive the same position more than once across
                                // sweeps. onProgressUpdate later runs on the UI thread with this
                                // PosValue.
                                if (isImageDownloaded
                                        && isBadgeDownloaded) {
                                    publishProgress(mCurrentPos);
                                    CommonUtils
                                            .logDebug(
                                                    LOG_TAG,
                                                    "publishProgress() is called. bannerPos = "
                                                            + mCurrentPos.getBannerPos()
                                                            + ", imagePos = "
                                                            + mCurrentPos.getImagePos());
                                }
                            } catch (ConnectException e) {
                                // Connection failures mark both grids 4, which isDownloadAll
                                // treats as final. This task does not fetch the position again,
                                // and it stays without a cached image.
                                setStatus(
                                        mCurrentPos,
                                        ITEMSTATUS_CACHED);
                                setBadgeStatus(
                                        mCurrentPos,
                                        ITEMSTATUS_CACHED);
                                CommonUtils
                                        .logError(LOG_TAG,
                                                "Can't connect to server to download item at pos = "
                                                        + mCurrentPos);
                            } catch (UnexpectedException e) {
                                // Only logged. Statuses keep the values they had before the
                                // exception, so a thumbnail or badge still at 1 is tried again on
                                // the next sweep.
                                CommonUtils
                                        .logError(LOG_TAG,
                                                "UnexpectedException occured.");
                            } catch (NotFoundException e) {
                                // Status 6 counts as final for both grids in isDownloadAll, so the
                                // position is not retried.
                                setStatus(
                                        mCurrentPos,
                                        6);
                                setBadgeStatus(
                                        mCurrentPos,
                                        6);
                                CommonUtils
                                        .logError(LOG_TAG,
                                                "photo at pos = "
                                                        + mCurrentPos
                                                        + "has been deleted");
                            } catch (NoNetworkException e) {
                                // Handled the same way as ConnectException: status 4 in both
                                // grids, no retry.
                                setStatus(
                                        mCurrentPos,
                                        ITEMSTATUS_CACHED);
                                setBadgeStatus(
                                        mCurrentPos,
                                        ITEMSTATUS_CACHED);
                                CommonUtils
                                        .logError(LOG_TAG,
                                                "Can't connect to server to download item at pos = "
                                                        + mCurrentPos);
                            } catch (FullSDCardException e) {
                                // Both flags are set before publishing, so onProgressUpdate sends
                                // onFullSDCard instead of a ready position. The rest of the
                                // current sweep still runs.
                                mIsStop = true;
                                mIsFullSDcard = true;
                                publishProgress(mCurrentPos);
                            }
                        }
                    }
                }
            }
            try {
                // Together with the next sleep, waits about 1.1 seconds between sweeps or pause
                // checks so the loop does not spin. Interruptions are swallowed in both cases.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }

            // Ends the task once every position has reached a final status; the loop exits and
            // onPostExecute runs.
            if (isDownloadAll()) {
                mIsStop = true;
            }
        }
        return true;
    }

    /**
     * Returns true only when every thumbnail status is 2, 4, 6 or 7, and every badge status is 2,
     * 4 or 6 for contents that have a badge. For example, a thumbnail grid [[2,7],[4]] passes,
     * while any 1 or 3 left in it gives false. Empty grids return false, so with no top items the
     * loop ends only through setStop.
     */
    private boolean isDownloadAll() {
        if (mBannerStatus.size() == 0) {
            return false;
        }
        for (int i = 0; i < mBannerStatus.size(); i++) {
            for (int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++) {
                for (int k = 0; k < mBannerStatus.get(i).mStatus.get(j)
                        .size(); k++) {
                    if (mBannerStatus.get(i).mStatus.get(j).get(k) != 2
                            && mBannerStatus.get(i).mStatus.get(j).get(k) != 7
                            && mBannerStatus.get(i).mStatus.get(j).get(k) != 4
                            && mBannerStatus.get(i).mStatus.get(j).get(k) != 6) {
                        return false;
                    }
                }
            }
        }
        if (mBadgeStatus.size() == 0) {
            return false;
        }
        for (int i = 0; i < mBadgeStatus.size(); i++) {
            for (int j = 0; j < mBadgeStatus.get(i).mStatus.size(); j++) {
                for (int k = 0; k < mBadgeStatus.get(i).mStatus.get(j)
                        .size(); k++) {
                    // Badge entries for contents without a badge image are ignored, whatever
                    // status they hold.
                    if (hasBadgeImageItem(i, j, k)) {
                        if (mBadgeStatus.get(i).mStatus.get(j)
                                .get(k) != 2
                                && mBadgeStatus.get(i).mStatus.get(j)
                                        .get(k) != 4
                                && mBadgeStatus.get(i).mStatus.get(j)
                                        .get(k) != 6) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 投稿写真イメージを読み込んだ結果を保存する
     * 
     * @param pos ダウンロードした投稿写真イメージのPosValue
     * @param status ダウンロード状態
     */
    private void setStatus(PosValue pos, int status) {
        // Ignores a null position and an out-of-range top-item index. BannerStatus.setStatus
        // ignores out-of-range category and content indices, so a bad position changes nothing.
        if (pos == null) {
            return;
        }
        synchronized (mBannerStatus) {
            if (pos.getBannerPos() >= 0
                    && pos.getBannerPos() < mBannerStatus.size()) {
                CommonUtils
                        .logDebug(
                                LOG_TAG,
                                "setStatus : mBannerStatus.size="
                                        + mBannerStatus.size()
                                        + ", BannerPos="
                                        + pos.mBannerPos
                                        + ", mImagePos="
                                        + pos.mImagePos
                                        + ", mTopItems.size()="
                                        + mTopItems.size()
                                        + ", status="
                                        + status);
                mBannerStatus.get(pos.mBannerPos)
                        .setStatus(pos.mImagePos, pos.mContentPos, status);
            }
        }

    }

    /**
     * bannerキャシュに画像を保存する
     * 
     * @param pos PosValue
     * @param bitmap Bitmap
     */
    public void cacheBitmap(PosValue pos, Bitmap bitmap) {
        // The caller passes in ownership of the bitmap. When it is not stored, it is recycled
        // here, unless it is the shared default bitmap.
        if (bitmap == null) {
            return;
        }

        if (null == mHardBitmapCache) {
            bitmap.recycle();
            return;
        }

        // The cache fills up to mHardCacheCapacity. When it is full, releaseBitmapsNotUsed moves
        // entries out and the insert is tried once more.
        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            // キャシュにデータる数量はmHardCacheCapacity以下の場合
            if (mHardBitmapCache.size() < mHardCacheCapacity) {
                // Add to memory cache
                if (pos.getDefault()) {
                    // Default-image positions are stored with a null value. The key marks the
                    // position as done for isExistInCache, getBitmapFromCache returns null for it,
                    // and the shared default bitmap itself never sits in this map.
                    mHardBitmapCache.put(key, null);
                } else {
                    mHardBitmapCache.put(key, bitmap);
                }
            } else {
                // Removes every non-null entry and moves each into the soft cache; only null
                // default-image markers stay. For example, with capacity 30 and 30 real bitmaps
                // cached, the cache drops to 0 and this bitmap is added. If all 30 entries are
                // null markers, nothing is freed and a non-default bitmap is recycled below.
                releaseBitmapsNotUsed();
                if (mHardBitmapCache.size() < mHardCacheCapacity) {
                    // check again
                    // Add to memory cache
                    if (pos.getDefault()) {
                        mHardBitmapCache.put(key, null);
                    } else {
                        mHardBitmapCache.put(key, bitmap);
                    }
                } else if (bitmap != mDefaultBitmap) {
                    // キャシュに空きがないため解放する
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Turns the current position's downloaded file into a cached Bitmap. If the key is already
     * cached, nothing happens. For status 2 it decodes the SD-card file, preferring a bitmap still
     * held by the soft cache. For status 3 it caches the default image and records
     * Constants.Downloader.DOWNLOADED_SUCCESS_STATUS. Any other status does nothing.
     */
    private void decode() {
        // 画像キャシュにすでにデータがあるならデコードしない
        if (isExistInCache(mCurrentPos)) {
            // なに処理しない
        } else if (isDownloadedSuccessInPos(mCurrentPos)) {
            ItemImage itemImage = getItemImage(mCurrentPos);
            // Rebuilds the local path of the saved file from the same ItemImage and top-item cache
            // folder that the download used. An empty path makes the position fall back to the
            // default image.
            String filePath = ImageUtils.generatePublicLocalPath(mContext,
                    itemImage,
                    Constants.getSdcardCacheTopItemFolder(mContext));

            if (TextUtils.isEmpty(filePath)) {
                if (mCurrentPos != null) {
                    mCurrentPos.setDefault(true);// not read local file.
                    cacheBitmap(mCurrentPos, getDefaultBitmap());
                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                }
                return;
            }

            Bitmap bitmap = null;
            // try to get it from last viewed list
            if (mSoftBitmapCache != null) {
                // A soft-cache hit is removed from the soft map and reused, so the file is not
                // read again. A cleared reference yields null and falls through to decoding. The
                // map is null after releaseMemory, which skips this lookup.
                String key = generateKey(mCurrentPos);
                SoftReference<Bitmap> bitmapReference = mSoftBitmapCache
                        .get(key);
                if (bitmapReference != null) {
                    bitmap = bitmapReference.get();
                    mSoftBitmapCache.remove(key);
                }
            }

            // Without an SD card nothing is cached and the status stays 2, so a later sweep runs
            // this decode again.
            if (!CommonUtils.hasSDCard()) {
                return;
            }
            if (bitmap == null) {
                // A positive mMaxSizeOfBitmap bounds the decoded size; otherwise the file goes to
                // decodeBitmapFromeLocalFile.
                if (mMaxSizeOfBitmap > 0) {
                    bitmap = ImageUtils.resizePhotoFromLocalFile(filePath,
                            mMaxSizeOfBitmap, null);
                } else {
                    bitmap = ImageUtils.decodeBitmapFromeLocalFile(filePath,
                            null);
                }
            }

            // A null decode leaves the key absent with status 2, so each later sweep tries again.
            if (bitmap != null) {
                cacheBitmap(mCurrentPos, bitmap);
            }

        } else if (isDownloadedFailInPos(mCurrentPos)) {
            // Failed downloads get the default image. setDefault(true) makes cacheBitmap store
            // only the key, with a null value.
            mCurrentPos.setDefault(true);
            cacheBitmap(mCurrentPos, getDefaultBitmap());
            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
        }
    }

    /**
     * 写真イメージがキャシュに存在するかを判断する
     * 
     * @param pos pos
     * @return true：存在、false：不存在
     */
    public boolean isExistInCache(PosValue pos) {
        // Tests key presence, not the value, so default-image markers holding null count as
        // present.
        boolean isExist = false;
        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            if (mHardBitmapCache.containsKey(key)) {
                // 画像があったら
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Cacheに保存するイメージデータ用のキーを生成する
     * 
     * @param pos PosValue
     * @return キーとなるStringデータ
     */
    private String generateKey(PosValue pos) {
        // The key is bannerPos_imagePos_contentPos; for example, position (1, 2, 0) gives "1_2_0".
        // A null position gives a null key, which HashMap accepts as an ordinary key.
        if (pos != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(pos.mBannerPos);
            sb.append("_");
            sb.append(pos.mImagePos);
            sb.append("_");
            sb.append(pos.mContentPos);
            String key = sb.toString();
            return key;
        } else {
            return null;
        }
    }

    /**
     * Parses a key made by generateKey back into a PosValue, e.g. "1_2_0" becomes (1, 2, 0). Null,
     * empty, or keys with no underscore after the first character give null. releaseBitmapsNotUsed
     * moves only entries whose key parses.
     */
    private PosValue generatePosValueFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PosValue posValue = null;
        if (key.indexOf("_") > 0) {
            posValue = new PosValue();
            String[] s = key.split("_", 0);
            posValue.mBannerPos = Integer.valueOf(s[0]);
            posValue.mImagePos = Integer.valueOf(s[1]);
            posValue.mContentPos = Integer.valueOf(s[2]);
        }
        return posValue;
    }

    /**
     * バッヂCacheに保存するイメージデータ用のキーを生成する
     * 
     * @param pos PosValue
     * @return キーとなるStringデータ
     */
    private String generateBadgeKey(PosValue pos) {
        // Same layout with a "TopBadge" prefix, e.g. (1, 2, 0) gives "TopBadge1_2_0", which keeps
        // badge keys apart from thumbnail keys.
        if (pos != null) {
            String tag = "TopBadge";
            final StringBuilder sb = new StringBuilder();
            sb.append(pos.mBannerPos);
            sb.append("_");
            sb.append(pos.mImagePos);
            sb.append("_");
            sb.append(pos.mContentPos);
            String key = tag + sb.toString();
            return key;
        } else {
            return null;
        }
    }

    /**
     * Inverse of generateBadgeKey. substring(8) drops the eight-character "TopBadge" prefix before
     * splitting, so "TopBadge1_2_0" becomes (1, 2, 0).
     */
    private PosValue generatePosValueFromBadgeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PosValue posValue = null;
        if (key.indexOf("_") > 0) {
            posValue = new PosValue();
            // 先頭の"TopBadge"を除く
            String[] s = key.substring(8).split("_", 0);
            posValue.mBannerPos = Integer.valueOf(s[0]);
            posValue.mImagePos = Integer.valueOf(s[1]);
            posValue.mContentPos = Integer.valueOf(s[2]);
        }
        return posValue;
    }

    /**
     * 要求した画像イメージのダウンロードが成功しかどうかを判断する
     * 
     * @param pos 画像の位置
     * @return true：成功、false：失敗
     */
    public boolean isDownloadedSuccessInPos(PosValue pos) {
        // True only for thumbnail status 2. A top-item index past the grid, or out-of-range inner
        // indices (getStatus gives -1), give false.
        boolean isDownloaded = false;
        synchronized (mBannerStatus) {
            if (pos != null) {
                if (pos.mBannerPos >= mBannerStatus.size()) {
                    return false;
                }
                if (mBannerStatus.get(pos.mBannerPos).getStatus(
                        pos.getImagePos(),
                        pos.getContentPos()) == 2) {
                    isDownloaded = true;
                }
            }
        }
        return isDownloaded;
    }

    /**
     * 要求した画像イメージのダウンロードが失敗かどうかを判断する
     * 
     * @param pos 画像の位置
     * @return true：失敗、false：成功
     */
    public boolean isDownloadedFailInPos(PosValue pos) {
        // Same lookup as isDownloadedSuccessInPos, testing for status 3.
        boolean isDownloadFail = false;
        synchronized (mBannerStatus) {
            if (pos != null) {
                if (pos.mBannerPos >= mBannerStatus.size()) {
                    return false;
                }
                if (mBannerStatus.get(pos.mBannerPos).getStatus(
                        pos.getImagePos(),
                        pos.getContentPos()) == 3) {
                    isDownloadFail = true;
                }
            }
        }
        return isDownloadFail;
    }

    /**
     * 要求した画像イメージはまだ取得しかどうかを判断する
     * 
     * @param pos 画像の位置
     * @return true：まだ、false：すでに取得
     */
    public boolean isNotDownloadedInPos(PosValue pos) {
        // True only while the thumbnail status is still the initial 1; this decides whether the
        // loop downloads the file. pos must be non-null.
        boolean isNotDownloaded = false;
        synchronized (mBannerStatus) {
            if (pos.mBannerPos >= 0
                    && pos.mBannerPos < mBannerStatus.size()) {
                if (mBannerStatus.get(pos.mBannerPos).getStatus(
                        pos.getImagePos(),
                        pos.getContentPos()) == 1) {
                    isNotDownloaded = true;
                }
            }
        }
        return isNotDownloaded;
    }

    /**
     * バッヂイメージがまだ取得されていないかを判断する
     * 
     * @param pos PosValue
     * @return true：未取得、false：取得済み
     */
    private boolean isNotDownloadedBadgeInPos(PosValue pos) {
        // Badge version of isNotDownloadedInPos, reading mBadgeStatus; decides whether the loop
        // downloads the badge.
        boolean isNotDownloaded = false;
        synchronized (mBadgeStatus) {
            if (pos.mBannerPos >= 0 && pos.mBannerPos < mBadgeStatus.size()) {
                if (mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos,
                        pos.getContentPos()) == 1) {
                    isNotDownloaded = true;
                }
            }
        }
        return isNotDownloaded;
    }

    /**
     * 要求した画像イメージをキャシュから取得する
     * 
     * @param pos PosValue
     * @return 画像Bitmapデータ
     */
    public Bitmap getBitmapFromCache(PosValue pos) {
        // Reads only the hard cache. A bitmap moved to the soft cache reads as null until a later
        // sweep decodes it again, and default-image positions also return null. The caller gets
        // the cached instance itself, which releaseMemory may later recycle.
        if (null == mHardBitmapCache) {
            return null;
        }

        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            CommonUtils.logDebug(LOG_TAG, "getBitmapFromCache : key=" + key);
            // 動的キャシュは存在の場合Bitmapデータを返す
            if (mHardBitmapCache.containsKey(key)) {
                Bitmap bitmap = mHardBitmapCache.get(key);
                return bitmap;
            }
        }
        return null;
    }

    /**
     * 要求したバッヂ画像イメージをキャシュから取得する
     * 
     * @param pos PosValue
     * @return 画像Bitmapデータ
     */
    public Bitmap getBadgeBitmapFromCache(PosValue pos) {
        // Badge version of getBitmapFromCache. Default-image badges are stored as the default
        // bitmap itself, so this can return that shared instance.
        if (null == mHardBadgeBitmapCache) {
            return null;
        }

        synchronized (mHardBadgeBitmapCache) {
            String key = generateBadgeKey(pos);

            // 動的キャシュは存在の場合Bitmapデータを返す
            if (mHardBadgeBitmapCache.containsKey(key)) {
                Bitmap bitmap = mHardBadgeBitmapCache.get(key);
                return bitmap;
            }
            return null;
        }
    }

    /**
     * Decodes R.drawable.icon_default on first use and keeps it. After releaseMemory recycles and
     * clears it, the next call decodes a new copy.
     */
    private Bitmap getDefaultBitmap() {
        if (mDefaultBitmap == null) {
            mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext,
                    R.drawable.icon_default);
        }
        return mDefaultBitmap;
    }

    /**
     * Saves the position's thumbnail into the top-item cache folder on the SD card and returns the
     * saved path, or null when the URL is not valid. A literal "isFullSDcard" result from
     * ImageUtils.cachePublicImageRetry becomes FullSDCardException. The other declared exceptions
     * pass up to doInBackground, which maps each to a status.
     */
    private String loadItem(PosValue pos) throws ConnectException,
            UnexpectedException, NotFoundException, NoNetworkException,
            FullSDCardException {
        String filePath = null;
        String url = getUrl(pos);
        // The URL is only checked for validity; the download itself is driven by the ItemImage
        // taken from the same position.
        TopItem<Category> topItem = mTopItems.get(pos.mBannerPos);
        if (topItem != null && topItem.getItems() != null) {
            ItemImage itemImage = topItem.getItems()
                    .get(pos.getImagePos()).getContents()
                    .get(pos.getContentPos()).getThumb();

            if (CommonUtils.isValidURL(url)) {
                filePath = ImageUtils
                        .cachePublicImageRetry(
                                mContext,
                                itemImage,
                                Constants
                                        .getSdcardCacheTopItemFolder(mContext));
                if (TextUtils.equals("isFullSDcard", filePath)) {
                    throw new FullSDCardException();
                }
            }
        }
        return filePath;
    }

    /**
     * 要求した画像イメージのインターネットにあるアドレスを取得する
     * 
     * @param pos 画像の位置
     * @return Urlのアドレス
     */
    public String getUrl(PosValue pos) {
        // Returns the thumbnail path of the position, which loadItem checks as a URL. Returns null
        // for a null position, an out-of-range top-item index, a missing list or a missing thumb.
        if (pos == null) {
            return null;
        }

        if (mTopItems != null
                && pos.getBannerPos() >= 0
                && pos.getBannerPos() < mTopItems.size()) {
            ArrayList<Category> itemsLevel2 = mTopItems.get(
                    pos.getBannerPos()).getItems();
            if (itemsLevel2 != null
                    && itemsLevel2.get(pos.getImagePos()).getContents() != null
                    && pos.getImagePos() >= 0
                    && pos.getImagePos() < itemsLevel2.size()) {
                ArrayList<Content> itemsLevel3 = itemsLevel2.get(
                        pos.getImagePos()).getContents();
                if (itemsLevel3 != null
                        && itemsLevel3.get(pos.getContentPos()).getThumb() != null
                        && pos.getContentPos() >= 0
                        && pos.getContentPos() < itemsLevel3.size()) {
                    if (itemsLevel3.get(pos.getContentPos()).getThumb() != null) {
                        String url = itemsLevel3
                                .get(pos.getContentPos()).getThumb()
                                .getPath();
                        return url;
                    } else {
                        CommonUtils.logInfo(
                                LOG_TAG,
                                "image not found!!!"
                                        +
                                        " mImagePos:" + pos.getImagePos() +
                                        " mBannerPos:"
                                        + pos.getBannerPos());
                    }
                }
            }
        }
        return null;
    }

    /**
     * 要求した画像イメージのItemImageを取得する
     * 
     * @param pos 画像の位置
     * @return ItemImage
     */
    public ItemImage getItemImage(PosValue pos) {
        // Returns the thumbnail ItemImage of the position, which decode passes to
        // generatePublicLocalPath to find the saved file. Returns null under the same conditions
        // as getUrl.
        if (pos == null) {
            return null;
        }

        if (mTopItems != null
                && pos.mBannerPos >= 0
                && pos.mBannerPos < mTopItems.size()) {
            ArrayList<Category> itemsLevel2 = mTopItems.get(
                    pos.mBannerPos).getItems();
            if (itemsLevel2 != null
                    && itemsLevel2.get(pos.mImagePos).getContents() != null
                    && pos.mImagePos >= 0
                    && pos.mImagePos < itemsLevel2.size()) {
                ArrayList<Content> itemsLevel3 = itemsLevel2.get(
                        pos.mImagePos).getContents();
                if (itemsLevel3 != null
                        && itemsLevel3.get(pos.mContentPos).getThumb() != null
                        && pos.mContentPos >= 0
                        && pos.mContentPos < itemsLevel3.size()
                        && itemsLevel3.get(pos.mContentPos).getThumb() != null) {
                    ItemImage itemImage = itemsLevel3
                            .get(pos.mContentPos).getThumb();
                    return itemImage;
                }
            }
        }
        return null;
    }

    /**
     * Get badge image's url
     * 
     * @param pos PosValue
     * @return url
     */
    public String getBadgeUrl(PosValue pos) {
        // Returns the badge image path for the position. Returns null when the position is null,
        // its top-item or category index is out of range, or the content has no badge image.
        if (pos == null) {
            return null;
        }

        if (mTopItems != null
                && pos.mBannerPos >= 0
                && pos.mBannerPos < mTopItems.size()) {
            TopItem<Category> thumbItems = mTopItems
                    .get(pos.mBannerPos);
            if (thumbItems != null
                    && thumbItems.getItems() != null
                    && pos.mImagePos >= 0
                    && pos.mImagePos < thumbItems.getItems()
                            .size()) {
                if (thumbItems.getItems().get(pos.mImagePos)
                        .getContents().get(pos.getContentPos())
                        .getBadgeImage() != null) {
                    String url = thumbItems.getItems().get(pos.mImagePos)
                            .getContents().get(pos.getContentPos())
                            .getBadgeImage()
                            .getPath();
                    return url;
                } else {
                    CommonUtils.logInfo(
                            LOG_TAG,
                            "image not found!!!"
                                    +
                                    " mImagePos:" + pos.mImagePos
                                    + " mBannerPos:"
                                    + pos.mBannerPos);
                }
            }
        }
        return null;
    }

    /**
     * Get badge image
     * 
     * @param pos PosValue
     * @return ItemImage of the badge
     */
    public ItemImage getBadgeImage(PosValue pos) {
        // Returns the badge ItemImage itself, possibly null, after the same top-item and category
        // range checks as getBadgeUrl. loadBadgeItem and decodeBadge use it to locate the file.
        if (pos == null) {
            return null;
        }

        if (mTopItems != null
                && pos.mBannerPos >= 0
                && pos.mBannerPos < mTopItems.size()) {
            TopItem<Category> thumbItems = mTopItems
                    .get(pos.mBannerPos);
            if (thumbItems != null
                    && thumbItems.getItems() != null
                    && pos.mImagePos >= 0
                    && pos.mImagePos < thumbItems.getItems()
                            .size()) {
                return thumbItems.getItems().get(pos.mImagePos)
                        .getContents().get(pos.getContentPos())
                        .getBadgeImage();
            }
        }
        return null;
    }

    /**
     * Replaces the source list without rebuilding mBannerStatus or mBadgeStatus, so the new list
     * must keep the same shape for positions to line up with their status entries.
     */
    public void setItems(ArrayList<TopItem<Category>> topItems) {
        this.mTopItems = topItems;
    }

    /**
     * キャシュにあるイメージを破棄する
     */
    public void releaseMemory() {
        // Non-null thumbnail bitmaps are recycled and removed. Null default-image markers stay, so
        // those positions still count as cached.
        CommonUtils.logInfo("DownloaderGenreTopKnowhowCategory",
                "[releaseMemory] is called. class:" + this);

        if (null == mHardBitmapCache) {
            return;
        }

        // Holding the thumbnail cache lock keeps cacheBitmap and the cache lookups on other
        // threads out while bitmaps are recycled.
        synchronized (mHardBitmapCache) {
            Set<Map.Entry<String, Bitmap>> entrySet = mHardBitmapCache.entrySet();

            if (entrySet != null && entrySet.size() > 0) {
                // Keys are collected first and removed after the loop, because removing from the
                // HashMap while iterating its entrySet would throw
                // ConcurrentModificationException.
                ArrayList<String> list = new ArrayList<String>();
                for (Map.Entry<String, Bitmap> entry : entrySet) {
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null) {
                        bitmap.recycle();
                        list.add(entry.getKey());
                    }
                }
                for (String key : list) {
                    mHardBitmapCache.remove(key);
                }
            }

            // 静的キャシュにあるデータも破棄しておく
            if (mSoftBitmapCache != null) {
                Set<Map.Entry<String, SoftReference<Bitmap>>> entrySet2 = mSoftBitmapCache.entrySet();
                if (entrySet2 != null && entrySet2.size() > 0) {
                    for (Map.Entry<String, SoftReference<Bitmap>> entry : entrySet2) {
                        SoftReference<Bitmap> reference = entry.getValue();
                        if (reference != null) {
                            final Bitmap bitmap = reference.get();
                            if (bitmap != null) {
                                bitmap.recycle();
                                System.gc();
                                Runtime.getRuntime().gc();
                            }
                        }
                    }
                }
                mSoftBitmapCache.clear();
                // Setting the soft cache to null turns soft caching off for the rest of the task.
                // decode stops looking there, and releaseBitmapsNotUsed drops evicted bitmaps
                // instead of keeping them.
                mSoftBitmapCache = null;
            }
        }
        // デフォルトビットマップも破棄
        if (mDefaultBitmap != null) {
            // Badge entries that hold the shared default bitmap are removed before it is recycled,
            // so getBadgeBitmapFromCache cannot return the recycled instance. Those positions keep
            // status 2 and are rebuilt on a later sweep; other badge bitmaps stay in place.
            synchronized (mHardBadgeBitmapCache) {
                mHardBadgeBitmapCache.values().removeAll(
                        Collections.singleton(mDefaultBitmap));
            }
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
    }

    /**
     * Badge version of decode, driven by mBadgeStatus. If the key is already cached, nothing
     * happens. For status 2 it decodes the saved file, falling back to the default image when the
     * URL is empty or decoding fails. For status 3 it uses the default image and sets status 2.
     * Any other status does nothing. Unlike decode, it caches the default bitmap itself and never
     * uses the soft cache.
     */
    private void decodeBadge(PosValue pos) {

        if (isExistInBadgeCache(pos)) {

        } else if (isDownloadedBadgeSuccessInPos(pos)) {
            String url = getBadgeUrl(pos);
            ItemImage itemImage = getBadgeImage(pos);
            String filePath = "";
            // An empty badge URL still gets the default image, so the position counts as ready.
            if (TextUtils.isEmpty(url)) {
                cacheBadgeBitmap(pos, getDefaultBitmap());
                mBadgeStatus.get(pos.getBannerPos()).setStatus(pos.getImagePos(),
                        pos.getContentPos(),
                        2);
                return;
            } else {
                filePath = ImageUtils.generatePublicLocalPath(
                        mContext,
                        itemImage,
                        Constants.getSdcardCacheTopItemFolder(mContext));
            }

            // An empty path or a missing SD card leaves the key uncached with status 2, so the
            // next sweep tries again.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            if (!CommonUtils.hasSDCard()) {
                return;
            }
            Bitmap bitmap;
            if (mMaxSizeOfBitmap > 0) {
                bitmap = ImageUtils.resizePhotoFromLocalFile(filePath,
                        mMaxSizeOfBitmap, null);
            } else {
                bitmap = ImageUtils.decodeBitmapFromeLocalFile(filePath,
                        null);
            }

            // A failed decode caches the default image, so the badge counts as ready and is not
            // decoded again.
            if (bitmap != null) {
                cacheBadgeBitmap(pos, bitmap);
            } else {
                cacheBadgeBitmap(pos, getDefaultBitmap());
            }
        } else if (mBadgeStatus.get(pos.getBannerPos()).getStatus(pos.getImagePos(),
                pos.getContentPos()) == 3) {
            cacheBadgeBitmap(pos, getDefaultBitmap());
            mBadgeStatus.get(pos.getBannerPos()).setStatus(pos.getImagePos(),
                    pos.getContentPos(),
                    2);
        }
    }

    /**
     * バッヂ画像をダウンロードする
     * 
     * @param pos PosValue
     * @return 保存したファイルのパス
     */
    protected String loadBadgeItem(PosValue pos) throws ConnectException,
            UnexpectedException, NotFoundException, NoNetworkException,
            FullSDCardException {
        // Saves the badge image into the same top-item cache folder and returns its path. A
        // missing badge ItemImage gives null and an invalid URL gives an empty string;
        // doInBackground records both as status 3. An "isFullSDcard" result becomes
        // FullSDCardException.
        String filePath = null;
        String url = getBadgeUrl(pos);
        ItemImage item = getBadgeImage(pos);
        if (item == null) {
            return null;
        }

        if (CommonUtils.isValidURL(url)) {
            filePath = ImageUtils
                    .cachePublicImageRetry(mContext, item,
                            Constants
                                    .getSdcardCacheTopItemFolder(mContext));
            if (TextUtils.equals("isFullSDcard", filePath)) {
                throw new FullSDCardException();
            }
        } else {
            filePath = "";
        }
        return filePath;
    }

    /**
     * バッヂキャシュにバッヂ画像を保存する
     * 
     * @param pos PosValue
     * @param bitmap Bitmap
     */
    private void cacheBadgeBitmap(PosValue pos, Bitmap bitmap) {

        if (bitmap == null) {
            return;
        }

        if (null == mHardBadgeBitmapCache) {
            bitmap.recycle();
            return;
        }

        synchronized (mHardBadgeBitmapCache) {
            String key = generateBadgeKey(pos);

            // Unlike cacheBitmap, default images are stored as real values. Because badge values
            // are never null, releaseBadgeBitmapsNotUsed empties the cache completely. For
            // example, with capacity 30 and 30 badges cached, all 30 are dropped and the new badge
            // is added; the retry succeeds whenever the capacity is positive.
            if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
                mHardBadgeBitmapCache.put(key, bitmap);
            } else {

                releaseBadgeBitmapsNotUsed();
                if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
                    // check again
                    // Add to memory cache
                    mHardBadgeBitmapCache.put(key, bitmap);
                } else if (bitmap != mDefaultBitmap) {
                    // キャシュに空きがないため解放する
                    bitmap.recycle();
                }
            }
        }

    }

    /**
     * バッヂのダウンロード状態を設定します
     * 
     * @param pos PosValue
     * @param status 状態、例えば、ダウンロード中、ダウンロード成功、ダウンロード失敗
     */
    private void setBadgeStatus(PosValue pos, int status) {

        // Ignores out-of-range top-item and category indices; BannerStatus.setStatus checks the
        // content index.
        synchronized (mBadgeStatus) {
            if (pos.getBannerPos() >= 0
                    && pos.getBannerPos() < mBadgeStatus.size()) {
                if (pos.getImagePos() < 0
                        || pos.getImagePos() >= mBadgeStatus.get(pos.getBannerPos()).mStatus.size()) {
                    return;
                }
                mBadgeStatus.get(pos.getBannerPos()).setStatus(pos.getImagePos(),
                        pos.getContentPos(),
                        status);
            }
        }

    }

    /**
     * DLの一時停止
     * 
     * @param isPause boolean
     */
    public void setIsPause(boolean isPause) {
        // Read by the background loop at the start of each pass; pausing never ends the task.
        this.mIsPause = isPause;
    }

    /**
     * 動的キャシュのデータを静的キャシュに移す
     */
    private synchronized void releaseBitmapsNotUsed() {
        // Removes every non-null thumbnail entry whose key parses and moves each into the soft
        // cache while that map exists; null default-image markers stay. cacheBitmap calls this
        // when the hard cache is full.
        if (null == mHardBitmapCache) {
            return;
        }
        synchronized (mHardBitmapCache) {
            Set<Map.Entry<String, Bitmap>> entrySet = mHardBitmapCache.entrySet();

            ArrayList<String> list = new ArrayList<String>();
            for (Map.Entry<String, Bitmap> entry : entrySet) {
                Bitmap value = entry.getValue();
                // Every key from generateKey parses, except the null key made for a null position,
                // which stays in place.
                PosValue pos1 = generatePosValueFromKey(entry.getKey());
                if (value != null && pos1 != null) {
                    // デフォルトイメージ以外を静的キャシュに入れる
                    if (value != mDefaultBitmap && mSoftBitmapCache != null) {
                        mSoftBitmapCache.put(entry.getKey(),
                                new SoftReference<Bitmap>(value));
                    }
                    list.add(entry.getKey());
                }
            }
            for (String key : list) {
                mHardBitmapCache.remove(key);
            }
        }
    }

    /**
     * Check the Item has badge Image
     * 
     * @param bannerPos bannerPos
     * @param imagePos imagePos
     * @param contentPos contentPos
     * @return boolean has or not
     */
    private boolean hasBadgeImageItem(int bannerPos, int imagePos, int contentPos) {
        // Check the item for no crash
        if (bannerPos < 0 || imagePos < 0 || contentPos < 0) {
            return false;
        }

        // Indexes mTopItems directly, so the indices must lie inside the list; only negative
        // values are rejected above. Returns true only for a non-null badge image with a non-empty
        // path, and this decides whether doInBackground and isDownloadAll look at the badge grid.
        ItemImage badgeImage = mTopItems.get(bannerPos).getItems()
                .get(imagePos)
                .getContents().get(contentPos).getBadgeImage();
        if (badgeImage == null) {
            return false;
        } else {
            if (badgeImage.getPath() == null
                    || "".equals(badgeImage.getPath())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Status grid for one top item: mStatus.get(j).get(k) holds the status of content k in
     * category j. The same class serves thumbnails (mBannerStatus) and badges (mBadgeStatus), and
     * callers lock the owning list.
     */
    class BannerStatus {
        // サイズ(Image, content)
        ArrayList<ArrayList<Integer>> mStatus = new ArrayList<ArrayList<Integer>>();

        public BannerStatus() {
        }

        /**
         * some items belongs this bannerStatus
         * 
         * @param key mStatus's key
         * @param categoryItemsLevel3 belongs this index
         * @param status initial status
         */
        private void add(int key, ArrayList<Content> categoryItemsLevel3,
                int status) {
            // Builds one status list with one entry per content, each set to status, and inserts
            // it at index key.
            if (mStatus != null) {
                ArrayList<Integer> array = new ArrayList<Integer>();
                for (int children = 0; children < categoryItemsLevel3
                        .size(); children++) {
                    array.add(children, status);
                }
                mStatus.add(key, array);
            }
        }

        /**
         * get the image status
         * 
         * @return int : the status, or -1 if the position is out of range
         */
        private int getStatus(int key, int children) {
            // No caller tests for -1, so an out-of-range query reads as neither pending, loaded,
            // nor failed.
            int status = -1;
            if (key >= 0 && mStatus != null && key < mStatus.size()) {
                if (children >= 0 && children < mStatus.get(key).size()) {
                    status = mStatus.get(key).get(children);
                }
            }
            return status;
        }

        /**
         * set the status
         * 
         * @param key same as getStatus()
         * @param children same as getStatus()
         * @param status the status
         */
        private void setStatus(int key, int children, int status) {
            // Out-of-range indices are ignored without any error.
            if (key >= 0 && mStatus != null && key < mStatus.size()) {
                if (children >= 0 && children < mStatus.get(key).size()) {
                    mStatus.get(key).set(children, status);
                }
            }
        }
    }

	/**
	 * バッヂ画像がキャシュに存在の場合trueを返す
	 * 
	 * @param pos PosValue
	 * @return true：存在、false：存在しない
	 */
	private boolean isExistInBadgeCache(PosValue pos) {
		// Badge entries are never null, so a present key means a usable bitmap.
		boolean isExist = false;
		synchronized (mHardBadgeBitmapCache) {
			String key = generateBadgeKey(pos);
			if (mHardBadgeBitmapCache.containsKey(key)) {
				// 動的キャシュ存在
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * 要求したバッヂ画像イメージのダウンロードが成功しかどうかを判断する
	 * 
	 * @param pos 画像の位置
	 * @return true：成功、false：失敗
	 */
	public boolean isDownloadedBadgeSuccessInPos(PosValue pos) {
		// Badge version of isDownloadedSuccessInPos: true only for badge status 2. decodeBadge
		// uses it to decide whether to decode the saved file.
		boolean isDownloaded = false;
		synchronized (mBadgeStatus) {
			if (pos != null) {
				if (pos.mBannerPos >= mBadgeStatus.size()) {
					return false;
				}
				if (mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos,
						pos.mContentPos) == 2) {
					isDownloaded = true;
				}
			}
		}
		return isDownloaded;
	}

	private boolean isNotBadgeSkipped(PosValue pos) {
		// Reads the thumbnail grid, not the badge grid: true when the thumbnail status at pos is 7
		// or 6.
		boolean isNotBadge = false;
		synchronized (mBannerStatus) {
			if (pos.mBannerPos >= 0
					&& pos.mBannerPos < mBannerStatus.size()) {
				BannerStatus thumbStatus = mBannerStatus.get(pos.mBannerPos);

                if (thumbStatus.getStatus(pos.mImagePos,
                        pos.mContentPos) == 7 ||
                        thumbStatus.getStatus(pos.mImagePos,
                                pos.mContentPos) == 6) {
                    isNotBadge = true;
                }
			}
		}
		return isNotBadge;
	}

	/**
	 * キャシュにあるバッヂ画像を取り除く
	 */
	private synchronized void releaseBadgeBitmapsNotUsed() {
		// Removes every non-null badge entry whose key parses, without recycling and without a
		// soft cache. Badge values are never null, so this empties the badge cache.
		// cacheBadgeBitmap calls this when the cache is full.
		if (null == mHardBadgeBitmapCache) {
			return;
		}
		synchronized (mHardBadgeBitmapCache) {
			Set<Map.Entry<String, Bitmap>> entrySet = mHardBadgeBitmapCache
					.entrySet();

			ArrayList<String> list = new ArrayList<String>();
			for (Map.Entry<String, Bitmap> entry : entrySet) {
				Bitmap value = entry.getValue();
				PosValue pos1 = generatePosValueFromBadgeKey(entry.getKey());
				if (value != null && pos1 != null) {
					list.add(entry.getKey());
				}
			}
			for (String key : list) {
				mHardBadgeBitmapCache.remove(key);
			}
		}
	}
}
