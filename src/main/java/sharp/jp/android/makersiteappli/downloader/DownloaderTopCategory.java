/*
 * Downloads the thumbnail and badge image of every content of every TopItem to the SD card cache
 * folder in the background, decodes them into in-memory bitmap caches and reports each finished
 * position to a DownloadListener. doInBackground repeats full passes about every 1.1 seconds. Two
 * parallel status tables, one for images and one for badges, each indexed by TopItem then content,
 * keep positions that are already handled from being fetched again. The loop ends when
 * isDownloadAll finds nothing pending, when setStop is called, or when the card is full. Decoded
 * images sit in a capped hard cache whose evicted bitmaps are parked in a soft-reference cache,
 * badges in a separate capped cache, and callers read both through getBitmapFromCache and
 * getBadgeBitmapFromCache.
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
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

/**
 * Progress values are PosValue positions; doInBackground returns false only when the item list is
 * null at start, otherwise true.
 */
public class DownloaderTopCategory extends AsyncTask<Void, PosValue, Boolean> {

    private final static String LOG_TAG = "DownloaderTopCategory";

    // Status codes: 1 not downloaded, 2 downloaded, 3 failed, 4 network error,
    // 6 deleted or skipped, 7 no download needed
    class BannerStatus {
        /**
         * One status per content of the matching TopItem, at the same index; getStatus returns -1
         * for an index out of range, which matches no status code, and setStatus ignores such an
         * index.
         */
        ArrayList<Integer> mStatus = new ArrayList<Integer>();

        private void add(int n) {
            if (mStatus != null) {
                mStatus.add(n);
            }
        }

        private int getStatus(int n) {
            if (0 <= n && mStatus != null && n < mStatus.size()) {
                return mStatus.get(n);
            }
            return -1;
        }

        private void setStatus(int n, int status) {
            if (0 <= n && mStatus != null && n < mStatus.size()) {
                mStatus.set(n, status);
            }
        }
    }

    private Context mContext;
    /**
     * Outer index is the banner position and the getItems() index is the image position; every
     * PosValue, cache key and status entry uses this pair.
     */
    private ArrayList<TopItem<Content>> mTopItems;
    private ArrayList<ArrayList<Integer>> mCurrentVisiblePositions;
    /**
     * Receives per-position results and the final onFinish; setCommunicator can replace it while
     * the task runs.
     */
    private DownloadListener mCommunicator;
    /**
     * Lazily decoded placeholder shared by many positions, so each recycle path compares identity
     * with it before recycling.
     */
    private Bitmap mDefaultBitmap;

    /**
     * Set when caching hits a full card; onProgressUpdate then reports onFullSDCard instead of a
     * position.
     */
    private boolean mIsFullSDcard = false;
    private boolean mIsFinish = false;
    /**
     * Checked once per pass of doInBackground, not inside the item loops, so a pass already in
     * progress runs to its end.
     */
    private boolean mIsStop = false;
    /**
     * decode reads this field rather than taking a parameter, so doInBackground must set it before
     * calling decode.
     */
    private PosValue mCurrentPos = new PosValue();
    /**
     * When true, passes skip every item, but the loop still sleeps and checks isDownloadAll.
     */
    private boolean mIsPause = false;
    /**
     * Image status table; it also serves as the lock for reading and writing it.
     */
    private ArrayList<BannerStatus> mBannerStatus = new ArrayList<BannerStatus>();
    /**
     * When positive, decoding goes through resizePhotoFromLocalFile with this limit; zero or
     * negative decodes full size.
     */
    private int mMaxSizeOfBitmap = -1;
    /**
     * A null value marks a position shown with the default bitmap; containsKey, not the value,
     * decides whether a position counts as cached.
     */
    private HashMap<String, Bitmap> mHardBitmapCache = new java.util.HashMap<String, Bitmap>();
    /**
     * Unlike the image cache, this one stores the default bitmap itself rather than a null marker.
     */
    private HashMap<String, Bitmap> mHardBadgeBitmapCache = new java.util.HashMap<String, Bitmap>();
    /**
     * Badge status table, the same shape as mBannerStatus and its own lock.
     */
    private ArrayList<BannerStatus> mBadgeStatus = new ArrayList<BannerStatus>();
    /**
     * Holds image bitmaps evicted from the hard cache so decode can reuse them if the garbage
     * collector has not cleared them; releaseMemory sets it to null, after which it is no longer
     * used.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /**
     * Applied separately to each hard cache; the constructor overwrites this default.
     */
    private int mHardCacheCapacity = 30;

