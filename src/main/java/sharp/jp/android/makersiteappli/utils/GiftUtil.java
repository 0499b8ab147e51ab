package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.models.HeaderMenuItem;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.PointContentData;
import sharp.jp.android.makersiteappli.models.Result;
import sharp.jp.android.makersiteappli.service.AsyncTaskListener;

/**
 * GIFTに係る処理をまとめたUtilクラス
 */
public final class GiftUtil{
    
    /** ログ用タグ */
    private static final String TAG = "GiftUtil";

    /** GIFTタイプ(広告ポイント) */
    public static final int GIFT_TYPE_AD_POINT = 0;
    /** GIFTタイプ(ウェルカムポイント) */
    public static final int GIFT_TYPE_WELCOME_POINT = 1;
    /** GIFTタイプ(通知許可後ポイント) */
    public static final int GIFT_TYPE_NOTIFICATION_ALLOW_POINT = 2;

    /** GIFT無し */
    public static final int GIFT_NONE = -1;

    /**
     * gift アイコンを表示します(未読)
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point 表示するポイント
     * @param contentId 表示するコンテンツのcid.
     */
    public static void setGiftIcon(ViewGroup viewGroup , int point, String contentId) {
        // enabled is the negation of existHistory, so a content id already recorded in the history
        // is drawn in the received (disabled) style.
        setGiftIcon(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext(), contentId));
    }

    /**
     * gift アイコンを表示します(未読)
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point 表示するポイント.
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setGiftIcon(ViewGroup viewGroup , int point, boolean enabled) {
        // Both guards return before anything is inflated, so the parent keeps its current children
        // and no badge is added.
        if (viewGroup == null) {
            return;
        }

        if(point == GIFT_NONE){
            return;
        }

        // History is stored per login, so a logged-out user has no record to compare against, and
        // the badge is always shown as not yet received.
        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // 表示するポイントテキスト設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Inflating with a null root ignores the layout root's own params; the MATCH_PARENT params
        // above are applied on addView instead. Each call adds another frame, so calling this
        // twice on one parent gives two badges; changing an existing badge goes through
        // updateGiftIcon.
        FrameLayout giftFrame = (FrameLayout)View.inflate(viewGroup.getContext(), R.layout.gift_layout, null);
        // Texts and colors are filled in on the detached frame before it is attached, so the badge
        // first appears already styled.
        setPointText(giftFrame , point, enabled);
        viewGroup.addView(giftFrame, layoutParams);
    }

    /**
     * gift アイコンの設定を更新します(localアプリアイテム用) 
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point 表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void updateGiftIcon(ViewGroup viewGroup, int point, String contentId){
        updateGiftIcon(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext() , contentId));
    }

    /**
     * gift アイコンの設定を更新します(localアプリアイテム用) 
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point 表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void updateGiftIcon(ViewGroup viewGroup, int point, boolean enabled){
        // Same login override as in setGiftIcon, so the set and update paths style a logged-out
        // badge the same way.
        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // Acts only if a gift_frame was added earlier by the set path; otherwise the call does
        // nothing. GIFT_NONE hides the frame with GONE instead of removing it, so a later update
        // with a real point value can show it again.
        if(viewGroup.findViewById(R.id.gift_frame) != null) {
            if(point != GIFT_NONE){
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.VISIBLE);
                // The parent is passed rather than the frame, since setPointText finds its child
                // views by id anywhere under the view it is given.
                setPointText(viewGroup , point, enabled);
            }else{
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.GONE);
            }
        }
        return;
    }
    
    /**
     * gift アイコンの設定を更新します
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point 表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setPointText(ViewGroup viewGroup, int point, boolean enabled) {
        View    giftBgView          = viewGroup.findViewById(R.id.gift_bg);
        View    giftPointFrame      = viewGroup.findViewById(R.id.gift_point_frame);
        View    giftNoLoginFrame    = viewGroup.findViewById(R.id.gift_point_frame_for_nologin);
        TextView pointLabelView     = (TextView)viewGroup.findViewById(R.id.point_label);
        TextView pointView          = (TextView)viewGroup.findViewById(R.id.point);
        TextView pointPtView        = (TextView)viewGroup.findViewById(R.id.pt);  // ポイントのpt表示
        TextView nonLoginTextView   = (TextView)viewGroup.findViewById(R.id.non_login);
        // If any of these four views is missing, the whole method does nothing, including the
        // login and no-login pane switch below.
        if(giftBgView != null && pointLabelView != null && pointView != null && pointPtView!= null) {  // レイアウトが置き換え済みでイベント発火した場合の対処
            // Unreceived uses the enable badge, with a separate label color and a shared color for
            // the point and "pt" texts; received uses one disable color for all three texts.
            if(enabled){
                giftBgView.setBackgroundResource(R.drawable.banner_badge_enable);
                int color = viewGroup.getResources().getColor(R.color.gift_enable);
                pointLabelView.setTextColor(viewGroup.getResources().getColor(R.color.gift_enable_label_color));
                pointView.setTextColor(color);
                pointPtView.setTextColor(color);
            }else{
                giftBgView.setBackgroundResource(R.drawable.banner_badge_disable);
                int color = viewGroup.getResources().getColor(R.color.gift_disable);
                pointLabelView.setTextColor(color);
                pointView.setTextColor(color);
                pointPtView.setTextColor(color);
            }

            // When logged in, the numeric pane shows the bare number (point 50 becomes "50", next
            // to the separate pt view). When logged out, that pane is hidden and a fixed message
            // from resources is shown instead.
            if(isLogin(viewGroup.getContext())){
                giftPointFrame.setVisibility(View.VISIBLE);
                giftNoLoginFrame.setVisibility(View.GONE);
                // ポイント表示
                pointView.setText(String.valueOf(point));
            } else {
                giftPointFrame.setVisibility(View.GONE);
                giftNoLoginFrame.setVisibility(View.VISIBLE);
            // ポイントバッチ表示
                nonLoginTextView.setText(R.string.ad_point_nologin_pointbat_message);
            }
        }
        return;
    }


    /**
     * gift インフォバナーアイコンを表示
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point バナーに表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void setGiftIconBanner(ViewGroup viewGroup , int point, String contentId) {
        // Same history lookup as setGiftIcon, feeding the banner variant.
        setGiftIconBanner(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext(), contentId));
    }

    /**
     * gift インフォバナーアイコンを表示
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point バナーに表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setGiftIconBanner(ViewGroup viewGroup , int point, boolean enabled) {
        if (viewGroup == null) {
            return;
        }

        if(point == GIFT_NONE){
            return;
        }

        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // 表示するポイントテキスト設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

        // The banner layout uses different child ids (point_title and point_point), so it needs
        // its own text setter instead of setPointText.
        FrameLayout giftFrame = (FrameLayout)View.inflate(viewGroup.getContext(), R.layout.gift_layout_banner, null);
        setPointTextBanner(giftFrame , point, enabled);
        viewGroup.addView(giftFrame, layoutParams);
    }

    /**
     * gift インフォバナーアイコンの設定を更新(localアプリアイテム用) 
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point バナーに表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void updateGiftIconBanner(ViewGroup viewGroup, int point, String contentId){
        updateGiftIconBanner(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext() , contentId));
    }

    /**
     * gift インフォバナーアイコンの設定を更新(localアプリアイテム用)
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point バナーに表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void updateGiftIconBanner(ViewGroup viewGroup, int point, boolean enabled){
        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // Same show/hide rule as updateGiftIcon, but for a frame added by setGiftIconBanner.
        if(viewGroup.findViewById(R.id.gift_frame) != null) {
            if(point != GIFT_NONE){
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.VISIBLE);
                setPointTextBanner(viewGroup , point, enabled);
            }else{
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.GONE);
            }
        }
       return;
    }

    /**
     * gift インフォバナーアイコンの設定を更新
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point バナーに表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setPointTextBanner(ViewGroup viewGroup, int point, boolean enabled) {
        // 表示するテキスト設定
        TextView titleView = (TextView)viewGroup.findViewById(R.id.point_title);
        TextView pointView = (TextView)viewGroup.findViewById(R.id.point_point);
        // If either text view is missing, nothing changes.
        if(titleView != null && pointView != null) {
            // When logged in, the title is 7dip and the point is 10dip, colored by enabled. When
            // logged out, both are 7dip and both texts come from resources; no color is set in
            // that branch, so the texts keep the colors from the layout or from an earlier call.
            if(isLogin(viewGroup.getContext())){
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                pointView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                if(enabled){
                    int color = viewGroup.getResources().getColor(R.color.gift_enable);
                    titleView.setTextColor(color);
                    pointView.setTextColor(color);
                }else{
                    int color = viewGroup.getResources().getColor(R.color.gift_disable);
                    titleView.setTextColor(color);
                    pointView.setTextColor(color);
                }
                // The point is shown with a plus sign, so 30 becomes "+30".
                String pointText = "+" + point;
                titleView.setText(R.string.ad_point_nologin_point);
                pointView.setText(pointText);
            } else {
            // ログインしていない場合
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                titleView.setText(R.string.ad_point_nologin_title);
                pointView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                pointView.setText(R.string.ad_point_nologin_point);
            }
        }
        return;
    }

    /**
     * gift インフォバナー(フリッパーバナー)アイコンを表示
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point バナーに表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void setGiftIconFlipper(ViewGroup viewGroup , int point, String contentId) {
        // Same history lookup, feeding the flipper variant.
        setGiftIconFlipper(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext(), contentId));
    }

    /**
     * gift インフォバナー(フリッパーバナー)アイコンを表示
     * 
     * @param viewGroup　アイコンを親ビュー.
     * @param point バナーに表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setGiftIconFlipper(ViewGroup viewGroup , int point, boolean enabled) {
        if (viewGroup == null) {
            return;
        }
    
        if(point == GIFT_NONE){
            return;
        }

        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // 表示するポイントテキスト設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    
        // The flipper layout uses the same child ids as the banner layout, so setPointTextFlipper
        // follows setPointTextBanner but with larger text sizes.
        FrameLayout giftFrame = (FrameLayout)View.inflate(viewGroup.getContext(), R.layout.gift_layout_flipper, null);
        setPointTextFlipper(giftFrame , point, enabled);
        viewGroup.addView(giftFrame, layoutParams);
    }

    /**
     * gift インフォバナー(フリッパーバナー)アイコンの設定を更新(localアプリアイテム用) 
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point バナーに表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void updateGiftIconFlipper(ViewGroup viewGroup, int point, String contentId){
        updateGiftIconFlipper(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext() , contentId));
    }

    /**
     * gift インフォバナー(フリッパーバナー)アイコンの設定を更新(localアプリアイテム用)
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point バナーに表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void updateGiftIconFlipper(ViewGroup viewGroup, int point, boolean enabled){
        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // Same show/hide rule as the other update methods, applied to a flipper frame.
        if(viewGroup.findViewById(R.id.gift_frame) != null) {
            if(point != GIFT_NONE){
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.VISIBLE);
                setPointTextFlipper(viewGroup , point, enabled);
            }else{
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.GONE);
            }
        }
        return;
    }

    /**
     * gift インフォバナー(フリッパーバナー)アイコンの設定を更新
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point バナーに表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setPointTextFlipper(ViewGroup viewGroup, int point, boolean enabled) {
        TextView titleView = (TextView)viewGroup.findViewById(R.id.point_title);
        TextView pointView = (TextView)viewGroup.findViewById(R.id.point_point);

        // If either text view is missing, nothing changes.
        if(titleView != null && pointView != null) {
            // ログインしている場合
            if(isLogin(viewGroup.getContext())){
                // Logged-in sizes are 9dip for the title and 12dip for the point; the logged-out
                // branch below uses 9dip for both and sets no colors.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                pointView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                if(enabled){
                    int color = viewGroup.getResources().getColor(R.color.gift_enable);
                    titleView.setTextColor(color);
                    pointView.setTextColor(color);
                }else{
                    int color = viewGroup.getResources().getColor(R.color.gift_disable);
                    titleView.setTextColor(color);
                    pointView.setTextColor(color);
                }
                // Same "+" prefix as the banner, so 30 becomes "+30".
                String pointText = "+" + point;
                titleView.setText(R.string.ad_point_nologin_point);
                pointView.setText(pointText);
            } else {
            // ログインしていない場合
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                titleView.setText(R.string.ad_point_nologin_title);
                pointView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                pointView.setText(R.string.ad_point_nologin_point);
            }
        }
    }

    /**
     * gift インフォコンテンツアイコンを表示
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point 表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void setGiftIconContent(ViewGroup viewGroup , int point, String contentId) {
        // Same history lookup, feeding the content variant.
        setGiftIconContent(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext(), contentId));
    }

    /**
     * gift インフォコンテンツアイコンを表示
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point 表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setGiftIconContent(ViewGroup viewGroup , int point, boolean enabled) {
        if (viewGroup == null) {
            return;
        }

        if(point == GIFT_NONE){
            return;
        }

        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // 表示するポイントテキスト設定
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);

        // The content layout holds a single point_text view plus the login and no-login panes,
        // handled by setPointTextContent.
        FrameLayout giftFrame = (FrameLayout)View.inflate(viewGroup.getContext(), R.layout.gift_layout_content , null);
        setPointTextContent(giftFrame , point, enabled);
        viewGroup.addView(giftFrame, layoutParams);
    }

    /**
     * gift インフォコンテンツアイコンの設定を更新(localアプリアイテム用) 
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point 表示するポイント
     * @param contentId 表示するコンテンツのcid
     */
    public static void updateGiftIconContent(ViewGroup viewGroup, int point, String contentId){
        updateGiftIconContent(viewGroup, point, !GiftPreferenceUtil.existHistory(viewGroup.getContext() , contentId));
    }

    /**
     * gift インフォコンテンツアイコンの設定を更新(localアプリアイテム用)
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point 表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void updateGiftIconContent(ViewGroup viewGroup, int point, boolean enabled){
        if(!isLogin(viewGroup.getContext())){
            enabled = true;
        }

        // Same show/hide rule as the other update methods, applied to a content frame.
        if(viewGroup.findViewById(R.id.gift_frame) != null) {
            if(point != GIFT_NONE){
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.VISIBLE);
                setPointTextContent(viewGroup , point, enabled);
            }else{
                viewGroup.findViewById(R.id.gift_frame).setVisibility(View.GONE);
            }
        }
        return;
    }
    
    /**
     * gift インフォコンテンツアイコンの設定を更新
     * 
     * @param viewGroup　アイコンを親ビュー
     * @param point 表示するポイント
     * @param enabled trueの場合は未読、falseの場合は受取済
     */
    private static void setPointTextContent(ViewGroup viewGroup, int point, boolean enabled) {
        // Unlike the other setters, these two panes are switched before any text view is checked.
        View    giftPointFrame  = viewGroup.findViewById(R.id.gift_point_frame);
        View    giftNoLoginFrame= viewGroup.findViewById(R.id.gift_point_frame_for_nologin);

        // ログインしている場合
        if(isLogin(viewGroup.getContext())){
            giftPointFrame.setVisibility(View.VISIBLE);
            giftNoLoginFrame.setVisibility(View.GONE);

            // If point_text is missing, the method returns with the panes already switched but the
            // text left unchanged.
            TextView pointView = (TextView)viewGroup.findViewById(R.id.point_text);
            if(pointView == null){
                return;
            }
            // Unreceived and received each pair a text color with their own background drawable
            // (the "_off" one for received); the text becomes "+" followed by the point, for
            // example "+20".
            if (enabled) {
                pointView.setTextColor(viewGroup.getResources().getColor(R.color.gift_enable));
                pointView.setBackgroundResource(R.drawable.point_background_content_login);
            } else {
                pointView.setTextColor(viewGroup.getResources().getColor(R.color.gift_disable));
                pointView.setBackgroundResource(R.drawable.point_background_content_login_off);
            }
            pointView.setText("+" + point);
        } else {
        // ログインしていない場合
            giftPointFrame.setVisibility(View.GONE);
            giftNoLoginFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * gift ダウンロード付加ポイント消費APIの実行.<br>
     * リクエストを実行した後、GIFTのポイントをもらったメッセージ等が必要な場合はこのメソッドを使う.<br>
     * 
     * @param giftType GIFTタイプ
     * @param contentId 表示するコンテンツのcid
     */
    public static void requestGiftDownloadPointGet(final Context context, final int giftType, final String contentId) {
        // A logged-out user gets no request and no message.
        if(!isLogin(context)){
            return;
        }

        // Unlike requestGiftPointGet, an already-claimed content id is reported to the user with a
        // toast before stopping.
        if (GiftPreferenceUtil.existHistory(context, contentId)) {
            // コンテンツのポイントは受け取り済
            GalapagosApplication.showLongToast("このコンテンツはポイント取得済みです");
            return;
        }
        // The login and history checks run again inside requestGiftPointGet; they return the same
        // answers here.
        requestGiftPointGet(context, giftType, contentId);
    }

    /**
     * gift ポイント消費APIの実行.
     * 
     * @param giftType GIFTタイプ
     * @param contentId 表示するコンテンツのcid
     */
    public static void requestGiftPointGet(final Context context, final int giftType, final String contentId) {
        // When logged out there is no history file to write to, so no request is sent at all.
        if(!isLogin(context)){
            return;
        }

        // This silent return is what stops a second claim for a content id once its history entry
        // exists.
        if (GiftPreferenceUtil.existHistory(context, contentId)) {
            // コンテンツのポイントは受け取り済
            return;
        }
        // The request runs asynchronously; onNotify runs later with the captured context, giftType
        // and contentId.
        GalapagosApplication.mGalapagosService.consumePointData(contentId, new AsyncTaskListener() {
            @Override
            public void onNotify(Result result) {
                // A null result is treated as failure: only the error code is logged, and no
                // history is written, so a later call can try again.
                if (result.getResult() == null) {
                    CommonUtils.logError(TAG ,"requestGiftPointGet() result NG. error: " + result.getErrorCode());
                    return;
                }
                // ポイント消費成功.
                LoginInfo loginInfo = PreferenceUtils.getLoginInfo(context);
                // The point total returned by the server replaces the stored LoginInfo balance and
                // is saved, so later readers of LoginInfo see the new total.
                loginInfo.setPoint(((PointContentData) result.getResult()).getPoint());
                PreferenceUtils.storeLoginInfo(context, loginInfo);

                // GIFTタイプで表示メッセージを変える
                switch(giftType){
                    // Each known type shows a toast with getPointDiff (the welcome type adds a
                    // prefix) and records the content id with the current time in milliseconds.
                    case GIFT_TYPE_AD_POINT:
                        GalapagosApplication.showLongToast(
                            ((PointContentData) result.getResult()).getPointDiff() + "ポイント加算しました");
                        // GIFTヒストリーに登録(登録日付=現在日付)
                        GiftPreferenceUtil.setGiftHistory(context, contentId, System.currentTimeMillis());
                        break;
                    case GIFT_TYPE_WELCOME_POINT:
                        GalapagosApplication.showLongToast(
                            "起動ポイントプレゼント中！"
                            + ((PointContentData) result.getResult()).getPointDiff() + "ポイント加算しました");
                        // GIFTヒストリーに登録(登録日付=現在日付)
                        GiftPreferenceUtil.setGiftHistory(context, contentId, System.currentTimeMillis());
                        break;
                    case GIFT_TYPE_NOTIFICATION_ALLOW_POINT:
                        GalapagosApplication.showLongToast(
                            ((PointContentData) result.getResult()).getPointDiff() + "ポイント加算しました");
                        // GIFTヒストリーに登録(登録日付=現在日付)
                        GiftPreferenceUtil.setGiftHistory(context, contentId, System.currentTimeMillis());
                        break;
                    // An unknown giftType is only logged; the balance has already been updated
                    // above, but no history entry is written.
                    default:
                        CommonUtils.logError(TAG ,"requestGiftPointGet() invalid giftType: " + giftType);
                        break;
                }
            }
        });
    }

    /**
     * GIFT履歴に一件登録.
     * 
     * @param context コンテキスト.
     * @param contentId CID.
     * @param time 登録日付.
     */
    public static void setGiftHistory(Context context, String contentId, long time) {
        // These public wrappers are the only outside access to the private nested
        // GiftPreferenceUtil.
        GiftPreferenceUtil.setGiftHistory(context, contentId, time);
    }

    /**
     * GIFT履歴に履歴が存在するか判定.
     * 
     * @param context  コンテキスト.
     * @param contentId CID.
     */
    public static boolean existHistory(Context context, String contentId) {
        // Returns true when logged out, since there is then no history file (see
        // GiftPreferenceUtil.existHistory).
        return GiftPreferenceUtil.existHistory(context, contentId);
   }

    /**
     * GIFT履歴を削除(3ヶ月放置したデータ).
     * 
     * @param context コンテキスト.
     */
    public static void removeGiftHistory(Context context) {
        // Does nothing when logged out; otherwise prunes the current login's history file.
        GiftPreferenceUtil.removeGiftHistory(context);
    }

    /**
     * ログインしているか判定.
     * 
     * @param context コンテキスト.
     */
    private static boolean isLogin(Context context){
        // The user counts as logged in when auto-login is set or the id is non-empty. getPrefName
        // repeats this same test, so the two must be changed together.
        final LoginInfo loginInfo= PreferenceUtils.getLoginInfo(context);
        // ログインしている場合はtrue, していない場合false
        return loginInfo.isAutoLogin() || !loginInfo.getId().equals("");
    }

    /**
     * 4W設定(ウェルカムポイント)のポイント取得.
     * 
     * @param context コンテキスト.
     * @return Boolean true:申請された false:申請されなかった
     */
    public static boolean requestWelcomePointCidGet( Context context ){
        // With a null context no request is made and false is returned.
        if (context == null) {
            return false;
        }

        // The welcome-point cid comes from the header menu stored in preferences.
        HeaderMenuItem headerMenu = PreferenceUtils.getHeaderMenu(context);
        boolean result = false;
        // CIDが設定されている場合
        if((headerMenu.getWelcomePointCid() != null)
            && !"".equals(headerMenu.getWelcomePointCid())
            && (CommonUtils.convertNumber(headerMenu.getWelcomePointCid()) > 0)){
            // Reached only when the cid is non-null, non-empty and its convertNumber value is
            // above 0; any other cid skips the request.
            CommonUtils.logInfo(TAG , "requestWelcomePointCidGet() request cid: " + headerMenu.getWelcomePointCid());
            requestGiftPointGet(context, GIFT_TYPE_WELCOME_POINT, headerMenu.getWelcomePointCid());
            // true means a request was started, not that points were granted; requestGiftPointGet
            // may still return early for a logged-out user or an existing history entry.
            result = true;
        }
        return result;
    }

    /**
     * 通知許可(通知許可後ポイント)のポイント取得.
     * 
     * @param context コンテキスト.
     * @return Boolean true:申請された false:申請されなかった
     */
    public static boolean requestNotificationPointCidGet( Context context ){

        // With a null context no request is made and false is returned.
        if (context == null) {
            return false;
        }

        HeaderMenuItem headerMenu = PreferenceUtils.getHeaderMenu(context);
        boolean result = false;
        // CIDが設定されている場合
        if((headerMenu.getNotificationAllowPointCid() != null)
            && !"".equals(headerMenu.getNotificationAllowPointCid())
            && (CommonUtils.convertNumber(headerMenu.getNotificationAllowPointCid()) > 0)){
            // Same cid rules as the welcome point, applied to the notification-allow cid.
            CommonUtils.logInfo(TAG , "requestNotificationPointCidGet() request cid: " + headerMenu.getNotificationAllowPointCid());
            requestGiftPointGet(context, GIFT_TYPE_NOTIFICATION_ALLOW_POINT, headerMenu.getNotificationAllowPointCid());
            // As with the welcome point, true only means the request was handed to
            // requestGiftPointGet.
            result = true;
        }
        return result;
    }

    /**
     * GIFT履歴共有Preferenceクラス.
     */
    private static class GiftPreferenceUtil {

        /** 共有PreferenceのName.history */
        private static final String PREF_NAME_HEADER = "history_";
    
        /**
         * 共有Preferenceを取得する.
         * 
         * @param context コンテキスト.
         * @return SharedPreferences.
         */
        private static SharedPreferences getSharePreference(Context context) {
            // Returns null when logged out. Callers treat null as follows: setGiftHistory and
            // removeGiftHistory do nothing, and existHistory answers true.
            if (getPrefName(context) != null) {
                return context.getSharedPreferences(getPrefName(context), Context.MODE_PRIVATE);
            }
            return null;
        }
    
        /**
         * 共有PreferenceのNameを取得する.
         * 
         * @param context コンテキスト.
         * @return Name.
         */
        private static String getPrefName(Context context) {
            final LoginInfo loginInfo= PreferenceUtils.getLoginInfo(context);
            // The file name is the prefix plus the login id with every "/" replaced by "@",
            // because a SharedPreferences name becomes a file name and "/" would act as a path
            // separator; for example, id "a/b" gives "history_a@b".
            if(loginInfo.isAutoLogin() || !loginInfo.getId().equals("")){
                // ログインしている場合SharedPreferencesFileのうしろにログインIDを付与する
                return PREF_NAME_HEADER + loginInfo.getId().replace("/", "@");
            }else {
                return null;
            }
        }
    
        /**
         * GIFT履歴に一件登録.
         * 
         * @param context コンテキスト.
         * @param contentId CID.
         * @param time 登録日付.
         */
        private static void setGiftHistory(Context context, String contentId, long time){
            // Writing is skipped when logged out, since there is no file to write to.
            final SharedPreferences sharePreference = getSharePreference(context);
            
            if (sharePreference == null) {
                return;
            }
            SharedPreferences.Editor editor = sharePreference.edit();
            // Each content id is a key holding the claim time in milliseconds; claiming the same
            // id again overwrites its time.
            editor.putLong(contentId, time);
            // commit writes synchronously, so an existHistory call made right after this already
            // sees the entry.
            editor.commit();
        }

        /**
         * GIFT履歴に履歴が存在するか判定.
         * 
         * @param context  コンテキスト.
         * @param contentId CID.
         */
        private static boolean existHistory(Context context, String contentId) {
            final SharedPreferences sharePreference = getSharePreference(context);
            if (sharePreference == null) {
                // With no file, content counts as already received; the set* callers override this
                // for logged-out users by forcing enabled to true.
                return true;
            }
            // -1 is the absence marker, so a stored time of exactly -1 would read as no history.
            return (sharePreference.getLong(contentId, -1) == -1) ? false : true;
        }
    
        /**
         * GIFT履歴を削除(3ヶ月放置したデータ).
         * 
         * @param context コンテキスト.
         */
        private static void removeGiftHistory(Context context){
            SharedPreferences sharePreference =  getSharePreference(context);
            if (sharePreference == null) {
                return;
            }
            SharedPreferences.Editor editor = sharePreference.edit();
            // getAll gives a snapshot of the entries; removals go through the editor, so looping
            // over the snapshot while removing is not affected.
            Map<String,?> prefAll = sharePreference.getAll();
            
            //MapをKeyのSetオブジェクトに変換
            Set<String> prefKeys = prefAll.keySet();
            // The default window is 3 months before the reference time; when DateSaveDebugFlg is
            // set, it becomes 15 minutes.
            int timeUnit = Calendar.MONTH;    // 時間単位
            int timeValue = -3;   // 時間
            if(DateSaveUtils.DateSaveDebugFlg()){
                //デバッグ時は動作確認のために分に置き換える
                timeUnit = Calendar.MINUTE;
                timeValue = -15;
            }
            // An empty file is left untouched, and nothing is committed.
            if(prefAll.size() > 0) {
                // Preference設定項目毎の削除処理
                Calendar threeMonthBefore = Calendar.getInstance();
                // The cutoff is measured back from DateSaveUtils.getMostRecentDateHistory(), not
                // from the current time.
                threeMonthBefore.setTimeInMillis(DateSaveUtils.getMostRecentDateHistory());
                threeMonthBefore.add(timeUnit, timeValue); // 3ヶ月前
            
                for( String key : prefKeys ){
                    // The stored Long is read back through its string form. Entries strictly newer
                    // than the cutoff are kept, while entries at or before it are removed; with
                    // reference T, an entry at T minus 2 months stays and one at T minus 4 months
                    // goes.
                    if(Long.valueOf(String.valueOf(prefAll.get(key))) > threeMonthBefore.getTimeInMillis()){
                        CommonUtils.logDebug(TAG , "reduceGiftHistory : key[" + key + "] under 3 month");
                    } else {
                        CommonUtils.logDebug(TAG , "reduceGiftHistory : key[" + key + "] over 3 month. remove");
                        editor.remove(key);
                    }
                }
                // All removals are applied in one commit after the loop.
                editor.commit();
            }
        }
    }
}
