package sharp.jp.android.makersiteappli.utils;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * アプリ全体のライフサイクルの監視<br>
 * GalapagosApplication registers it on ProcessLifecycleOwner. Nothing in the app reads the
 * foreground or background state, so it keeps the default (empty) callbacks.
 */
public class AppObserver implements DefaultLifecycleObserver {
}
