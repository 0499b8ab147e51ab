/*
 * Holds the parameters of a content-list request on top of the HeaderRequest fields, and each
 * value is read and written through its own getter and setter. Every setter stores its argument
 * exactly as passed, with no validation, trimming or conversion. Nothing in the class enforces
 * which values must be set before the request is used, or in what order.
 */
package sharp.jp.android.makersiteappli.so;

import sharp.jp.android.makersiteappli.models.HeaderRequest;

/**
 * コンテンツリスト取得リクエスト情報を生成するクラス
 */
public class ContentListRequest extends HeaderRequest {

    // ログイン状態
    private String mLoginFlag;

    /**
     * Kept as a String like the login flag, so whatever encoding the caller chooses is passed
     * through untouched.
     */
    private String mSex;

    private String mGenreId;
    private String mCategoryId;
    private String mListType;
    private String mViewType;
    private String mContainPr;

    /**
     * The paging window is a start position plus an item count; both are primitive ints and read
     * as 0 until their setters are called.
     */
    private int mStartPosition;
    private int mLength;

    /**
     * The search values and the last-update marker are nullable Strings that stay null unless set.
     */
    private String mSearchWord;
    private String mSearchId;
    private String mLastUpdate;

    private String mContainAd; // コンテンツリスト取得広告付きフラグ

    /**
     * mSexを取得
     *
     * @return mSex
     */
    public String getSex() {
        return mSex;
    }


    /**
     * mLoginFlagを取得
     *
     * @return mLoginFlag
     */
    public String getLoginFlag() {
        return mLoginFlag;
    }


    /**
     * mSexを設定
     *
     * @param pSex mSex
     */
    public void setSex(String pSex) {
        mSex = pSex;
    }


    /**
     * mLoginFlagを設定
     *
     * @param pLoginFlag mLoginFlag
     */
    public void setLoginFlag(String pLoginFlag) {
        mLoginFlag = pLoginFlag;
    }

    /**
     * ジャンルIDを取得
     *
     * @return ジャンルID
     */
    public String getGenreId() {
        return mGenreId;
    }

    /**
     * ジャンルIDを設定
     *
     * @param pGenreId ジャンルID
     */
    public void setGenreId(String pGenreId) {
        mGenreId = pGenreId;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String pCategoryId) {
        mCategoryId = pCategoryId;
    }

    public String getListType() {
        return mListType;
    }

    public void setListType(String pListType) {
        mListType = pListType;
    }

    public String getViewType() {
        return mViewType;
    }

    public void setViewType(String pViewType) {
        mViewType = pViewType;
    }

    public String getContainPr() {
        return mContainPr;
    }

    public void setContainPr(String pContainPr) {
        mContainPr = pContainPr;
    }

    public int getStartPosition() {
        return mStartPosition;
    }

    public void setStartPosition(int pPosition) {
        mStartPosition = pPosition;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int pLength) {
        mLength = pLength;
    }

    public String getSearchWord() {
        return mSearchWord;
    }

    public void setSearchWord(String pSearchWord) {
        mSearchWord = pSearchWord;
    }

    public String getSearchId() {
        return mSearchId;
    }

    /**
     * The parameter name differs from the field, but the value is stored unchanged in mSearchId.
     */
    public void setSearchId(String pdId) {
        mSearchId = pdId;
    }

    public String getLastUpdate() {
        return mLastUpdate;
    }

    public void setLastUpdate(String pLastUpdate) {
        mLastUpdate = pLastUpdate;
    }

    public String getContainAd() {
        return mContainAd;
    }

    public void setContainAd(String containAd) {
        this.mContainAd = containAd;
    }
}
