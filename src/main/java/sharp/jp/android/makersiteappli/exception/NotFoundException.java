/*
 * Checked exception without a message, thrown when the server answers 404, as in the image
 * download of ImageUtils.
 */
package sharp.jp.android.makersiteappli.exception;

/**
 * The requested file does not exist on the server (HTTP 404).
 */
public class NotFoundException extends Exception {
    /**
     * Constructor. @see Exception.
     */
    public NotFoundException() {
        super();
    }
}
