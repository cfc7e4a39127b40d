/*
 * Loads the console's About image once, from about.png in this class's package.
 */
package com.jp.app.protection.mconsole;

import javax.swing.ImageIcon;

/**
 * The console's images.
 */
public class ConsoleImages {
    public static final ImageIcon ABOUT_IMAGE = new ImageIcon(ConsoleImages.class.getResource("about.png"));
}
