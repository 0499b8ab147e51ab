/*
 * Checks that a device-list XML document has the expected shape before it is parsed: one devices
 * element holding only device elements. Each device must have exactly the attributes name,
 * support_url, brand, sdk_ver and last_update, and a support_url that CommonUtils.isValidURL
 * accepts. The walk over pull-parser events keeps a stack of open tags and two sets, the tag names
 * allowed next and the attribute names allowed, which processStartTag and processEndTag clear and
 * refill from the tag now on top. Shape errors raise ShAppsXmlInvalidException with a line hint,
 * while a null stream or malformed XML raise IllegalArgumentException.
 */
package sharp.jp.android.makersiteappli.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sharp.jp.android.makersiteappli.exception.ShAppsXmlInvalidException;

public class DeviceInfoXmlValidator {

    static void validateDeviceInfo(InputStream xml) throws ShAppsXmlInvalidException{
        validateNotNull(xml);

        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(xml, "UTF-8");
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("invalid stream.");
        }

        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException(e);
        }

        Stack<String> tagStack = new Stack<String>();
        // root is a sentinel bottom entry, so processEndTag can still peek after popping the
        // outermost tag.
        tagStack.add("root");

        Set<String> allowedNextTagSet = new HashSet<String>();
        // Only devices may open the document.
        allowedNextTagSet.add("devices");

        // Stays empty until a device tag is opened; the devices tag itself is not checked for
        // attributes.
        Set<String> allowedAtttibutesSet = new HashSet<String>();

        while(eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                processStartTag(parser, tagStack, allowedNextTagSet, allowedAtttibutesSet);

            } else if (eventType == XmlPullParser.END_TAG) {
                processEndTag(parser, tagStack, allowedNextTagSet, allowedAtttibutesSet);
            }

            try {
                // Any failure while advancing, including an XML syntax error, becomes an
                // IllegalArgumentException with the parser's current line, not a
                // ShAppsXmlInvalidException.
                eventType = parser.next();
            } catch (Exception e) {
                int line = parser.getLineNumber();
                throw new IllegalArgumentException(line + "行目付近 : XMLとして文法が誤っています。");
            }
        }
    }

    private static void validateNotNull(InputStream xml) {
        if (xml == null) {
            throw new IllegalArgumentException("arg is null.");
        }
    }

    private static void processEndTag(XmlPullParser parser, Stack<String> tagStack
            , Set<String> allowedNextTagSet, Set<String> allowedAttributesSet)
                throws ShAppsXmlInvalidException{

        String endTag = parser.getName();

        // The closing tag must equal the innermost open tag, and after the pop the allowed sets
        // are rebuilt for the tag now on top. Example: closing a device leaves devices on top, so
        // another device may follow; closing devices leaves root, so no further tag is allowed.
        if (tagStack.peek().equals(endTag)) {
            tagStack.pop();
        } else {
            int line = parser.getLineNumber();
            throw new ShAppsXmlInvalidException(line + "行目付近 : 期待値と異なるタグを検出しました。" + "<" + endTag + ">");
        }

        allowedNextTagSet.clear();
        allowedAttributesSet.clear();

        if (tagStack.peek().equals("devices")) {
            allowedNextTagSet.add("device");

        } else if (tagStack.peek().equals("device")) {
            allowedAttributesSet.add("name");
            allowedAttributesSet.add("support_url");

        } else { /*IGNORE*/ }

    }
    
    private static void processStartTag(XmlPullParser parser, Stack<String> tagStack
            , Set<String> allowedNextTagSet, Set<String> allowedAttributesSet)
                throws ShAppsXmlInvalidException {

        String startTag = parser.getName();

        // A tag that the current parent does not allow is rejected; this also rejects any child of
        // device, because device allows no next tag.
        if (allowedNextTagSet.contains(startTag)) {
            tagStack.add(startTag);
        } else {
            int line = parser.getLineNumber();
            throw new ShAppsXmlInvalidException(line + "行目付近 : 期待値と異なるタグを検出しました。" + "<" + startTag + ">");
        }
        
        allowedNextTagSet.clear();
        allowedAttributesSet.clear();

        if (tagStack.peek().equals("devices")) {
            allowedNextTagSet.add("device");

        } else if (tagStack.peek().equals("device")) {
            allowedAttributesSet.add("name");
            allowedAttributesSet.add("support_url");
            allowedAttributesSet.add("brand");
            allowedAttributesSet.add("sdk_ver");
            allowedAttributesSet.add("last_update");

        } else { /*IGNORE*/ }

        // Runs after the sets are rebuilt, so a device tag is checked against its own five
        // attribute names.
        validateAttributes(parser, allowedAttributesSet, startTag);

    }

    private static void validateAttributes(XmlPullParser parser, Set<String> allowedAttributesSet, String startTag)
            throws ShAppsXmlInvalidException {
        if (startTag.equals("device")) {
            // Checks the count first, then the names. Five attributes all drawn from the five
            // allowed names means each one appears once, since XML forbids repeated attribute
            // names. Example: a device without last_update fails the count as too few.
            validateAttributeCount(parser, allowedAttributesSet);
            validateAttributes(parser, allowedAttributesSet);
            validateUrl(parser);
        }
    }

    private static void validateAttributes(XmlPullParser parser, Set<String> expectedAttributesSet)
            throws ShAppsXmlInvalidException {
        int acount = parser.getAttributeCount();
        for (int i = 0; i < acount; i++) {
            String attr = parser.getAttributeName(i);
            if (!expectedAttributesSet.contains(attr)) {
                int line = parser.getLineNumber();
                throw new ShAppsXmlInvalidException(line + "行目付近 : 期待していない属性が存在します。 <" + attr + ">");
            }
        }
    }


    private static void validateAttributeCount(XmlPullParser parser, Set<String> expectedAttributesSet)
            throws ShAppsXmlInvalidException {
        int acount = parser.getAttributeCount();
        int ecount = expectedAttributesSet.size();

        // Compares sizes only; validateAttributes checks separately which names are present.
        if (ecount < acount) {
            int line = parser.getLineNumber();
            throw new ShAppsXmlInvalidException(line + "行目付近 : 属性が多すぎます。 "
                                                + "name, brand, sdkVer, support_url, last_updateのみ");
        } else if (ecount > acount) {
            int line = parser.getLineNumber();
            throw new ShAppsXmlInvalidException(line + "行目付近 : 属性が足りません。 "
                                                + "name, brand, sdkVer, support_url, last_updateが必要です");
        }
    }

    private static void validateUrl(XmlPullParser parser) throws ShAppsXmlInvalidException {
        String url = "";
        int acount = parser.getAttributeCount();
        for (int i = 0; i < acount; i++) {
            String attr = parser.getAttributeName(i);
            // Only the first support_url is checked, and the method returns as soon as it passes.
            if (attr.equals("support_url")) {
                url = parser.getAttributeValue(i);
                if (!CommonUtils.isValidURL(url)) {
                    int line = parser.getLineNumber();
                    throw new ShAppsXmlInvalidException(line + "行目付近 : invalid url : " + url);
                }
                return;
            }
        }
        // Reached only when there is no support_url attribute, and this message carries no line
        // hint.
        throw new ShAppsXmlInvalidException("support_url属性がありません。");
    }

}
