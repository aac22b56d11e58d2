/*
 * Defines a forward-only cursor over rows whose columns are addressed by zero-based index, with
 * factories that wrap either protocol results or a JDBC ResultSet. The subclasses share the paging
 * state kept here: rowCount is the number of rows returned, maxRows is the limit, and fetchSize is
 * what their next() uses as the number of the first row to return.
 */
package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class RowAccessor {

public RowAccessor() {
    rowCount = 0;
    maxRows = Integer.MAX_VALUE;
    // These defaults mean no practical row limit and no skipped rows.
    fetchSize = 1L;
}

public abstract int getColumnCount() throws SQLException;

public abstract boolean isNullable(int i) throws SQLException;

public abstract short getShortPrecision(int i) throws SQLException;

public abstract short getScale(int i) throws SQLException;

public abstract int getPrecision(int i) throws SQLException;

public abstract int getColumnType(int i) throws SQLException;

public abstract String getColumnTypeName(int i) throws SQLException;

public abstract String getColumnName(int i) throws SQLException;

public abstract String getEncoding(int i) throws SQLException;

public abstract boolean next() throws SQLException;

public abstract boolean isNull(int i) throws SQLException;

public abstract boolean getBoolean(int i) throws SQLException;

public abstract byte getByte(int i) throws SQLException;

public abstract short getShort(int i) throws SQLException;

public abstract int getInt(int i) throws SQLException;

public abstract long getLong(int i) throws SQLException;

public abstract double getDouble(int i) throws SQLException;

public abstract float getFloat(int i) throws SQLException;

public abstract BigDecimal getBigDecimal(int i) throws SQLException;

public abstract DateTimeValue getDateTime(int i) throws SQLException;

public abstract String getString(int i) throws SQLException;

public abstract byte[] getBytes(int i) throws SQLException;

/**
 * Callers pass a null buffer to ask for the value's total length instead of copying.
 */
public abstract long readBytes(int i, long offset, byte buffer[], int bufferOffset, int length) throws SQLException;

public static RowAccessor forProtocol(ProtocolResults protocolresults, ErrorHandler errorHandler) {
    return new ProtocolRowAccessor(protocolresults, errorHandler);
}

public static RowAccessor forResultSet(ResultSet resultset, ErrorHandler errorHandler) throws SQLException {
    return new ResultSetRowAccessor(resultset, errorHandler);
}

/**
 * Always false here; a subclass can override it to make next() stop early.
 */
public boolean isExhausted() {
    return false;
}

public void setMaxRows(long maxRows) {
    this.maxRows = maxRows;
}

public void setFetchSize(long fetchSize) {
    // Ignored once any row has been returned, so the skip cannot change partway through the
    // cursor.
    if(rowCount == 0)
        this.fetchSize = fetchSize;
}

private static String footprint = "$Revision: #1 $";
ErrorHandler errorHandler;
public int rowCount;
public long maxRows;
public long fetchSize;
/**
 * 1 for protocol results and 2 for a ResultSet, as set by the two subclasses.
 */
int sourceType;
}
