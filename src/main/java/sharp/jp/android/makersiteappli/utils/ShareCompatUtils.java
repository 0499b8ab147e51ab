/*
 * Opens the system share sheet for plain text. The single static call builds a ShareCompat send
 * intent from the caller's activity, sets the chooser title, subject and body, and starts the
 * chooser.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Activity;

import androidx.core.app.ShareCompat;

/**
 * 共有のユーティリティ
 */
public class ShareCompatUtils {

    /**
     * テキストを共有するアプリの選択画面を開く
     *
     * @param activity 呼び出し元のActivity
     * @param chooserTitle 選択画面のタイトル
     * @param subject 件名
     * @param text 共有するテキスト
     */
    public static void shareText(Activity activity, String chooserTitle, String subject, String text) {
        // The text/plain type limits the chooser to apps that accept text, and startChooser
        // launches the chooser from the given activity.
        new ShareCompat.IntentBuilder(activity)
                .setType("text/plain")
                .setChooserTitle(chooserTitle)
                .setSubject(subject)
                .setText(text)
                .startChooser();
    }
}
