package com.renrevex.ge.system;

import java.util.HashMap;
import java.util.Map;

/**
 * A named event with string attributes, passed between the application and the native engine.
 */
public class Event {
    private final String name;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return The attribute's value, null when it is absent
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }
}
