/*
 * An image reference on top of Root, holding a last-update time and a path. equals and hashCode
 * cover both fields plus Root's own equals and hashCode, so Item's equality and hashing of its
 * thumbnail depend on them.
 */
package sharp.jp.android.makersiteappli.models;

/**
 * イメージデータ <br>
 */
public class ItemImage extends Root{

    private String mLastUpdate; // 最終更新
    private String mPath; // 画像のパス
    
    public ItemImage() {
        
    }
    
    public ItemImage(String id, String lastUpdate, String path){
    	super(id);
    	mLastUpdate = lastUpdate;
    	mPath = path;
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
     * @return mPath
     */
    public String getPath() {
        return mPath;
    }

    /**
     * @param path
     *            mPathを設定します。
     */
    public void setPath(String path) {
        mPath = path;
    }
    
    @Override
    public boolean equals(Object obj) {
    	// instanceof is false for null, so a null argument returns false before the cast.
    	if (!(obj instanceof ItemImage)) {
    		return false;
    	}
    	
    	ItemImage item = (ItemImage)obj;
    	
    	if (!isSameObject(mLastUpdate, item.getLastUpdate())) {
    		return false;
    	}
    	
    	if (!isSameObject(mPath, item.getPath())) {
    		return false;
    	}
    	
    	return super.equals(obj);
    }

	/**
	 * Null-aware equality: two nulls match, null against non-null does not, otherwise
	 * o1.equals(o2) decides.
	 */
	private boolean isSameObject(Object o1, Object o2) {
		if (o1 != null) {
    		if (!o1.equals(o2)) {
    			return false;
    		} 
    	} else if (o2 != null) {
    		return false;
    	}
    	return true;
	}
    
    @Override
	public int hashCode() {
    	// With both fields null: 17 * 31 = 527, then 527 * 31 = 16337, then 16337 * 31 + s =
    	// 506447 + s, where s is Root's hash.
    	int result = 17;

    	if (mLastUpdate != null) {
    		result = 31 * result + mLastUpdate.hashCode();
    	} else {
    		result = 31 * result;
    	}
    	
    	if (mPath != null) {
    		result = 31 * result + mPath.hashCode();
    	} else {
    		result = 31 * result;
    	}
    	
    	result = 31 * result + super.hashCode();
    	return result;
	}
}
