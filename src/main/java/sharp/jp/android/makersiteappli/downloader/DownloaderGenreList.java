/*
 * Downloads and decodes each Content's thumbnail plus an optional badge image on a background
 * task, keeping badge progress in its own status map and bitmap cache beside the inherited
 * thumbnail ones. Each pass of doInBackground loads the next load position's thumbnail and badge,
 * then decodes the position chosen by findPositionToDecode, and publishes progress only once both
 * of that position's bitmaps are cached. Badge status codes live in mBadgeStatus keyed by
 * position; the badge predicates, decodeBadge and isCachedAll read them, and
 * isNotDownloadedBadgeInPos can also write to it. The badge cache and the status map are each
 * guarded by synchronizing on the object itself.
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

public class DownloaderGenreList extends Downloader<Content> {

	private static final String LOG_TAG = "DownloaderGenreList";

	/**
	 * Badge bitmaps keyed by item position, separate from the thumbnail cache but held to the same
	 * mHardCacheCapacity limit; every access locks on this object.
	 */
	private SparseArray<Bitmap> mHardBadgeBitmapCache;
	/**
	 * Badge status code per position; SparseIntArray returns 0 for a missing key, which the
	 * predicates treat as no entry.
	 */
	private SparseIntArray mBadgeStatus;

	public DownloaderGenreList(Context context, DownloadListener listener, ArrayList<Content> items, int cacheCapacity, int maxSizeOfBitmap, boolean isEndless, boolean stop, boolean pause) {

		super(context, listener, items, cacheCapacity, maxSizeOfBitmap, isEndless, stop, pause);

		mBadgeStatus = new SparseIntArray();

		// Seeds 1, the value isNotDownloadedBadgeInPos reads as still to download, for each item
		// that has a badge; positions without one stay absent.
		for (int i = 0; i < mItems.size(); ++i) {
			if (hasBadgeImageItem(i)) {
				mBadgeStatus.put(i, 1);
			}
		}
		// new for badge
		mHardBadgeBitmapCache = new SparseArray<Bitmap>();

	}

	/**
	 * Returns the thumbnail path, or null for a null list or a position outside 0..size-1.
	 */
	@Override
	public String getUrl(int position) {
		if (mItems == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position).getThumb().getPath();
	}

	@Override
	public ItemImage getItemImage(int position) {
		if (mItems == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position).getThumb();

	}

	/**
	 * Same bounds rule as getUrl, plus null when the item has no badge image, which decodeBadge
	 * turns into the empty-URL case.
	 */
	private String getBadgeUrl(int position) {
		if (mItems == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		if (mItems.get(position).getBadgeImage() == null) {
			return null;
		}
		return mItems.get(position).getBadgeImage().getPath();
	}

	private ItemImage getBadgeItemImage(int position) {
		if (mItems == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		if (mItems.get(position).getBadgeImage() == null) {
			return null;
		}
		return mItems.get(position).getBadgeImage();
	}

	/**
	 * Returns the decoded badge for a position, or null when none is cached; keys are item
	 * positions, not image ids.
	 */
	@Override
	public Bitmap getBadgeBitmapFromCache(Integer position) {
		synchronized (mHardBadgeBitmapCache) {
			if (mHardBadgeBitmapCache.indexOfKey(position) >= 0) {
				return mHardBadgeBitmapCache.get(position);
			}

		}
		return null;
	}

	/**
	 * Loops until mIsStop is set, doing no work while mIsPause is set; returns false at once when
	 * the list is null or mCurrentPos is already past its end.
	 */
	@Override
	protected Boolean doInBackground(final String... params) {

		if (mItems == null || mItems.size() <= mCurrentPos) {
			return false;
		}
		while (!mIsStop) {
			if (!mIsPause) {
				// Set only around loadBadgeItem so the catch blocks can tell a badge failure from
				// a thumbnail failure.
				boolean badgeLoading = false;
				try {
					boolean isImageDone = false, isBadgeDone = false;

					// STEP 1
					mCurrentPos = findPositionToLoad();
					// A successful loadItem marks the thumbnail downloaded before the badge for
					// the same position is tried.
					if (canDowloadInPos(mCurrentPos)) {
						loadItem(mCurrentPos);
						setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
					}

					// STEP 2
					if (hasBadgeImageItem(mCurrentPos)) {
						// hasBadgeImageItem returns false for -1, so a pass with no load position
						// skips the badge.
						if (isNotDownloadedBadgeInPos(mCurrentPos)) {
							badgeLoading = true;
							loadBadgeItem(mCurrentPos);
							badgeLoading = false;
							setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
						}
					} else {
						isBadgeDone = true;
					}

					// SET NEW POSITION
					mCurrentPos = findPositionToDecode();

					// STEP 3
					if (mCurrentPos != -1 && canDecodeInPos(mCurrentPos)) {
						decode(mCurrentPos);
						// isImageDone is true only when this pass decoded the position and its
						// thumbnail is now cached; with nothing to decode mCurrentPos is -1 and it
						// stays false.
						isImageDone = isExistInCache(mCurrentPos);
					}

					// STEP 4
					if (hasBadgeImageItem(mCurrentPos)) {
						// The badge is decoded for the same position as the thumbnail, so both
						// bitmaps are in place before progress is published for it.
						if (canDecodeBadgeInPos(mCurrentPos)) {
							decodeBadge(mCurrentPos);
							if (isExistInBadgeCache(mCurrentPos)) {
								isBadgeDone = true;
							}
						}
						// Whatever happened above, isBadgeDone ends as whether the badge cache
						// holds this position, so a badge decoded on an earlier pass also counts.
						isBadgeDone = isExistInBadgeCache(mCurrentPos);

					} else {
						isBadgeDone = true;
					}

					// STEP 5
					if (isImageDone && isBadgeDone) {
						publishProgress(mCurrentPos);
					}
					// In non-endless mode the task stops once isCachedAll reports every thumbnail
					// and badge settled; endless mode keeps looping.
					if (isCachedAll()) {
						if (!mIsEndless) {
							CommonUtils.logDebug(LOG_TAG, "############ Downloader FINISH");
							mIsStop = true;
						}

					}
				} catch (final ConnectException e) {
					// A failed badge load marks the badge status map, not the thumbnail one.
					if (badgeLoading) {
						setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					} else {
						setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					}
					CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
				} catch (final UnexpectedException e) {
					// This handler always writes the thumbnail status, even when the error came
					// from the badge step.
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
					CommonUtils.logError(LOG_TAG, "Unexpected error while downloading item at pos = " + mCurrentPos);
				} catch (NotFoundException e) {
					if (badgeLoading) {
						setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
					} else {
						setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
					}
					CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos + "\u3000has been deleted");
				} catch (final NoNetworkException e) {
					if (badgeLoading) {
						setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					} else {
						setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					}
					CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
				} catch (FullSDCardException e) {
					// A full SD card is reported through the FULL_SDCARD_PROGRESS_UPDATE value and
					// ends the loop after this pass.
					publishProgress(FULL_SDCARD_PROGRESS_UPDATE);
					mIsStop = true;
					CommonUtils.logDebug(LOG_TAG, "Downloader:mIsStop = true(FullSDCardException)");
				}
			}
			// mCurrentPos is -1 here when findPositionToDecode found nothing, so the loop backs
			// off for 100 ms in endless mode and 1000 ms otherwise.
			if (mCurrentPos == -1) {
				try {
					if (mIsEndless) {
						Thread.sleep(100L);
					} else {
						Thread.sleep(1000L);
					}

				} catch (Exception e) {
				}

			}
		}
		CommonUtils.logInfo(LOG_TAG, "############ Downloader" + this + " doInBackgroudn END ########");

		return true;
	}

	/**
	 * False if a cache holds fewer entries than its status map, if a scanned position is still not
	 * downloaded, or if it has no bitmap and a status other than 6 or 7; keys 0 to cache size - 1
	 * are scanned. Example: three badge statuses but two cached badges fails at the size check.
	 */
	@Override
	public boolean isCachedAll() {
		if (mHardBitmapCache.size() < mStatus.size()) {

			return false;
		}
		for (int i = 0; i < mHardBitmapCache.size(); ++i) {
			if (isNotDownloadedInPos(i)) {

				return false;
			}
			if (mHardBitmapCache.get(i) == null && mStatus.get(i) != 6 && mStatus.get(i) != 7) {

				return false;
			}
		}
		// new for badge

		if (mHardBadgeBitmapCache.size() < mBadgeStatus.size()) {

			return false;
		}
		for (int i = 0; i < mHardBadgeBitmapCache.size(); ++i) {
			if (isNotDownloadedBadgeInPos(i)) {

				return false;
			}
			if (mHardBadgeBitmapCache.get(i) == null && mBadgeStatus.get(i) != 6
					&& mBadgeStatus.get(i) != 7) {

				return false;
			}
		}

		return true;
	}

	/**
	 * Needs non-empty status maps for both thumbnails and badges and no scanned position still not
	 * downloaded; an empty badge map alone gives false.
	 */
	@Override
	public boolean isDownloadedAll() {
		if (mStatus == null || mStatus.size() == 0) {

			return false;
		}
		for (int i = 0; i < mStatus.size(); ++i) {
			if (isNotDownloadedInPos(i)) {

				return false;
			}
		}

		// new for badge
		if (mBadgeStatus == null || mBadgeStatus.size() == 0) {
			return false;
		}

		for (int i = 0; i < mBadgeStatus.size(); ++i) {
			if (isNotDownloadedBadgeInPos(i)) {

				return false;
			}
		}

		return true;
	}

	/**
	 * Prefers the first decodable, uncached visible position; if none and the thumbnail cache has
	 * room, it walks outward, checking mLastVisiblePos + i before mFirstVisiblePos - i. Example:
	 * visible 3..5 with 10 items gives length max(3, 5) = 5, so it tries 5, 3, 6, 2, 7, 1 and so
	 * on up to 10 and -2, which fail their bounds checks when mStatus has 10 entries.
	 */
	private int findPositionToDecode() {

		int position = -1;
		for (int i = mFirstVisiblePos; i <= mLastVisiblePos; ++i) {
			if (canDecodeInPos(i) && !isExistInCache(i)) {
				position = i;
				break;
			}
		}
		if (position == -1 && mHardBitmapCache.size() < mHardCacheCapacity) {
			for (int i = 0, length = Math.max(mFirstVisiblePos, mItems.size() - mLastVisiblePos); i <= length;
					++i) {
				if (mLastVisiblePos + i < mStatus.size() && canDecodeInPos(mLastVisiblePos + i)
						&& !isExistInCache(mLastVisiblePos + i)) {
					position = mLastVisiblePos + i;
					break;
				} else if (mFirstVisiblePos - i >= 0 && canDecodeInPos(mFirstVisiblePos - i)
						&& !isExistInCache(mFirstVisiblePos - i)) {
					position = mFirstVisiblePos - i;
					break;
				}
			}
		}

		// With nothing to decode and everything downloaded, the task stops if
		// mIsStopDownloadDecodeAfterFinish is set; -1 is still returned.
		if (position == -1 && isDownloadedAll() && mIsStopDownloadDecodeAfterFinish) {
			mIsStop = true;
			CommonUtils.logDebug(LOG_TAG, "Downloader.findPositionToDecode():mIsStop = true");
		}

		return position;
	}

	private void decodeBadge(final int position) {

		if (isExistInBadgeCache(position)) {
			return;
		}
		// Only statuses 2 and 6 pass, so pending or failed badges are left for a later pass.
		if (!isDownloadedBadgeSuccessInPos(position)) {
			return;
		}

		final String imageUrl = getBadgeUrl(position);
		ItemImage itemImage = getBadgeItemImage(position);

		// An empty URL caches the default bitmap and stores 7, which isNotBadgeSkipped reports, so
		// canDecodeBadgeInPos excludes the position afterwards.
		if (TextUtils.isEmpty(imageUrl)) {
			cacheBadgeBitmap(position, getDefaultBitmap());
			mBadgeStatus.put(position, 7);
			return;
		}

		String genPath = null;
		// A "(local)" badge on an item of type 100 is read from the SH-for-you folder; every other
		// badge from mCacheFolderPath, where loadBadgeItem stores downloads.
		if (itemImage.getPath().equals("(local)") && getItemType(position) == 100) {
			String folder = Constants.getSdcardCacheShForYouItemFolder(mContext);
			genPath = ImageUtils.generatePublicLocalPath(mContext, itemImage, folder);
		} else {
			genPath = ImageUtils.generatePublicLocalPath(mContext, itemImage, mCacheFolderPath);
		}

		if (TextUtils.isEmpty(genPath)) {
			return;
		}

		// Without an SD card nothing is cached, so the position stays decodable and is retried on
		// a later pass.
		if (!CommonUtils.hasSDCard()) {
			return;
		}

		Bitmap bitmap = null;
		// A positive mMaxSizeOfBitmap decodes with resizing, otherwise at full size; a failed
		// decode falls back to the default bitmap so the position still counts as cached.
		if (mMaxSizeOfBitmap > 0) {
			bitmap = ImageUtils.resizePhotoFromLocalFile(genPath, mMaxSizeOfBitmap, null);
		} else {
			bitmap = ImageUtils.decodeBitmapFromeLocalFile(genPath, null);
		}
		if (bitmap == null) {
			cacheBadgeBitmap(position, getDefaultBitmap());
		} else {
			cacheBadgeBitmap(position, bitmap);
		}
	}

	/**
	 * Fetches the badge only when its path is a valid URL; the "isFullSDcard" result becomes
	 * FullSDCardException so doInBackground can stop the task.
	 */
	protected void loadBadgeItem(final int position) throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException,
			FullSDCardException {

		final String imageUrl = getBadgeUrl(position);
		ItemImage itemImage = getBadgeItemImage(position);

		if (itemImage == null) {
			return;
		}
		if (CommonUtils.isValidURL(imageUrl)) {

			final String result = ImageUtils.cachePublicImageRetry(mContext, itemImage, mCacheFolderPath);
			if (TextUtils.equals("isFullSDcard", result)) {
				throw new FullSDCardException();
			}

		}
	}

	/**
	 * Decodable means not status 1, not yet cached and not status 7; the first check may write 6
	 * for a position with no entry.
	 */
	private boolean canDecodeBadgeInPos(int position) {
		return !isNotDownloadedBadgeInPos(position) && !isExistInBadgeCache(position) && !isNotBadgeSkipped(position);
	}

	/**
	 * Returns false for negative positions, such as the -1 idle marker, and for items without a
	 * badge.
	 */
	private boolean hasBadgeImageItem(int position) {
		if (position < 0) {
			return false;
		}
		if (mItems.get(position).getBadgeImage() == null) {
			return false;
		}
		return true;
	}

	private void cacheBadgeBitmap(Integer position, Bitmap value) {
		// A null bitmap is ignored, leaving the position uncached.
		if (value == null) {
			return;
		}
		synchronized (mHardBadgeBitmapCache) {
			// When the cache is full, releaseBitmapNotUsed is tried first. If it is still full,
			// the new bitmap (unless it is the shared default) is recycled and the position
			// stays uncached.
			if (mHardBadgeBitmapCache.size() >= mHardCacheCapacity) {
				releaseBitmapNotUsed();
			}
			if (mHardBadgeBitmapCache.size() < mHardCacheCapacity) {
				mHardBadgeBitmapCache.put(position, value);
			} else if (value != mDefaultBitmap) {
				value.recycle();
			}
		}
	}

	private void setBadgeStatus(int position, int status) {
		synchronized (mBadgeStatus) {
			// Negative positions, such as -1 after an idle pass, are ignored.
			if (position < 0) {
				return;
			}
			mBadgeStatus.put(position, status);
		}
	}

	/**
	 * True only for status 1; a non-negative position with no entry is given 6, so isCachedAll,
	 * isDownloadedAll and canDecodeBadgeInPos can add entries just by asking.
	 */
	private boolean isNotDownloadedBadgeInPos(int position) {
		if (mBadgeStatus == null) {
			return false;
		}

		synchronized (mBadgeStatus) {
			if (position >= 0 && mBadgeStatus.get(position) != 0) {
				if (mBadgeStatus.get(position) == 1) {
					return true;
				}
			} else if (position >= 0 && mBadgeStatus.get(position) == 0) {
				// a position without badge status is marked as skipped
				mBadgeStatus.put(position, 6);
			}
			return false;
		}

	}

	private boolean isExistInBadgeCache(Integer position) {
		synchronized (mHardBadgeBitmapCache) {
			if (mHardBadgeBitmapCache.indexOfKey(position) >= 0) {
				return true;
			}
			return false;
		}
	}

	private boolean isDownloadedBadgeFailInPos(int position) {
		if (mBadgeStatus == null) {
			return false;
		}
		synchronized (mBadgeStatus) {
			if (position >= 0 && mBadgeStatus.get(position) != 0 && mBadgeStatus.get(position) == 3) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Both 2 and 6 count as success, so a position given 6 by isNotDownloadedBadgeInPos becomes
	 * eligible for decodeBadge.
	 */
	private boolean isDownloadedBadgeSuccessInPos(int position) {
		if (mBadgeStatus == null) {
			return false;
		}

		synchronized (mBadgeStatus) {
			if (position >= 0 && mBadgeStatus.get(position) != 0
					&& (mBadgeStatus.get(position) == 2 || mBadgeStatus.get(position) == 6)) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * True only for status 7, which decodeBadge stores after caching the default bitmap for an
	 * empty badge URL.
	 */
	private boolean isNotBadgeSkipped(int position) {
		if (mBadgeStatus == null) {
			return false;
		}

		synchronized (mBadgeStatus) {
			if (position >= 0 && mBadgeStatus.get(position) != 0 && mBadgeStatus.get(position) == 7) {
				return true;
			} else {
				return false;
			}
		}
	}

}
