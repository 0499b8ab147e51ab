/*
 * Builds a scrolling list of titled sections from TopItem data, each showing content cards:
 * optionally one full-width card first, then pairs of half-width cards, with embedded WebView
 * cards for kind 8. setTopItemDataList copies and filters the input into mItemDataList. initView
 * then inflates every section and records one ContentViewHolder per card in mViewHolders, indexed
 * by section order and card position. After startDownloader creates a DownloaderTopCategory over
 * the same list, updateView draws cached banner and badge bitmaps into the holder a PosValue
 * points at. loadContentUrl loads WebView cards once they are fully on screen, and stopDownloader,
 * resetBitmaps and resetAllData release images and views.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Display;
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
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

/**
 * コンテンツ表示View
 */
public class TopKnowhowContentView extends LinearLayout {

    private final static String LOG_TAG = "TopKnowhowContentView";

    // 対象となるViewデータの保持
    private  ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<ArrayList<ContentViewHolder>>();

    //
    // コンストラクタ
    //
    public TopKnowhowContentView(Context context, AttributeSet attrs) {
        // mContext must be an Activity for taps, transitions and convertDisplayHeight, which all
        // cast it. The item list starts empty so setTopItemDataList can append to it.
        super(context, attrs);
        mContext = context;
        // mInf inflates every section, card, row and spacer in this class.
        mInf = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mItemDataList = new ArrayList<TopItem<Content>>();
    }

    /**
     * コンテンツデータの保持
     * @param list 保持するコンテンツ
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> list) {
        // The -1 is passed only to satisfy the overload, which never reads from.
        setTopItemDataList(list,-1);

    }

    /**
     *　コンテンツデータの保持
     * @param list 　保持するコンテンツ
     * @param from   未使用
     */
    public void setTopItemDataList(ArrayList<TopItem<Content>> list, int from) {
        // A null list is the teardown signal: once mItemDataList is null, initView and updateView
        // return at once and startDownloader does nothing.
        if (list == null) {

            // リストの削除
            mItemDataList.clear();
            mItemDataList = null;
            return;
        }

        // Sections are appended to what is already held, so calling this twice without
        // resetAllData yields both sets of sections.
        for (TopItem<Content> item : list) {

            // コンテンツOBJの初期化
            TopItem<Content> data = new TopItem<Content>();
            data.setId(item.getId());
            data.setPosition(item.getPosition());
            data.setSize(item.getSize());
            data.setType(item.getType());
            data.setContentType(item.getContentType());
            data.setContentBinaryData(item.getContentBinaryData());
            data.setContentTitle(item.getContentTitle());
            data.setLinkTitle(item.getLinkTitle());
            data.setContentDescription(item.getContentDescription());

            // アイテムリストの初期化
            ArrayList<Content> contentList = new ArrayList<Content>();
            // Contents of kind 11 or content type 16 are dropped here, so they never get a card or
            // a holder. The rest are copied into new Content objects through copyTo, so
            // createItemView's setHeight acts on those copies rather than on the caller's objects.
            for (Content content : item.getItems()) {

                // 種別11の場合はスキップ
                if (content.getKind() == 11) {
                    continue;
                }
                // コンテンツタイプ16の場合もスキップ
                if (content.getContentType() == 16) {
                    continue;
                }
                // アイテムOBJの初期化
                Content copy = new Content();
                content.copyTo(copy);
                contentList.add(copy);

            }
            // A section whose items were all filtered keeps an empty list, which initView skips.
            data.setItems(contentList);
            mItemDataList.add(data);
        }
    }


    /**
     * The empty main title only feeds the screen name built for the tap log.
     */
    public void initView(Runnable runnable, String category, int from) {

        initView(runnable, category, from, "");
    }

