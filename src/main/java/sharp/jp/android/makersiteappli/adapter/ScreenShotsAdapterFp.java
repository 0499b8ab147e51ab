/*
 * Places screenshots for FP devices in two fixed image slots, left and right, which are looked up
 * inside the parent view instead of being inflated. getView picks a slot by position modulo
 * HOLIZOTAL_MAX, makes its frame visible, registers this adapter as the frame's click listener and
 * records the slot in mViewHolders. The index in that list is what the visible-position methods,
 * the view getters and the click lookup all use. A click on a frame is mapped back to that index
 * and passed to the listener set through setOnItemClickListener. Bitmaps come from the downloader
 * cache as in the parent class, but without its resizing.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Preview;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * FPの商品詳細画面のupdate用class。
 * 
 * 
 */
public class ScreenShotsAdapterFp extends ScreenShotsAdapter implements View.OnClickListener {
	private final String LOG_TAG = "ScreenShotsAdapterFp";
	/**
	 * Number of slots; positions wrap onto them, so position 2 reuses the left slot because 2 % 2
	 * = 0.
	 */
	public static final int HOLIZOTAL_MAX = 2;
	public static final int[] HOLIZOTAL_IMAGE_ID = { R.id.detail_content_iv_screenshots_left,
			R.id.detail_content_iv_screenshots_right
			};
	public static final int[] HOLIZOTAL_FRAME_ID = { 
		R.id.detail_content_iv_screenshots_left_fr,
		R.id.detail_content_iv_screenshots_right_fr
		};
	/**
	 * Index 0 holds 0 because only the right slot has a centre space and a right relative layout.
	 */
	public static final int[] HOLIZOTAL_SPACE_ID = { 0,
		R.id.detail_content_iv_screenshots_center_space
		};
	public static final int[] HOLIZOTAL_RELATIVE_ID = { 0,
		R.id.detail_content_iv_screenshots_right_rl
		};
	
	private AdapterView.OnItemClickListener mListener;
	
	/**
	 * Holders in the order getView first set up each slot; a holder's index is the position given
	 * to click listeners and the basis of getLastVisiblePosition.
	 */
	ArrayList<CustomViewHolder> mViewHolders;
	
    
    /**
     * コンストラクタ
     * 
     * @param context
     * @param pItems
     */
    public ScreenShotsAdapterFp(Context context, ArrayList<Preview> pItems) {
        super(context, pItems);
        mViewHolders = new ArrayList<CustomViewHolder>();
    }

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {        	
            try {  
            	// The slot is found by id in parent, so convertView becomes an existing child of
            	// parent; even positions select the left slot and odd ones the right.
            	convertView = parent.findViewById(HOLIZOTAL_IMAGE_ID[pos%HOLIZOTAL_MAX]);
            	FrameLayout f = (FrameLayout)parent.findViewById(HOLIZOTAL_FRAME_ID[pos%HOLIZOTAL_MAX]);
            	f.setVisibility(View.VISIBLE);
            	// This adapter handles clicks for every frame and turns them into item clicks in
            	// onClick.
            	f.setOnClickListener(this);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            CustomViewHolder vh = new CustomViewHolder();
            // Only an ImageView slot is recorded in mViewHolders, but the holder is set as the tag
            // in every case.
            if( convertView instanceof ImageView )
            {
            	vh.mIvScreenShotView = (ImageView)parent.findViewById(HOLIZOTAL_IMAGE_ID[pos%HOLIZOTAL_MAX]);
            	vh.mFrameLayoutView = (FrameLayout)parent.findViewById(HOLIZOTAL_FRAME_ID[pos%HOLIZOTAL_MAX]);
            	mViewHolders.add(vh);
            }
            convertView.setTag(vh);
        }
        updateBitmap(convertView, pos);
        return convertView;
    }
    
	@Override
	public void updateBitmap(View convertView, int pos) {
        // CustomViewHolder extends ViewHolder, so casting the tag to the parent holder type works
        // here.
        ViewHolder vh = (ViewHolder) convertView.getTag();
        if (vh == null) {
            return;
        }

        // ダウンロードさせるべき画像があるかどうかチェックする
        if (mDownloader == null) {
            return;
        }

        // アイコン画像をセット
        Bitmap b = mDownloader.getBitmapFromCache(pos);
        // The view's size is left as it is, unlike in the parent's updateBitmap.
        if (b != null) {
        	CommonUtils.logDebug(LOG_TAG, "[updateView] pos = " + pos + "; bitmap = " + b);
        	vh.mIvScreenShotView.setImageBitmap(b);
        }
    }
	
	public int getFirstVisiblePosition() {
		
		// Reports 0 as the first visible position whatever the current state.
		return 0;
	}
	
	public int getLastVisiblePosition() {
		// The last index in mViewHolders; with no slots recorded yet this returns -1.
		return mViewHolders.size() - 1;
	}

	/**
	 * HorizontalView用の View ViewHolder。
	 * 
	 */
	static class CustomViewHolder extends ViewHolder {
		FrameLayout mFrameLayoutView;		
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mListener = onItemClickListener;
	}

	public View getImageView(int position) {
		// Returns null when position is not below the number of recorded slots; the same holds for
		// getFrameLayout.
		if( mViewHolders.size() > position )
		{
			return mViewHolders.get(position).mIvScreenShotView;
		}
		return null;
	}
	
	public View getFrameLayout(int position) {
		if( mViewHolders.size() > position )
		{
			return mViewHolders.get(position).mFrameLayoutView;
		}
		return null;
	}


	@Override
  public void onClick(View frame) {
  	// A click that arrives before a listener is set is dropped.
  	if( mListener ==null )
  	{
  		return;
  	}
  	// The position is the frame's index in mViewHolders; the AdapterView argument is null and the
  	// id is 0, so listeners get only the image view and the position.
  	int position = getIndexOfFrameLayout((FrameLayout)frame);  
		mListener.onItemClick(null, getImageView(position),position,0);
  }

	private int getIndexOfFrameLayout(FrameLayout f)
	{
		for( int i=0;i<mViewHolders.size();i++  )
		{
			CustomViewHolder vh = mViewHolders.get(i);
			if( vh.mFrameLayoutView.equals(f))
			{
				return i;
			}
		}
		// -1 means the frame was never recorded by getView.
		return -1;
	}
}
