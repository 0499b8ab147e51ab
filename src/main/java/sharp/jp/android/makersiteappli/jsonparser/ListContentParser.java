/*
 * Turns one content-list API response into a ListScreenContent: response-level fields first, then
 * one Content per element of the "contents" array. The instance method reads the stream into a
 * JSONObject and hands it to the static method, which does all the work. Items are filtered by the
 * request's list type before they are added. Any JSONException becomes an UnexpectedException, so
 * callers get either a complete result, null for a response with neither contents nor
 * location_url, or an exception.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.ResponeException;
import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Content;
import sharp.jp.android.makersiteappli.models.ItemImage;
import sharp.jp.android.makersiteappli.models.ListScreenContent;
import sharp.jp.android.makersiteappli.so.ContentListRequest;
import sharp.jp.android.makersiteappli.utils.CommonUtils;
import sharp.jp.android.makersiteappli.utils.LogUtils;
import sharp.jp.android.makersiteappli.utils.WritingDataUtils;

/**
 * Holds no state; LOG_TAG is the only field.
 */
public class ListContentParser {
	private static final String LOG_TAG = "ListContentParser";
	
	/**
	 * Stream-to-JSON conversion is left to CommonUtils, and any exception it raises passes
	 * straight to the caller before any parsing starts.
	 */
	public final ListScreenContent parserListContent(InputStream is, ContentListRequest request) throws UnexpectedException, SessionTimeoutException, ResponeException {
		
		JSONObject result = CommonUtils.convertStreamToJson(is);
			
		return parseListContent(result, request);
	}
	
