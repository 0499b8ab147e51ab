/*
 * Builds what is needed to save a downloaded mp3 sound and register it in the Android MediaStore:
 * target folder paths, a ContentDetail model, dialog argument Bundles, ContentValues for the
 * insert, lookups for an existing entry, and the insert itself. Two modes are chosen by the same
 * test, CommonUtils.isQorHigher() and not GalapagosApplication.getIsSystemApp(). In scoped mode,
 * entries are described by RELATIVE_PATH plus DISPLAY_NAME, found with hasAlreadyRegisteredUri and
 * inserted into EXTERNAL_CONTENT_URI. Otherwise an absolute DATA path from getTargetDir is used,
 * found with hasAlreadyRegistered and inserted into getContentUriForPath(strPath).
 * createContentValues and insertSound each evaluate that test, so values built in one mode go to
 * that mode's URI; the class keeps no state.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.models.SoundInfo;

/**
 * サウンド処理関連.
 */
public final class SoundDownloadUtils {
    /** 利用用途無し. **/
    public static final int DIR_NONE = 0;
    /** 着信音. **/
    public static final int DIR_RINGTONE = 1;
    /** アラーム音. **/
    public static final int DIR_ALARM = 2;
    /** 通知音. **/
    public static final int DIR_NOTIFICATION = 3;

    /**
     * コンストラクタ.
     */
    private SoundDownloadUtils() {
        // インスタンスが生成されないようにExceptionとする。
        throw new IllegalAccessError();
    }

    /**
     * サウンドのインストール先フォルダを取得して、保存用ディレクトリを返す.
     *
     * @param strDir     サウンド種類を表す文字列。nullまたは空の場合、DIRECTORY_DOWNLOADSにインストールされる。
     * @param strDirName アプリ特有のディレクトリ名
     * @return 取得したサウンド保存用のフォルダ。
     */
    public static String getTargetDir(final String strDir, final String strDirName) {
        // インストール先フォルダ
        // 利用用途未定義の場合
        if (null == strDir || strDir.isEmpty()) {
            // Null or empty strDir falls back to the public Downloads folder; strDirName is
            // appended after a slash, so "App" yields the Downloads path followed by "/App".
            return Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
                    .getPath() + "/" + strDirName;
        } else {
            // strDir goes straight to getExternalStoragePublicDirectory, so it is expected to be a
            // public directory type such as Environment.DIRECTORY_RINGTONES.
            return Environment.getExternalStoragePublicDirectory(strDir)
                    .getPath() + "/" + strDirName;
        }
    }

    /**
     * ContentDetailを生成して返す.
     *
     * @param strSoundId  サウンドID
     * @param strFileName 保存ファイル名 (*.mp3は除く)
     * @param strData     サウンドのバイナリデータ文字列
     * @param strSavePath サウンドの保存パス
     * @return ContentDetail
     */
    public static ContentDetail createContentDetail(final String strSoundId,
                                                    final String strFileName,
                                                    final String strData,
                                                    final String strSavePath) {
        // 入力パラメータ未定義の場合はnull返却
        if (null == strFileName || null == strData || null == strSavePath) {
            // strSoundId is not checked, so the returned detail may carry a null sound ID.
            return null;
        }

        ContentDetail obj = new ContentDetail();
        obj.setTitle(strFileName);
        obj.setBinaryData(strData);
        obj.setSavePath(strSavePath);
        // The ID is the file name plus ".mp3", e.g. "bell" gives "bell.mp3", the same form
        // createContentValues uses for DISPLAY_NAME.
        obj.setId(strFileName + ".mp3");
        obj.setSoundId(strSoundId);
        // File size and middle category are fixed values and are not derived from strData.
        obj.setFileSize("1000kb");
        obj.setMiddleCategory(12);
        return obj;
    }

    /**
     * サウンド選択ダイアログ用のパラメータを生成.
     *
     * @param sounds SoundInfoリスト
     * @return 生成できない場合はnullを返却
     */
    public static Bundle createBundleForSelectSoundDialog(final ArrayList<SoundInfo> sounds) {
        // 要素数0の場合もnullとする
        if (null == sounds || 0 == sounds.size()) {
            // Callers get null for both a null and an empty list and must check for it before
            // showing the dialog.
            return null;
        }

        // The list is stored under the key "Sounds"; the reading side must use the same key.
        Bundle args = new Bundle();
        // 引数にサウンドリストの格納
        args.putParcelableArrayList("Sounds", sounds);

        return args;
    }

