/*
 * Builds and runs the large banner carousel. initView inflates one card per Content item, with a
 * title gradient, a shadow foreground, a new badge, a gift icon, and a click handler that reads
 * the card's TransitionObject tag; it also adds one indicator dot per card. startDownloader
 * creates a DownloaderFeatures over the same item list. updateView(index) then takes that index's
 * banner and badge bitmaps from the cache, scales and rounds them, and sets them on the child at
 * the same index. Swipes and the prev/next buttons restart automatic flipping and move one card,
 * while the in-animation listener keeps the dots in step through mLastOnIndex.
 */
package sharp.jp.android.makersiteappli.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.downloader.DownloaderFeatures;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GiftUtil;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.ImageUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/**
 * 大バナー部のViewFlipperクラス 
 *
 */
public class GenreTopScreenViewFlipper extends AbstractViewFlipper<Content> {
	
	/**
	 * Cache capacity handed to DownloaderFeatures in startDownloader; nothing in this class
	 * changes it.
	 */
	private static int HAR_CACHE_CAPACITY = 10;
	private static final String LOG_TAG = "GenreTopScreenViewFlipper";
	/**
	 * Static, so every instance shares it and each constructor overwrites it; it is the minimum
	 * horizontal travel the swipe handlers need before they flip.
	 */
	private static int mTouchSlop;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public GenreTopScreenViewFlipper( final Context context, final AttributeSet attrs ) {
		super( context, attrs );
		
		this.mContext = context;
        this.mInf = (LayoutInflater)context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        // Puts the dot-updating listener on the default (forward) in-animation; showPreviousEx
        // attaches it separately to the reverse animation it loads.
        getInAnimation().setAnimationListener( mInAnimationListener );
        mGestureDetector = new GestureDetector( context, mGestureListener );
        mTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
	}

	/** アニメーションのListenerオブジェクト */
	private Animation.AnimationListener mInAnimationListener = new Animation.AnimationListener() {

        // Runs when the incoming card starts to slide, so getDisplayedChild already returns the
        // new index. For example, going from card 2 to card 3 turns dot 2 off, turns dot 3 on and
        // stores 3. getChildAt returns null for an index out of range, so a missing dot is simply
        // skipped.
        public void onAnimationStart( final Animation animation ) {
        	// ラジオボタン切替
            int newIndex = getDisplayedChild();
            if( mFlipIndicators != null ) {
                View oldView = mFlipIndicators.getChildAt( mLastOnIndex );
                if( oldView != null ) {
                    oldView.setBackgroundResource( R.drawable.flip_indicator_off );
                	
                }
                View newView = mFlipIndicators.getChildAt( newIndex );
                if( newView != null ) {
                    newView.setBackgroundResource( R.drawable.flip_indicator_on );
             	
                }
            }
            mLastOnIndex = newIndex;
        }

        public void onAnimationRepeat( final Animation animation ) {

        }

		public void onAnimationEnd(final Animation animation) {
			
		}
    };	

    /**
     * Stopping and then starting again restarts the auto-flip interval, so the next automatic flip
     * is timed from this click.
     */
    public View.OnClickListener mNext = new View.OnClickListener() {

        public void onClick( View v ) {
            stopFlipping();
            startFlipping();
            showNext();
        }
    };

    public View.OnClickListener mPrev = new View.OnClickListener() {

        public void onClick( View v ) {
            stopFlipping();
            startFlipping();
            showPreviousEx();
        }
    };
    
    /**
     * Loads left-sliding animations for a single backward step, then restores the saved ones so
     * later forward flips keep their direction. The restored in-animation is the same object that
     * already carries mInAnimationListener.
     */
    public void showPreviousEx() {
        Animation in = getInAnimation();
        Animation out = getOutAnimation();
    	setReverseAnim( R.anim.slide_in_left, R.anim.slide_out_right, mInAnimationListener );
        showPrevious();
        setInAnimation(in);
        setOutAnimation(out);
    }
    
