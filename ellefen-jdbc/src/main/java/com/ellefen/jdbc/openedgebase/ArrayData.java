package com.ellefen.jdbc.openedgebase;

import java.sql.Array;
import java.sql.SQLException;

/**
 * An ARRAY value (kind 22, or a kind above 200 for an array of a given element kind), held as a
 * java.sql.Array.
 */
public class ArrayData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    /** A NULL value of kind 22 or above 200. */
    public ArrayData(int kind) {
        sqlType = kind;
    }

    @Override
    public Array getArray(int max, ErrorFactory errors) throws SQLException {
        // held is cast only when the value is not NULL, and it is returned as it is held.
        return isNull ? null : (Array) held;
    }
}
