/*
 * Builds a scrolling section of top items, each with categories of contents, laid out as cards
 * placed two to a row. setTopItemDataList stores filtered copies of the input, and initView
 * inflates one block per top item and one nested block per category. initView also records a
 * ContentViewHolder for every card in mViewHolders, indexed as [top item][category][content].
 * updateView later uses that index to place bitmaps taken from the downloader's caches, and
 * loadContentUrl loads web cards once they are fully visible. The expected order is
 * setDownloadListener, setTopItemDataList, initView, then startDownloader, with stopDownloader
 * cancelling the download and clearing the banner images.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderGenreTopKnowhowCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Category;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

public class GenreTopKnowhowCategoryView extends LinearLayout {

    private static final String LOG_TAG = "GenreTopKnowhowCategoryView";
    /**
     * Passed as the capacity argument when startDownloader builds the downloader.
     */
    private static int HAR_CACHE_CAPACITY = 30;
    // Image
    private DownloaderGenreTopKnowhowCategory mDownloader;
    /**
     * Outer list has one entry per top item that initView shows, the middle list one entry per
     * category that has contents, and the inner list one holder per card in display order;
     * updateView, resetBitmaps and loadContentUrl all walk it with these three positions.
     */
    private ArrayList<ArrayList<ArrayList<ContentViewHolder>>> mViewHolders = new ArrayList<ArrayList<ArrayList<ContentViewHolder>>>();
    // Data
    protected Context mContext;

    protected LayoutInflater mInf;

    protected ArrayList<TopItem<Category>> mItemDataList;

    protected DownloadListener mDownloadListener;

    /**
     * Finished card rows waiting to be added to the current category's content list; initView
     * clears it per category and createItemView fills it.
     */
    ArrayList<ViewGroup> mBaseViews = new ArrayList<ViewGroup>();

    /**
     * The row being filled by createItemView; it stays non-null after a left card until a right
     * card completes it, which is how initView spots an odd count.
     */
    LinearLayout mBaseLayout = null;
    /**
     * True while mBaseLayout holds a left card and waits for its right partner.
     */
    private boolean mHalf = false;

    public GenreTopKnowhowCategoryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemDataList = new ArrayList<>();
    }

    /**
     * Passing null empties and drops the list, so initView and startDownloader then return at
     * once; otherwise copies are appended after any entries already held, and resetAllData is what
     * empties it.
     */
    public void setTopItemDataList(final ArrayList<TopItem<Category>> items){
        if(items == null){
            mItemDataList.clear();
            mItemDataList = null;
            return;
        }
        for(TopItem<Category> topItem : items) {
            // Each top item, category and kept content is rebuilt into new objects, so later edits
            // to the caller's objects do not reach this view's list.
            TopItem<Category> topItemCpy = new TopItem<>();
            topItemCpy.setId(topItem.getId());
            topItemCpy.setType(topItem.getType());
            topItemCpy.setContentBinaryData(topItem.getContentBinaryData());
            topItemCpy.setContentTitle(topItem.getContentTitle());
            topItemCpy.setContentDescription(topItem.getContentDescription());
            topItemCpy.setContentType(topItem.getContentType());
            topItemCpy.setLinkTitle(topItem.getLinkTitle());
            ArrayList<Category> categoryItemLisyCopy = new ArrayList<>();
            for (Category item: topItem.getItems()) {
                Category categoryCopy = new Category();
                categoryCopy.setId(item.getId());
                categoryCopy.setContentType(item.getContentType());
                categoryCopy.setArchiveType(item.getArchiveType());
                categoryCopy.setBinaryData(item.getBinaryData());
                categoryCopy.setSavePath(item.getSavePath());
                categoryCopy.setNeedAuth(item.getNeedAuth());
                categoryCopy.setLastUpdate(item.getLastUpdate());
                categoryCopy.setSubData(item.getSubData());
                categoryCopy.setCategoryName(item.getCategoryName());
                categoryCopy.setLinkTitle(item.getLinkTitle());
                ArrayList<Content> contentItemList = new ArrayList<>();
                for (Content content:item.getContents()) {
                    // Contents of kind 11 or content type 16 are left out of the copy, so initView
                    // and the downloader never see them.
                    if(content.getKind() == 11 || content.getContentType() == 16 ){
                        continue;
                    }
                    Content copyContent = new Content();
                    content.copyTo(copyContent);
                    contentItemList.add(copyContent);
                }
                categoryCopy.setContents(contentItemList);
                categoryItemLisyCopy.add(categoryCopy);
            }
            topItemCpy.setItems(categoryItemLisyCopy);
            mItemDataList.add(topItemCpy);
        }
    }

    public void initView(final Runnable initImpl,final String screenCode,final GoogleAnalytics2.BootFrom boot_from,final String titleName){

        // Nothing to show when setTopItemDataList was given null.
        if(mItemDataList == null){
            return;
        }
        // Rebuilding starts from an empty holder index, but views added by earlier calls are not
        // removed here.
        if(mViewHolders != null){
            mViewHolders.clear();
        }
        for (int topI =0;topI < mItemDataList.size(); topI++) {
            //display:top部分のview
            LinearLayout showTopItem;
            final TopItem topItem = mItemDataList.get(topI);
            // A top item with no categories gets no block and no entry in mViewHolders, so the
            // first holder index counts only the top items actually shown.
            if(topItem == null || topItem.getItems() == null || topItem.getItems().size() <= 0 ){
                continue;
            }
            showTopItem = (LinearLayout)mInf.inflate(R.layout.genre_top_knowhow_view, this, false);
            // top item's description
            if (topItem.getContentDescription() != null && !topItem.getContentDescription().equals("")) {
                ((TextView) showTopItem.findViewById(R.id.knowhow_description)).setText(topItem.getContentDescription());
                // The spacer stays visible only when a title is shown without a description:
                // description present hides it here, and a missing title hides it again below.
                showTopItem.findViewById(R.id.knowhow_description).setVisibility(VISIBLE);
                // Space visible when the description is invisible.
                showTopItem.findViewById(R.id.knowhow_description_space).setVisibility(GONE);
            } else {
                showTopItem.findViewById(R.id.knowhow_description).setVisibility(GONE);
                showTopItem.findViewById(R.id.knowhow_description_space).setVisibility(VISIBLE);
            }
            // top item's title
            if (topItem.getContentTitle() != null && !topItem.getContentTitle().equals("")) {
                ((TextView) showTopItem.findViewById(R.id.knowhow_title)).setText(topItem.getContentTitle());
                showTopItem.findViewById(R.id.knowhow_title).setVisibility(VISIBLE);
            } else {
                showTopItem.findViewById(R.id.knowhow_title).setVisibility(GONE);
                // Without a title the spacer is hidden even if the description branch made it
                // visible.
                showTopItem.findViewById(R.id.knowhow_description_space).setVisibility(GONE);
            }
            // top item's link title
            if (topItem.getLinkTitle() != null && !topItem.getLinkTitle().equals("") &&
                    topItem.getContentType() != 0 &&
                    topItem.getContentBinaryData() != null &&
                    !topItem.getContentBinaryData().equals("")) {
                ((TextView) showTopItem.findViewById(R.id.link_title)).setText(topItem.getLinkTitle());
                (showTopItem.findViewById(R.id.link_title_button)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing logs operations.
                        StoringLogUtils.storingUserOperationArea(mContext,topItem.getLinkTitle(),
                                StoringLogUtils.convertScreenName(1, titleName),
                                topItem.getContentTitle());
                        // Values are read from the top item at tap time, not when the listener is
                        // set.
                        final String binaryData = topItem.getContentBinaryData();
                        final int contentType = topItem.getContentType();
                        final TransitionObject transitionObject = new TransitionObject(
                                -1,
                                "0",
                                "",
                                binaryData,
                                "",
                                contentType,
                                0,
                                -1,
                                0
                        );
                        // The genre id for analytics is fixed to the same string value here as for
                        // category links.
                        transitionObject.setGenreIdForAnalytics("73");
                        transitionObject.setTriggerType(1);
                        CommonUtils.transitScreen((Activity) mContext, transitionObject, true);
                    }
                });
                (showTopItem.findViewById(R.id.link_title_area)).setVisibility(VISIBLE);
            } else {
                (showTopItem.findViewById(R.id.link_title_area)).setVisibility(GONE);
            }
            //create view holder.
            ArrayList<ArrayList<ContentViewHolder>> viewHolders = new ArrayList<>();
            // Category blocks are appended to this list inside the top item's block.
            LinearLayout itemListLayout = (LinearLayout)showTopItem.findViewById(R.id.knowhow_category_list);
            for (int i = 0; i< topItem.getItems().size(); i++){
                // A null category is skipped and adds no entry to the middle list of holders.
                final Category category = (Category)topItem.getItems().get(i);
                if (category == null){
                    continue;
                }
                //display
                LinearLayout rootView = null;
                rootView = (LinearLayout)mInf.inflate(R.layout.genre_top_knowhow_category, showTopItem, false);
                // category's title
                if (category.getCategoryName() != null && !category.getCategoryName().equals("")) {
                    ((TextView) rootView.findViewById(R.id.category_title)).setText(category.getCategoryName());
                    rootView.findViewById(R.id.category_title).setVisibility(VISIBLE);
                } else {
                    rootView.findViewById(R.id.category_title).setVisibility(GONE);
                }
                // category's link title
                if (category.getLinkTitle() != null && !category.getLinkTitle().equals("") &&
                        category.getBinaryData() != null && !category.getBinaryData().equals("")) {
                    rootView.findViewById(R.id.link_title_area).setVisibility(VISIBLE);
                    ((TextView) rootView.findViewById(R.id.link_title)).setText(category.getLinkTitle());
                    (rootView.findViewById(R.id.link_title_button)).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no network the tap is ignored, and nothing is logged.
                            if(!CommonUtils.isNetworkConnected(mContext)){
                                return;
                            }
                            // Storing logs operations.
                            StoringLogUtils.storingUserOperationArea(mContext, category.getLinkTitle(),
                                    StoringLogUtils.convertScreenName(1, titleName),
                                    topItem.getContentTitle() + "-" + category.getCategoryName());
                            final String binaryData = category.getBinaryData();
                            final String subData = category.getSubData();
                            final int contentType = category.getContentType();
                            final String id = category.getId();
                            final int needAuth = category.getNeedAuth();
                            // Unlike the top item's link, this one carries the category's id, sub
                            // data and auth flag.
                            final TransitionObject transitionObject = new TransitionObject(
                                    -1,
                                    id,
                                    "",
                                    binaryData,
                                    subData,
                                    contentType,
                                    needAuth,
                                    -1,
                                    0
                            );
                            transitionObject.setGenreIdForAnalytics("73");
                            transitionObject.setGenreIdForAnalytics(String.valueOf(category.getGenreId()));
                            // The transition is sent with trigger type 1, the same as the top
                            // item's link.
                            transitionObject.setTriggerType(1);
                            CommonUtils.transitScreen((Activity) mContext, transitionObject, true);
                        }
                    });
                }else{
                    rootView.findViewById(R.id.link_title_area).setVisibility(GONE);
                }
                // Content.
                ArrayList<ContentViewHolder> categoryViewHolders = new ArrayList<>();
                // Categories with no contents get a block but no holder list, so the second holder
                // index skips them.
                if (category.getContents() != null && category.getContents().size() > 0 ) {
                    // The pairing state is shared with createItemView and is reset so a row never
                    // spans two categories.
                    mBaseLayout = null;
                    if (mBaseViews != null){
                        mBaseViews.clear();
                    }
                    mHalf = false;
                    LinearLayout createdItems = (LinearLayout)rootView.findViewById(R.id.knowhow_content_list);
                    for (int index = 0; index < category.getContents().size(); index++) {
                        Content content = category.getContents().get(index);
                        ViewGroup view = null;
                        // createItemView either starts a new row or completes the pending one;
                        // completed rows go into mBaseViews rather than into createdItems
                        // directly.
                        view  = createItemView(content, createdItems, index);
                        // A null card stops the whole build, leaving later categories and top
                        // items unadded.
                        if (view == null) {
                            return;
                        }
                        view.setFocusable(true);
                        view.setDuplicateParentStateEnabled(false);

                        // The card's position within its category is stored first; the click
                        // listener reads it back to find the matching holder.
                        final TransitionObject transitionObject = new TransitionObject(
                                index,
                                content.getId(),
                                content.getTitle(),
                                content.getBinaryData(),
                                content.getSubData(),
                                content.getContentType(),
                                content.getNeedAuth(),
                                screenCode,
                                content.getGiftPoint(),
                                content.getScoringTarget(),
                                content.getKind()
                        );
                        transitionObject.setFromActivity(boot_from.value());
                        view.setTag(transitionObject);
                        // Kind 8 cards get no click listener; kind 11 never reaches here because
                        // it is filtered out when the data is copied.
                        if (content.getKind() != 8 &&
                                content.getKind() != 11) {
                            view.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TransitionObject transitionObject = (TransitionObject) v.getTag();
                                    // The tag's position matches this category's holder list
                                    // because one holder is added per card, in the same loop
                                    // order.
                                    int index = transitionObject.getPosition();
                                    String categoryName = categoryViewHolders.get(index).mCategoryName;
                                    // Storing logs operations.
                                    StoringLogUtils.storingUserOperationArea(mContext, "\u30b3\u30f3\u30c6\u30f3\u30c4",
                                            StoringLogUtils.convertScreenName(1, titleName),
                                            topItem.getContentTitle() + "-" + categoryName);
                                    CommonUtils.transitScreen((Activity) mContext, (TransitionObject) v.getTag(), true);
                                }
                            });
                        }

                        ContentViewHolder viewHolder = new ContentViewHolder();
                        // Only non-web cards have a banner image for updateView to fill, and they
                        // are marked as loaded so loadContentUrl skips them; kind 8 holders keep
                        // mLoadUrl false and mImage null.
                        if (content.getKind() != 8 &&
                                content.getKind() != 11) {
                            viewHolder.mImage = (ImageView) view.findViewById(R.id.content_banner);
                            viewHolder.mLoadUrl = true;
                        }
                        // Only kinds 1 and 2 get a badge slot, so updateView sets badges for those
                        // cards alone.
                        if (content.getKind() == 2 || content.getKind() == 1) {
                            viewHolder.mBadgeImage = (ImageView) view.findViewById(R.id.content_badge);
                        }
                        viewHolder.mItemView = view;
                        viewHolder.mId = content.getId();
                        viewHolder.mBinaryData = content.getBinaryData();
                        viewHolder.mSubData = content.getSubData();
                        viewHolder.mContentType = content.getContentType();
                        viewHolder.mContentTitle = content.getTitle();
                        viewHolder.mGiftPoint = content.getGiftPoint();
                        viewHolder.mSize = content.getSize();
                        viewHolder.mCategoryName = category.getCategoryName();
                        categoryViewHolders.add(viewHolder);
                    }
                    // An odd number of cards leaves a half-filled row; an emptied right-half frame
                    // pads it before it is queued. With three cards the rows are [0, 1] and [2,
                    // empty].
                    if (mBaseLayout != null) {
                        FrameLayout rightEmptyView = (FrameLayout) mInf.inflate(R.layout.card_content_feature_half_right,
                                mBaseLayout, false);
                        rightEmptyView.removeAllViews();
                        mBaseLayout.addView(rightEmptyView);
                        mBaseViews.add(mBaseLayout);
                    }
                    // Rows are added only after every card is built, so the padded last row also
                    // ends up in order.
                    for(int index = 0;index < mBaseViews.size();index++){
                        createdItems.addView(mBaseViews.get(index));
                    }

                    viewHolders.add(categoryViewHolders);
                }
                itemListLayout.addView(rootView);
            }
            // Added even when empty, so each shown top item keeps its place in the outer index.
            mViewHolders.add(viewHolders);
            addView(showTopItem);
        }
    }

    private String generateGenreId(String id) {
        return "genre_id=" + id;
    }

    /**
     * Works with initView through mHalf, mBaseLayout and mBaseViews: when no row is pending it
     * inflates a new row holding a left card and a spacer and marks it pending; otherwise it adds
     * a right card, queues the finished row and clears the pending state. The returned view is the
     * card itself, not the row.
     */
    private ViewGroup createItemView(Content content, LinearLayout rootView, int index) {
        FrameLayout view = null;
        boolean isWebContent = false;
        if (mHalf == false) {
            mBaseLayout = (LinearLayout)mInf.inflate(R.layout.card_content_feature_base, rootView, false);
            if (content.getKind() == 8) {
                view = (FrameLayout) mInf.inflate(R.layout.webview_feature_half_left, mBaseLayout, false);
                // A web card's height is set before binding, using half the display width and a
                // 1.12 ratio; see convertDisplayHeight.
                content.setHeight(convertDisplayHeight(mContext, 1.12F, true));
                WebViewUtils.bindContentWebView(mContext, view, content, false);
                isWebContent = true;
            } else {
                view = (FrameLayout) mInf.inflate(R.layout.card_content_feature_half_left, mBaseLayout, false);
                ((TextView) view.findViewById(R.id.content_title)).setText(content.getTitle());
                ((TextView) view.findViewById(R.id.content_description)).setText(content.getDescription());
                // Check complement exist.
                final TextView complementView = ((TextView) view.findViewById(R.id.content_complement));
                // A null or empty complement hides its text view, so the card shows no blank line.
                if (content.getComplement() != null && !content.getComplement().isEmpty()) {
                    complementView.setText(content.getComplement());
                    complementView.setVisibility(View.VISIBLE);
                }
                else {
                    complementView.setVisibility(View.GONE);
                }
                // The new banner is shown only for a flag of 1; any other value leaves the
                // layout's default visibility.
                if (content.getNewFlag() == 1) {
                    final ImageView imageView = (ImageView)view.findViewById(R.id.content_new);
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.new_banner);
                }
            }
            mBaseLayout.addView(view);

            // The spacer separates the left card from the right card that the next call will add.
            Space space = (Space)mInf.inflate(R.layout.card_content_feature_half_space, rootView, false);
            mBaseLayout.addView(space);
            mHalf = true;
        } else {
            if (content.getKind() == 8) {
                view = (FrameLayout)mInf.inflate(R.layout.webview_feature_half_right, mBaseLayout, false);
                content.setHeight(convertDisplayHeight(mContext, 1.12F, true));
                WebViewUtils.bindContentWebView(mContext, view, content, false);
                isWebContent = true;
            } else {
                view = (FrameLayout)mInf.inflate(R.layout.card_content_feature_half_right, mBaseLayout, false);
                ((TextView) view.findViewById(R.id.content_title)).setText(content.getTitle());
                ((TextView) view.findViewById(R.id.content_description)).setText(content.getDescription());
                // Check complement exist.
                final TextView complementView = ((TextView) view.findViewById(R.id.content_complement));
                if (content.getComplement() != null && !content.getComplement().isEmpty()) {
                    complementView.setText(content.getComplement());
                    complementView.setVisibility(View.VISIBLE);
                }
                else {
                    complementView.setVisibility(View.GONE);
                }
                if (content.getNewFlag() == 1) {
                    final ImageView imageView = (ImageView)view.findViewById(R.id.content_new);
                    imageView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.new_banner);
                }
            }

            mBaseLayout.addView(view);
            // The row is complete here, so it is queued and the pending state is cleared for the
            // next pair.
            mBaseViews.add(mBaseLayout);
            mBaseLayout = null;
            mHalf = false;
        }
        // displays gift icon
        if(content.getGiftPoint() != -1 ){
            LinearLayout mGiftPointArea = (LinearLayout)view.findViewById(R.id.content_info);
            if (mGiftPointArea != null) {
                GiftUtil.setGiftIconContent(mGiftPointArea, content.getGiftPoint(), content.getId());
            }
        }
        // Web cards get no foreground; every other card gets one with the flag set to true.
        if(view != null && !isWebContent){
            ImageUtils.setContentForeground(mContext, view, true);
        }
        return view;
    }

    /**
     * Calculates a content height in dp from the display width.
     * @param context activity context
     * @param ratio height ratio to the width
     * @param isHalf whether the content takes half of the width
     * @return height in dp
     */
    public int convertDisplayHeight(final Context context,final float ratio,final boolean isHalf) {
        // The context must be an Activity, or this cast throws. Both side margins of 13 dp are
        // removed from the width, and for a half card the 11 dp gap is removed and the rest
        // halved. A 360 dp screen gives 360 - 26 = 334, then (334 - 11) / 2 = 161.5, and 161.5 *
        // 1.12 = 180.88, which truncates to 180.
        Activity activity = (Activity) context;
        Display disp = activity.getWindowManager().getDefaultDisplay();
        Point sizeSize = new Point();
        disp.getSize(sizeSize);
        float size = ImageUtils.convertPx2Dp(sizeSize.x,context) - 13 - 13;
        if (isHalf){
            size = (size - 11) / 2;
        }
        return (int)(size * ratio);
    }
    /**
     * 画像設定.
     */
    public void updateView(final PosValue value) {
        CommonUtils.logInfo(LOG_TAG, "updateView in");
        //NULL検査
        if (mItemDataList == null) {
            return;
        }

        if (mDownloader == null) {
            return;
        }

        // The positions come from the downloader and must fall inside mViewHolders; a position
        // outside the lists throws rather than returning.
        if (mViewHolders.get(value.getBannerPos()) == null) {
            return;
        }
        ContentViewHolder holder = mViewHolders.get(value.getBannerPos()).get(value.getImagePos()).get(value.getContentPos());
        if (holder == null) {
            return;
        }
        // Updates gift icon.
        if(holder.mGiftPoint != -1){
            LinearLayout mGiftPointArea = (LinearLayout)holder.mItemView.findViewById(R.id.content_info);
            if (mGiftPointArea != null) {
                GiftUtil.updateGiftIconContent(mGiftPointArea, holder.mGiftPoint, holder.mId);
            }
        }
        //画像設定
        synchronized (mDownloader) {
            // メモリキャッシュから画像を取得
            Bitmap bitmap = mDownloader.getBitmapFromCache(value);
            // バッジをメモリから取得
            Bitmap badge = mDownloader.getBadgeBitmapFromCache(value);
            CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = "
                    + value.getBannerPos() + ", mImageValue = " + value.getImagePos());
            if (bitmap != null) {
                // 画像をメモリから取得できたら画像を設定
                if (!bitmap.isRecycled() && holder.mImage != null) {
                    try {
                        //素材の縦横比は常時不変.
                        int imageWidth = holder.mImage.getWidth();
                        // The banner height is always 0.6 of the image view's current width, so a
                        // 300 px wide view gets a 300 x 180 bitmap.
                        int imageHeight = (int)(imageWidth * (0.6d));

                        // Before layout the width is 0, so nothing is drawn; a later call after
                        // layout is needed to show the image.
                        if (imageWidth > 0 && imageHeight > 0) {
                            float radius = ImageUtils.getImageRadius(mContext,true);
                            final Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
                            Bitmap backBitmap = ImageUtils.getRoundedCornerBitmap(mContext,resizeBitmap,radius,true,true,false,false);
                            holder.mImage.setBackgroundDrawable(new BitmapDrawable(getResources(), backBitmap));
                        }
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                }
            } else {
                // 画像が取得できなかった場合はturn onしたときのみ表示させる
                if (holder.mImage != null && value.getDefault()) {
                    final ImageView image = holder.mImage;
                    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                    int width = holder.mImage.getWidth();
                    int height = (int)(width * ((0.6d)));
                    if (width > 0 && height > 0) {
                        layoutParams.width = width;
                        layoutParams.height = height;
                        image.setLayoutParams(layoutParams);
                        image.setBackground(getResources().getDrawable(R.drawable.icon_default));
                        final ViewGroup parent = (ViewGroup) image.getParent();
                        // This relies on the image sitting two groups below the card's
                        // FrameLayout, and gives that card a foreground with the flag set to
                        // false.
                        final FrameLayout rootView = (FrameLayout)parent.getParent().getParent();
                        ImageUtils.setContentForeground(mContext, rootView, false);
                    }
                }
            }

            //バッジ設定
            if (badge != null && holder.mBadgeImage != null && !badge.isRecycled()) {
                try {
                    final float mBadgeRadius = getResources().getDimension(R.dimen.common_badge_radius);
                    Bitmap backBitmap = ImageUtils.getRoundedCornerBitmap(mContext,badge,mBadgeRadius,false,false,false,false);
                    holder.mBadgeImage.setBackgroundDrawable(new BitmapDrawable(getResources(), backBitmap));
                } catch (OutOfMemoryError e) {
                    LogUtils.logOufOffMemoryError();
                }
                // The badge view is made visible even if rounding ran out of memory and left its
                // background unset.
                holder.mBadgeImage.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * DownloadListener
     * @param listener
     */
    public void setDownloadListener(final DownloadListener listener) {
        mDownloadListener = listener;
    }
    /**
     * downloader取得
     * @return DownloaderGenreTopKnowhowCategory
     */
    public DownloaderGenreTopKnowhowCategory getDownloader() {
        return mDownloader;
    }

    /**
     * Creates and starts a downloader only once; later calls do nothing until stopDownloader
     * clears it. The listener is read at this moment, so setDownloadListener has to come first.
     */
    public void startDownloader() {
        if(mItemDataList == null || mItemDataList.size() == 0){
            return;
        }
        if (mDownloader == null) {
            mDownloader = new DownloaderGenreTopKnowhowCategory(getContext(),mDownloadListener,mItemDataList
                    ,HAR_CACHE_CAPACITY, GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE){
            };
            // The device's SDK version is passed to startDownload.
            final int sdkVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloader.startDownload(sdkVersion);
        }
    }

    public void stopDownloader() {
        // Banner images are cleared even when no downloader is running.
        resetBitmaps();
        if (mDownloader == null) {

            return;
        }
        // The stop flag is set before cancel, and the field is then cleared so startDownloader can
        // create a fresh downloader.
        mDownloader.setStop(true);
        mDownloader.cancel(true);
        mDownloader = null;
    }

    // ビットマップのリリース
    public void resetBitmaps() {
        // Only banner backgrounds are cleared; badge images and web cards keep theirs, and holders
        // without a banner are skipped.
        for(int bannerPos=0; bannerPos < mViewHolders.size(); bannerPos++){
            for(int category=0;category < mViewHolders.get(bannerPos).size();category++){
                for(int contentPos=0;contentPos < mViewHolders.get(bannerPos).get(category).size();contentPos++){
                    ContentViewHolder holder = mViewHolders.get(bannerPos).get(category).get(contentPos);
                    if (holder == null || holder.mImage == null) {
                        continue;
                    }
                    holder.mImage.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Empties the data and the holder index and removes every child view, but leaves any running
     * downloader alone.
     */
    public void resetAllData() {
        if(mItemDataList != null){
            mItemDataList.clear();
        }
        if(mViewHolders != null){
            mViewHolders.clear();
        }
        removeAllViews();
    }

    /**
     * The rect must use the same coordinates as WebViewUtils.getViewRect. Only cards that are not
     * yet loaded, which are the kind 8 web cards, are checked, and a card loads its URL only when
     * the rect fully contains it. Afterwards it is marked loaded, so each web card loads once.
     */
    public void loadContentUrl(final Rect rect) {
        if (mViewHolders == null){
            return;
        }
        for (int topI =0;topI < mViewHolders.size();topI++) {
            ArrayList<ArrayList<ContentViewHolder>> itemsList = mViewHolders.get(topI);
            // A null list, holder, item view or web view ends the whole scan, not just the current
            // entry.
            if (itemsList == null) {
                return;
            }
            for (int i = 0; i < itemsList.size(); i++) {
                final ArrayList<ContentViewHolder> contentViewHolders = itemsList.get(i);
                if (contentViewHolders == null){
                    return;
                }
                for (int index = 0; index < contentViewHolders.size(); index++) {
                    ContentViewHolder holder = contentViewHolders.get(index);
                    if (holder == null) {
                        return;
                    }
                    if (holder.mLoadUrl == false) {
                        if (holder.mItemView == null) {
                            return;
                        }
                        final Rect viewRect = WebViewUtils.getViewRect(holder.mItemView);
                        //visible check
                        if (rect.contains(viewRect)) {
                            final WebView webview = (WebView) holder.mItemView.findViewById(R.id.webview);
                            if (webview == null) {
                                return;
                            }
                            CommonUtils.loadUrl(getContext(), webview, holder.mBinaryData, holder.mContentType);
                            holder.mLoadUrl = true;

                        }
                    }
                }
            }
        }

    }

    /**
     * Keeps per-card views and data so later image updates, gift refreshes, URL loads and click
     * logging can find a card by its three positions.
     */
    public class ContentViewHolder {
        /** Category name **/
        public String mCategoryName = "";
        /** BinaryData */
        public String mBinaryData;
        /** SubData */
        public String mSubData;
        /** ContentType */
        public int mContentType;
        /** 認証フラグ */
        public int mNeedAuth;
        /** ID */
        public String mId;
        /** Content Title */
        public String mContentTitle = "";
        /** ギフトポイント **/
        public int mGiftPoint = -1;
        /** コンテンツ表示サイズ */
        public int mSize;

        /**
         * False means the card still needs its URL loaded by loadContentUrl; initView sets it to
         * true for every card with a banner image.
         */
        public boolean mLoadUrl = false;

        /** アイテム1個分のレイアウト. */
        public ViewGroup mItemView;
        /** イメージ */
        public ImageView mImage;
        /** バッジイメージ */
        public ImageView mBadgeImage;
    }
}
