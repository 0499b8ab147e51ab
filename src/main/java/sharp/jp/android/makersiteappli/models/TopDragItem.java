/*
 * Extends Item with a new flag, an update flag, a content last-update string and three ItemImage
 * states (normal, focus and press). Beyond plain accessors, clearCacheImageData removes the cached
 * image files for the inherited thumbnail and the three states. isSameWith and hasNewMarkNew both
 * compare the inherited mLastUpdate with another item's getLastUpdate(), but they handle null
 * differently.
 */
package sharp.jp.android.makersiteappli.models;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class TopDragItem extends Item
{
    private static final long serialVersionUID = 1L;

    protected int       mNewFlag;
    protected ItemImage mNormalImage;
    protected ItemImage mFocusImage;
    protected ItemImage mPressImage;
    protected int       mUpdateFlag;
    protected String    mContentLastUpdate;

    public int getNewFlag()
    {
        return mNewFlag;
    }

    public void setNewFlag(int newFlag)
    {
        this.mNewFlag = newFlag;
    }

    public ItemImage getNormalImage()
    {
        return mNormalImage;
    }

    public void setNormalImage(ItemImage normalImage)
    {
        this.mNormalImage = normalImage;
    }

    public ItemImage getFocusImage()
    {
        return mFocusImage;
    }

    public void setFocusImage(ItemImage focusImage)
    {
        this.mFocusImage = focusImage;
    }

    public ItemImage getPressImage()
    {
        return mPressImage;
    }

    public void setPressImage(ItemImage mPressImage)
    {
        this.mPressImage = mPressImage;
    }

    public int getUpdateFlag()
    {
        return mUpdateFlag;
    }

    public void setUpdateFlag(int updateFlag)
    {
        this.mUpdateFlag = updateFlag;
    }

    public String getContentLastUpdate()
    {
        return mContentLastUpdate;
    }

    public void setContentLastUpdate(String contentLastUpdate)
    {
        this.mContentLastUpdate = contentLastUpdate;
    }

    /**
     * Each cached file is named by the decimal hashCode of its image path inside the top-item
     * cache folder, so a path hashing to -1234 maps to the file "-1234" there. The thumbnail,
     * normal, focus and press files are removed in that order, and each of the four images must be
     * set, or a NullPointerException stops the later deletions. File.delete() signals failure only
     * by returning false, which is ignored, so an absent file is not an error.
     */
    @Override
    public void clearCacheImageData(Context context)
    {
        String pathName = Constants.getSdcardCacheTopItemFolder(context)
                + File.separator + mThumb.getPath().hashCode();
        File f = new File(pathName);
        f.delete();

        pathName = Constants.getSdcardCacheTopItemFolder(context)
                + File.separator + mNormalImage.getPath().hashCode();
        f = new File(pathName);
        f.delete();
        pathName = Constants.getSdcardCacheTopItemFolder(context)
                + File.separator + mFocusImage.getPath().hashCode();
        f = new File(pathName);
        f.delete();

        pathName = Constants.getSdcardCacheTopItemFolder(context)
                + File.separator + mPressImage.getPath().hashCode();
        f = new File(pathName);
        f.delete();
    }

    /**
     * True only when target is non-null and both last-update strings match under TextUtils.equals,
     * which also treats two nulls as a match; no other field is compared.
     */
    public boolean isSameWith(TopDragItem target)
    {
        boolean result = false;
        if (target == null)
        {
            result = false;
        }
        else if (!TextUtils.equals(mLastUpdate, target.getLastUpdate()))
        {
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * True when the two last-update strings differ; compareTo is used, so target, this item's
     * mLastUpdate and the target's value must all be non-null or a NullPointerException is thrown.
     */
    public boolean hasNewMarkNew(TopDragItem target)
    {
        return (this.mLastUpdate.compareTo(target.getLastUpdate()) != 0);
    }
}
