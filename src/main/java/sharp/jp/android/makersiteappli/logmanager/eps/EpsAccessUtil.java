/*
 * Talks to a log server over HTTPS with a client certificate, to get a device ID and to learn
 * whether uploading is enabled for this device. The public entry points getDeviceId and
 * isSupportDevice each start a worker thread. That thread calls a private *FromServer method,
 * which builds a JSON POST body, sends it through getDatafromServer, reads the whole response and
 * picks out one value with parse. The result is then posted to the main looper, so listeners run
 * on the main thread. getDatafromServer builds a new SSLContext through sslContextInit on every
 * call, reports failures as negative codes in CommonParam, and on success hands back the open
 * response stream for the caller to read and close. The only shared state is the
 * sAcquiringDeviceId flag, which drops device-ID requests made while one is still running.
 */
package sharp.jp.android.makersiteappli.logmanager.eps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.logmanager.Config;
import sharp.jp.android.makersiteappli.logmanager.loginfo.LogInfoManager;
import sharp.jp.android.makersiteappli.logmanager.preference.LogPreferenceUtil;
import sharp.jp.android.makersiteappli.utils.ReadingDataUtils;

/**
 * EPS情報取り扱いに関するUtilityクラス
 *
 */
public class EpsAccessUtil {
    /** EPSサーバ情報データ：EPSから取得した機種判別ID（deviceId）*/
    private static final String JSON_ID = "id";
    /** EPSサーバ情報データ：ベースID */
    private static final String JSON_BASEID = "baseid";
    /** EPSサーバ情報データ：レスポンスにおいて結果コードを保持しているキー名 */
    private static final String JSON_RESULT = "resultCode";
    /** EPSサーバ情報データ：成功を示す結果コード */
    private static final String SUCCESS = "E0000000";
    /** EPSサーバ情報データ：uploadEnable */
    private static final String UPLOAD_ENABLE = "uploadEnable";

    /** EPS関連でUserAgentに使う文字列（MyAQUOS）*/
    public static final String UA_EPS =  new StringBuilder().append("MyAQUOS").append("/").toString();
    /** DeviceID取得用のURL : 機種判別ID(Device-ID)の取得を行う */
    private static final String URL_GET_DEVICEID = Config.DBG
        ? "https://staging.logserver.example/epsv1/api/aquos/idissue.php"
        : "https://logserver.example/epsv1/api/aquos/idissue.php";
    /** サポート端末かどうかを確認するためのURL */
    private static final String URL_IS_SUPPORT_DEVICE = Config.DBG
        ? "https://staging.logserver.example/epsv1/api/aquos/access_check.php"
        : "https://logserver.example/epsv1/api/aquos/access_check.php";
    /** TAG名 */
    private static final String TAG = "EpsAccessUtil";
    /** 裏で「機種判別ID取得」が実行されているかを保持する */
    private static boolean sAcquiringDeviceId = false;

