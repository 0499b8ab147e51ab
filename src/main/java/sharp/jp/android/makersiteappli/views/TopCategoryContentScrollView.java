/*
 * Builds a vertical stack of category rows from a list of TopItem entries, each row holding one
 * card or web view per Content, and fills in their images as a background downloader reports them.
 * Callers pass data to setTopItemDataList, which keeps filtered copies. initView then inflates one
 * row layout for each non-empty entry and records a ContentViewHolder per card in mViewHolders.
 * startDownloader hands the same data list to a DownloaderTopCategory, and updateView uses a
 * PosValue's banner and image positions to find a holder and place that downloader's cached
 * bitmaps. loadContentUrl loads web-view cards once they lie fully inside the given scroll bounds,
 * while stopDownloader and resetAllData clear images, downloader and views.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.RoundDrawable;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

/**
 * Rows built by initView are appended to this LinearLayout with addView in data order, so the
 * first non-empty TopItem appears at the top.
 */
public class TopCategoryContentScrollView extends LinearLayout {

    private static final String LOG_TAG = "TopCategoryContentScrollView";
    /**
     * Obtained once in the constructor from the layout inflater service and used for every row and
     * card inflation below.
     */
    protected LayoutInflater mInf;

    // This filed is stored all content lists.
    protected ArrayList<TopItem<Content>> mItemDataList;

    // Manage views to reload images.
    private DownloaderTopCategory mDownloader;

    /**
     * Outer list has one entry per row that initView actually built, and inner lists hold that
     * row's cards in display order; updateView, resetBitmaps and loadContentUrl all walk this
     * structure, so its shape must match the views added.
     */
    private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<ArrayList<ContentViewHolder>>();
    protected Context mContext;
    /**
     * Starts at 2 and is overwritten with each row's type inside initView before that row's cards
     * are created; the value 9 selects the taller wallpaper layout and sizes. updateView reads
     * whatever value the last built row left here.
     */
    private int mGenreId = 2;

    /**
     * Per-card snapshot of the inflated view references and the content fields that updateView and
     * loadContentUrl need after the data has been laid out.
     */
    public class ContentViewHolder {
        public ImageView mBadgeImage;
        public ImageView mImage;
        public boolean mIsNewFlag;

        public ViewGroup mItemView;

        public String mId;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public String mContentTitle = "";
        public int mNeedAuth;
        /**
         * A value of -1 means the card has no gift point, and updateView then skips the gift icon
         * update.
         */
        public int mGiftPoint = -1;
        public int mSize;
        /** webViewへのURL指定を行ったかどうか */
        public boolean mLoadUrl = false;
    }

    /**
     * Passed to the downloader when startDownloader creates it, so it must be set before that call
     * to take effect.
     */
    protected DownloadListener mDownloadListener;

