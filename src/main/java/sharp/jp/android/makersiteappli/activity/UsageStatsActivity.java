/*
 * Guides the user to the usage-access permission and then hands over to ReadLogsActivity. onCreate
 * checks CommonUtils.hasUsageStatsPermission, shows either the authorized or the not-authorized
 * layout, and records the choice in mDisplayAuthorized. The not-authorized button and the link in
 * the shared text both call startUsageStatsSetting. That method opens the system usage-access
 * settings: the app's own page from Android 10, the app list before that. If no settings screen
 * can be opened, it falls back to ReadLogsActivity. onResume uses mForeground and
 * mStartUsageAccessSettings to decide when to check the permission again.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * 使用統計設定画面のアクティビティ
 *
 */
public class UsageStatsActivity extends AppCompatActivity {
    public static final String LOG_TAG = "UsageStatsActivity";
    // 画面部品定義
    // タイトル
    private TextView mTitle;
    // 情報が許可された表示
    private LinearLayout mAreaAuthorized;
    // 情報が許可されていない表示
    private LinearLayout mAreaNotAuthorized;
    // 許可された場合の表示ボタン
    private LinearLayout mAreaAuthorizedBtn;
    // 許可されていない場合の表示ボタン
    private LinearLayout mAreaNotAuthorizedBtn;

    // フラグ
    private boolean mForeground = false;
    /**
     * Set only after a usage-access settings screen has actually started; onResume clears it
     * again.
     */
    private boolean mStartUsageAccessSettings = false;
    /**
     * Records which layout is on screen; onResume compares the current permission with it.
     */
    private boolean mDisplayAuthorized = false;


    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // スーパークラスの onCreate() メソッドを呼び出す
        super.onCreate(savedInstanceState);
        // Starting as true means the first onResume after creation skips the permission check.
        mForeground = true;
        mStartUsageAccessSettings = false;

        if (!CommonUtils.isMorHigher()) {
            // Android 6.0未満の場合は動作対象外
            // すぐにActivityを終了して本画面は表示しない
            finish();
        }

        // レイアウト
        setContentView(R.layout.usage_stats_activity);

        // 画面配置
        mTitle = findViewById(R.id.title);
        mAreaAuthorized = findViewById(R.id.area_authorized);
        mAreaNotAuthorized = findViewById(R.id.area_not_authorized);
        mAreaAuthorizedBtn = findViewById(R.id.area_authorized_btn);
        mAreaNotAuthorizedBtn = findViewById(R.id.area_not_authorized_btn);

