/*
 * Builds a vertical strip of rotating benefit banners from a list of top items and keeps it in
 * step with a background banner downloader. initView filters and copies the input, then inflates
 * one layout per banner (full, big or paired half size, as image or WebView) and records one
 * ImageView per banner, with a holder in its tag. The data list, the per-banner current image
 * index list and the view list are parallel by banner index, and changeDisplayPos, updateView and
 * the downloader all address banners by that index. computeVisibleRank works out which banners are
 * on screen, so only those rotate and the downloader is told that range. Call order is initView,
 * then setOnItemClickListener and setDownloadListener, then startDownloader, with stopDownloader
 * to release it.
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
 * MemberBenefitsView
 *
 */
public class MemberBenefitsView extends LinearLayout {

	/** ログのタグ */
	public static final String LOG_TAG = "MemberBenefitsView";

	/** キャッシュ容量 */
	private static final int HAR_CACHE_CAPACITY = 20;

	/**
	 * Per-banner state stored as the tag of the banner's ImageView; the click listener, updateView
	 * and loadContentUrl read it from there, and changeDisplayPos rewrites it when the banner
	 * rotates to its next item.
	 */
	public class MemberBenefitsViewwHolder {

		/** コンテンツID */
		public String mId;

		/** バイナリデータ */
		public String mBinaryData;

		/** サブデータ */
		public String mSubData;

		/** コンテンツタイプ */
		public int mContentType;

		/** コンテンツタイトル */
		public String mContentTitle = "";

		/** 認証要否 */
		public int mNeedAuth;

		/** GIFTもらえる数 */
		public int mGiftPoint;

		/** スコアリング対象 */
		public int mScoringTarget;

		/** サイズ */
		public int mSize;

		/** WebView高さ */
		public int mHeight;

		/** WebViewアイテム */
		public FrameLayout mWebViewItem;

		/** WebViewのアイテム */
		public ViewGroup mItemView;

		/** 位置 */
		public int mPosition;

		// URLロード実行フラグ
		public boolean mLoadUrl = false;
	}

	// /////////////////////////////////////////////////////
	//
	// メンバー変数
	//
	// /////////////////////////////////////////////////////

	/** ダウンローダー */
	private DownloaderTopBanner mDownloaderBanner;

	/** ダウンロードリスナ */
	private DownloadListener mDownloadListener;

	/** View.OnClickListener */
	private View.OnClickListener mOnItemClickListener;

	/** 表示する広告データのリスト */
	private ArrayList<TopItem<Item>> mTopItemDataList;

	/** 広告のImageViewのリスト */
	private List<ImageView> mMemberBenefitsViewList;

	/** 画面すに写っているバナ位置（ダウンローダー用） */
	private int mFirstVisibleItem;
	/**
	 * Number of banners counted as on screen from mFirstVisibleItem; changeDisplayPos rotates only
	 * this many, and 0 means nothing rotates.
	 */
	private int mVisibleItemCount;

	/** 各広告で表示中の画像位置 */
	private ArrayList<Integer> mCurrentDisplayPos;

	// /////////////////////////////////////////////////////
	//
	// public関数群
	//
	// /////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public MemberBenefitsView(Context context, AttributeSet attrs) {
		// All three lists start empty, so resetAllData and the getters work before any data is
		// set.
		super(context, attrs);

		mTopItemDataList = new ArrayList<>();
		mMemberBenefitsViewList = new ArrayList<>();
		mFirstVisibleItem = 0;
		mVisibleItemCount = 0;

