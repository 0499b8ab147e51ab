/*
 * Loads a Google Mobile Ads native ad for a Content item and shows it inside the card's ad frame,
 * which is found under the given LinearLayout. viewAdNative builds an AdLoader and passes it
 * content.getBinaryData() as the ad unit id. When an ad loads, the content size selects a small or
 * medium layout, and smallNativeAdView or mediumNativeAdView fills that layout's asset views. The
 * filled view then replaces the frame's children, and the NativeAd is stored as the layout's tag
 * and handed to the activity through addNativeAdList, so it can later be released with
 * destroyView. If loading fails, the frame's progress view is hidden and its default view is shown
 * instead.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.BaseActivity;
import sharp.jp.android.makersiteappli.models.Content;

public class AdMobUtils {

    private static final String LOG_TAG = "AdMobUtils";



    /**
     * ネイティブ広告をコンテンツ配下に表示する
     */
    public static void viewAdNative(final Activity activity, final LinearLayout linearLayout, final Content content){
        // Passing -1 and an empty title makes the click handler's from check fail, so a click only
        // sends the analytics event and no user-operation log.
        viewAdNative(activity,linearLayout,content,-1,"");
    }



    /**
     * ネイティブ広告をコンテンツ配下に表示する
     */
    public static void viewAdNative(final Activity activity, final LinearLayout linearLayout, final Content content,final int from ,final String mainTitle){
        // View枠の取得
        final FrameLayout frameLayout = linearLayout.findViewById(R.id.card_content_ad_native_item);

        // The second AdLoader.Builder argument is the ad unit id, so the content's binary data
        // must hold a valid unit id. The frame must contain the progress and default child views
        // that the failure listener looks up.
        AdLoader.Builder builder = new AdLoader.Builder(activity, content.getBinaryData());
        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnNativeAdLoadedListenerはNativeAdがロードされたときに呼び出されます。
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // NativeAdViewを生成します。
                        frameLayout.setBackground(null);
                        NativeAdView adView;
                        // Size 6 gives a medium layout with a border, 4 a small layout with a
                        // border, and 2 a medium layout without one; any other size falls to a
                        // small layout. The background was cleared just before, so the sizes
                        // without a border end up with no background at all.
                        switch (content.getSize()){
                            case 6:
                                frameLayout.setBackgroundResource(R.drawable.advertising_border);
                                adView = (NativeAdView) activity.getLayoutInflater()
                                        .inflate(R.layout.ad_native_medium, null);
                                mediumNativeAdView(nativeAd,adView);
                                // NativeAdを渡して、NativeAdViewを表示します。
                                break;
                            case 4:
                                frameLayout.setBackgroundResource(R.drawable.advertising_border);
                                adView = (NativeAdView) activity.getLayoutInflater()
                                        .inflate(R.layout.ad_native_small, null);
                                smallNativeAdView(nativeAd,adView);
                                // NativeAdを渡して、NativeAdViewを表示します。
                                break;
                            case 2:
                                adView = (NativeAdView) activity.getLayoutInflater()
                                        .inflate(R.layout.ad_native_medium, null);
                                mediumNativeAdView(nativeAd,adView);
                                // NativeAdを渡して、NativeAdViewを表示します。
                                break;
                            default:
                                adView = (NativeAdView) activity.getLayoutInflater()
                                        .inflate(R.layout.ad_native_small, null);
                                smallNativeAdView(nativeAd,adView);
                                // NativeAdを渡して、NativeAdViewを表示します。
                                break;
                        }

                        // Removing all children discards the placeholder views before the inflated
                        // ad view is added, so the frame shows only the ad.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // The tag keeps a reference to the NativeAd so that code holding the
                        // layout can later pass it to destroyView.
                        linearLayout.setTag(nativeAd);
                        // Registration depends on the activity's class; for any other activity the
                        // ad is only referenced by the tag.
                        addNativeAdList(activity,nativeAd);
                    }
                });


        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                // The log line records the error domain, code and message for debugging.
                CommonUtils.logDebug(LOG_TAG,"failed to load : "+ String.format("domain: %s, code: %d, message: %s", e.getDomain(), e.getCode(), e.getMessage()));
                // The placeholders are swapped only on failure; on success they are removed
                // together with the frame's other children.
                frameLayout.findViewById(R.id.card_content_ad_native_progress).setVisibility(View.GONE);
                frameLayout.findViewById(R.id.card_content_ad_native_default).setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked() {
                // ユーザがアプリ内に埋め込まれたProductIconImageやアセットをクリックするときに呼ばれる。
                if(from == 0||from == 1) StoringLogUtils.storingUserOperationArea(activity,"コンテンツ", StoringLogUtils.convertScreenName(from,mainTitle),"ネイティブ広告");
                // Every click reports an ad event keyed by the content id, whatever the value of
                // from.
                GoogleAnalytics2.getInstance(activity).trackSendAdEvent(content.getId());

            }
        }).build().loadAd(new AdRequest.Builder().build());
    }


    /**
     * Fills the small layout: the headline, body, icon and advertiser views are registered first,
     * then given values, and setNativeAd is called last. A missing body or advertiser becomes
     * INVISIBLE so the layout keeps its space. A missing icon is set to GONE together with its
     * frame and the spacer view, which collapses that area.
     */
    private static void smallNativeAdView(NativeAd pNativeAd, NativeAdView pAdView){
        // 広告アセットビューをNativeAdViewに渡す。nativeAdを渡す前にこれを行う必要があります。
        pAdView.setHeadlineView(pAdView.findViewById(R.id.ad_headline));
        pAdView.setBodyView(pAdView.findViewById(R.id.ad_body));
        pAdView.setIconView(pAdView.findViewById(R.id.ad_app_icon));
        pAdView.setAdvertiserView(pAdView.findViewById(R.id.ad_advertiser));
        // ad_mediaレイアウト以外の各アセットに値を設定。nativeAdを渡す直前に行う必要があります。
        // アセットはnullの可能性があるので、確認してから設定する。
        ((TextView) pAdView.getHeadlineView()).setText(pNativeAd.getHeadline());

        // The body is optional in a native ad, so it is checked for null before setText.
        if (pNativeAd.getBody() == null) {
            pAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            pAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) pAdView.getBodyView()).setText(pNativeAd.getBody());
        }
        FrameLayout icon_layout = pAdView.findViewById(R.id.ad_app_icon_frame);
        View between_view = pAdView.findViewById(R.id.ad_between_icon_text);

        // The icon frame and the spacer next to it follow the icon's visibility, so the text moves
        // over when there is no icon.
        if (pNativeAd.getIcon() == null) {
            pAdView.getIconView().setVisibility(View.GONE);
            icon_layout.setVisibility(View.GONE);
            between_view.setVisibility(View.GONE);
        } else {
            ((ImageView) pAdView.getIconView()).setImageDrawable(pNativeAd.getIcon().getDrawable());
            pAdView.getIconView().setVisibility(View.VISIBLE);
            icon_layout.setVisibility(View.VISIBLE);
            between_view.setVisibility(View.VISIBLE);
        }

        // The advertiser text is also optional and hides without collapsing the layout.
        if (pNativeAd.getAdvertiser() == null) {
            pAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) pAdView.getAdvertiserView()).setText(pNativeAd.getAdvertiser());
            pAdView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // adViewにnativeAdをセットする。広告アセットとなるViewにnativeAdのアセットを設定した後にこの処理を行うこと。
        pAdView.setNativeAd(pNativeAd);
    }

    /**
     * Fills the medium layout, which has a MediaView and no icon. The whole body runs inside a try
     * block whose catch is empty, so any exception leaves the view only partly filled, and the
     * caller still adds it to the frame.
     */
    private static void mediumNativeAdView(NativeAd pNativeAd, NativeAdView pAdView){
        // 動画の処理を込みにしたNativeAdsの表描画処理
        try{
            // 広告アセットビューをNativeAdViewに渡す。nativeAdを渡す前にこれを行う必要があります。
            pAdView.setHeadlineView(pAdView.findViewById(R.id.ad_headline));
            pAdView.setBodyView(pAdView.findViewById(R.id.ad_body));
            pAdView.setAdvertiserView(pAdView.findViewById(R.id.ad_advertiser));

            // The media content is final so the hierarchy listener below can decide whether it
            // holds video.
            final MediaContent mediaContent = pNativeAd.getMediaContent();
            MediaView mediaView = pAdView.findViewById(R.id.ad_media);

            // ViewGroupのHierarchyが変化するリスナーを追加。
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                //このViewに、子が追加されたときに呼ばれる。
                @Override
                public void onChildViewAdded(View parent, View child) {
                    //動画の場合はリサイズ処理は実行しない
                    if (mediaContent.hasVideoContent()) {
                        // Video children are left at their own size.
                        return;
                    }

                    //この下はMediaViewの子がImageViewとなった場合のみ実行される
                    if (child instanceof ImageView) {
                        // For image media, the ImageView that the MediaView adds as a child is set
                        // to adjust its bounds, so it keeps its aspect ratio at the parent's
                        // width.
                        ImageView imageView = (ImageView) child;
                        //ADJUSTにすることでアスペクト比を維持したまま、Viewの親幅に合わせたリサイズが自動でされる
                        imageView.setAdjustViewBounds(true);
                    }
                }

                //このViewから、子が消えたときに呼ばれる。
                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });

            // The MediaView must be registered with the ad view before setNativeAd, like the other
            // asset views.
            pAdView.setMediaView(mediaView);

            // ad_mediaレイアウト以外の各アセットに値を設定。nativeAdを渡す直前に行う必要があります。
            // アセットはnullの可能性があるので、確認してから設定する。
            ((TextView) pAdView.getHeadlineView()).setText(pNativeAd.getHeadline());
            // Setting the media content is what makes the MediaView add the child that the
            // listener above reacts to.
            pAdView.getMediaView().setMediaContent(mediaContent);

            if (pNativeAd.getBody() == null) {
                pAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                pAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) pAdView.getBodyView()).setText(pNativeAd.getBody());
            }
            // setNativeAd comes after every asset view has been registered and filled.
            pAdView.setNativeAd(pNativeAd);
            //MediaContentの内容によってMediaViewの表示を切り替える
            mediaView.setVisibility(View.VISIBLE);

            // With video, lifecycle callbacks are attached whose onVideoEnd only calls super.
            // Without video, the MediaView stays visible only if there is a main image.
            if (mediaContent.hasVideoContent()) {
                // mediaContent からビデオコントローラーを取得し、
                // VideoLifecycleCallbacks リスナーを設定する。
                mediaContent.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        //ビデオ再生終了時のコールバック処理をオーバーライドする。
                        super.onVideoEnd();
                    }
                });
            }else{
                // 動画がなく、画像もない場合は非表示
                if(mediaContent.getMainImage()==null){
                    // With neither video nor a main image, the MediaView is set to GONE so it
                    // takes up no empty space.
                    mediaView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands the ad to BaseActivity.addNativeAdList only when the activity's simple class name is
     * TopActivity, GenreTopActivity or BinaryContentListActivity. A null activity is ignored, and
     * any exception, such as a failed cast, is swallowed.
     */
    public static void addNativeAdList(final Activity activity, final NativeAd pNative){
        // アクティビティがない場合は無視
        if(activity == null){
            return;
        }
        try{
            String acName = activity.getClass().getSimpleName();
            if(acName.equals("TopActivity") || acName.equals("GenreTopActivity") ||acName.equals("BinaryContentListActivity")){
                ((BaseActivity) activity).addNativeAdList(pNative);
            }
        }catch (Exception e){
        }
    }

    /**
     * Takes an Object so that a view tag can be passed in directly. Null is skipped, and a value
     * that is not a NativeAd fails the cast and is ignored silently.
     */
    public static void destroyView(Object pNative){
        try{
            if(pNative != null) {
                ((NativeAd) pNative).destroy();
            }
        }catch (Exception e){
        }
    }

}
