package sharp.jp.android.makersiteappli.models;

/**
 * Ad item.
 */
public class Ad extends Item {
    /**
     * Title color starts as an empty string, so getTitleColor returns "" rather than null until a
     * setter stores something else. The three state images have no default and stay null until
     * set.
     */
    private String mTitleColor = "";
    private ItemImage mNormalImage;
    private ItemImage mFocusedImage;
    private ItemImage mPressedImage;

    public String getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(String titleColor) {
        mTitleColor = titleColor;
    }

    /**
     * Image of the item in the normal state.
     * @return image data of the normal state
     */
    public ItemImage getNormalImage() {
        return mNormalImage;
    }

    public void setNormalImage(ItemImage normalImage) {
        mNormalImage = normalImage;
    }

    /**
     * Image of the item in the focused state.
     * @return image data of the focused state
     */
    public ItemImage getFocusedImage() {
        return mFocusedImage;
    }

    public void setFocusedImage(ItemImage focusedImage) {
        mFocusedImage = focusedImage;
    }

    /**
     * Image of the item in the pressed state.
     * @return image data of the pressed state
     */
    public ItemImage getPressedImage() {
        return mPressedImage;
    }

    public void setPressedImage(ItemImage pressedImage) {
        mPressedImage = pressedImage;
    }
}
