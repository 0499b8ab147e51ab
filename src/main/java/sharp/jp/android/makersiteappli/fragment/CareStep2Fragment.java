/*
 * Second page of the care steps: it prepares a VideoView from the EXTRA_URI argument, if there is
 * one, and its button asks the hosting CareStepActivity to start the photo capture. Like step 1,
 * it must be hosted by CareStepActivity because of the cast.
 */
package sharp.jp.android.makersiteappli.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.activity.CareStepActivity;

/**
 * Step 2. It previews the recorded video and starts the photo capture.
 */
public class CareStep2Fragment extends Fragment {

    public static CareStep2Fragment newInstance() {
        return new CareStep2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_care_step2, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 撮影した動画のプレビュー
        if (getArguments() != null && getArguments().containsKey(CareStepActivity.EXTRA_URI)) {
            // Playback is not started here; a tap on the video starts it. Without the argument the
            // view stays empty.
            final VideoView vv = (VideoView) view.findViewById(R.id.video_test);
            // The URI travels as a string argument, so it is parsed back into a Uri here.
            vv.setVideoURI(Uri.parse(getArguments().getString(CareStepActivity.EXTRA_URI)));
            vv.setOnClickListener(v -> vv.start());
        }

        // 写真撮影開始
        view.findViewById(R.id.btn_start_image).setOnClickListener(
                v -> ((CareStepActivity) getActivity()).startImageCapture());
    }
}
