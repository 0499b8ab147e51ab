/*
 * Shows a list of CategoryItem rows, each with a title and a circular icon, and forwards row
 * clicks to the parent CustomListView. getView inflates or reuses a row and its ViewHolder, sets
 * the top padding on the first row only, then updateView sets the title and calls setBitmapForPos.
 * setBitmapForPos asks the inherited category downloader for the bitmap at that position and draws
 * a circular default icon until it is available; updateBitmap repeats the same step when a
 * download finishes.
 */
package sharp.jp.android.makersiteappli.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.CategoryItem;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.views.CustomListView;

public class CategoryAdapter extends GalapagosAdapter<CategoryItem> {
    // アダプタークラスの変数
    private String mGenreId;

    public CategoryAdapter(Context context, ArrayList<CategoryItem> list, String genreId) {
        super(context, list);
        mInflater = LayoutInflater.from(mContext);
        mItems = list;
        mGenreId = genreId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        if (mItems != null) {
            return mItems.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's string form, not the CategoryItem itself as the base adapter does.
        return mItems.get(position).toString();
    }

    /**
     * リストにcategory情報を表示するViewを作成するメソッド.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomListView listView = null;
        try {
            // A parent that is not a CustomListView leaves listView null, so the row's click
            // listener is cleared.
            listView = (CustomListView) parent;
        } catch (Exception e) {
            // do nothing
        }
        ViewHolder holder;

        // convertViewがnullであれば、作成するViewがないということなので、
        // 新しくViewを作成する
        if (convertView == null) {

            try {
                convertView = mInflater.inflate(R.layout.card_content_category, null);
            } catch (OutOfMemoryError e) {
                LogUtils.logOufOffMemoryError();
            }
            holder = new ViewHolder();
            // view
            holder.mRootView = (LinearLayout) convertView;
            holder.mImageView = (ImageView) convertView.findViewById(R.id.content_icon);
            holder.mTextView = (TextView) convertView.findViewById(R.id.content_title);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder it was tagged with when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // リストの一番上に余白を挿入
        if (position == 0) {
            convertView.findViewById(R.id.card_content_top_padding).setVisibility(View.VISIBLE);
        } else {
            // Recycled rows must hide the padding they may have shown at position 0.
            convertView.findViewById(R.id.card_content_top_padding).setVisibility(View.GONE);
        }

        // Reassigned on every bind so a recycled row always forwards clicks to the current list
        // view.
        holder.mRootView.setOnClickListener(listView);

        updateView(convertView, position);

        return convertView;
    }

    @Override
    public void updateView(View convertView, int position) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        CategoryItem categoryItem = mItems.get(position);
        holder.mTextView.setText((categoryItem).getItemName());

        // Downloaderから取得
        setBitmapForPos(holder, position);
    }

    /**
     * Tagged on each inflated row so rebinding skips findViewById.
     */
    static class ViewHolder {
        public LinearLayout mRootView;
        public ImageView mImageView; // コンテンツのアイコン。
        public TextView mTextView; // コンテンツのタイトル。
    }

    @Override
    public void updateBitmap(View view, int position) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        setBitmapForPos(viewHolder, position);

    }

    /**
     * The cache is queried with a PosValue holding only the image position; a null downloader
     * leaves the current image unchanged.
     */
    private void setBitmapForPos(ViewHolder viewHolder, int position) {
        RoundedBitmapDrawable mDrawable;
        Bitmap bitmap;
        // Downloaderがnullとなっている場合には何もしない
        if (mDownloaderCategory == null) {
            return;
        } else {
            PosValue pv = new PosValue();
            pv.setImagePos(position);

            bitmap = mDownloaderCategory.getBitmapFromCache(pv);
        }
        Resources res = mContext.getResources();

        try {
            if (bitmap == null) {
                // ダウンロードが終わるまでデフォルト画像を表示する
                if (viewHolder.mImageView != null) {
                    // The default icon is decoded on each call while the real bitmap is missing,
                    // and drawn circular so the row looks the same before and after the download.
                    Bitmap defaultBmp = BitmapFactory.decodeResource(res, R.drawable.icon_default);
                    mDrawable = RoundedBitmapDrawableFactory.create(res, defaultBmp);
                    mDrawable.setCircular(true);
                    mDrawable.setTargetDensity(res.getDisplayMetrics());
                    viewHolder.mImageView.setImageDrawable(mDrawable);
                }

            } else {
                // A recycled cached bitmap is skipped, leaving the row's previous drawable in
                // place.
                if (!bitmap.isRecycled()) {
                    // 画像を円形にして表示する
                    if (viewHolder.mImageView != null) {
                        mDrawable = RoundedBitmapDrawableFactory.create(res, bitmap);
                        mDrawable.setCircular(true);
                        // Setting the target density to the display's metrics keeps the drawable
                        // from being scaled as if it were at the default density.
                        mDrawable.setTargetDensity(mContext.getResources().getDisplayMetrics());
                        viewHolder.mImageView.setImageDrawable(mDrawable);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding or wrapping only logs; the row keeps its
            // previous image.
            LogUtils.logOufOffMemoryError();
        }
    }

    @Override
    public void freeMemory(View view) {
    }

    @Override
    public void resetBitmaps(View view) {
    }

}
