/*
 * Presents a physical JDBC result set as one that belongs to a pooled logical connection. init
 * stores the owning statement wrapper, the physical result set and the connection handle, and the
 * two-argument forms leave the statement null. Nearly every ResultSet method passes a lambda over
 * delegate to the inherited call helper (value-returning methods) or run helper (void methods).
 * close routes its failure through handleError, which prefers the statement wrapper and falls back
 * to the handle. getStatement checks the handle before returning the stored wrapper. unwrap and
 * isWrapperFor answer from this object first and then ask the delegate.
 */
package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.DelegatingWrapper;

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
public class ResultSetWrapper extends DelegatingWrapper implements ResultSet {
    private static String footprint = "$Revision: #1 $";

    /** The physical result set. */
    public ResultSet delegate;

    /** The statement that made the result set; null for a metadata result set. */
    StatementWrapper statement;

    /**
     * The logical connection handle this result set belongs to. checkOpen always asks it, and
     * handleError falls back to it whenever statement is null.
     */
    PooledConnectionHandle handle;

    /**
     * Leaves statement, delegate and handle null, so one of the init methods must run before
     * anything else; until then the forwarding methods and checkOpen would dereference null fields
     * and throw NullPointerException.
     */
    public ResultSetWrapper() {
    }

    /**
     * Form for result sets produced through a statement wrapper; that statement then receives
     * every error passed to handleError.
     */
    public ResultSetWrapper(StatementWrapper statement, ResultSet resultSet, PooledConnectionHandle handle) {
        init(statement, resultSet, handle);
    }

    /**
     * Form for result sets with no owning statement; statement stays null, so getStatement returns
     * null and handleError goes straight to the handle.
     */
    public ResultSetWrapper(ResultSet resultSet, PooledConnectionHandle handle) {
        init(resultSet, handle);
    }

    /**
     * Overwrites all three fields, so it can bind an instance built with the no-arg constructor or
     * re-point an existing one; the previous delegate is not closed here.
     */
    public void init(StatementWrapper statement, ResultSet resultSet, PooledConnectionHandle handle) {
        this.statement = statement;
        this.delegate = resultSet;
        this.handle = handle;
    }

    /**
     * Passing null for the statement is what selects the handle branch in handleError and makes
     * getStatement return null.
     */
    public void init(ResultSet resultSet, PooledConnectionHandle handle) {
        init(null, resultSet, handle);
    }

    /**
     * The open check belongs to the logical connection, not to the physical result set, so
     * getStatement can fail on a closed handle even while delegate is still open.
     */
    protected void checkOpen() throws SQLException {
        handle.checkOpen();
    }

    /**
     * Returns the exception rather than throwing it, so callers write throw handleError(e) and the
     * compiler sees the branch end; the caller throws whatever the chosen handler returns, which
     * need not be e itself.
     */
    protected SQLException handleError(SQLException e) {
        // A statement-backed result set reports through its StatementWrapper; for example, a
        // failing close on a query result goes to statement.handleError, while the same failure on
        // a metadata result set goes to handle.handleError.
        if (statement != null)
            return statement.handleError(e);
        return handle.handleError(e);
    }

