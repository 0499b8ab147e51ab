/*
 * Builds a URL that asks a server about a list of APK file names, and wraps it in a view Intent.
 * createUriIntent reads the device name, brand and SDK level from Build. The inherited helpers
 * turn each of these into a query fragment. The APK names become numbered app parameters after
 * them, and the inherited URL_FP prefix goes in front.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class DownloadApkUtilsFp extends AppsUpdateUtils {

    /**
     * make query for check app url.
     * 
     * @param list
     *            download apk
     * @return url
     */
    private static String createQueryForDownloadApkList(
            final String[] list) {

        final String deviceName = Build.DEVICE;
        final String brandName = Build.BRAND;
        final int versionCode = Build.VERSION.SDK_INT;

        return createQueryForDownloadApkList(deviceName,
                brandName, versionCode, list);
    }

    /**
     * make query for check app url.
     * 
     * @param deviceName
     *            model name
     * @param brandName
     *            brand name
     * @param versionCode
     *            OS version
     * @param list
     *            download apk
     * @return url
     */
    private static String createQueryForDownloadApkList(
            String deviceName, String brandName, int versionCode,
            final String[] list) {

        final String deviceQueryParts = createQueryPartsFromDeviceName(deviceName);
        final String brandQueryParts = createQueryPartsFromBrandName(brandName);
        final String sdkVerQueryParts = createQueryPartsFromSdkInt(versionCode);
        final String appsQueryParts = createQueryPartsFromDownloadApkList(list);

        return URL_FP + deviceQueryParts + brandQueryParts + sdkVerQueryParts
                + appsQueryParts;
    }

    /**
     * Every ".apk" in a name is removed, the rest is URI-encoded, and the entries are numbered
     * from 1. For example, {"a.apk", "b c.apk"} gives "&app1=a&app2=b%20c". An empty array gives
     * an empty string, a null array throws, and a null element throws from replace.
     */
    private static String createQueryPartsFromDownloadApkList(final String[] list) {

        if (list == null) {
            throw new IllegalArgumentException("list is null.");
        }
        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < list.length; i++) {
            sb.append("&app" + (i + 1) + "=" + Uri.encode(list[i].replace(".apk", "")));
        }

        return sb.toString();
    }

    public static Intent createUriIntent(final String[] downloadApkList) {

        String url = createQueryForDownloadApkList(downloadApkList);
        Uri uri = Uri.parse(url);

        // The Intent is only built here; the caller has to start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

}
