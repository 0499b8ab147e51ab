package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

/**
 * A downloader class for download drawer menu items
 */
public class DownloaderDrawerMenuList extends Downloader<TopDragItem> {

    /** Tag for error logging */
    public static final String LOG_TAG = "DownloaderDrawerMenuList";

    private Constants.ScreenType mScreenType;

    /**
     * Maps an image id to a last-update string, which is compared against the value the server
     * sends.
     */
    private HashMap<String, String> mHardCodingImageInfo;

    /**
     * Constructor
     * 
     * @param quickContactApplication the context
     * @param listener the download listener
     * @param topItems the drawer menu items
     * @param cacheCapacity the cache size
     * @param preloadCount the number of item images to be preloaded cache
     * @param isEndless flag to enable endless loop
     * @param isLoadOnlyVisible flag to enable downloading visible images only
     * @param isStopDownloadDecodeAfterFinish flag which stop downloading image after finishing download
     * @param screenType the screen which shows the items
     */
    public DownloaderDrawerMenuList(final Context quickContactApplication, final DownloadListener listener, final ArrayList<TopDragItem> topItems,
            final int cacheCapacity, final int preloadCount, final boolean isEndless, final boolean isLoadOnlyVisible, final boolean isStopDownloadDecodeAfterFinish,
            final Constants.ScreenType screenType) {
        super(quickContactApplication, listener, topItems, cacheCapacity, preloadCount, isEndless, isLoadOnlyVisible, isStopDownloadDecodeAfterFinish,
                screenType);
        // Kept so that cacheImage can pick the cache folder for this screen.
        mScreenType = screenType;
    }

    /**
     * Get url of item's thumbnail
     * 
     * @param loadPos the position of item in list
     * @return always null
     */
    @Override
    public String getUrl(int loadPos) {
        // no implementation
        return null;
    }

    /**
     * Get image's information of the item at position
     * 
     * @param pos the position of item in list
     * @return always null
     */
    @Override
    public ItemImage getItemImage(int pos) {
        // no implementation
        return null;
    }

    /**
     * Load an item image and caches it
     * 
     * @param loadPos the position of item in list
     */
    @Override
    protected void loadItem(int loadPos) throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException {
        // The position must be within mItems, because there is no range check here.
        TopDragItem item = mItems.get(loadPos);
        if (item == null) {
            return;
        }

        cacheImage(item.getThumb());
    }

    /**
     * Check the item image file in SD card, if not downloads it
     * 
     * @param itemImage Image information
     * @throws ConnectException throw error if there is a problem in connection
     * @throws NotFoundException throw error if there is a problem photo not found
     */
    private void cacheImage(ItemImage itemImage) throws ConnectException, NotFoundException, NoNetworkException {
        if (itemImage == null) {
            return;
        }

        String cacheFolderPath = Constants.getSdcardCacheTopItemFolder(mContext);
        // SH FOR YOU TOP画面用
        if (mScreenType == Constants.ScreenType.SH_FOR_YOU_SCREEN) {
            cacheFolderPath = Constants.getSdcardCacheShForYouItemFolder(mContext);
        }
        // A file named by the raw id is renamed to the generated path, or replaced by a download.
        File keyFile = new File(cacheFolderPath + File.separator + itemImage.getId());

        // Images with the "(local)" path are never downloaded. They are only renamed if the
        // id-named file exists.
        if (itemImage.getPath().equals("(local)")) {
            String genPath = ImageUtils.generatePublicLocalPath(mContext, itemImage, cacheFolderPath);
            CommonUtils.logDebug(LOG_TAG, "cacheImage() just rename to hash string. genPath : " + genPath);
            if (keyFile.exists()) {
                keyFile.renameTo(new File(genPath));
            }
        } else if (keyFile.exists()) {
            //initial caching
            String genPath = ImageUtils.generatePublicLocalPath(mContext, itemImage, cacheFolderPath);
            CommonUtils.logDebug(LOG_TAG, "cacheImage() for the first time caches. genPath : " + genPath);

            if (mHardCodingImageInfo != null && mHardCodingImageInfo.containsKey(itemImage.getId())) {
                //hard coding image was updated

                String responseDate = itemImage.getLastUpdate();
                String hardCodingDate = mHardCodingImageInfo.get(itemImage.getId());

                //compare server side lastupdate and appli side lastupdate
                if (hardCodingDate.compareTo(responseDate) < 0) {
                    //server side lastupdate is bigger than append side
                    //caching image from url
                    keyFile.delete();
                    loadImageWithUrl(itemImage);
                } else {
                    keyFile.renameTo(new File(genPath));
                }
            } else {
                keyFile.renameTo(new File(genPath));
            }

        } else {
            //does not have cache on first time
            //or download new image from url
            CommonUtils.logDebug(LOG_TAG, "cacheImage() cache from second time.");
            // With no id-named file present, the image is always fetched from its URL.
            loadImageWithUrl(itemImage);

        }
    }

