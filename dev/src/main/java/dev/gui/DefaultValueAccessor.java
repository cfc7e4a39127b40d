/*
 * Looks up a target's bean property by name with Introspector and calls its getter or setter by
 * reflection.
 */
package dev.gui;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/** Reads and writes the bean properties of a target through their getters and setters. */
public class DefaultValueAccessor implements ValueAccessor {

    /**
     * Scans the descriptors of the target's runtime class in order. An unknown tag ends in
     * NoSuchFieldException naming the class and the tag.
     */
    private static PropertyDescriptor property(Object target, String tag) throws Exception {
        for (PropertyDescriptor property : Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors()) {
            if (property.getName().equals(tag)) {
                return property;
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + tag);
    }

    public Object getValue(Object target, String tag) throws Exception {
        return property(target, tag).getReadMethod().invoke(target);
    }

    public void setValue(Object target, String tag, Object value, Class valueClass) throws Exception {
        // The setter is chosen by tag alone, so the value must fit its parameter type or invoke
        // throws.
        property(target, tag).getWriteMethod().invoke(target, value);
    }
}
