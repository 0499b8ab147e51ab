/*
 * Downloads and decodes item images on a background AsyncTask, keeping a status per position in
 * mStatus and decoded bitmaps in a bounded hard cache, with a soft-reference overflow cache behind
 * it. Items come from an ArrayList or from a Cursor, chosen by the constructor and recorded in
 * mIsArrayList. Each pass of the background loop does three things in order. It picks the next
 * undownloaded position, starting at the first visible one, and downloads it through loadItem. It
 * then picks a position to decode, visible range first and then outward. Finally it publishes that
 * position once its bitmap is cached. The UI thread steers the loop by writing the visible range
 * and the pause and stop flags, and receives results through DownloadListener callbacks, while
 * subclasses supply getUrl and getItemImage for each position.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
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
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;

/**
 * <p>
 * Downloader tải và decode ảnh theo vị trí hiển thị
 * </p>
 * 
 * @param <T>
 *            type of ArrayListItem
 * 
 *            Thứ tự ưu tiên load/decode
 *            <ol>
 *            <li>tất cả các vị trí trong khoảng mFirstVisivlePos đến
 *            mLastVisiblePos mà chưa tải xong</li>
 *            <li>tất cả các vị trí trong khoảng mFirstVisivlePos đến
 *            mLastVisiblePos mà đã tải nhưng chưa cache bitmap</li>
 *            <li>tất cả các vị trí còn lại</li>
 *            </ol>
 */
public abstract class Downloader<T> extends AsyncTask<String, Integer, Boolean> {
	private static final String LOG_TAG = "Downloader";
	
	/**
	 * Chooses whether positions index mItems or mCursor; set by the constructor that was used.
	 */
	protected boolean mIsArrayList = false;
	protected boolean mIsFinish = false;
	protected boolean mIsStop = false;
	/**
	 * Set only by stop(); together with mIsStop it makes onProgressUpdate drop results.
	 */
	protected boolean mIsStopFromUI = false;
	/**
	 * Last position picked to load or decode; the catch blocks record failures against it, and
	 * after a pass it is -1 when nothing was found to decode.
	 */
	protected int mCurrentPos = 0;
    
	/**
	 * Written from the UI thread through setVisiblePos and read on the background thread, hence
	 * volatile.
	 */
	protected volatile int mFirstVisiblePos = 0;
	protected volatile int mLastVisiblePos = 0;
	
	protected Context mContext;
	protected DownloadListener mCommunicator;
	protected boolean mIsPause = false;
	/**
	 * One status per position, where 1 means not yet loaded; other codes come from
	 * Constants.Downloader or are the literals 2, 6 and 7 set or tested below.
	 */
	protected ArrayList<Integer> mStatus = new ArrayList<Integer>();
	protected ArrayList<T> mItems;
	/**
	 * Positive values make decode resize to this bound; -1 or zero decodes at full size.
	 */
	protected int mMaxSizeOfBitmap = -1;
	
	/**
	 * <p>
	 * Danh sách Bitmap được cache
	 * </p>
	 */
	protected HashMap<Integer, Bitmap> mHardBitmapCache = new HashMap<Integer, Bitmap>();
	
	/**
	 * Holds bitmaps evicted from the hard cache so decode can reuse them; releaseMemory sets it to
	 * null, so every user checks for null.
	 */
	protected ConcurrentHashMap<Integer, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();
	
	/**
     * <p>
     * default is 30
     * </p>
     */
	protected int mHardCacheCapacity = 30;
	/**
	 * Folder where downloaded images are cached and read back; setCachePath can replace it.
	 */
	protected String mCacheFolderPath = "";
	
	protected Cursor mCursor;
	
	/**
	 * <p>Bitmap mặc định được sử dụng khi ko decode được</p>
	 */
	protected Bitmap mDefaultBitmap;
	
	/**
	 * <p>Giá trị progress báo SD card đã đầy</p>
	 */
	protected static final Integer FULL_SDCARD_PROGRESS_UPDATE = -100;
	
	/**
	 * When true, the loop stops once no position is pending download and nothing remains to
	 * decode.
	 */
	protected boolean mIsStopDownloadDecodeAfterFinish = false;
	
