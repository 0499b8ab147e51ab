/*
 * Thumbnail downloader for a list of Content: getUrl and getItemImage map a position to the item's
 * thumbnail, returning null for a null list or out-of-range position, and startDownloader begins
 * the inherited download with the device's SDK level.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;

public class DownloaderInformationForCustomer extends Downloader<Content> {
	private static final String TAG = DownloaderInformationForCustomer.class.getSimpleName();

	public DownloaderInformationForCustomer(Context context, DownloadListener listener, ArrayList<Content> items, int cacheCapacity, int maxSizeOfBitmap, boolean isEndless, boolean stop, boolean pause) {

		super(context, listener, items, cacheCapacity, maxSizeOfBitmap, isEndless, stop, pause);
	}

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
	 * A null or empty list only logs an error and nothing is started.
	 */
	public void startDownloader() {
		if (mItems == null || mItems.size() <= 0) {
			Log.e(TAG, "can't start downloader.");
		} else {
			final int version = Build.VERSION.SDK_INT;
			startDownload(version);
		}
	}

}