	/**
	 * A null request, or a request whose list type is null, disables the item filtering further
	 * down.
	 */
	public static ListScreenContent parseListContent(JSONObject result, ContentListRequest request) throws SessionTimeoutException, ResponeException, UnexpectedException{
		// The raw response is written before any checks, so even responses that end up returning
		// null are stored.
		if (WritingDataUtils.sWritingMode) {
			WritingDataUtils.writeToStorage(result);
		}
		ListScreenContent listScreenContent = new ListScreenContent();
		
		ArrayList<Content> contentList = new ArrayList<Content>();
		
		try {
			// The header is parsed into the result before the null check below, so header parsing,
			// and any exceptions it declares, happen even for responses that return null.
			GalaParser.parseHeader(result, listScreenContent);
			
			// A response with neither "contents" nor "location_url" yields null rather than an
			// empty list. Callers must handle a null return.
			if (!result.has(JsonConstants.CONTENTS) && !result.has(JsonConstants.LOCATION_URL)) {
				return null;
			}
			
			// The value is fetched as a string and parsed. A non-numeric value is logged and the
			// access result is left unset, instead of failing the parse.
			if (result.has(JsonConstants.ACCESS_RESULT)) {
				try {
					listScreenContent.setAccessResult(Integer.parseInt(result.getString(JsonConstants.ACCESS_RESULT)));
				} catch (NumberFormatException e) {
					LogUtils.logParseNumberError(JsonConstants.ACCESS_RESULT, result.getString(JsonConstants.ACCESS_RESULT));
				}
			}
			
			if (result.has(JsonConstants.ERROR_CODE)) {
				listScreenContent.setErrorCode(GalaParser.getErrorcode(result));
			}
			
			if (result.has(JsonConstants.MAIN_TITLE)) {
				listScreenContent.setMainTitle(result.getString(JsonConstants.MAIN_TITLE));
			}
			
			if (result.has(JsonConstants.SUB_TITLE)) {
				listScreenContent.setSubTitle(result.getString(JsonConstants.SUB_TITLE));
			}
			
			if (result.has(JsonConstants.LOCATION_URL)) {
				listScreenContent.setLocationUrl(result.getString(JsonConstants.LOCATION_URL));
			}
			
			if (result.has(JsonConstants.APP_INDEXING_TITLE)) {
				listScreenContent.setAppIndexTitle(result.getString(JsonConstants.APP_INDEXING_TITLE));
			}

			if (result.has(JsonConstants.APP_INDEXING_APP_URL)) {
				listScreenContent.setAppIndexAppUrl(result.getString(JsonConstants.APP_INDEXING_APP_URL));
			}

			if (result.has(JsonConstants.APP_INDEXING_WEB_URL)) {
				listScreenContent.setAppIndexWebUrl(result.getString(JsonConstants.APP_INDEXING_WEB_URL));
			}
			
			// If the "contents" key is absent, the list stays empty and only location_url and the
			// titles are set.
			if (result.has(JsonConstants.CONTENTS)) {
				JSONArray contentArray = result.getJSONArray(JsonConstants.CONTENTS);

				// getJSONObject throws JSONException for a non-object element, which ends the
				// whole parse as an UnexpectedException; it does not just skip that element.
				for (int i = 0; i < contentArray.length(); i++){
					JSONObject item = contentArray.getJSONObject(i);
					
					Content content = new Content();
					if (item.has(JsonConstants.CONTENT_ID)) {
						content.setId(item.getString(JsonConstants.CONTENT_ID));
					}
					if (item.has(JsonConstants.CONTENT_KIND)) {
						try {
							content.setKind(Integer.parseInt(item.getString(JsonConstants.CONTENT_KIND)));
						} catch (NumberFormatException e) {
							LogUtils.logParseNumberError(JsonConstants.CONTENT_KIND, item.getString(JsonConstants.CONTENT_KIND));
						}
					}
					// getInt fields (height, content_type, archive_type, need_auth, ad_point,
					// scoring_flag) abort the whole parse on bad values. The string-then-parseInt
					// fields (kind, size, rank, flags, sex, genre_id) only log the bad value.
					if (item.has(JsonConstants.CONTENT_HEIGHT)) {
						content.setHeight(item.getInt(JsonConstants.CONTENT_HEIGHT));
					}
					if (item.has(JsonConstants.CONTENT_TYPE)) {
						content.setContentType(item.getInt(JsonConstants.CONTENT_TYPE));
					}
					if (item.has(JsonConstants.ARCHIVE_TYPE)) {
						content.setArchiveType(item.getInt(JsonConstants.ARCHIVE_TYPE));
					}
					if (item.has(JsonConstants.BINARY_DATA)) {
						content.setBinaryData(item.getString(JsonConstants.BINARY_DATA));
					}
					if (item.has(JsonConstants.NEED_AUTH)) {
						content.setNeedAuth(item.getInt(JsonConstants.NEED_AUTH));
					}
                    if (item.has(JsonConstants.LAST_UPDATE)) {
                    	content.setLastUpdate(item.getString(JsonConstants.LAST_UPDATE));
                    }
                    if (item.has(JsonConstants.SUB_DATA)) {
                    	content.setSubData(item.getString(JsonConstants.SUB_DATA));              
                    }
                    if (item.has(JsonConstants.SIZE)) {
                    	try {
							content.setSize(Integer.parseInt(item.getString(JsonConstants.SIZE)));
						} catch (NumberFormatException e) {
							LogUtils.logParseNumberError(JsonConstants.SIZE, item.getString(JsonConstants.SIZE));
						}
                    }
                    // A thumbnail is created only when image_id exists. A path or last update
                    // without an id is ignored.
                    if (item.has(JsonConstants.IMAGE_ID)){
						ItemImage image = new ItemImage();
						image.setId(item.getString(JsonConstants.IMAGE_ID));
						if (item.has(JsonConstants.IMAGE_PATH)) {
							image.setPath(item.getString(JsonConstants.IMAGE_PATH));
						}
						if (item.has(JsonConstants.IMAGE_LAST_UPDATE)) {
							image.setLastUpdate(item.getString(JsonConstants.IMAGE_LAST_UPDATE));
						}
						content.setThumb(image);
					}
                    if (item.has(JsonConstants.RANK)) {
                    	try {
                    		content.setRank(Integer.parseInt(item.getString(JsonConstants.RANK)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.RANK, item.getString(JsonConstants.RANK));
                    	}
					}
                    if (item.has(JsonConstants.NEW_FLAG)) {
                    	try {
                    		content.setNewFlag(Integer.parseInt(item.getString(JsonConstants.NEW_FLAG)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.NEW_FLAG, item.getString(JsonConstants.NEW_FLAG));
                    	}
					}
                    if (item.has(JsonConstants.UPDOWN_FLAG)) {
                    	try {
                    		content.setUpdownFlag(Integer.parseInt(item.getString(JsonConstants.UPDOWN_FLAG)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.UPDOWN_FLAG, item.getString(JsonConstants.UPDOWN_FLAG));
                    	}
					}
                    if (item.has(JsonConstants.CONTENT_TITLE)) {
                    	content.setTitle(item.getString(JsonConstants.CONTENT_TITLE));
                    }
                    if (item.has(JsonConstants.CONTENT_DESCRIPTION)) {
                    	content.setDescription(item.getString(JsonConstants.CONTENT_DESCRIPTION));
                    }
                    if (item.has(JsonConstants.CONTENT_COMPLEMENT)) {
                    	content.setComplement(item.getString(JsonConstants.CONTENT_COMPLEMENT));
                    }
                    if (item.has(JsonConstants.SEX)) {
                    	try {
                    		content.setSex(Integer.parseInt(item.getString(JsonConstants.SEX)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.SEX, item.getString(JsonConstants.SEX));
                    	}
					}
                    if (item.has(JsonConstants.GROUP_ID)) {
                    	content.setGroupId(item.getString(JsonConstants.GROUP_ID));
					}
                    if (item.has(JsonConstants.MEMBERS_FLAG)) {
                    	try {
                    		content.setMembersFlag(Integer.parseInt(item.getString(JsonConstants.MEMBERS_FLAG)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.MEMBERS_FLAG, item.getString(JsonConstants.MEMBERS_FLAG));
                    	}
					}
                    if (item.has(JsonConstants.DERIV_DATE_TIME_END)) {
                    	content.setDerivDatetimeEnd(item.getString(JsonConstants.DERIV_DATE_TIME_END));
					}
                    if (item.has(JsonConstants.USE_FLAG)) {
                    	try { 
                    		content.setUseFlag(Integer.parseInt(item.getString(JsonConstants.USE_FLAG)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.USE_FLAG, item.getString(JsonConstants.USE_FLAG));
                    	}
					}
                    if (item.has(JsonConstants.GENRE_ID)) {
                    	try {
                    		content.setGenreId(Integer.parseInt(item.getString(JsonConstants.GENRE_ID)));
                    	} catch (NumberFormatException e) {
                    		LogUtils.logParseNumberError(JsonConstants.GENRE_ID, item.getString(JsonConstants.GENRE_ID));
                    	}
					}
                    // The badge image follows the same rule as the thumbnail: it depends on
                    // badge_image_id being present.
                    if (item.has(JsonConstants.BADGE_IMAGE_ID)){
						ItemImage image = new ItemImage();
						image.setId(item.getString(JsonConstants.BADGE_IMAGE_ID));
						if (item.has(JsonConstants.BADGE_IMAGE_PATH)) {
							image.setPath(item.getString(JsonConstants.BADGE_IMAGE_PATH));
						}
						if (item.has(JsonConstants.BADGE_IMAGE_LAST_UPDATE)) {
							image.setLastUpdate(item.getString(JsonConstants.BADGE_IMAGE_LAST_UPDATE));
						}
						content.setBadgeImage(image);
					}
                    if (item.has(JsonConstants.GIFT_POINT)) {
                    	content.setGiftPoint(item.getInt(JsonConstants.GIFT_POINT));
					}
                    if (item.has(JsonConstants.SCORING_TARGET_FLAG)) {
                    	content.setScoringTarget(item.getInt(JsonConstants.SCORING_TARGET_FLAG));
					}
                    
                    // This filtering runs after the item is fully parsed, so it uses the parsed
                    // type and kind. For a list type other than "2", items are kept only when type
                    // 16 and kind 11 occur together or neither occurs; for example, type 16 with
                    // kind 11 is kept, while type 16 with kind 3 is dropped.
                    if (request != null && request.getListType() != null) {
                    	// リスト種別とコンテンツタイプ(16)・種別(11)の組み合わせでフィルタリングする
                        if (request.getListType().equals("2")) {
                        	if (content.getContentType() == 16
                        			|| content.getKind() == 11
                        			) {
                        		continue;
                        	}
                        } else {
                        	// Drops items where exactly one of the two conditions holds: type 16
                        	// with a kind other than 11, or kind 11 with a type other than 16.
                        	if (   (content.getContentType() == 16
                        			&& content.getKind() != 11
                        			)
                        		|| (content.getContentType() != 16
                        			&& content.getKind() == 11
                                    )
                        		)
                        	{
                        		continue;
                        	}
                        } 
                    }
                    
                    contentList.add(content);
				}
			}
		} catch (JSONException e) {
			// The caught JSONException is not passed on. Since the list is attached only after the
			// loop, a failed parse never returns a partial list.
			throw new UnexpectedException();
		}
		
		// Reached only when the parse succeeded. The list may be empty if "contents" was missing
		// or every item was filtered out.
		listScreenContent.setContentList(contentList);
		LogUtils.logEndAPI("一覧 API");
		return listScreenContent;
	}

}
