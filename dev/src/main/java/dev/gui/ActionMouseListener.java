/*
 * Turns a double-click on the component it listens to into a run of its action. The action is
 * first updated with the clicked source and then runs only if it is enabled.
 */
package dev.gui;

import dev.gui.actions.BasicAction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Performs an action on a double-click. */
public class ActionMouseListener extends MouseAdapter {
    private final BasicAction action;

    public ActionMouseListener(BasicAction action) {
        this.action = action;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a click count of exactly 2 counts, so a triple-click does nothing. A click that is
        // the popup trigger is skipped as well.
        if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
            action.update(e.getSource());
            if (action.isEnabled()) {
                action.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
            }
        }
    }
}
