/*
 * Forwards each action event, such as a button press, to the panel's editCondition; the event is
 * ignored.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Edits the selected condition. */
class EditListener implements ActionListener {
    private final ConditionFilterPanel panel;

    EditListener(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.editCondition();
    }
}
