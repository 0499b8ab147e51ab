/*
 * Shows the category lists of one genre. On create it inflates its layout into the shared content
 * frame, asks the service for the lists of seven categories and hands the result to the list
 * fragment. A progress overlay stays visible until the fragment sends a local
 * FRAGMENT_INIT_FINISHED broadcast, whose receiver hides the overlay once and drops the reference.
 * The receiver is registered in onCreate and unregistered in onDestroy, where the fragment's data
 * is cleared as well.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.BinaryContentListFragment;
import sharp.jp.android.makersiteappli.models.BinaryContentListContent;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

/**
 * BinaryContentListActivity<br>
 * ジャンル85（アプリ一覧）のカテゴリ別一覧を表示します。
 */
public class BinaryContentListActivity extends SoundIncludingActivity {
    public static final String LOG_TAG = "BinaryContentListActivity";

    private FrameLayout mMainProgress;
    private BinaryContentListFragment mBinaryContentListFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(BinaryContentListActivity.this);

        // Local broadcasts reach only this process; this registration is paired with the
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mFragmentInitFinishedReceiver,
                        new IntentFilter("FRAGMENT_INIT_FINISHED"));

        try {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_main);
            frameLayout.removeAllViews();
            getLayoutInflater().inflate(R.layout.binary_content_list_activity, frameLayout);

            // When inflation throws OutOfMemoryError this line is skipped and the field stays
            // null.
            mBinaryContentListFragment = (BinaryContentListFragment) getSupportFragmentManager().findFragmentById(R.id.binary_content_list_fragment);
        } catch (OutOfMemoryError e) {
            setContentViewOutOffMemroyExecution();
        }

        // Looked up after the try, so it is found in whichever layout ended up in place.
        mMainProgress = (FrameLayout) findViewById(R.id.main_progress);

        setupActionBar();

        getDataFromServer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final TopDragItem topDragItem = new TopDragItem();
        // Selects the tab whose binary data is genre_id=85, so the tab bar marks this screen.
        topDragItem.setBinaryData("genre_id=85");
        super.RequestFocusTabItem(topDragItem);

        // analytics
        GoogleAnalytics2.getInstance(this).trackPageViewBinaryContentList();
    }

    private BroadcastReceiver mFragmentInitFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check and the reset make the overlay hide only on the first broadcast;
            // later ones do nothing.
            if (mMainProgress != null) {
                mMainProgress.setVisibility(View.GONE);
                mMainProgress = null;
            }
        }
    };

    private void getDataFromServer() {
        // アプリ一覧のカテゴリ（アプリ、壁紙、デコメ、サウンド、フォント、辞書、ノウハウ）
        ArrayList<Integer> requestParams = new ArrayList<>(Arrays.asList(21, 22, 23, 24, 25, 26, 28));
        // The seven category IDs are sent in this order. The callback can arrive after the screen
        // is closing, so it checks first.
        GalapagosApplication.mGalapagosService.getBinaryContentListData(requestParams, new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                if (isFinishing() || result == null) {
                    return;     // 画面が破棄されているときは何もしない
                }
                BinaryContentListContent content = (BinaryContentListContent) result.getResult();
                // A null result or null content is dropped silently, so the progress overlay stays
                // until the fragment reports it is ready.
                if (content != null) {
                    mBinaryContentListFragment.createViewFromServer(content);
                }
            }
        });
    }

    /**
     * Left empty, so this screen runs no update check.
     */
    @Override
    protected void performUpdateCheck() {
    }

    @Override
    public void onDestroy() {
        destroyNativeAdList();

        // Null when onCreate hit OutOfMemoryError before the fragment was found.
        if (mBinaryContentListFragment != null) {
            mBinaryContentListFragment.clearData();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFragmentInitFinishedReceiver);

        super.onDestroy();
    }

    /**
     * アクションバーを再セットする
     */
    public void setupActionBar() {
        // Without an SD card the action bar is not initialised here.
        if (!CommonUtils.hasSDCard()) {
            return;
        }
        super.initActionBar(true, true, true, true, false, true);
    }
}
