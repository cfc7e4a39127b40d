/*
 * Adds a condition whenever the action fires, such as from a bound key, through the panel's
 * addCondition.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Insert adds a condition. */
class InsertKeyAction extends AbstractAction {
    private final ConditionFilterPanel panel;

    InsertKeyAction(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.addCondition();
    }
}
