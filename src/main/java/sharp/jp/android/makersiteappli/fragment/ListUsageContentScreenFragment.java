/*
 * Shows a genre's ad entries in a list. The genre id and a GenreScreenContent come from the
 * fragment arguments in onCreate, and onCreateView builds an AdsAdapter and starts a DownloaderAds
 * task. The downloader reports each finished image position back through onFinishDownloadForAds,
 * which redraws that row only while it is on screen. onStart restarts the downloader and onStop
 * stops it and resets row bitmaps, so images load only between those two calls. A row click turns
 * the tapped view's AdsAdapter.ViewHolder into a TransitionObject, records it through
 * GoogleAnalytics2 and asks ContentGenreNewActivity to change screen.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.ContentGenreNewActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.adapter.AdsAdapter;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.Downloader;
import sharp.jp.android.makersiteappli.downloader.DownloaderAds;
import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.RootScreenContent;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.views.CustomListView;

public class ListUsageContentScreenFragment extends AbstractScreenFragment
        implements AdapterView.OnItemClickListener, CustomListView.CustomListViewEventListener{

    private static final String LOG_TAG = "ListUsageContentScreenFragment";

    /**
     * Genre id from the arguments. It is never null after onCreate, because a missing value
     * becomes an empty string, and it is passed to the adapter and to every TransitionObject.
     */
    private String mGenreId;
    private CustomListView mAdsListView;

    /**
     * Background image loader. It is null before the first start and after onStop, and it is
     * replaced whenever startAdsDownloader finds it stopped.
     */
    private Downloader<GenreAds> mDownloaderAds;

    /**
     * Set when inflating the layout runs out of memory. onCreateView then returns no view and
     * onStart skips the downloader.
     */
    private boolean mIsOutOfMemory;

    private GenreScreenContent mGenreContent = null;
    private AdsAdapter mAdsAdapter;

    private static final int NUMBER_CACHE_ICON = 32;

    /**
     * Callback handed to DownloaderAds. The Object argument of onFinishDownload is the list
     * position of an image that is ready, and negative positions are ignored.
     */
    private DownloadListener onFinishDownloadForAds = new DownloadListener() {
        public void onFinishDownload(Object arg) {
            int pos  = (Integer)arg;
            if(pos < 0) {
                return;
            }

            if (mAdsAdapter != null) {
                int first_view_pos = mAdsListView.getFirstVisiblePosition();
                int last_view_pos = mAdsListView.getLastVisiblePosition();

                // Only laid-out rows have a child view, so a position outside the first to last
                // visible range is skipped.
                if(pos >= first_view_pos && pos <= last_view_pos) {
                    // Child views are indexed from the first visible row, so position 12 with row
                    // 10 first visible is child 2.
                    View view = mAdsListView.getChildAt(pos - mAdsListView.getFirstVisiblePosition());
                    CommonUtils.logDebug(LOG_TAG, "****************************************");
                    CommonUtils.logDebug(LOG_TAG, "update from actitity; pos = " + pos);
                    mAdsAdapter.updateBitmap(view, pos);
                }

            }
        }

        @Override
        public void onFullSDCard() {
            ((ContentGenreNewActivity)getActivity()).showFullSDCardMessage();
        }

        @Override
        public void onFinish() {}

        @Override
        public void onFinishApp() {}

        @Override
        public void onCancel() {}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment arguments are required. The content itself may be absent, in which case
        // initAdsView reports size 0.
        Bundle bundle = getArguments();
        mGenreId = bundle.getString("EX_LIST_CONTENT_GENRE_ID");
        mGenreContent = (GenreScreenContent) bundle.getSerializable("EX_LIST_CONTENT_GENRE_CONTENT");
        if(mGenreId == null){
            mGenreId = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = null;
        // An OutOfMemoryError while inflating is caught and remembered instead of crashing, and
        // the fragment then has no view.
        try {
            v = inflater.inflate(R.layout.list_usage_content, container, false);
        } catch(OutOfMemoryError e) {
            mIsOutOfMemory = true;
        }

        if(mIsOutOfMemory || v == null)
            return null;

        mAdsListView = v.findViewById(R.id.usage_content_list_view);
        // Lets focus move into the children of each row rather than only onto whole rows.
        mAdsListView.setItemsCanFocus(true);
        // Receives CustomListView events, including the single-argument onItemClick below.
        mAdsListView.setCustomListViewEventListener(this);

        // Must run after mAdsListView is found, because it sets the adapter on it.
        initAdsView();

        return v;
    }

    /**
     * Builds the list only when an activity is attached and the genre has at least one ad. Every
     * branch broadcasts a size of 1 or 0, so the parent learns whether this fragment shows
     * content.
     */
    private void initAdsView(){
        ContentGenreNewActivity activity = (ContentGenreNewActivity)getActivity();
        if(activity == null || mGenreContent == null){
            sendVerticalSizeChanged(0);
            return;
        }

        if(mGenreContent.getAdsList() != null && mGenreContent.getAdsList().size() > 0) {
            mAdsAdapter = new AdsAdapter(activity.getApplicationContext(),
                    mGenreContent.getAdsList(),
                    mGenreContent.getAdInfo(),
                    activity, mGenreId);
            mAdsListView.setAdapter(mAdsAdapter);
            mAdsListView.setOnItemClickListener(this);

            // A transparent selector hides the default press highlight on rows.
            mAdsListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            // Runs after the adapter exists so that startAdsDownloader can hand the downloader to
            // it.
            startAdsDownloader();

            sendVerticalSizeChanged(1);
        }else{
            //no any content
            sendVerticalSizeChanged(0);
        }
    }

    /**
     * The value sent is vSize with bit 0x20 set, so 1 becomes 0x21 and 0 becomes 0x20.
     */
    private void sendVerticalSizeChanged(int vSize){
        Intent broadcastIntent = new Intent("ON_FRAGMENT_SIZE_CHANGED");
        broadcastIntent.putExtra("ON_FRAGMENT_SIZE_CHANGED_VALUE", vSize | 0x20 );
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
    }

    /**
     * Creates and runs a new DownloaderAds only when none exists or the last one has stopped, so
     * repeated onStart calls do not run two at once. Either way, the current downloader is then
     * given to the adapter.
     */
    private void startAdsDownloader() {
        ContentGenreNewActivity activity = (ContentGenreNewActivity)getActivity();
        if(mDownloaderAds == null || mDownloaderAds.isStop()) {
            if(mGenreContent.getAdsList() != null && mGenreContent.getAdsList().size() > 0) {
                mDownloaderAds = new DownloaderAds(activity.getApplicationContext(),
                        onFinishDownloadForAds,
                        mGenreContent.getAdsList(),
                        NUMBER_CACHE_ICON,
                        GalapagosApplication.GENRE_AD_IMAGE_SIZE,
                        true,true,true);
                // From API level 11 the task runs on the shared thread pool instead of the default
                // serial executor, which executeOnExecutor needs; older levels only have
                // execute().
                if (DeviceInfo.getDeviceInfo(activity.getApplicationContext()).
                        getAndroidSDKVersion() >= 11) {
                    mDownloaderAds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    mDownloaderAds.execute(new String[0]);
                }
            }

        }

        if(mAdsAdapter != null && mDownloaderAds != null) {
            mAdsAdapter.setDownloader(mDownloaderAds);
        }
    }

    /**
     * Drops the reference after stopping, so the next startAdsDownloader builds a fresh task.
     */
    private void stopDownloader() {
        if(mDownloaderAds != null) {
            mDownloaderAds.stop();
            mDownloaderAds = null;
        }
    }

    @Override
    public void onStart() {
        ContentGenreNewActivity activity = (ContentGenreNewActivity)getActivity();
        super.onStart();

        // if SDCard does not mount, do not start downloader
        if (mIsOutOfMemory || activity.hasSDCard() == false) {
            return;
        }

        // Except on devices that DeviceInfo marks as FP, the adapter is refreshed so visible rows
        // are rebound before downloading resumes.
        if(!DeviceInfo.getDeviceInfo(getActivity().getApplicationContext()).isFP()) {
            if(mAdsAdapter != null) {
                mAdsAdapter.notifyDataSetChanged();
            }
        }
        startAdsDownloader();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDownloader();
        if(mAdsListView != null) {
            // After the downloader stops, each laid-out row has its bitmaps reset through the
            // adapter.
            for(int i = 0; i < mAdsListView.getChildCount(); i++) {
                View view = mAdsListView.getChildAt(i);
                mAdsAdapter.resetBitmaps(view);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdsAdapter.ViewHolder holderTag = (AdsAdapter.ViewHolder) view.getTag();

        ContentGenreNewActivity parentActivity = (ContentGenreNewActivity)getActivity();
        Context appContext = parentActivity.getApplicationContext();

        GenreAds mGenreListItem = mGenreContent.getAdsList().get(position);

        String title = mGenreListItem.getTitle();

        // For content types 4, 11, 5 and 15 an empty title is used, both in the transition and in
        // analytics.
        if(holderTag.contentType == 4 ||
                holderTag.contentType == 11 ||
                holderTag.contentType == 5 ||
                holderTag.contentType == 15){
            title = "";
        }

        TransitionObject tObj = new TransitionObject(
                holderTag.itemContentId, title,
                holderTag.binaryData,
                holderTag.subData,
                holderTag.contentType,
                holderTag.needAuth,
                holderTag.giftPoint,
                holderTag.scoringTarget);

        tObj.setGenreId(mGenreId);

        GoogleAnalytics2 ga=GoogleAnalytics2.getInstance(appContext);

        // These four types plus type 2 are recorded as non-detail views, and every other type is
        // recorded as a detail view.
        if(holderTag.contentType == 4 ||
                holderTag.contentType == 11 ||
                holderTag.contentType == 5 ||
                holderTag.contentType == 15 ||
                holderTag.contentType == 2){

            ga.setDetail(false);
            // Type 2 also sets the second analytics place to CATEGORY and records a category.
            if(holderTag.contentType == 2){
                GoogleAnalytics2.getInstance(appContext).setPlace2(GoogleAnalytics2.Place2.CATEGORY);
                // When the first place is GENRE, the category comes from the second
                // comma-separated field of binaryData with every '0' character removed, so
                // "x,0012" yields "12" before getCategoryFromBinaryData. With fewer than two
                // fields nothing is recorded.
                if(GoogleAnalytics2.getInstance(appContext).getPlace1() == GoogleAnalytics2.Place1.GENRE){
                    if(!TextUtils.isEmpty(holderTag.binaryData)){
                        ContentListRequest reqContentList = new ContentListRequest();
                        String[] splitedBinString = holderTag.binaryData.split(",");
                        if(splitedBinString.length >= 2 && splitedBinString[1] != null){
                            splitedBinString[1] = splitedBinString[1].replaceAll("0", "");
                            reqContentList.setCategoryId(CommonUtils.getCategoryFromBinaryData(splitedBinString[1]));
                            GoogleAnalytics2.getInstance(appContext).setCategory(reqContentList.getCategoryId(), title);
                        }
                    }
                }else{
                    // Outside the GENRE place, the whole binaryData string is recorded as the
                    // category.
                    GoogleAnalytics2.getInstance(appContext).setCategory(holderTag.binaryData, title);
                }
            }

        }else{
            ga.setDetail(true);
        }
        ga.setContent(holderTag.itemContentId, title);

        parentActivity.transitScreen(tObj, true, null);
        holderTag.backgroundImage.setBackgroundDrawable(null);
    }

    @Override
    public void onItemClick(View view) {
        // Maps the view from a CustomListView event to its row position and reuses the
        // four-argument handler, with no parent and an id of 0.
        int pos = mAdsListView.getPositionForView(view);
        onItemClick(null, view, pos, 0);
    }

    @Override
    public void onFragmentSelected() {

    }

    @Override
    public ListView getListView () {
        return mAdsListView;
    }

    @Override
    public Bitmap getBitmapFromView(){
        return null;
    }

    @Override
    public View getInitFocusViewFp() {
        // No adapter exists when there was no content or no activity, so null is returned then.
        if(mAdsAdapter != null){
            return mAdsAdapter.getInitFocusViewFp();
        }
        return null;
    }

    @Override
    public List<View> getMovableChildViews() {
        return null;
    }

    @Override
    public boolean hasLayoutUpdate(RootScreenContent content){
        // Always false, so new root content never counts as a layout update here.
        return false;
    }

    @Override
    public void onBottomIsReached(){

    }

    @Override
    public void clearData() {

    }

    @Override
    public void markNewUpdate(RootScreenContent newRootContent) {

    }

    @Override
    public void createViewFromLocal() {

    }

}
