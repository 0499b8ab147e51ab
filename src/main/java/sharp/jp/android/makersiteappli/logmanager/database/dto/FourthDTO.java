package sharp.jp.android.makersiteappli.logmanager.database.dto;

import java.text.SimpleDateFormat;

/**
 * 第4階層のテーブルのDTO
 *
 */
public class FourthDTO {
    /** タイムスタンプ */
    private long mTimeStamp = -1;
    /** パッケージ名 */
    private String mPackageName = null;
    /** Constructor */
    public FourthDTO() {
    }
    /**
     * Setter パッケージ名
     * @param s String
     */
    public void setPackageName(String s) {
        mPackageName = s;
    }
    /**
     * Setter タイムスタンプ
     * @param l long
     */
    public void setTimeStamp(long l) {
        mTimeStamp = l;
    }
    /**
     * Getter パッケージ名
     * @return パッケージ名
     */
    public String getPackageName() {
        return mPackageName;
    }
    /**
     * Getter タイムスタンプ
     * @return タイムスタンプ
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }
    /**
     * Getter タイムスタンプ文字列
     * @return タイムスタンプ文字列
     */
    public String getTimeStampString() {
        // A new formatter is made on each call, so calls on different threads share no state. The
        // unset default of -1 prints as one millisecond before the epoch, in local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The long is boxed to Long, which DateFormat.format takes as epoch milliseconds.
        String ret = format.format(mTimeStamp);
        return ret;
    }
}
// EOF
