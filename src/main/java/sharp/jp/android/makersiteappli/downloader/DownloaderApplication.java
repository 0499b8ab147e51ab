/*
 * Downloads one content item from a URL to local storage on a background thread, optionally unzips
 * it, then runs the platform media scanner over the result, reporting progress and outcome to a
 * listener. downloadApplication() starts a thread that runs download(). That thread picks a save
 * folder, streams the body in 1 KB chunks for progress up to 50, unzips compressed items at 60,
 * and scans from 61 up. Scanning ends through onScanCompleted, a lost scanner connection, or a
 * timer that sees three seconds without scan activity. Between steps the worker honors
 * onPause()/onResume() through a shared lock and gives up once stop() or reset() has set the
 * force-stop flag or interrupted it.
 */
package sharp.jp.android.makersiteappli.downloader;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.Decompress;

/**
 * One shared instance holds the state of a single download at a time; each downloadApplication
 * call overwrites the listener, item, context and thread fields of any earlier one.
 */
public final class DownloaderApplication {

    private final static String LOG_TAG = DownloaderApplication.class.getSimpleName();
    /**
     * Connect and read timeouts for the download connection, in milliseconds (10 s each).
     */
    private final static int DOWNLOAT_CONNECT_TIMEOUT = 10 * 1000;
    private final static int DOWNLOAD_READ_TIMEOUT = 10 * 1000;
    /**
     * Bit flags kept in mDownloadState; download() sets the downloading bit and clears the
     * finished bit, and every finishing path does the reverse.
     */
    private final static int DOWNLOADING_STATE = 0X0001;
    private final static int FINISHED_STATE = 0X0002;
    /**
     * Milliseconds without scan activity after which the scan checker timer disconnects the
     * scanner and finishes the download.
     */
    private final static int SCAN_TIMEOUT = 3000;

    /**
     * Created eagerly; the private constructor leaves getInstance() as the only way to reach it.
     */
    private static final DownloaderApplication sDownloader = new DownloaderApplication();
    private DownloadApplicationListener mDownloadAppListener;
    /**
     * Read and written only while holding mPauseLock, so checkIfPaused() sees onPause()/onResume()
     * changes.
     */
    private boolean mPaused;
    /**
     * Set by stop() and reset() and cleared at the start of download(); the download loop and
     * scanner callbacks poll it to abandon work.
     */
    private boolean mIsForceStop = false;

    /**
     * Holds DOWNLOADING_STATE and FINISHED_STATE bits; the timer and the connect-failure path
     * compare it for equality with DOWNLOADING_STATE, which holds only when the downloading bit is
     * set and the finished bit is clear.
     */
    public int mDownloadState = 0X0000;

    private ContentDetail mApplicationInfo;
    /**
     * Expected size from CommonUtils.calculateFileSize, used only as the divisor for download
     * progress.
     */
    private float mFileSize;
    private Thread mDownloadThread;
    private Object mPauseLock;
    private String mSavePath = "";
    public DocumentFile mSaveDocFile;
    /**
     * Number of files handed to the scanner and number whose scan has completed; onScanCompleted
     * finishes a compressed download when they become equal.
     */
    private int mUnzipFileNumber = 0;
    private int mScannedFileNumber = 0;
    private MediaScannerConnection mScanner = null;
    private String mMimeType = null;
    private Context mContext = null;
    /**
     * Time in milliseconds of the last scan start or completion; the timer measures SCAN_TIMEOUT
     * from it.
     */
    private long mScanStartTime = 0;
    /**
     * Volatile because the scanner callback sets it while the timer thread reads it; true means
     * the scanner connected at least once for this download.
     */
    private volatile boolean mScannerConnected = false;

    private Timer mTimerScanChecker = null;
    /**
     * While true, any already scheduled scan checker task returns without doing work.
     */
    private boolean mTimerIsStop = true;

    public String getSavePath() {

        // On Q or later for non-system installs the result is the path part of the saved
        // document's URI, so mSaveDocFile must already be set by a finished download; otherwise
        // the plain path is returned, which reset() clears to empty.
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            return mSaveDocFile.getUri().getPath();
        }