        // 情報を許可しているか判断する
        if (CommonUtils.hasUsageStatsPermission(getApplicationContext())) {
            // 情報が許可されている可能性がある場合
            displayAuthorized();
            // From here on, losing the permission is what makes onResume leave for
            // ReadLogsActivity.
            mDisplayAuthorized = true;
        } else {
            // 情報が許可されていない可能性がある場合
            displayNotAuthorized();
            mDisplayAuthorized = false;
        }
    }

    /**
     * 情報が許可されている可能性のある場合の表示
     * タイトル/本文/ボタンの表示を設定する
     */
    private void displayAuthorized() {
        mTitle.setText(getResources().getString(R.string.usagestats_text_title));
        mAreaAuthorized.setVisibility(View.VISIBLE);
        mAreaNotAuthorized.setVisibility(View.GONE);
        mAreaAuthorizedBtn.setVisibility(View.VISIBLE);
        mAreaNotAuthorizedBtn.setVisibility(View.GONE);
        // Both display methods call this, so the settings link is installed whichever layout is
        // shown.
        setSpannableString();
        View close = findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ReadLogsActivityに遷移して該当Activityを終了する
                startReadLogsActivity();
                // Finishing after the start keeps this screen off the back stack.
                finish();
            }
        });
    }

    /**
     * 情報が許可されていない可能性のある場合の表示
     * タイトル/本文/ボタンの表示を設定する
     */
    private void displayNotAuthorized() {
        mTitle.setText("設定のお願い");
        mAreaAuthorized.setVisibility(View.GONE);
        mAreaNotAuthorized.setVisibility(View.VISIBLE);
        mAreaAuthorizedBtn.setVisibility(View.GONE);
        mAreaNotAuthorizedBtn.setVisibility(View.VISIBLE);
        setSpannableString();
        TextView textView = findViewById(R.id.text_annotation);
        // The annotation text depends on CommonUtils.isSH.
        if (CommonUtils.isSH() == false) {
            textView.setText(R.string.usagestats_text_annotation_not_sh);
        } else {
            textView.setText(R.string.usagestats_text_annotation);
        }
        View cancel = findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ReadLogsActivityに遷移して該当Activityを終了する
                startReadLogsActivity();
                finish();

            }
        });
        // On the not-authorized layout this button opens the same settings screen as the link.
        View usageStats = findViewById(R.id.btn_usage_stats);
        usageStats.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Android10以降かAndroid6-9で設定画面表示を切り替える
                startUsageStatsSetting(getApplicationContext());
            }
        });

    }

    /**
     * Android10以降向けの使用統計設定画面表示
     *
     * @param context
     */
    private void startUsageStatsApli(Context context) {
        // fromParts builds a "package:" URI with this app's package name, which points the
        // settings screen at this app's own entry.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, uri);
        // Together, NEW_TASK and CLEAR_TASK open the settings screen in its own task and clear any
        // activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivityForResult(intent, 1002);
            // Set only when startActivityForResult did not throw, so a failed start leaves
            // onResume's behaviour unchanged.
            mStartUsageAccessSettings = true;
        } catch (Exception e) {
            // 使用統計画面のアプリリストの表示を行う
            startUsageStatsList();
        }
    }

    /**
     * 使用統計画面のアプリリストの表示を行う
     */
    private void startUsageStatsList() {
        // Used directly on Android 6 to 9, and as the fallback when the per-app page cannot be
        // opened. If this intent also fails, the screen gives up and moves to ReadLogsActivity.
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivityForResult(intent, 1002);
            mStartUsageAccessSettings = true;
        } catch (Exception e) {
            startReadLogsActivity();
            finish();
        }
    }

    /**
     * Android10以降かAndroid6-9で設定画面表示を切り替える
     *
     * @param context
     */
    private void startUsageStatsSetting(Context context) {
        // Q is API 29, the first level that gets the per-app page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android10以降はカレントアプリの使用統計設定画面を表示する
            startUsageStatsApli(context);
        } else {
            // Android6-9では使用統計画面のアプリリストを表示する
            startUsageStatsList();
        }
    }

    /**
     * ReadLogsActivityに遷移するメソッド
     */
    private void startReadLogsActivity() {
        Intent intent = new Intent(getApplicationContext(), ReadLogsActivity.class);
        startActivity(intent);
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so onResume can tell a return from the first display after
        // onCreate.
        mForeground = false;
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 使用統計設定画面から戻った場合は何もしない
        if (mStartUsageAccessSettings && !mForeground) {
            mStartUsageAccessSettings = false;
            return;
        }

        // それ以外で前面に戻った場合は許可状態を再確認する
        if (!mStartUsageAccessSettings && !mForeground) {
            mForeground = true;

            // 許可される場合の表示
            if (mDisplayAuthorized) {
                // The authorized layout is showing but the permission is gone, so the screen hands
                // over to ReadLogsActivity.
                if (!CommonUtils.hasUsageStatsPermission(getApplicationContext())) {
                    startReadLogsActivity();
                    finish();
                }
            } else {
                // 不許可の場合の表示
                if (CommonUtils.hasUsageStatsPermission(getApplicationContext())) {
                    // The not-authorized layout is showing but the permission is now granted, so
                    // the screen moves on the same way.
                    startReadLogsActivity();
                    finish();
                }
            }
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        // スーパークラスの onDestroy() メソッドを呼び出す
        super.onDestroy();


    }

    /**
     * setSpannableString
     * 指定文字列部分をリンク文字列として設定するメソッド
     */
    private void setSpannableString() {
        // 対象文字列
        String line = getResources().getString(R.string.usagestats_text_setting_change);

        // Each key is used as a regular expression, and only the matched text becomes a link; the
        // values are never read.
        Map<String, String> targetStringMap = new HashMap<String, String>();

        // メモ：キーにリンクにする文字列を設定する。
        // バリューは使用せず、リンクのリスナーメソッド側で設定画面を表示する
        targetStringMap.put("こちら", "");

        SpannableString spannableString = createSpannableString(line, targetStringMap);
        // テキストビューにリンクを表示する
        TextView descBody = findViewById(R.id.link_usage_stats);
        descBody.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would receive no taps.
        descBody.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * createSpannableString
     *
     * @param targetString    対象文字列
     * @param targetStringMap 対象のリンク文字列リスト
     * @return SpannableString
     */
    private SpannableString createSpannableString(String targetString, Map<String, String> targetStringMap) {
        SpannableString spannableString = new SpannableString(targetString);
        // 対処文字列分ループする
        for (Map.Entry<String, String> e : targetStringMap.entrySet()) {
            String key = e.getKey();
            // The key is compiled as a regex, and "こちら" has no metacharacters, so it matches
            // literally. find is called once, so only the first occurrence becomes a link.
            Matcher matcher = Pattern.compile(key).matcher(targetString);
            int startIndex = 0;
            // When the key does not occur, both indexes stay 0 and every span below covers no
            // text.
            int endIndex = 0;
            // 一致するか
            if (matcher.find()) {
                // 開始・終了取得
                startIndex = matcher.start();
                endIndex = matcher.end();
            }

            // クリックリスナー設定
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // 設定のお願い画面でこちらをタップ時に表示する
                    startUsageStatsSetting(getApplicationContext());
                }
            };
            // With INCLUSIVE_INCLUSIVE, the span also covers text inserted at either end of it.
            spannableString.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // フォントの色変更
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4472C4")), startIndex, endIndex, 0);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);

        }

        // The returned string carries the click, colour and bold spans for every map key.
        return spannableString;
    }

}
