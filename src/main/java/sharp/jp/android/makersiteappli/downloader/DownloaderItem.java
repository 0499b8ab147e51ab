/*
 * Downloader whose elements must be Item or a subclass: each lookup casts the element to Item to
 * reach its thumbnail path, image and type. A null list, an out-of-range position or a null
 * element yields null, getItemType gives -1 for a null element, and the screen type is only passed
 * on to the base class.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ItemImage;

public class DownloaderItem<T> extends Downloader<T> {

	public DownloaderItem(Context context, DownloadListener listener, ArrayList<T> items, int cacheCapacity, int maxSizeOfBitmap, boolean isEndless, boolean stop, boolean pause,
			Constants.ScreenType screenType) {

		super(context, listener, items, cacheCapacity, maxSizeOfBitmap, isEndless, stop, pause, screenType);
	}

	@Override
	public String getUrl(int position) {
		if (mItems == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		if (mItems.get(position) == null) {
			return null;
		}

		if (((Item) mItems.get(position)).getThumb() == null) {
			return null;
		}
		return ((Item) mItems.get(position)).getThumb().getPath();
	}

	@Override
	public ItemImage getItemImage(int position) {
		if (mItems == null || position < 0 || position >= mItems.size()) {
			return null;
		}
		if (mItems.get(position) == null) {
			return null;
		}
		return ((Item) mItems.get(position)).getThumb();
	}

	@Override
	public int getItemType(int position) {
		if (mItems.get(position) == null) {
			return -1;
		}
		return ((Item) mItems.get(position)).getType();
	}
}
