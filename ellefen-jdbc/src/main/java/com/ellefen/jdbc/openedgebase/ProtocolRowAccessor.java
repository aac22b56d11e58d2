/*
 * Adapts protocol results to RowAccessor by passing each column index through unchanged and
 * delegating metadata and value reads to the ProtocolResults object. next() adds the paging rules
 * shared through RowAccessor: a one-time skip before the first row, the maxRows limit and the
 * isExhausted check. getBytes sizes its array with a first readBytes call that passes a null
 * buffer.
 */
package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.SQLException;

class ProtocolRowAccessor extends RowAccessor {

ProtocolRowAccessor(ProtocolResults protocolresults, ErrorHandler errorHandler) {
    results = protocolresults;
    this.errorHandler = errorHandler;
    // Marks the source as protocol results; ResultSetRowAccessor uses 2.
    sourceType = 1;
}

@Override
public int getColumnCount() throws SQLException {
    return results.getColumnCount();
}

@Override
public int getColumnType(int i) throws SQLException {
    return results.getColumnType(i);
}

@Override
public String getColumnTypeName(int i) throws SQLException {
    // No type name is taken from the protocol results, so this always returns null.
    return null;
}

@Override
public String getColumnName(int i) throws SQLException {
    return results.getColumnName(i);
}

@Override
public String getEncoding(int i) throws SQLException {
    return results.getEncoding(i);
}

@Override
public boolean isNullable(int i) throws SQLException {
    return results.isNullable(i);
}

@Override
public int getPrecision(int i) throws SQLException {
    return results.getPrecision(i);
}

@Override
public short getShortPrecision(int i) throws SQLException {
    return results.getShortPrecision(i);
}

@Override
public short getScale(int i) throws SQLException {
    return results.getScale(i);
}

@Override
public boolean next() throws SQLException {
    // before the first row, skip the rows ahead of the starting row
    if(rowCount == 0 && fetchSize > 1L)
        for(int i = 1; i < fetchSize; i++)
            results.next();

    // rowCount counts only returned rows, so with maxRows 10 the eleventh call returns false
    // without reading. With fetchSize 3 the first call skips two rows and returns the third.
    if(isExhausted() || rowCount >= maxRows)
        return false;
    if(results.next()) {
        rowCount++;
        return true;
    }
    return false;
}

@Override
public boolean isNull(int i) throws SQLException {
    return results.isNull(i);
}

@Override
public BigDecimal getBigDecimal(int i) throws SQLException {
    return results.getBigDecimal(i);
}

@Override
public boolean getBoolean(int i) throws SQLException {
    return results.getBoolean(i);
}

@Override
public byte getByte(int i) throws SQLException {
    return results.getByte(i);
}

@Override
public short getShort(int i) throws SQLException {
    return results.getShort(i);
}

@Override
public int getInt(int i) throws SQLException {
    return results.getInt(i);
}

@Override
public long getLong(int i) throws SQLException {
    return results.getLong(i);
}

@Override
public String getString(int i) throws SQLException {
    return results.getString(i);
}

@Override
public double getDouble(int i) throws SQLException {
    return results.getDouble(i);
}

@Override
public float getFloat(int i) throws SQLException {
    return results.getFloat(i);
}

@Override
public byte[] getBytes(int i) throws SQLException {
    // a null buffer asks for the length only
    int length = (int)results.readBytes(i, 0L, null, 0, 0);
    // A five-byte value gives length 5 and the second call fills the array; a zero length returns
    // an empty array without a second read.
    byte data[] = new byte[length];
    if(length > 0)
        results.readBytes(i, 0L, data, 0, length);
    return data;
}

@Override
public DateTimeValue getDateTime(int i) throws SQLException {
    return results.getDateTime(i);
}

@Override
public long readBytes(int i, long offset, byte buffer[], int bufferOffset, int length) throws SQLException {
    return results.readBytes(i, offset, buffer, bufferOffset, length);
}

ProtocolResults results;
}
