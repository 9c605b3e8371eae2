package com.pelmetix.lib.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The attribute values of one AttributeSet, by attribute name, with references resolved.
 */
public class AttributeValues {

    private final Map values = new HashMap();

    void put(String name, String value) {
        values.put(name, value);
    }

    boolean has(String name) {
        return values.containsKey(name);
    }

    /** The value, or null when the attribute is absent. */
    public String getString(String name) {
        return (String) values.get(name);
    }

    /** True when the attribute is present and "true" (any case); false when absent. */
    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getString(name));
    }
}
