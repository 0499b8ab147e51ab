package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.FullSDCardException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

/**
 * A downloader class for download content items in content list screen
 */
public class DownloaderContentList extends Downloader<Cursor> {

    /** Tag for error logging */
    private static final String LOG_TAG = "DownloaderContentList";

    /** The array stores status of list of badge photo */
    private SparseIntArray mBadgeStatus = new SparseIntArray();

    /** The cache that stores badge bitmap object in memory */
    private SparseArray<Bitmap> mHardBadgeBitmapCache = new SparseArray<Bitmap>();

    /**
     * Constructor
     * 
     * @param quickContactApplication the context
     * @param listener the download listener
     * @param cursor the cursor contains content's info
     * @param cacheCapacity the cache size
     * @param preloadCount the number of item images to be preloaded cache
     * @param isEndless flag to enable endless loop
     * @param isLoadOnlyVisible flag to enable downloading visible images only
     */
    public DownloaderContentList(final Context quickContactApplication, final DownloadListener listener, final Cursor cursor,
            final int cacheCapacity, final int preloadCount, final boolean isEndless, final boolean isLoadOnlyVisible) {
        super(quickContactApplication, listener, cursor, cacheCapacity, preloadCount, true, false, isEndless, isLoadOnlyVisible);
        // Only rows whose badge path column is non-null get status 1. Every other row has no entry
        // in mBadgeStatus, which SparseIntArray reads back as 0.
        for (int i = 0; i < cursor.getCount(); i++) {
            if (hasBadgeImageItem(i)) {
                // not downloaded yet
                mBadgeStatus.put(i, 1);
            }
        }
    }

    /**
     * Get url of item's thumbnail
     * 
     * @param loadPos the position of item in list
     * @return the url of item's thumbnail
     */
    @Override
    public String getUrl(int loadPos) {
        try {
            // The cursor position is shared. The move and the read must happen under one lock, or
            // another thread could move the cursor between them.
            synchronized (mCursor) {
                if (mCursor.isClosed() || mCursor.getCount() == 0 || loadPos < 0 || loadPos >= mCursor.getCount()) {
                    return null;
                }

                mCursor.moveToPosition(loadPos);
                return mCursor.getString(mCursor.getColumnIndex("content_image_path"));
            }

        } catch (IllegalStateException e) {
            // Do nothing if cursor is closed
            return "";
        }
    }

    /**
     * Get image's information of the item at position
     * 
     * @param pos the position of item in list
     * @return downloadImageInfo ItemImage
     */
    @Override
    public ItemImage getItemImage(int pos) {

        synchronized (mCursor) {
            if (mCursor.isClosed() || mCursor.getCount() == 0 || pos < 0 || pos >= mCursor.getCount()) {
                return null;
            }

            ItemImage mImageInfo;
            mImageInfo = new ItemImage();
            try {
                mCursor.moveToPosition(pos);

                mImageInfo.setId(mCursor.getString(mCursor.getColumnIndex("content_image_id")));
                mImageInfo.setPath(mCursor.getString(mCursor.getColumnIndex("content_image_path")));
                mImageInfo.setLastUpdate(mCursor.getString(mCursor.getColumnIndex("content_image_last_update")));

            } catch (IllegalStateException e) {
                // Do nothing if cursor is closed
            }

            return mImageInfo;
        }
    }

    /**
     * Get url of item's badge thumbnail
     * 
     * @param loadPos the position of item in list
     * @return the url of item's badge thumbnail
     */
    private String getBadgeUrl(int loadPos) {
        // A closed cursor gives null here, while getUrl gives "". hasBadgeImageItem treats null as
        // "no badge", so a closed cursor reads as no badge.
        try {
            synchronized (mCursor) {
                if (mCursor.isClosed() || mCursor.getCount() == 0 || loadPos < 0 || loadPos >= mCursor.getCount()) {
                    return null;
                }

                mCursor.moveToPosition(loadPos);
                return mCursor.getString(mCursor.getColumnIndex("content_badge_image_path"));
            }

        } catch (IllegalStateException e) {
            // Do nothing if cursor is closed
            return null;
        }
    }

    /**
     * Get badge image's information of the item at position
     * 
     * @param pos the position of item in list
     * @return downloadImageInfo ItemImage
     */
    private ItemImage getBadgeItemImage(int pos) {

        synchronized (mCursor) {
            if (mCursor.isClosed() || mCursor.getCount() == 0 || pos < 0 || pos >= mCursor.getCount()) {
                return null;
            }

            // If the cursor closes mid-read, a non-null ItemImage is still returned, with whatever
            // fields were set before the exception.
            ItemImage mImageInfo;
            mImageInfo = new ItemImage();
            try {
                mCursor.moveToPosition(pos);

                mImageInfo.setId(mCursor.getString(mCursor.getColumnIndex("content_badge_image_id")));
                mImageInfo.setPath(mCursor.getString(mCursor.getColumnIndex("content_badge_image_path")));
                mImageInfo.setLastUpdate(mCursor.getString(mCursor.getColumnIndex("content_badge_image_last_update")));

            } catch (IllegalStateException e) {
                // Do nothing if cursor is closed
            }

            return mImageInfo;
        }
    }

