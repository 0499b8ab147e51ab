/*
 * Builds and runs the app's top screen as a fragment. It inflates one layout, keeps references to
 * the section views in it, fills them from a TopScreenContent that is loaded asynchronously from
 * local storage, and starts each section's image downloader. Each section reports back through a
 * listener that sets its own *Finished flag and calls sendFinishedMessage. That method broadcasts
 * FRAGMENT_INIT_FINISHED once every flag needed for the device kind (FP or not) is set. Lifecycle
 * callbacks pause and resume the downloaders and two java.util.Timer instances: one rotates the
 * banner list, the other polls for when a store-induction or notification popup may be shown,
 * while hasContentsUpdate and hasSplashUpdate compare newly fetched content with the content now
 * on screen.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DateSaveUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.AbstractViewFlipper;
import sharp.jp.android.makersiteappli.views.AdAreaView;
import sharp.jp.android.makersiteappli.views.AdvertisingListView;
import sharp.jp.android.makersiteappli.views.BottomLinearLayoutFp;
import sharp.jp.android.makersiteappli.views.BottomScrollBarView;
import sharp.jp.android.makersiteappli.views.ForeHeadMenuLinearLayoutFp;
import sharp.jp.android.makersiteappli.views.GenreTopScreenViewFlipper;
import sharp.jp.android.makersiteappli.views.MemberBenefitsView;
import sharp.jp.android.makersiteappli.views.TopBannerListView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentScrollView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentView;
import sharp.jp.android.makersiteappli.views.TopFpPickupContentView;
import sharp.jp.android.makersiteappli.views.TopKnowhowContentView;
import sharp.jp.android.makersiteappli.views.TopProductInfoView;
import sharp.jp.android.makersiteappli.views.TopSplashDialogView;

/**
 * TOP画面のフラグメントクラス
 */
public class TopScreenFragment extends BaseFragment {
    /**
     * クラス名
     */
    private static final String LOG_TAG = "TopScreenFragment";
    /**
     * 広告の値
     */
    private static final int PRODUCT_INFO_MAX = 9999;
    /**
     * スケジュール間隔(2.5秒)
     */
    public static final int TIMER_PERIOD = 2500;
    /**
     * 告知ポップアップ表示チェック間隔(1秒)
     */
    private static final int CHECK_SHOW_TIMER_PERIOD = 1000;
    /**
     * メインタイマ
     */
    private Timer mTimer;
    /**
     * バナー表示位置を前回変更した時刻
     */
    private long mTimerTickCountStart = 0;
    /**
     * TOPデータ
     */
    private TopScreenContent mTopScreenContent = null;
    /**
     * フラグメントインデックス
     */
    private Integer mIndex = null;
    /**
     * 読み込み終了フラグ
     */
    private boolean mIsInit = false;
    /**
     * ダウンロード初期化中フラグ
     */
    private boolean mIsCreateView = false;
    /**
     * スクロールアニメーション実行済みフラグ
     */
    private boolean mIsScrolled = false;
    /**
     * TOPバナーリストビュー初期読み込み完了のフラグ
     */
    private boolean mInitTopBannerListViewFinished = true;
    /**
     * TOP製品情報リストビュー初期読み込み完了のフラグ
     */
    private boolean mInitTopProductInfoViewFinished = true;
    /**
     * メンバーズベネフィットリストビュー初期読み込み完了のフラグ
     */
    private boolean mInitMemberBenefitsViewFinished = true;
    /**
     * TOPフリッパー初期読み込み完了のフラグ
     */
    private boolean mTopViewFlipperFinished = false;
    /**
     * ダイアログスプラッシュ初期読み込み完了のフラグ
     */
    private boolean mTopDialogSplashFinished = false;
    /**
     * ナレッジコンテンツ初期読み込み完了のフラグ
     */
    private boolean mKnowhowContentFinished = false;
    /**
     * おすすめアプリコンテンツ初期読み込み完了のフラグ
     */
    private boolean mAppsContentFinished = false;
    /**
     * 壁紙コンテンツ初期読み込み完了のフラグ
     */
    private boolean mWallPapersContentFinished = false;
    /**
     * デコメ壁紙コンテンツ初期読み込み完了のフラグ
     */
    private boolean mMailMaterialsContentFinished = false;
    /**
     * サウンドコンテンツ初期読み込み完了のフラグ
     */
    private boolean mSoundsContentFinished = false;
    /**
     * フォントコンテンツ初期読み込み完了のフラグ
     */
    private boolean mDlFontContentFinished = false;
    /**
     * 辞書コンテンツ初期読み込み完了のフラグ
     */
    private boolean mDlDicContentFinished = false;
    /**
     * ピックアップコンテンツ
     */
    private boolean mFpPickupContentFinished = false;

    /**
     * ボトムスクロールビュー初期読み込み完了のフラグ
     */
    private boolean mBottomScrollViewFinished = true;
    /**
     * アドバイタイジング初期読み込み完了のフラグ
     */
    private boolean mInitAdvertisingListViewFinished = true;

    /**
     * 外側のスクロールビュー
     */
    private ScrollView mOuterScroll;
    /**
     * TOPバナーリストビュー(２＋４)
     */
    private TopBannerListView mTopBannerListView;
    /**
     * TOP製品情報リストビュー
     */
    private TopProductInfoView mTopProductInfoView;
    /**
     * 広告1
     */
    private AdAreaView mAdAreaView;
    /**
     * 広告2
     */
    private AdAreaView mAdAreaView2;
    /**
     * TOPフリッパー
     */
    private AbstractViewFlipper<Content> mTopBannerFlipper;
    /**
     * ダイアログスプラッシュ
     */
    private TopSplashDialogView mTopDialogSplash;
    /**
     * ボトムスクロールビュー
     */
    private BottomScrollBarView mBottomScrollBarView;
    /**
     * ソーシャルアクションウインドウ
     */
    private WebView mSocialWebView;
    /**
     * サポートウインドウ
     */
    private WebView mSupportWebView;
    /**
     * ナレッジコンテンツ
     */
    private TopKnowhowContentView mTopKnowhowContentView;
    /**
     * 商品比較エリア
     */
    private ImageView mProductInfo;
    /**
     * おすすめアプリコンテンツ
     */
    private TopCategoryContentView mTopAppsContentView;
    /**
     * スクロールバーの影サイズ
     */
    private int mScrollShadowSize;
    /**
     * 壁紙コンテンツ
     */
    private TopCategoryContentScrollView mTopWallPapersContentView;
    /**
     * よく使う文章(デコメ壁紙)コンテンツ
     */
    private TopCategoryContentScrollView mTopMailMaterialsContentView;
    /**
     * サウンドコンテンツ
     */
    private TopCategoryContentView mTopSoundsContentView;
    /**
     * フォントコンテンツ
     */
    private TopCategoryContentView mTopDlFontContentView;
    /**
     * 辞書コンテンツ
     */
    private TopCategoryContentView mTopDlDicContentView;
    /**
     * メンバーズベネフィットビュー
     */
    private MemberBenefitsView mMemberBenefitsView;
    /**
     * GA用オブジェクト
     */
    private GoogleAnalytics2 ga2Obj = null;
    /**
     * 一時停止中フラグ
     */
    private boolean mIsPaused = false;
    /**
     * フラグメントのViewが破棄されたかのフラグ
     */
    private boolean mViewIsDestroyed = true;
    /**
     * バージョン情報
     */
    private Version mVersion = null;
    /**
     * FPピックアップコンテンツエリア
     */
    private TopFpPickupContentView mTopFpPickupContentView;
    /**
     * 下部ボタンエリア
     */
    private BottomLinearLayoutFp mBottomLinearLayoutFp;
    /**
     * 上部メニューエリア
     */
    private ForeHeadMenuLinearLayoutFp mForeHeadMenuLinearLayoutFp;
    /**
    * 会員情報画面に遷移する処理
    */
    private View.OnClickListener mOnClickListner = new View.OnClickListener() {

        /**
         * 会員情報画面に遷移する。
         * {@inheritDoc}
         *
         * @param view タップされたビュー
         */
        @Override
        public void onClick(final View view) {
            // Opens the members info screen. showHelloMemberViewContents and
            // showWelcomeToShShowView attach this listener to the member cards, or to the member
            // focus frame on FP devices, so both cards lead to the same screen.
            Intent intent = new Intent(getActivity(), MembersInfoActivity.class);
            startActivity(intent);
        }
    };
    /**
     * タイマー開始フラグ
     */
    private boolean mIsTimerStarted = false;
    /**
     * 告知ポップアップ表示チェック用タイマ
     */
    private Timer mCheckShowPopTimer;

    /**
     * マーケット誘導PopDialog
     */
    private MarketInductionDialogFragment mMarketInductionDialogFragment = null;

    /**
     * Notification許可ポイントPopDialog
     */
    private NotificationAllowPointDialogFragment mNotificationAllowPointDialogFragment = null;
    /**
     * Notification許可Popダイアログフラグメント(DialogFragment）
     */
    private NotificationPermissionDialogFragment mNotificationPermissionDialogFragment = null;

    /**
     * ソーシャルWEBVIEWのURLロードチェックフラグ
     */
    private boolean mLoadSocialUrl = false;

    /**
     * WEBビューのURLロードチェックフラグ
     */
    private boolean mLoadSupportUrl = false;

