/*
 * Supplies screen data (content detail, version info, top screen, genre pages, lists, login and
 * widget) from one of two sources chosen by the static flag mLocalEnv. When the flag is true, each
 * method reads a fixed JSON asset through loadAssetFileAsJson and hands it to the matching parser.
 * Otherwise it calls ServerConnectionUtils, usually with the session id from PreferenceUtils. The
 * flag starts false and nothing in this class assigns it; getBinaryContentListDataFromServer has
 * only the server path.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.NetworkConnectException;
import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.jsonparser.DetailContentParser;
import sharp.jp.android.makersiteappli.jsonparser.GenreParser;
import sharp.jp.android.makersiteappli.jsonparser.ListContentParser;
import sharp.jp.android.makersiteappli.jsonparser.LoginParser;
import sharp.jp.android.makersiteappli.jsonparser.TopScreenParser;
import sharp.jp.android.makersiteappli.jsonparser.VersionUpParser;
import sharp.jp.android.makersiteappli.jsonparser.WidgetParser;
import sharp.jp.android.makersiteappli.models.BinaryContentListContent;
import sharp.jp.android.makersiteappli.models.DetailScreenContent;
import sharp.jp.android.makersiteappli.models.GenreScreenContent;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.models.LoginInfo;
import sharp.jp.android.makersiteappli.models.TopScreenContent;
import sharp.jp.android.makersiteappli.models.Version;
import sharp.jp.android.makersiteappli.models.Widget;
import sharp.jp.android.makersiteappli.so.ContentListRequest;

public class ReadingDataUtils {

    private static boolean mLocalEnv = false;

    /**
     * Each line, including the last, gains a trailing "\n". A file holding "a\r\nb" therefore
     * comes back as "a\nb\n".
     */
    public static String loadAssetFileAsString(Context context, String filename) {
        AssetManager assetManager = context.getResources().getAssets();
        BufferedReader bufferedReader = null;
        InputStream inputStream = null;
        StringBuilder builder = new StringBuilder();

        try {
            String line;
            inputStream = assetManager.open(filename);
            // InputStreamReader without a charset uses the platform default, which on Android is
            // UTF-8.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            // A missing asset or a read error is only printed. The method then returns whatever
            // was read, possibly an empty string, so callers cannot tell a failure from an empty
            // file.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    public static JSONObject loadAssetFileAsJson(Context context, String filename) throws UnexpectedException {
        // Parse errors are left to CommonUtils.parseJson, which is declared to throw
        // UnexpectedException.
        return CommonUtils.parseJson(loadAssetFileAsString(context, filename));
    }

    public static DetailScreenContent getContentDetail(Context context, String apkNumber) throws UnexpectedException, ResponeException, SessionTimeoutException, NetworkConnectException {

        DetailScreenContent result;

        // The local branch always loads the same detail file and ignores apkNumber; the server
        // branch sends the stored session id.
        if (mLocalEnv) {
            JSONObject jsonObject = loadAssetFileAsJson(context, "jsons/ver.6.0/Detail_Apkcontent.json");
            result = DetailContentParser.parseDetailScreenContent(jsonObject);
        } else {
            result = ServerConnectionUtils.getContentDetail(context, apkNumber, PreferenceUtils.getSessionId(context));
        }
        return result;
    }

    public static Version getVersionUp(Context context) throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {

        Version result;
        if (mLocalEnv) {
            JSONObject jsonObject = loadAssetFileAsJson(context, "jsons/ver.6.0/version_up_normal.json");
            result = VersionUpParser.parseVersionUp(jsonObject);
        } else {
            // Unlike the detail and top-screen calls, the version check passes no session id.
            result = ServerConnectionUtils.getVersionUp(context);
        }
        return result;
    }

    public static TopScreenContent getTopScreenDataFromServer(Context context, ArrayList<Integer> ids, String lastUpdate) throws SessionTimeoutException, UnexpectedException, ResponeException, NetworkConnectException {
        TopScreenContent result;
        if (mLocalEnv) {
            JSONObject jsonObject = loadAssetFileAsJson(context, "jsons/ver.6.0/TopScreen.json");
            // Locally, lastUpdate still reaches the parser but ids are ignored.
            result = TopScreenParser.parseTopContent(context, lastUpdate, jsonObject);
        } else {
            result = ServerConnectionUtils.getTopScreenDataFromServer(context, ids, lastUpdate, PreferenceUtils.getSessionId(context));
        }
        return result;
    }

    public static BinaryContentListContent getBinaryContentListDataFromServer(Context context, ArrayList<Integer> ids) throws SessionTimeoutException, UnexpectedException, ResponeException, NetworkConnectException {
        // There is no local branch; this call goes to the server whatever mLocalEnv holds.
        return ServerConnectionUtils.getBinaryContentListDataFromServer(context, ids, PreferenceUtils.getSessionId(context));
    }

    public static LoginInfo login(Context context, String id, String password, boolean isSubMail, boolean autoLogin, String deviceId) throws SessionTimeoutException, ResponeException, UnexpectedException, NetworkConnectException {
        LoginInfo loginInfo;

        if (mLocalEnv) {
            // The caller's id, password and flags overwrite the values parsed from the "hoge"
            // asset, and the user is marked as logged in. deviceId is not used on this path.
            JSONObject jsonObject = loadAssetFileAsJson(context, "hoge");
            loginInfo = LoginParser.parseLogin(jsonObject);

            loginInfo.setId(id);
            loginInfo.setPassword(password);
            loginInfo.setAutoSendMail(isSubMail);
            loginInfo.setAutoLogin(autoLogin);
            loginInfo.setHasLoggedIn(true);

        } else {
            loginInfo = ServerConnectionUtils.login(id, password, isSubMail, autoLogin, deviceId);
        }

        return loginInfo;
    }

    public static GenreScreenContent getGenreAndAdsContent(Context context, String genreId, String categoryId, int pagingSeq) throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {

        GenreScreenContent genreContent;
        if (mLocalEnv) {
            // This branch returns the pickup file whatever categoryId and pagingSeq are. genreId
            // still passes through getGenreAdAndCategolyPath, so it must be non-null.
            getGenreAdAndCategolyPath(genreId);
            JSONObject jsonObject = loadAssetFileAsJson(context, "jsons/ver.6.0/FpPickupContent.json");
            genreContent = GenreParser.parseInfoFromGenreResponse(context, jsonObject);
        } else {
            genreContent = ServerConnectionUtils.getGenreAndAdsContent(context, genreId, categoryId, pagingSeq);
        }
        return genreContent;
    }

    public static GenreScreenContent getGenreContent(Context context, String genreId, String categoryId, int pagingSeq) throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {

        GenreScreenContent genreContent;
        if (mLocalEnv) {
            // Local data depends only on genreId; categoryId and pagingSeq matter only for the
            // server request.
            String path = getGenreAdAndCategolyPath(genreId);
            JSONObject jsonObject = loadAssetFileAsJson(context, path);
            genreContent = GenreParser.parseInfoFromGenreResponse(context, jsonObject);
        } else {
            genreContent = ServerConnectionUtils.getGenreContent(context, genreId, categoryId, pagingSeq);
        }
        return genreContent;
    }

    /**
     * "2" and "3" get their own files and "84" the pickup file; "1" or any other id gets the Apps
     * file, so for example "5" yields the Apps path. genreId must be non-null.
     */
    private static String getGenreAdAndCategolyPath(String genreId) {
        String path = "jsons/ver.6.0/GenreScreenContent_Apps_Ad_and_Categories.json";

        if (genreId.equals("2")) {
            path = "jsons/ver.6.0/GenreScreenContent_WallPapers_Ad_and_Categories.json";
        } else if (genreId.equals("3")) {
            path = "jsons/ver.6.0/GenreScreenContent_Mails_Ad_and_Categories.json";
        } else if (genreId.equals("84")) {
            path = "jsons/ver.6.0/FpPickupContent.json";
        }

        return path;
    }

    public static final ListScreenContent getListContent(Context context, ContentListRequest contentListRequest) throws UnexpectedException, SessionTimeoutException, ResponeException, NetworkConnectException {

        ListScreenContent listScreenContent;

        if (mLocalEnv) {
            // The asset is chosen from genre and list type, while the parser still receives the
            // whole request.
            String path = getGenreListPath(contentListRequest.getGenreId(), contentListRequest.getListType());
            JSONObject jsonObject = loadAssetFileAsJson(context, path);
            listScreenContent = ListContentParser.parseListContent(jsonObject, contentListRequest);
        } else {
            listScreenContent = ServerConnectionUtils.getListContent(context, contentListRequest);
        }

        return listScreenContent;
    }

    /**
     * For genres "1", "2" and "3", listMode "0" picks the News file and any other value picks the
     * Ranking file. Any other genre gets one WallPapers list file whatever the mode. For example,
     * ("2","1") gives the WallPapers Ranking file and ("7","0") gives
     * GenreScreenContent_WallPapers_List.json.
     */
    private static String getGenreListPath(String genreId, String listMode) {
        String path;

        if (genreId.equals("1")) { //Apps
            if (listMode.equals("0")) {
                path = "jsons/ver.6.0/GenreScreenContent_Apps_List_News.json";
            } else {
                path = "jsons/ver.6.0/GenreScreenContent_Apps_List_Ranking.json";
            }
        } else if (genreId.equals("2")) { //WallPapers
            if (listMode.equals("0")) {
                path = "jsons/ver.6.0/GenreScreenContent_WallPapers_List_News.json";
            } else {
                path = "jsons/ver.6.0/GenreScreenContent_WallPapers_List_Ranking.json";
            }
        } else if (genreId.equals("3")) { //Mails
            if (listMode.equals("0")) {
                path = "jsons/ver.6.0/GenreScreenContent_Mails_List_News.json";
            } else {
                path = "jsons/ver.6.0/GenreScreenContent_Mails_List_Ranking.json";
            }
        } else {
            path = "jsons/ver.6.0/GenreScreenContent_WallPapers_List.json";
        }

        return path;
    }

    public static final Widget getWidget(Context context, String appKey) throws UnexpectedException, SessionTimeoutException, ResponeException {
        Widget widget;

        if (mLocalEnv) {
            //Create an InputStream to read the json file
            InputStream is = null;
            AssetManager assetManager = context.getResources().getAssets();
            try {
                is = assetManager.open("jsons/ver.6.0/NewWidgetProvider.json");
            } catch (IOException e) {
                // If the asset cannot be opened, the trace is printed and the null stream is still
                // passed to convertStreamToJson.
                e.printStackTrace();
            }
            JSONObject jsonStr = CommonUtils.convertStreamToJson(is);
            widget = WidgetParser.parserWidget(jsonStr);
        } else {
            // The server branch uses only appKey; context is not used on this path.
            JSONObject jsonStr = CommonUtils.convertStreamToJson(ServerConnectionUtils.makeRequestWidget(appKey));
            widget = WidgetParser.parserWidget(jsonStr);
        }

        return widget;
    }

    public static boolean getDebugFlag() {
        return mLocalEnv;
    }
}
