/*
 * Prefetches thumbnail images for a list of TopDragItem entries and decodes them into an in-memory
 * Bitmap cache. loadItem(position) makes sure the thumbnail file exists under its public local
 * name, either by renaming a file already named after the image id or by downloading it from its
 * URL. decode(position) then turns that file into a Bitmap and stores it in the hard cache under a
 * key from getKey. isExistInCache and getBitmapFromCache look up the same key, so they must all
 * use the same image type, "normal".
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

public class DownloaderOfBottomScrollBar extends Downloader<TopDragItem> {
    /**
     * ダウンローダ用ログタグ.
     */
    public static final String LOG_TAG = "DownloaderOfBottomScrollBar";
    
	/**
	 * Maps an image id to a stored update string that cacheImage compares with the image's last
	 * update; when null, existing files are reused without any comparison.
	 */
	private HashMap<String, String> mHardCodingImageInfo;

	/**
	 * Chooses the folder cacheImage searches: SH_FOR_YOU_SCREEN uses its own folder, and every
	 * other screen type uses the top item folder.
	 */
	private Constants.ScreenType mScreenType;
	
    /**
     * コンストラクタ
     * 
     * @param context Context
     * @param listener 呼び出しもと設定時のリスナー
     * @param items 表示する情報
     * @param itemSize 表示画面のサイズ
     * @param imageSize 一度にキャッシュするイメージ数
     * @param enableDiskCache ディスクキャッシュ
     * @param enableHardCache メモリ(Bitmap)キャッシュ
     * @param enableSoftCache メモリ(SoftReference)キャッシュ
     * @param screenType 画面種別
     */
    public DownloaderOfBottomScrollBar(Context context, DownloadListener listener,
            ArrayList<TopDragItem> items, int itemSize, int imageSize,
            boolean enableDiskCache, boolean enableHardCache, boolean enableSoftCache, Constants.ScreenType screenType) {
        super(context, listener, items, itemSize, imageSize, enableDiskCache, enableHardCache, enableSoftCache, screenType);
        mScreenType = screenType;
    }


    /**
     * 指定した位置の情報の画像をキャッシュする.
     * 
     * @param position 指定位置
     * @throws ConnectException サーバーに接続できない場合
     * @throws UnexpectedException 予期しない例外
     * @throws NotFoundException 該当するサーバーが存在しない場合
     */
    @Override
    protected void loadItem(int position) throws ConnectException,
            UnexpectedException, NotFoundException, NoNetworkException {
        // Position must be within mItems or get throws; a null entry is skipped without error.
        TopDragItem item = mItems.get(position);
        if (item == null) {
            return;
        }
        cacheImage(item.getThumb());
    }
    
    /**
     * 画像をキャッシュフォルダに用意するメソッド
     * 
     * @param image 表示情報
     * @throws ConnectException サーバーに接続できない場合
     * @throws NotFoundException 該当するサーバーが存在しない場合
     */
    private void cacheImage(ItemImage image) throws ConnectException, NotFoundException, NoNetworkException {
        if (image == null) {
            return;
        }
        String imageFolder = Constants.getSdcardCacheTopItemFolder(mContext);
        if (mScreenType == Constants.ScreenType.SH_FOR_YOU_SCREEN) {
            imageFolder = Constants.getSdcardCacheShForYouItemFolder(mContext);
        }
        // The file found on disk is named only by the image id; generatePublicLocalPath gives the
        // name it is renamed to, and that name is what decode later reads.
        File file = new File(imageFolder + File.separator
                + image.getId());
        // An image whose path is "(local)" is never downloaded; it is only renamed if the id-named
        // file is present.
        if (image.getPath().equals("(local)")) {	// ローカルイメージ
            String localStr = ImageUtils.generatePublicLocalPath(mContext, image, imageFolder);
            if (file.exists()) {
                file.renameTo(new File(localStr));
            }
        } else {
            if (file.exists()) {
                String localStr = ImageUtils.generatePublicLocalPath(mContext, image, imageFolder);
                
                if (mHardCodingImageInfo != null && mHardCodingImageInfo.containsKey(image.getId())) {	//ハードコードイメージ
                    String lastUpdate = image.getLastUpdate();
                	// String comparison is lexicographic, so "100" against "200" is negative and
                	// triggers a re-download, but "9" against "10" is positive. Both values need
                	// the same format and length, and lastUpdate must not be null here or
                	// compareTo throws.
                	if (mHardCodingImageInfo.get(image.getId()).compareTo(lastUpdate) < 0) {		// ローカルにあるイメージがAPK内にあるイメージよりも古い
    	                file.delete();
    	                loadImageWithUrl(image);
                	} else {
                    	file.renameTo(new File(localStr));
                	}
                } else {
                	file.renameTo(new File(localStr));
                }
            } else {
                // With no file on disk, the image is fetched from its URL.
                loadImageWithUrl(image);
            }
        }
    }
    
	/**
	 * Reads only the hard cache and returns null when the bitmap has not been decoded yet;
	 * imageType must match the one decode used ("normal").
	 */
	public Bitmap getBitmapFromCache(ItemImage itemImage, String imageType) {
		if (itemImage == null) {
			return null;
		}
    	int key = getKey(itemImage, imageType);
    	return mHardBitmapCache.get(key);
	}
    
    /**
     * 指定位置の画像がキャッシュされていなければデコードしてキャッシュする.
     * @param position キャッシュしたいインデックス
     */
    @Override
    protected void decode(int position) {
        // Decodes only once the position is marked as downloaded and its bitmap is not yet in the
        // hard cache.
        if (!isExistInCache(position) && isDownloadedSuccessInPos(position)) {
            TopDragItem topDragItem = mItems.get(position);
            if (topDragItem.getThumb() == null) {
                return;
            }
            cacheImageIfNeeded(topDragItem.getThumb(), "normal");
        }
    }
    
    /**
     * 画像をキャッシュするメソッド
     * @param itemImage 表示情報
     * @param imageType 画像タイプ
     */
    private void cacheImageIfNeeded(ItemImage itemImage, String imageType) {
    	if (itemImage == null) {
    		return;
    	}
    	// An image with an empty path gives no file to decode, so it is skipped.
    	if (TextUtils.isEmpty(itemImage.getPath())) {
    		return;
    	}
    	int key = getKey(itemImage, imageType);
    	// キャッシュに存在しない場合
    	if (!mHardBitmapCache.containsKey(key)) {
    		// The file path is built from mCacheFolderPath, which is a different folder from the
    		// one cacheImage picks.
    		decodeImageAndCacheIt(key, ImageUtils.generatePublicLocalPath(mContext, itemImage, mCacheFolderPath));
    	}
    }
    
    /**
     * キャッシュ用のキーを取得するメソッド
     * @param itemImage 表示情報
     * @param imageType 画像のタイプ
     * @return キャッシュ用のキー
     */
    private int getKey(ItemImage itemImage, String imageType) {
		// TODO itemImageのhashCodeメソッドが実装されて入れば、そのハッシュコードを使用したほうが良い
		return (itemImage.getId() + itemImage.getPath() + itemImage.getLastUpdate() + imageType).hashCode();
    }
    
    /**
     * bitmapを作成、もしくはsoftReferenceキャッシュからbitmapを取得して、キャッシュ対象であればキャッシュを行う
     * @param key キャッシュ用のキー
     * @param filePath cacheFolder適用後のファイルパス
     */
    private void decodeImageAndCacheIt(int key, String filePath) {
    	try {
    		// Check empty filepath
    		if (TextUtils.isEmpty(filePath)) {
    			return;
    		}
        	Bitmap bitmap = null;
        	// check bitmap from cache at first.
        	if (mSoftBitmapCache != null) {
        		// A soft-cached bitmap is taken out of the soft cache, so that after caching it
        		// lives only in the hard cache. ref.get() can return null once the bitmap has been
        		// collected, and then it is decoded again.
        		SoftReference<Bitmap> ref = mSoftBitmapCache.get(key);
        		if (ref != null) {
        			bitmap = ref.get();
        			mSoftBitmapCache.remove(key);
        		}
        	}
        	// Without an SD card nothing is cached, even a bitmap just taken from the soft cache.
        	if (!CommonUtils.hasSDCard()) {
        		return;
        	}

    		if (bitmap == null) { // create if get bitmap from cache failed
    			bitmap = decodeBitmap(filePath);
    		}
    		if (bitmap != null) {
    			// cache bitmap
    			cacheBitmap(key, bitmap);
    		}
    	} catch (OutOfMemoryError e) {
    		throw e;
    	}
    }
    
    /**
     * Decode Bitmap with preset static value.
     * @param filePath path of bitmap file.
     * @return @see Bitmap.
     */
    private Bitmap decodeBitmap(String filePath) {
		// A positive mMaxSizeOfBitmap makes the file be decoded resized to that limit; zero or
		// less decodes it at full size.
		if (mMaxSizeOfBitmap > 0) {
			return ImageUtils.resizePhotoFromLocalFile(filePath, mMaxSizeOfBitmap, null);
		} else {
			return ImageUtils.decodeBitmapFromeLocalFile(filePath, null);
		}
    }
    
    /**
     * URLから画像を取得するメソッド
     * 
     * @param image 表示情報
     * @throws ConnectException サーバーに接続できない場合
     * @throws NotFoundException 該当するサーバーが存在しない場合
     */
    private void loadImageWithUrl(ItemImage image) throws ConnectException,
            NotFoundException, NoNetworkException {
    	if (image == null) {
    		return;
    	}
    	// A path that is not a valid URL is silently skipped, so nothing is downloaded and no
    	// exception is raised.
    	if (CommonUtils.isValidURL(image.getPath())) {
            // イメージが存在しない時はダウンロードを行う。
            ImageUtils.cachePublicImageRetry(mContext, image, mCacheFolderPath);
    	}
    }

    /**
     * 指定した位置の情報がキャッシュされているかをチェックする.
     * 
     * @param position 指定位置
     * @return キャッシュされているかの状態<br>
     *         true:状態は良い(キャッシュの引数が１つもない、またはキャッシュされている情報がある)<br>
     *         false:状態は悪い(キャッシュされている情報がない)
     */
	@Override
	public boolean isExistInCache(Integer position) {
		// Reports true when the list is null or empty, or the position is -1 or past the end. For
		// example, position 5 with 3 items returns true, so that decode does nothing there.
		if (mItems != null && mItems.size() != 0) {
			// Unboxing a null position throws NullPointerException.
			int screenPos = position;
		    if (screenPos != -1 && screenPos < mItems.size()) {
		        TopDragItem topDragItem = mItems.get(screenPos);
		        if (topDragItem == null) {
		            return false;
		        }
		        if (topDragItem.getThumb() == null) {
		        	return false;
		        }
		        
		        // Uses the same "normal" type as decode, so a hit here means decode already ran
		        // for this thumbnail.
		        int key = getKey(topDragItem.getThumb(), "normal");
		        if(!mHardBitmapCache.containsKey(key)) {
		        	return false;
		        }
		    }
		}
	    return true;
	}
	
	@Override
	public String getUrl(int position) {
		// not implement
		return null;
	}

	@Override
	public ItemImage getItemImage(int position) {
		// not implement
		return null;
	}
	
	
}
