/*
 * Builds a vertical lineup of product sections from TopItem data and fills their banners from an
 * image downloader. setTopItemDataList copies and filters the data, then initView inflates one
 * section per item, packs half-width contents in pairs into rows through createItemView and the
 * shared fields mBaseLayout, mHalf and mBaseViews, and records one ContentViewHolder per content
 * in mViewHolders. startDownloader hands the same data list to a DownloaderTopCategory, and
 * updateView takes a PosValue whose banner and image positions index mViewHolders to paint the
 * banner, badge and title shadow. WebView contents are loaded later by loadContentUrl once fully
 * inside a given rect, and stopDownloader and resetBitmaps release the drawn images. The expected
 * order is setTopItemDataList, initView, setDownloadListener, then startDownloader.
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
import android.widget.Space;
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
 * ジャンルトップのラインアップコンテンツ表示用カスタムビュークラス<br>
 *
 */
public class GenreTopLineupContentView extends LinearLayout {

    private static final String LOG_TAG = "GenreTopLineupContentView";

    /**
     * 画像のキャッシュ数<br>
     */
    private static int HAR_CACHE_CAPACITY  = 30;

    /** ダウンローダー側からのコールバックリスナ */
    protected DownloadListener mDownloadListener;

    /** コンテクストハンドラ */
    protected Context mContext;

    /**
     * Obtained in the constructor; used for every inflate call in initView and createItemView.
     */
    protected LayoutInflater mInf;

    /** 画面遷移用データリスト */
    protected ArrayList<sharp.jp.android.makersiteappli.models.TopItem<sharp.jp.android.makersiteappli.models.Content>> mItemDataList;

    /** コンテンツのダウンローダー */
    private DownloaderTopCategory mDownloader;

    /**
     * Per-content state kept from initView until updateView, resetBitmaps and loadContentUrl use
     * it. mImage is set only for non-WebView contents and mBadgeImage only for kinds 1 and 2, so
     * either may be null. mGiftPoint of -1 means no gift icon is drawn. mLoadUrl is true for
     * contents that need no URL load and turns true for a WebView once loadContentUrl has loaded
     * it.
     */
    public class ContentViewHolder {
        public ImageView mImage;
        public ImageView mBadgeImage;
        public ViewGroup mItemView;
        public String mId;
        public String mContentTitle = "";
        public String mBinaryData;
        public String mSubData;
        public int mNeedAuth;
        public int mContentType;
        public int mGiftPoint = -1;
        public int mSize;
        public boolean mLoadUrl = false;
    }

    /**
     * Outer index is the rendered section, inner index is the content's position within that
     * section; a PosValue's banner and image positions look up a holder in this order.
     */
    private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<>();

    /**
     * Finished rows of the section being built; cleared at the start of each section and added to
     * that section's list in order.
     */
    ArrayList<ViewGroup> mBaseViews = new ArrayList<>();
    /**
     * The row being filled; after a half-width left item it stays non-null so the next half-width
     * item can join it as the right half.
     */
    LinearLayout mBaseLayout = null;
    /**
     * True while a row holds only its left half; reset to false at each section start and whenever
     * a row is completed.
     */
    private boolean mHalf = false;

    /**<pre>
     * コンストラクター<br>
     * </pre> 
     */
    public GenreTopLineupContentView(final Context context,final AttributeSet attrs) {
        super(context,attrs);
        mContext = context;
        mInf = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Starts empty, so the first setTopItemDataList call appends into it.
        mItemDataList = new ArrayList<>();
    }

