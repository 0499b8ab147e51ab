package sharp.jp.android.makersiteappli.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.ScreenShotsAdapter;
import sharp.jp.android.makersiteappli.adapter.ScreenShotsAdapterFp;
import sharp.jp.android.makersiteappli.downloader.DownloadApplicationListener;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.Downloader;
import sharp.jp.android.makersiteappli.downloader.DownloaderApplication;
import sharp.jp.android.makersiteappli.downloader.DownloaderPreview;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.NoNetworkException;
import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.HeaderReponse;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.PointContentData;
import sharp.jp.android.makersiteappli.models.Preview;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.ShareInfo;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DateSaveUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.ErrorTableUtils;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2.Place1;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2.Place2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.ShShowWebViewClient;
import sharp.jp.android.makersiteappli.utils.ShareCompatUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.BannerListView;
import sharp.jp.android.makersiteappli.views.ConfirmLoginDialogFragment;
import sharp.jp.android.makersiteappli.views.DownloadingDialog;
import sharp.jp.android.makersiteappli.views.GalleryFp;

/**
 * Detail Content Screen Activity
 */
public class DetailContentActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        DownloadApplicationListener,
        ConfirmLoginDialogFragment.OnConfirmLoginClickListener {
    public static final String LOG_TAG = "DetailContentActivity";
    /**
     * Period of the banner timer in milliseconds; startTimer rotates the banner on every second
     * tick, which is every 5000 ms.
     */
    public static final int TIMER_PERIOD = 2500; // millisecond
    /**
     * Request code given to the login screen; onActivityResult resumes a download only for this
     * code.
     */
    private static final int REQUEST_LOGIN_CODE = 0;

    // Button mode

    private static final int BUTTON_MODE_DOWNLOAD = 0;
    /**
     * Mode values 0 to 4 also serve as indexes into BUTTON_MODE_RESES, so their order must match
     * that array's string order; setButtonMode marks the content as downloaded only for
     * BUTTON_MODE_OPEN.
     */
    private static final int BUTTON_MODE_OPEN = 1;
    private static final int BUTTON_MODE_UPDATE = 2;
    private static final int BUTTON_MODE_ALREADY_INSTALLED = 3;
    private static final int BUTTON_MODE_MARKET = 4;

    /**
     * Minimum horizontal travel between touch down and touch up in the full-size viewer that
     * counts as a swipe; for example, down at x=200 and up at x=195 is 5 px and is ignored.
     */
    private static final int MIN_DISTANCE_FOR_CHANGE_IMAGE = 10 ; // pixel

    /**
     * What codes handled by mHandler; onFinishDownload picks one per content kind, and each maps
     * to one follow-up action.
     */
    private static final int SHOW_PICTURE_MSG = 2;
    private static final int SET_WALL_PAPER_MSG = 1;
    private static final int SET_3D_WALL_PAPER_MSG = 7;
    private static final int PLAY_VIDEO_MSG = 8;
    private static final int SET_DICTATIONARY_MSG = 10;
    private static final int CHANGE_DOWNLOAD_BUTTON_TO_OPEN = 9;

    private static final int SHOW_FINISH_DOWNLOAD_WORD_ART_MSG = 11;
    private static final int SHOW_FINISH_DOWNLOAD_FEELUX_MSG = 12;
    
    /**
     * Marker value for mShareInfoPos meaning no usable share entry; initShareImage hides the share
     * button when its search ends at this value.
     */
    private static final int SHAREINFO_INIT_POS = -1;

    /**
     * Cache sizes passed to the two DownloaderPreview instances; the full-size downloader keeps
     * fewer bitmaps than the thumbnail downloader.
     */
    private static final int NUMBER_CACHE_LAGER_IMAGE = 6;
    private static final int NUMBER_CACHE_SMALL_IMAGE = 10;
    /**
     * UNKNOWN_CODE is used as the installed version code when the package info lookup fails; the
     * two negative server version codes make updateButtonText show the update or market button
     * instead of comparing versions.
     */
    public static final int UNKNOWN_CODE = -3;
    public static final int FORCE_MARKET_UPDATE = -1;
    public static final int FORCE_MARKETE_GO = -2;

    private static final int SHARECOMPAT_VALID_VALUE = 0;

    /**
     * Marker in the price string for point-priced content; isNeedPointContent checks for it.
     */
    private static final String POINT_SUFIX = "P";

    /**
     * Package and activity names of the external apps launched for fonts, video playback, 3D
     * wallpapers and dictionaries; addDic tries the three dictionary targets in order.
     */
    private static final String FONT_MANAGER_PACKAGE_NAME = "jp.co.welrirel.android.downloadfont";
    private static final String FONT_MANAGER_CLASS_NAME = "jp.co.welrirel.android.downloadfont.DLFontManager.DLFontManagerActivity";
    private static final String VIDEO_PLAYER_PACKAGE_NAME = "jp.co.welrirel.android.shmediaplayer";
    private static final String VIDEO_PLAYER_CLASS_NAME = "jp.co.welrirel.android.shmediaplayer.SHMediaPlayerStartupActivity";
    private static final String WALLPAPER_3D_PACKAGE_NAME = "jp.co.welrirel.android.wallpaper3d";
    private static final String WALLPAPER_3D_CLASS_NAME = "jp.co.welrirel.android.wallpaper3d.Wallpaper3DPrevie";
    private static final String DICTIONARY_PACKAGE_NAME = "jp.co.omronsoft.iwnnime.ml";
    private static final String DICTIONARY_PACKAGE_NAME2 = "jp.co.welrirel.android.iwnnime.ml";
    private static final String DICTIONARY_CLASS_NAME = "jp.co.omronsoft.iwnnime.ml.iwnn.IWnnDownloadDictionaryList";
    private static final String DICTIONARY_CLASS_NAME2 = "jp.co.omronsoft.iwnnime.ml.DownloadDictionaryPreferenceActivity";
    private static final String DICTIONARY_CLASS_NAME3 = "jp.co.welrirel.android.iwnnime.ml.DownloadDictionaryPreferenceActivity";

    private ScrollView mScrollView;
    private ImageView mIvThumb;
    private TextView mTvTile;
    private TextView mTvCopyright;
    private TextView mTvPrice;
    private TextView mTvAdPoint;
    private TextView mTvFileSize;
    private TextView mTvDescription;
    private Button mBtDownload;
    /**
     * Preview downloaders for thumbnails and full-size images; only the one matching
     * mIsShowLagerImage runs at a time, and stopDownloader uses that flag to choose which one to
     * stop.
     */
    private Downloader<Preview> mDownloaderForSmallImage;
    private Downloader<Preview> mDownloaderForLagerImage;
    private ImageButton mShareImage;

    private Gallery mGlScreenShots;
    private ScreenShotsAdapter mScreenShotAdapter;

    private GalleryFp mGlScreenShotsFp;

    private ImageView mIvLagerImage;
    private FrameLayout mLlLagerImageLayout;

    /**
     * True only while the button is in open mode; forClickDownload uses it to choose between the
     * before-download and after-download paths.
     */
    private boolean mIsDownloaded = false;
    /**
     * True while the full-size screenshot viewer is shown; it switches the active downloader, key
     * handling and back-press behavior.
     */
    private boolean mIsShowLagerImage;

    /**
     * X coordinate of the last touch down in the full-size viewer, kept so the matching touch up
     * can measure the swipe.
     */
    private int mDownX = 0;
    /**
     * Index into the preview list of the image shown full size; it stays -1 until a screenshot is
     * clicked.
     */
    private int mCurrentPosSelected = -1;

    /**
     * button and text
     */
    private static final int[] BUTTON_MODE_RESES =
    {
        R.string.UI_DETAIL_01,
        R.string.UI_DETAIL_03,
        R.string.UI_DETAIL_21,
        R.string.UI_DETAIL_22,
        R.string.UI_DETAIL_24
    };

    /**
     * Content id taken from the launching intent; used for the detail request, analytics,
     * downloading, gift requests and point consumption.
     */
    private String mContentId = "";
    /**
     * Set for the duration of the button handler so that a nested call to it returns at once.
     */
    private boolean mIsButtonPressed = false;
    private ContentDetail mContentDetail;
    private DownloadingDialog mDownloadingDialog;
    /**
     * Genre id from the intent, normalized to an empty string when missing; onStart maps the empty
     * string to genre -1.
     */
    private String mGenreId = "";
    /**
     * Path of the downloaded file, or the stream URL, with its MIME type derived from the
     * extension; set by updateButtonText, playStreamingVideo and onFinishDownload, and read by the
     * open, play, wallpaper and dictionary actions.
     */
    private String mItemPath ="";
    private String mMimeType ="";
    private Bitmap mBitmapThumb;
    /**
     * Analytics place path; the first onStart fills it from GoogleAnalytics2, and later onStart
     * calls parse it to report a resume.
     */
    private String mPath;

    private BannerListView mBannerListView;
    private DetailScreenContent mDetailScreenContent;
    private WebView mMovieWebView;

    private FpApiWrapper mFpApiWrapper;

    /**
     * resumeStart is false only until the first onStart, so the first start takes the non-resume
     * analytics branch and the page view comes from getContentDetail instead; resumeEnd is cleared
     * when a resume with a path is tracked, and the next download sets the detail flag again once
     * and restores it.
     */
    private boolean resumeStart = true;
    private boolean resumeEnd = true;
    /**
     * Points required by the current download, parsed from the price; -1 for content not priced in
     * points, which also makes consumePointIfNeeded do nothing.
     */
    private int mNeedPoint = -1;
    private boolean mIsFeelUXAvai = false;
    /**
     * Index of the share entry used by the share button; set by initShareImage.
     */
    private int mShareInfoPos = SHAREINFO_INIT_POS;
    /**
     * Set each time the login screen is opened from this screen's download flow; onActivityResult
     * starts the download only while it is set, then clears it.
     */
    public boolean mFromLoginDialog = false;
    /**
     * Sent as the previous home package in the broadcast built by setHomeDefaultIfNeeded.
     */
    private String mLastDefHomeBeforeInstall;

    /**
     * App-indexing client and the title and URLs taken from the detail record; indexing starts in
     * onStart and in the detail callback, and ends in onStop.
     */
    private GoogleApiClient mAppIndexClient;
    private String mAppIndexTitle;
    private String mAppIndexAppUrl;
    private String mAppIndexWebUrl;

    /**
     * Listener for the thumbnail downloader; it repaints only the gallery cell of the finished
     * position and ignores results while the full-size viewer is open.
     */
    private DownloadListener onFinishDownloadForSmallImage = new DownloadListener() {

        @Override
        public void onFinishDownload(Object value) {

            // The delivered value is the preview position; it is read back through its string
            // form.
            int position = Integer.valueOf(value.toString());

            if (!mIsShowLagerImage && mScreenShotAdapter != null) {
                if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
                    // Positions outside the visible range have no cell to update and are skipped
                    // here.
                    if (position >= mGlScreenShotsFp.getFirstVisiblePosition() && position <=
                            mGlScreenShotsFp.getLastVisiblePosition()) {
                        View view = mGlScreenShotsFp.getImageView(position);
                        mScreenShotAdapter.updateBitmap(view, position);
                    }
                } else {
                    if (position >= mGlScreenShots.getFirstVisiblePosition() &&
                            position <= mGlScreenShots.getLastVisiblePosition()) {
                        // Gallery children are indexed from the first visible item, so position 7
                        // with first visible position 5 is child 2.
                        View view = mGlScreenShots.getChildAt(position - mGlScreenShots.getFirstVisiblePosition());
                        mScreenShotAdapter.updateBitmap(view, position);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinishApp() {
        }

        @Override
        public void onFullSDCard() {
            // A full-storage result from any of the image downloaders shows the same message.
            showFullSDCardMessage();
        }
    };

    /**
     * Listener for the full-size downloader; a finished image is shown only if the viewer is still
     * open and the position is the one currently selected.
     */
    private DownloadListener onFinishDownloadForLagerImage = new DownloadListener() {

        @Override
        public void onFinishDownload(Object value) {
            if (!mIsShowLagerImage) {
                return;
            }

            // Unlike the thumbnail listener, the value is cast straight to Integer.
            int position = (Integer) value;

            if (position == mCurrentPosSelected) {
                updateLagerImage();
            }
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinishApp() {
        }

        @Override
        public void onFullSDCard() {
            showFullSDCardMessage();
        }
    };


    private DownloadListener onFinishDownloadBannerListener = new DownloadListener() {

        @Override
        public void onFinishDownload(Object posValue) {
            // update image
            updateBannerView((PosValue) posValue);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinishApp() {
        }

        @Override
        public void onFullSDCard() {
            showFullSDCardMessage();
        }
    };

    /**
     * Swipe handling for the full-size viewer: a left swipe shows the next preview and a right
     * swipe the previous one, clamped to the ends of the list.
     */
    private final View.OnTouchListener onTouchLagerImageListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            int currentX = (int) motionEvent.getX();
            int action = motionEvent.getAction();

            // check that preview images are available
            if (mContentDetail == null || mContentDetail.getPrevies() == null
                    || mContentDetail.getPrevies().size() == 0) {
                // Returning false leaves the event unhandled when there is nothing to page
                // through.
                return false;
            }

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                CommonUtils.logDebug(LOG_TAG, "action down");
                mDownX = currentX;
                // Consuming ACTION_DOWN is needed so the view goes on receiving this gesture and
                // gets its ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                CommonUtils.logDebug(LOG_TAG, "action up");

                // A negative distance means the finger moved left; for example, down at 300 and up
                // at 240 gives -60, which moves to the next preview unless the last one is already
                // shown.
                int movedDistance = currentX - mDownX;

                if (Math.abs(movedDistance) >= MIN_DISTANCE_FOR_CHANGE_IMAGE) {
                    int previousPos = mCurrentPosSelected;
                    int max = mContentDetail.getPrevies().size();
                    if (movedDistance < 0 && mCurrentPosSelected < max - 1) {
                        mCurrentPosSelected++;
                    } else if (movedDistance > 0 && mCurrentPosSelected > 0) {
                        mCurrentPosSelected--;
                    }

                    // At either end of the list the position does not change, so nothing is
                    // reloaded.
                    if (previousPos != mCurrentPosSelected) { // Change pos image
                        if (mDownloaderForLagerImage != null) {
                            // The downloader's visible range is narrowed to the new position
                            // first; if the bitmap is not cached yet, updateLagerImage shows
                            // nothing and the full-size listener shows the image once it arrives.
                            mDownloaderForLagerImage.setVisiblePos(mCurrentPosSelected, mCurrentPosSelected);
                        }
                        updateLagerImage();
                    }
                }
                break;

            default:
                break;
            }
            return false;
        }
    };

    /**
     * Whether a gift-point request is sent after the download; cleared when the user continues
     * without logging in from the confirmation dialog.
     */
    private boolean mNeedGiftRequest = true;
    // Handler for the actions that follow a finished download
    private Handler mHandler = new Handler() {
        // The Handler is created as a field with no explicit looper, so it is bound to the looper
        // of the thread that constructs the activity; each case runs one follow-up action after
        // onFinishDownload posts its code.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case SET_WALL_PAPER_MSG:
                setWallpaper();
                break;

            case SET_3D_WALL_PAPER_MSG:
                set3DWallpaper();
                break;

            case SHOW_PICTURE_MSG:
                // The picture opens only through the confirmation dialog's positive action; no
                // negative action is passed.
                mDialogManager.show_ui_detail_10(mContentDetail.getTitle(), new Runnable() {
                    @Override
                    public void run() {
                        showPicture();
                    }
                }, null);
                break;

            case PLAY_VIDEO_MSG:
                mDialogManager.show_ui_detail_07(mContentDetail.getTitle(), new Runnable() {

                    @Override
                    public void run() {
                        playVideo(mItemPath, false);
                    }
                },
                null);
                break;

            case SHOW_FINISH_DOWNLOAD_WORD_ART_MSG:
                mDialogManager.show_ui_detail_05(mContentDetail.getTitle());
                break;

            case SET_DICTATIONARY_MSG:
                mDialogManager.show_ui_detail_09(mContentDetail.getTitle(), new Runnable() {

                    @Override
                    public void run() {
                        addDic();
                    }
                },
                null);
                break;

                // after download finish, change button text into open
            case CHANGE_DOWNLOAD_BUTTON_TO_OPEN:
                // onFinishDownload posts this code before the show or play code, so the button
                // already reads open when that dialog appears.
                setButtonMode(BUTTON_MODE_OPEN);
                break;

            case SHOW_FINISH_DOWNLOAD_FEELUX_MSG:
                // FeelUX content first asks the server whether the feature is available; the
                // answer picks the completion dialog.
                getFeelUXAvailability();
                break;
            }

        };
    };


    private Timer mTimer;
    private int mTimerTickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.logDebug(LOG_TAG, "[onCreate] is called");

        // Back closes the full-size viewer instead of leaving the screen when it is open;
        // stopDownloader must run before the flag is cleared because it uses mIsShowLagerImage to
        // decide which downloader to stop, and then the thumbnail downloader is restarted.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                if (mIsShowLagerImage) {
                    mLlLagerImageLayout.setVisibility(View.GONE);
                    mIvLagerImage.setImageBitmap(null);
                    stopDownloader();
                    mIsShowLagerImage = false;
                    startScreenShotDownloader();
                } else {
                    finish();
                }
            }
        });

        // Stores the real display width, system bars included, in a static application field;
        // onDestroy resets it to 0.
        Display d = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        d.getRealSize(size);
        GalapagosApplication.ditailContentDisplay_x = size.x;
        // The EULA check is skipped only when the launcher forces a version update; a failed
        // check, a missing SD card or an out-of-memory inflate ends onCreate before any view field
        // is set, and onStart checks mIsOutOfMemory, hasSDCard and mContentDetail before touching
        // the layout.
        if (!getIntent().getBooleanExtra("EX_SHSHOW_VERSION_UP_FORCE_FROM_LAUNCHER", false)) {
            if (!isEULA_OK()) {
                return;
            }
        }

        if (!hasSDCard()) {
            return;
        }

        try {
            // The detail layout is inflated into the base activity's content frame; an
            // OutOfMemoryError switches to the fallback content view, and mIsOutOfMemory is
            // checked right after.
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_main);
            frameLayout.removeAllViews();
            getLayoutInflater().inflate(R.layout.detail_content, frameLayout);
        } catch (OutOfMemoryError e) {
            setContentViewOutOffMemroyExecution();
        }

        if (mIsOutOfMemory) {
            return;
        }

        mContentId = getIntent().getStringExtra("Content id");
        mGenreId = getIntent().getStringExtra("EX_LIST_CONTENT_GENRE_ID");
        if (mGenreId == null) {
            mGenreId = "";
        }

        // launched from the widget
        if (getIntent().getIntExtra("ext_tna_boot_from", 0) == 7) {
            GoogleAnalytics2.getInstance(this).setPlace1(Place1.WIDGET);
            DateSaveUtils.setDateSave(getApplicationContext());
            GiftUtil.removeGiftHistory(getApplicationContext());
        }

        // Cleared so the first onStart takes the non-resume analytics branch; onStart sets it back
        // to true.
        resumeStart = false;
        initActionBar(true, true, true, true, false, true);

        // main layout
        mLlLagerImageLayout = (FrameLayout) findViewById(R.id.detail_content_ll_lageriamgelayout);
        mIvLagerImage = (ImageView) findViewById(R.id.detail_content_iv_lagerimage);
        mScrollView = (ScrollView) findViewById(R.id.detail_content_scroll);

        mIvThumb = (ImageView) findViewById(R.id.detail_content_iv_thumb);
        mTvTile = (TextView) findViewById(R.id.detail_content_tv_title);
        mTvCopyright = (TextView) findViewById(R.id.detail_content_tv_owner);
        mTvPrice = (TextView) findViewById(R.id.detail_content_tv_state);
        mTvAdPoint = (TextView) findViewById(R.id.detail_content_tv_ad_point);
        mTvFileSize = (TextView) findViewById(R.id.detail_content_tv_size);
        mBtDownload = (Button) findViewById(R.id.detail_content_bt_download);
        // The FP download button exists only on FP layouts; each use of mBtDownloadFp is guarded
        // by isFP, and initLayoutFp needs it assigned before it runs.
        mBtDownloadFp = DeviceInfo.getDeviceInfo(this).isFP() ? (Button) findViewById(R.id.detail_content_bt_download_fp_2) : null;

        mTvDescription = (TextView) findViewById(R.id.detail_content_tv_descripton);

        mGlScreenShots = (Gallery) findViewById(R.id.detail_content_gl_screenshots);
        if (mGlScreenShots != null) {
            mGlScreenShots.setOnItemClickListener(this);
        }

        mGlScreenShotsFp = (GalleryFp) findViewById(R.id.detail_content_ll_screenshots_fp);

        mBtDownload.setOnClickListener(this);
        mIvLagerImage.setOnTouchListener(onTouchLagerImageListener);

        // banner
        mBannerListView = (BannerListView) findViewById(R.id.detail_content_ll_baners);
        if (!DeviceInfo.getDeviceInfo(this).isFP()) {
            // The share button exists only on non-FP layouts; its click reads the entry chosen by
            // initShareImage, and the button is made visible only when that index is valid.
            mShareImage = (ImageButton) findViewById(R.id.shared_button);
            mShareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared text is the entry's URL, the platform line separator, then the
                    // entry's text.
                    String lineSeparator=System.getProperty("line.separator");
                    StringBuilder sbText=new StringBuilder();
                    sbText.append(mContentDetail.getShareInfos().get(mShareInfoPos).getShareUrl());
                    sbText.append(lineSeparator).append(mContentDetail.getShareInfos().get(mShareInfoPos).getShareText());
                    String shareText=new String(sbText);
                    ShareCompatUtils.shareText(DetailContentActivity.this, getResources().getString(R.string.sharecompat_chooser_title), "", shareText);
                }
            });
        }

        Resources resources = getResources();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.detail_content_main_ln);
        linearLayout.setBackgroundColor(resources.getColor(R.color.general_background_color));
        // FP and non-FP layouts use different movie WebView ids, and FP also gets its own layout
        // changes.
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            mMovieWebView = (WebView) findViewById(R.id.webview_for_movie);
            initLayoutFp();
        } else {
            mMovieWebView = (WebView) findViewById(R.id.webview_for_movie_sp);
            mBtDownload.setBackgroundResource(R.drawable.btn_download_general);
        }

        // The client is used only by the app-indexing start and end calls in onStart, in the
        // detail callback and in onStop.
        mAppIndexClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // request data
        getContentDetail();

        // The banner rotation timer runs only on non-FP devices.
        if (!DeviceInfo.getDeviceInfo(this).isFP()) {
            startTimer();
        }

        // From API 28 the window may lay out into the display cutout on the short edges, and the
        // banner footer gets a listener for window insets.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
            FrameLayout ln_footer = (FrameLayout) findViewById(R.id.detail_content_ll_baners_fr);
            ln_footer.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

        mFromLoginDialog = false;

    }

    /**
     * Overridden with an empty body, so this screen replaces the base class's update check with
     * nothing.
     */
    @Override
    protected void performUpdateCheck() {

    }

    /**
     * Loads the thumbnail off the main thread, then always calls showData, with a placeholder
     * image when loading fails, so the detail views appear even without a thumbnail.
     */
    private void downloadThumb() {
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {

            @Override
            protected Result doInBackground(Void... arg0) {
                CommonUtils.logInfo(LOG_TAG, "[AsyncTask::doInBackground] "+ this);
                // A null result leads to the placeholder in onPostExecute.
                if (mContentDetail == null || mContentDetail.getThumb() == null) {
                    return null;
                }

                CommonUtils.logDebug(LOG_TAG, "[downloadThumb]-start load " + "thumb");
                Result data  = new Result();
                try {
                    // The image is cached to a file and then decoded scaled to DETAIL_THUMB_SIZE;
                    // the caching helper reports full storage through a marker string rather than
                    // an exception.
                    String cachedPath = ImageUtils.cachePublicImageRetry(getApplicationContext(), mContentDetail.getThumb(),Constants.getSdcardCacheOthersFolder(getApplicationContext()));
                    if(TextUtils.equals(cachedPath,"isFullSDcard")){
                        showFullSDCardMessage();
                        return null;
                    }
                    Bitmap bitmap = ImageUtils.resizePhotoFromLocalFile(cachedPath, GalapagosApplication.DETAIL_THUMB_SIZE, null);
                    data.setResult(bitmap);
                } catch (ConnectException e) {
                    ErrorTableUtils.setDialogWithErrorCode(DetailContentActivity.this, "expectedErrorCode", false);
                } catch (NotFoundException e) {
                } catch (NoNetworkException e) {
                    ErrorTableUtils.setDialogWithErrorCode(DetailContentActivity.this, "expectedErrorCode", false);
                } catch (OutOfMemoryError e) {
                    LogUtils.logOufOffMemoryError();
                }
                return data;
            }

            @Override
            protected void onPostExecute(Result data) {
                CommonUtils.logInfo(LOG_TAG, "[AsyncTask::onPostExecute] " + this);

                // View updates are skipped when the activity was destroyed while the image loaded.
                if (mIsDestroy) {
                    return;
                }

                CommonUtils.logDebug(LOG_TAG, "[downloadThumb]-Finish load " +
                        "thumb");

                if (data == null || data.getResult() == null) {
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // inPurgeable lets the placeholder's pixel data be reclaimed under memory
                        // pressure on the older platforms that honor this flag.
                        opt.inPurgeable = true;
                        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.loading, opt);
                        mIvThumb.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                    showData();
                    return;
                }
                mBitmapThumb = (Bitmap) data.getResult();

                if (mBitmapThumb != null) {
                    mIvThumb.setImageBitmap(mBitmapThumb);
                    CommonUtils.logDebug(LOG_TAG, "[downloadThumb]-Finish " +
                            "update view of thumb");
                } else {
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inPurgeable = true;
                        Bitmap bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                R.drawable.loading, opt);
                        mIvThumb.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                }
                showData();
            }
        };

        // From HONEYCOMB the task runs on the thread pool, so it does not queue behind other
        // AsyncTasks on the serial executor.
        if (DeviceInfo.getDeviceInfo(getApplicationContext()).getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Fills each detail view from mContentDetail; it needs mContentDetail to be set and is reached
     * only through showData.
     */
    private void updateViews() {
        if (!DeviceInfo.getDeviceInfo(this).isFP()) {
            layoutForScreenShotGallery();
        }

        mTvTile.setText(mContentDetail.getTitle());
        if (mTvCopyright != null) {
            mTvCopyright.setText(mContentDetail.getCopyrightName());
        }

        // price
        String price = mContentDetail.getPrice();
        // An empty or "0" price shows the free label instead of a number.
        if (TextUtils.isEmpty(price) || TextUtils.equals(price, "0")) {
            mTvPrice.setText(R.string.UI_DETAIL_18);
        } else {
            mTvPrice.setText("" + mContentDetail.getPrice());
        }

        // Ad point
        int mGiftPoint = mContentDetail.getGiftPoint();

        // Gift points are shown only when positive, as the number followed by two suffix strings;
        // -1 or 0 hides the line.
        if (mGiftPoint != -1 && mGiftPoint > 0) {
            StringBuilder text = new StringBuilder();
            text.append(String.valueOf(mGiftPoint));
            text.append(getApplicationContext().getResources().getString(
                    R.string.ad_point_p_message));
            text.append(getApplicationContext().getResources().getString(
                    R.string.ad_point_present_message));
            CharSequence textSequence = text.toString();
            mTvAdPoint.setText(textSequence);
        } else {
            mTvAdPoint.setVisibility(View.GONE);
        }

        // file size
        String size = mContentDetail.getFileSize();
        mTvFileSize.setText(size);
        mTvDescription.setText(mContentDetail.getDescription());

        // Content with an embedded page shows it in the movie WebView: on FP the page replaces the
        // screenshots and description, and on other devices the whole scroll view is hidden.
        if (mContentDetail.hasEmbededWebViewURL()) {
            String url = mContentDetail.getEmbededWebViewURL();
            mMovieWebView.setVisibility(View.VISIBLE);
            setWebViewProperty(url);
            if (DeviceInfo.getDeviceInfo(this).isFP()) {
                ((LinearLayout) findViewById(R.id.detail_content_ll_screenshots_fp)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.detail_content_tv_descripton)).setVisibility(View.GONE);
                LinearLayout movieLayout = (LinearLayout) findViewById(R.id.detail_content_webview_layout);
                movieLayout.setVisibility(View.VISIBLE);
                // FP devices get the soft-key scroll guide with or without a page;
                // dispatchKeyEvent remaps keys only while mFpApiWrapper is set.
                mFpApiWrapper = new FpApiWrapper();
                mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
            } else {
                mScrollView.setVisibility(View.GONE);
            }
        } else {
            if (DeviceInfo.getDeviceInfo(this).isFP()) {
                mFpApiWrapper = new FpApiWrapper();
                mFpApiWrapper.showSoftkeyGuidePageScrollButton(getWindow());
            }
        }

        // The button text is decided before screenshots, banners and the share button are set up.
        updateButtonText();

        if (!DeviceInfo.getDeviceInfo(this).isFP()) {
            initScreenShots();
        } else {
            initScreenShotsFp();
        }

        initBannerView();
        initShareImage();
    }

    /**
     * Configures the movie WebView: page progress feeds the activity progress, WebViewUtils
     * enables or disables JavaScript for the URL, and any SSL error cancels the load after a
     * toast.
     */
    private void setWebViewProperty(final String url) {
        mMovieWebView.getSettings().setLoadsImagesAutomatically(true);
        mMovieWebView.setFocusable(true);
        mMovieWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView progress runs from 0 to 100 and the activity progress scale from 0 to
                // 10000, so 45 becomes 4500.
                DetailContentActivity.this.setProgress(newProgress * 100);  // set progress
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        WebViewUtils.toggleJavascriptEnabled(mMovieWebView, url);

        // To callback onReceivedError, set WebViewClient
        ShShowWebViewClient shShowWebViewClient = new ShShowWebViewClient(DetailContentActivity.this, mMovieWebView, null) {
            @Override
            public void onReceivedSslError(WebView view,  SslErrorHandler handler, SslError error) {
                Toast.makeText(DetailContentActivity.this, "サイトのセキュリティ証明書の信頼性が低いため、接続を終了しました", Toast.LENGTH_SHORT).show();
                // Cancelling the handler stops the page from loading over the failed connection.
                handler.cancel();
            }
        };

        mMovieWebView.setWebViewClient(shShowWebViewClient);
        mMovieWebView.loadUrl(url);
    }

    /**
     * Builds the views, swaps the progress indicator for the content, and on FP moves focus to the
     * download button and, 50 ms later, sizes the page area and decides whether to show the FP
     * button.
     */
    public void showData() {
        updateViews();
        findViewById(R.id.detail_content_main_ln).setVisibility(View.VISIBLE);
        findViewById(R.id.detail_content_progress).setVisibility(View.GONE);

        if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            initMoveFocusFp();
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    showDownloadBtnIfNeededFp();
                }
            };
            // The delay lets the views just made visible go through layout first; heights read
            // before layout are 0.
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * Chooses the button label and mode: downloadable media kinds show the download label and
     * streaming video its own label, with only the text set so mIsDownloaded keeps its value, page
     * kinds open, and the rest are treated as apps or files whose state on the device decides the
     * mode.
     */
    private void updateButtonText() {
        if (mContentDetail.isWordArt() || mContentDetail.isDLDictionary() || mContentDetail.isWallPaper()
                || mContentDetail.is3DWallPaper() || mContentDetail.isFeelUXWallPaper()) {
            mBtDownload.setText(R.string.UI_DETAIL_01);
            if (DeviceInfo.getDeviceInfo(this).isFP()) {
                mBtDownloadFp.setText(R.string.UI_DETAIL_01);
            }
        } else if (mContentDetail.isVideoStreaming()) {
            mBtDownload.setText(R.string.UI_DETAIL_02);
            if (DeviceInfo.getDeviceInfo(this).isFP()) {
                mBtDownloadFp.setText(R.string.UI_DETAIL_02);
            }
        } else if (mContentDetail.isWebView() || mContentDetail.isWebViewStandard() || mContentDetail.isBrowser()
                || mContentDetail.isCCT()) {
            setButtonMode(BUTTON_MODE_OPEN);
        } else {
            // The binary data holds the package name and an optional class name; index 0 is the
            // package and index 1 the class.
            String[] mPackageNameAndClass = CommonUtils.getPackageAndClassName(mContentDetail.getBinaryData());
            String pkg = mPackageNameAndClass[0];
            String cls = mPackageNameAndClass[1];

            // Check content ineligible SW Update.
            if (pkg.equalsIgnoreCase(this.getPackageName()) && !DeviceInfo.getDeviceInfo(this).isFP()) {
                setButtonMode(BUTTON_MODE_DOWNLOAD);
                mBtDownload.setEnabled(false);
                mBtDownload.setTextColor(getResources().getColor(R.color.ui_detail_downloadbtn_disable_color));
                BitmapDrawable bm = new BitmapDrawable(BitmapFactory.decodeResource(
                        getApplicationContext().getResources(), R.drawable.btn_action_disable));
                mBtDownload.setBackgroundDrawable(bm);
                mBtDownload.setTextColor(getResources().getColor(R.color.ui_detail_downloadbtn_disable_color));
                return;
            }

            if (CommonUtils.isInstalledPackage(getApplicationContext(), pkg)) {

                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(pkg, 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                // A failed package info lookup uses UNKNOWN_CODE (-3), which is lower than each
                // server code used here; for example, installed 12 and server 15 gives update,
                // while installed 15 and server 15 falls through to the checks below.
                int versionCodeInstalledApp = packageInfo != null ? packageInfo.versionCode : UNKNOWN_CODE;
                int versionCodeServer = mContentDetail.getVersionCode();

                if (versionCodeInstalledApp < versionCodeServer) { // if needed update app
                    setButtonMode(BUTTON_MODE_UPDATE);
                } else {
                    // Server codes -1 and -2 take effect once the installed version is not older;
                    // they force the update or market button instead of open.
                    if (versionCodeServer == FORCE_MARKET_UPDATE) {
                        setButtonMode(BUTTON_MODE_UPDATE);
                    } else if (versionCodeServer == FORCE_MARKETE_GO) { // force market GO
                        setButtonMode(BUTTON_MODE_MARKET);
                    }
                    // download font manager or font content
                    else if (pkg.equalsIgnoreCase(FONT_MANAGER_PACKAGE_NAME) || mContentDetail.isDLFont()) {
                        setButtonMode(BUTTON_MODE_OPEN);
                    } else if (isHomeAppPackage(pkg)) {
                        setButtonMode(BUTTON_MODE_ALREADY_INSTALLED);
                        mBtDownload.setEnabled(false);
                        mBtDownload.setBackgroundResource(R.drawable.btn_launch_disabled);
                        mBtDownload.setTextColor(getResources().getColor(R.color.ui_detail_downloadbtn_disable_color));

                        if (DeviceInfo.getDeviceInfo(this).isFP()) {
                            mBtDownloadFp.setEnabled(false);
                            mBtDownloadFp.setBackgroundResource(R.drawable.btn_launch_disabled);
                            mBtDownloadFp.setTextColor(getResources().getColor(R.color.ui_detail_downloadbtn_disable_color));
                        }
                    } else {
                        // open only if the package has a launchable main activity
                        boolean hasPackages = false;
                        // Open is offered only if a MAIN activity resolves for the package, or for
                        // the named class when one is given; otherwise the button offers download
                        // again.
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.setPackage(pkg);
                        if (cls != null && !cls.isEmpty()) {
                            intent.setClassName(pkg, cls);
                        }
                        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
                        if (null != list && list.size() > 0) {
                            hasPackages = true;
                        }
                        setButtonMode(hasPackages ? BUTTON_MODE_OPEN : BUTTON_MODE_DOWNLOAD);
                    }

                }
            } else {
                // Not installed: a file already present in the save location makes the content
                // openable, and its path and MIME type are kept for the open action.
                mItemPath = getItemPath();
                mMimeType = getItemMimeType(mItemPath);
                CommonUtils.logDebug(LOG_TAG, "mItemPath = "+ mItemPath +" mMimeType = "+ mMimeType);
                if (!TextUtils.isEmpty(mItemPath)) {
                    setButtonMode(BUTTON_MODE_OPEN);
                } else {
                    setButtonMode(BUTTON_MODE_DOWNLOAD);
                }
            }
        }
    }

    /**
     * Returns the path of an already downloaded file, or "" if there is none. For compressed
     * content the save path is a folder and the first name listed in it is used; otherwise the
     * file is the save path plus the content id, for example "/dl/" and "123" give "/dl/123". No
     * separator is added between the parts.
     */
    private String getItemPath() {
        String contentId = mContentDetail.getId();
        String savePath = mContentDetail.getSavePath();
        String itemPath="";
        if (mContentDetail.isCompressedFile()) { // get first file name when
            // dowloaded zip file
            File file = new File(savePath);
            if (!file.exists()) {
                return itemPath;
            }

            // File.list returns null when the path is not a readable directory; that and an empty
            // folder both mean nothing has been downloaded.
            String[] items = file.list();
            if (items == null || items.length <= 0) {
                return itemPath;
            }

            itemPath = savePath + items[0];
        } else {
            itemPath = savePath + contentId;
            if (!new File(itemPath).exists()) {
                itemPath = "";
                return itemPath;
            }
        }

        return itemPath;
    }

    /**
     * Maps the lowercased file extension to a MIME type, for example "/a/Pic.JPG" gives
     * "image/jpeg"; a null path gives null and an unknown extension gives "".
     */
    private String getItemMimeType(String path) {
        if (path == null) {
            return null;
        }

        String mimeType = "";
        String pathName = path.toLowerCase();

        if (pathName.endsWith(".jpg") || pathName.endsWith(".jpeg")) {
            mimeType = "image/jpeg";
        } else if (pathName.endsWith(".png")) {
            mimeType = "image/png";
        } else if (pathName.endsWith(".bmp")) {
            mimeType = "image/bmp";
        } else if (pathName.endsWith(".gif")) {
            mimeType = "image/gif";
        } else if (pathName.endsWith(".mpo")) {
            mimeType = "image/mpo";
        } else if (pathName.endsWith(".wmv")) {
            mimeType = "video/x-ms-wmv";
        } else if (pathName.endsWith(".mp4")) {
            mimeType = "video/mp4";
        } else if (pathName.endsWith(".iwn")) {
            mimeType = "application/x-iwnn";
        } else { // others
            mimeType = "";
        }

        return mimeType;
    }

    /**
     * Puts the label at index mode of BUTTON_MODE_RESES on the main button and, on FP, on the FP
     * button, and records whether the content counts as downloaded.
     */
    private void setButtonMode(int mode) {
        if (mode < BUTTON_MODE_DOWNLOAD && BUTTON_MODE_RESES.length <= mode) {
            return ;
        }

        mBtDownload.setText(BUTTON_MODE_RESES[mode]);
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            mBtDownloadFp.setText(BUTTON_MODE_RESES[mode]);
        }

        // for button
        if (mode == BUTTON_MODE_OPEN) {
            // Only open mode sends the next click to the after-download actions.
            mIsDownloaded = true;
        } else {
            mIsDownloaded = false;
        }
    }

    // screen shot
    private void initScreenShots() {
        // With no previews the gallery frame is hidden; otherwise an adapter is bound and the
        // thumbnail downloader is started, which startScreenShotDownloader also hands to the
        // adapter.
        if (mContentDetail.getPrevies() == null || mContentDetail.getPrevies().size() == 0) {
            findViewById(R.id.detail_content_gl_screenshots_fr).setVisibility(View.GONE);
            return;
        }

        mScreenShotAdapter = new ScreenShotsAdapter(getApplicationContext(), mContentDetail.getPrevies());
        mGlScreenShots.setAdapter(mScreenShotAdapter);
        startScreenShotDownloader();
    }

    private void initScreenShotsFp() {
        if (mContentDetail.getPrevies() == null || mContentDetail.getPrevies().size() == 0) {
            findViewById(R.id.detail_content_ll_screenshots_fp).setVisibility(View.GONE);
            return;
        }

        // The FP adapter is also stored in mScreenShotAdapter, so the shared thumbnail listener
        // and downloader setup work on both layouts.
        ScreenShotsAdapterFp screenShotsAdapterFp = new ScreenShotsAdapterFp(getApplicationContext(), mContentDetail.
                getPrevies());
        mGlScreenShotsFp.setAdapter(screenShotsAdapterFp, mGlScreenShotsFp, this);
        mScreenShotAdapter = screenShotsAdapterFp;
        startScreenShotDownloader();
    }

    /**
     * Sets up the banner strip: a click needs a network connection and opens the banner's target
     * through transitScreen, built from the clicked view's holder, and loaded banner images are
     * delivered to onFinishDownloadBannerListener.
     */
    private void initBannerView() {
        if (mContentDetail.getBanner() == null || mContentDetail.getBanner().size() == 0) {
            mBannerListView.setVisibility(View.GONE);
            return;
        }

        mBannerListView.initView(mContentDetail.getBanner());
        mBannerListView.setDownloadListener(onFinishDownloadBannerListener);
        mBannerListView.setOnItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkConnected(getApplicationContext())) {
                    mDialogManager.show_ui_error_18();
                    return;
                }

                BannerListView.BannerViewHolder holder = (BannerListView.BannerViewHolder) v.getTag();
                // A view without a holder tag is ignored.
                if (holder == null) {
                    return;
                }
                TransitionObject object = new TransitionObject(holder.mId,
                        holder.mContentTitle,
                        holder.mBinaryData,
                        holder.mSubData,
                        holder.mContentType,
                        holder.mNeedAuth,
                        holder.mGiftPoint,
                        holder.mScoringTarget);
                transitScreen(object, true, null);
            }
        });
        mBannerListView.startDownloader(false);
    }

    /**
     * Picks the first share entry whose kind is 0, and shows the button only if that entry has a
     * URL; with no kind-0 entry the index stays at SHAREINFO_INIT_POS and the button is hidden.
     */
    private void initShareImage() {
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            return;
        }
        if (mContentDetail == null || mContentDetail.getShareInfos() == null || mContentDetail.getShareInfos().size() == 0) {
            mShareImage.setVisibility(View.GONE);
            return;
        }
        mShareInfoPos = -1;
        for (int index=0; index< mContentDetail.getShareInfos().size(); index++) {
            if (mContentDetail.getShareInfos().get(index).getShareKind() == 0) {
                if (mContentDetail.getShareInfos().get(index).getShareUrl() == null) { // no share URL, hide the share button
                    mShareImage.setVisibility(View.GONE);
                    break;
                } else {
                    mShareInfoPos = index;
                    mShareImage.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        if (mShareInfoPos == (SHAREINFO_INIT_POS)) {
            mShareImage.setVisibility(View.GONE);
        }
    }

    /**
     * Passes a finished banner image, given as a position and value, to the banner list.
     */
    public void updateBannerView(PosValue value) {
        mBannerListView.updateView(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mIsOutOfMemory) {
            return;
        }
    }

    /**
     * Runs on each start: highlights the matching tab, resumes app indexing and analytics, resumes
     * the movie WebView, and, once detail data exists, refreshes the button state and restarts the
     * downloaders that onStop stopped, since the installed state may have changed meanwhile.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Identifies this screen to the base class's tab focus with content type 3, the content id
        // and the genre, or -1 when no genre was given.
        TopDragItem data = new TopDragItem();
        data.setContentType(3);
        data.setBinaryData(mContentId);
        if (mGenreId == null || mGenreId.equals("")) {
            data.setGenreId(-1);
        } else {
            // new Integer throws NumberFormatException if the genre id is not numeric.
            data.setGenreId(new Integer(mGenreId));
        }

        super.RequestFocusTabItem(data);

        CommonUtils.startAppIndexing(mAppIndexClient, mAppIndexTitle, mAppIndexAppUrl, mAppIndexWebUrl);

        GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(this);
        ganalytics.setMetaViewActionFrom(getIntent());

        // Only a start after data has loaded counts as a resume page view; for example, the path
        // "genre/5/Games/popular" sets place GENRE, place2 POPULAR and genre "5"/"Games".
        if (resumeStart && mContentDetail != null) {
            if (mPath != null) {
                String[] pathes = mPath.split("/");
                if (pathes[0].equals("genre")) {
                    ganalytics.setPlace1(Place1.GENRE);
                    if (pathes.length > 3) {
                        if (pathes[3].equals("detail")) {
                            ganalytics.setPlace2(Place2.NONE);
                        } else if (pathes[3].equals("new")) {
                            ganalytics.setPlace2(Place2.NEW);
                        } else if (pathes[3].equals("popular")) {
                            ganalytics.setPlace2(Place2.POPULAR);
                        } else if (pathes[3].equals("category")) {
                            ganalytics.setPlace2(Place2.CATEGORY);
                        }
                    }
                    ganalytics.setGenre(pathes[1], pathes[2]);
                } else if (pathes[0].equals("new")) {
                    ganalytics.setPlace1(Place1.NEW);
                } else if (pathes[0].equals("search")) {
                    ganalytics.setPlace1(Place1.SEARCH);
                } else if (pathes[0].equals("top")) {
                    ganalytics.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
                    ganalytics.setPlace1(Place1.TOP);
                } else if (pathes[0].equals("top_sp")) {
                    ganalytics.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
                    ganalytics.setPlace1(Place1.TOP_SP);
                } else if (pathes[0].equals("top_pd")) {
                    ganalytics.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
                    ganalytics.setPlace1(Place1.TOP_PD);
                } else if (pathes[0].equals("top_uf")) {
                    ganalytics.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
                    ganalytics.setPlace1(Place1.TOP_UF);
                } else if (pathes[0].equals("top_ej")) {
                    ganalytics.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
                    ganalytics.setPlace1(Place1.TOP_EJ);
                } else if (pathes[0].equals("w_top")) {
                    ganalytics.setMetaViewAction(GoogleAnalytics2.TrackingAction.VIEW);
                    ganalytics.setPlace1(Place1.TOP);
                    // w_top is reported as TOP, and the stored path is replaced by that place's
                    // string.
                    mPath = ""+Place1.TOP;
                }
                resumeEnd = false;
            }
            ganalytics.setDetail(true);
            ganalytics.setContent(mContentDetail.getId(), mContentDetail.getTitle());
            String title = "/detail/" + mContentDetail.getTitle();
            ganalytics.trackResumePV(mPath, title, mContentId);
        } else {
            // On the first start, or while no detail is loaded, the path comes from the analytics
            // singleton so a later resume can parse it.
            ganalytics.setDetail(false);
            mPath = ganalytics.getPlaceFull();
        }

        resumeStart = true;

        if (mMovieWebView != null) {
            // Pairs with the onPause in onStop.
            mMovieWebView.onResume();
        }

        if (mIsOutOfMemory) {
            return;
        }

        if (!hasSDCard()) {
            return;
        }

        if (!DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            LinearLayout focusTarget = (LinearLayout) findViewById(R.id.linearLayout_focus_detail);
            if (focusTarget != null) {
                focusTarget.requestFocus();
            }
        }

        if (mContentDetail == null) {
            CommonUtils.logWarn(LOG_TAG, "return mContentDetail is null");
            return;
        }

        // Refreshed on every start because an app or file may have been installed or removed while
        // the screen was stopped.
        updateButtonText();

        startScreenShotDownloader();

        startBannerDownloader();

    }

    /**
     * Restarts banner loading only when the banner list has no downloader.
     */
    private void startBannerDownloader() {
        if (mBannerListView != null) {
            if (mBannerListView.getDownloader() == null) {
                mBannerListView.startDownloader(false);
            }
        }
    }

    /**
     * Requests the detail record; on success it keeps the screen content, rejects content without
     * binary data or with an unexpected save location, and then loads the thumbnail, which in turn
     * builds the views.
     */
    private void getContentDetail() {
        GalapagosApplication.mGalapagosService.getContentDetail(mContentId, new AsyncTaskListener() {

            @Override
            public void onNotify(Result data) {
                // check error result
                if (hasErrorInResult(data, true)) {
                    // hasErrorInResult takes care of showing the error; only the progress
                    // indicator is hidden here.
                    findViewById(R.id.detail_content_progress).setVisibility(View.GONE);
                    return;
                }

                CommonUtils.logDebug(LOG_TAG, "Finish getContentdetail");

                if (data != null && data.getResult() != null) {
                    mDetailScreenContent = (DetailScreenContent) data.getResult();
                    mContentDetail = mDetailScreenContent.getContentDetail();
                    // Missing binary data closes the screen after a toast.
                    if(mContentDetail.getBinaryData() == null){
                        Toast.makeText(getApplicationContext(), getString(R.string.contents_not_exist), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Check save path of the content
                    String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    boolean isInvalidSaveFolder = false;
                    // APK content must carry the expected scheme URL prefix and other content must
                    // save under external storage; either failure shows a connection error dialog
                    // and leaves the screen without views.
                    if (mContentDetail.isDownloadApk()) {
                        isInvalidSaveFolder = !mContentDetail.getSchemeUrl().startsWith("smsawis://www.maker.example/");
                    } else {
                        isInvalidSaveFolder = !mContentDetail.getSavePath().startsWith(sdCardPath);
                    }
                    if (mContentDetail != null && isInvalidSaveFolder) {
                        CommonUtils.logError(LOG_TAG,
                                new StringBuilder().append("[isAvailableMemory] Save path of the content does not start with ")
                                        .append(mContentDetail.isDownloadApk() ? "smsawis://www.maker.example/: " + mContentDetail.getSchemeUrl() : "/mnt/sdcard/: " + mContentDetail.getSavePath()).toString());
                        mDialogManager.showConnectionErrorDialog("", true);
                        return;
                    }

                    downloadThumb();
                }

                // Reports the page view and starts app indexing with the values from the record.
                if (mContentDetail != null) {
                    GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(DetailContentActivity.this);
                    ganalytics.setDetail(true);
                    ganalytics.setContent(mContentDetail.getId(), mContentDetail.getTitle());
                    ganalytics.trackPV();
                    mAppIndexTitle = mContentDetail.getAppIndexTitle();
                    mAppIndexAppUrl = mContentDetail.getAppIndexAppUrl();
                    mAppIndexWebUrl = mContentDetail.getAppIndexWebUrl();
                    CommonUtils.startAppIndexing(mAppIndexClient, mAppIndexTitle, mAppIndexAppUrl, mAppIndexWebUrl);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Ends indexing, pauses the WebView, drops the gallery and full-size bitmaps, stops the
        // active preview downloader and cancels the banner timer; onStart restarts the
        // downloaders.
        CommonUtils.endAppIndexing(mAppIndexClient, mAppIndexTitle, mAppIndexAppUrl, mAppIndexWebUrl);
        super.onStop();
        // webview onPause
        if (mMovieWebView != null) {
            mMovieWebView.onPause();
        }

        if (mGlScreenShots != null) {
            // Resets the bitmaps of each gallery child currently attached.
            for (int i = 0; i < mGlScreenShots.getChildCount(); i++) {
                View view = mGlScreenShots.getChildAt(i);
                mScreenShotAdapter.resetBitmaps(view);
            }
        }

        if (mIvLagerImage != null) {
            mIvLagerImage.setImageBitmap(null);
        }

        stopDownloader();
        clearTimers(mTimer);
    }

    /**
     * cancel stops future runs and purge removes cancelled tasks from the timer's queue; a null
     * timer is ignored.
     */
    private void clearTimers(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView, the thumbnail bitmap and the folder of cached large images, and
        // resets the shared download state in DownloaderApplication.
        super.onDestroy();
        GalapagosApplication.ditailContentDisplay_x = 0;

        if (mMovieWebView != null) {
            mMovieWebView.stopLoading();
            mMovieWebView = null;
        }
        if (mIvThumb != null) {
            mIvThumb.setImageBitmap(null);
        }

        if (mBitmapThumb != null) {
            // The thumbnail is detached from its ImageView before recycle, so the view does not
            // draw a recycled bitmap.
            mBitmapThumb.recycle();
            mBitmapThumb = null;
        }
        if (mIvLagerImage != null) {
            mIvLagerImage.setImageBitmap(null);
        }

        clearTimers(mTimer);

        // delete cache data
        String path = Constants.getSdcardCacheLargeImageFolder(getApplicationContext());
        CommonUtils.deleteCacheData(path);
        DownloaderApplication.getInstance().reset();
    }

    // start image screenshot downloader
    private void startScreenShotDownloader() {
        // Starts the downloader for the current mode unless it is already running; nothing happens
        // while paused or without previews.
        if (mIsPause) {
            return;
        }

        if (mContentDetail == null || mContentDetail.getPrevies() == null ||
                mContentDetail.getPrevies().size() == 0) { // not need load
                                                           // screenshot
            return;
        }

        // Thumbnail mode keeps up to 10 small images cached and shows the action bar and tabs.
        if (!mIsShowLagerImage) { // for small image
            if (mDownloaderForSmallImage == null) {
                mDownloaderForSmallImage = new DownloaderPreview(getApplicationContext(),
                        onFinishDownloadForSmallImage, mContentDetail.getPrevies(),
                        NUMBER_CACHE_SMALL_IMAGE, GalapagosApplication.DETAIL_SMALL_IMAGE_SIZE, true, true, true, false);
                if (DeviceInfo.getDeviceInfo(getApplicationContext()).
                        getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    mDownloaderForSmallImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mDownloaderForSmallImage.execute();
                }
            }
            // The adapter is handed the current downloader each time, including one that was
            // already running.
            if (mScreenShotAdapter != null) {
                mScreenShotAdapter.setDownloader(mDownloaderForSmallImage);
            }

            findViewById(R.id.action_bar_ln).setVisibility(View.VISIBLE);
            setTabMenuVisibility(View.VISIBLE);

        } else { // for big image
            // Full-size mode keeps up to 6 large images in their own cache folder, which onDestroy
            // deletes, and hides the action bar and tabs.
            if (mDownloaderForLagerImage == null) {
                mDownloaderForLagerImage = new DownloaderPreview(getApplicationContext(),
                        onFinishDownloadForLagerImage,
                        mContentDetail.getPrevies(),
                        NUMBER_CACHE_LAGER_IMAGE, GalapagosApplication.DETAIL_LARGE_IMAGE_SIZE,
                        false, false, true, false);
                mDownloaderForLagerImage.setCachePath(Constants.getSdcardCacheLargeImageFolder(
                        getApplicationContext()));
                // The visible range is the selected position alone, so that is the image
                // requested.
                mDownloaderForLagerImage.setVisiblePos(mCurrentPosSelected, mCurrentPosSelected);
                if (DeviceInfo.getDeviceInfo(getApplicationContext()).
                        getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                    mDownloaderForLagerImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mDownloaderForLagerImage.execute();
                }
            }

            findViewById(R.id.action_bar_ln).setVisibility(View.GONE);
            setTabMenuVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // On FP with the scroll guide set up and the page visible, two hardware key codes are
        // turned into page down and page up on the WebView, which gets focus first.
        if (DeviceInfo.getDeviceInfo(this).isFP() && mFpApiWrapper != null &&
                mMovieWebView != null && mMovieWebView.getVisibility() == View.VISIBLE) {
            int keycode = event.getKeyCode();
            int keyAction = event.getAction();
            // FP guide keys scroll the web view page by page
            switch (keycode) {
            case 134:
                if (!mMovieWebView.isFocused()) {
                    mMovieWebView.requestFocus();
                }
                mMovieWebView.dispatchKeyEvent(new KeyEvent(keyAction, KeyEvent.KEYCODE_PAGE_DOWN));
                return true;
            case 133:
                if (!mMovieWebView.isFocused()) {
                    mMovieWebView.requestFocus();
                }
                mMovieWebView.dispatchKeyEvent(new KeyEvent(keyAction, KeyEvent.KEYCODE_PAGE_UP));
                return true;
            default :
                return super.dispatchKeyEvent(event);
            }
        }

        // In the full-size viewer, left and right keys page through the images.
        if (mIsShowLagerImage) {
            dispatchKeyEventLargeScreenShot(event);
        }

        // arrow key, move focus always
        if (mDownloaderForLagerImage != null && CommonUtils.isArrowkey(event.getKeyCode())) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs for both down and up events: only ACTION_DOWN changes the position, clamped to
     * 0..size-1, but the image is refreshed for every event, and on FP the matching gallery cell
     * takes focus.
     */
    private void dispatchKeyEventLargeScreenShot(KeyEvent event) {
        if (mContentDetail == null || mContentDetail.getPrevies().size() == 0 || mDownloaderForLagerImage == null) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN
                && mCurrentPosSelected < mContentDetail.getPrevies().size() - 1) {
            mCurrentPosSelected++;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
                && mCurrentPosSelected > 0) {
            mCurrentPosSelected--;
        }

        // update image
        mDownloaderForLagerImage.setVisiblePos(mCurrentPosSelected, mCurrentPosSelected);
        updateLagerImage();
        if (DeviceInfo.getDeviceInfo(this).isFP()) {
            mGlScreenShotsFp.getFrameLayout(mCurrentPosSelected).requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only logs focus states while the gallery is focused; the key always goes on to the base
        // class.
        int action = event.getAction();

        if (action == KeyEvent.ACTION_DOWN) {
            if (mGlScreenShots != null && mGlScreenShots.isFocused()) {
                CommonUtils.logInfo(LOG_TAG, "*********************************************");
                CommonUtils.logDebug(LOG_TAG, "button focus = " + mBtDownload.isFocused());
                CommonUtils.logDebug(LOG_TAG, "gallery = " + mGlScreenShots.isFocused());
                CommonUtils.logDebug(LOG_TAG, "scroll focus = " +
                        findViewById(R.id.detail_content_scroll).isFocused());
                CommonUtils.logDebug(LOG_TAG, "banner focus = " + mBannerListView.isFocused());
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops and forgets only the downloader matching mIsShowLagerImage, so a caller switching
     * modes must call it before changing the flag.
     */
    private void stopDownloader() {
        if (mIsShowLagerImage) {
            if (mDownloaderForLagerImage != null) {
                mDownloaderForLagerImage.stop();
                mDownloaderForLagerImage = null;
            }
        } else {
            if (mDownloaderForSmallImage != null) {
                mDownloaderForSmallImage.stop();
                mDownloaderForSmallImage = null;
            }
        }
    }

    /**
     * Shows the selected image only if it is already cached; otherwise the progress indicator
     * stays and the full-size listener calls this again when the image arrives.
     */
    private void updateLagerImage() {

        if (mDownloaderForLagerImage == null) {
            return;
        }

        Bitmap bitmap = mDownloaderForLagerImage.getBitmapFromCache(mCurrentPosSelected);
        if (bitmap != null) {
            findViewById(R.id.detail_content_progressbar_lagerimage).setVisibility(View.GONE);
            mIvLagerImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Opens the full-size viewer at the clicked preview if it has a large image: the thumbnail
     * downloader is stopped while the flag is still false, then the flag is set and the full-size
     * downloader started.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View view, int pos, long arg3) {
        List<Preview> previes = mContentDetail.getPrevies();
        if (pos < 0 || pos > previes.size()) {
            return;
        }

        if (previes.get(pos).getLagerImage() == null) {
            return;
        }

        stopDownloader();
        mIsShowLagerImage = true;
        mCurrentPosSelected = pos;
        mLlLagerImageLayout.setVisibility(View.VISIBLE);
        startScreenShotDownloader();
        updateLagerImage();

    }

    @Override
    public void onClick(View v) {
        // Handles both download buttons.
        int id = v.getId();
        switch (id) {
        case R.id.detail_content_bt_download:
        case R.id.detail_content_bt_download_fp_2:
            if (mContentDetail == null || mIsButtonPressed) {
                return;
            }

            mIsButtonPressed = true;
            // On Android Q or later, for a non-system install and content type 8,
            // PermissionController is consulted first; when its check returns true its request
            // flow runs instead of the download.
            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp() && mContentDetail.getContentType() == 8) {
                if (PermissionController.checkStorageAccessPermission(this)) {
                    PermissionController.requestStorageAccessPermission(this, PermissionController.NextScreen.DOWNLOAD, null, false);
                } else {
                    forClickDownload();
                }
            } else {
                forClickDownload();
            }
            mIsButtonPressed = false;
            break;
        }
    }

    /**
     * Entry point for the download button, also called from outside this class; it branches on
     * mIsDownloaded, which setButtonMode sets only in open mode.
     */
    public void forClickDownload() {
        if (!mIsDownloaded) { // before download
            forClickBeforeDownload();
        } else { // after download
            forClickBtnAfterDownload();
        }
    }

    /**
     * Decides how a download starts. A logged-in user downloads at once. Otherwise, content
     * without authentication and no gift value (-1) downloads at once, and with a gift value a
     * login confirmation with a skip option opens; content that needs authentication and has no
     * gift value tries auto-login and then the login screen; content that needs authentication and
     * has a gift value gets the confirmation without the skip option.
     */
    private void forClickBeforeDownload() {
        // Reset on every attempt, so gift points are requested unless the user skips login this
        // time.
        mNeedGiftRequest = true;
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());
        if (loginInfo != null && loginInfo.hasLoggedin()) {
            startDownloadContent(mContentId);
        } else {
            if (!mContentDetail.isNeedAuth()) { // if not need auth
                if (mContentDetail.getGiftPoint() == -1) {
                    startDownloadContent(mContentId);
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    ConfirmLoginDialogFragment dialog = new ConfirmLoginDialogFragment();
                    dialog.setNegativeButton(true);
                    dialog.show(fragmentManager,"Dialog");
                }
            } else if (mContentDetail.getGiftPoint() == -1) {
                // Auto-login checks the stored token again; on failure the login screen opens with
                // mFromLoginDialog set, so onActivityResult resumes the download.
                if (loginInfo != null && loginInfo.isAutoLogin()) { // enable
                                                                    // auto login
                    // check access token again
                    GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {

                        @Override
                        public void onNotify(Result data) {
                            if (data == null || CommonUtils.hasErrorInResult(data)) {
                                // login failed, ask the user to log in manually
                                mFromLoginDialog = true;
                                CommonUtils.startLoginForResult(DetailContentActivity.this, mContentId, "", false);
                                return;
                            }
                            startDownloadContent(mContentId);
                        }
                    });
                } else {
                    mFromLoginDialog = true;
                    CommonUtils.startLoginForResult(this, mContentId, "", false);
                }
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ConfirmLoginDialogFragment dialog = new ConfirmLoginDialogFragment();
                dialog.setNegativeButton(false);
                dialog.show(fragmentManager,"Dialog");
            }
        }
    }

    /**
     * The user chose to log in: with auto-login a fresh login is tried and the download starts on
     * success; otherwise, or when it fails, the login screen opens and onActivityResult resumes
     * the download.
     */
    @Override
    public void onPositiveButtonClicked() {
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());

        if (loginInfo != null && loginInfo.isAutoLogin()) { // enable auto login
            // check access token again
            GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {

                @Override
                public void onNotify(Result data) {
                    if (data == null || CommonUtils.hasErrorInResult(data)) {
                        // login failed, ask the user to log in manually
                        mFromLoginDialog = true;
                        CommonUtils.startLoginForResult(DetailContentActivity.this, mContentId, "", false);
                        return;
                    }
                    startDownloadContent(mContentId);
                }
            });
        } else {
            mFromLoginDialog = true;
            CommonUtils.startLoginForResult(this, mContentId, "", false);
        }
        mNeedGiftRequest = true;
    }

    /**
     * The user continues without logging in: the download starts and mNeedGiftRequest is cleared,
     * so the gift check in the market dialog's action, which runs on a later click, skips the
     * request.
     */
    @Override
    public void onNegativeButtonClicked(String num) {
        startDownloadContent(mContentId);
        mNeedGiftRequest = false;
    }

    /**
     * Dispatches the open action by content kind: apps and live wallpapers go through
     * CommonUtils.startApp, page kinds through transitScreen, and downloaded APK content through
     * its launch intent.
     */
    private void forClickBtnAfterDownload() {
        if (mContentDetail.isApplication()) { // contents is app
            openAppDownloadedFromAndroidMarket();
        } else if (mContentDetail.isLiveWallPaper()) { //LIVE WALLPAPER
            openAppDownloadedFromAndroidMarket();
        } else if (mContentDetail.isVideo()) {
            playVideo(mItemPath, false);
        } else if (mContentDetail.isPicture()) {
            showPicture();
        } else if (mContentDetail.isDLFont()) {
            setFont();
        } else if (mContentDetail.isWebView() || mContentDetail.isWebViewStandard() || mContentDetail.isBrowser()
                || mContentDetail.isCCT()) {
            transitScreen(new TransitionObject(mContentDetail.getId(), "",
                                               mContentDetail.getBinaryData(),
                                               mContentDetail.getSubData(),
                                               mContentDetail.getContentType(),
                                               mContentDetail.getNeedAuth(),
                                               mContentDetail.getGiftPoint(),
                                               mContentDetail.getScoringTarget()
                                               ),
                          true,
                          null); // open right now, not message via handler
        } else if (mContentDetail.isDownloadApk()) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(mContentDetail.getBinaryData());
            startActivity(intent);
        }
    }

    /**
     * After confirmation, the binary data is used as the stream URL and its MIME type is taken
     * from the extension before playing.
     */
    private void playStreamingVideo() {
        mDialogManager.show_ui_detail_13(mContentDetail.getTitle(), new Runnable() {

            @Override
            public void run() {
                mItemPath = mContentDetail.getBinaryData();
                mMimeType = getItemMimeType(mItemPath);
                CommonUtils.logDebug(LOG_TAG, "mItemPath = "+ mItemPath +" mMimeType = "+ mMimeType);
                playVideo(mItemPath, true);
            }
        },
        new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Font content needs the font manager app: if it is missing the user is offered its store
     * page, otherwise the content goes through the market flow.
     */
    private void startDownloadFont(String contentId) {
        if (!CommonUtils.isInstalledPackage(getApplicationContext(), FONT_MANAGER_PACKAGE_NAME)) {
            startDownloadFontManager(contentId);
        } else {
            startDownloadFromAndroidMarket(contentId);
        }
    }

    /**
     * Opens the market details page of the font manager package in a browser.
     */
    private class FMRunnable implements Runnable{
        public String mContentId;

        @Override
        public void run() {
            CommonUtils.launchBrowser(DetailContentActivity.this,"market://details?id="+ FONT_MANAGER_PACKAGE_NAME,null);

        }
    }

    private void startDownloadFontManager(String contentId) {
        FMRunnable fmRunnable = new FMRunnable();
        fmRunnable.mContentId = contentId;
        mDialogManager.show_ui_detail_11("", fmRunnable, null);
    }

    /**
     * Reports the download, then asks for confirmation and opens either the sub-data URL, when
     * present, or the market details page of the content's package.
     */
    private void startDownloadFromAndroidMarket(String contentId) {
        notifyDownloading();
        String title = mContentDetail.getTitle();
        if (!TextUtils.isEmpty(mContentDetail.getSubData())) {
            mDialogManager.show_ui_detail_12(title,
                             new Runnable() {
                                 @Override
                                 public void run() {
                                     CommonUtils.launchBrowser(DetailContentActivity.this, mContentDetail.getSubData(), null);
                                     GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(DetailContentActivity.this);
                                     if (ganalytics != null) {
                                         ganalytics.trackWebtoAndroidMarketEvent(mContentDetail.getSubData(), mContentDetail.getTitle());
                                     }
                                 }
                             }, null);
        } else {
            mDialogManager.show_ui_detail_02(title,
                             new Runnable() {
                                 @Override
                                 public void run() {
                                     String[] mPackageNameAndClass = CommonUtils.getPackageAndClassName(mContentDetail
                                             .getBinaryData());
                                     // The market page is built from the package name in the
                                     // binary data; the gift request is sent only when the content
                                     // has a gift value and the user did not skip login.
                                     String url = "market://details?id=" + mPackageNameAndClass[0];
                                     if (mContentDetail.getGiftPoint() != -1 && mNeedGiftRequest) {
                                         CommonUtils.logDebug(LOG_TAG, "onFinishDownload() call requestGiftDownloadPointGet _ contentid: "
                                                 + mContentId + " mGiftPoint: " + mContentDetail.getGiftPoint());
                                         GiftUtil.requestGiftDownloadPointGet(DetailContentActivity.this.getApplicationContext(), 0,
                                                 mContentId);
                                     }
                                     CommonUtils.launchBrowser(DetailContentActivity.this, url, null);
                                     GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(DetailContentActivity.this);
                                     if (ganalytics != null) {
                                         ganalytics.trackWebtoAndroidMarketEvent(url, mContentDetail.getTitle());
                                     }
                                 }
                             }, null);
        }
    }

    // streaming video is played, app contents go to the market,
    // other contents are downloaded after confirmation
    private void startDownloadContent(String contentId) {

        // Order matters: the network check comes first, streaming video returns before the storage
        // check, then free space, analytics and finally the flow for the content kind.
        if (!isNetworkConnected(true)) {
            return;
        }

        if (mContentDetail == null){
            return;
        }
        // streaming video
        if (mContentDetail.isVideoStreaming() ) {
            notifyDownloading();
            playStreamingVideo();
            return;
        }

        if (!isAvailableMemory()) {
            return;
        }
        GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(this);

        if (ganalytics != null) {

            // The first download after a tracked resume sets the detail flag again, once.
            if (!resumeEnd) {
                ganalytics.setDetail(true);
                resumeEnd = true;
            }

            ganalytics.trackDetailDownloadEvent(mContentId, mContentDetail.getTitle());
        }
        // Content type 6 is not downloaded here: font content goes to startDownloadFont and the
        // rest to startDownloadFromAndroidMarket.
        if (mContentDetail.getContentType() == 6) {
            if (mContentDetail.isDLFont()) {
                startDownloadFont(contentId);
            } else {
                startDownloadFromAndroidMarket(contentId);
            }
        } else {
            // Point-priced content needs a fresh point balance first; other content goes straight
            // to the confirmation dialog.
            if (isNeedPointContent()) { // check need point content
            // or not
                checkNeedContentPoint();
            } else { // download general content
                showDownloadDialog();
            }
        }
    }

    /**
     * check a content is need point content or not
     */
    private boolean isNeedPointContent() {

        // A price containing "P" counts as point-priced, and every non-digit is stripped to get
        // the amount, for example "1,200P" gives 1200; any other price stores -1.
        String price = mContentDetail.getPrice();

        if (price.contains(POINT_SUFIX)) {
            mNeedPoint = Integer.parseInt(price.replaceAll("[^0-9]", ""));
            return true;
        } else {
            mNeedPoint = -1;
            return false;
        }

    }

    /**
     * check a need point content
     */
    private void checkNeedContentPoint() {
        // check access token again
        GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
            // Logs in again to read the current point balance, and any error ends the flow without
            // a message; for example, 300 needed with 200 held shows the shortage message, while
            // 300 with 500 opens the point-download confirmation.
            @Override
            public void onNotify(Result data) {
                if (data == null || CommonUtils.hasErrorInResult(data)) {
                    return;
                }
                LoginInfo loginInfo = (LoginInfo) data.getResult();
                int point = loginInfo.getPoint();
                if (mNeedPoint > point) {
                    mDialogManager.showPointShortageErrorMessage(point);
                } else {
                    showDownloadDialogNeedPoint(point);
                }
            }
        });
    }

    /**
     * show download dialog when all conditions are resolve
     */
    private void showDownloadDialog() {
        // Confirmation whose positive action starts the download; the negative action does
        // nothing.
        mDialogManager.show_ui_detail_03(mContentDetail.getTitle(),

        new Runnable() {

            @Override
            public void run() {
                downloadContents();
            }
        },

        new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * if download a need point content. Show confirm dialog
     *
     * @param currentPoint current user point
     */
    private void showDownloadDialogNeedPoint(int currentPoint) {
        // Same as showDownloadDialog, but the dialog also shows the points needed.
        mDialogManager.showConfirmDownloadDialog(mContentDetail.getTitle(), mNeedPoint, new Runnable() {

            @Override
            public void run() {
                downloadContents();
            }
        },

        new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    private void downloadContents() {

        // One non-cancelable downloading dialog is reused across downloads and reset before each
        // one.
        if (mDownloadingDialog == null) {

            mDownloadingDialog = new DownloadingDialog(this, mContentDetail.getTitle(),mDialogManager);
            mDownloadingDialog.setCancelable(false);
        }
        mDownloadingDialog.resetData();

        // Shown through runOnUiThread so this works on whichever thread the confirmation or login
        // callback runs.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDownloadingDialog.show();
            }
        });
        // This activity is the listener, so progress, finish and error callbacks come back to
        // onUpdateProgress, onFinishDownload, onShowErrorMessage and onShowPromptMessage.
        DownloaderApplication.getInstance().downloadApplication(this, mContentDetail, getApplicationContext());
    }

    /**
     * Gets the content:// URI from the given corresponding path to a file
     *
     * @param context
     * @param imageFile
     * @return content Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        // Finds the media-store image row whose DATA column equals the file path and returns a
        // content URI built from that row's id; with no matching row and an existing file a row is
        // inserted and its URI returned, otherwise null. On Q or later for a non-system install
        // the path comes from DownloaderApplication's saved document, not from imageFile.
        Uri ImageUri = null;
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            String filePath = DownloaderApplication.getInstance().getSaveDocFile().getUri().getPath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // For example, row id 42 gives the external images media URI ending in "/42".
                Uri baseUri = Uri.parse("content://media/external/images/media");
                ImageUri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (DownloaderApplication.getInstance().getSaveDocFile().exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    ImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        } else {
            String filePath = imageFile.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                ImageUri = Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    ImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }
        return ImageUri;
    }

    @Override
    public void onUpdateProgress(final float percent) {
        // The dialog update is posted to the UI thread, whichever thread reports progress; the
        // float percent is truncated, so 42.7 shows as 42.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDownloadingDialog.updateDownloadProgress((int) percent);
            }
        });
    }

    /**
     * Completes a download: closes the downloading dialog, records the saved file and its MIME
     * type, consumes points and requests gift points where due, notifies the server, then posts
     * the follow-up for the content kind to mHandler.
     */
    @Override
    public void onFinishDownload() {
        if (mDownloadingDialog != null) {
            mDownloadingDialog.dismiss();
        }

        mItemPath = DownloaderApplication.getInstance().getSavePath();
        mMimeType = getItemMimeType(mItemPath);

        CommonUtils.logDebug(LOG_TAG, "mItemPath = " + mItemPath + " mMimeType = " + mMimeType);
        CommonUtils.logDebug(LOG_TAG, "Downloading complete: " + mItemPath);

        // mNeedPoint is -1 for content not priced in points, which consumePointIfNeeded ignores.
        consumePointIfNeeded(mContentId, mNeedPoint);

        CommonUtils.logDebug(LOG_TAG, "onFinishDownload() before call requestGiftDownloadPointGet _ contentid: " + mContentId
                + " mGiftPoint: " + mContentDetail.getGiftPoint());

        if (mContentDetail.getGiftPoint() != -1 && mNeedGiftRequest) {
            CommonUtils.logDebug(LOG_TAG, "onFinishDownload() call requestGiftDownloadPointGet _ contentid: " + mContentId
                    + " mGiftPoint: " + mContentDetail.getGiftPoint());
            GiftUtil.requestGiftDownloadPointGet(getApplicationContext(), 0, mContentId);
        }

        notifyDownloading();
        // Video and pictures first switch the button to open, so a later click replays or reopens
        // the file.
        if (mContentDetail.isVideo()) { // Video only
            mHandler.sendEmptyMessage(CHANGE_DOWNLOAD_BUTTON_TO_OPEN);
            mHandler.sendEmptyMessage(PLAY_VIDEO_MSG);
        } else if (mContentDetail.isPicture()) { // Image only
            mHandler.sendEmptyMessage(CHANGE_DOWNLOAD_BUTTON_TO_OPEN);
            mHandler.sendEmptyMessage(SHOW_PICTURE_MSG);
        } else if (mContentDetail.isWallPaper()) { // wallpaper
            // Logs only the file name, for example "/dir/wall.jpg" gives "wall.jpg".
            int startPos = mItemPath.lastIndexOf("/") + 1;
            StoringLogUtils.storingUsageStatus(getApplicationContext(), "download_wallpaper", mItemPath.substring(startPos));
            mHandler.sendEmptyMessage(SET_WALL_PAPER_MSG);
        } else if (mContentDetail.is3DWallPaper()) {
            mHandler.sendEmptyMessage(SET_3D_WALL_PAPER_MSG);
        } else if (mContentDetail.isWordArt()) {
            mHandler.sendEmptyMessage(SHOW_FINISH_DOWNLOAD_WORD_ART_MSG);
        } else if (mContentDetail.isDLDictionary()) {
            mHandler.sendEmptyMessage(SET_DICTATIONARY_MSG);
        } else if (mContentDetail.isFeelUXWallPaper()) {
            mHandler.sendEmptyMessage(SHOW_FINISH_DOWNLOAD_FEELUX_MSG);
        }
    }

    private void showPicture() {
        try {
            String path = "file://" + mItemPath;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), mMimeType);
            startActivity(intent);

            GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(this);
            if (ganalytics != null) {
                ganalytics.trackPlayEvent(mContentId, mContentDetail.getTitle());
            }
        } catch (ActivityNotFoundException e) {
            mDialogManager.showAppNotFoundDialog();
        }
    }

    private void playVideo(String path, boolean isStreaming) {

        GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(this);
        if (ganalytics != null && !isStreaming) {
            ganalytics.trackPlayEvent(mContentId, mContentDetail.getTitle());
        }

        if (!CommonUtils.isInstalledPackage(getApplicationContext(), VIDEO_PLAYER_PACKAGE_NAME)) {
            mDialogManager.showAppNotFoundDialog();
            return;
        }
        if (!CommonUtils.isValidURL(path)) {
            path = "file://" + path;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(VIDEO_PLAYER_PACKAGE_NAME, VIDEO_PLAYER_CLASS_NAME);
            intent.setDataAndType(Uri.parse(path), mMimeType);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mDialogManager.showAppNotFoundDialog();
        }
    }

    private void set3DWallpaper() {
        // After confirmation, launches the 3D wallpaper activity on the downloaded file with read
        // permission on its URI and a start-mode extra.
        mDialogManager.show_ui_detail_06(mContentDetail.getTitle(), new Runnable() {

            @Override
            public void run() {

                String path = "file://" + mItemPath;

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setClassName(WALLPAPER_3D_PACKAGE_NAME,
                        WALLPAPER_3D_CLASS_NAME);
                intent.putExtra("StartCrop", "jp.co.welrirel.wallpaper3d.StartMode");
                intent.setData(Uri.parse(path));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    mDialogManager.showAppNotFoundDialog();
                }
            }
        }, null);
    }

    private void setWallpaper() {
        // Shows the wallpaper dialog that UIDETAIL06Dialog builds from the downloaded file path.
        UIDETAIL06Dialog dialog = new UIDETAIL06Dialog(this, mItemPath);
        dialog.create().setCanceledOnTouchOutside(false);
        dialog.show();

    }

    // Dialog for setting the downloaded wallpaper
    public class UIDETAIL06Dialog extends AlertDialog.Builder{

        /**
         * Builder for the wallpaper dialog with a 512-pixel preview, an automatic set button, a
         * cancel button and, when the platform can build a crop-and-set intent, a manual setting
         * button. On Q or later for a non-system install each step uses DownloaderApplication's
         * saved document URI instead of the file path.
         */
        private ImageView mImageWallPaper;
        private String mWallPaperImagePath;
        private TextView mConfirmQuestion;

        /**
         * Keeps the file path and configures the whole builder at construction, so callers only
         * need to show it.
         */
        public UIDETAIL06Dialog(Activity activity,String filePath ){
            super(activity);
            mWallPaperImagePath = filePath;
            initDialog();
        }

        private void initDialog() {
            try {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.ui_detail_06_dialog, null, false);
                layout.setFocusable(false);
                layout.setFocusableInTouchMode(false);

                setIcon(DialogManager.getDialogIcon(getApplicationContext(), 1));

                setTitle(R.string.COMMON_15);

                setCancelable(true);

                mConfirmQuestion = (TextView) layout.findViewById(R.id.ui_detail_06_confirm_question_tv);
                mImageWallPaper = (ImageView) layout.findViewById(R.id.ui_detail_06_wall_paper_iv);

                // confirm question text
                String confirmText = String.format(getText(R.string.UI_DETAIL_10).toString(),
                                                   mContentDetail.getTitle());
                mConfirmQuestion.setText(confirmText);

                // image of content
                Bitmap wallPaperBitmap = null;
                // The preview comes from the document URI or from the file; a null bitmap leaves
                // the image view empty.
                if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                    wallPaperBitmap = ImageUtils.resizePhotoFromLocalFileUri(DetailContentActivity.this, DownloaderApplication.getInstance().mSaveDocFile.getUri(), 512, new BitmapFactory.Options());
                } else {
                    wallPaperBitmap = ImageUtils.resizePhotoFromLocalFile(mWallPaperImagePath, 512, new BitmapFactory.Options());
                }

                if (wallPaperBitmap != null) {
                    mImageWallPaper.setImageBitmap(wallPaperBitmap);
                }

                // The preview bitmap is recycled when the dialog is cancelled, for example by the
                // back key.
                final Bitmap b = wallPaperBitmap;
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }
                });

                // fill neutral button with auto setting mode
                setNeutralButton(R.string.wallpaper_dialog_auto, new DialogInterface.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Automatic mode streams the file into WallpaperManager, stores the file
                        // name under "setting_wallpaper" and shows a success dialog; an
                        // IOException shows the failure dialog.
                        try {
                            showProgressDialog(R.string.COMMON_22);
                            FileInputStream inputstream = null;
                            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                                inputstream = (FileInputStream) getContentResolver().openInputStream(DownloaderApplication.getInstance().mSaveDocFile.getUri());
                            } else {
                                inputstream = new FileInputStream(new File(mWallPaperImagePath));
                            }
                            WallpaperManager instance = WallpaperManager.getInstance(DetailContentActivity.this);
                            instance.setStream(inputstream);
                            inputstream.close();
                            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                                String filePath = DownloaderApplication.getInstance().getSaveDocFile().getUri().getPath();
                                int startPos = filePath.lastIndexOf("/") + 1;
                                StoringLogUtils.storingPreference(getContext(), new String[]{"setting_wallpaper"}, new String[]{filePath.substring(startPos)});
                            } else {
                                int startPos = mWallPaperImagePath.lastIndexOf("/") + 1;
                                StoringLogUtils.storingPreference(getContext(), new String[]{"setting_wallpaper"}, new String[]{mWallPaperImagePath.substring(startPos)});
                            }
                            cancelProgressDialog();
                            mDialogManager.show_ui_detail_14();
                        } catch (IOException e) {
                            mDialogManager.showSetWallPaperFailedDialog();
                        }
                    }
                });
                setNegativeButton(R.string.wallpaper_dialog_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // fill positive button with manual setting mode
                if(checkWallpaperIntent()){
                    setPositiveButton(R.string.wallpaper_dialog_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                                String filePath = DownloaderApplication.getInstance().getSaveDocFile().getUri().getPath();
                                int startPos = filePath.lastIndexOf("/") + 1;
                                StoringLogUtils.storingPreference(getContext(), new String[]{"setting_wallpaper"}, new String[]{filePath.substring(startPos)});
                                try {
                                    WallpaperManager WpManager = WallpaperManager.getInstance(DetailContentActivity.this);
                                    // Opens the platform crop-and-set screen for the document URI;
                                    // any exception shows the failure dialog.
                                    Intent CropIntent = new Intent(WpManager.getCropAndSetWallpaperIntent(DownloaderApplication.getInstance().getSaveDocFile().getUri()));
                                    startActivity(CropIntent);
                                } catch (Exception e) {
                                    mDialogManager.showSetWallPaperFailedDialog();
                                }
                            } else {
                                // From KitKat, getCropAndSetWallpaperIntent needs a content URI,
                                // obtained here from the media store; older versions send
                                // ACTION_ATTACH_DATA with that URI instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    int startPos = mWallPaperImagePath.lastIndexOf("/") + 1;
                                    StoringLogUtils.storingPreference(getContext(), new String[]{"setting_wallpaper"}, new String[]{mWallPaperImagePath.substring(startPos)});
                                    try {
                                        File f = new File(mWallPaperImagePath);
                                        Uri contentUri = getImageContentUri(getApplicationContext(), f);
                                        WallpaperManager WpManager = WallpaperManager.getInstance(DetailContentActivity.this);
                                        Intent CropIntent = new Intent(WpManager.getCropAndSetWallpaperIntent(contentUri));
                                        startActivity(CropIntent);
                                    } catch (Exception e) {
                                        mDialogManager.showSetWallPaperFailedDialog();
                                    }
                                } else {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        File f = new File(mWallPaperImagePath);
                                        intent.setData(getImageContentUri(getApplicationContext(), f));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        mDialogManager.showSetWallPaperFailedDialog();
                                    }
                                }
                            }
                        }
                    });
                }
                // The layout is attached after all buttons and listeners are configured.
                setView(layout);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
        }

        /**
         * Returns true when a crop-and-set intent can be built for the image and false when
         * building throws or yields null; before KitKat it always returns true because that path
         * uses ACTION_ATTACH_DATA.
         */
        private boolean checkWallpaperIntent(){
             if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                 try {
                     WallpaperManager wpManager = WallpaperManager.getInstance(DetailContentActivity.this);
                     Uri iUri = DownloaderApplication.getInstance().getSaveDocFile().getUri();
                     Intent intent =  wpManager.getCropAndSetWallpaperIntent(iUri);
                     if(intent != null){
                         return true;
                     }
                 } catch(Exception e){
                     return false;
                 }
             } else {
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                     try {
                         File f = new File(mWallPaperImagePath);
                         Uri contentUri = getImageContentUri(getApplicationContext(), f);
                         WallpaperManager WpManager = WallpaperManager.getInstance(DetailContentActivity.this);
                         Intent intent =  WpManager.getCropAndSetWallpaperIntent(contentUri);
                         if(intent != null){
                             return true;
                         }
                     } catch(Exception e){
                         return false;
                     }
                 }else{
                     return true;
                 }
             }
            return false;
        }
    }

    private void openAppDownloadedFromAndroidMarket() {
        // Launches the installed app through CommonUtils.startApp, passing its package and class
        // names and a transition object built from the detail record.
        String[] mPackageNameAndClass =CommonUtils.getPackageAndClassName(mContentDetail.getBinaryData());

        TransitionObject data = new TransitionObject(
                                        mContentDetail.getId(), "",
                                        mContentDetail.getBinaryData(),
                                        mContentDetail.getSubData(),
                                        mContentDetail.getContentType(),
                                        mContentDetail.getNeedAuth(),
                                        mContentDetail.getGiftPoint(),
                                        mContentDetail.getScoringTarget());
        CommonUtils.startApp(this,
                mContentId,
                mContentDetail.getTitle(), mPackageNameAndClass, data);
    }

    /**
     * Opens the font manager activity with an agreement extra and records an activate event; if
     * the app is not installed the user is offered to get it.
     */
    private void setFont() {
        if (CommonUtils.isInstalledPackage(getApplicationContext(), FONT_MANAGER_PACKAGE_NAME)) {
            Intent intent = new Intent();
            intent.setClassName(FONT_MANAGER_PACKAGE_NAME, FONT_MANAGER_CLASS_NAME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.putExtra("AgreedEscapeClose", true);
            try {
                startActivity(intent);
                GoogleAnalytics2 ganalytics = GoogleAnalytics2.getInstance(this);
                ganalytics.trackDetailActivateEvent(mContentId, mContentDetail.getTitle());
            } catch (Exception e) {
                mDialogManager.showAppNotFoundDialog();
            }
        } else {
            startDownloadFontManager(mContentId);
        }

    }

    /**
     * Opens the downloaded dictionary in the dictionary app, trying three activity targets in
     * order and showing the not-found dialog only after all three fail; with no document or no
     * item path it returns without launching anything.
     */
    private void addDic() {
        boolean launched = false;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setClassName(
                         DICTIONARY_PACKAGE_NAME,
                         DICTIONARY_CLASS_NAME);
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            if (DownloaderApplication.getInstance().mSaveDocFile == null) {
                return;
            }
            intent.setDataAndType(DownloaderApplication.getInstance().mSaveDocFile.getUri(),
                    DownloaderApplication.getInstance().mSaveDocFile.getType());
        } else {
            if (mItemPath == null || mItemPath.length() == 0) {
                return;
            }
            File baseFile = new File(mItemPath);
            // The file is shared through this app's FileProvider, whose authority is the package
            // name plus ".fileprovider", with the MIME type from its extension.
            Uri rootUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", baseFile);
            intent.setDataAndType(rootUri, mMimeType);
        }
        try {
            startActivity(intent);
            launched = true;
        } catch (ActivityNotFoundException e) {
            launched = false;
        }

        // fall back to the other dictionary activities
        if (!launched) {
            // The same intent, data included, is retargeted at the next activity.
            try {
                intent.setClassName(
                        DICTIONARY_PACKAGE_NAME,
                        DICTIONARY_CLASS_NAME2);
                startActivity(intent);
                 launched = true;
            } catch (ActivityNotFoundException e) {
                launched = false;
            }
        }

        if (!launched) {
            try {
                 intent.setClassName(
                         DICTIONARY_PACKAGE_NAME2,
                         DICTIONARY_CLASS_NAME3);
                 startActivity(intent);
                 launched = true;
            } catch (ActivityNotFoundException e) {
                launched = false;
            }
        }

        if (!launched) {
            mDialogManager.showAppNotFoundDialog();
        }
    }

    /**
     * Download error callback: closes the progress and downloading dialogs, then shows a fixed
     * error alert, text MSG_015, on the UI thread.
     */
    @Override
    public void onShowErrorMessage(String message) {
        cancelProgressDialog();

        if (mDownloadingDialog != null) {
            mDownloadingDialog.dismiss();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailContentActivity.this);
                builder.setIcon(R.drawable.ic_dialog_logo);
                builder.setTitle(getString(R.string.COMMON_10));
                builder.setMessage(getString(R.string.MSG_015));
                builder.setPositiveButton(R.string.COMMON_01, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Called when the download folder is missing: the positive button opens a help page in the
     * browser and the negative button only closes the dialog.
     */
    @Override
    public void onShowPromptMessage() {
        cancelProgressDialog();

        if (mDownloadingDialog != null) {
            mDownloadingDialog.dismiss();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(DetailContentActivity.this);
                // setup builder here
                builder.setTitle(getString(R.string.COMMON_15));
                builder.setMessage(getString(R.string.MSG_NOT_EXIST_DOWNLOAD));
                builder.setPositiveButton(R.string.MSG_CREATE_SAVE_FOLDER, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/faq/create_dl_folder/"));

                        startActivity(browserIntent);
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.COMMON_02, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        });
    }

    /************************************************/
    /************* FOR FP *************/
    /************************************************/
    private Button mBtDownloadFp;

    /**
     * A successful login started from this screen's download flow resumes the download; the flag
     * is cleared for every login result.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_LOGIN_CODE:
            if (resultCode == RESULT_OK && mFromLoginDialog) {
                startDownloadContent(mContentId);
            }
            mFromLoginDialog = false;
            break;
        default:
            break;
        }
    }

    /**
     * Schedules the banner timer on its own thread, first run after 100 ms and then every
     * TIMER_PERIOD.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimer != null) {
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    if (mBannerListView == null) {
                        return;
                    }

                    // rotate the banner every second tick
                    mTimerTickCount = mTimerTickCount + TIMER_PERIOD;
                    if (mTimerTickCount == TIMER_PERIOD * 2) {
                        mTimerTickCount = 0;
                        if (mBannerListView != null) {
                            // changeDisplayPos touches views, so it is posted from the timer
                            // thread to the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    mBannerListView.changeDisplayPos();
                                }
                            });
                        }
                    }
                }
            }, 100, TIMER_PERIOD);
        }
    }

    /**
     * Has an empty body; updateViews still calls it on non-FP layouts.
     */
    private void layoutForScreenShotGallery() {
    }

    /**
     * FP layout setup: shows the title and screenshot areas and the banner footer, wires the FP
     * button, removes the scroll view's margins and hides the non-FP focus holder.
     */
    private void initLayoutFp() {
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.detail_content_title_fr);
        titleLayout.setVisibility(View.VISIBLE);
        LinearLayout screenShots = (LinearLayout) findViewById(R.id.detail_content_ll_screenshots_fp);
        screenShots.setVisibility(View.VISIBLE);
        mBtDownloadFp.setOnClickListener(this);
        // title
        ViewGroup.MarginLayoutParams mlpForScroll = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
        mlpForScroll.setMargins(0, 0, 0, 0);
        FrameLayout ln_footer = (FrameLayout) findViewById(R.id.detail_content_ll_baners_fr);
        ln_footer.setVisibility(View.VISIBLE);

        View focusTarget = findViewById(R.id.linearLayout_focus_detail);
        focusTarget.setVisibility(View.GONE);
    }

    /**
     * With true, broadcasts a set-default-home action carrying the content's package and the
     * previously remembered home package; with false, starts the content package's launch
     * activity.
     */
    private void setHomeDefaultIfNeeded(boolean setDefaultHome) {
        PackageManager manager = getPackageManager();
        if (setDefaultHome) {
            Intent setDefaultIntent = new Intent("jp.co.welrirel.android.shshow.action.SET_DEFAULT_HOME");
            setDefaultIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setDefaultIntent.putExtra("packageName", mContentDetail.getBinaryData());
            setDefaultIntent.putExtra("lastPackageName", mLastDefHomeBeforeInstall);
            sendBroadcast(setDefaultIntent);
        } else {
            startActivity(manager.getLaunchIntentForPackage(mContentDetail.getBinaryData()));
        }
    }

    /**
     * Resolves the activity that currently handles the home intent and returns its package, or ""
     * when the resolved info has no activity.
     */
    private String getLastDefaultHomeApp() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(homeIntent, 0);
        String packName = "";
        if (resolveInfo.activityInfo != null) {
            packName = resolveInfo.activityInfo.packageName;
            CommonUtils.logDebug(LOG_TAG, "getLastDefaultHomeApp pkg = " + packName);
        }
        return packName;
    }

    /**
     * Makes the FP initial focus move happen only once per activity.
     */
    private boolean isInitMovedFocusFp = false;

    private void initMoveFocusFp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isInitMovedFocusFp) {
                    mBtDownload.setFocusable(true);
                    mBtDownload.requestFocus();
                    isInitMovedFocusFp = true;
                }
            }
        });
    }

    /**
     * Sizes the FP page area to the screen height minus the title height, for example 800 minus
     * 120 gives 680.
     */
    private void showDownloadBtnIfNeededFp() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.detail_content_title_fr);
        int titleHeight = titleLayout.getHeight();
        LinearLayout webLayout = (LinearLayout) findViewById(R.id.detail_content_webview_layout);
        LinearLayout.LayoutParams lpWebLayout = (LinearLayout.LayoutParams) webLayout.getLayoutParams();
        lpWebLayout.height = size.y - titleHeight;
        ViewGroup ll = mScrollView;
        // Shows the FP button only when the scroll content extends below the scroll view, that is,
        // when the page scrolls.
        if (ll.getBottom() < ll.getChildAt(0).getBottom()) {
            mBtDownloadFp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true if any activity answering the home intent with the default category belongs to
     * the given package.
     */
    private boolean isHomeAppPackage(String packageName) {
        PackageManager manager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> results = manager.queryIntentActivities(intent, 0);
        int size = results.size();
        for (int i = 0; i < size; i++) {
            if (results.get(i).activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads colorAccent from the current theme, returning 0 when it is not defined; the TypedArray
     * is recycled after use.
     */
    private int fetchAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = obtainStyledAttributes(typedValue.data, new int[] { R.attr.colorAccent });
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Reports consumption of a positive point amount with the stored access token; non-positive
     * amounts, including -1, send nothing.
     */
    private void consumePointIfNeeded(final String contentId, final int point) {
        if (point <= 0) {
            return;
        }

        LoginInfo tempLoginInfo = PreferenceUtils.getLoginInfo(getApplicationContext());
        final LoginInfo loginInfo = tempLoginInfo;
        String accUid = loginInfo.getAccessToken();
        GalapagosApplication.mGalapagosService.consumePointData(contentId, accUid,
                new AsyncTaskListener() {
                    public void onNotify(Result data) {
                        if(CommonUtils.hasErrorInResult(data)){
                            CommonUtils.logError(LOG_TAG, "Could't consume "+ point +
                                    " point. Error code = " + data.getErrorCode());
                            return;
                        }
                        PointContentData pointData = (PointContentData)(data.getResult());
                        // Adding and subtracting point cancel out, so the stored balance is the
                        // server's returned value; for example, server 700 and point 300 give
                        // currentPoint 1000 and store 700.
                        int currentPoint = pointData.getPoint() + point;
                        loginInfo.setPoint(currentPoint - point);
                        PreferenceUtils.storeLoginInfo(getApplicationContext(), loginInfo);
                        CommonUtils.logDebug(LOG_TAG, "Successed consume point: "+currentPoint+" - "+point+" = "+(currentPoint - point)+" Point");
                    }
            });
    }

    /**
     * Only content types 6, 7 and 8 are reported; a response with access result 1 is logged
     * together with its error code.
     */
    private void notifyDownloading() {
        int contentType = mContentDetail.getContentType();
        if (contentType != 6 && contentType != 7 && contentType != 8) {
            return;
        }
        GalapagosApplication.mGalapagosService.notifyDownloading(mGenreId, mContentId, null, new AsyncTaskListener() {
            @Override
            public void onNotify(Result data) {
                HeaderReponse header = (HeaderReponse) data.getResult();
                if (header != null && header.getAccessResult() == 1) {
                    CommonUtils.logDebug(LOG_TAG,
                            "[notifyDownloading] Access result: NG, Error code: " + header.getErrorCode());
                }
            }
        });
    }

    /**
     * Converts the displayed file size with CommonUtils and checks free space where the content
     * will be saved: internal storage for a non-empty save path outside external storage, external
     * storage otherwise. Without enough space a storage-full dialog opens whose action ends the
     * application.
     */
    private boolean isAvailableMemory() {
        long fileSize = CommonUtils.calculateFileSize(mContentDetail.getFileSize());
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean isAvailable;
        // contents saved outside the SD card are checked against internal storage
        if (!TextUtils.isEmpty(mContentDetail.getSavePath()) && !mContentDetail.getSavePath().startsWith(sdCardPath)) {
            isAvailable = CommonUtils.isAvailableSpaceInInternal(fileSize);
        } else {
            isAvailable = CommonUtils.isAvailableSpaceInExternal(fileSize);
        }
        if (!isAvailable) {
            mDialogManager.showSdcardIsFullDialog(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.endGalaApplication(DetailContentActivity.this);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Asks the server whether FeelUX is available for this content; true shows the FeelUX dialog
     * and false the normal completion dialog, and an error only hides the progress indicator.
     */
    private void getFeelUXAvailability() {
        GalapagosApplication.mGalapagosService.getFeelUXAvailability(mContentId, new AsyncTaskListener() {

            @Override
            public void onNotify(Result data) {
                // check error result
                if (hasErrorInResult(data, false)) {
                    findViewById(R.id.detail_content_progress).setVisibility(View.GONE);
                    return;
                }

                CommonUtils.logDebug(LOG_TAG, "Finish getFeelUXAvailability");

                if (data != null && data.getResult() != null) {
                    mIsFeelUXAvai = (Boolean) data.getResult();
                    if (mIsFeelUXAvai) {
                        mDialogManager.show_ui_detail_15(mContentDetail.getTitle(), null, null);
                    } else {
                        mDialogManager.show_ui_detail_05(mContentDetail.getTitle());
                    }
                }
            }
        });
    }

}
