/*
 * Generic holder for a list of contents on top of Root; the list is null until setContents is
 * called.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;

public class WigetContentsData<T> extends Root{
    private ArrayList<T> mContents;

    public ArrayList<T> getContents() {
        return mContents;
    }

    public void setContents(ArrayList<T> mContents) {
        this.mContents = mContents;
    }

    /**
     * Returns 0 whatever the list holds.
     */
    public int getContentId() {
        return 0;
    }
 

}
