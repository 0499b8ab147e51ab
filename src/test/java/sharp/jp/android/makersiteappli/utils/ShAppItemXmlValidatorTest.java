/*
 * Feeds ShAppItemXmlValidator small documents built from one app element template and checks which
 * shapes pass. A list whose counts are zero or positive is accepted. A negative count, a missing
 * attribute or an unexpected root element throws ShAppsXmlInvalidException. Input that does not
 * parse throws IllegalArgumentException.
 */
package sharp.jp.android.makersiteappli.utils;

import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sharp.jp.android.makersiteappli.exception.ShAppsXmlInvalidException;

/** The vendor-app list check that the weekly update job rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShAppItemXmlValidatorTest {
    /**
     * One app element carrying every attribute the accepted case uses; only max_notify_count
     * varies, filled in through %s.
     */
    private static final String APP = "<app id=\"1\" app_name=\"A\" description=\"d\" icon=\"i\" last_update=\"l\""
            + " max_notify_count=\"%s\" msg_title=\"m\" newest_ver_name=\"2.0\" newest_ver_code=\"20\""
            + " package_name=\"p\" pre_in_ver_code=\"10\"/>";

    /**
     * UTF-8 bytes, which is the encoding an XML parser assumes when a document has no declaration.
     */
    private static InputStream xml(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void acceptsListAndRejectsBadShapes() throws Exception {
        // Counts of 3 and 0 both pass, so zero is within the accepted range; for a valid list
        // nothing is thrown.
        ShAppItemXmlValidator.validateShAppItem(xml("<apps>" + String.format(APP, "3") + String.format(APP, "0") + "</apps>"));
        // a count that is not a plain non-negative number
        assertThrows(ShAppsXmlInvalidException.class,
                () -> ShAppItemXmlValidator.validateShAppItem(xml("<apps>" + String.format(APP, "-1") + "</apps>")));
        // a missing attribute
        assertThrows(ShAppsXmlInvalidException.class,
                () -> ShAppItemXmlValidator.validateShAppItem(xml("<apps><app id=\"1\"/></apps>")));
        // a tag outside the allowed nesting
        assertThrows(ShAppsXmlInvalidException.class,
                () -> ShAppItemXmlValidator.validateShAppItem(xml("<devices/>")));
        // not XML at all
        assertThrows(IllegalArgumentException.class,
                () -> ShAppItemXmlValidator.validateShAppItem(xml("<apps><app")));
    }
}
