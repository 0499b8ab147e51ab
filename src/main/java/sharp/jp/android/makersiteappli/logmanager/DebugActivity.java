/*
 * Runs a developer screen for the log-collection library that reads, generates, uploads and
 * deletes log data and inspects the upload workers. On product devices onCreate finishes before
 * any layout is set, so nothing below runs there. Most buttons act on the day chosen through
 * getDaysAgo, which reads the days-ago field shared by the arrow buttons, the upload button and
 * updateDisplay. Results go to the single mResultArea text view, which each action overwrites.
 * DebugReceiver lets adb broadcasts trigger similar actions, but it is registered in onResume and
 * unregistered in onPause, so it only reacts while the screen is in the foreground.
 */
package sharp.jp.android.makersiteappli.logmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.WorkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.R;
import sharp.jp.android.makersiteappli.logmanager.database.LogDataModel;
import sharp.jp.android.makersiteappli.logmanager.database.LogDbOpenHelper;
import sharp.jp.android.makersiteappli.logmanager.database.dto.PreferenceDTO;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.eps.EpsAccessUtil;
import sharp.jp.android.makersiteappli.logmanager.loginfo.LogInfoManager;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.CalendarUtils;
import sharp.jp.android.makersiteappli.logmanager.utils.GetOtherAppInfoUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.GetOtherUsageStatusUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.LogCollector;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.logmanager.utils.UsageStatsUtil;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorker2nd;
import sharp.jp.android.makersiteappli.logmanager.worker.LogUploadWorkerRetry;
import sharp.jp.android.makersiteappli.logmanager.worker.UploadAws;
import sharp.jp.android.makersiteappli.logmanager.worker.Uploader;

/**
 * ログ収集用ライブラリのデバッグ用アクティビティです
 *
 * 画面表示中に下記アクションをブロードキャストすると、画面を操作せずにデバッグをすることができます。
 * 1.リトライworker、次回workerのcycleを変更します。
 *   adb shell am broadcast -a "sharp.jp.android.makersiteappli.addlog.debug_change_worker_cycle" --ei "EXTRA_DELAY" 30 --ei "EXTRA_PERIOD" 30
 *    nnn分ごとにWorkerを実行 --ei  "EXTRA_PERIOD" nnn (15未満は15)
 *    リトライworker nnn分後 --ei  "EXTRA_DELAY" nnn
 *
 * 2.ダミーデータ生成 (Config.DBGがtrueの時のみ)
 *   adb shell am broadcast -a "sharp.jp.android.makersiteappli.addlog.debug_add"
 *   必要に応じて--ei "EXTRA_COUNT" xx でxx分のダミーデータ生成
 *
 * 3.ログの中身 (Config.DBGがtrueの時のみ)
 *   --ei DAYS_AGO xの時は、x日前の、logcatにjsonを出力するコマンド
 *   adb shell am broadcast -a "sharp.jp.android.makersiteappli.addlog.debug_dump" --ei DAYS_AGO 1
 *
 */
public class DebugActivity extends AppCompatActivity {
    private static final String TAG = "DebugActivity";
    /**
     * Created while the activity is constructed on the main thread, so the delayed Runnables
     * posted through it run on the UI thread and may touch views directly.
     */
    Handler mHandler = new Handler();
    /**
     * Shared output area: nearly every action replaces its whole text, and updateDisplay also sets
     * its colour, which other actions keep unless they reset it themselves.
     */
    TextView mResultArea;
    /**
     * Days-ago input read by getDaysAgo; the arrow buttons write back into it, so it is both the
     * input and the current position.
     */
    EditText mDaysAgoView;

    /**
     * Action handled by DebugReceiver to override Config.WORK_CYCLE_MINUTE and
     * Config.WORK_DELAY_MINUTE, with values in minutes taken from EXTRA_PERIOD and EXTRA_DELAY.
     */
    public static final String ACTION_DEBUG_CHANGE_WORKER_CYCLE = "sharp.jp.android.makersiteappli.addlog.debug_change_worker_cycle";
    public static final String EXTRA_DELAY = "EXTRA_DELAY";
    public static final String EXTRA_PERIOD = "EXTRA_PERIOD";


