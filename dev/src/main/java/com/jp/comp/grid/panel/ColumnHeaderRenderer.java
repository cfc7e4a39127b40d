package com.jp.comp.grid.panel;

import com.jp.comp.grid.ColumnSpec;

import dev.gui.ListTextProvider;

import javax.swing.JComponent;
import javax.swing.ListModel;

/**
 * Supplies the header text of the column behind each list element.
 */
class ColumnHeaderRenderer extends ListTextProvider {

    // =========================================================================================================
    // members

    private final FilterGridOwner owner;
    private final FilterPanelListener listener;

    // =========================================================================================================
    // ctor

    ColumnHeaderRenderer(final FilterGridOwner gridOwner, final JComponent borderOwner, final FilterPanelListener listener) {
        super(borderOwner);
        owner = gridOwner;
        this.listener = listener;
    }

    // =========================================================================================================
    // implemented methods

    /* (non-Javadoc)
     * @see dev.gui.ListTextProvider#getItemText(javax.swing.ListModel, int)
     */
    protected String getItemText(ListModel model, int row) {
        // Resolve the header value of the column the element refers to.
        Object value = model.getElementAt(row);
        if (value != null) {
            value = owner.getPanel().grid.getColumnByModelIndex(((ColumnSpec) value).getModelIndex()).getHeaderValue().toString();
        }
        return (String) value;
    }
}
