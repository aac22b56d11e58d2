/*
 * Adapts a JDBC ResultSet to RowAccessor, turning the zero-based column indexes callers use into
 * JDBC's one-based ones by adding 1 on every call. Metadata is read once at construction and
 * answers the column questions, while values come from the ResultSet getters. next() applies the
 * shared paging state as the protocol accessor does. readBytes copies the protocol's contract, a
 * length query followed by chunked reads, on top of getBytes.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.jdbcspyopenedge.SpyResultSet;
import com.ellefen.jdbcx.openedgebase.ResultSetWrapper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class ResultSetRowAccessor extends RowAccessor {

ResultSetRowAccessor(ResultSet resultset, ErrorHandler errorHandler) throws SQLException {
    resultSet = resultset;
    this.errorHandler = errorHandler;
    sourceType = 2;
    // If the metadata cannot be read, the error reaches the caller.
    metaData = resultset.getMetaData();
}

@Override
public int getColumnCount() throws SQLException {
    return metaData.getColumnCount();
}

@Override
public int getColumnType(int i) throws SQLException {
    return metaData.getColumnType(i + 1);
}

@Override
public String getColumnTypeName(int i) throws SQLException {
    return metaData.getColumnTypeName(i + 1);
}

@Override
public String getColumnName(int i) throws SQLException {
    return metaData.getColumnName(i + 1);
}

@Override
public String getEncoding(int i) throws SQLException {
    // unwrap spy and pooled wrappers to reach the driver's own result set
    Object unwrapped = resultSet;
    if(unwrapped instanceof SpyResultSet)
        unwrapped = ((SpyResultSet)unwrapped).delegate;
    if(unwrapped instanceof ResultSetWrapper)
        unwrapped = ((ResultSetWrapper)unwrapped).delegate;
    // Only the driver's own result set knows a column's encoding; any other source reports UTF-8.
    if(unwrapped instanceof OpenEdgeResultSet)
        return ((OpenEdgeResultSet)unwrapped).columnInfo.getColumn(i + 1).getEncoding();
    else
        return "UTF-8";
}

@Override
public boolean isNullable(int i) throws SQLException {
    // Bit 1 is set only for ResultSetMetaData.columnNullable (1); columnNoNulls (0) and
    // columnNullableUnknown (2) both give false.
    return (metaData.isNullable(i + 1) & 1) != 0;
}

@Override
public int getPrecision(int i) throws SQLException {
    return metaData.getPrecision(i + 1);
}

@Override
public short getShortPrecision(int i) throws SQLException {
    return (short)metaData.getPrecision(i + 1);
}

@Override
public short getScale(int i) throws SQLException {
    return (short)metaData.getScale(i + 1);
}

@Override
public boolean next() throws SQLException {
    // before the first row, skip the rows ahead of the starting row
    if(rowCount == 0 && fetchSize > 1L)
        for(int i = 1; i < fetchSize; i++)
            if(!resultSet.next())
                return false;

    // Unlike the protocol accessor, the skip above returns false as soon as the result set runs
    // out, so fetchSize 3 over a two-row set returns false at once.
    if(isExhausted() || rowCount >= maxRows)
        return false;
    if(resultSet.next()) {
        rowCount++;
        return true;
    }
    return false;
}

@Override
public boolean isNull(int i) throws SQLException {
    // Reads the whole value through getObject just to compare it with null.
    return resultSet.getObject(i + 1) == null;
}

@Override
public BigDecimal getBigDecimal(int i) throws SQLException {
    return resultSet.getBigDecimal(i + 1);
}

@Override
public boolean getBoolean(int i) throws SQLException {
    return resultSet.getBoolean(i + 1);
}

@Override
public byte getByte(int i) throws SQLException {
    return resultSet.getByte(i + 1);
}

@Override
public short getShort(int i) throws SQLException {
    return resultSet.getShort(i + 1);
}

@Override
public int getInt(int i) throws SQLException {
    return resultSet.getInt(i + 1);
}

@Override
public long getLong(int i) throws SQLException {
    return resultSet.getLong(i + 1);
}

@Override
public String getString(int i) throws SQLException {
    return resultSet.getString(i + 1);
}

@Override
public double getDouble(int i) throws SQLException {
    return resultSet.getDouble(i + 1);
}

@Override
public float getFloat(int i) throws SQLException {
    return resultSet.getFloat(i + 1);
}

@Override
public byte[] getBytes(int i) throws SQLException {
    return resultSet.getBytes(i + 1);
}

@Override
public DateTimeValue getDateTime(int i) throws SQLException {
    // A null calendar reads the timestamp in the default zone; SQL NULL gives null.
    java.sql.Timestamp timestamp = resultSet.getTimestamp(i + 1);
    return (timestamp == null) ? null : new DateTimeValue(timestamp, null);
}

@Override
public long readBytes(int i, long offset, byte buffer[], int bufferOffset, int length) throws SQLException {
    // The whole value is fetched on every call, and SQL NULL reads as length 0.
    byte bytes[] = resultSet.getBytes(i + 1);
    if(bytes == null)
        return 0;
    // A null buffer asks only for the total length, which ProtocolRowAccessor.getBytes relies on
    // for protocol results.
    if(buffer == null)
        return bytes.length;
    if(offset > bytes.length)
        return 0;
    // The offset is a zero-based array index and the length is clipped to what remains: 10 bytes
    // with offset 6 and length 8 copies 4 and returns 4.
    if(length > bytes.length - (int)offset)
        length = bytes.length - (int)offset;
    System.arraycopy(bytes, (int)offset, buffer, bufferOffset, length);
    return length;
}

ResultSet resultSet;
/**
 * Fetched once in the constructor and reused for every column question.
 */
ResultSetMetaData metaData;
}
