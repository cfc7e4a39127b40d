package dev.gui;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A list that can allow selecting several items.
 */
public class JListEx extends JList {
    /** In extended mode any set of items can be selected; otherwise one item. */
    public void setExtendedMode(boolean extended) {
        setSelectionMode(extended ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
    }
}
