package dev;

import java.util.HashMap;
import java.util.Map;

/** The value classes of bean properties, registered by bean class and property name. */
public class PropertyRegistry {
    private static final PropertyRegistry INSTANCE = new PropertyRegistry();

    private final Map<Class, Map<String, Class>> properties = new HashMap<Class, Map<String, Class>>();

    public static PropertyRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Class beanClass, String property, Class valueClass) {
        properties.computeIfAbsent(beanClass, c -> new HashMap<String, Class>()).put(property, valueClass);
    }

    /** The registered value class of the property, or null. */
    public synchronized Class getPropertyClass(Class beanClass, String property) {
        Map<String, Class> map = properties.get(beanClass);
        return map != null ? map.get(property) : null;
    }
}
