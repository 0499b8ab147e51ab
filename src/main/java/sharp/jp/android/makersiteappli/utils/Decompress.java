package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloaderApplication;
import sharp.jp.android.makersiteappli.models.Constants;

/**
 * 解凍を実行します。
 */
public class Decompress {
    private final String LOG_TAG = "Decompress";
    private String mFilePath;
    private String mLocation;
    private String mOutputFilePath;
    private DocumentFile mDocFile;
    private DocumentFile mLocationDocFile;
    private DocumentFile mOutputDocFile;

    /**
     * コンストラクタ
     *
     * @param zipFile       圧縮ファイルのパス（パス、URIを抜いた形）
     * @param location      圧縮ファイルを解凍した先のパス（パス、URIを抜いた形）
     */
    public Decompress(String zipFile, String location) {
        _init(zipFile, location);
    }

    /**
     * コンストラクタ
     * @param zipFile       圧縮ファイルのDocFile
     * @param location      圧縮ファイルを解凍した先のDocFile
     */
    public Decompress(DocumentFile zipFile, DocumentFile location) {
        mDocFile = zipFile;
        mLocationDocFile = location;
        mOutputDocFile = null;
    }

    public String getOutputFilePath() {
        return mOutputFilePath;
    }

    public DocumentFile getOutputDocFile() {
        return mOutputDocFile;
    }

    /**
     * 初期化
     *
     * @param zipFile       圧縮ファイルのパス（パス、URIを抜いた形）
     * @param location      圧縮ファイルを解凍した先のパス（パス、URIを抜いた形）
     */
    private void _init(String zipFile, String location) {
        mFilePath = zipFile;
        mLocation = location;
        mOutputFilePath = "";

        // This creates the target directory up front. On a SecurityException it may switch
        // mLocation to the default folder.
        dirChecker("");
    }

    /**
     * zipファイルを解凍し、現在のストレージ状態に依存する形でファイル操作します。
     * @return 解凍が成功したらtrue、それ以外はfalseを返します。
     */
    public boolean unzip(Context context) {
        FileInputStream is = null;
        ZipInputStream zis = null;
        try {
            if(CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                is = (FileInputStream) context.getContentResolver().openInputStream(mDocFile.getUri());
            } else {
                is = new FileInputStream(mFilePath);
            }
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                CommonUtils.logDebug("Decompress", "Unzipping " + ze.getName());

                // Any path segment equal to "..", split on both slash and backslash, rejects the
                // entry. For example "a/../b" is skipped, but "a..b" is kept.
                if (isUnsafeEntryName(ze.getName())) {
                    // 解凍先の外を指すエントリは展開しない
                    zis.closeEntry();
                    continue;
                }

                if (ze.isDirectory()) {
                    dirChecker(ze.getName());
                } else {
                    FileOutputStream fout = null;
                    try {
                        if(CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                            // Any earlier file with the entry's name is removed first, so the new
                            // entry replaces it.
                            DocumentFile cacheFile = mLocationDocFile.findFile(ze.getName());
                            if(cacheFile != null) {
                                // 既にCacheファイルが存在するので削除する
                                cacheFile.delete();
                            }
                            String extractionMimeType = DownloaderApplication.extractionMimeType(ze.getName());
                            // Only the last entry written is kept here, and getOutputDocFile
                            // returns that.
                            mOutputDocFile = mLocationDocFile.createFile(extractionMimeType, ze.getName());
                            if(mOutputDocFile == null) {
                                // 成果物のDocFileが作成できなかったらこのエントリは処理不能
                                zis.closeEntry();
                                continue;
                            }
                            fout = (FileOutputStream) context.getContentResolver().openOutputStream(mOutputDocFile.getUri(), "w");
                        } else {
                            // The name is appended with no separator, so mLocation must already
                            // end with one. dirChecker adds "/" itself. Only the last entry's path
                            // is kept here.
                            mOutputFilePath = mLocation + ze.getName();
                            fout = new FileOutputStream(mOutputFilePath);
                        }
                        int n;
                        // read returns -1 at the end of the current entry, which stops the copy
                        // for this entry only.
                        while ((n = zis.read(buffer)) > 0) {
                            fout.write(buffer, 0, n);
                        }
                        fout.flush();
                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException ioe) {
                                CommonUtils.logError(LOG_TAG, "unexpected " + ioe.getMessage());
                            }
                        }
                    }
                }
                zis.closeEntry();
            }

            // The result is true even when entries were skipped as unsafe or could not be created.
            return true;
        } catch (FileNotFoundException fne) {
            CommonUtils.logError(LOG_TAG, "File not found " + fne.getMessage());
        } catch (IOException ioe) {
            CommonUtils.logError(LOG_TAG, "Unzip " + ioe.getMessage());
        } catch (Exception e) {
            // A failed cast of the opened stream also lands here, and unzip returns false.
            CommonUtils.logError(LOG_TAG, "Exception " + e.getMessage());
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ioe) {
                    CommonUtils.logError(LOG_TAG, "unexpected " + ioe.getMessage());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    CommonUtils.logError(LOG_TAG, "unexpected " + ioe.getMessage());
                }
            }
        }

        return false;
    }

    /**
     * エントリ名に親ディレクトリを指す要素（..）が含まれるか判定します。
     */
    private static boolean isUnsafeEntryName(String name) {
        // A null name is not treated as unsafe.
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    private void dirChecker(String dir) {
        // Directory entries are created only under the path location, never through DocumentFile.
        String path = mLocation;

        if (!TextUtils.isEmpty(dir)) {
            path += "/" + dir;
        }

        File f = new File(path);
        try {
            if (!f.exists()) {
                f.mkdirs();
            }
        }catch (SecurityException e){
            // なんらかの理由でディレクトリが取得できない場合はデフォルトのダウンロードフォルダに設定する。
            mLocation = Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER;
            File defaultFolder = new File(mLocation);
            if (!defaultFolder.exists()) {
                defaultFolder.mkdirs();
            }
        }
    }
}
