/*
 * Shows one genre's content list, either the new-arrival list (type 0) or the favourite list (type
 * 1), inside a ContentGenreNewActivity. onCreate reads the genre id and list type from the
 * arguments, and onCreateView inflates the list and asks the server for the first page. The server
 * callback stores the page in mGenreContent, builds the adapter, starts an icon downloader and
 * broadcasts a size value that tells the host whether this list has rows. onStart restarts icon
 * downloads and refreshes rows, and onStop stops the downloaders and clears row bitmaps. Finished
 * icons come back through onFinishDownload, which redraws only visible rows; taps either open a
 * content item or open the full list screen.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.ContentGenreNewActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.activity.ListContentActivity;
import sharp.jp.android.makersiteappli.activity.SoundIncludingActivity;
import sharp.jp.android.makersiteappli.adapter.ListContentAdapter;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.Downloader;
import sharp.jp.android.makersiteappli.downloader.DownloaderGenreList;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.models.RootScreenContent;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.views.CustomListView;

/**
 * Màn hình liệt kê các nội dung.
 */
public class ListGenreContentScreenFragment extends AbstractScreenFragment
		implements AdapterView.OnItemClickListener,
		CustomListView.CustomListViewEventListener
{
	/** Log */
	private static final String LOG_TAG = "ListGenreContentScreenFragment";
	/**	Số lượng dữ liệu gọi 1 lần	 */
	public static final int PAGE_SIZE = 20;
	
	/** Số lượng cache */
	private static final int NUMBER_CACHE_ICON = 32;
	
	/**
	 * Xác nhận có xảy ra lỗi không.
	 */
	private boolean mIsOutOfMemory;
	
	/** Thông tin bảng xếp hạng.	 */
	private GenreScreenContent mGenreContent = new GenreScreenContent();

	/** ID của thể loại */
	private String mGenreId;
	
	/**
	 * View nội dung liệt kê.
	 */
	private CustomListView mGenreContentListView;
	
	/**
	 * Adapter nội dung liệt kê.
	 */
	private ListContentAdapter<Content> mGenreContentAdapter;
	
	/**
	 * Tải xuống danh sách ưa thích.
	 */
	private Downloader<Content> mDownloaderFavouriteList;
	
	/**
	 * Tải xuống danh sách mới.
	 */
	private Downloader<Content> mDownloaderNewArrList;
	
	/**
	 * Phân loại màn hình
	 */
	private int mListType;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// A missing id becomes the empty string, so initGenreListFromServer later returns at its
		// isEmpty check instead of sending a request.
		mGenreId = args.getString("EX_LIST_CONTENT_GENRE_ID");
		if(mGenreId == null)
		{
		    mGenreId = "";
		}
		// Bundle.getInt yields 0 when the key is absent, so a missing type is handled as the
		// new-arrival list.
		mListType = args.getInt("EX_LIST_CONTENT_GENRE_TYPE");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		View view = null;
		// If inflating runs out of memory, the flag is set, a null view is returned and onStart
		// returns early for the rest of the fragment's life.
		try
		{
			view = inflater.inflate(R.layout.list_genre_content, container, false);
		}
		catch (OutOfMemoryError e)
		{
			mIsOutOfMemory = true;
		}
		
		if (mIsOutOfMemory == false  && view != null)
		{
			mGenreContentListView = (CustomListView)view;
			mGenreContentListView.setOnItemClickListener(this);
			mGenreContentListView.setItemsCanFocus(true);
			mGenreContentListView.setCustomListViewEventListener(this);
			
			// Type 0 requests at once; any other type waits 200 ms on a main-thread Handler before
			// requesting.
			if(mListType == 0)
			{
				initGenreListFromServer();
			}
			else
			{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
				    	initGenreListFromServer();
					}
				}, 200);
			}
		}
		else
		{
			view = null;
		}
		
		return view;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// stopDownloader also nulls both fields, so the next onStart builds new downloaders rather
		// than reusing stopped ones.
		stopDownloader();
		if (mGenreContentListView != null)
		{
		    // Only rows currently attached to the list are visited; rows recycled off screen are
		    // left as they are.
		    for (int i = 0; i < mGenreContentListView.getChildCount(); i++)
		    {
		        View convertView = mGenreContentListView.getChildAt(i);
		        mGenreContentAdapter.resetBitmaps(convertView);
		    }
		}
	}
	
	private void stopDownloader()
	{
		if(mDownloaderFavouriteList != null)
		{
			mDownloaderFavouriteList.stop();
			mDownloaderFavouriteList = null;
		}
		if(mDownloaderNewArrList != null)
		{
			mDownloaderNewArrList.stop();
			mDownloaderNewArrList = null;
		}
	}
	
	@Override
	public void onStart()
	{
		// The activity is taken before super.onStart and is used both for the SD card check and
		// for window insets.
		final ContentGenreNewActivity activity = (ContentGenreNewActivity) getActivity();
		super.onStart();
		
		if (mIsOutOfMemory)
		{
			return;
		}

		// kiểm tra thẻ nhớ
		if (activity.hasSDCard() == false)
		{
			return;
		}

		// Non-FP devices rebind every row through notifyDataSetChanged; FP devices update only the
		// attached child rows one by one through updateViewFp.
		if (DeviceInfo.getDeviceInfo(getActivity().getApplicationContext()).isFP() == false)
		{
			if (mGenreContentAdapter != null)
			{
				mGenreContentAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			for (int i = 0; i < mGenreContentListView.getChildCount(); i++)
			{
				View convertView = mGenreContentListView.getChildAt(i);
				if(mGenreContentAdapter instanceof ListContentAdapter)
				{
					mGenreContentAdapter.updateViewFp(convertView);
				}
			}
		}
		
		// Tải xuống biểu tượng bổ sung còn thiếu.
		if(mListType == 1)
		{
			startFavouriteDownloader();
		}
		else if(mListType == 0)
		{
			startNewArrivalDownloader();
		}
		
		// On API 28 and above the activity applies window insets to the list view.
		if(Build.VERSION.SDK_INT >= 28)
		{
		    activity.setWindowInset(mGenreContentListView);
		}
	}
	
	@Override
	public Bitmap getBitmapFromView()
	{
		return null;
	}
	
	/**
	 * Thương mại AsyncTask của máy chủ để lấy thông tin xếp hạng.
	 */
	public void initGenreListFromServer()
	{
		final ContentGenreNewActivity activity = (ContentGenreNewActivity)getActivity();
		if(activity == null)
		{
			return;
		}
		// Để lấy thông tin bảng xếp hạng AsyncTask lấy ra và xử lý kết quả.
		final ContentListRequest request = new ContentListRequest();

		// ID Thể loại
		request.setGenreId(mGenreId);
		// With an empty genre id the request is dropped before sending, so no size broadcast is
		// sent for this fragment.
		if(TextUtils.isEmpty(mGenreId))
		{
			return;
		}

		//Thêm QC PR
		request.setContainPr("1");
		
		// Thông tin được lấy từ phần đầu tiên.
		request.setStartPosition(0);

		// Đừng thay đổi trường này.
		request.setLength(PAGE_SIZE);

		// Session ID
		request.setSesstionId(activity.getSessionId());
		
		//bảng xếp hạng mới.
		if(mListType == 0)
		{
			// Both branches send category "0"; only the list type differs, and the favourite
			// branch also turns off ads and PR.
			request.setCategoryId("0");
			request.setListType("0");
		}
		else//Thông tin liên quan đến bảng xếp hạng yêu thích.
		{
			// Any type other than 0 lands here, so it is requested as the favourite list.
			request.setCategoryId("0");
			request.setListType("1");
			
			//Loại bỏ QC AD
			request.setContainAd("0");
			request.setContainPr("0");
		}
		//Loại bỏ AD đối với FP
		if (DeviceInfo.getDeviceInfo(getActivity()).isFP())
		{
			request.setContainAd("0");
		}
		
		
		GalapagosApplication.mGalapagosService.getContentListForGenreScreen(request, new AsyncTaskListener()
		{
			@Override
			public void onNotify(Result result)
			{
				// A result that arrives after the fragment is detached is discarded.
				if(getActivity() == null)
				{
					return;
				}
				
				// On an error result the host still receives an empty-size broadcast, so it can
				// hide this list.
				if(activity.hasErrorInResult(result, false) == true)
				{
					sendVerticalSizeChanged(0);
					return;
				}
				
				ListScreenContent info = (ListScreenContent) result.getResult();
				// Any type other than 0 is stored as the favourite list, but initListContent
				// builds an adapter only for types 0 and 1.
				if(mListType == 0)
				{
					if(info != null && mGenreContent != null)
					{
						mGenreContent.setNewArrivalList(info.getContentList());
						initListContent();
					}
					else
					{
						sendVerticalSizeChanged(0);
					}
				}
				else
				{
					if(info != null && mGenreContent != null)
					{
						mGenreContent.setFavouContentList(info.getContentList());
						initListContent();
					}
					else
					{
						sendVerticalSizeChanged(0);
					}
				}
			}
		});
	}
	
	/**
	 * The low bits carry 0 for an empty list or 1 for a list with rows, and a high bit tells which
	 * list sent it: 0x80 for new arrivals, 0x40 for favourites. For example, a filled favourite
	 * list sends 1 | 0x40 = 0x41 (65), and an empty new-arrival list sends 0x80 (128).
	 */
	private void sendVerticalSizeChanged(int value)
	{
		if(mListType == 0)
		{
			value |= 0x80;
		}
		else
		{
			value |= 0x40;
		}
		
		Intent intent = new Intent("ON_FRAGMENT_SIZE_CHANGED");
		intent.putExtra("ON_FRAGMENT_SIZE_CHANGED_VALUE", value);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	private void initListContent()
	{
		final ContentGenreNewActivity activity = (ContentGenreNewActivity) getActivity();
		if(activity == null)
			return;
		
		if(mListType == 0)
		{
			if(mGenreContent.getNewArrivalList() == null || mGenreContent.getNewArrivalList().size() == 0)
			{
				sendVerticalSizeChanged(0);
				return;
			}
			
			// The third argument is true when the first page was full, for example 20 rows give
			// true and 19 give false.
			mGenreContentAdapter = new ListContentAdapter<Content>(activity, 
																	mGenreContent.getNewArrivalList(), 
																	mGenreContent.getNewArrivalList().size() >= PAGE_SIZE,
																	mGenreId);
			mGenreContentListView.setAdapter(mGenreContentAdapter);
			startNewArrivalDownloader();
			sendVerticalSizeChanged(1);
		}
		else if(mListType == 1)
		{
			if(mGenreContent.getFavouContentList() == null || mGenreContent.getFavouContentList().size() == 0)
			{
				sendVerticalSizeChanged(0);
				return;
			}
			
			mGenreContentAdapter = new ListContentAdapter<Content>(activity, 
																 mGenreContent.getFavouContentList(), 
																 mGenreContent.getFavouContentList().size() >= PAGE_SIZE,
																 mGenreId);
			mGenreContentListView.setAdapter(mGenreContentAdapter);
			sendVerticalSizeChanged(1);
			startFavouriteDownloader();
		}

		// Nếu bạn loại bỏ màu khi bạn chạm vào mặc định, không hiển thị tình trạng.
		mGenreContentListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// for load more item
		mGenreContentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				switch (scrollState) {
				// When scrolling stops and the last visible position is the adapter's final row,
				// for example position 19 with a count of 20, a bottom-reached broadcast goes to
				// the host.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE :
					int position = mGenreContentListView.getLastVisiblePosition();
					if ((position == mGenreContentAdapter.getCount() - 1)) {
						Intent intent = new Intent("ON_BOTTOM_IS_REACHED");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						CommonUtils.logInfo(LOG_TAG, "[CustomListView::onBottomIsReached]  pos:" + position + " count:" + mGenreContentAdapter.getCount());
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL :
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 *   Bắt đầu tải xuống danh sách ưa thích.
	 */
	private void startFavouriteDownloader()
	{
		final ContentGenreNewActivity activity = (ContentGenreNewActivity) getActivity();
		// Tải xuống bắt đầu không dừng lại.
		if(mDownloaderFavouriteList == null || mDownloaderFavouriteList.isStop())
		{
			if (mGenreContent.getFavouContentList() != null && mGenreContent.getFavouContentList().size() > 0)
			{
				mDownloaderFavouriteList = new DownloaderGenreList(activity.getApplicationContext(),
						                                             onFinishDownload,
						                                             mGenreContent.getFavouContentList(),
						                                             NUMBER_CACHE_ICON,
						                                             GalapagosApplication.GENRE_ICON_SIZE,
						                                             true,
						                                             true,
						                                             true);
				// On SDK 11 and above the task runs on the shared thread pool, so it can run in
				// parallel with other AsyncTasks; older versions use plain execute.
				if (DeviceInfo.getDeviceInfo(activity.getApplicationContext()).getAndroidSDKVersion() >= 11)
				{
					mDownloaderFavouriteList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				else
				{
				    mDownloaderFavouriteList.execute(new String[0]);
				}
			}
		} // end if null
		
		// The adapter is given the downloader whether it was just created or was already running.
		if(mGenreContentAdapter != null && mDownloaderFavouriteList != null)
		{
			mGenreContentAdapter.setDownloader(mDownloaderFavouriteList);
		}
	}
	
	/**
	 *   Bắt đầu tải xuống danh sách mới.
	 */
	private void startNewArrivalDownloader()
	{
		final ContentGenreNewActivity activity = (ContentGenreNewActivity) getActivity();
		// Tải xuống bắt đầu không dừng lại.
		if(mDownloaderNewArrList == null || mDownloaderNewArrList.isStop())
		{
			if (mGenreContent.getNewArrivalList() != null && mGenreContent.getNewArrivalList().size() > 0)
			{
				mDownloaderNewArrList = new DownloaderGenreList(activity.getApplicationContext(),
						                                              onFinishDownload,
						                                              mGenreContent.getNewArrivalList(),
						                                              NUMBER_CACHE_ICON,
						                                              GalapagosApplication.GENRE_ICON_SIZE,
						                                              true,
						                                              true,
						                                              true);
				// Thread-pool execution on SDK 11 and above, plain execute below it, as in the
				// favourite downloader.
				if (DeviceInfo.getDeviceInfo(activity.getApplicationContext()).getAndroidSDKVersion() >= 11)
				{
					mDownloaderNewArrList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				else
				{
				    mDownloaderNewArrList.execute(new String[0]);
				}
			}
		} // end if null
		
		if(mGenreContentAdapter != null && mDownloaderNewArrList != null)
		{
			mGenreContentAdapter.setDownloader(mDownloaderNewArrList);
		}
	}
	
	/**
	 * Người sử dụng chạm vào một mục trong danh sách.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
	{
		final ContentGenreNewActivity activity = (ContentGenreNewActivity) getActivity();
		// Taps do nothing when isNetworkConnected(true) returns false.
		if (activity.isNetworkConnected(true) == true)
		{
			// The lookup runs while holding mGenreContent's monitor.
			synchronized (mGenreContent)
			{
				if(mGenreContent == null)
				{
					return;
				}
				
				ArrayList<Content> list = null;
				if(mListType == 0)
				{
					list = mGenreContent.getNewArrivalList();
				}
				else if(mListType == 1)
				{
					list = mGenreContent.getFavouContentList();
				}
				
				if(list == null || list.size() == 0)
				{
					return;
				}
				
				// A position past the end of the data opens the full list screen with action 4 at
				// the next index. For example, with 20 items, a tap at position 20 opens
				// ListContentActivity scrolled to position 20.
				if(position >= list.size())
				{
					Intent intent = new Intent(activity, ListContentActivity.class);
					intent.putExtra("CONTEN_ACTION", 4);
					intent.putExtra("EX_LIST_CONTENT_GENRE_ID", mGenreId);
					intent.putExtra("EX_LIST_CONTENT_GENRE_TYPE", mListType);
					intent.putExtra("EX_LIST_CONTENT_SCROLL_POSITION", list.size());
					
					activity.transitScreenWithIntent(intent,  true);
				}
				else
				{
				
					try
		    		{
						// Lấy thông tin ứng dụng được bấm
						final Content content = list.get(position);
						
						// Mở hộp tải xuống cho nội dung âm thanh.
						final boolean isSoundIncluding = CommonUtils.isSoundContent(content.getGenreId() + "", content.getKind());
						if(isSoundIncluding)
						{
							activity.showSoundDownloadingDialog(new SoundIncludingActivity.SoundDownloadCompleteListener(){
		    				
								@Override
								public void onDismiss()
								{
									mGenreContentAdapter.notifyDataSetChanged();
								}
							}, content.getTitle(), content.getId(), content.getGiftPoint());
						}
						else
						{
							String contentId = content.getId();
		    				String url = content.getBinaryData();
		    				String description = content.getSubData();
		    				int contentType = content.getContentType();
		    				String title = content.getTitle();
		    				int giveThing = content.getGiftPoint();
		    				int scoringTarget = content.getScoringTarget();
		    				int nAuth = content.getNeedAuth();
		    				// The transition carries the item's id, title, binary data, sub data,
		    				// type, auth flag, gift points and scoring target, plus this
		    				// fragment's genre id.
		    				final TransitionObject fromObject = new TransitionObject(contentId, title, url, description, contentType, nAuth, giveThing, scoringTarget);

		    				fromObject.setGenreId(mGenreId);
		    				
							// Google Analytics				
					    	GoogleAnalytics2 ga = GoogleAnalytics2.getInstance(getActivity().getApplicationContext());
					    	// The analytics place is the new tab for type 0 and the popular tab
					    	// for type 1; other types leave it unchanged.
					    	switch (mListType)
							{
							case 0:
								ga.setPlace2(GoogleAnalytics2.Place2.NEW_TAB);
								break;
								
							case 1:
								ga.setPlace2(GoogleAnalytics2.Place2.POPULAR_TAB);
								break;
							}
					    	
							// Marks the list-content activity as the source before handing the
							// transition to the activity.
							fromObject.setFromActivity(Constants.FROM_LIST_CONTENT_ACTIVITY_VALUE);			
							activity.transitScreen(fromObject, true, content);
				    	}
					}
					catch(IllegalStateException e)
					{
						
					}
						
				}
				
			}
		}
	}
		
	/** Trả về ListView nội dung */
	@Override
	public ListView getListView()
	{
		return mGenreContentListView;
	}

	@Override
	public List<View> getMovableChildViews()
	{
		return null;
	}
	
	/**
	 * Một người sử dụng chạm vào gợi ý màn hình.
	 */
	@Override
	public void onItemClick(View view)
	{
		// Turns the tapped view into its adapter position and reuses the AdapterView handler,
		// which does not read the null parent and view.
		int pos = mGenreContentListView.getPositionForView(view);
		onItemClick(null, null, pos, 0);
	}
		
	/**
	 * Listener nhận thông báo khi tải xuống biểu tượng hoàn tất.
	 */
	private DownloadListener onFinishDownload = new DownloadListener()
	{
		@Override
		public void onFinishDownload(Object value)
		{
			// The downloader reports a row position; its string form is parsed back to an int.
			int pos = Integer.valueOf(value.toString());
			// Đối với các đối tượng, hình ảnh bạn không xem thấy, trừ phi loại bỏ
			if (mGenreContentAdapter == null || pos < mGenreContentListView.getFirstVisiblePosition() || pos > mGenreContentListView.getLastVisiblePosition())
			{
				return;
			}
			
			// Child indexes start at the first visible position. For example, with first visible 5
			// and pos 7, child 2 is updated.
			View convertView = mGenreContentListView.getChildAt(pos - mGenreContentListView.getFirstVisiblePosition());
			mGenreContentAdapter.updateBitmap(convertView, pos);
		}

		@Override
		public void onFinishApp()
		{			
		}
		
		@Override
		public void onCancel()
		{
		}
		
		@Override
		public void onFinish()
		{
		}
		
		// A full SD card during download is reported through the activity's message.
		@Override
		public void onFullSDCard()
		{
			((ContentGenreNewActivity)getActivity()).showFullSDCardMessage();
		}
	};
	
	@Override
	public void markNewUpdate(RootScreenContent info)
	{
		
	}
	
	@Override
	public boolean hasLayoutUpdate(RootScreenContent info)
	{
		return false;
	}
	
	@Override
	public void createViewFromLocal()
	{
		
	}
	
	@Override
	public void onBottomIsReached()
	{
		
	}

	/**
	 * Returns null until the server callback has built the adapter.
	 */
	@Override
	public View getInitFocusViewFp() 
	{
		if(mGenreContentAdapter != null)
			return mGenreContentAdapter.getInitFocusViewFp();
		return null;
	}

	@Override
	public void onFragmentSelected()
	{
	}

	@Override
	public void clearData()
	{
		
	}
}
