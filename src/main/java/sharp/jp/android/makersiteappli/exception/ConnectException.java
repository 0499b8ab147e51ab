package sharp.jp.android.makersiteappli.exception;

/**
 * connect  network のexception.
 */
public class ConnectException extends Exception {
    /**
     * Create a new ConnectException.
     */
    public ConnectException() {
        // This is the package's own checked exception, not java.net.ConnectException. Callers must
        // import this one to catch what loadItem declares.
        super();
    }

    /**
     * Create a new ConnectException with the specified detail message.
     * 
     * @param detailMessage the detail message for this exception.
     */
    public ConnectException(String detailMessage) {
        super(detailMessage);
    }
}
