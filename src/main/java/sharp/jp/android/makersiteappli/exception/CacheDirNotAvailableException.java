package sharp.jp.android.makersiteappli.exception;

/**
 * キャッシュディレクトリが使用できない場合のexception.
 */
public class CacheDirNotAvailableException extends RuntimeException {
    /**
     * Create a new CacheDirNotAvailableException.
     */
    public CacheDirNotAvailableException() {
        // Unchecked, so methods that throw it need not declare it.
        super();
    }

    /**
     * Create a new CacheDirNotAvailableException with the specified detail message.
     * 
     * @param detailMessage the detail message for this exception.
     */
    public CacheDirNotAvailableException(String detailMessage) {
        super(detailMessage);
    }
}
