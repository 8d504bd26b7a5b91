/*
 * Checks StringUtils. encode form-encodes, gives an empty string for null and returns its input as
 * it is for an unknown charset. encodeUrl and normalizeUrl both give their own output back
 * unchanged, and normalizeUrl trims, turns backslashes into slashes and passes null through.
 */
package com.yz.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void encodesFormValuesNullSafe() {
        assertEquals("a+b%26c", StringUtils.encode("a b&c", "UTF-8"));
        assertEquals("", StringUtils.encode(null, "UTF-8"));
        assertEquals("x y", StringUtils.encode("x y", "no-such-charset"));
    }

    @Test
    public void encodeUrlLeavesAnEncodedUrlAsItIs() {
        String once = StringUtils.encodeUrl("http://h:8/a b/游戏.apk?x=1&y=%41");
        assertEquals("http://h:8/a%20b/%E6%B8%B8%E6%88%8F.apk?x=1&y=%41", once);
        assertEquals(once, StringUtils.encodeUrl(once));
    }

    @Test
    public void normalizeUrlReturnsItsOwnOutputUnchanged() {
        String once = StringUtils.normalizeUrl(" http:\\\\h/i.png ");
        assertEquals("http://h/i.png", once);
        assertEquals(once, StringUtils.normalizeUrl(once));
        assertNull(StringUtils.normalizeUrl(null));
    }
}
