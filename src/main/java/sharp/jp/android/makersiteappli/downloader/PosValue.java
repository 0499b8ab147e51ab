package sharp.jp.android.makersiteappli.downloader;

/**
 * キャッシュ処理で使う位置情報を保持するクラス. <br>
 * 
 */
public class PosValue {
    /**
     * コンストラクタ.
     */
    public PosValue() {
    }

    /** バナーのポジション. */
    int mBannerPos;

    /** 画像のポジション. */
    int mImagePos;

    /** コンテンツのポジション. */
    int mContentPos;

    /** デフォルトのバナーか否か. */
    boolean mDefault;

    /**
     * コンストラクタ.
     * 
     * @param bannerPos バナーのポジション
     * @param imagePos 画像のポジション
     */
    public PosValue(int bannerPos, int imagePos) {
        // The content position defaults to 0 and the default flag to false.
        mBannerPos = bannerPos;
        mImagePos = imagePos;
        // Code in the same package can also write these fields directly, since they are
        // package-private.
        mContentPos = 0;
        mDefault = false;
    }

    /**
     * コンストラクタ.
     * 
     * @param bannerPos バナーのポジション
     * @param imagePos 画像のポジション
     * @param contentPos コンテンツのポジション
     */
    public PosValue(int bannerPos, int imagePos, int contentPos) {
        mBannerPos = bannerPos;
        mImagePos = imagePos;
        mContentPos = contentPos;
        mDefault = false;
    }

    /**
     * コンストラクタ.
     * 
     * @param bannerPos バナーのポジション
     * @param imagePos 画像のポジション
     * @param contentPos コンテンツのポジション
     * @param isDefault デフォルトのバナーか否か
     */
    public PosValue(int bannerPos, int imagePos, int contentPos, boolean isDefault) {
        // The only constructor that sets the default-banner flag. Use setDefault after any of the
        // other constructors.
        mBannerPos = bannerPos;
        mImagePos = imagePos;
        mContentPos = contentPos;
        mDefault = isDefault;
    }

    /**
     * バナーのポジションを取得する.
     * 
     * @return バナーのポジション.
     */
    public int getBannerPos() {
        return mBannerPos;
    }

    /**
     * バナーのポジションを設定する.
     * 
     * @param bannerPos バナーのポジション.
     */
    public void setBannerPos(int bannerPos) {
        this.mBannerPos = bannerPos;
    }

    /**
     * 画像のポジションを取得する.
     * 
     * @return 画像のポジション.
     */
    public int getImagePos() {
        return mImagePos;
    }

    /**
     * 画像のポジションを設定する.
     * 
     * @param imagePos 画像のポジション.
     */
    public void setImagePos(int imagePos) {
        this.mImagePos = imagePos;
    }

    /**
     * コンテンツのポジションを取得する.
     * 
     * @return コンテンツのポジション.
     */
    public int getContentPos() {
        return mContentPos;
    }

    /**
     * コンテンツのポジションを設定する.
     * 
     * @param contentPos コンテンツのポジション.
     */
    public void setContentPos(int contentPos) {
        this.mContentPos = contentPos;
    }

    /**
     * デフォルトのバナーか否かを取得する.
     * 
     * @return デフォルトのバナーか否か.
     */
    public boolean getDefault() {
        return mDefault;
    }

    /**
     * デフォルトのバナーか否かを設定する.
     * 
     * @param isDefault デフォルトのバナーか否か.
     */
    public void setDefault(boolean isDefault) {
        this.mDefault = isDefault;
    }
}
