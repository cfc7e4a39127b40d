package dev.kit.appshell.jh;

import java.awt.AWTEvent;
import java.awt.Component;

import javax.help.CSH;
import javax.help.HelpSet;

/**
 * Context-sensitive help: a component's help topic is the help ID that its name (or the name
 * of a parent) stands for in the application's help set.
 */
public class HelpContextManager implements CSH.Manager {
    public HelpSet getHelpSet(Object comp, AWTEvent e) {
        return HelpSetService.getDefaultHelpSet();
    }

    public String getHelpIDString(Object comp, AWTEvent e) {
        HelpSet helpSet = HelpSetService.getDefaultHelpSet();
        for (Component c = (Component) comp; helpSet != null && c != null; c = c.getParent()) {
            if (c.getName() != null && helpSet.getCombinedMap().isValidID(c.getName(), helpSet)) {
                return c.getName();
            }
        }
        return null;
    }
}