    /**
     * 表示対象のトップItemデータを格納します。</br>
     * @param list リスト
     */
    public void setTopItemDataList(ArrayList<sharp.jp.android.makersiteappli.models.TopItem<sharp.jp.android.makersiteappli.models.Content>> list) {
        // A null list drops the data entirely, which makes initView, startDownloader and
        // updateView return at once.
        if(list == null){
            mItemDataList.clear();
            mItemDataList=null;
            return;
        }
        // Items are appended, not replaced, so calling this twice without resetAllData doubles the
        // sections.
        for ( TopItem<Content> content : list ) {
            TopItem<Content> newItem = new TopItem<Content>();
            newItem.setId(content.getId());
            newItem.setPosition(content.getPosition());
            newItem.setSize(content.getSize());
            newItem.setType(content.getType());
            newItem.setContentTitle(content.getContentTitle());
            newItem.setContentDescription(content.getContentDescription());

            ArrayList<Content> contentList = new ArrayList<Content>();
            for ( Content item : content.getItems() ) {
                // Contents of kind 11 or content type 16 are dropped here and never reach the
                // views or the downloader; every kept one is copied so later changes to the
                // caller's list do not affect this view.
                if(item.getKind()==11 || item.getContentType()==16) {
                    continue;
                }
                Content itemData = new Content();
                item.copyTo(itemData);
                contentList.add(itemData);
            }
            newItem.setItems(contentList);
            mItemDataList.add(newItem);
        }

    }



