package sharp.jp.android.makersiteappli.logmanager.database.dto;

/**
 * SystemDh_UsageStatusテーブルのレコード
 */
public class UsageStatusDTO extends FourthDTO {
    /** 指標キー */
    private String mUsageKey;
    /** 指標バリュー */
    private String mUsageValue = "<EMPTY_VALUE>";
    /** 指標要素数1 */
    private String mUsageValueNum = "<EMPTY_VALUE>";
    /** 指標要素数2 */
    private String mUsageValueNum2 = "<EMPTY_VALUE>";

    /**
     * Setter 指標キー
     * @param s String
     */
    public void setUsageKey(String s) {
        mUsageKey = s;
    }

    /**
     * Setter 指標バリュー
     * @param s String
     */
    public void setUsageValue(String s) {
        // These setters store the argument as given. Null overwrites the "<EMPTY_VALUE>" default,
        // so these getters return null only after such a call. The key has no default and is null
        // until set.
        mUsageValue=s;
    }

    /**
     * Setter 指標要素数1
     * @param s String
     */
    public void setUsageValueNum(String s) {
        mUsageValueNum=s;
    }

    /**
     * Setter 指標要素数2
     * @param s String
     */
    public void setUsageValueNum2(String s) {
        mUsageValueNum2=s;
    }

    /**
     * Getter 指標キー
     * @return 指標キー
     */
    public String getUsageKey() {
        return mUsageKey;
    }

    /**
     * Getter 指標バリュー
     * @return 指標バリュー
     */
    public String getUsageValue() {
        return mUsageValue;
    }

    /**
     * Getter 指標要素数1
     * @return 指標要素数1
     */
    public String getUsageValueNum() {
        return mUsageValueNum;
    }

    /**
     * Getter 指標要素数2
     * @return 指標要素数2
     */
    public String getUsageValueNum2() {
        return mUsageValueNum2;
    }

    /** for debug */
    public String toString() {
        // The order is timestamp, package, key, value, count 1, count 2, joined with ", ".
        return getTimeStampString() +  ", " + getPackageName() + ", " + mUsageKey + ", "
                + mUsageValue + ", " + mUsageValueNum +  ", " + mUsageValueNum2;
    }
}
// EOF
