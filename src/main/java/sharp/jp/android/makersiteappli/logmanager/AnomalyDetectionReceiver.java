/*
 * Handles the statsd subscriber broadcast for a native crash, an app crash or an app ANR. After
 * the log-reading consent check, it reads the anomaly type from the broadcast cookie, filters by
 * reporting package and fetches the newest DropBox entry under the matching tag. The entry's text
 * is kept only if a line starting with the type's prefix keyword names a listed target. That text
 * is reduced to a key/value UsageStatusDTO stored through LogDataModel, and on product devices the
 * full text is sent through UploadAws as JSON. The three maps and the type constants share one
 * integer key, 1 to 3, used by every lookup.
 */
package sharp.jp.android.makersiteappli.logmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.DropBoxManager;
import android.os.StatsDimensionsValue;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.database.LogDataModel;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.utils.LogManagerUtils;
import sharp.jp.android.makersiteappli.logmanager.worker.UploadAws;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

/**
 * StatsEvent AnomalyDetectionReceiver
 */
public class AnomalyDetectionReceiver extends BroadcastReceiver {

    private static final String TAG = AnomalyDetectionReceiver.class.getSimpleName();

    // DropBox Tag定義
    private static final Map<Integer, String> TAGS = new HashMap<Integer,String>() {
        {
            // Keys are the anomaly type ids; findLatestDropBoxItem uses the value as the DropBox
            // tag to scan.
            put(1, "SYSTEM_TOMBSTONE");
            put(2, "system_app_crash");
            put(3, "system_app_anr");
        }
    };

    // Key定義
    private static final Map<Integer, String> PREFIX_KEYWORDS = new HashMap<Integer, String>() {
        {
            // isTarget looks for target names only in lines starting with this text: the command
            // line for native crashes, the process line for the other two types.
            put(1, "Cmdline");
            put(2, "Process");
            put(3, "Process");
        }
    };

    // 出力対象のPackage定義
    private static final Map<Integer, ArrayList<String>> TARGETS = new HashMap<Integer, ArrayList<String>>() {
        {
            // Each list holds substrings matched by isTarget; for types 2 and 3 the same lists are
            // also the exact package names accepted in onReceive. Type 1 additionally lists native
            // service process names.
            put(1, new ArrayList<>(Arrays.asList(
                    "jp.co.welrirel.android.anr",
                    "jp.co.welrirel.android.crash",
                    "jp.co.welrirel.android.camera",
                    "android.hardware.camera.provider@2.4-service_64",
                    "vendor.qti.camera.provider-service_64",
                    "camerahalserver")));
            put(2, new ArrayList<>(Arrays.asList(
                    "jp.co.welrirel.android.anr",
                    "jp.co.welrirel.android.crash",
                    "jp.co.welrirel.android.camera")));
            put(3, new ArrayList<>(Arrays.asList(
                    "jp.co.welrirel.android.anr",
                    "jp.co.welrirel.android.crash",
                    "jp.co.welrirel.android.camera")));
        }
    };

    /**
     * The parser for each type writes one of these as the DTO package name, so stored rows are
     * grouped by anomaly kind rather than by the crashing app.
     */
    private static final String PKG_NAME_NATIVE_CRASH = "jp.co.welrirel.android.native_crash";
    private static final String PKG_NAME_APP_CRASH = "jp.co.welrirel.android.app_crash";
    private static final String PKG_NAME_APP_ANR = "jp.co.welrirel.android.app_anr";

    // 異常検知処理種別
    private static final int ANOMALY_TYPE_TOMBSTONE = 1;
    /**
     * These are the same integers as the map keys above and as the value carried in the broadcast
     * cookie.
     */
    private static final int ANOMALY_TYPE_APP_CRASH = 2;
    private static final int ANOMALY_TYPE_APP_ANR = 3;

    // AWS情報
    private static final String AWS_STORE = "error_upload_prod";
    private static final String AWS_ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
    private static final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";