    /**
     * close does not use run: it calls the delegate directly and routes only a failure through
     * handleError, with no open check first; the statement and handle fields are kept afterwards.
     */
    public void close() throws SQLException {
        try {
            delegate.close();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    /**
     * Answered by the physical result set alone, with no open check and no error routing, so an
     * SQLException here reaches the caller unchanged.
     */
    public boolean isClosed() throws SQLException {
        return delegate.isClosed();
    }

    /**
     * Any interface this object implements wins before the delegate is asked, so
     * isWrapperFor(ResultSet.class) is true without touching the delegate.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Matching types are served by this object: unwrap(ResultSet.class) returns this wrapper,
        // not the physical result set, so later calls still go through call and run.
        if (iface.isInstance(this))
            return iface.cast(this);
        // Any other type is left to the physical driver and its answer is returned as is; calls
        // made on an object obtained this way do not pass through this class.
        return delegate.unwrap(iface);
    }

    /**
     * From here on each method hands a lambda over delegate to call when it returns a value, or to
     * run when it returns nothing, and the arguments reach the delegate unchanged. absolute
     * follows the JDBC rules: absolute(1) is the first row, absolute(-1) the last, absolute(0)
     * before the first.
     */
    public boolean absolute(int row) throws SQLException {
        return call(() -> delegate.absolute(row));
    }

    /**
     * afterLast and beforeFirst put the cursor outside all rows; after beforeFirst, the next call
     * to next lands on row 1.
     */
    public void afterLast() throws SQLException {
        run(() -> delegate.afterLast());
    }

    public void beforeFirst() throws SQLException {
        run(() -> delegate.beforeFirst());
    }

    /**
     * Discards the updateXxx values buffered on the delegate's current row; it only has an effect
     * when called before updateRow.
     */
    public void cancelRowUpdates() throws SQLException {
        run(() -> delegate.cancelRowUpdates());
    }

    public void clearWarnings() throws SQLException {
        run(() -> delegate.clearWarnings());
    }

    /**
     * Removes the current row from the delegate and the underlying table; whether rowDeleted
     * reports it afterwards depends on the delegate.
     */
    public void deleteRow() throws SQLException {
        run(() -> delegate.deleteRow());
    }

    /**
     * Maps a label to the 1-based index that the int overloads take; if NAME is the second
     * selected column, findColumn("NAME") returns 2 and getString(2) reads the same value as
     * getString("NAME").
     */
    public int findColumn(String columnLabel) throws SQLException {
        return call(() -> delegate.findColumn(columnLabel));
    }

    public boolean first() throws SQLException {
        return call(() -> delegate.first());
    }

    /**
     * Column getters come in label and index pairs, each forwarding to the matching delegate
     * overload. Returned objects such as Array, Blob, Clob, Ref and streams come from the delegate
     * and get no wrapper here.
     */
    public Array getArray(String columnLabel) throws SQLException {
        return call(() -> delegate.getArray(columnLabel));
    }

    public Array getArray(int columnIndex) throws SQLException {
        return call(() -> delegate.getArray(columnIndex));
    }

    /**
     * A stream getter returns the delegate's stream for the current row; under JDBC it should be
     * read before the next getter or cursor move on this result set.
     */
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return call(() -> delegate.getAsciiStream(columnLabel));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return call(() -> delegate.getAsciiStream(columnIndex));
    }

    /**
     * The scale overloads pass scale unchanged to the older JDBC variants, so any rounding to that
     * number of decimal places is done by the delegate.
     */
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return call(() -> delegate.getBigDecimal(columnLabel, scale));
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return call(() -> delegate.getBigDecimal(columnLabel));
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return call(() -> delegate.getBigDecimal(columnIndex, scale));
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return call(() -> delegate.getBigDecimal(columnIndex));
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return call(() -> delegate.getBinaryStream(columnLabel));
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return call(() -> delegate.getBinaryStream(columnIndex));
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return call(() -> delegate.getBlob(columnLabel));
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return call(() -> delegate.getBlob(columnIndex));
    }

    /**
     * Primitive getters return the delegate's default for SQL NULL (false, 0 or 0.0), so wasNull
     * is the only way to tell a NULL from a stored zero.
     */
    public boolean getBoolean(String columnLabel) throws SQLException {
        return call(() -> delegate.getBoolean(columnLabel));
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return call(() -> delegate.getBoolean(columnIndex));
    }

    public byte getByte(String columnLabel) throws SQLException {
        return call(() -> delegate.getByte(columnLabel));
    }

    public byte getByte(int columnIndex) throws SQLException {
        return call(() -> delegate.getByte(columnIndex));
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return call(() -> delegate.getBytes(columnLabel));
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return call(() -> delegate.getBytes(columnIndex));
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return call(() -> delegate.getCharacterStream(columnLabel));
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return call(() -> delegate.getCharacterStream(columnIndex));
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return call(() -> delegate.getClob(columnLabel));
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return call(() -> delegate.getClob(columnIndex));
    }

    /**
     * getConcurrency, getType and getHoldability report the delegate's settings, which were fixed
     * when the physical result set was created.
     */
    public int getConcurrency() throws SQLException {
        return call(() -> delegate.getConcurrency());
    }

    public String getCursorName() throws SQLException {
        return call(() -> delegate.getCursorName());
    }

