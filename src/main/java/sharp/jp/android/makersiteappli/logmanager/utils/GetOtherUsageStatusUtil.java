/*
 * Gathers device usage figures as UsageStatusDTO entries and appends them to a caller's list, for
 * one day counted back from today. getUsageData always adds photo and video counts from MediaStore
 * for that day. Only for dayCount 1 does it also add snapshots of the SIM operator, SIM status,
 * storage and memory, in that order. Each getter appends at most one entry and returns quietly
 * when the OS version, a permission or a system service is lacking. Numbers are stored as strings
 * with an "i@" or "l@" prefix.
 */
package sharp.jp.android.makersiteappli.logmanager.utils;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.database.dto.UsageStatusDTO;
import sharp.jp.android.makersiteappli.utils.PermissionController;

public class GetOtherUsageStatusUtil {
    private static final String TAG = GetOtherUsageStatusUtil.class.getSimpleName();
    private static final String USAGE_KEY_PHOTO_SHOOT_COUNT = "photo_shoot_count";
    private static final String USAGE_KEY_VIDEO_SHOOT_COUNT = "video_shoot_count";
    private static final String KEY_SIM_OPERATOR = "sim_operator";
    private static final String KEY_SIM_STATUS = "sim_status";
    private static final String KEY_STORAGE_STATUS = "storage_status";
    private static final String KEY_MEMORY_STATUS = "memory_status";

    /**
     * The loop in getMediaData walks this array, so its order fixes the order of the media
     * entries; a key without a matching switch case is skipped.
     */
    private static final String[] MEDIA_TARGETS = {
            USAGE_KEY_PHOTO_SHOOT_COUNT,
            USAGE_KEY_VIDEO_SHOOT_COUNT
    };
    /**
     * dayCount goes to CalendarUtils.getDayTimeRange, so 0 means today and 1 means yesterday.
     */
    public static ArrayList<UsageStatusDTO> getUsageData(Context context, int dayCount) {
        ArrayList<UsageStatusDTO> usageStatusDTOS = new ArrayList<>();
        getMediaData(context, usageStatusDTOS, dayCount);

        // 現在のみの取得データをセットする
        if(dayCount == 1) {
            // These four read the device's state at call time, not the state of the requested day,
            // and run only when dayCount is 1; other days carry media counts alone.
            getSimOperator(context, usageStatusDTOS);
            getSimStatus(context, usageStatusDTOS);
            getStorageStatus(context, usageStatusDTOS);
            getMemoryStatus(context, usageStatusDTOS);
        }
        return usageStatusDTOS;
    }

    /**
     * 写真・動画の撮影枚数を取得する
     * <p>＜対応OS＞
     * <ul>
     *   <li>Android 10以上</li>
     * </ul>
     * @param context コンテキスト
     * @param usageStatusDTOS 対象のリスト
     * @param dayCount 取得範囲
     */
    public static void getMediaData(Context context, ArrayList<UsageStatusDTO> usageStatusDTOS, int dayCount) {
        // 指定日の0時0分0秒から翌日の0時0分0秒までの時間範囲
        Pair<Long, Long> targetTimeRange = CalendarUtils.getDayTimeRange(dayCount);

        for (String key : MEDIA_TARGETS) {
            UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
            String initRet;
            switch (key) {
                case USAGE_KEY_PHOTO_SHOOT_COUNT:
                    initRet = getCountForMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, targetTimeRange);
                    break;
                case USAGE_KEY_VIDEO_SHOOT_COUNT:
                    initRet = getCountForMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, targetTimeRange);
                    break;
                default:
                    continue;
            }

            // The sentinel means the OS is below Android 10, and in that case no entry is added
            // for the key, rather than a zero count.
            if ("<EMPTY_VALUE>".equals(initRet)) {
                continue;
            }

