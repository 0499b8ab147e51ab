/*
 * Turns a list of TopItem categories into stacked section views, each holding one card per
 * Content, and later fills those cards with downloaded images. setTopItemDataList copies and
 * filters the data into mItemDataList, and initView inflates the sections and records a
 * ContentViewHolder per card in mViewHolders, indexed by section and then card. startDownloader
 * creates a single DownloaderTopCategory over mItemDataList with the listener given to
 * setDownloadListener. updateView uses a PosValue's banner and image positions to find a holder
 * and draws the cached bitmaps into it. loadContentUrl loads WebView cards once they lie inside a
 * given rect, and stopDownloader, resetBitmaps and resetAllData tear the state down.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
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
import sharp.jp.android.makersiteappli.utils.AdMobUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.RoundDrawable;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

/**
 * リスト画面で、コンテンツを表示する機能群
 *
 * Definition for the functionality which is relating to the list screen's ContentView
 */
public class TopCategoryContentView extends LinearLayout {
    /**
     * Tag passed to CommonUtils.logInfo by updateView.
     */
    private static final String LOG_TAG = "TopCategoryContentView";

    /**
     * Kept for the click handlers, which cast it to Activity and, for sound cards, to
     * SoundIncludingActivity, so those taps need the view to be hosted by such an activity.
     */
    protected Context mContext;
    /**
     * Used for every inflate call in initView and createItemView.
     */
    protected LayoutInflater mInf;

    /**
     * トップカテゴリの画像ダウンローダ
     * The downloader of top-category images
     */
    private DownloaderTopCategory mDownloader;
    /**
     * 各ListItemのデータを保持する
     * The data of top-category item
     */
    protected ArrayList<TopItem<Content>> mItemDataList;

    /**
     * 各ViewHolderを保持する
     * The ViewHolder of top-category item
     */
    private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<>();

    /**
     * ジャンルIDを保持
     * The genre-id
     */
    private int mGenreId = 1;

    /**
     * 各フレームのコンテンツをダウンロードするためにリスナーを定義
     * This listener for displaying the downloaded contents.
     */
    protected DownloadListener mDownloadListener;

    /**
     * Inflation-time constructor. It keeps the context and inflater and starts with an empty,
     * non-null item list so that setTopItemDataList can append to it.
     */
    public TopCategoryContentView(Context context, AttributeSet attr) {
        super(context, attr);

        mContext = context;

        mInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // リストの初期化
        mItemDataList = new ArrayList<>();
    }

    /**
     * Same as the two-argument form, with -1 as the genre argument.
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> itemDataList) {
        setTopItemDataList(itemDataList, -1);
    }

    /**
     * 各カテゴリのデータを設定する
     * Set the top item data.
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> itemDataList, int suggestGenreId) {
        // A null list empties and then nulls mItemDataList. From then on, initView, updateView and
        // startDownloader all return at once because each checks for null first.
        if (itemDataList == null) {
            mItemDataList.clear();
            mItemDataList = null;
            return;
        }

        // Entries are appended to what is already held. Calling this twice without resetAllData in
        // between keeps both sets of sections.
        for (TopItem<Content> topItem : itemDataList) {

            // Each category is rebuilt as a new TopItem carrying the listed properties, and its
            // item list is replaced by the filtered Content copies built below.
            TopItem<Content> setTopItem = new TopItem<>();

            setTopItem.setId(topItem.getId());
            setTopItem.setPosition(topItem.getPosition());
            setTopItem.setSize(topItem.getSize());
            setTopItem.setType(topItem.getType());
            setTopItem.setContentTitle(topItem.getContentTitle());
            setTopItem.setLinkTitle(topItem.getLinkTitle());
            setTopItem.setContentDescription(topItem.getContentDescription());
            setTopItem.setContentType(topItem.getContentType());
            setTopItem.setContentBinaryData(topItem.getContentBinaryData());
            setTopItem.setLinkTitle(topItem.getLinkTitle());

            // コンテンツタイプ16とkind 11が揃わないものは除外
            ArrayList<Content> resultContents = new ArrayList<>();
            for (Content content : topItem.getItems()) {
                // Content type 16 and kind 11 must appear together or not at all. Type 16 with
                // kind 11 is kept and type 5 with kind 3 is kept, but type 16 with kind 3 is
                // dropped, and so is type 5 with kind 11.
                if ((content.getContentType() == 16 && content.getKind() != 11) ||
                        (content.getContentType() != 16 && content.getKind() == 11)) {
                    continue;
                }
                Content setContent = new Content();
                // Each kept entry is a new Content filled by copyTo, not the caller's object.
                content.copyTo(setContent);
                resultContents.add(setContent);
            }
            setTopItem.setItems(resultContents);

            mItemDataList.add(setTopItem);
        }
    }

    /**
     * Same as the four-argument form with an empty main title, which only feeds the screen name
     * written to the operation log.
     */
    public void initView(final Runnable soundDialogDismissRunnable, final GoogleAnalytics2.BootFrom bootFrom, final int screenType) {
        initView(soundDialogDismissRunnable, bootFrom, screenType, "");
    }

