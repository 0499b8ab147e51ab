/*
 * Downloads and decodes thumbnail images for a list of banners on an AsyncTask background thread,
 * where each banner holds several items and has one image currently shown. Each pass of
 * doInBackground picks the next image whose status is still 1, stores it to local storage and
 * records the result in the per-banner status lists. It then picks a downloaded image that is not
 * yet cached, decodes it into the hard bitmap cache and publishes that position to the listener on
 * the UI thread. The UI side steers the order through setVisiblePos, setIsPause and setStop.
 * Bitmaps evicted from the hard cache move to a soft-reference cache, and releaseMemory recycles
 * both caches.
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

/**
 * ダウンロード類のAsyncTaskクラス
 *
 */
public abstract class DownloaderTopBanner extends AsyncTask<Void, PosValue, Boolean> {

    /**
     * LOGタグ
     */
    private static final String LOG_TAG = "DownloaderTopBanner";

    /**
     * 画像アイテム
     */
    private ArrayList<TopItem<Item>> mBanners;

    /**
     * アプリのコンテキスト
     */
    private Context mContext;

    /**
     * ダウンロードステータス
     */
    private ArrayList<BannerStatus> mBannerStatus;

    /**
     * フェッチ完了したかどうかのフラグ
     */
    private boolean mIsFinish = false;

    /**
     * コミュニケーター
     */
    private DownloadListener mCommunicator;

    /**
     * ダウンロードを停止するかしないかのフラグ
     */
    private boolean mIsStop = false;


    /**
     * フィッチする位置
     */
    private PosValue mCurrentPos = new PosValue();

    /**
     * 最初の表示位置
     */
    private int mFirstVisiblePos = 0;

    /**
     * Inclusive index of the last visible banner. Together with mFirstVisiblePos it sets the range
     * both finders scan first, and it decides which cached bitmaps count as displayed during
     * eviction.
     */
    private int mLastVisiblePos = 0;

    /**
     * While true, the background loop skips loading and decoding but keeps sleeping and checking
     * mIsStop, so the task stays alive without doing work.
     */
    private boolean mIsPause = false;

    /**
     * Set only when a FullSDCardException is caught. It makes onProgressUpdate report onFullSDCard
     * instead of a finished position.
     */
    private boolean mIsFullSDcard = false;

    /**
     * A positive value makes decode resize the file to this limit; zero or a negative value
     * decodes the file at full size.
     */
    private int mMaxSizeOfBitmap = -1;


    /**
     * 現在見える写真の位置
     */
    private ArrayList<Integer> mCurrentVisiblePositions;


    /**
     * Bitmapのキャッシュ
     */
    private HashMap<String, Bitmap> mHardBitmapCache;

    /**
     * Second tier for bitmaps evicted from the hard cache by releaseBitmapsNotUsed. decode removes
     * an entry whenever it looks one up, and releaseMemory sets the field to null, after which
     * this tier is bypassed.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<>();

    /**
     * Maximum number of keys in mHardBitmapCache, counting the null-valued entries stored for
     * default positions.
     */
    private int mHardCacheCapacity = 30;

    /**
     * When true, the loop never stops itself through isDownloadAll, and findPositionToDecode scans
     * only the visible range instead of running to the end of the list.
     */
    private boolean mIsEndless = false;

    /**
     * デフォルトのBitmap
     */
    private Bitmap mDefaultBitmap;


    /**
     * コンストラクター
     *
     * @param context                  Activityのコンテキスト
     * @param communicator             コミュニケーター
     * @param banners                  アイテム
     * @param currentVisiblePositions  位置リスト
     * @param hard_cache_capacity      キャッシュ容量
     * @param max_size_bitmap          Bitmap最大サイズ
     */
    public DownloaderTopBanner(Context context, DownloadListener communicator, ArrayList<TopItem<Item>> banners,
                               ArrayList<Integer> currentVisiblePositions, int hard_cache_capacity, int max_size_bitmap, boolean is_endless) {
        mHardBitmapCache = new HashMap<>();
        mContext = context;
        mBanners = banners;
        mCommunicator = communicator;
        mCurrentVisiblePositions = currentVisiblePositions;
        mIsEndless = is_endless;
        mBannerStatus = new ArrayList<>();
        // 初期ステータスを設定する
        for (int i = 0; i < mBanners.size(); i++) {
            BannerStatus banner_status = new BannerStatus();
            mBannerStatus.add(banner_status);
            ArrayList<Item> items = mBanners.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {
                banner_status.add(1);
            }
        }
        // Saves the hard-cache limit and the bitmap size limit used later by cacheBitmap and
        // decode.
        mHardCacheCapacity = hard_cache_capacity;
        mMaxSizeOfBitmap = max_size_bitmap;
    }


