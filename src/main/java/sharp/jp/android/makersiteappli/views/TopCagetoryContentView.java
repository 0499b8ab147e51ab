/*
 * Builds the top screen's stacked category sections and fills their thumbnails as images download.
 * setTopItemDataList stores a copy of the data, and initView inflates one section for each TopItem
 * that has Contents, with one card per Content. While doing so, initView records a
 * ContentViewHolder per card in mViewHolders. startDownloader hands the same stored list to a
 * DownloaderTopCategory. updateView then takes a PosValue whose banner and image positions index
 * mViewHolders, and draws cached bitmaps into that card. stopDownloader cancels the download and
 * clears the images; resetAllData drops the data, the holders and the child views.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.SoundIncludingActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

/**
 * Content list View that hold Content data list.
 */
public class TopCagetoryContentView extends LinearLayout {

    // The tag for Log output.
    private static final String LOG_TAG = "TopCategoryContentView";
    /**
     * Value handed to DownloaderTopCategory, next to the image size, when startDownloader creates
     * it.
     */
    private static int HAR_CACHE_CAPACITY = 30;

    /** Layout inflater for this CategoryView */
    protected LayoutInflater mInf;
    /** Context for this CategoryView */
    protected Context mContext;
    /** Content Item List */
    protected ArrayList<TopItem<Content>> mItemDataList;
    /** Listener for notification of Download processing. */
    protected DownloadListener mDownloadListener;
    /** Image Download Manager. */
    private DownloaderTopCategory mDownloader;
    // 各バナーのViewHolderのリスト
    private ArrayList<ArrayList<ContentViewHolder>> mViewHolders =
            new ArrayList<ArrayList<ContentViewHolder>>();

