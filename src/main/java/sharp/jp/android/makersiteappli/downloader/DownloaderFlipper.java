/*
 * Runs as a background AsyncTask that downloads images for a list of positions, backed either by
 * an ArrayList or by a Cursor, into an SD-card cache folder, and decodes them into bitmaps.
 * doInBackground loops until mIsStop is set. Each pass picks the next undownloaded position
 * starting from the first visible one and fetches it with loadItem, then picks one position to
 * decode, favouring the visible range and then searching outward, and publishes it so the UI
 * thread can tell the DownloadListener. Per-position state lives in mStatus, which is shared with
 * the UI thread under its own lock. Decoded bitmaps go into a capacity-limited hard map, and
 * off-screen ones move to a soft-reference map. Subclasses supply getUrl and getItemImage, and
 * callers set the visible range and then call startDownload.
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
 * Summary
 * 非同期で画像をURL先からダウンロードし、SoftReferenceを確保してリターンする。
 */
public abstract class DownloaderFlipper<T> extends AsyncTask<String, Integer, Boolean> {

	private static final String LOG_TAG = "DownloaderFlipper";
    
    /**
     * Sentinel progress value; it is negative so it can never be taken for a list position in
     * onProgressUpdate.
     */
    protected static final Integer FULL_SDCARD_PROGRESS_UPDATE = -100;

	protected Context mContext;
	protected Cursor mCursor;
	/**
	 * Read only when mIsArrayList is true; otherwise positions come from mCursor.
	 */
	protected ArrayList<T>    mItems;
	protected boolean         mIsArrayList                   = false;
	protected boolean         mIsFinish                      = false;
	/**
	 * Ends the doInBackground loop at its next check. It is set by stop, stopDownloader, setStop,
	 * a full SD card, a NullPointerException or IndexOutOfBoundsException, and by the "all cached"
	 * or "all downloaded" checks.
	 */
	protected boolean         mIsStop                        = false;
	/**
	 * Set only by stop(); together with mIsStop it makes onProgressUpdate drop any progress that
	 * arrives after the UI stopped the task.
	 */
	protected boolean         mIsStopFromUI                  = false;
	/**
	 * Holds the load position and is then overwritten by the decode position. After a pass, -1
	 * means nothing was found to decode, which triggers the idle sleep.
	 */
	protected int             mCurrentPos                    = 0;
	//表示位置のindex
	protected volatile int    mFirstVisiblePos               = 0;
	protected volatile int	  mLastVisiblePos                = 0;
	protected boolean         mIsPause                       = false;
	/**
	 * One status code per position, indexed by position. The constructors fill it with 1
	 * (undownloaded) per item, and setCursor appends entries for new rows.
	 */
	protected ArrayList<Integer> mStatus                     = new ArrayList<Integer>();

    /** 最大ピクセル数 */
    protected int  mMaxSizeOfBitmap             = -1;

	/**
	 * Keyed by position. A null value is a marker for "default image / nothing to show" and still
	 * counts as cached, because lookups use containsKey.
	 */
	protected HashMap<Integer,Bitmap>     mHardBitmapCache          = new HashMap<Integer,Bitmap>();
	/**
	 * Holds bitmaps evicted from the hard cache so decode can reuse them. releaseMemory sets it to
	 * null, after which evicted bitmaps are simply dropped.
	 */
	protected ConcurrentHashMap<Integer,SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();
	/**
	 * キャッシュ容量の上限（ここを超えた場合は、softキャッシュに退避する）
	 */
	protected int             mHardCacheCapacity        = 30;
	/**  画像ファイルのキャッシュPATH */
    protected String          mCacheFolderPath          = "";

	protected DownloadListener mCommunicator         = null;
	/**
	 * When true, findPositionToDecode stops the loop once nothing is left to decode and no
	 * position has status 1.
	 */
	protected boolean          mIsStopDownloadDecodeAfterFinish = false;
    protected boolean          mIsUseSHImageAsDefault            = false;
    /**
     * When true the loop keeps running after everything is cached, and the idle sleep is 100 ms
     * instead of 1000 ms.
     */
    protected boolean          mIsEndless                    = false;
    /**
     * Decoded lazily by getDefaultBitmap; releaseBitmapNotUsed never moves this instance into the
     * soft cache.
     */
    protected Bitmap           mDefaultBitmap;