    public void startDownload(int apiVersion) {
        // From API 11, plain execute runs AsyncTasks one at a time on a serial executor. The
        // thread-pool executor lets this task run alongside other tasks.
        if (apiVersion >= 11) {
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.execute();
        }
    }

    /**
     * コミュニケーターの設定
     *
     * @param communicator コミュニケーター
     */
    public final void setCommunicator(DownloadListener communicator) {
        mCommunicator = communicator;
    }

    /**
     * 状態を戻ってくる
     *
     * @return
     *      true：　ダウンロードが完了した
     */
    public final boolean isFinish() {
        return mIsFinish;
    }

    /**
     * write the state of download stopped or not
     *
     * @param stop
     *      state of stop download
     */
    public void setStop(boolean stop) {
        mIsStop = stop;
        // Stopping also recycles every cached bitmap. The loop sees mIsStop at its next check and
        // returns.
        releaseMemory();
    }

    /**
     * check the picture is download stopped or not
     *
     * @return
     *      stop or not
     */
    public final boolean isStop() {
        return mIsStop;
    }

    /**
     * 最初の表示の位置の設定
     *
     * @param first_visible_pos 最初の表示される位置
     */
    public final void setFirstVisiblePos(int first_visible_pos) {
        mFirstVisiblePos = first_visible_pos;
    }

    /**
     * 最後の表示の位置の設定
     *
     * @param last_visible_pos 最後の表示される位置
     */
    public final void setLastVisiblePos(int last_visible_pos) {
        mLastVisiblePos = last_visible_pos;
    }

