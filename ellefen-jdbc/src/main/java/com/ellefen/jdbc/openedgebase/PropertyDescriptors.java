package com.ellefen.jdbc.openedgebase;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * The connection properties a driver declares: name, description, default value, allowed
 * values and whether a connection needs it. The connection implementation fills the list
 * (declareProperties); Driver.getPropertyInfo reports it and DriverProperties takes defaults and
 * allowed values from it.
 */
public class PropertyDescriptors {
    private static String footprint = "$Revision: #1 $";

    /**
     * One declared property.
     */
    public static class Descriptor {
        public final String name;
        public final String description;
        public final String defaultValue;
        public final String[] choices;
        public final boolean required;

        Descriptor(String name, String description, String defaultValue, String[] choices, boolean required) {
            this.name = name;
            this.description = description;
            this.defaultValue = defaultValue;
            // The choices array is kept as given, not copied; getDriverPropertyInfo hands out
            // clones instead.
            this.choices = choices;
            this.required = required;
        }

        /**
         * True when the value is allowed: any value when there are no choices, otherwise one of
         * them, compared without regard to letter case.
         */
        public boolean accepts(String value) {
            // Without choices the property is free-form and every value passes, null included.
            if (choices == null || choices.length == 0)
                return true;
            for (int i = 0; i < choices.length; i++) {
                // A null value never matches, since equalsIgnoreCase returns false for null, so it
                // is rejected whenever choices exist.
                if (choices[i].equalsIgnoreCase(value))
                    return true;
            }
            return false;
        }
    }

    private final List<Descriptor> descriptors = new ArrayList<Descriptor>();

    /**
     * Declares a property; a later declaration of the same name (any letter case) replaces the
     * earlier one.
     */
    public void add(String name, String description, String defaultValue, String[] choices, boolean required) {
        Descriptor d = new Descriptor(name, description, defaultValue, choices, required);
        // Replacing in place keeps the position of the first declaration, so the reported order is
        // the order in which names were first declared; the stored name takes the letter case of
        // the latest call.
        for (int i = 0; i < descriptors.size(); i++) {
            if (descriptors.get(i).name.equalsIgnoreCase(name)) {
                descriptors.set(i, d);
                return;
            }
        }
        descriptors.add(d);
    }

    /**
     * The declaration of the named property, the name compared without regard to letter case;
     * null when the property is not declared.
     */
    public Descriptor get(String name) {
        // A null name never matches a declaration.
        if (name == null)
            return null;
        for (Descriptor d : descriptors) {
            if (d.name.equalsIgnoreCase(name))
                return d;
        }
        return null;
    }

    public int size() {
        return descriptors.size();
    }

    /**
     * Index runs from 0 to size() - 1; anything else throws IndexOutOfBoundsException.
     */
    public Descriptor get(int index) {
        return descriptors.get(index);
    }

    /**
     * The default value of the named property; null when it is not declared or its default is
     * empty.
     */
    public String getDefault(String name) {
        Descriptor d = get(name);
        // An empty default counts as no default, so callers see either null or a non-empty string.
        if (d == null || d.defaultValue == null || d.defaultValue.length() == 0)
            return null;
        return d.defaultValue;
    }

    /**
     * The declarations as Driver.getPropertyInfo returns them: each with its default as value.
     */
    public DriverPropertyInfo[] getDriverPropertyInfo() {
        DriverPropertyInfo[] result = new DriverPropertyInfo[descriptors.size()];
        for (int i = 0; i < result.length; i++) {
            Descriptor d = descriptors.get(i);
            // Unlike getDefault, the raw default goes out here, an empty string included.
            DriverPropertyInfo info = new DriverPropertyInfo(d.name, d.defaultValue);
            info.description = d.description;
            info.required = d.required;
            // Cloned so a caller editing the returned choices cannot change what accepts checks.
            info.choices = (d.choices == null) ? null : d.choices.clone();
            result[i] = info;
        }
        return result;
    }
}
