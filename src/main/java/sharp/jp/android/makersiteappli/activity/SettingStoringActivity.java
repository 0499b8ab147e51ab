/*
 * Runs the storage-settings screen, which has an opt-out switch and the stored device ID. The
 * switch starts from PreferenceUtils.getOptout. Turning it off stores false at once, while turning
 * it on only opens SettingOptoutDialogFragment. onCancel switches it back off, which runs the
 * listener again and stores false. Tapping the ID text copies the ID to the clipboard through the
 * static copyToClipboard.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.views.SettingOptoutDialogFragment;

public class SettingStoringActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private final String LOG_TAG = "SettingStoringActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // スーパークラスの onCreate() メソッドを呼び出す
        super.onCreate(savedInstanceState);
        CommonUtils.backPressedDrawer(this);
        // 画面設定
        try {
            FrameLayout content = findViewById(R.id.content_main);
            content.removeAllViews();
            // レイアウト(xml)からViewを作成
            getLayoutInflater().inflate(R.layout.setting_storing, content);
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError発生時
            setContentViewOutOffMemroyExecution();
        }

        // OurOfMemoryErrorが発生した場合は以降の処理を実行しない
        if (mIsOutOfMemory) {
            return;
        }

        // ActionBarの情報を設定
        boolean hasBack = true;
        boolean hasTab = true;
        boolean hasMain = true;
        boolean hasBar = true;
        boolean isMain = false;
        boolean useCustomTitle = true;
        initActionBar(hasBack, hasTab, hasMain, hasBar, isMain, useCustomTitle);
        TextView tvTitle = findViewById(R.id.no_separator_title);
        tvTitle.setText(getString(R.string.UI_SETTING_STORING));

        Switch optout = findViewById(R.id.switch_optout);
        // The saved state is applied before the listener is attached, so restoring a true value
        // does not open the confirmation dialog.
        optout.setChecked(PreferenceUtils.getOptout(getApplicationContext()));

        // オプトアウト設定のチェックがONになったらオプトアウト確認Dialogの表示を行う
        optout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on stores nothing here; only the dialog is shown.
                if (isChecked == true) {
                    // オプトアウト確認Dialog表示
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    SettingOptoutDialogFragment dialogFragment = new SettingOptoutDialogFragment();
                    dialogFragment.show(fragmentManager, "SettingOptoutDialogFragment");
                } else {
                    // Turning the switch off needs no confirmation. onCancel's setChecked(false)
                    // also runs through this branch, so a cancelled dialog leaves false stored.
                    PreferenceUtils.storeOptout(getApplicationContext(), false);
                }
            }
        });

        // My AQUOS IDを表示し、タップでクリップボードにコピーする
        TextView textView = findViewById(R.id.text_myaquos_id);
        // The ID is displayed once, when the screen is created.
        textView.setText(LogPreferenceUtil.getDeviceId(getApplicationContext()));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ID is read again at tap time instead of taken from the text view, and the
                // label argument becomes the label of the clip.
                SettingStoringActivity.copyToClipboard(getApplicationContext(), "My AQUOS ID", LogPreferenceUtil.getDeviceId(getApplicationContext()));
            }
        });
    }

    /**
     * クリップボードにコピーするメソッド
     *
     * @param context   Context
     * @param listKeyId ID文字列
     * @param listValue id
     */
    public static void copyToClipboard(Context context,
                                       String listKeyId,
                                       String listValue) {
        // When the clipboard service is null, the method does nothing and shows no message.
        ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cbm != null) {
            ClipData clipData = ClipData.newPlainText(listKeyId, listValue);
            cbm.setPrimaryClip(clipData);
            // Below API 33 a toast confirms the copy. From API 33 the system shows its own
            // clipboard confirmation, so the toast is skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Toast.makeText(context, "My AQUOS IDをコピーしました", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Required by the AdapterView.OnItemClickListener interface; it does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * オプトアウト設定画面でキャンセルボタン押下時にオプトアウトチェックを戻す
     */
    public void onCancel() {
        ((Switch) findViewById(R.id.switch_optout)).setChecked(false);
    }

    /**
     * The empty override keeps the base class's update check from running here.
     */
    @Override
    protected void performUpdateCheck() {
        // 更新確認処理は動作させない
    }

    @Override
    protected void onStart() {
        // スーパークラスの onStart() メソッドを呼び出す
        super.onStart();
        // TOPタブのフォーカス設定
        TopDragItem topDragItem = new TopDragItem();
        // The same tab value as in SettingActivity, so the tab focus stays unchanged between the
        // two settings screens.
        topDragItem.setBinaryData("91");
        super.RequestFocusTabItem(topDragItem);
        GoogleAnalytics2 googleAnalytics = GoogleAnalytics2.getInstance(SettingStoringActivity.this);
        // Records a storage-settings page view on every onStart.
        googleAnalytics.trackPageViewSettingStoring();
    }
}
