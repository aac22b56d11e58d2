package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The CallableStatement the class creators make for connections whose protocol version is not 0;
 * it behaves as ExtendedStatement.
 */
public class ExtendedStatementV2 extends ExtendedStatement {
    private static String footprint = "$Revision: #1 $";

    public ExtendedStatementV2() {
    }

    public ExtendedStatementV2(BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
        boolean driverBuilt, ColumnDescriptorList columns, String[] parameterValues) throws SQLException {
        // All arguments go to ExtendedStatement unchanged; this class adds no state or behaviour,
        // so it acts as its parent.
        super(connection, sql, resultSetType, resultSetConcurrency, driverBuilt, columns, parameterValues);
    }
}
