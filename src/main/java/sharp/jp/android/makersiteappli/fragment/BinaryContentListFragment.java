/*
 * Shows category content through a BinaryContentListContentView that downloads its items, and
 * broadcasts locally once that loading counts as finished. createViewFromServer is the entry for
 * new data: it clears the old data, stores the content and, when an SD card is present, binds the
 * categories and starts the downloader. A DownloadListener passes each finished position back to
 * the view and raises mCategoryContentFinished on the last category, a full SD card or empty
 * content, after which sendFinishedMessage broadcasts. Lifecycle callbacks stop and restart the
 * downloader and a periodic timer, and the mIsPaused, mIsInit and mViewIsDestroyed flags decide
 * when downloading may run.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BinaryContentListActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.BinaryContentListContent;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.views.BinaryContentListContentView;

public class BinaryContentListFragment extends BaseFragment {
    private static final String LOG_TAG = "BinaryContentListFragment";
    /**
     * Period in milliseconds of the timer that startTimer schedules; the first run comes 100 ms
     * after scheduling.
     */
    public static final int TIMER_PERIOD = 2500;

    private BinaryContentListContentView mBinaryContentListContentView;
    private BinaryContentListContent mBinaryContentListContent = null;

    private Timer mTimer;
    /**
     * Taken from the "index" argument; it stays null when the fragment has no arguments and is
     * read only for log messages.
     */
    private Integer mIndex = null;
    /**
     * The timer task sets it to the current time whenever at least 5000 ms have passed since the
     * last reset, so with its start value of 0 the first tick that finds content resets it.
     */
    private long mTimerTickCountStart = 0;
    /**
     * Set only after createView has run initCategoryContent; onStart restarts the downloader only
     * when this is true, so a fragment that never received content does not start one.
     */
    private boolean mIsInit = false;
    /**
     * Gate for sendFinishedMessage: nothing is broadcast until this is true.
     */
    private boolean mCategoryContentFinished = false;
    /**
     * True from onStop until the next onStart; while true, initCategoryContent binds the data but
     * leaves starting the downloader to onStart.
     */
    private boolean mIsPaused = false;
    /**
     * Starts true and is false only between onCreateView and onDestroyView, so initCategoryContent
     * does not bind data to a view that is not there.
     */
    private boolean mViewIsDestroyed = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist but hold no "index" key, getInt yields 0 rather than null.
        mIndex = getArguments() != null ? getArguments().getInt("index") : null;
        CommonUtils.logInfo(LOG_TAG, "[onCreate] is called. index:" + mIndex);
    }

    /**
     * Broadcasts "FRAGMENT_INIT_FINISHED" through LocalBroadcastManager, but only once
     * mCategoryContentFinished is true; callers set the flag first.
     */
    private void sendFinishedMessage() {
        CommonUtils.logInfo(LOG_TAG, ", mCategoryContentFinished = " + mCategoryContentFinished);
        if (mCategoryContentFinished) {
            CommonUtils.logInfo(LOG_TAG, "[sendFinishedMessage] is called. index:" + mIndex);
            Intent intent = new Intent("FRAGMENT_INIT_FINISHED");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.logInfo(LOG_TAG, "[onCreateView] is called. index:" + mIndex);
        View view = inflater.inflate(R.layout.binary_content_list_fragment, container, false);
        mBinaryContentListContentView = (BinaryContentListContentView) view.findViewById(R.id.category_area);
        mViewIsDestroyed = false;
        return view;
    }

    /**
     * Clearing first stops any running downloader before the new content replaces the old; if
     * createView finds no SD card, mIsInit stays false and no finished message is sent.
     */
    public void createViewFromServer(BinaryContentListContent binaryContentListContent) {
        clearData();
        mBinaryContentListContent = binaryContentListContent;
        createView();
    }

    /**
     * Stops the downloader before resetting the view's data; does nothing before the view has been
     * inflated.
     */
    public void clearData() {
        CommonUtils.logInfo(LOG_TAG, "[clearData] is called. index:" + mIndex);
        if (mBinaryContentListContentView != null) {
            mBinaryContentListContentView.stopDownloader();
            mBinaryContentListContentView.resetAllData();
        }
    }

    /**
     * Returns without sending any finished message when there is no activity or no view. Otherwise
     * it either binds the categories, installs the download listener and starts downloading, or,
     * when no category has items, marks loading finished at once.
     */
    private void initCategoryContent() {
        final BinaryContentListActivity activity = (BinaryContentListActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (mViewIsDestroyed) {
            return;
        }

        if (this.mBinaryContentListContent != null && hasCategoryContents(
                this.mBinaryContentListContent.getCategoryContent())) {
            mBinaryContentListContentView.setTopItemDataList(this.mBinaryContentListContent.getCategoryContent());
            mBinaryContentListContentView.initView();

            mBinaryContentListContentView.setDownloadListener(new DownloadListener() {
                @Override
                public void onFinishDownload(Object object) {
                    PosValue posValue = (PosValue) object;
                    if (posValue == null) {
                        return;
                    }

                    CommonUtils.logInfo(LOG_TAG,
                            "[initCategoryContent] onFinishDownload BannerPos=" + posValue.getBannerPos() +
                                    ", ImagePos=" + posValue.getImagePos());
                    updateCategoryView(posValue);

                    try {
                        // Loading counts as finished when the position just downloaded is the last
                        // category index: with 4 categories, a banner position of 3 ends it.
                        if ((posValue.getBannerPos() == mBinaryContentListContent.getCategoryContent().size() - 1)) {
                            mCategoryContentFinished = true;
                            CommonUtils.logInfo(LOG_TAG, "[initCategoryContent] sendFinishedMessage");
                            sendFinishedMessage();
                        }
                    } catch (NullPointerException e) {
                        CommonUtils.logError(LOG_TAG, "[initCategoryContent] onFinishDownload e:" + e);
                        mCategoryContentFinished = true;
                        sendFinishedMessage();
                    }
                }

                @Override
                public void onFullSDCard() {
                    // A full SD card ends loading: the activity shows its message and the finished
                    // broadcast is sent.
                    activity.showFullSDCardMessage();
                    mCategoryContentFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFinishApp() {
                }

                @Override
                public void onCancel() {
                }
            });

            // When paused, the downloader is started by onStart instead, which works because
            // createView sets mIsInit right after this method returns.
            if (!mIsPaused) {
                mBinaryContentListContentView.startDownloader();
            }
        } else {
            // Null content or categories with no items finish loading immediately.
            mCategoryContentFinished = true;
            sendFinishedMessage();
        }
    }

    /**
     * True when at least one category has a non-empty item list; a null or empty list gives false.
     * For categories with 0, 2 and 0 items the loop returns true at index 1.
     */
    private boolean hasCategoryContents(ArrayList<TopItem<Content>> categoryContentItems) {

        if (categoryContentItems != null && categoryContentItems.size() > 0) {
            for (int index = 0; index < categoryContentItems.size(); index++) {
                if (categoryContentItems.get(index).getItems().size() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onStop() {
        // Set before anything else so a download that binds during stop does not start the
        // downloader again.
        mIsPaused = true;
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);
        if (mBinaryContentListContentView != null) {
            mBinaryContentListContentView.stopDownloader();
            mBinaryContentListContentView.resetBitmaps();
        }
        super.onStop();
        // The timer is cancelled on each stop and recreated in onStart.
        clearTimers();
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called. index:" + mIndex);
    }

    @Override
    public void onStart() {
        // Restarts downloading only for a fragment that has already been initialised, and always
        // schedules a fresh timer.
        super.onStart();
        mIsPaused = false;
        if (mIsInit) {
            if(mBinaryContentListContentView != null) {
                mBinaryContentListContentView.startDownloader();
            }
        }
        startTimer();
        CommonUtils.logInfo(LOG_TAG, "[onStart] is called. index:" + mIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.logInfo(LOG_TAG, "[onDestroy] is called. index:" + mIndex);
        tearDown();
    }

    /**
     * Clears data and detaches the category list from the view, then asks the runtime to collect
     * garbage.
     */
    private void tearDown() {
        CommonUtils.logInfo(LOG_TAG, "[tearDown] is called. index:" + mIndex);
        clearData();
        if (mBinaryContentListContentView != null) {
            mBinaryContentListContentView.setTopItemDataList(null);
        }
        System.gc();
    }

    @Override
    public void onDestroyView() {
        // Set before the superclass call so no later initCategoryContent uses the view being torn
        // down.
        mViewIsDestroyed = true;
        super.onDestroyView();
        CommonUtils.logInfo(LOG_TAG, "[onDestroyView] is called. index:" + mIndex);
    }

    private void clearTimers() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Cancels any existing timer first, so at most one timer runs per fragment. The task runs on
     * the Timer's own background thread, not the UI thread, and does nothing while no content is
     * stored.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBinaryContentListContent == null) {
                    return;
                }

                long currentTickCount = System.currentTimeMillis();
                if (currentTickCount - mTimerTickCountStart >= 5000) {
                    mTimerTickCountStart = System.currentTimeMillis();
                }

            }
        }, 100, TIMER_PERIOD);
    }

    private void updateCategoryView(PosValue posValue) {
        if (mBinaryContentListContentView != null) {
            mBinaryContentListContentView.updateView(posValue);
        }
    }

    /**
     * Without an SD card nothing is bound, mIsInit stays false and no finished message is sent.
     */
    private void createView() {
        CommonUtils.logInfo(LOG_TAG, "[createView] is called. index:" + mIndex);
        if(!CommonUtils.hasSDCard()) {
            return;
        }
        initCategoryContent();
        mIsInit = true;
    }
}