    /**
     * ラインアップのビューを生成します
     */
    public void initView(final Runnable cancelDownload, final GoogleAnalytics2.BootFrom from,
        final String mainTitle) {
        // Holders are rebuilt from scratch; the layouts already added as children are not removed
        // here.
        if(mItemDataList==null) {
            return;
        }
        if(mViewHolders!=null) {
            mViewHolders.clear();
        }


        //フレキシブルなレイアウトのためループ
        for(int s = 0; s < mItemDataList.size() ; s++) {
            if(mBaseViews!=null) {
                mBaseViews.clear();
            }
            TopItem<Content> topItem = mItemDataList.get(s);
            // Empty sections produce no view and no entry in mViewHolders, so holder indexes count
            // only rendered sections.
            if(topItem == null || topItem.getItems()==null || topItem.getItems().size() <=0) {
                continue;
            }

            LinearLayout topLayout = (LinearLayout) mInf.inflate(
                R.layout.genre_top_lineup_view, this, false);
            LinearLayout linearLayout =(LinearLayout)topLayout.findViewById(R.id.lineup_list);
            ArrayList<ContentViewHolder> viewList = new ArrayList<>();
            // Each section starts with no pending left half.
            mHalf = false;

            for(int i = 0;i<topItem.getItems().size();i++) {
                Content content = topItem.getItems().get(i);
                //レイアウトのセット
                int pos = i;

               // createItemView returns null for an unknown size, and this return then ends the
               // whole build, so later contents and sections are not added.
               ViewGroup child =createItemView(content, linearLayout,pos);
               if(child == null) {
                   return;
               }

                child.setFocusable(true);
                child.setDuplicateParentStateEnabled(false);

                // The TransitionObject stored as the tag carries everything the click handler
                // needs to open the content, so the listener reads it back from the view instead
                // of capturing content.
                String categoryGenreId = CommonUtils.generateGenreIdFromContent(content);
                TransitionObject transObject = new TransitionObject(i,
                    content.getId(), content.getTitle(),
                    content.getBinaryData(), content.getSubData(),
                    content.getContentType(),content.getNeedAuth(),
                    categoryGenreId, content.getGiftPoint(),content.getScoringTarget());
                transObject.setFromActivity(from.value());

                child.setTag(transObject);

                //クリックイベントの登録
                if(content.getKind() != 8 && content.getKind() !=11) {
                    child.setOnClickListener(new View.OnClickListener() {

                        /**
                         * コンテンツのクリックイベント処理
                         */
                        @Override
                        public void onClick(final View v) {
                            StoringLogUtils.storingUserOperationArea(
                                mContext, "コンテンツ",
                                StoringLogUtils.convertScreenName(
                                    1,
                                    mainTitle),
                                "製品ラインアップ");
                            CommonUtils.transitScreen((Activity) mContext,
                                (TransitionObject) v.getTag(),
                                true);
                        }
                    });
                }

                ContentViewHolder viewHolder = new ContentViewHolder();
                //WebView以外はURL読み込み済みとして扱う
                if(content.getKind() != 8 && content.getKind() != 11) {
                    viewHolder.mImage = (ImageView) child.findViewById(R.id.content_banner);
                    viewHolder.mLoadUrl = true;
                }
                if (content.getKind() == 2
                    || content.getKind() == 1) {
                    viewHolder.mBadgeImage = (ImageView) child
                        .findViewById(R.id.card_content_normal_item_badge);
                }
                viewHolder.mItemView = child;
                viewHolder.mId = content.getId();
                viewHolder.mBinaryData = content.getBinaryData();
                viewHolder.mSubData = content.getSubData();
                viewHolder.mContentType = content.getContentType();
                viewHolder.mContentTitle = content.getTitle();
                viewHolder.mGiftPoint=content.getGiftPoint();
                viewHolder.mSize = content.getSize();

                viewList.add(viewHolder);

                //適切なレイアウトのBaseに突っ込む
                if(mBaseLayout!=null) {
                    if(topItem.getItems().size()>i+1) {
                        Content nextContent = topItem.getItems().get(i+1);
                        if(nextContent.getSize() == 1 || nextContent.getSize() == 5) {
                            continue;
                        }
                    }
                    FrameLayout mBaseRight= (FrameLayout) mInf.inflate(
                        R.layout.genre_top_lineup_content_right, mBaseLayout, false);
                    mBaseRight.removeAllViews();
                    mBaseLayout.addView(mBaseRight);
                    mBaseViews.add(mBaseLayout);
                }
            }

            // Rows are attached only after all contents are processed, because a half row is
            // finished only when its partner or filler arrives.
            for(int j=0; j<mBaseViews.size(); j++) {
                linearLayout.addView(mBaseViews.get(j));
            }

            String url = null;
            TransitionObject topCategory = null;
            // Each known section id maps to a fixed genre query string; for example "sounds" gives
            // "genre_id=8". Unknown ids get the title "その他", which a non-empty content title below
            // replaces.
            if(topItem.getId().equals("mixpickup")){
                topLayout.setBackgroundColor(getResources().getColor(R.color.general_background_color));

            }else{
                topLayout.setBackgroundColor(getResources().getColor(R.color.general_background_color));
                if(topItem.getId().equals("apps")) {
                    url = generateGenreId("1");
                } else if(topItem.getId().equals("wall_papers")) {
                    url = generateGenreId("2");
                } else if(topItem.getId().equals("mail_materials")) {
                    url = generateGenreId("3");
                } else if(topItem.getId().equals("sounds")) {
                    url = generateGenreId("8");
                } else if(topItem.getId().equals("knowhow")) {
                    url = generateGenreId("73");
                } else {
                    TextView titleText =
                        (TextView) topLayout.findViewById(R.id.lineup_title);
                    titleText.setText("その他");
                }
                topCategory = new TransitionObject(100, "", "",
                    url, null, 1, 0, -1, 0);
            }
            // Either the description or its spacer is shown, never both.
            if(topItem.getContentDescription()!=null && !topItem.getContentDescription().equals("")){
                TextView titleText =
                    (TextView) topLayout.findViewById(R.id.lineup_description);
                titleText.setText(topItem.getContentDescription());

                topLayout.findViewById(R.id.lineup_description).setVisibility(View.VISIBLE);
                topLayout.findViewById(R.id.lineup_description_space).setVisibility(View.GONE);
            }else {
                topLayout.findViewById(R.id.lineup_description).setVisibility(View.GONE);
                topLayout.findViewById(R.id.lineup_description_space).setVisibility(View.VISIBLE);
            }

            // Without a title the whole header is hidden, and the description spacer is hidden
            // too, overriding the choice made above.
            if(topItem.getContentTitle()!=null && !topItem.getContentTitle().equals("")) {
                TextView titleText =
                    (TextView) topLayout.findViewById(R.id.lineup_title);
                titleText.setText(topItem.getContentTitle());
                topLayout.findViewById(R.id.lineup_header).setVisibility(View.VISIBLE);
            }else{
                topLayout.findViewById(R.id.lineup_header).setVisibility(View.GONE);
                topLayout.findViewById(R.id.lineup_description_space).setVisibility(View.GONE);
            }

            // Added at the same point as the section view, so holder list order matches section
            // order on screen.
            mViewHolders.add(viewList);
            addView(topLayout);
        }
    }