            // The prefixed count goes in the numeric value field, for example "i@12" for twelve
            // matching photos.
            usageStatusDTO.setUsageValueNum(initRet);
            usageStatusDTO.setUsageKey(key);
            usageStatusDTOS.add(usageStatusDTO);
        }
    }

    /**
     * メディア種別ごとの撮影枚数を取得します
     * @param context   コンテキスト
     * @param uri       メディア種別のベースパス
     * @param targetTimeRange 範囲
     * @return 撮影枚数（Android 10未満の場合は "&lt;EMPTY_VALUE&gt;"）
     */
    public static String getCountForMedia(Context context, Uri uri, Pair<Long, Long> targetTimeRange) {
        // DCIM 配下以外のデータを取得しないようにフィルタする
        String selection;
        String[] selectionArgs;

        // ダミーデータのパターンを除去する
        if (Build.VERSION.SDK_INT >= 29) {
            // Android 10以上の場合
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // DATE_TAKEN, in epoch milliseconds, is compared with the day's bounds, and DATA,
                // the file path, must contain DCIM and none of the excluded patterns. In LIKE, %
                // matches any run of characters and _ matches any single character.
                selection = "(" + MediaStore.Images.Media.DATE_TAKEN + " >=? AND "
                        + MediaStore.Images.Media.DATE_TAKEN + " <?)"
                        + " AND " + MediaStore.Images.Media.DATA + " LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Images.Media.DATA + " NOT LIKE ?";
                // Arguments bind to the ? marks in order: two time bounds, one LIKE pattern, then
                // eight NOT LIKE patterns, eleven in all; adding a filter means changing both
                // lists.
                selectionArgs = new String[]{String.valueOf(targetTimeRange.first), // 0時0分開始
                        String.valueOf(targetTimeRange.second), // 次の日の0時0分まで
                        "%DCIM%", // DCIM配下
                        "%SYMMETRY_0002_BURST%", // ダミーデータパターン(対称)
                        "%DIAGONAL_0002_BURST%", // ダミーデータパターン(対称(斜))
                        "%TRIANGLE_0002_BURST%", // ダミーデータパターン(対称(三角))
                        "%TRIPART_0002_BURST%", // ダミーデータパターン(3分割)
                        "%CENTER_0002_BURST%", // ダミーデータパターン(3分割(中央))
                        "%HORIZON_0002_BURST%", // ダミーデータパターン(3分割(地平線))
                        "%IFraming%", // ダミーデータパターン(IFraming)
                        "%IF_2_BURST%"}; // ダミーデータパターン(IF_2)
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                selection = "(" + MediaStore.Video.Media.DATE_TAKEN + " >=? AND "
                        + MediaStore.Video.Media.DATE_TAKEN + " <?)"
                        + " AND " + MediaStore.Video.Media.DATA + " LIKE ?"
                        + " AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?"
                        + " AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?";
                // Five arguments fill the five ? marks of the video selection: two bounds, one
                // LIKE pattern and two NOT LIKE patterns.
                selectionArgs = new String[]{String.valueOf(targetTimeRange.first), //取得日の0時0分から
                        String.valueOf(targetTimeRange.second), //次の日の0時0分まで
                        "%DCIM%", // DCIM配下
                        "%DIGEST_%", // ダミーデータパターン(DIGEST_)
                        "%_digest_%"};// ダミーデータパターン(_digest_)
            } else {
                // ここにくることはない
                selection = null;
                // A null selection with null args applies no filter, so any other URI would count
                // every row it holds.
                selectionArgs = null;
            }
        } else {
            // Android 10未満の場合は取得しない
            return "<EMPTY_VALUE>";
        }

        int count = 0;
        // A null projection returns all columns, but only the row count is used; a null cursor
        // leaves the count at 0.
        final Cursor cursor = context.getContentResolver().query(uri, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return "i@" + count;
    }

    /**
     * SIMオペレータを取得します
     * @param context   コンテキスト
     * @param usageStatusDTOS 対象のリスト
     */
    public static void getSimOperator(Context context, ArrayList<UsageStatusDTO> usageStatusDTOS) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service or a SIM that is not in the READY state adds no entry.
        if (manager == null) {
            return;
        }
        if (manager.getSimState() != 5 /* SIM READY */) {
            return;
        }

        UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
        // simオペレーター名称
        String value = manager.getSimOperatorName();
        // The operator name goes in the plain value field, not in the numeric one.
        usageStatusDTO.setUsageValue(value);
        usageStatusDTO.setUsageKey(KEY_SIM_OPERATOR);
        usageStatusDTOS.add(usageStatusDTO);
    }

    /**
     * サポートするSIM枚数・同時に稼働しているSIM枚数を取得します
     *
     * ＜Summary＞
     * <ul>
     *     <li>対応バージョン：Android 10以上</li>
     *     <li>権限：android.permission.READ_PHONE_STATE</li>
     * </ul>
     *
     * @param context   コンテキスト
     * @param usageStatusDTOS 対象のリスト
     */
    public static void getSimStatus(Context context, ArrayList<UsageStatusDTO> usageStatusDTOS) {
        // isMultiSimSupported が Android 10以上で利用可能なため、
        // 以下の通り対応バージョンを設定している
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        // Without READ_PHONE_STATE, no entry is added at all.
        if (!PermissionController.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return;
        }

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return;
        }

        // マルチSIMのサポート状態と稼働しているSIM枚数
        UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
        // The value field holds "true" or "false", and the numeric field holds the active SIM
        // count, which becomes "i@-1" when getSimCount cannot read it.
        String resp = String.valueOf(manager.isMultiSimSupported());
        String usageVar2 = "i@" + getSimCount(context);
        usageStatusDTO.setUsageValue(resp);
        usageStatusDTO.setUsageValueNum(usageVar2);
        usageStatusDTO.setUsageKey(KEY_SIM_STATUS);
        usageStatusDTOS.add(usageStatusDTO);
    }

    /**
     * 同時に稼働しているSIM枚数を取得します
     *
     * ＜Summary＞
     * <ul>
     *     <li>対応バージョン：Android 5.1以上</li>
     *     <li>権限：android.permission.READ_PHONE_STATE</li>
     * </ul>
     *
     * @param context コンテキスト
     * @return 稼働しているSIM枚数
     *   <ul>
     *     <li>-1以外：取得成功</li>
     *     <li>-1：取得不可</li>
     *   </ul>
     */
    public static int getSimCount(Context context) {
        // The active subscription list needs API 22 and READ_PHONE_STATE; if either is missing,
        // the method returns -1.
        if (Build.VERSION.SDK_INT < 22) {
            return -1;
        }
        if (!PermissionController.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            return -1;
        }
        SubscriptionManager subManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        int usageVar2 = -1;

        // 稼働しているSIM枚数に応じて、分岐
        List<SubscriptionInfo> subInfoList = subManager.getActiveSubscriptionInfoList();
        // A null list also gives -1, while an empty list gives 0, so 0 means no active SIM and -1
        // means the count is unknown.
        if (subInfoList != null) {
            usageVar2 = subInfoList.size();
        }
        return usageVar2;
    }

    /**
     * 端末ストレージ情報を取得します
     * <p>＜対応OS＞
     * <ul>
     *   <li>Android 8以上</li>
     * </ul>
     * @param context コンテキスト
     * @param usageStatusDTOS 対象のリスト
     */
    public static void getStorageStatus(Context context, ArrayList<UsageStatusDTO> usageStatusDTOS) {
        if (Build.VERSION.SDK_INT < 26) {
            // StorageStatsManager は Android 8以上で利用可能
            return;
        }

        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        StorageStatsManager storageStatsManager = (StorageStatsManager)context.getSystemService(Context.STORAGE_STATS_SERVICE);
        // Both services are needed; if either one is absent, nothing is added.
        if (storageManager == null || storageStatsManager == null) {
            return;
        }

        // 内部ストレージの利用可能容量／全体容量を入れる変数
        long valueFree = 0;
        long valueTotal = 0;

        // 復数ストレージのうち、SDカードではない＝内部ストレージの条件にあてはまっているものを取得する
        List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
        // The count covers every volume that StorageManager lists, removable ones included, while
        // the byte figures below come only from the primary volume.
        String volumeCount = String.valueOf(storageVolumeList.size());
        for (StorageVolume sv : storageVolumeList) {
            // If no volume is primary, free and total stay 0 and are still reported.
            if (sv.isPrimary()) {
                UUID uuid = null;
                String uuidStr = sv.getUuid();
                try {
                    if (uuidStr == null) {
                        // UUIDがない場合はデフォルトの内部ストレージとする
                        uuid = StorageManager.UUID_DEFAULT;
                    } else {
                        // A UUID string that is not in standard form makes fromString throw, and
                        // the catch below handles it.
                        uuid = UUID.fromString(uuidStr);
                    }
                    valueFree = storageStatsManager.getFreeBytes(uuid);
                    valueTotal = storageStatsManager.getTotalBytes(uuid);
                } catch (Exception e) {
                    Config.Log(TAG, "getStorageStatus Exception");
                    // Any failure here abandons the whole entry, so no storage figures are added
                    // for this run.
                    return;
                }
            }
        }

        // 内部ストレージのストレージ情報をDTOに登録する
        UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
        String freeStr = "l@" + valueFree;
        String totalStr = "l@" + valueTotal;
        // The value field holds the volume count, the first numeric field holds the free bytes,
        // and the second holds the total bytes.
        usageStatusDTO.setUsageValue(volumeCount);
        usageStatusDTO.setUsageValueNum(freeStr);
        usageStatusDTO.setUsageValueNum2(totalStr);
        usageStatusDTO.setUsageKey(KEY_STORAGE_STATUS);
        usageStatusDTOS.add(usageStatusDTO);
    }

    /**
     * 端末メモリ情報を取得します
     * @param context   コンテキスト
     * @param usageStatusDTOS 対象のリスト
     */
    public static void getMemoryStatus(Context context, ArrayList<UsageStatusDTO> usageStatusDTOS) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }

        // 現在利用可能なRAM(Byte) / 総RAM(Byte)を取得
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, so it must be called before the object's
        // fields are read.
        am.getMemoryInfo(memInfo);
        String availMemoryStr = "l@"+memInfo.availMem;
        String totalMemoryStr = "l@"+memInfo.totalMem;

        UsageStatusDTO usageStatusDTO = new UsageStatusDTO();
        // Available RAM goes in the first numeric field and total RAM in the second, the same
        // layout as the storage entry.
        usageStatusDTO.setUsageValueNum(availMemoryStr);
        usageStatusDTO.setUsageValueNum2(totalMemoryStr);
        usageStatusDTO.setUsageKey(KEY_MEMORY_STATUS);
        usageStatusDTOS.add(usageStatusDTO);
    }
}
