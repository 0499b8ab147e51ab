/*
 * Runs the app's server and local-database requests as Android AsyncTasks. Each task builds a
 * Result, either a payload or an error code, on a background thread and hands it to an
 * AsyncTaskListener on the main thread. Most network calls recover the same way: on
 * SessionTimeoutException they call refreshSession, which fetches version data again and saves a
 * new session id, and then they retry once. Two busy flags, each with its own monitor, let the
 * version-up and owner-site-list fetches hold back later screen requests until both have finished,
 * so those requests use the fresh session id and owner-site list. Top-screen and content-list
 * requests first log in again when the stored access token has expired, and fetched top-screen
 * data and banners can be cached through DAOs and read back later.
 */
package sharp.jp.android.makersiteappli.service;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.dao.BannerDao;
import sharp.jp.android.makersiteappli.dao.ContentDao;
import sharp.jp.android.makersiteappli.dao.DragItemDao;
import sharp.jp.android.makersiteappli.dao.FpPickupContentDao;
import sharp.jp.android.makersiteappli.dao.ImageItemDao;
import sharp.jp.android.makersiteappli.dao.ItemDao;
import sharp.jp.android.makersiteappli.dao.SearchKindDao;
import sharp.jp.android.makersiteappli.dao.TopContentDao;
import sharp.jp.android.makersiteappli.dao.TopDragItemDao;
import sharp.jp.android.makersiteappli.dao.TopItemDao;
import sharp.jp.android.makersiteappli.exception.ConnectException;
import sharp.jp.android.makersiteappli.exception.NetworkConnectException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Banner;
import sharp.jp.android.makersiteappli.models.BinaryContentListContent;
import sharp.jp.android.makersiteappli.models.ContentData;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.PointContentData;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.RootScreenContent;
import sharp.jp.android.makersiteappli.models.SearchKind;
import sharp.jp.android.makersiteappli.models.SearchProfile;
import sharp.jp.android.makersiteappli.models.ShAppItem;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.TrackingData;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.DeviceInfoXmlParser;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.RSAUtils;
import sharp.jp.android.makersiteappli.utils.ReadingDataUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;
import sharp.jp.android.makersiteappli.utils.ShAppItemXmlParser;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

public class GalapagosService {

    /**
     * Prefix for every debug log line from this class; the app-update tasks append TAG_SHAPPS to
     * it so their lines can be filtered on their own.
     */
    private static final String LOG_TAG = "[GalapagosService]";
    private static final String TAG_SHAPPS = "ShAppsVer";

    /**
     * Internal error codes placed into a Result with setErrorCode. They sit alongside the
     * server-supplied codes taken from ResponeException.getErrorCode, so listeners compare against
     * the string values, not the constant names.
     */
    private static final String NETWORKCONNECTION_ERROR_CODE = "NetworkConnectionErrorCode";
    private static final String UNEXPECTED_ERROR_CODE = "expectedErrorCode";
    private static final String MALFORMED_URL_ERROR_CODE = "MalformedUrlErrorCode";
    private static final String INVALID_XML_ERROR_CODE = "InvalidXmlErrorCode";

    /**
     * Held for the service's lifetime and used for every DAO, preference read, device-info lookup
     * and server call; the local-read methods also take their own Context argument for the DAOs.
     */
    private Context mContext;
    /**
     * Last Version returned by getVersionData. It is overwritten on every fetch, including with
     * null when the server call returns null, so a stale version is not kept after an empty
     * response.
     */
    private Version mVersion = null;
    /**
     * True from the moment getVersionUpData is called until its background work finishes;
     * waitGetVersionConnet loops while it is true.
     */
    private boolean mGetVersionConnet = false;
    /**
     * Monitor guarding waits on mGetVersionConnet; the version task calls notifyAll on it after
     * clearing the flag.
     */
    private Object mGetVersionLock = null;
    /**
     * Same busy-flag scheme as mGetVersionConnet, set by getOwnerSiteList and cleared when its
     * task finishes reading the list.
     */
    private boolean mGetOwnerSiteList = false;
    /**
     * Monitor for mGetOwnerSiteList, notified when the owner-site task ends.
     */
    private Object mGetOwnerSiteListLock = null;
    /**
     * RSA public key filled by getPublicKeyData. It stays null until the first successful read,
     * and a null response stream leaves the previous key in place.
     */
    public PublicKey mPublicKey;

    /**
     * Both monitors are created here, before any request method runs, so the wait methods never
     * synchronize on null.
     */
    public GalapagosService(Context context) {
        mContext = context;
        mGetVersionLock = new Object();
        mGetOwnerSiteListLock = new Object();
    }

    public Version getApiVersionInfo() {
        return mVersion;
    }

    /**
     * Called by getVersionData with whatever the server returned, null included.
     */
    public void setApiVersionInfo(Version version) {
        mVersion = version;
    }

