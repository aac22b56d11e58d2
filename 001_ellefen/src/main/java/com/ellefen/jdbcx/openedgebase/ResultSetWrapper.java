package com.ellefen.jdbcx.openedgebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The java.sql.ResultSet the statements and the metadata of a logical connection
 * (PooledConnectionHandle) hand out. Calls go to the physical result set (the public field
 * delegate); getStatement returns the statement wrapper, and every SQLException is reported to
 * the pooled connection.
 */
public class ResultSetWrapper implements ResultSet {
    private static String footprint = "$Revision: #1 $";

    /** The physical result set. */
    public ResultSet delegate;

    /** The statement that made the result set; null for a metadata result set. */
    StatementWrapper statement;

    PooledConnectionHandle handle;

    public ResultSetWrapper() {
    }

    public ResultSetWrapper(StatementWrapper statement, ResultSet resultSet, PooledConnectionHandle handle) {
        init(statement, resultSet, handle);
    }

    public ResultSetWrapper(ResultSet resultSet, PooledConnectionHandle handle) {
        init(resultSet, handle);
    }

    public void init(StatementWrapper statement, ResultSet resultSet, PooledConnectionHandle handle) {
        this.statement = statement;
        this.delegate = resultSet;
        this.handle = handle;
    }

    public void init(ResultSet resultSet, PooledConnectionHandle handle) {
        init(null, resultSet, handle);
    }

    protected void checkOpen() throws SQLException {
        handle.checkOpen();
    }

    protected SQLException handleError(SQLException e) {
        if (statement != null)
            return statement.handleError(e);
        return handle.handleError(e);
    }

    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isClosed() throws SQLException {
        return delegate.isClosed();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return delegate.unwrap(iface);
    }