    /**
     * 画面のView全てを破棄・再構築する。
     * 
     * Builds the views of all categories.
     */
    public void initView(final Runnable soundDialogDismissRunnable, final GoogleAnalytics2.BootFrom bootFrom,
                         final int screenType, final String mainTitle) {

        // Nothing is built once the data list has been set to null.
        if (mItemDataList == null) {
            return;
        }

        // Only the holder list is reset here. Section views already added as children stay in
        // place unless resetAllData has removed them.
        if (mViewHolders != null) {
            mViewHolders.clear();
        }

        // Sections that are null or have no items get no holder entry. With sections A (3 cards),
        // B (empty) and C (2 cards), mViewHolders becomes [A's 3, C's 2], so C sits at index 1.
        for (int topItemPos = 0; topItemPos < mItemDataList.size(); topItemPos++) {
            final TopItem<Content> topItem = mItemDataList.get(topItemPos);
            if (topItem == null) {
                continue;
            }

            if (topItem.getItems() == null || topItem.getItems().size() <= 0) {
                continue;
            }

            // After the loop this holds the type of the last section that was built.
            mGenreId = topItem.getType();
            // Add card view parent
            final LinearLayout categoryView;
            // Screen type 2 uses the genre layout and, further down, skips the link area entirely.
            // Both layouts must contain content_list.
            if (screenType != 2) {
                categoryView = (LinearLayout) mInf.inflate(R.layout.top_category_view, this, false);
            } else {
                categoryView = (LinearLayout) mInf.inflate(R.layout.content_genre_top_category_view, this, false);
            }
            final LinearLayout contentList = (LinearLayout) categoryView.findViewById(R.id.content_list);

            final Resources resources = getResources();

            // View holder
            final ArrayList<ContentViewHolder> viewHolders = new ArrayList<>();

            for (int itemPos = 0; itemPos < topItem.getItems().size(); itemPos++) {

                final Content content = topItem.getItems().get(itemPos);

                // Get item view
                final ViewGroup itemView = createItemView(content, contentList);
                // If no card view is produced, building stops here. The current section's holders
                // and section view are not added.
                if (itemView == null) {
                    return;
                }
                // Each card takes focus on its own instead of copying its parent's pressed or
                // focused state.
                itemView.setFocusable(true);
                itemView.setDuplicateParentStateEnabled(false);

                // Click event
                final String genreId = CommonUtils.generateGenreIdFromContent(content);
                // On screen type 2 the analytics genre is the content's numeric genre id as text,
                // for example 8 becomes "8". Other screens use the id CommonUtils derives from the
                // content.
                final String analyticsGenreId = screenType == 2 ? "" +  content.getGenreId() : genreId;
                // The card's index within its section becomes the transition position.
                final TransitionObject transObj = new TransitionObject(itemPos,
                        content.getId(),
                        content.getTitle(),
                        content.getBinaryData(),
                        content.getSubData(),
                        content.getContentType(),
                        content.getNeedAuth(),
                        analyticsGenreId,
                        content.getGiftPoint(),
                        content.getScoringTarget(),
                        content.getKind());
                transObj.setFromActivity(bootFrom.value());
                // The click listener reads this tag back through view.getTag() to decide where to
                // navigate.
                itemView.setTag(transObj);

                // WebView・広告の場合には、クリックイベントは設定しない。
                if (content.getKind() != 8 && content.getKind() != 11) {
                    // Click event ここが次画面へのタップイベントの補足
                    View.OnClickListener clickListener = new View.OnClickListener() {

                        // On a tap the operation is logged with the section title, and then the
                        // handler either opens the sound download dialog or moves to the next
                        // screen.
                        @Override
                        public void onClick(View view) {

                            // 操作ログ
                            StoringLogUtils.storingUserOperationArea(mContext, "コンテンツ", StoringLogUtils.convertScreenName(screenType, mainTitle), topItem.getContentTitle());

                            // 効果音の場合にはダウンロードダイアログを表示する
                            if ((topItem.getId().equals("sounds") || (topItem.getId().equals("mixpickup") && content.getGenreId() == 8)) && content.getKind() != 2 && content.getKind() != 1) {
                                ((SoundIncludingActivity) mContext).showSoundDownloadingDialog(new SoundIncludingActivity.SoundDownloadCompleteListener() {
                                    @Override
                                    public void onDismiss() {
                                        // When the card has no gift point (-1), dismissing the
                                        // dialog does nothing, and soundDialogDismissRunnable is
                                        // not run either.
                                        if (transObj.getGiftPoint() != -1) {
                                            // Gift point表示
                                            GiftUtil.updateGiftIconContent(itemView,
                                                    transObj.getGiftPoint(),
                                                    transObj.getContentId());
                                            soundDialogDismissRunnable.run();
                                        }
                                    }
                                }, content.getTitle(), content.getId(), content.getGiftPoint());
                            } else {
                                // Uses the TransitionObject stored as the view's tag, and needs
                                // mContext to be an Activity.
                                CommonUtils.transitScreen((Activity) mContext, (TransitionObject) view.getTag(), true);
                            }
                        }
                    };
                    // Kinds 8 (WebView) and 11 (native ad) never reach this line, so they get no
                    // click listener.
                    itemView.setOnClickListener(clickListener);
                }

                // View Holderを作成する
                final ContentViewHolder holder = new ContentViewHolder();
                // PR系(kind 1, 2)は特集記事のimageを利用する
                if (content.getKind() == 2 || content.getKind() == 1) {
                    // PR kinds 1 and 2 take their image view from the PR card layout, and other
                    // kinds use content_icon. Kinds 8 and 11 get no image and keep mLoadUrl false,
                    // which is what loadContentUrl looks for.
                    holder.mImage = (ImageView) itemView.findViewById(R.id.card_content_normal_item_icon);
                    holder.mLoadUrl = true;
                } 
                else if (content.getKind() != 8 &&
                        content.getKind() != 11) {
                    holder.mImage = (ImageView) itemView.findViewById(R.id.content_icon);
                    holder.mLoadUrl = true;
                }
                // PR系の場合は badge も必要
                if (content.getKind() == 2 || content.getKind() == 1) {
                    // Only PR cards get a badge view, so updateView draws badges only for kinds 1
                    // and 2.
                    holder.mBadgeImage = (ImageView) itemView.findViewById(R.id.card_content_normal_item_badge);
                }
                // These copies are all that updateView and loadContentUrl later read about the
                // card.
                holder.mItemView = itemView;
                holder.mId = content.getId();
                holder.mBinaryData = content.getBinaryData();
                holder.mSubData = content.getSubData();
                holder.mContentType = content.getContentType();
                holder.mContentTitle = content.getTitle();
                holder.mGiftPoint = content.getGiftPoint();
                holder.mSize = content.getSize();
                holder.mKind = content.getKind();
                holder.mRank = content.getRank();
                viewHolders.add(holder);

                // Holders and card views are added in the same order, so a card's index in
                // contentList equals its index in viewHolders.
                contentList.addView(itemView);
            }

            // Section title
            if (topItem.getId().equals("mixpickup")) {
                // The mixpickup section skips the title fallback below.
                categoryView.setBackgroundColor(resources.getColor(R.color.general_background_color));
            } else {
                categoryView.setBackgroundColor(
                        resources.getColor(R.color.general_background_color));

                // Section title
                String binaryData = null;
                if (topItem.getId().equals("apps")) {
                    binaryData = generateGenreId("1");
                } else if (topItem.getId().equals("wall_papers")) {
                    binaryData = generateGenreId("2");
                } else if (topItem.getId().equals("mail_materials")) {
                    binaryData = generateGenreId("3");
                } else if (topItem.getId().equals("sounds")) {
                    binaryData = generateGenreId("8");
                } else if (topItem.getId().equals("knowhow")) {
                    binaryData = generateGenreId("73");
                } else {
                    // Unknown section ids get the title "その他" at first. The check on the content
                    // title below overwrites it when the title is non-empty, and hides it when the
                    // title is empty.
                    final TextView title = (TextView) categoryView.findViewById(R.id.category_section_title);
                    title.setText("その他");
                }
                new TransitionObject(100, "", "", binaryData, null, 1, 0, -1, 0);
            }

            // The description and its spacer are shown alternately. When a description exists the
            // spacer is hidden, and when it does not the spacer is shown.
            if (topItem.getContentDescription() != null && !topItem.getContentDescription().equals("")) {
                final TextView description = (TextView) categoryView.findViewById(R.id.category_section_description);
                description.setText(topItem.getContentDescription());
                categoryView.findViewById(R.id.category_section_description).setVisibility(View.VISIBLE);
                categoryView.findViewById(R.id.category_section_description_space).setVisibility(View.GONE);
            } else {
                categoryView.findViewById(R.id.category_section_description).setVisibility(View.GONE);
                categoryView.findViewById(R.id.category_section_description_space).setVisibility(View.VISIBLE);
            }
            // An empty title also hides the spacer. So with an empty title and an empty
            // description, the description is hidden, the spacer is first shown and then hidden,
            // and neither appears.
            if (topItem.getContentTitle() != null && !topItem.getContentTitle().equals("")) {
                final TextView title = (TextView) categoryView.findViewById(R.id.category_section_title);
                title.setText(topItem.getContentTitle());
                categoryView.findViewById(R.id.category_section_title).setVisibility(View.VISIBLE);
            } else {
                categoryView.findViewById(R.id.category_section_title).setVisibility(View.GONE);
                categoryView.findViewById(R.id.category_section_description_space).setVisibility(View.GONE);
            }

            // On screen type 2 the link area keeps whatever visibility its layout gives it.
            if (screenType != 2) {
                // The link is shown only when all three hold: a non-empty link title, a content
                // type other than 0, and non-empty binary data. Otherwise the whole link area is
                // hidden.
                if ((topItem.getLinkTitle() != null && !topItem.getLinkTitle().equals("")) &&
                        topItem.getContentType() != 0 &&
                        topItem.getContentBinaryData() != null && !topItem.getContentBinaryData().equals("")) {
                    final TextView linkTitle = (TextView) categoryView.findViewById(R.id.link_title);
                    linkTitle.setText(topItem.getLinkTitle());

                    // Click event
                    View.OnClickListener clickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // 操作ログ
                            StoringLogUtils.storingUserOperationArea(mContext, topItem.getLinkTitle(), StoringLogUtils.convertScreenName(screenType, mainTitle), topItem.getContentTitle());

                            // These values are read from topItem at tap time, not when the view
                            // was built.
                            final String binaryData = topItem.getContentBinaryData();
                            final int contentType = topItem.getContentType();
                            // 遷移パラメータを作成
                            TransitionObject transObj = new TransitionObject(-1, "0", "", binaryData, "", contentType, 0, -1, 0);
                            transObj.setGenreIdForAnalytics(CommonUtils.getGenreIdFromBinaryData(transObj.getBinaryData()));
                            transObj.setTriggerType(1);

                            // 次の画面へ遷移
                            CommonUtils.transitScreen((Activity) mContext, transObj, true);
                        }
                    };
                    LinearLayout linkTitleButton = (LinearLayout) categoryView.findViewById(R.id.link_title_button);
                    linkTitleButton.setOnClickListener(clickListener);
                    categoryView.findViewById(R.id.link_title_area).setVisibility(View.VISIBLE);
                } else {
                    categoryView.findViewById(R.id.link_title_area).setVisibility(View.GONE);
                }

            }

