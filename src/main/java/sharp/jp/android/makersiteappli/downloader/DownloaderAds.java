package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.ItemImage;

/**
 * A downloader class for download ad items
 */
public class DownloaderAds extends Downloader<GenreAds> {
    /**
     * Constructor
     * 
     * @param context the context
     * @param listener the download listener
     * @param ads ads items
     * @param cacheCapacity the cache size
     * @param preloadCount the number of item images to be preloaded cache
     * @param isEndless flag to enable endless loop
     * @param isLoadOnlyVisible flag to enable downloading visible images only
     * @param isStopDownloadDecodeAfterFinish flag which stop downloading image after finishing download
     */
    public DownloaderAds(final Context context, final DownloadListener listener, final ArrayList<GenreAds> ads,
            final int cacheCapacity, final int preloadCount, final boolean isEndless, final boolean isLoadOnlyVisible,
            final boolean isStopDownloadDecodeAfterFinish) {
        super(context, listener, ads, cacheCapacity, preloadCount, isEndless, isLoadOnlyVisible, isStopDownloadDecodeAfterFinish);
    }

    @Override
    public String getUrl(int loadPos) {
        // A missing list or an out-of-range position gives null instead of throwing.
        if (mItems == null || loadPos < 0 || loadPos >= mItems.size()) {
            return null;
        }

        // The ad image is used only when the item exists and its ad image has a non-empty id.
        // Otherwise the icon image is used.
        if (mItems.get(loadPos) == null || null == mItems.get(loadPos).getAdImage() || TextUtils.isEmpty(mItems.get(loadPos).getAdImage().getId())) {

            if (mItems.get(loadPos) == null || mItems.get(loadPos).getIconImage() == null) {
                // An empty string, not null, means the position is valid but has no image. Null is
                // kept for a missing list or an out-of-range position.
                return "";
            }

            return mItems.get(loadPos).getIconImage().getPath();
        }

        return mItems.get(loadPos).getAdImage().getPath();
    }

    @Override
    public ItemImage getItemImage(int loadPos) {
        if (mItems == null || loadPos < 0 || loadPos >= mItems.size()) {
            return null;
        }

        // This must use the same fallback rule as getUrl, so that the URL and the image info
        // describe the same picture.
        if (mItems.get(loadPos) == null || null == mItems.get(loadPos).getAdImage() || TextUtils.isEmpty(mItems.get(loadPos).getAdImage().getId())) {

            if (mItems.get(loadPos) == null || mItems.get(loadPos).getIconImage() == null) {
                return null;
            }

            return mItems.get(loadPos).getIconImage();

        }

        return mItems.get(loadPos).getAdImage();
    }

}
