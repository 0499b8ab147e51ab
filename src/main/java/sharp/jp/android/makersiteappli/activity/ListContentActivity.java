/*
 * Shows a paged list of content items for the genre, category or search request described by the
 * launching intent. Rows are fetched through the application's service and read back as a Cursor
 * from ContentDao. setSco turns intent extras into one reusable ContentListRequest, and
 * getDataFromServerAndInsertToDB sends it. The callback builds the adapter and starts a
 * DownloaderContentList, whose per-position completions redraw thumbnails in visible rows. Except
 * in the knowhow layout, a scroll listener asks for the next page when the last row comes into
 * view. The lifecycle methods share flags: onStop stops the downloader, onStart restarts it and
 * refetches only if no first load has completed, and onRestart rebuilds the screen after a type 2
 * content was opened.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.GalapagosAdapter;
import sharp.jp.android.makersiteappli.adapter.ListContentAdapter;
import sharp.jp.android.makersiteappli.adapter.ListContentKnowhowAdapter;
import sharp.jp.android.makersiteappli.dao.ContentDao;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.Downloader;
import sharp.jp.android.makersiteappli.downloader.DownloaderContentList;
import sharp.jp.android.makersiteappli.fragment.SearchFragment;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.views.CustomListView;

/**
 * Acts as the list view's item click listener, the CustomListView event listener (which routes
 * view clicks back to onItemClick) and the SearchFragment host.
 */
