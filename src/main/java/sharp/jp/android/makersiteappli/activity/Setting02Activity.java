/*
 * Shows a settings list whose rows come from the SETTING_EURA_MENU_ITEMS array. When the network
 * is available, tapping a row whose text equals the UI_SETTING_10 or UI_SETTING_11 string opens a
 * managed dialog with showDialog. onCreateDialog picks the production or debug URL from
 * ServerConnectionUtils.RELEASE_STATE, and createEulaDialog builds an AlertDialog whose WebView
 * loads that URL. The dialog's OK button stays disabled until the page finishes loading. mWebView
 * holds the most recently built dialog's WebView, and onDestroy releases it.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.Setting02Adapter;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.FpApiWrapper;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

/**
 * 02.設定: EULA等の表示
 *
 */
public class Setting02Activity extends BaseActivity implements AdapterView.OnItemClickListener {

    //メンバ変数
    private ArrayList<String> mData = null;
    private ListView mListView = null;
    private Setting02Adapter mAdapter = null;
    /**
     * Overwritten by each createEulaDialog call, so it refers only to the latest dialog's WebView.
     */
    private WebView mWebView = null;
    private String LOG_TAG = "Setting02Activity";

    //EULA等のダイアログタイプ
    private static final int UI_SETTING_10_DIALOG = 0;
    /**
     * Dialog ids shared by showDialog, onCreateDialog, onPrepareDialog and removeDialog.
     */
    private static final int UI_SETTING_11_DIALOG = 1;

