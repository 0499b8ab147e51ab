/*
 * Shows a settings list whose rows come from the SETTING_MEMBER_MENU_ITEMS array. When the network
 * is available, tapping the row whose text equals UI_SETTING_12, UI_SETTING_13 or UI_SETTING_14
 * opens URL_SETTING_05, 06 or 07 respectively in a web browser through
 * CommonUtils.startWebBrowser. onStart sets tab focus and tracks the page view.
 */
package sharp.jp.android.makersiteappli.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.adapter.Setting03Adapter;
import sharp.jp.android.makersiteappli.models.TopDragItem;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;

/**
 * 03.設定: 会員情報の変更・ログイン履歴の表示
 *
 */
public class Setting03Activity extends BaseActivity implements AdapterView.OnItemClickListener {

	//メンバ変数
	private ArrayList<String> mData = null;
	private ListView mListView = null;
	private Setting03Adapter mAdapter = null;
	private String LOG_TAG = "Setting03Activity";

	/**
	 * アプリ起動時に呼び出される
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtils.backPressedDrawer(this);

		//見た目作成
		try {
			//　FrameLayoutタグに見た目のレイアウトをセットする
			FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.content_main);
			mFrameLayout.removeAllViews();
			// content_main is emptied before setting03 is inflated into it. An OutOfMemoryError
			// switches to the fallback, and the mIsOutOfMemory check then ends setup early.
			getLayoutInflater().inflate(R.layout.setting03, mFrameLayout);
		} catch (OutOfMemoryError e) {
			/* フリーズ対策　start */
			setContentViewOutOffMemroyExecution();
			/* フリーズ対策　end */
		}

		/* フリーズ対策　start */
		if(mIsOutOfMemory){
			return;
		}
		/* フリーズ対策　end */

		//ActionBarのパラメータ設定を行う  アプリの知識:画面上部に設置されているバーの持ち主で各アクティビティで共通部分となる
		initActionBar(true, true, true,
				true, false, true);

		//画面上部のセパレータ直下の画像をなくす対応
		TextView title = (TextView)findViewById(R.id.no_separator_title);
		title.setText(getString(R.string.UI_SETTING_08));

		//LISTV取得 リスナセット
		mListView = (ListView)findViewById(R.id.setting02_list_lv);
		mListView.setOnItemClickListener(this);

		if (Build.VERSION.SDK_INT >= 28) {
			Window window = getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			window.setAttributes(layoutParams);
			mListView.setOnApplyWindowInsetsListener(new WindowInsetsListener());

		}

		//要素を用意
		mData = new ArrayList<>();
		String [] menuItems = getResources().getStringArray(R.array.SETTING_MEMBER_MENU_ITEMS);
		// Entries are copied in order, so a row's position indexes mData in onItemClick.
		if(menuItems!=null) {
			//各要素をセット
			for(int i=0; i<menuItems.length; i++){
				mData.add(menuItems[i]);
			}
			//ADP生成
			mAdapter = new Setting03Adapter(getApplicationContext(), mData);
			//AVと結合
			mListView.setAdapter(mAdapter);

			DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo(getApplicationContext());
			if( deviceInfo.isFP() ) {
				mListView.requestFocus(); //フォーカスを当てるように対応
			}
		}

	}

	/**
	 * ListViewのアイテムクリック時に呼び出される
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// The network check comes first, so without a connection the row text is not even read.
		// Rows whose text matches none of the three strings do nothing.
		if(isNetworkConnected(true)){
			String data = mData.get(position);

			if(getString(R.string.UI_SETTING_12).equals(data)){
				CommonUtils.startWebBrowser(
						this, getString(R.string.URL_SETTING_05));

			}else if(getString(R.string.UI_SETTING_13).equals(data)){
				CommonUtils.startWebBrowser(
						this, getString(R.string.URL_SETTING_06));

			}else if(getString(R.string.UI_SETTING_14).equals(data)){
				CommonUtils.startWebBrowser(
						this, getString(R.string.URL_SETTING_07));
			}
		}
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

		//FP対応
		TopDragItem item = new TopDragItem();
		// Same value and call order as Setting02Activity's onStart: tab focus is requested, then
		// the page view is tracked.
		item.setBinaryData("91");
		super.RequestFocusTabItem(item);

		GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(this);
		ga.trackPageViewSetting3();
	}
}
