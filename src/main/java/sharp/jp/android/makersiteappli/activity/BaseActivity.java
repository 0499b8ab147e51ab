/*
 * Abstract base activity for the app's screens. It builds the common layout, which is either a
 * plain one when DeviceInfo reports isFP() or one with a toolbar, a right-side navigation drawer
 * and a bottom tab bar. Drawer tiles and tab ("forehead") menu data come from PreferenceUtils when
 * a saved copy exists and the run is not a first run, and otherwise from the application service's
 * getTopScreenData, whose callbacks save the data and rebuild both menus. Each tab item gets an
 * update flag, either copied from the saved copy or worked out from its last-update date compared
 * with now and with one week ago. The overridden startActivity and startActivityForResult stamp an
 * origin extra, and startActivity also records navigation history. The class also manages progress
 * dialogs, toasts, EULA routing, error dialogs and a list of native ads; subclasses must supply
 * performUpdateCheck.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.TransitScreenInterface;
import sharp.jp.android.makersiteappli.appwidget.InfoWidgetProvider;
import sharp.jp.android.makersiteappli.appwidget.NewWidgetProvider;
import sharp.jp.android.makersiteappli.config.DebugConfig;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.DrawerMenuListItem;
import sharp.jp.android.makersiteappli.models.DrawerMenuListSection;
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.NaviIconImage;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.AdMobUtils;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.ErrorTableUtils;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.PermissionController;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.views.BottomLinearLayout;
import sharp.jp.android.makersiteappli.views.DrawerMenuListView;

/**
 * 共通Activity
 */
public abstract class BaseActivity extends AppCompatActivity implements TransitScreenInterface {

    public static final String TAG_ACTIVITY_TOP = "top";
    public static final String TAG_ACTIVITY_DETAIL = "detail";

    private final String LOG_TAG = BaseActivity.class.getSimpleName();

    /**
     * Set to this in onCreate. Listeners and server callbacks use it to start activities and cast
     * it back to BaseActivity, so it is null until onCreate has run.
     */
    private Context mContext;

    /** ロードダイアログ */
    protected ProgressDialog mProgressDialog;

    /** Activity一時停止フラグ */
    protected boolean mIsPause = false;

    /** Activity停止フラグ */
    protected boolean mIsStop = false;

    /** Activity破棄フラグ */
    protected boolean mIsDestroy = false;

    /**
     * True when the preference first-run flag is set or the saved application version string
     * differs from "STEP6". When true, onCreate ignores the saved tiles and forehead data and
     * fetches both from the server.
     */
    protected boolean mIsFirstTimeRun = false;

    /** メモリ不足フラグ */
    protected boolean mIsOutOfMemory = false;

    /** メニュー用Toast */
    private Toast mToast;

    /** メニューダイアログ */
    private android.app.AlertDialog mDialog;

    /** タブメニュー */
    private BottomLinearLayout mBottomLinearLayout;

    /**
     * Header buttons, looked up again in initActionBar (mNavMenuBtn is also set in onCreate).
     * setHeaderMenuFromLocal returns early while the product or accessory button is null, so
     * initActionBar has to run before header menus can show.
     */
    FrameLayout mProductBtn = null;
    FrameLayout mAccessoryBtn = null;
    FrameLayout mSearchBtn = null;
    FrameLayout mNavMenuBtn = null;


    /**
     * The header view currently attached to the expandable drawer list. It is kept so the next
     * rebuild can remove exactly this view before adding the logged-in or logged-out variant.
     */
    private View mNaviHeaderView = null;

    /**
     * The list the drawer was last built from. Click handlers index it with the position stored in
     * each menu item, so it must be the same list the visible menu was made from.
     */
    private ArrayList<TopDragItem> mDataList = new ArrayList<TopDragItem>();
    /**
     * Source data for the drawer, taken from the saved tiles or from the server. It stays null
     * until one of them supplies a list, and while it is null onRestart and the menu button build
     * no drawer.
     */
    private ArrayList<TopDragItem> mNaviDataList = null;
    /**
     * Icons delivered by the drawer's downloader. The expandable adapter looks them up by content
     * id when it draws rows, and the list is cleared and refilled in place when a new set arrives.
     */
    private ArrayList<NaviIconImage> mNaviIconList = new ArrayList<NaviIconImage>();

    /** タブメニューのリスト */
    private ArrayList<TopItem<TopDragItem>> mTabList = null;

    /**
     * -1 means no drawer entry is selected. Drawer clicks set it to a position, and opening or
     * closing the drawer resets it. When it is zero or more, startActivity records history as a
     * drawer transition (mNaviBootFrom, 103, position) and ignores the intent's extras.
     */
    private int mSelectMenuItemPos = -1;
    /**
     * Origin used for drawer-launched history. It is copied from the analytics Place1 when the
     * drawer opens; a place that matches none of the five TOP variants leaves the previous value
     * in place.
     */
    private GoogleAnalytics2.BootFrom mNaviBootFrom = GoogleAnalytics2.BootFrom.TOP;

    /**
     * Set true only on TopActivity, where onCreate and setTabMenuVisibility leave the tab bar and
     * toolbar hidden. visibleMenu later reads this flag to reveal them, or to make them INVISIBLE
     * while it is still false.
     */
    private boolean mVisibleBottomMenu = false;

    /** ログイン情報 */
    private LoginInfo mLoginInfo = null;

