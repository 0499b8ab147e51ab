/*
 * Checks the common header of API responses for error codes, and reads the access_result and
 * error_code values for other parsers. isSessionTimout recognises the timeout codes. parseHeader
 * calls it first, so a timeout raises SessionTimeoutException before any other non-empty code can
 * raise ResponeException; the two-argument parseHeader then copies access_result into the given
 * HeaderReponse. getAccessResult and getErrorcode fall back to 1 and to the seven-character
 * default code when the object is null or the key is missing.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Constants;
import sharp.jp.android.makersiteappli.models.HeaderReponse;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;

/**
 * パーサークラスです。
 */
public abstract class GalaParser {

	/** LOGタグ */
	public static final String LOG_TAG = "GalaParser";
	/** デフォルトエラーコード */
	private static final String DEFAULT_ERROR_CODE = "0000000";
	/** エラーコードの長さ */
	private static final int ERROR_CODE_LENGTH = 7;
	
	/**
	 * セッションタイムアウトのチェックを行います。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @return セッションタイムアウト有無
	 * @throws JSONException
	 *             例外発生
	 */
	protected static boolean isSessionTimout(JSONObject json) throws JSONException {
		// A null object, a missing error_code or an empty one all count as no timeout.
		String errorCode = "";
		if (json == null) {
			return false;
		}
		if (json.has("error_code")) {
			errorCode = json.getString("error_code");
		}
		// One exact code and two patterns are checked. In the patterns passed to
		// CommonUtils.isMatch, each \d stands for one digit position.
		if (!TextUtils.isEmpty(errorCode)
				&& (TextUtils.equals(errorCode, "2300010")
						|| CommonUtils.isMatch(errorCode,
								"99\\d\\d068")
						|| CommonUtils.isMatch(errorCode,
								"99\\d\\d070"))) {
			LogUtils.logSessionTimeOut();
			return true;
		}
		return false;
	}

	/**
	 * ヘッダーのエラーチェックを行います。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @throws JSONException
	 *             例外発生
	 */
	protected static void parseHeader(JSONObject json) throws JSONException,
			SessionTimeoutException, ResponeException {
		String errorCode;
		if (json.has("error_code")) {
			// The timeout check runs before the generic error check, so timeout codes raise
			// SessionTimeoutException and never ResponeException.
			if (isSessionTimout(json)) {
				throw new SessionTimeoutException();
			}
			errorCode = json.getString("error_code");
			// An empty code or the literal text "null" means no error, so the method returns
			// normally.
			if(!TextUtils.isEmpty(errorCode) && !TextUtils.equals(errorCode, "null")){
				throw new ResponeException(errorCode);
			}
		}
	}

	/**
	 * ヘッダーのエラーチェックを行います。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @param res
	 *            返り値
	 * @throws JSONException
	 *             例外発生
	 */
	protected static void parseHeader(JSONObject json, HeaderReponse res) throws JSONException,
			SessionTimeoutException, ResponeException {
		parseHeader(json);
		// This line is reached only after parseHeader passed, so access_result is copied only for
		// responses without an error code.
		if (json.has("access_result")) {
			res.setAccessResult(json.getInt("access_result"));
		}
	}

	/**
	 * 利用者ステータスを返します。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @return アクセス結果
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final int getAccessResult(JSONObject json) throws UnexpectedException {
		if (json == null) {
			return 1;
		}
		try {
			// Only an access_result whose text equals "0" returns 0. A null object, a missing key
			// or any other value gives 1.
			if (json.has("access_result")
					&& json.getString("access_result").equalsIgnoreCase(
							String.format("%d", Integer.valueOf(0)))) {
				return 0;
			}
		} catch (JSONException e) {
			throw new UnexpectedException();
		}
		return 1;
	}

	/**
	 * エラーコードを返します。
	 * 
	 * @param json
	 *            JSONオブジェクト
	 * @return サーバーから返却されたエラーレスポンス
	 * @throws UnexpectedException
	 *             解析処理異常
	 */
	public static final String getErrorcode(JSONObject json) throws UnexpectedException {
		if (json == null) {
			return DEFAULT_ERROR_CODE;
		}
		try {
			if (json.has("error_code")) {
				String errorCode = json.getString("error_code");
				// A code equal to the no-error constant, ignoring case, returns the constant
				// itself. Any other code is returned only if it is exactly seven characters long,
				// so "12345" falls through to the default.
				if (errorCode.equalsIgnoreCase(Constants.ERROR_CODE_NO_ERROR)) {
					return Constants.ERROR_CODE_NO_ERROR;
				} else if (errorCode.length() == ERROR_CODE_LENGTH){
					return errorCode;
				}
			}
		} catch (JSONException e) {
			throw new UnexpectedException();
		} catch (NumberFormatException e) {
			//return errorCode is default error code
		}
		return DEFAULT_ERROR_CODE;
	}
}
