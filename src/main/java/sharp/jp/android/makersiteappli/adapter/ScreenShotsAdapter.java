/*
 * Supplies screenshot images to a Gallery. Each row is inflated from screenshot_item, its
 * ImageView is kept in a ViewHolder tag, and the image is filled from the downloader's bitmap
 * cache by position. When a bitmap is found, updateBitmap sizes the view to a fixed height from
 * the ui_detail_content_gallery_item_height dimension and a width that keeps the bitmap's aspect
 * ratio. resetBitmaps clears a view's image, while updateView and freeMemory do nothing, so all
 * drawing goes through updateBitmap.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Preview;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * スクリーンショットを表示するためのAdapterクラス
 * 
 * 
 */
public class ScreenShotsAdapter extends GalapagosAdapter<Preview> {
	private final String LOG_TAG = "ScreenShotsAdapter";
	/**
	 * Target pixel height for every screenshot view, read once from resources; getDimension
	 * returns a float, which the int cast truncates.
	 */
	protected final int glScreenShotItemHeight;
    /**
     * コンストラクタ
     * 
     * @param context
     * @param pItems
     */
    public ScreenShotsAdapter(Context context, ArrayList<Preview> pItems) {
        super(context, pItems);
        glScreenShotItemHeight = (int)context.getResources().getDimension(R.dimen.ui_detail_content_gallery_item_height);
        
    }

    @Override
	public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            try {
                convertView = mInflater.inflate(R.layout.screenshot_item, null);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            ViewHolder vh = new ViewHolder();
            ImageView images = (ImageView) convertView
                    .findViewById(R.id.detail_content_iv_screenshot);
            // The background is set transparent, so only the bitmap itself is drawn in this view.
            images.setBackgroundColor(Color.TRANSPARENT);
            vh.mIvScreenShotView = (ImageView) convertView
                    .findViewById(R.id.detail_content_iv_screenshot);
            convertView.setTag(vh);
        }

        // A cached image is drawn at once; otherwise the view keeps what it had until updateBitmap
        // runs for it again.
        updateBitmap(convertView, pos);
        // for FP
        if (pos == 0 && DeviceInfo.getDeviceInfo(mContext).isFP()) {
            mInitFocusViewFp = convertView;
        }

        return convertView;
    }

    @Override
	public void updateView(View convertView, int position) {

    }

    @Override
	public void resetBitmaps(View pView) {
        // A null view, or a view with no holder, is left alone.
        if (pView == null) {
            return;
        }
        ViewHolder vh = (ViewHolder) pView.getTag();

        if (vh != null) {
        	vh.mIvScreenShotView.setImageBitmap(null);
        }
    }

    @Override
	public void updateBitmap(View convertView, int pos) {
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
        // A position with no cached bitmap leaves the view untouched.
        if (b != null) {
        	CommonUtils.logDebug(LOG_TAG, "[updateView] pos = " + pos + "; bitmap = " + b);
        	vh.mIvScreenShotView.setImageBitmap(b);
        	ViewGroup.LayoutParams lp = vh.mIvScreenShotView.getLayoutParams();
        	// Width keeps the aspect ratio: a 480x800 bitmap at a height of 400 gets 480*400/800 =
        	// 240, with integer division truncating. A view with no params gets new Gallery
        	// params; existing params are changed in place without calling setLayoutParams.
        	if (lp == null) {
        		lp = new Gallery.LayoutParams(
        				(b.getWidth() * glScreenShotItemHeight) / b.getHeight(),
        				glScreenShotItemHeight);
        		vh.mIvScreenShotView.setLayoutParams(lp);
        	} else {
        		lp.height = glScreenShotItemHeight;
        		lp.width = (b.getWidth() * glScreenShotItemHeight) / b.getHeight();
        	}
        }
    }

    @Override
	public void freeMemory(View pView) {
    }

    static class ViewHolder {
        ImageView mIvScreenShotView;
    }
}