	/**
	 * <p>Set là true nếu dùng Bitmap mặc định của Sh
	 * trong trường hợp ko hiển là Bitmap từ url</p>
	 */
	protected boolean mIsUseSHImageAsDefault = false;
	
	/**
	 * Endless mode keeps the loop alive after everything is cached and shortens the idle sleep to
	 * 100 ms.
	 */
	protected boolean mIsEndless = false;
	
	/**
	 * Delegates with isEndless false.
	 */
	public Downloader(Context context, DownloadListener communicator, ArrayList<T> items, int cacheCapacity, int maxsize, boolean useOthers, boolean isStop, boolean isUseBitmapSh, Constants.ScreenType type){
		this(context, communicator, items, cacheCapacity, maxsize, useOthers, isStop, isUseBitmapSh, type, false);
	}
	
	/**
	 * Every position starts at status 1; the cache folder is the others folder when requested,
	 * otherwise the top-item folder for TOP_SCREEN and the ShForYou folder for any other screen
	 * type.
	 */
	public Downloader(Context context, DownloadListener communicator, ArrayList<T> items, int cacheCapacity, int maxsize, boolean isOthersFolder, boolean isStopDownloadDecodeAfterFinish, boolean isUseSHImageAsDefault, Constants.ScreenType screenType, boolean isEndless){
		mContext = context;
		mItems = items;
		mCommunicator = communicator;
		mIsEndless = isEndless;
		for(int i = 0; i < mItems.size(); i++){
			mStatus.add(1);
		}
		
		mHardCacheCapacity = cacheCapacity;
		mMaxSizeOfBitmap = maxsize;
		
		mIsArrayList = true;
		
		if(isOthersFolder){
			mCacheFolderPath = Constants.getSdcardCacheOthersFolder(context);
		}else{
			if(screenType == Constants.ScreenType.TOP_SCREEN){
				mCacheFolderPath = Constants.getSdcardCacheTopItemFolder(context);
			}else{
				mCacheFolderPath = Constants.getSdcardCacheShForYouItemFolder(context);
			}
		}
		
		mIsStopDownloadDecodeAfterFinish = isStopDownloadDecodeAfterFinish;
		
		mIsUseSHImageAsDefault = isUseSHImageAsDefault;
	}
	
	/**
	 * Delegates with TOP_SCREEN and isEndless false.
	 */
	public Downloader(Context context, DownloadListener communicator, ArrayList<T> items, int cacheCapacity, int maxsize, boolean isOthersFolder, boolean isStopDownloadDecodeAfterFinish, boolean isUseSHImageAsDefault){
		this(context, communicator, items, cacheCapacity, maxsize, isOthersFolder, isStopDownloadDecodeAfterFinish, isUseSHImageAsDefault
				, Constants.ScreenType.TOP_SCREEN);
	}
	
	/**
	 * Locks the cursor while reading its count so each row gets one status entry of 1; unlike the
	 * list constructor, the non-others folder here is always the top-item folder.
	 */
	public Downloader(Context context, DownloadListener communicator, Cursor cursor, int cacheCapacity, int maxsize, boolean isOthersFolder, boolean isStopDownloadDecodeAfterFinish, boolean isUseSHImageAsDefault, boolean isEndless){
		mContext = context;
		mIsEndless = isEndless;
		mCommunicator = communicator;
		synchronized (cursor) {
			mCursor = cursor;
			for(int i = 0; i < cursor.getCount(); i++){
				mStatus.add(1);
			}
		}
		
		mHardCacheCapacity = cacheCapacity;
		mMaxSizeOfBitmap = maxsize;
		
		mIsArrayList = false;
		
		if(isOthersFolder){
			mCacheFolderPath = Constants.getSdcardCacheOthersFolder(context);
		}else{
			mCacheFolderPath = Constants.getSdcardCacheTopItemFolder(context);
		}
		
		mIsStopDownloadDecodeAfterFinish = isStopDownloadDecodeAfterFinish;
		
		mIsUseSHImageAsDefault = isUseSHImageAsDefault;
	}

	/**
	 * <p>Start downloader</p>
	 * @param version
	 */
	public void startDownload(int version){
		startDownload(version, null);
	}
	
	/**
	 * <p>Start downloader</p>
	 * 
	 * @param version
	 * @param param
	 */
	public void startDownload(int version, String param) {
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// lets this task run alongside other AsyncTasks.
		if (version >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
		} else {
			execute(param);
		}
	}

