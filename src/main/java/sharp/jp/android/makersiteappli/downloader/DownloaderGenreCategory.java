/*
 * Downloads the thumbnail image of every item in a list of banners on a background thread, keeps a
 * download status per image and hands each decoded bitmap to a listener. The constructor builds a
 * status grid with one entry per image, all marked not downloaded; startDownload runs the task,
 * and doInBackground makes repeated passes over every banner and image position. On each pass it
 * downloads the images still marked not downloaded through loadItem, maps the outcome or exception
 * to a status, lets decode put the bitmap or a default marker into a hard cache, and calls
 * publishProgress so that onProgressUpdate tells the listener on the UI thread. The status grid
 * and the hard cache are shared with UI-side getters and are guarded by synchronized blocks.
 * Passes continue until setStop, full storage or isDownloadAll ends the loop, after which
 * onPostExecute calls onFinish.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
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
import sharp.jp.android.makersiteappli.models.CategoryItem;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

/**
 * Runs with no input parameters, reports progress as a banner/image PosValue, and returns false
 * only when it has no item list.
 */
public class DownloaderGenreCategory extends AsyncTask<Void, PosValue, Boolean>
{
    private static final String LOG_TAG = "DownloaderGenreCategory";
    /**
     * Pause after each full pass; together with SLEEP_TIME_AFTER_FOR, each pass ends with about
     * 1.1 seconds of sleep.
     */
    private final static int SLEEP_TIME_AFTER_WHILE = 1000;
    private final static int SLEEP_TIME_AFTER_FOR = 100;
    
    private Context mContext;
    private DownloadListener mCommunicator;

    /**
     * Once set, onProgressUpdate reports full storage instead of a finished image for every later
     * progress event.
     */
    private boolean mIsFullSDcard = false;

    /**
     * The outer index is the banner position and the inner item index is the image position; the
     * status grids are sized from the list given to the constructor.
     */
    private ArrayList<TopItem<CategoryItem>> mTopItems;

    private boolean mIsFinish = false;
    /**
     * Checked only at the top of each pass, so setting it stops the task after the current pass
     * has finished.
     */
    private boolean mIsStop = false;
    /**
     * Position the background loop is working on; decode reads it instead of taking a parameter,
     * so decode must only run from that loop.
     */
    private PosValue mCurrentPos = new PosValue();

    /**
     * While true, a pass skips all positions but still sleeps and checks the stop conditions.
     */
    private boolean mIsPause = false;

    /**
     * ステータス(非DL、DL済み（成功）、DL失敗）保持
     */
    private ArrayList<BannerStatus> mBannerStatus = new ArrayList<BannerStatus>();
    /**
     * A positive value makes decode load images resized to this limit; zero or a negative value
     * decodes them at full size.
     */
    private int mMaxSizeOfBitmap = -1;

    /**
     * Hard bitmap cache for the banner images
     */
    private HashMap<String, Bitmap> mHardBitmapCache = new HashMap<String, Bitmap>();
    private HashMap<String, Bitmap> mHardBadgeBitmapCache = new HashMap<String, Bitmap>();
    /**
     * Same shape as mBannerStatus: one list per banner, one entry per item.
     */
    private ArrayList<BannerStatus> mBadgeStatus = new ArrayList<BannerStatus>();

    /**
     * Soft bitmap cache for banner images
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

    /**
     * A size of hard cache to maintain.
     */
    private int mHardCacheCapacity = 30;
    private Bitmap mDefaultBitmap; // ジャンルTOPのバナーがネットワークエラー時に使うデフォルト画像。
    private ArrayList<ArrayList<Integer>> mCurrentVisiblePositions;

