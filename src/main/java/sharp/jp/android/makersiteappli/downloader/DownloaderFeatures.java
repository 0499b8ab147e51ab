/*
 * Runs a background download-and-decode loop for a list of Content items that each have a
 * thumbnail and may have a badge image, adding a second status map and a second hard bitmap cache
 * for badges on top of the flipper downloader. Each pass picks a position to load, downloads its
 * thumbnail and then its badge, then picks a position to decode near the visible range and decodes
 * both into their caches. Progress is published only when both images for that position are
 * cached. Badge state lives in mBadgeStatus and mHardBadgeBitmapCache, both keyed by list position
 * and guarded by synchronizing on themselves. Loading errors are recorded in the status map of the
 * step that failed, and a full SD card publishes a special progress value and stops the loop.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.FullSDCardException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

public class DownloaderFeatures<T> extends DownloaderFlipper<T> {
    private String LOG_TAG = "DownloaderFeatures";
    
    /**
     * Badge status per list position. A key that was never written reads as 0, which the badge
     * checks below treat specially, and the constructor seeds 1 for every item that has a badge
     * image.
     */
    private SparseIntArray mBadgeStatus = new SparseIntArray();

    /**
     * hard bitmap cache for bagdes
     */
    private SparseArray<Bitmap> mHardBadgeBitmapCache = new SparseArray<Bitmap>();

    
    /**
     * Launches the Downloader with specified loading type
     * @param list The items to be loaded
     * @param hardCacheCapacity
     * @param maxSizeOfBitmap
     * @param isArrayList 		Indicates whether the data source is array list or cursor
     * @param isEndless			Indicates load type (endless or not)
     */

    public DownloaderFeatures(Context context, DownloadListener downloadListener, ArrayList<T> list, int hardCacheCapacity, int maxSizeOfBitmap,
            boolean isArrayList, boolean isEndless, boolean isStopDownloadDecodeAfterFinish, Constants.ScreenType type) {
        // mItems must be non-null after this call, because the loop below reads its size without a
        // check.
        super(context, downloadListener, list, hardCacheCapacity, maxSizeOfBitmap, isArrayList, isEndless, isStopDownloadDecodeAfterFinish, type);
        
        // Seeds status 1 for each item with a badge image; items without one keep no entry, which
        // later reads as 0. hasBadgeImageItem casts each item to Content, so a null or non-Content
        // element throws here.
        for (int index = 0; index < mItems.size(); index++) {
            if (hasBadgeImageItem(index)) {
                mBadgeStatus.put(index, 1);
            }
        }
    }

    @Override
    public String getUrl(int position) {
        // Returns null instead of throwing for a null list, an out-of-range position, a null item
        // or an item without a thumbnail; the getters below repeat the same guard.
        if ((mItems == null) || (position < 0) || (position >= mItems.size())) {
            return null;
        } else {
            if (mItems.get(position) == null)
                return null;
            if (((Content) mItems.get(position)).getThumb() == null)
                return null;

            return ((Content) mItems.get(position)).getThumb().getPath();
        }
    }

    @Override
    public ItemImage getItemImage(int position) {
        if ((mItems == null) || (position < 0) || (position >= mItems.size())) {
            return null;
        } else {
            if (mItems.get(position) == null)
                return null;
            return ((Content) mItems.get(position)).getThumb();
        }
    }

    /**
     * Path of the item's badge image, or null when any link in the chain is missing; decodeBadge
     * treats a null or empty result as an item with no picture.
     */
    public String getBadgeUrl(int position) {
        if ((mItems == null) || (position < 0) || (position >= mItems.size())) {
            return null;
        } else {
            if (mItems.get(position) == null) {
                return null;
            }
            if (((Content) mItems.get(position)).getBadgeImage() == null) {
                return null;
            }

            return ((Content) mItems.get(position)).getBadgeImage().getPath();
        }
    }
    
    /**
     * loadBadgeItem and decodeBadge pass this ItemImage to ImageUtils to fetch the file and locate
     * it locally.
     */
    public ItemImage getBadgeImage(int position) {
        if ((mItems == null) || (position < 0) || (position >= mItems.size())) {
            return null;
        } else {
            if (mItems.get(position) == null) {
                return null;
            }
            return ((Content) mItems.get(position)).getBadgeImage();
        }
    }   
    
    @Override
    public int getItemType(int position) {
        // Unlike the getters above, this checks neither the list nor the range, so the position
        // must be valid; a null item gives -1.
        if (mItems.get(position) == null) {
            return -1;
        }
        return ((Content) mItems.get(position)).getType();
    }
    

    @Override
    public Bitmap getBadgeBitmapFromCache(Integer pos) {
        // Looks up by key under the cache lock. A null result means no badge bitmap is cached for
        // that position, because cacheBadgeBitmap never stores null.
        synchronized (mHardBadgeBitmapCache) {
            if (mHardBadgeBitmapCache.indexOfKey(pos) >= 0) {
                return mHardBadgeBitmapCache.get(pos);
            }
        }
        return null;
    }
    
    /**
     * The download is entirely done in this method, and if you want to
     * override it, you should call it in your sub-class' doInBackground to
     * ensure the download is done correctly
     */
    @Override
    protected Boolean doInBackground(String... params) {
    	// decodeDone and decodeBadgeDone together decide whether progress is published for the
    	// decoded position. badgeLoading tells the catch blocks which status map a loading failure
    	// belongs to.
    	boolean decodeDone = false;
    	boolean decodeBadgeDone = false;
    	boolean badgeLoading = false;

        // Returns false without looping when there are no items or mCurrentPos is already past the
        // end. Otherwise it loops until mIsStop is set and then returns true.
        if ((mItems != null) && (mItems.size() > mCurrentPos)) {
            while (!mIsStop) {
                // While paused the whole pass is skipped, and only the sleep below can run.
                if (!mIsPause) {
                    try {
                    	
                        // Update the current position
                        mCurrentPos = findPositionToLoad();
                        // Reset on every pass, so a failure in the thumbnail step is never
                        // recorded against the badge.
                        badgeLoading = false;

                        /************************************************
                         * Normal (Thumbnail) Image
                         ************************************************/
                        if (canDowloadInPos(mCurrentPos)) {
                            loadItem(mCurrentPos);
                            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                        }
                        
                        /************************************************
                         * for badge image
                         ************************************************/
                        if (!hasBadgeImageItem(mCurrentPos)) {
                            // An item without a badge gets its final badge status at once, so its
                            // badge never holds back completion.
                            setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                            decodeBadgeDone = true;
                        } else {
                            if (canDowloadInPos(mCurrentPos)) {
                                // badgeLoading is true only while loadBadgeItem runs, so an
                                // exception thrown from it reaches the catch blocks with the flag
                                // still set.
                                badgeLoading = true;
                                loadBadgeItem(mCurrentPos);
                                badgeLoading = false;
                                setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                            }
                            decodeBadgeDone = false;
                        }

                        // Decode the current image
                        mCurrentPos = findPositionToDecode();
                        // From here mCurrentPos is the decode position, which can differ from the
                        // position just loaded. The badge step below uses it too, and -1 means
                        // there is nothing to decode.
                        if (mCurrentPos != -1) {
                            if (canDecodeInPos(mCurrentPos)) {
                                decode(mCurrentPos);
                                // decodeDone is true only if the thumbnail is actually in the
                                // cache after decode.
                                if (isExistInCache(mCurrentPos)) {
                                    decodeDone = true;
                                } else {
                                    decodeDone = false;
                                }
                            } else {
                                decodeDone = false;
                            }
                        } else {
                            decodeDone = false;
                        }

                        /************************************************
                         * for badge image
                         ************************************************/
                        if (hasBadgeImageItem(mCurrentPos)) {
                        	// The badge is decoded when its status allows. The cache state is then
                        	// taken as the result, so a badge cached on an earlier pass also
                        	// counts as done.
                        	if (canDecodeBadgeInPos(mCurrentPos)) {
                        		decodeBadge(mCurrentPos);
                        		if (isExistInBadgeCache(mCurrentPos)) {
    	                            decodeBadgeDone = true;
    	                        }
                        	}
                        	decodeBadgeDone = isExistInBadgeCache(mCurrentPos);
                        } else {
                            // With no badge, including the -1 position, the badge never holds back
                            // the progress update.
                            decodeBadgeDone = true;
                        }
                        
                        // update layout
                        if ((decodeDone) && (decodeBadgeDone)) {
                            // Publishes the decoded position only when the thumbnail and, if there
                            // is one, the badge are both cached.
                            publishProgress(mCurrentPos);
                        }
                        
                        // Stoping the Downloader if all elements have been cached 
                        // (not used when the mIsEndless mode is on)
                        if (isCachedAll() && !mIsEndless) {
                            // Stops once isCachedAll reports everything cached, except in endless
                            // mode.
                            CommonUtils.logDebug(LOG_TAG,  "############ Downloader FINISH");
                            mIsStop = true;
                        }   
                        
                        /************************************************
                         * Catching All Exception
                         ************************************************/
                    } catch (ConnectException exc) {
                        // When the exception comes from loadItem or loadBadgeItem, mCurrentPos
                        // still holds the load position, because the decode position is assigned
                        // only after both loads finish.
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
                        if (badgeLoading) {
                            setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                        } else {
                            setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                        }
                        CommonUtils.logError(LOG_TAG,  "photo at pos = " + mCurrentPos + "　has been deleted");

                    } catch (NoNetworkException exc) {
                        if (badgeLoading) {
                            setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                        } else {
                            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                        }
                        CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);

                    } catch (FullSDCardException e) {
                        // A full SD card ends the loop: a special progress value is published and
                        // mIsStop is set.
                        publishProgress(FULL_SDCARD_PROGRESS_UPDATE);
                        mIsStop = true;
                        CommonUtils.logDebug(LOG_TAG, "Downloader:mIsStop = true(FullSDCardException)");
                    }
                }
                
                // Suspends the current thread when there is nothing to decode,
                // for a shorter time in endless mode
                if (mCurrentPos == -1) {
                    // An interrupt during the sleep is ignored, and the loop simply checks mIsStop
                    // again.
                    try {
                        if (mIsEndless) {
                            Thread.sleep(100);
                        } else {
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            CommonUtils.logInfo(LOG_TAG, "############ Downloader"+this+" doInBackgroudn END ########");
            return true;
        }

        return false;
    }
    
    
    public boolean isCachedBadgeAll() {
        // Checks positions 0 to the cache size minus one, not the stored keys. With keys 0, 3 and
        // 5 it checks positions 0, 1 and 2. A position fails if it has status 1, or if it has no
        // bitmap and its status is neither 6 nor 7. The check can also turn a 0 status into 6
        // through isNotDownloadedBadgeInPos.
        for (int pos = 0; pos < mHardBadgeBitmapCache.size(); pos++) {
            if (isNotDownloadedBadgeInPos(pos)) {
                return false;
            }

            // SparseArray.get returns null for an absent key, so a position without a cached badge
            // passes only with status 6 or 7.
            if (mHardBadgeBitmapCache.get(pos) == null) {
                if ((mBadgeStatus.get(pos) != 6)
                        && (mBadgeStatus.get(pos) != 7)) {
                    return false;
                }
            }
        }

        return true;
    }
    
    @Override
    public boolean isDownloadedAll() {
        // A null or empty thumbnail status map reads as not finished, so nothing is reported done
        // before any status exists.
        if ((mStatus == null) || (mStatus.size() == 0)) {
            return false;
        }

        // Positions 0 to the map size minus one are checked, treating the map size as the item
        // count.
        for (int pos = 0; pos < mStatus.size(); pos++) {
        	if (isNotDownloadedInPos(pos)) {
        		return false;
        	}
        }

        // The badge map must also be non-empty. If no item has a badge, the map stays empty until
        // the loop records a status, and until then this returns false.
        if ((mBadgeStatus == null) || (mBadgeStatus.size() == 0)) {
            return false;
        }

        for (int pos = 0; pos < mBadgeStatus.size(); pos++) {
            if (isNotDownloadedBadgeInPos(pos)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Gets the position of the item to be decoded
     * 
     * @return the position, or -1 if there is none
     */
    private int findPositionToDecode() {
        int pos = -1;

        // Search for items that haven't been processed and have been already
        // loaded in the current visible screen
        pos = mFirstVisiblePos;
        // Scans the visible range first. pos ends past mLastVisiblePos when no visible item is
        // both decodable and uncached.
        while (pos <= mLastVisiblePos) {
            if (canDecodeInPos(pos) && (!isExistInCache(pos))) {
                break;
            }
            pos++;
        }
        if (pos > mLastVisiblePos) {
            pos = -1;
        }

        // If no visible item needs decoding, search outward from the visible area
        if (pos == -1 && mHardBitmapCache.size() < mHardCacheCapacity) {
            // The outward search runs only while the thumbnail hard cache holds fewer bitmaps than
            // its capacity.
            int newOffset = 0;
            if (mIsArrayList) {
                // newOffset limits how far the search may step. It is the larger of the first
                // visible position and the count beyond the last visible one: with 40 items, first
                // 10 and last 15, it is max(10, 25) = 25.
                newOffset = Math.max(mFirstVisiblePos, mItems.size() - mLastVisiblePos);
            } else {
                // The cursor count is read under the cursor's own lock.
                synchronized (mCursor) {
                    newOffset = Math.max(mFirstVisiblePos, (mCursor.getCount() - mLastVisiblePos));
                }
            }
            // Each step j tries mLastVisiblePos + j before mFirstVisiblePos - j, so the side after
            // the visible range wins ties. In the example, j = 0 tries 15 then 10, and j = 1 tries
            // 16 then 9. The loop also ends once both directions have left the status range.
            for (int j = 0; (j <= newOffset)
                    && ((mLastVisiblePos + j < mStatus.size()) || (mFirstVisiblePos - j >= 0)); j++) {
                if (((mLastVisiblePos + j) < mStatus.size()) && (canDecodeInPos(mLastVisiblePos + j))
                        && (!isExistInCache(mLastVisiblePos + j))) {
                    pos = mLastVisiblePos + j;
                    break;
                } else if (((mFirstVisiblePos - j) >= 0) && (canDecodeInPos(mFirstVisiblePos - j))
                        && (!isExistInCache(mFirstVisiblePos - j))) {
                    pos = mFirstVisiblePos - j;
                    break;
                }
            }
        }

        // If all items are loaded and decoded then stop the downloader
        if ((pos == -1) && isDownloadedAll() && mIsStopDownloadDecodeAfterFinish) {
            // Stops only when nothing was found, everything is downloaded and the
            // stop-after-finish option is set; endless mode does not prevent this.
            mIsStop = true;
            CommonUtils.logDebug(LOG_TAG,  "Downloader.findPositionToDecode():mIsStop = true");
        } 
        return pos;
    }
    
    
    /**
     * Decode the Badge image of the item at a particular position
     * 
     * @param pos The position of the item to be decoded
     */
    private void decodeBadge(int pos) {
        String srcUrl;
        ItemImage image;

        // Skips positions already cached, and decodes only when the badge status is 2 or 6.
        if (!isExistInBadgeCache(pos)) {
            if (isDownloadedBadgeSuccessInPos(pos)) {

                Bitmap bitmap = null;
                srcUrl = getBadgeUrl(pos);
                image = getBadgeImage(pos);

                // If item has no picture then store a default image in cache
                if (TextUtils.isEmpty(srcUrl)) {
                    // An empty URL caches the shared default bitmap and writes status 2, so the
                    // position then counts as decoded.
                    cacheBadgeBitmap(pos, getDefaultBitmap());
                    mBadgeStatus.put(pos, 2);
                    return;
                }

                // Retrieving the Public Local Path form item image
                String folder = ImageUtils.generatePublicLocalPath(mContext, image, mCacheFolderPath);
                // Returns without caching when no local path can be built or there is no SD card,
                // so a later pass can try again.
                if (TextUtils.isEmpty(folder)) {
                    return;
                }
                
                // if no SDCard is available
                if (!CommonUtils.hasSDCard()) {
                    return;
                }
                
                // Decode the downloaded image from the SDCard and cache it
                if (mMaxSizeOfBitmap > 0) {
                    bitmap = ImageUtils.resizePhotoFromLocalFile(folder, mMaxSizeOfBitmap, null);
                } else {
                    bitmap = ImageUtils.decodeBitmapFromeLocalFile(folder, null);
                }
                // A failed decode still caches the default bitmap, so the position is not retried
                // unless the cache had no room.
                if (bitmap != null) {
                    cacheBadgeBitmap(pos, bitmap);
                } else {
                    cacheBadgeBitmap(pos, getDefaultBitmap());
                }

            }
        }
    }
    
    /**
     * Load the badge image of the item at a particular position from its URI
     * 
     * @param pos The position of the item to be loaded
     * @throws UnexpectedException
     * @throws NotFoundException
     * @throws NoNetworkException 
     */
    protected void loadBadgeItem(int pos) throws ConnectException, UnexpectedException,
    NotFoundException, NoNetworkException, FullSDCardException {
        String badgeUrl = getBadgeUrl(pos);
        ItemImage badgeImage = getBadgeImage(pos);
        // With no badge image there is nothing to fetch, and the caller then records success.
        if (badgeImage == null) {
            return;
        }
        
        // Only a URL that CommonUtils.isValidURL accepts is fetched; an invalid one returns
        // quietly.
        if (CommonUtils.isValidURL(badgeUrl)) {
            // cachePublicImageRetry reports a full card with the "isFullSDcard" string, which
            // becomes FullSDCardException so doInBackground stops.
            if (TextUtils.equals("isFullSDcard", ImageUtils.cachePublicImageRetry(mContext, badgeImage, mCacheFolderPath))) {
                throw new FullSDCardException();
            }
        }
      
    }
    
    private boolean canDecodeBadgeInPos(int pos) {
        // A badge is decodable when its status is not 1, it is not yet cached and its status is
        // not 7. The first check can set a 0 status to 6, which makes the badge decodable.
        return (!isNotDownloadedBadgeInPos(pos)) && (!isExistInBadgeCache(pos))
        && (!isNotBadgeSkipped(pos));
    }
    
    
    private boolean hasBadgeImageItem(int pos) {
        // Negative positions, including the -1 from findPositionToDecode, have no badge. Other
        // positions are not range-checked, and the item must be a non-null Content.
        if (pos < 0) {
            return false;
        }

        if (((Content) mItems.get(pos)).getBadgeImage() != null) {
            return true;
        } else {
            return false;
        }
    }
    
    private void cacheBadgeBitmap(Integer pos, Bitmap bitmap) {
        // A null bitmap is ignored.
        if (bitmap == null) {
            return;
        }

        // The lock makes the size checks and the put a single step with respect to the other
        // readers of the badge cache.
        synchronized (mHardBadgeBitmapCache) {
            // When the cache is full, unused bitmaps are released first. If there is still no
            // room, the bitmap is recycled (except the shared default bitmap), so callers must
            // not use it after this call.
            if (mHardBadgeBitmapCache.size() >= mHardCacheCapacity) {
                releaseBitmapNotUsed();
            }
            // Store the bitmap if there is room in the cache
            if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
                mHardBadgeBitmapCache.put(pos, bitmap);

                // Otherwise release it
            } else if (bitmap != mDefaultBitmap) {
                bitmap.recycle();
            }
        }
    }
    
    
    private void setBadgeStatus(int pos, int status) {
        synchronized (mBadgeStatus) {
            // Negative positions are ignored.
            if (pos < 0) {
                return;
            }
            mBadgeStatus.put(pos, status);
        }
    }
    
    private boolean isNotDownloadedBadgeInPos(int pos) {
        if (mBadgeStatus == null) {
            return false;
        }
        synchronized (mBadgeStatus) {
            // True only for status 1. As a side effect, a status of 0 (never written) is set to 6,
            // which isDownloadedBadgeSuccessInPos treats as ready to decode.
            if ((pos >= 0) && (mBadgeStatus.get(pos) != 0)
                    && (mBadgeStatus.get(pos) == 1)) {
                return true;
            } else if ((pos >= 0) && (mBadgeStatus.get(pos) == 0)) {
                mBadgeStatus.put(pos, 6);
            }
            return false;
        }
    }

    private boolean isExistInBadgeCache(Integer pos) {
        synchronized (mHardBadgeBitmapCache) {
            // Tests key presence under the cache lock.
            if (mHardBadgeBitmapCache.indexOfKey(pos) >= 0) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isDownloadedBadgeSuccessInPos(int pos) {
        if (mBadgeStatus == null) {
            return false;
        }

        synchronized (mBadgeStatus) {
            // True for status 2 or 6; a 0 status reads as false here.
            if ((pos >= 0) && (mBadgeStatus.get(pos) != 0) 
                    && ((mBadgeStatus.get(pos) == 2)
                            || (mBadgeStatus.get(pos) == 6))) {
                return true;
            }
            return false;
        }
    }
    
    private boolean isNotBadgeSkipped(int pos) {
        if (mBadgeStatus == null) {
            return false;
        }

        synchronized (mBadgeStatus) {
            // True only for status 7, which canDecodeBadgeInPos excludes from decoding.
            if ((pos >= 0) && (mBadgeStatus.get(pos) != 0)
                    && (mBadgeStatus.get(pos) == 7)) {
                return true;
            }
            return false;
        }
    }
}
