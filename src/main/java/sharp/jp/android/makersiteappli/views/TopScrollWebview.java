/*
 * A WebView that, on every touch event it gets, asks its ancestors not to intercept the rest of
 * the gesture, so parents watching for swipes leave its scrolling to it.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TopScrollWebview extends WebView {

    public TopScrollWebview(Context context) {
        super(context);
    }

    public TopScrollWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopScrollWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

}
