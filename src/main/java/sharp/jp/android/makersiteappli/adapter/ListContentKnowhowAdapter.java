/*
 * Shows content items in a list whose first row holds one full-width item and whose later rows
 * each hold two items side by side. Items come either from an in-memory list or from a Cursor,
 * depending on the inherited mIsArrayListData flag. getView inflates a row, fills a ViewHolder and
 * wires clicks, then updateView maps the row to item indices and fills it. Items of kind 8 go to
 * web-view containers; the rest go through bindContentNormal, which sets rank, texts, flags, gift
 * info and the banner from setBitmapForPos. Badge bitmaps are decoded once, cached in fields, and
 * decoded again whenever they are found null or recycled.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;
import sharp.jp.android.makersiteappli.views.CustomListView;

public class ListContentKnowhowAdapter<T> extends GalapagosAdapter<T>{
    private static final String LOG_TAG = "ListContentKnowhowAdapter";
    // all the Bitmap used must release from memory when finish activity.
    private Bitmap mNewContentNotify;
    /**
     * Rank badge bitmaps are decoded lazily by the set*Bitmap helpers on first use. They are
     * shared by every row that shows the same badge.
     */
    private Bitmap mRankUpNotify;
    private Bitmap mRankDownNotify;
    private Bitmap mRankNotChangeNotify;
    /**
     * The adapter keeps the Activity as well, because setBitmapForPos needs its WindowManager for
     * the display size and its Resources for the density.
     */
    private Activity mActivityContext;
    /**
     * The base class is given the context and cursor first, so mContext and the other inherited
     * fields exist before initialize decodes the new banner.
     */
    public ListContentKnowhowAdapter(Activity context,Cursor cursor) {
        super(context,cursor);
        this.mActivityContext = context;
        initialize();
    }

    /**
     * Decodes the new banner ahead of time so the first bind does not pay for it. On
     * OutOfMemoryError the field stays null and setNewNotifyBitmap tries again later.
     */
    private void initialize() {
        try{
            mNewContentNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.new_banner);
        }catch(OutOfMemoryError error){
            LogUtils.logOufOffMemoryError();
        }
    }

    /**
     * Reuses the cached new banner unless it was never decoded or has been recycled, for example
     * by resetAllBitmaps. On OutOfMemoryError the error is only logged and the ImageView keeps
     * whatever it showed before.
     */
    private void setNewNotifyBitmap(ImageView newIcon){
        try{
            if(mNewContentNotify == null || mNewContentNotify.isRecycled()){
                mNewContentNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.new_banner);
            }
            newIcon.setImageBitmap(mNewContentNotify);
        }catch(OutOfMemoryError error){
            LogUtils.logOufOffMemoryError();
        }
    }
    /**
     * Same lazy decode-and-cache pattern as setNewNotifyBitmap, applied to the rank-up badge.
     */
    private void setRankUpNotifyBitmap(ImageView rankUp){
        try{
            if(mRankUpNotify == null || mRankUpNotify.isRecycled()){
                mRankUpNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_up);
            }
            rankUp.setImageBitmap(mRankUpNotify);
        }catch(OutOfMemoryError error){
            LogUtils.logOufOffMemoryError();
        }
    }
    /**
     * Same lazy pattern, applied to the rank-down badge. A decode failure is logged and the view
     * is left unchanged.
     */
    private void setRankDownNotifyBitmap(ImageView rankDown){
        try{
            if(mRankDownNotify == null || mRankDownNotify.isRecycled()){
                mRankDownNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_down);
            }
            rankDown.setImageBitmap(mRankDownNotify);
        }catch(OutOfMemoryError error){
            LogUtils.logOufOffMemoryError();
        }
    }
    /**
     * Same lazy pattern, applied to the badge for an unchanged rank.
     */
    private void setRankNotChangeBitmap(ImageView rankNotChange){
        try{
            if(mRankNotChangeNotify == null || mRankNotChangeNotify.isRecycled()){
                mRankNotChangeNotify = ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.content_card_rank_unchanged);
            }
            rankNotChange.setImageBitmap(mRankNotChangeNotify);
        }catch(OutOfMemoryError error){
            LogUtils.logOufOffMemoryError();
        }
    }

    /**
     * Detaches the three banner bitmaps (single, left, right) from one row's image views. Views
     * without a ViewHolder tag are ignored.
     */
    @Override
    public void resetBitmaps(View view) {
        if (view == null) {
            return;
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder != null) {
            holder.mIvIcon.setImageBitmap(null);
            holder.mIvIconL.setImageBitmap(null);
            holder.mIvIconR.setImageBitmap(null);
        }
    }


    /**
     * Recycles the new-banner bitmap after the base cleanup and sets it to null. The null lets
     * setNewNotifyBitmap detect that it must decode again on the next bind.
     */
    @Override
    public void resetAllBitmaps() {
        super.resetAllBitmaps();
        if(mNewContentNotify != null){
            mNewContentNotify.recycle();
            mNewContentNotify = null;
        }
    }

    @Override
    public void freeMemory(View view) {
    }

    /**
     * Locks on mContext while reading. For cursor data it moves the cursor and returns the boxed
     * boolean result of that move, not a Content. For list data it returns the stored element. An
     * IllegalStateException from the cursor or list results in null.
     */
    @Override
    public Object getItem(int position) {
        try{
            synchronized (mContext) {
                if (!(mIsArrayListData)) {
                    return mCursor.moveToPosition(position);
                }else if(mItems != null){
                    return mItems.get(position);
                }
                return null;
            }
        }catch(IllegalStateException e){
            return null;
        }
    }


    /**
     * Returns the number of items, not rows, so a null list or cursor counts as 0. getView
     * compares this count against the row position to decide whether a row has a two-column part.
     */
    @Override
    public int getCount() {
        if(mIsArrayListData){
            return (mItems != null)?mItems.size():0;
        }else{
            return (mCursor != null)?mCursor.getCount():0;
        }
    }

    /**
     * Builds a row from scratch on every call without reusing convertView, so each returned view
     * carries a new ViewHolder.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CustomListView listView  = null;
        // When the parent is not a CustomListView, the cast fails and listView is null. The
        // containers then receive null click listeners.
        try{
            listView = (CustomListView)parent;
        }catch(Exception e){
            listView = null;
        }
        final View itemView = mInflater.inflate(R.layout.list_content_item_knowhow, null);
        final ViewHolder holder = new ViewHolder();
        holder.mRootView = (LinearLayout)itemView;
        // setDefaultFocusHighlightEnabled only exists from API 26 (O), hence the version check
        // before turning the default focus highlight off.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            holder.mRootView.setDefaultFocusHighlightEnabled(false);
        }
        // The two-column container can take focus but mirrors its parent's pressed/focus state.
        // Its own click listener is cleared, so clicks are handled by the left and right children.
        LinearLayout listContentMultiItem = (LinearLayout)itemView.findViewById(R.id.card_content_multi_item);
        listContentMultiItem.setFocusable(true);
        listContentMultiItem.setDuplicateParentStateEnabled(true);
        listContentMultiItem.setOnClickListener(null);
        holder.listContentSingleItem = (FrameLayout)itemView.findViewById(R.id.card_content_single_item);
        holder.listContentMultiLeftItem = (FrameLayout)listContentMultiItem.findViewById(R.id.card_content_feature_half_left_item);
        holder.listContentMultiRightItem = (FrameLayout)listContentMultiItem.findViewById(R.id.card_content_feature_half_right_item);
        holder.listContentSingleWebViewItem = (FrameLayout)itemView.findViewById(R.id.card_content_singe_item_webview);
        holder.listContentMultiLeftWebViewItem = (FrameLayout)listContentMultiItem.findViewById(R.id.webview_feature_half_left_item);
        holder.listContentMultiRightWebViewItem = (FrameLayout)listContentMultiItem.findViewById(R.id.webview_feature_half_right_item);
        // single item
        holder.mIvIcon = (ImageView)holder.listContentSingleItem.findViewById(R.id.content_banner);
        holder.mTvTitle = (TextView)holder.listContentSingleItem.findViewById(R.id.content_title);
        holder.mTvDesc = (TextView)holder.listContentSingleItem.findViewById(R.id.content_description);
        holder.mTvComplement = (TextView)holder.listContentSingleItem.findViewById(R.id.content_complement);
        holder.mIvNewFlag = (ImageView)holder.listContentSingleItem.findViewById(R.id.content_new);
        holder.mTvRank = (TextView)holder.listContentSingleItem.findViewById(R.id.card_content_feature_single_rank);
        holder.mIvUpDownFlag = (ImageView)holder.listContentSingleItem.findViewById(R.id.card_content_feature_single_rank_up_down_image);
        holder.mSpTitle = (Space)holder.listContentSingleItem.findViewById(R.id.card_content_feature_title_space);
        holder.mSpDescription = (Space)holder.listContentSingleItem.findViewById(R.id.card_content_feature_description_space);
        holder.mSpInfo = (Space)holder.listContentSingleItem.findViewById(R.id.content_info_space);
        // left item
        holder.mIvIconL = (ImageView)holder.listContentMultiLeftItem.findViewById(R.id.content_banner);
        holder.mTvTitleL = (TextView)holder.listContentMultiLeftItem.findViewById(R.id.content_title);
        holder.mTvDescL = (TextView)holder.listContentMultiLeftItem.findViewById(R.id.content_description);
        holder.mTvComplementL = (TextView)holder.listContentMultiLeftItem.findViewById(R.id.content_complement);
        holder.mIvNewFlagL = (ImageView)holder.listContentMultiLeftItem.findViewById(R.id.content_new);
        holder.mTvRankL = (TextView)holder.listContentMultiLeftItem.findViewById(R.id.content_rank);
        holder.mIvUpDownFlagL = (ImageView)holder.listContentMultiLeftItem.findViewById(R.id.content_rank_up_down_image);
        holder.mSpTitleL = (Space)holder.listContentMultiLeftItem.findViewById(R.id.content_title_space);
        holder.mSpDescriptionL = (Space)holder.listContentMultiLeftItem.findViewById(R.id.content_description_space);
        holder.mSpInfoL = (Space)holder.listContentMultiLeftItem.findViewById(R.id.content_info_space);
        // right item
        holder.mIvIconR = (ImageView)holder.listContentMultiRightItem.findViewById(R.id.content_banner);
        holder.mTvTitleR = (TextView)holder.listContentMultiRightItem.findViewById(R.id.content_title);
        holder.mTvDescR = (TextView)holder.listContentMultiRightItem.findViewById(R.id.content_description);
        holder.mTvComplementR = (TextView)holder.listContentMultiRightItem.findViewById(R.id.content_complement);
        holder.mIvNewFlagR = (ImageView)holder.listContentMultiRightItem.findViewById(R.id.content_new);
        holder.mTvRankR = (TextView)holder.listContentMultiRightItem.findViewById(R.id.content_rank);
        holder.mIvUpDownFlagR = (ImageView)holder.listContentMultiRightItem.findViewById(R.id.content_rank_up_down_image);
        holder.mSpTitleR = (Space)holder.listContentMultiRightItem.findViewById(R.id.content_title_space);
        holder.mSpDescriptionR = (Space)holder.listContentMultiRightItem.findViewById(R.id.content_description_space);
        holder.mSpInfoR = (Space)holder.listContentMultiRightItem.findViewById(R.id.content_info_space);
        // on FP devices the whole row handles clicks
        if (DeviceInfo.getDeviceInfo(mContext).isFP()) {
            // On FP devices only the root row gets the listener, so focus moves row by row instead
            // of item by item.
            holder.mRootView.setOnClickListener(listView);
        }else {
            // On other devices each visible card is focusable on its own and reports clicks to the
            // list view. setDuplicateParentStateEnabled(false) keeps the card's pressed/focus
            // state independent of the row. Web-view containers can take focus but receive no
            // click listener.
            if(position == 0){
                holder.listContentSingleItem.setFocusable(true);
                holder.listContentSingleItem.setDuplicateParentStateEnabled(false);
                holder.listContentSingleItem.setOnClickListener(listView);
                holder.listContentSingleWebViewItem.setFocusable(true);
                holder.listContentSingleWebViewItem.setDuplicateParentStateEnabled(false);
                holder.listContentSingleWebViewItem.setOnClickListener(null);
            }else{
                holder.listContentMultiLeftItem.setFocusable(true);
                holder.listContentMultiLeftItem.setDuplicateParentStateEnabled(false);
                holder.listContentMultiLeftItem.setOnClickListener(listView);
                holder.listContentMultiLeftWebViewItem.setFocusable(true);
                holder.listContentMultiLeftWebViewItem.setDuplicateParentStateEnabled(false);
                holder.listContentMultiLeftWebViewItem.setOnClickListener(null);
                holder.listContentMultiRightItem.setFocusable(true);
                holder.listContentMultiRightItem.setDuplicateParentStateEnabled(false);
                holder.listContentMultiRightItem.setOnClickListener(listView);
                holder.listContentMultiRightWebViewItem.setFocusable(true);
                holder.listContentMultiRightWebViewItem.setDuplicateParentStateEnabled(false);
                holder.listContentMultiRightWebViewItem.setOnClickListener(null);
            }
        }

        // The tag must be set before updateView, because updateView reads the holder back through
        // getTag and returns early if it is missing.
        itemView.setTag(holder);
        this.updateView(itemView, position);
        // Row 0 on FP devices is remembered as the view that should take focus first.
        if(position == 0 && DeviceInfo.getDeviceInfo(mContext).isFP()){
            mInitFocusViewFp = itemView;
            mInitFocusViewFp.setNextFocusUpId(0);
        }
        // Rows past count/2 have no items for their left slot, so their two-column part is hidden.
        // Example: with 5 items, 5/2 = 2, so row 3 (left index 5) is hidden, while row 2 shows
        // items 3 and 4.
        if(getCount()/2<position){
            listContentMultiItem.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * Redraws only the banner image of a bound row, for example after a download finishes. Each
     * branch calls setBitmapForPos with the same index, and that method picks the single, left or
     * right image view from the parity of i.
     */
    @Override
    public void updateBitmap(View view, int i) {
        if (view == null) {
            return;
        }

        // A view without a holder has not been through getView yet, so there is nothing to update.
        ViewHolder holder = (ViewHolder)view.getTag();
        // Need to check holder state.
        if (holder == null) {
            return;
        }

        // content is single item
        if (i == 0) {
            this.setBitmapForPos(holder, i);
            return;
        }

        // content is double item
        if (i % 2 == 1) {
            this.setBitmapForPos(holder, i);
        } else {
            this.setBitmapForPos(holder, i);
        }
    }

    /**
     * Rebinds a row using the position stored in its holder. Views with no holder, or with a
     * negative stored position, are left as they are.
     */
    public void updateViewFp(View view){
        if (view == null) {
            return;
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder != null && holder.mPosition >= 0) {
            updateView(view,holder.mPosition);
        }
    }

    /**
     * Fills one row. Row 0 holds item 0 alone; row p holds items 2p-1 on the left and 2p on the
     * right. Nothing is drawn when the list is empty, the cursor is closed or the position is
     * negative.
     */
    @Override
    public void updateView(View view, int position) {
        if (mIsArrayListData) {
            synchronized (mItems) {
                if(mItems.size() == 0 || position < 0){
                    return;
                }
            }
        } else {
            synchronized (mCursor) {
                if(mCursor.isClosed() || position < 0){
                    return;
                }
            }
        }
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            return;
        }

        // The top padding view appears only above the first row.
        if(position == 0){
            view.findViewById(R.id.card_content_top_padding).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.card_content_top_padding).setVisibility(View.GONE);
        }
        // Locking on the holder serialises binds of the same row. IllegalStateException (for
        // example from a cursor) and NumberFormatException are only logged, which can leave a row
        // partly filled.
        synchronized(holder) {
            try{
                if (position == 0) { // first item will be displayed as single
                    holder.listContentMultiLeftItem.setVisibility(View.GONE);
                    holder.listContentMultiRightItem.setVisibility(View.GONE);
                    holder.listContentMultiLeftWebViewItem.setVisibility(View.GONE);
                    holder.listContentMultiRightWebViewItem.setVisibility(View.GONE);

                    // The holder stores kind, position, gift point and id of the item shown.
                    // Because kind, gift point and id go into the holder before binding, GiftUtil
                    // reads them from there.
                    Content content = getContent(position);
                    holder.mType = content.getKind();
                    holder.mPosition = position;
                    holder.mGiftPoint = content.getGiftPoint();
                    holder.mId = content.getId();
                    // kind 8 is shown in a web view
                    if (holder.mType == 8) {
                        holder.listContentSingleWebViewItem.setVisibility(View.VISIBLE);
                        holder.listContentSingleItem.setVisibility(View.GONE);
                        this.bindContentWebView(holder,content,0);
                    } else {
                        // For a normal item the gift area is made visible and refreshed before
                        // bindContentNormal fills the card, and bindContentNormal then calls
                        // GiftUtil.setGiftIconContent on the same layout.
                        LinearLayout giftlayout = (LinearLayout) holder.listContentSingleItem.findViewById(R.id.content_info);
                        giftlayout.setVisibility(View.VISIBLE);
                        GiftUtil.updateGiftIconContent(giftlayout, holder.mGiftPoint, holder.mId);
                        holder.listContentSingleWebViewItem.setVisibility(View.GONE);
                        this.bindContentNormal(holder,content,position);
                    }
                } else { // other items will be display in double columns
                    // Both flags start true and are recomputed against the current item count
                    // inside the lock on the data source.
                    boolean shouldShowRight = true;
                    boolean shouldShowLeft = true;

                    holder.listContentSingleItem.setVisibility(View.GONE);
                    holder.listContentSingleWebViewItem.setVisibility(View.GONE);

                    // which item should be displayed first
                    int leftPos = position*2 -1;
                    // Row p takes items 2p-1 and 2p, so the left index is always odd and the right
                    // index always even. bindContentNormal and setBitmapForPos rely on this parity
                    // to choose a side. Example: row 3 takes items 5 and 6.
                    int rightPos = position*2;

                    // Example with 6 items: for row 3, leftPos 5 < 6 shows the left card, and
                    // rightPos 6 >= 6 hides the right card.
                    if (mIsArrayListData) {
                        synchronized (mItems) {
                            shouldShowLeft = ((leftPos >= mItems.size()) ? false : true);
                            shouldShowRight = ((rightPos >= mItems.size())? false : true);
                        }
                    } else {
                        synchronized (mCursor) {
                            shouldShowLeft = ((leftPos >= mCursor.getCount()) ? false : true);
                            shouldShowRight = ((rightPos >= mCursor.getCount())? false : true);
                        }
                    }

                    // should keep empty place right of odd number
                    if (shouldShowLeft) {
                        // A kind-8 left item replaces the normal left card with its web-view
                        // container. Otherwise the normal card is filled and the web view is
                        // hidden.
                        Content content = getContent(leftPos);
                        holder.mTypeL = content.getKind();
                        holder.mPositionL = leftPos;
                        holder.mGiftPointL = content.getGiftPoint();
                        holder.mIdL = content.getId();
                        if (holder.mTypeL == 8) {
                            holder.listContentMultiLeftItem.setVisibility(View.GONE);
                            holder.listContentMultiLeftWebViewItem.setVisibility(View.VISIBLE);
                            this.bindContentWebView(holder,content,leftPos);
                        } else {
                            LinearLayout giftlayout = (LinearLayout) holder.listContentMultiLeftItem.findViewById(R.id.content_info);
                            giftlayout.setVisibility(View.VISIBLE);
                            GiftUtil.updateGiftIconContent(giftlayout, holder.mGiftPointL,holder.mIdL);
                            holder.listContentMultiLeftWebViewItem.setVisibility(View.GONE);
                            this.bindContentNormal(holder,content,leftPos);
                        }
                        // The right item is checked only when the left one exists, because a
                        // missing left item means the row is past the end.
                        if (shouldShowRight) {
                            content = getContent(rightPos);
                            holder.mTypeR = content.getKind();
                            holder.mPositionR = rightPos;
                            holder.mGiftPointR = content.getGiftPoint();
                            holder.mIdR = content.getId();
                            if (holder.mTypeR == 8) {
                                holder.listContentMultiRightItem.setVisibility(View.GONE);
                                holder.listContentMultiRightWebViewItem.setVisibility(View.VISIBLE);
                                this.bindContentWebView(holder,content,rightPos);
                            } else {
                                LinearLayout giftlayout = (LinearLayout) holder.listContentMultiRightItem.findViewById(R.id.content_info);
                                giftlayout.setVisibility(View.VISIBLE);
                                GiftUtil.updateGiftIconContent(giftlayout, holder.mGiftPointR,holder.mIdR);
                                holder.listContentMultiRightWebViewItem.setVisibility(View.GONE);
                                this.bindContentNormal(holder,content,rightPos);
                            }
                        } else {
                            // INVISIBLE, unlike GONE, keeps the right card's layout space, so a
                            // lone last item stays in the left column.
                            holder.listContentMultiRightItem.setVisibility(View.INVISIBLE);
                            holder.listContentMultiRightWebViewItem.setVisibility(View.GONE);
                        }
                    } else {
                        // if reach the end, items will be GONE
                        holder.listContentMultiLeftItem.setVisibility(View.GONE);
                        holder.listContentMultiRightItem.setVisibility(View.GONE);
                        holder.listContentMultiLeftWebViewItem.setVisibility(View.GONE);
                        holder.listContentMultiRightWebViewItem.setVisibility(View.GONE);
                    }
                }
            }catch(IllegalStateException ie){
                // Only these two exception types are caught here. Any other runtime exception from
                // the bind reaches the caller.
                CommonUtils.logWarn(LOG_TAG,"Cause IllegalStateException",ie);
            }catch(NumberFormatException nfe){
                CommonUtils.logWarn(LOG_TAG,"Cause NumberFormatException",nfe);
            }
        }
    }

    /**
     * Returns the Content for an item index. For list data it returns the stored object itself.
     * For cursor data it moves the cursor and builds a new Content from named columns each time.
     */
    private Content getContent(int position) {
        Content content = null;
        if (mIsArrayListData) {
            synchronized (mItems) {
                content = (Content)mItems.get(position);
            }
        } else {
            // The move and all column reads happen under one lock on the cursor, so another thread
            // cannot move it between them.
            synchronized(mCursor) {
                mCursor.moveToPosition(position);
                content = new Content();
                // The integer _id column is stored as a String id, which the holder and GiftUtil
                // later receive.
                content.setId(String.valueOf(mCursor.getInt(mCursor.getColumnIndex("_id"))));
                content.setKind(mCursor.getInt(mCursor.getColumnIndex("content_kind")));
                content.setHeight(mCursor.getInt(mCursor.getColumnIndex("content_height")));
                content.setLastUpdate(mCursor.getString(mCursor.getColumnIndex("content_last_update")));
                content.setRank(mCursor.getInt(mCursor.getColumnIndex("content_rank")));
                content.setNewFlag(mCursor.getInt(mCursor.getColumnIndex("content_new_flag")));
                content.setUpdownFlag(mCursor.getInt(mCursor.getColumnIndex("content_up_down_flag")));
                content.setTitle(mCursor.getString(mCursor.getColumnIndex("content_title")));
                content.setDescription(mCursor.getString(mCursor.getColumnIndex("content_desc")));
                content.setComplement(mCursor.getString(mCursor.getColumnIndex("content_complement")));
                content.setBinaryData(mCursor.getString(mCursor.getColumnIndex("content_binary_data")));
                // An ad_point of -1 is not copied, so the Content keeps its own default gift point
                // in that case.
                if (mCursor.getInt(mCursor.getColumnIndex("ad_point")) != -1) {
                    content.setGiftPoint(mCursor.getInt(mCursor.getColumnIndex("ad_point")));
                }
            }
        }
        return content;
    }

    /**
     * Fills a normal (non-web-view) card. The item index chooses the slot: 0 is the single card,
     * odd is the left card, even is the right card. Example: index 5 is a left card and index 6 a
     * right card.
     */
    private void bindContentNormal(ViewHolder holder,Content content, int position) {
        Content con = content;
        int rank = con.getRank();
        TextView rankTV = null;
        ImageView rankUpDownIv = null;
        Space titleSpace = null;
        Space spDescription = null;
        Space spTvInfo = null;

        if(position == 0){
            rankTV = holder.mTvRank;
            rankUpDownIv = holder.mIvUpDownFlag;
            titleSpace = holder.mSpTitle;
            spDescription = holder.mSpDescription;
            spTvInfo = holder.mSpInfo;
        }
        else if(position %2 == 1){
            rankTV = holder.mTvRankL;
            rankUpDownIv = holder.mIvUpDownFlagL;
            titleSpace = holder.mSpTitleL;
            spDescription = holder.mSpDescriptionL;
            spTvInfo = holder.mSpInfoL;
        }
        else{
            rankTV = holder.mTvRankR;
            rankUpDownIv = holder.mIvUpDownFlagR;
            titleSpace = holder.mSpTitleR;
            spDescription = holder.mSpDescriptionR;
            spTvInfo = holder.mSpInfoR;
        }

        // A positive rank shows the rank badge and the up/down icon and hides the three spacer
        // views. A rank of 0 or less does the opposite and clears the icon's bitmap.
        if (rank > 0) {
            rankTV.setText("" + rank);
            rankTV.setTextColor(Color.parseColor("#FFFFFF"));
            // Ranks 1 to 3 each get their own background. Every higher rank shares ranking_other
            // and has its text color switched again after the common color set above.
            switch(rank) {
                case 1:
                    rankTV.setBackgroundResource(R.drawable.ranking_01);
                break;
                case 2:
                    rankTV.setBackgroundResource(R.drawable.ranking_02);
                break;
                case 3:
                    rankTV.setBackgroundResource(R.drawable.ranking_03);
                break;
                default:
                    rankTV.setBackgroundResource(R.drawable.ranking_other);
                    rankTV.setTextColor(Color.parseColor("#292C31"));
            }
            rankTV.setVisibility(View.VISIBLE);
            titleSpace.setVisibility(View.GONE);
            spDescription.setVisibility(View.GONE);
            spTvInfo.setVisibility(View.GONE);
            // rank up/down image
            int updownFlag = content.getUpdownFlag();
            displayUpdownVoteIcon(rankUpDownIv,updownFlag);
        } else {
            // The text is cleared as well, because the rank view could otherwise keep a number set
            // by an earlier bind.
            rankTV.setText("");
            rankTV.setVisibility(View.GONE);
            titleSpace.setVisibility(View.VISIBLE);
            spDescription.setVisibility(View.VISIBLE);
            spTvInfo.setVisibility(View.VISIBLE);
            rankUpDownIv.setImageBitmap(null);
            rankUpDownIv.setVisibility(View.GONE);

        }

        // The banner is drawn before the texts, through the same index-to-slot mapping used by
        // updateBitmap.
        this.setBitmapForPos(holder, position);
        String complement = con.getComplement();
        if (position == 0) {
            holder.mTvTitle.setText(con.getTitle());
            holder.mTvDesc.setText(con.getDescription());
            // The complement line is shown only for a non-null, non-empty string. Otherwise it is
            // GONE and takes no space.
            if(complement != null && complement.length() > 0){
                holder.mTvComplement.setText(complement);
                holder.mTvComplement.setVisibility(View.VISIBLE);
            }else{
                holder.mTvComplement.setVisibility(View.GONE);
            }
            // Only a new flag of exactly 1 shows the new banner. Any other value hides it.
            if (con.getNewFlag() != 1) {
                holder.mIvNewFlag.setVisibility(View.GONE);
            } else {
                holder.mIvNewFlag.setVisibility(View.VISIBLE);
                setNewNotifyBitmap(holder.mIvNewFlag);
            }
            // The gift area is looked up inside the single card, so it is separate from the gift
            // areas of the left and right cards.
            LinearLayout giftlayout = (LinearLayout) holder.listContentSingleItem.findViewById(R.id.content_info);
            GiftUtil.setGiftIconContent(giftlayout, con.getGiftPoint(), con.getId());
        } else if (position % 2 == 1) { // in left
            holder.mTvTitleL.setText(con.getTitle());
            holder.mTvDescL.setText(con.getDescription());
            if(complement != null && complement.length() > 0){
                holder.mTvComplementL.setText(complement);
                holder.mTvComplementL.setVisibility(View.VISIBLE);
            } else {
                holder.mTvComplementL.setVisibility(View.GONE);
            }
            if (con.getNewFlag() != 1) {
                holder.mIvNewFlagL.setVisibility(View.GONE);
            } else {
                holder.mIvNewFlagL.setVisibility(View.VISIBLE);
                setNewNotifyBitmap(holder.mIvNewFlagL);
            }
            LinearLayout giftlayout = (LinearLayout) holder.listContentMultiLeftItem.findViewById(R.id.content_info);
            GiftUtil.setGiftIconContent(giftlayout, con.getGiftPoint(),con.getId());
        } else { // in right
            holder.mTvTitleR.setText(con.getTitle());
            holder.mTvDescR.setText(con.getDescription());
            if(complement != null && complement.length() > 0){
                holder.mTvComplementR.setText(complement);
                holder.mTvComplementR.setVisibility(View.VISIBLE);
            } else {
                holder.mTvComplementR.setVisibility(View.GONE);
            }
            if (con.getNewFlag() != 1) {
                holder.mIvNewFlagR.setVisibility(View.GONE);
            } else {
                holder.mIvNewFlagR.setVisibility(View.VISIBLE);
                setNewNotifyBitmap(holder.mIvNewFlagR);
            }
            LinearLayout giftlayout = (LinearLayout) holder.listContentMultiRightItem.findViewById(R.id.content_info);
            GiftUtil.setGiftIconContent(giftlayout, con.getGiftPoint(),con.getId());
        }
    }
    /**
     * Returns a pixel-free height in dp units derived from the screen width. The context must be
     * an Activity, since it is cast to one to reach the WindowManager.
     */
    public int convertDisplayHeight(Context context,float midValue,boolean hasSpace) {
        Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The 26 dp removed from the width are 13 dp of margin on each side. With hasSpace,
        // another 11 dp gap is removed and the remainder is split across two columns. Example: a
        // 360 dp wide screen gives 334; a single item then gets 334 × 0.86 = 287, and a two-column
        // item gets (334 − 11) / 2 × 1.12 = 180.
        int spaceWidth = 13*2;
        float dp = ImageUtils.convertPx2Dp(point.x,context);
        float fSpaceWidth = dp - spaceWidth;
        if(hasSpace){
            fSpaceWidth = (fSpaceWidth - 11f)/2f;
        }
        return  (int)(fSpaceWidth * midValue);
    }
    /**
     * Sets the web-view height on the Content before handing it to WebViewUtils. The single item
     * and the half-width items use different width-to-height factors.
     */
    private void bindContentWebView(ViewHolder holder, Content con, int position) {
        if (position == 0) {
            con.setHeight(convertDisplayHeight(mContext,0.86f,false));
            WebViewUtils.bindContentWebView(mContext, holder.listContentSingleWebViewItem, con);
        } else {
            con.setHeight(convertDisplayHeight(mContext,1.12f,true));
            if (position % 2 == 1) {
                WebViewUtils.bindContentWebView(mContext, holder.listContentMultiLeftWebViewItem, con);
            } else {
                WebViewUtils.bindContentWebView(mContext, holder.listContentMultiRightWebViewItem, con);
            }
        }
    }

    /**
     * Draws the cached banner for item index into the matching image view, scaled to the card
     * width with a height of 0.6 times that width. If the cache has no bitmap for the index,
     * nothing is changed.
     */
    private void setBitmapForPos(ViewHolder holder, int index) {
        ImageView iv = null;
        float imageStandardSpace = 26f; // in dp
        float imageDoubleSpace = 11f; // in dp
        Bitmap defBitmap = mDownloader.getBitmapFromCache(index);
        if(defBitmap == null){
            CommonUtils.logDebug(LOG_TAG,"NO bitmap index:"+index);
        }else{
            CommonUtils.logDebug(LOG_TAG,"OK bitmap index:"+index);
        }
        // The width calculations below work in pixels, so the dp spacings are multiplied by the
        // display density.
        Display display = mActivityContext.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        DisplayMetrics dm = mActivityContext.getResources().getDisplayMetrics();
        float fDensity  = dm.density;
        float fImageWidth;

        if(index ==0){
            // single item uses the display width without the side spaces
            iv = holder.mIvIcon;
            // Example: a 1080 px wide display with density 3 gives a single-card image of 1080 −
            // 78 = 1002 px width and 601 px height.
            fImageWidth = point.x - fDensity * imageStandardSpace;
        }
        else if (index % 2 == 1) {
            iv = holder.mIvIconL;
            // With the same display, a half-width image gets (1080 − 78 − 33) / 2 = 484 px width
            // after truncation and 290 px height.
            fImageWidth = (point.x - imageStandardSpace * fDensity - fDensity * imageDoubleSpace) / 2f;
        } else {
            iv = holder.mIvIconR;
            fImageWidth = (point.x - imageStandardSpace * fDensity - fDensity * imageDoubleSpace) / 2f;
        }
        // content image views keep width:height = 10:6.
        int imageWidth = (int)fImageWidth;
        // Both values are truncated to int, so the height is rounded down from 0.6 times the
        // already truncated width.
        int imageHeight = (int)((double)imageWidth*0.6);
        if (defBitmap != null && iv != null) {
            //if defBitmap is equals as default,its height width will adjust as default image.
            if(defBitmap.sameAs(ImageUtils.decodeBitmapFromeResource(mContext,R.drawable.icon_default))){
                // sameAs compares the cached bitmap's size, configuration and pixels with a
                // freshly decoded icon_default. On a match the view is only resized and given the
                // default as its background, with no scaling.
                ViewGroup.LayoutParams layoutParams =  iv.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                iv.setLayoutParams(layoutParams);
                iv.setBackgroundResource(R.drawable.icon_default);
            }
            else if(!(defBitmap.isRecycled())){
                // A recycled bitmap is skipped, because it cannot be scaled or drawn.
                try{
                    // The scaled copy is rounded by ImageUtils using a radius from getImageRadius
                    // and four boolean flags, and the result replaces the image. An
                    // OutOfMemoryError is logged and leaves the old image in place.
                    defBitmap = Bitmap.createScaledBitmap(defBitmap, imageWidth, imageHeight, true);
                    float imageCornerRadius=ImageUtils.getImageRadius(mContext,true);
                    Bitmap resultBitmap = ImageUtils.getRoundedCornerBitmap(mContext, defBitmap, imageCornerRadius, true, true,
                            false, false);
                    iv.setImageBitmap(resultBitmap);
                }catch(OutOfMemoryError error){
                    LogUtils.logOufOffMemoryError();
                }
            }
        }
    }

    /**
     * Sets the rank-change icon from the flag. Flag 0 clears the icon but keeps its space with
     * INVISIBLE. Values outside 0 to 3 leave the view exactly as it was.
     */
    private void displayUpdownVoteIcon(ImageView rankUpDownView, int updownFlag){
        // 0: unknown, 1: up, 2: down, 3: unchanged
        switch (updownFlag) {
            case 0:
                rankUpDownView.setImageBitmap(null);
                rankUpDownView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                setRankUpNotifyBitmap(rankUpDownView);
                rankUpDownView.setVisibility(View.VISIBLE);
                break;
            case 2:
                setRankDownNotifyBitmap(rankUpDownView);
                setRankDownNotifyBitmap(rankUpDownView);
                rankUpDownView.setVisibility(View.VISIBLE);
                break;
            case 3:
                setRankNotChangeBitmap(rankUpDownView);
                rankUpDownView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Holds the views and bound item data of one row in three parallel groups: the single card,
     * the left card and the right card. Each group has its own texts, badges, spacers and banner.
     */
    static class ViewHolder {
        LinearLayout mRootView;
        FrameLayout listContentSingleItem;
        FrameLayout listContentSingleWebViewItem;
        FrameLayout listContentMultiLeftItem;
        FrameLayout listContentMultiRightItem;
        FrameLayout listContentMultiLeftWebViewItem;
        FrameLayout listContentMultiRightWebViewItem;
        ImageView mIvIcon;
        TextView mTvTitle;
        TextView mTvDesc;
        TextView mTvComplement;
        ImageView mIvNewFlag;
        /**
         * Positions store item indices, not row numbers. mPosition is the one updateViewFp reads
         * back to rebind a row.
         */
        int mPosition;
        int mPositionL;
        int mPositionR;
        int mType;
        int mTypeR;
        int mTypeL;
        //giftPoint
        int mGiftPoint = -1;
        /**
         * Gift points default to -1 until updateView copies an item's gift point into them.
         */
        int mGiftPointL = -1;
        int mGiftPointR = -1;
        //id
        String mId;
        String mIdL;
        String mIdR;
        /**
         * Rank badge, up/down icon and spacers of the single card. bindContentNormal toggles these
         * spacers against the rank badge.
         */
        TextView mTvRank;
        ImageView mIvUpDownFlag;
        Space mSpTitle;
        Space mSpDescription;
        Space mSpInfo;
        //left view
        ImageView mIvIconL;
        TextView mTvTitleL;
        TextView mTvDescL;
        TextView mTvComplementL;
        ImageView mIvNewFlagL;
        TextView mTvRankL;
        ImageView mIvUpDownFlagL;
        Space mSpTitleL;
        Space mSpDescriptionL;
        Space mSpInfoL;
        //right view
        ImageView mIvIconR;
        TextView mTvTitleR;
        TextView mTvDescR;
        TextView mTvComplementR;
        ImageView mIvNewFlagR;
        TextView mTvRankR;
        ImageView mIvUpDownFlagR;
        Space mSpTitleR;
        Space mSpDescriptionR;
        Space mSpInfoR;
    }

}
