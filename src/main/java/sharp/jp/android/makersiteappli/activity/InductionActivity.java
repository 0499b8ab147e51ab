/*
 * Shows an InductionFragment in the induction_fragment container and keeps the content id, video
 * id and content type taken from the launching Intent, which the getters expose afterwards.
 * IntentBuilder makes the launch Intent with the single-top flag.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.fragment.InductionFragment;
import sharp.jp.android.makersiteappli.models.DialogManager;

/**
 * InductionActivity
 */
public class InductionActivity extends AppCompatActivity {

    /**
     * The empty default is replaced in onCreate by getStringExtra, which gives null when the extra
     * is absent.
     */
    private String mContentId = "";
    private String mVideoId = "";
    private int mContentType;
    private static final String LOG_TAG = "InductionActivity";

    public DialogManager mDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.induction_main);

        if (mDialogManager == null) {
            mDialogManager = DialogManager.prepareSingleton(this);
        }

        Intent intent = getIntent();

        mContentId = intent.getStringExtra("Content id");
        mVideoId = intent.getStringExtra("Video ID");
        // 13 is used when the Intent has no "Content type" extra.
        mContentType = intent.getIntExtra("Content type", 13);
        // After recreation the fragment manager restores the existing fragment, so adding one only
        // on a fresh start keeps a second InductionFragment from replacing it.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, InductionFragment.class.getName());
            getSupportFragmentManager().beginTransaction().replace(R.id.induction_fragment, fragment).commit();
        }
    }

    /**
     * Holds what onCreate read, so it is only meaningful after onCreate.
     */
    public String getContentId() {
        return mContentId;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public int getContentType() {
        return mContentType;
    }

    /**
     * InductionActivity.IntentBuilderファクトリークラス
     */
    public static class IntentBuilder {

        private final Context mContext;

        /**
         * コンストラクタ
         */
        public IntentBuilder(Context context) {
            mContext = context;
        }

        /**
         * InductionActivityのIntent作成
         */
        public Intent build() {
            // build adds no extras, so callers must put the "Content id", "Video ID" and "Content
            // type" extras on the returned Intent themselves.
            final Intent intent = new Intent(mContext, InductionActivity.class);
            // If an InductionActivity is already at the top of the task, that instance gets the
            // Intent through onNewIntent and no new one is created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }
    }

}