		mCurrentDisplayPos = new ArrayList<>();
		CommonUtils.logInfo(LOG_TAG, "[constructor] is called." + " class:" + this);
	}

	/**
	 * データを設定
	 *
	 * @param items
	 *            アイテムのリスト
	 * @return true:設定成功 false:設定失敗
	 */
	private boolean setTopItemDataList(List<TopItem<Item>> items) {
		// A null input clears and drops the data list, so later code must expect mTopItemDataList
		// to be null until non-null items are set again.
		if (items == null) {
			mTopItemDataList.clear();
			mTopItemDataList = null;
			return false;
		}
		if (mTopItemDataList == null) {
			mTopItemDataList = new ArrayList<>();
		}
		boolean isSetTopList = false;
		for (TopItem<Item> topItem : items) {
			// オトクな情報アイテムを判断
			TopItem<Item> copyItem = new TopItem<>();
			// Only top items whose content kind is 9 pass this test; every other kind, 11
			// included, is skipped.
			if (topItem.getContentKind() == 11 || topItem.getContentKind() != 9) {
				continue;
			}

			copyItem.setId(topItem.getId());
			copyItem.setPosition(topItem.getPosition());
			copyItem.setSize(topItem.getSize());
			copyItem.setContentKind(topItem.getContentKind());
			copyItem.setContentTitle(topItem.getContentTitle());
			copyItem.setContentDescription(topItem.getContentDescription());
			copyItem.setType(topItem.getType());

			// Items are copied so that later rotation works on this view's own copies; items of
			// content type 16 are dropped from each banner.
			ArrayList<Item> itemList = new ArrayList<>();
			for (Item item : topItem.getItems()) {
				if (item.getContentType() == 16) {
					continue;
				}
				Item newItem = new Item();
				item.copyTo(newItem);
				itemList.add(newItem);
			}
			copyItem.setItems(itemList);
			int size = copyItem.getSize();
			// Keeps only sizes 0, 1, 2, 4, 5 and 6, which are the sizes initView lays out; a
			// banner left with no items after the type-16 filter is also skipped, so every stored
			// banner has at least one item.
			if (itemList.isEmpty() || size < 0 || size > 6 || size == 3) {
				continue;
			}
			isSetTopList = true;
			mTopItemDataList.add(copyItem);
		}

		// Sets up mCurrentDisplayPos only when at least one banner was kept; otherwise the list
		// cleared by resetAllData stays empty.
		if (isSetTopList) {
			sortListBanner();
		}

		return isSetTopList;
	}

	/**
	 * 広告リストを複製し、表示位置を初期化
	 */
	private void sortListBanner() {
		// Rebuilds the data list in the same order and gives each banner a current image index of
		// 0, so mCurrentDisplayPos has exactly one entry per stored banner.
		if (mTopItemDataList == null || mCurrentDisplayPos == null) {
			return;
		}
		mCurrentDisplayPos.clear();
		ArrayList<TopItem<Item>> tempTopItemsList = new ArrayList<>();

		for (int i = 0; i < mTopItemDataList.size(); i++) {
			TopItem<Item> topItem = mTopItemDataList.get(i);
			tempTopItemsList.add(topItem);
			mCurrentDisplayPos.add(0);
		}

		mTopItemDataList = tempTopItemsList;
	}

	/**
	 * Viewの初期化
	 *
	 * @param items List<TopItem<Item>>
	 */
	public boolean initView(List<TopItem<Item>> items) {
		// 毎回更新する可能のあるデータを初期化
		resetAllData();

		// resetAllData runs first so views, data and image indexes from a previous call never mix
		// with the new ones; the return value tells the caller whether any banner was kept.
		boolean isSetTopList = setTopItemDataList(items);
		if (isSetTopList) {
			initView();
		}
		return isSetTopList;
	}

	/**
	 * Viewの初期化
	 *
	 */
	private void initView() {
		if (mTopItemDataList == null)
			return;

		// The visible range is computed on the first pre-draw, once child layout positions exist;
		// the listener removes itself so it runs once, and returning false cancels that one
		// drawing pass.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				computeVisibleRank();
				return false;
			}

		});

		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup halfContainer = null;
		boolean halfReady = false;

		for (TopItem<Item> item : mTopItemDataList) {

			if (item == null || item.getItems() == null || item.getItems().size() <= 0) {
				continue;
			}

			// 左側だけのハーフ広告の後に別サイズが続く場合、右側に空白広告を表示
			if (halfReady && halfContainer != null && item.getSize() != 1 && item.getSize() != 5) {
				ImageView rightBanner = halfContainer.findViewById(R.id.right_half_banner);
				rightBanner.setBackgroundResource(R.drawable.icon_brank);
				rightBanner.setFocusable(false);
				rightBanner.setVisibility(View.VISIBLE);
				addView(halfContainer);
				halfReady = false;
				halfContainer = null;
			}

			try {

				boolean isWebViewBanner = false;
				// The first item's content type picks the kind for the whole banner: type 14 gives
				// a WebView layout, any other gives an image layout.
				if (item.getItems().get(0).getContentType() == 14) {
					isWebViewBanner = true;
				}

				switch (item.getSize()) {
				case 0: // 通常サイズ（ボーダーなし）
					if (isWebViewBanner) {
						createWebViewLayout(R.layout.banner_webview, R.id.image, item, false);
					} else {
						createLayout(R.layout.top_normal_banner, R.id.image, item, false);
					}
					continue;

				case 2: // 大サイズ（ボーダーなし）
					if (isWebViewBanner) {
						createWebViewLayout(R.layout.banner_webview, R.id.image, item, false);
					} else {
						createLayout(R.layout.top_big_banner, R.id.image, item, false);
					}
					continue;

				case 4: // 通常サイズ（ボーダーあり）
					if (isWebViewBanner) {
						createWebViewLayout(R.layout.banner_webview, R.id.image, item, true);
					} else {
						createLayout(R.layout.top_normal_banner_border, R.id.image, item, true);
					}
					continue;

				case 6: // 大サイズ（ボーダーあり）
					if (isWebViewBanner) {
						createWebViewLayout(R.layout.banner_webview, R.id.image, item, true);
					} else {
						createLayout(R.layout.top_big_banner_border, R.id.image, item, true);
					}
					continue;

				// Two half banners in a row share one container: the first fills the left and
				// waits, the second fills the right and adds the row. Sizes 1 and 5 pair with each
				// other, and the row keeps the border style of the left banner.
				case 1: // ハーフサイズ（ボーダーなし）
					if (!halfReady) {
						halfReady = true;
						halfContainer = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base, this, false);
						if (isWebViewBanner) {
							createHalfWebViewLayout(halfContainer, R.id.left_banner_frame, true, item, false);
						} else {
							creatHalfLayout(halfContainer, R.id.left_banner_frame, R.id.left_half_banner, item, false);
						}
					} else {
						halfReady = false;
						// The row is added before the right banner is filled, so it keeps its
						// place in the child order after any views added between the two halves.
						addView(halfContainer);
						if (isWebViewBanner) {
							createHalfWebViewLayout(halfContainer, R.id.right_banner_frame, false, item, false);
						} else {
							creatHalfLayout(halfContainer, R.id.right_banner_frame, R.id.right_half_banner, item, false);
						}
					}
					continue;

				case 5: // ハーフサイズ（ボーダーあり）
					if (!halfReady) {
						halfReady = true;
						halfContainer = (ViewGroup) inflater.inflate(R.layout.top_half_banner_base_border, this, false);
						if (isWebViewBanner) {
							createHalfWebViewLayout(halfContainer, R.id.left_banner_frame, true, item, true);
						} else {
							creatHalfLayout(halfContainer, R.id.left_banner_frame, R.id.left_half_banner, item, true);
						}
					} else {
						halfReady = false;
						addView(halfContainer);
						if (isWebViewBanner) {
							createHalfWebViewLayout(halfContainer, R.id.right_banner_frame, false, item, true);
						} else {
							creatHalfLayout(halfContainer, R.id.right_banner_frame, R.id.right_half_banner, item, true);
						}
					}
					continue;

				default:
					Log.e(LOG_TAG, "bad banner size!");
					break;
				}
			} catch (OutOfMemoryError e) {
				// A banner that runs out of memory is logged and skipped, and layout goes on with
				// the next banner.
				LogUtils.logOufOffMemoryError();
			}
		}

		// An odd number of half banners at the end leaves a left half waiting; it is added here
		// with a blank right side. Example: sizes 1, 1, 1 give one full pair, then a row holding
		// the third banner and a blank.
		if (halfReady && halfContainer != null) {
			// 空白広告を表示
			ImageView rightBanner = halfContainer.findViewById(R.id.right_half_banner);
			rightBanner.setBackgroundResource(R.drawable.icon_brank);
			rightBanner.setFocusable(false);
			rightBanner.setVisibility(View.VISIBLE);
			addView(halfContainer);
		}
	}

	/**
	 * ハーフサイズの広告を生成
	 */
	private void creatHalfLayout(
			ViewGroup container, int leftRight, int bannerPos, TopItem<Item> topItem, boolean isBorder) {

		// The frame holds the gift icon and the ImageView shows the banner; both are looked up
		// inside the half container passed in.
		ViewGroup bannerContainer = container.findViewById(leftRight);
		ImageView item = container.findViewById(bannerPos);

		item.setVisibility(View.VISIBLE);
		item = createProductInfo(item, topItem);

		ImageUtils.setBannerImage(getContext(), item, isBorder);

		// GIFTもらえる数
		int giftPoint = topItem.getItems().get(0).getGiftPoint();
		// A gift point of -1 means no gift icon is set for this banner.
		if (giftPoint != -1) {
			// コンテントID
			String id = topItem.getItems().get(0).getId();

			// GIFT個数を設定
			GiftUtil.setGiftIconBanner(bannerContainer, giftPoint, id);
		}

		// Views are appended in creation order, which is the data list order, so the list index
		// matches the banner index used by changeDisplayPos and updateView.
		mMemberBenefitsViewList.add(item);
	}

	/**
	 * 広告生成
	 *
	 * @param layout
	 *            生成するlayout
	 * @param bannerPos
	 *            ImageView位置
	 * @param bannerData
	 *            広告情報
	 * @param hasBorder
	 *            ボーダの有無
	 */
	private void createLayout(int layout, int bannerPos, TopItem<Item> bannerData, boolean hasBorder) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with this as the parent for layout params but not attached; addView below
		// attaches it after the image, tag and gift icon are set up.
		ViewGroup item = (ViewGroup) inflater.inflate(layout, this, false);
		ViewGroup bannerBase = item.findViewById(R.id.banner_frame);
		ImageView view = item.findViewById(bannerPos);

		view = createProductInfo(view, bannerData);
		ImageUtils.setBannerImage(getContext(), view, hasBorder);

		// GIFTもらえる数
		int giftPoint = bannerData.getItems().get(0).getGiftPoint();
		if (giftPoint != -1) {
			// コンテントID
			String id = bannerData.getItems().get(0).getId();

			// GIFT個数を設定
			GiftUtil.setGiftIconBanner(bannerBase, giftPoint, id);
		}

		// 生成したレイアウトを親に追加
		addView(item);

		// リストに追加
		mMemberBenefitsViewList.add(view);
	}

	/**
	 * 広告の情報を設定
	 *
	 * @param banner
	 *            広告のImageView
	 * @param bannerData
	 *            広告情報
	 */
	private ImageView createProductInfo(ImageView banner, TopItem<Item> bannerData) {

		MemberBenefitsViewwHolder holder = createMemberBenefitsViewHolder(bannerData);
		// Position is the 1-based index of the banner in the data list, so the first banner gets
		// 1.
		holder.mPosition = mTopItemDataList.indexOf(bannerData) + 1;

		// 新しく追加
		banner.setTag(holder);

		// クリックリスナーを設定
		banner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mOnItemClickListener is read when the click happens, so it may be set after
				// initView but must be set before the first click.
				mOnItemClickListener.onClick(v);
			}
		});

		return banner;
	}

	/**
	 * ViewHolder生成
	 *
	 * @param bannerData
	 *            広告情報
	 * @return ViewHolder
	 */
	private MemberBenefitsViewwHolder createMemberBenefitsViewHolder(TopItem<Item> bannerData) {
		MemberBenefitsViewwHolder holder = new MemberBenefitsViewwHolder();
		// All fields come from the banner's first item, which the filter guarantees exists;
		// changeDisplayPos later replaces them with the item being shown.
		holder.mId = bannerData.getItems().get(0).getId();
		holder.mBinaryData = bannerData.getItems().get(0).getBinaryData();
		holder.mSubData = bannerData.getItems().get(0).getSubData();
		holder.mContentType = bannerData.getItems().get(0).getContentType();
		holder.mContentTitle = bannerData.getItems().get(0).getTitle();
		holder.mNeedAuth = bannerData.getItems().get(0).getNeedAuth();
		holder.mGiftPoint = bannerData.getItems().get(0).getGiftPoint();
		holder.mScoringTarget = bannerData.getItems().get(0).getScoringTarget();
		holder.mSize = bannerData.getSize();
		// Image banners are marked as already loaded so loadContentUrl skips them.
		holder.mLoadUrl = true;

		return holder;
	}

	/**
	 * WebView生成
	 *
	 * @param item
	 *            WebViewのアイテム
	 * @param leftRight
	 *            広告枠のID
	 * @param isLeft
	 *            左：true、右：false
	 * @param topItem
	 *            アイテム情報
	 * @param hasBorder
	 *            ボーダの有無
	 */
	private void createHalfWebViewLayout(ViewGroup item, int leftRight,
			boolean isLeft, TopItem<Item> topItem, boolean hasBorder) {

		ViewGroup webViewItem;
		// isLeft alone picks the left or right WebView frame, which is made visible since the half
		// layout is shared by both kinds.
		if (isLeft) {
			webViewItem = item.findViewById(R.id.left_webview);
		} else {
			webViewItem = item.findViewById(R.id.right_webview);
		}
		webViewItem.setVisibility(View.VISIBLE);

		ImageView view = webViewItem.findViewById(R.id.image);

		view = createHalfWebView(view, webViewItem, topItem);

		if (hasBorder) {
			// The border is drawn as the frame's foreground, so the frame must be a FrameLayout
			// for this cast.
			FrameLayout frameLayout = (FrameLayout) webViewItem;
			frameLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.widget_border, null));
		}

		// リストに追加
		mMemberBenefitsViewList.add(view);
	}

	/**
	 * WebView生成
	 *
	 * @param layout
	 *            生成するlayout
	 * @param bannerPos
	 *            ImageView位置
	 * @param bannerData
	 *            広告情報
	 * @param hasBorder
	 *            ボーダの有無
	 */
	private void createWebViewLayout(int layout, int bannerPos, TopItem<Item> bannerData, boolean hasBorder) {
		// レイアウト生成
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ViewGroup item = (ViewGroup) inflater.inflate(layout, this, false);
		if (hasBorder) {
			// For full-width WebView banners the inflated root itself must be a FrameLayout,
			// because it gets the border and is stored as mWebViewItem.
			FrameLayout frameLayout = (FrameLayout) item;
			frameLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.widget_border, null));
		}
		ImageView view = item.findViewById(bannerPos);

		view = createWebView(view, item, bannerData);

		// 生成したレイアウトを親に追加
		addView(item);

		// リストに追加
		mMemberBenefitsViewList.add(view);
	}

	/**
	 * WebView生成
	 *
	 * @param item
	 *            生成したアイテム
	 * @param topItem
	 *            アイテム情報
	 * @return ImageView
	 */
	private ImageView createHalfWebView(ImageView view, ViewGroup item, TopItem<Item> topItem) {

		// プロダクトにデータをバインド
		MemberBenefitsViewwHolder holder = createWebViewViewHolder(topItem, item);
		// Only half WebView banners record the frame in mItemView as well as in mWebViewItem.
		holder.mItemView = item;
		holder.mPosition = mTopItemDataList.indexOf(topItem) + 1;

		// 新しく追加
		view.setTag(holder);

		return view;
	}

	/**
	 * WebView用の広告情報を設定
	 *
	 * @param banner ImageView
	 * @param item ViewGroup
	 * @param bannerData 広告情報
	 *
	 * @return ImageView
	 */
	private ImageView createWebView(ImageView banner, ViewGroup item, TopItem<Item> bannerData) {

		// プロダクトにデータをバインド
		MemberBenefitsViewwHolder holder = createWebViewViewHolder(bannerData, item);
		// Position is the banner's 1-based index in the data list, as for image banners.
		holder.mPosition = mTopItemDataList.indexOf(bannerData) + 1;

		// 新しく追加
		banner.setTag(holder);

		return banner;
	}

	/**
	 * ViewHolder生成
	 *
	 * @param bannerData
	 *            広告情報
	 * @return ViewHolder
	 */
	private MemberBenefitsViewwHolder createWebViewViewHolder(TopItem<Item> bannerData, ViewGroup item) {
		MemberBenefitsViewwHolder holder = new MemberBenefitsViewwHolder();
		holder.mId = bannerData.getItems().get(0).getId();
		holder.mBinaryData = bannerData.getItems().get(0).getBinaryData();
		holder.mSubData = bannerData.getItems().get(0).getSubData();
		holder.mContentType = bannerData.getItems().get(0).getContentType();
		holder.mContentTitle = bannerData.getItems().get(0).getTitle();
		holder.mNeedAuth = bannerData.getItems().get(0).getNeedAuth();
		holder.mGiftPoint = bannerData.getItems().get(0).getGiftPoint();
		holder.mSize = bannerData.getSize();
		holder.mHeight = bannerData.getItems().get(0).getHeight();
		// The WebView frame, not the ImageView, is made focusable and receives clicks here.
		holder.mWebViewItem = (FrameLayout) item;
		holder.mWebViewItem.setFocusable(true);
		holder.mWebViewItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnItemClickListener.onClick(v);
			}
		});
		holder.mScoringTarget = bannerData.getItems().get(0).getScoringTarget();
		// false leaves the URL unloaded until loadContentUrl finds this frame fully inside the
		// given bounds.
		holder.mLoadUrl = false;

		return holder;
	}

	/**
	 * バナ表示位置を変える
	 */
	public void changeDisplayPos() {
		// Does nothing before data is set or after it is cleared, so a timer can call it at any
		// time.
		if (mTopItemDataList == null || mTopItemDataList.size() == 0) {
			return;
		}

		// Covers only the visible range and stops at the first index with no banner data or no
		// banner view.
		for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount && i >= 0; i++) {
			if (mTopItemDataList == null || i >= mTopItemDataList.size()
					|| i >= mMemberBenefitsViewList.size()) {
				return;
			}
			TopItem<Item> topItem = mTopItemDataList.get(i);
			if (topItem == null || topItem.getItems() == null) {
				continue;
			}

			// Moves each visible banner to its next item and wraps at the end. With 3 items the
			// index goes 0, 1, 2, 0; with a single item it stays 0 and the same image is redrawn.
			int currentPos = mCurrentDisplayPos.get(i);
			if (currentPos == topItem.getItems().size() - 1) {
				currentPos = 0;
				mCurrentDisplayPos.set(i, currentPos);
			} else {
				mCurrentDisplayPos.set(i, ++currentPos);
			}

			// The loop index i is used at once for mTopItemDataList, mCurrentDisplayPos and
			// mMemberBenefitsViewList, so these must stay in the same order with one entry per
			// banner.
			MemberBenefitsViewwHolder holder = (MemberBenefitsViewwHolder) mMemberBenefitsViewList.get(i).getTag();

			if (holder == null || currentPos >= topItem.getItems().size()) {
				continue;
			}

			// 表示する広告の情報を設定
			holder.mId = topItem.getItems().get(currentPos).getId();
			holder.mBinaryData = topItem.getItems().get(currentPos).getBinaryData();
			holder.mSubData = topItem.getItems().get(currentPos).getSubData();
			holder.mContentType = topItem.getItems().get(currentPos).getContentType();
			holder.mNeedAuth = topItem.getItems().get(currentPos).getNeedAuth();
			holder.mGiftPoint = topItem.getItems().get(currentPos).getGiftPoint();
			holder.mSize = topItem.getSize();

			// 広告のイメージを書き替え
			updateView(new PosValue(i, currentPos));

		}
	}

	/**
	 * 広告のViewを更新
	 *
	 * @param bannerPosVal
	 *            広告位置情報(既存キャッシュデータ)
	 */
	public void updateView(PosValue bannerPosVal) {

		// Without a running downloader there is no cache to draw from, so the view is left as it
		// is.
		if (mDownloaderBanner == null) {
			return;
		}
		// Drops results for an image that is no longer current. Example: if the banner has already
		// rotated to image 2, a call for image 1 returns here.
		if(mCurrentDisplayPos.get(bannerPosVal.getBannerPos()).intValue() != bannerPosVal.getImagePos()){
			return;
		}
		ImageView view = null;
		try {
			view = mMemberBenefitsViewList.get(bannerPosVal.getBannerPos());
		} catch (IndexOutOfBoundsException ie) {
			return;
		}
		if (view == null) {
			return;
		}
		MemberBenefitsViewwHolder holder = (MemberBenefitsViewwHolder) view.getTag();
		// WebView banners are rebound with the item's binary data and height and skip the bitmap
		// and default-image steps.
		if (holder.mContentType == 14) {
			Content content = new Content();
			content.setBinaryData(holder.mBinaryData);
			content.setHeight(holder.mHeight);
			WebViewUtils.bindContentWebView(getContext(), holder.mWebViewItem, content, false);
			return;

		}
		// GIFTもらえる数を設定
		if (holder.mGiftPoint != -1) {
			// The gift icon lives in the ImageView's parent frame, the same frame passed to
			// setGiftIconBanner when the banner was built.
			ViewGroup bannerFrame = (ViewGroup) view.getParent();
			// GIFT個数を設定
			GiftUtil.updateGiftIconBanner(bannerFrame, holder.mGiftPoint, holder.mId);
		}
		// The cache read and the view update happen while holding the downloader's monitor.
		synchronized (mDownloaderBanner) {
			Bitmap bitmap = mDownloaderBanner.getBitmapFromCache(bannerPosVal);

			if (bitmap != null) {

				// ビットマップの横サイズ調整
				FrameLayout.LayoutParams params = ImageUtils.adjustBannerSize(view, bitmap);
				// The bitmap is scaled to the adjusted size and drawn with rounded corners; a zero
				// or negative size, or a recycled bitmap, leaves the old background.
				if (params.width > 0 && params.height > 0 && !bitmap.isRecycled()) {

					// ビットマップはNullでもなく、リサイクルではない場合
					try {
						// RoundDrawableアプリケートし、背景設定
						float radius = ImageUtils.getImageRadius(getContext(), true);
						bitmap = Bitmap.createScaledBitmap(bitmap, params.width, params.height, true);
						view.setBackground(new RoundDrawable(bitmap, radius));
					} catch (OutOfMemoryError e) {
						LogUtils.logOufOffMemoryError();
					}
				}
			} else if (bannerPosVal.getDefault()) {

				// 既存ビットマップなし、デフォルトに設定
				ViewGroup.LayoutParams bannerParams = view.getLayoutParams();
				switch (holder.mSize) {

					case 1:
					case 5:
						// ハーフサイズ
						if (DeviceInfo.isTablet(getContext())) {
							// Size 1 or 5 gives a square: 253 + 29 = 282 dp on tablets, 145 + 17 =
							// 162 dp on phones.
							bannerParams.width = (int) ImageUtils.convertDp2Px(253 + 29, getContext());
							bannerParams.height = (int) ImageUtils.convertDp2Px(253 + 29, getContext());
						} else {
							bannerParams.width = (int) ImageUtils.convertDp2Px(145 + 17, getContext());
							bannerParams.height = (int) ImageUtils.convertDp2Px(145 + 17, getContext());
						}
						break;
					case 2:
					case 6:
						// 大サイズ
						if (DeviceInfo.isTablet(getContext())) {
							// Size 2 or 6 gives 574 x 167 dp on tablets and 334 x 97 dp on phones.
							bannerParams.width = (int) ImageUtils.convertDp2Px(545 + 29, getContext());
							bannerParams.height = (int) ImageUtils.convertDp2Px(138 + 29, getContext());
						} else {
							bannerParams.width = (int) ImageUtils.convertDp2Px(317 + 17, getContext());
							bannerParams.height = (int) ImageUtils.convertDp2Px(80 + 17, getContext());
						}
						break;
					default:
						// 通常サイズ
						if (DeviceInfo.isTablet(getContext())) {
							// Every other size gives 574 x 103 dp on tablets and 334 x 60 dp on
							// phones.
							bannerParams.width = (int) ImageUtils.convertDp2Px(545 + 29, getContext());
							bannerParams.height = (int) ImageUtils.convertDp2Px(74 + 29, getContext());
						} else {
							bannerParams.width = (int) ImageUtils.convertDp2Px(317 + 17, getContext());
							bannerParams.height = (int) ImageUtils.convertDp2Px(43 + 17, getContext());
						}
						break;
				}

				// 広告全体の大きさを設定
				view.setLayoutParams(bannerParams);

				Bitmap baseBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_default);
				byte[] chunk = baseBitmap.getNinePatchChunk();

				NinePatchDrawable ninepatchDrawable = new NinePatchDrawable(getResources(),
						baseBitmap, chunk, null, null);
				// The nine-patch is stretched to the banner's pixel size and drawn into a new
				// bitmap, so the background matches the size set on the view above.
				Bitmap ninePatchBitmap = Bitmap.createBitmap(bannerParams.width, bannerParams.height, Bitmap.Config.ARGB_8888);
				Canvas canvasImage = new Canvas(ninePatchBitmap);
				ninepatchDrawable.setBounds(0, 0, bannerParams.width, bannerParams.height);
				ninepatchDrawable.draw(canvasImage);

				BitmapDrawable backGround = new BitmapDrawable(getResources(), ninePatchBitmap);

				view.setBackground(backGround);
				// The source bitmap can be recycled here because its pixels have already been
				// drawn into ninePatchBitmap.
				baseBitmap.recycle();

				ImageUtils.setBannerImage(getContext(), view, false);
			}
		}
	}

	/**
	 * 現在の全データを更新
	 */
	public void updateViewAll() {
		PosValue data;
		// Redraws every banner at its current image index, visible or not; updateView skips any it
		// cannot draw.
		for (int i = 0; i < mCurrentDisplayPos.size(); i++) {
			data = new PosValue(i, mCurrentDisplayPos.get(i));
			updateView(data);
		}
	}

	/**
	 * バナーのビットマップを解放
	 */
	public void resetBitmaps() {
		// バナーのイメージを解放
		for (ImageView banner : mMemberBenefitsViewList) {
			if (banner == null) {
				continue;
			}

			// Releases each banner's image through ImageUtils; null entries are skipped.
			ImageUtils.cleanupView(banner);
		}
	}

	/**
	 * 現在のデータをリセットする。
	 *
	 * 毎回更新する可能があるデータもリセットされる。
	 */
	public void resetAllData() {
		// The downloader is not touched here; stopDownloader is the call that ends it.
		if (mTopItemDataList != null) {
			mTopItemDataList.clear();
		}
		if (mCurrentDisplayPos != null) {
			mCurrentDisplayPos.clear();
		}
		if (mMemberBenefitsViewList != null) {
			mMemberBenefitsViewList.clear();
		}
		// Removing the children is needed because initView adds new rows on top of whatever is
		// already attached.
		removeAllViews();
	}

	@Override
	protected void finalize() {
	}

	// /////////////////////////////////////////////////////
	//
	// setter/getter群
	//
	// /////////////////////////////////////////////////////

	/**
	 * ダウンロードリスナを設定する
	 *
	 * @param listener
	 *            ダウンロードリスナ
	 */
	public void setDownloadListener(DownloadListener listener) {
		// Only used when startDownloader creates the downloader, so it must be set before that
		// call.
		mDownloadListener = listener;

	}

	/**
	 * クリックリスナを設定する
	 *
	 * @param listener
	 *            クリックリスナ
	 */
	public void setOnItemClickListener(OnClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * マルチバナーダウンローダーを起動
	 *
	 * @param stopFirst
	 *            trueなら表示位置を先頭に設定
	 */
	public void startDownloader(boolean stopFirst) {
		// No data means nothing to download, so no downloader is created.
		if (mTopItemDataList == null || mTopItemDataList.size() == 0) {
			return;
		}
		// The downloader is created and started only once; later calls only update its visible
		// range. It receives this view's data list and current image index list.
		if (mDownloaderBanner == null) {

			// マルチバナーダウンローダー生成
			mDownloaderBanner = new DownloaderTopBanner(getContext(),
					mDownloadListener, mTopItemDataList, mCurrentDisplayPos,
					HAR_CACHE_CAPACITY,
					GalapagosApplication.TOP_BANNER_IMAGE_SIZE, stopFirst) {};

			int androidVer = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();

			// ダウンローダー起動
			mDownloaderBanner.startDownload(androidVer);
		}
		// stopFirst sets the visible range to the first banner only. Otherwise the computed range
		// is used, for example first 2 and count 3 give 2 to 4, and all banners are redrawn from
		// the cache.
		if(stopFirst){
			mDownloaderBanner.setVisiblePos(0, 0);
		}else{
			mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount - 1);
			updateViewAll();
		}
	}

	/**
	 * ダウンローダーを停止
	 */
	public void stopDownloader() {
		CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called." + " class:" + this + " downloader:"
				+ mDownloaderBanner);
		// Bitmaps are released before the downloader is stopped; clearing the field lets the next
		// startDownloader build a new one.
		resetBitmaps();

		if (mDownloaderBanner != null) {
			mDownloaderBanner.setStop(true);
			mDownloaderBanner.cancel(true);
			mDownloaderBanner = null;
		}
	}

	/**
	 * 画面表示リストを設定
	 */
	public void computeVisibleRank() {
		// 画面のBounds
		Rect scrollBounds = new Rect();
		// The top padding of a banner row is taken off each row's edges so a row showing only its
		// padding does not count as visible.
		int offset = (int) getResources().getDimension(R.dimen.banner_item_paddingT);
		// The rectangle is the part of this view on screen, in this view's own coordinates,
		// matching the child top and bottom values read below.
		getLocalVisibleRect(scrollBounds);
		// The first banner whose row (the direct child holding it), less the top padding, ends
		// below the visible top becomes the first visible banner. If none does, the previous value
		// is kept.
		for(int i = 0; i < mMemberBenefitsViewList.size(); i++){
			View child = getBannerChild(i);
			// Example: offset 8 px, visible top 300, row bottoms 200 and 350: 192 is not past 300
			// but 342 is, so banner 1 becomes the first visible.
			if(child != null && child.getBottom() - offset > scrollBounds.top){
				mFirstVisibleItem = i;
				break;
			}
		}

		//画面に見えるアイテム
		int visibleCount = 0;

		//現在位置から、順番に
		for (int i = mFirstVisibleItem; i < mMemberBenefitsViewList.size(); i++) {

			// Counts banners from there until one whose container's top plus the padding reaches
			// the visible bottom.
			View child = getBannerChild(i);
			//上端が画面の下端を越えたら終了
			if (child == null || child.getTop() + offset >= scrollBounds.bottom) {
				break;
			}
			visibleCount++;
		}
		// The two halves of a half row share one container, so both are counted when the row is
		// visible.
		mVisibleItemCount = visibleCount;

		if (mDownloaderBanner != null) {
			// The last visible index is first + count - 1; with no banners on screen it falls one
			// below the first.
			mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount - 1);
		}
	}

	/**
	 * 広告を含む直下の子Viewを取得
	 */
	private View getBannerChild(int bannerIndex) {
		View view = mMemberBenefitsViewList.get(bannerIndex);
		// Climbs from the banner ImageView to the ancestor that is a direct child of this view;
		// returns null if the chain ends first, for example while detached.
		while (view != null && view.getParent() != this) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return view;
	}

	/**
	 * マルチバナーダウンローダを取得
	 *
	 * @return ダウンローダー
	 */
	public DownloaderTopBanner getDownloader() {
		return mDownloaderBanner;
	}

	/**
	 * オトクな情報のリストを取得
	 *
	 * @return オトクな情報のリスト
	 */
	public ArrayList<TopItem<Item>> getTopItemDataList() {
		return mTopItemDataList;
	}

	/**
	 * Overrides the count from computeVisibleRank; the next changeDisplayPos rotates this many
	 * banners.
	 */
	public void setVisibleItemCount(int count){
		mVisibleItemCount = count;
	}

	public void loadContentUrl(Rect scrollBounds) {
		if (mMemberBenefitsViewList == null) {
			return;
		}
		for (int i = 0; i < mMemberBenefitsViewList.size(); i++) {
			// The first banner with no holder, no WebView frame or no WebView stops the whole
			// scan; image banners are skipped because their flag is already true.
			MemberBenefitsViewwHolder holder = (MemberBenefitsViewwHolder) mMemberBenefitsViewList.get(i).getTag();
			if (holder == null) {
				break;
			}

			if (holder.mLoadUrl) {
				continue;
			}

			if(holder.mWebViewItem == null){
				break;
			}

			// The frame must lie fully inside the caller's rectangle, compared with
			// WebViewUtils.getViewRect, so both must use the same coordinates.
			if(scrollBounds.contains(WebViewUtils.getViewRect(holder.mWebViewItem))){

				WebView mWebView = holder.mWebViewItem.findViewById(R.id.webview);
				if(mWebView == null){
					break;
				}

				CommonUtils.loadUrl(getContext(), mWebView, holder.mBinaryData, holder.mContentType);
				// Setting the flag makes each WebView load its URL only once per holder.
				holder.mLoadUrl = true;
			}
		}
	}
}