    /**
     * 権限チェック用
     */
    final PermissionController mPermissionCtrl = new PermissionController();
    /**
     * TOP画面のフラグメントクラス クラス初期化処理.
     * {@inheritDoc}
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIsCreateView stays true until the first time sendFinishedMessage passes its gate, so
        // postTrackingData runs once per onCreate and not on every reload of the local content.
        mIsCreateView = true;
        ga2Obj = GoogleAnalytics2.getInstance(getActivity());
        // The index argument is optional. Without arguments mIndex stays null, and this class only
        // uses it in log messages, so a null index does not change behaviour here.
        mIndex = (getArguments() != null) ? getArguments().getInt("index") : null;
        CommonUtils.logInfo(LOG_TAG, "[onCreate] is called. index:" + mIndex);
        // The permission controller is bound to the activity here, before
        // showNotificationPermissionPop asks it about the notification permission, elapsed time
        // and display count.
        mPermissionCtrl.attachActivity(getActivity());
    }

    /**
     * 全ての初期読み込みが完了していれば、完了通知をbroadcastする.
     */
    private void sendFinishedMessage() {
        // Every section calls this after it reports, so this log line shows which flags are still
        // holding the gate each time.
        CommonUtils.logInfo(LOG_TAG, "mInitTopBannerListViewFinished = " + mInitTopBannerListViewFinished
                + ", mTopViewFlipperFinished = " + mTopViewFlipperFinished
                + ", mTopDialogSplashFinished = " + mTopDialogSplashFinished
                + ", mKnowhowContentFinished = " + mKnowhowContentFinished
                + ", mAppsContentFinished = " + mAppsContentFinished
                + ", mWallPapersContentFinished = " + mWallPapersContentFinished
                + ", mMailMaterialsContentFinished = " + mMailMaterialsContentFinished
                + ", mSoundsContentFinished = " + mSoundsContentFinished
                + ", mDlFontContentFinished = " + mDlFontContentFinished
                + ", mDlDicContentFinished = " + mDlDicContentFinished
                + ", mInitTopProductInfoViewFinished = " + mInitTopProductInfoViewFinished
                + ", mInitMemberBenefitsViewFinished = " + mInitMemberBenefitsViewFinished
                + ", mFpPickupContentFinished = " + mFpPickupContentFinished
                + ", mBottomScrollViewFinished = " + mBottomScrollViewFinished
                + ", mBottomScrollViewFinished = " + mInitAdvertisingListViewFinished
        );

        // FP devices only build the banner list, flipper, splash and pickup sections, so their
        // gate checks just those four flags. The other branch waits for every section that
        // createView builds on non-FP devices, and it does not include the pickup flag.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            if (mInitTopBannerListViewFinished
                    && mTopViewFlipperFinished
                    && mTopDialogSplashFinished
                    && mFpPickupContentFinished) {
                CommonUtils.logInfo(LOG_TAG, "[sendFinishedMessage] is called. index:" + mIndex);
                // The broadcast goes out each time this method runs with all flags set, not only
                // the first time. This class only ever assigns true to these flags, so any later
                // callback after completion broadcasts again.
                Intent last = new Intent("FRAGMENT_INIT_FINISHED");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(last);
                // mIsScrolled limits the bottom bar's slide-in animation to a single run.
                // mBottomScrollBarView is set to null in onCreateView on FP devices, so this block
                // is skipped there.
                if (mBottomScrollBarView != null && !mIsScrolled) {
                    mBottomScrollBarView.startSlideAnimationToLeft();
                    mIsScrolled = true;
                    if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                        if (mTopBannerFlipper != null
                                && mTopScreenContent.getFeatureArticles().size() > 0) {
                            // ＴＯＰバナーフリッパー フリッピングタイマー初期処理
                            if (mTopScreenContent.getFeatureArticles().get(0).getItems().size()
                                    > 1) {
                                mTopBannerFlipper.setFlipInterval(5000);
                                mTopBannerFlipper.startFlipping();
                            }
                        }
                    }
                }
                if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                    // 告知ポップアップ表示チェック用タイマ
                    startCheckShowPopTimer();
                }
                // Clearing mIsCreateView here means tracking data is posted only for the first
                // completed load after onCreate. Later reloads that pass the gate again do not
                // post it.
                if (mIsCreateView) {
                    // トラッキングデータを送信する
                    GalapagosApplication.mGalapagosService.postTrackingData();
                    mIsCreateView = false;
                }
            }
        } else {

            // Five of these flags (banner list, product info, member benefits, bottom scroll,
            // advertising) start as true. They only hold the gate once something sets them false.
            // The rest start false and become true when their section finishes, finds no data, or
            // hits a full SD card.
            if (mInitTopBannerListViewFinished
                    && mInitTopProductInfoViewFinished
                    && mTopViewFlipperFinished
                    && mTopDialogSplashFinished
                    && mKnowhowContentFinished
                    && mAppsContentFinished
                    && mWallPapersContentFinished
                    && mMailMaterialsContentFinished
                    && mSoundsContentFinished
                    && mDlFontContentFinished
                    && mDlDicContentFinished
                    && mInitMemberBenefitsViewFinished
                    && mBottomScrollViewFinished
                    && mInitAdvertisingListViewFinished) {
                CommonUtils.logInfo(LOG_TAG, "[sendFinishedMessage] is called. index:" + mIndex);
                Intent last = new Intent("FRAGMENT_INIT_FINISHED");
                // The same local broadcast as on FP devices. A receiver registered for
                // FRAGMENT_INIT_FINISHED can therefore treat both device kinds alike.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(last);
                if (mBottomScrollBarView != null && !mIsScrolled) {
                    mBottomScrollBarView.startSlideAnimationToLeft();
                    mIsScrolled = true;
                    if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                        // On this branch the device is not FP. The flipper starts auto-flipping
                        // every 5000 ms only when the first feature article group holds more than
                        // one item, so a single banner stays still.
                        if (mTopBannerFlipper != null
                                && mTopScreenContent.getFeatureArticles().size() > 0) {
                            // ＴＯＰバナーフリッパー フリッピングタイマー初期処理
                            if (mTopScreenContent.getFeatureArticles().get(0).getItems().size()
                                    > 1) {
                                mTopBannerFlipper.setFlipInterval(5000);
                                mTopBannerFlipper.startFlipping();
                            }
                        }
                    }
                }
                // The popup poll timer starts only once every section has finished, so the
                // store-induction and notification popups are checked on a fully built screen.
                // startCheckShowPopTimer ignores repeated calls while its guards are set.
                if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                    // 告知ポップアップ表示チェック用タイマ
                    startCheckShowPopTimer();
                }
                // Same single tracking post as the FP branch, keyed on the mIsCreateView flag that
                // onCreate sets.
                if (mIsCreateView) {
                    // トラッキングデータを送信する
                    GalapagosApplication.mGalapagosService.postTrackingData();
                    mIsCreateView = false;
                }
            }
        }

    }


    /**
     * Viewを作成する
     * {@inheritDoc}
     *
     * @param inflater LayoutInflater
     * @param container コンテナーのViewGroup
     * @param savedInstanceState savedInstanceState
     * @return このフラグメント {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        CommonUtils.logInfo(LOG_TAG, "[onCreateView] is called. index:" + mIndex);
        // Inflated with attachToRoot false. The fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.top_screen_fragment, container, false);

        // Non-FP devices block focus for every descendant of webview_area, so the social and
        // support web views cannot take focus away from the rest of the screen.
        if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            LinearLayout webViewArea = (LinearLayout) view.findViewById(R.id.webview_area);
            webViewArea.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        // Every section reference is looked up once here and kept in fields. The init, clear,
        // start and stop methods all work through these fields, not through fresh lookups.
        mOuterScroll = (ScrollView) view.findViewById(R.id.outer_scroll);
        //広告1
        mAdAreaView = (AdAreaView) view.findViewById(R.id.ad_area);
        //広告2
        mAdAreaView2 = (AdAreaView) view.findViewById(R.id.ad_area2);
        //TOPバナー
        mTopBannerListView = (TopBannerListView) view.findViewById(R.id.main_banner_list);
        //スクロールバー
        mBottomScrollBarView = (BottomScrollBarView) view.findViewById(R.id.navi);
        //製品情報
        mTopProductInfoView = (TopProductInfoView) view.findViewById(R.id.product_info_view);
        //member benefits
        mMemberBenefitsView = (MemberBenefitsView) view.findViewById(R.id.top_member_benefits);
        //アドバイタイジング
        mAdvertisingListView =
                (AdvertisingListView) view.findViewById(R.id.main_advertising_list);

        // On FP devices these fields are nulled after their views are hidden. Later code either
        // null-checks them or runs only on non-FP devices, and that is how the rest of the class
        // skips these sections.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            //FPの場合にはいらないエリアをnullにする
            mBottomScrollBarView.setVisibility(View.GONE);
            mBottomScrollBarView = null;
            mTopProductInfoView.setVisibility(View.GONE);
            mTopProductInfoView = null;
            view.findViewById(R.id.product_section).setVisibility(View.GONE);
            view.findViewById(R.id.knowhow_section).setVisibility(View.GONE);
            view.findViewById(R.id.enjoy_section).setVisibility(View.GONE);
            mMemberBenefitsView.setVisibility(View.GONE);
            mMemberBenefitsView = null;
            view.findViewById(R.id.member_section).setVisibility(View.GONE);
        }
        // TOPバナーフリッパーの設定
        mTopBannerFlipper = (GenreTopScreenViewFlipper) view.findViewById(R.id.top_banner_flipper);
        // The flipper is wired to its previous and next buttons and to its indicator strip before
        // any data arrives. initTopViewFlipper supplies the items later.
        mTopBannerFlipper.setTransButton(
                view.findViewById(R.id.top_flipper_btn_prev),
                view.findViewById(R.id.top_flipper_btn_next)
        );
        mTopBannerFlipper.setIndicator((LinearLayout) view.findViewById(R.id.flip_indicator));
        // ダイアログスプラッシュ画面の設定
        mTopDialogSplash = new TopSplashDialogView(getActivity());

        // FPの場合はピックアップコンテンツのみ使用する
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // On FP devices only the pickup area is bound. The category fields stay null, so
            // clearData, onStop, onStart and tearDown pass over them through their null checks.
            mTopKnowhowContentView = null;
            mTopAppsContentView = null;
            mTopWallPapersContentView = null;
            mTopMailMaterialsContentView = null;
            mTopSoundsContentView = null;
            mTopDlFontContentView = null;
            mTopDlDicContentView = null;
            mTopFpPickupContentView = (TopFpPickupContentView) view.findViewById(
                    R.id.top_fp_picup_content_area);
        } else {
            // Non-FP devices bind every category section and leave the pickup field null. This is
            // the mirror image of the FP case above.
            mTopKnowhowContentView = (TopKnowhowContentView) view.findViewById(
                    R.id.top_knowhow_area);
            mTopAppsContentView = (TopCategoryContentView) view.findViewById(
                    R.id.top_apps_area);
            // 壁紙
            mTopWallPapersContentView = (TopCategoryContentScrollView) view.findViewById(
                    R.id.wall_papers_view);
            // よく使う文章
            mTopMailMaterialsContentView = (TopCategoryContentScrollView) view.findViewById(
                    R.id.mail_materials_view);
            // サウンド
            mTopSoundsContentView = (TopCategoryContentView) view.findViewById(
                    R.id.sounds_view);
            // フォント
            mTopDlFontContentView = (TopCategoryContentView) view.findViewById(
                    R.id.dlfont_view);
            // 辞書
            mTopDlDicContentView = (TopCategoryContentView) view.findViewById(
                    R.id.dldic_view);
            mTopFpPickupContentView = null;
        }

        // 影サイズの取得
        mScrollShadowSize =
                (int) getResources().getDimension(R.dimen.general_scroll_shadow_size);

        // 最初の描画前に、表示中のバナー位置を計算する.
        final ViewTreeObserver observer = mOuterScroll.getViewTreeObserver();
        // Runs once before the first frame. It removes itself so it does not run on every frame,
        // lets the banner list work out which rows are visible, and returns false, which cancels
        // that draw pass so the next pass draws with the computed state.
        ViewTreeObserver.OnPreDrawListener onPerDraw = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                mOuterScroll.getViewTreeObserver().removeOnPreDrawListener(this);
                mTopBannerListView.computeVisibleRank();
                return false;
            }
        };
        // The observer is taken from mOuterScroll's tree, so these listeners stay attached for as
        // long as that tree lives.
        observer.addOnPreDrawListener(onPerDraw);

        // スクロール時に画面内に入ったビューのロードを行う.
        final ViewTreeObserver.OnScrollChangedListener onScrollListener
                = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                // A scroll event can arrive after the fragment has detached. getActivity then
                // returns null, and everything below needs the activity.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The visible screen rectangle is computed once per scroll event and handed to
                // every section's lazy loader below. Each section compares its own rows against
                // it.
                Rect mRectOfContent = WebViewUtils.getScreenRect(activity);
                // ソーシャル参加型ウィンドウ：スクロール時にビューが画面内に入ればロード処理を行う
                if (null != mSocialWebView && !mLoadSocialUrl) {
                    // Rect.contains(Rect) is true only when the web view lies wholly inside the
                    // screen rectangle, so the social page loads once the whole panel has scrolled
                    // into view. mLoadSocialUrl then blocks further loads on later scrolls.
                    if (mRectOfContent.contains(WebViewUtils.getViewRect(mSocialWebView))) {
                        // The social item is read again from preferences at load time, using the
                        // same "100" key as initTopViewSocial, so the page loaded matches the
                        // panel that was set up.
                        SocialItem social = PreferenceUtils.getSocial(activity, "100");
                        final String socialPath = social.getSocialPath();
                        final Context mContext = getContext();
                        CommonUtils.loadUrl(mContext, mSocialWebView, socialPath, 14);
                        mLoadSocialUrl = true;
                    }
                }
                if (null != mSupportWebView && !mLoadSupportUrl) {
                    // The support panel uses the same full-visibility rule and its own one-shot
                    // flag, mLoadSupportUrl.
                    if (mRectOfContent.contains(WebViewUtils.getViewRect(mSupportWebView))) {
                        SocialItem support = PreferenceUtils.getSocial2(activity);
                        final String socialPath = support.getSocialPath();
                        final Context mContext = getContext();
                        CommonUtils.loadUrl(mContext, mSupportWebView, socialPath, 14);
                        mSupportWebView.invalidate();
                        mLoadSupportUrl = true;
                    }
                }
                // FPの場合はnullになっているビューがある
                if (mTopProductInfoView != null) {
                    // Each section gets the same rectangle and starts loading content for its rows
                    // that are on screen.
                    mTopProductInfoView.loadContentUrl(mRectOfContent);
                }
                if (mTopKnowhowContentView != null) {
                    mTopKnowhowContentView.loadContentUrl(mRectOfContent);
                }
                if (mTopAppsContentView != null) {
                    mTopAppsContentView.loadContentUrl(mRectOfContent);
                }
                if (mTopWallPapersContentView != null) {
                    mTopWallPapersContentView.loadContentUrl(mRectOfContent);
                }
                if (mTopMailMaterialsContentView != null) {
                    mTopMailMaterialsContentView.loadContentUrl(mRectOfContent);
                }
                if (mTopSoundsContentView != null) {
                    mTopSoundsContentView.loadContentUrl(mRectOfContent);
                }
                if (mTopDlFontContentView != null) {
                    mTopDlFontContentView.loadContentUrl(mRectOfContent);
                }
                if (mTopDlDicContentView != null) {
                    mTopDlDicContentView.loadContentUrl(mRectOfContent);
                }
                if (mMemberBenefitsView != null) {
                    mMemberBenefitsView.loadContentUrl(mRectOfContent);
                }
                // The banner list is bound for every device kind in onCreateView, so it is called
                // here without the checks the other sections need.
                mTopBannerListView.loadContentUrl(mRectOfContent);
            }
        };
        observer.addOnScrollChangedListener(onScrollListener);

        // Marks the view as live. The init methods and async callbacks test mViewIsDestroyed and
        // bail out once onDestroyView sets it back to true.
        mViewIsDestroyed = false;

        // fpの場合にはレイアウトを調整する
        topScreenLayoutCustomize(view);

        // 下部メニューエリアの設定
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // The bottom and forehead menu bars exist only on FP devices, so these fields stay
            // null elsewhere. setBottomDataFp and setForeheadMenuDataFp skip their work while they
            // are null.
            mBottomLinearLayoutFp = (BottomLinearLayoutFp) view.findViewById(
                    R.id.bottom_menu_root_fp
            );
            mBottomLinearLayoutFp.setParentActivity(getActivity());

            mForeHeadMenuLinearLayoutFp = (ForeHeadMenuLinearLayoutFp) view.findViewById(
                    R.id.top_forehead_menu_root_fp);
        }
        return view;
    }

    /**
     * ボトムエリアをセットする.
     * @param result data
     */
    public void setBottomDataFp(Result result) {

        // Expects result.getResult() to be a TopScreenContent, and the cast throws
        // ClassCastException otherwise. The bar is cleared first so tiles from an earlier load are
        // not kept next to the new list.
        if (mBottomLinearLayoutFp != null) {
            mBottomLinearLayoutFp.clear();

            mBottomLinearLayoutFp.setDataList(((TopScreenContent) result.getResult())
                    .getListDragItemOfTile()
            );
            // Images for the new tile list start downloading straight away, under the TOP_SCREEN
            // screen type.
            mBottomLinearLayoutFp.startDownloader(Constants.ScreenType.TOP_SCREEN);
        }
    }

    /**
     * 上部メニューをセットする.
     * @param result data
     */
    public void setForeheadMenuDataFp(Result result) {

        if (mForeHeadMenuLinearLayoutFp != null) {
            mForeHeadMenuLinearLayoutFp.clear();
            // Cleared before the new list is set, for the same reason as the bottom bar above.
            mForeHeadMenuLinearLayoutFp.setDataList(((TopScreenContent) result.getResult())
                    .getListDragItemOfForeHeadMenu()
            );

            // The forehead menu only takes up space when the new list has entries. With no data it
            // is set to GONE so the layout closes up around it.
            if (!mForeHeadMenuLinearLayoutFp.hastForeHeadMenuData()) {
                CommonUtils.logDebug(LOG_TAG, "forehead menu is none. set VIEW.GONE");
                mForeHeadMenuLinearLayoutFp.setVisibility(View.GONE);
            } else {
                CommonUtils.logDebug(LOG_TAG, "forehead menu is there. set VIEW.VISIBLE");
                mForeHeadMenuLinearLayoutFp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * メンバーズ情報エリアの表示
     */
    private void createMembersInfoArea() {
        // Three cases. Once the screen has been built (mIsInit), the member cards are just hidden.
        // If the view is gone, nothing is touched. Otherwise the stored login decides between
        // sending a login request and showing the welcome card.
        if (mIsInit) {
            hideMembersInfoArea();
            showHelloMemberView();
        } else if (mViewIsDestroyed) {
            return;
        } else {
            LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getActivity());
            // A user counts as logged in when auto-login is on or the stored id is not empty. Only
            // then is a login request sent. Its result fills the hello card, or falls back to the
            // welcome card when the result is null or has an error.
            if (loginInfo.isAutoLogin() || !loginInfo.getId().equals("")) {
                hideMembersInfoArea();
                showHelloMemberView();
                // The login callback may arrive after onStop or onDestroyView.
                // showHelloMemberViewContents returns while paused, and showWelcomeToShShowView
                // returns once the view is destroyed.
                GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
                    @Override
                    public void onNotify(Result data) {
                        if (data != null && !CommonUtils.hasErrorInResult(data)) {
                            LoginInfo result = (LoginInfo) data.getResult();
                            showHelloMemberViewContents(result.getNickName(), result.getPoint());
                        } else {
                            showWelcomeToShShowView();
                        }
                    }
                });
            } else {
                showWelcomeToShShowView();
            }
        }
    }

    /**
     * メンバーズ情報エリアの非表示
     */
    private void hideMembersInfoArea() {
        // Looks the cards up through the activity, so this must only run while the fragment is
        // attached. With getActivity() returning null, the call would throw.
        getActivity().findViewById(R.id.top_hello_member).setVisibility(View.GONE);
        getActivity().findViewById(R.id.top_welcome_to_shshow).setVisibility(View.GONE);
    }

    /**
     * （メンバーズ）ごきげんようの表示
     */
    private void showHelloMemberView() {
        // Skipped while stopped, so the cards are not changed between onStop and the next onStart.
        if (mIsPaused) {
            return;
        }
        getActivity().findViewById(R.id.top_welcome_to_shshow).setVisibility(View.GONE);
        getActivity().findViewById(R.id.top_hello_member).setVisibility(View.GONE);
    }

    /**
     * （メンバーズ）ごきげんようの表示.
     *
     * @param nickname ニックネーム
     * @param point ポイント
     */
    private void showHelloMemberViewContents(final String nickname, final int point) {
        if (mIsPaused) {
            return;
        }
        // Both cards are set first, then the hello card is filled in through its child views.
        showHelloMemberView();
        View view = getActivity().findViewById(R.id.top_hello_member);
        TextView memberNickname = (TextView) view.findViewById(R.id.members_nickname);
        // The nickname is shown with the R.string.mr text appended directly after it.
        memberNickname.setText(nickname + getString(R.string.mr));
        TextView memberPoint = (TextView) view.findViewById(R.id.members_points);
        // Concatenating with an empty string turns the int point count into its decimal text. For
        // example 1200 becomes "1200".
        memberPoint.setText("" + point);
        // On FP devices the click target is the member focus frame, which takes key focus, instead
        // of the card itself.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // FP用処理
            getActivity().findViewById(R.id.top_member_focusframe).setOnClickListener(mOnClickListner);
        } else {
            view.setOnClickListener(mOnClickListner);
            TextView memberMenu = (TextView) view.findViewById(R.id.member_menu);
            memberMenu.setVisibility(View.VISIBLE);
            // The authenticated campaign message comes from the header menu stored in preferences.
            // TextUtils.isEmpty is true for null and for an empty string, and either one hides its
            // text view.
            String msgAuthed = PreferenceUtils.getHeaderMenu(getActivity()).getCampaignMsgAuthed();
            TextView campaignMsgAuthed = (TextView) getActivity().findViewById(R.id.member_msg_authed);
            if (TextUtils.isEmpty(msgAuthed)) {
                campaignMsgAuthed.setVisibility(View.GONE);
            } else {
                campaignMsgAuthed.setVisibility(View.VISIBLE);
                campaignMsgAuthed.setText(msgAuthed);
            }
        }
    }

    /**
     * いらっしゃいませの表示
     */
    private void showWelcomeToShShowView() {
        // Guards against callbacks, such as a failed login, that arrive after onDestroyView.
        if (mViewIsDestroyed) {
            return;
        }
        View view = getActivity().findViewById(R.id.top_welcome_to_shshow);
        // Each lookup is null-checked because the activity may no longer hold this fragment's
        // layout when the callback runs.
        if (view == null) {
            return;
        }

        String msg = PreferenceUtils.getHeaderMenu(getActivity()).getCampaignMsg();
        TextView campaignMsg = (TextView) getActivity().findViewById(R.id.campaign_msg);
        if (campaignMsg == null) {
            return;
        }
        // A null or empty campaign message hides the text instead of showing a blank line.
        if (TextUtils.isEmpty(msg)) {
            campaignMsg.setVisibility(View.GONE);
        } else {
            campaignMsg.setVisibility(View.VISIBLE);
            campaignMsg.setText(msg);
        }
        getActivity().findViewById(R.id.top_hello_member).setVisibility(View.GONE);
        // Same click split as the hello card: the focus frame on FP devices, the card view
        // elsewhere.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // FP用処理
            getActivity().findViewById(R.id.top_member_focusframe).setOnClickListener(mOnClickListner);
        } else {
            view.setOnClickListener(mOnClickListner);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * ローカルに保存されたデータから画面を作成する
     */
    public void createViewFromLocal() {
        // Public entry for callers that do not hold the root view. getView() returns null once the
        // view is destroyed, and the async callback then stops on mViewIsDestroyed before using
        // it.
        View view = getView();
        createViewFromLocal(view);
    }

    /**
     * ローカルに保存されたデータから画面を作成する
     *
     * @param view the ルートview
     */
    private void createViewFromLocal(final View view) {
        // Returns before any loading when detached. The activity is cast to TopActivity because
        // the section listeners later call its showFullSDCardMessage and transitScreen.
        final TopActivity activity = (TopActivity) getActivity();
        if (activity == null) {
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal] is called. index:" + mIndex);
        // mIsInit is set before the async load returns. onStart therefore restarts downloaders,
        // and createMembersInfoArea takes its first branch, even if this load later reports an
        // error.
        mIsInit = true;
        // The fragment itself is the monitor. If two local loads overlap, their results are
        // applied one at a time instead of interleaving clearData and createView.
        final TopScreenFragment topScreenFragmentLock = this;
        GalapagosApplication.mGalapagosService.getTopScreenDataFromLocal(activity,
                new AsyncTaskListener() {
                    @Override
                    public void onNotify(final Result result) {
                        synchronized (topScreenFragmentLock) {
                            // The view may be destroyed while the local read is in flight.
                            // Building sections then would touch views that are no longer
                            // attached.
                            if (getActivity() == null || mViewIsDestroyed) {
                                return;
                            }
                            // On error only a log line is written. The previous content and the
                            // sections built from it stay as they were.
                            if (CommonUtils.hasErrorInResult(result)) {
                                // エラーの場合
                                CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is error."
                                        + " index:" + String.valueOf(mIndex));
                            } else if (result.getResult() instanceof TopScreenContent) {
                                CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is not error."
                                        + " index:" + String.valueOf(mIndex));

                                // Downloaders of the old content are stopped and their data reset
                                // before mTopScreenContent is replaced, so old downloads do not
                                // keep running next to the new ones.
                                clearData();

                                if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                                    // FP devices fill the forehead menu straight from the result.
                                    // The bottom FP bar is filled through setBottomDataFp instead.
                                    setForeheadMenuDataFp(result);
                                }
                                // The assignment has to come before createMembersInfoArea and
                                // createView, because every init method reads mTopScreenContent
                                // rather than the result.
                                mTopScreenContent = (TopScreenContent) result.getResult();
                                createMembersInfoArea();
                                createView(view);
                            }
                        }
                    }
                },
                "100"
        );
    }

    /**
     * データをクリアする.
     */
    public void clearData() {
        // Stops every downloader and drops loaded data so the sections can be refilled. Each field
        // is null-checked because FP devices and tearDown leave some of them null.
        CommonUtils.logInfo(LOG_TAG, "[clearData] is called. index:" + mIndex);
        if (null != mTopBannerListView) {
            mTopBannerListView.stopDownloader();
            mTopBannerListView.resetAllData();
        }
        if (null != mTopProductInfoView) {
            mTopProductInfoView.stopDownloader();
            mTopProductInfoView.resetAllData();
        }
        if (null != mTopBannerFlipper) {
            mTopBannerFlipper.stopDownloader();
            mTopBannerFlipper.resetAllData();
        }
        if (null != mTopDialogSplash) {
            mTopDialogSplash.stopDownloader();
            mTopDialogSplash.resetAllData();
        }
        if (null != mTopKnowhowContentView) {
            mTopKnowhowContentView.stopDownloader();
            mTopKnowhowContentView.resetAllData();
        }
        if (null != mTopAppsContentView) {
            mTopAppsContentView.stopDownloader();
            mTopAppsContentView.resetAllData();
        }
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.stopDownloader();
            mTopWallPapersContentView.resetAllData();
        }
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.stopDownloader();
            mTopMailMaterialsContentView.resetAllData();
        }
        if (null != mTopSoundsContentView) {
            mTopSoundsContentView.stopDownloader();
            mTopSoundsContentView.resetAllData();
        }
        if (null != mTopDlFontContentView) {
            mTopDlFontContentView.stopDownloader();
            mTopDlFontContentView.resetAllData();
        }
        if (null != mTopDlDicContentView) {
            mTopDlDicContentView.stopDownloader();
            mTopDlDicContentView.resetAllData();
        }
        if (null != mMemberBenefitsView) {
            mMemberBenefitsView.stopDownloader();
            mMemberBenefitsView.resetAllData();
        }
        if (null != mTopFpPickupContentView) {
            mTopFpPickupContentView.stopDownloader();
            mTopFpPickupContentView.resetAllData();
        }
        // The two ad areas are only stopped, not reset. initAdAreaViewInner calls initView on them
        // again the next time createView runs.
        if (null != mAdAreaView) {
            mAdAreaView.stopDownloader();
        }
        if (null != mAdAreaView2) {
            mAdAreaView2.stopDownloader();
        }
        //アドバイタイジング
        if (null != mAdvertisingListView) {
            // The advertising list has no downloader here, so it is only reset.
            mAdvertisingListView.resetAllData();
        }
    }


    /**
     * TOPフリッパーの初期化
     *
     * 特集コンテンツの先頭アイテムを取得し、フリッパービューを表示する。
     * 対象データがない場合は非表示にする。
     *
     * @param view the ルートview
     */
    private void initTopViewFlipper(final View view) {

        // The activity is captured so the full-SD-card callback can still reach it later.
        final TopActivity activity = (TopActivity) getActivity();
        // hasFeatureContents only looks at the first feature article group, so data in later
        // groups does not make the flipper appear.
        if (null != mTopScreenContent
                && hasFeatureContents(mTopScreenContent.getFeatureArticles())) {
            // FEATURE_ARTICLES の 中から、1アイテムのみ取得
            ArrayList<Content> items = mTopScreenContent.getFeatureArticles().get(0).getItems();
            mTopBannerFlipper.setDataList(items);
            // 対象データがある場合、TOP BANNERエリアを表示する
            // 画面幅の0.56倍でviewFlipperの高さを設定する
            getActivity().findViewById(R.id.top_banner_flipper_frame).setVisibility(View.VISIBLE);
            // Default display size in pixels. The frame height is set to 56% of the width, for
            // example (int)(1080 × 0.56) = 604 px on a display 1080 px wide.
            Display disp = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            FrameLayout viewFlipperFrame = (FrameLayout) getActivity().findViewById(R.id.top_banner_flipper_frame);
            android.view.ViewGroup.LayoutParams lp =  viewFlipperFrame.getLayoutParams();
            lp.height = (int)(size.x * 0.56);
            // Setting the params back on the frame is what applies the new height.
            viewFlipperFrame.setLayoutParams(lp);

            mTopBannerFlipper.initView(3, GoogleAnalytics2.BootFrom.TOP, mTopScreenContent.getMainTitle());
            mTopBannerFlipper.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(final Object result) {
                    // The flipper reports the index of the item whose image finished, boxed as an
                    // Integer. The cast fails if any other type arrives.
                    final int val = (Integer) result;
                    // 画像更新
                    updateTopBannerFlipper(val);
                    CommonUtils.logInfo(LOG_TAG, "onFinishDownload(mTopBannerFlipper) : val = " + val);
                    // The flag is set on every per-image callback, so the first finished image
                    // already releases the flipper's part of the gate.
                    mTopViewFlipperFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFullSDCard() {
                    // A full SD card still counts as finished, so the gate in sendFinishedMessage
                    // is not held forever.
                    activity.showFullSDCardMessage();
                    mTopViewFlipperFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {
                    // NOP
                }

                @Override
                public void onFinish() {
                    // NOP
                }

                @Override
                public void onCancel() {
                    // NOP
                }
            });

            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                // While paused the downloader is left stopped. onStart starts it again because
                // mIsInit is already true.
                mTopBannerFlipper.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
        } else {
            // 対象データがない場合、TOP BANNERエリアを非表示にする
            getActivity().findViewById(R.id.top_banner_flipper_frame).setVisibility(View.GONE);
            // With no feature items the frame is hidden and the flag is set at once, since no
            // download will ever report.
            mTopViewFlipperFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     *　ダイアログスプラッシュの初期化、表示
     *
     * 1.表示対象のデータがある場合、ダイアログスプラッシュを表示する。
     * 2.表示対象のデータがない場合、ダイアログスプラッシュを表示しない。
     * 3.ユーザー設定で非表示になっている場合、ダイアログスプラッシュを表示しない。
     *
     * @param view the ルートview
     */
    private void initTopViewSplash(final View view) {

        // Also reached from showSplashDialog, so the setting and the data are re-checked on every
        // call.
        final TopActivity activity = (TopActivity) getActivity();
        // ユーザー設定にて「起動時のダイアログ」設定OFFの場合は処理を終了
        // 表示中のダイアログがあれば非表示にする
        if (!PreferenceUtils.getSplashPopOn(activity)) {
            // With the splash turned off in settings, the flag is set first so the gate can pass,
            // and then any splash already on screen is dismissed.
            mTopDialogSplashFinished = true;
            sendFinishedMessage();
            dismissDialogSplash();
            return;
        }
        // 対象データがある場合、ダイアログスプラッシュを表示する
        if (null != mTopScreenContent
                && hasFeatureContents(mTopScreenContent.getSplashArticles())) {
            // SPLASH_ARTICLES の 中から、1アイテムのみ取得
            ArrayList<Content> items = mTopScreenContent.getSplashArticles().get(0).getItems();
            // Only the first splash group is used, in the same way the flipper uses only the first
            // feature group.
            mTopDialogSplash.setDataList(items);
            mTopDialogSplash.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(final Object result) {
                    // The index is only logged. updateDialogSplash always shows item 0, whatever
                    // index finished.
                    final int index = (Integer) result;
                    updateDialogSplash();
                    CommonUtils.logInfo(LOG_TAG, "onFinishDownload(mTopDialogSplash) : val = " + index);
                    // As with the flipper, the first finished image releases the splash's part of
                    // the gate.
                    mTopDialogSplashFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mTopDialogSplashFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {
                    // NOP
                }

                @Override
                public void onFinish() {
                    // NOP
                }

                @Override
                public void onCancel() {
                    // NOP
                }
            });

            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                // A paused fragment leaves the download stopped. onStart starts the splash
                // downloader again once mIsInit is set.
                mTopDialogSplash.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
        } else {
            // 対象データがない場合、ダイアログスプラッシュを表示しない
            mTopDialogSplashFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * ソーシャルWEBVIEWの初期化.
     */
    private void initTopViewSocial() {
        // The activity is captured for onLoadIntentSchemeUrl, which resolves intents through its
        // package manager.
        final TopActivity activity = (TopActivity) getActivity();
        SocialItem social = PreferenceUtils.getSocial(getActivity(), "100");
        // Every social frame is hidden first, so content from an earlier call is not left visible
        // when the new item is missing or does not qualify.
        getActivity().findViewById(R.id.webview_frame).setVisibility(View.GONE);
        getActivity().findViewById(R.id.webview_area).setVisibility(View.GONE);
        getActivity().findViewById(R.id.social_panel).setVisibility(View.GONE);
        if (null != social) {
            int type = social.getSocialType();
            final String socialPath = social.getSocialPath();
            Uri uri = Uri.parse(socialPath);
            // Only type 0 with an http or https path shows the panel. The equals calls are written
            // literal-first, so a path without a scheme (getScheme() returning null) compares
            // false instead of throwing.
            if (type == 0
                    && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                getActivity().findViewById(R.id.webview_frame).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.webview_area).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.social_panel).setVisibility(View.VISIBLE);
                // The panel view is itself the WebView. onScrollChanged loads its page once it is
                // fully on screen, so no URL is loaded here.
                mSocialWebView = (WebView) getActivity().findViewById(R.id.social_panel);

                WebViewUtils.toggleJavascriptEnabled(mSocialWebView, socialPath);
                // WEBBView設定(ソーシャル参加型ウィンドウ)
                WebViewClient webViewClient = new WebViewClient() {
                    // Tracks whether a page load is in progress. onPageStarted sets it and
                    // onPageFinished clears it, and the navigation rules below read it to decide
                    // whether a link stays inside the WebView.
                    private boolean mIsPageLoading = false;

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view,
                            final WebResourceRequest request) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSocial] 新しいURLが指定された New : url=[ "
                                + request.getUrl().toString() + "]");

                        Uri uri = Uri.parse(request.getUrl().toString());
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // intent: links are handed to onLoadIntentSchemeUrl instead of being
                        // loaded, and true tells the WebView not to load them itself.
                        if (request.getUrl().getScheme().equals("intent")) {
                            onLoadIntentSchemeUrl(request.getUrl().toString());
                            return true;
                        } else if (mIsPageLoading && view.getHitTestResult().getType() <= 0) {
                            return false;
                        }
                        getContext().startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view,
                            final String url) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSocial] 新しいURLが指定された Old : url=[ " + url + "]");

                        Uri uri = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (uri.getScheme().equals("intent")) {
                            onLoadIntentSchemeUrl(uri.toString());
                            return true;
                        } else if (mIsPageLoading && view.getHitTestResult().getType() <= 0) {
                            return false;
                        }
                        getContext().startActivity(intent);
                        return true;
                    }

                    // facebookのAPILevelごとの遷移対策
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSocial] サイトに付加されたリソース読み込み時のコールバック : url=[ " + url + "]");
                        // Only on API levels 14 to 18 and only between page loads, resource
                        // requests that start with either of the two listed prefixes are opened in
                        // an external app instead of inside the panel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2
                                && mIsPageLoading == false
                                && (url.startsWith("https://l.facebook.com/") || url.startsWith("https://m.facebook.com/"))) {
                            Uri uri = Uri.parse(url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onPageStarted(final WebView view, final String url,
                            final Bitmap favicon) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSocial] ページ読み込み開始 : url=[ " + url + "]");
                        // Set here and cleared in onPageFinished. The window in between is when
                        // redirects stay inside the panel.
                        mIsPageLoading = true;
                    }

                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSocial] ページ読み込み完了 : url=[ " + url + "]");
                        mIsPageLoading = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                            String failingUrl) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSocial] ページ読み込みエラー : url=[ " + failingUrl + "]");
                    }
                    /**
                     * intentスキームのURLをロードする場合の処理
                     * @param uri URL
                     */
                    private void onLoadIntentSchemeUrl(final String uri) {
                        CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri = " + uri);
                        Intent intent;
                        try {
                            // Parsing with URI_INTENT_SCHEME rebuilds an Intent from the URL. A
                            // malformed URL throws URISyntaxException, which leaves intent null so
                            // the method logs and returns.
                            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                            // Adding CATEGORY_BROWSABLE and clearing the component and selector
                            // drop any explicit target named in the URL, so only activities that
                            // accept browsable intents can be picked.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } catch (URISyntaxException ex) {
                            intent = null;
                        }
                        if (intent == null) {
                            CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri " + uri + " can not create Intent");
                            return;
                        }
                        // resolveActivity with MATCH_DEFAULT_ONLY returns null when no activity
                        // matches. The link is then ignored instead of startActivity throwing
                        // ActivityNotFoundException.
                        if (activity.getPackageManager().resolveActivity(intent,
                                PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl startActivity Intent = "
                                    + intent.toString());
                            startActivity(intent);
                        }
                    }
                };
                mSocialWebView.setWebViewClient(webViewClient);
                mSocialWebView.getSettings().setBuiltInZoomControls(false);
            }
        }
    }

    /**
     * Sets up the second web panel with the same navigation rules as initTopViewSocial, plus a
     * configurable height. It returns at once when detached.
     */
    private void initTopViewSupport() {
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity) {
            return;
        }
        SocialItem support = PreferenceUtils.getSocial2(activity);
        // Hidden first, as in the social setup, so a missing or unsuitable item leaves nothing
        // visible.
        activity.findViewById(R.id.webview_frame2).setVisibility(View.GONE);
        activity.findViewById(R.id.webview_area2).setVisibility(View.GONE);
        activity.findViewById(R.id.social_panel2).setVisibility(View.GONE);
        if (support != null) {
            final int type = support.getSocialType();
            final String supportPath = support.getSocialPath();
            Uri uri = Uri.parse(supportPath);
            // Same qualifying rule as the social panel: type 0 and an http or https path.
            if (type == 0
                    && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
                android.view.ViewGroup.LayoutParams lp =
                        getActivity().findViewById(R.id.webview_frame2).getLayoutParams();

                // A positive stored height is taken as dp and converted to pixels, for example 200
                // at density 3.0 gives 600 px. Zero or a negative value falls back to
                // R.dimen.card_content_normal_hight.
                int webviewHeightSp = PreferenceUtils.getSocial2(getActivity()).getSocialHeight();
                if (webviewHeightSp > 0) {
                    lp.height = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            webviewHeightSp,
                            getActivity().getResources().getDisplayMetrics()
                    );
                } else {
                    lp.height =
                            (int) getActivity().getResources()
                                    .getDimension(R.dimen.card_content_normal_hight);
                }
                // Setting the params back on the frame is what applies the height computed above.
                getActivity().findViewById(R.id.webview_frame2).setLayoutParams(lp);

                getActivity().findViewById(R.id.webview_frame2).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.webview_area2).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.social_panel2).setVisibility(View.VISIBLE);
                // Like the social panel, the page itself loads lazily in onScrollChanged once the
                // panel is fully on screen.
                mSupportWebView = (WebView) getActivity().findViewById(R.id.social_panel2);

                WebViewUtils.toggleJavascriptEnabled(mSupportWebView, supportPath);
                // WEBBView設定
                WebViewClient webViewClient = new WebViewClient() {
                    private boolean mIsPageLoading = false;

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view,
                            final WebResourceRequest request) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSupport] 新しいURLが指定された New : url=[ "
                                + request.getUrl().toString() + "]");
                        Uri uri = Uri.parse(request.getUrl().toString());
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // intent: links are converted to intents, redirects while a page is
                        // loading stay inside, and every other link opens externally.
                        if (request.getUrl().getScheme().equals("intent")) {
                            onLoadIntentSchemeUrl(request.getUrl().toString());
                            return true;
                        }
                        if (mIsPageLoading && view.getHitTestResult().getType() <= 0) {
                            return false;
                        }
                        getContext().startActivity(intent);
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view,
                            final String url) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSupport] 新しいURLが指定された Old : url=[ " + url + "]");

                        Uri uri = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (uri.getScheme().equals("intent")) {
                            onLoadIntentSchemeUrl(uri.toString());
                            return true;
                        }
                        // A page-load redirect (hit test type 0 while loading) stays in the panel,
                        // and a tapped link does not.
                        if (mIsPageLoading && view.getHitTestResult().getType() <= 0) {
                            return false;
                        }
                        getContext().startActivity(intent);
                        return true;
                    }

                    // facebookのAPILevelごとの遷移対策
                    @Override
                    public void onLoadResource(WebView view, String url) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSupport] サイトに付加されたリソース読み込み時のコールバック : url=[ " + url + "]");
                        // The same API 14 to 18 prefix handling as the social panel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2
                                && mIsPageLoading == false
                                && (url.startsWith("https://l.facebook.com/") || url.startsWith("https://m.facebook.com/"))) {
                            Uri uri = Uri.parse(url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onPageStarted(final WebView view, final String url,
                            final Bitmap favicon) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSupport] ページ読み込み開始 : url=[ " + url + "]");
                        mIsPageLoading = true;
                    }

                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSupport] ページ読み込み完了 : url=[ " + url + "]");
                        mIsPageLoading = false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                            String failingUrl) {
                        CommonUtils.logDebug(LOG_TAG, "[initTopViewSupport] ページ読み込みエラー : url=[ " + failingUrl + "]");
                    }

                    /**
                     * intentスキームのURLをロードする場合の処理
                     * @param uri URL
                     */
                    private void onLoadIntentSchemeUrl(final String uri) {
                        CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri = " + uri);
                        Intent intent;
                        try {
                            // Same intent parsing and target stripping as the social panel's
                            // helper. An intent that resolves to nothing is dropped.
                            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } catch (URISyntaxException ex) {
                            intent = null;
                        }
                        if (intent == null) {
                            CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl uri " + uri + " can not create Intent");
                            return;
                        }
                        if (activity.getPackageManager().resolveActivity(intent,
                                PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            CommonUtils.logDebug(LOG_TAG, "onLoadIntentSchemeUrl startActivity Intent = "
                                    + intent.toString());
                            startActivity(intent);
                        }
                    }
                };
                mSupportWebView.setWebViewClient(webViewClient);
                mSupportWebView.getSettings().setBuiltInZoomControls(false);
            }
        }
    }

    /**
     *  広告1の初期化.
     */
    private void initAdAreaView() {
        // Ad area 1 takes the banner list entry at position 0 and the telrabex_area frame.
        final int ADID_BANNER_POS_1 = 0;
        final int R_ID_AREA = R.id.telrabex_area;
        initAdAreaViewInner(mAdAreaView, ADID_BANNER_POS_1, R_ID_AREA);
    }

    /**
     *  広告2の初期化.
     */
    private void initAdAreaView2() {
        // Ad area 2 is only set up when CommonUtils.isMorHigher() returns true. Otherwise its
        // frame is hidden and no downloader starts for it.
        if (CommonUtils.isMorHigher()) {
            final int ADID_BANNER_POS_2 = 1;
            final int R_ID_AREA = R.id.telrabex_area2;
            initAdAreaViewInner(mAdAreaView2, ADID_BANNER_POS_2, R_ID_AREA);
        } else {
            TopActivity activity = (TopActivity) getActivity();
            // The hiding path needs the activity's views, so it returns when detached or when the
            // view has been destroyed.
            if (null == activity || mViewIsDestroyed) {
                return;
            }
            activity.findViewById(R.id.telrabex_area2).setVisibility(View.GONE);
        }

    }

    /**
     *  広告の初期化.
     */
    private void initAdAreaViewInner(final AdAreaView adAreaView, final int posIndex,
            int imageAreaResourceId) {
        // Returns when detached or after onDestroyView, leaving the frame untouched.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        final FrameLayout imageArea = (FrameLayout) activity.findViewById(imageAreaResourceId);

        if (null != mTopScreenContent
                && mTopScreenContent.getBannerList() != null
                && mTopScreenContent.getBannerList().size() > posIndex) {
            // Positions 0 and 1 of the banner list feed ad areas 1 and 2. A list too short for
            // posIndex hides the area.
            TopItem<Item> banner = mTopScreenContent.getBannerList().get(posIndex);
            // A null or empty id, or an id ending with the "-9999" suffix, hides the frame in the
            // same way as a missing entry.
            if (banner.getId() == null
                    || banner.getId().isEmpty()
                    || banner.getId().endsWith("-9999")) {
                imageArea.setVisibility(View.GONE);
            } else {
                // Size 4 gets the bordered foreground drawable. Every other size gets the plain
                // one.
                if (banner.getSize() == 4) {
                    imageArea.setForeground(
                            ResourcesCompat.getDrawable(getResources(), R.drawable.bg_top_screen_ad_border, null));
                } else {
                    imageArea.setForeground(
                            ResourcesCompat.getDrawable(getResources(), R.drawable.bg_top_screen_ad, null));
                }

                // The view is initialised with the banner before its downloader starts, and the
                // frame is shown only after both steps.
                adAreaView.initView(activity, banner);
                adAreaView.startDownloader();
                imageArea.setVisibility(View.VISIBLE);
            }
        } else {
            imageArea.setVisibility(View.GONE);
        }
    }

    /**
     * ログインViewを初期化する
     */
    private void initLoginView() {

        // Returns when detached or after the view is destroyed, leaving the login area as it is.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }

        // The font scale percentage selects among the size branches below: up to 150, 151 to 180,
        // and 181 to 200.
        final int FONT_SCALE_PERCENTAGE = CommonUtils.getFontScalePercentage(getContext());
        FrameLayout layLoginArea = (FrameLayout) getActivity()
                .findViewById(R.id.area_login);

        // The login card is shown only to users who are not logged in, meaning auto-login is off
        // and no id is stored.
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getActivity());
        // 自動ログイン設定が無効ならば
        if (!loginInfo.isAutoLogin() && loginInfo.getId().equals("")) {
            // 表示する

            // 縦横のピクセル密度を取得
            Display disp = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // getRealSize gives the full display size in pixels, including system bars, and every
            // size below is derived from its width.
            disp.getRealSize(size);
            float densityD = getResources().getDisplayMetrics().density;
            float densityScaled = getResources().getDisplayMetrics().scaledDensity;

            // Width in dp is the pixel width divided by density, for example 1080 px at density
            // 3.0 is 360 dp.
            float dpWidth = size.x / densityD;
            // 画面幅に比例させる
            int paddingPixel = (int) (0.044 * dpWidth * densityD);
            //画面幅に比例して文字の大きさを変える
            float fontSize = (float) (0.033 * dpWidth + 0.5);
            // With 360 dp, the padding is (int)(0.044 × 360 × 3.0) = 47 px and the text size is
            // 0.033 × 360 + 0.5 = 12.38 sp. Above 150% font scale the text is one sp smaller.
            if (FONT_SCALE_PERCENTAGE <= 150) {
                //ログインボタン文字の大きさ
                TextView loginBtn = (TextView) layLoginArea
                        .findViewById(R.id.top_login_btn);
                loginBtn.setPadding(paddingPixel, paddingPixel,
                        paddingPixel, paddingPixel);
                loginBtn.setTextSize(fontSize);
            } else {
                TextView loginBtn = (TextView) layLoginArea
                        .findViewById(R.id.top_login_btn);
                loginBtn.setPadding(paddingPixel, paddingPixel,
                        paddingPixel, paddingPixel);
                loginBtn.setTextSize(fontSize - 1);
            }
            //ログインボタンの幅
            int setWidth = (int) (paddingPixel * 2
                    + ((TextView) layLoginArea.findViewById(R.id.top_login_btn))
                    .getText().length() * fontSize * densityScaled);
            // The button width is both paddings plus one text-size width per character, scaled to
            // pixels. With 47 px, 12.38 sp, scaledDensity 3.0 and 6 characters it is (int)(94 + 6
            // × 12.38 × 3.0) = 316 px. It shrinks to 86% or 78% at larger scales, and above 200%
            // no width is set.
            if (FONT_SCALE_PERCENTAGE <= 150) {
                ((TextView) layLoginArea.findViewById(R.id.top_login_btn))
                        .setWidth(setWidth);
            } else if (FONT_SCALE_PERCENTAGE > 150
                    && FONT_SCALE_PERCENTAGE <= 180) {
                ((TextView) layLoginArea.findViewById(R.id.top_login_btn))
                        .setWidth((int) (0.86 * setWidth));
            } else if (FONT_SCALE_PERCENTAGE > 180
                    && FONT_SCALE_PERCENTAGE <= 200) {
                ((TextView) layLoginArea.findViewById(R.id.top_login_btn))
                        .setWidth((int) (0.78 * setWidth));
            }
            // A click logs the operation and then starts the login flow through the activity
            // captured above, with the request arguments passed as written.
            layLoginArea.findViewById(R.id.top_login_btn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            // スクリーンコードはトップで0なので固定値
                            StoringLogUtils.storingUserOperationArea(getActivity(),
                                    "会員特典・ログイン",
                                    StoringLogUtils.convertScreenName(
                                            0, ""),
                                    "会員登録・ログイン"
                            );
                            // ログイン動作を開始
                            CommonUtils.startLoginForResult(activity, "4", "", false);
                        }
                    });
            // ログインViewの横幅
            int rootWidth = (int) (dpWidth * densityD - setWidth - 50 * densityD);

            // The welcome area gets the width left beside the button, minus a 50 dp margin: 1080 −
            // 316 − 150 = 614 px in the example above. It widens by 1.4 or 1.8 at larger font
            // scales.
            LinearLayout layMsgArea = (LinearLayout) layLoginArea
                    .findViewById(R.id.area_welcome);
            if (FONT_SCALE_PERCENTAGE <= 150) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        rootWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layMsgArea.setLayoutParams(layoutParams);
            } else if (FONT_SCALE_PERCENTAGE > 150
                    && FONT_SCALE_PERCENTAGE <= 180) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (rootWidth * 1.4), ViewGroup.LayoutParams.WRAP_CONTENT);
                layMsgArea.setLayoutParams(layoutParams);
            } else if (FONT_SCALE_PERCENTAGE > 180
                    && FONT_SCALE_PERCENTAGE <= 200) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) (rootWidth * 1.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                layMsgArea.setLayoutParams(layoutParams);
            }
            TextView txtWelcome = (TextView) layLoginArea
                    .findViewById(R.id.text_welcome);
            // The welcome text scales with the screen width: 0.04 × 360 = 14.4 sp, or 0.036 × 360
            // ≈ 12.96 sp above 150% font scale.
            if (FONT_SCALE_PERCENTAGE <= 150) {
                txtWelcome.setTextSize((float) (0.04 * dpWidth));
            } else {
                txtWelcome.setTextSize((float) (0.036 * dpWidth));
            }
            //キャンペーン文字を設定する
            if (null != mTopScreenContent && null != mTopScreenContent.getHeaderMenuItem()) {
                TextView txtCampaignMsg = (TextView) layLoginArea
                        .findViewById(R.id.campaign_msg);
                // The campaign text is 360 × 0.026 = 9.36 sp, or 360 × 0.022 = 7.92 sp above 150%.
                // It is only set when the content has a header menu item.
                if (FONT_SCALE_PERCENTAGE <= 150) {
                    txtCampaignMsg.setTextSize((float) (dpWidth * 0.026));
                } else {
                    txtCampaignMsg.setTextSize((float) (dpWidth * 0.022));
                }
                txtCampaignMsg.setText(mTopScreenContent.getHeaderMenuItem().getCampaignMsg());
            }

            // The card is shown only after all sizes are set, so it does not appear first at its
            // layout default size.
            layLoginArea.setVisibility(View.VISIBLE);
        } else {
            // 非表示にする
            layLoginArea.setVisibility(View.GONE);
        }
    }

    /**
     * ボトムスクロールビューを初期化する
     */
    private void initBottomScrollView() {
        // FP devices have no bottom scroll bar (its field is null), so this has to return before
        // touching it.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            return;
        }
        if (null != mTopScreenContent && hasBottomScrollViewContents(mTopScreenContent.getListDragItemOfTile())) {
            // Cleared before the new tile list is set, so tiles from an earlier load are dropped.
            mBottomScrollBarView.clear();
            mBottomScrollBarView.setVisibility(View.VISIBLE);
            mBottomScrollBarView.setDataList(mTopScreenContent.getListDragItemOfTile());
            // The bar reports one completion for the whole list, and that single callback releases
            // its flag in the gate.
            mBottomScrollBarView.startDownloader(
                Constants.ScreenType.TOP_SCREEN,
                new BottomScrollBarView.BottomScrollViewDownloadListener() {
                    @Override
                    public void onFinishDownload() {
                        mBottomScrollViewFinished = true;
                        sendFinishedMessage();
                    }
                }
            );
        } else {
            // 対象データがない場合、ボトムスクロールビューエリアを非表示にする
            mBottomScrollBarView.setVisibility(View.GONE);
            mBottomScrollViewFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * ナレッジコンテンツの初期化
     *
     * 1.対象データがある場合、ナレッジコンテンツを表示する。
     *
     * 2.対象データがない場合、ナレッジコンテンツを非表示にする。
     *
     * @param view the ルートview
     */
    private void initKnowhowContent(final View view) {

        // Returns when detached or destroyed without setting the flag. On non-FP devices the gate
        // then stays closed for this pass.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        // hasCategoryContents passes if any group in the list has at least one item.
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getKnowhowContent())) {
            // 取得したナレッジコンテンツを表示する
            mTopKnowhowContentView.setTopItemDataList(mTopScreenContent.getKnowhowContent());
            // The Runnable given to initView reloads the whole screen from local storage through
            // createViewFromLocal when the view runs it. The other two arguments are passed
            // through as written.
            mTopKnowhowContentView.initView(
                    new Runnable() {
                        @Override
                        public void run() {
                            createViewFromLocal();
                        }
                    }, "73", 0
            );
            mTopKnowhowContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    // The result is a PosValue carrying banner and image positions. A null result
                    // is ignored and leaves the flag unset.
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initKnowhowContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateKnowhowView(val);
                        try {
                            // The section counts as finished once the image position reaches the
                            // last downloadable item of the first group, for example imagePos 4
                            // with 5 downloadable items. A NullPointerException from missing data
                            // also sets the flag, so the gate is not blocked.
                            int size =
                                    CommonUtils.getDownloadItemNum(
                                            mTopScreenContent.getKnowhowContent()
                                                    .get(0).getItems()
                                    );
                            if (val.getImagePos() >= size - 1) {
                                mKnowhowContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG,
                                        "[initKnowhowContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initKnowhowContent] onFinishDownload e:" + e);
                            mKnowhowContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    // A full SD card shows the activity's message and counts as finished.
                    activity.showFullSDCardMessage();
                    mKnowhowContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopKnowhowContentView.startDownloader();
            }
            // Shown only after the listener is attached and the downloader has been started or
            // deferred.
            mTopKnowhowContentView.setVisibility(View.VISIBLE);
        } else {
            // No data hides the section and releases its flag at once.
            mTopKnowhowContentView.setVisibility(View.GONE);
            mKnowhowContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * おすすめアプリコンテンツの初期化
     *
     * 1.対象データがある場合、おすすめアプリコンテンツを表示する。
     *
     * 2.対象データがない場合、おすすめアプリコンテンツを非表示にする。
     *
     * @param view the ルートview
     */
    private void initAppsContent(final View view) {

        // Same structure as initKnowhowContent: the guard, the data check, the view set-up, a
        // listener that releases mAppsContentFinished, then the download.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getAppsContent())) {
            // 取得したおすすめアプリコンテンツを表示する
            mTopAppsContentView.setTopItemDataList(mTopScreenContent.getAppsContent());
            // The Runnable passed here reloads the whole screen from local data, as in the other
            // category sections, with the TOP boot origin.
            mTopAppsContentView.initView(
                    new Runnable() {
                        @Override
                        public void run() {
                            createViewFromLocal();
                        }
                    }, GoogleAnalytics2.BootFrom.TOP, 0
            );
            mTopAppsContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initAppsContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateAppsView(val);
                        try {
                            // Finished when imagePos reaches the first group's downloadable count
                            // minus one, for example imagePos 2 with 3 items. A
                            // NullPointerException from missing data also finishes it.
                            int size =  CommonUtils.getDownloadItemNum(
                                    mTopScreenContent.getAppsContent().get(0)
                                            .getItems());
                            if (val.getImagePos() >= size - 1) {
                                mAppsContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initAppsContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initAppsContent] onFinishDownload e:" + e);
                            mAppsContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mAppsContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopAppsContentView.startDownloader();
            }
            mTopAppsContentView.setVisibility(View.VISIBLE);
        } else {
            // No apps data hides the section and releases its flag at once.
            mTopAppsContentView.setVisibility(View.GONE);
            mAppsContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * 壁紙コンテンツの初期化
     *
     * @param view the ルートview
     */
    private void initWallPapersContent(final View view) {

        // Wall papers follow the same pattern, and release mWallPapersContentFinished.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getWallPapersContent())) {
            // 取得した壁紙コンテンツを表示する
            mTopWallPapersContentView.setTopItemDataList(mTopScreenContent.getWallPapersContent());
            mTopWallPapersContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, GoogleAnalytics2.BootFrom.TOP, 0);
            mTopWallPapersContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initWallPapersContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateWallPapersView(val);
                        try {
                            // Finished at the last downloadable index of the first wall paper
                            // group. Positions in later groups are not counted here.
                            int size = CommonUtils.getDownloadItemNum(
                                    mTopScreenContent.getWallPapersContent().get(0)
                                            .getItems()
                            );
                            if (val.getImagePos() >= size - 1) {
                                mWallPapersContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG,
                                        "[initWallPapersContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initWallPapersContent] onFinishDownload e:" + e);
                            mWallPapersContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mWallPapersContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopWallPapersContentView.startDownloader();
            }
            mTopWallPapersContentView.setVisibility(View.VISIBLE);
        } else {
            // No wall paper data hides the section and releases its flag at once.
            mTopWallPapersContentView.setVisibility(View.GONE);
            mWallPapersContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * デコメ壁紙コンテンツの初期化
     *
     * @param view the ルートview
     */
    private void initMailMaterialsContent(final View view) {

        // Mail materials follow the same pattern, and release mMailMaterialsContentFinished.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getMailMaterialsContent())) {
            // 取得したデコメ壁紙コンテンツを表示する
            mTopMailMaterialsContentView.setTopItemDataList(
                    mTopScreenContent.getMailMaterialsContent());
            mTopMailMaterialsContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, GoogleAnalytics2.BootFrom.TOP, 0);
            mTopMailMaterialsContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initMailMaterialsContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateMailMaterialsView(val);
                        try {
                            // Finished at the last downloadable index of the first group, or on a
                            // NullPointerException while reading it.
                            int size = CommonUtils.getDownloadItemNum(
                                    mTopScreenContent
                                            .getMailMaterialsContent().get(0)
                                            .getItems()
                            );
                            if (val.getImagePos() >= size - 1) {
                                mMailMaterialsContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG,
                                        "[initMailMaterialsContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initMailMaterialsContent] onFinishDownload e:" + e);
                            mMailMaterialsContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mMailMaterialsContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopMailMaterialsContentView.startDownloader();
            }
            mTopMailMaterialsContentView.setVisibility(View.VISIBLE);
        } else {
            // No mail material data hides the section and releases its flag at once.
            mTopMailMaterialsContentView.setVisibility(View.GONE);
            mMailMaterialsContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * サウンドコンテンツの初期化
     *
     * @param view the ルートview
     */
    private void initSoundsContent(final View view) {

        // Sounds follow the same pattern, and release mSoundsContentFinished.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getSoundsContents())) {
            // 取得したサウンドコンテンツを表示する
            mTopSoundsContentView.setTopItemDataList(mTopScreenContent.getSoundsContents());
            mTopSoundsContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, GoogleAnalytics2.BootFrom.TOP, 0);
            mTopSoundsContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initSoundsContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        // The sound row image is updated before the completion check, as in every
                        // category section.
                        updateSoundsView(val);
                        try {
                            int size = CommonUtils.getDownloadItemNum(
                                    mTopScreenContent.getSoundsContents()
                                            .get(0).getItems());
                            if (val.getImagePos() >= size - 1) {
                                mSoundsContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initSoundsContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initSoundsContent] onFinishDownload e:" + e);
                            mSoundsContentFinished = true;
                            sendFinishedMessage();
                        }
                        mSoundsContentFinished = true;
                        sendFinishedMessage();
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mSoundsContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopSoundsContentView.startDownloader();
            }
            mTopSoundsContentView.setVisibility(View.VISIBLE);
        } else {
            // No sound data hides the section and releases its flag at once.
            mTopSoundsContentView.setVisibility(View.GONE);
            mSoundsContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * フォントコンテンツの初期化
     *
     * @param view the ルートview
     */
    private void initDlFontContent(final View view) {

        // Fonts follow the same pattern, and release mDlFontContentFinished.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getDlFontContents())) {
            // 取得したフォントコンテンツを表示する
            mTopDlFontContentView.setTopItemDataList(mTopScreenContent.getDlFontContents());
            mTopDlFontContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, GoogleAnalytics2.BootFrom.TOP, 0);
            mTopDlFontContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initDlFontContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateDlFontView(val);
                        try {
                            // Finished at the last downloadable index of the first font group, or
                            // on a NullPointerException while reading it.
                            int size = CommonUtils.getDownloadItemNum(
                                    mTopScreenContent.getDlFontContents()
                                            .get(0).getItems());
                            if (val.getImagePos() >= size - 1) {
                                mDlFontContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initDlFontContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initDlFontContent] onFinishDownload e:" + e);
                            mDlFontContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mDlFontContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopDlFontContentView.startDownloader();
            }
            mTopDlFontContentView.setVisibility(View.VISIBLE);
        } else {
            // No font data hides the section and releases its flag at once.
            mTopDlFontContentView.setVisibility(View.GONE);
            mDlFontContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * 辞書コンテンツの初期化
     *
     * @param view the ルートview
     */
    private void initDlDicContent(final View view) {

        // Dictionaries follow the same pattern, and release mDlDicContentFinished.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        if (null != mTopScreenContent
                && hasCategoryContents(mTopScreenContent.getDlDicContents())) {
            // 取得した辞書コンテンツを表示する
            mTopDlDicContentView.setTopItemDataList(mTopScreenContent.getDlDicContents());
            mTopDlDicContentView.initView(new Runnable() {
                @Override
                public void run() {
                    createViewFromLocal();
                }
            }, GoogleAnalytics2.BootFrom.TOP, 0);
            mTopDlDicContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initDlDicContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateDlDicView(val);
                        try {
                            // Finished at the last downloadable index of the first dictionary
                            // group, or on a NullPointerException while reading it.
                            int size = CommonUtils.getDownloadItemNum(
                                    mTopScreenContent.getDlDicContents().get(0).getItems());
                            if (val.getImagePos() >= size - 1) {
                                mDlDicContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initDlDicContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG,
                                    "[initDlDicContent] onFinishDownload e:" + e);
                            mDlDicContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mDlDicContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopDlDicContentView.startDownloader();
            }
            mTopDlDicContentView.setVisibility(View.VISIBLE);
        } else {
            // No dictionary data hides the section and releases its flag at once.
            mTopDlDicContentView.setVisibility(View.GONE);
            mDlDicContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * FPピックアップコンテンツの初期化
     */
    private void initFpPickupContent() {

        // Only createView's FP branch calls this, and it releases mFpPickupContentFinished, one of
        // the four flags in the FP gate.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        // The pickup data is a single object holding an ads list, so
        // GenreScreenContent.hasFpPickupContents checks it instead of hasCategoryContents.
        if (null != mTopScreenContent
                && GenreScreenContent.hasFpPickupContents(
                    mTopScreenContent.getFpPickupContent())) {
            // 取得したピックアップコンテンツを表示する
            mTopFpPickupContentView.setTopItemDataList(mTopScreenContent.getFpPickupContent());
            // initView takes no reload Runnable here, unlike the category sections.
            mTopFpPickupContentView.initView();
            mTopFpPickupContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initFpPickupContent] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateFpPickupContentView(val);
                        try {
                            // Finished only when imagePos equals the last index of the ads list
                            // exactly, for example imagePos 2 with 3 ads.
                            if (val.getImagePos() == mTopScreenContent.getFpPickupContent()
                                    .getAdsList().size() - 1) {
                                mFpPickupContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initFpPickupContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initFpPickupContent] onFinishDownload e:" + e);
                            mFpPickupContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mFpPickupContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // フラグメントが一時停止中にバナー画像の取得処理が走らない様、ここで止めておく
            if (!mIsPaused) {
                mTopFpPickupContentView.startDownloader();
            }
        } else {
            // No pickup data releases the flag at once. The view is left as it is rather than
            // hidden.
            mFpPickupContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * 対象データがあるかを返す
     *
     * @return boolean  true is データある、false:無し
     */
    public boolean hasFeatureContents(
            final ArrayList<TopItem<Content>> listFeatureArticles) {
        // Only the first group is checked. A list whose first group is null or empty returns false
        // even if later groups hold items.
        if (null != listFeatureArticles && listFeatureArticles.size() > 0) {
            TopItem<Content> banner = listFeatureArticles.get(0);
            if (null != banner && banner.getItems().size() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCategoryContents(
            final ArrayList<TopItem<Content>> lists) {
        // Unlike hasFeatureContents, any group with at least one item makes this true. For example
        // groups of sizes 0, 0 and 2 return true at index 2.
        if (null != lists && lists.size() > 0) {
            // アイテムを持つものが一つでもあるか
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).getItems().size() > 0) {
                    return true;

                }
            }
        }
        return false;
    }

    private boolean hasBottomScrollViewContents(
            final ArrayList<TopDragItem> listTopDragItems) {
        // True for any non-null, non-empty tile list. The tiles themselves are not inspected.
        if (null != listTopDragItems && listTopDragItems.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * TOPバナーの初期化.
     */
    private void initTopBannerView() {

        // Returns when detached or destroyed. The banner list flag starts true, so this early
        // return does not hold the gate.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[initTopBannerView] is called. index:" + mIndex + " mTopScreenContent:"
                + mTopScreenContent);

        // A null or empty banner list releases the flag without touching the view.
        if (null != mTopScreenContent
                && mTopScreenContent.getBannerList() != null
                && mTopScreenContent.getBannerList().size() > 0) {
            CommonUtils.logInfo(LOG_TAG, "[initTopBannerView] will be created index:" + mIndex + " bannerList:"
                    + mTopScreenContent.getBannerList());
            // The sublist starts at 2 because entries 0 and 1 go to the two ad areas
            // (initAdAreaView, initAdAreaView2). With fewer than 2 entries the sublist is
            // empty. If initView returns false, the list is hidden and marked finished so the
            // completion gate is not held.
            if (!mTopBannerListView.initView(
                    mTopScreenContent.getBannerList().subList(
                            Math.min(2, mTopScreenContent.getBannerList().size()),
                            mTopScreenContent.getBannerList().size()), 6)) {
                getActivity().findViewById(R.id.main_banner_list).setVisibility(View.GONE);
                mTopBannerListView.setVisibility(View.GONE);
                mInitTopBannerListViewFinished = true;
                sendFinishedMessage();
                return;
            }

            // Both the layout container and the field are made visible, in case an earlier load
            // hid them.
            getActivity().findViewById(R.id.main_banner_list).setVisibility(View.VISIBLE);
            mTopBannerListView.setVisibility(View.VISIBLE);
            mTopBannerListView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    // Completion uses the banner (row) position, not the image position. The flag
                    // is set when the last row of the list the view kept reports, for example
                    // bannerPos 3 for 4 rows.
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        updateBannerView(val);
                        try {
                            if (val.getBannerPos() == mTopBannerListView
                                    .getTopItemDataList().size() - 1) {
                                mInitTopBannerListViewFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initTopBannerView] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initTopBannerView] onFinishDownload e:" + e);
                            mInitTopBannerListViewFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mInitTopBannerListViewFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // A click is logged first, even when offline, and then ignored if the tapped view
            // carries no holder.
            mTopBannerListView.setOnItemClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    StoringLogUtils.storingUserOperationArea(activity,
                            "コンテンツ",
                            StoringLogUtils.convertScreenName(
                                    0, mTopScreenContent.getMainTitle()),
                            "オススメリンクバナー"
                    );
                    // Without a network the activity's dialog manager shows its error dialog
                    // instead of navigating.
                    if (CommonUtils.isNetworkConnected(activity)) {
                        TopBannerListView.TopBannerViewHolder holder =
                                (TopBannerListView.TopBannerViewHolder) view.getTag();
                        if (holder == null) {
                            return;
                        }
                        // 選択されたバナーの画面に遷移する
                        TransitionObject transObj = new TransitionObject(
                                holder.mPosition, holder.mId, holder.mContentTitle,
                                holder.mBinaryData, holder.mSubData, holder.mContentType,
                                holder.mNeedAuth, 2, holder.mGiftPoint,
                                holder.mScoringTarget
                        );
                        // The transition carries the holder's position unchanged (the product and
                        // member sections subtract 1), a fixed 2, genre id "902" and the TOP boot
                        // origin.
                        transObj.setGenreId("902");
                        transObj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());

                        // Google Analytics
                        // カテゴリ名 = Place1
                        // 選択内容 = Place2
                        if (holder.mContentTitle != null && !holder.mContentTitle.equals("")) {
                            // With a content title, the analytics object records the content id
                            // and title as a detail view. Without one only the TOP place is set.
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                            ga2Obj.setDetail(true);
                            ga2Obj.setContent(holder.mId, holder.mContentTitle);
                        } else {
                            // コンテンツ選択なし
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                        }

                        activity.transitScreen(transObj, true, null);
                    } else {
                        activity.mDialogManager
                                .show_ui_error_18();
                    }
                }
            });
            // Started only while not paused. onStart restarts it otherwise.
            if (!mIsPaused) {
                mTopBannerListView.startDownloader(false);
            }
        } else {
            mInitTopBannerListViewFinished = true;
            sendFinishedMessage();
        }
    }

    //アドバイタイジング
    private AdvertisingListView mAdvertisingListView;

    /**
     * TOPアドバイタイジングの初期化.
     */
    private void initAdvertisingView() {

        // Returns when detached or destroyed, and leaves the advertising flag untouched.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[initAdvertisingView] is called. index:" + mIndex + " mTopScreenContent:"
                + mTopScreenContent);

        if (null != mTopScreenContent
                && mTopScreenContent.getAdvertisingList() != null
                && mTopScreenContent.getAdvertisingList().size() > 0) {
            CommonUtils.logInfo(LOG_TAG, "[initAdvertisingView] will be created index:" + mIndex + " bannerList:"
                    + mTopScreenContent.getAdvertisingList());
            // The whole advertising list is passed, together with fixed numeric arguments and the
            // main title. initView returning false hides the list.
            if (!mAdvertisingListView.initView(
                    getActivity(),
                    mTopScreenContent.getAdvertisingList().subList(
                            0, mTopScreenContent.getAdvertisingList().size()
                    ),
                    16, 11, 0, mTopScreenContent.getMainTitle())) {
                mAdvertisingListView.setVisibility(View.GONE);
            } else {
                mAdvertisingListView.setVisibility(View.VISIBLE);
            }
        } else {
            mAdvertisingListView.setVisibility(View.GONE);
        }
        // This section has no download callback, so its flag is released as soon as the view is
        // set up or hidden, including when there is no data.
        mInitAdvertisingListViewFinished = true;
        sendFinishedMessage();
    }

    /**
     * TOP製品情報リストの初期化.
     */
    private void initTopProductInfoView() {

        // Unlike most init methods, the detached case still releases the product info flag, so the
        // gate is not blocked.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            mInitTopProductInfoViewFinished = true;
            sendFinishedMessage();
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[initTopProductInfoView] is called. index:" + mIndex + " mTopScreenContent:"
                + mTopScreenContent);

        if (null != mTopScreenContent
                && mTopScreenContent.getBannerList() != null
                && mTopScreenContent.getBannerList().size() > 0) {
            CommonUtils.logInfo(LOG_TAG, "[initTopProductInfoView] will be created index:" + mIndex + " bannerList:"
                    + mTopScreenContent.getBannerList());
            // The product view receives the full banner list and keeps what it needs. initView
            // returning false hides the whole product section and releases the flag.
            if (!mTopProductInfoView.initView(
                    mTopScreenContent.getBannerList().subList(0, mTopScreenContent
                            .getBannerList().size()))) {
                getActivity().findViewById(R.id.product_section).setVisibility(View.GONE);
                mTopProductInfoView.setVisibility(View.GONE);
                mInitTopProductInfoViewFinished = true;
                sendFinishedMessage();
                return;
            }

            TextView productDescription = (TextView) getActivity().findViewById(
                    R.id.product_section_description
            );
            // The section's title and description come from the first item the view kept. A
            // description shows its text and hides the spacer, and a missing one shows the spacer
            // instead.
            if (mTopProductInfoView.getTopItemDataList().get(0).getContentDescription() != null
                    && !mTopProductInfoView.getTopItemDataList().get(0).getContentDescription()
                        .equals("")) {
                // 説明がある場合は説明を表示する
                productDescription.setText(mTopProductInfoView
                        .getTopItemDataList().get(0).getContentDescription());
                productDescription.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.product_section_description_space)
                        .setVisibility(View.GONE);
            } else {
                // 説明がない場合は余白を表示する
                productDescription.setVisibility(View.GONE);
                getActivity().findViewById(R.id.product_section_description_space)
                        .setVisibility(View.VISIBLE);
            }

            TextView productTitle = (TextView) getActivity().findViewById(
                    R.id.product_section_title
            );
            // A missing title hides the title and also the spacer, so a section with neither title
            // nor description ends up with no header spacing.
            if (mTopProductInfoView.getTopItemDataList().get(0).getContentTitle() != null
                    && !mTopProductInfoView.getTopItemDataList().get(0).getContentTitle()
                        .equals("")) {
                // タイトルがある場合はタイトルを表示する
                productTitle.setText(mTopProductInfoView
                        .getTopItemDataList().get(0).getContentTitle());
                productTitle.setVisibility(View.VISIBLE);
            } else {
                // タイトルがない場合はタイトルと余白を非表示にする
                productTitle.setVisibility(View.GONE);
                getActivity().findViewById(R.id.product_section_description_space)
                        .setVisibility(View.GONE);
            }
            getActivity().findViewById(R.id.product_section).setVisibility(View.VISIBLE);
            mTopProductInfoView.setVisibility(View.VISIBLE);

            mTopProductInfoView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initTopProductInfoView] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateTopProductInfoView(val);
                        try {
                            // Finished when the last row of the kept list reports, compared by
                            // banner position as in the banner list.
                            if (val.getBannerPos() == mTopProductInfoView
                                    .getTopItemDataList().size() - 1) {
                                mInitTopProductInfoViewFinished = true;
                                CommonUtils.logInfo(LOG_TAG,
                                        "[initTopProductInfoView] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                                CommonUtils.logError(LOG_TAG,
                                        "[initTopProductInfoView] onFinishDownload e:"
                                                + e);
                                mInitTopProductInfoViewFinished = true;
                                sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mInitTopProductInfoViewFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
            // Clicks are logged, then navigate only when online and when the tapped view carries a
            // holder.
            View.OnClickListener itemClickListener =
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StoringLogUtils.storingUserOperationArea(
                                    activity,
                                    "コンテンツ",
                                    StoringLogUtils.convertScreenName(0, ""),
                                    "製品情報バナー"
                            );
                            if (CommonUtils.isNetworkConnected(activity)) {
                                TopProductInfoView.TopProductInfoViewHolder holder =
                                        (TopProductInfoView.TopProductInfoViewHolder) v.getTag();
                                if (holder == null) {
                                    return;
                                }
                                // 選択されたバナーの画面に遷移する
                                TransitionObject transObj = new TransitionObject(
                                        holder.mPosition - 1, holder.mId, holder.mContentTitle,
                                        holder.mBinaryData, holder.mSubData, holder.mContentType,
                                        holder.mNeedAuth, 2, holder.mGiftPoint,
                                        holder.mScoringTarget
                                );
                                // Positions from this view are shifted down by one before the
                                // transition, and genre id "904" is used.
                                transObj.setGenreId("904");
                                transObj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());

                                // Google Analytics
                                // カテゴリ名 = Place1
                                // 選択内容 = Place2
                                if (holder.mContentTitle != null && !holder.mContentTitle.equals("")) {
                                    ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                                    ga2Obj.setDetail(true);
                                    ga2Obj.setContent(holder.mId, holder.mContentTitle);
                                } else {
                                    // コンテンツ選択なし
                                    ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                                }

                                activity.transitScreen(transObj, true, null);
                            } else {
                                activity.mDialogManager
                                        .show_ui_error_18();
                            }
                        }
                    };
            mTopProductInfoView.setOnItemClickListener(itemClickListener);
            // Started only while not paused. onStart restarts it otherwise.
            if (!mIsPaused) {
                mTopProductInfoView.startDownloader(false);
            }
        } else {
            mInitTopProductInfoViewFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * ネイティブメンバーベネフィットの初期化.
     */
    private void initMemberBenefitsView() {

        // As in the product section, the detached case still releases the flag so the gate is not
        // held.
        final TopActivity activity = (TopActivity) getActivity();
        if (null == activity || mViewIsDestroyed) {
            mInitMemberBenefitsViewFinished = true;
            sendFinishedMessage();
            return;
        }
        CommonUtils.logInfo(LOG_TAG, "[initMemberBenefitsView] is called. index:" + mIndex + " mTopScreenContent:"
                + mTopScreenContent);

        if (null != mTopScreenContent
                && mTopScreenContent.getBannerList() != null
                && mTopScreenContent.getBannerList().size() > 0) {
            CommonUtils.logInfo(LOG_TAG, "[initMemberBenefitsView] will be created index:" + mIndex + " bannerList:"
                    + mTopScreenContent.getBannerList());

            // initView returning false hides the member section and releases its flag.
            if (!mMemberBenefitsView.initView(
                    mTopScreenContent.getBannerList().subList(
                            0, mTopScreenContent.getBannerList().size()
                    )
            )) {
                getActivity().findViewById(R.id.member_section).setVisibility(View.GONE);
                mMemberBenefitsView.setVisibility(View.GONE);
                mInitMemberBenefitsViewFinished = true;
                sendFinishedMessage();
                return;
            }

            TextView memberDescription = (TextView) getActivity().findViewById(R.id.member_section_description);
            // Title, description and spacer follow the same rules as the product section, using
            // the first kept item.
            if (mMemberBenefitsView.getTopItemDataList().get(0).getContentDescription() != null
                    && !mMemberBenefitsView.getTopItemDataList().get(0).getContentDescription().equals("")) {
                // 説明がある場合は説明を表示する
                memberDescription.setText(mMemberBenefitsView.getTopItemDataList().get(0).getContentDescription());
                memberDescription.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.member_section_description_space).setVisibility(View.GONE);
            } else {
                // 説明がない場合は余白を表示する
                memberDescription.setVisibility(View.GONE);
                getActivity().findViewById(R.id.member_section_description_space).setVisibility(View.VISIBLE);
            }

            TextView memberTitle = (TextView) getActivity().findViewById(R.id.member_section_title);
            if (mMemberBenefitsView.getTopItemDataList().get(0).getContentTitle() != null
                    && !mMemberBenefitsView.getTopItemDataList().get(0).getContentTitle().equals("")) {
                // タイトルがある場合はタイトルを表示する
                memberTitle.setText(mMemberBenefitsView.getTopItemDataList().get(0).getContentTitle());
                memberTitle.setVisibility(View.VISIBLE);
            } else {
                // タイトルがない場合はタイトルと余白を非表示にする
                memberTitle.setVisibility(View.GONE);
                getActivity().findViewById(R.id.member_section_description_space).setVisibility(View.GONE);
            }

            getActivity().findViewById(R.id.member_section).setVisibility(View.VISIBLE);
            mMemberBenefitsView.setVisibility(View.VISIBLE);

            mMemberBenefitsView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(final Object result) {
                    final PosValue val = (PosValue) result;
                    // 画像更新
                    if (null != val) {
                        CommonUtils.logInfo(LOG_TAG, "[initMemberBenefitsView] onFinishDownload BannerPos="
                                + val.getBannerPos() + ", ImagePos=" + val.getImagePos());
                        updateMemberBenefitsView(val);
                        try {
                            // Finished when the last row of the kept list reports its banner
                            // position.
                            if (val.getBannerPos() == mMemberBenefitsView.getTopItemDataList().size() - 1) {
                                mInitMemberBenefitsViewFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initMemberBenefitsView] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            CommonUtils.logError(LOG_TAG, "[initMemberBenefitsView] onFinishDownload e:" + e);
                            mInitMemberBenefitsViewFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                @Override
                public void onFullSDCard() {
                    activity.showFullSDCardMessage();
                    mInitMemberBenefitsViewFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinishApp() { //NOP
                }

                @Override
                public void onFinish() { //NOP
                }

                @Override
                public void onCancel() { //NOP
                }
            });
            View.OnClickListener clickListenerMemberBenefits =
                    new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "コンテンツ",
                            StoringLogUtils.convertScreenName(0, mTopScreenContent.getMainTitle()),
                            "会員特典バナー"
                    );
                    if (CommonUtils.isNetworkConnected(activity)) {
                        // The holder's class name is written as it stands in MemberBenefitsView.
                        MemberBenefitsView.MemberBenefitsViewwHolder holder =
                                (MemberBenefitsView.MemberBenefitsViewwHolder) view.getTag();
                        if (holder == null) {
                            return;
                        }
                        // 選択されたバナーの画面に遷移する
                        TransitionObject transObj = new TransitionObject(
                                holder.mPosition - 1,
                                holder.mId, holder.mContentTitle, holder.mBinaryData, holder.mSubData,
                                holder.mContentType, holder.mNeedAuth, 2,
                                holder.mGiftPoint, holder.mScoringTarget
                        );
                        // Positions are shifted down by one as in the product section, and genre
                        // id "911" is used.
                        transObj.setGenreId("911");
                        transObj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());

                        // Google Analytics
                        // カテゴリ名 = Place1
                        // 選択内容 = Place2
                        if (holder.mContentTitle != null && !holder.mContentTitle.equals("")) {
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                            ga2Obj.setDetail(true);
                            ga2Obj.setContent(holder.mId, holder.mContentTitle);
                        } else {
                            // コンテンツ選択なし
                            ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                        }

                        activity.transitScreen(transObj, true, null);
                    } else {
                        activity.mDialogManager
                                .show_ui_error_18();
                    }
                }
            };
            mMemberBenefitsView.setOnItemClickListener(clickListenerMemberBenefits);
            // Started only while not paused. onStart restarts it otherwise.
            if (!mIsPaused) {
                mMemberBenefitsView.startDownloader(false);
            }
        } else {
            mInitMemberBenefitsViewFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        // Set first, so callbacks running during or after the stop (login results, popup checks,
        // init methods) already see the paused state.
        mIsPaused = true;
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);

        // FP以外はスクロールビューを非表示にする
        if (!DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // On non-FP devices the whole outer scroll view is hidden while stopped, and onStart
            // shows it again.
            if (mOuterScroll != null) {
                mOuterScroll.setVisibility(View.GONE);
            }
        }
        // 全てのダウンロード処理を停止する
        if (null != mTopBannerFlipper) {
            // Each downloader is stopped and its bitmaps released. The data lists are kept
            // (clearData is not called), so onStart can restart the downloads without reloading
            // content.
            mTopBannerFlipper.stopDownloader();
            mTopBannerFlipper.resetBitmaps();
        }
        if (null != mTopDialogSplash) {
            mTopDialogSplash.stopDownloader();
            mTopDialogSplash.resetBitmaps();
        }
        if (null != mTopKnowhowContentView) {
            mTopKnowhowContentView.stopDownloader();
            mTopKnowhowContentView.resetBitmaps();
        }
        if (null != mTopAppsContentView) {
            mTopAppsContentView.stopDownloader();
            mTopAppsContentView.resetBitmaps();
        }
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.stopDownloader();
            mTopWallPapersContentView.resetBitmaps();
        }
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.stopDownloader();
            mTopMailMaterialsContentView.resetBitmaps();
        }
        if (null != mTopSoundsContentView) {
            mTopSoundsContentView.stopDownloader();
            mTopSoundsContentView.resetBitmaps();
        }
        if (null != mTopDlFontContentView) {
            mTopDlFontContentView.stopDownloader();
            mTopDlFontContentView.resetBitmaps();
        }
        if (null != mTopDlDicContentView) {
            mTopDlDicContentView.stopDownloader();
            mTopDlDicContentView.resetBitmaps();
        }

        super.onStop();
        //タイマを停止する
        clearTimers(mTimer);
        // 告知ポップアップ表示チェック用タイマも止める
        clearTimers(mCheckShowPopTimer);
        // Resets the started flag of the popup poll timer together with cancelling the two timers
        // just above.
        mIsTimerStarted = false;
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);
    }

    /**
     * オーナーサイト情報をダウンロードする.
     */
    public void downloadOwnerSiteList() {
        // The result is ignored here. The call only asks the service to fetch the owner site list.
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                //NOP
            }
        };
        GalapagosApplication.mGalapagosService.getOwnerSiteList(listener);
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
        // Cleared before createMembersInfoArea, so its show methods are not skipped as paused.
        mIsPaused = false;
        // ネットワーク接続時はオーナーサイト情報を取得する
        if (CommonUtils.isNetworkConnected(getActivity())) {
            downloadOwnerSiteList();
        }
        // The member cards are rebuilt on every start, so a login change made on another screen is
        // picked up.
        createMembersInfoArea();
        // onStopで非表示にしたスクロールビューを再表示する
        if (mOuterScroll != null) {
            mOuterScroll.setVisibility(View.VISIBLE);
        }
        // Downloaders restart only after the screen has been built once. On the first start
        // mIsInit is false and createViewFromLocal starts them instead.
        if (mIsInit) {
            if (mTopBannerListView != null) {
                mTopBannerListView.startDownloader(false);
                // Visible rows are recomputed because the layout may have changed while stopped.
                mTopBannerListView.computeVisibleRank();
            }
            if (null != mTopBannerFlipper) {
                mTopBannerFlipper.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
            if (null != mTopKnowhowContentView) {
                mTopKnowhowContentView.startDownloader();
            }
            if (null != mTopAppsContentView) {
                mTopAppsContentView.startDownloader();
            }
            if (null != mTopWallPapersContentView) {
                mTopWallPapersContentView.startDownloader();
            }
            if (null != mTopMailMaterialsContentView) {
                mTopMailMaterialsContentView.startDownloader();
            }
            if (null != mTopSoundsContentView) {
                mTopSoundsContentView.startDownloader();
            }
            if (null != mTopDlFontContentView) {
                mTopDlFontContentView.startDownloader();
            }
            if (null != mTopDlDicContentView) {
                mTopDlDicContentView.startDownloader();
            }
            if (null != mTopFpPickupContentView) {
                mTopFpPickupContentView.startDownloader();
            }
            if (null != mAdAreaView) {
                mAdAreaView.startDownloader();
            }
            if (null != mAdAreaView2) {
                mAdAreaView2.startDownloader();
            }
            if (null != mTopDialogSplash) {
                mTopDialogSplash.startDownloader(Constants.ScreenType.TOP_SCREEN);
            }
            if (null != mTopProductInfoView) {
                mTopProductInfoView.startDownloader(false);
            }
            if (null != mMemberBenefitsView) {
                mMemberBenefitsView.startDownloader(false);
            }

        }
        // The rotation timer is recreated on every start. startTimer cancels any previous timer
        // first.
        startTimer();
        CommonUtils.logInfo(LOG_TAG, "[onStart] is called. index:" + mIndex);
    }

    /**
     * Fragment終了時の処理
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.logInfo(LOG_TAG, "[onDestroy] is called. index:" + mIndex);

        // Views are released here, after onDestroyView, while the view fields still hold their
        // references.
        tearDown();
    }

    /**
     * onDestroyから呼び出され、データとリスナーを解放する.
     */
    private void tearDown() {
        CommonUtils.logInfo(LOG_TAG, "[tearDown] is called. index:" + mIndex);
        // clearData stops every downloader first. The listeners and click handlers are then set to
        // null, so the views no longer hold the anonymous classes that refer back to this
        // fragment.
        clearData();
        if (null != mTopBannerListView) {
            mTopBannerListView.resetAllData();
            mTopBannerListView.setDownloadListener(null);
            mTopBannerListView.setOnItemClickListener(null);
            mTopBannerListView = null;
        }

        if (null != mTopProductInfoView) {
            mTopProductInfoView.resetAllData();
            mTopProductInfoView.setDownloadListener(null);
            mTopProductInfoView.setOnItemClickListener(null);
            mTopProductInfoView = null;
        }

        if (null != mTopBannerFlipper) {
            // These sections keep their fields and only have their data lists set to null, while
            // the banner list, product info and member views are dropped completely.
            mTopBannerFlipper.setDataList(null);
        }
        if (null != mTopDialogSplash) {
            mTopDialogSplash.setDataList(null);
        }
        if (null != mTopKnowhowContentView) {
            mTopKnowhowContentView.setTopItemDataList(null);
        }
        if (null != mTopAppsContentView) {
            mTopAppsContentView.setTopItemDataList(null);
        }
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.setTopItemDataList(null);
        }
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.setTopItemDataList(null);
        }
        if (null != mTopSoundsContentView) {
            mTopSoundsContentView.setTopItemDataList(null);
        }
        if (null != mTopDlFontContentView) {
            mTopDlFontContentView.setTopItemDataList(null);
        }
        if (null != mTopDlDicContentView) {
            mTopDlDicContentView.setTopItemDataList(null);
        }

        if (null != mMemberBenefitsView) {
            mMemberBenefitsView.resetAllData();
            mMemberBenefitsView.setDownloadListener(null);
            mMemberBenefitsView.setOnItemClickListener(null);
            mMemberBenefitsView = null;
        }
        if (null != mTopFpPickupContentView) {
            mTopFpPickupContentView.setTopItemDataList(null);
        }
        // The bottom bar only has its downloader stopped, because clearData does not cover it.
        if (null != mBottomScrollBarView) {
            mBottomScrollBarView.stopDownloader();
        }
        if (null != mMarketInductionDialogFragment) {
            mMarketInductionDialogFragment = null;
        }

        //アドバイタイジング
        if (null != mAdvertisingListView) {
            mAdvertisingListView.resetAllData();
            mAdvertisingListView = null;
        }

        System.gc();
        System.gc();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Set before super, so any code that checks it during teardown already sees the view as
        // gone.
        mViewIsDestroyed = true;
        super.onDestroyView();
        CommonUtils.logInfo(LOG_TAG, "[onDestroyView] is called. index:" + mIndex);
    }


    /**
     * タイマを停止する
     *
     * @param timer timer 動かしているタイマを指定する
     */
    private void clearTimers(final Timer timer) {
        if (null != timer) {
            // cancel stops future runs and purge removes the cancelled tasks from the timer's
            // queue. A null timer is ignored.
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * タイマ開始
     */
    private void startTimer() {
        // The activity is captured once. The task posts its work to that activity with
        // runOnUiThread, because a TimerTask runs on the timer's own background thread.
        final android.app.Activity activity = getActivity();
        // An older timer is cancelled and replaced, so repeated onStart calls keep a single
        // rotation task.
        if (null != mTimer) {
            // スケジュールを停止する
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first tick comes after 100 ms and then one every TIMER_PERIOD (2500 ms).
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mTopScreenContent == null) {
                    return;
                }

                // The list moves only when at least 2 × TIMER_PERIOD = 5000 ms have passed since
                // the last move. The start time is 0, so the tick at 100 ms moves it. The tick at
                // 2600 ms is 2500 ms later and skips, and the tick at 5100 ms moves it again.
                if (System.currentTimeMillis() - mTimerTickCountStart >= TIMER_PERIOD * 2) {
                    mTimerTickCountStart = System.currentTimeMillis();
                    if (mTopBannerListView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because the content or the view
                                // may be cleared between the tick and this run.
                                if (mTopScreenContent != null
                                        && mTopScreenContent.hasListBanner()
                                        && mTopBannerListView != null) {
                                    mTopBannerListView.changeDisplayPos();
                                }
                            }
                        });
                    }
                }
            }
        }, 100, TIMER_PERIOD);
    }

    /**
     *
     * @param val the Message
     */
    private void updateBannerView(final PosValue val) {
        if (null != mTopBannerListView) {
            // Forwards a finished image position to the banner list. The null check covers
            // callbacks that arrive after tearDown.
            mTopBannerListView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateTopProductInfoView(final PosValue val) {
        if (null != mTopProductInfoView) {
            // Same forwarding for the product view, which tearDown also nulls.
            mTopProductInfoView.updateView(val);
        }
    }

    /**
     * TOPフリッパーの更新
     *
     * @param val 更新対象のインデックス
     */
    private void updateTopBannerFlipper(final int val) {
        if (null != mTopBannerFlipper) {
            // Forwards the finished item index to the flipper.
            mTopBannerFlipper.updateView(val);
        }
    }

    /**
     * Dialogスプラッシュの更新
     *
     */
    private void updateDialogSplash() {
        if (null != mTopDialogSplash) {
            // The splash always shows its first item. setInterruptTop marks the top screen as
            // interrupted, and showNotificationPermissionPop checks that mark before it shows its
            // dialog.
            mTopDialogSplash.updateView(0);
            // TOP画面の割り込み表示フラグをセット
            GalapagosApplication.setInterruptTop();
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateKnowhowView(final PosValue val) {
        if (null != mTopKnowhowContentView) {
            // Each category update forwards the PosValue to its own view. On FP devices these
            // fields are null, so the calls do nothing.
            mTopKnowhowContentView.updateView(val);
        }
    }

    /**
     * おすすめアプリコンテンツのビューの更新
     * @param val the Message
     */
    private void updateAppsView(final PosValue val) {
        if (null != mTopAppsContentView) {
            mTopAppsContentView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateWallPapersView(final PosValue val) {
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateMailMaterialsView(final PosValue val) {
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateSoundsView(final PosValue val) {
        if (null != mTopSoundsContentView) {
            mTopSoundsContentView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateDlFontView(final PosValue val) {
        if (null != mTopDlFontContentView) {
            mTopDlFontContentView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateDlDicView(final PosValue val) {
        if (null != mTopDlDicContentView) {
            mTopDlDicContentView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateMemberBenefitsView(final PosValue val) {
        if (null != mMemberBenefitsView) {
            // Same forwarding for the member benefits view, which tearDown nulls.
            mMemberBenefitsView.updateView(val);
        }
    }

    /**
     *
     * @param val the Message
     */
    private void updateFpPickupContentView(final PosValue val) {
        if (null != mTopFpPickupContentView) {
            // Same forwarding for the FP pickup view, which is null on other devices.
            mTopFpPickupContentView.updateView(val);
        }
    }

    /**
     *
     * @param view ルートView
     */
    private void createView(final View view) {
        CommonUtils.logInfo(LOG_TAG, "[createView] is called. index:" + mIndex);
        // SDカードがない場合は処理しない
        if (!CommonUtils.hasSDCard()) {
            return;
        }
        // The splash and the flipper run on every device kind. The rest depends on isFP.
        initTopViewSplash(view);
        initTopViewFlipper(view);
        // ピックアップエリアの初期化
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            // FP devices only add the pickup area, which matches the FP gate; its banner list flag
            // starts true.
            initFpPickupContent();
        } else {
            // Each init either starts a downloader that sets its flag later, or sets the flag at
            // once when it has no data. The order below only decides which sections start
            // downloading first.
            initLoginView();
            initBottomScrollView();
            initAdAreaView();
            initAdAreaView2();
            initTopViewSupport();
            initTopProductInfoView();
            // ナレッジコンテンツの初期化
            initKnowhowContent(view);
            // おすすめアプリコンテンツの初期化
            initAppsContent(view);
            // 壁紙コンテンツの初期化
            initWallPapersContent(view);
            // デコメ壁紙コンテンツの初期化
            initMailMaterialsContent(view);
            // サウンドコンテンツの初期化
            initSoundsContent(view);
            // フォントコンテンツの初期化
            initDlFontContent(view);
            // 辞書コンテンツの初期化
            initDlDicContent(view);
            // メンバーズベネフィットの初期化
            initMemberBenefitsView();
            initTopViewSocial();
            initTopBannerView();
            initAdvertisingView();
        }
        // Set again at the end. createViewFromLocal has already set it before the async load.
        mIsInit = true;
    }

    /**
     * コンテンツに更新があるかを判定する.
     *
     * @param rootContent ルートコンテンツ
     * @return 変更があるかの判定
     */
    public boolean hasContentsUpdate(final RootScreenContent rootContent) {
        // No new content means there is nothing to compare, so the result is false.
        if (rootContent == null) {
            return false;
        }

        // Every comparison below runs inside this try. Any exception, such as a null field or a
        // shorter list, makes the method return true, so the screen is reloaded.
        try {
            final TopScreenContent newTopScreenContent = rootContent.getTopScreenContent();
            // With either side missing, the method reports no change.
            if (mTopScreenContent == null || newTopScreenContent == null) {
                CommonUtils.logInfo(LOG_TAG,
                        "hasLayoutUpdate(): mTopScreenContent or newTopScreenContent is null.");
                return false;
            }
            final Activity activity = this.getActivity();
            // 更新日付をアクションバーのNEW表示に反映する
            final String infoLastUpDate = newTopScreenContent.getInfoLastUpdate();
            TopActivity topActivity = (TopActivity) activity;
            // The new update date is passed to the activity for its action bar NEW mark before any
            // comparison, so this happens even when the result is false.
            topActivity.checkNewOnActionBar(infoLastUpDate);
                // Title lists count as changed when their size, their full-tile count or their
                // half-tile count differs, or when only one side has a list.
                if (mTopScreenContent.hasListTitle()
                        && newTopScreenContent.hasListTitle()) {
                    if (newTopScreenContent.getTopTitleList().size() != mTopScreenContent
                            .getTopTitleList().size())
                        return true;

                    if (newTopScreenContent.getCountFullOfTile() != mTopScreenContent
                            .getCountFullOfTile()
                            || newTopScreenContent.getCountHalfOfTile() != mTopScreenContent
                            .getCountHalfOfTile())
                        return true;

                } else if (mTopScreenContent.hasListTitle()
                        || newTopScreenContent.hasListTitle()) {
                    return true;
                }

                // For close-ups only the item count of the first group is compared here. The items
                // themselves are checked further down.
                if (newTopScreenContent.hasListCloseup()
                        && mTopScreenContent.hasListCloseup()) {
                    if (newTopScreenContent.getCloseupList().get(0).getItems().size() != mTopScreenContent
                            .getCloseupList().get(0).getItems().size())
                        return true;

                } else if (newTopScreenContent.hasListCloseup()
                        || mTopScreenContent.hasListCloseup()) {
                    return true;
                }

                // Banner lists are compared by count rules first. Then the thumbnail last-update
                // string of each banner's first item is compared in order, so a single changed
                // date at any index returns true.
                if (newTopScreenContent.hasListBanner()
                        && mTopScreenContent.hasListBanner()) {

                    if (newTopScreenContent.getBannerList().size() != mTopScreenContent
                            .getBannerList().size())
                        return true;

                    if (newTopScreenContent.getCountFullOfBanner() != mTopScreenContent
                            .getCountFullOfBanner()
                            || newTopScreenContent.getCountHalfOfBanner() != mTopScreenContent
                            .getCountHalfOfBanner())
                        return true;

                    for (int i = 0; i < newTopScreenContent.getBannerList().size(); i++) {
                        if (!newTopScreenContent.getBannerList().get(i).getItems().get(0)
                                .getThumb().getLastUpdate()
                                .equals(mTopScreenContent.getBannerList().get(i).getItems().get(0)
                                        .getThumb().getLastUpdate())) {
                            return true;
                        }
                    }
                } else if (newTopScreenContent.hasListBanner()
                        || mTopScreenContent.hasListBanner()) {
                    return true;
                }

            // For the forehead menu only the list sizes are compared here. The items are checked
            // further down.
            if (newTopScreenContent.hasListForeHeadMenu()
                    && mTopScreenContent.hasListForeHeadMenu()) {
                if (newTopScreenContent.getForeHeadMenuList().size() != mTopScreenContent
                        .getForeHeadMenuList().size()) {
                    return true;
                }
            } else if (newTopScreenContent.hasListForeHeadMenu()
                    || mTopScreenContent.hasListForeHeadMenu()) {
                return true;
            }

                // TOPアイコン
                ArrayList<TopDragItem> oldTileItems = mTopScreenContent
                        .getListDragItemOfTile();
                // For tiles, each old tile must have a new tile with the same title at the same
                // index, plus a new tile with the same id somewhere in the list, and that match
                // must be isSameWith the old one. The loop walks the old tiles only.
                int oldSize = oldTileItems.size();
                for (int i = 0; i < oldSize; i++) {
                    TopDragItem oldItem = oldTileItems.get(i);
                    ArrayList<TopDragItem> newTileItems = newTopScreenContent
                            .getListDragItemOfTile();
                    int newSize = newTileItems.size();
                    if (i >= newSize) {
                        return true;
                    }

                    if (!oldItem.getTitle().equals(newTileItems.get(i).getTitle())) {
                        return true;
                    }

                    TopDragItem newItem = null;
                    int j;
                    // Linear search by id. When no tile matches, the loop ends with j equal to
                    // newSize, and that is tested next.
                    for (j = 0; j < newSize; j++) {
                        newItem = newTileItems.get(j);
                        if (TextUtils.equals(oldItem.getId(), newItem.getId())) {
                            break;
                        }
                    }

                    if (j >= newSize) {
                        return true;
                    }

                    if (!oldItem.isSameWith(newItem)) {
                        return true;
                    }

                }

                // タイトルロゴ
                ArrayList<Item> oldTitleItems = mTopScreenContent
                        .getListItemOfCloseup();
                ArrayList<Item> newTitleItems = newTopScreenContent
                        .getListItemOfCloseup();
                // Close-up items are compared pairwise by index over the old count. A shorter new
                // list throws IndexOutOfBoundsException, and the catch turns that into true.
                oldSize = oldTitleItems.size();
                for (int i = 0; i < oldSize; i++) {
                    Item oldItem = oldTitleItems.get(i);
                    Item newItem = newTitleItems.get(i);
                    if (!oldItem.isSameWith(newItem)) {
                        return true;
                    }
                }

                //  TOPバナー
                ArrayList<Item> oldBannerItems = mTopScreenContent
                        .getListItemOfBanner();
                ArrayList<Item> newBannerItems = newTopScreenContent
                        .getListItemOfBanner();
                // Banner items use the same pairwise isSameWith rule over the old count.
                oldSize = oldBannerItems.size();
                for (int i = 0; i < oldSize; i++) {
                    Item oldItem = oldBannerItems.get(i);
                    Item newItem = newBannerItems.get(i);
                    if (!oldItem.isSameWith(newItem)) {
                        return true;
                    }
                }

            // 上部メニュー
            ArrayList<TopDragItem> oldForeHeadTileItems = mTopScreenContent
                    .getListDragItemOfForeHeadMenu();
            // Forehead items follow the same title, id and isSameWith rules as the tiles.
            int oldForeHeadTileSize = oldForeHeadTileItems.size();
            for (int i = 0; i < oldForeHeadTileSize; i++) {
                TopDragItem oldItem = oldForeHeadTileItems.get(i);
                ArrayList<TopDragItem> newTileItems = newTopScreenContent
                        .getListDragItemOfForeHeadMenu();
                int newSize = newTileItems.size();
                if (i >= newSize) {
                    return true;
                }

                if (!oldItem.getTitle().equals(newTileItems.get(i).getTitle())) {
                    return true;
                }

                TopDragItem newItem = null;
                int j;
                for (j = 0; j < newSize; j++) {
                    newItem = newTileItems.get(j);
                    if (TextUtils.equals(oldItem.getId(), newItem.getId())) {
                        break;
                    }
                }

                if (j >= newSize) {
                    return true;
                }

                if (!oldItem.isSameWith(newItem)) {
                    return true;
                }

            }

                // 特集コンテンツ
                if (mTopScreenContent.getFeatureArticles().size() != newTopScreenContent.getFeatureArticles().size())
                    return true;
                // Feature groups must match in count. When both sides have groups, the first
                // group's items must match in count and be isSameWith pairwise.
                if (mTopScreenContent.getFeatureArticles().size() != 0 && newTopScreenContent.getFeatureArticles().size() != 0) {
                    ArrayList<Content> oldFeatureArticles = mTopScreenContent.getFeatureArticles().get(0).getItems();
                    ArrayList<Content> newFeatureArticles = newTopScreenContent.getFeatureArticles().get(0).getItems();
                    oldSize = oldFeatureArticles.size();
                    if (oldSize != newFeatureArticles.size()) {
                        return true;
                    }
                    for (int i = 0; i < oldSize; i++) {
                        Content oldItem = oldFeatureArticles.get(i);
                        Content newItem = newFeatureArticles.get(i);
                        if (!oldItem.isSameWith(newItem))
                            return true;
                    }
                }
                // ナレッジコンテンツ
                final ArrayList<TopItem<Content>> oldKnowhowItems = mTopScreenContent.getKnowhowContent();
                final ArrayList<TopItem<Content>> newKnowhowItems = newTopScreenContent.getKnowhowContent();
                // Knowhow lists must both exist and have equal group counts. Each group must keep
                // its item count, and each item its thumbnail last-update string, and each must be
                // isSameWith the old item. A null list on either side returns true.
                if (oldKnowhowItems != null && newKnowhowItems != null && oldKnowhowItems.size() == newKnowhowItems.size()) {
                    for (int i = 0; i < oldKnowhowItems.size(); i++) {
                        if (oldKnowhowItems.get(i).getItems().size() != newKnowhowItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldKnowhowItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldKnowhowItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newKnowhowItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldKnowhowItems.get(i).getItems().get(j).isSameWith(newKnowhowItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }
                // おすすめアプリコンテンツ
                final ArrayList<TopItem<Content>> oldAppsItems = mTopScreenContent.getAppsContent();
                final ArrayList<TopItem<Content>> newAppsItems = newTopScreenContent.getAppsContent();
                // Apps content follows the same group, count, thumbnail and isSameWith rules.
                if (oldAppsItems != null && newAppsItems != null && oldAppsItems.size() == newAppsItems.size()) {
                    for (int i = 0; i < oldAppsItems.size(); i++) {
                        if (oldAppsItems.get(i).getItems().size() != newAppsItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldAppsItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldAppsItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newAppsItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldAppsItems.get(i).getItems().get(j).isSameWith(newAppsItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }
                // 壁紙
                final ArrayList<TopItem<Content>> oldWallPapersItems = mTopScreenContent.getWallPapersContent();
                final ArrayList<TopItem<Content>> newWallPapersItems = newTopScreenContent.getWallPapersContent();
                // Wall papers follow the same rules.
                if (oldWallPapersItems != null && newWallPapersItems != null && oldWallPapersItems.size() == newWallPapersItems.size()) {
                    for (int i = 0; i < oldWallPapersItems.size(); i++) {
                        if (oldWallPapersItems.get(i).getItems().size() != newWallPapersItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldWallPapersItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldWallPapersItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newWallPapersItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldWallPapersItems.get(i).getItems().get(j).isSameWith(newWallPapersItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }
                // よく使う文章（デコメ壁紙）
                final ArrayList<TopItem<Content>> oldMailMaterialsItems = mTopScreenContent.getMailMaterialsContent();
                final ArrayList<TopItem<Content>> newMailMaterialsItems = newTopScreenContent.getMailMaterialsContent();
                // Mail materials follow the same rules.
                if (oldMailMaterialsItems != null && newMailMaterialsItems != null && oldMailMaterialsItems.size() == newMailMaterialsItems.size()) {
                    for (int i = 0; i < oldMailMaterialsItems.size(); i++) {
                        if (oldMailMaterialsItems.get(i).getItems().size() != newMailMaterialsItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldMailMaterialsItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldMailMaterialsItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newMailMaterialsItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldMailMaterialsItems.get(i).getItems().get(j).isSameWith(newMailMaterialsItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }
                // サウンド
                final ArrayList<TopItem<Content>> oldSoundsItems = mTopScreenContent.getSoundsContents();
                final ArrayList<TopItem<Content>> newSoundsItems = newTopScreenContent.getSoundsContents();
                // Sounds follow the same rules.
                if (oldSoundsItems != null && newSoundsItems != null && oldSoundsItems.size() == newSoundsItems.size()) {
                    for (int i = 0; i < oldSoundsItems.size(); i++) {
                        if (oldSoundsItems.get(i).getItems().size() != newSoundsItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldSoundsItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldSoundsItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newSoundsItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldSoundsItems.get(i).getItems().get(j).isSameWith(newSoundsItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }
                // フォント
                final ArrayList<TopItem<Content>> oldDlFontItems = mTopScreenContent.getDlFontContents();
                final ArrayList<TopItem<Content>> newDlFontItems = newTopScreenContent.getDlFontContents();
                // Fonts follow the same rules.
                if (oldDlFontItems != null && newDlFontItems != null && oldDlFontItems.size() == newDlFontItems.size()) {
                    for (int i = 0; i < oldDlFontItems.size(); i++) {
                        if (oldDlFontItems.get(i).getItems().size() != newDlFontItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldDlFontItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldDlFontItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newDlFontItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldDlFontItems.get(i).getItems().get(j).isSameWith(newDlFontItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }
                // 辞書
                final ArrayList<TopItem<Content>> oldDlDicItems = mTopScreenContent.getDlDicContents();
                final ArrayList<TopItem<Content>> newDlDicItems = newTopScreenContent.getDlDicContents();
                // Dictionaries follow the same rules.
                if (oldDlDicItems != null && newDlDicItems != null && oldDlDicItems.size() == newDlDicItems.size()) {
                    for (int i = 0; i < oldDlDicItems.size(); i++) {
                        if (oldDlDicItems.get(i).getItems().size() != newDlDicItems.get(i).getItems().size()) {
                            return true;
                        }
                        for (int j = 0; j < oldDlDicItems.get(i).getItems().size(); j++) {
                            String oldTumbUpdate = oldDlDicItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            String newTumbUpdate = newDlDicItems.get(i).getItems().get(j).getThumb().getLastUpdate();
                            if (!newTumbUpdate.equals(oldTumbUpdate)) {
                                return true;
                            }
                            if (!oldDlDicItems.get(i).getItems().get(j).isSameWith(newDlDicItems.get(i).getItems().get(j)))
                                return true;
                        }
                    }
                } else {
                    return true;
                }

                // ヘッダーメニュー
                    final String oldHeaderMenu = mTopScreenContent
                            .getHeaderMenuItem().getLastUpdate();
                    // The header menu is compared only by its last-update string.
                    if (!newTopScreenContent.getHeaderMenuItem().getLastUpdate()
                            .equals(oldHeaderMenu)) {
                        return true;
                    }

                    // ソーシャル型ウィンドウ
                    final int oldSocialType = mTopScreenContent.getSocialItem()
                            .getSocialType();
                    final String oldSocialPath = mTopScreenContent.getSocialItem()
                            .getSocialPath();
                    final int newSocialType = newTopScreenContent.getSocialItem()
                            .getSocialType();
                    final String newSocialPath = newTopScreenContent
                            .getSocialItem().getSocialPath();
                    // A change in type or in path of the first social item counts as an update.
                    // The second item is checked the same way below.
                    if (newSocialType != oldSocialType || !newSocialPath.equals(oldSocialPath)) {
                        return true;
                    }
                    final int oldSocialType2 = mTopScreenContent.getSocialItem2()
                            .getSocialType();
                    final String oldSocialPath2 = mTopScreenContent.getSocialItem2()
                            .getSocialPath();
                    final int newSocialType2 = newTopScreenContent.getSocialItem2()
                            .getSocialType();
                    final String newSocialPath2 = newTopScreenContent
                            .getSocialItem2().getSocialPath();
                    if (newSocialType2 != oldSocialType2 || !newSocialPath2.equals(oldSocialPath2)) {
                        return true;
                    }
                //アドバイタイジング
                for (int i = 0; i < newTopScreenContent.getAdvertisingList().size(); i++) {
                    // Advertising entries are compared by last-update string, by index, over the
                    // new list. A new list longer than the old one throws, and the catch returns
                    // true.
                    if (!newTopScreenContent.getAdvertisingList().get(i).getContentLastUpdate()
                            .equals(mTopScreenContent.getAdvertisingList().get(i).getContentLastUpdate())) {
                        CommonUtils.logInfo(LOG_TAG, "updated advertising");
                        return true;
                    }
                }

            // 上部メニュー(保存済みデータとの比較)
            ArrayList<TopItem<TopDragItem>> listForeheadItem = newTopScreenContent.getForeHeadMenuList();
            // The forehead menu is also compared with the copy saved in preferences. No saved
            // copy, a different group count, or a different first-item id or last update in any
            // group returns true.
            ArrayList<TopItem<TopDragItem>> listForeheadItemPrefs =
                    PreferenceUtils.getForeheadData(getContext());
            if (listForeheadItemPrefs == null) {
                // 保存データがない場合は更新する
                return true;
            }
            if (listForeheadItem.size() != listForeheadItemPrefs.size()) {
                return true;
            }

            for (int pos = 0; listForeheadItem.size() > pos; pos ++) {
                if (!listForeheadItem.get(pos).getItems().get(0).getId()
                        .equals(listForeheadItemPrefs.get(pos).getItems().get(0).getId())) {
                    return true;
                }
                if (!listForeheadItem.get(pos).getItems().get(0).getContentLastUpdate()
                        .equals(listForeheadItemPrefs.get(pos).getItems().get(0).getContentLastUpdate())) {
                    return true;
                }
            }

            // Fpピックアップ
            if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                // On FP devices the pickup ads of both contents are copied into Content objects so
                // isSameWith can compare them, first by count and then pairwise.
                ArrayList<GenreAds> oldFpPickupList = newTopScreenContent.getFpPickupContent().getAdsList();
                ArrayList<Content> oldAdsList = new ArrayList<Content>();
                if (oldFpPickupList != null) {
                    for (int i = 0; oldFpPickupList.size() > i; i++) {
                        GenreAds ads = oldFpPickupList.get(i);
                        Content content = new Content();
                        ads.copyToForFpPickupContent(content);
                        oldAdsList.add(content);
                    }
                }

                ArrayList<GenreAds> newFpPickupList = mTopScreenContent.getFpPickupContent().getAdsList();
                ArrayList<Content> newAdsList = new ArrayList<Content>();
                if (newFpPickupList != null) {
                    for (int i = 0; newFpPickupList.size() > i; i++) {
                        GenreAds ads = newFpPickupList.get(i);
                        Content content = new Content();
                        ads.copyToForFpPickupContent(content);
                        newAdsList.add(content);
                    }
                }

                if (oldAdsList.size() != newAdsList.size()) {
                    return true;
                } else {
                    for (int i = 0; i < oldAdsList.size(); i++) {
                        if (!oldAdsList.get(i).isSameWith(newAdsList.get(i))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // どれかの項目で必要な項目がnullの場合などは、更新必要とみなす
            return true;
        }
        // Reached only when every check above found no difference and nothing threw.
        return false;
    }

    /**
     * スプラッシュ情報の更新チェック.
     * @param rootContent ルートコンテンツ
     * @return 変更があるか
     */
    public boolean hasSplashUpdate(final RootScreenContent rootContent) {

        // Unlike hasContentsUpdate there is no catch here, so a null splash list throws to the
        // caller.
        if (rootContent == null) {
            return false;
        }
        final TopScreenContent newTopScreenContent = rootContent.getTopScreenContent();
        if (mTopScreenContent == null || newTopScreenContent == null) {
            CommonUtils.logInfo(LOG_TAG, "hasLayoutUpdate(): mTopScreenContent or newTopScreenContent is null.");
            return false;
        }

        // Splash groups must match in count, and then the first group's items must match in count
        // and be isSameWith pairwise.
        if (mTopScreenContent.getSplashArticles().size() != newTopScreenContent.getSplashArticles()
                .size()) {
            return true;
        }
        if (mTopScreenContent.getSplashArticles().size() != 0
                && newTopScreenContent.getSplashArticles().size() != 0) {
            ArrayList<Content> oldSplashItems = mTopScreenContent.getSplashArticles().get(0)
                    .getItems();
            ArrayList<Content> newSplashItems = newTopScreenContent.getSplashArticles().get(0)
                    .getItems();
            int oldSize = oldSplashItems.size();
            if (oldSize != newSplashItems.size()) {
                return true;
            }
            for (int i = 0; i < oldSize; i++) {
                Content oldItem = oldSplashItems.get(i);
                Content newItem = newSplashItems.get(i);
                if (!oldItem.isSameWith(newItem)) {
                    return true;
                }
            }
            // スプラッシュのlastupdateのチェック
            String prefSplashLastupdte = PreferenceUtils.getSplashLastUpdate(
                    (TopActivity) getActivity());
            TopItem<Content> newTopSplashItems = newTopScreenContent.getSplashArticles().get(0);
            // Finally the splash last update saved in preferences is compared with that of the
            // first new item. TextUtils.equals treats two nulls as equal, so no saved value and no
            // new value means no change.
            String newSplashLastupdte = newTopSplashItems.getItems().get(0).getLastUpdate();
            if (!TextUtils.equals(prefSplashLastupdte, newSplashLastupdte)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新マーク処理.
     *
     * @param rootContent ルートコンテンツ
     */
    public void markNewUpdate(final RootScreenContent rootContent) {
        if (rootContent == null) {
            return;
        }
        if (mTopScreenContent == null) {
            return;
        }

        if (null != mTopScreenContent.getListDragItemOfTile()) {
            mTopScreenContent.getListDragItemOfTile().size();
        }
    }

    /**
     * Fragmentが選択された時の処理.
     */
    public void onFragmentSelected() {
        if (null != mTopBannerListView) {
            // Viewが見えている部分を計算する.
            mTopBannerListView.computeVisibleRank();
        }
    }


    public Activity getParentActivity() {
        return getActivity();
    }

    /**
     * Forwards a key event to the FP bottom menu. mBottomLinearLayoutFp is only assigned in
     * onCreateView on FP devices, so callers must be on an FP device and past view creation.
     */
    public void performClickForKeyFp(KeyEvent keyEvent) {
        mBottomLinearLayoutFp.performClickForKeyFp(keyEvent);
    }

    /**
     * TOP画面のView.
     * @param view ルート
     */
    private void topScreenLayoutCustomize(View view) {
        if (view == null) {
            return;
        }

        // On FP devices the card backgrounds and the member card height are switched to FP
        // resources, and the non-FP sections are hidden. Nothing changes on other devices.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            FrameLayout topMemberFocusframe =
                    (FrameLayout) view.findViewById(R.id.top_member_focusframe);
            // 枠はnone
            topMemberFocusframe.setVisibility(View.GONE);
            // topHelloMemberの背景変更
            LinearLayout topHelloMember =
                    (LinearLayout) view.findViewById(R.id.top_hello_member);
            topHelloMember.setBackgroundResource(R.drawable.fp_welcome_card_bg);
            // The height is applied through the existing layout params object, before the first
            // layout pass.
            topHelloMember.getLayoutParams().height = getResources()
                    .getDimensionPixelSize(R.dimen.members_info_area_height_fp);

            // topWellcomtoShowの背景変更
            LinearLayout topWelcomtoShow =
                    (LinearLayout) view.findViewById(R.id.top_welcome_to_shshow);
            topWelcomtoShow.setBackgroundResource(R.drawable.fp_welcome_card_bg);

            // インジケータ非表示
            view.findViewById(R.id.flip_indicator).setVisibility(View.GONE);

            //インタースペースエリア
            view.findViewById(R.id.telrabex_area).setVisibility(View.GONE);
            view.findViewById(R.id.ad_area).setVisibility(View.GONE);

            //製品情報エリア
            view.findViewById(R.id.product_info_view).setVisibility(View.GONE);

             // ナレッジ・おすすめアプリエリア
            view.findViewById(R.id.knowhow_section).setVisibility(View.GONE);
            view.findViewById(R.id.enjoy_section).setVisibility(View.GONE);

            //メンバーズベネフィットエリア
            view.findViewById(R.id.member_section).setVisibility(View.GONE);

            //バナーリストエリア
            view.findViewById(R.id.main_banner_list).setVisibility(View.GONE);

            //ソーシャルエリア
            view.findViewById(R.id.webview_frame).setVisibility(View.GONE);
        }
    }

    /**
     * バージョンアップカードを表示する.
     */
    private void showVersionupCard() {
        // Needs both an attached activity and a version set through setVersion.
        if (null != (TopActivity) getActivity() && null != mVersion) {
            ViewGroup shshow_version_up = (ViewGroup) getActivity().findViewById(
                    R.id.top_shshow_version_up);
            if (null != shshow_version_up) {
                final TextView versionup_msg = (TextView) shshow_version_up.findViewById(
                        R.id.version_up_message);
                String msg = mVersion.getVersionUpMessage();
                // An empty or missing message falls back to a default subtitle string chosen by
                // device kind.
                if (msg == null || msg.equals("")) {
                    if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                        msg = getString(R.string.version_up_default_subtitle_fp);
                    } else {
                        msg = getString(R.string.version_up_default_subtitle_sp);
                    }
                }
                versionup_msg.setText(msg);
                // fpの場合は背景の変更を行う
                if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
                    shshow_version_up.setBackgroundResource(R.drawable.fp_shshow_verup_bg);
                }
                shshow_version_up.setVisibility(View.VISIBLE);
                // The click handler re-reads getActivity and mVersion, because either may have
                // changed since the card was shown.
                shshow_version_up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        StoringLogUtils.storingUserOperationArea(
                                getActivity(),
                                "バージョンアップのお知らせ",
                                StoringLogUtils.convertScreenName(
                                        0, ""
                                ),
                                "バージョンアップのお知らせ"
                        );
                        final Activity activity = getActivity();
                        if (null != activity && null != mVersion) {
                            String path = mVersion.getVersionUpPath();
                            // On FP devices only paths with the app's content scheme prefix do
                            // anything. Their content_id query parameter chooses the content
                            // screen, and any other path does nothing.
                            if (DeviceInfo.getDeviceInfo(activity).isFP()) {
                                if (null != path
                                        && path.startsWith("smsawis://www.maker.example/")) {
                                    Uri insighturi = Uri.parse(path);
                                    String content_id = insighturi.getQueryParameter(
                                            "content_id");

                                    //コンテンツとして遷移させる
                                    CommonUtils.resetPreviousContentId();
                                    CommonUtils.transitScreenById(
                                            activity, content_id, true, null
                                    );
                                }
                            } else {
                                // On other devices, a content-scheme path opens that content, and
                                // a valid web URL opens the browser and returns. Anything else,
                                // including an empty path, falls through to the store page.
                                boolean isSmsUrl = false;
                                if (null != path && !path.equals("")) {
                                    //指定のパスが「smsawis」の場合はコンテンツとして遷移させる
                                    if (path.startsWith("smsawis://www.maker.example/")) {
                                        isSmsUrl = true;
                                        Uri insighturi = Uri.parse(path);
                                        String content_id = insighturi.getQueryParameter(
                                                "content_id");

                                        //コンテンツとして遷移させる
                                        CommonUtils.resetPreviousContentId();
                                        CommonUtils.transitScreenById(
                                                activity, content_id, true, null
                                        );
                                    } else if (CommonUtils.isValidURL(path)) {
                                        // ブラウザ起動
                                        CommonUtils.launchBrowser(activity, path, null);
                                        return;
                                    }
                                }
                                if (!isSmsUrl) {
                                    // ストアへ遷移
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    DeviceInfo info =
                                            DeviceInfo.getDeviceInfo(activity);
                                    // The store link depends on where DeviceInfo reports the app
                                    // was installed from.
                                    if (info != null && info.isInstallFromAmazon()) {    //アマゾンストア
                                        intent.setData(Uri.parse("http://www.amazon.co.jp/gp/mas/dl/android?asin=B00NXILUTG"));
                                    } else {    //グーグルストア
                                        intent.setData(Uri.parse("market://details?id=sharp.jp.android.makersiteappli"));
                                    }
                                    // The activity finishes after opening the store. If no app can
                                    // handle the store intent, an error dialog appears and its
                                    // button finishes the activity instead.
                                    try {
                                        activity.startActivity(intent);
                                        activity.finish();
                                    } catch (ActivityNotFoundException e) {
                                        AlertDialog.Builder alertDialogBuilder =
                                                AlertDialogUtils.getAlertDialogBuilder(activity);
                                        alertDialogBuilder.setTitle("エラー");
                                        alertDialogBuilder.setMessage("接続できません。終了します。");
                                        alertDialogBuilder.setPositiveButton(
                                                "確認",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            final DialogInterface dialog,
                                                            final int which) {
                                                        activity.finish();
                                                    }
                                                }
                                        );
                                        alertDialogBuilder.create().show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * バージョン情報をセットする.
     * @param version バージョン情報
     */
    public void setVersion(Version version) {
        // Stores the version and shows the card only when its view exists and is not already
        // visible, so repeated calls do not bind the click handler again.
        mVersion = version;
        if (null != getActivity()) {
            ViewGroup shshow_version_up =
                    (ViewGroup) getActivity().findViewById(R.id.top_shshow_version_up);
            if (null != shshow_version_up
                    && shshow_version_up.getVisibility() != View.VISIBLE) {
                showVersionupCard();
            }
        }
    }

    public void initMoveFocusFp() {
        if (null == getActivity()) {
            return;
        }

        View view = null;
        // Focus goes to the first visible view in this order: version-up card, APK list, member
        // frame, forehead menu, banner flipper. If none of them is visible, focus is left as it
        // is.
        int[] resourseIdArray = {
                R.id.top_shshow_version_up,
                R.id.top_downlaod_apk_list_fp,
                R.id.top_member_focusframe,
                R.id.top_forehead_menu_root_fp,
                R.id.top_banner_flipper_frame
        };
        // 最初に見つかった表示中のビューにフォーカスする
        for (int id : resourseIdArray) {
            View candidate = getActivity().findViewById(id);
            if (candidate != null && candidate.getVisibility() == View.VISIBLE) {
                view = candidate;
                break;
            }
        }

        if (view != null)  {
            view.requestFocus();
        }
    }

    /**
     * スプラッシュダイアログを表示する.
     */
    public void showSplashDialog() {
        View view = getView();
        // Runs the splash init again. That restarts its download and shows it when done, or
        // dismisses it when the setting is off.
        initTopViewSplash(view);
    }

    /**
     * スプラッシュ情報をローカルに保存する.
     * @param activity アクティビティ
     */
    public void setSplashToLocal(Context activity) {
        // Saves the splash part of the content now shown. Before the first local load
        // mTopScreenContent is still null.
        GalapagosApplication.mGalapagosService.setSplashToLocal(
                activity,
                mTopScreenContent
        );
    }

    /**
     * スプラッシュダイアログを非表示にする.
     */
    public void dismissDialogSplash() {
        if (mTopDialogSplash != null) {
            mTopDialogSplash.dismiss();
        }
    }

    /**
     * マーケット誘導PopUpを表示するか判定.
     *
     * @param context コンテキスト
     * @return boolean  true is 表示する、false:表示しない
     */
    public boolean checkIndudePopNeedToShow(final Context context) {
        if (context == null) {
            return false;
        }
        // All three conditions must hold: fewer than 3 earlier displays, the last display older
        // than the reference point, and at least 4 recorded app starts.
        final int targetCount = 3;
        final int minShowCount = 4;
        final int diffMiss = -3;
        final int diffMissDEBUG = -15;

        // デバッグ時は分単位、通常は月単位で判定する
        int startOnPeriodFlg = DateSaveUtils.DateSaveDebugFlg() ? Calendar.MINUTE : Calendar.MONTH;
        int diffCount = DateSaveUtils.DateSaveDebugFlg() ? diffMissDEBUG : diffMiss;

        int currentCount = PreferenceUtils.getInducePopShowCount(context);
        // 表示回数が3回以上になったら表示はしない
        if (currentCount >= targetCount) {
            CommonUtils.logDebug(LOG_TAG,
                    "checkIndudePopNeedToShow : Induce Pop already shown three or more times.");
            return false;
        }

        long lastShowDate = PreferenceUtils.getInducePopShowRecentDate(context);
        // The reference point is the most recent start moved back by that period. A last display 2
        // months before the most recent start is later than that point, so the result is false,
        // while one 4 months before passes. A stored value of 0 skips this check.
        if (lastShowDate > 0) {
            Calendar cldToday = Calendar.getInstance();
            cldToday.setTimeInMillis(DateSaveUtils.getMostRecentDateHistory());
            cldToday.add(startOnPeriodFlg, diffCount);

            if (lastShowDate > cldToday.getTimeInMillis()) {
                CommonUtils.logDebug(LOG_TAG,
                        "checkIndudePopNeedToShow : Three months have not yet passed since the last shown. last show["
                        + AlarmUtils.getDate(lastShowDate) + "], recent start ["
                        + AlarmUtils.getDate(DateSaveUtils.getMostRecentDateHistory()) + "]");
                return false;
            }
        }
        // 起動回数が4回未満の場合は表示しない
        int countHistory = DateSaveUtils.getStartCountFromStartDateHistories();
        if (countHistory < minShowCount) {
            CommonUtils.logDebug(LOG_TAG,
                    "checkIndudePopNeedToShow : App start count less than 4 times");
            return false;
        }
        return true;
    }

    /**
     * マーケット誘導ダイアログを表示する
     */
    public void showMarketInductionPop() {
        // Not shown while stopped.
        if (mIsPaused) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // Kept in a field. The poll timer tests it for null, so once this instance has shown an
        // induction popup, the timer does not try again until tearDown clears the field.
        mMarketInductionDialogFragment = MarketInductionDialogFragment
                .newInstance();
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(mMarketInductionDialogFragment, "Tags");
        // commitAllowingStateLoss lets the commit go through after the activity has saved its
        // state, where commit() would throw; the popup may then be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void startCheckShowPopTimer() {
        CommonUtils.logDebug(LOG_TAG, "startCheckShowPopTimer called. mIsTimerStarted=" + mIsTimerStarted);
        // Two guards keep a single poll timer per fragment: the started flag and a non-null timer
        // field.
        if (mIsTimerStarted) {
            return;
        }
        if (mCheckShowPopTimer != null) {
            return;
        }
        mCheckShowPopTimer = new Timer();
        mIsTimerStarted = true;
        // The first check runs after 1 s, then one runs every second.
        mCheckShowPopTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Nothing is decided until the splash view exists.
                if (mTopDialogSplash == null) {
                    return;
                }
                // While the splash setting is on, the task returns without cancelling, so it keeps
                // polling each second until the setting is turned off.
                boolean splashShow = PreferenceUtils.getSplashPopOn(getActivity());
                // スプラッシュとは同時表示はさせない
                if (!splashShow) {
                    // The induction popup is tried only if none has been shown yet. The
                    // notification popups are tried only when the induction popup is not due and
                    // no allow-point popup has been shown.
                    if (mMarketInductionDialogFragment == null) {
                        // 表示OKかどうかを確認する
                        if (checkIndudePopNeedToShow(getActivity())) {
                            // After a display the date is saved and the count raised by one, up to
                            // 3. For example 2 becomes 3, and later checks then fail on
                            // targetCount.
                            showMarketInductionPop();
                            PreferenceUtils.saveInducePopShowRecentDate(getActivity(),
                                        DateSaveUtils.getMostRecentDateHistory());
                            int count = PreferenceUtils.getInducePopShowCount(getActivity());
                            if (count < 3) {
                                count++;
                                PreferenceUtils.saveInducePopShowCount(getActivity(), count);
                            }
                        } else if (null == mNotificationAllowPointDialogFragment) {
                            // Notification許可獲得ポイントポップのロジック
                            // android8以上
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Android 8 and above take the permission popup path. Older
                                // versions check the allow-point conditions instead.
                                showNotificationPermissionPop();
                            } else {
                                if (checkNotificationAllowPointPopNeedToShow(getActivity())) {
                                    showNotificationAllowPointPop();
                                }
                            }
                        }
                    }
                    // One pass with the splash setting off ends the polling, whatever was decided.
                    clearTimers(mCheckShowPopTimer);
                    mIsTimerStarted = false;
                }
            }
        }, CHECK_SHOW_TIMER_PERIOD, CHECK_SHOW_TIMER_PERIOD);
    }

    /**
     * Notification許可獲得ポイントポップを表示するか判定.
     * @param context コンテキスト
     * @return true:表示する、false:表示しない
     */
    public boolean checkNotificationAllowPointPopNeedToShow(final Context context) {
        if (context == null) {
            return false;
        }

        // A user who is not logged in (auto-login off and an empty stored id) never gets this
        // popup.
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
        // ログインしていない場合は表示しない
        if (!loginInfo.isAutoLogin() && loginInfo.getId().equals("")) {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : AutoLogin check NO CLEAR.");
            return false;
        } else {
            CommonUtils.logInfo(LOG_TAG, "checkNotificationAllowPointPopNeedToShow : AutoLogin check CLEAR.");
        }

        // 新着コンテンツ確認設定
        if (PreferenceUtils.getCheckNewContentsConfig(context)) {
            // The popup targets users whose check-new-contents setting is off. With it on, nothing
            // is shown.
            CommonUtils.logInfo(LOG_TAG,
                    "checkNotificationAllowPointPopNeedToShow : CheckNewContentsConfig check NO CLEAR.");
            return false;
        } else {
            CommonUtils.logInfo(LOG_TAG,
                    "checkNotificationAllowPointPopNeedToShow : CheckNewContentsConfig check CLEAR.");
        }

        // 対象コンテンツid
        String cid = PreferenceUtils.getHeaderMenu(context).getNotificationAllowPointCid();
        // The target content id must be present, and convertNumber must turn it into a positive
        // number. Null, an empty string, or a value that converts to 0 or less is rejected.
        if (cid == null || "".equals(cid) || CommonUtils.convertNumber(cid) <= 0) {
            CommonUtils.logInfo(LOG_TAG,
                    "checkNotificationAllowPointPopNeedToShow : target_cid [" + cid
                            + "] invalid NO CLEAR.");
            return false;
        }
        // 既にポイント取得済みの場合は表示しない
        if (GiftUtil.existHistory(context, cid)) {
            // A gift history entry for this id means the points were already granted, so the popup
            // is not offered again.
            CommonUtils.logInfo(LOG_TAG,
                    "checkNotificationAllowPointPopNeedToShow : target_cid " + cid
                            + " already get check NO CLEAR.");
            return false;
        }

        // 前回表示から一定期間が経過していること
        final int diffMiss = -3;
        final int diffMissDEBUG = -15;
        // デバッグ時は分単位、通常は月単位で判定する
        int startOnPeriodFlg = DateSaveUtils.DateSaveDebugFlg() ? Calendar.MINUTE : Calendar.MONTH;
        int diffCount = DateSaveUtils.DateSaveDebugFlg() ? diffMissDEBUG : diffMiss;
        // 前回表示日付
        long lastShowDate = PreferenceUtils.getNotificationAllowPointPopDate(context);
        // The same rule as the induction popup: the last display must be older than 3 months (15
        // minutes in debug mode) before the most recent start.
        if (lastShowDate > 0) {
            Calendar cldToday = Calendar.getInstance();
            cldToday.setTimeInMillis(DateSaveUtils.getMostRecentDateHistory());
            cldToday.add(startOnPeriodFlg, diffCount);
            // 前回表示日時が基準日時より後の場合は表示しない
            if (lastShowDate > cldToday.getTimeInMillis()) {
                CommonUtils.logDebug(LOG_TAG,
                        "checkNotificationAllowPointPopNeedToShow : Three months have not yet passed since the last shown. last show["
                                + AlarmUtils.getDate(lastShowDate) + "], recent start ["
                                + AlarmUtils.getDate(DateSaveUtils.getMostRecentDateHistory()) + "]");
                return false;
            }
        }
        return true;
    }

    /**
     * Notification許可誘導ダイアログを表示する.
     */
    public void showNotificationAllowPointPop() {
        if (mIsPaused) {
            return;
        }
        // The display date is saved right after show, so the period counts from this display.
        // setInterruptTop then marks the top screen as interrupted.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        mNotificationAllowPointDialogFragment =
                NotificationAllowPointDialogFragment.newInstance();
        mNotificationAllowPointDialogFragment.show(manager, "Tags");

        // 今回の表示日付を保存
        PreferenceUtils.saveNotificationAllowPointPopDate(getActivity(),
                DateSaveUtils.getMostRecentDateHistory());
        GalapagosApplication.setInterruptTop();
    }

    /**
     * 通知が許可されていない場合、Notification許可ポップアップを表示する.
     */
    public void showNotificationPermissionPop() {
        // 停止状態チェック
        if (mIsPaused) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }

        // 許可されている場合は表示情報をリセットして終了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the runtime notification permission decides; below that, the app-level
            // notification switch does. When notifications are allowed, the stored display state
            // is reset and nothing is shown.
            if (!mPermissionCtrl.isNotificationPermissionDenied(activity)) {
                mPermissionCtrl.resetNotificationDisplay();
                return;
            }
        } else {
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                mPermissionCtrl.resetNotificationDisplay();
                return;
            }
        }

        final FragmentManager manager = activity.getSupportFragmentManager();
        // A dialog is considered only when enough time has passed, the top screen has not been
        // interrupted, and no permission dialog is held yet.
        if (mPermissionCtrl.checkNotificationElapsedTime()
                && !GalapagosApplication.isInterruptTop()
                && null == mNotificationPermissionDialogFragment) {
            // The dialog is shown only when the display count is 1 or 2. With a count of 0, or 3
            // and above, nothing is shown on this pass, but putNotificationDisplay is still
            // called.
            if (mPermissionCtrl.getNotificationCount() > 0
                    && mPermissionCtrl.getNotificationCount() <= 2) {
                mNotificationPermissionDialogFragment =
                        NotificationPermissionDialogFragment.newInstance(
                                2,
                                mPermissionCtrl
                        );
                mNotificationPermissionDialogFragment.show(manager, "Tags");
            }
            // 表示回数を加算する。
            mPermissionCtrl.putNotificationDisplay();
        } else {
            // 表示回数がゼロの場合のみ加算する。
            if (mPermissionCtrl.getNotificationCount() == 0) {
                mPermissionCtrl.putNotificationDisplay();
            }
        }
    }

    public View getInitFocusViewFp() {
        // Returns null, so no initial focus view is offered from here.
        return null;
    }

    public List<View> getMovableChildViews() {
        // Returns null, so no child view list is offered from here.
        return null;
    }
}