	/**
	 * Summary
     * Constructor
     * カーソルで指定されたDBの項目をダウンロード・デコードする。
	 * @param cursor  表示の対象になる画像のカーソル
	 * @param hardCacheCapacity hardレファレンスキャッシュの最大容量
	 */
	public DownloaderFlipper(Context context,
			DownloadListener comm,
			Cursor cursor, 
			int hardCacheCapacity,
			int maxSizeOfBitmap,
			boolean isOthers,
			boolean isStopAfterFinish,
			boolean isUseSHImageAsDefault,
            boolean isEndless) {
		mContext = context;
        mIsEndless = isEndless;
		mCommunicator = comm;
		// Later cursor reads all lock mCursor, so construction takes the same lock. One status of
		// 1 is added per row; for example, 5 rows give [1,1,1,1,1].
		synchronized(cursor) {
			mCursor = cursor;
			for(int i=0; i<cursor.getCount(); i++)
				mStatus.add(1);
		}
		mHardCacheCapacity   = hardCacheCapacity;
		mMaxSizeOfBitmap = maxSizeOfBitmap;
		mIsArrayList         = false;
        // Chooses the cache folder that loadItem writes to and decode reads from.
        if(isOthers){
            mCacheFolderPath = Constants.getSdcardCacheOthersFolder(context);
        }else{
            mCacheFolderPath = Constants.getSdcardCacheTopItemFolder(context);
        }
		mIsStopDownloadDecodeAfterFinish = isStopAfterFinish;
		mIsUseSHImageAsDefault = isUseSHImageAsDefault;
	}

    /**
	 *Summary
     * Constructor
     * @param items  表示の対象になる画像の配列
	 * @param hardCacheCapacity hardレファレンスキャッシュの最大容量
	 * @param maxSizeOfBitmap デコードする時の最大サイズ（0以下の場合はリサイズしない）
	 * @param isOthers default キャッシュPATHは本文項目向けor その他項目向け
     * @param isEndless すべてキャッシュされても処理を続けるか
	 */
	public DownloaderFlipper(Context context, 
			DownloadListener comm, 
			ArrayList<T> items,
			int hardCacheCapacity,
			int maxSizeOfBitmap,
			boolean isOthers,
            boolean isStopAfterFinish,
			boolean isUseSHImageAsDefault,
            Constants.ScreenType screenType,
            boolean isEndless) {
		mContext = context;
		mItems = items;
		mCommunicator = comm;
        mIsEndless = isEndless;

		for(int i=0; i<mItems.size(); i++)
            mStatus.add(1);

		mHardCacheCapacity   = hardCacheCapacity;
		mMaxSizeOfBitmap = maxSizeOfBitmap;
		mIsArrayList         = true;
        // Three-way choice of folder: the others folder, the top-item folder for TOP_SCREEN, or
        // the SH-for-you folder for any other screen type.
        if(isOthers){
            mCacheFolderPath = Constants.getSdcardCacheOthersFolder(context);
        }else if(screenType == Constants.ScreenType.TOP_SCREEN){
            mCacheFolderPath = Constants.getSdcardCacheTopItemFolder(context);
        }else{
            mCacheFolderPath = Constants.getSdcardCacheShForYouItemFolder(context);
        }

		mIsStopDownloadDecodeAfterFinish = isStopAfterFinish;
		mIsUseSHImageAsDefault = isUseSHImageAsDefault;
	}

    /**
     * Summary
     * Constructor
     * 処理終了後に自動的に再開しない
     */
    public DownloaderFlipper(Context context,
            DownloadListener comm,
            ArrayList<T> items,
            int hardCacheCapacity,
            int maxSizeOfBitmap,
            boolean isOthers,
            boolean isStopAfterFinish,
            boolean isUseSHImageAsDefault,
            Constants.ScreenType screenType) {
        // Same as the full list constructor with isEndless false, so the loop stops once
        // everything is cached.
        this(context,comm,items,hardCacheCapacity,maxSizeOfBitmap,isOthers,isStopAfterFinish,isUseSHImageAsDefault,screenType,false);
    }

