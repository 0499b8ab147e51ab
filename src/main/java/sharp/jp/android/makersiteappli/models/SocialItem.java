/*
 * Display data for one social button: its type code, file path and height. The fields are
 * protected, so subclasses can set them directly as well as through the setters. The setters
 * accept any value, including null paths and negative heights.
 */
package sharp.jp.android.makersiteappli.models;

/**
 * ソーシャルボタン表示情報を格納するクラス.
 */
public class SocialItem {
    protected int mSocialType; // ソーシャルボタンの種類
    protected String mSocialPath; // ソーシャルボタンのファイルパス
    protected int mSocialHeight; // ソーシャルボタンの高さ

    /** ボタンの種類を取得 */
    public int getSocialType() {
        return mSocialType;
    }
    /** ボタンの種類を設定 */
    public void setSocialType(int type) {
        mSocialType = type;
    }
    /** ソーシャルボタンのファイルパスを取得 */
    public String getSocialPath() {
        return mSocialPath;
    }
    /** ソーシャルボタンのファイルパスを設定 */
    public void setSocialPath(String path) {
        mSocialPath = path;
    }
    /** ソーシャルボタンの高さを取得 */
    public int getSocialHeight() {
        return mSocialHeight;
    }
    /** ソーシャルボタンの高さを設定 */
    public void setSocialHeight(int height) {
        mSocialHeight = height;
    }
}