    /**
     * 画像用ダウンローダ開始イベント
     */
    public void startDownloader() {
        //前のが残ってないかチェック
        if (mItemDataList == null
            || mItemDataList.size() == 0
            || mDownloader != null) {
            // Returning when a downloader already exists prevents a second concurrent download;
            // stopDownloader must clear it first.
            return;
        }
        // Receives the filtered item list, so downloader positions line up with the contents the
        // views were built from.
        mDownloader = new DownloaderTopCategory(
            getContext(),
            mDownloadListener,
            mItemDataList,
            HAR_CACHE_CAPACITY,
            GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {
        };
        int sdkVer = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
        mDownloader.startDownload(sdkVer);
    }

    /**
     * タスクのキャンセルイベント<br>
     */
    public void stopDownloader() {
        //ImageViewからのBackGroundを削除
        resetBitmaps();
        //ダウンローダ停止
        if (mDownloader == null) {
            return;
        }

        // The stop flag is set before cancelling, then the reference is cleared so startDownloader
        // can create a fresh one.
        mDownloader.setStop(true);
        mDownloader.cancel(true);

        mDownloader = null;
    }

    /**
     * ダウンロード済みの画像をビューに反映します
     */
    public void updateView(final PosValue posValue) {
        CommonUtils.logInfo(LOG_TAG, "updateView in");
        // Calls arriving after the data was dropped or after stopDownloader are ignored.
        if (mItemDataList == null) {
            return;
        }
        if(mDownloader==null){
            return;
        }
        // Assumes getBannerPos and getImagePos are within range of mViewHolders and its inner
        // list; get throws otherwise, and the null check covers only a null entry.
        if(mViewHolders.get(posValue.getBannerPos())==null) {
            return;
        }
        ContentViewHolder viewHolder = mViewHolders.get(posValue.getBannerPos()).get(posValue.getImagePos());
        if(viewHolder==null) {
            return;
        }

        // Gift points are shown as soon as a position is reported, whether or not a bitmap
        // arrived.
        if ( viewHolder.mGiftPoint != -1 ) {
            //有償版対応
            LinearLayout giftInfo = (LinearLayout) viewHolder.mItemView
                .findViewById(R.id.content_info);
            if ( giftInfo != null ) {
                GiftUtil.updateGiftIconContent(giftInfo,
                    viewHolder.mGiftPoint, viewHolder.mId);
            }
        }
        // Tracks whether a real banner or no default image was chosen; the title shadow is drawn
        // only then.
        boolean isBannerDrawn = false;
        // Cache reads and drawing are done while holding the downloader's monitor, so any other
        // code that locks the downloader object waits during them.
        synchronized (mDownloader) {
            Bitmap bannerBitmap = mDownloader.getBitmapFromCache(posValue);
            Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(posValue);
            CommonUtils.logInfo(LOG_TAG,
                "updateView:getBitmapFromCache mBannerPos = "
                + posValue.getBannerPos() + ", mImageValue = "
                + posValue.getImagePos());
            // A cached banner counts as drawn even if it was recycled or the item has no
            // ImageView, so its shadow is still added.
            if (bannerBitmap != null) {
                isBannerDrawn = true;
                if (!bannerBitmap.isRecycled() && viewHolder.mImage != null) {
                    FrameLayout.LayoutParams lp =
                        ImageUtils.adjustBannerSize(viewHolder.mImage, bannerBitmap);

                    // adjustBannerSize can yield a zero size, for example before layout; then the
                    // background is left unchanged.
                    if (lp.width > 0 && lp.height > 0) {
                        try {
                            float radius = ImageUtils.getImageRadius(mContext, false);
                            // The banner is scaled to the adjusted layout size before rounding so
                            // the corner radius is applied at the final pixel size.
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bannerBitmap, lp.width, lp.height, true);
                            RoundDrawable roundDrawable = new RoundDrawable(scaledBitmap, radius);
                            viewHolder.mImage.setBackground(roundDrawable);
                        } catch (OutOfMemoryError error) {
                            LogUtils.logOufOffMemoryError();
                        }
                    }
                }
            } else if(viewHolder.mImage != null && posValue.getDefault()) {
                //DefaultImage処理
                ViewGroup.LayoutParams params = viewHolder.mImage.getLayoutParams();
                ImageView targetImage = viewHolder.mImage;
                // getWidth is 0 before layout, and then the size is kept. Half-width items get
                // a tall box and others a flat strip. For example, width 400 gives height 470
                // (×1.175) or 72 (×0.18).
                int width = viewHolder.mImage.getWidth();
                if (width > 0) {
                    params.width = width;
                    if(viewHolder.mSize == 1 || viewHolder.mSize == 5) {
                        params.height = (int)(params.width * 1.175);
                    }else {
                        params.height = (int)(params.width * 0.18);
                    }
                    targetImage.setLayoutParams(params);
                }
                targetImage.setBackground(getResources().getDrawable(R.drawable.icon_default));
                ViewGroup parent  = (ViewGroup)targetImage.getParent();
                ImageUtils.setContentForeground(mContext, parent, false);
            } else {
                isBannerDrawn = true;
            }

            // The badge is shown only for kinds 1 and 2, which are the only holders given a badge
            // view.
            if (badgeBitmap != null && viewHolder.mBadgeImage != null
                && !badgeBitmap.isRecycled()) {
                try {
                    float radius = getResources().getDimension(R.dimen.common_badge_radius);
                    Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(mContext,
                        badgeBitmap, radius, false, false, false, false);
                    viewHolder.mBadgeImage.setBackground(new BitmapDrawable(getResources(), roundedBitmap));
                } catch (OutOfMemoryError error) {
                    LogUtils.logOufOffMemoryError();
                }
                viewHolder.mBadgeImage.setVisibility(View.VISIBLE);
            }
        }

        //ここに文字関連を押し込みシャドウを入れる
        if (isBannerDrawn && viewHolder.mContentTitle != null && !viewHolder.mContentTitle.equals("")) {
            if (viewHolder.mItemView != null) {
                //try catchでくくる
                try {
                    int[] colors = new int[2];
                    colors[0] = 0x00000000;
                    colors[1] = 0x99000000;
                    GradientDrawable cg =
                        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    LinearLayout cardContentShadow = (LinearLayout) viewHolder.mItemView.findViewById(R.id.card_content_shadow);
                    if (cardContentShadow != null) {

                        int targetWidth = cardContentShadow.getWidth();
                        int targetHeight = cardContentShadow.getHeight();
                        // Width or height is 0 before layout, in which case no shadow is drawn for
                        // this update.
                        if ( targetWidth > 0 && targetHeight > 0) {

                            //グラデーションと角丸整形
                            Bitmap bmp = ImageUtils.convertDrawableToBitmap(cg, targetWidth, targetHeight);

                            float radius = ImageUtils.getImageRadius(mContext, true);
                            Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(getContext(), bmp, radius,
                                false, false, true, true);
                            cardContentShadow.setBackground(new BitmapDrawable(
                                getResources(), roundedBitmap));
                            // Only the unrounded gradient bitmap is recycled after the rounded
                            // bitmap has been set as the background.
                            bmp.recycle();
                        }
                    }
                } catch (OutOfMemoryError error) {
                    LogUtils.logOufOffMemoryError();
                }
            }
        }
    }

