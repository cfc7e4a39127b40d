package dev.kit.appshell;

import java.util.HashMap;
import java.util.Map;

/** The services of an application, by the type they serve. */
public class Services {
    private final Map<Class, Object> services = new HashMap<Class, Object>();

    public void addService(Class type, Object service) {
        services.put(type, service);
    }
}
