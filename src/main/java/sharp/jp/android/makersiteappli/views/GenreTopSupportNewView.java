/*
 * Builds a vertical list of content sections from TopItem data and fills in their images as they
 * download. setTopItemDataList filters the items and copies them into mItemDataList. initView then
 * inflates one section per non-empty TopItem and one card per item, recording a ContentViewHolder
 * for each card so that mViewHolders follows the on-screen order by section and card.
 * startDownloader hands mItemDataList to a DownloaderTopCategory, and updateView, called with a
 * PosValue, takes that position's cached bitmaps into the matching holder's views. loadContentUrl
 * loads web view cards once they lie fully inside a given rectangle, and stopDownloader and
 * resetAllData tear this state down.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.RoundDrawable;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

public class GenreTopSupportNewView extends LinearLayout
{
    private static final String LOG_TAG = "GenreTopSupportNewView";
    /**
     * Cache capacity handed to each DownloaderTopCategory that startDownloader creates.
     */
    private static int HAR_CACHE_CAPACITY        = 30;
	
    protected Context         mContext;
    protected DownloadListener mDownloadListener;
    protected LayoutInflater  mInf;
    /**
     * Filtered copies of the data given to setTopItemDataList. It is set to null when that method
     * receives null, which makes initView, updateView and startDownloader return early.
     */
    protected ArrayList<TopItem<Content>> mItemDataList;
    /**
     * Holds one inner list per section built by initView and one holder per card, in display
     * order. updateView indexes it by section and card position.
     */
    private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<ArrayList<ContentViewHolder>>();
    /**
     * Created by startDownloader and dropped by stopDownloader. updateView does nothing while it
     * is null.
     */
    private DownloaderTopCategory mDownloader;
	
    public GenreTopSupportNewView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        mInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemDataList = new ArrayList<TopItem<Content>>();
    }

    /**
     * Keeps a card's Content fields plus the views that updateView and loadContentUrl change
     * later. mLoadUrl is true for image cards and for web view cards already loaded, so
     * loadContentUrl only considers cards where it is still false.
     */
    public class ContentViewHolder {
        public ViewGroup mItemView;
        public ImageView mImage;
        public ImageView mBadgeImage;
        public String mId;
        public String mContentTitle = "";
        public int mContentType;
        public String mBinaryData;
        public String mSubData;
        public boolean mIsNewFlag;
        public int mNeedAuth;
        /**
         * -1 means no gift point, and updateView refreshes the gift icon only for other values.
         */
        public int mGiftPoint = -1;
        public int mKind;
        public int mSize;
        public boolean mLoadUrl = false;
        public int mRank;
    }

	/**
	 * コンテンツ表示リストを設定します
	 * @param list コンテンツリスト
	 */
	public void setTopItemDataList(ArrayList<TopItem<Content>> list) {
	    // -1 means no limit on items per section.
	    setTopItemDataList(list, -1);
	}
	
	/**
	 * コンテンツ表示リストを設定します
	 * @param list コンテンツリスト
	 * @param num コンテンツ数制限
	 */
    public void setTopItemDataList(ArrayList<TopItem<Content>> list, int num) {
        // A null list drops the data entirely rather than leaving an empty list, so the later
        // build and download methods return early.
        if (list == null) {
            mItemDataList.clear();
            mItemDataList = null;
            return;
        }
        // Entries are appended to whatever mItemDataList already holds. resetAllData is what
        // clears it between loads.
        for (TopItem<Content> aTopItem : list) {
            TopItem<Content> topItem = new TopItem<Content>();
            topItem.setId(aTopItem.getId());
            topItem.setPosition(aTopItem.getPosition());
            topItem.setSize(aTopItem.getSize());
            topItem.setType(aTopItem.getType());
            topItem.setContentTitle(aTopItem.getContentTitle());
            topItem.setContentDescription(aTopItem.getContentDescription());
            topItem.setContentType(aTopItem.getContentType());
            topItem.setContentBinaryData(aTopItem.getContentBinaryData());
            ArrayList<Content> subList = new ArrayList<Content>();
            int index = 0;
            // Example of the filter: type 16 with kind 11 is kept, type 16 with kind 3 is dropped,
            // type 5 with kind 11 is dropped, and type 5 with kind 3 is kept.
            for (Content anItem : aTopItem.getItems()) {
                // コンテンツ種別16と種別11(ネイティブ広告)が一致しないものは除外する
                if (((anItem.getContentType() == 16) && (anItem.getKind() != 11)) ||
                    ((anItem.getContentType() != 16) && (anItem.getKind() == 11))) {
                    continue;
                }
                Content item = new Content();
                anItem.copyTo(item);
                subList.add(item);
                index++;
                // index counts only kept items. With num 3, a section keeps its first three items
                // that pass the filter, and skipped items do not use up the limit.
                if (num != -1 && index >= num) {
                    break;
                }
            }
            topItem.setItems(subList);
            mItemDataList.add(topItem);
        }
    }

    private void sortList() {
        return;
    }

	/**
	 * child viewを初期化
     * @param soundDialogDismissRunnable サウンドダイアログ終了時に実行するRunnable
     * @param bootfrm アクティビティ起動元
     * @param mainTitle メイン画面のタイトル
	 */
    public void initView(final Runnable soundDialogDismissRunnable, final GoogleAnalytics2.BootFrom bootfrm, final String mainTitle) {
        // Needs setTopItemDataList first. Old holders are cleared, but section views added earlier
        // are not removed here; resetAllData empties the layout.
        if (mItemDataList == null)
            return;

        if (mViewHolders != null)
            mViewHolders.clear();

        for (int i = 0; i < mItemDataList.size(); i++) {
            final TopItem<Content> topItem = mItemDataList.get(i);
            // Sections without items get no view and no holder list, so positions in mViewHolders
            // count only non-empty sections.
            if (topItem == null || topItem.getItems() == null || topItem.getItems().size() <= 0) {
                continue;
            }
            
            // Inflated without attaching, so the section is added by addView only after its cards
            // are filled.
            final LinearLayout sectionContainer = (LinearLayout) mInf.inflate(R.layout.genre_top_support_new_view, this, false);

            final LinearLayout listContainer = (LinearLayout)sectionContainer.findViewById(R.id.content_list);

            ArrayList<ContentViewHolder> dataList = new ArrayList<ContentViewHolder>();
            for (int j = 0; j < topItem.getItems().size(); j++) {
                final Content content = topItem.getItems().get(j);

                final ViewGroup itemView = createItemView(content, listContainer);
                // A null card stops the whole build, so neither this section nor any later one is
                // added.
                if (itemView == null)
                    return;

                itemView.setFocusable(true);
                itemView.setDuplicateParentStateEnabled(false);

                String param = CommonUtils.generateGenreIdFromContent(content);
                final TransitionObject transObj = new TransitionObject(j, content.getId(), content.getTitle(), content.getBinaryData(),
                                                                       content.getSubData(), content.getContentType(), content.getNeedAuth(), param,
                                                                       content.getGiftPoint(), content.getScoringTarget());
                transObj.setFromActivity(bootfrm.value());
                // The tag carries the card's TransitionObject, and the click handler reads it back
                // from the clicked view.
                itemView.setTag(transObj);

                // Web view cards (kind 8) and native ad cards (kind 11) get no click listener
                // here.
                if (content.getKind() != 8 &&
                    content.getKind() != 11) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //ユーザ操作エリアをログ記録
                            StoringLogUtils.storingUserOperationArea(
                                    mContext,
                                    "\u30b3\u30f3\u30c6\u30f3\u30c4",
                                    StoringLogUtils.convertScreenName(1, mainTitle),
                                    topItem.getContentTitle());

                            // Items in the sounds section, and mixpickup items of genre 8, open a
                            // sound download dialog instead of navigating. Kinds 1 and 2 are the
                            // exception and navigate like other cards.
                            if (topItem.getId().equals("sounds") ||
                            	(topItem.getId().equals("mixpickup") && content.getGenreId() == 8)) {
                                if (content.getKind() == 2 || content.getKind() == 1) {
                                    CommonUtils.transitScreen((Activity)mContext, (TransitionObject)v.getTag(), true);
                                } else {
                                    ((SoundIncludingActivity)mContext).showSoundDownloadingDialog(new SoundIncludingActivity.SoundDownloadCompleteListener() {
        
                                        @Override
                                        public void onDismiss() {
                                            // When the dialog closes, the callback refreshes the
                                            // gift icon and runs soundDialogDismissRunnable only
                                            // if the item has a gift point. With -1, neither
                                            // happens.
                                            if (transObj.getGiftPoint() != -1) {
                                                GiftUtil.updateGiftIconContent(itemView, transObj.getGiftPoint(), transObj.getContentId());
                                                soundDialogDismissRunnable.run();
                                            }
                                        }
        
                                    }, content.getTitle(), content.getId(), content.getGiftPoint());
                                }
                            } else {
                                CommonUtils.transitScreen((Activity)mContext, (TransitionObject)v.getTag(), true);
                            }
                        }
                    });
                }

                ContentViewHolder holder = new ContentViewHolder();

                // Cards whose image comes from the downloader get mImage and mLoadUrl true. Kinds
                // 8 and 11 keep mImage null, so updateView draws no image for them, and mLoadUrl
                // false, so loadContentUrl may load them.
                if(content.getKind() == 1){
                    // 外部PR
                    holder.mImage = (ImageView) itemView.findViewById(R.id.card_content_normal_item_icon);
                    holder.mLoadUrl = true;
                } else if (content.getKind() != 8 &&
                           content.getKind() != 11) {
                    holder.mImage = (ImageView) itemView.findViewById(R.id.content_icon);
                    holder.mLoadUrl = true;
                }
                if (content.getKind() == 1) {
                    holder.mBadgeImage = (ImageView)itemView.findViewById(R.id.card_content_normal_item_badge);
                }
                holder.mItemView = itemView;
                holder.mId = content.getId();
                holder.mBinaryData = content.getBinaryData();
                holder.mSubData = content.getSubData();
                holder.mContentType = content.getContentType();
                holder.mContentTitle = content.getTitle();
                holder.mGiftPoint = content.getGiftPoint();
                holder.mSize = content.getSize();
                holder.mKind = content.getKind();
                holder.mRank = content.getRank();
                dataList.add(holder);

                listContainer.addView(itemView);
            }
            
            // The section heading is hidden when the TopItem title is null or empty.
            if (topItem.getContentTitle() == null || topItem.getContentTitle().equals("")) {
                sectionContainer.findViewById(R.id.section_title).setVisibility(View.GONE);
            } else {
                ((TextView)sectionContainer.findViewById(R.id.section_title)).setText(topItem.getContentTitle());
                sectionContainer.findViewById(R.id.section_title).setVisibility(View.VISIBLE);
            }

            // Added only after every card in the section is built, which keeps mViewHolders
            // aligned with the section views added to this layout.
            mViewHolders.add(dataList);
            addView(sectionContainer);
        }
    }

    private String generateGenreId(String contentId) {
        String param = "genre_id=" + contentId;
        return param;
    }

    /**
     * Chooses a layout by kind: 1 is a banner card, 8 a web view card, 11 a native ad card, and
     * any other kind the normal card with description, new mark and gift icon. The view is
     * returned unattached, and the caller adds it to the list.
     */
    private ViewGroup createItemView(Content cont, LinearLayout parent) {
        ViewGroup itemView = null;
        if (cont.getKind() == 1) {
            // 外部PR
            boolean is_border_content = false;
            // Example: size 5 takes the border layout and gets a bordered foreground below. Size
            // -1 or any size outside 4 to 6 takes the plain round layout.
            switch (cont.getSize()) {
                case 4:
                case 5:
                case 6:
                    is_border_content = true;
                    itemView = (FrameLayout)mInf.inflate(R.layout.top_card_content_pr_round_border, parent, false);
                    break;
                case -1:
                default:
                    itemView = (FrameLayout)mInf.inflate(R.layout.top_card_content_pr_round, parent, false);
                    break;
            }
            if (! TextUtils.isEmpty(cont.getTitle())) {
                ((TextView)itemView.findViewById(R.id.card_content_feature_article_title)).setText(cont.getTitle());
            }
            
            if (cont.getNewFlag() == 1) {
                ((ImageView)itemView.findViewById(R.id.card_content_normal_item_flag_new)).setVisibility(View.VISIBLE);
            }

            if (cont.getGiftPoint() != -1) {
                GiftUtil.setGiftIconBanner(itemView, cont.getGiftPoint(), cont.getId());
            }
            
            if(itemView != null){
                ImageUtils.setContentForeground(mContext, itemView, is_border_content);
            }
        }else if(cont.getKind() == 8){
            // WebViewコンテンツ
            FrameLayout webViewLayout = (FrameLayout) mInf.inflate(R.layout.card_content_webview_top, parent, false);
            itemView = webViewLayout;
            // 共通化用メソッド
            WebViewUtils.bindContentWebView(mContext, webViewLayout, cont, false);
        } else if (cont.getKind() == 11) {
            // ネイティブ広告コンテンツ
            LinearLayout adLayout = (LinearLayout) mInf.inflate(R.layout.card_content_ad_native_top, parent, false);
            itemView = adLayout;
            // 共通化用メソッド
            AdMobUtils.viewAdNative((Activity)mContext, adLayout, cont);
        }else{
            LinearLayout normalItemContainer = (LinearLayout) mInf.inflate(R.layout.card_content_normal_support_new, parent, false);
            ((TextView) normalItemContainer.findViewById(R.id.content_description)).setText(cont.getDescription());

            // New Flag設定
            if (cont.getNewFlag() == 1) {
                ((ImageView)normalItemContainer.findViewById(R.id.content_new)).setVisibility(View.VISIBLE);
            }

            // ギフトポイント設定
            if (cont.getGiftPoint() != -1) {
                // The gift icon is added only if the layout has a content_info container.
                LinearLayout contentInfo = (LinearLayout) normalItemContainer.findViewById(R.id.content_info);
                if (contentInfo != null) {
                    GiftUtil.setGiftIconContent(contentInfo, cont.getGiftPoint(), cont.getId());
                }
            }
            
            itemView = normalItemContainer;
        }
        
        return itemView;
    }

    /**
     * Called per downloaded image with the card's section and item positions, and does nothing
     * until startDownloader has created mDownloader. It refreshes the gift icon, then sets the
     * image or a default icon and the badge, and for titled banners draws a bottom gradient.
     */
    public void updateView(PosValue posValue) {

	    CommonUtils.logInfo(LOG_TAG, "updateView in");
        if (mItemDataList == null)
            return;

        if (mDownloader == null) {
            return;
        }

        if (mViewHolders.get(posValue.getBannerPos()) == null)
            return;

        // getBannerPos selects the section list and getImagePos the card within it.
        ContentViewHolder holder = mViewHolders.get(posValue.getBannerPos()).get(posValue.getImagePos());
        if (holder == null)
            return;

        // Banner cards update the icon inside content_frame, and other cards inside content_info.
        // A missing container skips the update.
        if (holder.mGiftPoint != -1) {
            if (holder.mKind == 1) {
                ViewGroup iconFrame = (ViewGroup)holder.mItemView.findViewById(R.id.content_frame);
                if (iconFrame != null) {
                    GiftUtil.updateGiftIconBanner(iconFrame, holder.mGiftPoint, holder.mId);
                }
            } else {
                LinearLayout contentInfo = (LinearLayout) holder.mItemView.findViewById(R.id.content_info);
                if (contentInfo != null) {
                    GiftUtil.updateGiftIconContent(contentInfo, holder.mGiftPoint, holder.mId);
                }
            }
        }

        boolean shadowCheck = true;
        // The cache reads and the bitmap work run while holding the downloader's monitor, so they
        // cannot interleave with other blocks synchronized on the same downloader.
        synchronized(mDownloader) {
            Bitmap bitmap = mDownloader.getBitmapFromCache(posValue);
            Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(posValue);
            CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = " +
                                posValue.getBannerPos() + ", mImageValue = " + posValue.getImagePos());

            // With a cached bitmap the image is drawn. Without one, a default icon is set only
            // when posValue.getDefault() is true; otherwise the card is left as it is.
            if (bitmap != null) {
                if(!bitmap.isRecycled() && holder.mImage != null){
                    // adjustBannerSize gives the target size for this image. A zero or negative
                    // width or height skips drawing.
                    FrameLayout.LayoutParams lp = ImageUtils.adjustBannerSize(holder.mImage, bitmap);
                    if (lp.width > 0 && lp.height > 0) {
                        try {
                            float radius = ImageUtils.getImageRadius(mContext, true);
                            // Banner cards take on the image size themselves, so the whole card
                            // resizes to fit the picture.
                            if (holder.mKind == 1) {
                                radius = ImageUtils.getImageRadius(mContext, true);
                                ViewGroup.MarginLayoutParams mLp = (ViewGroup.MarginLayoutParams)holder.mItemView.getLayoutParams();
                                mLp.height = lp.height;
                                mLp.width = lp.width;
                                holder.mItemView.setLayoutParams(mLp);
                            }
                            // The scaled copy, not the cached bitmap, is wrapped in RoundDrawable
                            // and set as the background. An out-of-memory error here is logged and
                            // the card stays without the image.
                            Bitmap roundedCornerBitmap = Bitmap.createScaledBitmap(bitmap, lp.width, lp.height, true);
                            RoundDrawable roundLogo =  new RoundDrawable(roundedCornerBitmap, radius);
                            holder.mImage.setBackground(roundLogo);
                        } catch (OutOfMemoryError e) {
                            LogUtils.logOufOffMemoryError();
                        }
                    }
                }
            } else if (holder.mImage != null && posValue.getDefault()) {
                    // Set default icon
                    holder.mImage.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_default));
                    holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    // バナーのコンテンツにはシャドウ&グラデーションエフェクトをつける
                    ViewGroup shadowParent = (ViewGroup)holder.mImage.getParent();
                    // A banner shown with the default icon gets its foreground here, and
                    // shadowCheck turns false, so the title gradient below is skipped.
                    if(holder.mKind == 1){
                        ImageUtils.setContentForeground(mContext, shadowParent, false);
                        shadowCheck = false;
                    }
            }
        
            // Set BadgeImage.
            if(badgeBitmap != null && holder.mBadgeImage != null && !badgeBitmap.isRecycled()){
                try {
                    // The badge is rounded with the common_badge_radius dimension. It is made
                    // visible even when rounding failed with an out-of-memory error.
                    float radius = getResources().getDimension(R.dimen.common_badge_radius);
                    Bitmap roundedCornerBitmap = ImageUtils.getRoundedCornerBitmap(mContext, badgeBitmap, radius, false, false, false, false);
                    BitmapDrawable roundLogo = new BitmapDrawable(getResources(), roundedCornerBitmap);
                    holder.mBadgeImage.setBackground(roundLogo);
                } catch (OutOfMemoryError e) {
                    LogUtils.logOufOffMemoryError();
                }
                holder.mBadgeImage.setVisibility(View.VISIBLE);
            }
        }
        
        // タイトル付きのバナーにグラデーションの影を付ける
        if (shadowCheck) {
            // Only banner cards with a non-empty title get the shadow.
            if (holder.mKind == 1 && holder.mContentTitle != null && !holder.mContentTitle.equals("") && holder.mItemView != null) {
                try {
                    // Fades top to bottom from fully transparent to black at alpha 0x99, which is
                    // 153 of 255, about 60 percent.
                    GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                                   new int[] { 0x00000000, 0x99000000 });
                    LinearLayout shadowContainer = (LinearLayout)holder.mItemView.findViewById(R.id.card_content_shadow);
                    if (shadowContainer != null) {
                        int width = shadowContainer.getWidth();
                        int height = shadowContainer.getHeight();
                        // Width and height are zero before layout, and then no shadow is drawn on
                        // this call.
                        if (width > 0 && height > 0) {
                            Bitmap shadowBitmap = ImageUtils.convertDrawableToBitmap(shadow, width, height);
                            float radius = ImageUtils.getImageRadius(mContext, true);
                            // The shadow is rounded with the same radius as the image. The
                            // temporary bitmap is recycled after its rounded copy has been set.
                            Bitmap roundedCornerBitmap = ImageUtils.getRoundedCornerBitmap(getContext(), shadowBitmap, radius, false, false, true, true);
                            shadowContainer.setBackground(new BitmapDrawable(getResources(), roundedCornerBitmap));
                            shadowBitmap.recycle();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    LogUtils.logOufOffMemoryError();
                }
            }
        }
    }
	
    /**
     * Set download listener.
     * @param listener Download listener.
     */
    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

	/**
	 * downloaderを返します
	 * @return downloader
	 */
	public DownloaderTopCategory getDownloader() {
	    return mDownloader;
	}
	
	/**
	 * Bitmapのダウンロードを開始します
	 */
    public void startDownloader() {
        // Needs data from setTopItemDataList; a null or empty list starts nothing.
        if (mItemDataList == null || mItemDataList.size() == 0)
            return;

        // Only one downloader exists at a time, so later calls do nothing until stopDownloader
        // clears it. The listener passed in is the one set at this moment, so setDownloadListener
        // has to be called first.
        if (mDownloader == null) {
            mDownloader = new DownloaderTopCategory(getContext(), mDownloadListener, mItemDataList, HAR_CACHE_CAPACITY,
                                                    GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {};
            int sdk = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloader.startDownload(sdk);
        }
    }
	
	/**
	 * Bitmapのダウンロードを中断します
	 */
	public void stopDownloader() {
	    // Backgrounds are cleared even when no downloader exists.
	    resetBitmaps();
        if (mDownloader == null) {
            return;
        }

        mDownloader.setStop(true);
        mDownloader.cancel(true);
        // Clearing the field lets the next startDownloader create a new downloader, and makes
        // updateView return early in the meantime.
        mDownloader = null;
	}
	   
    /**
     * Reset BitmapImages.
     */
    public void resetBitmaps() {
        // Clears only the mImage backgrounds that updateView sets. Badges, default icons and
        // shadows are left as they are.
        for (int i = 0; i < mViewHolders.size(); i++) {
            for (int j = 0; j < mViewHolders.get(i).size(); j++) {
                ContentViewHolder holder = mViewHolders.get(i).get(j);
                if (holder != null && holder.mImage != null) {
                    holder.mImage.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * 全ての内部データをリセットします
     */
	public void resetAllData() {
	    
	    // Empties the data, the holders and the child views. The downloader is not stopped here.
	    if (mItemDataList != null) {
	        mItemDataList.clear();
	    }
	    
	    if (mViewHolders != null) {
	        mViewHolders.clear();
	    }

	    removeAllViews();
	}
	
	/**
	 * 表示部位からWebView読み込み
	 * @param rect 表示領域
	 */
	public void loadContentUrl(Rect rect) {
	    
	    // Loads the web view URL of each not-yet-loaded item whose view lies fully inside rect.
	    // Setting mLoadUrl makes each item load once. A null list, a null holder or a null item view
	    // ends the whole scan. An item without a web view is skipped.
	    if (mViewHolders == null)
	        return;

	    for (int i = 0; i < mViewHolders.size(); i++) {
	              
	        ArrayList<ContentViewHolder> listItem = mViewHolders.get(i);
	        if (listItem == null)
	            return;
	            
            for (int j = 0; j < listItem.size(); j++) {
                
                ContentViewHolder holder = listItem.get(j);
                if (holder == null)
                    return;
                    
                // Image cards have mLoadUrl true from initView, so only web view and native ad
                // cards reach the rectangle check.
                if (! holder.mLoadUrl) {
                    if (holder.mItemView == null)
                        return;

                    Rect holderRect = WebViewUtils.getViewRect(holder.mItemView);
                    // contains needs the whole card inside rect, so a partly visible card waits
                    // for a later call.
                    if (rect.contains(holderRect)) {
                        WebView webView = (WebView)holder.mItemView.findViewById(R.id.webview);
                        if (webView != null) {
                            CommonUtils.loadUrl(getContext(), webView, holder.mBinaryData, holder.mContentType);
                            holder.mLoadUrl = true;
                        } else
                            continue;
                    }
                    
               }
            }
	    }
	}
}
