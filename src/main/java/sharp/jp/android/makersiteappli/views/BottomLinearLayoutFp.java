/*
 * Builds a bottom menu for a keypad-style screen and routes taps and key presses on its items to
 * other screens. setDataList inflates one container for each pair of items, labels the first
 * twelve with key images and gives each item a click handler. For an app-update item the click
 * shows a shared progress dialog and chains two service tasks: UrlForUpdatedAppsListener receives
 * a URL and starts the app-list task, whose ShAppsUpdateVersionListener builds the update URL and
 * opens the next screen. startDownloader fills the static mImages list with thumbnails, or
 * reapplies the stored ones once enough are held, and performClickForKeyFp turns hardware keys
 * into item clicks. setParentActivity must be called before an update item is tapped, because the
 * dialog, error dialogs and transitions use mParentActivity.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.ContentGenreNewActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.SettingActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderOfBottomScrollBar;
import sharp.jp.android.makersiteappli.fragment.ProgressDialogFragment;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.ShAppItem;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.AppsUpdateUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

public class BottomLinearLayoutFp extends LinearLayout {
    private static final String LOG_TAG = BottomLinearLayoutFp.class.getSimpleName();

    private Context mContext;
    /**
     * Static, so every instance shares it. Drawables are appended in the order downloads finish,
     * and startDownloader reuses them once the list holds at least mImagesLength entries.
     */
    public static ArrayList<BitmapDrawable> mImages = new ArrayList<>();
    /**
     * Starts at 100 so the reuse check in startDownloader fails until a download run ends;
     * onFinish then sets it to the number of images actually stored.
     */
    private int mImagesLength = HARD_CACHE_CAPACITY;
    protected DownloaderOfBottomScrollBar mDownloader;
    private ArrayList<TopDragItem> mDataList = new ArrayList<>();
    /**
     * Item views in data-list order, so index i here matches mDataList index i and the index
     * chosen by performClickForKeyFp.
     */
    private ArrayList<View> mItemArray = new ArrayList<>();
    private FragmentActivity mParentActivity;

    /**
     * Static and created lazily on the first update tap, then reused by every later tap and by
     * every instance.
     */
    private static ProgressDialogFragment mProgressDialog = null;
    private static final int HARD_CACHE_CAPACITY = 100;

    private AsyncTaskListener mShAppsUpdateListListener;
    private AsyncTaskListener mUrlForUpdatedAppsListener;
    /**
     * Pending service tasks. Each is set to null when its listener fires or when the back key
     * cancels it, so a non-null value means a request is still outstanding.
     */
    AsyncTask<Void, Void, Result> mGetShAppListTask;
    AsyncTask<Void, Void, Result> mGetUrlForUpdatingAppsTask;

    /**
     * Twelve key images in the order keys 1 to 9, then 0, star and pound; item n gets image n, and
     * performClickForKeyFp maps keys to the same indices.
     */
    private int[] mNumberResId = {R.drawable.tenkey_1, R.drawable.tenkey_2,
            R.drawable.tenkey_3, R.drawable.tenkey_4, R.drawable.tenkey_5,
            R.drawable.tenkey_6, R.drawable.tenkey_7, R.drawable.tenkey_8,
            R.drawable.tenkey_9, R.drawable.tenkey_0, R.drawable.tenkey_star,
            R.drawable.tenkey_pound};

    public void setParentActivity(FragmentActivity context) {
        mParentActivity = context;
    }

    public BottomLinearLayoutFp(Context context) {
        super(context);
        initView(context);
    }

    public BottomLinearLayoutFp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Places two items per container. An even index inflates and adds a new container and uses its
     * left slot, and an odd index uses the right slot of the container from the step before and
     * makes it visible. For example, 5 items give 3 containers, and the last one shows only its
     * left slot. Views are appended to any already present; clear removes them.
     */
    public void setDataList(final ArrayList<TopDragItem> datalist) {
        mDataList = datalist;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        for (int index = 0; index < datalist.size(); index++) {
            View bottomMenuItemView;
            if (index % 2 == 0) {
                view = inflater.inflate(R.layout.bottom_menu_container_fp, this, false);
                this.addView(view);

                bottomMenuItemView = view.findViewById(R.id.bottom_menu_item_left);
            } else {
                bottomMenuItemView = view.findViewById(R.id.bottom_menu_item_right);
                bottomMenuItemView.setVisibility(View.VISIBLE);
            }

            // Only the first twelve items get a key image; later items keep whatever the layout
            // shows.
            if (index < mNumberResId.length) {
                ((ImageView) bottomMenuItemView.findViewById(R.id.bottom_menu_number)).setImageResource(mNumberResId[index]);
            }

            // Final copy of the index so each listener keeps its own item's position.
            final int j = index;
            bottomMenuItemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String binaryData = datalist.get(j).getBinaryData();
                    // The genre id taken from the item's binary data decides which screen opens.
                    String id = CommonUtils.getGenreIdFromBinaryData(binaryData);

                    if(id.equals("91")){
                        Intent intent = new Intent(mContext, SettingActivity.class);
                        // REORDER_TO_FRONT brings an existing instance of the activity forward
                        // instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("EX_POSITION", j);
                        intent.putExtra("EX_GID_FOR_SEND", "901");
                        mContext.startActivity(intent);
                    }else if(id.equals("90")) {
                        Intent intent = new Intent(mContext, MembersInfoActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext, ContentGenreNewActivity.class);
                        intent.putExtra("EX_LIST_CONTENT_GENRE_ID", id);
                        intent.putExtra("Tracking Action", GoogleAnalytics2.TrackingAction.VIEW.toString());
                        intent.putExtra("SCROLL_POSITION_X", getScrollX());
                        intent.putExtra("CLICKED_POSITION", j);

                        // Nothing to do without a network connection
                        if (!CommonUtils.isNetworkConnected(getContext())) {
                            return;
                        }

                        String url = datalist.get(j).getBinaryData();
                        String title = datalist.get(j).getSubData();
                        int contentType = datalist.get(j).getContentType();
                        String contentId = datalist.get(j).getId();
                        int needAuth = datalist.get(j).getNeedAuth();
                        // App-update items go through the two-stage service lookup below, with the
                        // progress dialog shown until it ends.
                        if (AppsUpdateUtils.isAppUpdateUrlFromBottomMenu(mContext, url)) {
                            FragmentManager fm = mParentActivity.getSupportFragmentManager();
                            if (mProgressDialog == null) {
                                mProgressDialog = ProgressDialogFragment.newInstance(mParentActivity.getString(R.string.MSG_034));
                            }
                            // The key listener is set on each show so that the back key cancels
                            // the tasks held by this view.
                            mProgressDialog.setOnKeyListener(new DialogOnKeyListener());
                            mProgressDialog.show(fm, BottomLinearLayoutFp.class.getSimpleName() + "#" + ProgressDialogFragment.class.getSimpleName());

                            // Both listeners are built before the first task starts, because
                            // UrlForUpdatedAppsListener passes mShAppsUpdateListListener to the
                            // second task when its own result arrives.
                            mShAppsUpdateListListener = new ShAppsUpdateVersionListener(title, contentType, contentId, needAuth, "901", j);
                            mUrlForUpdatedAppsListener = new UrlForUpdatedAppsListener(title, contentType, contentId, needAuth);
                            mGetUrlForUpdatingAppsTask = GalapagosApplication.mGalapagosService.getUrlForUpdatingApps(mUrlForUpdatedAppsListener);
                        } else {
                            // Other items open directly with index j and genre id "901"; the cast
                            // needs this view to sit inside an Activity.
                            TransitionObject transitionObject = new TransitionObject(j, contentId, "", url, title, contentType, needAuth, -1, 0);
                            transitionObject.setGenreIdForAnalytics("901");
                            CommonUtils.transitScreen((Activity) getContext(), transitionObject, true);
                        }
                    }
                }
            });
            // The contains check keeps a view from being listed twice.
            if (!mItemArray.contains(bottomMenuItemView)) {
                mItemArray.add(bottomMenuItemView);
            }
        }
    }

    private void initView(Context context) {
        mContext = context;
    }

    private void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is showing; dismissAllowingStateLoss also works
        // after the activity has saved its state, where a plain dismiss would throw.
        if (mProgressDialog != null && mProgressDialog.getDialog() != null && mProgressDialog.getDialog().isShowing()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    private class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
            // Acts only on a back key release that was not canceled, and returns true to consume
            // it. Any other key returns false so the dialog handles it as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (mGetUrlForUpdatingAppsTask != null && !mGetUrlForUpdatingAppsTask.isCancelled()) {
                    mGetUrlForUpdatingAppsTask.cancel(true);
                    mGetUrlForUpdatingAppsTask = null;
                }
                if (mGetShAppListTask != null && !mGetShAppListTask.isCancelled()) {
                    mGetShAppListTask.cancel(true);
                    mGetShAppListTask = null;
                }

                dismissProgressDialog();
                return true;
            }
            return false;
        }
    }

    /**
     * A null result gives false, so callers test for null themselves. Only these three codes count
     * as errors; any other code, or none, passes.
     */
    boolean hasErrorCode(Result result) {
        if (result == null) {
            return false;
        }
        String errorCode = result.getErrorCode();
        return "MalformedUrlErrorCode".equals(errorCode)
                || "NetworkConnectionErrorCode".equals(errorCode)
                || "InvalidXmlErrorCode".equals(errorCode);
    }
    /**
     * Second stage of the update flow. It receives the list of apps and turns it into the update
     * URL for the next screen.
     */
    private class ShAppsUpdateVersionListener implements AsyncTaskListener {
        private final String mSubData;
        private final int mContentType;
        private final String mContentId;
        private final int mNeedAuth;

        private final int position;
        private final String genreId;

        public ShAppsUpdateVersionListener(String subData, int contentType, String contentId, int needAuth, String genreId, int position) {
            mSubData = subData;
            mContentType = contentType;
            mContentId = contentId;
            mNeedAuth = needAuth;
            this.genreId = genreId;
            this.position = position;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNotify(Result result) {
            // Cleared first so the back-key handler no longer tries to cancel a task that has
            // already finished.
            mGetShAppListTask = null;

            dismissProgressDialog();

            if (result == null || hasErrorCode(result)) {
                DialogManager.prepareSingleton(mParentActivity).showConnectionErrorDialog("", false);
                return;
            }
            // The result is expected to hold a List of ShAppItem, hence the unchecked cast.
            List<ShAppItem> shAppsUnderUpdateFromBottomMenu = AppsUpdateUtils.pickOutUnupdatedApps((List<ShAppItem>) result.getResult());
            String appsUpdateUrlFromBottomMenu = AppsUpdateUtils.createUpdateUrlFromBottomMenu(mContext, shAppsUnderUpdateFromBottomMenu);
            TransitionObject transitionObject = new TransitionObject(
                    mContentId,
                    "",
                    appsUpdateUrlFromBottomMenu,
                    mSubData,
                    mContentType,
                    mNeedAuth,
                    -1,
                    0);
            // The genre id and position are optional, and -1 means no position. This file always
            // passes "901" and the tapped index.
            if (genreId != null) {
                transitionObject.setGenreIdForAnalytics(genreId);
            }
            if (position != -1) {
                transitionObject.setPosition(position);
            }
            CommonUtils.transitScreen(mParentActivity, transitionObject, true);
        }
    }

    /**
     * First stage of the update flow. It fetches the URL that the app-list request needs.
     */
    private class UrlForUpdatedAppsListener implements AsyncTaskListener {

        private final String mSubData;
        private final int mContentType;
        private final String mContentId;
        private final int mNeedAuth;

        public UrlForUpdatedAppsListener(String subData, int contentType, String contentId, int needAuth) {
            this.mSubData = subData;
            mContentType = contentType;
            mContentId = contentId;
            this.mNeedAuth = needAuth;
        }

        @Override
        public void onNotify(Result result) {
            mGetUrlForUpdatingAppsTask = null;

            // On failure the dialog is closed here, because no second stage will run to close it.
            if (result == null || hasErrorCode(result)) {
                dismissProgressDialog();
                DialogManager.prepareSingleton(mParentActivity).showConnectionErrorDialog("", false);
                return;
            }
            String url = (String) result.getResult();
            // A non-null URL starts the second task and leaves the dialog showing;
            // ShAppsUpdateVersionListener closes it.
            if (url != null) {
                mGetShAppListTask = GalapagosApplication.mGalapagosService.getShAppListForUpdaging(url, mShAppsUpdateListListener);
            } else {
                CommonUtils.logWarn(LOG_TAG, "DeviceToUrlListener : device name is not found. url == null");
                dismissProgressDialog();

                // Without a URL it still opens the screen, using an update URL built from an empty
                // list and setting no genre id or position.
                List<ShAppItem> shAppsUnderUpdateFromBottomMenu = AppsUpdateUtils.pickOutUnupdatedApps(new ArrayList<ShAppItem>());
                String appsUpdateUrlFromBottomMenu = AppsUpdateUtils.createUpdateUrlFromBottomMenu(mContext, shAppsUnderUpdateFromBottomMenu);
                TransitionObject transitionObject = new TransitionObject(mContentId, "", appsUpdateUrlFromBottomMenu, mSubData, mContentType, mNeedAuth, -1, 0);
                CommonUtils.transitScreen(mParentActivity, transitionObject, true);
            }
        }
    }

    /**
     * Stops the downloader and resets the cache length to HARD_CACHE_CAPACITY, so the next
     * startDownloader downloads again instead of reusing mImages.
     */
    public void clear() {
        stopDownloader();
        mImages.clear();
        mImagesLength = HARD_CACHE_CAPACITY;
        mItemArray = new ArrayList<>();
        mDataList.clear();
        this.removeAllViews();
    }

    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloader);
        // Safe to call twice. Clearing the field lets startDownloader create a fresh downloader
        // next time.
        if (mDownloader == null) {
            return;
        }
        mDownloader.stop();
        mDownloader = null;
    }

    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onFinishDownload(Object obj) {
            // The downloader reports the finished item's index in mDataList as an Integer.
            int position = (Integer) obj;

            synchronized (mDownloader) {
                // Looks up the thumbnail that the downloader cached for this item under the
                // "normal" key.
                final Bitmap bitmap = mDownloader.getBitmapFromCache(mDataList.get(position).getThumb(), "normal");

                // Null or recycled bitmaps are skipped, since drawing a recycled bitmap throws.
                if (bitmap != null && !bitmap.isRecycled()) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    setImageToBottomButton(position, drawable);
                    mImages.add(drawable);
                }
            }
        }

        @Override
        public void onFinish() {
            // Records how many images this run stored, which sets the threshold for reuse in
            // startDownloader.
            mImagesLength = mImages.size();
        }

        @Override
        public void onCancel() {
            // A cancelled run is handled like a finished one. For example, cancelling after 3
            // images sets the length to 3, and the next startDownloader sees 3 >= 3 and reapplies
            // those images without downloading.
            onFinish();
        }

        @Override
        public void onFullSDCard() {
        }

        @Override
        public void onFinishApp() {
        }
    };

    private void setImageToBottomButton(int position, BitmapDrawable drawable) {
        ((ImageView) mItemArray.get(position).findViewById(R.id.bottom_menu_character)).setImageDrawable(drawable);
    }

    public void startDownloader(Constants.ScreenType screenType) {
        // A null or empty data list does nothing.
        if (mDataList != null && mDataList.size() != 0) {
            // Reuse path: each stored drawable i is set on item i, and nothing is downloaded.
            if (mImages.size() >= mImagesLength) {
                for (int i = 0; i < mImages.size(); i++) {
                    BitmapDrawable images = mImages.get(i);
                    if (images != null) {
                        setImageToBottomButton(i, images);
                    }
                }

                post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
                return;
            }
            // A downloader is created and started only once; later calls reuse the running one and
            // only reset its range.
            if (mDownloader == null) {
                mDownloader = new DownloaderOfBottomScrollBar(getContext(), mDownloadListener, mDataList, HARD_CACHE_CAPACITY,
                        GalapagosApplication.TOP_TITLE_IMAGE_SIZE, false, true, false, screenType);

                final int apiVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
                mDownloader.startDownload(apiVersion);
            }
            // Marks every item as visible, for example 0 to 7 for 8 items, so all thumbnails are
            // requested.
            mDownloader.setVisiblePos(0, mDataList.size() - 1);
        }
    }

    /**
     * Maps keys to item indices in the same order as mNumberResId: key 1 gives 0, key 9 gives 8,
     * key 0 gives 9, star gives 10 and pound gives 11, and it clicks that item.
     */
    public void performClickForKeyFp(final KeyEvent event) {
        final int clickedNumber;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                clickedNumber = 9;
                break;
            case KeyEvent.KEYCODE_1:
                clickedNumber = 0;
                break;
            case KeyEvent.KEYCODE_2:
                clickedNumber = 1;
                break;
            case KeyEvent.KEYCODE_3:
                clickedNumber = 2;
                break;
            case KeyEvent.KEYCODE_4:
                clickedNumber = 3;
                break;
            case KeyEvent.KEYCODE_5:
                clickedNumber = 4;
                break;
            case KeyEvent.KEYCODE_6:
                clickedNumber = 5;
                break;
            case KeyEvent.KEYCODE_7:
                clickedNumber = 6;
                break;
            case KeyEvent.KEYCODE_8:
                clickedNumber = 7;
                break;
            case KeyEvent.KEYCODE_9:
                clickedNumber = 8;
                break;
            case KeyEvent.KEYCODE_STAR:
                clickedNumber = 10;
                break;
            case KeyEvent.KEYCODE_POUND:
                clickedNumber = 11;
                break;
            default:
                // 数値[0-9]、アスタリスク[*]、シャープ[#]以外の場合
                clickedNumber = -1;
                break;
        }
        // The index must be non-negative, within the twelve labelled keys and within the views
        // created, so -1 or a short menu does nothing.
        if ((0 <= clickedNumber) && (mNumberResId.length > clickedNumber) && (mItemArray.size() > clickedNumber)) {
            mItemArray.get(clickedNumber).performClick();
        }
    }
}
