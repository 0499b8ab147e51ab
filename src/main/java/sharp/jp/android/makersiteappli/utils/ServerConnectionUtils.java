/*
 * Wraps each server API as a static method that builds a JSON body with a jsonwriter class, sends
 * it through post/connect, and hands the response stream to the matching jsonparser. open applies
 * the timeouts to every connection. Once registerClientCert has stored an SSL socket factory in
 * shared static state, open also attaches that factory to every HTTPS connection, so registration
 * has to happen before the calls that need the certificate. connect turns I/O failures into
 * NetworkConnectException and any status other than 200 into UnexpectedException, and most API
 * methods also map JSONException to UnexpectedException. The token and care-plan methods catch
 * their errors and return an empty string or null instead.
 */
package sharp.jp.android.makersiteappli.utils;

import android.app.Notification;
import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.activity.GalapagosApplication;
import sharp.jp.android.makersiteappli.config.ServerConfig;
import sharp.jp.android.makersiteappli.exception.NetworkConnectException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.http.MultipartFormDataCreator;
import sharp.jp.android.makersiteappli.jsonparser.BannerParser;
import sharp.jp.android.makersiteappli.jsonparser.BinaryContentListParser;
import sharp.jp.android.makersiteappli.jsonparser.ContenDataParser;
import sharp.jp.android.makersiteappli.jsonparser.DetailContentParser;
import sharp.jp.android.makersiteappli.jsonparser.GalaParser;
import sharp.jp.android.makersiteappli.jsonparser.GenreParser;
import sharp.jp.android.makersiteappli.jsonparser.JsonConstants;
import sharp.jp.android.makersiteappli.jsonparser.ListContentParser;
import sharp.jp.android.makersiteappli.jsonparser.LoginParser;
import sharp.jp.android.makersiteappli.jsonparser.NotificationJsonParser;
import sharp.jp.android.makersiteappli.jsonparser.PointContentDataParser;
import sharp.jp.android.makersiteappli.jsonparser.SearchProfileParser;
import sharp.jp.android.makersiteappli.jsonparser.TempAccessTokenJsonParser;
import sharp.jp.android.makersiteappli.jsonparser.TopScreenParser;
import sharp.jp.android.makersiteappli.jsonparser.TrackingDataParser;
import sharp.jp.android.makersiteappli.jsonparser.VersionUpParser;
import sharp.jp.android.makersiteappli.jsonwriter.ContentDetailRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.ContentRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.GenreRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.ListContentRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.LoginRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.NotificationDownloadingRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.NotificationJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.PointContentRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.SearchProfileRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.TempAccessTokenJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.TopRequestJsonWriter;
import sharp.jp.android.makersiteappli.jsonwriter.TrackingDataRequestJsonWriter;
import sharp.jp.android.makersiteappli.models.Banner;
import sharp.jp.android.makersiteappli.models.BinaryContentListContent;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.ContentData;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.HeaderReponse;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.PointContentData;
import sharp.jp.android.makersiteappli.models.SearchProfile;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.TrackingData;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.so.ContentListRequest;

/**
 * サーバ通信のUtilクラスです。
 * 各APIのリクエストをjsonwriterで作成してPOSTし、レスポンスをjsonparserで解析します。
 * 接続先のベースURLはシステムプロパティ makersiteappli.server で指定します。
 */
public class ServerConnectionUtils {

    /**
     * 接続先サーバの種別
     */
    public enum ReleaseState {
        /** 本番 */
        PRODUCTION,
        /** ステージング */
        STAGING
    }

    /** 接続先サーバ */
    public static final ReleaseState RELEASE_STATE = ServerConfig.RELEASE_STATE;

    /** サーバのベースURL */
    private static final String SERVER_URL = System.getProperty("makersiteappli.server", "https://api.vendor.example");

