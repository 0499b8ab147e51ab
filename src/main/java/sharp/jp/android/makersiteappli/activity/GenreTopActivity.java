/*
 * Shows the top screen for one genre, chosen by a genre id from the launch intent, filling
 * GenreTopFragment with content fetched from the server. onCreate maps the genre id to an
 * analytics place, registers a local receiver for "FRAGMENT_INIT_FINISHED", inflates the layout,
 * sets up display cutout handling and the action bar, and starts the request. The server response
 * sets the main title and hands the content to the fragment. When the fragment broadcasts that it
 * is ready, the progress overlay is hidden 200 ms later and a network error dialog is shown if the
 * device is offline. onStart tells the base class which tab to focus and records a page view.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.GenreTopFragment;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

/**
 * GenreTopActivity
 */
public class GenreTopActivity extends SoundIncludingActivity {
    public static final String LOG_TAG = "GenreTopActivity";

    private FrameLayout mMainProgress;
    private GenreTopFragment mGenreTopFragment = null;
    /**
     * Becomes true after the first response with content; later requests then cancel the progress
     * dialog before starting.
     */
    private boolean mGetGenreDataByTimerSuccess = false;
    /**
     * Blocks overlapping requests: getDataFromServer returns at once while this is true, and the
     * callback clears it on every path except when the activity is finishing.
     */
    private boolean mGetGenreDataByTimerIsRunning = false;
    private int mContentType = 0;
    /**
     * This default is always replaced in onCreate by the intent extra, even when the extra is
     * absent.
     */
    private String mGenreId = "101";
    private GoogleAnalytics2.Place1 mCurrentPlace1 = GoogleAnalytics2.Place1.TOP_SP;

    /**
     * コンストラクタ
     */
    public GenreTopActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(GenreTopActivity.this);

        Intent intent = getIntent();
        mContentType = intent.getIntExtra("EX_LIST_CONTENT_TYPE", 0);
        mGenreId = intent.getStringExtra("EX_LIST_CONTENT_GENRE_ID");
        // Unknown ids leave the place at its TOP_SP default.
        if (mGenreId != null) {
            switch (mGenreId) {
                case "101":
                    mCurrentPlace1 = GoogleAnalytics2.Place1.TOP_SP;
                    break;
                case "102":
                    mCurrentPlace1 = GoogleAnalytics2.Place1.TOP_PD;
                    break;
                case "103":
                    mCurrentPlace1 = GoogleAnalytics2.Place1.TOP_UF;
                    break;
                case "104":
                    mCurrentPlace1 = GoogleAnalytics2.Place1.TOP_EJ;
                    break;
            }
        }

