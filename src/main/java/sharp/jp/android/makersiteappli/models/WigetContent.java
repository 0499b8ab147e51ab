package sharp.jp.android.makersiteappli.models;

/**
 * Content Entity.
 * 
 */
public class WigetContent {
    
    /**
     * Fields are protected, so subclasses can read and write them directly without the setters.
     * None of the setters here checks its input, so every value is stored as given.
     */
    protected String mContentId;
    
    protected int mContentType;
    
    protected int mArchiveType;
    
    protected String mBinaryData;
    
    protected String mSavePath;
    
    protected int mNeedAuth;
    
    /**
     * Any gift point is kept here, including zero or negative. TransitionObject.setGiftPoint
     * ignores values below 1, so copying 0 across leaves -1 there.
     */
    protected int mGiftPoint;
    
    /**
     * The genre id is an int here, while TransitionObject keeps it as a String. Passing it across
     * needs a conversion, and an unset id reads 0, not the empty string.
     */
    protected int mGenreId;
    
    protected String mSubData;
    
    protected String mContentTitle;
    
    protected String mContentComplement;
    
    protected String mContentDescription;
    
    /**
     * Kept as text; no date parsing or comparison happens in this class.
     */
    protected String mLastUpdate;

    protected String mImagePath;
    
    protected String mImageLastUpdate;
    
    protected String mImageId;
    //異性制限 
    protected int mSex;
    //コンテンツ種別
    protected int mContentKind;
    //公式アカウント係り.主催者ID
    protected String mGroupId;
    //公式アカウント係り.会員フラグ
    protected int mMembersFlag;
    //公開期間フラグ
    protected int mPublishFlg;
    //公開期間開始
    protected String mPublishStart;
    //公開期間終了
    protected String mPublishEnd;
    //公開期間動作種別
    protected int mUesFlg;


    /**
     * @return the genreId
     */
    public int getGenreId() {
        // Returns 0 when the genre id was never set.
        return this.mGenreId;
    }
    
    /**
     * @param genreId the genreId to set
     */
    public void setGenreId(int genreId) {
        this.mGenreId = genreId;
    }
    
    /**
     * @return the mContentId
     */
    public String getContentId() {
        return mContentId;
    }

    /**
     * @param contentId the mContentId to set
     */
    public void setContentId(String contentId) {
        this.mContentId = contentId;
    }

    /**
     * @return the mContentType
     */
    public int getContentType() {
        return mContentType;
    }

    /**
     * @param contentType the mContentType to set
     */
    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }

    /**
     * @return the archiveType
     */
    public int getArchiveType() {
        return this.mArchiveType;
    }
    /**
     * @param archiveType the archiveType to set
     */
    public void setArchiveType(int archiveType) {
        this.mArchiveType = archiveType;
    }
        
    /**
     * @return the mBinaryData
     */
    public String getBinaryData() {
        return mBinaryData;
    }

    /**
     * @param binaryData the mBinaryData to set
     */
    public void setBinaryData(String binaryData) {
        this.mBinaryData = binaryData;
    }

    /**
     * @return the savePath
     */
    public String getSavePath() {
        return this.mSavePath;
    }
    /**
     * @param savePath the savePath to set
     */
    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }
    /**
     * @return the needAuth
     */
    public int getNeedAuth() {
        return this.mNeedAuth;
    }
    
    public int getGiftPoint() {
        return this.mGiftPoint;
    }
    
    public void setGiftPoint(int giftPoint) {
        this.mGiftPoint = giftPoint;
    }
    
    /**
     * @param needAuth the needAuth to set
     */
    public void setNeedAuth(int needAuth) {
        this.mNeedAuth = needAuth;
    }
    
    /**
     * @return the mLastUpdate
     */
    public String getLastUpdate() {
        return mLastUpdate;
    }

    /**
     * @param lastUpdate the mLastUpdate to set
     */
    public void setLastUpdate(String lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }

    /**
     * @return the mSubData
     */
    public String getSubData() {
        return mSubData;
    }

    /**
     * @param subData the mSubData to set
     */
    public void setSubData(String subData) {
        this.mSubData = subData;
    }

    /**
     * @return the mImageId
     */
    public String getImageId() {
        return this.mImageId;
    }

    /**
     * @param imageId the mImageId to set
     */
    public void setImageId(String imageId) {
        this.mImageId = imageId;
    }

    /**
     * @return the mImagePath
     */
    public String getImagePath() {
        return mImagePath;
    }

    /**
     * @param imagePath the mImagePath to set
     */
    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    /**
     * @return the mImageLastUpdate
     */
    public String getImageLastUpdate() {
        return mImageLastUpdate;
    }

    /**
     * @param imageLastUpdate the mImageLastUpdate to set
     */
    public void setImageLastUpdate(String imageLastUpdate) {
        this.mImageLastUpdate = imageLastUpdate;
    }

    /**
     * @return the mContentTitle
     */
    public String getContentTitle() {
        return mContentTitle;
    }

    /**
     * @param contentTitle the mContentTitle to set
     */
    public void setContentTitle(String contentTitle) {
        this.mContentTitle = contentTitle;
    }

    /**
     * @return the ContentDescription
     */
    public String getContentDescription() {
        return this.mContentDescription;
    }

    /**
     * @param contentDescription the mContentDescription to set
     */
    public void setContentDescription(String contentDescription) {
        this.mContentDescription = contentDescription;
    }

    /**
     * @return the mContentComplement
     */
    public String getContentComplement() {
        return this.mContentComplement;
    }

    /**
     * @param contentComplement the mContentComplement to set
     */
    public void setContentComplement(String contentComplement) {
        this.mContentComplement = contentComplement;
    }

    /**
     * @return the contentKind
     */
    public int getContentKind() {
        return this.mContentKind;
    }

    /**
     * @param contentKind the contentKind to set
     */
    public void setContentKind(int contentKind) {
        // Same int kind that TransitionObject accepts in its constructor taking contentKind.
        this.mContentKind = contentKind;
    }

    /**
     * @return the sex
     */
    public int getSex() {
        return this.mSex;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(int sex) {
        this.mSex = sex;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return this.mGroupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    /**
     * @return the membersFlag
     */
    public int getMembersFlag() {
        return this.mMembersFlag;
    }

    /**
     * @param membersFlag the membersFlag to set
     */
    public void setMembersFlag(int membersFlag) {
        this.mMembersFlag = membersFlag;
    }

    /**
     * @return the publishStart
     */
    public String getPublishStart() {
        // Stored as text without parsing.
        return this.mPublishStart;
    }

    /**
     * @param publishStart the publishStart to set
     */
    public void setPublishStart(String publishStart) {
        this.mPublishStart = publishStart;
    }

    /**
     * @return the publishEnd
     */
    public String getPublishEnd() {
        return this.mPublishEnd;
    }

    /**
     * @param publishEnd the publishEnd to set
     */
    public void setPublishEnd(String publishEnd) {
        // No range check against the start, so an end earlier than the start is stored unchanged.
        this.mPublishEnd = publishEnd;
    }

    /**
     * @return the uesFlg
     */
    public int getUesFlg() {
        return this.mUesFlg;
    }

    /**
     * @param uesFlg the uesFlg to set
     */
    public void setUesFlg(int uesFlg) {
        this.mUesFlg = uesFlg;
    }

    /**
     * @return the publishFlg
     */
    public int getPublishFlg() {
        return this.mPublishFlg;
    }

    /**
     * @param publishFlg the publishFlg to set
     */
    public void setPublishFlg(int publishFlg) {
        this.mPublishFlg = publishFlg;
    }

}
