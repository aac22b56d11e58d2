package com.ellefen.jdbc.openedgebase;

/**
 * What a connection knows about its server and how it was opened: the product name and version
 * the server reported, and (as properties with case-insensitive names) the connection properties
 * the connection was opened with, passwords left out.
 */
public class ConnectionProperties extends DriverProperties {
    private static String footprint = "$Revision: #1 $";

    private static final long serialVersionUID = 1L;

    public String productName;
    public String productVersion;
    /**
     * Boxed, so majorVersion and minorVersion stay null until set; unboxing either to int before
     * then throws NullPointerException.
     */
    public Integer majorVersion;
    public Integer minorVersion;

    public ConnectionProperties() {
        super(null);
    }
}
