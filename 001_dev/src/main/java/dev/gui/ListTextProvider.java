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

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String text = index >= 0 ? getItemText(list.getModel(), index) : (value != null ? value.toString() : null);
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