    /**
     * Get a badge image bitmap from the hard cache
     * 
     * @param pos for identify the item which has the image
     * @return the image bitmap
     */
    @Override
    public Bitmap getBadgeBitmapFromCache(Integer pos) {
        synchronized (mHardBadgeBitmapCache) {
            if (mHardBadgeBitmapCache.indexOfKey(pos) >= 0) {
                return mHardBadgeBitmapCache.get(pos);
            }
            return null;
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // There is nothing to do if the current position is already past the last row.
        synchronized (mCursor) {
            if (mCursor.getCount() <= mCurrentPos) {
                return false;
            }
        }

        boolean isBadgeDone;
        // Each pass downloads at most one position and then decodes at most one position, which
        // may be a different one.
        while (!mIsStop) {
            isBadgeDone = false;
            boolean badgeLoading = false;

            if (!mIsPause) {
                try {
                    // Find next position to load
                    mCurrentPos = findPositionToLoad();

                    // download item image
                    if (canDowloadInPos(mCurrentPos)) {
                        loadItem(mCurrentPos);
                        setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                    }

                    if (hasBadgeImageItem(mCurrentPos)) {

                        // download badge image item
                        if (canDowloadInPos(mCurrentPos)) {
                            badgeLoading = true;
                            loadBadgeItem(mCurrentPos);
                            badgeLoading = false;
                            setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                        }
                        // The badge is never finished at download time. It only counts as done
                        // after it is decoded into the cache.
                        isBadgeDone = false; // badge item in download process
                    } else {
                        isBadgeDone = true; // no badge image item, done
                    }

                    // Find next position to decode bitmap (cache bitmap)
                    mCurrentPos = findPositionToDecode();
                    boolean isDone = false;

                    // decode image item
                    if (mCurrentPos != -1 && canDecodeInPos(mCurrentPos)) {
                        decode(mCurrentPos);
                        isDone = isExistInCache(mCurrentPos);
                    }

                    // decode badge item
                    if (hasBadgeImageItem(mCurrentPos)) {
                        if (canDecodeBadgeInPos(mCurrentPos)) {
                            decodeBadge(mCurrentPos);
                            if (isExistInBadgeCache(mCurrentPos)) {
                                isBadgeDone = true;
                            }
                        }
                        isBadgeDone = isExistInBadgeCache(mCurrentPos);
                    } else {
                        isBadgeDone = true;
                    }
                    // onPostExecute
                    if (isDone && isBadgeDone) {
                        publishProgress(mCurrentPos);
                    }

                    // In endless mode the loop never stops here, even when everything is cached.
                    if (isCachedAll() && !mIsEndless) {
                        CommonUtils.logDebug(LOG_TAG, "############ Downloader FINISH");
                        mIsStop = true;
                    }

                } catch (ConnectException e) {
                    // Can't connect to server
                    if (badgeLoading) {
                        setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                    } else {
                        setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                    }
                    CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);

                } catch (UnexpectedException e) {
                    if (badgeLoading) {
                        setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
                    } else {
                        setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
                    }
                    CommonUtils.logError(LOG_TAG, "Unexpected error while downloading item at pos = " + mCurrentPos);
                } catch (NotFoundException e) {
                    //Photo has been deleted at server
                    if (badgeLoading) {
                        setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                    } else {
                        setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                    }
                    CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos + "\u3000has been deleted");
                } catch (NoNetworkException e) {
                    if (badgeLoading) {
                        setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                    } else {
                        setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                    }
                    CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
                } catch (FullSDCardException e) {
                    // A full SD card ends the loop for good and reports a special progress value
                    // instead of a position.
                    publishProgress(FULL_SDCARD_PROGRESS_UPDATE);
                    mIsStop = true;
                    CommonUtils.logDebug(LOG_TAG, "Downloader:mIsStop = true(FullSDCardException)");
                }
            }

            // Wait for user's action
            if (mCurrentPos == -1) {
                try {
                    if (mIsEndless) {
                        Thread.sleep(100);
                    } else {
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

        CommonUtils.logInfo(LOG_TAG, "############ Downloader" + this + " doInBackgroudn END ########");
        return true;
    }

    /**
     * Check if all items are in cache
     * 
     * @return true if all items are in cache, otherwise return false.
     */
    @Override
    public boolean isCachedAll() {
        // Cache entries are looked up by key 0..size-1 as positions. Status 6 or 7 counts as done
        // even without a bitmap.
        if (mHardBitmapCache.size() < mStatus.size()) {
            return false;
        }
        for (int i = 0; i < mHardBitmapCache.size(); i++) {
            if (isNotDownloadedInPos(i)) {
                return false;
            }
            if (mHardBitmapCache.get(i) == null && mStatus.get(i).intValue() != 6
                    && mStatus.get(i).intValue() != 7) {
                return false;
            }
        }
        //badge bitmap
        for (int i = 0; i < mBadgeStatus.size(); i++) {
            int key = mBadgeStatus.keyAt(i);
            if (isNotDownloadedBadgeInPos(key)) {
                return false;
            }
            if (mHardBadgeBitmapCache.get(key) == null && mBadgeStatus.get(key) != 6
                    && mBadgeStatus.get(key) != 7) {
                return false;
            }
        }
        return true;
    }

    /**
     * Find the next position to decode photo. The order of find is: 1. the
     * visible positions 2. the positions after the last visible one 3. the
     * positions before the first visible one
     * 
     * @return the position to decode. If it's -1 that mean no position needs decoding
     */
    private int findPositionToDecode() {
        // The visible range is scanned first, from the first to the last visible position.
        int processPos = mFirstVisiblePos;

        // Find item within the current page first
        while (true) {
            if (processPos > mLastVisiblePos) {
                processPos = -1;
                break;
            }
            if (canDecodeInPos(processPos) && !isExistInCache(processPos)) {
                break;
            }
            processPos++;
        }

        // Positions outside the visible range are only decoded while the hard cache still has
        // room.
        if (processPos == -1 && mHardBitmapCache.size() < mHardCacheCapacity) {
            int maxCount;
            synchronized (mCursor) {
                // maxCount is the larger of the distances to either end. For example, first=5,
                // last=12 and 40 rows gives max(5, 28) = 28.
                maxCount = Math.max(mFirstVisiblePos, mCursor.getCount() - mLastVisiblePos);
            }
            // Then items on the forward and backward
            for (int count = 0; count <= maxCount
                    && (mLastVisiblePos + count < mStatus.size() || mFirstVisiblePos - count >= 0); count++) {
                if (mLastVisiblePos + count < mStatus.size() && canDecodeInPos(mLastVisiblePos + count)
                        && !isExistInCache(mLastVisiblePos + count)) {
                    processPos = mLastVisiblePos + count;
                    break;
                }
                if (mFirstVisiblePos - count >= 0 && canDecodeInPos(mFirstVisiblePos - count)
                        && !isExistInCache(mFirstVisiblePos - count)) {
                    processPos = mFirstVisiblePos - count;
                    break;
                }
            }
        }

        // The loop stops here only when the stop-after-finish flag was set.
        if (processPos == -1 && isDownloadedAll() && mIsStopDownloadDecodeAfterFinish) {
            mIsStop = true;
            CommonUtils.logDebug(LOG_TAG, "Downloader.findPositionToDecode():mIsStop = true");
        }

        return processPos;
    }

    /**
     * Check if all items were downloaded
     * 
     * @return true if all items were downloaded, else return false
     */
    @Override
    public boolean isDownloadedAll() {
        if (mStatus == null || mStatus.size() == 0) {
            return false;
        }
        for (int i = 0; i < mStatus.size(); i++) {
            if (isNotDownloadedInPos(i)) {
                return false;
            }
        }

        //badge image
        if (mBadgeStatus != null && mBadgeStatus.size() != 0) {
            for (int i = 0; i < mBadgeStatus.size(); i++) {
                if (isNotDownloadedBadgeInPos(i)) {
                    return false;
                }
            }
        } else {
            // With no badge entries at all, this always returns false. A list without badges
            // therefore never counts as all downloaded, and the stop in findPositionToDecode does
            // not fire.
            return false;
        }

        return true;
    }

    private void decodeBadge(final int position) {
        if (isExistInBadgeCache(position)) {
            // Already in cache do nothing
            return;
        }

        if (!isDownloadedBadgeSuccessInPos(position)) {
            // Image doesn't download successfully do nothing
            return;
        }
        String url = getBadgeUrl(position);
        ItemImage itemImage = getBadgeItemImage(position);

        // An empty badge URL caches the default bitmap and sets status 7. isCachedAll counts
        // status 7 as finished, and canDecodeBadgeInPos excludes it.
        if (TextUtils.isEmpty(url)) {
            cacheBadgeBitmap(position, getDefaultBitmap());
            mBadgeStatus.put(position, 7);
            return;
        }

        String path = null;
        // SharpForYou TOP画面用
        if (itemImage.getPath().equals("(local)") && getItemType(position) == 100) {
            path = ImageUtils.generatePublicLocalPath(mContext, itemImage, Constants.getSdcardCacheShForYouItemFolder(mContext));
        } else {
            path = ImageUtils.generatePublicLocalPath(mContext, itemImage, mCacheFolderPath);
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Without an SD card nothing is cached, so this position stays eligible and is tried again
        // on a later pass.
        if (!CommonUtils.hasSDCard()) {
            return;
        }

        Bitmap bitmap = null;
        if (mMaxSizeOfBitmap > 0) {
            bitmap = ImageUtils.resizePhotoFromLocalFile(path, mMaxSizeOfBitmap, null);
        } else {
            bitmap = ImageUtils.decodeBitmapFromeLocalFile(path, null);
        }

        // A failed decode still caches the default bitmap, so the position is not decoded again.
        if (bitmap != null) {
            cacheBadgeBitmap(position, bitmap);
        } else {
            cacheBadgeBitmap(position, getDefaultBitmap());
        }
    }

    protected void loadBadgeItem(final int pos) throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException,
            FullSDCardException {
        String url = getBadgeUrl(pos);
        ItemImage itemImage = getBadgeItemImage(pos);
        if (itemImage == null) {
            return;
        }

        // Only valid URLs are fetched. The "isFullSDcard" result is turned into
        // FullSDCardException, which stops the download loop.
        if (CommonUtils.isValidURL(url) && TextUtils.equals("isFullSDcard", ImageUtils.cachePublicImageRetry(mContext, itemImage, mCacheFolderPath))) {
            throw new FullSDCardException();
        }
    }

    private boolean canDecodeBadgeInPos(int pos) {
        // isNotBadgeSkipped is true for status 7, so badges given the default bitmap are not
        // decoded again.
        return !isNotDownloadedBadgeInPos(pos) && !isExistInBadgeCache(pos) && !isNotBadgeSkipped(pos);
    }

    private boolean hasBadgeImageItem(int pos) {
        if (pos < 0) {
            return false;
        }
        return (getBadgeUrl(pos) != null);
    }

    private void cacheBadgeBitmap(Integer pos, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        synchronized (mHardBadgeBitmapCache) {

            // Remove unneccessary images
            if (mHardBadgeBitmapCache.size() >= mHardCacheCapacity) {
                releaseBitmapNotUsed();
            }

            // Add new image to hard cache
            if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
                mHardBadgeBitmapCache.put(pos, bitmap);
            } else if (bitmap != mDefaultBitmap) {
                // Do nothing, because not space in memory
                bitmap.recycle();
            }
        }
    }

    private void setBadgeStatus(int pos, int status) {
        synchronized (mBadgeStatus) {
            if (pos < 0) {
                return;
            }
            mBadgeStatus.put(pos, status);
        }

    }

    /**
     * Check if badge is not downloaded in the specific position
     * 
     * @param pos the specific position
     * @return true if badge is not downloaded in the specific position, otherwise return false
     */
    private boolean isNotDownloadedBadgeInPos(int pos) {
        if (mBadgeStatus == null) {
            return false;
        }

        synchronized (mBadgeStatus) {

            // SparseIntArray.get gives 0 for an absent key. Querying such a position stores 6 as a
            // side effect, which marks it finished. Only status 1 counts as not downloaded.
            if (pos >= 0 && mBadgeStatus.get(pos) != 0) {
                if (mBadgeStatus.get(pos) == 1) {
                    return true;
                }

            } else if (pos >= 0 && mBadgeStatus.get(pos) == 0) {
                mBadgeStatus.put(pos, 6);
            }
            return false;
        }
    }

    /**
     * Check if badge image is in the hard cache
     * 
     * @param pos for identify the item which has the image
     * @return true if the item already in cache, otherwise return false
     */
    private boolean isExistInBadgeCache(Integer pos) {
        synchronized (mHardBadgeBitmapCache) {
            if (mHardBadgeBitmapCache.indexOfKey(pos) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * Check if badge image download is success.
     * 
     * @param pos the position of content item in the list to check
     * @return true if the image downloaded successful, otherwise return false
     */
    private boolean isDownloadedBadgeSuccessInPos(int pos) {
        if (mBadgeStatus == null) {
            return false;
        }
        synchronized (mBadgeStatus) {
            // Status 2 or 6 counts as success, so badges marked 6 for a missing entry are still
            // handed to decodeBadge.
            if (pos >= 0 && mBadgeStatus.get(pos) != 0
                    && (mBadgeStatus.get(pos) == 2 || mBadgeStatus.get(pos) == 6)) {
                return true;

            }
            return false;
        }
    }

    private boolean isNotBadgeSkipped(final int pos) {
        if (mBadgeStatus == null) {
            return false;
        }
        synchronized (mBadgeStatus) {
            if (pos >= 0 && mBadgeStatus.get(pos) != 0 && mBadgeStatus.get(pos) == 7) {
                return true;

            }
            return false;
        }
    }

}
