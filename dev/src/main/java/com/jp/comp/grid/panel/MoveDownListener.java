/*
 * Moves the selected condition down on each action event by calling the panel's moveRow with its
 * DOWN constant.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Moves the selected condition down. */
class MoveDownListener implements ActionListener {
    private final ConditionFilterPanel panel;

    MoveDownListener(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.moveRow(ConditionFilterPanel.DOWN);
    }
}
