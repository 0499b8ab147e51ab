/*
 * Fragment hosted by InductionActivity that shows one follow-up content item after a video, plus
 * links back to the top screen and to replay the video. onCreateView inflates the layout, wires
 * the buttons and asks the shared service for the content detail. The asynchronous onNotify
 * callback checks the first item of the first banner, builds the static mTransObj from it and
 * calls visibleInduction to show or hide the content area. Banner images arrive later through
 * onFinishDownloadBannerListener and updateBannerView. transitScreen depends on mTransObj, which
 * only a successful callback builds.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BinaryContentListActivity;
import sharp.jp.android.makersiteappli.activity.FullScreenYouTubeActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.InductionActivity;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.ContentDetail;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.views.BannerListView;

public class InductionFragment extends BaseFragment {

	/** Log LOG_TAG */
	private static final String LOG_TAG = "InductionFragment";

	/** InductionFragment view */
	private View mFragmentView;

	/** InductionActivity object */
	private InductionActivity mActivity;

	/** Content detail of the induction content */
	private static ContentDetail mContentDetail;

	/** TransitionObject */
	private static TransitionObject mTransObj;

	/** BannerListView object */
	private BannerListView mBannerListView;

	private ProgressBar mProgressBar;

	/**
	 * バナー取得イベントリスナー。<br>
	 * バナー画像取得後の処理を行う。
	 */
	private DownloadListener onFinishDownloadBannerListener = new DownloadListener() {

		@Override
		public void onFinishDownload(Object obj) {
			// The downloader hands back a PosValue that identifies which banner image finished; it
			// is passed straight to updateBannerView.
			updateBannerView((PosValue)obj);
		}

		@Override
		public void onCancel() {}

		@Override
		public void onFinish() {}

		@Override
		public void onFinishApp() {}

		@Override
		public void onFullSDCard() {}
	};

	/**
	 * 作成
	 *
	 * @return new InductionFragment()
	 */
	public static InductionFragment newInstance() {
		InductionFragment fragment = new InductionFragment();
		/* Pass the arguments as follows */
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.induction_fragment, container, false);
		// The cast requires this fragment to be hosted by InductionActivity; the button handlers
		// and getContentDetail all read ids from it.
		mActivity = (InductionActivity)getActivity();

		mProgressBar = (ProgressBar) mFragmentView.findViewById(R.id.induction_progress);

		mBannerListView = (BannerListView) mFragmentView.findViewById(R.id.induction_baners);

		// get the content details
		getContentDetail();

		LinearLayout btn = (LinearLayout) mFragmentView.findViewById(R.id.shshow_top);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CommonUtils.logDebug(LOG_TAG, "tap shshow_top");
				GalapagosApplication.setHistoryInfo(
						GoogleAnalytics2.BootFrom.INDUCTION.value(),
						Integer.parseInt("908"), 0);
				mActivity.finish();
			}
		});

		btn = (LinearLayout) mFragmentView.findViewById(R.id.induction_content);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CommonUtils.logDebug(LOG_TAG, "tap induction_content");
				transitScreen();
			}
		});

		btn = (LinearLayout) mFragmentView.findViewById(R.id.induction_replay);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				CommonUtils.logDebug(LOG_TAG, "tap induction_replay");
				// Records the replay with code 910 and a YouTube event before starting the player.
				GalapagosApplication.setHistoryInfo(
						GoogleAnalytics2.BootFrom.INDUCTION.value(),
						Integer.parseInt("910"), 0);

				GoogleAnalytics2 googleAnalytics = GoogleAnalytics2.getInstance(mActivity);
				googleAnalytics.trackYoutubeEvent(
						mActivity.getContentId(), mActivity.getVideoId());

				// The player receives the video id, content id and content type under the extra
				// keys it reads; the flags start it as a new task and reuse a top instance. This
				// activity then finishes so back does not return here.
				Intent intent = new Intent(mActivity.getApplicationContext(), FullScreenYouTubeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("Video ID", mActivity.getVideoId());
				intent.putExtra("Content id", mActivity.getContentId());
				intent.putExtra("Content type", mActivity.getContentType());
				startActivity(intent);
				mActivity.finish();
			}
		});

		return mFragmentView;
	}

	/**
	 * コンテンツ詳細を取得する。<br>
	 * 取得したバナー情報から誘導コンテンツを表示する。
	 */
	private void getContentDetail() {
		// The request runs asynchronously, and onNotify runs once with the result; nothing is
		// shown as loaded until it calls visibleInduction.
		GalapagosApplication.mGalapagosService.getContentDetail(mActivity.getContentId(), new AsyncTaskListener () {

			@Override
			public void onNotify(Result result) {
				// An error result closes the whole activity instead of showing an empty screen.
				if (CommonUtils.hasErrorInResult(result)) {
					CommonUtils.logError(LOG_TAG, "Failed to get content details");
					mActivity.finish();
					return;
				}
				CommonUtils.logDebug(LOG_TAG, "Finish getContentdetail");

				// When the result or its payload is null, the static mContentDetail keeps its
				// earlier value; if that is null, the dereference below throws and the catch
				// handles it.
				if (result != null && result.getResult() != null) {
					mContentDetail = ((DetailScreenContent) result.getResult()).getContentDetail();
					// A detail without binary data has nothing to open, so the activity closes.
					if(mContentDetail.getBinaryData() == null) {
						CommonUtils.logError(LOG_TAG, "contents not exist");
						mActivity.finish();
						return;
					}
				}

				try {
					if (mContentDetail.getBanner() != null) {
						// The induction flag is set only around the BannerListView calls;
						// updateBannerView uses the same pattern.
						mBannerListView.setInductionBanner(true);

						// Setup banner images
						mBannerListView.initView(mContentDetail.getBanner());

						// Set event of banner downloaded
						mBannerListView.setDownloadListener(onFinishDownloadBannerListener);

						mBannerListView.setInductionBanner(false);

						/*
						 * Set the click listener on banners
						 */
						mBannerListView.setOnItemClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								CommonUtils.logDebug(LOG_TAG, "tap induction_banners");
								transitScreen();
							}
						});

						// Start downloader for download the banner images
						mBannerListView.startDownloader(false);
					}

					// Only the first item of the first banner drives the text and the transition;
					// a null banner list or null item raises a NullPointerException that the catch
					// below handles.
					Item item = mContentDetail.getBanner().get(0).getItems().get(0);

					String title = item.getTitle();
					TextView textView = (TextView) mFragmentView.findViewById(R.id.induction_text);

					// A null title also lands in the NullPointerException catch, because isEmpty
					// is called on it.
					if (title.isEmpty()) {
						// If the title is empty, the text is not displayed
						textView.setVisibility(View.GONE);
					} else {
						// Show text
						textView.setVisibility(View.VISIBLE);
						textView.setText( title );
					}

					// Every required field must be non-empty, and the content type must be from 1
					// to 13 inclusive; for example, type 0 or 14 hides the content area and
					// returns before mTransObj is built.
					if (item.getId().isEmpty() ||
						item.getContentType() < 1 || item.getContentType() > 13 ||
						item.getBinaryData().isEmpty() || item.getLastUpdate().isEmpty() ||
						item.getThumb().getId().isEmpty() || item.getThumb().getPath().isEmpty() || item.getThumb().getLastUpdate().isEmpty() ) {
						// The contents details of the banner is not valid
						visibleInduction(false);
						return;
					}

					mTransObj = new TransitionObject(0, item.getId(),
							item.getTitle(), item.getBinaryData(), item.getSubData(),
							item.getContentType(), item.getNeedAuth(), item.getType(),
							item.getGiftPoint(), item.getScoringTarget());

					// For content type 3 the binary data also serves as the content id of the
					// transition.
					if (item.getContentType() == 3) {
						mTransObj.setContetntId(item.getBinaryData());
					}

					// ジャンルコードは909にセット
					mTransObj.setGenreId("909");

					// success data get
					visibleInduction(true);
				} catch ( NullPointerException e) {
					// Null fields anywhere in the chain end here, and the content area is hidden
					// the same way as for invalid data.
					CommonUtils.logError(LOG_TAG, "content details are null:" + e);
					visibleInduction(false);
				}
			}
		});
	}

	/**
	 * Transit to the screen of the induction content
	 */
	private void transitScreen() {

		// Without a network connection no transition happens; the activity's dialog manager shows
		// error 18 instead.
		if (CommonUtils.isNetworkConnected(mActivity.getApplicationContext())) {

			// Send user operation
			GalapagosApplication.setHistoryInfo(
					GoogleAnalytics2.BootFrom.INDUCTION.value(),
					Integer.parseInt(mTransObj.getGenreId()), 0);

			// Binary data that maps to genre "85" opens the binary content list at position 0 with
			// "909" as the genre to report; all other content uses the common transition helper.
			if (CommonUtils.getGenreIdFromBinaryData(
					mTransObj.getBinaryData()).equals("85")) {
				// ジャンル85の場合は一覧へのリンク
				Intent intent = new Intent(mActivity.getApplicationContext(), BinaryContentListActivity.class);
				// When the helper reports true, the flags clear the existing task so the list
				// starts as the only activity.
				if (CommonUtils.isEndActivityAndCounting()) {
					// Activityを破棄して起動
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				intent.putExtra("EX_POSITION", 0);
				intent.putExtra("EX_GID_FOR_SEND", "909");
				startActivity(intent);
			} else {
				CommonUtils.transitScreen(mActivity, mTransObj, true);
			}
		} else {
			// No network
			((InductionActivity)getActivity()).mDialogManager.show_ui_error_18();
		}
	}

	/**
	 * バナー画像更新の処理。<br>
	 * バナー取得イベントリスナーのonFinishDownload()からコールされる。
	 */
	public void updateBannerView(PosValue posValue) {

		// Called from the banner download listener for each finished image; the induction flag is
		// set only during the view update.
		mBannerListView.setInductionBanner(true);
		mBannerListView.updateView(posValue);
		mBannerListView.setInductionBanner(false);
	}

	/**
	 * ContentDetailFragmentViewの表示を切り替える.<br>
	 * <br>
	 *
	 * @param visibleMode false ない時、 true ある時
	 */
	private void visibleInduction( boolean visibleMode) {
		// Both the success and failure paths end here, so the loading state is always replaced:
		// the progress bar is hidden, and the top link and outer layout are shown whether or not
		// the content is.
		if (visibleMode) {
			// コンテントがある場合はコンテント表示
			LinearLayout v = (LinearLayout) mFragmentView.findViewById(R.id.induction_content);
			v.setVisibility(View.VISIBLE);
		} else {
			//コンテントがない場合はコンテントを非表示にする
			LinearLayout v = (LinearLayout) mFragmentView.findViewById(R.id.induction_content);
			v.setVisibility(View.GONE);
		}

		// Hide progress bar
		mProgressBar.setVisibility(View.GONE);

		// Display fixed contents (top link)
		LinearLayout v = (LinearLayout) mFragmentView.findViewById(R.id.shshow_top);
		v.setVisibility(View.VISIBLE);

		v = (LinearLayout) mFragmentView.findViewById(R.id.induction_layout);
		v.setVisibility(View.VISIBLE);

		// GoogleAnalytics
		GoogleAnalytics2 googleAnalytics = GoogleAnalytics2.getInstance(mActivity);
		// A page view is sent from here, with the id and title of the loaded content detail.
		googleAnalytics.setPlace1(GoogleAnalytics2.Place1.INDUCTION);
		googleAnalytics.setContent(mContentDetail.getId(), mContentDetail.getTitle());
		googleAnalytics.trackPVFromYoutube();
	}
}
