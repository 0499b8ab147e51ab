/*
 * Shows one genre's content list screen: `onCreate` reads the genre id from the intent, inflates a
 * layout suited to the font scale and asks the service for genre data. The service callback copies
 * the response into `mGenreContent`, then builds the fragment list and attaches it to a
 * `ViewPager`. The tabs and the pager are kept in sync through `setSelectedTab`, whose 1-based
 * index is the pager's 0-based page plus one. A local broadcast receiver counts size-changed
 * notifications and reveals the pager and tabs once every fragment has reported.
 * `GoogleAnalytics2` page views and `AppIndex` indexing are started and stopped alongside the
 * lifecycle and data load.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.AbstractScreenFragment;
import sharp.jp.android.makersiteappli.fragment.GenrePageViewPager;
import sharp.jp.android.makersiteappli.fragment.ListCategoryContentScreenFragment;
import sharp.jp.android.makersiteappli.fragment.ListGenreContentScreenFragment;
import sharp.jp.android.makersiteappli.fragment.ListUsageContentScreenFragment;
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
 * This is the Activity class for Genre screen
 * 
 */
public class ContentGenreNewActivity extends SoundIncludingActivity
		implements
			DialogInterface.OnClickListener,
			AdapterView.OnItemClickListener,
			View.OnClickListener {
	private static final String LOG_TAG = "ContentGenreNewActivity";

	/**
	 * Genre id from the intent extra, compared as a string against fixed ids to pick tabs,
	 * fragments and the server call; stays empty when the extra is missing.
	 */
	private String mGenreId = "";
	/**
	 * Taken from element 0 of the server's title array and sent with every genre page view; it is
	 * empty until the first response arrives.
	 */
	private String mGenreTitle = "";
	
	/**
	 * Built at the end of `onCreate`; it is passed to `CommonUtils` in `onStart`,
	 * `setAppIndexInfo` and `onStop` to start and end app indexing.
	 */
	private GoogleApiClient mAppIndexClient;

	// Top View
	private TextView mGenreTopTitle = null;
	private View mGenreTitleBarLeft = null;
	private View mGenreTitleBarRight = null;

	private ProgressBar mProgressBar = null;
	
	// Genre List View
	private GenreScreenContent mGenreContent = new GenreScreenContent();

	/**
	 * True until the first server response; while it is true, `onStart` skips the page view,
	 * because the server callback records it after the pager exists.
	 */
	private boolean mIsCreateScreen = true;
	private GenrePageViewPager mPager = null;
	/**
	 * Built only in `initFragmentInstance`, so it stays null until the server responds; the
	 * receiver and the pager adapter both read it.
	 */
	private List<Fragment> mFragments = null;
	private MyFragmentPagerAdapter mAdapter = null;

	private LinearLayout mFragmentsContainerView = null; // remove loading progress bar when fragments are ready
	private ProgressBar mFragmentLoadProgressBar = null; // progress bar working for fragment loading

	private int mSizeTotal = 0;  // sum of the size-added flags reported by fragments
	private int mSizeCount = 0;  // number of size-changed notifications received

	public static final float mTabTitleHeightPct = 0.07f;
	// header tab & footer tab UI component
	private LinearLayout mTabHolder = null;

	private TextView mTabNew = null;
	private TextView mTabFavorite = null;
	private TextView mTabCategory = null;
	
	/**
	 * Uses the same 1-based numbering as `setSelectedTab` and is saved across recreation in
	 * `onSaveInstanceState`.
	 */
	private int mCurrentTabIndex = 0; // keep current index for Tabs

	/**
	 * Created only on devices where `isFP()` is true, and only once the fragments are built, so a
	 * non-null value also means `mFragments` exists.
	 */
	private FpApiWrapper mFpApiWrapper;
	private boolean mIsInitFocus = false;	// set once the first fragment got the initial focus on FP device
	
	private CustomListView mCustomListView = null;

	@Override
	protected void performUpdateCheck() {
		// do nothing
	}

	public void setWindowInset(CustomListView lv) {
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(ContentGenreNewActivity.this);
		
        // Stops setup when the EULA check fails, before any view, receiver or server call is set
        // up.
        if ( !isEULA_OK() ) {
        	return;
        }
        
        // Inflation can run out of memory; the catch installs a fallback view, and
        // `mIsOutOfMemory` then ends `onCreate` before anything else is wired.
        try {
			FrameLayout rootVew = (FrameLayout)findViewById(
					R.id.content_main);
			rootVew.removeAllViews();
			if (DeviceInfo.isLargeFontScale(this)) {
				getLayoutInflater().inflate(R.layout.content_list_top_screen_large,
						rootVew);
			} else {
				getLayoutInflater().inflate(R.layout.content_list_top_screen,
						rootVew);
			}
			
        } catch (OutOfMemoryError e) {
			setContentViewOutOffMemroyExecution();
        }
		// After an out-of-memory fallback, none of the layout ids looked up below can be relied
		// on, so setup ends here.
		if (mIsOutOfMemory) {
			return;
		}
		
		// Load progress bar only till the fragments are ready
        LocalBroadcastManager.getInstance(this).registerReceiver(mFragmentSizeChangedListener, new IntentFilter("ON_FRAGMENT_SIZE_CHANGED")); 
		
		// `equals` is later called on this value, so a missing extra would leave it null rather
		// than the field's empty default.
		mGenreId = getIntent().getStringExtra("EX_LIST_CONTENT_GENRE_ID");
        Resources res = getResources();
		((LinearLayout) findViewById(R.id.background))
		.setBackgroundColor(res.getColor(R.color.general_contents_background_color));
		
		initActionBar(true, true, true, true, false, true);
		
		// 詳細バー
		mGenreTopTitle							   = (TextView)findViewById(R.id.genre_top_title);
		mGenreTitleBarLeft						   = findViewById(R.id.genre_title_bar_left);
		mGenreTitleBarRight						   = findViewById(R.id.genre_title_bar_right);
		// Both title-bar edges are hidden for every genre; only the centre title text is used.
		mGenreTitleBarLeft.setVisibility(View.GONE);
		mGenreTitleBarRight.setVisibility(View.GONE);
		
		// progress bar - (when fragments are initializing and ready - middle (pager) area)
		mProgressBar						= (ProgressBar)findViewById(R.id.proBar_load_genre_content);
		
		// view pager for fragments
		mPager 								= (GenrePageViewPager)findViewById(R.id.genre_viewpager);
		
		// container of the fragments; applies the pending window inset once attached
		mFragmentsContainerView				= (LinearLayout)findViewById(R.id.fragments_container);
		// The listener applies a pending window inset once, then clears `mCustomListView`, so a
		// later re-attach does nothing until another list view is stored.
		mFragmentsContainerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if(mCustomListView != null) {
					CommonUtils.logInfo(LOG_TAG, "onViewAttachedToWindow");
					
					setWindowInset(mCustomListView);
					mCustomListView = null;
				}
			}
			@Override
			public void onViewDetachedFromWindow(View v) {}
		});
		
		// フラグメント読み込み時の中央プログレスバー
		mFragmentLoadProgressBar            = (ProgressBar)findViewById(R.id.proBar_load_fragments);
		// Gives the fragment-load spinner the same layout params as the data-load spinner so both
		// occupy the same middle area.
		mFragmentLoadProgressBar.setLayoutParams(mProgressBar.getLayoutParams());
		
		// Footer Tab Holder (Visibility GONE or VISIBLE)
		mTabHolder							= (LinearLayout)findViewById(R.id.tabs_content_holder);
		
		// NEW tab
		
		mTabNew                             = (TextView)findViewById(R.id.tab_1_new);
		mTabNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tab only moves the pager; the highlight follows through `onPageSelected`,
				// which calls `setSelectedTab`.
				mPager.setCurrentItem(0, true);
			}
		});
		
		// FAVORITE tab		
		mTabFavorite                   		= (TextView)findViewById(R.id.tab_2_favorite);
		mTabFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(1, true);
			}
		});
		
		// CATEGORY tab
		
		mTabCategory                   		= (TextView)findViewById(R.id.tab_3_category);
		mTabCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mPager.setCurrentItem(2, true);
			}
		});
		
		// For genres 70 and 73 the favorite page is never built, so its tab is hidden, leaving two
		// tabs.
		if(mGenreId.equals("70") || mGenreId.equals("73")) {
			mTabFavorite.setVisibility(View.GONE);
		}
		
		// Highlights the first tab before any page exists; the pager starts on page 0, which maps
		// to tab 1.
		setSelectedTab(1);
		
		// Usage genres
		if (mGenreId.equals("71") ||
			mGenreId.equals("72") ||
			mGenreId.equals("74")) {
			
			// Tabs for Setting for List Content Screen For Special Genre
			mTabNew.setVisibility(View.GONE);
			mTabFavorite.setVisibility(View.GONE);
			mTabCategory.setVisibility(View.GONE);
			// Zero height removes the tab strip's space even though `mTabHolder` is later set
			// visible by the receiver.
			mTabHolder.getLayoutParams().height = 0;
			this.initGenreAndAdsInfoFromServer(); // call another API to get the required info
		} else {
			this.initGenreContentInfoFromServer();
		}
		
		if (getIntent().getIntExtra("ext_tna_boot_from", 0) == 7) { // If come from widget
			GoogleAnalytics2.getInstance(this).setPlace1(GoogleAnalytics2.Place1.WIDGET);
		}

		// Only built here; connecting and disconnecting are left to the `CommonUtils` indexing
		// calls.
		mAppIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
	/************************ Helper Functions for GenreList Fragment ***********************/
	// initialize genre fragments
	private void initFragmentInstance() {
		// Clears any list from an earlier response so the pager never mixes fragments from two
		// loads.
		if(mFragments != null) {
			mFragments.clear();
			mFragments = null;
		}
		mFragments = new ArrayList<Fragment>();

		// genre - usage
		if (mGenreId.equals("71") ||
			mGenreId.equals("72") ||
			mGenreId.equals("74")) {
			// Genres 71, 72 and 74 get a single usage page, which also receives the whole
			// `mGenreContent` so it can use the ad and category data from the second API.
			Fragment genreAlsoThereFragment = new ListUsageContentScreenFragment();
			Bundle genreAlsoThereFmtBundle = new Bundle();
			genreAlsoThereFmtBundle.putInt("CONTEN_ACTION", 4);
			genreAlsoThereFmtBundle.putString("EX_LIST_CONTENT_GENRE_ID", mGenreId);
			genreAlsoThereFmtBundle.putInt("EX_LIST_CONTENT_GENRE_TYPE", 0);
			genreAlsoThereFmtBundle.putSerializable("EX_LIST_CONTENT_GENRE_CONTENT", mGenreContent);
			genreAlsoThereFragment.setArguments(genreAlsoThereFmtBundle);
			mFragments.add(genreAlsoThereFragment);
		} else {
			Fragment genreAlsoThereFragment = new ListGenreContentScreenFragment();
			Bundle genreAlsoThereFmtBundle = new Bundle();
			genreAlsoThereFmtBundle.putInt("CONTEN_ACTION", 4);
			genreAlsoThereFmtBundle.putString("EX_LIST_CONTENT_GENRE_ID", mGenreId);
			genreAlsoThereFmtBundle.putInt("EX_LIST_CONTENT_GENRE_TYPE", 0);
			genreAlsoThereFragment.setArguments(genreAlsoThereFmtBundle);
			mFragments.add(genreAlsoThereFragment);
			
			// Type 1 is the second list page; skipping it for genres 70 and 73 leaves pages 0 and
			// 1 as list and category, matching the two visible tabs.
			if(!(mGenreId.equals("70") || mGenreId.equals("73"))) {
				Fragment genreAlsoThereFragment2 = new ListGenreContentScreenFragment();
				Bundle genreAlsoThereFmtBundle2 = new Bundle();
				genreAlsoThereFmtBundle2.putInt("CONTEN_ACTION", 4);
				genreAlsoThereFmtBundle2.putString("EX_LIST_CONTENT_GENRE_ID", mGenreId);
				genreAlsoThereFmtBundle2.putInt("EX_LIST_CONTENT_GENRE_TYPE", 1);
				genreAlsoThereFragment2.setArguments(genreAlsoThereFmtBundle2);
				mFragments.add(genreAlsoThereFragment2);
			}
			
			// `CONTEN_ACTION` 8 marks the category page, which analytics maps to `CATEGORY_TAB`;
			// it also gets the genre content, with category id "0".
			Fragment genreCategoryFragment = new ListCategoryContentScreenFragment();
			Bundle genreCategoryFmtBundle = new Bundle();
			genreCategoryFmtBundle.putInt("CONTEN_ACTION", 8);
			genreCategoryFmtBundle.putString("EX_LIST_CONTENT_GENRE_ID", mGenreId);
			genreCategoryFmtBundle.putString("EX_LIST_CONTENT_CATEGORY_ID", "0");
			genreCategoryFmtBundle.putString("EX_LIST_CONTENT_CATEGORY_NAME", "TESTING CATEGORY");
			genreCategoryFmtBundle.putSerializable("EX_LIST_CONTENT_GENRE_CONTENT", mGenreContent);
			genreCategoryFragment.setArguments(genreCategoryFmtBundle);
			mFragments.add(genreCategoryFragment);
		}		
		
		// Shows the page-scroll soft-key guide; `onKeyDown` uses this wrapper for F3 and F4
		// paging.
		if(DeviceInfo.getDeviceInfo(this).isFP()) {
			mFpApiWrapper = new FpApiWrapper();
			mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
		}
	}
	
	// init adapter and set onPageChange page changes
	private void initViewScreenFragments() {
		mAdapter       = new MyFragmentPagerAdapter(getSupportFragmentManager());
		// The limit equals the page count, so with three fragments the pager keeps every page
		// alive instead of destroying pages that scroll off-screen.
		mPager.setOffscreenPageLimit(mFragments.size());
		mPager.setAdapter(mAdapter);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				googleAnalytics_trackPageViewGenre();
				// The pager gives a 0-based page, while `setSelectedTab` is 1-based; for genres 70
				// and 73, page 1 becomes tab 2, which that branch treats as the category tab.
				setSelectedTab(arg0+1);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	/**
	 * Hands the prebuilt fragments to the pager in list order instead of creating them on demand;
	 * both methods read `mFragments` directly, so the adapter must not be created before that
	 * list.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public Fragment getItem(int position) {				
			return mFragments.get(position);
		}
	}
	

	// helper function to set selected tab (1-based index)
	private void setSelectedTab(int tabIndex) {
		// Stored before the highlight so a save made right after this call keeps the same index.
		mCurrentTabIndex = tabIndex;
		
		// With two tabs, index 2 is the category tab; with three, index 2 is favorite and 3 is
		// category. Any other index only updates `mCurrentTabIndex`.
		if (mGenreId.equals("70") || mGenreId.equals("73")) {
			switch(mCurrentTabIndex) {
				case 1:
					// mark tab as selected
					mTabNew.setBackgroundResource(R.drawable.card_content_tab_general_selected);					
					
					mTabCategory.setBackgroundResource(R.drawable.card_content_tab_general);
					
					break;
				case 2:
					// mark tab as selected
					mTabCategory.setBackgroundResource(R.drawable.card_content_tab_general_selected);
										
					mTabNew.setBackgroundResource(R.drawable.card_content_tab_general);
					
					break;
				default:
					break;
			}
		} else {
			switch(mCurrentTabIndex) {
				case 1:
					// mark tab as selected
					mTabNew.setBackgroundResource(R.drawable.card_content_tab_general_selected);					
					
					mTabFavorite.setBackgroundResource(R.drawable.card_content_tab_general);
					mTabCategory.setBackgroundResource(R.drawable.card_content_tab_general);
					
					break;
				case 2:
					// mark tab as selected
					mTabFavorite.setBackgroundResource(R.drawable.card_content_tab_general_selected);
										
					mTabNew.setBackgroundResource(R.drawable.card_content_tab_general);
					mTabCategory.setBackgroundResource(R.drawable.card_content_tab_general);					
					break;
				case 3:
					// mark tab as selected
					mTabCategory.setBackgroundResource(R.drawable.card_content_tab_general_selected);
										
					mTabNew.setBackgroundResource(R.drawable.card_content_tab_general);
					mTabFavorite.setBackgroundResource(R.drawable.card_content_tab_general);
					break;
				default:
					break;
			}
		}
	}	
	
	private BroadcastReceiver mFragmentSizeChangedListener = new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) { 
			// The early show needs bit 0 set and bits 5–7 equal to 128, that is 0x80. For example,
			// 129 (0x81) passes, while 161 (0xA1) has bits 5–7 equal to 0xA0 and does not. A
			// missing extra reads as 0, which only adds to the count.
			int fragmentSizeChangedValue = intent.getIntExtra("ON_FRAGMENT_SIZE_CHANGED_VALUE", 0);
			
			// bit 0: size added, bits 5-7: populate state
			if(((fragmentSizeChangedValue & 1) == 1) && ((fragmentSizeChangedValue & 0xe0) == 128)) {
				mFragmentLoadProgressBar.setVisibility(View.GONE);
				mFragmentsContainerView.setVisibility(View.VISIBLE);
				mTabHolder.setVisibility(View.VISIBLE);		
				mPager.setVisibility(View.VISIBLE);	
			}
			
			// Every broadcast adds one to the count, and bit 0 adds to the total; notices that
			// arrive before `mFragments` exists are counted but not compared.
			mSizeTotal = mSizeTotal + (fragmentSizeChangedValue & 1);
			mSizeCount = mSizeCount + 1;
			
			if(mFragments != null) {
				int totalFragmentCount = mFragments.size();
				// Fires only when the count exactly equals the page count; with three pages it
				// happens on the third broadcast, and later broadcasts overshoot and never re-run
				// this block.
				if(mSizeCount == totalFragmentCount) {
					mFragmentLoadProgressBar.setVisibility(View.GONE);
					mFragmentsContainerView.setVisibility(View.VISIBLE);
					if(mSizeTotal == 0) {
						mTabHolder.setVisibility(View.VISIBLE);
				        mPager.setVisibility(View.VISIBLE);
					} else {
						mTabHolder.setVisibility(View.VISIBLE);
				        mPager.setVisibility(View.VISIBLE);
					}
					
					// On devices where `isFP()` is true, initial focus goes to page 0's chosen
					// view once per activity, guarded by `mIsInitFocus`.
					if(DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() && mIsInitFocus == false) {
						mIsInitFocus = true;
						
						Fragment currentFragment = mFragments.get(0);
						if(currentFragment != null && (currentFragment instanceof AbstractScreenFragment)) {
							View focusView = ((AbstractScreenFragment)currentFragment).getInitFocusViewFp();
							if(focusView != null) {
								focusView.requestFocus();
							}
						}
					}
				}
			}
		} 
	};
	
	// set the genre title
	private void initGenreTitle(String genreTitle) {
		mGenreTopTitle.setText(genreTitle);
	}
	
	private void initGenreContentView() {
		// Index 1 of the title array is the displayed header text, while index 0 feeds
		// `mGenreTitle`. With fewer than two entries, the header keeps its layout default.
		if (mGenreContent == null) return;
		// genre_title
		if (mGenreContent.getTitleArray() != null &&
			mGenreContent.getTitleArray() != null &&
			mGenreContent.getTitleArray().size() > 1) {
			initGenreTitle(mGenreContent.getTitleArray().get(1));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mIsOutOfMemory) {
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Runs on every start, including the first, when the app-index fields may still be unset
		// because the server has not answered yet.
		startAppIndexing();
		
		GoogleAnalytics2.getInstance(this).setMetaViewActionFrom(getIntent());
		if (mIsOutOfMemory) {
			return;
		}
		if (!hasSDCard()) {
			return;
		}
		
		if(DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() == false) {
			LinearLayout mFocuslayout    = (LinearLayout)findViewById(R.id.linearLayout_focus);
			if(mFocuslayout != null) {
				mFocuslayout.requestFocus();
			}
		}
		
		// On later starts the pager exists, so the currently shown page is recorded again; the
		// first start leaves this to the server callback.
		if(mIsCreateScreen == false) googleAnalytics_trackPageViewGenre();
		// Tells the base class which tab item to focus, with content type 1 and the genre id in
		// `"genre_id=<id>"` form.
		TopDragItem tabItem = new TopDragItem();
		tabItem.setContentType(1);
		tabItem.setBinaryData("genre_id=" + mGenreId);
		super.RequestFocusTabItem(tabItem);
	}
	
	@Override
	protected void onStop() {
		// Ends indexing with the same title and URLs that `startAppIndexing` used, so each start
		// has a matching end.
		if (this.mGenreContent != null) {
			CommonUtils.endAppIndexing(mAppIndexClient, this.mGenreContent.getAppIndexTitle(), this.mGenreContent.getAppIndexAppUrl(), this.mGenreContent.getAppIndexWebUrl());
		}
		super.onStop();
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in `onCreate`; it runs after `super.onDestroy()`, even when
		// `onCreate` returned early.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentSizeChangedListener);
	}
	
	@Override
	public void onClick(View view) {
		// do nothing here
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// do nothing here
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// do nothing here
	}

	public Bitmap decodeAccessBitmap(String imageName) throws IOException {
		// Opens the named file from the app's assets and decodes it; a missing file raises
		// `IOException`, and undecodable data gives null.
		return BitmapFactory.decodeStream(getResources().getAssets().open(imageName));
	}

	////////////////////////////////////////////////////
	//        Set With Genre Fragments
	////////////////////////////////////////////////////
	
	// load genre / categories from server
	private void initGenreContentInfoFromServer() {
		// The callback does the whole second stage of setup: copy the model, update the header,
		// hide the spinner, build the fragments, attach the pager, and record the page view, in
		// that order.
		GalapagosApplication.mGalapagosService.getGenreInfo(mGenreId, new AsyncTaskListener() {
			
			@Override
			public void onNotify(Result result) {
				// On an error result nothing after this runs, so the data spinner stays up and no
				// fragments or pager adapter are created.
				if (ContentGenreNewActivity.this.hasErrorInResult(result, false))
					return;
				
				GenreScreenContent contentModel = (GenreScreenContent)result.getResult();
				
				if(contentModel != null && mGenreContent != null) {					
					ContentGenreNewActivity.this.mGenreContent.setCategoryList(contentModel.getCategoryList());					
					ContentGenreNewActivity.this.mGenreContent.setTitleArray(contentModel.getTitleArray());
					
					// genreTitle
					if(ContentGenreNewActivity.this.mGenreContent.getTitleArray() != null) {
						// Only the category list and the titles are copied for these genres; the
						// ad fields are filled only by `initGenreAndAdsInfoFromServer`.
						ContentGenreNewActivity.this.mGenreTitle = ContentGenreNewActivity.this.mGenreContent.getTitleArray().get(0).toString();
					}
					setAppIndexInfo(contentModel);
				}
				
				// Fragments are built after the model is copied because the usage and category
				// pages receive `mGenreContent` in their arguments. The pager must be built after
				// the fragments because the adapter and page limit read the list.
				mIsCreateScreen = false;
				initGenreContentView();
	    		dismissProgressBar();
	    		initFragmentInstance();
	    		initViewScreenFragments();		
	    		googleAnalytics_trackPageViewGenre();
			}
		});
	}
	
	// 使用方法用のジャンルAPI (server)
	private void initGenreAndAdsInfoFromServer() {
		// Used for genres 71, 72 and 74; it follows the same setup order as
		// `initGenreContentInfoFromServer`, but also copies the ad info and ad list.
		GalapagosApplication.mGalapagosService.getGenreAndAdInfo(mGenreId, new AsyncTaskListener() {
			@Override
			public void onNotify(Result result) {
				if (ContentGenreNewActivity.this.hasErrorInResult(result, false))
					return;
				
				GenreScreenContent contentModel = (GenreScreenContent)result.getResult();
				
				if(contentModel != null && mGenreContent != null) {
					// Copying into the existing `mGenreContent` rather than replacing it keeps the
					// object the fragments will be handed, and leaves the app-index fields for
					// `setAppIndexInfo`.
					mGenreContent.setAdInfo(contentModel.getAdInfo());
					mGenreContent.setAdsList(contentModel.getAdsList());
					mGenreContent.setCategoryList(contentModel.getCategoryList());
					mGenreContent.setTitleArray(contentModel.getTitleArray());
					
					// genreTitle
					if(mGenreContent.getTitleArray() != null) {
						mGenreTitle = mGenreContent.getTitleArray().get(0).toString();
					}
					
					ContentGenreNewActivity.this.setAppIndexInfo(contentModel);
				}
				
				mIsCreateScreen = false;
				initGenreContentView();
				dismissProgressBar();
				initFragmentInstance();
				initViewScreenFragments();
				googleAnalytics_trackPageViewGenre();
			}
		});
	}
	
	/**
	 * Copies the three app-index values from the response and restarts indexing, because the call
	 * in `onStart` may have run before these values existed.
	 */
	private void setAppIndexInfo(GenreScreenContent contentModel) {
		if (this.mGenreContent != null && contentModel != null) {
			this.mGenreContent.setAppIndexTitle(contentModel.getAppIndexTitle());
			this.mGenreContent.setAppIndexAppUrl(contentModel.getAppIndexAppUrl());
			this.mGenreContent.setAppIndexWebUrl(contentModel.getAppIndexWebUrl());

			startAppIndexing();
		}
	}

	private void startAppIndexing() {
		if (this.mGenreContent != null) {
			CommonUtils.startAppIndexing(mAppIndexClient, this.mGenreContent.getAppIndexTitle(), this.mGenreContent.getAppIndexAppUrl(), this.mGenreContent.getAppIndexWebUrl());
		}
	}
	
	private void googleAnalytics_trackPageViewGenre() {
		GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(this);
		// Analytics needs a tab label, which is derived from the arguments of the fragment on the
		// current page.
		int position = mPager.getCurrentItem();
		GoogleAnalytics2.Place2 place2 = GoogleAnalytics2.Place2.NONE;
		// Before the adapter exists, for example from `onStart` on a first launch, the view is
		// reported as `NEW_TAB`.
		if (mAdapter == null) {
			place2 = GoogleAnalytics2.Place2.NEW_TAB;
		} else {
			Fragment fragment = mAdapter.getItem(position);
			if (fragment != null && fragment.getArguments() != null) {
				Bundle bundle = fragment.getArguments();
				// `CONTEN_ACTION` 4 with type 0 gives `NEW_TAB`, 4 with type 1 gives
				// `POPULAR_TAB`, and 8 gives `CATEGORY_TAB`; anything else stays `NONE`.
				int fragmentId = bundle.getInt("CONTEN_ACTION");
				if (fragmentId == 4) {
					int fragmentType = bundle.getInt("EX_LIST_CONTENT_GENRE_TYPE");
					if (fragmentType == 0) {
						place2 = GoogleAnalytics2.Place2.NEW_TAB;
					} else if (fragmentType == 1) {
						place2 = GoogleAnalytics2.Place2.POPULAR_TAB;
					}
				} else if (fragmentId == 8) {
					place2 = GoogleAnalytics2.Place2.CATEGORY_TAB;
				}
			}
		}
		ga2.trackPageViewGenre(mGenreId, mGenreTitle, place2);
	}
	
	// helper method
	private void dismissProgressBar()
	{
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
			View parentLayout = findViewById(R.id.genre_main_layout);
			parentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void transitScreenWithIntent(Intent intent, boolean isCheckConnection) {
		if (isCheckConnection) {
			if (!isNetworkConnected(true)) {
				return;
			}
		}
		// `setFlags` replaces any flags already on the intent, so the caller's flags are dropped
		// in favour of `FLAG_ACTIVITY_CLEAR_TOP` alone.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the 1-based tab index is saved; the fragment list and pager are rebuilt from the
		// server on the next load.
		outState.putInt("EX_LIST_CONTENT_TAB_INDEX", mCurrentTabIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the tab highlight only; the pager page is not moved here.
		setSelectedTab(savedInstanceState.getInt("EX_LIST_CONTENT_TAB_INDEX"));		
	}
	
	// page scroll of the current fragment's list on FP devices
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// F3 scrolls the current page's list up and F4 scrolls it down, on devices where `isFP()`
		// is true; other keys, or no list fragment, fall through to the base class.
		if ((keyCode == KeyEvent.KEYCODE_F3 || keyCode == KeyEvent.KEYCODE_F4) && DeviceInfo.getDeviceInfo(this).isFP()) {
			if(mFpApiWrapper != null ) {
				
				// `mFpApiWrapper` is created in `initFragmentInstance`, so when it is set,
				// `mFragments` is populated and the pager index is a valid position in it.
				Fragment fragment = mFragments.get(mPager.getCurrentItem());
				if(fragment instanceof AbstractScreenFragment) {
					ListView listView = ((AbstractScreenFragment)fragment).getListView();
					mFpApiWrapper.listPageScroll(listView, (keyCode == KeyEvent.KEYCODE_F3 ? View.FOCUS_UP : View.FOCUS_DOWN));
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
