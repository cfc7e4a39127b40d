/*
 * With encryption skipped, checks that ProtectionLauncherConfigReader reads product properties
 * from a plain properties file. It must throw IOException for a file that holds no configuration
 * or cannot be parsed. A reader in secure mode must refuse the same plain file.
 */
package com.jp.protection.pub.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class ProtectionLauncherConfigReaderTest {

    /**
     * The temp file is deleted when the JVM exits, and the text is written in the platform default
     * charset.
     */
    private static File write(String text) throws IOException {
        File file = File.createTempFile("launcher", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * Passes only if read throws IOException; fail's AssertionError or any other exception ends
     * the test.
     */
    private static void assertRefused(ProtectionLauncherConfigReader reader, File file) {
        try {
            reader.read(file);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void readsPlainTextAndRefusesABrokenOne() throws Exception {
        ProtectionLauncherConfigReader reader = new ProtectionLauncherConfigReader();
        reader.setSkipEncryption(true);
        File plain = write("product.shortName=Editor\nproduct.edition.PRO=Professional\n");
        ProtectionLauncherConfig config = reader.read(plain);
        assertEquals("Editor", config.getProductInfo().getShortName());
        assertEquals("Professional", config.getProductInfo().getProductEditionName("PRO"));
        // An edition with no name entry returns its own key, here STD.
        assertEquals("STD", config.getProductInfo().getProductEditionName("STD"));
        assertRefused(reader, write("no launcher configuration\n"));
        assertRefused(reader, write("product.shortName=\\u12"));
        // in secure mode a plain text is not a configuration
        assertRefused(new ProtectionLauncherConfigReader("alias", "password".getBytes()), plain);
    }
}
