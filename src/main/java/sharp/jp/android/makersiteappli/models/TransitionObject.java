/*
 * Carries the details of one content item (ids, name, data strings, content type, auth flag, gift
 * point, scoring target) from one screen step to the next, and implements Serializable so it can
 * go through Java serialization. Each constructor first loads the same defaults (trigger type 1,
 * item type -1, position -1, gift point -1, empty genre title) and then copies its arguments over
 * them, so fields a constructor has no argument for keep those defaults. Gift point goes through
 * setGiftPoint, which keeps -1 unless the value is positive. The last two constructors chain to
 * shorter ones and then patch item type and position.
 */
package sharp.jp.android.makersiteappli.models;

import java.io.Serializable;

public class TransitionObject implements Serializable {
    // Serial version ID.
    private static final long serialVersionUID = 1L;
    // Current trigger type.
    private int mTriggerType;
    // Item type.
    private int mItemType;
    // Position of content list.
    private int mPosition;
    // GiftPoint.
    private int mGiftPoint;
    // Genre id.
    private String mGenreId;
    // Genre title.
    private String mGenreTitle;
    // Content id.
    private String mContentId;
    // Content name.
    private String mContentName;
    // Content type.
    private int mContentType;
    // Binary data.
    private String mBinaryData;
    // SubData.
    private String mSubData;
    // Need auth flag.
    private int mNeedAuth;
    // Sender activity.
    private int mFromActivity;
    // Is open from Web.
    private boolean mIsTransitFromWeb;
    // Genre id for analytics.
    private String mGenreIdForAnalytics;
    // Scoring Target.
    private int mScoringTarget;
    // Content Kind.
    private int mContentKind;

    /**
     * Takes a position but no genre id, so genre id stays empty; content kind is not set here and
     * stays 0.
     */
    public TransitionObject(int position, String contetntId, String contentName, 
            String binaryData, String subData, int contentType, int needAuth, int giftPoint, int scoringTarget) {
        mTriggerType = 1;
        mItemType = -1;
        mGenreId = "";
        mGenreTitle = "";
        // Replaced by the position argument further down; -1 lasts only in constructors that take
        // no position.
        mPosition = -1;
        // -1 stands for no gift point; setGiftPoint replaces it only for a positive argument, so 0
        // or -5 leave -1 while 30 gives 30.
        mGiftPoint = -1;
        // Only a starting value: setScoringTarget below always overwrites it with the argument.
        mScoringTarget = 0;

        mContentId = contetntId;
        mContentName = contentName;
        mBinaryData = binaryData;
        mSubData = subData;
        mContentType = contentType;
        mNeedAuth = needAuth;
        mIsTransitFromWeb = false;
        mPosition = position;
        setGiftPoint(giftPoint);
        setScoringTarget(scoringTarget);
    }
    
    /**
     * Same as the first constructor but stores the given genre id; mIsTransitFromWeb is not
     * assigned and keeps Java's default false.
     */
    public TransitionObject(int position, String contetntId, String contentName, 
            String binaryData, String subData, int contentType, int needAuth, String genreId,
            int giftPoint, int scoringTarget) {
        mTriggerType = 1;
        mItemType = -1;
        mGenreId = genreId;
        mGenreTitle = "";
        mPosition = -1;
        mGiftPoint = -1;
        mScoringTarget = 0;

        mContentId = contetntId;
        mContentName = contentName;
        mBinaryData = binaryData;
        mSubData = subData;
        mContentType = contentType;
        mNeedAuth = needAuth;
        
        mPosition = position;
        setGiftPoint(giftPoint);
        setScoringTarget(scoringTarget);
    }

    /**
     * The only constructor that sets content kind; every other one leaves it at 0 unless
     * setContentKind is called later.
     */
    public TransitionObject(int position, String contetntId, String contentName, 
            String binaryData, String subData, int contentType, int needAuth, String genreId,
            int giftPoint, int scoringTarget, int contentKind) {
        mTriggerType = 1;
        mItemType = -1;
        mGenreId = genreId;
        mGenreTitle = "";
        mPosition = -1;
        mGiftPoint = -1;
        mScoringTarget = 0;

        mContentId = contetntId;
        mContentName = contentName;
        mBinaryData = binaryData;
        mSubData = subData;
        mContentType = contentType;
        mNeedAuth = needAuth;
        
        mPosition = position;
        setGiftPoint(giftPoint);
        setScoringTarget(scoringTarget);
        setContentKind(contentKind);
    }

    /**
     * No position argument, so position stays -1, and genre id stays empty.
     */
    public TransitionObject(String contetntId, String contentName, 
            String binaryData, String subData, int contentType, int needAuth,
            int giftPoint, int scoringTarget) {
        mTriggerType = 1;
        mItemType = -1;
        mGenreId = "";
        mGenreTitle = "";
        mPosition = -1;
        mGiftPoint = -1;
        mScoringTarget = 0;

        mContentId = contetntId;
        mContentName = contentName;
        mBinaryData = binaryData;
        mSubData = subData;
        mContentType = contentType;
        mNeedAuth = needAuth;
        mIsTransitFromWeb = false;
        setGiftPoint(giftPoint);
        setScoringTarget(scoringTarget);
    }
    
