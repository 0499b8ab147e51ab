/*
 * A Drawable that scales a bitmap to fit inside a fixed width and height, keeps its aspect ratio
 * and centres it, by setting the bounds of an inner BitmapDrawable on each draw. Opacity, alpha
 * and colour filter are passed on to the inner drawable.
 */
package sharp.jp.android.makersiteappli.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * ImageViewの特殊処理<br>
 * ViewにDrawableとして追加し、アスペクト比を保持したままViewの中央に収まるように描画する<br>
 */
public class NotStretchBackgroundDrawable extends android.graphics.drawable.Drawable {
	
	private Drawable mHostedDrawable;
	/**
	 * The view size given at construction. draw uses this size, not the drawable's own bounds.
	 */
	private int mViewWidth;
	private int mViewHeight;
    private Bitmap mBitmap;

	public NotStretchBackgroundDrawable(int width, int height, Bitmap bitmap) {

		mViewWidth = width;
		mViewHeight = height;

        mBitmap = bitmap;
		mHostedDrawable = new BitmapDrawable(bitmap);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		float scaleUp = 1.0f;
		float widthRatio = (float) width / (float) height;
		float viewRatio = (float) mViewWidth / (float) mViewHeight;

		// Example: a 200x100 bitmap in a 100x100 view has ratio 2, above 1, so it scales by
		// 100/200 = 0.5 to 100x50 and gets bounds (0, 25, 100, 75). A taller bitmap is fitted by
		// height instead.
		if (widthRatio > viewRatio) {
			float ratio = (float) mViewWidth / (float) width;
			scaleUp = ratio;
		} else {
			float ratio = (float) mViewHeight / (float) height;
			scaleUp = ratio;
		}

		int scaleWidth = (int) ((float) width * scaleUp);
		int scaleHeight = (int) ((float) height * scaleUp);

		// The halves use integer division, so an odd size can come out one pixel short.
		int le = mViewWidth / 2 - scaleWidth / 2;
		int to = mViewHeight / 2 - scaleHeight / 2;
		int ri = mViewWidth / 2 + scaleWidth / 2;
		int bo = mViewHeight / 2 + scaleHeight / 2;
		mHostedDrawable.setBounds(le, to, ri, bo);

		// A recycled bitmap is not drawn.
		if(!mBitmap.isRecycled()){
			mHostedDrawable.draw(canvas);
		}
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

    /**
     * 保持しているBitmapのGetter
     * 
     * @return 当クラスが保持するBitmap
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