    /** ウィジェット API のURL（GET） */
    public static final String WIDGET_DATA_URL = SERVER_URL + "/api/widget";
    /** ウィジェット更新確認 API のURL（GET） */
    public static final String CHECK_UPDATE_WIDGET = SERVER_URL + "/api/widget_check";
    /** 安心プランのアップロード先URL */
    public static final String ANSIN_PLAN_URL = SERVER_URL + "/ansin/upload";

    /**
     * The endpoint URLs are built once, when the class loads, from SERVER_URL, so changing the
     * system property afterwards does not affect them.
     */
    private static final String VERSION_UP_URL = SERVER_URL + "/api/version_up";
    private static final String LOGIN_URL = SERVER_URL + "/api/login";
    private static final String TEMP_TOKEN_URL = SERVER_URL + "/api/temp_token";
    private static final String TOP_URL = SERVER_URL + "/api/top";
    private static final String BINARY_LIST_URL = SERVER_URL + "/api/binary_list";
    private static final String GENRE_URL = SERVER_URL + "/api/genre";
    private static final String LIST_URL = SERVER_URL + "/api/list";
    private static final String DETAIL_URL = SERVER_URL + "/api/detail";
    private static final String CONTENT_DATA_URL = SERVER_URL + "/api/content_data";
    private static final String POINT_URL = SERVER_URL + "/api/point";
    private static final String SEARCH_PROFILE_URL = SERVER_URL + "/api/search_profile";
    private static final String TRACKING_URL = SERVER_URL + "/api/tracking";
    private static final String BANNER_URL = SERVER_URL + "/api/banner";
    private static final String DOWNLOAD_NOTIFY_URL = SERVER_URL + "/api/download_notify";
    private static final String NOTIFICATION_URL = SERVER_URL + "/api/notification";
    /**
     * The care-plan endpoints sit under a separate path from the api endpoints and are used only
     * by the care-plan methods near the end.
     */
    private static final String CARE_SKIP_URL = SERVER_URL + "/ansin/skip";
    private static final String CARE_QUESTIONNAIRE_URL = SERVER_URL + "/ansin/questionnaire";

    /** registerClientCertで登録したクライアント証明書 */
    private static SSLSocketFactory sClientCertFactory;

    /**
     * コンストラクタ
     */
    private ServerConnectionUtils() {
        // Throwing here keeps the class static-only even if the private constructor is reached
        // through reflection.
        throw new IllegalAccessError();
    }

    /**
     * 本番サーバに接続するかどうかを返します。
     */
    public static boolean isProductionState() {
        // Compares against a constant taken from ServerConfig, so the result is fixed for the
        // whole run.
        return RELEASE_STATE.equals(ReleaseState.PRODUCTION);
    }

    /**
     * 安心プラン通信用のクライアント証明書を登録します。
     * 証明書(PKCS12)とパスワードは端末の設定（システムプロパティ makersiteappli.client.p12 /
     * makersiteappli.client.password）から読み込みます。失敗した場合は登録しません。
     */
    public static void registerClientCert(Context context) {
        final char[] password = System.getProperty("makersiteappli.client.password", "").toCharArray();
        // If the p12 path property is unset, getProperty returns null and FileInputStream throws;
        // the catch below absorbs that, and no certificate is registered.
        try (InputStream in = new FileInputStream(System.getProperty("makersiteappli.client.p12"))) {
            final KeyStore ks = KeyStore.getInstance("PKCS12");
            // The same password unlocks both the PKCS12 store here and its private keys in
            // kmf.init below.
            ks.load(in, password);
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only key managers are supplied; passing null for the trust managers and the random
            // source makes SSLContext use the platform defaults for those.
            sslContext.init(kmf.getKeyManagers(), null, null);
            // The factory is assigned only after every step has succeeded, so a failure leaves any
            // previously registered factory in place.
            sClientCertFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell whether registration worked; if
            // it did not, open keeps using the default socket factory.
            e.printStackTrace();
        }
    }

