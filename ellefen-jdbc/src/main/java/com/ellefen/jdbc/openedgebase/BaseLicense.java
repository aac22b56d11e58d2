package com.ellefen.jdbc.openedgebase;

/**
 * Version facts of one driver. Each driver ships a subclass named after it
 * (com.ellefen.jdbc.foo.FooLicense for the driver FooDriver) that reports its own numbers.
 */
public abstract class BaseLicense {
    private static String footprint = "$Revision: #1 $";

    public abstract int getMajorVer();

    public abstract int getMinorVer();

    /**
     * Loads the license class of the named driver by the naming rule above, or returns null when
     * the driver has none.
     */
    public static BaseLicense forDriver(String driverName) {
        // For "Foo" this is com.ellefen.jdbc.foo.FooLicense; only the package part is lower-cased.
        String className = "com.ellefen.jdbc." + driverName.toLowerCase() + "." + driverName + "License";
        try {
            // A missing class, one that is not a BaseLicense, or one that can't be built all give
            // null.
            return (BaseLicense) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
