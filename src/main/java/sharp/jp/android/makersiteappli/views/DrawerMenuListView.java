/*
 * Loads a thumbnail for each drawer menu item through a DownloaderDrawerMenuList and collects each
 * finished one as a NaviIconImage paired with the item's id. When the downloader reports
 * completion, the collected list is handed to the caller's DrawerMenuListDownloadListener. Call
 * setActivity and setDataList before startDownloader, because the downloader and the device lookup
 * are built from the activity and the current item list. The download callbacks share mDragItems
 * and mIconList with the view and read them under the downloader's lock.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderDrawerMenuList;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.NaviIconImage;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

public class DrawerMenuListView extends ExpandableListView {

	private static final String LOG_TAG = DrawerMenuListView.class.getSimpleName();

	private static final int HAR_CACHE_CAPACITY = 30;

	private ArrayList<TopDragItem> mDragItems = new ArrayList<TopDragItem>();

	protected DownloaderDrawerMenuList mDownloader;

	private ArrayList<NaviIconImage> mIconList = null;

	private DrawerMenuListDownloadListener mListener;

	private Activity mActivity = null;

	public DrawerMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DrawerMenuListView(Context context) {
		super(context);
	}

	/**
	 * The downloader calls onFinishDownload with a boxed Integer item position for each finished
	 * thumbnail, and calls onFinish once it is done with all of them.
	 */
	private DownloadListener mDownloadListener = new DownloadListener() {
		public void onFinishDownload(Object value) {

			int position = (Integer) value;

			// A position past the end of the current list is dropped. For example, position 5
			// arriving after setDataList replaced the list with 3 items is ignored.
			synchronized (mDownloader) {
				if (mDragItems == null || mDragItems.size() == 0
						|| mDragItems.size() <= position) {
					return;
				}
				try {
					Bitmap bitmap = mDownloader.getBitmapFromCache(mDragItems.get(position).getThumb(), "normal");

					// A missing or recycled bitmap yields no icon, so the final list can hold
					// fewer entries than there are items, in the order the callbacks arrive rather
					// than item order.
					if (bitmap == null || bitmap.isRecycled()) {
						return;
					}

					NaviIconImage naviItem = new NaviIconImage(mDragItems
							.get(position).getId(), new BitmapDrawable(bitmap));
					mIconList.add(naviItem);

				} catch (Exception e) {

				}
			}
		}

		@Override
		public void onFinishApp() {}

		@Override
		public void onFinish() {
			if (mListener != null) {
				mListener.onFinishDownload(mIconList);
			}
		}

		@Override
		public void onCancel() {}

		@Override
		public void onFullSDCard() {
		}
	};

	private void setImageDrawerMenuList(int position, BitmapDrawable bitmapDrawable) {
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Keeps a fresh copy, so later changes to the caller's list are not seen here. A null value
	 * leaves an empty list.
	 */
	public void setDataList(ArrayList<TopDragItem> value) {
		mDragItems = new ArrayList<TopDragItem>();
		if (value != null) {
			mDragItems.addAll(value);
		}
	}

	/**
	 * With no items this returns before storing the listener. When a downloader already exists,
	 * only the listener and the visible range are updated.
	 */
	public void startDownloader(Constants.ScreenType screenType, DrawerMenuListDownloadListener listener) {

		if (mDragItems == null || mDragItems.size() == 0) {
			return;
		}

		mListener = listener;

		if (mDownloader == null) {


			// The icon list is recreated only together with a new downloader, so later calls
			// against the same downloader keep adding to the same list.
			mIconList = new ArrayList<NaviIconImage>();

			mDownloader = new DownloaderDrawerMenuList(mActivity,
					mDownloadListener, mDragItems, HAR_CACHE_CAPACITY,
					GalapagosApplication.TOP_TITLE_IMAGE_SIZE, false, true, false, screenType);

			DeviceInfo device = DeviceInfo.getDeviceInfo(mActivity);
			int version = device.getAndroidSDKVersion();

			mDownloader.startDownload(version);
		}
		// Marks every item as visible, so all thumbnails are wanted at once. For example, 4 items
		// give the range 0 to 3.
		mDownloader.setVisiblePos(0, mDragItems.size() - 1);
	}

	public void stopDownloader() {
		CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloader);
		if (mDownloader == null) {
			return;
		}
		mDownloader.stop();
		// Clearing the reference lets the next startDownloader build a new downloader and a new
		// icon list.
		mDownloader = null;
	}
	public void clear() {
		mDragItems.clear();
		// Unlike stopDownloader, this only drops the reference; the next startDownloader then
		// builds a new downloader.
		mDownloader = null;
	}

	public interface DrawerMenuListDownloadListener {
		public void onFinishDownload(ArrayList<NaviIconImage> naviIconImages);
	}
}
