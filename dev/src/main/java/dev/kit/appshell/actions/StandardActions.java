/*
 * Sets the shared label and, where there is one, the keystroke of the edit, delete and new
 * actions.
 */
package dev.kit.appshell.actions;

import dev.gui.actions.BasicAction;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** Gives the standard actions their labels and keys. */
public class StandardActions {
    public static void configureEditAction(BasicAction action) {
        action.setLabel("Edit...");
        // Plain Enter, with no modifier keys.
        action.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    public static void configureDeleteAction(BasicAction action) {
        action.setLabel("Delete");
        action.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    public static void configureNewAction(BasicAction action) {
        // The new action gets no accelerator.
        action.setLabel("New...");
    }
}
