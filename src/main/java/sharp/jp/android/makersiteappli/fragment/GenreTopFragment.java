/*
 * Builds one genre's top screen inside GenreTopActivity from a TopScreenContent.
 * createViewFromServer, or the local reload in createViewFromLocal, first resets every section
 * view, then stores the new content and runs createView, which calls one init method per section.
 * Each init method fills its view, or hides the section when its data is empty, and registers a
 * DownloadListener whose callbacks set that section's finished flag and call sendFinishedMessage;
 * that method broadcasts FRAGMENT_INIT_FINISHED once all twenty flags are true. Lifecycle
 * callbacks pause, restart and release the downloaders, and mViewIsDestroyed stops late callbacks
 * from touching views. For genre "101" it also fills a device status panel from storage, memory,
 * battery, sensor, app and software checks.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.welrirel.android.fingerprint.extension.SHFingerprintExtension;
import jp.co.welrirel.android.frameworkwrapper.FrameworkWrapper;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.GenreTopActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Category;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.SocialItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.BatteryAppLog;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.AdvertisingListView;
import sharp.jp.android.makersiteappli.views.GenreTopKnowhowCategoryView;
import sharp.jp.android.makersiteappli.views.GenreTopLineupContentView;
import sharp.jp.android.makersiteappli.views.GenreTopScreenViewFlipper;
import sharp.jp.android.makersiteappli.views.GenreTopSupportContentView;
import sharp.jp.android.makersiteappli.views.GenreTopSupportDeviceView;
import sharp.jp.android.makersiteappli.views.GenreTopSupportNewView;
import sharp.jp.android.makersiteappli.views.MemberBenefitsView;
import sharp.jp.android.makersiteappli.views.TopBannerListView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentScrollView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentView;
import sharp.jp.android.makersiteappli.views.TopProductInfoView;

/**
 * Fragment whose layout holds every section view as a field. The views are bound once in
 * onCreateView and reused across content reloads, because clearData only stops and resets them;
 * tearDown, run on destroy, detaches their listeners and drops the references.
 */
public class GenreTopFragment extends BaseFragment {

	private static final String LOG_TAG = "GenreTopFragment";
	
	/**
	 * Milliseconds between timer ticks. startTimer waits 100 ms before the first tick, so ticks
	 * fall at 100, 2600, 5100 ms and so on after each start.
	 */
	private static final int TIMER_PERIOD = 2500;

	/**
	 * Position passed in the "index" argument. It is boxed so it can stay null when the fragment
	 * has no arguments bundle, and it only appears in log lines.
	 */
	private Integer mIndex = null;

	/**
	 * Content currently shown, replaced wholesale by createViewFromServer and by the local-load
	 * callback. Download and click listeners read this field when they fire rather than capturing
	 * a copy, so a listener set up for older content sees whatever content is current at that
	 * moment.
	 */
	private TopScreenContent mTopScreenContent = null;

	/**
	 * Set once content has been built, and also by createViewFromLocal before its load finishes.
	 * onStart restarts downloaders only when this is true, so a fresh fragment never starts
	 * downloaders on views that have no data yet.
	 */
	private boolean mIsInit = false;
	/**
	 * True between onStop and the next onStart. While it is set, init methods set up their views
	 * but skip startDownloader, and onStart later starts the downloads instead.
	 */
	private boolean mIsPaused = false;
    /**
     * Starts true so init methods and async callbacks do nothing before onCreateView has bound the
     * views; onCreateView clears it and onDestroyView sets it back to true before the view goes
     * away.
     */
    private boolean mViewIsDestroyed = true;

	/**
	 * Repeating timer owned by startTimer and clearTimers; a new Timer is created on every onStart
	 * and cancelled on every onStop.
	 */
	private Timer mTimer;
	/**
	 * Wall-clock time of the last tick that found at least 5000 ms elapsed. Starting at 0 means
	 * the first tick that sees content always resets it.
	 */
	private long mTimerTickCountStart = 0;

	/**
	 * Section views bound in onCreateView. tearDown sets most of them to null, after which the
	 * null checks in clearData, onStop, onStart and the update helpers skip them.
	 */
	private GenreTopScreenViewFlipper mGenreTopBannerFlipper;
	private GenreTopSupportDeviceView mSupportDeviceView;
	private GenreTopSupportContentView mSupport1View;
	private GenreTopSupportContentView mSupport2View;
	private GenreTopSupportNewView mSupport3View;
	private GenreTopSupportContentView mSupport4View;
	/**
	 * Container of the device status panel, filled by initSupportDeviceStatus and the init*Status
	 * helpers; clearData and tearDown do not touch it.
	 */
	private LinearLayout mSupportStatus;
	private TopProductInfoView mTopProductInfoView;
	private GenreTopLineupContentView mLineupContentView;
	private TopBannerListView mGenreBannerListView;
	private MemberBenefitsView mMemberBenefitsView;
	private TopBannerListView mTopBannerListView;
	private AdvertisingListView mAdvertisingListView;
	private GenreTopKnowhowCategoryView mGenreTopKnowhowCategoryView;
	private TopCategoryContentView mTopAppsContentView;
	private TopCategoryContentScrollView mTopWallPapersContentView;
	private TopCategoryContentScrollView mTopMailMaterialsContentView;
	private TopCategoryContentView mTopSoundsContentView;
	private TopCategoryContentView mTopDlFontContentView;
	private TopCategoryContentView mTopDlDicContentView;

	/**
	 * Genre id taken from the hosting activity in onCreate. It selects the analytics enums, the
	 * saved social setting and the local data to load, and only "101" gets the device sections.
	 */
	private String mGenreId = null;
	
	/**
	 * Analytics source and place for this genre, left at TOP for ids outside the switch in
	 * onCreate. mBootFrom is passed into every section view and transition, and mPlace1 is set on
	 * the analytics helper before each banner click transition.
	 */
	private GoogleAnalytics2.BootFrom mBootFrom = GoogleAnalytics2.BootFrom.TOP;
	private GoogleAnalytics2.Place1 mPlace1 = GoogleAnalytics2.Place1.TOP;
	/**
	 * Analytics helper obtained in onCreate; banner click listeners set place, detail and content
	 * on it right before starting a transition.
	 */
	private GoogleAnalytics2 ga2Obj = null;

	/**
	 * Social panel WebView, assigned only when initTopViewSocial finds a type 0 path with an http
	 * or https scheme. While it is null the scroll listener skips the social load.
	 */
	private WebView mSocialWebView;
	/**
	 * Latches true after the social URL has been loaded once, so later scroll events never reload
	 * the panel.
	 */
	private boolean mLoadSocialUrl = false;

	/**
	 * Read by visibleTopSeparator: once that method has hidden the separator it turns this false
	 * and returns at once on every later call.
	 */
	private boolean mDisplayedTopSeparator = true;
	/**
	 * Set by initTopProductInfoView when the product section is shown; visibleTopSeparator uses it
	 * to choose the separator's visibility.
	 */
	private boolean mDisplayedProdInfo = false;
	/**
	 * Set when any of the genre banner, member benefits, social panel, top banner or device status
	 * sections is shown or finishes.
	 */
	private boolean mDisplayedCommonArea = false;

	/**
	 * One finished flag per section; sendFinishedMessage broadcasts only when all twenty are true.
	 * Image sections start false and are set by their listeners or by their empty-data branch. The
	 * five banner-type flags start true and nothing sets them false, so those sections never delay
	 * the broadcast.
	 */
	private boolean mGenreTopViewFlipperFinished = false;
	private boolean mSupport1ContentFinished = false;
	private boolean mSupport2ContentFinished = false;
	private boolean mSupportDeviceContentFinished = false;
	private boolean mSupportStatusViewFinished = false;
	private boolean mSupport3ContentFinished = false;
	private boolean mSupport4ContentFinished = false;
	private boolean mInitTopProductInfoViewFinished = true;
	private boolean mInitLineupContentViewFinished = false;
	private boolean mInitGenreTopKnowhowCategoryFinished = false;
	private boolean mAppsContentFinished = false;
	private boolean mInitWallPapersContentFinished = false;
	private boolean mInitMailMaterialsContentFinished = false;
	private boolean mSoundsContentFinished = false;
	private boolean mDlFontContentFinished = false;
	private boolean mDlDicContentFinished = false;
	private boolean mInitGenreBannerListViewFinished = true;
	private boolean mInitMemberBenefitsViewFinished = true;
	private boolean mInitTopBannerListViewFinished = true;
	private boolean mInitAdvertisingListViewFinished = true;

