/*
 * Fragment inside CategoryGenreTopActivity that lists the categories of one genre and opens a
 * content list for the tapped one. onCreate reads the genre id and GenreScreenContent from the
 * arguments. onCreateView inflates the list, and initAdsInfoInfo adds a synthetic "all" entry at
 * index 0 before initCategoryListView binds a CategoryAdapter. initCategoryListView also tells the
 * activity through a local broadcast whether to show the list, and starts DownloaderGenreCategory
 * for the category images. onStart reuses or restarts that downloader and onStop cancels it and
 * releases row bitmaps; finished images are pushed into visible rows by onFinishDownload.
 * onItemClick builds the ListContentActivity intent, and position 0 means all items of the genre.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.CategoryGenreTopActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.ListContentActivity;
import sharp.jp.android.makersiteappli.adapter.CategoryAdapter;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderGenreCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.CategoryItem;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.RootScreenContent;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.views.CustomListView;

/**
 * Fragment(カテゴリ内コンテンツリスト)
 *
 */
public class ListCategoryContentScreenFragment extends AbstractScreenFragment implements AdapterView.OnItemClickListener,
		CustomListView.CustomListViewEventListener {

	/** Log LOG_TAG */
	private static final String LOG_TAG = "ListCategoryContentScreenFragment";

	/** CustomListView */
	private CustomListView mCategoryListView;

	/** CategoryAdapter */
	private CategoryAdapter mCateAdapter;

	/** ジャンルID */
	private String mContentId;

	/** ジャンル画面コンテンツ */
	private GenreScreenContent mGenreContent = null;

	/** レイアウト生成時にメモリ不足が発生したか */
	private boolean mIsOutOfMemory;

	/** この画面のみのローカル変数 */
	private static final int NUMBER_CACHE_ICON = 32;

	/** DownloaderCategory */
	private DownloaderGenreCategory mDownloader;

	/** 新着コンテンツ*/
	protected ArrayList<TopItem<CategoryItem>> mItemDataList;

	/*--------------- Override methods ---------------*/

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle argument = getArguments();
		// A missing genre id becomes "" so the equals checks in onItemClick never run on null.
		mContentId = argument.getString("EX_LIST_CONTENT_GENRE_ID");
		if (mContentId == null) {
			mContentId = "";
		}
		// May be null; initAdsInfoInfo then only reports a hidden list and no adapter is created.
		mGenreContent = (GenreScreenContent)argument.getSerializable("EX_LIST_CONTENT_GENRE_CONTENT");
		mItemDataList = new ArrayList<TopItem<CategoryItem>>();
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = null;
		// An OutOfMemoryError while inflating is recorded rather than thrown. The method then
		// returns no view, and onStart returns early on the same flag so no missing view is
		// touched.
		try {
			view = inflater.inflate(R.layout.list_category_content, container, false);
		} catch (OutOfMemoryError e) {
			mIsOutOfMemory = true;
		}

		if (mIsOutOfMemory || view == null) {
			return null;
		}

		mCategoryListView = (CustomListView) view.findViewById(R.id.list_category_content_lv);
		mCategoryListView.setOnItemClickListener(this);
		// The transparent selector removes the default press highlight; items can take focus
		// themselves.
		mCategoryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mCategoryListView.setItemsCanFocus(true);

		// Interface with Custom view
		mCategoryListView.setCustomListViewEventListener(this);

		initAdsInfoInfo();
		return view;
	}

	/** {@inheritDoc} */
	@Override
	public void onStop() {
		super.onStop();
		// The downloader is stopped before bitmaps are released, so it does not keep feeding rows
		// whose images are being reset.
		stopDownloader();

		if (mCategoryListView != null) {
			// Only rows attached to the list are reset. Rows exist only after setAdapter, so
			// mCateAdapter is already set when this loop has children.
			for (int i = 0; i < mCategoryListView.getChildCount(); i++) {
				View v = mCategoryListView.getChildAt(i);
				mCateAdapter.resetBitmaps(v);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {
		CategoryGenreTopActivity activity = (CategoryGenreTopActivity)getActivity();
		super.onStart();
		if (mIsOutOfMemory) {
			return;
		}

		// Without an SD card, neither the rows are refreshed nor the image downloader started.
		if (!activity.hasSDCard()) {
			return;
		}

		if (mCateAdapter != null) {
			// Rebinds the rows whose bitmaps onStop reset.
			mCateAdapter.notifyDataSetChanged();
		}

		// After onStop has nulled the downloader, this creates a new one. On the first start, the
		// one from initCategoryListView is still running and is only reattached.
		startNewArrivalDownloader();
		// Android OS バージョン 9 以降は 関係する View に アプリケーションからの設定値の保持をお願いする
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			activity.setWindowInset(mCategoryListView);
		}
	}

	/*------------------------------------------------*/
	/** {@inheritDoc} */
	@Override
	public Bitmap getBitmapFromView() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasLayoutUpdate(RootScreenContent rootContent) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void markNewUpdate(RootScreenContent rootContent) {

	}

	/*--------------- AdsInfo関係 ---------------*/

	/**
	 * 広告画面の初期化
	 */
	private void initAdsInfoInfo() {
		// Without genre content the list is reported hidden (0).
		if(mGenreContent != null){
			if (mGenreContent.getCategoryList() != null && mGenreContent.getCategoryList().size() > 0) {
				// The "all" entry goes to index 0 of the category list; for example, three
				// categories become four, and tapping position 0 opens every item of the genre.
				mGenreContent.getCategoryList().add(0, createAllGenreCategory());
				initCategoryListView();
			} else {
				initCategoryListView();
			}
		}else{
			sendVerticalSizeChanged(0);
		}
	}

	/**
	 * 全てのカテゴリかアイテムを作成
	 */
	private CategoryItem createAllGenreCategory() {
		CategoryGenreTopActivity activity = (CategoryGenreTopActivity)getActivity();
		CategoryItem cateItem = new CategoryItem();
		// Id "0" marks the all entry. Its name comes from a string resource only while an activity
		// is attached, and its description is the first genre title when one exists.
		cateItem.setId( "0" );
		if (activity != null) {
			cateItem.setItemName(activity.getResources().getString(R.string.UI_GENRE_04));
		}
		if (mGenreContent.getTitleArray() != null && mGenreContent.getTitleArray().size() > 0) {
			cateItem.setDescription(mGenreContent.getTitleArray().get(0));
		}
		return cateItem;
	}

	/** InitList */
	private void initCategoryListView() {
		CategoryGenreTopActivity activity = (CategoryGenreTopActivity)getActivity();
		if (activity == null) {
			return;
		}

		if (mGenreContent == null) {
			return;
		}

		if (mGenreContent.getCategoryList() != null && mGenreContent.getCategoryList().size() > 0 ) {

			mCateAdapter = new CategoryAdapter(activity,mGenreContent.getCategoryList(), mContentId);
			mCategoryListView.setAdapter(mCateAdapter);

			// A list of one entry is reported hidden (0); longer lists are reported visible (1).
			if ( mGenreContent.getCategoryList().size() == 1 ) {
				// One item is displayed, so the category list will be hidden
				sendVerticalSizeChanged(0);
			} else {
				sendVerticalSizeChanged(1);
			}

			// Started here as soon as the adapter exists, so images can load before onStart runs.
			startNewArrivalDownloader();

			mCategoryListView.setOnScrollListener( new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch ( scrollState ) {
					case SCROLL_STATE_IDLE:
					{
						// When scrolling stops on the last row, a bottom-reached broadcast goes
						// out; for example, with 5 rows the last visible position must be 4.
						int lastVisibleItem = mCategoryListView.getLastVisiblePosition();
						if (lastVisibleItem == mCateAdapter.getCount() - 1) {
							// Last item reached
							Intent intent = new Intent( "ON_BOTTOM_IS_REACHED" );
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							CommonUtils.logInfo(LOG_TAG,
									"[CustomListView::onBottomIsReached]  pos:" + lastVisibleItem +
									" count:" + mCateAdapter.getCount() );
						}
						break;
					}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			});

			// Android OS バージョン 9 以降は 関係する View に アプリケーションからの設定値の保持をお願いする
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				activity.setWindowInset(mCategoryListView);
			}
		} else {
			sendVerticalSizeChanged(0);
		}
	}

	/**
	 * カテゴリリストの表示非表示状態を親Activityに送信する。
	 *
	 * @param visibility 1の場合表示、0の場合非表示
	 */
	private void sendVerticalSizeChanged(int visibility) {
		Intent intent = new Intent( "ON_FRAGMENT_SIZE_CHANGED" );
		// Bit 0x20 is always set and the low bit carries the visibility: 1 gives 0x21 (33) and 0
		// gives 0x20 (32).
		int value = 0x20 | visibility;
		intent.putExtra( "ON_FRAGMENT_SIZE_CHANGED_VALUE", value );
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/** {@inheritDoc} */
	@Override
	public List<View> getMovableChildViews() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void onFragmentSelected() {
	}

	/** downloader stop*/
	private void stopDownloader() {
		if (mDownloader != null) {
			// The stop flag and cancel(true) both halt the task. Nulling the field lets
			// startNewArrivalDownloader create a new one.
			mDownloader.setStop(true);
			mDownloader.cancel(true);
			mDownloader = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void clearData() {
	}

	/** {@inheritDoc} */
	@Override
	public void createViewFromLocal() {
	}

	/** Set the downloader of new The coming contents  */
	private void startNewArrivalDownloader() {
		CategoryGenreTopActivity activity = (CategoryGenreTopActivity)getActivity();
		// A new downloader is created only when none exists or the current one has stopped;
		// otherwise the running one is kept and only reattached to the adapter below.
		if ((mDownloader == null || mDownloader.isStop())) {
			// 新着downloaderが起動していない場合
			if (mGenreContent.getCategoryList() != null && mGenreContent.getCategoryList().size() > 0 ) {
				ArrayList<CategoryItem> tempList = new ArrayList<CategoryItem>();
				// Each category is copied into a new CategoryItem so the downloader works on its
				// own items, with the title taken from the item name.
				tempList.addAll(mGenreContent.getCategoryList());
				TopItem<CategoryItem> newArrivalItem = new TopItem<CategoryItem>();

				ArrayList<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
				for (CategoryItem item : tempList) {
					CategoryItem categoryItem = new CategoryItem();
					item.copyTo(categoryItem);
					categoryItem.setTitle(item.getItemName()); // テーブル仕様なのでItemNameしか取得できないので。。。
					categoryItems.add(categoryItem);
				}
				newArrivalItem.setItems(categoryItems);

				// The downloader takes a list of TopItems; here one TopItem wraps every category,
				// and the category count is passed as the number of images.
				mItemDataList = new ArrayList<TopItem<CategoryItem>>();
				mItemDataList.add(newArrivalItem);
				mDownloader = new DownloaderGenreCategory(
						getContext(), onFinishDownload, mItemDataList,
						mGenreContent.getCategoryList().size(),
						GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {};
				int sdkVersion = DeviceInfo.getDeviceInfo(activity.getApplicationContext()).getAndroidSDKVersion();
				// On SDK 11 and later the task runs on the thread pool executor, so it can run
				// alongside other AsyncTasks.
				if (sdkVersion >= 11) {
					mDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					mDownloader.execute();
				}
			}
		}

		// Gives the adapter the current downloader, whether new or reused.
		if (mCateAdapter != null && mDownloader != null) {
			// 新着ダウンローダがセットされていない場合を考えてnullチェック
			mCateAdapter.setCategoryDownloader(mDownloader);
		}
	}

	/**
	 * 画像DL完了リスナー.<br>
	 * 画像DL完了時に実行される.<br>
	 */
	private DownloadListener onFinishDownload = new DownloadListener() {

		@Override
		public void onFinishDownload(Object obj) {
			// Only rows currently on screen are updated, and the child index is the adapter
			// position minus the first visible position; for example, with first visible 3,
			// position 5 updates child 2.
			int pos = ((PosValue)obj).getImagePos();
			if (mCateAdapter != null &&
				pos >= mCategoryListView.getFirstVisiblePosition() && pos <= mCategoryListView.getLastVisiblePosition()) {
				View v = mCategoryListView.getChildAt(pos - mCategoryListView.getFirstVisiblePosition());
				mCateAdapter.updateBitmap(v, pos);
			}
		}

		// When the SD card is full, the host activity shows its message.
		@Override
		public void onFullSDCard() {
			((CategoryGenreTopActivity)getActivity()).showFullSDCardMessage();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onFinishApp() {
		}
	};

	/** {@inheritDoc} */
	@Override
	public void onBottomIsReached() {
	}

	/** {@inheritDoc} */
	@Override
	public View getInitFocusViewFp() {
		if (mCateAdapter != null) {
			return mCateAdapter.getInitFocusViewFp();
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryGenreTopActivity activity = (CategoryGenreTopActivity)getActivity();
		Intent intent = new Intent(activity.getApplicationContext(), ListContentActivity.class);
		intent.putExtra("EX_LIST_CONTENT_GENRE_ID", mContentId);
		// Genre ids "73" and "70" send list type 2; every other genre sends 0.
		if (mContentId.equals("73")
				|| mContentId.equals("70")) {
			intent.putExtra("EX_LIST_CONTENT_GENRE_TYPE", 2);
		} else {
			intent.putExtra("EX_LIST_CONTENT_GENRE_TYPE", 0);
		}
		// The binary data, name and id of the tapped category go to the list screen as extras.
		intent.putExtra("taptoitemtransitToList", mGenreContent.getCategoryList().get(position).getBinaryData());
		String title = mGenreContent.getCategoryList().get(position).getItemName();
		intent.putExtra("EX_LIST_CONTENT_CATEGORY_NAME", title);
		String categoryId = mGenreContent.getCategoryList().get(position).getId();
		intent.putExtra("EX_LIST_CONTENT_CATEGORY_ID", categoryId);
		// Position 0 is the all entry added by initAdsInfoInfo; it sends action 8 and the genre
		// title stored in its description, and other positions send action 5.
		if (position == 0) {
			// Show all items
			intent.putExtra("CONTEN_ACTION", 8);
			intent.putExtra("exgenretitle", mGenreContent.getCategoryList().get(position).getDescription()); // ジャンルのタイトル保持用
		} else {
			intent.putExtra("CONTEN_ACTION", 5);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// GoogleAnalytics styling
		GoogleAnalytics2 googleAnalytics = GoogleAnalytics2.getInstance(activity);
		googleAnalytics.setPlace2(GoogleAnalytics2.Place2.CATEGORY);
		// The operation log written next reads index 1 of the genre title array, so that array
		// must hold at least two entries here.
		googleAnalytics.setCategory(categoryId, title);

		// Info operation tracking styling
		StoringLogUtils.storingUserOperationArea(activity.getApplicationContext(), "カテゴリー", "カテゴリー一覧-" + mGenreContent.getTitleArray().get(1), "コンテンツ一覧");
		activity.transitScreenWithIntent(intent, true);
	}

	/**
	 * リスト項目のビューから位置を求めてクリック処理を行う
	 *
	 * @param view クリックされたビュー
	 */
	@Override
	public void onItemClick(View view) {
		// Maps the clicked row view to its adapter position and reuses the AdapterView handler;
		// parent, view and id are not read there.
		onItemClick(null, null, mCategoryListView.getPositionForView(view), 0);
	}

	@Override
	public ListView getListView() {
		return mCategoryListView;
	}

}
