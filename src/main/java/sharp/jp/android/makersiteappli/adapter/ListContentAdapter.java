/*
 * Turns content records, from a database Cursor or from an in-memory list of Content objects, into
 * row views for a CustomListView. getView inflates the row layout and caches its child views in a
 * ViewHolder stored as the view's tag. updateView then reads one record, copies its kind, size, id
 * and gift point into the holder, and shows at most one of the normal, feature-article, web-view,
 * native-ad or more-button sub-views. Row images come from the downloader cache and can be
 * refreshed later by updateBitmap using the values kept in the holder. Three rank-change bitmaps
 * are shared by all rows, decoded again on demand and recycled by resetAllBitmaps.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.utils.AdMobUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.RoundDrawable;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.CustomListView;

/**
 * Items in array-list mode are cast to Content in updateView, so T must be Content or a subtype
 * there.
 */
public class ListContentAdapter<T> extends GalapagosAdapter<T>  {
	private static final String LOG_TAG = "ListContentAdapter";

	/**
	 * Starts as the constructor's content type; in per-row genre mode getView overwrites it with
	 * each row's content_genre_id, and the value "3" switches icon/title variants and the
	 * complement background.
	 */
	private String mGenreId;

	/**
	 * Rank-change icons shared by every row; the setRank*Bitmap methods decode them again whenever
	 * they are null or recycled.
	 */
	private Bitmap mRankUpNotify;
	private Bitmap mRankDownNotify;
	private Bitmap mRankNotChangeNotify;

	/**
	 * Adds one trailing row after the list items; only the array-list constructor sets it.
	 */
	private boolean mShowMoreButton = false;
	private Activity mActivityContext;
	/**
	 * When true, getView inflates a fresh layout on every call, because the icon/title variant
	 * depends on the genre of each row.
	 */
	private boolean mCreateLayoutFromGenreId;
	/**
	 * Search lists hide the top padding on row 0 and can give the complement text a translucent
	 * background.
	 */
	private boolean mIsSearchList;

	/**
	 * Caches a row's child views plus the values copied from its last bound Content, so bitmap
	 * refreshes, focus refreshes and resets can work from the view alone.
	 */
	static class ViewHolder {
		LinearLayout mRootView;
		TextView mTvRank;
		ImageView mIvUpDownFlag;
		Space mSpace;
		ImageView mIvIcon;
		TextView mTvTitle;
		TextView mTvDesc;
		ImageView mIvNewFlag;
        ImageView mIvNewFlagFeature;
        ImageView mIvNewFlagFeatureBorder;
		TextView mTvComplement;
        ImageView mIvSpecialFeatureArticleIcon;
        ImageView mIvSpecialFeatureArticleIconBorder;
        ImageView mIvSpecialFeatureArticleGenreIcon;
        ImageView mIvSpecialFeatureArticleGenreIconBorder;
        TextView mTvSpecialFeatureArticleTitle;
        TextView mTvSpecialFeatureArticleTitleBorder;
		/**
		 * Content kind from the last bind; updateBitmap uses it to decide which images to reload.
		 */
		int mType;
		int mPosition;
		/**
		 * Stays -1 until a content row is bound.
		 */
		int mGiftPoint = -1;
		String mId;
		/**
		 * Sizes 4, 5 and 6 select the bordered feature-article layout everywhere this adapter
		 * picks between the two variants.
		 */
		int mSize;

		LinearLayout listContentNormalItem;
		FrameLayout listContentSpecialFeatureArticleItem;
        FrameLayout listContentSpecialFeatureArticleItemBorder;
		FrameLayout listContentWebViewItem;
		LinearLayout listContentAdNativeItem;
		View mMoreButton;
	}

	/*
	 * Create ListContentAdapter by Cursor
	 */
	public ListContentAdapter(Activity context, Cursor cursor, String contentType, boolean isCreateLayoutFromGenreId, boolean bIsSearchList) {
		// Only this constructor can enable per-row genre layouts and the search-list flag; the
		// array-list constructor leaves both false.
		super(context, cursor);
		mCreateLayoutFromGenreId = isCreateLayoutFromGenreId;
		mIsSearchList = bIsSearchList;
		mActivityContext = context;
		initialize(contentType);
	}

	/*
	 * Create ListContentAdapter by ArrayList
	 */
	public ListContentAdapter(Activity context, ArrayList<T> arrayList, boolean showMoreButton, String contentType) {
		// The more-button row exists only in array-list mode, since getCount and updateView count
		// it against mItems.
		super(context, arrayList);
		mShowMoreButton = showMoreButton;
		mActivityContext = context;
		initialize(contentType);
	}

