/*
 * Response that extends HeaderReponse with a single ContentDetail, which is null until
 * setContentDetail stores it.
 */
package sharp.jp.android.makersiteappli.models;

/**
 * Response holding the detail of a content.
 */
public class DetailScreenContent extends HeaderReponse {
    private ContentDetail mContentDetail;
    
    public ContentDetail getContentDetail() {
        return mContentDetail;
    }

    public void setContentDetail(
            ContentDetail contentDetail) {
        mContentDetail = contentDetail;
    }
    
}
