/*
 * Moves the selected condition up on each action event by calling the panel's moveRow with its UP
 * constant.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Moves the selected condition up. */
class MoveUpListener implements ActionListener {
    private final ConditionFilterPanel panel;

    MoveUpListener(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.moveRow(ConditionFilterPanel.UP);
    }
}
