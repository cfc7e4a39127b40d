/*
 * Refreshes the panel's button states whenever the selection of conditions changes.
 */
package com.jp.comp.grid.panel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Keeps the buttons in step with the selected condition. */
class SelectionHandler implements ListSelectionListener {
    private final ConditionFilterPanel panel;

    SelectionHandler(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips events sent while the selection is still changing, such as during a drag, so the
        // buttons update once it settles.
        if (!e.getValueIsAdjusting()) {
            panel.updateButtonStates();
        }
    }
}
