/*
 * Collects one day's app crash, native crash and ANR entries from the system DropBox and turns the
 * matching ones into UsageStatusDTO records. getErrorLog takes the day's time window, then for
 * each anomaly type readDropBoxItem walks the DropBox entries under that type's tag. For each
 * entry, isTarget reads the text and keeps it only when the keyword line names a target, and
 * parseLog sends it to a per-type parser that fills package name, key and value. Every record that
 * parses also starts a background upload of the raw text. The three lookup maps and the type array
 * share the same type constants, so a new type needs an entry in each.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.content.Context;
import android.os.Build;
import android.os.DropBoxManager;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.logmanager.worker.UploadAws;
import sharp.jp.android.makersiteappli.utils.PreferenceUtils;

public class ErrorLogUtil {
    private static final String TAG = ErrorLogUtil.class.getSimpleName();
    private static final int ANOMALY_TYPE_TOMBSTONE = 1;
    private static final int ANOMALY_TYPE_APP_CRASH = 2;
    private static final int ANOMALY_TYPE_APP_ANR = 3;
    /**
     * The order here sets the order of records in the list getErrorLog returns: tombstones first,
     * then crashes, then ANRs.
     */
    private static final int[] ANOMALY_TYPE_ARRAY = {
            ANOMALY_TYPE_TOMBSTONE,
            ANOMALY_TYPE_APP_CRASH,
            ANOMALY_TYPE_APP_ANR,
    };
    /**
     * DropBox tag that readDropBoxItem queries for each anomaly type.
     */
    private static final Map<Integer, String> TAGS = new HashMap<Integer, String>() {
        {
            put(ANOMALY_TYPE_TOMBSTONE, "SYSTEM_TOMBSTONE");
            put(ANOMALY_TYPE_APP_CRASH, "system_app_crash");
            put(ANOMALY_TYPE_APP_ANR, "system_app_anr");
        }
    };
    /**
     * Only lines starting with this prefix are checked for targets; crash and ANR entries both
     * name their process on a "Process" line.
     */
    private static final Map<Integer, String> PREFIX_KEYWORDS = new HashMap<Integer, String>() {
        {
            put(ANOMALY_TYPE_TOMBSTONE, "Cmdline");
            put(ANOMALY_TYPE_APP_CRASH, "Process");
            put(ANOMALY_TYPE_APP_ANR, "Process");
        }
    };
    /**
     * Substrings searched for on the prefix line, so a short entry here matches every longer name
     * that contains it.
     */
    private static final Map<Integer, ArrayList<String>> TARGETS = new HashMap<Integer, ArrayList<String>>() {
        {
            put(ANOMALY_TYPE_TOMBSTONE, new ArrayList<String>(Arrays.asList(
                    "jp.co.welrirel.android.camera",
                    "android.hardware.camera.provider",
                    "vendor.qti.camera.provider",
                    "camerahalserver"
            )));
            put(ANOMALY_TYPE_APP_CRASH, new ArrayList<String>(Arrays.asList(
                    "jp.co.welrirel.android"
            )));
            put(ANOMALY_TYPE_APP_ANR, new ArrayList<String>(Arrays.asList(
                    "jp.co.welrirel.android.anr",
                    "jp.co.welrirel.android.crash",
                    "jp.co.welrirel.android.camera"
            )));
        }
    };
    /**
     * These fixed names go into the DTO's package name by type; the crashing process itself is
     * stored as the usage key.
     */
    private static final String PKG_NAME_NATIVE_CRASH = "jp.co.welrirel.android.native_crash";
    private static final String PKG_NAME_APP_CRASH = "jp.co.welrirel.android.app_crash";
    private static final String PKG_NAME_APP_ANR = "jp.co.welrirel.android.app_anr";
    private static final String AWS_STORE = "error_upload_prod";
    private static final String AWS_ACCESS_KEY = "YOUR_AWS_ACCESS_KEY";
    private static final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";

    /**
     * Returns an empty list below Android 13 or without the stored read-logs consent; otherwise it
     * returns the records of all three types for the day daysAgo days back.
     */
    public static ArrayList<UsageStatusDTO> getErrorLog(Context context, int daysAgo) {
        Config.Log(TAG, "getErrorLog start" + " daysAgo=" + daysAgo);
        ArrayList<UsageStatusDTO> arrayList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return arrayList;
        }
        if (!PreferenceUtils.getReadLogsConsentState(context)) {
            Config.Log(TAG, "not allowed");
            return arrayList;
        }

        // first and second are used as the start and end of the window passed down to
        // readDropBoxItem.
        Pair<Long, Long> pair = CalendarUtils.getDayTimeRange(daysAgo);
        DropBoxManager dropBoxManager = (DropBoxManager) (context.getSystemService(Context.DROPBOX_SERVICE));
        for (int anomalyType : ANOMALY_TYPE_ARRAY) {
            arrayList.addAll(readDropBoxItem(context, dropBoxManager, anomalyType, pair.first, pair.second));
        }

        return arrayList;
    }

    private static ArrayList<UsageStatusDTO> readDropBoxItem(Context context, DropBoxManager dropBoxManager, int anomalyType, long startTime, long endTime) {
        Config.Log(TAG, "readDropBoxItem start" + " anomalyType=" + anomalyType);
        ArrayList<UsageStatusDTO> arrayList = new ArrayList<>();

        DropBoxManager.Entry entry;
        // getNextEntry returns the first entry with the tag that is later than the given time, so
        // the loop walks the tag's entries forward in time until none are left.
        do {
            entry = dropBoxManager.getNextEntry(TAGS.get(anomalyType), startTime);
            if (entry != null) {
                // Entries later than endTime are skipped, but the loop still keeps reading until
                // DropBox has no more entries.
                if (entry.getTimeMillis() <= endTime) {
                    // Null unless the entry names a target; parseLog then yields null and the
                    // entry is dropped without upload.
                    String log = isTarget(entry, anomalyType);
                    Config.Log(TAG, "log=" + log);
                    long timeMillis = entry.getTimeMillis();
                    UsageStatusDTO usageStatusDTO = parseLog(log, anomalyType, timeMillis);
                    if (usageStatusDTO != null) {
                        arrayList.add(usageStatusDTO);
                        // Each kept entry starts its own upload thread, so ten matching entries
                        // give ten threads.
                        uploadErrorLog(context, anomalyType, log, timeMillis);
                    }
                }
                // Moving startTime to this entry's time is what advances the walk; without it the
                // same entry would come back every time and the loop would never end.
                startTime = entry.getTimeMillis();
            }
        } while (entry != null);

        return arrayList;
    }

    /**
     * Returns the whole entry text, one "\n" after each line, only when a line starting with the
     * type's prefix keyword contains a target. The match is by substring, so "jp.co.welrirel.android"
     * matches every package under that name. A read error keeps whatever was read before it.
     */
    private static String isTarget(DropBoxManager.Entry entry, int anomalyType) {
        if (entry == null) {
            return null;
        }
        boolean isTarget = false;
        StringBuilder builder = new StringBuilder();
        String prefixKeyword = PREFIX_KEYWORDS.get(anomalyType);
        if (prefixKeyword == null) {
            return null;
        }
        ArrayList<String> targets = TARGETS.get(anomalyType);
        if (targets == null) {
            return null;
        }

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            is = entry.getInputStream();
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
                if (line.startsWith(prefixKeyword)) {
                    for (String target : targets) {
                        if (line.contains(target)) {
                            isTarget = true;
                            Config.Log(TAG, "isTarget : false -> true");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed separately, so a failure closing one does not stop the others
            // from being closed.
            close(is);
            close(isr);
            close(reader);
        }
        Config.Log(TAG, "isTarget=" + isTarget);

        return isTarget ? builder.toString() : null;
    }

    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Config.Log(TAG, "close");
        }
    }

    private static UsageStatusDTO parseLog(String log, int anomalyType, long timeStamp) {
        Config.Log(TAG, "parseLog start");
        try {
            // A null log from isTarget makes split throw; the catch below turns that into a null
            // result.
            String[] lines = log.split("\n");
            UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
            usageStatusDTO.setTimeStamp(System.currentTimeMillis());
            switch (anomalyType) {
                case ANOMALY_TYPE_TOMBSTONE:
                    parseNativeCrash(usageStatusDTO, lines);
                    break;
                case ANOMALY_TYPE_APP_CRASH:
                    parseAppCrash(usageStatusDTO, lines);
                    break;
                case ANOMALY_TYPE_APP_ANR:
                    parseAppAnr(usageStatusDTO, lines);
                    break;
                default:
                    return null;
            }
            // If the value's default-encoded bytes exceed 255, the string is cut to at most its
            // first 255 characters, e.g. 300 ASCII characters become 255. If no parser set a
            // value, this call throws and the record is dropped.
            byte[] bytes = usageStatusDTO.getUsageValue().getBytes();
            if (bytes.length > 0xFF) {
                String usageValue = usageStatusDTO.getUsageValue();
                usageStatusDTO.setUsageValue(usageValue.substring(0, Math.min(0xFF, usageValue.length())));
            }
            // The stored time is the DropBox entry's time, not the time of parsing.
            usageStatusDTO.setTimeStamp(timeStamp);
            Config.Log(TAG, "parseLog end" + " dto=" + usageStatusDTO.toString());
            return usageStatusDTO;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void parseNativeCrash(UsageStatusDTO usageStatusDTO, String[] lines) {
        usageStatusDTO.setPackageName(PKG_NAME_NATIVE_CRASH);
        boolean isBacktrace = false;
        for (String line : lines) {
            // Each Cmdline line overwrites the key, so the last one before the backtrace wins.
            if (line.startsWith("Cmdline: ")) {
                // parse Cmdline
                usageStatusDTO.setUsageKey(line.replace("Cmdline: ", ""));
            } else if (line.startsWith("signal ")) {
                // parse signal
                String[] tmp = line.split(" ");
                // A line needs at least two space-separated parts; "signal 6 (x)" gives the value
                // number "i@6".
                int signal = 2;
                if (tmp.length >= signal) {
                    usageStatusDTO.setUsageValueNum("i@" + tmp[1]);
                }
            } else if (line.equals("backtrace:")) {
                // Only the first line after "backtrace:" is kept, and parsing stops there.
                isBacktrace = true;
            } else if (isBacktrace) {
                // parse backtrace
                usageStatusDTO.setUsageValue(line.replace("      ", ""));
                return;
            }
        }
    }

    /**
     * The key comes from the Process line, and the value is the first non-empty line after the
     * first empty line, which ends the loop.
     */
    private static void parseAppCrash(UsageStatusDTO usageStatusDTO, String[] lines) {
        usageStatusDTO.setPackageName(PKG_NAME_APP_CRASH);
        boolean isParseLine = false;
        for (String line : lines) {
            if (line.startsWith("Process: ")) {
                usageStatusDTO.setUsageKey(line.replace("Process: ", ""));
            } else if (line.equals("")) {
                isParseLine = true;
            } else if (isParseLine) {
                usageStatusDTO.setUsageValue(line);
                return;
            }
        }
    }

    /**
     * The key is the last Process line before the first Activity line, and that Activity line,
     * without its prefix, becomes the value.
     */
    private static void parseAppAnr(UsageStatusDTO usageStatusDTO, String[] lines) {
        usageStatusDTO.setPackageName(PKG_NAME_APP_ANR);
        for (String line : lines) {
            if (line.startsWith("Process: ")) {
                usageStatusDTO.setUsageKey(line.replace("Process: ", ""));
            } else if (line.startsWith("Activity: ")) {
                usageStatusDTO.setUsageValue(line.replace("Activity: ", ""));
                return;
            }
        }
    }

    /**
     * Does nothing unless Config.isProductDevice is true; otherwise it sends the raw entry text on
     * a new thread, so the DropBox walk is not held up by the network.
     */
    private static void uploadErrorLog(Context context, int anomalyType, String log, long time){
        if(!Config.isProductDevice()){
            return;
        }

        Thread thread = new Thread(()->{
            UploadAws uploadAws = new UploadAws(context, AWS_STORE, AWS_ACCESS_KEY, AWS_SECRET_KEY);
            try {
                // The payload carries the device id, the numeric anomaly type, the device model,
                // the entry time and the full entry text.
                JSONObject json = new JSONObject();
                json.put("device_id", LogPreferenceUtil.getDeviceId(context));
                json.put("type", anomalyType);
                json.put("device_name", Build.MODEL);
                json.put("timestamp", time);
                json.put("log", log);
                // Both callbacks only log, so a failed upload is not retried and the record stays
                // in the result list.
                uploadAws.uploadData(json.toString(), new UploadAws.OnAwsUploadListener() {
                    @Override
                    public void onSuccess() {
                        Config.Log(TAG, "uploadErrorLog success");
                    }

                    @Override
                    public void onFailure(Exception error) {
                        Config.Log(TAG, "uploadErrorLog failure");
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
        });
        thread.start();
    }

}
