/*
 * Drives the top screen. onCreateView inflates one layout and keeps or hides its regions depending
 * on whether DeviceInfo reports an FP device. createViewFromLocal then loads stored
 * TopScreenContent through the application service, and createView hands that content to each
 * region's init method. Each region starts a downloader and reports back through a listener that
 * sets its own completion flag and calls sendFinishedMessage. That method broadcasts
 * FRAGMENT_INIT_FINISHED once every flag required for the device type is true. onStop and onStart
 * pause and resume downloaders and timers, guarded by the shared mIsPaused and mViewIsDestroyed
 * flags. Public comparison methods let the host activity decide whether newly fetched content
 * differs from what is shown.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.activity.WebViewActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.RootScreenContent;
import sharp.jp.android.makersiteappli.models.SocialItem;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DateSaveUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.AbstractViewFlipper;
import sharp.jp.android.makersiteappli.views.AdAreaViewFp;
import sharp.jp.android.makersiteappli.views.BannerListView;
import sharp.jp.android.makersiteappli.views.BottomLinearLayoutFp;
import sharp.jp.android.makersiteappli.views.BottomScrollBarView;
import sharp.jp.android.makersiteappli.views.ForeHeadMenuLinearLayoutFp;
import sharp.jp.android.makersiteappli.views.ProductInfoView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentView;
import sharp.jp.android.makersiteappli.views.TopFpPickupContentView;
import sharp.jp.android.makersiteappli.views.TopScreenViewFlipper;
import sharp.jp.android.makersiteappli.views.TopSplashDialogView;

// ###################################################################
// クラス概要
// ###################################################################
/**
 * トップ画面を表示するフラグメントクラスです。
 * <p>
 * このフラグメントクラスはトップアクティビティ画面で使用されます。
 * </p>
 */
public class TopScreenFragmentFP extends BaseFragment {

    // ===========================================================================
    // 定数
    // ===========================================================================
    /** ログタグ. */
    private static final String LOG_TAG = "TopScreenFragmentFP";

    /** フリッピングのタイマー時間(msec). */
    public static final int TIMER_PERIOD = 2500;

    /** 確認ダイアログの表示チェック間隔時間(msec). */
    private static final int CHECK_SHOW_TIMER_PERIOD = 1000;

    /** プロダクト情報の最大数. */
    private static final int PRODUCT_INFO_MAX = 9999;


    // ===========================================================================
    // メンバ変数
    // ===========================================================================
    /** スクロールバーのスライドアニメーションを実行済みかどうか. */
    private boolean mIsScrolled = false;
    
    /** トップ画面コンポーネントが初期化済みかどうか. */
    private boolean mIsInit = false;

    /** バナー表示用のタイマー. */
    private Timer mTimer;

    /** バナー表示のタイマーの処理時刻. */
    private long mTimerTickCountStart = 0;

    /** トップ画面のコンテンツ情報. */
    private TopScreenContent mTopScreenContent = null;

    /** バナー表示用のリスト. */
    private BannerListView mBannerListView;

    /** プロダクト情報表示用のリスト. */
    private ProductInfoView mProductInfoView;

    /** プロダクト情報の画像. */
    private ImageView mProductInfo;

    /** アド表示用のリスト. */
    private AdAreaViewFp mAdAreaView;

    /** プレビュー表示用のリスト. */
    private AbstractViewFlipper<Content> mTopBannerFlipper;

    /** ダイアログスプラッシュ用のリスト. */
    private TopSplashDialogView mTopDialogSplash;

    /** トップ画面のカテゴリー情報領域(SP). */
    private TopCategoryContentView mTopCategoryContentView;
    /** トップ画面の特集コンテンツ情報領域(FP). */
    private TopFpPickupContentView mTopFpPickupContentView;
    /** draggable scrollbar. */
    private BottomScrollBarView mBottomScrollBarView;

    /** バナー表示のリストの初期化が完了したかどうか. */
    private boolean mInitBannerListViewFinished = true;
    /** プロダクト情報表示のリストの初期化が完了したかどうか. */
    private boolean mInitProductInfoViewFinished = true;
    /** プレビュー表示のリストの初期化が完了したかどうか. */
    private boolean mTopViewFlipperFinished = false;
    /** ダイアログ表示のリストの初期化が完了したかどうか. */
    private boolean mTopDialogSplashFinished = false;
    /** カテゴリーコンテンツ表示のリストの初期化が完了したかどうか. */
    private boolean mCategoryContentFinished = false;
    /** FP特集コンテンツ表示のリストの初期化が完了したかどうか. */
    private boolean mFpPickupContentFinished = false;
    /** 下部スクロールバーの初期化が完了したかどうか. */
    private boolean mBottomScrollViewFinished = false;
    /** 外側のScroll. */
    private ScrollView mOuterScroll;
    /** シャドウのサイズ. */
    private int mScrollShadowSize;

    /** フラグメントのインデックス.(デバッグ用) */
    private Integer mIndex = null;
    
    /** Google Analytics 用オブジェクト. */
    private GoogleAnalytics2 ga2Obj = null;
    
    /** true：アプリがPause済 false：アプリが未Pause */
    private boolean mIsPaused = false;
    
    /** true：フラグメントのViewが破棄済み */
    private boolean mViewIsDestroyed = true;

    /** FP用のbottomLinearLayout */
    private BottomLinearLayoutFp mBottomLinearLayoutFp;

    /** FP用のforeHeadMenuLinearLayout */
    private ForeHeadMenuLinearLayoutFp mForeHeadMenuLinearLayoutFp;

    /** バージョンアップ情報 */
    private Version mVersion = null;

