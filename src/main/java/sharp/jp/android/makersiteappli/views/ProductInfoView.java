/*
 * Builds a column of product banners from a list of top items and keeps their images current.
 * initView(List) clears everything, copies and filters the input, reorders it so half-width
 * banners pair into rows, then inflates banner views for the kept entries. mTopItemDataList,
 * mProductInfoViewList and mCurrentDisplayPos are all read with the same entry index. A one-shot
 * pre-draw listener finds which banners are on screen and hands that range to the DownloaderBanner
 * that startDownloader creates. changeDisplayPos moves each visible banner to its next item, and
 * updateView draws a cached bitmap, or binds a web view, for one position.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderBanner;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

public class ProductInfoView extends LinearLayout  {

    /**
     * Passed as the cache capacity to the DownloaderBanner built in startDownloader.
     */
    private static final int HAR_CACHE_CAPACITY = 20;
    public static final String LOG_TAG = "ProductInfoView";

    /**
     * Attached as the tag of each banner ImageView, so the click listener can read the item from
     * the clicked view. changeDisplayPos overwrites the fields as items rotate, so the tag always
     * describes the item on display, not the first one.
     */
    public class ProductInfoViewHolder {
        /**
         * One-based index of the entry in the sorted list, taken with indexOf when the view is
         * built.
         */
        public int mPosition;
        public String mId;
        public String mBinaryData;
        public String mSubData;
        public int mContentType;
        public String mContentTitle = "";
        public int mNeedAuth;
        public int mGiftPoint;
        /**
         * mHeight and mWebViewItem are filled at creation only for web-view banners (content type
         * 14); updateView needs both to bind the web content.
         */
        public int mHeight;
        public FrameLayout mWebViewItem;
        // point
        public int mScoringTarget;
        
    }

    private DownloaderBanner mDownloaderBanner;
    /**
     * Kept entries in display order. Set to null when initView gets null input, which is why the
     * other methods check for null.
     */
    private ArrayList<TopItem<Item>> mTopItemDataList = new ArrayList<TopItem<Item>>() ;
    private DownloadListener mDownloadListener;
    private OnClickListener mOnItemClickListener;
    
    /**
     * Banner ImageViews in creation order; entry i's view is at index i as long as every entry
     * produced a view.
     */
    private List<ImageView> mProductInfoViewList = new ArrayList<ImageView>();
    /**
     * First visible index and visible count, set by computeVisibleRank or setVisibleItemCount and
     * read by changeDisplayPos and startDownloader.
     */
    private int mFirstVisibleItem=0;
    private int mVisibleItemCount=0;

    /**
     * For each entry, the index of the item it currently shows; sortListBanner adds one zero per
     * entry.
     */
    private ArrayList<Integer> mCurrentDisplayPos = new ArrayList<Integer>();



     public ProductInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CommonUtils.logInfo(LOG_TAG, "[constructor] is called. class:" + this);
    }

    /**
     * Appends copies of the content-kind 7 entries to mTopItemDataList and returns true if at
     * least one was added. Other kinds are skipped. The list is not cleared here, so
     * initView(List) calls resetAllData first.
     */
    private boolean setTopItemDataList(List<TopItem<Item>> topItemDataList) {
        
        if(topItemDataList == null){
            if (mTopItemDataList != null) {
                mTopItemDataList.clear();
            }
            mTopItemDataList = null;
            return false;
        }
        if (mTopItemDataList == null) {
            mTopItemDataList = new ArrayList<TopItem<Item>>();
        }
        
        boolean isSet = false;
        
        for(TopItem<Item> item:topItemDataList){

            TopItem<Item> topItem = new TopItem<Item>() ;
            
            if((item.getContentKind() == 11)) {
            }
            else if(item.getContentKind() == 7) {
                topItem.setId(item.getId());
                topItem.setPosition(item.getPosition());
                topItem.setSize(item.getSize());
                topItem.setContentKind(item.getContentKind());
                topItem.setType(item.getType());
                
                // Items are deep-copied with copyTo, and content type 16 is left out. An entry
                // left with no items, or of a size initView() builds no view for, is not kept.
                ArrayList<Item> items=new ArrayList<Item>();
                for(Item topItemItem:item.getItems()){
                   if(topItemItem.getContentType()==16){
                       continue;
                   }
                    Item listItem=new Item();
                    topItemItem.copyTo(listItem);
                    items.add(listItem);
                }
                topItem.setItems(items);
                int size = topItem.getSize();
                // For example, a size-3 entry whose first item is an image is dropped, but one
                // whose first item is type 14 is kept at any size, since initView renders it as a
                // web view.
                if (items.isEmpty() || (items.get(0).getContentType() != 14 && (size < 0 || size > 2))) {
                    continue;
                }
                mTopItemDataList.add(topItem);
                isSet = true;
            }
           

        }
        // Pairing and the display-position reset only run when something was added.
        if(isSet) {
            sortListBanner();
        }

        return isSet;
    }

    /**
     * Reorders entries so each size-1 (half) banner sits right after the previous one and both
     * share a row. A half banner waits until the next half arrives while full banners pass ahead
     * of it. Sizes A=1, B=0, C=1 give B, A, C, and an unpaired half banner goes last.
     */
    private void sortListBanner() {
        if(mTopItemDataList == null || mCurrentDisplayPos == null) {
            return;
        }
        mCurrentDisplayPos.clear();
        ArrayList<TopItem<Item>> tmpItemDataList=new ArrayList<TopItem<Item>>();
        TopItem<Item> lastTmpTopItem=null;
        for (int i = 0; i < mTopItemDataList.size(); i++) {
            TopItem<Item> topItem = mTopItemDataList.get(i);
            if(topItem.getSize()==1){
                if(lastTmpTopItem==null){
                    lastTmpTopItem=topItem;
                }else{
                    tmpItemDataList.add(lastTmpTopItem);
                    tmpItemDataList.add(topItem);
                    lastTmpTopItem=null;
                }
            }else{
                tmpItemDataList.add(topItem);
            }
            // Added for every entry on either branch, so mCurrentDisplayPos ends with exactly one
            // zero per entry in the new list.
            mCurrentDisplayPos.add(0);
        }
        if(lastTmpTopItem!=null){
            tmpItemDataList.add(lastTmpTopItem);
        }

        mTopItemDataList = tmpItemDataList;

    }
    
    /**
     * Returns false and leaves the view empty when no entry survives filtering.
     */
    public boolean initView(List<TopItem<Item>> topItemDataList){
        resetAllData();
        boolean isSet = setTopItemDataList(topItemDataList);
        if(isSet) {
            initView();
        }
        return isSet;
    }

    /**
     * Inflates views in list order. Full and big banners get their own layout. Half banners share
     * a half_banner_base row: the first of a pair inflates the row into the left slot, and the
     * second adds the row and fills the right slot.
     */
    private void initView() {
        
        if(mTopItemDataList==null){
            return;
        }
        
        // Registered before the children exist. It runs once, at the next draw, when the banners
        // have layout positions that computeVisibleRank can read. Returning false cancels that one
        // drawing pass.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                computeVisibleRank();
                return false;
            }

        });

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ViewGroup viewgroup = null;
        // True when the next half banner goes into the left slot of a new row.
        boolean isLeft = true;
        for (TopItem<Item> topItem : mTopItemDataList) { 

            if(topItem == null || topItem.getItems()==null ||  topItem.getItems().size()<=0){
                continue;
            }

            //webView
            if (topItem.getItems().get(0).getContentType() == 14) {
                createWebViewLayout(R.layout.banner_webview, R.id.image, topItem);
                continue;
            }

            try {
                
                int type = topItem.getSize();
                switch(type)
                {
                case 0:
                    createLayout(R.layout.normal_banner, R.id.image, topItem);
                    break;
                case 1:
                    
                    if (!isLeft)  {
                        // the row is added before its right half is filled in
                        isLeft = true;
                        this.addView(viewgroup);
                        createHalfLayout(viewgroup, R.id.right_banner_frame, R.id.right_half_banner, topItem);
                    } else {
                        isLeft = false;
                        viewgroup = (ViewGroup)layoutInflater.inflate(R.layout.half_banner_base, this, false);
                        createHalfLayout(viewgroup, R.id.left_banner_frame, R.id.left_half_banner, topItem);
                    }
                    break;
                case 2:
                    createLayout(R.layout.big_banner, R.id.image, topItem);
                    break;
                default:
                    Log.e(LOG_TAG, "bad banner size!");
                    break;
                }
            } catch (OutOfMemoryError error) {
                LogUtils.logOufOffMemoryError();
            }
        }
        // An odd number of half banners leaves the last row half-filled; its right slot gets a
        // blank image, cannot take focus, and the row is added here.
        if (!isLeft && viewgroup != null) {
            ImageView iv = (ImageView)viewgroup.findViewById(R.id.right_half_banner);
             iv.setBackgroundResource(R.drawable.icon_brank);
             iv.setFocusable(false);
             this.addView(viewgroup);
         }
    }

    /**
     * Fills one slot of a half-banner row. The gift icon is placed in the slot frame when the
     * first item's gift point is not -1. The row itself is added by initView.
     */
    private void createHalfLayout(ViewGroup viewgroup, int frameId,
            int fhalfId, TopItem<Item> topItem) {

        //商品区分の左右配置部分
        ViewGroup flayout = (ViewGroup)viewgroup.findViewById(frameId);
        ImageView productInfoView = (ImageView) viewgroup.findViewById(fhalfId);
        
        //GIFTアイコン
        productInfoView = createProductInfo(productInfoView, topItem); 
        final int giftPoint=topItem.getItems().get(0).getGiftPoint();

        if(giftPoint!=-1){
            GiftUtil.setGiftIcon(flayout, giftPoint, topItem.getItems().get(0).getId()) ;
        }

        mProductInfoViewList.add(productInfoView); 

    }

    /**
     * Inflates with this view as parent so the layout params resolve, but without attaching; the
     * view is added after the tag and gift icon are set.
     */
    private void createLayout(int layoutId, int productInfoViewId,  TopItem<Item> topItem) {
        LayoutInflater localInflater = LayoutInflater.from(getContext());
        ViewGroup viewgroup = (ViewGroup)localInflater.inflate(layoutId, this, false);
        
        ImageView productInfoView = (ImageView) viewgroup.findViewById(productInfoViewId);
        productInfoView = createProductInfo(productInfoView, topItem);
        
        final int giftPoint=topItem.getItems().get(0).getGiftPoint();
        
        if(giftPoint!=-1){
            GiftUtil.setGiftIcon(viewgroup, giftPoint, topItem.getItems().get(0).getId()) ;
        }

        this.addView(viewgroup);

        mProductInfoViewList.add(productInfoView); 
        
        
    }

    /**
     * Tags the view with a holder for the first item and forwards clicks to mOnItemClickListener,
     * which must be set before a banner is clicked.
     */
    private ImageView createProductInfo(ImageView productInfoView, TopItem<Item> topItem) {
        ProductInfoViewHolder hodler = createProductInfoViewHolder(topItem);
        // indexOf finds the entry by equality in the sorted list; the third entry gets position 3.
        hodler.mPosition = mTopItemDataList.indexOf(topItem) + 1;
        productInfoView.setTag(hodler);
        
        productInfoView.setOnClickListener(new OnClickListener() {  
            @Override 
            public void onClick(View v) {
                 mOnItemClickListener.onClick(v);
    
            }
       });
        
        return productInfoView;
    }
    /**
     * Fills the holder from the first item, the one shown until changeDisplayPos rotates it.
     */
    private ProductInfoViewHolder createProductInfoViewHolder(TopItem<Item> topItem) {
        ProductInfoViewHolder hodler = new ProductInfoViewHolder();
        hodler.mId = topItem.getItems().get(0).getId();
        hodler.mBinaryData = topItem.getItems().get(0).getBinaryData();
        hodler.mSubData = topItem.getItems().get(0).getSubData();
        hodler.mContentType = topItem.getItems().get(0).getContentType();
        hodler.mContentTitle = topItem.getItems().get(0).getTitle();
        hodler.mNeedAuth = topItem.getItems().get(0).getNeedAuth();
        hodler.mGiftPoint = topItem.getItems().get(0).getGiftPoint();
        hodler.mScoringTarget = topItem.getItems().get(0).getScoringTarget();
        return hodler;
    }
    
    /**
     * Web-view banners get a holder but no click listener and no gift icon. The holder keeps the
     * inflated root, cast to FrameLayout, so updateView can bind content into it.
     */
    private void createWebViewLayout(int layoutId, int productInfoViewId, TopItem<Item> topItem) {
        LayoutInflater localInflater = LayoutInflater.from(getContext());
        ViewGroup viewgroup = (ViewGroup)localInflater.inflate(layoutId, this, false);
        ImageView productInfoView = (ImageView) viewgroup.findViewById(productInfoViewId);
        productInfoView = createWebView(productInfoView, viewgroup, topItem);
        
        this.addView(viewgroup);

        mProductInfoViewList.add(productInfoView); 
        
    }
    
    private ImageView createWebView(ImageView productInfoView, ViewGroup viewgroup, TopItem<Item> topItem) {
        ProductInfoViewHolder hodler = createWebViewViewHolder(topItem, viewgroup);
        hodler.mPosition = mTopItemDataList.indexOf(topItem) + 1;
        productInfoView.setTag(hodler);
        return productInfoView;
    }

    private ProductInfoViewHolder createWebViewViewHolder(TopItem<Item> item, ViewGroup viewgroup) {
        ProductInfoViewHolder holder = new ProductInfoViewHolder();
        holder.mId = item.getItems().get(0).getId();
        holder.mBinaryData = item.getItems().get(0).getBinaryData();
        holder.mSubData = item.getItems().get(0).getSubData();
        holder.mContentType = item.getItems().get(0).getContentType();
        holder.mContentTitle = item.getItems().get(0).getTitle();
        holder.mNeedAuth = item.getItems().get(0).getNeedAuth();
        holder.mGiftPoint = item.getItems().get(0).getGiftPoint();
        holder.mHeight = item.getItems().get(0).getHeight();
        holder.mWebViewItem = (FrameLayout)viewgroup;
        holder.mScoringTarget = item.getItems().get(0).getScoringTarget();
        return holder;
    }


    /**
     * 一定時間内に画像データを変更する
     */
    public void changeDisplayPos() {
        if (mTopItemDataList == null) {
            return;
        } else if (mTopItemDataList.size() == 0) {
            return;
        }
        
        // Walks the visible range and stops at the first index that is out of range in the entry
        // list or the view list.
        for (int position = mFirstVisibleItem; position < mFirstVisibleItem+mVisibleItemCount; position++) {

            if (position < 0) {
                break;
            }
            if(mTopItemDataList==null||position>=mTopItemDataList.size()){
                break;
            }
            if(position>=mProductInfoViewList.size()){
                break;
            }

            TopItem<Item> item=mTopItemDataList.get(position);
            if (!(item == null || item.getItems() == null)) {
                int currentDisplayPos = mCurrentDisplayPos.get(position);
                // Moves to the next item and wraps at the end: an entry with 3 items showing index
                // 2 goes back to 0.
                if (currentDisplayPos == item.getItems().size() - 1) {
                    currentDisplayPos = 0;
                } else {
                    currentDisplayPos++;
                }
                mCurrentDisplayPos.set(position, currentDisplayPos);
                
                final ImageView currentBanner = mProductInfoViewList.get(position);
                final ProductInfoViewHolder productInfoData=(ProductInfoViewHolder)currentBanner.getTag();
                if(productInfoData!=null&&currentDisplayPos<item.getItems().size()){
                    productInfoData.mId = item.getItems().get(currentDisplayPos).getId();
                    productInfoData.mBinaryData = item.getItems().get(currentDisplayPos).getBinaryData();
                    productInfoData.mSubData = item.getItems().get(currentDisplayPos).getSubData();
                    productInfoData.mContentType = item.getItems().get(currentDisplayPos).getContentType();
                    productInfoData.mNeedAuth = item.getItems().get(currentDisplayPos).getNeedAuth();
                    productInfoData.mGiftPoint = item.getItems().get(currentDisplayPos).getGiftPoint();
                    productInfoData.mContentTitle = item.getItems().get(currentDisplayPos).getTitle();
                    productInfoData.mHeight = item.getItems().get(currentDisplayPos).getHeight();
                    productInfoData.mScoringTarget = item.getItems().get(currentDisplayPos).getScoringTarget();
                    
                    // The holder is updated first, so the click target matches the new item even
                    // if no bitmap is cached yet and updateView draws nothing.
                    updateView(new PosValue(position, currentDisplayPos));
                }
            }

        }
    }


    /**
     * Draws the item at pos into its banner. It returns without effect when no downloader exists,
     * when the banner no longer shows that image index, or when the banner has no view.
     */
    public void updateView(PosValue pos) {
        if (mDownloaderBanner == null) {
            return;
        }

        //表示位置の画像以外はスキップする
        if (mCurrentDisplayPos.get(pos.getBannerPos()).intValue() != pos.getImagePos()) {
            return;
        } 

        ImageView src=null;
        try{
          src = mProductInfoViewList.get(pos.getBannerPos());
        }catch(IndexOutOfBoundsException outOfBounds){
            return;
        }
        if(src==null){
            return;
        }
        final ProductInfoViewHolder productInfoViewHolder= (ProductInfoViewHolder) src.getTag();
        // Web content is bound into the stored frame from the holder's binary data and height, and
        // no bitmap is used.
        if (productInfoViewHolder.mContentType == 14) {
            final Content content=new Content();
            content.setBinaryData(productInfoViewHolder.mBinaryData);
            content.setHeight(productInfoViewHolder.mHeight);
            WebViewUtils.bindContentWebView(getContext(), productInfoViewHolder.mWebViewItem, content);
            return;
        }

        //GIFTアイコン
        if(productInfoViewHolder.mGiftPoint!=-1){
            GiftUtil.updateGiftIcon((ViewGroup)src.getParent(), productInfoViewHolder.mGiftPoint, productInfoViewHolder.mId) ;
        }

        Bitmap src_bitmap;
        // The cache lookup and the drawing hold the downloader's monitor, so they are serialized
        // with any other code that locks on it.
        synchronized (mDownloaderBanner) {
            src_bitmap = mDownloaderBanner.getBitmapFromCache(pos);

            if (src_bitmap != null) {
                
                // Only half banners are resized to fit the bitmap; full-width layouts keep their
                // own size.
                if (src.getId()==(R.id.left_half_banner) || src.getId()==(R.id.right_half_banner)){
                    ImageUtils.adjustBannerSize(src, src_bitmap);
                }
                // A bitmap already recycled is not drawn, since a recycled bitmap can no longer be
                // rendered.
                if(!src_bitmap.isRecycled()){
                    src.setBackgroundDrawable(new BitmapDrawable(src_bitmap));
                }
            }
        }
    }

    /**
     * Redraws every entry at the item it currently shows, from whatever is already in the cache.
     */
    public void updateViewAll() {
        // 画像部分 & ポイント表示
        for (int position = 0; position < mCurrentDisplayPos.size(); position++) {
            updateView(new PosValue(position, mCurrentDisplayPos.get(position)));
        }
    }
    
    /**
     * Clears the three lists and removes all child views. The downloader is left as it is;
     * stopDownloader ends it.
     */
    public void resetAllData() {
        
        if (mTopItemDataList != null) {
            mTopItemDataList.clear();
        }
        if (mCurrentDisplayPos != null) {
            mCurrentDisplayPos.clear();
        }
        if (mProductInfoViewList != null) {
            mProductInfoViewList.clear();
        }
        this.removeAllViews();

    }
    
    public void setDownloadListener(DownloadListener downLoadListener) {
        mDownloadListener = downLoadListener; 
    }

    public void setOnItemClickListener(final OnClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Does nothing when there are no entries. The downloader is created and started only once;
     * later calls only update its visible range.
     */
    public void startDownloader(boolean inforcePreload) {
        if (mTopItemDataList == null || mTopItemDataList.size() == 0) {

           return;
       }

       if (mDownloaderBanner == null) {
           // Gets the live entry list and display-position list, not copies made here.
           mDownloaderBanner = new DownloaderBanner(getContext(), mDownloadListener, mTopItemDataList, mCurrentDisplayPos,
                   HAR_CACHE_CAPACITY, GalapagosApplication.TOP_BANNER_IMAGE_SIZE, inforcePreload) {};
           int androidVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
           mDownloaderBanner.startDownload(androidVersion);
       }

       // With preload forced, the range is 0..0. Otherwise it gets the current visible range, and
       // cached images are drawn right away.
       if (inforcePreload) {
           mDownloaderBanner.setVisiblePos(0, 0);
       } else {
           mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem+mVisibleItemCount-1);
           updateViewAll();
       }
   }

    /**
     * Stops and cancels the download, then drops the reference so the next startDownloader builds
     * a new downloader.
     */
    public void stopDownloader() {
        CommonUtils.logInfo(LOG_TAG, "[stopDownloader] is called. class:" + this + " downloader:" + mDownloaderBanner);

        if (mDownloaderBanner != null) {
            mDownloaderBanner.setStop(true);
            mDownloaderBanner.cancel(true);
            mDownloaderBanner = null;
        }
    }
    
    /**
     * First visible banner: the first whose row (the direct child holding it), less the top
     * padding, ends below the visible top. The count runs until a banner's row top plus padding
     * reaches the visible bottom. If no banner qualifies, the previous first index is kept. The
     * last index passed on is first + count - 1. For first 2 and count 3 that is 2..4.
     */
    public void computeVisibleRank() {
        Rect visibleRect = new Rect();
        final int paddingTop= (int) getResources().getDimension(R.dimen.banner_item_paddingT);

        // Fills the visible part of this view in its own coordinates; the children's getTop and
        // getBottom use the same coordinates.
        getLocalVisibleRect(visibleRect);
        for (int index=0,size=mProductInfoViewList.size(); index<size; index++) {
            View view=getBannerChild(index);
            if (view != null && (view.getBottom()-paddingTop) > visibleRect.top) {
                mFirstVisibleItem = index;
                break;
            }
        }
        int visibleCount=0;
        for (int index=mFirstVisibleItem, size=mProductInfoViewList.size(); index<size; index++) {
                final View view=getBannerChild(index);
            if(view != null && view.getTop()+paddingTop<visibleRect.bottom){
                visibleCount++;
            }else{
                break;
            }
        }

        mVisibleItemCount=visibleCount;

        if(mDownloaderBanner!=null){
            mDownloaderBanner.setVisiblePos(mFirstVisibleItem, mFirstVisibleItem+mVisibleItemCount-1);
        }
    }

    /**
     * Returns the direct child holding the banner at the index (the shared row for a half banner),
     * or null while it is not added.
     */
    private View getBannerChild(int bannerIndex) {
        View view = mProductInfoViewList.get(bannerIndex);
        // Climbs the parent chain until it reaches a direct child of this view. The result is null
        // if the chain ends before that, for example when the view is not attached.
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }



    /**
     * Lets the caller set the count that changeDisplayPos and startDownloader use until
     * computeVisibleRank runs again.
     */
    public void setVisibleItemCount(int visibleItemCount) {
        this.mVisibleItemCount = visibleItemCount;
    }



    public DownloaderBanner getDownloader() {
        return mDownloaderBanner;
    }

    public ArrayList<TopItem<Item>> getTopItemDataList() {
        return mTopItemDataList;
    }
    
    @Override
    protected void finalize() {
    }


}
