/*
 * Common base for parsed server responses: the access result, an error code, a response-wide
 * update time, an untyped contents object and three app index values (title, app URL, web URL).
 * Subclasses such as GenreScreenContent, LoginInfo and PointContentData add their own fields on
 * top.
 */
package sharp.jp.android.makersiteappli.models;

/**
 * ヘッダ部分の返り値 <br>
 */
public class HeaderReponse {

    /**
     * An int, so it reads 0 until setAccessResult is called.
     */
    private int mAccessResult; // アクセス結果
    private String mErrorCode; // エラーコード
    private String mLastUpdate; // 全体の時刻
    /**
     * Typed as Object, so readers must cast it to whatever type the setting code stored.
     */
    private Object mContents; // コンテンツ
    private String mAppIndexWebUrl;
    private String mAppIndexAppUrl;
    private String mAppIndexTitle;

    public int getAccessResult() {
        return mAccessResult;
    }

    public void setAccessResult(int accessResult) {
        this.mAccessResult = accessResult;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }


	public String getLastUpdate() {
		return mLastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		mLastUpdate = lastUpdate;
	}

	public Object getContents() {
		return mContents;
	}
	
	public void setContents(Object mContents) {
		this.mContents = mContents;
	}

    public String getAppIndexTitle() {
        return mAppIndexTitle;
    }
    
    public void setAppIndexTitle(String appIndexTitle) {
        mAppIndexTitle = appIndexTitle;
    }
    
    public String getAppIndexAppUrl() {
        return mAppIndexAppUrl;
    }
    
    public void setAppIndexAppUrl(String appIndexAppUrl) {
        mAppIndexAppUrl = appIndexAppUrl;
    }
    
    public String getAppIndexWebUrl() {
        return mAppIndexWebUrl;
    }
    
    public void setAppIndexWebUrl(String appIndexWebUrl) {
        mAppIndexWebUrl = appIndexWebUrl;
    }
}
