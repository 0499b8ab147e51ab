/*
 * Builds a full-screen, untitled welcome dialog that asks the user to accept the usage terms, and
 * its buttons drive the host Launcher. The layout depends on the screen width in dp, and the title
 * depends on whether an agreement flag is already stored. A link opens the terms either as
 * EulaActivity or as a Launcher dialog. Agreeing stores the agreement flags, schedules the
 * new-contents check, and then either opens UsageStatsActivity for a result or finishes the
 * launcher; closing or cancelling asks the Launcher to confirm ending the app.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.EulaActivity;
import sharp.jp.android.makersiteappli.activity.Launcher;
import sharp.jp.android.makersiteappli.activity.UsageStatsActivity;
import sharp.jp.android.makersiteappli.utils.AlarmUtils;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;
import sharp.jp.android.makersiteappli.utils.StoringLogUtils;

/**
 * ＜概要＞
 * 利用規約への同意を求めるウェルカムダイアログのフラグメントクラスです。
 */
public class WelcomDialogFragment extends DialogFragment {

    public static final String LOG_TAG = WelcomDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.PreferenceFragment);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int LayoutId;
        Activity activity = getActivity();
        if (null != activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            final float scale = activity.getResources().getDisplayMetrics().density;
            // Width in dp is pixels divided by density: 1080 px at 3.0 gives 360 and the plain
            // layout, while 1080 px at 3.5 gives about 308 and the scrolling layout. With no
            // activity, the scrolling layout is used.
            if( (size.x / scale) >= 360.0F){
                LayoutId = R.layout.welcom_dialog;
            } else {
                LayoutId = R.layout.welcom_dialog_scroll;
            }
        } else {
            LayoutId = R.layout.welcom_dialog_scroll;
        }
        dialog.setContentView(LayoutId);
        // A transparent background and a match-parent window let the layout fill the whole screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView welcomeTitle = (TextView)dialog.findViewById(R.id.welcome_title);
        // The title is set only when the chosen layout contains a welcome_title view.
        if(welcomeTitle != null){
            // Either stored agreement flag selects the alternate title.
            if(PreferenceUtils.getEulaKey(getContext()) || PreferenceUtils.getEulaMyAQUOSKey(getContext())){
                welcomeTitle.setText(getString(R.string.welcome_title_eula));
            }else {
                welcomeTitle.setText(getString(R.string.welcome_title));
            }
        }

        /* Underline the link */
        String stringUpbar = getResources().getString(R.string.welcome_link_policy);
        SpannableString spanUpBar = new SpannableString(stringUpbar);
        // Underlines the whole link text.
        spanUpBar.setSpan(new UnderlineSpan(), 0, stringUpbar.length(), 0);
        TextView textLinkEula = (TextView)dialog.findViewById(R.id.text_link_eula);
        textLinkEula.setText(spanUpBar);

        /* Link to eula */
        dialog.findViewById(R.id.link_eula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity act = getActivity();
                if(null != act) {
                    // When CommonUtils.isSorHigher() is true, the terms open as EulaActivity with
                    // no transition animation. Otherwise the host must be a Launcher, which shows
                    // its own terms dialog.
                    if(CommonUtils.isSorHigher()){
                        Intent intent = new Intent(getContext(),EulaActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0,0);
                    }else{
                        ((Launcher) act).showDialog(Launcher.UI_EULA_DIALOG);
                    }
                }
            }
        });
        Button closeWelcome = (Button)dialog.findViewById(R.id.btn_cancel);
        closeWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not run onCancel, so onCancel is called directly to show the
                // end-app confirmation; the hide flag ends up saved twice.
                dialog.dismiss();
                onCancel(dialog);
                final Context context = getContext();
                if (context != null) {
                    PreferenceUtils.saveCheckHideForShshowInfo(context, true);
                }
            }
        });

        Button btnAgree = (Button)dialog.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if(context != null) {
                    PreferenceUtils.widgetEulaKey(context,true);
                    PreferenceUtils.storeEulaKey(context, true);
                    // Checked before this flag is stored below, so the agreement is logged only
                    // when the key was not yet true.
                    if(!PreferenceUtils.getEulaMyAQUOSKey(context)){                        
                        StoringLogUtils.storingAgreeLicense(context);
                    }
                    PreferenceUtils.storeEulaMyAQUOSKey(context,true);
                    PreferenceUtils.savelastTermUpdate(context,"");
                }
                dialog.dismiss();
                // With a null context the alarm and flags are skipped, but the dialog still closes
                // and the Launcher step still runs.
                if(null != context) {
                    PreferenceUtils.saveCheckNewContentsConfig(context, true);
                    AlarmUtils.setCheckNewContentsAlarm(context);
                    PreferenceUtils.saveCheckHideForShshowInfo(context, true);
                }
                // When CommonUtils.isMorHigher() is true, the Launcher starts UsageStatsActivity
                // with request code 1002; otherwise it calls finishLauncher(true).
                if (CommonUtils.isMorHigher()) {

                    Intent intent = new Intent(context, UsageStatsActivity.class);
                    ((Launcher) getActivity()).startActivityForResult(intent, 1002);
                } else {
                    ((Launcher) getActivity()).finishLauncher(true);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs both for back-key cancels and for the close button, and needs a Launcher host to
        // show the end-app confirmation.
        super.onCancel(dialog);
        Activity activity = this.getActivity();
        if (activity != null) {
            ((Launcher)activity).showEndAppConfirm(Launcher.UI_AGREE_TYPE_FIRST);
        }
        final Context context = getContext();
        if(context != null) {
            PreferenceUtils.saveCheckHideForShshowInfo(context, true);
        }
    }
}
