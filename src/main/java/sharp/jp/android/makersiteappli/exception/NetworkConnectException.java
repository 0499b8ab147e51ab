package sharp.jp.android.makersiteappli.exception;

/**
 * ネットワーク接続エラー.
 */
public class NetworkConnectException extends Exception {
}
