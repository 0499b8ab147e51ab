/*
 * Item subtype holding the full detail of one content: categories, previews, share and sound info,
 * banners, credits and app-index fields. The middle category selects the content kind through the
 * is... predicates, and the content type selects how the content opens. getSavePath combines that
 * kind with the server path and the id to build a download directory, and in some branches it also
 * creates folders on storage.
 */
package sharp.jp.android.makersiteappli.models;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * Detail information of a content.
 */
public class ContentDetail extends Item {

    /**
     * Archive type value meaning a compressed file; any other archive type counts as not
     * compressed.
     */
    private static final int COMPRESSED_FILE = 1;

    private int mLagerCategory;
    private int mMiddleCategory;
    private int mSmallCategory;
    private ArrayList<Preview> mPrevies;
    private ArrayList<ShareInfo> mShareInfos;
    private int mVersionCode;
    private ArrayList<SoundInfo> mSoundInfos;

    private String mCopyrightName = "";
    private String mPlayTime = "";
    private String mFileSize = "";
    private String mPrice = "";
    private ArrayList<TopItem<Item>> mBanner;
    private String mEmbededWebViewURL = "";

    private String mAppIndexTitle = "";
    private String mAppIndexAppUrl = "";
    private String mAppIndexWebUrl = "";
    
    private String mSoundId = "";

    private static final String SDCARD_DEFAULT_FOLDER = Constants.SDCARD_DEFAULT_FOLDER;

    /**
     * Sets the inherited sub data to empty, because getDownloadApkUrl returns it directly.
     */
    public ContentDetail() {
        mSubData = "";
    }

    public boolean isCompressedFile() {
        return mArchiveType == COMPRESSED_FILE;
    }

    /**
     * With no server path, word art uses the download folder itself, while sound and every other
     * kind use the download folder plus the id and "/". With a server path, word art gets
     * SDCARD_DEFAULT_FOLDER as a prefix, sound uses the path as it is, and other kinds get the id
     * appended. Every result ends in "/"; for example, path "apps" and id "123" give "apps/123/"
     * for an application.
     */
    @Override
    public String getSavePath() {
        String savePath = "";

        if (TextUtils.isEmpty(mSavePath)) {

            // Creates the download folder here, because word art is saved directly in it.
            if (isWordArt()) {
                savePath = Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER;
                File descAppFile = new File(savePath);
                if (!descAppFile.exists()) {
                    descAppFile.mkdirs();
                }
            } else if(isSound()) {
                // Builds the same per-id path as the branch below, but creates no folder.
                savePath = Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER + getId() + "/";
            }
            else {
                savePath = Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER + getId() + "/";

                // Creates only the parent download folder; the per-id subfolder named in savePath
                // is not created here.
                File dirsApp = new File(Constants.SDCARD_DOWNLOAD_APPLICATION_DEFAULT_FOLDER);
                if (!dirsApp.exists()) {
                    dirsApp.mkdirs();
                }
            }
        } else // path given by the server
        {
            // The two branches produce the same results and differ only in adding the slash, so
            // "apps/" and "apps" both lead to "apps/123/".
            if (mSavePath.endsWith("/")) {
                if (isWordArt()) {
                    savePath = SDCARD_DEFAULT_FOLDER + mSavePath;
                } else if(isSound()) {
                    savePath = mSavePath;
                }
                else {
                    savePath = mSavePath + getId() + "/";
                }
            } else {
                if (isWordArt()) {
                    savePath = SDCARD_DEFAULT_FOLDER + mSavePath + "/";
                } else if(isSound()) {
                    savePath = mSavePath + "/";
                }
                else {
                    savePath = mSavePath + "/" + getId() + "/";
                }
            }
        }
        return savePath;
    }

    /**
     * Returns the raw server path, without the folder handling done in getSavePath.
     */
    public String getSchemeUrl() {
        return mSavePath;
    }

    /**
     * Large category of the content.
     * @return large_category int
     */
    public int getLagerCategory() {
        return mLagerCategory;
    }

    public void setLagerCategory(int largeCategory) {
        mLagerCategory = largeCategory;
    }

    /**
     * Middle category of the content.
     * @return middle_category int
     */
    public int getMiddleCategory() {
        return mMiddleCategory;
    }

    public void setMiddleCategory(int middleCategory) {
        mMiddleCategory = middleCategory;
    }

    public int getSmallCategory() {
        return mSmallCategory;
    }

    public void setSmallCategory(int smallCategory) {
        mSmallCategory = smallCategory;
    }

