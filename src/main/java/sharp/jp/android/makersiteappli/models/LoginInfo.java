/*
 * Holds a user's login state, credentials and profile on top of the common response header, and
 * tells registered listeners whenever the sex value is set. The constructor sets the strings to
 * empty and the point to 0, leaving the member type at -1 and the sex at null, so isOldServer is
 * false and getSex returns null until set. Listeners are registered with addSetSexListener and
 * called synchronously from setSex.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.HashSet;

public class LoginInfo extends HeaderReponse{
	// 旧サーバー:1
	private static final int OLD_SERVER = 1;
	/**
	 * -1 means no member type has been set yet; only 1 is treated as the old server.
	 */
	private int mMemberType = -1;
	private String mId;
	private String mPassword;
	private boolean mAutoLogin;
	private boolean mAutoSendMail;
	private String mTransitionalString;
	private String mSex = null;
	private boolean hasLoggedIn = false;
	/**
	 * A HashSet, so adding an equal listener twice keeps one entry, and the call order in setSex
	 * is not defined. This class has no way to remove a listener, so each one stays for this
	 * object's life.
	 */
	private HashSet<SetSexListener> mSetSexListeners = new HashSet<SetSexListener>();
	private String mNickName;
	private int mPoint;
	private String mBYMD;
	private String mZip;
	private String mAccessToken;
	private String mExpireDate;

	public LoginInfo() {
		mId = "";
		mPassword = "";
		mAutoLogin = false;
		mAutoSendMail = false;
		mTransitionalString = "";
		mAccessToken = "";
		mExpireDate = "";
		mNickName = "";
		mPoint = 0;
		mBYMD = "";
		mZip = "";
		hasLoggedIn = false;
	}

	public boolean isOldServer() {
		return mMemberType == OLD_SERVER;
	}
	
	public void setHasLoggedIn(boolean hasLoggedIn) {
		this.hasLoggedIn = hasLoggedIn;
	}
	
	public boolean hasLoggedin() {
		return hasLoggedIn;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public boolean isAutoLogin() {
		return mAutoLogin;
	}

	public void setAutoLogin(boolean mAutoLogin) {
		this.mAutoLogin = mAutoLogin;
	}

	public boolean isAutoSendMail() {
		return mAutoSendMail;
	}

	public void setAutoSendMail(boolean mAutoSendMail) {
		this.mAutoSendMail = mAutoSendMail;
	}

	public int getMemberType() {
		return mMemberType;
	}

	public void setMemberType(int mMemberType) {
		this.mMemberType = mMemberType;
	}

	public String getTransitionalString() {
		return mTransitionalString;
	}

	public void setTransitionalString(String mTransitionalString) {
		this.mTransitionalString = mTransitionalString;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String sex) {
		// The argument must not be null, or sex.equals throws NullPointerException. An empty
		// string is stored as "3", any other value as is; every listener is then told the stored
		// value, even when it has not changed.
		if(sex.equals("")){
			mSex = "3";			
		}else{	
			mSex = sex;
		}
		for (SetSexListener listener : mSetSexListeners) {
			listener.onSetSex(mSex);
		}
	}

	public void addSetSexListener(SetSexListener listener) {
		if (listener == null) {
			return;
		}
		mSetSexListeners.add(listener);
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public int getPoint() {
		return mPoint;
	}

	public void setPoint(int point) {
		this.mPoint = point;
	}

	public String getBYMD() {
		return mBYMD;
	}

	public void setBYMD(String string) {
		this.mBYMD = string;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		this.mZip = zip;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	public String getExpireDate() {
		return mExpireDate;
	}

	public void setExpireDate(String expireDate) {
		this.mExpireDate = expireDate;
	}

	public static interface SetSexListener {
		void onSetSex(String sex);
	}
}