    /**
     * Example: banners with 3 items and 0 items give the status grid [[1,1,1],[]], one
     * BannerStatus per banner even when the banner is empty.
     */
    public DownloaderGenreCategory(final Context context, final DownloadListener communicator,
            final ArrayList<TopItem<CategoryItem>> topItems, final int hardChcheCapacity, final int maxSizeOfBitmap)
    {
        mContext = context;
        mTopItems = topItems;
        mCommunicator = communicator;

        mHardCacheCapacity = hardChcheCapacity;
        mMaxSizeOfBitmap = maxSizeOfBitmap;

        // One BannerStatus is added per banner, even an empty one, so that index i in the status
        // lists always matches index i in mTopItems.
        for (int i = 0; i < mTopItems.size(); i++)
        {
            BannerStatus item = new BannerStatus();
            BannerStatus badge = new BannerStatus();
            ArrayList<CategoryItem> categoryItems = mTopItems.get(i).getItems();
            for (int j = 0; j < categoryItems.size(); j++)
            {
                // 1: not downloaded yet
                item.add(1);
                badge.add(1);
            }
            synchronized (mBannerStatus)
            {
                mBannerStatus.add(item);
            }
            synchronized (mBadgeStatus)
            {
                mBadgeStatus.add(badge);
            }
        } // end for
    }

