package sharp.jp.android.makersiteappli.exception;

/**
 * クラスSessionTimeoutException.
 */
public class SessionTimeoutException extends Exception {
    /**
     * Constructor. @see Exception.
     */
    public SessionTimeoutException() {
        // Checked, so callers must catch or declare it.
        super();
    }

    /**
     * Constructor. @see Exception.
     * @param detailMessage 詳細メッセージ
     */
    public SessionTimeoutException(String detailMessage) {
        super(detailMessage);
    }
}
