/*
 * Response model that extends HeaderReponse with two last-update strings, one for info and one for
 * layout, plus the TopScreenContent. Each getter returns exactly the reference its setter last
 * stored, with no checks.
 */
package sharp.jp.android.makersiteappli.models;

public class RootScreenContent extends HeaderReponse {
    
    private String mInfoLastUpdate;
    private String mLayoutLastUpdate;
    private TopScreenContent mTopScreenContent;
    
    public String getInfoLastUpdate() { return mInfoLastUpdate; }

    public void setInfoLastUpdate(String infoLastUpdate) {
        this.mInfoLastUpdate = infoLastUpdate;
    }

    public String getLayoutLastUpdate() {
        return mLayoutLastUpdate;
    }

    public void setLayoutLastUpdate(String layoutLastUpdate) {
        this.mLayoutLastUpdate = layoutLastUpdate;
    }

    public TopScreenContent getTopScreenContent() { return mTopScreenContent; }

    public void setTopScreenContent(TopScreenContent topScreenContent) {
        this.mTopScreenContent = topScreenContent;
    }
}