    public ArrayList<Preview> getPrevies() {
        return mPrevies;
    }

    public void setPrevies(ArrayList<Preview> previews) {
        mPrevies = previews;
    }

    public ArrayList<ShareInfo> getShareInfos() {
        return mShareInfos;
    }

    public void setShareInfos(ArrayList<ShareInfo> shareInfos) {
        mShareInfos = shareInfos;
    }

    /**
     * To get the version of the content
     * @return Version of the content int
     */
    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public ArrayList<SoundInfo> getSoundInfos() {
        return mSoundInfos;
    }

    public void setSoundInfos(ArrayList<SoundInfo> soundInfos) {
        mSoundInfos = soundInfos;
    }

    /**
     * The inherited sub data is used as the APK download URL.
     */
    public String getDownloadApkUrl() {
        return mSubData;
    }

    public String getCopyrightName() {
        return mCopyrightName;
    }

    public void setCopyrightName(String copyrightName) {
        mCopyrightName = copyrightName;
    }

    public String getPlayTime() {
        return mPlayTime;
    }

    public void setPlayTime(String playTime) {
        mPlayTime = playTime;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String fileSize) {
        mFileSize = fileSize;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }
    
    public ArrayList<TopItem<Item>> getBanner() {
        return mBanner;
    }

    public void setBanner(ArrayList<TopItem<Item>> banner) {
        mBanner = banner;
    }

    /**
     * Whether the content is 3D media.
     * @return 3D media whether boolean
     */
    public boolean is3DMedia() {
        // True for middle categories 3 and 5, the same values that isVideo and isPicture test.
        return mMiddleCategory == 3 || mMiddleCategory == 5;
    }

    /**
     * Each predicate below tests a single middle category value, so at most one of them holds,
     * apart from the overlap with is3DMedia.
     */
    public boolean isApplication() {
        return mMiddleCategory == 1;
    }
    
    public boolean isPicture() {
        return mMiddleCategory == 5;
    }
    
    public boolean isDLFont() {
        return mMiddleCategory == 10;
    }
     
    public boolean isLiveWallPaper() {
        return mMiddleCategory == 2;
    }
    
    public boolean isVideoStreaming() {
        return mMiddleCategory == 4;
    }
    
    public boolean isWallPaper() {
        return mMiddleCategory == 6;
    }
    
    public boolean is3DWallPaper() {
        return mMiddleCategory == 7;
    }

    public boolean isWordArt() {
        return mMiddleCategory == 8;
    }

    public boolean isDLDictionary() {
        return mMiddleCategory == 9;
    }

    public boolean isVideo() {
        return mMiddleCategory == 3;
    }

    public boolean isFeelUXWallPaper() {
        return mMiddleCategory == 11;
    }

    public boolean isSound() {
        return mMiddleCategory == 12;
    }

    public boolean isDownloadApk() {
        return mMiddleCategory == 13;
    }

    /**
     * These four test the inherited content type, not the middle category, so one of them can hold
     * together with a middle category predicate.
     */
    public boolean isWebView() {
        return mContentType == 4;
    }
    public boolean isWebViewStandard() {
        return mContentType == 11;
    }
    public boolean isBrowser() {
        return mContentType == 5;
    }
    public boolean isCCT() {
        return mContentType == 15;
    }
    
    public String getEmbededWebViewURL() {
        return mEmbededWebViewURL;
    }
    
    public void setEmbededWebViewURL(String url) {
        mEmbededWebViewURL = url;
    }
    
    /**
     * The result depends only on CommonUtils.isValidURL; the default empty string is passed to it
     * as it is.
     */
    public boolean hasEmbededWebViewURL() {
        if (CommonUtils.isValidURL(mEmbededWebViewURL)) {
            return true;
        } else {
            return false;
        }
    }

    public void setAppIndexTitle(String appIndexTitle) {
        mAppIndexTitle = appIndexTitle;
    }

    public String getAppIndexTitle() {
        return mAppIndexTitle;
    }

    public void setAppIndexAppUrl(String appIndexAppUrl) {
        mAppIndexAppUrl = appIndexAppUrl;
    }

    public String getAppIndexAppUrl() {
        return mAppIndexAppUrl;
    }

    public void setAppIndexWebUrl(String appIndexWebUrl) {
        mAppIndexWebUrl = appIndexWebUrl;
    }

    public String getAppIndexWebUrl() {
        return mAppIndexWebUrl;
    }

    public void setSoundId(String soundId) {
        mSoundId = soundId;
    }

    public String getSoundId(){
        return mSoundId;
    }

}
