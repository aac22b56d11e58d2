package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The result set of a PreparedStatement (ScrollableStatement).
 */
public class PreparedStatementResultSet extends ResultSetImpl {
    private static String footprint = "$Revision: #1 $";

    /**
     * Leaves the result set unset; init must run before the result set is used.
     */
    public PreparedStatementResultSet() {
    }

    public PreparedStatementResultSet(ScrollableStatement statement, ExtendedOptions options) throws SQLException {
        init(statement, options);
    }

    /**
     * Sets up a result set made by the no-argument constructor.
     */
    public void init(ScrollableStatement statement, ExtendedOptions options) throws SQLException {
        // Column and cursor settings come from options, so options must not be null here.
        initFromStatement(statement, options.columns, options.cursor);
    }
}