    /**
     * Blocks while the version-up request is still running.
     */
    public void waitGetVersionConnet() {
        // Blocks the calling thread, so it must only run on a background thread; the banner,
        // top-screen, binary-list and genre tasks call it at the start of doInBackground. The
        // while loop re-checks the flag after every wake-up, and an interrupt is swallowed, so the
        // method returns only once the flag reads false. If getVersionUpData was never called, it
        // returns at once.
        synchronized (mGetVersionLock) {
            while (mGetVersionConnet == true) {
                try {
                    mGetVersionLock.wait();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Blocks while the owner site list request is still running.
     */
    public void waitGetOwnerSiteList() {
        // Same pattern as waitGetVersionConnet for the owner-site list: blocks the calling
        // background thread until mGetOwnerSiteList is false, ignores interrupts, and returns
        // immediately when no list request has started.
        synchronized (mGetOwnerSiteListLock) {
            while (mGetOwnerSiteList == true) {
                try {
                    mGetOwnerSiteListLock.wait();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Starts the version-up fetch. The payload is the Version, or the result carries an error code
     * when none comes back. On success getVersionData also saves the new session id, which later
     * session-dependent requests read from preferences.
     */
    public void getVersionUpData(final AsyncTaskListener listener) {
        // Set on the caller's thread before the task is even created, so any task that reaches
        // waitGetVersionConnet after this call waits even if this task has not started running
        // yet.
        mGetVersionConnet = true;
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getVersionUpData::doInBackground] " + this);
                Result result = new Result();
                Version version = null;
                try {
                    // Saves the session id as a side effect; any of the four checked exceptions
                    // leaves version null.
                    version = getVersionData();
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) {
                    e.printStackTrace();
                } catch (ResponeException e) {
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                // Guarantees a failed fetch always carries some error code. For example, a server
                // error keeps its own code, while a timeout or a null Version with no exception
                // ends with UNEXPECTED_ERROR_CODE.
                if (version != null) {
                    result.setResult(version);
                } else {
                    if (result.getErrorCode().equals("")) {
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, null);
                    }
                }
                // Runs on every path where the four checked exceptions were absorbed above, so
                // waiting tasks are released whether the fetch succeeded or failed. The flag is
                // cleared before notifyAll, so woken waiters see false when they re-check it.
                mGetVersionConnet = false;
                synchronized (mGetVersionLock) {
                    mGetVersionLock.notifyAll();
                }
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getVersionUpData::onPostExecute] " + this);
                // The listener may be null; the fetch still runs for its side effects of saving
                // the version and the session id.
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        // From SDK 11 on, plain execute() queues tasks on one serial thread. The thread pool lets
        // this task run alongside tasks blocked in waitGetVersionConnet; on a serial queue, a
        // waiting task ahead of this one would never be released. Below 11, execute() is used as
        // is.
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * get version up data from server
     */
    private Version getVersionData() throws UnexpectedException, SessionTimeoutException, ResponeException,
                                            NetworkConnectException {
        // Synchronous server call; its checked exceptions propagate to the caller, which is either
        // the getVersionUpData task or refreshSession inside another task's retry block.
        Version version = ServerConnectionUtils.getVersionUp(mContext);
        setApiVersionInfo(version);
        // The session id is saved only for a non-null Version, so a null response keeps the
        // previous session id in preferences.
        if(version != null) {
            // store session id
            PreferenceUtils.saveSessionId(mContext, version.getSessionId());
            CommonUtils.logDebug(LOG_TAG, "#### [getVersionData]=sessionId save!");
        }
           return version;
    }

    /**
     * Loads the owner-site list into the static WebViewUtils.mSbOwnerSiteList. The Result carries
     * no payload, only NETWORKCONNECTION_ERROR_CODE on failure, and the busy flag gates the screen
     * tasks exactly as in getVersionUpData.
     */
    public void getOwnerSiteList(final AsyncTaskListener listener) {
        // Raised on the caller's thread before the task exists, so waiters started after this call
        // block until the list is loaded.
        mGetOwnerSiteList = true;
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getOwnerSiteList::doInBackground] " + this);
                Result result = new Result();
                try {
                    // getOwnerSiteListData wraps every failure into ConnectException, so this
                    // single catch covers all checked failure paths.
                    getOwnerSiteListData();
                } catch (ConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                }
                // Cleared and notified after the catch, so a failed download still releases every
                // task blocked in waitGetOwnerSiteList.
                mGetOwnerSiteList = false;
                synchronized (mGetOwnerSiteListLock) {
                    mGetOwnerSiteListLock.notifyAll();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getOwnerSiteList::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }
    /**
     * get ownersite list from server
     */
    private void getOwnerSiteListData() throws ConnectException {
        try {
            // A null stream skips the whole block: the previous list is kept, and the caller gets
            // a Result with no error code.
            InputStream is = ServerConnectionUtils.createGETRequest("https://apl.vendor.example/data7/OwnerSite/OwnerSite.txt");
            if (is != null) {
                // Cleared only once a stream exists, so a failed connection keeps the old entries.
                // A read failure part way through leaves only the lines read so far.
                WebViewUtils.mSbOwnerSiteList.clear();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Blank lines are dropped; a body of "a", an empty line and "b" yields the two
                    // entries a and b in that order.
                    if(line.length()>0){
                        WebViewUtils.mSbOwnerSiteList.add(line);
                    }
                }
                is.close();
            }
        } catch (Exception e) {
            // Any exception, I/O or runtime, becomes a ConnectException with no cause attached, so
            // the original failure is visible only through the caller's printStackTrace of this
            // new exception.
            throw new ConnectException();
        }
    }

    /**
     * Fetches the RSA public key into mPublicKey; the Result carries only an error code on
     * failure. Unlike the other requests it always uses plain execute(), so on SDK 11 and later it
     * runs on AsyncTask's serial executor. postTrackingData uses this call as a gate before
     * posting.
     */
    public void getPublicKey(final AsyncTaskListener listener) {
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getPublicKey::doInBackground] " + this);
                Result result = new Result();
                try {
                    getPublicKeyData();
                } catch (ConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getPublicKey::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        task.execute();
    }

    /**
     * get public key from server
     */
    private void getPublicKeyData() throws ConnectException {
        try {
            String url;
            // The production release state selects one key file on the server; every other state
            // selects the staging key file.
            if (ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
                url = "https://apl.vendor.example/data7/AppPublicKey/AppPublicKey4k.pem";
            } else {
                url = "https://apl.vendor.example/data7stg/AppPublicKey/AppPublicKey.pem";
            }
            CommonUtils.logDebug(LOG_TAG, "getPublicKeyData url : " + url);
            InputStream is =  ServerConnectionUtils.createGETRequest(url);
            if (is != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                // The key is parsed from the PEM text read through this reader. A parse failure
                // lands in the catch below and leaves mPublicKey unchanged.
                mPublicKey = RSAUtils.readPublicKey(reader);
                is.close();
            }
        } catch (Exception e) {
            // Every failure, including a malformed key, surfaces to getPublicKey as
            // NETWORKCONNECTION_ERROR_CODE.
            throw new ConnectException();
        }
    }
    /**
     * get shForYou Banner info from server
     * @param isSaveDb {boolean} if save to db?
     * @param listener {AsyncTaskListener} result listener
     */
    public void getSHforYouBanner(final boolean isSaveDb, final AsyncTaskListener listener) {
        // Waits for the version and owner-site fetches so the banner request uses the session id
        // getVersionData just saved. The payload is the banner list, which may be null with no
        // error code when the server returns nothing.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getSHforYouBanner::doInBackground] " + this);
                // Getting version.WebView isn't executed until the callback comes.
                waitGetVersionConnet();
                // Getting ownersite list. WebView isn't executed until the callback comes.
                waitGetOwnerSiteList();

                Result result = new Result();
                try {
                    // The session id is read from preferences at call time, after the waits above,
                    // so it reflects any version fetch that just finished.
                    ArrayList<Banner> bannerList =
                            ServerConnectionUtils.getBanner(mContext, PreferenceUtils.getSessionId(mContext));
                    // Saved only when the caller asks and the list is non-null; saveSHForYouBanner
                    // also returns early on an empty list, so old banners survive an empty
                    // response.
                    if (bannerList != null && isSaveDb == true) {
                        // store to local
                        saveSHForYouBanner(mContext, bannerList);
                    }
                    result.setResult(bannerList);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    e.printStackTrace();
                    try {
                        // Runs getVersionData synchronously on this background thread to get a new
                        // session id, then retries once. It does not touch mGetVersionConnet, so
                        // other waiting tasks are not affected.
                        refreshSession();
                        // retry to get banner
                        ArrayList<Banner> bannerList =
                                ServerConnectionUtils.getBanner(mContext, PreferenceUtils.getSessionId(mContext));
                        if (bannerList != null && isSaveDb == true) {
                            // store to local
                            saveSHForYouBanner(mContext, bannerList);
                        }
                        result.setResult(bannerList);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    // The server's own error code is passed through, so listeners can tell server
                    // rejections apart from the internal network and unexpected codes.
                    result.setErrorCode(e.getErrorCode(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getSHforYouBanner::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * get banner info from server
     * @param isSaveDb {boolean} if save to db?
     * @param listener {AsyncTaskListener} result listener
     */
    public void getBanner(final boolean isSaveDb, final AsyncTaskListener listener) {
        // Same flow as getSHforYouBanner, step for step: it waits for the version and owner-site
        // fetches, retries once after a session refresh, and when asked saves through
        // saveSHForYouBanner into the same banner rows.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getBanner::doInBackground] " + this);
                // Getting version.WebView isn't executed until the callback comes.
                waitGetVersionConnet();
                // Getting ownersite list. WebView isn't executed until the callback comes.
                waitGetOwnerSiteList();

                Result result = new Result();
                try {
                    ArrayList<Banner> bannerList =
                            ServerConnectionUtils.getBanner(mContext, PreferenceUtils.getSessionId(mContext));
                    if (bannerList != null && isSaveDb == true) {
                        // store to local
                        saveSHForYouBanner(mContext, bannerList);
                    }
                    result.setResult(bannerList);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    e.printStackTrace();
                    try {
                        refreshSession();
                        // retry to get banner
                        ArrayList<Banner> bannerList =
                                ServerConnectionUtils.getBanner(mContext, PreferenceUtils.getSessionId(mContext));
                        if (bannerList != null && isSaveDb == true) {
                            // store to local
                            saveSHForYouBanner(mContext, bannerList);
                        }
                        result.setResult(bannerList);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getBanner::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * get top screen from server
     * @param isSaveDb {boolean} if save to db?
     * @param pullParam {ArrayList<Integer>} pull down param
     * @param listener {AsyncTaskListener} result listener
     */
    public void getTopScreenData(final boolean isSaveDb, final ArrayList<Integer> pullParam, final AsyncTaskListener listener) {
        // Delegates with genre id "100". In the four-argument form only that id also writes the
        // top content, header menu and second social item to local storage.
        getTopScreenData(isSaveDb, pullParam, "100", listener);
    }

    /**
     * get top screen from server
     * @param isSaveDb {boolean} if save to db?
     * @param pullParam {ArrayList<Integer>} pull down param
     * @param genreId {String} genre id
     * @param listener {AsyncTaskListener} result listener
     */
    public void getTopScreenData(final boolean isSaveDb, final ArrayList<Integer> pullParam, final String genreId,
                                 final AsyncTaskListener listener) {
        // Declared final so the login callback below can start it later, once a re-login triggered
        // by an expired token has finished.
        final AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTopScreenData::doInBackground] " + this);
                // Getting version.WebView isn't executed until the callback comes.
                waitGetVersionConnet();
                // Getting ownersite list. WebView isn't executed until the callback comes.
                waitGetOwnerSiteList();

                Result result = new Result();
                TopScreenContent topScreenContent = null;
                try {
                    // Blocks on the version and owner-site waits first, then fetches top-screen
                    // data with the caller's pull-down parameters for this genre.
                    topScreenContent = ReadingDataUtils.getTopScreenDataFromServer(mContext, pullParam, genreId);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    // One retry after refreshing the session; any failure in the retry is written
                    // into the same result.
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to get top screen content
                        topScreenContent = ReadingDataUtils.getTopScreenDataFromServer(mContext, pullParam, genreId);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                // Pickup content is fetched only on isFP devices and only when the top content
                // arrived. getFpPickupContent(Result) may write an error code into this result
                // even though the top content is still set as the payload, so a listener can see
                // both at once.
                if (topScreenContent != null
                        && DeviceInfo.getDeviceInfo(mContext).isFP() == true) {
                    GenreScreenContent pContent = getFpPickupContent(result);
                    if (pContent != null) {
                        topScreenContent.setFpPickupContent(pContent);
                    }
                }
                if (topScreenContent != null) {
                    result.setResult(topScreenContent);
                    // With isSaveDb true, the social item is always saved under genreId, while the
                    // DB wipe-and-rewrite, header menu and social2 happen only for genre "100".
                    // For example, genre "200" updates only its own social entry.
                    if (isSaveDb == true) {
                        // store to local
                        if ("100".equals(genreId)) {
                            // Replaces all cached top-screen tables, including the FP pickup ads
                            // just attached above.
                            saveTopScreenContent(mContext, topScreenContent);
                            PreferenceUtils.saveHeaderMenu(
                                    mContext, topScreenContent.getHeaderMenuItem());
                            PreferenceUtils.saveSocial2(mContext,topScreenContent.getSocialItem2());
                        }
                        // save socialItem keyed by genre id
                        PreferenceUtils.saveSocial(
                                mContext, genreId, topScreenContent.getSocialItem());
                    }
                } else {
                    // No content and no recorded error, such as a second session timeout, becomes
                    // UNEXPECTED_ERROR_CODE so the listener sees a failure.
                    if (result.getErrorCode().equals("")) {
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, null);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTopScreenData::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        // The expiry check runs on the calling thread, before the task is started.
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
        final int sdkVersion = DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion();
        // When the token has expired, the shared service logs in again and the task starts from
        // the login callback whatever the login result was. If the stored token is empty, login
        // notifies synchronously, so the task starts right here on the caller's thread.
        if(expiredAccessToken(loginInfo)) {
            GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
                @Override
                public void onNotify(Result result) {
                    // sdkVersion was captured as a final local so this callback can choose the
                    // executor without another DeviceInfo lookup.
                    if (sdkVersion >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            });
        } else {
            if (sdkVersion >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
   }
    /*
     * Get Binary Content List Data from server.
     */
    public void getBinaryContentListData(final ArrayList<Integer> pullParam,
                            final AsyncTaskListener listener) {
        // Same flow as the four-argument getTopScreenData: waits for the version and owner-site
        // fetches, retries once on session timeout, and logs in first when the access token has
        // expired. The payload is the BinaryContentListContent, and nothing is stored locally.
        final AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTopScreenData::doInBackground] " + this);
                // Getting version.WebView isn't executed until the callback comes.
                waitGetVersionConnet();
                // Getting ownersite list. WebView isn't executed until the callback comes.
                waitGetOwnerSiteList();

                Result result = new Result();
                BinaryContentListContent binaryContentList = null;
                try {
                    // Only pullParam is sent; unlike the top-screen request there is no genre
                    // argument here.
                    binaryContentList = ReadingDataUtils.getBinaryContentListDataFromServer(mContext, pullParam);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to get binary content list
                        binaryContentList = ReadingDataUtils.getBinaryContentListDataFromServer(mContext, pullParam);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                // A missing list with no recorded error becomes UNEXPECTED_ERROR_CODE, as in the
                // top-screen task.
                if (binaryContentList != null) {
                    result.setResult(binaryContentList);
                } else {
                    if (result.getErrorCode().equals("")) {
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, null);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTopScreenData::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
        final int sdkVersion = DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion();
        // An expired token leads to a re-login first; the task runs in the login callback whatever
        // the login result was.
        if(expiredAccessToken(loginInfo)) {
            GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
                @Override
                public void onNotify(Result result) {
                    if (sdkVersion >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            });
        } else {
            if (sdkVersion >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
   }

    /**
     * Fetches genre-and-ads content for the fixed id "84" with view type -1, for use as FP pickup
     * content. It never throws: failures write their error code into the caller's Result and the
     * method returns null. It runs inside the top-screen task's background thread, so the blocking
     * call is allowed.
     */
    private GenreScreenContent getFpPickupContent(Result result) {
        try {
            return ReadingDataUtils.getGenreAndAdsContent(
                    mContext, "84", PreferenceUtils.getSessionId(mContext), -1);
        } catch (NetworkConnectException e) {
            e.printStackTrace();
            result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
        } catch (UnexpectedException e) {
            e.printStackTrace();
            result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
        } catch (ResponeException e) { // server error
            e.printStackTrace();
            result.setErrorCode(e.getErrorCode(), e);
        } catch (SessionTimeoutException e) { // session timeout
            try {
                e.printStackTrace();
                // A session timeout gets one refresh and one retry, whose returned content is
                // passed straight back.
                refreshSession();
                // retry to get pickup content
                return ReadingDataUtils.getGenreAndAdsContent(
                        mContext, "84", PreferenceUtils.getSessionId(mContext), -1);
            } catch (NetworkConnectException e1) {
                e1.printStackTrace();
                result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
            } catch (UnexpectedException e1) {
                e1.printStackTrace();
                result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
            } catch (ResponeException e1) {
                e1.printStackTrace();
                result.setErrorCode(e1.getErrorCode(), e1);
            } catch (SessionTimeoutException e1) {
                e1.printStackTrace();
            }
        }
        // Reached on every failure path, including a second timeout, which leaves no error code
        // behind.
        return null;
    }

    /**
     * Rebuilds the top screen from the local database with no network access and no waits. The
     * header menu and social items come from preferences, and on FP devices the saved pickup ads
     * are attached. When the database copy is incomplete, the payload is an Error object instead
     * of content.
     */
    public void getTopScreenDataFromLocal(final Context context, final AsyncTaskListener listener, final String genreId) {
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTopScreenDataFromLocal::doInBackground] " + this);
                Result result = new Result();
                // Returns null when any required section is missing from the database; see
                // getTopScreenContentFromLocal.
                TopScreenContent ret = getTopScreenContentFromLocal(context);

                if (ret != null
                        && DeviceInfo.getDeviceInfo(mContext).isFP() == true) {
                    // The Context overload, which reads the stored pickup ads rather than calling
                    // the server.
                    GenreScreenContent pContent = getFpPickupContent(context);
                    if (pContent != null) {
                        ret.setFpPickupContent(pContent);
                    }
                }

                if(ret != null) {
                    HeaderMenuItem preHeaderItem = PreferenceUtils.getHeaderMenu(context);
                    // If the cached header lacks either thumbnail, the header saved in preferences
                    // replaces it wholesale. Otherwise the saved header is kept and only its two
                    // thumbnails are taken from the cached item, so the other header fields always
                    // come from preferences.
                    if ( (null == ret.getHeaderMenuItem()) ||
                         (null == ret.getHeaderMenuItem().getProductImageThumb()) || (null == ret.getHeaderMenuItem().getProductLogoThumb()) ) {
                        ret.setHeaderMenuItem(preHeaderItem);
                    }else {
                        preHeaderItem.setProductImageThumb(ret.getHeaderMenuItem().getProductImageThumb());
                        preHeaderItem.setProductLogoThumb(ret.getHeaderMenuItem().getProductLogoThumb());
                        ret.setHeaderMenuItem(preHeaderItem);
                    }

                    // The first social item is keyed by genreId, matching how getTopScreenData
                    // saves it; social2 has a single entry.
                    ret.setSocialItem(PreferenceUtils.getSocial(context, genreId));
                    ret.setSocialItem2(PreferenceUtils.getSocial2(context));

                    result.setResult(ret);
                } else {
                    // Failure is reported as an Error payload with a message and no error code, so
                    // listeners of this method must check the payload type rather than only the
                    // error code.
                    sharp.jp.android.makersiteappli.models.Error err = new sharp.jp.android.makersiteappli.models.Error();
                    err.setMessage("Can not load from DataBase");
                    result.setResult(err);
                }
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTopScreenFromLocal::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Builds a GenreScreenContent whose only filled field is the ads list, taken from the rows
     * saveTopScreenContent stored from the server's pickup content.
     */
    private GenreScreenContent getFpPickupContent(Context context) {
        GenreScreenContent ret = new GenreScreenContent();
        FpPickupContentDao dao = new FpPickupContentDao(context);
        ret.setAdsList(dao.getAllData());
        return ret;
    }

    /**
     * get shforyou screen from local
     * @param context {Context} context
     * @param listener {AsyncTaskListener} result listener
     */
    public void getSHForYouScreenFromLocal(final Context context, final AsyncTaskListener listener) {
        // Reads the banners that saveSHForYouBanner stored, selected from BannerDao by type 104. A
        // null list yields an Error payload with a message, as in getTopScreenDataFromLocal.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getSHForYouScreenFromLocal::doInBackground] " + this);
                Result result = new Result();
                ArrayList<Banner> ret = getSHForYouOptionalBannerFromLocal(context);
                if(ret != null) {
                    result.setResult(ret);
                } else {
                    sharp.jp.android.makersiteappli.models.Error err = new sharp.jp.android.makersiteappli.models.Error();
                    err.setMessage("Can not load from DataBase");
                    result.setResult(err);
                }
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getSHForYouScreenFromLocal::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }

            // Defined inside the anonymous task. The cast assumes selectType returns an ArrayList;
            // any other List type would fail at runtime here.
            public ArrayList<Banner> getSHForYouOptionalBannerFromLocal(Context context) {
                BannerDao dao = new BannerDao(context);
                return (ArrayList<Banner>) dao.selectType(104);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * get content list
     * @param sco {ContentListRequest} contentListRequest
     * @param listener {AsyncTaskListener} result listener
     */
    public void getContentListForGenreScreen(
                    final ContentListRequest sco, final AsyncTaskListener listener ) {
        // The first attempt goes through ReadingDataUtils.getListContent. After a session timeout
        // the retry calls ServerConnectionUtils.getListContent directly with the refreshed session
        // id. The payload is always set, so it is null whenever both attempts fail.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentListForGenreScreen::doInBackground] " + this);
                Result result = new Result();
                ListScreenContent ret = null;
                try {
                    // A ResponeException from this first call is swallowed without an error code,
                    // so the listener gets a null payload and an empty code.
                    ret = ReadingDataUtils.getListContent(mContext, sco);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to get content list
                        sco.setSesstionId(PreferenceUtils.getSessionId(mContext));
                        ret = ServerConnectionUtils.getListContent(mContext, sco);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    // ignored
                }

                result.setResult(ret);
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::onPostExecute::doInBackground] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
            @Override
            protected void onProgressUpdate(Void... progress) {
            }
        };
        // As in getTopScreenData, an expired access token leads to a re-login first, and the task
        // runs in the callback whatever the login result was.
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
        final int sdkVersion = DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion();
        if(expiredAccessToken(loginInfo)) {
            GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
                @Override
                public void onNotify(Result result) {
                    if (sdkVersion >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            });
        } else {
            if (sdkVersion >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Fetches a list page straight from the server and caches its non-empty content list through
     * ContentDao. A server-side error code in the response becomes the Result's error message, not
     * its error code. It uses the same expired-token re-login gate as the other list requests.
     */
    public void getContentListForListScreen(
                    final ContentListRequest sco, final AsyncTaskListener listener) {
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentListForListScreen::doInBackground] " + this);
                Result result = new Result();
                try {
                    ListScreenContent ret = ServerConnectionUtils.getListContent(mContext, sco);
                    // A null response returns at once with a null payload and no error, and
                    // nothing is written to the database.
                    if(ret == null) {
                        result.setResult(null);
                        return result;
                    }
                    result.setResult(ret);
                    // The list is still returned and cached even when the response carries an
                    // error code; only the message is set.
                    if(!TextUtils.isEmpty(ret.getErrorCode())) {
                        result.setErrorMsg(ret.getErrorCode());
                    }
                    // getContentList() is expected to be non-null on any non-null response; an
                    // empty list skips the insert.
                    if (ret.getContentList().size() > 0) {
                        new ContentDao(mContext).insertList(ret.getContentList());
                    }


                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to get content list
                        sco.setSesstionId(PreferenceUtils.getSessionId(mContext));
                        ListScreenContent ret = ServerConnectionUtils.getListContent(mContext, sco);
                        if(ret == null) {
                            result.setResult(null);
                            return result;
                        }
                        result.setResult(ret);
                        if(ret != null) {
                            if(!TextUtils.isEmpty(ret.getErrorCode())) {
                                result.setErrorMsg(ret.getErrorCode());
                            }
                            if (ret.getContentList().size() > 0) {
                                new ContentDao(mContext).insertList(ret.getContentList());
                            }
                        }
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    }
                } catch (ResponeException e) { // server error
                    // A server error is only logged: the listener gets a Result with no payload
                    // and no error code.
                    e.printStackTrace();
                }


                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentListForListScreen::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }

            @Override
            protected void onProgressUpdate(Void... progress) {
            }

        };
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
        final int sdkVersion = DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion();
        if(expiredAccessToken(loginInfo)) {
            GalapagosApplication.mGalapagosService.login(new AsyncTaskListener() {
                @Override
                public void onNotify(Result result) {
                    if (sdkVersion >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                }
            });
        } else {
            if (sdkVersion >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Searchプロファイル情報をサーバから取得する。
     */
    public void getSearchProfileData(final String genreId, final String contentId, final AsyncTaskListener listener) {
        // Fetches the search profile for a genre and content id. The payload is the SearchProfile
        // or null, and a server-side error code in the first response is copied into the error
        // message. There is no version wait and no login gate.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getSearchProfileForSearchScreen::doInBackground] " + this);
                Result result = new Result();
                SearchProfile ret = null;
                try {
                    ret = ServerConnectionUtils.getSearchProfileContent(mContext, genreId, contentId);
                    // Only the first attempt copies the response's error code into the message;
                    // the retry after a session refresh does not.
                    if(ret != null && !TextUtils.isEmpty(ret.getErrorCode())) {
                        result.setErrorMsg(ret.getErrorCode());
                    }
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to get search profile
                        ret = ServerConnectionUtils.getSearchProfileContent(mContext, genreId, contentId);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                // Set on every path, so failures arrive as a null payload with an error code, or
                // with none after a second timeout.
                result.setResult(ret);
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentListForListScreen::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
            @Override
            protected void onProgressUpdate(Void... progress) {
            }

            // Flattens a profile tree into SearchKind rows tagged with hierarchy numbers 1, 2 and
            // 3, where each row repeats its ancestors' ids and titles. For example, one kind with
            // two examples of three keywords each gives 1 + 2 + 6 = 9 rows, inserted in a single
            // call.
            private void insertToDatabase(SearchProfile searchProfile) {
                if (searchProfile.getSearchKinds().size() > 0) {
                    ArrayList<SearchKind> SearchKindList = new ArrayList<SearchKind>();
                    for (SearchProfile.SearchKind searchKindSrc : searchProfile.getSearchKinds()) {
                        SearchKind searchKincDest;
                        searchKincDest = new SearchKind();
                        searchKincDest.setSearchKindTitle(searchKindSrc.getSearchKindTitle());
                        searchKincDest.setSearchKindId(searchKindSrc.getSearchKindId());
                        searchKincDest.setLastUpdate(searchKindSrc.getLastUpdate());
                        // Level-1 rows carry only the kind's id, title and last-update time.
                        searchKincDest.setHierarchyNo(1);
                        SearchKindList.add(searchKincDest);
                        for (SearchProfile.SearchKind.Example exampleSrc : searchKindSrc.getExamples()) {
                            searchKincDest = new SearchKind();
                            searchKincDest.setSearchKindTitle(searchKindSrc.getSearchKindTitle());
                            searchKincDest.setSearchKindId(searchKindSrc.getSearchKindId());
                            searchKincDest.setLastUpdate(searchKindSrc.getLastUpdate());
                            searchKincDest.setExampleId(exampleSrc.getExampleId());
                            searchKincDest.setExampleTitle(exampleSrc.getExampleTitle());
                            // Level-2 rows add the example id and title to the kind fields.
                            searchKincDest.setHierarchyNo(2);
                            SearchKindList.add(searchKincDest);
                            for (SearchProfile.SearchKind.Example.Keyword keywordSrc : exampleSrc.getExampleKeywords()) {
                                searchKincDest = new SearchKind();
                                searchKincDest.setSearchKindTitle(searchKindSrc.getSearchKindTitle());
                                searchKincDest.setSearchKindId(searchKindSrc.getSearchKindId());
                                searchKincDest.setLastUpdate(searchKindSrc.getLastUpdate());
                                searchKincDest.setExampleId(exampleSrc.getExampleId());
                                searchKincDest.setExampleTitle(exampleSrc.getExampleTitle());
                                searchKincDest.setKeywordId(keywordSrc.getKeywordId());
                                searchKincDest.setKeywordText(keywordSrc.getKeywordText());
                                // Level-3 rows add the keyword id and text to the kind and example
                                // fields.
                                searchKincDest.setHierarchyNo(3);
                                SearchKindList.add(searchKincDest);
                            }
                        }
                    }
                    // Insertion happens only when the profile has at least one kind, and all rows
                    // go in one insertList call.
                    new SearchKindDao(mContext).insertList(SearchKindList);
                }
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * transfer tracking data
     */
    public void postTrackingData() {
        // Chains two requests: getPublicKey runs on the shared service, and only when its result
        // has no error is the tracking data posted in a second task. Nothing reaches the caller,
        // since the posting task's onPostExecute has no listener and drops its Result. Any
        // exception thrown while starting that task is ignored.
        AsyncTaskListener listener = new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                // A failed key fetch, or a null result, skips posting entirely, so no tracking
                // data is sent for that call.
                if(result != null && CommonUtils.hasErrorInResult(result) == false) {
                    try {
                        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
                            @Override
                            protected Result doInBackground(Void... params) {
                                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::postTrackingData::doInBackground] " + this);
                                Result result = new Result();
                                TrackingData data = null;
                                try {
                                    // The session-timeout path refreshes the session and posts
                                    // once more, copying any response error code into the message
                                    // as on the first try.
                                    data = ServerConnectionUtils.postTrackingData(mContext);
                                    if(data != null && !TextUtils.isEmpty(data.getErrorCode())) {
                                        result.setErrorMsg(data.getErrorCode());
                                    }
                                } catch (NetworkConnectException e) {
                                    e.printStackTrace();
                                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                                } catch (UnexpectedException e) {
                                    e.printStackTrace();
                                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                                } catch (SessionTimeoutException e) {
                                    try {
                                        e.printStackTrace();
                                        refreshSession();
                                        // retry to post tracking data
                                        data = ServerConnectionUtils.postTrackingData(mContext);
                                        if(data != null && !TextUtils.isEmpty(data.getErrorCode())) {
                                            result.setErrorMsg(data.getErrorCode());
                                        }
                                    } catch (NetworkConnectException e1) {
                                        e1.printStackTrace();
                                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                                    } catch (UnexpectedException e1) {
                                        e1.printStackTrace();
                                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                                    } catch (SessionTimeoutException e1) {
                                        e1.printStackTrace();
                                    } catch (ResponeException e1) {
                                        e1.printStackTrace();
                                        result.setErrorCode(e1.getErrorCode(), e1);
                                    }
                                } catch (ResponeException e) {
                                    e.printStackTrace();
                                    result.setErrorCode(e.getErrorCode(), e);
                                }
                                // The Result is built fully but only logged in onPostExecute, so
                                // the error codes recorded above are not surfaced anywhere.
                                result.setResult(data);
                                return result;
                            }

                            @Override
                            protected void onPostExecute(Result result) {
                                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::postTrackingData::onPostExecute] " + this);
                                cancel(true);
                            }

                            @Override
                            protected void onProgressUpdate(Void... progress) {

                            }

                        };
                        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }


                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        };
        // launch
        GalapagosApplication.mGalapagosService.getPublicKey(listener);
    }

    /**
     * get content detail
     * @param contentId {String} content id
     * @param listener {AsyncTaskListener} result listener
     */
    public void getContentDetail(final String contentId, final AsyncTaskListener listener) {
        // Fetches a content's detail with the current session id. The payload is whatever
        // ServerConnectionUtils.getContentDetail returns, with one retry after a session refresh.
        // There is no version wait and no login gate.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentDetail::doInBackground] " + this);
                Result result = new Result();
                try {
                    result.setResult(ServerConnectionUtils.getContentDetail(
                            mContext, contentId, PreferenceUtils.getSessionId(mContext)));
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        // The retry reads the session id again after refreshSession has saved the
                        // new one.
                        refreshSession();
                        result.setResult(ServerConnectionUtils.getContentDetail(
                                mContext, contentId, PreferenceUtils.getSessionId(mContext)));
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentDetail::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * refresh session id
     */
    public void refreshSession() throws UnexpectedException, SessionTimeoutException,
                                                        ResponeException, NetworkConnectException {
        // Synchronous: fetches version data and saves the new session id through getVersionData,
        // so it must be called off the main thread. Its exceptions propagate to the retry blocks
        // that call it. It neither sets nor clears mGetVersionConnet.
        CommonUtils.logDebug(LOG_TAG, "[refreshSession] " + this);
        getVersionData();
    }

    /**
     * log in again with the stored access token, falling back to the stored id and password
     * @param listener {AsyncTaskListener} the callback listener
     * @throws IllegalArgumentException: when listener is null
     */
    public void login(final AsyncTaskListener listener) {

        // A null listener is rejected up front, because both completion paths below call it
        // without a null check.
        if(listener == null) {
            throw new IllegalArgumentException();
        }

        // getLoginInfo is expected to return non-null info with a non-null access token here.
        LoginInfo loginInfo = PreferenceUtils.getLoginInfo(mContext);
        // if access-token not exist
        if(loginInfo.getAccessToken().equals("")) {
            // With no stored access token, the listener is notified synchronously on the caller's
            // thread with UNEXPECTED_ERROR_CODE and no request is made.
            Result result = new Result();
            result.setErrorCode(UNEXPECTED_ERROR_CODE, null);
            listener.onNotify(result);
            return;
        }

        // The stored credentials are captured now, so the password fallback uses the values from
        // this moment even if preferences change before the token login finishes.
        final String memberId = loginInfo.getId();
        final String password = loginInfo.getPassword();
        final boolean sendMail = loginInfo.isAutoSendMail();
        final boolean isAutoLogin = loginInfo.isAutoLogin();
        final String accessToken = loginInfo.getAccessToken();

        // The fallback path: after a successful password login it stores the full login info and
        // deletes scoring histories, then always forwards the result, failed or not.
        AsyncTaskListener loginByPassword = new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                if(!CommonUtils.hasErrorInResult(result)) {
                    LoginInfo loginInfo = (LoginInfo)result.getResult();
                    PreferenceUtils.storeLoginInfo(mContext, loginInfo);
                    CommonUtils.deleteScoringHistories(mContext);
                }
                listener.onNotify(result);
            }
        };

        // Tries the access token first. On success it refreshes only the navigation-menu info from
        // the response and deletes scoring histories; on failure it falls back to id and password.
        // Either way the caller's listener is notified exactly once.
        login(accessToken, sendMail, isAutoLogin, new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                if(result != null && CommonUtils.hasErrorInResult(result) == false) {
                    LoginInfo loginInfo = (LoginInfo)result.getResult();
                    PreferenceUtils.refreshNaviMenuInfo(mContext, loginInfo);
                    CommonUtils.deleteScoringHistories(mContext);
                    listener.onNotify(result);
                } else {
                    // Goes through the private six-argument login with a null token, with
                    // loginByPassword as its callback.
                    login(memberId, password, sendMail, isAutoLogin, loginByPassword);
                }
            }
        });
    }

    /**
     * Send result of Questionnaire.
     */
    public boolean sendCarePlanQuestionnaire(final String imei, final String ids,
            final String other, final AsyncTaskListener listener) {
        // Returns false and sends nothing when no listener is given; returns true once the task is
        // started. The payload is the integer 0 on success and -1 otherwise.
        if(listener == null) {
            return false;
        }

        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                Result result = new Result();
                JSONObject resultData = null;
                // Runs on the background thread; a null stream means no response body could be
                // read.
                InputStream isp = ServerConnectionUtils.
                        sendCarePlanQuestionnaire(imei, ids, other);
                if (isp == null) {
                    result.setResult(-1);
                    result.setErrorMsg("isp is null.");  // nothing to do.
                    return result;
                } else {
                    try {
                        String str = CommonUtils.convertStreamToString(isp);
                        resultData = CommonUtils.parseJson(str);
                        // A response without resultCode keeps an empty error code and puts the raw
                        // JSON in the message, so the check below yields -1.
                        if (!resultData.has("resultCode")) {
                            result.setErrorMsg("No paramater.  (resultCode)\n" + resultData.toString());
                            // nothing to do.
                        } else {
                            // The server's result code becomes the error code, with a fresh
                            // Exception as the attached cause.
                            result.setErrorCode(resultData.getString("resultCode"), new Exception());
                        }
                        // Only the code E0000000 maps to 0. A response with any other resultCode,
                        // or none, maps to -1, and that code stays in the error code for the
                        // listener.
                        if ("E0000000".equals(result.getErrorCode())) {
                            result.setResult(0);
                        } else {
                            result.setResult(-1);
                        }
                    } catch (UnexpectedException e) {
                        e.printStackTrace();
                        result.setResult(-1);
                        result.setErrorMsg("UnexpectedException :" + e);
                        return result;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.setResult(-1);
                        result.setErrorMsg("JSONException :" + e);
                        return result;
                    } finally {
                        try {
                            // Runs in finally, so the response stream is closed on every path once
                            // it is non-null, including the early returns in the catch blocks.
                            isp.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }

        };

        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return true;
    }
    /**
     * get skip status of care-plan.
     */
    public boolean checkCarePlanSkip(final AsyncTaskListener listener) {
        // Returns false with no request when the listener is null. On success the payload is the
        // server's skip flag as a Boolean; on any failure it is the integer -1, so listeners must
        // check the payload type.
        if(listener == null) {
            return false;
        }

        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                Result result = new Result();
                JSONObject resultData = null;
                InputStream isp = ServerConnectionUtils.checkCarePlanSkip();
                if (isp == null) {
                    result.setResult(-1);
                    result.setErrorMsg("isp is null.");  // nothing to do.
                    return result;
                } else {
                    try {
                        String str = CommonUtils.convertStreamToString(isp);
                        resultData = CommonUtils.parseJson(str);
                        if (!resultData.has("resultCode")) {
                            result.setErrorMsg("No paramater.  (resultCode)\n" + resultData.toString());
                            // nothing to do.
                        } else {
                            result.setErrorCode(resultData.getString("resultCode"), new Exception());
                        }
                        // Defaults to false when the response has no skip field, so a successful
                        // response without it means the care plan is not skipped.
                        boolean isSkipCarePlan = false;
                        if (resultData.has("skip")) {
                            isSkipCarePlan = resultData.getBoolean("skip");
                        }
                        // The skip flag is returned only alongside result code E0000000; any other
                        // code replaces it with -1.
                        if ("E0000000".equals(result.getErrorCode())) {
                            result.setResult(isSkipCarePlan);
                        } else {
                            result.setResult(-1);
                        }
                    } catch (UnexpectedException e) {
                        e.printStackTrace();
                        result.setResult(-1);
                        result.setErrorMsg("UnexpectedException :" + e);
                        return result;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.setResult(-1);
                        result.setErrorMsg("JSONException :" + e);
                        return result;
                    } finally {
                        try {
                            // Closed in finally on every path once the stream is non-null.
                            isp.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }

        };

        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return true;
    }

    /**
     * Send care plan data.
     */
    public boolean sendCarePlanData(final String url, final String token, final String action,
            final String imei, final String model, final InputStream inStream,
            final InputStream imgInStream, final String fileName, final AsyncTaskListener listener) {

        // Returns false with no request when the listener is null. It sends the two
        // caller-supplied streams through ServerConnectionUtils.sendAnsinPlanData and maps the
        // JSON result code to 0 or -1 as sendCarePlanQuestionnaire does.
        if(listener == null) {
            return false;
        }

        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                Result result = new Result();
                JSONObject resultData = null;
                // inStream and imgInStream are passed on unread; this method closes only the
                // response stream, so closing the input streams is left to the caller or the
                // utility.
                InputStream stream = ServerConnectionUtils.sendAnsinPlanData(
                        url, token, action, imei, model, inStream, imgInStream, fileName);
                if (stream == null) {
                    result.setResult(-1);  // nothing to do.
                    result.setErrorMsg("isp is null.");
                    return result;
                } else {
                    try {
                        String str = CommonUtils.convertStreamToString(stream);
                        resultData = CommonUtils.parseJson(str);
                        if (!resultData.has("resultCode")) {
                            result.setErrorMsg("No paramater.  (resultCode)\n" + resultData.toString());
                            // nothing to do.
                        } else {
                            result.setErrorCode(resultData.getString("resultCode"), new Exception());
                        }
                        // Any code other than E0000000 is logged before mapping to -1, so failed
                        // uploads can be spotted in debug logs.
                        if ("E0000000".equals(result.getErrorCode())) {
                            result.setResult(0);
                        } else {
                            CommonUtils.logDebug(LOG_TAG, "[sendCarePlanData] " +
                                    "result.getErrorCode() : " + result.getErrorCode());
                            result.setResult(-1);
                        }
                    } catch (UnexpectedException e) {
                        e.printStackTrace();
                        result.setResult(-1);
                        result.setErrorMsg("UnexpectedException :" + e);
                        return result;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.setResult(-1);
                        result.setErrorMsg("JSONException :" + e);
                        return result;
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }

        };

        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
        return true;
    }

    /**
     * login request to the server
     */
    private void login(final String memberId, final String password, final boolean sendMail, final boolean isAutoLogin, final String accessToken, final AsyncTaskListener listener) {
        // The common login task. Callers pass either an id and password with a null token, or a
        // null id and password with a token. It retries once after a session refresh, and when no
        // LoginInfo comes back it guarantees an error code.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::login::doInBackground] " + this);
                Result result = new Result();
                LoginInfo loginInfo = null;

                try {
                    // Runs on the background thread; the result's payload becomes the returned
                    // LoginInfo.
                    loginInfo = ServerConnectionUtils.login(memberId, password, sendMail, isAutoLogin, accessToken);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        // refreshSession renews the session id only; the same credentials or token
                        // are sent again on the retry.
                        refreshSession();
                        // retry to login
                        loginInfo = ServerConnectionUtils.login(memberId, password, sendMail, isAutoLogin, accessToken);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                if(loginInfo != null) {
                    result.setResult(loginInfo);
                } else {
                    // A missing LoginInfo with no recorded error, such as a second timeout, is
                    // reported as UNEXPECTED_ERROR_CODE.
                    if (result.getErrorCode().equals("")) {
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, null);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::login::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * login with member id and password
     * the login info is stored to local on success.
     */
    public void login(final String memberId, final String password, final boolean sendMail, final boolean isAutoLogin, final AsyncTaskListener listener) {
        // Logs in with id and password. On success it stores the returned LoginInfo and deletes
        // scoring histories, then forwards every result. The listener must be non-null, because it
        // is called without a check.
        login(memberId, password, sendMail, isAutoLogin, null, new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {

                if(!CommonUtils.hasErrorInResult(result)) {
                    LoginInfo loginInfo = (LoginInfo)result.getResult();
                    PreferenceUtils.storeLoginInfo(mContext, loginInfo);
                    CommonUtils.deleteScoringHistories(mContext);
                }
                listener.onNotify(result);
            }
        });
    }

    private void login(final String accessToken, final boolean sendMail, final boolean isAutoLogin, final AsyncTaskListener listener) {
        // Token-only login: a null id and password make the common task authenticate with the
        // access token.
        login(null, null, sendMail, isAutoLogin, accessToken, listener);
    }

    /**
     * get content data
     * @param contentId {String} content id
     * @param listener {AsyncTask} asyncTaskListener
     */
    public void getContentData(final String contentId, final AsyncTaskListener listener) {
        // Fetches content data with the current session id and one retry on timeout. The payload
        // is the ContentData or null, and there is no version wait.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getContentData::doInBackground] " + this);
                Result result = new Result();
                ContentData resultData = null;
                try {

                    resultData = ServerConnectionUtils.getContentData(
                            contentId, PreferenceUtils.getSessionId(mContext));

                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to get contentsData
                        resultData = ServerConnectionUtils.getContentData(
                                contentId, PreferenceUtils.getSessionId(mContext));
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                // on FP devices, mark the result as an error when no content data was returned
                if(DeviceInfo.getDeviceInfo(mContext).isFP() && resultData == null){
                    result.setErrorMsg("content_data is null");
                }
                // Set on every path; on devices that are not FP a null payload can arrive with no
                // error code or message.
                result.setResult(resultData);
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::onPostExecute::doInBackground] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Consume point data
     * @param contentId {String} content id
     * @param listener {AsyncTaskListener} result listener
     */
    public void consumePointData(final String contentId, final AsyncTaskListener listener) {
        // The access token is read from stored login info on the caller's thread, before the task
        // is created.
        String accessToken = PreferenceUtils.getLoginInfo(mContext).getAccessToken();
        consumePointData(contentId, accessToken, listener);
    }

    /**
     * Consume point data
     * @param contentId {String} content id
     * @param accessToken {String} content access Token
     * @param listener {AsyncTaskListener} result listener
     */
    public void consumePointData(final String contentId, final String accessToken, final AsyncTaskListener listener) {
        // Spends points for a content with the given access token. After a session timeout the
        // same token is sent again, because refreshSession renews only the session id. The payload
        // is the PointContentData or null.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getPointContentData::doInBackground] " + this);
                Result result = new Result();
                PointContentData data = null;
                try {
                    // No session id is passed here; the access token alone identifies the user.
                    data = ServerConnectionUtils.consumePointData(contentId, accessToken);
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (SessionTimeoutException e) {
                    try {
                        e.printStackTrace();
                        refreshSession();
                        // retry to consume point data
                        data = ServerConnectionUtils.consumePointData(contentId, accessToken);
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    }
                } catch (ResponeException e) {
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                }
                result.setResult(data);
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::onPostExecute::doInBackground] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * get both of genre info and ads info.
     * @param contentId {String} content id
     * @param listener {AsyncTaskListener} result listener
     */
    public void getGenreAndAdInfo(final String contentId, final AsyncTaskListener listener) {

        // do nothing when the content id is empty
        if(TextUtils.isEmpty(contentId)) {
            // An empty or null id returns before any task starts, so the listener is never
            // notified and a caller waiting on it gets no callback.
            return;
        }

        // Waits for the version and owner-site fetches, then loads genre and ads content for
        // contentId with view type -1, retrying once after a session refresh.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getAdsInfo::doInBackground] " + this);
                // Getting version.WebView isn't executed until the callback comes.
                waitGetVersionConnet();
                // Getting ownersite list. WebView isn't executed until the callback comes.
                waitGetOwnerSiteList();

                Result result = new Result();
                try {
                    result.setResult(ReadingDataUtils.getGenreAndAdsContent(
                            mContext, contentId, PreferenceUtils.getSessionId(mContext), -1));
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        result.setResult(ReadingDataUtils.getGenreAndAdsContent(
                                mContext, contentId, PreferenceUtils.getSessionId(mContext), -1));
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    }
                }
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getAdsInfo::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * get genre info and ads info.
     * @param contentId {String} content id
     * @param listener {AsyncTaskListener} result listener
     */
    public void getGenreInfo(final String contentId, final AsyncTaskListener listener) {
        // View type -1 is the default when the caller gives none.
        getGenreInfo(contentId, -1, listener);
    }


    /**
     * get genre info and ads info.
     * @param contentId {String} content id
     * @param viewType {int} view type
     * @param listener {AsyncTaskListener} result listener
     */
    public void getGenreInfo(final String contentId, final int viewType, final AsyncTaskListener listener) {

        // do nothing when the content id is empty
        if(TextUtils.isEmpty(contentId)) {
            // As in getGenreAndAdInfo, an empty id returns silently without calling the listener.
            return;
        }

        // Same flow as getGenreAndAdInfo, but it calls ReadingDataUtils.getGenreContent and passes
        // the caller's view type on both the first attempt and the retry.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getGenreInfo::doInBackground] " + this);
                // Getting version.WebView isn't executed until the callback comes.
                waitGetVersionConnet();
                // Getting ownersite list. WebView isn't executed until the callback comes.
                waitGetOwnerSiteList();

                Result result = new Result();
                try {
                    result.setResult(ReadingDataUtils.getGenreContent(
                            mContext, contentId, PreferenceUtils.getSessionId(mContext), viewType));
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                    result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                } catch (ResponeException e) { // server error
                    e.printStackTrace();
                    result.setErrorCode(e.getErrorCode(), e);
                } catch (SessionTimeoutException e) { // session timeout
                    try {
                        e.printStackTrace();
                        refreshSession();
                        result.setResult(ReadingDataUtils.getGenreContent(
                                mContext, contentId, PreferenceUtils.getSessionId(mContext), viewType));
                    } catch (NetworkConnectException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e1);
                    } catch (UnexpectedException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e1);
                    } catch (ResponeException e1) {
                        e1.printStackTrace();
                        result.setErrorCode(e1.getErrorCode(), e1);
                    } catch (SessionTimeoutException e1) {
                        e1.printStackTrace();
                    }
                }
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getAdsInfo::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * get top screen from local
     * @param context {Context}
     * @return {TopScreenContent}
     */
    public TopScreenContent getTopScreenContentFromLocal(Context context) {

        // Assembles a TopScreenContent from three DAOs by type code: 0 and 6 from TopDragItemDao;
        // 1, 2 and 21 from TopItemDao; 3, 5 and 7 to 16 from TopContentDao. saveTopScreenContent
        // clears the same codes, so adding a section means changing both methods.
        TopScreenContent topScreenContent = new TopScreenContent();

        TopDragItemDao schemeDao = new TopDragItemDao(context);
        TopItemDao schemeObjectDao = new TopItemDao(context);
        TopContentDao topContentDao = new TopContentDao(context);

        topScreenContent.setTopTitleList(schemeDao.getListTopTitle(0));
        topScreenContent.setBannerList(schemeObjectDao.getListTopItem(2));
        topScreenContent.setCloseupList(schemeObjectDao.getListTopItem(1));
        topScreenContent.setFeatureArticles(topContentDao.getListTopContent(3));
        topScreenContent.setSplashArticles(topContentDao.getListTopContent(5));
        topScreenContent.setKnowhowContent(topContentDao.getListTopContent(7));
        topScreenContent.setAppsContent(topContentDao.getListTopContent(8));
        topScreenContent.setWallPapersContent(topContentDao.getListTopContent(9));
        topScreenContent.setMailMaterialsContentsContent(topContentDao.getListTopContent(10));
        topScreenContent.setSoundsContents(topContentDao.getListTopContent(11));
        topScreenContent.setDlFontContents(topContentDao.getListTopContent(12));
        topScreenContent.setDlDicContents(topContentDao.getListTopContent(13));
        topScreenContent.setSupport1Contents(topContentDao.getListTopContent(14));
        topScreenContent.setSupport2Contents(topContentDao.getListTopContent(15));
        topScreenContent.setProdLineupContents(topContentDao.getListTopContent(16));
        topScreenContent.setForeHeadMenuList(schemeDao.getListTopTitle(6));
        topScreenContent.setAdvertisingList(schemeObjectDao.getListTopItem(21));

        // the splash articles are not required
        if(topScreenContent.getTopTitleList() == null
                || topScreenContent.getCloseupList() == null
                || topScreenContent.getBannerList() == null
                || topScreenContent.getFeatureArticles() == null
                || topScreenContent.getKnowhowContent() == null
                || topScreenContent.getAppsContent() == null
                || topScreenContent.getWallPapersContent() == null
                || topScreenContent.getMailMaterialsContent() == null
                || topScreenContent.getSoundsContents() == null
                || topScreenContent.getDlFontContents() == null
                || topScreenContent.getDlDicContents() == null
                || topScreenContent.getSupport1Contents() == null
                || topScreenContent.getSupport2Contents() == null
                || topScreenContent.getProdLineupContents() == null
                || topScreenContent.getForeHeadMenuList() == null
                || topScreenContent.getAdvertisingList() == null ) {
            // Every list except the splash articles must be non-null; one missing section makes
            // the whole cached screen unusable, and getTopScreenDataFromLocal turns that into an
            // Error payload.
            return null;
        }
        return topScreenContent;
    }

    public void setSplashToLocal(Context context, TopScreenContent topScreenContent) {
        // Reads the type-5 splash content from the database into the given object; nothing is
        // written to storage, and a null object is ignored.
        TopContentDao topContentDao = new TopContentDao(context);
        if(topScreenContent != null) {
            topScreenContent.setSplashArticles(topContentDao.getListTopContent(5));
        }
    }

    /**
     * notify content is downloading to BS for apps
     * @param genreId genre id as string type
     * @param contentId content id as string type
     * @param fileName file name
     * @param listener {AsyncTaskListener} result listener
     */
    public void notifyDownloading(final String genreId, final String contentId, final String fileName, final AsyncTaskListener listener) {
        // Reports a content download to the server. On success the payload is the server's
        // response; on any of the three caught exceptions doInBackground returns null, so the
        // listener receives a null Result rather than one with an error code.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::notifyDownloading::doInBackground] " + this);
                Result result = new Result();
                try {
                    result.setResult(ServerConnectionUtils.notifyDownloading(genreId, contentId, fileName));
                    return result;
                } catch (NetworkConnectException e) {
                    e.printStackTrace();
                } catch (UnexpectedException e) {
                    e.printStackTrace();
                } catch (SessionTimeoutException e) { // session timeout
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::notifyDownloading::onPostExecute] " + this);
                // Exceptions thrown by the listener are swallowed here, so a listener failure
                // never reaches the main thread.
                try {
                    if(listener != null) {
                        listener.onNotify(result);
                    }
                } catch(Exception e) {
                    // ignored
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * save banner to local db
     * @param context {Context} Context
     * @param bannerList {ArrayList<Banner>} ArrayList<Banner> save data
     */
    public synchronized void saveSHForYouBanner(Context context, ArrayList<Banner> bannerList) {
        // A null or empty list returns before deleting anything, so an empty server response keeps
        // the previously saved banners.
        if(bannerList == null || bannerList.size() == 0) {
            return;
        }

        // Rows of type 104 are removed from the image, item and top-item tables before the new
        // banners go into BannerDao. synchronized serializes this with the other save methods on
        // the same instance.
        TopItemDao schemeObjectDao = new TopItemDao(context);
        ItemDao itemDao = new ItemDao(context);
        ImageItemDao imageItemDao = new ImageItemDao(context);
        BannerDao bannerDao = new BannerDao(context);

        // store to local
        imageItemDao.deleteAllData(104);
        itemDao.deleteAllData(104);
        schemeObjectDao.deleteAllData(104);
        bannerDao.insertList(bannerList);
    }

    /**
     * save temporary banner to local db
     * @param context {Context} Context
     * @param bannerList {ArrayList<TopItem<Item>>} Banner list
     */
    public synchronized void saveSHforYouBanner(Context context, ArrayList<TopItem<Item>> bannerList) {

        // Its name differs from saveSHForYouBanner only in the case of one letter. It clears the
        // same type-104 rows but inserts TopItem entries into TopItemDao instead of BannerDao, and
        // likewise does nothing for a null or empty list.
        if(bannerList == null || bannerList.size() == 0) {
            return;
        }

        TopItemDao schemeObjectDao = new TopItemDao(context);
        ItemDao itemDao = new ItemDao(context);
        ImageItemDao imageItemDao = new ImageItemDao(context);

        // store to local
        imageItemDao.deleteAllData(104);
        itemDao.deleteAllData(104);
        schemeObjectDao.deleteAllData(104);
        schemeObjectDao.insertList(bannerList);
    }

    /**
     * save top screen data to local db
     * @param context {Context}
     * @param topScreenContent {TopScreenContent} save data
     */
    public synchronized void saveTopScreenContent(Context context, TopScreenContent topScreenContent) {

        // Saving any top screen also clears the first-run flag, so the first-run state ends after
        // the first successful save.
        if(PreferenceUtils.getFirstTimeRun(context)) {
            PreferenceUtils.saveFirstTimeRun(context, false);
        }

        // All cached top-screen data is wiped before re-inserting: image items, drag items, items,
        // all ContentDao rows, top items, top contents and FP pickup rows. A list that is null in
        // topScreenContent leaves its section empty afterwards, and getTopScreenContentFromLocal
        // then returns null.
        TopDragItemDao schemeDao = new TopDragItemDao(context);
        TopItemDao schemeObjectDao = new TopItemDao(context);
        TopContentDao topContentDao = new TopContentDao(context);
        DragItemDao dragdao = new DragItemDao(context);
        ItemDao itemDao = new ItemDao(context);
        ContentDao cDao = new ContentDao(context);
        ImageItemDao imageItemDao = new ImageItemDao(context);
        FpPickupContentDao fpPickupDao = new FpPickupContentDao(context);

        // delete union data
        imageItemDao.deleteAllData(0);
        imageItemDao.deleteAllData(6);
        imageItemDao.deleteAllData(1);
        imageItemDao.deleteAllData(2);
        imageItemDao.deleteAllData(3);
        imageItemDao.deleteAllData(5);
        imageItemDao.deleteAllData(4);

        imageItemDao.deleteAllData(7);

        imageItemDao.deleteAllData(8);
        imageItemDao.deleteAllData(9);
        imageItemDao.deleteAllData(10);
        imageItemDao.deleteAllData(11);
        imageItemDao.deleteAllData(12);
        imageItemDao.deleteAllData(13);
        imageItemDao.deleteAllData(14);
        imageItemDao.deleteAllData(15);
        imageItemDao.deleteAllData(16);
        imageItemDao.deleteAllData(21);

        // delete another things except for topscreenimage data
        dragdao.deleteAllData(0);
        // Drag items for codes 0 and 6 and items for codes 1 and 2 are cleared, along with every
        // ContentDao row, including rows cached by getContentListForListScreen.
        dragdao.deleteAllData(6);
        itemDao.deleteAllData(1);
        itemDao.deleteAllData(2);
        cDao.deleteAllData();

        // delete topscreen data
        schemeDao.deleteAllData(0);
        schemeDao.deleteAllData(6);
        schemeObjectDao.deleteAllData(1);
        schemeObjectDao.deleteAllData(2);

        // deleteAllTopContents clears the content rows; the deleteTopItem calls below clear the
        // per-code item rows for the same sections.
        topContentDao.deleteAllTopContents();
        topContentDao.deleteTopItem(3);
        topContentDao.deleteTopItem(5);
        topContentDao.deleteTopItem(4);
        topContentDao.deleteTopItem(7);

        topContentDao.deleteTopItem(8);
        topContentDao.deleteTopItem(9);
        topContentDao.deleteTopItem(10);
        topContentDao.deleteTopItem(11);
        topContentDao.deleteTopItem(12);
        topContentDao.deleteTopItem(13);
        topContentDao.deleteTopItem(14);
        topContentDao.deleteTopItem(15);
        topContentDao.deleteTopItem(16);
        topContentDao.deleteTopItem(21);

        // delete FP pickup data
        fpPickupDao.deleteAllData();

        // store to local
        if(topScreenContent.getTopTitleList() != null) {
            // Titles and the forehead menu both go into TopDragItemDao;
            // getTopScreenContentFromLocal reads them back from this DAO with codes 0 and 6.
            schemeDao.insertList(topScreenContent.getTopTitleList());
        }
        if(topScreenContent.getForeHeadMenuList() != null) {
            schemeDao.insertList(topScreenContent.getForeHeadMenuList());
        }
        if(topScreenContent.getCloseupList() != null) {
            schemeObjectDao.insertList(topScreenContent.getCloseupList());
        }
        if(topScreenContent.getBannerList() != null) {
            schemeObjectDao.insertList(topScreenContent.getBannerList());
        }
        if(topScreenContent.getFeatureArticles() != null) {
            topContentDao.insertList(topScreenContent.getFeatureArticles());
        }
        // Splash articles are saved when present, although the local read does not require them.
        if(topScreenContent.getSplashArticles() != null) {
            topContentDao.insertList(topScreenContent.getSplashArticles());
        }

        if(topScreenContent.getKnowhowContent() != null) {
            topContentDao.insertList(topScreenContent.getKnowhowContent());
        }

        if(topScreenContent.getAppsContent() != null) {
            topContentDao.insertList(topScreenContent.getAppsContent());
        }
        if(topScreenContent.getWallPapersContent() != null) {
            topContentDao.insertList(topScreenContent.getWallPapersContent());
        }
        if(topScreenContent.getMailMaterialsContent() != null) {
            topContentDao.insertList(topScreenContent.getMailMaterialsContent());
        }
        if(topScreenContent.getSoundsContents() != null) {
            topContentDao.insertList(topScreenContent.getSoundsContents());
        }
        if(topScreenContent.getDlFontContents() != null) {
            topContentDao.insertList(topScreenContent.getDlFontContents());
        }
        if(topScreenContent.getDlDicContents() != null) {
            topContentDao.insertList(topScreenContent.getDlDicContents());
        }
        if(topScreenContent.getSupport1Contents() != null) {
            topContentDao.insertList(topScreenContent.getSupport1Contents());
        }
        if(topScreenContent.getSupport2Contents() != null) {
            topContentDao.insertList(topScreenContent.getSupport2Contents());
        }
        if(topScreenContent.getProdLineupContents() != null) {
            topContentDao.insertList(topScreenContent.getProdLineupContents());
        }
        if(topScreenContent.getFpPickupContent() != null) {
            // Only the ads list of the pickup content is stored, which is all
            // getFpPickupContent(Context) rebuilds from it.
            fpPickupDao.insertList(topScreenContent.getFpPickupContent().getAdsList());
        }
        if(topScreenContent.getAdvertisingList() != null) {
            // The advertising list shares TopItemDao with the closeups and banners; it is read
            // back with code 21.
            schemeObjectDao.insertList(topScreenContent.getAdvertisingList());
        }
    }

    /**
     * save splash data to local
     * @param rootScreenContent {RootScreenContent} save data
     */
    public synchronized void saveSplashContent(RootScreenContent rootScreenContent) {
        // Replaces only the type-5 splash data: its image items, its top-item rows and its content
        // rows. rootScreenContent and its top-screen content must be non-null, since both are used
        // without checks.
        TopScreenContent topScreenContent = rootScreenContent.getTopScreenContent();
        TopContentDao topContentDao = new TopContentDao(mContext);
        ImageItemDao imageItemDao = new ImageItemDao(mContext);

        // delete union data
        imageItemDao.deleteAllData(5);

        // delete topscreen data
        topContentDao.deleteTopItem(5);
        topContentDao.deleteTopContent(5);

        // If the new content has no splash list, the old splash rows are still deleted and nothing
        // replaces them.
        if(topScreenContent.getSplashArticles() != null) {
            topContentDao.insertList(topScreenContent.getSplashArticles());
        }
    }

    /**
     * feel uxが使用可能かどうか判定を行う
     * @param param {String} bundle name
     * @param listener {AsyncTaskListener} result listener
     * 処理結果は{Result}のresult項目にBoolean値として返却される。
     */
    public void getFeelUXAvailability(final String param, final AsyncTaskListener listener) {
        // The payload is always Boolean false and no request is made; the bundle name is not used.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getFeelUXAvailability::doInBackground] " + this);
                Result result = new Result();
                result.setResult(false);
                return result;
            }
            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getFeelUXAvailability::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (DeviceInfo.getDeviceInfo(mContext).getAndroidSDKVersion() >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
    /**
     * Check if new content exist on server
     * @param listener
     */
    public void checkNewContentsExist(final AsyncTaskListener listener) {
        // Asks the server for a new-content notification, but only when the battery level is above
        // 15. At 15 or below, the listener gets a Result with no payload and no error code; at 16
        // the check runs.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::checkNewContentsExist::doInBackground] " + this);
                Result result = new Result();

                // only check when the battery level is above 15
                if(CommonUtils.getBatteryLevel(mContext) > 15) {
                    Notification notification = null;
                    try {
                        notification = ServerConnectionUtils.createNotificationFromServer(mContext);
                    } catch (NetworkConnectException e) {
                        e.printStackTrace();
                        result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                    } catch (UnexpectedException e) {
                        e.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.setErrorCode(UNEXPECTED_ERROR_CODE, e);
                    }
                    // A null notification with no recorded error is reported as
                    // UNEXPECTED_ERROR_CODE, so a check that found nothing still counts as a
                    // failure.
                    if(notification != null) {
                        result.setResult(notification);
                    } else {
                        if (result.getErrorCode().equals("")) {
                            result.setErrorCode(UNEXPECTED_ERROR_CODE, null);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::checkNewContentsExist::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        // Uses Build.VERSION.SDK_INT directly, where most methods above read the level from
        // DeviceInfo.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
    /**
     * Fetches a temporary access token derived from the current one. The payload is whatever
     * ServerConnectionUtils.getTempAccessToken returns; no checked exception is handled here and
     * no error code is ever set.
     */
    public void getTempAccessTokenFromServer(final String currentAccessToken, final AsyncTaskListener listener) {
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(Void... params) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTempAccessTokenFromServer::doInBackground] " + this);
                Result result = new Result();
                result.setResult(ServerConnectionUtils.getTempAccessToken(currentAccessToken));
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                CommonUtils.logDebug(LOG_TAG, "[AsyncTask::getTempAccessTokenFromServer::onPostExecute] " + this);
                if(listener != null) {
                    listener.onNotify(result);
                }
                cancel(true);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Fills in the running device's identity from Build and returns the started task, so the
     * caller can cancel it. A cancelled task only logs in onCancelled and never notifies the
     * listener.
     */
    public final AsyncTask<Void, Void, Result>
                getUrlForUpdatingApps(AsyncTaskListener getUrlUpdatedAppsListener) {
        return getUrlForUpdatingApps(
                Build.DEVICE, Build.BRAND, Build.VERSION.SDK_INT, getUrlUpdatedAppsListener);
    }
    /**
     * Lets callers supply device, brand and version code in place of the Build values; the lookup
     * otherwise matches the public overload.
     */
    final AsyncTask<Void, Void, Result>
                getUrlForUpdatingApps(
                        final String device,
                        final String brand,
                        final int androidVersionCode,
                        final AsyncTaskListener getUrlUpdatedAppsListener) {
        AsyncTask<Void, Void, Result> asyncTask =  new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(final Void... params) {
                CommonUtils.logDebug(LOG_TAG + TAG_SHAPPS, "[AsyncTask::getUrlForUpdatingApps::doInBackground] " + this);
                Result result = null;
                InputStream inputStream = null;
                try {
                    String StagingPath = "https://dl.vendor.example/dlapp_update_test/";
                    String ProductionPath = "https://dl.vendor.example/dlapp_update/";
                    String urlLink;
                    // The production release state reads the device-support XML from the
                    // production path; every other state reads the staging copy.
                    if (ServerConnectionUtils.RELEASE_STATE.equals(ServerConnectionUtils.ReleaseState.PRODUCTION)) {
                        urlLink = ProductionPath + "deviceSupportUrl.xml";
                    } else {
                        urlLink = StagingPath + "deviceSupportUrl.xml";
                    }

                    // Opens the XML with a plain URL connection rather than through
                    // ServerConnectionUtils.
                    inputStream = getXmlFromServer(urlLink);
                    // The parser chooses the update URL that matches this device, brand and
                    // version code. An IllegalArgumentException from it is reported below as
                    // INVALID_XML_ERROR_CODE.
                    final String newUrl =
                            DeviceInfoXmlParser
                                    .getUrlFromDeviceInfo(
                                            inputStream, device, brand, androidVersionCode);
                    result = new Result();
                    result.setResult(newUrl);
                } catch (final MalformedURLException e) {
                    // Each caught exception returns a fresh Result holding only an error code:
                    // MALFORMED_URL_ERROR_CODE, NETWORKCONNECTION_ERROR_CODE or
                    // INVALID_XML_ERROR_CODE.
                    e.printStackTrace();
                    result = new Result();
                    result.setErrorCode(MALFORMED_URL_ERROR_CODE, e);
                    return result;
                } catch (final IOException e) {
                    e.printStackTrace();
                    result = new Result();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                    return result;
                } catch (final IllegalArgumentException e) {
                    e.printStackTrace();
                    result = new Result();
                    result.setErrorCode(INVALID_XML_ERROR_CODE, e);
                    return result;
                } finally {
                    // Closed in finally on every path where the stream was opened, including the
                    // early returns from the catch blocks.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(final Result result) {
                CommonUtils.logDebug(LOG_TAG + TAG_SHAPPS, "[AsyncTask::getUrlForUpdatingApps::onPostExecute] " + this);
                // Unlike the other tasks, this one does not call cancel(true) after notifying, and
                // the listener receives the Result whatever its state.
                if (getUrlUpdatedAppsListener != null) {
                    getUrlUpdatedAppsListener.onNotify(result);
                }
            }

            @Override
            protected void onCancelled() {
                CommonUtils.logDebug(LOG_TAG + TAG_SHAPPS, "[AsyncTask::getUrlForUpdatingApps::onCancelled] " + this);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            asyncTask.execute();
        }
        return asyncTask;
    }
    public final AsyncTask<Void, Void, Result>
                getShAppListForUpdaging(
                        final String url, final AsyncTaskListener getShAppListListener) {
        // Downloads the app-version XML from the given URL, typically the one
        // getUrlForUpdatingApps returned, and parses it into a list of ShAppItem. It maps failures
        // to the same three error codes and returns the started task so it can be cancelled.
        AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
            @Override
            protected Result doInBackground(final Void... params) {
                CommonUtils.logDebug(LOG_TAG + TAG_SHAPPS, "[AsyncTask::getShAppListForUpdaging::doInBackground] " + this);
                Result result = null;
                InputStream inputStream = null;
                try {
                    inputStream = getXmlFromServer(url);
                    // Any IllegalArgumentException the parser raises is reported as
                    // INVALID_XML_ERROR_CODE.
                    final List<ShAppItem> shAppList = ShAppItemXmlParser.parseShAppsVersion(mContext, inputStream);
                    result = new Result();
                    result.setResult(shAppList);
                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                    result = new Result();
                    result.setErrorCode(MALFORMED_URL_ERROR_CODE, e);
                    return result;
                } catch (final IOException e) {
                    e.printStackTrace();
                    result = new Result();
                    result.setErrorCode(NETWORKCONNECTION_ERROR_CODE, e);
                    return result;
                } catch (final IllegalArgumentException e) {
                    e.printStackTrace();
                    result = new Result();
                    result.setErrorCode(INVALID_XML_ERROR_CODE, e);
                    return result;
                } finally {
                    // The input stream is closed in finally whether parsing succeeded or not.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Result result) {
                CommonUtils.logDebug(LOG_TAG + TAG_SHAPPS, "[AsyncTask::getShAppListForUpdaging::onPostExecute] " + this);
                if (getShAppListListener != null) {
                    getShAppListListener.onNotify(result);
                }
            }

            @Override
            protected void onCancelled() {
                CommonUtils.logDebug(LOG_TAG + TAG_SHAPPS, "[AsyncTask::getShAppListForUpdaging::onCancelled] " + this);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

        return task;
    }

    InputStream getXmlFromServer(final String xmlUrl)
            throws MalformedURLException, IOException {
        // The URL constructor throws MalformedURLException for bad text; opening the connection or
        // its stream throws IOException. The caller owns the returned stream and must close it.
        final URL url = new URL(xmlUrl);
        final InputStream inputStream = url.openConnection().getInputStream();
        return inputStream;
    }
    /**
     * Returns whether the stored access token has expired.
     * A user who neither logs in automatically nor has logged in is never treated as expired.
     */
    private boolean expiredAccessToken(LoginInfo loginInfo) {

        // Starts as expired, so an expiry date that cannot be parsed counts as expired and sends
        // the caller into a re-login.
        boolean isExpired = true;

        // A user who neither logs in automatically nor has logged in is never treated as expired,
        // so no re-login is attempted for them.
        if(loginInfo.isAutoLogin() == false) {
            if (loginInfo.hasLoggedin() == false) {
                return false;
            }
        }

        // Expiry dates use the yyyy/MM/dd HH:mm:ss pattern parsed in the device's default locale
        // and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        String dateFromServer = loginInfo.getExpireDate();
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(dateFromServer));
        } catch (ParseException e) {
            return isExpired;
        }
        Calendar now = Calendar.getInstance();
        // Only a current time strictly after the expiry counts as expired. With an expiry one hour
        // ahead this returns false; one second past it returns true, and an exactly equal time
        // returns false.
        if(now.after(c)) {
            CommonUtils.logDebug(LOG_TAG, "expiredAccessToken() Access token has expired");
        } else {
            isExpired = false;
        }

        return isExpired;
    }

}
