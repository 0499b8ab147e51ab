/*
 * Holds the data for one genre screen on top of the common response header: favourite and
 * new-arrival content lists, the genre name, genre ads, one ad, title strings and category items.
 * Callers fill it through the setters, which store the given list references as they are, so later
 * changes to those lists show through the getters. The two "full" checks and the static pickup
 * check read those lists and treat a list that was never set (null) as empty.
 */
package sharp.jp.android.makersiteappli.models;

import java.io.Serializable;
import java.util.ArrayList;

public class GenreScreenContent extends HeaderReponse implements Serializable {
    private static final String LOG_TAG = "GenreScreenContent";
    private static final long serialVersionUID = 20140418;
    private ArrayList<Content> mFavouContent = null;
    private ArrayList<Content> mNewArContent = null;
    private String mGenreName;
    private ArrayList<GenreAds> mAdsList;
    private Ad mAd;
    private ArrayList<String> mTitleArray;
    private ArrayList<CategoryItem> mCategoryList;
    public String getGenreName() {
        return mGenreName;
    }
    
    public void setGenreName(String genreName) {
        mGenreName = genreName;
    }

    public ArrayList<GenreAds> getAdsList() {
        return mAdsList;
    }

    public void setAdsList(ArrayList<GenreAds> adsList) {
        mAdsList = adsList;
    }

    public Ad getAdInfo() {
        return mAd;
    }

    public void setAdInfo(Ad ad) {
        mAd = ad;
    }

    public ArrayList<String> getTitleArray() {
        return mTitleArray;
    }
    
    public void setTitleArray(ArrayList<String> titleArray) {
        mTitleArray = titleArray;
    }
    
    public ArrayList<CategoryItem> getCategoryList() {
        return mCategoryList;
    }
    
    public void setCategoryList(ArrayList<CategoryItem> categorList) {
        mCategoryList = categorList;
    }
    
    public void setFavouContentList(ArrayList<Content> favouListContent) {
    	mFavouContent = favouListContent;
    }
    
    public ArrayList<Content> getFavouContentList() {
    	return mFavouContent;
    }

	public ArrayList<Content> getNewArrivalList() {
		return mNewArContent;
	}

	public void setNewArrivalList(ArrayList<Content> newArContent) {
		mNewArContent = newArContent;
	}

	/**
	 * True only with six or more entries: a list of 5 gives false, a list of 6 gives true.
	 */
	public boolean isFavouListFull() {
		if (mFavouContent == null) {
			return false;
		}
		return mFavouContent.size() > 5;
	}

	public boolean isNewArrListFull() {
		if (mNewArContent == null) {
			return false;
		}
		return mNewArContent.size() > 5;
	}
	
	/**
	 * Null-safe: true only when the genre ads list is set and not empty; the single ad held in mAd
	 * is not looked at.
	 */
	public static boolean hasFpPickupContents(GenreScreenContent contents) {
		if(contents == null) {
			return false;
		}
		
		ArrayList<GenreAds> adsList = contents.getAdsList();
		if(adsList != null && adsList.size() > 0) {
			return true;
		}
		return false;
	}
}
