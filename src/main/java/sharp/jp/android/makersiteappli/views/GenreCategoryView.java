/*
 * Shows category items as circular-icon cards under a titled section. setTopItemDataList wraps
 * copies of the items into one TopItem group. initView inflates a section per non-empty group and
 * a card per item, with a click that opens the item through a TransitionObject, and records a
 * ContentViewHolder per card. startDownloader starts a DownloaderGenreCategory over the groups,
 * and updateView, given a PosValue, draws the cached bitmap or a default icon into the matching
 * holder. The order is: set the data, call initView, and call setDownloadListener before
 * startDownloader.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderGenreCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.CategoryItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

public class GenreCategoryView extends LinearLayout {

	private static final String LOG_TAG = "GenreCategoryView";

	protected Context mContext;

	protected LayoutInflater mInf;

	/**
	 * Becomes null after setTopItemDataList(null), which makes initView, updateView and
	 * startDownloader return at once.
	 */
	protected ArrayList<TopItem<CategoryItem>> mItemDataList;

	/**
	 * One list of holders per section actually built, in card order. updateView indexes it as
	 * [banner position][image position].
	 */
	private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<ArrayList<ContentViewHolder>>();

	private DownloaderGenreCategory mDownloader;

	protected DownloadListener mDownloadListener;

	public GenreCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemDataList = new ArrayList<TopItem<CategoryItem>>();
	}

	/**
	 * Each call appends one more group titled with the genre category string. Items are copied
	 * into new objects with their title set from the item name, so the caller's objects are not
	 * changed.
	 */
	public void setTopItemDataList(
			ArrayList<CategoryItem> dataList, int sizeForAnalytics) {

		if (dataList == null) {
			mItemDataList.clear();
			mItemDataList = null;
			return;
		}

		TopItem<CategoryItem> item = new TopItem<CategoryItem>();
		item.setContentTitle(mContext
				.getResources().getString(R.string.content_genre_category_title));

		ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

		CategoryItem catetoryData;
		for (CategoryItem from : dataList) {
			catetoryData = new CategoryItem();
			from.copyTo(catetoryData);
			catetoryData.setTitle(from.getItemName());
			items.add(catetoryData);
		}
		item.setItems(items);

		mItemDataList.add(item);
	}

	public void initView(final Runnable listener, GoogleAnalytics2.BootFrom bootFrom, final String mainTitle) {

		if (mItemDataList == null) {
			return;
		}
		// Holders are rebuilt on every call to match the sections built below.
		if (mViewHolders != null) {
			mViewHolders.clear();
		}

		for (int i = 0; i < mItemDataList.size(); i++) {
			final TopItem topItem = mItemDataList.get(i);
			// Null or empty groups get neither a section nor a holder list.
			if (topItem == null) {
				continue;
			}
			if (topItem.getItems() == null
					|| topItem.getItems().size() <= 0) {
				continue;
			}

			//CategoryLayoutをinflate
			LinearLayout categoryLayout = (LinearLayout) mInf.inflate(
					R.layout.genre_category_view, this, false);
			LinearLayout contentListLayout = (LinearLayout) categoryLayout.findViewById(R.id.content_list);

			ArrayList<ContentViewHolder> cardViewHolder = new ArrayList<ContentViewHolder>();

			for (int j = 0; j < topItem.getItems().size(); j++) {
				CategoryItem item = (CategoryItem) topItem.getItems().get(j);
				//View生成
				ViewGroup itemView = createItemView(item, contentListLayout);
				//フォーカス可能に
				itemView.setFocusable(true);
				// Each card is focusable and does not take its pressed or focused state from its
				// parent, so it shows only its own state.
				itemView.setDuplicateParentStateEnabled(false);
				String binaryData = ((CategoryItem) topItem.getItems().get(j)).getBinaryData();
				// Keeps the first comma-separated value of the decoded genre id. For example,
				// "12,34" gives "12".
				final String genreId = CommonUtils.getGenreIdFromBinaryData(binaryData).split(",")[0];
				//データの設定
				final TransitionObject obj = new TransitionObject(j, ((CategoryItem) topItem.getItems().get(j)).getId()
						, mItemDataList.get(i).getItems().get(j).getTitle()
						, mItemDataList.get(i).getItems().get(j).getBinaryData()
						, mItemDataList.get(i).getItems().get(j).getSubData()
						, mItemDataList.get(i).getItems().get(j).getContentType()
						, ((CategoryItem) topItem.getItems().get(j)).getNeedAuth()
						, genreId
						, ((CategoryItem) topItem.getItems().get(j)).getGiftPoint()
						, ((CategoryItem) topItem.getItems().get(j)).getScoringTarget());
				//アナリティクス用
				obj.setFromActivity(bootFrom.value());

				//item設定
				itemView.setTag(obj);
				// The click reads the TransitionObject back from the view's tag, records the
				// operation with the group's title, and then changes screen. mContext must be an
				// Activity for the cast.
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						StoringLogUtils.storingUserOperationArea(mContext, "コンテンツ"
								, StoringLogUtils.convertScreenName(2, mainTitle)
								, topItem.getContentTitle());
						//直接画面遷移
						CommonUtils.transitScreen((Activity) mContext, (TransitionObject) v.getTag(), true);
					}
				});

				ContentViewHolder holder = new ContentViewHolder();
				holder.mImage = (ImageView) itemView.findViewById(R.id.content_icon);
				holder.mLoadUrl = true;
				holder.mItemView = itemView;
				holder.mId = ((CategoryItem) topItem.getItems().get(j)).getId();
				holder.mBinaryData = ((CategoryItem) topItem.getItems().get(j)).getBinaryData();
				holder.mSubData = ((CategoryItem) topItem.getItems().get(j)).getSubData();
				holder.mContentType = ((CategoryItem) topItem.getItems().get(j)).getContentType();
				holder.mContentTitle = ((CategoryItem) topItem.getItems().get(j)).getTitle();
				holder.mGiftPoint = ((CategoryItem) topItem.getItems().get(j)).getGiftPoint();
				holder.mSize = ((CategoryItem) topItem.getItems().get(j)).getSize();
				cardViewHolder.add(holder);

				contentListLayout.addView(itemView);
			}

			// The section title is shown only when the group title is non-null and non-empty;
			// otherwise it is hidden.
			if (topItem.getContentTitle() != null && !topItem.getContentTitle().equals("")) {
				TextView titleView = (TextView) categoryLayout.findViewById(R.id.category_section_title);
				titleView.setText(topItem.getContentTitle());
				titleView.setVisibility(View.VISIBLE);
			} else {
				categoryLayout.findViewById(R.id.category_section_title).setVisibility(View.GONE);
			}
			mViewHolders.add(cardViewHolder);

			this.addView(categoryLayout);
		}
	}

	private String generateGenreId(String binaryData) {
		return "genre_id=" + binaryData;
	}

	private ViewGroup createItemView(CategoryItem imageData, LinearLayout contentListLayout) {
		FrameLayout cardLayout = (FrameLayout) mInf.inflate(R.layout.card_category, contentListLayout, false);

		TextView contentTitle = (TextView) cardLayout.findViewById(R.id.content_title);
		contentTitle.setText(imageData.getTitle());

		return cardLayout;
	}

	/**
	 * Returns without change until startDownloader has created a downloader. The banner position
	 * selects the holder list and the image position selects the card within it.
	 */
	public void updateView(PosValue value) {
		CommonUtils.logInfo(LOG_TAG, "updateView in");
		if (mItemDataList == null) {
			return;
		}

		if (mDownloader == null) {
			return;
		}

		ContentViewHolder holder = null;

		if (mViewHolders.get(value.getBannerPos()) == null) {
			return;
		}

		holder = mViewHolders.get(value.getBannerPos()).get(value.getImagePos());

		if (holder == null) {
			return;
		}

		// Reads the cache and sets the image while holding the downloader's lock, so this does not
		// interleave with other code that synchronizes on the same object.
		synchronized (mDownloader) {

			Bitmap bitmap = mDownloader.getBitmapFromCache(value);

			CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = "
					+ value.getBannerPos() + ", mImageValue = " + value.getImagePos());

			if (bitmap != null) {

				// A recycled bitmap cannot be drawn, so the card keeps its current image.
				if (bitmap.isRecycled() || holder.mImage == null) {
					return;
				}

				RoundedBitmapDrawable roundedBitmapDrawable =
						RoundedBitmapDrawableFactory.create(getResources(), bitmap);
				roundedBitmapDrawable.setCircular(true);
				roundedBitmapDrawable.setTargetDensity(getResources().getDisplayMetrics());
				holder.mImage.setImageDrawable(roundedBitmapDrawable);

			} else {
				// With no cached bitmap, the default icon is set only when the value asks for it;
				// otherwise the current image stays.
				if (holder.mImage == null || !value.getDefault()) {
					return;
				}

				// デフォルト画像を設定
				Resources resources = getResources();
				Bitmap originBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_default);
				RoundedBitmapDrawable roundedBitmapDrawable =
						RoundedBitmapDrawableFactory.create(resources, originBitmap);
				roundedBitmapDrawable.setCircular(true);
				roundedBitmapDrawable.setTargetDensity(getResources().getDisplayMetrics());
				holder.mImage.setImageDrawable(roundedBitmapDrawable);
			}
		}
	}

	/**
	 * The downloader takes the listener when it is constructed, so set it before startDownloader.
	 */
	public void setDownloadListener( DownloadListener listener ) {
		mDownloadListener = listener;
	}

	public DownloaderGenreCategory getDownloader() {
		return mDownloader;
	}

	public void startDownloader() {

		if ( mItemDataList == null || mItemDataList.size() == 0 ) {
			return;
		}

		// The downloader is created once; later calls do nothing until stopDownloader clears the
		// reference.
		if ( mDownloader == null ) {

			// Passes the item count of the first group, for example 8 when group 0 holds 8 cards.
			mDownloader = new DownloaderGenreCategory(getContext(), mDownloadListener, mItemDataList,
					mItemDataList.get( 0 ).getItems().size(), (GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE)) {
			};

			DeviceInfo device = DeviceInfo.getDeviceInfo( getContext() );
			int version = device.getAndroidSDKVersion();
			mDownloader.startDownload( version );
		}

	}

	/**
	 * resetBitmaps runs even when no downloader exists.
	 */
	public void stopDownloader() {
		// 画像を解放
		resetBitmaps();
		if ( mDownloader == null ) {
			return;
		}

		mDownloader.setStop( true );
		mDownloader.cancel(true);
		mDownloader = null;
	}

	public void resetBitmaps() {
		for  ( int i = 0; i < mViewHolders.size(); i++ ) {
			for ( int j = 0; j < mViewHolders.get(i).size(); j++ ) {

				ContentViewHolder holder =  mViewHolders.get(i).get(j);

				if ( holder == null || holder.mImage == null ) {
					continue;
				}
				// Only the background is cleared; the drawable set by updateView through
				// setImageDrawable is not touched here.
				holder.mImage.setBackgroundDrawable( null );
			}
		}
	}

	/**
	 * Per-card state filled by initView. mImage is where updateView draws.
	 */
	public class ContentViewHolder {
		public ImageView mImage;
		public boolean mLoadUrl;
		public ViewGroup mItemView;
		public String mId;
		public String mBinaryData;
		public String mSubData;
		public String mContentTitle = "";

		public int mContentType;
		public int mKind;
		public int mNeedAuth;
		public int mGiftPoint = -1;
		public int mSize;
	}

	/**
	 *データをリセットする
	 */
	public void resetAllData() {
		// The downloader is left as it is; stopDownloader is the method that stops it.
		if (mItemDataList != null) {
			mItemDataList.clear();
		}
		if (mViewHolders != null) {
			mViewHolders.clear();
		}

		this.removeAllViews();
	}
}
