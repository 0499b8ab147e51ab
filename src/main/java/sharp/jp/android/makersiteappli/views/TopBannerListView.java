/*
 * Builds a vertical list of banners from TopItems of one content kind and cycles each visible
 * banner through that TopItem's Items. initView(list, kind) clears everything, copies the matching
 * TopItems, and inflates one image banner or WebView banner per TopItem. Half-width banners are
 * paired two to a row, and each banner ImageView carries a TopBannerViewHolder tag describing the
 * Item it currently shows. A one-shot pre-draw pass measures which banners are on screen, and that
 * range is handed to the DownloaderTopBanner that startDownloader creates from mTopItemDataList
 * and mCurrentDisplayPos. changeDisplayPos advances the shown Items, updateView draws a cached
 * bitmap or a placeholder for the Item, and stopDownloader frees bitmaps and cancels the
 * downloader.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopBanner;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.RoundDrawable;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

public class TopBannerListView extends LinearLayout {

    public static final String LOG_TAG = "TopBannerListView";

    /**
     * Created only in startDownloader and set back to null by stopDownloader; while it is null
     * updateView returns at once, and its monitor is held while updateView reads the bitmap cache.
     */
    private DownloaderTopBanner mDownloaderBanner;
    /**
     * Filtered copies in input order; index i here lines up with index i in mCurrentDisplayPos,
     * and with mBannerViewList when every banner was built. It becomes null when
     * setTopItemDataList receives a null list.
     */
    private ArrayList<TopItem<Item>> mTopItemDataList = new ArrayList<TopItem<Item>>();

    /**
     * Handed to the downloader only when it is constructed, so a listener set after
     * startDownloader does not reach a downloader that already exists.
     */
    private DownloadListener mDownloadListener;
    /**
     * Every banner click handler forwards here without a null check, so this must be set before a
     * banner can be tapped.
     */
    private View.OnClickListener mOnItemClickListener;

    private int mContentKind;
    /**
     * One entry per built banner, in build order; for WebView banners the entry is the ImageView
     * inside the WebView layout, which holds the tag.
     */
    private List<ImageView> mBannerViewList = new ArrayList<ImageView>();

    /**
     * Index into mTopItemDataList of the first banner on screen; set by computeVisibleRank and
     * read by changeDisplayPos and startDownloader.
     */
    private int mFirstVisibleItem = 0;
    /**
     * Number of banners on screen starting at mFirstVisibleItem; computeVisibleRank or
     * setVisibleItemCount sets it.
     */
    private int mVisibleItemCount = 0;
    /**
     * Per TopItem, the index of the Item currently shown; sortListBanner fills it with one 0 per
     * TopItem and changeDisplayPos advances it.
     */
    private ArrayList<Integer> mCurrentDisplayPos = new ArrayList<Integer>();

    private static final int HAR_CACHE_CAPACITY = 20;

    /**
     * When true, size filtering is skipped and every kept TopItem uses the induction layout; it
     * must be set before initView to take effect.
     */
    private boolean mIsInductionBanner = false;

    /**
     * Tag stored on each banner ImageView that describes the Item on display; changeDisplayPos
     * overwrites its fields as banners rotate. mPosition is the 1-based index of the TopItem, and
     * mLoadUrl is false only for WebView banners whose page has not been loaded yet.
     */
    public class TopBannerViewHolder {
        public FrameLayout mWebViewItem;
        public ViewGroup mItemView;
        public String mId;
        public String mContentTitle = "";
        public int mContentType;
        public String mBinaryData;
        public String mSubData;
        public int mNeedAuth;
        public int mGiftPoint;
        public int mScoringTarget;
        public int mSize;
        public int mHeight;
        public boolean mLoadUrl = false;
        public int mPosition;
        public int mContentKind;
    }

    public TopBannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtils.logInfo(LOG_TAG, "[constructor] is called. class:" + this);
    }

    /**
     * Copies into mTopItemDataList only the TopItems whose kind equals contentType, skipping kind
     * 11 and Items of content type 16. Each Item is copied into a new Item via copyTo. A null
     * dataList leaves mTopItemDataList null. Returns true when at least one TopItem was kept. A
     * TopItem left with no Items, or of a size initView builds no view for (induction banners take
     * any size), is not kept.
     */
    private boolean setTopItemDataList(List<TopItem<Item>> dataList, int contentType) {
        boolean ret = false;
        if (dataList == null) {
            mTopItemDataList.clear();
            mTopItemDataList = null;
            return false;
        }
        for (TopItem<Item> topItem : dataList) {
            TopItem<Item> item = new TopItem<Item>();
            if (topItem.getContentKind() == 11) {
                continue;
            }
            if (topItem.getContentKind() != contentType) {
                continue;
            }
            item.setId(topItem.getId());
            item.setPosition(topItem.getPosition());
            item.setSize(topItem.getSize());
            item.setContentKind(topItem.getContentKind());
            item.setType(topItem.getType());
            ArrayList<Item> cloneItems = new ArrayList<Item>();
            for (Item originItem : topItem.getItems()) {
                if (originItem.getContentType() == 16) {
                    continue;
                }
                Item cloneItem = new Item();
                originItem.copyTo(cloneItem);
                cloneItems.add(cloneItem);
            }
            item.setItems(cloneItems);
            int size = item.getSize();
            if (cloneItems.isEmpty() || (!mIsInductionBanner && (size < 0 || size > 6 || size == 3))) {
                continue;
            }
            mTopItemDataList.add(item);
            ret = true;
        }
        if (ret) {
            sortListBanner();
        }
        return ret;
    }

    /**
     * Keeps the current order and swaps in a new ArrayList holding the same TopItems.
     * mCurrentDisplayPos is rebuilt with one 0 per TopItem so both lists have equal length, which
     * changeDisplayPos and updateView index in step. A reference taken earlier from
     * getTopItemDataList no longer sees later changes.
     */
    private void sortListBanner() {
        if (mTopItemDataList == null || mCurrentDisplayPos == null) {
            return;
        }
        mCurrentDisplayPos.clear();
        ArrayList<TopItem<Item>> cloneList = new ArrayList<>();
        for (int i = 0; i < mTopItemDataList.size(); i++) {
            TopItem<Item> item = mTopItemDataList.get(i);
            cloneList.add(item);
            mCurrentDisplayPos.add(0);
        }
        mTopItemDataList = cloneList;
    }

    /**
     * resetAllData runs first so old views and positions never mix with the new data; views are
     * built only when at least one TopItem was kept, and the return value reports that.
     */
    public boolean initView(List<TopItem<Item>> dataList, int contentType) {
        resetAllData();
        boolean ret = setTopItemDataList(dataList, contentType);
        if (ret) {
            initView();
        }
        return ret;
    }

    /**
     * Full-width sizes are 0, 2, 4 and 6, and half-width sizes are 1 and 5; sizes 4, 5 and 6 add a
     * border. The content type of the first Item decides whether a TopItem becomes a WebView
     * banner.
     */
    private void initView() {
        if (mTopItemDataList == null) {
            return;
        }

        // The listener removes itself so it runs once, after layout has given the children
        // positions. Returning false cancels that one draw pass.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        computeVisibleRank();
                        return false;
                    }
                }
        );

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup layout = null;
        // True while a half-banner row has its left slot filled and waits for a right one; layout
        // holds that pending row, which is not yet added to this view.
        boolean isNeedCreate1x2Layout = false;
        for (TopItem<Item> item : mTopItemDataList) {
            if (item == null || item.getItems() == null || item.getItems().size() <= 0) {
                continue;
            }

            // A pending half row followed by a full-width item gets the blank image on its right
            // and is added before that item, keeping screen order. Example: sizes 1, 0 give the
            // row [item, blank], then the normal banner. Sizes 1 then 5 share one row built from
            // the first item's layout.
            if (isNeedCreate1x2Layout && layout != null) {
                if (item.getSize() != 1
                        && item.getSize() != 5) {
                    // 2個目のハーフバナーが何かの理由でなかったとき
                    ImageView brankView = (ImageView) layout.findViewById(R.id.right_half_banner);
                    brankView.setBackgroundResource(R.drawable.icon_brank);
                    brankView.setFocusable(false);
                    brankView.setVisibility(View.VISIBLE);
                    addView(layout);
                    isNeedCreate1x2Layout = false;
                    layout = null;
                }
            }

            try {
                if (mIsInductionBanner) {
                    createInductionLayout(R.layout.induction_banner, R.id.image, item);
                } else {
                    boolean isWebView = false;
                    // Only the first Item is checked, so a TopItem whose other Items are of
                    // another type still shows as a WebView banner.
                    if (item.getItems().get(0).getContentType() == 14)
                        isWebView = true;

                    // ハーフバナーは生成に失敗しても左右を切り替える
                    switch (item.getSize()) {
                        case 0:
                            if (isWebView)
                                createWebViewLayout(R.layout.banner_webview, R.id.image, item, false);
                            else
                                createLayout(R.layout.top_normal_banner, R.id.image, item, false);
                            break;
                        case 1:
                            if (!isWebView) {
                                if (!isNeedCreate1x2Layout) {
                                    isNeedCreate1x2Layout = true;
                                    // Inflated without attaching; the row is added to this view
                                    // only when its right half arrives or the list ends.
                                    layout = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base, this, false);
                                    creatHalfLayout(layout, R.id.left_banner_frame, R.id.left_half_banner, item, false);
                                } else {
                                    isNeedCreate1x2Layout = false;
                                    addView(layout);
                                    creatHalfLayout(layout, R.id.right_banner_frame, R.id.right_half_banner, item, false);
                                }
                            } else {
                                if (!isNeedCreate1x2Layout) {
                                    isNeedCreate1x2Layout = true;
                                    layout = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base, this, false);
                                    createHalfWebViewLayout(layout, R.id.left_banner_frame, true, item, false);
                                } else {
                                    isNeedCreate1x2Layout = false;
                                    addView(layout);
                                    createHalfWebViewLayout(layout, R.id.right_banner_frame, false, item, false);
                                }
                            }
                            break;
                        case 2:
                            if (isWebView)
                                createWebViewLayout(R.layout.banner_webview, R.id.image, item, false);
                            else
                                createLayout(R.layout.top_big_banner, R.id.image, item, false);
                            break;
                        case 4:
                            if (isWebView)
                                createWebViewLayout(R.layout.banner_webview, R.id.image, item, true);
                            else
                                createLayout(R.layout.top_normal_banner_border, R.id.image, item, true);
                            break;
                        case 5:
                            if (!isWebView) {
                                if (!isNeedCreate1x2Layout) {
                                    isNeedCreate1x2Layout = true;
                                    layout = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base_border, this, false);
                                    creatHalfLayout(layout, R.id.left_banner_frame, R.id.left_half_banner, item, true);
                                } else {
                                    isNeedCreate1x2Layout = false;
                                    addView(layout);
                                    creatHalfLayout(layout, R.id.right_banner_frame, R.id.right_half_banner, item, true);
                                }
                            } else {
                                if (!isNeedCreate1x2Layout) {
                                    isNeedCreate1x2Layout = true;
                                    layout = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base_border, this, false);
                                    createHalfWebViewLayout(layout, R.id.left_banner_frame, true, item, true);
                                } else {
                                    isNeedCreate1x2Layout = false;
                                    addView(layout);
                                    createHalfWebViewLayout(layout, R.id.right_banner_frame, false, item, true);
                                }
                            }
                            break;
                        case 6:
                            if (isWebView)
                                createWebViewLayout(R.layout.banner_webview, R.id.image, item, true);
                            else
                                createLayout(R.layout.top_big_banner_border, R.id.image, item, true);
                            break;
                        default:
                            Log.e(LOG_TAG, "bad banner size!");
                            break;
                    }
                }
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
        }
        // The list ended with only a left half placed, so the right slot gets the blank image and
        // the row is added here.
        if (isNeedCreate1x2Layout && layout != null) {
            // 1個しか追加されていなかった場合
            ImageView brankView = (ImageView) layout.findViewById(R.id.right_half_banner);
            brankView.setBackgroundResource(R.drawable.icon_brank);
            brankView.setFocusable(false);
            brankView.setVisibility(View.VISIBLE);
            addView(layout);
        }
    }

    /**
     * Fills one slot of a half-banner row. The tag's mItemView is the slot frame, and the gift
     * icon is drawn on that frame when the first Item's gift point is not -1. The ImageView is
     * appended to mBannerViewList even though the caller adds the row.
     */
    private void creatHalfLayout(ViewGroup layout, int frameId, int imageId, TopItem<Item> topItem, boolean isBorder) {
        ViewGroup frame = null;
        ImageView iv = null;
        frame = (ViewGroup) layout.findViewById(frameId);
        iv = (ImageView) layout.findViewById(imageId);
        iv.setVisibility(View.VISIBLE);
        iv = createHalfBanner(frame, iv, topItem);
        ImageUtils.setBannerImage(getContext(), iv, isBorder);

        if (topItem.getItems().get(0).getGiftPoint() != -1) {
            GiftUtil.setGiftIconBanner(frame,
                    topItem.getItems().get(0).getGiftPoint(),
                    topItem.getItems().get(0).getId());
        }
        mBannerViewList.add(iv);
    }

    /**
     * Inflates a full-width banner layout, tags its ImageView, styles it, adds a gift icon when
     * needed, and adds the layout as this view's own child.
     */
    private void createLayout(int id, int viewId, TopItem<Item> topItem, boolean isBorder) {
        ViewGroup layout = null;
        ViewGroup frame = null;
        ImageView iv = null;
        layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(id, this, false);
        frame = (ViewGroup) layout.findViewById(R.id.banner_frame);
        iv = (ImageView) layout.findViewById(viewId);

        iv = createBanner(iv, topItem);
        ImageUtils.setBannerImage(getContext(), iv, isBorder);

        // ギフトアイコン設定
        if (topItem.getItems().get(0).getGiftPoint() != -1) {
            GiftUtil.setGiftIconBanner(frame,
                    topItem.getItems().get(0).getGiftPoint(),
                    topItem.getItems().get(0).getId());
        }
        addView(layout);
        mBannerViewList.add(iv);
    }

    /**
     * Induction banners get the same tag and click handling as image banners, but no border
     * styling and no gift icon.
     */
    private void createInductionLayout(int id, int viewId, TopItem<Item> topItem) {
        ViewGroup layout = null;
        ImageView iv = null;
        layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(id, this, false);
        iv = (ImageView) layout.findViewById(viewId);
        iv = createBanner(iv, topItem);
        addView(layout);
        mBannerViewList.add(iv);
    }

    /**
     * mPosition comes from the first index indexOf finds, plus 1; for example, the third TopItem
     * gets 3. The click handler passes the ImageView itself, so the listener can read the holder
     * from its tag.
     */
    private ImageView createBanner(ImageView iv, TopItem<Item> topItem) {
        TopBannerViewHolder holder = createBannerViewHolder(topItem);

        int position = mTopItemDataList.indexOf(topItem) + 1;
        holder.mPosition = position;

        iv.setTag(holder);

        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v);
            }
        });

        return iv;
    }

    /**
     * Same as createBanner, but it also records the slot frame in the holder so the half banner's
     * container can be reached from the tag.
     */
    private ImageView createHalfBanner(ViewGroup itemView, ImageView iv, TopItem<Item> topItem) {
        TopBannerViewHolder holder = createBannerViewHolder(topItem);

        holder.mItemView = itemView;

        int position = mTopItemDataList.indexOf(topItem) + 1;
        holder.mPosition = position;

        iv.setTag(holder);

        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v);
            }
        });

        return iv;
    }

    /**
     * Copies the first Item's fields, since every TopItem starts at display position 0. When the
     * gift point is -1 the field keeps its default 0. mLoadUrl true marks an image banner, so
     * loadContentUrl skips it.
     */
    private TopBannerViewHolder createBannerViewHolder(TopItem<Item> topItem) {
        TopBannerViewHolder holder = new TopBannerViewHolder();
        holder.mId = topItem.getItems().get(0).getId();
        holder.mBinaryData = topItem.getItems().get(0).getBinaryData();
        holder.mSubData = topItem.getItems().get(0).getSubData();
        holder.mContentType = topItem.getItems().get(0).getContentType();
        holder.mContentTitle = topItem.getItems().get(0).getTitle();
        holder.mNeedAuth = topItem.getItems().get(0).getNeedAuth();
        if (topItem.getItems().get(0).getGiftPoint() != -1) {
            holder.mGiftPoint = topItem.getItems().get(0).getGiftPoint();
        }
        holder.mScoringTarget = topItem.getItems().get(0).getScoringTarget();
        holder.mSize = topItem.getSize();
        holder.mLoadUrl = true;
        holder.mContentKind = topItem.getContentKind();
        return holder;
    }

    /**
     * Shows the left or right WebView slot of the row and tags the ImageView inside it. For a
     * border, a drawable is set as the slot's foreground so it is drawn over the web content.
     */
    private void createHalfWebViewLayout(ViewGroup layout, int frame, boolean isLeft,
                                         TopItem<Item> topItem, boolean isBorder) {
        ViewGroup child = null;
        ImageView iv = null;

        int layoutID;
        if (isLeft) {
            layoutID = R.id.left_webview;
        } else {
            layoutID = R.id.right_webview;
        }

        child = (ViewGroup) layout.findViewById(layoutID);
        child.setVisibility(View.VISIBLE);
        iv = (ImageView) child.findViewById(R.id.image);
        iv = createHalfWebView(iv, child, topItem);

        //WebViewItemに枠線functionを追加
        if (isBorder) {
            ((FrameLayout) child).setForeground(ResourcesCompat.getDrawable(getResources() , R.drawable.widget_border, null));
        }

        mBannerViewList.add(iv);
    }

    /**
     * The border is set as a foreground on the inflated root, which must be a FrameLayout for the
     * cast to hold.
     */
    private void createWebViewLayout(int id, int viewId, TopItem<Item> topItem, boolean isBorder) {
        ViewGroup layout = null;
        ImageView iv = null;

        layout = (ViewGroup) LayoutInflater.from(getContext()).inflate(id, this, false);

        //WebViewItemに枠線functionを追加
        if (isBorder) {
            ((FrameLayout) layout).setForeground(ResourcesCompat.getDrawable(getResources() , R.drawable.widget_border, null));
        }

        iv = (ImageView) layout.findViewById(viewId);
        iv = createWebView(iv, layout, topItem);
        addView(layout);
        mBannerViewList.add(iv);
    }

    /**
     * No click listener is set on the ImageView here; clicks come from the slot FrameLayout that
     * createWebViewViewHolder wires up.
     */
    private ImageView createHalfWebView(ImageView iv, ViewGroup layout, TopItem<Item> topItem) {
        TopBannerViewHolder holder = createWebViewViewHolder(topItem, layout);

        holder.mItemView = layout;
        int position = mTopItemDataList.indexOf(topItem) + 1;
        holder.mPosition = position;

        iv.setTag(holder);

        return iv;
    }

    private ImageView createWebView(ImageView iv, ViewGroup layout, TopItem<Item> topItem) {

        TopBannerViewHolder holder = createWebViewViewHolder(topItem, layout);

        int position = mTopItemDataList.indexOf(topItem) + 1;
        holder.mPosition = position;

        iv.setTag(holder);

        return iv;
    }

    /**
     * The container must be a FrameLayout; it becomes focusable, and a click passes that
     * FrameLayout, not the ImageView, to mOnItemClickListener. The gift point is copied as-is,
     * including -1, and mLoadUrl false lets loadContentUrl load the page once it is fully on
     * screen.
     */
    private TopBannerViewHolder createWebViewViewHolder(TopItem<Item> topItem, ViewGroup item) {
        TopBannerViewHolder holder = new TopBannerViewHolder();
        holder.mId = topItem.getItems().get(0).getId();
        holder.mBinaryData = topItem.getItems().get(0).getBinaryData();
        holder.mSubData = topItem.getItems().get(0).getSubData();
        holder.mContentType = topItem.getItems().get(0).getContentType();
        holder.mContentTitle = topItem.getItems().get(0).getTitle();
        holder.mNeedAuth = topItem.getItems().get(0).getNeedAuth();
        holder.mGiftPoint = topItem.getItems().get(0).getGiftPoint();
        holder.mSize = topItem.getSize();
        holder.mHeight = topItem.getItems().get(0).getHeight();
        holder.mWebViewItem = (FrameLayout) item;
        holder.mWebViewItem.setFocusable(true);
        holder.mWebViewItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v);
            }
        });
        holder.mScoringTarget = topItem.getItems().get(0).getScoringTarget();
        holder.mLoadUrl = false;
        holder.mContentKind = topItem.getContentKind();
        return holder;
    }

    /**
     * Finds the on-screen range from each banner's direct child, so both halves of one row report
     * the row's edges. paddingTop narrows both edges, so a banner must reach more than the padding
     * into the visible area to count. Example: visible rect 0..300, padding 10, child tops 0, 100,
     * 200, 300 with height 100 gives first 0 and count 3, so the downloader gets 0..2.
     */
    public void computeVisibleRank() {

        Rect localVisibleRect = new Rect();
        int paddingTop = (int)getResources().getDimension(R.dimen.banner_item_paddingT);

        // Viewの表示範囲を取得
        getLocalVisibleRect(localVisibleRect);

        // 表示範囲最初のView配置計算
        for (int i = 0; i < mBannerViewList.size(); i++) {
            View view = getBannerChild(i);
            // If no child passes this test, mFirstVisibleItem keeps its previous value.
            if (view != null && view.getBottom() - paddingTop > localVisibleRect.top) {
                mFirstVisibleItem = i;
                break;
            }
        }

        // 表示範囲内のView数を計算
        int numViews = 0;
        for (int i = mFirstVisibleItem; i < mBannerViewList.size(); i++) {
            View view = getBannerChild(i);
            if (view == null || view.getTop() + paddingTop >= localVisibleRect.bottom) {
                break;
            }
            numViews++;
        }
        mVisibleItemCount = numViews;
        if (mDownloaderBanner != null) {
            // With a count of 0 the end index is one less than the start, so the downloader is
            // given an empty range.
            mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount - 1);
        }
    }

    /**
     * Returns the direct child that holds the banner view at bannerIndex: the shared row for a half
     * banner, the banner's own layout otherwise. Null if it is not attached to this view.
     */
    private View getBannerChild(int bannerIndex) {
        View view = mBannerViewList.get(bannerIndex);
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /**
     * Advances every visible banner to its next Item, wrapping at the end. Example: with 3 Items,
     * position 2 goes to 0. The loop stops at the first index past the data or without a banner
     * view. The i >= 0 check ends it at once for a negative first index.
     */
    public void changeDisplayPos() {

        if (mTopItemDataList == null || mTopItemDataList.size() == 0) {
            return;
        }
        for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount && i >= 0; i++) {
            if (mTopItemDataList == null || i >= mTopItemDataList.size()) {
                return;
            }
            if (i >= mBannerViewList.size()) {
                return;
            }
            TopItem<Item> list = null;
            list = mTopItemDataList.get(i);
            if (list == null || list.getItems() == null)
                continue;
            // Example: an Item list of size 1 keeps position 0 on every call.
            int curDisplayPos = mCurrentDisplayPos.get(i);
            int newDisplayPos = 0;
            if (curDisplayPos == list.getItems().size() - 1) {
                newDisplayPos = 0;
            } else {
                newDisplayPos = curDisplayPos + 1;
            }
            // The position is stored before updateView runs, so its check against
            // mCurrentDisplayPos accepts this new position.
            mCurrentDisplayPos.set(i, newDisplayPos);
            TopBannerViewHolder holder = (TopBannerViewHolder) mBannerViewList.get(i).getTag();
            if (holder != null && newDisplayPos < list.getItems().size()) {
                holder.mId = list.getItems().get(newDisplayPos).getId();
                holder.mBinaryData = list.getItems().get(newDisplayPos).getBinaryData();
                holder.mSubData = list.getItems().get(newDisplayPos).getSubData();
                holder.mContentType = list.getItems().get(newDisplayPos).getContentType();
                holder.mNeedAuth = list.getItems().get(newDisplayPos).getNeedAuth();
                holder.mGiftPoint = list.getItems().get(newDisplayPos).getGiftPoint();
                holder.mScoringTarget = list.getItems().get(newDisplayPos).getScoringTarget();
                holder.mSize = list.getSize();
                holder.mContentKind = list.getContentKind();
                // Draws the new Item at once from the downloader's cache; if it is not cached yet
                // and no default is requested, the banner keeps its old image.
                updateView(new PosValue(i, newDisplayPos));
            }
        }
    }

    /**
     * Redraws one banner for a (banner index, Item index) pair, such as one from the downloader or
     * changeDisplayPos, and does nothing until a downloader exists.
     */
    public void updateView(PosValue posValue) {

        if (mDownloaderBanner == null) {
            return;
        }
        if (mCurrentDisplayPos.get(posValue.getBannerPos()) != posValue.getImagePos()) {
            // 現在表示中の画像でなければ更新しない
            return;
        }
        ImageView iv = null;
        try {
            iv = mBannerViewList.get(posValue.getBannerPos());
        } catch (IndexOutOfBoundsException e) {
            return;
        }
        if (iv == null) {
            return;
        }

        TopBannerViewHolder holder = (TopBannerViewHolder) iv.getTag();

        // WebView banners take no bitmap; the holder's binary data and height are bound into the
        // banner's WebView container, and nothing below runs.
        if (holder.mContentType == 14) {
            Content item = new Content();
            item.setBinaryData(holder.mBinaryData);
            item.setHeight(holder.mHeight);
            WebViewUtils.bindContentWebView(getContext(), holder.mWebViewItem, item, false);
            return;
        }
        if (holder.mGiftPoint != -1) {
            // The gift icon lives in the ImageView's parent, so it is refreshed there before the
            // image changes.
            GiftUtil.updateGiftIconBanner((ViewGroup) iv.getParent(), holder.mGiftPoint, holder.mId);
        }

        Bitmap bmp = null;
        // Fetching from the cache and scaling happen under the downloader's monitor, so any code
        // synchronizing on the same downloader waits until the bitmap has been read.
        synchronized (mDownloaderBanner) {
            bmp = mDownloaderBanner.getBitmapFromCache(posValue);
            FrameLayout.LayoutParams bannerLayoutParam = null;
            if (bmp != null) {
                // The cached bitmap is scaled to the size returned for this view and drawn with
                // rounded corners; a zero or negative size or a recycled bitmap leaves the view
                // unchanged.
                bannerLayoutParam = ImageUtils.adjustBannerSize(iv, bmp);
                if (bannerLayoutParam.width > 0 && bannerLayoutParam.height > 0 && bmp.isRecycled() == false) {
                    try {
                        float radius = ImageUtils.getImageRadius(getContext(), true);
                        RoundDrawable drawable = new RoundDrawable(
                                Bitmap.createScaledBitmap(
                                        bmp,
                                        bannerLayoutParam.width,
                                        bannerLayoutParam.height,
                                        true),
                                radius);
                        iv.setBackground(drawable);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                }
            } else {
                // Without a cached bitmap, a placeholder is drawn only when the PosValue asks for
                // the default. Example: on a phone, size 0 sets the view to 334 by 60 dp converted
                // to pixels.
                if (posValue.getDefault()) {
                    ViewGroup.LayoutParams imageLayout = iv.getLayoutParams();
                    switch (holder.mSize) {
                        case 0:
                        case 4:
                        default:
                            if (DeviceInfo.isTablet(getContext())) {
                                imageLayout.width = (int) ImageUtils.convertDp2Px(574, getContext());
                                imageLayout.height = (int) ImageUtils.convertDp2Px(103, getContext());
                            } else {
                                imageLayout.width = (int) ImageUtils.convertDp2Px(334, getContext());
                                imageLayout.height = (int) ImageUtils.convertDp2Px(60, getContext());
                            }
                            break;
                        case 2:
                        case 6:
                            if (DeviceInfo.isTablet(getContext())) {
                                imageLayout.width = (int) ImageUtils.convertDp2Px(574, getContext());
                                imageLayout.height = (int) ImageUtils.convertDp2Px(167, getContext());
                            } else {
                                imageLayout.width = (int) ImageUtils.convertDp2Px(334, getContext());
                                imageLayout.height = (int) ImageUtils.convertDp2Px(97, getContext());
                            }
                            break;
                        case 1:
                        case 5:
                            if (DeviceInfo.isTablet(getContext())) {
                                imageLayout.width = (int) ImageUtils.convertDp2Px(282, getContext());
                                imageLayout.height = (int) ImageUtils.convertDp2Px(104, getContext());
                            } else {
                                imageLayout.width = (int) ImageUtils.convertDp2Px(162, getContext());
                                imageLayout.height = (int) ImageUtils.convertDp2Px(60, getContext());
                            }
                            break;
                    }

                    iv.setLayoutParams(imageLayout);

                    // The nine-patch is stretched onto a new bitmap of exactly the view size, and
                    // the decoded source is recycled once it has been drawn.
                    Bitmap nine = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default);
                    NinePatchDrawable npd = new NinePatchDrawable(getResources(), nine, nine.getNinePatchChunk(), null, null);
                    int viewWidth = imageLayout.width;
                    int viewHeight = imageLayout.height;
                    Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    npd.setBounds(0, 0, viewWidth, viewHeight);
                    npd.draw(canvas);

                    iv.setBackground(new BitmapDrawable(getResources(), bitmap));
                    nine.recycle();
                    ImageUtils.setBannerImage(getContext(), iv, false);
                }
            }
        }
    }

    /**
     * Redraws every banner for the Item it currently shows; each call passes updateView's
     * current-position check.
     */
    public void updateViewAll() {
        for (int i = 0; i < mCurrentDisplayPos.size(); i++) {
            updateView(new PosValue(i, mCurrentDisplayPos.get(i)));
        }
    }

    /**
     * Runs ImageUtils.cleanupView on every built banner image; stopDownloader calls this before
     * cancelling the downloader.
     */
    public void resetBitmaps() {

        for (ImageView view : mBannerViewList) {
            if (view == null) {
                continue;
            }
            ImageUtils.cleanupView(view);
        }
    }

    /**
     * Clears the lists in place rather than replacing them, and removes all child views; it does
     * not stop a running downloader.
     */
    public void resetAllData() {
        if (mTopItemDataList != null) {
            mTopItemDataList.clear();
        }
        if (mCurrentDisplayPos != null) {
            mCurrentDisplayPos.clear();
        }
        if (mBannerViewList != null) {
            mBannerViewList.clear();
        }
        removeAllViews();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Does nothing without data. The downloader is created and started only once; later calls
     * reuse it. A restart narrows the visible range to banner 0 and skips the redraw, while other
     * calls pass the measured range and redraw all banners from the cache.
     */
    public void startDownloader(boolean isRestart) {
        if (mTopItemDataList == null || mTopItemDataList.size() == 0) {
            return;
        }

        if (mDownloaderBanner == null) {
            mDownloaderBanner = new DownloaderTopBanner(getContext(), mDownloadListener, mTopItemDataList,
                    mCurrentDisplayPos, HAR_CACHE_CAPACITY, GalapagosApplication.TOP_BANNER_IMAGE_SIZE, isRestart) {
            };
            int androidSdkVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloaderBanner.startDownload(androidSdkVersion);
        }
        if (isRestart) {
            mDownloaderBanner.setVisiblePos(0, 0);
        } else {
            mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount - 1);
            updateViewAll();
        }
    }

    /**
     * Bitmaps are cleaned first, then the downloader is flagged to stop and cancelled. Clearing
     * the field lets the next startDownloader build a fresh downloader.
     */
    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloaderBanner);
        resetBitmaps();
        if (mDownloaderBanner != null) {
            mDownloaderBanner.setStop(true);
            mDownloaderBanner.cancel(true);
            mDownloaderBanner = null;
        }
    }

    public DownloaderTopBanner getDownloader() {
        return mDownloaderBanner;
    }

    /**
     * Returns the live list, or null after initView was given a null list.
     */
    public ArrayList<TopItem<Item>> getTopItemDataList() {
        return mTopItemDataList;
    }

    /**
     * Overrides the measured count until computeVisibleRank runs again.
     */
    public void setVisibleItemCount(int visibleItemCount) {
        mVisibleItemCount = visibleItemCount;
    }

    public void setInductionBanner(boolean isGuidance) {
        mIsInductionBanner = isGuidance;
    }

    /**
     * Loads each WebView banner whose container lies entirely inside pos, once, by setting
     * mLoadUrl after the load. The loop ends early on a banner with no tag, a WebView banner with
     * no container, or a container without the webview child. A partly visible banner is skipped
     * and can load on a later call.
     */
    public void loadContentUrl(Rect pos) {
        if (mBannerViewList == null) {
            return;
        }
        for (int i = 0; i < mBannerViewList.size(); i++) {
            TopBannerViewHolder bannerHolder = (TopBannerViewHolder) mBannerViewList.get(i).getTag();
            if (bannerHolder == null) {
                return;
            }
            if (bannerHolder.mLoadUrl == true) {
                continue;
            }
            if (bannerHolder.mWebViewItem == null) {
                return;
            }
            Rect viewPos = WebViewUtils.getViewRect(bannerHolder.mWebViewItem);
            if (pos.contains(viewPos)) {
                // banner area is inside layout
                final WebView view = (WebView) bannerHolder.mWebViewItem.findViewById(R.id.webview);
                if (view == null) {
                    return;
                }
                CommonUtils.loadUrl(getContext(), view, bannerHolder.mBinaryData, bannerHolder.mContentType);
                bannerHolder.mLoadUrl = true;
            }
        }
    }

    @Override
    protected void finalize() {
    }
}
