package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Rows read straight from a database protocol, columns addressed from 0, as
 * RowAccessor.forProtocol copies them.
 */
public interface ProtocolResults {
    /**
     * Interface fields are implicitly public static final, so every implementation inherits this
     * constant.
     */
    String footprint = "$Revision: #1 $";

    /**
     * Columns are numbered 0 to getColumnCount() - 1 in every method here.
     */
    int getColumnCount() throws SQLException;

    int getColumnType(int column) throws SQLException;

    String getColumnName(int column) throws SQLException;

    /**
     * The character encoding of the column's data.
     */
    String getEncoding(int column) throws SQLException;

    boolean isNullable(int column) throws SQLException;

    int getPrecision(int column) throws SQLException;

    short getShortPrecision(int column) throws SQLException;

    short getScale(int column) throws SQLException;

    /**
     * Moves to the next row; false after the last.
     */
    boolean next() throws SQLException;

    /**
     * Per-column reads refer to the row the last successful next() moved to.
     */
    boolean isNull(int column) throws SQLException;

    BigDecimal getBigDecimal(int column) throws SQLException;

    boolean getBoolean(int column) throws SQLException;

    byte getByte(int column) throws SQLException;

    short getShort(int column) throws SQLException;

    int getInt(int column) throws SQLException;

    long getLong(int column) throws SQLException;

    String getString(int column) throws SQLException;

    double getDouble(int column) throws SQLException;

    float getFloat(int column) throws SQLException;

    DateTimeValue getDateTime(int column) throws SQLException;

    /**
     * Copies up to length bytes of the column from offset into buffer at bufferOffset and returns
     * the count; with a null buffer it returns the column's length in bytes.
     */
    long readBytes(int column, long offset, byte[] buffer, int bufferOffset, int length) throws SQLException;
}
