/*
 * A content item model built on Root: text fields, a thumbnail, type codes, size, archive and
 * storage data, an auth flag, genre, height and a scoring target. Besides getters and setters it
 * offers comparisons of different strength: isSameWith checks only the id and update time, equals
 * compares most fields after Root's own check, and hashCode mixes the same fields equals uses.
 * copyTo copies every field declared here plus the id into another item, and clearCacheImageData
 * removes the thumbnail's cached file from the SD card cache folder.
 */
package sharp.jp.android.makersiteappli.models;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class Item extends Root {
    private final String LOG_TAG = "Item";
    /**
     * Title and link title start as empty strings rather than null, though the setters accept
     * null.
     */
    protected String mTitle = "";
    protected String mLinkTitle ="";
    /**
     * -1 marks "no gift point"; setGiftPoint keeps this value for anything not above zero.
     */
    private int mGiftPoint = -1;

    protected String mDescription; // 説明
    protected ItemImage mThumb; // サムネイル
    protected int mType; // コンテンツタイプ
    protected String mTopItemId; // 親のID
    protected int mSize; // ファイルのサイズ
    protected int mContentType;
    protected int mArchiveType; // アーカイブタイプ
    protected String mBinaryData;
    protected String mSavePath; // 保存パス
    protected int mNeedAuth; // 認証フラグ
    protected String mSubData;
    protected int mGenreId; //ジャンルID
    protected String mLastUpdate; // 更新の時刻
    protected int mHeight; //縦幅
    protected int mScoringTarget;

    /**
     * @return mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param title
     *            mTitleを設定します。
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getLinkTitle() {
        return mLinkTitle;
    }
    
    public void setLinkTitle(String linkTitle) {
        mLinkTitle = linkTitle;
    }
    
    /**
     * @return mGiftPoint
     */
    public int getGiftPoint() {
        return mGiftPoint;
    }

    /**
     * @param point
     *            mGiftPointを設定します。0以下の場合は-1になります。
     */
    public void setGiftPoint(int point) {
    	// Only positive values are kept: 120 stays 120, while 0 or -5 both become -1, so
    	// getGiftPoint never returns 0.
    	if(point > 0){
    		this.mGiftPoint = point;
    	}else{
    		this.mGiftPoint = -1;
    	}
    }

    /**
     * @return mDescription
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * @param description
     *            mDescriptionを設定します。
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }

    /**
     * @return mThumb
     */
    public ItemImage getThumb() {
        return mThumb;
    }

    /**
     * @param thumb
     *            mThumbを設定します。
     */
    public void setThumb(ItemImage thumb) {
        this.mThumb = thumb;
    }

    /**
     * @return mLastUpdate
     */
    public String getLastUpdate() {
        return mLastUpdate;
    }

    /**
     * @param lastUpdate
     *            mLastUpdateを設定します。
     */
    public void setLastUpdate(String lastUpdate) {
        mLastUpdate = lastUpdate;
    }

    /**
     * @return mType
     */
    public int getType() {
        return mType;
    }

    /**
     * @param type
     *            mTypeを設定します。
     */
    public void setType(int type) {
        this.mType = type;
    }

    /**
     * @return mTopItemId
     */
    public String getTopItemId() {
        return mTopItemId;
    }

    /**
     * @param topItemId
     *            mTopItemIdを設定します。
     */
    public void setTopItemId(String topItemId) {
        this.mTopItemId = topItemId;
    }

    /**
     * @return mSize
     */
    public int getSize() {
        return mSize;
    }

    /**
     * @param size
     *            mSizeを設定します。
     */
    public void setSize(int size) {
        this.mSize = size;
    }

    /**
     * @return mContentType
     */
    public int getContentType() {
        return mContentType;
    }

    /**
     * @param contentType mContentType を設定します。
     */
    public void setContentType(int contentType) {
        this.mContentType = contentType;
    }

    /**
     * @return mArchiveType
     */
    public int getArchiveType() {
        return mArchiveType;
    }

    /**
     * @param archiveType mArchiveType を設定します。
     */
    public void setArchiveType(int archiveType) {
        this.mArchiveType = archiveType;
    }

    public int getGenreId(){
        return mGenreId;
    }

    public void setGenreId(int genreId) {
        this.mGenreId = genreId;
    }

    /**
     * @return mBinaryData
     */
    public String getBinaryData() {
        return mBinaryData;
    }

    /**
     * @param binaryData mBinaryData を設定します。
     */
    public void setBinaryData(String binaryData) {
        this.mBinaryData = binaryData;
    }

    /**
     * @return mSavePath
     */
    public String getSavePath() {
        return mSavePath;
    }

    /**
     * @param savePath mSavePath を設定します。
     */
    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    /**
     * @return mNeedAuth
     */
    public int getNeedAuth() {
        return mNeedAuth;
    }

    /**
     * @param needAuth mNeedAuth を設定します。
     */
    public void setNeedAuth(int needAuth) {
        this.mNeedAuth = needAuth;
    }

    /**
     * @return mSubData
     */
    public String getSubData() {
        return mSubData;
    }

    /**
     * @param subData mSubData を設定します。
     */
    public void setSubData(String subData) {
        this.mSubData = subData;
    }

    
    public void setHeight(int height){
        mHeight = height;
    }
    
    public int getHeight(){
        return mHeight;
    }
    
    public void setScoringTarget(int ScoringTarget){ 
         mScoringTarget = ScoringTarget;
    }
        
    public int getScoringTarget(){
       return mScoringTarget;
    }   
    
    /**
     * Any non-zero flag counts as needing authentication, so 1 and 2 both give true; only 0 gives
     * false.
     */
    public boolean isNeedAuth() {
        return mNeedAuth != 0;
    }

    /**
     * Needs mThumb and its path to be non-null, or this throws NullPointerException. The file name
     * is the decimal String.hashCode of the thumbnail path, which can be negative, so the target
     * is the cache folder, a separator, then a number such as -1234 or 5678.
     */
    public void clearCacheImageData(Context c){
        StringBuilder path = new StringBuilder(Constants.getSdcardCacheTopItemFolder(c));
        path.append(File.separator);
        path.append(mThumb.getPath().hashCode());
        
        File f = new File(path.toString());
        // The file is removed during this call.
        f.delete();
    }
    
    /**
     * A light check: true when both the ids and the last-update times match, using
     * TextUtils.equals so two nulls count as equal; all other fields are ignored, and a null
     * argument gives false.
     */
    public boolean isSameWith(Item i) {
    	if(i == null) {
    		return false;
    	}
    	return TextUtils.equals(i.getId(), mId)
    			&& TextUtils.equals(i.getLastUpdate(), mLastUpdate);
    }
    
    /**
     * Copies every field declared here, including the gift point, genre id, height and scoring
     * target that equals ignores. The thumbnail ItemImage reference is shared, not duplicated. The
     * gift point goes through setGiftPoint, which leaves -1 as -1. A null target throws
     * NullPointerException.
     */
    public void copyTo(Item target){
    	target.setId(getId());
        target.setTitle(mTitle);
        target.setLinkTitle(mLinkTitle);
        target.setDescription(mDescription);
        target.setThumb(mThumb);
        target.setLastUpdate(mLastUpdate);
        target.setType(mType);
        target.setTopItemId(mTopItemId);
    	target.setSize(mSize);
    	target.setContentType(mContentType);
        target.setArchiveType(mArchiveType);
        target.setBinaryData(mBinaryData);
        target.setSavePath(mSavePath);
        target.setNeedAuth(mNeedAuth);
        target.setSubData(mSubData);
        target.setGiftPoint(mGiftPoint);
        target.setGenreId(mGenreId);
        target.setHeight(mHeight);
        target.setScoringTarget(mScoringTarget);
    }
    
    @Override
	public boolean equals(Object o) {
		// Root's equals runs first and must pass before any field here is compared.
		if (!super.equals(o)) {
			return false;
		}

		// instanceof is false for null, so null never reaches the cast below.
		if (!(o instanceof Item)) {
			return false;
		}

    	Item data = (Item) o;
    	
    	// Each object field is compared null-aware: two nulls match, null against a value does
    	// not, otherwise String or ItemImage equals decides. Gift point, genre id, height and
    	// scoring target are not compared, so items that differ only in those are equal.
    	if (mTitle != null) {
    		if (!mTitle.equals(data.getTitle())) {
    			return false;
    		}
    	} else if (data.getTitle() != null) {
    		return false;
    	}
      
    	if (mLinkTitle != null) {
    		if (!mLinkTitle.equals(data.getLinkTitle())) {
    			return false;
    		}
    	} else if (data.getLinkTitle() != null) {
    		return false;
    	}
      
    	if (mDescription != null) {
    		if (!mDescription.equals(data.getDescription())) {
    			return false;
    		}
    	} else if (data.getDescription() != null) {
    		return false;
    	}
      
    	// Delegates to ItemImage.equals, which compares the update time, the path and Root's
    	// check.
    	if (mThumb != null) {
    		if (!mThumb.equals(data.getThumb())) {
    			return false;
    		}
    	} else if (data.getThumb() != null) {
    		return false;
    	}
      
    	if (mLastUpdate != null) {
    		if (!mLastUpdate.equals(data.getLastUpdate())) {
    			return false;
    		}
    	} else if (data.getLastUpdate() != null) {
    		return false;
    	}
      
    	if (mType != data.getType()) {
    		return false;
    	}
      
    	if (mTopItemId != null) {
    		if (!mTopItemId.equals(data.getTopItemId())) {
    			return false;
    		}
    	} else if (data.getTopItemId() != null) {
    		return false;
    	}
      
    	if (mSize != data.getSize()) {
    		return false;
    	}
    	
    	if (mContentType != data.getContentType()) {
    		return false;
    	}
   
    	if (mArchiveType != data.getArchiveType()) {
    		return false;
    	}
    	      
    	if (mBinaryData != null) {
    		if (!mBinaryData.equals(data.getBinaryData())) {
    			return false;
    		}
    	} else if (data.getBinaryData() != null) {
    		return false;
    	}
      
    	if (mSavePath != null) {
    		if (!mSavePath.equals(data.getSavePath())) {
    			return false;
    		}
    	} else if (data.getSavePath() != null) {
    		return false;
    	}
      
    	if (mNeedAuth != data.getNeedAuth()) {
    		return false;
    	}
    	
    	if (mSubData != null) {
    		if (!mSubData.equals(data.getSubData())) {
    			return false;
    		}
    	} else if (data.getSubData() != null) {
    		return false;
    	}
    	return true;
    }

	@Override
	public int hashCode() {
		// 17/31 mixing over the same fields equals compares, in the same order, so items equal
		// under equals also hash alike as long as Root's equals and hashCode agree. A null field
		// adds nothing but still multiplies by 31, keeping positions distinct. Example: the seed
		// step gives 31 * 17 + s = 527 + s, where s is Root's hash; integer overflow just wraps.
		int result = 17;
		result = 31 * result + super.hashCode();

		if (mTitle != null) {
			result = 31 * result + mTitle.hashCode();
		} else {
			result = 31 * result;
		}
		
		if (mLinkTitle != null) {
			result = 31 * result + mLinkTitle.hashCode();
		} else {
			result = 31 * result;
		}

		if (mDescription != null) {
			result = 31 * result + mDescription.hashCode();
		} else {
			result = 31 * result;
		}

		if (mThumb != null) {
			result = 31 * result + mThumb.hashCode();
		} else {
			result = 31 * result;
		}

		if (mLastUpdate != null) {
			result = 31 * result + mLastUpdate.hashCode();
		} else {
			result = 31 * result;
		}

		// Int fields are added directly, so a type of 0 contributes the same as a null string
		// field.
		result = 31 * result + mType;

		if (mTopItemId != null) {
			result = 31 * result + mTopItemId.hashCode();
		} else {
			result = 31 * result;
		}

		result = 31 * result + mSize;

		result = 31 * result + mContentType;

		result = 31 * result + mArchiveType;

		if (mBinaryData != null) {
			result = 31 * result + mBinaryData.hashCode();
		} else {
			result = 31 * result;
		}

		if (mSavePath != null) {
			result = 31 * result + mSavePath.hashCode();
		} else {
			result = 31 * result;
		}

		result = 31 * result + mNeedAuth;

		if (mSubData != null) {
			result = 31 * result + mSubData.hashCode();
		} else {
			result = 31 * result;
		}

		return result;
	}
}
