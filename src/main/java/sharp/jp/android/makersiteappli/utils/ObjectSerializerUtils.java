/*
 * Turns a Serializable object into single-line Base64 text and back, so the object can be kept as
 * a plain string. The byte conversion in both directions is done by LoginActivity's static
 * converters; this class only encodes and decodes.
 */
package sharp.jp.android.makersiteappli.utils;

import android.util.Base64;

import java.io.IOException;
import java.io.Serializable;

import sharp.jp.android.makersiteappli.activity.LoginActivity;

/**
 * オブジェクトを文字列に変換してプリファレンスに保存するためのユーティリティ<br>
 * The bytes come from LoginActivity's converters; this class only adds the Base64 text.
 */
public class ObjectSerializerUtils {

    /**
     * オブジェクトを文字列に変換する
     *
     * @param obj 変換するオブジェクト
     * @return Base64の文字列
     * @throws IOException 変換に失敗した場合
     */
    public static String serialize(Serializable obj) throws IOException {
        // NO_WRAP keeps the text free of line breaks, and deserialize must decode with the same
        // flag.
        return Base64.encodeToString(LoginActivity.convertObjectToBytes(obj), Base64.NO_WRAP);
    }

    /**
     * 文字列をオブジェクトに戻す
     *
     * @param str serializeで作った文字列
     * @return オブジェクト
     * @throws IOException 戻せない場合 (クラスが見つからない場合も含む)
     */
    public static Object deserialize(String str) throws IOException {
        try {
            return LoginActivity.convertBytesToObject(Base64.decode(str, Base64.NO_WRAP));
        } catch (ClassNotFoundException e) {
            // Wrapping ClassNotFoundException lets callers handle a single IOException type while
            // keeping the original cause attached.
            throw new IOException(e);
        }
    }
}
