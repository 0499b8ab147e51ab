package sharp.jp.android.makersiteappli.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.fragment.TopScreenFragment;
import sharp.jp.android.makersiteappli.fragment.TopScreenFragmentFP;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.RootScreenContent;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.service.ContentRetrieval;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DateSaveUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/**
 * 本アプリのトップ画面
 * XMLを読み込み、画像などをダウンロードした上でユーザに提示する
 */
public class TopActivity extends SoundIncludingActivity {

	public static final String LOG_TAG = "TopActivity";

	/** トップ画面Fragment */
	private TopScreenFragment mTopScreenFragment = null;
	/**
	 * Only one of mTopScreenFragment and mTopScreenFragmentFP is assigned in continueOnCreate,
	 * depending on DeviceInfo.isFP(); the other stays null, which is why each device branch below
	 * checks its own fragment for null before using it.
	 */
	private TopScreenFragmentFP mTopScreenFragmentFP = null;

	/** 初期化処理を実行したか否か */
	private boolean mIsInit = false;
	/** 初期化処理をスキップするためのフラグ */
	private boolean mIsSkipInit = false;

	/** Fragmentの初期化が終了したか否か */
	private boolean mIsFragmentInitiated = false;
	/** Webブラウザから受け取ったデータ */
	private Uri mUri_Received_From_Web = null;
	/** サーバからTOP画面のデータを取得し直す際に実行中か否かを表すフラグ */
	private boolean mIsRefreshingServerData = false;

	/** プログレスバー */
	private FrameLayout mMainProgress;
	/**
	 * Root view that setComponentVisibility hides when a web link names a content id; it stays
	 * null until continueOnCreate looks it up, and setComponentVisibility does nothing while it is
	 * null.
	 */
	private FrameLayout mMainRoot;

	/** アプリ終了ダイアログ表示 */
	protected boolean mIsWantToEndApp = false;

	/** 現在のtnaトラッキングのplace1 */
	private GoogleAnalytics2.Place1 mCurrentPlace1 = GoogleAnalytics2.Place1.TOP;

	/** サーバから取得したレスポンスを保持するフィールド*/
	protected Result mResult;

	/** Version情報*/
	private Version mVersion;

	/** コンテンツデータキャッシュ呼び出し */
	private ContentRetrieval mContentRetrieval;
	/**
	 * Once-only latch for startContentCacheProcess; performUpdateCheck and the login receiver
	 * reset it to false so caching can start again.
	 */
	private boolean mContentCacheProcess = false;

    /**
     * Set after the first successful fetch in getAndSaveTopDataFromServer; a later call then
     * closes the progress dialog before fetching again.
     */
    private boolean mGetTopScreenDataByTimerSuccess = false;
    /**
     * Re-entry guard for getAndSaveTopDataFromServer; every path through its callback clears it,
     * so the next call can proceed once a response has arrived.
     */
    private boolean mGetTopScreenDataByTimerIsRunning = false;

	/** SH4U からtna起動状態を保持*/
	private boolean mWidgetStartStatus = false;

	/** ネットワーク接続失敗によるリトライ */
	private boolean mIsNeedNetworkAccessRetry = true;

	/**
	 * Attached to this activity in onStart before continueOnResumeAfterChecking queries it; its
	 * audio, general and phone checks decide whether continueOnResume runs.
	 */
	final PermissionController mPermissionCtrl = new PermissionController ();

	/**
	 * Armed by the web-launch callback on FP devices when the transition reports "content_data is
	 * null"; the fragment-init receiver then offers need_retry_scheme and clears it, so one arming
	 * yields at most one retry prompt.
	 */
	private boolean mIsNeedLaunchSchemeRetry = false;

	/**
	 * Created only on FP devices at the end of continueOnCreate to show the softkey page-scroll
	 * guide.
	 */
	private FpApiWrapper mFpApiWrapper;

	/**
	 *  状態の保存は行わない
	 */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Chooses between starting SplashActivity first and continuing at once; in the splash case
     * continueOnCreate runs later from onActivityResult with request code 1000, so nothing here
     * may assume the layout already exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set BackgroundColor
		CommonUtils.backPressedDrawer(this);

