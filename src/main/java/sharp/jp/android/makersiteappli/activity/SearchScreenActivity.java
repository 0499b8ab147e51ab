/*
 * Runs the search screen: it places the search_screen layout into the base activity's content_main
 * frame and, on a fresh start, puts a SearchFragment built from the intent's TEXT_SEARCH and
 * ID_SEARCH extras into search_screen_fragment. The public replaceContentSection rebuilds the
 * container below it for one SearchKind. It adds a block of example-keyword sections, then a block
 * with the saved search history for that kind's id, read through PreferenceUtils. Tapping any row
 * sets the GoogleAnalytics2 query type and passes the word to the fragment's performSearch. The
 * history words live in mListKeySearch, which the clear-history dialog and onDestroy both empty.
 */
package sharp.jp.android.makersiteappli.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.ListKeySearchAdapter;
import sharp.jp.android.makersiteappli.fragment.SearchFragment;
import sharp.jp.android.makersiteappli.models.DialogManager;
import sharp.jp.android.makersiteappli.models.SearchProfile;
import sharp.jp.android.makersiteappli.utils.AlertDialogUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.views.InnerListView;

public class SearchScreenActivity extends BaseActivity implements SearchFragment.OnFragmentInteractionListener {

    /**
     * Found again on each replaceContentSection call. createSection reads its child count to
     * choose top padding, so replaceContentSection must run before any section is built.
     */
    private LinearLayout mContainerView;
    private LinearLayout mExampleView;
    private LinearLayout mHistoryView;
    /**
     * Search history for the current search kind. After the first load the same list object is
     * cleared and refilled in place, and the history list's adapter is given this same reference.
     * onDestroy sets it to null.
     */
    private ArrayList<String> mListKeySearch;
    /**
     * Read from the launching intent's extras and passed to SearchFragment.newInstance in
     * onCreate.
     */
    private String mSearhTextKey;
    private String mSearhKindId;
    /**
     * Type tags passed to createSection; they choose the focus setting and the analytics query
     * name and labels for a tapped row.
     */
    private static final String TYPE_RECOMMEND_WORD = "TYPE_RECOMMEND_WORD";
    private static final String TYPE_SEARCH_HISTORY = "TYPE_SEARCH_HISTORY";
    /**
     * The clear-history button inflated into mHistoryView by addButtonClearHistory. Confirming the
     * delete dialog hides it.
     */
    private TextView deleteHistory;

