package sharp.jp.android.makersiteappli.exception;

/**
 * ネットワークが利用できない場合のexception.
 */
public class NoNetworkException extends Exception {
}
