package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The Statement the class creators make for connections whose protocol version is not 0; it
 * behaves as Cursor.
 */
public class CursorV2 extends Cursor {
    private static String footprint = "$Revision: #1 $";

    /**
     * As with Cursor, an object made here needs init before it can run SQL.
     */
    public CursorV2() {
    }

    public CursorV2(BaseConnection connection, int resultSetType, int resultSetConcurrency) throws SQLException {
        super(connection, resultSetType, resultSetConcurrency);
    }
}
