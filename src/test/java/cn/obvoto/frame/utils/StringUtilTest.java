/*
 * Unit tests fix StringUtil's results for null, blank and fixed inputs: the empty and equality
 * checks, the simple encoding, MD5 hex and the local encryption round trip.
 */
package cn.obvoto.frame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void emptyAndEqualsHandleNull() {
        assertTrue(StringUtil.isEmptyString(null));
        // A lone space counts as empty, so blank text is treated like null.
        assertTrue(StringUtil.isEmptyString(" "));
        assertFalse(StringUtil.isEmptyString("a"));
        // Two nulls are equal; one null against text is not, in either order.
        assertTrue(StringUtil.isEqualsString(null, null));
        assertFalse(StringUtil.isEqualsString(null, "a"));
        assertFalse(StringUtil.isEqualsString("a", null));
    }

    @Test
    public void encodings() {
        assertEquals("MTIzNDU2", StringUtil.simpleEncode("123456"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.calcMD5("abc"));
        String stored = StringUtil.localEncryption("654321");
        // The stored form must differ from the input, yet decrypting restores it.
        assertNotEquals("654321", stored);
        assertEquals("654321", StringUtil.localDecryption(stored));
        // null passes through both directions as null.
        assertNull(StringUtil.localEncryption(null));
        assertNull(StringUtil.localDecryption(null));
    }
}
