/*
 * Response that extends HeaderReponse with one list of TopItem<Content> groups, which it stores
 * and returns by reference without checks.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;

/**
 * Response holding the list of category contents.
 */
public class BinaryContentListContent extends HeaderReponse {
    /**
     * Stays null until setCategoryContent is called.
     */
    private ArrayList<TopItem<Content>> mCategoryContents;
    
    public ArrayList<TopItem<Content>> getCategoryContent() {
        return mCategoryContents;
    }

    public void setCategoryContent(
            ArrayList<TopItem<Content>> binaryContentListContents) {
        mCategoryContents = binaryContentListContents;
    }
}
