/*
 * Checks that a stream has the sh_apps_version structure before it is parsed. A pull parser walks
 * the events while a stack holds the open tags. Two sets, the allowed child tags and the allowed
 * attributes, are rebuilt from the top of the stack after each start and end tag. Only a single
 * "apps" element holding "app" elements is accepted, and "app" has no children. Each "app" must
 * carry exactly eleven known attributes, and three of them must be digit strings. Structural
 * problems throw ShAppsXmlInvalidException and XML syntax errors throw IllegalArgumentException,
 * each message prefixed with a line number.
 */
package sharp.jp.android.makersiteappli.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.math.NumberUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sharp.jp.android.makersiteappli.exception.ShAppsXmlInvalidException;

/**
 * 実装について<br/>
 * <li>開始タグの入れ子をstackで管理する</li>
 */

public class ShAppItemXmlValidator {

	/**
	 * 引数のstreamが<p>sh_apps</p>のstreamであるかを検証する<br />
	 * @param inputStream
	 * @throws ShAppsXmlInvalidException 解析対象のstreamがsh_apps_versionの形式でない場合
	 */
	public static void validateShAppItem(final InputStream inputStream) throws ShAppsXmlInvalidException {
		// A null stream is a caller error, not an invalid document, so it gets
		// IllegalArgumentException.
		if (inputStream == null) throw new IllegalArgumentException("arg is null.");

		// pull parser
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
		} catch (XmlPullParserException e) {
			throw new IllegalArgumentException("invalid stream.");
		}
		int eventType;
		try {
			eventType = parser.getEventType();
		} catch (XmlPullParserException e1) {
			throw new IllegalArgumentException(e1);
		}
		Stack<String> startTagStack = new Stack<String>();
		// The "root" sentinel stays at the bottom so peek after popping "apps" never hits an empty
		// stack, and only "apps" is allowed as the outermost tag.
		startTagStack.add("root");
		Set<String> permitChildTagSet = new HashSet<String>();
		permitChildTagSet.add("apps");
		Set<String> permitAttributeSet = new HashSet<String>();
		// Text and other events are ignored; only start and end tags change the stack and the two
		// sets.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				processStartTag(parser, startTagStack, permitChildTagSet, permitAttributeSet);
			}
			else if (eventType == XmlPullParser.END_TAG) {
				processEndTag(parser, startTagStack, permitChildTagSet, permitAttributeSet);
			}
			try {
				eventType = parser.next();
			} catch (Exception e) {
				// XMLとして文法が正しくない場合に発生する
				int line = parser.getLineNumber();
				throw new IllegalArgumentException(line
						+ "\u884c\u76ee\u4ed8\u8fd1 : XML\u3068\u3057\u3066\u6587\u6cd5\u304c\u8aa4\u3063\u3066\u3044\u307e\u3059\u3002");
			}
		}
	}

	/**
	 * 開始タグを処理する
	 * @param parser
	 * @param startTagStack
	 * @param permitChildTagSet
	 * @param permitAttributeSet
	 * @throws ShAppsXmlInvalidException
	 */
	private static void processStartTag(XmlPullParser parser, Stack<String> startTagStack, Set<String> permitChildTagSet,
			Set<String> permitAttributeSet) throws ShAppsXmlInvalidException {
		// For example, with the stack at "apps" the allowed set is {app}, so an <item> tag there
		// throws.
		String startTagName = parser.getName();
		// 開始タグ名が許可されたものではない場合
		if (!permitChildTagSet.contains(startTagName)) { throw new ShAppsXmlInvalidException(
				parser.getLineNumber()
						+ "\u884c\u76ee\u4ed8\u8fd1 : \u671f\u5f85\u5024\u3068\u7570\u306a\u308b\u30bf\u30b0\u3092\u691c\u51fa\u3057\u307e\u3057\u305f\u3002<"
						+ startTagName + ">"); }
		// startTagNameの開始タグを追加
		startTagStack.add(startTagName);
		// タグに対する属性だけでなく次のSTART_TAGに対するデータも含まれている
		permitChildTagSet.clear();
		// Both sets are cleared before being rebuilt for the new top; when the new top is "app" no
		// child is added, so any tag nested inside an app fails.
		permitAttributeSet.clear();
		// 現在のstackが開始タグを見たあとの状態に遷移してるはず
		if (startTagStack.peek().equals("apps")) {
			// <apps>が開始されている
			permitChildTagSet.add("app");
		}
		else if (startTagStack.peek().equals("app")) {
			// <app>の属性をセットし, 子Tagは許可しない
			permitAttributeSet.add("id");
			permitAttributeSet.add("app_name");
			permitAttributeSet.add("description");
			permitAttributeSet.add("icon");
			permitAttributeSet.add("last_update");
			permitAttributeSet.add("max_notify_count");
			permitAttributeSet.add("msg_title");
			permitAttributeSet.add("newest_ver_name");
			permitAttributeSet.add("newest_ver_code");
			permitAttributeSet.add("package_name");
			permitAttributeSet.add("pre_in_ver_code");
		}
		// Attributes are checked only for "app"; attributes on "apps" are not examined.
		validateAttributes(parser, permitAttributeSet, startTagName);
	}

	/**
	 * 開始タグに対する属性が現在有効な属性のリスト集合permitAttributeSet内にふくまれていることが期待値となる<br/>
	 * 期待値と違う場合にはExceptionをthrowする
	 *
	 * @param parser
	 * @param permitAttributeSet
	 * @throws ShAppsXmlInvalidException
	 */
	private static void validateAttributes(XmlPullParser parser, Set<String> permitAttributeSet,
			String startTagName) throws ShAppsXmlInvalidException {
		// Checks run in order: count, then names, then numeric values; the first failure throws.
		if (startTagName.equals("app")) {
			// 属性の数のチェック
			validateAttributeCount(parser, permitAttributeSet);
			// 属性の名前のcheck
			validateAttributes(parser, permitAttributeSet);

			validateAttributeType(parser, permitAttributeSet);
		}
	}

	/**
	 * @param parser
	 * @param permitAttributeSet
	 * @throws ShAppsXmlInvalidException
	 */
	private static void validateAttributes(XmlPullParser parser, Set<String> permitAttributeSet)
			throws ShAppsXmlInvalidException {
		String attrName = null;
		// Every attribute name must be one of the eleven permitted names.
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			if (!permitAttributeSet.contains(attrName)) { throw new ShAppsXmlInvalidException(
					parser.getLineNumber()
							+ "\u884c\u76ee\u4ed8\u8fd1 : \u671f\u5f85\u3057\u3066\u3044\u306a\u3044\u5c5e\u6027\u304c\u5b58\u5728\u3057\u307e\u3059\u3002 <"
							+ attrName + ">"); }
		}
	}

	/**
	 * @param parser
	 * @param permitAttributeSet
	 * @throws ShAppsXmlInvalidException
	 */
	private static void validateAttributeCount(XmlPullParser parser, Set<String> permitAttributeSet)
			throws ShAppsXmlInvalidException {
		int attrCountFromFile = parser.getAttributeCount();
		int attrCountInSet = permitAttributeSet.size();
		// Count must equal the permitted set's size of eleven; for example, 10 attributes give the
		// "too few" error and 12 give the "too many" error.
		if (attrCountInSet < attrCountFromFile) { throw new ShAppsXmlInvalidException(parser.getLineNumber()
				+ "\u884c\u76ee\u4ed8\u8fd1 : \u5c5e\u6027\u304c\u591a\u3059\u304e\u307e\u3059\u3002 id, app_name, description, icon, last_update, max_notify_count, msg_title, newest_ver_name, newest_ver_code, package_name, pre_in_ver_code\u306e\u307f"); }
		else if (attrCountInSet > attrCountFromFile) { throw new ShAppsXmlInvalidException(parser.getLineNumber()
				+ "\u884c\u76ee\u4ed8\u8fd1 : \u5c5e\u6027\u304c\u8db3\u308a\u307e\u305b\u3093\u3002 id, app_name, description, icon, last_update, max_notify_count, msg_title, newest_ver_name, newest_ver_code, package_name, pre_in_ver_code\u304c\u5fc5\u8981\u3067\u3059"); }
	}

	/**
	 *
	 * 終了タグを処理する
	 * @param parser
	 * @param startTagStack
	 * @param permitChildTagSet
	 * @param permitAttributeSet
	 * @throws ShAppsXmlInvalidException
	 */
	private static void processEndTag(XmlPullParser parser, Stack<String> startTagStack, Set<String> permitChildTagSet, Set<String> permitAttributeSet) throws ShAppsXmlInvalidException {
		// 終了タグ
		String endTagName = parser.getName();
		// 終了タグが現在見ている開始タグと同じ場合にのみ終了タグとして有効
		if (!startTagStack.peek().equals(endTagName)) { throw new ShAppsXmlInvalidException(parser.getLineNumber()
				+ "\u884c\u76ee\u4ed8\u8fd1 : \u671f\u5f85\u5024\u3068\u7570\u306a\u308b\u30bf\u30b0\u3092\u691c\u51fa\u3057\u307e\u3057\u305f\u3002<"
				+ endTagName + ">"); }
		// 処理を終えた終了タグの情報をpopし, 一つ前の開始タグに戻る
		startTagStack.pop();
		// 一つ前の開始タグを基準にpermitChildTagSetとpermitAttributeSetのデータを作成する
		permitChildTagSet.clear();
		// After a pop the permissions follow the new top: after </app> another app is allowed, and
		// after </apps> the top is "root", so both sets stay empty and any further start tag
		// fails.
		permitAttributeSet.clear();
		if (startTagStack.peek().equals("apps"))

		{
			permitChildTagSet.add("app");
		} else if (startTagStack.peek().equals("app")) {
			// Unreachable in practice, because processStartTag never lets a tag open inside "app".
			permitAttributeSet.add("id");
			permitAttributeSet.add("app_name");
			permitAttributeSet.add("description");
			permitAttributeSet.add("icon");
			permitAttributeSet.add("last_update");
			permitAttributeSet.add("max_notify_count");
			permitAttributeSet.add("msg_title");
			permitAttributeSet.add("newest_ver_name");
			permitAttributeSet.add("newest_ver_code");
			permitAttributeSet.add("package_name");
			permitAttributeSet.add("pre_in_ver_code");
		}
	}

	/**
	 * 属性値の型が正しいかチェック
	 * @param parser
	 * @param permitAttributeSet
	 * @throws ShAppsXmlInvalidException
	 */
	private static void validateAttributeType(XmlPullParser parser, Set<String> permitAttributeSet)
			throws ShAppsXmlInvalidException {
		String attrName = null;
		String attrValue = null;
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			attrName = parser.getAttributeName(i);
			if (attrName.equals("max_notify_count")
				|| attrName.equals("newest_ver_code")
				|| attrName.equals("pre_in_ver_code")) {
				attrValue = parser.getAttributeValue(i);
				// isDigits accepts only digit characters, so "3" and "007" pass while "", "-1",
				// "1.0" and "0x10" fail; no upper bound is checked.
				boolean isNum = NumberUtils.isNumber(attrValue) && NumberUtils.isDigits(attrValue);
				if (!isNum) { throw new ShAppsXmlInvalidException(parser.getLineNumber() + "\u884c\u76ee\u4ed8\u8fd1 : " + attrName
						+ "\u306f\u6b63\u6570\u3067\u3042\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002"); }
			}
		}
	}
}
