/*
 * Shows a card for the device in use: a product image, a logo badge with a title, and two tappable
 * areas that log the tap and then open the product-info or accessory path of the held item. The
 * calls run in order: setTopItemDataList stores the item data, initView builds the views and fills
 * mViewHolders, startDownloader creates and starts one DownloaderHeaderMenuList, and updateView
 * pulls bitmaps for a PosValue from its caches into the views. stopDownloader clears the images
 * and cancels the download. mItemDataList, mDownloader and mViewHolders are shared across these
 * calls.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderHeaderMenuList;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

public class GenreTopSupportDeviceView extends LinearLayout{

	protected Context mContext = null;
    protected HeaderMenuItem mItemDataList;
    protected LayoutInflater mInf = null;
    protected DownloadListener mDownloadListener; // ダウンロードリスナー.

	private DownloaderHeaderMenuList mDownloader; // downloader
	/**
	 * Cache capacity handed to the downloader constructor in startDownloader.
	 */
	private static int HAR_CACHE_CAPACITY = 30;

    private static final String LOG_TAG = "GenreTopSupportDeviceView";
    
    /**
     * Its fields stay null until initView runs, which is why resetBitmaps checks each one before
     * cleaning it up.
     */
    private ContentViewHolder mViewHolders = new ContentViewHolder();
    
    LinearLayout mBaseLayout = null;
	
	
	public GenreTopSupportDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		mContext = context;
		mInf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Created here so setTopItemDataList can fill this instance instead of keeping the
		// caller's object.
		mItemDataList = new HeaderMenuItem();
	}	
	
	
	public void setTopItemDataList(HeaderMenuItem item) {
        // A null item drops the held data, and initView, updateView and startDownloader then
        // return early.
        if (item == null) {
            mItemDataList = null;
            return;
        }
        // The field is not reassigned, so the reference the caller passed in is never kept here.
        item.copyTo(mItemDataList);
        
        return;
	}	

	/**
	 * VIEWを初期化する<br/>
	 */	
    public void initView(Runnable runnable, GoogleAnalytics2.BootFrom bootFrom, final String mainTitle) {
        if (mItemDataList == null) {
            return;
        }
        
        // 一度すべて消してから
        removeAllViews();
        
      	// 端末のフォントの大きさの設定値を取得後、アプリ内で使用するフォントの大きさを比率（ ）から計算し、設定値を決める。
    	int _mScale = CommonUtils.getFontScalePercentage(getContext());
        
        // Inflating with a parent and false gives layout params from that parent without attaching
        // the view; only genreScrollLayout is added to this view below.
        mBaseLayout = (LinearLayout) mInf.inflate(R.layout.genre_top_support_device_view, this, false);
        
        LinearLayout genreScrollLayout = (LinearLayout) mInf.inflate(R.layout.genre_top_support_device_list, mBaseLayout,  false);

        // フォント拡大率に対するフォントの大きさ調整
        TextView text2 = (TextView)genreScrollLayout.findViewById(R.id.support_device_accessory_text);
        TextView text1 = (TextView)genreScrollLayout.findViewById(R.id.support_device_info_text);
        // getTextSize returns pixels, so the sizes below are set back in COMPLEX_UNIT_PX to keep
        // the units the same.
        float fontSize1 = text1.getTextSize();
        float fontSize2 = text2.getTextSize();
        // Shrinks text at large system font scales; for example, at 170 percent a 20px text
        // becomes 17px, at 190 percent it becomes 15px, and at 150 percent or below, or above 200
        // percent, the size is left as it is.
        if(_mScale > 150 && _mScale <= 180){
        	text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontSize1 * 0.85));
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontSize2 * 0.85));
        }else if(_mScale > 180 && _mScale <= 200){
        	text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontSize1 * 0.75));
            text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(fontSize2 * 0.75));
        }
        addView(genreScrollLayout);
        
        genreScrollLayout.findViewById(R.id.support_device_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ユーザ情報保存(ユーザ操作領域選択結果)
				StoringLogUtils.storingUserOperationArea(mContext, "詳細情報",
						StoringLogUtils.convertScreenName(1, mainTitle),
						"ご利用中の端末");
				
				// URLへ遷移
				TransitionObject obj = new TransitionObject("direct", "", mItemDataList.getProductInfoPath(),  "", 5, 0, -1, 0);
				// mItemDataList is read when the tap happens, so the path comes from the latest
				// copied data; the context must be an Activity for this cast to succeed.
				CommonUtils.transitScreen((Activity)mContext, obj, true);			
			}
		});
        
        genreScrollLayout.findViewById(R.id.support_device_accessory).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ユーザ情報保存(ユーザ操作領域選択結果)
				StoringLogUtils.storingUserOperationArea(mContext, "アクセサリを見る",
						StoringLogUtils.convertScreenName(1, mainTitle),
						"ご利用中の端末");
                TransitionObject obj = new TransitionObject("direct", "",
                        mItemDataList.getAccessoryPath(),  "", 5, 0, -1, 0);
                CommonUtils.transitScreen((Activity)mContext, obj, true);
			}
		});
                
        // ViewHolderを設定
        mViewHolders.mProductTitle = (TextView)genreScrollLayout.findViewById(R.id.support_device_product_title);
        // Keeping these references lets updateView set the images without searching the view tree
        // again.
        mViewHolders.mProductLogoImage = (ImageView)genreScrollLayout.findViewById(R.id.support_device_product_logo);
        mViewHolders.mProductImage = (ImageView)genreScrollLayout.findViewById(R.id.support_device_product_image);

    }

    /**
     * VIEWIを更新する<br/>
     */
    public boolean updateView(PosValue posValue) {    
        CommonUtils.logInfo(LOG_TAG, "updateView in");

        if (mItemDataList == null) {
            return false;
        }
        
        if (mDownloader == null) {
            return false;
        }
        if (mViewHolders == null) {
            return false;
        }
        // Holds the downloader's monitor while both caches are read and the views are updated.
        synchronized (mDownloader) {
            Bitmap bitmap = mDownloader.getBitmapFromCache(posValue);
            Bitmap badge = mDownloader.getBadgeBitmapFromCache(posValue);
            // Returns false when there is nothing to show: both images missing, or every image
            // present matches the loading_fail resource, which is decoded again for each
            // comparison. If a failed bitmap comes with a valid badge, none of these branches
            // match, so the failed bitmap is still shown by the branch below.
            if (bitmap == null && badge == null) {
                return false;
            } else if (bitmap != null && badge == null && bitmap.sameAs(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading_fail))) {
                return false;
            } else if (bitmap == null && badge != null && badge.sameAs(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading_fail))) {
                return false;
            } else if (bitmap != null && badge != null && bitmap.sameAs(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading_fail)) && badge.sameAs(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading_fail))) {
                return false;
            } else if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    try {
                        mViewHolders.mProductImage.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                }
            } else {
                // Reached when there is no product bitmap but the badge is valid, so the
                // placeholder drawable fills the product image.
                mViewHolders.mProductImage.setImageDrawable(getResources().getDrawable(R.drawable.loading_fail));
            }
            // The logo and title are shown together only with a real badge; INVISIBLE hides them
            // while keeping their layout space.
            if (badge != null && !badge.sameAs(ImageUtils.decodeBitmapFromeResource(mContext, R.drawable.loading_fail))) {
                if (!badge.isRecycled()) {
                    try {
                        mViewHolders.mProductLogoImage.setImageBitmap(badge);
                        mViewHolders.mProductTitle.setVisibility(View.VISIBLE);
                        mViewHolders.mProductLogoImage.setVisibility(View.VISIBLE);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logOufOffMemoryError();
                    }
                }
            } else {
                mViewHolders.mProductTitle.setVisibility(View.INVISIBLE);
                mViewHolders.mProductLogoImage.setVisibility(View.INVISIBLE);
            }
            // True means at least one usable cached image was applied.
            return true;
        }
    }
    
    /**
     * ダウンロードリスナを設定する<br/>
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }
    
    public DownloaderHeaderMenuList getDownloader() {
        return mDownloader;
    }
    
    /**
     * downloader開始する<br/>
     */
    public void startDownloader() {
        if (mItemDataList == null) {
            return;
        }
        if (mDownloader == null) {
            // A downloader is only built when none exists, so repeated calls do not start a second
            // download; it takes the listener as it is set now, so setDownloadListener has to be
            // called first.
            mDownloader = new DownloaderHeaderMenuList(getContext(), mDownloadListener, mItemDataList, HAR_CACHE_CAPACITY, GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE) {};
            int androidSDKVersion = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
            mDownloader.startDownload(androidSDKVersion);
        }
    }
    
    /**
     * downloader終了する<br/>
     */
    public void stopDownloader() {
    	// The images are cleared even when no downloader is running.
    	resetBitmaps();
        if (mDownloader == null) {
            return;
        }
        // The stop flag and cancel are both set; clearing the field afterwards lets
        // startDownloader create a fresh downloader later.
        mDownloader.setStop(true);
        mDownloader.cancel(true);
        mDownloader = null;
    }

    public void resetBitmaps() {
        if (mViewHolders.mProductImage != null) {
            ImageUtils.cleanupView(mViewHolders.mProductImage);
        }
        if (mViewHolders.mProductLogoImage != null) {
            ImageUtils.cleanupView(mViewHolders.mProductLogoImage);
        }
    }
    
    public void resetAllData() {
    	
    	// Only the child views are removed; the holder references and the downloader are kept.
    	removeAllViews();
    }
    
    /**
     * Does nothing on purpose.
     */
    public void loadContentUrl(Rect hitRect) {
		// 	nop pattern.
    }
    
    
    /**
     * A non-static inner class that groups the three views updateView changes.
     */
    public class ContentViewHolder {
        public TextView    mProductTitle;
        public ImageView    mProductImage;
        public ImageView    mProductLogoImage;
    }    	
    
}
