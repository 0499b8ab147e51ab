/*
 * Layout that notes taps on the advertising views inside it without taking the touches. When it
 * sees a gesture end, it logs and sends an analytics event, then lets the event go on to its
 * children.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

public class AdSdkView extends RelativeLayout {

	private static final String LOG_TAG = "AdSdkView";

	public AdSdkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdSdkView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int action = ev.getAction();

		// Only ACTION_UP is tracked, so down and move events add no analytics calls.
		if (action == MotionEvent.ACTION_UP) {
			CommonUtils.logInfo(LOG_TAG, "Sdk ad was clicked.");
			GoogleAnalytics2 ga2Obj = GoogleAnalytics2.getInstance(getContext());
			ga2Obj.trackTelrabexSdk();
		}

		// Never intercept; touches go on to the children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The view never consumes a touch itself, even when no child takes it.
		return false;
	}
}
