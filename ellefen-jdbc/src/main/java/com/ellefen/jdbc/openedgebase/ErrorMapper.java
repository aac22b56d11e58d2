package com.ellefen.jdbc.openedgebase;

/**
 * The ResultSetMetaData the driver hands out, over the columns of a result set
 * (OpenEdgeResultSet) or of a prepared statement (ExtendedStatement).
 */
public class ErrorMapper extends ResultSetMetaDataWrapper {
    private static String footprint = "$Revision: #1 $";

    public ErrorMapper() {
    }

    public ErrorMapper(Object source, ErrorFactory errors) {
        setSource(source, errors);
    }
}
