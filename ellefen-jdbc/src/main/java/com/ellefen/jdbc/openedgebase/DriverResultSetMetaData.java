package com.ellefen.jdbc.openedgebase;

/**
 * The ResultSetMetaData the driver hands out, over the columns of a result set
 * (OpenEdgeResultSet) or of a prepared statement (ExtendedStatement).
 */
public class DriverResultSetMetaData extends ResultSetMetaDataWrapper {
    private static String footprint = "$Revision: #1 $";

    /**
     * Leaves the source unset. The other constructor sets it through setSource.
     */
    public DriverResultSetMetaData() {
    }

    public DriverResultSetMetaData(Object source, ErrorFactory errors) {
        setSource(source, errors);
    }
}
