package com.ellefen.jdbcspyopenedge;

/**
 * The log of a connection opened through the driver with SpyAttributes (BaseDriver.connect;
 * the options are the SpyAttributes value). Each connection has its own log: closing the spied
 * connection closes a log file.
 */
public class SpyLoggerForDriver extends SpyLogger {
    private static String footprint = "$Revision: #1 $";

    /**
     * Adds nothing to SpyLogger. The options arrive through setOptions.
     */
    public SpyLoggerForDriver() {
    }
}
