package com.jp.comp.grid.filter;

/** Knows the data type of a grid's columns and how their filter values are shown. */
public class FilterFactory {

    /** No column has a data type of its own: null, so that the column's class decides. */
    public FilterDataType getDataTypeByColumnType(int column) {
        return null;
    }

    /** The data type of the values of a column class, or null. */
    public FilterDataType getDataTypeByColumnType(Class columnClass) {
        for (FilterDataType type : FilterDataType.ALL) {
            if (columnClass != null && type.getValueClass().isAssignableFrom(columnClass)) {
                return type;
            }
        }
        return null;
    }

    /** The viewer of the values of the data type, or null when they show as they are. */
    public FilterValueViewer getFilterValueViewer(FilterDataType type, int operator, int column) {
        return type != null ? type.getViewer() : null;
    }
}