    /**
     * ダウンロードリスナのセット
     * @param downloadListener ダウンロードリスナ
     */
    public void setDownloadListener(final DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }


    /**
     * 現在の画像をキャッシュするためのダウンローダーを取得します。
     *
     * @return DownloaderTopCategory
     */
    public DownloaderTopCategory getDownloader() {
        // Null before startDownloader and after stopDownloader.
        return mDownloader;
    }

    /**
     * リソースを開放<br>
     */
    public void resetBitmaps() {
        // Only the drawn images are cleaned; the holders stay so updateView can redraw them later.
        for (int j = 0; j<mViewHolders.size();j++) {
            for (int i = 0; i < mViewHolders.get(j).size(); i++) {
                //holder参照解除
                ContentViewHolder viewHolder = mViewHolders.get(j).get(i);
                if(viewHolder==null) {
                    continue;
                }
                if (viewHolder.mImage != null) {
                    ImageUtils.cleanupView(viewHolder.mImage);
                }
                if (viewHolder.mBadgeImage != null) {
                    ImageUtils.cleanupView(viewHolder.mBadgeImage);
                }
            }
        }
    }

    /**
     * Clears data, holders and child views but leaves any running downloader alone; stopDownloader
     * handles that.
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
     * For example "73" becomes "genre_id=73".
     */
    private String generateGenreId(String genreId) {
        return  "genre_id="+genreId;
    }

