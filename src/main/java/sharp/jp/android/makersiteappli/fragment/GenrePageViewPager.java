/*
 * Plain ViewPager subclass for the genre top screen; its only constructor passes the context and
 * XML attributes unchanged to ViewPager.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager（ジャンルトップTouchでのViewPagerView）
 *
 */
public class GenrePageViewPager extends ViewPager {

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 */
	public GenrePageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
