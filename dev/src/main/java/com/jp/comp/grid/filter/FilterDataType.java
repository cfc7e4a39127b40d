package com.jp.comp.grid.filter;

import java.text.DateFormat;
import java.util.Date;

/** The kind of data that a filter compares, by its value class. */
public class FilterDataType {
    public static final FilterDataType TEXT = new FilterDataType("text", String.class);
    public static final FilterDataType NUMBER = new FilterDataType("number", Number.class);
    public static final FilterDataType DATE = new FilterDataType("date", Date.class);
    public static final FilterDataType BOOLEAN = new FilterDataType("boolean", Boolean.class);
    static final FilterDataType[] ALL = {TEXT, NUMBER, DATE, BOOLEAN};

    private final String name;
    private final Class valueClass;

    public FilterDataType(String name, Class valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public Class getValueClass() { return valueClass; }

    /** Dates are shown in the short date format; other values as they are (null). */
    FilterValueViewer getViewer() {
        return this == DATE ? value -> value instanceof Date ? DateFormat.getDateInstance(DateFormat.SHORT).format((Date) value) : value : null;
    }
}