        // Registered before the layout is inflated, so the receiver is in place before the
        // fragment created by inflation exists; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mFragmentInitFinishedReceiver,
                        new IntentFilter("FRAGMENT_INIT_FINISHED"));

        try {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_main);
            frameLayout.removeAllViews();
            getLayoutInflater().inflate(R.layout.genre_top_activity, frameLayout);

            // The fragment comes from the inflated layout; if inflation runs out of memory it
            // stays null.
            mGenreTopFragment = (GenreTopFragment) getSupportFragmentManager().findFragmentById(R.id.genre_top_fragment);
        } catch (OutOfMemoryError e) {
            setContentViewOutOffMemroyExecution();
        }

        mMainProgress = (FrameLayout) findViewById(R.id.main_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android P and later the window may draw into a short-edge display cutout, and the
            // root view's insets listener handles the resulting insets.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            View rootView = findViewById(R.id.home_root);
            rootView.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

        setupActionBar();

        getDataFromServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final TopDragItem topDragItem = new TopDragItem();
        topDragItem.setContentType(mContentType);
        // The tab to focus is identified by content type plus a "genre_id=" string; for example,
        // genre "102" gives "genre_id=102".
        topDragItem.setBinaryData("genre_id=" + mGenreId);
        super.RequestFocusTabItem(topDragItem);

        // analytics
        GoogleAnalytics2 googleAnalytics = GoogleAnalytics2.getInstance(this);
        googleAnalytics.setPlace1(mCurrentPlace1);
        googleAnalytics.trackPV();
    }


    private BroadcastReceiver mFragmentInitFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once the overlay has been hidden the field is null, so later broadcasts do nothing;
            // the same check is repeated inside the delayed task because the field may change
            // during the 200 ms wait.
            if (mMainProgress == null) {
                return;
            }
            mMainProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMainProgress != null) {
                        mMainProgress.setVisibility(View.GONE);
                        mMainProgress = null;
                        CommonUtils.viewMemoryInfo(GenreTopActivity.this);
                    }

                    if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
                        mDialogManager.show_ui_error_18();

                    }
                }
            }, 200);
        }
    };

    private void getDataFromServer() {
        if (mGetGenreDataByTimerIsRunning) {
            return;
        }
        mGetGenreDataByTimerIsRunning = true;

        if (mGetGenreDataByTimerSuccess) {
            cancelProgressDialog();
        }

        getDataFromServer(new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                // The running flag is left set here, which is harmless because the activity is
                // going away.
                if (isFinishing()) {
                    return;     // 画面が破棄されているときは何もしない
                }
                // A null result, or a result without content, counts as failure: the title and
                // fragment are left untouched and only the running flag is cleared.
                if (result != null) {
                    TopScreenContent content = (TopScreenContent) result.getResult();
                    if (content == null) {
                        mGetGenreDataByTimerIsRunning = false;    // 失敗
                        return;
                    }
                    TextView tvTitle = (TextView) findViewById(R.id.main_title);
                    tvTitle.setText(content.getMainTitle());
                    mGenreTopFragment.createViewFromServer(content);
                    mGetGenreDataByTimerSuccess = true;   // 成功
                    mGetGenreDataByTimerIsRunning = false;  // 成功
                }
                mGetGenreDataByTimerIsRunning = false;
            }
        });
    }

    private void getDataFromServer(AsyncTaskListener asyncTaskListener) {
        CommonUtils.logDebug(LOG_TAG, "getDataFromServer is called.");
        // Passes true, the request parameter codes and the genre id to the shared service, which
        // reports back through the listener.
        GalapagosApplication.mGalapagosService.getTopScreenData(
                true, createRequestParams(), mGenreId, asyncTaskListener);
    }

    @Override
    protected void performUpdateCheck() {
    }

    @Override
    public void onDestroy() {
        // The native ad list is released and the receiver unregistered before the base class tears
        // down.
        destroyNativeAdList();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentInitFinishedReceiver);

        super.onDestroy();
    }

    /**
     * アクションバーを再セットする
     */
    public void setupActionBar() {
        // Without an SD card the action bar is not initialized here at all.
        if (!CommonUtils.hasSDCard()) {
            return;
        }
        super.initActionBar(true, true, true, true, false, true);
    }

    public String getGenreId() {
        return mGenreId;
    }

    private ArrayList<Integer> createRequestParams() {
        // Builds seven common codes followed by codes for the genre; for example "102" gives eight
        // entries ending in 31, and an unrecognized id gives only the seven common ones.
        ArrayList<Integer> requestParams = new ArrayList<>();

        // 共通パラメータ
        requestParams.add(20);
        requestParams.add(14);
        requestParams.add(16);
        requestParams.add(15);
        requestParams.add(91);
        requestParams.add(12);
        requestParams.add(94);

        // 分岐
        switch (mGenreId) {
            case "101":
                requestParams.add(32);
                requestParams.add(33);
                requestParams.add(90);
                requestParams.add(34);
                requestParams.add(35);
                break;
            case "102":
                requestParams.add(31);
                break;
            case "103":
                requestParams.add(28);
                requestParams.add(21);
                break;
            case "104":
                requestParams.add(22);
                requestParams.add(23);
                requestParams.add(24);
                requestParams.add(26);
                requestParams.add(25);
                break;
        }

        return requestParams;
    }
}