    /**
     * Summary 
     * Constructor
     * ArrayListで画像情報を保持する
     * @param items ダウンロードするデータリスト
     * @param hardCacheCapacity Hardキャッシュ格納できる最大の数
     * @param maxSizeOfBitmap デコードする時の最大サイズ
     * @param isOthers trueの場合、本文部の画像はその他項目用キャッシュPATHに保存する
     * @param isStopAfterFinish すべてダウンロード済でデコード対象がない場合、ストップする
     */
    public DownloaderFlipper(Context context,
            DownloadListener comm,
            ArrayList<T> items,
            int hardCacheCapacity,
            int maxSizeOfBitmap,
            boolean isOthers,
            boolean isStopAfterFinish,
            boolean isUseSHImageAsDefault) {
        // Defaults the screen type to TOP_SCREEN, which selects the top-item folder unless
        // isOthers is true.
        this(context,comm,items,hardCacheCapacity,maxSizeOfBitmap,isOthers,isStopAfterFinish,isUseSHImageAsDefault,Constants.ScreenType.TOP_SCREEN);
    }

	/**
	 * Summary
	 * Execute this Downloader should be call by calling client
	 */
	public void startDownload(int apilevel) {
	    startDownload(apilevel, null);
	}

    /**
     * Summary
     * Execute this Downloader should be call by calling client.
     * If apilevel is HONEYCOMB or later, downloader will be run in THREAD_POOL_EXECUTOR.
     * Otherwise, it will be executed in serial.
     * @param apilevel Integer
     * @param param String
     */
    public void startDownload(int apilevel, String param){
        // On HONEYCOMB and later the task runs on the thread-pool executor, so several downloaders
        // can work in parallel; otherwise it uses plain execute.
        if(apilevel>=Build.VERSION_CODES.HONEYCOMB){
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        }else{
            execute(param);
        }
    }


	public final void setCommunicator(DownloadListener comm) {
		mCommunicator = comm;
	}
	/**
	 *Summary
     * 終了フラグを返す
	 * @return boolean
	 */
	public final boolean isFinish() {
		return mIsFinish;
	}

	/**
	 * Summary
     * ダウンロードをストップする
	 */
	public void stop() {
		// Sets both flags first so progress still queued for the UI is ignored. It then empties
		// the caches and interrupts the thread, which also cuts short a pending Thread.sleep.
		mIsStop = true;
		CommonUtils.logDebug(LOG_TAG, "stop():mIsStop = "+mIsStop);
		mIsStopFromUI = true;
		releaseMemory();
		cancel(true);
	}
    /**
     * Summary
     * To force stop downloader instance in DownloaderFlipper.
     */
    public void stopDownloader() {
        // Unlike stop(), it keeps the caches and leaves mIsStopFromUI unset, so progress already
        // published still reaches the listener.
        mIsStop = true;
        if (!isCancelled()) {
            cancel(true);
        }
    }
	/**
	 *Summary
     * 実はダウンロードをストップせず、ストップする予定のフラグを立てる
	 * @param stop
	 */
	public void setStop(boolean stop) {
		// Only sets the flag; the background loop exits when it next reads mIsStop.
		mIsStop = stop;
	}
	/**
	 *Summary
     * 一時停止フラグを返す
	 * @return
	 */
	public final boolean isPause(){
		return mIsPause;
	}
    /**
     *Summary
     * 一時停止フラグを設定
     * @param pause
     */
    public void setPause(boolean pause) {
        mIsPause = pause;
    }
	/**
	 * Summary
     * ダウンロードをストップするフラグを返す
	 * @return
	 */
	public final boolean isStop(){
		return mIsStop;
	}

