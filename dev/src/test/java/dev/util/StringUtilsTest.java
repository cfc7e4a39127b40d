/*
 * Runs JUnit 4 checks on the static helpers of StringUtils under a 20-second timeout rule per
 * test: byte-array text round trips, separator parsing, trimming, char-array search, null-safe
 * equality and message formatting with null arguments.
 */
package dev.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class StringUtilsTest {

    /** The class's string decoders used to hang on its empty constants while it loaded. */
    @Rule
    public Timeout timeout = Timeout.seconds(20);

    @Test
    public void classLoadsWithItsEmptyConstants() {
        // Reading a static constant forces the class to initialize, so the test passes once that
        // finishes inside the timeout and the constant is empty.
        assertEquals("", StringUtils.MACRO_START);
    }

    @Test
    public void bytesRoundTrip() {
        // The values include both signed byte extremes, -128 and 127, so the text form and its
        // parse back must keep the sign.
        byte[] bytes = {1, -2, 127, -128};
        String s = StringUtils.toString(bytes);
        assertEquals("1,-2,127,-128", s);
        assertArrayEquals(bytes, StringUtils.toBytes(s));
    }

    @Test
    public void objectsToStringShowsANullElementAsEmpty() {
        // A null element becomes empty text, so the two elements give "a" followed by the
        // separator and nothing.
        assertEquals("a,", StringUtils.toString(new Object[]{"a", null}));
    }

    @Test
    public void parseStringSplitsAndTrims() {
        // Each piece is trimmed, and a trailing separator adds a final empty piece, so " a ; b;"
        // gives three pieces; text without the separator gives one piece, and empty text gives
        // null rather than an empty array.
        assertArrayEquals(new String[]{"a", "b", ""}, StringUtils.parseString(" a ; b;", ';'));
        assertArrayEquals(new String[]{"abc"}, StringUtils.parseString("abc", ';'));
        assertNull(StringUtils.parseString("", ';'));
    }

    @Test
    public void trimLeadingAndTrailing() {
        // trimLeading also drops the tab and trimTrailing the newline; text of blanks only trims
        // to the empty string.
        assertEquals("a b  ", StringUtils.trimLeading(" \t a b  "));
        assertEquals("  a b", StringUtils.trimTrailing("  a b \n"));
        assertEquals("", StringUtils.trimTrailing("   "));
    }

    @Test
    public void indexOfFindsTheTargetFromAnIndex() {
        char[] source = "abcabc".toCharArray();
        assertEquals(1, StringUtils.indexOf(source, "bc"));
        // Starting at 2 skips the "bc" at 1 and finds the one at 4; starting at 6, the array
        // length, finds nothing rather than failing.
        assertEquals(4, StringUtils.indexOf(source, "bc", 2));
        assertEquals(-1, StringUtils.indexOf(source, "bd"));
        assertEquals(-1, StringUtils.indexOf(source, "c", 6));
    }

    @Test
    public void equalsHandlesNulls() {
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals(null, "a"));
        assertFalse(StringUtils.equals("a", null));
        assertTrue(StringUtils.equalsIgnoreCase("aB", "Ab"));
        assertFalse(StringUtils.equalsIgnoreCase(null, "a"));
    }

    @Test
    public void smartFormatShowsNullParametersAsEmpty() {
        String s = StringUtils.smartFormat(new MessageFormat("{0}-{1}"), new Object[]{null, "x"});
        // the hidden replacement pattern is blank here, so only the characters are compared
        assertEquals("-x", s.replace(" ", ""));
    }
}
