/*
 * Builds a vertical stack of content sections, one per top item holding at least one entry, each
 * with a row of cards whose layout depends on the entry's kind, content type and section id.
 * setTopItemDataList copies and filters the caller's items into mItemDataList. initView then
 * inflates the sections and records one ContentViewHolder per card in mViewHolders, in build
 * order. startDownloader hands mItemDataList to a DownloaderTopCategory, and updateView, given a
 * PosValue of section and card index, reads that downloader's cached bitmaps and paints them into
 * the matching holder. stopDownloader clears painted icons and drops the downloader, while
 * resetAllData empties the data, holders and child views.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.SoundIncludingActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.AdMobUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

/**
 * バイナリコンテンツ一覧 View class
 */
public class BinaryContentListContentView extends LinearLayout {

	private static final String LOG_TAG = "BinaryContentListContentView";
	/**
	 * Cache capacity handed to the DownloaderTopCategory built in startDownloader.
	 */
	private final static int HAR_CACHE_CAPACITY = 30;
	/**
	 * Filled by setTopItemDataList and set to null when that method gets null, which makes
	 * initView, updateView and startDownloader return at once.
	 */
	protected ArrayList<TopItem<Content>> mItemDataList ;
	protected LayoutInflater mInf;
	protected Context mContext;
	/**
	 * Read only when startDownloader builds the downloader, so it has to be set before that call
	 * to take effect.
	 */
	protected DownloadListener mDownloadListener;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            AttributeSet
	 */
	public BinaryContentListContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext is cast to Activity in click handlers and createItemView, and to
		// SoundIncludingActivity for sound items, so the view must be hosted by such an activity.
		mContext = context;
		mInf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemDataList = new ArrayList<TopItem<Content>>();
	}

	/**
	 * set topItem data simulate setTopItem data list
	 *
	 * @param items
	 */
	public void setTopItemDataList(ArrayList<TopItem<Content>> items) {

		// A null list clears and drops the stored data instead of leaving an empty list.
		if ( items == null ) {
			mItemDataList.clear();
			mItemDataList = null;
			return;
		}

		// Non-null input is appended to what mItemDataList already holds; each TopItem is rebuilt
		// field by field with a fresh list of fresh Content objects, so setKind in createItemView
		// changes these new objects, not the caller's entries.
		for (TopItem<Content> item : items) {
			TopItem<Content> addItem = new TopItem<Content>();
			addItem.setId(item.getId());
			addItem.setPosition(item.getPosition());
			addItem.setSize(item.getSize());
			addItem.setType(item.getType());
			addItem.setContentTitle(item.getContentTitle());
			addItem.setContentDescription(item.getContentDescription());
			ArrayList<Content> dlList = new ArrayList<Content>();
			for (Content content : item.getItems()) {
				// content type 16 is kept only with kind 11, and kind 11 only with content type 16
				if ( ((content.getContentType()==16) && (content.getKind() == 11))
							|| ((content.getContentType()!=16) && (content.getKind() != 11)) ) {
					// For example type 16 with kind 11 is kept, type 16 with kind 3 is dropped,
					// type 5 with kind 11 is dropped, and type 5 with kind 3 is kept.
					Content addContent = new Content();
					content.copyTo(addContent);
					dlList.add(addContent);
				}
			}
			addItem.setItems(dlList);
			mItemDataList.add(addItem);
		}
	}

	/**
	 * ViewHolder class start
	 */
	public class ContentViewHolder {
		/**
		 * Stays null for kinds 8 and 11, which makes updateView and resetBitmaps skip the card's
		 * icon.
		 */
		ImageView mImage;
		/**
		 * Looked up only for kinds 1 and 2; updateView shows it only once a badge bitmap is
		 * cached.
		 */
		ImageView mBadgeImage;
		public String mId;
		public String mBinaryData;
		public String mSubData;
		public int mContentType;
		String mContentTitle = "";
		public int mNeedAuth;
		/**
		 * -1 means no gift icon; any other value makes updateView redraw the icon.
		 */
		int mGiftPoint = -1;
		/**
		 * Card root, which GiftUtil needs to find the gift icon again.
		 */
		ViewGroup mItemView;
	}

	// viewHolder list(same position with mItemDataList)
	// each element need to have 1 ContentViewHolder to show special bitmaps on UI
	private ArrayList<ArrayList<ContentViewHolder>> mViewHolders =new ArrayList<ArrayList<ContentViewHolder>>();

	/**
	 * Must run after setTopItemDataList; inflates one section per non-empty top item and adds it
	 * as a child without removing existing children, while the holder list is cleared and rebuilt.
	 */
	public void initView() {
		if ( mItemDataList == null ) return ;
		if ( mViewHolders != null ) {
			mViewHolders.clear();
		}

		// banner position
		for (int i = 0; i < mItemDataList.size(); i++) {
			TopItem<Content> topItem = mItemDataList.get(i);

			// item data is null, do net generate banner
			if (topItem == null || topItem.getItems() == null || topItem.getItems().size() <= 0) continue;

			// Inflated with attachToRoot false so the section is only added to this view by
			// addView at the end of the loop, after its cards, listeners and title are set.
			LinearLayout view =  (LinearLayout) mInf.inflate(R.layout.binary_content_list_view, this, false);
			LinearLayout listView = (LinearLayout)view.findViewById(R.id.content_list);

			Resources res = getResources();

			//  viewHolders in a banner position
			ArrayList<ContentViewHolder> contentViewHolders = new ArrayList<ContentViewHolder>();

			// item position
			for (int j = 0; j < topItem.getItems().size(); j++) {
				Content item = topItem.getItems().get(j);

				ViewGroup itemView = createItemView(item, listView);
				// A null card ends the whole build, so later cards and sections are not created.
				if (itemView == null) return;

				itemView.setFocusable(true);
				itemView.setDuplicateParentStateEnabled(false);

				// Each card's tag carries its index j in the section plus the entry's ids and
				// data; the click handler reads this tag back to choose the target screen.
				TransitionObject bi = new TransitionObject(j, item.getId(), item.getTitle(),
						item.getBinaryData(), item.getSubData(),
						item.getContentType(), item.getNeedAuth(),
						CommonUtils.generateGenreIdFromContent(item), item.getGiftPoint(), item.getScoringTarget());
				final TransitionObject transObj = bi;
				transObj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());
				itemView.setTag(transObj);
				final Content itemData = item;
				// Cards built by WebViewUtils (kind 8) and AdMobUtils (kind 11) get no click
				// handler here; createItemView has already turned content type 14 into kind 8.
				if (itemData.getKind() != 8 && itemData.getKind() != 11) {
					itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each click first logs the section title with two fixed label
							// strings, then either opens the sound dialog or moves to another
							// screen.
							StoringLogUtils.storingUserOperationArea(mContext,
									"\u30b3\u30f3\u30c6\u30f3\u30c4",
									"\u30d0\u30a4\u30ca\u30ea\u30b3\u30f3\u30c6\u30f3\u30c4\u4e00\u89a7",
									topItem.getContentTitle());
							// ringtone items (except kinds 1 and 2) open the sound download dialog
							if ((topItem.getId().equals("sounds") || (topItem.getId().equals("mixpickup") && itemData.getGenreId() == 8))
									&& itemData.getKind() != 2 && itemData.getKind() != 1) {
								// Requires the hosting activity to be a SoundIncludingActivity;
								// the dialog's dismiss callback redraws this card's gift icon when
								// it carries gift points.
								SoundIncludingActivity act = (SoundIncludingActivity) mContext;
								act.showSoundDownloadingDialog(new SoundIncludingActivity.SoundDownloadCompleteListener() {
									@Override
									public void onDismiss() {
										if ( transObj.getGiftPoint() != -1 ) {
											GiftUtil.updateGiftIcon(itemView, transObj.getGiftPoint(),transObj.getContentId());
										}
									}
								}, itemData.getTitle(), itemData.getId(), itemData.getGiftPoint());
							}else{
								// Section ids map to the same genre numbers as the read-more
								// switch below, e.g. wall_papers gives 2 and sounds gives 8; ids
								// outside the switch, such as mixpickup, skip convertNumber.
								switch (topItem.getId()) {
								case "wall_papers": CommonUtils.convertNumber("2"); break;
								case "dlfont": CommonUtils.convertNumber("7"); break;
								case "sounds": CommonUtils.convertNumber("8"); break;
								case "knowhow": CommonUtils.convertNumber("73"); break;
								case "3d": CommonUtils.convertNumber("6"); break;
								case "apps": CommonUtils.convertNumber("1"); break;
								case "dldic": CommonUtils.convertNumber("4"); break;
								case "mail_materials": CommonUtils.convertNumber("3");  break;
								default: break;
								}
								// The TransitionObject comes from the clicked view's tag, set
								// above.
								CommonUtils.transitScreen((Activity) mContext, (TransitionObject) v.getTag(), true);
							}
						}
					});
				}

				// view Holder
				ContentViewHolder contentViewHolder = new ContentViewHolder();
				// image
				if (itemData.getKind() != 8 && itemData.getKind() != 11) {
					contentViewHolder.mImage = (ImageView)itemView.findViewById(R.id.card_content_normal_item_icon);
				}
				// badge
				if (itemData.getKind() == 2
						|| itemData.getKind() == 1) {
					contentViewHolder.mBadgeImage = (ImageView)itemView.findViewById(R.id.card_content_normal_item_badge);
				}
				contentViewHolder.mItemView = itemView;
				contentViewHolder.mId = itemData.getId();
				contentViewHolder.mBinaryData = itemData.getBinaryData();
				contentViewHolder.mSubData = itemData.getSubData();
				contentViewHolder.mContentType = itemData.getContentType();
				contentViewHolder.mContentTitle = itemData.getTitle();
				// The gift icon is drawn only when gift points differ from -1, and the value is
				// stored so updateView can redraw it.
				if ( itemData.getGiftPoint() != -1 ) {
					contentViewHolder.mGiftPoint = itemData.getGiftPoint();
					GiftUtil.setGiftIcon(itemView, itemData.getGiftPoint(), itemData.getId());
				}

				// Holders are added in card order, so a holder's index equals its entry's index in
				// topItem.getItems().
				contentViewHolders.add(contentViewHolder);

				// addView
				listView.addView(itemView);
			}

			// The mixpickup section gets its own background and no read-more link.
			if ( topItem.getId().equals("mixpickup") ){
				view.setBackgroundColor(res
						.getColor(R.color.area_mixpickup_background_color));
				view.findViewById(R.id.read_more).setVisibility(View.GONE);
				
				//もっと見るがない為、見出しの間隔を下げる
				LinearLayout titleAll = (LinearLayout)view.findViewById(R.id.separator_title_all);
				if( titleAll != null){
					// Only the title's bottom margin is replaced, with
					// top_recommend_title_margin_bottom; the other three margins are kept.
					MarginLayoutParams params = (MarginLayoutParams)titleAll.getLayoutParams();
					params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, getResources()
							.getDimensionPixelSize(R.dimen.top_recommend_title_margin_bottom));
					view.findViewById(R.id.separator_title_all).setLayoutParams(params);
				}
			}else{
				// genre_id stays null for section ids outside this switch.
				String genre_id = null;
				switch (topItem.getId()) {
				case "wall_papers": genre_id = "2";break;
				case "dlfont": genre_id = "7"; break;
				case "sounds": genre_id = "8"; break;
				case "knowhow": genre_id = "73"; break;
				case "3d": genre_id = "6"; break;
				case "apps": genre_id = "1"; break;
				case "dldic": genre_id = "4"; break;
				case "mail_materials": genre_id = "3"; break;
				default: break;
				}
				// The genre number travels in the binary data slot of this TransitionObject, which
				// generateGenreId later turns into a genre_id= pair.
				final TransitionObject readMoreObject = new TransitionObject(100, "", "", genre_id, null, 1, 0, -1, 0);
				view.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
				view.findViewById(R.id.read_more).setTag(readMoreObject);
				view.findViewById(R.id.read_more).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								StoringLogUtils.storingUserOperationArea(mContext,
										mContext.getResources().getString(R.string.read_more_for_binary),
										"\u30d0\u30a4\u30ca\u30ea\u30b3\u30f3\u30c6\u30f3\u30c4\u4e00\u89a7",
										topItem.getContentTitle());
								// The tag object itself is changed, so on the first click "2"
								// becomes "genre_id=2", and later clicks pass "genre_id=2" to
								// convertNumber and keep it unchanged through generateGenreId.
								final TransitionObject bi = (TransitionObject) v.getTag();
								CommonUtils.convertNumber(bi.getBinaryData());
								bi.setBinaryData(generateGenreId(bi.getBinaryData()));
								CommonUtils.transitScreen((Activity) mContext, bi, true);
							}
						});
			}

			// set banner title
			TextView separatorTitle = (TextView) view.findViewById(R.id.separator_title);
			separatorTitle.setText(topItem.getContentTitle());

			// banner viewHolder add
			mViewHolders.add(contentViewHolders);

			// add banner making
			addView(view);
		}
	}
	
	/**
	 * Adds the genre_id= prefix unless that text appears anywhere in the value: "8" gives
	 * "genre_id=8", while "genre_id=8" is returned as is.
	 */
	private String generateGenreId(String binaryData){
		if( binaryData.indexOf("genre_id=") == -1 ){
			binaryData = "genre_id=" + binaryData;
		}
		return binaryData;
	}

	/**
	 * Chooses a card layout by checking, in order, kind 1 or 2, kind 8, kind 11 and then the
	 * entry's top item id, with mixpickup entries routed by genre id; each branch inflates without
	 * attaching, leaving the add to initView.
	 */
	private ViewGroup createItemView(Content item, LinearLayout parent){
		ViewGroup ret = null;

		// Changes the entry itself, so initView's later kind checks also treat type 14 as kind 8:
		// no click handler and no icon holder.
		if (item.getContentType() == 14) {
			item.setKind(8);
		}

		// Kinds 1 and 2 use the PR layout; the shadow shows only with a non-empty title, and the
		// new marker only when the new flag is 1.
		if (item.getKind() == 2
				|| item.getKind() == 1) {
			ret = (FrameLayout) mInf.inflate(
					R.layout.top_card_content_pr, parent, false);
			if (!TextUtils.isEmpty(item.getTitle())) {
				((TextView) ret
						.findViewById(R.id.card_content_feature_article_title))
						.setText(item.getTitle());
				ret.findViewById(R.id.banner_shadow).setVisibility(View.VISIBLE);
			}
			if (item.getNewFlag() == 1) {
				ret.findViewById(R.id.card_content_normal_item_flag_new).setVisibility(View.VISIBLE);
			}
		} else if (item.getKind() == 8
				|| item.getContentType() == 14) {
			ret = (FrameLayout) mInf
					.inflate(R.layout.card_content_webview, parent, false);
			WebViewUtils.bindContentWebView(mContext, (FrameLayout) ret, item);
		} else if (item.getKind() == 11) {
			// Native ad card; requires mContext to be an Activity.
			ret = (LinearLayout) mInf
					.inflate(R.layout.card_content_ad_native_top, parent,
							false);
			AdMobUtils.viewAdNative((Activity) mContext, (LinearLayout) ret,
					item);
		} else {
			// Any other kind needs a non-null top item id, since equals is called on it. In every
			// branch of this chain a large font scale picks the _large layout.
			if (item.getTopItemId().equals("apps")
					|| item.getTopItemId().equals("knowhow")
					|| (item.getTopItemId().equals("mixpickup") && (item.getGenreId() == 1))) {
				if (DeviceInfo.isLargeFontScale(mContext)) {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal_large, parent,
									false);
				} else {
					ret = (FrameLayout) mInf.inflate(R.layout.card_content_normal, parent,
									false);
				}
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_title))
						.setText(item.getTitle());
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_description))
						.setText(item.getDescription());
				if (item.getNewFlag() == 1) {
					ret.findViewById(R.id.card_content_normal_item_flag_new).setVisibility(View.VISIBLE);
					((ImageView)ret.findViewById(R.id.card_content_normal_item_flag_new)).setImageResource(R.drawable.ic_new_badge);
				}
			} else if (item.getTopItemId().equals("wall_papers")
					|| (item.getTopItemId().equals("mixpickup") && (item.getGenreId() == 2))) {
				// Wallpaper entries, including mixpickup genre 2, use the wallpaper layouts; every
				// other branch of this chain uses the card_content_normal layouts.
				if (DeviceInfo.isLargeFontScale(mContext)) {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_wallpaper_large, parent,
									false);
				} else {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_wallpaper, parent,
									false);
				}
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_title))
						.setText(item.getTitle());
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_description))
						.setText(item.getDescription());
				if (item.getNewFlag() == 1) {
					ret.findViewById(R.id.card_content_normal_item_flag_new).setVisibility(View.VISIBLE);
					((ImageView)ret.findViewById(R.id.card_content_normal_item_flag_new)).setImageResource(R.drawable.ic_new_badge);
				}
			} else if (item.getTopItemId().equals("mail_materials")
					|| (item.getTopItemId().equals("mixpickup") && (item.getGenreId() == 3))) {
				if (DeviceInfo.isLargeFontScale(mContext)) {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal_large, parent,
									false);
				} else {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal, parent,
									false);
				}
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_title))
						.setText(item.getTitle());
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_description))
						.setText(item.getDescription());
				if (item.getNewFlag() == 1) {
					ret.findViewById(R.id.card_content_normal_item_flag_new).setVisibility(View.VISIBLE);
					((ImageView)ret.findViewById(R.id.card_content_normal_item_flag_new)).setImageResource(R.drawable.ic_new_badge);
				}
			} else if (item.getTopItemId().equals("sounds")
					|| (item.getTopItemId().equals("mixpickup") && (item.getGenreId() == 8))) {
				if (DeviceInfo.isLargeFontScale(mContext)) {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal_large, parent,
									false);
				} else {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal, parent,
									false);
				}
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_title))
						.setText(item.getTitle());
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_description))
						.setText(item.getDescription());
				if (item.getNewFlag() == 1) {
					ret.findViewById(R.id.card_content_normal_item_flag_new).setVisibility(View.VISIBLE);
					((ImageView)ret.findViewById(R.id.card_content_normal_item_flag_new)).setImageResource(R.drawable.ic_new_badge);
				}
			} else {
				// other items: no new badge
				if (DeviceInfo.isLargeFontScale(mContext)) {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal_large, parent,
									false);
				} else {
					ret = (FrameLayout) mInf
							.inflate(R.layout.card_content_normal, parent,
									false);
				}
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_title))
						.setText(item.getTitle());
				((TextView) ret
						.findViewById(R.id.card_content_normal_item_description))
						.setText(item.getDescription());
			}
		}
		return ret;
	}

	/**
	 * Update a view with a new bitmap. This method should be called in
	 * the UI thread.
	 */
	public void updateView(final PosValue posValue) {

		final String CALLER_TAG = "updateView";
		CommonUtils.logInfo(LOG_TAG, CALLER_TAG + " in");

		// no data return back directly
		if ( mItemDataList == null ) return ;
		// Without a downloader there is no cache to read, e.g. before startDownloader or after
		// stopDownloader.
		if ( mDownloader == null ) return;
		// The section and card indices must lie within mViewHolders, since ArrayList.get throws
		// rather than returning null for an index out of range.
		if (mViewHolders.get(posValue.getBannerPos()) == null ) return;
		final ContentViewHolder viewHolder = mViewHolders.get(posValue.getBannerPos())
				.get(posValue.getImagePos());
		if (viewHolder == null) return ;

		// The gift icon is redrawn even when no bitmap is cached yet.
		if (viewHolder.mGiftPoint != -1) {
			GiftUtil.updateGiftIcon(viewHolder.mItemView, viewHolder.mGiftPoint, viewHolder.mId);
		}

		// with same element(one element only set one bitmap on Image) lock
		synchronized (mDownloader) {
			// Reading the cache and setting the drawables happen under a lock on the downloader
			// object, so concurrent calls apply images one at a time.
			Bitmap bitmap = mDownloader.getBitmapFromCache(posValue);
			Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(posValue);
			CommonUtils.logInfo(LOG_TAG, CALLER_TAG + ":getBitmapFromCache mBannerPos = " + posValue.getBannerPos() + ", mImageValue = " + posValue.getImagePos());
			// bitmap found in cache
			if (bitmap != null && !bitmap.isRecycled() && (viewHolder.mImage != null)) {
				// set to ImageView
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
				// The bitmap becomes the view's background, not its image source, which is why
				// resetBitmaps clears the background. Recycled bitmaps and cards without an icon
				// view are skipped.
				viewHolder.mImage.setBackgroundDrawable(bitmapDrawable);
			}
			// The badge view is made visible only here, once a bitmap that is not recycled is
			// applied.
			if (null != badgeBitmap && null != viewHolder.mBadgeImage && ! badgeBitmap.isRecycled() ) {
				BitmapDrawable badgeBitmapDrawable = new BitmapDrawable(getResources(),badgeBitmap);
				viewHolder.mBadgeImage.setBackgroundDrawable(badgeBitmapDrawable);
				viewHolder.mBadgeImage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * DownloadListener
	 *
	 * @param downLoadListener
	 */
	public void setDownloadListener(DownloadListener downLoadListener) {
		// Only stored; it reaches a downloader only if set before startDownloader.
		mDownloadListener = downLoadListener;
	}

	/**
	 * get downloader
	 *
	 * @return downloader
	 */
	public DownloaderTopCategory getDownloader() {
		// Null before startDownloader and after stopDownloader.
		return mDownloader;
	}

	/**
	 * start downloader
	 */
	public void startDownloader() {

		// no data return back directly
		if (mItemDataList == null || mItemDataList.size() == 0 )
			return;

		// downloader exist directly return
		if (mDownloader != null )
			return;

		// Built at most once per start: the method returns early when data is null or empty or a
		// downloader already exists. It receives mItemDataList, the listener, a cache capacity of
		// 30 and the top category image size.
		mDownloader = new DownloaderTopCategory(getContext(),mDownloadListener, mItemDataList, HAR_CACHE_CAPACITY,
				GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {
		};

		int osVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion(); // Android SDKのバージョンを取得
		// The SDK level read through DeviceInfo is passed on to startDownload.
		mDownloader.startDownload(osVersion);
	}

	/**
	 * Clears painted icons even when no downloader exists, then flags and cancels the downloader
	 * and drops it, so updateView returns early and a later startDownloader builds a new one.
	 */
	public void stopDownloader() {
		// release bitmap in view
		resetBitmaps();
		// no downloader, return directly
		if ( mDownloader == null ) return ;
		// stop downloader
		mDownloader.setStop(true);
		mDownloader.cancel(true);
		mDownloader = null;
	}

	public void resetBitmaps() {
		// release bitmap in view
		for (int i = 0; i < mViewHolders.size(); i++) {
			for (int j = 0; j < mViewHolders.get(i).size(); j++) {
				ContentViewHolder v = mViewHolders.get(i).get(j);
				// Only icon backgrounds are cleared; badge images and gift icons keep what
				// updateView set, and kinds 8 and 11 have no icon to clear.
				if ( v == null || v.mImage == null )
					continue;
				else
					v.mImage.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Created by startDownloader, cleared by stopDownloader, and used as the lock object in
	 * updateView.
	 */
	private DownloaderTopCategory mDownloader;

	/**
	 * Does not touch mDownloader; after this call initView builds nothing until setTopItemDataList
	 * adds entries again.
	 */
	public void resetAllData() {
		if (mItemDataList != null ) mItemDataList.clear();
		if (mViewHolders != null ) mViewHolders.clear();
		removeAllViews();
	}
}