    /**
     * Like the constructor above but with a genre id; position still stays -1.
     */
    public TransitionObject(String contetntId, String contentName, 
            String binaryData, String subData, int contentType, int needAuth,
            String genreId, int giftPoint, int scoringTarget) {
        mTriggerType = 1;
        mItemType = -1;
        mGenreId =  genreId;
        mGenreTitle = "";
        mPosition = -1;
        mGiftPoint = -1;
        mScoringTarget = 0;

        mContentId = contetntId;
        mContentName = contentName;
        mBinaryData = binaryData;
        mSubData = subData;
        mContentType = contentType;
        mNeedAuth = needAuth;
        setGiftPoint(giftPoint);
        setScoringTarget(scoringTarget);
    }

    /**
     * Lets the eight-argument constructor fill every shared field, then replaces the default item
     * type -1 with the given one.
     */
    public TransitionObject(String contentId, String contentName, String binaryData, String subData,
            int contentType, int needAuth, int itemType, int giftPoint, int scoringTarget) {

        this(contentId, contentName, binaryData, subData, contentType, needAuth, giftPoint, scoringTarget);

        mItemType = itemType;
    }
    
    /**
     * Builds through the item-type constructor, then overwrites the -1 position it leaves; for
     * example position 3 makes getPosition() return 3.
     */
    public TransitionObject(int position, String contentId, String contentName, String binaryData, String subData,
            int contentType, int needAuth, int itemType, int giftPoint, int scoringTarget) {
        this(contentId, contentName, binaryData, subData, contentType, needAuth, itemType,
                giftPoint, scoringTarget);
        
        this.mPosition = position;
    }
    
    public int getGiftPoint() {
        return this.mGiftPoint;
    }
    
    /**
     * Zero and negative values are ignored, so once a positive gift point is stored this method
     * cannot put it back to -1; setGiftPoint(0) after setGiftPoint(30) still leaves 30.
     */
    public void setGiftPoint(int giftPoint) {
        if (giftPoint > 0) {
            this.mGiftPoint = giftPoint;
        }
    }
    
    public int getNeedAuth() {
        return this.mNeedAuth;
    }
    
    public void setNeedAuth(int needAuth) {
        this.mNeedAuth = needAuth;
    }

    public String getGenreId() {
        return this.mGenreId;
    }

    public void setGenreId(String genreId) {
        this.mGenreId = genreId;
    }

    /**
     * Null until setGenreIdForAnalytics is called, since no constructor assigns it.
     */
    public String getGenreIdForAnalytics() {
        return this.mGenreIdForAnalytics;
    }

    public void setGenreIdForAnalytics(String genreIdForAnalytics) {
        this.mGenreIdForAnalytics = genreIdForAnalytics;
    }

    public String getContentId() {
        return this.mContentId;
    }

    /**
     * Writes mContentId, the same field getContentId returns.
     */
    public void setContetntId(String contetntId) {
        this.mContentId = contetntId;
    }

    public String getContentName() {
        return this.mContentName;
    }

    public void setBinaryData(String binaryData) {
        this.mBinaryData = binaryData;
    }

    public String getBinaryData() {
        return this.mBinaryData;
    }

    public String getSubData() {
        return this.mSubData;
    }

    public int getContentType() {
        return this.mContentType;
    }

    /**
     * 0 until setFromActivity is called; no constructor assigns it.
     */
    public int getFromActivity() {
        return this.mFromActivity;
    }

    public void setFromActivity(int fromActivity) {
        this.mFromActivity = fromActivity;
    }

    /**
     * False unless setIsTransitFromWeb(true) has been called, because every constructor leaves it
     * false.
     */
    public boolean isIsTransitFromWeb() {
        return this.mIsTransitFromWeb;
    }

    public int getTriggerType() {
        return this.mTriggerType;
    }

    public void setTriggerType(int triggerType) {
        this.mTriggerType = triggerType;
    }
    
    public void setIsTransitFromWeb(boolean mIsTransitFromWeb) {
        this.mIsTransitFromWeb = mIsTransitFromWeb;
    }

    public int getItemType() {
        return this.mItemType;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    public String getGenreTitle() {
        return this.mGenreTitle;
    }

    public void setGenreTitle(String genreTitle) {
        this.mGenreTitle = genreTitle;
    }

    public int getPosition() {
        return this.mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getScoringTarget() {
        return this.mScoringTarget;
    }

    public void setScoringTarget(int scoringTarget) {
        this.mScoringTarget = scoringTarget;
    }

    public int getContentKind() {
        return mContentKind;
    }

    public void setContentKind(int mContentKind) {
        this.mContentKind = mContentKind;
    }
}