    /**
     * Builds both status tables with one entry per content, all 1 (not downloaded), mirroring
     * mTopItems at this moment. For example, items with 3 and 2 contents give [[1,1,1],[1,1]] for
     * each table.
     */
    public DownloaderTopCategory(Context context, DownloadListener communicator,
            ArrayList<TopItem<Content>> itemTopCategory, int hardCacheCapacity, int maxSizeoFBitmap) {
        mContext = context;
        mTopItems = itemTopCategory;
        mCommunicator = communicator;
        mHardCacheCapacity = hardCacheCapacity;
        mMaxSizeOfBitmap = maxSizeoFBitmap;

        for (int i = 0; i < mTopItems.size(); i++) {
            BannerStatus b = new BannerStatus();
            BannerStatus c = new BannerStatus();
            ArrayList<Content> contents = mTopItems.get(i).getItems();
            for (int j = 0; j < contents.size(); j++) {
                b.add(1);
                c.add(1);
            }
            synchronized (mBannerStatus) {
                mBannerStatus.add(b);
            }
            synchronized (mBadgeStatus) {
                mBadgeStatus.add(c);
            }
        }
    }

    /**
     * Versions 11 and up run on the shared thread pool through executeOnExecutor, which exists
     * from API level 11; lower versions use plain execute.
     */
    public void startDownload(int version) {
        if (version >= 11) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    public final void setCommunicator(DownloadListener communicator) {
        mCommunicator = communicator;
    }

    public final boolean isFinish() {
        return mIsFinish;
    }

    /**
     * Either value also releases cached bitmaps at once on the calling thread, while the loop only
     * sees the stop flag at the end of its current pass.
     */
    public void setStop(boolean isStop) {
        mIsStop = isStop;
        releaseMemory();
    }

    public final boolean isStop() {
        return mIsStop;
    }

    /**
     * Runs on the main thread after the loop ends, whether by stop, full card or completion.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        CommonUtils.logDebug(LOG_TAG,
                "[AsyncTask::DownloaderTopCategory(" + this
                        + ")::onPostExecute]");
        super.onPostExecute(result);

        if (mCommunicator != null) {
            mCommunicator.onFinish();
        }
    }

    /**
     * Runs on the main thread for each publishProgress. The full-card flag is never reset, so
     * every publish after it reports onFullSDCard.
     */
    @Override
    protected void onProgressUpdate(PosValue... values) {
        if (values == null || values.length == 0) {
            return;
        }
        if (mIsFullSDcard) {
            mCommunicator.onFullSDCard();
        } else {
            mCommunicator.onFinishDownload(values[0]);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        CommonUtils.logDebug(LOG_TAG,
                "[AsyncTask::DownloaderContent(" + this + ")::doInBackground]");

        if (mTopItems == null) {
            CommonUtils.logWarn(LOG_TAG, "doInBackground: mTopItems == null");
            return false;
        }
        // Each pass settles a position's image, decodes it, then settles its badge, and publishes
        // the position only when both are present in their caches.
        while (!mIsStop && mTopItems != null) {
            if (!mIsPause) {
                for (int i = 0; i < mTopItems.size(); i++) {
                    for (int j = 0; j < mTopItems.get(i).getItems().size(); j++) {

                        CommonUtils
                                .logDebug(LOG_TAG, "doInBackground:i=" + i
                                        + ", j=" + j + ", this=" + this);
                        // A new PosValue per item keeps the default flag that decode sets for one
                        // position from carrying over to the next.
                        mCurrentPos = new PosValue();
                        mCurrentPos.setBannerPos(i);
                        mCurrentPos.setImagePos(j);

                        try {
                            TopItem<Content> bannerItem = mTopItems.get(mCurrentPos.mBannerPos);
                            // Items of kind 8 or 11 are not downloaded
                            if ((bannerItem != null)
                                    && ((bannerItem.getItems().get(mCurrentPos.mImagePos).getKind() == 8) || (bannerItem.getItems()
                                            .get(mCurrentPos.mImagePos).getKind() == 11))) {
                                // decode acts only on success or fail statuses, so a skipped item
                                // stays uncached and is never published.
                                setStatus(mCurrentPos, Constants.Downloader.SKIP_PHOTO);
                            } else if (isNotDownloadedInPos(mCurrentPos)) {
                                // An invalid URL gives a null path and becomes the fail status,
                                // which decode then turns into the default bitmap.
                                if (!TextUtils.isEmpty(loadItem(mCurrentPos))) {
                                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                                } else {
                                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
                                }
                            }

                            decode();

                            // Default markers count as present here, since only the key is tested.
                            boolean bImgSuccess = isExistInCache(mCurrentPos);

                            boolean bBadgeSuccess = false;
                            if (hasBadgeImageItem(mCurrentPos.getBannerPos(), mCurrentPos.getImagePos())) {
                                if (isNotDownloadedBadgeInPos(mCurrentPos)) {
                                    if (!TextUtils.isEmpty(loadBadgeItem(mCurrentPos))) {
                                        setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                                    } else {
                                        setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
                                    }
                                }
                                // If decodeBadge returns early because there is no local path or
                                // no card, the badge stays uncached and the position waits for a
                                // later pass.
                                decodeBadge(mCurrentPos);
                                bBadgeSuccess = isExistInBadgeCache(mCurrentPos);
                            } else {
                                // A content with no badge path counts as badge-complete, so its
                                // image alone decides publishing.
                                setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                                bBadgeSuccess = true;
                            }

                            if (bImgSuccess && bBadgeSuccess) {
                                publishProgress(mCurrentPos);
                                CommonUtils.logDebug(
                                        LOG_TAG,
                                        "publishProgress() is called. bannerPos = "
                                                + mCurrentPos.getBannerPos()
                                                + ", imagePos = "
                                                + mCurrentPos.getImagePos());
                            }

                        } catch (ConnectException e) {
                            // Connect and no-network failures give both tables the network status,
                            // which isDownloadAll treats as finished, so these positions are not
                            // tried again.
                            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                            setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                            CommonUtils.logError(LOG_TAG,
                                    "Can't connect to server to download item "
                                            + "at pos = " + mCurrentPos);
                        } catch (UnexpectedException e) {
                            // No status changes here; if loadItem threw this, the position is
                            // still not-downloaded and is tried again on the next pass.
                            CommonUtils.logError(LOG_TAG,
                                    "UnexpectedException occured.");
                        } catch (NotFoundException e) {
                            // Both tables mark the position deleted, so neither blocks completion.
                            setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                            setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                            CommonUtils.logError(LOG_TAG, "photo at pos = "
                                    + mCurrentPos + "has been deleted");
                        } catch (NoNetworkException e) {
                            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                            setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                            CommonUtils.logError(LOG_TAG,
                                    "Can't connect to server to download item "
                                            + "at pos = " + mCurrentPos);
                        } catch (FullSDCardException ex) {
                            // The loop exits after this pass, but the remaining positions of the
                            // pass are still visited, and each publish from now on reports
                            // onFullSDCard.
                            mIsStop = true;
                            mIsFullSDcard = true;
                            publishProgress(mCurrentPos);
                        }
                    }
                }
            }

            try {
                // Together with the next sleep this gives about 1.1 seconds between passes;
                // interruptions are ignored.
                Thread.sleep(1 * 1000);
            } catch (Exception e) {
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }

            // Checked after every pass, paused ones included.
            if (isDownloadAll()) {
                mIsStop = true;
            }
        }

        return true;
    }

    /**
     * Returns true only when every image status is 2, 7, 4 or 6 and, for each content with a badge
     * path, its badge status is 2, 4 or 6, read against the code list above. An empty table
     * returns false, so a list with no TopItems keeps the loop going until setStop. For example,
     * images [[2,6],[4]] with no badges give true, while any 1 or 3 gives false.
     */
    private boolean isDownloadAll() {
        if (mBannerStatus.size() == 0) {
            return false;
        }
        for (int i = 0; i < mBannerStatus.size(); i++) {
            for (int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++) {
                if (mBannerStatus.get(i).mStatus.get(j) != 2
                        && mBannerStatus.get(i).mStatus.get(j) != 7
                        && mBannerStatus.get(i).mStatus.get(j) != 4
                        && mBannerStatus.get(i).mStatus.get(j) != 6) {
                    return false;
                }
            }
        }

        if (mBadgeStatus.size() == 0) {
            return false;
        }
        for (int i = 0; i < mBadgeStatus.size(); i++) {
            for (int j = 0; j < mBadgeStatus.get(i).mStatus.size(); j++) {
                // Contents without a badge path are skipped whatever their badge status.
                if (hasBadgeImageItem(i, j)) {
                    if (mBadgeStatus.get(i).mStatus.get(j) != 2
                            && mBadgeStatus.get(i).mStatus.get(j) != 4
                            && mBadgeStatus.get(i).mStatus.get(j) != 6) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Ignores a null position or a banner index outside the table; BannerStatus.setStatus drops an
     * image index out of range.
     */
    private void setStatus(PosValue pos, int status) {
        if (pos == null) {
            return;
        }
        synchronized (mBannerStatus) {
            if (0 <= pos.getBannerPos() && pos.getBannerPos() < mBannerStatus.size()) {
                CommonUtils.logDebug(LOG_TAG, "setStatus : mBannerStatus.size=" + mBannerStatus.size() + ", BannerPos=" + pos.mBannerPos + ", mImagePos=" + pos.mImagePos + ", mTopItems.size()=" + mTopItems.size() + ", status=" + status);
                mBannerStatus.get(pos.mBannerPos).setStatus(pos.mImagePos, status);
            }
        }
    }

    /**
     * With room, the entry is added, storing null instead of the bitmap when the position carries
     * the default flag. When full, releaseBitmapsNotUsed moves every real bitmap out and the
     * insert is retried; if null markers alone still fill the cache, the new bitmap is recycled
     * unless it is the shared default. For example, capacity 30 with 4 null markers among 30
     * entries leaves 4 after eviction, so the insert succeeds.
     */
    public void cacheBitmap(PosValue pos, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (mHardBitmapCache == null) {
            bitmap.recycle();
            return;
        }
        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            if (mHardBitmapCache.size() < mHardCacheCapacity) {
                if (pos.getDefault()) {
                    mHardBitmapCache.put(key, null);
                } else {
                    mHardBitmapCache.put(key, bitmap);
                }
            } else {
                releaseBitmapsNotUsed();

                if (mHardBitmapCache.size() < mHardCacheCapacity) {
                    if (pos.getDefault()) {
                        mHardBitmapCache.put(key, null);
                    } else {
                        mHardBitmapCache.put(key, bitmap);
                    }
                } else if (bitmap != mDefaultBitmap) {
                    bitmap.recycle();
                }
            }

        }

    }

    /**
     * Only positions not yet cached are handled. A successful download is decoded from its local
     * file, reusing a soft-cached bitmap when one survives. A failed download, or a successful one
     * with no local path, gets the default marker and is switched to success so isDownloadAll
     * counts it as done.
     */
    private void decode() {

        if (!isExistInCache(mCurrentPos)) {
            if (isDownloadedSuccessInPos(mCurrentPos)) {
                String localPath = null;

                ItemImage image = getItemImage(mCurrentPos);
                localPath = ImageUtils.generatePublicLocalPath(mContext, image,
                        Constants.getSdcardCacheTopItemFolder(mContext));

                if (TextUtils.isEmpty(localPath)) {
                    mCurrentPos.setDefault(true);
                    cacheBitmap(mCurrentPos, getDefaultBitmap());
                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                    return;
                }

                Bitmap bitmap = null;
                if (mSoftBitmapCache != null) {
                    String key = generateKey(mCurrentPos);
                    SoftReference<Bitmap> ref = mSoftBitmapCache.get(key);
                    /*
                     * Check if soft reference still contains a cached value
                     */
                    if (ref != null) {
                        bitmap = ref.get();
                        // The soft entry is removed whether or not it was cleared; a live bitmap
                        // is handed back to cacheBitmap below.
                        mSoftBitmapCache.remove(key);
                    }
                }

                // Without an SD card nothing is cached, so the position is decoded again on a
                // later pass.
                if (!CommonUtils.hasSDCard()) {
                    return;
                }

                if (bitmap == null) {
                    if (0 < mMaxSizeOfBitmap) {
                        bitmap = ImageUtils.resizePhotoFromLocalFile(localPath, mMaxSizeOfBitmap, null);
                    } else {
                        bitmap = ImageUtils.decodeBitmapFromeLocalFile(localPath, null);
                    }
                }
                if (bitmap != null) {
                    cacheBitmap(mCurrentPos, bitmap);
                }
            } else if (isDownloadedFailInPos(mCurrentPos)) {
                // Turning the failure into success here is what lets failed downloads end the
                // loop.
                mCurrentPos.setDefault(true);
                cacheBitmap(mCurrentPos, getDefaultBitmap());
                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
            }
        }

    }

    /**
     * Uses containsKey, so default markers with null values count as cached.
     */
    public boolean isExistInCache(PosValue pos) {

        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            if (mHardBitmapCache.containsKey(key)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Banner 2 and image 5 give "2_5".
     */
    private String generateKey(PosValue pos) {
        if (pos != null) {
            return pos.mBannerPos + "_" + pos.mImagePos;
        }
        return null;
    }

    /**
     * Inverse of generateKey: "2_5" gives banner 2 and image 5. An empty key, one without an
     * underscore or one starting with it gives null, and Integer.valueOf throws
     * NumberFormatException on non-numeric parts.
     */
    private PosValue generatePosValueFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        int nPos = key.indexOf("_");
        PosValue posValue = null;
        if (0 < nPos) {
            posValue = new PosValue();
            posValue.mBannerPos = Integer.valueOf(key.substring(0, nPos));
            posValue.mImagePos = Integer.valueOf(key.substring(nPos + 1));
        }
        return posValue;
    }

    /**
     * Banner 2 and image 5 give "TopBadge2_5", so badge keys never collide with image keys.
     */
    private String generateBadgeKey(PosValue pos) {
        if (pos != null) {
            return "TopBadge" + pos.mBannerPos + "_" + pos.mImagePos;
        }
        return null;
    }

    private PosValue generatePosValueFromBadgeKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        int nPos = key.indexOf("_");
        PosValue posValue = null;
        if (0 < nPos) {
            posValue = new PosValue();
            // Index 8 skips the eight-character "TopBadge" prefix, which holds no underscore;
            // "TopBadge2_5" gives banner 2 and image 5.
            posValue.mBannerPos = Integer.valueOf(key.substring(8, nPos));
            posValue.mImagePos = Integer.valueOf(key.substring(nPos + 1));
        }
        return posValue;
    }

    /**
     * An image index out of range reads as -1 and yields false.
     */
    public boolean isDownloadedSuccessInPos(PosValue pos) {

        synchronized (mBannerStatus) {

            if (pos != null && pos.mBannerPos < mBannerStatus.size()) {
                if (mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS) {
                    return true;
                }
            }

            return false;
        }
    }

    public boolean isDownloadedFailInPos(PosValue pos) {
        synchronized (mBannerStatus) {
            if (pos != null && pos.mBannerPos < mBannerStatus.size()) {
                if (mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_FAIL_STATUS) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Unlike isDownloadedSuccessInPos, pos must not be null here.
     */
    public boolean isNotDownloadedInPos(PosValue pos) {

        synchronized (mBannerStatus) {
            if (0 <= pos.mBannerPos && pos.mBannerPos < mBannerStatus.size()) {
                if (mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS) {
                    return true;
                }
            }

            return false;
        }
    }

    private boolean isNotDownloadedBadgeInPos(PosValue pos) {
        synchronized (mBadgeStatus) {
            if (0 <= pos.mBannerPos && pos.mBannerPos < mBadgeStatus.size()) {
                if (mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * null comes back both for an uncached position and for a default marker; isExistInCache tells
     * the two apart.
     */
    public Bitmap getBitmapFromCache(PosValue pos) {
        if (mHardBitmapCache == null) {
            return null;
        }
        synchronized (mHardBitmapCache) {

            Bitmap bitmap = null;
            String key = generateKey(pos);

            CommonUtils.logDebug(LOG_TAG, "getBitmapFromCache : key=" + key);
            if (mHardBitmapCache.containsKey(key)) {
                bitmap = mHardBitmapCache.get(key);
                return bitmap;
            }

            return null;
        }
    }

    /**
     * May return the shared default bitmap, since cacheBadgeBitmap stores it as is.
     */
    public Bitmap getBadgeBitmapFromCache(PosValue pos) {
        if (mHardBadgeBitmapCache == null) {
            return null;
        }
        synchronized (mHardBadgeBitmapCache) {

            Bitmap bitmap = null;
            String key = generateBadgeKey(pos);

            if (mHardBadgeBitmapCache.containsKey(key)) {
                bitmap = mHardBadgeBitmapCache.get(key);
                return bitmap;
            }

            return null;
        }
    }

    /**
     * Decoded once and reused until releaseMemory nulls it; the next call then decodes a fresh
     * one.
     */
    private Bitmap getDefaultBitmap() {
        if (mDefaultBitmap == null) {
            mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext,
                    R.drawable.icon_default);
        }
        return mDefaultBitmap;
    }

    /**
     * Downloads the position's thumbnail into the top item folder through cachePublicImageRetry
     * and returns its local path; an invalid URL returns null without downloading. Indexes are not
     * range-checked here, as positions come from the item loops of doInBackground.
     */
    private String loadItem(PosValue pos) throws ConnectException,
            UnexpectedException, NotFoundException, NoNetworkException, FullSDCardException {
        String url = getUrl(pos);
        TopItem<Content> bannerItem = mTopItems.get(pos.mBannerPos);
        ItemImage itemImage = null;
        String filePath = null;

        if (bannerItem != null && bannerItem.getItems() != null) {
            itemImage = bannerItem
                    .getItems()
                    .get(pos.mImagePos)
                    .getThumb();

            if (CommonUtils.isValidURL(url)) {
                filePath = ImageUtils.cachePublicImageRetry(mContext, itemImage,
                        Constants.getSdcardCacheTopItemFolder(mContext));
                // The cache call reports a full card by returning this literal rather than
                // throwing, so it is converted here.
                if (TextUtils.equals("isFullSDcard", filePath)) {
                    throw new FullSDCardException();
                }
            }
        }

        return filePath;
    }

    /**
     * Returns the thumbnail path, or null for a null position, an index out of range or a missing
     * thumbnail, logging the last case.
     */
    public String getUrl(PosValue pos) {
        if (pos == null) {
            return null;
        }
        if (mTopItems == null
                || pos.mBannerPos < 0 || mTopItems.size() <= pos.mBannerPos) {
            return null;
        }

        TopItem<Content> bannerItem = mTopItems.get(pos.mBannerPos);
        if (bannerItem == null
                || bannerItem.getItems() == null
                || pos.mImagePos < 0|| bannerItem.getItems().size() <= pos.mImagePos) {
            return null;
        }

        if (bannerItem.getItems().get(pos.mImagePos).getThumb() != null) {
            return bannerItem.getItems().get(pos.mImagePos).getThumb().getPath();
        } else {
            CommonUtils.logInfo(LOG_TAG, "image not found!!! mImagePos:" + pos.mImagePos + " mBannerPos:" + pos.mBannerPos);
        }
        return null;
    }

    /**
     * Same checks as getUrl but returns the ItemImage itself, which decode uses to locate the
     * local file.
     */
    public ItemImage getItemImage(PosValue pos) {
        if (pos == null) {
            return null;
        }
        if (mTopItems == null
                || pos.mBannerPos < 0 || mTopItems.size() <= pos.mBannerPos) {
            return null;
        }

        TopItem<Content> bannerItem = mTopItems.get(pos.mBannerPos);
        if (bannerItem == null || bannerItem.getItems() == null || pos.mImagePos < 0
                || bannerItem.getItems().size() <= pos.mImagePos) {
            return null;
        }
        return bannerItem.getItems().get(pos.mImagePos).getThumb();
    }

    /**
     * Badge counterpart of getUrl, with the same null and range checks.
     */
    public String getBadgeUrl(PosValue pos) {
        if (pos == null) {
            return null;
        }
        if (mTopItems == null
                || pos.mBannerPos < 0 || mTopItems.size() <= pos.mBannerPos) {
            return null;
        }

        TopItem<Content> bannerItem = mTopItems.get(pos.mBannerPos);
        if (bannerItem == null || bannerItem.getItems() == null || pos.mImagePos < 0
                || bannerItem.getItems().size() <= pos.mImagePos) {
            return null;
        }

        if (bannerItem.getItems().get(pos.mImagePos).getBadgeImage() != null) {
            return bannerItem.getItems().get(pos.mImagePos).getBadgeImage().getPath();
        } else {
            CommonUtils.logInfo(LOG_TAG, "image not found!!! mImagePos:" + pos.mImagePos + " mBannerPos:" + pos.mBannerPos);
        }
        return null;
    }

    /**
     * Badge counterpart of getItemImage, used by decodeBadge and loadBadgeItem.
     */
    public ItemImage getBadgeImage(PosValue pos) {
        if (pos == null) {
            return null;
        }
        if (mTopItems == null
                || pos.mBannerPos < 0 || mTopItems.size() <= pos.mBannerPos) {
            return null;
        }

        TopItem<Content> bannerItem = mTopItems.get(pos.mBannerPos);
        if (bannerItem == null || bannerItem.getItems() == null || pos.mImagePos < 0
                || bannerItem.getItems().size() <= pos.mImagePos) {
            return null;
        }
        return bannerItem.getItems().get(pos.mImagePos).getBadgeImage();
    }

    /**
     * The status tables are not rebuilt, so they keep the shape of the list given to the
     * constructor.
     */
    public void setItems(ArrayList<TopItem<Content>> items) {
        mTopItems = items;
    }

    /**
     * Recycles every real bitmap in the image hard cache and removes those keys while leaving null
     * markers, then recycles what the soft cache still holds and drops that cache for good.
     * Finally the default bitmap is recycled unless the badge cache still holds it. Badge bitmaps
     * are not recycled here.
     */
    public void releaseMemory() {

        CommonUtils.logInfo(LOG_TAG,
                "[releaseMemory] is called. class:" + this);

        if (mHardBitmapCache == null) {
            return;
        }
        synchronized (mHardBitmapCache) {

            if (mHardBitmapCache != null) {
                Set<Map.Entry<String, Bitmap>> entries = mHardBitmapCache
                        .entrySet();
                if (entries != null && entries.size() > 0) {
                    ArrayList<String> deleteKeys = new ArrayList<String>();

                    for (java.util.Map.Entry<String, Bitmap> entry : entries) {
                        Bitmap imgBitmap = entry.getValue();
                        if (imgBitmap != null) {
                            imgBitmap.recycle();
                            deleteKeys.add(entry.getKey());
                        }
                    }

                    for (String key : deleteKeys) {
                        mHardBitmapCache.remove(key);
                    }
                }

            }

            if (mSoftBitmapCache != null) {
                Set<Map.Entry<String, SoftReference<Bitmap>>> entries = mSoftBitmapCache
                        .entrySet();
                if (entries != null && entries.size() > 0) {
                    for (Map.Entry<String, SoftReference<Bitmap>> entry : entries) {
                        SoftReference<Bitmap> ref = entry.getValue();
                        if (ref != null) {
                            Bitmap imgBitmap = ref.get();
                            if (imgBitmap != null) {
                                imgBitmap.recycle();
                                imgBitmap = null;
                                System.gc();
                                Runtime.getRuntime().gc();
                            }
                        }
                    }
                }
                mSoftBitmapCache.clear();
                // From here on, bitmaps evicted from the image hard cache are dropped instead of
                // being parked.
                mSoftBitmapCache = null;
            }

        }

        // Only the badge cache is checked because the image cache keeps null markers instead of
        // the default bitmap; the field is nulled either way so getDefaultBitmap decodes a fresh
        // one.
        if (mDefaultBitmap != null) {
            synchronized (mHardBadgeBitmapCache) {
                if (!mHardBadgeBitmapCache.containsValue(mDefaultBitmap)) {
                    mDefaultBitmap.recycle();
                }
            }
            mDefaultBitmap = null;
        }

    }

    /**
     * Handles only badges not yet cached. A success status with an empty badge URL caches the
     * default, a failed decode also falls back to the default, and a fail status becomes the
     * default plus success, so in each case the position can be published.
     */
    private void decodeBadge(PosValue pos) {
        if (!isExistInBadgeCache(pos)) {
            if (isDownloadedBadgeSuccessInPos(pos)) {
                String localPath = null;

                String image = getBadgeUrl(pos);
                ItemImage badgeImage = getBadgeImage(pos);
                if (TextUtils.isEmpty(image)) {
                    cacheBadgeBitmap(pos, getDefaultBitmap());
                    mBadgeStatus.get(pos.getBannerPos()).setStatus(pos.getImagePos(), Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                    return;
                }

                localPath = ImageUtils.generatePublicLocalPath(mContext, badgeImage,
                        Constants.getSdcardCacheTopItemFolder(mContext));

                // An empty local path or a missing card returns with nothing cached, so the badge
                // is tried again on the next pass.
                if (TextUtils.isEmpty(localPath)) {
                    return;
                }
                if (!CommonUtils.hasSDCard()) {
                    return;
                }

                Bitmap bitmap = null;
                if (0 < mMaxSizeOfBitmap) {
                    bitmap = ImageUtils.resizePhotoFromLocalFile(localPath, mMaxSizeOfBitmap, null);
                } else {
                    bitmap = ImageUtils.decodeBitmapFromeLocalFile(localPath, null);
                }

                // Caching the default on a failed decode keeps the position from waiting on this
                // badge forever.
                if (bitmap != null) {
                    cacheBadgeBitmap(pos, bitmap);
                } else {
                    cacheBadgeBitmap(pos, getDefaultBitmap());
                }
            } else if (pos.mBannerPos < mBadgeStatus.size()
                    && mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_FAIL_STATUS) {
                // isDownloadAll accepts success, so a failed badge no longer blocks completion.
                cacheBadgeBitmap(pos, getDefaultBitmap());
                setBadgeStatus(pos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
            }
        }
    }

    /**
     * Returns null when the content has no badge image and an empty string when its URL is
     * invalid; doInBackground reads both as failure. A full card throws FullSDCardException, as in
     * loadItem.
     */
    protected String loadBadgeItem(PosValue pos) throws ConnectException,
    UnexpectedException, NotFoundException, NoNetworkException, FullSDCardException {
        String url = getBadgeUrl(pos);
        ItemImage itemImage = getBadgeImage(pos);
        String filePath = "";
        if (itemImage == null) {
            return null;
        }
        if (CommonUtils.isValidURL(url)) {
            filePath = ImageUtils.cachePublicImageRetry(mContext, itemImage,
                    Constants.getSdcardCacheTopItemFolder(mContext));
            if (TextUtils.equals("isFullSDcard", filePath)) {
                throw new FullSDCardException();
            }
        }
        return filePath;
    }

    /**
     * Works like cacheBitmap but stores the default bitmap directly; when the cache is still full
     * after eviction, the new bitmap is recycled unless it is the default.
     */
    private void cacheBadgeBitmap(PosValue pos, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        if (mHardBadgeBitmapCache == null) {
            bitmap.recycle();
            return;
        }
        synchronized (mHardBadgeBitmapCache) {
            String key = generateBadgeKey(pos);
            if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
                mHardBadgeBitmapCache.put(key, bitmap);
            } else {
                releaseBadgeBitmapsNotUsed();

                if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
                    mHardBadgeBitmapCache.put(key, bitmap);
                } else if (bitmap != mDefaultBitmap) {
                    bitmap.recycle();
                }
            }

        }

    }

    /**
     * Ignores a position out of range in either dimension; pos must not be null.
     */
    private void setBadgeStatus(PosValue pos, int status) {
        synchronized (mBadgeStatus) {
            if (0 <= pos.getBannerPos() && pos.getBannerPos() < mBadgeStatus.size()) {
                if (0 <= pos.getImagePos() && pos.getImagePos() < mBadgeStatus.get(pos.getBannerPos()).mStatus.size()) {
                    mBadgeStatus.get(pos.getBannerPos()).setStatus(pos.getImagePos(), status);
                }
            }
        }
    }

    /**
     * Takes effect at the start of the next pass; a pass already running finishes.
     */
    public void setIsPause(boolean isPause) {
        mIsPause = isPause;
    }

    /**
     * Moves every real bitmap out of the image hard cache, parking it in the soft cache unless it
     * is the default, and keeps null markers because they hold no memory. Keys are removed after
     * the loop, as removing while iterating the entry set would throw
     * ConcurrentModificationException. For example, "0_1" with a bitmap and "0_2" with null leave
     * only "0_2"; the evicted position fails isExistInCache and is decoded again on the next pass.
     */
    private synchronized void releaseBitmapsNotUsed() {
        if (mHardBitmapCache == null) {
            return;
        }
        synchronized (mHardBitmapCache) {
            Set<java.util.Map.Entry<String, Bitmap>> entries = mHardBitmapCache
                    .entrySet();

            ArrayList<String> deleteKeys = new ArrayList<String>();

            for (java.util.Map.Entry<String, Bitmap> entry : entries) {
                Bitmap imgBitmap = entry.getValue();
                PosValue pos = generatePosValueFromKey(entry.getKey());
                if (imgBitmap != null) {

                    if (pos == null) {
                        continue;
                    }

                    if (imgBitmap != mDefaultBitmap && mSoftBitmapCache != null) {
                        mSoftBitmapCache.put(entry.getKey(),
                                new SoftReference<Bitmap>(imgBitmap));
                    }
                    deleteKeys.add(entry.getKey());
                }
            }

            for (String key : deleteKeys) {
                mHardBitmapCache.remove(key);
            }
        }

    }

    /**
     * True when the content has a badge image with a non-empty path; a negative index gives false.
     */
    private boolean hasBadgeImageItem(int bannerPos, int imagePos) {
        if ((0 > bannerPos) || (0 > imagePos)) {
            return false;
        }
        ItemImage image = mTopItems.get(bannerPos).getItems().get(imagePos).getBadgeImage();
        if ((null != image) && (null != image.getPath()) && !"".equals(image.getPath())) {
            return true;
        }

        return false;
    }

    /**
     * Uses containsKey, like isExistInCache.
     */
    private boolean isExistInBadgeCache(PosValue pos) {
        synchronized (mHardBadgeBitmapCache) {
            String key = generateBadgeKey(pos);
            if (mHardBadgeBitmapCache.containsKey(key)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * An image index out of range reads as -1 and yields false.
     */
    public boolean isDownloadedBadgeSuccessInPos(PosValue pos) {
        synchronized (mBadgeStatus) {
            if (pos != null && pos.mBannerPos < mBadgeStatus.size()) {
                if (mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True when the image status of the position is SKIP_PHOTO or PHOTO_IS_DELETED.
     */
    private boolean isNotBadgeSkipped(PosValue pos) {
        synchronized (mBannerStatus) {
            if (0 <= pos.mBannerPos && pos.mBannerPos < mBannerStatus.size()) {
                BannerStatus bannerStatus = mBannerStatus.get(pos.mBannerPos);
                if (bannerStatus.getStatus(pos.mImagePos) == Constants.Downloader.SKIP_PHOTO || bannerStatus.getStatus(pos.mImagePos) == Constants.Downloader.PHOTO_IS_DELETED) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Drops every non-null badge entry without recycling or soft caching, so those badges are
     * decoded again from their files on the next pass; entries whose keys do not parse are kept.
     */
    private synchronized void releaseBadgeBitmapsNotUsed() {
        if (mHardBadgeBitmapCache == null) {
            return;
        }
        synchronized (mHardBadgeBitmapCache) {
            Set<java.util.Map.Entry<String, Bitmap>> entries = mHardBadgeBitmapCache
                    .entrySet();

            ArrayList<String> deleteKeys = new ArrayList<String>();

            for (java.util.Map.Entry<String, Bitmap> entry : entries) {
                Bitmap imgBitmap = entry.getValue();
                PosValue pos = generatePosValueFromBadgeKey(entry.getKey());
                if (imgBitmap != null) {

                    if (pos == null) {
                        continue;
                    }

                    deleteKeys.add(entry.getKey());
                }
            }

            for (String key : deleteKeys) {
                mHardBadgeBitmapCache.remove(key);
            }
        }
    }
}
