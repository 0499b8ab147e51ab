/*
 * Shows a splash layout for DELAY_MILLIS and then moves on. Normally it opens TopActivity with a
 * copy of the launching intent; when started with EXT_BOOT_FROM_EULA set to true, it instead
 * returns RESULT_OK to its caller. The delayed step runs on the main looper through handler and
 * runnable. releaseHandler cancels it on pause or stop, and onPause also finishes the activity, so
 * leaving before the delay ends closes the splash without moving on.
 */
package sharp.jp.android.makersiteappli.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import sharp.jp.android.makersiteappli.R;

public class SplashActivity extends AppCompatActivity {
    public static final String LOG_TAG = "SplashActivity";
    /**
     * One second between onCreate and the delayed step.
     */
    private static final long DELAY_MILLIS = 1000L;
    private Handler handler;
    private Runnable runnable;
    /**
     * Intent extra that selects the return-a-result path instead of opening TopActivity.
     */
    public final static String EXT_BOOT_FROM_EULA = "ext_boot_from_eula";

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // スプラッシュ表示済みのフラグを設定
        GalapagosApplication.mDisplayedSplash = true;
        setContentView(R.layout.activity_splash);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // The handler is bound to the main looper, so the runnable can start activities and finish
        // this one.
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!getIntent().getBooleanExtra(EXT_BOOT_FROM_EULA, false)) {
                    // The clone keeps the launch intent's action, data and extras, and only the
                    // target class changes to TopActivity.
                    Intent intent = (Intent)getIntent().clone();
                    intent.setClass(getApplicationContext(), TopActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with an empty intent.
                    setResult(RESULT_OK, intent);
                }

                finish();
                // The fade animation is applied to the finish, matching the fade used on entry.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
        handler.postDelayed(runnable, DELAY_MILLIS);
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();

        // The pending step is cancelled before finishing, so it cannot start TopActivity after the
        // user has left.
        releaseHandler();

        // Backgrounding the splash ends it instead of leaving it to resume later without a
        // scheduled step.
        if(!isFinishing()){
            finish();
        }
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
        releaseHandler();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ハンドラーの解放
     */
    private void releaseHandler() {
        // Clearing both fields makes a second call a no-op, for example onStop running after
        // onPause has already released them.
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }
}
