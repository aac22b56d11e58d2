package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The properties of one connection (from the URL, the Properties given to connect, or a data
 * source), with names that ignore letter case: every name is kept in upper case, so "user",
 * "User" and "USER" are one property, and propertyNames() lists the upper-case names. A value
 * that is not set comes from the defaults given to the constructor, then from the default of the
 * property's declaration (setDescriptors).
 */
public class DriverProperties extends Properties {
    private static String footprint = "$Revision: #1 $";

    private static final long serialVersionUID = 1L;

    private final Properties defaultValues;

    /**
     * After deserialization this is null, so getValue stops at the constructor's defaults.
     */
    private transient PropertyDescriptors descriptors;

    public DriverProperties(Properties defaults) {
        super();
        // The defaults are copied once, under upper-case keys. Later changes to the given
        // Properties are not seen here.
        defaultValues = new Properties();
        if (defaults != null) {
            for (Enumeration<?> e = defaults.propertyNames(); e.hasMoreElements();) {
                String name = String.valueOf(e.nextElement());
                // getProperty also reads the given set's own nested defaults. Non-string values
                // give null and are skipped.
                String value = defaults.getProperty(name);
                if (value != null)
                    defaultValues.put(key(name), value);
            }
        }
    }

    private static String key(Object name) {
        // Trims as well as upper-casing, so " user " is the same property. Locale.ENGLISH keeps
        // the mapping the same under every default locale; under a Turkish locale, "i" would not
        // become "I".
        return String.valueOf(name).trim().toUpperCase(Locale.ENGLISH);
    }

    @Override
    public synchronized Object put(Object name, Object value) {
        return super.put(key(name), value);
    }

    @Override
    public Object get(Object name) {
        // Only the overridden methods map the name. Hashtable views such as entrySet and keys show
        // the upper-case keys.
        return super.get(key(name));
    }

    @Override
    public synchronized Object remove(Object name) {
        return super.remove(key(name));
    }

    @Override
    public boolean containsKey(Object name) {
        return super.containsKey(key(name));
    }

    @Override
    public String getProperty(String name) {
        return getValue(name);
    }

    @Override
    public String getProperty(String name, String defaultValue) {
        String value = getValue(name);
        return (value == null) ? defaultValue : value;
    }

    /**
     * The value of the property: set here, else the constructor's default, else the declared
     * default; null when none of them has one.
     */
    public String getValue(String name) {
        if (name == null)
            return null;
        // A value stored through put may not be a String, so it is returned as its text.
        Object value = super.get(key(name));
        if (value != null)
            return String.valueOf(value);
        String dflt = defaultValues.getProperty(key(name));
        if (dflt != null)
            return dflt;
        if (descriptors != null)
            return descriptors.getDefault(name);
        return null;
    }

    /**
     * Sets the property; a null value removes it.
     */
    public void setValue(String name, String value) {
        if (value == null)
            remove(name);
        else
            put(name, value);
    }

    /**
     * Sets every property of the other set (its own defaults included) here; these values replace
     * the ones already set.
     */
    public void addProperties(Properties other) {
        if (other == null)
            return;
        for (Enumeration<?> e = other.propertyNames(); e.hasMoreElements();) {
            Object name = e.nextElement();
            // getProperty gives null for a non-string value; the second loop picks those up.
            String value = other.getProperty(String.valueOf(name));
            if (value != null)
                setValue(String.valueOf(name), value);
        }
        // values that are not strings (put with Hashtable.put) are taken as their text
        for (Map.Entry<Object, Object> entry : other.entrySet()) {
            if (entry.getValue() != null && !(entry.getValue() instanceof String))
                setValue(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Gives the declared properties whose defaults getValue falls back to.
     */
    public void setDescriptors(PropertyDescriptors descriptors) {
        this.descriptors = descriptors;
    }

    /**
     * Checks each property set here that declares allowed values: a value outside them raises
     * error 6002 naming the property.
     */
    public void validate(PropertyDescriptors descriptors, ErrorFactory errorFactory) throws SQLException {
        if (descriptors == null)
            return;
        for (int i = 0; i < descriptors.size(); i++) {
            PropertyDescriptors.Descriptor d = descriptors.get(i);
            // Only values set here are checked. Defaults from either source are never validated.
            Object value = super.get(key(d.name));
            if (value != null && !d.accepts(String.valueOf(value))) {
                throw errorFactory.createError(6002, new String[] { d.name });
            }
        }
    }

    private char[] getChars(String name) {
        String value = getValue(name);
        return (value == null) ? null : value.toCharArray();
    }

    private void setChars(String name, char[] value) {
        if (value == null)
            remove(name);
        else
            put(name, new String(value));
    }

    /**
     * The user name as characters; null when it is not set.
     */
    public char[] getUser() {
        return getChars("user");
    }

    public void setUser(char[] user) {
        setChars("user", user);
    }

    /**
     * The password as characters; never null: an empty array when it is not set.
     */
    public char[] getPassword() {
        char[] password = getChars("password");
        // A new empty array is made on each call when no password is set.
        return (password == null) ? new char[0] : password;
    }

    public void setPassword(char[] password) {
        setChars("password", password);
    }

    /**
     * The new password asked for at login as characters; null when it is not set.
     */
    public char[] getNewPassword() {
        return getChars("newPassword");
    }

    public void setNewPassword(char[] newPassword) {
        setChars("newPassword", newPassword);
    }

    /**
     * The keyBytes property as characters; null when it is not set.
     */
    public char[] getKeyBytes() {
        return getChars("keyBytes");
    }

    /**
     * The properties the socket layer reads (SSL trust settings, TCPSOCKETLINGER, protocol
     * tracing), as a copy with the same case-insensitive names.
     */
    public Properties getSocketProperties() {
        // The copy holds every property, not only the socket ones. Changes made to it do not reach
        // this set.
        DriverProperties copy = new DriverProperties(defaultValues);
        copy.putAll(this);
        copy.setDescriptors(descriptors);
        return copy;
    }
}
