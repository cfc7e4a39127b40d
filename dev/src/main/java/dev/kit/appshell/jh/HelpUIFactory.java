package dev.kit.appshell.jh;

import dev.gui.UIFactory;

import java.awt.Component;

import javax.swing.JButton;

/**
 * Makes the dialogs' help buttons show the application's help.
 */
public class HelpUIFactory extends UIFactory {
    @Override
    public void installHelpButton(JButton button, Component context) {
        button.setVisible(true);
        button.addActionListener(e -> new HelpHandler().showHelp(context));
    }
}