    /**
     * 接続を作成します。クライアント証明書が登録済みであればそれを使います。
     */
    private static HttpURLConnection open(String url) throws IOException {
        // openConnection does not contact the server yet, so the timeouts and socket factory set
        // below apply before the first request.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(Constants.CONNECT_TIME_OUT);
        conn.setReadTimeout(Constants.READ_TIME_OUT);
        // Plain HTTP connections, and any connection opened before registerClientCert succeeds,
        // keep the default socket factory.
        if (sClientCertFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sClientCertFactory);
        }
        return conn;
    }

    /**
     * 通信を行います。bodyがnullの場合はGET、それ以外はJSON文字列をPOSTします。
     *
     * @return 応答が正常(200)の接続
     * @throws NetworkConnectException 通信できなかった場合
     * @throws UnexpectedException 200以外の応答の場合
     */
    private static HttpURLConnection connect(String url, String body) throws NetworkConnectException,
            UnexpectedException {
        HttpURLConnection conn;
        int status;
        try {
            conn = open(url);
            // A null body leaves HttpURLConnection's default method, GET. Any non-null body, even
            // an empty one, makes the request a POST with a JSON content type.
            if (body != null) {
                conn.setRequestMethod(Constants.POST);
                conn.setDoOutput(true);
                conn.setRequestProperty(Constants.CONTENT_TYPE, "application/json; charset=" + Constants.UTF8);
                // The body is written and the stream closed before getResponseCode, which sends
                // the request and reads the status.
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(Constants.UTF8));
                out.close();
            }
            // For a GET, this call is also what opens the connection.
            status = conn.getResponseCode();
        } catch (IOException e) {
            // The IOException cause is discarded, so every transport failure, timeouts included,
            // surfaces as the same exception.
            throw new NetworkConnectException();
        }
        // Any status other than 200, such as 204 or 404, becomes UnexpectedException. On 200 the
        // connection is returned still open so the caller can read the body or headers.
        if (status != Constants.HTTP_STATUS_OK) {
            throw new UnexpectedException();
        }
        return conn;
    }

    /**
     * 通信を行い、レスポンスのストリームを返します。bodyがnullの場合はGETです。
     */
    private static InputStream post(String url, String body) throws NetworkConnectException, UnexpectedException {
        try {
            // getInputStream can still fail after a 200 status; that failure is mapped to
            // NetworkConnectException, like connect's own failures. Despite the method's name, a
            // null body sends a GET. The stream is returned unread, and closing it is left to
            // whoever consumes it.
            return connect(url, body).getInputStream();
        } catch (IOException e) {
            throw new NetworkConnectException();
        }
    }

    /**
     * 指定URLのデータをGETで取得します。
     */
    public static InputStream createGETRequest(String url) throws NetworkConnectException, UnexpectedException {
        return post(url, null);
    }

    /**
     * ウィジェット API をGETで呼び出します。通信できない場合もUnexpectedExceptionとします。
     */
    public static InputStream makeRequestWidget(String fullUrl) throws UnexpectedException {
        // Widget callers handle only UnexpectedException, so transport failures are folded into it
        // here.
        try {
            return post(fullUrl, null);
        } catch (NetworkConnectException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * バージョンアップ API
     */
    public static Version getVersionUp(Context context) throws UnexpectedException, SessionTimeoutException,
            ResponeException, NetworkConnectException {
        try {
            // Device info is the only request input. SessionTimeoutException and ResponeException
            // can come only from the parser, because post throws just the network and unexpected
            // exceptions.
            return VersionUpParser.parserVersionUp(post(VERSION_UP_URL,
                    TopRequestJsonWriter.createVersionUpRequest(DeviceInfo.getDeviceInfo(context))));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * ログイン API。IDとパスワード、またはアクセストークンでログインします。
     */
    public static LoginInfo login(String memberId, String password, boolean sendMail, boolean autoLogin,
            String accessToken) throws UnexpectedException, SessionTimeoutException, ResponeException,
            NetworkConnectException {
        LoginInfo loginInfo;
        try {
            // sendMail is sent as 1 or 0, and scoring histories from the application instance are
            // added to the request. autoLogin is not sent at all; it is only stored on the result
            // below.
            loginInfo = LoginParser.parserLogin(post(LOGIN_URL, LoginRequestJsonWriter.creatLoginRequest(memberId,
                    password, sendMail ? 1 : 0, accessToken,
                    CommonUtils.getScoringHistories(GalapagosApplication.getInstance()))));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        // The parser may return null. Only a non-null result is filled with the member ID,
        // password and flags the caller passed in, and it is then marked as logged in.
        if (loginInfo != null) {
            loginInfo.setId(memberId);
            loginInfo.setPassword(password);
            loginInfo.setAutoSendMail(sendMail);
            loginInfo.setAutoLogin(autoLogin);
            loginInfo.setHasLoggedIn(true);
        }
        return loginInfo;
    }

    /**
     * 一時アクセストークン API。取得できなかった場合は空文字を返します。
     */
    public static String getTempAccessToken(String accessToken) {
        try {
            // The catch covers every exception, including runtime exceptions from the parser and
            // non-200 statuses, so this method never throws.
            return TempAccessTokenJsonParser.parseTempAccessToken(CommonUtils.convertStreamToJson(
                    post(TEMP_TOKEN_URL, TempAccessTokenJsonWriter.createRequestStatement(accessToken))));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * トップ API
     */
    public static TopScreenContent getTopScreenDataFromServer(Context context, ArrayList<Integer> pullParams,
            String genreId, String sessionId) throws UnexpectedException, SessionTimeoutException,
            ResponeException, NetworkConnectException {
        try {
            // The access token is read from the LoginInfo saved through PreferenceUtils rather
            // than passed in. genreId goes into both the request and the parser.
            return TopScreenParser.parseTopContent(context, genreId, post(TOP_URL, TopRequestJsonWriter.createTopRequest(
                    context, pullParams, sessionId, genreId, PreferenceUtils.getLoginInfo(context).getAccessToken())));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * バイナリコンテンツ一覧取得 API
     */
    public static BinaryContentListContent getBinaryContentListDataFromServer(Context context,
            ArrayList<Integer> pullParams, String sessionId) throws UnexpectedException, SessionTimeoutException,
            ResponeException, NetworkConnectException {
        try {
            // Reuses the top-screen request writer with a null genre ID, but posts to the binary
            // list endpoint and parses the response with a different parser.
            return BinaryContentListParser.parseBinaryContentListContent(post(BINARY_LIST_URL,
                    TopRequestJsonWriter.createTopRequest(context, pullParams, sessionId, null,
                            PreferenceUtils.getLoginInfo(context).getAccessToken())));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * ジャンル API
     */
    public static GenreScreenContent getGenreContent(Context context, String genreId, String sessionId,
            int viewType) throws UnexpectedException, SessionTimeoutException, ResponeException,
            NetworkConnectException {
        try {
            return GenreParser.parseInfoFromGenreResponse(context, post(GENRE_URL,
                    GenreRequestJsonWriter.creatGenreRequest(genreId, sessionId, viewType)));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * ジャンル API（アド情報も解析する）
     */
    public static GenreScreenContent getGenreAndAdsContent(Context context, String genreId, String sessionId,
            int viewType) throws UnexpectedException, SessionTimeoutException, ResponeException,
            NetworkConnectException {
        try {
            // Sends exactly the same request as getGenreContent; only the parser differs, and this
            // one also reads the ad information.
            return GenreParser.parseInfoFromGenreAndAdsResponse(context, post(GENRE_URL,
                    GenreRequestJsonWriter.creatGenreRequest(genreId, sessionId, viewType)));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * 一覧 API。レスポンスヘッダのDateを取得日時として設定します。
     */
    public static ListScreenContent getListContent(Context context, ContentListRequest request)
            throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            // Calls connect directly instead of post because the connection object is still needed
            // after the body is read, to get the Date header.
            HttpURLConnection conn = connect(LIST_URL, ListContentRequestJsonWriter.creatListContentRequest(request,
                    PreferenceUtils.getLoginInfo(context).getAccessToken()));
            ListScreenContent result = new ListContentParser().parserListContent(conn.getInputStream(), request);
            // getDate returns 0 when the response has no Date header, and in that case the header
            // date is left unset.
            if (result != null && conn.getDate() != 0) {
                result.setHeaderDate(new Date(conn.getDate()));
            }
            return result;
        } catch (JSONException e) {
            throw new UnexpectedException();
        } catch (IOException e) {
            // This IOException can come only from getInputStream after a 200 status, and it is
            // mapped the same way post maps it.
            throw new NetworkConnectException();
        }
    }

    /**
     * コンテンツ詳細 API
     */
    public static DetailScreenContent getContentDetail(Context context, String contentId, String sessionId)
            throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            return DetailContentParser.parserDetailScreenContent(post(DETAIL_URL,
                    ContentDetailRequestJsonWriter.creatContentDetailRequest(contentId, sessionId)));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * コンテンツデータ API
     */
    public static ContentData getContentData(String contentId, String sessionId) throws UnexpectedException,
            SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            return new ContenDataParser().parseContentData(post(CONTENT_DATA_URL,
                    ContentRequestJsonWriter.creatContentRequest(contentId, sessionId)));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * ポイント消費 API
     */
    public static PointContentData consumePointData(String contentId, String accessToken)
            throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            // The access token is supplied by the caller here, not read from preferences as in the
            // top and list calls.
            return new PointContentDataParser().parsePointContentData(post(POINT_URL,
                    PointContentRequestJsonWriter.creatPointContentRequest(contentId, accessToken)));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * 検索プロファイル API
     */
    public static SearchProfile getSearchProfileContent(Context context, String genreId, String sessionId)
            throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            return SearchProfileParser.parseInfoFromSearchProfileResponse(context, post(SEARCH_PROFILE_URL,
                    SearchProfileRequestJsonWriter.creatSearchProfileRequest(genreId, sessionId)));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * 収集データ API
     */
    public static TrackingData postTrackingData(Context context) throws UnexpectedException,
            SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            // The context and device info are both passed to the request writer, which builds the
            // tracking payload from them.
            return TrackingDataParser.parseTrackingDataResponse(context, post(TRACKING_URL,
                    TrackingDataRequestJsonWriter.creatTrackingDataRequest(context, DeviceInfo.getDeviceInfo(context))));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * バナー API。リクエストはコンテントリクエストの形式（session_idのみ）を流用します。
     */
    public static ArrayList<Banner> getBanner(Context context, String sessionId) throws UnexpectedException,
            SessionTimeoutException, ResponeException, NetworkConnectException {
        try {
            // The content request writer is reused with a null content ID, so the session ID alone
            // identifies the request. The parsed list is copied into a new ArrayList before it is
            // returned.
            return new ArrayList<Banner>(BannerParser.parseBannerList(CommonUtils.convertStreamToJson(
                    post(BANNER_URL, ContentRequestJsonWriter.creatContentRequest(null, sessionId)))));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * ダウンロード通知 API。ファイル名がある場合は name として送ります。
     */
    public static HeaderReponse notifyDownloading(String genreId, String contentId, String fileName)
            throws NetworkConnectException, UnexpectedException, SessionTimeoutException {
        // The header object is returned even when the server reports an error, so callers check
        // accessResult and errorCode rather than catching an exception.
        final HeaderReponse header = new HeaderReponse();
        try {
            String body = NotificationDownloadingRequestJsonWriter.creatCountRequest(genreId, contentId);
            if (fileName != null) {
                // The writer's output is parsed again only to add the file name field; with a null
                // fileName, the body is sent exactly as the writer built it.
                body = new JSONObject(body).put(JsonConstants.NOTIFICATION_FILE_NAME, fileName).toString();
            }
            final JSONObject json = CommonUtils.convertStreamToJson(post(DOWNLOAD_NOTIFY_URL, body));
            header.setAccessResult(GalaParser.getAccessResult(json));
            header.setErrorCode(GalaParser.getErrorcode(json));
        } catch (JSONException e) {
            throw new UnexpectedException();
        }
        return header;
    }

    /**
     * 新着コンテンツ通知を取得します。前回と同じ更新日時の場合は新着なしとしてnullを返します。
     */
    public static Notification createNotificationFromServer(Context context) throws NetworkConnectException,
            UnexpectedException, JSONException {
        // The request runs outside the try block, so network, unexpected and JSON errors from
        // reading the response propagate directly; only an IllegalArgumentException from parsing
        // is converted.
        final JSONObject json = CommonUtils.convertStreamToJson(post(NOTIFICATION_URL,
                NotificationJsonWriter.createRequestStatement(DeviceInfo.getDeviceInfo(context))));
        try {
            final String lastUpdate = NotificationJsonParser.parseLastUpdate(json);
            // Comparing with the stored value makes repeated polls return null until the server's
            // last-update value changes.
            if (lastUpdate.equals(PreferenceUtils.getContentsLastUpdated(context))) {
                return null;
            }
            final Notification notification = NotificationJsonParser.parseNotification(context, json);
            // The new value is saved only after the notification has been built, so a parse
            // failure keeps the old value and the next poll tries again.
            PreferenceUtils.saveContentsLastUpdated(context, lastUpdate);
            return notification;
        } catch (IllegalArgumentException e) {
            throw new UnexpectedException();
        }
    }

    /**
     * 安心プランのスキップ状態を取得します。失敗した場合はnullを返します。
     */
    public static InputStream checkCarePlanSkip() {
        try {
            // A null body makes this a GET. Every failure is reported only as null, and on success
            // the caller reads the returned stream.
            return post(CARE_SKIP_URL, null);
        } catch (NetworkConnectException | UnexpectedException e) {
            return null;
        }
    }

    /**
     * 安心プランのアンケート結果を送信します。失敗した場合はnullを返します。
     */
    public static InputStream sendCarePlanQuestionnaire(String imei, String ids, String other) {
        try {
            final JSONObject json = new JSONObject();
            // Each field is put as a string; with Android's org.json, putting a null value removes
            // the key, so a null argument is simply left out of the body.
            json.put("imei", imei);
            json.put("ids", ids);
            json.put("other", other);
            return post(CARE_QUESTIONNAIRE_URL, json.toString());
        } catch (JSONException | NetworkConnectException | UnexpectedException e) {
            return null;
        }
    }

    /**
     * 安心プランのデータ（動画と画像）をmultipart/form-dataで送信します。失敗した場合はnullを返します。
     */
    public static InputStream sendAnsinPlanData(String url, String token, String action, String imei, String model,
            InputStream file, InputStream image, String fileName) {
        try {
            // This path uses the caller's URL and bypasses connect, but it still gets the timeouts
            // and client certificate from open; the status check and the stream read happen here
            // instead.
            final HttpURLConnection conn = open(url);
            final MultipartFormDataCreator creator = MultipartFormDataCreator.getInstance();
            // start is given the connection before any part is added, and end completes the body
            // before the status is read.
            creator.start(conn);
            creator.addPart("token", token);
            creator.addPart("action", action);
            creator.addPart("imei", imei);
            creator.addPart("model", model);
            // The file part is optional and is added without a content type. The image part is
            // always added, named fileName plus .jpg; for a fileName of movie, the image is sent
            // as movie.jpg.
            if (file != null) {
                creator.addPart("file", fileName, null, file);
            }
            creator.addPart("image", fileName + ".jpg", "image/jpeg", image);
            creator.end();
            // A status other than 200 returns null, the same result as an I/O failure, so callers
            // cannot tell the two apart.
            if (conn.getResponseCode() != Constants.HTTP_STATUS_OK) {
                return null;
            }
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
