/*
 * Extends HeaderRequest with three string values; each is null until its setter runs, and the
 * accessors keep the m prefix in their names.
 */
package sharp.jp.android.makersiteappli.models;

public class WidgetRequest extends HeaderRequest{
    private String mCpv;
    private String mOsv;
    private String mDev;
    
    public String getmCpv() {
        return mCpv;
    }
    public void setmCpv(String mCpv) {
        this.mCpv = mCpv;
    }
    public String getmOsv() {
        return mOsv;
    }
    public void setmOsv(String mOsv) {
        this.mOsv = mOsv;
    }
    public String getmDev() {
        return mDev;
    }
    public void setmDev(String mDev) {
        this.mDev = mDev;
    }
}
