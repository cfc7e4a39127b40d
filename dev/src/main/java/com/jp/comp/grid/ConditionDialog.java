package com.jp.comp.grid;

import com.jp.comp.grid.filter.FilterCondition;

import dev.gui.BaseDialog;
import dev.gui.ListTextProvider;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The dialog of a filter condition: a column of the grid, an operator and a value. */
public class ConditionDialog {

    /**
     * Edits the condition, or a new one when it is null.
     * @param columnText shows each column of the list of columns
     * @return the condition (the given one, changed), a new one, or null when cancelled
     */
    public static FilterCondition showDialog(Component parent, FilterCondition condition, String title, Grid grid,
                                             ListTextProvider columnText) {
        JComboBox columns = new JComboBox();
        columns.setRenderer(columnText);
        for (int i = 0; i < grid.getColumnModel().getColumnCount(); i++) {
            ColumnSpec column = new ColumnSpec(grid.getColumnModel().getColumn(i).getModelIndex());
            columns.addItem(column);
            if (condition != null && column.getModelIndex() == condition.getColumnModelIndex()) {
                columns.setSelectedItem(column);
            }
        }
        JComboBox operator = new JComboBox(FilterCondition.OPERATORS);
        operator.setSelectedIndex(condition != null ? condition.getOperator() : 0);
        JTextField value = new JTextField(condition != null && condition.getValue() != null ? condition.getValue().toString() : "", 20);
        JPanel form = new JPanel(new GridLayout(3, 2, 5, 5));
        form.add(new JLabel("Column"));
        form.add(columns);
        form.add(new JLabel("Operator"));
        form.add(operator);
        form.add(new JLabel("Value"));
        form.add(value);
        ColumnSpec column = (ColumnSpec) columns.getSelectedItem();
        if (column == null || BaseDialog.showDialog(parent, title, form) != 1) {
            return null;
        }
        column = (ColumnSpec) columns.getSelectedItem();
        String name = String.valueOf(grid.getColumnByModelIndex(column.getModelIndex()).getHeaderValue());
        if (condition == null) {
            return new FilterCondition(name, column.getModelIndex(), operator.getSelectedIndex(), value.getText());
        }
        condition.setName(name);
        condition.setColumnModelIndex(column.getModelIndex());
        condition.setOperator(operator.getSelectedIndex());
        condition.setValue(value.getText());
        return condition;
    }
}
