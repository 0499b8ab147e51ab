/*
 * A ListView that measures itself tall enough to show its items whenever its height is not set
 * exactly. It builds and measures up to 99 item views from the adapter and adds the divider
 * heights. On devices where isFP is true, it stops once the total nears the screen height minus
 * the status bar and the search screen bars.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;

public class InnerListView extends ListView {
	private static final int MAX_SIZE = 99;

	public InnerListView(Context context) {
		super(context);
	}
	
	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        boolean mCanUseFunc = false;
        int heightDisplay = 0;
        int numHeightDisplay = 0;

        // heightDisplay minus numHeightDisplay is the room left for the list. If status_bar_height
        // is not found, numHeightDisplay stays 0 but the check still applies.
        if (DeviceInfo.getDeviceInfo(getContext()).isFP()) {
            // Fpの場合、Deviceの高さを取得します
            heightDisplay = Resources.getSystem().getDisplayMetrics().heightPixels;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                numHeightDisplay = getResources().getDimensionPixelSize(resourceId) +
                                   getResources().getDimensionPixelSize(R.dimen.search_screen_search_kind_height) +
                                   getResources().getDimensionPixelSize(R.dimen.action_bar_height) +
                                   getResources().getDimensionPixelSize(R.dimen.search_screen_fr_search_height) +
                                   getResources().getDimensionPixelSize(R.dimen.search_screen_layout_margin) * 2 +
                                   getResources().getDimensionPixelSize(R.dimen.search_screen_padding_top);
            }
            mCanUseFunc = true;
        }
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // With EXACTLY, the height that ListView measured is kept.
        if (MeasureSpec.EXACTLY != hMode) {
			ListAdapter adapter = getAdapter();
			int totalHeight = 0;
			if (null != adapter && !adapter.isEmpty()) {
				int i = 0;
				for (; i < adapter.getCount(); i++) {
					if (i < MAX_SIZE) {
						View item = adapter.getView(i, null, this);
						if (item instanceof ViewGroup) {
							item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
						}
						item.measure(widthMeasureSpec, heightMeasureSpec);
						totalHeight += item.getMeasuredHeight();
						if (mCanUseFunc) {
                            // Stops once the room left after this item's height is no more than
                            // the total; this item is already counted.
                            if (heightDisplay - numHeightDisplay - item.getMeasuredHeight() <= totalHeight) {
                                break;
                            }
                        }
					} else {
						break;
					}
				}
				// After the height check breaks, i is the index of the last counted item, so there
				// is one divider fewer than items. With no break, 3 items of 100 and a divider of
				// 2 give 300 + 6 = 306.
				totalHeight = totalHeight + getDividerHeight() * i;
			}
			// AT_MOST caps the total at the offered size: offered 800 with a total of 306 gives
			// 306. UNSPECIFIED uses the total as it is.
			if (MeasureSpec.AT_MOST == hMode) {
				hSize = (hSize > totalHeight) ? totalHeight : hSize;
			} else {
				hSize = totalHeight;
			}
		}
		else {
		    hSize = getMeasuredHeight();
		}

		setMeasuredDimension(getMeasuredWidth(), hSize);
	}
}
