/*
 * Shows search-key strings, one per row, in rows inflated from search_screen_item_list_key.
 * getView either takes the ViewHolder from a recycled row's tag, or inflates a new row, stores its
 * TextView in a new holder and tags the row with it, then writes the string at that position. Rows
 * have no images, so the base adapter's bitmap, update and memory hooks do nothing.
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

public class ListKeySearchAdapter extends GalapagosAdapter<String> {

    /**
     * コンストラクタ
     * 
     * @param pContext
     * @param pItems
     */
    public ListKeySearchAdapter(Context pContext, ArrayList<String> pItems) {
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
                pConvertView = mInflater.inflate(R.layout.search_screen_item_list_key, null);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            vh = new ViewHolder();
            vh.mTvKey = (TextView) pConvertView.findViewById(R.id.item_key_name_tv_search_screen);
            pConvertView.setTag(vh);
        }
        // Every bind overwrites the text, so a recycled row never keeps the previous key.
        String searchKey = mItems.get(position);
        vh.mTvKey.setText(searchKey);
        // for FP
        if (position == 0 && DeviceInfo.getDeviceInfo(mContext).isFP()) {
            mInitFocusViewFp = pConvertView;
        }

        return pConvertView;
    }

    @Override
    public void freeMemory(View pView) {
    	// Do nothing
    }

    @Override
    public void resetBitmaps(View pView) {
    	// Do nothing
    }

    /**
     * Holds the TextView found once at inflation, so rebinding a row needs no findViewById.
     */
    static class ViewHolder {
        public TextView mTvKey; // 検索キーを表示するTextView
    }

	@Override
	public void updateView(View view, int pos) {
		// Do nothing
		
	}

	@Override
	public void updateBitmap(View view, int pos) {
		// Do nothing
		
	}
 
}
