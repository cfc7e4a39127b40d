package dev.gui;

import javax.swing.JViewport;

/**
 * The base of the library's viewports.
 */
public class ViewportBase extends JViewport {
}
