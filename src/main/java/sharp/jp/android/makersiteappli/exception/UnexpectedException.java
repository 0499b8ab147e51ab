/*
 * Checked exception without a message or cause, for failures that fit no more specific type.
 */
package sharp.jp.android.makersiteappli.exception;

/**
 * Unexpected data or I/O failure while talking to the server.
 */
public class UnexpectedException extends Exception {
    /**
     * Constructor. @see Exception.
     */
    public UnexpectedException() {
        super();
    }
}
