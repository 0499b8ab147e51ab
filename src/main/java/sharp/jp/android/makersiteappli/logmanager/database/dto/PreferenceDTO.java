package sharp.jp.android.makersiteappli.logmanager.database.dto;

/**
 * SystemDh_Preferenceテーブルのレコード
 *
 */
public class PreferenceDTO extends FourthDTO  {
    /** Preferenceキー */
    private String mPrefKey;
    /** Preference値 */
    private String mPrefValue = "<EMPTY_VALUE>";

    /**
     * Setter Prefキー
     * @param s String
     */
    public void setPrefKey(String s) {
        mPrefKey = s;
    }

    /**
     * Setter Prefバリュー
     * @param s String
     */
    public void setPrefValue(String s) {
        // The value is stored as given. Passing null replaces the "<EMPTY_VALUE>" default, after
        // which the getter returns null.
        mPrefValue = s;
    }

    /**
     * Getter Prefキー
     * @return Prefキー
     */
    public String getPrefKey() {
        return mPrefKey;
    }

    /**
     * Getter Prefバリュー
     * @return Prefバリュー
     */
    public String getPrefValue() {
        return mPrefValue;
    }

    /** for debug */
    public String toString() {
        // The key has no default, so it prints as "null" until setPrefKey is called.
        return getTimeStampString() +  ", " + getPackageName() + ", "
                + mPrefKey + ", " + mPrefValue;
    }
}
// EOF
