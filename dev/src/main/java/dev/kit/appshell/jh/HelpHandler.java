/*
 * Opens the merged help set's viewer, moving it to the topic of the given component or one of its
 * parents when a help ID matches.
 */
package dev.kit.appshell.jh;

import java.awt.Component;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JOptionPane;

/**
 * Shows the application's help, at the topic of a component when it has one.
 */
public class HelpHandler {
    private HelpBroker broker;

    public void showHelp(Component context) {
        HelpSet helpSet = HelpSetService.getDefaultHelpSet();
        if (helpSet == null) {
            JOptionPane.showMessageDialog(context, "No help is available.", "Help", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Made on first use and kept, so later calls reuse one viewer.
        if (broker == null) {
            broker = helpSet.createHelpBroker();
        }
        String id = new HelpContextManager().getHelpIDString(context, null);
        // With no matching ID the viewer keeps whatever topic it showed last.
        if (id != null) {
            broker.setCurrentID(id);
        }
        broker.setDisplayed(true);
    }
}