            // One entry is added per built section, in the same order the section views are added
            // below.
            mViewHolders.add(viewHolders);

            addView(categoryView);
        }
    }

    /**
     * Builds the query-style string, for example "8" becomes "genre_id=8".
     */
    private String generateGenreId(final String genreId) {
        return "genre_id=" + genreId;
    }

    private void sortList() {

    }

    /**
     * コンテンツViewを作成して返す。
     * Create the content view.
     */
    private ViewGroup createItemView(final Content content, LinearLayout parent) {

        // The returned view is a FrameLayout for PR and WebView kinds and a LinearLayout for ads
        // and normal cards. createBackground and updateView depend on which ids each layout holds.
        ViewGroup itemView = null;

        // For PR kinds 1 and 2, design sizes 4, 5 and 6 use the bordered round layout and pass
        // true to setContentForeground, while any other size uses the plain round layout and
        // passes false.
        if (content.getKind() == 2 || content.getKind() == 1) {
            int imageType = content.getSize();
            boolean containContent = false;

            // デザインサイズによって、利用するViewを切り分け
            if (imageType == 4 ||
                    imageType == 5 ||
                    imageType == 6) {
                itemView = (FrameLayout) mInf.inflate(R.layout.top_card_content_pr_round_border, parent, false);
                containContent = true;
            } else {
                itemView = (FrameLayout) mInf.inflate(R.layout.top_card_content_pr_round, parent, false);
            }

            // An empty title leaves the layout's own text in place.
            if (!TextUtils.isEmpty(content.getTitle())) {
                ((TextView) itemView.findViewById(R.id.card_content_feature_article_title)).setText(content.getTitle());
            }

            // The new mark is only ever switched on here and never hidden, so the layout's default
            // decides its visibility otherwise.
            if (content.getNewFlag() == 1) {
                ((ImageView) itemView.findViewById(R.id.card_content_normal_item_flag_new)).setVisibility(View.VISIBLE);
            }

            // ギフトポイント
            if (content.getGiftPoint() != -1) {
                // A gift point of -1 means no gift icon, and the same convention is used by the
                // holder's default and by updateView.
                GiftUtil.setGiftIconBanner(itemView, content.getGiftPoint(), content.getId());
            }

            // 前景設定
            if (itemView != null) {
                // For PR cards, the foreground is chosen from containContent, the size-based flag
                // set above.
                ImageUtils.setContentForeground(mContext, itemView, containContent);
            }

        } else if (content.getKind() == 8) {
            // WebView
            itemView = (FrameLayout) mInf.inflate(R.layout.card_content_webview_top, parent, false);

            // Kind 8 cards are bound to a WebView. loadContentUrl later calls CommonUtils.loadUrl
            // for such a card once it lies fully inside the given rect.
            WebViewUtils.bindContentWebView(mContext, (FrameLayout) itemView, content, false);
        } else if (content.getKind() == 11) {
            itemView = (LinearLayout) mInf.inflate(R.layout.card_content_ad_native_top, parent, false);
            // Kind 11 cards show a native ad, which requires mContext to be an Activity.
            AdMobUtils.viewAdNative((Activity)mContext, (LinearLayout)itemView, content);
        } else {
            // Normal item
            itemView = (LinearLayout) mInf.inflate(R.layout.card_content_normal_top, parent, false);

            ((TextView) itemView.findViewById(R.id.content_title)).setText(content.getTitle());

            // description
            final TextView description = (TextView) itemView.findViewById(R.id.content_description);
            // The description is set as given, even when it is empty.
            description.setText(content.getDescription());

            // 補足
            final TextView complement = (TextView) itemView.findViewById(R.id.content_complement);
            // The complement row is shown only for a non-null, non-empty value, and is GONE
            // otherwise.
            if (content.getComplement() != null && !content.getComplement().isEmpty()) {
                complement.setText(content.getComplement());
                complement.setVisibility(View.VISIBLE);
            } else {
                complement.setVisibility(View.GONE);
            }

            // New flag
            if (content.getNewFlag() == 1) {
                ((ImageView) itemView.findViewById(R.id.content_new)).setVisibility(View.VISIBLE);
            }

            // Gift point
            if (content.getGiftPoint() != -1) {
                LinearLayout contentInfoLayout = (LinearLayout) itemView.findViewById(R.id.content_info);
                // The gift icon is placed inside content_info, and only when the layout has that
                // view.
                if (contentInfoLayout != null) GiftUtil.setGiftIconContent(contentInfoLayout, content.getGiftPoint(), content.getId());
            }

            if (itemView != null) {
                FrameLayout contentFrame = (FrameLayout) itemView.findViewById(R.id.content_frame);
                ImageView contentImageIcon = (ImageView) itemView.findViewById(R.id.content_icon);
                // The normal card's icon is prepared as a banner image before any bitmap arrives.
                ImageUtils.setBannerImage(mContext, contentImageIcon, true);
            }

            // A rank above 0 shows the rank badge and the up/down arrow and hides the spacer.
            // Ranks 1 to 3 get their own backgrounds with white text, and 4 or more use
            // ranking_other with dark text, so rank 5 shows "5" on ranking_other in #292C31. A
            // rank of 0 or less hides both and shows the spacer.
            int rank = content.getRank();
            TextView setRankView = (TextView) itemView.findViewById(R.id.card_content_normal_item_rank);
            ImageView setRankUpDownView = (ImageView) itemView.findViewById(R.id.card_content_normal_item_rank_up_down_image);
            Space space = (Space) itemView.findViewById(R.id.card_content_normal_item_space);
            if (rank > 0) {
                setRankView.setText(rank + "");
                setRankView.setTextColor(Color.parseColor("#FFFFFF"));
                // ランキング表示
                switch (rank) {
                    case 1:
                        setRankView.setBackgroundResource(R.drawable.ranking_01);
                        break;
                    case 2:
                        setRankView.setBackgroundResource(R.drawable.ranking_02);
                        break;
                    case 3:
                        setRankView.setBackgroundResource(R.drawable.ranking_03);
                        break;
                    default:
                        setRankView.setBackgroundResource(R.drawable.ranking_other);
                        setRankView.setTextColor(Color.parseColor("#292C31"));
                        break;
                }
                setRankView.setVisibility(View.VISIBLE);

                displayUpdownVoteIcon(setRankUpDownView, content.getUpdownFlag());

                space.setVisibility(View.GONE);
            } else {
                setRankView.setText("");
                setRankView.setVisibility(View.GONE);
                setRankUpDownView.setVisibility(View.GONE);
                space.setVisibility(View.VISIBLE);
            }
        }

        return itemView;
    }

    /**
     * Flag 0 clears the arrow and makes it INVISIBLE, so it still keeps its space. Flags 1, 2 and
     * 3 show the up, down and unchanged images. Any other value leaves the view as it was.
     */
    private void displayUpdownVoteIcon(ImageView setRankUpDownView, int updownFlag) {

        switch (updownFlag) {

            case 0:
                setRankUpDownView.setImageBitmap(null);
                setRankUpDownView.setVisibility(View.INVISIBLE);

                break;
            case 1:
                setRankUpDownView.setImageBitmap(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_up));
                setRankUpDownView.setVisibility(View.VISIBLE);

                break;
            case 2:
                setRankUpDownView.setImageBitmap(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_down));
                setRankUpDownView.setVisibility(View.VISIBLE);

                break;
            case 3:
                setRankUpDownView.setImageBitmap(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_unchanged));
                setRankUpDownView.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Posから対象のViewを更新
     * Called when image has downloaded.
     *
     * @param value
     */
    public void updateView(PosValue value) {

        CommonUtils.logInfo(LOG_TAG, "updateView in");

        // Nothing is drawn once the data list is null or the downloader has been stopped and
        // cleared.
        if (mItemDataList == null) {
            return;
        }

        if (mDownloader == null) {
            return;
        }

        // Both positions must lie within mViewHolders. get throws for an index outside the list,
        // and these checks only cover null entries. The positions count built sections only, as
        // described in initView.
        if (mViewHolders.get(value.getBannerPos()) == null) {
            return;
        }
        ContentViewHolder holder = mViewHolders.get(value.getBannerPos()).get(value.getImagePos());

        if (holder == null) {
            return;
        }

        // ギフトアイコン更新
        if (holder.mGiftPoint != -1) {
            // Gift icons are refreshed on every image arrival. PR cards use content_frame and
            // other cards use content_info.
            if (holder.mKind == 2 ||
                    holder.mKind == 1) {
                ViewGroup contentFrame = (ViewGroup) holder.mItemView.
                        findViewById(R.id.content_frame);
                if (contentFrame != null) GiftUtil.updateGiftIconBanner(contentFrame, holder.mGiftPoint, holder.mId);
            } else {
                LinearLayout contentInfoLayout = (LinearLayout) holder.mItemView.
                        findViewById(R.id.content_info);
                if (contentInfoLayout != null) GiftUtil.updateGiftIconContent(contentInfoLayout, holder.mGiftPoint, holder.mId);
            }
        }

        // 影の作成対象
        boolean createBackground = true;
        // 画像作成対象
        synchronized (mDownloader) {
            // Create bitmap
            final Bitmap bitmap = mDownloader.getBitmapFromCache(value);
            // Reading the caches and drawing the bitmaps both happen while holding the
            // downloader's monitor, so this work is serialized with any other code that
            // synchronizes on the same downloader.
            final Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(value);
            CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache " + "mBannerPos = " + value.getBannerPos() + ", mImageValue = " + value.getImagePos());
            // A recycled bitmap, or a card without an image view such as kinds 8 and 11, leaves
            // the card unchanged.
            if (bitmap != null) {

                if (!bitmap.isRecycled()) {
                    if (holder.mImage != null) {
                        // A size of zero in either dimension skips drawing, so the card keeps its
                        // current look.
                        final FrameLayout.LayoutParams params = ImageUtils.adjustBannerSize(holder.mImage, bitmap);
                        if (params.width > 0 && params.height > 0) {
                            try {
                                final float cornerRadius = ImageUtils.getImageRadius(mContext, true);
                                // PR cards resize the whole card to the scaled image size, so the
                                // card width follows the image instead of the layout.
                                if (holder.mKind == 2 || holder.mKind == 1) {
                                    final float cornerRadiusForPR = ImageUtils.getImageRadius(mContext, true);
                                    // PRだけWidthを固定しないでImageの幅に合わせる
                                    final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.mItemView.getLayoutParams();
                                    marginParams.height = params.height;
                                    marginParams.width = params.width;
                                    holder.mItemView.setLayoutParams(marginParams);
                                }

                                // 角丸にして設定
                                RoundDrawable roundedBitmapDrawable =
                                        new RoundDrawable(Bitmap.createScaledBitmap(
                                                bitmap, params.width, params.height, true),
                                                cornerRadius);
                                // The rounded, scaled image is set as the image view's background
                                // rather than its source. That is why resetBitmaps clears
                                // backgrounds.
                                holder.mImage.setBackground(roundedBitmapDrawable);
                            } catch (OutOfMemoryError e) {
                                // If memory runs out, the card keeps its previous image and the
                                // attempt is only logged.
                                LogUtils.logOufOffMemoryError();
                            }
                        }
                    }
                }
            } else {
                // With no cached bitmap, the default icon is used only when the PosValue asks for
                // it. Otherwise the card is left untouched.
                if (holder.mImage != null && value.getDefault()) {
                    // 画像が取れない場合はデフォルトセット
                    holder.mImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_default));
                    holder.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    // 前景の切替
                    ViewGroup parent = (ViewGroup) holder.mImage.getParent();
                    // PR cards that fall back to the default icon switch their foreground and get
                    // no shadow, because createBackground becomes false.
                    if (holder.mKind == 2 || holder.mKind == 1) {
                        ImageUtils.setContentForeground(mContext, parent, false);
                        createBackground = false;
                    }
                    else {
                        // Non-PR cards get the image_fg foreground on content_frame, when that
                        // frame exists in the image's parent.
                        final ViewGroup contentFrame = (ViewGroup) parent.findViewById(R.id.content_frame);
                        if (contentFrame != null) {
                            // その他コンテンツはここで前景を切替する
                            final FrameLayout frameLayout = (FrameLayout) contentFrame;
                            final Drawable drawable = getResources().getDrawable(R.drawable.image_fg);
                            frameLayout.setForeground(drawable);
                        }
                    }
                }
            }
            // バッジイメージ作成
            if (badgeBitmap != null && holder.mBadgeImage != null) {
                // The badge is rounded with common_badge_radius. It is made visible even if
                // rounding fails for lack of memory, because the visibility is set after the try
                // block.
                if (!badgeBitmap.isRecycled()) {
                    try {
                        final float cornerRadiusPx = getResources().getDimension(R.dimen.common_badge_radius);
                        final Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(mContext, badgeBitmap, cornerRadiusPx, false, false, false, false);
                        final Drawable roundedBitmapDrawable = new BitmapDrawable(getResources(), roundedBitmap);
                        holder.mBadgeImage.setBackground(roundedBitmapDrawable);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                    holder.mBadgeImage.setVisibility(View.VISIBLE);
                }
            }
        }
        // Shadows are added only for PR kinds 1 and 2, and only when they did not fall back to the
        // default icon.
        if (!createBackground || (holder.mKind != 2 && holder.mKind != 1)) {
            return;
        }
        // PR系の場合には影をつける
        // タイトルが存在しなければ影は作らない
        if (holder.mContentTitle == null || holder.mContentTitle.equals("")) {
            // PR cards without a title get no shadow.
            return;
        }
        if (holder.mItemView != null) {
            try {
                //影を表示させるため、対象に背景を追加する
                GradientDrawable gradientBackgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.TRANSPARENT, 0x99000000 });
                final LinearLayout shadowLayout = (LinearLayout) holder.mItemView.findViewById(R.id.card_content_shadow);
                if (shadowLayout != null) {
                    // Before the first layout pass the shadow area measures 0, so no shadow is
                    // drawn. A later updateView call after layout can add it.
                    int shadowWidth = shadowLayout.getWidth();
                    int shadowHeight = shadowLayout.getHeight();
                    if (shadowWidth > 0 && shadowHeight > 0) {
                        Bitmap shadowBitmap = ImageUtils.convertDrawableToBitmap(gradientBackgroundDrawable, shadowWidth, shadowHeight);
                        float cornerRadius = ImageUtils.getImageRadius(mContext, true);
                        Bitmap roundedShadowBitmap = ImageUtils.getRoundedCornerBitmap(getContext(), shadowBitmap, cornerRadius, false, false, true, true);

                        // The unrounded gradient bitmap is recycled once the rounded copy has been
                        // wrapped.
                        Drawable roundedBitmapDrawabel = new BitmapDrawable(getResources(), roundedShadowBitmap);

                        // 影を表示させる
                        shadowLayout.setBackground(roundedBitmapDrawabel);
                        // 古いbitmapリサイクル
                        shadowBitmap.recycle();
                    }
                }
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
        }
    }

    /**
     * The downloader receives this listener when startDownloader creates it. A listener set
     * afterwards does not reach a downloader that is already running.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    /**
     * Returns null before startDownloader runs or after stopDownloader.
     */
    public DownloaderTopCategory getDownloader() {
        return mDownloader;
    }

    /**
     * 下記の条件を満たす場合に、ダウンローダ開始処理を実行する。
     * (1) ダウンロードするアイテムが存在する
     * (2) まだダウンローダが開始されていない
     * 
     * Start Downloaded from server.
     */
    public void startDownloader() {

        // Needs at least one section, since the first section's item list size is passed to the
        // downloader.
        if (mItemDataList == null || mItemDataList.size() == 0) {
            return;
        }

        // Only one downloader exists at a time. Repeated calls do nothing until stopDownloader
        // clears it.
        if (mDownloader == null) {
            mDownloader = new DownloaderTopCategory(getContext(), mDownloadListener,
                    mItemDataList, mItemDataList.get(0).getItems().size(),
                    GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {

            };

            final DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getContext());
            // The download is started with the device's SDK version from DeviceInfo.
            mDownloader.startDownload(deviceInfo.getAndroidSDKVersion());
        }
    }

    /**
     * Stop downloaded from server.
     */
    public void stopDownloader() {
        // Image backgrounds are cleared even when no downloader is running.
        resetBitmaps();
        if (mDownloader == null) {
            return;
        }
        // The downloader is flagged to stop and cancelled, then dropped, so later updateView calls
        // return early and startDownloader can create a new one.
        mDownloader.setStop(true);
        mDownloader.cancel(true);
        mDownloader = null;
    }

    /**
     * backgroundに設定しているBitmapを削除する
     * Reset Bitmap.
     */
    public void resetBitmaps() {
        // Only the main image backgrounds are cleared. Badge and shadow backgrounds, and default
        // icons set as image drawables, stay in place.
        for (int i = 0; i < mViewHolders.size(); i++) {

            for (int j = 0; j < mViewHolders.get(i).size(); j++) {

                ContentViewHolder holder = mViewHolders.get(i).get(j);
                if (holder == null) {
                    continue;
                }

                if (holder.mImage != null) {
                    holder.mImage.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * 全てのデータを初期化する
     * Clear the content data.
     */
    public void resetAllData() {
        // Clears the data, the holders and all section views, but leaves any downloader running.
        // Call stopDownloader separately if needed.
        if (mItemDataList != null) {
            mItemDataList.clear();
        }

        if (mViewHolders != null) {
            mViewHolders.clear();
        }
        removeAllViews();
    }

    /**
     * Loads each WebView card whose whole on-screen rect lies inside r, such as the currently
     * visible area.
     */
    public void loadContentUrl(Rect r){
        if(mViewHolders == null){
            return;
        }

        // A null section, or a null holder or item view found below, ends the whole scan rather
        // than skipping that entry.
        for(int sectionPos =0; sectionPos < mViewHolders.size(); sectionPos ++){
            final ArrayList<ContentViewHolder> visibleHolders = mViewHolders.get(sectionPos);
            if(visibleHolders == null){
                // A null section here, or a null holder or item view below, ends the whole scan
                // rather than skipping that entry. An item without a WebView is skipped.
                return;
            }
            for(int imagePos=0; imagePos < visibleHolders.size(); imagePos++){
                final ContentViewHolder visibleHolder = visibleHolders.get(imagePos);
                if(visibleHolder == null){
                    return;
                }
                // mLoadUrl is true for image cards from the start and is set to true after a
                // WebView loads. So the scan only visits unloaded WebView and ad cards, and each
                // WebView loads at most once.
                if(visibleHolder.mLoadUrl){
                    continue;
                }

                if(visibleHolder.mItemView == null){
                    return;
                }

                // Cards that are only partly inside r are skipped and checked again on the next
                // call.
                if(r.contains(WebViewUtils.getViewRect(visibleHolder.mItemView))){

                    WebView webView = (WebView)visibleHolder.mItemView.findViewById(R.id.webview);
                    if(webView == null){
                        continue;
                    }

                    // The holder's binary data and content type decide what CommonUtils.loadUrl
                    // loads into the WebView.
                    CommonUtils.loadUrl(getContext(), webView, visibleHolder.mBinaryData, visibleHolder.mContentType);
                    visibleHolder.mLoadUrl = true;
                }
            }
        }
    }

    /**
     * Per-card state filled in by initView and read by updateView, resetBitmaps and
     * loadContentUrl, kept in mViewHolders by section and then card.
     */
    public class ContentViewHolder {
        public ViewGroup mItemView;
        public String mId;
        public ImageView mImage;
        public ImageView mBadgeImage;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public String mContentTitle = "";
        /**
         * -1 means no gift icon, matching the checks in createItemView and updateView.
         */
        public int mGiftPoint = -1;
        public int mSize;
        public int mKind;
        public boolean mIsNewFlag;
        public int mRank;
        public int mNeedAuth;
        /**
         * false marks a card that loadContentUrl should still look at.
         */
        public boolean mLoadUrl = false;
    }
}
