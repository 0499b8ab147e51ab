/*
 * Flat holder for one search-category row. It combines a category title and ID, a hierarchy
 * number, an example ID and title, a keyword ID and text, and an update date. Each field has its
 * own accessor pair with no validation, so a field that was never set reads as null, or as 0 for
 * the hierarchy number. SearchProfile carries the same data nested, with lists of examples and
 * keywords instead of single values.
 */
package sharp.jp.android.makersiteappli.models;

public class SearchKind {

    private String mSearchKindTitle;    //呼出カテゴリ名
    private String mSearchKindId;       //呼出カテゴリＩＤ
    /**
     * Stored as an int with no range check, so any value, including a negative one, is kept
     * exactly as given.
     */
    private int mHierarchyNo;           //階層番号
    private String mExampleId;          //呼出例ＩＤ
    private String mExampleTitle;       //呼出例名
    private String mKeywordId;          //キーワードＩＤ
    private String mKeywordText;        //キーワードテキスト
    private String mLastUpdate;         //更新日付
    
    /** 呼出カテゴリ名を取得 */
    public String getSearchKindTitle() {
        return mSearchKindTitle;
    }
    /** 呼出カテゴリ名を設定 */
    public void setSearchKindTitle(String mSearchKindTitle) {
        this.mSearchKindTitle = mSearchKindTitle;
    }
    /** 呼出カテゴリマスタIDを取得 */
    public String getSearchKindId() {
        return mSearchKindId;
    }
    /** 呼出カテゴリマスタIDを設定 */
    public void setSearchKindId(String mSearchKindId) {
        this.mSearchKindId = mSearchKindId;
    }
    /** 更新日時を取得 */
    public String getLastUpdate() {
        return mLastUpdate;
    }
    /** 更新日時を設定 */
    public void setLastUpdate(String mLastUpdate) {
        this.mLastUpdate = mLastUpdate;
    }
    /** 呼出例ＩＤを取得 */
    public String getExampleId() {
        return mExampleId;
    }
    /** 呼出例ＩＤを設定 */
    public void setExampleId(String mExampleId) {
        this.mExampleId = mExampleId;
    }
    /** 呼出例名を取得 */
    public String getExampleTitle() {
        return mExampleTitle;
    }
    /** 呼出例名を設定 */
    public void setExampleTitle(String mExampleTitle) {
        this.mExampleTitle = mExampleTitle;
    }
    /** キーワードＩＤを取得 */
    public String getKeywordId() {
        return mKeywordId;
    }
    /** キーワードＩＤを設定 */
    public void setKeywordId(String mKeywordId) {
        this.mKeywordId = mKeywordId;
    }
    /** キーワードテキストを取得 */
    public String getKeywordText() {
        return mKeywordText;
    }
    /** キーワードテキストを設定 */
    public void setKeywordText(String mKeywordText) {
        this.mKeywordText = mKeywordText;
    }
    /** 階層番号を取得 */
    public int getHierarchyNo() {
        return mHierarchyNo;
    }
    /** 階層番号を設定 */
    public void setHierarchyNo(int mHierarchyNo) {
        this.mHierarchyNo = mHierarchyNo;
    }
}
