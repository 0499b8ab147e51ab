/*
 * Plain data holder for a list screen: main and sub titles, a location URL, the content items and
 * a header date, on top of the fields of HeaderReponse. The setters store the references as given,
 * so the list and the date are shared with the caller, and every field is null until it is set.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;
import java.util.Date;

/**
 * 一覧画面のデータ <br>
 */
public class ListScreenContent extends HeaderReponse {
    private String mMainTitle;
    private String mSubTitle;
    private String mLocationUrl;
    private ArrayList<Content> mContentList;
    private Date mHeaderDate;

    public String getMainTitle() {
        return mMainTitle;
    }

    public void setMainTitle(String mainTitle) {
        mMainTitle = mainTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public String getLocationUrl() {
        return mLocationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        mLocationUrl = locationUrl;
    }

    public ArrayList<Content> getContentList() {
        return mContentList;
    }

    public void setContentList(ArrayList<Content> contentList) {
        mContentList = contentList;
    }

    public Date getHeaderDate() {
        return mHeaderDate;
    }

    public void setHeaderDate(Date headerDate) {
        mHeaderDate = headerDate;
    }
}
