/*
 * Records one scoring event as a content ID and a scoring date. Both setters turn null into an
 * empty string, and both getters do the same, so callers never receive null.
 */
package sharp.jp.android.makersiteappli.models;

public class ScoringHistory {
	private String mContentId;	//コンテンツID
	private String mScoringDate;	//採点日時
	
	 /** コンテンツIDを取得 */
    public String getContentId() {
        return mContentId != null ? mContentId : "";
    }
    /** コンテンツIDを設定 */
    public void setContentId(String in) {
    	mContentId = in!=null ? in : "";
    }
    
    /** 採点日時を取得 */
    public String getScoringDate() {
        return mScoringDate != null ? mScoringDate : "";
    }
    /** 採点日時を設定 */
    public void setScoringDate(String in) {
    	mScoringDate = in!=null ? in : "";
    }
}
