/*
 * Provides image data for a list of TopItem groups, using the thumbnail of the first Item in each
 * group as the image for that position. The constructor passes every setting to Downloader,
 * including the data-download switch, and keeps the listener so that getUrl can ask the app to
 * finish when the data is malformed.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.TopItem;

public class DownloaderOfTelraBexArea extends Downloader<TopItem<Item>> {
	/**
	 * Kept so getUrl can call onFinishApp before rethrowing.
	 */
	protected DownloadListener mListener;

	/**
	 * コンストラクター
	 * 
	 * @param context Context
	 * @param listener 呼び出しもと設定時のリスナー
	 * @param items 表示する情報
	 * @param itemSize 表示画面のサイズ
	 * @param imagePreSize 一度にキャッシュするイメージ数
	 * @param enableDiskCache ディスクキャッシュ
	 * @param enableHardCache メモリ(Bitmap)キャッシュ
	 * @param enableSoftCache メモリ(SoftReference)キャッシュ
	 * @param type 種別
	 * @param isDataDownloadSwitch データダウンロード切替
	 */
	public DownloaderOfTelraBexArea(Context context,
			DownloadListener listener, ArrayList<TopItem<Item>> items,
			int itemSize, int imagePreSize, boolean enableDiskCache,
			boolean enableHardCache, boolean enableSoftCache, Constants.ScreenType type,
			boolean isDataDownloadSwitch) {
		super(context, listener, items, itemSize, imagePreSize, enableDiskCache,
				enableHardCache, enableSoftCache, type, isDataDownloadSwitch);

		mListener = listener;
	}

	@Override
	public ItemImage getItemImage(int position) {
		// Has no guard, so an empty group or a bad position throws straight to the caller without
		// notifying the listener.
		return mItems.get(position).getItems().get(0).getThumb();
	}

	@Override
	public String getUrl(int position) {
		try {
			return (mItems.get(position).getItems().get(0).getThumb().getPath());
		} catch (NullPointerException e) {
			mListener.onFinishApp();
			throw new NullPointerException();
		} catch (IndexOutOfBoundsException e) {
			mListener.onFinishApp();
			throw new IndexOutOfBoundsException();
		}
	}
}
