/*
 * A horizontally scrolling strip of category buttons. addItem builds a button for each
 * RecommendedCategoryItem and queues it in mItems. updateView then adds the queued buttons to the
 * single inner LinearLayout, and resetAllData empties both the queue and the layout. The
 * horizontal scroll bar is hidden.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.RecommendedCategoryItem;

/**
 * おすすめカテゴリビュー
 */
public class RecommendedCategoryView extends HorizontalScrollView {
    ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * A HorizontalScrollView holds one direct child, so all buttons go into this row rather than
     * into the scroll view.
     */
    LinearLayout mBossLayout;
    OnMenuItemClickListener listener;

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public RecommendedCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBossLayout = new LinearLayout(context);
        LayoutParams laoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mBossLayout.setLayoutParams(laoutLp);

        addView(mBossLayout);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * アイテム追加
     * @param item　RecommendedCategoryItem
     */
    public void addItem(RecommendedCategoryItem item, View.OnClickListener listener) {
        // The button is built before it is queued, so its id is the number of buttons queued so
        // far.
        Item itemView = new Item(getContext(), item);
        itemView.setOnClickListener(listener);
        mItems.add(itemView);
    }

    /**
     * 全データ削除
     */
    public void resetAllData() {
          mItems.clear();
          mBossLayout.removeAllViews();
    }

    /**
     * スクロールビュー更新
     */
    public void updateView() {
        for (int i = 0; i < mItems.size(); i++) {
            mBossLayout.addView(mItems.get(i));
        }
    }

    /**
     * 表示フラグ
     * @return　boolean true:表示o false:表示x
     */
    public boolean isVisible() {
        // Checks the inner row only, not the scroll view itself.
        return mBossLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * OnClickListener
     *
     */
    public interface OnMenuItemClickListener{
        /**
         * クリック
         * @param item　RecommendedCategoryItem
         * @param position　ポジション
         */
        public void onClick(RecommendedCategoryItem item, int position);
    };

    /**
     * 中身の要素をカテゴリ毎に管理
     */
    public class Item extends AppCompatButton {
        RecommendedCategoryItem mRecommendedCategoryItem;

        /**
         * Constructor
         * @param context
         * @param recommendedCategoryItem　recommendedCategoryItem
         */
        public Item(Context context, RecommendedCategoryItem recommendedCategoryItem) {
            super(context);
            mRecommendedCategoryItem = recommendedCategoryItem;
            // The id follows add order: the third button added gets id 2, and the count restarts
            // at 0 after resetAllData.
            setId(mItems.size());
            setText(recommendedCategoryItem.getSearchKindTitle());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.search_kind_fontsize));
            setTextColor(getResources().getColor(R.color.recommend_category_text_color));
            setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_recommended_category_selector));

            setMinHeight(0);
            setMinimumHeight(0);
            setMinWidth(0);
            setMinimumWidth(0);

            // Halves the top and bottom padding from the background drawable so the button is
            // shorter; the side padding is kept.
            setPadding(getPaddingStart(), getPaddingTop()/2, getPaddingEnd(), getPaddingBottom()/2);
            setGravity(Gravity.CENTER);

            //btn margin
            final LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final int marginLR=getResources().getDimensionPixelSize(R.dimen.recommended_category_bt_marginLR);
            // The first button gets margins on both sides and every later one gets a right margin
            // only, so each gap equals marginLR; for indices 0 and 1 the strip reads margin,
            // button, margin, button, margin.
            if(recommendedCategoryItem.getIndex()==0){
                lp.setMargins(marginLR, 0, marginLR, 0);
            }else{
                lp.setMargins(0, 0, marginLR, 0);

            }
            setLayoutParams(lp);
        }

        /**
         * RecommendedCategoryItemを返す
         * @return RecommendedCategoryItem
         */
        public RecommendedCategoryItem getItem() {
            return mRecommendedCategoryItem;
        }

        /**
         * インデックスを返す
         * @return　int
         */
        public int getIndex() {
            return mRecommendedCategoryItem.getIndex();
        }
    }
}