    /**
     * Get a bitmap from the hard cache. This bitmap is not resize necessary.
     * 
     * @param itemImage image information of the item
     * @param sizesuffix suffix of the cache key
     * @return the image bitmap
     */
    public Bitmap getBitmapFromCache(final ItemImage itemImage, final String sizesuffix) {
        if (itemImage == null) {
            return null;
        }

        int key = getKey(itemImage, sizesuffix);

        // Try to find bitmap in hard cache
        return mHardBitmapCache.get(key);
    }

    /**
     * Decode item image to bitmap object and cache it
     * 
     * @param pos the position of item
     */
    @Override
    protected void decode(final int pos) {

        if (isExistInCache(pos)) {
            // Already in cache do nothing
            return;
        }

        if (!isDownloadedSuccessInPos(pos)) {
            // Image doesn't download successfully do nothing
            return;
        }

        TopDragItem item = mItems.get(pos);
        if (item.getThumb() == null) {
            return;
        }

        // The "normal" suffix must match the one in isExistInCache, or the cached bitmap is never
        // found.
        cacheImageIfNeeded(item.getThumb(), "normal");
    }

    private void cacheImageIfNeeded(final ItemImage itemImage, final String sizesuffix) {
        if (itemImage == null || TextUtils.isEmpty(itemImage.getPath())) {
            return;
        }

        int key = getKey(itemImage, sizesuffix);

        if (mHardBitmapCache.containsKey(key)) {
            return;
        }

        String path = ImageUtils.generatePublicLocalPath(mContext, itemImage, mCacheFolderPath);
        decodeImageAndCacheIt(key, path);
    }

    private int getKey(final ItemImage itemImage, final String sizesuffix) {
        // A changed lastUpdate produces a new key, so stale bitmaps are not reused. Keys are
        // String hash codes, so distinct strings can map to the same key.
        int key = (itemImage.getId() + itemImage.getPath() + itemImage.getLastUpdate() + sizesuffix).hashCode();
        return key;
    }

    /**
     * Decode image path to bitmap and caches bitmap for future used. Image is resized when mMaxSizeOfBitmap is set.
     * 
     * @param key for checking and caching
     * @param path image path
     */
    private void decodeImageAndCacheIt(final int key, final String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }

            Bitmap bitmap = null;

            // Try to find bitmap in soft cache
            if (mSoftBitmapCache != null) {
                // A bitmap found in the soft cache is moved into the hard cache. The soft entry is
                // removed even when its referent was already cleared.
                SoftReference<Bitmap> bitmapRef = mSoftBitmapCache.get(key);

                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                    mSoftBitmapCache.remove(Integer.valueOf(key));
                }
            }

            // This check comes after the soft-cache lookup, so without an SD card even a recovered
            // bitmap is not cached.
            if (!CommonUtils.hasSDCard()) {
                return;
            }

            if (bitmap == null) {
                bitmap = decodeBitmap(path);
            }

            // Add new bitmap to hard cache
            if (bitmap != null) {
                cacheBitmap(key, bitmap);
            }
        } catch (OutOfMemoryError e) {
            throw e;
        }
    }

    private Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        if (mMaxSizeOfBitmap > 0) {
            bitmap = ImageUtils.resizePhotoFromLocalFile(path, mMaxSizeOfBitmap, null);
        } else {
            bitmap = ImageUtils.decodeBitmapFromeLocalFile(path, null);
        }
        return bitmap;
    }

    /**
     * Download the image from its url and cache it, if the path is a valid url
     * 
     * @param itemImage image information (id, path, lastupdated)
     * @throws ConnectException connect to server fail
     */
    private void loadImageWithUrl(final ItemImage itemImage) throws ConnectException, NotFoundException, NoNetworkException {
        if (itemImage == null) {
            return;
        }

        // Invalid URLs are skipped silently, and the result of cachePublicImageRetry is not
        // checked here.
        if (CommonUtils.isValidURL(itemImage.getPath())) {
            ImageUtils.cachePublicImageRetry(mContext, itemImage, mCacheFolderPath);
        }
    }

    /**
     * Check if image is in the hard cache
     * 
     * @param pos the position of item to check
     * @return true if the item already in cache, otherwise return false
     */
    @Override
    public boolean isExistInCache(final Integer pos) {
        int loadPos = pos.intValue();

        // A missing list, -1 or an out-of-range position reports true, so callers treat it as
        // having nothing to decode. A null item or thumb reports false.
        if (mItems == null || mItems.size() == 0 || loadPos == -1 || loadPos >= mItems.size()) {
            return true;
        }

        TopDragItem item = mItems.get(loadPos);
        if (item == null) {
            return false;
        }

        if (item.getThumb() == null) {
            return false;
        }

        int key = getKey(item.getThumb(), "normal");
        if (mHardBitmapCache.containsKey(key)) {
            return true;
        }

        return false;
    }

}
