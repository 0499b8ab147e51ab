/*
 * Shows an icon ad through AdWebView at a fixed 320x50 dp size, using a fixed endpoint and type 4.
 * It loads on attach only when autoStart is set, reloads on refreshAd, and has nothing to stop.
 */
package jp.ne.telrabex.atadkit.view;

import android.content.Context;
import android.util.AttributeSet;

public final class IconView extends AdWebView implements AdView {

    public IconView(final Context context, final AttributeSet attrs) {
        super(context, attrs, false, "http://labs.adserver.example/atad-app/icon.php", 4, null, null);
    }

    public IconView(final Context context, final int frameNo, final boolean reloadOnInterval, final AdViewStateChangeListener stateChangeListener) {
        // Programmatic variant: the frame number and reload flag go into BaseParameters with 0 as
        // the second argument.
        super(context, new BaseParameters(frameNo, 0, reloadOnInterval), "http://labs.adserver.example/atad-app/icon.php", 4, null, stateChangeListener);
    }

    @Override
    protected void autoStartAd() {
        if (params.autoStart) {
            loadAd();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = this.getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding; at density 2.0 this gives 640x100 px, and at 1.5 it
        // gives 480x75.
        int width = (int)(320.0F * density + 0.5F);
        int height = (int)(50.0F * density + 0.5F);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Keeps the parent's measure mode but replaces the size, so super measures against the
        // fixed box rather than the parent's offer.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, heightMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 広告を更新します。
     */
    @Override
    public void refreshAd() {
        loadAd();
    }

    /**
     * 広告を停止します。何もしません。
     */
    @Override
    public void stopAd() {
    }
}
