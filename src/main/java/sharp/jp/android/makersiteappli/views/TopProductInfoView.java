/*
 * Builds the top screen's column of banners from downloaded TopItem groups, rotates which item of
 * each group is shown, and paints bitmaps that a background DownloaderTopBanner caches.
 * initView(List) filters and stores the groups and then inflates full-width, paired half-width or
 * WebView-backed rows, tagging each banner with a TopProductInfoViewHolder kept in
 * mProductInfoViewList. changeDisplayPos and updateView use one index into mTopItemDataList,
 * mProductInfoViewList and mCurrentDisplayPos, and initView adds banners in group order.
 * startDownloader hands the live data and position lists to the downloader, so it belongs after
 * initView. stopDownloader releases the bitmaps and cancels the downloader, and the next
 * startDownloader creates a new one.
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

/**
 * TOPのレイアウトを担うViewクラス<br>
 *
 * TOPを担うLinearLayoutViewのカスタムViewクラス。<br>
 */
public class TopProductInfoView extends LinearLayout {

    /**
     *   ログ用Tag
     */
    public static final String LOG_TAG = "TopProductInfoView";


    /**
     *サーバ上のTOPデータリスト
     */
    private ArrayList<TopItem<Item>> mTopItemDataList = new ArrayList<TopItem<Item>>();

    /**
     *TOPを構成するImageViewリスト
     */
    private List<ImageView> mProductInfoViewList = new ArrayList<ImageView>();

    /**
     *先頭位置
     */
    private int mFirstVisibleItem = 0;

    /**
     *表示数
     */
    private int mVisibleItemCount = 0;

    /**
     *表示中リスト
     */
    private ArrayList<Integer> mCurrentDisplayPos = new ArrayList<Integer>();


    /**
    *
    * バナーダウンロードキャッシュ最大数
    *
    */
    private static final int HAR_CACHE_CAPACITY = 20;

    /**
     * バナーのダウンローダー
     */
    private DownloaderTopBanner mDownloaderBanner;

    /**
     * バナーのクリックリスナー
     */
    private OnClickListener mOnItemClickListener;

    /**
     * バナーのクリックリスナーセッター
     * @param l	クリックリスナー
     */
    public void setOnItemClickListener(OnClickListener l) {
        // Read only when a banner is tapped, so it may be set before or after initView, but it
        // must be non-null by the first click.
        mOnItemClickListener = l;
    }


