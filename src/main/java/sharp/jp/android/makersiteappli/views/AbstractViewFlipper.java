/*
 * Base class for a ViewFlipper that pages through items of type T whose content comes from a
 * DownloaderFlipper. It holds the state shared with subclasses: the item list, the prev/next
 * buttons, the indicator layout, the downloader and the download listener. Callers hand over data,
 * listener, buttons and indicator through setters. Subclasses build the pages in initView, start
 * and stop downloading, redraw after rotation and release bitmaps. mInf, mGestureDetector,
 * mDownloader, mLastOnIndex and mItemType are not set here and are left to subclasses.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderFlipper;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

public abstract class AbstractViewFlipper<T> extends ViewFlipper {

	/**
	 * Owned copy built by setDataList; null until that method is called.
	 */
	protected ArrayList<T> mItemDataList;
	protected Context mContext;
	protected LayoutInflater mInf;

	protected GestureDetector mGestureDetector;
	protected View mPrevBtn;
	protected View mNextBtn;
	protected LinearLayout mFlipIndicators;

	protected DownloaderFlipper<T> mDownloader;
	protected int mLastOnIndex;
	protected int mItemType;

	protected DownloadListener mDownloadListener;

	public AbstractViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public AbstractViewFlipper(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * ダウンロードするItemを設定する
	 * 
	 * @param items
	 */
	public void setDataList(List<T> items) {
		// Copies into a fresh list, so later changes to the caller's list don't reach the flipper,
		// and a null argument yields an empty list.
		this.mItemDataList = new ArrayList<T>();
		if (items != null) {
			this.mItemDataList.addAll(items);
		}
	}

	/**
	 * ダウンロードリスナーを設定する
	 * 
	 * @param downloadListener
	 */
	public void setDownloadListener(DownloadListener downloadListener) {
		mDownloadListener = downloadListener;
	}

	/**
	 * ViewFlipperを表示する
	 * 
	 * @param itemType
	 * @param bootFrom
	 * @param genreId
	 */
	public abstract int initView(int itemType, GoogleAnalytics2.BootFrom bootFrom, String genreId);

	/**
	 * ダウンロードを開始する
	 * 
	 * @param screenType
	 */
	public abstract void startDownloader(Constants.ScreenType screenType);

	/**
	 * ダウンロードを停止する
	 */
	public abstract void stopDownloader();

	/**
	 * 戻る、＜次へ＞ボタンを設定する
	 * 
	 * @param prevBtn
	 * @param nextBtn
	 */
	public void setTransButton(View prevBtn, View nextBtn) {
		// Only stored here; subclasses decide how the buttons react.
		mPrevBtn = prevBtn;
		mNextBtn = nextBtn;
	}

	/**
	 * インジケーターを設定する
	 * 
	 * @param indicator
	 */
	public void setIndicator(LinearLayout indicator) {
		mFlipIndicators = indicator;
	}

	/**
	 * 画面回転時、表示に行う
	 * 
	 * @param itemType
	 */
	public abstract void updateView(int itemType);

	/**
	 * フリッパーの画像をクリアする
	 */
	public abstract void resetBitmaps();

	public abstract void resetAllData();
}
