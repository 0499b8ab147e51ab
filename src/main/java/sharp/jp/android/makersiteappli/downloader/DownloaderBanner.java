/*
 * Downloads banner thumbnail images to local storage and decodes them into an in-memory bitmap
 * cache on an AsyncTask background loop, telling a DownloadListener on the UI thread as each
 * position becomes drawable. Each round of doInBackground first picks an image still marked not
 * downloaded (findPositionToLoad) and downloads it, then picks a loaded image not yet cached
 * (findPositionToDecode) and decodes it, publishing progress once it is in the hard cache. The UI
 * side steers the order by updating the visible range and the per-banner shown image, which both
 * searches read, and can pause or stop the loop. Per-image states live in mBannerStatus, indexed
 * by banner and image, and bitmaps are keyed "banner_image" in a capped hard cache that moves
 * off-screen bitmaps to a soft-reference cache when full.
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
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

public abstract class DownloaderBanner extends AsyncTask<Void, PosValue, Boolean>{

	private static final String LOG_TAG = DownloaderBanner.class.getSimpleName();

	/**
	 * Set only when a download reports a full SD card; it makes onProgressUpdate call onFullSDCard
	 * instead of onFinishDownload.
	 */
	private boolean mIsFullSDcard = false;
    private boolean mIsFinish = false;
	/**
	 * Ends the background loop when true; set by setStop, by a full SD card, or, when not endless,
	 * once isDownloadAll holds.
	 */
	private boolean mIsStop = false;
	/**
	 * Indexed by banner position; each banner's items are indexed by image position, matching
	 * mBannerStatus.
	 */
	private ArrayList<TopItem<Item>> mBanners;
	
	/**
	 * Shared placeholder, decoded lazily; it can sit in the hard cache under several keys, so
	 * eviction never moves it into the soft cache and a full cache never recycles it.
	 */
	private Bitmap mDefaultBitmap;
	/**
	 * Passed to resizePhotoFromLocalFile when above zero; zero or less decodes the file without
	 * resizing.
	 */
	private int mMaxSizeOfBitmap;

	/**
	 * Position the current round works on: the load target first, then the decode target; null
	 * when a search found nothing, which makes the loop sleep an extra second.
	 */
	private PosValue mCurrentPos = new PosValue();
	/**
	 * Inclusive range of visible banner indices, written from the UI side; both searches start
	 * here and isPositionDisplaying uses it to keep on-screen bitmaps in the hard cache.
	 */
	private int mFirstVisiblePos = 0;
	private int mLastVisiblePos = 0;

	/**
	 * While true the loop skips loading and decoding but keeps sleeping and checking the stop
	 * flag.
	 */
	private boolean mIsPause = false;
	private DownloadListener mCommunicator;
	
	private Context mContext;
	
	private ArrayList<BannerStatus> mBannerStatus = new ArrayList<BannerStatus>();
	/**
	 * For each banner index, the image index currently shown in it; the caller's list is held by
	 * reference, so its later changes steer the searches.
	 */
	private ArrayList<Integer> mCurrentVisiblePositions;
	
	// キャッシュ
	private int mHardCacheCapacity = 30;
	/**
	 * Strongly held bitmaps, at most mHardCacheCapacity entries; locking this map guards every
	 * cache read and write.
	 */
	private HashMap<String, Bitmap> mHardBitmapCache;
	/**
	 * Bitmaps moved out by releaseBitmapsNotUsed that the GC may clear; decode takes a bitmap back
	 * from here before reading the file again.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache;
	
	// 無限スクロールか
	private boolean mIsEndless = false;
	
	/**
	 * On API 11 and above the task runs on the thread pool executor, so it does not queue behind
	 * other AsyncTasks on the default serial executor.
	 */
	public void startDownload(int sdkVersion) {
		if (sdkVersion >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
	

	/**
	 * The banner list and every banner's item list must be non-null, because createBannerStatus
	 * sizes a status list per banner from them.
	 */
	public DownloaderBanner(Context context, DownloadListener communicator, ArrayList<TopItem<Item>> banners,
			ArrayList<Integer> currentVisiblePositions, int cacheCapacity, int maxSize, boolean isEndless) {
		mHardBitmapCache = new HashMap<String, Bitmap>();
		mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		mContext = context;
		mBanners = banners;
		mCommunicator = communicator;
		
		mCurrentVisiblePositions = currentVisiblePositions;
		
		mIsEndless = isEndless;

		// setItems later rebuilds these statuses for the new banner list.
		mBannerStatus = createBannerStatus(mBanners);
		
		mHardCacheCapacity = cacheCapacity;
		mMaxSizeOfBitmap = maxSize;
	}
	
	public final void setCommunicator(DownloadListener listener) {
		mCommunicator = listener;
	}

	public final boolean isFinish()
	{
		return mIsFinish;
	}
	
	/**
	 * Each call releases all cached bitmaps whatever the flag, so passing false still empties the
	 * caches.
	 */
	public void setStop(boolean isStop) {
		mIsStop = isStop;
		releaseMemory();
	}
	
	public final boolean isStop() {
		return mIsStop;
	}
	
	/**
	 * 表示アイテムの先頭位置
	 * @param pos
	 */
	public final void setFirstVisiblePos(int pos) {
		mFirstVisiblePos = pos;
	}
	
	/**
	 * 表示アイテムの末尾位置
	 * @param pos
	 */
	public final void setLastVisiblePos(int pos) {
		mLastVisiblePos = pos;
	}
	
	/**
	 * 現在表示されているアイテムの位置
	 * @param firstVisible
	 * @param lastVisible
	 */
	public final void setVisiblePos(int firstVisible, int lastVisible) {
		mFirstVisiblePos = firstVisible;
		mLastVisiblePos = lastVisible;
	}
    

	@Override
	protected void onPostExecute(Boolean result) {
		CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderBanner(" + this + ")::onPostExecute]");
		super.onPostExecute(result);
		// Sent once the loop returns, after a stop or once isDownloadAll holds.
		if (mCommunicator != null)
		{
			mCommunicator.onFinish();
		}
	}	

    /**
     * Runs on the UI thread for each publishProgress and uses only the first position; after a
     * full SD card it reports that instead of a finished image.
     */
    @Override
    protected void onProgressUpdate(PosValue... positions) {
        if (positions == null || positions.length == 0) {
            return;
        }
        if (mIsFullSDcard) {
            mCommunicator.onFullSDCard();
        } else {
            mCommunicator.onFinishDownload(positions[0]);
        }
    }
    
	@Override
	protected Boolean doInBackground(Void... arg0) {
		CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderBanner(" + this + ")::doInBackground]");
		if (mBanners == null || (mBanners.size() <= mCurrentPos.mBannerPos)) {
	    	return false;
	    }
	    
		while (!mIsStop && (mBanners != null)) {
			if (!mIsPause) {
				try {
					// Load step: mCurrentPos becomes the next not-downloaded image, and its status
					// becomes success, skip or fail depending on the returned path.
					findPositionToLoad();
					if (mCurrentPos != null) {
						setStatusAfterLoading(loadItem());
					}
					findPositionToDecode();
					if (mCurrentPos != null) {
						decode();
						// Publishes only when decode really cached a bitmap; it can end without
						// caching when no SD card is present or the full cache recycled it.
						if (isExistInCache(mCurrentPos)) {
							publishProgress(mCurrentPos);
						}
					}
				} catch (ConnectException e) {
				    // The checked exceptions come only from loadItem, so mCurrentPos is still the
				    // load target here; giving it a failure status takes it out of the
				    // not-downloaded set, so the next search does not pick it again.
				    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
				} catch(UnexpectedException  e){
				    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
				    
				} catch (NotFoundException e) {
				    setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                    CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos + "has been deleted");
                } catch (NoNetworkException e) {
                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                    CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
                } catch (FullSDCardException e) {
					// A full SD card ends the task, and the progress published here makes
					// onProgressUpdate report it.
					mIsStop = true;
					mIsFullSDcard = true;
					publishProgress(mCurrentPos);
				}
			}
			// No decode target this round; wait a further second before polling again.
			if (mCurrentPos == null) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			if (!mIsEndless) { // 無限スクロールでない場合だけ、全読み込みが終わっているか判定
				if (isDownloadAll()) {
					mIsStop = true;
				}
			}
		}	
		return true;
	}
	
	/**
	 * True only when every image status is 2, 7 or 6; a null or empty status list gives false.
	 */
	private boolean isDownloadAll() {
		if (mBannerStatus == null || mBannerStatus.size() == 0) {
			return false;
		}

		for (int i = 0; i < mBannerStatus.size(); i++) {
			for (int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++) {
				if (mBannerStatus.get(i).mStatus.get(j) != 2
						&& mBannerStatus.get(i).mStatus.get(j) != 7
						&& mBannerStatus.get(i).mStatus.get(j) != 6) {
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Ignores null positions and banner indices outside the list; BannerStatus.setStatus also
	 * ignores an out-of-range image index.
	 */
	private void setStatus(PosValue pos, int status) {
		if (pos == null || mBannerStatus == null) {
			return;
		}
		synchronized (mBannerStatus) {
			if (pos.mBannerPos >= 0 && pos.mBannerPos < mBanners.size()) {
				mBannerStatus.get(pos.mBannerPos).setStatus(pos.mImagePos, status);
			}
		}
	}			
	
	/**
	 * Needs mCurrentPos non-null. An empty path on a banner of content kind 8 or 11 is marked
	 * SKIP_PHOTO, which keeps decode away from it; for other kinds it is a failure.
	 */
	private void setStatusAfterLoading(String photoPath) {
	    if (mBannerStatus == null) {
	        return;
	    }
		if (TextUtils.isEmpty(photoPath)) {
		    int bannerType = mBanners.get(mCurrentPos.mBannerPos).getContentKind();
			if (bannerType == 8 || bannerType == 11) {
				setStatus(mCurrentPos, Constants.Downloader.SKIP_PHOTO);
			} else {
				setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
			}
		} else {
			setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
		}
    }
	
	/**
	 * When the map is at capacity, off-screen entries are moved out first; for example with
	 * capacity 30 and all 30 entries on screen nothing is freed, and the new bitmap is recycled.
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
			
			// Once a bitmap is handed in, the cache owns it. If no room can be freed, the bitmap
			// is recycled (except the shared default bitmap) and the caller must not draw it.
			if (mHardBitmapCache.size() < mHardCacheCapacity) {
				mHardBitmapCache.put(key, bitmap);
			} else {
				releaseBitmapsNotUsed();
				
				if (mHardBitmapCache.size() < mHardCacheCapacity) {
					mHardBitmapCache.put(key, bitmap);
				} else if (bitmap != mDefaultBitmap) {
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Decodable once the image has left the not-downloaded state, is not cached and is not skipped
	 * or deleted; failed positions qualify and get the placeholder.
	 */
	private boolean canDecodeInPos(PosValue pos) {
		return !isNotDownloadedInPos(pos) && !isExistInCache(pos) && !isNotSkipped(pos);
	}
	
	/**
	 * A success status reads the local file, trying the soft cache first; any other decodable
	 * status, and a success with no local path, caches the placeholder and sets the status to
	 * success.
	 */
	private void decode() {
		if (!isExistInCache(mCurrentPos)) {
			if (isDownloadedSuccessInPos(mCurrentPos)) {
				ItemImage item = getItemImage(mCurrentPos);
				String photoPath = ImageUtils.generatePublicLocalPath(mContext, item, Constants.getSdcardCacheOthersFolder(mContext));
				if (TextUtils.isEmpty(photoPath)) {
				    cacheBitmap(mCurrentPos, getDefaultBitmap());
				    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
				} else {
    				Bitmap temp = null;
    				
    				if (mSoftBitmapCache != null) {
    					String key = generateKey(mCurrentPos);
    					SoftReference<Bitmap> cur = mSoftBitmapCache.get(key);
    					if (cur != null) {
    						temp = cur.get();
    						// Taking the entry out hands the bitmap back to the hard cache through
    						// cacheBitmap below.
    						mSoftBitmapCache.remove(key);
    					}
    				}
    				
    				// Without an SD card the round ends without caching, so nothing is published
    				// for this position.
    				if (!CommonUtils.hasSDCard()) {
    					return;
    				}
    				
				    if(temp == null){
				        if (mMaxSizeOfBitmap > 0) {
	                        temp = ImageUtils.resizePhotoFromLocalFile(photoPath, mMaxSizeOfBitmap, null);
	                    } else {
	                        temp = ImageUtils.decodeBitmapFromeLocalFile(photoPath, null);
						}
				    }
    				if (temp != null) {
    				    cacheBitmap(mCurrentPos, temp);                   
    				}
				}
			} else {
			    cacheBitmap(mCurrentPos, getDefaultBitmap());
			    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
			}
		}
	}
	
	/**
	 * First pass: the shown image of each banner from the first visible one, running on to the end
	 * of mCurrentVisiblePositions unless endless; the result stays null when nothing qualifies.
	 */
	private void findPositionToDecode() {
		mCurrentPos = null;
		PosValue tempPos = new PosValue();
		
		for (int i = mFirstVisiblePos; (i <= mLastVisiblePos) || (i < mCurrentVisiblePositions.size() && !mIsEndless) ; i++) {
			
		    if (i < 0) {
	            // 一応負の数だったら即終了
		        return;
	        }
	        if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size()) {
				return;
			}
			
			tempPos.mBannerPos = i;
			tempPos.mImagePos = mCurrentVisiblePositions.get(i);
			
			if (canDecodeInPos(tempPos) && !isExistInCache(tempPos)) {
				mCurrentPos = tempPos;
				return;
			}
		}
		
		if (mCurrentPos == null) {
			// Second pass runs only while the hard cache has spare room, so decoding a non-shown
			// image never forces an eviction.
			if (mHardBitmapCache != null
					&& mHardBitmapCache.size() < mHardCacheCapacity) {
				for (int i = mFirstVisiblePos; ((i <= mLastVisiblePos) || 
						(i < mCurrentVisiblePositions.size() && !mIsEndless)) && i >= 0; i++) {
					if (mBanners == null || i >= mBanners.size()) {
						return;
					}
					
					// 画像が1つしかない広告は対象外とする
					ArrayList<Item> itemList = mBanners.get(i).getItems();
					if (itemList.size() != 1) {
						tempPos.mBannerPos = i;
						// Image indices start at 1, so index 0 is reached only through the first
						// pass, when it is the shown image.
						for (int j = 1; j < itemList.size(); j++) {
							tempPos.mImagePos = j;
							if (canDecodeInPos(tempPos) && !isExistInCache(tempPos)) {
								mCurrentPos = tempPos;
								return;
							}
						}
					}
				}
			}
		}	    
	}
		
	public boolean isExistInCache(PosValue pos) {		
		synchronized (mHardBitmapCache) {
			String key = generateKey(pos);
			if (mHardBitmapCache.containsKey(key)) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Banner 3, image 2 gives "3_2"; a null position gives a null key.
	 */
	private String generateKey(PosValue pos) {
		if (pos != null) {
			return pos.mBannerPos + "_" + pos.mImagePos;
		} 
		return null;
	}
	
	/**
	 * Reverses generateKey by splitting at the first underscore: "3_2" gives banner 3, image 2; a
	 * key with no underscore, or starting with one, gives null.
	 */
	private PosValue generatePosValueFromKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		PosValue result = null;
		int index = key.indexOf("_");
		if (index > 0) {
			result = new PosValue();
			result.mBannerPos = Integer.valueOf(key.substring(0, index));
			result.mImagePos = Integer.valueOf(key.substring(index + 1));
		}
		return result;
	}
	
	/**
	 * Any status other than not-downloaded or success counts as failed, including skip, deleted
	 * and the -1 that BannerStatus returns for an out-of-range image index.
	 */
	public boolean isDownloadedFailInPos(PosValue pos) {
		if (mBannerStatus == null || pos == null) {
			return false;
		}
		
		synchronized (mBannerStatus) {
			if (pos.mBannerPos < 0 || pos.mBannerPos >= mBannerStatus.size()) {
				return false;
			}
			
			int status = mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos);
			if ((status == Constants.Downloader.NOT_DOWNLOADED_STATUS)
					|| (status == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS)){
				return false;
			} else {
				return true;
			}
		}		
	}
	
	/**
	 * True only for the success status; a null position or a banner index past the status list
	 * gives false.
	 */
	public boolean isDownloadedSuccessInPos(PosValue pos) {
		if (mBannerStatus == null) {
			return false;
		}
		
		synchronized (mBannerStatus) {
			if (pos == null || pos.mBannerPos >= mBannerStatus.size()) {
				return false;
			}
			
			return (mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
		}		
	}
	
	/**
	 * The state findPositionToLoad looks for; banner indices outside the status list give false,
	 * and so does an out-of-range image index, since getStatus then returns -1.
	 */
	public boolean isNotDownloadedInPos(PosValue pos) {
		if (mBannerStatus == null) {
			return false;
		}
		
		synchronized (mBannerStatus) {
			if (pos.mBannerPos < 0 || pos.mBannerPos >= mBannerStatus.size()) {
				return false;
			}
			
			return (mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS);
		}		
	}
	
	/**
	 * True when the image is marked SKIP_PHOTO or PHOTO_IS_DELETED; canDecodeInPos negates it to
	 * leave those positions out.
	 */
	public boolean isNotSkipped(PosValue pos) {
		if (mBannerStatus == null) {
			return false;
		}
		
		synchronized (mBannerStatus) {
			if (pos.mBannerPos < 0 || pos.mBannerPos >= mBannerStatus.size()) {
				return false;
			}
			
			BannerStatus bannerStatus = mBannerStatus.get(pos.mBannerPos);
			return (bannerStatus.getStatus(pos.mImagePos) == Constants.Downloader.SKIP_PHOTO
					|| bannerStatus.getStatus(pos.mImagePos) == Constants.Downloader.PHOTO_IS_DELETED);
		}		
	}
	
	/**
	 * The bitmap stays owned by the cache; releaseMemory can recycle it, and filling the cache can
	 * move it to the soft cache once off screen.
	 */
	public Bitmap getBitmapFromCache(PosValue pos){
		if (mHardBitmapCache == null) {
			return null;
		}
		
		synchronized (mHardBitmapCache) {
			String key = generateKey(pos);		
			if (mHardBitmapCache.containsKey(key)) {
				return mHardBitmapCache.get(key);
			}
		}
		return null;
	}
	
	/**
	 * Decoded from the loading drawable on first use and shared by every placeholder entry;
	 * releaseMemory recycles it and clears the field, so the next call decodes it again.
	 */
	private Bitmap getDefaultBitmap() {
		if (mDefaultBitmap == null) {
			mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading);
		}
		return mDefaultBitmap;
	}
	
	/**
	 * Downloads the thumbnail to the shared cache folder and returns its local path, or null when
	 * the position is out of range or its path is not a valid URL; setStatusAfterLoading turns
	 * null into skip or fail.
	 */
	private String loadItem() throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException, FullSDCardException{
        String urlString = getUrl(mCurrentPos);
        TopItem<Item> topItem = mBanners.get(mCurrentPos.mBannerPos);
        
        if (topItem == null || topItem.getItems() == null || mCurrentPos.mImagePos < 0 || mCurrentPos.mImagePos >= topItem.getItems().size()) {
            return null;
        }
        
        ItemImage itemImage = topItem.getItems().get(mCurrentPos.mImagePos).getThumb();
		String photoPath = null;

        if (CommonUtils.isValidURL(urlString)) {
            photoPath = ImageUtils.cachePublicImageRetry(mContext, itemImage, Constants.getSdcardCacheOthersFolder(mContext));
            // cachePublicImageRetry reports a full card through this marker string, turned here
            // into the exception that stops the loop.
            if (TextUtils.equals("isFullSDcard", photoPath)) {
                throw new FullSDCardException();
            }
        }
        
        return photoPath;
	}

	/**
	 * Returns the thumb's path, which loadItem checks as a URL; an out-of-range index or a missing
	 * thumb gives null.
	 */
	public String getUrl(PosValue pos) {
		if (pos == null) {
			return null;
		}
		if (mBanners != null && pos.mBannerPos >= 0
				&& pos.mBannerPos < mBanners.size()) {
			TopItem<Item> bannerT = mBanners.get(pos.mBannerPos);
			if (bannerT != null && bannerT.getItems() != null
					&& pos.mImagePos >= 0
					&& pos.mImagePos < bannerT.getItems().size()) {
				if (bannerT.getItems().get(pos.mImagePos).getThumb() != null) {
					return bannerT.getItems().get(pos.mImagePos).getThumb()
							.getPath();
				} else {
					CommonUtils.logInfo(LOG_TAG, 
                            "image not found!!!"
                                    + " mImagePos:" + pos.mImagePos
                                    + " mBannerPos:" + pos.mBannerPos);
				}
			}
		}
		return null;
	}

	/**
	 * Same bounds checks as getUrl but returns the thumb itself, from which decode derives the
	 * local file path.
	 */
	public ItemImage getItemImage(PosValue pos) {
		if (pos == null) {
			return null;
		}
		if (mBanners != null && pos.mBannerPos >= 0
				&& pos.mBannerPos < mBanners.size()) {
			TopItem<Item> bannerT = mBanners.get(pos.mBannerPos);
			if (bannerT != null && bannerT.getItems() != null
					&& pos.mImagePos >= 0
					&& pos.mImagePos < bannerT.getItems().size()) {
				return bannerT.getItems().get(pos.mImagePos).getThumb();
			}
		}
		return null;
	}

	
	/**
	 * Picks the next not-downloaded image in six stages, first match wins: shown images of visible
	 * banners, then images after the shown one in visible banners, then the same two stages for
	 * banners after the range, then for banners before it. An index outside
	 * mCurrentVisiblePositions ends the search with no position this round.
	 */
	private void findPositionToLoad() {
		mCurrentPos = null;
		PosValue tempPos = null;
		// 表示アイテムの取得
    	if (mBanners == null || this.mCurrentVisiblePositions == null) {
			return;
		}
		
		tempPos = new PosValue();
		for (int i = mFirstVisiblePos; i <= mLastVisiblePos; i++) {

		    if (i < 0 || i >= mCurrentVisiblePositions.size()) {
		        return;
		    }

		    tempPos.mBannerPos = i;
		    tempPos.mImagePos = mCurrentVisiblePositions.get(i);
			if (isNotDownloadedInPos(tempPos)) {
				mCurrentPos = tempPos;
				return;
			}
			
		}
		
		// Widens one image at a time by offset j from each shown image, ending when no banner in
		// the range has an image that far on. Example: banners 2 and 3 showing image 0, with 3 and
		// 2 items, are tried as 2_1, 3_1, then 2_2; at j = 3 count stays 0 and the loop ends.
		// Images before the shown one are never reached.
		int count = 1;
		for (int j = 1; count != 0 ; j++) {
			count = 0;
			for (int i = mFirstVisiblePos; i <= mLastVisiblePos; i++) {
			    if (i < 0) {
			        return;
			    }

			    if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size() || mCurrentVisiblePositions.size() == 0) {
				        return;
				    }

			    ArrayList<Item> items = mBanners.get(i).getItems();
				if (items != null && mCurrentVisiblePositions.get(i) + j < items.size()) {
					tempPos.mBannerPos = i;
					tempPos.mImagePos = mCurrentVisiblePositions.get(i) + j;
					if (isNotDownloadedInPos(tempPos)) {
						mCurrentPos = tempPos;
						return;
					}
					// Marks that some banner still had an image at this offset, so the next offset
					// is tried even when this image is already loaded.
					count = 1;
				}
			}
		}
		
		// Stage three: shown images of banners after the visible range.
		for (int i = mLastVisiblePos + 1; i < mCurrentVisiblePositions.size(); i++) {
		    if (i < 0) {
	            return;
	        }
	        if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size()) {
				    return;
				}
			
			tempPos.mBannerPos = i;
			tempPos.mImagePos = mCurrentVisiblePositions.get(i);
			if (isNotDownloadedInPos(tempPos)) {
				mCurrentPos = tempPos;
				return;
			}
		}
		
		// Stage four: the same offset widening for banners after the range.
		count = 1;
		for (int j = 1; count != 0 ; j++) {
			count = 0;
			for (int i = mLastVisiblePos + 1; i < mCurrentVisiblePositions.size(); i++) {
			    if (i < 0) {
			        return;
			    }

			    if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size() || mCurrentVisiblePositions.size() == 0) {
				        return;
				    }

			    ArrayList<Item> items = mBanners.get(i).getItems();
				if (items != null && mCurrentVisiblePositions.get(i) + j < items.size()) {
					tempPos.mBannerPos = i;
					tempPos.mImagePos = mCurrentVisiblePositions.get(i) + j;
					if (isNotDownloadedInPos(tempPos)) {
						mCurrentPos = tempPos;
						return;
					}
					count = 1;
				}
			}
		}
		
		// Stage five: shown images of banners before the visible range.
		for (int i = 0; i < mFirstVisiblePos; i++) {
            if (i < 0) {
                return;
            }
            if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size()) {
                    return;
                }
            
            tempPos.mBannerPos = i;
            tempPos.mImagePos = mCurrentVisiblePositions.get(i);
            if (isNotDownloadedInPos(tempPos)) {
                mCurrentPos = tempPos;
                return;
            }
        }
        
        // Stage six: the offset widening for those earlier banners.
        count = 1;
        for (int j = 1; count != 0 ; j++) {
            count = 0;
            for (int i = 0; i < mFirstVisiblePos; i++) {
                if (i < 0) {
                    return;
                }

                if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size() || mCurrentVisiblePositions.size() == 0) {
                        return;
                    }

                ArrayList<Item> items = mBanners.get(i).getItems();
                if (items != null && mCurrentVisiblePositions.get(i) + j < items.size()) {
                    tempPos.mBannerPos = i;
                    tempPos.mImagePos = mCurrentVisiblePositions.get(i) + j;
                    if (isNotDownloadedInPos(tempPos)) {
                        mCurrentPos = tempPos;
                        return;
                    }
                    count = 1;
                }
            }
        }
	}
	
	/**
	 * Marks every image not downloaded so the loop loads and decodes again; cached bitmaps and
	 * their keys are kept.
	 */
	public final void resetStatus(){
		if(mBannerStatus == null || mBannerStatus.size() == 0){
			return;
		}
		
		for(int i = 0; i < mBannerStatus.size(); i++){
			for(int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++){
				mBannerStatus.get(i).setStatus(j, Constants.Downloader.NOT_DOWNLOADED_STATUS);
			}
		}
	}

	/**
	 * Starts every image of the new list as not downloaded; a null list leaves an empty status
	 * list, so isDownloadAll stays false. Cached bitmaps keep their index keys.
	 */
	public void setItems(ArrayList<TopItem<Item>> banners) {
		mBanners = banners;
		mBannerStatus = banners == null ? new ArrayList<BannerStatus>() : createBannerStatus(banners);
	}

	/**
	 * Every item starts at status 1, which isNotDownloadedInPos treats as not yet loaded.
	 */
	private ArrayList<BannerStatus> createBannerStatus(ArrayList<TopItem<Item>> banners) {
		ArrayList<BannerStatus> statuses = new ArrayList<BannerStatus>();
		for (int i = 0; i < banners.size(); i++) {
			BannerStatus bannerStatus = new BannerStatus();
			statuses.add(bannerStatus);
			ArrayList<Item> bannerItems = banners.get(i).getItems();
			for (int j = 0; j < bannerItems.size(); j++) {
				bannerStatus.add(1);
			}
		}
		return statuses;
	}
	
	/**
	 * Recycles every bitmap in both caches and the placeholder. The soft cache is dropped for
	 * good, so later eviction only discards and decode no longer checks it.
	 */
	public void releaseMemory() {
		CommonUtils.logInfo(LOG_TAG, "[releaseMemory] is called. class" + ":" + this);
		if (mHardBitmapCache == null) {
			return;
		}
		
		synchronized (mHardBitmapCache) {
			Set<Map.Entry<String, Bitmap>> cacheSet = mHardBitmapCache.entrySet();
			if (cacheSet != null && cacheSet.size() > 0) {
				Bitmap bitmap = null;
				ArrayList<String> keys = new ArrayList<String>();
			
				for (Map.Entry<String, Bitmap> entry : cacheSet) {
					bitmap = entry.getValue();
					if (bitmap != null) {
						bitmap.recycle();
						keys.add(entry.getKey());
					}
				}
				
				// Keys are removed after the loop, since removing while iterating the entry set
				// would throw ConcurrentModificationException.
				for (String key : keys) {
					mHardBitmapCache.remove(key);
				}
			}
			
			if (mSoftBitmapCache != null) {
				Set<Map.Entry<String, SoftReference<Bitmap>>> softCacheSet = mSoftBitmapCache.entrySet();
				if (softCacheSet != null && softCacheSet.size() > 0) {
					SoftReference<Bitmap> cur = null;
					Bitmap bitmap = null;
					for (Map.Entry<String, SoftReference<Bitmap>> entry : softCacheSet) {
						cur = entry.getValue();
						if (cur != null) {
							bitmap = cur.get();
							if (bitmap != null) {
								bitmap.recycle();
							}
						}
					}
					System.gc();
				}
				mSoftBitmapCache.clear();
				mSoftBitmapCache = null;
			}
		}
		
		if (mDefaultBitmap != null) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
	}

	/**
	 * Checked at the top of each round, so a download or decode already running finishes first.
	 */
	public void setIsPause(boolean isPause) {
		mIsPause = isPause;
	}
	
	/**
	 * Moves every off-screen bitmap except the placeholder into the soft cache and drops all
	 * off-screen entries from the hard cache, making room for cacheBitmap.
	 */
	private synchronized void releaseBitmapsNotUsed() {
		if (mHardBitmapCache == null) {
			return;
		}
		
		synchronized (mHardBitmapCache) {
			Set<Map.Entry<String, Bitmap>> cacheSet = mHardBitmapCache.entrySet();
			Bitmap bitmap;
			PosValue pos;
			ArrayList<String> keys = new ArrayList<String>();

			for (Map.Entry<String, Bitmap> entry : cacheSet) {
				bitmap = entry.getValue();
				pos = generatePosValueFromKey(entry.getKey());
				if (bitmap != null && pos != null
						&& !(isPositionDisplaying(pos))) { // デフォルトBitmapをキャッシュに入れない
					if (bitmap != mDefaultBitmap && mSoftBitmapCache != null) {
						mSoftBitmapCache.put(entry.getKey(),
								new SoftReference<Bitmap>(bitmap));
					}
					keys.add(entry.getKey());
				}
			}
			// Removed after iterating, for the same ConcurrentModificationException reason as in
			// releaseMemory.
			for (String key : keys) {
				mHardBitmapCache.remove(key);
			}
		}
	}
	
	/**
	 * A key counts as on screen only when its banner is in the visible range and its image is the
	 * one shown there. Example: visible 2 to 4 with banner 3 showing image 1: 3_1 is on screen,
	 * 3_0 and 5_0 are not.
	 */
	private boolean isPositionDisplaying(PosValue pos) {
		return (pos != null
				&& pos.mBannerPos >= mFirstVisiblePos
				&& pos.mBannerPos <= mLastVisiblePos
				&& mBannerStatus != null
				&& pos.mBannerPos < mBannerStatus.size()
				&& pos.mImagePos == mCurrentVisiblePositions.get(pos.mBannerPos)); 
	}
	
	// 広告ごとの各画像の読み込み状態
	class BannerStatus {
		/**
		 * One status per image, indexed by image position within the banner, holding
		 * Constants.Downloader codes.
		 */
		ArrayList<Integer> mStatus = new ArrayList<Integer>();

		public BannerStatus() {
			super();
		}

		private void add(int status) {
			if (mStatus != null) {
				mStatus.add(status);
			}
		}

		/**
		 * Returns -1 for an out-of-range index, which matches none of the status constants the
		 * checks above compare against.
		 */
		private int getStatus(int index) {
			if (index < 0 || mStatus == null
					|| index >= mStatus.size()) {
				return -1;
			}
			return mStatus.get(index);
		}

		/**
		 * Out-of-range indices are ignored without error.
		 */
		private void setStatus(int index, int status) {
			if (index < 0 || mStatus == null
					|| index >= mStatus.size()) {
				return;
			}
			mStatus.set(index, status);
		}

	}
}