	/**
	 *Summary
     * ｍLastVisiblePosをセットする
	 * @param pos
	 */
	public final void setLastVisiblePos(int pos){
		mLastVisiblePos = pos;
	}
	/**
	 *Summary
     * 可視位置の限りをセットする
	 * @param first
	 * @param last
	 */
	public final void setVisiblePos(int first, int last){
		mFirstVisiblePos = first;
		mLastVisiblePos = last;
	}
	/**
	 *Summary
     * 処理終了時に、キャンセルされたかどうかをリスナーに通知する
	 * @param result キャンセルされた場合true
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is the isCancelled() value taken when the loop ended: true calls onCancel, false
		// calls onFinish.
		if(mCommunicator!=null){
			if(result){
				mCommunicator.onCancel();
			}else{
		        mCommunicator.onFinish();
			}
		}
	}
	/**
	 * デコード完了、またはSDカード容量不足をリスナーに通知する
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Drops progress once stop() has been called from the UI.
		if(mIsStop && mIsStopFromUI)
			return;
		if(progress==null || progress.length==0) return;
		if(mCommunicator!=null) {
			// The full-SD-card sentinel is told apart from a decoded position, which is always 0
			// or more.
			if (progress[0] == FULL_SDCARD_PROGRESS_UPDATE) {
                mCommunicator.onFullSDCard();
            } else {
                mCommunicator.onFinishDownload(progress[0]);
            }
		}
	}

	/**
	 * mStatusの値：
	 * <ul>
		 * <li>1：未ダウンロード</li>
		 * <li>2：ダウンロード成功</li>
		 * <li>4：接続エラー</li>
		 * <li>6：画像が見つからない</li>
		 * <li>7：スキップ</li>
		 * </ul>
	 * 表示位置に近い項目から優先してダウンロード・デコードする。
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		// Ends at once if the start position is already past the data; for example, an empty list
		// with mCurrentPos 0 returns false.
		if (mIsArrayList) {
			if (mItems == null || mItems.size() <= mCurrentPos)
				return false;
		}else{
			synchronized(mCursor) {
				if (mCursor.getCount() <= mCurrentPos)
					return false;
			}
		}

		// Each pass downloads at most one position and decodes at most one.
		while (!mIsStop) {
			// While paused nothing is loaded or decoded, but the loop keeps re-checking mIsStop.
			if(!mIsPause) {
				try {
					// Returns -1 when no position has status 1 left.
					mCurrentPos = findPositionToLoad();
					if (canDowloadInPos(mCurrentPos)) {
						loadItem(mCurrentPos);
						// Status 2 is set only when loadItem returns without throwing. loadItem
						// returns quietly for a null ItemImage or an invalid URL, so those
						// positions are marked too and never fetched again.
						setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
					}
	
					// The decode target is chosen independently of the position just downloaded.
					mCurrentPos = findPositionToDecode();
                    if (mCurrentPos != -1 && canDecodeInPos(mCurrentPos)){
                        decode(mCurrentPos);
                        // decode can return without adding a cache entry (empty file path, no SD
                        // card, or no room), so progress is published only when an entry exists.
                        if(isExistInCache(mCurrentPos)) {
                            publishProgress(mCurrentPos);
                        }
                    }
                    // Ends the task once every position is cached, unless it is endless.
                    if (isCachedAll() && !mIsEndless) {
                        CommonUtils.logDebug(LOG_TAG, "############ DownloaderFlipper FINISH");
                        mIsStop = true;
                    }
				} catch (ConnectException e) {
					// Status 4 is neither 1 nor 2/6, so the position is neither reloaded nor
					// decoded. An UnexpectedException is handled the same way.
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					CommonUtils.logError(LOG_TAG,"Can't connect to server to download item at pos = " + mCurrentPos);
				} catch (UnexpectedException e) {
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					CommonUtils.logError(LOG_TAG,"Unexpected error while downloading item at pos = " + mCurrentPos);
				} catch (NotFoundException e) {
					// Status 6 counts as downloaded in isDownloadedSuccessInPos, so the position
					// still goes through decode, which stores a null marker if no bitmap results.
					setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
					CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos
                            + "　has been deleted");
				} catch (NoNetworkException e) {
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					CommonUtils.logError(LOG_TAG,"Can't connect to server to download item at pos = " + mCurrentPos);
                } catch (FullSDCardException e) {
                    // Tells the listener through the sentinel value, then ends the loop.
                    publishProgress(FULL_SDCARD_PROGRESS_UPDATE);
                    mIsStop = true;
                    CommonUtils.logDebug(LOG_TAG, "DownloaderFlipper:mIsStop = true(FullSDCardException)");
                }
				catch(NullPointerException e){
					// A runtime failure during lookup or decode ends the loop instead of retrying.
					mIsStop = true;
				}
				catch(IndexOutOfBoundsException e){
					mIsStop = true;
				}
			}
			// Sleeps only when the last decode search found nothing, to avoid spinning. An
			// interrupt from cancel(true) lands in the empty catch, and the loop re-checks
			// mIsStop.
			if (mCurrentPos == -1) {
                try {
                    if(mIsEndless){
                        Thread.sleep(100);
                    }else{
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                }
            }
		}
		CommonUtils.logInfo(LOG_TAG, "############ DownloaderFlipper"+this+" doInBackgroudn END ########");
		return isCancelled();
	}

	/**
	 * Positions outside the list, including -1, are ignored.
	 */
	protected void setStatus(int pos, int type) {
		synchronized (mStatus) {
			if (pos >= 0 && mStatus.size() > pos) {
				mStatus.set(pos, type);
			}
		}
	}
	/**
	 * When the cache is full it first evicts off-screen bitmaps. If it is still full, the new
	 * bitmap is recycled and not stored, so no progress is published and the position stays
	 * decodable. For example, with capacity 30 and 30 entries all inside the visible range, the
	 * bitmap is recycled.
	 */
	public void cacheBitmap(Integer pos, Bitmap bitmap) {
		if(bitmap==null) return;
		synchronized(mHardBitmapCache) {
			if(mHardBitmapCache.size() >= mHardCacheCapacity)
				releaseBitmapNotUsed();
			if (mHardBitmapCache.size() < mHardCacheCapacity) {
				mHardBitmapCache.put(pos, bitmap);
			} else {
				bitmap.recycle();
			}
		}
	}

