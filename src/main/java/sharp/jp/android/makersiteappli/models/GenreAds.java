package sharp.jp.android.makersiteappli.models;

/**
 * Genre ad of a category list.
 */
public class GenreAds extends Item {
    static final String LOG_TAG = "GenreAds";

    private String mCategoryName;
    private ItemImage mAdImage;
    private ItemImage mIconImage;
    private int mNewFlag;
    private String mComplement;
    private int mMembersFlag;
    private String mCopyright;
    private int mHeight;

    private int mOpenProcess;
    private String mOpenUrl;

    /**
     * Sets inherited defaults: empty strings, content type 0, archive type 2 and need-auth 2.
     * mCategoryName, mComplement and mOpenUrl stay null until set.
     */
    public GenreAds() {
        mId = "";
        mContentType = 0;
        mArchiveType = 2;
        mBinaryData = "";
        mNeedAuth = 2;
        mLastUpdate = "";
        mSubData = "";
        mTitle = "";
        mDescription = "";
        mCopyright="";
    }

    public String getOpenUrl() {
        return mOpenUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.mOpenUrl = openUrl;
    }

    public int getOpenProcess() {
        return mOpenProcess;
    }

    public void setOpenProcess(int openProcess) {
        this.mOpenProcess = openProcess;
    }

    /**
     * Gets the category name.
     * @return mCategoryName String category name.
     */
    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * Gets the banner image.
     * @return ItemImage banner image.
     */
    public ItemImage getAdImage() {
        return mAdImage;
    }

    public void setAdImage(ItemImage adImage) {
        mAdImage = adImage;
    }

    /**
     * Gets the small icon image shown in the category list.
     * @return ItemImage icon image.
     */
    public ItemImage getIconImage() {
        return mIconImage;
    }

    public void setIconImage(ItemImage iconImage) {
        mIconImage = iconImage;
    }

    /**
     * Gets the (copyright) credit data.
     * @return String Credit data.
     */
    public String getCopyright() {
        return mCopyright;
    }

    public void setCopyright(String copyright) {
        mCopyright = copyright;
    }

    /**
     * Gets the complement information.
     * @return String complement information.
     */
    public String getComplement() {
        return mComplement;
    }

    public void setComplement(String complement) {
        mComplement = complement;
    }

    /**
     * Gets the (new flag).
     * @return NewFlag new flag. <br>0 .... Other than new <br>1 .... New
     */
    public int getNewFlag() {
        return mNewFlag;
    }

    public void setNewFlag(int newFlag) {
        mNewFlag = newFlag;
    }

    /**
     * Gets members only flag.
     * @return MembersFlag members only flag. <br>0... General <br>1... Members only it
     */
    public int getMembersFlag() {
        return mMembersFlag;
    }

    public void setMembersFlag(int membersFlag) {
        mMembersFlag = membersFlag;
    }

    /**
     * Gets the height in pixels.
     * @return int height pixels.
     */
    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    public void copyToForFpPickupContent(Content fpPickupContent) {
        if (fpPickupContent == null) {
            return;
        }
        super.copyTo(fpPickupContent);
        fpPickupContent.setNewFlag(mNewFlag);
        fpPickupContent.setComplement(mComplement);
        fpPickupContent.setMembersFlag(mMembersFlag);
        fpPickupContent.setType(mContentType);
        fpPickupContent.setHeight(mHeight);
        
        // An ad image with a non-empty id becomes the thumb with kind 1. Otherwise the icon image,
        // which may be null, is used with kind 0.
        if (mAdImage != null && mAdImage.getId() != null
                && !mAdImage.getId().equals("")) {
            fpPickupContent.setThumb(mAdImage);
            fpPickupContent.setKind(1);
        } else {
            fpPickupContent.setThumb(mIconImage);
            fpPickupContent.setKind(0);
        }
    }
}
