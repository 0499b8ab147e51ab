package sharp.jp.android.makersiteappli.logmanager.preference;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

/**
 * Backs up the listed preference files, including LogPreferenceUtil.PREF_NAME. PREF_NAME_NO_BACKUP
 * is deliberately absent.
 */
public class PrefsBackupAgent extends BackupAgentHelper {
    // An arbitrary string used within the BackupAgentHelper implementation to
    // identify the SharedPreference backup data in the application backup
    // set.
    private static final String PREFS_BACKUP_KEY = "prefs";


    @Override
    public void onCreate() {
        Log.e("BackupAgentHelper", "PrefsBackupAgent start");
        // アプリ設定プリファレンスのキーを設定
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, LogPreferenceUtil.PREF_NAME,
                "sharp.jp.android.makersiteappli_preferences",
                "com.google.android.gms.measurement.prefs",
                "FirebaseAppHeartBeat",
                "permission_contorller",
                "WebViewChromiumPrefs");

        // Changing this key breaks restoring data saved under the old key.
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
