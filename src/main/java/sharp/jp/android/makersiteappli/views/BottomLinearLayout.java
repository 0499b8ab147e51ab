/*
 * Drives a bottom tab bar whose slots are the views tab0 to tab5 in the host activity, plus a menu
 * button tab6 that opens a PopupMenu holding each item at position 6 or later. Items are
 * registered in position order with addItem, with TOP first via addTopItem.
 * addOnTabSelectedListener then wires the clicks, and startDownloader fetches normal and focused
 * icons for every non-TOP item, painting each tab as its download finishes. RequestFocusTabItem
 * matches the current screen's item against the tab list to show the focused icon and refresh
 * new-arrival badges, while a tap or menu pick resolves to a position that transitScreen turns
 * into a screen launch. setActivity must be called before any of these, because every view lookup
 * goes through that activity.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BinaryContentListActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.MembersInfoActivity;
import sharp.jp.android.makersiteappli.activity.SettingActivity;
import sharp.jp.android.makersiteappli.activity.TopActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderOfBottomLinearLayout;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/**
 * Tab position serves as the index into mDragItems and as the suffix of the tabN and spaceN view
 * ids, so items must be added in position order starting at 0.
 */
public class BottomLinearLayout extends LinearLayout {
    private static final String LOG_TAG = BottomLinearLayout.class.getSimpleName();
    /**タブ表示項目リスト*/
    private ArrayList<TopDragItem> mDragItems = new ArrayList<TopDragItem>();
    /**ダウンロード対象リスト*/
    private ArrayList<TopDragItem> mDownloadDragItems = new ArrayList<TopDragItem>();
    /**ダウンロードライブラリ*/
    protected DownloaderOfBottomLinearLayout mDownloader;
    /**タブメニューのcontext*/
    private Context mContext;
    /**タブ遷移をリクエストした場合の一時保存変数*/
    private TopDragItem mTabRequest;
    /**ダウンロード終了イベントリスナ*/
    private BottomLinearLayoutDownloadListener mListener;
    /**ダウンロード用キャッシュの容量*/
    private static final int HAR_CACHE_CAPACITY = 30;
    /**タブの末尾 */
    private static final int LAST_TAB_INDEX = 5;
    /**ポップアップメニューバーのインデックス */
    private static final int POPUP_MENU_INDEX = 6;
    /**ポップアップメニュー */
    private PopupMenu mPopup;

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public BottomLinearLayout(final Context context) {
        super(context);
        // Both constructors only keep the context; the host activity must still be supplied
        // through setActivity before tabs are added.
        initView(context);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public BottomLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * viewの初期化.
     *
     * @param context コンテキスト
     */
    private void initView(final Context context) {
        mContext = context;
    }

    /**
     * Host activity whose layout holds the tabN and spaceN views; it is null until setActivity,
     * and the add, focus, listener and image methods all dereference it.
     */
    private Activity mActivity = null;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * The argument is the number of tabs shown and is passed to addItem as its size, so TOP gets
     * the same width as the other tabs; the TOP marker in its binary data keeps it out of the
     * download list.
     */
    public void addTopItem(int position) {
        TopDragItem item = new TopDragItem();
        item.setTitle("TOP");
        item.setBinaryData("TOP_APP");
        addItem(0, item, position);

        // TOP uses bundled drawables rather than downloaded icons, so both image views of tab0 are
        // set directly here.
        View tabitem = mActivity.findViewById(R.id.tab0);
        ImageView imageViewNormal = tabitem.findViewById(R.id.tab_item_image_normal);
        ImageView imageViewFocus  = tabitem.findViewById(R.id.tab_item_image_focus);
        imageViewNormal.setImageResource(R.drawable.bottom_menu_ic_top);
        imageViewFocus.setImageResource(R.drawable.bottom_menu_ic_top_focused);
    }
    /**
     * ボトムタブを表示させる.
     *
     * @param position 表示ポジション
     * @param item 表示項目
     * @param size tabに表示している個数
     */
    public void addItem(final int position, final TopDragItem item, final int size) {
        // Positions 0 to 5 are real tab views found by name at run time; for example, position 3
        // looks up the ids tab3 and space3, which the layout must define.
        if (position <= LAST_TAB_INDEX) {
            String strId = "tab" + position;
            int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
            View tabLayout = mActivity.findViewById(id);
            ImageView imageViewNormal = tabLayout.findViewById(R.id.tab_item_image_normal);
            ImageView imageViewFocus  = tabLayout.findViewById(R.id.tab_item_image_focus);
            int height = (int)mContext.getResources().getDimension(R.dimen.tabmenu_item_height);
            int width;
            // Width depends on the tab count: a size of 4 gives the normal width, while 5 or more
            // gives the narrow one.
            if (size < LAST_TAB_INDEX) {
                width = (int)mContext.getResources().getDimension(R.dimen.tabmenu_item_width);
            } else {
                width = (int) mContext.getResources().getDimension(R.dimen.tabmenu_item_width_narrow);
            }
            // Normal and focused images get the same size, since RequestFocusTabItem swaps which
            // of the two is visible.
            imageViewNormal.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            imageViewFocus.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            tabLayout.setVisibility(View.VISIBLE);
            String spaceId = "space" + position;
            int sid = mActivity.getResources().getIdentifier(spaceId, "id", mActivity.getPackageName());
            mActivity.findViewById(sid).setVisibility(View.VISIBLE);
            // The badge reflects the item's update flag as it was when the item was added.
            updateNewArrivalMark(position, item);
        } else {
            // Position 6 builds the menu button and the popup once; positions above 6 only add
            // menu entries, so they depend on position 6 having been added first, otherwise mPopup
            // is still null.
            if (position == POPUP_MENU_INDEX) {
                String strId = "tab" + position;
                int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
                View tabLayout = mActivity.findViewById(id);

                //任意の画像をアイコンにはめ込まないためアイコン自体は非表示
                tabLayout.findViewById(R.id.tab_item_image_normal).setVisibility(View.GONE);
                tabLayout.findViewById(R.id.tab_item_image_focus).setVisibility(View.GONE);

                //任意の画像をアイコンに入れ込む
                ((FrameLayout) tabLayout).setForeground(getResources().getDrawable(R.drawable.ic_menu));

                tabLayout.setVisibility(View.VISIBLE);

                // PopupMenuテーマ設定
                Context tempContext = new ContextThemeWrapper(mContext, R.style.PopupMenu);
                // The popup is anchored to the tab6 button and takes its style from a themed
                // wrapper around the stored context.
                mPopup = new PopupMenu(tempContext,tabLayout);
                mPopup.setGravity(Gravity.CENTER);
            }

            // The menu item id is the tab position, which the menu click listener later passes to
            // transitScreen(int) as an index into mDragItems.
            mPopup.getMenu().add(0, position, 0, item.getTitle());
        }

        // The item is appended rather than inserted at position, which is why callers must add
        // items in ascending order.
        mDragItems.add(item);

        // Download indexes therefore run one behind tab positions when TOP sits at 0, and
        // onFinishDownload adds 1 to map them back.
        if (!item.getBinaryData().equals("TOP_APP")) {
            //TOPの場合は除く
            mDownloadDragItems.add(item);
        }
    }

    /**
     * 新着マークを入れる
     * itemのupdateFlagを参照して新着マークを入れる.
     *
     * @param pos ボタン位置
     */
    public void updateNewArrivalMark(final int pos, TopDragItem item) {
        // The null return covers positions that have no matching tab view in the layout.
        String strId = "tab" + pos;
        int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
        View tabLayout = mActivity.findViewById(id);

        if (tabLayout == null) {
            return; //popup
        }

        // A flag of 1 shows the badge; any other value, including 2, hides it.
        if (item.getUpdateFlag() == 1) {
            tabLayout.findViewById(R.id.tab_item_badge).setVisibility(View.VISIBLE);
        } else {
            tabLayout.findViewById(R.id.tab_item_badge).setVisibility(View.GONE);
        }
    }

    /**
     * 新着マークを消す.
     *
     * @param pos ボタン位置
     */
    public void deleteUpdateFlag(int pos) {
        // A negative pos, as passed when RequestFocusTabItem found no tab, also skips the reset;
        // an item whose flag is 2 keeps it, and any other flag is cleared both in memory and in
        // preferences.
        if (pos > 0) {   //一番左は 'TOP' アイコンなのでcheckしない
            if (mDragItems.get(pos).getUpdateFlag() != 2) {
                mDragItems.get(pos).setUpdateFlag(0);
                PreferenceUtils.saveUpdateFlag(getContext(), pos, 0);
            }
        }
        if (mDragItems.size() != 0) {

            // Refreshes slots 1 to 4 from the stored list in order: stored item 0 goes to index 1,
            // and after the fourth copy j + 1 reaches 5 and the loop stops. Index 0 (TOP) and
            // index 5 onward keep their current items, and a shorter stored list stops earlier.
            ArrayList<TopDragItem> lst2 = PreferenceUtils.getTopDragItemList(getContext());
            int i = 0;
            int j = 0;
            while (true) {
                if (lst2.size() > i) {
                    mDragItems.set(j + 1, lst2.get(i));
                    j++;
                } else {
                    break;
                }
                i++;
                if (j + 1 >= LAST_TAB_INDEX) {
                    break;
                }
            }
        }
    }

    /**
     * 青枠のチェックを行う.
     *
     * @param item 選択中のアイテム
     */
    public void RequestFocusTabItem(TopDragItem item) {
        // The request is kept so resumeFocus can replay it after the screen comes back.
        mTabRequest = item;

        // The index stays -1 when no tab matches; a match followed by break ends the search at
        // once.
        int focusItemIndex = -1;
        for (int i = 0; i < mDragItems.size(); i++) {
            TopDragItem tabItem = mDragItems.get(i);

            /**** トップの場合 ****/
            if (item.getBinaryData() != null && item.getBinaryData().equals("TOP_APP")) {
                if (item.getBinaryData() != null && tabItem.getBinaryData() != null &&
                        item.getBinaryData().equals(tabItem.getBinaryData())) {
                    focusItemIndex = i;
                    break;
                }

            }
            // ジャンルIDで比較（カテゴリ指定のあるタブは対象外）
            if (item.getContentType() == 1 &&
                    item.getBinaryData() != null && tabItem.getBinaryData() != null) {
                String[] tabItemHandlingData = tabItem.getBinaryData().split(",");
                String tabItemGenreId = CommonUtils.getGenreIdFromBinaryData(tabItemHandlingData[0]);
                String tabItemCategory = null;
                if (tabItemHandlingData.length > 1)  {
                    tabItemCategory = CommonUtils.getCategoryFromBinaryData(tabItemHandlingData[1]);
                }
                String[] lstHandlingData = item.getBinaryData().split(",");
                String lstGenreId = CommonUtils.getGenreIdFromBinaryData(lstHandlingData[0]);
                if (tabItemCategory == null || tabItemCategory.equals("")) {
                    if (tabItemGenreId.equals(lstGenreId)) {
                        focusItemIndex = i;
                        break;
                    }
                }
            }

            // カテゴリがある場合。無い場合
            if (item.getContentType() == 2 &&
                    item.getBinaryData() != null && tabItem.getBinaryData() != null) {
                String[] tabItemHandlingData = tabItem.getBinaryData().split(",");
                String tabItemGenreId = CommonUtils.getGenreIdFromBinaryData(tabItemHandlingData[0]);
                String tabItemCategory = null;
                if (tabItemHandlingData.length > 1)  {
                    tabItemCategory = CommonUtils.getCategoryFromBinaryData(tabItemHandlingData[1]);
                }
                String[] lstHandlingData = item.getBinaryData().split(",");
                String lstGenreId = CommonUtils.getGenreIdFromBinaryData(lstHandlingData[0]);
                String lstCategory = null;
                if (lstHandlingData.length > 1)  {
                    lstCategory = CommonUtils.getCategoryFromBinaryData(lstHandlingData[1]);
                }
                if (tabItemCategory != null && !tabItemCategory.equals("")) {
                    if (tabItemGenreId.equals(lstGenreId) && tabItemCategory.equals(lstCategory)) {
                        focusItemIndex = i;
                        break;
                    }
                } else {
                    if (tabItemGenreId.equals(lstGenreId)) {
                        focusItemIndex = i;
                    }
                }
            }

            // Because && binds tighter than ||, this is four alternatives: a type 3 request whose
            // binary data equals a type 3 tab's id, or a request of 90, 91 or 85 equal to the
            // genre id parsed from the tab's binary data.
            if (item.getContentType() == 3 &&
                    item.getContentType() == tabItem.getContentType() &&
                    item.getBinaryData() != null &&
                    item.getBinaryData().equals(tabItem.getId()) ||
                item.getBinaryData() != null &&
                        item.getBinaryData().equals("90") &&
                item.getBinaryData() != null &&
                        tabItem.getBinaryData() != null &&
                item.getBinaryData().equals(CommonUtils.getGenreIdFromBinaryData(tabItem.getBinaryData())) ||
                    item.getBinaryData() != null &&
                            item.getBinaryData().equals("91") &&
                            item.getBinaryData() != null &&
                            tabItem.getBinaryData() != null &&
                            item.getBinaryData().equals(CommonUtils.getGenreIdFromBinaryData(tabItem.getBinaryData()))  ||
                    item.getBinaryData() != null &&
                            item.getBinaryData().equals("85") &&
                            item.getBinaryData() != null &&
                            tabItem.getBinaryData() != null &&
                            item.getBinaryData().equals(CommonUtils.getGenreIdFromBinaryData(tabItem.getBinaryData()))
                    ) {
                //会員専用画面、設定画面は常に青枠出す。
                focusItemIndex = i;
                break;
            }
        }

        //新着マークを消す
        deleteUpdateFlag(focusItemIndex);

        // 青枠を処理
        LinearLayout tabs = findViewById(R.id.tabs);
        // Only the matched tab switches to its focused image, and only when it is a real tab
        // (index 0 to 5); a match inside the popup gets no highlight.
        if (focusItemIndex != -1) {
            if (focusItemIndex <= LAST_TAB_INDEX) {
                String strId = "tab" + focusItemIndex;
                int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
                View tabLayout = mActivity.findViewById(id);
                if(tabLayout!= null){
                    tabLayout.findViewById(R.id.tab_item_image_normal).setVisibility(View.GONE);
                    tabLayout.findViewById(R.id.tab_item_image_focus).setVisibility(View.VISIBLE);
                }
            }
        }

        // 新着マークの表示
        int maxTabCount = mDragItems.size();

        // ポップアップメニューを除くタブ分
        maxTabCount = maxTabCount > LAST_TAB_INDEX ? POPUP_MENU_INDEX : maxTabCount;

        // Because of the cap above, badges are refreshed for real tabs only: with 8 items the loop
        // covers indices 0 to 5, and with 3 items 0 to 2.
        for (int i = 0; i < maxTabCount; i++) {
            updateNewArrivalMark(i, mDragItems.get(i));
        }
    }

    /**
     *
     * リジューム動作時のタブメニュー処理
     */
    public void resumeFocus () {
        // The request is cleared after the replay, because RequestFocusTabItem stores the item
        // again; a second resume without a new request does nothing.
        if (mTabRequest != null) {
            RequestFocusTabItem(mTabRequest);
            mTabRequest = null;
        }
    }

    /**
     * タブが選択された時のcallback.
     */
    public void addOnTabSelectedListener() {

        // Call this after all addItem calls, since it walks mDragItems: indices 0 to 5 get the tab
        // click handler, index 6 gets the popup button handler, and higher indices need none
        // because they are menu entries.
        for (int i = 0; i < mDragItems.size(); i++) {
            if(i <= LAST_TAB_INDEX) {
                //ボタンごとにリスナーを設定
                String strId = "tab" + i;
                int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
                View tabLayout = mActivity.findViewById(id);
                tabLayout.setOnClickListener(new OnClickListenerTab());

            } else if (i == POPUP_MENU_INDEX ) {
                // ポップアップメニュボタン
                String strId = "tab" + i;
                int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
                View tabLayout = mActivity.findViewById(id);
                tabLayout.setOnClickListener(new OnClickListenerPopUpMenu());

                // Menu entries carry their position as item id, so picking one goes straight to
                // transitScreen(int).
                mPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        transitScreen(item.getItemId()); // 遷移
                        return true;
                    }
                });
            }
        }
    }
    /**
     * 画面遷移.
     *
     * @param position 画面位置
     */
    private void transitScreen(final int position) {
        // The item is fetched before the range check, so position must already be a valid index
        // into mDragItems; the check only limits badge clearing to real tab slots 0 to 5.
        TopDragItem item = mDragItems.get(position);
        if (position >= 0 && position <= LAST_TAB_INDEX) {
            // Clearing and redrawing here hides the badge as soon as the tab is tapped, before the
            // next screen opens.
            deleteUpdateFlag(position);
            updateNewArrivalMark(position, mDragItems.get(position));
        }

        // 操作ログ
        StoringLogUtils.storingUserOperationArea(mContext, position == 0 ? "トップ" : "コンテンツ",
                                                "ボトムメニュー",
                                                position != 0 ? item.getTitle() : "トップ", position == 0 ? "" : item.getUpdateFlag() == 0 ? "New無し" : "New有り");

        // 画面遷移

        switch (CommonUtils.getGenreIdFromBinaryData(item.getBinaryData())) {
            // The switch keys on the genre id parsed from the item's binary data. Settings (91),
            // members (90) and the binary list (85) bring an existing instance forward with
            // REORDER_TO_FRONT, each receiving the tab position and the fixed genre id string 907.
            case "91":
                Intent setting = new Intent(mContext, SettingActivity.class);
                setting.putExtra("EX_LIST_CONTENT_GENRE_ID",
                        "907");
                setting.putExtra("EX_POSITION", position);
                setting.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(setting);
                break;
            case "90":
                Intent login = new Intent(mContext, MembersInfoActivity.class);
                login.putExtra("EX_LIST_CONTENT_GENRE_ID",
                        "907");
                login.putExtra("EX_POSITION", position);
                login.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(login);
                break;
            case "85":
                Intent binaryList = new Intent(mContext, BinaryContentListActivity.class);
                binaryList.putExtra("EX_LIST_CONTENT_GENRE_ID",
                        "907");
                binaryList.putExtra("EX_POSITION", position);
                binaryList.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(binaryList);
                break;
            // CLEAR_TOP removes any screens stacked above an existing TopActivity, and SINGLE_TOP
            // delivers the intent to that instance instead of creating a new one.
            case "TOP_APP":
                Intent top = new Intent(mContext, TopActivity.class);
                top.putExtra("EX_LIST_CONTENT_GENRE_ID",
                            "907");
                top.putExtra("EX_POSITION", position);
                // 既存のトップ画面を再利用する。
                top.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(top);
                break;
            // Any other genre goes through CommonUtils.transitScreen; without a network connection
            // the tap does nothing.
            default:
                // 指定がアプリ内画面以外の場合
                if (CommonUtils.isNetworkConnected(mActivity)) {
                    // 一覧へ
                    String transitBinaryData   = item.getBinaryData();
                    String transitSubData      = item.getSubData();
                    int    transitContentType  = item.getContentType();
                    String transitContentId    = item.getId();
                    int    transitNeedAuth     = item.getNeedAuth();
                    int    transitGiftPoint    = item.getGiftPoint();
                    int    transitScoringTarget = item.getScoringTarget();
                    // All routing data comes from the tab item, with an empty string as the third
                    // argument; the analytics genre 907 and trigger type 2 are fixed values.
                    TransitionObject obj = new TransitionObject(position, transitContentId, "",
                                    transitBinaryData, transitSubData,
                                    transitContentType,
                                    transitNeedAuth,
                                    transitGiftPoint,
                                    transitScoringTarget);
                    obj.setGenreIdForAnalytics("907");
                    obj.setTriggerType(2);
                    CommonUtils.transitScreen(mActivity, obj, true);
                }
                break;
        }

    }

    /**
     * 選択されたビューによって、タブで指定されたアプリに遷移する。
     * <p></>
     * タブで指定されたアプリはCommonUtilsを使って遷移させる。
     * ただし、トップ画面などアプリ内の画面はインテントで遷移させる。
     * @param view 選択されたビュー
     */
    private void transitScreen (View view) {
        // The index in this array is the tab position, covering tab0 to tab6.
        int [] TAB_MENU_ID = {
                R.id.tab0,
                R.id.tab1,
                R.id.tab2,
                R.id.tab3,
                R.id.tab4,
                R.id.tab5,
                R.id.tab6,
        };
        int position = 0;

        // リスナーが設定されているマークのIDからpositionを取り出す。
        for (position = 0; position < TAB_MENU_ID.length; position++) {
            if (TAB_MENU_ID[position] == view.getId()){
                break;
            }
        }
        // An id that is not in the array leaves position at 7, the array length; a position with
        // no registered item returns here without navigating.
        if (position >= mDragItems.size()) {
            //現在表示されていないタブを選択している
            return;
        }
        transitScreen(position);
    }

    /**
     * ダウンロードを開始する.
     */
    public void startDownloader(Constants.ScreenType screenType,
                                BottomLinearLayoutDownloadListener l) {
        CommonUtils.logInfo(LOG_TAG, "[startDownloader] is called. class:" + this + " downloader:" + mDownloader);

        // With no tabs registered there is nothing to download, and the listener is not stored
        // either.
        if (mDragItems == null) {
            return;
        }
        if (mDragItems.size() == 0) {
            return;
        }
        mListener = l;
        // The downloader is created and started only when none exists, that is, on the first call
        // or after stopDownloader; later calls only update its visible range.
        if (mDownloader == null) {
            mDownloader = new DownloaderOfBottomLinearLayout(getContext(), mDownloadListener,
                    mDownloadDragItems, HAR_CACHE_CAPACITY, GalapagosApplication.GENRE_ICON_SIZE
                    , false, true, false, screenType);
            int osver = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloader.startDownload(osver);
        }
        // The visible range spans every registered tab, for example 0 to 6 for seven items.
        mDownloader.setVisiblePos(0, mDragItems.size() - 1);
    }

    /**
     * Stops the downloader, then clears the tab list and the download list.
     */
    public void clear() {
        // Stopping first nulls mDownloader, so an onFinishDownload that arrives afterwards skips
        // its work instead of indexing the emptied download list.
        stopDownloader();
        mDragItems.clear();
        mDownloadDragItems.clear();
    }

    /**
     * ダウンロードを中断する.
     */
    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloader);

        // When no downloader is running this just returns, so repeated calls do nothing extra.
        if (mDownloader == null) {
            return;
        }
        mDownloader.stop();
        // Nulled so that the next startDownloader builds and starts a new downloader.
        mDownloader = null;
    }

    /**
     * ダウンロードリスナー.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {

        @Override
        public void onFinishDownload(Object param) {
            CommonUtils.logInfo(LOG_TAG, "[onFinishDownload] is called. class:" + this + " downloader:" + mDownloader);
            // param is the index of the finished item in mDownloadDragItems.
            int index = (Integer) param;
            if (mDownloader != null) {
                // Holds the downloader's lock while reading its cache under this item's thumb and
                // focus image keys.
                synchronized (mDownloader) {
                    Bitmap bmp1 = mDownloader.getBitmapFromCache(
                            mDownloadDragItems.get(index).getThumb(), "normal");
                    Bitmap bmp2 = mDownloader.getBitmapFromCache(
                            mDownloadDragItems.get(index).getFocusImage(), "focus");
                    // Both icons must be present and not recycled; otherwise the tab keeps its
                    // current images.
                    if(bmp1==null || bmp2==null || bmp1.isRecycled() || bmp2.isRecycled()){
                        return;
                    }
                    // Download index 0 maps to tab1 because TOP occupies tab0 and is never
                    // downloaded; for example, index 2 paints tab3.
                    setImageToBottomTab(index + 1, bmp1, bmp2);
                    invalidate();
                }
            }

        }

        @Override
        public void onFinish() {
            // 完了
            if (mListener != null) {
                // Forwards overall completion to the listener passed to startDownloader, if one
                // was given.
                mListener.onFinishDownload();
            }
        }

        // Cancellation, a full SD card and app finish need no handling in this view.
        @Override
        public void onCancel() {
        }

        @Override
        public void onFullSDCard() {
        }

        @Override
        public void onFinishApp() {
        }
    };

    /**
     * ボトムタブに画像を設定.
     *
     * @param position タブ位置
     * @param bmpNormal 通常時
     * @param bmpFocus フォーカス状態時
     */
    private void setImageToBottomTab(final int position, final Bitmap bmpNormal, final Bitmap bmpFocus) {
        CommonUtils.logInfo(LOG_TAG, "[setImageToBottomTab] is called. class:" + this + " downloader:" + mDownloader);

        String strId = "tab" + position;
        // Looks up tabN by name like the other methods; a missing view or a null bitmap leaves the
        // tab unchanged.
        int id = mActivity.getResources().getIdentifier(strId, "id", mActivity.getPackageName());
        View tabLayout = mActivity.findViewById(id);
        if (tabLayout == null || bmpNormal == null || bmpFocus == null) {
            return;
        }
        // A NullPointerException while setting the images is caught and ignored, leaving the tab
        // as it was.
        try {
            CommonUtils.logInfo(LOG_TAG, "[setImageToBottomTab] setImageBitmap");
            ImageView imageViewNormal = tabLayout.findViewById(R.id.tab_item_image_normal);
            ImageView imageViewFocus  = tabLayout.findViewById(R.id.tab_item_image_focus);

            imageViewNormal.setImageBitmap(bmpNormal);
            imageViewFocus.setImageBitmap(bmpFocus);
        } catch (NullPointerException e) {
        }

    }

    /**
     * ボトムタブのリスナー.
     */
    public interface BottomLinearLayoutDownloadListener {
        /**
         * ダウンロード終了.
         */
        void onFinishDownload();
    }

    /**
     * タブのOnClickListner
     */
    private class OnClickListenerTab implements OnClickListener {


        @Override
        public void onClick (View view){
            // A tab tap resolves its position from the clicked view's id before navigating.
            transitScreen(view);
        }
    }

    /**
     * PopUpMenuのOnClickListner
     */
    private class OnClickListenerPopUpMenu implements OnClickListener {

        @Override
        public void onClick (View view){
            // Opens the popup that was built when position 6 was added.
            mPopup.show();
        }
    }


}
