/*
 * Adds a condition when the area below the conditions is double-clicked.
 */
package com.jp.comp.grid.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A double-click below the conditions adds one. */
class ViewportMouseAdapter extends MouseAdapter {
    private final ConditionFilterPanel panel;

    ViewportMouseAdapter(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a count of exactly two acts; a third quick click reports 3 and does nothing.
        if (e.getClickCount() == 2) {
            panel.addCondition();
        }
    }
}
