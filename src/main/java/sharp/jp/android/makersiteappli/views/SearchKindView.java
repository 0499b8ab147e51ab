/*
 * Shows a horizontally scrolling row of buttons, one per SearchKindItem, each styled as active or
 * inactive. Callers queue buttons with addItem, then updateView attaches them in queue order to
 * one inner LinearLayout, and resetAllData empties both the queue and the layout before a rebuild.
 * Once the buttons are attached, activate and deactivate find a button by its child index in that
 * layout. Activating a button also asks the scroll view to bring it into view.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.SearchKindItem;

public class SearchKindView extends HorizontalScrollView {
    /**
     * Buttons in insertion order. After updateView, a button's position here equals its child
     * index in mBossLayout.
     */
    ArrayList<Item> mItems = new ArrayList<Item>();
    int focus = -1;
    int currentFocus = -1;
    /**
     * The scroll view's only direct child. All buttons go into it so they lay out side by side and
     * scroll together.
     */
    LinearLayout mBossLayout = null;
    OnMenuItemClickListener listener;

    public SearchKindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBossLayout = new LinearLayout(context);
        mBossLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT));
        this.addView(mBossLayout);
        setHorizontalScrollBarEnabled(false);
    }

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void addItem(SearchKindItem item, OnClickListener clickListener) {
        Item bgTitle = new Item(getContext(), item);
        bgTitle.setOnClickListener(clickListener);
        // The button is only queued here. It does not appear until updateView attaches it.
        mItems.add(bgTitle);
    }
    public void resetAllData() {
        // Both are cleared so that the next addItem/updateView pass starts from an empty row.
        mItems.clear();
        mBossLayout.removeAllViews();
    }
    public void updateView() {
        // Expects mBossLayout to hold none of these buttons yet. A view can have only one parent,
        // so resetAllData must run before the same buttons are attached again.
        for (int idx = 0; idx < mItems.size(); idx++) {
            Item bgTitle = mItems.get(idx);
            mBossLayout.addView(bgTitle);
        }
    }
    public boolean isVisible() {
        return mBossLayout.getVisibility() == View.VISIBLE;
    }
    public void activate(int itemId) {
        // itemId is a child index, so it is only meaningful after updateView. getChildAt returns
        // null for any index outside 0..childCount-1.
        Item bgTitle = (Item)mBossLayout.getChildAt(itemId);
        bgTitle.activate(itemId);
    }
    public void deactivate(int itemId) {
        Item bgTitle = (Item)mBossLayout.getChildAt(itemId);
        bgTitle.deactivate();
    }

    //TODO デバッグ用クリックリスナ
    View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            GalapagosApplication.showToast("hogeClick");
        }
    };
    public class Item extends androidx.appcompat.widget.AppCompatButton {
        SearchKindItem mSearchKindItem;

        public Item(Context context, SearchKindItem item) {
            super(context);
            mSearchKindItem = item;
            // The id equals the index this button will take in mItems, because addItem appends it
            // right after construction. For example, the third item queued gets id 2.
            this.setId(mItems.size());
            this.setText(item.getSearchKindTitle());
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.search_kind_fontsize));
            updateBackGround(false);
            this.setMinHeight(getResources().getDimensionPixelSize(R.dimen.search_kind_height));
            this.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.search_kind_height));
            this.setMinWidth(0);
            this.setMinimumWidth(0);
            this.setGravity(Gravity.CENTER);
            this.setBackgroundColor(getResources().getColor(R.color.search_area_background));
            // A left margin goes on every item whose index is above 0. Spacing therefore appears
            // between buttons but not before the first one.
            if (item.getIndex() > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                //最初の項目は何もしない、2個目以降は左側にマージンを作る
                lp.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.search_kind_title_marginLR),
                    0,
                    0,
                    0
                );
                this.setLayoutParams(lp);
            }

            // The initial style follows the model's active flag. During construction this button
            // is not yet in mBossLayout, so the scroll request inside activate only happens if a
            // child already sits at that index.
            if (item.isActive()) {
                activate(item.getIndex());
            } else {
                deactivate();
            }
        }

        public SearchKindItem getItem() {
            return mSearchKindItem;
        }

        public void updateBackGround(boolean active) {
            if (active) {
                int padding_lr = getResources().getDimensionPixelSize(R.dimen.search_kind_title_paddingLR);
                this.setPadding(padding_lr, 0, padding_lr, 0);
                this.setTextColor(Color.rgb(0, 0, 0));
            } else {
                this.setBackgroundColor(Color.WHITE);
                this.setTextColor(Color.rgb(0, 0, 0));
            }
            this.invalidate();
        }
        public void activate(int itemId) {
            this.setTextColor(getResources().getColor(R.color.search_kind_text_color));
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_kind_active_selector));

            // Guards getChildAt, which returns null past the last child. When a child exists,
            // requestChildFocus makes the HorizontalScrollView scroll until that child is visible.
            if(mBossLayout.getChildCount() > itemId){
            View view = mBossLayout.getChildAt(itemId);
            	SearchKindView.this.requestChildFocus(view, view);
            }
        }
        public void deactivate() {
            this.setTextColor(getResources().getColor(R.color.black_color));
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_kind_inactive_selector));
        }
    }

    public interface OnMenuItemClickListener {
        public void onClick(SearchKindItem item, int position);
    }
}
