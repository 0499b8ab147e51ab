/*
 * Binds a list of GenreAds into ad rows that show either a large banner image or a small card with
 * icon, title, owner and description, chosen per row by whether the item's ad image id is empty.
 * getView inflates or reuses a row and its ViewHolder, then updateView picks the layout, installs
 * fresh listeners and copies the item's content fields into the holder. The click listeners read
 * those fields when tapped, build a TransitionObject and hand it to the transit-screen callback
 * after setting GoogleAnalytics2 state. Images come from the inherited Downloader cache by
 * position, with a blank placeholder until cached. updateBitmap repeats the large/small test so a
 * later bitmap lands in the view that is visible.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Ad;
import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.views.CustomListView;

public class AdsAdapter extends GalapagosAdapter<GenreAds> {
    public static final String LOG_TAG = "AdsAdapter";
    /**
     * Supplies the title color for small cards; it must be non-null before any small row is bound.
     */
    private Ad mAd = null;
    /**
     * Stamped onto every TransitionObject built by either click listener.
     */
    private String mGenreId;
    /**
     * Receives every transition; it must be set before a row is clicked, because both click
     * listeners call it without a null check.
     */
    private TransitScreenInterface mTransitScreenInterface = null;
    /**
     * Pressed, focused and normal backgrounds for the small card, set through the public setters;
     * a null entry becomes a BitmapDrawable with no bitmap.
     */
    private Bitmap mNormalImageBackgroundBitmap = null;
    private Bitmap mPressedImageBackgroundBitmap = null;
    private Bitmap mFocusImageBackgroundBitmap = null;
    // ウィジェットのフォーカス色
    private Drawable mAdsDefault = null;

    public AdsAdapter(Context context, ArrayList<GenreAds> adsArrayList, Ad ad,
            TransitScreenInterface transitScreenInterface, String genreId) {
        super(context, adsArrayList);
        mGenreId = genreId;
        mTransitScreenInterface = transitScreenInterface;
        mContext = context;
        mItems = adsArrayList;
        mAd = ad;
        try {
            // Decoded once and shared by all large rows as their focus/touch frame; if decoding
            // runs out of memory it stays null and the frame calls simply clear the background.
            mAdsDefault = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.frame_genre));
        } catch (OutOfMemoryError e) {
            LogUtils.logOufOffMemoryError();
        }

    }

    /**
     * One holder per inflated row, kept as the row's tag; its non-view fields are overwritten on
     * each bind and read later by the click listeners.
     */
    public static class ViewHolder {
        public ImageView iconImage; // バナー画面の上のイメージ
        public ImageView backgroundImage; // バナー
        public TextView itemName; // 広告の名前。
        public TextView itemOwn; // 広告のオーナー。
        public TextView itemDes; // 広告の説明。
        public String binaryData; // バイナリデータ。
        public int contentType; // コンテントタイプ。
        public String itemContentId; // コンテントID。
        public String subData;
        LinearLayout mRootView;
        public LinearLayout mContentLayout;
        public int needAuth;

        public int giftPoint;
        public int scoringTarget;
    }

    @Override
    public void updateView(View view, int position) {
        // Rows whose tag is not a holder are skipped, so updateView only works on views built by
        // getView.
        ViewHolder holder = (ViewHolder) view.getTag();
        // 取得して用意された情報を表示する
        if (holder == null) {
            return;
        }
        GenreAds ads = mItems.get(position);

        // 画像情報がある場合大きい広告表示
        if (!TextUtils.isEmpty(mItems.get(position).getAdImage().getId())) {
            // Smallコンテンツの枠が非表示
            updateAdLargeBackground(holder, position);
        } else {
            // 大きい画像が非表示
            updateAdSmallBackground(holder, position);
        }

        // These copies must be refreshed on every bind because a recycled holder may still carry
        // another position's data; the listeners read them only at click time, so setting them
        // after the listeners is enough.
        holder.binaryData = ads.getBinaryData();
        holder.subData = ads.getSubData();
        holder.itemContentId = ads.getId();
        holder.contentType = ads.getContentType();
        holder.needAuth = ads.getNeedAuth();
        holder.giftPoint = ads.getGiftPoint();
        holder.scoringTarget = ads.getScoringTarget();

    }

    private void updateAdSmallBackground(final ViewHolder holder, final int position) {
        // The state-list background is rebuilt on each bind, so background bitmaps set after
        // earlier binds take effect on the next one.
        setBackGroundOfSAdSmallIcon(holder);
        // 小さい広告のViewを表示し、大きい画像Viewを非表示にする。
        holder.mContentLayout.setVisibility(View.VISIBLE);
        // Every view's visibility is set explicitly because a recycled row may last have been
        // shown as a large banner.
        holder.iconImage.setVisibility(View.VISIBLE);
        holder.itemDes.setVisibility(View.VISIBLE);
        holder.itemName.setVisibility(View.VISIBLE);
        holder.itemOwn.setVisibility(View.VISIBLE);
        holder.backgroundImage.setVisibility(View.GONE);

        // The stored color has no leading hash, so for example "FF0000" becomes "#FF0000";
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        String color = "#" + mAd.getTitleColor();
        // タイトルの色を変える
        holder.itemDes.setTextColor(Color.parseColor(color));
        holder.itemName.setTextColor(Color.parseColor(color));
        holder.itemOwn.setTextColor(Color.parseColor(color));

        holder.itemDes.setText(mItems.get(position).getDescription());
        holder.itemName.setText(mItems.get(position).getTitle());
        holder.itemOwn.setText(mItems.get(position).getCopyright());

        // The listener is replaced on each bind and captures this position, so a recycled row
        // always opens the item it currently shows.
        holder.mContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String title = mItems.get(position).getTitle();
                // For content types 4, 11, 5 and 15 the transition carries an empty title instead
                // of the item's title.
                if (holder.contentType == 4 || holder.contentType == 11
                        || holder.contentType == 5 || holder.contentType == 15) {
                    title = "";
                }

                // コンテンツ詳細画面に遷移する
                TransitionObject contentObject = new TransitionObject(holder.itemContentId, title,
                        holder.binaryData, holder.subData, holder.contentType, holder.needAuth,
                        holder.giftPoint, holder.scoringTarget);
                contentObject.setGenreId(mGenreId);
                // Only type 2 records a category in analytics, passing the raw binary data as the
                // category.
                if (holder.contentType == 2) {
                    GoogleAnalytics2.getInstance(mContext).setPlace2(
                            GoogleAnalytics2.Place2.CATEGORY);
                    GoogleAnalytics2.getInstance(mContext).setCategory(holder.binaryData, title);
                }
                mTransitScreenInterface.transitScreen(contentObject, true, null);
            }
        });
        // 広告画像設定処理
        updateAdSmallBitmap(holder, position);
    }

    private void updateAdLargeBitmap(ViewHolder holder, int position) {
        BitmapFactory.Options options;
        Bitmap bitmap;

        // Without a downloader the image view keeps whatever bitmap it had.
        if (mDownloader == null) {
            return;
        }
        // Locks the downloader so the cache lookup and the choice of bitmap happen as one step
        // against other threads using it.
        synchronized (mDownloader) {
            bitmap = mDownloader.getBitmapFromCache(position);

            if (bitmap != null) {
                holder.backgroundImage.setImageBitmap(bitmap);
            } else {
                options = new BitmapFactory.Options();
                // Marks the placeholder bitmap as purgeable so the system may reclaim its pixel
                // memory.
                options.inPurgeable = true;
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.icon_brank, options);
                holder.backgroundImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Same lookup as the large case, but the result goes into the small card's icon.
     */
    private void updateAdSmallBitmap(ViewHolder holder, int position) {
        BitmapFactory.Options options;
        Bitmap bitmap;

        if (mDownloader == null) {
            return;
        }
        synchronized (mDownloader) {
            bitmap = mDownloader.getBitmapFromCache(position);

            if (bitmap != null) {
                holder.iconImage.setImageBitmap(bitmap);

            } else {
                options = new BitmapFactory.Options();
                options.inPurgeable = true;
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.icon_brank, options);
                holder.iconImage.setImageBitmap(bitmap);
            }
        }

    }

    private void updateAdLargeBackground(final ViewHolder holder, final int position) {

        // Hides the whole small card and shows only the banner image, undoing any small-card state
        // left by recycling.
        holder.mContentLayout.setVisibility(View.GONE);
        holder.iconImage.setVisibility(View.GONE);
        holder.itemDes.setVisibility(View.GONE);
        holder.itemName.setVisibility(View.GONE);
        holder.itemOwn.setVisibility(View.GONE);
        holder.backgroundImage.setVisibility(View.VISIBLE);
        // Shows the shared frame while the banner has focus and removes it when focus leaves.
        holder.backgroundImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    holder.backgroundImage.setBackgroundDrawable(mAdsDefault);

                } else {
                    holder.backgroundImage.setBackgroundDrawable(null);
                }
            }
        });

        holder.backgroundImage.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The frame is shown for the duration of the click and cleared after the
                // transition is requested.
                holder.backgroundImage.setBackgroundDrawable(mAdsDefault);
                String title = mItems.get(position).getTitle();
                // Unlike the small card, type 11 keeps its title here; only 4, 5 and 15 are
                // blanked.
                if (holder.contentType == 4 || holder.contentType == 5 || holder.contentType == 15) {
                    title = "";
                }
                // コンテンツ詳細画面に遷移する
                TransitionObject contentObject = new TransitionObject(holder.itemContentId, title,
                        holder.binaryData, holder.subData, holder.contentType, holder.needAuth,
                        holder.giftPoint, holder.scoringTarget);
                contentObject.setGenreId(mGenreId);
                // コンテンツ詳細画面のGA判断処理
                GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(mContext);
                // Types 4, 5, 15 and 2 mark analytics as not a detail screen; every other type
                // marks it as a detail screen.
                if (holder.contentType == 4 || holder.contentType == 5 || holder.contentType == 15
                        || holder.contentType == 2) {
                    ga.setDetail(false);
                    if (holder.contentType == 2) {
                        GoogleAnalytics2.getInstance(mContext).setPlace2(
                                GoogleAnalytics2.Place2.CATEGORY);
                        // When the first place is GENRE, the category id is derived from the
                        // binary data instead of using it as-is.
                        if (GoogleAnalytics2.getInstance(mContext).getPlace1() == GoogleAnalytics2.Place1.GENRE) {
                            if (!TextUtils.isEmpty(holder.binaryData)) {
                                ContentListRequest contentListRequest = new ContentListRequest();
                                // Example: binary data "x,102" splits into ["x", "102"], the
                                // second field becomes "12" after every '0' is removed, and that
                                // is passed to getCategoryFromBinaryData; fewer than two fields
                                // records no category.
                                String[] dataList = holder.binaryData.split(",");
                                if (dataList.length >= 2 && dataList[1] != null) {
                                    dataList[1] = dataList[1].replaceAll("0", "");
                                    String categoryId = CommonUtils
                                            .getCategoryFromBinaryData(dataList[1]);// バイナリデータからカテゴリIDを取得
                                    contentListRequest.setCategoryId(categoryId);
                                    GoogleAnalytics2.getInstance(mContext).setCategory(
                                            contentListRequest.getCategoryId(), title);
                                }
                            }
                        } else {
                            GoogleAnalytics2.getInstance(mContext).setCategory(holder.binaryData,
                                    title);
                        }
                    }
                } else {
                    ga.setDetail(true);
                }
                // Content id and title are recorded for every large-banner click, whatever the
                // content type.
                ga.setContent(holder.itemContentId, title);
                mTransitScreenInterface.transitScreen(contentObject, true, null);
                holder.backgroundImage.setBackgroundDrawable(null);
            }
        });

        holder.backgroundImage.setOnTouchListener(new View.OnTouchListener() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move show the frame; any other action, such as up or cancel, clears it.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    holder.backgroundImage.setBackgroundDrawable(mAdsDefault);
                } else {
                    holder.backgroundImage.setBackgroundDrawable(null);
                }
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });

        updateAdLargeBitmap(holder, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If the parent is not a CustomListView the cast fails and listView stays null, which
        // makes the click listeners set below null.
        CustomListView listView = null;
        try {
            listView = (CustomListView) parent;
        } catch (Exception e) {
            // do nothing
        }
        ViewHolder holder;
        // Only a fresh row gets a new holder; a recycled row keeps the holder already in its tag.
        if (convertView == null) {
            try {
                convertView = mInflater.inflate(R.layout.ads_item, null);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            holder = new ViewHolder();
            holder.mRootView = (LinearLayout) convertView;
            holder.iconImage = (ImageView) convertView.findViewById(R.id.ads_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.ads_title);
            holder.itemOwn = (TextView) convertView.findViewById(R.id.ads_intro);
            holder.itemDes = (TextView) convertView.findViewById(R.id.ads_item_descript);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.ads_image);
            holder.backgroundImage.setTag("focus");
            holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.ads_item);
            holder.mContentLayout.setTag("focus");
            FrameLayout infoTag = (FrameLayout) convertView.findViewById(R.id.ads_focuslayout);
            // Taps on the focus layout go to the list view, which then handles the row click.
            infoTag.setOnClickListener(listView);
            // FP対応のためにFrameLayoutにtagを付ける
            // FP対応の為、ここに処理を行う
            if (DeviceInfo.getDeviceInfo(mContext).isFP()) {
                // On FP devices the holder is also tagged on the focus layout and the root row
                // forwards clicks to the list view.
                infoTag.setTag(holder);
                holder.mRootView.setOnClickListener(listView);
            }
            convertView.setTag(holder);
        }
        // リストの一番上に余白を挿入
        if (position == 0) {
            // Only the first row shows the top padding; the GONE branch is needed so recycled rows
            // drop padding they showed at position 0.
            convertView.findViewById(R.id.card_content_top_padding).setVisibility(View.VISIBLE);

        } else {
            convertView.findViewById(R.id.card_content_top_padding).setVisibility(View.GONE);
        }
        // Binding runs after the padding so a recycled row is fully reset before the new data is
        // drawn.
        updateView(convertView, position);

        // FP対応の為、ここに処理を行う
        if (position == 0 && DeviceInfo.getDeviceInfo(mContext).isFP()) {
            // Remembers the first row as the initial focus target on FP devices, returned by
            // getInitFocusViewFp.
            mInitFocusViewFp = convertView;
        }

        return convertView;
    }

    @SuppressWarnings("deprecation")
    private void setBackGroundOfSAdSmallIcon(final ViewHolder holder) {
        // StateListDrawable uses the first state that matches, so pressed is checked before
        // focused, and focused before the normal state.
        Bitmap bitmap = mPressedImageBackgroundBitmap;
        if (mPressedImageBackgroundBitmap == null) {
            bitmap = null;
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, bitmapDrawable);

        bitmap = mFocusImageBackgroundBitmap;
        if (mFocusImageBackgroundBitmap == null) {
            bitmap = null;
        }
        bitmapDrawable = new BitmapDrawable(bitmap);
        stateListDrawable.addState(new int[] {
            android.R.attr.state_focused
        }, bitmapDrawable);

        bitmap = mNormalImageBackgroundBitmap;
        if (mNormalImageBackgroundBitmap == null) {
            bitmap = null;
        }
        bitmapDrawable = new BitmapDrawable(bitmap);
        // An empty state set matches any state, so the normal background must be added last or it
        // would hide the pressed and focused entries.
        stateListDrawable.addState(new int[] {}, bitmapDrawable);
        holder.mContentLayout.setBackgroundDrawable(stateListDrawable);
    }

    public void setNormalImageBackGround(Bitmap image) {
        // A null image is ignored here, so the normal background can be replaced but not cleared,
        // unlike the pressed and focus setters.
        if (image != null) {
            mNormalImageBackgroundBitmap = image;
        }
    }

    public void setPressedImageBackGround(Bitmap image) {
        mPressedImageBackgroundBitmap = image;
    }

    public void setFocusImageBackGround(Bitmap image) {
        mFocusImageBackgroundBitmap = image;
    }

    public void setTransitScreenInterface(TransitScreenInterface transitScreenInterface) {
        mTransitScreenInterface = transitScreenInterface;
    }

    @Override
    public void updateBitmap(View view, int position) {
        // Called once a downloaded bitmap is ready; it uses the same large/small test as
        // updateView so the image goes into the view that is visible.
        ViewHolder holder = (ViewHolder) view.getTag();
        // 取得して用意された情報を表示する
        if (holder == null) {
            return;
        }
        // 画像情報がある場合大きい広告表示
        if (!TextUtils.isEmpty(mItems.get(position).getAdImage().getId())) {
            // Smallコンテンツの枠が非表示

            updateAdLargeBitmap(holder, position);
        } else {
            // 大きい画像が非表示
            updateAdSmallBitmap(holder, position);
        }
    }

    /**
     * Nothing is freed or reset here; bitmaps stay owned by the downloader cache.
     */
    @Override
    public void freeMemory(View view) {
    }

    @Override
    public void resetBitmaps(View view) {
    }
}
