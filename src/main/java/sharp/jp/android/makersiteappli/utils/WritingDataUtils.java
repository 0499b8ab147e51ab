/*
 * Appends JSON responses to a fixed file at the root of external storage, one response per line.
 * writeToStorage never reads sWritingMode, so it writes on every call.
 */
package sharp.jp.android.makersiteappli.utils;

import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * サーバーレスポンスをストレージに書き出すデバッグ用ユーティリティ.
 * sWritingMode が true のとき、各パーサーが受け取った JSON をそのまま追記する.
 */
public class WritingDataUtils {
    /** 書き出しモード. */
    public static boolean sWritingMode = false;

    private static final String FILE_NAME = "gala_responses.json";

    /**
     * JSON を 1 行としてストレージのファイルに追記する.
     * @param json サーバーレスポンス
     */
    public static void writeToStorage(JSONObject json) {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
        // The true flag opens the file in append mode, so each call adds one line after the
        // earlier ones. Try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((json + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // A write failure is only logged, so the caller never learns of it.
            CommonUtils.logDebug("WritingDataUtils", "writeToStorage failed: " + e);
        }
    }
}
