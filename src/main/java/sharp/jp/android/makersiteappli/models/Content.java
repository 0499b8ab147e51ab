/*
 * Item subtype holding the list-level fields of one content entry: kind, rank, flags, complement,
 * group, publish data, badge image and genre. isSameWith treats two entries as the same when both
 * id and lastUpdate match, so a changed lastUpdate marks a held copy as stale. copyTo first lets
 * Item copy its own fields, then pushes every field declared here into the target.
 */
package sharp.jp.android.makersiteappli.models;

import android.text.TextUtils;

/**
 * Basic information of a content.
 */
public class Content extends Item {
    private int mKind;
    private int mHeight;
    private int mRank;
    private int mNewFlag;
    private int mUpdownFlag;
    /**
     * Starts as an empty string, while the other String fields here, mGroupId and
     * mDerivDatetimeEnd, start as null.
     */
    private String mComplement = "";
    private int mSex;
    private String mGroupId;
    private int mMembersFlag;
    private String mDerivDatetimeEnd;
    private int mUseFlag;
    private int mPublishDate;
    private ItemImage mBadgeImage;
    private int mPublishFlag;
    private int mGenreId;

    /**
     * To get the kind of the content.
     * @return int kind.
     */
    public int getKind() {
        return mKind;
    }

    public void setKind(int kind) {
        mKind = kind;
    }

    /**
     * Overrides Item's height accessors so the value lives in this class's own mHeight field.
     */
    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * The ranking of the content
     * @return ranking of the content
     */
    public int getRank() {
        return mRank;
    }

    public void setRank(int rank) {
        mRank = rank;
    }

    /**
     * New flag of the content
     * @return 0... Common
     *         1... New
     */
    public int getNewFlag() {
        return mNewFlag;
    }

    public void setNewFlag(int newFlag) {
        mNewFlag = newFlag;
    }

    /**
     * Up/down flag of the content
     * @return UpdownFlag
     */
    public int getUpdownFlag() {
        return mUpdownFlag;
    }

    public void setUpdownFlag(int updownFlag) {
        mUpdownFlag = updownFlag;
    }

    public String getComplement() {
        return mComplement;
    }

    public void setComplement(String complement) {
        mComplement = complement;
    }

    public int getSex() {
        return mSex;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public int getMembersFlag() {
        return mMembersFlag;
    }

    public void setMembersFlag(int membersFlag) {
        mMembersFlag = membersFlag;
    }

    public String getDerivDatetimeEnd() {
        return mDerivDatetimeEnd;
    }

    public void setDerivDatetimeEnd(String derivDatetimeEnd) {
        mDerivDatetimeEnd = derivDatetimeEnd;
    }

    public int getUseFlag() {
        return mUseFlag;
    }

    public void setUseFlag(int useFlag) {
        mUseFlag = useFlag;
    }

    @Override
    public void setGenreId(int genre) {
        mGenreId = genre;
        return;
    }
    
    @Override
    public int getGenreId() {
        return mGenreId;
    }
    
    public void setPublishFlag(int flag) {
        mPublishFlag = flag;
    }
    
    public int getPublishFlag() {
        return mPublishFlag;
    }
    
    public void setPublishDate(int publishDate) {
        mPublishDate = publishDate;
    }
    
    public int getPublishDate() {
        return mPublishDate;
    }
    
    public void setBadgeImage(ItemImage badgeImage) {
        mBadgeImage = badgeImage;
    }
    
    public ItemImage getBadgeImage() {
        return mBadgeImage;
    }

    /**
     * A null argument gives false. TextUtils.equals treats two nulls as equal, so two contents
     * whose id and lastUpdate are both null count as the same.
     */
    public boolean isSameWith(Content content) {
        if (content == null) {
            return false;
        }
        
        return TextUtils.equals(content.getId(), mId)
                && TextUtils.equals(content.getLastUpdate(), mLastUpdate);
    }
    
    /**
     * The Item fields are copied by super.copyTo before the fields below. mBadgeImage is passed as
     * the same reference, so both objects then share one ItemImage.
     */
    public void copyTo(Content content) {
        super.copyTo(content);
        content.setKind(mKind);
        content.setHeight(mHeight);
        content.setRank(mRank);
        content.setNewFlag(mNewFlag);
        content.setUpdownFlag(mUpdownFlag);
        content.setComplement(mComplement);
        content.setSex(mSex);
        content.setGroupId(mGroupId);
        content.setMembersFlag(mMembersFlag);
        content.setUseFlag(mUseFlag);
        content.setDerivDatetimeEnd(mDerivDatetimeEnd);
        content.setGenreId(mGenreId);
        content.setPublishFlag(mPublishFlag);
        content.setPublishDate(mPublishDate);
        content.setBadgeImage(mBadgeImage);
        content.setScoringTarget(mScoringTarget);
    }
}
