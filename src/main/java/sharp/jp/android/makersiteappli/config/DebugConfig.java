package sharp.jp.android.makersiteappli.config;

/**
 * デバッグ関連の設定情報.
 */
public class DebugConfig {
    /**
     * デバッグ情報を出力するか.
     */
    public static final Boolean DEBUG = false;    // デバッグ実行時は true, 配布時には false
}
