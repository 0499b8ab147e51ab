package jp.co.welrirel.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the device maker's extra system settings (a vendor library no registry serves).
 * The extra settings live among the platform's system settings, so they are read from there.
 */
public final class Settings_EX {

    private Settings_EX() {
    }

    public static final class System {

        /** The eco mode setting, and its value when eco mode is off. */
        public static final String ECOMODE_SETTING = "ecomode_setting";
        public static final String ECOMODE_SETTING_OFF = "0";

        private System() {
        }

        public static String getString(ContentResolver resolver, String name) {
            return Settings.System.getString(resolver, name);
        }
    }
}
