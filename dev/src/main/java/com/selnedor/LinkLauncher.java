package com.selnedor;

import dev.gui.Java6ExternalBrowser;

import java.awt.Component;
import java.net.URI;

import javax.swing.JOptionPane;

/** Opens a notice's link target in the browser, or asks first. */
public class LinkLauncher {
    public static int flowFlag;

    /** Opens the target; shows it to the user when there is no browser or it cannot be opened. */
    public static void openLink(Component parent, String title, String target) {
        try {
            if (Java6ExternalBrowser.browse(new URI(target))) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JOptionPane.showMessageDialog(parent, target, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Asks the user whether to open the target, and opens it; true if the user agreed. */
    public static boolean promptLink(Component parent, String title, String target) {
        int answer = JOptionPane.showConfirmDialog(parent, "Open " + target + "?", title, JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            openLink(parent, title, target);
            return true;
        }
        return false;
    }
}
