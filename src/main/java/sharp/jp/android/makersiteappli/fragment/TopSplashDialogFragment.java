/*
 * Shows a splash popup built from a bitmap and a content item passed in the arguments, and reports
 * the display to Google Analytics. Tapping the image area opens the content's screen through
 * CommonUtils.transitScreen. The image area, the close button and a cancel all save the splash-pop
 * flag as false. The dialog is cached in alertDialog, so repeated onCreateDialog calls reuse it
 * until onDestroy, and onDismiss resets the analytics place to TOP.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.TransitionObject;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.DeviceInfo;
import sharp.jp.android.makersiteappli.utils.GoogleAnalytics2;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * ＜概要＞
 * TOP画面フラッシュ画像ダイアログのフラグメントクラスです。
 */
public class TopSplashDialogFragment extends DialogFragment {

    private AlertDialog.Builder mAlert;
    private AlertDialog alertDialog = null;
    /**
     * Set only in onCreateDialog; the image click handler and onDismiss read it.
     */
    private GoogleAnalytics2 ga2Obj = null;


    /**
     * インスタンスを生成します。<br/>
     * @param bitmap 表示画像
     * @param content 表示画像に設定されているコンテンツ
     * @return インスタンス
     */
    public static TopSplashDialogFragment newInstance(Bitmap bitmap, Content content) {
        TopSplashDialogFragment fragment = new TopSplashDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("bitmap", bitmap);
        args.putSerializable("content", content);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reusing the dialog skips the analytics event and listener setup, because they already
        // ran when the dialog was built.
        if(alertDialog != null ) return alertDialog;

        Bitmap bitmap = (Bitmap)getArguments().getParcelable("bitmap");
        final Content content = (Content)getArguments().getSerializable("content");

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.top_splash_dialog, null);
        TextView titleView = (TextView)dialogView.findViewById(R.id.splash_title);
        titleView.setText(content.getTitle());

        ImageView imageView = (ImageView)dialogView.findViewById(R.id.splash_image);
        imageView.setImageBitmap(bitmap);

        final TransitionObject to = new TransitionObject(
                0,
                content.getId(),
                content.getTitle(),
                content.getBinaryData(),
                content.getSubData(),
                content.getContentType(),
                content.getNeedAuth(),
                CommonUtils.generateGenreIdFromContent(content),
                content.getGiftPoint(),
                content.getScoringTarget());
        to.setFromActivity(GoogleAnalytics2.BootFrom.SPLASH.value());

        // Replaces the genre ID that generateGenreIdFromContent produced for the constructor.
        to.setGenreId("906");
        ga2Obj = GoogleAnalytics2.getInstance(getActivity());
        ga2Obj.trackSplashEvent(content.getTitle(), content.getId());
        final LinearLayout linearLayout = (LinearLayout)dialogView.findViewById(R.id.splash_image_selecter);
        // Stored as the view tag and read back in onClick, so the transition uses whatever object
        // the tag holds at tap time.
        linearLayout.setTag(to);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The place is set to SPLASH before the transition runs; onDismiss sets it back to
                // TOP.
                ga2Obj.setPlace1(GoogleAnalytics2.Place1.SPLASH);
                TransitionObject tObj = (TransitionObject)linearLayout.getTag();
                CommonUtils.transitScreen(getActivity(), tObj, true);
                // Saved before dismissing, just as the close button and onCancel do.
                PreferenceUtils.saveSplashPopOn(getActivity(), false);
                getDialog().dismiss();
            }
        });

        Button button = (Button)dialogView.findViewById(R.id.splash_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.saveSplashPopOn(getActivity(), false);
                getDialog().dismiss();
            }
        });

        // On devices where isFP is true, the title and button use larger 20dp text.
        if (DeviceInfo.getDeviceInfo(getActivity()).isFP()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }

        mAlert = new AlertDialog.Builder(getActivity());
        mAlert.setView(dialogView);
        alertDialog =  mAlert.create();
        // The dialog is shown inside onCreateDialog, and outside touches are disabled only after
        // it is showing.
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        alertDialog = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, such as the back key, also turns the flag off, matching the two buttons.
        PreferenceUtils.saveSplashPopOn(getActivity(), false);
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ga2Obj.setPlace1(GoogleAnalytics2.Place1.TOP);
    }

    @Override
    public void dismiss() {
       	 try{
       		Activity activity = this.getActivity();	 		
       	 	// As in ProgressDialogFragment, dismissal is skipped without a live host or a showing
       	 	// dialog, and exceptions are caught and dropped.
       	 	if (activity == null || activity.isDestroyed() || activity.isFinishing())
       	 		return;
       	 	if (alertDialog == null || !alertDialog.isShowing() )
       	 		return;
     		super.dismiss();
       	 }catch(Exception e){
       	 }
    }
}
