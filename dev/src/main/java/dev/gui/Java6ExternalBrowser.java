package dev.gui;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens links in the desktop's browser through {@link Desktop}.
 */
public class Java6ExternalBrowser {
    private static Desktop desktop;

    /** Finds the desktop's browser, where there is one. */
    public static void init() {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            desktop = Desktop.getDesktop();
        }
    }

    /** Opens the link; false when there is no browser. */
    public static boolean browse(URI uri) throws IOException {
        if (desktop == null) {
            return false;
        }
        desktop.browse(uri);
        return true;
    }
}
