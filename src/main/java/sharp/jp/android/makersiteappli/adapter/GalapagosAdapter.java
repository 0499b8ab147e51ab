/*
 * Base adapter that holds its rows either in an ArrayList or in a Cursor, chosen by the
 * constructor used and recorded in mIsArrayListData. getCount and getItem read from whichever
 * source is active and fall back to 0 or null when it is missing. It also carries the image
 * downloaders, the layout inflater and the FP initial-focus view that subclasses fill in, and
 * declares the update, bitmap and memory hooks that each subclass implements.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.downloader.Downloader;
import sharp.jp.android.makersiteappli.downloader.DownloaderGenreCategory;

/**
 * アダプターの基底クラス.
 */
public abstract class GalapagosAdapter<T> extends BaseAdapter {
    /**
     * コンテキスト.
     */
    protected Context mContext;
    /**
     * ArrayList変数.
     */
    protected ArrayList<T> mItems;
    /**
     * ArrayListSub変数.
     */
    protected ArrayList<T> mSubItems;
    /**
     * カーソルを表す.
     */
    protected Cursor mCursor;
    /**
     * 画像を収集するためのインスタンス変数.
     */
    protected Downloader<T> mDownloader;
    /**
     * 画像を収集するためのインスタンス変数,かカテゴリー用.
     */
    protected DownloaderGenreCategory mDownloaderCategory;
    /**
     * レイアウト設定のためのLayout変換用インスタンス.
     */
    protected LayoutInflater mInflater;

    /**
     * ArrayListのデータが使われているかフラグ.
     */
    protected boolean mIsArrayListData = false;

    /**
     * 初期フォーカス時の設定View.
     */
    protected View mInitFocusViewFp;

    /**
     * Listの初期化を行うコンストラクタ.
     * @param context コンテキスト
     * @param items リスト
     */
    public GalapagosAdapter(Context context, ArrayList<T> items) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = items;
        // List mode is fixed here; getCount and getItem then read only mItems.
        mIsArrayListData = true;
    }

    /**
     * Listの初期化を行うコンストラクタ.
     * @param context コンテキスト
     * @param items リスト
     * @param subItems サブリスト
     */
    public GalapagosAdapter(Context context, ArrayList<T> items, ArrayList<T> subItems) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = items;
        mSubItems = subItems;
        // The sub list is only stored; no method here reads it.
        mIsArrayListData = true;
    }

    /**
     * Cursorの初期化を行うコンストラクタ.
     * @param context コンテキスト
     * @param cursor カーソル
     */
    public GalapagosAdapter(Context context, Cursor cursor) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mCursor = cursor;
        // Cursor mode: getCount uses the cursor's count and getItem always returns null.
        mIsArrayListData = false;
    }

    /**
     * Inflaterを設定する.
     * @param inflater Inflater
     */
    public void setInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    /**
     * Cursorを取得する.
     * @return カーソル
     */
    public Cursor getCursor() {
        return mCursor;
    }

    public void setDownloader(Downloader<T> downloader) {
        mDownloader = downloader;
    }

    public void setCategoryDownloader(DownloaderGenreCategory downloaderCategory) {
        mDownloaderCategory = downloaderCategory;
    }

    public void setItem(ArrayList<T> item) {
        // Replaces the list without notifying the list view; no redraw is triggered here.
        mItems = item;
    }

    @Override
    public int getCount() {
        // Example: in list mode with three items the count is 3; a null list or a null cursor
        // gives 0.
        if (mIsArrayListData) {
            if (mItems != null) {
                return mItems.size();
            }
        } else {
            if (mCursor != null) {
                return mCursor.getCount();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mIsArrayListData) {
            if (mItems != null) {
                return mItems.get(position);
            }
        }
        // Cursor mode, or a null list, yields null because rows are not read from the cursor here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when items move.
        return position;
    }

    /**
     * Cursorを設定する.
     * @param cursor カーソル
     */
    public void setCursor(Cursor cursor) {
        // Swaps the cursor but does not change mIsArrayListData, so it only affects counts in
        // cursor mode.
        mCursor = cursor;
    }

    /**
     * item情報をViewに設定して表示する抽象メソッド.
     * @param view アイテム
     * @param position ポジション
     */
    public abstract void updateView(View view, int position);

    /**
     * マルチスレッドで収集したBitmapイメージをItemに表示する非同期処理用抽象メソッド.
     * @param view アイテム
     * @param position ポジション
     */
    public abstract void updateBitmap(View view, int position);

    /**
     * Bitmapを解放する.
     * @param view アイテム
     */
    public abstract void freeMemory(View view);

    /**
     * 全ての画像をリセットする. 基底クラスでは何もしない.
     */
    public void resetAllBitmaps() {
    }

    /**
     * 画像の再取得を行う.
     * @param view アイテム
     */
    public abstract void resetBitmaps(View view);

    /**
     * 初期フォーカスView取得.
     * @return 初期フォーカスView
     */
    public View getInitFocusViewFp() {
        // Null until a subclass records its first row on an FP device.
        return mInitFocusViewFp;
    }

}
