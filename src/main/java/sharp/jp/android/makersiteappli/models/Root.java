/*
 * Base model that identifies objects by a string ID, with equality and hashing built on that ID
 * alone.
 */
package sharp.jp.android.makersiteappli.models;

import java.io.Serializable;

/**
 * IDを持つモデルの基底クラス.
 *
 */
public class Root implements Serializable {
    String mId; // id

    public Root() {
    }

    public Root(String id) {
        super();
        mId = id;
    }

    /** IDを取得 */
    public String getId() {
        return mId;
    }
    /** IDを設定 */
    public void setId(String id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Root)) {
            return false;
        }
        Root test = (Root)o;
        // A null ID equals only another Root whose ID is also null.
        if(mId == null) {
            return (test.getId() == null) ? true : false;
        }
        return mId.equals(test.getId());
    }
    
    @Override
    public int hashCode() {
        // Starts from 17*31 = 527 and adds the ID's hash. Every null-ID Root therefore hashes to
        // 527, which matches equals treating such objects as equal.
        int retValue = 17 * 31;

        if(mId != null) {
            retValue = retValue + mId.hashCode();
        }

        return retValue;
    }
}
