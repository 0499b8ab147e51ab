/*
 * Builds a vertical stack of category blocks from a list of top items and later fills in their
 * images. Each block holds content banners or embedded web views, laid out as full-width rows or
 * as pairs of half-width cells. Callers pass data to setTopItemDataList, which copies it and drops
 * excluded entries, then call initView to inflate the blocks and record one holder per content
 * item in mViewHolders. startDownloader gives the same list to a DownloaderTopCategory, whose
 * results reach updateView as a block index and an item index into those holders. loadContentUrl
 * loads web views that sit fully inside a given rectangle, and stopDownloader and resetAllData
 * tear the state down.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloadListener;
import sharp.jp.android.makersiteappli.downloader.DownloaderTopCategory;
import sharp.jp.android.makersiteappli.downloader.PosValue;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TopItem;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.RoundDrawable;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;
import sharp.jp.android.makersiteappli.utils.WebViewUtils;

public class GenreTopSupportContentView extends LinearLayout
{
   private static final String LOG_TAG = "GenreTopSupportContentView";
   protected Context mContext;
   protected LayoutInflater mInf;
   /**
    * Copied category data; set to null by setTopItemDataList(null), after which initView,
    * updateView and startDownloader return early.
    */
   protected ArrayList<TopItem<Content>> mItemDataList;
   
   /**
    * Created by startDownloader and set back to null by stopDownloader; updateView does nothing
    * while it is null.
    */
   private DownloaderTopCategory mDownloader;
   /**
    * Passed to the downloader as its cache capacity.
    */
   private static int HAR_CACHE_CAPACITY = 30;
   /**
    * Must be set through setDownloadListener before startDownloader, because it is handed to the
    * downloader's constructor.
    */
   protected DownloadListener mDownloadListener;
   
   /**
    * The outer index counts only the categories that initView actually rendered, and the inner
    * index follows the order of items within that category; updateView looks holders up with a
    * PosValue using these two indexes.
    */
   private ArrayList<ArrayList<ContentViewHolder>> mViewHolders = new ArrayList<ArrayList<ContentViewHolder>>();  // Bannerのホルダ
   
   /**
    * Row containers of the category being built; cleared at the start of each category and then
    * added in order to that category's list layout.
    */
   ArrayList<ViewGroup> mBaseViews = new ArrayList<ViewGroup>();  // 左Viewと右View
   /**
    * The row being filled. After createItemView returns, it is non-null only when a left half cell
    * has just been placed and still needs a right partner.
    */
   LinearLayout mBaseLayout = null;
   /**
    * True while the current row holds a left half cell and the next half-size item should go on
    * its right.
    */
   private boolean mHalf = false;
   
   public GenreTopSupportContentView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      mContext = context;
      mInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mItemDataList = new ArrayList<TopItem<Content>>();
   }
   
   /**
    * Per-item state that updateView and loadContentUrl use after layout: the views to draw into,
    * plus the content data needed to size a default image or load a web view.
    */
   public class ContentViewHolder
   {
      public ImageView mImage;
      public ImageView mBadgeImage;
      public ViewGroup mItemView;
      public String mId;
      public String mBinaryData;
      public String mSubData;
      public int mContentType;
      public int mNeedAuth;
      public String mContentTitle = "";
      public int mGiftPoint = -1;
      /**
       * Set to true at creation for every non-web-view item, so that loadContentUrl only ever
       * loads the items that are still false.
       */
      public boolean mLoadUrl = false;  // WebViewがロード済みか
      /**
       * Size code of the content; updateView uses 1 or 5 to pick the half-width height ratio for
       * the default image.
       */
      public int mSize; // サイズ種別
   }
   
   /**
    * Appends to the existing list rather than replacing it, so calling this twice without
    * resetAllData keeps the earlier categories as well. A null argument clears and discards the
    * list.
    */
   public void setTopItemDataList(ArrayList<TopItem<Content>> topItemDataList)
   {
      if (topItemDataList == null)
      {
         mItemDataList.clear();
         mItemDataList = null;
         return;
      }
      
      for (TopItem<Content> td: topItemDataList)
      {
         // コピーする
         @SuppressWarnings("rawtypes")
         TopItem<Content> item = new TopItem();
         item.setId(td.getId());
         item.setPosition(td.getPosition());
         item.setSize(td.getSize());
         item.setType(td.getType());
         item.setContentTitle(td.getContentTitle());
         item.setContentDescription(td.getContentDescription());
         item.setContentType(td.getContentType());
         item.setContentBinaryData(td.getContentBinaryData());
         ArrayList<Content> items = new ArrayList<Content>();
         // Each kept Content is filled into a new object through copyTo, and items with content
         // type 16 or kind 11 are skipped, so later code sees only the remaining kinds.
         for (Content lcd: td.getItems())
         {
            if (lcd.getContentType() == 16 ||
                    lcd.getKind() == 11)
            {
               // 対象外のコンテンツは除外する
               continue;
            }

            Content lcdNew = new Content();
            lcd.copyTo(lcdNew);
            
            items.add(lcdNew);
         }
         item.setItems(items);
         mItemDataList.add(item);
      }
   }
   
   /**
    * mItemDataListからviewを生成する
    */
   public void initView(final Runnable Preprocess, final GoogleAnalytics2.BootFrom bootFrom, final String mainTitle)
   {      
      // Nothing is built after setTopItemDataList(null).
      if (mItemDataList == null)
      {
         return;
      }
      
      if (mViewHolders != null)
      {
         // Holders from an earlier build are dropped; views already added to this layout are not
         // removed here, which resetAllData does.
         mViewHolders.clear();  
      }
      for (int dataCount = 0; dataCount < mItemDataList.size(); dataCount++)
      {  
         if (mBaseViews!= null)
         {
            mBaseViews.clear();  
         }
         final TopItem<Content> topCategory = mItemDataList.get(dataCount);
         // Empty categories produce no block and no mViewHolders entry, so holder indexes can
         // differ from mItemDataList indexes.
         if (topCategory == null || topCategory.getItems() == null || topCategory.getItems().size() <= 0)
         {
            continue;
         }
         
         final LinearLayout supportView = (LinearLayout)mInf.inflate(R.layout.genre_top_support_view, this, false);
         final LinearLayout supportLayout = (LinearLayout)supportView.findViewById(R.id.support_list);
         final ArrayList<ContentViewHolder> viewList = new ArrayList<ContentViewHolder>();
         // Each category starts a fresh row sequence, so a dangling left half from the previous
         // category is not paired across blocks.
         mHalf = false;
         
         for (int contentCount = 0; contentCount < topCategory.getItems().size(); contentCount++)
         {
            final Content cd = topCategory.getItems().get(contentCount);

            // Any size code outside the switch in createItemView yields null here, and the whole
            // build then stops, leaving any later categories unbuilt.
            ViewGroup contentView = createItemView(cd, supportLayout, contentCount);
            if (contentView == null)
            {
               return;
            }
            contentView.setFocusable(true);

            // 親(LinearLayout)のFocusの状態を変更されないようにする
            contentView.setDuplicateParentStateEnabled(false);

            // 詳細画面へ遷移させる
            String genreIds = CommonUtils.generateGenreIdFromContent(cd);
            // The tag carries everything the click handler needs; the handler reads it back from
            // the clicked view rather than capturing cd.
            TransitionObject to = new TransitionObject(contentCount, cd.getId(), cd.getTitle(), cd.getBinaryData(), cd.getSubData(), cd.getContentType(), cd.getNeedAuth(), genreIds, cd.getGiftPoint(), cd.getScoringTarget());
            to.setFromActivity(bootFrom.value());
            contentView.setTag(to);
            
            // Items of kind 8 are web views and get no click handler, and no banner ImageView in
            // the holder.
            if (cd.getKind() != 8 && cd.getKind() != 11)
            {
               contentView.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v)
                  {
                     StoringLogUtils.storingUserOperationArea(mContext, 
                           "\u30b3\u30f3\u30c6\u30f3\u30c4",
                           StoringLogUtils.convertScreenName(1, mainTitle),
                           topCategory.getContentTitle());
                     CommonUtils.transitScreen((Activity) mContext, (TransitionObject) v.getTag(), true);
                  }
               });
            }

            ContentViewHolder cvh = new ContentViewHolder();
            if (cd.getKind() != 8 && cd.getKind() != 11)
            {
               cvh.mImage = (ImageView)contentView.findViewById(R.id.content_banner);
               cvh.mLoadUrl = true;
            }
            // Only kinds 1 and 2 get a badge view; updateView shows a badge only when this field
            // is set.
            if(cd.getKind() == 2 || cd.getKind() == 1 )
            {
               // Badgeの表示可能とする
               cvh.mBadgeImage = (ImageView)contentView.findViewById(R.id.card_content_normal_item_badge);
            }
            
            cvh.mItemView = contentView;
            cvh.mId = cd.getId();
            cvh.mBinaryData = cd.getBinaryData();
            cvh.mSubData = cd.getSubData();
            cvh.mContentType = cd.getContentType();
            cvh.mContentTitle = cd.getTitle();
            cvh.mGiftPoint = cd.getGiftPoint();
            cvh.mSize = cd.getSize();
            
            viewList.add(cvh);

            // Still non-null here only when createItemView has just placed a left half cell. If
            // the next item is half-size (1 or 5), it becomes the right cell on the next pass.
            // Otherwise the row is closed now with an empty right placeholder. Sizes [1, 0] give a
            // row with the item on the left and a blank right cell, followed by a full row.
            if(mBaseLayout != null)
            {
               if(contentCount + 1 < topCategory.getItems().size()
                     && (topCategory.getItems().get(contentCount + 1).getSize() == 1
                     || topCategory.getItems().get(contentCount + 1).getSize() == 5))
               {
                  continue; //次のViewも半サイズなら未作成のまま抜ける
               }
               else
               {
                  ViewGroup view = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_right, mBaseLayout, false);
                  // The placeholder keeps only its own frame so that it reserves the right-hand
                  // space without showing any content.
                  view.removeAllViews();
                  mBaseLayout.addView(view);
                  // mBaseLayout and mHalf are not reset here; the next full or half-left item
                  // inflates a new row and resets them.
                  mBaseViews.add(mBaseLayout);
                  continue;
               }
            }
         }
         
         // Rows are attached only after all items are processed, so the list layout receives them
         // in item order.
         for(int i = 0;i < mBaseViews.size(); i++)
         {
            supportLayout.addView(mBaseViews.get(i));
         }
         
         // 遷移準備
         String genreIds = null;
         // Both branches set the same background; the id only decides the genre query string and
         // the fallback title.
         if (topCategory.getId().equals("mixpickup"))
         {
            // Feature
            supportView.setBackgroundColor(getResources().getColor(R.color.general_background_color));
         }
         else
         {
            supportView.setBackgroundColor(getResources().getColor(R.color.general_background_color));
            if (topCategory.getId().equals("apps"))
            {
               genreIds = generateGenreId("1");
            }
            else if (topCategory.getId().equals("wall_papers"))
            {
               genreIds = generateGenreId("2");
            }
            else if (topCategory.getId().equals("mail_materials"))
            {
               genreIds = generateGenreId("3");
            }
            else if (topCategory.getId().equals("sounds"))
            {
               genreIds = generateGenreId("8");
            }
            else if (topCategory.getId().equals("knowhow"))
            {
               genreIds = generateGenreId("73");
            }
            else
            {
               // そのた
               TextView tv = (TextView)supportView.findViewById(R.id.support_title);
               tv.setText("\u305d\u306e\u4ed6");
            }
            
            // Built with the genre query string from the category id; for unrecognised ids the
            // query string is null.
            TransitionObject more = new TransitionObject(100, "", "", genreIds, null, 1, 0, -1, 0);

         }  
         
         // A non-empty category title replaces any fallback text set above and shows the header;
         // an empty or null title hides it.
         if(topCategory.getContentTitle() != null && topCategory.getContentTitle().equals("") == false)
         {
            TextView tv = (TextView)supportView.findViewById(R.id.support_title);
            tv.setText(topCategory.getContentTitle());
      
            View supportHeaderView = supportView.findViewById(R.id.support_header);
            supportHeaderView.setVisibility(View.VISIBLE);
         }
         else
         {
            View supportHeaderView = supportView.findViewById(R.id.support_header);
            supportHeaderView.setVisibility(View.GONE);
         }
         
         // Added in the same order as the blocks, keeping the holder index equal to the
         // rendered-block index.
         mViewHolders.add(viewList);
         addView(supportView);
      }
      
   }
   
   /**
    * ジャンルIDを作成
    * 
    * @param genre  ジャンルID
    * @return ジャンルIDを含むURL
    */
   private String generateGenreId(String genre)
   {
      String url = "genre_id=" + genre;
      return url;
   }
   
   /**
    * コンテンツを作成
    * 
    * @param cd
    * @param supportLinear
    * @return コンテンツ
    */
   private ViewGroup createItemView(Content cd, LinearLayout supportLinear, int contentItem)
   {
      ViewGroup contentView = null;  // 最終的に生成したViewが入る
      View createefferct = null;  // 区切り用スペース
      boolean checkBorder = false;
      switch (cd.getSize())
      {
      case 1:
      case 5:
         // Trace for sizes [1, 5]: the first item finds mHalf false, starts a new row, places a
         // left cell and a spacer, and sets mHalf. The second finds mHalf true, adds a bordered
         // right cell, commits the row and resets both fields.
         if (!mHalf)
         {
            // Baseに区切りViewを追加
            mBaseLayout = (LinearLayout)mInf.inflate(R.layout.genre_top_support_content_base, supportLinear, false);

            if (cd.getKind() == 8)
            {            
               //Webviewコンテンツ(半サイズ左) 
               FrameLayout contentLeftWebView = (FrameLayout)mInf.inflate(
                     R.layout.webview_support_half_left, mBaseLayout, false);
               
               WebViewUtils.bindContentWebView(mContext, contentLeftWebView, cd, false);
               contentView = contentLeftWebView;
            }
            // バナー設定用
            else
            {
               if (cd.getSize() != 5)
               {
                  // Banners are inflated against the list layout only for its layout parameters;
                  // they are attached to the row below.
                  contentView = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_left, supportLinear, false);
               }
               else
               {
                  contentView = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_left_border, supportLinear, false);
                  checkBorder = true;
               }

               // コンテンツ名を画像へ設定
               if (!TextUtils.isEmpty(cd.getTitle()))
               {
                  TextView articleTitle = (TextView)contentView.findViewById(R.id.card_content_support_article_title);
                  articleTitle.setText(cd.getTitle());
               }
               // newの設定
               if (cd.getNewFlag() == 1)
               {
                  ImageView contentnew = (ImageView)contentView.findViewById(R.id.content_new);
                  contentnew.setVisibility(View.VISIBLE);
                  contentnew.setImageResource(R.drawable.new_banner);
               }
            }
            
            mBaseLayout.addView(contentView);
            // The spacer separates the left cell from the right cell added later, whether that is
            // a real item or initView's placeholder.
            createefferct = (Space)mInf.inflate(R.layout.card_content_feature_half_space, supportLinear, false);
            mBaseLayout.addView(createefferct);
            mHalf = true;
         }
         else
         {
            // 既にleftが作成済みならRight作成
            if (cd.getKind() == 8)
            {            
               //Webviewコンテンツ(半サイズ右) 
               FrameLayout contentRightWebView = (FrameLayout)mInf.inflate(
                     R.layout.webview_support_half_right, mBaseLayout, false);
               
               WebViewUtils.bindContentWebView(mContext, contentRightWebView, cd, false);
               contentView = contentRightWebView;
            }
            // バナー設定用
            else
            {
               if (cd.getSize() != 5)
               {
                  contentView = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_right, supportLinear, false);
               }
               else
               {
                  contentView = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_right_border, supportLinear, false);
                  checkBorder = true;
               }

               // コンテンツ名を画像へ設定
               if (!TextUtils.isEmpty(cd.getTitle()))
               {
                  TextView articleTitle = (TextView)contentView.findViewById(R.id.card_content_support_article_title);
                  articleTitle.setText(cd.getTitle());
               }
               // newの設定
               if (cd.getNewFlag() == 1)
               {
                  ImageView contentnew = (ImageView)contentView.findViewById(R.id.content_new);
                  contentnew.setVisibility(View.VISIBLE);
                  contentnew.setImageResource(R.drawable.new_banner);
               }
            }
            mBaseLayout.addView(contentView);
            // The row is complete, so it is committed here rather than by initView.
            mBaseViews.add(mBaseLayout);
            
            //mBaseLayoutを初期化
            mBaseLayout = null;
            mHalf = false;
         }
         break;
         
      case 0:
      case 2:
      case 4:
      case 6:
         // Baseに区切りViewを追加
         mBaseLayout = (LinearLayout)mInf.inflate(R.layout.genre_top_support_content_base, supportLinear, false);
         
         if (cd.getKind() == 8)
         {
            //Webviewコンテンツ(FULL) 
            FrameLayout contentFullWebView = (FrameLayout)mInf.inflate(
                  R.layout.webview_support_full, mBaseLayout, false);
            
            WebViewUtils.bindContentWebView(mContext, contentFullWebView, cd, false);
            contentView = contentFullWebView;
         }
         // バナー設定用
         else
         {
            int size = cd.getSize();
            if (size == 4 || size == 6)
            {
               // fullのborder
               contentView = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_full_border, supportLinear, false);
               checkBorder = true;
            }
            else
            {
               contentView = (FrameLayout)mInf.inflate(R.layout.genre_top_support_content_full, supportLinear, false);
            }

            // コンテンツ名を画像へ設定
            if (!TextUtils.isEmpty(cd.getTitle()))
            {
               TextView articleTitle = (TextView)contentView.findViewById(R.id.card_content_support_article_title);
               articleTitle.setText(cd.getTitle());
            }
            // newの設定
            if (cd.getNewFlag() == 1)
            {
               ImageView contentnew = (ImageView)contentView.findViewById(R.id.content_new);
               contentnew.setVisibility(View.VISIBLE);
               contentnew.setImageResource(R.drawable.new_banner);
            }
         }
         mBaseLayout.addView(contentView);
         mBaseViews.add(mBaseLayout);
         
         //mBaseLayoutを初期化
         mBaseLayout = null;
         mHalf = false;
         
         break;
      }
      
      // contentView is null only for unhandled size codes; in that case no foreground is applied
      // and the caller receives null.
      if (contentView != null)
      {
         if (!(cd.getKind() == 8))
         {
            // Web views are left without the banner foreground; the border flag tells ImageUtils
            // which variant of foreground to use.
            ImageUtils.setContentForeground(mContext, contentView, checkBorder);
         }
      }
      
      return contentView;
   }
   
   
   /**
    * ダウンロードスレッドの結果から Viewに画像を設定する
    * 
    * @param value バナー位置と画像位置
    */
   public void updateView(PosValue value)
   {
      CommonUtils.logInfo(LOG_TAG, "updateView in");
      
      if (mItemDataList == null)
      {
         return;
      }
      
      if (mDownloader == null)
      {
         return;
      }
      
      // Both indexes come straight from the PosValue, so they must match the order in which
      // initView filled mViewHolders.
      if(mViewHolders.get(value.getBannerPos()) == null)
      {
         return;
      }
      
      ContentViewHolder holder = mViewHolders.get(value.getBannerPos()).get(value.getImagePos());

      if (holder == null)
      {
         return;
      }
      
      // Cleared only when the default icon is used, which also skips the title shadow at the end.
      boolean checkDrawBg = true;
      synchronized (mDownloader)
      {
         Bitmap bmp = mDownloader.getBitmapFromCache(value);
         Bitmap badgeBitmap = mDownloader.getBadgeBitmapFromCache(value);
         CommonUtils.logInfo(LOG_TAG, "updateView:getBitmapFromCache mBannerPos = " + value.getBannerPos() + ", mImageValue = " + value.getImagePos());
         if (bmp != null)
         {
            if (!bmp.isRecycled())
            {
               // Viewをチェックする
               if (holder.mImage != null)
               {
                  FrameLayout.LayoutParams lp = ImageUtils.adjustBannerSize(holder.mImage, bmp);
                  // A zero or negative size from adjustBannerSize leaves the banner unchanged
                  // rather than creating an empty bitmap.
                  if (lp.width > 0 && lp.height > 0)
                  {
                     try
                     {
                        float radius = ImageUtils.getImageRadius(mContext, false);
                        Bitmap bmpScaledBitmap = Bitmap.createScaledBitmap(bmp, lp.width, lp.height, true);
                        RoundDrawable drawableRound = new RoundDrawable(bmpScaledBitmap, radius);
                        holder.mImage.setBackground(drawableRound);
                     }
                     catch (OutOfMemoryError e) 
                     {
                        LogUtils.logOufOffMemoryError();
                     }
                  }
               }
            }
         }
         else if (holder.mImage != null)
         {
            // No bitmap and no default flag leaves the image untouched, so a later call can still
            // supply it.
            if (value.getDefault())
            {
               // デフォルト画像を追加
               
               checkDrawBg = false;
               ViewGroup.LayoutParams lp = holder.mImage.getLayoutParams();
               int width = holder.mImage.getWidth();
               // Half-width items use 0.54 times the width, so a 500 px width gives 270 px. Full
               // items use 0.18 times the width, so a 1000 px width gives 180 px. Before layout
               // getWidth is 0, and the size is then left unchanged.
               if (width > 0)
               {
                  lp.width = width;
                  if (holder.mSize == 1 || holder.mSize == 5)
                  {
                     // 半幅
                     double dHeight = 0.54 * (double)lp.width;
                     lp.height = (int)dHeight;
                  }
                  else
                  {
                     double dHeight = 0.18 * (double)lp.width;
                     lp.height = (int)dHeight;
                  }

                  holder.mImage.setLayoutParams(lp);
               }
               holder.mImage.setBackground(getResources().getDrawable(R.drawable.icon_default));
               ViewGroup vg = (ViewGroup)holder.mImage.getParent();
               // The foreground is set on the image's parent without the border variant, even for
               // bordered sizes.
               ImageUtils.setContentForeground(mContext, vg, false);
            }
         }
         
         if (badgeBitmap != null)
         {
            // Viewをチェックする
            if (holder.mBadgeImage != null)
            {
               // The badge becomes visible only after a non-recycled bitmap arrives, and it stays
               // visible even if rounding fails with an out-of-memory error.
               if (!badgeBitmap.isRecycled())
               {
                  try
                  {
                     // バッジは角丸にする
                     float radius = getResources().getDimension(R.dimen.common_badge_radius);
                     Bitmap bmpRound = ImageUtils.getRoundedCornerBitmap(mContext,
                           badgeBitmap, radius, false, false, false, false);
                     holder.mBadgeImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bmpRound));
                  }
                  catch (OutOfMemoryError e) 
                  {
                     LogUtils.logOufOffMemoryError();
                  }
                  holder.mBadgeImage.setVisibility(View.VISIBLE);
               }
            }
         }
      }

      // The shadow is drawn only for items with a non-empty title and a view to search, and it
      // needs the shadow view to have been measured already; before layout its width and height
      // are 0 and nothing is drawn.
      if (checkDrawBg && holder.mContentTitle != null && !holder.mContentTitle.equals("") && holder.mItemView != null)
      {
         try
         {
            // Vertical gradient from fully transparent at the top to black with alpha 0x99 at the
            // bottom.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                  new int[]{0x00000000, 0x99000000});
            LinearLayout shadow = (LinearLayout)holder.mItemView.findViewById(R.id.card_content_shadow);
            if (shadow != null)
            {
               int width = shadow.getWidth();
               int height = shadow.getHeight();
               if (width > 0 && height > 0)
               {
                  Bitmap bmpDraw = ImageUtils.convertDrawableToBitmap(drawable, width, height);
                  float radius = ImageUtils.getImageRadius(mContext, true);
                  Bitmap bmpRound = ImageUtils.getRoundedCornerBitmap(getContext(),
                        bmpDraw, radius, false, false, true, true);
                  shadow.setBackground(new BitmapDrawable(getResources(), bmpRound));  
                  // The intermediate gradient bitmap is recycled once the rounded version has been
                  // set as the background.
                  bmpDraw.recycle();
               }
            }
         }
         catch (OutOfMemoryError e) 
         {
            LogUtils.logOufOffMemoryError();
         }
      }
   }
   
   
   
   public void setDownloadListener(DownloadListener listener)
   {
      mDownloadListener = listener;
   }
   
   public DownloaderTopCategory getDownloader()
   {
      return mDownloader;
   }
   
   /**
    * Creates and starts the downloader only once; a second call while one exists does nothing. The
    * listener and the copied item list are passed in, and the device's SDK version is given to
    * startDownload.
    */
   public void startDownloader()
   {
      if (mItemDataList == null || mItemDataList.size() == 0)
      {
         return;
      }
      
      if (mDownloader == null)
      {
         mDownloader = new DownloaderTopCategory(getContext(),
                                                 mDownloadListener,
                                                 mItemDataList,
                                                 HAR_CACHE_CAPACITY,
                                                 GalapagosApplication.TOP_CATEGORY_IMAGE_SIZE){};
         DeviceInfo config = DeviceInfo.getDeviceInfo(getContext());
         int androidSDKVersion = config.getAndroidSDKVersion();
         mDownloader.startDownload(androidSDKVersion);
      }
   }
   
   public void stopDownloader()
   {
      // Image views are cleaned even when no downloader exists. Afterwards mDownloader is null, so
      // late results are ignored by updateView and startDownloader may create a new downloader.
      resetBitmaps();
      if(mDownloader == null)
      {
         return;
      }
      mDownloader.setStop(true);
      mDownloader.cancel(true);
      mDownloader = null;
   }
   
   /**
    * Only image and badge views are cleaned; holders and web views are kept, so a new download can
    * refill the same views.
    */
   public void resetBitmaps()
   {
      for (int i = 0; i < mViewHolders.size(); i++)
      {
         for (int j = 0; j < mViewHolders.get(i).size(); j++)
         {
            ContentViewHolder holder = mViewHolders.get(i).get(j);
            if (holder != null)
            {
               if (holder.mImage != null)
               {
                  ImageUtils.cleanupView(holder.mImage);
               }
               if (holder.mBadgeImage != null)
               {
                  ImageUtils.cleanupView(holder.mBadgeImage);
               }
            }
         }
      }
   }
   
   /**
    * 各種データのクリア
    */
   public void resetAllData()
   {
      // データクリア
      if (mItemDataList != null)
      {
         mItemDataList.clear();
      }
      
      if (mViewHolders != null)
      {
         mViewHolders.clear();
      }
      
      removeAllViews();
   }
   
   /**
    * 画面サイズ分のコンテンツのURL読み込み
    * @param contentRect
    */
   public void loadContentUrl(Rect contentRect)
   {
      if (mViewHolders == null)
      {
         return;
      }
      
      for (int i = 0; i < mViewHolders.size(); i++)
      {
         ArrayList<ContentViewHolder> list = mViewHolders.get(i);
         if (list == null)
         {
            // A null list, holder or item view, or a missing web view, ends the whole scan rather
            // than skipping that entry.
            return;
         }
         
         for (int j = 0; j < list.size(); j++)
         {
            ContentViewHolder cvh = list.get(j);
            if (cvh == null)
            {
               return;
            }
            
            // Urlが読み込み済みの場合
            if (cvh.mLoadUrl)
            {
               continue;
            }
            
            if (cvh.mItemView == null)
            {
               return;
            }
            
            Rect viewRect = WebViewUtils.getViewRect(cvh.mItemView);
            if (contentRect.contains(viewRect))
            {
               WebView webView = (WebView)cvh.mItemView.findViewById(R.id.webview);
               if (webView == null)
               {
                  return;
               }
               
               CommonUtils.loadUrl(getContext(), webView, cvh.mBinaryData, cvh.mContentType);
               // Marked as loaded so that later calls do not reload the same web view.
               cvh.mLoadUrl = true;
            }
         }
      }
   }
}
