/*
 * Builds a genre top screen from several areas (recommended categories, knowhow, wallpapers, mail
 * materials, new arrivals, ranking, category list and feature banners) and reports when all of
 * them are ready. createContentViewFromServer stores the genre data, replaces mTopScreenContent
 * with an empty object and calls createContentView, which sends the top-screen, new-list and
 * ranking-list requests and sets up the category list directly. Each listener writes into
 * mTopScreenContent or mGenreScreenContent and calls the matching init method. Each init method
 * binds data to its view, attaches a download listener, then starts the downloader or hides the
 * area. Each area owns one completion flag, and sendFinishedMessage sends a local broadcast once
 * all eight are true. onStop stops downloads and frees bitmaps, onStart restarts them after the
 * first init, and onDestroy tears the views down.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BinaryContentListActivity;
import sharp.jp.android.makersiteappli.activity.CategoryGenreTopActivity;
import sharp.jp.android.makersiteappli.activity.ContentGenreTopActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.ListContentActivity;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.SettingActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Category;
import sharp.jp.android.makersiteappli.models.CategoryItem;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.RecommendedCategoryItem;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.GenreCategoryView;
import sharp.jp.android.makersiteappli.views.RecommendedCategoryView;
import sharp.jp.android.makersiteappli.views.TopBannerListView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentScrollView;
import sharp.jp.android.makersiteappli.views.TopCategoryContentView;
import sharp.jp.android.makersiteappli.views.TopKnowhowContentView;

/**
 * コンテンツTOP画面のフラグメントクラス。
 */
public class ContentGenreTopFragment extends BaseFragment {

    /**
     * Tag passed to every CommonUtils log call in this class, so all of its messages can be
     * filtered together.
     */
    private static final String LOG_TAG = "ContentGenreTopFragment";
    /** 最大表示数 */
    public static final int PAGE_SIZE = 20;
    /** タイマー間隔 */
    private static final int TIMER_PERIOD = 2500;

    /** フラグメントのインデックス */
    private Integer mIndex = null;
    /** TOP画面情報 */
    private TopScreenContent mTopScreenContent = null;
    /** ジャンル画面情報 */
    private GenreScreenContent mGenreScreenContent = null;
    /** 特集バナーエリア */
    private TopBannerListView mAppealBannerListView;
    /** 初期化\n
     true:初期化完了\n
     false:未初期化\n
     */
    private boolean mIsInit = false;
    /** ポーズ中か\n
     true:ポーズ中\n
     false:ポーズしていない\n
     */
    private boolean mIsPaused = false;
    /** ビューが破棄されているか\n
     true:破棄されている\n
     false:破棄されていない\n
     */
    private boolean mViewIsDestroyed = true;
    /** タイマー開始時刻 */
    private long mTimerTickCountStart = 0;
    /** ジャンルＩＤ */
    private String mGenreId = "";
    /** おすすめカテゴリビュー */
    private RecommendedCategoryView mRecommendedCategoryView;
    /** 新着エリアビュー */
    private TopCategoryContentView mTopNewContentView;
    /** ランキングエリアビュー */
    private TopCategoryContentView mTopRankingContentView;
    /** カテゴリコンテンツカテゴリ一覧エリアビュー */
    private GenreCategoryView mTopCategoryContentView;
    /** コンテンツ画面遷移時ボタンコード */
    private GoogleAnalytics2.BootFrom mBootFrom = GoogleAnalytics2.BootFrom.TOP;
    /** 選択大カテゴリコード */
    private GoogleAnalytics2.Place1 mPlace1 = GoogleAnalytics2.Place1.TOP;

    /**
     * State read by visivleTopSeparator: once the separator has been hidden,
     * mDisplayedTopSeparator becomes false and later calls return at once; mDisplayedProdInfo
     * decides between visible and gone.
     */
    private boolean mDisplayedTopSeparator = true;
    private boolean mDisplayedProdInfo = false;
    private boolean mDisplayedCommonArea = false;

    /** タイマー */
    private Timer mTimer;

    /** おすすめカテゴリ文字列取得済みフラグ */
    private boolean mInitRecommendedCategoryFinished = false;
    /** ナレッジエリア初期化完了したか\n
     true:ナレッジエリア初期化完了\n
     false:ナレッジエリア未初期化完了\n
     */
    private boolean mInitGenreTopKnowhowCategoryFinished = false;
    /** 壁紙エリア初期化完了したか\n
     true:壁紙エリア初期化完了\n
     false:壁紙エリア未初期化完了\n
     */
    private boolean mInitWallPapersContentFinished = false;
    /** メール文字材料エリア初期化完了したか\n
     true:メール文字材料エリア初期化完了\n
     false:メール文字材料エリア未初期化完了\n
     */
    private boolean mInitMailMaterialsContentFinished = false;
    /** 新着エリア初期化完了したか\n
     true:新着エリア初期化完了\n
     false:新着エリア未初期化完了\n
     */
    private boolean mInitNewContentFinished = false;
    /** ランキングエリア初期化完了したか\n
     true:ランキングエリア初期化完了\n
     false:ランキングエリア未初期化完了\n
     */
    private boolean mInitRankingContentFinished = true;
    /** カテゴリエリア初期化完了したか\n
     true:カテゴリエリア初期化完了\n
     false:カテゴリエリア未初期化完了\n
     */
    private boolean mInitCategoryContentFinished = false;
    /** 特集バナーエリア初期化完了したか\n
     true:特集バナーエリア初期化完了\n
     false:特集バナーエリア未初期化完了\n
     */
    private boolean mInitAppealBannerListViewFinished = true;
    /** ナレッジエリアビュー */
    private TopKnowhowContentView mTopKnowhowContentView;
    /** 壁紙コンテンツボタンエリアビュー */
    private TopCategoryContentScrollView mTopWallPapersContentView;
    /** メール文字材料コンテンツボタンエリアビュー */
    private TopCategoryContentScrollView mTopMailMaterialsContentView;

    /**
     * Analytics helper fetched in onCreate; the banner click handler sets place and content on it
     * just before moving to the next screen.
     */
    private GoogleAnalytics2 ga2Obj = null;

