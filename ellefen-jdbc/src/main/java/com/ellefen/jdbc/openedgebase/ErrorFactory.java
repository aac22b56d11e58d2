package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The driver's error factory: builds the SQLExceptions of the driver from message numbers and
 * from utility-layer exceptions (see SqlExceptionFactory), under the names the connection and
 * wire code use. The creators used on Java 1.6 and later make StateSqlExceptionFactory, its
 * subclass that picks the JDBC 4 SQLException subclass from the SQLState.
 */
public class ErrorFactory extends SqlExceptionFactory {
    private static String footprint = "$Revision: #1 $";

    /**
     * Starts with no messages. ErrorHandler's constructors begin from this one.
     */
    public ErrorFactory() {
    }

    /**
     * A factory with the messages of the named driver; returnVendorCode is read from the driver's
     * properties resource.
     */
    public ErrorFactory(String productName) throws SQLException {
        super(productName);
    }

    /**
     * Uses the given messages and vendor-code setting; the driver's properties resource is not
     * read.
     */
    public ErrorFactory(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        super(messages, returnVendorCode);
    }

    // Error for a message number, SQLState HY000
    public SQLException createException(int num) {
        return createError(num);
    }

    // Error for a message number with arguments, SQLState HY000
    public SQLException createException(int num, String[] parms) {
        return createError(num, parms);
    }

    // Error for a message number with arguments and the given SQLState
    public SQLException createException(int num, String[] parms, String sqlstate) {
        return createError(num, parms, sqlstate);
    }

    // Error for a message number with the given SQLState
    public SQLException createErrorForState(int num, String sqlstate) {
        return createError(num, sqlstate);
    }

    // Error from a utility-layer or I/O exception
    public SQLException toSQLException(Exception e) {
        return createErrorFromException(e);
    }

    // Error from a utility-layer or I/O exception, with the SQLState used unless the link is lost
    public SQLException toSQLException(Exception e, String sqlstate) {
        return createErrorFromException(e, sqlstate);
    }
}
