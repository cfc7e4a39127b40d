package dev.gui;

/** Reads and writes a named property of a target. */
public interface ValueAccessor {
    Object getValue(Object target, String tag) throws Exception;

    void setValue(Object target, String tag, Object value, Class valueClass) throws Exception;
}
