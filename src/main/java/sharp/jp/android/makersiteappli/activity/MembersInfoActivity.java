/*
 * Builds an Android members screen: it shows a sign-up area or a member greeting, a list of
 * information cards with downloaded icons, and two banner lists split by banner kind 5 and kind 4.
 * onCreate inflates the layout into the base content frame and loads banners from local storage;
 * that callback runs createView and then initOptionalBannerView. When both banner lists report
 * their last image, sendFinishedMessage broadcasts once and fetches fresh banners from the server,
 * which rebuilds the lists. Each onStart checks login state, which ends in showUserInfoArea
 * fetching the cards; onStop removes the cards and their downloader. The flags mIsStop,
 * mViewIsDestroyed, mIsInit and mMessageIsSent are shared by these callbacks and decide which late
 * results are ignored.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.Downloader;
import sharp.jp.android.makersiteappli.downloader.DownloaderInformationForCustomer;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Banner;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.TopBannerListView;

public class MembersInfoActivity extends BaseActivity {


    private static final String LOG_TAG = "MembersInfoActivity";

    public static final int TIMER_PERIOD = 2000;

    /**
     * Banner list for kind 5 entries, set in onCreate and set to null in clearOptionalBannerView,
     * so code that runs later checks it for null first.
     */
    private TopBannerListView mCampaignBannerView;
    /**
     * Banner list for kind 4 entries, with the same lifetime as mCampaignBannerView.
     */
    private TopBannerListView mIClubBannerView;

    /**
     * Banners last loaded, first from local storage and then replaced by a non-empty server
     * result; initOptionalBannerView splits this list by kind.
     */
    private ArrayList<Banner> mOptionalBanner = new ArrayList<>();

    /**
     * Set once the kind 5 list has no entries, hits a full SD card, or reports its last banner
     * position; sendFinishedMessage needs both this flag and the next one.
     */
    private boolean mInitCampaignBannerViewFinished = false;
    private boolean mInitIClubBannerViewFinished = false;

    /**
     * Makes sendFinishedMessage act once per build: the broadcast and the server refresh happen
     * only on the first call after both flags are true, until createView or clearData resets it.
     */
    private boolean mMessageIsSent = false;

    /**
     * Set once a local banner load has started; startView restarts the banner downloaders only
     * when this is true.
     */
    private boolean mIsInit = false;
    protected boolean mIsStop = false;

    /**
     * Starts true and becomes false only at the end of onCreate's view setup, then true again in
     * onDestroy, so banner results that arrive outside that window are dropped.
     */
    private boolean mViewIsDestroyed = true;

    /**
     * Equal to Integer.MAX_VALUE, the largest int, and passed as the cache capacity of the card
     * icon downloader.
     */
    private static final int HARD_CACHE_CAPACITY = 2147483647;
    /**
     * Downloader for the card icons, made by startDownloader and stopped and set to null in
     * onStop.
     */
    private Downloader<Content> mDownloader;
    /**
     * Receives icon downloads for the cards; the callback object is the card's child index in the
     * infos container, because cards are added in the same order as the content list given to the
     * downloader.
     */
    private DownloadListener mDownloaderListener = new DownloadListener() {
        @Override
        public void onFinishDownload(Object object) {
            int index = (Integer) object;

            // Holds the downloader's lock while reading its cache and setting the image, so the
            // bitmap is read and shown as one step.
            synchronized (mDownloader) {
                Bitmap bmp = mDownloader.getBitmapFromCache(index);

                setImageBitmapAtIfBitmapIsNotRecycledLocked(index, bmp);
            }
        }

        @Override
        public void onFullSDCard() {

        }

        // Skips a null or recycled bitmap, because showing a recycled bitmap in an ImageView fails
        // when it is drawn.
        private void setImageBitmapAtIfBitmapIsNotRecycledLocked(int index, Bitmap bmp) {
            if (bmp == null) {
                return;
            } else if (bmp.isRecycled()) {
                return;
            }

            setImageBitmapAtLocked(index, bmp);
        }

        // Finds the card by child index, for example index 2 is the third card added by
        // addCardToRootView, and sets its icon view.
        private void setImageBitmapAtLocked(int index, Bitmap bmp) {
            ViewGroup cardParent = findViewById(R.id.infos);
            View child = cardParent.getChildAt(index);
            ImageView iconView = child.findViewById(R.id.card_content_information_icon);
            iconView.setImageBitmap(bmp);
        }

        @Override
        public void onFinish() { }

        @Override
        public void onFinishApp() { }

        @Override
        public void onCancel() {

        }
    };


    /**
     * Result of the asynchronous login started by checkToLoginStatus: a failed or null result
     * falls back to the sign-up area, otherwise the nickname and points are shown; in both cases
     * the information cards are then requested.
     */
    private AsyncTaskListener loginTask = new AsyncTaskListener() {
        @Override
        public void onNotify(Result result) {
            if (result == null || CommonUtils.hasErrorInResult(result)) {
                showLoginArea();
            } else {
                LoginInfo info = (LoginInfo) result.getResult();

                showMemberInfoArea(info.getNickName(), info.getPoint());
            }

            showUserInfoArea();
        }
    };

    /**
     * Receives the information-card list; it drops the result when the activity has been stopped
     * in the meantime or when the result has an error, otherwise it builds the cards.
     */
    private AsyncTaskListener getContentListForGenreScreenListener = new AsyncTaskListener() {

        @Override
        public void onNotify(Result result) {
            if (mIsStop) {
                return;
            } else if (hasErrorInResult(result, false)) {
                return;
            }

            ListScreenContent content = (ListScreenContent) result.getResult();

            createInfomationForCustomerView(content);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls super first, because the content_main frame found below comes from the base
        // activity's layout.
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(this);

        CommonUtils.logInfo(LOG_TAG, "[onCreate] is called.");
        CommonUtils.logInfo(LOG_TAG, "[onCreateView] is called.");

        final FrameLayout fl = (FrameLayout)findViewById(R.id.content_main);
        // Clears the shared content frame before inflating this screen's layout into it, so only
        // this screen's views stay inside.
        fl.removeAllViews();
        getLayoutInflater().inflate(R.layout.members_info_activity, fl);

        initActionBar(true, true, true, true, false,true);

        final ScrollView outerScroll = (ScrollView) findViewById(R.id.outer_scroll);
        outerScroll.setVerticalFadingEdgeEnabled(true);

        outerScroll.setFadingEdgeLength((int) (getResources().getDimension(R.dimen.general_scroll_shadow_size)));

        mCampaignBannerView = (TopBannerListView)findViewById(R.id.campaign_banner);
        mIClubBannerView = (TopBannerListView)findViewById(R.id.i_club_announcement_banner);

        ViewTreeObserver vto = outerScroll.getViewTreeObserver();
        // Runs once before the first draw to compute which banners are visible; the listener
        // removes itself first so it does not run again.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                outerScroll.getViewTreeObserver().removeOnPreDrawListener(this);

                mCampaignBannerView.computeVisibleRank();
                mIClubBannerView.computeVisibleRank();

                // Returning false cancels this draw pass, so the frame is drawn again after the
                // visible ranks are known.
                return false;
            }
        });

        // On every scroll the current screen rectangle is passed to both banner lists, which lets
        // them load content for banners that have scrolled into view.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Rect screenRect = WebViewUtils.getScreenRect(MembersInfoActivity.this);
                mCampaignBannerView.loadContentUrl(screenRect);
                mIClubBannerView.loadContentUrl(screenRect);
            }
        });

        TextView title = (TextView) findViewById(R.id.canpaign_bar).findViewById(R.id.separator_title);
        title.setText(getString(R.string.canpaign_infomation));

        title = (TextView) findViewById(R.id.i_club_announcement_bar).findViewById(R.id.separator_title);
        title.setText(getString(R.string.announcement_from_i_club));

        // From here on banner results are accepted; it must be set before createViewFromLocal so
        // that its callback is not dropped.
        mViewIsDestroyed = false;

        createViewFromLocal();

        // On devices that DeviceInfo reports as FP, focus starts on the sign-up button, and the
        // block below gives the greeting area a fixed height from resources.
        if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            Button btnSignUp = (Button) findViewById(R.id.btn_signup);
            btnSignUp.requestFocus();
        }

        if(DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            LinearLayout hello_member = (LinearLayout)findViewById(R.id.hello_member);
            hello_member.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.members_info_area_height_fp);
        }

        // On Android P and newer the window lays out into short-edge display cutouts, and the base
        // class's insets listener on the root view handles the padding.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            LinearLayout homeRoot = (LinearLayout) findViewById(R.id.home_root);
            homeRoot.setOnApplyWindowInsetsListener(new BaseActivity.WindowInsetsListener());
        }
    }

    /**
     * バナーの画像のDLが完了した際に呼ばれるメソッド.
     *
     */
    private void sendFinishedMessage() {
        // Passes only when both banner lists are done and nothing has been sent yet; the flag is
        // set before the work below, so a second completion (for example after the server refresh
        // rebuilds the lists) returns here.
        if (mInitCampaignBannerViewFinished == true && mInitIClubBannerViewFinished == true && mMessageIsSent == false) {
            mMessageIsSent = true;
        } else {
            return;
        }

        CommonUtils.logInfo(LOG_TAG, "[sendFinishedMessage] is called.");

        sendFragmentInitFinishMsg();


        // When offline, the finish broadcast still goes out and only the server banner refresh is
        // skipped.
        if (CommonUtils.isNetworkConnected(getApplicationContext()) == false) {
            return;
        }

        // The server result replaces mOptionalBanner and rebuilds the lists, but mMessageIsSent
        // stays true, so finishing those lists neither broadcasts again nor fetches again.
        getSHforYouBannerFromServer();
    }

    /**
     * 描画完了をローカルブロードキャストで通知する。
     */
    private void sendFragmentInitFinishMsg() {
        Intent intent = new Intent("FRAGMENT_INIT_FINISHED");
        // Local broadcasts reach only receivers in this app process that are registered for the
        // "FRAGMENT_INIT_FINISHED" action.
        LocalBroadcastManager.getInstance(MembersInfoActivity.this).sendBroadcast(intent);
    }

    /**
     * Picks the screen state from stored login info: with auto-login off and no stored id it shows
     * sign-up and requests the cards at once; otherwise it shows the account links and starts a
     * login, whose callback shows the result and then requests the cards.
     */
    private void checkToLoginStatus() {
        LoginInfo info = PreferenceUtils.getLoginInfo(this);

        if (info.isAutoLogin() == false && info.getId().equals("")) {
            showLoginArea();

            hideAboutSharpIdView();
            showUserInfoArea();
        } else {
            hideLoginArea();
            showAboutSharpIdView();

            GalapagosApplication.mGalapagosService.login(loginTask);
        }
    }

    private void changeBackgroundColor(boolean isSettingRoot) {
        findViewById(R.id.members_info_root).setBackgroundColor(getResources().getColor(getBackgroundColor(isSettingRoot)));
    }

    private void showMemberInfoArea(String nickname, int point) {
        View parent = findViewById(R.id.have_logged_in);
        parent.setVisibility(View.VISIBLE);
        findViewById(R.id.have_not_logged_in).setVisibility(View.GONE);

        ((TextView)parent.findViewById(R.id.members_nickname)).setText(nickname + getString(R.string.mr));
        ((TextView)parent.findViewById(R.id.members_points)).setText("" + point);

        // The member menu and the signed-in message stay visible only on FP devices.
        if(!DeviceInfo.getDeviceInfo(this.getApplicationContext()).isFP()) {
            ((TextView)parent.findViewById(R.id.member_menu)).setVisibility(View.GONE);
            ((TextView)parent.findViewById(R.id.member_msg_authed)).setVisibility(View.GONE);
        }
    }

    private void hideLoginArea() {
        findViewById(R.id.have_not_logged_in).setVisibility(View.GONE);
    }

    /**
     * Also hides the member area, because this is reached after a failed login when the member
     * area may have been shown before.
     */
    private void showLoginArea() {
        findViewById(R.id.have_not_logged_in).setVisibility(View.VISIBLE);
        findViewById(R.id.have_logged_in).setVisibility(View.GONE);

        setUpSignUpButton();
        setUpWhatIsSharpIClubView();
    }

    /**
     * Called once per onStart through the login check, so each return to the screen requests the
     * information cards again after onStop removed them.
     */
    private void showUserInfoArea() {
        View parent = findViewById(R.id.user_info);
        parent.setVisibility(View.VISIBLE);

        TextView title = (TextView) parent.findViewById(R.id.separator_title);
        title.setText(getString(R.string.information_for_customer));

        // The title text is set and the title view is then hidden, so nothing is shown in the
        // separator title.
        parent.findViewById(R.id.separator_title).setVisibility(View.GONE);

        getInfomationForCustomerFromServer();
    }

    private void setUpSignUpButton() {
        Button btn = (Button)findViewById(R.id.btn_signup);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen expecting a result, passing "2", an empty string and
                // false to the shared helper.
                CommonUtils.startLoginForResult(MembersInfoActivity.this, "2", "", false);
            }
        });
    }

    private void setUpWhatIsSharpIClubView() {
        FrameLayout fl = (FrameLayout)findViewById(R.id.what_is_sharp_i_club_root);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startWebBrowser(MembersInfoActivity.this, getString(R.string.URL_SETTING_07));
            }
        });

    }


    private void setUpServiceForMembersView() {
        TextView sfm_view = (TextView)findViewById(R.id.service_for_members);
        sfm_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionObject object = createTransitObj();
                transitScreen(object, true, null);

            }

            // Builds a fixed transition with the "direct" id and genre "81" to the members page
            // address.
            private TransitionObject createTransitObj() {
                TransitionObject object = new TransitionObject("direct", "",
                        "https://members.example/index.html", "", 4, 0, -1, 0);
                object.setGenreId("81");

                return object;
            }
        });

    }

    private void showAboutSharpIdView() {
        View parent = findViewById(R.id.about_sharp_id_view);
        parent.setVisibility(View.VISIBLE);

        setUpSeparator(parent);
        setUpWhatIsSharpIClubView(parent);
        setUpWhatIsIClubPointView(parent);
        setUpChangeMemberInfoView(parent);

    }

    private void setUpSeparator(View parent) {
        View sep_line = parent.findViewById(R.id.about_sharp_id_view_title_separator);
        // The separator title is looked up twice by the same id; the second lookup searches within
        // the view found by the first.
        TextView title = (TextView) sep_line.findViewById(R.id.separator_title).findViewById(R.id.separator_title);
        title.setText(getString(R.string.about_sharp_id));
    }

    /**
     * Overload that searches for the view under the given parent, and opens a different URL
     * resource from the no-argument version used in the sign-up area.
     */
    private void setUpWhatIsSharpIClubView(View parent) {
        parent.findViewById(R.id.what_is_sharp_i_club_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startWebBrowser(MembersInfoActivity.this, getResources().getString(R.string.URL_LOGIN_01));
            }
        });
    }

    private void setUpWhatIsIClubPointView(View parent) {
        parent.findViewById(R.id.what_is_iClub_point_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startWebBrowser(MembersInfoActivity.this, getResources().getString(R.string.URL_WHAT_IS_ICLUB_POINT));
            }
        });
    }

    private void setUpChangeMemberInfoView(View parent) {
        parent.findViewById(R.id.change_member_info_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startWebBrowser(MembersInfoActivity.this, getString(R.string.URL_SETTING_05));
            }
        });
    }

    private void hideAboutSharpIdView() {
        View parent = findViewById(R.id.about_sharp_id_view);
        parent.setVisibility(View.GONE);
    }

    /**
     * Left empty, so this screen runs no update check from the base activity.
     */
    @Override
    protected void performUpdateCheck() {
    }

    /**
     * ローカルに保存されたバナー情報から画面を生成する。
     *
     */
    public void createViewFromLocal() {
        CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal] is called. index:");
        // Set before the asynchronous local load, so an onStart that comes before the result still
        // restarts the banner downloaders.
        mIsInit = true;

        GalapagosApplication.mGalapagosService.getSHForYouScreenFromLocal(getApplicationContext(), getSHForYouFromLocalTask);
    }

    /**
     * Result of the local banner load: it is dropped after onDestroy, on an error, or when the
     * result is not an ArrayList; otherwise it becomes mOptionalBanner and the lists are built.
     */
    AsyncTaskListener getSHForYouFromLocalTask = new AsyncTaskListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onNotify(Result arg0) {

            if (mViewIsDestroyed) {
                return;
            } else if (CommonUtils.hasErrorInResult(arg0)) {
                CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is error. index:");
                return;
            } else if (!(arg0.getResult() instanceof ArrayList)) {
                return;
            }
            CommonUtils.logInfo(LOG_TAG, "[createViewFromLocal->onNotify] is not error. index:");

            mOptionalBanner = (ArrayList<Banner>)arg0.getResult();

            // viewの生成
            createView();
        }
    };

    /**
     * Stops and resets both banner lists and allows the next finished message; the list fields
     * themselves stay set.
     */
    public void clearData() {
        CommonUtils.logInfo(LOG_TAG, "[clearData] is called.");

        clearOptionalBanner();

        mMessageIsSent = false;
    }

    /**
     * Stops downloads before resetting data, so no download callback arrives for data that has
     * just been cleared; each list is checked for null because tearDown may run after the fields
     * are set to null.
     */
    private void clearOptionalBanner() {
        // バナー画像の読み込みをキャンセルする
        if(mCampaignBannerView != null) {
            mCampaignBannerView.stopDownloader();
            mCampaignBannerView.resetAllData();
        }
        if(mIClubBannerView != null) {
            mIClubBannerView.stopDownloader();
            mIClubBannerView.resetAllData();
        }

    }

    @SuppressWarnings("unchecked")
    private void initOptionalBannerView() {

        // Also reached from the server refresh callback, which checks only isFinishing, so this
        // guard covers refreshes that arrive after onDestroy.
        if (mViewIsDestroyed) {
            return;
        }else{
            CommonUtils.logInfo(LOG_TAG, "[initOptionalBannerView] is called. " + "mSHForYouScreenContent:" + mOptionalBanner);
        }

        // With no banners both areas are hidden and both flags set, so sendFinishedMessage still
        // broadcasts and still asks the server for banners.
        if (isOptionalBannerListNotEmpty() == false) {
            findViewById(R.id.campaign_banner_area).setVisibility(View.GONE);
            findViewById(R.id.i_club_announcement_banner_area).setVisibility(View.GONE);
            mInitCampaignBannerViewFinished = true;
            mInitIClubBannerViewFinished = true;
            sendFinishedMessage();
            return;
        }

        CommonUtils.logInfo(LOG_TAG, "[initOptionalBannerView] will be created bannerList:" + mOptionalBanner);

        // One click handler is shared by both lists; the holder's content kind chooses which label
        // is logged, with kind 5 using the first label and any other kind the second.
        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopBannerListView.TopBannerViewHolder holder;

                // Clicks can come from a FrameLayout wrapper whose first child holds the view
                // holder as its tag, or from the tagged view itself.
                if(v instanceof FrameLayout){
                    // FrameLayoutの場合は先頭の子ビューのタグを参照する
                    holder = (TopBannerListView.TopBannerViewHolder)((FrameLayout)v).getChildAt(0).getTag();
                }else{
                    holder = (TopBannerListView.TopBannerViewHolder)v.getTag();
                }


                if(holder != null) {
                    StoringLogUtils.storingUserOperationArea(getApplicationContext(), "\u30b3\u30f3\u30c6\u30f3\u30c4", "\u4f1a\u54e1\u30da\u30fc\u30b8", holder.mContentKind == 5 ? "\u304a\u3059\u3059\u3081\u30fb\u30c8\u30d4\u30c3\u30af\u30b9" : "COCORO MEMBERS\u304b\u3089\u306e\u304a\u77e5\u3089\u305b");
                }

                // The offline check comes before the holder check, so without a network the error
                // dialog shows even for a view with no holder.
                if (CommonUtils.isNetworkConnected(getApplicationContext()) == false) {
                    mDialogManager.show_ui_error_18();
                    return;
                } else if(holder == null || holder.mId == null) {
                    return;
                }

                TransitionObject object = createTransitObj(holder);

                transitScreen(object, true, null);

            }

            // Copies the holder's fields into a transition and passes the fixed value 2 as the
            // seventh argument.
            private TransitionObject createTransitObj(TopBannerListView.TopBannerViewHolder holder) {
                TransitionObject object = new TransitionObject(holder.mId, "",
                        holder.mBinaryData, holder.mSubData, holder.mContentType, holder.mNeedAuth, 2, holder.mGiftPoint, holder.mScoringTarget);

                return object;
            }
        };

        // Entries with banner kind 5 go to the campaign list.
        final ArrayList<TopItem<Item>> campaignBanners = (ArrayList<TopItem<Item>>) Banner.extractBannerByKind(mOptionalBanner, 5);

        if(campaignBanners.isEmpty() == false) {
            View bannerRoot = findViewById(R.id.campaign_banner_area);
            bannerRoot.setVisibility(View.VISIBLE);

            mCampaignBannerView.initView(campaignBanners, 5);

            mCampaignBannerView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object object) {
                    PosValue posValue = (PosValue)object;
                    if(posValue != null) {
                        updateBannerView(posValue);
                        // This list counts as done when the last position reports; for 3 banners
                        // that is position 2, whatever order the earlier positions arrive in.
                        if (posValue.getBannerPos() == campaignBanners.size() - 1) {
                            mInitCampaignBannerViewFinished = true;
                            CommonUtils.logInfo(LOG_TAG, "[initOptionalBannerView] sendFinishedMessage");
                            sendFinishedMessage();

                        }
                    }
                }

                private void updateBannerView(PosValue posValue) {
                    if(mCampaignBannerView != null) {
                        mCampaignBannerView.updateView(posValue);
                    }
                }

                // A full SD card counts as done, so the finished message is not blocked forever.
                @Override
                public void onFullSDCard() {
                    showFullSDCardMessage();
                    mInitCampaignBannerViewFinished = true;
                    sendFinishedMessage();
                }

                @Override
                public void onFinish() { }

                @Override
                public void onFinishApp() { }

                @Override
                public void onCancel() { }
            });
            mCampaignBannerView.setOnItemClickListener(clickListener);
            // After onStop the downloader is not started here; startView starts it on the next
            // onStart.
            if (mIsStop == false) {
                mCampaignBannerView.startDownloader(false);
            }
        } else {
            findViewById(R.id.campaign_banner_area).setVisibility(View.GONE);
            // An empty kind counts as done at once; unlike the no-banner case, this does not call
            // sendFinishedMessage here, so the message waits for the other list.
            mInitCampaignBannerViewFinished = true;
        }

        // Entries with banner kind 4 go to the second list, which is handled the same way as the
        // kind 5 list.
        final ArrayList<TopItem<Item>> iClubBanners = (ArrayList<TopItem<Item>>) Banner.extractBannerByKind(mOptionalBanner, 4);

        if(iClubBanners.isEmpty() == false) {
            View bannerRoot = findViewById(R.id.i_club_announcement_banner_area);
            bannerRoot.setVisibility(View.VISIBLE);

            mIClubBannerView.initView(iClubBanners, 4);

            mIClubBannerView.setDownloadListener(new DownloadListener() {

                @Override
                public void onFinishDownload(Object object) {
                    PosValue posValue = (PosValue)object;

                    if(posValue != null) {
                        updateBannerView(posValue);
                        if (posValue.getBannerPos() == iClubBanners.size() - 1) {
                            mInitIClubBannerViewFinished = true;
                            CommonUtils.logInfo(LOG_TAG, "[initOptionalBannerView] sendFinishedMessage");
                            sendFinishedMessage();
                        }
                    }

                }

                private void updateBannerView(PosValue posValue) {
                    if(mIClubBannerView != null) {
                        mIClubBannerView.updateView(posValue);
                    }
                }

                @Override
                public void onFullSDCard() {
                    showFullSDCardMessage();
                    mInitIClubBannerViewFinished = true;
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
            mIClubBannerView.setOnItemClickListener(clickListener);
            if (mIsStop == false) {
                mIClubBannerView.startDownloader(false);
            }
        } else {
            // Sets only the flag, so when the kind 5 list is also empty no finished message is
            // sent from this method.
            mInitIClubBannerViewFinished = true;
            findViewById(R.id.i_club_announcement_banner_area).setVisibility(View.GONE);
        }

    }

    private boolean isOptionalBannerListNotEmpty() {
        // Treats a null list and an empty list the same.
        if (mOptionalBanner == null || mOptionalBanner.size() <= 0) {
            return false;
        }

        return true;
    }

    @Override
    public void onStop() {
        // Set first, so card and banner callbacks that arrive during or after the teardown below
        // are ignored.
        mIsStop = true;
        stopView();

        ViewGroup cardParent = (ViewGroup) findViewById(R.id.infos);
        cardParent.removeAllViews();

        // Drops the icon downloader, so startDownloader builds a new one for the cards fetched on
        // the next onStart.
        clearDownloader();

        super.onStop();

        CommonUtils.logInfo(LOG_TAG, "[onStop] is called.");
    }

    private void clearDownloader() {
        if (mDownloader != null) {
            mDownloader.stop();
            mDownloader = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared before startView and the login check, so their results are accepted again.
        mIsStop = false;
        startView();

        CommonUtils.logInfo(LOG_TAG, "[onStart] is called.");

        // Runs on every start, which brings back the information cards removed in onStop.
        checkToLoginStatus();

        // GoogleAnalytics トラッキング
        trackPageViewMember();

        // フォーカスを伝達する。
        TopDragItem item = new TopDragItem();
        // Tells the base activity which tab item to focus, identified by binary data "90".
        item.setBinaryData("90");
        super.RequestFocusTabItem(item);
    }

    private void trackPageViewMember() {
        GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(this);
        ga2.trackPageViewMember();
    }


    private void stopView() {
        CommonUtils.logInfo(LOG_TAG, "[onStop] is called.");

        removeCustomerInfoCards();
    }

    private void startView() {
        // Before any local banner load has begun there is nothing to restart.
        if(mIsInit) {
            startOptionalView();
        }
    }

    /**
     * Restarts both banner downloaders and recomputes which banners are visible, since scrolling
     * may have changed while the screen was stopped.
     */
    private void startOptionalView() {
        if(mCampaignBannerView != null) {
            mCampaignBannerView.startDownloader(false);
            mCampaignBannerView.computeVisibleRank();
        }
        if(mIClubBannerView != null) {
            mIClubBannerView.startDownloader(false);
            mIClubBannerView.computeVisibleRank();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CommonUtils.logInfo(LOG_TAG, "[onDestroy] is called.");

        // Set after super.onDestroy so that late local or refresh results skip their work.
        mViewIsDestroyed = true;

        tearDown();
    }

    private void tearDown() {

        CommonUtils.logInfo(LOG_TAG, "[tearDown] is called.");

        // Stops and resets the lists first, then detaches their listeners and drops the
        // references, so no callback keeps the activity alive through them.
        clearData();

        clearOptionalBannerView();

        // Only asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();
    }

    private void clearOptionalBannerView() {
        if(mCampaignBannerView != null) {
            mCampaignBannerView.resetAllData();
            mCampaignBannerView.setDownloadListener(null);
            mCampaignBannerView.setOnItemClickListener(null);
            mCampaignBannerView = null;
        }

        if(mIClubBannerView != null) {
            mIClubBannerView.resetAllData();
            mIClubBannerView.setDownloadListener(null);
            mIClubBannerView.setOnItemClickListener(null);
            mIClubBannerView = null;
        }
    }

    /**
     * Without an SD card nothing is built, so the finish flags stay false and neither the
     * broadcast nor the server banner fetch happens.
     */
    private void createView() {
        CommonUtils.logInfo(LOG_TAG, "[createView] is called.");

        if(!CommonUtils.hasSDCard()) {
            return;
        }

        // Reset before building, so the first time both lists finish after this build a message is
        // sent again.
        mMessageIsSent = false;

        initOptionalBannerView();

        mIsInit = true;
    }

    /**
     * お客様へのお知らせをサーバから取得する
     *
     * */
    private void getInfomationForCustomerFromServer() {
        // Offline, no request is made and the card area stays empty until the next start.
        if(isNetworkConnected(false) == false){
            return;
        }
        GalapagosApplication.mGalapagosService.getContentListForGenreScreen(createContentListRequest(),getContentListForGenreScreenListener);
    }

    /**
     * Fixed query for the cards: genre "1000", start position 0, length 0 and the stored session
     * id.
     */
    private ContentListRequest createContentListRequest() {
        ContentListRequest request = new ContentListRequest();
        request.setGenreId("1000");
        request.setContainPr("0");
        request.setStartPosition(0);
        request.setLength(0);
        request.setSesstionId(PreferenceUtils.getSessionId(this));
        request.setCategoryId("0");
        request.setListType("0");

        return request;
    }

    private void createInfomationForCustomerView(ListScreenContent content) {
        // Guards again on mIsStop, so cards are not added after the content callback has passed
        // but the screen has stopped.
        if(content == null || mIsStop) {
            return;
        }

        addCardToRootView(content);

        // Icons download only after every card has been added, so each index the downloader
        // reports already has a matching child.
        startDownloader(content);
    }

    private void addCardToRootView(ListScreenContent content) {
        ViewGroup cardParent = (ViewGroup) findViewById(R.id.infos);

        for(Content c : content.getContentList()) {
            View rowView = createCard(cardParent, c);

            cardParent.addView(rowView);
        }
    }

    private void startDownloader(ListScreenContent content) {
        // A new downloader is made only when none exists or the old one has stopped, so a repeated
        // result does not start a second one for the same cards.
        if(mDownloader == null || mDownloader.isStop()) {
            DownloaderInformationForCustomer downloader = new DownloaderInformationForCustomer(this,
                    mDownloaderListener,
                    content.getContentList(),
                    HARD_CACHE_CAPACITY,
                    GalapagosApplication.GENRE_ICON_SIZE,
                    true, true, true);

            mDownloader = downloader;
            downloader.startDownloader();
        }
    }

    private View createCard(ViewGroup parentCard, final Content content) {
        // Font scale as a percentage, used below to shrink the description when a large font scale
        // is set.
        int eachScaleValue = CommonUtils.getFontScalePercentage(this);
        int layoutResId;
        if (DeviceInfo.isLargeFontScale(getApplicationContext())) {
            layoutResId = R.layout.card_content_information_large;
        } else {
            layoutResId = R.layout.card_content_information;
        }
        View rowCardView = getLayoutInflater().inflate(layoutResId, parentCard, false);

        ((TextView) rowCardView.findViewById(R.id.card_content_information_description)).setText(content.getDescription());

        // Scales over 130 use smaller fixed sizes; for example 160 falls in the second band and
        // sets 10.2, while 100 keeps the size from the layout.
        if(eachScaleValue>130 && eachScaleValue<=150){
            ((TextView) rowCardView.findViewById(R.id.card_content_information_description)).setTextSize(12);
        } else if(eachScaleValue>150 && eachScaleValue<=180){
            ((TextView) rowCardView.findViewById(R.id.card_content_information_description)).setTextSize(10.2f);
        } else if(eachScaleValue>180 && eachScaleValue<=200){
            ((TextView) rowCardView.findViewById(R.id.card_content_information_description)).setTextSize(9.1f);
        }

        rowCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoringLogUtils.storingUserOperationArea(
                        getApplicationContext(), "\u30b3\u30f3\u30c6\u30f3\u30c4", "\u4f1a\u54e1\u30da\u30fc\u30b8", "\u304a\u5ba2\u69d8\u3078\u306e\u304a\u77e5\u3089\u305b");

                // Offline taps are logged but do not move to another screen.
                if (CommonUtils.isNetworkConnected(MembersInfoActivity.this) == true) {
                    TransitionObject object = createTransitObject(content);
                    CommonUtils.transitScreen(MembersInfoActivity.this, object, true);
                }
            }

            // Builds a transition from the content's own fields; the arguments run in a different
            // order from the banner click transition.
            private TransitionObject createTransitObject(Content content) {
                String data = content.getBinaryData();
                String subData = content.getSubData();
                int contentType = content.getContentType();
                String id = content.getId();

                int needAuth = content.getNeedAuth();
                int giftPoint = content.getGiftPoint();
                int scoringTarget = content.getScoringTarget();

                TransitionObject object = new TransitionObject(id, "",
                        data, subData, contentType, needAuth, giftPoint, scoringTarget);
                return object;
            }
        });

        return rowCardView;
    }

    private void removeCustomerInfoCards() {
        ViewGroup cardParent = (ViewGroup) findViewById(R.id.infos);
        cardParent.removeAllViews();
    }
    /**
     * Requests banners from the server; the result goes to getSHForYouFormServer, which rebuilds
     * the lists.
     */
    private void getSHforYouBannerFromServer(){
        if(isNetworkConnected(false) == false){
            return;
        }
        GalapagosApplication.mGalapagosService.getSHforYouBanner(true, getSHForYouFormServer);
    }

    /**
     * True gives the club area color and false gives the campaign area color.
     */
    private int getBackgroundColor(boolean isSettingRoot) {
        if (isSettingRoot) {
            return R.color.area_iclub_background_color;
        }
        return R.color.area_campaign_background_color;
    }

    AsyncTaskListener getSHForYouFormServer = new AsyncTaskListener() {

        @Override
        public void onNotify(Result arg0) {
            // Skips the refresh once the activity is finishing, because the banner lists may
            // already be cleared.
            if (isFinishing() == true) {  //既に終了していれば何もしない。
                return;
            } else if(!isNotEmpty(arg0)) {
                return;
            }

            refreshSHForYouOptionalBanner(arg0);
        }

        @SuppressWarnings("unchecked")
        private void refreshSHForYouOptionalBanner(Result arg0) {
            ArrayList<Banner> bannerList = (ArrayList<Banner>) arg0.getResult();
            // An empty server list keeps the banners already shown instead of hiding both areas.
            if(isNotEmpty(bannerList)) {
                mOptionalBanner = bannerList;

                CommonUtils.logDebug(LOG_TAG, "[getSHforYouBannerFromServer::onNotify] size:" +bannerList.size());

                resetBannerView();
            }
        }

        private boolean isNotEmpty(Result arg0) {
            if(arg0 == null) {
                return false;
            } else if(arg0.getResult() == null) {
                return false;
            }

            return true;
        }

        private boolean isNotEmpty(ArrayList<Banner> bannerList) {
            if (bannerList == null) {
                return false;
            } else if (bannerList.size() <= 0) {
                return false;
            }

            return true;
        }

        // Stops and resets both lists before building them again from the new mOptionalBanner, so
        // old downloads do not write into the rebuilt lists.
        private void resetBannerView() {
            clearBanner();

            initOptionalBannerView();
        }

        private void clearBanner() {
            if (mCampaignBannerView != null) {
                mCampaignBannerView.stopDownloader();
                mCampaignBannerView.resetAllData();
            }
            if (mIClubBannerView != null) {
                mIClubBannerView.stopDownloader();
                mIClubBannerView.resetAllData();
            }
        }
    };

}