    /**
     * 最初の表示の位置と最後の表示の位置の設定
     *
     * @param first_visible_pos 最初の表示される位置
     * @param last_visible_pos  最後の表示される位置
     */
    public final void setVisiblePos(int first_visible_pos, int last_visible_pos) {
        mFirstVisiblePos = first_visible_pos;
        mLastVisiblePos = last_visible_pos;
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Boolean aResult) {
        CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderTopBanner(" + this + ")::onPostExecute]");
        super.onPostExecute(aResult);
        // The listener hears onFinish once the loop has ended, whether through setStop, a full
        // storage card or isDownloadAll.
        if (mCommunicator != null) {
            mCommunicator.onFinish();
        }
    }

    /* (非 Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(PosValue... values) {
        // This runs on the UI thread. values[0] is the position just decoded into the cache, or
        // the position being loaded when storage filled up.
        if (values != null && values.length != 0) {
            if (mIsFullSDcard) {
                mCommunicator.onFullSDCard();
            } else {
                mCommunicator.onFinishDownload(values[0]);
            }
        }
    }

    /**
     * (非 Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        CommonUtils.logDebug(LOG_TAG, "[AsyncTask::DownloaderTopBanner(" + this + ")::doInBackground]");
        String path = null;

        // Returns false at once when there is nothing to fetch, so onPostExecute still fires with
        // false.
        if (mBanners == null || mBanners.size() <= mCurrentPos.mBannerPos) {
            return false;
        }
        // Each pass loads at most one image and decodes at most one, then sleeps. The loop ends
        // only through mIsStop, which is set by setStop, by a full storage card or by the
        // isDownloadAll check below.
        while (true) {
            if (mIsStop) {
                break;
            }
            if (mBanners == null) {
                break;
            }
            try {
                if (!mIsPause) {
                    // CURRENT_POSの値によって、ダウンロードを実行する
                    findPositionToLoad();
                    if (mCurrentPos != null) {
                        path = loadItem();

                        // ダウンロード結果によってステータスを設定する
                        setStatusAfterLoading(path);
                    }

                    // デコードする位置を決める
                    findPositionToDecode();

                    if (mCurrentPos != null) {
                        decode();
                        // The position is published only when decode actually produced a cache
                        // entry. That entry may be a null-valued default entry.
                        if (isExistInCache(mCurrentPos)) {
                            this.publishProgress(mCurrentPos);
                        }
                    }
                }
            } catch (ConnectException e) {
                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = "
                        + mCurrentPos);
            } catch (UnexpectedException e) {
                // 何もしない
            } catch (NotFoundException e) {
                setStatus(mCurrentPos, Constants.Downloader.PHOTO_IS_DELETED);
                CommonUtils.logError(LOG_TAG, "photo at pos = " + mCurrentPos
                        + "has been deleted");
            } catch (NoNetworkException e) {
                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_DUETO_NETWORK_CONNECT);
                CommonUtils.logError(LOG_TAG, "Can't connect to server to download item at pos = "
                        + mCurrentPos);
            } catch (FullSDCardException e) {
                // Stops the loop and publishes once. Because mIsFullSDcard is set,
                // onProgressUpdate calls onFullSDCard instead of onFinishDownload.
                mIsStop = true;
                mIsFullSDcard = true;
                this.publishProgress(mCurrentPos);
            }
            // A null mCurrentPos here means nothing was found to decode, so the loop waits a full
            // second before scanning again.
            if (mCurrentPos == null) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }

            //　少し停める
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            // In non-endless mode the task ends once every status is 2, 6 or 7. Endless mode keeps
            // polling until setStop is called.
            if ( !mIsEndless && isDownloadAll() ) {
                mIsStop = true;
            }
        }

        return true;
    }

    /**
     * 全部ダウンロードしたかどうかの判断をする
     *
     * @return true：全部ダウンロードした
     */
    private boolean isDownloadAll() {
        // An empty status list returns false, so a task with no banners is never treated as
        // complete here.
        if (mBannerStatus == null || mBannerStatus.size() == 0) {
            return false;
        }

        for (int i = 0; i < mBannerStatus.size(); i++) {
            for (int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++) {
                // Any status outside 2, 7 and 6, including 1 and the failure codes, means work is
                // still pending.
                if ((mBannerStatus.get(i).mStatus.get(j) != 2) &&
                        (mBannerStatus.get(i).mStatus.get(j) != 7) &&
                        (mBannerStatus.get(i).mStatus.get(j) != 6) ) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * ステータスの設定
     *
     * @param pos    位置
     * @param status 設定するステータス
     */
    private void setStatus(PosValue pos, int status) {
        if (pos == null || mBannerStatus == null) {
            return;
        }
        // Status lists are read and written both by the background loop and by the public query
        // methods, so every access locks mBannerStatus. Positions outside the list are ignored.
        synchronized (mBannerStatus) {
            if (pos.mBannerPos >= 0 && pos.mBannerPos < mBannerStatus.size()) {
                mBannerStatus.get(pos.mBannerPos).setStatus(pos.mImagePos, status);
            }
        }
    }

    /**
     * ダウンロード後のステータス処理
     *
     * @param url ダウンロードした後のURL
     */
    private void setStatusAfterLoading(String url) {
        if (mBannerStatus == null) {
            return;
        }
        // An empty path from loadItem counts as a skip when the banner's content kind is 8 or 11,
        // and as a failure otherwise.
        if (TextUtils.isEmpty(url)) {
            if (mBanners.get(mCurrentPos.mBannerPos).getContentKind() == 8 || mBanners.get(mCurrentPos.mBannerPos).getContentKind() == 11) {
                setStatus(mCurrentPos, Constants.Downloader.SKIP_PHOTO);
            } else {
                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_FAIL_STATUS);
            }
        } else {
            setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
        }
    }

    /**
     * ctb キャッシュコンテンツ、Bitmap
     *
     * @param pos    位置
     * @param bitmap 設定するBitmap
     */
    public void cacheBitmap(PosValue pos, Bitmap bitmap) {
        // The bitmap passed in ends up either stored or recycled (except the shared default
        // bitmap). For a default position the key is stored with a null value, so the position
        // counts as cached without holding the shared default bitmap.
        if (bitmap == null) {
            return;
        }
        if (mHardBitmapCache == null) {
            bitmap.recycle();
            return;
        }
        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            // The position's key is stored only while the cache holds fewer keys than its
            // capacity. Default positions store a null value, so they use a slot without holding a
            // bitmap.
            if (mHardBitmapCache.size() < mHardCacheCapacity) {
                if (pos.getDefault()) {
                    mHardBitmapCache.put(key, null);
                } else {
                    mHardBitmapCache.put(key, bitmap);
                }
            } else {
                // When the cache is full, bitmaps for positions not currently displayed are first
                // moved to the soft cache. If the cache is still full after that, the new bitmap
                // is recycled and the position stays uncached, so it is found again by a later
                // decode scan.
                releaseBitmapsNotUsed();
                if (mHardBitmapCache.size() < mHardCacheCapacity) {
                    if (pos.getDefault()) {
                        mHardBitmapCache.put(key, null);
                    } else {
                        mHardBitmapCache.put(key, bitmap);
                    }
                } else if (bitmap != mDefaultBitmap) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * デコードが可能かどうかの判断する
     *
     * @param pos 位置
     * @return デコードの可否
     */
    private boolean canDecodeInPos(PosValue pos) {
        // A position is decodable only when its status has left 1, it has no cache key yet, and it
        // is neither skipped nor deleted. Failed downloads therefore still qualify, and they get
        // the default image.
        return !isNotDownloadedInPos(pos) && !isExistInCache(pos) && !isNotSkipped(pos);
    }

    /**
     * Bitmap をデコード
     */
    private void decode() {
        if (!isExistInCache(mCurrentPos)) {
            String localPath = null;
            // Only a successful download has a local file to read. Every other status falls
            // through to the default image.
            if (isDownloadedSuccessInPos(mCurrentPos)) {
                ItemImage localItem = getItemImage(mCurrentPos);
                localPath = ImageUtils.generatePublicLocalPath(mContext, localItem,
                        Constants.getSdcardCacheOthersFolder(mContext));
                // With no local path, the position gets a null default entry and is marked
                // successful so that it is not retried.
                if (TextUtils.isEmpty(localPath)) {
                    mCurrentPos.setDefault(true);
                    cacheBitmap(mCurrentPos, getDefaultBitmap());
                    setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                    return;
                }
            } else {
                // A failed download is cached as the default entry and its status is overwritten
                // with success. The failure code is then no longer visible to
                // isDownloadedFailInPos.
                mCurrentPos.setDefault(true);
                cacheBitmap(mCurrentPos, getDefaultBitmap());
                setStatus(mCurrentPos, Constants.Downloader.DOWNLOADED_SUCCESS_STATUS);
                return;
            }

            // A bitmap evicted earlier is reused if the garbage collector has not cleared it. The
            // soft entry is removed in both cases, because the bitmap goes back into the hard
            // cache.
            Bitmap bm = null;
            if (mSoftBitmapCache != null) {
                String key = generateKey(mCurrentPos);
                SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(key);
                if (bitmapReference != null) {
                    bm = bitmapReference.get();
                    mSoftBitmapCache.remove(key);
                }
            }
            // Without an SD card the method returns before reading the file, leaving the position
            // uncached so a later pass can try again.
            if (!CommonUtils.hasSDCard()) {
                return;
            }
            if (bm == null) {
                // Decoding from the file happens only when the soft cache gave nothing back.
                if (mMaxSizeOfBitmap > 0) {
                    bm = ImageUtils.resizePhotoFromLocalFile(localPath, mMaxSizeOfBitmap, null);
                } else {
                    bm = ImageUtils
                            .decodeBitmapFromeLocalFile(localPath, null);
                }
            }
            if (bm != null) {
                cacheBitmap(mCurrentPos, bm);
            }
        }
    }

    /**
     * デコードの位置を決める<br>
     * 1：表示された位置<br> 2：図やはキャッシュの中に存在していない<br> 3：ダイナウンロードに失敗したものも含んでいない<br> 4：ダウンロードに失敗した<br>
     */
    private void findPositionToDecode() {
        // Resets the target first, so an early return leaves mCurrentPos null and doInBackground
        // takes the one-second wait.
        mCurrentPos = null;
        // A new object per call keeps earlier published positions unchanged. The same object is
        // reused across iterations, but the method returns as soon as it assigns it.
        PosValue pos = new PosValue();
        // 表示された画像キャッシュすぐに実行
        for (int i = mFirstVisiblePos; i <= mLastVisiblePos
                || (i < mCurrentVisiblePositions.size() && !mIsEndless); i++) {
            if (i < 0) {
                return;
            }
            if (mCurrentVisiblePositions == null || i >= mCurrentVisiblePositions.size()) {
                return;
            }
            pos.mBannerPos = i;
            pos.mImagePos = mCurrentVisiblePositions.get(i);
            if (canDecodeInPos(pos) && !isExistInCache(pos)) {
                mCurrentPos = pos;
                return;
            }
        }

        // 全部見回り
        if (mCurrentPos == null && mHardBitmapCache != null && mHardBitmapCache.size() < mHardCacheCapacity) {
            for (int j = mFirstVisiblePos; j <= mLastVisiblePos
                    || (j < mCurrentVisiblePositions.size() && !mIsEndless); j++) {
                if (j < 0) {
                    return;
                }
                if (mBanners == null || j >= mBanners.size()) {
                    return;
                }
                ArrayList<Item> items = mBanners.get(j).getItems();
                // アイテムが一つだけの行はスキップ
                if (items != null && items.size()==1) {
                    continue;
                }
                pos.mBannerPos = j;
                // The scan starts at index 1 whatever image is shown, so for a banner showing
                // image 2 it tries 1, 2, 3 and so on in that order.
                for (int index = 1; index < items.size(); index++) {
                    pos.mImagePos = index;
                    if (canDecodeInPos(pos) && !isExistInCache(pos)) {
                        mCurrentPos = pos;
                        return;
                    }
                }
            }
        }
    }

    /**
     * 写真はキャッシュの中に存在しているかどうかの判断をする
     *
     * @param pos 位置
     * @return 写真はキャッシュの中に存在しているかどうか
     */
    public boolean isExistInCache(PosValue pos) {
        // containsKey is used rather than a null check on get, so default positions, stored with a
        // null value, count as present.
        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            // キャッシュに写真があるか確認する
            if (mHardBitmapCache.containsKey(key)) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * positonValueからキーを取得する
     *
     * @param pos
     * @return
     */
    private String generateKey(PosValue pos) {
        if (pos != null) {
            // A banner position of 3 and an image position of 5 give the key "3_5", which
            // generatePosValueFromKey turns back into (3, 5).
            return pos.mBannerPos + "_" + pos.mImagePos;
        } else {
            return null;
        }
    }

    /**
     * キーからpositonValueを取得する
     *
     * @param key
     * @return
     */
    private PosValue generatePosValueFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The first underscore splits the key. A key that starts with an underscore or has none
        // gives null, and releaseBitmapsNotUsed then leaves that entry in place.
        int aPos = key.indexOf("_");
        PosValue posValue = null;
        if (aPos > 0) {
            posValue = new PosValue();
            posValue.mBannerPos = Integer.valueOf(key.substring(0, aPos));
            posValue.mImagePos = Integer.valueOf(key.substring(aPos + 1));
        }
        return posValue;
    }

    /**
     * ダウンロードに失敗かどうかの判断をする
     *
     * @param pos 位置
     * @return ダウンロードに失敗かどうか
     */
    public boolean isDownloadedFailInPos(PosValue pos) {
        if (mBannerStatus == null || pos == null) {
            return false;
        }
        synchronized (mBannerStatus) {
            if (pos.mBannerPos >= 0 && pos.mBannerPos < mBannerStatus.size()) {
                int status = mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos);
                // Any status other than not-downloaded and success counts as failure, so skipped
                // and deleted images are reported here too. A banner index out of range gives
                // false.
                if (status != Constants.Downloader.NOT_DOWNLOADED_STATUS && status != Constants.Downloader.DOWNLOADED_SUCCESS_STATUS) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * ダウンロードに成功かどうかの判断をする
     *
     * @param pos 位置
     * @return ダウンロードに成功かどうか
     */
    public boolean isDownloadedSuccessInPos(PosValue pos) {
        if (mBannerStatus == null) {
            return false;
        }
        synchronized (mBannerStatus) {
            // Only the exact success constant returns true. Every other status, and a banner index
            // past the end, gives false.
            if (pos != null && pos.mBannerPos < mBannerStatus.size()) {
                int status = mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos);
                if (status == Constants.Downloader.DOWNLOADED_SUCCESS_STATUS) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * まだダウンロードNOTチェックかどうかの判断をする
     *
     * @param pos 位置
     * @return まだダウンロードNOTチェックかどうか
     */
    public boolean isNotDownloadedInPos(PosValue pos) {
        if (mBannerStatus == null) {
            return false;
        }
        synchronized (mBannerStatus) {
            // Status 1 is the not-yet-attempted state set by the constructor, and it is the only
            // state findPositionToLoad looks for.
            if (pos.mBannerPos >= 0 && pos.mBannerPos < mBannerStatus.size()
                    && mBannerStatus.get(pos.mBannerPos).getStatus(pos.mImagePos) ==
                    1) {
                return true;
            }
            return false;
        }
    }

    /**
     * まだデコードNOTチェックかどうかの判断をする
     *
     * @param pos 位置
     * @return まだデコードNOTチェックかどうか
     */
    public boolean isNotSkipped(PosValue pos) {
        if (mBannerStatus == null) {
            return false;
        }
        synchronized (mBannerStatus) {
            // Despite its name, this returns true when the image is skipped or deleted.
            // canDecodeInPos therefore negates it to rule those images out.
            if (pos.mBannerPos >= 0 && pos.mBannerPos < mBannerStatus.size()) {
                BannerStatus aBannerStatus = mBannerStatus.get(pos.mBannerPos);
                if (aBannerStatus.getStatus(pos.mImagePos) == Constants.Downloader.SKIP_PHOTO) {
                    return true;
                }
                if (aBannerStatus.getStatus(pos.mImagePos) == Constants.Downloader.PHOTO_IS_DELETED) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 位置によって、一つBitmapを取得
     *
     * @param pos 位置
     * @return Bitmap
     */
    public Bitmap getBitmapFromCache(PosValue pos) {
        if (mHardBitmapCache == null) {
            return null;
        }
        synchronized (mHardBitmapCache) {
            String key = generateKey(pos);
            // キャッシュから写真のデータをゲットする
            if (mHardBitmapCache.containsKey(key)) {
                // A default position returns null here even though isExistInCache reports it as
                // cached. Callers must use isExistInCache to tell the two cases apart.
                return mHardBitmapCache.get(key);
            } else {
                return null;
            }
        }
    }

    /**
     * デフォルトのBitmapを取得する
     *
     * @return デフォルトBitmap
     */
    private Bitmap getDefaultBitmap() {
        // Decoded lazily from the app resource and shared by every default position. releaseMemory
        // recycles it and sets it to null, so the next request decodes it again.
        if (mDefaultBitmap == null) {
            mDefaultBitmap = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.icon_brank);
        }
        return mDefaultBitmap;
    }

    /**
     * サーバーのデータをダウンロードする CURRENT_POSによって、ダウンロードするデータを指定して、ダウンロードする
     *
     * @return ダウンロード・パス
     * @throws ConnectException
     * @throws UnexpectedException
     */
    private String loadItem() throws ConnectException, UnexpectedException, NotFoundException, NoNetworkException, FullSDCardException {
        // The URL only decides whether to fetch at all. The download itself is driven by the
        // item's thumbnail object.
        String url = getUrl(mCurrentPos);
        TopItem<Item> item = mBanners.get(mCurrentPos.mBannerPos);
        if (item == null || item.getItems() == null || mCurrentPos.mImagePos < 0 || mCurrentPos.mImagePos >= item.getItems().size()) {
            return null;
        }
        ItemImage itemImage = item.getItems().get(mCurrentPos.mImagePos).getThumb();

        // An invalid URL returns null with no network access, which setStatusAfterLoading records
        // as a skip or a failure.
        if (CommonUtils.isValidURL(url)) {
            String path = ImageUtils.cachePublicImageRetry(mContext, itemImage,
                    Constants.getSdcardCacheOthersFolder(mContext));
            // The image utility signals a full card with this marker string instead of a path.
            // Turning it into an exception stops the loop through the FullSDCardException handler.
            if (TextUtils.equals("isFullSDcard", path)) {
                throw new FullSDCardException();
            }
            return path;

        } else {
            return null;
        }
    }

    /**
     * 位置のURLを取得
     *
     * @param pos
     * @return URL
     */
    public String getUrl(PosValue pos) {
        // Returns null for a null position, an out-of-range banner or image, or an item without a
        // thumbnail. The thumbnail case is also logged.
        if (pos == null) {
            return null;
        }
        if (mBanners == null || pos.mBannerPos < 0 || pos.mBannerPos >= mBanners.size()) {
            return null;
        }
        TopItem<Item> item = mBanners.get(pos.mBannerPos);
        if (item == null || item.getItems() == null || pos.mImagePos < 0 || pos.mImagePos >= item.getItems().size()) {
            return null;
        }
        if (item.getItems().get(pos.mImagePos).getThumb() != null) {
            return item.getItems().get(pos.mImagePos).getThumb().getPath();
        } else {
            CommonUtils.logInfo(LOG_TAG, "image not found!!! mImagePos:" + pos.mImagePos
                    + " mBannerPos:" + pos.mBannerPos);
            return null;
        }
    }

    /**
     * 位置のitemImageを取得
     *
     * @param pos
     * @return itemImage
     */
    public ItemImage getItemImage(PosValue pos) {
        // Applies the same range checks as getUrl but returns the thumbnail object itself, which
        // decode uses to build the local file path.
        if (pos == null) {
            return null;
        }
        if (mBanners == null || pos.mBannerPos < 0 || pos.mBannerPos >= mBanners.size()) {
            return null;
        }
        TopItem<Item> item = mBanners.get(pos.mBannerPos);
        if (item == null || item.getItems() == null || pos.mImagePos < 0 || pos.mImagePos >= item.getItems().size()) {
            return null;
        }
        return item.getItems().get(pos.mImagePos).getThumb();
    }

    /**
     * 開始位置を決める
     */
    private void findPositionToLoad() {
        // Priority order: shown images of visible banners, then later images of visible banners,
        // then banners after the visible range, then banners before it. Only status-1 images are
        // chosen, and images before a banner's shown index are never picked.
        mCurrentPos = null;
        if (mBanners == null || mCurrentVisiblePositions == null) {
            return;
        }
        PosValue pos = new PosValue();
        // 表示画像は表示された順番によって、ダウンロード
        for (int i = mFirstVisiblePos; i <= mLastVisiblePos; i++) {
            if (i < 0 || i >= mCurrentVisiblePositions.size()) {
                return;
            }
            pos.mBannerPos = i;
            pos.mImagePos = mCurrentVisiblePositions.get(i);
            if (isNotDownloadedInPos(pos)) {
                mCurrentPos = pos;
                return;
            }
        }

        // 表示中のバナーの次の画像
        boolean are_enough_items = true;
        // Round j tries the j-th image after the shown one in each visible banner in turn, so the
        // banners advance together. For example, with shown indices 0 and 2 and sizes 3 and 4,
        // round 1 tries (0+1) and (2+1), round 2 tries only the first banner's index 2, and round
        // 3 finds no item, which ends the loop.
        for (int j = 1; are_enough_items; j++) {
            are_enough_items = false;
            for (int k = mFirstVisiblePos; k <= mLastVisiblePos; k++) {
                if (k < 0) {
                    return;
                }
                if (mCurrentVisiblePositions == null || k >= mCurrentVisiblePositions.size() || mCurrentVisiblePositions.size() == 0) {
                    return;
                }
                ArrayList<Item> items = mBanners.get(k).getItems();
                if (items == null || (mCurrentVisiblePositions.get(k) + j >= items.size())) {
                    continue;
                }
                are_enough_items = true;
                pos.mBannerPos = k;
                pos.mImagePos = mCurrentVisiblePositions.get(k) + j;
                if (isNotDownloadedInPos(pos)) {
                    mCurrentPos = pos;
                    return;
                }
            }
        }

        // 画像の表示の外側の画像
        for (int k = mLastVisiblePos + 1; k < mCurrentVisiblePositions.size(); k++) {
            if (k < 0) {
                return;
            }
            if (mCurrentVisiblePositions == null || k >= mCurrentVisiblePositions.size()) {
                return;
            }
            pos.mBannerPos = k;
            pos.mImagePos = mCurrentVisiblePositions.get(k);
            if (isNotDownloadedInPos(pos)) {
                mCurrentPos = pos;
                return;
            }
        }

        // Same round-robin as above, applied to the banners after the visible range.
        are_enough_items = true;
        for (int i = 1; are_enough_items; i++) {
            are_enough_items = false;
            for (int k = mLastVisiblePos + 1; k < mCurrentVisiblePositions.size(); k++) {
                if (k < 0) {
                    return;
                }
                if (mCurrentVisiblePositions == null || k >= mCurrentVisiblePositions.size() || mCurrentVisiblePositions.size() == 0) {
                    return;
                }
                ArrayList<Item> items = mBanners.get(k).getItems();
                if (items == null || (mCurrentVisiblePositions.get(k) + i) >= items.size()) {
                    continue;
                }
                are_enough_items = true;
                pos.mBannerPos = k;
                pos.mImagePos = mCurrentVisiblePositions.get(k) + i;
                if (isNotDownloadedInPos(pos)) {
                    mCurrentPos = pos;
                    return;
                }
            }
        }


        // 画像の表示前の画像
        for (int k = 0; k < mFirstVisiblePos; k++) {
            if (k < 0) {
                return;
            }
            if (mCurrentVisiblePositions == null || k >= mCurrentVisiblePositions.size()) {
                return;
            }
            pos.mBannerPos = k;
            pos.mImagePos = mCurrentVisiblePositions.get(k);
            if (isNotDownloadedInPos(pos)) {
                mCurrentPos = pos;
                return;
            }
        }

        // If this round-robin also finds nothing, mCurrentPos stays null and the load step is
        // skipped.
        are_enough_items = true;
        for (int i = 1; are_enough_items; i++) {
            are_enough_items = false;
            for (int k = 0; k < mFirstVisiblePos; k++) {
                if (k < 0) {
                    return;
                }
                if (mCurrentVisiblePositions == null || k >= mCurrentVisiblePositions.size() || mCurrentVisiblePositions.size() == 0) {
                    return;
                }
                ArrayList<Item> items = mBanners.get(k).getItems();
                if (items == null || (mCurrentVisiblePositions.get(k) + i) >= items.size()) {
                    continue;
                }
                are_enough_items = true;
                pos.mBannerPos = k;
                pos.mImagePos = mCurrentVisiblePositions.get(k) + i;
                if (isNotDownloadedInPos(pos)) {
                    mCurrentPos = pos;
                    return;
                }
            }
        }
    }

    /**
     * ダウンロード状態を未ダウンロードに戻す
     */
    public final void resetStatus() {
        // Every entry goes back to not-downloaded, so the loop attempts each image again. Cache
        // keys are left as they are, so decode still skips positions that are already cached.
        if (mBannerStatus == null || mBannerStatus.size() == 0) {
            return;
        }
        for (int i = 0; i < mBannerStatus.size(); i++) {
            for (int j = 0; j < mBannerStatus.get(i).mStatus.size(); j++) {
                mBannerStatus.get(i).setStatus(j, Constants.Downloader.NOT_DOWNLOADED_STATUS);
            }
        }
    }

    /**
     * itemsを設定する
     *
     * @param items
     */
    public void setItems(ArrayList<TopItem<Item>> items) {
        // Status lists are sized only in the constructor, and this swap does not resize them.
        mBanners = items;
    }


    /**
     * Bitmap　を管理する
     */
    public void releaseMemory() {
        // Called by setStop. It recycles all bitmaps the task holds, in the hard cache, the soft
        // cache and the shared default.
        CommonUtils.logInfo(LOG_TAG, "[releaseMemory] is called. class:" + this);
        if (mHardBitmapCache == null) {
            return;
        }
        synchronized (mHardBitmapCache) {
            // もしあり、すべてのcache Bitmapを削除する
            Set<Map.Entry<String, Bitmap>> tents = mHardBitmapCache.entrySet();
            // Only non-null entries are recycled and removed. Null-valued default keys stay, so
            // those positions still count as cached. Keys are collected first because removing
            // during iteration over a HashMap entry set throws ConcurrentModificationException.
            if (tents != null && tents.size() > 0) {
                ArrayList<String> deleteKey = new ArrayList<>();
                for (Map.Entry<String, Bitmap> entry : tents) {
                    Bitmap bitmap = entry.getValue();
                    if (bitmap != null) {
                        bitmap.recycle();
                        deleteKey.add(entry.getKey());
                    }
                }
                for (String key : deleteKey) {
                    mHardBitmapCache.remove(key);
                }
            }
            // Soft entries are recycled when their referent is still reachable. The map is then
            // cleared and set to null, so decode and releaseBitmapsNotUsed skip this tier from now
            // on.
            if (mSoftBitmapCache != null) {
                Set<Map.Entry<String, SoftReference<Bitmap>>> set = mSoftBitmapCache.entrySet();
                if (set != null && set.size() > 0) {
                    for (Map.Entry<String, SoftReference<Bitmap>> entry : set) {
                        SoftReference<Bitmap> bitmapRef = entry.getValue();
                        if (bitmapRef != null) {
                            Bitmap bitmap = bitmapRef.get();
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
        // The default bitmap is recycled last. getDefaultBitmap will decode a new one if decode
        // needs it again.
        if (mDefaultBitmap != null) {
            mDefaultBitmap.recycle();
            mDefaultBitmap = null;
        }
    }

    /**
     * Pausing does not end the task. doInBackground keeps looping and sleeping until the flag is
     * cleared or the task is stopped.
     */
    public void setIsPause(boolean pause) {
        mIsPause = pause;
    }

    /**
     * Called by cacheBitmap when the hard cache is full. It frees slots held by bitmaps whose
     * position is not displayed, and leaves displayed bitmaps and null default entries in place.
     */
    private synchronized void releaseBitmapsNotUsed() {
        if (mHardBitmapCache == null) {
            return;
        }
        synchronized (mHardBitmapCache) {
            Set<Map.Entry<String, Bitmap>> tents = mHardBitmapCache.entrySet();
            ArrayList<String> deleteKey = new ArrayList<>();
            for (Map.Entry<String, Bitmap> entry : tents) {
                Bitmap bitmap = entry.getValue();
                PosValue posValue = generatePosValueFromKey(entry.getKey());
                // An entry is evicted only when it holds a real bitmap, its key parses, and its
                // position is not one of the images currently shown.
                if (bitmap != null && posValue != null && !isPositionDisplaying(posValue)) {
                    // Evicted bitmaps go into the soft cache so that decode can reuse them. The
                    // shared default bitmap is dropped instead, since it can be fetched again.
                    if (bitmap != mDefaultBitmap && mSoftBitmapCache != null) {
                        mSoftBitmapCache.put(entry.getKey(), new SoftReference<>(bitmap));
                    }
                    deleteKey.add(entry.getKey());
                }
            }

            // Removal happens after iteration, for the same reason as in releaseMemory.
            for (String key : deleteKey) {
                mHardBitmapCache.remove(key);
            }
        }
    }

    /**
     * A position counts as displayed only when its banner is within first..last and its image is
     * the one currently shown for that banner. Other images of a visible banner can still be
     * evicted.
     */
    private boolean isPositionDisplaying(PosValue pos) {
        return (pos != null && pos.mBannerPos >= mFirstVisiblePos && pos.mBannerPos <= mLastVisiblePos && mBannerStatus != null && pos.mBannerPos < mBannerStatus.size() && pos.mImagePos == mCurrentVisiblePositions.get(pos.mBannerPos));
    }

    /**
     * Holds one status code per item of a banner, in the same index order as the banner's item
     * list.
     */
    class BannerStatus {
        /**
         * 画像ごとのステータス
         * 1：未ダウンロード 2：ダウンロード完了 3：URL失敗 4：接続失敗 6：写真削除済み 7：デフォルト表示
         */
        ArrayList<Integer> mStatus;

        public BannerStatus() {
            mStatus = new ArrayList<>();
        }

        private void add(int status) {
            if (mStatus != null) {
                mStatus.add(status);
            }
        }

        /**
         * An out-of-range index gives -1, which matches none of the checks for not-downloaded,
         * success, skipped or deleted.
         */
        private int getStatus(int pos) {
            if (pos < 0 || mStatus == null || pos >= mStatus.size()) {
                return -1;
            }
            return mStatus.get(pos);
        }

        /**
         * Writes to an index outside the list are ignored, so the list never grows after
         * construction.
         */
        private void setStatus(int pos, int status) {
            if (pos < 0 || mStatus == null || pos >= mStatus.size()) {
                return;
            }
            mStatus.set(pos, status);
        }
    }

}
