/*
 * Places screenshot views from a ScreenShotsAdapterFp into a caller-supplied container, two per
 * row. Each row is inflated from a capture layout into that container. The adapter's getView is
 * then called with the row as parent and no convertView, and its returned view is discarded.
 * Image, frame and visible-position lookups go to the adapter, returning null or -1 until an
 * adapter is set.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.ScreenShotsAdapterFp;

public class GalleryFp extends LinearLayout {

	// 横に並べる最大数
	private static final int HOLIZOTAL_MAX = 2;

	private Context mContext;

	ScreenShotsAdapterFp mAdapter = null;

	public GalleryFp(Context context) {
		super(context);
		mContext = context;
	}

	public GalleryFp(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public GalleryFp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Rows go into screenShotsContainer, not into this layout. For example, a count of 5 gives
	 * rows holding positions 0 to 1, 2 to 3, and 4.
	 */
	public void setAdapter(ScreenShotsAdapterFp adapter, ViewGroup screenShotsContainer, AdapterView.OnItemClickListener listener) {

		mAdapter = adapter;

		if (mAdapter == null) {
			return;
		}

		mAdapter.setOnItemClickListener(listener);

		int count = mAdapter.getCount();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int position = 0;
		int iter = 0;
		int listSize = 0;
		while (position < count) {// mAdapterからデータを取得して配置
			inflater.inflate(R.layout.detail_content_capture_fp, screenShotsContainer);
			// The row is fetched by child index, so iter matches the new row only when the
			// container had no children before this call.
			LinearLayout view = (LinearLayout) screenShotsContainer.getChildAt(iter);
			iter++;

			listSize = 0;
			while (listSize < HOLIZOTAL_MAX && position < count) {
				mAdapter.getView(position++, null, view);
				listSize++;
			}
			// Hides the center spacer and right slot views only when there is a single screenshot
			// overall. With 3 screenshots, the second row, which holds one item, keeps its right
			// slot as inflated.
			if (count == 1) {
				View centerSpaceView = view.findViewById(R.id.detail_content_iv_screenshots_center_space);
				centerSpaceView.setVisibility(View.GONE);
				FrameLayout popupRightView = (FrameLayout) view.findViewById(R.id.detail_content_iv_screenshots_right_fr);
				popupRightView.setVisibility(View.GONE);
				RelativeLayout templateRightView = (RelativeLayout) view.findViewById(R.id.detail_content_iv_screenshots_right_rl);
				templateRightView.setVisibility(View.GONE);
			}

			// The last row never gets the bottom margin. For example, a count of 4 shows the
			// margin on row 0 but not on row 1.
			if (position >= count) {
				break;
			}

			View marginBottomView = view.findViewById(R.id.detail_content_iv_screenshots_bottom_margin);
			marginBottomView.setVisibility(View.VISIBLE);
		}
	}

	public View getImageView(int position) {

		if (mAdapter == null) {
			return null;
		}

		return mAdapter.getImageView(position);
	}

	public View getFrameLayout(int position) {

		if (mAdapter == null) {
			return null;
		}

		return mAdapter.getFrameLayout(position);
	}

	public int getFirstVisiblePosition() {

		if (mAdapter == null) {
			// 生成されていない
			return -1;
		}
		return mAdapter.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		if (mAdapter == null) {
			// 生成されていない
			return -1;
		}
		return mAdapter.getLastVisiblePosition();
	}
}