    /**
     * 機種判別IDを取得するためのメソッド。
     * 取得結果はコールバックで返る。
     *
     * @param context the context
     * @param baseId ベースID
     * @param listener コールバックリスナ
     */
    public static void getDeviceId(final Context context, final String baseId, final NotifyResponceGetDeviceId listener) {
        // While a previous request is still running, a new call returns without starting a thread,
        // and its listener is never called, so a caller cannot count on a callback for every
        // request.
        if (sAcquiringDeviceId) {
            //裏で実行中に処理が呼ばれた場合は何もせず戻る
            Config.Log(TAG, "Ignore device ID acquisition request.");
            return ;
        }
        // The flag is set on the calling thread before the worker starts, so a second call made
        // right after this one is already ignored.
        sAcquiringDeviceId = true;
        //裏で実行させる
        Thread th = new Thread(() -> {
            //サーバへHTTPアクセスしレスポンスデータを解釈
            final ResultParam param = getDeviceIdFromServer(context, baseId);
            // A Handler bound to the main looper delivers the callback on the main thread,
            // whatever thread called getDeviceId.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                //コールバックで戻す
                listener.onGetDeviceId(param.getResult(), param.resultCode);
            });
            // The flag is cleared on the worker thread right after posting, so a new request can
            // be accepted before the listener for this one has run.
            sAcquiringDeviceId = false;
        });
        th.start();
    }

    /**
     * 採取可能な取集対象の状態を返しているかどうかを取得する。
     *
     * @param context コンテキスト
     * @param listener コールバックリスナ
     */
    public static void isSupportDevice(final Context context,  final NotifyResponcesSupportDevice listener) {
        //裏で実行させる
        Thread th = new Thread(() -> {
            //サーバへHTTPアクセスしレスポンスデータを解釈
            final ResultParam param = isSupportDeviceFromServer(context);
            // This method has no flag like getDeviceId's: each call starts its own thread and gets
            // its own callback.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                //コールバックで戻す
                final String result = param.getResult();
                // Any result other than the exact string "true", including null after a failure,
                // becomes false; only the error code tells a failed request apart from uploading
                // being switched off.
                final boolean  isTrue = "true".equals(result);
                listener.onIsSupportDevice(isTrue, param.resultCode);
            });
        });
        th.start();
    }

    /**
     * サーバへHTTPアクセス処理（isSupportDevice用）
     *
     * @param context コンテキスト
     * @return サーバレスポンスデータ
     */
    private static ResultParam isSupportDeviceFromServer(final Context context) {
        //レスポンスデータ
        ResultParam returnValue = null;
        //アクセス先URLを作成
        final String postUrl = URL_IS_SUPPORT_DEVICE;
        //POSTするデータを作成
        final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("android_version", Build.VERSION.SDK_INT);
                jsonObject.put("manufacturer", Build.MANUFACTURER);
                // The suffix is added to the reported model name, so a model "ABC123" is sent as
                // "ABC123_NewAccept1".
                final String TEST_SUFFIX = "_NewAccept1";
                jsonObject.put("device_model", Build.MODEL + TEST_SUFFIX);
                jsonObject.put("device_id",  LogPreferenceUtil.getDeviceId(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        final CommonParam param = getDatafromServer(context, postUrl
                , jsonObject.toString(), UA_EPS);

        // Error codes from getDatafromServer are passed on unchanged, and in that case logInfo is
        // neither read nor stored.
        if (param.getErrorCode() != 0) {
            returnValue = new ResultParam(null, param.getErrorCode());
        } else {
            //取得inputStream取得
            final InputStream is = param.getInputStream();
            //サーバレスポンスを読み込む
            final BufferedReader br = new BufferedReader(
                    new InputStreamReader(is));
            final StringBuilder buf = new StringBuilder();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    buf.append(line).append("\n");
                }
            } catch (final IOException e) {
                e.printStackTrace();
                // A read failure gives -23; the finally block still closes the reader and the
                // stream before this return completes.
                returnValue = new ResultParam(null, -23);
                return returnValue ;
            } finally {
                try {
                    br.close();
                    is.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            //レスポンスデータの解釈部分
            final String result = parse(buf.toString(), UPLOAD_ENABLE);
            // logInfo is read whether or not resultCode reports success, so a response with a
            // failure code can still replace the stored log settings.
            final JSONArray logArray = parseLogInfo(buf.toString());
            Config.Log(TAG, "logInfo=" + logArray);
            final LogInfoManager lim = new LogInfoManager(context);
            // This branch runs when the response is not a JSON object or has no logInfo array; an
            // empty logInfo array is not null, so it is stored as is and the preset is not used.
            if (logArray == null) {
                //サーバーからlogInfoが無い時は、プリセットデータを使う
                    try {
                        // Any failure while loading or parsing the bundled asset is logged and
                        // swallowed, which leaves the stored log settings unchanged.
                        final String preset = ReadingDataUtils.loadAssetFileAsJson(context, "jsons/json_tempLog.json").toString();
                        //プリセットデータからlogInfoのJSONArrayを取り出す
                        final JSONArray preLogInfo = parseLogInfo(preset);
                        Config.Log(TAG, "preset logInfo=" + preLogInfo);
                        if (preLogInfo != null) {
                            //プリセットデータの保存
                            lim.saveToPreferenceFromResponse(preLogInfo);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
            } else {
                //logInfoの保存
                lim.saveToPreferenceFromResponse(logArray);
            }
            // A missing uploadEnable or a failure resultCode gives -4, even when logInfo was
            // stored above.
            if (result != null) {
                //解釈完了:ターゲット対象が取れた場合
                returnValue = new ResultParam(result, 0);
            } else {    //失敗ケース
                returnValue = new ResultParam(null, -4L);
            }
        }
        return returnValue;
    }

    /**
     * サーバへHTTPアクセス処理（getDeviceId用）
     *
     * <pre>
     * 「機種判別ID」を取得する。
     * サーバアクセスの結果から判別IDを取り出す。
     * </pre>
     *
     * @param context コンテキスト
     * @param baseId ベースID
     * @return サーバレスポンスデータ
     */
    private static ResultParam getDeviceIdFromServer(final Context context, final String baseId) {
        //レスポンスデータ
        ResultParam returnValue = null;
        //アクセス先URLを作成
        final String postUrl = URL_GET_DEVICEID;
        //POSTするデータを作成
        String data = "{}";
        // With a null baseId the body stays "{}". That is not empty, so getDatafromServer still
        // writes a request body.
        if (baseId != null) {
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(JSON_BASEID, baseId);
                data = jsonObject.toString();
            } catch (JSONException e) {
                // If put fails, data keeps its "{}" value and the request is still sent.
                e.printStackTrace();
            }
        }
        final CommonParam param = getDatafromServer(context, postUrl
                , data, UA_EPS);

        // Error codes from getDatafromServer are passed on unchanged to the listener.
        if (param.getErrorCode() != 0) {
            returnValue = new ResultParam(null, param.getErrorCode());
        } else {
            //取得inputStream取得
            final InputStream is = param.getInputStream();
            //サーバレスポンスを読み込む
            final BufferedReader br = new BufferedReader(
                    new InputStreamReader(is));
            final StringBuilder buf = new StringBuilder();
            String line;
            try {
                while ((line = br.readLine()) != null) {
                    buf.append(line).append("\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure gives -23; the finally block below still closes the reader and
                // the stream.
                returnValue = new ResultParam(null, -23);
                return returnValue ;
            } finally {
                try {
                    br.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //レスポンスデータの解釈部分
            final String result = parse(buf.toString(), JSON_ID);
            // Example: {"resultCode":"E0000000","id":"A1"} gives ResultParam("A1", 0); any other
            // resultCode or a missing id gives null, so -4.
            if (result != null) {
                //解釈完了:機種判別IDが取れた場合
                returnValue = new ResultParam(result, 0);
            } else {    //失敗ケース
                returnValue = new ResultParam(null, -4L);
            }
        }
        return returnValue;
    }

    /**
     * JSON解釈：
     * 機種判別ID取得におけるサーバレスポンスから
     * 機種判別IDを解釈して得る
     *
     * @param str JSON形式の文字列
     * @param key なにを取得するのかの値
     * @return 機種判別ID (解析失敗時は null)
     */
    private static String parse(final String str, final String key) {
        // A null input gives null before any JSON parsing.
        if (str == null) {
            return null;
        }
        String result = null;
        try {
            //JSONデータのオブジェクトを取得
            final JSONObject obj = new JSONObject(str);
            //resultを取得
            final String isSuccess = obj.getString(JSON_RESULT);
            // Only the success code unlocks the requested key. Any JSONException, from text that
            // is not a JSON object, a missing resultCode or a missing key, is caught below and
            // gives null.
            if (SUCCESS.equals(isSuccess)) {
                //成功ケースにおいての解釈値取得
                result = obj.getString(key);
            }
        } catch (JSONException e) {
            // 解析失敗ケースはnull
        }
        return result;
    }

    /**
     * JSON解釈：
     * logInfoのJSONArrayを得る
     *
     * @param str JSON形式の文字列
     * @return logInfoのJSONArray
     */
    private static JSONArray parseLogInfo(final String str) {
        if (str == null) {
            return null;
        }
        JSONArray result = null;
        try {
        //JSONデータのオブジェクトを取得
        final JSONObject obj = new JSONObject(str);
            // getJSONArray throws when logInfo is absent or is not an array; the catch turns that
            // into null.
            result = obj.getJSONArray("logInfo");
        } catch (final JSONException e) {
            // 解析失敗ケースはnull
        }
        return result;

    }

    /**
     * クライアント証明書を設定したSSLContextを作成する。
     * EPSにアクセスするためのメソッドより呼び出されることを前提とする
     *
     * @return SSLContext (失敗時は null)
     */
    public static SSLContext sslContextInit() {
        // The same password opens the keystore and unlocks its private key for the
        // KeyManagerFactory.
        final char[] password = Config.getCHARSET2().toCharArray();
        try {
            final KeyStore ks = KeyStore.getInstance("PKCS12");
            // The PKCS12 keystore holding the client certificate is read from the bytes in
            // Config.CHARSET3, not from a file.
            ks.load(new ByteArrayInputStream(Config.CHARSET3), password);
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
            kmf.init(ks, password);

            KeyManager[] keyManagers = kmf.getKeyManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null trust managers and a null SecureRandom makes the context use the
            // platform's default trust managers and randomness; only the key side is customised.
            sslContext.init(keyManagers, null, null);
            return sslContext;
        } catch (Exception e) {
            // Any failure in loading or setup gives null, and getDatafromServer reports that as
            // -4.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URL処理
     *
     * @param context コンテキスト
     * @param postUrl Url
     * @param data データ
     * @param ua ユーザーエージェント
     * @return CommonParam
     */
    public static CommonParam getDatafromServer(final Context context, final String postUrl, final String data
            , final String ua) {
        // Returns -43 before any network or certificate work is done.
        if (context == null || postUrl == null) {
            return new CommonParam(null, -43);
        }
        final PackageManager pm = context.getPackageManager();

        // A fresh SSLContext, and so a fresh keystore load, is built for every request; nothing is
        // cached between calls.
        SSLContext sslContext = sslContextInit();
        if (sslContext == null) {
            return  new CommonParam(null, -4);
        }

        HttpURLConnection connection = null;
        DataOutputStream out = null;
        long errorCode = 0;
        int responseCode = 0;
        try {
            final URL url = new URL(postUrl);
            final URLConnection conn = url.openConnection();
             connection = (HttpURLConnection) conn;
            // The client-certificate socket factory is applied only to HTTPS connections; an http
            // URL would connect without it.
            if (conn instanceof HttpsURLConnection) {
                final HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            final StringBuilder sbuf = new StringBuilder();
            if (ua != null) {
                sbuf.append(ua);
            } else {
                sbuf.append(UA_EPS);
            }
            // Example: ua "X/", versionName "2.1", release "12", model "M1", build ID "B9" give
            // "X/2.1 (Linux; U; Android 12; M1 Build/B9)", each part first passed through
            // Config.removeSpace.
            sbuf.append(Config.removeSpace(pm.getPackageInfo(context.getPackageName(), 0).versionName))
            .append(" (Linux; U; Android ").append(Config.removeSpace(Build.VERSION.RELEASE)).append("; ")
            .append(Config.removeSpace(Build.MODEL))
            .append(" Build/")
            .append(Config.removeSpace(Build.ID))
            .append(")");
            connection.addRequestProperty("User-Agent", sbuf.toString());
            connection.setRequestMethod("POST");
            // タイムアウトは1分
            final int MILISEC = 60000;
            connection.setConnectTimeout(MILISEC);
            connection.setReadTimeout(MILISEC);

            // POSTするデータがある場合のみ送信する
            if (data != null && !data.isEmpty()) {
                connection.setDoOutput(true);
                out = new DataOutputStream(connection.getOutputStream());
                out.write(data.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            // The status is stored before getInputStream is called, so the FileNotFoundException
            // handler below can still map it to an error code.
            responseCode = connection.getResponseCode();

            // On success the connection is not disconnected and the stream stays open; the caller
            // owns it and must close it, as both callers here do.
            return new CommonParam(connection.getInputStream(), 0);

        } catch (final MalformedURLException e) {
            e.printStackTrace();
            errorCode = -6;
        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = -1;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            // Example: a status of 403 gives -403 and 404 gives -404; any other value, including 0
            // left over when getResponseCode itself threw, gives -5.
            errorCode = responseCode == 403 ? -403 : responseCode == 404 ? -404 : -5;
        } catch (final UnknownHostException e) {
            e.printStackTrace();
            errorCode = -6;
        } catch (final ProtocolException e) {
            e.printStackTrace();
            errorCode = -47;
        } catch (final ConnectException e) {
            e.printStackTrace();
            errorCode = -2;
        } catch (final IOException e) {
            e.printStackTrace();
            errorCode = -4;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            errorCode = -4;
        } finally {
            // Only the request body stream is closed here; the response stream is left to the
            // caller.
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after one of the caught exceptions, so errorCode is always one of the
        // nonzero values set above.
        return new CommonParam(null, errorCode);
    }

    /**
     * EPSから機種判別IDを取得するためのコールバックリスナ
     *
     */
    public interface NotifyResponceGetDeviceId {
        /**
         * EPSから機種判別IDを取得したことを通知する
         *
         * @param result 結果（成功時は機種判別ID、失敗時はnull）
         * @param errorCode エラーコード ( 0 -&gt; success / 0以外 -&gt; failure)
         */
        void onGetDeviceId(final String result, final long errorCode);
    }

    /**
     * EPSから採取可能な取集対象の状態を取得するためコールバックリスナ
     *
     */
    public interface NotifyResponcesSupportDevice {
        /**
         * EPSから採取可能な取集対象の状態を取得した状態を結果として受け取る。
         *
         * @param result 結果（uploadEnableが"true"の場合はtrue、それ以外はfalse）
         * @param errorCode エラーコード ( 0 -&gt; success / 0以外 -&gt; failure)
         */
        void onIsSupportDevice(final boolean result, final long errorCode);
    }

    /**
     * リスポンスとしてデータ解釈後の結果とエラー状態を受け取るため
     * クラス
     */
    public static class ResultParam {
        /**
         * Constructor
         * @param result String
         * @param code コード
         */
        public ResultParam(final String result, final long code) {
            // A code of 0 means success, with a non-null result; any other code comes from
            // getDatafromServer or is -23 or -4, and then the result is null.
            mResult = result;
            resultCode = code;
        }
        public final long resultCode;
        private final String mResult;
        /**
         * Getter 結果
         * @return result
         */
        public String getResult() {
            return mResult;
        }
    }

    /**
     * サーバアクセス時の共通パラメータ受け渡し用クラス
     *
     */
    public static class CommonParam {
        /**
         * Constructor
         * @param is InputStream
         * @param code コード
         */
        public CommonParam(final InputStream is, final long code) {
            // getDatafromServer passes a non-null stream only together with code 0; every error
            // code comes with a null stream.
            mInputStream = is;
            mErrorCode = code;
        }
        private final InputStream mInputStream;
        private final long mErrorCode;

        /**
         * Getter InputStream
         * @return inputstream
         */
        public InputStream getInputStream() {
            return mInputStream;
        }

        /**
         * Getter コード
         * @return errorcode
         */
        public long getErrorCode() {
            return mErrorCode;
        }
    }
}
