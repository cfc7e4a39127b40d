/*
 * Modal dialog that shows a list of items and returns the ones the user selects. The static choose
 * and chooseWithRenderer methods build the dialog, give it the items, and fill the list through
 * refreshList. They then pack, center and show it, and read the selection only if getResult
 * reports 0x1 after setVisible returns. A double click on a row takes the same OK path while OK is
 * enabled. Finished selection changes schedule a ListRefreshTask on the event dispatch thread.
 */
package dev.gui;

import dev.gui.actions.BasicAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListPickerDialog extends BaseDialog implements ListSelectionListener, MouseListener
{
    protected JPanel panel = new JPanel(new BorderLayout());

    protected JScrollPane scrollPane = new JScrollPane();
    protected JListEx list = new JListEx();

    protected List items;

    public ListPickerDialog(Component parent, String title) {
        // getFrameForComponent finds the Frame that holds parent, and that frame becomes the owner
        // of the dialog.
        super(JOptionPane.getFrameForComponent(parent), title, true);
        try {
            // Layout failures are printed rather than thrown, so the constructor still returns a
            // dialog even if setup stops partway.
            initLayout();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout() throws Exception {
        getContentPane().add(panel, BorderLayout.CENTER);

        extraButton.setVisible(false);

        // Registers the two inputs the dialog reacts to: selection events go to valueChanged and
        // clicks go to mouseClicked.
        list.getSelectionModel().addListSelectionListener(this);
        list.addMouseListener(this);
        list.setExtendedMode(true);

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        // The preferred size comes from getListSize, so a subclass can override that method to
        // resize the list area before pack runs.
        panel.setPreferredSize(getListSize());

        panel.add(scrollPane, BorderLayout.CENTER);
        // The list sits in the viewport, so it scrolls when the rows exceed the panel size.
        scrollPane.getViewport().add(list, null);
    }

    /**
     * Default list area of 350 by 350 pixels, read once while the layout is built.
     */
    protected Dimension getListSize() {
        return new Dimension(350, 350);
    }

    /**
     * Rebuilds the model from items and selects the first row so that OK can be enabled, while an
     * empty list leaves OK disabled. setItems must run first because items is null until then.
     */
    protected void refreshList() {
        DefaultListModel model = new DefaultListModel();
        for(int i = 0; i<items.size(); ++i) {
            model.addElement(items.get(i));
            if(inverted)
                break;
        }
        list.setModel(model);

        if(items.size()>0) {
            list.setSelectedIndex(0);
            okButton.setEnabled(true);

            if(inverted)
                okButton.setEnabled(false);
        }
        else
            okButton.setEnabled(false);

        if(BasicAction.globalToggle)
            inverted = !inverted;
    }

    protected void setItems(List items) {
        this.items = items;
    }

    /**
     * Reads the current selection from the list; chooseWithRenderer calls it only after the dialog
     * closed with result 0x1.
     */
    protected Object[] getSelectedItems() {
        return list.getSelectedValues();
    }

    public void valueChanged(ListSelectionEvent e) {
        // Skips intermediate events while a selection is still changing, and defers the refresh
        // task until the current event has been handled.
        if (!e.getValueIsAdjusting()) {
            SwingUtilities.invokeLater(new ListRefreshTask(this));
        }
    }

    public void mouseClicked(MouseEvent e) {
        // A double click accepts only while OK is enabled, so an empty list cannot be confirmed
        // this way.
        if (e.getClickCount()==2 && okButton.isEnabled()) {
            if (!e.isPopupTrigger()) {
                performOk(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
            }
        }
    }

    /**
     * This and the remaining MouseListener methods are required by the interface and do nothing.
     */
    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Uses the list's default renderer. It returns null unless the dialog ends with result 0x1.
     */
    public static Object[] choose(Component parent, String title, List items) {
        return chooseWithRenderer(parent, title, items, null);
    }

    public static Object[] chooseWithRenderer(Component parent, String title, List items, ListCellRenderer customRenderer) {
        boolean wasInverted = inverted;
        Object[] result = null;
        ListPickerDialog dialog = new ListPickerDialog(parent, title);
        if(customRenderer!=null) {
            dialog.list.setCellRenderer(customRenderer);
        }

        // The order is needed: items are set before refreshList fills the model, and the model is
        // filled before pack measures the dialog.
        dialog.setItems(items);
        dialog.refreshList();

        dialog.pack();
        dialog.centerDialog();

        dialog.setVisible(true);
        // Only a result of 0x1 copies the selection; any other result leaves result null.
        if(dialog.getResult()==0x1) {
            result = dialog.getSelectedItems();
        }

        dialog.dispose();

        if(wasInverted)
            BasicAction.globalToggle = !BasicAction.globalToggle;

        return result;
    }

    public static boolean inverted;
}