    public boolean absolute(int row) throws SQLException {
        checkOpen();
        try {
            return delegate.absolute(row);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void afterLast() throws SQLException {
        checkOpen();
        try {
            delegate.afterLast();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        try {
            delegate.beforeFirst();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void cancelRowUpdates() throws SQLException {
        checkOpen();
        try {
            delegate.cancelRowUpdates();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void deleteRow() throws SQLException {
        checkOpen();
        try {
            delegate.deleteRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int findColumn(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.findColumn(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean first() throws SQLException {
        checkOpen();
        try {
            return delegate.first();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Array getArray(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getArray(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Array getArray(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getArray(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getAsciiStream(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getAsciiStream(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        checkOpen();
        try {
            return delegate.getBigDecimal(columnLabel, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getBigDecimal(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        checkOpen();
        try {
            return delegate.getBigDecimal(columnIndex, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getBigDecimal(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getBinaryStream(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getBinaryStream(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getBlob(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getBlob(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getBoolean(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getBoolean(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte getByte(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getByte(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte getByte(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getByte(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getBytes(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getBytes(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getCharacterStream(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getCharacterStream(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Clob getClob(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getClob(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Clob getClob(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getClob(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getConcurrency() throws SQLException {
        checkOpen();
        try {
            return delegate.getConcurrency();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getCursorName() throws SQLException {
        checkOpen();
        try {
            return delegate.getCursorName();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return delegate.getDate(columnLabel, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getDate(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return delegate.getDate(columnIndex, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getDate(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public double getDouble(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getDouble(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public double getDouble(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getDouble(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        try {
            return delegate.getFetchDirection();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        try {
            return delegate.getFetchSize();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public float getFloat(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getFloat(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public float getFloat(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getFloat(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        try {
            return delegate.getHoldability();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getInt(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getInt(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getInt(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getInt(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long getLong(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getLong(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long getLong(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getLong(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        try {
            return delegate.getMetaData();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getNCharacterStream(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getNCharacterStream(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getNClob(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getNClob(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getNString(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getNString(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getNString(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getNString(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        checkOpen();
        try {
            return delegate.getObject(columnLabel, type);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        try {
            return delegate.getObject(columnLabel, map);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getObject(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        checkOpen();
        try {
            return delegate.getObject(columnIndex, type);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        try {
            return delegate.getObject(columnIndex, map);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getObject(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Ref getRef(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getRef(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Ref getRef(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getRef(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getRow() throws SQLException {
        checkOpen();
        try {
            return delegate.getRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getRowId(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getRowId(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getSQLXML(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getSQLXML(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public short getShort(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getShort(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public short getShort(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getShort(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Statement getStatement() throws SQLException {
        checkOpen();
        return statement;
    }

    public String getString(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getString(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getString(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getString(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return delegate.getTime(columnLabel, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getTime(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return delegate.getTime(columnIndex, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getTime(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return delegate.getTimestamp(columnLabel, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getTimestamp(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return delegate.getTimestamp(columnIndex, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getTimestamp(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getType() throws SQLException {
        checkOpen();
        try {
            return delegate.getType();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public URL getURL(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getURL(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public URL getURL(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getURL(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        checkOpen();
        try {
            return delegate.getUnicodeStream(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        checkOpen();
        try {
            return delegate.getUnicodeStream(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        try {
            return delegate.getWarnings();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void insertRow() throws SQLException {
        checkOpen();
        try {
            delegate.insertRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        try {
            return delegate.isAfterLast();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        checkOpen();
        try {
            return delegate.isBeforeFirst();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isFirst() throws SQLException {
        checkOpen();
        try {
            return delegate.isFirst();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        try {
            return delegate.isLast();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean last() throws SQLException {
        checkOpen();
        try {
            return delegate.last();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void moveToCurrentRow() throws SQLException {
        checkOpen();
        try {
            delegate.moveToCurrentRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void moveToInsertRow() throws SQLException {
        checkOpen();
        try {
            delegate.moveToInsertRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean next() throws SQLException {
        checkOpen();
        try {
            return delegate.next();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean previous() throws SQLException {
        checkOpen();
        try {
            return delegate.previous();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void refreshRow() throws SQLException {
        checkOpen();
        try {
            delegate.refreshRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean relative(int rows) throws SQLException {
        checkOpen();
        try {
            return delegate.relative(rows);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean rowDeleted() throws SQLException {
        checkOpen();
        try {
            return delegate.rowDeleted();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean rowInserted() throws SQLException {
        checkOpen();
        try {
            return delegate.rowInserted();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean rowUpdated() throws SQLException {
        checkOpen();
        try {
            return delegate.rowUpdated();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        try {
            delegate.setFetchDirection(direction);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        try {
            delegate.setFetchSize(rows);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        checkOpen();
        try {
            delegate.updateArray(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        checkOpen();
        try {
            delegate.updateArray(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            delegate.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateAsciiStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        checkOpen();
        try {
            delegate.updateAsciiStream(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            delegate.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateAsciiStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        checkOpen();
        try {
            delegate.updateAsciiStream(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBigDecimal(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBigDecimal(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            delegate.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateBinaryStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBinaryStream(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            delegate.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateBinaryStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBinaryStream(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateBlob(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBlob(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBlob(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateBlob(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBlob(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBlob(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBoolean(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBoolean(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        checkOpen();
        try {
            delegate.updateByte(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        checkOpen();
        try {
            delegate.updateByte(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBytes(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        checkOpen();
        try {
            delegate.updateBytes(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        checkOpen();
        try {
            delegate.updateCharacterStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateCharacterStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateCharacterStream(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        checkOpen();
        try {
            delegate.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateCharacterStream(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateClob(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateClob(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        checkOpen();
        try {
            delegate.updateClob(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateClob(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateClob(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        checkOpen();
        try {
            delegate.updateClob(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        checkOpen();
        try {
            delegate.updateDate(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        checkOpen();
        try {
            delegate.updateDate(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        checkOpen();
        try {
            delegate.updateDouble(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        checkOpen();
        try {
            delegate.updateDouble(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        checkOpen();
        try {
            delegate.updateFloat(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        checkOpen();
        try {
            delegate.updateFloat(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        checkOpen();
        try {
            delegate.updateInt(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        checkOpen();
        try {
            delegate.updateInt(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        checkOpen();
        try {
            delegate.updateLong(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        checkOpen();
        try {
            delegate.updateLong(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateNCharacterStream(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNCharacterStream(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateNCharacterStream(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNCharacterStream(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateNClob(columnLabel, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNClob(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNClob(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            delegate.updateNClob(columnIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNClob(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNClob(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNString(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        checkOpen();
        try {
            delegate.updateNString(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNull(String columnLabel) throws SQLException {
        checkOpen();
        try {
            delegate.updateNull(columnLabel);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateNull(int columnIndex) throws SQLException {
        checkOpen();
        try {
            delegate.updateNull(columnIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnLabel, x, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnLabel, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnLabel, x, targetSqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnIndex, x, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnIndex, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnIndex, x, targetSqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        checkOpen();
        try {
            delegate.updateObject(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        checkOpen();
        try {
            delegate.updateRef(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        checkOpen();
        try {
            delegate.updateRef(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateRow() throws SQLException {
        checkOpen();
        try {
            delegate.updateRow();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        checkOpen();
        try {
            delegate.updateRowId(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        checkOpen();
        try {
            delegate.updateRowId(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        checkOpen();
        try {
            delegate.updateSQLXML(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        checkOpen();
        try {
            delegate.updateSQLXML(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        checkOpen();
        try {
            delegate.updateShort(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        checkOpen();
        try {
            delegate.updateShort(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        checkOpen();
        try {
            delegate.updateString(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        checkOpen();
        try {
            delegate.updateString(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        checkOpen();
        try {
            delegate.updateTime(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        checkOpen();
        try {
            delegate.updateTime(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        checkOpen();
        try {
            delegate.updateTimestamp(columnLabel, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        checkOpen();
        try {
            delegate.updateTimestamp(columnIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        try {
            return delegate.wasNull();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }
}