    /**
     * Adds generated test rows through LogDataModel.rundumTestDataSet, with EXTRA_COUNT as its
     * second argument; ignored unless Config.DBG is true.
     */
    public static final String ACTION_DEBUG_ADD = "sharp.jp.android.makersiteappli.addlog.debug_add";
    public static final String EXTRA_COUNT = "EXTRA_COUNT";

    /**
     * Writes the indented JSON for the day given by EXTRA_DAYS_AGO to the log; the extra's key is
     * DAYS_AGO, without the EXTRA_ prefix.
     */
    public static final String ACTION_DEBUG_DUMP = "sharp.jp.android.makersiteappli.addlog.debug_dump";
    public static final String EXTRA_DAYS_AGO = "DAYS_AGO";

    /**
     * A single receiver instance, so the object passed to registerReceiver is the same one
     * unregisterReceiver removes; a fresh instance there would not match the registration.
     */
    DebugReceiver mDebugReceiver = new DebugReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config.Log(TAG, "onCreate start build=release"
                + " isProduct=" + Config.isProductDevice());

        // Returning right after finish() skips setContentView and every listener. Because the
        // activity finishes inside onCreate, the lifecycle also skips onResume and onPause, so the
        // receiver is never registered on such devices.
        if(Config.isProductDevice()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_debug);
        mResultArea = findViewById(R.id.textview);
        mDaysAgoView = findViewById(R.id.daysago);

