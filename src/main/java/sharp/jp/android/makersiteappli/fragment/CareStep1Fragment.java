/*
 * First page of the care steps: it inflates its layout and, when the start button is pressed,
 * calls startMovieRecorder on the hosting CareStepActivity.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.CareStepActivity;

/**
 * Step 1. It explains the recording and starts the video capture.
 */
public class CareStep1Fragment extends Fragment {

    public static CareStep1Fragment newInstance() {
        return new CareStep1Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(R.layout.fragment_care_step1, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The click handler casts getActivity to CareStepActivity, so this fragment must be hosted
        // by that activity.
        super.onViewCreated(view, savedInstanceState);

        // 動画撮影開始
        view.findViewById(R.id.btn_start_movie).setOnClickListener(
                v -> ((CareStepActivity) getActivity()).startMovieRecorder());
    }
}