    /**
     * from selects the section layout (2 is the genre layout, which has no link button) and is
     * stored in mFrom, where createItemView uses it to decide whether the first card is full
     * width. Sections are added with addView without removing existing children; only resetAllData
     * clears them.
     */
    public void initView(Runnable runnable, String category, int from, String mainTitle) {

        if(mItemDataList == null) {
            // Activityが終了する際に実行されるため
            return;
        }

        // View保持のListをクリア
        if(mViewHolders != null) {
            // Clearing keeps the holder indexes aligned with the sections added in this pass,
            // which updateView's PosValue relies on.
            mViewHolders.clear();
        }

        // フラグをセットする
        mFrom = from;

        for (int ii = 0; ii < mItemDataList.size(); ii++) {

            // BaseViewリストをクリア
            if(mBaseViews != null) {
                // mBaseViews buffers the finished rows of one section; clearing it stops rows of
                // the previous section from being added again.
                mBaseViews.clear();
            }

            // アイテムの取得
            TopItem<Content> topItem = mItemDataList.get(ii);

            // A skipped section adds no entry to mViewHolders, so holder indexes count only
            // sections that were actually built.
            if(topItem == null || topItem.getItems() == null
                    || topItem.getItems().size() <= 0 ) {
                continue;
            }

            // Both layouts must contain feature_list and the category title, description and
            // spacer views used below.
            LinearLayout featureView = null;
            // fromが2以外の場合
            if(from != 2 ){
                // ベースとなる画像用Viewの取得
                featureView = (LinearLayout)mInf.inflate(R.layout.top_feature_view, TopKnowhowContentView.this, false);
            }else {
                //  from == 2 はジャンル用のレイアウト
                featureView = (LinearLayout)mInf.inflate(R.layout.content_genre_top_feature_view, TopKnowhowContentView.this, false);
            }

            // フィーチャリストViewの取得
            LinearLayout featureList = (LinearLayout) featureView.findViewById(R.id.feature_list);

            // ViewのHolderの初期化
            ArrayList<ContentViewHolder> viewHoleder = new ArrayList<ContentViewHolder>();

            // ハーフ表示の初期化
            mHalf = false;
            // createItemView places each card into the current row and advances mHalf, so the
            // cards must be handled in order.
            for (int jj = 0; jj < topItem.getItems().size(); jj++) {

                // コンテンツ
                Content content = topItem.getItems().get(jj);

                // 行を取得する
                ViewGroup itemBaseView = createItemView(content, featureList, jj);

                // nullの場合は終了
                if (itemBaseView == null) {
                    // A null card ends the whole build, so neither this section nor any later one
                    // is added or recorded.
                    return;
                }

                // フォーカスの設定
                itemBaseView.setFocusable(true);

                // 親の状態を引き継がないようにする
                itemBaseView.setDuplicateParentStateEnabled(false);

                // Activity遷移時の値のセットを行う
                TransitionObject transitionValues = new TransitionObject(jj, content.getId(),
                        content.getTitle(), content.getBinaryData(), content.getSubData(), content.getContentType(),
                        content.getNeedAuth(), category, content.getGiftPoint(), content.getScoringTarget(),
                        content.getKind());
                // The tag carries the transition data that the click handler reads back with
                // getTag.
                transitionValues.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());
                itemBaseView.setTag(transitionValues);

                // 種別8と11はクリックイベントを登録しない
                if ((content.getKind() != 8)&&
                        (content.getKind() != 11)) {

                    // Activity遷移時の処理
                    itemBaseView.setOnClickListener(new android.view.View.OnClickListener() {
                        // Logs the tap with the section title, then opens the screen described by
                        // the tag; the cast needs mContext to be an Activity.
                        public void onClick(View v) {

                            // Analytics に情報を送信

                            StoringLogUtils.storingUserOperationArea(mContext, "コンテンツ",
                                    StoringLogUtils.convertScreenName(from, mainTitle),
                                    topItem.getContentTitle());

                            // 画面遷移
                            TransitionObject objectToSend = (TransitionObject) v.getTag();
                            CommonUtils.transitScreen((Activity) mContext, objectToSend, true);
                        }
                    });

                }

                // コンテンツHolderの初期化
                ContentViewHolder holder = new ContentViewHolder();

                // WebViewの場合はバナー画像を扱わない
                if ((content.getKind() != 8)&&
                        (content.getKind() != 11)) {
                    // バナーのイメージの取得
                    ImageView imageView = (ImageView) itemBaseView.findViewById(R.id.content_banner);
                    // Only image cards get mImage, and mLoadUrl true makes loadContentUrl skip
                    // them. WebView cards keep mLoadUrl false until their URL is loaded.
                    holder.mImage = imageView;
                    // WebViewではないのでURLのロードは不要
                    holder.mLoadUrl = true;
                }


                // Only kinds 1 and 2 keep a badge view, so updateView draws badges for those cards
                // alone.
                if ((content.getKind() == 2)||(content.getKind() == 1)) {
                    // バッジ用のViewを保持する
                    ImageView badgeView = (ImageView) itemBaseView.findViewById(R.id.content_badge);
                    holder.mBadgeImage = badgeView;
                }


                // Copies of the content fields let updateView and loadContentUrl work from the
                // holder without the Content list.
                holder.mItemView = itemBaseView;
                holder.mId = content.getId();
                holder.mBinaryData = content.getBinaryData();
                holder.mSubData = content.getSubData();
                holder.mContentType = content.getContentType();
                holder.mContentTitle = content.getTitle();
                holder.mGiftPoint = content.getGiftPoint();
                holder.mSize = content.getSize();
                // Holders are added in card order jj, so a PosValue image position equals the
                // card's index inside its section.
                viewHoleder.add(holder);
            }



            // ２列表示の為にベースとなるViewをList化
            if (mBaseLayout != null) {
                // An odd number of half cards leaves a left card waiting in mBaseLayout. An empty
                // right frame (children removed) fills the slot so the left card keeps half width.
                // With mFrom != 0 and 4 cards: card 0 is full, cards 1 and 2 form a row, and card
                // 3 is padded here.
                FrameLayout startFrameLayout = (FrameLayout) mInf.inflate(R.layout.card_content_feature_half_right, mBaseLayout, false);
                startFrameLayout.removeAllViews();
                mBaseLayout.addView(startFrameLayout);
                mBaseViews.add(mBaseLayout);
                mBaseLayout = null;
            }

            // ViewGroup に受け渡す
            for (int kk = 0; kk < mBaseViews.size(); kk++) {
                // Rows reach the feature list only after all cards of the section are built.
                featureList.addView(mBaseViews.get(kk));
            }

            // Both branches set the same background; only the non-mixpickup branch goes on to the
            // genre mapping.
            if (topItem.getId().equals("mixpickup")) {

                // 背景色
                featureView.setBackgroundColor(getResources().getColor(R.color.general_background_color));

            } else {

                String binaryData = null;

                // 背景色
                featureView.setBackgroundColor(getResources().getColor(R.color.general_background_color));

                // Known section ids map to a query string such as "genre_id=1" for apps. Any other
                // id gets the fixed title その他, which the title step below overwrites when the
                // section has its own title.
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
                    TextView categoryTitle = (TextView) featureView.findViewById(R.id.category_section_title);
                    categoryTitle.setText("その他");
                }

                TransitionObject transitionObject = new TransitionObject(
                        100, "", "", binaryData, null, 1, 0, -1, 0);
            }
            // Descriptionの処理
            if (topItem.getContentDescription() != null && !topItem.getContentDescription().equals("")) {
                // With a description, the text is shown and the spacer hidden; without one, the
                // spacer takes its place.
                TextView description = (TextView) featureView.findViewById(R.id.category_section_description);
                description.setText(topItem.getContentDescription());
                description = (TextView) featureView.findViewById(R.id.category_section_description);
                description.setVisibility(VISIBLE);
                featureView.findViewById(R.id.category_section_description_space).setVisibility(GONE);
            } else {
                featureView.findViewById(R.id.category_section_description).setVisibility(GONE);
                featureView.findViewById(R.id.category_section_description_space).setVisibility(VISIBLE);
            }

