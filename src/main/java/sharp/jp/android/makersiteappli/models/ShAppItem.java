/*
 * Tracks one app package managed by the site. It compares the version installed on the device with
 * the highest version the site accepts and with the newest version, and decides whether to prompt
 * an update. The constructors validate the context, package name and ID, then read the installed
 * version once from PackageManager into mCurrentVer, which later checks reuse without querying
 * again. needUpdate combines the not-found, disabled, accepted-range and newest checks, and
 * needNotifying adds a comparison of notices already sent against notices that should be sent.
 * Negative counts are clamped to 0 with a warning log.
 */
package sharp.jp.android.makersiteappli.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

/**
 * ShApp情報クラス.
 *
 */
public class ShAppItem extends Root{

    private static final long serialVersionUID = 100L;

    private static final String TAG_SHAPPS = "ShAppsVer";
    private static final String LOG_CLASS = "[ShAppsItem]";

    /**
     * Installed version code, read once at construction. NOTFOUND (0) marks an absent package and
     * STATE_DISABLED (-1) a disabled one.
     */
    private int mCurrentVer; // ユーザ端末にインストールされている、このアプリのバージョン
    // バージョンコードより、このアプリが存在しないとき
    // 現在のバージョン取得メソッドがこの値を返す
    static int NOTFOUND = 0; 
    // バージョンコードより、このアプリが無効になっているとき
    // 現在のバージョン取得メソッドがこの値を返す
    static int STATE_DISABLED = -1;

    /**
     * Never negative when set through setNotifiedCount, which clamps values below zero to 0.
     */
    private int mNotifiedCount; // 今までに通知した回数
    /**
     * Never negative when set through setShouldNotifyCount. needNotifying stops returning true
     * once mNotifiedCount reaches this value.
     */
    private int mShouldNotifyCount; // 今後、もし直ちにアップデートを促す通知が可能であるさいに、
                                    // 実際に通知を行う回数
    private int mPreInVer; // 入庫できるバージョン
    private int mNewestVer; // 最新のバージョン

    private String mPkgName; // パッケージ名
    /**
     * Kept so that PackageManager and DeviceInfo can be queried on later calls such as
     * getAppNameFromPkg and needUpdate.
     */
    private Context mContext; // コンテキスト
    
    /**
     * ShAppItem : ShAppItemクラスのコンストラクタ<br>
     * mNotifiedCountとmShouldNotifyCountは0を渡したのと等価
     */
    public ShAppItem(Context context, String pkgName, String itemId) throws IllegalArgumentException {
        // Rejects a null context or an empty package name or ID before anything is stored. With
        // this constructor both versions stay at 0, so isNewest holds for any installed version,
        // and needUpdate stays false until setNewestVer is called.
        if (context == null
                || TextUtils.isEmpty(pkgName)
                || TextUtils.isEmpty(itemId)) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        mPkgName = pkgName;
        mId = itemId;

        // Read last, after mContext and mPkgName are set, because getVersionCodeFromPM needs both.
        mCurrentVer = getVersionCodeFromPM();
    }
    
    /**
     * ShAppItem : ShAppItemクラスのコンストラクタ<br>
     *
     * @param context
     *            コンテキスト
     * @param pkgName
     *            パッケージ名
     * @param itemId
     *            サイトで管理されているID
     * @param notifiedCount
     *            通知回数
     * @param shouldNotifyCount
     *            通知すべき回数
     * @param preInVer
     *            入庫可能バージョン
     * @param newestVer
     *            最新バージョン
     */
    public ShAppItem(Context context, String pkgName, String itemId,
            int notifiedCount, int shouldNotifyCount, int preInVer, int newestVer)
            throws IllegalArgumentException {
        if (context == null
                || TextUtils.isEmpty(pkgName)
                || TextUtils.isEmpty(itemId)) {
            throw new IllegalArgumentException();
        }
        mContext = context;
        mPkgName = pkgName;
        mId = itemId;

        // Goes through the setters so that negative counts become 0 with a warning. The two
        // versions below are stored exactly as given.
        setNotifiedCount(notifiedCount);
        setShouldNotifyCount(shouldNotifyCount);
        mCurrentVer = getVersionCodeFromPM();

        mPreInVer = preInVer;
        mNewestVer = newestVer;
    }

