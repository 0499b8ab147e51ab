/*
 * Holds the two ItemImage references for a preview, SmallImage and LagerImage. The getters and
 * setters read and replace them directly, with no checks or copying.
 */
package sharp.jp.android.makersiteappli.models;

public class Preview{
    ItemImage SmallImage; // 小画像
    ItemImage LagerImage; // 大画像
    
    /** 小画像を取得 */
    public ItemImage getSmallImage() {
        return SmallImage;
    }
    /** 小画像を設定 */
    public void setSmallImage(ItemImage image) {
        SmallImage = image;
    }
    /** 大画像を取得 */
    public ItemImage getLagerImage() {
        return LagerImage;
    }
    /** 大画像を設定 */
    public void setLagerImage(ItemImage image) {
        LagerImage = image;
    }
}
