/*
 * Holds one tracking record: an integer access result, an error-code string and a device ID, each
 * read and written through its own accessor. A new instance starts with 0 and two nulls.
 */
package sharp.jp.android.makersiteappli.models;

public class TrackingData
{
    private int    mAccessResult;
    private String mErrorCode;
    private String mDeviceID;

    public TrackingData()
    {
    }

    public int getAccessResult()
    {
        return mAccessResult;
    }

    public void setAccessResult(int accessResult)
    {
        this.mAccessResult = accessResult;
    }

    public String getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.mErrorCode = errorCode;
    }

    public String getDeviceID()
    {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID)
    {
        this.mDeviceID = deviceID;
    }
}
