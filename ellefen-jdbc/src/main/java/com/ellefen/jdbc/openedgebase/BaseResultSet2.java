package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The result set of a PreparedStatement (ScrollableStatement).
 */
public class BaseResultSet2 extends ResultSetImpl {
    private static String footprint = "$Revision: #1 $";

    public BaseResultSet2() {
    }

    public BaseResultSet2(ScrollableStatement statement, ExtendedOptions options) throws SQLException {
        init(statement, options);
    }

    /**
     * Sets up a result set made by the no-argument constructor.
     */
    public void init(ScrollableStatement statement, ExtendedOptions options) throws SQLException {
        initFromStatement(statement, options.columns, options.cursor);
    }
}
