/*
 * Builds empty NULL column values for a cursor to fill: each public method passes one fixed kind
 * code to ColumnValue.create with no content and no connection, and the factory keeps no instance
 * state between calls.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * Makes the empty (NULL) values a cursor fills with the columns of a row, one method per kind of
 * value (Request.valueFactory).
 */
public class ValueFactory {
    private static String footprint = "$Revision: #1 $";

    public ValueFactory() {
    }

    /** A NULL value of the given kind (see ColumnValue). */
    private ColumnValue createValue(int kind) throws SQLException {
        // The content and the connection are both null, so only the kind code decides what create
        // returns.
        return ColumnValue.create(kind, null, null);
    }

    public ColumnValue createByteValue() throws SQLException {
        return createValue(1);
    }

    public ColumnValue createBytesValue() throws SQLException {
        return createValue(2);
    }

    public ColumnValue createShortValue() throws SQLException {
        return createValue(3);
    }

    public ColumnValue createIntValue() throws SQLException {
        return createValue(4);
    }

    public ColumnValue createLongValue() throws SQLException {
        return createValue(5);
    }

    public ColumnValue createFloatValue() throws SQLException {
        return createValue(6);
    }

    public ColumnValue createDoubleValue() throws SQLException {
        return createValue(7);
    }

    public ColumnValue createBigDecimalValue() throws SQLException {
        return createValue(8);
    }

    public ColumnValue createBooleanValue() throws SQLException {
        return createValue(9);
    }

    public ColumnValue createStringValue() throws SQLException {
        return createValue(10);
    }

    /** A value of no particular Java type is held as text (kind 10). */
    public ColumnValue createObjectValue() throws SQLException {
        // This gives the same kind as createStringValue, so a value made here cannot be told apart
        // from a string value by its kind.
        return createValue(10);
    }

    public ColumnValue createDateValue() throws SQLException {
        return createValue(11);
    }

    public ColumnValue createTimeValue() throws SQLException {
        return createValue(12);
    }

    public ColumnValue createTimestampValue() throws SQLException {
        return createValue(13);
    }

    public ColumnValue createBinaryStreamValue() throws SQLException {
        // UpdatableCursor.updateRow checks getType() == 14 to read a pending stream as bytes
        // rather than text, so this code must stay in step with that check.
        return createValue(14);
    }

    public ColumnValue createCharStreamValue() throws SQLException {
        // The codes are not consecutive (14, then 18); they must match the codes ColumnValue uses,
        // not be renumbered in order.
        return createValue(18);
    }

    public ColumnValue createBlobValue() throws SQLException {
        return createValue(19);
    }

    public ColumnValue createClobValue() throws SQLException {
        return createValue(20);
    }

    public ColumnValue createArrayValue() throws SQLException {
        return createValue(22);
    }
}