    /**
     * Inflates the view for one content according to its size and adds it to the row it belongs
     * in. Sizes 1 and 5 are half-width and alternate between left and right using mHalf; sizes 0,
     * 2, 4 and 6 each fill a row of their own; any other size returns null. Sizes 4, 5 and 6 use
     * bordered layouts and set overwrap. Completed rows are appended to mBaseViews. nextPosition
     * is not read.
     */
    private ViewGroup createItemView(Content content,LinearLayout parent, int nextPosition) {
        ViewGroup entryView =null;

        boolean loadURL = false;
        boolean overwrap = false;
        switch (content.getSize()) {
        case 1:
        case 5:
            // A left half opens a new row and adds a spacer after the item; mBaseLayout is kept
            // for the right half or the filler added by initView.
            if(!mHalf) {
                mBaseLayout = (LinearLayout) mInf.inflate(
                        R.layout.genre_top_lineup_content_base,parent, false);
                if(content.getKind() == 8) {
                    entryView = (FrameLayout) mInf.inflate(
                            R.layout.webview_lineup_half_left, mBaseLayout, false);
                    // overwrap is still false here, since it is set only in the non-WebView
                    // branches.
                    WebViewUtils.bindContentWebView(mContext, (FrameLayout) entryView, content, overwrap);
                    // loadURL marks a WebView item so the content foreground below is not applied
                    // to it.
                    loadURL = true;
                }else {
                    if(content.getSize() == 5) {
                        entryView = (FrameLayout) mInf.inflate(
                                R.layout.genre_top_lineup_content_left_border, parent, false);
                        overwrap = true;
                    }else {
                        entryView = (FrameLayout) mInf.inflate(
                                R.layout.genre_top_lineup_content_left, parent, false);
                    }
                    if (!TextUtils.isEmpty(content.getTitle())) {
                        ((TextView) entryView
                                .findViewById(R.id.card_content_lineup_article_title))
                                .setText(content.getTitle());
                    }
                }

                mBaseLayout.addView(entryView);
                Space space = (Space) mInf.inflate(R.layout.card_content_feature_half_space, parent, false);
                mBaseLayout.addView(space);
                mHalf = true;
            }else {
                // A right half joins the row left open by the preceding left half, then commits
                // that row.
                if(content.getKind() == 8) {
                    entryView = (FrameLayout) mInf.inflate(
                            R.layout.webview_lineup_half_right, mBaseLayout, false);
                    WebViewUtils.bindContentWebView(mContext, (FrameLayout) entryView, content, overwrap);
                    loadURL = true;
                }else {
                    if(content.getSize() == 5) {
                        entryView = (FrameLayout) mInf.inflate(
                                R.layout.genre_top_lineup_content_right_border, parent, false);
                        overwrap = true;
                    }else {
                        entryView = (FrameLayout) mInf.inflate(
                                R.layout.genre_top_lineup_content_right, parent, false);
                    }
                    if (!TextUtils.isEmpty(content.getTitle())) {
                        ((TextView) entryView
                                .findViewById(R.id.card_content_lineup_article_title))
                                .setText(content.getTitle());
                    }
                }


                mBaseLayout.addView(entryView);
                mBaseViews.add(mBaseLayout);
                mBaseLayout = null;
                mHalf=false;
            }

            break;
        case 0:
        case 2:
        case 4:
        case 6:
            // A full-width item always starts and commits its own row, so any previous open row is
            // not reused.
            mBaseLayout = (LinearLayout) mInf.inflate(
                    R.layout.genre_top_lineup_content_base,parent, false);

            if(content.getKind() == 8) {
                entryView = (FrameLayout) mInf.inflate(
                        R.layout.webview_lineup_full, mBaseLayout, false);
                WebViewUtils.bindContentWebView(mContext, (FrameLayout) entryView, content, overwrap);
                loadURL = true;
            }else {
                if(content.getSize() == 4 || content.getSize() == 6) {
                    entryView = (FrameLayout) mInf.inflate(
                            R.layout.genre_top_lineup_content_full_border, parent, false);
                    overwrap = true;
                }else {
                    entryView = (FrameLayout) mInf.inflate(
                            R.layout.genre_top_lineup_content_full, parent, false);
                }
                if (!TextUtils.isEmpty(content.getTitle())) {
                    ((TextView) entryView
                            .findViewById(R.id.card_content_lineup_article_title))
                            .setText(content.getTitle());
                }
                // The new banner is shown only for full-width, non-WebView items whose new flag is
                // 1.
                if(content.getNewFlag() == 1) {
                    ((ImageView)entryView.findViewById(R.id.content_new)).setVisibility(View.VISIBLE);
                    ((ImageView)entryView.findViewById(R.id.content_new)).setImageResource(R.drawable.new_banner);
                }
            }
            mBaseLayout.addView(entryView);
            mBaseViews.add(mBaseLayout);
            mBaseLayout = null;
            mHalf=false;
            break;
        default:
            return null;
        }

        // The foreground overlay uses overwrap, so bordered layouts get the overlapping variant.
        if (entryView != null && !loadURL) {
            ImageUtils.setContentForeground(this.mContext, entryView, overwrap);
        }
        return entryView;
    }