public class ListContentActivity extends SoundIncludingActivity implements AdapterView.OnItemClickListener,
        CustomListView.CustomListViewEventListener,
        SearchFragment.OnFragmentInteractionListener {
    private static final String LOG_TAG = ListContentActivity.class.getSimpleName();

    // Default record get
    private static final int NUMER_RECORD_GET_EACH_REQUEST = 20;
    private static final int THUMB_CACHE_SIZE = 20;
    /**
     * Knowhow lists ask for up to 1000 rows in a single request and size the thumbnail cache to
     * match, so the whole list arrives at once and the scroll listener is never installed;
     * startDownloader later narrows the cache to the real row count.
     */
    private static final int NUMER_RECORD_GET_EACH_REQUEST_KNOWHOW = 1000;
    private static final int THUMB_CACHE_SIZE_KNOWHOW = 1000;
    /**
     * These belong to each instance, so each screen keeps its own values. initialize() sets them
     * again each time.
     */
    private int mNumberRecordGetEachRequest = NUMER_RECORD_GET_EACH_REQUEST;
    private int mThumbCacheSize = THUMB_CACHE_SIZE;

    private CustomListView mLvListContent;
    // Adapter for listview
    private GalapagosAdapter<Cursor> mAdapter = null;

    // Cursor
    private Cursor mCursorContent;

    /**
     * Guards against a second page request while one is pending; cleared at the end of
     * executeResultForLoadMore, and in onStop and onStart.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Offset of the next page; it grows by the size of each non-empty response, e.g. after two
     * pages of 20 the next request starts at 40.
     */
    private int mStartPosition = 0;
    private String mTitle = null;
    private String mGenreName = null;
    private String mCategoryName = null;
    /**
     * One request object serves the first load and every page; between pages only the start
     * position and length change, and any field setSco does not touch keeps its earlier value.
     */
    private ContentListRequest mSco = new ContentListRequest();
    /**
     * Set once a load-more response has no content list; the scroll listener then stops requesting
     * pages.
     */
    private boolean mIsNoMoreData = false;
    private View mFooterView = null;
    private String mGenreId = "";
    /**
     * Stays -1 unless the genre id is 73 or 70; it feeds isGenreKnowhowOriginal.
     */
    private int mListType = -1;
    private ImageView mListFooterBorder;

    /**
     * Position of the selected row when a page request starts, so the selection can be restored
     * after the adapter refreshes; -1 or 0 means nothing is restored.
     */
    private int mPreviousSelectedPos = -1;
    /**
     * True while the offline dialog raised by the scroll listener is showing; the footer was
     * removed then, and the listener re-adds it once the network is back.
     */
    private boolean mIsDisplayingErrorNetWorkDialog = false;

    /**
     * mIsCreating is true from initialize until the first fetch callback or onStop; mIsInitData
     * turns true when that callback runs while the screen is not paused. onStart refetches only
     * when both are false.
     */
    private boolean mIsCreating = false;
    private boolean mIsInitData = false;

    // Downloader
    private Downloader<Cursor> mDownloader;

    private TextView mTvListContentTitle;
    private ProgressBar mProgressBar;

    /**
     * Makes sure the initial feature-phone focus request runs only for the first download at
     * position 0.
     */
    private boolean mIsInitFocus = false;

    //fp
    private FpApiWrapper mFpApiWrapper;

    /**
     * Set by onItemClick when a type 2 content is opened; onRestart then rebuilds the whole list
     * through initialize.
     */
    private boolean mIsBackFromListContent;
    // For App Indexing:
    private GoogleApiClient mAppIndexClient;
    private String mAppIndexTitle;
    private String mAppIndexAppUrl;
    private String mAppIndexWebUrl;

    /**
     * True for a launch with action 5 from boot source 17; onDestroy then leaves the content table
     * in place.
     */
    private boolean mIsStartFromListContent;

    /**
     * Top pixel of the selected row, paired with mPreviousSelectedPos to restore the scroll offset
     * after a page loads.
     */
    private int mPreviousSelectedViewYCoordinate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(this);

        // initialize inflates the layout and starts the first fetch before the launch flags below
        // are read; those flags only affect onDestroy.
        initialize();

        Intent intent = getIntent();
        mIsStartFromListContent = false;
        // The same action 5 plus boot source 17 test makes initializeList create the adapter with
        // isFromWidget set.
        int action = intent.getIntExtra("CONTEN_ACTION", -1);
        if (action == 5 &&
                intent.getIntExtra("ext_boot_from", 0) == 17) {
            mIsStartFromListContent = true;
        }

        // For App Indexing:
        mAppIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds the screen and issues the first request. onRestart calls it again, so it resets the
     * paging offset and the adapter and sets mIsCreating, which keeps onStart from sending a
     * second fetch while this one is pending.
     */
    private void initialize() {
        mStartPosition = 0;
        mAdapter = null;
        mIsCreating = true;

        // Without an accepted EULA nothing is cleared or inflated, but mIsCreating is already
        // true.
        if (!isEULA_OK()) {
            return;
        }

        // delete DB
        new ContentDao(getApplicationContext()).deleteAllData();

        // The content table has just been emptied, so every row the adapter shows comes from
        // requests made after this point.
        try {
            FrameLayout contentMain = (FrameLayout) findViewById(R.id.content_main);
            contentMain.removeAllViews();
            getLayoutInflater().inflate(R.layout.list_content, contentMain);
        } catch (OutOfMemoryError e) {
            setContentViewOutOffMemroyExecution();
        }
        // setContentViewOutOffMemroyExecution sets mIsOutOfMemory, and the screen then stays
        // without a list; onStart and onRestart check the same flag.
        if (mIsOutOfMemory) {
            return;
        }

        mGenreId = getIntent().getStringExtra("EX_LIST_CONTENT_GENRE_ID");
        if (mGenreId == null) {
            mGenreId = "";
        }

        // Only genres 73 and 70 read a list type, defaulting to 2, which makes them knowhow unless
        // the intent carries a lower value.
        if (mGenreId.equals("73") || mGenreId.equals("70")) {
            mListType = getIntent().getIntExtra("EX_LIST_CONTENT_GENRE_TYPE", 2);
        }

        // Page size and cache size are set on each call, because a rebuilt screen may belong to a
        // different list type.
        if (isGenreKnowhowOriginal()) {
            mNumberRecordGetEachRequest = NUMER_RECORD_GET_EACH_REQUEST_KNOWHOW;
            mThumbCacheSize = THUMB_CACHE_SIZE_KNOWHOW;
        } else {
            mNumberRecordGetEachRequest = NUMER_RECORD_GET_EACH_REQUEST;
            mThumbCacheSize = THUMB_CACHE_SIZE;
        }

        setBackgroundColor(mGenreId);

        // Analytics place for a widget launch
        setGoogleAnalyticsIfNeeded();

        mListFooterBorder = (ImageView) findViewById(R.id.list_content_list_footer_border);
        mProgressBar = (ProgressBar) findViewById(R.id.proBar_load_list_content);
        mTvListContentTitle = (TextView) findViewById(R.id.genre_top_title);

        // Search
        String searchId = getIntent().getStringExtra("ID_SEARCH");
        // A search launch hides the tab menu and title bar and shows a SearchFragment above the
        // list.
        if (!TextUtils.isEmpty(searchId)) {
            setTabMenuVisibility(View.GONE);
            findViewById(R.id.genre_title_bar).setVisibility(View.GONE);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            SearchFragment fragment = SearchFragment.newInstance(
                    getIntent().getStringExtra("TEXT_SEARCH"),
                    searchId);
            ft.replace(R.id.search_screen_fragment, fragment);
            ft.commit();
        }

        initActionBar(true, true, true, true, false, true);

        // Initialize list view
        mFooterView = getLayoutInflater().inflate(R.layout.loadingmore, null);

        mLvListContent = (CustomListView) findViewById(R.id.list_content_list_item_lv);
        // A transparent selector removes the default highlight; focus is still allowed so
        // feature-phone keys can move through rows.
        mLvListContent.setSelector(new PaintDrawable(Color.TRANSPARENT));
        mLvListContent.setFocusableInTouchMode(true);
        mLvListContent.setItemsCanFocus(true);
        mLvListContent.setCustomListViewEventListener(this);
        mLvListContent.setOnItemClickListener(this);

        // On API 28 and later the window extends into display cutouts on short edges, and
        // WindowInsetsListener handles the resulting insets on the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            mLvListContent.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

        // Infinite scrolling applies only outside the knowhow layout, which loads everything in
        // one request.
        if (!isGenreKnowhowOriginal()) {
            mLvListContent.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // The index just past the last visible row; e.g. first visible 15 with 5
                    // visible gives 20.
                    int lastItemInList = firstVisibleItem + visibleItemCount;
                    boolean isConnectNetWork = isNetworkConnected(false);
                    // Network came back after the offline dialog, so the footer removed at that
                    // time is shown again.
                    if (isConnectNetWork && mIsDisplayingErrorNetWorkDialog) {
                        mIsDisplayingErrorNetWorkDialog = false;
                        mFooterView.setVisibility(View.VISIBLE);
                        mLvListContent.addFooterView(mFooterView);
                    }
                    // A page is requested when the list end is visible, no request is pending, at
                    // least one full page is already present and the server has not signalled the
                    // end. Example with a page of 20: 20 rows and the bottom visible trigger the
                    // request, while 12 rows never do.
                    if (lastItemInList == totalItemCount
                            && !mIsLoadingMore
                            && totalItemCount >= mNumberRecordGetEachRequest
                            && !mIsNoMoreData) {
                        if (isConnectNetWork) {
                            // The selection and its top offset are captured before the request so
                            // executeResultForLoadMore can keep the user at the same spot.
                            mPreviousSelectedPos = mLvListContent.getSelectedItemPosition();
                            if (mLvListContent.getSelectedView() != null) {
                                mPreviousSelectedViewYCoordinate = mLvListContent.getSelectedView().getTop();
                            }
                            mIsLoadingMore = true;
                            mSco.setStartPosition(mStartPosition);
                            mSco.setLength(mNumberRecordGetEachRequest);
                            // The result arrives asynchronously; executeResultForLoadMore re-reads
                            // the table and clears mIsLoadingMore.
                            GalapagosApplication.mGalapagosService.getContentListForListScreen(mSco, new AsyncTaskListener() {

                                @Override
                                public void onNotify(Result result) {
                                    ListContentActivity.this.executeResultForLoadMore(result);
                                }
                            });
                        } else {
                            // Offline at the list end: the dialog is shown once and the footer is
                            // removed until the network returns.
                            showDialogNetWorkOffline();
                            mLvListContent.removeFooterView(mFooterView);
                        }
                    }
                    // The downloader is told which positions are on screen on every scroll, not
                    // only when a page loads.
                    if (firstVisibleItem >= 0 && mDownloader != null) {
                        mDownloader.setVisiblePos(firstVisibleItem, lastItemInList);

                    }
                }
            });
        } else {
            // Knowhow genre loads everything at once: hide the footer
            mFooterView.setVisibility(View.GONE);
        }

        // First fetch; the callback in getContentListForListScreen builds the adapter.
        getDataFromServerAndInsertToDB();


    }

    private void setGoogleAnalyticsIfNeeded() {
        // Set DetailPlace
        if (getIntent().getIntExtra("ext_tna_boot_from", 0) == 7) {
            // A widget launch (ext_tna_boot_from 7) records the widget as the first analytics
            // place.
            GoogleAnalytics2.getInstance(this).setPlace1(GoogleAnalytics2.Place1.WIDGET);
        }
    }

    private void setBackgroundColor(final String genreId) {
        // Same background color for every genre
        Resources r = getResources();
        LinearLayout layout = (LinearLayout) findViewById(R.id.background);
        layout.setBackgroundColor(r.getColor(R.color.general_background_color));


    }

    /**
     * isNetworkConnected(true) is the same call that reports offline state in
     * getDataFromServerAndInsertToDB; the flag keeps repeated scroll events from raising it again.
     */
    private void showDialogNetWorkOffline() {
        if (!mIsDisplayingErrorNetWorkDialog) {
            isNetworkConnected(true);
            mIsDisplayingErrorNetWorkDialog = true;
        }
    }

    /**
     * Marks the end of the list: the loading footer is removed and the separate footer border
     * image is hidden.
     */
    private void showLastBorder() {
        mLvListContent.removeFooterView(mFooterView);
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT for both dimensions.
        mLvListContent.getLayoutParams().width = -1;
        mLvListContent.getLayoutParams().height = -1;
        mListFooterBorder.setVisibility(View.GONE);
    }

    /**
     * Handles one load-more response: it detects the end of data, reloads the cursor from the
     * table and restores the previous selection.
     */
    private void executeResultForLoadMore(Result result) {
        // While paused the response is dropped and mIsLoadingMore stays set; onStart clears it so
        // paging can continue.
        if (mIsPause) { // Not change into front! when on the background.
            return;
        }
        // A null payload or a null content list means the server has nothing more, so paging stops
        // and the end border is shown.
        if (result != null) {
            ListScreenContent listScreenContent = (ListScreenContent) result.getResult();
            /**
             * No more data
             */
            if (listScreenContent == null || listScreenContent.getContentList() == null) {
                mIsNoMoreData = true;
                showLastBorder();
            }
        }

        /**
         * Has error
         */
        if (hasErrorInResult(result, false)) {
            // On error the method returns before the cursor is reloaded or mIsLoadingMore is
            // cleared.
            return;
        }

        // Reaching here implies hasErrorInResult accepted the result, which this code then reads
        // without a null check.
        ListScreenContent lsdForListPage = (ListScreenContent) result.getResult();
        if (lsdForListPage == null) {
            return;
        }
        ArrayList<Content> listContent = lsdForListPage.getContentList();
        if (listContent != null && listContent.size() > 0) {
            // The whole table is read back instead of appending the response list, so the adapter
            // and the downloader switch to the new cursor together.
            mCursorContent = new ContentDao(getApplicationContext()).getAll();
            if (mCursorContent != null && mCursorContent.getCount() > 0) {
                mAdapter.setCursor(mCursorContent);
                mDownloader.setCursor(mCursorContent);

                mAdapter.notifyDataSetChanged();

                // Only a non-empty page that produces a non-empty cursor advances the offset, e.g.
                // from 20 to 40.
                mStartPosition = mStartPosition + listContent.size();

            }
        }
        // Restores the saved row, moved up by the footer height, so the list does not jump after
        // the refresh.
        if (mPreviousSelectedPos > 0 && mFooterView != null) {
            mLvListContent.setSelectionFromTop(mPreviousSelectedPos, mPreviousSelectedViewYCoordinate - mFooterView.getHeight());
        }
        // Cleared last, so the scroll listener cannot start another request during the refresh
        // above.
        mIsLoadingMore = false;
    }

    /**
     * Runs once the first response has content: it loads the cursor, decides between loading
     * footer and end border, creates the adapter if needed, starts thumbnail downloads and sets
     * the title.
     */
    private void initializeList() {
        ContentDao contentDao;

        contentDao = new ContentDao(getApplicationContext());
        mCursorContent = contentDao.getAll();

        /**
         * check list bottom
         */
        if (!isGenreKnowhowOriginal()) {
            // A full first page means more may follow, so the loading footer is added; fewer rows,
            // e.g. 12 of 20, means the end is already reached.
            if (mCursorContent.getCount() >= mNumberRecordGetEachRequest && !mIsLoadingMore) {
                if (mLvListContent != null) {
                    mLvListContent.addFooterView(mFooterView);
                    mListFooterBorder.setVisibility(View.GONE);
                }
            } else {
                if (mLvListContent != null) {
                    showLastBorder();
                }
            }
        } else {
            mListFooterBorder.setVisibility(View.GONE);
        }
        /**
         * create adapter to list data
         */
        if (mAdapter == null) {
            if (mLvListContent != null) {
                Intent intent = getIntent();
                int action = intent.getIntExtra("CONTEN_ACTION", -1);
                boolean isFromWidget = false;
                boolean isFromTop = false;
                // Action 2 marks the adapter as from widget and from top; action 5 from boot
                // source 17 marks it from widget only.
                if (action == 2) {
                    isFromWidget = true;
                    isFromTop = true;
                } else if (action == 5 &&
                        intent.getIntExtra("ext_boot_from", 0) == 17) {
                    isFromWidget = true;
                }
			    // Knowhow genres use the adapter that lays out two items per row; all others use
			    // ListContentAdapter with the launch flags.
			    if (!isGenreKnowhowOriginal()) {
                    mAdapter = new ListContentAdapter<Cursor>(this, mCursorContent, mGenreId, isFromWidget, isFromTop);
                } else {
                    mAdapter = new ListContentKnowhowAdapter<Cursor>(this, mCursorContent);
                }

                mLvListContent.setAdapter(mAdapter);

            }
        }
        // The downloader needs the cursor created above and attaches itself to the adapter.
        startDownloader();

        if (!TextUtils.isEmpty(mTitle)) {
            mTvListContentTitle.setText(mTitle);
            mTvListContentTitle.setVisibility(View.VISIBLE);
        }

        // If the table is still empty after the response, the request is sent again with a
        // listener that ignores the result.
        checkContentDao();
    }

    /**
     * Clears every visible row's bitmaps and then the adapter's cache, and discards the downloader
     * so startDownloader builds a new one; called from onStop.
     */
    public void stopDownloader() {
        if (mDownloader != null) {
            // Reset all bitmap(s)
            for (int i = 0; i < mLvListContent.getChildCount(); i++) {
                View v = mLvListContent.getChildAt(i);
                if (mAdapter != null) {
                    mAdapter.resetBitmaps(v);
                }
            }
            if (mAdapter != null) {
                mAdapter.resetAllBitmaps();
            }

            mDownloader.stop();
            mDownloader.cancel(true);
            mDownloader = null;
        }
    }

    /**
     * Creates a downloader when there is none or the old one has stopped, but only when the cursor
     * has rows; a running downloader is then handed to the adapter.
     */
    private void startDownloader() {
        if (mDownloader == null || mDownloader.isStop()) {
            if (mCursorContent != null && mCursorContent.getCount() > 0) {

                if (isGenreKnowhowOriginal()) {
                    // cache a thumbnail for every row
                    mThumbCacheSize = mCursorContent.getCount();
                }


                // The downloader reads the current cursor and reports each finished position
                // through mDownloadListener.
                mDownloader = new DownloaderContentList(getApplicationContext(), mDownloadListener, mCursorContent,
                        mThumbCacheSize, GalapagosApplication.LIST_IMAGE_SIZE, true, true);
                int sdkVersion = DeviceInfo.getDeviceInfo(getApplicationContext()).getAndroidSDKVersion();
                mDownloader.startDownload(sdkVersion, null);
            }
        }
        // Runs even when no new downloader was made, so a rebuilt adapter still gets the running
        // one.
        if (mDownloader != null && !mDownloader.isStop()) {
            if (mAdapter != null) {
                mAdapter.setDownloader(mDownloader);
            }
        }
    }

    /**
     * Shows the spinner, builds the request from the intent and sends it, or shows the empty view
     * when offline.
     */
    private void getDataFromServerAndInsertToDB() {
        mProgressBar.setVisibility(View.VISIBLE);
        setSco();
        LogUtils.logListSearchCondition(mSco);
        // Passing true lets isNetworkConnected report the offline state to the user.
        boolean isConnectNetWork = isNetworkConnected(true);

        if (isConnectNetWork) {
            getContentListForListScreen();
        } else {
            showEmptyData();
        }
    }

	/**
	 * Sends the first request; the callback fills the list, stores the title and section names
	 * used by click logging, and starts app indexing.
	 */
	private void getContentListForListScreen() {
		GalapagosApplication.mGalapagosService.getContentListForListScreen(mSco, new AsyncTaskListener() {

			@Override
			public void onNotify(Result result) {
                // Dropped while paused, mIsInitData stays false and onStop clears mIsCreating, so
                // the next onStart repeats the fetch.
                if (mIsPause) { // Not change into front! when on the background.
                    return;
                }
				// Both flags are set before the error check, so a failed first load is not retried
				// by onStart.
				mIsInitData = true;
				mIsCreating = false;
				
				/**
				 * Has error
				 */
				if (ListContentActivity.this.hasErrorInResult(result, false)) {
					return;
				}
				ListScreenContent lsdForListPage = (ListScreenContent) result.getResult();
				// A null payload means no content for this request: the empty view replaces the
				// list.
				if (lsdForListPage == null) {
                    /**
                     * No data for the requested genre/category
                     */
                    mListFooterBorder.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    findViewById(R.id.tv_list_empty_data).setVisibility(View.VISIBLE);
					return;
				}
				ArrayList<Content> listContent = lsdForListPage.getContentList();

				/**
				 * Intialize list
				 */
				if (listContent != null && listContent.size() > 0) {
					// A title set by setSco (search or action 8) takes precedence over the
					// server's titles; otherwise it becomes the main title, a space and the
					// subtitle.
					if (TextUtils.isEmpty(mTitle)) {
						mTitle = lsdForListPage.getMainTitle() + " " + lsdForListPage.getSubTitle();
					}
					mGenreName = lsdForListPage.getMainTitle();
					mCategoryName = lsdForListPage.getSubTitle();
					initializeList();
					// The offset grows after initializeList, so the first page's size becomes the
					// start position of the next page request.
					mStartPosition = mStartPosition + listContent.size();
				}
				
				mProgressBar.setVisibility(View.GONE);
				
				// On feature phones the wrapper is created here, which is also what enables the
				// page scroll keys in onKeyDown.
				if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
					mFpApiWrapper = new FpApiWrapper();
					mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
				}

				// For App Indexing:
		        mAppIndexTitle = lsdForListPage.getAppIndexTitle();
		        // The indexing values are kept so onStop can end, and onStart restart, the same
		        // indexing session.
		        mAppIndexAppUrl = lsdForListPage.getAppIndexAppUrl();
				mAppIndexWebUrl = lsdForListPage.getAppIndexWebUrl();
		        CommonUtils.startAppIndexing(mAppIndexClient, mAppIndexTitle, mAppIndexAppUrl, mAppIndexWebUrl);
			
			}
		});
	}

    /**
     * Re-sends the current request whenever the table is empty; its result is ignored here.
     */
    private void checkContentDao() {
        if (new ContentDao(getApplicationContext()).getAllData().size() == 0) {
            GalapagosApplication.mGalapagosService.getContentListForListScreen(mSco, new AsyncTaskListener() {

                @Override
                public void onNotify(Result result) {
                }
            });
        }
    }

    /**
     * Fills mSco from the intent: either from a comma-separated tap-to-list string or from the
     * action code, then adds session id and paging values.
     */
    private void setSco() {
        Intent intent = getIntent();
        String strToMapPage = intent.getStringExtra("taptoitemtransitToList");
        if (!TextUtils.isEmpty(strToMapPage)) {
            // Up to four comma-separated parts give genre, category, list type and contains-PR
            // flag in that order, each converted by its CommonUtils helper; missing trailing parts
            // leave those fields unchanged.
            String[] genreIdCategoryIdList = strToMapPage.split(",");
            if (genreIdCategoryIdList.length >= 1 && genreIdCategoryIdList[0] != null) {
                mSco.setGenreId(CommonUtils.getGenreIdFromBinaryData(genreIdCategoryIdList[0]));    // Genre
            }
            if (genreIdCategoryIdList.length >= 2 && genreIdCategoryIdList[1] != null) {
                mSco.setCategoryId(CommonUtils.getCategoryFromBinaryData(genreIdCategoryIdList[1]));  // Category
            }
            if (genreIdCategoryIdList.length >= 3 && genreIdCategoryIdList[2] != null) {
                mSco.setListType(CommonUtils.getLisTypeFromBinaryData(genreIdCategoryIdList[2]));  // Listtype
            }
            if (genreIdCategoryIdList.length >= 4 && genreIdCategoryIdList[3] != null) {
                mSco.setContainPr(CommonUtils.getContainPrFromBinaryData(genreIdCategoryIdList[3]));  // ContainPr / EContainPr
            }
        } else {
            // Actions 5 and 8 list a category of the screen's genre with PR rows; action 8 also
            // builds a title from exgenretitle.
            int action = intent.getIntExtra("CONTEN_ACTION", -1);
            switch (action) {
                case 5: {
                    mSco.setGenreId(mGenreId);
                    mSco.setCategoryId(intent.getStringExtra("EX_LIST_CONTENT_CATEGORY_ID"));
                    mSco.setListType("0");
                    mSco.setContainPr("1");

                    break;
                }
                case 8: {
                    mSco.setGenreId(mGenreId);
                    mSco.setCategoryId(intent.getStringExtra("EX_LIST_CONTENT_CATEGORY_ID"));
                    mSco.setListType("0");
                    mSco.setContainPr("1");
                    String genreTitle = getIntent().getStringExtra("exgenretitle");
                    if (!TextUtils.isEmpty(genreTitle)) {
                        mTitle = String.format(getString(R.string.UI_LIST_10), genreTitle);
                    }

                    break;
                }
                case 4:
                // Actions 4 and 9 list a genre; action 4 forces category "0", action 9 takes the
                // category from the intent.
                case 9: {
                    mSco.setGenreId(mGenreId);

                    String categoryId;
                    switch (action) {
                        case 9: {
                            categoryId = intent.getStringExtra("EX_LIST_CONTENT_CATEGORY_ID");
                            break;
                        }
                        default: {
                            categoryId = "0";
                            break;
                        }
                    }
                    mSco.setCategoryId(categoryId);

                    // The list type is sent as text, so a missing extra is sent as "-1". Types 0
                    // and 2 include PR and ads and every other value excludes both, e.g. 3 gives
                    // "0" and "0".
                    int listType = intent.getIntExtra("EX_LIST_CONTENT_GENRE_TYPE", -1);
                    mSco.setListType(listType + "");
                    // For list types 1 and 3 mIsLoadingMore is cleared here.
                    if (listType == 1 || listType == 3) {
                        mIsLoadingMore = false;
                    }
                    if (listType == 0 || listType == 2) {
                        mSco.setContainPr("1");
                        mSco.setContainAd("1");
                    } else {
                        mSco.setContainPr("0");
                        mSco.setContainAd("0");
                    }

                    break;
                }
                // Action 0 requests genre "1000" with category "0" and no PR.
                case 0: {
                    mSco.setGenreId("1000");
                    mSco.setCategoryId("0");
                    mSco.setListType("0");
                    mSco.setContainPr("0");
                    break;
                }
                // Action 2 is a search: genre "1001" plus the search word and id, and a title made
                // from the search word.
                case 2: {
                    mSco.setGenreId("1001");
                    mSco.setCategoryId("0");
                    mSco.setListType("0");
                    mSco.setContainPr("0");
                    String strSearch = getIntent().getStringExtra("TEXT_SEARCH");
                    String searchId = getIntent().getStringExtra("ID_SEARCH");
                    mSco.setSearchWord(strSearch);
                    mSco.setSearchId(searchId);
                    mTitle = String.format(getString(R.string.UI_LIST_06), mSco.getSearchWord());

                    break;
                }

                // Any other action leaves mSco as it was, so the request carries only the session
                // and paging fields set below.
                default: {
                    break;
                }
            }
        }

        // Overrides the ad flag chosen above on feature phones.
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            // No ads on feature phones
            mSco.setContainAd("0");
        }

        // Set on every call, so a rebuilt screen requests from its reset offset with its current
        // page size.
        mSco.setSesstionId(getSessionId());
        mSco.setStartPosition(mStartPosition);
        mSco.setLength(mNumberRecordGetEachRequest);

    }

    /**
     * Shows the empty-data view in place of the spinner and footer border; used when offline at
     * the first fetch.
     */
    public void showEmptyData() {
        mListFooterBorder.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        findViewById(R.id.tv_list_empty_data).setVisibility(View.VISIBLE);

    }

    /**
     * Ends the indexing session started in onStart or by the first response, then frees thumbnails
     * and resets the paging and creation flags.
     */
    @Override
    protected void onStop() {
        // For App Indexing:
        CommonUtils.endAppIndexing(mAppIndexClient, mAppIndexTitle, mAppIndexAppUrl, mAppIndexWebUrl);

        super.onStop();

        // The downloader is discarded here; onStart recreates it from the cursor.
        stopDownloader();
        mIsLoadingMore = false;
        mIsCreating = false;

    }

    /**
     * After returning from a type 2 content, the screen is rebuilt from scratch: table cleared,
     * layout re-inflated and the first page fetched again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (mIsOutOfMemory) {
            return;
        }

        if (mIsBackFromListContent) {
            initialize();
            mIsBackFromListContent = false;
        }
    }

    /**
     * Restores the screen on each start: it marks the current tab, restarts indexing and
     * analytics, refetches if needed, refreshes rows and restarts thumbnail downloads.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mSco != null) {
            // The tab item carries content type 2 and data such as "genre_id=5,category_id=12"
            // built from the current request.
            TopDragItem topDragItem = new TopDragItem();
            topDragItem.setContentType(2);
            String data = "";
            if ((mSco.getGenreId() != null && mSco.getGenreId() != "")) {
                data = "genre_id" + "=" + mSco.getGenreId();
            }
            if ((mSco.getCategoryId() != null && mSco.getGenreId() != "")) {
                data +=  "," + "category_id" + "=" + mSco.getCategoryId();
            }
            topDragItem.setBinaryData(data);
            RequestFocusTabItem(topDragItem);
        }

        // For App Indexing:
        CommonUtils.startAppIndexing(mAppIndexClient, mAppIndexTitle, mAppIndexAppUrl, mAppIndexWebUrl);

        GoogleAnalytics2.getInstance(ListContentActivity.this).setDetail(false);
        GoogleAnalytics2.getInstance(ListContentActivity.this).setMetaViewActionFrom(getIntent());


        // An out-of-memory screen or a missing SD card stops here, before any refetch or download.
        if (mIsOutOfMemory) {
            return;
        }

        if (!hasSDCard()) {
            return;
        }


        /**
         * Get latest genres
         */

        if (!mIsCreating && !mIsInitData) {
            // Only when no first load is pending or done, e.g. after a first callback was dropped
            // while paused.
            getDataFromServerAndInsertToDB();
        }

        googleAnalyticsTrackPageView();

        // Clears a flag that a page response dropped while paused may have left set.
        mIsLoadingMore = false;

        // Feature phones refresh each visible row through updateViewFp instead of a full adapter
        // notification.
        if (!DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // Only rows whose adapter type matches the genre layout are refreshed; the casts are
            // guarded by instanceof.
            for (int i = 0; i < mLvListContent.getChildCount(); i++) {
                View v = mLvListContent.getChildAt(i);
                if (!isGenreKnowhowOriginal()) {
                    if (mAdapter instanceof ListContentAdapter) {
                        ((ListContentAdapter<?>) mAdapter).updateViewFp(v);
                    }
                } else {
                    if (mAdapter instanceof ListContentKnowhowAdapter) {
                        ((ListContentKnowhowAdapter<?>) mAdapter).updateViewFp(v);
                    }
                }
            }
        }
        // Restarts the thumbnail download that onStop stopped.
        startDownloader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursorContent != null) {
            mCursorContent.close();
        }
        // The table is emptied on destroy except for launches with action 5 from boot source 17.
        if (!mIsStartFromListContent) {
            new ContentDao(getApplicationContext()).deleteAllData();
        }
    }

    /**
     * Reacts to downloader events: redraws a finished thumbnail, reports a full SD card and, on
     * feature phones, sets initial focus once.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onFullSDCard() {
            showFullSDCardMessage();
        }

        @Override
        public void onFinishApp() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFinishDownload(Object value) {
            // The value is the cursor position whose thumbnail finished, passed as an object and
            // parsed from its text.
            int pos = Integer.valueOf(value.toString());

            if (mLvListContent != null) {
                // Only visible positions are redrawn, except in knowhow lists, where
                // updateListView maps the item position to its row and skips rows with no child
                // view.
                if ((pos >= mLvListContent.getFirstVisiblePosition()
                        && pos <= mLvListContent.getLastVisiblePosition()) || isGenreKnowhowOriginal()) {
                    updateListView(pos);
                }

                // The first completion at position 0 moves focus to the adapter's initial view on
                // feature phones, once per activity.
                if (pos == 0 && !mIsInitFocus) {
                    mIsInitFocus = true;

                    if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() && mAdapter != null) {

                        View initFocusView = mAdapter.getInitFocusViewFp();
                        if (initFocusView != null) {
                            initFocusView.requestFocus();
                        }
                    }
                }
            }

        }
    };

	/**
	 * Turns off the inherited update check for this screen.
	 */
	@Override
	protected void performUpdateCheck() {
		/**
		 * No update check on this screen
		 */
		return;
	}

	/**
	 * Paging is driven by the scroll listener in initialize, not by this event.
	 */
	@Override
	public void onBottomIsReached() {
		/**
		 * Do nothing
		 */
	}

	/**
	 * Opens the tapped content: logs the operation, checks the network, maps the position to a
	 * cursor row, then shows a sound download dialog or moves to the detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The log entry includes the genre and category names saved by the first response; they
        // are null before it.
        StoringLogUtils.storingUserOperationArea(
                getApplicationContext(),
                "\u30b3\u30f3\u30c6\u30f3\u30c4",
                "\u30b3\u30f3\u30c6\u30f3\u30c4\u4e00\u89a7" + "-"+ mGenreName + "-" + mCategoryName,
                "\u30b3\u30f3\u30c6\u30f3\u30c4\u4e00\u89a7");

        // isNetworkConnected(true) handles the offline notice; nothing else happens offline.
        if (!isNetworkConnected(true)) {
            // Cannot connect to network
            return;
        }

        ContentDao contentDao = null;

		// Locking the cursor keeps the move and reads below together; this call requires
		// mCursorContent to be non-null.
		synchronized (mCursorContent) {
            if (mCursorContent.getCount() == 0) {
                return;
            }
            try {
                if (position < mCursorContent.getCount()) {
                    contentDao = new ContentDao(getApplicationContext());
                    int pos = position;
                    // Knowhow rows hold two items except row 0: a left item maps to position*2-1
                    // and any other view to position*2, e.g. row 2 gives items 3 and 4.
                    // updateListView does the reverse mapping.
                    if (isGenreKnowhowOriginal() && view != null) {
                        // two items per row
                        if (pos > 0) {
                            if (view.getId() == R.id.card_content_feature_half_left_item) {
                                pos = (position * 2) - 1;
                            } else {
                                pos = (position * 2);
                            }
                        }
                    }
                    // The cursor row only supplies the id; the details come from a fresh lookup by
                    // that id.
                    mCursorContent.moveToPosition(pos);
                    String contentId = mCursorContent.getString(mCursorContent.getColumnIndex("_id"));
                    Cursor c = contentDao.getById(contentId);
                    // Content selected was not existed
                    if (c == null) {
                        /**
                         * Cursor is null, re-execute CheckContentDao
                         */
                        checkContentDao();
                        return;
                    }


                    // Column values are read by name from the row returned by getById.
                    String binaryData = c.getString(c.getColumnIndex("content_binary_data"));
                    String subData = c.getString(c.getColumnIndex("content_sub_data"));
                    int contentType = c.getInt(c.getColumnIndex("content_type"));
                    String contentTitle = c.getString(c.getColumnIndex("content_title"));
                    int contentNeedAuth = c.getInt(c.getColumnIndex("content_need_auth"));
                    int adPoint = c.getInt(c.getColumnIndex("ad_point"));
                    int scoringTargetFlag = c.getInt(c.getColumnIndex("content_scoring_target_flag"));
                    int contentKind = c.getInt(c.getColumnIndex("content_kind"));
                    String genreId = c.getString(c.getColumnIndex("content_genre_id"));
                    // Rows without their own genre fall back to the screen's genre before the
                    // sound check.
                    if (genreId == null) {
                        genreId = mGenreId;
                    }

                    // Sound content is downloaded in a dialog; the list is redrawn on dismiss to
                    // reflect the new state.
                    if (CommonUtils.isSoundContent(genreId, contentKind)) {
                        /** Sound content */
                        showSoundDownloadingDialog(new SoundDownloadCompleteListener() {
                            @Override
                            public void onDismiss() {
                                // Redraw the list once the dialog closes
                                mAdapter.notifyDataSetChanged();
                            }
                        }, contentTitle, contentId, adPoint);
                    } else {
                        /** Image content */

                        TransitionObject to = new TransitionObject(contentId, contentTitle, binaryData, subData, contentType, contentNeedAuth,
                                adPoint, scoringTargetFlag);
                        // The transition carries the genre, kind and this screen as origin.
                        to.setGenreId(genreId);
                        to.setContentKind(contentKind);
                        to.setFromActivity(Constants.FROM_LIST_CONTENT_ACTIVITY_VALUE);
                        Content content = contentDao.getContentById(contentId);
                        // When the stored content has no thumbnail, one is built from the image
                        // id, update time and path columns of the looked-up row.
                        if (content.getThumb() == null) {
                            ItemImage thumb = new ItemImage();
                            thumb.setId(c.getString(c.getColumnIndex("content_image_id")));
                            thumb.setLastUpdate(c.getString(c.getColumnIndex("content_image_last_update")));
                            thumb.setPath(c.getString(c.getColumnIndex("content_image_path")));
                            content.setThumb(thumb);
                        }

                        // Only type 2 content sets the flag that makes onRestart rebuild the list.
                        mIsBackFromListContent = false;
                        if (contentType == 2) {
                            mIsBackFromListContent = true;
                        }

                        transitScreen(to, true, content);
                    }
                }
            } catch (Exception e) {
                // Any exception during lookup or transition ends the click without navigating.
                return;
            }
        }
    }

    /**
     * Clicks reported by CustomListView pass a null parent and id 0; the view lets the knowhow
     * mapping pick the left or right item.
     */
    @Override
    public void onItemClick(View view) {
        onItemClick(null, view, mLvListContent.getPositionForView(view), 0);
    }

    /**
     * Redraws the thumbnail of one item position in its visible row.
     */
    private void updateListView(int pos) {

        // Child views are indexed from the first visible row, e.g. position 7 with row 5 first is
        // child 2.
        int pos2 = pos - mLvListContent.getFirstVisiblePosition();
        // In knowhow lists an odd position p sits in row p/2+1 and an even one in row p/2, e.g. 3
        // and 4 both map to row 2.
        if (isGenreKnowhowOriginal() && pos > 0) {
            if (pos % 2 == 1) {
                pos2 = (pos / 2 + 1) - mLvListContent.getFirstVisiblePosition();
            } else {
                pos2 = (pos / 2) - mLvListContent.getFirstVisiblePosition();
            }
        }
        View view = mLvListContent.getChildAt(pos2);
        if (view != null) {
            if (!isGenreKnowhowOriginal()) {
                // The cast follows the layout chosen in initializeList, so it matches the adapter
                // created there.
                ListContentAdapter<Cursor> adt = (ListContentAdapter<Cursor>) mAdapter;
                adt.updateBitmap(view, pos);
            } else {
                ListContentKnowhowAdapter<Cursor> adt = (ListContentKnowhowAdapter<Cursor>) mAdapter;
                adt.updateBitmap(view, pos);
            }
        }
    }

    /**
     * Records the page view by launch action: new-items and search pages have their own trackers,
     * actions 5 and 8 report their category by boot source, and the rest use the list type.
     */
    private void googleAnalyticsTrackPageView() {
        Intent intent = getIntent();
        int action = getIntent().getIntExtra("CONTEN_ACTION", -1);
        GoogleAnalytics2 googleAnalytics2 = GoogleAnalytics2.getInstance(ListContentActivity.this);

        switch (action) {
            case 0: {
                googleAnalytics2.trackPageViewCommonNew();
                break;
            }
            case 2: {
                googleAnalytics2.trackPageViewCommonSearch();
                break;
            }
            case 5:
            case 8: {
                String curCategoryId = intent.getStringExtra("EX_LIST_CONTENT_CATEGORY_ID");
                String curCategoryName = intent.getStringExtra("EX_LIST_CONTENT_CATEGORY_NAME");
                String contentId = intent.getStringExtra("EX_LIST_CONTENT_ID");
                String contentName = intent.getStringExtra("EX_LIST_CONTENT_NAME");

                // Boot sources 21 to 24, 16 and 19 record a top or splash place and send a
                // category-from-top event with the content and category.
                if (intent.getIntExtra("ext_boot_from", 0) == 21
                        || intent.getIntExtra("ext_boot_from", 0) == 22
                        || intent.getIntExtra("ext_boot_from", 0) == 23
                        || intent.getIntExtra("ext_boot_from", 0) == 24
                        || intent.getIntExtra("ext_boot_from", 0) == 16
                        || intent.getIntExtra("ext_boot_from", 0) == 19) {
                    if (intent.getIntExtra("ext_boot_from", 0) == 21) {
                        googleAnalytics2.setPlace1(GoogleAnalytics2.Place1.TOP_SP);
                    } else if (intent.getIntExtra("ext_boot_from", 0) == 22) {
                        googleAnalytics2.setPlace1(GoogleAnalytics2.Place1.TOP_PD);
                    } else if (intent.getIntExtra("ext_boot_from", 0) == 23) {
                        googleAnalytics2.setPlace1(GoogleAnalytics2.Place1.TOP_UF);
                    } else if (intent.getIntExtra("ext_boot_from", 0) == 24) {
                        googleAnalytics2.setPlace1(GoogleAnalytics2.Place1.TOP_EJ);
                    } else if (intent.getIntExtra("ext_boot_from", 0) == 16) {
                        googleAnalytics2.setPlace1(GoogleAnalytics2.Place1.TOP);
                    } else if (intent.getIntExtra("ext_boot_from", 0) == 19) {
                        googleAnalytics2.setPlace1(GoogleAnalytics2.Place1.SPLASH);
                    }

                    googleAnalytics2.setPlace2(GoogleAnalytics2.Place2.CATEGORY);
                    googleAnalytics2.setContent(contentId, contentName);
                    googleAnalytics2.setCategory(curCategoryId, curCategoryName);
                    googleAnalytics2.trackCategoryFromTop();

                } else if (intent.getIntExtra("ext_boot_from", 0) == 17) {
                    // For boot source 17 the category extra may be comma separated; when it has
                    // two or more parts, every "0" in the second part is removed and the rest is
                    // converted, e.g. "1020" becomes "12".
                    if (!TextUtils.isEmpty(curCategoryId)) {
                        String[] genreIdCategoryIdList = curCategoryId.split(",");
                        if (genreIdCategoryIdList.length >= 2 && genreIdCategoryIdList[1] != null) {
                            genreIdCategoryIdList[1] = genreIdCategoryIdList[1].replaceAll("0", "");
                            curCategoryId = CommonUtils.getCategoryFromBinaryData(genreIdCategoryIdList[1]);
                        }
                    }

                    googleAnalytics2.setContent(contentId, contentName);
                    googleAnalytics2.setCategory(curCategoryId, curCategoryName);
                    googleAnalytics2.trackCategoryFromContentList();
                } else {
                    googleAnalytics2.trackPV();
                }
                break;
            }
            // Actions without their own case, including 4 and 9, mark list types 0 and 2 as new
            // and 1 and 3 as popular, then track a plain page view.
            default: {
                int listType = intent.getIntExtra("EX_LIST_CONTENT_GENRE_TYPE", -1);
                if (listType == 0 || listType == 2) {
                    googleAnalytics2.setPlace2(GoogleAnalytics2.Place2.NEW);
                } else if (listType == 1 || listType == 3) {
                    googleAnalytics2.setPlace2(GoogleAnalytics2.Place2.POPULAR);
                } else {
                    googleAnalytics2.setPlace2(GoogleAnalytics2.Place2.NONE);
                }

                googleAnalytics2.trackPV();
                break;
            }
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Page scroll keys on feature phones
		if(keyCode == 133 || keyCode == 134) {	
			// Key codes 133 and 134 scroll the list a page up or down, only on feature phones
			// after the first load created the wrapper; otherwise the default key handling
			// applies.
			if (DeviceInfo.getDeviceInfo(this).isFP() && mFpApiWrapper != null) {					
				mFpApiWrapper.listPageScroll(mLvListContent, 
						(keyCode == 133) ? View.FOCUS_UP : View.FOCUS_DOWN);
				return true;
			}
		}	
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a fixed toast for each interaction from the search fragment.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {
		GalapagosApplication.showToast("onFragmentInteraction");
	}

    /**
     * Decides the two-per-row knowhow layout, which loads everything in one request and skips
     * paging. It is true for genre 73 with list type 2 and for genre 70 with list type 2 or more,
     * e.g. 70 with type 3 is true and 73 with type 3 is false; any other genre keeps type -1 and
     * is false.
     */
    private boolean isGenreKnowhowOriginal() {
        CommonUtils.logDebug(LOG_TAG, "isGenreKnowhowOriginal mGenreId : " + mGenreId);
        CommonUtils.logDebug(LOG_TAG, "isGenreKnowhowOriginal mListType : " + mListType);

        return ((mGenreId.equals("73") && mListType == 2)
                || mGenreId.equals("70")) && mListType >= 2;
    }
}