    /**
     * Stores a null marker when there is room; otherwise it stores nothing. releaseBitmapNotUsed
     * evicts only non-null values, so markers keep their slots.
     */
    public void cacheDefaultBitmap(Integer pos) {
        synchronized(mHardBitmapCache) {
            if(mHardBitmapCache.size() >= mHardCacheCapacity)
                releaseBitmapNotUsed();
            if (mHardBitmapCache.size() < mHardCacheCapacity) {
                mHardBitmapCache.put(pos, null);
            }
        }
    }

    /**
	 * Summary
	 * ダウンロード済・未キャッシュ・スキップ以外の場合、デコード可能
	 * @param pos
	 */
	protected boolean canDecodeInPos(int pos) {
		
		// Returns false when the status is 1 (not downloaded), when the position already has a
		// hard-cache key, or when the status is 7, because isNotSkipped is true only for 7.
		if(isNotDownloadedInPos(pos) || isExistInCache(pos) || isNotSkipped(pos))
			return false;

		return true;
	}

	protected boolean canDowloadInPos(int pos){
		// Only -1 is rejected; the position finders never return values outside the data.
		if(pos == -1)
			return false;
			
		return true;
	}

	/**
	 * Summary
     * resize photos to screen size in order to save memory
	 * @param pos
	 */
	protected void decode(final int pos) {
		Bitmap bitmap = null;
		// Works only on positions with status 2 or 6 that have no cache entry yet.
		if (!isExistInCache(pos) && isDownloadedSuccessInPos(pos)) {
			String path = getUrl(pos);
            ItemImage itemImage = getItemImage(pos);
            String filePath;
			// An empty URL leaves nothing to decode, so a null marker is cached and the status is
			// forced to 2.
			if (TextUtils.isEmpty(path)) {
                cacheDefaultBitmap(pos);
                mStatus.set(pos, 2);
				return;
			}
            // getItemType returns -1 here, so only a subclass that returns 100 for a "(local)"
            // image reads from the SH-for-you folder.
            if(itemImage.getPath().equals("(local)") && getItemType(pos) == 100){
                filePath = ImageUtils.generatePublicLocalPath(mContext, itemImage, Constants.getSdcardCacheShForYouItemFolder(mContext));
            }else{
                filePath = ImageUtils.generatePublicLocalPath(mContext, itemImage, mCacheFolderPath);
            }
            // Returns with no cache entry, so canDecodeInPos stays true for this position.
            if(TextUtils.isEmpty(filePath)){
                return;
            }
			final SoftReference<Bitmap> bitmapRef;
            // A soft-cache hit is removed because the bitmap moves back into the hard cache. get()
            // can return null if the garbage collector cleared it, which falls through to decoding
            // from the file.
            if (mSoftBitmapCache != null && (bitmapRef = mSoftBitmapCache.get(pos)) != null) {
				bitmap = bitmapRef.get();
                mSoftBitmapCache.remove(pos);
            }
			
			// Bitmap not found in soft cache
            if (bitmap == null) {
            	// Without an SD card it returns with no cache entry, so the position can be tried
            	// again later.
            	if(!CommonUtils.hasSDCard())
            		return;
            	if (mMaxSizeOfBitmap > 0) {
                    bitmap = ImageUtils.resizePhotoFromLocalFile(filePath, mMaxSizeOfBitmap,null);
                } else {
                    bitmap = ImageUtils.decodeBitmapFromeLocalFile(filePath,null);
                }
			}
			// A failed decode stores a null marker and status 2, so the position is not decoded
			// again.
			if(bitmap!=null){
				cacheBitmap(pos, bitmap);
			}else{
                cacheDefaultBitmap(pos);
                mStatus.set(pos, 2);
            }
		}
	}

