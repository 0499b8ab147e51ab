/*
 * Plain holder for header menu values: campaign messages for signed-out and authenticated users,
 * support, accessory and product-info paths, a last-update time, two point cids, and the product
 * image and logo both as path strings and as ItemImage thumbnails. The fields are protected, so
 * subclasses can read them directly without the getters. The only behaviour is copyTo, which
 * pushes a subset of these values into another instance.
 */
package sharp.jp.android.makersiteappli.models;

public class HeaderMenuItem {

	
	protected String mCampaignMsg;
	protected String mCampaignMsgAuthed;
	protected String mSupportPath;
	protected String mAccessoryPath;
	protected String mProductInfoPath;
	protected String mLastUpdate;
	protected String mWelcomePointCid;
	protected String mNotificationAllowPointCid;
	
	protected ItemImage mProductImageThumb;
	protected ItemImage mProductLogoThumb;
    protected String mProductImage;
    protected String mProductLogo;

	public String getProductInfoPath() {
		return mProductInfoPath;
	}

	public void setProductInfoPath(String productInfoPath) {
		mProductInfoPath = productInfoPath;
	}

	public String getAccessoryPath() {
		return mAccessoryPath;
	}

	public void setAccessoryPath(String accessoryPath) {
		mAccessoryPath = accessoryPath;
	}

	public String getSupportPath() {
		return mSupportPath;
	}
	
	public void setSupportPath(String supportPath) {
		mSupportPath = supportPath;
	}

	public String getLastUpdate() {
		return mLastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		mLastUpdate = lastUpdate;
	}

	public String getCampaignMsg() {
		return mCampaignMsg;
	}

	public void setCampaignMsg(String campaignMsg) {
		mCampaignMsg = campaignMsg;
	}

	public String getCampaignMsgAuthed() {
		return mCampaignMsgAuthed;
	}

	public void setCampaignMsgAuthed(String campaignMsgAuthed) {
		mCampaignMsgAuthed = campaignMsgAuthed;
	}

	public String getWelcomePointCid() {
		return mWelcomePointCid;
	}

	public void setWelcomePointCid(String welcomePointCid) {
		mWelcomePointCid = welcomePointCid;
	}
    
    public String getNotificationAllowPointCid() {
        return mNotificationAllowPointCid;
    }
    
    public void setNotificationAllowPointCid(String notificationAllowPointCid) {
        mNotificationAllowPointCid = notificationAllowPointCid;
    }

	public String getProductLogo() {
		return mProductLogo;
	}

	public void setProductLogo(String productLogo) {
		mProductLogo = productLogo;
	}

	public String getProductImage() {
		return mProductImage;
	}

	public void setProductImage(String productImage) {
		mProductImage = productImage;
	}


	public ItemImage getProductImageThumb() {
		return mProductImageThumb;
	}

	public void setProductImageThumb(ItemImage productImageThumb) {
		mProductImageThumb = productImageThumb;
	}

	public ItemImage getProductLogoThumb() {
		return mProductLogoThumb;
	}

	public void setProductLogoThumb(ItemImage productLogoThumb) {
		mProductLogoThumb = productLogoThumb;
	}
	
	/**
	 * Copies only the product-info and accessory paths, the product image and logo strings, both
	 * thumbnails and the last-update time; the support path, both campaign messages and both point
	 * cids on the target keep their previous values. The thumbnails are passed as the same
	 * ItemImage references, so both instances then share them. A null argument throws
	 * NullPointerException at the first setter.
	 */
	public void copyTo(HeaderMenuItem data) {
		data.setProductInfoPath(mProductInfoPath);
		data.setAccessoryPath(mAccessoryPath);
		data.setProductImage(mProductImage);
		data.setProductLogo(mProductLogo);
		data.setProductImageThumb(mProductImageThumb);
		data.setProductLogoThumb(mProductLogoThumb);
		data.setLastUpdate(mLastUpdate);
	}
}