    /**
     * 反映メニュー選択ダイアログ用のパラメータを生成.
     *
     * @param mediaUri メディアサウンドのURI
     * @return 生成できない場合はnullを返却
     */
    public static Bundle createBundleForSelectTypeDialog(final Uri mediaUri) {
        if (null == mediaUri) {
            return null;
        }

        // "MediaUri" is the same key used by createBundleForSoundDownloadCompleteDialogFragment,
        // so both dialogs read the URI the same way.
        Bundle args = new Bundle();
        // 引数に格納.
        args.putParcelable("MediaUri", mediaUri);

        return args;
    }

    /**
     * サウンドDL完了ダイアログ用のパラメータを生成.
     *
     * @param strContentsName コンテンツ名
     * @param mediaUri        メディアサウンドのURI
     * @return 生成できない場合はnullを返却
     */
    public static Bundle createBundleForSoundDownloadCompleteDialogFragment(final String strContentsName, final Uri mediaUri) {
        // Both values are required; a missing one yields no Bundle at all rather than a partial
        // one.
        if (null == strContentsName || null == mediaUri) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString("ContentsName", strContentsName);
        args.putParcelable("MediaUri", mediaUri);
        return args;
    }

    /**
     * 保存用の ContentValues を生成して返す.
     *
     * @param strDirName   アプリ特有のディレクトリ名
     * @param strTitle     サウンドのタイトル
     * @param strTargetDir サウンド種類を表す文字列 (getTargetDirに渡す値)
     * @param inDir        SoundDownloadUtilsで定義したDIR_XXXのいずれかを指定
     * @return strTitleがnullの場合はnullが返却される
     */
    public static ContentValues createContentValues(final String strDirName,
                                                    final String strTitle,
                                                    final String strTargetDir,
                                                    final int inDir) {
        if (null == strTitle) {
            return null;
        }
        String strTargetDirAdvantage = getTargetDir(strTargetDir, strDirName);
        if (null == strTargetDirAdvantage) {
            return null;
        }

        // Absolute path used only in the legacy branch, e.g. title "bell" gives the target folder
        // followed by "/bell.mp3", the same form hasAlreadyRegistered compares against DATA.
        String strFileName = strTargetDirAdvantage + "/"
                + strTitle + ".mp3";

        ContentValues values = new ContentValues();
        // Scoped mode does not set DATA; the file location comes from RELATIVE_PATH and
        // DISPLAY_NAME instead.
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.TITLE, strTitle);
            // inDir selects the relative folder; DIR_NONE or any other value leaves RELATIVE_PATH
            // unset.
            switch (inDir) {
                case DIR_RINGTONE:
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones");
                    break;
                case DIR_ALARM:
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Alarms");
                    break;
                case DIR_NOTIFICATION:
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications");
                    break;
                default:
                    // 相対パスは設定しない。
                    break;
            }
            // DISPLAY_NAME carries the ".mp3" suffix while TITLE does not; hasAlreadyRegisteredUri
            // matches on this suffixed name.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, strTitle + ".mp3");
        } else {
            // Legacy mode stores the full file path in DATA, which hasAlreadyRegistered later
            // compares exactly.
            values.put(MediaStore.MediaColumns.DATA, strFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.TITLE, strTitle);
        }
        // The three usage flags are set true regardless of inDir, and IS_MUSIC is false, in both
        // modes.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        return values;
    }

    /**
     * メディアストアにサウンドが登録されているか確認する.
     *
     * @param objResolver  ContentResolver
     * @param strSoundId   サウンドID
     * @param strFileName  サウンドのタイトル
     * @param strDirectory サウンドが保存されているディレクトリ
     * @return true = 登録済み, false = 未登録
     */
    public static boolean hasAlreadyRegistered(
            final ContentResolver objResolver,
            final String strSoundId,
            final String strFileName,
            final String strDirectory)
            throws IllegalArgumentException {
        // Unlike the other methods here, missing arguments raise an exception instead of returning
        // null.
        if (null == objResolver || null == strSoundId || null == strFileName || null == strDirectory) {
            throw new IllegalArgumentException("arguments must not be null.");
        }
        String[] columns = {
                MediaStore.MediaColumns.TITLE,   // タイトル
                MediaStore.MediaColumns.DATA    // ファイル名(フルパス)
        };

        // コンテントプロバイダにクエリーをかける
        Cursor cursor = objResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null);

        // A null cursor is treated as not registered.
        if (null == cursor) {
            return false;
        }

        // 全件からタイトルとファイルパスが一致するか確認する。
        String strSavePath = strDirectory + "/" + strFileName + ".mp3";
        // Every audio row is scanned without a selection; a hit needs TITLE equal to strFileName
        // and DATA equal to strDirectory + "/" + strFileName + ".mp3", e.g. "bell" in ".../App"
        // must match ".../App/bell.mp3".
        try {
            while (cursor.moveToNext()) {
                String strRegisteredTitle = cursor.getString(cursor.getColumnIndex(columns[0]));
                String strRegisteredTitleFilePath = cursor.getString(cursor.getColumnIndex(columns[1]));
                // ファイル名が一致している場合。
                if (strRegisteredTitle.equals(strFileName) && strRegisteredTitleFilePath.equals(strSavePath)) {
                    return true;
                }
            }
        } finally {
            // Closing in finally covers both the early true return and the end of the loop.
            cursor.close();
        }
        return false;
    }

    /**
     * Uri指定検索版.
     *
     * @param resolver ContentResolver
     * @param strFileName 検索したい名前
     * @param strRelativePath 検索したいURIパス
     * @return ヒットしたメディアのUri(対象なしの場合null)
     */
    public static Uri hasAlreadyRegisteredUri(ContentResolver resolver, String strFileName, String strRelativePath) {
        if (null == resolver || null == strFileName || null == strRelativePath) {
            return null;
        }
        // Only scoped mode is searched here; in legacy mode this returns null, and
        // hasAlreadyRegistered serves that case.
        if (!CommonUtils.isQorHigher() || GalapagosApplication.getIsSystemApp()) {
            return null;
        }

        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.RELATIVE_PATH
        };
        // コンテントプロバイダにクエリーをかける
        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, null);

        if (null == cursor) {
            return null;
        }

        // 全件から表示名とパスが一致するか確認する。
        try {
            while (cursor.moveToNext()) {
                // Each row's DISPLAY_NAME is compared with strFileName + ".mp3" and its
                // RELATIVE_PATH with strRelativePath by exact equals, so strRelativePath must be
                // given exactly as MediaStore stores it.
                long id = cursor.getLong(cursor.getColumnIndex(columns[0]));
                String strRegisteredName = cursor.getString(cursor.getColumnIndex(columns[1]));
                String strRegisteredRelativePath = cursor.getString(cursor.getColumnIndex(columns[2]));

                // 表示名と相対パスが完全一致していれば、IDのUriを生成する。
                if (strRegisteredName.equals(strFileName + ".mp3")
                        && strRegisteredRelativePath.equals(strRelativePath)) {
                    // The returned URI is the audio collection URI with the row ID appended,
                    // usable for later updates or dialogs.
                    return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                }
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * メディアストアへのサウンド登録.
     *
     * @param context アプリケーションコンテキスト
     * @param values  insertする ContentValues
     * @param strPath 保存先パス (Q未満またはシステムアプリの場合に使用)
     * @return 生成したUri. 生成できない場合はnullを返却する。
     */
    public static Uri insertSound(final Context context,
                                  final ContentValues values,
                                  final String strPath) {
        Uri uriMp3 = null;
        Uri sdTargetUri;
        // Same mode test as createContentValues, so scoped values go to EXTERNAL_CONTENT_URI and
        // legacy values to the URI for their path.
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            sdTargetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            // In legacy mode the target collection is derived from strPath, which should be the
            // same file path placed in DATA.
            sdTargetUri = MediaStore.Audio.Media.getContentUriForPath(strPath);
        }

        // A null context or resolver skips the insert, and any exception from insert is swallowed;
        // both leave the result null.
        try {
            if (null != context && null != context.getContentResolver()) {
                /*
                 * サウンドメディアストア登録
                 */
                uriMp3 = context.getContentResolver()
                        .insert(sdTargetUri, values);
            }
        } catch (Exception e) {
            // 例外時は、サウンドは設定されない。
        }
        return uriMp3;
    }
}