    /**
     * コンストラクタ
     *
     */
    public TopProductInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);


        CommonUtils.logInfo(LOG_TAG, "[constructor] is called. class:" + this);
    }


    /**
     * ダウンロードデータ設定
     *
     * @param arrayList	ダウンロードデータ(TOPの情報のみ)
     * @return falseの場合は、設定できていない
     */
    private boolean setTopItemDataList(List<TopItem<Item>> arrayList) {
        // Stays false unless at least one group of content kind 7 is stored, and initView(List)
        // builds views only when this is true.
        boolean result = false;
        // A null input leaves mTopItemDataList null, which initView(), changeDisplayPos and
        // startDownloader treat as nothing to show.
        if (arrayList == null) {
            mTopItemDataList.clear();
            mTopItemDataList = null;
            return result;
        }


        // 指定されたコンテンツのみ、リストに保存する
        for (TopItem<Item> actualTopItemData : arrayList) {
            // A new group object receives the header fields, so the caller's TopItem is not
            // changed by the filtering below.
            TopItem<Item> dummyGroupItem = new TopItem<Item>();

            if (actualTopItemData.getContentKind() == 11) {
                continue;
            } else if (actualTopItemData.getContentKind() == 7) {
                dummyGroupItem.setId(actualTopItemData.getId());
                dummyGroupItem.setPosition(actualTopItemData.getPosition());
                dummyGroupItem.setSize(actualTopItemData.getSize());
                dummyGroupItem.setContentKind(actualTopItemData.getContentKind());
                dummyGroupItem.setContentTitle(actualTopItemData.getContentTitle());
                dummyGroupItem.setContentDescription(actualTopItemData.getContentDescription());
                dummyGroupItem.setType(actualTopItemData.getType());

                ArrayList<Item> itemList = new ArrayList<Item>();

                for (Item item : (List<Item>) actualTopItemData.getItems()) {

                    // Items of content type 16 are left out of the stored group.
                    if (item.getContentType() == 16) {
                        continue;
                    }

                    // A new Item filled through copyTo is stored in place of the caller's
                    // instance.
                    Item itemWithoutPng = new Item();
                    item.copyTo(itemWithoutPng);
                    itemList.add(itemWithoutPng);
                }
                dummyGroupItem.setItems(itemList);
                int size = dummyGroupItem.getSize();
                // The kept sizes are 0, 1, 2, 4, 5 and 6, the same values initView's switch
                // handles. For example, a size-3 or size-7 group is dropped, and so is a group
                // whose items were all of content type 16.
                if (itemList.isEmpty() || size < 0 || size > 6 || size == 3) {
                    continue;
                }
                mTopItemDataList.add(dummyGroupItem);

                result = true;
            }

        }
        // sortListBanner also sizes mCurrentDisplayPos, so it has to run before any position
        // lookup.
        if(result){
            sortListBanner();
        }


        return result;

    }

    /**
    *
    * 表示位置リストを初期化し、アイテムリストを作り直す
    *
    */

    private void sortListBanner() {

        // Without both lists there is nothing to index, so the method returns.
        if (mTopItemDataList == null || mCurrentDisplayPos == null) {
            return;
        }

        // Each group's display position restarts at 0. For example, three stored groups give [0,
        // 0, 0], so every banner starts on its first item.
        mCurrentDisplayPos.clear();

        ArrayList<TopItem<Item>> sortList = new ArrayList<TopItem<Item>>();



        // Copies the groups in their existing order. Only the list object changes, not the
        // sequence.
        for (int i = 0; i < mTopItemDataList.size(); i++) {
            sortList.add(mTopItemDataList.get(i));
            mCurrentDisplayPos.add(0);
        }

        // The field now points at a new list, so a reference taken earlier through
        // getTopItemDataList still sees the old list.
        mTopItemDataList = sortList;
    }


    /**
     * 初期処理.
     * @param arrayList	ダウンロードデータ(TOPの情報のみ)
     * @return true>成功、false>失敗
     */
    public boolean initView(List<TopItem<Item>> arrayList) {
        // Clears the lists and removes all child views first, so a repeated call rebuilds the
        // banners instead of appending to them.
        resetAllData();
        boolean result = setTopItemDataList(arrayList);

        if (result) {
            initView();
        }
        return result;
    }

    /**
     * Viewの初期処理を行う.
     */
    private void initView() {

        if (mTopItemDataList == null) {
            return;
        }

        // One-shot hook: the listener removes itself and calls computeVisibleRank before the next
        // draw. Returning false cancels that single drawing pass.
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        computeVisibleRank();
                        return false;
                    }
                });


        // isHalfLeft and layoutBase describe a half-width row whose left slot is filled while its
        // right slot is still open.
        boolean isHalfLeft = false;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup layoutBase = null;
        for (TopItem<Item> item : mTopItemDataList) {
            // Groups with no items are skipped. setTopItemDataList does not store a kind-7 group
            // left empty once all its items were filtered out as content type 16.
            if (item == null || item.getItems() == null || item.getItems().size() <= 0) {
                continue;
            }
            // A pending left half followed by a banner that is not size 1 or 5 gets a blank right
            // slot and is added first. For example, sizes 1 then 0 give a row [banner | blank]
            // followed by the full-width banner.
            if (isHalfLeft && layoutBase != null && item.getSize() != 1 && item.getSize() != 5) {
                ImageView imageView = (ImageView) layoutBase.findViewById(R.id.right_half_banner);
                imageView.setBackgroundResource(R.drawable.icon_brank);
                imageView.setFocusable(false);
                imageView.setVisibility(VISIBLE);
                addView(layoutBase);
                isHalfLeft = false;
                layoutBase = null;
            }

            try {
                // Only the first item's content type decides between the WebView layout (type 14)
                // and the image layout for the whole group.
                boolean isHtmlContents = item.getItems().get(0).getContentType() == 14;
                switch (item.getSize()) {
                    case 0:
                        if (isHtmlContents) {
                            createWebViewLayout(R.layout.banner_webview, R.id.image, item, false);
                        } else {
                            createLayout(R.layout.top_normal_banner, R.id.image, item, false);
                        }
                        break;
                    // The first half banner inflates a row but does not add it yet. The next
                    // size-1 or size-5 banner adds the row and fills its right slot, so a size 1
                    // and a size 5 can share a row that uses the base layout of whichever came
                    // first.
                    case 1:
                        if (!isHalfLeft) {
                            isHalfLeft = true;
                            layoutBase = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base, this, false);
                            if (isHtmlContents) {
                                createHalfWebViewLayout(layoutBase, R.id.left_banner_frame, true, item, false);
                            } else {
                                creatHalfLayout(layoutBase, R.id.left_banner_frame, R.id.left_half_banner, item, false);
                            }
                        } else {
                            isHalfLeft = false;
                            addView(layoutBase);
                            if (isHtmlContents) {
                                createHalfWebViewLayout(layoutBase, R.id.right_banner_frame, false, item, false);
                            } else {
                                creatHalfLayout(layoutBase, R.id.right_banner_frame, R.id.right_half_banner, item, false);
                            }
                        }

                        break;
                    case 2:
                        if (isHtmlContents) {
                            createWebViewLayout(R.layout.banner_webview, R.id.image, item, false);
                        } else {
                            createLayout(R.layout.top_big_banner, R.id.image, item, false);
                        }
                        break;
                    // Sizes 4, 5 and 6 are the bordered variants of sizes 0, 1 and 2: the same
                    // layouts with isSquare true.
                    case 4:
                        if (isHtmlContents) {
                            createWebViewLayout(R.layout.banner_webview, R.id.image, item, true);
                        } else {
                            createLayout(R.layout.top_normal_banner_border, R.id.image, item, true);
                        }
                        break;
                    case 5:
                        if (!isHalfLeft) {
                            isHalfLeft = true;
                            layoutBase = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base_border, this, false);
                            if (isHtmlContents) {
                                createHalfWebViewLayout(layoutBase, R.id.left_banner_frame, true, item, true);
                            } else {
                                creatHalfLayout(layoutBase, R.id.left_banner_frame, R.id.left_half_banner, item, true);
                            }
                        } else {
                            isHalfLeft = false;
                            addView(layoutBase);
                            if (isHtmlContents) {
                                createHalfWebViewLayout(layoutBase, R.id.right_banner_frame, false, item, true);
                            } else {
                                creatHalfLayout(layoutBase, R.id.right_banner_frame, R.id.right_half_banner, item, true);
                            }
                        }

                        break;
                    case 6:
                        if (isHtmlContents) {
                            createWebViewLayout(R.layout.banner_webview, R.id.image, item, true);
                        } else {
                            createLayout(R.layout.top_big_banner_border, R.id.image, item, true);
                        }
                        break;
                    // Stored groups never reach this branch, because setTopItemDataList keeps only
                    // the sizes listed in the cases above.
                    default:
                        Log.e(LOG_TAG, "bad banner size!");
                        break;
                }
            } catch (OutOfMemoryError e) {
                // The group that ran out of memory gets no banner, and building continues with the
                // next group.
                LogUtils.logOufOffMemoryError();

            }
        }


        // A trailing left half, such as the last of an odd number of half banners, gets the same
        // blank right slot before its row is added.
        if (isHalfLeft && layoutBase != null) {
            ImageView imageView = (ImageView) layoutBase.findViewById(R.id.right_half_banner);
            imageView.setBackgroundResource(R.drawable.icon_brank);
            imageView.setFocusable(false);
            imageView.setVisibility(VISIBLE);
            addView(layoutBase);
        }
    }

    /**
     * 半分サイズを作成
     *
     * @param layoutBase	バナー予約用フレームレイアウト
     * @param frameLayoutId	半分サイズのバナーの表示フレームのリソースID
     * @param imageId	半分サイズのバナーの画像のイメージビューのリソースID
     * @param item			コンテンツの情報
     * @param isSquare		枠付きバナーの場合true
     */
    private void creatHalfLayout(ViewGroup layoutBase, int frameLayoutId, int imageId, TopItem<Item> item, boolean isSquare) {
        // The row passed in is added to this view by initView, not here. This method only fills
        // one slot and records the banner.
        ViewGroup frameLayout = (ViewGroup) layoutBase.findViewById(frameLayoutId);
        ImageView bannerImageView = (ImageView) layoutBase.findViewById(imageId);
        bannerImageView.setVisibility(VISIBLE);
        bannerImageView = createProductInfo(bannerImageView, item);
        ImageUtils.setBannerImage(getContext(), bannerImageView, isSquare);
        // A gift point of -1 means no gift icon. Any other value overlays an icon on the slot's
        // frame, keyed by the first item's id.
        int giftIconType = item.getItems().get(0).getGiftPoint();
        if (giftIconType != -1) {
            GiftUtil.setGiftIconBanner(frameLayout, giftIconType, item.getItems().get(0).getId());
        }
        mProductInfoViewList.add(bannerImageView);
    }

    /**
     *
     *	全角サイズの簡単なレイアウト作成
     *
     * @param layout	全角サイズのバナーの表示フレームのレイアウトリソースID
     * @param imageId	全角サイズのバナーの画像のイメージビューのリソースID
     * @param item			コンテンツの情報
     * @param isSquare		枠付きバナーの場合true
     */
    private void createLayout(int layout, int imageId, TopItem<Item> item, boolean isSquare) {
        // Inflating with this as the parent but without attaching yields this view's layout
        // params. addView below then attaches the row at the end of the column.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup layoutBase = (ViewGroup) inflater.inflate(layout, this, false);
        ViewGroup frameLayout = (ViewGroup) layoutBase.findViewById(R.id.banner_frame);
        ImageView bannerImageView = (ImageView) layoutBase.findViewById(imageId);
        bannerImageView = createProductInfo(bannerImageView, item);
        ImageUtils.setBannerImage(getContext(), bannerImageView, isSquare);
        int giftIconType = item.getItems().get(0).getGiftPoint();
        if (giftIconType != -1) {
            GiftUtil.setGiftIconBanner(frameLayout, giftIconType, item.getItems().get(0).getId());
        }
        addView(layoutBase);
        mProductInfoViewList.add(bannerImageView);
    }

    /**
     * バナーの情報の設定
     *
     * @param imageView	バナーのイメージビュー
     * @param item		バナーの情報セット
     */
    private ImageView createProductInfo(ImageView imageView, TopItem<Item> item) {
        TopProductInfoViewHolder holder = createProductInfoViewHolder(item);
        // mPosition is the group's 1-based place in mTopItemDataList. For example, the third
        // stored group gets 3.
        holder.mPosition = mTopItemDataList.indexOf(item) + 1;
        imageView.setTag(holder);
        // The tapped ImageView is forwarded to the listener, and its tag holder tells the handler
        // which banner and item were chosen.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v);
            }
        });
        return imageView;
    }

    /**
     * バナー情報の保持Holderを作成
     *
     * @param item		バナーの情報セット
     */
    private TopProductInfoViewHolder createProductInfoViewHolder(TopItem<Item> item) {
        // Filled from item 0 to match the initial display position of 0. changeDisplayPos later
        // overwrites most fields as the group rotates.
        TopProductInfoViewHolder holder = new TopProductInfoViewHolder();
        holder.mId = item.getItems().get(0).getId();
        holder.mBinaryData = item.getItems().get(0).getBinaryData();
        holder.mSubData = item.getItems().get(0).getSubData();
        holder.mContentType = item.getItems().get(0).getContentType();
        holder.mContentTitle = item.getItems().get(0).getTitle();
        holder.mNeedAuth = item.getItems().get(0).getNeedAuth();
        holder.mGiftPoint = item.getItems().get(0).getGiftPoint();
        holder.mScoringTarget = item.getItems().get(0).getScoringTarget();
        holder.mSize = item.getSize();
        // true marks an image banner as having no URL to load, so loadContentUrl passes over it.
        holder.mLoadUrl = true;
        return holder;
    }

    /**
     * WebViewを半分のレイアウトにバインドする
     *
     * @param layoutBase		半分バナーのバナー予約フレームレイアウト
     * @param frameLayoutId		左右どちらか
     * @param isLeft			左:true/右:false
     * @param item				バナーの情報セット
     * @param isSquare			枠付きバナーの場合true
     */
    private void createHalfWebViewLayout(ViewGroup layoutBase, int frameLayoutId, boolean isLeft, TopItem<Item> item, boolean isSquare) {

        // The slot is chosen by isLeft alone. The chosen frame must be a FrameLayout for the
        // border cast below.
        ViewGroup frameLayout;
        if (isLeft) {
            frameLayout = (ViewGroup) layoutBase.findViewById(R.id.left_webview);
        } else {
            frameLayout = (ViewGroup) layoutBase.findViewById(R.id.right_webview);
        }
        frameLayout.setVisibility(VISIBLE);
        ImageView dummyImageView = (ImageView) frameLayout.findViewById(R.id.image);
        dummyImageView = createHalfWebView(dummyImageView, frameLayout, item);
        if (isSquare) {
            FrameLayout frame = (FrameLayout) frameLayout;
            // The border is set as a foreground drawable, so it is drawn over the web content
            // instead of behind it.
            frame.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.widget_border, null));
        }

        mProductInfoViewList.add(dummyImageView);
    }


    /**
     * Builds a full-width WebView banner. The layout's root must be a FrameLayout, because the
     * holder and the border both cast it.
     */
    private void createWebViewLayout(int layout, int imageId, TopItem<Item> item, boolean isSquare) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ViewGroup layoutBase = (ViewGroup) inflater.inflate(layout, this, false);
        if (isSquare) {
            FrameLayout frame = (FrameLayout) layoutBase;
            frame.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.widget_border, null));
        }
        // The ImageView inside the layout carries the holder, so WebView banners sit in
        // mProductInfoViewList alongside image banners.
        ImageView dummyImageView = (ImageView) layoutBase.findViewById(imageId);
        dummyImageView = createWebView(dummyImageView, layoutBase, item);
        addView(layoutBase);
        mProductInfoViewList.add(dummyImageView);
    }

    /**
     * バナーの情報を設定（HTMLバナー）
     *
     * @param dummyImageView	ダミーイメージビュー
     * @param itemView	半分バナーのバナー予約フレームレイアウト
     * @param item		バナーの情報セット
     */
    private ImageView createHalfWebView(ImageView dummyImageView, ViewGroup itemView, TopItem<Item> item) {
        // Unlike createWebView, the half-width version also records the slot frame in mItemView.
        TopProductInfoViewHolder holder = createWebViewViewHolder(item, itemView);
        holder.mItemView = itemView;
        holder.mPosition = mTopItemDataList.indexOf(item) + 1;

        dummyImageView.setTag(holder);
        return dummyImageView;
    }

    /**
     * バナーの情報を設定（HTMLバナー）
     *
     * @param dummyImageView	ダミーイメージビュー
     * @param itemView	バナーのレイアウト
     * @param item		バナーの情報セット
     */
    private ImageView createWebView(ImageView dummyImageView, ViewGroup itemView, TopItem<Item> item) {
        TopProductInfoViewHolder holder = createWebViewViewHolder(item, itemView);
        holder.mPosition = mTopItemDataList.indexOf(item) + 1;
        dummyImageView.setTag(holder);
        return dummyImageView;
    }

    /**
     * WebViewを保持するHolderを設定
     *
     * @param item	バナーの情報セット
     */
    private TopProductInfoViewHolder createWebViewViewHolder(TopItem<Item> item, ViewGroup webViewItemView) {
        // Fills the holder from the group's first item, like createProductInfoViewHolder, but also
        // stores mHeight and mWebViewItem, which updateView needs to bind the content.
        TopProductInfoViewHolder holder = new TopProductInfoViewHolder();
        holder.mId = item.getItems().get(0).getId();
        holder.mBinaryData = item.getItems().get(0).getBinaryData();
        holder.mSubData = item.getItems().get(0).getSubData();
        holder.mContentType = item.getItems().get(0).getContentType();
        holder.mContentTitle = item.getItems().get(0).getTitle();
        holder.mNeedAuth = item.getItems().get(0).getNeedAuth();
        holder.mGiftPoint = item.getItems().get(0).getGiftPoint();
        holder.mSize = item.getSize();
        holder.mHeight = item.getItems().get(0).getHeight();
        holder.mWebViewItem = (FrameLayout) webViewItemView;
        holder.mWebViewItem.setFocusable(true);
        // Clicks on a WebView banner reach the listener with the frame as the view, not the tagged
        // ImageView.
        holder.mWebViewItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v);
            }
        });
        holder.mScoringTarget = item.getItems().get(0).getScoringTarget();
        // false lets loadContentUrl load this banner's page once its frame is fully inside the
        // given rectangle.
        holder.mLoadUrl = false;
        return holder;
    }


    /**
     * 画像の順番を変える
     */
    public void changeDisplayPos() {

        // Nothing to rotate when no groups are stored.
        if (mTopItemDataList == null || mTopItemDataList.size() == 0) {
            return;
        }


        // The window runs from mFirstVisibleItem up to but not including mFirstVisibleItem +
        // mVisibleItemCount. The same index i addresses the data list, the image list and
        // mCurrentDisplayPos. The loop stops at the first index that is negative, past the data
        // list, or past the image list.
        for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount; i++) {

            // Stops the pass at the first invalid index, so every later index in the window is
            // skipped as well.
            if (i < 0) {
                return;
            }

            if (mTopItemDataList == null) {
                return;
            }

            if (i >= mTopItemDataList.size()) {
                return;
            }

            if (i >= mProductInfoViewList.size()) {
                return;
            }
            // A missing group or item list leaves that group's position unchanged.
            TopItem<Item> item = mTopItemDataList.get(i);
            if (item == null || item.getItems() == null) {
                continue;
            }

            // Positions cycle through the group's items. For a group of 3 items the position goes
            // 0 → 1 → 2 → 0, and a 1-item group stays at 0.
            int pos = mCurrentDisplayPos.get(i);
            if (pos == item.getItems().size() - 1) {
                pos = 0;
            } else {
                pos++;
            }
            // The new position is stored before drawing, because updateView ignores any request
            // whose image position differs from mCurrentDisplayPos.
            mCurrentDisplayPos.set(i, pos);
            ImageView imageView = mProductInfoViewList.get(i);
            TopProductInfoViewHolder holder = (TopProductInfoViewHolder) imageView.getTag();
            if (holder == null) {
                continue;
            }
            if (pos >= item.getItems().size()) {
                continue;
            }
            // The holder now describes the newly current item, which the click handler and
            // updateView read.
            holder.mId = item.getItems().get(pos).getId();
            holder.mBinaryData = item.getItems().get(pos).getBinaryData();
            holder.mSubData = item.getItems().get(pos).getSubData();
            holder.mContentType = item.getItems().get(pos).getContentType();
            holder.mNeedAuth = item.getItems().get(pos).getNeedAuth();
            holder.mGiftPoint = item.getItems().get(pos).getGiftPoint();
            holder.mSize = item.getSize();


            // Draws the new item now if the downloader already has its bitmap. Otherwise
            // updateView leaves the view as it is or shows the placeholder.
            updateView(new PosValue(i, pos));
        }

        return;
    }


    /**
     * TOPのレイアウトを変更する
     *
     * @param v バナーの位置の情報
     */
    public void updateView(PosValue v) {
        // Without a running downloader there is no cache, so nothing is drawn.
        if (mDownloaderBanner == null) {
            return;
        }

        // Drops stale requests. For example, while banner 2 shows item 1, a PosValue for banner 2,
        // item 0 does nothing.
        if (mCurrentDisplayPos.get(v.getBannerPos()).intValue() != v.getImagePos()) {
            return;
        }
        ImageView imageView;
        try {
            // A banner index past the image list ends the call quietly.
            imageView = mProductInfoViewList.get(v.getBannerPos());
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        if (imageView == null) {
            return;
        }

        TopProductInfoViewHolder holder = (TopProductInfoViewHolder) imageView.getTag();

        // Content type 14 banners are rebound as web content with the holder's data and height,
        // and no bitmap is involved.
        if (holder.mContentType == 14) {
            Content content = new Content();
            content.setBinaryData(holder.mBinaryData);
            content.setHeight(holder.mHeight);
            WebViewUtils.bindContentWebView(getContext(), holder.mWebViewItem, content, false);
            return;
        }

        // Refreshes the gift icon on the banner's parent frame for the current item.
        if (holder.mGiftPoint != -1) {
            GiftUtil.updateGiftIconBanner((ViewGroup) imageView.getParent(), holder.mGiftPoint, holder.mId);
        }


        // Holds the downloader object's lock while reading its cache and drawing, which serialises
        // this with other code that synchronises on the same object.
        synchronized (mDownloaderBanner) {

            Bitmap bitmap = mDownloaderBanner.getBitmapFromCache(v);
            if (bitmap != null) {


                // The bitmap is used only when the adjusted banner size is positive in both
                // dimensions, and only if it has not been recycled, since a recycled bitmap cannot
                // be scaled.
                FrameLayout.LayoutParams param = ImageUtils.adjustBannerSize(imageView, bitmap);
                if (param.width > 0 && param.height > 0) {
                    if (!bitmap.isRecycled()) {
                        try {
                            float radius = ImageUtils.getImageRadius(getContext(), true);
                            // Scales the cached bitmap to the computed size and wraps it in a
                            // rounded drawable, so the cached bitmap itself is not changed.
                            imageView.setBackground(new RoundDrawable(Bitmap.createScaledBitmap(bitmap, param.width, param.height, true), radius));
                        } catch (java.lang.OutOfMemoryError e) {
                            LogUtils.logOufOffMemoryError();
                        }
                    }
                }
            } else if (v.getDefault()) {

                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Half banners (1 and 5) are 162×97 dp on phones and 282×169 dp on tablets. Wide
                // banners (2 and 6) are 334×97 and 574×167. Sizes 0 and 4 fall to the default of
                // 334×60 and 574×103. The int cast truncates each converted pixel value.
                switch (holder.mSize) {

                    case 1:
                    case 5:
                        if (DeviceInfo.isTablet(this.getContext())) {
                            layoutParams.width = (int) ImageUtils.convertDp2Px(282.0f, getContext());
                            layoutParams.height = (int) ImageUtils.convertDp2Px(169.0f, getContext());
                        } else {
                            layoutParams.width = (int) ImageUtils.convertDp2Px(162.0f, getContext());
                            layoutParams.height = (int) ImageUtils.convertDp2Px(97.0f, getContext());
                        }
                        break;
                    case 2:
                    case 6:
                        if (DeviceInfo.isTablet(this.getContext())) {
                            layoutParams.width = (int) ImageUtils.convertDp2Px(574.0f, getContext());
                            layoutParams.height = (int) ImageUtils.convertDp2Px(167.0f, getContext());
                        } else {
                            layoutParams.width = (int) ImageUtils.convertDp2Px(334.0f, getContext());
                            layoutParams.height = (int) ImageUtils.convertDp2Px(97.0f, getContext());
                        }
                        break;
                    default:
                        if (DeviceInfo.isTablet(this.getContext())) {
                            layoutParams.width = (int) ImageUtils.convertDp2Px(574.0f, getContext());
                            layoutParams.height = (int) ImageUtils.convertDp2Px(103.0f, getContext());
                        } else {
                            layoutParams.width = (int) ImageUtils.convertDp2Px(334.0f, getContext());
                            layoutParams.height = (int) ImageUtils.convertDp2Px(60.0f, getContext());
                        }

                        break;
                }
                imageView.setLayoutParams(layoutParams);

                // The nine-patch is stretched onto a new bitmap of exactly the layout size. The
                // decoded source is recycled afterwards, because the new bitmap holds the drawn
                // pixels.
                Bitmap defaultbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_default);
                NinePatchDrawable npd_image = new NinePatchDrawable(getResources(), defaultbitmap, defaultbitmap.getNinePatchChunk(), null, null);

                Bitmap bmp = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                npd_image.setBounds(0, 0, layoutParams.width, layoutParams.height);
                npd_image.draw(canvas);
                imageView.setBackground(new BitmapDrawable(getResources(), bmp));

                defaultbitmap.recycle();
                ImageUtils.setBannerImage(getContext(), imageView, false);
            }
        }
    }

    /**
     * バナーの全ての位置の表示を同期する
     */
    public void updateViewAll() {
        // Redraws every group at its current position. startDownloader calls this when a run
        // resumes, so already cached bitmaps show again.
        int i;
        for (i = 0; i < mCurrentDisplayPos.size(); i++) {
            updateView(new PosValue(i, mCurrentDisplayPos.get(i)));
        }
    }

    /**
     * バナー内のBitmapのリソースを解放する
     */
    public void resetBitmaps() {
        // Called by stopDownloader before the downloader is cancelled. Null entries are skipped.
        for (ImageView view : mProductInfoViewList) {
            if (view == null) {
                continue;
            }
            ImageUtils.cleanupView(view);
        }
    }

    /**
     * データ、イメージリストを初期化する
     **/
    public void resetAllData() {

        // The lists are emptied in place rather than replaced, and removeAllViews drops every
        // banner row from the column.
        if (mTopItemDataList != null) {
            mTopItemDataList.clear();
        }

        if (mCurrentDisplayPos != null) {
            mCurrentDisplayPos.clear();
        }

        if (mProductInfoViewList != null) {
            mProductInfoViewList.clear();
        }
        removeAllViews();

    }

    /**
     * ダウンローダーのスレッドリスナー
     */
    private DownloadListener mDownloadListener;

    /**
     * ダウンローダーのfor threadリスナーセッター
     */
    public void setDownloadListener(DownloadListener l) {
        mDownloadListener = l;
    }


    /**
     * ダウンローダースレッドを開始する
     * @param isInitializing 初回の起動の場合はtrue
     */
    public void startDownloader(boolean isInitializing) {
        // With no stored groups there is nothing to download.
        if (mTopItemDataList == null || mTopItemDataList.size() == 0) {
            return;
        }

        // The downloader is created once per run. Later calls reuse it and only update the visible
        // range, and it receives the live group list and mCurrentDisplayPos rather than copies.
        if (mDownloaderBanner == null) {
            mDownloaderBanner =
                    new DownloaderTopBanner(getContext(),mDownloadListener, mTopItemDataList, mCurrentDisplayPos, HAR_CACHE_CAPACITY, GalapagosApplication.TOP_BANNER_IMAGE_SIZE, isInitializing) {
                    };

            int version = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            // The device's SDK version is passed to startDownload.
            mDownloaderBanner.startDownload(version);
        }

        // On first start the visible range is (0, 0). Otherwise the range's end is inclusive: for
        // example, first item 2 and count 3 give (2, 4).
        if (isInitializing) {
            mDownloaderBanner.setVisiblePos(0, 0);
        } else {
            mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount - 1);
            updateViewAll();
        }
    }

    /**
     * ダウンローダースレッドを停止する
     */
    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloaderBanner);

        // Bitmaps are released before the downloader stops. Nulling the field makes updateView
        // return early and lets the next startDownloader build a new downloader.
        resetBitmaps();

        if (mDownloaderBanner != null) {
            mDownloaderBanner.setStop(true);
            mDownloaderBanner.cancel(true);
            mDownloaderBanner = null;
        }
    }

    /**
     * ダウンローダースレッドを取得する
     */
    public DownloaderTopBanner getDownloader() {
        return mDownloaderBanner;
    }


    /**
     * ダウンロードされたTOPの情報リストを取得する
     */
    public ArrayList<TopItem<Item>> getTopItemDataList() {
        // Returns the live list, which is null after initView received a null list.
        return mTopItemDataList;
    }

    /**
     * 表示数の設定
     * @param mount 表示数
     */
    public void setVisibleItemCount(int mount) {
    // Sets the length of the window that changeDisplayPos rotates and that startDownloader passes
    // on as the visible range.
    mVisibleItemCount = mount;
}

    /**
     * TOPのバナーのHolderデータ
     */
    public class TopProductInfoViewHolder {
        public String mId;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public String mContentTitle = "";
        public int mNeedAuth;
        public int mPosition;
        public int mSize;
        public int mGiftPoint;
        public FrameLayout mWebViewItem;
        public ViewGroup mItemView;
        public int mHeight;
        public int mScoringTarget;
        public boolean mLoadUrl = false;
    }

    /**
     * 画面に表示されているバナーのWebViewのURLを読み込む
     *
     * @param rect 表示領域
     */
    public void loadContentUrl(Rect rect) {

        // Checks the banners in list order, loading a WebView page only when its frame lies
        // entirely inside rect.
        if (mProductInfoViewList == null)
            return;

        for (int i = 0; i < mProductInfoViewList.size(); i++) {
            TopProductInfoViewHolder holder = (TopProductInfoViewHolder) mProductInfoViewList.get(i).getTag();
            // The scan ends at the first banner without a holder, so any banners after it are not
            // checked.
            if (holder == null) {
                return;
            }
            // Image banners, and WebView banners already loaded, are passed over.
            if (holder.mLoadUrl) {
                continue;
            }
            // A holder with no WebView frame also ends the scan.
            if (holder.mWebViewItem == null) {
                return;
            }
            // Rect.contains(Rect) is true only for full containment, so a partly visible banner
            // waits for a later call.
            if (rect.contains(WebViewUtils.getViewRect(holder.mWebViewItem))) {
                WebView item = (WebView) holder.mWebViewItem.findViewById(R.id.webview);
                if (item != null) {
                    CommonUtils.loadUrl(getContext(), item, holder.mBinaryData, holder.mContentType);
                    // Marking the holder keeps each page from loading more than once.
                    holder.mLoadUrl = true;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * 表示中のバナーの順位を計算する（処理なし）
     */
    public void computeVisibleRank() {
        // The body does no work, so the pre-draw hook set up in initView only reaches this return.
        return;
    }
}