    /** ナビヘッダーの会員情報ボタン */
    private View.OnClickListener mNaviLoginButtonOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics drawer flag is cleared before leaving, and the selection is set to 1
            // so startActivity records this as a drawer transition at position 1. Logged-in users
            // go to the members screen and others to the login flow started for a result; the
            // drawer closes in both cases.
            GoogleAnalytics2.getInstance(getApplicationContext()).setNaviMenu(false);
            mSelectMenuItemPos = 1;
            if (isLoggedIn(mLoginInfo)) {
                Intent membersIntent = new Intent(mContext, MembersInfoActivity.class);
                membersIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                membersIntent.putExtra("EX_POSITION", 0);
                membersIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(membersIntent);
            } else {
                CommonUtils.startLoginForResult((BaseActivity) mContext, "1", "", false);
            }
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.END);
        }
    };

    /** ナビヘッダーの閉じるボタン */
    private View.OnClickListener mNaviCloseButtonOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the right-side (END) drawer; it is attached to the close button of both
            // header variants.
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.END);
        }
    };

    /**
     * Created from DialogManager.prepareSingleton in onCreate if it is still null. Error, SD card
     * and connection dialogs go through it, so those methods rely on onCreate having run first.
     */
    public DialogManager mDialogManager;

    /**
     * @param bundle Bundle
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must be set before any listener or server callback below can run, because they all start
        // activities through mContext.
        mContext = this;

        LogUtils.logStartScreen(this);

        // The two branches build different layouts. Only the else branch creates the drawer, tab
        // bar and toolbar, so methods that touch those views return early when isFP() is true.
        DeviceInfo devInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
        if (devInfo.isFP()) {
            setContentView(R.layout.activity_main_fp);

            // Screens for which isShowSubmenu is false (login, search and the settings screens)
            // get the soft-key submenu guide hidden through FpApiWrapper.
            if ( ! isShowSubmenu() ){
                FpApiWrapper fpApi = new FpApiWrapper();
                fpApi.hideSoftkeyGuideButtonSubmenu(getWindow());
            }

            // FP ロゴ
            ImageView fpImage = (ImageView) findViewById(R.id.action_bar_fl_top);
            if ( devInfo.isFP() ) {
                fpImage.setImageResource(R.drawable.actionbar_ic_logo_fp);
            }
        } else {
            // Layout that holds the toolbar, drawer_layout, tabmenu and content_main, which are
            // looked up below and in the tab and drawer methods.
            setContentView(R.layout.activity_main);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar starts hidden. It is shown below for screens other than TopActivity, or
            // later through setTabMenuVisibility or visibleMenu.
            toolbar.setVisibility(View.INVISIBLE);

            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle's callbacks keep analytics in step with the drawer. Opening logs the user
            // action, clears any earlier selection, maps the current Place1 onto the matching
            // BootFrom for history, marks the drawer open and tracks a page view. Closing clears
            // the selection and the drawer flag.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    StoringLogUtils.storingUserOperationArea(mContext, "メニュー", "ヘッダー", "メニュー");
                    mSelectMenuItemPos = -1;
                    GoogleAnalytics2 site = GoogleAnalytics2.getInstance(getApplicationContext());
                    GoogleAnalytics2.Place1 place = site.getPlace1();
                    if ( place == GoogleAnalytics2.Place1.TOP ){
                        mNaviBootFrom = GoogleAnalytics2.BootFrom.TOP;
                    }else if ( place == GoogleAnalytics2.Place1.TOP_SP ){
                        mNaviBootFrom = GoogleAnalytics2.BootFrom.TOP_SP;
                    }else if( place == GoogleAnalytics2.Place1.TOP_PD ){
                        mNaviBootFrom = GoogleAnalytics2.BootFrom.TOP_PD;
                    }else if( place == GoogleAnalytics2.Place1.TOP_UF ){
                        mNaviBootFrom = GoogleAnalytics2.BootFrom.TOP_UF;
                    }else if( place == GoogleAnalytics2.Place1.TOP_EJ ){
                        mNaviBootFrom = GoogleAnalytics2.BootFrom.TOP_EJ;
                    }
                    site.setNaviMenu( true );
                    site.trackPV();
                }

                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    mSelectMenuItemPos = -1;
                    GoogleAnalytics2 site = GoogleAnalytics2.getInstance(getApplicationContext());
                    site.setNaviMenu( false );
                }
            };
            // The listener is registered and synced, and then the drawer indicator is disabled, so
            // the toolbar shows no toggle icon; the drawer is opened only through mNavMenuBtn.
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();

            drawerToggle.setDrawerIndicatorEnabled(false);

            // Resets the analytics drawer flag so a newly created screen does not start out marked
            // as inside the drawer.
            GoogleAnalytics2.getInstance(getApplicationContext()).clearNaviMenuFlg();

            // メニューボタン
            mNavMenuBtn = (FrameLayout) findViewById(R.id.action_bar_btn_menu);
            mNavMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the soft keyboard before the drawer covers the screen. It is skipped
                    // when no view has focus, because getCurrentFocus() would return null.
                    if (getCurrentFocus() != null) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // ナビゲーションの動的リスト
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawerLayout.openDrawer(Gravity.END);

                    // ログイン情報更新
                    mLoginInfo = PreferenceUtils.getLoginInfo(getBaseContext());

                    createNavigationDrawerList(mNaviDataList);

                }
            });

            // 初回起動、またはアプリバージョンが変わった場合は初回扱い
            mIsFirstTimeRun = PreferenceUtils.getFirstTimeRun(getApplicationContext());
            // A saved first-run flag wins. Otherwise a version string other than "STEP6" also
            // counts as a first run, which forces fresh server data after the saved version
            // changes.
            if (!mIsFirstTimeRun) {
                String version = PreferenceUtils.getApplicationVersion(getApplicationContext());
                mIsFirstTimeRun = !version.equals("STEP6");
            }

            CommonUtils.logDebug(LOG_TAG, "mIsFirstTimeRun = " + mIsFirstTimeRun);

            // LoadPreference
            ArrayList<TopDragItem> listDragItemOfTile = PreferenceUtils.getTilesData(mContext);
            ArrayList<TopItem<TopDragItem>> listForeHeadMenu = PreferenceUtils.getForeheadData(mContext);

            // for Table menu
            mBottomLinearLayout = (BottomLinearLayout) findViewById(R.id.tabmenu);
            // The tab bar gets this activity so it can open screens from tab selections.
            mBottomLinearLayout.setActivity(this) ;

            // ActivityがTopActivityの始は        TableMenuを非表示    が他Activityの場合はTableMenuを表示させる
            if( isTopActivity() == false ){
                mBottomLinearLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE) ;
            }else{
                mVisibleBottomMenu = true ;
            }

            // Saved-data path: the drawer is built synchronously from preferences, and only the
            // tab menu may still be refreshed from the server.
            if (!mIsFirstTimeRun && listDragItemOfTile != null && listForeHeadMenu != null) {
                // listdataをSharedPreferencesから取得
                CommonUtils.logDebug(LOG_TAG, "onCreate: get listdata from SharedPreferences");

                // for navigation
                mNaviDataList = listDragItemOfTile;

                // ログイン情報取得
                mLoginInfo = PreferenceUtils.getLoginInfo(BaseActivity.this);

                // Update機能のためにUpdateFlagを再設定してSharedPreferencesに保存する
                ArrayList<TopItem<TopDragItem>> mForeHeadMenu = setPreferenceForeheadUpdateFlag(mContext);
                PreferenceUtils.saveForeheadData(mContext, mForeHeadMenu);

                // for navigation
                createNavigationDrawerList(mNaviDataList);

                // WebView screens build the tab bar straight from the saved forehead list without
                // a request. Other screens call refreshTabMenu, which rebuilds the tab bar when
                // the server answers and leaves it as it is if no answer arrives.
                if( this instanceof WebViewActivity || this instanceof GameWebViewActivity) {
                    //LocalForeHeadを読み込んでTable Menuを作成する
                    createTabMenuItem(listForeHeadMenu);
                } else {
                    // for tab
                    refreshTabMenu();
                }
            } else {
                // listdataをTopScreen APIから取得
                refreshCommonData();
            }
        }

        // Created with empty text and only used through cancelToast; showToastMessageNotRelease
        // builds its own toast instead.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (mDialogManager == null) {
            CommonUtils.logDebug(LOG_TAG, "create dialog manager");
            // The singleton is prepared with this activity; later methods such as
            // isNetworkConnected and showFullSDCardMessage call it without a null check.
            mDialogManager = DialogManager.prepareSingleton(this);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1001 is handled here; its returned intent is passed to
        // PermissionController to take a persistable URI permission. Other request codes are left
        // to subclasses.
        if (requestCode == 1001) {
            PermissionController.takePersistableUriPermission(this, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * <pre>
     * [機　能]    MenuBarの表示設定
     *</pre>
     *@param visibility
     */
    public void setTabMenuVisibility(int visibility) {
        // Does nothing when isFP() is true, because that layout has no tab bar or toolbar to
        // resize.
        if ( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
            return ;
        }

        // BottomLinearLayout (Tab menu)
        if (mTabList != null && mTabList.size() > 0) {
            // nothing
        } else {
            // A null or empty mTabList forces the hidden branch whatever the caller asked for, so
            // there is never an empty visible tab bar.
            visibility = View.GONE;
        }

        // On the visible branch, the content frame gets a top margin equal to the action bar
        // height and a bottom margin equal to the tab item height plus the divider height. For
        // example, if the dimensions were 56, 48 and 1 pixels, the margins would be 56 at the top
        // and 49 at the bottom, keeping content clear of both bars.
        if ( visibility == View.VISIBLE ) { // TABが表示の場合はActivityによりボトムボタンを設定する
            // ActivityがTopActivityの始は        TableMenuを表示    が他Activityの場合はTableMenuを非表示させる
            if( isTopActivity() == false ){
                mBottomLinearLayout.setVisibility(View.VISIBLE);
                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar) ;         // for Action Bar
                toolbar.setVisibility(View.VISIBLE) ;
            }else{
                // TopActivity does not show the bars here; it only sets mVisibleBottomMenu so a
                // later visibleMenu call reveals them, while the margins below are still applied.
                mVisibleBottomMenu = true ;
            }

            // Layer defines, margin  メニュー部の経由を取得する
            int headerHigh = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            int tabHigh    = getResources().getDimensionPixelSize(R.dimen.tabmenu_item_height)
                             + getResources().getDimensionPixelSize(R.dimen.tabmenu_div_height) ;

            FrameLayout layout = (FrameLayout)findViewById(R.id.content_main);
            FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams)layout.getLayoutParams();
            params.setMargins(params.leftMargin, headerHigh, params.rightMargin, tabHigh);
            layout.setLayoutParams(params);

        } else {    // TABが非表示の場合は問答無用で全体の外枠を非表示とする
            // Hiding sets the tab bar to GONE on every screen, including TopActivity, and keeps
            // the header margin.
            mBottomLinearLayout.setVisibility(View.GONE);

            // Layer defines, margin  メニュー部の経由を取得する
            int headerHigh = getResources().getDimensionPixelSize(R.dimen.action_bar_height);

            int tabHigh    = getResources().getDimensionPixelSize(R.dimen.tabmenu_item_height)
                    + getResources().getDimensionPixelSize(R.dimen.tabmenu_div_height) ;

            FrameLayout layout = (FrameLayout)findViewById(R.id.content_main);
            FrameLayout.MarginLayoutParams params = (FrameLayout.MarginLayoutParams)layout.getLayoutParams();

            // The bottom margin is set to 0 rather than reduced, so hiding the tab bar again keeps
            // it at 0.
            params.setMargins(params.leftMargin, headerHigh, params.rightMargin, 0 );

            layout.setLayoutParams(params);
        }
    }

    /**
     * <pre>
     * [機　能]    　メニューの表示切替
     *</pre>
     */
    public void visibleMenu(){
        // Applies the decision recorded in mVisibleBottomMenu. Hidden bars use INVISIBLE rather
        // than GONE here, so they keep their space in the layout.
        if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            return;
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar) ;

        // ActivityがTopActivityの始は        TableMenuを表示    が他Activityの場合はTableMenuを非表示させる
        if( mVisibleBottomMenu == true ){
            mBottomLinearLayout.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE) ;
        }else  {
            mBottomLinearLayout.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.INVISIBLE) ;
        }

    }

    /**
     * <pre>
     * [機　能]    BottomLinearLayoutの作成
     *</pre>
     * @param listForeHeadMenu
     */
    public void createTabMenuItem( ArrayList<TopItem<TopDragItem>> listForeHeadMenu ) {

        // Does nothing when isFP() is true; the tab bar exists only in the other layout.
        if ( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
            return ;
        }

        // BottomLinearLayout (Tab menu)
        mTabList = listForeHeadMenu;

        if (mTabList.size() > 0) {
            setTabMenuVisibility(View.VISIBLE);
        } else {
            setTabMenuVisibility(View.GONE);
        }

        // セットアップ処理(TopItemBuilder, addTopItem)
        mBottomLinearLayout.clear();
        mBottomLinearLayout.addTopItem(mTabList.size());
        int index = 0;
        for (TopItem<TopDragItem> dragItem : mTabList) {
            index++;                                            // Top Menu Item indexは１始り
            mBottomLinearLayout.addItem(index, dragItem.getItems().get(0), mTabList.size());
        }

        // Starts image downloading for the tab items; the finish callback only logs.
        mBottomLinearLayout.startDownloader(Constants.ScreenType.TOP_SCREEN, new BottomLinearLayout.BottomLinearLayoutDownloadListener() {
            @Override
            public void onFinishDownload() {
                CommonUtils.logDebug(LOG_TAG, "BottomLinearLayout onFinishDownload() is called.");
            }
        });

        // showItemList event
        mBottomLinearLayout.addOnTabSelectedListener();
    }


    /**
     * タブ項目にフォーカスを当てる
     */
    public void RequestFocusTabItem(TopDragItem topDragItem) {
        // The tab bar exists only in the non-isFP layout, so on isFP() devices this call does
        // nothing.
        if (DeviceInfo.getDeviceInfo(getApplicationContext()).isFP()) {
            return ;
        }

        mBottomLinearLayout.RequestFocusTabItem( topDragItem );
    }


    /**
     * タブメニューをサーバーから取得して更新する
     */
    protected void refreshTabMenu() {

        // Table分のコンテンツリクエストを作成する
        ArrayList<Integer> listTile = new ArrayList<Integer>();
        // Only content 92 is requested here, and the callback reads only the forehead menu list
        // from the response.
        listTile.add(92);

        // サーバーからデータ取得
        if (GalapagosApplication.mGalapagosService == null)
            return;
        // If the application service is null the method returns and the tab bar keeps its current
        // state. In the callback, a null result or null content is ignored. Otherwise the merged
        // flags are saved first, then the tab bar is rebuilt and its focus is restored.
        GalapagosApplication.mGalapagosService.getTopScreenData(false, listTile, new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                if (result != null) {
                    TopScreenContent content = (TopScreenContent)result.getResult();
                    if (content == null)
                        return;

                    // Update機能のために取得したAPIデータをSharedPreferencesに保存する
                    ArrayList<TopItem<TopDragItem>> mTabLisUpdateFlag = mergePreferenceForeheadUpdateFlag( mContext,  content.getForeHeadMenuList() );
                    PreferenceUtils.saveForeheadData(mContext, mTabLisUpdateFlag);

                    // タブメニュー処理
                    createTabMenuItem(content.getForeHeadMenuList());

                    if (mBottomLinearLayout != null) {
                        mBottomLinearLayout.resumeFocus();
                    }
                }
            }
        });

    }


    /**
     * ナビゲーションとタブメニューのデータをサーバーから取得して更新する
     */
    protected void refreshCommonData() {

        // Used on the first run or when saved data is missing; it fetches both the tiles (10) and
        // the content behind 92 in one request.
        CommonUtils.logDebug(LOG_TAG, "onCreate: get listdata from Server");

        // Table分のコンテンツリクエストを作成する
        ArrayList<Integer> listTile = new ArrayList<Integer>();
        listTile.add(10); // Tilesを取得
        listTile.add(92);

        // サーバーからデータ取得
        if (GalapagosApplication.mGalapagosService == null)
            return;
        // Callback order: save the tiles and keep them as drawer data, load login info only if
        // none is held yet, merge and save the tab flags, rebuild the tab bar, restore its focus,
        // and build the drawer last so its header reflects the login info just loaded. A null
        // result or null content changes nothing.
        GalapagosApplication.mGalapagosService.getTopScreenData(false, listTile, new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                if (result != null) {
                    TopScreenContent content = (TopScreenContent)result.getResult();

                    if (content == null)
                        return;

                    CommonUtils.logDebug(LOG_TAG, "onCreate: save listdata to SharedPreferences");
                    PreferenceUtils.saveTilesData(mContext, content.getListDragItemOfTile());
                    mNaviDataList = content.getListDragItemOfTile();

                    // ログイン情報取得
                    if (mLoginInfo == null) {
                        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
                        mLoginInfo = loginInfo;
                    }

                    // Update機能のために取得したAPIデータをSharedPreferencesに保存する
                    ArrayList<TopItem<TopDragItem>> mTabLisUpdateFlag = mergePreferenceForeheadUpdateFlag( mContext,  content.getForeHeadMenuList());
                    PreferenceUtils.saveForeheadData(mContext, mTabLisUpdateFlag);

                    // タブメニュー処理
                    createTabMenuItem(content.getForeHeadMenuList());

                    if (mBottomLinearLayout != null) {
                        mBottomLinearLayout.resumeFocus();
                    }

                    if (mNaviDataList != null) {
                        createNavigationDrawerList(mNaviDataList);
                    }
                }
            }
        });

    }

    /**
     * 取得したタブメニューにPreferenceのUpdateFlagを反映する
     *@param context
     *@return
     */
    private ArrayList<TopItem<TopDragItem>> mergePreferenceForeheadUpdateFlag( Context context, ArrayList<TopItem<TopDragItem>> mTabListUpdateFlag ) {

        // For each incoming tab entry, it looks for a saved entry with the same id and the same
        // content last-update string and, if one exists, copies its flag so the read or unread
        // state survives a refresh. An entry whose last-update changed therefore gets a fresh
        // date-based flag. The flags are written into the given list's items and that same list is
        // returned.
        ArrayList<TopItem<TopDragItem>> listForeHeadMenuUpdate  = PreferenceUtils.getForeheadData(context);;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            for( int counter = 0; mTabListUpdateFlag.size() > counter; counter++ ){

                    // Preferenceのデータを、"ContentId","LastContentUpdate"で照らし合わせて既読/未読 Flag立てる
                    int preferenceListForeHeadMenuPosition = -1; // 該当Preferenceデータが無い場合は”-1”
                    // With no saved data, every entry falls through to the date-based branch.
                    if ( listForeHeadMenuUpdate != null ){
                        // The first saved entry matching on both id and last-update wins; the
                        // position stays -1 when none matches.
                        for( int preferenceCounter = 0; listForeHeadMenuUpdate.size() > preferenceCounter; preferenceCounter++ ){

                            // Preferenceから該当Index割り出し
                            if ( (mTabListUpdateFlag.get(counter).getItems().get(0).getId().equals( listForeHeadMenuUpdate.get(preferenceCounter).getItems().get(0).getId() ))
                                 && (mTabListUpdateFlag.get(counter).getItems().get(0).getContentLastUpdate().equals( listForeHeadMenuUpdate.get(preferenceCounter).getItems().get(0).getContentLastUpdate() )) ){
                                preferenceListForeHeadMenuPosition = preferenceCounter;
                                break;
                            }
                        }
                    }
                    if ( preferenceListForeHeadMenuPosition > -1 ) { // Preferenceに該当IDデータあったら、そのFlagデータを使う
                        // ContentId&LastUpdateに対応したPreferenceデータから取得したUpdateFlag
                        mTabListUpdateFlag.get(counter).getItems().get(0).setUpdateFlag( listForeHeadMenuUpdate.get(preferenceListForeHeadMenuPosition).getItems().get(0).getUpdateFlag() );

                    } else {

                        // Preferenceに保持されてないデータだった場合は更新日時から判定する
                        String mForeHeadLastUpdate = mTabListUpdateFlag.get(counter).getItems().get(0).getContentLastUpdate();
                        // The kk pattern reads hours 1 to 24. A ParseException is caught outside
                        // the loop, so one unreadable date stops the pass, and that entry and the
                        // ones after it keep the flags they arrived with.
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                        Date mForeHeadLastUpdateDataFormat = simpleDateFormat2.parse(mForeHeadLastUpdate);
                        // Example: with now at day 10, a date on day 12 is at or after now, so the
                        // flag is 2. A date on day 5 is compared with one week ago (day 3); day 3
                        // is earlier, so the comparison is negative and the flag is 1. A date on
                        // day 1 gives a positive comparison and flag 0.
                        int updateFlag = checkForeheadUpdateFlag( mForeHeadLastUpdateDataFormat );
                        if (updateFlag == 2) {          // 今以降のコンテンツ
                            mTabListUpdateFlag.get(counter).getItems().get(0).setUpdateFlag( 2 );
                        } else {
                            if (updateFlag < 0) {         // 1週間以内のコンテンツ
                                mTabListUpdateFlag.get(counter).getItems().get(0).setUpdateFlag( 1 );
                            } else {                    // 1週間より前のコンテンツ(No Display)
                                mTabListUpdateFlag.get(counter).getItems().get(0).setUpdateFlag( 0 );
                            }
                        }
                    }
                }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mTabListUpdateFlag;

    }

    /**
     * PreferenceのタブメニューのUpdateFlagを再設定する
     *@param context
     *@return
     */
    private ArrayList<TopItem<TopDragItem>> setPreferenceForeheadUpdateFlag( Context context ) {

        // Recomputes the date-based flags in the saved forehead list and returns that list.
        // Entries whose last-update is null are skipped, and entries already at 0 stay at 0, so an
        // item once hidden is not brought back by this method. For example, an entry marked 2
        // whose date has now passed becomes 1, and becomes 0 once that date is more than a week
        // old.
        ArrayList<TopItem<TopDragItem>> listForeHeadMenuUpdate  = PreferenceUtils.getForeheadData(context);;

        try {
            for( int counter = 0; listForeHeadMenuUpdate.size() > counter; counter++ ){
                if( listForeHeadMenuUpdate != null) {
                    if ( listForeHeadMenuUpdate.get(counter).getItems().get(0).getContentLastUpdate() != null ) { // "ContentLastUpdate"取得失敗に対応
                        String mForeHeadLastUpdate = listForeHeadMenuUpdate.get(counter).getItems().get(0).getContentLastUpdate();
                        // The same kk pattern is used as in the merge method; a ParseException
                        // ends the pass for the entries that remain.
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                        Date mForeHeadLastUpdateDataFormat = simpleDateFormat2.parse(mForeHeadLastUpdate);

                        // 表示対象のコンテンツのFlagのみ再設定する
                        if (listForeHeadMenuUpdate.get(counter).getItems().get(0).getUpdateFlag() != 0) {
                            int updateFlag = checkForeheadUpdateFlag(mForeHeadLastUpdateDataFormat);
                            if (updateFlag == 2) {          // 今以降のコンテンツ
                                listForeHeadMenuUpdate.get(counter).getItems().get(0).setUpdateFlag( 2 );
                            } else {
                                if (updateFlag < 0) {         // 1週間以内のコンテンツ
                                    listForeHeadMenuUpdate.get(counter).getItems().get(0).setUpdateFlag( 1 );
                                } else {                    // 1週間より前のコンテンツ(No Display)
                                    listForeHeadMenuUpdate.get(counter).getItems().get(0).setUpdateFlag( 0 );
                                }
                            }
                        }
                    }
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return listForeHeadMenuUpdate;

    }

    /**
     * update判定
     *@param mForeHeadContentLastUpdateDataFormat 更新日時
     *@return 今以降なら2、1週間以内なら負の値、それ以外は0以上
     */
    private int checkForeheadUpdateFlag(Date mForeHeadContentLastUpdateDataFormat) {

        // current date
        Calendar calendar = Calendar.getInstance();
        Date      date = new Date();
        ///////////////////////////
        //    更新日時判定
        //////////////////////////
        Date Last = calendar.getTime();
        if (mForeHeadContentLastUpdateDataFormat.compareTo(Last) >= 0) {

            // 今以降のコンテンツ(Update)
            return 2;
        } else {

            // 一週間前との比較
            Calendar one_week_ago = Calendar.getInstance();
            // When the date is in the past, the result is one week ago compared with the date:
            // negative when the date is within the last seven days, zero or positive when it is
            // seven or more days old. Callers treat negative as flag 1 and anything other than 2
            // or a negative value as flag 0.
            one_week_ago.add(Calendar.DATE, -7);
            Date      date2 = new Date();
            return (one_week_ago.getTime().compareTo(mForeHeadContentLastUpdateDataFormat));
       }
    }

    /**
     * ナビゲーションの動的リスト作成
     */
    private void createNavigationDrawerList(ArrayList<TopDragItem> listData) {
        // メンバに
        mDataList = listData;

        // mDataList is replaced before this check, so a null argument also drops the previously
        // held list and builds nothing.
        if (mDataList == null) {
            return;
        }

        DeviceInfo info = DeviceInfo.getDeviceInfo(getApplicationContext());

        // isFP() devices get a flat ListView. Entries with empty titles are skipped, but each kept
        // entry keeps its original index i as its position, so clicks still find the right entry
        // in mDataList.
        if (info.isFP()) {
            // FP: リンクリストを作成する
            List<DrawerMenuListItem> items = new ArrayList<DrawerMenuListItem>();

            // メニューを作成
            for (int i = 0; i < mDataList.size(); i++) {
                String titleData = mDataList.get(i).getTitle();
                // binaryDataにエリア表示判断するためのgenreIdDataが保持されているためそれをとりだす
                String genreIdData = CommonUtils.getGenreIdFromBinaryData(mDataList.get(i).getBinaryData());
                if (!TextUtils.isEmpty(titleData)) {
                    DrawerMenuListItem listItem = new DrawerMenuListItem();
                    listItem.setContentType(mDataList.get(i).getContentType());
                    listItem.setTextData(titleData);
                    listItem.setPosition(i);
                    listItem.setGenreId(genreIdData);

                    items.add(listItem);
                }
            }
            // 最後に共通メニューを追加
            items = setCommonMenu(items, true);
            DrawerMenuAdapter adapter = new DrawerMenuAdapter(this, R.layout.drawer_list_item_fp, items);
            ListView nav_drawer = (ListView) findViewById(R.id.nav_drawer);
            nav_drawer.setAdapter(adapter);
            nav_drawer.setOnItemClickListener(new DrawerItemClickListener());
        } else {
            // 通常: エクスパンダブルリストを作成する
            List<DrawerMenuListSection> items = new ArrayList<DrawerMenuListSection>();
            // Grouping rule: an entry of content type 12 opens a new section, later entries of
            // other types become its children, and non-12 entries before the first 12 become
            // sections themselves. Example: types [5, 12, 5, 5, 12, 5] give section 0, section 1
            // with children 2 and 3, and section 4 with child 5.
            boolean areaStart = false;

            // メニューを作成
            for (int i = 0; i < mDataList.size(); i++) {
                String titleData = mDataList.get(i).getTitle();
                // binaryDataにエリア表示判断するためのgenreIdDataが保持されているためそれをとりだす
                String genreIdData = CommonUtils.getGenreIdFromBinaryData(mDataList.get(i).getBinaryData());
                int dataType = mDataList.get(i).getContentType();
                if (!TextUtils.isEmpty(titleData)) {
                    if (dataType == 12) {
                        // 行がエリアの場合はタイトルのみ表示
                        DrawerMenuListSection listSection = new DrawerMenuListSection();
                        listSection.setContentId(mDataList.get(i).getId());
                        listSection.setContentType(mDataList.get(i).getContentType());
                        listSection.setTextData(titleData);
                        listSection.setPosition(i);
                        listSection.setGenreId(genreIdData);

                        items.add(listSection);
                        areaStart = true;
                    } else {
                        if (areaStart == false) {

                            // エリアから始まってない場合はエリアとして振舞うことにする
                            DrawerMenuListSection listSection = new DrawerMenuListSection();
                            listSection.setContentId(mDataList.get(i).getId());
                            listSection.setContentType(mDataList.get(i).getContentType());
                            listSection.setTextData(titleData);
                            listSection.setPosition(i);
                            listSection.setGenreId(genreIdData);

                            items.add(listSection);
                        } else {
                            // エリアに含まれるコンテンツとして下位階層のアイテムを表示
                            DrawerMenuListItem listItem = new DrawerMenuListItem();
                            listItem.setContentId(mDataList.get(i).getId());
                            listItem.setContentType(mDataList.get(i).getContentType());
                            listItem.setTextData(titleData);
                            listItem.setPosition(i);
                            listItem.setGenreId(genreIdData);

                            // Appends to the most recent section, which is the last type-12 area
                            // once areaStart is true.
                            items.get(items.size() - 1).addItem(listItem);
                        }
                    }
                }
            }
            // 最後に共通メニューを追加
            items = setCommonDrawerList(items, true);
            DrawerMenuListAdapter adapter = new DrawerMenuListAdapter(this);
            // setList appends to the new adapter's empty list, so a fresh adapter is needed on
            // each rebuild to avoid duplicate rows.
            adapter.setList(items);
            DrawerMenuListView nav_drawer = (DrawerMenuListView) findViewById(R.id.nav_drawer);
            nav_drawer.setActivity(this);
            nav_drawer.setVisibility(View.VISIBLE);
            // 動的にサイズ変更
            ViewGroup.LayoutParams navSize = nav_drawer.getLayoutParams();
            // The width comes from the screen width in dp converted to pixels, so the drawer spans
            // the whole screen width.
            navSize.width = (int) ImageUtils.convertDp2Px(mContext.getResources().getConfiguration().screenWidthDp, mContext);
            nav_drawer.setLayoutParams(navSize);
            // ヘッダーが変更される場合があるので一旦削除
            if (nav_drawer.getHeaderViewsCount() > 0) {
                nav_drawer.removeHeaderView(mNaviHeaderView);
            }

            HeaderMenuItem headerMenu = PreferenceUtils.getHeaderMenu(this);
            // The logged-in header layout must contain is_debug, campaign_msg_authed and
            // navi_member_info; the debug marker is shown only when DebugConfig.DEBUG is set.
            if (isLoggedIn(mLoginInfo)) {
                mNaviHeaderView = View.inflate(this, R.layout.drawer_list_item_logged_in, null);
                if (DebugConfig.DEBUG == true) {
                    mNaviHeaderView.findViewById(R.id.is_debug).setVisibility(View.VISIBLE);
                } else {
                    mNaviHeaderView.findViewById(R.id.is_debug).setVisibility(View.GONE);
                }
                TextView campaignMsgAuthedView = (TextView) mNaviHeaderView.findViewById(R.id.campaign_msg_authed);
                campaignMsgAuthedView.setText(headerMenu.getCampaignMsgAuthed());

                mNaviHeaderView.findViewById(R.id.navi_member_info).setOnClickListener(mNaviLoginButtonOnClickListner);
            } else {
                // The logged-out header gets no member-info listener, only the close button
                // listener below.
                mNaviHeaderView = View.inflate(this, R.layout.drawer_list_item_not_logged_in, null);
            }
            nav_drawer.addHeaderView(mNaviHeaderView);
            // Both header layouts must contain navi_close_btn, because it is looked up and wired
            // after either one is inflated.
            mNaviHeaderView.findViewById(R.id.navi_close_btn).setOnClickListener(mNaviCloseButtonOnClickListner);

            // Group clicks either open an entry or let the list expand a section; child clicks
            // open an entry. Both paths end in DrawerClickListenerInner.
            nav_drawer.setOnGroupClickListener(new DrawerGroupClickListener());
            nav_drawer.setOnChildClickListener(new DrawerChildClickListener());
            // ナビ画像をダウンロードするのにDataListが必要
            nav_drawer.setDataList(mDataList);
            // A non-null icon list replaces the contents of mNaviIconList, and the adapter is set
            // again so rows redraw with their icons. A null list leaves the old icons and the
            // current adapter in place.
            nav_drawer.startDownloader(Constants.ScreenType.TOP_SCREEN, new DrawerMenuListView.DrawerMenuListDownloadListener() {
                @Override
                public void onFinishDownload(ArrayList<NaviIconImage> iconList) {
                    if (iconList != null) {
                        mNaviIconList.clear();
                        mNaviIconList.addAll(iconList);
                        // アイコンを反映するためアダプタを再度セットする
                        nav_drawer.setAdapter(adapter);
                    }
                }
            });
        }
    }

    /**<pre>
     * [機能]  ナビゲーションリストクリック時処理共通
     *</pre>
     * @param genreId
     * @param position
     */
    private void DrawerClickListenerInner(String genreId, int position) {
        CommonUtils.logDebug(LOG_TAG, "selectItem: genreId:"+genreId+" content_pos:"+position);

        // Fixed genre ids open their screens or run their actions directly. Any other id is looked
        // up in mDataList at the given position, which is the entry's original index from the
        // build loop. That generic branch runs only when the network is connected; otherwise
        // nothing opens. The drawer is closed after every branch.
        if (genreId.equals("91")) {
            // 設定
            Intent setIntent = new Intent(mContext, SettingActivity.class);
            setIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
            setIntent.putExtra("EX_POSITION", position);
            setIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(setIntent);

        } else if (genreId.equals("90")) {
            // 会員情報
            Intent membersIntent = new Intent(mContext, MembersInfoActivity.class);
            membersIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
            membersIntent.putExtra("EX_POSITION", position);
            membersIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(membersIntent);

        } else if (genreId.equals("UPDATE_APP")) {

            // アップデート
            performUpdateCheck();

        } else if (genreId.equals("FINISH_APP")) {

            // 終了
            CommonUtils.endGalaApplication(this);

        } else if (genreId.equals("TOP_APP")) {

            // TOP
            Intent topIntent = new Intent(mContext, TopActivity.class);
            topIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
            topIntent.putExtra("EX_POSITION", position);
            // TOP uses SINGLE_TOP and CLEAR_TOP, so an existing TopActivity is reused and the
            // screens above it are finished, unlike the other entries, which use REORDER_TO_FRONT.
            topIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(topIntent);

        } else if (genreId.equals("85")) {

            // マイアクオスアプリ一覧
            Intent myAquosIntent = new Intent(mContext, BinaryContentListActivity.class);
            myAquosIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
            myAquosIntent.putExtra("EX_POSITION", position);
            myAquosIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(myAquosIntent);

        } else {
            // ネットに接続する前チェック
            if (CommonUtils.isNetworkConnected(mContext)) {

                // 汎用
                String uri = mDataList.get(position).getBinaryData();
                String path = mDataList.get(position).getSubData();
                int contentType = mDataList.get(position).getContentType();
                String id = mDataList.get(position).getId();

                int needAuth = mDataList.get(position).getNeedAuth();
                int giftPoint = mDataList.get(position).getGiftPoint();

                int scoringTarget = mDataList.get(position).getScoringTarget();

                // The transition carries the entry's id, URI, sub path, content type, auth
                // requirement, gift points and scoring target, with "901" as the list genre id and
                // an empty second string.
                TransitionObject transitionObject = new TransitionObject(position, id, "", uri, path, contentType, needAuth, "901", giftPoint, scoringTarget);
                CommonUtils.transitScreen((BaseActivity) mContext, transitionObject, true);

            }
        }

        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * Flat adapter used by the isFP() drawer and by the menu dialog. Position 0 can be a header
     * row, which gets its own view types: 0 when logged in, 1 when logged out, and 2 for ordinary
     * rows, three types in all.
     */
    private class DrawerMenuAdapter extends ArrayAdapter<DrawerMenuListItem> {
        private LayoutInflater _layoutInflater;

        public DrawerMenuAdapter(Context context, int textViewResourceId, List<DrawerMenuListItem> items) {
            super(context, textViewResourceId, items);
            _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            if (isTop(position)) {
                if (isLoggedIn(mLoginInfo)) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DrawerMenuListItem item = getItem(position);
            // Position 0 is drawn as a header only when isFP() is false; on isFP() devices the
            // first row is an ordinary entry.
            if (isTop(position) && (!DeviceInfo.getDeviceInfo(getApplicationContext()).isFP())) {
                if (isLoggedIn(mLoginInfo)) {
                    if (convertView == null) {
                        convertView = _layoutInflater.inflate(R.layout.drawer_list_item_logged_in, null);
                    }
                    if (DebugConfig.DEBUG == true) {
                        convertView.findViewById(R.id.is_debug).setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.is_debug).setVisibility(View.GONE);
                    }

                    // ログイン時キャンペーンメッセージ
                    String campaignMsgAuthed = PreferenceUtils.getHeaderMenu(BaseActivity.this).getCampaignMsgAuthed();
                    TextView memberMsgAuthedView = (TextView) convertView.findViewById(R.id.member_msg_authed);
                    if (memberMsgAuthedView != null) {
                        if (TextUtils.isEmpty(campaignMsgAuthed)) {
                            // ログイン時キャンペーンメッセージ表示不要
                            memberMsgAuthedView.setVisibility(View.GONE);
                        } else {
                            memberMsgAuthedView.setVisibility(View.VISIBLE);
                            memberMsgAuthedView.setText(campaignMsgAuthed);
                        }
                    }

                    // The no-op listener absorbs taps on the header row so they do not trigger the
                    // list's item-click handling.
                    convertView.setOnClickListener(mOnClickListner);
                } else {
                    if (convertView == null) {
                        convertView = _layoutInflater.inflate(R.layout.drawer_list_item_not_logged_in, null);
                    }
                    convertView.setOnClickListener(mOnClickListner);
                }
            } else {
                // Ordinary rows ignore convertView and inflate a fresh layout on each call;
                // type-12 area rows use the area title layout.
                if (item.getContentType() == 12) {
                    // エリアの場合はエリア用のレイアウト
                    convertView = _layoutInflater.inflate(R.layout.drawer_list_item_area_title, null);
                }else if( item.getGenreId() == "90" ){
                    convertView = _layoutInflater.inflate(R.layout.drawer_list_item_members, null);
                } else {
                    if ((DeviceInfo.getDeviceInfo(getApplicationContext()).isFP())) {
                        // FPの場合はFP用のレイアウト
                        convertView = _layoutInflater.inflate(R.layout.drawer_list_item_fp, null);
                    } else {
                        convertView = _layoutInflater.inflate(R.layout.drawer_list_item, null);
                    }
                }

                // テキストデータからタイトルを取得する
                TextView txtView = (TextView) convertView.findViewById(R.id.text);
                txtView.setText(item.getTextData());

                // UPDATEメニューはTopActivityが表示されている時のみ有効化する
                if (item.getGenreId() == "UPDATE_APP") {
                    // current TopActivity
                    if( isTopActivity() == true ){
                        txtView.setEnabled(true);
                    }else{
                        txtView.setEnabled(false);
                    }
                }

                // TOPメニューはTopActivityが表示されている時は無効化する
                if (item.getGenreId() == "TOP_APP") {
                    // current TopActivity
                    if( isTopActivity() == true ){
                        txtView.setEnabled(false);
                    }else{
                        txtView.setEnabled(true);
                    }
                }

                // Every ordinary row layout must contain a dummy view; giving it the no-op
                // listener absorbs taps on that part of the row.
                TextView dummyView = (TextView) convertView.findViewById(R.id.dummy);
                dummyView.setOnClickListener(mOnClickListner);
            }
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Area rows of content type 12 and null items cannot be focused or clicked, so focus
            // skips the title-only rows.
            DrawerMenuListItem item = getItem(position);
            if (item == null) {
                return false;
            }
            // ナビゲーションメニューのリンクなし項目の場合はフォーカス当たらないようにする
            if (item.getContentType() == 12) {
                return false;
            }
            return true;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        private boolean isTop(int position) {
            return position == 0;
        }

        private View.OnClickListener mOnClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // クリックを受けるだけで何もしない
            }
        };

        private View.OnClickListener mNaviLoginButtonOnClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectMenuItemPos = 1;
                Intent membersIntent = new Intent(mContext, MembersInfoActivity.class);
                membersIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                membersIntent.putExtra("EX_POSITION", 0);
                membersIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(membersIntent);
                DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(Gravity.END);
            }
        };
    }

    /**
     * Click handler for the flat isFP() list. It stores the clicked row position for history and
     * then routes by genre id just like DrawerClickListenerInner, using the item's own stored
     * position to index mDataList. A change to one of the two routings needs the same change in
     * the other.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            CommonUtils.logDebug(LOG_TAG, "selectItem: position:"+position+" id:"+id);
            // This is the row position in the adapter, which can differ from the item's stored
            // position when empty-title entries were skipped or rows were inserted at the front.
            mSelectMenuItemPos = position;

            // 項目を取得
            ListView listView = (ListView) parent;
            DrawerMenuListItem item = (DrawerMenuListItem) listView.getItemAtPosition(position);

            String genreId = item.getGenreId();
            int position2 = item.getPosition();

            CommonUtils.logDebug(LOG_TAG, "selectItem: genreId:"+genreId+" content_pos:"+position2);

            if (genreId.equals("91")) {
                // 設定
                Intent setIntent = new Intent(mContext, SettingActivity.class);
                setIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                setIntent.putExtra("EX_POSITION", position2);
                setIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(setIntent);
            } else if (genreId.equals("90")) {
                // 会員情報
                Intent membersIntent = new Intent(mContext, MembersInfoActivity.class);
                membersIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                membersIntent.putExtra("EX_POSITION", position2);
                membersIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(membersIntent);
            } else if (genreId.equals("UPDATE_APP")) {
                // アップデート
                performUpdateCheck();
            } else if (genreId.equals("FINISH_APP")) {
                // 終了
                CommonUtils.endGalaApplication(BaseActivity.this);
            } else if (genreId.equals("TOP_APP")) {
                // TOP
                Intent topIntent = new Intent(mContext, TopActivity.class);
                topIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                topIntent.putExtra("EX_POSITION", position2);
                topIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(topIntent);
            } else if (genreId.equals("85")) {
                // マイアクオスアプリ一覧
                Intent myAquosIntent = new Intent(mContext, BinaryContentListActivity.class);
                myAquosIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                myAquosIntent.putExtra("EX_POSITION", position2);
                myAquosIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mContext.startActivity(myAquosIntent);
            } else {
                // ネットに接続する前チェック
                if (CommonUtils.isNetworkConnected(mContext)) {

                    // 汎用
                    String uri = mDataList.get(position2).getBinaryData();
                    String path = mDataList.get(position2).getSubData();
                    int contentType = mDataList.get(position2).getContentType();
                    String contentId = mDataList.get(position2).getId();
                    int needAuth = mDataList.get(position2).getNeedAuth();
                    int giftPoint = mDataList.get(position2).getGiftPoint();

                    int scoringTarget = mDataList.get(position2).getScoringTarget();

                    TransitionObject transitionObject = new TransitionObject(position2, contentId, "", uri, path, contentType, needAuth, "901", giftPoint, scoringTarget);
                    CommonUtils.transitScreen((BaseActivity) mContext, transitionObject, true);
                }
            }

            // The drawer is closed after every routing branch, including when the network check
            // fails.
            DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.END);
        }
    }


    /**
     * ナビゲーション動的リスト用アダプタ
     */
    public class DrawerMenuListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater _layoutInflater;
        private List<DrawerMenuListSection> mList;

        public DrawerMenuListAdapter(Context context) {
            _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = new ArrayList<DrawerMenuListSection>();
        }

        public List<DrawerMenuListSection> getList() {
            return mList;
        }

        public void setList(List<DrawerMenuListSection> listData) {
            // Appends rather than replaces, so calling it twice on one adapter doubles the list.
            if (mList != null) {
                mList.addAll(listData);
            }
        }

        @Override
        public int getGroupCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A section's child count is the size of its item list; the fixed TOP, update,
            // settings and finish sections contribute whatever getItems() returns for them.
            return getGroup(groupPosition) != null ? getGroup(groupPosition).getItems().size() : 0;
        }

        @Override
        public DrawerMenuListSection getGroup(int groupPosition) {
            return mList != null ? mList.get(groupPosition) : null;
        }

        @Override
        public DrawerMenuListItem getChild(int groupPosition, int childPosition) {
            return  getGroup(groupPosition) != null ? getGroup(groupPosition).getItems().get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so the list does not rely
            // on ids staying the same across rebuilds.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            String genreId;
            View view = convertView;

            // Group views reuse convertView, so every view property set below must be set on each
            // call.
            if (view == null) {
                view = _layoutInflater.inflate(R.layout.drawer_list_item_area_title, null);
            }

            final DrawerMenuListSection listSection = getGroup(groupPosition);

            // 矢印アイコン
            ImageView naviBtn = (ImageView) view.findViewById(R.id.group_indicator);
            // Only type-12 areas show the expand arrow, with the close image while expanded and
            // the open image while collapsed. Other groups get their arrow cleared because the
            // view may have been reused from an area.
            if (listSection.getContentType() == 12) {
                if (isExpanded) {
                    naviBtn.setImageResource(R.drawable.navi_accodion_close);
                } else {
                    naviBtn.setImageResource(R.drawable.navi_accodion_open);
                }
            } else {
                naviBtn.setImageDrawable(null);
            }

            // ナビアイコンを表示
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            genreId = listSection.getGenreId();

            // TOP and update use fixed icons and finish has none. Other groups use the first
            // downloaded icon whose content id equals the section's; when none matches, the icon
            // view is left unchanged.
            switch (genreId) {
                case "TOP_APP" :
                    icon.setImageResource(R.drawable.navi_ic_top);
                    break;
                case "UPDATE_APP" :
                    icon.setImageResource(R.drawable.navi_ic_reload);
                    break;
                case "FINISH_APP" :
                    icon.setImageDrawable(null);
                    break;
                default:
                    if (mNaviIconList != null) {
                        String contentId = mList.get(groupPosition).getContentId();
                        for (int i = 0; i < mNaviIconList.size(); i++) {
                            if (mNaviIconList.get(i).getContetnId().equals(contentId)) {
                                icon.setImageDrawable(mNaviIconList.get(i).getBitmapDrawable());
                                break;
                            }
                        }
                    }
                    break;
            }

            TextView txtView = (TextView) view.findViewById(R.id.text);
            txtView.setText(mList.get(groupPosition).getTextData());

            // UPDATEメニューはTopActivity以外では無効化する
            if (listSection.getGenreId().equals("UPDATE_APP")) {
                // current TopActivity
                if( isTopActivity() == true) {
                    icon.setColorFilter(null);
                    txtView.setEnabled(true);
                    txtView.setTextColor(Color.parseColor("#292C31"));
                } else {
                    icon.setColorFilter(Color.LTGRAY);
                    txtView.setEnabled(false);
                    txtView.setTextColor(Color.LTGRAY);
                }
            } else {
                // インアクティブ状態を解除
                icon.setColorFilter(null);
                txtView.setEnabled(true);
                txtView.setTextColor(Color.parseColor("#292C31"));
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Child rows inflate against the parent without attaching, so the layout params
                // come from the parent.
                convertView = _layoutInflater.inflate(R.layout.drawer_list_item, parent, false);
            }

            // The first icon whose content id matches the child's is used; when none matches, the
            // icon view keeps whatever it already shows.
            if (mNaviIconList != null) {
                String contentId = mList.get(groupPosition).getItems().get(childPosition).getContentId();

                for (int i = 0; i < mNaviIconList.size(); i++) {
                    if (mNaviIconList.get(i).getContetnId().equals(contentId)) {
                        ImageView view = convertView.findViewById(R.id.icon);
                        view.setImageDrawable(mNaviIconList.get(i).getBitmapDrawable());
                        break;
                    }
                }
            }

            TextView txtView = (TextView) convertView.findViewById(R.id.text);
            txtView.setText(mList.get(groupPosition).getItems().get(childPosition).getTextData());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class DrawerChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

            // The child is read from the list's adapter and logged under its title before being
            // routed; returning true marks the click as handled.
            CommonUtils.logDebug(LOG_TAG, "selectItem: groupPosition : " + groupPosition + ", childPosition : " + childPosition + ", id : " + id);

            // 項目を取得
            ExpandableListAdapter adpter = parent.getExpandableListAdapter();
            DrawerMenuListItem item = (DrawerMenuListItem) adpter.getChild(groupPosition,childPosition);
            if (item != null) {
                // タイトルで分析
                StoringLogUtils.storingUserOperationArea(mContext, "コンテンツ",  "ナビメニュー",  item.getTextData());
                // クリック処理実行
                DrawerClickListenerInner(item.getGenreId(), item.getPosition());
            }

            return true;
        }
    }

    private class DrawerGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
            String analysisLabel;

            CommonUtils.logDebug(LOG_TAG, "selectItem: groupPosition : " + groupPosition + ", id : " + id);

            // 項目を取得
            ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();
            // Groups without children are handled as entries and return true so the list does not
            // try to expand them. Groups with children only log and return false, letting
            // ExpandableListView expand or collapse them.
            DrawerMenuListSection item = (DrawerMenuListSection) listAdapter.getGroup(groupPosition);

            if (item.getItems() == null || item.getItems().size() <= 0) {
                // 子項目を持たない場合はクリック処理実行
                String genreId = item.getGenreId();
                // 分析項目コンテンツ名設定
                switch (genreId) {
                    case "TOP_APP" :
                        analysisLabel = "トップ";
                        break;
                    case "UPDATE_APP" :
                        analysisLabel = "更新";
                        break;
                    case "FINISH_APP" :
                        analysisLabel = "終了";
                        break;
                    default:
                        analysisLabel = "コンテンツ";
                        break;
                }
                // タイトルで分析
                StoringLogUtils.storingUserOperationArea(mContext, analysisLabel,  "ナビメニュー",  item.getTextData());
                // クリック処理実行
                DrawerClickListenerInner(item.getGenreId(), item.getPosition());
                return true;
            } else {
                // 子項目を持つ場合は展開処理に任せる
                StoringLogUtils.storingUserOperationArea(mContext, "グループ",  "ナビメニュー",  item.getTextData());
                return false;
            }
        }
    }

    /**
     * 共通メニューを追加する
     * @param listData
     * @return
     */
    private List<DrawerMenuListItem> setCommonMenu(List<DrawerMenuListItem> listData, boolean isFp) {
        // 最後に共通メニューを追加
        DrawerMenuListItem listItem = new DrawerMenuListItem();
        listItem.setTextData(getString(R.string.COMMON_07));
        listItem.setGenreId("UPDATE_APP");
        listData.add(listItem);

        if (!isFp) {
            // 設定
            listItem = new DrawerMenuListItem();
            listItem.setTextData(getString(R.string.COMMON_08));
            listItem.setGenreId("91");
            listData.add(listItem);
        }

        listItem = new DrawerMenuListItem();
        listItem.setTextData(getString(R.string.COMMON_09));
        listItem.setGenreId("FINISH_APP");
        listData.add(listItem);

        if ( !DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
            // 会員情報(ログイン状態で表示を分ける)
            if( isLoggedIn( mLoginInfo ) ){
                listItem = new DrawerMenuListItem();
                listItem.setTextData(getString(R.string.COMMON_28));
                listItem.setGenreId("90");
                // Both branches add a members entry with genre id "90"; the logged-in and
                // logged-out variants differ only in their text.
                listData.add(0, listItem);
            }else{
                listItem = new DrawerMenuListItem();
                listItem.setTextData(getString(R.string.COMMON_27));
                listItem.setGenreId("90");
                listData.add(0, listItem);
            }
            // 先頭にヘッダー用の空項目
            DrawerMenuListItem emptyItem = new DrawerMenuListItem();
            // The empty entry sits at position 0, where DrawerMenuAdapter draws the login header.
            listData.add(0, emptyItem);
        }

        return listData;
    }

    /**
     * ナビゲーションの先頭にトップ、最後に更新・設定・終了を追加
     * @param listData
     * @param isFp
     * @return
     */
    private List<DrawerMenuListSection> setCommonDrawerList(List<DrawerMenuListSection> listData, boolean isFp) {
        // 先頭にトップを追加
        DrawerMenuListSection listSection = new DrawerMenuListSection();
        // Result order: TOP section first, then the given sections, then update, settings (only
        // when isFp is false) and finish. These added sections have no stored position, and the
        // click routing handles their genre ids in the fixed branches without reading mDataList.
        listSection.setTextData(getString(R.string.navi_group_top));
        listSection.setGenreId("TOP_APP");
        listData.add(0, listSection);

        // 更新
        listSection = new DrawerMenuListSection();
        listSection.setTextData(getString(R.string.COMMON_07));
        listSection.setGenreId("UPDATE_APP");
        listData.add(listSection);

        if (!isFp) {
            listSection = new DrawerMenuListSection();
            listSection.setTextData(getString(R.string.COMMON_08));
            listSection.setGenreId("91");
            listData.add(listSection);
        }

        listSection = new DrawerMenuListSection();
        listSection.setTextData(getString(R.string.COMMON_09));
        listSection.setGenreId("FINISH_APP");
        listData.add(listSection);

        return listData;
    }

    /**
     * オプションメニュ表示
     */
    private void showMenuDialog() {
        // A standalone options dialog built from the common menu entries only. It is opened from
        // onKeyUp only when isFP() is true, where the list is [update, settings, finish], matching
        // the which cases 0, 1 and 2 below.
        DrawerMenuAdapter adapter = null;
        List<DrawerMenuListItem> items = new ArrayList<DrawerMenuListItem>();

        // 最後に共通メニューを追加
        items = setCommonMenu(items, false);

        // The resource id goes to the ArrayAdapter constructor, but DrawerMenuAdapter.getView
        // inflates its own row layouts.
        adapter = new DrawerMenuAdapter(this, android.R.layout.simple_list_item_1, items);

        // AlertDialogBuilderの作成
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(this);
        builder.setTitle(R.string.expanded_menu_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: // アップデート
                    performUpdateCheck();
                    break;
                case 1: // 設定
                    Intent setIntent = new Intent(mContext, SettingActivity.class);
                    setIntent.putExtra("EX_LIST_CONTENT_GENRE_ID", "901");
                    setIntent.putExtra("EX_POSITION", which);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(setIntent);
                    break;
                case 2: // 終了
                    CommonUtils.endGalaApplication(BaseActivity.this);
                    break;
                default:
                    break;
                }
            }
        });
        mDialog = builder.create();
        // Releasing MENU or F1 dismisses the dialog, so the key that opened it also closes it.
        // Other keys and key presses are not consumed.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCodeArg, KeyEvent keyEvent) {
                boolean ret = false;

                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    int keyCode = keyEvent.getKeyCode();
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_F1:
                        mDialog.dismiss();
                        ret = true;
                        break;
                    default:
                        break;
                    }
                }
                return ret;
            }
        });
        mDialog.show();
        // The list exists only after show(), so the soft-key close button and looping focus are
        // applied after the dialog is displayed.
        ListView listView = mDialog.getListView();
        // フォーカス移動ループ対応
        FpApiWrapper fpApi = new FpApiWrapper();
        fpApi.showSoftKey1Close(mDialog.getWindow());
        fpApi.setListLoopable(listView);
    }

    /**
     * ログイン済かどうかをチェックする<br>
     * 自動ログイン、ユーザーID、アクセストークンのいずれかがあればログイン済とする
     * @param loginInfo
     * @return
     */
    protected boolean isLoggedIn(LoginInfo loginInfo) {
        // A null argument means logged out. Otherwise the user counts as logged in when auto login
        // is on or the id or access token differs from the empty string; a null id or token also
        // differs from "" and so counts.
        if (loginInfo == null) {
            return false;
        }

        return loginInfo.isAutoLogin()
                || !"".equals(loginInfo.getId())
                || !"".equals(loginInfo.getAccessToken());

    }
    /**
     * Download mechanism for update check.
     */
    protected abstract void performUpdateCheck();

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        // Stopping sets both flags; onStart clears only mIsPause and onRestart clears mIsStop.
        super.onStop();
        {
            mIsPause = true;
            mIsStop = true;
        }
    }

    /**
     * Captures the decor view, window and window attributes of this activity at construction, so
     * it must be created after the window exists. onApplyWindowInsets returns the insets
     * unchanged.
     */
    public class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
        public View DecorView;
        public Window window;
        private final WindowManager.LayoutParams mlp;

        public WindowInsetsListener() {
            DecorView = getWindow().getDecorView();
            window = getWindow();
            mlp = window.getAttributes();
        }

        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            return insets;
        }

    }


    public String getSessionId() {
        return PreferenceUtils.getSessionId(getApplicationContext());
    }

    /**
     * リザルトオブジェクトでエラーが発生した場合、表示を行う.
     *
     * @param result リザルトオブジェクト
     */
    public boolean hasErrorInResult(Result result, boolean isFinish) {
        // An error is reported only for a non-null result whose error code is non-empty and not
        // the literal text "null". It is logged with its exception when present, shown through
        // ErrorTableUtils with isFinish passed on, and the method returns true; otherwise it
        // returns false.
        if (result != null && !TextUtils.isEmpty(result.getErrorCode())&& !TextUtils.equals("null", result.getErrorCode())) {
            CommonUtils.logError(LOG_TAG, "Error from server; error code = " + result.getErrorCode());
            if (result.getException() != null) {
                Log.e(LOG_TAG, "Error Stack Trance:", result.getException());
            }
            ErrorTableUtils.setDialogWithErrorCode(this, result.getErrorCode(), isFinish);
            return true;
        }
        return false;
    }

    /**
     * SDカード容量不足時のエラーメッセージを表示
     */
    public void showFullSDCardMessage() {
        // Does nothing when CommonUtils reports no SD card. Otherwise it shows the SD-card-full
        // dialog, whose action ends the application.
        if (!CommonUtils.hasSDCard()) {
            return;
        }

        CommonUtils.logError(LOG_TAG, "The memory of SDCard is not enough to run application.");

        mDialogManager.showSdcardIsFullDialog(new Runnable() {
            @Override
            public void run() {
                CommonUtils.endGalaApplication(BaseActivity.this);
            }
        });
    }

    /**
     * SDカード挿入有無チェック
     *
     * @return true:SDカードあり
     */
    public boolean hasSDCard() {
        // With no SD card, DialogActivity is started unless the preferences report it as already
        // started, and false is returned.
        if (!CommonUtils.hasSDCard()) {
            // SDカードなし後のダイアログ出す
            if (!PreferenceUtils.isStartDialogActivity(getApplicationContext())) {
                startActivity(new Intent(this, DialogActivity.class));
            }
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU and F1 presses are always consumed. Tracking starts only on the first press (repeat
        // count 0), so held-key repeats cannot trigger the menu, and onKeyUp acts only on a
        // tracked, uncancelled release.
        int action = event.getKeyCode();
        if (action == KeyEvent.KEYCODE_MENU || action == KeyEvent.KEYCODE_F1) {
            if (event.getRepeatCount() == 0) {
                event.startTracking();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int action = event.getKeyCode();
        if (action == KeyEvent.KEYCODE_MENU || action == KeyEvent.KEYCODE_F1) {
            if (event.isTracking() && !event.isCanceled()) {
                DeviceInfo devInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
                // The dialog opens only on isFP() devices and on screens for which isShowSubmenu
                // is true; on other screens the key is swallowed without effect.
                if (devInfo.isFP() && isShowSubmenu()) {
                    showMenuDialog();
                }
            }
            return true;

        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 新しいタスクとしてActivityを起動する
     *
     * @param intent
     */
    public void startActivityWithIntent(Intent intent) {
        // setFlags replaces any flags the intent already had with NEW_TASK, which the application
        // context needs to start an activity. The call goes through the Application, not this
        // activity's overridden startActivity, so no origin extra or history is recorded.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * onStartメソッド
     */
    @Override
    protected void onStart() {
        super.onStart();
        {
            // Each start clears the pause flag, refreshes the app widget and cancels the
            // notification posted under the id R.id.icon.
            mIsPause = false;
            // ウィジェットをアップデート
            NewWidgetProvider.refreshAppWidget(getApplicationContext(), false);

            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.id.icon);

        }
    }

    /**
     * onRestartメソッド
     */
    @Override
    protected void onRestart() {
        // Login info is reloaded when none is held or when drawer data exists, and the drawer is
        // rebuilt from the saved data. The header's member area is refreshed from preferences as
        // well.
        mIsStop = false;
        super.onRestart();

        // for user
        if (mLoginInfo == null || mNaviDataList != null ) {
            mLoginInfo = PreferenceUtils.getLoginInfo(mContext);
        }

        if ( mNaviDataList != null ) {
            // for navigation
            createNavigationDrawerList(mNaviDataList);
        }

        // for members info
        initMembersInfo();
    }

    /**
     * onDestroyメソッド
     */
    @Override
    protected void onDestroy() {
        // The end of the screen is logged first, then subclasses release memory through the
        // releaseMemory hook, any showing progress dialog is dismissed and the toast cancelled.
        // The tab downloader is stopped last; mBottomLinearLayout is null on the isFP() path,
        // hence the check.
        LogUtils.logEndScreen(this);

        super.onDestroy();

        // メモリ解放初期化
        releaseMemory();

        // デストロイフラグ
        {
            mIsDestroy = true;
        }

        // プログレスダイアログが残っている場合は削除
        cancelProgressDialog();

        // メッセージ停止
        cancelToast();

        /** メニュー用Toast */
        mToast = null;
        /** ロードダイアログ */
        mProgressDialog = null;

        /** タブメニューのダウンロード停止 */
        if ( mBottomLinearLayout != null ){
            mBottomLinearLayout.stopDownloader();
        }

    }


    /**
     * Release all object
     */
    protected void releaseMemory(){
    }

    /**
     * プログレスダイアログを表示
     *
     * @param message
     */
    public final void showProgressDialog(String message) {
        // A new dialog is shown only when none is showing, so a second call while one is visible
        // keeps the first message. An OutOfMemoryError goes to onLowMemory, which ends the
        // process.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            try {
                mProgressDialog = ProgressDialog.show(this, "", message);
            } catch (OutOfMemoryError oe) {
                LogUtils.logOufOffMemoryError();
                onLowMemory();
            }
        }
    }

    /**
     * プログレスダイアログを表示
     *
     * @param resId
     */
    public void showProgressDialog(int resId) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            try {
                mProgressDialog = ProgressDialog.show(this, "", getText(resId));
            } catch (OutOfMemoryError oe) {
                LogUtils.logOufOffMemoryError();
                onLowMemory();
            }
        }
    }

    /**
     * プログレスダイアログを閉じる
     */
    public void cancelProgressDialog() {
        // The reference is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 表示中のToastを閉じる
     */
    public final void cancelToast() {
        // Cancels only when the stored toast has a view that is currently shown.
        if (mToast != null && mToast.getView() != null && mToast.getView().isShown()) {
            mToast.cancel();
        }
    }

    /**
     * Toastを表示
     *
     * @param resId
     */
    public final void showToastMessageNotRelease(int resId) {
        // A new toast is made on each call and not stored, so cancelToast cannot cancel it, and
        // the toast is not tied to this activity's lifetime.
        Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        if (toast != null) {
            if (toast.getView() != null && !toast.getView().isShown()) {
                toast.cancel();
            }
            toast.setText(getText(resId));
            toast.show();
        }
    }

    /**
     * @return 　プログレスダイアログの状態を返す
     */
    public boolean isShowingProgressDialog() {
        // False when no dialog has ever been created or the last one was cleared by
        // cancelProgressDialog.
        if (mProgressDialog != null) {

            return mProgressDialog.isShowing();

        }
        return false;
    }


    /**
     * OutOfMemory発生時の処理
     * エラーダイアログを表示する
     */
    protected void setContentViewOutOffMemroyExecution() {
        // アウトオブメモリー処理

        LogUtils.logOufOffMemoryError();
        // Marks the activity as out of memory and shows the connection error dialog with an empty
        // message, passing true.
        mIsOutOfMemory = true;
        mDialogManager.showConnectionErrorDialog("", true);

    }

    /**<pre>
     *[機能]    ActionBarのイベント設定
     *</pre>
     * @param isHeader 通常ヘッダー表示
     * @param isGenre 未使用
     * @param isFavorite 製品情報ボタン表示
     * @param isUser アクセサリーボタン表示
     * @param isPickup ヘッダーメニューへ渡すフラグ
     * @param isSearch サーチ表示
     *
     */
    protected void initActionBar(boolean isHeader, boolean isGenre, boolean isFavorite, boolean isUser, boolean isPickup,
                                 boolean isSearch) {

        // ActionBarレイアウト
        if (findViewById(R.id.action_bar_ln) == null) return; // ActionBarのない画面ではスキップ

        // ActionBarアイコン
        ImageView logo = (ImageView) findViewById(R.id.action_bar_fl_top);

        // The buttons are looked up again on each call, so a later layout change is picked up.
        // setHeaderMenuFromLocal relies on the product and accessory fields set here.
        mProductBtn = (FrameLayout) findViewById(R.id.action_bar_btn_product);
        mAccessoryBtn = (FrameLayout) findViewById(R.id.action_bar_btn_accessory);
        mSearchBtn = (FrameLayout) findViewById(R.id.action_bar_btn_search);
        mNavMenuBtn = (FrameLayout) findViewById(R.id.action_bar_btn_menu);

        if ( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
        	mProductBtn  = (FrameLayout) findViewById(R.id.action_bar_btn_product);
        }

        // 検索ボタン表示
        if (isSearch) {
            // The search tap is logged and then opens the search screen with CONTEN_ACTION 2 in a
            // new task through startActivityWithIntent.
            mSearchBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(mContext, "検索", "ヘッダー", "検索");

                    Intent intent = new Intent(getApplicationContext(), SearchScreenActivity.class);
                    intent.putExtra("CONTEN_ACTION", 2);
                    startActivityWithIntent(intent);
                }
            });
        } else {
            mSearchBtn.setVisibility(View.GONE);
        }

        // 会員情報表示
        initMembersInfo();

        // Init header menu
        if (isHeader) {
            // The arguments shift by one position: isFavorite becomes the product flag, isUser the
            // accessory flag and isPickup the third flag, matching the parameter notes above.
            setHeaderMenuFromLocal(isFavorite, isUser, isPickup);
        }

        DeviceInfo devInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
        
        // The drawer button is hidden on isFP() devices, whose layout has no drawer, and shown
        // otherwise.
        if (devInfo.isFP()) {
            mNavMenuBtn.setVisibility(View.GONE);
        } else {
            mNavMenuBtn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 会員情報領域を制御する
     */
    protected void initMembersInfo() {

        // FP用では会員情報無効化
        if ( DeviceInfo.getDeviceInfo(getApplicationContext()).isFP() ) {
            // Does nothing on isFP() devices or on screens without action_bar_ln.
            return;
        }

        //会員情報ルート取得
        View actionBar = findViewById(R.id.action_bar_ln);
        if (actionBar == null) {
            return;
        }
        // This local variable hides the field: the action bar shows freshly loaded login info,
        // while the field used by the drawer is left unchanged. No saved info leaves the member
        // area as it is.
        LoginInfo mLoginInfo = PreferenceUtils.getLoginInfo(getBaseContext());
        if (mLoginInfo == null) {
            // ログイン情報なし
            return;
        }

        LinearLayout membersInfoLayout = (LinearLayout) actionBar.findViewById(R.id.members_info_root);

        TextView nickName = (TextView) actionBar.findViewById(R.id.members_nickname);
        TextView points = (TextView) actionBar.findViewById(R.id.members_points);

        // Logged-in users see the member area, which opens the members screen when tapped, with
        // the nickname and the point count converted to text. Otherwise the area is INVISIBLE and
        // keeps its space.
        if (isLoggedIn(mLoginInfo)) {
            membersInfoLayout.setVisibility( View.VISIBLE);
            // 会員情報画面へのリンク
            membersInfoLayout.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(mContext, "会員情報",  "ヘッダー",  "会員情報");

                    Intent membersIntent = new Intent( mContext,
                                                       MembersInfoActivity.class );
                    membersIntent.putExtra( "EX_LIST_CONTENT_GENRE_ID",
                                            "901" );
                    membersIntent.putExtra( "EX_POSITION",
                                            0 );
                    membersIntent.setFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
                    mContext.startActivity( membersIntent );
                }
            });

            nickName.setText( mLoginInfo.getNickName() );
            points.setText( mLoginInfo.getPoint() + "" );
        } else {
            membersInfoLayout.setVisibility(View.INVISIBLE);
        }
        actionBar.invalidate();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        // Shows a low-memory toast and then ends the whole process; showProgressDialog also relies
        // on this when it catches an OutOfMemoryError.
        super.onLowMemory();

        {
            // プロセス終了
            showToastMessageNotRelease(R.string.MSG_LOW_MEMORY_UNDEFINED);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * ネットワークに接続されているかどうかチェックします。
     *
     * @param showError 接続されていない場合に、エラーメッセージ表示を要するかを示す
     * @return ネットワークに接続されている場合は {@code true} 、それ以外は {@code false}
     */
    public final boolean isNetworkConnected(boolean showError) {
        // A null active network counts as disconnected; the error dialog is shown only when
        // showError is true.
        ConnectivityManager manager = (ConnectivityManager) this.getApplicationContext().getSystemService(
                                          Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() == null) {
            if (showError) {
                mDialogManager.show_ui_error_18();
            }
            return false;
        }
        return true;

    }

    /**
     * @return サブメニュー表示が必要なActivityか否かを返す<br>
     *         true: するActivity false: しないActivity
     */
    private boolean
    isShowSubmenu() {
        // The login, search and three settings screens return false, so they get no soft-key
        // submenu and no menu dialog; every other screen returns true.
        if (this instanceof LoginActivity) {
            return false;
        } else if (this instanceof SearchScreenActivity) {
            return false;
        } else if (this instanceof Setting02Activity) {
            return false;
        } else if (this instanceof Setting03Activity) {
            return false;
        } else if (this instanceof SettingActivity) {
            return false;
        }
        return true;
    }

    /**
     * @return Top画面Activityか否か
     */
    private boolean
    isTopActivity() {
        // Several visibility rules depend on this check, so a top screen that does not extend
        // TopActivity would be treated as an ordinary screen.
        if (this instanceof TopActivity) {
            return true;
        }
        return false;
    }

    /**
     * Intent指定の画面遷移(何もしない)
     */
    @Override
    public void transitScreenWithIntent(Intent intent, boolean isShowMembers) {

    }

    /**
     * 会員・未会員処理などを行うTransitScreenExtension
     */
    @Override
    public void transitScreen(TransitionObject transitionObject, boolean isLogin, Content content) {
        // The content argument is ignored; only the transition object and the login flag are
        // passed on.
        CommonUtils.transitScreen(this, transitionObject, isLogin);

    }

    @Override
    public void startActivity(Intent intent) {
        // The origin extra is added before history is recorded, and both happen before the
        // activity starts.
        putFromExtra(intent);

         // 遷移履歴情報を設定する
         if (mSelectMenuItemPos >= 0) {
            GalapagosApplication.setHistoryInfo(mNaviBootFrom.value(), 103, mSelectMenuItemPos);
        } else {
            // Outside drawer selections, the content id comes from EX_GID_FOR_SEND when present,
            // otherwise from EX_LIST_CONTENT_GENRE_ID; missing or non-numeric values leave -1.
            // Example: the members intent from initMembersInfo carries "901" and position 0, so
            // history records (this screen's id, 901, 0).
            int contentId = -1;
            int position = -1;
            try{
                if( intent.hasExtra("EX_GID_FOR_SEND")) {
                    contentId = Integer.parseInt( intent.getStringExtra("EX_GID_FOR_SEND"));
                }else if (intent.hasExtra("EX_LIST_CONTENT_GENRE_ID")) {
                    contentId = Integer.parseInt( intent.getStringExtra("EX_LIST_CONTENT_GENRE_ID"));
                }
            }catch(NumberFormatException e) {
                //何かエラーが発生した場合は処理しない
            }
            position  = intent.getIntExtra("EX_POSITION", -1);
            GalapagosApplication.setHistoryInfo(getActivityId(intent), contentId, position );
         }
         super.startActivity(intent);
    }

    /**
     * 現在のActivityのIDを取得
     */
    private int getActivityId(Intent intent) {
        // Maps the running subclass to its BootFrom value, checked in order, with -1 for a screen
        // not listed. For GenreTopActivity the outgoing intent's ext_boot_from picks the TOP
        // variant: 21 to 24 map to SP, PD, UF and EJ, and the default 16 or any other value gives
        // TOP.
        if (this instanceof TopActivity) {
            return GoogleAnalytics2.BootFrom.TOP.value();
        } else if (this instanceof GenreTopActivity) {
            int value = GoogleAnalytics2.BootFrom.TOP.value();
            int from = intent.getIntExtra("ext_boot_from", 16);
            switch (from) {
             case 21:
                 value = GoogleAnalytics2.BootFrom.TOP_SP.value();
                 break;
             case 22:
                 value = GoogleAnalytics2.BootFrom.TOP_PD.value();
                 break;
             case 23:
                 value = GoogleAnalytics2.BootFrom.TOP_UF.value();
                 break;
             case 24:
                 value = GoogleAnalytics2.BootFrom.TOP_EJ.value();
                 break;
             default:
                 break;
            }
            return value;
        } else if (this instanceof DetailContentActivity) {
            return GoogleAnalytics2.BootFrom.DETAIL.value();
        } else if (this instanceof ListContentActivity) {
            return GoogleAnalytics2.BootFrom.LIST.value();
        } else if (this instanceof ContentGenreNewActivity) {
            return GoogleAnalytics2.BootFrom.GENRE.value();
        } else if (this instanceof ContentGenreTopActivity) {
            return GoogleAnalytics2.BootFrom.GENRE.value();
        } else if (this instanceof CategoryGenreTopActivity) {
            return GoogleAnalytics2.BootFrom.GENRE.value();
        } else if (this instanceof SettingActivity) {
            return GoogleAnalytics2.BootFrom.SETTING.value();
        } else if (this instanceof Setting02Activity) {
            return GoogleAnalytics2.BootFrom.SETTING2.value();
        } else if (this instanceof Setting03Activity) {
            return GoogleAnalytics2.BootFrom.SETTING3.value();
        } else if (this instanceof LoginActivity) {
            return GoogleAnalytics2.BootFrom.LOGIN.value();
        } else if (this instanceof MembersInfoActivity) {
            return GoogleAnalytics2.BootFrom.MEMBER.value();
        } else if (this instanceof SearchScreenActivity) {
            return GoogleAnalytics2.BootFrom.SEARCH.value();
        } else if (this instanceof BinaryContentListActivity) {
            return GoogleAnalytics2.BootFrom.BINARYLIST.value();
        }
        return -1;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only the origin extra is added here; navigation history is recorded only by
        // startActivity.
        putFromExtra(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Only TopActivity, GenreTopActivity, DetailContentActivity and ListContentActivity add
     * EXTRA_FROM_ACTIVITY; intents from other screens leave this method unchanged. The
     * GenreTopActivity mapping matches getActivityId.
     */
    private void putFromExtra(Intent intent) {
        if (this instanceof TopActivity) {
            intent.putExtra("EXTRA_FROM_ACTIVITY", GoogleAnalytics2.BootFrom.TOP.value());
        } else if (this instanceof GenreTopActivity) {
            int value = GoogleAnalytics2.BootFrom.TOP.value();
            int from = intent.getIntExtra("ext_boot_from", 16);
            switch (from) {
             case 21:
                 value = GoogleAnalytics2.BootFrom.TOP_SP.value();
                 break;
             case 22:
                 value = GoogleAnalytics2.BootFrom.TOP_PD.value();
                 break;
             case 23:
                 value = GoogleAnalytics2.BootFrom.TOP_UF.value();
                 break;
             case 24:
                 value = GoogleAnalytics2.BootFrom.TOP_EJ.value();
                 break;
            }
            intent.putExtra("EXTRA_FROM_ACTIVITY", value );
        } else if (this instanceof DetailContentActivity) {
            intent.putExtra("EXTRA_FROM_ACTIVITY", GoogleAnalytics2.BootFrom.DETAIL.value());
        } else if (this instanceof ListContentActivity) {
            intent.putExtra("EXTRA_FROM_ACTIVITY", GoogleAnalytics2.BootFrom.LIST.value());
        }
    }

    /**
     * EULA処理を行う<br>
     ***/
    protected boolean isEULA_OK(){
        {
            // The service extra tells a widget start apart from other starts. If the first
            // agreement flag read from PreferenceUtils is false, the EULA is shown in widget or
            // normal mode. After that, a widget start without widget agreement shows the widget
            // EULA whatever isAgree is, and a normal start without agreement shows the normal
            // EULA.
            Intent nowIntent = getIntent();
            CommonUtils.logDebug(LOG_TAG, "[isEULA_OK] is called class:"+getClass().getSimpleName()+" intent:"+nowIntent);
            String str ="";
            if (nowIntent != null) {
                str = nowIntent.getStringExtra("sharp.jp.android.makersiteappli.service");
            }

            boolean isMyAQUOS = PreferenceUtils.getEulaMyAQUOSKey(getApplicationContext());
            if (!isMyAQUOS) {
                if ("Widget_Start".equals(str)) {
                    showEULA(1);
                } else {
                    showEULA(0);
                }
                return false;
            }

            boolean isWidgetAgree = PreferenceUtils.getWidgetEulaKey(getApplicationContext());
            boolean isAgree = PreferenceUtils.getEulaKey(getApplicationContext());
            CommonUtils.logDebug(LOG_TAG, "[isEULA_OK] isAgree = " + isAgree + " isWidgetAgree = " + isWidgetAgree
                    + " str = " + str + "::" + "Widget_Start".equals(str));
            if ( isAgree == true && isWidgetAgree == false && "Widget_Start".equals(str) ){
                showEULA(1);
                return false;
            }else if ( isAgree == false && isWidgetAgree == false && "Widget_Start".equals(str) ){
                showEULA(1);
                return false;
            }else if ( isAgree == false && !"Widget_Start".equals(str) ) {
                showEULA(0);
                return false;
            }
        }
        // Reached when no EULA is needed. Example: isAgree true, widget agreement false and a
        // non-widget start give true, because the widget flag matters only for widget starts.
        return true;
    }

    /**
     * EULA画面に遷移させる<br>
     * @param flag 1:ウィジェットから起動 0:それ以外<br>
     */
    protected void showEULA(int flag) {
        CommonUtils.logDebug(LOG_TAG, "[showEULA] is called flag:"+flag+" class:"+getClass().getSimpleName());

        // The launcher is started with ext_boot_from 2. For widget starts it also gets the service
        // marker and the ids of every InfoWidgetProvider instance so it can return to them.
        Intent serviceIntent = new Intent(getApplicationContext(), Launcher.class );
        serviceIntent.putExtra("ext_boot_from", 2);
        if(flag == 1){
            //ウィジェット用処理
            ComponentName appWidgetId = new ComponentName(this, InfoWidgetProvider.class);
            int widgetIds[] = AppWidgetManager.getInstance(this).getAppWidgetIds(appWidgetId);
            serviceIntent.putExtra("sharp.jp.android.makersiteappli.service", "Widget_Start");
            serviceIntent.putExtra("sharp.jp.android.makersiteappli.service_Array", widgetIds);
        }
        // The current intent is passed along, with the token that marks it as this app's, so the
        // launcher can continue to it. finish() then removes this screen from the stack.
        serviceIntent.putExtra("oldintent", getIntent());
        serviceIntent.putExtra("oldintent_token", Launcher.OLD_INTENT_TOKEN);

        // The launcher opens in a new task through startActivityWithIntent, and finish() removes
        // this screen.
        startActivityWithIntent(serviceIntent);

        finish();
    }

    /**<pre>
     *　Preferenceから取得したHeaderMenuをActionBarに設定する
     *
     *</pre>
     */
    public void setHeaderMenuFromLocal(boolean isGenre, boolean isFavorite, boolean isUser){

        // Logs and returns when initActionBar has not found the product or accessory buttons; with
        // all three flags false, the buttons are left exactly as they are.
        if (mProductBtn == null || mAccessoryBtn == null) {
            CommonUtils.logError(LOG_TAG, "some buttons are null.");
            return;
        }

        if (isGenre == false && isFavorite== false && isUser== false ) {
            return;
        }

        final HeaderMenuItem headerMenu = PreferenceUtils.getHeaderMenu( this );
        // The product button shows when the saved product path differs from the empty string and
        // the first flag is set; a null path also differs from "". Tapping it opens the path
        // through a direct transition of type 5.
        if( "".equals(headerMenu.getProductInfoPath()) == false && isGenre == true){
            mProductBtn.setVisibility(View.VISIBLE);
            mProductBtn.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(mContext, "製品情報",  "ヘッダー",  "製品情報");

                    TransitionObject transitionObject = new TransitionObject("direct", "", headerMenu.getProductInfoPath(), "", 5, 0, -1, 0);

                    CommonUtils.transitScreen((BaseActivity)mContext, transitionObject, true);

                }
            });
        }else{
            // 製品情報URLなし
            mProductBtn.setVisibility(View.GONE);
            CommonUtils.logError(LOG_TAG, "product url is null.");
        }
        // The accessory button follows the same rule with the accessory path and the second flag;
        // the third flag (isUser) is not used in this method.
        if( "".equals(headerMenu.getAccessoryPath()) == false && isFavorite == true){
            mAccessoryBtn.setVisibility(View.VISIBLE);
            mAccessoryBtn.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StoringLogUtils.storingUserOperationArea(mContext, "アクセサリー",  "ヘッダー",  "アクセサリー");

                    TransitionObject transitionObject = new TransitionObject("direct", "", headerMenu.getAccessoryPath(), "", 5, 0, -1, 0);

                    CommonUtils.transitScreen((BaseActivity)mContext, transitionObject, true);

                }
            });
        }else{
            // アクセサリーURLなし
            mAccessoryBtn.setVisibility(View.GONE);
            CommonUtils.logError(LOG_TAG, "accessory url is null.");
        }
    }

    /** 展開したNativeAdのリスト */
    private ArrayList<NativeAd> mNativeAdList = new ArrayList<NativeAd>();

    /**
     * 展開したすべてのNativeAd情報を設定する
     *
     * @param nativeAd
     */
    public void addNativeAdList(NativeAd nativeAd) {
        // Null ads are ignored; the list keeps each ad until destroyNativeAdList runs.
        if(mNativeAdList != null && nativeAd != null){
            mNativeAdList.add(nativeAd);
        }
    }

    /**
     * 展開したすべての広告情報を破棄する
     *
     */
    public void destroyNativeAdList() {
        // Destroys each recorded ad through AdMobUtils and then empties the list. Callers decide
        // when this runs; onDestroy in this class does not call it.
        if(mNativeAdList == null){
            return;
        }
        for(NativeAd nativeAd:mNativeAdList){
            AdMobUtils.destroyView(nativeAd);
        }
        mNativeAdList.clear();
    }
}
