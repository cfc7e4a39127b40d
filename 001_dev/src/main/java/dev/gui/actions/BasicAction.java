package dev.gui.actions;

import javax.swing.AbstractAction;

/**
 * The base of the library's Swing actions.
 */
public abstract class BasicAction extends AbstractAction {
    /** A flag shared by the library's components. */
    public static boolean globalToggle;
}