    /**
     * アプリ起動時に呼び出される
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(this);

        //見た目作成
        try {
            //　FrameLayoutタグに見た目のレイアウトをセットする
            FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.content_main);
            mFrameLayout.removeAllViews();
            // The base activity's content_main frame is emptied before setting02 is inflated into
            // it, and an OutOfMemoryError falls back to the out-of-memory layout.
            getLayoutInflater().inflate(R.layout.setting02, mFrameLayout);
        }catch (OutOfMemoryError e) {
            /* フリーズ対策　start */
            setContentViewOutOffMemroyExecution();
            /* フリーズ対策　end */
        }

        /* フリーズ対策　start */
        if(mIsOutOfMemory){
            // Returning here skips the title, the action bar and the list setup.
            return;
        }
        /* フリーズ対策　end */

        //画面上部のセパレータ直下の画像をなくす対応
        TextView title = (TextView)findViewById(R.id.no_separator_title);
        title.setText(getString(R.string.UI_SETTING_06));

        //ActionBarのパラメータ設定を行う  アプリの知識:画面上部に設置されているバーの持ち主で各アクティビティで共通部分となる
        initActionBar(true, true, true,
                true, false, true);

        //LISTV取得 リスナセット
        mListView = (ListView)findViewById(R.id.setting02_list_lv);
        mListView.setOnItemClickListener(this);

        // API level 28 is Android P, so the list gets the same cutout and insets handling as the
        // other screens.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
            mListView.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

        //要素を用意
        mData = new ArrayList<>();
        String [] menuItems = getResources().getStringArray(R.array.SETTING_EURA_MENU_ITEMS);
        // Each entry is copied in order, so a row's position is also its index in mData in
        // onItemClick.
        if(menuItems!=null) {
            //各要素をセット
            for(int i=0; i<menuItems.length; i++){
                mData.add(menuItems[i]);
            }
            //ADP生成
            mAdapter = new Setting02Adapter(getApplicationContext(), mData);
            //AVと結合
            mListView.setAdapter(mAdapter);

            DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
            if( deviceInfo.isFP() ) {
                mListView.requestFocus(); //フォーカスを当てるように対応
            }
        }
    }

    /**
     * ListViewのアイテムクリック時に呼び出される
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // The row is identified by its displayed text, so array entries must match the
        // UI_SETTING_10 or UI_SETTING_11 strings exactly. Any other row does nothing. The tapped
        // text is logged before the network check.
        String data = mData.get(position);
        CommonUtils.logDebug(LOG_TAG, data);

        // No dialog is opened without a network connection.
        if(isNetworkConnected(true)){
            if(getString(R.string.UI_SETTING_10).equals(data)){
                // With managed dialogs the framework calls onCreateDialog the first time and
                // reuses the result after that. The OK handler calls removeDialog, so the next tap
                // builds a new dialog and loads the page again.
                showDialog(UI_SETTING_10_DIALOG);

            }else if(getString(R.string.UI_SETTING_11).equals(data)){
                showDialog(UI_SETTING_11_DIALOG);
            }
        }
    }

    /**
     * アプリ停止時に呼び出される
     */
    @Override
    protected void onDestroy() {
        // The WebView is stopped, cleared and destroyed before super.onDestroy.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroy();
        }
        super.onDestroy();
    }


    /**
     * ダイアログを作成するときに呼び出される
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // For example, UI_SETTING_10_DIALOG with RELEASE_STATE equal to PRODUCTION loads
        // URL_SETTING_03 under the UI_SETTING_06 title, and any other state loads
        // URL_SETTING_03_debug. An unknown id returns null.
        String url;
        switch(id){
            case UI_SETTING_10_DIALOG:
                //URL切り替え
                if(ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
                    url = getString(R.string.URL_SETTING_03);
                }else {
                    url = getString(R.string.URL_SETTING_03_debug);
                }
                return createEulaDialog(id,getString(R.string.UI_SETTING_06),url);
            case UI_SETTING_11_DIALOG:
                //URL切り替え
                if(ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
                    url = getString(R.string.URL_SETTING_04);
                }else {
                    url = getString(R.string.URL_SETTING_04_debug);
                }
                return createEulaDialog(id,getString(R.string.UI_SETTING_11),url);
        }
        return null;
    }

    /**
     * ダイアログを表示する前に呼び出される
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // UI_SETTING_10_DIALOG falls through, so both dialog ids get the same handling: on isFP
        // devices the positive button is focused when it exists.
        switch (id) {
            case UI_SETTING_10_DIALOG:
            case UI_SETTING_11_DIALOG:
                DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
                if (deviceInfo.isFP()) {
                    AlertDialog ad = (AlertDialog) dialog;
                    if(ad.getButton(DialogInterface.BUTTON_POSITIVE) != null)
                        ad.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus(); //OKボタンにフォーカスする
                }
        }
    }


    /**
     * Builds, shows and returns an AlertDialog that wraps a WebView loading url. The buttons are
     * disabled until onPageFinished, and the OK button removes the managed dialog with this id.
     */
    protected AlertDialog createEulaDialog(final int id, String title, String url) {
        try{
            //ビルダーの取得
            AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(this);
            //画面の高さ・幅を取得
            Display disp = getWindow().getWindowManager().getDefaultDisplay();

            // The display's full width and height in pixels become the frame view's size, so the
            // web area asks for the whole screen.
            int heightMax = disp.getHeight();
            int widthMax = disp.getWidth();

            //アラート画面のレイアウトを作成
            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
            final View webviewLayout =
                    factory.inflate(R.layout.setting0708_dialog, null);
            //フレームレイアウトの取得
            LinearLayout parentView = (LinearLayout)webviewLayout.findViewById(R.id.setting0708_frameview);
            // The cast needs setting0708_frameview's parent in that layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parentView.getLayoutParams();
            //最大幅と最大高さをセット
            params.width = widthMax;
            params.height = heightMax;

            //メッセージをセット
            builder.setTitle(title);
            builder.setIcon(DialogManager.getDialogIcon(this, 0));
            builder.setPositiveButton(getString(R.string.COMMON_01), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing the managed dialog discards the cached instance, so the next
                    // showDialog rebuilds it.
                    removeDialog(id);
                    dialog.dismiss();
                }
            });

            builder.setView(webviewLayout);

            final AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside (false);
            // getButton returns buttons only after show(), so show is called before both buttons
            // are disabled.
            alert.show();
            if(alert.getButton(AlertDialog.BUTTON_POSITIVE) != null)
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            if(alert.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

            mWebView = (WebView) webviewLayout.findViewById(R.id.setting0708_webview);

            DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
            // On isFP devices soft-key guides are shown and the WebView becomes focusable. The OK
            // button is hidden, and that getButton call has no null check.
            if (deviceInfo.isFP()) {
                FpApiWrapper fp = new FpApiWrapper();
                fp.showSoftkeyGuidePageScrollButton(alert, mWebView, false, true);
                fp.showSoftkeyGuideSettingEura(alert);

                //フォーカスさせるように対応
                mWebView.setFocusable(true);

                //OKボタン非表示
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(android.view.View.GONE);

                if (android.os.Build.VERSION.SDK_INT >= 26){
                    mWebView.setDefaultFocusHighlightEnabled(false);
                }
            }

            // Only the positive button is enabled again when loading finishes. The negative one
            // stays disabled.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if(alert.getButton(AlertDialog.BUTTON_POSITIVE) != null)
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            });

            // The page is read as UTF-8 by default, JavaScript is on, built-in zoom controls are
            // off, and the horizontal scrollbar is hidden.
            WebSettings settings = mWebView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");//エンコード変更
            //スクリプトの利用設定を有効にする
            settings.setJavaScriptEnabled(true);
            //ズーム設定
            settings.setBuiltInZoomControls(false);

            //スクロールバーを表示しない
            mWebView.setHorizontalScrollBarEnabled(false);

            //指定のURLを呼び出す
            mWebView.loadUrl(url);
            return alert;
        }catch(OutOfMemoryError e) {
            /* フリーズ対策　start */
            LogUtils.logOufOffMemoryError();
            /* フリーズ対策　end */
            return null;
        }
    }

    /**
     * アプリバージョンチェック
     *
     * @see sharp.jp.android.makersiteappli.activity.BaseActivity#performUpdateCheck()
     */
    @Override
    protected void performUpdateCheck() {
        /* Nothing to do. */
    }

    @Override
    protected void onStart() {
        super.onStart();

        //FP対応
        TopDragItem item = new TopDragItem();
        // The same TopDragItem value is used in Setting03Activity's onStart before
        // RequestFocusTabItem.
        item.setBinaryData("91");
        super.RequestFocusTabItem(item);

        GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
        ga.trackPageViewSetting2();
    }
}
