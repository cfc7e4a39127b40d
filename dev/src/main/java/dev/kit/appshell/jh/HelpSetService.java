package dev.kit.appshell.jh;

import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * The application's help: the named help sets found on the class path, merged into one.
 */
public class HelpSetService {
    private static HelpSetService current;

    private HelpSet helpSet;

    public HelpSetService(String[] names) {
        ClassLoader loader = HelpSetService.class.getClassLoader();
        for (String name : names) {
            URL url = HelpSet.findHelpSet(loader, name);
            if (url == null) {
                System.err.println("Help set not found: " + name);
                continue;
            }
            try {
                HelpSet found = new HelpSet(loader, url);
                if (helpSet == null) {
                    helpSet = found;
                } else {
                    helpSet.add(found);
                }
            } catch (HelpSetException e) {
                e.printStackTrace();
            }
        }
        current = this;
    }

    /** The merged help set, or null when none was found. */
    public HelpSet getHelpSet() {
        return helpSet;
    }

    /** The help set of the service made last, or null. */
    public static HelpSet getDefaultHelpSet() {
        return current != null ? current.getHelpSet() : null;
    }
}
