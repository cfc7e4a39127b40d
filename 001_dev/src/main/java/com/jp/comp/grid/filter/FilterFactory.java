package com.jp.comp.grid.filter;

import java.util.HashMap;
import java.util.Map;

/** Knows the data type of a grid's columns and how their filter values are shown. */
public class FilterFactory {
    private final Map<Integer, FilterDataType> columnTypes = new HashMap<Integer, FilterDataType>();

    /** Gives a column a data type of its own. */
    public void setColumnType(int column, FilterDataType type) {
        columnTypes.put(column, type);
    }

    /** The data type given to the column, or null. */
    public FilterDataType getDataTypeByColumnType(int column) {
        return columnTypes.get(column);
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
