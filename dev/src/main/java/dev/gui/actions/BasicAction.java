package dev.gui.actions;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * The base of the library's Swing actions.
 */
public abstract class BasicAction extends AbstractAction {
    /** A flag shared by the library's components. */
    public static boolean globalToggle;

    public void setLabel(String label) {
        putValue(NAME, label);
    }

    public void setDescription(String description) {
        putValue(SHORT_DESCRIPTION, description);
    }

    public void setIcon(Icon icon) {
        putValue(SMALL_ICON, icon);
    }

    public void setAccelerator(KeyStroke accelerator) {
        putValue(ACCELERATOR_KEY, accelerator);
    }

    /** Brings the action's state (e.g. enabled) up to date before it is shown. */
    public void update(Object sender) {
    }
}
