/*
 * Shows the category screen for one genre, whose id arrives in the intent extra
 * EX_LIST_CONTENT_GENRE_ID. onCreate inflates the layout, registers a local broadcast receiver,
 * wires the header, progress and pager views, and then asks the service for the genre's info. The
 * listener passed to getGenreInfo merges the reply into mGenreContent, sets the header title,
 * hides the first progress bar, builds a single category fragment, attaches the pager adapter and
 * sends an analytics page view. The receiver reveals the pager once fragments report in and, on FP
 * devices, gives initial focus once. App indexing starts in onStart and again when data arrives,
 * ends in onStop, and the receiver is unregistered in onDestroy.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.AbstractScreenFragment;
import sharp.jp.android.makersiteappli.fragment.GenrePageViewPager;
import sharp.jp.android.makersiteappli.fragment.ListCategoryContentScreenFragment;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.views.CustomListView;

/**
 * カテゴリ一覧クラス<br>
 */
public class CategoryGenreTopActivity extends SoundIncludingActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener
{
	/**
	 * Tag passed to CommonUtils.logInfo when the fragment container attaches to the window.
	 */
	private static final String		LOG_TAG								= "CategoryGenreTopActivity";

	// -------------------------------------------------------------------
	// Private member
	// -------------------------------------------------------------------
	/** Google Api Client for App Indexing */
	private GoogleApiClient			mAppIndexClient;

	/** ジャンル名 */
	private String					mGenreTitle							= "";

	/** ジャンルID */
	private String					mGenreId							= "";
	/** ヘッダー:ジャンル **/
	private TextView				mGenreTopTitle;
	/** テキストエリア 左余白 */
	private View					mGenreTitleBarLeft;
	/** テキストエリア 右余白 */
	private View					mGenreTitleBarRight;
	/** 最初の表示読み込み用のプログレスバー **/
	private ProgressBar				mProgressBar;
	/** ジャンルコンテンツエリア **/
	private GenreScreenContent		mGenreContent						= new GenreScreenContent();

	/** 画面作成かどうか **/
	private boolean					mIsCreateScreen						= true;

	/**
	 * Viewpager対応 開始---------------------------------
	 */
	/** ViewPager */
	private GenrePageViewPager		mPager								= null;
	/** Fragment リスト */
	private List<Fragment>			mFragments							= null;
	/** ViewPager Adapter */
	private MyFragmentPagerAdapter	mAdapter							= null;
	/** Fregmentを設定するコンテナビュー */
	private LinearLayout			mFragmentsContainerView				= null;
	/** フラグメントロード完了までのプログレス **/
	private ProgressBar				mFragmentLoadProgressBar			= null;
	/** FPの初期フォーカスセット済みかどうか */
	private boolean					mIsInitFocus						= false;
	/** FPのセーフエリア対応用 */
	private CustomListView			mCustomListView						= null;

	/**
	 * Created only on FP devices in initFragmentInstance, so while it is null onKeyDown passes the
	 * page scroll keys on to the superclass.
	 */
	private FpApiWrapper			mFpApiWrapper;

