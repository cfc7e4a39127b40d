/*
 * Adds a condition on each action, such as a button press, by calling the panel's addCondition;
 * the event is ignored.
 */
package com.jp.comp.grid.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Adds a condition. */
class AddListener implements ActionListener {
    private final ConditionFilterPanel panel;

    AddListener(ConditionFilterPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        panel.addCondition();
    }
}