    /**
     * アプリ起動時に呼び出される
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.backPressedDrawer(this);

        Intent mIntent = getIntent();
        mSearhTextKey = mIntent.getStringExtra("TEXT_SEARCH");
        mSearhKindId = mIntent.getStringExtra("ID_SEARCH");

        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(this.getApplicationContext());
        // On devices where DeviceInfo.isFP() is true, the soft keyboard starts hidden on this
        // screen.
        if (deviceInfo.isFP()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //キーボードの表示制御
        }

        // removeAllViews empties content_main before inflating, so only the search layout remains.
        // If an OutOfMemoryError occurs, control falls to the fallback, and the mIsOutOfMemory
        // check below can stop the rest of setup.
        try {
            //　FrameLayoutタグに見た目のレイアウトをセットする
            FrameLayout mFrameLayout = findViewById(R.id.content_main);
            mFrameLayout.removeAllViews();
            getLayoutInflater().inflate(R.layout.search_screen, mFrameLayout);
        } catch (OutOfMemoryError e) {
            /* フリーズ対策　start */
            setContentViewOutOffMemroyExecution();
            /* フリーズ対策　end */
        }

        /* フリーズ対策　start */
        if(mIsOutOfMemory){
            // Returning here skips the action bar, the tab setup and the fragment transaction.
            return;
        }
        /* フリーズ対策　end */

        //ActionBarのパラメータ設定を行う  アプリの知識:画面上部に設置されているバーの持ち主で各アクティビティで共通部分となる
        initActionBar(true, true, true, true, false, true);

        //タブ非表示
        setTabMenuVisibility(LinearLayout.GONE);

        // Only on a fresh start. On recreation the fragment manager restores the SearchFragment it
        // already holds in search_screen_fragment, so the extras are not applied again.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.search_screen_fragment, SearchFragment.newInstance(mSearhTextKey, mSearhKindId));
            ft.commit();
        }

    }

    /**
     * 動的にレイアウトを生成する
     */

    public void replaceContentSection(ArrayList<SearchProfile.SearchKind> listSearch, int topPosition) {
        // topPosition indexes listSearch. A value at or past the end returns before anything is
        // touched, so the sections already shown stay on screen.
        if (topPosition >= listSearch.size()) return;
        mContainerView = (LinearLayout) findViewById(R.id.container);
        // On API 28 and up the window may draw into the display cutout's short edges, and the
        // container gets a WindowInsetsListener. This runs again on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
            mContainerView.setOnApplyWindowInsetsListener(new WindowInsetsListener());

        }
        // Clearing first makes repeated calls replace the sections instead of stacking them. It
        // also sets the child count to 0, which createSection uses for padding.
        mContainerView.removeAllViews();
        // Examples must be added before history. The history title's top padding depends on the
        // example block already being in the container.
        addExampleView(listSearch, topPosition);
        addHistoryView(listSearch, topPosition);
    }

    /**
     * Builds one vertical block with a titled section for each Example of the chosen kind. The
     * block is added to the container even when no section was created.
     */
    private void addExampleView(ArrayList<SearchProfile.SearchKind> listSearch, int topPosition) {
        mExampleView = new LinearLayout(SearchScreenActivity.this);
        mExampleView.setOrientation(LinearLayout.VERTICAL);
        mExampleView.setBackgroundColor(getResources().getColor(R.color.search_area_background));

        if (listSearch.get(topPosition).getExamples() != null) {
            for (SearchProfile.SearchKind.Example item : listSearch.get(topPosition).getExamples()) {
                ArrayList<String> list = new ArrayList<>();
                for (SearchProfile.SearchKind.Example.Keyword subItem : item.getExampleKeywords()) {
                    list.add(subItem.getKeywordText());
                }
                // An example whose keyword list is empty produces no section at all, not even a
                // title.
                if (list.size() != 0)
                    createSection(mExampleView, item.getExampleTitle(), list, TYPE_RECOMMEND_WORD);
            }
        }

        // The block is attached only after its sections are built. While createSection ran, the
        // container still had 0 children, so every example title got 0 top padding.
        mContainerView.addView(mExampleView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void addHistoryView(ArrayList<SearchProfile.SearchKind> listSearch, int topPosition) {

        // The first call creates the list from preferences. Later calls refill the existing
        // object, so the history adapter built from it sees the new contents.
        if (mListKeySearch == null) {
            mListKeySearch = PreferenceUtils.getListKeySearch(getApplicationContext(), listSearch.get(topPosition).getSearchKindId());
        } else {
            mListKeySearch.clear();
            mListKeySearch.addAll(PreferenceUtils.getListKeySearch(getApplicationContext(), listSearch.get(topPosition).getSearchKindId()));
        }

        // With no saved history there is no history block and no clear button.
        if (mListKeySearch.size() == 0)
            return;

        mHistoryView = new LinearLayout(SearchScreenActivity.this);
        mHistoryView.setOrientation(LinearLayout.VERTICAL);
        mHistoryView.setBackgroundColor(getResources().getColor(R.color.search_area_background));

        // A single section titled with UI_SEARCH_03 whose rows are backed directly by
        // mListKeySearch.
        createSection(mHistoryView, getResources().getString(R.string.UI_SEARCH_03), mListKeySearch,
                TYPE_SEARCH_HISTORY);

        mContainerView.addView(mHistoryView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Called after the section is added, so the button is inflated below the history list
        // inside mHistoryView.
        addButtonClearHistory(listSearch.get(topPosition).getSearchKindId());
    }

    /**
     * Adds two children to viewGroup: a horizontal row with the bold title, then a vertical
     * wrapper holding an InnerListView of listData. A row click runs the search through the
     * fragment.
     */
    private void createSection(
            ViewGroup viewGroup,
            String title, ArrayList<String> listData, final String type) {

        LinearLayout linearLayout = new LinearLayout(SearchScreenActivity.this);
        int outsidePadding = getResources().getDimensionPixelSize(R.dimen.search_screen_ll_padding);

        // Top padding is 0 while the container has no children and outsidePadding otherwise. For
        // example, example titles get 0 because their block is not attached yet. The history title
        // gets outsidePadding because the example block is already in the container. Right padding
        // is always 0.
        linearLayout.setPadding(
                outsidePadding,
                (mContainerView.getChildCount() == 0) ? 0 : outsidePadding,
                0,
                getResources().getDimensionPixelSize(R.dimen.search_screen_ll_padding_bottom)
        );
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView textTitle = new TextView(SearchScreenActivity.this);
        textTitle.setText(title);
        // The size comes from getDimensionPixelSize and is already in pixels, so it is applied as
        // PX and not scaled again.
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.search_screen_example_text_size));
        textTitle.setTextColor(getResources().getColor(R.color.black_color));
        textTitle.setTypeface(Typeface.DEFAULT_BOLD);

        linearLayout.addView(textTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        viewGroup.addView(linearLayout,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayoutCha = new LinearLayout(SearchScreenActivity.this);
        linearLayoutCha.setWeightSum(1f);
        linearLayoutCha.setOrientation(LinearLayout.VERTICAL);

        InnerListView listView = new InnerListView(SearchScreenActivity.this);
        listView.setDivider(getResources().getDrawable(R.drawable.border03));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_content_item_divider_height));
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setItemsCanFocus(true);
        if (type == TYPE_RECOMMEND_WORD)
            listView.setNextFocusUpId(0);
        listView.setAdapter(new ListKeySearchAdapter(SearchScreenActivity.this, listData));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The fragment is looked up at click time, not cached, so the current instance in
                // search_screen_fragment receives the search.
                SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.search_screen_fragment);
                String key = (String) adapterView.getItemAtPosition(i);
                // Default labels for example words. The history labels are set only inside the ga
                // null check, so with no GoogleAnalytics2 instance a history tap also sends these
                // defaults.
                String actionParam = "検索ワード";
                String dataId = "検索ワード";

                GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(getBaseContext());
                if (ga != null) {
                    //動作種別の設定
                    if (TYPE_RECOMMEND_WORD.equals(type)) {
                        ga.setQueryFunc("example_keywords");
                    } else if (TYPE_SEARCH_HISTORY.equals(type)) {
                        ga.setQueryFunc("histoy_keywords");
                        actionParam = "検索履歴";
                        dataId = "検索履歴";
                    }
                }

                // The tapped word plus the two labels are handed to the fragment, which performs
                // the search.
                searchFragment.performSearch(key, actionParam, dataId);
            }
        });
        linearLayoutCha.addView(listView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        viewGroup.addView(linearLayoutCha,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * アプリバージョンチェック
     *
     * @see sharp.jp.android.makersiteappli.activity.BaseActivity#performUpdateCheck()
     */
    @Override
    protected void performUpdateCheck() {
        /* Nothing to do. */
    }

    @Override
    protected void onStart() {
        super.onStart();
        //ソフトキー制御
        FrameLayout fragment = findViewById(R.id.search_screen_fragment);
        // Focus is requested before the early returns, so it happens even when later setup is
        // skipped.
        if (fragment != null) fragment.requestFocus();

        /* フリーズ対策　start */
        if(mIsOutOfMemory){
            return;
        }
        // Analytics run only when no out-of-memory state is set and hasSDCard returns true.
        if (!hasSDCard()) return;
        /* フリーズ対策　end */

        GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);

        //アクション用途でのActivity起動
        ga.setMetaViewActionFrom(this.getIntent());

        ga.trackPageViewCommonSearch();
    }

    /**
     * アプリ停止時に呼び出される
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mListKeySearch != null) {
            mListKeySearch.clear();
            mListKeySearch = null;
        }
        this.mListKeySearch = null;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Inflates the delete-button layout into mHistoryView and finds it by id through the activity.
     * replaceContentSection removes the old history block first, so only one such button exists.
     * The captured kindId is used by the confirm dialog.
     */
    private void addButtonClearHistory(final String kindId) {
        if (mListKeySearch != null && mListKeySearch.size() > 0) {
            View.inflate(this, sharp.jp.android.makersiteappli.R.layout.search_screen_bt_detele, mHistoryView);
            deleteHistory = (TextView) findViewById(sharp.jp.android.makersiteappli.R.id.search_screen_bt_detele);
            deleteHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConfirmDialog(kindId);
                }
            });
            deleteHistory.setVisibility(LinearLayout.VISIBLE);
        }
    }

    /**
     * Does nothing once onDestroy has set the list to null.
     */
    private void openConfirmDialog(final String kindId) {
        if (mListKeySearch == null)
            return;
        AlertDialog.Builder builder = AlertDialogUtils.getAlertDialogBuilder(this);

        builder.setIcon(DialogManager.getDialogIcon(this, 1));
        builder.setTitle(getString(R.string.COMMON_11));
        builder.setMessage(getString(R.string.MSG_028));
        // On OK, the stored history for kindId is deleted and the button is hidden. The shared
        // list is then cleared, which also empties the adapter's data, and removeAllViews drops
        // the title, the list and the button from the history block.
        builder.setPositiveButton(R.string.COMMON_01, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceUtils.deleteKeySearch(getBaseContext(), kindId);
                deleteHistory.setVisibility(LinearLayout.GONE);
                mListKeySearch.clear();
                mHistoryView.removeAllViews();
            }
        });
        // Cancel only dismisses, and setCanceledOnTouchOutside(false) below keeps a tap outside
        // from closing the dialog.
        builder.setNegativeButton(R.string.COMMON_02, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();


        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(this);
        // AlertDialog buttons exist only after show(), so the focus on Cancel is set after it. On
        // these devices Cancel is focused first, not OK.
        if (deviceInfo.isFP()) {
            //ダイアログ表示直後にキャンセルにフォーカス
            Button cancelButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancelButton.requestFocus();
        }
    }
}
