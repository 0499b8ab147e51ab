/*
 * Holds one error message, which is null until setMessage is called.
 */
package sharp.jp.android.makersiteappli.models;

/**
 * エラー内容 <br>
 */
public class Error {
    private String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
