package dev.gui.table;

import dev.PropertyRegistry;
import dev.util.collections.BoundList;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table of beans: a row is a bean, a column shows the bean property that its
 * {@link TableColumnEx} names.
 */
public class BeanTableModel extends AbstractTableModel {
    private final TableColumnEx[] columns;
    private final Class beanClass;
    private BoundList rows;

    /**
     * @param rows the beans, or null for none
     * @param owner the component that shows the table
     */
    public BeanTableModel(TableColumnEx[] columns, Class beanClass, List rows, Object owner) {
        this.columns = columns;
        this.beanClass = beanClass;
        setRows(rows != null ? rows : new ArrayList());
    }

    /** The rows, bound to the list that {@link #setRows} gave. */
    public List getRows() {
        return rows;
    }

    public void setRows(List rows) {
        this.rows = new BoundList(rows);
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return String.valueOf(columns[column].getHeaderValue());
    }

    @Override
    public Class getColumnClass(int column) {
        Class cls = PropertyRegistry.getInstance().getPropertyClass(beanClass, columns[column].getPropertyName());
        return cls != null ? cls : Object.class;
    }

    public Object getValueAt(int row, int column) {
        Object bean = rows.get(row);
        try {
            for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (property.getName().equals(columns[column].getPropertyName())) {
                    return property.getReadMethod().invoke(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
