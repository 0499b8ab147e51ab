/*
 * Checked exception whose only constructor requires a message string.
 */
package sharp.jp.android.makersiteappli.exception;

public class ShAppsXmlInvalidException extends Exception {
    public ShAppsXmlInvalidException(String message) {
        super(message);
    }
}
