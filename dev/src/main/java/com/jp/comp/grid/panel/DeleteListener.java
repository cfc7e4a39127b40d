/*
 * Forwards each action event, such as a button press, to the panel's deleteCondition; the event
 * itself is ignored.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Deletes the selected condition. */
class DeleteListener implements ActionListener {
    private final ConditionFilterPanel panel;

    DeleteListener(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.deleteCondition();
    }
}
