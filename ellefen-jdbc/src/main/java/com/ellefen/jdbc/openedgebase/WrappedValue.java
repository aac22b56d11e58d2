package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.sql.Wrapper;

/**
 * The java.sql.Wrapper answer for one driver object: unwrap hands out the object itself when it
 * is an instance of the asked interface, and isWrapperFor says whether it is. The driver's
 * objects wrap nothing else, so there is no further delegate to search.
 */
public class WrappedValue implements Wrapper {
    private static String footprint = "$Revision: #1 $";

    private final Object value;
    private final ErrorFactory errorFactory;

    public WrappedValue(Object value, ErrorFactory errorFactory) {
        this.value = value;
        this.errorFactory = errorFactory;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A null iface reaches the error below rather than a NullPointerException; isWrapperFor
        // answers false for it.
        if (iface != null && iface.isInstance(value))
            return iface.cast(value);
        // Message 6069: invalid argument to the named method.
        String[] args = new String[] { "unwrap(" + (iface == null ? "null" : iface.getName()) + ")" };
        // The message names the asked interface, for example unwrap(java.sql.Connection).
        throw errorFactory.createError(6069, args);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface != null && iface.isInstance(value);
    }
}
