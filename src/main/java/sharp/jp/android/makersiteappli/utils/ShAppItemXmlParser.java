/*
 * Turns an sh_apps_version XML stream into a list of ShAppItem objects. The whole stream is first
 * buffered in memory, because it is read twice: once by ShAppItemXmlValidator, then again by a
 * pull parser built on a fresh copy of the same bytes. Validation failures, bad streams and XML
 * syntax errors all reach the caller as IllegalArgumentException. The parser walks every event,
 * and each "app" start tag becomes one item built from that tag's attributes.
 */
package sharp.jp.android.makersiteappli.utils;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sharp.jp.android.makersiteappli.exception.ShAppsXmlInvalidException;
import sharp.jp.android.makersiteappli.models.ShAppItem;

/**
 * XmlPullParser#nextで発生しうるExceptionはXMLとして文字列解析できなかった場合
 * つまり, 文法的に間違ったXMLを解析した場合に発生する
 *
 */
public class ShAppItemXmlParser {

	/**
	 * private Constructor
	 */
	private ShAppItemXmlParser() {
		// Instantiation is refused even through reflection, so the class is used only through its
		// static method.
		throw new IllegalAccessError("ShAppItemXmlParser can not instantiate.");
	}

	/**
	 * sh_apps_versionのxmlファイルを解析して登録情報をShAppItemのリストを作成する<br/>
	 * @param context
	 * @param in
	 * @return {@link ShAppItem}のリスト
	 */
	public static List<ShAppItem> parseShAppsVersion(Context context, InputStream in) {
		if (context == null) throw new IllegalArgumentException("context is null.");

		// parserで利用するため, streamをByteArrayOutStreamに変換
		ByteArrayOutputStream baos = createBAOS(in);
		// The validator consumes this stream, which is why parsing later builds a second stream
		// from the same buffered bytes.
		InputStream stream = new ByteArrayInputStream(baos.toByteArray());
		try {
			// A structural violation is rethrown as IllegalArgumentException with the validator's
			// message; syntax errors already surface as IllegalArgumentException from the
			// validator itself.
			ShAppItemXmlValidator.validateShAppItem(stream);
		} catch (ShAppsXmlInvalidException e) {
			//　validate違反した場合は不正ファイルとみなし終了
			throw new IllegalArgumentException(e.getMessage());
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Parsing starts only after validation has passed, so every "app" tag read here has all
		// eleven attributes and digit-only values for the three numeric ones.
		XmlPullParser parser = setUpXmlPullParser(new ByteArrayInputStream(baos.toByteArray()));
		return createShAppList(context, parser);
	}

	/**
	 * InputStreamを読み込みByteArrayOutputStreamを生成する
	 * @param in
	 * @return {@link ByteArrayOutputStream}
	 */
	private static ByteArrayOutputStream createBAOS(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			// The loop reads until read returns -1; on IOException the bytes read so far are kept
			// and returned.
			while ((len = in.read(buffer)) > -1) {
				baos.write(buffer, 0, len);
			}
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing a ByteArrayOutputStream has no effect, so toByteArray still works for
				// the caller.
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return baos;
	}

	/**
	 * @param in
	 * @return {@link XmlPullParser}
	 */
	private static XmlPullParser setUpXmlPullParser(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, "UTF-8");
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException("invalid stream.");
		}
		return parser;
	}

	/**
	 * {@link ShAppItem}のリストを作成する
	 * @param context
	 * @param parser
	 * @return
	 */
	private static List<ShAppItem> createShAppList(Context context, final XmlPullParser parser) {
		int eventType = getFirstEventType(parser);
		List<ShAppItem> itemList = new ArrayList<ShAppItem>();
		// Only "app" start tags produce items; "apps", end tags and text are skipped, and a
		// document with no "app" gives an empty list.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("app")) {
					// Attributes are read at the current start-tag position without advancing the
					// parser, so the loop's next call continues normally.
					ShAppItem item = createShAppItem(context, parser);
					itemList.add(item);
				}
			}
			eventType = getNextEventType(parser, eventType);
		}
		return itemList;
	}

	/**
	 * @param parser
	 * @return XMLの最初に発生するEventType
	 */
	private static int getFirstEventType(XmlPullParser parser) {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * @param parser
	 * @param eventType
	 * @return MEMO nextを呼び出した時点の例外発生する可能性はXMLが文法的に正しくないとき
	 */
	private static int getNextEventType(XmlPullParser parser, int eventType) {
		try {
			// Any exception from next is replaced by an IllegalArgumentException whose message
			// begins with the parser's current line number.
			return parser.next();
		} catch (Exception e) {
			int line = parser.getLineNumber();
			throw new IllegalArgumentException(line
					+ "\u884c\u76ee\u4ed8\u8fd1 : XML\u3068\u3057\u3066\u6587\u6cd5\u304c\u8aa4\u3063\u3066\u3044\u307e\u3059\u3002");
		}
	}

	/**
	 * @param parser
	 * @return {@link ShAppItem}
	 */
	private static ShAppItem createShAppItem(Context mContext, XmlPullParser parser) {
		String applicationId = getIdFromXml(parser);
		String packageName = getPkgNameFromXml(parser);
		int shouldNotifyCount = getShouldNotifyCountFromXml(parser);
		int laterVerCode = getNewestVerFromXml(parser);
		int earlierVerCode = getPreInVerFromXml(parser);
		ShAppItem item = new ShAppItem(mContext, packageName, applicationId, 0,
				shouldNotifyCount, earlierVerCode, laterVerCode);
		return item;
	}

	/**
	 * @param parser
	 * @return XMLから取得した事前インストールバージョン
	 */
	private static int getPreInVerFromXml(XmlPullParser parser) {
		String verCodeStr = parser.getAttributeValue(null, "pre_in_ver_code");
		// The validator ensures only digits here, but a value above Integer.MAX_VALUE still makes
		// parseInt throw NumberFormatException out of parseShAppsVersion.
		return Integer.parseInt(verCodeStr);
	}

	/**
	 * @param parser
	 * @return XMLから取得した最新バージョン
	 */
	private static int getNewestVerFromXml(XmlPullParser parser) {
		String verCodeStr = parser.getAttributeValue(null, "newest_ver_code");
		return Integer.parseInt(verCodeStr);
	}

	/**
	 * @param parser
	 * @return XMLから取得した最大通知回数
	 */
	private static int getShouldNotifyCountFromXml(XmlPullParser parser) {
		String countStr = parser.getAttributeValue(null, "max_notify_count");
		return Integer.parseInt(countStr);
	}

	/**
	 * @param parser
	 * @return XMLから取得したpackage_name
	 */
	private static String getPkgNameFromXml(XmlPullParser parser) {
		return parser.getAttributeValue(null, "package_name");
	}

	/**
	 * @param parser
	 * @return XMLから取得したapplication id
	 */
	private static String getIdFromXml(XmlPullParser parser) {
		return parser.getAttributeValue(null, "id");
	}
}
