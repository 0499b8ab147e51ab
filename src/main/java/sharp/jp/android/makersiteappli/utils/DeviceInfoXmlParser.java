/*
 * Finds the support URL for a device in a device-list XML document. The input stream is first
 * copied fully into memory so it can be read twice. One copy goes to DeviceInfoXmlValidator, and
 * any ShAppsXmlInvalidException it raises is turned into an IllegalArgumentException. The other
 * copy is scanned with a pull parser for the first device element whose name, brand and sdk_ver
 * match, and the one-argument form supplies the running device's values.
 */
package sharp.jp.android.makersiteappli.utils;

import android.os.Build;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sharp.jp.android.makersiteappli.exception.ShAppsXmlInvalidException;

public class DeviceInfoXmlParser {

    /**
     * Uses Build.DEVICE, not Build.MODEL, as the value compared with each device element's name
     * attribute.
     */
    public static String getUrlFromDeviceInfo(InputStream xml) {
        return getUrlFromDeviceInfo(xml, Build.DEVICE, Build.BRAND, Build.VERSION.SDK_INT);
    }

    public static String getUrlFromDeviceInfo(InputStream xml, String deviceName
            , String brand, int sdkVer) {

        if (xml == null) {
            throw new IllegalArgumentException("xml is null.");
        }
        // Reads the whole stream into memory so the same bytes can be validated and then parsed.
        // An IOException while reading is printed and ends the copy with the bytes read so far.
        ByteArrayOutputStream baos = createBAOS(xml);

        InputStream validxml = new ByteArrayInputStream(baos.toByteArray());

        try {
            // Validation failures become an IllegalArgumentException carrying the validator's
            // message; malformed XML already arrives from the validator as
            // IllegalArgumentException.
            DeviceInfoXmlValidator.validateDeviceInfo(validxml);
        } catch (ShAppsXmlInvalidException e) {
            throw new IllegalArgumentException(e.getMessage());
        } finally {
            try {
                validxml.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        InputStream parsexml = new ByteArrayInputStream(baos.toByteArray());

        try {
            // Returns null when no device element matches. An IllegalArgumentException, including
            // a NumberFormatException from a non-numeric sdk_ver, passes through after the stream
            // is closed.
            return getUrlFromDeviceInfoInner(deviceName, brand, sdkVer, parsexml);
        } catch (IllegalArgumentException e) {
            throw e;
        } finally {
            try {
                parsexml.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private static String getUrlFromDeviceInfoInner(String deviceName
            , String brand, int sdkVer, InputStream xml) {

        // These checks run only after validation, so a null name or brand is reported after a full
        // validation pass.
        if (deviceName == null) {
            throw new IllegalArgumentException("deviceName is null");
        }

        if (brand == null) {
            throw new IllegalArgumentException("brand is null");
        }

        String url = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(xml, "UTF-8");
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("invalid stream.");
        }

        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException e1) {
            throw new IllegalArgumentException(e1);
        }

        // Stops at the first matching device element, so later elements with the same values are
        // never read.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("device")) {
                    if (isSameDevice(deviceName, brand, sdkVer, parser)) {
                        // support_url is read from the same start tag the match was made on.
                        url = parser.getAttributeValue(null, "support_url");
                        break;
                    }
                }
            }
            eventType = getNextEventType(parser);
        }

        return url;
    }

    private static ByteArrayOutputStream createBAOS(InputStream is) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        IOException re;
        try {
            // read returns -1 at end of stream; a read of 0 bytes just loops again.
            while ((len = is.read(buf)) > -1) {
                baos.write(buf, 0, len);
            }
            baos.flush();
        } catch (IOException e) {
            re = e;
            re.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                re = e;
                re.printStackTrace();
            }
        }
        return baos;
    }

    private static boolean isSameDevice(String deviceName, String brand, int sdkVer, XmlPullParser parser) {
        String compDevice = parser.getAttributeValue(null, "name");
        // sdk_ver must parse as an int. The validator only checks that it is present, so a
        // non-numeric value throws NumberFormatException here.
        int compSdkVer = Integer.parseInt(parser.getAttributeValue(null, "sdk_ver"));
        String compBrand = parser.getAttributeValue(null, "brand");

        // All three values must match exactly, and the name and brand comparisons are
        // case-sensitive.
        return (deviceName.equals(compDevice)
                && sdkVer == compSdkVer
                && brand.equals(compBrand));
    }

    private static int getNextEventType(XmlPullParser parser) {
        try {
            // Parser errors and IO errors both become the same IllegalArgumentException.
            return parser.next();
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("invalid xml.");
        } catch (IOException e) {
            throw new IllegalArgumentException("invalid xml.");
        }
    }
}
