/*
 * Response carrying one downloadable payload: a Base64 string of binary data, plus its content
 * type, archive type, auth flag, save path and sub data. The constructor starts the string fields
 * empty, so callers see "" rather than null before the setters run. getBinaryDataByte decodes the
 * stored string again on every call.
 */
package sharp.jp.android.makersiteappli.models;

import android.text.TextUtils;
import android.util.Base64;

import sharp.jp.android.makersiteappli.utils.CommonUtils;

/**
 * Content data response.
 *
 */
public class ContentData extends HeaderReponse {
    private final String LOG_TAG = "ContentData";
    private int mContentType;
    private int mArchiveType;
    private String mBinaryData;
    private int mNeedAuth;
    private String mSavePath;
    private String mSubData;
    
    public ContentData() {
        mBinaryData = "";
        mSavePath = "";
        mSubData = "";
    }
    
    public int getContentType() {
        return mContentType;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    public int getArchiveType() {
        return mArchiveType;
    }

    public void setArchiveType(int archiveType) {
        mArchiveType = archiveType;
    }

    /**
     * BASE64-encoded binary file data.
     * @return String BASE64-encoded binary data.
     */
    public String getBinaryData() {
        return mBinaryData;
    }
    
    /**
     * Returns null, not an empty array, when mBinaryData is null or empty. Otherwise it decodes
     * with Base64.DEFAULT, and Base64.decode throws IllegalArgumentException on malformed input.
     */
    public byte[] getBinaryDataByte() {
        byte[] data = null;
        if (!TextUtils.isEmpty(mBinaryData)) {
            data = Base64.decode(mBinaryData,Base64.DEFAULT);
        }
        return data;
    }

    public void setBinaryData(String binaryData) {
        mBinaryData = binaryData;
        // Logs the current content type together with the full Base64 string, so the content type
        // must be set first for the log to show it.
        CommonUtils
                .logDebug(LOG_TAG, "mContentType=" + mContentType + " mBinaryData=" + mBinaryData);
    }

    public String getSavePath() {
        return mSavePath;
    }

    /**
     * Sets the save destination of the content.
     * @param savePath String Save Path
     */
    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public int getNeedAuth() {
        return mNeedAuth;
    }

    public void setNeedAuth(int needAuth) {
        mNeedAuth = needAuth;
    }

    public String getSubData() {
        return mSubData;
    }

    /** Sets the sub data. */
    public void setSubData(String subData) {
        mSubData = subData;
    }
}
