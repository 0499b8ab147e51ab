/*
 * Shows the terms of use as a full-screen dialog containing a WebView. Each onStart calls
 * showDialog, which builds the dialog through onCreateDialog the first time. The close button
 * dismisses and removes the dialog, and any dismissal finishes the activity with no exit
 * animation. onDestroy then stops and destroys the WebView.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

/**
 * 利用規約表示画面
 */
public class EulaActivity extends AppCompatActivity {

    /**
     * The id of the single managed dialog; it must be the same in showDialog and removeDialog so
     * the cached dialog is the one discarded.
     */
    public static final int UI_EULA_DIALOG = 2;

    //利用規約表示用WebView
    private WebView mWebView = null;

    //create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_activity);
    }

    //スタート
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; while the dialog is still cached, showDialog reuses it instead of
        // calling onCreateDialog again.
        this.showDialog(UI_EULA_DIALOG);
    }

    //アクティビティダイアログ作成
    @Override
    protected Dialog onCreateDialog(int id) {
        try {
            // The display size read here is later written into the frame's layout params, so the
            // dialog content covers the whole screen.
            int height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();

            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View layout = inflater.inflate(R.layout.setting0708_dialog, null);
            //ダイアログを取得する
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.UI_WELCOM_EULA);
            builder.setIcon(DialogManager.getDialogIcon(this, 0));
            builder.setPositiveButton(getString(R.string.UI_WELCOM_EULA_CLOSE),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Removing the dialog drops the cached instance, so
                                                // a later showDialog builds a fresh one.
                                                removeDialog(UI_EULA_DIALOG);
                                            }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                // Any dismissal finishes the activity, including one
                                                // not caused by the close button.
                                                finish();
                                            }
            });
            builder.setView(layout);
            AlertDialog asdialog = builder.create();
            asdialog.show();

            // The frame is optional in the layout; when it is present, its existing LinearLayout
            // params get the full display width and height.
            if(layout.findViewById(R.id.setting0708_frameview) != null) {
                LinearLayout.LayoutParams layoutParams =
                                (LinearLayout.LayoutParams) layout.findViewById(R.id.setting0708_frameview).getLayoutParams();
                layoutParams.width  = width;
                layoutParams.height = height;
            }

            //WebViewの基本設定
            mWebView = (WebView)layout.findViewById(R.id.setting0708_webview);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false); // 拡縮用ボタン表示

            mWebView.setHorizontalScrollBarEnabled(false); // HorizontalScrollBarの非表示

            //リリース状態に応じたURLのロードの実行
            String url ;
            // Any release state other than PRODUCTION loads the debug URL.
            if (!ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
                url = getString(R.string.URL_SETTING_09_debug);
            } else {
                url = getString(R.string.URL_SETTING_09);
            }
            mWebView.loadUrl(url);
            return asdialog;
        } catch(java.lang.OutOfMemoryError e) { LogUtils.logOufOffMemoryError(); }

        // Reached only after an OutOfMemoryError; showDialog then shows nothing, and because no
        // dismiss listener exists the activity stays open on its plain layout.
        return null;
    }

    /**
     * アクティビティを終了して前の画面に戻る
     */
    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition when the activity closes.
        overridePendingTransition(0, 0);
    }

    // Activity破棄
    @Override
    protected void onDestroy() {
        try {
            // The base class is destroyed first, then the WebView is stopped, cleared and
            // destroyed; any exception in this sequence is caught and ignored.
            super.onDestroy();

            if(null != mWebView) {
                mWebView.stopLoading();
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.destroy();
            }
        } catch(Exception e) { }
    }
}