    /**
     * The Calendar overloads let the delegate build the value in that calendar's time zone; the
     * overloads without cal use the JVM default zone.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return call(() -> delegate.getDate(columnLabel, cal));
    }

    public Date getDate(String columnLabel) throws SQLException {
        return call(() -> delegate.getDate(columnLabel));
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return call(() -> delegate.getDate(columnIndex, cal));
    }

    public Date getDate(int columnIndex) throws SQLException {
        return call(() -> delegate.getDate(columnIndex));
    }

    public double getDouble(String columnLabel) throws SQLException {
        return call(() -> delegate.getDouble(columnLabel));
    }

    public double getDouble(int columnIndex) throws SQLException {
        return call(() -> delegate.getDouble(columnIndex));
    }

    /**
     * Fetch direction and fetch size are hints held by the delegate; the matching setters below
     * forward to the same object.
     */
    public int getFetchDirection() throws SQLException {
        return call(() -> delegate.getFetchDirection());
    }

    public int getFetchSize() throws SQLException {
        return call(() -> delegate.getFetchSize());
    }

    public float getFloat(String columnLabel) throws SQLException {
        return call(() -> delegate.getFloat(columnLabel));
    }

    public float getFloat(int columnIndex) throws SQLException {
        return call(() -> delegate.getFloat(columnIndex));
    }

    public int getHoldability() throws SQLException {
        return call(() -> delegate.getHoldability());
    }

    public int getInt(String columnLabel) throws SQLException {
        return call(() -> delegate.getInt(columnLabel));
    }

    public int getInt(int columnIndex) throws SQLException {
        return call(() -> delegate.getInt(columnIndex));
    }

    public long getLong(String columnLabel) throws SQLException {
        return call(() -> delegate.getLong(columnLabel));
    }

    public long getLong(int columnIndex) throws SQLException {
        return call(() -> delegate.getLong(columnIndex));
    }

    /**
     * The delegate's metadata object is returned through call without a wrapper; it describes the
     * columns of this result set.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return call(() -> delegate.getMetaData());
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return call(() -> delegate.getNCharacterStream(columnLabel));
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return call(() -> delegate.getNCharacterStream(columnIndex));
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return call(() -> delegate.getNClob(columnLabel));
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        return call(() -> delegate.getNClob(columnIndex));
    }

    public String getNString(String columnLabel) throws SQLException {
        return call(() -> delegate.getNString(columnLabel));
    }

    public String getNString(int columnIndex) throws SQLException {
        return call(() -> delegate.getNString(columnIndex));
    }

    /**
     * The Class overloads ask the delegate to convert the column to the given type. The Map
     * overloads use the map for user-defined SQL types.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return call(() -> delegate.getObject(columnLabel, type));
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        return call(() -> delegate.getObject(columnLabel, map));
    }

    public Object getObject(String columnLabel) throws SQLException {
        return call(() -> delegate.getObject(columnLabel));
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return call(() -> delegate.getObject(columnIndex, type));
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return call(() -> delegate.getObject(columnIndex, map));
    }

    public Object getObject(int columnIndex) throws SQLException {
        return call(() -> delegate.getObject(columnIndex));
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return call(() -> delegate.getRef(columnLabel));
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return call(() -> delegate.getRef(columnIndex));
    }

    /**
     * Returns the delegate's 1-based row number, or 0 when there is no current row, for example
     * before the first row or after the last.
     */
    public int getRow() throws SQLException {
        return call(() -> delegate.getRow());
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return call(() -> delegate.getRowId(columnLabel));
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        return call(() -> delegate.getRowId(columnIndex));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return call(() -> delegate.getSQLXML(columnLabel));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return call(() -> delegate.getSQLXML(columnIndex));
    }

    public short getShort(String columnLabel) throws SQLException {
        return call(() -> delegate.getShort(columnLabel));
    }

    public short getShort(int columnIndex) throws SQLException {
        return call(() -> delegate.getShort(columnIndex));
    }

    /**
     * Unlike the other accessors it never touches the delegate: it checks the handle, then returns
     * the stored StatementWrapper rather than the physical statement, or null for a result set
     * made without a statement.
     */
    public Statement getStatement() throws SQLException {
        checkOpen();
        return statement;
    }

