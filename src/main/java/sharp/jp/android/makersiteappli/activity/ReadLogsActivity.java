/*
 * Asks the user to consent to log reading. Agreeing stores true and calls
 * LogManagerUtils.addStatsdConfig, cancelling stores false, and both close the screen with a fade.
 */
package sharp.jp.android.makersiteappli.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class ReadLogsActivity extends AppCompatActivity {
    public static final String LOG_TAG = "ReadLogsActivity";
    private FrameLayout mProgress;
    private final static Boolean READ_LOGS_AGREE = true;
    private final static Boolean READ_LOGS_REJECT = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_logs_activity);
        mProgress = findViewById(R.id.main_progress);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are assigned on every resume. Each assignment replaces the previous one,
        // so a click is handled once.
        findViewById(R.id.btn_readlogs_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.saveReadLogsConsentState(getApplicationContext(), READ_LOGS_AGREE);
                LogManagerUtils.addStatsdConfig(getApplicationContext());
                finish();
            }
        });

        findViewById(R.id.btn_readlogs_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceUtils.saveReadLogsConsentState(getApplicationContext(), READ_LOGS_REJECT);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Shows the progress overlay while the activity closes. Both buttons end here, so
        // mProgress must already be set, which onCreate does.
        mProgress.setVisibility(View.VISIBLE);
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
