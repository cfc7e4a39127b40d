package dev.kit.appshell.actions;

import java.util.ArrayList;
import java.util.List;

/** Actions and groups of actions shown together; a popup group is shown as a submenu. */
public class ActionGroup {
    private final String label;
    private final int mnemonic;
    private boolean popup;
    private final List<Object> items = new ArrayList<Object>();

    public ActionGroup() {
        this(null, 0);
    }

    public ActionGroup(String label, int mnemonic) {
        this.label = label;
        this.mnemonic = mnemonic;
    }

    public String getLabel() { return label; }
    public int getMnemonic() { return mnemonic; }
    public boolean isPopup() { return popup; }
    public void setPopup(boolean popup) { this.popup = popup; }

    /** Adds an action or a group. */
    public void add(Object item) {
        items.add(item);
    }

    public List<Object> getItems() {
        return items;
    }
}
