/*
 * Adds to the common response header a point value and a point difference, both plain ints that
 * read 0 until set.
 */
package sharp.jp.android.makersiteappli.models;

/**
 * ポイント情報の返り値 <br>
 */
public class PointContentData extends HeaderReponse {

    private int mPoint;
    private int mPoint_diff;

    public int getPoint() {
        return mPoint;
    }

    public void setPoint(int point) {
        this.mPoint = point;
    }

    public int getPointDiff() {
        return mPoint_diff;
    }

    public void setPointDiff(int point_diff) {
        this.mPoint_diff = point_diff;
    }
}
