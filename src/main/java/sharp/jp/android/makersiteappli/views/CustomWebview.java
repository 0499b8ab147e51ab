package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView上での親ビューからのタッチイベントを拒否させるためのWebViewサブクラス.
 */
public class CustomWebview extends WebView {

    /**
     * constructor.
     *
     * @param context
     */
    public CustomWebview(final Context context) {
        super(context);
    }

    /**
     * constructor.<br>
     * このコンストラクタは、XMLからインフレーションする場合などに使う。
     *
     * @param context
     * @param attrs
     */
    public CustomWebview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * constructor.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CustomWebview(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * Webview上のイベントを優先して処理するように、親Viewに対して案内する。
     *
     * @param event イベント.
     * @return true: イベントを処理.
     * false: イベントを処理しない.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Called on every event, including ACTION_DOWN, because the request ends when a new
        // gesture begins. For the rest of the gesture, no ancestor such as a scroll view or pager
        // can take over drags that start inside the page.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