    /**
     * Loads each WebView item whose whole on-screen rect lies inside rect, for example a visible
     * area; an item only partly inside is left for a later call. Holders already loaded, or never
     * WebViews, are skipped. A null holder list, holder, item view or WebView ends the whole scan.
     */
    public void loadContentUrl(Rect rect) {
        if(mViewHolders == null) {
            return;
        }
        for(int j = 0 ;j<mViewHolders.size();j++) {
            ArrayList<ContentViewHolder> holders = mViewHolders.get(j);
            if(holders==null) {
                return;
            }
            for(int i = 0 ;i<holders.size();i++) {
                ContentViewHolder holder = holders.get(i);
                if(holder==null) {
                    return;
                }
                // Non-WebView holders were set true in initView, and a loaded WebView is set true
                // below, so each WebView URL is loaded at most once.
                if(holder.mLoadUrl) {
                    continue;
                }
                //webviewチェック
                ViewGroup target = holder.mItemView;
                if(target == null) {
                    return;
                }
                if(rect.contains(WebViewUtils.getViewRect(target))) {
                    WebView webView = (WebView)target.findViewById(R.id.webview);
                    if(webView == null) {
                        return;
                    }
                    // The URL comes from the content's binary data and is loaded according to its
                    // content type.
                    CommonUtils.loadUrl(getContext(), webView, holder.mBinaryData, holder.mContentType);
                    holder.mLoadUrl=true;
                }
            }
        }
    }

}