    /**
     * onReceive
     * @param context Context
     * @param intent Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Without log-reading consent, the statsd config is removed and nothing is read.
        Config.Log(TAG,"onReceive");
        if (context == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        Context finalContext = context;
        if (!PreferenceUtils.getReadLogsConsentState(context)) {
            Config.Log(TAG,"remove Statsd Config");
            LogManagerUtils.removeStatsdConfig(finalContext);
            return;
        } else {
            // Work is done only from API 33 on, where the typed getParcelable(String, Class)
            // overload used below exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                ;
            } else {
                // A new thread is used because the DropBox reads, database write and upload block;
                // onReceive returns as soon as the thread is started.
                new Thread(() -> {
                    // StatsEvent発火時のデータ取得
                    final Bundle extras = intent.getExtras();
                    if (extras == null) {
                        return;
                    }
                    int anomalyId = 0;
                    final ArrayList<String> cookies = extras.getStringArrayList(
                            "android.app.extra.STATS_BROADCAST_SUBSCRIBER_COOKIES");
                    if (cookies == null) {
                        return;
                    }
                    if (cookies.size() == 0) {
                        return;
                    }
                    // Only the first cookie is read, and its text after the first "=" must be an
                    // integer: for example "type=2" gives anomalyId 2. A cookie without "=" or
                    // with a non-numeric value throws, and the thread ends here.
                    final String id = cookies.get(0);
                    try {
                        anomalyId = Integer.valueOf(id.split("=")[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    Config.Log(TAG,"anomaly type="+anomalyId);
                    List<StatsDimensionsValue> candidateList =  extras.getParcelable(
                            "android.app.extra.STATS_DIMENSIONS_VALUE", StatsDimensionsValue.class).getTupleValueList();
                    // Native crashes get no package filter at this point; the Cmdline check in
                    // isTarget filters them later.
                    if (anomalyId == ANOMALY_TYPE_TOMBSTONE) {
                        ;
                    } else if (anomalyId == ANOMALY_TYPE_APP_CRASH) {
                        if (candidateList == null) {
                            return;
                        }
                        // For app crashes the dimension tuple is read as reason, package and
                        // foreground state at indexes 0 to 2. Only a package listed in TARGETS for
                        // this type continues.
                        final String reason = candidateList.get(0).getStringValue();
                        final String anomalyPackage = candidateList.get(1).getStringValue();
                        final int foregroundState = candidateList.get(2).getIntValue();
                        Config.Log(TAG,"reason="+reason+" anomalyPackage="+anomalyPackage+" foregroundState="+foregroundState);
                        final ArrayList<String> targetList = TARGETS.get(anomalyId);
                        if (!targetList.contains(anomalyPackage)) {
                            return;
                        }
                    } else if (anomalyId == ANOMALY_TYPE_APP_ANR) {
                        if (candidateList == null) {
                            return;
                        }
                        // For ANRs the order differs: reason, an integer count, then the package
                        // at index 2.
                        final String reason = candidateList.get(0).getStringValue();
                        final int failCount = candidateList.get(1).getIntValue();
                        final String anomalyPackage = candidateList.get(2).getStringValue();
                        Config.Log(TAG,"reason="+reason+" anomalyPackage="+anomalyPackage+" foregroundState="+failCount);
                        final ArrayList<String> targetList = TARGETS.get(anomalyId);
                        if (!targetList.contains(anomalyPackage)) {
                            return;
                        }
                    }

                    // DropBoxManagerよりログ取得
                    String log = findLatestDropBoxItem((DropBoxManager) finalContext.getSystemService(Context.DROPBOX_SERVICE),anomalyId);
                    if (log == null) {
                        // 解析対象のログが無い
                        return;
                    }
                    // ログの解析(UsageStatusDto)
                    UsageStatusDTO dto = parseLog(log, anomalyId);
                    if (dto == null) {
                        return;
                    }
                    // UsageStatusDto → ローカルDB登録
                    ArrayList<UsageStatusDTO> dataList = new ArrayList<UsageStatusDTO>();
                    // The DTO is wrapped in a one-element list for LogDataModel. The complete log
                    // text, not the possibly truncated DTO value, is what gets uploaded
                    // afterwards.
                    dataList.add(dto);
                    new LogDataModel(finalContext).setLogManagersDataUsage(dataList, 0);
                    // ログのAWS送信
                    uploadErrorLog(finalContext, anomalyId, log);
                }).start();
            }
        }
    }

    /**
     * ログ取得
     * 解析対象を探す(anrやcrashを検知すると、DropBoxに登録される)
     * @param dropbox DropBoxManager
     * @return ログ(String)
     */
    private String findLatestDropBoxItem(final DropBoxManager dropbox, int anomalyId) {
        // Walks every entry under the type's tag by requesting the next entry after the last seen
        // timestamp, keeping the newest. For example, entries at 100, 200 and 300 ms give queries
        // from 0, 100, 200 and 300; the last query returns null, leaving the 300 entry as the
        // candidate.
        DropBoxManager.Entry candidate = null;
        DropBoxManager.Entry next = null;
        long nextNextMillis = 0;
        // 該当しそうなログを検索して、複数存在する場合は一番新しいものを採用する
        do {
            next = dropbox.getNextEntry(TAGS.get(anomalyId), nextNextMillis);
            if (next != null) {
                if (candidate == null) {
                    candidate = next;
                } else if (candidate.getTimeMillis() < next.getTimeMillis()) {
                    candidate = next;
                }
                nextNextMillis = next.getTimeMillis();
            }
        } while (next != null);

        // ログが解析対象か判断する
        String log = isTarget(candidate, anomalyId);
        if (log != null) {
            Config.Log(TAG,"found");
            return log;
        }
        return null;
    }

