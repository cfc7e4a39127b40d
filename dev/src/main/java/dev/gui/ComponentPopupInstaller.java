/*
 * Registers itself as a mouse listener on a component and shows a popup menu at the mouse position
 * on the popup trigger. In a tree it can first select the row under the mouse, so that actions in
 * the menu see that row.
 */
package dev.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.PopupMenuListener;

/**
 * Shows a popup menu on a component's popup trigger; in a tree, the row under the mouse is
 * selected first when asked.
 */
public class ComponentPopupInstaller extends MouseAdapter {
    private final JPopupMenu popup;
    private final boolean selectUnderMouse;

    public ComponentPopupInstaller(JComponent component, JPopupMenu popup, PopupMenuListener listener, boolean selectUnderMouse) {
        this.popup = popup;
        this.selectUnderMouse = selectUnderMouse;
        // The menu listener is optional, and null adds nothing.
        if (listener != null) {
            popup.addPopupMenuListener(listener);
        }
        component.addMouseListener(this);
    }

    /**
     * Press and release are both checked because Swing platforms differ on which of them is the
     * popup trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (selectUnderMouse && e.getComponent() instanceof JTree) {
                JTree tree = (JTree) e.getComponent();
                int row = tree.getRowForLocation(e.getX(), e.getY());
                // getRowForLocation returns -1 off any row; the selection is then kept and the
                // popup still shows.
                if (row >= 0) {
                    tree.setSelectionRow(row);
                }
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
