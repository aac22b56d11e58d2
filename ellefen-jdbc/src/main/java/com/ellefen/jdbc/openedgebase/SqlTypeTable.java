package com.ellefen.jdbc.openedgebase;

import java.sql.Types;

/**
 * Maps the server's column type codes (and the JDBC codes they share) to the JDBC type and the
 * internal value kind the driver reads them into. getTypeInfo(code) gives
 * {serverType, jdbcType, maximum column size (0: fixed), kind}.
 */
public final class SqlTypeTable {
    private static String footprint = "$Revision: #1 $";

    /**
     * The first matching code wins, so each code may appear only once. Types.CHAR is 1 and
     * Types.VARCHAR is 12, so those two rows serve a server code and the JDBC code alike. FLOAT is
     * read as DOUBLE and DECIMAL as NUMERIC.
     */
    private static final int[][] TABLE = {
        // server type, JDBC type, maximum size, kind
        { -66, Types.NVARCHAR, 31995, 10 },
        { -65, Types.NCHAR, 2000, 10 },
        { 1, Types.CHAR, 2000, 10 },
        { 12, Types.VARCHAR, 31995, 10 },
        { 94, Types.CHAR, 2000, 10 },
        { -8, Types.BIGINT, 0, 5 },
        { Types.BIGINT, Types.BIGINT, 0, 5 },
        { Types.BIT, Types.BIT, 0, 9 },
        { Types.TINYINT, Types.TINYINT, 0, 1 },
        { Types.SMALLINT, Types.SMALLINT, 0, 3 },
        { Types.INTEGER, Types.INTEGER, 0, 4 },
        { Types.REAL, Types.REAL, 0, 6 },
        { Types.FLOAT, Types.DOUBLE, 0, 7 },
        { Types.DOUBLE, Types.DOUBLE, 0, 7 },
        { Types.NUMERIC, Types.NUMERIC, 50, 8 },
        { Types.DECIMAL, Types.NUMERIC, 50, 8 },
        { Types.DATE, Types.DATE, 0, 11 },
        { Types.TIME, Types.TIME, 0, 12 },
        { Types.TIMESTAMP, Types.TIMESTAMP, 0, 13 },
        { Types.BINARY, Types.BINARY, 2000, 2 },
        { Types.VARBINARY, Types.VARBINARY, 31995, 2 },
        // an OUT value of a long type arrives as its locator record, kept as bytes
        { Types.LONGVARBINARY, Types.LONGVARBINARY, Integer.MAX_VALUE, 2 },
        { Types.LONGVARCHAR, Types.LONGVARCHAR, Integer.MAX_VALUE, 2 },
    };

    private SqlTypeTable() {
    }

    /**
     * The row for a server or JDBC type code; an unknown code reads as text:
     * {code, VARCHAR, 0, 10}.
     */
    public static int[] getTypeInfo(int type) {
        for (int[] row : TABLE) {
            // A copy is returned, so a caller that changes the row leaves the table as it is.
            if (row[0] == type)
                return row.clone();
        }
        // Slot 0 keeps the unknown code, so the caller still sees the code it asked for.
        return new int[] { type, Types.VARCHAR, 0, 10 };
    }
}
