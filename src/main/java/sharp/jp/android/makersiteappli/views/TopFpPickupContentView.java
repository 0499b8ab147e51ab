/*
 * Builds a vertical list of pickup cards from genre ads and then paints card icons with bitmaps
 * that a background downloader fetches. Callers pass data in with setTopItemDataList, build the
 * views with initView, then call startDownloader. The downloader gets the same mItemDataList, and
 * each time a download lands, updateView finds the matching holder by banner position and image
 * position and paints the cached bitmap. stopDownloader clears the icons and cancels the download,
 * while resetAllData empties the data and removes every child view.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.GenreAds;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

@SuppressWarnings("ResourceType")
public class TopFpPickupContentView extends LinearLayout {
  private final static String LOG_TAG = "TopFpPickupContentView";

  protected Context mContext;
  protected ArrayList<TopItem<Content>> mItemDataList;
  /**
   * One inner list per non-empty TopItem and one holder per content, in display order, so
   * updateView can index it first by banner position and then by image position.
   */
  private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<ArrayList<ContentViewHolder>>();
  protected LayoutInflater mInf;
  protected DownloadListener mDownloadListener;

  private DownloaderTopCategory mDownloader;
  /**
   * Handed to DownloaderTopCategory in startDownloader as its in-memory cache size.
   */
  private static int HARD_CACHE_CAPACITY = 30; //メモリに持つ画像の最大枚数

  /**
   * mImage stays null for type 14 web view items, so any code reading it must check for null
   * first.
   */
  private class ContentViewHolder {
    public ImageView mImage;
    public ImageView mBadgeImage;
  }

  public TopFpPickupContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    mInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mItemDataList = new ArrayList<TopItem<Content>>();
  }

  @SuppressWarnings("deprecation")
  public void setTopItemDataList(GenreScreenContent genreScreenContent) {
    // A null argument clears and drops the list, so initView and updateView return early and
    // startDownloader creates nothing.
    if (genreScreenContent == null) {
      mItemDataList.clear();
      mItemDataList = null;
      return;
    }

    // Each call appends one more TopItem holding every ad converted to Content. For example, three
    // ads become one row of three contents, and a second call adds a second row.
    TopItem<Content> topItem = new TopItem<Content>();

    ArrayList<Content> contentList = new ArrayList<Content>();
    for(int i = 0; genreScreenContent.getAdsList().size() > i; i++) {
      GenreAds ads = genreScreenContent.getAdsList().get(i);
      Content content = new Content();
      ads.copyToForFpPickupContent(content);
      contentList.add(content);
    }
    topItem.setItems(contentList);
    mItemDataList.add(topItem);
  }

  @SuppressWarnings("deprecation")
  public void initView() {
    if (mItemDataList == null) {
      return;
    }
    // Cleared so a rebuild does not keep holders from an earlier pass. Existing child views are
    // not removed here.
    mViewHolders.clear();
    for (int i = 0; i < mItemDataList.size(); i++) {
      TopItem<Content> topItem = mItemDataList.get(i);
      // Null or empty items get no layout and no holder list.
      if ((topItem == null) || (topItem.getItems() == null) || (topItem.getItems().size() <= 0)) {
        continue;
      }

      LinearLayout linearLayout = (LinearLayout)mInf.inflate(R.layout.top_fp_pickup_content_view, this, false);

      LinearLayout layoutContentList = (LinearLayout) linearLayout.findViewById(R.id.content_list);

      ArrayList<ContentViewHolder> viewHolders = new ArrayList<ContentViewHolder>();
      for (int j = 0; j < topItem.getItems().size(); j++) {
        Content content = topItem.getItems().get(j);

        ViewGroup contentView = createItemView(content, layoutContentList);
        if (contentView == null) {
          return;
        }

        // Falls back to genre "84" when no genre id can be derived from the content.
        String genreId = CommonUtils.generateGenreIdFromContent(content);
        if (genreId == null) {
          genreId = "84";
        }
        // j, the item's index within its row, is stored as the item's position.
        TransitionObject transitionObject = new TransitionObject(j,
          content.getId(), content.getTitle(), content
          .getBinaryData(), content.getSubData(), content.getContentType(), content.getNeedAuth(), genreId, content.getGiftPoint(),
          content.getScoringTarget());
        transitionObject.setFromActivity(GoogleAnalytics2.BootFrom.TOP.value());
        transitionObject.setGenreIdForAnalytics("84");
        // The tag carries this item's transition data, so the click listener reads it back from
        // the clicked view. mContext must be an Activity for the cast in onClick.
        contentView.setTag(transitionObject);
        contentView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            TransitionObject tran = (TransitionObject) v.getTag();
            CommonUtils.transitScreen((Activity) mContext, tran, true);
          }
        });

        ContentViewHolder viewHolder = new ContentViewHolder();
        // Type 14 items are web views with no icon, so mImage stays null and updateView skips
        // painting them.
        if (content.getType() != 14) viewHolder.mImage = (ImageView) contentView.findViewById(R.id.card_fp_pickup_content_item_icon);
        // Backgrounds alternate by index: j = 0 uses the even drawable, j = 1 the odd one, j = 2
        // even again.
        if (j % 2 == 0) {
          contentView.setBackgroundResource(R.drawable.fp_pickup_content_bg_even);
        } else {
          contentView.setBackgroundResource(R.drawable.fp_pickup_content_bg_odd);
        }

        viewHolders.add(viewHolder);
        layoutContentList.addView(contentView);
      }
      mViewHolders.add(viewHolders);
      addView(linearLayout);
    }
  }

  /**
   * Chooses the layout in order. Type 14 gives a web view whatever its kind. Otherwise kind 1
   * gives a PR card with an optional new flag, and kind 0 gives a card with title, description and
   * a new badge image. Any other kind gives the same card as kind 0 but never shows the flag.
   */
  private ViewGroup createItemView(Content content, final LinearLayout layoutContentList) {
    FrameLayout contentView;
    if (content.getType() == 14) {
      contentView = (FrameLayout) mInf.inflate(R.layout.webview_pickup_fp, layoutContentList, false);
      contentView.setFocusable(true);
      WebViewUtils.bindContentWebView(mContext, contentView, content);
    } else if (content.getKind() == 1) {
      contentView = (FrameLayout) mInf.inflate(R.layout.top_card_content_pr_fp, layoutContentList, false);

      contentView.setClickable(true);
      contentView.setFocusable(true);
      if (content.getNewFlag() == 1) {
        ImageView imageNew = (ImageView) contentView.findViewById(R.id.card_fp_pickup_content_flag_new);
        imageNew.setVisibility(View.VISIBLE);
      }
    } else if (content.getKind() == 0) {
      contentView = (FrameLayout) mInf.inflate(R.layout.card_content_pickup_fp, layoutContentList, false);

      TextView txtTitle = (TextView) contentView.findViewById(R.id.card_fp_pickup_content_title);
      txtTitle.setText(content.getTitle());

      TextView txtDescription = (TextView) contentView.findViewById(R.id.card_fp_pickup_content_item_description);
      txtDescription.setText(content.getDescription());

      if (content.getNewFlag() == 1) {
        ImageView imageNew = (ImageView) contentView.findViewById(R.id.card_fp_pickup_content_flag_new);
        imageNew.setVisibility(View.VISIBLE);
        imageNew.setImageResource(R.drawable.ic_new_badge);
      }
    } else {
      contentView = (FrameLayout) mInf.inflate(R.layout.card_content_pickup_fp, layoutContentList, false);

      TextView txtTitle = (TextView) contentView.findViewById(R.id.card_fp_pickup_content_title);
      txtTitle.setText(content.getTitle());
      TextView txtDescription = (TextView) contentView.findViewById(R.id.card_fp_pickup_content_item_description);
      txtDescription.setText(content.getDescription());
    }
    return contentView;
  }

  public void updateView(PosValue pos) {
    CommonUtils.logInfo(LOG_TAG, "updateView in");

    if (mItemDataList == null) {
      return;
    }
    if (mDownloader == null) {
      return;
    }
    // Looks up the row by banner position, then the holder by image position within that row.
    if (mViewHolders.get(pos.getBannerPos()) == null) {
      return;
    }
    ContentViewHolder holder = mViewHolders.get(pos.getBannerPos()).get(pos.getImagePos());
    if (holder == null) {
      return;
    }

    // Synchronizes on the downloader instance, so these cache reads cannot run at the same time as
    // any other block locked on the same object.
    synchronized (mDownloader) {
      // キャッシュ取得
      Bitmap iconBitmap = mDownloader.getBitmapFromCache(pos);
      Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(pos);
      CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = " + pos.getBannerPos()
        + ", mImageValue = " + pos.getImagePos());
      if (iconBitmap != null) {
        // Recycled bitmaps are skipped because Android throws when it draws a recycled bitmap.
        if ((holder.mImage != null) && !iconBitmap.isRecycled()) {
          holder.mImage.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
        }
      }
      if (badgeBitmap != null) {
        if ((holder.mBadgeImage != null) && !badgeBitmap.isRecycled()) {
          holder.mBadgeImage.setBackgroundDrawable(new BitmapDrawable(getResources(), badgeBitmap));
          // The badge view is shown only once a valid badge bitmap has been set.
          holder.mBadgeImage.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  public void setDownloadListener(DownloadListener listener) {
    mDownloadListener = listener;
  }

  public DownloaderTopCategory getDownloader() {
    return mDownloader;
  }

  public void startDownloader() {
    // Runs only when there is data and no downloader yet, so repeated calls do not start a second
    // download.
    if ((mItemDataList != null) && (mItemDataList.size() != 0)) {
      if (mDownloader == null) {
        mDownloader = new DownloaderTopCategory(getContext(), mDownloadListener, mItemDataList, HARD_CACHE_CAPACITY, GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE){

        };
        // The device SDK version is passed so the download can be started in a way that suits the
        // platform level.
        int sdkVer = DeviceInfo.getDeviceInfo(getContext()).getAndroidSDKVersion();
        mDownloader.startDownload(sdkVer);
      }
    }
  }

  public void stopDownloader() {
    // Icons are cleared even when no downloader exists, so the views drop their bitmaps in every
    // case.
    resetBitmaps();
    if (mDownloader == null) {
      return;
    }
    // The stop flag and the cancel request both go to the running task. Nulling the field
    // afterwards lets a later startDownloader create a fresh one.
    mDownloader.setStop(true);
    mDownloader.cancel(true); // 終了
    mDownloader = null;
  }

  public void resetBitmaps() {
    for (int i = 0; i < mViewHolders.size(); i++) {
      for (int j = 0; j < mViewHolders.get(i).size(); j++) {
        ContentViewHolder holder = mViewHolders.get(i).get(j);
        if ((holder != null) && (holder.mImage != null)) {
          holder.mImage.setBackgroundDrawable(null);
        }
      }
    }
  }

  /**
   * mViewHolders is left as it is, so initView must run again before updateView refers to new
   * data.
   */
  public void resetAllData() {
    if (mItemDataList != null) {
      mItemDataList.clear();
    }
    removeAllViews();
  }

  /**
   * Returns the same fixed query string whatever name is passed.
   */
  private String generateGenreId(String genreName) {
    return "genre_id=84";
  }
}
