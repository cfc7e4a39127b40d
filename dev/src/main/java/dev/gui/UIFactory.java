package dev.gui;

import java.awt.Component;

import javax.swing.JButton;

/**
 * Makes the library's standard parts of a user interface; an application installs its own.
 * Without help, a dialog's help button is hidden.
 */
public class UIFactory {
    private static UIFactory instance = new UIFactory();

    public static void install(UIFactory factory) {
        instance = factory;
    }

    public static UIFactory getInstance() {
        return instance;
    }

    /** Sets up the help button of a window. */
    public void installHelpButton(JButton button, Component context) {
        button.setVisible(false);
    }
}
