/*
 * Writes text as UTF-8 into the app's external files directory and appends if the file already
 * exists. saveLog names the file from the current local time, to the second, plus an index, and
 * passes the name to saveText.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * ファイルへの出力処理共通
 */
public class FileOutputUtil {

    public static final String TAG = FileOutputUtil.class.getSimpleName();

    /**
     * ファイルへ書き出します
     * @param text 書き込む文字列
     * @return 保存したファイル名（失敗時はnull）
     */
    public static String saveLog(Context context, int index, String text) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        // Two calls in the same second with the same index get the same name and append to one
        // file.
        String fileName = sdf.format(System.currentTimeMillis()) + "_" + index + ".txt";

        if(FileOutputUtil.saveText(context, fileName, text)) {
            return fileName;
        }
        return null;
    }

    public static boolean saveText(Context context, String fileName, String text) {
        File saveDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, and that case is
        // reported as a failure.
        if (saveDir == null) {
            return false;
        }
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }

        try {
            File saveFile = new File(saveDir.getAbsolutePath() + "/" + fileName);
            OutputStream out = new FileOutputStream(saveFile, true);

            out.write(text.getBytes(StandardCharsets.UTF_8));

            out.flush();
            out.close();

        } catch (Exception e) {
            // Any write error, including a null text, is logged and turned into false instead of
            // propagating.
            Log.w(TAG, "text write.", e);
            return false;
        }
        return true;
    }
}
