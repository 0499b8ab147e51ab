/*
 * Item subtype holding a category name and a list of Content, both stored and returned as plain
 * references. The name field is protected, so subclasses can read and write it directly.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;

/**
 * Category with its name and contents.
 */
public class Category extends Item {
    protected String mCategoryName;
    private ArrayList<Content> mContents;
    
    public ArrayList<Content> getContents() {
        return mContents;
    }

    public void setContents(ArrayList<Content> subDataContents) {
        mContents = subDataContents;
    }

    /**
     * Name of the category.
     * @return String
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }
    
    
}