	/**
	 * Decodes the three shared rank icons up front; if memory runs out the error is only logged
	 * and the icons are decoded again lazily when a row needs them.
	 */
	private void initialize(String contentType) {
		try {
			mRankUpNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_up);
			mRankDownNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_down);
			mRankNotChangeNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_unchanged);
			mGenreId = contentType;
		} catch (OutOfMemoryError e){
			LogUtils.logOufOffMemoryError();
		}
	}

	/**
	 * Re-decodes the up icon when resetAllBitmaps has recycled or cleared it, then assigns the
	 * shared bitmap; on OutOfMemoryError the view keeps its previous image.
	 */
	private void setRankUpNotifyBitmap(ImageView ivUpDownNotify) {
		try {
			if (mRankUpNotify == null || mRankUpNotify.isRecycled()) {
				mRankUpNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_up);
			}
			ivUpDownNotify.setImageBitmap(mRankUpNotify);
		} catch (OutOfMemoryError e){
			LogUtils.logOufOffMemoryError();
		}
	}

	/**
	 * Same lazy re-decode pattern as the up icon, for the down icon.
	 */
	private void setRankDownNotifyBitmap(ImageView ivUpDownNotify) {
		try {
			if (mRankDownNotify == null || mRankDownNotify.isRecycled()) {
				mRankDownNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_down);
			}
			ivUpDownNotify.setImageBitmap(mRankDownNotify);
		} catch (OutOfMemoryError e){
			LogUtils.logOufOffMemoryError();
		}
	}

	/**
	 * Same lazy re-decode pattern, for the unchanged icon.
	 */
	private void setRankNotChangeBitmap(ImageView ivUpDownNotify) {
		try {
			if (mRankNotChangeNotify == null || mRankNotChangeNotify.isRecycled()) {
				mRankNotChangeNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_unchanged);
			}
			ivUpDownNotify.setImageBitmap(mRankNotChangeNotify);
		} catch (OutOfMemoryError e){
			LogUtils.logOufOffMemoryError();
		}
	}

	@Override
	public void resetBitmaps(View view) {
		if (null == view) {
			return;
		}
		// The holder is present only on views built by getView, which sets it as the tag.
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder != null) {
		    // Removing images in view holder
            viewHolder.mIvUpDownFlag.setImageBitmap(null);
            viewHolder.mIvIcon.setImageBitmap(null);
            viewHolder.mIvSpecialFeatureArticleIcon.setImageBitmap(null);
            viewHolder.mIvSpecialFeatureArticleIconBorder.setImageBitmap(null);

            // Freeing memory AdMob native ad view
            AdMobUtils.destroyView(viewHolder.listContentAdNativeItem.getTag());
		}
	}

	@Override
	public void resetAllBitmaps() {
		// Lets the base class release its bitmaps first, then recycles the shared rank icons;
		// nulling the fields makes the setRank*Bitmap methods decode fresh copies on the next
		// bind.
		super.resetAllBitmaps();
		if (mRankDownNotify != null) {
			mRankDownNotify.recycle();
			mRankDownNotify = null;
		}
		if (mRankNotChangeNotify != null) {
			mRankNotChangeNotify.recycle();
			mRankNotChangeNotify = null;
		}
		if (mRankUpNotify != null) {
			mRankUpNotify.recycle();
			mRankUpNotify = null;
		}
	}

	@Override
	public Object getItem(int position) {
		try {
			synchronized (mContext) {
				if (!mIsArrayListData) {
					return mCursor.moveToPosition(position);
				} else if (mItems != null) {
					// With 5 items and the more button shown, position 5 is the button row and
					// falls through to null.
					if (!mShowMoreButton || position != mItems.size()) {
						return mItems.get(position);
					}
				}
			}
		} catch (IllegalStateException e) {
			return null;
		}
		return null;
	}


	@Override
	public int getCount() {
		if (mIsArrayListData) {
			if (mItems != null) {
				int contentNum = mItems.size();
				if (mShowMoreButton) {
					contentNum++;
				}
				return contentNum;
			}
		} else if (mCursor != null){
			return mCursor.getCount();
		}
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonUtils.logDebug(LOG_TAG, "get view in position = " + position);
		// If the parent is not a CustomListView the cast exception is swallowed and list stays
		// null, so the click-listener calls below register none.
		CustomListView list = null;
		try{
			list = (CustomListView)parent;
		}
		catch(Exception e){
		}

		ViewHolder viewHolder = null;
		// Recycled views are reused only outside per-row genre mode, because there the icon and
		// title variant is chosen per row at inflation time.
		if (convertView == null || mCreateLayoutFromGenreId) {
			try{
				if(mCreateLayoutFromGenreId){
					// Reads this row's genre under the cursor lock; a closed cursor or negative
					// position keeps the previous genre id.
					synchronized (mCursor) {
						if (!mCursor.isClosed() && position >= 0) {
							mCursor.moveToPosition(position);
							mGenreId = String.valueOf(mCursor.getInt(mCursor.getColumnIndex("content_genre_id")));
				        }
				    }
				}

                convertView = mInflater.inflate(R.layout.list_content_item_app, null);
            } catch (OutOfMemoryError e){
				LogUtils.logOufOffMemoryError();
			}

			viewHolder = new ViewHolder();
			// The inflated root is a LinearLayout; the cast relies on that layout.
			viewHolder.mRootView = (LinearLayout) convertView;

			// setDefaultFocusHighlightEnabled exists only from API 26, so older devices skip the
			// call.
			if(Build.VERSION.SDK_INT>=26){
				viewHolder.mRootView.setDefaultFocusHighlightEnabled(false);
			}
			
			viewHolder.mTvRank = (TextView) convertView.findViewById(R.id.card_content_normal_item_rank);
			viewHolder.mIvUpDownFlag = (ImageView) convertView.findViewById(R.id.card_content_normal_item_rank_up_down_image);
			viewHolder.mSpace = (Space) convertView.findViewById(R.id.card_content_normal_item_space);
			viewHolder.mIvNewFlag = (ImageView) convertView.findViewById(R.id.card_content_normal_item_flag_new);
			viewHolder.mIvNewFlagFeature = (ImageView) convertView.findViewById(R.id.card_content_pr_item_flag_new);
            viewHolder.mIvNewFlagFeatureBorder = (ImageView) convertView.findViewById(R.id.card_content_pr_item_flag_new_border);
			viewHolder.mTvComplement = (TextView) convertView.findViewById(R.id.card_content_normal_item_complement);

			// Under isFP with genre "3" the _fp icon and title are shown instead of the regular
			// ones, and the holder points at whichever pair is visible so binders write to it.
			if(DeviceInfo.getDeviceInfo(mContext).isFP() && mGenreId.equals("3")){
				convertView.findViewById(R.id.card_content_normal_item_icon).setVisibility(View.GONE);
				convertView.findViewById(R.id.card_content_normal_item_icon_fp).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.card_content_normal_item_title).setVisibility(View.GONE);
				convertView.findViewById(R.id.card_content_normal_item_title_fp).setVisibility(View.VISIBLE);
				viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.card_content_normal_item_icon_fp);
				viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.card_content_normal_item_title_fp);
			} else {
				viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.card_content_normal_item_icon);
				viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.card_content_normal_item_title);
			}

			viewHolder.mTvDesc = (TextView) convertView.findViewById(R.id.card_content_normal_item_description);
			viewHolder.mIvSpecialFeatureArticleIcon = (ImageView) convertView.findViewById(R.id.card_content_pr_item_icon);
            viewHolder.mIvSpecialFeatureArticleIconBorder = (ImageView) convertView.findViewById(R.id.card_content_pr_item_icon_border);
            viewHolder.mIvSpecialFeatureArticleGenreIcon = (ImageView) convertView.findViewById(R.id.card_content_pr_item_badge);
            viewHolder.mIvSpecialFeatureArticleGenreIconBorder = (ImageView) convertView.findViewById(R.id.card_content_pr_item_badge_border);
			viewHolder.mTvSpecialFeatureArticleTitle = (TextView) convertView.findViewById(R.id.card_content_feature_article_title);
            viewHolder.mTvSpecialFeatureArticleTitleBorder = (TextView) convertView.findViewById(R.id.card_content_feature_article_title_border);
			viewHolder.listContentSpecialFeatureArticleItem = (FrameLayout) convertView.findViewById(R.id.card_content_feature_article_item);
            viewHolder.listContentSpecialFeatureArticleItemBorder = (FrameLayout) convertView.findViewById(R.id.card_content_feature_article_border_item);
			viewHolder.listContentNormalItem = (LinearLayout) convertView.findViewById(R.id.card_content_normal_item);
			viewHolder.listContentWebViewItem = (FrameLayout) convertView.findViewById(R.id.card_content_webview_item);
			viewHolder.listContentAdNativeItem = (LinearLayout) convertView.findViewById(R.id.card_content_ad_native);

			viewHolder.mMoreButton = convertView.findViewById(R.id.card_content_more_item);


			// Under isFP the whole row is the single click target; otherwise each sub-item is
			// focusable and clickable on its own.
			if (DeviceInfo.getDeviceInfo(mContext).isFP()) {
				viewHolder.mRootView.setOnClickListener(list);
			} else {
				viewHolder.listContentNormalItem.setFocusable(true);
				// Stops each sub-item from mirroring the row's pressed or focused state, so only
				// the touched sub-item shows it.
				viewHolder.listContentNormalItem.setDuplicateParentStateEnabled(false);
				viewHolder.listContentSpecialFeatureArticleItem.setFocusable(true);
				viewHolder.listContentSpecialFeatureArticleItem.setDuplicateParentStateEnabled(false);
                viewHolder.listContentSpecialFeatureArticleItemBorder.setFocusable(true);
                viewHolder.listContentSpecialFeatureArticleItemBorder.setDuplicateParentStateEnabled(false);
				viewHolder.listContentWebViewItem.setFocusable(true);
				viewHolder.listContentWebViewItem.setDuplicateParentStateEnabled(false);
				viewHolder.listContentAdNativeItem.setFocusable(true);
				viewHolder.listContentAdNativeItem.setDuplicateParentStateEnabled(false);
				viewHolder.mMoreButton.setFocusable(true);
				viewHolder.mMoreButton.setDuplicateParentStateEnabled(false);

				// The web-view and native-ad items get no click listener from this adapter.
				viewHolder.listContentWebViewItem.setOnClickListener(null);
				viewHolder.listContentAdNativeItem.setOnClickListener(null);
				viewHolder.mMoreButton.setOnClickListener(list);

				viewHolder.listContentNormalItem.setOnClickListener(list);
				viewHolder.listContentSpecialFeatureArticleItem.setOnClickListener(list);
                viewHolder.listContentSpecialFeatureArticleItemBorder.setOnClickListener(list);
			}

			// Gift icons are set up before any content is bound, using a gift point of 1 and the
			// holder's still-unset id; updateView replaces them with the row's real values.
			LinearLayout giftIconLayout = (LinearLayout) viewHolder.listContentNormalItem.findViewById(R.id.content_info);
			if(giftIconLayout != null){
				GiftUtil.setGiftIconContent(giftIconLayout, 1, viewHolder.mId);
			}

			GiftUtil.setGiftIconBanner(viewHolder.listContentSpecialFeatureArticleItem, 1, viewHolder.mId);
			GiftUtil.setGiftIconBanner(viewHolder.listContentSpecialFeatureArticleItemBorder, 1, viewHolder.mId);

			// The tag must be set here because updateView, updateBitmap, updateViewFp and
			// resetBitmaps all read the holder from it.
			convertView.setTag(viewHolder);
		}

		// Runs for both new and recycled views, so every call rebinds the current position.
		updateView(convertView, position);
		//store initFocusView for Fp
		if(position == 0 && DeviceInfo.getDeviceInfo(mContext).isFP() ){
			mInitFocusViewFp = convertView;
			mInitFocusViewFp.setNextFocusUpId(0);
		}

		return convertView;
	}

	/**
	 * Update bitmap
	 */
    @Override
	public void updateBitmap(View convertView, int position) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			return;
		}
		viewHolder = (ViewHolder) convertView.getTag();
		if (viewHolder == null) {
			return;
		}
		int cardType = viewHolder.mType;
		if (cardType != 3) {
			setBitmapForPos(viewHolder, position);
		}

		if (cardType == 1) {
			setBitmapForPosSpecialFeatureArticle(viewHolder, position);
		} 
	}

   /**
    * Rebinds a view at the position recorded in its holder, for callers that have only the view.
    */
   public void updateViewFp(View view){
       if (view == null) {
           return;
       }
       ViewHolder viewHolder = (ViewHolder) view.getTag();
       if(viewHolder != null ){
           if(viewHolder.mPosition >= 0){
               updateView(view,viewHolder.mPosition);
           }
       }
   }

	/**
	 * Update view
	 */
	@Override
	public void updateView(View convertView, int position) {

		if (mIsArrayListData) {
			synchronized (mItems) {
				if ((mItems.size() == 0) || (position < 0)) {
					return;
				}
			}
		} else {
			synchronized (mCursor) {
				if ((mCursor.isClosed()) || (position < 0)) {
					return;
				}
			}
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		if (viewHolder == null) {
			return;
		}

		// The top padding appears only above row 0, and never in search lists.
		if ((position == 0) && (!mIsSearchList)) {
			convertView.findViewById(R.id.card_content_top_padding).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.card_content_top_padding).setVisibility(View.GONE);
		}

		synchronized (viewHolder) {
			// mShowMoreButton is set only by the array-list constructor, so in cursor mode the
			// short circuit keeps mItems from being read; with 5 items, position 5 is the button
			// row.
			if (mShowMoreButton && (position >= mItems.size())) {
				viewHolder.mMoreButton.setVisibility(View.VISIBLE);
				viewHolder.listContentNormalItem.setVisibility(View.GONE);
				viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
				viewHolder.listContentWebViewItem.setVisibility(View.GONE);
				viewHolder.listContentAdNativeItem.setVisibility(View.GONE);
				// Storing the position lets updateViewFp rebind the button row later.
				viewHolder.mPosition = position;
			} else {
				Content content = null;
				try {
					// Array mode reuses the stored object; cursor mode builds a new Content for
					// each bind by copying the columns of the current row.
					if (mIsArrayListData) {
						synchronized (mItems) {
							content = (Content) mItems.get(position);
						}
					} else {
						synchronized (mCursor) {
							mCursor.moveToPosition(position);
							content = new Content();
							content.setId(String.valueOf(mCursor.getInt(mCursor.getColumnIndex("_id"))));
							content.setKind(mCursor.getInt(mCursor.getColumnIndex("content_kind")));
							content.setHeight(mCursor.getInt(mCursor.getColumnIndex("content_height")));
							content.setLastUpdate(mCursor.getString(mCursor.getColumnIndex("content_last_update")));
							content.setRank(mCursor.getInt(mCursor.getColumnIndex("content_rank")));
							content.setNewFlag(mCursor.getInt(mCursor.getColumnIndex("content_new_flag")));
							content.setUpdownFlag(mCursor.getInt(mCursor.getColumnIndex("content_up_down_flag")));
							content.setTitle(mCursor.getString(mCursor.getColumnIndex("content_title")));
							content.setDescription(mCursor.getString(mCursor.getColumnIndex("content_desc")));
							content.setComplement(mCursor.getString(mCursor.getColumnIndex("content_complement")));
							content.setBinaryData(mCursor.getString(mCursor.getColumnIndex("content_binary_data")));
							// A stored ad_point of -1 is not copied, so the Content keeps its own
							// default gift point.
							final int adPoint = mCursor.getInt(mCursor.getColumnIndex("ad_point"));
							if(adPoint != -1){
								content.setGiftPoint(adPoint);
							}
							content.setSize(mCursor.getInt(mCursor.getColumnIndex("content_size")));
						}
					}
					// These values feed updateBitmap, the gift icon updates and the size-based
					// variant choice below.
					viewHolder.mType = content.getKind();
					viewHolder.mPosition = position;
					viewHolder.mGiftPoint = content.getGiftPoint();
					viewHolder.mId = content.getId();
					viewHolder.mSize = content.getSize();
					// Every case sets all sub-views' visibility, so a recycled row never keeps the
					// previous kind's sub-view on screen; kind 2 and unknown kinds hide
					// everything.
					switch (viewHolder.mType) {
						case 2:
							viewHolder.mMoreButton.setVisibility(View.GONE);
							viewHolder.listContentNormalItem.setVisibility(View.GONE);
							viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                            viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
							viewHolder.listContentWebViewItem.setVisibility(View.GONE);
							viewHolder.listContentAdNativeItem.setVisibility(View.GONE);
							break;
						case 11:
							viewHolder.mMoreButton.setVisibility(View.GONE);
							viewHolder.listContentNormalItem.setVisibility(View.GONE);
							viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                            viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
							viewHolder.listContentWebViewItem.setVisibility(View.GONE);
							viewHolder.listContentAdNativeItem.setVisibility(View.VISIBLE);

							AdMobUtils.viewAdNative(mActivityContext, viewHolder.listContentAdNativeItem, content);
							break;
						case 8:
							viewHolder.mMoreButton.setVisibility(View.GONE);
							viewHolder.listContentNormalItem.setVisibility(View.GONE);
							viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                            viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
							viewHolder.listContentWebViewItem.setVisibility(View.VISIBLE);
							viewHolder.listContentAdNativeItem.setVisibility(View.GONE);
							bindContentWebView(viewHolder, content);
							break;
						case 1:
							viewHolder.mMoreButton.setVisibility(View.GONE);
							viewHolder.listContentNormalItem.setVisibility(View.GONE);
                            // Sizes 4 to 6 show the bordered variant; this test must match the one
                            // in bindContentSpecialFeatureArticle and
                            // setBitmapForPosSpecialFeatureArticle.
                            if (viewHolder.mSize == 4 || viewHolder.mSize == 5 || viewHolder.mSize == 6) {
                                viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                                viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.VISIBLE);
                                GiftUtil.updateGiftIconBanner(viewHolder.listContentSpecialFeatureArticleItemBorder, viewHolder.mGiftPoint, viewHolder.mId);
                            } else {
                                viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.VISIBLE);
                                viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
                                GiftUtil.updateGiftIconBanner(viewHolder.listContentSpecialFeatureArticleItem, viewHolder.mGiftPoint, viewHolder.mId);
                            }

							viewHolder.listContentWebViewItem.setVisibility(View.GONE);
							viewHolder.listContentAdNativeItem.setVisibility(View.GONE);
							bindContentSpecialFeatureArticle(viewHolder, content, position);
							break;
						case 0:
							viewHolder.mMoreButton.setVisibility(View.GONE);
							viewHolder.listContentNormalItem.setVisibility(View.VISIBLE);

							// update gift
							LinearLayout giftIconLayout = (LinearLayout) viewHolder.listContentNormalItem.findViewById(R.id.content_info);
							if(giftIconLayout != null){
								GiftUtil.updateGiftIconContent(giftIconLayout, viewHolder.mGiftPoint, viewHolder.mId);
							}

							viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                            viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
							viewHolder.listContentWebViewItem.setVisibility(View.GONE);
							viewHolder.listContentAdNativeItem.setVisibility(View.GONE);
							bindContentNormal(viewHolder, content, position);
							break;
						default:
							viewHolder.mMoreButton.setVisibility(View.GONE);
							viewHolder.listContentNormalItem.setVisibility(View.GONE);
							viewHolder.listContentSpecialFeatureArticleItem.setVisibility(View.GONE);
                            viewHolder.listContentSpecialFeatureArticleItemBorder.setVisibility(View.GONE);
							viewHolder.listContentWebViewItem.setVisibility(View.GONE);
							viewHolder.listContentAdNativeItem.setVisibility(View.GONE);
							break;
					}
				} catch (IllegalStateException e) {
					CommonUtils.logWarn(LOG_TAG, "Cause IllegalStateException", e);
				} catch (NumberFormatException e) {
					CommonUtils.logWarn(LOG_TAG, "Cause NumberFormatException", e);
				}
			}
		}
	}

	/**
	 * A rank above 0 shows the rank badge and rank-change icon and hides the spacer; rank 0 or
	 * below hides both and shows the spacer instead.
	 */
	private void bindContentNormal(ViewHolder viewHolder, Content content, int position) {
		final int rank = content.getRank();
		if (rank > 0) {
			String rankNum = "" + rank;
			viewHolder.mTvRank.setText(rankNum);
			// Text color is set before the switch so the default branch can override it for ranks
			// above 3.
			viewHolder.mTvRank.setTextColor(Color.parseColor("#FFFFFF"));
			switch (rank) {
				case 1:
					viewHolder.mTvRank.setBackgroundResource(R.drawable.ranking_01);
					break;
				case 2:
					viewHolder.mTvRank.setBackgroundResource(R.drawable.ranking_02);
					break;
				case 3:
					viewHolder.mTvRank.setBackgroundResource(R.drawable.ranking_03);
					break;
				default:
					viewHolder.mTvRank.setBackgroundResource(R.drawable.ranking_other);
					viewHolder.mTvRank.setTextColor(Color.parseColor("#292C31"));
			}
			viewHolder.mTvRank.setVisibility(View.VISIBLE);

			// The rank-change icon is only updated for ranked rows; unranked rows clear it above.
			displayUpdownVoteIcon(viewHolder, content.getUpdownFlag());

			viewHolder.mSpace.setVisibility(View.GONE);
		} else {
			viewHolder.mTvRank.setText("");
			viewHolder.mTvRank.setVisibility(View.GONE);
			viewHolder.mIvUpDownFlag.setImageBitmap(null);
			viewHolder.mIvUpDownFlag.setVisibility(View.GONE);
			viewHolder.mSpace.setVisibility(View.VISIBLE);
		}

		// Loads the icon for this position from the cache, or clears it if none is cached yet.
		setBitmapForPos(viewHolder, position);

		viewHolder.mTvTitle.setText(content.getTitle());
		viewHolder.mTvDesc.setText(content.getDescription());

		String complement = content.getComplement();
		if (complement != null && complement.length() > 0) {
			viewHolder.mTvComplement.setText(complement);
			viewHolder.mTvComplement.setVisibility(View.VISIBLE);
			
			// Translucent white behind the complement applies only to search lists with genre "3"
			// when isFP is false.
			if (mIsSearchList && mGenreId.equals("3") && !DeviceInfo.getDeviceInfo(mContext).isFP()) {
				viewHolder.mTvComplement.setBackgroundColor(Color.argb(180, 255, 255, 255));
			}

		} else {
			viewHolder.mTvComplement.setVisibility(View.GONE);
		}
		
		// The new flag shows only when the flag value is exactly 1.
		if (content.getNewFlag() != 1) {
			viewHolder.mIvNewFlag.setVisibility(View.GONE);
		} else {
			viewHolder.mIvNewFlag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shadow gradient runs top to bottom from fully transparent to partly opaque black, darkening
	 * the image behind the title.
	 */
	private static final int SHADOW_GRADATION_COLOR_START = 0x00000000;
	private static final int SHADOW_GRADATION_COLOR_END = 0x99000000;

	/**
	 * Fills the title and new flag of the bordered or plain variant by size, then loads the
	 * matching image.
	 */
	private void bindContentSpecialFeatureArticle(ViewHolder viewHolder, Content content, int position) {
		if (viewHolder.mSize == 4 || viewHolder.mSize == 5 || viewHolder.mSize == 6) {
            viewHolder.mTvSpecialFeatureArticleTitleBorder.setText(content.getTitle());
            if (content.getNewFlag() != 1) {
                viewHolder.mIvNewFlagFeatureBorder.setVisibility(View.GONE);
            } else {
                viewHolder.mIvNewFlagFeatureBorder.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.mTvSpecialFeatureArticleTitle.setText(content.getTitle());
            if (content.getNewFlag() != 1) {
                viewHolder.mIvNewFlagFeature.setVisibility(View.GONE);
            } else {
                viewHolder.mIvNewFlagFeature.setVisibility(View.VISIBLE);
            }
        }

		setBitmapForPosSpecialFeatureArticle(viewHolder, position);
	}

	private void bindContentWebView(ViewHolder viewHolder, Content content) {
		WebViewUtils.bindContentWebView(mContext, viewHolder.listContentWebViewItem, content);
	}

	/**
	 * Shows the cached icon: the default icon unscaled, any other bitmap scaled to 67dp wide with
	 * its aspect ratio kept and wrapped in a RoundDrawable; with no cached bitmap the icon is
	 * cleared.
	 */
	private void setBitmapForPos(ViewHolder viewHolder, int pos) {
		Bitmap bitmap = mDownloader.getBitmapFromCache(pos);
		try {
			//set ImageView raduis for bitmap load
			final ImageView imageView = viewHolder.mIvIcon;
			final float radius = ImageUtils.getImageRadius(mContext, true);
			if (bitmap != null) {
				Bitmap iconBmp = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.icon_default);
				// The cached bitmap is compared pixel by pixel with a freshly decoded default icon
				// on every call to detect the placeholder.
				if (bitmap.sameAs(iconBmp)) {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmap);
				} else if (!bitmap.isRecycled() && imageView != null) {
					// At density 2, 67dp is 134px; a 268x200 bitmap gets scale 0.5 and becomes
					// 134x100.
					final float imageViewWidth = ImageUtils.convertDp2Px(67.0F, mContext);
					final int bitmapWidth = bitmap.getWidth();
					final float scale = imageViewWidth / bitmapWidth;
					Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
					final RoundDrawable roundedIcon = new RoundDrawable(scaledBmp, radius);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageDrawable(roundedIcon);
				}
			} else {
				imageView.setImageDrawable(null);
			}
		} catch (OutOfMemoryError e) {
			LogUtils.logOufOffMemoryError();
		}
	}

	/**
	 * Picks the bordered or plain views by size, shows the cached image at screen width minus
	 * 26dp, then adds the title shadow and the genre badge; nothing changes when the image is not
	 * yet cached.
	 */
	private void setBitmapForPosSpecialFeatureArticle(ViewHolder viewHolder, int pos) {
	    final FrameLayout card;
	    final ImageView imageView;
	    final TextView title;
	    final int cardShadow;
	    final ImageView imageViewBadge;
		if (viewHolder.mSize == 4 || viewHolder.mSize == 5 || viewHolder.mSize == 6) {
            card = viewHolder.listContentSpecialFeatureArticleItemBorder;
            imageView = viewHolder.mIvSpecialFeatureArticleIconBorder;
            title = viewHolder.mTvSpecialFeatureArticleTitleBorder;
            cardShadow = R.id.card_content_shadow_border;
            imageViewBadge = viewHolder.mIvSpecialFeatureArticleGenreIconBorder;
        } else {
            card = viewHolder.listContentSpecialFeatureArticleItem;
            imageView = viewHolder.mIvSpecialFeatureArticleIcon;
            title = viewHolder.mTvSpecialFeatureArticleTitle;
            cardShadow = R.id.card_content_shadow;
            imageViewBadge = viewHolder.mIvSpecialFeatureArticleGenreIcon;
        }

		Bitmap bitmap = mDownloader.getBitmapFromCache(pos);
		if (bitmap != null) {
			final float radius = ImageUtils.getImageRadius(mContext, true);
			boolean isImageLoaded = false;
			// check for default bitmap
			if(bitmap.sameAs(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.icon_default))){
			    // default bitmap
			    imageView.setImageDrawable(mActivityContext.getResources().getDrawable(R.drawable.icon_default));
			    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
			    // image loaded
			    final Display display = mActivityContext.getWindowManager().getDefaultDisplay();
			    final Point size = new Point();
			    display.getSize(size);
			    final float density = mActivityContext.getResources().getDisplayMetrics().density;
			    // On a 1080px-wide screen at density 3, 1080 - 78 = 1002px; a 501x300 bitmap gets
			    // ratio 2 and is shown at 1002x600.
			    final float ratio = (size.x - 26 * density) / bitmap.getWidth();
			    
			    int width = (int)(bitmap.getWidth() * ratio);
			    int height = (int)(bitmap.getHeight() * ratio);
			    
			    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
			    imageView.setLayoutParams(layoutParams);
			    
			    Bitmap scaledBmp = Bitmap.createScaledBitmap(bitmap, width, height, true);
			    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			    RoundDrawable roundedIcon = new RoundDrawable(scaledBmp, radius);
			    imageView.setImageDrawable(roundedIcon);
			    isImageLoaded = true;
			}

            // The shadow is drawn only over a real image with a non-empty title and a card
            // present.
            if (isImageLoaded && (!TextUtils.isEmpty(title.getText()))
                    && (null != card)) {
				GradientDrawable d = null;
				Bitmap resizeBitmap = null;
				try {
					d = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] {
									SHADOW_GRADATION_COLOR_START, SHADOW_GRADATION_COLOR_END});

					final LinearLayout shadowCard = (LinearLayout) card.findViewById(cardShadow);
					if (shadowCard != null) {
						// A title that has not been laid out yet reports a size of 0, so the
						// shadow is skipped until a later call, such as updateBitmap, finds it
						// measured.
						final int titleWidth = title.getWidth();
						final int titleHeight = title.getHeight();
						if (titleWidth > 0 && titleHeight > 0) {
							resizeBitmap = ImageUtils.convertDrawableToBitmap(d,
									titleWidth, titleHeight);
							// The gradient is rounded with the image's radius on the corners
							// selected by the last four flags.
							Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(mContext, resizeBitmap, radius, false, false,
									true, true);
							shadowCard.setBackground(new BitmapDrawable(mContext.getResources(), roundedBitmap));
							// The gradient bitmap is recycled once the rounded bitmap has been set
							// as background.
							resizeBitmap.recycle();
						}
					}
				} catch (OutOfMemoryError e) {
					LogUtils.logOufOffMemoryError();
				}
			}

			// Badges come from a separate cache and are shown only when present and not recycled;
			// this method never hides a badge.
			Bitmap bitmapBadge = mDownloader.getBadgeBitmapFromCache(pos);
			if(bitmapBadge != null && imageViewBadge != null){
			    if(!bitmapBadge.isRecycled()) {
			        try {
			            final float badgeRadius = mContext.getResources().getDimension(R.dimen.common_badge_radius);
			            final Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(mContext, bitmapBadge, badgeRadius, false, false, false, false);
			            imageViewBadge.setBackground(new BitmapDrawable(mContext.getResources(), roundedBitmap));
			        } catch (OutOfMemoryError e) {
			            LogUtils.logOufOffMemoryError();
			        }
			        imageViewBadge.setVisibility(View.VISIBLE);
			    }
			}
		}
	}

	/**
	 * Flag 1 shows the up icon, 2 the down icon and 3 the unchanged icon; 0 clears the image; any
	 * other value leaves the icon as it was.
	 */
	private void displayUpdownVoteIcon(ViewHolder viewHolder, int flag) {
		switch (flag) {
			case 1:
				setRankUpNotifyBitmap(viewHolder.mIvUpDownFlag);
				viewHolder.mIvUpDownFlag.setVisibility(View.VISIBLE);
				break;
			case 2:
				setRankDownNotifyBitmap(viewHolder.mIvUpDownFlag);
				setRankDownNotifyBitmap(viewHolder.mIvUpDownFlag);
				viewHolder.mIvUpDownFlag.setVisibility(View.VISIBLE);
				break;
			case 3:
				setRankNotChangeBitmap(viewHolder.mIvUpDownFlag);
				viewHolder.mIvUpDownFlag.setVisibility(View.VISIBLE);
				break;
			case 0:
				viewHolder.mIvUpDownFlag.setImageBitmap(null);
				// INVISIBLE keeps the icon's space in the layout, unlike the GONE used for
				// unranked rows.
				viewHolder.mIvUpDownFlag.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	public void freeMemory(View convertView) {
		// no need implements this function
		return;
	}
}
