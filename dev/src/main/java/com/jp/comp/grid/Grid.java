package com.jp.comp.grid;

import com.jp.comp.grid.filter.FilterFactory;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/** A table whose rows a filter can select. */
public class Grid extends JTable {
    private final FilterFactory filterFactory = new FilterFactory();

    public Grid(TableModel model) {
        super(model);
    }

    public FilterFactory getFilterFactory() {
        return filterFactory;
    }

    public TableModel getTableModel() {
        return getModel();
    }

    /** The column that shows the model's column, or null when it is hidden. */
    public TableColumn getColumnByModelIndex(int modelIndex) {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            if (getColumnModel().getColumn(i).getModelIndex() == modelIndex) {
                return getColumnModel().getColumn(i);
            }
        }
        return null;
    }
}
