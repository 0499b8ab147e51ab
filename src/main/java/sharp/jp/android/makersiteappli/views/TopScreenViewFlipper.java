/*
 * Builds one banner page per Content item, with a matching row of indicator dots and optional
 * previous and next buttons, and flips between them automatically, by button or by horizontal
 * swipe. initView must run first: it inflates each page, tags it with a TransitionObject that
 * clicks and updateView read, and rebuilds the dots. startDownloader then fetches banner images
 * into a DownloaderFeatures cache. updateView copies the cached banner and badge bitmaps for one
 * index onto the child at that same index, which works because pages are added in list order. The
 * in-animation listener keeps the lit dot in step with the shown page, and manual flips stop and
 * restart automatic flipping.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloaderFeatures;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * Customized ViewFlipper
 */
public class TopScreenViewFlipper extends
        AbstractViewFlipper<Content> {

    private static final String LOG_TAG = "TopScreenViewFlipper";
    /**
     * Cache capacity handed to DownloaderFeatures in startDownloader.
     */
    private static int HAR_CACHE_CAPACITY = 10;
    /**
     * Static, so every instance shares it, and each constructor overwrites it with the scaled
     * touch slop of its own context. The swipe handlers use it as the least horizontal travel that
     * changes page.
     */
    private static int mTouchSlop;

    public TopScreenViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInf = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The listener goes on the in-animation that is current at construction. showPreviousEx
        // restores this same animation afterwards, so forward flips keep updating the dots.
        getInAnimation().setAnimationListener(mInAnimationListener);
        // Fed from onInterceptTouchEvent, so swipes are seen even when they start over a clickable
        // page.
        mGestureDetector = new GestureDetector(context, mGestureListener);

        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
    }

    /**
     * Lights the dot of the incoming page when its in-animation starts.
     */
    private Animation.AnimationListener mInAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {
            // When the in-animation starts, the displayed child is already the incoming page.
            int nIdx = getDisplayedChild();

            if (mFlipIndicators != null) {
                // getChildAt returns null for an index outside the row, so a missing dot is
                // skipped. Example: going from page 2 to page 3 turns dot 2 off and dot 3 on, then
                // stores 3.
                View previousIndicator = mFlipIndicators.getChildAt(mLastOnIndex);
                if (previousIndicator != null) {
                    previousIndicator.setBackgroundResource(R.drawable.flip_indicator_off);
                }
                View nextIndicator = mFlipIndicators.getChildAt(nIdx);
                if (nextIndicator != null) {
                    nextIndicator.setBackgroundResource(R.drawable.flip_indicator_on);
                }
            }
            // Stored even without indicators, so the next flip knows which dot to turn off.
            mLastOnIndex = nIdx;
        }

    };

    /**
     * Flips back with left-to-right slides while keeping the forward animations as the defaults.
     */
    public void showPreviousEx() {
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
        // Fresh animations are loaded on each call, and the listener is attached again so the dots
        // still follow backward flips.
        setReverseAnim(R.anim.slide_in_left,
                       R.anim.slide_out_right,
                       mInAnimationListener);
        showPrevious();
        // Restoring the saved pair after showPrevious means the reverse slides are used for this
        // one flip only.
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * Only the in-animation gets the listener, since the dot update runs when it starts.
     */
    private void setReverseAnim(int inID, int outID, Animation.AnimationListener listener) {
        setInAnimation(AnimationUtils.loadAnimation(mContext, inID));
        setOutAnimation(AnimationUtils.loadAnimation(mContext, outID));
        getInAnimation().setAnimationListener(listener);
    }

    /**
     * initView sets this on the next button. Stopping and then starting flipping around the manual
     * step restarts the automatic cycle.
     */
    public OnClickListener mNext = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TopScreenViewFlipper.this.stopFlipping();
            TopScreenViewFlipper.this.startFlipping();
            TopScreenViewFlipper.this.showNext();
        }
    };

    /**
     * initView sets this on the previous button. It does the same restart as the next button but
     * flips backward with reverse slides.
     */
    public OnClickListener mPrev = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TopScreenViewFlipper.this.stopFlipping();
            TopScreenViewFlipper.this.startFlipping();
            TopScreenViewFlipper.this.showPreviousEx();
        }
    };

    /**
     * Child index equals list index because initView adds one page per item, in order.
     */
    @Override
    public void updateView(int index) {
        if (mItemDataList == null) {
            return;
        }
        TransitionObject data;
        CommonUtils.logInfo(LOG_TAG, "updateView: position" + index);
        if (mDownloader != null) {
            // Cache reads and view updates for this index all happen while holding the
            // downloader's lock.
            synchronized (mDownloader) {
                final Bitmap image = mDownloader.getBitmapFromCache(index);
                final View view = this.getChildAt(index);

                if (image == null) {
                    // No cached image: show the default icon and drop the title gradient
                    if (view != null) {
                        view.findViewById(R.id.banner_image)
                            .setBackground(getResources().getDrawable(
                                R.drawable.icon_default));
                        ViewGroup gradient = (ViewGroup) view.findViewById(R.id.card_content_shadow);
                        if (gradient != null) {
                            gradient.setBackground(null);
                        }
                    }

                } else if (!image.isRecycled()) {
                    // Reached only for a cached bitmap that is not recycled. A recycled one leaves
                    // the page as it was.
                    if (view != null) {
                        view.findViewById(R.id.banner_image).setBackgroundDrawable(
                                new BitmapDrawable(getResources(), image));
                    } else {
                        CommonUtils.logInfo(LOG_TAG, "updateView: banner_image is null");
                    }
                }

                final Bitmap badgeImage = mDownloader
                        .getBadgeBitmapFromCache(index);

                // The genre badge gets the same recycled check. With no usable badge, nothing
                // changes.
                if (badgeImage != null && !badgeImage.isRecycled()) {

                    // Rounds the badge with a 3.0f radius. If making the rounded copy runs out of
                    // memory, the error is logged and the badge stays unset.
                    try {
                        // ジャンルバッジにも角丸設定
                        final Bitmap roundedBadgeImage = ImageUtils
                                .getRoundedCornerBitmap(mContext, badgeImage, 3.0f, false, false, false,
                                        false);

                        if (view != null) {
                            view.findViewById(R.id.genre_badge).setBackground(
                                new BitmapDrawable(
                                        TopScreenViewFlipper.this.getResources(),
                                        roundedBadgeImage));
                        } else {
                            CommonUtils.logInfo(LOG_TAG, "updateView: genre_badge is null");
                        }

                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                }

                if (view != null) {
                    // The tag is the TransitionObject stored by initView. The gift icon is
                    // refreshed only when the gift point is not -1, the same test initView uses
                    // when it first adds the icon.
                    data = (TransitionObject) view.getTag();
                    if (data.getGiftPoint() != -1) {
                        GiftUtil.updateGiftIconFlipper((ViewGroup)view, data.getGiftPoint(), data.getContentId());
                    }
                }
            }
        }
    }

    /**
     * onDown returns false, so the detector reports a touch as handled only once a scroll or fling
     * is recognized.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // When isFP is true, swipes are consumed without changing page.
            if (DeviceInfo.getDeviceInfo(TopScreenViewFlipper.this.getContext()).isFP()) {
                return true;
            }
            // With one page or fewer, a swipe only stops automatic flipping.
            if (mItemDataList.size() <= 1) {
                stopFlipping();
                return true;
            }
            TopScreenViewFlipper.this.stopFlipping();
            TopScreenViewFlipper.this.startFlipping();
            // e1 is the down event, so travel is measured from the start of the gesture. Example
            // with a slop of 16 and a start at x=100: x=130 gives 116 < 130 and flips back. x=84
            // gives 84 >= 84 and flips forward. x=90 matches neither, so the page stays, but
            // flipping is still restarted and the event is still consumed.
            if (e1.getX() + mTouchSlop < e2.getX()) {
                TopScreenViewFlipper.this.showPreviousEx();
                CommonUtils.logDebug("TopScreenViewFlipper", "TopScreenViewFlipper:onFling : showPreviousEx, e1.getX = " + e1.getX() +
                        ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop);
            } else if (e1.getX() - mTouchSlop >= e2.getX()) {
                TopScreenViewFlipper.this.showNext();
                CommonUtils.logDebug("TopScreenViewFlipper", "TopScreenViewFlipper:onFling : showNext, e1.getX = " + e1.getX() +
                        ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop);
            }
            CommonUtils.logDebug("TopScreenViewFlipper", "TopScreenViewFlipper:onFling : true, e1.getX = " + e1.getX() +
                    ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // Applies the same rules as onFling on each scroll callback of a drag, so slow drags flip
        // pages too.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (DeviceInfo.getDeviceInfo(TopScreenViewFlipper.this.getContext()).isFP()) {
                return true;
            }
            if (mItemDataList.size() <= 1) {
                stopFlipping();
                return true;
            }
            TopScreenViewFlipper.this.stopFlipping();
            TopScreenViewFlipper.this.startFlipping();
            if (e1.getX() + mTouchSlop < e2.getX()) {
                TopScreenViewFlipper.this.showPreviousEx();
                CommonUtils.logDebug("TopScreenViewFlipper", "TopScreenViewFlipper:onScroll : showPreviousEx, e1.getX = " + e1.getX() +
                        ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop);
            } else if (e1.getX() - mTouchSlop >= e2.getX()) {
                TopScreenViewFlipper.this.showNext();
                CommonUtils.logDebug("TopScreenViewFlipper", "TopScreenViewFlipper:onScroll : showNext, e1.getX = " + e1.getX() +
                        ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop);
            }
            CommonUtils.logDebug("TopScreenViewFlipper", "TopScreenViewFlipper:onScroll : true, e1.getX = " + e1.getX() +
                    ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    };

    /**
     * Returning true lets this flipper take the gesture from the page under the finger, and that
     * page receives a cancel instead of a click. A plain tap returns false and reaches the page's
     * click listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Does nothing without items. Otherwise it creates a new downloader for the whole list.
     */
    @Override
    public void startDownloader(Constants.ScreenType screenType) {
        if (mItemDataList == null || mItemDataList.size() == 0) {
            return;
        }

        mDownloader = new DownloaderFeatures<Content>(getContext(
                ), mDownloadListener, mItemDataList, HAR_CACHE_CAPACITY,
                GalapagosApplication.TOP_FEATURE_IMAGE_SIZE, false, true, true, screenType);

        if (mDownloader != null) {
            int sdkVersion = DeviceInfo.getDeviceInfo(getContext())
                        .getAndroidSDKVersion();
            mDownloader.startDownload(sdkVersion);
        }

        // The visible range is 0 through size - 1, which covers every page, since all pages are
        // children of this flipper.
        mDownloader.setVisiblePos(0, mItemDataList.size() - 1);

    }

    /**
     * Returns -1 when no data list is set, and otherwise 0 after rebuilding every page. itemType
     * is stored, and from is recorded on each TransitionObject.
     */
    @Override
    public int initView(int itemType, final GoogleAnalytics2.BootFrom from, String atomProductId) {
        mItemType = itemType;
        ImageView indicator;

        if (mItemDataList == null) {
            return -1;
        }
        // Clearing the pages and dots first keeps their indexes aligned with list indexes on a
        // rebuild.
        this.removeAllViews();
        if (mFlipIndicators != null) {
            mFlipIndicators.removeAllViews();
        }


        for (int index = 0; index < mItemDataList.size(); index++) {
            final Content data = mItemDataList.get(index);
            final FrameLayout view = (FrameLayout)mInf.inflate(
                        R.layout.top_big_banner_item, null);

            TransitionObject transitionObject = new TransitionObject(index,
                    data.getId(), data.getTitle(), data.getBinaryData(),
                    data.getSubData(), data.getContentType(),
                    data.getNeedAuth(), CommonUtils.generateGenreIdFromContent(data),
                    data.getGiftPoint(), data.getScoringTarget());

            transitionObject.setFromActivity(from.value());
            view.setTag(transitionObject);   // データ設定
            TextView titleText = (TextView)view
                    .findViewById(R.id.banner_title);
            // An empty or null title hides the text and skips the gradient behind it.
            if (!TextUtils.isEmpty(data.getTitle())) {
                titleText.setText(data.getTitle());
                view.findViewById(R.id.card_content_shadow).setBackground(getResources().
                        getDrawable(R.drawable.gradient_banner));
            } else {
                titleText.setVisibility(View.GONE);
            }
            if (data.getNewFlag() == 1) {
                view.findViewById(R.id.top_banner_new_badge).setVisibility(View.VISIBLE);
            }
            // Reads the tag at click time to choose the target screen. mContext must be an
            // Activity for the cast.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtils.transitScreen(((Activity) mContext),
                            (TransitionObject) v.getTag(), true);
                }
            });
            if (data.getGiftPoint() != -1) {
                GiftUtil.setGiftIconFlipper(view, data.getGiftPoint(), data.getId());
            }
            this.addView(view, index);

            if (mFlipIndicators != null) {
                indicator = new ImageView(mContext);
                // Reset so that the first animation turns off dot 0, the one lit below.
                mLastOnIndex = 0;
                if (index == 0) {
                    indicator
                        .setBackgroundResource(R.drawable.flip_indicator_on);
                } else {
                    indicator
                        .setBackgroundResource(R.drawable.flip_indicator_off);
                }

                mFlipIndicators.addView(indicator, index);
            }

        }

        // The buttons are wired only when both exist. They are shown, together with the dot row,
        // only when there are at least two pages.
        if ((mPrevBtn != null) && (mNextBtn != null)) {
            mPrevBtn.setOnClickListener(mPrev);
            mNextBtn.setOnClickListener(mNext);
            if (mItemDataList.size() > 1) {
                mPrevBtn.setVisibility(View.VISIBLE);
                mNextBtn.setVisibility(View.VISIBLE);
                mFlipIndicators.setVisibility(View.VISIBLE);
            } else {
                mPrevBtn.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.GONE);
                mFlipIndicators.setVisibility(View.GONE);
            }
        }

        return 0;
    }

    @Override
    public void resetBitmaps() {
        // Clears the banner image of every page and leaves titles and badges in place.
        int count = getChildCount();
        for (int dex = 0; dex < count; dex++) {
            final View view = this.getChildAt(dex);
            view.findViewById(R.id.banner_image).setBackgroundDrawable(
                    null);
        }

    }

    @Override
    public void resetAllData() {
        // Empties the list in place, then removes all pages and dots. Pages appear again only
        // after initView runs.
        if (mItemDataList != null) {
            mItemDataList.clear();
        }

        this.removeAllViews();
        if (mFlipIndicators != null) {
            mFlipIndicators.removeAllViews();
        }
    }

    @Override
    public void stopDownloader() {

        // The reference is cleared only when a running downloader is stopped.
        if (mDownloader == null) {
            return;
        }

        if (!mDownloader.isStop()) {
            mDownloader.stop();
            mDownloader = null;
        }
    }

}
