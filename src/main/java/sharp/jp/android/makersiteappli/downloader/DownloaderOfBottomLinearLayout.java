/*
 * Loads and decodes two images per TopDragItem, a normal thumbnail and a focus image, caching
 * their bitmaps under keys hashed from image id, path, last update and category rather than item
 * position. loadItem reuses a file stored under the image id in the top-item or SH-for-you folder
 * by renaming it to the generated cache path, and otherwise downloads from the image URL. decode
 * reads both files back into the hard bitmap cache, taking soft-cached bitmaps first, and
 * isExistInCache treats a position as done only when both keys are present.
 */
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

public class DownloaderOfBottomLinearLayout extends Downloader<TopDragItem> {

	public static final String LOG_TAG = DownloaderOfBottomLinearLayout.class.getSimpleName();

	/**
	 * Maps image id to a date string; when it is null or lacks the id, an existing id-named file
	 * is renamed into place without an age check.
	 */
	private HashMap<String, String> mHardCodingImageInfo;

	/**
	 * SH-for-you screens make cacheImage use their own folder; all others use the top-item folder.
	 */
	private Constants.ScreenType mScreenType;

	public DownloaderOfBottomLinearLayout(Context context, DownloadListener listener, ArrayList<TopDragItem> items, int cacheCapacity, int maxSizeOfBitmap, boolean isEndless, boolean stop,
			boolean pause, Constants.ScreenType screenType) {

		super(context, listener, items, cacheCapacity, maxSizeOfBitmap, isEndless, stop, pause, screenType);
		mScreenType = screenType;
	}

	@Override
	protected void loadItem(int position) throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException {
		TopDragItem topItem = mItems.get(position);

		if (topItem == null) {
			return;
		}
		cacheImage(topItem.getThumb());
		cacheImage(topItem.getFocusImage());

	}

	private void cacheImage(ItemImage itemImage) throws ConnectException, NotFoundException, NoNetworkException {
		if (itemImage == null) {
			return;
		}

		String cachePath = Constants.getSdcardCacheTopItemFolder(mContext);
		if (mScreenType == Constants.ScreenType.SH_FOR_YOU_SCREEN) {
			cachePath = Constants.getSdcardCacheShForYouItemFolder(mContext);
		}

		// A file named by the bare image id is treated as a stored copy to move into the cache.
		String tempImageName = itemImage.getId();
		File imageFile = new File(cachePath + File.separator + tempImageName);

		// For "(local)" images nothing is downloaded: an existing id-named file is renamed to the
		// generated path, and a missing one stays missing.
		if (itemImage.getPath().equals("(local)")) {
			String tempGenPath = ImageUtils.generatePublicLocalPath(mContext, itemImage, cachePath);
			CommonUtils.logDebug(LOG_TAG, "cacheImage() just rename to hash string. genPath : " + tempGenPath);
			if (imageFile.exists()) {
				imageFile.renameTo(new File(tempGenPath));
			}
		} else {
			if (imageFile.exists()) {
				// for the first time
				String tempGenPath = ImageUtils.generatePublicLocalPath(mContext, itemImage, cachePath);
				CommonUtils.logDebug(LOG_TAG, "cacheImage() for the first time caches. genPath : " + tempGenPath);

				if (mHardCodingImageInfo == null || !mHardCodingImageInfo.containsKey(itemImage.getId())) {
					CommonUtils.logDebug(LOG_TAG, "cacheImage() imageFile.renameTo() 2");
					imageFile.renameTo(new File(tempGenPath));
				} else {
					String tempLastUpdateImageDate = itemImage.getLastUpdate();
					String tempHardCodingLastImageDate = mHardCodingImageInfo.get(itemImage.getId());

					CommonUtils.logDebug(LOG_TAG, "cacheImage() tempLastUpdateImageDate : " + tempLastUpdateImageDate);
					CommonUtils.logDebug(LOG_TAG, "cacheImage() tempHardCodingLastImageDate : " + tempHardCodingLastImageDate);

					// compareTo is a lexicographic String comparison, so both dates must share one
					// format for the order to hold; equal dates keep the stored copy.
					if (tempHardCodingLastImageDate.compareTo(tempLastUpdateImageDate) < 0) {
						// hard-coded image date is older than the image's last update
						CommonUtils.logDebug(LOG_TAG, "cacheImage() imageFile.delete()");
						imageFile.delete();
						// for the second times
						loadImageWithUrl(itemImage);
					} else {
						CommonUtils.logDebug(LOG_TAG, "cacheImage() imageFile.renameTo() 1");
						imageFile.renameTo(new File(tempGenPath));
					}
				}
			} else {
				// for the second times
				CommonUtils.logDebug(LOG_TAG, "cacheImage() cache from second time.");
				loadImageWithUrl(itemImage);
			}
		}
	}