	/**
	 * Reads the index argument and the genre id before any view exists. Ids "101" to "104" each
	 * map to their own BootFrom and Place1 pair; any other id keeps the TOP defaults set on the
	 * fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getInt returns 0 when the key is absent from a present bundle, so only a missing
		// bundle leaves mIndex null.
		mIndex = getArguments() != null ? getArguments().getInt("index") : null;
		CommonUtils.logInfo(LOG_TAG, "[onCreate] is called. index:" + mIndex);

		ga2Obj = GoogleAnalytics2.getInstance(getActivity());
		// The cast requires the hosting activity to be GenreTopActivity; the same cast is repeated
		// in every init method.
		mGenreId = ((GenreTopActivity)getActivity()).getGenreId();
		// GA設定
		switch(mGenreId){
			case "101":
				mBootFrom = GoogleAnalytics2.BootFrom.TOP_SP;
				mPlace1 = GoogleAnalytics2.Place1.TOP_SP;
				break;
			case "102":
				mBootFrom = GoogleAnalytics2.BootFrom.TOP_PD;
				mPlace1 = GoogleAnalytics2.Place1.TOP_PD;
				break;
			case "103":
				mBootFrom = GoogleAnalytics2.BootFrom.TOP_UF;
				mPlace1 = GoogleAnalytics2.Place1.TOP_UF;
				break;
			case "104":
				mBootFrom = GoogleAnalytics2.BootFrom.TOP_EJ;
				mPlace1 = GoogleAnalytics2.Place1.TOP_EJ;
				break;
		}
	}

	/**
	 * Completion gate called after every section reports. It returns early when the fragment is
	 * detached, logs all flags, and when every flag is true sends FRAGMENT_INIT_FINISHED through
	 * LocalBroadcastManager. The flags are never reset, so once all are true each later call, for
	 * example from a reload, broadcasts again and restarts flipping.
	 */
	private void sendFinishedMessage() {
		if (getActivity() == null) {
			return;
		}

		CommonUtils.logInfo(LOG_TAG, ", mGenreTopViewFlipperFinished = " + mGenreTopViewFlipperFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSupportDeviceContentFinished = " + mSupportDeviceContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSupport1ContentFinished = " + mSupport1ContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSupport2ContentFinished = " + mSupport2ContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSupport3ContentFinished = " + mSupport3ContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSupport4ContentFinished = " + mSupport4ContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSupportStatusViewFinished = " + mSupportStatusViewFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitTopProductInfoViewFinished = " + mInitTopProductInfoViewFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitLineupContentViewFinished = " + mInitLineupContentViewFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitGenreTopKnowhowCategoryFinished = " + mInitGenreTopKnowhowCategoryFinished);
		CommonUtils.logInfo(LOG_TAG, ", mAppsContentFinished = " + mAppsContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitWallPapersContentFinished = " + mInitWallPapersContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitMailMaterialsContentFinished = " + mInitMailMaterialsContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mSoundsContentFinished = " + mSoundsContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mDlFontContentFinished = " + mDlFontContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mDlDicContentFinished = " + mDlDicContentFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitGenreBannerListViewFinished = " + mInitGenreBannerListViewFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitMemberBenefitsViewFinished = " + mInitMemberBenefitsViewFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitTopBannerListViewFinished = " + mInitTopBannerListViewFinished);
		CommonUtils.logInfo(LOG_TAG, ", mInitAdvertisingListViewFinished = " + mInitAdvertisingListViewFinished);
		
		// All twenty flags must hold. For example, if every section is done except the second band
		// still waiting for its last image, nothing is sent until that band's listener fires.
		if (mGenreTopViewFlipperFinished && mSupportDeviceContentFinished
				&& mSupportStatusViewFinished && mSupport1ContentFinished && mSupport2ContentFinished
				&& mSupport3ContentFinished && mSupport4ContentFinished && mInitTopProductInfoViewFinished
				&& mInitLineupContentViewFinished && mInitGenreTopKnowhowCategoryFinished
				&& mAppsContentFinished && mInitWallPapersContentFinished
				&& mInitMailMaterialsContentFinished && mSoundsContentFinished
				&& mDlFontContentFinished && mDlDicContentFinished
				&& mInitGenreBannerListViewFinished && mInitMemberBenefitsViewFinished
				&& mInitTopBannerListViewFinished && mInitAdvertisingListViewFinished) {

			CommonUtils.logInfo(LOG_TAG, "[sendFinishedMessage] is called. index:" + mIndex);

			Intent intent = new Intent("FRAGMENT_INIT_FINISHED");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

			// Auto-flip starts only after the whole screen has reported, and only when the first
			// feature article holds at least two items; with a single item there is nothing to
			// flip to. Flips are 5000 ms apart.
			if (mGenreTopBannerFlipper != null) {
				if (mTopScreenContent.getFeatureArticles().size() > 0 && mTopScreenContent.getFeatureArticles().get(0).getItems().size() > 1) {
					mGenreTopBannerFlipper.setFlipInterval(5000);
					mGenreTopBannerFlipper.startFlipping();
				}
			}
		}
	}
	/**
	 * Inflates the layout and binds every section view, but builds no content; content arrives
	 * later through createViewFromServer or createViewFromLocal. Clearing mViewIsDestroyed last
	 * opens the gate that the init methods and callbacks check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		CommonUtils.logInfo(LOG_TAG, "[onCreateView] is called. index:" + mIndex);

		View rootView = inflater.inflate(R.layout.genre_top_fragment, container, false);
		
		ScrollView outerScrollView = (ScrollView)rootView.findViewById(R.id.outer_scroll);
		// Lazy loading: on each scroll change the current screen rectangle is passed to the
		// sections so each can load content that has scrolled into view. The social panel loads
		// only once it lies completely inside the screen.
		outerScrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						// Scroll events can still arrive after the fragment detaches, and without
						// an activity there is no screen rectangle to compute.
						FragmentActivity activity = getActivity();
						if (activity == null) {
							return;
						}
						// WebViewUtils supplies the screen rectangle that the social panel and
						// each section compare against their own position.
						Rect screenRect = WebViewUtils.getScreenRect(activity);
						if (mSocialWebView != null && !mLoadSocialUrl) {
							Rect socialRect = WebViewUtils.getViewRect(mSocialWebView);
							// contains needs the whole panel inside the screen. With a screen of
							// (0,0,1080,1920) and a panel at (0,1800,1080,2400), nothing loads
							// until the content has scrolled up by 480 px, which brings the panel
							// to (0,1320,1080,1920).
							if (screenRect.contains(socialRect)) {
								SocialItem item = PreferenceUtils.getSocial(activity, mGenreId);
								// The path is read from preferences again at load time rather than
								// reused from initTopViewSocial; 14 is passed through to
								// CommonUtils.loadUrl unchanged.
								CommonUtils.loadUrl(getContext(), mSocialWebView, item.getSocialPath(), 14);
								mLoadSocialUrl = true;
							}
						}
						// Webview以外表示領域自動検知
						mSupport1View.loadContentUrl(screenRect);
						mSupport2View.loadContentUrl(screenRect);
						mSupport3View.loadContentUrl(screenRect);
						mSupport4View.loadContentUrl(screenRect);
						// 可変領域表示領域自動検知
						mTopProductInfoView.loadContentUrl(screenRect);
						mLineupContentView.loadContentUrl(screenRect);
						mGenreTopKnowhowCategoryView.loadContentUrl(screenRect);
						mTopAppsContentView.loadContentUrl(screenRect);
						mTopWallPapersContentView.loadContentUrl(screenRect);
						mTopMailMaterialsContentView.loadContentUrl(screenRect);
						mTopSoundsContentView.loadContentUrl(screenRect);
						mTopDlFontContentView.loadContentUrl(screenRect);
						mTopDlDicContentView.loadContentUrl(screenRect);

						mGenreBannerListView.loadContentUrl(screenRect);
						mMemberBenefitsView.loadContentUrl(screenRect);
						mTopBannerListView.loadContentUrl(screenRect);
					}
				});
		
		// The flipper gets its prev and next buttons and its indicator here, before any data
		// exists, so the later init step only has to supply items.
		mGenreTopBannerFlipper = (GenreTopScreenViewFlipper)rootView
				.findViewById(R.id.flipper);
		mGenreTopBannerFlipper.setTransButton(
				rootView.findViewById(R.id.flipper_btn_prev),
				rootView.findViewById(R.id.flipper_btn_next));
		mGenreTopBannerFlipper
				.setIndicator((LinearLayout)rootView.findViewById(R.id.flipper_indicator));

		mSupportDeviceView = (GenreTopSupportDeviceView) rootView.findViewById(R.id.support_device_view);
		// The first, second and fourth bands share one included layout, so each view is found
		// inside its include by the common support_view id; the third band has its own layout and
		// id.
		mSupport1View = (GenreTopSupportContentView) rootView.findViewById(R.id.support1).findViewById(R.id.support_view);
		mSupport2View = (GenreTopSupportContentView) rootView.findViewById(R.id.support2).findViewById(R.id.support_view);
		mSupport3View = (GenreTopSupportNewView) rootView.findViewById(R.id.support3_view);
		mSupport4View = (GenreTopSupportContentView) rootView.findViewById(R.id.support4).findViewById(R.id.support_view);

		mSupportStatus = (LinearLayout) rootView.findViewById(R.id.support_status);

		mTopProductInfoView = (TopProductInfoView) rootView.findViewById(R.id.product_info_view);
		mLineupContentView = (GenreTopLineupContentView) rootView.findViewById(R.id.lineup_view);
		mGenreTopKnowhowCategoryView = (GenreTopKnowhowCategoryView) rootView.findViewById(R.id.knowhow_view);
		mTopAppsContentView = (TopCategoryContentView) rootView.findViewById(R.id.apps_view);
		mTopWallPapersContentView = (TopCategoryContentScrollView) rootView.findViewById(R.id.wall_papers_view);
		mTopMailMaterialsContentView = (TopCategoryContentScrollView) rootView.findViewById(R.id.mail_materials_view);
		mTopSoundsContentView = (TopCategoryContentView) rootView.findViewById(R.id.sounds_view);
		mTopDlFontContentView = (TopCategoryContentView) rootView.findViewById(R.id.dlfont_view);
		mTopDlDicContentView = (TopCategoryContentView) rootView.findViewById(R.id.dldic_view);

		mGenreBannerListView = (TopBannerListView) rootView.findViewById(R.id.genre_banner_view);
		mMemberBenefitsView = (MemberBenefitsView) rootView.findViewById(R.id.top_member_benefits);
		mTopBannerListView = (TopBannerListView) rootView.findViewById(R.id.main_banner_list);
		mAdvertisingListView = (AdvertisingListView) rootView.findViewById(R.id.main_advertising_list);

		mViewIsDestroyed = false;

		return rootView;
	}

	/**
	 * Entry point for freshly fetched content. It stops and resets every section first, so an old
	 * download cannot report into the new content, then stores the content and builds the screen.
	 * If called before onCreateView, mViewIsDestroyed is still true and most init methods return
	 * without building.
	 */
	public void createViewFromServer(TopScreenContent topScreenContent) {

		clearData();

		mTopScreenContent = topScreenContent;
		createView();
	}
	
	/**
	 * データをクリアする
	 */
	private void clearData() {
		// Stopping each downloader before resetting its data keeps a running download from
		// delivering into a view whose data is gone. The null checks matter once tearDown has
		// dropped references. The advertising list has no downloader and is only reset; the
		// finished flags and mTopScreenContent are left unchanged.
		CommonUtils.logInfo(LOG_TAG, "[clearData] is called. index:" + mIndex);

		if (mGenreTopBannerFlipper != null) {
			mGenreTopBannerFlipper.stopDownloader();
			mGenreTopBannerFlipper.resetAllData();
		}
		if (mSupportDeviceView != null) {
			mSupportDeviceView.stopDownloader();
			mSupportDeviceView.resetAllData();
		}
		if (mSupport1View != null) {
			mSupport1View.stopDownloader();
			mSupport1View.resetAllData();
		}
		if (mSupport2View != null) {
			mSupport2View.stopDownloader();
			mSupport2View.resetAllData();
		}
		if (mSupport3View != null) {
			mSupport3View.stopDownloader();
			mSupport3View.resetAllData();
		}
		if (mSupport4View != null) {
			mSupport4View.stopDownloader();
			mSupport4View.resetAllData();
		}
		if (mTopProductInfoView != null) {
			mTopProductInfoView.stopDownloader();
			mTopProductInfoView.resetAllData();
		}
		if (mLineupContentView != null) {
			mLineupContentView.stopDownloader();
			mLineupContentView.resetAllData();
		}
		if (mGenreTopKnowhowCategoryView != null) {
			mGenreTopKnowhowCategoryView.stopDownloader();
			mGenreTopKnowhowCategoryView.resetAllData();
		}
		if (mTopAppsContentView != null) {
			mTopAppsContentView.stopDownloader();
			mTopAppsContentView.resetAllData();
		}
		if (mTopWallPapersContentView != null) {
			mTopWallPapersContentView.stopDownloader();
			mTopWallPapersContentView.resetAllData();
		}
		if (mTopMailMaterialsContentView != null) {
			mTopMailMaterialsContentView.stopDownloader();
			mTopMailMaterialsContentView.resetAllData();
		}
		if (mTopSoundsContentView != null) {
			mTopSoundsContentView.stopDownloader();
			mTopSoundsContentView.resetAllData();
		}
		if (mTopDlFontContentView != null) {
			mTopDlFontContentView.stopDownloader();
			mTopDlFontContentView.resetAllData();
		}
		if (mTopDlDicContentView != null) {
			mTopDlDicContentView.stopDownloader();
			mTopDlDicContentView.resetAllData();
		}
		if (mGenreBannerListView != null) {
			mGenreBannerListView.stopDownloader();
			mGenreBannerListView.resetAllData();
		}
		if (mMemberBenefitsView != null) {
			mMemberBenefitsView.stopDownloader();
			mMemberBenefitsView.resetAllData();
		}
		if (mTopBannerListView != null) {
			mTopBannerListView.stopDownloader();
			mTopBannerListView.resetAllData();
		}
		if (mAdvertisingListView != null) {
			mAdvertisingListView.resetAllData();
		}
	}

	/**
	 * Shows the feature banner carousel using only the first feature article's items; the rootView
	 * argument is not used. When the list is missing or its first article has no items, the whole
	 * flipper root is hidden and its flag set at once.
	 */
	private void initGenreTopViewFlipper(View rootView) {
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		if (mTopScreenContent != null && hasFeatureContents(mTopScreenContent
				.getFeatureArticles())) {

			mGenreTopBannerFlipper
					.setDataList(mTopScreenContent.getFeatureArticles().get(0)
							.getItems());

			// The frame height follows the display width at a 0.56 ratio, close to 9:16. For
			// example a width of 1080 px gives (int)(604.8), which is 604 px.
			Display disp = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			disp.getSize(size);

			FrameLayout flipperFrame = (FrameLayout) getActivity()
					.findViewById(R.id.flipper_frame);
			ViewGroup.LayoutParams flipperFrameParams = flipperFrame.getLayoutParams();
			flipperFrameParams.height = (int) (size.x * 0.56); // 9:16交換
			flipperFrame.setLayoutParams(flipperFrameParams);

			// 3 is passed through to the flipper's initView together with the analytics source and
			// the screen title.
			mGenreTopBannerFlipper.initView(3, mBootFrom,
					mTopScreenContent.getMainTitle());
			mGenreTopBannerFlipper
					.setDownloadListener(new DownloadListener() {
						// The callback value is an Integer animation code handed to updateView.
						// The first download callback of any kind marks the carousel finished,
						// since the flipper reports as a whole rather than per image.
						@Override
                        public void onFinishDownload(Object val) {
							int anim = (Integer) val;
							updateTopBannerFlipper(anim);
							CommonUtils.logInfo(LOG_TAG,
									"onFinishDownload(mGenreTopBannerFlipper) : val = " + anim);

							mGenreTopViewFlipperFinished = true;

							sendFinishedMessage();
						}

						@Override
						public void onFinishApp() {
						}

						// A full-storage report also ends the section after the activity shows its
						// message, so the screen can still report completion.
						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mGenreTopViewFlipperFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			// While stopped the download is deferred; onStart starts it later because mIsInit is
			// set by then.
			if (!mIsPaused) {
				mGenreTopBannerFlipper.startDownloader(Constants.ScreenType.TOP_SCREEN);
			}

			getActivity().findViewById(R.id.flipper_frame).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.flipper_root).setVisibility(View.GONE);
			mGenreTopViewFlipperFinished = true;
			sendFinishedMessage();
		}

	}

	/**
	 * Device section, built only for genre "101" from the header menu item. Unlike the band and
	 * category sections it counts as finished on the first download callback that carries a
	 * position value.
	 */
	private void initSupportDeviceContent() {
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && mTopScreenContent
				.getHeaderMenuItem() != null) {
			mSupportDeviceView.setTopItemDataList(mTopScreenContent
					.getHeaderMenuItem());

            // The Runnable lets the view trigger a full reload from local data through
            // createViewFromLocal; the view decides when to run it.
            mSupportDeviceView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, mTopScreenContent.getMainTitle());
			mSupportDeviceView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							// A null position value is ignored and leaves the flag false, so only
							// a real position can finish the section.
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initSupportDeviceContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateSupportDeviceView(posVal);
								// Even if completion handling throws a NullPointerException, the
								// catch sets the flag and calls the gate again, so one failure
								// does not hold back the broadcast.
								try {
									mSupportDeviceContentFinished = true;
									CommonUtils.logInfo(LOG_TAG,
											"[initSupportDeviceContent] sendFinishedMessage");
									sendFinishedMessage();
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initSupportDeviceContent] onFinishDownload e:"
													+ ex);
									mSupportDeviceContentFinished = true;
									sendFinishedMessage();
								}
							}
						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mSupportDeviceContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mSupportDeviceView.startDownloader();
			}

			getActivity().findViewById(R.id.support_device_root).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.support_device_root).setVisibility(
					View.GONE);
			mSupportDeviceContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 帯コンテンツ1の初期化
	 */
	private void initSupport1Content() {
		// First band section, shown when any support1 group has entries. It then sets up the view,
		// the downloader and an add-to-top button; empty data hides the band and finishes it at
		// once. The button text and the finish threshold always use the first group, get(0).
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getSupport1Contents())) {

			mSupport1View.setTopItemDataList(mTopScreenContent
					.getSupport1Contents());
            mSupport1View.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, mTopScreenContent.getMainTitle());
			mSupport1View
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initSupport1Content] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateSupport1View(posVal);
								try {
									// Finished when the reported image position reaches the last
									// downloadable item of the first group. With
									// getDownloadItemNum returning 4, positions 0 to 2 only update
									// the view and position 3 or higher sets the flag; a count of
									// 0 makes the threshold -1, so the first callback finishes.
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getSupport1Contents().get(0).getItems()) - 1) {
										mSupport1ContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initSupport1Content] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initSupport1Content] onFinishDownload e:"
													+ ex);
									mSupport1ContentFinished = true;
									sendFinishedMessage();
								}
							}
						}
	
						@Override
						public void onFinishApp() {
						}
	
						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mSupport1ContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});
			Button addButton = (Button)getActivity().findViewById(R.id.support1).findViewById(R.id.support_button)
					.findViewById(R.id.link_button);
			String contentTitle = mTopScreenContent.getSupport1Contents().get(0).getContentTitle();
			int contentType = mTopScreenContent.getSupport1Contents().get(0).getContentType();
			String contentBinaryData = mTopScreenContent.getSupport1Contents().get(0).getContentBinaryData();
			// The button needs a non-empty title, a type of 0 or more and non-empty binary data.
			// For example title "X", type 2 and present data show "X" followed by the add-to-top
			// string; an empty title or a type of -1 hides it.
			if (contentTitle != null && !contentTitle.equals("") && contentType >= 0
					&& contentBinaryData != null && !contentBinaryData.equals("")) {
				addButton.setText(contentTitle + getString(R.string.UI_GENRE_TOP_BTN_ADD_TOP));
				addButton.setVisibility(View.VISIBLE);
			} else {
				addButton.setVisibility(View.GONE);
			}
			// The listener is attached even when the button is hidden. It reads the first group
			// again at click time, so a reload between setup and click acts on the new content.
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline clicks do nothing here: no dialog is shown, unlike the banner
					// sections.
					if (CommonUtils.isNetworkConnected(getActivity())) {
						TopItem<Content> item = mTopScreenContent.getSupport1Contents().get(0);
						String contentBinaryData = item.getContentBinaryData();
						int contentType = item.getContentType();
						// The transition is built from the first group's type and binary data with
						// fixed values for the other fields; "76" is the analytics genre id given
						// to this band and trigger type 1 is passed on.
						TransitionObject obj = new TransitionObject(
								-1, "0", "",
								contentBinaryData, "", contentType,
								0, -1, 0);
						obj.setGenreIdForAnalytics("76");
						obj.setTriggerType(1);
						CommonUtils.transitScreen(getActivity(), obj, true);
					}
				}
			});
			if (!mIsPaused) {
				mSupport1View.startDownloader();
			}

			getActivity().findViewById(R.id.support1).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.support1).setVisibility(View.GONE);
			mSupport1ContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 帯コンテンツ2の初期化
	 */
	private void initSupport2Content() {
		// Same flow as the first band but on support2 data, inside its own include, with "77" as
		// the analytics genre id for its button.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}

		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getSupport2Contents())) {

			mSupport2View.setTopItemDataList(mTopScreenContent
					.getSupport2Contents());
            mSupport2View.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, mTopScreenContent.getMainTitle());
			mSupport2View
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initSupport2Content] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateSupport2View(posVal);
								try {
									// Same last-image rule as the first band, measured against the
									// first support2 group's downloadable item count.
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getSupport2Contents().get(0).getItems()) - 1) {
										mSupport2ContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initSupport2Content] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initSupport2Content] onFinishDownload e:"
													+ ex);
									mSupport2ContentFinished = true;
									sendFinishedMessage();
								}
							}
						}
	
						@Override
						public void onFinishApp() {
						}
	
						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mSupport2ContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});
			Button addButton = (Button)getActivity().findViewById(R.id.support2).findViewById(R.id.support_button)
					.findViewById(R.id.link_button);
			String contentTitle = mTopScreenContent.getSupport2Contents().get(0).getContentTitle();
			int contentType = mTopScreenContent.getSupport2Contents().get(0).getContentType();
			String contentBinaryData = mTopScreenContent.getSupport2Contents().get(0).getContentBinaryData();
			if (contentTitle != null && !contentTitle.equals("") && contentType >= 0
					&& contentBinaryData != null && !contentBinaryData.equals("")) {
				addButton.setText(contentTitle + getString(R.string.UI_GENRE_TOP_BTN_ADD_TOP));
				addButton.setVisibility(View.VISIBLE);
			} else {
				addButton.setVisibility(View.GONE);
			}
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CommonUtils.isNetworkConnected(getActivity())) {
						TopItem<Content> item = mTopScreenContent.getSupport2Contents().get(0);
						String contentBinaryData = item.getContentBinaryData();
						int contentType = item.getContentType();
						TransitionObject obj = new TransitionObject(
								-1, "0", "",
								contentBinaryData, "", contentType,
								0, -1, 0);
						obj.setGenreIdForAnalytics("77");
						obj.setTriggerType(1);
						CommonUtils.transitScreen(getActivity(), obj, true);
					}
				}
			});
			if (!mIsPaused) {
				mSupport2View.startDownloader();
			}

			getActivity().findViewById(R.id.support2).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.support2).setVisibility(View.GONE);
            mSupport2ContentFinished = true;
            sendFinishedMessage();
		}
	}

	/**
	 * 帯コンテンツ3の初期化
	 */
	private void initSupport3Content() {
		// Third band, built on GenreTopSupportNewView with no add button; the whole support3_area
		// is shown or hidden.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getSupport3Contents())) {

			mSupport3View.setTopItemDataList(mTopScreenContent
					.getSupport3Contents());
            mSupport3View.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, mTopScreenContent.getMainTitle());
			mSupport3View
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initSupport3Content] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateSupport3View(posVal);
								try {
									// Finishes on the last downloadable image of the first
									// support3 group, as in the other bands.
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getSupport3Contents().get(0).getItems()) - 1) {
										mSupport3ContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initSupport3Content] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initSupport3Content] onFinishDownload e:"
													+ ex);
									mSupport3ContentFinished = true;
									sendFinishedMessage();
								}
							}
						}
	
						@Override
						public void onFinishApp() {
						}
	
						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mSupport3ContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mSupport3View.startDownloader();
			}

			getActivity().findViewById(R.id.support3_area).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.support3_area).setVisibility(View.GONE);
			mSupport3ContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 帯コンテンツ4の初期化
	 */
	private void initSupport4Content() {
		// Fourth band reuses the shared include but always hides its button, whatever the data
		// holds.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getSupport4Contents())) {

			mSupport4View.setTopItemDataList(mTopScreenContent
					.getSupport4Contents());
            mSupport4View.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, mTopScreenContent.getMainTitle());
			mSupport4View
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initSupport4Content] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateSupport4View(posVal);
								try {
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getSupport4Contents().get(0).getItems()) - 1) {
										mSupport4ContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initSupport4Content] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initSupport4Content] onFinishDownload e:"
													+ ex);
									mSupport4ContentFinished = true;
									sendFinishedMessage();
								}
							}
						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mSupport4ContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mSupport4View.startDownloader();
			}

			getActivity().findViewById(R.id.support4).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.support4).findViewById(R.id.support_button).setVisibility(View.GONE);
		} else {
			getActivity().findViewById(R.id.support4).setVisibility(View.GONE);
			mSupport4ContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 製品情報の初期化
	 */
	private void initTopProductInfoView() {
		// Product info section fed from the banner list. The view's initView decides what to keep
		// and returns false when nothing applies, which hides the section. Unlike most sections it
		// also sets its flag on the early return when detached or destroyed.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			mInitTopProductInfoViewFinished = true;
			sendFinishedMessage();
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[initTopProductInfoView] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && mTopScreenContent.getBannerList() != null
				&& mTopScreenContent.getBannerList().size() > 0) {
			CommonUtils.logInfo(LOG_TAG, "[initTopProductInfoView] will be created index:" + mIndex + " bannerList:" + mTopScreenContent.getBannerList());
			// subList(0, size) passes a view over the whole banner list; the genre banner, member
			// benefit and top banner sections receive the same full list.
			if (!mTopProductInfoView.initView(mTopScreenContent.getBannerList().subList(0, mTopScreenContent.getBannerList().size()))) {
				getActivity().findViewById(R.id.product_section).setVisibility(View.GONE);
				mTopProductInfoView.setVisibility(View.GONE);
				mInitTopProductInfoViewFinished = true;
				sendFinishedMessage();
				return;
			}
			
			// Header texts come from the first item the view kept. An empty description hides the
			// text and shows a spacer; an empty title hides the title and also that spacer, so
			// with both empty neither is shown.
			TextView description = (TextView) getActivity().findViewById(R.id.product_section_description);
			if (mTopProductInfoView.getTopItemDataList().get(0).getContentDescription() == null
					|| mTopProductInfoView.getTopItemDataList().get(0).getContentDescription().equals("")) {
				description.setVisibility(View.GONE);
				getActivity().findViewById(R.id.product_section_description_space).setVisibility(View.VISIBLE);
			} else {
				description.setText(mTopProductInfoView.getTopItemDataList().get(0).getContentDescription());
				description.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.product_section_description_space).setVisibility(View.GONE);
			}
			
			TextView title = (TextView) getActivity().findViewById(R.id.product_section_title);
			if (mTopProductInfoView.getTopItemDataList().get(0).getContentTitle() == null
					|| mTopProductInfoView.getTopItemDataList().get(0).getContentTitle().equals("")) {
				title.setVisibility(View.GONE);
				getActivity().findViewById(R.id.product_section_description_space).setVisibility(View.GONE);
			} else {
				title.setText(mTopProductInfoView.getTopItemDataList().get(0).getContentTitle());
				title.setVisibility(View.VISIBLE);
			}

			getActivity().findViewById(R.id.product_section).setVisibility(View.VISIBLE);
			mTopProductInfoView.setVisibility(View.VISIBLE);

			mTopProductInfoView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initTopProductInfoView] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateTopProductInfoView(posVal);
								try {
									// Finished when the banner position reaches the last item the
									// view kept; with 5 kept items that is position 4.
									if (posVal.getBannerPos() == mTopProductInfoView.getTopItemDataList().size() - 1) {
										mInitTopProductInfoViewFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initTopProductInfoView] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initTopProductInfoView] onFinishDownload e:"
													+ ex);
									mInitTopProductInfoViewFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitTopProductInfoViewFinished = true;

							sendFinishedMessage();
						}
						
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			// Each click is written to the operation log first, even offline; the holder stored in
			// the clicked view's tag supplies the target, and a missing holder ends the click.
			mTopProductInfoView.setOnItemClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StoringLogUtils.storingUserOperationArea(activity, "コンテンツ",
									StoringLogUtils.convertScreenName(1, mTopScreenContent.getMainTitle()), "製品情報バナー");
							if(CommonUtils.isNetworkConnected(activity)) {
								TopProductInfoView.TopProductInfoViewHolder holder = (TopProductInfoView.TopProductInfoViewHolder)v
										.getTag();
								if (holder == null) {
									return;
								}

								// The holder position is shifted down by one here and in the
								// member section, but not in the two banner lists. "904" is the
								// genre id given to the transition and 2 is passed on unchanged.
								TransitionObject obj = new TransitionObject(
								holder.mPosition - 1,
								holder.mId,
								holder.mContentTitle,
								holder.mBinaryData,
								holder.mSubData,
								holder.mContentType,
								holder.mNeedAuth,
								2,
								holder.mGiftPoint,
								holder.mScoringTarget);
								obj.setGenreId("904");
								obj.setFromActivity(mBootFrom.value());

                                // Place is always set; detail and content are added only when the
                                // item has a non-empty title.
                                if (holder.mContentTitle == null || holder.mContentTitle.equals("")) {
                                    ga2Obj.setPlace1(mPlace1);
                                } else {
                                    ga2Obj.setPlace1(mPlace1);
                                    ga2Obj.setDetail(true);
                                    ga2Obj.setContent(holder.mId, holder.mContentTitle);
                                }
								activity.transitScreen(obj, true, null);
							} else {
								// Offline clicks show the activity's network error dialog instead
								// of navigating.
								activity.mDialogManager.show_ui_error_18();
							}
						}
					});

			if (!mIsPaused) {
				mTopProductInfoView.startDownloader(false);
			}

			getActivity().findViewById(R.id.product_section).setVisibility(View.VISIBLE);

			// Read later by visibleTopSeparator to decide whether the separator shows.
			mDisplayedProdInfo = true;
		} else {
			getActivity().findViewById(R.id.product_section).setVisibility(View.GONE);
			mInitTopProductInfoViewFinished = true;
			sendFinishedMessage();
		}

	}

	/**
	 * ラインナップの初期化
	 */
	private void initLineupContentView() {
		// Product lineup section. Completion is judged by banner position against the number of
		// lineup groups rather than by image count.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getProdLineupContents())) {
			mLineupContentView.setTopItemDataList(mTopScreenContent
					.getProdLineupContents());
            mLineupContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, mTopScreenContent.getMainTitle());
			mLineupContentView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initLineupContentView] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateLineupView(posVal);
								try {
									// With 3 lineup groups, the callback for banner position 2
									// sets the flag.
									if (posVal.getBannerPos() == mTopScreenContent.getProdLineupContents().size() - 1) {
										mInitLineupContentViewFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initLineupContentView] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initLineupContentView] onFinishDownload e:"
													+ ex);
									mInitLineupContentViewFinished = true;
									sendFinishedMessage();
								}
							}

						}
	
						@Override
						public void onFinishApp() {
						}
	
						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitLineupContentViewFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mLineupContentView.startDownloader();
			}

			getActivity().findViewById(R.id.lineup_root).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.lineup_root).setVisibility(View.GONE);
			mInitLineupContentViewFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * ジャンルのお知らせ・ＴＩＰを初期化する。
	 */
	private void initKnowhowCategory(View rootView) {
		// Notices and tips section built from category items. "103" is passed to the view's
		// initView, and the section counts as finished on its first non-null download callback.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategories(mTopScreenContent
				.getKnowhowCategories())) {

			mGenreTopKnowhowCategoryView
					.setTopItemDataList(mTopScreenContent
							.getKnowhowCategories());
			mGenreTopKnowhowCategoryView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, "103", mBootFrom, mTopScreenContent.getMainTitle());
			mGenreTopKnowhowCategoryView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initKnowhowCategory] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos()
												+ ", ContentPos="
												+ posVal.getContentPos());
								updateGenreTopKnowhowContentView(posVal);
								try {
									mInitGenreTopKnowhowCategoryFinished = true;
									CommonUtils.logInfo(LOG_TAG,
											"[initKnowhowCategory] sendFinishedMessage");
									sendFinishedMessage();
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initKnowhowCategory] onFinishDownload e:"
													+ ex);
									mInitGenreTopKnowhowCategoryFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitGenreTopKnowhowCategoryFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mGenreTopKnowhowCategoryView.startDownloader();
			}

			getActivity().findViewById(R.id.knowhow_area).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.knowhow_area).setVisibility(
					View.GONE);
			mInitGenreTopKnowhowCategoryFinished = true;
			sendFinishedMessage();
		}
	}
	
	/**
	 * Appsコンテンツの初期化
	 */
	private void initAppsContent(View rootView) {
		// Apps section; 1 is passed to initView along with the source and title. It hides its area
		// when no group has items and finishes on the last downloadable image of the first group.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getAppsContent())) {
			mTopAppsContentView.setTopItemDataList(mTopScreenContent
					.getAppsContent());
			mTopAppsContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, 1, mTopScreenContent.getMainTitle());
			mTopAppsContentView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initAppsContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateAppsView(posVal);
								try {
									// For example a download item count of 1 finishes on the very
									// first image, position 0.
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getAppsContent().get(0).getItems()) - 1) {
										mAppsContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initAppsContent] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initAppsContent] onFinishDownload e:"
													+ ex);
									mAppsContentFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mAppsContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mTopAppsContentView.startDownloader();
			}

			getActivity().findViewById(R.id.apps_area).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.apps_area).setVisibility(View.GONE);
			mAppsContentFinished = true;
			sendFinishedMessage();
		}
	}
	
	/**
	 * 壁紙コンテンツの初期化
	 */
	private void initWallPapersContent(View rootView) {
		// Wallpaper section on the scroll variant of the category view; otherwise the same flow
		// and finish rule as the apps section.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[initWallPapersContent] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getWallPapersContent())) {
			mTopWallPapersContentView.setTopItemDataList(mTopScreenContent
					.getWallPapersContent());

			mTopWallPapersContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, 1, mTopScreenContent.getMainTitle());
			mTopWallPapersContentView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initWallPapersContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateWallPapersView(posVal);
								try {
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getWallPapersContent().get(0).getItems()) - 1) {
										mInitWallPapersContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initWallPapersContent] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initWallPapersContent] onFinishDownload e:"
													+ ex);
									mInitWallPapersContentFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitWallPapersContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mTopWallPapersContentView.startDownloader();
			}

			getActivity().findViewById(R.id.wall_papers_area).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.wall_papers_area).setVisibility(
					View.GONE);
			mInitWallPapersContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 素材コンテンツの初期化
	 */
	private void initMailMaterialsContent(View rootView) {
		// Mail material section, also on the scroll variant of the category view, with the same
		// flow and finish rule as wallpapers.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[initMailMaterialsContent] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getMailMaterialsContent())) {
			mTopMailMaterialsContentView.setTopItemDataList(mTopScreenContent
					.getMailMaterialsContent());

			mTopMailMaterialsContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, 1, mTopScreenContent.getMainTitle());
			
			mTopMailMaterialsContentView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initMailMaterialsContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateMailMaterialsView(posVal);
								try {
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getMailMaterialsContent().get(0).getItems()) - 1) {
										mInitMailMaterialsContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initMailMaterialsContent] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initMailMaterialsContent] onFinishDownload e:"
													+ ex);
									mInitMailMaterialsContentFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitMailMaterialsContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mTopMailMaterialsContentView.startDownloader();
			}

			getActivity().findViewById(R.id.mail_materials_area).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.mail_materials_area).setVisibility(
					View.GONE);
			mInitMailMaterialsContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * サウンドコンテンツの初期化
	 */
	private void initSoundsContent(View rootView) {
		// Sound section on the plain category view; same flow and finish rule as the apps section.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getSoundsContents())) {
			mTopSoundsContentView.setTopItemDataList(mTopScreenContent
					.getSoundsContents());
			
			mTopSoundsContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, 1, mTopScreenContent.getMainTitle());
			mTopSoundsContentView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initSoundsContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateSoundsView(posVal);
								try {
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getSoundsContents().get(0).getItems()) - 1) {
										mSoundsContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initSoundsContent] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initSoundsContent] onFinishDownload e:"
													+ ex);
									mSoundsContentFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mSoundsContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mTopSoundsContentView.startDownloader();
			}

			getActivity().findViewById(R.id.sounds_area).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.sounds_area).setVisibility(View.GONE);
			mSoundsContentFinished = true;
			sendFinishedMessage();
		}
	}
	
	/**
	 * フォントコンテンツの初期化
	 */
	private void initDlFontContent(View rootView) {
		// Font section on the plain category view; same flow and finish rule as the apps section.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getDlFontContents())) {
			mTopDlFontContentView.setTopItemDataList(mTopScreenContent
					.getDlFontContents());
			
			mTopDlFontContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, 1, mTopScreenContent.getMainTitle());
			mTopDlFontContentView
					.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initDlFontContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateDlFontView(posVal);
								try {
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getDlFontContents().get(0).getItems()) - 1) {
										mDlFontContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initDlFontContent] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initDlFontContent] onFinishDownload e:"
													+ ex);
									mDlFontContentFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mDlFontContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mTopDlFontContentView.startDownloader();
			}

			getActivity().findViewById(R.id.dlfont_area).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.dlfont_area).setVisibility(View.GONE);
			mDlFontContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 辞書コンテンツの初期化
	 */
	private void initDlDicContent(View rootView) {
		// Dictionary section on the plain category view; same flow and finish rule as the apps
		// section.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		
		if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent
				.getDlDicContents())) {
			mTopDlDicContentView.setTopItemDataList(mTopScreenContent
					.getDlDicContents());
			
			mTopDlDicContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, mBootFrom, 1, mTopScreenContent.getMainTitle());

			mTopDlDicContentView.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								CommonUtils.logInfo(LOG_TAG,
										"[initDlDicContent] onFinishDownload BannerPos="
												+ posVal.getBannerPos()
												+ ", ImagePos="
												+ posVal.getImagePos());
								updateDlDicView(posVal);
								try {
									if (posVal.getImagePos() >= CommonUtils.getDownloadItemNum(mTopScreenContent.getDlDicContents().get(0).getItems()) - 1) {
										mDlDicContentFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initDlDicContent] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initDlDicContent] onFinishDownload e:"
													+ ex);
									mDlDicContentFinished = true;
									sendFinishedMessage();
								}
							}

						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mDlDicContentFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			if (!mIsPaused) {
				mTopDlDicContentView.startDownloader();
			}

			getActivity().findViewById(R.id.dldic_area).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.dldic_area).setVisibility(View.GONE);
			mDlDicContentFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * ジャンルエリアバナーを初期化
	 */
	private void initGenreBannerView() {
		// Genre banner section from the banner list; 10 is passed to the list view's initView. The
		// list the view keeps then drives both the header texts and the finish position.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}
		CommonUtils.logInfo(LOG_TAG, "[initGenreBannerView] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && mTopScreenContent.getBannerList() != null
				&& mTopScreenContent.getBannerList().size() > 0) {
			CommonUtils.logInfo(LOG_TAG, "[initGenreBannerView] will be created index:" + mIndex + " bannerList:" + mTopScreenContent.getBannerList());
			if (!mGenreBannerListView.initView(mTopScreenContent.getBannerList().subList(0, mTopScreenContent.getBannerList().size()), 10)) {
				getActivity().findViewById(R.id.genre_banner_section).setVisibility(View.GONE);
				mGenreBannerListView.setVisibility(View.GONE);
				mInitGenreBannerListViewFinished = true;
				sendFinishedMessage();
				return;
			}
			
			TextView description = (TextView) getActivity().findViewById(R.id.genre_banner_section_description);
			if (mGenreBannerListView.getTopItemDataList().get(0).getContentDescription() == null
					|| mGenreBannerListView.getTopItemDataList().get(0).getContentDescription().equals("")) {
				description.setVisibility(View.GONE);
				getActivity().findViewById(R.id.genre_banner_section_description_space).setVisibility(View.VISIBLE);
			} else {
				description.setText(mGenreBannerListView.getTopItemDataList().get(0).getContentDescription());
				description.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.genre_banner_section_description_space).setVisibility(View.GONE);
			}
			
			TextView title = (TextView) getActivity().findViewById(R.id.genre_banner_section_title);
			if (mGenreBannerListView.getTopItemDataList().get(0).getContentTitle() == null
					|| mGenreBannerListView.getTopItemDataList().get(0).getContentTitle().equals("")) {
				title.setVisibility(View.GONE);
				getActivity().findViewById(R.id.genre_banner_section_description_space).setVisibility(View.GONE);
			} else {
				title.setText(mGenreBannerListView.getTopItemDataList().get(0).getContentTitle());
				title.setVisibility(View.VISIBLE);
			}

			getActivity().findViewById(R.id.genre_banner_section).setVisibility(View.VISIBLE);
			mGenreBannerListView.setVisibility(View.VISIBLE);

			mGenreBannerListView.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								updateGenreBannerView(posVal);
								try {
									// Completion is the banner position equal to the last index of
									// the view's kept list; three kept banners finish at position
									// 2.
									if (posVal.getBannerPos() == mGenreBannerListView.getTopItemDataList().size() - 1) {
										mInitGenreBannerListViewFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initGenreBannerView] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initGenreBannerView] onFinishDownload e:"
													+ ex);
									mInitGenreBannerListViewFinished = true;
									sendFinishedMessage();
								}
							}
						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitGenreBannerListViewFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			mGenreBannerListView.setOnItemClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StoringLogUtils.storingUserOperationArea(activity, "コンテンツ",
									StoringLogUtils.convertScreenName(1, mTopScreenContent.getMainTitle()), "ジャンルバナー");
							if (CommonUtils.isNetworkConnected(activity)) {
								TopBannerListView.TopBannerViewHolder holder = (TopBannerListView.TopBannerViewHolder)v
										.getTag();
								if (holder == null) {
									return;
								}

								// Banner lists pass the holder position unchanged, unlike the
								// product and member sections; "902" is the genre id given to the
								// transition.
								TransitionObject obj = new TransitionObject(
								holder.mPosition,
                                holder.mId,
                                holder.mContentTitle,
                                holder.mBinaryData,
                                holder.mSubData,
                                holder.mContentType,
                                holder.mNeedAuth,
                                2,
                                holder.mGiftPoint,
                                holder.mScoringTarget);
								obj.setGenreId("902");
								obj.setFromActivity(mBootFrom.value());

                                if (holder.mContentTitle == null || holder.mContentTitle.equals("")) {
                                    ga2Obj.setPlace1(mPlace1);
                                } else {
                                    ga2Obj.setPlace1(mPlace1);
                                    ga2Obj.setDetail(true);
                                    ga2Obj.setContent(holder.mId, holder.mContentTitle);
                                }
								activity.transitScreen(obj, true, null);
							} else {
								activity.mDialogManager.show_ui_error_18();
							}
						}
					});

			if (!mIsPaused) {
				mGenreBannerListView.startDownloader(false);
			}

			getActivity().findViewById(R.id.genre_banner_section).setVisibility(View.VISIBLE);

			mDisplayedCommonArea = true;
		} else {
			getActivity().findViewById(R.id.genre_banner_section).setVisibility(View.GONE);
			mInitGenreBannerListViewFinished = true;
			sendFinishedMessage();
		}

	}

	/**
	 * 会員特典バナーを初期化
	 */
	private void initMemberBenefitsView() {
		// Member benefit section from the same banner list. Like product info it sets its flag
		// even on the early return; clicks use genre id "911" and a position shifted down by one.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			mInitMemberBenefitsViewFinished = true;
			sendFinishedMessage();
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[initMemberBenefitsView] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && mTopScreenContent.getBannerList() != null
				&& mTopScreenContent.getBannerList().size() > 0) {
			CommonUtils.logInfo(LOG_TAG, "[initMemberBenefitsView] will be created index:" + mIndex + " bannerList:" + mTopScreenContent.getBannerList());
			if (!mMemberBenefitsView.initView(mTopScreenContent.getBannerList().subList(0, mTopScreenContent.getBannerList().size()))) {
				getActivity().findViewById(R.id.member_section).setVisibility(View.GONE);
				mMemberBenefitsView.setVisibility(View.GONE);
				mInitMemberBenefitsViewFinished = true;
				sendFinishedMessage();
				return;
			}
			
			TextView description = (TextView) getActivity().findViewById(R.id.member_section_description);
			if (mMemberBenefitsView.getTopItemDataList().get(0).getContentDescription() == null
					|| mMemberBenefitsView.getTopItemDataList().get(0).getContentDescription().equals("")) {
				description.setVisibility(View.GONE);
				getActivity().findViewById(R.id.member_section_description_space).setVisibility(View.VISIBLE);
			} else {
				description.setText(mMemberBenefitsView.getTopItemDataList().get(0).getContentDescription());
				description.setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.member_section_description_space).setVisibility(View.GONE);
			}
			
			TextView title = (TextView) getActivity().findViewById(R.id.member_section_title);
			if (mMemberBenefitsView.getTopItemDataList().get(0).getContentTitle() == null
					|| mMemberBenefitsView.getTopItemDataList().get(0).getContentTitle().equals("")) {
				title.setVisibility(View.GONE);
				getActivity().findViewById(R.id.member_section_description_space).setVisibility(View.GONE);
			} else {
				title.setText(mMemberBenefitsView.getTopItemDataList().get(0).getContentTitle());
				title.setVisibility(View.VISIBLE);
			}

			getActivity().findViewById(R.id.member_section).setVisibility(View.VISIBLE);
			mMemberBenefitsView.setVisibility(View.VISIBLE);

			mMemberBenefitsView.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								updateMemberBenefitsView(posVal);
								try {
									if (posVal.getBannerPos() == mMemberBenefitsView.getTopItemDataList().size() - 1) {
										mInitMemberBenefitsViewFinished = true;
										CommonUtils.logInfo(LOG_TAG,
												"[initMemberBenefitsView] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG,
											"[initMemberBenefitsView] onFinishDownload e:"
													+ ex);
									mInitMemberBenefitsViewFinished = true;
									sendFinishedMessage();
								}
							}
						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitMemberBenefitsViewFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			mMemberBenefitsView.setOnItemClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StoringLogUtils.storingUserOperationArea(activity, "コンテンツ",
									StoringLogUtils.convertScreenName(1, mTopScreenContent.getMainTitle()), "会員特典バナー");
							if(CommonUtils.isNetworkConnected(activity)) {
								MemberBenefitsView.MemberBenefitsViewwHolder holder = (MemberBenefitsView.MemberBenefitsViewwHolder)v
										.getTag();
								if (holder == null) {
									return;
								}

								TransitionObject obj = new TransitionObject(
								holder.mPosition - 1,
								holder.mId,
								holder.mContentTitle,
								holder.mBinaryData,
								holder.mSubData,
								holder.mContentType,
								holder.mNeedAuth,
								2,
								holder.mGiftPoint,
								holder.mScoringTarget);
								obj.setGenreId("911");
								obj.setFromActivity(mBootFrom.value());

                                if (holder.mContentTitle == null || holder.mContentTitle.equals("")) {
                                    ga2Obj.setPlace1(mPlace1);
                                } else {
                                    ga2Obj.setPlace1(mPlace1);
                                    ga2Obj.setDetail(true);
                                    ga2Obj.setContent(holder.mId, holder.mContentTitle);
                                }
								activity.transitScreen(obj, true, null);
							} else {
								activity.mDialogManager.show_ui_error_18();
							}
						}
					});

			if (!mIsPaused) {
				mMemberBenefitsView.startDownloader(false);
			}

			getActivity().findViewById(R.id.member_section).setVisibility(View.VISIBLE);

			mDisplayedCommonArea = true;
		} else {
			getActivity().findViewById(R.id.member_section).setVisibility(View.GONE);
			mInitMemberBenefitsViewFinished = true;
			sendFinishedMessage();
		}

	}

	/**
	 * ソーシャルパネルを初期化
	 */
	private void initTopViewSocial() {
		// Social panel: all three containers start hidden and are shown only for a saved social
		// item of type 0 whose path has an http or https scheme. This method only configures the
		// WebView; the scroll listener loads the URL once the panel is fully visible. It has no
		// finished flag of its own.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		SocialItem social = PreferenceUtils.getSocial(getActivity(), mGenreId);

		getActivity().findViewById(R.id.webview_frame).setVisibility(View.GONE);
		getActivity().findViewById(R.id.webview_area).setVisibility(View.GONE);
		getActivity().findViewById(R.id.social_panel).setVisibility(View.GONE);

		if (social != null) {
			int socialType = social.getSocialType();
			String socialPath = social.getSocialPath();

			// An empty or missing path leaves the panel hidden.
			if (socialPath == null || socialPath.isEmpty()) {
				return;
			}

			Uri uri = Uri.parse(socialPath);

			// Check scheme of socialPath
			if ((socialType == 0)
					&& ("http".equals(uri.getScheme()) || "https"
					.equals(uri.getScheme()))) {

				getActivity().findViewById(R.id.webview_frame).setVisibility(
						View.VISIBLE);
				getActivity().findViewById(R.id.webview_area).setVisibility(
						View.VISIBLE);
				getActivity().findViewById(R.id.social_panel).setVisibility(
						View.VISIBLE);

				mDisplayedCommonArea = true;

				mSocialWebView = (WebView) getActivity().findViewById(R.id.social_panel);
                // JavaScript is switched by WebViewUtils according to the path before any page is
                // loaded.
                WebViewUtils.toggleJavascriptEnabled(mSocialWebView, socialPath);

				WebViewClient client = new WebViewClient() {

					// True between onPageStarted and onPageFinished. Navigations in that window
					// with no hit target are treated as part of the page load and stay in the
					// panel.
					private boolean mIsPageLoading = false;

					// Navigation rule: intent: URLs go through onLoadIntentSchemeUrl. A load
					// during a page load whose hit test type is UNKNOWN_TYPE or lower stays in the
					// WebView. Anything else, such as a tapped link, is handed to an external
					// viewer via ACTION_VIEW and blocked here.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

						Uri uri = Uri.parse(request.getUrl().toString());
						Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);

						// インテントスキームだったらparseUriして開く
						if (request.getUrl().getScheme().equals("intent")) {
							onLoadIntentSchemeUrl(request.getUrl().toString());
							return true;
						}
						if (mIsPageLoading
								&& view.getHitTestResult().getType() <= WebView.HitTestResult.UNKNOWN_TYPE) {
							// mIsPageLoading is true and HitTestResult is
							// UNKNOWN_TYPE return false.

							return false;
						} else {
							getContext().startActivity(webIntent);
							return true;
						}
					}
					
					// Same rule for the older callback that only receives the URL string.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						Uri uri = Uri.parse(url);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);

						// インテントスキームだったらparseUriして開く
						if (uri.getScheme().equals("intent")) {
							onLoadIntentSchemeUrl(uri.toString());
							return true;
						}
						if (mIsPageLoading
								&& view.getHitTestResult().getType() <= WebView.HitTestResult.UNKNOWN_TYPE) {
							// mIsPageLoading is true and HitTestResult is
							// UNKNOWN_TYPE return false.

							return false;
						} else {
							getContext().startActivity(webIntent);
							return true;
						}
					}

					// Only on API 14 to 18 and only outside a page load, a resource request to
					// either listed host also opens the URL with ACTION_VIEW; the WebView's own
					// load is not cancelled.
					@Override
					public void onLoadResource(WebView view, String url) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
								&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							// Deal with the facebook url
							if (!mIsPageLoading) {
								if (url.startsWith("https://l.facebook.com/")
										|| url.startsWith("https://m.facebook.com/")) {
									Uri uri = Uri.parse(url);
									Intent webIntent = new Intent(
											Intent.ACTION_VIEW, uri);
									getContext().startActivity(webIntent);
								}
							}
						}
					}

					@Override
					public void onPageStarted(WebView view, String url,
											  Bitmap favicon) {
						mIsPageLoading = true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						mIsPageLoading = false;
					}

					// WebView Error時ログ出力
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						CommonUtils.logDebug(LOG_TAG, "initTopViewSocial#onReceivedError URL = " +failingUrl);
					}

					// Parses an intent: URL; a syntax error leaves the intent null and only logs.
					// The parsed intent is limited to browsable activities with component and
					// selector cleared, and it starts only if the package manager resolves a
					// default activity, so an unresolvable intent is dropped silently.
					private void onLoadIntentSchemeUrl(String url) {
						CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri = " + url);
						// process IntentScheme
						Intent intent = null;
						try {
							intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						} catch (URISyntaxException e) {
							// do not proccess URISyntaxException
						}
						if (intent == null) {
							CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri " + url + " can not create Intent");
						} else {
							// Web content may only open browsable activities
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
								CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl startActivity Intent = " + intent.toString());
								startActivity(intent);
							}
						}
					}
				};
				mSocialWebView.setWebViewClient(client);

				mSocialWebView.getSettings().setBuiltInZoomControls(false);
			}
		}
	}

	/**
	 * トップバナーを初期化
	 */
	private void initTopBannerView() {
		// Top banner list; 6 is passed to initView. It follows the genre banner rules but hides or
		// shows main_banner_list itself rather than a separate section container.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[initTopBannerView] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && mTopScreenContent.getBannerList() != null
				&& mTopScreenContent.getBannerList().size() > 0) {
			CommonUtils.logInfo(LOG_TAG, "[initTopBannerView] will be created index:" + mIndex + " bannerList:" + mTopScreenContent.getBannerList());
			// Only the count differs from the genre banner call, 6 here against 10 there.
			if (!mTopBannerListView.initView(mTopScreenContent.getBannerList().subList(0, mTopScreenContent.getBannerList().size()), 6)) {
				getActivity().findViewById(R.id.main_banner_list).setVisibility(View.GONE);
				mTopBannerListView.setVisibility(View.GONE);
				mInitTopBannerListViewFinished = true;
				sendFinishedMessage();
				return;
			}
			getActivity().findViewById(R.id.main_banner_list).setVisibility(View.VISIBLE);
			mTopBannerListView.setVisibility(View.VISIBLE);
			
			mTopBannerListView.setDownloadListener(new DownloadListener() {
						@Override
                        public void onFinishDownload(Object val) {
							PosValue posVal = (PosValue) val;
							if (posVal != null) {
								updateBannerView(posVal);
								try {
									if (posVal.getBannerPos() == mTopBannerListView.getTopItemDataList().size() - 1) {
										mInitTopBannerListViewFinished = true;
										CommonUtils.logInfo(LOG_TAG, "[initTopBannerView] sendFinishedMessage");
										sendFinishedMessage();
									}
								} catch (NullPointerException ex) {
									CommonUtils.logError(LOG_TAG, "[initTopBannerView] onFinishDownload e:" + ex);
									mInitTopBannerListViewFinished = true;
									sendFinishedMessage();
								}
							}
						}

						@Override
						public void onFinishApp() {
						}

						@Override
						public void onFullSDCard() {
							activity.showFullSDCardMessage();

							mInitTopBannerListViewFinished = true;

							sendFinishedMessage();
						}
						public void onCancel() {
						}
						public void onFinish() {
						}
					});

			mTopBannerListView.setOnItemClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							StoringLogUtils.storingUserOperationArea(activity, "コンテンツ",
									StoringLogUtils.convertScreenName(1, mTopScreenContent.getMainTitle()), "オススメリンクバナー");
							if (CommonUtils.isNetworkConnected(activity)) {
								TopBannerListView.TopBannerViewHolder holder = (TopBannerListView.TopBannerViewHolder)v
										.getTag();
								if (holder == null) {
									return;
								}
								TransitionObject obj = new TransitionObject(
								holder.mPosition,
                                holder.mId,
                                holder.mContentTitle,
                                holder.mBinaryData,
                                holder.mSubData,
                                holder.mContentType,
                                holder.mNeedAuth,
                                2,
                                holder.mGiftPoint,
                                holder.mScoringTarget);
								obj.setGenreId("902");
								obj.setFromActivity(mBootFrom.value());
								if (holder.mContentTitle == null || holder.mContentTitle.equals("")) {
									ga2Obj.setPlace1(mPlace1);
								} else {
									ga2Obj.setPlace1(mPlace1);
									ga2Obj.setDetail(true);
									ga2Obj.setContent(holder.mId, holder.mContentTitle);
								}
								activity.transitScreen(obj, true, null);
							} else {
								activity.mDialogManager.show_ui_error_18();
							}
						}
					});

			if (!mIsPaused) {
				mTopBannerListView.startDownloader(false);
			}

			getActivity().findViewById(R.id.main_banner_list).setVisibility(
					View.VISIBLE);

			mDisplayedCommonArea = true;
		} else {
			getActivity().findViewById(R.id.main_banner_list).setVisibility(
					View.GONE);
			mInitTopBannerListViewFinished = true;
			sendFinishedMessage();
		}
	}

	/**
	 * 提供広告バナーを初期化
	 */
	private void initAdvertisingView() {
		// Advertising list, built in one step from the activity, the full list, 16, 11, 1 and the
		// title. It has no downloader or listener, so its flag is set right after setup whether
		// the list is shown or hidden, except on the early return.
		GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null || mViewIsDestroyed) {
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[initAdvertisingView] is called. index:" + mIndex + " mTopScreenContent:" + mTopScreenContent);
		if (mTopScreenContent != null && mTopScreenContent.getAdvertisingList() != null
				&& mTopScreenContent.getAdvertisingList().size() > 0) {
			CommonUtils.logInfo(LOG_TAG, "[initAdvertisingView] will be created index:" + mIndex + " bannerList:" + mTopScreenContent.getAdvertisingList());
			if (!mAdvertisingListView.initView(getActivity(),
					mTopScreenContent.getAdvertisingList().subList(0, mTopScreenContent.getAdvertisingList().size()), 16,
                    11,
                    1, mTopScreenContent.getMainTitle())) {
				mAdvertisingListView.setVisibility(View.GONE);
			} else {
				mAdvertisingListView.setVisibility(View.VISIBLE);
			}
		} else {
			mAdvertisingListView.setVisibility(View.GONE);
		}

		mInitAdvertisingListViewFinished = true;
		sendFinishedMessage();
	}
	
	/**
	 * コンテンツがあるかを検証する。
	 * 
	 * @param featureArticles
	 */
	public boolean hasFeatureContents(ArrayList<TopItem<Content>> featureArticles) {
		// Looks only at the first feature article: true when it is non-null and has at least one
		// item. A list whose first entry is empty gives false even if later entries have items.
		if (featureArticles != null && featureArticles.size() > 0) {
			if (featureArticles.get(0) != null
					&& featureArticles.get(0).getItems().size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * コンテンツがあるかを検証する。
	 * 
	 * @param categoryContents
	 */
	private boolean hasCategoryContents(
			ArrayList<TopItem<Content>> categoryContents) {
		// True as soon as any group has items; groups of sizes 0, 0 and 2 return true at the
		// third. Callers still use the first group for the button and the finish threshold.
		if (categoryContents != null && categoryContents.size() > 0) {
			for (int i = 0; i < categoryContents.size(); i++) {
				if (categoryContents.get(i).getItems().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * コンテンツがあるかを検証する。
	 * 
	 * @param categories
	 */
	private boolean hasCategories(ArrayList<TopItem<Category>> categories) {
		// Same test as hasCategoryContents for category groups: true at the first group with
		// items.
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getItems().size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Pauses the screen: marks it paused, stops downloaders and frees bitmaps for the flipper, the
	 * four bands, lineup, knowhow and the six category sections, then cancels the timer. The
	 * device, product info, banner and advertising views are not stopped here.
	 */
	@Override
	public void onStop() {
		mIsPaused = true;

		CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);

		if (mGenreTopBannerFlipper != null) {
			mGenreTopBannerFlipper.stopDownloader();
			mGenreTopBannerFlipper.resetBitmaps();
		}
		if (mSupport1View != null) {
			mSupport1View.stopDownloader();
			mSupport1View.resetBitmaps();
		}
		if (mSupport2View != null) {
			mSupport2View.stopDownloader();
			mSupport2View.resetBitmaps();
		}
		if (mSupport3View != null) {
			mSupport3View.stopDownloader();
			mSupport3View.resetBitmaps();
		}
		if (mSupport4View != null) {
			mSupport4View.stopDownloader();
			mSupport4View.resetBitmaps();
		}
		if (mLineupContentView != null) {
			mLineupContentView.stopDownloader();
			mLineupContentView.resetBitmaps();
		}
		if (mGenreTopKnowhowCategoryView != null) {
			mGenreTopKnowhowCategoryView.stopDownloader();
			mGenreTopKnowhowCategoryView.resetBitmaps();
		}
		if (mTopAppsContentView != null) {
			mTopAppsContentView.stopDownloader();
			mTopAppsContentView.resetBitmaps();
		}
		if (mTopWallPapersContentView != null) {
			mTopWallPapersContentView.stopDownloader();
			mTopWallPapersContentView.resetBitmaps();
		}
		if (mTopMailMaterialsContentView != null) {
			mTopMailMaterialsContentView.stopDownloader();
			mTopMailMaterialsContentView.resetBitmaps();
		}
		if (mTopSoundsContentView != null) {
			mTopSoundsContentView.stopDownloader();
			mTopSoundsContentView.resetBitmaps();
		}
		if (mTopDlFontContentView != null) {
			mTopDlFontContentView.stopDownloader();
			mTopDlFontContentView.resetBitmaps();
		}
		if (mTopDlDicContentView != null) {
			mTopDlDicContentView.stopDownloader();
			mTopDlDicContentView.resetBitmaps();
		}
		super.onStop();

		clearTimers();

		CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);

	}

	@Override
	public void onStart() {
		// Clears the pause flag and, only if content was built before, restarts every downloader;
		// the two banner lists also recompute their visible rank. The timer restarts on every
		// start, with or without content.
		super.onStart();
		
		mIsPaused = false;
		
		if (mIsInit) {
			if (mGenreTopBannerFlipper != null) {
				mGenreTopBannerFlipper.startDownloader(Constants.ScreenType.TOP_SCREEN);
			}
			if (mSupportDeviceView != null) {
				mSupportDeviceView.startDownloader();
			}
			if (mSupport1View != null) {
				mSupport1View.startDownloader();
			}
			if (mSupport2View != null) {
				mSupport2View.startDownloader();
			}
			if (mSupport3View != null) {
				mSupport3View.startDownloader();
			}
			if (mSupport4View != null) {
				mSupport4View.startDownloader();
			}
			if (mTopProductInfoView != null) {
				mTopProductInfoView.startDownloader(false);
			}
			if (mLineupContentView != null) {
				mLineupContentView.startDownloader();
			}
			if (mGenreTopKnowhowCategoryView != null) {
				mGenreTopKnowhowCategoryView.startDownloader();
			}
			if (mTopAppsContentView != null) {
				mTopAppsContentView.startDownloader();
			}
			if (mTopWallPapersContentView != null) {
				mTopWallPapersContentView.startDownloader();
			}
			if (mTopMailMaterialsContentView != null) {
				mTopMailMaterialsContentView.startDownloader();
			}
			if (mTopSoundsContentView != null) {
				mTopSoundsContentView.startDownloader();
			}
			if (mTopDlFontContentView != null) {
				mTopDlFontContentView.startDownloader();
			}
			if (mTopDlDicContentView != null) {
				mTopDlDicContentView.startDownloader();
			}
			if (mGenreBannerListView != null) {
				mGenreBannerListView.startDownloader(false);
				mGenreBannerListView.computeVisibleRank();
			}
			if (mMemberBenefitsView != null) {
				mMemberBenefitsView.startDownloader(false);
			}
			if (mTopBannerListView != null) {
				mTopBannerListView.startDownloader(false);
				mTopBannerListView.computeVisibleRank();
			}

		}

		startTimer();
		
		CommonUtils.logInfo(LOG_TAG, "[onStart] is called. index:" + mIndex);

	}

	@Override
	public void onDestroy() {
		// Final cleanup after super. By now onDestroyView has set mViewIsDestroyed, so pending
		// callbacks return early.
		super.onDestroy();
		
		CommonUtils.logInfo(LOG_TAG, "[onDestroy] is called. index:" + mIndex);

		tearDown();

	}

	private void tearDown() {
		
		// Runs clearData, then empties data lists, detaches download and click listeners and drops
		// the view references, so views and callbacks can no longer reach each other. The flipper
		// only loses its data list and keeps its reference. Ends with an explicit System.gc
		// request.
		CommonUtils.logInfo(LOG_TAG, "[tearDown] is called. index:" + mIndex);
		
		clearData();

		if (mGenreTopBannerFlipper != null) {
			mGenreTopBannerFlipper.setDataList(null);
		}
		if (mSupportDeviceView != null) {
			mSupportDeviceView.setTopItemDataList(null);
			mSupportDeviceView.resetAllData();
			mSupportDeviceView.setDownloadListener(null);
			mSupportDeviceView.setOnClickListener(null);
			mSupportDeviceView = null;
		}
		if (mSupport1View != null) {
			mSupport1View.setTopItemDataList(null);
			mSupport1View.resetAllData();
			mSupport1View.setDownloadListener(null);
			mSupport1View.setOnClickListener(null);
			mSupport1View = null;
		}
		if (mSupport2View != null) {
			mSupport2View.setTopItemDataList(null);
			mSupport2View.resetAllData();
			mSupport2View.setDownloadListener(null);
			mSupport2View.setOnClickListener(null);
			mSupport2View = null;
		}
		if (mSupport3View != null) {
			mSupport3View.setTopItemDataList(null);
			mSupport3View.resetAllData();
			mSupport3View.setDownloadListener(null);
			mSupport3View.setOnClickListener(null);
			mSupport3View = null;
		}
		if (mSupport4View != null) {
			mSupport4View.setTopItemDataList(null);
			mSupport4View.resetAllData();
			mSupport4View.setDownloadListener(null);
			mSupport4View.setOnClickListener(null);
			mSupport4View = null;
		}
		if (mTopProductInfoView != null) {
			mTopProductInfoView.resetAllData();
			mTopProductInfoView.setDownloadListener(null);
			mTopProductInfoView.setOnItemClickListener(null);
			mTopProductInfoView = null;
		}
		if (mLineupContentView != null) {
			mLineupContentView.resetAllData();
			mLineupContentView.setDownloadListener(null);
			mLineupContentView.setOnClickListener(null);
			mLineupContentView = null;
		}
		if (mGenreTopKnowhowCategoryView != null) {
			mGenreTopKnowhowCategoryView.setTopItemDataList(null);
			mGenreTopKnowhowCategoryView.resetAllData();
			mGenreTopKnowhowCategoryView.setDownloadListener(null);
			mGenreTopKnowhowCategoryView = null;
		}
		if (mTopAppsContentView != null) {
			mTopAppsContentView.setTopItemDataList(null);
			mTopAppsContentView.resetAllData();
			mTopAppsContentView.setDownloadListener(null);
			mTopAppsContentView = null;
		}
		if (mTopWallPapersContentView != null) {
			mTopWallPapersContentView.setTopItemDataList(null);
			mTopWallPapersContentView.resetAllData();
			mTopWallPapersContentView.setDownloadListener(null);
			mTopWallPapersContentView = null;
		}
		if (mTopMailMaterialsContentView != null) {
			mTopMailMaterialsContentView.setTopItemDataList(null);
			mTopMailMaterialsContentView.resetAllData();
			mTopMailMaterialsContentView.setDownloadListener(null);
			mTopMailMaterialsContentView = null;
		}
		if (mTopSoundsContentView != null) {
			mTopSoundsContentView.setTopItemDataList(null);
			mTopSoundsContentView.resetAllData();
			mTopSoundsContentView.setDownloadListener(null);
			mTopSoundsContentView = null;
		}
		if (mTopDlFontContentView != null) {
			mTopDlFontContentView.setTopItemDataList(null);
			mTopDlFontContentView.resetAllData();
			mTopDlFontContentView.setDownloadListener(null);
			mTopDlFontContentView = null;
		}
		if (mTopDlDicContentView != null) {
			mTopDlDicContentView.setTopItemDataList(null);
			mTopDlDicContentView.resetAllData();
			mTopDlDicContentView.setDownloadListener(null);
			mTopDlDicContentView = null;
		}
		if (mGenreBannerListView != null) {
			mGenreBannerListView.resetAllData();
			mGenreBannerListView.setDownloadListener(null);
			mGenreBannerListView.setOnItemClickListener(null);
			mGenreBannerListView = null;
		}
		if (mMemberBenefitsView != null) {
			mMemberBenefitsView.resetAllData();
			mMemberBenefitsView.setDownloadListener(null);
			mMemberBenefitsView.setOnItemClickListener(null);
			mMemberBenefitsView = null;
		}
		if (mTopBannerListView != null) {
			mTopBannerListView.resetAllData();
			mTopBannerListView.setDownloadListener(null);
			mTopBannerListView.setOnItemClickListener(null);
			mTopBannerListView = null;
		}
		if (mAdvertisingListView != null) {
			mAdvertisingListView.resetAllData();
			mAdvertisingListView = null;
		}

		System.gc();
	}
	
	@Override
	public void onDestroyView() {
		// Set before super so any callback that runs during view destruction already sees the
		// flag.
		mViewIsDestroyed = true;
		super.onDestroyView();
		
		CommonUtils.logInfo(LOG_TAG, "[onDestroyView] is called. index:" + mIndex);

	}
	
	private void createViewFromLocal() {
		// Reload path used as the Runnable of many section views. It marks the fragment as
		// initialised, then asks the application's service for this genre's stored top screen
		// data.
		final GenreTopActivity activity = (GenreTopActivity) getActivity();
		if (activity == null) {
			return;
		}

		CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal] is called. index:" + mIndex);

		mIsInit = true;
		
		// The callback synchronizes on the fragment itself, so two results cannot clear and
		// rebuild the screen at the same time.
		final GenreTopFragment topScreenFragmentLock = this;
		
		GalapagosApplication.mGalapagosService
				.getTopScreenDataFromLocal(activity, new AsyncTaskListener() {
					@Override
					public void onNotify(Result result) {
						synchronized (topScreenFragmentLock) {
							// Results arriving after detach or view destruction, or carrying an
							// error, are dropped and the current content stays on screen.
							if (getActivity() == null || mViewIsDestroyed) {
								return;
							}
							if (CommonUtils.hasErrorInResult(result)) {
								CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is error. index:" + String.valueOf(mIndex));
								return;
							}

							// Only a TopScreenContent replaces the screen, through the same
							// clearData then createView order as createViewFromServer; any other
							// result type is ignored.
							if (result.getResult() instanceof TopScreenContent) {
								CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is not error. index:" + String.valueOf(mIndex));
								clearData();
								mTopScreenContent = (TopScreenContent) result.getResult();
								createView();
								return;
							}
						}
					}
				}, mGenreId);
	}
	
	private void clearTimers() {
				// cancel stops future ticks and purge drops cancelled tasks; nulling the field
				// lets startTimer and later calls see that no timer exists.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
	}
	
	private void startTimer() {
				// Replaces any running timer first, so repeated onStart calls never leave two
				// timers. Ticks run on the Timer's own thread, skip while there is no content, and
				// refresh mTimerTickCountStart once 5000 ms have passed; with ticks every 2500 ms
				// that is every second tick.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}

				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (mTopScreenContent == null) {
							return;
						}

						if (System.currentTimeMillis() - mTimerTickCountStart >= 5000L) {
							mTimerTickCountStart = System.currentTimeMillis();
						}
					}
				}, 100, TIMER_PERIOD);
	}

	
	/**
	 * The update helpers forward a download result to their view only while the reference exists,
	 * since tearDown may already have cleared it when a late callback arrives.
	 */
	private void updateTopBannerFlipper(int anim) {
		if (mGenreTopBannerFlipper != null) {
			mGenreTopBannerFlipper.updateView(anim);
		}
	}

	/**
	 * When the device view's updateView returns false, the device root and the flipper spacer are
	 * hidden, provided the activity is still attached.
	 */
	private void updateSupportDeviceView(PosValue posVal) {
		if (mSupportDeviceView != null) {
			if (!mSupportDeviceView.updateView(posVal)) {
				Activity activity = getActivity();
				if(activity != null) {
					activity.findViewById(R.id.support_device_root).setVisibility(View.GONE);
					activity.findViewById(R.id.flipper_space).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void updateSupport1View(PosValue posVal) {
		if (mSupport1View != null) {
			mSupport1View.updateView(posVal);
		}
	}
	private void updateSupport2View(PosValue posVal) {
		if (mSupport2View != null) {
			mSupport2View.updateView(posVal);
		}
	}
	private void updateSupport3View(PosValue posVal) {
		if (mSupport3View != null) {
			mSupport3View.updateView(posVal);
		}
	}
	private void updateSupport4View(PosValue posVal) {
		if (mSupport4View != null) {
			mSupport4View.updateView(posVal);
		}
	}
	private void updateTopProductInfoView(PosValue posVal) {
		if (mTopProductInfoView != null) {
			mTopProductInfoView.updateView(posVal);
		}
	}
	
	private void updateLineupView(PosValue posVal) {
		if (mLineupContentView != null) {
			mLineupContentView.updateView(posVal);
		}
	}
	
	private void updateGenreTopKnowhowContentView(PosValue posVal) {
		if (mGenreTopKnowhowCategoryView != null) {
			mGenreTopKnowhowCategoryView.updateView(posVal);
		}
	}

	private void updateAppsView(PosValue posVal) {
		if (mTopAppsContentView != null) {
			mTopAppsContentView.updateView(posVal);
		}
	}
	
	private void updateWallPapersView(PosValue posVal) {
		if (mTopWallPapersContentView != null) {
			mTopWallPapersContentView.updateView(posVal);
		}
	}

	private void updateMailMaterialsView(PosValue posVal) {
		if (mTopMailMaterialsContentView != null) {
			mTopMailMaterialsContentView.updateView(posVal);
		}
	}
	
	private void updateSoundsView(PosValue posVal) {
		if (mTopSoundsContentView != null) {
			mTopSoundsContentView.updateView(posVal);
		}
	}

	private void updateDlFontView(PosValue posVal) {
		if (mTopDlFontContentView != null) {
			mTopDlFontContentView.updateView(posVal);
		}
	}

	private void updateDlDicView(PosValue posVal) {
		if (mTopDlDicContentView != null) {
			mTopDlDicContentView.updateView(posVal);
		}
	}
	
	private void updateGenreBannerView(PosValue posVal) {
		if (mGenreBannerListView != null) {
			mGenreBannerListView.updateView(posVal);
		}
	}

	private void updateMemberBenefitsView(PosValue posVal) {
		if (mMemberBenefitsView != null) {
			mMemberBenefitsView.updateView(posVal);
		}
	}
	
	private void updateBannerView(PosValue posVal) {
		if (mTopBannerListView != null) {
			mTopBannerListView.updateView(posVal);
		}
	}

	/**
	 * Shows the given separator while product info is displayed. Otherwise it hides it and latches
	 * mDisplayedTopSeparator false, so every later call returns at once and the separator stays
	 * hidden.
	 */
	private void visibleTopSeparator(View view) {
		if (!mDisplayedTopSeparator) {
			return;
		}
		
		if (mDisplayedProdInfo) {
			view.setVisibility(View.VISIBLE);;
		} else {
			view.setVisibility(View.GONE);
			mDisplayedTopSeparator = false;
		}
	}

    /**
     * 全体のストレージ総容量（byte）を取得します。
     *
     * @param path ストレージのパス
     * @return ストレージの総容量（byte）
     */
    public static long getTotalSize(String path) {
        // Total bytes on the file system holding path, as block size times block count; 4096-byte
        // blocks times 2,000,000 blocks give 8,192,000,000. Returns -1 for a null path. Both
        // factors are widened to long first so large volumes do not overflow int.
        long totalSize = -1L;

        if (path != null) {
            StatFs statFs = new StatFs(path);
            long blockSize = (long) statFs.getBlockSize();
            long totalBlocks = (long) statFs.getBlockCount();
            totalSize = blockSize * totalBlocks;
        }
        return totalSize;
    }

    /**
     * 利用可能なストレージ容量（byte）を取得します。
     *
     * @param path ストレージのパス
     * @return ストレージの利用可能容量（byte）
     */
    public static long getAvailableSize(String path) {
        // Same as getTotalSize but counts only the blocks available to the app; -1 for a null
        // path.
        long availableSize = -1L;

        if (path != null) {
            StatFs statFs = new StatFs(path);
            long blockSize = (long) statFs.getBlockSize();
            long availableBlocks = (long) statFs.getAvailableBlocks();
            availableSize = blockSize * availableBlocks;
        }
        return availableSize;
    }
    /**
     * Sets the storage row's icon and texts on the calling thread, then computes free space on the
     * thread pool and appends it to "残り" when done. The task captures the context and the status
     * TextView.
     */
    private void initStorageStatus(Context context){
        ImageView storageIcon = (ImageView)((LinearLayout) mSupportStatus.findViewById(R.id.support_status_storage)).findViewById(R.id.icon_device_status);
        storageIcon.setImageResource(R.drawable.ic_11_storage);
        LinearLayout storageLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_storage);
        TextView storageTitle = (TextView) storageLayout.findViewById(R.id.title);
        storageTitle.setText("ストレージ");
        TextView statusText = (TextView) storageLayout.findViewById(R.id.status);
        statusText.setText("残り");
        new AsyncTask<Void, Void, Result>() {

			@Override
            protected Result doInBackground(Void... voids) {

				// Returns null, which onPostExecute ignores, when there is no context or panel.
				if (context == null || mSupportStatus == null) return null;
				Result result = new Result();
				String resultInfo = "";
				// On API 26 and newer the free bytes of the primary volume come from
				// StorageStatsManager; a null UUID string means the default volume. The loop
				// breaks after the first success, and an IOException is logged and leaves the
				// result empty.
				if (Build.VERSION.SDK_INT >= 26) {
					StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
					StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
					List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
					for (StorageVolume storageVolume : storageVolumeList) {
						if (storageVolume.isPrimary()) {
							String uuidStr = storageVolume.getUuid();
							UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
							try {
								CommonUtils.logDebug(LOG_TAG, "initStorageStatus storage:" + uuid + " : " + storageVolume.getDescription(context) + " : " + storageVolume.getState());
								CommonUtils.logDebug(LOG_TAG, "initStorageStatus getFreeBytes:" + Formatter.formatShortFileSize(context, storageStatsManager.getFreeBytes(uuid)));
								CommonUtils.logDebug(LOG_TAG, "initStorageStatus getTotalBytes:" + Formatter.formatShortFileSize(context, storageStatsManager.getTotalBytes(uuid)));
								CommonUtils.logDebug(LOG_TAG, "initStorageStatus getFreeBytes 2 :" + Formatter.formatFileSize(context, storageStatsManager.getFreeBytes(uuid)));
								resultInfo = Formatter.formatFileSize(context, storageStatsManager.getFreeBytes(uuid));
								break;
							} catch (IOException e) {
								CommonUtils.logError(LOG_TAG, "initStorageStatus IOException", e);
							}
						}
					}
				}else{
					// 容量の算出

					final DecimalFormat df = new DecimalFormat("#,###.##"); // カンマ区切り,小数点下2桁表示
					// Before API 26 only the external storage path feeds the shown result; the
					// data and root figures are only logged in GB by dividing bytes by 1024 three
					// times, so 1,610,612,736 bytes log as 1.5 GB.
					String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath(); // 外部ストレージ
					// Dataの項目
					String dataPath = Environment.getDataDirectory().getPath(); // dataパス
					String rootPath = Environment.getRootDirectory().getAbsolutePath(); // rootメモリ

					CommonUtils.logDebug(LOG_TAG, "---------- Data --------");
					CommonUtils.logDebug(LOG_TAG, "外部メモリーの利用可能容量:"
                            + df.format((getAvailableSize(sdcardPath) / 1024f / 1024f / 1024f))
                            + " GB");
					CommonUtils.logDebug(LOG_TAG, "外部メモリーの総容量:"
                            + df.format((getTotalSize(sdcardPath) / 1024f / 1024f / 1024f))
                            + " GB");
					CommonUtils.logDebug(LOG_TAG, "内部メモリーの利用可能容量:"
                            + df.format((getAvailableSize(dataPath) / 1024f / 1024f / 1024f))
                            + " GB");
					CommonUtils.logDebug(LOG_TAG, "内部メモリーの総容量:"
                            + df.format((getTotalSize(dataPath) / 1024f / 1024f / 1024f))
                            + " GB");
					CommonUtils.logDebug(LOG_TAG, "rootメモリーの利用可能容量:"
                            + df.format((getAvailableSize(rootPath) / 1024f / 1024f / 1024f))
                            + " GB");
					CommonUtils.logDebug(LOG_TAG, "rootメモリーの総容量:"
                            + df.format((getTotalSize(rootPath) / 1024f / 1024f / 1024f))
                            + " GB");
					CommonUtils.logDebug(LOG_TAG, "--------------------------------");
					resultInfo = Formatter.formatFileSize(context, getAvailableSize(sdcardPath));
				}
				result.setResult(resultInfo);
				return result;
			}

			@Override
			protected void onPostExecute(final Result result) {
				// Skipped once the view is destroyed, so the captured TextView is not written
				// after teardown.
				if(mViewIsDestroyed) {
					return;
				}
				if (result == null || result.getResult() == null) return;

				String resultInfo = (String)result.getResult();
				statusText.setText("残り" + resultInfo);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
	/**
	 * Battery health row: shows "良好" first, then reads one integer line from the same file that
	 * initSupportDeviceStatus probes and maps 0 to "良好", 1 to "低下" and 2 to "やや低下". Any other
	 * value, a missing file or a parse error keeps "良好", because every exception is swallowed.
	 */
	private void initBatteryStatus(Context context){
		ImageView batteryIcon = (ImageView)((LinearLayout) mSupportStatus.findViewById(R.id.support_status_battery)).findViewById(R.id.icon_device_status);
		batteryIcon.setImageResource(R.drawable.ic_13_battery);
		LinearLayout batteryLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_battery);
		TextView batteryTitle = (TextView) batteryLayout.findViewById(R.id.title);
		batteryTitle.setText("電池健康度");
		TextView statusText = (TextView) batteryLayout.findViewById(R.id.status);
		statusText.setText("良好");
		int ret = 3; // 未取得時は良好表記とする

		try {
			File batteryFile = new File("/durable/shpwr/shbatt");
			FileInputStream fis = new FileInputStream(batteryFile);
			String retStr = new BufferedReader(new InputStreamReader(fis)).readLine();
			int retInt = Integer.parseInt(retStr);
			CommonUtils.logDebug(LOG_TAG, "initBatteryStatus retInt : " + retInt);
			ret = retInt;
			fis.close();

			switch(ret) {
				case 0:
					statusText.setText("良好");
					break;
				case 1:
					statusText.setText("低下");
					break;
				case 2:
					statusText.setText("やや低下");
					break;
			}
		} catch (Exception e) {
		}

	}
	/**
	 * Work memory row: usage is (total − available) / total × 100, rounded. For example 4,000 MB
	 * total with 1,000 MB available gives 75 and the text "75%使用中".
	 */
	private void initWorkMemoryStatus(Context context){
		ImageView memoryIcon = (ImageView)((LinearLayout) mSupportStatus.findViewById(R.id.support_status_work_memory)).findViewById(R.id.icon_device_status);
		memoryIcon.setImageResource(R.drawable.ic_12_memory);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		CommonUtils.logDebug(LOG_TAG, "initWorkMemoryStatus memoryInfo.totalMem : " + memoryInfo.totalMem);
		CommonUtils.logDebug(LOG_TAG, "initWorkMemoryStatus memoryInfo.availMem : " + memoryInfo.availMem);
		LinearLayout workMemoryLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_work_memory);
		TextView workMemoryTitle = (TextView) workMemoryLayout.findViewById(R.id.title);
		workMemoryTitle.setText("ワークメモリー");
		TextView statusText = (TextView) workMemoryLayout.findViewById(R.id.status);
		float usage = (float)(memoryInfo.totalMem - memoryInfo.availMem) / memoryInfo.totalMem * 100;
		statusText.setText(Math.round(usage) + "%使用中");
	}

	/**
	 * No-op listener that exists only so checkSensorStatus has something to register.
	 */
	SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Treats a successful registration as a working sensor: registers the no-op listener at normal
	 * rate, unregisters it at once and returns whether registration succeeded.
	 */
	private boolean checkSensorStatus(SensorManager sensorManager, int type) {
		Sensor sr = sensorManager.getDefaultSensor(type);
		boolean result = sensorManager.registerListener(mSensorEventListener, sr, SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.unregisterListener(mSensorEventListener);
		CommonUtils.logDebug(LOG_TAG, "[DeviceStatus] checkSensorStatus [type]: " + type + " [ret] : " + result);
		return result;
	}

	/**
	 * Linear search of the device's sensor list for a sensor of the given type.
	 */
	private boolean isSensorBuiltIn(List<Sensor> sensorList, int type) {
		CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] isSensorBuiltIn type : " + type);
		for (Sensor ts : sensorList) {
			if (ts.getType() == type) {
				CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] isSensorBuiltIn true");
				return true;
			}
		}
		CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] isSensorBuiltIn false");
		return false;
	}

	/**
	 * Sensor row starts at "不良" and becomes "良好" only if every present sensor passes. The
	 * orientation type from FrameworkWrapper, then light, then proximity are checked, each only
	 * when built in and only while all earlier checks passed; an absent sensor counts as passing.
	 * On models picked by isCheckFingerprint the fingerprint test must also pass, though an
	 * exception from it counts as good.
	 */
	private void initSensorStatus(Context context){
		ImageView sensorIcon = (ImageView)((LinearLayout) mSupportStatus.findViewById(R.id.support_status_sensor)).findViewById(R.id.icon_device_status);
		sensorIcon.setImageResource(R.drawable.ic_14_sensor);
		LinearLayout sensorLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_sensor);
		TextView sensorTitle = (TextView) sensorLayout.findViewById(R.id.title);
		sensorTitle.setText("センサー");
		TextView statusText = (TextView) sensorLayout.findViewById(R.id.status);
		statusText.setText("不良");
		boolean ret = true; // 未搭載時は良好扱いとする

		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
		int type = FrameworkWrapper.getDeviceOrientation();
		if (isSensorBuiltIn(sensorList, type)) {
			ret = checkSensorStatus((SensorManager)context.getSystemService(Context.SENSOR_SERVICE), type);
			CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] 画面回転 : " + ret);
		}
		if (ret && isSensorBuiltIn(sensorList, Sensor.TYPE_LIGHT)) {
			ret = checkSensorStatus((SensorManager)context.getSystemService(Context.SENSOR_SERVICE), Sensor.TYPE_LIGHT);
			CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] 明るさ : " + ret);
		}
		if (ret && isSensorBuiltIn(sensorList, Sensor.TYPE_PROXIMITY)) {
			ret = checkSensorStatus((SensorManager)context.getSystemService(Context.SENSOR_SERVICE), Sensor.TYPE_PROXIMITY);
			CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] 近接 : " + ret);
		}
		if(ret) {
			if(isCheckFingerprint()) {
				try {
					SHFingerprintExtension ex = new SHFingerprintExtension(context);
					// sensorTest runs twice, once for the log line and once for the decision, so
					// the two results come from separate tests.
					CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] ex.sensorTest() : " + ex.sensorTest());
					if (ex.sensorTest()) {
						statusText.setText("良好");
					}
				} catch (Exception e) {
					CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] Exception : " + e);
					statusText.setText("良好");
				}
			}else{
				statusText.setText("良好");
			}
		}

	}
	/**
	 * True only when Build.MODEL exactly equals one of the two listed model strings.
	 */
	private boolean isCheckFingerprint(){
		//[DeviceStatus] 指紋センサー SH-51B, A101SHのみチェック
		if(Build.MODEL.equals("SH-51B") || Build.MODEL.equals("A101SH")){
			CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] 指紋センサーのチェックを行います");
			return true;
		}
		CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] 指紋センサーのチェックを行いません");
		return false;
	}
	/**
	 * Callback given to BatteryAppLog: shows "良好" only for a non-null empty list and "不良" for null
	 * or any entries. It returns early once the view is destroyed.
	 */
	private void onCompletionBatteryAppLog(List<BatteryAppLog.Data> resultInfo) {
		if (mViewIsDestroyed) return;
		LinearLayout appLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_application);
		TextView statusText = (TextView) appLayout.findViewById(R.id.status);
		if (mViewIsDestroyed) return;
		if (resultInfo != null && resultInfo.isEmpty()) {
			statusText.setText("良好");
		} else {
			statusText.setText("不良");
		}
	}

	/**
	 * App row defaults to "良好", and the query result overwrites it later through
	 * onCompletionBatteryAppLog. A SecurityException from starting the query is logged and leaves
	 * the default.
	 */
	private void initApplicationStatus(Context context){
		ImageView appsIcon = (ImageView)((LinearLayout) mSupportStatus.findViewById(R.id.support_status_application)).findViewById(R.id.icon_device_status);
		appsIcon.setImageResource(R.drawable.ic_15_apps);
		LinearLayout appsLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_application);
		TextView appsTitle = (TextView) appsLayout.findViewById(R.id.title);
		appsTitle.setText("アプリ");
		TextView statusText = (TextView) appsLayout.findViewById(R.id.status);
		statusText.setText("良好");
		BatteryAppLog batteryAppLog = new BatteryAppLog(context, this::onCompletionBatteryAppLog);
		try {
			batteryAppLog.queryBatteryLogInfo();
		} catch (SecurityException ex) {
			CommonUtils.logError(LOG_TAG, "initApplicationStatus initApplicationStatus ", ex);
		}
	}

	/**
	 * Software row: if starting an "su" process succeeds, the row shows "不良" and the process is
	 * destroyed. If that throws, SafetyNet's listHarmfulApps runs, and a successful, non-empty
	 * list turns the row to "不良". Failed tasks and other exceptions leave "良好".
	 */
	private void initSoftwareStatus(Context context){
		ImageView softwareIcon = (ImageView)((LinearLayout) mSupportStatus.findViewById(R.id.support_status_software)).findViewById(R.id.icon_device_status);
		softwareIcon.setImageResource(R.drawable.ic_16_software);
		LinearLayout softwareLayout = (LinearLayout) mSupportStatus.findViewById(R.id.support_status_software);
		TextView softwareTitle = (TextView) softwareLayout.findViewById(R.id.title);
		softwareTitle.setText("ソフトウェア");
		TextView statusText = (TextView) softwareLayout.findViewById(R.id.status);
		statusText.setText("良好");
		boolean rooted = false;
		try {
			Runtime.getRuntime().exec("su").destroy();
			rooted = true;
			statusText.setText("不良");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(!rooted) {
			try {
				SafetyNet.getClient(getActivity()).listHarmfulApps()
						.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
							@Override
							public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
								CommonUtils.logDebug(LOG_TAG, "Received listHarmfulApps() result");

								if (task.isSuccessful()) {
									SafetyNetApi.HarmfulAppsResponse result = task.getResult();
									if(result != null && !result.getHarmfulAppsList().isEmpty()){
										if (mViewIsDestroyed) return;
										statusText.setText("不良");
									}
								}
							}
						});
			}catch (Exception e){
				CommonUtils.logError(LOG_TAG, "initSoftwareStatus", e);
			}
		}
	}
    /**
     * Fills the device status panel for genre "101". Storage and memory rows always run; the
     * battery, sensor, app and software rows and their area run only on Android M or higher with
     * Play Services available, and only when the probe file opens or fails for a reason other than
     * EACCES. Every path with a context sets the panel's flag in the finally block or the else
     * branch.
     */
    private void initSupportDeviceStatus() {
        Context context = getContext();
        if(context != null){
        	mSupportStatus.setVisibility(View.VISIBLE);
	        initStorageStatus(context);
	        initWorkMemoryStatus(context);
	        CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]デバイス状態 エリア１ 表示します");

			int checkResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] OS Version(AndroidM=23) : " + Build.VERSION.SDK_INT);
			CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus] GooglePlayServices(利用可能=0) : " + checkResult);
			// on Android MarshMallow or higher and check GooglePlayServices adoption
			if(CommonUtils.isMorHigher() && checkResult == ConnectionResult.SUCCESS){
				try {
					// The file is opened only as a probe. Success, or a not-found error whose
					// message lacks EACCES, shows the second area; a permission error or an error
					// with no message leaves it hidden.
					FileInputStream fis = new FileInputStream(new File("/durable/shpwr/shbatt"));
					initBatteryStatus(context);
			        initSensorStatus(context);
			        initApplicationStatus(context);
			        initSoftwareStatus(context);
					mSupportStatus.findViewById(R.id.genre_top_support_sharp).setVisibility(View.VISIBLE);
					CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]デバイス状態 エリア２ 表示します");
				}catch(FileNotFoundException e){
					CommonUtils.logDebug(LOG_TAG, "e.getMessage()" + e.getMessage());
					if(e.getMessage() != null && !e.getMessage().contains("EACCES")){
						// カテゴリ表示
						CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]/durable/shpwr/shbatt ファイルがありません");
						initBatteryStatus(context);
						initSensorStatus(context);
						initApplicationStatus(context);
						initSoftwareStatus(context);
						mSupportStatus.findViewById(R.id.genre_top_support_sharp).setVisibility(View.VISIBLE);
						CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]デバイス状態 エリア２ 表示します");
					}else{
						// 表示しない処理
						CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]/durable/shpwr/shbatt アクセスパーミッションがありません");
						CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]デバイス状態 エリア２ 表示しません");
					}
				}finally {
					mSupportStatusViewFinished = true;
					sendFinishedMessage();
					mDisplayedCommonArea = true;
				}
			}else{
				mSupportStatusViewFinished = true;
				sendFinishedMessage();
		        mDisplayedCommonArea = true;
				CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]デバイス状態 エリア２ 表示しません");
			}
        }else{
        	CommonUtils.logDeviceStatus(LOG_TAG, "[DeviceStatus]デバイス状態 非表示 (通常はありえません)");
        	mSupportStatus.setVisibility(View.GONE);
            mSupportStatusViewFinished = true;
            sendFinishedMessage();
        }
    }

	/**
	 * 画面表示
	 */
	private void createView() {
		// Builds every section in a fixed order after the SD card check. Without a card nothing is
		// built and the flags stay as they were, so this content sends no broadcast. Genre "101"
		// adds the device sections; other genres mark those two flags finished up front.
		CommonUtils.logInfo(LOG_TAG, "[createView] is called. index:" + mIndex);
		if(!CommonUtils.hasSDCard()) {
			return;
		}
		initGenreTopViewFlipper(getView());
		initTopProductInfoView();
		initLineupContentView();
		initSupport1Content();
		initSupport2Content();
		initSupport3Content();
		initSupport4Content();
		// The device flags for other genres are set here, before the remaining sections report, so
		// the sendFinishedMessage calls inside the later init methods can see them.
		if(mGenreId.equals("101")) {
			initSupportDeviceContent();
			initSupportDeviceStatus();
		} else {
			mSupportDeviceContentFinished = true;
			mSupportStatusViewFinished = true;
		}

        initKnowhowCategory(getView());
		initAppsContent(getView());
		initWallPapersContent(getView());
		initMailMaterialsContent(getView());
		initSoundsContent(getView());
		initDlFontContent(getView());
		initDlDicContent(getView());
		initGenreBannerView();
		initMemberBenefitsView();
		initTopViewSocial();
		initTopBannerView();
		initAdvertisingView();

		// Set again after the build; createViewFromLocal already sets it before it starts loading.
		mIsInit = true;
	}
}
