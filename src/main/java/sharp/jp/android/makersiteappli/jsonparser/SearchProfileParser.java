/*
 * Parses the profile search response into a tree: SearchProfile holds SearchKinds, each SearchKind
 * holds Examples, and each Example holds Keywords. Each level is built by its own method and
 * created as an inner-class instance of its parent, so every child is bound to the object passed
 * down from the level above. Array order is kept, an absent array key leaves that list unset, and
 * an empty array gives an empty list. A JSONException at any depth ends the whole parse with
 * UnexpectedException, and no partial tree is returned.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.SearchProfile;
import sharp.jp.android.makersiteappli.models.SearchProfile.SearchKind;
import sharp.jp.android.makersiteappli.models.SearchProfile.SearchKind.Example;
import sharp.jp.android.makersiteappli.models.SearchProfile.SearchKind.Example.Keyword;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * "プロフィール情報取得"用JSON解析クラス
 */
public class SearchProfileParser {
    /** ログ表示用TAG名 */
    private static final String LOG_TAG = "SearchProfileAPI";

    /**
     * Blocks instantiation; only the static methods are used.
     */
    private SearchProfileParser() {
        throw new IllegalAccessError();
    }

    /**
     * プロフィール情報取得結果をパースし、SearchProfileにして返却する。
     * 
     * @param context アプリケーションコンテキスト
     * @param is JSONデータ
     * @return プロフィール情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws ResponeException ServerError発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     */
    public static final SearchProfile parseInfoFromSearchProfileResponse(Context context, final InputStream is)
            throws UnexpectedException, ResponeException, SessionTimeoutException {
        // The stream variant converts to JSON and then follows the same path as the JSONObject
        // variant.
        return parseInfoFromSearchProfileResponse(context, CommonUtils.convertStreamToJson(is));
    }