	/**
	 * Uses the same key as decode, so category must be "normal" or "focus" to match.
	 */
	public Bitmap getBitmapFromCache(ItemImage item, String category) {
		if (item == null) {
			return null;
		}
		int hashId = getKey(item, category);
		return mHardBitmapCache.get(hashId);
	}

	@Override
	protected void decode(final int position) {

		if (isExistInCache(position)) {
			return;
		}
		// An item missing either image is never decoded here, and isExistInCache stays false for
		// it.
		if (!isDownloadedSuccessInPos(position)) {
			return;
		}

		TopDragItem topItem = mItems.get(position);

		if (topItem.getThumb() != null && topItem.getFocusImage() != null) {
			cacheImageIfNeeded(topItem.getThumb(), "normal");
			cacheImageIfNeeded(topItem.getFocusImage(), "focus");
		}

	}

	private void cacheImageIfNeeded(ItemImage item, String category) {
		if (item == null) {
			return;
		}

		if (TextUtils.isEmpty(item.getPath())) {
			return;
		}

		if (mHardBitmapCache.containsKey(getKey(item, category))) {
			return;
		}

		String genPath = ImageUtils.generatePublicLocalPath(mContext, item, mCacheFolderPath);

		decodeImageAndCacheIt(getKey(item, category), genPath);

	}

	private int getKey(ItemImage item, String category) {
		// Example: id "7", path "p.png", last update "u" and category "focus" hash the string
		// "7p.pngufocus". A changed last update gives a new key, and one image used as normal and
		// focus gets two keys.
		return (item.getId() + item.getPath() + item.getLastUpdate() + category).hashCode();
	}

	private void decodeImageAndCacheIt(final int hashId, final String genPath) {
		try {
			if (TextUtils.isEmpty(genPath)) {
				return;
			}

			Bitmap bitmap = null;
			if (mSoftBitmapCache != null) {
				// A soft-cached bitmap is taken and its reference removed before cacheBitmap
				// stores it; a cleared reference leaves bitmap null, so the file is decoded
				// instead.
				SoftReference<Bitmap> reference = mSoftBitmapCache.get(hashId);

				if (reference != null) {
					bitmap = reference.get();
					mSoftBitmapCache.remove(hashId);
				}
			}

			if (!CommonUtils.hasSDCard()) {
				return;
			}

			if (bitmap == null) {
				bitmap = decodeBitmap(genPath);
			}

			if (bitmap != null) {
				cacheBitmap(hashId, bitmap);
			}

		} catch (OutOfMemoryError e) {
			throw e;
		}
	}

	private Bitmap decodeBitmap(String genPath) {
		Bitmap bitmap = null;
		if (mMaxSizeOfBitmap > 0) {
			bitmap = ImageUtils.resizePhotoFromLocalFile(genPath, mMaxSizeOfBitmap, null);
		} else {
			bitmap = ImageUtils.decodeBitmapFromeLocalFile(genPath, null);
		}
		return bitmap;
	}

	private void loadImageWithUrl(ItemImage item) throws ConnectException, NotFoundException, NoNetworkException {
		if (item == null) {
			return;
		}
		String imageUrl = item.getPath();
		// Only valid URLs are fetched, into mCacheFolderPath, the folder decode reads from; the
		// result is not checked.
		if (CommonUtils.isValidURL(imageUrl)) {
			ImageUtils.cachePublicImageRetry(mContext, item, mCacheFolderPath);
		}
	}

	@Override
	public boolean isExistInCache(Integer position) {

		// An empty list, -1 or a position past the end counts as cached.
		if (mItems == null || mItems.size() == 0 || position == -1 || position >= mItems.size()) {
			return true;
		}

		TopDragItem topItem = mItems.get(position);

		if (topItem == null || topItem.getThumb() == null) {
			return false;
		}

		int tempHashId = getKey(topItem.getThumb(), "normal");

		if (!mHardBitmapCache.containsKey(tempHashId)) {
			return false;
		}

		if (topItem.getFocusImage() == null) {
			return false;
		}

		tempHashId = getKey(topItem.getFocusImage(), "focus");

		if (!mHardBitmapCache.containsKey(tempHashId)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns null for every position; this class reaches its images through loadItem and decode.
	 */
	@Override
	public String getUrl(int position) {
		return null;
	}

	@Override
	public ItemImage getItemImage(int position) {
		return null;
	}

}
