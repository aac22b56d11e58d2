package com.ellefen.jdbc.openedgebase;

import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * Reads a value as one of the JDBC 4 LOB types that have no kind of their own: NClob and SQLXML.
 * A NULL value gives null.
 */
public final class LobConverters {
    private static String footprint = "$Revision: #1 $";

    private LobConverters() {
    }

    /** The value as an NClob: the driver's own Clob, or its text in a new one. */
    public static NClob getNClob(ColumnValue value, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (value == null || value.isNull())
            return null;
        Clob clob = value.getClob(connection, errors);
        if (clob instanceof NClob)
            return (NClob) clob;
        // getSubString is 1-based and takes an int length, so text past Integer.MAX_VALUE
        // characters is cut.
        String text = clob.getSubString(1, (int) Math.min(Integer.MAX_VALUE, clob.length()));
        return new ClobValue(new ReaderHolder(errors, text), connection, errors);
    }

    /** The value's text as a readable SQLXML. */
    public static SQLXML getSQLXML(ColumnValue value, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (value == null || value.isNull())
            return null;
        // A maximum of -1 means no truncation, as in the getString implementations.
        return new SqlXmlImpl(value.getString(-1, errors), errors);
    }
}