		// Starts the Mobile Ads SDK asynchronously; the listener only logs the per-adapter status
		// map in debug builds, so nothing in startup waits on it.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				if (DebugConfig.DEBUG) {
					CommonUtils.logDebug(LOG_TAG,"onInitializationComplete initializationStatus : "+ initializationStatus.getAdapterStatusMap());
				}
			}
		});


		String action = getIntent().getAction();
		// The boot-from extra defaults to 0 when absent; boot-from 13 with the GALA_ACTION_VIEW
		// action, or boot-from 7, skips the splash while the main EULA is still unaccepted so the
		// agreement flow starts at once.
		int bootFrom = getIntent().getIntExtra("ext_tna_boot_from", 0);

		if (action != null
				&& action.equals("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW")
				&& bootFrom == 13
				&& !PreferenceUtils.getEulaKey(getApplicationContext())) {
			continueOnCreate();
		} else if (bootFrom == 7
				&& !PreferenceUtils.getEulaKey(getApplicationContext())) {
			continueOnCreate();
		} else {
			// Above Android R the splash activity is not started from here; mDisplayedSplash is
			// set so the splash counts as already shown.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
				GalapagosApplication.mDisplayedSplash = true;
				continueOnCreate();
			} else if (!GalapagosApplication.mDisplayedSplash
					&& CommonUtils.isNetworkConnected(getApplicationContext())) {
				// The splash is only started while mDisplayedSplash is false and the network is
				// up; offline, startup continues without it.
				Intent toSplashIntent = new Intent(getApplicationContext(),
						SplashActivity.class);
				toSplashIntent.putExtra("ext_boot_from_eula", true);
				// Request code 1000 is what onActivityResult maps back to continueOnCreate,
				// whatever the result code.
				startActivityForResult(toSplashIntent, 1000);
			} else {
				continueOnCreate();
			}
		}
	}


	/**
	 * Second half of creation: clears a non-auto login, registers the fragment-init receiver,
	 * prepares cache folders, starts the version check, builds the layout, enforces the EULA gates
	 * and finally calls init. Early returns that come after mIsSkipInit is set leave it true,
	 * which keeps continueOnResume from calling init.
	 */
	private void continueOnCreate() {
		visibleMenu();

		// 自動ログインでない場合はログイン情報をクリアする
		LoginInfo info = PreferenceUtils.getLoginInfo(this);
		// Only an explicitly non-auto login is cleared; a null LoginInfo is left as it is.
		if ((info != null) && (info.isAutoLogin() == false)) {
			PreferenceUtils.clearLoginInfo(this);
		}
		// 初期化処理完了通知を受け取る
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mFragmentInitFinishedReceiver,
				new IntentFilter("FRAGMENT_INIT_FINISHED"));

		// Records the app as live; onDestroy writes true back.
		PreferenceUtils.saveIsDestroyApp(getApplicationContext(), false);
		// The cache image folder and the .nomedia file are only created when CommonUtils.hasSDCard
		// reports a card.
		if (CommonUtils.hasSDCard()){
		    //キャッシュフォルダの作成
			CommonUtils.createCacheImageFolder(getApplicationContext());
			//.nomediaファイルの作成
			try {
				// Any exception from makeNoMediaFile is swallowed so startup continues without the
				// .nomedia file.
				CommonUtils.makeNoMediaFile(Constants.getSdcardCacheFolder(getApplicationContext()));
			} catch (Exception ignored) {
			}
		}

		// 終了要求されている場合はキャンセルしてfinish
		if (TextUtils.equals(getIntent().getStringExtra("EX_EXIT_APP"), "1")) {
			// An EX_EXIT_APP extra equal to "1" closes the activity before the version check,
			// layout, analytics or init are set up.
			finish();
			return;
		}

		// バージョンチェックでセットされたバージョン情報をクリアする
		GalapagosApplication.mGalapagosService.setApiVersionInfo(null);

		// The version check only starts when online; its result arrives later through
		// checkVersionUp's listener, possibly after init has already run.
		boolean networkConnected = CommonUtils.isNetworkConnected(getApplicationContext());
		if (networkConnected) {
			checkVersionUp();
		}

		int tnaBootFrom = getIntent().getIntExtra("ext_tna_boot_from", 0);
		CommonUtils.logDebug(LOG_TAG, "TNA boot_from:" + tnaBootFrom);

		// OnStart-onStop tna計測リセット
		mWidgetStartStatus = false;

		// アプリ起動済みフラグ
		GalapagosApplication.isStartApp = true;
		// SDカードの有無チェックと終了処理
		if (!hasSDCard()) {
			// This is the inherited hasSDCard check, not CommonUtils.hasSDCard, and creation stops
			// here when it reports false.
			return;
		}

		// Only when permissions are not denied and boot-from is 7 are the date saved and the gift
		// history removed.
		if (!mPermissionCtrl.isPermissionDenied(getApplicationContext())) {
			if (tnaBootFrom == 7) {
				DateSaveUtils.setDateSave(getApplicationContext());
				GiftUtil.removeGiftHistory(getApplicationContext());
			}
		}

        // Only an OutOfMemoryError from inflation is caught; the inherited mIsOutOfMemory flag is
        // checked right after the fallback and stops creation when set.
        try {
            // 端末種別に応じたレイアウトを生成
			final FrameLayout layout = findViewById(R.id.content_main);
			// Clearing content_main first means a repeated continueOnCreate does not stack a
			// second inflated layout.
			layout.removeAllViews();
			mMainRoot = findViewById(R.id.main_root);
			// Both layouts host a fragment with the same id top_screen_fragment, which is cast to
			// the device-specific type; only the matching field is set.
			if (DeviceInfo.getDeviceInfo(this).isFP()) {
				getLayoutInflater().inflate(R.layout.main_fp, layout);
				mTopScreenFragmentFP = (TopScreenFragmentFP) getSupportFragmentManager().findFragmentById(R.id.top_screen_fragment);
			} else {
				getLayoutInflater().inflate(R.layout.main, layout);
				mTopScreenFragment = (TopScreenFragment) getSupportFragmentManager().findFragmentById(R.id.top_screen_fragment);
			}
			// From API 28 the window may draw into the short-edge display cutout, and home_root
			// receives window insets through BaseActivity.WindowInsetsListener.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				Window window = getWindow();
				WindowManager.LayoutParams attrs = window.getAttributes();
				attrs.layoutInDisplayCutoutMode
						   = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(attrs);
				LinearLayout homeRoot = (LinearLayout) findViewById(R.id.home_root);
				homeRoot.setOnApplyWindowInsetsListener(new BaseActivity.WindowInsetsListener());
			}
        } catch (OutOfMemoryError e) {
        	setContentViewOutOffMemroyExecution();
        }

        if (mIsOutOfMemory){
            return;
        }

        // Looked up only after inflation because the progress overlay belongs to the inflated
        // layout; setMainProgressBarVisibility and the fragment-init receiver do nothing while it
        // is null.
        mMainProgress = findViewById(R.id.main_progress);

		// 初期化処理の二重呼び出しを防ぐ
		mIsSkipInit = true;
		// The action bar is built here without recreating the menu; init and the server callbacks
		// call setupActionBar(true) later.
		setupActionBar(false);

        // ActivityにIntentが来ている場合の処理
        Intent aIntent = getIntent();
        // 履歴からの起動でないか
        if ((aIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) <= 0) {
            // Only when not relaunched from recents is the previous content id reset and, for the
            // GALA_ACTION_VIEW action, the link URI captured; a recents relaunch therefore does
            // not replay an old web link.
            CommonUtils.resetPreviousContentId();
        	// Webブラウザ連携の場合
        	if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(aIntent.getAction())) {
        		mUri_Received_From_Web = getIntent().getData();
        	}
        }

		// Starts empty; getStringExtra may replace it with null, which the "Widget_Start".equals
		// checks below tolerate.
		String strWidgetStart = ""; // 動作を判別する文字列を初期化
		// SH4Uウィジェットデータを受信
		Intent intent = getIntent(); // Intent起動した場合Intentを取得する
		if (intent != null) {
			strWidgetStart =
					  intent.getStringExtra("sharp.jp.android.makersiteappli.service"); // 動作情報を取得
		}

		// This agreement flag is checked before the other two; while it is unset every launch goes
		// to the agreement screen and creation stops.
		if (PreferenceUtils.getEulaMyAQUOSKey(getApplicationContext()) == false) {
			if ("Widget_Start".equals(strWidgetStart)) {
				// ウィジェットから来た場合,eulaを直接表示する
				showEULA(1);
			} else {
				// ランチャー起動から来た場合
				showEULA(0);
			}
			return;
		}

		boolean isWidgetEulaKey = PreferenceUtils.getWidgetEulaKey(getApplicationContext());
		boolean isEulaKey = PreferenceUtils.getEulaKey(getApplicationContext());

		// Decision table for the remaining flags: a Widget_Start launch with the widget EULA
		// unaccepted shows mode 1 whether or not the main EULA is accepted; a non-widget launch
		// without the main EULA shows mode 0; every other combination starts analytics and
		// proceeds. Example: main EULA false, widget EULA true, Widget_Start falls through to
		// analytics.
		if (isEulaKey == true && isWidgetEulaKey == false &&
				"Widget_Start".equals(strWidgetStart)) {
			// ウィジェットから来た場合
			// eulaを直接表示する
			showEULA(1);
			return;
		}
		if (isEulaKey == false && isWidgetEulaKey == false &&
				"Widget_Start".equals(strWidgetStart)) {
			// ウィジェットから来た場合
			// eulaを直接表示する
			showEULA(1);
			return;
		} else if (isEulaKey == false && "Widget_Start".equals(strWidgetStart) == false) {
			// ランチャー起動から来た場合
			showEULA(0);
			return;
		} else {
			GoogleAnalytics2.getInstance(this).start(); // tna start
		}

        // Web連携のチェックと検索文字の取得
        checkReceivedFromWeb();
        // A TEXT_SEARCH extra hands off to ListContentActivity with CONTEN_ACTION 2 and returns
        // before init, leaving mIsSkipInit true so continueOnResume will not call init either;
        // continueOnResume repeats the same hand-off.
        String textSearch = getIntent().getStringExtra("TEXT_SEARCH");
        if (!TextUtils.isEmpty(textSearch)) {
            Intent toListContentIntent =
                      new Intent(getApplicationContext(), ListContentActivity.class);
            toListContentIntent.putExtra("CONTEN_ACTION", 2);
            toListContentIntent.putExtra("TEXT_SEARCH", textSearch);
            startActivityWithIntent(toListContentIntent);
            return;
        }

        // 初期化処理本体
        init();
        // mIsSkipInit is cleared only once init has run; from then on continueOnResume relies on
        // mIsInit.
        mIsSkipInit = false;
        // ローカルブロードキャスター経由でログイン成功時のイベント受け取りを準備する
        LocalBroadcastManager.getInstance(this).registerReceiver(
                  mLoginSuccessEventReceiver,
                  new IntentFilter("LOGIN_SUCCESS_EVENT"));

		// The softkey guide is set up last, after the login receiver, and only on FP devices.
		if (DeviceInfo.getDeviceInfo(this).isFP()) {
			mFpApiWrapper = new FpApiWrapper();
			mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
		}
    }

	/**
	 * Runs continueOnResume only when the audio, general and phone checks all pass, evaluated in
	 * that order with short-circuiting. It is entered from onStart, onRequestPermissionsResult and
	 * request code 999, so a grant that completes later resumes the flow.
	 */
	private void continueOnResumeAfterChecking() {
		// 権限が不足していれば以降のチェックは行わない
		if (mPermissionCtrl.checkAudioPermission()
				&& mPermissionCtrl.checkPermission()
				&& mPermissionCtrl.checkPhonePermission()) {
			continueOnResume();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Re-evaluates all three checks whatever the grant results were, so any remaining denial
		// leaves continueOnResume unrun.
		continueOnResumeAfterChecking();
	}

	/**
	 * Per-start work: analytics tracking, a pending text-search hand-off, drawing the top view
	 * from local data, and choosing between closing the progress dialog and calling init. A
	 * pending web URI stops it right after the meta-view source is recorded.
	 */
	private void continueOnResume() {
		// Web連携データがある場合は以降の処理をスキップする
		GoogleAnalytics2.getInstance(this).setMetaViewActionFrom(getIntent());
		if (mUri_Received_From_Web != null) {
			return;
		}

		if (mIsOutOfMemory){
            return;
        }

		// Uses CommonUtils.hasSDCard, unlike the inherited check in continueOnCreate.
		if (!CommonUtils.hasSDCard()) {
			return;
		}

		// Analyticsセッション開始
		GoogleAnalytics2 analytics2 = GoogleAnalytics2.getInstance(this);

		int tnaBootFrom = getIntent().getIntExtra("ext_tna_boot_from", 0);
		CommonUtils.logDebug(LOG_TAG, "TNA onResume: boot_from:" + tnaBootFrom);

		// Trace for boot-from 3: on the first pass the flag is false, so WIDGET1X is recorded, the
		// flag is set and the VIEW block below is skipped; on each later pass the flag is true, is
		// reset here, and the VIEW block records VIEW and sets it again. Values 6 and 7 follow the
		// same toggle without WIDGET1X.
		if (tnaBootFrom == 3) {
			if (!mWidgetStartStatus) {
				analytics2.setMetaViewAction(
						  GoogleAnalytics2.TrackingAction.WIDGET1X);
				mCurrentPlace1 = GoogleAnalytics2.Place1.TOP;
				mWidgetStartStatus = true;
			} else {
				// metaviewflagの初期化のみ
				mWidgetStartStatus = false;
			}
		} else if (tnaBootFrom == 6 || tnaBootFrom == 7) {
			if (!mWidgetStartStatus) {
				mCurrentPlace1 = GoogleAnalytics2.Place1.TOP;
				mWidgetStartStatus = true;
			} else {
				// metaviewflagの初期化のみ
				mWidgetStartStatus = false;
			}
		}

		// For other boot-from values the flag is false only on the first pass after
		// continueOnCreate resets it, so VIEW is recorded once and later passes only resend the
		// page view with the kept place.
		if (!mWidgetStartStatus) {
			analytics2.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW); // VIEW
			mWidgetStartStatus = true;

			// Only TOP and SH4U are copied from the tracker; any other place leaves mCurrentPlace1
			// unchanged.
			GoogleAnalytics2.Place1 currentTna = analytics2.getPlace1();
			if (currentTna == GoogleAnalytics2.Place1.TOP) {
				mCurrentPlace1 = GoogleAnalytics2.Place1.TOP;
			} else if (currentTna == GoogleAnalytics2.Place1.SH4U) {
				mCurrentPlace1 = GoogleAnalytics2.Place1.SH4U;
			}
		}
		// The page view is sent on every pass that reaches this point, whichever branch ran above.
		analytics2.setPlace1(mCurrentPlace1);
		analytics2.trackPV();

        // テキスト検索時の動作
        String strTextSearch = getIntent().getStringExtra("TEXT_SEARCH");
        if (!TextUtils.isEmpty(strTextSearch)) {
            Intent intent
                  = new Intent(getApplicationContext(), ListContentActivity.class);
            intent.putExtra("CONTEN_ACTION", 2);
            intent.putExtra("TEXT_SEARCH", strTextSearch);
            startActivityWithIntent(intent);
            return;
        }


		// The local redraw happens only on a non-first run before the fragment has broadcast
		// init-finished; a missing fragment ends the whole method, skipping the init decision
		// below too.
		if (!mIsFragmentInitiated && !mIsFirstTimeRun) {
			if (DeviceInfo.getDeviceInfo(this).isFP()) {
				if (mTopScreenFragmentFP == null) {
					return;
				}
				mTopScreenFragmentFP.createViewFromLocal();
			} else {
				if (mTopScreenFragment == null) {
					return;
				}
				mTopScreenFragment.createViewFromLocal();
			}
		}

		// 初期化済みまたはスキップ中の場合
		if (mIsSkipInit || mIsInit) {
			// With init done, the progress dialog is closed when offline, or when online only on a
			// non-first run whose fragment has not yet finished; during an online first run it is
			// left open here.
			if (mIsInit) {
				if (CommonUtils.isNetworkConnected(getApplicationContext())) {
					// オンラインの場合で非初回起動時
					if (!mIsFragmentInitiated && !mIsFirstTimeRun) {
						cancelProgressDialog();
					}
				} else {
					// オフラインの場合
					cancelProgressDialog();
				}
			}
		} else {
			// 未初期化の場合
			init();
		}
	}

	/**
	 * Webブラウザからの連携を受けたかチェックを行う<br>
	 * 受けていたら各種処理を行い、mUri_Received_From_Webをnullに戻す
	 */
	private void checkReceivedFromWeb() {
		// Reads the value, content_id and launch_ref query parameters. With value or content_id
		// present it records the referrer as "schema_" plus launch_ref, or "schema_np", and
		// dispatches; with both empty it drops the URI. Example: content_id=5 and launch_ref=x
		// hides the root view, sets referrer "schema_x" and transits to content 5.
		if (mUri_Received_From_Web != null) {
			String strValue
				  = mUri_Received_From_Web.getQueryParameter("value");
			String strContentId
				  = mUri_Received_From_Web.getQueryParameter("content_id");
			String strLaunchReflect
				  = mUri_Received_From_Web.getQueryParameter("launch_ref");

			if (!TextUtils.isEmpty(strValue) || !TextUtils.isEmpty(strContentId)) {
				if (!TextUtils.isEmpty(strContentId)) {
					// コンテンツID指定時はトップ画面を非表示にする
					setComponentVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(strLaunchReflect)) {
					GalapagosApplication.setReferrerInfo("schema_" + strLaunchReflect);
				} else {
					GalapagosApplication.setReferrerInfo("schema_np");
				}

				processStartingAppFromWeb(strValue, strContentId);
			} else if (TextUtils.isEmpty(strValue) && TextUtils.isEmpty(strContentId)) {
				// Clearing it lets continueOnResume proceed, since a non-null URI stops it early.
				mUri_Received_From_Web = null;
			}
		}
	}

	/**
	 * A new intent replaces the stored URI with its data, even when null, and rechecks it;
	 * getIntent still returns the launching intent, so later boot-from and TEXT_SEARCH lookups see
	 * the original extras.
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		mUri_Received_From_Web = newIntent.getData();
		CommonUtils.resetPreviousContentId();

		// Web連携のチェック
		checkReceivedFromWeb();
	}

	/**
	 * Routes request codes: 0 follows the stored link's content_id after a successful result, 1000
	 * resumes creation after the splash, 999 reruns the permission checks, and 1002 refreshes data
	 * once usage-stats access is granted. Other codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 0: {
				if (resultCode == RESULT_OK) {
					// Web連携のコンテンツIDがあれば遷移する
					if (mUri_Received_From_Web != null) {
						String strContentId = mUri_Received_From_Web.getQueryParameter(
								  "content_id");

						if (TextUtils.isEmpty(strContentId) == false) {
							// mIsPause is set before transiting so the version-check listener
							// ignores results that arrive meanwhile.
							mIsPause = true;
							mUri_Received_From_Web = null;
							CommonUtils.transitScreenById(TopActivity.this,
									strContentId, true, new AsyncTaskListener() {
										@Override
										public void onNotify(Result aMResult) {
											// exec nothing.
										}
									});
						} else {
							mUri_Received_From_Web = null;
						}
					}
				}
				break;
			}
			case 1000: {
				// Runs regardless of resultCode, so backing out of the splash still continues
				// startup.
				continueOnCreate();
				break;
			}

			case 999 : {
				continueOnResumeAfterChecking();
				break;
			}

			case 1002 : {
				// The refresh runs only on M or higher with usage-stats access granted; the
				// refresh guard is cleared first so refreshTopDataFromServer does not turn the
				// call away.
				if (CommonUtils.isMorHigher()) {
					if (CommonUtils.hasUsageStatsPermission(getApplicationContext())) {
						mIsRefreshingServerData = false;
						setMainProgressBarVisibility(true);
						refreshTopDataFromServer();
						refreshCommonData();
					}
				}
				break;
			}

			default: {
				break;
			}
		}
	}

	/**
	 * Webブラウザから起動された際の処理。
	 *
	 * @param inValueID アイテムID
	 * @param inValueContentID コンテンツID
	 */
	private void processStartingAppFromWeb(String inValueID, String inValueContentID) {
		// value takes precedence: it starts login with the value and keeps the URI, which
		// onActivityResult with request code 0 later reads for content_id; otherwise content_id
		// alone transits directly and the URI is cleared first.
		if (!TextUtils.isEmpty(inValueID)) {
			mIsPause = true;
			CommonUtils.startLoginForResult(this,
				"", inValueID, true);
		} else if (!TextUtils.isEmpty(inValueContentID)) {
			mIsPause = true;
			mUri_Received_From_Web = null;
			CommonUtils.transitScreenById(TopActivity.this,
					inValueContentID, false, new AsyncTaskListener() {
						@Override
						public void onNotify(Result result) {
							// On FP devices the error message "content_data is null" arms the
							// scheme retry, and the message is then blanked.
							if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()
									  && result.getErrorMsg() == "content_data is null") {
								mIsNeedLaunchSchemeRetry = true;
								result.setErrorMsg("");
							}
						}
					});
		}
	}

	/**
	 * 初期化処理<br>
	 * 初回起動チェック後、保有バージョン情報の取得および初回起動チェックによって異なる処理を行う
	 */
	private void init() {
		// The run counts as first when the stored first-run flag says so or the stored application
		// version is not "STEP6"; "STEP6" is then stored, so a different stored marker replays the
		// first-run path once.
		mIsFirstTimeRun = PreferenceUtils.getFirstTimeRun(getApplicationContext());
		if (!mIsFirstTimeRun) {
			mIsFirstTimeRun = !PreferenceUtils.getApplicationVersion(getApplicationContext()).equals("STEP6");
		}
		PreferenceUtils.saveApplicationVersion(getApplicationContext(), "STEP6");

		// mIsInit is set before the network check, so an offline first run still counts as
		// initialised and neither continueOnResume nor onRestart calls init again.
		mIsInit = true;

		if (mIsFirstTimeRun) {
			// 初回起動の場合
			if (!isNetworkConnected(false)) {
				mDialogManager.show_ui_error_19(this);
				return;
			}

			// 時間がかかるため適当なタイミングで閉じさせる用にダイアログ表示
			showProgressDialog(R.string.MSG_034);
			// First-run data goes through the cache-enabled fetch that also stores the info update
			// time and redraws from local data.
			getAndSaveTopDataFromServer();
		} else {
			// 初回起動でない場合
			setupActionBar(true);
			// A non-first run reads stored top data, passing "100"; on FP devices the result fills
			// only the bottom and forehead menus, and on other devices it is only logged.
			GalapagosApplication.mGalapagosService.getTopScreenDataFromLocal(
				getApplicationContext(), new AsyncTaskListener() {
					@Override
					public void onNotify(Result mResult) {
						if (CommonUtils.hasErrorInResult(mResult)) {
							CommonUtils.logInfo(LOG_TAG,
								"[createViewFromLocal->onNotify] is error. index:");
							return;
						}
						if (mResult.getResult() instanceof TopScreenContent) {
							CommonUtils.logInfo(LOG_TAG,
								"[createViewFromLocal->onNotify] is not error. index:");
							if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
								if (mTopScreenFragmentFP == null) {
									return;
								}
								mTopScreenFragmentFP.setBottomDataFp(mResult);
								mTopScreenFragmentFP.setForeheadMenuDataFp(mResult);
							}
						}
					}
				}, "100");
		}
	}

	/**
	 * サーバからTOP画面のデータを取得し、保存する
	 */
	private void getAndSaveTopDataFromServer() {
		// Returns when a fetch started here is still waiting for its response.
		if (mGetTopScreenDataByTimerIsRunning) {
			return;
		}

		mGetTopScreenDataByTimerIsRunning = true;

		// When an earlier fetch succeeded, the dialog is closed before the repeat fetch rather
		// than waiting for it.
		if (mGetTopScreenDataByTimerSuccess) {
			// Progressダイアログを黙って隠す
			cancelProgressDialog();
		}

		getTopScreenDataFromServer(new AsyncTaskListener() {
			@Override
			public void onNotify(Result mResult) {
				// 画面遷移済みのときはスルー
				if (isFinishing()) {
					mGetTopScreenDataByTimerIsRunning = false;
					return;
				}
				if (mResult != null) {
					// A null content ends the callback after clearing the guard, without redrawing
					// or saving.
					TopScreenContent content = (TopScreenContent)mResult.getResult();
					if (content == null) {
						mGetTopScreenDataByTimerIsRunning = false;
						return;
					}
					// Order matters: splash flags are updated before the view is redrawn from
					// local data, then the info update time is stored for later
					// checkNewOnActionBar comparisons.
					setupActionBar(true);
					splashLastUpdateCheck(content);
					createViewFromLocal(0);
					// 情報更新日時の保存
					PreferenceUtils.saveInfoLastUpdate(getApplicationContext(),
						 content.getInfoLastUpdate());

					mGetTopScreenDataByTimerSuccess = true;
					mGetTopScreenDataByTimerIsRunning = false;
				}

				mGetTopScreenDataByTimerIsRunning = false;
				// On FP devices the bottom and forehead menus are filled from the same result once
				// the guard is cleared.
				if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
					if (mTopScreenFragmentFP == null) {
						return;
					}
					mTopScreenFragmentFP.setBottomDataFp(mResult);
					mTopScreenFragmentFP.setForeheadMenuDataFp(mResult);
				}
			}
		}, true);
	}

	/**
	 * ローカルのデータからTOP画面の表示を作成する
	 *
	 * @param aMode 未使用
	 */
	private void createViewFromLocal(int aMode) {

		// aMode is ignored; the call only delegates to whichever fragment exists for this device
		// type.
		if (DeviceInfo.getDeviceInfo(this).isFP()) {
			if (mTopScreenFragmentFP == null) {
				return;
			}
            mTopScreenFragmentFP.createViewFromLocal();
		} else {
			if (mTopScreenFragment == null) {
				return;
			}
			mTopScreenFragment.createViewFromLocal();
		}
	}

	/**
	 * 同意確認画面へ遷移する
	 */
	protected void showNewAgreement() {
		// Sends Launcher boot-from 1 with EX_HAS_NEW_AGREEMENT and finishes this activity.
		Intent intent = new Intent(getApplicationContext(), Launcher.class);
		intent.putExtra("ext_boot_from", 1);
		intent.putExtra("EX_HAS_NEW_AGREEMENT", true);
		startActivityWithIntent(intent);
		finish();
	}

	/**
	 * 新たに同意確認が必要か否かを判定する
	 *
	 * @return　同意が必要な場合はtrue、そうでない場合はfalseを返す。
	 */
	protected boolean hasNewUserAgreement(String aUpdate) {
		// Compares update strings character by character, so for example "9" sorts after "10". An
		// empty input never asks; the first value seen is stored without asking; only a strictly
		// greater value is stored and asks. Example: stored "0100" and new "0200" returns true and
		// stores "0200"; an equal or smaller value returns false.
		String strDate = aUpdate;

		if (TextUtils.isEmpty(strDate)) {
			return false;
		}

		// 未保存の場合は保存のみ行う
		if (TextUtils.isEmpty(
				PreferenceUtils.getlastTermUpdate(getApplicationContext()))) {
			PreferenceUtils.savelastTermUpdate(getApplicationContext(), strDate);
			return false;
		}

		// 新しい日時の場合は保存して同意を求める
		if (strDate.compareTo(
				PreferenceUtils.getlastTermUpdate(getApplicationContext())) > 0) {
			PreferenceUtils.savelastTermUpdate(getApplicationContext(), strDate);
			return true;
		}

		return false;
	}

	/**
	 * サーバからTOP画面の各データを取得し直し、更新する
	 */
	public void refreshTopDataFromServer() {
		// 連打対策
		if (mIsRefreshingServerData) {
			// A second call while one is running only hides the progress bar; the callback never
			// clears mIsRefreshingServerData, so callers reset it before calling again, as
			// onActivityResult, checkUpdateOfContents and the login receiver do.
			setMainProgressBarVisibility(false);
			return;
		}
		mIsRefreshingServerData = true;
		// Fragment data is cleared before the fetch, so the top view stays empty until the
		// callback redraws it.
		clearData();
		getTopScreenDataFromServer(new AsyncTaskListener() {
			@Override
			public void onNotify(Result mResult) {
				// 画面遷移済みのときはスルー
				if (isFinishing()) {
					return;
				}
				if (mResult != null) {
					TopScreenContent content = (TopScreenContent) mResult.getResult();
					// With no content the progress bar is hidden and the rest is skipped.
					if (content == null) {
						setMainProgressBarVisibility(false);
						return;
					}
					// Splash flags are updated before the redraw so the fragment reads the current
					// splash state from preferences.
					splashLastUpdateCheck(content);
					if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
						if (mTopScreenFragmentFP == null) {
							return;
						}
						mTopScreenFragmentFP.createViewFromLocal();
					} else {
						if (mTopScreenFragment == null) {
							return;
						}
						mTopScreenFragment.createViewFromLocal();
					}
					// 情報更新日時の保存
					PreferenceUtils.saveInfoLastUpdate(getApplicationContext(),
						 content.getInfoLastUpdate());

					// Caching starts after the redraw and runs only if its latch is not already
					// set.
					startContentCacheProcess();
					if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
						if (mTopScreenFragmentFP == null) {
							return;
						}
						mTopScreenFragmentFP.setBottomDataFp(mResult);
						mTopScreenFragmentFP.setForeheadMenuDataFp(mResult);
					}
					// The menu is recreated last, after any FP menu data has been set.
					setupActionBar(true);
				}
			}
		}, true);
	}

	/**
	 * データを初期化処理
	 */
	private void clearData() {
		if (mTopScreenFragment != null) {
			mTopScreenFragment.clearData();
		}

		if (mTopScreenFragmentFP != null) {
			mTopScreenFragmentFP.clearData();
		}
	}


	/**
	 * サーバからトップ画面のデータを非同期処理で取得する
	 *
	 * @param inAsyncTaskListener
	 * @param inIsCache true:キャッシュを使う false:使わない
	 */
	private void getTopScreenDataFromServer(
			AsyncTaskListener inAsyncTaskListener, boolean inIsCache) {

		// The request parameters come from createTopParams for this device type; inIsCache is
		// passed to the service unchanged.
		CommonUtils.logDebug(LOG_TAG, "getTopScreenDataFromServer is called.");

		ArrayList<Integer> params = createTopParams();
		GalapagosApplication.mGalapagosService.getTopScreenData(
			  inIsCache,params, inAsyncTaskListener);
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Rewrites the stored license state when LogManagerUtils reports that it needs repair.
		if(LogManagerUtils.needRepair(getApplicationContext())) {
			StoringLogUtils.storingChangeLicense(getApplicationContext(), PreferenceUtils.getEulaKey(getApplicationContext()), true);
		}

		CommonUtils.resetEndActivityCount();

		//check audio permission
		//check permission
		mPermissionCtrl.attachActivity(this);
		// The controller is attached before the checks, so on every start continueOnResume runs
		// from onStart rather than onResume.
		continueOnResumeAfterChecking();
		// Asks the base class to focus the tab item whose binary data is "TOP_APP".
		TopDragItem topDragItem = new TopDragItem();
		topDragItem.setBinaryData("TOP_APP");
		super.RequestFocusTabItem(topDragItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// On restart, init runs if it never did; otherwise FP devices reopen the forced-update
		// dialog while the stored version still reports 1, so leaving and returning brings it
		// back.
		super.onRestart();
        if (mIsOutOfMemory){
            return;
        }
		if (!CommonUtils.hasSDCard()) {
			return;
		}

		// 初期化処理後
		if (!mIsInit) {
			init();
		} else {
			// 端末がFP系の場合のみ
			if(DeviceInfo.getDeviceInfo(this).isFP()) {
				if(mVersion != null) {
					if (mVersion.getNeedVersionUp() == 1) {
						showVersionUpConfirmDialog();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// ネイティブ広告の破棄
		destroyNativeAdList();
		// Stops ContentRetrieval if it is running and drops the reference before the receivers are
		// released.
		if (mContentRetrieval != null) {
			if (mContentRetrieval.isRunning()) {
				mContentRetrieval.stop();
			}
			mContentRetrieval = null;
		}

		// 初期化完了通知のイベントを解除
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentInitFinishedReceiver);

		// ログインイベントのレシーバを解除
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginSuccessEventReceiver);

		// Analytics teardown and the destroyed flag follow super.onDestroy; the flag mirrors the
		// false written in continueOnCreate.
		super.onDestroy();
		GoogleAnalytics2 analytics2 = GoogleAnalytics2.getInstance(this);
		if (analytics2 != null) {
			analytics2.destroy();
		}
		PreferenceUtils.saveIsDestroyApp(getApplicationContext(), true);
	}

	/**
	 * アクションバーセットアップ
	 *
	 * @param inNeedCreateMenu 再生成フラグ
	 */
	public void setupActionBar(boolean inNeedCreateMenu) {
		// Does nothing without an SD card; otherwise passes fixed flags to initActionBar, with
		// only the menu-recreation flag varying.
		if (!CommonUtils.hasSDCard()) {
			return;
		}

		initActionBar(inNeedCreateMenu,false,true, true, false, true);
	}

	@Override
	protected void showEULA(int aBootFrom) {
		// Launches Launcher with boot-from 2 and finishes. Mode 1 adds the Widget_Start marker and
		// the ids of every InfoWidgetProvider instance; a pending web URI is forwarded with the
		// GALA_ACTION_VIEW action so the link carries through the agreement step.
		Intent intent = new Intent(getApplicationContext(), Launcher.class);
		intent.putExtra("ext_boot_from", 2);

		if (aBootFrom == 1) {
			ComponentName componentName = new ComponentName(this, InfoWidgetProvider.class);
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			int[] ids = widgetManager.getAppWidgetIds(componentName);
			intent.putExtra("sharp.jp.android.makersiteappli.service", "Widget_Start");
			intent.putExtra("sharp.jp.android.makersiteappli.service_Array", ids);
		}

		if (mUri_Received_From_Web != null) {
			intent.setAction("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW");
			intent.setData(mUri_Received_From_Web);
		}
		startActivityWithIntent(intent);
		finish();
	}

	@Override
	protected void performUpdateCheck() {
		// Online it shows the progress dialog and reruns the version check; offline it shows error
		// 18. In both cases the cache latch is cleared and the stored ContentRetrieval update time
		// is set to "0".
		if (CommonUtils.isNetworkConnected(getApplicationContext())) {
			// 時間がかかるため適当なタイミングで閉じさせる用にダイアログ表示
			showProgressDialog(getString(R.string.MSG_034));
			checkVersionUp();
		} else {
			mDialogManager.show_ui_error_18();
		}

		// 処理実施後は必ずキャッシュ処理状態をクリアする
		mContentCacheProcess = false;
		PreferenceUtils.saveLastUpdateContentRetrieval(this, "0");
	}

	/**
	 * バージョンチェックを行う
	 */
	public void checkVersionUp() {
		// Clears the API version info, then requests version data. The listener ignores results
		// while paused, on error or when the result is not a Version; during the exit confirmation
		// it stores the result for the retry runnable in showProgressDialog, otherwise it hands it
		// to initFirstTime. The finally closes the progress dialog on every path.
		CommonUtils.logDebug(LOG_TAG, "checkVersioUp");

		// バージョンチェックでセットされたバージョン情報をクリアする
		GalapagosApplication.mGalapagosService.setApiVersionInfo(null);

		CommonUtils.logDebug(LOG_TAG, "checkVersioUp-path(1)");

		AsyncTaskListener listener = new AsyncTaskListener() {
			@Override
			public void onNotify(Result mResult) {
				try {
					// activityの状態を確認して一時的に停止状態にあるときはスルーする
					if (mIsPause) {
						return;
					}

					// エラーが起こっていた場合は終了
					if (hasErrorInResult(mResult, false)) {
						return;
					}
					// 戻り値がversionタイプでない場合終了
					if (!(mResult.getResult() instanceof Version)) {
						return;
					}
					// アプリ終了確認中の場合は保存するだけ
					if (mIsWantToEndApp) {
						// 再度再開されたときに使用する
						TopActivity.this.mResult = mResult;
					} else {
						initFirstTime(mResult);
					}
				}finally {
					cancelProgressDialog();
				}
			}
		};
		GalapagosApplication.mGalapagosService.getVersionUpData(listener);
	}

	/**
	 * バージョンアップの確認ダイアログを表示します。
	 */
	private void showVersionUpConfirmDialog() {
		// mVersion must already be set, which holds for the calls from initFirstTime and
		// onRestart. On FP devices declining opens the exit confirmation, whose runnable reopens
		// this dialog unless the activity is finishing; other devices pass no failure action.
		if (DeviceInfo.getDeviceInfo(this).isFP()) {
			Runnable successful = new Runnable() {
				@Override
				public void run() {
					CommonUtils.performVersionUp(TopActivity.this, mVersion);
				}
			};
			Runnable failure = new Runnable() {
				@Override
				public void run() {
					mDialogManager.showAskExitApp(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								showVersionUpConfirmDialog();
							}
						}
					});
				}
			};

			mDialogManager.showVersionUpConfirmFp(false, false, successful, failure, mVersion.getVersionUpMessage());
		} else {
			Runnable successful = new Runnable() {
				@Override
				public void run() {
					CommonUtils.performVersionUp(TopActivity.this, mVersion);
				}
			};
			mDialogManager.showVersionUpConfirm(false, false, successful, null, mVersion.getVersionUpMessage());
		}
	}

	/**
	 * 受信更新日のあたらしいものがないか更新
	 *
	 * @param aInfoLastUpdate
	 */
	public void checkNewOnActionBar(String aInfoLastUpdate){
		// Does nothing when either value is empty, so the first stored time must come from the
		// fetch callbacks; any difference, not only a newer value, sets the NEW flag and stores
		// the incoming time.
		if (TextUtils.isEmpty(aInfoLastUpdate)){
			return;
		}
		String strDate
				= PreferenceUtils.getInfoLastUpdate(getApplicationContext());
		if (TextUtils.isEmpty(strDate)){
			return;
		}
		// 異なっていたら更新
		if (aInfoLastUpdate.compareTo(strDate) != 0){
			PreferenceUtils.saveNewOnActionBar(getApplicationContext(), true);
			PreferenceUtils.saveInfoLastUpdate(getApplicationContext(), aInfoLastUpdate);
		}
	}

	@Override
	public void showProgressDialog(int inMessageId){
		// Opens a dialog only when none is showing, so repeated calls keep the first one. Back
		// cancels it, which sets mIsWantToEndApp and asks about exiting; the retry runnable clears
		// the flag and either reopens the dialog when no result is stored yet, or replays
		// initFirstTime with the result checkVersionUp saved meanwhile.
		if (mProgressDialog == null ||
				!mProgressDialog.isShowing()){
			try {
				mProgressDialog = ProgressDialog.show(
						this, "", getText(inMessageId));
				mProgressDialog.setCanceledOnTouchOutside(false);
				// 通信処理時の戻るボタンキャンセルを可能にする。
				mProgressDialog.setCancelable(true);
				// キャンセルが可能な設定なのでリスナーを追加する
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showAskExitAppInFirstInit();
					}

					private void showAskExitAppInFirstInit() {
						mIsWantToEndApp = true;

						Runnable retryRunnable = new Runnable() {
							@Override
							public void run() {
								mIsWantToEndApp = false;
								// Resultを保持していない場合はダイアログを再表示して待つ
								if (mResult == null) {
									showProgressDialog(R.string.MSG_034);
								} else {
									// 保持している場合はバージョン判定から再開
									initFirstTime(mResult);
								}
							}
						};
						mDialogManager.showAskExitApp(retryRunnable);
					}
				});
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError while building the dialog is logged and routed to
				// onLowMemory instead of being rethrown.
				LogUtils.logOufOffMemoryError();
				onLowMemory();
			}
		}
	}

	/**
	 *  初回起動時およびバージョンアップ検知初回時の処理<br>
	 *  バージョン情報を判断し、処理を分岐させる
	 *
	 * @param result
	 */
	protected void initFirstTime(Result result) {
		// The cast is unchecked here; both callers pass results already confirmed as Version. A
		// value of 1 forces the update dialog and wins over a new agreement, which in turn wins
		// over the top-data check.
		mVersion = (Version)
				  result.getResult();

		// バージョンアップが必須の場合
		if (mVersion.getNeedVersionUp() == 1) {
			// プログレスダイアログを取り消す
			cancelProgressDialog();
			// バージョンアップ確認ダイアログを表示
			showVersionUpConfirmDialog();
		} else if (hasNewUserAgreement(mVersion.getAppLastUpdate())) {
			// 新しい同意項目が追加されていないかチェック
			cancelProgressDialog();
			showNewAgreement();
		} else {
			// For value 2 the fragment receives the version first; a missing fragment ends the
			// method without the top-data check, and a paused activity also skips it.
			if (mVersion.getNeedVersionUp() == 2) {
				if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
					if (mTopScreenFragmentFP == null) {
						return;
					}
					mTopScreenFragmentFP.setVersion(mVersion);
				} else {
					if (mTopScreenFragment == null) {
						return;
					}
					mTopScreenFragment.setVersion(mVersion);
				}
				if (mIsPause) {
					return;
				}
				checkTopDataUpdate();
			} else {
				if (mIsPause) {
					return;
				}
				checkTopDataUpdate();
			}
		}
	}

	/**
	 * 最新のトップ画面のデータをセットする
	 */
	private void checkTopDataUpdate() {
		// Offline it returns at once without touching the progress dialog.
		if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
			// ネットワークに接続されていない場合
			return;
		}
		// Topコンテンツを取得する
		getTopScreenDataFromServer(new AsyncTaskListener() {
			@Override
			public void onNotify(Result mResult) {
				try {
					// A paused activity skips the handling, but the finally still closes the
					// dialog and requests the welcome point id.
					if (isPause()) {
						return;
					}
					cancelProgressDialog();

					if (hasErrorInResult(mResult, false)) {
						return;
					}

					// The content is wrapped in a RootScreenContent because both update checks
					// compare against that type.
					TopScreenContent content = ((TopScreenContent) mResult.getResult());

					RootScreenContent rootScreenContent = new RootScreenContent();
					rootScreenContent.setTopScreenContent(content);

					if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
						// スプラッシュ表示確認とデータ更新を行う
						// コンテンツ更新チェック
						checkUpdateOfContentsFP(rootScreenContent);
					} else {
						// スプラッシュ表示確認とデータ更新を行う
						// コンテンツ更新チェック
						checkUpdateOfContents(rootScreenContent);
					}
				} finally {
					// プログレスダイアログを取り消す
					cancelProgressDialog();

					GiftUtil.requestWelcomePointCidGet(getApplicationContext());
				}
			}
		}, false);
	}

	/**
     * TOPリクエスト送信パラメータ作成
     *
     * @return 送信パラメータ一覧
     */
    private ArrayList<Integer> createTopParams() {
        // Five shared ids come first, then one of two device lists; the FP list adds six and the
        // other twelve, so a request carries 11 or 17 ids in this order.
        ArrayList<Integer> params = new ArrayList<Integer>();

		params.add(92);
		params.add(90);
		params.add(12);
        params.add(20);
        params.add(80);

        if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            params.add(10);
            params.add(21);
            params.add(22);
            params.add(23);
            params.add(24);
            params.add(28);
        } else{
            params.add(93);
            params.add(94);
            params.add(14);
            params.add(28);
            params.add(21);
            params.add(22);
            params.add(23);
            params.add(24);
            params.add(26);
            params.add(25);
            params.add(15);
            params.add(91);
        }
        return params;
    }

    /**
	 * コンテンツ更新チェックを行う
	 *
	 * @param aContent 取得したTOP画面のデータ
	 */
	private void checkUpdateOfContents(RootScreenContent aContent) {
		// Splash state is settled first: when splash articles exist and the fragment reports a
		// splash update, the flag is turned on and the last-update of the first item of the first
		// splash article is stored; without splash articles the flag and time are cleared and any
		// open splash is closed. Then one action follows, in priority order: refresh, show the
		// splash, or mark NEW/UPDATE icons and start caching.
		boolean needRefreshContent = mTopScreenFragment.hasContentsUpdate(aContent);
		CommonUtils.logDebug(LOG_TAG, "checkUpdateOfContents(): needRefreshContent=" + needRefreshContent +
			" getSplashLastUpdate()=" + PreferenceUtils.getSplashLastUpdate(getApplicationContext()));

		// スプラッシュデータの保存
		boolean needShowSplash = false;
		if (aContent.getTopScreenContent() != null &&
			 mTopScreenFragment.hasFeatureContents(
				 aContent.getTopScreenContent().getSplashArticles())) {
			needShowSplash = mTopScreenFragment.hasSplashUpdate(aContent);
			if (needShowSplash) {
				// 更新有りかつスプラッシュ表示フラグをオンとする
				PreferenceUtils.saveSplashPopOn(getApplicationContext(), true);
				PreferenceUtils.saveSplashLastUpdate(getApplicationContext(),
					((Content) ((TopItem)aContent.getTopScreenContent().
						  getSplashArticles().get(0)).getItems().get(0)).getLastUpdate());
			}
		} else {
			// スプラッシュ表示フラグを無効にする
			PreferenceUtils.saveSplashPopOn(getApplicationContext(), false);
			// スプラッシュ更新日時初期化
			PreferenceUtils.saveSplashLastUpdate(getApplicationContext(), "");

			// スプラッシュが出ている場合は強制的に閉じる
			mTopScreenFragment.dismissDialogSplash();
		}

		// When both a refresh and a splash apply, only the refresh runs here; the splash flags
		// stored above remain set.
		if (needRefreshContent) {
			// アプリ内にあるTOP画面のデータが最新ではない場合、データを取り直す
			mIsRefreshingServerData = false;
			// The refresh guard is cleared so this forced refresh is not turned away.
			setMainProgressBarVisibility(true);
			refreshTopDataFromServer();
			refreshCommonData();
		} else if (needShowSplash) {
			GalapagosApplication.mGalapagosService.saveSplashContent(aContent);
			mTopScreenFragment.setSplashToLocal(getApplicationContext());
			// 表示切替
			mTopScreenFragment.showSplashDialog();
		} else {
			// NEW/UPDATEアイコン 更新
			mTopScreenFragment.markNewUpdate(aContent);
			startContentCacheProcess();
		}
	}

	/**
	 * コンテンツ更新チェックを行う[fp]
	 *
	 * @param aContent 取得したTOP画面のデータ
	 */
	private void checkUpdateOfContentsFP(RootScreenContent aContent) {
		// Same decision as checkUpdateOfContents against the FP fragment, but it returns first
		// when that fragment is null.
		if (mTopScreenFragmentFP == null) {
			return;
		}

		boolean needRefreshContent = mTopScreenFragmentFP.hasContentsUpdate(aContent);
		CommonUtils.logDebug(LOG_TAG, "checkUpdateOfContents(): needRefreshContent=" + needRefreshContent +
				" getSplashLastUpdate()=" + PreferenceUtils.getSplashLastUpdate(getApplicationContext()));

		// スプラッシュデータの保存
		boolean needShowSplash = false;
		if (aContent.getTopScreenContent() != null &&
				mTopScreenFragmentFP.hasFeatureContents(
						aContent.getTopScreenContent().getSplashArticles())) {
			needShowSplash = mTopScreenFragmentFP.hasSplashUpdate(aContent);
			if (needShowSplash) {
				// 更新有りかつスプラッシュ表示フラグをオンとする
				PreferenceUtils.saveSplashPopOn(getApplicationContext(), true);
				PreferenceUtils.saveSplashLastUpdate(getApplicationContext(),
						((Content) ((TopItem)aContent.getTopScreenContent().
								getSplashArticles().get(0)).getItems().get(0)).getLastUpdate());
			}
		} else {
			// スプラッシュ表示フラグを無効にする
			PreferenceUtils.saveSplashPopOn(getApplicationContext(), false);
			// スプラッシュ更新日時初期化
			PreferenceUtils.saveSplashLastUpdate(getApplicationContext(), "");

			// スプラッシュが出ている場合は強制的に閉じる
			mTopScreenFragmentFP.dismissDialogSplash();
		}

		if (needRefreshContent) {
			// アプリ内にあるTOP画面のデータが最新ではない場合、データを取り直す
			mIsRefreshingServerData = false;
			setMainProgressBarVisibility(true);
			refreshTopDataFromServer();
			refreshCommonData();
		} else if (needShowSplash) {
			GalapagosApplication.mGalapagosService.saveSplashContent(aContent);
			mTopScreenFragmentFP.setSplashToLocal(getApplicationContext());
			// 表示切替
			mTopScreenFragmentFP.showSplashDialog();
		} else {
			// NEW/UPDATEアイコン 更新
			mTopScreenFragmentFP.markNewUpdate(aContent);
			startContentCacheProcess();
		}
	}


	/**
	 * ContentRetrieval の起動
	 */
	private void startContentCacheProcess() {
		// Runs once until the latch is reset; ContentRetrieval is created lazily, and a running
		// instance is stopped and started again.
		if (mContentCacheProcess) {
			return;
		}
		mContentCacheProcess = true;

		if (mContentRetrieval == null) {
			mContentRetrieval = new ContentRetrieval(this);

		}
		if (mContentRetrieval.isRunning()) {
			mContentRetrieval.stop();
		}
		mContentRetrieval.start();
	}

	/**
	 * ActivityがPause()しているか否かの状態を返す
	 *
	 * @return PauseしているならTrue
	 */
	public boolean isPause() {
		return mIsPause;
	}

	/**
	 * TOP画面の表示状態を変更する<br>
	 * 未生成の場合は何もしない
	 * @param inSetting 表示状態をあらわす
	 * 					(View.INVISIBLE / View.VISIBLE / View.GONE)
	 */
	public void setComponentVisibility(int inSetting) {
		// Any int other than VISIBLE, INVISIBLE or GONE is ignored.
		if (inSetting != View.VISIBLE && inSetting != View.INVISIBLE && inSetting != View
			  .GONE){
			return;
		}
		if (mMainRoot == null){
			return;
		}
		mMainRoot.setVisibility(inSetting);
	}

	/**
	 * 引数の値に沿って、プログレスバーの表示状態を変更する
	 */
	private void setMainProgressBarVisibility(boolean inIsVisible) {
		if (mMainProgress == null){
			return;
		}
		// Showing brings the overlay in front of the fragment views.
		if (inIsVisible) {
            mMainProgress.setVisibility(View.VISIBLE);
            mMainProgress.bringToFront();
        } else {
            // Hiding logs memory info and, on FP devices, moves focus into the fragment only the
            // first time; the flag is set even when the fragment is absent, so the focus setup is
            // attempted at most once.
            mMainProgress.setVisibility(View.GONE);
            CommonUtils.viewMemoryInfo(this);

            //FP対応：フォーカス移動を有効にする
            if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() && !initMovedFocusFp) {
				if (mTopScreenFragmentFP != null) {
					mTopScreenFragmentFP.initMoveFocusFp();
				}
                initMovedFocusFp=true;
            }
        }
    }

	// 初期化処理完了通知のレシーバ
	private BroadcastReceiver mFragmentInitFinishedReceiver = new BroadcastReceiver() {

		// Marks the fragment initialised, then after 200 ms hides the progress bar and, when
		// offline, shows the fitting network error: error 19 on a first run, otherwise on FP
		// devices a one-time retry dialog when isMobileReject holds, else error 18. When online
		// with the scheme retry armed on FP, it offers need_retry_scheme once.
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (!mIsFragmentInitiated) {
				mIsFragmentInitiated = true;
			}
			// プログレスバー未生成時は何もしない
			if (mMainProgress == null){
				return;
			}

			// The delay runs on the progress view's handler; a null progress view skips both the
			// hiding and the error handling.
			mMainProgress.postDelayed(new Runnable() {
				@Override
				public void run() {
					setMainProgressBarVisibility(false);
					// ネットワークエラー時の処理
					if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
						// 初回起動時
						if (PreferenceUtils.getFirstTimeRun(getApplicationContext())) {
							mDialogManager.show_ui_error_19(TopActivity.this);
						} else {
							// 初回起動時以外
							boolean mobileReject = new FpApiWrapper().isMobileReject(getApplicationContext());
							if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
								// The retry dialog is offered once per activity, after which plain
								// error 18 shows. Its runnable replays the launch URI through
								// showEULA(0) for a GALA_ACTION_VIEW launch with boot-from 13 when
								// back online, shows error 19 if still offline, and otherwise runs
								// a full update check.
								if (mobileReject && mIsNeedNetworkAccessRetry) {
									Activity that = TopActivity.this;
									mDialogManager.show_ui_error_18(new Runnable() {
										@Override
										public void run() {
											if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(getIntent().getAction())
													  && getIntent().getIntExtra(
													  "ext_tna_boot_from", 0) == 13) {
												if (CommonUtils.isNetworkConnected
														  (getApplicationContext())) {
													mUri_Received_From_Web = getIntent().getData();
													showEULA(0);
												} else {
													mDialogManager.show_ui_error_19(that);
												}
											} else {
												performUpdateCheck();
											}
										}
									});
									mIsNeedNetworkAccessRetry = false;
								} else {
									// Without the retry, a GALA_ACTION_VIEW launch with boot-from
									// 13 that is still offline gets error 19 instead of 18.
									if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(getIntent().getAction())
											  && getIntent().getIntExtra("ext_tna_boot_from", 0) == 13) {
										if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
											mDialogManager.show_ui_error_19(TopActivity.this);
											return;
										}
									}
									mDialogManager.show_ui_error_18();
								}
							} else {
								// ネットワークエラーダイアログを表示する
								mDialogManager.show_ui_error_18();
							}
						}
					} else if(mIsNeedLaunchSchemeRetry && DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
						Activity that = TopActivity.this;
						// The retry acts only for a GALA_ACTION_VIEW launch with boot-from 13,
						// replaying the launch URI through showEULA(0) when online and showing
						// error 19 otherwise.
						mDialogManager.need_retry_scheme(new Runnable() {
							@Override
							public void run() {
								if ("sharp.jp.android.makersiteappli.GALA_ACTION_VIEW".equals(getIntent().getAction())
										  && getIntent().getIntExtra("ext_tna_boot_from", 0) == 13) {
									if (CommonUtils.isNetworkConnected
											  (getApplicationContext())) {
										mUri_Received_From_Web = getIntent().getData();
										showEULA(0);
									} else {
										mDialogManager.show_ui_error_19(that);
									}
								}
							}
						});
						mIsNeedLaunchSchemeRetry = false;
					}
				}
			}, 200);
		}
	};

	// ログインイベント
	private BroadcastReceiver mLoginSuccessEventReceiver = new BroadcastReceiver() {
		// After login, caching restarts even if it already ran, the progress bar shows, the
		// refresh guard is cleared, and fragment data is discarded and redrawn from local storage.
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			CommonUtils.logDebug(LOG_TAG, "[mLoginSuccessEventReceiver::onReceive] is called");
			// コンテンツキャッシュ処理を再実行する
			mContentCacheProcess = false;
			startContentCacheProcess();
			setMainProgressBarVisibility(true);

			// 更新処理のガードを解除する
			mIsRefreshingServerData = false;

			// データを全て破棄して作り直す
			clearData();
			if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
				if (mTopScreenFragmentFP == null) {
					return;
				}
				mTopScreenFragmentFP.createViewFromLocal();
			} else {
				if (mTopScreenFragment == null) {
					return;
				}
				mTopScreenFragment.createViewFromLocal();
			}
		}
	};

	/**
	 * Set the first time the progress bar is hidden on an FP device, so initMoveFocusFp is not
	 * repeated.
	 */
	private boolean initMovedFocusFp = false;

	/**
	 * スプラッシュの最終更新日で更新判断をして、
	 * スプラッシュ、新規更新のマークを出すか否か決める
	 */
	private void splashLastUpdateCheck(TopScreenContent content) {
		// Unlike checkUpdateOfContents, it compares the stored splash time with the first item's
		// last-update directly and writes only when they differ; with no content or no splash
		// articles it clears the flag and time and closes an open splash. A missing fragment
		// leaves preferences untouched. Example: stored "" and new "X" turns the flag on and
		// stores "X"; equal values change nothing.
		if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
			//最終更新日が同じでないなら、スプラッシュPOPは表示
			if (mTopScreenFragmentFP != null) {
				if (content == null ||
						!mTopScreenFragmentFP.hasFeatureContents(content.getSplashArticles())) {
					PreferenceUtils.saveSplashPopOn(getApplicationContext(), false);
					// スプラッシュ更新日時初期化
					PreferenceUtils.saveSplashLastUpdate(getApplicationContext(), "");

					// スプラッシュが出ている場合は強制的に閉じる
					mTopScreenFragmentFP.dismissDialogSplash();
				} else {
					if (!TextUtils.equals(PreferenceUtils.getSplashLastUpdate(getApplicationContext()),
							((Content) ((TopItem) content.getSplashArticles().get(0)).getItems().get(0)).getLastUpdate())) {
						PreferenceUtils.saveSplashPopOn(getApplicationContext(), true);
						PreferenceUtils.saveSplashLastUpdate(getApplicationContext(),
								((Content) ((TopItem) content.getSplashArticles().get(0)).getItems().get(0)).getLastUpdate());
					}
				}
			}
		} else {
			//最終更新日が同じでないなら、スプラッシュPOPは表示
			if (mTopScreenFragment != null) {
				if (content == null ||
						!mTopScreenFragment.hasFeatureContents(content.getSplashArticles())) {
					PreferenceUtils.saveSplashPopOn(getApplicationContext(), false);
					// スプラッシュ更新日時初期化
					PreferenceUtils.saveSplashLastUpdate(getApplicationContext(), "");

					// スプラッシュが出ている場合は強制的に閉じる
					mTopScreenFragment.dismissDialogSplash();
				} else {
					if (!TextUtils.equals(PreferenceUtils.getSplashLastUpdate(getApplicationContext()),
							((Content) ((TopItem) content.getSplashArticles().get(0)).getItems().get(0)).getLastUpdate())) {
						PreferenceUtils.saveSplashPopOn(getApplicationContext(), true);
						PreferenceUtils.saveSplashLastUpdate(getApplicationContext(),
								((Content) ((TopItem) content.getSplashArticles().get(0)).getItems().get(0)).getLastUpdate());
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On FP devices the first press of a ten-key starts tracking and is consumed, so onKeyUp
		// can treat the release as a click; repeats fall through to the checks below.
		if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
			if (CommonUtils.isTenkey(event.getKeyCode()) && event.getRepeatCount() == 0) {
				event.startTracking();
				return true;
			}

			// ページ送りキー入力時のスクロール
			if (keyCode == 133) {
				// Key codes 133 and 134 page the outer scroll view up or down without smooth
				// scrolling, only when it can still move that way; the key is consumed either way.
				ScrollView outerScrollView = (ScrollView) findViewById(R.id.outer_scroll);
				if (outerScrollView.canScrollVertically(-1)) {
					outerScrollView.setSmoothScrollingEnabled(false);
					outerScrollView.pageScroll(View.FOCUS_UP);
				}
				return true;
			}
			if (keyCode == 134) {
				ScrollView outerScrollView = (ScrollView) findViewById(R.id.outer_scroll);
				if (outerScrollView.canScrollVertically(1)) {
					outerScrollView.setSmoothScrollingEnabled(false);
					outerScrollView.pageScroll(View.FOCUS_DOWN);
				}
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only a tracked ten-key release on an FP device reaches the fragment and is consumed,
		// even when the fragment is null; any other release goes to the base class.
		if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()
				  && CommonUtils.isTenkey(event.getKeyCode())) {
			if (event.isTracking()) {
				if (mTopScreenFragmentFP != null) {
					mTopScreenFragmentFP.performClickForKeyFp(event);
				}
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}
}
