/*
 * Shows one ad banner and opens its target when tapped, built the same way as AdAreaView but
 * without the usage-statistics branch and the operation logging on tap. initView stores the
 * activity and wraps the single TopItem for the downloader. startDownloader creates one
 * downloader, and its listener sets the cached bitmap as background or falls back to a default
 * icon. stopDownloader cancels and clears it so it can be started again.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderOfTelraBexArea;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.ErrorTableUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * 広告領域のview
 * 
 * 
 */
public class AdAreaViewFp extends ImageView {
	/**
	 * Capacity handed to DownloaderOfTelraBexArea for its cache.
	 */
	private static final int HAR_CACHE_CAPACITY = 20;
	/**
	 * One-element list built by initView; startDownloader returns early until it is set.
	 */
	private ArrayList<TopItem<Item>> mItems;

	/** ダウンローダーオブジェクト(インタースペース) */
	private DownloaderOfTelraBexArea mDownloaderTelrabexArea;
	/** ベースアクティビティ */
	private BaseActivity mActivity;

	private GoogleAnalytics2 ga2Obj = null;

	public AdAreaViewFp(Context context, AttributeSet attrs) {
		super(context, attrs);
		ga2Obj = GoogleAnalytics2.getInstance(context);
	}

	/**
	 * 初期化
	 * 
	 * @param activity
	 * @param topItem
	 */
	public void initView(final BaseActivity activity, final TopItem<Item> topItem) {
		mItems = new ArrayList<TopItem<Item>>();
		mItems.add(topItem);

		mActivity = activity;

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				if (!CommonUtils.isNetworkConnected(getContext())) {
					activity.mDialogManager.show_ui_error_18();
					return;
				}

				// Requires at least one item in the TopItem; only the first is used.
				Item item = topItem.getItems().get(0);


				// Every tap that passes the network check becomes a transition, with the genre
				// forced to "902" below.
				TransitionObject obj = new TransitionObject(0, item.getId(),
						item.getTitle(), item.getBinaryData(), item.getSubData(), item.getContentType(), item
								.getNeedAuth(), 2, item.getGiftPoint(), item.getScoringTarget());
				// ジャンルIDを固定で設定
				obj.setGenreId("902");

				// Titled items add detail and content to analytics; untitled ones record only the
				// TOP place.
				if (item.getTitle() != null && !item.getTitle().equals("")) {
					ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
					ga2Obj.setDetail(true);
					ga2Obj.setContent(item.getId(), item.getTitle());
				} else {
					ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
				}
				activity.transitScreen(obj, true, null);

			}
		});
	}

	/**
	 * ダウンロードリスナー
	 */
	private DownloadListener mDownloadListener = new DownloadListener() {

		@Override
		public void onFinishDownload(Object result) {
			// The result is the finished item's index, used as the bitmap cache key.
			int position = (Integer) result;

			if (mDownloaderTelrabexArea != null) {
				// Locks the downloader so this cache read doesn't overlap with other code that
				// synchronizes on it.
				synchronized (mDownloaderTelrabexArea) {
					// バナーのビットマップ取得
					Bitmap bmp = mDownloaderTelrabexArea.getBitmapFromCache(position);

					if (bmp != null) {
						ImageUtils.adjustBannerSize(AdAreaViewFp.this, bmp);
						if (!bmp.isRecycled()) {
							setBackgroundDrawable(new BitmapDrawable(bmp));
						}

					} else {
						ViewGroup.LayoutParams lp = getLayoutParams();
						int width = getWidth();
						lp.width = width;
						// Height in dp for the default icon, 58 or 100 on tablets, converted to
						// pixels for the current density.
						int px = 58;
						if (DeviceInfo.isTablet(mActivity)) {
							px = 100;
						}
						lp.height = (int) ImageUtils.convertDp2Px(px, mActivity);
						setLayoutParams(lp);
						
						setBackground(getResources().getDrawable(R.drawable.icon_default));
					}
				}
			}
		}

		@Override
		public void onFinishApp() {
			// Records first run as done before raising the downloader error dialog.
			PreferenceUtils.saveFirstTimeRun(mActivity, true);// 初回起動実行済み

			ErrorTableUtils.setDialogWithErrorCode(mActivity, "failedDownloaderErrorCode", true);
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onFinish() {

		}

		@Override
		public void onFullSDCard() {

		}
	};

	/**
	 * ダウンロード開始
	 */
	public void startDownloader() {
		if (mItems == null || mItems.size() == 0) {
			return;
		}

		// Creates only one downloader; further calls are ignored until stopDownloader clears it.
		if (mDownloaderTelrabexArea == null) {
			mDownloaderTelrabexArea = new DownloaderOfTelraBexArea(getContext(), mDownloadListener, mItems,
					HAR_CACHE_CAPACITY, GalapagosApplication.TOP_BANNER_IMAGE_SIZE, false, false, false,
					Constants.ScreenType.TOP_SCREEN, false);

			DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getContext());
			int sdkVer = deviceInfo.getAndroidSDKVersion();
			mDownloaderTelrabexArea.startDownload(sdkVer);
		}
	}

	/**
	 * ダウンロードキャンセル
	 */
	public void stopDownloader() {
		if (mDownloaderTelrabexArea != null) {
			// インタースペース担当
			mDownloaderTelrabexArea.setStop(true);
			mDownloaderTelrabexArea.cancel(true);
			// Nulling the field lets a later start build a new downloader and makes pending
			// callbacks return without work.
			mDownloaderTelrabexArea = null;
		}
	}

}
