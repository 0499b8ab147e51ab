/*
 * Shows a horizontally scrolling row of tab buttons. Callers add tabs with addTopItem and addItem,
 * then attach them with updateView; resetAllData empties both the list and the layout. A tap
 * highlights the tapped tab, clears its update flag and reports it to the click listener.
 * RequestFocusTabItem picks a tab for a requested TopDragItem through several fallback matching
 * passes, records the choice in GalapagosApplication's previous-focus history, and scrolls the tab
 * into view. The pending index lives in focus, and updateFocus clears it once it has been applied.
 */
package sharp.jp.android.makersiteappli.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * 横スクロールするタブメニュー。
 */
public class TabMenu extends HorizontalScrollView{
	
	public interface OnMenuItemClickListener{
		public void onClick(TopDragItem item , int id);
	}
	/**
	 * Tabs in display order. Each tab's view id equals its index here because addItem assigns it
	 * that way.
	 */
	ArrayList<Item> mItems = new ArrayList<Item>();

    LinearLayout mBossLayout;
    /**
     * Index waiting to be highlighted by updateFocus, or -1 when none is pending.
     */
    int focus = -1;
    int currentFocus = -1;
    /**
     * Must be set before any tab can be tapped, because the click handler calls it without a null
     * check.
     */
    OnMenuItemClickListener listener;
    /**
     * タブの選択済みの状態を一時保持する
     */
    TopDragItem mTabRequest = null;
    /**
     * タブのクリックリスナ
     */
    OnClickListener mBtnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The highlight and update flag are refreshed before the listener is told, so the
            // listener sees the tab already selected.
            updateBackGround(v);
            listener.onClick(((Item) v).getDragItem(), v.getId());
        }

        private void updateBackGround(View v) {
            for (int i = 0; i < mItems.size(); i++) {
                // Tabs are matched by object identity, not by id.
                if (mItems.get(i) == v) {
                    focus = i;
                    // The flag is cleared before the redraw, so the tab is drawn with its non-new
                    // background.
                    deleteUpdateFlag(focus); // 更新フラグを消す
                    updateFocus(true);
                    break;
                }
            }
        }

        // Returns the position of the view in mItems by identity, or -1 when it is not there.
        private int findButtonIndex(View v) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) == v) {
                    return i;
                }
            }
            return -1;
        }
    };

    /**
     * インスタンスを生成しタブのリソースを読み込む。
     * 
     * @param context
     * @param attrs
     */
    public TabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setHorizontalScrollBarEnabled(false);

        // A HorizontalScrollView can hold only one direct child, so all tabs go into this single
        // row.
        mBossLayout = new LinearLayout(context);
        mBossLayout.setGravity(Gravity.CENTER_VERTICAL);
        // FrameLayout params are used because HorizontalScrollView is a FrameLayout subclass.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBossLayout.setLayoutParams(layoutParams);
        this.addView(mBossLayout);
    }

    /**
     * タブがクリックされたときのリスナ
     * 
     * @param listener
     */
    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;

    }

    /**
     * タブをリクエストする
     * 
     * @param item
     */
    public void RequestFocusTabItem(TopDragItem item) {
        
        // タブリクエスト時
        mTabRequest = item;
        
        // focusId holds an exact match; tmpFocusId holds a content-type-2 tab that matched on
        // genre only.
        int focusId = -1;
        int tmpFocusId = -1;
        for (int i = 0; i < mItems.size(); i++) {
            TopDragItem tempItem = mItems.get(i).getDragItem();
            // 検索用ボタン
            if (item.getContentType() == 3 && item.getContentType() == tempItem.getContentType() && item.getBinaryData() != null
                    && item.getBinaryData().equals(tempItem.getId())) {
                focusId = i;
                break;
            } else if (item.getContentType() == 1 && item.getBinaryData() != null && tempItem.getBinaryData() != null) {
                String[] binaryArray = tempItem.getBinaryData().split(",");
                String tempGenreId = CommonUtils.getGenreIdFromBinaryData(binaryArray[0]);
                String tempCategory = null;
                if (binaryArray.length > 1) {
                    tempCategory = CommonUtils.getCategoryFromBinaryData(binaryArray[1]);
                }
                String genreId = CommonUtils.getGenreIdFromBinaryData(item.getBinaryData().split(",")[0]);

                if (tempCategory == null || tempCategory.equals("")) {//カテゴリ無し
                    if (tempGenreId.equals(genreId)) { //ジャンルIDが一緒ならそのレイヤーのトップを表示する
                        focusId = i;
                        break;
                    }
                }
            } else if (item.getContentType() == 2 && item.getBinaryData() != null && tempItem.getBinaryData() != null) {
                String[] binaryArray = tempItem.getBinaryData().split(",");
                String tempGenreId = CommonUtils.getGenreIdFromBinaryData(binaryArray[0]);
                String tempCategory = null;
                if (binaryArray.length > 1) {
                    tempCategory = CommonUtils.getCategoryFromBinaryData(binaryArray[1]);
                }
                String[] binaryArray2 = item.getBinaryData().split(",");
                String genreId = CommonUtils.getGenreIdFromBinaryData(binaryArray2[0]);
                String category = null;
                if (binaryArray2.length > 1) {
                    category = CommonUtils.getCategoryFromBinaryData(binaryArray2[1]);
                }

                if (tempCategory == null || tempCategory.equals("")) {//カテゴリ無し
                    if (tempGenreId.equals(genreId)) { //ジャンルIDが一緒ならそのレイヤーのトップを候補にする
                        tmpFocusId = i;
                    }
                } else { // カテゴリ有り

                    if (tempGenreId.equals(genreId) && tempCategory.equals(category)) { //ジャンルIDが一緒かつカテゴリーも一緒ならそのレイヤーのトップを表示する
                        focusId = i;
                        break;
                    }

                }
            }

            // Checked on every pass that did not break earlier. It matches a type-11 item with
            // equal binary data, an item whose binary data is 90, 91 or 85 and equals the tab's
            // genre, or the TOP tab through its TOP_APP binary data.
            if (
				(item.getContentType() == 11 && item.getContentType() == tempItem.getContentType() && item.getBinaryData() != null && item
                            .getBinaryData().equals(tempItem.getBinaryData())) ||
                            (item.getBinaryData() != null && item.getBinaryData().equals("90") && item.getBinaryData() != null && tempItem.getBinaryData() != null && item.getBinaryData()
                                    .equals(CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData()))) || //おすすめ（マイ）タブ
                            (item.getBinaryData() != null && item.getBinaryData().equals("91") && item.getBinaryData() != null && tempItem.getBinaryData() != null && item.getBinaryData()
                                    .equals(CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData()))) || //おすすめ（他）タブ
                            (item.getBinaryData() != null && item.getBinaryData().equals("85") && item.getBinaryData() != null && tempItem.getBinaryData() != null && item.getBinaryData()
                                    .equals(CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData()))) || //おすすめ（他）タブ
                            (item.getBinaryData() != null && item.getBinaryData().equals("TOP_APP") && item.getBinaryData() != null && tempItem.getBinaryData() != null && item.getBinaryData()
                                    .equals(tempItem.getBinaryData()))
							
			) {
                focusId = i;
                break;
            }
        }

        if (focusId == -1) { // 完全一致が無ければジャンルのみ一致した候補を使う
            focusId = tmpFocusId;
        }

        // Safe with -1 because deleteUpdateFlag only clears flags for indexes above 0, but the
        // tabs' drag items are still reloaded from preferences.
        deleteUpdateFlag(focusId); // 更新フラグ削除

        if (focusId == -1) { // まだ見つかっていない
            // ひとつ前のタブを取得
            if (item.getContentType() == 11) {
                // A type-11 item with no match goes back to the tab focused before, as stored in
                // GalapagosApplication; this may itself be -1.
                focusId = GalapagosApplication.getPrevFocusedTab();
            }

            for (int i = 0; i < mItems.size(); i++) {
                TopDragItem tempItem = mItems.get(i).getDragItem();
                if (item.getContentType() == 3 && tempItem.getBinaryData() != null) {
                    String[] binaryArray = tempItem.getBinaryData().split(",");
                    String tempGenreId = CommonUtils.getGenreIdFromBinaryData(binaryArray[0]);
                    // Only tabs whose binary data has a single comma part and a non-empty genre
                    // are compared with the item's numeric genre id.
                    if (tempGenreId != null && !tempGenreId.equals("") && binaryArray.length == 1) {

                        try {
                            // A genre that is not a number throws here and is skipped by the catch
                            // below.
                            int tempGenreIdInt = new Integer(tempGenreId);
                            if (item.getGenreId() != -1 && item.getGenreId() == tempGenreIdInt) {
                                focusId = i;
                                break;
                            }
                        } catch (NumberFormatException e) {
                            // 数値でないジャンルIDは無視する
                        }

                    }
                }
            }
        }

        // Items of types 1, 2 and 3 whose genre is in the listed set fall back to the tab with
        // genre 85. For example, a type-3 item with genre id 4 gives "4", which is in the list, so
        // the first tab with genre 85 is chosen.
        if (focusId == -1) { // まだ見つかっていない
            for (int i = 0; i < mItems.size(); i++) {
                TopDragItem tempItem = mItems.get(i).getDragItem();
                String tempGenreId = CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData().split(",")[0]);

                String genreId = null;
                if (item.getContentType() == 3) {
                    genreId = String.valueOf(item.getGenreId());
                }
                if (item.getContentType() == 1 || item.getContentType() == 2) {
                    genreId = CommonUtils.getGenreIdFromBinaryData(item.getBinaryData().split(",")[0]);
                }

                if (genreId != null) {

                    // ゲーム・アプリ、エンタメ、音楽、マンガ、グッズ、番組・時間
					// コンテンツランキング、ニュース、コミュニティ
                    if (genreId.equals("1") || genreId.equals("2") || genreId.equals("3") || genreId.equals("4") || genreId.equals("6") || genreId.equals("7") || genreId.equals("8") || genreId.equals("73") || genreId.equals("71") || genreId.equals("72") || genreId.equals("74")) {
                        // おすすめ(他)
                        if ("85".equals(CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData()))) {
                            focusId = i;
                            break;
                        }
                    }
                } // ジャンル不明
            }
        }

        // Any type-3 item still unmatched falls back to the genre-85 tab, whatever its genre.
        if (focusId == -1) { // まだ見つかっていない
            if (item.getContentType() == 3) {
                for (int i = 0; i < mItems.size(); i++) {
                    TopDragItem tempItem = mItems.get(i).getDragItem();
                    String tempGenreId = CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData().split(",")[0]);

                    // おすすめ(他)
                    if ("85".equals(CommonUtils.getGenreIdFromBinaryData(tempItem.getBinaryData()))) {
                        focusId = i;
                        break;
                    }
                }
            }
        }
        
        focus = focusId;
        // Shifts the history: the old previous tab becomes the one before that, then this choice,
        // even -1, becomes the previous tab.
        GalapagosApplication.setPrevPrevFocusedTab(GalapagosApplication.getPrevFocusedTab());
        GalapagosApplication.setPrevFocusedTab(focusId);
        
        // A width of 0 means the row has not been laid out yet, so tab positions are unknown. The
        // focus is applied without animation on a later layout pass. Because updateFocus resets
        // focus to -1, later passes skip the call unless a new focus is pending.
        if (mBossLayout.getWidth() == 0) { // layoutがまだできていない場合はレイアウト後にフォーカスを合わせる。
            ViewTreeObserver vto = this.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (focus != -1 && mItems.size() >= focus) {
                        updateFocus(false);
                    }
                }
            });
        } else {
            updateFocus(true);
        }
    }

    /**
     * 更新フラグを削除する。
     * 
     * @param index
     */
    public void deleteUpdateFlag(int index) {
        // Index 0 is the TOP tab and a negative index means no tab, so neither changes a flag.
        if (index > 0) { // 0番目は「TOP」
            // Flag 2 is left as is. Only other values are reset to 0 and saved to preferences
            // under this index.
            if (mItems.get(index).getDragItem().getUpdateFlag() != 2) { // [N]更新や新着は変化させない
                mItems.get(index).getDragItem().setUpdateFlag(0);
                PreferenceUtils.saveUpdateFlag(getContext(), index, 0);
            }
        }

        if (mItems.size() != 0) {
            // Every tab after TOP gets its drag item replaced from the stored list. The offset of
            // one is there because TOP is not in that list.
            ArrayList<TopDragItem> topDragItemList = PreferenceUtils.getTopDragItemList(getContext());
            for (int i = 0; topDragItemList.size() > i; i++) {
                mItems.get(i + 1).dragItem = topDragItemList.get(i);
            }
        }
    }

    /**
     * TOPなどタブメニュー切替以外が行われたあとにタブメニューのフォーカスを合わせる
     */
    public void resumeFocus(){
        
        // タブのリクエストが行われている場合はその値で更新
        if (mTabRequest != null){
            RequestFocusTabItem(mTabRequest);
            
            // Cleared only after the call, because RequestFocusTabItem stores the item in
            // mTabRequest again.
            mTabRequest = null;
        }
        
    }
    
    /**
     * タブの表示を決める
     * 
     */
    private void updateFocus(boolean anime) {
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            if (i == focus) {
                item.updateBackGround(true);
                // Scroll target. Take a root width of 1080 (scW 540) and a row width of 3000. A
                // tab centred at 1500 scrolls to 960, so it sits mid-screen. A tab centred at 300
                // scrolls to 0. A tab centred at 2700 is at or past 2460, so it scrolls to 3000,
                // which the scroll view limits to its end.
                int width = mBossLayout.getWidth();
                int scW = (int) (mBossLayout.getRootView().getWidth() * 0.5);
                int x = (int) (item.getX() + item.getWidth() * 0.5);
                if (x > scW && width - scW > x) {
                    x = x - scW;
                } else if (width - scW > x) {
                    x = 0;
                } else {
                    x = width;
                }
                if (anime) {
                    this.smoothScrollTo(x, 0);
                } else {
                    this.scrollTo(x, 0);
                }
                // The pending focus is used up here, so a later layout callback does not scroll
                // again.
                currentFocus = focus;
                focus = -1;
            } else {
                item.updateBackGround(false);
            }
        }
    }

    /**
     * TOPタブを追加
     */
    public void addTopItem() {
        TopDragItem top = new TopDragItem();
        top.setTitle("TOP");
        // This binary data is what RequestFocusTabItem compares with TOP_APP to find the TOP tab.
        top.setBinaryData("TOP_APP");
        addItem(top);
    }

    /**
     * タブの追加
     * 
     * @param item
     */
    public void addItem(TopDragItem item) {
        // The tab is only kept in the list. It is not shown until updateView adds it to the row.
        Item titem = new Item(getContext(), item);
        titem.setId(mItems.size());
        titem.setOnClickListener(mBtnClickListener);
        this.mItems.add(titem);
    }

    /**
     * 全部消す
     */
    public void resetAllData() {
        mItems.clear();
        // Must run before tabs are rebuilt, because updateView adds every listed tab and a view
        // cannot be added to a second parent.
        mBossLayout.removeAllViews();
    }

    /**
     * タブの更新
     */
    public void updateView() {
        for (int i = 0; i < mItems.size(); i++) {
            mBossLayout.addView(mItems.get(i));
        }
    }

    public class Item extends AppCompatButton {
        TopDragItem dragItem;

        public Item(Context context) {
            super(context);

        }

        /**
         * A title containing a line break gets the smaller font so both lines fit the fixed tab
         * height.
         */
        public Item(Context context, TopDragItem _dragItem) {
            super(context);
            dragItem = _dragItem;

            setText(dragItem.getTitle());
            updateBackGround(false);

            int dimen = this.getResources().getDimensionPixelSize(R.dimen.tabmenu_height);
            setHeight(dimen);

            dimen = this.getResources().getDimensionPixelSize(R.dimen.tabmenu_min_width);
            setMinWidth(dimen);

            setGravity(Gravity.CENTER);

            dimen = this.getResources().getDimensionPixelSize(R.dimen.tabmenu_title_paddingLR);
            setPadding(dimen, 0, dimen, 0);

            float text_size = 0;
            if (dragItem.getTitle().contains("\n")) {
                text_size = this.getResources().getDimension(R.dimen.tabmenu_fontsize_small);
            } else {
                text_size = this.getResources().getDimension(R.dimen.tabmenu_fontsize_normal);
            }
            // The dimension is already in pixels, so it is set in pixel units after being cut to a
            // whole number.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) text_size);

        }

        public TopDragItem getDragItem() {
            return dragItem;
        }

        public void updateBackGround(boolean focus) {
            int dimen = this.getResources().getDimensionPixelSize(R.dimen.tabmenu_title_paddingLR);
            if (focus) {
                // Update flag 1 picks the "new" background variant in both the selected and the
                // normal state.
                if (dragItem.getUpdateFlag() == 1) { // 新規追加
                    setBackgroundResource(R.drawable.forehead_menu_new_selected_selector);
                } else { // 郎読etc
                    setBackgroundResource(R.drawable.forehead_menu_selected_selector);
                }
                setTextColor(Color.rgb(51, 51, 204));

            } else {
                if (dragItem.getUpdateFlag() == 1) { // 新規追加
                    setBackgroundResource(R.drawable.forehead_menu_new_selector);
                } else { // 郎読etc
                    setBackgroundResource(R.drawable.forehead_menu_selector);
                }

                setTextColor(Color.rgb(122, 122, 122));
            }
            // Padding is set again because setting a background drawable can replace the view's
            // padding with the drawable's own.
            setPadding(dimen, 0, dimen, 0);

            this.invalidate();
        }

    }

    /**
     * レイアウトが見えているかを返却する
     * @return レイアウトが見えていればtrue
     */
    public boolean isVisible() {
		// Checks the inner row's visibility, not the visibility of the scroll view itself.
		return mBossLayout.getVisibility() == View.VISIBLE;
	}
	
}
