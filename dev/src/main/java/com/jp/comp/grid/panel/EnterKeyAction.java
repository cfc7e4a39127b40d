/*
 * Edits the selected condition whenever the action fires, such as from a bound key, through the
 * panel's editCondition.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Enter edits the selected condition. */
class EnterKeyAction extends AbstractAction {
    private final ConditionFilterPanel panel;

    EnterKeyAction(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.editCondition();
    }
}
