/*
 * Shows setting names, one per row, in rows inflated from setting02_item, each name going into the
 * setting_list_lv TextView. getView takes the ViewHolder from a recycled row's tag, or inflates a
 * new row and tags it with a new holder, then writes the string at that position. Rows have no
 * images, so the update, bitmap and memory hooks are empty.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * セッティング画面の項目設定用Adapterクラス
 * 
 * 
 */
public class Setting02Adapter extends GalapagosAdapter<String> {

    /**
     * コンストラクタ
     * 
     * @param pContext
     * @param pItems
     */
    public Setting02Adapter(Context pContext, ArrayList<String> pItems) {
        super(pContext, pItems);
        // mContext is also assigned here; getView reads it for the device check.
        this.mContext = pContext;
    }

    @Override
    public View getView(final int position, View pConvertView, ViewGroup parent) {
    	ViewHolder vh = null;
        if (pConvertView != null) {
            vh = (ViewHolder) pConvertView.getTag();
        } else {
            try {
                pConvertView = mInflater.inflate(R.layout.setting02_item, null);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            vh = new ViewHolder();
            vh.mTvName = (TextView) pConvertView.findViewById(R.id.setting_list_lv);
            pConvertView.setTag(vh);
        }
        // The text is set on every bind, so a recycled row always shows its current item.
        String settingName = mItems.get(position);
        vh.mTvName.setText(settingName);
        
        // for FP
        if (position == 0 && DeviceInfo.getDeviceInfo(mContext).isFP()) {
            mInitFocusViewFp = pConvertView;
        }
        return pConvertView;
    }

    /**
     * ViewHolder
     * 
     */
    static class ViewHolder {
        /**
         * Found once at inflation and reused for every later bind of the row.
         */
        public TextView mTvName; // 項目名を表示するTextView
    }

	@Override
	public void updateView(View view, int pos) {
		
		
	}

	@Override
	public void updateBitmap(View view, int pos) {
		
	}

	@Override
	public void resetBitmaps(View view) {
		
	}

	@Override
	public void freeMemory(View view) {
		
	}

}