    /**
     * Shared click handler that opens MembersInfoActivity. Both the welcome area and the logged-in
     * area attach it: to the area view itself on SP, or to the top_member_focusframe view on FP.
     */
    private View.OnClickListener mOnClickListner = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MembersInfoActivity.class);
            startActivity(intent);
        }
    };

    /** インレポ促進ダイアログフラグメント. */
    private MarketInductionDialogFragment mMarketInductionDialogFragment = null;
    /** インレポ促進の表示チェック用タイマー稼働中フラグ　true：稼働中　false：停止中. */
    private boolean mIsTimerStarted = false;
    /** インレポ促進の表示チェック用タイマー. */
    private Timer mCheckShowPopTimer;
    
    /** 通知許可ダイアログフラグメント. */
    private NotificationAllowPointDialogFragment mNotificationAllowPointDialogFragment = null;

    // ===========================================================================
    // パブリックメソッドorオーバーライドメソッド
    // ===========================================================================
    @Override
    public void onCreate(Bundle bundle) {
        // The analytics object is fetched here, before any view exists, because the how-to-use
        // button and the banner and product click listeners all read ga2Obj.
        super.onCreate(bundle);
        ga2Obj = GoogleAnalytics2.getInstance(getActivity());

        // The "index" argument is used only in log lines. Without arguments mIndex stays null, and
        // the logs print "null".
        if (getArguments() != null) {
            mIndex = getArguments().getInt("index");
        } else {
            mIndex = null;
        }
        CommonUtils.logInfo(LOG_TAG, "[onCreate] is called. index:" + mIndex);
    }
    
    /**
     * Fragmentの初期化完了メッセージを送信する.<br>
     */
    private void sendFinishedMessage() {
        // Every region's completion path calls this, often more than once, so it only logs the
        // flags and re-evaluates them. The banner and product flags start true and the others
        // start false. On FP, neither initBannerView nor initProductInfoView runs, so their flags
        // keep that initial true.
        CommonUtils.logInfo(LOG_TAG,
            "mInitBannerListViewFinished = " + mInitBannerListViewFinished +
            ", mTopViewFlipperFinished = " + mTopViewFlipperFinished +
            ", mTopDialogSplashFinished = " + mTopDialogSplashFinished +
            ", mCategoryContentFinished = " + mCategoryContentFinished +
            ", mInitProductInfoViewFinished = " + mInitProductInfoViewFinished +
            ", mFpPickupContentFinished = " + mFpPickupContentFinished +
            ", mBottomScrollViewFinished = " + mBottomScrollViewFinished);

        // The device type picks which flags must all be true. FP needs the banner, flipper, splash
        // and pickup flags. SP needs the banner, product, flipper, splash, category and
        // bottom-scroll flags. For example, on FP the banner flag is already true, so the
        // broadcast waits only for the flipper, splash and pickup downloads.
        boolean mIsFinished = false;
        // FPか否か
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // FP モデルの場合
            mIsFinished = mInitBannerListViewFinished
                && mTopViewFlipperFinished
                && mTopDialogSplashFinished
                && mFpPickupContentFinished;
        } else {
            // SP モデルの場合
            mIsFinished = mInitBannerListViewFinished
                && mInitProductInfoViewFinished
                && mTopViewFlipperFinished
                && mTopDialogSplashFinished
                && mCategoryContentFinished
                && mBottomScrollViewFinished;
        }

        // The flags are never reset to false in this class. So once the condition holds, every
        // later call (for example a further category download completing) sends the broadcast
        // again.
        if (mIsFinished) {
            CommonUtils.logInfo(LOG_TAG, "[sendFinishedMessage] is called. index:" + mIndex);
            // The intent is sent through LocalBroadcastManager with only the action string and no
            // extras, so it reaches only receivers in this app registered for
            // "FRAGMENT_INIT_FINISHED".
            Intent intent = new Intent("FRAGMENT_INIT_FINISHED");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            // mBottomScrollBarView is nulled in onCreateView on FP, so this block runs only on SP.
            // mIsScrolled limits it to the first completed initialisation of this fragment
            // instance. The SP flipper start is nested inside it, so flipping also begins only
            // that once.
            if (mBottomScrollBarView != null && (mIsScrolled != true)) {
                mBottomScrollBarView.startSlideAnimationToLeft();
                mIsScrolled = true;

                // SP の場合のみトップ画面上部のビュー・フリッパーを有効化
                if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                    if (mTopBannerFlipper != null) {
                        // The flipper advances every 5000 ms. This interval is independent of
                        // TIMER_PERIOD, which paces the banner list rotation.
                        mTopBannerFlipper.setFlipInterval(5000);
                        mTopBannerFlipper.startFlipping();
                    }
                }
            }

            // SPのみ確認ダイアログの表示チェックを開始する
            if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            	// startCheckShowPopTimer guards itself against a running timer, so repeated
            	// broadcasts do not create a second check timer.
            	startCheckShowPopTimer();
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.logInfo(LOG_TAG, "[onCreateView] is called. index:" + mIndex);
        // The same layout serves both device types. The branches below hide or null whatever the
        // current type does not use.
        View v = inflater.inflate(R.layout.top_screen_fragment_fp, container, false);

        // On SP, the webview area blocks focus for its descendants, so the social WebView inside
        // it cannot take focus from the rest of the screen.
        if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            LinearLayout viewByAreaSp = (LinearLayout)v.findViewById(R.id.webview_area);
            viewByAreaSp.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // mOuterScroll is hidden in onStop on SP and made visible again in onStart, and its
        // pre-draw listener triggers the first visible-rank computation.
        mOuterScroll = (ScrollView)v.findViewById(R.id.outer_scroll);

        mAdAreaView = (AdAreaViewFp)v.findViewById(R.id.ad_area);
        mBannerListView = (BannerListView)v.findViewById(R.id.main_banner_list);
        mBottomScrollBarView = (BottomScrollBarView)v.findViewById(R.id.navi);
        // The four region views are looked up before the device check. On FP, two of them are then
        // hidden and nulled.
        mProductInfoView = (ProductInfoView)v.findViewById(R.id.top_product_info);
        //FPの場合はdraggable scrollbar及びプロダクト情報を消す
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // Nulling the fields on FP makes every later null check skip them:
            // sendFinishedMessage, clearData, onStart, tearDown and the update helpers.
            mBottomScrollBarView.setVisibility((View.GONE));
            mBottomScrollBarView = null;

            mProductInfoView.setVisibility(View.GONE);
            mProductInfoView = null;
            LinearLayout linearLayoutProductSectionTitle = (LinearLayout)v.findViewById(R.id.product_section_title);
            // The product section title sits outside ProductInfoView, so it has to be hidden
            // separately.
            linearLayoutProductSectionTitle.setVisibility(View.GONE);
        }
        // The layout view is a TopScreenViewFlipper, but the field holds it as the generic
        // AbstractViewFlipper of Content, so only the base-class methods are used here.
        mTopBannerFlipper = (TopScreenViewFlipper)v.findViewById(R.id.top_banner_flipper);
        LinearLayout indicator = (LinearLayout)v.findViewById(R.id.flip_indicator);
        // The dot indicator is passed to the flipper. topScreenLayoutCustomize later hides it on
        // FP.
        mTopBannerFlipper.setIndicator(indicator);

        // The splash dialog view is created in code rather than found in the layout, so it exists
        // on both device types, and mTopDialogSplash is never null after this point.
        mTopDialogSplash = new TopSplashDialogView(getActivity());

        // SP/FP・共通画面上部機能領域の初期化処理
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            //FPの場合のみ特集パネルの初期化処理
            mTopCategoryContentView = null;
            // Exactly one of the category view and the pickup view is non-null. Later methods use
            // that null check to do type-specific work without re-querying DeviceInfo.
            mTopFpPickupContentView = (TopFpPickupContentView)v.findViewById(R.id.top_fp_picup_content_area);
        } else {
            //SPの場合のみカテゴリーパネルの初期化処理
            mTopCategoryContentView = (TopCategoryContentView)v.findViewById(R.id.top_category_area);
            mTopFpPickupContentView = null;
        }

        // The dimension is converted to whole pixels once here, then used in onStart as the fading
        // edge length of the outer scroll.
        mScrollShadowSize = (int)getResources().getDimension(R.dimen.general_scroll_shadow_size);

        // The how-to-use button records an analytics event and opens WebViewActivity, passing the
        // same guide address in the EX_WEBVIEW_URL extra. On FP, its frame is hidden by
        // topScreenLayoutCustomize.
        View howtoUseBtn = v.findViewById(R.id.how_to_use);
        howtoUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GoogleAnalytics計測
                ga2Obj.trackWebtoEvent("https://guide.example/wp-content/uploads/2012/10/index.html", "direct");
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("EX_WEBVIEW_URL", "https://guide.example/wp-content/uploads/2012/10/index.html");
                startActivity(intent);
            }
        });
        
        // This is a one-shot pre-draw hook. It removes itself on the first pass, so
        // computeVisibleRank runs once, after the first layout, when the banner positions are
        // known.
        mOuterScroll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                ViewTreeObserver vto = mOuterScroll.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                mBannerListView.computeVisibleRank();
                // Returning false cancels this one frame. The next frame draws with the visible
                // rank already computed.
                return false;
            }
        });
        
        // The view now exists. Async callbacks and init methods check this flag, and onDestroyView
        // sets it back to true.
        mViewIsDestroyed = false;

        TextView recommendTitle = (TextView)v.findViewById(R.id.separator_banner_title);
        // The title text is set in code from a string resource, overriding any text in the layout.
        recommendTitle.setText(getActivity().getString(R.string.recommend_link_bar_title));
        
        // On FP, topScreenLayoutCustomize hides the SP-only regions of the freshly inflated view.
        // On SP it does nothing.
        topScreenLayoutCustomize(v);

        //FPの場合のみ下部メニューとforeheadmenuの初期化処理
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // These two FP fields stay null on SP. That makes setBottomDataFp and
            // setForeheadMenuDataFp do nothing there, and performClickForKeyFp usable only on FP.
            mBottomLinearLayoutFp = (BottomLinearLayoutFp)v.findViewById(R.id.bottom_menu_root_fp);
            mBottomLinearLayoutFp.setParentActivity(getActivity());
            mForeHeadMenuLinearLayoutFp = (ForeHeadMenuLinearLayoutFp)v.findViewById(R.id.top_forehead_menu_root_fp);
        }

        return v;
    }

    /**
     * 下部特集をセットする.<br/>
     * BottomLinearLayoutFPにセットする
     *
     * @param result データ
     */
    public void setBottomDataFp(Result result) {
        // This does nothing unless onCreateView ran on FP. The old items are cleared before the
        // new list is set, and the result object must hold a TopScreenContent, or the cast throws
        // ClassCastException.
        if (mBottomLinearLayoutFp != null) {
            // 下部特集情報の描画クリア
            mBottomLinearLayoutFp.clear();

            // 下部特集情報のリストセット
            mBottomLinearLayoutFp.setDataList(((TopScreenContent)result.getResult()).getListDragItemOfTile());

            // 下部特集部分を表示する
            mBottomLinearLayoutFp.startDownloader(Constants.ScreenType.TOP_SCREEN);
        }
    }

    /**
     * フォアヘッドメニューをセットする.<br>
     * ForeHeadMenuLinearLayoutFpにセットする
     *
     * @param result データ
     */
    public void setForeheadMenuDataFp(Result result) {
        // Log出力に使用
        String TAG = "TopScreenFragmentFP";

        // Like setBottomDataFp, this acts only on FP. The list is set first so that
        // hastForeHeadMenuData can decide visibility from the new data.
        if (mForeHeadMenuLinearLayoutFp != null) {
            // フォアヘッドメニュー情報の描画クリア
            mForeHeadMenuLinearLayoutFp.clear();

            // フォアヘッドメニュー情報のリストセット
            mForeHeadMenuLinearLayoutFp.setDataList(((TopScreenContent)result.getResult()).getListDragItemOfForeHeadMenu());

            // フォアヘッドメニュー部分を表示する(フォアヘッドメニューにコンテンツがあるか判断し表示・非表示を決定する)
            if (mForeHeadMenuLinearLayoutFp.hastForeHeadMenuData() == false) {
                // フォアヘッドメニューなしの場合
                CommonUtils.logDebug(TAG, "forehead menu is none. set VIEW.GONE");
                // With no forehead items, the whole row is removed from layout, so it takes no
                // space and initMoveFocusFp skips it as not visible.
                mForeHeadMenuLinearLayoutFp.setVisibility(View.GONE);
            } else {
                // フォアヘッドメニューありの場合
                CommonUtils.logDebug(TAG, "forehead menu is there. set VIEW.VISIBLE");
                // Visibility is set explicitly in both branches, so a row hidden by earlier empty
                // data reappears when items arrive.
                mForeHeadMenuLinearLayoutFp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 会員情報エリアを作成する.
     */
    private void createMembersInfoArea() {
        // When mIsInit is already true, the login call is skipped. createViewFromLocal sets
        // mIsInit before its callback reaches this method, so from that path this branch is always
        // taken. The login request therefore runs only from onStart before any content load has
        // begun.
        if (mIsInit) {
            hideMembersInfoArea();
            showHelloMemberView();
            return;
        }

        // The activity lookups below need the fragment's view to be attached.
        if (mViewIsDestroyed) {
            // Viewがすでに破棄されていた場合
            return;
        }

        // 前回アプリ利用時のIDとオートログイン状態を取得する
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getActivity());
        // The user counts as logged in if auto-login is on or a previous ID is stored. For
        // example, auto-login off with a stored ID still takes the login path, while auto-login
        // off with no ID shows the welcome area.
        if ((loginInfo.isAutoLogin()) || (!loginInfo.getId().equals(""))) {
            // ログイン済: オートログイン済 or 前回IDが空でない.
            // ログイン中を表示する
            hideMembersInfoArea();
            // The logged-in state is applied before the network result arrives. The listener then
            // replaces it with either the greeting contents or the welcome area.
            showHelloMemberView();

            // ログイン実行
            AsyncTaskListener listener = new AsyncTaskListener() {
                @Override
                public void onNotify(Result result) {
                    // A null result and an error result are treated alike: both fall back to the
                    // welcome area.
                    if ((result == null) || (CommonUtils.hasErrorInResult(result))) {
                        // 通信エラー時
                        // Welcomeを表示する
                        showWelcomeToShShowView();
                    } else {
                        // こんにちはを表示する.
                        LoginInfo loginInfo = (LoginInfo)result.getResult();
                        // On success, the Result holds a LoginInfo, and only its nickname and
                        // point count are shown.
                        showHelloMemberViewContents(loginInfo.getNickName(), loginInfo.getPoint());
                    }
                }
            };

            // The login call goes through the static service instance on GalapagosApplication. Its
            // listener may run after the fragment is paused, which is why the display methods
            // check mIsPaused.
            GalapagosApplication.mGalapagosService.login(listener);
        } else {
            // 未ログイン.
            // Welcomeを表示する
            showWelcomeToShShowView();
        }
    }

    /**
     * 会員情報エリアを非表示にする.
     */
    private void hideMembersInfoArea() {
        // The views are found through the activity, so this works only while the fragment's view
        // is attached to the activity's hierarchy.
        getActivity().findViewById(R.id.top_hello_member).setVisibility(View.GONE);
        getActivity().findViewById(R.id.top_welcome_to_shshow).setVisibility(View.GONE);

    }

    /**
     * ログイン中を表示する.
     */
    private void showHelloMemberView() {
        // Nothing changes while paused, so a login result arriving after onStop leaves the views
        // as they were.
        if (mIsPaused) {
            // すでにアプリがポーズされている場合はここで処理を抜ける
            return;
        }

        // Both the welcome view and the hello view end up GONE here, which is the same visible
        // result as hideMembersInfoArea, applied only when not paused.
        getActivity().findViewById(R.id.top_welcome_to_shshow).setVisibility(View.GONE);
        View view = getActivity().findViewById(R.id.top_hello_member);
        view.setVisibility(View.GONE);
    }

    /**
     * こんにちはを表示する.
     */
    private void showHelloMemberViewContents(String nickName, int point) {
        // This applies the same pause check as showHelloMemberView, and then delegates to it
        // before filling in the texts.
        if (mIsPaused) {
            // すでにアプリがポーズされている場合はここで処理を抜ける
            return;
        }

        showHelloMemberView();
        View view = getActivity().findViewById(R.id.top_hello_member);

        TextView nicknameView = (TextView)view.findViewById(R.id.members_nickname);
        // The nickname is shown followed by the R.string.mr suffix.
        nicknameView.setText(nickName + getString(R.string.mr));

        TextView pointView = (TextView)view.findViewById(R.id.members_points);
        // Concatenating with an empty string turns the int point count into its decimal text.
        pointView.setText("" + point);

        // FP puts the members click on the focus frame. SP makes the hello view itself clickable
        // and also shows the member menu label and the members-only campaign message.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            getActivity().findViewById(R.id.top_member_focusframe).setOnClickListener(mOnClickListner);
        } else {
            view.setOnClickListener(mOnClickListner);
            //「メンバーズメニューボタン」を表示する
            TextView memberMenuTextView = (TextView)view.findViewById(R.id.member_menu);
            memberMenuTextView.setVisibility(View.VISIBLE);

            // 会員向けのお知らせ
            String campaignMsgAuthed = PreferenceUtils.getHeaderMenu(getActivity()).getCampaignMsgAuthed();
            TextView msgView = (TextView)getActivity().findViewById(R.id.member_msg_authed);
            // TextUtils.isEmpty treats null and empty the same, so a missing campaign message
            // hides the text view rather than showing blank text.
            if (TextUtils.isEmpty(campaignMsgAuthed)) {
                msgView.setVisibility(View.GONE);
            } else {
                msgView.setVisibility(View.VISIBLE);
                msgView.setText(campaignMsgAuthed);
            }
        }
    }

    /**
     * WelcomeToShShowを表示する.
     */
    private void showWelcomeToShShowView() {
        // The destroyed check comes first, because everything below resolves views through the
        // activity.
        if (mViewIsDestroyed) {
            return;
        }

        View view = getActivity().findViewById(R.id.top_welcome_to_shshow);
        if (view == null) {
            // Each lookup returns early on null, before any visibility has changed, so a partial
            // layout is left untouched.
            return;
        }
        String campaignMsg = PreferenceUtils.getHeaderMenu(getActivity()).getCampaignMsg();
        TextView msgView = (TextView)getActivity().findViewById(R.id.campaign_msg);
        if (msgView == null) {
            return;
        }
        // The public campaign message follows the same empty-hides rule as the members-only
        // message.
        if (TextUtils.isEmpty(campaignMsg)) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            msgView.setText(campaignMsg);
        }

        // The greeting is hidden so that the welcome and greeting areas are never visible
        // together.
        getActivity().findViewById(R.id.top_hello_member).setVisibility(View.GONE);
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            getActivity().findViewById(R.id.top_member_focusframe).setOnClickListener(mOnClickListner);
        } else {
            view.setOnClickListener(mOnClickListner);
        }
        // The welcome view is set to GONE last, after its text and click listener are prepared.
        view.setVisibility(View.GONE);
    }

    /**
     * ストレージに保存したトップ画面情報からビューを作成する.<br>
     */
    public void createViewFromLocal() {
        // The public entry point passes getView(). It is also the Runnable target used by the
        // category view's reset button.
        createViewFromLocal(getView());
    }

    /**
     * ストレージに保存したトップ画面情報からビューを作成する.
     *
     * @param view フラグメントのview
     */
    private void createViewFromLocal(final View view) {
        // This returns when the fragment is detached. The cast requires the host to be a
        // TopActivity.
        final TopActivity activity = (TopActivity)getActivity();
        if (activity == null) {
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal] is called. index:" + mIndex);
        // mIsInit is set before the data arrives. So even if the local load fails, a later onStart
        // restarts the downloaders, and createMembersInfoArea skips the login call.
        mIsInit = true;

        // トップ画面の情報を取得
        final Object mRelatedActivity = this;
        final AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {

                // 結果取得（Thread処理）するまでにViewがdestroyされると、以降の処理で
                // エラーがでるのを回避する対策の一つとして
                // mRelatedActivityを通して同期処理とする
                synchronized (mRelatedActivity) {

                    // The result may arrive on another thread after detach or view destruction.
                    // Both are checked inside the lock before any view is touched.
                    if ((getActivity() == null) || (mViewIsDestroyed == true)) {
                        // Viewがすでに破棄されていた場合
                        return;
                    }

                    // A failed local read is only logged. The current display and
                    // mTopScreenContent are left as they were.
                    if (CommonUtils.hasErrorInResult(result)) {
                        // アプリ起動時に端末に保持しているデータを使う場合は
                        // エラー処理は発生させない
                        CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is error. index:" + mIndex);
                        return;
                    }
    
                    // Results of any other type are ignored without clearing anything.
                    if (result.getResult() instanceof TopScreenContent) {
                      CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is not error. index:" + mIndex);
                      // トップ画面表示クリア
                      clearData();
                      
                      // The forehead data is read straight from the result, so on FP it is set
                      // before mTopScreenContent changes.
                      if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                          // FPの場合はフォアヘッドメニューをセットする
                          setForeheadMenuDataFp(result);
                      }
                      // This field is the single source for every init method and for the
                      // comparisons in hasContentsUpdate and hasSplashUpdate.
                      mTopScreenContent = (TopScreenContent)result.getResult();
                      // 会員情報エリアを作成する
                      createMembersInfoArea();
                      // ビューを作成する
                      createView(view);
                    }
                }
            }
        };

        // ローカルからデータ取得
        GalapagosApplication.mGalapagosService.getTopScreenDataFromLocal(activity, listener, "100");
    }

    /**
     * 表示データをクリアする.
     */
    public void clearData() {
        // Each region view is stopped and reset only if it is non-null, which skips the views
        // nulled for the other device type or by tearDown. The ad area is only stopped, not reset.
        CommonUtils.logInfo(LOG_TAG, "[clearData] is called. index:" + mIndex);
        if (mBannerListView != null) {
            mBannerListView.stopDownloader();
            mBannerListView.resetAllData();
        }

        if (mProductInfoView != null) {
            mProductInfoView.stopDownloader();
            mProductInfoView.resetAllData();
        }

        if (mTopBannerFlipper != null) {
            mTopBannerFlipper.stopDownloader();
            mTopBannerFlipper.resetAllData();
        }

        if (mTopDialogSplash != null) {
            mTopDialogSplash.stopDownloader();
            mTopDialogSplash.resetAllData();
        }

        // カテゴリー情報のデータクリア
        if (mTopCategoryContentView != null) {
            // SP
            mTopCategoryContentView.stopDownloader();
            mTopCategoryContentView.resetAllData();
        }
        // 特集コンテンツのデータクリア
        if (mTopFpPickupContentView != null) {
            // FP
            mTopFpPickupContentView.stopDownloader();
            mTopFpPickupContentView.resetAllData();
        }

        if (mAdAreaView != null) {
            mAdAreaView.stopDownloader();
        }
    }

    /**
     * The flipper shows the items of the first feature article only. hasFeatureContents checks
     * exactly that first entry.
     */
    private void initTopViewFlipper(View view) {
        final TopActivity activity = (TopActivity)getActivity();

        // If content is missing or the first feature entry has no items, the else branch hides the
        // frame and marks the flipper finished at once.
        if ((mTopScreenContent != null) && (hasFeatureContents(mTopScreenContent.getFeatureArticles()))) {
            mTopBannerFlipper.setDataList(mTopScreenContent.getFeatureArticles().get(0).getItems());

            // 表示データがあるときだけトップページ上部のプレビューを表示する
            getActivity().findViewById(R.id.top_banner_flipper_frame).setVisibility(View.VISIBLE);

            // Besides the item count argument, the flipper receives the analytics origin TOP and
            // the content's main title.
            mTopBannerFlipper.initView(3, GoogleAnalytics2.BootFrom.TOP, mTopScreenContent.getMainTitle());
            mTopBannerFlipper.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    // The flipper reports completion with an Integer position, which is forwarded
                    // to updateTopBannerFlipper. The first report already sets the flag.
                    int val = ((Integer)object).intValue();
                    updateTopBannerFlipper(val);
                    CommonUtils.logInfo(LOG_TAG, "onFinishDownload(mTopBannerFlipper) : val = " + val);
                    mTopViewFlipperFinished = true;
                    sendFinishedMessage();
                }

                // A cancelled download leaves mTopViewFlipperFinished unchanged, so it does not
                // count toward the finished broadcast.
                @Override
                public void onCancel() {
                }

                @Override
                public void onFinishApp() {
                }

                @Override
                public void onFullSDCard() {
                    // A full storage card also counts as finished, so the broadcast is not blocked
                    // forever. The activity shows its own message.
                    activity.showFullSDCardMessage();
                    mTopViewFlipperFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }
            });

            // While paused, the download does not start here. onStart restarts it, because mIsInit
            // is already true.
            if (!mIsPaused) {
                mTopBannerFlipper.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
        } else {
            // 表示データなし時は、プレビューを完全に非表示にする
            getActivity().findViewById(R.id.top_banner_flipper_frame).setVisibility(View.GONE);
            // No data means nothing to wait for, so the flag is set and the finish check runs
            // immediately.
            mTopViewFlipperFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * This runs from createView and from showSplashDialog. With the splash preference off, it
     * marks the splash as finished and dismisses any dialog that is showing.
     */
    private void initTopViewSplash(View view) {
        final TopActivity activity = (TopActivity)getActivity();
        if (!PreferenceUtils.getSplashPopOn(activity)) {
            mTopDialogSplashFinished = true;
            sendFinishedMessage();
            dismissDialogSplash();
            return;
        }

        // As with the flipper, only the first splash article's items are used.
        if ((mTopScreenContent != null) && (hasFeatureContents(mTopScreenContent.getSplashArticles()))) {
            mTopDialogSplash.setDataList(mTopScreenContent.getSplashArticles().get(0).getItems());
            mTopDialogSplash.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    // The Integer is only logged. updateDialogSplash always updates position 0.
                    int val = ((Integer)object).intValue();
                    updateDialogSplash();
                    CommonUtils.logInfo(LOG_TAG, "onFinishDownload(mTopDialogSplash) : val = " + val);
                    mTopDialogSplashFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinishApp() {
                }

                @Override
                public void onFullSDCard() {
                    // A full storage card counts as completion, the same as in the flipper
                    // listener.
                    activity.showFullSDCardMessage();
                    mTopDialogSplashFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }
            });

            // The splash download follows the same pause rule as the flipper.
            if (!mIsPaused) {
                mTopDialogSplash.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
        } else {
            // No splash content leaves nothing to wait for.
            mTopDialogSplashFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * This is SP only. All three social views are hidden first, and only socialType 0 with an http
     * or https path shows them again. A missing item, another type or any other scheme leaves the
     * panel hidden.
     */
    private void initTopViewSocial() {
        final TopActivity activity = (TopActivity)getActivity();

        SocialItem socialItem = PreferenceUtils.getSocial(getActivity(), "100");

        getActivity().findViewById(R.id.webview_frame).setVisibility(View.GONE);
        getActivity().findViewById(R.id.webview_area).setVisibility(View.GONE);
        getActivity().findViewById(R.id.social_panel).setVisibility(View.GONE);

        int socialType = -1;
        String socialPath = "";
        if (socialItem != null) {
            socialType = socialItem.getSocialType();
            socialPath = socialItem.getSocialPath();
            // Uri.parse does not validate its input, so a malformed path simply yields a scheme
            // that fails the check below.
            Uri socialUri = Uri.parse(socialPath);

            if (socialType == 0) {
                if ("http".equals(socialUri.getScheme()) || "https".equals(socialUri.getScheme())) {
                    getActivity().findViewById(R.id.webview_frame).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.webview_area).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.social_panel).setVisibility(View.VISIBLE);

                    WebView webView = (WebView)getActivity().findViewById(R.id.social_panel);


                    // Whether JavaScript is enabled is decided by WebViewUtils from the path about
                    // to be loaded.
                    WebViewUtils.toggleJavascriptEnabled(webView, socialPath);
                    // The client keeps its own loading flag between page start and page finish.
                    // All the override methods read it.
                    webView.setWebViewClient(new WebViewClient() {
                        // ページ読み込み中かどうか
                        private boolean mIsPageLoading = false;

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                            // Every navigation is turned into an ACTION_VIEW intent up front. Only
                            // the intent-scheme branch does not use it.
                            Uri resourceUri = Uri.parse(request.getUrl().toString());
                            Intent intent = new Intent(Intent.ACTION_VIEW, resourceUri);

                            // intentスキームをハンドリング
                            if (request.getUrl().getScheme().equals("intent")) {
                                onLoadIntentSchemeUrl(request.getUrl().toString());
                                return true;
                            }

                            // ページ読み込み中の自動遷移の場合はアクティビティを遷移させない
                            if (mIsPageLoading && webview.getHitTestResult().getType() <= 0) {
                                return false;
                            } else {
                                getContext().startActivity(intent);
                                return true;
                            }
                        }

                        @Override
                        @SuppressWarnings("deprecation")
                        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                            Uri resourceUri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, resourceUri);

                            // intentスキームをハンドリング
                            if (resourceUri.getScheme().equals("intent")) {
                                onLoadIntentSchemeUrl(resourceUri.toString());
                                return true;
                            }

                            // ページ読み込み中の自動遷移の場合はアクティビティを遷移させない
                            if (mIsPageLoading && webview.getHitTestResult().getType() <= 0) {
                                return false;
                            } else {
                                getContext().startActivity(intent);
                                return true;
                            }
                        }


                        @SuppressWarnings("deprecation")
                        @Override
                        public void onLoadResource(WebView webview, String url) {
                            // API Level 14〜18 の場合のみ、読み込み中でないときの facebook のURLを外部で開く
                            if ((Build.VERSION.SDK_INT >= 14) && (Build.VERSION.SDK_INT <= 18) && (!mIsPageLoading)) {
                                if (url.startsWith("https://l.facebook.com/") || url.startsWith("https://m.facebook.com/")) {
                                    Uri resourceUri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, resourceUri);
                                    getContext().startActivity(intent);
                                }
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // The loading flag is set here so that redirects during a load stay in
                            // the WebView.
                            mIsPageLoading = true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Once the page is finished, navigation counts as user-initiated
                            // again.
                            mIsPageLoading = false;
                        }

                        @Override
                        public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
                            // Load errors are only logged. The panel stays visible.
                            CommonUtils.logDebug(LOG_TAG, "initTopViewSocial#onReceivedError URL = " + failingUrl);

                        }

                        // An unparseable intent URI leaves intent null and ends the method, so
                        // nothing opens.
                        private void onLoadIntentSchemeUrl(String uri) {
                            CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri = " + uri);

                            Intent intent = null;
                            try {
                                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                            } catch (URISyntaxException e) {
                                // intentスキームから Intent を生成できなかった場合は下で処理する
                            }

                            if (intent == null) {
                                CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri " + uri
                                    + " can not create Intent");
                                return;
                            }

                            // Webから任意のコンポーネントを起動されないよう、ブラウザから起動可能なものに限定する
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector means the intent can only be
                            // resolved through intent filters, together with the BROWSABLE
                            // category added above.
                            intent.setComponent(null);
                            intent.setSelector(null);

                            PackageManager pm = activity.getPackageManager();
                            // MATCH_DEFAULT_ONLY resolves only activities that accept the default
                            // category. If none matches, nothing starts, and the caller has
                            // already told the WebView not to load the URL.
                            ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (info != null) {
                                CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl startActivity Intent = "
                                    + intent.toString());
                                startActivity(intent);
                                return;
                            }
                        }
                    });
                    webView.getSettings().setBuiltInZoomControls(false);

                    // The panel starts loading only after the client and the zoom settings are in
                    // place, so the first navigation already follows these rules.
                    CommonUtils.loadUrl(getContext(), webView, socialPath, 14);
                }
            }
        }
    }

    /**
     * The ad area takes element 0 of the banner list. The banner and product views take the rest
     * through subList(1, size). The ad area has no completion flag, so the finished broadcast
     * never waits for it.
     */
    private void initAdAreaView() {
        final TopActivity activity = (TopActivity)getActivity();
        if ((activity == null) || (mViewIsDestroyed)) {
            return;
        }
        if ((mTopScreenContent != null) && (mTopScreenContent.getBannerList() != null)
            && (mTopScreenContent.getBannerList().size() > 0)) {
            TopItem<Item> bannerItem = mTopScreenContent.getBannerList().get(0);
            mAdAreaView.initView(activity, bannerItem);
            mAdAreaView.startDownloader();
        }
    }

    /**
     * This is SP only, because on FP mBottomScrollBarView is null. Any non-empty tile drag list is
     * shown, and an empty or missing one hides the bar and counts as finished.
     */
    private void initBottomScrollView() {
        if (!(DeviceInfo.getDeviceInfo(getActivity()).isFP())) {
            if ((mTopScreenContent != null) && (hasBottomScrollViewContents(mTopScreenContent.getListDragItemOfTile()))) {
                // The old items are cleared before the new list is set, so reloading does not
                // append to the previous tiles.
                mBottomScrollBarView.clear();
                mBottomScrollBarView.setVisibility(View.VISIBLE);
                mBottomScrollBarView.setDataList(mTopScreenContent.getListDragItemOfTile());

                BottomScrollBarView.BottomScrollViewDownloadListener listener =
                        new BottomScrollBarView.BottomScrollViewDownloadListener() {

                    @Override
                    public void onFinishDownload() {
                        mBottomScrollViewFinished = true;
                        sendFinishedMessage();
                    }
                };
                // This listener reports only completion, with no position, so the first callback
                // sets the flag.
                mBottomScrollBarView.startDownloader(Constants.ScreenType.TOP_SCREEN, listener);
            } else {
                mBottomScrollBarView.setVisibility(View.GONE);
                mBottomScrollViewFinished = true;
                sendFinishedMessage();
            }
        }
    }

    /**
     * This is SP only, because it runs only from the SP branch of createView. It returns without
     * setting the flag when detached or destroyed.
     */
    private void initCategoryContent(View view) {
        final TopActivity activity = (TopActivity)getActivity();
        if ((activity == null) || (mViewIsDestroyed)) {
            return;
        }       
        if ((mTopScreenContent != null)
            && (hasCategoryContents(mTopScreenContent.getCategoryContent()))) {
            // The Runnable lets the category view's reset button reload the whole layout from
            // stored data through createViewFromLocal.
            mTopCategoryContentView.setTopItemDataList(mTopScreenContent.getCategoryContent());
            // パラメータ: 初期化ボタン押下時の処理、起動元、ID
            mTopCategoryContentView.initView(new Runnable() {
                @Override
                public void run() {
                    // カテゴリー画面初期化ボタンが押下されたらレイアウトを取得しなおす
                    createViewFromLocal();
                }
            }, GoogleAnalytics2.BootFrom.TOP, 0);

            mTopCategoryContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    // Completion is detected by BannerPos. For example, with 4 categories the flag
                    // is set when BannerPos is 3. Earlier positions only update their row.
                    PosValue posValue = (PosValue)object;
                    if (posValue != null) {
                        CommonUtils.logInfo(LOG_TAG, 
                            "[initCategoryContent] onFinishDownload" +
                            " BannerPos=" + posValue.getBannerPos() +
                            ", ImagePos=" + posValue.getImagePos());
                        updateCategoryView(posValue);

                        try {
                            // 最後のカテゴリーのダウンロードが完了したら完了とする
                            if (posValue.getBannerPos() == (mTopScreenContent.getCategoryContent().size() - 1)) {
                                mCategoryContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initCategoryContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 処理途中でデータが破棄されていた場合も完了扱いとする
                            CommonUtils.logError(LOG_TAG, "[initCategoryContent] onFinishDownload e:" + e);
                            mCategoryContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinishApp() {
                }

                // A full storage card counts as finished.
                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mCategoryContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }
            });
            // When paused, the category download is left to onStart.
            if (!mIsPaused) {
                mTopCategoryContentView.startDownloader();
            }
        } else {
            mCategoryContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * This is FP only. The pickup view is initialized and its listener attached before the
     * download starts, so the first callback already reaches this fragment.
     */
    private void initFpPickupContent() {
        final TopActivity activity = (TopActivity)getActivity();
        if ((activity == null) || (mViewIsDestroyed)) {
            return;
        }
        if ((mTopScreenContent != null)
            && (GenreScreenContent.hasFpPickupContents(mTopScreenContent.getFpPickupContent()))) {
            mTopFpPickupContentView.setTopItemDataList(mTopScreenContent.getFpPickupContent());

            mTopFpPickupContentView.initView();

            mTopFpPickupContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    // Completion here is detected by ImagePos against the ads list. For example,
                    // with 6 ads the flag is set when ImagePos is 5.
                    PosValue posValue = (PosValue)object;
                    if (posValue != null) {
                        CommonUtils.logInfo(LOG_TAG, 
                            "[initFpPickupContent] onFinishDownload" +
                            " BannerPos=" + posValue.getBannerPos() +
                            ", ImagePos=" + posValue.getImagePos());
                        updateFpPickupContentView(posValue);

                        try {
                            // すべての特集コンテンツ表示が完了したかどうか判定
                            if (posValue.getImagePos() ==
                                (mTopScreenContent.getFpPickupContent().getAdsList().size() - 1)) {
                                mFpPickupContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initFpPickupContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 処理途中でデータが破棄されていた場合も完了扱いとする
                            CommonUtils.logError(LOG_TAG, "[initFpPickupContent] onFinishDownload e:" + e);
                            mFpPickupContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinishApp() {
                }

                @Override
                public void onFullSDCard() {
                    // A full storage card counts as finished.
                    activity.showFullSDCardMessage();
                    mFpPickupContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }
            });
            // The pickup download follows the same pause rule as the other regions.
            if (!mIsPaused) {
                mTopFpPickupContentView.startDownloader();
            }
        } else {
            mFpPickupContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * Only the first entry is inspected. For example, a list whose first entry has no items
     * returns false even if a later entry has items.
     */
    public boolean hasFeatureContents(ArrayList<TopItem<Content>> featureArticles) {
        if ((featureArticles != null) && (featureArticles.size() > 0)) {
            TopItem<Content> topItem = featureArticles.get(0);
            if ((topItem != null) && (topItem.getItems().size() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasFeatureContents, every entry is scanned. For example, item counts of 0 and 2
     * return true on the second entry.
     */
    private boolean hasCategoryContents(ArrayList<TopItem<Content>> categoryArticles) {
        if ((categoryArticles == null) || (categoryArticles.size() <= 0)) {
            return false;
        }
        for (int i = 0; i < categoryArticles.size(); i++) {
            if (categoryArticles.get(i).getItems().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any non-null, non-empty list counts. The items themselves are not inspected.
     */
    private boolean hasBottomScrollViewContents(ArrayList<TopDragItem> bottomScrollViewArticles) {
        if ((bottomScrollViewArticles == null) || (bottomScrollViewArticles.size() <= 0)) {
            return false;
        }

        return true;
    }

    /**
     * おすすめリンク部分のビュー初期化.
     */
    private void initBannerView() {
        // This is SP only. It returns without setting the flag when detached or destroyed, leaving
        // mInitBannerListViewFinished at its current value.
        final TopActivity activity = (TopActivity)getActivity();
        if ((activity == null) || (mViewIsDestroyed)) {
            return;
        }               
        CommonUtils.logInfo(LOG_TAG, "[initBannerView] is called. index:" + mIndex
            + " mTopScreenContent:" + mTopScreenContent);
        // Even one banner passes this check. subList(1, 1) then gives the view an empty list,
        // because element 0 belongs to the ad area.
        if ((mTopScreenContent != null) && (mTopScreenContent.getBannerList() != null)
            && (mTopScreenContent.getBannerList().size() > 0)) {
            CommonUtils.logInfo(LOG_TAG, "[initBannerView] will be created index:" + mIndex
                + " bannerList:" + mTopScreenContent.getBannerList());
            // おすすめアプリリンクバー部分のリンクデータをセットする.先頭は広告のデータなので先頭を除く.2番目以降を渡す
            mBannerListView.initView(mTopScreenContent.getBannerList().subList(1,
                mTopScreenContent.getBannerList().size()));
            mBannerListView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    // The last index is taken from the view's own list, the one without element 0.
                    // For example, 5 banners give the view 4 items, and BannerPos 3 sets the flag.
                    PosValue posValue = (PosValue)object;
                    if (posValue != null) {
                        updateBannerView(posValue);

                        try {
                            // 最後のバナーのダウンロードが完了したら完了とする
                            if (posValue.getBannerPos() == (mBannerListView.getTopItemDataList().size() - 1)) {
                                mInitBannerListViewFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initBannerView] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 処理途中でビューが破棄されていた場合も完了扱いとする
                            CommonUtils.logError(LOG_TAG, "[initBannerView] onFinishDownload e:" + e);
                            mInitBannerListViewFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinishApp() {
                }

                @Override
                public void onFullSDCard() {
                    // A full storage card counts as finished.
                    activity.showFullSDCardMessage();
                    mInitBannerListViewFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }
            });
            //おすすめObjectのクリックリスナーをつける
            mBannerListView.setOnItemClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without a network, the activity's error dialog is shown and no transition
                    // happens.
                    if (CommonUtils.isNetworkConnected(activity)) {
                        BannerListView.BannerViewHolder holder = (BannerListView.BannerViewHolder)v.getTag();
                        // The row's tag holds its view holder. A view without one is ignored.
                        if (holder == null) {
                            return;
                        }
                        TransitionObject obj = new TransitionObject(holder.mPosition, holder.mId, 
                            holder.mContentTitle, holder.mBinaryData, holder.mSubData,
                            holder.mContentType, holder.mNeedAuth, 2 ,holder.mGiftPoint
                            ,holder.mScoringTarget);
                        // Banner transitions carry genre ID "902" and the TOP origin.
                        obj.setGenreId("902");
                        obj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());

                        // Detail and content analytics are set only for items with a non-empty
                        // title. Otherwise only Place1 is set.
                        if ((holder.mContentTitle != null) && (!holder.mContentTitle.equals(""))) {
                            // Place1 Top欄
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                            // Place2 Top欄のコンテンツのいずれかを選択した場合、有効
                            ga2Obj.setDetail(true);
                            // コンテンツID、コンテンツ名
                            ga2Obj.setContent(holder.mId, holder.mContentTitle);
                        } else {
                            // Place1
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                        }
                        activity.transitScreen(obj, true, null);
                    } else {
                        activity.mDialogManager.show_ui_error_18();
                    }
                }
            });

            if (!mIsPaused) {
                mBannerListView.startDownloader(false);
            }
        } else {
            mInitBannerListViewFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * Unlike initBannerView, this marks the product region finished even when detached or
     * destroyed, so the SP broadcast can still happen.
     */
    private void initProductInfoView() {
        final TopActivity activity = (TopActivity)getActivity();
        if ((activity == null) || (mViewIsDestroyed)) {
            mInitProductInfoViewFinished = true;
            sendFinishedMessage();
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[initProductInfoView] is called. index:" +
                mIndex + " mTopScreenContent:" + mTopScreenContent);
        // The product view receives the same list minus element 0 as the banner view.
        if ((mTopScreenContent != null) && (mTopScreenContent.getBannerList() != null)
            && (mTopScreenContent.getBannerList().size() > 0)) {
            CommonUtils.logInfo(LOG_TAG, "[initProductInfoView] will be created index:" +
                    mIndex + " bannerList:" + mTopScreenContent.getBannerList());
            // プロダクト情報のリンクデータをセットする.先頭は広告のデータなので先頭を除く.2番目以降を渡す
            if (!mProductInfoView.initView(mTopScreenContent.getBannerList().subList(1,
                mTopScreenContent.getBannerList().size()))) {
                LinearLayout linearLayoutProductSectionTitle =
                    (LinearLayout)getActivity().findViewById(R.id.product_section_title);
                linearLayoutProductSectionTitle.setVisibility(View.GONE);
                mProductInfoView.setVisibility(View.GONE);
                mInitProductInfoViewFinished = true;
                sendFinishedMessage();
                return;
            }
            LinearLayout linearLayoutProductSectionTitle =
                (LinearLayout)getActivity().findViewById(R.id.product_section_title);
            linearLayoutProductSectionTitle.setVisibility(View.VISIBLE);
            mProductInfoView.setVisibility(View.VISIBLE);

            TextView productTitle = (TextView)getActivity().findViewById(R.id.separator_product_title);
            productTitle.setText(getActivity().getString(R.string.product_info_title));
            mProductInfoView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    PosValue posValue = (PosValue)object;
                    if (posValue != null) {
                        updateProductInfoView(posValue);

                        try {
                            // 最後のプロダクト情報のダウンロードが完了したら完了とする
                            if (posValue.getBannerPos() == (mProductInfoView.getTopItemDataList().size() - 1)) {
                                mInitProductInfoViewFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initProductInfoView] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 処理途中でビューが破棄されていた場合も完了扱いとする
                            CommonUtils.logError(LOG_TAG, "[initProductInfoView] onFinishDownload e:" + e);
                            mInitProductInfoViewFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onFinishApp() {
                }

                @Override
                public void onFullSDCard() {
                    // A full storage card counts as finished.
                    activity.showFullSDCardMessage();
                    mInitProductInfoViewFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }
            });
            //プロダクト情報Objectのクリックリスナーをつける
            mProductInfoView.setOnItemClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CommonUtils.isNetworkConnected(activity)) {
                        ProductInfoView.ProductInfoViewHolder holder = (ProductInfoView.ProductInfoViewHolder)v.getTag();
                        if (holder == null) {
                            return;
                        }
                        // Product transitions pass the holder position minus one, while banner
                        // transitions pass it unchanged, and they carry genre ID "904".
                        TransitionObject obj = new TransitionObject(holder.mPosition - 1, holder.mId,
                            holder.mContentTitle, holder.mBinaryData, holder.mSubData,
                            holder.mContentType, holder.mNeedAuth, 2, holder.mGiftPoint
                            ,holder.mScoringTarget);
                        obj.setGenreId("904");
                        obj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());
                        if ((holder.mContentTitle != null) && (!holder.mContentTitle.equals(""))) {
                            // Place1 Top欄
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                            // Place2 Top欄のコンテンツのいずれかを選択した場合、有効
                            ga2Obj.setDetail(true);
                            // コンテンツID、コンテンツ名
                            ga2Obj.setContent(holder.mId, holder.mContentTitle);
                        } else {
                            // Place1
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                        }
                        activity.transitScreen(obj, true, null);
                    } else {
                        activity.mDialogManager.show_ui_error_18();
                    }
                }
            });

            // When paused, the product download is left to onStart.
            if (!mIsPaused) {
                mProductInfoView.startDownloader(false);
            }
        } else {
            mInitProductInfoViewFinished = true;
            sendFinishedMessage();
        }
    }

    @Override
    public void onStop() {
        // mIsPaused is set first, so that a login result or a dialog timer tick arriving during
        // shutdown is ignored.
        mIsPaused = true;
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);

        // On SP, the whole scroll area is hidden while stopped. onStart shows it again.
        if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            if (mOuterScroll != null) {
                mOuterScroll.setVisibility(View.GONE);
            }
        }

        // Only the flipper, splash and category views are stopped here, and their bitmaps freed.
        // onStart restarts every region when mIsInit is true.
        if (mTopBannerFlipper != null) {
            mTopBannerFlipper.stopDownloader();
            mTopBannerFlipper.resetBitmaps();
        }

        if (mTopDialogSplash != null) {
            mTopDialogSplash.stopDownloader();
            mTopDialogSplash.resetBitmaps();
        }

        //カテゴリービューストップ
        if (mTopCategoryContentView != null) {
            mTopCategoryContentView.stopDownloader();
            mTopCategoryContentView.resetBitmaps();
        }

        super.onStop();
        // The banner rotation timer is cancelled here. onStart creates a new one through
        // startTimer.
        clearTimers(mTimer);
        // The dialog check timer is also cancelled, and its running flag is cleared so the state
        // stays consistent.
        clearTimers(mCheckShowPopTimer);
        // インレポの確認ダイアログタイマーを停止中にする
        mIsTimerStarted = false;
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mIsPaused must be false before createMembersInfoArea, because its display methods return
        // early while paused.
        mIsPaused = false;

        // 会員情報エリアを作成する
        createMembersInfoArea();

        if (mOuterScroll != null) {
            // These calls undo the onStop hiding and set the fading edge length from the pixel
            // size read in onCreateView.
            mOuterScroll.setVisibility(View.VISIBLE);
            mOuterScroll.setVerticalFadingEdgeEnabled(true);
            mOuterScroll.setFadingEdgeLength(mScrollShadowSize);
        }

        // 初期化済なら、既に描画済みなので各描画Viewのダウンロード再開処理をコールする
        if (mIsInit) {
            // バナービューリスタート
            if (mBannerListView != null) {
                mBannerListView.startDownloader(false);
                mBannerListView.computeVisibleRank();
            }
            // トップビューフリッパーリスタート
            if (mTopBannerFlipper != null) {
                mTopBannerFlipper.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
            //カテゴリービューリスタート
            if (mTopCategoryContentView != null) {
                mTopCategoryContentView.startDownloader();
            }
            //特集ビューリスタート
            if (mTopFpPickupContentView != null) {
                mTopFpPickupContentView.startDownloader();
            }
            // アドビューリスタート
            if (mAdAreaView != null) {
                mAdAreaView.startDownloader();
            }
            // ダイアログスプラッシュリスタート
            if (mTopDialogSplash != null) {
                mTopDialogSplash.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
            // プロダクト情報ビューリスタート
            if (mProductInfoView != null) {
                mProductInfoView.startDownloader(false);
            }
        }

        // A fresh rotation timer is started on every onStart, even before any content exists. The
        // task itself waits for mTopScreenContent.
        startTimer();

        CommonUtils.logInfo(LOG_TAG, "[onStart] is called. index:" + mIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.logInfo(LOG_TAG, "[onDestroy] is called. index:" + mIndex);
        // tearDown runs after the base class's onDestroy.
        tearDown();
    }

    /**
     * リソース回収処理
     */
    private void tearDown() {
        CommonUtils.logInfo(LOG_TAG, "[tearDown] is called. index:" + mIndex);
        // clearData stops all downloaders before their listeners are released below.
        clearData();
        if (mBannerListView != null) {
            // Removing the download and click listeners from the banner and product views means
            // they no longer hold this fragment. Nulling the fields makes the timer and the update
            // helpers skip them.
            mBannerListView.resetAllData();
            // setDownloadListenerにnullを渡して解放
            mBannerListView.setDownloadListener(null);
            // クリックリスナーを解除
            mBannerListView.setOnItemClickListener(null);
            mBannerListView = null;
        }

        if (mProductInfoView != null) {
            mProductInfoView.resetAllData();
            // setDownloadListenerにnullを渡して解放
            mProductInfoView.setDownloadListener(null);
            // クリックリスナーを解除
            mProductInfoView.setOnItemClickListener(null);
            mProductInfoView = null;
        }

        // The remaining views are kept, but they receive null data lists.
        if (mTopBannerFlipper != null) {
            // setDataListにnullを渡して解放
            mTopBannerFlipper.setDataList(null);
        }

        if (mTopDialogSplash != null) {
            // setDataListにnullを渡して解放
            mTopDialogSplash.setDataList(null);
        }

        //カテゴリービューのリソース回収処理
        if (mTopCategoryContentView != null) {
            // setTopItemDataListにnullを渡して解放
            mTopCategoryContentView.setTopItemDataList(null);
        }
        //特集ビューのリソース回収処理
        if (mTopFpPickupContentView != null) {
            // setTopItemDataListにnullを渡して解放
            mTopFpPickupContentView.setTopItemDataList(null);
        }

        // draggable scrollbarのリソース解放
        if (mBottomScrollBarView != null) {
            // The scroll bar is only stopped. Its list and listener are kept.
            mBottomScrollBarView.stopDownloader();
        }

        if (mMarketInductionDialogFragment != null) {
        	// Only the reference is dropped. A dialog that is showing is not dismissed here.
        	mMarketInductionDialogFragment = null;
        }
        // 強制GC処理
        System.gc();
        // System.gc only asks the runtime to collect, so the two calls do not guarantee that
        // anything is freed.
        System.gc();
    }
    
    @Override
    public void onDestroyView() {
        // The flag is set before the base call, so that callbacks running during view teardown
        // already see the view as destroyed.
        mViewIsDestroyed = true;
        super.onDestroyView();
        CommonUtils.logInfo(LOG_TAG, "[onDestroyView] is called. index:" + mIndex);
    }

    /**
     * This is safe to call with null. The caller's field still refers to the cancelled timer
     * afterwards.
     */
    private void clearTimers(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * The Activity is captured once when the timer starts. The task uses it to post work to the UI
     * thread.
     */
    private void startTimer() {

        final Activity activity = getActivity();
        // Any earlier timer is cancelled, so repeated onStart calls never leave two rotation
        // timers running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        mTimer = new Timer();
        // The first run comes after 100 ms and the next runs every TIMER_PERIOD ms, all on the
        // Timer's background thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mTopScreenContent == null) {
                    return;
                }

                // Rotation needs TIMER_PERIOD*2 = 5000 ms since the last rotation.
                // mTimerTickCountStart starts at 0, so the first tick rotates. Later, ticks at
                // 2500 ms and 5000 ms after it give 2500 (skipped) and 5000 (rotates), so every
                // second tick rotates.
                if ((System.currentTimeMillis() - mTimerTickCountStart) >= TIMER_PERIOD * 2) {
                    mTimerTickCountStart = System.currentTimeMillis();
                    if (mBannerListView != null) {
                        // UIスレッドで実行
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 解放済みの場合は何もしない
                                if ((mTopScreenContent == null) || (!mTopScreenContent.hasListBanner())
                                	|| (mBannerListView == null)) {
                                    return;
                                }
                                mBannerListView.changeDisplayPos();
                            }
                        });
                    }
                }
            }
        }, 100, TIMER_PERIOD);
    }

    /**
     * バナービューを更新する.
     *
     * @param posValue ポジションの値オブジェクト.
     */
    private void updateBannerView(PosValue posValue) {
        // The null check covers a download callback that arrives after tearDown has nulled the
        // banner view.
        if (mBannerListView != null) {
            mBannerListView.updateView(posValue);
        }
    }

    /**
     * プロダクト情報ビューを更新する.
     *
     * @param posValue ポジションの値オブジェクト.
     */
    private void updateProductInfoView(PosValue posValue) {
        // The product view is nulled on FP and by tearDown, and both cases are skipped here.
        if (mProductInfoView != null) {
            mProductInfoView.updateView(posValue);
        }
    }

    /**
     * プレビュービューを更新する.
     *
     * @param count 更新する位置.
     */
    private void updateTopBannerFlipper(int count) {
        // The count is the position reported by the flipper's download callback.
        if (mTopBannerFlipper != null) {
            mTopBannerFlipper.updateView(count);
        }
    }
    
    /**
     * ダイアログスプラッシュビューを更新する.
     *
     */
    private void updateDialogSplash() {
        // The splash always updates position 0, whatever position the downloader reported.
        if (mTopDialogSplash != null) {
            mTopDialogSplash.updateView(0);
        }
    }

    /**
     * カテゴリービューを更新する.
     *
     * @param posValue ポジションの値オブジェクト.
     */
    private void updateCategoryView(PosValue posValue) {
        // On FP the category view is null, so this does nothing.
        if (mTopCategoryContentView != null) {
            mTopCategoryContentView.updateView(posValue);
        }
    }

    /**
     * FP特集コンテンツ ビューを更新する.
     *
     * @param posValue ポジションの値オブジェクト.
     */
    private void updateFpPickupContentView(PosValue posValue) {
        // On SP the pickup view is null, so this does nothing.
        if (mTopFpPickupContentView != null) {
            mTopFpPickupContentView.updateView(posValue);
        }
    }

    /**
     * ビューを作成する.
     * @param view フラグメントのビュー.
     */
    private void createView(View view) {
        CommonUtils.logInfo(LOG_TAG, "[createView] is called. index:" + mIndex);

        // SDカードがなかったら、何もしない.
        if (!CommonUtils.hasSDCard()) {
            // Without an SD card, no region is initialized and no completion flag is set, so the
            // finished broadcast is never sent for this load.
            return;
        }

        // スプラッシュとViewFlipperの初期化
        initTopViewSplash(view);
        // The splash and flipper run first on both device types. The SP-only regions follow in a
        // fixed order, and the bottom scroll bar comes after the banner and product regions.
        initTopViewFlipper(view);

        // SP/FP・共通画面上部機能領域の初期化処理
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // FP モデルの場合
            initFpPickupContent();
        } else {
            // SP モデルの場合
            // 広告エリアの初期化
            initAdAreaView();

            initCategoryContent(view);

            initBannerView();

            initProductInfoView();

            initBottomScrollView();

            // ソーシャルパネルの初期化
            initTopViewSocial();
        }

        // mIsInit is already true from createViewFromLocal. Setting it here also covers the public
        // entry point.
        mIsInit = true;
    }

    /**
     * トップ画面のコンテンツ情報の変更があるかどうかを判定する.<br>
     * @param newRootScreenContent 新しく取得したコンテンツ情報ルートコンテンツ
     * @return true：変更あり false：変更なし
     */
    public boolean hasContentsUpdate(RootScreenContent newRootScreenContent) {

        // トップ画面のコンテンツインスタンスの取得
        if (newRootScreenContent == null) {
            // A missing new root counts as "no change", as does a missing current or new top
            // content below.
            return false;
        }
        TopScreenContent newTopScreenContent = newRootScreenContent.getTopScreenContent();

        if ((mTopScreenContent == null) || (newTopScreenContent == null)) {
            CommonUtils.logInfo(LOG_TAG, "hasLayoutUpdate(): mTopScreenContent or newTopScreenContent is null.");
            return false;
        }

        // アクションバーの新着表示を判定する
        TopActivity activity = (TopActivity)getActivity();
        // 新規更新日付
        String lastUpdateDate = newTopScreenContent.getInfoLastUpdate();
        // As a side effect, every comparison with both contents present first updates the
        // activity's action-bar new-item state from the new info date, whatever the result.
        activity.checkNewOnActionBar(lastUpdateDate);
        // Top画面．タイルの判定
        if (mTopScreenContent.hasListTitle() && newTopScreenContent.hasListTitle()) {
            // タイル自体の個数変更がないかチェック
            if (newTopScreenContent.getTopTitleList().size() !=
                mTopScreenContent.getTopTitleList().size()) {
                // タイル自体の個数に変更があるのでTrue
                return true;
            } else {
                // さらにブロック数の変動がないかをチェック
                if ((newTopScreenContent.getCountFullOfTile() !=
                    mTopScreenContent.getCountFullOfTile()) ||
                    (newTopScreenContent.getCountHalfOfTile() !=
                    mTopScreenContent.getCountHalfOfTile())) {
                    // 全角または半角ブロックの数に変更があるのでTrue
                    return true;
                }
            }
        } else {
            // タイルのリストの有無が異なるかチェック
            if (mTopScreenContent.hasListTitle() || newTopScreenContent.hasListTitle()) {
                // タイルのリストの有無が異なるのでTrue
                return true;
            }
        }

        // Top画面．クローズアップコンテンツの判定
        // 個数が異なるかどうかで判定
        if (newTopScreenContent.hasListCloseup() && mTopScreenContent.hasListCloseup()) {
            // The closeup lists compare only the item count of their first entries here. Items are
            // compared one by one further down.
            if (newTopScreenContent.getCloseupList().get(0).getItems().size() !=
                mTopScreenContent.getCloseupList().get(0).getItems().size()) {
                return true;
            }
        } else {
            if (newTopScreenContent.hasListCloseup() || mTopScreenContent.hasListCloseup()) {
                return true;
            }
        }

        // Top画面．バナーの判定
        // バナーの個数が異なるかどうかで判定
        if (newTopScreenContent.hasListBanner() && mTopScreenContent.hasListBanner()) {
            // バナーの個数変更がないかチェック
            if (newTopScreenContent.getBannerList().size() !=
                mTopScreenContent.getBannerList().size()) {
                // 個数に変化があるのでTrue
                return true;
            } else {
                // With equal banner counts, the counts of full and half banner blocks must also
                // match.
                if ((newTopScreenContent.getCountFullOfBanner() !=
                    mTopScreenContent.getCountFullOfBanner()) ||
                    (newTopScreenContent.getCountHalfOfBanner() !=
                    mTopScreenContent.getCountHalfOfBanner())) {
                    // 全角または半角ブロックの数に変更があるのでTrue
                    return true;
                }
            }
        } else {
            // リストの有無が異なるかチェック
            if (newTopScreenContent.hasListBanner() || mTopScreenContent.hasListBanner()) {
                // リストの有無が異なるのでTrue
                return true;
            }
        }

        // フォアヘッドメニューの更新情報の判定
        if (newTopScreenContent.hasListForeHeadMenu() && mTopScreenContent.hasListForeHeadMenu()) {
            // Forehead lists are first compared by count only. Item-level comparison follows after
            // the banners.
            if (newTopScreenContent.getForeHeadMenuList().size() !=
                mTopScreenContent.getForeHeadMenuList().size()) {
                // フォアヘッドメニュー部分のリンクデータの個数に変更あり
                return true;
            }
        } else {
            if (newTopScreenContent.hasListForeHeadMenu() || mTopScreenContent.hasListForeHeadMenu()) {
                // リストの有無が異なるのでTrue
                return true;
            }
        }

        // おすすめアプリのリンクデータの個数比較
        ArrayList<TopDragItem> newTopScreenDragItems = mTopScreenContent.getListDragItemOfTile();
        // The loop walks the current content's tile drag items, despite the "new" prefix on these
        // names.
        int newTopScreenDragItemsCount = newTopScreenDragItems.size();

        // おすすめアプリ要素情報を比較
        for (int i = 0; i < newTopScreenDragItemsCount; i++) {

            // まずタイトルを比較
            TopDragItem oldDragItems = newTopScreenDragItems.get(i);

            ArrayList<TopDragItem> newDragItems = newTopScreenContent
                .getListDragItemOfTile();
            int newDragItemsCount = newDragItems.size();

            // 新しい要素が無いなら、更新情報があると判断.
            if (i >= newDragItemsCount) {
                // A current list longer than the new one is a change. For example, current [A, B]
                // against new [A] returns true at index 1.
                return true;
            }

            TopDragItem selectedDragItem = null;
            // The title at each index must match. Then the item with the same ID is found anywhere
            // in the new list, and isSameWith compares its details.
            if (!oldDragItems.getTitle().equals(newDragItems.get(i).getTitle())) {
                // 表示順が違う場合は更新情報あるとみなす.
                return true;
            } else {
                // 同じIDの要素を探す
                boolean isFound = false;
                for (int j = 0; j < newDragItemsCount; j++) {
                    if (TextUtils.equals(oldDragItems.getId(),
                        newDragItems.get(j).getId())) {
                        selectedDragItem = newDragItems.get(j);
                        isFound = true;
                        break;
                    }
                }
                // 一致するIDが無いため更新ありと判断
                if (!isFound) {
                    return true;
                }
                if (oldDragItems.isSameWith(selectedDragItem)){
                    // 変更なし
                } else {
                    // 差分を見つけたら完了.
                    return true;
                }
            }
        }

        // アドエリア比較：CloseUpコンテンツの各要素を比較
        ArrayList<Item> newClioseupItems = mTopScreenContent.getListItemOfCloseup();
        ArrayList<Item> oldClioseupItems = newTopScreenContent.getListItemOfCloseup();
        // Closeup items are compared by index, up to the current content's count.
        int newClioseupCount = newClioseupItems.size();
        for (int i = 0; i < newClioseupCount; i++) {
            if(newClioseupItems.get(i).isSameWith(oldClioseupItems.get(i))){
                // 変更なし
            } else {
                return true;
            }
        }

        // アドエリア比較：Bannerコンテンツの各要素を比較
        ArrayList<Item> newBannerItems = mTopScreenContent.getListItemOfBanner();
        ArrayList<Item> oldBannerItems = newTopScreenContent.getListItemOfBanner();
        // Banner items follow the same index-by-index rule as closeup items.
        int newBannerCount = newBannerItems.size();
        for (int i = 0; i < newBannerCount; i++) {
            if(newBannerItems.get(i).isSameWith(oldBannerItems.get(i))){
                // 変更なし
            } else {
                return true;
            }
        }

        // フォアヘッドメニューの要素数の個数比較
        ArrayList<TopDragItem> newTopScreenForeHeadMenuItems = mTopScreenContent.getListDragItemOfForeHeadMenu();
        // Forehead items repeat the tile rules: a shorter new list, a title mismatch at an index,
        // a missing ID or an isSameWith difference each means a change.
        int newTopScreenForeHeadMenuItemsCount = newTopScreenForeHeadMenuItems.size();

        // フォアヘッドメニューの要素情報を比較
        for (int i = 0; i < newTopScreenForeHeadMenuItemsCount; i++) {
            // まずタイトルを比較
            TopDragItem oldForeHeadMenuItems = newTopScreenForeHeadMenuItems.get(i);

            ArrayList<TopDragItem> newForeHeadMenuItems = newTopScreenContent
                .getListDragItemOfForeHeadMenu();
            int newForeHeadMenuItemsCount = newForeHeadMenuItems.size();

            // 新しい要素が無いなら、更新情報があると判断.
            if (i >= newForeHeadMenuItemsCount) {
                return true;
            }

            TopDragItem selectedForeHeadMenuItem = null;
            if (!oldForeHeadMenuItems.getTitle().equals(newForeHeadMenuItems.get(i).getTitle())) {
                // 表示順が違う場合は更新情報あるとみなす.
                return true;
            } else {
                // 同じIDの要素を探す
                boolean isFound = false;
                for (int j = 0; j < newForeHeadMenuItemsCount; j++) {
                    if (TextUtils.equals(oldForeHeadMenuItems.getId(), newForeHeadMenuItems.get(j).getId())) {
                        selectedForeHeadMenuItem = newForeHeadMenuItems.get(j);
                        isFound = true;
                        break;
                    }
                }
                // 一致するIDが無いため更新ありと判断
                if (!isFound) {
                    return true;
                }
                if (oldForeHeadMenuItems.isSameWith(selectedForeHeadMenuItem)){
                    // 変更なし
                } else {
                    // 差分を見つけたら完了.
                    return true;
                }
            }
        }

        // Top画面．プレビューの判定
        if (mTopScreenContent.getFeatureArticles().size() != newTopScreenContent.getFeatureArticles().size()) {
            // A different number of feature entries is a change even when both entries are empty.
            return true;
        }

        // Only the first feature entry's items are compared, matching the one entry the flipper
        // displays.
        if ((mTopScreenContent.getFeatureArticles().size() != 0) && (newTopScreenContent.getFeatureArticles().size() != 0)) {
            ArrayList<Content> oldFeatureItems = mTopScreenContent.getFeatureArticles().get(0).getItems();
            ArrayList<Content> newFeatureItems = newTopScreenContent.getFeatureArticles().get(0).getItems();
            // 要素数で比較
            int oldFeatureItemsCount = oldFeatureItems.size();
            int newFeatureItemsCount = newFeatureItems.size();
            if(oldFeatureItemsCount != newFeatureItemsCount){
                return true;
            }

            // アイテム単位で比較
            for (int i = 0; i < oldFeatureItemsCount; i++) {
                if (!oldFeatureItems.get(i).isSameWith(newFeatureItems.get(i))) {
                    // 変更あり
                    return true;
                }
            }
        }

        // Top画面．カテゴリーの判定
        ArrayList<TopItem<Content>> oldTopScreenCategoryItems = mTopScreenContent.getCategoryContent();
        ArrayList<TopItem<Content>> newTopScreenCategoryItems = newTopScreenContent.getCategoryContent();

        // Everything from here to the end of the method is checked only when both category lists
        // are non-null. If either is null, the method returns false without comparing the header,
        // social, forehead or pickup data.
        if ((oldTopScreenCategoryItems != null) && (newTopScreenCategoryItems != null)) {
            // カテゴリーの個数で判定
            if (oldTopScreenCategoryItems.size() != newTopScreenCategoryItems.size()) {
                // 個数が異なる
                return true;
            }

            // 個数が同じ場合は中身の要素を比較する
            for (int i = 0; i < oldTopScreenCategoryItems.size(); i++) {
                // Per category, the item counts must match, and then each item must pass
                // isSameWith at the same index.
                if (oldTopScreenCategoryItems.get(i).getItems().size() !=
                    newTopScreenCategoryItems.get(i).getItems().size()) {
                    // 個数が異なってる時点で変更あり判定
                    return true;
                }

                // アイテム単位で比較
                for (int j = 0; j < oldTopScreenCategoryItems.get(i).getItems().size(); j++) {
                   if(!oldTopScreenCategoryItems.get(i).getItems().get(j).
                       isSameWith(newTopScreenCategoryItems.get(i).getItems().get(j))){
                       // アイテムに変更あり
                       return true;
                   }
                }
            }

            // A changed header-menu last-update string is enough to count as a change.
            if (!newTopScreenContent.getHeaderMenuItem().getLastUpdate().equals(
                mTopScreenContent.getHeaderMenuItem().getLastUpdate())) {
                return true;
            }

            int newSocialType = newTopScreenContent.getSocialItem().getSocialType();
            String newSocialPath = newTopScreenContent.getSocialItem().getSocialPath();

            int oldSocialType = mTopScreenContent.getSocialItem().getSocialType();
            String oldSocialPath = mTopScreenContent.getSocialItem().getSocialPath();

            // The social panel changes if either its type or its path string differs.
            if ((newSocialType != oldSocialType) || !newSocialPath.equals(oldSocialPath)) {
                return true;
            }

            // ---------------------------------
            // トップ画面のフォアヘッドメニュー
            // ---------------------------------
            // 更新されたトップ画面全メニュー情報
            ArrayList<TopItem<TopDragItem>> newTopScreenItems = newTopScreenContent.getForeHeadMenuList();
            // 以前のトップ画面全メニュー情報
            ArrayList<TopItem<TopDragItem>> oldTopScreenItems = PreferenceUtils.getForeheadData(getContext());
            // The forehead menus are compared against the copy stored in preferences, not against
            // mTopScreenContent. If nothing is stored, that counts as a change.
            if (oldTopScreenItems == null) {
                // 以前のトップ画面全メニュー情報が無い
                return true;
            }
            // 要素数が違う場合は更新ありとする
            if (newTopScreenItems.size() != oldTopScreenItems.size()) {
                return true;
            }
            // 各メニューの先頭アイテムのIDとLastUpdateを判定材料とする
            TopItem<TopDragItem> oldMenuItems = null;
            TopItem<TopDragItem> newMenuItems = null;
            for (int i = 0; newTopScreenItems.size() > i; i++) {
                newMenuItems = newTopScreenItems.get(i);
                oldMenuItems = oldTopScreenItems.get(i);
                // Only the first item of each menu is compared, by ID and content last-update.
                // Later items in the same menu are not checked.
                if (!newMenuItems.getItems().get(0).getId()
                    .equals(oldMenuItems.getItems().get(0).getId())
                    || !newMenuItems.getItems().get(0).getContentLastUpdate()
                    .equals(oldMenuItems.getItems().get(0).getContentLastUpdate())) {
                    return true;
                }
            }

            // おすすめ特集の情報を変更されていないかチェック
            if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                // 更新されたトップ画面特集情報
                ArrayList<GenreAds> newTopScreenItemsGenreAds = newTopScreenContent.getFpPickupContent().getAdsList();
                // 型をそろえる
                ArrayList<Content> newTopScreenItemsGenreAdsFormated = new ArrayList<Content>();
                if (newTopScreenItemsGenreAds != null) {
                    for (int i = 0; newTopScreenItemsGenreAds.size() > i; i++) {
                        GenreAds newTopScreenItemsGenreAdstemp = newTopScreenItemsGenreAds.get(i);
                        Content content = new Content();
                        newTopScreenItemsGenreAdstemp.copyToForFpPickupContent(content);
                        newTopScreenItemsGenreAdsFormated.add(content);
                    }
                }
                // 以前のトップ画面特集情報
                ArrayList<GenreAds> oldTopScreenItemsGenreAds = mTopScreenContent.getFpPickupContent().getAdsList();
                // 型をそろえる
                ArrayList<Content> oldTopScreenItemsGenreAdsFormated = new ArrayList<Content>();
                if (oldTopScreenItemsGenreAds != null) {
                    for (int i = 0; oldTopScreenItemsGenreAds.size() > i; i++) {
                        GenreAds oldTopScreenItemsGenreAdstemp = oldTopScreenItemsGenreAds.get(i);
                        Content content = new Content();
                        oldTopScreenItemsGenreAdstemp.copyToForFpPickupContent(content);
                        oldTopScreenItemsGenreAdsFormated.add(content);
                    }
                }
                // 要素数が違う場合は更新ありとする
                if (newTopScreenItemsGenreAdsFormated.size() != oldTopScreenItemsGenreAdsFormated.size()) {
                    return true;
                }
                for (int i = 0; newTopScreenItemsGenreAdsFormated.size() > i; i++) {
                    if (!newTopScreenItemsGenreAdsFormated.get(i).isSameWith(oldTopScreenItemsGenreAdsFormated.get(i))) {
                        return true;
                    }
                }
            }
        }

        // Reaching this point means no compared part differed.
        return false;
    }

    /**
     * スプラッシュパネルのコンテンツ情報の変更があるかどうかを判定する.<br>
     * @param newRootScreenContent 新しく取得したコンテンツ情報ルートコンテンツ
     * @return true：変更あり false：変更なし
     */
    public boolean hasSplashUpdate(RootScreenContent newRootScreenContent) {

        // トップ画面のコンテンツインスタンスの取得
        if (newRootScreenContent == null) {
            // A missing new root counts as "no change".
            return false;
        }
        TopScreenContent newTopScreenContent = newRootScreenContent.getTopScreenContent();

        if ((mTopScreenContent == null) || (newTopScreenContent == null)) {
            CommonUtils.logInfo(LOG_TAG, "hasLayoutUpdate(): mTopScreenContent or newTopScreenContent is null.");
            return false;
        }
        
        // スプラッシュパネルの更新情報の判定
        if (mTopScreenContent.getSplashArticles().size() != newTopScreenContent.getSplashArticles().size()) {
            return true;
        }
        
        // Only the first splash entry's items are compared, by count and then by isSameWith at
        // each index.
        if ((mTopScreenContent.getSplashArticles().size() != 0) && (newTopScreenContent.getSplashArticles().size() != 0)) {
            ArrayList<Content> oldSplashItems = mTopScreenContent.getSplashArticles().get(0).getItems();
            ArrayList<Content> newSplashItems = newTopScreenContent.getSplashArticles().get(0).getItems();
            // 要素数で比較
            int oldSplashItemsCount = oldSplashItems.size();
            int newSplashItemsCount = newSplashItems.size();
            if(oldSplashItemsCount != newSplashItemsCount){
                return true;
            }

            // アイテム単位で比較
            for (int i = 0; i < oldSplashItemsCount; i++) {
                if (!oldSplashItems.get(i).isSameWith(newSplashItems.get(i))) {
                    // 変更あり
                    return true;
                }
            }
            
            // スプラッシュの内容が同じ場合でも過去に表示しているかの判断
            TopActivity activity = (TopActivity)getActivity();
            String lastSplashUpdateTemp = PreferenceUtils.getSplashLastUpdate(activity);
            String lastUpdate = newSplashItems.get(0).getLastUpdate();
            // Even identical items count as new when the stored splash date differs from the first
            // new item's last-update. TextUtils.equals treats two nulls as equal and null against
            // a value as different.
            if (!TextUtils.equals(lastSplashUpdateTemp, lastUpdate)) {
                // 保存済みの更新日付と今回のスプラッシュの更新日付が異なれば、更新ありとする
                return true;
            }
        }

        return false;
    }

    /**
     * コンテンツ情報の差分をマークする.<br>
     * 現状は実質的な処理を行わない.
     *
     * @param newRootScreenContent 新しく取得したコンテンツ情報ルートコンテンツ
     */
    public void markNewUpdate(RootScreenContent newRootScreenContent) {

        if (newRootScreenContent == null) {
            return;
        }

        if (mTopScreenContent == null) {
            return;
        }

        if (mTopScreenContent.getListDragItemOfTile() != null) {
            mTopScreenContent.getListDragItemOfTile().size();
        }
    }

    /**
     * フラグメントが選択された時に実施するメソッド.
     */
    public void onFragmentSelected() {
        // This is the same recomputation run by the pre-draw hook and by onStart, done here when
        // the fragment becomes the selected one.
        if (mBannerListView != null) {
            mBannerListView.computeVisibleRank(); 
        }
    }

    /**
     * フラグメントの親アクティビティを返却する.<br>
     *
     * @return アクティビティ クラス オブジェクト.
     */
    public Activity getParentActivity() {
        return getActivity();
    }

    /**
     * FPのKeyEventを処理する.<br>
     * ボタンの制御を行う.
     *
     * @param event イベント.
     */
    public void performClickForKeyFp(KeyEvent event) {
        // The FP bottom layout is set only in onCreateView on FP, so this may be called only on FP
        // after the view exists.
        mBottomLinearLayoutFp.performClickForKeyFp(event);
    }

    /**
     * 画面レイアウトに関する、成形処理をまとめている.<br/>
     * 背景やサイズの変更、表示の有無などの処理が含まれる.<br/>
     * 引数のviewからリソースIDを指定して、取り扱う任意のビューを取得する
     * @param view  扱う対象の画面のレイアウトxml情報のview
     */
    private void topScreenLayoutCustomize(View view) {

        // Hidden views are looked up on the inflated view, not through the activity, because this
        // runs inside onCreateView before the view is attached.
        if (view == null) {
            // 対象のビューが無い場合は処理なし
            return;
        }

        // SP/FP・共通画面上部機能領域の初期化処理
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // FP固有処理

            // ログイン領域
            //ログインfocusframeを非表示とし、会員情報の背景と高さを調整
            view.findViewById(R.id.top_member_focusframe).setVisibility(View.GONE);
            LinearLayout hellomember = (LinearLayout)view.findViewById(R.id.top_hello_member);
            hellomember.setBackgroundResource(R.drawable.fp_welcome_card_bg);
            // Changing the height through the existing layout params before the first layout pass
            // takes effect without an extra requestLayout call.
            hellomember.getLayoutParams().height =
                    getResources().getDimensionPixelSize(R.dimen.members_info_area_height_fp);
            LinearLayout helloshshow = (LinearLayout)view.findViewById(R.id.top_welcome_to_shshow);
            helloshshow.setBackgroundResource(R.drawable.fp_welcome_card_bg);

            //フリップインジケータを非表示
            View flip = view.findViewById(R.id.flip_indicator);
            flip.setVisibility(View.GONE);

            //間隔領域を非表示
            View intervalArea = view.findViewById(R.id.telrabex_area);
            // The interval area, the ad frame, the product list, the category area, the banner
            // title and list, the how-to-use frame and the web view frame are all hidden on FP.
            // Their fields are either nulled or never initialized on FP.
            intervalArea.setVisibility(View.GONE);

            //AD枠を非表示
            view.findViewById(R.id.ad_area).setVisibility(View.GONE);

            //プロダクト情報を非表示
            view.findViewById(R.id.top_product_info).setVisibility(View.GONE);

            //カテゴリー情報を非表示
            view.findViewById(R.id.top_category_area).setVisibility(View.GONE);

            // おすすめアプリバナー部分のタイトルを非表示.
            view.findViewById(R.id.banner_section_title).setVisibility(View.GONE);

            //おすすめリンク枠を非表示
            view.findViewById(R.id.main_banner_list).setVisibility(View.GONE);

            //使い方領域を非表示
            view.findViewById(R.id.how_to_use_frame).setVisibility(View.GONE);

            //webview領域を非表示
            view.findViewById(R.id.webview_frame).setVisibility(View.GONE);
        }
    }

    /**
     * VersionUpのカードを表示する
     */
    private void showVersionupCard() {

        String message;
        // The card needs both an attached activity and stored version info, and otherwise nothing
        // changes.
        TopActivity activity = (TopActivity)getActivity();

        // VersionUpの情報がある時のみ表示
        if ((activity != null) && (mVersion != null)) {
            ViewGroup verUpView = (ViewGroup)getActivity().findViewById(R.id.top_shshow_version_up);
            if (verUpView != null) {
                TextView versionUpTextView = (TextView)verUpView.findViewById(R.id.version_up_message);
                message = mVersion.getVersionUpMessage();
                // A null or empty message falls back to a string resource chosen by device type.
                if ((message == null) || (message.equals(""))) {
                    if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                        // メッセージが無い場合のデフォルトメッセージ(FP)
                        message = getString(R.string.version_up_default_subtitle_fp);
                    } else {
                        // メッセージが無い場合のデフォルトメッセージ(SP)
                        message = getString(R.string.version_up_default_subtitle_sp);
                    }
                }
                versionUpTextView.setText(message);
                if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                    verUpView.setBackgroundResource(R.drawable.fp_shshow_verup_bg);
                } else {
                    verUpView.setBackgroundResource(R.drawable.card_content_bg_normal);
                }
                // The card is made visible before its listener is set. The listener reads mVersion
                // when clicked, so a later setVersion changes what gets installed.
                verUpView.setVisibility(View.VISIBLE);
                // クリックリスナーの設定
                verUpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.performVersionUp(getActivity(), mVersion);
                    }
                });
            }
        }
    }

    /**
     * バージョン情報をセットし、VersionUPカードの表示を行う
     *
     * @param version バージョン情報.
     */
    public void setVersion(Version version) {
        // The version is always stored, even when the card cannot be shown yet.
        mVersion = version;
        if (getActivity() != null) {
            ViewGroup topShshowVersionUp = (ViewGroup)getActivity().findViewById(R.id.top_shshow_version_up);
            if (topShshowVersionUp != null) {
                // An already visible card is not rebuilt, so repeated calls keep its text and
                // listener.
                if (topShshowVersionUp.getVisibility() != View.VISIBLE) {
                    showVersionupCard();
                }
            }
        }
    }

    /**
     * トップ画面起動時/復帰時のフォーカス割り振りのための処理
     */
    public void initMoveFocusFp() {

        // Without an activity, none of the candidate views can be resolved.
        if (getActivity() == null) {
            return;
        }
        // トップ画面のフォーカスを持つべきエレメントリスト
        // 上から順に指定し、最初に見つかった表示中のものにフォーカスする
        int[] idList = {
            R.id.top_shshow_version_up,     // バージョンアップ枠
            R.id.top_downlaod_apk_list_fp,  // ダウンロードアプリ一覧領域
            R.id.top_member_focusframe,     // ログイン領域
            R.id.top_forehead_menu_root_fp, // forehead領域
            R.id.top_banner_flipper_frame,  // プレビュー領域
        };

        // The first visible candidate in list order gets focus. For example, with the version-up
        // card hidden and the download list visible, focus goes to the download list. If none is
        // visible, focus stays where it was.
        View focusTargetView = null;
        for (int i = 0; i < idList.length; i++) {
            View candidateView = getActivity().findViewById(idList[i]);
            if (null != candidateView && View.VISIBLE == candidateView.getVisibility()) {
                focusTargetView = candidateView;
                break;
            }
        }

        if (focusTargetView != null) {
            // ターゲットにフォーカス指定
            focusTargetView.requestFocus();
        }
    }

    /**
     * スプラッシュパネルを表示する
     */
    public void showSplashDialog() {
        // This reruns the splash initialization, so the splash preference and the content checks
        // apply again.
        initTopViewSplash(getView());
    }

    /**
     * スプラッシュ情報をローカルに保存する
     */
    public void setSplashToLocal(Context context) {
        // The current content, possibly null, is handed to the service for storage.
        GalapagosApplication.mGalapagosService.setSplashToLocal(context, mTopScreenContent);
    }

    /**
     * 表示されているスプラッシュパネル（ダイアログ）を破棄する
     */
    public void dismissDialogSplash() {
        // The splash view is created in onCreateView and never nulled, so this dismisses whenever
        // the view exists.
        if (mTopDialogSplash != null) {
            mTopDialogSplash.dismiss();
        }
    }
    
    /**
     * インレポ促進ダイアログの表示条件を確認する.
     * 1.以下全てを満たす場合はtrueを返却
     *  １）これまでの表示回数が3回未満である
     *  ２）前回インレポ促進ポップが表示されてから3ヶ月以上経過している
     *  ３）アプリ起動回数が4回以上である
     * 2.上記条件を満たさない場合はfalseを返却
     * 
     * @param context
     * @return true：表示する false：表示しない
     */
    public boolean checkIndudePopNeedToShow(Context context) {
        if (context == null) {
            // A null context never shows the dialog.
            return false;
        }
        // 表示回数が3回以上表示済みなら表示しない
        int inducePopShowCount = PreferenceUtils.getInducePopShowCount(context);
        // Showing stops permanently once three displays are recorded. The timer caps the stored
        // count at 3.
        if(3 <= inducePopShowCount){
            CommonUtils.logDebug(LOG_TAG, "checkIndudePopNeedToShow : Induce Pop already shown three or more times.");
            return false;
        }

        // 経過判定の単位と量（通常：3ヶ月、デバッグ時：15分）
        int addmon = Calendar.MONTH;
        // The window is 3 months, or 15 minutes when DateSaveUtils reports debug mode.
        int caculdate = -3;

        if(DateSaveUtils.DateSaveDebugFlg() == true){
            addmon = Calendar.MINUTE;
            caculdate = -15;
        }
        
        // 前回インレポ促進ポップの表示日時が直近の起動日時から3ヶ月以内か
        long inducePopShowRecentDate = PreferenceUtils.getInducePopShowRecentDate(context);
        // A stored date of 0 means the dialog was never shown, and the time check is skipped.
        if(inducePopShowRecentDate > 0L){
            // 直近の起動日時から3ヶ月前の日時
            Calendar historysCalendarTmp = Calendar.getInstance();
            historysCalendarTmp.setTimeInMillis(DateSaveUtils.getMostRecentDateHistory());
            historysCalendarTmp.add(addmon, caculdate);
            long time2 = historysCalendarTmp.getTimeInMillis();
            // The cutoff is the most recent start time minus the window. For example, if the
            // dialog was shown one month before that start, the date is after the cutoff and the
            // method returns false.
            if(inducePopShowRecentDate > time2){
                CommonUtils.logDebug(LOG_TAG, "checkIndudePopNeedToShow : Three months have not yet passed since the last shown. last show["
                    + AlarmUtils.getDate(inducePopShowRecentDate) + "], recent start ["
                    + AlarmUtils.getDate(DateSaveUtils.getMostRecentDateHistory()) + "]");

                return false;
            }
        }        

        // アプリ起動回数の判定
        int mTempCount = DateSaveUtils.getStartCountFromStartDateHistories();

        // For example, with 3 recorded starts the method returns false, and with 4 it returns
        // true.
        if (mTempCount < 4) {
            // アプリ起動回数が4回未満
            CommonUtils.logDebug(LOG_TAG, "checkIndudePopNeedToShow : App start count less than 4 times");
            return false;
        }
        return true;
    }
    /**
     * インレポ促進ダイアログを表示する
     */    
    public void showMarketInductionPop() {
        // onStopが呼ばれている場合は処理を行わない.
        if (mIsPaused) {
        	// A timer tick that arrives after onStop does not show the dialog.
        	return;
        }
        // FragmentManagerを取得する.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // MarketInductionDialogFragmentを生成する.
        mMarketInductionDialogFragment = MarketInductionDialogFragment.newInstance();
        // MarketInductionDialogFragmentを表示する.
        mMarketInductionDialogFragment.show(fm, "Tags");
    }
    
    /**
     * インレポ促進の表示チェックを開始する.(SP)
     */
    public void startCheckShowPopTimer() {
        CommonUtils.logDebug(LOG_TAG, "startCheckShowPopTimer called. mIsTimerStarted=" + mIsTimerStarted);

        // 重複起動しない
        if (mIsTimerStarted) {
            // Two guards prevent duplicates: the running flag, and a timer object that already
            // exists.
            return;
        }

        // 既に起動してたら何もしない
        if (mCheckShowPopTimer != null) {
            return;
        }
        
        mCheckShowPopTimer = new Timer();
        // インレポ促進の表示チェック用タイマーを稼働中とする.
        mIsTimerStarted = true;

        // The first check comes 1000 ms after start and then every 1000 ms. While the splash
        // preference is on, each tick does nothing, so the timer keeps polling until the splash is
        // off.
        mCheckShowPopTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The splash view is created in onCreateView. Until then, the tick simply waits
                // for the next period.
                if (mTopDialogSplash == null) {
                    return;
                }
                // スプラッシュダイアログが表示されていないことを確認
                if (!PreferenceUtils.getSplashPopOn(getActivity())) {
                    // At most one market dialog is shown per fragment instance. The notification
                    // dialog is considered only when the market dialog's conditions fail.
                    if (mMarketInductionDialogFragment == null) {
                        if (checkIndudePopNeedToShow(getActivity())) {
                            // 一定条件を満たしていたらインレポ促進ダイアログを表示する
                            showMarketInductionPop();
                            // 表示日付を記録する.
                            PreferenceUtils.saveInducePopShowRecentDate(getActivity(),
                                DateSaveUtils.getMostRecentDateHistory());
                            // 表示回数も記録する.
                            int count = PreferenceUtils.getInducePopShowCount(getActivity());
                            // The count stops at 3, which is the value checkIndudePopNeedToShow
                            // treats as exhausted.
                            if (count < 3) {
                                count++;
                                PreferenceUtils.saveInducePopShowCount(getActivity(), count);
                            }
                        } else if (mNotificationAllowPointDialogFragment == null) {
                            // インレポ促進ダイアログを表示しないで、一定条件を満たしていたら通知許可ダイアログを表示する
                            if (checkNotificationAllowPointPopNeedToShow(getActivity())) {
                                showNotificationAllowPointPop();
                            }
                        }
                    }
                    // After the first tick with the splash preference off, the timer cancels
                    // itself and clears the running flag, whether or not a dialog was shown.
                    clearTimers(mCheckShowPopTimer);
                    // インレポの確認ダイアログタイマーを停止中にする
                    mIsTimerStarted = false;
                }
            }
        }, CHECK_SHOW_TIMER_PERIOD, CHECK_SHOW_TIMER_PERIOD);
    }
    
    /**
     * 通知許可ダイアログを表示する
     */    
    public void showNotificationAllowPointPop() {
        // onStopが呼ばれている場合は処理を行わない.
        if (mIsPaused) {
        	// A tick that arrives while stopped does not show the dialog.
        	return;
        }
        // FragmentManagerを取得する.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // NotificationAllowPointDialogFragmentを生成する.
        mNotificationAllowPointDialogFragment = NotificationAllowPointDialogFragment.newInstance();
        // NotificationAllowPointDialogFragmentを表示する.
        mNotificationAllowPointDialogFragment.show(fm, "Tags");

        // 通知許可ダイアログの表示日時を残す
        PreferenceUtils.saveNotificationAllowPointPopDate(getActivity(),
        		DateSaveUtils.getMostRecentDateHistory());
    }       

    /**
     * 通知許可ダイアログの表示条件を確認する.
     * 1.以下全てを満たす場合はtrueを返却
     *  １）自動ログインがオン、または前回IDが空でない
     *  ２）新着コンテンツチェック設定がオフである
     *  ３）対象cidが有効で、まだ取得履歴がない
     *  ４）前回の通知許可ダイアログが表示されてから3ヶ月以上経過している
     * 2.上記条件を満たさない場合はfalseを返却
     * 
     * @param context
     * @return true：表示する false：表示しない
     */
    public boolean checkNotificationAllowPointPopNeedToShow(Context context) {
        if (context == null) {
            // A null context never shows the notification dialog.
            return false;
        }
        
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
        // This is the same login test as createMembersInfoArea: auto-login on, or a stored ID that
        // is not empty.
        if (!loginInfo.isAutoLogin() && loginInfo.getId().equals("")) {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : AutoLogin check NO CLEAR.");
            return false;
        } else {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : AutoLogin check CLEAR.");
        }
        
        // The dialog is offered only when the new-contents check setting is off.
        if (PreferenceUtils.getCheckNewContentsConfig(context)) {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : CheckNewContentsConfig check NO CLEAR.");
            return false;
        } else {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : CheckNewContentsConfig check CLEAR.");
        }
       
        String targetcid = PreferenceUtils.getHeaderMenu(context).getNotificationAllowPointCid();
        // The target cid must be non-empty and convert to a number greater than 0. For example,
        // "0" fails the check.
        if (targetcid == null || "".equals(targetcid) || CommonUtils.convertNumber(targetcid) <= 0) {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : target_cid ["
                    + targetcid + "] invalid NO CLEAR.");
            return false;
        } else {
            // A cid already recorded in the gift history is not offered again.
            if (GiftUtil.existHistory(context, targetcid)) {
                CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : target_cid " + targetcid + " already get check NO CLEAR.");
                return false;
            }
        }
 
        // 経過判定の単位と量（通常：3ヶ月、デバッグ時：15分）
        int addmon = Calendar.MONTH;
        // The window is 3 months, or 15 minutes in debug mode, the same as for the market dialog.
        int caculdate = -3;

        if(DateSaveUtils.DateSaveDebugFlg() == true){
            addmon = Calendar.MINUTE;
            caculdate = -15;
        }
        
        // 前回通知許可ダイアログの表示日時が直近の起動日時から3ヶ月以内か
        long notificationAllowPointPopDate = PreferenceUtils.getNotificationAllowPointPopDate(context);
        if(notificationAllowPointPopDate > 0L){
            // 直近の起動日時から3ヶ月前の日時
            Calendar historysCalendarTmp = Calendar.getInstance();
            historysCalendarTmp.setTimeInMillis(DateSaveUtils.getMostRecentDateHistory());
            historysCalendarTmp.add(addmon, caculdate);
            long rcdtimemillis = historysCalendarTmp.getTimeInMillis();
            // The cutoff rule is the same as in checkIndudePopNeedToShow, using the date saved by
            // showNotificationAllowPointPop.
            if(notificationAllowPointPopDate > rcdtimemillis){
                CommonUtils.logDebug(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : Three months have not yet passed since the last shown. last show["
                    + AlarmUtils.getDate(notificationAllowPointPopDate) + "], recent start ["
                    + AlarmUtils.getDate(DateSaveUtils.getMostRecentDateHistory()) + "]");

                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 初期フォーカスView指定を返却する
     * @return 初期フォーカスを当てたいView（現状は null）
     */
    public View getInitFocusViewFp() {
        return null;
    }

    /**
     * 移動可能な子Viewのリストを返却する.
     * @return リスト（現状は null）
     */
    public List<View> getMovableChildViews() {
        return null;
    }
}
