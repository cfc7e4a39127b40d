package dev.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list renderer that shows the text it provides for each element.
 */
public abstract class ListTextProvider extends DefaultListCellRenderer {
    /** @param owner the component whose lists it renders */
    public ListTextProvider(JComponent owner) {
    }

    /** The text of the element in the row. */
    protected abstract String getItemText(ListModel model, int row);

    /** A combo box draws its current value at index -1: its text is that of the value's row. */
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        int row = index;
        for (int i = 0; row < 0 && i < list.getModel().getSize(); i++) {
            if (list.getModel().getElementAt(i) == value) {
                row = i;
            }
        }
        String text = row >= 0 ? getItemText(list.getModel(), row) : (value != null ? value.toString() : null);
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
