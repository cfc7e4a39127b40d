/*
 * Edits a condition when the conditions table is double-clicked.
 */
package com.jp.comp.grid.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A double-click on a condition edits it. */
class TableMouseAdapter extends MouseAdapter {
    private final ConditionFilterPanel panel;

    TableMouseAdapter(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a count of exactly two acts; a third quick click reports 3 and does nothing.
        if (e.getClickCount() == 2) {
            panel.editCondition();
        }
    }
}
