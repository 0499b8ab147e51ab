/*
 * Gives the Downloader the URL and image of each Preview item. One flag, fixed at construction,
 * picks the small or the large image, and both lookups check the list and position and return null
 * instead of throwing.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.Preview;

public class DownloaderPreview extends Downloader<Preview> {

    /**
     * Both getUrl and getItemImage select by this flag, so the two always refer to the same image.
     */
    private boolean mIsSmallImage;

    /**
     * コンストラクタ
     * 
     * @param context Context
     * @param listener 呼び出しもと設定時のリスナー
     * @param items 表示する情報
     * @param screenSize 表示画面のサイズ
     * @param imagePreSize 一度にキャッシュするイメージ数
     * @param isSmallImage 小画像（true）、大画像（false）
     * @param enableDiskCache ディスクキャッシュ
     * @param enableHardCache メモリ(Bitmap)キャッシュ
     * @param enableSoftCache メモリ(SoftReference)キャッシュ
     */
    public DownloaderPreview(Context context, DownloadListener listener,
            ArrayList<Preview> items, int screenSize, int imagePreSize,
            boolean isSmallImage, boolean enableDiskCache, boolean enableHardCache,
            boolean enableSoftCache) {
        super(context, listener, items, screenSize, imagePreSize, enableDiskCache,
                enableHardCache, enableSoftCache);
        mIsSmallImage = isSmallImage;
    }
    
	/**
	 * 指定位置の画像のURLを取得する。
	 *
	 * @param position 指定位置
	 * @return ロードするURL
	 */
	@Override
	public String getUrl(int position) {
       
        String url = null;
        if (mItems == null) {
            return null;
        }

        // Out-of-range positions return null; for example, position 3 with 3 items gives null.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }

        ItemImage image;
        // 指定画像(大 or 小)のURLを取得する。
        if (mIsSmallImage) {
            image = mItems.get(position).getSmallImage();
        } else {
            image = mItems.get(position).getLagerImage();
        }
        
		// A missing image leaves url null, the same result as a bad position.
		if (image != null) {
			url = image.getPath();
		}

		return url;
	}

	@Override
	public ItemImage getItemImage(int position) {
        if (mItems == null) {
            return null;
        }

        // Same bounds rule as getUrl, so a null return here matches a null URL there.
        if (position < 0 || position >= mItems.size()) {
            return null;
        }

        // 指定画像(大 or 小)を取得する。
        if (mIsSmallImage) {
        	return mItems.get(position).getSmallImage();
        } else {
        	return mItems.get(position).getLagerImage();
        }
	}
}
