package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The result set of a CallableStatement (ExtendedStatement).
 */
public class ExtendedResultSet extends ResultSetImpl {
    private static String footprint = "$Revision: #1 $";

    public ExtendedResultSet() {
    }

    /**
     * Made through DriverUtils.creator from ExtendedStatement.createResultSet. A result set made
     * by the no-argument constructor needs init before use.
     */
    public ExtendedResultSet(ExtendedStatement statement, ExtendedOptions options) throws SQLException {
        init(statement, options);
    }

    /**
     * Sets up a result set made by the no-argument constructor.
     */
    public void init(ExtendedStatement statement, ExtendedOptions options) throws SQLException {
        initFromStatement(statement, options.columns, options.cursor);
    }
}
