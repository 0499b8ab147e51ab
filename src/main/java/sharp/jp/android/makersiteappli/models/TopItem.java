/*
 * Groups a list of elements of type T with the display data shown alongside them: size, kind,
 * position, type, titles, description, content type, binary data and a last-update string. Apart
 * from accessors, only equals and hashCode do any work. equals runs super.equals, then compares
 * the scalar fields, the string fields and the items list. hashCode mixes a subset of the fields
 * equals checks, so equal groups share a hash as long as the superclass's own equals and hashCode
 * agree.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;

public class TopItem<T> extends Root
{
    private static final long serialVersionUID = 1L;

    private final String      LOG_TAG          = "TopItem";

    /**
     * TopScreenContent reads this as a layout width: 0 is counted as a full tile or banner and 1
     * as a half one.
     */
    private int               mSize;
    private int               mContentKind;
    /**
     * Compared element by element in equals; TopScreenContent flattens these lists with addAll,
     * which needs them to be non-null.
     */
    private ArrayList<T>      mItems;

    private int               mPosition;
    private int               mType;
    private String            mContentTitle;
    private String            mLinkTitle;
    private String            mContentDescription;
    private int               mContentType;
    private String            mContentBinaryData;
    /**
     * Exposed as getContentLastUpdate/setContentLastUpdate and, like mContentKind, left out of
     * both equals and hashCode.
     */
    private String            mLastUpdate;

    public int getSize()
    {
        return mSize;
    }

    public void setSize(int mSize)
    {
        this.mSize = mSize;
    }

    public int getContentKind()
    {
        return mContentKind;
    }

    public void setContentKind(int mContentKind)
    {
        this.mContentKind = mContentKind;
    }

    public ArrayList<T> getItems()
    {
        return mItems;
    }

    public void setItems(ArrayList<T> mItems)
    {
        this.mItems = mItems;
    }

    public int getPosition()
    {
        return mPosition;
    }

    public void setPosition(int mPosition)
    {
        this.mPosition = mPosition;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int mType)
    {
        this.mType = mType;
    }

    public String getContentTitle()
    {
        return mContentTitle;
    }

    public void setContentTitle(String mContentTitle)
    {
        this.mContentTitle = mContentTitle;
    }

    public String getLinkTitle()
    {
        return mLinkTitle;
    }

    public void setLinkTitle(String mLinkTitle)
    {
        this.mLinkTitle = mLinkTitle;
    }

    public String getContentDescription()
    {
        return mContentDescription;
    }

    public void setContentDescription(String mContentDescription)
    {
        this.mContentDescription = mContentDescription;
    }

    public int getContentType()
    {
        return mContentType;
    }

    public void setContentType(int mContentType)
    {
        this.mContentType = mContentType;
    }

    public String getContentBinaryData()
    {
        return mContentBinaryData;
    }

    public void setContentBinaryData(String mContentBinaryData)
    {
        this.mContentBinaryData = mContentBinaryData;
    }

    public String getContentLastUpdate()
    {
        return mLastUpdate;
    }

    public void setContentLastUpdate(String mLastUpdate)
    {
        this.mLastUpdate = mLastUpdate;
    }

    /**
     * Returns on the first mismatch. Each string field and the list use the same null-safe
     * pattern: two nulls match, while one null against a value does not. Groups that differ only
     * in mContentKind or the last-update string compare equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!super.equals(o))
        {
            return false;
        }

        // Generic type arguments are erased at run time, so the check covers only the raw type;
        // groups with different T but equal fields can still compare equal.
        if (!(o instanceof TopItem<?>))
        {
            return false;
        }

        TopItem<?> other = (TopItem<?>) o;

        if (mSize != other.getSize())
        {
            return false;
        }
        if (mPosition != other.getPosition())
        {
            return false;
        }
        if (mType != other.getType())
        {
            return false;
        }
        if (mContentTitle != null)
        {
            if (!mContentTitle.equals(other.getContentTitle()))
            {
                return false;
            }
        }
        else if (other.getContentTitle() != null)
        {
            return false;
        }

        if (mLinkTitle != null)
        {
            if (!mLinkTitle.equals(other.getLinkTitle()))
            {
                return false;
            }
        }
        else if (other.getLinkTitle() != null)
        {
            return false;
        }

        if (mContentDescription != null)
        {
            if (!mContentDescription.equals(other.getContentDescription()))
            {
                return false;
            }
        }
        else if (other.getContentDescription() != null)
        {
            return false;
        }

        if (mContentType != other.getContentType())
        {
            return false;
        }

        if (mContentBinaryData != null)
        {
            if (!mContentBinaryData.equals(other.getContentBinaryData()))
            {
                return false;
            }
        }
        else if (other.getContentBinaryData() != null)
        {
            return false;
        }

        // ArrayList.equals compares size and then each element in order, so the same items in a
        // different order make the groups unequal.
        if (mItems != null)
        {
            if (!mItems.equals(other.getItems()))
            {
                return false;
            }
        }
        else if (other.getItems() != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Starts at 17 and, for each field, multiplies by 31 and adds its hash. With super.hashCode()
     * 0, size 1, position 2, type 3 and both reference fields null, ret runs 17, 527, 16338,
     * 506480, 15700883, 486727373, then wraps past the int range to -2091320621.
     */
    @Override
    public int hashCode()
    {
        int ret = 17;
        ret = 31 * ret + super.hashCode();
        ret = 31 * ret + mSize;
        ret = 31 * ret + mPosition;
        ret = 31 * ret + mType;
        // A null field still multiplies by 31, so it shifts the later fields the same way a zero
        // hash would.
        if (mContentTitle != null)
        {
            ret = 31 * ret + mContentTitle.hashCode();
        }
        else
        {
            ret = 31 * ret;
        }
        if (mItems != null)
        {
            ret = 31 * ret + mItems.hashCode();
        }
        else
        {
            ret = 31 * ret;
        }
        return ret;
    }

}
