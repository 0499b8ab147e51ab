/*
 * Lays out top-page banners one below another and rotates the item each banner shows, taking
 * images from a DownloaderBanner cache. initView(list) clears everything, then copies and filters
 * the entries. It reorders half-size entries into adjacent pairs, then inflates one view per entry
 * (two halves share a row) and registers each ImageView in mBannerViewList. That list,
 * mTopItemDataList and mCurrentDisplayPos are read with the same index: changeDisplayPos advances
 * the position of each banner in the visible range, and updateView applies the cached bitmap or
 * web content for a (banner, item) pair. The visible range is computed on the first pre-draw after
 * building, and again whenever computeVisibleRank is called, and is pushed to the downloader.
 * setInductionBanner must come before initView and setDownloadListener before startDownloader,
 * which does nothing until initView has kept at least one entry.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderBanner;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

/**
 * Banner用ListView
 */
public class BannerListView extends LinearLayout {

    /**
     * Carries the item a banner currently shows and is stored as the tag of its ImageView, so the
     * click listener receives it with the view; changeDisplayPos overwrites its fields in place
     * when the banner rotates, and mWebViewItem and mHeight are only filled for web-view banners.
     */
    public class BannerViewHolder {
        public String mId;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public String mContentTitle = "";
        public int mNeedAuth;
        public int mPosition;
        public int mGiftPoint;
        public int mScoringTarget;
        public int mHeight;
        public FrameLayout mWebViewItem;
    }

    /**
     * Bannerアプリのリスト(トップページに表示するもののみ)
     */
    private ArrayList<TopItem<Item>> mTopItemDataList = new ArrayList<TopItem<Item>>();

    public static final String LOG_TAG = "BannerListView";

    /**
     * Banner表示に必要なもの
     */
    private DownloadListener mDownloadListener;
    public static final int FULL_ITEM_ASPECT_RATIO = 6;
    public static final int HALF_ITEM_ASPECT_RATIO = 3;
    /**
     * Null until startDownloader creates it and again after stopDownloader; updateView does
     * nothing while it is null.
     */
    private DownloaderBanner mDownloaderBanner;
    /**
     * Filled in creation order; changeDisplayPos and updateView read it with the same index they
     * use for mTopItemDataList and mCurrentDisplayPos, and a half banner adds one entry per side.
     */
    private List<ImageView> mBannerViewList = new ArrayList<ImageView>();
    private View.OnClickListener mOnItemClickListener;
    /**
     * For each entry of mTopItemDataList, the index of the item it currently shows; every entry
     * starts at 0, and this same list object is passed to the downloader.
     */
    private ArrayList<Integer> mCurrentDisplayPos = new ArrayList<Integer>();
    private static final int HAR_CACHE_CAPACITY = 20;
    /**
     * Read by setTopItemDataList, initView and updateView, so it has to be set before
     * initView(list) to change filtering and layout choice.
     */
    private boolean mIsInductionBanner = false;


    /* 表示開始最初の位置 */
    private int mFirstVisibleItem = 0;
    /* 可視項目の数 */
    private int mVisibleItemCount = 0;



