/*
 * Holds the parsed top-screen response: update stamps, titles, social and header items, and lists
 * of TopItem groups for advertising, tiles, closeups, banners, articles, content sections and the
 * fore-head menu. The accessors store and return the given references without copying. The has*
 * checks treat a null list and an empty list alike. The getList*Of* methods use those checks to
 * flatten a list of groups into one list of elements, in order. The tile and banner counters sort
 * groups by size, 0 as full and 1 as half, but unlike the flatteners they require their list to be
 * set.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;

public class TopScreenContent extends HeaderReponse
{
    /**
     * A non-static inner class, so each instance needs an enclosing TopScreenContent and is
     * created as outer.new CategoryContents(). Its five lists are public fields and can also be
     * reached through the accessors.
     */
    public class CategoryContents
    {
        public ArrayList<TopItem<Item>> mAppsContents;
        public ArrayList<TopItem<Item>> mSoundContents;
        public ArrayList<TopItem<Item>> mWallpaperContents;
        public ArrayList<TopItem<Item>> mMailMaterialContents;
        public ArrayList<TopItem<Item>> mOtherContents;

        public CategoryContents()
        {
        }

        @SuppressWarnings("unused")
        public ArrayList<TopItem<Item>> getAppContents()
        {
            return mAppsContents;
        }

        public void setAppContents(ArrayList<TopItem<Item>> appsContents)
        {
            this.mAppsContents = appsContents;
        }

        @SuppressWarnings("unused")
        public ArrayList<TopItem<Item>> getWallpapreContents()
        {
            return mWallpaperContents;
        }

        public void setWallpaperContents(
                ArrayList<TopItem<Item>> wallpaperContents)
        {
            this.mWallpaperContents = wallpaperContents;
        }

        @SuppressWarnings("unused")
        public ArrayList<TopItem<Item>> getMailmaterialContents()
        {
            return mMailMaterialContents;
        }

        public void setMailmaterialContents(
                ArrayList<TopItem<Item>> mailmaterialContents)
        {
            this.mMailMaterialContents = mailmaterialContents;
        }

        @SuppressWarnings("unused")
        public ArrayList<TopItem<Item>> getSoundContents()
        {
            return mSoundContents;
        }

        public void setSoundContents(ArrayList<TopItem<Item>> soundContents)
        {
            this.mSoundContents = soundContents;
        }

        @SuppressWarnings("unused")
        public ArrayList<TopItem<Item>> getOtherContents()
        {
            return mOtherContents;
        }

        public void setOtherContents(
                ArrayList<TopItem<Item>> otherContents)
        {
            this.mOtherContents = otherContents;
        }

    }

    private String mInfoLastUpdate;

    private String mLayoutLastUpdate;
    private String mMainTitle;
    private String mSubTitle;
    private ArrayList<TopItem<Content>> mFeatureArticles;
    private ArrayList<TopItem<Content>> mSplashArticles;
    private SocialItem mSocialItem;
    private SocialItem mSocialItem2;
    private HeaderMenuItem mHeaderMenuItem;

    private ArrayList<TopItem<Item>> mAdvertisingList;
    /**
     * Tile groups of draggable items; read by hasListTitle, both tile counters and
     * getListDragItemOfTile.
     */
    private ArrayList<TopItem<TopDragItem>> mTopTitleList;
    private ArrayList<TopItem<Item>> mCloseupList;
    /**
     * Banner groups; read by hasListBanner, both banner counters and getListItemOfBanner.
     */
    private ArrayList<TopItem<Item>> mBannerList;

    /**
     * The content sections hold Content groups; mKnowhowCategories is the only list of Category
     * groups.
     */
    private ArrayList<TopItem<Content>> mAppsContents;
    private ArrayList<TopItem<Content>> mWallPapersContents;
    private ArrayList<TopItem<Content>> mMailMaterialsContents;
    private ArrayList<TopItem<Content>> mSoundsContents;
    private ArrayList<TopItem<Content>> mDlFontContents;
    private ArrayList<TopItem<Content>> mRankingContents;
    private ArrayList<TopItem<Content>> mNewContents;
    private ArrayList<TopItem<Content>> mDlDicContents;
    private ArrayList<TopItem<Content>> mProdLineupContents;
    private ArrayList<TopItem<Content>> mSupport1Contents;
    private ArrayList<TopItem<Content>> mSupport2Contents;
    private ArrayList<TopItem<Content>> mSupport3Contents;
    private ArrayList<TopItem<Content>> mSupport4Contents;
    private ArrayList<TopItem<Content>> mSupport5Contents;
    private ArrayList<TopItem<Category>> mKnowhowCategories;
    private ArrayList<TopItem<Content>> mKnowhowContents;
    private ArrayList<TopItem<Content>> mCategoryContents;
    private GenreScreenContent mFpPickupContent;

    /**
     * Menu groups of draggable items, flattened by getListDragItemOfForeHeadMenu.
     */
    private ArrayList<TopItem<TopDragItem>> mForeHeadMenuList;

    public TopScreenContent()
    {
        // Created up front, so getFpPickupContent returns a non-null value unless
        // setFpPickupContent is later passed null.
        mFpPickupContent = new GenreScreenContent();
    }

    public String getInfoLastUpdate()
    {
        return mInfoLastUpdate;
    }

    public void setInfoLastUpdate(String infoLastUpdate)
    {
        this.mInfoLastUpdate = infoLastUpdate;
    }

    public String getLayoutLastUpdate()
    {
        return mLayoutLastUpdate;
    }

    public void setLayoutLastUpdate(String layoutLastUpdate)
    {
        this.mLayoutLastUpdate = layoutLastUpdate;
    }

    public String getMainTitle()
    {
        return mMainTitle;
    }

    public void setMainTitle(String mainTitle)
    {
        this.mMainTitle = mainTitle;
    }

    public String getSubTitle()
    {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle)
    {
        this.mSubTitle = subTitle;
    }

    @SuppressWarnings("unused")
    public HeaderMenuItem getHeaderMenuItem()
    {
        return mHeaderMenuItem;
    }

    public void setHeaderMenuItem(HeaderMenuItem headerMenuItem)
    {
        this.mHeaderMenuItem = headerMenuItem;
    }

    public ArrayList<TopItem<Content>> getFeatureArticles()
    {
        return mFeatureArticles;
    }

    public void setFeatureArticles(
            ArrayList<TopItem<Content>> featureArticles)
    {
        this.mFeatureArticles = featureArticles;
    }

    public ArrayList<TopItem<Content>> getSplashArticles()
    {
        return mSplashArticles;
    }

    public void setSplashArticles(ArrayList<TopItem<Content>> splashArticles)
    {
        this.mSplashArticles = splashArticles;
    }

    public SocialItem getSocialItem()
    {
        return mSocialItem;
    }

    public void setSocialItem(SocialItem socialItem)
    {
        this.mSocialItem = socialItem;
    }

    public SocialItem getSocialItem2()
    {
        return mSocialItem2;
    }

    public void setSocialItem2(SocialItem socialItem2)
    {
        this.mSocialItem2 = socialItem2;
    }

    public ArrayList<TopItem<Item>> getAdvertisingList()
    {
        return mAdvertisingList;
    }

    public void setAdvertisingList(
            ArrayList<TopItem<Item>> advertisingList)
    {
        this.mAdvertisingList = advertisingList;
    }

    public ArrayList<TopItem<TopDragItem>> getTopTitleList()
    {
        return mTopTitleList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list appear in hasListTitle, the
     * tile counters and getListDragItemOfTile.
     */
    public void setTopTitleList(
            ArrayList<TopItem<TopDragItem>> topTitleList)
    {
        this.mTopTitleList = topTitleList;
    }

    public ArrayList<TopItem<Item>> getCloseupList()
    {
        return mCloseupList;
    }

    public void setCloseupList(ArrayList<TopItem<Item>> closeupList)
    {
        this.mCloseupList = closeupList;
    }

    public ArrayList<TopItem<Item>> getBannerList()
    {
        return mBannerList;
    }

    public void setBannerList(ArrayList<TopItem<Item>> bannerList)
    {
        this.mBannerList = bannerList;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getCategoryContent()
    {
        return mCategoryContents;
    }

    public void setCategoryContent(ArrayList<TopItem<Content>> categoryContent)
    {
        this.mCategoryContents = categoryContent;
    }

    public ArrayList<TopItem<Content>> getKnowhowContent()
    {
        return mKnowhowContents;
    }

    public void setKnowhowContent(ArrayList<TopItem<Content>> knowhowContent)
    {
        this.mKnowhowContents = knowhowContent;
    }

    public ArrayList<TopItem<Content>> getAppsContent()
    {
        return mAppsContents;
    }

    public void setAppsContent(ArrayList<TopItem<Content>> appsContent)
    {
        this.mAppsContents = appsContent;
    }

    public ArrayList<TopItem<Content>> getWallPapersContent()
    {
        return mWallPapersContents;
    }

    public void setWallPapersContent(
            ArrayList<TopItem<Content>> content)
    {
        this.mWallPapersContents = content;
    }

    public ArrayList<TopItem<Content>> getMailMaterialsContent()
    {
        return mMailMaterialsContents;
    }

    public void setMailMaterialsContentsContent(
            ArrayList<TopItem<Content>> content)
    {
        this.mMailMaterialsContents = content;
    }

    public ArrayList<TopItem<Content>> getSoundsContents()
    {
        return mSoundsContents;
    }

    public void setSoundsContents(ArrayList<TopItem<Content>> soundsContents)
    {
        this.mSoundsContents = soundsContents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getDlFontContents()
    {
        return mDlFontContents;
    }

    public void setDlFontContents(ArrayList<TopItem<Content>> dlFontContents)
    {
        this.mDlFontContents = dlFontContents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getDlDicContents()
    {
        return mDlDicContents;
    }

    public void setDlDicContents(ArrayList<TopItem<Content>> dlDicContents)
    {
        this.mDlDicContents = dlDicContents;
    }

    public ArrayList<TopItem<Content>> getSupport1Contents()
    {
        return mSupport1Contents;
    }

    public void setSupport1Contents(
            ArrayList<TopItem<Content>> support1Contents)
    {
        this.mSupport1Contents = support1Contents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getSupport2Contents()
    {
        return mSupport2Contents;
    }

    public void setSupport2Contents(
            ArrayList<TopItem<Content>> support2Contents)
    {
        this.mSupport2Contents = support2Contents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getSupport3Contents()
    {
        return mSupport3Contents;
    }

    public void setSupport3Contents(
            ArrayList<TopItem<Content>> support3Contents)
    {
        this.mSupport3Contents = support3Contents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getSupport4Contents()
    {
        return mSupport4Contents;
    }

    public void setSupport4Contents(
            ArrayList<TopItem<Content>> support4Contents)
    {
        this.mSupport4Contents = support4Contents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getSupport5Contents()
    {
        return mSupport5Contents;
    }

    public void setSupport5Contents(
            ArrayList<TopItem<Content>> support5Contents)
    {
        this.mSupport5Contents = support5Contents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Content>> getProdLineupContents()
    {
        return mProdLineupContents;
    }

    public void setProdLineupContents(
            ArrayList<TopItem<Content>> prodLineupContents)
    {
        this.mProdLineupContents = prodLineupContents;
    }

    @SuppressWarnings("unused")
    public ArrayList<TopItem<Category>> getKnowhowCategories()
    {
        return mKnowhowCategories;
    }

    public void setKnowhowCategories(
            ArrayList<TopItem<Category>> knowhowCategories)
    {
        this.mKnowhowCategories = knowhowCategories;
    }

    public ArrayList<TopItem<Content>> getNewContents()
    {
        return mNewContents;
    }

    public void setNewContents(ArrayList<TopItem<Content>> newContent)
    {
        this.mNewContents = newContent;
    }

    public ArrayList<TopItem<Content>> getRankingContents()
    {
        return mRankingContents;
    }

    public void setRankingContents(
            ArrayList<TopItem<Content>> rankingContents)
    {
        this.mRankingContents = rankingContents;
    }

    public GenreScreenContent getFpPickupContent()
    {
        return mFpPickupContent;
    }

    public void setFpPickupContent(
            GenreScreenContent fpPickupContent)
    {
        this.mFpPickupContent = fpPickupContent;
    }

    public ArrayList<TopItem<TopDragItem>> getForeHeadMenuList()
    {
        return mForeHeadMenuList;
    }

    public void setForeHeadMenuList(
            ArrayList<TopItem<TopDragItem>> foreHeadMenuList)
    {
        this.mForeHeadMenuList = foreHeadMenuList;
    }

    /**
     * False for both a null and an empty list, so this one check covers both before the list is
     * walked.
     */
    public boolean hasListTitle()
    {
        return (mTopTitleList != null && mTopTitleList.size() > 0);
    }

    public boolean hasListCloseup()
    {
        return (mCloseupList != null && mCloseupList.size() > 0);
    }

    public boolean hasListBanner()
    {
        return (mBannerList != null && mBannerList.size() > 0);
    }

    public boolean hasListForeHeadMenu()
    {
        return (mForeHeadMenuList != null && mForeHeadMenuList.size() > 0);
    }

    /**
     * Counts groups of size 1; sizes other than 0 and 1 are counted neither here nor in
     * getCountFullOfTile. For group sizes 0, 1, 1, 2 this returns 2 and the full count returns 1.
     * There is no null guard, so mTopTitleList must be set, even if empty, or the loop throws
     * NullPointerException.
     */
    public int getCountHalfOfTile()
    {
        int halfSize = 0;
        for (TopItem<TopDragItem> titles : mTopTitleList)
        {
            if (titles.getSize() == 1)
            {
                halfSize++;
            }
        }
        return halfSize;
    }

    /**
     * Same walk as getCountHalfOfTile but counts groups of size 0, with the same need for
     * mTopTitleList to be set.
     */
    public int getCountFullOfTile()
    {
        int fullSize = 0;
        for (TopItem<TopDragItem> titles : mTopTitleList)
        {
            if (titles.getSize() == 0)
            {
                fullSize++;
            }
        }
        return fullSize;
    }

    /**
     * Banner counterpart of getCountHalfOfTile: counts size-1 groups, ignores other sizes and
     * needs mBannerList to be set.
     */
    public int getCountHalfOfBanner()
    {
        int halfSize = 0;
        for (TopItem<Item> banners : mBannerList)
        {
            if (banners.getSize() == 1)
            {
                halfSize++;
            }
        }
        return halfSize;
    }

    /**
     * Counts size-0 banner groups; mBannerList must be set.
     */
    public int getCountFullOfBanner()
    {
        int fullSize = 0;
        for (TopItem<Item> banners : mBannerList)
        {
            if (banners.getSize() == 0)
            {
                fullSize++;
            }
        }
        return fullSize;
    }

    /**
     * Builds a new list holding each tile group's items, group by group in list order, so groups
     * of 2 and 3 items give 5 elements. A null or empty mTopTitleList yields an empty list, not
     * null. Each group's getItems() must be non-null, since addAll throws NullPointerException on
     * null.
     */
    public ArrayList<TopDragItem> getListDragItemOfTile()
    {
        ArrayList<TopDragItem> listItem = new ArrayList<TopDragItem>();
        if (this.hasListTitle())
        {
            for (TopItem<TopDragItem> titles : mTopTitleList)
            {
                listItem.addAll(titles.getItems());
            }
        }
        return listItem;
    }

    /**
     * Same flattening as getListDragItemOfTile, applied to the banner groups.
     */
    public ArrayList<Item> getListItemOfBanner()
    {
        ArrayList<Item> listItem = new ArrayList<Item>();
        if (this.hasListBanner())
        {
            for (TopItem<Item> banners : mBannerList)
            {
                listItem.addAll(banners.getItems());
            }
        }
        return listItem;
    }

    /**
     * Same flattening for the closeup groups, guarded by hasListCloseup.
     */
    public ArrayList<Item> getListItemOfCloseup()
    {
        ArrayList<Item> listItem = new ArrayList<Item>();
        if (this.hasListCloseup())
        {
            for (TopItem<Item> closeups : mCloseupList)
            {
                listItem.addAll(closeups.getItems());
            }
        }
        return listItem;
    }

    /**
     * Same flattening for the fore-head menu groups; each group's items list must be non-null.
     */
    public ArrayList<TopDragItem> getListDragItemOfForeHeadMenu()
    {
        ArrayList<TopDragItem> listItem = new ArrayList<TopDragItem>();
        if (this.hasListForeHeadMenu())
        {
            for (TopItem<TopDragItem> menus : mForeHeadMenuList)
            {
                listItem.addAll(menus.getItems());
            }
        }
        return listItem;
    }

    public synchronized void saveToDataBase()
    {
    }
}
