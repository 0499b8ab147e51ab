/*
 * Builds request bodies for content detail and FeelUX availability checks by reusing the content
 * request format, so both return the same content_id/session_id object that
 * ContentRequestJsonWriter builds.
 */
package sharp.jp.android.makersiteappli.jsonwriter;

import org.json.JSONException;

import sharp.jp.android.makersiteappli.exception.UnexpectedException;

/**
 * 
 * 
 * 詳細コンテンツのジェソンリクエスター
 * 
 */

public class ContentDetailRequestJsonWriter {

    /**
     * 
     * コンストラクタ
     */
     private ContentDetailRequestJsonWriter() {
        throw new java.lang.IllegalAccessError();
    }

    /**
     * uid becomes content_id and id becomes session_id.
     */
    public final static String creatContentDetailRequest(String uid, String id)
            throws JSONException, UnexpectedException {
        // コンテントリクエストを使う
        return ContentRequestJsonWriter.creatContentRequest(uid, id);
    }

    public final static String createCheckFeelUXAvaiRequest(String uid, String id)
            throws JSONException, UnexpectedException {

        // Returns exactly the same string as creatContentDetailRequest for the same arguments.
        return creatContentDetailRequest(uid, id);
    }

}