    /**
     * 起動
     * @param sdkInt
     */
    public void startDownload(final int sdkInt)
    {
        // executeOnExecutor exists only from API 11; the thread pool lets this task run alongside
        // other AsyncTasks instead of queuing behind them.
        if (sdkInt >= 11)
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            execute();
        }
    }

    /**
     * onPostExecute checks for a null listener, but onProgressUpdate calls it directly, so a null
     * listener must not be set while progress can still arrive.
     */
    public final void setCommunicator(final DownloadListener communicator)
    {
        mCommunicator = communicator;
    }

    public final boolean isFinish()
    {
        return mIsFinish;
    }

    /**
     * Frees the cached bitmaps at once on the calling thread, while the background loop may still
     * be inside a pass until it reaches its next stop check.
     */
    public void setStop(final boolean isStop)
    {
        mIsStop = isStop;
        
        // クリア
        releaseMemory();
    }

    public final boolean isStop()
    {
        return mIsStop;
    }

    @Override
    protected void onPostExecute(final Boolean result)
    {
        CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderGenreCategory(" + this
                + ")::onPostExecute]");
        super.onPostExecute(result);
        // Called with the result of doInBackground; the listener gets no result value, only the
        // notice that the task has finished.
        if (mCommunicator != null)
        {
            mCommunicator.onFinish();
        }
    }

    @Override
    protected void onProgressUpdate(final PosValue... params)
    {
        if (params == null || params.length == 0)
        {
            return;
        }

        // After a FullSDCardException the flag wins over the position, so the listener learns
        // about full storage instead of receiving an image.
        if (mIsFullSDcard)
        {
            mCommunicator.onFullSDCard();
        }
        else
        {
            mCommunicator.onFinishDownload(params[0]);
        }
    }

    /**
     * doInBackground.
     * @param params void
     * @return false if there are no items, otherwise true
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Boolean doInBackground(Void... params)
    {
        CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderContent(" + this
                + ")::doInBackground]");

        // Without a list there is nothing to download, so the task ends at once and onPostExecute
        // still calls onFinish.
        if (mTopItems == null)
        {
            CommonUtils.logWarn(LOG_TAG, "doInBackground: mTopItems == null");
            return false;
        }

        // Each iteration is one pass over every position; the list sizes are re-read on each pass,
        // so a list set through setItems is used from the next pass on.
        while (!mIsStop && mTopItems != null)
        {
            if (!mIsPause)
            {
                for (int i = 0; i < mTopItems.size(); i++)
                {
                    for (int j = 0; j < mTopItems.get(i).getItems().size(); j++)
                    {
                        CommonUtils.logDebug(LOG_TAG, "doInBackground:i=" + i + ", j=" + j + ", this="
                                + this);

                        // A new object for each position keeps a PosValue that was already
                        // published unchanged until the UI thread handles it.
                        mCurrentPos = new PosValue();
                        mCurrentPos.setBannerPos(i);
                        mCurrentPos.setImagePos(j);

                        try
                        {
                            TopItem<CategoryItem> topItem = mTopItems.get(mCurrentPos.mBannerPos);

                            // 非DLなら
                            if (isNotDownloadedInPos(mCurrentPos))
                            {
                                // ダウンロード実行
                                String localPath = loadItem(mCurrentPos);

                                // An empty path also comes back when the thumbnail URL is invalid,
                                // so such items are marked as failed and get the default image in
                                // decode.
                                if (TextUtils.isEmpty(localPath))
                                {
                                    // 3: download failed
                                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
                                }
                                else
                                {
                                    // 2: download succeeded
                                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                                }
                            }

                            // set the bitmap to the cache.
                            decode();

                            // A key is present for both real bitmaps and default markers, so
                            // failed items are published too; the listener then gets null from
                            // getBitmapFromCache.
                            if (isExistInCache(mCurrentPos))
                            {
                                publishProgress(mCurrentPos);

                                CommonUtils.logDebug(LOG_TAG, "publishProgress() is called. "
                                        + "bannerPos = " + mCurrentPos.getBannerPos()
                                        + ", imagePos = " + mCurrentPos.getImagePos());
                            }

                        }
                        catch (ConnectException e)
                        {
                            // 4: connection error
                            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                            CommonUtils.logError(LOG_TAG,
                                    "Can't connect to server to download item at pos = " + mCurrentPos);
                        }
                        catch (UnexpectedException e2)
                        {
                            // The status is left as not downloaded, so the same position is
                            // downloaded again on the next pass.
                            CommonUtils.logError(LOG_TAG, "UnexpectedException occured.");
                        }
                        catch (NotFoundException e2)
                        {
                            // 6: deleted on the server
                            setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                            CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos + "has been deleted");
                        }
                        catch (NoNetworkException e2)
                        {
                            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                            CommonUtils.logError(LOG_TAG,
                                    "Can't connect to server to download item at pos = " + mCurrentPos);
                        }
                        catch (FullSDCardException e)
                        {
                            // The for loops do not check mIsStop, so the rest of this pass still
                            // runs and the loop only ends at the next while check.
                            mIsStop = true;
                            mIsFullSDcard = true;
                            publishProgress(mCurrentPos);
                        }
                    }
                }

            }

            try
            {
                // Sleeps on every pass, paused or not, so a stopped or finished check happens at
                // most about every 1.1 seconds.
                Thread.sleep(SLEEP_TIME_AFTER_WHILE);
            }
            catch (Exception e)
            {
            }

            try
            {
                Thread.sleep(SLEEP_TIME_AFTER_FOR);
            }
            catch (InterruptedException e)
            {
            }

            // Also ends the loop once every image has a final status, so the task finishes without
            // a call to setStop.
            if (isDownloadAll())
            {
                mIsStop = true;
            }
        }

        return true;

    }

    /**
     * Returns true only when every image has one of the final statuses; a not-downloaded entry
     * keeps the loop running, and a failed entry never stays because decode rewrites it to success
     * in the same step. With no banners it returns false, so the loop runs until setStop is
     * called.
     */
    private boolean isDownloadAll()
    {
        if (mBannerStatus.size() == 0)
        {
            return false;
        }
        for (int i = 0; i < mBannerStatus.size(); i++)
        {
            for (int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++)
            {
                if ((mBannerStatus.get(i).mStatus.get(j) != 2)
                        && (mBannerStatus.get(i).mStatus.get(j) != 7)
                        && (mBannerStatus.get(i).mStatus.get(j) != 4)
                        && (mBannerStatus.get(i).mStatus.get(j) != 6))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Positions outside the grid are ignored, whether the banner index or the image index is out
     * of range, so an unknown position never throws here.
     */
    private void setStatus(final PosValue posValue, final int status)
    {
        if (posValue == null)
        {
            return;
        }

        synchronized (mBannerStatus)
        {
            if (posValue.getBannerPos() >= 0 && posValue.getBannerPos() < mBannerStatus.size())
            {
                CommonUtils.logDebug(LOG_TAG, "setStatus : mBannerStatus.size=" + mBannerStatus.size()
                        + ", BannerPos=" + posValue.mBannerPos + ", mImagePos=" + posValue.mImagePos
                        + ", mTopItems.size()=" + mTopItems.size() + ", status=" + status);

                mBannerStatus.get(posValue.mBannerPos).setStatus(posValue.mImagePos, status);
            }
        }

    }

    /**
     * Puts the bitmap under the key of the position; for a default position the key holds null, so
     * the shared default bitmap itself is never stored in or recycled from the hard cache. When
     * the cache is full, releaseBitmapsNotUsed removes every non-null entry, so the second attempt
     * succeeds unless all entries are null markers. Example: capacity 30 with 30 real bitmaps
     * gives room for all of them again, while 30 null markers leave the cache full and the new
     * bitmap is recycled.
     */
    public void cacheBitmap(PosValue posValue, final Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }

        // avoid NullPointerEx
        if (mHardBitmapCache == null)
        {
            // The bitmap cannot be kept, so it is recycled at once; the caller must not use it
            // after this call.
            bitmap.recycle();
            return;
        }

        synchronized (mHardBitmapCache)
        {
            // First try the hard reference cache
            if (mHardBitmapCache.size() < mHardCacheCapacity)
            {
                // Add bitmap to cache
                final String key = generateKey(posValue);
                // A null value still makes isExistInCache true, which stops decode from loading
                // this position again.
                if (posValue.getDefault())
                {
                    mHardBitmapCache.put(key, null);
                }
                else
                {
                    mHardBitmapCache.put(key, bitmap);
                }
            }
            else
            {
                // The hard cache is full.
                releaseBitmapsNotUsed();
                // Try again the hard cache
                if (mHardBitmapCache.size() < mHardCacheCapacity)
                {
                    // Add bitmap to cache
                    final String key = generateKey(posValue);
                    if (posValue.getDefault())
                    {
                        mHardBitmapCache.put(key, null);
                    }
                    else
                    {
                        mHardBitmapCache.put(key, bitmap);
                    }
                }
                else if (bitmap != mDefaultBitmap)
                {
                    // The hard cache is still full, so the bitmap is recycled here (except the
                    // shared default bitmap); callers must not use a bitmap after passing it in.
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * ストレージに保存された画像をデコードする
     */
    private void decode()
    {
        // Works only on mCurrentPos; a position that already has a cache key, even a null marker,
        // is skipped, so each image is decoded at most once while it stays in the hard cache.
        if (!isExistInCache(mCurrentPos))
        { // 現在位置がキャッシュにない場合
            if (isDownloadedSuccessInPos(mCurrentPos))
            {

                Bitmap bmp = null;
                // Load the image
                ItemImage thumb = getItemImage(mCurrentPos);

                // The local path is derived from the thumbnail without a network request; an empty
                // path means no stored file can be used, and the position falls back to the
                // default image.
                String localPath = ImageUtils.generatePublicLocalPath(mContext, thumb,
                        Constants.getSdcardCacheTopItemFolder(mContext));
                if (!TextUtils.isEmpty(localPath))
                {

                    if (mSoftBitmapCache != null)
                    {
                        final SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(mCurrentPos);
                        if (bitmapReference != null)
                        {
                            bmp = bitmapReference.get();
                            mSoftBitmapCache.remove(mCurrentPos);
                        }
                    }

                    // Without an SD card the method returns before caching, so the status stays
                    // successful and the next pass tries the decode again.
                    if (!CommonUtils.hasSDCard())
                        return;

                    if (bmp == null)
                    {
                        // Resizing keeps large images from using more memory than the limit given
                        // to the constructor.
                        if (mMaxSizeOfBitmap > 0)
                        {
                            // リサイズ読み込み
                            bmp = ImageUtils.resizePhotoFromLocalFile(localPath, mMaxSizeOfBitmap, null);
                        }
                        else
                        {
                            bmp = ImageUtils.decodeBitmapFromeLocalFile(localPath, null);
                        }
                    }

                    if (bmp != null)
                    {
                        cacheBitmap(mCurrentPos, bmp);
                    }
                }
                else
                {
                    // The default flag on the position makes cacheBitmap store a null marker, and
                    // the status is set to success so that this position counts as finished.
                    mCurrentPos.setDefault(true);

                    cacheBitmap(mCurrentPos, getDefaultBitmap());
                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                }
            }
            else if (isDownloadedFailInPos(mCurrentPos))
            {
                // ダウンロード失敗の場合デフォルト画像を設定
                mCurrentPos.setDefault(true);

                cacheBitmap(mCurrentPos, getDefaultBitmap());

                // Turning the failed status into success lets isDownloadAll count this position as
                // finished, since a failed status alone would keep the loop running.
                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
            }
        }
    }

    /**
     * True for null markers as well as real bitmaps, because only the presence of the key is
     * checked.
     */
    public boolean isExistInCache(final PosValue posValue)
    {
        synchronized (mHardBitmapCache)
        {
            // First try the hard reference cache
            final String key = generateKey(posValue);
            if (mHardBitmapCache.containsKey(key))
            { // キャッシュに現在位置があるかどうかのチェック
                return true;
            }
        }
        return false;
    }

    /**
     * The key holds the banner and image positions: position (banner 2, image 5) gives "2_5",
     * and generatePosValueFromKey recovers both from it.
     */
    private String generateKey(PosValue posValue)
    {
        if (posValue != null)
        {
            return posValue.mBannerPos + "_" + posValue.mImagePos;
        }
        return null;
    }

    /**
     * Example: "2_5" has the underscore at index 1, giving banner 2 and image 5; a key with no
     * underscore or one that starts with it gives null. Every key in the hard cache comes from
     * generateKey, so the number parsing gets digits only.
     */
    private PosValue generatePosValueFromKey(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        PosValue posValue = null;
        int pos = key.indexOf("_");
        if (pos > 0)
        {
            posValue = new PosValue();
            posValue.mBannerPos = Integer.valueOf(key.substring(0, pos));
            posValue.mImagePos = Integer.valueOf(key.substring(pos + 1));
        }
        return posValue;
    }

    /**
     * The eight-character prefix "TopBadge" keeps badge keys apart from banner keys, and is why
     * generatePosValueFromBadgeKey starts reading the banner number at index 8.
     */
    private String generateBadgeKey(PosValue posValue)
    {
        if (posValue != null)
        {
            return "TopBadge" + posValue.mBannerPos + "_" + posValue.mImagePos;
        }
        return null;
    }

    @SuppressWarnings("unused")
    private PosValue generatePosValueFromBadgeKey(String key)
    {
        if (TextUtils.isEmpty(key))
        {
            return null;
        }

        PosValue posValue = null;
        int pos = key.indexOf("_");
        if (pos > 0)
        {
            posValue = new PosValue();
            // Example: in "TopBadge2_5" the underscore is at index 9, so substring(8, 9) gives
            // banner 2 and the rest gives image 5.
            posValue.mBannerPos = Integer.valueOf(key.substring(8, pos));
            posValue.mImagePos = Integer.valueOf(key.substring(pos + 1));
        }
        return posValue;
    }

    /**
     * An image position outside the banner's list reads as -1 from BannerStatus.getStatus, so it
     * gives false instead of throwing.
     */
    public boolean isDownloadedSuccessInPos(PosValue posValue)
    {
        synchronized (mBannerStatus)
        {
            if (posValue != null && posValue.mBannerPos < mBannerStatus.size()
                    && mBannerStatus.get(posValue.mBannerPos).getStatus(posValue.mImagePos) == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS)
            {
                return true;
            }

            return false;
        }
    }

    public boolean isDownloadedFailInPos(PosValue posValue)
    {

        synchronized (mBannerStatus)
        {
            if (posValue != null && posValue.mBannerPos < mBannerStatus.size()
                    && mBannerStatus.get(posValue.mBannerPos).getStatus(posValue.mImagePos) == Constants.Downloader.DOWNLOADED_FAIL_STATUS)
            {
                return true;
            }

            return false;
        }
    }

    /**
     * The position must not be null; a banner index outside the grid gives false, so the loop does
     * not try to download for it.
     */
    public boolean isNotDownloadedInPos(PosValue posValue)
    {

        synchronized (mBannerStatus)
        {
            if ((posValue.mBannerPos < 0) || (posValue.mBannerPos >= mBannerStatus.size()))
            {
                return false;
            }
            if (mBannerStatus.get(posValue.mBannerPos).getStatus(posValue.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS)
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Works like isNotDownloadedInPos, but reads the badge status grid under its own lock.
     */
    private boolean isNotDownloadedBadgeInPos(PosValue posValue)
    {
        synchronized (mBadgeStatus)
        {
            if ((posValue.mBannerPos < 0) || (posValue.mBannerPos >= mBadgeStatus.size()))
            {
                return false;
            }
            if (mBadgeStatus.get(posValue.mBannerPos).getStatus(posValue.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS)
            {
                return true;
            }

            return false;
        }
    }

    /**
     * Retrieves the banner bitmap from the hard cache by position.
     * @param posValue
     * @return
     */
    public Bitmap getBitmapFromCache(PosValue posValue)
    {

        // Avoid NullPointerException
        if (mHardBitmapCache == null)
        {
            return null;
        }

        synchronized (mHardBitmapCache)
        {
            final String key = generateKey(posValue);
            CommonUtils.logDebug(LOG_TAG, "getBitmapFromCache : key=" + key);
            // Returns null both when the position is missing and when it holds a default marker;
            // isExistInCache tells the two cases apart.
            if (mHardBitmapCache.containsKey(key))
            {
                return mHardBitmapCache.get(key);
            }
            return null;
        }
    }

    public Bitmap getBadgeBitmapFromCache(PosValue posValue)
    {

        // Avoid NullPointerException
        if (mHardBadgeBitmapCache == null)
        {
            return null;
        }

        // Works like getBitmapFromCache, but uses the badge cache and the "TopBadge" key format.
        synchronized (mHardBadgeBitmapCache)
        {
            final String key = generateBadgeKey(posValue);
            if (mHardBadgeBitmapCache.containsKey(key))
            {
                return mHardBadgeBitmapCache.get(key);
            }
            return null;
        }
    }

    /**
     * Decoded once and shared by all default positions; after releaseMemory recycles it and sets
     * it to null, the next call decodes a new copy.
     */
    private Bitmap getDefaultBitmap()
    {
        if (mDefaultBitmap == null)
        {
            mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.icon_default);
        }

        return mDefaultBitmap;
    }

    /**
     * The download is done by ImageUtils.cachePublicImageRetry, which returns the local path; its
     * special return value "isFullSDcard" is turned into FullSDCardException here so that the loop
     * can stop. Returns null when the item list is missing or the thumbnail URL is not valid.
     */
    private String loadItem(PosValue posValue) throws ConnectException, UnexpectedException, NotFoundException,
            NoNetworkException, FullSDCardException
    {
        String url = getUrl(posValue);

        TopItem<CategoryItem> topItem = mTopItems.get(posValue.mBannerPos);
        if (topItem != null && topItem.getItems() != null)
        {
            // The image index is not checked here; the background loop only passes positions
            // inside the list it is iterating over.
            ItemImage itemImage = topItem.getItems().get(posValue.mImagePos).getThumb();
            if (CommonUtils.isValidURL(url))
            {
                String localPath = ImageUtils.cachePublicImageRetry(mContext, itemImage,
                        Constants.getSdcardCacheTopItemFolder(mContext));
                if (TextUtils.equals("isFullSDcard", localPath))
                {
                    throw new FullSDCardException();
                }
                else
                {
                    return localPath;
                }
            }

        }
        return null;
    }

    /**
     * Returns the thumbnail path of the item at the position, or null when the position is out of
     * range or the item has no thumbnail.
     */
    public String getUrl(PosValue posValue)
    {
        if (posValue == null)
        {
            return null;
        }
        if (mTopItems != null && posValue.mBannerPos >= 0 && posValue.mBannerPos < mTopItems.size())
        {
            TopItem<CategoryItem> topItem = mTopItems.get(posValue.mBannerPos);
            if (topItem != null && topItem.getItems() != null && posValue.mImagePos >= 0
                    && posValue.mImagePos < topItem.getItems().size())
            {
                if (topItem.getItems().get(posValue.mImagePos).getThumb() != null)
                {
                    return topItem.getItems().get(posValue.mImagePos).getThumb().getPath();
                }
                else
                {
                    CommonUtils.logInfo(LOG_TAG,
                            "image not found!!!" + " mImagePos:" + posValue.mImagePos + " mBannerPos:"
                                    + posValue.mBannerPos);
                }
            }
        }
        return null;
    }

    /**
     * @param posValue
     * @return
     */
    public ItemImage getItemImage(PosValue posValue)
    {
        // Same bounds checks as getUrl, but returns the thumbnail object itself, which decode
        // needs to work out the local file path.
        if (posValue == null)
        {
            return null;
        }
        if (mTopItems != null && posValue.mBannerPos >= 0 && posValue.mBannerPos < mTopItems.size())
        {
            TopItem<CategoryItem> topItem = mTopItems.get(posValue.mBannerPos);
            if (topItem != null && topItem.getItems() != null && posValue.mImagePos >= 0
                    && posValue.mImagePos < topItem.getItems().size())
            {
                return topItem.getItems().get(posValue.mImagePos).getThumb();
            }
        }
        return null;
    }

    /**
     * Replaces only the item list; the status grids keep the shape from the constructor, so
     * positions outside them read as -1 and status updates for them are ignored.
     */
    public void setItems(ArrayList<TopItem<CategoryItem>> topItems)
    {
        mTopItems = topItems;
    }

    /**
     * Recycles and removes every real bitmap in the hard cache but keeps the null markers, so
     * isExistInCache stays true for default positions. It then recycles and drops the soft cache
     * and the default bitmap.
     */
    public void releaseMemory()
    {
        CommonUtils.logInfo(LOG_TAG,
                "[releaseMemory] is called. class:" + DownloaderGenreCategory.this);

        if (mHardBitmapCache != null)
        {
            synchronized (mHardBitmapCache)
            {
                Set<Map.Entry<String, Bitmap>> entryMap = mHardBitmapCache.entrySet();
                if (entryMap != null && entryMap.size() > 0)
                {
                    ArrayList<String> listRemoveItem = new ArrayList<String>();
                    for (Map.Entry<String, Bitmap> entry : entryMap)
                    {
                        Bitmap bitmap = entry.getValue();

                        // Only non-null values are recycled, because null entries are default
                        // markers and the shared default bitmap is never stored in the map.
                        if (bitmap != null)
                        {
                            bitmap.recycle();
                            listRemoveItem.add(entry.getKey());
                        }
                    }

                    for (String key : listRemoveItem)
                    {
                        mHardBitmapCache.remove(key);
                    }
                }

                if (mSoftBitmapCache != null)
                {
                    Set<Map.Entry<String, SoftReference<Bitmap>>> softEntryMap = mSoftBitmapCache
                            .entrySet();
                    if (softEntryMap != null && softEntryMap.size() > 0)
                    {
                        for (Map.Entry<String, SoftReference<Bitmap>> entry : softEntryMap)
                        {
                            SoftReference<Bitmap> softReference = entry.getValue();
                            if (softReference != null)
                            {
                                Bitmap bitmap = softReference.get();
                                if (bitmap != null)
                                {
                                    bitmap.recycle();
                                    System.gc();
                                    Runtime.getRuntime().gc();
                                }
                            }
                        }
                    }
                    mSoftBitmapCache.clear();
                    // From here on the soft cache stays null, so decode skips the soft lookup and
                    // releaseBitmapsNotUsed drops entries without keeping them.
                    mSoftBitmapCache = null;
                }
            }

            if (mDefaultBitmap != null)
            {
                // Nulling the field lets getDefaultBitmap decode a new default image if one is
                // needed later.
                mDefaultBitmap.recycle();
                mDefaultBitmap = null;
            }
        }
    }

    /**
     * hardcacheのビットマップをsoftcacheへ移し、hardcacheから削除する
     */
    private synchronized void releaseBitmapsNotUsed()
    {
        // Moves every real bitmap from the hard cache into the soft cache and removes it from the
        // hard cache, which frees room for cacheBitmap; null markers stay.
        if (mHardBitmapCache == null)
        {
            return;
        }

        synchronized (mHardBitmapCache)
        {
            final Set<Map.Entry<String, Bitmap>> bitmapEntrys = mHardBitmapCache.entrySet();

            PosValue posValue;
            Bitmap bitmap;
            ArrayList<String> listRemoveItem = new ArrayList<String>();
            for (Map.Entry<String, Bitmap> entry : bitmapEntrys)
            {
                bitmap = entry.getValue();
                posValue = generatePosValueFromKey(entry.getKey());
                // Entries without a bitmap are the default markers and stay, so positions that
                // failed are not loaded again.
                if (bitmap != null && posValue != null)
                {
                    if (bitmap != mDefaultBitmap && mSoftBitmapCache != null)
                    {
                        mSoftBitmapCache.put(entry.getKey(), new SoftReference<Bitmap>(bitmap));
                    }

                    // The key is removed even when the soft cache is already gone, in which case
                    // the bitmap is only dropped and not recycled.
                    listRemoveItem.add(entry.getKey());
                }
            }

            // Keys are collected first and removed after the loop, because removing them while
            // iterating the entry set would throw ConcurrentModificationException.
            for (String key : listRemoveItem)
            {
                mHardBitmapCache.remove(key);
            }
        }
    }

    /**
     * Download status per image: 1 = not downloaded, 2 = downloaded, 3 = failed,
     * 4 = connection error, 6 = deleted on the server.
     */
    class BannerStatus
    {
        /**
         * One status value per item, in the same order as the banner's item list.
         */
        ArrayList<Integer> mStatus = new ArrayList<Integer>();

        public BannerStatus()
        {
        }

        private void add(int value)
        {
            if (mStatus != null)
            {
                mStatus.add(value);
            }
        }

        /**
         * -1 is returned for any position outside the list, and it matches none of the status
         * constants that callers compare against.
         */
        private int getStatus(int pos)
        {
            if (pos < 0 || mStatus == null || pos >= mStatus.size())
            {
                return -1;
            }
            return mStatus.get(pos);
        }

        /**
         * Out-of-range positions are ignored without an error, which is what the outer setStatus
         * relies on for image indexes.
         */
        private void setStatus(int pos, int status)
        {
            if (pos < 0 || mStatus == null || pos >= mStatus.size())
            {
                return;
            }
            mStatus.set(pos, status);
        }
    }
}
