/*
 * Shows a horizontal strip of small thumbnail buttons, one per TopDragItem, and fills them with
 * images as they download. setDataList must come first: it builds the buttons whose child index
 * each later image lookup depends on. startDownloader then either reapplies drawables already held
 * in mImages or starts a DownloaderOfBottomScrollBar, whose listener sets each image, re-scrolls
 * to the scheduled X, and reports completion to the caller. startSlideAnimationToLeft scrolls
 * right, then glides the strip back to 0 over SCROLL_DURATION. clear() stops the downloader and
 * removes all buttons and data so the strip can be rebuilt.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.SettingActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderOfBottomScrollBar;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * HomeScreenに付いている、下部の小Thumbnailを表示するViewクラス。
 */
public class BottomScrollBarView extends HorizontalScrollView {

    private final static String LOG_TAG = "BottomScrollBarView";
    private Context mContext;
    /**
     * Static, so one count is shared by every instance. onFinish sets it to the number of images
     * obtained and clear() resets it to 100, and startDownloader compares mImages against it to
     * decide whether to reuse images or download.
     */
    static int mImagesLength = 100;
    private static final int HAR_CACHE_CAPACITY = 100;
    private static final int SCROLL_DURATION = 900;
    // アニメーション開始位置（最初の８個くらいを出現させる）
    private static final int ANIM_START_PLACE = 8;
    /**
     * Drawables appended in the order their downloads complete, not in position order.
     */
    public ArrayList<BitmapDrawable> mImages = new ArrayList<BitmapDrawable>();
    private BottomScrollViewDownloadListener mListener = null;
    protected DownloaderOfBottomScrollBar mDownloader;
    private ArrayList<TopDragItem> mDataList = new ArrayList<TopDragItem>();
    /**
     * Only the X part is stored; it is reapplied after every download callback so late image loads
     * do not shift the strip.
     */
    private int mSchejudedScrollToX;
    private Activity mActivity = null;

    /**
     * Callbacks from the downloader; onFinishDownload runs once per item and onFinish once when
     * the batch ends.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {

        @Override
        public void onFinishDownload(final Object value) {
            // The value is the item's index in mDataList, which is also the index of its button in
            // bottom_layout.
            int pos = (Integer) value;
            synchronized (mDownloader) {
                Bitmap bitmap = mDownloader.getBitmapFromCache(mDataList.get(pos).getThumb(),
                        "normal");
                // A missing or recycled bitmap is skipped, so that button keeps its layout image
                // and mImages does not grow.
                if (null == bitmap || bitmap.isRecycled()) {
                    // do nothing
                } else {
                    BitmapDrawable img = new BitmapDrawable(bitmap);
                    setImageToBottomButton(pos, img);
                    mImages.add(img);
                }
            }

            // Runs even when the bitmap was skipped, so each callback restores the scheduled
            // scroll.
            BottomScrollBarView.this.scrollTo(mSchejudedScrollToX, 0);
        }

        @Override
        public void onFinish() {
            // Recording the count lets a later startDownloader call with this many images take the
            // reuse path instead of downloading again.
            mImagesLength = mImages.size();
            if (mListener != null) {
                mListener.onFinishDownload();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinishApp() {
        }

        @Override
        public void onFullSDCard() {
            // NOP.
        }
    };

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public BottomScrollBarView(final Context context) {
        super(context);
        initView(context);
    }

    public BottomScrollBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Viewの初期化を行う。
     *
     * @param context
     */
    private void initView(final Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.
                LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent, so bottom_layout becomes a child of the scroll view
        // and findViewById can reach it.
        inflater.inflate(R.layout.bottom_scroll_bar, this);
        this.setHorizontalScrollBarEnabled(false);
    }
    
    /**
     * @param ac
     * {ac}
     */
    public void setActivity(final Activity ac) {
        mActivity = ac;
    }

    /** @return the empty */
    public boolean isDataListEmpty() {
        return mDataList.isEmpty();
    }
/**
 * 
 * @return Bottom Button List TopDragList
 */
    public ArrayList<TopDragItem> getDataList() {
        return mDataList;
    }