            // Titleの処理
            if (topItem.getContentTitle() != null && !topItem.getContentTitle().equals("")) {
                // A non-empty section title is shown and replaces any text set earlier.
                final TextView title = (TextView) featureView.findViewById(R.id.category_section_title);
                title.setText(topItem.getContentTitle());
                featureView.findViewById(R.id.category_section_title).setVisibility(VISIBLE);
            } else {
                // With no title, the spacer is hidden as well, overriding the description step, so
                // these two steps must stay in this order.
                featureView.findViewById(R.id.category_section_title).setVisibility(GONE);
                featureView.findViewById(R.id.category_section_description_space).setVisibility(GONE);
            }

            // The genre layout (from 2) has no link button, so this part runs only for the other
            // layouts.
            if (from != 2) {

                // The link button appears only with a link title, a non-zero content type and
                // non-empty binary data, which serves as the request URL.
                if (topItem.getLinkTitle() != null && !topItem.getLinkTitle().equals("")
                        && topItem.getContentType() != 0
                        && topItem.getContentBinaryData() != null
                        && !topItem.getContentBinaryData().equals("")) {
                    TextView linkTitleText = (TextView) featureView.findViewById(R.id.link_title);
                    linkTitleText.setText(topItem.getLinkTitle());
                    LinearLayout linkTitleButton = (LinearLayout) featureView.findViewById(R.id.link_title_button);
                    linkTitleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Analytics に情報を送信
                            StoringLogUtils.storingUserOperationArea(mContext, topItem.getLinkTitle(), StoringLogUtils.convertScreenName(from, mainTitle),
                                    topItem.getContentTitle());

                            // The section's binary data becomes the request URL. A genre id is
                            // derived from it for analytics, and trigger type 1 is set before the
                            // transition.
                            String reqUrl = topItem.getContentBinaryData();
                            int contentType = topItem.getContentType();
                            TransitionObject transitionData = new TransitionObject(-1,
                                    "0", "", reqUrl, "", contentType,
                                    0, -1, 0);
                            String genreId = CommonUtils.getGenreIdFromBinaryData(transitionData.getBinaryData());
                            transitionData.setGenreIdForAnalytics(genreId);
                            transitionData.setTriggerType(1);
                            CommonUtils.transitScreen((Activity) mContext, transitionData, true);
                        }
                    });
                    featureView.findViewById(R.id.link_title_area).setVisibility(VISIBLE);
                } else {
                    featureView.findViewById(R.id.link_title_area).setVisibility(GONE);
                }
            }

            // Viewが出来た後にHolderに情報登録する
            mViewHolders.add(viewHoleder);
            // Each section view is added right after its holders, so view order and holder order
            // match.
            addView(featureView);

        }
    }

    /**
     * For example "3" gives "genre_id=3".
     */
    private String generateGenreId(String number) {

        return "genre_id=" + number;

    }


    /**
     * サブビューオブジェクト作成
     * @param content 表示するコンテンツ
     * @param baseView 親となるリストView
     * @param pos 位置
     * @return 作成したView
     */
    private ViewGroup createItemView(Content content, LinearLayout baseView, int pos) {
        // Each card falls into one of three states: a full-width first card when mFrom is not 0; a
        // new row's left half when mHalf is false; or the right half that completes the row in
        // mBaseLayout when mHalf is true.
        FrameLayout itemBaseFrameLayout = null;

        // WebViewのレイアウトかどうか
        boolean webViewLayout = false;
        // With mFrom == 0 there is no full card. For 3 cards, 0 is left, 1 is right, and 2 is a
        // left half left pending for initView to pad.
        if ((pos == 0)&&(mFrom != 0)) {
            // 先頭はfullスペースのコンテンツをつくる
            if (content.getKind() == 8) {

                itemBaseFrameLayout = (FrameLayout) mInf.inflate(R.layout.feature_webview_full, baseView, false);
                // WebView表示の場合は高さの設定をする
                int height =  convertDisplayHeight(mContext, 0.86f, false);
                // The height is 0.86 times the usable width in dp. It is stored on the content
                // before the content is handed to bindContentWebView.
                content.setHeight(height);

                // Webviewのロードを行うように指示
                WebViewUtils.bindContentWebView(mContext, itemBaseFrameLayout, content, false);
                webViewLayout = true;

            } else {
                // 通常のfullコンテンツ
                itemBaseFrameLayout = (FrameLayout)mInf.inflate(R.layout.card_content_feature_full, baseView, false);

                TextView title = (TextView)itemBaseFrameLayout.findViewById(R.id.content_title);
                title.setText(content.getTitle());
                TextView description = (TextView)itemBaseFrameLayout.findViewById(R.id.content_description);
                description.setText(content.getDescription());
                TextView complement = (TextView)itemBaseFrameLayout.findViewById(R.id.content_complement);
                if (content.getComplement() != null && !content.getComplement().isEmpty()){
                    complement.setText(content.getComplement());
                    complement.setVisibility(VISIBLE);
                } else {
                    complement.setVisibility(GONE);
                }
                if (content.getNewFlag() == 1) {
                    ImageView iconImageView = (ImageView) itemBaseFrameLayout.findViewById(R.id.content_new);
                    iconImageView.setVisibility(VISIBLE);
                    iconImageView.setImageResource(R.drawable.new_banner);
                }
            }

            // A full card forms a row by itself, and mHalf is reset so the next card starts a new
            // row.
            mBaseViews.add(itemBaseFrameLayout);
            mHalf = false;

        } else if (mHalf == false){
            // half（1/2コンテンツ） 左側のコンテンツ ##########

            // ベースコンテンツの作成
            mBaseLayout = (LinearLayout) mInf.inflate(R.layout.card_content_feature_base, baseView, false);


            if (content.getKind() == 8) {

                // The WebView left half sits inside the new row created just above.
                itemBaseFrameLayout = (FrameLayout) mInf.inflate(R.layout.webview_feature_half_left, mBaseLayout, false);
                // WebView表示の場合は高さの設定をする
                int height =  convertDisplayHeight(mContext, 1.12f, true);
                // Half cards use 1.12 times the half-width in dp.
                content.setHeight(height);
                // Webviewのロードを行う
                WebViewUtils.bindContentWebView(mContext, itemBaseFrameLayout, content, false);
                webViewLayout = true;

            } else {

                itemBaseFrameLayout = (FrameLayout) mInf.inflate(R.layout.card_content_feature_half_left, mBaseLayout, false);

                TextView title = (TextView) itemBaseFrameLayout.findViewById(R.id.content_title);
                title.setText(content.getTitle());
                TextView description = (TextView) itemBaseFrameLayout.findViewById(R.id.content_description);
                description.setText(content.getDescription());
                TextView complement = (TextView) itemBaseFrameLayout.findViewById(R.id.content_complement);
                if (content.getComplement() != null && !content.getComplement().isEmpty()){
                    complement.setText(content.getComplement());
                    complement.setVisibility(VISIBLE);
                } else {
                    complement.setVisibility(GONE);
                }
                if (content.getNewFlag() == 1) {
                    ImageView iconImageView = (ImageView) itemBaseFrameLayout.findViewById(R.id.content_new);
                    iconImageView.setVisibility(VISIBLE);
                    iconImageView.setImageResource(R.drawable.new_banner);
                }

            }
            mBaseLayout.addView(itemBaseFrameLayout);
            // The spacer separates the left half from the right half added on the next call.
            Space space = (Space) mInf.inflate(R.layout.card_content_feature_half_space, baseView, false);
            mBaseLayout.addView(space);

            // mHalf true marks a row in mBaseLayout that is waiting for its right card.
            mHalf = true;


        } else {
            // next  half ####################

            if (content.getKind() == 8) {

                // The right half goes into the row created by the previous left call; mHalf is
                // only true after that call has set mBaseLayout.
                itemBaseFrameLayout = (FrameLayout) mInf.inflate(R.layout.webview_feature_half_right, mBaseLayout, false);
                // WebView表示の場合は高さの設定をする
                int height =  convertDisplayHeight(mContext, 1.12f, true);
                content.setHeight(height);
                // Webviewのロードを行う
                WebViewUtils.bindContentWebView(mContext, itemBaseFrameLayout, content, false);
                webViewLayout = true;

            } else {

                itemBaseFrameLayout = (FrameLayout)mInf.inflate(R.layout.card_content_feature_half_right, mBaseLayout, false);

                TextView title = (TextView)itemBaseFrameLayout.findViewById(R.id.content_title);
                title.setText(content.getTitle());
                TextView description = (TextView)itemBaseFrameLayout.findViewById(R.id.content_description);
                description.setText(content.getDescription());
                TextView complement = (TextView)itemBaseFrameLayout.findViewById(R.id.content_complement);
                if (content.getComplement() != null && !content.getComplement().isEmpty()){
                    complement.setText(content.getComplement());
                    complement.setVisibility(VISIBLE);
                } else {
                    complement.setVisibility(GONE);
                }
                if (content.getNewFlag() == 1) {
                    ImageView iconImageView = (ImageView) itemBaseFrameLayout.findViewById(R.id.content_new);
                    iconImageView.setVisibility(VISIBLE);
                    iconImageView.setImageResource(R.drawable.new_banner);
                }
            }
            mBaseLayout.addView(itemBaseFrameLayout);
            // The completed row is queued, and mBaseLayout is nulled so initView's padding step
            // does not add it a second time.
            mBaseViews.add(mBaseLayout);
            mBaseLayout = null;
            mHalf = false;
        }

        // GiftIcon の設定
        if(content.getGiftPoint() != -1) {

            // The gift icon is set only when the gift point is not -1 and the inflated layout has
            // a content_info view.
            LinearLayout contentInfo = (LinearLayout) itemBaseFrameLayout.findViewById(R.id.content_info);
            if (contentInfo != null) {
                GiftUtil.setGiftIconContent(contentInfo, content.getGiftPoint(), content.getId());
            }
        }


        // WebViewではない場合はフォアグラウンドを設定する
        if (itemBaseFrameLayout != null) {
            // WebView cards get no foreground; every other card does.
            if (!webViewLayout) {
                ImageUtils.setContentForeground(mContext, itemBaseFrameLayout, true);
            }
        }

        return itemBaseFrameLayout;
    }


    // ユーザhtmlコンテンツの高さ
    public int convertDisplayHeight(Context context, float ratio, boolean half) {
        // Example: if convertPx2Dp turns the screen width into 360 dp, the full case gives (360 -
        // 13 - 13) * 0.86 = 287.24, returned as 287. The half case gives (334 - 11) / 2 = 161.5,
        // then * 1.12 = 180.88, returned as 180.
        final int MARGIN_AND_PADDING_SIZE = 13; // dp
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);

        // 左右のマージンを引き、比率を掛けて結果を返す
        float minusMargin = ImageUtils.convertPx2Dp(outSize.x, context);
        // The 13 dp margin and padding is taken off each side of the screen.
        minusMargin = minusMargin - MARGIN_AND_PADDING_SIZE - MARGIN_AND_PADDING_SIZE;
        if (half) {
            // 11 dp is taken off for the gap between the two halves before halving.
            minusMargin -=  11;
            minusMargin = minusMargin / 2f;
        }
        minusMargin = minusMargin * ratio;
        // The cast truncates toward zero.
        return (int) minusMargin;
    }


    /**
     * 画像の更新
     * @param pos
     */
    public void updateView(PosValue pos) {

        // Called with a PosValue to draw one card's cached images, and returns early once the view
        // is torn down or has no downloader.
        CommonUtils.logInfo(LOG_TAG, "updateView in");

        if(mItemDataList == null) {
            // Activityが終了する際に実行されるため
            return;
        }

        if(mDownloader == null) {
            return;
        }

        // Viewのnullチェック
        if(mViewHolders.get(pos.getBannerPos()) == null) {
            return;
        }
        // There is no range check, so pos must refer to the holders of the current build:
        // bannerPos indexes built sections and imagePos indexes cards within one.
        ContentViewHolder holder = mViewHolders.get(pos.getBannerPos()).get(pos.getImagePos());
        if(holder == null) {
            return;
        }

        // アイコン情報の部分
        if(holder.mGiftPoint != -1) {

            // GiftIconの更新
            LinearLayout contentInfo = (LinearLayout) holder.mItemView.findViewById(R.id.content_info);

            if (contentInfo != null) {
                // The gift icon is refreshed from the holder's point and id whenever a gift point
                // is set.
                GiftUtil.updateGiftIconContent(contentInfo, holder.mGiftPoint, holder.mId);
            }
        }

        // ダウンローダーで同期する
        synchronized (mDownloader) {
            // Both cached bitmaps are read while holding the downloader's monitor.
            Bitmap bitmap = mDownloader.getBitmapFromCache(pos);
            Bitmap badge = mDownloader.getBadgeBitmapFromCache(pos);

            CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = "
                    + pos.getBannerPos() + ", mImageValue = " + pos.getImagePos());

            if(bitmap != null) {
                if(bitmap.isRecycled() == false) {
                    if(holder.mImage != null) {
                        try {
                            // 横幅の取得、高さも取得する
                            int width = holder.mImage.getWidth();
                            // The banner height is 60% of the width; for example, 500 px wide
                            // gives 300 px.
                            int height = (int) (width * 0.6);
                            // Before layout the width is 0, so nothing is drawn and the image
                            // stays as it was.
                            if(width > 0 && height > 0) {
                                // 角丸リサイズを行う
                                float radius = ImageUtils.getImageRadius(mContext, true);
                                Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(mContext, Bitmap.createScaledBitmap(bitmap, width, height, true),
                                        radius, true, true, false, false);
                                // 領域いっぱいに
                                holder.mImage.setBackground( new BitmapDrawable(getResources(), roundedBitmap));
                            }
                        } catch (java.lang.OutOfMemoryError error) {
                            // On out-of-memory the error is logged and the banner is left
                            // unchanged.
                            LogUtils.logOufOffMemoryError();
                        }
                    }
                }
            } else {
                // With no cached bitmap, a PosValue marked default shows the default icon at the
                // same 60% ratio.
                if (holder.mImage != null && pos.getDefault()) {
                    // コンテンツViewのサイズ幅を取得して縦の大きさを決定する
                    ImageView view = holder.mImage;
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    int width = holder.mImage.getWidth();
                    int height = (int) (width * 0.6);
                    if ((width > 0) && (height > 0)) {
                        lp.width = width;
                        lp.height = height;
                        // 高さ･幅
                        view.setLayoutParams(lp);
                        view.setBackground(getResources().getDrawable(R.drawable.icon_default));
                        // Goes up three parents from the banner to the card frame, so this depends
                        // on how deeply the banner is nested in the card layout.
                        FrameLayout frameLayout =  (FrameLayout) view.getParent().getParent().getParent();
                        ImageUtils.setContentForeground(mContext, frameLayout, false);
                    }
                }
            }

            // バッジがあるか判断
            if (badge != null && holder.mBadgeImage != null) {
                // Visibility is set after the try, so the badge view is shown even when rounding
                // fails with out-of-memory.
                if (badge.isRecycled() == false) {

                    try {

                        float radius = getResources().getDimension(R.dimen.common_badge_radius);
                        Bitmap roundedBitmap = ImageUtils.getRoundedCornerBitmap(mContext, badge,
                                radius, false, false, false, false);

                        holder.mBadgeImage.setBackground( new BitmapDrawable(getResources(), roundedBitmap));
                    } catch (java.lang.OutOfMemoryError error) {
                        LogUtils.logOufOffMemoryError();
                    }

                    // バッジビューを表示する
                    holder.mBadgeImage.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * 　このView上のDownloaderを返す
     * @return ダウンローダー
     */
    public DownloaderTopCategory getDownloader() {
        // Returns null until startDownloader runs and again after stopDownloader.
        return mDownloader;
    }



    /**
     * ダウンロードObjectとホルダObjectのクラス
     */
    public class ContentViewHolder {
        public String mId;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public String mContentTitle = "";
        /**
         * Null for WebView cards, which updateView and resetBitmaps then skip.
         */
        public ImageView mImage;
        public int mNeedAuth;
        /**
         * Set only for kinds 1 and 2.
         */
        public ImageView mBadgeImage;
        /**
         * -1 means no gift icon.
         */
        public int mGiftPoint = -1;
        public int mSize;
        public ViewGroup mItemView;
        /**
         * Becomes true once loadContentUrl has loaded the WebView; image cards start as true.
         */
        public boolean mLoadUrl = false; // html系のロードの場合だけ使う
    }


    /**
     * True while a left half card waits in mBaseLayout for its right partner.
     */
    private boolean mHalf = false;
    /**
     * Finished rows of the section being built, added to its feature list at the end.
     */
    ArrayList<ViewGroup> mBaseViews = new ArrayList<ViewGroup>();
    /**
     * The half row still being filled; null when no row is open.
     */
    LinearLayout mBaseLayout = null;
    /**
     * Created by startDownloader and cleared by stopDownloader.
     */
    private DownloaderTopCategory mDownloader;
    protected DownloadListener mDownloadListener;
    protected LayoutInflater mInf;
    /**
     * 遷移元
     */
    private int mFrom;

    /**
     * Null after setTopItemDataList(null), which every entry point checks.
     */
    protected ArrayList<TopItem<Content>> mItemDataList;

    protected Context mContext;


    /**
     * Must be called before startDownloader, because the listener is passed to the downloader when
     * it is created.
     */
    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }


    /**
     * Does nothing for an empty or null list, or when a downloader already exists, so repeated
     * calls start only one download.
     */
    public void startDownloader() {

        if (mItemDataList == null || mItemDataList.size() == 0) {
            return;
        }
        if (mDownloader == null) {


            // The downloader receives the whole list plus the first section's card count and the
            // top-category image size.
            mDownloader = new DownloaderTopCategory(getContext(), mDownloadListener, mItemDataList,
                                mItemDataList.get(0).getItems().size(), GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {
            };

            int sdkVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloader.startDownload(sdkVersion);

        }
    }

    /**
     * Bitmaps are reset even when there is no downloader. The downloader is then stopped,
     * cancelled and nulled, so updateView returns early and a later startDownloader creates a new
     * one.
     */
    public void stopDownloader() {
        resetBitmaps();
        if (mDownloader == null) {
            return;
        }
        mDownloader.setStop(true);
        mDownloader.cancel(true);
        mDownloader = null;
    }


    /**
     * リストViewのビットマップをリセットする
     */
    public void resetBitmaps() {
        // Clears the banner backgrounds, where updateView draws bitmaps and default icons; badge
        // images are not touched.
        for (int ii = 0; ii < mViewHolders.size(); ii++) {
            for (int jj = 0; jj < mViewHolders.get(ii).size(); jj++) {
                ContentViewHolder holder = mViewHolders.get(ii).get(jj);
                if (holder != null) {

                    // コンテンツのイメージを解放する。
                    if (holder.mImage != null) {
                        holder.mImage.setBackgroundDrawable(null);
                    }
                }
            }
        }
    }


    /**
     * 全てのアイテムの情報をリセットする
     */
    public void resetAllData() {
        // Clears data and holders but keeps the list object, unlike setTopItemDataList(null), so
        // the view can be filled again.
        if (mItemDataList != null) {
            mItemDataList.clear();
        }
        if (mViewHolders != null) {
            mViewHolders.clear();
        }
        removeAllViews();
    }


    /**
     * Loads each WebView card once, and only when its whole rectangle lies inside baseRect, for
     * example the visible area.
     */
    public void loadContentUrl(Rect baseRect) {

        // コンテンツのWebViewの更新を行う
        if (mViewHolders == null) {
            return;
        }

        // コンテンツの数分ループで送る
        for (int ii = 0; ii < mViewHolders.size(); ii++) {
            ArrayList<ContentViewHolder> list = mViewHolders.get(ii);
            if (list == null) {
                // A null entry ends the whole scan rather than skipping to the next section.
                return;
            }

            // ホルダーのチェック
            for (int jj = 0; jj < list.size(); jj++) {
                ContentViewHolder holder = list.get(jj);
                if (holder == null) {
                    return;
                } else {

                    // コンテンツをすでに更新している場合はしない
                    if (holder.mLoadUrl == false) {

                        if (holder.mItemView == null) {
                            return;
                        }
                        // The card's rectangle comes from WebViewUtils and is compared with
                        // baseRect.
                        Rect itemBase = WebViewUtils.getViewRect(holder.mItemView);

                        // 表示範囲にコンテンツが全て入っていたら更新する
                        if (baseRect.contains(itemBase)) {

                            WebView webview = (WebView) holder.mItemView.findViewById(R.id.webview);
                            if (webview == null) {
                                return;
                            }
                            // WebviewにURLを読み込む
                            CommonUtils.loadUrl(getContext(), webview, holder.mBinaryData, holder.mContentType);
                            // Marking the holder stops a later call from loading the same URL
                            // again.
                            holder.mLoadUrl = true;

                        }
                    }
                }
            }
        }
    }

}
