/*
 * Shows one genre's content screen. onCreate checks EULA acceptance, listens for the fragment's
 * "FRAGMENT_INIT_FINISHED" local broadcast, inflates the genre layout and reads the genre id from
 * the intent. It then sends one of two server requests: ids "71", "72" and "74" fetch genre plus
 * ad data, and every other id fetches genre data only. Both callbacks copy the result into the
 * shared mGenreContent, start app indexing, set the header, hand the content to the fragment and
 * send the analytics page view. When the fragment reports it is ready, the progress overlay is
 * hidden after 200 ms and the network is checked.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.ContentGenreTopFragment;
import sharp.jp.android.makersiteappli.models.CategoryItem;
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
 * The dialog, view and list-item click handlers are all empty, so registering this activity as one
 * of those listeners has no effect.
 */
public class ContentGenreTopActivity extends SoundIncludingActivity implements DialogInterface.OnClickListener,
        android.widget.AdapterView.OnItemClickListener, View.OnClickListener {

    /** 汎用的な変数/定数 */
    // クラス名
    private static final String LOG_TAG = "ContentGenreTopActivity";

    /**
     * Replaced in onCreate by the intent extra EX_LIST_CONTENT_GENRE_ID, which the launching
     * intent must carry because the id is compared with equals right after.
     */
    private String mGenreId = "";
    /**
     * Set to element 0 of the server title array and sent with every genre page view, so views
     * sent before a response carry an empty title.
     */
    private String mGenreTitle = "";
    private GoogleApiClient mAppIndexClient = null;
    /**
     * Created once and not reassigned in this class; server responses copy their fields into it,
     * so the fragment, app indexing and onStop all read the same object.
     */
    private GenreScreenContent mGenreContent = new GenreScreenContent();
    /**
     * Stays true until the first successful server response; while true, onStart skips the page
     * view because the response callback sends it.
     */
    private boolean mIsCreateScreen = true;

    //Fragment
    private FpApiWrapper mFpApiWrapper;
    /**
     * Looked up from the inflated layout; it is only used inside the server callbacks, which are
     * never requested when inflation fails.
     */
    private ContentGenreTopFragment mFragment = null;

    // View
    private FrameLayout mMainProgress;
    private TextView mGenreTopTitle;

    /**
     * 画面作成
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(this);

        //EULA同意済みかどうかを判定する。
        if (!isEULA_OK()) {
            return;
        }

        //フラグメント初期化完了の通知を受信する
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        mFragmentInitFinishedReceiver,
                        new IntentFilter("FRAGMENT_INIT_FINISHED"));

        //レイアウト初期化
        try {
            // Clears the shared content area before inflating the genre layout into it, so only
            // the genre views remain inside it.
            FrameLayout mFrameLayout = findViewById(R.id.content_main);
            mFrameLayout.removeAllViews();
            getLayoutInflater().inflate(R.layout.content_genre_top_activity, mFrameLayout);
            mFragment = (ContentGenreTopFragment) getSupportFragmentManager().findFragmentById(R.id.genre_top_fragment);

        } catch (java.lang.OutOfMemoryError e) {
            // After the fallback content is set, the mIsOutOfMemory check below stops the
            // remaining setup.
            setContentViewOutOffMemroyExecution();
        }

        //メモリー不足かどうか
        if (mIsOutOfMemory) {
            return;
        }

        getResources();
        mGenreId = getIntent().getStringExtra("EX_LIST_CONTENT_GENRE_ID");

        //画面タイトル設定
        initActionBar(true, true, true, true, false, true);
        mMainProgress = findViewById(R.id.main_progress);
        mGenreTopTitle = findViewById(R.id.main_title);

        // Cutout対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);

            View root = findViewById(R.id.home_root);
            root.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

        //Genreのコンテンツ
        if (mGenreId.equals("71") || mGenreId.equals("72")
                || mGenreId.equals("74")) {
            initGenreAndAdsInfoFromServer();
        } else {
            initGenreContentInfoFromServer();
        }

        // ウィジェットアプリからの起動の場合、GAのPlace1にWIDGETを設定する
        int mTnaBootFrom = getIntent().getIntExtra("ext_tna_boot_from", 0);
        if (mTnaBootFrom == 7) {
            GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
            ga.setPlace1(GoogleAnalytics2.Place1.WIDGET);
        }

        // AppIndexing
        mAppIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * FP端末の場合、ソフトキーガイドのページスクロールボタンを表示する
     */
    private void initFragmentInstance() {
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            mFpApiWrapper = new FpApiWrapper();
            mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
        }
    }

    // ヘッダー
    private void initGenreTitle(String genreTitle) {
        mGenreTopTitle.setText(genreTitle);
    }

    // コンテンツ画面の初期化
    private void initGenreContentView() {
        // The header uses element 1 of the title array and needs at least two entries; for example
        // ["A", "B"] shows "B" in the header, while "A" becomes the analytics title.
        if (mGenreContent == null) {
            return;
        }
        if ((mGenreContent.getTitleArray() != null) && (mGenreContent.getTitleArray() != null)) {
            if (mGenreContent.getTitleArray().size() > 1) {
                initGenreTitle(mGenreContent.getTitleArray().get(1));
            }
        }

        // The category list is then replaced with a copied list before the fragment builds its
        // views from it.
        initAdsInfoInfo();
    }

    public void setWindowInset(CustomListView genreTopActivityListView) {
    }

    @Override
    protected void performUpdateCheck() {
    }

    /**
     * もう一度画面描画
     */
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

        // Runs on every start to pair with endAppIndexing in onStop; on the first start the server
        // data has not arrived yet, so setAppIndexInfo starts indexing again once it does.
        startAppIndexing();

        // META_VIEW_ACTION_FROM で GA 用に来ソースを集計する機能のトラッキング
        GoogleAnalytics2.getInstance(this).setMetaViewActionFrom(getIntent());

        if (mIsOutOfMemory) {
            return;
        }

        //SDカードチェック
        if (!hasSDCard()) {
            return;
        }

        // Googleアナリティクス
        //画面作成が終わっていたらまずは、Googleアナリティクス
        if (!mIsCreateScreen) {
            // Covers returning to the screen: after the first response, each later start sends the
            // page view again.
            googleAnalytics_trackPageViewGenre();
        }

        //Scene
        TopDragItem topDragItem = new TopDragItem();
        topDragItem.setContentType(1);
        topDragItem.setBinaryData("genre_id=" + mGenreId);
        super.RequestFocusTabItem(topDragItem);
    }

    @Override
    protected void onStop() {
        // AppIndexing
        if (mGenreContent != null) {
            // Ends indexing with the same title and URLs used to start it.
            CommonUtils.endAppIndexing(mAppIndexClient,
                    mGenreContent.getAppIndexTitle(),
                    mGenreContent.getAppIndexAppUrl(),
                    mGenreContent.getAppIndexWebUrl());
        }

        super.onStop();
    }

    /**
     * デフォルトのアクティビティイベント
     */
    @Override
    protected final void onDestroy() {
        // Unregistering here pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentInitFinishedReceiver);
        super.onDestroy();
    }

    /**
     * アクセスビットマップ
     */
    public Bitmap decodeAccessBitmap(String imgPath) throws IOException {
        // Opens the asset at the given path and decodes it; BitmapFactory returns null when the
        // data cannot be decoded, and a missing asset throws IOException from open.
        AssetManager assetManager = getResources().getAssets();
        return BitmapFactory.decodeStream(assetManager.open(imgPath));
    }

    /**
     * ジャンル情報をサーバから取得する
     */
    private void initGenreContentInfoFromServer() {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                // On an error the screen stays unbuilt: mIsCreateScreen stays true and the
                // fragment receives no content.
                if (hasErrorInResult(result, false)) {
                    return;
                }
                GenreScreenContent content = (GenreScreenContent) result.getResult();
                if (content != null && mGenreContent != null) {
                    mGenreContent.setCategoryList(content.getCategoryList());
                    mGenreContent.setTitleArray(content.getTitleArray());
                    if (mGenreContent.getTitleArray() != null) {
                        // Element 0 of the title array becomes the analytics title, and element 1
                        // the header text.
                        mGenreTitle = mGenreContent.getTitleArray().get(0);            //Genreタイトルを使用
                    }
                    setAppIndexInfo(content);
                }

                // The flag must be cleared before the page view below so that later onStart calls
                // send their own views; the header, fragment, FP button and analytics then follow
                // in that order.
                mIsCreateScreen = false;
                initGenreContentView();
                mFragment.createContentViewFromServer(mGenreContent, mGenreId);
                initFragmentInstance();
                googleAnalytics_trackPageViewGenre();
            }
        };
        // The id and the number 2 are passed as they stand; the result comes back through the
        // listener.
        GalapagosApplication.mGalapagosService.getGenreInfo(mGenreId, 2, listener);
    }

    /**
     * Same flow as the genre-only request, except the ad info and ad list are also copied into
     * mGenreContent.
     */
    private void initGenreAndAdsInfoFromServer() {
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                if (hasErrorInResult(result, false)) {
                    return;
                }
                GenreScreenContent content = (GenreScreenContent) result.getResult();
                if (content != null && mGenreContent != null) {
                    mGenreContent.setAdInfo(content.getAdInfo());
                    mGenreContent.setAdsList(content.getAdsList());
                    mGenreContent.setCategoryList(content.getCategoryList());
                    mGenreContent.setTitleArray(content.getTitleArray());
                    if (mGenreContent.getTitleArray() != null) {
                        mGenreTitle = mGenreContent.getTitleArray().get(0);
                    }
                    setAppIndexInfo(content);
                }

                mIsCreateScreen = false;
                initGenreContentView();
                mFragment.createContentViewFromServer(mGenreContent, mGenreId);
                initFragmentInstance();
                googleAnalytics_trackPageViewGenre();
            }
        };
        GalapagosApplication.mGalapagosService.getGenreAndAdInfo(mGenreId, listener);
    }

    /**
     * 広告情報
     */
    private void initAdsInfoInfo() {
        if (mGenreContent == null) {
            return;
        }

        // カテゴリ一覧を複製して設定し直す
        if ((mGenreContent != null) && (mGenreContent.getCategoryList() != null) && (mGenreContent.getCategoryList().size() > 0)) {
            // Copies only the list and not its items; a null or empty list is left unchanged.
            ArrayList<CategoryItem> categoryItemList = new ArrayList<CategoryItem>();
            categoryItemList.addAll(mGenreContent.getCategoryList());
            mGenreContent.setCategoryList(categoryItemList);
        }
    }

    /*
     * AppIndexing用の情報をセットする
     */
    private void setAppIndexInfo(GenreScreenContent content) {
        // Copies the three indexing fields from the response and restarts indexing with them,
        // because the call in onStart ran before they were known.
        if ((mGenreContent != null) && (content != null)) {
            mGenreContent.setAppIndexTitle(content.getAppIndexTitle());
            mGenreContent.setAppIndexAppUrl(content.getAppIndexAppUrl());
            mGenreContent.setAppIndexWebUrl(content.getAppIndexWebUrl());
            // 取得したデータをもとに、AppIndexingを開始
            startAppIndexing();
        }
    }

    /**
     * AppIndexing開始のための呼び出しを行う
     */
    private void startAppIndexing() {
        if (mGenreContent != null) {
            CommonUtils.startAppIndexing(mAppIndexClient,
                    mGenreContent.getAppIndexTitle(),
                    mGenreContent.getAppIndexAppUrl(),
                    mGenreContent.getAppIndexWebUrl());
        }
    }

    /**
     * Googleアナリティクス送信
     */
    private void googleAnalytics_trackPageViewGenre() {
        // Uses the current genre id and title.
        GoogleAnalytics2 google = GoogleAnalytics2.getInstance(this);
        google.trackPageViewGenre(mGenreId, mGenreTitle, GoogleAnalytics2.Place2.NONE);
    }

    //必要に応じてネットワーク接続を確認し、指定画面へ遷移する
    @Override
    public void transitScreenWithIntent(Intent it, boolean checkNet) {
        // With checkNet set and no connection, it returns without starting anything; otherwise the
        // intent is started right away.
        if (checkNet) {
            boolean isCon = isNetworkConnected(true);
            if (!isCon) {
                return;
            }
        }
        // setFlags replaces any flags the caller already put on the intent, leaving only
        // FLAG_ACTIVITY_CLEAR_TOP.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }

    /**
     * Android向け物理キーイベントの処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_F3 || keyCode == KeyEvent.KEYCODE_F4) {
            DeviceInfo.getDeviceInfo(this).isFP();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The first broadcast hides the overlay and sets mMainProgress to null, so later broadcasts
     * return at the first check and do not repeat the memory or network checks.
     */
    private BroadcastReceiver mFragmentInitFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mMainProgress == null) return;
            mMainProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMainProgress != null) {
                        mMainProgress.setVisibility(View.GONE);
                        mMainProgress = null;

                        // メモリー残容量チェック
                        CommonUtils.viewMemoryInfo(ContentGenreTopActivity.this);
                    }

                    // ネットワークに接続していない時にエラーダイアログを表示
                    boolean isConnect = CommonUtils.isNetworkConnected(getApplicationContext());
                    if (!isConnect) {
                        // Shown after the 200 ms delay whenever no network is found at that
                        // moment.
                        mDialogManager.show_ui_error_18();
                    }
                }
            }, 200);
        }
    };

}
