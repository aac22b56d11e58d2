package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.BaseDriver;

/**
 * The OpenEdge JDBC driver. Loading the class registers it with DriverManager; it accepts URLs
 * of the form jdbc:ellefen:openedge://host:port;databaseName=db. Its main prints the driver
 * version. The driver name "OpenEdge" comes from this class's name, so toString is not
 * overridden.
 */
public class OpenEdgeDriver extends BaseDriver {
    private static String footprint = "$Revision: #1 $";

    static {
        // A static block runs once per class load, so each class loader registers one driver
        // instance.
        register(new OpenEdgeDriver());
    }

    public OpenEdgeDriver() {
    }

    /**
     * Prints the driver version (message 6016).
     */
    public static void main(String[] args) {
        printVersion(new OpenEdgeDriver());
    }
}
