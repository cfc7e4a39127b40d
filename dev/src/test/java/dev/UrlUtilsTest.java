/*
 * Checks UrlUtils on fixed URLs and a temporary file: path splitting, query parsing, checkUrl
 * status codes, and isUrl refusing specs without a protocol.
 */
package dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class UrlUtilsTest {

    @Test
    public void splitPathKeepsTheLastSegmentOnlyBeforeASlash() throws Exception {
        // Without a trailing slash the last segment "c" is dropped; with one, all three segments
        // are kept.
        assertArrayEquals(new String[]{"a", "b"}, UrlUtils.splitPath(new URL("http://h/a/b/c")));
        assertArrayEquals(new String[]{"a", "b", "c"}, UrlUtils.splitPath(new URL("http://h/a/b/c/")));
    }

    @Test
    public void parseQueryReadsPairsKeysAndEscapes() throws Exception {
        // "a=1" is a pair, "flag" is a bare key mapped to "", and "x%41+y" is decoded with %41 as
        // "A" and + as a space, giving "xA y".
        HashMap query = UrlUtils.parseQuery(new URL("http://h/p?a=1&flag&c=x%41+y"));
        assertEquals(3, query.size());
        assertEquals("1", query.get("a"));
        assertEquals("", query.get("flag"));
        assertEquals("xA y", query.get("c"));
    }

    @Test
    public void checkUrlFindsAFileAndMissesAMissingOne() throws Exception {
        File file = File.createTempFile("url", ".txt");
        // deleteOnExit cleans up if an assertion fails before the explicit delete.
        file.deleteOnExit();
        Files.write(file.toPath(), "text".getBytes());
        assertEquals(UrlUtils.statusOk, UrlUtils.checkUrl(file.toURI().toURL().toString()));
        file.delete();
        // The same file URL, after the file is deleted, is expected to give errorNotFound instead
        // of statusOk.
        assertEquals(UrlUtils.errorNotFound, UrlUtils.checkUrl(file.toURI().toURL().toString()));
    }

    @Test
    public void isUrlRejectsASpecWithoutProtocol() {
        assertFalse(UrlUtils.isUrl("no protocol here"));
        assertFalse(UrlUtils.isUrl(" "));
    }
}
