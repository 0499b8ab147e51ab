/*
 * Turns the "banners" array of a response JSON into Banner objects after checking for a session
 * timeout. An entry is kept only when it has a "content_kind", which becomes the banner type, and
 * TopScreenParser.parseBanner reads the rest of the entry.
 */
package sharp.jp.android.makersiteappli.jsonparser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharp.jp.android.makersiteappli.exception.SessionTimeoutException;
import sharp.jp.android.makersiteappli.exception.UnexpectedException;
import sharp.jp.android.makersiteappli.models.Banner;
import sharp.jp.android.makersiteappli.models.Item;
import sharp.jp.android.makersiteappli.models.TopItem;

public class BannerParser {
	/**
	 * Throwing here stops instantiation, since every member is static.
	 */
	private BannerParser() throws IllegalAccessException {
		throw new IllegalAccessException();
	}

	/**
	 * A missing "banners" key gives an empty list; any JSONException, including one from a
	 * non-numeric content_kind, becomes UnexpectedException.
	 */
	public final static List<Banner> parseBannerList(JSONObject responseJason) throws SessionTimeoutException, UnexpectedException {
		List<Banner> list = new ArrayList<Banner>();

		try {
			if (GalaParser.isSessionTimout(responseJason)) {
				throw new SessionTimeoutException();
			}

			if (responseJason.has("banners")) {
				JSONArray jbanners = responseJason.getJSONArray("banners");

				for (int i = 0; i < jbanners.length(); i++) {

					// The array index i is what is passed as the type argument.
					Banner banner = parseBanner(i, jbanners.getJSONObject(i));

					if (banner != null) {
						list.add(banner);
					}
				}
			}

		} catch (JSONException e) {
			throw new UnexpectedException();
		}
		return list;
	}

	public static Banner parseBanner(int type, JSONObject jbanner) throws JSONException {
        int bannerType = parseBannerType(jbanner);
        
        // Returning null drops the entry through the caller's null check.
        if(bannerType < 0){
            return null;
        }
		TopItem<Item> banner = TopScreenParser.parseBanner(type, jbanner);

		return new Banner(bannerType, banner);
	}

	static int parseBannerType(final JSONObject jbanner) throws JSONException {
		if (jbanner == null){
			return -1;
		}

		if (jbanner.has("content_kind")){ 
			return jbanner.getInt("content_kind");
        }
        
		return -1;
	}

	/**
	 * Gives the type to the banner and to each of its items; a null banner or item list just ends
	 * early.
	 */
	static void setTypes(int type, final TopItem<Item> banner) {
		if (banner == null) {
			return;
		}
		
		banner.setType(type);

		ArrayList<Item> items = banner.getItems();
		if (items == null) {
			return;
		}

		for (Item item : items) {
			item.setType(type);
		}
	}

}
