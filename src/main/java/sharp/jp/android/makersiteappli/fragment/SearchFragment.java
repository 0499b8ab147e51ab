/*
 * Hosts the search screen: a text box, plus a list of search kinds that limits a keyword search to
 * the selected kind. On each start it loads the kinds, from the server through the service when
 * the network is up or as a single local entry when it is not. initializeList then rebuilds the
 * SearchKindView, picks the item matching mSearchKindId and, inside SearchScreenActivity, asks the
 * activity to show that kind's content. Enter, the soft keyboard's search action, or tapping a
 * kind with text entered all end in performSearch, which logs, stores, reports and dispatches the
 * query. The typed text is kept in a static field between onPause and onStart.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.SearchScreenActivity;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.SearchKindItem;
import sharp.jp.android.makersiteappli.models.SearchProfile;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.views.SearchKindView;

/**
 * ＜概要＞
 * 検索画面のFragmentです。
 */
public class SearchFragment extends BaseFragment {
    private static final String TEXT_SEARCH = "TEXT_SEARCH";
    private static final String ID_SEARCH = "ID_SEARCH";

    private Activity mParentActivity;
    /**
     * Static, so the last typed text outlives this instance: onCreate seeds it from the arguments,
     * onPause overwrites it with the box contents, and onStart writes it back into the box.
     */
    private static String mSearhTextKey = null;

    private OnFragmentInteractionListener mListener;
    private View mFragmentView;