	public final void setCommunicator(DownloadListener communicator) {
		this.mCommunicator = communicator;
	}
	/**
	 * @return Returns the isFinish.
	 */
	public final boolean isFinish() {
		return mIsFinish;
	}

	/**
	 * The flags end the loop and silence later progress, the caches are emptied, and the task is
	 * cancelled with interruption.
	 */
	public void stop(){
		mIsStop = true;
		CommonUtils.logDebug(LOG_TAG, "Downloader.setStop():mIsStop = " + mIsStop);
		mIsStopFromUI = true;
		releaseMemory();
		cancel(true);
	}
	
	public void setStop(boolean isStop){
		mIsStop = isStop;
	}
	
	/**
	 * <p>Chỉ cancel task, ko làm thay đổi flag isStop</p>
	 */
	public void stopDownloader(){
		// Cancelling alone still ends the loop, which checks isCancelled, but mIsStop keeps its
		// value, so isStop() does not report it.
		if(!isCancelled()){
			cancel(true);
		}
	}
	
	public final boolean isPause() {
		return mIsPause;
	}

	public void setPause(boolean mIsPause) {
		this.mIsPause = mIsPause;
	}

	public final boolean isStop() {
		return mIsStop;
	}

	public final void setLastVisiblePos(int mLastVisiblePos) {
		this.mLastVisiblePos = mLastVisiblePos;
	}
	
	public final void setVisiblePos(int visiblePos, int lastVisiblePos) {
		mFirstVisiblePos = visiblePos;
		mLastVisiblePos = lastVisiblePos;
	}
	