    /**
     * Bottom Buttonを左にスライドさせるアニメーションを行う。
     */

    public void startSlideAnimationToLeft() {

        // Starts past the left edge in proportion to the image count; e.g. width 1000 and 20
        // images give scrollTo(400), while 8 or fewer images scroll a full width.
        int width = getMeasuredWidth();
        int length = mImages.size();
        if (length > ANIM_START_PLACE) {
            scrollTo((width * ANIM_START_PLACE) / length, 0);
        } else {
            scrollTo(width, 0);
        }

        // The glide back starts 100 ms later through mFlingAnimation.
        postDelayed(mFlingAnimation, 100);
    }

    /**
     * Dataをセットし、Viewを生成する。
     *
     * @param datalist TopDragItemのリスト。
     */
    public void setDataList(final ArrayList<TopDragItem> datalist) {

        // Containerを取得
        mDataList = datalist;
        // mDataList now holds the caller's list itself, so clear() empties that same list.
        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_layout);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // ボタンを登録していく。
        // 画面遷移に関わる情報を取得して、OnClickListener内で
        // 画面遷移時に渡す。
        View btn = null;
        // Buttons are added in list order, so child i of bottom_layout belongs to datalist item i.
        for (int index = 0; index < datalist.size(); ++index) {
            final int i = index;
            // Not attached on inflate; addView below places it inside bottom_layout rather than
            // this view.
            btn = inflater.inflate(R.layout.bottom_menu_button, this, false);
            btn.setOnClickListener(new OnClickListener() {

                public void onClick(final View view) {

                    // 画面遷移に関わるものを取得
                    String binaryData = datalist.get(i).getBinaryData();
                    String genreId = CommonUtils.getGenreIdFromBinaryData(binaryData);
                    int contentType;
                    String contentId;
                    int needAuth;
                    int givinPaket;
                    int scoringTarget; // 1.Content 0.Comment
                    Intent intent;

                    // Genre ids "91" and "90" open local screens with no network check; any other
                    // genre goes through the network branch.
                    if (genreId.equals("91")) {
                        // ユーザー情報ボタン
                        intent = new Intent(mContext, SettingActivity.class);
                        putExtraForDemension(intent, i);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        mContext.startActivity(intent);
                    } else if (genreId.equals("90")) {
                        // 会員情報一覧ボタン
                        intent = new Intent(mContext, MembersInfoActivity.class);
                        putExtraForDemension(intent, i);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        mContext.startActivity(intent);
                    } else {
                        // 何かしらの通信を行うもの
                        if (CommonUtils.isNetworkConnected(getContext())) {
                            binaryData = (datalist.get(i)).getBinaryData();
                            String launchUrl = (datalist.get(i)).getSubData();
                            contentType = (datalist.get(i)).getContentType();
                            contentId = (datalist.get(i)).getId();
                            needAuth = (datalist.get(i)).getNeedAuth();
                            givinPaket = (datalist.get(i)).getGiftPoint();;
                            scoringTarget = (datalist.get(i)).getScoringTarget();

                            // The fixed "901" is the same genre id that putExtraForDemension puts
                            // on local-screen intents.
                            TransitionObject result = new TransitionObject(
                                    i,
                                    contentId,
                                    "",
                                    binaryData,
                                    launchUrl,
                                    contentType,
                                    needAuth,
                                    "901",
                                    givinPaket,
                                    scoringTarget);

                            // The cast requires this view to have been inflated with an Activity
                            // context.
                            CommonUtils.transitScreen(
                                    (Activity) getContext(),
                                    result,
                                    true);

                        }
                    }
                }
            });
            layout.addView(btn);
        }

    }

    /**
     * Adds the "901" genre id and the button position that the opened screen reads.
     */
    private void putExtraForDemension(Intent intent, int pos) {
        intent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
        intent.putExtra("EX_POSITION", pos);
    }

    /**
     * このViewに関するダウンロード処理を開始する。
     *
     * @param type     Screen type.
     * @param listener Listener.
     */

    public void startDownloader(final Constants.ScreenType type, final BottomScrollViewDownloadListener listener) {
        // With no data the listener is not stored and no callback is made.
        if (null == mDataList || mDataList.size() == 0) {
            return;
        }
        mListener = listener;
        // Enough images are held already, so they are reapplied to their buttons and completion is
        // reported at once without a download.
        if (mImages.size() >= mImagesLength) {
            for (int index = 0; index < mImages.size(); index++) {
                BitmapDrawable bitmap = mImages.get(index);
                if (null != bitmap) {
                    setImageToBottomButton(index, bitmap);
                }
            }
            if (null != mListener) {
                mListener.onFinishDownload();
            }
        } else {
            // downloaderが無ければ新しく作成
            if (null == mDownloader) {
                // Created only when none exists; a later call just resets the visible range of the
                // running downloader.
                mDownloader = new DownloaderOfBottomScrollBar(getContext(),
                        mDownloadListener, mDataList,
                        HAR_CACHE_CAPACITY,
                        GalapagosApplication.TOP_TITLE_IMAGE_SIZE, false, true, false, type);
                int version = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
                mDownloader.startDownload(version);
            }
            // Marks every position, 0 to size - 1, as visible so all thumbnails are fetched.
            mDownloader.setVisiblePos(0, mDataList.size() - 1);

        }
    }

    /**
     * ダウンロード完了時にスクロールするX座標を設定する。
     *
     * @param x X座標
     * @param y 未使用
     */

    public void setSchejuledScrollTo(final int x, final int y) {
        mSchejudedScrollToX = x;
    }

    public void clear() {
        mImages.clear();
        // Restoring 100 means the next startDownloader, with an empty mImages, downloads again.
        mImagesLength = HAR_CACHE_CAPACITY;
        stopDownloader();
        mDataList.clear();
        // The downloader is stopped before the list is emptied.
        mDownloader = null;

        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Removing the buttons keeps child indices aligned with the next setDataList.
        layout.removeAllViews();
    }

    /**
     * ダウンロード処理を停止し、リソースの解放を行います。
     */

    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloader);
        // Calling this twice is harmless; the second call finds no downloader and returns.
        if (null == mDownloader) {
            return;
        }
        mDownloader.stop();
        mDownloader = null;
    }

    /**
     * ボタンの背景にイメージをセットする。
     *
     * @param position ボタンの番号。
     * @param image    ボタンの背景として設定するイメージ。
     */
    private void setImageToBottomButton(final int position, final BitmapDrawable image) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Depends on the child at this position being an inflated bottom_menu_button containing
        // bottom_button.
        ImageView imageView = (ImageView) layout.getChildAt(position)
                .findViewById(R.id.bottom_button);
        imageView.setImageDrawable(image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Scrolls the strip from its start offset back to 0 with a countdown timer that ticks every 16
     * ms.
     */
    Runnable mFlingAnimation = new Runnable() {

        @Override
        public void run() {
            startAnimation();
        }

        /**
         * アニメーション開始。
         */

        private void startAnimation() {
            int length = mImages.size();
            // Returns on zero images, which also keeps the division below from dividing by zero.
            if (length == 0) {
                return;
            }
            new CountDownTimer(SCROLL_DURATION, 16L) {
                // Same start offset as startSlideAnimationToLeft when there are more than 8
                // images, e.g. 1000 * 8 / 20 = 400.
                private final int animStartPlace = getMeasuredWidth() * ANIM_START_PLACE / length;

                @Override
                public void onTick(final long millisUntilFinished) {
                    // Percent of the 900 ms still left; with 450 ms left the rate is 50 and the
                    // position is 400 * 50 / 100 = 200.
                    int remainingRate =
                            (int) ((100L * millisUntilFinished) / SCROLL_DURATION);
                    int xpos = animStartPlace * remainingRate / 100;
                    scrollTo(xpos, 0);
                }

                @Override
                public void onFinish() {
                    // Ends exactly at 0, since the last tick may stop short of it.
                    scrollTo(0, 0);
                }
            }.start();

        }

    };

    /**
     * ダウンロード完了通知用リスナー.
     */

    public interface BottomScrollViewDownloadListener {

        /**
         * Called once the strip's images are set, either from cache or after the download batch
         * ends.
         */
        public void onFinishDownload();
    }
}
