/*
 * Final upload step of a care plan: prefilled fields show the endpoint, the token passed in
 * arguments, the action, the device IMEI and the model. The upload button opens the chosen movie
 * and image through the content resolver, registers the client certificate and calls
 * sendCarePlanData; its callback moves the CareStepActivity to the question step on result 0 or
 * shows a send error. When a movie URI was passed, a VideoView plays it on tap and the two
 * read-only file fields show the file name, sizes and duration. getArguments() must not be null,
 * since it is dereferenced without a check.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.CareStepActivity;
import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.ServerConnectionUtils;

public class CareStep3Fragment extends Fragment {
    private static final String LOG_TAG = "CareStep3Fragment";

    ProgressDialog mProgressDialog;
    Button mUploadImeiButton;

    /**
     * Layout ids in the same order as the index constants below, so mEditText[URL] through
     * mEditText[FILE2] line up with them.
     */
    int[] EDIT_IDS = {R.id.url, R.id.token, R.id.action, R.id.imei, R.id.model, R.id.file, R.id.file2};

    final int URL = 0;
    final int TOKEN = 1;
    final int ACTION = 2;
    final int IMEI = 3;
    final int MODEL = 4;
    final int FILE = 5;
    final int FILE2 = 6;
    EditText[] mEditText = new EditText[EDIT_IDS.length];

    public static CareStep3Fragment newInstance() {
        return new CareStep3Fragment();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_care_step3,
                container, false);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting waits until the scroll view is laid out, then scrolls it to the top; the touch
        // listener returns true for every event, so the user cannot scroll it.
        view.findViewById(R.id.scroll).post(() -> {
            view.findViewById(R.id.scroll).scrollTo(0,0);
            view.findViewById(R.id.scroll).setOnTouchListener((v, event) -> true);
        });

        for (int i = 0; i < EDIT_IDS.length; i++) {
            mEditText[i] = (EditText) view.findViewById(EDIT_IDS[i]);
        }

        mEditText[URL].setText(ServerConnectionUtils.ANSIN_PLAN_URL);
        mEditText[TOKEN].setText(getArguments().getString("TOKEN"));
        mEditText[ACTION].setText("upload");
        // When getIMEI returns null, a fixed string of digits is shown instead, so the non-empty
        // IMEI check below still passes.
        mEditText[IMEI].setText(
                (CommonUtils.getIMEI(getContext()) == null) ?
                        "999999999999999" :
                        CommonUtils.getIMEI(getContext()));
        mEditText[MODEL].setText(Build.MODEL);
        // The two file fields are display only; they are filled in below when a movie URI exists.
        mEditText[FILE].setEnabled(false);
        mEditText[FILE2].setEnabled(false);

        mUploadImeiButton = (Button) view.findViewById(R.id.btn_upload_imei);
        mUploadImeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read from the fields at click time, so any edits the user made to the
                // prefilled text are what get sent.
                String url = mEditText[URL].getText().toString();
                String token = mEditText[TOKEN].getText().toString();
                String action = mEditText[ACTION].getText().toString();
                String imei = mEditText[IMEI].getText().toString();
                String model = mEditText[MODEL].getText().toString();

                CommonUtils.logDebug(LOG_TAG, "url = :" + url);
                // Only whether a token is present is logged, never its value.
                CommonUtils.logDebug(LOG_TAG, "token = :" + (token.isEmpty() ? "" : "****"));
                CommonUtils.logDebug(LOG_TAG, "action = :" + action);
                CommonUtils.logDebug(LOG_TAG, "imei = :" + imei);
                CommonUtils.logDebug(LOG_TAG, "model = :" + model);

                // Sending needs a non-empty model and IMEI; otherwise the activity shows its
                // cannot-send dialog and nothing is uploaded.
                if ((model != null) && (imei != null) &&
                        !model.isEmpty() && !imei.isEmpty()) {


                    mProgressDialog = ProgressDialog.show(getContext(), "",
                            getString(R.string.CARE_PROGRESS));

                    boolean ret = false;
                    try {
                        String fileUri = getArguments().getString("URI");

                        // The movie stream is optional and stays null without a "URI" argument,
                        // while the image stream is always opened from "IMAGE_URI".
                        InputStream movieInputStream = null;
                        if (fileUri != null) {
                            movieInputStream = getActivity().getContentResolver().openInputStream(
                                    Uri.parse(fileUri));
                        }

                        InputStream imageInputStream = getActivity().getContentResolver().openInputStream(
                                Uri.parse(getArguments().getString("IMAGE_URI")));

                        // The client certificate is registered before each send.
                        ServerConnectionUtils.registerClientCert(getContext());

                        String fileName = getArguments().getString("NAME");
                        // The returned flag tells whether the request was accepted; the callback
                        // later reports the server result, where an Integer result of 0 leads to
                        // the question step and any other value shows the send error and writes
                        // the error code and message into the result field.
                        ret = GalapagosApplication.mGalapagosService.sendCarePlanData(
                                url,
                                token,
                                action,
                                imei,
                                model,
                                movieInputStream,
                                imageInputStream,
                                fileName,
                                result -> {
                                    String content = "ErrorCode = " + result.getErrorCode() +
                                            "\nErrorMsg = " + result.getErrorMsg();
                                    CommonUtils.logDebug(LOG_TAG, "ErrorCode = :" + result.getErrorCode());
                                    CommonUtils.logDebug(LOG_TAG, "ErrorMsg = :" + result.getErrorMsg());
                                    mProgressDialog.cancel();

                                    if (((Integer) result.getResult()) == 0) {
                                        ((CareStepActivity) getActivity()).transitionStepQuestion();
                                    } else {
                                        ((CareStepActivity) getActivity()).showSendErrorDialog();
                                        ((EditText) view.findViewById(R.id.result)).setText(content);
                                    }
                                });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mProgressDialog.cancel();
                    }

                    // A send that was not accepted, or never started, shows the error dialog and a
                    // failure note in the result field.
                    if (!ret) {
                        mProgressDialog.cancel();
                        ((CareStepActivity) getActivity()).showSendErrorDialog();
                        ((EditText) view.findViewById(R.id.result)).setText("Failed: Not sended CarePlan data.");
                    }
                } else {
                    ((CareStepActivity) getActivity()).showCantSendErrorDialog();
                }
            }
        });

        // The preview and file details exist only when a movie URI was passed.
        if (getArguments().containsKey("URI")) {
            final VideoView vv = (VideoView) view.findViewById(R.id.video_test);
            Uri fileUri = Uri.parse(getArguments().getString("URI"));

            vv.setVideoURI(fileUri);

            // Tapping hides the status overlay and plays the movie; on completion the overlay is
            // shown again.
            vv.setOnClickListener(v -> {
                view.findViewById(R.id.video_status).setVisibility(View.GONE);
                vv.start();
            });

            vv.setOnCompletionListener(mp -> view.findViewById(R.id.video_status).setVisibility(View.VISIBLE));

            InputStream movieInputStream = null;
            try {
                movieInputStream = getActivity().getContentResolver().openInputStream(fileUri);

                // The size shown is the byte count that InputStream.available() reports, and the
                // duration comes from the "DURATION" argument in milliseconds.
                mEditText[FILE].setText("ファイル名：" + getArguments().getString("NAME") +
                        "\nファイルサイズ：" + movieInputStream.available() + "byte" +
                        "\n再生時間:" + getArguments().getInt("DURATION") + "ms");

                InputStream getScaledBitmap = getActivity().getContentResolver().openInputStream(
                        Uri.parse(getArguments().getString("IMAGE_URI")));

                mEditText[FILE2].setText("ファイルサイズ：" + getScaledBitmap.available() + "byte");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The movie stream opened here for its size is closed whether or not reading
                // succeeded.
                if (movieInputStream != null) {
                    try {
                        movieInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
