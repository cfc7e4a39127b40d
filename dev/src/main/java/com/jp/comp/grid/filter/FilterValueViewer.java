package com.jp.comp.grid.filter;

/** Shows a condition's value as a user reads it. */
public interface FilterValueViewer {
    Object getValue(Object value);
}