    /** パッケージ名を取得 */
    public String getPkgName () {
        return mPkgName;
    }
    
    /** 通知済み回数を取得 */
    public int getNotifiedCount() {
        return mNotifiedCount;
    }

    /** 通知すべき回数を取得 */
    public int getShouldNotifyCount() {
        return mShouldNotifyCount;
    }

    /** 現在のバージョンを取得 */
    public int getCurrentVer() {
        return mCurrentVer;
    }

    /** 入庫可能バージョンを取得 */
    public int getPreInVer() {
        return mPreInVer;
    }

    /** 最新バージョンを取得 */
    public int getNewestVer() {
        return mNewestVer;
    }

    /** ShApp item の id を設定 */
    @Override
    public void setId(String id) throws IllegalArgumentException {
        // Unlike Root.setId, refuses a null or empty ID with IllegalArgumentException.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException();
        }
        mId = id;
    }
    
    /** 通知済み回数を設定 */
    public void setNotifiedCount(int notifiedCount) {
        // 整合性チェック
        if (notifiedCount < 0) {
            // Example: -3 is stored as 0 and a warning is logged, while 0 and above are kept
            // unchanged.
            mNotifiedCount = 0;
            String log = "you can't set " + notifiedCount + " , the value is changed to 0";
            CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, log);
        }
        // 値設定
        else {
            mNotifiedCount = notifiedCount;
        }
    }

    /** 通知すべき回数を設定 */
    public void setShouldNotifyCount(int shouldNotifyCount) {
        // 整合性チェック
        if (shouldNotifyCount < 0) {
            String log = "you can't set " + shouldNotifyCount + " , the value is changed to 0";
            CommonUtils.logWarn(TAG_SHAPPS + LOG_CLASS, log);
            mShouldNotifyCount = 0;
        }
        // 値設定
        else {
            mShouldNotifyCount = shouldNotifyCount;
        }
    }
    
    /** 入庫可能なバージョンを設定 */
    public void setPreInVer(int preInVer) {
        mPreInVer = preInVer;
    }

    /** 最新のバージョンを設定 */
    public void setNewestVer(int newestVer) {
        mNewestVer = newestVer;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the ID through Root.equals, then the package name, both counts and all three
        // versions. Two items for the same package with different counts are therefore not equal.
        if(!(o instanceof ShAppItem)) {
            return false;
        }
        ShAppItem item = (ShAppItem) o;
        if(mPkgName == null && item.getPkgName() != null) {
            return false;
        }
        return super.equals(item)
                && mPkgName.equals(item.getPkgName())
                && mNotifiedCount == item.getNotifiedCount()
                && mShouldNotifyCount == item.getShouldNotifyCount()
                && mCurrentVer == item.getCurrentVer()
                && mPreInVer == item.getPreInVer()
                && mNewestVer == item.getNewestVer();
    }

    @Override
    public int hashCode() {
        // Hashes the ID and package name joined as one string, e.g. "12" and "a.b" hash as
        // "12a.b". The counts and versions are left out, so items that are equal still get the
        // same hash.
        return (mId + mPkgName).hashCode();
    }

    private int getVersionCodeFromPM() {
        // Starts from NOTFOUND (0), which is also the result when the context is null or the
        // package lookup throws.
        int ret = NOTFOUND;
        // コンテキストnullチェック
        if (mContext == null) {
            CommonUtils.logDebug(TAG_SHAPPS + LOG_CLASS, "context is null at getVersionCodeFromPM()");
            return ret;
        }
        try {
            PackageManager pm = mContext.getPackageManager();

            // 当デバイスの機種情報を取得
            DeviceInfo info = DeviceInfo.getDeviceInfo(mContext);

            // FP デバイスの場合
            if (info.isFP()) {
                // aplication が無効になっている
                int state = pm.getApplicationEnabledSetting(mPkgName);
                // Checked only when DeviceInfo reports isFP(). A package disabled by the system,
                // by the user, or until used returns STATE_DISABLED (-1) without reading its
                // version.
                if(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED){
                    return STATE_DISABLED;
                }
            }
            // Flags 0 requests basic package info, and the package's versionCode becomes the
            // result.
            PackageInfo pInfo = pm.getPackageInfo(mPkgName, 0);
            ret = pInfo.versionCode;
        } catch (NameNotFoundException e) {
            // A missing package leaves ret at NOTFOUND, so isNotFound later reports the package as
            // absent.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * パッケージ名に対応するアプリ名をパッケージマネージャより取得する.
     * 
     * @return アプリ名。アプリが存在しない場合はnull
     */
    public String getAppNameFromPkg() {
        String appName = null;
        try {
            // Queries PackageManager on every call instead of using the stored version. Returns
            // null once the package is no longer installed.
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(mPkgName, 0);

            // アプリラベルよりアプリ名を取得
            appName = (String) pm.getApplicationLabel(pInfo.applicationInfo);
        } catch (NameNotFoundException e) {
            // すでに存在しないので、nullとする
            appName = null;
        }
        return appName;
    }

    /**
     * すでに最新のアプリかそうでないかを判断.
     * 
     * @return true..すでに最新 / false..最新ではない
     */
    public boolean isNewest() {
        // An equal version counts as newest: installed 5 with newest 5 gives true, and with newest
        // 6 gives false.
        return getCurrentVer() >= getNewestVer();
    }
    
    /**
     * 入庫可能な範囲に含まれているかを判断する.
     * 
     * @return true..含まれている / false..含まれていない
     */
    public boolean isPreInVer() {
        // The accepted range is everything up to and including mPreInVer: installed 3 with preIn 3
        // passes, installed 4 does not.
        return getCurrentVer() <= getPreInVer();
    }
    
    /**
     * 端末に対象アプリが存在していないことを判断する.
     * 
     * @return ture..存在していない
     */
    public boolean isNotFound() {
        // True both for an uninstalled package and for a null context at construction, since both
        // leave mCurrentVer at NOTFOUND.
        return getCurrentVer() == NOTFOUND;
    }
    
    /**
     * アプリがアンインストールされたのではなく、無効になっているかを判断する.
     * 
     * @return true..無効となっている / false..有効
     */
    public boolean isDisabled() {
        return getCurrentVer() == STATE_DISABLED;
    }

    /**
     * アプリのアップデートが必要かを判断する.<br>
     * FPデバイスでは、入庫チェックを行っていない.
     * 
     * @return true..アップデートが必要 / false..不要
     */
    public boolean needUpdate () {
        boolean ret = false;
        // FPデバイスの場合、入庫可能かの判断は行わず、最新バージョンのみで判断する.
        boolean isFP = DeviceInfo.getDeviceInfo(mContext).isFP();
        
        // Example off FP: installed 3, preIn 5 and newest 7 give true, while installed 6 fails
        // isPreInVer and gives false. On an FP device preIn is ignored, so both cases give true.
        if (isFP) {
            ret = 
                    // 存在しない場合 アップデート対象としない.
                    !isNotFound()
                    // 無効となっている場合 アップデート対象としない.
                 && !isDisabled()
                    // すでに最新のバージョンである場合 アップデート対象としない.
                 && !isNewest();
        } else {
            ret = 
                    // 存在しない場合 アップデート対象としない.
                    !isNotFound()
                    // 無効となっている場合 アップデート対象としない.
                 && !isDisabled()
                    // 現在のバージョンが入庫可能バージョンの範囲外と指定されている場合 アップデート対象としない.
                 && isPreInVer()
                    // すでに最新のバージョンである場合 アップデート対象としない.
                 && !isNewest();
        }
        
        return ret;
    }
    
    /**
     * アップデートを促す通知が可能かを判断する.<br>
     * アップデートが必要で、かつ、すでに通知済みの回数が、すべき回数に満たない状態かを判断
     * 
     * @return true..可能 / false..不可能
     * @see #needUpdate()
     */
    public boolean needNotifying() {
        // Example: with needUpdate true, notified 1 and should 2 give true, and once notified
        // reaches 2 the result is false. With should at 0 it is never true.
        return needUpdate() && !didNotifyEnough();
    }

    // アプリがすでに十分な回数（mShouldNotifyCount）だけ通知済みかどうかを取得
    private boolean didNotifyEnough() {
        // Uses greater-or-equal, so a notified count already past the limit still counts as
        // enough.
        return mNotifiedCount >= mShouldNotifyCount;
    }
}
