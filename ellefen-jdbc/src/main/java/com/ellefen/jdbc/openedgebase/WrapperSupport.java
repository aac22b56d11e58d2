package com.ellefen.jdbc.openedgebase;

/**
 * java.sql.Wrapper for the driver's objects: an object wraps an interface when it implements it.
 */
public final class WrapperSupport {
    private static String footprint = "$Revision: #1 $";

    private WrapperSupport() {
    }

    public static boolean isWrapperFor(Class<?> iface, Object object) {
        return iface != null && iface.isInstance(object);
    }

    /**
     * object as iface, or null when it does not implement it.
     */
    public static Object unwrap(Class<?> iface, Object object) {
        // Gives the object itself, uncast, and the caller casts. A null iface or null object gives
        // null.
        return isWrapperFor(iface, object) ? object : null;
    }
}
