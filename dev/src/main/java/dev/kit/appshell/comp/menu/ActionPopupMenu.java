/*
 * Builds the menu once from the group tree and refreshes every action, in submenus too, each time
 * it is about to show.
 */
package dev.kit.appshell.comp.menu;

import dev.gui.actions.BasicAction;
import dev.kit.appshell.actions.ActionGroup;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu of a group's actions: popup groups are submenus, other groups are set apart by
 * separators. Its actions are updated before it shows.
 */
public class ActionPopupMenu extends JPopupMenu {
    /**
     * Kept so the listener can refresh the whole tree, since build gets the group only as an
     * argument.
     */
    private final ActionGroup group;

    public ActionPopupMenu(ActionGroup group) {
        this.group = group;
        build(this, group);
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Runs on each showing, so enabled states and labels reflect the moment the menu
                // opens.
                update(ActionPopupMenu.this.group);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private static void build(JPopupMenu menu, ActionGroup group) {
        for (Object item : group.getItems()) {
            // A popup group gets its own submenu, filled recursively into that submenu's popup
            // menu, so its own nested groups follow the same rules.
            if (item instanceof ActionGroup && ((ActionGroup) item).isPopup()) {
                JMenu submenu = new JMenu(((ActionGroup) item).getLabel());
                submenu.setMnemonic(((ActionGroup) item).getMnemonic());
                build(submenu.getPopupMenu(), (ActionGroup) item);
                menu.add(submenu);
            } else if (item instanceof ActionGroup) {
                // A separator goes only before a flat group that follows something, so [group A,
                // group B] gives A's items, a separator, then B's items, with none at the top.
                if (menu.getComponentCount() > 0) {
                    menu.addSeparator();
                }
                build(menu, (ActionGroup) item);
            } else {
                // Every item that is not a group is cast to BasicAction; any other type throws
                // ClassCastException.
                menu.add((BasicAction) item);
            }
        }
    }

    /**
     * Walks nested groups depth-first and passes this menu as the sender.
     */
    private void update(ActionGroup group) {
        for (Object item : group.getItems()) {
            if (item instanceof ActionGroup) {
                update((ActionGroup) item);
            } else {
                ((BasicAction) item).update(this);
            }
        }
    }
}