    public TopCategoryContentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemDataList = new ArrayList<TopItem<Content>>();
    }

    /**
     * Delegates with a genre id of -1; the two-argument overload does not read that parameter.
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> list) {
        setTopItemDataList(list, -1);
    }

    /**
     * Copy the item data lists, leaving out the contents that are not shown.
     *
     * @param list
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> list, int genreId) {
        // A null list drops the stored data entirely; after this, initView and updateView return
        // at once and startDownloader does nothing until new data is stored.
        if (list == null) {
            mItemDataList.clear();
            mItemDataList = null;
            return;
        }

        // 必要なデータだけ格納
        for (TopItem<Content> topItem : list) {
            // Entries are appended to any data already held, so earlier rows stay until
            // resetAllData clears the list.
            TopItem<Content> newTopItem = new TopItem<Content>();
            newTopItem.setId(topItem.getId());
            newTopItem.setPosition(topItem.getPosition());
            newTopItem.setSize(topItem.getSize());
            newTopItem.setType(topItem.getType());
            newTopItem.setContentTitle(topItem.getContentTitle());
            newTopItem.setLinkTitle(topItem.getLinkTitle());
            newTopItem.setContentDescription(topItem.getContentDescription());
            newTopItem.setContentType(topItem.getContentType());
            newTopItem.setContentBinaryData(topItem.getContentBinaryData());

            ArrayList<Content> newContentList = new ArrayList<Content>();
            for (Content content : topItem.getItems()) {
                // Contents of content type 16 or kind 11 are dropped. For example, an entry with
                // five contents, one of them type 16, yields a row of four cards.
                if ((content.getContentType() == 16) || (content
                        .getKind() == 11)) {
                    continue;
                }
                Content newContent = new Content();
                // Each kept content is copied into a fresh Content object, so later changes such
                // as setHeight in createItemView alter the copy and not the caller's object.
                content.copyTo(newContent);
                newContentList.add(newContent);
            }
            newTopItem.setItems(newContentList);
            mItemDataList.add(newTopItem);

        }

    }


    /**
     * Inflate TopCategory views and put it in scroll view.
     */
    public void initView(Runnable signal, GoogleAnalytics2.BootFrom from, int screenType) {
        initView(signal, from, screenType, "");
    }

    /**
     * Holder lists are cleared here, but child views from an earlier call are not removed;
     * resetAllData does that.
     */
    public void initView(Runnable signal, GoogleAnalytics2.BootFrom from, int screenType, String mTitleName) {

        if (mItemDataList == null) {
            return;
        }

        if (mViewHolders != null) {
            mViewHolders.clear();
        }

        // This loop will done as much as the number of rows. ( Dynamic design )
        for (int i = 0; i < mItemDataList.size(); i++) {
            final TopItem<Content> topItem = mItemDataList.get(i);

            // Null or empty entries produce no row and no holder list, so an index into
            // mViewHolders counts only the rows that were built.
            if (topItem == null) {
                continue;
            }

            if (topItem.getItems() == null || topItem.getItems().size() <= 0) {
                continue;
            }
            // Set before createItemView runs so that this row's cards and web-view heights follow
            // the row's type.
            mGenreId = topItem.getType();

            ViewGroup itemCategoryLayout = null;
            // Screen type 2 uses the genre-top row layout, and for that screen the link-button
            // block further down is left as the layout defines it.
            if (screenType != 2) {
                itemCategoryLayout = (LinearLayout) mInf.inflate(R.layout.top_category_scrollview, this, false);
            }
            else{
                itemCategoryLayout = (LinearLayout) mInf.inflate(R.layout.content_genre_top_category_scrollview, this, false);
            }

            LinearLayout createRequestListLayout = (LinearLayout) itemCategoryLayout.findViewById(R.id.content_list);
            final Resources res = getResources();

            ArrayList<ContentViewHolder> holders = new ArrayList<ContentViewHolder>();

            // This loop will done items size that indicated by request list Info.
            for (int j = 0; j < topItem.getItems().size(); j++) {
                final Content content = topItem.getItems().get(j);
                ViewGroup itemContentLayout = createItemView(content, createRequestListLayout, topItem);
                if (itemContentLayout == null) {
                    return;
                }
                itemContentLayout.setFocusable(true);
                itemContentLayout.setDuplicateParentStateEnabled(false);

                // Set intent object to the view which have to transition screen by clicked.
                final String genreId = CommonUtils.generateGenreIdFromContent(content);
                // The card's position j and its content fields are wrapped here and stored as the
                // view's tag, so the click handler reads them back from the clicked view instead
                // of capturing content.
                final TransitionObject transitionObject = new TransitionObject(j, content.getId(), content.getTitle(),
                        content.getBinaryData(), content.getSubData(), content.getContentType(), content
                        .getNeedAuth(), genreId, content.getGiftPoint(), content.getScoringTarget());
                transitionObject.setFromActivity(from.value());
                itemContentLayout.setTag(transitionObject);
                // Kind 8 and kind 11 cards get no click listener; kind 11 is already removed by
                // setTopItemDataList, so in practice this leaves web-view cards unclickable.
                if ((content.getKind() != 8) && (content.getKind() != 11)) {
                    itemContentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            // Records the tap together with the row title and a screen name built
                            // from screenType and the title name before moving to the content's
                            // screen.
                            StoringLogUtils.storingUserOperationArea(mContext,
                                    "コンテンツ",
                                    StoringLogUtils.convertScreenName(screenType, mTitleName),
                                    topItem.getContentTitle());

                            CommonUtils.transitScreen((Activity) mContext, (TransitionObject) v.getTag(), true);
                        }
                    });
                }
                ContentViewHolder viewHolder = new ContentViewHolder();
                // Non-web cards keep a reference to their banner image and are marked as already
                // loaded. Web cards leave mImage null, so updateView draws no image for them, and
                // loadContentUrl handles them instead.
                if ((content.getKind() != 8) && (content
                        .getKind() != 11)) {
                    viewHolder.mImage = (ImageView) itemContentLayout.findViewById(R.id.content_banner);
                    viewHolder.mLoadUrl = true;
                }
                // Only kinds 1 and 2 have a badge view, and updateView shows a badge only when
                // this reference is set.
                if (content.getKind() == 2 || content.getKind() == 1) {
                    viewHolder.mBadgeImage = (ImageView) itemContentLayout
                            .findViewById(R.id.card_content_normal_item_badge);
                }
                viewHolder.mItemView = itemContentLayout;
                viewHolder.mId = content.getId();
                viewHolder.mBinaryData = content.getBinaryData();
                viewHolder.mSubData = content.getSubData();
                viewHolder.mContentType = content.getContentType();
                viewHolder.mContentTitle = content.getTitle();
                viewHolder.mGiftPoint = content.getGiftPoint();
                viewHolder.mSize = content.getSize();

                holders.add(viewHolder);

                createRequestListLayout.addView(itemContentLayout);
            }

            // Apply the background color to the top category view.
            if (topItem.getId().equals("mixpickup")) {
                itemCategoryLayout.setBackgroundColor(res.getColor(R.color.general_background_color));
            } else {
                itemCategoryLayout.setBackgroundColor(res.getColor(R.color
                        .general_background_color));

                String genreId = null;
                // Five known row ids map to a genre string such as genre_id=1. Any other id sets
                // the section title text to その他, which the title step below then either replaces
                // with the row's content title or hides.
                if (topItem.getId().equals("apps")) {
                    genreId = generateGenreId("1");
                } else if (topItem.getId().equals("wall_papers")) {
                    genreId = generateGenreId("2");
                } else if (topItem.getId().equals("mail_materials")) {
                    genreId = generateGenreId("3");
                } else if (topItem.getId().equals("sounds")) {
                    genreId = generateGenreId("8");
                } else if (topItem.getId().equals("knowhow")) {
                    genreId = generateGenreId("73");
                }
                else{
                    ((TextView) itemCategoryLayout.findViewById(R.id.category_section_title)).setText("その他");
                }

                new TransitionObject(100, "", "", genreId, null, 1, 0, -1, 0);
            }

            // With no description, the description view is hidden and a spacer is shown in its
            // place; the title step below may hide that spacer again.
            if ((topItem.getContentDescription() == null) || (topItem.getContentDescription().equals(""))) {
                itemCategoryLayout.findViewById(R.id.category_section_description).setVisibility(GONE);
                itemCategoryLayout.findViewById(R.id.category_section_description_space).setVisibility(VISIBLE);
            } else {
                // Apply TopItem description.(soft/App - おすすめのゲーム etc..)
                ((TextView) itemCategoryLayout.findViewById(R.id.category_section_description)).setText(topItem
                        .getContentDescription());
                itemCategoryLayout.findViewById(R.id.category_section_description).setVisibility(VISIBLE);
                itemCategoryLayout.findViewById(R.id.category_section_description_space).setVisibility(GONE);
            }

            // With no title, both the title and the spacer are hidden, so a row with neither title
            // nor description shows no header gap.
            if((topItem.getContentTitle() == null || (topItem.getContentTitle().equals("")))){
                itemCategoryLayout.findViewById(R.id.category_section_title).setVisibility(GONE);
                itemCategoryLayout.findViewById(R.id.category_section_description_space).setVisibility(GONE);
            } else {
                // Apply TopItem content title.(アピールコンテンツ etc..)
                ((TextView) itemCategoryLayout.findViewById(R.id.category_section_title)).setText(topItem
                        .getContentTitle());
                itemCategoryLayout.findViewById(R.id.category_section_title).setVisibility(VISIBLE);
            }

            // Link button of the category.
            if (screenType != 2) {
                // The link button is shown only when the row has a non-empty link title, a
                // non-zero content type and non-empty binary data; otherwise the whole link area
                // is hidden.
                if ((topItem.getLinkTitle() != null) && (!topItem.getLinkTitle().equals("")) && (topItem
                        .getContentType() != 0) && (topItem
                        .getContentBinaryData() != null) && (!topItem.getContentBinaryData().equals(""))) {
                    ((TextView) itemCategoryLayout.findViewById(R.id.link_title)).setText(topItem.getLinkTitle());
                    ((LinearLayout) itemCategoryLayout.findViewById(R.id.link_title_button)).setOnClickListener(new
                            View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String id = "0";
                                    String title = "";
                                    String binaryData = topItem.getContentBinaryData();
                                    int contentType = topItem.getContentType();
                                    int needAuth = 0;
                                    // The target comes only from the row's binary data and content
                                    // type, with position -1, id "0" and no title, because the
                                    // link points to a list and not to a single content.
                                    final TransitionObject transitionObject = new TransitionObject(-1, id, title,
                                            binaryData, "", contentType,
                                            needAuth, -1,
                                            0);
                                    String contentBinaryData = transitionObject.getBinaryData();

                                    // The genre id for analytics is taken from the binary data,
                                    // and trigger type 1 is set before the transition.
                                    String genreIdForAnalytics = CommonUtils.getGenreIdFromBinaryData
                                            (contentBinaryData);
                                    transitionObject.setGenreIdForAnalytics(genreIdForAnalytics);
                                    transitionObject.setTriggerType(1);

                                    StoringLogUtils.storingUserOperationArea(TopCategoryContentScrollView.this
                                                    .mContext,
                                            topItem.getLinkTitle(),
                                            StoringLogUtils.convertScreenName(screenType, mTitleName),
                                            topItem.getContentTitle());

                                    CommonUtils.transitScreen((Activity) TopCategoryContentScrollView.this.mContext,
                                            transitionObject, true);
                                }
                            }
                    );
                    itemCategoryLayout.findViewById(R.id.link_title_area).setVisibility(VISIBLE);
                } else {
                    itemCategoryLayout.findViewById(R.id.link_title_area).setVisibility(GONE);
                }
            }

            // The holder list is added only after the whole row is built, right before the row
            // view itself, so holder rows and child rows stay in the same order.
            mViewHolders.add(holders);
            // Add the view to the scroll view of parent.
            addView(itemCategoryLayout);

        }
    }

    /**
     * Builds the query form used for genre targets, for example "8" becomes genre_id=8.
     */
    private String generateGenreId(final String genreId) {
        return "genre_id=" + genreId;
    }

    /**
     * Inflate an item view and adjust its shape.
     */
    private ViewGroup createItemView(Content content, LinearLayout listLayout, TopItem<Content> topItem) {

        // Inflated with the row's content_list as parent but not attached, so the caller adds it
        // and the layout parameters suit that parent.
        FrameLayout itemContentLayout = null;

        // Branch by kind. every contents have a each view shape to adjust.
        if (content.getKind() == 8) {
            // Kind 8 contents become web-view cards, whose height is set on the content before
            // binding: 314 when the row type is 9, otherwise 175.
            itemContentLayout = (FrameLayout) mInf.inflate(R.layout.webview_scrollview, listLayout, false);
            if (mGenreId == 9){
                content.setHeight(314);
            }
            else{
                content.setHeight(175);
            }
            WebViewUtils.bindContentWebView(mContext, itemContentLayout, content, false);
        } else {
            // All other kinds use a card layout with a title, an optional complement line and an
            // optional new banner, with the wallpaper variant when the row type is 9.
            if (mGenreId == 9) {
                itemContentLayout = (FrameLayout) mInf.inflate(R.layout.card_content_scrollview_wallpaper, listLayout,
                        false);
            } else {
                itemContentLayout = (FrameLayout) mInf.inflate(R.layout.card_content_scrollview_mail, listLayout,
                        false);
            }
            ((TextView) itemContentLayout.findViewById(R.id.content_title)).setText(content.getTitle());
            final TextView complement = (TextView) itemContentLayout.findViewById(R.id.content_complement);
            // An empty or missing complement hides the line so it takes no space in the card.
            if ((content.getComplement() == null) || content.getComplement().isEmpty()) {
                complement.setVisibility(GONE);
            } else {
                complement.setText(content.getComplement());
                complement.setVisibility(VISIBLE);
            }

            // Only a flag of exactly 1 shows the new banner; for any other value the view keeps
            // its layout default.
            if (content.getNewFlag() == 1) {
                ImageView newImage = (ImageView) itemContentLayout.findViewById(R.id.content_new);
                newImage.setVisibility(VISIBLE);
                newImage.setImageResource(R.drawable.new_banner);
            }

            if (itemContentLayout != null) {
                ImageUtils.setContentForeground(mContext, itemContentLayout, true);
            }

        }

        // Remove the right margin of the last item.
        if ((topItem.getItems().size() - 1) <= listLayout.getChildCount()) {
            // The card is not yet added when this runs, so while content_list holds only the cards
            // added so far its child count equals the card's index. With four items, the card at
            // index 3 passes because 3 <= 3, and its right margin is set to zero.
            ViewGroup.MarginLayoutParams settingsLayoutParams = (ViewGroup.MarginLayoutParams) (itemContentLayout
                    .getLayoutParams());
            settingsLayoutParams.setMargins(settingsLayoutParams.leftMargin, settingsLayoutParams.topMargin, 0,
                    settingsLayoutParams.bottomMargin);
            itemContentLayout.setLayoutParams(settingsLayoutParams);
        }

        // giftpoint
        if (content.getGiftPoint() != -1) {
            LinearLayout contentInfo = (LinearLayout) itemContentLayout.findViewById(R.id.content_info);
            if (contentInfo != null) {
                GiftUtil.setGiftIconContent(contentInfo, content.getGiftPoint(), content.getId());
            }
        }

        return itemContentLayout;
    }

    /**
     * Called for each image the downloader reports: the banner position selects the row list and
     * the image position selects the card within it.
     */
    public void updateView(PosValue PosValue) {
        CommonUtils.logInfo(LOG_TAG, "updateView in");

        if (mItemDataList == null) {
            return;
        }

        if (mDownloader == null) {
            return;
        }

        ArrayList<ContentViewHolder> holders = mViewHolders.get(PosValue.getBannerPos());
        if (holders == null) {
            return;
        }

        ContentViewHolder holder = mViewHolders.get(PosValue.getBannerPos()).get(PosValue.getImagePos());
        if (holder == null) {
            return;
        }

        // Refreshes the gift icon on the card's view, using the values stored in its holder.
        if (holder.mGiftPoint != -1) {
            LinearLayout contentInfo = (LinearLayout) holder.mItemView.findViewById(R.id.content_info);
            if (contentInfo != null) {
                GiftUtil.updateGiftIconContent(holder.mItemView, holder.mGiftPoint, holder.mId);
            }
        }

        // Holds the downloader's lock while reading both cached bitmaps and applying them, so any
        // other code that locks the same downloader object waits until this update finishes.
        synchronized (mDownloader) {

            final Bitmap bitmap = mDownloader.getBitmapFromCache(PosValue);
            final Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(PosValue);

            CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = " + PosValue.getBannerPos()
                    + ", mImageValue = " + PosValue.getImagePos());

            if (bitmap != null) {
                if ((!bitmap.isRecycled()) && (holder.mImage != null)) {
                    try {

                        // The bitmap is scaled to 147 dp wide, and either 245 dp tall for row type
                        // 9 or 88 dp otherwise. It is then wrapped in a rounded drawable that uses
                        // the shared image radius.
                        int width = (int) ImageUtils.convertDp2Px(147.0F, mContext);
                        int height = 0;
                        if (mGenreId == 9){
                            height = (int) ImageUtils.convertDp2Px(245.0F, mContext);
                        }
                        else{
                            height = (int) ImageUtils.convertDp2Px(88.0F, mContext);
                        }
                        final float radius = ImageUtils.getImageRadius(mContext, true);
                        RoundDrawable rd = new RoundDrawable(Bitmap.createScaledBitmap(bitmap,
                                width, height, true), radius);
                        holder.mImage.setBackground(rd);

                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }

                }
            } else {
                // Show the default image while loading.
                if ((holder.mImage != null)
                        && (PosValue.getDefault())) {
                    ImageView iv_app_item_content_icon = holder.mImage;
                    ViewGroup.LayoutParams params = iv_app_item_content_icon.getLayoutParams();
                    params.width = (int) ImageUtils.convertDp2Px(147.0F, mContext);
                    if(mGenreId == 9){
                        params.height = (int) ImageUtils.convertDp2Px(245.0F, mContext);
                    }
                    else{
                        params.height = (int) ImageUtils.convertDp2Px(88.0F, mContext);
                    }
                    iv_app_item_content_icon.setLayoutParams(params);
                    iv_app_item_content_icon.setBackground(getResources().getDrawable(R.drawable.icon_default));
                    final View parent = (ViewGroup) holder.mImage.getParent();
                    ViewGroup icon_frame = (ViewGroup) parent.findViewById(R.id.content_frame);
                    if (icon_frame != null) {
                        ((FrameLayout) icon_frame).setForeground(getResources().getDrawable(R.drawable.image_fg));
                    }
                }
            }

            // Badges are drawn only for cards with a badge view and a usable cached badge; the
            // bitmap is rounded with the common badge radius and the view is made visible even if
            // the drawing step ran out of memory.
            if ((badgeBitmap != null)
                    && (holder.mBadgeImage != null)
                    && !badgeBitmap.isRecycled()) {
                try {
                    Bitmap roundRectBitmap = null;
                    final float radius = getResources().getDimension(R.dimen.common_badge_radius);
                    roundRectBitmap = ImageUtils.getRoundedCornerBitmap(mContext, badgeBitmap,
                            radius, false, false, false, false);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), roundRectBitmap);
                    holder.mBadgeImage.setBackground(bitmapDrawable);
                } catch (OutOfMemoryError e) {
                    LogUtils.logOufOffMemoryError();
                }
                holder.mBadgeImage.setVisibility(VISIBLE);
            }

        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public DownloaderTopCategory getDownloader() {
        return mDownloader;
    }

    /**
     * Returns without doing anything when there is no data or a downloader already exists, so
     * repeated calls start only one until stopDownloader clears it. The size of the first row's
     * item list is passed along with the whole data list.
     */
    public void startDownloader() {
        if (mItemDataList == null || mItemDataList.size() == 0){
            return;
        }

        if(mDownloader != null){
            return;
        }

        mDownloader = new DownloaderTopCategory(getContext(), mDownloadListener, mItemDataList, mItemDataList.get(0)
                .getItems().size(), GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {};
        // The device's SDK version is passed to startDownload.
        int sdkVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
        CommonUtils.logDebug(LOG_TAG, "TopCategoryContetntScrollView startDownloader()");
        mDownloader.startDownload(sdkVersion);

    }

    /**
     * Card images are cleared first even when no downloader exists. The downloader is then flagged
     * to stop, cancelled, and dropped so that a later startDownloader can create a new one.
     */
    public void stopDownloader() {
        resetBitmaps();
        if (mDownloader == null) {
            return;
        }
        mDownloader.setStop(true);
        mDownloader.cancel(true);
        mDownloader = null;
    }

    /**
     * Only banner backgrounds are cleared; badge images and web views are left as they are.
     */
    public void resetBitmaps() {
        for (int i = 0; i < mViewHolders.size(); i++) {
            for (int j = 0; j < mViewHolders.get(i).size(); j++) {
                ContentViewHolder holder = mViewHolders.get(i).get(j);
                if (holder == null) {
                    continue;
                }
                if (holder.mImage != null) {
                    holder.mImage.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Clears data, holders and child views, but leaves any running downloader alone, so
     * stopDownloader should be called as well to end downloads.
     */
    public void resetAllData() {
        if (mItemDataList != null) {
            mItemDataList.clear();
        }

        if (mViewHolders != null) {
            mViewHolders.clear();
        }

        removeAllViews();
    }

    /**
     * Walks every holder whose URL has not been loaded, which in practice means web-view cards,
     * and loads each one whose on-screen rectangle lies inside the given scroll bounds.
     */
    public void loadContentUrl(Rect scrollBounds) {
        if (mViewHolders == null) {
            return;
        }
        for (int i = 0; i < mViewHolders.size(); ++i) {
            ArrayList<ContentViewHolder> list = mViewHolders.get(i);
            if (list == null) {
                return;
            }
            for (int j = 0; j < list.size(); ++j) {
                ContentViewHolder holder = list.get(j);
                if (holder == null) {
                    return;
                }
                if (holder.mLoadUrl == false) {
                    if (holder.mItemView == null) {
                        return;
                    }
                    Rect targetBounds = WebViewUtils.getViewRect(holder.mItemView);
                    // Rect.contains requires the whole card to be inside the bounds, so a partly
                    // visible card waits until a later call.
                    if (scrollBounds.contains(targetBounds)) {
                        WebView view = (WebView) holder.mItemView.findViewById(R.id.webview);
                        if (view == null) {
                            return;
                        }
                        // The card's binary data and content type are handed to loadUrl, and the
                        // flag is set right after, so each web view is loaded at most once.
                        CommonUtils.loadUrl(getContext(), view, holder.mBinaryData, holder.mContentType);
                        holder.mLoadUrl = true;
                    }
                }
            }
        }
    }

    private void sortList() {
    }

}