    /**
     * Constructor
     * 
     * @param context
     *            for this class
     * @param attrs
     *            xml attribute
     */
    public TopCagetoryContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts empty rather than null, so initView and startDownloader find a list before any
        // data is set.
        mItemDataList = new ArrayList<TopItem<Content>>();
    }

    /**
     * Set member variable(mItemDataList) for top category.
     * 
     * @param list
     *            for top Category list.
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> list) {
        // A null argument drops the stored list, after which initView and updateView return early
        // and startDownloader does nothing.
        if (list == null) {
            this.mItemDataList.clear();
            this.mItemDataList = null;
        } else {
            // Rebuilt here if an earlier null call dropped the list.
            if (mItemDataList == null) {
                mItemDataList = new ArrayList<TopItem<Content>>();
            }
            // New items are appended and the list is not cleared first, so a second call adds to
            // the first. Each TopItem and each Content gets a new object, the Contents filled by
            // copyTo, so the stored list shares none of these objects with the caller's list.
            for (TopItem<Content> item : list) {
                TopItem<Content> temp = new TopItem<Content>();
                temp.setId(item.getId());
                temp.setPosition(item.getPosition());
                temp.setSize(item.getSize());
                temp.setType(item.getType());
                temp.setContentTitle(item.getContentTitle());
                ArrayList<Content> items = new ArrayList<Content>();
                for (Content tempItem : item.getItems()) {
                    // Create new Content and copy item to new Content.
                    Content newItem = new Content();
                    tempItem.copyTo(newItem);
                    items.add(newItem);
                }
                temp.setItems(items);
                // Add Item list for each categories.
                mItemDataList.add(temp);
            }
        }
    }

    private void sortList() {
    }

    /**
     * Inflates one section per non-empty TopItem and adds it to this layout.
     * mViewHolders.get(i).get(j) is card j of the i-th section shown. Existing child views are not
     * removed, so calling this twice adds the sections a second time.
     */
    public void initView() {
        // Check top Category List data.
        if (mItemDataList == null) {
            return;
        }
        // Clear ViewHolder list.
        if (mViewHolders != null) {
            // Holders are rebuilt from scratch, so indexes from an earlier run no longer apply.
            mViewHolders.clear();
        }

        // Loop item list.
        for (int i = 0; i < mItemDataList.size(); i++) {
            // Get Top Item for i position.
            final TopItem<Content> topItem = mItemDataList.get(i);
            // Check top item.
            if (topItem == null || topItem.getItems() == null || topItem.getItems().size() <= 0) {
                // A skipped item adds no entry to mViewHolders, so section indexes count only
                // shown sections. For example, with [apps (empty), sounds (3 items)], sounds is
                // index 0.
                continue;
            }
            /** Category View that Header, Content and Footer */
            LinearLayout categoryView = (LinearLayout) mInf.inflate(
                    R.layout.top_category_view,
                    this,
                    false);
            /** Content view including Content List */
            LinearLayout categoryList = (LinearLayout) categoryView.findViewById(R.id.content_list);
            Resources r = getResources();
            // Create ViewHolder list for top item.
            ArrayList<ContentViewHolder> contentHolders = new ArrayList<ContentViewHolder>();
            // Category content list loop. top item
            for (int j = 0; j < topItem.getItems().size(); j++) {
                final Content content = topItem.getItems().get(j);
                ViewGroup itemView = this.createItemView(content, categoryList);
                // Check item view.
                if (itemView == null) {
                    // This returns from the whole method, not just the card: the current section
                    // and all later ones are never added.
                    return;
                }

                // Set focusable.
                itemView.setFocusable(true);
                // Each card shows its own pressed and focused state instead of copying the
                // parent's.
                itemView.setDuplicateParentStateEnabled(false);
                // Set transition Object.
                TransitionObject transObj = new TransitionObject(j, content.getId(),
                        content.getTitle(), content.getBinaryData(), content.getSubData(),
                        content.getContentType(), content.getNeedAuth(),
                        CommonUtils.generateGenreIdFromContent(content));
                // Marks the transition as started from the top screen for analytics.
                transObj.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());
                // Set transition object to tag.
                itemView.setTag(transObj);

                itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In the "sounds" section, contents whose kind is neither 1 nor 2 open the
                        // sound download dialog, which requires mContext to be a
                        // SoundIncludingActivity. PR cards and the cards of every other section
                        // open the screen described by their TransitionObject.
                        if (topItem.getId().equals("sounds") && (content.getKind() != 2)
                                && (content.getKind() != 1)) {
                            ((SoundIncludingActivity) mContext).showSoundDownloadingDialog(
                                    content.getTitle(),
                                    content.getId());
                        } else {
                            // Reads the TransitionObject that was stored in the clicked view's tag
                            // above.
                            CommonUtils.transitScreen((Activity) mContext,
                                    (TransitionObject) v.getTag(), true);
                        }
                    }
                });

                ContentViewHolder viewHolder = new ContentViewHolder();
                // Set image into view holder(ImageView);
                viewHolder.mImage = (ImageView) itemView
                        .findViewById(R.id.card_content_normal_item_icon);
                // Only PR cards (kind 1 or 2) get a badge view. Other holders keep mBadgeImage
                // null, which updateView checks before drawing a badge.
                if ((content.getKind() == 2) || (content.getKind() == 1)) {
                    viewHolder.mBadgeImage = (ImageView) itemView
                            .findViewById(R.id.card_content_normal_item_badge);
                }
                // The holder keeps the card's view and the content's identifying fields, so it
                // describes the card without the Content object.
                viewHolder.mItemView = itemView;
                // Set update data into ViewHolder.
                viewHolder.mId = content.getId();
                viewHolder.mBinaryData = content.getBinaryData();
                viewHolder.mSubData = content.getSubData();
                viewHolder.mContentType = content.getContentType();
                viewHolder.mContentTitle = content.getTitle();
                // Set initial viewHolder into list.
                contentHolders.add(viewHolder);
                // Cards are added in the order of the Content list, matching the holder index j.
                categoryList.addView(itemView);
            }
            // genre_id stays null for unknown section ids, so their read-more TransitionObject
            // carries null.
            String genre_id = null;
            // Each known section id sets a genre query, a background colour and read-more button
            // art: apps uses "genre_id=1", wall_papers 2, mail_materials 3, sounds 8 and knowhow
            // 73.
            if (topItem.getId().equals("apps")) {
                genre_id = generateGenreId("1");
                categoryView.setBackgroundColor(r.getColor(R.color.area_apps_background_color));
                ((TextView) categoryView.findViewById(R.id.read_more))
                        .setBackgroundResource(R.drawable.btn_download_app);
            } else if (topItem.getId().equals("wall_papers")) {
                genre_id = generateGenreId("2");
                categoryView.setBackgroundColor(r.getColor(R.color.area_wallpaper_background_color));
                ((TextView) categoryView.findViewById(R.id.read_more))
                        .setBackgroundResource(R.drawable.btn_download_wallpaper);
            } else if (topItem.getId().equals("mail_materials")) {
                genre_id = generateGenreId("3");
                categoryView
                        .setBackgroundColor(r.getColor(R.color.area_mail_material_background_color));
                ((TextView) categoryView.findViewById(R.id.read_more))
                        .setBackgroundResource(R.drawable.btn_download_mail);
            } else if (topItem.getId().equals("sounds")) {
                genre_id = generateGenreId("8");
                categoryView.setBackgroundColor(r.getColor(R.color.area_sound_background_color));
                ((TextView) categoryView.findViewById(R.id.read_more))
                        .setBackgroundResource(R.drawable.btn_download_sound);
            } else if (topItem.getId().equals("knowhow")) {
                genre_id = generateGenreId("73");
                categoryView.setBackgroundColor(r.getColor(R.color.area_knowhow_background_color));
                ((TextView) categoryView.findViewById(R.id.read_more))
                        .setBackgroundResource(R.drawable.btn_download_knowhow);
            } else {
                ((TextView) categoryView.findViewById(R.id.separator_title)).setText("その他");
            }
            ((TextView) categoryView.findViewById(R.id.separator_title)).setText(topItem
                    .getContentTitle());

            // The read-more button gets its own TransitionObject, built with position 100 and this
            // section's genre query, and opens it through the same transitScreen call as the
            // cards.
            TransitionObject tObj = new TransitionObject(100,
                    "", "", genre_id, null, 1, 0);
            ((TextView) categoryView.findViewById(R.id.read_more)).setTag(tObj);
            ((TextView) categoryView.findViewById(R.id.read_more))
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonUtils.transitScreen((Activity) mContext,
                                    (TransitionObject) v.getTag(), true);
                        }
                    });

            // Add view holder for this banner.
            mViewHolders.add(contentHolders);
            // Add view to this.
            addView(categoryView);
        }
    }

    /**
     * For example, generateGenreId("8") returns "genre_id=8".
     */
    private String generateGenreId(String value) {
        return "genre_id" + "=" + value;
    }

    /**
     * Create item view for top category.
     * 
     * @param content
     *            for banner
     * @return created item view.
     */
    private ViewGroup createItemView(
            final Content content, final LinearLayout contentList) {

        // PR contents (kind 1 or 2) use the PR layout whatever their section. Other contents
        // choose by getTopItemId. Apps, knowhow, wall papers, sounds and unknown ids switch to
        // large variants when DeviceInfo reports a large font scale, while mail materials has a
        // single layout. Views are inflated without attaching, so the caller adds them.
        ViewGroup itemView;
        if ((content.getKind() == 2) || (content.getKind() == 1)) {
            // PR/Advertizementの場合
            itemView = (FrameLayout) mInf.inflate(
                    R.layout.top_card_content_pr,
                    contentList,
                    false);
            // Title and shadow appear only when the PR content has a non-empty title; otherwise
            // the card shows just its image.
            if (!TextUtils.isEmpty(content.getTitle())) {
                ((TextView) itemView.findViewById(R.id.card_content_feature_article_title))
                        .setText(content.getTitle());
                itemView.findViewById(R.id.banner_shadow).setVisibility(View.VISIBLE);
            }
            // new フラグチェック
            if (content.getNewFlag() == 1) {
                ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                        .setVisibility(View.VISIBLE);
            }
        } else {
            // Apps and knowhow share a layout and differ from sounds only in branch, showing
            // title, description and the new badge when the new flag is 1.
            if (content.getTopItemId().equals("apps")
                    || content.getTopItemId().equals("knowhow")) {

                int layoutId = R.layout.card_content_normal;
                if (DeviceInfo.isLargeFontScale(mContext)) {
                    layoutId = R.layout.card_content_normal_large;
                }

                itemView = (FrameLayout) mInf.inflate(layoutId, contentList, false);
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_title))
                        .setText(content.getTitle());
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_description))
                        .setText(content.getDescription());
                // new フラグチェック
                if (content.getNewFlag() == 1) {
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setImageResource(R.drawable.ic_new_badge);
                }
            } else if (content.getTopItemId().equals("wall_papers")) {

                int layoutId = R.layout.card_content_wallpaper;
                if (DeviceInfo.isLargeFontScale(mContext)) {
                    layoutId = R.layout.card_content_wallpaper_large;
                }

                itemView = (FrameLayout) mInf.inflate(layoutId, contentList, false);
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_title))
                        .setText(content.getTitle());
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_description))
                        .setText(content.getDescription());
                // new フラグチェック
                if (content.getNewFlag() == 1) {
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setImageResource(R.drawable.ic_new_badge);
                }
            } else if (content.getTopItemId().equals("mail_materials")) {
                // Mail cards have a fixed layout with no large-font variant and show only the
                // title.
                itemView = (FrameLayout) mInf.inflate(
                        R.layout.card_content_mail,
                        contentList,
                        false);
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_title))
                        .setText(content.getTitle());
                // new フラグチェック
                if (content.getNewFlag() == 1) {
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setImageResource(R.drawable.ic_new_badge);
                }

                // ダウンロード数などはmail画面では表示しない
                itemView.findViewById(R.id.card_content_normal_item_rank).setVisibility(View.GONE);
                itemView.findViewById(R.id.card_content_normal_item_complement).setVisibility(
                        View.GONE);
                itemView.findViewById(R.id.card_content_normal_item_rank_up_down_image)
                        .setVisibility(View.GONE);

            } else if (content.getTopItemId().equals("sounds")) {
                int layoutId = R.layout.card_content_normal;
                if (DeviceInfo.isLargeFontScale(mContext)) {
                    layoutId = R.layout.card_content_normal_large;
                }

                itemView = (FrameLayout) mInf.inflate(layoutId, contentList, false);
                // サウンドの表記をアプリと同じになるようにする
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_title))
                        .setText(content.getTitle());
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_description))
                        .setText(content.getDescription());
                // new フラグチェック
                if (content.getNewFlag() == 1) {
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new))
                            .setImageResource(R.drawable.ic_new_badge);
                }
            } else {
                // Unknown section ids get a title and description but never the new badge, even
                // when the new flag is 1.
                int layoutId = R.layout.card_content_normal;
                if (DeviceInfo.isLargeFontScale(mContext)) {
                    layoutId = R.layout.card_content_normal_large;
                }
                itemView = (FrameLayout) mInf.inflate(layoutId, contentList, false);
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_title))
                        .setText(content.getTitle());
                ((TextView) itemView.findViewById(R.id.card_content_normal_item_description))
                        .setText(content.getDescription());
            }
        }

        return itemView;
    }

    /**
     * Draws the cached bitmaps for one card and does nothing until startDownloader has created
     * mDownloader. The banner position selects a section's holder list and the image position
     * picks the card. For example, (1, 2) is the third card of the second shown section.
     */
    public void updateView(final PosValue posValue) {
        CommonUtils.logInfo(LOG_TAG, "updateView in");
        if (mItemDataList == null || mDownloader == null) {
            return;
        }

        if (mViewHolders.get(posValue.getBannerPos()) == null) {
            return;
        }

        final ContentViewHolder viewHolder = this.mViewHolders.get(
                posValue.getBannerPos()).get(posValue.getImagePos());

        if (viewHolder != null) {
            // Holds the downloader's monitor while reading both cached bitmaps, matching any code
            // that synchronizes on the same object.
            synchronized (mDownloader) {
                Bitmap bitmap = mDownloader.getBitmapFromCache(posValue);
                Bitmap badge = mDownloader.getBadgeBitmapFromCache(posValue);
                CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = "
                        + posValue.getBannerPos() + ", mImageValue = " + posValue.getImagePos());
                // A missing or recycled bitmap is skipped, leaving the card's current background
                // in place.
                if (bitmap != null && !bitmap.isRecycled()) {
                    viewHolder.mImage.setBackgroundDrawable(
                            new BitmapDrawable(getResources(), bitmap));
                }
                // A badge is drawn only for PR holders, and becomes visible only once its bitmap
                // is in the cache.
                if (badge != null && viewHolder.mBadgeImage != null && !badge.isRecycled()) {
                    viewHolder.mBadgeImage.setBackgroundDrawable(
                            new BitmapDrawable(getResources(), badge));
                    viewHolder.mBadgeImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Set listener form downloader.
     * 
     * @param listener
     *            for Downloader.
     */
    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }

    /**
     * Get Downloader.
     * 
     * @return downloader.
     */
    public DownloaderTopCategory getDownloader() {
        return mDownloader;
    }

    /**
     * Start Downloader.
     */
    public void startDownloader() {

        // Does nothing without data, or when a downloader already exists, so repeated calls do not
        // start a second download. Call it after setTopItemDataList and initView.
        if (mItemDataList == null || mItemDataList.size() == 0 || mDownloader != null) {
            return;
        }

        // The listener is passed by its value at this moment, so setDownloadListener must be
        // called before this for the downloader to get it. The downloader receives the same list
        // object this view holds, not a copy.
        mDownloader = new DownloaderTopCategory(getContext(), mDownloadListener,
                mItemDataList,
                HAR_CACHE_CAPACITY,
                GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {
        };
        // The device's SDK version is passed on to startDownload.
        int version = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
        mDownloader.startDownload(version);
    }

    /**
     * Stop Downloader.
     */
    public void stopDownloader() {
        // Images are cleared even when no downloader is running.
        this.resetBitmaps();
        if (mDownloader == null) {
            return;
        }
        // Flags the stop, cancels, and drops the reference, so a later startDownloader creates a
        // fresh downloader.
        mDownloader.setStop(true);
        mDownloader.cancel(true);
        mDownloader = null;
    }

    /**
     * Reset imageViews.
     */
    public void resetBitmaps() {
        // Only each card's main image is cleared; badge images keep what updateView drew.
        for (int i = 0; i < mViewHolders.size(); i++) {
            for (int j = 0; j < mViewHolders.get(i).size(); j++) {

                ContentViewHolder viewHolder = mViewHolders.get(i).get(j);
                if (viewHolder != null) {
                    viewHolder.mImage.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * The data stored to each ImageView is held by this object.
     */
    public class ContentViewHolder {
        /**
         * One per card, built by initView; updateView draws into mImage and mBadgeImage.
         */
        public ImageView mImage;
        public ViewGroup mItemView;
        public ImageView mBadgeImage;
        public String mId;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public boolean mIsNewFlag;
        public int mNeedAuth;
        public String mContentTitle = "";
    }

    /**
     * Empties the stored list, which is the same object a running downloader was given, along with
     * the holders and all child views. mDownloader is left as it is, so startDownloader will not
     * create a new one until stopDownloader has run.
     */
    public void resetAllData() {
        if (mItemDataList != null) {
            mItemDataList.clear();
        }
        if (mViewHolders != null) {
            mViewHolders.clear();
        }
        this.removeAllViews();
    }
}