    public String getString(String columnLabel) throws SQLException {
        return call(() -> delegate.getString(columnLabel));
    }

    public String getString(int columnIndex) throws SQLException {
        return call(() -> delegate.getString(columnIndex));
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return call(() -> delegate.getTime(columnLabel, cal));
    }

    public Time getTime(String columnLabel) throws SQLException {
        return call(() -> delegate.getTime(columnLabel));
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return call(() -> delegate.getTime(columnIndex, cal));
    }

    public Time getTime(int columnIndex) throws SQLException {
        return call(() -> delegate.getTime(columnIndex));
    }

    /**
     * Timestamp getters follow the same label, index and Calendar pattern as the date and time
     * getters above.
     */
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return call(() -> delegate.getTimestamp(columnLabel, cal));
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return call(() -> delegate.getTimestamp(columnLabel));
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return call(() -> delegate.getTimestamp(columnIndex, cal));
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return call(() -> delegate.getTimestamp(columnIndex));
    }

    public int getType() throws SQLException {
        return call(() -> delegate.getType());
    }

    public URL getURL(String columnLabel) throws SQLException {
        return call(() -> delegate.getURL(columnLabel));
    }

    public URL getURL(int columnIndex) throws SQLException {
        return call(() -> delegate.getURL(columnIndex));
    }

    /**
     * The Unicode stream getters are deprecated in JDBC and are passed through unchanged; their
     * behaviour depends on the delegate.
     */
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return call(() -> delegate.getUnicodeStream(columnLabel));
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return call(() -> delegate.getUnicodeStream(columnIndex));
    }

    /**
     * Returns the delegate's warning chain; clearWarnings empties that same chain.
     */
    public SQLWarning getWarnings() throws SQLException {
        return call(() -> delegate.getWarnings());
    }

    /**
     * Only valid while the cursor is on the insert row. The order is moveToInsertRow, then
     * updateXxx for the columns, then insertRow, and finally moveToCurrentRow to return to the row
     * the cursor was on before.
     */
    public void insertRow() throws SQLException {
        run(() -> delegate.insertRow());
    }

    /**
     * On an empty result set the position tests all return false, including isBeforeFirst and
     * isAfterLast.
     */
    public boolean isAfterLast() throws SQLException {
        return call(() -> delegate.isAfterLast());
    }

    public boolean isBeforeFirst() throws SQLException {
        return call(() -> delegate.isBeforeFirst());
    }

    public boolean isFirst() throws SQLException {
        return call(() -> delegate.isFirst());
    }

    public boolean isLast() throws SQLException {
        return call(() -> delegate.isLast());
    }

    /**
     * first and last return false on an empty result set; otherwise the cursor moves to that row.
     */
    public boolean last() throws SQLException {
        return call(() -> delegate.last());
    }

    public void moveToCurrentRow() throws SQLException {
        run(() -> delegate.moveToCurrentRow());
    }

    public void moveToInsertRow() throws SQLException {
        run(() -> delegate.moveToInsertRow());
    }

    /**
     * Returns false once the cursor passes the last row, and on the very first call for an empty
     * result set; the cursor then sits after the last row.
     */
    public boolean next() throws SQLException {
        return call(() -> delegate.next());
    }

    public boolean previous() throws SQLException {
        return call(() -> delegate.previous());
    }

    public void refreshRow() throws SQLException {
        run(() -> delegate.refreshRow());
    }

    /**
     * Moves relative to the current row: from row 3, relative(-2) lands on row 1 and relative(0)
     * stays put. Moving past either end returns false and leaves the cursor before the first row
     * or after the last.
     */
    public boolean relative(int rows) throws SQLException {
        return call(() -> delegate.relative(rows));
    }

    /**
     * rowDeleted, rowInserted and rowUpdated report whether the delegate detected changes to the
     * current row.
     */
    public boolean rowDeleted() throws SQLException {
        return call(() -> delegate.rowDeleted());
    }

    public boolean rowInserted() throws SQLException {
        return call(() -> delegate.rowInserted());
    }

    public boolean rowUpdated() throws SQLException {
        return call(() -> delegate.rowUpdated());
    }

    /**
     * Sets a hint on the delegate; it affects later fetches, not rows the delegate already holds.
     */
    public void setFetchDirection(int direction) throws SQLException {
        run(() -> delegate.setFetchDirection(direction));
    }

    public void setFetchSize(int rows) throws SQLException {
        run(() -> delegate.setFetchSize(rows));
    }

    /**
     * The update methods change only the delegate's buffer for the current row or the insert row.
     * Nothing reaches the table until updateRow or insertRow runs.
     */
    public void updateArray(String columnLabel, Array x) throws SQLException {
        run(() -> delegate.updateArray(columnLabel, x));
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        run(() -> delegate.updateArray(columnIndex, x));
    }

    /**
     * Stream updaters come in three forms: an int length, a long length, and no length, where the
     * delegate reads to the end of the stream. The stream is handed over unread, so the caller
     * must keep it open until the row is written.
     */
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        run(() -> delegate.updateAsciiStream(columnLabel, x, length));
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        run(() -> delegate.updateAsciiStream(columnLabel, x, length));
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        run(() -> delegate.updateAsciiStream(columnLabel, x));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        run(() -> delegate.updateAsciiStream(columnIndex, x, length));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        run(() -> delegate.updateAsciiStream(columnIndex, x, length));
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        run(() -> delegate.updateAsciiStream(columnIndex, x));
    }

    /**
     * The value objects passed to updaters, such as BigDecimal, byte arrays, Date and String, go
     * to the delegate without a copy being taken here.
     */
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        run(() -> delegate.updateBigDecimal(columnLabel, x));
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        run(() -> delegate.updateBigDecimal(columnIndex, x));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        run(() -> delegate.updateBinaryStream(columnLabel, x, length));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        run(() -> delegate.updateBinaryStream(columnLabel, x, length));
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        run(() -> delegate.updateBinaryStream(columnLabel, x));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        run(() -> delegate.updateBinaryStream(columnIndex, x, length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        run(() -> delegate.updateBinaryStream(columnIndex, x, length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        run(() -> delegate.updateBinaryStream(columnIndex, x));
    }

    /**
     * The InputStream forms of updateBlob and the Reader forms of updateClob and updateNClob let
     * the delegate build the LOB from the data; the Blob, Clob and NClob forms take an existing
     * object.
     */
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        run(() -> delegate.updateBlob(columnLabel, x, length));
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        run(() -> delegate.updateBlob(columnLabel, x));
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        run(() -> delegate.updateBlob(columnLabel, x));
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        run(() -> delegate.updateBlob(columnIndex, x, length));
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        run(() -> delegate.updateBlob(columnIndex, x));
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        run(() -> delegate.updateBlob(columnIndex, x));
    }

    /**
     * Primitive updaters cannot express SQL NULL; updateNull below is the way to clear a column.
     */
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        run(() -> delegate.updateBoolean(columnLabel, x));
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        run(() -> delegate.updateBoolean(columnIndex, x));
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        run(() -> delegate.updateByte(columnLabel, x));
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        run(() -> delegate.updateByte(columnIndex, x));
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        run(() -> delegate.updateBytes(columnLabel, x));
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        run(() -> delegate.updateBytes(columnIndex, x));
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        run(() -> delegate.updateCharacterStream(columnLabel, x, length));
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        run(() -> delegate.updateCharacterStream(columnLabel, x, length));
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        run(() -> delegate.updateCharacterStream(columnLabel, x));
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        run(() -> delegate.updateCharacterStream(columnIndex, x, length));
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        run(() -> delegate.updateCharacterStream(columnIndex, x, length));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        run(() -> delegate.updateCharacterStream(columnIndex, x));
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        run(() -> delegate.updateClob(columnLabel, x, length));
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        run(() -> delegate.updateClob(columnLabel, x));
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        run(() -> delegate.updateClob(columnLabel, x));
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        run(() -> delegate.updateClob(columnIndex, x, length));
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        run(() -> delegate.updateClob(columnIndex, x));
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        run(() -> delegate.updateClob(columnIndex, x));
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        run(() -> delegate.updateDate(columnLabel, x));
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        run(() -> delegate.updateDate(columnIndex, x));
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        run(() -> delegate.updateDouble(columnLabel, x));
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        run(() -> delegate.updateDouble(columnIndex, x));
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        run(() -> delegate.updateFloat(columnLabel, x));
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        run(() -> delegate.updateFloat(columnIndex, x));
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        run(() -> delegate.updateInt(columnLabel, x));
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        run(() -> delegate.updateInt(columnIndex, x));
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        run(() -> delegate.updateLong(columnLabel, x));
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        run(() -> delegate.updateLong(columnIndex, x));
    }

    /**
     * The N variants are for national character columns and are otherwise forwarded exactly like
     * their plain counterparts.
     */
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        run(() -> delegate.updateNCharacterStream(columnLabel, x, length));
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        run(() -> delegate.updateNCharacterStream(columnLabel, x));
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        run(() -> delegate.updateNCharacterStream(columnIndex, x, length));
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        run(() -> delegate.updateNCharacterStream(columnIndex, x));
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        run(() -> delegate.updateNClob(columnLabel, x, length));
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        run(() -> delegate.updateNClob(columnLabel, x));
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        run(() -> delegate.updateNClob(columnLabel, x));
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        run(() -> delegate.updateNClob(columnIndex, x, length));
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        run(() -> delegate.updateNClob(columnIndex, x));
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        run(() -> delegate.updateNClob(columnIndex, x));
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        run(() -> delegate.updateNString(columnLabel, x));
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        run(() -> delegate.updateNString(columnIndex, x));
    }

    /**
     * Marks the column as SQL NULL in the update buffer.
     */
    public void updateNull(String columnLabel) throws SQLException {
        run(() -> delegate.updateNull(columnLabel));
    }

    public void updateNull(int columnIndex) throws SQLException {
        run(() -> delegate.updateNull(columnIndex));
    }

    /**
     * Under JDBC, scaleOrLength is the number of digits after the decimal point for DECIMAL and
     * NUMERIC targets and the data length for stream or reader values; the SQLType overloads also
     * pass the target type to the delegate.
     */
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        run(() -> delegate.updateObject(columnLabel, x, scaleOrLength));
    }

    public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        run(() -> delegate.updateObject(columnLabel, x, targetSqlType, scaleOrLength));
    }

    public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        run(() -> delegate.updateObject(columnLabel, x, targetSqlType));
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        run(() -> delegate.updateObject(columnLabel, x));
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        run(() -> delegate.updateObject(columnIndex, x, scaleOrLength));
    }

    public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        run(() -> delegate.updateObject(columnIndex, x, targetSqlType, scaleOrLength));
    }

    public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        run(() -> delegate.updateObject(columnIndex, x, targetSqlType));
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        run(() -> delegate.updateObject(columnIndex, x));
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        run(() -> delegate.updateRef(columnLabel, x));
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        run(() -> delegate.updateRef(columnIndex, x));
    }

    /**
     * Writes the buffered changes for the current row; under JDBC this is not valid while the
     * cursor is on the insert row.
     */
    public void updateRow() throws SQLException {
        run(() -> delegate.updateRow());
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        run(() -> delegate.updateRowId(columnLabel, x));
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        run(() -> delegate.updateRowId(columnIndex, x));
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        run(() -> delegate.updateSQLXML(columnLabel, x));
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        run(() -> delegate.updateSQLXML(columnIndex, x));
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        run(() -> delegate.updateShort(columnLabel, x));
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        run(() -> delegate.updateShort(columnIndex, x));
    }

    /**
     * String updaters set text columns in the buffer; passing null is handed to the delegate
     * unchanged.
     */
    public void updateString(String columnLabel, String x) throws SQLException {
        run(() -> delegate.updateString(columnLabel, x));
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        run(() -> delegate.updateString(columnIndex, x));
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        run(() -> delegate.updateTime(columnLabel, x));
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        run(() -> delegate.updateTime(columnIndex, x));
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        run(() -> delegate.updateTimestamp(columnLabel, x));
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        run(() -> delegate.updateTimestamp(columnIndex, x));
    }

    /**
     * Refers to the last column read from the delegate, so it must follow the getter directly: if
     * getInt(1) returns 0 and wasNull then returns true, the column held NULL rather than zero.
     */
    public boolean wasNull() throws SQLException {
        return call(() -> delegate.wasNull());
    }
}