    /**
     * 実行処理
     *
     * @param savedInstanceState 前回のインスタンス
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the index is then read from the arguments and is used only in
        // log messages.
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Stays null when the fragment was made without an arguments bundle; Bundle.getInt gives 0
        // if the bundle exists but has no "index" key.
        mIndex = (arguments != null) ? arguments.getInt("index") : null;
        CommonUtils.logInfo(LOG_TAG, "[onCreate] is called. index:"+mIndex);
 
        // アナリティクス
        ga2Obj = GoogleAnalytics2.getInstance(getActivity());
    }

    /**
     * 画面のデータ取得終了をActivityに通知する。
     */
    private void sendFinishedMessage() {

        // getActivity returns null once the fragment is detached, and the broadcast needs a
        // context, so a late callback only returns here.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Logs every flag before the check, so the log shows which area is still holding back the
        // broadcast.
        CommonUtils.logInfo(LOG_TAG, ", mInitRecommendedCategoryFinished = " +
                mInitRecommendedCategoryFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitGenreTopKnowhowCategoryFinished = " +
                mInitGenreTopKnowhowCategoryFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitWallPapersContentFinished = " +
                mInitWallPapersContentFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitMailMaterialsContentFinished = " +
                mInitMailMaterialsContentFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitNewContentFinished = " +
                mInitNewContentFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitRankingContentFinished = " +
                mInitRankingContentFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitCategoryContentFinished = " +
                mInitCategoryContentFinished);
        CommonUtils.logInfo(LOG_TAG, ", mInitAppealBannerListViewFinished = " +
                mInitAppealBannerListViewFinished);
        // おすすめカテゴリ文字列取得済みと、ナレッジエリア初期化完了済みと、
        // 壁紙エリア初期化完了済みと、メール文字材料エリア初期化完了済みと、
        // 新着エリア初期化完了済みと、ランキングエリア初期化完了済みと、
        // カテゴリエリア初期化完了済みと、特集バナーエリア初期化完了した場合
        if (mInitRecommendedCategoryFinished &&
                mInitGenreTopKnowhowCategoryFinished &&
                mInitWallPapersContentFinished &&
                mInitMailMaterialsContentFinished &&
                mInitNewContentFinished &&
                mInitRankingContentFinished &&
                mInitCategoryContentFinished
                && mInitAppealBannerListViewFinished) {
            // Reached only when all eight flags are true. No flag is ever set back to false in
            // this class, so once they are all true, every later call broadcasts again.
            CommonUtils.logInfo(LOG_TAG,
                    "[sendFinishedMessage] is called. index:" + mIndex);

            // Receivers must register for this exact action string; LocalBroadcastManager delivers
            // it only inside this process.
            Intent intent = new Intent("FRAGMENT_INIT_FINISHED");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Inflates the layout, wires a scroll listener that triggers lazy image loading, and caches
     * every area view. mViewIsDestroyed is cleared at the end, so init methods called before this
     * point return without binding anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.logInfo(LOG_TAG, "[onCreateView] is called. index:" + mIndex);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.content_genre_top_fragment, container, false);
        ScrollView scroll = view.findViewById(R.id.outer_scroll);
        // Fires on every scroll change of the outer ScrollView, not just when scrolling stops, so
        // each area's loadContentUrl is called often with the current screen rectangle.
        scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Scroll events can still arrive while the fragment is detaching; without an
                // activity there is no screen rectangle to measure.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // One rectangle is computed and shared by all six areas. The recommended-category
                // and category views get no call here.
                Rect scrollBounds = WebViewUtils.getScreenRect(activity);
                mTopKnowhowContentView.loadContentUrl(scrollBounds);
                mTopWallPapersContentView.loadContentUrl(scrollBounds);
                mTopMailMaterialsContentView.loadContentUrl(scrollBounds);
                mTopNewContentView.loadContentUrl(scrollBounds);
                mTopRankingContentView.loadContentUrl(scrollBounds);
                mAppealBannerListView.loadContentUrl(scrollBounds);
            }
        });

        // おすすめカテゴリビューの生成
        mRecommendedCategoryView = view.findViewById(R.id.recommended_category_view);

        // ナレッジエリアビューの生成
        mTopKnowhowContentView = view.findViewById(R.id.knowhow_view);
        // 壁紙エリアビューの生成
        mTopWallPapersContentView = view.findViewById(R.id.wall_papers_view);
        // メール素材エリアビューの生成
        mTopMailMaterialsContentView = view.findViewById(R.id.mail_materials_view);
        // 新着エリアビューの生成
        mTopNewContentView = view.findViewById(R.id.new_view);
        // ランキングエリアビューの生成
        mTopRankingContentView = view.findViewById(R.id.ranking_view);
        // カテゴリビューの生成
        mTopCategoryContentView = view.findViewById(R.id.category_view);
        // 特集バナーエリアの作成
        mAppealBannerListView = view.findViewById(R.id.main_banner_list);

        // From here on, the init methods are allowed to bind data to the views cached above.
        mViewIsDestroyed = false;
        return view;
    }

    /**
     * ジャンル画面の情報を設定する。
     *
     * @param genreScreenContent ジャンル画面情報
     * @param genreId ジャンルＩＤ
     */
    public void createContentViewFromServer(GenreScreenContent genreScreenContent, String genreId) {

        // Public entry point for the host activity. mGenreId is stored first because every request
        // built in createContentView reads it.
        mGenreId = genreId;

        // すでにダウンロードしたトップデータをクリアする。
        clearContentData();

        // ジャンル画面情報を設定する。
        mGenreScreenContent = genreScreenContent;

        // mGenreScreenContent must already be set here, because initGenreListCategory reads it at
        // once inside createContentView.
        createContentView();
    }

    /**
     * 登録されたデータを全部クリアする。
     */
    private void clearData() {
        // Called only from tearDown. Each content area's downloader is stopped before its data is
        // reset; the recommended view only gets resetAllData.
        CommonUtils.logInfo(LOG_TAG, "[clearData] is called. index:" + mIndex);

        if (null != mRecommendedCategoryView) {
            mRecommendedCategoryView.resetAllData();
        }

        if (null != mTopKnowhowContentView) {
            mTopKnowhowContentView.stopDownloader();
            mTopKnowhowContentView.resetAllData();
        }
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.stopDownloader();
            mTopWallPapersContentView.resetAllData();
        }
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.stopDownloader();
            mTopMailMaterialsContentView.resetAllData();
        }
        if (null != mTopNewContentView) {
            mTopNewContentView.stopDownloader();
            mTopNewContentView.resetAllData();
        }
        if (null != mTopRankingContentView) {
            mTopRankingContentView.stopDownloader();
            mTopRankingContentView.resetAllData();
        }
        if (null != mTopCategoryContentView) {
            mTopCategoryContentView.stopDownloader();
            mTopCategoryContentView.resetAllData();
        }
        if (null != mAppealBannerListView) {
            mAppealBannerListView.stopDownloader();
            mAppealBannerListView.resetAllData();
        }

    }

    /**
     * TOP画面情報を新しく作り直す。
     */
    private void clearContentData() {
        // Only replaces the top-screen model; the views keep what they show until their init
        // methods bind new data.
        CommonUtils.logInfo(LOG_TAG, "[clearData] is called. index:" + mIndex);
        // Gives the request listeners an empty object to fill. Before the first call the field is
        // null, and the init methods check for that.
        mTopScreenContent = new TopScreenContent();
    }

    /**
     * ナレッジコンテンツを初期化する。
     */
    private void initKnowhowContent() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        // The cast requires the host to be ContentGenreTopActivity; with any other host it throws
        // ClassCastException.
        if (activity == null) {
            return;
        }

        // Data can arrive after onDestroyView; binding then would touch views that are no longer
        // shown, so the method returns without setting any flag.
        if (mViewIsDestroyed) {
            return;
        }

        // hasCategoryContents is true when at least one TopItem has a non-empty item list.
        // Otherwise the else branch hides the area and marks it done.
        if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent.getKnowhowContent())) {
            // The knowhow area takes PAGE_SIZE - 1 items, which is 19, while the other content
            // areas pass the full 20.
            mTopKnowhowContentView.setTopItemDataList(mTopScreenContent.getKnowhowContent(), (PAGE_SIZE - 1));
            // The Runnable passed to initView does nothing. getTitleArray().get(1) needs the genre
            // title array to hold at least two entries.
            mTopKnowhowContentView.initView(new Runnable() {
                                                public void run() {
                                                }
                                            }, "73", 2,
                    mGenreScreenContent.getTitleArray().get(1)
            );
            // Each downloaded image reports its position through the tag, which is cast to
            // PosValue; a null tag is ignored.
            mTopKnowhowContentView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object tag) {

                    PosValue posValue = (PosValue) tag;

                    if (posValue != null) {

                        CommonUtils.logInfo(LOG_TAG, "[initKnowhowContent] onFinishDownload BannerPos=" +
                                posValue.getBannerPos() + ", ImagePos=" + posValue.getImagePos());

                        // ビットマップを更新する。
                        updateKnowhowView(posValue);

                        // Completion is judged only from the first TopItem's download count. With
                        // a count of 5 the area is done once ImagePos reaches 4; with a count of 0
                        // the threshold is -1, so any position completes it.
                        try {
                            // 未ダウンロード画像が存在しない場合、
                            int count = CommonUtils.getDownloadItemNum(mTopScreenContent.getKnowhowContent().get(0).getItems());
                            if (posValue.getImagePos() >= (count - 1)) {
                                // ナレッジエリア初期化完了をセットする。
                                mInitGenreTopKnowhowCategoryFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initKnowhowContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 画像ダウンロード中に、ナレッジエリア初期化完了をセットする。
                            CommonUtils.logError(LOG_TAG, "[initKnowhowContent] onFinishDownload e:" + e);
                            mInitGenreTopKnowhowCategoryFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                // A full SD card ends this area's wait at once after the activity shows its
                // message; the downloader itself is not stopped here.
                @Override
                public void onFullSDCard() {
                    // SDカードがいっぱいの場合、
                    // Activityのメッセージ表示関数をコールする。
                    activity.showFullSDCardMessage();
                    // 画像ダウンロード中に、ナレッジエリア初期化完了をセットする。
                    mInitGenreTopKnowhowCategoryFinished = true;
                    sendFinishedMessage();
                }

                // The other listener callbacks need no action in this area.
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

            // ヘッダーエリア => 一覧をすべて見る ボタンの処理
            LinearLayout linkButton = (LinearLayout) getActivity().findViewById(R.id.knowhow_button)
                    .findViewById(R.id.link_title_area);
            // The header is looked up through the activity's window, not the fragment view, so it
            // finds the first view with knowhow_button in the whole hierarchy.
            linkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs the tap with a screen name built from screen type 2 and the genre
                    // title; the last argument reads 新着一覧 for this area as well.
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "一覧をすべて見る",
                            StoringLogUtils.convertScreenName(
                                    2,
                                    mGenreScreenContent.getTitleArray()
                                            .get(1)
                            ),
                            "新着一覧");

                    // 最新コンテンツ一覧画面に遷移する。
                    Intent intent = new Intent(activity, ListContentActivity.class);
                    // Opens the list screen with action 4, this genre, list type 2 and scroll
                    // position 0; unlike the other areas, the knowhow area always starts the list
                    // at the top.
                    intent.putExtra(
                            "CONTEN_ACTION",
                            4);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_ID",
                            mGenreId);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_TYPE",
                            2);
                    intent.putExtra("EX_LIST_CONTENT_SCROLL_POSITION", 0);
                    // Moves to the new screen through the activity, which receives true as its
                    // second argument.
                    activity.transitScreenWithIntent(intent, true);
                }

            });

            // While stopped, the download is left for onStart, which restarts downloaders once
            // mIsInit is true.
            if (!mIsPaused) {
                // ダウンロード開始
                mTopKnowhowContentView.startDownloader();
            }
            getActivity().findViewById(R.id.knowhow_area).setVisibility(View.VISIBLE);
        } else {
            // With no items the area is hidden and counted as finished right away, so an empty
            // area never holds back the broadcast.
            getActivity().findViewById(R.id.knowhow_area).setVisibility(View.GONE);
            mInitGenreTopKnowhowCategoryFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * 壁紙コンテンツを初期化する。
     */
    private void initWallPapersContent() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        // Logs the model reference so the log shows whether data was present when this area was
        // built.
        CommonUtils.logInfo(LOG_TAG, "[initWallPapersContent] is called. index:" + mIndex +
                " mTopScreenContent:" + mTopScreenContent);
        if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent.getWallPapersContent())) {

            // Unlike the knowhow area, the wallpaper area takes the full PAGE_SIZE of 20 items.
            mTopWallPapersContentView.setTopItemDataList(mTopScreenContent.getWallPapersContent(), PAGE_SIZE);
            // The wallpaper view receives mBootFrom (TOP by default) where the knowhow view
            // received the string "73".
            mTopWallPapersContentView.initView(new Runnable() {
                                                   public void run() {
                                                   }
                                               }, mBootFrom, 2,
                    mGenreScreenContent.getTitleArray().get(1)
            );
            mTopWallPapersContentView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object tag) {

                    PosValue posValue = (PosValue) tag;

                    if (posValue != null) {

                        CommonUtils.logInfo(LOG_TAG, "[initWallPapersContent] onFinishDownload BannerPos=" +
                                posValue.getBannerPos() + ", ImagePos=" + posValue.getImagePos());

                        // ビットマップを更新する。
                        updateWallPapersView(posValue);

                        // Same rule as the other areas: with 8 downloadable items in the first
                        // TopItem, the area is done once ImagePos is 7 or more.
                        try {
                            // 未ダウンロード画像が存在しない場合、
                            int count = CommonUtils.getDownloadItemNum(mTopScreenContent.getWallPapersContent().get(0).getItems());
                            if (posValue.getImagePos() >= (count - 1)) {
                                // 壁紙エリア初期化完了をセットする。
                                mInitWallPapersContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initWallPapersContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 画像ダウンロード中に、壁紙エリアの初期化完了をセットする。
                            CommonUtils.logError(LOG_TAG, "[initWallPapersContent] onFinishDownload e:" + e);
                            mInitWallPapersContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                // Marks the area done after the message; the downloader is not stopped here.
                @Override
                public void onFullSDCard() {
                    // SDカードがいっぱいの場合、
                    // Activityのメッセージ表示関数をコールする。
                    activity.showFullSDCardMessage();
                    // 画像ダウンロード中に、壁紙エリア初期化完了をセットする。
                    mInitWallPapersContentFinished = true;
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

            // ヘッダーエリア => 一覧をすべて見る ボタンの処理
            LinearLayout linkButton = (LinearLayout) getActivity().findViewById(R.id.wall_papers_button)
                    .findViewById(R.id.link_title_area);
            // Opens the list with genre type 0 and a scroll position equal to the number of items
            // in the first TopItem, e.g. 20 items gives position 20.
            linkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "一覧をすべて見る",
                            StoringLogUtils.convertScreenName(
                                    2,
                                    mGenreScreenContent.getTitleArray()
                                            .get(1)
                            ),
                            "新着一覧");

                    // 最新コンテンツ一覧画面に遷移する。
                    Intent intent = new Intent(activity, ListContentActivity.class);
                    intent.putExtra(
                            "CONTEN_ACTION",
                            4);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_ID",
                            mGenreId);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_TYPE",
                            0);
                    intent.putExtra(
                            "EX_LIST_CONTENT_SCROLL_POSITION",
                            mTopScreenContent.getWallPapersContent().get(0).getItems().size());
                    activity.transitScreenWithIntent(intent, true);
                }

            });

            // Downloads start only when the fragment is not stopped; otherwise onStart starts
            // them.
            if (!mIsPaused) {
                // ダウンロード開始
                mTopWallPapersContentView.startDownloader();
            }
            getActivity().findViewById(R.id.wall_papers_area).setVisibility(View.VISIBLE);
        } else {
            // An empty wallpaper list hides the area and completes its flag immediately.
            getActivity().findViewById(R.id.wall_papers_area).setVisibility(View.GONE);
            mInitWallPapersContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * メール文字材料コンテンツを初期化する。
     */
    private void initMailMaterialsContent() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        // Logs the model reference, as the wallpaper area does.
        CommonUtils.logInfo(LOG_TAG, "[initMailMaterialsContent] is called. index:" + mIndex +
                " mTopScreenContent:" + mTopScreenContent);
        if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent.getMailMaterialsContent())) {

            // Takes up to PAGE_SIZE (20) items from the mail-material list.
            mTopMailMaterialsContentView.setTopItemDataList(mTopScreenContent.getMailMaterialsContent(), PAGE_SIZE);
            mTopMailMaterialsContentView.initView(new Runnable() {
                                                      public void run() {
                                                      }
                                                  }, mBootFrom, 2,
                    mGenreScreenContent.getTitleArray().get(1)
            );
            mTopMailMaterialsContentView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object tag) {

                    PosValue posValue = (PosValue) tag;

                    if (posValue != null) {

                        CommonUtils.logInfo(LOG_TAG, "[initMailMaterialsContent] onFinishDownload BannerPos=" +
                                posValue.getBannerPos() + ", ImagePos=" + posValue.getImagePos());

                        // ビットマップを更新する。
                        updateMailMaterialsView(posValue);

                        // Done when ImagePos reaches the first TopItem's download count minus one,
                        // e.g. count 3 → ImagePos 2.
                        try {
                            // 未ダウンロード画像が存在しない場合、
                            int count = CommonUtils.getDownloadItemNum(mTopScreenContent.getMailMaterialsContent().get(0).getItems());
                            if (posValue.getImagePos() >= (count - 1)) {
                                // メール文字材料エリア初期化完了をセットする。
                                mInitMailMaterialsContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initMailMaterialsContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 画像ダウンロード中に、メール文字材料エリアの初期化完了をセットする。
                            CommonUtils.logError(LOG_TAG, "[initMailMaterialsContent] onFinishDownload e:" + e);
                            mInitMailMaterialsContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                // A full SD card completes the area after the activity shows its message.
                @Override
                public void onFullSDCard() {
                    // SDカードがいっぱいの場合、
                    // Activityのメッセージ表示関数をコールする。
                    activity.showFullSDCardMessage();
                    // 画像ダウンロード中に、メール文字材料エリア初期化完了をセットする。
                    mInitMailMaterialsContentFinished = true;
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

            // ヘッダーエリア => 一覧をすべて見る ボタンの処理
            LinearLayout linkButton = (LinearLayout) getActivity().findViewById(R.id.mail_materials_button)
                    .findViewById(R.id.link_title_area);
            // Uses the same extras as the wallpaper button; the scroll position is the size of the
            // mail-material items in the first TopItem.
            linkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "一覧をすべて見る",
                            StoringLogUtils.convertScreenName(
                                    2,
                                    mGenreScreenContent.getTitleArray()
                                            .get(1)
                            ),
                            "新着一覧");

                    // 最新コンテンツ一覧画面に遷移する。
                    Intent intent = new Intent(activity, ListContentActivity.class);
                    intent.putExtra(
                            "CONTEN_ACTION",
                            4);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_ID",
                            mGenreId);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_TYPE",
                            0);
                    intent.putExtra(
                            "EX_LIST_CONTENT_SCROLL_POSITION",
                            mTopScreenContent.getMailMaterialsContent().get(0).getItems().size());
                    activity.transitScreenWithIntent(intent, true);
                }

            });

            // Start is deferred to onStart while the fragment is stopped.
            if (!mIsPaused) {
                // ダウンロード開始
                mTopMailMaterialsContentView.startDownloader();
            }
            getActivity().findViewById(R.id.mail_materials_area).setVisibility(View.VISIBLE);
        } else {
            // With no content, the area is hidden and its flag completed at once.
            getActivity().findViewById(R.id.mail_materials_area).setVisibility(View.GONE);
            mInitMailMaterialsContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * 新着コンテンツを初期化する。
     */
    private void initNewContent() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        // The new-arrivals area is filled only when setTopScreenContent routed the list here, e.g.
        // for the genre ID 1 case.
        if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent.getNewContents())) {

            // Takes up to PAGE_SIZE (20) items.
            mTopNewContentView.setTopItemDataList(mTopScreenContent.getNewContents(), PAGE_SIZE);

            mTopNewContentView.initView(new Runnable() {
                                            public void run() {
                                            }
                                        }, mBootFrom, 2,
                    mGenreScreenContent.getTitleArray().get(1)
            );
            mTopNewContentView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object tag) {

                    PosValue posValue = (PosValue) tag;

                    if (posValue != null) {

                        CommonUtils.logInfo(LOG_TAG, "[initNewContent] onFinishDownload BannerPos=" +
                                posValue.getBannerPos() + ", ImagePos=" + posValue.getImagePos());

                        // ビットマップを更新する。
                        updateNewView(posValue);

                        // Same completion rule: with a first-TopItem download count of 10, the
                        // area is done once ImagePos reaches 9.
                        try {
                            // 未ダウンロード画像が存在しない場合、
                            int count = CommonUtils.getDownloadItemNum(mTopScreenContent.getNewContents().get(0).getItems());
                            if (posValue.getImagePos() >= (count - 1)) {
                                // 新着エリア初期化完了をセットする。
                                mInitNewContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initNewContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 画像ダウンロード中に、新着エリアの初期化完了をセットする。
                            CommonUtils.logError(LOG_TAG, "[initNewContent] onFinishDownload e:" + e);
                            mInitNewContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                // Marks new arrivals done after the activity's SD card message.
                @Override
                public void onFullSDCard() {
                    // SDカードがいっぱいの場合、
                    // Activityのメッセージ表示関数をコールする。
                    activity.showFullSDCardMessage();
                    // 画像ダウンロード中に、新着エリア初期化完了をセットする。
                    mInitNewContentFinished = true;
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

            // ヘッダーエリア => 一覧をすべて見る ボタンの処理
            LinearLayout linkButton = (LinearLayout) getActivity().findViewById(R.id.new_button)
                    .findViewById(R.id.link_title_area);
            // Opens the list with genre type 0 and a scroll position equal to the item count of
            // the first TopItem.
            linkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "一覧をすべて見る",
                            StoringLogUtils.convertScreenName(
                                    2,
                                    mGenreScreenContent.getTitleArray()
                                            .get(1)
                            ),
                            "新着一覧");

                    // 最新コンテンツ一覧画面に遷移する。
                    Intent intent = new Intent(activity, ListContentActivity.class);
                    intent.putExtra(
                            "CONTEN_ACTION",
                            4);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_ID",
                            mGenreId);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_TYPE",
                            0);
                    intent.putExtra(
                            "EX_LIST_CONTENT_SCROLL_POSITION",
                            mTopScreenContent.getNewContents().get(0).getItems().size());
                    activity.transitScreenWithIntent(intent, true);
                }

            });

            // Download waits for onStart while the fragment is stopped.
            if (!mIsPaused) {
                // ダウンロード開始
                mTopNewContentView.startDownloader();
            }
            getActivity().findViewById(R.id.new_area).setVisibility(View.VISIBLE);
        } else {
            // A missing list hides the area and completes it immediately.
            getActivity().findViewById(R.id.new_area).setVisibility(View.GONE);
            mInitNewContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * ランキングコンテンツを初期化する。
     */
    private void initRankingContent() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        if (mTopScreenContent != null && hasCategoryContents(mTopScreenContent.getRankingContents())) {

            // Logs how many ranking TopItems were set, which is always one when this comes from
            // setTopScreenContent.
            CommonUtils.logInfo(LOG_TAG, "[initRankingContent] mTopScreenContent.getRankingContents() : " + mTopScreenContent.getRankingContents().size());

            // Item limit for the ranking view: 20, or 19 when the genre ID parses to 73. A
            // non-numeric genre ID makes parseInt throw NumberFormatException, which the listener
            // in initGenreListFavorite catches, setting the ranking flag.
            int backLastIndex = PAGE_SIZE;
            if (Integer.parseInt(mGenreId) == 73) {
                backLastIndex = (backLastIndex - 1);
            }
            mTopRankingContentView.setTopItemDataList(mTopScreenContent.getRankingContents(), backLastIndex);

            // The ranking view gets mBootFrom, screen type 2 and the second title entry, like the
            // new-arrivals view.
            mTopRankingContentView.initView(new Runnable() {
                                                public void run() {
                                                }
                                            }, mBootFrom, 2,
                    mGenreScreenContent.getTitleArray().get(1)
            );
            mTopRankingContentView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object tag) {

                    PosValue posValue = (PosValue) tag;

                    if (posValue != null) {

                        CommonUtils.logInfo(LOG_TAG, "[initRankingContent] onFinishDownload BannerPos=" +
                                posValue.getBannerPos() + ", ImagePos=" + posValue.getImagePos());

                        // ビットマップを更新する。
                        updateRankingView(posValue);

                        // Done when ImagePos reaches the download count of the first ranking
                        // TopItem minus one, e.g. count 12 → ImagePos 11.
                        try {
                            // 未ダウンロード画像が存在しない場合、
                            int count = CommonUtils.getDownloadItemNum(mTopScreenContent.getRankingContents().get(0).getItems());
                            if (posValue.getImagePos() >= (count - 1)) {
                                // ランキングエリア初期化完了をセットする。
                                mInitRankingContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initRankingContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 画像ダウンロード中に、ランキングエリアの初期化完了をセットする。
                            CommonUtils.logError(LOG_TAG, "[initRankingContent] onFinishDownload e:" + e);
                            mInitRankingContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                // A full SD card completes the ranking area after the message.
                @Override
                public void onFullSDCard() {
                    // SDカードがいっぱいの場合、
                    // Activityのメッセージ表示関数をコールする。
                    activity.showFullSDCardMessage();
                    // 画像ダウンロード中に、ランキングエリア初期化完了をセットする。
                    mInitRankingContentFinished = true;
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

            // ヘッダーエリア => 一覧をすべて見る ボタンの処理
            LinearLayout linkButton = (LinearLayout) getActivity().findViewById(R.id.ranking_button)
                    .findViewById(R.id.link_title_area);
            linkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The operation log names this area ランキング rather than the new-list label used
                    // by the other buttons.
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "一覧をすべて見る",
                            StoringLogUtils.convertScreenName(
                                    2,
                                    mGenreScreenContent.getTitleArray()
                                            .get(1)
                            ),
                            "ランキング");

                    // ランキングコンテンツ一覧画面に遷移する。
                    Intent intent = new Intent(activity, ListContentActivity.class);
                    intent.putExtra(
                            "CONTEN_ACTION",
                            4);
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_ID",
                            mGenreId);
                    // Genre type 1 sets the list screen to the ranking list; the scroll position
                    // is the item count of the first ranking TopItem.
                    intent.putExtra(
                            "EX_LIST_CONTENT_GENRE_TYPE",
                            1);
                    intent.putExtra(
                            "EX_LIST_CONTENT_SCROLL_POSITION",
                            mTopScreenContent.getRankingContents().get(0).getItems().size());
                    activity.transitScreenWithIntent(intent, true);
                }

            });

            // Download starts only when the fragment is not stopped.
            if (!mIsPaused) {
                // ダウンロード開始
                mTopRankingContentView.startDownloader();
            }
            getActivity().findViewById(R.id.ranking_area).setVisibility(View.VISIBLE);
        } else {
            // With no ranking data, the area is hidden and its flag completed.
            getActivity().findViewById(R.id.ranking_area).setVisibility(View.GONE);
            mInitRankingContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * カテゴリを初期化する。
     */
    private void initGenreListCategory() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        // Called directly from createContentView, so the activity and view normally exist; these
        // guards still cover a late call.
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        // Reads the category list from mGenreScreenContent, not from the top-screen model;
        // hasCategoryItems only checks for a non-null, non-empty list.
        if (mGenreScreenContent != null && hasCategoryItems(mGenreScreenContent.getCategoryList())) {

            // Passes PAGE_SIZE (20) as the item limit to the category view.
            mTopCategoryContentView.setTopItemDataList(mGenreScreenContent.getCategoryList(),
                    PAGE_SIZE);
            // The category view's initView takes no screen-type number, unlike the content areas.
            mTopCategoryContentView.initView(new Runnable() {
                @Override
                public void run() {
                }
            }, mBootFrom, mGenreScreenContent.getTitleArray().get(1));
            mTopCategoryContentView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object tag) {

                    PosValue posValue = (PosValue) tag;

                    if (posValue != null) {

                        CommonUtils.logInfo(LOG_TAG, "[initCategoryContent] onFinishDownload BannerPos=" +
                                posValue.getBannerPos() + ", ImagePos=" + posValue.getImagePos());

                        // ビットマップを更新する。
                        updateCategoryView(posValue);

                        // Here the count is the number of categories, not a download count: with 6
                        // categories the area is done once ImagePos reaches 5.
                        try {
                            // 未ダウンロード画像が存在しない場合、
                            int count = mGenreScreenContent.getCategoryList().size();
                            if (posValue.getImagePos() >= (count - 1)) {
                                // カテゴリエリア初期化完了をセットする。
                                mInitCategoryContentFinished = true;
                                CommonUtils.logInfo(LOG_TAG, "[initCategoryContent] sendFinishedMessage");
                                sendFinishedMessage();
                            }
                        } catch (NullPointerException e) {
                            // 画像ダウンロード中に、カテゴリエリアの初期化完了をセットする。
                            CommonUtils.logError(LOG_TAG, "[initCategoryContent] onFinishDownload e:" + e);
                            mInitCategoryContentFinished = true;
                            sendFinishedMessage();
                        }
                    }
                }

                // A full SD card completes the category area after the message.
                @Override
                public void onFullSDCard() {
                    // SDカードがいっぱいの場合、
                    // Activityのメッセージ表示関数をコールする。
                    activity.showFullSDCardMessage();
                    // 画像ダウンロード中に、カテゴリエリア初期化完了をセットする。
                    mInitCategoryContentFinished = true;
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

            // ヘッダーエリア => 一覧をすべて見る ボタンの処理
            LinearLayout linkButton = (LinearLayout) getActivity().findViewById(R.id.category_button)
                    .findViewById(R.id.link_title_area);
            linkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Logs the tap as the カテゴリー area.
                    StoringLogUtils.storingUserOperationArea(
                            activity,
                            "一覧をすべて見る",
                            StoringLogUtils.convertScreenName(
                                    2,
                                    mGenreScreenContent.getTitleArray()
                                            .get(1)
                            ),
                            "カテゴリー");

                    // カテゴリ一覧画面に遷移する。
                    Intent intent = new Intent(activity.getApplicationContext(),
                            CategoryGenreTopActivity.class);
                    // The category list screen starts at position 0, with type 2, this genre ID
                    // and the VIEW tracking action as a string.
                    intent.putExtra("EX_POSITION", 0);
                    intent.putExtra("EX_LIST_CONTENT_TYPE",
                            2);
                    intent.putExtra("EX_LIST_CONTENT_GENRE_ID",
                            mGenreId);
                    intent.putExtra("Tracking Action",
                            GoogleAnalytics2.TrackingAction.VIEW.toString());
                    // Started through CommonUtils with false rather than through the activity's
                    // transit method used by the other areas.
                    CommonUtils.startActivityWithFlag(intent, activity, false);
                }

            });

            // Download starts only when the fragment is not stopped.
            if (!mIsPaused) {
                // ダウンロード開始
                mTopCategoryContentView.startDownloader();
            }
            // The category flag is set as soon as the area is shown, before any image arrives, and
            // without calling sendFinishedMessage; a later callback from another area sends the
            // broadcast.
            getActivity().findViewById(R.id.category_area).setVisibility(View.VISIBLE);
            // カテゴリエリア初期化完了をセットする。
            mInitCategoryContentFinished = true;
        } else {
            // An empty category list hides the area and completes its flag at once.
            getActivity().findViewById(R.id.category_area).setVisibility(View.GONE);
            mInitCategoryContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * 特集バナーを初期化する。
     */
    private void initAppealBannerView() {
        // Runs from initTopScreenData's listener, after initRecommendedCategory.
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        CommonUtils.logInfo(LOG_TAG, "[initAppealBannerView] is called. index:" + mIndex +
                " topScreenContent:" + mTopScreenContent);

        // With no banner model or an empty banner list, the area only completes its flag; its
        // views are not hidden here.
        if (mTopScreenContent == null || mTopScreenContent.getBannerList() == null ||
                mTopScreenContent.getBannerList().size() <= 0) {
            // 特集バナーエリア初期化完了をセットする。
            mInitAppealBannerListViewFinished = true;
            sendFinishedMessage();
            return;
        }

        CommonUtils.logInfo(LOG_TAG, "[initAppealBannerView] will be created index:" + mIndex +
                " bannerList:" + mTopScreenContent.getBannerList());

        // トップバナーエリアを作成する。
        if (!mAppealBannerListView.initView(mTopScreenContent.getBannerList()
                        .subList(0, mTopScreenContent.getBannerList().size()),
                10)) {
            // initView got the full banner list (subList from 0 to its size) and 10; when it
            // returns false, both the layout view and the cached list view are hidden and the area
            // counts as finished.
            getActivity().findViewById(R.id.main_banner_list).setVisibility(View.GONE);
            mAppealBannerListView.setVisibility(View.GONE);
            // 特集バナーエリア初期化完了をセットする。
            mInitAppealBannerListViewFinished = true;
            sendFinishedMessage();
            return;
        }
        // Both references are set visible, since a previous false result may have hidden them.
        getActivity().findViewById(R.id.main_banner_list).setVisibility(View.VISIBLE);
        mAppealBannerListView.setVisibility(View.VISIBLE);

        // ダウンロードリスナーを設定する。
        mAppealBannerListView.setDownloadListener(new DownloadListener() {

            @Override
            public void onFinishDownload(Object tag) {

                PosValue posValue = (PosValue) tag;

                if (posValue != null) {

                    // ビットマップを更新する。
                    updateAppealBannerView(posValue);

                    // Banners complete by banner position rather than image position: with 3
                    // banners in the view's list, the area is done once BannerPos reaches 2.
                    try {
                        // 未ダウンロード画像が存在しない場合、
                        if (posValue.getBannerPos() >= (mAppealBannerListView.getTopItemDataList()
                                .size() - 1)) {
                            // 特集バナーエリア初期化完了をセットする。
                            mInitAppealBannerListViewFinished = true;
                            CommonUtils.logInfo(LOG_TAG, "[initAppealBannerView] sendFinishedMessage");
                            sendFinishedMessage();
                        }
                    } catch (NullPointerException e) {
                        // 画像ダウンロード中に、特集バナーエリアの初期化完了をセットする。
                        CommonUtils.logError(LOG_TAG, "[initAppealBannerView] onFinishDownload e:" + e);
                        mInitAppealBannerListViewFinished = true;
                        sendFinishedMessage();
                    }
                }
            }

            // A full SD card completes the banner area after the message.
            @Override
            public void onFullSDCard() {
                // SDカードがいっぱいの場合、
                // Activityのメッセージ表示関数をコールする。
                activity.showFullSDCardMessage();
                // 画像ダウンロード中に、特集バナーエリア初期化完了をセットする。
                mInitAppealBannerListViewFinished = true;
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
        // Each banner tap is logged first, then checked for network and for its view holder before
        // any screen change.
        mAppealBannerListView.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 特集バナーが押されたことをログに保存する。
                StoringLogUtils.storingUserOperationArea(
                        activity,
                        "コンテンツ",
                        StoringLogUtils.convertScreenName(
                                2,
                                mGenreScreenContent.getTitleArray().get(1)),
                        "カテゴリ訴求バナー"
                );
                // ネットワークに接続されていることを確認する。
                if (!CommonUtils.isNetworkConnected(activity)) {
                    // Without a network, only the activity's error dialog is shown and no screen
                    // change happens.
                    activity.mDialogManager.show_ui_error_18();
                    return;
                }

                // Each banner view carries its data in a TopBannerViewHolder tag; a view without
                // one is ignored.
                TopBannerListView.TopBannerViewHolder holder = (TopBannerListView.TopBannerViewHolder) v.getTag();
                if (holder == null) {
                    return;
                }

                // バナーがタップされた時発生する画面遷移。
                TransitionObject transitionObject = new TransitionObject(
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

                // 選択ジャンルＩＤ
                transitionObject.setGenreId("902");
                // 遷移元画面区分
                transitionObject.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());

                // 詳細
                if (holder.mContentTitle != null && !"".equals(holder.mContentTitle)) {
                    // A banner with a title is reported as a detail view of that content; without
                    // a title only the place is set.
                    ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                    ga2Obj.setDetail(true);
                    ga2Obj.setContent(holder.mId, holder.mContentTitle);
                } else {
                    ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
                }
                // The activity performs the move, with true and no extra argument.
                activity.transitScreen(transitionObject, true, null);
            }

        });

        if (!mIsPaused) {
            // The banner downloader gets false, as onStart also passes.
            mAppealBannerListView.startDownloader(false);
        }
    }

    /**
     * Requests the genre's new-arrivals list and routes the result through setTopScreenContent(2).
     * With an empty genre ID it returns before sending anything and sets no flag.
     */
    public void initGenreListNew() {
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }
        // リクエストオブジェクトを生成する。
        ContentListRequest request = new ContentListRequest();
        // The genre ID is set on the request before the empty check, so an empty ID only discards
        // the request.
        request.setGenreId(mGenreId);

        if (TextUtils.isEmpty(mGenreId)) {
            return;
        }

        // Asks for PR entries, from position 0, up to PAGE_SIZE (20) items, for category "0" with
        // this session.
        request.setContainPr("1");
        // 取得先頭位置は「0」とする。
        request.setStartPosition(0);
        // 取得件数は「20」とする。
        request.setLength(PAGE_SIZE);
        // セッションIDを取得する。
        request.setSesstionId(activity.getSessionId());
        // カテゴリコードは「0」とする。
        request.setCategoryId("0");
        // ジャンルＩＤによってリスト種別を切り替える。
        if (mGenreId.equals("2") || mGenreId.equals("3") || mGenreId.equals("73") || mGenreId.equals("70")) {
            request.setListType("2");
        } else {
            request.setListType("0");
        }
        // ビュー種別は「2」とする。
        request.setViewType("2");

        // For devices where isFP is true, containAd is set to "0"; otherwise the request keeps its
        // own default.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()){
            //ＦＰ機種対応 広告を取得しない
            request.setContainAd("0");
        }

        // コンテンツ一覧を取得する。
        GalapagosApplication.mGalapagosService.getContentListForGenreScreen(
                request, new AsyncTaskListener() {
                    // Every path through this listener either calls setTopScreenContent(2) or
                    // completes the four new-list flags.
                    @Override
                    public void onNotify(Result result) {

                        // An error result marks the knowhow, wallpaper, mail-material and
                        // new-arrivals areas as done and checks the flags for the broadcast.
                        if (activity == null || activity.hasErrorInResult(result, false)) {
                            finishNewArrivalAreas();
                            return;
                        }
                        try {
                            // コンテンツ一覧を取得する。
                            ListScreenContent contentList = (ListScreenContent) result.getResult();

                            // A null payload, or missing genre screen data, counts as finished for
                            // the areas the new-arrivals list would fill.
                            if (contentList == null || mGenreScreenContent == null) {
                                finishNewArrivalAreas();
                                return;
                            }
                            // The list is stored even when empty, so mGenreScreenContent always
                            // reflects the latest response.
                            mGenreScreenContent.setNewArrivalList(contentList.getContentList());
                            if (contentList.getContentList() == null || contentList.getContentList().isEmpty()) {
                                finishNewArrivalAreas();
                                return;
                            }

                            // setTopScreenContent places the list in exactly one area by the first
                            // item's genre and then runs all four area inits, so the areas it did
                            // not fill hide themselves and complete their flags.
                            setTopScreenContent(2);
                        } catch (Exception e) {
                            // Any exception, including a ClassCastException when the result is not
                            // a ListScreenContent, marks the areas as done and is otherwise
                            // dropped.
                            CommonUtils.logError(LOG_TAG, "[initGenreListNew] onNotify e:" + e);
                            finishNewArrivalAreas();
                        }
                    }
                });
    }

    /**
     * 新着一覧が表示するエリアの初期化完了をセットし、完了通知を確認する。
     */
    private void finishNewArrivalAreas() {
        // Completes only the four areas the new list can fill; ranking, category, recommended and
        // banner flags are left as they are.
        mInitGenreTopKnowhowCategoryFinished = true;
        mInitWallPapersContentFinished = true;
        mInitMailMaterialsContentFinished = true;
        mInitNewContentFinished = true;
        sendFinishedMessage();
    }

    /**
     * Requests the ranking list (list type "1") and routes it through setTopScreenContent(1). With
     * an empty genre ID it returns before sending anything.
     */
    public void initGenreListFavorite() {
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }
        // リクエストオブジェクトを生成する。
        ContentListRequest request = new ContentListRequest();
        // As in initGenreListNew, the ID is set before the empty check.
        request.setGenreId(mGenreId);

        if (TextUtils.isEmpty(mGenreId)) {
            return;
        }

        request.setContainPr("1");
        // 取得先頭位置は「0」とする。
        request.setStartPosition(0);
        // 取得件数は「20」とする。
        request.setLength(PAGE_SIZE);
        // セッションIDを取得する。
        request.setSesstionId(activity.getSessionId());
        // カテゴリコードは「0」とする。
        request.setCategoryId("0");
        // リスト種別は「1」とする。
        request.setListType("1");
        // ビュー種別は「2」とする。
        request.setViewType("2");
        // PR and ads are both sent as "0"; this setContainPr call replaces the "1" set above.
        request.setContainAd("0");
        request.setContainPr("0");

        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()){
            //ＦＰ機種対応 広告を取得しない
            request.setContainAd("0");
        }

        // コンテンツ一覧を取得する。
        GalapagosApplication.mGalapagosService.getContentListForGenreScreen(
                request, new AsyncTaskListener() {
                    @Override
                    public void onNotify(Result result) {

                        // On error, only the ranking flag is set and sendFinishedMessage is not
                        // called here, so the broadcast waits for another area to finish.
                        if (activity == null || activity.hasErrorInResult(result, false)) {
                            mInitRankingContentFinished = true;
                            return;
                        }
                        try {
                            // コンテンツ一覧を取得する。
                            ListScreenContent contentList = (ListScreenContent) result.getResult();

                            // A null payload or missing genre data also only sets the ranking
                            // flag.
                            if (contentList == null || mGenreScreenContent == null) {
                                mInitRankingContentFinished = true;
                                return;
                            }
                            // Unlike the new list, no empty check is made here;
                            // setTopScreenContent(1) returns early on an empty list without
                            // calling initRankingContent.
                            mGenreScreenContent.setFavouContentList(contentList.getContentList());

                            setTopScreenContent(1);
                        } catch (Exception e) {
                            // Any exception, including a failed cast or a NumberFormatException
                            // from initRankingContent, is dropped after setting the ranking flag.
                            mInitRankingContentFinished = true;
                        }
                    }
                });
    }

    /**
     * Builds one TopItem from a stored list and assigns it to a top-screen area; listType 0 and 2
     * handle the new list, 1 the ranking list, and other values do nothing.
     */
    private void setTopScreenContent(int listType) {

        // Returns before touching the model when the fragment is detached.
        ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        if (activity == null) {
            return;
        }
        // 新着一覧・ランキング一覧データを設定する。
        ArrayList<TopItem<Content>> setList = new ArrayList<TopItem<Content>>();
        // A single TopItem wraps the whole list; the view areas read it as the first (index 0)
        // TopItem.
        TopItem<Content> setItem = new TopItem<Content>();
        int genre_id = 0;
        switch (listType) {
            // Case 0 has no statements and falls through into case 2, so both build the
            // new-arrivals item.
            case 0:
                // 新着一覧のビューを作成する
            case 2:
                // コンテンツ一覧 が ０件の場合、終了
                if ((mGenreScreenContent == null) || (mGenreScreenContent.getNewArrivalList() == null) || (mGenreScreenContent.getNewArrivalList().size() == 0)) {
                    // An empty or missing new list returns without calling any init method, so no
                    // area flag is set on this path.
                    return;
                }

                // The first item's genre picks the target area: e.g. genre 2 gives ID
                // "wall_papers", type 9 and the wallpaper area; genres 1, 4, 6, 7 and 8 all go to
                // the new-arrivals area with different IDs.
                genre_id = mGenreScreenContent.getNewArrivalList().get(0).getGenreId();
                setItem.setItems(mGenreScreenContent.getNewArrivalList());
                setItem.setContentDescription("");
                setItem.setContentTitle("新着一覧");
                setItem.setContentType(1);
                // The binary data carries the genre as "genre_id=<n>", e.g. "genre_id=2".
                setItem.setContentBinaryData("genre_id=" + genre_id);
                // ジャンルＩＤによって表示エリアを振り分ける。
                switch (genre_id) {
                    case 1:
                        setItem.setId("apps");
                        setItem.setType(8);
                        setList.add(setItem);
                        mTopScreenContent.setNewContents(setList);
                        break;
                    case 2:
                        setItem.setId("wall_papers");
                        setItem.setType(9);
                        setList.add(setItem);
                        mTopScreenContent.setWallPapersContent(setList);
                        break;
                    case 3:
                        setItem.setId("mail_materials");
                        setItem.setType(10);
                        setList.add(setItem);
                        mTopScreenContent.setMailMaterialsContentsContent(setList);
                        break;
                    case 4:
                        setItem.setId("dldic");
                        setItem.setType(13);
                        setList.add(setItem);
                        mTopScreenContent.setNewContents(setList);
                        break;
                    // The genre 6 case sets no type, so the item keeps whatever TopItem holds by
                    // default.
                    case 6:
                        setItem.setId("3d");
                        setList.add(setItem);
                        mTopScreenContent.setNewContents(setList);
                        break;
                    case 7:
                        setItem.setId("dlfont");
                        setItem.setType(12);
                        setList.add(setItem);
                        mTopScreenContent.setNewContents(setList);
                        break;
                    case 8:
                        setItem.setId("sounds");
                        setItem.setType(11);
                        setList.add(setItem);
                        mTopScreenContent.setNewContents(setList);
                        break;
                    // Genres 70 and 73 share the knowhow area with ID "knowhow" and type 7.
                    case 70:
                    case 73:
                        setItem.setId("knowhow");
                        setItem.setType(7);
                        setList.add(setItem);
                        mTopScreenContent.setKnowhowContent(setList);
                        break;
                    // An unlisted genre assigns the item to no area, so the four init calls below
                    // find no new data from this list.
                    default:
                        break;
                }
                // ナレッジ・壁紙・メール文字材料・新着エリアの表示/非表示を確認する。
                initKnowhowContent();
                // All four init methods run whatever the genre, so the areas not filled hide
                // themselves and complete their flags; one response can thus close four flags.
                initWallPapersContent();
                initMailMaterialsContent();
                initNewContent();
                break;
            // The ranking branch always uses type 9 and only varies the ID by genre.
            case 1:
                // ランキング一覧のビューを作成する
                // コンテンツ一覧 が ０件の場合、終了
                if ((mGenreScreenContent == null) || (mGenreScreenContent.getFavouContentList() == null)
                        || (mGenreScreenContent.getFavouContentList().size() == 0)) {
                    // An empty ranking list returns without calling initRankingContent, leaving
                    // the ranking area as the layout shows it.
                    return;
                }

                // Genre is read from the first ranking item and also written into the binary data
                // as "genre_id=<n>".
                genre_id = mGenreScreenContent.getFavouContentList().get(0).getGenreId();
                setItem.setItems(mGenreScreenContent.getFavouContentList());
                setItem.setContentBinaryData("genre_id="+genre_id);
                setItem.setContentDescription("");
                setItem.setContentTitle("ランキング");
                setItem.setContentType(1);
                setItem.setType(9);
                // Same genre-to-ID mapping as the new list, but every genre ends up in the ranking
                // area.
                switch (genre_id) {
                    case 1:
                        setItem.setId("apps");
                        break;
                    case 2:
                        setItem.setId("wall_papers");
                        break;
                    case 3:
                        setItem.setId("mail_materials");
                        break;
                    case 4:
                        setItem.setId("dldic");
                        break;
                    case 6:
                        setItem.setId("3d");
                        break;
                    case 7:
                        setItem.setId("dlfont");
                        break;
                    case 8:
                        setItem.setId("sounds");
                        break;
                    case 70:
                    case 73:
                        setItem.setId("knowhow");
                        break;
                    // An unlisted genre leaves the ID unset and still stores the item.
                    default:
                        break;
                }
                setList.add(setItem);
                // Replaces any earlier ranking contents, then builds or hides the ranking area.
                mTopScreenContent.setRankingContents(setList);
                // ランキングエリア 表示/非表示の確認タイミングの追加
                initRankingContent();
                break;
            default:
                break;
        }
    }

    /**
     * TOP画面情報を取得する
     */
    private void getTopScreenDataFromServer(AsyncTaskListener listener) {

        // The two type codes are passed unchanged to getTopScreenData together with false and the
        // current genre ID.
        ArrayList<Integer> typeArray = new ArrayList<Integer>();
        typeArray.add(92);
        typeArray.add(16);

        // TOP画面取得APIを呼び出す
        GalapagosApplication.mGalapagosService.getTopScreenData(false, typeArray, mGenreId, listener);
    }

    /**
     * TOP画面データを初期化する。
     */
    public void initTopScreenData() {

        // Fetches header-menu and banner data and builds the recommended-category and banner areas
        // from it; every failure path completes both of those flags.
        getTopScreenDataFromServer(new AsyncTaskListener() {

            @Override
            public void onNotify(Result result) {

                // A null result marks the recommended-category and banner areas as done.
                if (result == null) {
                    // A null result closes both areas this request feeds, so the broadcast is not
                    // held back.
                    mInitRecommendedCategoryFinished = true;
                    mInitAppealBannerListViewFinished = true;
                    sendFinishedMessage();
                    return;
                }

                // Any exception, including a ClassCastException or a null mTopScreenContent, is
                // logged and marks both areas as done.
                try {
                    // Only the header menu and banner lists are copied into the existing model, so
                    // data already placed by the list requests is kept.
                    TopScreenContent contentData = (TopScreenContent) result.getResult();
                    // ヘッダーバナーリストを設定する。
                    mTopScreenContent.setForeHeadMenuList(contentData.getForeHeadMenuList());
                    // トップバナーリストを設定する。
                    mTopScreenContent.setBannerList(contentData.getBannerList());

                    // おすすめカテゴリを初期化する。
                    initRecommendedCategory();
                    // 特集バナーを初期化する。
                    initAppealBannerView();
                } catch (Exception e) {
                    // A failed cast or a null model lands here; both flags are completed and the
                    // state is checked.
                    CommonUtils.logError(LOG_TAG, "[initTopScreenData] onNotify e:" + e);
                    mInitRecommendedCategoryFinished = true;
                    mInitAppealBannerListViewFinished = true;
                    sendFinishedMessage();
                }
            }
        });
    }

    /**
     * おすすめカテゴリを初期化する。
     */
    public void initRecommendedCategory() {
        // アクティビティを取得する。
        final ContentGenreTopActivity activity = (ContentGenreTopActivity) getActivity();
        // Called from initTopScreenData's listener. It sets its flag without calling
        // sendFinishedMessage; the following initAppealBannerView call does that.
        if (activity == null) {
            return;
        }

        // Returns without setting the flag when the view is already gone.
        if (mViewIsDestroyed) {
            return;
        }

        try {
            // One recommended item per header menu entry; its label is the title of that entry's
            // first item, and its index lets the click handler find the entry again.
            if (mTopScreenContent != null && mTopScreenContent.getForeHeadMenuList() != null &&
                    mTopScreenContent.getForeHeadMenuList().size() > 0) {
                for (int index = 0; index < mTopScreenContent.getForeHeadMenuList().size(); index++) {
                    RecommendedCategoryItem item = new RecommendedCategoryItem();
                    item.setSearchKindTitle(mTopScreenContent.getForeHeadMenuList()
                            .get(index).getItems().get(0).getTitle());
                    item.setIndex(index);
                    item.setFocusedOn(false);
                    // Every item gets its own listener, but they all look the entry up by the
                    // index stored on the tapped item.
                    mRecommendedCategoryView.addItem(item, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            StoringLogUtils.storingUserOperationArea(
                                    activity,
                                    "コンテンツ",
                                    StoringLogUtils.convertScreenName(
                                            2,
                                            mGenreScreenContent.getTitleArray().get(1)),
                                    "おすすめ PICK UP"
                            );

                            // ネットワークに接続されていることを確認する。
                            if (!CommonUtils.isNetworkConnected(activity)) {
                                // Without a network, the activity's error dialog is shown and
                                // nothing else happens.
                                activity.mDialogManager.show_ui_error_18();
                                return;
                            }

                            // おすすめカテゴリがタップされた時発生する画面遷移。
                            RecommendedCategoryView.Item recommandItem = (RecommendedCategoryView.Item) v;
                            if (recommandItem == null) {
                                return;
                            }
                            RecommendedCategoryItem categoryItem = recommandItem.getItem();
                            if (categoryItem == null) {
                                return;
                            }
                            int index = categoryItem.getIndex();
                            // The entry's first item supplies the binary data whose genre ID
                            // selects the target screen.
                            TopDragItem item =
                                    mTopScreenContent.getForeHeadMenuList().get(index).getItems().get(0);
                            try {
                                Context context = v.getContext();
                                // Genre IDs "91", "90" and "85" open the settings, member info and
                                // binary content list screens with REORDER_TO_FRONT, so an
                                // existing instance is brought forward; "TOP_APP" opens the top
                                // screen with CLEAR_TOP and SINGLE_TOP.
                                switch (CommonUtils.getGenreIdFromBinaryData(item.getBinaryData())) {
                                    case "91":
                                        // 設定画面に遷移する。
                                        Intent intent = new Intent(context, SettingActivity.class);
                                        intent.putExtra(
                                                "EX_LIST_CONTENT_GENRE_ID",
                                                mGenreId
                                        );
                                        intent.putExtra("EX_POSITION", 0);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(intent);
                                        break;
                                    case "90":
                                        // 会員情報画面に遷移する。
                                        Intent intent1 = new Intent(context, MembersInfoActivity.class);
                                        intent1.putExtra(
                                                "EX_LIST_CONTENT_GENRE_ID",
                                                mGenreId
                                        );
                                        intent1.putExtra("EX_POSITION", 0);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(intent1);
                                        break;
                                    case "85":
                                        // バイナリコンテンツ一覧画面に遷移する。
                                        Intent intent2 = new Intent(context, BinaryContentListActivity.class);
                                        intent2.putExtra(
                                                "EX_LIST_CONTENT_GENRE_ID",
                                                mGenreId
                                        );
                                        intent2.putExtra("EX_POSITION", 0);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(intent2);
                                        break;
                                    case "TOP_APP":
                                        // TOP画面に遷移する。
                                        Intent intent3 = new Intent(context, TopActivity.class);
                                        intent3.putExtra(
                                                "EX_LIST_CONTENT_GENRE_ID",
                                                mGenreId
                                        );
                                        intent3.putExtra("EX_POSITION", 0);
                                        // CLEAR_TOP with SINGLE_TOP returns to an existing top
                                        // activity in the task and removes the activities above
                                        // it.
                                        intent3.setFlags(
                                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        context.startActivity(intent3);
                                        break;
                                    // Any other genre ID goes through the shared content
                                    // transition; the network is checked a second time, and
                                    // without it the tap is silently ignored.
                                    default:
                                        if (!CommonUtils.isNetworkConnected(activity)) {
                                            return;
                                        }

                                        String binaryData = item.getBinaryData();
                                        String subData = item.getSubData();
                                        int contentType = item.getContentType();
                                        String id = item.getId();
                                        int needAuth = item.getNeedAuth();
                                        int giftPoint = item.getGiftPoint();
                                        int scoringTarget = item.getScoringTarget();
                                        // The transition is built with position 0 and an empty
                                        // title from the menu item's own fields; analytics get
                                        // this genre ID and trigger type 1.
                                        TransitionObject transitionObject = new TransitionObject(0, id, "",
                                                binaryData, subData, contentType, needAuth, giftPoint, scoringTarget);
                                        transitionObject.setGenreIdForAnalytics(mGenreId);
                                        transitionObject.setTriggerType(1);

                                        CommonUtils.transitScreen(activity, transitionObject, true);

                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }

                    });
                }
                // Asks the view to refresh once all items have been added.
                updateRecommendedCategoryView();
            } else {
                // With no header menu, both the title and the list are hidden.
                getActivity().findViewById(R.id.recommended_category_title).setVisibility(View.GONE);
                mRecommendedCategoryView.setVisibility(View.GONE);
            }
            mInitRecommendedCategoryFinished = true;
        } catch (Exception e) {
            // Even when building the items fails, the area counts as finished.
            mInitRecommendedCategoryFinished = true;
        }
    }

    /**
     * コンテンツがあるかを調べる。
     */
    private boolean hasCategoryContents(ArrayList<TopItem<Content>> topItemList) {
        // True when any TopItem in the list has at least one item: e.g. sizes [0, 3] give true,
        // [0, 0] and an empty or null list give false.
        if (topItemList != null && topItemList.size() > 0) {
            int topItemListSize = topItemList.size();
            for (int topItemIndex = 0; topItemIndex < topItemListSize; topItemIndex++) {
                if (topItemList.get(topItemIndex).getItems().size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * カテゴリがあるかを調べる。
     */
    private boolean hasCategories(ArrayList<TopItem<Category>> topItemList) {
        // Same test as hasCategoryContents, for TopItems holding Category values.
        if (topItemList != null && topItemList.size() > 0) {
            int topItemListSize = topItemList.size();
            for (int topItemIndex = 0; topItemIndex < topItemListSize; topItemIndex++) {
                if (topItemList.get(topItemIndex).getItems().size() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * カテゴリがあるかを調べる。
     */
    private boolean hasCategoryItems(ArrayList<CategoryItem> categoryList) {
        // True only for a non-null list with at least one category.
        if (categoryList != null && categoryList.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        // mIsPaused is set first, so an init method running while stopped binds data but leaves
        // its downloader for onStart.
        mIsPaused = true;
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);

        // The five content areas stop downloading and drop their bitmaps; the category and banner
        // views are not stopped here.
        if (null != mTopKnowhowContentView) {
            mTopKnowhowContentView.stopDownloader();
            mTopKnowhowContentView.resetBitmaps();
        }
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.stopDownloader();
            mTopWallPapersContentView.resetBitmaps();
        }
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.stopDownloader();
            mTopMailMaterialsContentView.resetBitmaps();
        }
        if (null != mTopNewContentView) {
            mTopNewContentView.stopDownloader();
            mTopNewContentView.resetBitmaps();
        }
        if (null != mTopRankingContentView) {
            mTopRankingContentView.stopDownloader();
            mTopRankingContentView.resetBitmaps();
        }

        // The base class's onStop runs after the downloaders stop; the timer is then cancelled.
        super.onStop();
        clearTimers();
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);
    }

    @Override
    public void onStart() {
        // Clears the paused state before restarting, so init methods that run later start their
        // own downloads.
        super.onStart();
        mIsPaused = false;

        // mIsInit is set at the end of createContentView; before then there is nothing to restart,
        // and the init methods start downloads themselves.
        if (mIsInit) {
            if (null != mTopKnowhowContentView) {
                mTopKnowhowContentView.startDownloader();
            }
            if (null != mTopWallPapersContentView) {
                mTopWallPapersContentView.startDownloader();
            }
            if (null != mTopMailMaterialsContentView) {
                mTopMailMaterialsContentView.startDownloader();
            }
            if (null != mTopNewContentView) {
                mTopNewContentView.startDownloader();
            }
            if (null != mTopRankingContentView) {
                mTopRankingContentView.startDownloader();
            }
            if (null != mTopCategoryContentView) {
                mTopCategoryContentView.startDownloader();
            }
            if (null != mAppealBannerListView) {
                boolean isStartupFlg = false;
                // The banner downloader restarts with false, and the visible rank is then
                // recomputed.
                mAppealBannerListView.startDownloader(isStartupFlg);
                mAppealBannerListView.computeVisibleRank();
            }
        }
        // The timer restarts on every start, whether or not init has run.
        startTimer();

        CommonUtils.logInfo(LOG_TAG, "[onStart] is called. index:" + mIndex);
    }

    @Override
    public void onDestroy() {
        // Views and listeners are released only here, not in onDestroyView.
        super.onDestroy();
        CommonUtils.logInfo(LOG_TAG, "[onDestroy] is called. index:" + mIndex);
        tearDown();
    }

    private void tearDown() {
        CommonUtils.logInfo(LOG_TAG, "[tearDown] is called. index:" + mIndex);

        // clearData stops and resets every area first; the blocks below then detach data and
        // listeners and drop the references.
        clearData();

        // After this, the update and scroll methods see null views; the update methods check for
        // that.
        if (null != mRecommendedCategoryView) {
            mRecommendedCategoryView.resetAllData();
            mRecommendedCategoryView = null;
        }

        // Detaching the list and the download listener keeps later downloader callbacks from
        // reaching this fragment's areas.
        if (null != mTopKnowhowContentView) {
            mTopKnowhowContentView.setTopItemDataList(null);
            mTopKnowhowContentView.resetAllData();
            mTopKnowhowContentView.setDownloadListener(null);
            mTopKnowhowContentView = null;
        }
        if (null != mTopWallPapersContentView) {
            mTopWallPapersContentView.setTopItemDataList(null);
            mTopWallPapersContentView.resetAllData();
            mTopWallPapersContentView.setDownloadListener(null);
            mTopWallPapersContentView = null;
        }
        if (null != mTopMailMaterialsContentView) {
            mTopMailMaterialsContentView.setTopItemDataList(null);
            mTopMailMaterialsContentView.resetAllData();
            mTopMailMaterialsContentView.setDownloadListener(null);
            mTopMailMaterialsContentView = null;
        }
        if (null != mTopNewContentView) {
            mTopNewContentView.setTopItemDataList(null);
            mTopNewContentView.resetAllData();
            mTopNewContentView.setDownloadListener(null);
            mTopNewContentView = null;
        }
        if (null != mTopRankingContentView) {
            mTopRankingContentView.setTopItemDataList(null);
            mTopRankingContentView.resetAllData();
            mTopRankingContentView.setDownloadListener(null);
            mTopRankingContentView = null;
        }
        if (null != mTopCategoryContentView) {
            mTopCategoryContentView.resetAllData();
            mTopCategoryContentView.setDownloadListener(null);
            mTopCategoryContentView = null;
        }
        if (null != mAppealBannerListView) {
            mAppealBannerListView.resetAllData();
            mAppealBannerListView.setDownloadListener(null);
            mAppealBannerListView.setOnItemClickListener(null);
            mAppealBannerListView = null;
        }

        // Asks the runtime to collect garbage after dropping the views; the JVM may ignore the
        // request.
        System.gc();
    }

    /**
     * ビュー破棄済みフラグを立てる。
     */
    @Override
    public void onDestroyView() {
        // Set before the base call, so data callbacks that arrive afterwards skip binding to the
        // views being destroyed.
        mViewIsDestroyed = true;
        super.onDestroyView();
        CommonUtils.logInfo(LOG_TAG, "[onDestroyView] is called. index:" + mIndex);
    }

    /**
     * タイマーをキャンセルする。
     */
    private void clearTimers() {
        // A cancelled java.util.Timer cannot be scheduled again, so the reference is cleared and
        // startTimer always makes a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * タイマーを開始する。
     */
    private void startTimer() {
        // 既存のタイマーを止める。
        if (mTimer != null) {
            // Cancels any running timer before creating a new one, so repeated onStart calls never
            // leave two timers.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        mTimer = new Timer();
        // Runs on the Timer's own background thread, first after 100 ms and then every 2500 ms.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Does nothing until a top-screen model exists.
                if (mTopScreenContent == null) {
                    return;
                }

                long mTimerTickCountNow = System.currentTimeMillis();
                // With ticks 2500 ms apart, the start time is reset on every second tick: after a
                // reset, the next tick sees 2500 (< 5000) and the one after sees 5000 and resets
                // again. The first tick sees the full current time, since the start is 0.
                long past = mTimerTickCountNow - mTimerTickCountStart;
                // ５秒以上経過した場合、開始時刻を更新する。
                if ((past >= 5000)) {
                    mTimerTickCountStart = System.currentTimeMillis();
                }
            }

        }, 100, TIMER_PERIOD);
    }


    /**
     * おすすめカテゴリ画像を更新する。
     */
    private void updateRecommendedCategoryView() {
        // Each update method checks for null because download callbacks can arrive after tearDown
        // has cleared the view fields.
        if (mRecommendedCategoryView != null) {
            mRecommendedCategoryView.updateView();
        }
    }


    /**
     * ナレッジコンテンツ画像を更新する。
     */
    private void updateKnowhowView(PosValue posValue) {
        // Redraws the knowhow image at the given position, if the view still exists.
        if (mTopKnowhowContentView != null) {
            mTopKnowhowContentView.updateView(posValue);
        }
    }

    /**
     * 壁紙コンテンツ画像を更新する。
     */
    private void updateWallPapersView(PosValue posValue) {
        // Redraws the wallpaper image at the given position, if the view still exists.
        if (mTopWallPapersContentView != null) {
            mTopWallPapersContentView.updateView(posValue);
        }
    }

    /**
     * メール文字材料コンテンツ画像を更新する。
     */
    private void updateMailMaterialsView(PosValue posValue) {
        // Redraws the mail-material image at the given position, if the view still exists.
        if (mTopMailMaterialsContentView != null) {
            mTopMailMaterialsContentView.updateView(posValue);
        }
    }

    /**
     * 新着コンテンツ画像を更新する。
     */
    private void updateNewView(PosValue posValue) {
        // Redraws the new-arrivals image at the given position, if the view still exists.
        if (mTopNewContentView != null) {
            mTopNewContentView.updateView(posValue);
        }
    }

    /**
     * ランキングコンテンツ画像を更新する。
     */
    private void updateRankingView(PosValue posValue) {
        // Redraws the ranking image at the given position, if the view still exists.
        if (mTopRankingContentView != null) {
            mTopRankingContentView.updateView(posValue);
        }
    }

    /**
     * カテゴリ画像を更新する。
     */
    private void updateCategoryView(PosValue posValue) {
        // Redraws the category image at the given position, if the view still exists.
        if (mTopCategoryContentView != null) {
            mTopCategoryContentView.updateView(posValue);
        }
    }

    /**
     * 特集バナー画像を更新する。
     */
    private void updateAppealBannerView(PosValue posValue) {
        // Redraws the banner at the given position, if the view still exists.
        if (mAppealBannerListView != null) {
            mAppealBannerListView.updateView(posValue);
        }
    }

    /**
     * １画面目上部のセパレータを初期化する。
     *
     * @param layoutTopSeparator セパレータのレイアウト
     */
    private void visivleTopSeparator(View layoutTopSeparator) {

        // すでに非表示の場合、終了
        if (!mDisplayedTopSeparator) {
            // Once hidden, the separator is never shown again by this method.
            return;
        }

        // Shows the separator while mDisplayedProdInfo is true; otherwise hides it and records
        // that, so later calls return early.
        if (mDisplayedProdInfo) {
            layoutTopSeparator.setVisibility(View.VISIBLE);
        } else {
            layoutTopSeparator.setVisibility(View.GONE);

            mDisplayedTopSeparator = false;
        }
    }

    /**
     * ジャンルTOP画面のコンテンツを生成する。
     */
    private void createContentView() {
        // Without an SD card, nothing is requested and no flag is set, so the finished broadcast
        // is never sent.
        CommonUtils.logInfo(LOG_TAG, "[createContentView] is called. index:" + mIndex);
        // SDカードがあることを確認する。
        if (!CommonUtils.hasSDCard()) {
            return;
        }
        // The three requests are sent in order; their listeners then fill the areas and flags
        // whenever they are notified.
        initTopScreenData();

        // 新着・ランキング一覧のコンテンツ一覧を取得する。
        initGenreListNew();
        initGenreListFavorite();

        // カテゴリー情報の取得
        initGenreListCategory();

        // 初期化フラグ
        mIsInit = true;
    }

}
