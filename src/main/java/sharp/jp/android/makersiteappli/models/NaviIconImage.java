/*
 * Pairs a content id with a BitmapDrawable, both set through the constructor and replaceable
 * later; the id is read back with getContetnId.
 */
package sharp.jp.android.makersiteappli.models;

import android.graphics.drawable.BitmapDrawable;

public class NaviIconImage {
    private String mContentId;
    private BitmapDrawable mBitmapDrawable;

    public NaviIconImage(String id, BitmapDrawable image) {
        setContentId(id);
        setBitmapDrawable(image);
    }
    
    public BitmapDrawable getBitmapDrawable() {
        return mBitmapDrawable;
    }

    public void setBitmapDrawable(BitmapDrawable bitmapDrawable) {
        mBitmapDrawable = bitmapDrawable;
    }

    /**
     * Returns the id set by the constructor or by setContentId.
     */
    public String getContetnId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }
}