        // A tap shows the stored worker history, and a long press writes it to the log instead. In
        // both cases an empty history string is replaced with a fixed message.
        findViewById(R.id.worker_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String history = LogPreferenceUtil.getWorkerHistory(getApplicationContext());
                if(history.isEmpty()) {
                    history = "ヒストリーがありません";
                }
                mResultArea.setText(history);
            }
        });
        findViewById(R.id.worker_history).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String history = LogPreferenceUtil.getWorkerHistory(getApplicationContext());
                if(history.isEmpty()) {
                    history = "ヒストリーがありません";
                }
                Config.Log(null, history);
                mResultArea.setText("ヒストリーをログに出力しました。");
                return true;
            }
        });

        // Skips the query when offline. Otherwise the device counts as supported only when
        // Config.notSupported() is false and the callback reports supported. For example,
        // supported=true with notSupported()=true still prints the non-supported message. Both raw
        // values are appended for checking.
        findViewById(R.id.check_supported).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!LogManagerUtils.isConnected(getApplicationContext())) {
                    mResultArea.setText("通信不可のため、取得できません");
                    return;
                }
                EpsAccessUtil.isSupportDevice(getApplicationContext(), (supported, supportDevice) -> {
                    boolean jadged = !Config.notSupported() && supported;
                    String message = jadged ? "サポート端末です" : "非サポート端末";
                    message = message + "\n Config.notSupported() = " + Config.notSupported() + "\n supported = " + supported;
                    mResultArea.setText(message);
                });
                // Shown while the result is pending; the callback's setText replaces it when the
                // answer arrives.
                mResultArea.setText("取得中");
            }
        });

        // Cancels only LogUploadWorker, then re-runs the status button one second later, so the
        // report reflects the cancellation rather than the state at the moment of the click.
        findViewById(R.id.del_worker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUploadWorker.cancelWorker(getApplicationContext());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.alive).callOnClick();
                    }
                }, 1000);
            }
        });

        findViewById(R.id.show_pref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dumpString = LogPreferenceUtil.getDump(getApplicationContext());
                mResultArea.setText(dumpString);
            }
        });

        // The arrows move the selected day by one and redraw. No bound is applied, so the value
        // can go negative; for example, 0 with the left arrow gives -1, which is passed unchanged
        // to every getDaysAgo caller.
        findViewById(R.id.go_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adjust = getDaysAgo();
                adjust--;
                mDaysAgoView.setText("" + adjust);
                updateDisplay();
            }
        });
        findViewById(R.id.go_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adjust = getDaysAgo();
                adjust++;
                mDaysAgoView.setText("" + adjust);
                updateDisplay();
            }
        });
        // When checked, the button area is set to GONE, which also frees its layout space;
        // unchecked shows it again. The soft keyboard is hidden first in both cases.
        ToggleButton toggleButton = findViewById(R.id.open_close);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                InputMethodManager manager = (InputMethodManager)compoundButton.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(compoundButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if(isChecked) {
                    findViewById(R.id.btn_area).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.btn_area).setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts every collector through LogCollector.startAll with a new LogDataModel. Nothing is
        // displayed here, so the results have to be checked with the other buttons.
        findViewById(R.id.do_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDataModel model = new LogDataModel(getApplicationContext());
                LogCollector.startAll(getApplicationContext(), model);
            }
        });
        // Starts an upload right away through Uploader, with false as its second argument, instead
        // of waiting for a scheduled worker.
        findViewById(R.id.do_hakka).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDataModel model = new LogDataModel(getApplicationContext());
                Uploader uploader = new Uploader(getApplicationContext(), false);
                uploader.startUpload();
            }
        });
        findViewById(R.id.advId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogManagerUtils.getAdvertizeId(getApplicationContext());
                // The id is not taken from the call's return value. The text is read from
                // LogPreferenceUtil 500 ms later, so it shows whatever is stored there at that
                // moment.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mResultArea.setText("AdvertiseId = "
                        + LogPreferenceUtil.getAdvertiseId(getApplicationContext()));
                    }
                }, 500);
            }
        });

        // A long press adds test data whose amount depends on the days-ago field. Above 10 the
        // field is passed as the count; for example, 15 calls rundumTestDataSet(context, 15, 10).
        // At 10 or below, a fixed count of 100 with 20 as the third argument is used.
        findViewById(R.id.add).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LogDataModel model = new LogDataModel(getApplicationContext());
                boolean loglengthEnable = (getDaysAgo() > 10) ? true : false;
                if(loglengthEnable) {
                    model.rundumTestDataSet(getApplicationContext(), getDaysAgo(), 10);
                    mResultArea.setText(getDaysAgo() + "個のランダムなログデータを追加しました。");
                } else {
                    int productCount = 100;//決め打ち
                    model.rundumTestDataSet(getApplicationContext(), productCount, 20);
                    mResultArea.setText("21日前までのランダムなログデータを追加しました。");
                }
                return false;
            }
        });
        // A plain tap always adds data with 10 and 10, independent of the days-ago field.
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDataModel model = new LogDataModel(getApplicationContext());

                model.rundumTestDataSet(getApplicationContext(), 10, 10);
            }
        });

        // Builds a report on four scheduled workers: the 23-hour LogUploadWorker with its
        // WorkInfo, the LogUploadWorker2nd entries for today and tomorrow looked up by tag, and
        // LogUploadWorkerRetry. Other buttons trigger this one through callOnClick to refresh the
        // report.
        findViewById(R.id.alive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isWorkerAlive = LogUploadWorker.isExist(getApplicationContext());
                StringBuilder sb = new StringBuilder();
                sb.append("●23時間Worker\n");
                if (isWorkerAlive) {
                    WorkInfo workInfo = LogUploadWorker.getWorkInfo(getApplicationContext());
                    if (workInfo != null) {
                        // Commas in WorkInfo.toString() are turned into line breaks so each field
                        // appears on its own line.
                        sb.append("Workerは登録されています(^^"
                                + "\n" + workInfo.toString().replace(",", "\n"));
                    } else {
                        sb.append("WorkInfo が nullです");
                    }
                } else {
                    sb.append("Workerは登録されていません(´；ω；`)ｳｯ");
                }
                sb.append("\n\n");
                sb.append("●送信Worker(今日)\n");
                boolean isWorker2ndAliveToday = LogUploadWorker2nd.isExist(getApplicationContext(), LogUploadWorker2nd.getWorkerTag(LogUploadWorker2nd.FireDay.TODAY));
                sb.append((isWorker2ndAliveToday) ? "Workerは登録されています" : "Workerは登録されていません");
                sb.append("\n\n");
                sb.append("●送信Worker(明日)\n");
                // The variable is reused for tomorrow's tag; today's result has already been
                // appended.
                isWorker2ndAliveToday = LogUploadWorker2nd.isExist(getApplicationContext(), LogUploadWorker2nd.getWorkerTag(LogUploadWorker2nd.FireDay.TOMORROW));
                sb.append((isWorker2ndAliveToday) ? "Workerは登録されています" : "Workerは登録されていません");

                sb.append("\n\n");
                sb.append("●再送信Worker\n");
                boolean isWorkerRetryOneTime = LogUploadWorkerRetry.isExist(getApplicationContext());
                sb.append((isWorkerRetryOneTime) ? "Workerは登録されています" : "Workerは登録されていません");
                mResultArea.setText(sb.toString());
            }
        });

        // Sends the licence-off broadcast to AddLogReciever. sendBroadcast returns before the
        // receiver runs, so the status report is refreshed one second later instead of right away.
        findViewById(R.id.licenceoff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                licence(view.getContext(), false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.alive).callOnClick();
                    }
                }, 1000);
            }
        });

        findViewById(R.id.licenceon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consent is broadcast before the licence-on broadcast, and both go to
                // AddLogReciever in that order.
                pressConsent(view.getContext());
                licence(view.getContext(), true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.alive).callOnClick();
                    }
                }, 1000);
            }
        });

        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDisplay();
            }
        });

        // Marks the selected day as uploaded through dbHelper.uploaded, then redraws so the text
        // turns green if the entry now counts as uploaded.
        findViewById(R.id.setuploaded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(getApplicationContext());
                dbHelper.uploaded(getDaysAgo());
                updateDisplay();
            }
        });

        // Lists every date from getFirstLevelDates with its age in days and its upload state. A
        // date counts as uploaded when it is absent from getNotUploadedDates; then the stored
        // result and upload time are shown. Otherwise an empty result string shows as not uploaded
        // and a non-empty one as failed with that result. For example, dates {A, B} with
        // not-uploaded {B} gives A with its timestamp and B as not uploaded or failed.
        findViewById(R.id.nonuploadedlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mResultArea.setText("");
                mResultArea.setTextColor(Color.BLACK);
                LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(getApplicationContext());
                Long[] dates = dbHelper.getFirstLevelDates(true);
                Long[] notUploadedDates = dbHelper.getNotUploadedDates(true);
                // Each line is appended by reading back the current text and setting it again, so
                // output builds up in the order of the dates array after the text was cleared
                // above.
                for(int i = 0; i < dates.length; i++) {
                    // Starts as true, so a date is treated as uploaded when getNotUploadedDates
                    // returns an empty array; the inner loop only sets it false on a match and
                    // stops there.
                    boolean aliveTable = true;
                    for(int c = 0; c < notUploadedDates.length; c++) {
                        if(dates[i].equals(notUploadedDates[c])) {
                            aliveTable = false;
                            break;
                        } else {
                            aliveTable = true;
                        }
                    }
                    String err = dbHelper.getUploadedResult(dates[i]);
                    if(aliveTable) {
                        Long timestamp = dbHelper.getUploadedTimestamp(dates[i]);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timestamp);
                        // The pattern prints month/day hour:minute seconds, for example 03/05
                        // 14:07 09.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm ss");

                        mResultArea.setText(mResultArea.getText().toString() + dates[i] + ": " + CalendarUtils.howManyDaysAgo(dates[i]) + "日前 [" + err + ":" + sdf.format(calendar.getTime()) + "]" + "\n");
                    } else {
                        if(err.isEmpty()) {
                            mResultArea.setText(mResultArea.getText().toString() + dates[i] + ": " + CalendarUtils.howManyDaysAgo(dates[i]) + "日前 [未UP] " + "\n");
                        } else {
                            mResultArea.setText(mResultArea.getText().toString() + dates[i] + ": " + CalendarUtils.howManyDaysAgo(dates[i]) + "日前 [失敗] [" + err + "]" + "\n");
                        }
                    }
                    // For today's date, the 0-days label in the accumulated text is replaced with
                    // a marker.
                    if(dates[i].equals(CalendarUtils.getLogCreateTime(0))) {
                        mResultArea.setText(mResultArea.getText().toString().replace("0日前", "■本日■"));
                    }
                }
            }
        });

        // Clears only the database. The delete button below also clears preferences with true and
        // cancels LogUploadWorker.
        findViewById(R.id.delete_db).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(getApplicationContext());
                dbHelper.deleteAll();
                updateDisplay();
                Toast.makeText(DebugActivity.this, "DB削除しました", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(getApplicationContext());
                dbHelper.deleteAll();
                LogPreferenceUtil.delete(getApplicationContext(), true);
                LogUploadWorker.cancelWorker(getApplicationContext());
                updateDisplay();
                Toast.makeText(DebugActivity.this, "全データ削除しました", Toast.LENGTH_SHORT).show();
            }
        });
        // The two preference buttons differ only in the flag passed to LogPreferenceUtil.delete:
        // false here and true in delete_pref.
        findViewById(R.id.delete_bkup_pref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogPreferenceUtil.delete(getApplicationContext(), false);
            }
        });

        findViewById(R.id.delete_pref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogPreferenceUtil.delete(getApplicationContext(), true);
            }
        });
        // Uploads the selected day's JSON directly through UploadAws, using the store and keys
        // from Config, outside the workers. A null from getLogData means there is no data for that
        // day, and only a toast is shown.
        findViewById(R.id.upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogDataModel model = new LogDataModel(getApplicationContext());
                try {
                    // Declared final so the anonymous listener can capture it. The success
                    // callback marks that same day uploaded, even if the field has changed since
                    // the click.
                    final int daysAgo = getDaysAgo();
                    JSONObject jsonObject = model.getLogData(daysAgo);
                    if (jsonObject == null) {
                        Toast.makeText(DebugActivity.this, "送信できるデータがありません", Toast.LENGTH_SHORT).show();
                    } else {
                        UploadAws uploadAws = new UploadAws(getApplicationContext(),
                                Config.AWS_STORE, Config.AWS_ACCESS_KEY, Config.AWS_SECRET_KEY);
                        uploadAws.uploadData(jsonObject.toString(), new UploadAws.OnAwsUploadListener() {
                            @Override
                            public void onSuccess() {
                                LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(getApplicationContext());
                                dbHelper.uploaded(daysAgo);
                            }

                            @Override
                            public void onFailure(Exception ex) {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //他システムの設定情報を収集する:設定情報
        findViewById(R.id.collect_pref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Results are shown and logged under the tags PREF, USAGE and STATS; the usage and
                // stats variants below take the days-ago field as their day argument.
                ArrayList<PreferenceDTO> prefList = GetOtherAppInfoUtil.getPreferenceDatas(getApplicationContext());
                displayList(prefList, "PREF");
            }
        });

        //他システムの設定情報を収集する:Usageデータ(ユーザーの利用状態)
        findViewById(R.id.collect_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<UsageStatusDTO> usageList = GetOtherUsageStatusUtil.getUsageData(getApplicationContext(), getDaysAgo());
                displayList(usageList, "USAGE");
            }
        });

        //アプリ使用履歴, アプリの起動状態(UsageStatus)
        findViewById(R.id.collect_stats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<UsageStatusDTO> statsList = UsageStatsUtil.getUsageStats(getApplicationContext(), getDaysAgo());
                displayList(statsList, "STATS");
            }
        });

        //他システムの設定値取得要求を出す
        findViewById(R.id.request_pref).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the request off the UI thread. A Handler bound to the main looper is
                // created here and passed in, because a plain new Handler() on this worker thread
                // would have no looper.
                new Thread(() -> {
                    LogCollector.sendRequestPreference(getApplicationContext(), new Handler(Looper.getMainLooper()));
                }).start();
            }
        });

        //一時テーブル関連の処理
        //一時保存されているデータを表示させる
        findViewById(R.id.show_temp_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the temporary store through LogInfoManager.toString() without collecting
                // anything.
                LogInfoManager manager = new LogInfoManager(getApplicationContext());
                mResultArea.setText(manager.toString());
            }
        });

        //LogInfoManager を使って他社のプリファレンス値、Usageデータを収集する
        findViewById(R.id.collect_temp_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // displayList replaces the result text on every call. The preference output is
                // therefore copied into temp before the usage call overwrites it, and the two are
                // joined afterwards. saveCollectStatus runs after both collections, before the
                // combined text is shown.
                LogInfoManager manager = new LogInfoManager(getApplicationContext());
                ArrayList<PreferenceDTO> prefList = manager.collectPreference(getApplicationContext());
                displayList(prefList, "TEMP");
                String temp = mResultArea.getText() + "";

                ArrayList<UsageStatusDTO> usageList = manager.collectUsageStatus(getApplicationContext(), getDaysAgo());
                displayList(usageList, "TEMP");
                temp = temp + mResultArea.getText();

                manager.saveCollectStatus();

                mResultArea.setText(temp);
            }
        });

        findViewById(R.id.delete_temp_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the temporary log info from preferences; the display is not refreshed.
                LogPreferenceUtil.removeLogInfo(getApplicationContext());
            }
        });

        // Initial draw for the day in the input field, which is 0 when the field is empty.
        updateDisplay();
    }

    /**
     * 何日前かを取得する(未入力の時は0)
     * @return 何日前か
     */
    private int getDaysAgo() {
        String daysAgoStr =  mDaysAgoView.getText().toString();
        // Empty text counts as 0; for example, "" gives 0 and "3" gives 3. Any other non-integer
        // text makes Integer.valueOf throw NumberFormatException, which is not caught here, so
        // every caller depends on the field holding a plain integer.
        int ago = (daysAgoStr.isEmpty()) ? 0 : Integer.valueOf(daysAgoStr);
        return ago;
    }

    /**
     * 処理開始の同意を行う
     * @param context
     */
    private void pressConsent(Context context) {
        Intent intent = new Intent();
        // The explicit class makes this broadcast reach only AddLogReciever, and the action string
        // tells it that consent was pressed.
        intent.setClass(context, AddLogReciever.class);
        intent.setAction("sharp.jp.android.makersiteappli.addlog.pressed_consent");
        sendBroadcast(intent);
    }

    /**
     * 使用許諾の設定を変更する
     * @param licence
     */
    private void licence(Context context, boolean licence) {
        Intent intent = new Intent();
        // Explicitly addressed to AddLogReciever, with the new state carried in EXTRA_LICENCE.
        // DebugReceiver reuses this method to switch the licence off and back on.
        intent.setClass(context, AddLogReciever.class);
        intent.setAction("sharp.jp.android.makersiteappli.addlog.change_license");
        intent.putExtra("EXTRA_LICENCE", licence);
        sendBroadcast(intent);
    }

    public void updateDisplay() {
        // Redraws for the selected day. The header shows the log create time, and the result area
        // shows the JSON indented by two spaces. The text is dark green when that create time
        // exists as an uploaded entry in the database and red when it does not. With no data, only
        // a no-log line is shown. A JSONException replaces the text with its message.
        int ago = getDaysAgo();

        TextView logCreateTime = findViewById(R.id.create_time);
        logCreateTime.setText("■" + CalendarUtils.getLogCreateTime(ago) + "■ ");
        try {
            LogDataModel model = new LogDataModel(getApplicationContext());
            JSONObject jsonObject = model.getLogData(ago);
            String text;
            if (jsonObject == null) {
                text = CalendarUtils.getLogCreateTime(ago) + " : (ログ無し)";
            } else {
                TextView jsonSize = findViewById(R.id.json_size);
                // The length is counted on the compact JSON, not on the indented text shown below.
                jsonSize.setText("" + jsonObject.toString().length() + " byte");
                text = jsonObject.toString(2);
                LogDbOpenHelper dbHelper = LogDbOpenHelper.getInstance(getApplicationContext());
                boolean uploaded = dbHelper.existFirstLevelColumn(CalendarUtils.getLogCreateTime(ago), true);
                if (uploaded) {
                    mResultArea.setTextColor(Color.rgb(0,100,0));
                } else {
                    mResultArea.setTextColor(Color.RED);
                }
            }

            mResultArea.setText(text);
        } catch (JSONException e) {
            mResultArea.setText(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * ListをlogcatとTextViewに表示する
     * @param <T>
     */
    private <T> void displayList(ArrayList<T> list, String tagName) {
        String temp = "";
        // Null entries are skipped. Every other entry is logged at error level under tagName and
        // added as its own line; an empty list leaves the area empty.
        for(T data : list) {
            if(data == null) {
                continue;
            }
            Log.e(tagName, data.toString());
            temp = temp + data.toString() + "\n";
        }
        mResultArea.setText(temp);
    }

    // ButtonコントロールのonClickプロパティに指定する処理メソッド
    public void onClickButton1(View view) {
        // These four handlers only log which button was pressed. They are public and take a View
        // because the layout's onClick attribute looks them up by that signature.
        Log.e(TAG, "ボタン１");
    }

    public void onClickButton2(View view) {
        Log.e(TAG, "ボタン２");
    }

    public void onClickButton3(View view) {
        Log.e(TAG, "ボタン３");
    }
    public void onClickButton4(View view) {
        Log.e(TAG, "ボタン４");
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the adb broadcasts active only while
        // the screen is in the foreground, as the class notes describe.
        super.onResume();
        //登録
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //解除
        unregisterReceiver(this);
    }

    /**
     * レシーバーを登録する
     */
    public void registerReceiver(Context context) {
        // One filter covers all three debug actions, and DebugReceiver tells them apart by action
        // string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DEBUG_CHANGE_WORKER_CYCLE);
        filter.addAction(ACTION_DEBUG_ADD);
        filter.addAction(ACTION_DEBUG_DUMP);

        // Called with this activity as the context, so it must be unregistered on the same
        // context, which onPause does.
        context.registerReceiver(mDebugReceiver, filter);
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mDebugReceiver);
    }


    /**
     * An inner class, not static, so it uses the activity's mHandler and licence. It depends on a
     * live activity, which the onResume/onPause pairing provides.
     */
    class DebugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Config.Log(null, "DebugReceiver onReceive :" + intent.getAction());
            LogDataModel model = new LogDataModel(context);

            switch (intent.getAction()) {
                case ACTION_DEBUG_CHANGE_WORKER_CYCLE: {
                    // The period defaults to 15 and is raised to 15 when smaller; for example, 10
                    // becomes 15 and 30 stays 30. Fifteen minutes is the smallest interval
                    // WorkManager allows for periodic work. The delay defaults to the clamped
                    // period (if only period 30 is given, the delay is 30) and is not clamped
                    // itself.
                    int period = intent.getIntExtra(EXTRA_PERIOD, 15);
                    period = (period >= 15) ? period : 15;
                    int delay = intent.getIntExtra(EXTRA_DELAY, period);//初期値：Worker間隔と同じ
                    // The Config fields are written before the licence broadcasts, so they are
                    // already set when the off/on cycle is sent.
                    Config.WORK_CYCLE_MINUTE = period;
                    Config.WORK_DELAY_MINUTE = delay;

                    // The licence is switched off now and back on one second later through
                    // mHandler, giving the off broadcast time to be handled before the on
                    // broadcast follows.
                    licence(context, false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            licence(context, true);
                        }
                    }, 1000);
                }
                break;
                case ACTION_DEBUG_ADD: {
                    // Returns early without a toast when Config.DBG is false, so the broadcast is
                    // silently ignored.
                    if (!Config.DBG) {
                        return;
                    }
                    // The count defaults to 1 when EXTRA_COUNT is absent; the third argument is
                    // fixed at 10.
                    int count = intent.getIntExtra(EXTRA_COUNT, 1);//初期値：1 を登録
                    model.rundumTestDataSet(context, count, 10);
                    Toast.makeText(context, "テストデータを追加しました", Toast.LENGTH_SHORT).show();
                }
                break;
                
                case ACTION_DEBUG_DUMP: {
                    if (!Config.DBG) {
                        return;
                    }
                    // Defaults to today (0) when DAYS_AGO is absent.
                    int ago = intent.getIntExtra(EXTRA_DAYS_AGO, 0);//初期値：0 を登録
                    try {
                        JSONObject jsonObject = model.getLogData(ago);
                        String json;
                        if (jsonObject == null) {
                            json = CalendarUtils.getLogCreateTime(0) + " : (ログ無し)";
                        } else {
                            json = jsonObject.toString(2);
                        }
                        // The log tag includes the days-ago value, so a dump for 1 day ago appears
                        // under a tag ending in 1, and dumps of different days can be told apart
                        // in logcat.
                        Config.Log("MYAQUOS " + ago, json);
                        Toast.makeText(context, "jsonをlogcatに出力しました。", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        Config.Log("MYAQUOS", "JSONException " + e);
                        e.printStackTrace();
                    }


                }
                break;
            }
        }
    }
}
