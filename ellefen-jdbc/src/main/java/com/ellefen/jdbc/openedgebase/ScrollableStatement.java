package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The PreparedStatement of Connection.prepareStatement: the SQL (with JDBC escapes and parameter
 * markers) is parsed and prepared on the server when the statement is made and run with the values
 * set since; its result sets are PreparedStatementResultSet.
 */
public class ScrollableStatement extends ExtendedStatement {
    private static String footprint = "$Revision: #1 $";

    /**
     * A statement made this way is unprepared until init is called.
     */
    public ScrollableStatement() {
    }

    public ScrollableStatement(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        init(connection, sql, resultSetType, resultSetConcurrency);
    }

    /**
     * Sets up a statement made by the no-argument constructor.
     */
    public void init(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException {
        // Preparing here means SQL errors surface when the statement is made, not when it runs.
        prepare(connection, sql, resultSetType, resultSetConcurrency, false, null);
    }

    @Override
    protected OpenEdgeResultSet createResultSet(ColumnDescriptorList columns, FetchOptions cursor) throws SQLException {
        // Columns and cursor options are wrapped together so the shared creator builds the result
        // set for this statement.
        return DriverUtils.creator.createResultSet(this, new ExtendedOptions(columns, cursor));
    }
}
