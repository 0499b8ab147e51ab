/*
 * A ListView that can stop intercepting touches and can size its own height to fit every row.
 * While setNoScroll(true) is in effect, onInterceptTouchEvent returns false and touches reach the
 * children. setListViewHeightBasedOnChildren measures each adapter row to set the layout height.
 * Clicks registered on this view are passed to the CustomListViewEventListener, which must be set
 * first.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * スクロール制御と子Viewに基づく高さ計算を行うListView。
 */
public class CustomListView extends ListView implements View.OnClickListener {
    private boolean mNoScroll;
    private CustomListViewEventListener mCustomListViewEventListener = null;

    /**
     * Constructor of {@link CustomListView}.
     *
     * @param context Context.
     * @param attrs   AttributeSet.
     */
    public CustomListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * イベントリスナーを設定する。
     *
     * @param listener Listener.
     */
    public void setCustomListViewEventListener(
            final CustomListViewEventListener listener) {
        mCustomListViewEventListener = listener;
    }

    /**
     * {@inheritDoc}
     * <p>
     * スクロール可否を辞するFlagを参照する。
     *
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning false keeps touches from being taken over for scrolling, so they go to the
        // child views.
        if (mNoScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * スクロールを可否を指定するFlag.
     *
     * @param noscroll true: スクロール不可、 false: スクロール可能。
     */
    public void setNoScroll(final boolean noscroll) {
        mNoScroll = noscroll;
    }

    /**
     * 子Viewの高さの合計から、ListViewの高さを設定する。
     *
     * @return 設定した高さ。
     */
    public int setListViewHeightBasedOnChildren() {
        ListAdapter listAdapter = getAdapter();
        if (listAdapter == null) {
            return 0;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Builds a new row view for each position, with no recycled view, just to measure it.
            View listItem = listAdapter.getView(i, null, this);
            // Zero specs are MeasureSpec.UNSPECIFIED, so each row reports its natural height
            // regardless of the list's width.
            listItem.measure(0, 0); // calculate child view width and height
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        // Adds one divider between each pair of rows; e.g. 3 rows of 100 px with 2 px dividers
        // give 300 + 2 * 2 = 304.
        params.height = totalHeight + (getDividerHeight() * (listAdapter.getCount() - 1));

        return params.height;
    }

    public void onClick(View v) {
        // Requires a listener set through setCustomListViewEventListener before any click arrives.
        mCustomListViewEventListener.onItemClick(v);
    }

    public interface CustomListViewEventListener {

        void onBottomIsReached();

        void onItemClick(View v);
    }
}