    public BannerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtils.logInfo(LOG_TAG , "[constructor] is called. class:" + this);
    }

    @Override
    protected void finalize() {
    }

    /**
     * アプリ情報リストをコピーして保持する
     *
     * @param topItemDataList バンナーアプリ情報データのリスト
     */
    private void setTopItemDataList(List<TopItem<Item>> topItemDataList) {

        // A null list leaves mTopItemDataList null and skips sorting; initView() then builds
        // nothing, and startDownloader and changeDisplayPos return at once.
        if (topItemDataList == null) {
            mTopItemDataList.clear();
            mTopItemDataList = null;
            return;
        } else {
            // New TopItem objects and new Item lists are built rather than storing the caller's,
            // so the caller's list itself is not modified here.
            for (TopItem<Item> topItemData : topItemDataList) {

                TopItem<Item> tmpTopItemData = new TopItem<Item>();
                // Entries of content kind 11 or 7 are dropped before any copying.
                if(topItemData.getContentKind() == 11){
                    continue; //Gridは表示しないのでコピーも必要なし
                }
                if(topItemData.getContentKind() == 7){
                	continue; // Gridは表示しない
                }
                tmpTopItemData.setId(topItemData.getId());
                tmpTopItemData.setPosition(topItemData.getPosition());
                tmpTopItemData.setSize(topItemData.getSize());
                tmpTopItemData.setContentKind(topItemData.getContentKind());
                tmpTopItemData.setType(topItemData.getType());
                ArrayList<Item> alITem = new ArrayList<Item>();
                // Bannerの元データを持つ
                for (Item itemDatas : topItemData.getItems()) {
                	// Items of content type 16 are dropped. A top item left with no items, or of a
                	// size initView builds no view for, is not kept (see below).
                	if(itemDatas.getContentType() == 16){
                		continue;
                	}
                    Item item = new Item();
                    itemDatas.copyTo(item);
                    alITem.add(item);
                }
                tmpTopItemData.setItems(alITem);
                int size = tmpTopItemData.getSize();
                // An entry is kept when it has items and either induction mode is on, its first
                // item is a web-view item (type 14), or its size is 0, 1 or 2; for example size 3
                // with a first item of type 5 is skipped unless induction mode is on.
                if (alITem.isEmpty() || (!mIsInductionBanner && alITem.get(0).getContentType() != 14
                        && (size < 0 || size > 2))) {
                    continue;
                }
                mTopItemDataList.add(tmpTopItemData);
            }
        }

        // リストを並び替える
        sortListBanner();
    }

    /**
     * リストを並び替える
     */
    private void sortListBanner() {

        // Reorders so each half-size (size 1) entry sits next to its partner: a half is held back
        // until the next half arrives, and the two are appended together at the second one's
        // place; an unpaired last half goes to the end. Example: sizes [1,0,1,2] on A,B,C,D become
        // B,A,C,D.
        if (mTopItemDataList == null || mCurrentDisplayPos == null) {
            return;
        }

        // mCurrentDisplayPos 初期化
        mCurrentDisplayPos.clear();

        // 一時的に正しい順にするための一時セット
        List<TopItem<Item>> tmpList = new ArrayList<TopItem<Item>>();

        // ハーフのバナー一時セット
        TopItem<Item> oldtopItemData = null;
        // One 0 is added to mCurrentDisplayPos per entry, so it ends with the same length as the
        // reordered list, since every entry is placed exactly once.
        for (int i = 0; i < mTopItemDataList.size(); i++) {


            TopItem<Item> topItemData = mTopItemDataList.get(i);

            // ハーフの場合は２個同じタイミングで並べる
            if (topItemData.getSize() == 1) {
                if (oldtopItemData == null) {
                    oldtopItemData = topItemData;

                    // ２個ハーフサイズの場合は設定
                } else {
                    tmpList.add(oldtopItemData);
                    tmpList.add(topItemData);

                    oldtopItemData = null;
                }

                // ハーフ以外はそのまま設定
            } else {
                tmpList.add(topItemData);
            }

            // mCurrentDisplayPos 設定
            mCurrentDisplayPos.add(0);
        }

        // 最後の一つが余ったら追加
        if (oldtopItemData != null) {
            tmpList.add(oldtopItemData);
        }

        // mTopItemDataList 入れ替え
        mTopItemDataList = (ArrayList<TopItem<Item>>)tmpList;
    }

    /**
     * アプリ情報リストからバナー表示を初期化する
     *
     * @param topItemDataList バンナーアプリ情報データのリスト
     */
    public void initView(List<TopItem<Item>> topItemDataList ) {
        // Viewリセット
        resetAllData();

        // Bannerの元データをコピーして保持
        setTopItemDataList(topItemDataList);

        // 画面初期化
        initView();
    }

    /**
     * Builds views in list order, so the half pairing below relies on sortListBanner having put
     * the two halves next to each other.
     */
    private void initView() {

        if (mTopItemDataList == null) {
            return;
        }
        
        // One-shot listener: on the first pre-draw after the views are added it removes itself and
        // computes the visible range, and returning false cancels that one drawing pass.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                computeVisibleRank();
                return false;
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // 左側のハーフバナーのみ配置済みで右側待ちの場合true
        boolean isHalfPending = false;
        ViewGroup halfBannerBase = null;
        for (TopItem<Item> topItemData : mTopItemDataList) {

            if (topItemData == null || topItemData.getItems() == null
                    || topItemData.getItems().size() == 0) {
                continue;
            }

        	// webviewタイプの場合処理
        	if (topItemData.getItems().get(0).getContentType() == 14) {
        		// Web-view items take this path even in induction mode and leave the half pairing
        		// state untouched.
        		createWebViewLayout(R.layout.banner_webview, R.id.image, topItemData);
        		continue;
        	}

            try {
				if (mIsInductionBanner) {
					createLayout(R.layout.induction_banner, R.id.image, topItemData);
				} else {
					switch (topItemData.getSize()) {
					case 1:
						// A left half inflates the shared row but does not add it yet; the row is
						// added when the right half arrives or after the loop.
						if (isHalfPending) {
							// 右側の場合
							// 左側と合わせたベースレイアウトを追加
							isHalfPending = false;
							addView(halfBannerBase);
							creatHalfLayout(halfBannerBase, R.id.right_banner_frame,
									R.id.right_half_banner, topItemData);
						} else {
							// 左側の場合、ベースレイアウトを生成
							isHalfPending = true;
							halfBannerBase = (ViewGroup)inflater
									.inflate(R.layout.half_banner_base, this, false);
							creatHalfLayout(halfBannerBase, R.id.left_banner_frame,
									R.id.left_half_banner, topItemData);
						}
						break;
					case 2:
						createLayout(R.layout.big_banner,
								R.id.image, topItemData);
						break;
					case 0:
						createLayout(R.layout.normal_banner,
								R.id.image, topItemData);
						break;
					default:
						Log.e(LOG_TAG, "bad banner size!");
					}
				}
			} catch (OutOfMemoryError e) {
    			// An OutOfMemoryError while building one banner is logged and the loop goes on
    			// with the next entry.
    			LogUtils.logOufOffMemoryError();
			}
        }
        // 最後が右側なしで終わった場合を考慮し、空レイアウトを追加
        if (isHalfPending) {
            // A trailing left half gets a blank, unfocusable right slot; that slot is not
            // registered in mBannerViewList, so it has no holder and no click listener.
            if(halfBannerBase != null) {
                ImageView imageView = (ImageView)halfBannerBase.findViewById(R.id.right_half_banner);
                imageView.setBackgroundResource(R.drawable.icon_brank);
                imageView.setFocusable(false);
                addView(halfBannerBase);
            }
        }
    }


    /**
     * ハーフアプリレイアウト生成処理
     *
     * @param base      レイアウトベース
     * @param halfFrameId フレームID
     * @param halfBannerId バナーID
     * @param topItemData  TOPデータ
     */
    private void creatHalfLayout(ViewGroup base, int halfFrameId, int halfBannerId, TopItem<Item> topItemData) {

        // Fills one side of a shared half row: the side's frame receives the gift icon, and the
        // image is registered, but the row itself is added by initView.
        ViewGroup frameItem = (ViewGroup)base.findViewById(halfFrameId);
        ImageView imageView = (ImageView)base.findViewById(halfBannerId);
        imageView = createBanner(imageView, topItemData);
        int giftPoint = topItemData.getItems().get(0).getGiftPoint();
        // A gift point of -1 means the first item has no gift, so no icon is set.
        if (giftPoint != -1) {
            GiftUtil.setGiftIcon(frameItem,
                    giftPoint
                    ,topItemData.getItems().get(0).getId());
        }
        mBannerViewList.add(imageView);
    }

    /**
     * バナーレイアウト生成処理
     *
     * @param layoutId    レイアウトID
     * @param imageViewId イメージID
     * @param topItemData  TOPデータ
     */
    private void createLayout(int layoutId, int imageViewId, TopItem<Item> topItemData) {
        // レイアウト生成
        ViewGroup base = (ViewGroup)LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // The layout is inflated against this view without attaching, then added explicitly after
        // its image and gift icon are set up.
        ImageView imageView = (ImageView)base.findViewById(imageViewId);

        imageView = createBanner(imageView, topItemData);
        
        int giftPoint = topItemData.getItems().get(0).getGiftPoint();
        if (giftPoint != -1) {
            GiftUtil.setGiftIcon(base,
                    giftPoint
                    ,topItemData.getItems().get(0).getId());
        }

        addView(base);
        mBannerViewList.add(imageView);
    }

    /**
     * Banner生成処理
     *
     * @param imageView   イメージViewデータ
     * @param topItemData TOPデータ
     * @return バナーイメージView
     */
    private ImageView createBanner(ImageView imageView, TopItem<Item> topItemData) {

        // Holderデータ生成
        BannerViewHolder holder = createBannerViewHolder(topItemData);

        // Position設定
        holder.mPosition = mTopItemDataList.indexOf(topItemData) + 1;

        // TagにHolderを設定
        imageView.setTag(holder);

        // クリックリスナ登録
        imageView.setOnClickListener(new View.OnClickListener() {
            // mOnItemClickListener is read at click time, so a listener set after initView still
            // receives clicks; the clicked view carries its holder as tag, whose mPosition is the
            // 1-based index in the sorted list, so the first entry gets 1.
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v);
            }
        });
        return imageView;
    }

    /**
     * 各バナーViewのTagに持たせるBannerViewHolder生成
     *
     * @param topItemData TOPデータ
     * @return BannerViewHolder
     */
    private BannerViewHolder createBannerViewHolder(TopItem<Item> topItemData) {
        // Fills the holder from the entry's first item, matching display position 0; a gift point
        // of -1 is not copied, leaving mGiftPoint at its default 0.
        BannerViewHolder holder = new BannerViewHolder();

        holder.mId = topItemData.getItems().get(0).getId();
        holder.mBinaryData = topItemData.getItems().get(0).getBinaryData();
        holder.mSubData = topItemData.getItems().get(0).getSubData();
        holder.mContentType = topItemData.getItems().get(0).getContentType();
        holder.mContentTitle = topItemData.getItems().get(0).getTitle();
        holder.mNeedAuth = topItemData.getItems().get(0).getNeedAuth();
        if (topItemData.getItems().get(0).getGiftPoint() != -1) {
            holder.mGiftPoint = topItemData.getItems().get(0).getGiftPoint();
        }
        holder.mScoringTarget = topItemData.getItems().get(0).getScoringTarget();


        return holder;
    }

    /**
     * WebView生成処理
     *
     * @param layoutId    レイアウトID
     * @param imageViewId イメージID
     * @param topItemData  TOPデータ
     */
    private void createWebViewLayout(int layoutId, int imageViewId, TopItem<Item> topItemData) {
        // レイアウト生成
        ViewGroup base = (ViewGroup)LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // The image view of the web-view layout serves as the holder carrier, so a web-view banner
        // also occupies one index in mBannerViewList.
        ImageView imageView = (ImageView)base.findViewById(imageViewId);

        imageView = createWebView(imageView, base, topItemData);

        addView(base);
        mBannerViewList.add(imageView);

    }
    /**
     * WebView生成処理
     *
     * @param imageView   イメージViewデータ
     * @param base レイアウトベース
     * @param topItemData TOPデータ
     * @return バナーイメージView
     */
    private ImageView createWebView(ImageView imageView, ViewGroup base, TopItem<Item> topItemData) {

    	// Holderデータ生成
    	BannerViewHolder holder = createWebViewViewHolder(topItemData, base);
    	// Position設定
    	holder.mPosition = mTopItemDataList.indexOf(topItemData) + 1;
    	// TagにHolderを設定
    	imageView.setTag(holder);
    	// Unlike createBanner, no click listener is set on the image; clicks are taken by the
    	// frame set up in createWebViewViewHolder.
    	return imageView;
    }

    /**
     * 各バナーViewのTagに持たせるBannerViewHolder生成
     *
     * @param topItemData TOPデータ
     * @return BannerViewHolder
     */
    private BannerViewHolder createWebViewViewHolder(TopItem<Item> topItemData, ViewGroup base) {
    	// The layout root is cast to FrameLayout and stored so updateView can bind web content
    	// into it; the gift point is copied as is, -1 included, and mHeight is taken from the item
    	// for that binding.
    	BannerViewHolder holder = new BannerViewHolder();

    	holder.mId = topItemData.getItems().get(0).getId();
    	holder.mBinaryData = topItemData.getItems().get(0).getBinaryData();
    	holder.mSubData = topItemData.getItems().get(0).getSubData();
    	holder.mContentType = topItemData.getItems().get(0).getContentType();
    	holder.mContentTitle = topItemData.getItems().get(0).getTitle();
    	holder.mNeedAuth = topItemData.getItems().get(0).getNeedAuth();
    	holder.mGiftPoint = topItemData.getItems().get(0).getGiftPoint();
    	holder.mHeight = topItemData.getItems().get(0).getHeight();
    	holder.mWebViewItem = (FrameLayout)base;
    	holder.mWebViewItem.setFocusable(true);
    	// The frame is made focusable and clickable, and passes the frame itself, not the image
    	// holding the tag, to mOnItemClickListener.
    	holder.mWebViewItem.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			mOnItemClickListener.onClick(v);
    		}
    	});
		holder.mScoringTarget = topItemData.getItems().get(0).getScoringTarget();
    	return holder;
    }

    /**
     * Bannerの表示位置を変更する
     *
     */
    public void changeDisplayPos() {
        // 指定範囲のBannerの表示位置を変更する
        if (mTopItemDataList == null  || mTopItemDataList.size() == 0 ) {
            return;
        }
        // 表示されているBannerのIDを切り替える
        for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount; i++) {

            // Only banners in the last computed visible range are rotated. An index out of range
            // or a missing banner view ends the whole pass, not just that step.
            if (i < 0) {
                return;
            }

            // 対象のViewが取得できない場合は処理を抜ける
            if (mTopItemDataList == null || i >= mTopItemDataList.size() ||
                    i >= mBannerViewList.size()) {
                return;
            }
            // Only entries from mFirstVisibleItem for mVisibleItemCount steps are rotated, each by
            // one item.
            TopItem<Item> topItemData = mTopItemDataList.get(i);
            if(topItemData  != null ){
                if(topItemData.getItems() != null){
                    // 表示位置を次に進める(末尾の次は先頭に戻る)
                    int curPos = mCurrentDisplayPos.get(i);
                    // Wraps to 0 after the last item: with 3 items, position 2 goes to 0 and 0
                    // goes to 1; with a single item it stays 0 and the same content is reapplied.
                    int nextPos = (curPos == topItemData.getItems().size() - 1) ? 0 : curPos + 1;
                    mCurrentDisplayPos.set(i, nextPos);
                    // アプリデータ
                    BannerViewHolder holder = (BannerViewHolder) mBannerViewList.get(i).getTag();
                    if (holder != null) {
                        if(nextPos < topItemData.getItems().size() ){
                            holder.mId    = topItemData.getItems().get(nextPos).getId();
                            holder.mBinaryData    = topItemData.getItems().get(nextPos).getBinaryData();
                            holder.mSubData    = topItemData.getItems().get(nextPos).getSubData();
                            holder.mContentType    = topItemData.getItems().get(nextPos).getContentType();
                            holder.mNeedAuth  = topItemData.getItems().get(nextPos).getNeedAuth();
                            holder.mGiftPoint  = topItemData.getItems().get(nextPos).getGiftPoint();
				    		holder.mScoringTarget = topItemData.getItems().get(nextPos).getScoringTarget();


				    		// For an image banner the picture changes only if the bitmap for (i,
				    		// nextPos) is already in the downloader's cache; otherwise updateView
				    		// leaves the old image.
				    		updateView(new PosValue(i, nextPos));

                        }
                    }

                }
            }

        }
    }

    /**
     * 表示中のバナーを指定した位置に更新する。 
     * 
     * @param target 画像を切り替えるべき対象の位置
     */
    public void updateView(PosValue target) {

    	// downloaderが設定されていないときは何もしない
    	if (mDownloaderBanner == null) {
    		// Without a downloader there is no cache to read images from, so nothing is updated.
    		return;
    	}

    	// 非同期処理が開始された後、ユーザ操作によって対象のBannerの表示内容が変わっているケースがある。
    	// ここで現在の状態のチェックを行う。
    	if(mCurrentDisplayPos.get(target.getBannerPos()).intValue() != target.getImagePos()) {
    		// Example: a request for PosValue(3, 1) arriving after banner 3 moved on to item 2 is
    		// dropped here.
    		return;
    	}

    	ImageView imageView;
    	try {
	        imageView = mBannerViewList.get(target.getBannerPos());
    	} catch (IndexOutOfBoundsException e) {
    		// IndexOutOfBoundsが発生した場合は何もしない。
    		return;
    	}
        if (imageView == null) {
            return;
        }


        BannerViewHolder holder = (BannerViewHolder)imageView.getTag();
        // WebViewならWebview設定、それ以外はアイコンとイメージ更新
        if (holder.mContentType == 14) {
        	// Web-view banners rebuild their content from the holder's binary data and height into
        	// the stored frame, with no bitmap involved.
        	Content content = new Content();
            content.setBinaryData(holder.mBinaryData);
            content.setHeight(holder.mHeight);

            // WebViewの設定
            WebViewUtils.bindContentWebView(getContext(), holder.mWebViewItem, content);

        } else {
            // ギフトタグがあれば更新
            if (holder.mGiftPoint != -1) {
                // The gift icon is refreshed in the image's direct parent, using the current
                // holder's point and id.
                ViewGroup viewGroup = (ViewGroup)imageView.getParent();
                GiftUtil.updateGiftIcon(viewGroup, holder.mGiftPoint, holder.mId);
            }

            // バンナー更新用にdownloadキャッシュから取得
            synchronized (mDownloaderBanner) {
                // Holds the downloader's monitor while reading the cache and applying the bitmap.
                Bitmap bitmap = mDownloaderBanner.getBitmapFromCache(target);
                if(bitmap != null) {
                    if (mIsInductionBanner || (imageView.getId() == R.id.left_half_banner) || (imageView.getId() == R.id.right_half_banner)) {
                        // 誘導バナーまたは、ハーフの場合、取得したBitmapから縦横のサイズを計算
                    	ImageUtils.adjustBannerSize(imageView, bitmap);
                    }
                    // A recycled bitmap is skipped because drawing it would throw.
                    if(! bitmap.isRecycled()) {
                    	imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
            }
        }
    }
    
    /**
     * Reapplies every banner at its current display position from the cache; startDownloader calls
     * it when resuming without reset.
     */
    public void updateViewAll() {
    	for (int i = 0; i < mCurrentDisplayPos.size(); i++) {
    		updateView(new PosValue(i, mCurrentDisplayPos.get(i)));
    	}
    }

    /**
     * すべての表示データをリセットする
     *
     */
    public void resetAllData () {

        // The lists are cleared in place rather than replaced, so mCurrentDisplayPos stays the
        // same object an existing downloader was given; the downloader is not stopped here.
        if (mTopItemDataList != null) {
            mTopItemDataList.clear();
        }
        if (mCurrentDisplayPos != null) {
            mCurrentDisplayPos.clear();
        }
        if (mBannerViewList != null) {
            mBannerViewList.clear();
        }

        // Child rows are removed too, so initView(list) can rebuild them from scratch.
        removeAllViews();
    }
    
    /**
     * ダウンロードリスナを登録する
     *
     * @param downloadListener ダウンロードリスナ
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    /**
     * クリックリスナを登録する
     *
     * @param listener クリックリスナ
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * ダウンローダーを生成する
     *
     * @param reset DownloaderBannerに渡すフラグ(trueの場合は表示範囲を先頭にする)
     */
    public void startDownloader(boolean reset) {
        // リストに情報がない場合は処理を抜ける
    	if(mTopItemDataList == null || mTopItemDataList.size() == 0 ){
    		return;
    	}
    	
        // Only the first call, or the first after stopDownloader, builds and starts a downloader,
        // handing it the current data list and mCurrentDisplayPos; later calls only move its
        // visible range.
        if (mDownloaderBanner == null) {
            // ダウンローダー生成
            mDownloaderBanner = new DownloaderBanner(getContext(),
                    mDownloadListener, mTopItemDataList, mCurrentDisplayPos,
                    HAR_CACHE_CAPACITY, GalapagosApplication.TOP_BANNER_IMAGE_SIZE
                    , reset){};

            // ダウンロード開始
            int sdkVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloaderBanner.startDownload(sdkVersion);
        }
        // With reset the range covers only index 0 and no view is refreshed; otherwise it is the
        // last computed range, e.g. first 2 and count 3 give 2 to 4, and every banner is refreshed
        // from the cache.
        if(reset) {
        	mDownloaderBanner.setVisiblePos(0, 0);
        }else{
        	mDownloaderBanner.setVisiblePos(mFirstVisibleItem,
        			mFirstVisibleItem+ mVisibleItemCount - 1);
        	
        	updateViewAll();
        }
    }

    /**
     * ダウンローダーを停止する
     */
    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG , "[stopDownloader] is called. class:" + this + " downloader:" + mDownloaderBanner);

        // Sets the stop flag, cancels the downloader and drops the reference so the next
        // startDownloader creates a new one; with none running this only logs.
        if(mDownloaderBanner != null) {
            mDownloaderBanner.setStop(true);
            mDownloaderBanner.cancel(true);
            mDownloaderBanner = null;
        }
    }

    /**
     * 表示範囲（ダウンロード範囲）計算処理
     */
    public void computeVisibleRank() {

        // Measures against this view's visible rectangle in its own coordinates, so scrolling a
        // parent changes the result; bounds come from the direct child rows, so both halves of a
        // row share the same bounds.
        Rect localVisibleRect = new Rect();
        int paddingTop = (int)getResources().getDimension(R.dimen.banner_item_paddingT);

        // Viewの表示範囲を取得
        getLocalVisibleRect(localVisibleRect);

        // 表示範囲最初のView配置計算
        for (int i = 0; i < mBannerViewList.size(); i++) {
            View view = getBannerChild(i);
            // Top padding is excluded, so a banner whose row (the direct child holding it) shows
            // only its padding is not taken as the first. Example: visible top 100, padding 10,
            // bottom 105 gives 95, which is not past 100, so the next banner is tried. If no banner
            // matches, the previous first index stays.
            if (view != null && view.getBottom() - paddingTop > localVisibleRect.top) {
                // パディングを除いた下端が表示範囲に入った最初のView
                mFirstVisibleItem = i;
                break;
            }
        }

        // 表示範囲内のView数を計算
        int numViews = 0;
        // Counting starts at the first visible index; when nothing counts, the range passed to the
        // downloader ends one before its start, e.g. first 4 and count 0 give 4 to 3.
        for (int i = mFirstVisibleItem; i < mBannerViewList.size(); i++) {
            View view = getBannerChild(i);
            // Counting stops at the first banner whose row's content starts at or below the
            // visible bottom.
            if (view == null || view.getTop() + paddingTop >= localVisibleRect.bottom) {
                break;
            }
            // Example: with visible bottom 800 and padding 10, a row with top 780 counts (790 <
            // 800), but one with top 790 does not.
            numViews++;
        }
        mVisibleItemCount = numViews;
        if (mDownloaderBanner != null) {
            mDownloaderBanner.setVisiblePos(mFirstVisibleItem,
                    mFirstVisibleItem+ mVisibleItemCount - 1);
        }
    }

    /**
     * バナーViewを含む直下の子Viewを取得する
     *
     * @param bannerIndex バナー位置
     * @return 直下の子View(ハーフの場合は左右共通の行)、未追加の場合はnull
     */
    private View getBannerChild(int bannerIndex) {
        // Walks up the parents from the registered image until reaching a direct child of this
        // view, and returns null when the chain ends first, as for a left half whose row is not
        // added yet.
        View view = mBannerViewList.get(bannerIndex);
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }
    /**
     * Bannerダウンローダ取得処理
     *
     * @return DownloaderBanner
     */
    public DownloaderBanner getDownloader() {
        return mDownloaderBanner;
    }

    /**
     * Topデータ一覧を取得する
     * @return topDataList TOPデータ一覧
     */
    public ArrayList<TopItem<Item>> getTopItemDataList(){
    	// Returns the internal sorted list itself, not a copy; it is null after initView received
    	// null.
    	return mTopItemDataList;
    }

    /**
     * 表示項目数を設定する
     * @param visibleItemCount 表示項目数
     */
    public void setVisibleItemCount(int visibleItemCount) {
    	// Overrides the computed count until the next computeVisibleRank; changeDisplayPos and
    	// startDownloader read it.
    	mVisibleItemCount = visibleItemCount;
	}
    /**
     * 誘導バナーかどうかフラグを立てる
     * @param isInduction 誘導バナーの場合true
     */
	public void setInductionBanner(boolean isInduction) {
		// Must be called before initView(list) to affect which entries are kept and which layouts
		// are used.
		mIsInductionBanner = isInduction;
	}

}
