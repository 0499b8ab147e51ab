/*
 * Questionnaire step of the care plan: eleven checkboxes and a free-text field are sent with the
 * device IMEI through sendCarePlanQuestionnaire after the client certificate is registered. A
 * progress dialog covers the request; the callback closes it and either moves the CareStepActivity
 * to the completion step with the error code and message text, or shows the send error dialog.
 * Touching the scroll area hides the soft keyboard.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.CareStepActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

public class CareStepQuestionFragment extends Fragment {
    private static final String LOG_TAG = "CareStepQuestionFragment";

    EditText mEditText;
    ProgressDialog mProgressDialog;

    /**
     * Array order gives each box its answer number: the box at index i is reported as i + 1, so q1
     * is 1 and q11 is 11.
     */
    int[] CHECKBOX_IDS = {R.id.q1, R.id.q2, R.id.q3, R.id.q4, R.id.q5, R.id.q6, R.id.q7, R.id.q8, R.id.q9, R.id.q10, R.id.q11};
    CheckBox[] checkbox = new CheckBox[CHECKBOX_IDS.length];

    public static CareStepQuestionFragment newInstance() {
        return new CareStepQuestionFragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_care_step_question,
                container, false);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ScrollView scrollView = ((ScrollView)view.findViewById(R.id.scroll));
        mEditText = view.findViewById(R.id.edittext_other);
        for (int i = 0; i < CHECKBOX_IDS.length; i++) {
            checkbox[i] = view.findViewById(CHECKBOX_IDS[i]);
        }

        // Returns false so the scroll view still handles the touch after the keyboard is hidden.
        scrollView.setOnTouchListener((v, event) -> {
            InputMethodManager inm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inm != null) {
                inm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        });

        view.findViewById(R.id.send_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before sending and is cancelled by the callback or by the
                // failure branch below.
                mProgressDialog = ProgressDialog.show(getContext(), "",
                        getString(R.string.CARE_PROGRESS));

                boolean ret = false;
                StringBuilder answerID = new StringBuilder();

                // Checking boxes 1, 3 and 5 builds "1 3 5 ", which trim and replace turn into
                // "1,3,5"; with no box checked the ids are an empty string.
                for (int i = 0; i < CHECKBOX_IDS.length; i++) {
                    if (checkbox[i].isChecked()) {
                        answerID.append((i + 1)).append(" ");
                    }
                }

                String otherText = mEditText.getText().toString();
                String checkedIds = answerID.toString().trim().replace(" ", ",");

                // The client certificate is registered before each send, as in the upload step.
                ServerConnectionUtils.registerClientCert(getContext());

                ret = GalapagosApplication.mGalapagosService.sendCarePlanQuestionnaire(
                        CommonUtils.getIMEI(getContext()),
                        checkedIds,
                        otherText,
                        result -> {
                            // The screen was left while the request was pending.
                            if (getActivity() == null) {
                                return;
                            }
                            String content = "ErrorCode = " + result.getErrorCode() +
                                    "\nErrorMsg = " + result.getErrorMsg();
                            CommonUtils.logDebug(LOG_TAG, "ErrorCode = :" + result.getErrorCode());
                            CommonUtils.logDebug(LOG_TAG, "ErrorMsg = :" + result.getErrorMsg());
                            mProgressDialog.cancel();

                            // Only an Integer result of 0 counts as success; the
                            // ErrorCode/ErrorMsg text is passed on to the completion step.
                            if (((Integer) result.getResult()) == 0) {
                                ((CareStepActivity) getActivity()).transitionStepComplete(content);
                            } else {
                                ((CareStepActivity) getActivity()).showSendErrorDialog();
                            }
                        });

                // When the request is not accepted, the dialog is closed here and the send error
                // dialog is shown, since no callback result arrives to do it.
                if (!ret) {
                    mProgressDialog.cancel();
                    ((CareStepActivity) getActivity()).showSendErrorDialog();
                }
            }
        });
    }
}
