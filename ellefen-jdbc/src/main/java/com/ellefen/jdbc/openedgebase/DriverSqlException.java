package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * SQLException made by the error factory without its subclass hook: in deferred mode, and as the
 * "SOCKETTIMEOUT" marker that tells OpenEdgeDatabaseConnectionBase.runWithTimeout a socket read
 * timed out.
 */
public class DriverSqlException extends SQLException {
    private static String footprint = "$Revision: #1 $";

    private static final long serialVersionUID = 1L;

    /**
     * Each constructor hands its arguments to SQLException unchanged. Without sqlState the state
     * is null and the vendor code is 0.
     */
    public DriverSqlException(String reason) {
        super(reason);
    }

    public DriverSqlException(String reason, String sqlState) {
        super(reason, sqlState);
    }

    public DriverSqlException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
