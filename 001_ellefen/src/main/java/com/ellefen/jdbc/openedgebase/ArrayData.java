package com.ellefen.jdbc.openedgebase;

import java.sql.Array;
import java.sql.SQLException;

/**
 * An ARRAY value (kind 22, or a kind above 200 for an array of a given element kind), held as a
 * java.sql.Array.
 */
public class ArrayData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private Array value;

    /** A NULL value of kind 22 or above 200. */
    public ArrayData(int kind) {
        sqlType = kind;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        int kind = sqlType;
        super.populate(source);
        if (!isNull)
            value = (source instanceof ArrayData) ? ((ArrayData) source).value : source.getArray(-9999, contextErrors());
        sqlType = kind;
    }

    /** Takes a java.sql.Array, or null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        value = (Array) data;
        isNull = (data == null);
    }

    @Override
    public void setNull(int kind) throws SQLException {
        super.setNull(kind);
        value = null;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : value;
    }

    @Override
    public Array getArray(int max, ErrorFactory errors) throws SQLException {
        return isNull ? null : value;
    }
}