    /**
     * ID of the selected kind. It is seeded from the arguments, updated whenever initializeList or
     * a tap picks a kind, and used by the three-argument performSearch.
     */
    private String mSearchKindId;
    /**
     * Position of the selected kind in the current list; it falls back to 0 when no ID
     * matches mSearchKindId.
     */
    private int mSearchKindIndex = 0;

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * インスタンスを返します.
     * @param searchText 検索フィルタ文字列
     * @param searchKindId 選ばれた検索種別のID
     * @return 自身のFramgmentのインスタンス
     */
    public static SearchFragment newInstance(String searchText, String searchKindId) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(TEXT_SEARCH, searchText);
        args.putString(ID_SEARCH, searchKindId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because later callbacks cast it to BaseActivity or test it for
        // SearchScreenActivity, so the host must extend BaseActivity.
        mParentActivity = getActivity();
        if (getArguments() != null) {
            mSearhTextKey = getArguments().getString(TEXT_SEARCH);
            mSearchKindId = getArguments().getString(ID_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.search_fragment, container, false);

        mEtTextSearch = (EditText) mFragmentView.findViewById(R.id.search_screen_input_text_tv);
        // On devices where DeviceInfo reports isFP, the text box takes focus at once.
        if (DeviceInfo.getDeviceInfo(mParentActivity.getApplicationContext()).isFP()) {
            mEtTextSearch.requestFocus();
        }
        mEtTextSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search. Enter is consumed even when
                // the box is empty, so no other handler sees it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String inputStr = mEtTextSearch.getText().toString();
                    if (!TextUtils.isEmpty(inputStr)) {
                        setCustomVarFreeKeywords();
                        performSearch(inputStr, "検索開始", "検索窓");
                    }
                    return true;
                }
                return false;
            }
        });

        mEtTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // The soft keyboard's search action follows the same rule: an empty box consumes
                 // the action without searching.
                 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String inputStr = mEtTextSearch.getText().toString();
                    if (!TextUtils.isEmpty(inputStr)) {
                        setCustomVarFreeKeywords();
                        performSearch(inputStr, "検索開始", "検索窓");
                    }
                    return true;
                }
                return false;
            }
        });

        ImageButton eraseBtn = (ImageButton)mFragmentView.findViewById(R.id.erase_btn);
        eraseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears the box only; the static copy of the text is replaced at the next
                // onPause.
                mEtTextSearch.setText("", TextView.BufferType.NORMAL);
            }
        });
        if (DeviceInfo.getDeviceInfo(mParentActivity.getApplicationContext()).isFP()) {

            // Moving up from the box goes to the action bar container, and 0 removes any explicit
            // down target.
            mEtTextSearch.setNextFocusUpId(R.id.action_bar_fl_top_container);
            mEtTextSearch.requestFocus();
            mEtTextSearch.setNextFocusDownId(0);
        }
        return mFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the kind list and content section are rebuilt each time the
        // fragment becomes visible.
        getDataFromServerAndInsertToDB();

        // Restores text saved by onPause or passed in the arguments; an empty value leaves the box
        // unchanged.
        if (!TextUtils.isEmpty(mSearhTextKey)) {
            mEtTextSearch.setText(mSearhTextKey);
            mEtTextSearch.setTextColor(getResources().getColor(R.color.black_color));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSearhTextKey = mEtTextSearch.getText().toString();
    }

    /**
     * Google Analytics でカスタム変数「検索キーワード」の方法をセットします。
     */
    private void setCustomVarFreeKeywords() {
        GoogleAnalytics2 ga2 = GoogleAnalytics2.getInstance(mParentActivity);
        if (ga2 != null)
            ga2.setQueryFunc("free_keywords");
    }

    /**
     *
     * ＜概要＞<br/>
     * サービスオブジェクトよりサーバからのデータを取得し、レスポンスをDBに挿入する処理を呼び出し元を判断して、制御する.
     */
    private void getDataFromServerAndInsertToDB() {
        // Chooses the online or offline source for the kind list; both paths end in
        // initializeList.
        BaseActivity activity = (BaseActivity) mParentActivity;
        if (activity.isNetworkConnected(false)) {
            getSearchProfileForSearchScreen();
        } else {
            getSearchProfileForSearchScreenNetworkUnconnected();
        }
    }

    /**
     *
     * <p>＜概要＞<br/>
     * 検索種別取得(通信有り)
     *
     * <p>＜処理方法＞<br/>
     * サービスオブジェクトよりサーバから検索プロファイルを取得し、DBのテーブルに挿入する.
     */
    private void getSearchProfileForSearchScreen() {
        String reqId = "1001";
        // The stored session ID is sent as the user ID of the request.
        String userId = PreferenceUtils.getSessionId(mParentActivity.getApplicationContext());

        GalapagosApplication.mGalapagosService.getSearchProfileData(
                reqId, userId, new AsyncTaskListener() {
            public void onNotify(Result result) {
                    BaseActivity activity = (BaseActivity) mParentActivity;
                    // An error result stops here with nothing changed, so the list keeps whatever
                    // it showed before.
                    if (activity.hasErrorInResult(result, false)) return;
                    SearchProfile searchProfile = (SearchProfile) result.getResult();
                    if (searchProfile == null) return;
                    ArrayList<SearchProfile.SearchKind> searchKinds = searchProfile.getSearchKinds();
                    // A missing or empty kind list leaves the view untouched, but the profile's
                    // last-update time is still saved.
                    if (searchKinds != null && searchKinds.size() > 0) {
                        initializeList(searchKinds);

                    }
                    PreferenceUtils.saveSearchLastUpdate(mParentActivity.getApplicationContext(),
                            searchProfile.getLastUpdate());
                }
            });
    }


    /**
     *
     * <p>＜概要＞<br/>
     * 検索種別取得(通信無し)
     *
     * <p>＜処理方法＞<br/>
     * サーバ側のデータが無い為、DBデータが取得できないので、ダイアログからタップイベントで
     * 選択移動できるよう、1件分の検索プロファイルをTOP階層に挿入する.
     */
    private void getSearchProfileForSearchScreenNetworkUnconnected() {

            //TOP階層のみ
            SearchProfile searchProfile = new SearchProfile();

            // SearchKind is an inner class, so it has to be created through a SearchProfile
            // instance.
            SearchProfile.SearchKind searchKindSite = searchProfile.new SearchKind();
            searchKindSite.setSearchKindTitle(getResources().getString(R.string.UI_SEARCH_04));
            // This is the only kind offered offline, and tapping it still requires a connection
            // (see the click handler).
            searchKindSite.setSearchKindId("inapps");

            ArrayList<SearchProfile.SearchKind> searchKinds = new ArrayList<SearchProfile.SearchKind>();
            searchKinds.add(searchKindSite);
            initializeList(searchKinds);
    }

    /**
     * <p>＜概要＞<br/>
     * リスト表示(データあり)
     *
     * <p>＜処理方法＞<br/>
     * 検索プロファイルをモデルから取得し、かつ、タップイベントを通し、当該階層を表示する.
     * @param searchKinds 検索種別リスト
     */
    private void initializeList(final ArrayList<SearchProfile.SearchKind> searchKinds) {
        final SearchKindView list = (SearchKindView)mFragmentView.findViewById(R.id.search_kind_view);
        // Earlier items are cleared because onStart calls this again on every start.
        list.resetAllData();

        // Example: kinds with IDs [x, y, z] and mSearchKindId "y" give index 1. An ID that is not
        // in the list, or null, leaves index 0, the first kind.
        mSearchKindIndex = 0;
        for (int i = 0 ; i < searchKinds.size(); i ++) {
            if (searchKinds.get(i).getSearchKindId().equals(mSearchKindId)) {
                mSearchKindIndex = i;
                break;
            }
        }

        for (int i = 0; i < searchKinds.size(); i++) {
            SearchProfile.SearchKind searchKind = searchKinds.get(i);

            SearchKindItem item = new SearchKindItem();
            item.setSearchKindTitle(searchKind.getSearchKindTitle());
            // The item index is the position in searchKinds; the click handler uses it to look the
            // kind up again.
            item.setIndex(i);
            item.setFocusedOn(i == mSearchKindIndex);
            list.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = (BaseActivity) mParentActivity;
                    // Taps do nothing while offline.
                    if(!activity.isNetworkConnected(true)) {
                        return;
                    }

                    final SearchKindView.Item item = (SearchKindView.Item) v;
                    final String inputStr = mEtTextSearch.getText().toString();
                    // With text entered, a tap searches that text within the tapped kind without
                    // changing the stored selection. With an empty box, the tap switches the
                    // selection instead.
                    if (!TextUtils.isEmpty(inputStr)) {
                        setCustomVarFreeKeywords();
                        performSearch(inputStr, searchKinds.get(item.getItem().getIndex()).getSearchKindId(), "検索開始", "検索窓");
                    } else {
                        if (mParentActivity instanceof SearchScreenActivity) {
                            // Moves the highlight from the old index to the tapped one, lets the
                            // activity show the tapped kind's content, and then updates both the
                            // ID and the index so later searches use the new kind.
                            list.deactivate(mSearchKindIndex);
                            list.activate(item.getItem().getIndex());
                            ((SearchScreenActivity) mParentActivity)
                                    .replaceContentSection(searchKinds, item.getItem().getIndex());
                            mSearchKindId = searchKinds.get(item.getItem().getIndex()).getSearchKindId();
                            mSearchKindIndex = item.getItem().getIndex();
                        } else {
                            // Outside SearchScreenActivity, an empty-box tap opens that activity
                            // and passes the tapped kind's ID under ID_SEARCH.
                            Intent intent = new Intent(mParentActivity, SearchScreenActivity.class);
                            intent.putExtra("CONTEN_ACTION", 2);
                            intent.putExtra(ID_SEARCH, searchKinds.get(item.getItem().getIndex()).getSearchKindId());
                            mParentActivity.startActivity(intent);
                        }
                    }
                }
            });
        }
        list.updateView();
        // Inside SearchScreenActivity the chosen kind's content is shown at once, and
        // mSearchKindId is set to the ID actually in the list; for example, an unmatched or null
        // ID becomes the first kind's ID.
        if (mParentActivity instanceof SearchScreenActivity) {
            ((SearchScreenActivity)mParentActivity).replaceContentSection(searchKinds, mSearchKindIndex);
            mSearchKindId = searchKinds.get(mSearchKindIndex).getSearchKindId();
        }
    }

    /**
     * Assigned in onCreateView and set to null in onDetach.
     */
    protected EditText mEtTextSearch;

    /**
     * テキスト入力があれば、入力キーワードとコンテンツ種別指定で検索を行う.<br/>
     * コンテンツ種別が未設定の場合は、選択項目のなかの先頭のID
     * @param inputStr 入力フィルタ文字列
     */
    public void performSearch(String inputStr, String screenName, String areaName) {
        // Searches within the currently selected kind. Outside SearchScreenActivity this is the ID
        // from the arguments, which may be null.
        performSearch(inputStr, mSearchKindId, screenName, areaName);
    }

    private void performSearch(String inputStr, String contentType, String screenName, String areaName) {
        // The steps run in this order: operation log, saved keyword (trimmed) and kind, analytics
        // event with the untrimmed text, then the request is built and handed to
        // CommonUtils.processSearch.
        StoringLogUtils.storingUserOperationArea(mParentActivity, screenName, "検索", areaName, inputStr);

        PreferenceUtils.saveKeySearch(mParentActivity
                .getBaseContext(), inputStr.trim(), contentType);

        //Google Analyticsへ検索キーワード、コンテンツ種別を送信する
        GoogleAnalytics2.getInstance(mParentActivity).trackSearchEvent(inputStr, contentType);

        ContentListRequest contentListSO = CommonUtils.getScoForSearch(mParentActivity,
                inputStr, contentType);
        CommonUtils.processSearch(mParentActivity, contentListSO);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attach fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mEtTextSearch = null;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing once onDetach has cleared the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * 呼び出し元Activityが実装するリスナー
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
