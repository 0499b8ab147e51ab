/*
 * Draws a bitmap with rounded corners by wrapping an androidx RoundedBitmapDrawable. Bounds,
 * intrinsic size, opacity, alpha and color filter are all forwarded to that inner drawable, which
 * is the only state this class holds.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * 角丸のDrawable<br>
 * Bitmapを角丸で描画する。Viewの背景・画像として設定する<br>
 */
public class RoundDrawable extends Drawable {

    /**
     * Created once in the constructor and never replaced; every override delegates to it.
     */
    private RoundedBitmapDrawable mHostedDrawable;

    /**
     * The bitmap is drawn stretched to the bounds, so callers scale it to the view size first.
     *
     * @param bitmap 描画するBitmap
     * @param radius 角丸の半径 (px)
     */
    public RoundDrawable(Bitmap bitmap, float radius) {
        // Resources.getSystem() supplies the display metrics that the inner drawable uses to
        // compute its intrinsic size.
        mHostedDrawable = RoundedBitmapDrawableFactory.create(Resources.getSystem(), bitmap);
        mHostedDrawable.setAntiAlias(true);
        mHostedDrawable.setCornerRadius(radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // Copies the bounds on every draw because only this wrapper receives setBounds from the
        // view; without the copy, the inner drawable would keep its empty default bounds and draw
        // nothing.
        mHostedDrawable.setBounds(getBounds());
        mHostedDrawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        return mHostedDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mHostedDrawable.getIntrinsicHeight();
    }

    @Override
    public int getOpacity() {
        return mHostedDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        mHostedDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mHostedDrawable.setColorFilter(cf);
    }
}
