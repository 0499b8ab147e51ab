package sharp.jp.android.makersiteappli.exception;

/**
 * Unexpected result from server.
 */
public class ResponeException extends Exception {
    private String mErrorCode;
    
    /**
     * Create a new response exceptions.
     *
     */
    public ResponeException() {
        // The error code stays null with this constructor.
        super();
    }

    /**
     * Create a new ResponeException.
     * 
     * @param errorCode errorCode.
     */
    public ResponeException(String errorCode) {
        // The code is also the detail message. setErrorCode later changes only getErrorCode, not
        // getMessage.
        super(errorCode);
        mErrorCode = errorCode;
    }

    /**
     * getErrorCode.
     * @return エラーコード.
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * setErrorCode.
     * @param errorCode エラーコード.
     */
    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

}
