/*
 * Final screen of the care steps: it shows its layout, puts the optional dbg extra into the result
 * text and closes on the close button.
 */
package sharp.jp.android.makersiteappli.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import sharp.jp.android.makersiteappli.R;

/**
 * ケアシーケンス完了画面のアクティビティ<br>
 * <br>
 * デバッグ用メッセージ(extra "dbg")があれば併せて表示します<br>
 */
public class CareCompleteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_complete);

        String debugMessage = getIntent().getStringExtra("dbg");
        if (debugMessage != null) {
            ((TextView) findViewById(R.id.result)).setText(debugMessage);
        }

        // finish returns to whatever screen started this one.
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }
}