    /**
     * Set reversed animation
     */
    private void setReverseAnim( int left, int right, Animation.AnimationListener listener ) {
        this.setInAnimation( AnimationUtils.loadAnimation( mContext, left ) );
        this.setOutAnimation( AnimationUtils.loadAnimation( mContext, right ) );	    	

        // The listener has to go on the freshly loaded in-animation; without it, backward moves
        // would leave the indicator dots on the old card.
        getInAnimation().setAnimationListener( listener );
    }
    
    /**
     * Get Banner data and Frame data for displaying to Screen
     * 
     * @param index
     */
    @Override
    @SuppressWarnings( "deprecation" )
    public void updateView( int index ) {
    	if( mItemDataList == null ) {
    		return;
    	}

        CommonUtils.logInfo( LOG_TAG, "updateView: position" + index );
        Bitmap bmp = null;
        int width = 0;
        int height = 0;
        if( mDownloader == null ) {
        	return;
        }
        // Locks the downloader object so these cache reads don't interleave with other code that
        // synchronizes on the same instance.
        synchronized( mDownloader ) {
        	// バナー画像
          	bmp = mDownloader.getBitmapFromCache( index );
    		View view = null;
    		view = getChildAt( index );
                       		
          	if( bmp != null ) {
          		if( !bmp.isRecycled() ) {
                    try {	
						// The width is the screen width in dp minus 26 dp, converted to pixels,
						// and the height is 0.56 of that. For example, if the conversion gives 668
						// px, the height is (int)(374.08) = 374. The size is read from the current
						// configuration, so after a rotation the next update scales to the new
						// width.
						width = (int)(ImageUtils.convertDp2Px(mContext.getResources().getConfiguration().screenWidthDp - 26, mContext));
						height = (int) ( width * 0.56 );
						float radius = ImageUtils.getImageRadius(mContext, true);
	      				// 回転対応
	      				Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, width, height, true );
	      				scaledBmp = ImageUtils.getRoundedCornerBitmap(mContext, scaledBmp, radius, false, false, false, false);
	      				
	                    if( view != null ) {
	                        View view2 = view.findViewById( R.id.banner_image );
	                        view2.setBackground( new BitmapDrawable( this.getResources(), scaledBmp ) );
	                    } else {
	                       	CommonUtils.logInfo( LOG_TAG, "updateView: banner_image is null" );
	                    }
                   	} catch( OutOfMemoryError oe ) {
                		LogUtils.logOufOffMemoryError();
	                }
	          	}
          	} else if( view != null ) {
       			View view2 = view.findViewById( R.id.banner_image );
       			view2.setBackground( getResources().getDrawable( R.drawable.icon_default ) );
       			// shadow処理呼び出し
       			ImageUtils.setContentForeground(mContext, (ViewGroup)view, false);
       			View view3 = view.findViewById( R.id.card_content_shadow );
       			if(view3 != null){
       				((ViewGroup) view3).setBackground(null);
       			}
          	}
          	
          	// バッジ画像
          	bmp = mDownloader.getBadgeBitmapFromCache( index );
          	if( bmp != null ) {
          		if( !bmp.isRecycled() ) {
	                try {
	        			float radius = getResources().getDimension(R.dimen.common_badge_radius);
	      				bmp = ImageUtils.getRoundedCornerBitmap(mContext, bmp, radius,false,false,false,false);

	                    if( view != null ) {
	               			View view2 = view.findViewById( R.id.genre_badge );
	                        view2.setBackground( new BitmapDrawable( this.getResources(), bmp ) );
	                    } else {
	                       	CommonUtils.logInfo( LOG_TAG, "updateView: genre_badge is null" );
	                    }
	        		} catch( OutOfMemoryError oe ) {
      					LogUtils.logOufOffMemoryError();
	        		}
          		}
          	}
          	
      		// ギフトアイコン
      		if( view != null ) {
      			// The tag is the TransitionObject set in initView; a gift point of -1 means no
      			// gift icon.
      			TransitionObject item = (TransitionObject)view.getTag();
      			if( item.getGiftPoint() != -1 ) {
              		GiftUtil.updateGiftIconFlipper( (ViewGroup)view, item.getGiftPoint(), item.getContentId() );
      			}
      		}
        } 
    }
    
    /**
     * タッチイベントリスナーの処理メソッド
     * 
     */
	@Override
    public boolean onInterceptTouchEvent( final MotionEvent event ) {
        // Returns whatever the gesture listener returns. onDown gives false, so taps still reach
        // the cards' click handlers. A true from onScroll or onFling lets this flipper take the
        // rest of the gesture away from its children.
        return mGestureDetector.onTouchEvent( event );
	}
    
    /**
     * ジェスチャーリスナーオブジェクト
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        public boolean onFling( final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY ) {
    		// On devices reported as FP, the gesture is consumed but no flip happens.
    		if(DeviceInfo.getDeviceInfo( getContext() ).isFP()) return true;
    		
            // With one item or none there is nothing to flip to, so automatic flipping is stopped
            // and the gesture is consumed.
            if( mItemDataList.size() <= 1 ) {
                stopFlipping();
                return true;
            }
            
        	stopFlipping();
        	startFlipping();
            // A rightward move past the slop goes back; a leftward move of at least the slop goes
            // forward. With mTouchSlop 16 and e1.x 100: e2.x 120 gives previous (116 < 120), e2.x
            // 84 gives next (84 >= 84), and e2.x 90 gives neither, though the timer is still
            // restarted.
            if( e1.getX() + mTouchSlop < e2.getX() ) {
                showPreviousEx();
            	CommonUtils.logDebug( LOG_TAG, "GenreTopScreenViewFlipper:onFling : showPreviousEx, e1.getX = " + e1.getX() + ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop );
            } else if( e1.getX() - mTouchSlop >= e2.getX() ) {
                showNext();
            	CommonUtils.logDebug( LOG_TAG, "GenreTopScreenViewFlipper:onFling : showNext, e1.getX = " + e1.getX() + ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop );
            }
        	CommonUtils.logDebug( LOG_TAG, "GenreTopScreenViewFlipper:onFling : true, e1.getX = " + e1.getX() + ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop );
            return true;
        }

        // Returns false so the down event is not intercepted and card clicks keep working.
        public boolean onDown( final MotionEvent e ) {
            return false;
        }

        public void onLongPress( final MotionEvent e ) {
        }

        // Uses the same rules as onFling, so a slow drag flips as soon as it passes the slop,
        // without needing a fling.
        public boolean onScroll( final MotionEvent e1, final MotionEvent e2, final float distanceX,
            final float distanceY ) {
    		if(DeviceInfo.getDeviceInfo( getContext() ).isFP()) return true;
    		
            if( mItemDataList.size() <= 1 ) {
                stopFlipping();
                return true;
            }
            
        	stopFlipping();
        	startFlipping();
            if( e1.getX() + mTouchSlop < e2.getX() ) {
                showPreviousEx();
            	CommonUtils.logDebug( LOG_TAG, "GenreTopScreenViewFlipper:onScroll : showPreviousEx, e1.getX = " + e1.getX() + ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop );
            } else if( e1.getX() - mTouchSlop >= e2.getX() ) {
                showNext();
            	CommonUtils.logDebug( LOG_TAG, "GenreTopScreenViewFlipper:onScroll : showNext, e1.getX = " + e1.getX() + ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop );
            }
        	CommonUtils.logDebug( LOG_TAG, "GenreTopScreenViewFlipper:onScroll : true, e1.getX = " + e1.getX() + ", e2.getX = " + e2.getX() + ", mTouchSlop = " + mTouchSlop );
            return true;
        }

        public void onShowPress( final MotionEvent e ) {
        }

        public boolean onSingleTapUp( final MotionEvent e ) {
            return false;
        }
    };

	/**
	 *  Downloaderによるイメージ取得開始
	 *  
	 */
	@Override
	public void startDownloader( Constants.ScreenType type ) {
		// With an empty or null list the method returns early and leaves mDownloader as it was.
		if( mItemDataList == null || mItemDataList.size() == 0 ) {
			return;
		}
		// Passing the very list used by initView keeps downloader index, item index and child
		// index the same number, which updateView depends on.
		mDownloader = new DownloaderFeatures<Content>( 	getContext(), mDownloadListener, mItemDataList, 
														HAR_CACHE_CAPACITY, 
														GalapagosApplication.TOP_FEATURE_IMAGE_SIZE, 
														false, true,
														true, type );
		if( mDownloader != null ) {
			int version = DeviceInfo.getDeviceInfo( getContext() ).getAndroidSDKVersion();
	        mDownloader.startDownload( version );
		}
		// Marks every position from 0 to size-1 as visible, so the downloader may fetch all
		// banners, not only the one on screen.
		mDownloader.setVisiblePos( 0, mItemDataList.size() - 1 );
		
	}

	/**
	 * Viewの初期化
	 * 
	 */
	@Override
	public int initView( int type, final GoogleAnalytics2.BootFrom from, final String mMainTitle ) {
		mItemType = type;
		
        if( mItemDataList == null ) {
            return -1;
        }
        
        // Clears old cards and dots so that the rebuilt children and indicators start again at
        // index 0.
        removeAllViews();
        
        if( mFlipIndicators != null ) {
            mFlipIndicators.removeAllViews();
        }
        int size = mItemDataList.size();        

        for( int i = 0; i < size; i++ ) {

            final Content item = mItemDataList.get( i );
            
            // ViewFlipperの領域を取得
            final FrameLayout baseView = (FrameLayout)mInf.inflate( R.layout.genre_top_big_banner_item, null );
            // The foreground depends on item size and screen density. A size of 4 or more uses the
            // border variants; density up to 1.5 uses l, up to 3 uses m, and above 3 uses h. For
            // example, size 5 at density 2.0 gets content_round_border_m.
            float density = mContext.getResources().getDisplayMetrics().density;
            // サイズによって影を変更する
            if	(item.getSize() >= 4)	{
            	// 密度によって影の画像を変更する
            	if	(density <= 1.5){
            		baseView.setForeground(getResources().getDrawable(R.drawable.content_round_border_l));
            	} else if(density <= 3){
            		baseView.setForeground(getResources().getDrawable(R.drawable.content_round_border_m));
            	} else {
            		baseView.setForeground(getResources().getDrawable(R.drawable.content_round_border_h));
            	}
            } else {
            	// 密度によって影の画像を変更する
            	if	(density <= 1.5){
            		baseView.setForeground(getResources().getDrawable(R.drawable.content_round_l));
            	} else if(density <= 3){
            		baseView.setForeground(getResources().getDrawable(R.drawable.content_round_m));
            	} else {
            		baseView.setForeground(getResources().getDrawable(R.drawable.content_round_h));
            	}          	
            }
            
           
            
            // 画面遷移用データ
            final TransitionObject obj = new TransitionObject( i, item.getId(), item.getTitle(), 
            												   item.getBinaryData(), item.getSubData(),
            												   item.getContentType(), item.getNeedAuth(), 
            												   CommonUtils.generateGenreIdFromContent(item),
            												   item.getGiftPoint(), item.getScoringTarget() );
            obj.setFromActivity( from.value() );
            baseView.setTag( obj );
            // タイトル処理
            final TextView txtview = (TextView)baseView.findViewById( R.id.banner_title );
            if( !TextUtils.isEmpty( item.getTitle() ) ) {
                txtview.setText( item.getTitle() );
                
				try {
					// タイトル部グラデーション画像作成
					GradientDrawable.Orientation colors = GradientDrawable.Orientation.TOP_BOTTOM;
					// The gradient runs top to bottom from fully transparent to black with 0xBB
					// alpha. It is drawn at full screen width by slide_shadow_height pixels, then
					// rounded with the last two corner flags set.
					GradientDrawable grad = new GradientDrawable(colors, new int[]{0x00000000, 0xBB000000});
					Bitmap origBmp = ImageUtils.convertDrawableToBitmap(grad, 
							(int)(ImageUtils.convertDp2Px(mContext.getResources().getConfiguration().screenWidthDp, mContext)),
							getResources().getDimensionPixelSize(R.dimen.slide_shadow_height));
					// 回転対応
					float radius = ImageUtils.getImageRadius(mContext, true);
					Bitmap roundBmp = ImageUtils.getRoundedCornerBitmap(getContext(), origBmp, radius, false, false, true, true);
					
	                // タイトルにグラデーションを適用
	                baseView.findViewById( R.id.card_content_shadow ).setBackground( new BitmapDrawable( getResources(), roundBmp ) );
	                // origBmp is recycled once getRoundedCornerBitmap has returned; the view keeps
	                // roundBmp.
	                origBmp.recycle();
				} catch( OutOfMemoryError oe ) {
	        		LogUtils.logOufOffMemoryError();
				}
            } else {
            	// タイトルのない時はタイトル部を非表示にする
                txtview.setVisibility( View.GONE );
            }

            // 新着バッジ
            if( item.getNewFlag() == 1 ) {
                baseView.findViewById( R.id.top_banner_new_badge ).setVisibility( View.VISIBLE );
            }

            // タッチ時の処理
            baseView.setOnClickListener( new View.OnClickListener() {

                // Logs the operation first, then navigates using the tag of the clicked view, so
                // each card opens its own item.
                public void onClick( final View v ) {
                    // 操作ログ取得
                    StoringLogUtils.storingUserOperationArea(
                                                             GenreTopScreenViewFlipper.this.mContext,
                                                             "コンテンツ",
                                                             StoringLogUtils.convertScreenName(
                                                                                      StoringLogUtils
                                                                                              .convertFromScreen( from.value() ),
                                                                                      mMainTitle ), "スライド" );

                    CommonUtils.transitScreen( (Activity)GenreTopScreenViewFlipper.this.mContext,
                                               (TransitionObject)v.getTag(), true );
                }
            } );
            
            // ギフトアイコン
      		if( item.getGiftPoint() != -1 ) {
          		GiftUtil.setGiftIconFlipper( (ViewGroup)baseView, item.getGiftPoint(), item.getId() );
      		}
            
            // Viewの追加
            addView( baseView, i );

            if( mFlipIndicators != null ) {
               // インジケーター追加
               ImageView image = new ImageView( mContext );
               // Reset on every pass so that, after a rebuild, the first dot is the one marked on,
               // matching the first card shown.
               mLastOnIndex = 0;
               if( i == 0 ) {
                   image.setBackgroundResource( R.drawable.flip_indicator_on );
               } else {
                    image.setBackgroundResource( R.drawable.flip_indicator_off );
               }
               mFlipIndicators.addView( image, i );
            }
        }

        mPrevBtn.setOnClickListener( mPrev );
        mNextBtn.setOnClickListener( mNext );

        // The arrows and dots appear only when there is more than one item to flip between.
        if ( mItemDataList.size() > 1 ) {
        	mPrevBtn.setVisibility( View.VISIBLE );
        	mNextBtn.setVisibility( View.VISIBLE );
        	mFlipIndicators.setVisibility( View.VISIBLE );
        } else {
        	mPrevBtn.setVisibility( View.GONE );
        	mNextBtn.setVisibility( View.GONE );
        	mFlipIndicators.setVisibility( View.GONE );
        }
        
    	// Returns 0 after building the cards, or -1 earlier when there is no item list.
    	return 0;
	}

	/** バナー画像を解放する */
	@Override
	public void resetBitmaps() {
        // バナービットマップクリア
        for( int i = 0; i < getChildCount(); i++ ) {
            // Releases only the banner image of each card; badge images and title gradients stay
            // as they are.
            ImageUtils.cleanupView( this.getChildAt( i ).findViewById( R.id.banner_image ) );
        }
	}

	@Override
	public void resetAllData() {
		// Empties the list object in place, so any other holder of the same list sees it emptied
		// too.
		if( mItemDataList != null ) {
			mItemDataList.clear();
		}
        removeAllViews();
        if( mFlipIndicators != null ) {
            mFlipIndicators.removeAllViews();
        }
	}
	
	/**
	 * 外部からDownloderを解放したいときに使用する
	 */
	@Override
	public void stopDownloader() {
		if( mDownloader == null ) {
			return;
		}
		// The reference is dropped only when the downloader was still running; one that had
		// already stopped stays assigned.
		if( !mDownloader.isStop() ){
			mDownloader.stop();
			mDownloader = null;
		}
	}
}
