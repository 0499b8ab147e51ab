/*
 * Holds the values of a version check: whether a version up is needed, the message for it, the
 * app's last update, a session id and a version up path. Each field starts as null or 0 and
 * changes only through its setter, which stores the argument as given.
 */
package sharp.jp.android.makersiteappli.models;

public class Version {

    // Use Version up or not.
    private int mNeedVersionUp;
    // Version up message.
    private String mVersionUpMessage;
    // Application last update.
    private String mAppLastUpdate;
    // Session id.
    private String mSessionId;
    // Version path.
    private String mVersionUpPath;

    /**
     * Returns 0 until setNeedVersionUp is called.
     */
    public int getNeedVersionUp() {
        return this.mNeedVersionUp;
    }
    public void setNeedVersionUp(int needVersionUp) {
        this.mNeedVersionUp = needVersionUp;
    }
    public String getVersionUpMessage() {
        return this.mVersionUpMessage;
    }
    public void setVersionUpMessage(String versionUpMessage) {
        this.mVersionUpMessage = versionUpMessage;
    }
    public String getAppLastUpdate() {
        return this.mAppLastUpdate;
    }
    public void setAppLastUpdate(String mAppLastUpdate) {
        this.mAppLastUpdate = mAppLastUpdate;
    }
    public String getSessionId() {
        return this.mSessionId;
    }
    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }
    public String getVersionUpPath() {
        return this.mVersionUpPath;
    }
    public void setVersionUpPath(String mVersionUpPath) {
        this.mVersionUpPath = mVersionUpPath;
    }

}
