package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The result set of a plain Statement for connections whose protocol version is not 0; it is
 * ResultSetImpl (OpenEdgeResultSet with the JDBC 4 additions).
 */
public class StatementResultSetV2 extends ResultSetImpl {
    private static String footprint = "$Revision: #1 $";

    public StatementResultSetV2() {
    }

    /**
     * The statement, column descriptors and fetch options all go to init; the no-argument
     * constructor leaves the result set uninitialised.
     */
    public StatementResultSetV2(OpenEdgeStatement statement, ColumnDescriptorList columns, FetchOptions cursor)
        throws SQLException {
        init(statement, columns, cursor);
    }
}
