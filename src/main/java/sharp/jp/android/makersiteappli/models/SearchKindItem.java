/*
 * Has the same shape as RecommendedCategoryItem: a category title, ID and update date, a list
 * position and a current-category flag, each with a plain accessor pair that stores values
 * unchecked.
 */
package sharp.jp.android.makersiteappli.models;

public class SearchKindItem {

	private static final long serialVersionUID = 1L;
	
	private String mSearchKindTitle; //呼出カテゴリ名
	private String mSearchKindId;    //呼出カテゴリＩＤ
	private String mLastUpdate;      //更新日付
	/**
	 * Position in the list. It reads 0 until setIndex is called.
	 */
	private int index;               //リストインデックス
	private boolean mIsFocusedOn;    //現在のカテゴリか否かのフラグ
	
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
    public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Returns the flag set by setFocusedOn. Both method names act on the one mIsFocusedOn field.
	 */
	public boolean isActive() {
		return mIsFocusedOn;
	}
	public void setFocusedOn(boolean isActive) {
		mIsFocusedOn = isActive;
	}

}