    /**
     * プロフィール情報取得結果をパースし、SearchProfileにして返却する。
     * 
     * @param context アプリケーションコンテキスト
     * @param json JSONデータ
     * @return プロフィール情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     * @throws SessionTimeoutException セッションタイムアウト発生時
     * @throws ResponeException 通信エラー発生時
     */
    public static final SearchProfile parseInfoFromSearchProfileResponse(Context context, final JSONObject json)
            throws UnexpectedException, SessionTimeoutException, ResponeException {
        SearchProfile searchProfile = null;

        // The raw response is stored before parsing, so failing responses are captured too.
        if (WritingDataUtils.sWritingMode) {
            WritingDataUtils.writeToStorage(json);
        }

        try {
            GalaParser.parseHeader(json);

            // The profile is created only after parseHeader returns, so a header that makes it
            // throw yields no object.
            searchProfile = new SearchProfile();

            // Top-level keys are checked with has only, while the nested levels also skip explicit
            // JSON null values.
            if (json.has("access_result")) {
                // アクセス結果をセット
                searchProfile.setAccessResult(json.getInt("access_result"));
            }
            if (json.has("error_code")) {
                // エラーコードをセット
                searchProfile.setErrorCode(json.getString("error_code"));
            }

            if (json.has("main_title")) {
                // 大タイトルをセット
                searchProfile.setMainTitle(json.getString("main_title"));
            }
            if (json.has("sub_title")) {
                // 小タイトルをセット
                searchProfile.setSubTitle(json.getString("sub_title"));
            }
            if (json.has("last_update")) {
                // プロフィール情報の最終更新日時
                searchProfile.setLastUpdate(json.getString("last_update"));
            }

            // Each element must be a JSON object; any other element makes getJSONObject throw, and
            // the parse fails.
            if (json.has("search_kinds")) {
                JSONArray jsonSearchKinds = json.getJSONArray("search_kinds");
                ArrayList<SearchKind> searchKinds = new ArrayList<SearchKind>();
                for (int i = 0; i < jsonSearchKinds.length(); i++) {
                    searchKinds.add(parseSearchKind(searchProfile, jsonSearchKinds.getJSONObject(i)));
                }
                searchProfile.setSearchKinds(searchKinds);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        return searchProfile;
    }

    /**
     * 各種検索情報をパースし、SearchKindとして返却する。
     * 
     * @param searchProfile プロフィール情報を保持するインスタンス
     * @param json JSONデータ
     * @return 各種検索情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     */
    private static SearchKind parseSearchKind(SearchProfile searchProfile, JSONObject json) throws UnexpectedException {
        // searchProfile.new binds the SearchKind to this profile instance, so a parent must exist
        // before its children are built.
        SearchKind searchKind = searchProfile.new SearchKind();

        try {
            // Checking has together with isNull skips both a missing key and an explicit null,
            // leaving the field at its default.
            if (json.has("search_kind_title") && !json.isNull("search_kind_title")) {
                // 検索種別タイトルをセット
                searchKind.setSearchKindTitle(json.getString("search_kind_title"));
            }
            if (json.has("search_kind_id") && !json.isNull("search_kind_id")) {
                // 検索種別IDをセット
                searchKind.setSearchKindId(json.getString("search_kind_id"));
            }
            if (json.has("last_update") && !json.isNull("last_update")) {
                // 検索種別の最終更新日時
                searchKind.setLastUpdate(json.getString("last_update"));
            }

            if (json.has("examples")) {
                JSONArray jsonExamples = json.getJSONArray("examples");
                ArrayList<Example> examples = new ArrayList<Example>();
                for (int i = 0; i < jsonExamples.length(); i++) {
                    examples.add(parseExample(searchKind, jsonExamples.getJSONObject(i)));
                }
                searchKind.setExamples(examples);
            }
        } catch (final JSONException e) {
            // An UnexpectedException thrown here passes up through the caller's loop unchanged,
            // because the callers catch only JSONException.
            throw new UnexpectedException();
        }

        return searchKind;
    }

    /**
     * 各種例情報をパースし、Exampleとして返却する。
     * 
     * @param searchKind 各種検索情報を保持するインスタンス
     * @param json JSONデータ
     * @return 各種例情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     */
    private static Example parseExample(SearchKind searchKind, JSONObject json) throws UnexpectedException {
        // Bound to the given SearchKind, in the same way that SearchKind is bound to the profile.
        Example example = searchKind.new Example();

        try {
            if (json.has("example_id") && !json.isNull("example_id")) {
                // 例IDをセット
                example.setExampleId(json.getString("example_id"));
            }
            if (json.has("example_title") && !json.isNull("example_title")) {
                // 例タイトルをセット
                example.setExampleTitle(json.getString("example_title"));
            }

            if (json.has("example_keywords")) {
                JSONArray jsonExamples = json.getJSONArray("example_keywords");
                ArrayList<Keyword> keywords = new ArrayList<Keyword>();
                for (int i = 0; i < jsonExamples.length(); i++) {
                    keywords.add(parseKeyword(example, jsonExamples.getJSONObject(i)));
                }
                example.setExampleKeywords(keywords);
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        return example;
    }

    /**
     * 各種キーワード情報をパースし、Keywordとして返却する。
     * 
     * @param example 各種例情報を保持するインスタンス
     * @param json JSONデータ
     * @return 各種キーワード情報を保持するインスタンス
     * @throws UnexpectedException 予期せぬエラー発生時
     */
    private static Keyword parseKeyword(Example example, JSONObject json) throws UnexpectedException {
        // Leaf level: only keyword_id and keyword_text are read, and each is skipped when missing
        // or null.
        Keyword keyword = example.new Keyword();

        try {
            if (json.has("keyword_id") && !json.isNull("keyword_id")) {
                // キーワードIDをセット
                keyword.setKeywordId(json.getString("keyword_id"));
            }
            if (json.has("keyword_text") && !json.isNull("keyword_text")) {
                // キーワードをセット
                keyword.setKeywordText(json.getString("keyword_text"));
            }
        } catch (final JSONException e) {
            throw new UnexpectedException();
        }

        return keyword;
    }
}
