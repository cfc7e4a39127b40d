package dev.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** Helpers for {@link Preferences}. */
public class PreferencesUtils {
    /** Copies the keys of one node to another, and its child nodes too when recursive. */
    public static void copy(Preferences from, Preferences to, boolean recursive) throws BackingStoreException {
        for (String key : from.keys()) {
            to.put(key, from.get(key, null));
        }
        if (recursive) {
            for (String child : from.childrenNames()) {
                copy(from.node(child), to.node(child), true);
            }
        }
        to.flush();
    }
}
