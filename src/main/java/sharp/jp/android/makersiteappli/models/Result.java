/*
 * Carries the outcome of a fetch: a result object of any type, or an error message, error code and
 * exception. Message and code start as empty strings, so callers that read them before any error
 * get "" instead of null.
 */
package sharp.jp.android.makersiteappli.models;

public class Result {
    private Object mResult;         // 取得結果.
    private String mErrorMsg = "";  // エラーメッセージ.
    private String mErrorCode = "";     // エラーコード.
    private Exception mException;       // エラーの例外.

    /** 取得結果を取得 */
    public Object getResult() {
        return mResult;
    }
    /** 取得結果を設定 */
    public void setResult(Object mResult) {
        this.mResult = mResult;
    }
    /** エラーメッセージを取得 */
    public String getErrorMsg() {
        return mErrorMsg;
    }
    /** エラーコードと例外を設定 */
    public void setErrorCode(String code, Exception e) {
        // The code and exception are stored together. The message is set separately through
        // setErrorMsg.
        mErrorCode = code;
        mException = e;
    }
    /** エラーコードを取得 */
    public String getErrorCode() {
        return mErrorCode;
    }
    /** エラーの例外を取得 */
    public Exception getException() {
        return mException;
    }
    /** エラーメッセージを設定 */
    public void setErrorMsg(String msg) {
        mErrorMsg = msg;
    }
}
