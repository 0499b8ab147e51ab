package sharp.jp.android.makersiteappli.adapter;

import android.content.Intent;

import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TransitionObject;

/**
 * 画面遷移するためのインターフェース
 * 
 */
public interface TransitScreenInterface {
    /**
     * 指定されたコンテンツの画面へ遷移する
     * 
     * @param tObject
     *            遷移先に渡す情報
     * @param isGLEnableMode
     *            アニメーションの有効・無効
     * @param pContent
     *            コンテンツ
     */
    public void transitScreen(TransitionObject tObject, final boolean isGLEnableMode, Content pContent);

    /**
     * Intentを直接指定して画面遷移する。
     * 
     * @param pIntent
     *            指定するIntent
     * @param pNeedActivityResult
     *            startActivityForResultを使うか
     */
    public void transitScreenWithIntent(Intent pIntent, final boolean pNeedActivityResult);
}