    /**
     * ログ解析
     * 解析対象を探す
     * @param candidate ログ(DropBoxManager.Entry)
     * @return ログ(String)
     */
    private String isTarget(final DropBoxManager.Entry candidate, int anomalyId) {
        // Returns the entry's whole text, with "\n" after each line, only when some line starting
        // with the prefix keyword contains a listed target. It returns null otherwise, including
        // for a null entry or a type without a keyword or list.
        if (candidate == null) {
            return null;
        }
        boolean isTarget = false;
        StringBuilder builder = new StringBuilder();
        InputStream input = null;
        InputStreamReader inputReader = null;
        BufferedReader reader = null;
        String line;

        String prefixKeyword = PREFIX_KEYWORDS.get(anomalyId);
        if (prefixKeyword == null) {
            return null;
        }
        ArrayList<String> targets = TARGETS.get(anomalyId);
        if (targets == null) {
            return null;
        }

        try {
            input = candidate.getInputStream();
            inputReader = new InputStreamReader(input);
            reader = new BufferedReader(inputReader);
            // Every line is appended, not only matching ones, because the caller parses and
            // uploads the complete text. A match does not stop reading.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
                if (!line.startsWith(prefixKeyword)) {
                    continue;
                }
                for (String target: targets) {
                    if (line.contains(target)) {
                        isTarget = true;
                        Config.Log(TAG,"isTarget : false -> true");
                    }
                }
            }
        } catch (Exception e) {
            // After a read failure, the flag and the text gathered so far are kept, so the result
            // reflects only the lines read before the failure.
            e.printStackTrace();
        } finally {
            // Each stream is closed separately, so one failing close does not skip the others.
            // Streams left null by an early failure are passed over by close.
            close(input);
            close(inputReader);
            close(reader);
        }
        Config.Log(TAG,"isTarget="+isTarget);
        return isTarget ? builder.toString() : null;
    }

    /**
     * stream close
     * @param closeable Closeable
     */
    public static void close(final Closeable closeable) {
        // A failure while closing is only logged and never rethrown to the caller.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Config.Log(TAG,"close");
            }
        }
    }

    /**
     * ログ解析
     * key,valueに切り分ける
     * @param log String
     * @param anomalyId Int
     * @return UsageStatusDTO
     */
    private UsageStatusDTO parseLog(String log, int anomalyId) {
        // Any exception from a parser or from the truncation returns null, which makes onReceive
        // stop before storing or uploading.
        Config.Log(TAG,"parseLog start");
        try {
            String[] lines = log.split("\n");
            UsageStatusDTO dto = new UsageStatusDTO();
            // The timestamp is the time of parsing, not the time recorded on the DropBox entry.
            dto.setTimeStamp(System.currentTimeMillis());
            // ログを(key,value)に切り分けてUsageStatusDTOに設定
            switch (anomalyId) {
                case ANOMALY_TYPE_TOMBSTONE:
                    parseNativeCrash(dto, lines);
                    break;
                case ANOMALY_TYPE_APP_CRASH:
                    parseAppCrash(dto, lines);
                    break;
                case ANOMALY_TYPE_APP_ANR:
                    parseAppAnr(dto, lines);
                    break;
                default:
                    return null;
            }
            // When the value's length in the platform default charset exceeds 255 bytes, only its
            // first 255 characters are kept. For example, a 300-character ASCII value becomes 255
            // characters.
            if (dto.getUsageValue().getBytes().length > 255) {
                dto.setUsageValue(dto.getUsageValue().substring(0, Math.min(255, dto.getUsageValue().length())));
            }
            Config.Log(TAG,"parseLog end dto="+dto.toString());
            return dto;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ログ解析
     * native crash (tombstone)
     * @param dto UsageStatusDTO
     * @param lines String[]
     */
    private void parseNativeCrash(UsageStatusDTO dto, String[] lines) {
        // The key is the text after "Cmdline: ". The numeric value is the second space-separated
        // token of the signal line with "i@" in front, so "signal 6 ..." gives "i@6". The text
        // value is the first line after "backtrace:".
        dto.setPackageName(PKG_NAME_NATIVE_CRASH);
        boolean nextValue = false;
        for (String line: lines) {
            if (line.startsWith("Cmdline: ")) {
                line = line.replace("Cmdline: ","");
                dto.setUsageKey(line);
            }
            else if (line.startsWith("signal ")) {
                String[] signals = line.split(" ");
                if (signals.length >= 2) {
                    dto.setUsageValueNum("i@"+ signals[1]);
                }
            }
            else if (line.equals("backtrace:")){
                // Once the flag is set, Cmdline and signal lines are still tested first, so only a
                // line matching neither becomes the value.
                nextValue = true;
            }
            else if (nextValue) {
                // Runs of six spaces are removed from the frame line, and parsing stops at this
                // first frame.
                line = line.replace("      ","");
                dto.setUsageValue(line);
                break;
            }
        }
    }

    /**
     * ログ解析
     * app crash
     * @param dto UsageStatusDTO
     * @param lines String[]
     */
    private void parseAppCrash(UsageStatusDTO dto, String[] lines) {
        // The key is the text after "Process: ". The value is the first non-empty line following
        // the first empty line, provided it is not itself a Process line; the loop then stops.
        dto.setPackageName(PKG_NAME_APP_CRASH);
        boolean nextValue = false;
        for (String line: lines) {
            if (line.startsWith("Process: ")) {
                line = line.replace("Process: ", "");
                dto.setUsageKey(line);
            }
            else if (line.equals("")){
                // Further empty lines leave the flag set, so a run of blank lines is skipped until
                // text appears.
                nextValue = true;
            }
            else if (nextValue) {
                dto.setUsageValue(line);
                break;
            }
        }
    }

    /**
     * ログ解析
     * app anr
     * @param dto UsageStatusDTO
     * @param lines String[]
     */
    private void parseAppAnr(UsageStatusDTO dto, String[] lines) {
        // The key comes from the Process line and the value from the first Activity line. Parsing
        // stops there, so a Process line after the Activity line is never read.
        dto.setPackageName(PKG_NAME_APP_ANR);
        for (String line: lines) {
            if (line.startsWith("Process: ")) {
                line = line.replace("Process: ", "");
                dto.setUsageKey(line);
            }
            else if (line.startsWith("Activity: ")){
               line = line.replace("Activity: ","");
                dto.setUsageValue(line);
                break;
            }
        }
    }
    /**
     * エラーログをAWSにアップロード
     * @param context Context
     * @param type Int
     * @param log String
     */
    private void uploadErrorLog(Context context, int type, String log) {

        // Uploading is gated separately from local storage, so on non-product devices the record
        // is still stored in the database.
        if (!Config.isProductDevice()) {
            // product端末以外の場合は、エラーログをAWSにアップロードしない
            return;
        }

        UploadAws uploadAws = new UploadAws(context, AWS_STORE, AWS_ACCESS_KEY, AWS_SECRET_KEY);

        try {
            // The payload pairs the full DropBox text with the stored device id, the anomaly type
            // id and the device model.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("device_id", LogPreferenceUtil.getDeviceId(context));
            jsonObj.put("type", type);
            jsonObj.put("device_name", Build.MODEL);
            jsonObj.put("log", log);
            // アップロード
            uploadAws.uploadData(jsonObj.toString(), new UploadAws.OnAwsUploadListener() {
                @Override
                public void onSuccess() {
                    Config.Log(TAG, "uploadErrorLog success");
                }
                @Override
                public void onFailure(Exception e) {
                    Config.Log(TAG, "uploadErrorLog failure");
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