	// LocalBroadCastManager BloadCastReceiver --------------------------------
	/**
	 * フラグメントの初期化が完了した場合に通知を受け取る
	 */
	private BroadcastReceiver		mFragmentSizeChangedListener		= new BroadcastReceiver()
																		{
																			// Reads an int flag set from the
																			// ON_FRAGMENT_SIZE_CHANGED broadcast, defaulting to
																			// 0 when the extra is absent.
																			@Override
																			public void onReceive(Context context, Intent intent)
																			{
																				// フラグメントの初期化が完了したことを受け取る
																				int value = intent.getIntExtra("ON_FRAGMENT_SIZE_CHANGED_VALUE", 0);

																				// Bit 0 must be set. The masked test below then
																				// requires bits 5 to 7 to be exactly 100, e.g. 0x81
																				// passes (0x81 & 0xE0 = 0x80) while 0xA1 fails
																				// (0xA0).
																				if ((value & 1) == 1)
																				{
																					// 初期化完了かつ表示可能な状態の場合、フラグメントを表示する
																					if ((value & 0xE0) == 0x80)
																					{
																						mFragmentLoadProgressBar.setVisibility(View.GONE);
																						mFragmentsContainerView.setVisibility(View.VISIBLE);
																						mPager.setVisibility(View.VISIBLE);
																					}
																				}

																				// 既にフラグメント情報が残っている場合フォーカスを設定する
																				if (mFragments != null)
																				{
																					// Runs for every broadcast once the fragment list
																					// exists, whatever the bits above held, so the pager
																					// is revealed even when the masked test failed.
																					mFragmentLoadProgressBar.setVisibility(View.GONE);
																					mFragmentsContainerView.setVisibility(View.VISIBLE);
																					mPager.setVisibility(View.VISIBLE);

																					if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP())
																					{
																						// The flag makes the focus request happen only on
																						// the first qualifying broadcast; later broadcasts
																						// still reveal the views but leave focus alone.
																						if (mIsInitFocus == true)
																							return;
																						mIsInitFocus = true;
																						// フラグメントで指定したフォーカス設定
																						Fragment fragment = mFragments.get(0);
																						// Only the first page is checked for an initial
																						// focus view, since it is the page shown when the
																						// pager opens.
																						if ((fragment != null) && (fragment instanceof AbstractScreenFragment))
																						{
																							View focusView = ((AbstractScreenFragment) fragment).getInitFocusViewFp();
																							if (focusView != null)
																							{
																								focusView.requestFocus();
																							}
																						}
																					}
																				}

																			}
																		};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CommonUtils.backPressedDrawer(this);

		// When the EULA is not accepted, nothing below runs: no layout, no receiver and no server
		// request.
		if (!super.isEULA_OK())
			return;
		try
		{
			// ========================================================================================
			FrameLayout fl = (FrameLayout) findViewById(R.id.content_main);
			// The screen's layout is placed inside the shared content_main frame rather than set
			// with setContentView, so any views already in that frame are cleared first.
			fl.removeAllViews();
			getLayoutInflater().inflate(R.layout.category_list_top_screen, fl);
			// ========================================================================================
		} catch (OutOfMemoryError oome)
		{
			setContentViewOutOffMemroyExecution();
		}

		// mIsOutOfMemory is a superclass field; when it is set, setup stops here, so the receiver
		// is never registered and no views or server request are prepared.
		if (mIsOutOfMemory)
			return;
		// フラグメントの初期化完了通知を受理するLocalBloadcastManagerのセット。
		LocalBroadcastManager.getInstance(this).registerReceiver(mFragmentSizeChangedListener,
				new IntentFilter("ON_FRAGMENT_SIZE_CHANGED"));

		mGenreId = this.getIntent().getStringExtra("EX_LIST_CONTENT_GENRE_ID");
		Resources res = getResources();
		// 背景色を設定
		LinearLayout ll_bk = (LinearLayout) findViewById(R.id.background);
		ll_bk.setBackgroundColor(res.getColor(R.color.general_background_color));

		// タイトル等
		boolean autoHomeVisible = true;
		boolean isVisibleVoiceBtn = true;
		boolean isVisibleTabBtn = true;
		boolean isVisibleBackBtn = true;
		boolean isVisibleDrawerArrow = false;
		boolean isVisibleAutoCompleteTextView = true;
		this.initActionBar(autoHomeVisible, isVisibleVoiceBtn, isVisibleTabBtn, isVisibleBackBtn, isVisibleDrawerArrow, isVisibleAutoCompleteTextView);

		// ヘッダー:ジャンル
		mGenreTopTitle = (TextView) findViewById(R.id.genre_top_title);
		mGenreTitleBarLeft = findViewById(R.id.genre_title_bar_left);
		mGenreTitleBarRight = findViewById(R.id.genre_title_bar_right);
		mGenreTitleBarLeft.setVisibility(View.GONE);
		mGenreTitleBarRight.setVisibility(View.GONE);

		// リストのプログレス部分
		mProgressBar = (ProgressBar) findViewById(R.id.proBar_load_genre_content);

		// フラグメントのビューをのせるビュー
		// Viewpager用のビュー
		mPager = (GenrePageViewPager) findViewById(R.id.genre_viewpager);
		// フラグメントの初期化完了などを行うビュー
		mFragmentsContainerView = (LinearLayout) findViewById(R.id.fragments_container);
		mFragmentsContainerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{

			@Override
			public void onViewDetachedFromWindow(View v)
			{
			}

			@Override
			public void onViewAttachedToWindow(View v)
			{
				if (mCustomListView != null)
				{
					CommonUtils.logInfo(LOG_TAG, "onViewAttachedToWindow");
					setWindowInset(mCustomListView);
					mCustomListView = null;
				}
			}
		});

		// フラグメントロード時のProgressBar
		mFragmentLoadProgressBar = (ProgressBar) findViewById(R.id.proBar_load_fragments);
		// Gives the fragment-loading progress bar the same layout params as the first progress
		// bar, so both take the same place on screen.
		mFragmentLoadProgressBar.setLayoutParams(mProgressBar.getLayoutParams());

		// This must come after every findViewById above, because the listener writes to
		// mGenreTopTitle, mProgressBar and mPager.
		initGenreContentInfoFromServer();

		// ウィジェットから起動された場合はPlace1にWIDGETを設定する
		int bootFrom = this.getIntent().getIntExtra("ext_tna_boot_from", 0);
		// The extra defaults to 0 when the intent does not carry it, so only an explicit 7 changes
		// Place1.
		if (bootFrom == 7)
		{
			GoogleAnalytics2.getInstance(this).setPlace1(GoogleAnalytics2.Place1.WIDGET);
		}
		// AppIndexing,ApiClientオブジェクト生成
		mAppIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}

	/**
	 * フラグメント作成
	 */
	private void initFragmentInstance()
	{

		// Each call starts from a new list, so calling it twice leaves one fragment, not two.
		if (mFragments != null)
		{
			mFragments.clear();
			mFragments = null;
		}
		mFragments = new ArrayList<Fragment>();

		// カテゴリタブの作成 ---------------------------------------------------
		ListCategoryContentScreenFragment fragment_category = new ListCategoryContentScreenFragment();
		Bundle bundle = new Bundle();
		// The value 8 is the one googleAnalytics_trackPageViewGenre maps to CATEGORY_TAB.
		bundle.putInt("CONTEN_ACTION", 8);
		bundle.putString("EX_LIST_CONTENT_GENRE_ID", mGenreId);

		bundle.putString("EX_LIST_CONTENT_CATEGORY_ID", "0");
		bundle.putString("EX_LIST_CONTENT_CATEGORY_NAME", "TESTING CATEGORY");// カテゴリ名
		// The fragment gets the shared mGenreContent object, which by this point already holds the
		// category list and titles from the server reply.
		bundle.putSerializable("EX_LIST_CONTENT_GENRE_CONTENT", mGenreContent);
		fragment_category.setArguments(bundle);

		mFragments.add(fragment_category);

		if (DeviceInfo.getDeviceInfo(this).isFP())
		{
			mFpApiWrapper = new FpApiWrapper();
			mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
		}

	}

	/**
	 * ビューの初期化
	 */
	private void initViewScreenFragments()
	{

		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// ViewPager に配置するフラグメントを設定
		mPager.setOffscreenPageLimit(mFragments.size());
		mPager.setAdapter(mAdapter);

		// OnPageChangeListener のセット
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// N/A
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// N/A
			}

			@Override
			public void onPageSelected(int position)
			{
				// ページ切替時にジャンル画面のPageViewを送信する
				googleAnalytics_trackPageViewGenre();
			}
		});

	}

	/**
	 * ジャンル名取得
	 */
	private void initGenreTitle(String title)
	{
		// For example, a genre name "A" gives the header "A " followed by the
		// content_genre_category_title string.
		final String CATEGORY_STRING = getResources().getString(R.string.content_genre_category_title);
		final String fullTitle = title + " " + CATEGORY_STRING;
		mGenreTopTitle.setText(fullTitle);
	}

	/**
	 * ジャンル画面のカテゴリ・コンテンツ取得後の機能
	 */

	private void initGenreContentView()
	{

		// Genre content空の場合は、処理終了
		if (mGenreContent == null)
		{
			return;
		}
		// 画面のTitleセット
		if (mGenreContent.getTitleArray() != null)
		{
			// At least two entries are needed: index 1 feeds the header, while the listener stores
			// index 0 in mGenreTitle for analytics.
			if ((mGenreContent.getTitleArray() != null) && (mGenreContent.getTitleArray().size() > 1))
			{
				initGenreTitle(mGenreContent.getTitleArray().get(1));
			}

		}

	}

	@Override
	protected void performUpdateCheck()
	{

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (mIsOutOfMemory)
		{
			return;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		startAppIndexing();
		// 起動元の情報をGoogleAnalyticsに設定する
		GoogleAnalytics2.getInstance(this).setMetaViewActionFrom(getIntent());
		// NullPointerException対応
		if (mIsOutOfMemory)
		{
			return;
		}
		// hasSDCard is a superclass check; when it fails, no focus, page view or tab request
		// follows.
		if (!hasSDCard())
			return;

		// フォーカスを設定する
		if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() == false)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout_focus);
			if (ll != null)
			{
				ll.requestFocus();
			}
		}
		// 画面作成済みの場合はPageViewを送信する
		if (!mIsCreateScreen)
		{
			// On the first start the data is not back yet; the listener sends the page view itself
			// when it runs, so only later starts send one here.
			googleAnalytics_trackPageViewGenre();
		}
		// Tells the superclass which tab item matches this screen, e.g. content type 1 with data
		// "genre_id=12" for genre id 12.
		TopDragItem item = new TopDragItem();
		item.setContentType(1);
		item.setBinaryData("genre_id=" + mGenreId);
		super.RequestFocusTabItem(item);
	}

	@Override
	protected void onStop()
	{
		// AppIndexingの終了を通知
		if (mGenreContent != null)
		{
			// Ends indexing with the same title and URLs that startAppIndexing used, read from
			// mGenreContent.
			CommonUtils.endAppIndexing(mAppIndexClient, mGenreContent.getAppIndexTitle(), mGenreContent.getAppIndexAppUrl(), mGenreContent.getAppIndexWebUrl());
		}

		super.onStop();
	}

	@Override
	protected final void onDestroy()
	{
		super.onDestroy();

		// フラグメントの初期化完了の通知を受け取る登録の削除
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentSizeChangedListener);
	}

	/**
	 * サーバからジャンル名とカテゴリ等の最新情報を取得する
	 */
	private void initGenreContentInfoFromServer()
	{
		GalapagosApplication.mGalapagosService.getGenreInfo(mGenreId, new AsyncTaskListener()
		{
			@Override
			public void onNotify(Result result)
			{
				// On an error result nothing below runs, so the first progress bar stays shown and
				// no fragments or adapter are built.
				if (hasErrorInResult(result, false))
					return;
				GenreScreenContent genreInfoData = (GenreScreenContent) result.getResult();
				if (genreInfoData != null && mGenreContent != null)
				{
					mGenreContent.setCategoryList(genreInfoData.getCategoryList());
					mGenreContent.setTitleArray(genreInfoData.getTitleArray());
					if (mGenreContent.getTitleArray() != null)
					{
						// Takes the first title entry as the genre name used in page views; the
						// header uses the second one.
						mGenreTitle = mGenreContent.getTitleArray().get(0).toString();
					}
					// AppIndexing情報セット
					setAppIndexInfo(genreInfoData);
				}
				// Clearing this flag lets later onStart calls send their own page view.
				mIsCreateScreen = false;

				// ジャンル名とカテゴリの情報をもとに画面作る。
				initGenreContentView();

				// ビューの初期画面を構築

				dismissProgressBar();

				// フラグメントのインスタンス作成
				initFragmentInstance();

				// 画面のリストを見えるようにする。
				initViewScreenFragments();

				// ジャンル画面の情報は遅れて取得されるため、改めてPageViewを送信する。
				googleAnalytics_trackPageViewGenre();

			}
		});
	}

	/**
	 * サーバーから取得したデータのつづき AppIndexing用のデータをセット
	 * 
	 */
	private void setAppIndexInfo(GenreScreenContent res)
	{
		// Copies only the three indexing fields from the reply into mGenreContent and restarts
		// indexing with them, since onStart ran before they were known.
		if (mGenreContent != null && res != null)
		{
			mGenreContent.setAppIndexTitle(res.getAppIndexTitle());
			mGenreContent.setAppIndexAppUrl(res.getAppIndexAppUrl());
			mGenreContent.setAppIndexWebUrl(res.getAppIndexWebUrl());
			// AppIndexing開始
			startAppIndexing();
		}
	}

	/**
	 * ジャンル画面でAppIndexingの呼び出し
	 * 
	 */
	private void startAppIndexing()
	{
		if (mGenreContent != null)
		{
			// AppIndexing開始の通知
			CommonUtils.startAppIndexing(mAppIndexClient, mGenreContent.getAppIndexTitle(), mGenreContent.getAppIndexAppUrl(), mGenreContent.getAppIndexWebUrl());
		}
	}

	/**
	 * Viewpager Adapter クラス
	 * CategoryGenreTopActivityクラスと対応付けするためCategoryGenreTopActivityクラスに定義
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter
	{

		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			// Reads the activity's live mFragments list, so the adapter serves whatever
			// initFragmentInstance last built.
			return mFragments.get(i);
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}
	};

	/**
	 * GoogleAnalytics
	 * PageView送信を行うメソッド
	 */
	private void googleAnalytics_trackPageViewGenre()
	{
		GoogleAnalytics2.Place2 place2 = GoogleAnalytics2.Place2.NONE;
		GoogleAnalytics2 CGT_GA = GoogleAnalytics2.getInstance(this);
		// mPager is assigned in onCreate, so this method must not run before that.
		int pos = mPager.getCurrentItem();

		// Before the server reply builds the adapter there is no page to inspect, so NEW_TAB is
		// reported.
		if (mAdapter == null)
		{
			place2 = GoogleAnalytics2.Place2.NEW_TAB;
		} else
		{
			Fragment frg = mAdapter.getItem(pos);
			// NullPointerException 対応
			if (frg == null || frg.getArguments() == null)
			{
				// place2には、どれも当てはまらず、NONEを設定する。
			} else
			{
				int contentBody = frg.getArguments()
						.getInt("CONTEN_ACTION");
				// フラグメントの取得対応
				if (contentBody == 4)
				{
					// The genre type defaults to 0 when the argument is absent, which gives
					// NEW_TAB; values other than 0 and 1 leave NONE.
					int genre_type = frg.getArguments().getInt("EX_LIST_CONTENT_GENRE_TYPE");

					if (genre_type == 0)
					{
						place2 = GoogleAnalytics2.Place2.NEW_TAB;
					} else if (genre_type == 1)
					{
						place2 = GoogleAnalytics2.Place2.POPULAR_TAB;
					}

				} else if (contentBody == 8)
				{
					place2 = GoogleAnalytics2.Place2.CATEGORY_TAB;
				}
			}
		}

		// 画面を出力する形式で記載
		CGT_GA.trackPageViewGenre(
				mGenreId,
				mGenreTitle,
				place2);

	}

	private void dismissProgressBar()
	{
		if (mProgressBar != null)
		{
			mProgressBar.setVisibility(View.GONE);

			// The main genre layout is shown only together with hiding the progress bar; if
			// mProgressBar was never found, both stay as they are.
			findViewById(R.id.genre_main_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * super.transitScreenWithIntentのオーバーライド
	 */
	@Override
	public void transitScreenWithIntent(Intent intent, boolean isNeedConnect)
	{
		if (isNeedConnect)
		{
			// When a connection is required and the superclass network check fails, the method
			// returns without starting the activity.
			if (super.isNetworkConnected(true) == false)
			{
				return;
			}
		}
		// CLEAR_TOP replaces any flags the caller set on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void setWindowInset(CustomListView listView)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// FP端末のページスクロールキー
		if ((keyCode == 133 || keyCode == 134)
				&& DeviceInfo.getDeviceInfo(this).isFP() && mFpApiWrapper != null)
		{
			// The pager's current page index selects the matching fragment, whose list is scrolled
			// one page: key 133 scrolls up and 134 scrolls down.
			Fragment fragment = mFragments.get(mPager.getCurrentItem());
			if (fragment instanceof AbstractScreenFragment)
			{
				ListView listView = ((AbstractScreenFragment) fragment).getListView();
				mFpApiWrapper.listPageScroll(listView, keyCode == 133 ? View.FOCUS_UP : View.FOCUS_DOWN);
				// Returning true consumes the key; a fragment that is not an
				// AbstractScreenFragment falls through to the superclass.
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

}
