/*
 * Builds the settings menu screen. onCreate inflates the settings layout into the base activity's
 * content frame, sets up the action bar and title, then filters the labels of a string-array
 * resource into mData and hands that list to a SettingAdapter. onItemClick maps a tapped row back
 * to its label through the same mData list and compares it with string resources to open a dialog
 * fragment, another activity, a browser page or the system app-details screen. Because mData links
 * list positions to actions, an item filtered out of it has no row and cannot be chosen.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.SettingAdapter;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.views.AutoLoginDialogFragment;
import sharp.jp.android.makersiteappli.views.SettingNewContentsInfoDialogFragment;
import sharp.jp.android.makersiteappli.views.SettingWidgetDialogFragment;

/**
 * 設定画面Activity
 *
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * 設定アプリ表示用のRequest Code
     */
    public static final int REQUEST_CODE_SETTING_APP = 999;

    // row data
    private ArrayList<String> mData = null;

    // View Listview
    private ListView mListView = null;

    // adapter
    private SettingAdapter mAdapter = null;
    /**
     * Tag for the log line that onItemClick writes for every tapped row.
     */
    private String LOG_TAG = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // スーパークラスの onCreate() メソッドを呼び出す
        super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(this);
        // 画面設定
        try {
            FrameLayout content = findViewById(R.id.content_main);
            // Clears whatever the base layout already placed in content_main, so the settings
            // layout becomes its only child.
            content.removeAllViews();
            // レイアウト(xml)からViewを作成
            getLayoutInflater().inflate(R.layout.setting, content);
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError発生時
            setContentViewOutOffMemroyExecution();
        }

        // OurOfMemoryErrorが発生した場合は以降の処理を実行しない
        if (mIsOutOfMemory) {
            // Stops here after the base class's out-of-memory fallback, so mListView, mData and
            // mAdapter stay unset and no menu is built.
            return;
        }

        // ActionBarの情報を設定
        boolean hasBack = true;
        boolean hasTab = true;
        boolean hasMain = true;
        boolean hasBar = true;
        boolean isMain = false;
        boolean useCustomTitle = true;
        // initActionBar takes six positional booleans, and the named locals show their order:
        // back, tab, main, bar, isMain and custom title.
        initActionBar(hasBack, hasTab, hasMain, hasBar, isMain, useCustomTitle);

        String title = getString(R.string.UI_SETTING_02);
        TextView tvTitle = findViewById(R.id.no_separator_title);
        mListView = findViewById(R.id.setting_list_lv);
        // Clicks go to onItemClick below, which reads the label from mData rather than from the
        // view.
        mListView.setOnItemClickListener(this);
        tvTitle.setText(title);
        // The display-cutout fields only exist from API 28, so older devices skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // layoutInDisplayCutoutModeを設定する
            final Window window = getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            // SHORT_EDGES lets the window draw into a cutout on the short edges, and the insets
            // listener set next lets the list react to the insets it now receives.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            // WindowInsetsListener
            mListView.setOnApplyWindowInsetsListener(new WindowInsetsListener());
        }

        mData = new ArrayList<>();
        // The array order decides the row order, and the two checks below can only remove entries,
        // never reorder them.
        String[] STRING_ARRAY = getResources().getStringArray(R.array.SETTING_MAIN_MENU_ITEMS);
        for (int i = 0; i < STRING_ARRAY.length; i++) {
            // 保存領域の設定 デバイスIDがある場合のみ設定メニューに保存領域の設定を表示する
            if (STRING_ARRAY[i].equals(getString(R.string.UI_SETTING_STORING)) && LogPreferenceUtil.getDeviceId(getApplicationContext()).isEmpty()) {
                // The storage row is dropped when the stored device ID is empty. The
                // SettingStoringActivity screen that this row opens displays that ID.
                continue;
            }
            // Android13以降は新着情報通知の設定は表示しない
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the new-information notification row is left out as well, so on such
                // a device with no device ID the menu is two rows shorter than the array.
                if (STRING_ARRAY[i].equals(getString(R.string.SETTING_INFOMATION_NOTIFIER))) {
                    continue;
                }
            }
            // Kept entries are appended in array order, so each adapter position equals its index
            // in mData.
            mData.add(STRING_ARRAY[i]);
        }

        // adapter
        mAdapter = new SettingAdapter(getApplicationContext(), mData);

        // view & setting
        mListView.setAdapter(mAdapter);

        if (DeviceInfo.getDeviceInfo(this.getApplicationContext()).isFP()) {
            // On devices for which DeviceInfo reports isFP, the list takes input focus at once, so
            // key navigation starts inside the menu.
            mListView.requestFocus();
        }

    }

    /**
     * onItemClick
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mData directly because the adapter was built from this same list.
        String selectedItem = mData.get(position);
        CommonUtils.logInfo(LOG_TAG, "onItemClick: " + selectedItem);

        // Each branch compares the label text with a resource string, so the first matching branch
        // runs and a label that matches none does nothing.
        if (getString(R.string.UI_SETTING_03).equals(selectedItem)) {
            // ウィジェット設定画面
            FragmentManager fragmentManager = getSupportFragmentManager();
            SettingWidgetDialogFragment dialogFragment = new SettingWidgetDialogFragment();
            // The tag names this dialog in the FragmentManager.
            dialogFragment.show(fragmentManager, "SettingWidgetDialog");
        } else if (getString(R.string.SETTING_INFOMATION_NOTIFIER).equals(selectedItem)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            SettingNewContentsInfoDialogFragment dialogFragment = new SettingNewContentsInfoDialogFragment();
            dialogFragment.show(fragmentManager, "SettingNewContentsInfoDialog");
        } else if (getString(R.string.UI_SETTING_04).equals(selectedItem)) {
            // 自動ログイン
            if (PreferenceUtils.getLoginInfo(getApplicationContext()).hasLoggedin()) {
                // ログイン済
                FragmentManager fragmentManager = getSupportFragmentManager();
                final AutoLoginDialogFragment dialogFragment = new AutoLoginDialogFragment();
                // The tag is the class's simple name, unlike the literal tags used in the other
                // branches.
                dialogFragment.show(fragmentManager, dialogFragment.getClass().getSimpleName());
            } else {
                // 未ログイン
                CommonUtils.startLoginForResult(this, "3", "", false);
            }
        } else if (getString(R.string.UI_SETTING_05).equals(selectedItem)) {
            // バージョン情報
            openUI_Seting06_Dialog();
        } else if (getString(R.string.UI_SETTING_06).equals(selectedItem)) {
            // 位置情報
            Intent intent = new Intent(getApplicationContext(), Setting02Activity.class);
            // startActivityWithIntent is a BaseActivity helper that opens the location settings
            // screen.
            startActivityWithIntent(intent);
        } else if (getString(R.string.UI_SETTING_08).equals(selectedItem)) {
            // 通知ウィンドウ
            Intent intent = new Intent(getApplicationContext(), Setting03Activity.class);
            startActivityWithIntent(intent);
        } else if (getString(R.string.UI_SETTING_09).equals(selectedItem)) {
            // サイトポリシー
            CommonUtils.startWebBrowser(SettingActivity.this, getString(R.string.URL_SETTING_02));
        } else if (getString(R.string.UI_SETTING_22).equals(selectedItem)) {
            // トピック共有ページ
            CommonUtils.startWebBrowser(SettingActivity.this, getString(R.string.URL_SETTING_08));
        } else if (getString(R.string.UI_SETTING_23).equals(selectedItem)) {
            // 通知画面設定
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            try {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // A URI of "package:" plus this app's package name selects this app's own details
                // page in the system settings.
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The result comes back under REQUEST_CODE_SETTING_APP.
                startActivityForResult(intent, REQUEST_CODE_SETTING_APP);
            } catch (ActivityNotFoundException e) {
                // The only place the intent can fail is startActivityForResult, when no activity
                // handles it; that case is printed and the tap otherwise has no effect.
                e.printStackTrace();
            }
        } else if (getString(R.string.UI_SETTING_STORING).equals(selectedItem)) {
            // 保存領域の設定
            Intent intent = new Intent(getApplicationContext(), SettingStoringActivity.class);
            // Reachable only when the storage row survived the device-ID filter in onCreate.
            startActivityWithIntent(intent);
        }

    }

    /**
     * バージョン情報 Dialog表示
     */
    private void openUI_Seting06_Dialog() {
        // Shows the version dialog, whose text comes from DeviceInfo's version name.
        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the AlertDialog supplies its own container
        // through setView.
        View layout = inflater.inflate(R.layout.setting06_dialog, null);
        TextView version = layout.findViewById(R.id.setting_tv_version);
        // A version name of "2.5.0", for example, is shown as "Ver. 2.5.0".
        String settingVersion = "Ver. " + deviceInfo.getVersionName();
        version.setText(settingVersion);
        builder.setView(layout);

        builder.setTitle(R.string.UI_SETTING_05);
        builder.setCancelable(true);
        // A null listener means the positive button only dismisses the dialog.
        builder.setPositiveButton(R.string.COMMON_01, null);

        AlertDialog alert = builder.create();
        // The back key can still cancel the dialog because setCancelable is true, but a touch
        // outside it cannot.
        alert.setCanceledOnTouchOutside(false);
        alert.show();

    }

    @Override
    protected void onStart() {
        // スーパークラスの onStart() メソッドを呼び出す
        super.onStart();
        // TOPタブのフォーカス設定
        TopDragItem topDragItem = new TopDragItem();
        // Marks the tab item that RequestFocusTabItem should focus. SettingStoringActivity passes
        // the same value, so both screens focus the same tab.
        topDragItem.setBinaryData("91");
        super.RequestFocusTabItem(topDragItem);
        GoogleAnalytics2 googleAnalytics = GoogleAnalytics2.getInstance(SettingActivity.this);
        // Runs on every onStart, so coming back to this screen from another activity counts as
        // another page view.
        googleAnalytics.trackPageViewSetting();
    }

    /**
     * The empty override keeps the base class's update check from running on this screen.
     */
    @Override
    protected void performUpdateCheck() {
        // 更新確認処理は動作させない
    }
}