        return mSavePath;
    }

    public DocumentFile getSaveDocFile() {
        return mSaveDocFile;
    }

    public static DownloaderApplication getInstance() {
        return sDownloader;
    }

    private DownloaderApplication () {
        mPauseLock = new Object();
    }

    public void stop() {
        // The flag makes the download loop and the scanner callbacks return at their next check,
        // and the interrupt is seen by the worker's isInterrupted() checks.
        mIsForceStop = true;
        mDownloadState = (mDownloadState &= ~DOWNLOADING_STATE);
        mDownloadState |= FINISHED_STATE;
        if (mDownloadThread != null) {
            mDownloadThread.interrupt();
        }
        // The delete runs before reset() because reset() sets mApplicationInfo to null, and
        // deleteDownloadFile needs it to locate the partial file.
        deleteDownloadFile();

        reset();
    }

    private void deleteDownloadFile() {
        if (mApplicationInfo == null) {
            return;
        }

        // Rebuilds the same save path download() used: the item's save folder, or the default
        // folder when that is empty, with the item id appended.
        String rootApkPath = mApplicationInfo.getSavePath();

        if (TextUtils.isEmpty(mApplicationInfo.getSavePath())) {
            rootApkPath = Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER;
        }

        String filePath = rootApkPath + mApplicationInfo.getId();
        try {
            File downloadFile = new File(filePath);
            // The document-file branch below is reached only when this plain File path exists.
            if (downloadFile.exists()) {
                if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {

                    String applicationId = "";
                    // A word-art item's folder is named by the last segment of rootApkPath after
                    // dropping its final character, e.g. "/sd/dl/art01/" becomes "/sd/dl/art01",
                    // whose text after the last '/' is "art01"; other items use their id as the
                    // folder name.
                    if (mApplicationInfo.isWordArt()) {
                        File savePath = new File(rootApkPath);
                        StringBuilder builder = new StringBuilder(rootApkPath);
                        builder.setLength(builder.length() - 1);

                        int number = builder.toString().lastIndexOf('/');
                        applicationId = builder.toString().substring(number + 1);
                    } else {
                        applicationId = mApplicationInfo.getId();
                    }

                    DocumentFile baseFolder = DocumentFile.fromTreeUri(mContext, Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER_URI);
                    if (baseFolder != null) {
                        DocumentFile folder = baseFolder.findFile(applicationId);

                        if (folder != null) {
                            DocumentFile file = folder.findFile(mApplicationInfo.getId());

                            if (file != null) {
                                file.delete();
                            }
                        }
                    }
                } else {
                    downloadFile.delete();
                }
            }
        } catch (SecurityException e) {
            // A SecurityException is only logged, so stop() still goes on to reset().
            CommonUtils.logDebug(LOG_TAG, "Cannot delete file - " + e.getMessage());

        }
    }

    public void downloadApplication(DownloadApplicationListener listener, ContentDetail applicationInfo, Context context) {
        // Clears any pause left from an earlier download so the new worker thread is not blocked
        // at its first checkIfPaused().
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
        mContext = context;

        mDownloadAppListener = listener;
        mApplicationInfo = applicationInfo;
        mFileSize = CommonUtils.calculateFileSize(applicationInfo.getFileSize());
        // A new thread is created on every call; the previous mDownloadThread reference is
        // replaced, so later stop() and reset() calls interrupt only the newest one.
        mDownloadThread = new Thread("Application downloader") {
            @Override
            public void run() {
                super.run();
                download();
            }
        };

        mDownloadThread.start();
    }

    public boolean isDownloading() {
        return (mDownloadState & DOWNLOADING_STATE) == DOWNLOADING_STATE;
    }

    public boolean isFinished() {
        return (mDownloadState & FINISHED_STATE) == FINISHED_STATE;
    }

    public void checkIfPaused() {
        // Blocks the calling thread while paused; an InterruptedException is swallowed and the
        // wait resumes, so only onResume(), reset() or downloadApplication(), which clear mPaused
        // and notify, release it.
        synchronized (mPauseLock) {
            while (mPaused) {
                try {
                    mPauseLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public void onPause() {
        synchronized (mPauseLock) {
            // Only raises the flag; the worker stops at its next checkIfPaused() call, which
            // happens between 1 KB chunks and between download stages.
            mPaused = true;
        }
    }

    public void onResume() {
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
    }

    private static boolean isDirectory(String mimeType) {
        // True only for the directory MIME type defined by DocumentsContract.
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
    }

    /**
     * @param closeable InputStream， OutputStream, etc
     */
    private static void closeQuietly(Closeable closeable) {
        // RuntimeExceptions thrown by close() propagate to the caller; any other exception is
        // ignored.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (java.lang.RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Runs on the worker thread; each stage checks pause, interruption and force stop before
     * moving on, and any failure is reported through onShowErrorMessage with an empty message.
     */
    private void download() {
        // reset() nulls the item, so a stop or reset before the thread gets here ends the run with
        // nothing done.
        if (mApplicationInfo == null) {
            return;
        }

        // reset() leaves the flag set, so it is cleared here or the first force-stop check would
        // end this new download.
        mIsForceStop = false;
        CommonUtils.logDebug(LOG_TAG, "[" + mApplicationInfo.getTitle() + "] -> start downloading...");
        // The finished bit of the previous download is cleared, or the finish checks would skip
        // this one.
        mDownloadState = (mDownloadState & ~FINISHED_STATE) | DOWNLOADING_STATE;
        CommonUtils.logDebug(LOG_TAG, "Download state = " + mDownloadState);

        //Set the folder to save files
        String rootApkPath = (TextUtils.isEmpty(mApplicationInfo.getSavePath()) ) ? Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER : mApplicationInfo.getSavePath();
        DocumentFile saveDocFolder;

        // On Q or later for non-system installs the file is written through the storage-access
        // tree at the default folder URI; otherwise a plain directory is created and wrapped with
        // DocumentFile.fromFile so later code has one folder type.
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            DocumentFile baseFolder = DocumentFile.fromTreeUri(mContext, Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER_URI);

            if (mApplicationInfo.isCompressedFile()) {
                // Compressed files get their own folder directly under the download folder
                String applicationId = "";


                // Word-art items take the folder name from the last segment of rootApkPath, e.g.
                // "/x/y/art01/" gives "art01"; this drops exactly one trailing character, so
                // rootApkPath is expected to end with a separator.
                if (mApplicationInfo.isWordArt()) {

                    StringBuilder builder = new StringBuilder(rootApkPath);
                    builder.setLength(builder.length() - 1);

                    int number = builder.toString().lastIndexOf('/');
                    applicationId = builder.toString().substring(number + 1);
                } else {
                    applicationId = mApplicationInfo.getId();
                }

                DocumentFile folder = baseFolder.findFile(applicationId);

                // An existing folder of that name is reused; otherwise a new one is created under
                // the base folder.
                if (folder == null || !folder.exists()) {
                    saveDocFolder = baseFolder.createDirectory(applicationId);
                } else {
                    saveDocFolder = baseFolder.findFile(applicationId);
                }
            } else {
                // Non-compressed items are stored in a subfolder named by the item's sound id.
                String soundId = mApplicationInfo.getSoundId();
                DocumentFile folder = baseFolder.findFile(soundId);

                if (folder == null || !folder.exists()) {
                    saveDocFolder = baseFolder.createDirectory(soundId);
                } else {
                    saveDocFolder = baseFolder.findFile(soundId);
                }
            }
        } else {

            try {
                File saveFolder = new File(rootApkPath);

                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                }

                saveDocFolder = DocumentFile.fromFile(saveFolder);
            } catch (SecurityException e) {
                String error = "";
                // A folder that cannot be created for security reasons ends the run before any
                // network access.
                mDownloadAppListener.onShowErrorMessage(error);

                return;
            }
        }

        InputStream inputStream;
        try {
            // Any failure here, such as a malformed URL, an unreachable host or a timeout past 10
            // s, reports an error and ends the run.
            URL sourceUrl = new URL(mApplicationInfo.getBinaryData());
            URLConnection urlConnection = sourceUrl.openConnection();
            urlConnection.setReadTimeout(DOWNLOAD_READ_TIMEOUT);
            urlConnection.setConnectTimeout(DOWNLOAT_CONNECT_TIMEOUT);
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
        } catch (Exception exception) {
            String error = "";
            mDownloadAppListener.onShowErrorMessage(error);
            return;
        }

        // Checked before the output file is created, so a pause holds the run here and a stop
        // during connecting leaves no file behind.
        checkIfPaused();
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        if(isForceStop()) {
            return;
        }

        FileOutputStream fileOutputStream = null;
        DocumentFile saveDocFile = null;
        // rootApkPath is used with a trailing separator, so "/sd/dl/" plus id "123" gives
        // "/sd/dl/123".
        String saveFilePath = rootApkPath + mApplicationInfo.getId();
        if (mApplicationInfo.isWordArt()) {
            CommonUtils.logInfo(LOG_TAG, "This is WORT ART download!!!");
        }
        CommonUtils.logDebug(LOG_TAG, "+++ Download saved file = " + saveFilePath);
        try {
            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                // The document's MIME type is guessed from the id's extension; an id without a
                // known extension is created as application/zip.
                saveDocFile = saveDocFolder.createFile(extractionMimeType(mApplicationInfo.getId()), mApplicationInfo.getId());
                fileOutputStream = (FileOutputStream) mContext.getContentResolver().openOutputStream((saveDocFile.getUri()));
            } else {
                fileOutputStream = new FileOutputStream(new File(saveFilePath));
            }
            byte[] buffer = new byte[1024];
            int lengthRead = 0;
            int fileSizeDownload = 0;
            int percentProgress = 0;

            // read() returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
            // nothing and loops again.
            while (lengthRead >= 0 && !isForceStop()) {

                checkIfPaused();
                // These early returns still pass through the finally block, which closes both
                // streams.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }


                if(isForceStop()) {
                    return;
                }

                lengthRead = inputStream.read(buffer, 0, 1024);
                if (lengthRead > 0) {
                    fileOutputStream.write(buffer, 0, lengthRead);
                    fileSizeDownload += lengthRead;
                    // Download fills only half of the bar: with mFileSize 2048 and 1024 bytes
                    // read, (1024 / 2048.0) * 50 gives 25; the float field keeps the division from
                    // truncating to 0.
                    int percent = (int)((fileSizeDownload/mFileSize) * 50);
                    percent = Math.min(100, percent);
                    // The listener hears only increases, at most once per whole percent.
                    if (percent > percentProgress) {
                        mDownloadAppListener.onUpdateProgress(percent);
                        percentProgress = percent;
                        CommonUtils.logDebug(LOG_TAG, "Download percent = " + percentProgress);
                    }
                }
            }

            fileOutputStream.flush();


        } catch (Exception exception) {

            // Any write or read failure removes the partial file; the error message is skipped
            // when the failure came after a force stop.
            deleteDownloadFile();
            if (!mIsForceStop) {
                String error = "";
                mDownloadAppListener.onShowErrorMessage(error);
            }
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    CommonUtils.logDebug(LOG_TAG, "Unexpected IOException.: " + e.getMessage());
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    CommonUtils.logDebug(LOG_TAG, "Unexpected IOException.: " + e.getMessage());
                }
            }
        }

        // 通信処理をキャンセルした場合、ZIP展開処理を実施しないので、処理を抜ける
        checkIfPaused();
        // Same stage-boundary check as before the download, now guarding the unzip step.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }


        if(isForceStop()) {
            return;
        }
        // A plain file is the result itself; its path, and its document on the storage-access
        // path, become what getSavePath() reports.
        if (!mApplicationInfo.isCompressedFile()) {
            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                mSaveDocFile = saveDocFile;
            }
            mSavePath = saveFilePath;

        } else {
            //decompress the file then get its path
            //unzipping file
            if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                // Unzips into the same folder; the archive is deleted whether or not unzipping
                // succeeded, and the bar moves to 60 first.
                Decompress decompress = new Decompress(saveDocFile, saveDocFolder);
                boolean isSuccessful = decompress.unzip(mContext);
                mDownloadAppListener.onUpdateProgress(60);
                //下載 ZIP後圧縮元ファイル削除
                saveDocFile.delete();

                if (isSuccessful) {
                    mSaveDocFile = decompress.getOutputDocFile();
                } else {
                    String error = "";
                    mDownloadAppListener.onShowErrorMessage(error);

                    return;
                }
            } else {
                //unzipping file
                Decompress decompress = new Decompress(saveFilePath, rootApkPath);
                // Same flow for the plain-file path: unzip into rootApkPath, report 60, delete the
                // archive, and on success keep the extracted output path.
                boolean isSuccessful = decompress.unzip(mContext);

                mDownloadAppListener.onUpdateProgress(60);

                //下載 ZIP後圧縮元ファイル削除
                CommonUtils.deleteFile(saveFilePath);

                if (isSuccessful) {
                    mSavePath = decompress.getOutputFilePath();
                } else {
                    String error = "";
                    mDownloadAppListener.onShowErrorMessage(error);

                    return;
                }
            }
        }

        checkIfPaused();
        if (Thread.currentThread().isInterrupted()) {
            return;
        }


        if(isForceStop()) {
            return;
        }

        // The scan MIME type comes from the saved document's type, or from the save path's
        // extension via extractionMimeType.
        if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
            mMimeType = mSaveDocFile.getType();
        } else {
            mMimeType = extractionMimeType(mSavePath);
        }

        // Captured so the scanner callbacks, which run on other threads, can still check whether
        // this worker was interrupted.
        final Thread currentThread = Thread.currentThread();

        CommonUtils.logDebug(LOG_TAG, "mimeType:" + mMimeType);

        if (null != mMimeType) {
            // MP3 results finish right away without a media scan.
            if (mMimeType.equals("audio/mp3") || mMimeType.equals("audio/mpeg")) {
                mDownloadAppListener.onFinishDownload();
                return;
            }

            // connect() below leads to onMediaScannerConnected, which starts one scanFile per
            // file; onScanCompleted then runs once per scanned file.
            mScanner = new MediaScannerConnection(mContext, new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onScanCompleted(String path, Uri uri) {

                    checkIfPaused();
                    if (isForceStop() || (currentThread != null && currentThread.isInterrupted())) {
                        if (mScanner != null) {
                            mScanner.disconnect();
                        }
                        return;
                    }
                    int percent = 0;
                    // Scanning fills 61 to 100, computed before the counter moves: with 4 files
                    // the reports are 61, 71, 81 and 91; with mUnzipFileNumber 0, 0 * 40.0F / 0 is
                    // NaN, which casts to 0, so progress is 61.
                    percent = (int)(mScannedFileNumber * 40.0F / mUnzipFileNumber) + 61;
                    percent = Math.min(100, percent);

                    mDownloadAppListener.onUpdateProgress(percent);

                    // Only compressed items count completions; a single file finishes on its first
                    // completion.
                    if (mApplicationInfo.isCompressedFile()) {
                        mScannedFileNumber++;
                        CommonUtils.logInfo(LOG_TAG, "number completed: " + mScannedFileNumber);
                    }

                    if (!mApplicationInfo.isCompressedFile() || mScannedFileNumber == mUnzipFileNumber) {
                        // Finish download application
                        CommonUtils.logInfo(LOG_TAG, "[onScanCompleted] complete scanning!");

                        if (mScanner != null) {
                            mScanner.disconnect();
                            mScanner = null;
                            mMimeType = null;
                        }

                        // The scoring history is written before reset() because reset() nulls
                        // mApplicationInfo; reset() also sets mIsForceStop, so any later callback
                        // returns at the check above.
                        mDownloadAppListener.onFinishDownload();

                        if(mApplicationInfo != null) {
                            CommonUtils.insertScoringHistory(mContext, mApplicationInfo.getId(), mApplicationInfo.getScoringTarget());
                        }

                        reset();
                        mDownloadState = (mDownloadState &= ~DOWNLOADING_STATE);
                        mDownloadState |= FINISHED_STATE;
                    }
                    // Each completion restarts the SCAN_TIMEOUT window measured by the timer.
                    mScanStartTime = System.currentTimeMillis();
                    CommonUtils.logDebug(LOG_TAG, "[onScanCompleted] path:" + path + " uri:" + uri + " mScannedFileNumber:" + mScannedFileNumber + " mUnzipFileNumber:" + mUnzipFileNumber);
                }

                @Override
                public void onMediaScannerConnected() {
                    // Set before any other work so the timer can tell a scanner that dropped its
                    // connection from one that never connected.
                    mScannerConnected = true;
                    checkIfPaused();
                    if (isForceStop() || (currentThread != null && currentThread.isInterrupted())) {
                        if (mScanner != null) {
                            mScanner.disconnect();
                        }
                        return;
                    }
                    if (CommonUtils.isQorHigher() && !GalapagosApplication.getIsSystemApp()) {
                        if (mScanner != null && mMimeType != null && mSaveDocFile != null) {
                            if (mApplicationInfo.isCompressedFile()) {
                                // The file count is stored before scanning starts so
                                // onScanCompleted can compare completions against it; every file
                                // in the folder is scanned with the single mMimeType.
                                DocumentFile[] files = saveDocFolder.listFiles();
                                mUnzipFileNumber = files.length;

                                for (int i = 0; i < mUnzipFileNumber; i++) {
                                    mScanStartTime = System.currentTimeMillis();
                                    mScanner.scanFile(files[i].getUri().getPath(), mMimeType);
                                }
                            } else {
                                mScanner.scanFile(mSaveDocFile.getUri().getPath(), mMimeType);
                            }
                        }
                    } else {
                        if (mScanner != null && mMimeType != null && mSavePath != null) {
                            if (mApplicationInfo.isCompressedFile()) {
                                // Lists everything in rootApkPath, so files already in that folder
                                // before this download are scanned and counted too.
                                File[] files = new File(rootApkPath).listFiles();
                                mUnzipFileNumber = files.length;

                                for (int i = 0; i < mUnzipFileNumber; i++) {
                                    mScanStartTime = System.currentTimeMillis();
                                    mScanner.scanFile(files[i].getAbsolutePath(), mMimeType);
                                    CommonUtils.logInfo(LOG_TAG, "[onMediaScannerConnected] scanning media..." + files[i].getAbsolutePath() + " index:" + i);
                                }
                            } else {
                                mScanner.scanFile(mSavePath, mMimeType);
                                CommonUtils.logInfo(LOG_TAG, "[onMediaScannerConnected] scanning media...");
                            }
                        }
                    }

                    CommonUtils.logDebug(LOG_TAG, "onMediaScannerConnected");
                }

            });

            // A checker left from an earlier download is cancelled before the new one is created.
            if (mTimerScanChecker != null) {
                mTimerScanChecker.cancel();
                mTimerScanChecker.purge();
                mTimerScanChecker = null;
            }

            mTimerScanChecker = new Timer();
            // Cleared before connecting so the new timer does not act on a flag left from an
            // earlier scan.
            mScannerConnected = false;

            try {
                // connect() returns before the connection is made; the start time here begins the
                // first SCAN_TIMEOUT window.
                mScanner.connect();
                mScanStartTime = System.currentTimeMillis();
            } catch (Exception exception) {
                // If connecting throws while still exactly in the downloading state, the download
                // is reported finished without a scan.
                if (mDownloadState == DOWNLOADING_STATE) {
                    mDownloadAppListener.onFinishDownload();

                    reset();

                    mDownloadState = (mDownloadState &= ~DOWNLOADING_STATE);
                    mDownloadState |= FINISHED_STATE;
                    CommonUtils.logDebug(LOG_TAG, "[mScanner] Exception:" + exception.toString());
                }
            }

            // Arms the timer task; reset() sets this back to true so a later tick returns at once.
            mTimerIsStop = false;

            // First check after 200 ms, then every 100 ms, until reset() cancels the timer or it
            // cancels itself.
            mTimerScanChecker.schedule(new TimerTask(){
                @Override
                public void run() {
                    checkIfPaused();
                    if (mTimerIsStop) {
                        return;
                    }

                    // A local copy is taken because onScanCompleted may set mScanner to null
                    // between these checks.
                    final MediaScannerConnection scanner = mScanner;
                    // onScanCompleted sets mScanner to null once it finishes, so the timer cancels
                    // itself.
                    if (scanner == null) {
                        if (mTimerScanChecker != null) {
                            mTimerScanChecker.cancel();
                            CommonUtils.logDebug(LOG_TAG, "[mTimerScanChecker] is cancel");
                        }

                        return;
                    }

                    // A scanner that had connected and is no longer connected while still
                    // downloading ends the download as finished.
                    if (mScannerConnected && !scanner.isConnected() && mDownloadState == DOWNLOADING_STATE) {

                        mDownloadAppListener.onFinishDownload();
                        reset();
                        mDownloadState = (mDownloadState &= ~DOWNLOADING_STATE);
                        mDownloadState |= FINISHED_STATE;

                        CommonUtils.logDebug(LOG_TAG, "[mTimerScanChecker] mScanner is disconnected");
                    } else {
                        // With no scan start or completion for over 3000 ms, e.g. a scan begun at
                        // t whose callback has not arrived by t + 3000, the next tick disconnects
                        // and finishes.
                        if ((System.currentTimeMillis() - mScanStartTime) > SCAN_TIMEOUT) {
                            if (scanner != null) {
                                scanner.disconnect();
                            }
                            // isFinished() keeps onFinishDownload from being sent a second time
                            // when another path already finished.
                            if (!isFinished()) {
                                mDownloadAppListener.onFinishDownload();
                                reset();
                                mDownloadState = (mDownloadState &= ~DOWNLOADING_STATE);
                                mDownloadState |= FINISHED_STATE;
                            }

                            CommonUtils.logDebug(LOG_TAG, "[mTimerScanChecker] timeout --> disconnect");
                        }
                    }
                }
            }, 200, 100);
        } else {
            // Reached only when mMimeType is null; extractionMimeType never returns null, so this
            // happens only on the storage-access path when the document reports no type.
            CommonUtils.logDebug(LOG_TAG, "[" + mApplicationInfo.getTitle() + "] -> stop downloading!");
            mDownloadAppListener.onFinishDownload();
            mDownloadState = (mDownloadState &= ~DOWNLOADING_STATE);
            mDownloadState |= FINISHED_STATE;
        }
        CommonUtils.logDebug(LOG_TAG, "Download state = " + mDownloadState);
    }

    private boolean isForceStop() {
        return mIsForceStop;
    }

    /**
     * The worker and callbacks read this field each time they report, so a replacement listener
     * receives all later events.
     */
    public void setListener(DownloadApplicationListener listener) {
        mDownloadAppListener = listener;
    }

    /**
     * Returns null when no download has started or after reset().
     */
    public ContentDetail getDownloadInfo() {
        return mApplicationInfo;
    }

    /**
     * Leaves mDownloadState unchanged; callers set the finished bit themselves.
     */
    public void reset() {
        CommonUtils.logDebug(LOG_TAG, "[reset] is called");
        mIsForceStop = true;

        // Keeps an already scheduled scan checker task from doing any work
        mTimerIsStop = true;

        if (mDownloadThread != null) {
            // The interrupt, the force-stop flag and the cleared pause together let a worker
            // blocked in checkIfPaused() wake up and return at its next check.
            mDownloadThread.interrupt();
        }
        synchronized (mPauseLock) {
            mPaused = false;
            mPauseLock.notifyAll();
        }
        // mSaveDocFile is not cleared here, so on the storage-access path getSavePath() still
        // gives the last saved document after reset, while the plain path becomes empty.
        mSavePath = "";
        mApplicationInfo = null;
        mUnzipFileNumber = 0;
        mScannedFileNumber = 0;
        if (mTimerScanChecker != null) {
            mTimerScanChecker.cancel();
            mTimerScanChecker.purge();
        }
        if (mScanner != null) {
            mScanner.disconnect();
        }
        mScanStartTime = 0;
    }

    /**
     * Matches the lower-cased name by suffix: "Song.MP3" gives "audio/mp3", which makes download()
     * finish without scanning; null, empty or unknown names give "application/zip".
     */
    public static String extractionMimeType(String url) {
        String type = "application/zip";// Default is ZIP
        String input = "";

        if (null != url) {
            input = url.toLowerCase();
        }

        if (input.endsWith(".jpg") || input.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (input.endsWith(".png")) {
            return "image/png";
        }
        if (input.endsWith(".bmp")) {
            return "image/bmp";
        }
        if (input.endsWith(".gif")) {
            return "image/gif";
        }
        if (input.endsWith(".mpo")) {
            return "image/mpo";
        }
        if (input.endsWith(".wmv")) {
            return "video/x-ms-wmv";
        }
        if (input.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (input.endsWith(".iwn")) {
            return "application/x-iwnn";
        }
        if (input.endsWith(".mp3")){
            return "audio/mp3";
        }
        return type;
    }
}
