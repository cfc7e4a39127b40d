package dev.gui;

import java.awt.MediaTracker;
import java.net.URL;

import javax.swing.ImageIcon;

/** Loads icons from class resources. */
public class IconLoader {
    /** The icon of the resource beside the class, or null when there is no such image. */
    public static ImageIcon loadIcon(Class owner, String name) {
        URL url = owner.getResource(name);
        if (url == null) {
            return null;
        }
        ImageIcon icon = new ImageIcon(url);
        return icon.getImageLoadStatus() == MediaTracker.COMPLETE ? icon : null;
    }
}