	/**
	 *Summary
	 * 可視範囲を優先して、デコードする位置を探す。ない場合は-1
	 * @return int
	 */
	private int findPositionToDecode() {

		// First scans the visible range inclusively and takes the first position that can be
		// decoded.
		int currentPos = mFirstVisiblePos; 
		while (true) {
			if (currentPos > mLastVisiblePos) {
				currentPos = -1;
				break;
			}
			if (canDecodeInPos(currentPos)) {
				if(isExistInCache(currentPos)==false)
					break;
			}
			currentPos++;
		}
		
		//View List
		if (currentPos == -1 && mHardBitmapCache.size()< mHardCacheCapacity) {
			int maxDistance;
			if(mIsArrayList)
				maxDistance = Math.max(mFirstVisiblePos, mItems.size()-mLastVisiblePos);
			else
				synchronized(mCursor){
					maxDistance = Math.max(mFirstVisiblePos, mCursor.getCount()-mLastVisiblePos);
				}

			
			for (int i=0;i<=maxDistance && (mLastVisiblePos+i<mStatus.size() || mFirstVisiblePos-i>=0);i++) {
				if (mLastVisiblePos+i<mStatus.size() && canDecodeInPos(mLastVisiblePos+i) && isExistInCache(mLastVisiblePos+i)==false){
					currentPos = mLastVisiblePos+i;
					break;
				}
				if (mFirstVisiblePos-i>=0 && canDecodeInPos(mFirstVisiblePos-i) && isExistInCache(mFirstVisiblePos-i)==false){
					currentPos = mFirstVisiblePos-i;
					break;
				}
			}
		}
		
		// Nothing is left to decode and no position has status 1, so with stop-after-finish
		// enabled the loop ends.
		if(currentPos==-1 && isDownloadedAll() && mIsStopDownloadDecodeAfterFinish){
			mIsStop = true;
			CommonUtils.logDebug(LOG_TAG, "DownloaderFlipper.findPositionToDecode():mIsStop = true");
		}
		return currentPos;
	}

	public boolean isExistInCache(Integer pos) {
	    synchronized (mHardBitmapCache) {
	        // containsKey, not get, so null markers count as cached.
	        if (mHardBitmapCache.containsKey(pos)) {
	            return true;
	        }
	    }
		return false;
	}

	/**
	 * Summary
	 * @param pos
	 * @return
	 */
	public Bitmap getBitmapFromCache(Integer pos) {
		synchronized (mHardBitmapCache) {
			if (mHardBitmapCache.containsKey(pos)) {
				// Returns null for both a null marker and a missing key; isExistInCache is what
				// tells the two apart.
				return mHardBitmapCache.get(pos);
			}
		}
		return null;
	}

    /**
     * バッジ用Bitmapを取得する
     *
     * @param pos 位置
     */
    public Bitmap getBadgeBitmapFromCache(Integer pos) {
        // Returns null in this class; subclasses may override it.
        return null;
    }

