/*
 * Deletes the selected condition whenever the action fires, such as from a bound key, through the
 * panel's deleteCondition.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Delete deletes the selected condition. */
class DeleteKeyAction extends AbstractAction {
    private final ConditionFilterPanel panel;

    DeleteKeyAction(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.deleteCondition();
    }
}
