/*
 * Downloads a header-menu item's product thumbnail and its logo badge on a background AsyncTask,
 * decodes both from the SD-card cache into in-memory bitmap caches, and tells a DownloadListener
 * when they are ready. doInBackground repeatedly processes the single position 0_0: loadItem and
 * loadBadgeItem fetch the files and record per-slot status codes, and decode and decodeBadge turn
 * the files into cached bitmaps. publishProgress fires once the thumbnail, and the badge when
 * there is one, are cached. The status lists and caches are shared with UI-thread callers such as
 * getBitmapFromCache and releaseMemory, and most accesses synchronize on the collection itself.
 * Construct the task, call startDownload once, and end with setStop, which also recycles the
 * cached bitmaps.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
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
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class DownloaderHeaderMenuList extends AsyncTask<Void, PosValue, Boolean> {

	private static final String LOG_TAG = "DownloaderHeaderMenuList";
	private Context mContext;
	/**
	 * Set by doInBackground when a download reports a full SD card; from then on onProgressUpdate
	 * reports onFullSDCard instead of a finished download.
	 */
	private boolean mIsFullSDcard = false;
	private boolean mIsFinish = false;
    private boolean mIsStop = false;
    /**
     * doInBackground replaces this with a fresh 0_0 value on every pass, so a default flag set by
     * decode lasts only for that pass.
     */
    private PosValue mCurrentPos = new PosValue();
    private DownloadListener mCommunicator;
    private HeaderMenuItem mTopItems;
    private Bitmap mDefaultBitmap;
    private boolean mIsPause = false;
    /**
     * One BannerStatus per banner, indexed by bannerPos; the constructor creates exactly one,
     * holding one slot, so only position 0_0 ever has a status.
     */
    private ArrayList<BannerStatus> mBannerStatus = new ArrayList<BannerStatus>();
    /**
     * When positive, decoding goes through ImageUtils.resizePhotoFromLocalFile with this limit;
     * zero or negative decodes at full size.
     */
    private int mMaxSizeOfBitmap = -1;

    /**
     * Per-image status codes of one banner, indexed by imagePos. Slots are only appended by add,
     * so the size fixed at construction bounds every later setStatus.
     */
    class BannerStatus{
    	ArrayList<Integer> mStatus = new ArrayList<Integer>();
    	public BannerStatus(){
    		
    	}
    	private void add(int status){
    		if( mStatus != null){
    			mStatus.add( status );
    		}
    	}
    	
    	/**
    	 * Negative or out-of-range positions yield -1 instead of throwing.
    	 */
    	private int getStatus(int imagePos){
    		if( imagePos >=0 && mStatus != null && imagePos < mStatus.size()){
    			return mStatus.get(imagePos);
    		}
    		return -1;
    	}
    	
    	/**
    	 * Writes outside the existing slots are ignored, not appended.
    	 */
    	private void setStatus(int imagePos, int status){
    		if( imagePos >=0 && mStatus != null && imagePos < mStatus.size()){
    			mStatus.set(imagePos, status);
    		}
    	}
    }

    /**
     * アプリ、SDカードから読込まれたハードキャッシュ<br>
     * key値は、"bannerPos_imagePos"<br>
     */
    private HashMap<String, Bitmap> mHardBitmapCache = new HashMap<String, Bitmap>();
    /**
     * Badge counterpart of mHardBitmapCache, keyed by generateBadgeKey; unlike the main cache it
     * stores the default bitmap itself rather than a null marker.
     */
    private HashMap<String, Bitmap> mHardBadgeBitmapCache = new HashMap<String, Bitmap>();
    private ArrayList<BannerStatus> mBadgeStatus = new ArrayList<BannerStatus>();
    /**
     * ハードキャッシュから外されたbitmapのソフト参照キャッシュ<br>
     */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /**
     * ハードキャッシュ最大サイズ（メモリにキャッシュするため、アプリ自体はメモリをオーバーしないように気をつける必要がある）<br>
     */
	private int mHardCacheCapacity = 30;

    /**
     * 使用条件: <br>
     * 1.コンストラクタの直後、startDownload()を呼び出す。<br>
     * 2.停止する場合、setStop()を使う。<br>
     * @param context
     * @param communicator
     * @param items 上部メニューデータ
     * @param hardCacheCapacity
     * @param maxSizeOfBitmap
     */
	public DownloaderHeaderMenuList(Context context,
			DownloadListener communicator,
			HeaderMenuItem items,
			final int hardCacheCapacity,
			final int maxSizeOfBitmap) {
		// Seeds each status list with one banner holding one image slot at status 1; this is the
		// only position the task ever processes, and any other position is out of range for
		// setStatus and the status checks.
		mContext = context;
		mTopItems = items;
		mCommunicator = communicator;
		mHardCacheCapacity = hardCacheCapacity;
		mMaxSizeOfBitmap = maxSizeOfBitmap;
		BannerStatus status = new BannerStatus();
		status.add(1);
		synchronized (mBannerStatus) {
			mBannerStatus.add(status);
		}
		BannerStatus stat = new BannerStatus();
		stat.add(1);
		synchronized (mBadgeStatus) {
			mBadgeStatus.add(stat);
		}
	}

	/**
	 * Call once right after construction. On API level 11 and above the task runs on the shared
	 * thread pool so it can run alongside other AsyncTasks; earlier levels fall back to execute().
	 */
	public void startDownload(final int sdk_version){
		// API Level 11以上
		if (sdk_version >= 11) {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
	
	public final void setCommunicator(final DownloadListener communicator) {
		mCommunicator  = communicator;
	}

	public final boolean isFinish() {
		return mIsFinish;
	}

	/**
	 * Besides ending the loop at its next check, this immediately recycles cached bitmaps through
	 * releaseMemory, whether isStop is true or false, so callers must stop using bitmaps obtained
	 * from the getters.
	 */
	public void setStop(boolean isStop) {
		mIsStop = isStop;
		releaseMemory();
	}

	public final boolean isStop() {
		return mIsStop;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderHeaderMenuList(" + this + ")::onPostExecute]");
		super.onPostExecute(result);
		// The listener can be replaced or cleared through setCommunicator while the task runs,
		// hence the null checks here and in onProgressUpdate.
		if(mCommunicator != null){
			mCommunicator.onFinish();
		}
	}

	@Override
	protected void onProgressUpdate(PosValue... values) {
		if (values == null || values.length == 0) {
			return;
		}
		if(mCommunicator != null){
			if( mIsFullSDcard){
				mCommunicator.onFullSDCard();
			}else{
				mCommunicator.onFinishDownload(values[0]);
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... IGNORE_ARGUMENTS) {
		CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderContent(" + this + ")::doInBackground]");
		if( mTopItems == null){
			CommonUtils.logWarn(LOG_TAG, "doInBackground: mTopItems == null");
			return false;
		}
		// Each pass downloads the thumbnail if its slot still says not downloaded, decodes it,
		// does the same for the badge when the item has one, and publishes 0_0 only when
		// everything needed is cached; a step that fails is retried on a later pass.
		while (! mIsStop && mTopItems != null) {
			//非アクティブの時、ロードは中止する。
			if(!mIsPause){
				mCurrentPos = new PosValue();
				mCurrentPos.setBannerPos(0);
				mCurrentPos.setImagePos(0);
				try{
					//ダウンロード
					if (isNotDownloadedInPos(mCurrentPos)) {
						// An empty result (invalid URL, missing items or image not found) records
						// the fail status, which decode later turns into the default image.
						String loaded_item = loadItem(mCurrentPos);
						if( TextUtils.isEmpty(loaded_item) ){
							setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
						}else{
							setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
						}
					}
					//デコード処理はデコードしたbitmapをキャッシュする。
					decode();
					//キャッシュに存在するかどうか確認する。
					boolean isOk = isExistInCache(mCurrentPos);
					//バッヂ画像があるかどうかチェックする。
					if(!hasBadgeImageItem(mCurrentPos.getBannerPos(),mCurrentPos.getImagePos())){
						// isDownloadAll only inspects badge slots whose item has a logo thumbnail,
						// so this status never holds the loop open.
						setBadgeStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
					}else{
						if (isNotDownloadedBadgeInPos(mCurrentPos)) {
							//ダウンロード
							loadBadgeItem(mCurrentPos);
							// The badge is marked successful whatever loadBadgeItem returned;
							// decodeBadge then falls back to the default bitmap when no file can
							// be decoded.
							setBadgeStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
						}
						//デコード処理はデコードしたbitmapをキャッシュする。
						decodeBadge( mCurrentPos);
						//バッヂのキャッシュに存在するかどうか確認する。
						if(isExistInBadgeCache( mCurrentPos) == false){
							isOk = false;
						}
					}
					// Progress for 0_0 is published again on every pass where both are cached,
					// until the loop stops.
					if(isOk){
						publishProgress(mCurrentPos);
						CommonUtils.logDebug(LOG_TAG, "publishProgress() is called. bannerPos = " + mCurrentPos.getBannerPos()+", imagePos = " + mCurrentPos.getImagePos());
					}
				} catch (ConnectException e) {
					// After this the slot is neither downloaded again nor decoded, since it is no
					// longer in the not-downloaded, success or fail state; the loop then runs
					// until isDownloadAll or setStop ends it.
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					setBadgeStatus( mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
				} catch (UnexpectedException e) {
					// Statuses are left unchanged, so the same step is retried on the next pass.
					CommonUtils.logError(LOG_TAG, "UnexpectedException occured.");
				} catch (NoNetworkException e) {
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					setBadgeStatus( mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
					CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = " + mCurrentPos);
				} catch (FullSDCardException e) {
					// Ends the loop after this pass. The progress published here reports
					// onFullSDCard through onProgressUpdate.
					mIsStop = true;
					mIsFullSDcard = true;
					publishProgress(mCurrentPos);
				}
			}
			// The two sleeps add up to about 1.1 s between passes. Interruptions are swallowed, so
			// cancelling the task does not end the loop; only mIsStop does.
			try {
				Thread.sleep(1000L);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			//全てのダウンロードが終わったら停止する。
			if( isDownloadAll()){
				mIsStop = true;
			}
		}
		return true;
	}
	
	/**
	 * Compares raw codes directly rather than through Constants: every banner slot must hold 2, 7,
	 * 4 or 6, and every badge slot whose item has a logo thumbnail must hold 2, 4 or 6. Empty
	 * lists count as unfinished, though the constructor never leaves them empty.
	 */
	private boolean isDownloadAll(){
		if(mBannerStatus.size() == 0){
			return false;
		}
		
		for(int i=0;i<mBannerStatus.size();i++){
			for(int j=0;j<mBannerStatus.get(i).mStatus.size();j++){
				if( mBannerStatus.get(i).mStatus.get(j) != 2
						&& mBannerStatus.get(i).mStatus.get(j) != 7
						&& mBannerStatus.get(i).mStatus.get(j) != 4
						&& mBannerStatus.get(i).mStatus.get(j) != 6){
					return false;
				}
			}
		}
		
		if( mBadgeStatus.size() == 0){
			return false;
		}
		
		for(int i=0;i<mBadgeStatus.size();i++){
			for(int j=0;j<mBadgeStatus.get(i).mStatus.size();j++){
				if( hasBadgeImageItem(i, j)
					&& mBadgeStatus.get(i).mStatus.get(j) != 2
					&& mBadgeStatus.get(i).mStatus.get(j) != 4
					&& mBadgeStatus.get(i).mStatus.get(j) != 6){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Null positions and out-of-range banners are ignored; the image index is range-checked by
	 * BannerStatus.setStatus.
	 */
	private void setStatus(PosValue pos, int status){
		if( pos == null){
			return;
		}
		
		synchronized (mBannerStatus) {
			if(pos.getBannerPos() >= 0 && pos.getBannerPos() < mBannerStatus.size() ){
				mBannerStatus.get(pos.mBannerPos).setStatus(pos.mImagePos, status);
			}
		}
	}
	
	/**
	 * Positions flagged as default are stored with a null value. The key alone marks them cached,
	 * and getBitmapFromCache returns null for them. A bitmap that still finds no room after
	 * eviction is recycled unless it is the shared default, so a capacity of 0 or less recycles
	 * every other bitmap.
	 */
	public void cacheBitmap(PosValue pos, Bitmap bitmap){
		if ( bitmap == null){
			return;
		}
		//キャッシュが無い場合、bitmapを解放する。
		if( mHardBitmapCache == null){
			bitmap.recycle();
			return;
		}
		synchronized (mHardBitmapCache) {
			String cache_Key = generateKey( pos);
			if( mHardBitmapCache.size() < mHardCacheCapacity){
				// pos is dereferenced here, so a null position throws instead of being ignored
				// like a null bitmap.
				if( pos.getDefault()){
					mHardBitmapCache.put(cache_Key, null);
				}else{
					mHardBitmapCache.put(cache_Key, bitmap);
				}
			}else{
				// Eviction moves every non-null, non-default bitmap to the soft cache. With
				// capacity 30 and 30 real bitmaps, the map empties and the new one fits, but null
				// default markers are kept, so a map full of them still has no room.
				releaseBitmapsNotUsed();
				if( mHardBitmapCache.size() < mHardCacheCapacity){
					if( pos.getDefault()){
						mHardBitmapCache.put(cache_Key, null);
					}else{
						mHardBitmapCache.put(cache_Key, bitmap);
					}
				}else if(bitmap != mDefaultBitmap){
					bitmap.recycle();
				}
			}
		}
	}
	
	/**
	 * Works only on mCurrentPos. A successful download is decoded from its local SD-card path,
	 * reusing a soft-cached bitmap for the same key if it is still alive. A failed download, or a
	 * success whose local path cannot be built, is cached as the default and its status is
	 * rewritten to success.
	 */
	private void decode(){
		if( isExistInCache(mCurrentPos) == false){
			if( isDownloadedSuccessInPos(mCurrentPos)){
				ItemImage itemImage = getItemImage(mCurrentPos);
				String imagePath = ImageUtils.generatePublicLocalPath(mContext, itemImage, Constants.getSdcardCacheTopItemFolder(mContext));
				
				if(TextUtils.isEmpty(imagePath)){
					mCurrentPos.setDefault(true);
					// キャッシュ差し込み処理
					cacheBitmap(mCurrentPos,getDefaultBitmap());
					setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
					return;
				}
				//ソフトキャッシュにbitmapのオブジェクトがあるかどうか確認する。
				ConcurrentHashMap<String, SoftReference<Bitmap>> mSafeSoftBitmapCache = mSoftBitmapCache;
				Bitmap bitmap = null;
				if(mSafeSoftBitmapCache != null){
					String softKey = generateKey(mCurrentPos);
					SoftReference<Bitmap> bitmapRef = mSafeSoftBitmapCache.get(softKey);
					if(bitmapRef != null){
						bitmap = bitmapRef.get();
						// The entry is removed whether or not the referent was still alive; a live
						// bitmap is re-cached below when an SD card is present.
						mSafeSoftBitmapCache.remove(softKey);
					}
				}
				// Without an SD card nothing is cached and the slot stays successful but uncached,
				// so the next pass tries again.
				if(!CommonUtils.hasSDCard()){
					return;
				}else{
					if(bitmap == null){
						if(mMaxSizeOfBitmap > 0){
							bitmap = ImageUtils.resizePhotoFromLocalFile(imagePath, mMaxSizeOfBitmap, null);
						}else{
							bitmap = ImageUtils.decodeBitmapFromeLocalFile(imagePath, null);
						}
					}
					if(bitmap != null){
						// キャッシュ差し込み処理
						cacheBitmap(mCurrentPos,bitmap);
					}
				}
			}else if( isDownloadedFailInPos(mCurrentPos)){
				mCurrentPos.setDefault(true);
				// キャッシュ差し込み処理
				cacheBitmap(mCurrentPos,getDefaultBitmap());
				setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
			}
		}
	}
	
	/**
	 * A mismatch between the last-update value stored in preferences and that of the current items
	 * counts as a miss; a key stored with a null value still counts as present. mTopItems must be
	 * non-null.
	 */
	public boolean isExistInCache(PosValue pos) {
		//上部メニューの更新日時が変わった場合、キャッシュは無効とする。
		if(!PreferenceUtils.getHeaderMenu(mContext).getLastUpdate().equals(mTopItems.getLastUpdate())){
			return false;
		}
		synchronized( mHardBitmapCache){
			String cache_Key = generateKey( pos);
			if (mHardBitmapCache.containsKey(cache_Key)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Position 0_0 gives "0_0"; generatePosValueFromKey reverses this, and a null position gives a
	 * null key.
	 */
	private String generateKey( PosValue pos) {
		if( pos != null){
			return pos.mBannerPos +"_"+pos.mImagePos;
		}
		return null;
	}

	/**
	 * For "0_0" the first underscore is at index 1, giving bannerPos 0 and imagePos 0; a key with
	 * no underscore, or one starting with it, yields null.
	 */
	private PosValue generatePosValueFromKey( String key){
		if(TextUtils.isEmpty(key)){
			return null;
		}
		int index = key.indexOf("_");
		PosValue pos = null;
		if( index > 0 ){
			pos = new PosValue();
			pos.mBannerPos = Integer.valueOf( key.substring(0, index));
			pos.mImagePos = Integer.valueOf( key.substring(index+1));
		}
		return pos;
	}
	
	private String generateBadgeKey( PosValue pos) {
		if( pos != null){
			return "TopBadge"+pos.mBannerPos+"_"+pos.mImagePos;
		}
		return null;
	}

	/**
	 * For "TopBadge0_0" the underscore is at index 9, so substring(8, 9) gives bannerPos 0 and
	 * substring(10) gives imagePos 0. The fixed offset only holds for keys made by
	 * generateBadgeKey.
	 */
	private PosValue generatePosValueFromBadgeKey( String key){
		if(TextUtils.isEmpty(key)){
			return null;
		}
		int index = key.indexOf("_");
		PosValue pos = null;
		if( index > 0 ){
			pos = new PosValue();
			// "TopBadge"の8文字を飛ばす
			pos.mBannerPos = Integer.valueOf( key.substring(8, index));
			pos.mImagePos = Integer.valueOf( key.substring(index+1));
		}
		return pos;
	}
	

	public boolean isDownloadedSuccessInPos(PosValue pos) {
		synchronized( mBannerStatus){
			if ( pos != null && (pos.mBannerPos < mBannerStatus.size())
					&& mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS) {
				return true;
			}
			return false;
		}
	}
	public boolean isDownloadedFailInPos(PosValue pos) {
		synchronized( mBannerStatus){
			if ( pos != null && (pos.mBannerPos < mBannerStatus.size())
					&& mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_FAIL_STATUS) {
				return true;
			}
			return false;
		}
	}

	/**
	 * 参照パラメータのアイテムがまだダウンロードされていないかどうか
	 * @param pos
	 * @return
	 */
	public boolean isNotDownloadedInPos( PosValue pos) {
		synchronized( mBannerStatus){
			// pos must be non-null. A negative imagePos makes getStatus return -1, so the result
			// is false.
			if ( pos.mBannerPos >= 0 && (pos.mBannerPos < mBannerStatus.size())
					&& mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS) {
				return true;
			}
			return false;
		}
	}

	private boolean isNotDownloadedBadgeInPos( PosValue pos){
		synchronized( mBadgeStatus){
			if ( pos.mBannerPos >= 0 && (pos.mBannerPos < mBadgeStatus.size())
					&& mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.NOT_DOWNLOADED_STATUS) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Returns null both for a missing key and for a default-marked position, so callers that need
	 * to tell them apart use isExistInCache; unlike that method, this skips the last-update check.
	 */
	public Bitmap getBitmapFromCache(PosValue pos) {
		if( mHardBitmapCache == null){
			return null;
		}
		synchronized (mHardBitmapCache) {
			String cache_Key = generateKey( pos);
			CommonUtils.logDebug(LOG_TAG, "getBitmapFromCache : key="+cache_Key);
			if (mHardBitmapCache.containsKey(cache_Key)) {
				return mHardBitmapCache.get(cache_Key);
			}
			return null;
		}
	}


	public Bitmap getBadgeBitmapFromCache(PosValue pos) {
		if( mHardBadgeBitmapCache == null){
			return null;
		}
		synchronized (mHardBadgeBitmapCache) {
			String cache_Key = generateBadgeKey( pos);
			if (mHardBadgeBitmapCache.containsKey(cache_Key)) {
				return mHardBadgeBitmapCache.get(cache_Key);
			}
			return null;
		}
	}

	/**
	 * Decoded lazily and shared by every default entry; releaseMemory recycles and clears it,
	 * after which the next call decodes a fresh copy.
	 */
	private Bitmap getDefaultBitmap() {
		if ( mDefaultBitmap == null) {
			// 読込失敗時に表示する画像。
			mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading_fail);
		}
		return mDefaultBitmap;
	}


	/**
	 * The URL is only validated. The file is fetched by cachePublicImageRetry from the items'
	 * product thumbnail, and its local path is returned. A not-found response is swallowed,
	 * leaving null, and the finally block turns the "isFullSDcard" result into
	 * FullSDCardException.
	 */
	@SuppressWarnings("finally")
	private String loadItem( PosValue pos) throws ConnectException, UnexpectedException, NoNetworkException, FullSDCardException{
		final String url = getUrl( pos);
		String photoFullPath= null;
		if (mTopItems != null) {
			final ItemImage image = mTopItems.getProductImageThumb();
			if(CommonUtils.isValidURL(url)){
				try {
					photoFullPath = ImageUtils.cachePublicImageRetry(mContext, image, Constants.getSdcardCacheTopItemFolder(mContext));
				} catch (NotFoundException e) {
					//この場合、mDefaultBitmapを使うようにする。
				} finally {
					if(TextUtils.equals("isFullSDcard", photoFullPath)){
						throw new FullSDCardException();
					}
				}
			}
		}
		return photoFullPath;
	}


	/**
	 * imagePos is ignored: every non-negative banner position maps to the same product thumbnail
	 * path; null when the items or the thumbnail are missing.
	 */
	public String getUrl( PosValue pos) {
		if( pos == null){
			return null;
		}

		if (mTopItems != null &&  (pos.mBannerPos >= 0)) {
			if(mTopItems.getProductImageThumb() != null){
				return mTopItems.getProductImageThumb().getPath();
			}else{
				CommonUtils.logInfo(LOG_TAG, "image not found!!! mImagePos:" + pos.mImagePos +" mBannerPos:"+pos.mBannerPos);
			}
		}
		return null;
	}

	public ItemImage getItemImage( PosValue pos) {
		if( pos == null){
			return null;
		}

		if (mTopItems != null &&  (pos.mBannerPos >= 0)) {
			return mTopItems.getProductImageThumb();
		}
		return null;
	}

	/**
	 * Badge counterpart of getUrl, reading the product logo thumbnail instead.
	 */
	public String getBadgeUrl( PosValue pos) {
		if( pos == null){
			return null;
		}

		if (mTopItems != null &&  (pos.mBannerPos >= 0)) {
			if(mTopItems.getProductLogoThumb() != null){
				return mTopItems.getProductLogoThumb().getPath();
			}else{
				CommonUtils.logInfo(LOG_TAG, "image not found!!! mImagePos:" + pos.mImagePos +" mBannerPos:"+pos.mBannerPos);
			}
		}
		return null;
	}

	public ItemImage getBadgeImage( PosValue pos) {
		if( pos == null){
			return null;
		}

		if (mTopItems != null &&  (pos.mBannerPos >= 0)) {
			return mTopItems.getProductLogoThumb();
		}
		return null;
	}


	/**
	 * Replacing the items does not reset statuses or caches, but the cache checks report a miss
	 * whenever the stored last-update value differs from the new items' value.
	 */
	public void setItems(HeaderMenuItem items) {
		mTopItems = items;
	}



	/**
	 * キャッシュされたbitmapとデフォルト画像を解放する。
	 */
	public void releaseMemory(){
		CommonUtils.logInfo(LOG_TAG, "[releaseMemory] is called. class:"+this);

		if(mHardBitmapCache == null){
			return ;
		}
		// Entries with null values, the default markers, are kept, so isExistInCache still reports
		// those positions as cached afterwards.
		synchronized( mHardBitmapCache){
			// ハードキャッシュのbitmapを解放し、キャッシュから削除する。
			Set<Map.Entry<String, Bitmap>> hardEntrySets = mHardBitmapCache.entrySet();
			if (hardEntrySets != null && hardEntrySets.size() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				for (Map.Entry<String, Bitmap> entry : hardEntrySets) {
					Bitmap bitmap = entry.getValue();
					if (bitmap != null) {
						bitmap.recycle();
						list.add(entry.getKey());
					}
				}
				for(String key: list){
					mHardBitmapCache.remove(key);
				}
			}
			//ソフトキャッシュも解放する。
			final ConcurrentHashMap<String, SoftReference<Bitmap>> mSafeSoftBitmapCache = mSoftBitmapCache;
			if(mSafeSoftBitmapCache != null){
				Set<Map.Entry<String, SoftReference<Bitmap>>> softEntrySets = mSafeSoftBitmapCache.entrySet();
				if (softEntrySets != null && softEntrySets.size() > 0) {
					for (Map.Entry<String, SoftReference<Bitmap>> entry : softEntrySets) {
						SoftReference<Bitmap> bitmapReference = entry.getValue();
						if ( bitmapReference != null) {
							Bitmap bitmap = bitmapReference.get();
							if (bitmap != null) {
								bitmap.recycle();
								//ガベッジコレクタを呼ぶ
								System.gc();
								Runtime.getRuntime().gc();
							}
						}
					}
				}
				mSafeSoftBitmapCache.clear();
				mSoftBitmapCache = null;
			}
		}
		//デフォルト画像を解放する。
		if( mDefaultBitmap != null){
			// Entries holding the shared default are removed from the badge cache before it is
			// recycled; other badge bitmaps stay cached and are not recycled here.
			synchronized (mHardBadgeBitmapCache) {
				mHardBadgeBitmapCache.values().removeAll(Collections.singleton(mDefaultBitmap));
			}
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
	}
	
	

	/**
	 * バッヂ画像をデコードし、キャッシュする。<br>
	 */
	private void decodeBadge(PosValue pos){
		// Mirrors decode for the badge cache but has no soft-cache lookup. A file that cannot be
		// decoded is cached as the default image instead, so it is not retried on each pass.
		if( isExistInBadgeCache(pos) == false){
			if( isDownloadedBadgeSuccessInPos( pos)){
				ItemImage itemImage = getBadgeImage( pos);
				String imagePath = ImageUtils.generatePublicLocalPath(mContext, itemImage, Constants.getSdcardCacheTopItemFolder(mContext));
				if(TextUtils.isEmpty(imagePath)){
					pos.setDefault(true);
					// キャッシュ差し込み処理
					cacheBadgeBitmap(pos,getDefaultBitmap());

					setStatus(pos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
					return;
				}
				if(!CommonUtils.hasSDCard()){
					return;
				}else{
					Bitmap bitmap = null;
					if(mMaxSizeOfBitmap > 0){
						bitmap = ImageUtils.resizePhotoFromLocalFile(imagePath, mMaxSizeOfBitmap, null);
					}else{
						bitmap = ImageUtils.decodeBitmapFromeLocalFile(imagePath, null);
					}
					if(bitmap != null){
						cacheBadgeBitmap(pos,bitmap);
					}else{
						// キャッシュ差し込み処理
						cacheBadgeBitmap(pos,getDefaultBitmap());
					}
				}
			}else if( isDownloadedFailInPos(pos)){
				// キャッシュ差し込み処理
				cacheBitmap(pos,getDefaultBitmap());
				setStatus(pos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
			}
		}
	}

	public boolean isDownloadedBadgeSuccessInPos(PosValue pos) {
		synchronized( mBadgeStatus){
			if ( pos != null && (pos.mBannerPos < mBadgeStatus.size())
					&& mBadgeStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS) {
				return true;
			}
			return false;
		}
	}

	/**
	 * @param pos
	 * @return
	 */
	private boolean isExistInBadgeCache( PosValue pos) {
		//上部メニューの更新日時が変わった場合、キャッシュは無効とする。
		if(!PreferenceUtils.getHeaderMenu(mContext).getLastUpdate().equals( mTopItems.getLastUpdate() )){
			return false;
		}
		synchronized( mHardBadgeBitmapCache){
			String cache_Key = generateBadgeKey( pos);
			if (mHardBadgeBitmapCache.containsKey(cache_Key)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * loadItem()のバッヂ画像版。
	 * @param pos
	 * @return
	 * @throws ConnectException
	 * @throws UnexpectedException
	 * @throws NoNetworkException
	 * @throws FullSDCardException
	 */
	@SuppressWarnings("finally")
	protected String loadBadgeItem( PosValue pos) throws ConnectException, UnexpectedException, NoNetworkException, FullSDCardException{
		// Starts from an empty path, so an invalid URL returns "" rather than null. On not-found
		// it returns null, and the finally block still runs but finds no full-card marker.
		final String url = getBadgeUrl( pos);
		final ItemImage image = getBadgeImage( pos);
		if( image == null){
			return null;
		}
		String photoFullPath= "";
		if(CommonUtils.isValidURL(url)){
			try {
				photoFullPath = ImageUtils.cachePublicImageRetry(mContext, image, Constants.getSdcardCacheTopItemFolder(mContext));
			} catch (NotFoundException e) {
				//この場合、mDefaultBitmapを使うようにする。
				return null;
			} finally {
				if(TextUtils.equals("isFullSDcard", photoFullPath)){
					throw new FullSDCardException();
				}
			}
		}
		return photoFullPath;
	}

	/**
	 * @param pos
	 * @param bitmap
	 */
	private void cacheBadgeBitmap(PosValue pos, Bitmap bitmap){
		// Unlike cacheBitmap, the bitmap itself is stored even for default-marked positions. If
		// the cache is still full after eviction, the new bitmap is recycled unless it is the
		// shared default.
		if ( bitmap == null){
			return;
		}
		//キャッシュが無い場合、bitmapを解放する。
		if( mHardBadgeBitmapCache == null){
			bitmap.recycle();
			return;
		}
		synchronized (mHardBadgeBitmapCache) {
			String cache_Key = generateBadgeKey( pos);
			if( mHardBadgeBitmapCache.size() < mHardCacheCapacity){
				mHardBadgeBitmapCache.put(cache_Key, bitmap);
			}else{
				// Badge eviction drops every entry holding a bitmap without moving it to the soft
				// cache.
				releaseBadgeBitmapsNotUsed();
				if( mHardBadgeBitmapCache.size() < mHardCacheCapacity){
					mHardBadgeBitmapCache.put(cache_Key, bitmap);
				}else if(bitmap != mDefaultBitmap){
					bitmap.recycle();
				}
			}
		}
	}

	private void setBadgeStatus(PosValue pos, int status){
		// pos must be non-null; both indices are range-checked here before the write.
		synchronized( mBadgeStatus){
			//Statusの位置の範囲チェック。
			if(pos.getBannerPos() >= 0 && pos.getBannerPos() < mBadgeStatus.size()){
				if(pos.getImagePos() >= 0 && pos.getImagePos() < mBadgeStatus.get(pos.getBannerPos()).mStatus.size()){
					mBadgeStatus.get(pos.getBannerPos()).setStatus(pos.getImagePos(), status);
				}
			}
		}
	}

	/**
	 * Pausing only skips the download and decode work; the loop keeps sleeping and checking
	 * isDownloadAll.
	 */
	public void setIsPause(boolean isPause) {
		mIsPause = isPause;
	}

	/**
	 * ハードキャッシュのbitmapをソフトキャッシュへ移し、ハードキャッシュから削除する。<br>
	 * デフォルト画像はソフトキャッシュへ移さない。<br>
	 */
	private synchronized void releaseBitmapsNotUsed(){
		if(mHardBitmapCache == null){
			return ;
		}
		synchronized( mHardBitmapCache){
			Set<Map.Entry<String, Bitmap>> entrySets = mHardBitmapCache.entrySet();
			ArrayList<String> hardBitmapKeysForRemove = new ArrayList<String>();

			for (Map.Entry<String, Bitmap> entry : entrySets) {
				Bitmap bitmap = entry.getValue();
				PosValue pos = generatePosValueFromKey( entry.getKey());
				// Null-valued default markers and keys that do not parse are left in the hard
				// cache.
				if (bitmap != null && pos != null) {
					if(bitmap != mDefaultBitmap && mSoftBitmapCache != null){
						mSoftBitmapCache.put(entry.getKey(), new SoftReference<Bitmap>(bitmap));
					}
					hardBitmapKeysForRemove.add(entry.getKey());
				}
			}
			for(String key: hardBitmapKeysForRemove){
				mHardBitmapCache.remove(key);
			}
		}
	}
	
	/**
	 * Position に該当するアイテムがバッヂ画像を持っているかどうか<br>
	 * @param bannerPos
	 * @param imagePos
	 * @return
	 */
	private boolean hasBadgeImageItem(int bannerPos, int imagePos){
		// Positions only need to be non-negative, and the answer is the same for every slot:
		// whether the items have a logo thumbnail with a non-empty path. mTopItems must be
		// non-null.
		if(bannerPos >= 0 && imagePos >= 0){
			ItemImage img = mTopItems.getProductLogoThumb();
			if(img != null && img.getPath() != null
					&& !img.getPath().equals("")){
				return true;
			}
		}
		return false;
	}


	/**
	 * バッヂのハードキャッシュからbitmapを持つエントリを削除する。<br>
	 */
	private synchronized void releaseBadgeBitmapsNotUsed(){
		if(mHardBadgeBitmapCache == null){
			return ;
		}
		synchronized( mHardBadgeBitmapCache){
			Set<Map.Entry<String, Bitmap>> entrySets = mHardBadgeBitmapCache.entrySet();
			ArrayList<String> hardBitmapKeysForRemove = new ArrayList<String>();

			for (Map.Entry<String, Bitmap> entry : entrySets) {
				Bitmap bitmap = entry.getValue();
				PosValue pos = generatePosValueFromBadgeKey( entry.getKey());
				if (bitmap != null && pos != null) {
					hardBitmapKeysForRemove.add(entry.getKey());
				}
			}
			for(String key: hardBitmapKeysForRemove){
				mHardBadgeBitmapCache.remove(key);
			}
		}
	}

	/**
	 * ポジションposのステータスが7または6かどうか<br>
	 * @param pos
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean isNotBadgeSkipped( final PosValue pos){
		synchronized( mBannerStatus){
			if(pos.mBannerPos >= 0 && pos.mBannerPos < mBannerStatus.size() ){
				BannerStatus status = mBannerStatus.get(pos.mBannerPos);
				if( status.getStatus(pos.mImagePos) == Constants.Downloader.SKIP_PHOTO
						||  status.getStatus(pos.mImagePos) == Constants.Downloader.PHOTO_IS_DELETED){
					return true;
				}
			}
			return false;
		}
	}

}