    /**
     *Summary
     * デフォルト画像を使う設定の場合、デフォルト画像を返す
     * @return
     */
    public Bitmap getDefaultBitmap(){
        // Decoded once on first use and reused afterwards; returns null when the default image
        // setting is off.
        if(mIsUseSHImageAsDefault){
            if(mDefaultBitmap == null){
                mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.icon_default);
            }
            return mDefaultBitmap;
        }
        return null;
    }

	/**
	 * Summary
	 * 位置はDownloadSuccessになるのかを識別する
	 * @param pos
	 * @return
	 */
	public boolean isDownloadedSuccessInPos(int pos) {
		// True for status 2 and for 6, so "not found" positions also go through decode.
		if(mStatus==null) return false;
		synchronized(mStatus){
			if(pos>=0 && pos<mStatus.size()){
				if(mStatus.get(pos)!=null
					&& (mStatus.get(pos)==2
					||
                        //下記はちょっとおかしいが、ダウンロード先事象がない場合は
                        //ダウンロードに「成功」済とみなします。　
                        mStatus.get(pos)==6)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Summary
	 * この位置の画像はまだダウンロードしてないことをチェックする
	 * @param pos
	 * @return 未ダウンロードの場合true。ステータスがNULLの場合は「見つからない」を設定する
	 */
	public boolean isNotDownloadedInPos(int pos) {
		// Side effect: a null status at a valid position is replaced with 6.
		if(mStatus==null) return false;
		synchronized (mStatus) {
			if(pos>=0 && pos<mStatus.size()
					&& mStatus.get(pos)!=null
					&& mStatus.get(pos) == 1 )
				return true;
			else if(pos>=0 && pos<mStatus.size()
                    && mStatus.get(pos)==null){
                mStatus.set(pos, 6);
            }
		}
		return false;
	}

	/**
	 * True only when the status is 7; canDecodeInPos uses this to exclude skipped positions.
	 */
	public boolean isNotSkipped(int pos) {
		if(mStatus==null) return false;
		synchronized (mStatus) {
			if(pos>=0 && pos<mStatus.size()
					&& mStatus.get(pos)!=null
					&& mStatus.get(pos) == 7 )
				return true;
		}
		return false;
	}
	/**
	 * Summary
	 * 指定位置の画像をキャッシュフォルダにダウンロードする
	 * @param pos
	 */
	protected void loadItem(int pos) throws ConnectException, UnexpectedException,
			NotFoundException, NoNetworkException, FullSDCardException {
		// Only valid URLs are downloaded. The "isFullSDcard" result string becomes
		// FullSDCardException, and doInBackground maps it and the other declared exceptions to
		// statuses.
		String path = getUrl(pos);
        ItemImage itemImage = getItemImage(pos);
        if (itemImage == null) {
            return;
        }
		if(CommonUtils.isValidURL(path)) {
			String result = ImageUtils.cachePublicImageRetry(mContext, itemImage, mCacheFolderPath);
            if(TextUtils.equals("isFullSDcard", result)){
                throw new FullSDCardException();
            }
		}
    }

	/**
	 * Summary
     * Interface method
     * 指定位置の画像URLを返す
	 * @param pos
	 */
	public abstract String getUrl(int pos);
	
	/**
     * Summary
     * @param pos
     * @return ItemImage 画像情報
     */
    public abstract ItemImage getItemImage(int pos);
    
    
    /**
     * Summary
     * @param pos
     * @return 項目種別
     */
    public int getItemType(int pos) {
        // Default type -1 never matches the 100 that decode checks for.
        return -1;
    }

	protected int findPositionToLoad() {
		if (mIsArrayList) {
			return findPositionForArrayList();
		}else{
			return findPositionForCursor();
		}
		
	}

	/**
	 * Holds the cursor lock while it scans from the first visible row to the end and then wraps to
	 * row 0. For example, with first visible 4, 6 rows and only row 1 at status 1, it checks 4, 5,
	 * 0, 1 and returns 1. A closed or empty cursor returns -1.
	 */
	private int findPositionForCursor() {
		int currentPos = -1;
		synchronized(mCursor){
			if(mCursor.isClosed())
				return currentPos;
			if(mCursor.getCount()==0) 
				return currentPos;
			
			for (int i = mFirstVisiblePos; i < mCursor.getCount(); i++) {
				if (isNotDownloadedInPos(i)) {
					currentPos = i;
					return currentPos;
				}
			}

			for (int i = 0; i < mFirstVisiblePos; i++) {
				if (isNotDownloadedInPos(i)) {
					currentPos = i;
					return currentPos;
				}
			}			
		}
		return currentPos;
	}

	/**
	 * Same wrap-around scan as the cursor version, over the list size.
	 */
	private int findPositionForArrayList() {
		int currentPos = -1;
		if(mItems==null) return currentPos;
		
		for (int i = mFirstVisiblePos; i < mItems.size(); i++) {
			if (isNotDownloadedInPos(i)) {
				currentPos = i;
				return currentPos;
			}
		}

		for (int i = 0; i < mFirstVisiblePos; i++) {
			if (isNotDownloadedInPos(i)) {
				currentPos = i;
				return currentPos;
			}
		}

		return currentPos;
	}

    /**
     * statusを未ダウンロードにリセットする。
     */
	public final void resetStatus() {
		// Makes every position eligible for download again. Cache entries are untouched, so
		// positions that are already cached are not decoded again.
		if(mStatus==null  || mStatus.size()==0) return;
		for(int i=0;i<mStatus.size();i++){
			mStatus.set(i, 1);
		}
	}

	public void setItems(ArrayList<T> items) {
		mItems = items;
	}
	public ArrayList<T> getItems(){
		return mItems;
	}

	/**
	 * hardキャッシュからBitmapを外し、softキャッシュのBitmapをrecycleして破棄する
	 */
	public void releaseMemory() {
        // Removes only non-null hard entries (without recycling them) and keeps the null markers.
        // Soft-cache bitmaps are recycled, and then the soft map is set to null for good.
        synchronized (mHardBitmapCache) {
            Set<Map.Entry<Integer, Bitmap>> entrySet = mHardBitmapCache.entrySet();
            if(entrySet!=null && entrySet.size()>0){
                ArrayList<Integer> removeList = new ArrayList<Integer>();
                for (Map.Entry<Integer, Bitmap> entry : entrySet) {

                    Bitmap bitmap = entry.getValue();
                    if(bitmap!=null){
                        removeList.add(entry.getKey());
                    }
                }
                for(Integer item : removeList){
                    mHardBitmapCache.remove(item);
                }
            }
            if(mSoftBitmapCache != null){
                Set<Map.Entry<Integer, SoftReference<Bitmap>>> entrySetForSoft = mSoftBitmapCache.entrySet();
                if(entrySetForSoft!=null && entrySetForSoft.size()>0){
                    for (Map.Entry<Integer, SoftReference<Bitmap>> entry : entrySetForSoft) {

                        SoftReference<Bitmap> bitmap = entry.getValue();
                        if(bitmap!=null){
                            Bitmap bitmapObj = bitmap.get();
                            if(bitmapObj!=null){
                                bitmapObj.recycle();
                            }
                        }
                    }
                    System.gc();
                }
                mSoftBitmapCache.clear();
                mSoftBitmapCache = null;
            }
		}
	}

	public void setIsPause(boolean isPause) {
		mIsPause = isPause;
	}
	/**
	 * Moves non-null entries outside [mFirstVisiblePos, mLastVisiblePos] into the soft cache;
	 * mDefaultBitmap is just dropped. For example, with a visible range of 10–14, entry 3 moves
	 * and entry 12 stays.
	 */
	protected synchronized void releaseBitmapNotUsed() {
		
		synchronized (mHardBitmapCache) {
			Set<java.util.Map.Entry<Integer, Bitmap>> entrySet = mHardBitmapCache.entrySet();
			ArrayList<Integer> removeList = new ArrayList<Integer>();
			for (Map.Entry<Integer, Bitmap> entry : entrySet) {
				Bitmap bitmap = entry.getValue();
				int pos = entry.getKey();
				if((bitmap!=null && pos<mFirstVisiblePos)
					||(bitmap!=null && pos>mLastVisiblePos))	{
                    if(bitmap != mDefaultBitmap && mSoftBitmapCache != null)
					    mSoftBitmapCache.put(entry.getKey(), new SoftReference<Bitmap>(bitmap));
					removeList.add(entry.getKey());
				}
			}
			for(Integer item : removeList){
				mHardBitmapCache.remove(item);
			}
		}
	}

    public void setCursor(Cursor cursor){
        // Locks the current cursor. A null, empty or closed replacement is ignored. Statuses are
        // appended only for new rows; for example, going from 5 to 8 rows adds 1s at positions 5–7
        // and keeps the old statuses.
        synchronized(mCursor) {
        	if(cursor==null || cursor.getCount()==0 || cursor.isClosed()) return;
        	mCursor = cursor;
            int count = mCursor.getCount();
            
            if(mStatus==null) return;
            // 増えた分のステータスを未ダウンロードで追加する
	        for(int i=mStatus.size(); i<count; i++)
	              mStatus.add(1);
        }
    }
    
    public void setCachePath(String cachePath){
        mCacheFolderPath = cachePath;
    }

    public boolean isDownloadedAll(){
        // An empty status list returns false; otherwise the result is true when no position has
        // status 1.
        if(mStatus == null|| mStatus.size() == 0)
            return false;
        for(int i=0; i<mStatus.size(); i++) {
            if (isNotDownloadedInPos(i))
                return false;
        }
        return true;
    }

	/**
	 * Summary
	 * すべての項目がキャッシュ済かを返す
	 * @return boolean
	 */
	public boolean isCachedAll(){
		// Checks positions 0..size-1 by index. A null marker passes only for status 6 or 7. For
		// example, cache {0:bmp, 1:null, 2:bmp} with statuses [2,6,2] gives true, while statuses
		// [2,2,2] give false.
		if(mHardBitmapCache.size()<mStatus.size())
			return false;
        //キャッシュがnullの項目は、見つからない・スキップ以外なら未キャッシュとみなす
        for(int i=0;i<mHardBitmapCache.size();i++){
            if(isNotDownloadedInPos(i))
                return false;
            if(mHardBitmapCache.get(i)==null &&
                    mStatus.get(i)!=6 &&
                    mStatus.get(i)!=7){
                return false;
            }
        }
		return true;
	}
}