	/**
	 * The result is isCancelled() from doInBackground: true is reported as onCancel, false
	 * (including an empty source) as onFinish.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mCommunicator != null){
			if (result) {
				mCommunicator.onCancel();	
			}else{
				mCommunicator.onFinish();
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		// After stop() the caches have been released, so late results are dropped.
		if (mIsStop && mIsStopFromUI) {
			return;
		}
		
		if (values == null || values.length == 0) {
			return;
		}
		
		if(mCommunicator != null){
			// Compares Integer references; the sentinel is published as this same constant object,
			// and published positions are never negative, so the check separates the two cases.
			if (values[0] == FULL_SDCARD_PROGRESS_UPDATE) {
				mCommunicator.onFullSDCard();
			} else {
				mCommunicator.onFinishDownload(values[0]);
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected Boolean doInBackground(String... params) {
		// Returns false at once when the source has no position at mCurrentPos or beyond, which
		// with the initial 0 means an empty list or cursor.
		boolean canStartDownloadDecode = false;
		if(mIsArrayList){
			if(mItems != null && mItems.size() > mCurrentPos){
				canStartDownloadDecode = true;
			}
		}else{
			synchronized (mCursor) {
				if(mCursor.getCount() > mCurrentPos){
					canStartDownloadDecode = true;
				}
			}
		}
		
		if(!canStartDownloadDecode){
			return false;
		}
		
		// Each pass runs one load step and one decode step, repeating until a stop flag is set or
		// the task is cancelled.
		while (!mIsStop && !isCancelled()) {
			/**
			 * <p>Chú ý đến thứ tự công việc làm trong các if </p>
			 */
			do {
				// While paused the search is skipped, so whether the pass sleeps depends on the
				// mCurrentPos left from the previous pass.
				if(mIsPause){
					break;
				}
				
				/******************** TẢI ITEM THEO VỊ TRÍ SHOW ********************/
				try {
	                // The chosen position is kept in mCurrentPos so that a failure thrown by
	                // loadItem is recorded against it by the catch blocks.
	                mCurrentPos = findPositionToLoad();
					if(canDowloadInPos(mCurrentPos)){
						loadItem(mCurrentPos);
						// Marked successful even when loadItem returned early for a missing image
						// or an invalid URL, so such positions are not picked again.
						setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
					}
					
		            /******************** DECODE ITEM THEO VỊ TRÍ SHOW ********************/
					mCurrentPos = findPositionToDecode();
					// mCurrentPos now holds the decode position, -1 when none was found, which
					// also decides the sleep below.
					if(mCurrentPos != -1 && canDecodeInPos(mCurrentPos)){
						decode(mCurrentPos);
						
						// decode can leave the position uncached, for example with no SD card or a
						// full cache, so progress is published only for a stored bitmap.
						if(isExistInCache(mCurrentPos)){
							/**
				 			 * <p>Chỉ hiện cái đã cache xong và chưa show</p>
							 */
							publishProgress(mCurrentPos);
						}
					}
					
					// Outside endless mode, a fully cached source ends the loop.
					if(isCachedAll() && !mIsEndless){
						CommonUtils.logDebug(LOG_TAG, "############ Downloader FINISH");
						mIsStop = true;
						break;
					}
				} catch (ConnectException e) {
	                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
	                CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
				} catch (UnexpectedException e) {
	                // bỏ qua
	                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
	            } catch(NotFoundException e){
	                setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
	                CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos + "　has been deleted");
	            } catch (NoNetworkException e) {
	                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
	                CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
	            } catch (FullSDCardException e) {
	            	// A full SD card is reported to the UI through the sentinel progress value and
	            	// ends the loop.
	            	publishProgress(FULL_SDCARD_PROGRESS_UPDATE);
	            	mIsStop = true;
	            	CommonUtils.logDebug(LOG_TAG, "Downloader:mIsStop = true" + "(FullSDCardException)");
	            } catch (NullPointerException e) {
	            	// A null or out-of-range access ends the loop instead of propagating out of
	            	// the task.
	            	mIsStop = true;
	            } catch (IndexOutOfBoundsException e) {
	            	mIsStop = true;
	            }
			} while (false);
			
			/**
			 * <p>Nếu không tìm thấy vị trí sẽ sleep để tránh 
			 * loop liên tục gây ngốn CPU</p>
			 */
			if(mCurrentPos == -1){
				try{
					if(mIsEndless){
						Thread.sleep(100);
					}else{
						Thread.sleep(1000);
					}
				}catch (Exception e) {
					// ko care đến Exception
				}
			}
		}
		
		CommonUtils.logInfo(LOG_TAG, "############ Downloader" + this + " doInBackgroudn END ########");
		return isCancelled();
	}

	protected void setStatus(int pos, int status){
		synchronized (mStatus) {
			// Positions outside the status list are ignored, so -1 or an index past the end is
			// harmless.
			if(pos < 0 || mStatus.size() <= pos){
				return;
			}
			mStatus.set(pos, status);
		}
	}
	
	protected boolean canDowloadInPos(int pos){
		// Only -1, the not-found value, is rejected here.
		if(pos == -1){
			return false;
		}
		
		return true;
	}
	
    public void cacheBitmap(Integer position, Bitmap bitmap) {
        // Null bitmaps are never stored, so with no default bitmap a failed decode leaves the
        // position uncached.
        if (bitmap == null) {
        	return;
        }
        
        synchronized (mHardBitmapCache) {
        	/** 
        	 * <p>キャッシュが一杯なら表示範囲外のBitmapを解放する</p>
        	 */
        	if (mHardBitmapCache.size() >= mHardCacheCapacity) {
        		releaseBitmapNotUsed();
        	} 

        	/** 
        	 * <p>ここで再度チェックして、入らないことが分かれば recycleする</p>
        	 */
        	if (mHardBitmapCache.size() < mHardCacheCapacity) {
        		mHardBitmapCache.put(position, bitmap);
        	} else if (bitmap != mDefaultBitmap) {
        		bitmap.recycle();
        	}
        }
    }
    
    protected boolean canDecodeInPos(int pos){
    	// Refuses positions still at status 1, already cached, or at status 7; out-of-range
    	// positions pass, and decode then rejects them through isDownloadedSuccessInPos.
    	if(isNotDownloadedInPos(pos)){
    		return false;
    	}
    	
    	if(isExistInCache(pos)){
    		return false;
    	}
    	
    	if(isNotSkipped(pos)){
    		return false;
    	}
    	
    	return true;
    }
    
    protected void decode(int pos){
		// Đã decode thành công trước đó rồi thì ko cần decode tiếp nữa
		if (isExistInCache(pos)) {
			return;
		}
		
		// Positions with a failure status stay undecoded; only resetStatus returns them to 1 for
		// another load.
		if(!isDownloadedSuccessInPos(pos)){
			return;
		}
		
		// Bitmap need to decode
		Bitmap bitmap = null;
		// Get state of image: remote/local/null
		String url = getUrl(pos);
		ItemImage itemImage = getItemImage(pos);
		// An item with no URL or no image gets the default bitmap and status 2, so it counts as
		// done and is not picked again.
		if(TextUtils.isEmpty(url) || itemImage == null) {			
			cacheBitmap(pos, getDefaultBitmap());
			mStatus.set(pos, 2);
			return;
		}
		
		String localCachePath;
		// Local images of item type 100 are read from the ShForYou folder; the base getItemType
		// returns -1, so only a subclass override reaches this branch.
		if(itemImage.getPath().equals("(local)") && getItemType(pos) == 100){
			localCachePath = ImageUtils.generatePublicLocalPath(mContext, itemImage, Constants.getSdcardCacheShForYouItemFolder(mContext));
		}else{
			localCachePath = ImageUtils.generatePublicLocalPath(mContext, itemImage, mCacheFolderPath);
		}
			
		// No path means nothing to read; the position stays uncached and may be chosen again on a
		// later pass.
		if (TextUtils.isEmpty(localCachePath)) {
			return;
		}

		// tận dụng bitmap của Soft Cache
		if(mSoftBitmapCache != null){
			// A bitmap evicted earlier is reused if the garbage collector has not cleared it; the
			// entry is removed either way because the hard cache takes the position back.
			SoftReference<Bitmap> softBitmap = mSoftBitmapCache.get(pos);
			if(softBitmap != null){
				bitmap = softBitmap.get();
				mSoftBitmapCache.remove(pos);
			}
		}
		
		/**
		 * <p>Chỉ cần check có SDCard hay ko</p>
		 */
		if(bitmap == null){
			// Without an SD card the method returns without caching, so the position stays
			// eligible and is retried on later passes.
			if(!CommonUtils.hasSDCard()){
				return;
			}
			
			if(mMaxSizeOfBitmap > 0){
				bitmap = ImageUtils.resizePhotoFromLocalFile(localCachePath, mMaxSizeOfBitmap, null);
            }else{
            	bitmap = ImageUtils.decodeBitmapFromeLocalFile(localCachePath, null);
            }
		}
		
		if (bitmap != null) {
			cacheBitmap(pos, bitmap);
		} else {
			cacheBitmap(pos, getDefaultBitmap());
		}
    }
    
    private int findPositionToDecode(){
    	// Returns the first decodable, uncached position in the visible range, else the nearest
    	// one outside it, else -1.
    	int result = -1;
    	/**
    	 * <p>Tìm 1:ưu tiên tìm những vị trí đã tải xong trước và ngồi gần
            * với các vị trí được focus trước, nếu chưa tìm thấy thì mới tìm tiếp ra 2 phía</p>
    	 */
    	for (int i = mFirstVisiblePos; i <= mLastVisiblePos; i++) {
    		if (canDecodeInPos(i) && !isExistInCache(i)) {
    			result = i;
        		break;
        	}
		}
    	
    	/**
    	 * <p>Chỉ tìm 2 khi và chỉ khi bitmaplistCache nhỏ hơn số cache item.</p>
    	 */
    	if(result == -1 && mHardBitmapCache.size() < mHardCacheCapacity){
    		// gap is the larger distance from the visible range to either end. Example: first 3,
    		// last 5, 10 items gives gap max(3, 5) = 5, and the scan tries 5, 3, 6, 2, 7, 1, 8, 0,
    		// then 9, skipping indexes outside the status list.
    		int gap = 0;
    		if(mIsArrayList){
    			gap = Math.max(mFirstVisiblePos, mItems.size() - mLastVisiblePos);
        	}else{
        		synchronized (mCursor) {
        			gap = Math.max(mFirstVisiblePos, mCursor.getCount() - (mLastVisiblePos));
				}
        	}
        	
        	for (int i = 0; i <= gap; i++) {
        		if(mLastVisiblePos + i < mStatus.size() || mFirstVisiblePos - i >= 0){
        			if(mLastVisiblePos + i < mStatus.size()){    
                		if (canDecodeInPos(mLastVisiblePos + i) && !isExistInCache(mLastVisiblePos + i)) {
                			result = mLastVisiblePos + i;
                			break;
                		}
                	}
                	if(mFirstVisiblePos -i >= 0){
                		if(canDecodeInPos(mFirstVisiblePos - i) && !isExistInCache(mFirstVisiblePos - i)){
                        	result = mFirstVisiblePos - i;
                			break;
                    	}
                	}
        		}
			}
    	}
    	
    	// With nothing left to decode and no position at status 1, this option ends the loop.
    	if(result == -1 && isDownloadedAll() && mIsStopDownloadDecodeAfterFinish){
    		mIsStop = true;
    		CommonUtils.logDebug(LOG_TAG, "Downloader.findPositionToDecode():mIsStop = true");
    	}
    	
    	return result;
    }
    
    public boolean isExistInCache(Integer position) {
        synchronized (mHardBitmapCache) {
            if(mHardBitmapCache.containsKey(position)){
            	return true;
            }
        }
        
        return false;
    }
    
    public Bitmap getBitmapFromCache(Integer position){
    	synchronized (mHardBitmapCache) {
    		if(mHardBitmapCache.containsKey(position)){
    			return mHardBitmapCache.get(position);
    		}
        }
    	
    	return null;
    }
    
    public Bitmap getBadgeBitmapFromCache(Integer position){
    	return null;
    }
    
    public abstract ItemImage getItemImage(int pos);
    
    public int getItemType(int pos){
    	// The base value -1 never matches the type 100 checked in decode.
    	return -1;
    }
    
    public abstract String getUrl(int pos);
    
    /**
     * <p>Nếu default thì mặc định có Item hình ảnh có sẵn là icon_default </p>
     */
    public Bitmap getDefaultBitmap(){
    	// Decodes the resource once and reuses it, so cacheBitmap and releaseBitmapNotUsed can
    	// recognise it by reference; returns null when the option is off.
    	if(mIsUseSHImageAsDefault){
	    	if (mDefaultBitmap == null) {
	    		mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.icon_default);
	    	}
	    		
	    	return mDefaultBitmap;
    	}
		
		return null;
    }
    
    public boolean isDownloadedSuccessInPos(int pos){
    	// Treats a deleted photo like a success, so decode still processes that position.
    	if(mStatus == null){
    		return false;
    	}
    	
    	synchronized (mStatus) {
    		if(pos < 0 || pos >= mStatus.size()){
    			return false;
    		}
    		
	    	if(mStatus.get(pos) == null){
	    		return false;
	    	}
	    		
	    	int status = mStatus.get(pos);
	    	if(status == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS || status == Constants.Downloader.PHOTO_IS_DELETED){
	    		return true;
	    	}
    	}
    	
    	return false;
    }
    
    public boolean isNotDownloadedInPos(int pos){
    	// Only status 1 counts as not downloaded, and out-of-range positions report false; a null
    	// entry is rewritten to 6 as a side effect.
    	if(mStatus == null){
    		return false;
    	}
    	
    	synchronized (mStatus) {
        	if(pos < 0 || pos >= mStatus.size()){
    			return false;
    		}
    		
    		if(mStatus.get(pos) == null){
    			// Trạng thái null thì đánh dấu là đã bị xóa
    			mStatus.set(pos, 6);
    			return false;
    		}
    		
	    	if(mStatus.get(pos) == 1){
	    		return true;
	    	}
    	}
    	
    	return false;
    }
    
    public boolean isNotSkipped(int pos){
    	// True only for status 7, which makes canDecodeInPos refuse decoding.
    	if(mStatus == null){
    		return false;
    	}
    	synchronized (mStatus) {
    		if(pos < 0 || pos >= mStatus.size()){
    			return false;
    		}
    		if(mStatus.get(pos) == null){
	    		return false;
	    	}
    		if(mStatus.get(pos) == 7){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * <p>Nếu chưa download được ảnh web thì sẽ download trước</p>
     * @param pos
     * @throws ConnectException
     * @throws UnexpectedException
     * @throws NotFoundException
     * @throws NoNetworkException
     * @throws FullSDCardException
     */
    protected void loadItem(int pos) throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException, FullSDCardException{
		String url = getUrl(pos);
		ItemImage itemImage = getItemImage(pos);
		
		if(itemImage == null){
			return;
		}
		
		/**
		 * <p>isFullSDCard=true nếu tải file ảnh gặp lỗi do ko còn đủ dung lượng 
		 * trên SD card</p>
		 */
		if(CommonUtils.isValidURL(url)){
			// Only a valid URL is fetched; the cache helper signals a full card by returning the
			// string isFullSDcard, turned here into FullSDCardException for doInBackground.
			String isFullSdcard = ImageUtils.cachePublicImageRetry(mContext, itemImage, mCacheFolderPath);
			if(TextUtils.equals("isFullSDcard", isFullSdcard)){
				throw new FullSDCardException();
			}
		}
    }
    
    /**
     * <p>Xác định vị trí nếu ko thì trả về -1</p>
     * 
     * @return int
     */
    protected int findPositionToLoad(){
    	if(mIsArrayList){
			return findPositionForArrayList();
		}else{
			return findPositionForCursor();
		}
    }
    
    private int findPositionForCursor(){
    	// Holds the cursor lock, also taken by setCursor. Scans from the first visible position to
    	// the end, then wraps to the start; example: first 4, 10 rows, rows 4 to 9 done, returns
    	// 0.
    	synchronized (mCursor) {
    		if(mCursor.isClosed() || mCursor.getCount() == 0){
    			return -1;
    		}
    		
			for (int i = mFirstVisiblePos; i < mCursor.getCount(); i++) {
				if (isNotDownloadedInPos(i)) {
					return i;
				}
			}
			
			for (int i = 0; i < mFirstVisiblePos; i++) {
				if (isNotDownloadedInPos(i)) {
					return i;
				}
			}
		}
    	
    	return -1;
    }
    
    private int findPositionForArrayList(){
    	// Same order as the cursor scan, over mItems; indexes past the end of mStatus never count
    	// as pending.
    	if(mItems == null){
			return -1;
		}
		
		for (int i = mFirstVisiblePos; i < mItems.size(); i++) {
			if (isNotDownloadedInPos(i)) {
				return i;
			}
		}
		
		for (int i = 0; i < mFirstVisiblePos; i++) {
			if (isNotDownloadedInPos(i)) {
				return i;
			}
		}

    	return -1;
    }
    
    /**
     * <p>
	 * Đưa về trạng thái tải ở vị trí ban đầu, sử dụng khi resume sau pause hoặc
	 * stop
	 * </p>
	 * <p>Lưu ý set trạng thái lúc resetStatus</p>
     */
    public final void resetStatus() {
    	// Returns every position to 1 so all are loaded again; bitmaps already cached are kept,
    	// and decode skips them.
    	if (mStatus == null || mStatus.size() == 0) {
    		return;
    	}
    	
    	for (int i = 0; i < mStatus.size(); i++) {
    		mStatus.set(i, 1);
    	}
    }
    
    public void setItems(ArrayList<T> items) {
        // Status entries are only appended, one per new item, and existing statuses are kept; a
        // shorter list leaves the extra entries in place.
        mItems = items;
        synchronized (mStatus) {
        	for (int i = mStatus.size(); items != null && i < items.size(); i++) {
        		mStatus.add(1);
        	}
        }
    }
    
    public ArrayList<T> getItems(){
    	return mItems;
    }
    
    /**
	 * <p>
	 * Giải phóng mHardBitmapCache, mSoftBitmapCache
	 * </p>
	 */
    public void releaseMemory() {
    	// Hard-cache entries are removed without recycling, while soft-cache bitmaps still
    	// referenced are recycled; keys are collected first because removing from a HashMap during
    	// entry iteration throws ConcurrentModificationException.
    	synchronized (mHardBitmapCache) {
			Set<Map.Entry<Integer, Bitmap>> entrySet = mHardBitmapCache.entrySet();
			if (entrySet != null && entrySet.size() > 0) {
				ArrayList<Integer> listHardBitmapCacheKeyToDelete = new ArrayList<Integer>();
				for (Map.Entry<Integer, Bitmap> item : entrySet) {
					Bitmap bitmap = item.getValue();
					if (bitmap != null) {
						listHardBitmapCacheKeyToDelete.add(item.getKey());
					}
				}
				
				for (Integer key : listHardBitmapCacheKeyToDelete) {
					mHardBitmapCache.remove(key);
				}
			}
			
			if(mSoftBitmapCache != null) {
				Set<Map.Entry<Integer, SoftReference<Bitmap>>> entrySet2 = mSoftBitmapCache.entrySet();
				if(entrySet2 != null && entrySet2.size() > 0) {
					for(Map.Entry<Integer, SoftReference<Bitmap>> item : entrySet2) {
						SoftReference<Bitmap> bitmap = item.getValue();
						if(bitmap != null) {
							Bitmap bmp = bitmap.get();
							if(bmp != null) {
								bmp.recycle();
							}
						}
					}
					
					System.gc();
				}
				
				mSoftBitmapCache.clear();
	            // From here on the soft cache is gone for this task; decode and
	            // releaseBitmapNotUsed skip it when null.
	            mSoftBitmapCache = null;
			}
		}
    }
    
    public void setIsPause(boolean pauseFlag) {
        mIsPause = pauseFlag;
    }
    
    /**
     * <p>Chuyển các bitmap nằm ngoài vùng hiển thị sang soft cache</p>
     */
    protected synchronized void releaseBitmapNotUsed(){
    	// The default bitmap leaves the hard cache without being soft-cached; keys are removed
    	// after the loop so the map is not changed while it is iterated.
    	synchronized (mHardBitmapCache) {
			Set<Map.Entry<Integer, Bitmap>> bitmapCache = mHardBitmapCache.entrySet();
			ArrayList<Integer> removedItem = new ArrayList<Integer>();
			for (Map.Entry<Integer, Bitmap> item : bitmapCache) {
				Bitmap bitmap = item.getValue();
				int pos = item.getKey().intValue();

				/**
				 * <p>pos < mFirstVisiblePos || pos > mLastVisiblePos => có nghĩa là bitmap 
				 * nằm ngoài focus(tức ko nằm trong quanh vùng [mFirstVisiblePos, mLastVisiblePos])</p>
				 */
				if((bitmap != null && pos < mFirstVisiblePos)
						|| (bitmap != null && pos > mLastVisiblePos)){
					if(bitmap != mDefaultBitmap && mSoftBitmapCache != null){
						mSoftBitmapCache.put(item.getKey(), new SoftReference<Bitmap>(bitmap));
					}
					
					removedItem.add(item.getKey());
				}
			}

			for (Integer key : removedItem) {
				mHardBitmapCache.remove(key);
			}
		}
    }
    
    public void setCursor(Cursor cursor) {
    	// Locks the current cursor; a null, empty or closed replacement is ignored, otherwise new
    	// rows get status 1 and existing statuses are kept.
    	synchronized (mCursor) {
    		if(cursor == null || cursor.getCount() == 0 || cursor.isClosed()){
    			return;
    		}
    		
    		mCursor = cursor;
    		int currentCount = cursor.getCount();
    		for(int i = mStatus.size(); i < currentCount; i++){
    			mStatus.add(1);
    		}
		}
    }
    
    public void setCachePath(String cachePath) {
        mCacheFolderPath = cachePath;
    }
    
    public boolean isDownloadedAll(){
    	// False for an empty source; true once no position is at status 1, whatever failure
    	// statuses remain.
    	if(mStatus == null || mStatus.size() == 0){
    		return false;
    	}
    	
    	for (int i = 0; i < mStatus.size(); i++) {
			if(isNotDownloadedInPos(i)){
				return false;
			}
		}
    	
    	return true;
    }
    
    public boolean isCachedAll(){
    	// Needs at least one cache entry per position. cacheBitmap only puts while the size is
    	// below mHardCacheCapacity, so the cache holds at most that many entries, and this returns
    	// true only when the item count fits the capacity.
    	if(mHardBitmapCache.size() < mStatus.size()){
    		return false;
    	}
    	
    	// Checks positions 0 to size-1: a pending position, or a missing bitmap whose status is
    	// neither 6 nor 7, means not done.
    	for (int i = 0; i < mHardBitmapCache.size(); i++) {
			if(isNotDownloadedInPos(i)){
				return false;
			}else{
				if(mHardBitmapCache.get(i) == null){
					if((mStatus.get(i) != 6 
						&& mStatus.get(i) != 7)){
						return false;
					}
				}
			}
		}
    	
    	return true;
    }
}
