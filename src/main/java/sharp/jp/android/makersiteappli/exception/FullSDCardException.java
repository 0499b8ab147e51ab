package sharp.jp.android.makersiteappli.exception;

/**
 * Class FullSDCardException.
 */
public class FullSDCardException extends Exception {

    /**
     * Constructor. @see Exception.
     */
    public FullSDCardException() {
        // Checked, so callers must catch or declare it.
        super();
    }

    /**
     * Constructor. @see Exception.
     * @param detailMessage detailMessage.
     */
    public FullSDCardException(String detailMessage) {
        super(detailMessage);
    }

}
