/*
 * Presents a result set of a spied connection as a plain ResultSet. The constructor wraps the
 * given result set in a proxy from SpyClassUtility.wrap. Every method other than isWrapperFor and
 * unwrap forwards to that proxy with its arguments unchanged and returns its answer, so any
 * exception the proxy throws reaches the caller as it is. The object keeps no cursor, row or
 * column state of its own; all of it lives in the wrapped result set, so the JDBC rules on call
 * order apply to the calls made on this object.
 */
package com.ellefen.jdbcspyopenedge;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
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
 * A result set of a spied connection (SpyAttributes): each call is logged and then goes to the
 * result set in the public field delegate.
 */
public class SpyResultSet implements ResultSet {
    private static String footprint = "$Revision: #1 $";

    /** The result set the calls go to. */
    public ResultSet delegate;

    /** The logging proxy around delegate. */
    private final ResultSet logged;

    /**
     * Package-private, so only code in this package builds it. statement and connection go to wrap
     * together with the logger and are not kept here. logged is fixed to the result set given now,
     * while isWrapperFor and unwrap read the field delegate at each call, so assigning delegate
     * later changes those two methods but not where the other calls go.
     */
    SpyResultSet(ResultSet delegate, SpyLogger logger, Object statement, Connection connection) {
        this.delegate = delegate;
        this.logged = (ResultSet) SpyClassUtility.wrap(delegate, ResultSet.class, logger, statement, connection);
    }

    @Override
    public String toString() {
        // Returns the proxy's text rather than the class-and-hash form that Object.toString would
        // give for this object.
        return logged.toString();
    }

    /**
     * Answers without the proxy. It is true when this object already is an instance of iface, for
     * example ResultSet.class or SpyResultSet.class; otherwise the answer comes from delegate. A
     * null iface throws NullPointerException from isInstance.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    /**
     * The instance test comes first, so unwrap(ResultSet.class) returns this object and the caller
     * stays on the logged path. Only a type this object is not, such as a driver's own result set
     * class, is looked up in delegate, whose unwrap then returns it or throws SQLException.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return delegate.unwrap(iface);
    }

    public boolean absolute(int row) throws SQLException {
        // row is passed on as given. By the ResultSet contract a negative row counts back from the
        // end, so absolute(-1) moves to the last row and absolute(0) moves before the first.
        return logged.absolute(row);
    }

    public void afterLast() throws SQLException {
        logged.afterLast();
    }

    public void beforeFirst() throws SQLException {
        logged.beforeFirst();
    }

    public void cancelRowUpdates() throws SQLException {
        // Drops changes made to the current row since the last updateRow. It only has an effect
        // before updateRow, and it is not allowed while on the insert row.
        logged.cancelRowUpdates();
    }

    public void clearWarnings() throws SQLException {
        logged.clearWarnings();
    }

    public void close() throws SQLException {
        // Closing goes through the proxy like any other call; this object holds nothing else that
        // needs releasing afterwards.
        logged.close();
    }

    public void deleteRow() throws SQLException {
        // Removes the current row from the wrapped result set and from the database. The cursor
        // must be on a real row, not on the insert row.
        logged.deleteRow();
    }

    public int findColumn(String columnLabel) throws SQLException {
        // Maps a label to its 1-based column index. A label that matches no column makes the
        // wrapped result set throw SQLException, which reaches the caller unchanged.
        return logged.findColumn(columnLabel);
    }

    public boolean first() throws SQLException {
        return logged.first();
    }

    public Array getArray(String columnLabel) throws SQLException {
        return logged.getArray(columnLabel);
    }

    public Array getArray(int columnIndex) throws SQLException {
        return logged.getArray(columnIndex);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        // A stream returned by these getters reads the column value directly. By the ResultSet
        // contract it must be read before the next getter or cursor move on this result set.
        return logged.getAsciiStream(columnLabel);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        return logged.getAsciiStream(columnIndex);
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // The scale overloads are deprecated in ResultSet but are forwarded all the same; scale is
        // handed on unchanged, for example 2 for two digits after the decimal point.
        return logged.getBigDecimal(columnLabel, scale);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return logged.getBigDecimal(columnLabel);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        return logged.getBigDecimal(columnIndex, scale);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        return logged.getBigDecimal(columnIndex);
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return logged.getBinaryStream(columnLabel);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return logged.getBinaryStream(columnIndex);
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return logged.getBlob(columnLabel);
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        return logged.getBlob(columnIndex);
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        // Primitive getters return false or 0 for SQL NULL, so only a wasNull call right after
        // them tells a NULL apart from a real false or 0.
        return logged.getBoolean(columnLabel);
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        return logged.getBoolean(columnIndex);
    }

    public byte getByte(String columnLabel) throws SQLException {
        return logged.getByte(columnLabel);
    }

    public byte getByte(int columnIndex) throws SQLException {
        return logged.getByte(columnIndex);
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return logged.getBytes(columnLabel);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        return logged.getBytes(columnIndex);
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return logged.getCharacterStream(columnLabel);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return logged.getCharacterStream(columnIndex);
    }

    public Clob getClob(String columnLabel) throws SQLException {
        // The Clob comes back as the proxy returns it. By the Clob contract it stays valid at
        // least for the transaction it was read in.
        return logged.getClob(columnLabel);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        return logged.getClob(columnIndex);
    }

    public int getConcurrency() throws SQLException {
        // Reports CONCUR_READ_ONLY or CONCUR_UPDATABLE for the wrapped result set; the update
        // methods further down work only with the latter.
        return logged.getConcurrency();
    }

    public String getCursorName() throws SQLException {
        return logged.getCursorName();
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        // The Calendar overloads let the driver build the value in the calendar's time zone rather
        // than the JVM default; cal is passed on as given.
        return logged.getDate(columnLabel, cal);
    }

    public Date getDate(String columnLabel) throws SQLException {
        return logged.getDate(columnLabel);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        return logged.getDate(columnIndex, cal);
    }

    public Date getDate(int columnIndex) throws SQLException {
        return logged.getDate(columnIndex);
    }

    public double getDouble(String columnLabel) throws SQLException {
        return logged.getDouble(columnLabel);
    }

    public double getDouble(int columnIndex) throws SQLException {
        return logged.getDouble(columnIndex);
    }

    public int getFetchDirection() throws SQLException {
        return logged.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        return logged.getFetchSize();
    }

    public float getFloat(String columnLabel) throws SQLException {
        return logged.getFloat(columnLabel);
    }

    public float getFloat(int columnIndex) throws SQLException {
        return logged.getFloat(columnIndex);
    }

    public int getHoldability() throws SQLException {
        return logged.getHoldability();
    }

    public int getInt(String columnLabel) throws SQLException {
        return logged.getInt(columnLabel);
    }

    public int getInt(int columnIndex) throws SQLException {
        return logged.getInt(columnIndex);
    }

    public long getLong(String columnLabel) throws SQLException {
        return logged.getLong(columnLabel);
    }

    public long getLong(int columnIndex) throws SQLException {
        return logged.getLong(columnIndex);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        // The metadata object comes back exactly as the proxy returns it; this class adds no
        // wrapper of its own.
        return logged.getMetaData();
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        return logged.getNCharacterStream(columnLabel);
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        return logged.getNCharacterStream(columnIndex);
    }

    public NClob getNClob(String columnLabel) throws SQLException {
        return logged.getNClob(columnLabel);
    }

    public NClob getNClob(int columnIndex) throws SQLException {
        return logged.getNClob(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return logged.getNString(columnLabel);
    }

    public String getNString(int columnIndex) throws SQLException {
        return logged.getNString(columnIndex);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // The typed overloads pass type to the proxy and return its answer as T. A type the driver
        // cannot convert to makes the call fail with SQLException.
        return logged.getObject(columnLabel, type);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        // map names the Java classes for SQL user-defined types and is handed on as it is.
        return logged.getObject(columnLabel, map);
    }

    public Object getObject(String columnLabel) throws SQLException {
        return logged.getObject(columnLabel);
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        return logged.getObject(columnIndex, type);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        return logged.getObject(columnIndex, map);
    }

    public Object getObject(int columnIndex) throws SQLException {
        // The plain overloads return the driver's default Java type for the column's SQL type, for
        // example an Integer for an INTEGER column.
        return logged.getObject(columnIndex);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return logged.getRef(columnLabel);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        return logged.getRef(columnIndex);
    }

    public int getRow() throws SQLException {
        // By the ResultSet contract, 0 means there is no current row, for example before the first
        // row or after the last.
        return logged.getRow();
    }

    public RowId getRowId(String columnLabel) throws SQLException {
        return logged.getRowId(columnLabel);
    }

    public RowId getRowId(int columnIndex) throws SQLException {
        return logged.getRowId(columnIndex);
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        return logged.getSQLXML(columnLabel);
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        return logged.getSQLXML(columnIndex);
    }

    public short getShort(String columnLabel) throws SQLException {
        return logged.getShort(columnLabel);
    }

    public short getShort(int columnIndex) throws SQLException {
        return logged.getShort(columnIndex);
    }

    public Statement getStatement() throws SQLException {
        // Returns whatever the proxy gives. The statement passed to the constructor went only to
        // wrap, so this class does not choose the answer itself.
        return logged.getStatement();
    }

    public String getString(String columnLabel) throws SQLException {
        return logged.getString(columnLabel);
    }

    public String getString(int columnIndex) throws SQLException {
        return logged.getString(columnIndex);
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return logged.getTime(columnLabel, cal);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return logged.getTime(columnLabel);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return logged.getTime(columnIndex, cal);
    }

    public Time getTime(int columnIndex) throws SQLException {
        return logged.getTime(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return logged.getTimestamp(columnLabel, cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return logged.getTimestamp(columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return logged.getTimestamp(columnIndex, cal);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return logged.getTimestamp(columnIndex);
    }

    public int getType() throws SQLException {
        // Returns the wrapped result set's type. absolute, previous, first, last and relative all
        // need a type other than TYPE_FORWARD_ONLY.
        return logged.getType();
    }

    public URL getURL(String columnLabel) throws SQLException {
        // A column value that is not a well-formed URL makes the driver throw SQLException.
        return logged.getURL(columnLabel);
    }

    public URL getURL(int columnIndex) throws SQLException {
        return logged.getURL(columnIndex);
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        // Deprecated in ResultSet and forwarded unchanged; getCharacterStream reads the same
        // column as text without the deprecated API.
        return logged.getUnicodeStream(columnLabel);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        return logged.getUnicodeStream(columnIndex);
    }

    public SQLWarning getWarnings() throws SQLException {
        // Warnings collect on the wrapped result set until clearWarnings. The chain comes back as
        // the proxy returns it, which is null when there are none.
        return logged.getWarnings();
    }

    public void insertRow() throws SQLException {
        // Valid only while on the insert row, after moveToInsertRow and the update calls that fill
        // its columns; the row is then written to the database.
        logged.insertRow();
    }

    public boolean isAfterLast() throws SQLException {
        // Also returns false for an empty result set, because an empty set has no position after a
        // last row.
        return logged.isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException {
        return logged.isBeforeFirst();
    }

    public boolean isClosed() throws SQLException {
        // Unlike most methods here, this one may be called after close without throwing an
        // exception.
        return logged.isClosed();
    }

    public boolean isFirst() throws SQLException {
        return logged.isFirst();
    }

    public boolean isLast() throws SQLException {
        return logged.isLast();
    }

    public boolean last() throws SQLException {
        return logged.last();
    }

    public void moveToCurrentRow() throws SQLException {
        // Returns from the insert row to the row the cursor was on before moveToInsertRow;
        // anywhere else it has no effect.
        logged.moveToCurrentRow();
    }

    public void moveToInsertRow() throws SQLException {
        // The insert row is a buffer. The update calls fill it, insertRow writes it, and
        // moveToCurrentRow leaves it without writing anything.
        logged.moveToInsertRow();
    }

    public boolean next() throws SQLException {
        // Returns false once the cursor moves past the last row, and on the very first call for an
        // empty result set; a loop over the rows ends there.
        return logged.next();
    }

    public boolean previous() throws SQLException {
        // Needs a scrollable result set, and returns false once the cursor moves before the first
        // row.
        return logged.previous();
    }

    public void refreshRow() throws SQLException {
        logged.refreshRow();
    }

    public boolean relative(int rows) throws SQLException {
        // rows is added to the current position. relative(0) stays put, relative(-1) acts like
        // previous, and moving past either end leaves the cursor before the first row or after the
        // last.
        return logged.relative(rows);
    }

    public boolean rowDeleted() throws SQLException {
        return logged.rowDeleted();
    }

    public boolean rowInserted() throws SQLException {
        return logged.rowInserted();
    }

    public boolean rowUpdated() throws SQLException {
        // rowUpdated, rowInserted and rowDeleted report whether the driver detected that change to
        // the current row; a driver that cannot detect it returns false.
        return logged.rowUpdated();
    }

    public void setFetchDirection(int direction) throws SQLException {
        // The fetch direction is a hint passed on unchanged; it does not change which rows come
        // back.
        logged.setFetchDirection(direction);
    }

    public void setFetchSize(int rows) throws SQLException {
        // A fetch size of 0 lets the driver choose its own value; any other number is passed on as
        // a hint, for example 50 rows per round trip.
        logged.setFetchSize(rows);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        // The update methods change only the current row or the insert row inside the result set.
        // The database sees the change at updateRow or insertRow.
        logged.updateArray(columnLabel, x);
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        logged.updateArray(columnIndex, x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        // The int-length, long-length and no-length overloads each go to the matching overload of
        // the proxy. A length of 100 given as int therefore reaches the int version, and the
        // driver sees the same call the caller made.
        logged.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        logged.updateAsciiStream(columnLabel, x, length);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        logged.updateAsciiStream(columnLabel, x);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        logged.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        logged.updateAsciiStream(columnIndex, x, length);
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        logged.updateAsciiStream(columnIndex, x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        logged.updateBigDecimal(columnLabel, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        logged.updateBigDecimal(columnIndex, x);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        logged.updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        logged.updateBinaryStream(columnLabel, x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        logged.updateBinaryStream(columnLabel, x);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        logged.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        logged.updateBinaryStream(columnIndex, x, length);
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        logged.updateBinaryStream(columnIndex, x);
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        // The driver reads the stream, not this class, so the caller must keep it open for the
        // driver to read.
        logged.updateBlob(columnLabel, x, length);
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        logged.updateBlob(columnLabel, x);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        logged.updateBlob(columnLabel, x);
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        logged.updateBlob(columnIndex, x, length);
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        logged.updateBlob(columnIndex, x);
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        logged.updateBlob(columnIndex, x);
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        logged.updateBoolean(columnLabel, x);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        logged.updateBoolean(columnIndex, x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        logged.updateByte(columnLabel, x);
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        logged.updateByte(columnIndex, x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        logged.updateBytes(columnLabel, x);
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        logged.updateBytes(columnIndex, x);
    }

    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
        logged.updateCharacterStream(columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        logged.updateCharacterStream(columnLabel, x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        logged.updateCharacterStream(columnLabel, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        logged.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        logged.updateCharacterStream(columnIndex, x, length);
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        logged.updateCharacterStream(columnIndex, x);
    }

    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        logged.updateClob(columnLabel, x, length);
    }

    public void updateClob(String columnLabel, Reader x) throws SQLException {
        logged.updateClob(columnLabel, x);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        logged.updateClob(columnLabel, x);
    }

    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        logged.updateClob(columnIndex, x, length);
    }

    public void updateClob(int columnIndex, Reader x) throws SQLException {
        logged.updateClob(columnIndex, x);
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        logged.updateClob(columnIndex, x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        logged.updateDate(columnLabel, x);
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        logged.updateDate(columnIndex, x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        logged.updateDouble(columnLabel, x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        logged.updateDouble(columnIndex, x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        logged.updateFloat(columnLabel, x);
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        logged.updateFloat(columnIndex, x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        logged.updateInt(columnLabel, x);
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        logged.updateInt(columnIndex, x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        logged.updateLong(columnLabel, x);
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        logged.updateLong(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        // The N variants are for national character columns such as NCHAR and NVARCHAR; the data
        // is handed on as the caller gave it.
        logged.updateNCharacterStream(columnLabel, x, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        logged.updateNCharacterStream(columnLabel, x);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        logged.updateNCharacterStream(columnIndex, x, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        logged.updateNCharacterStream(columnIndex, x);
    }

    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        logged.updateNClob(columnLabel, x, length);
    }

    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        logged.updateNClob(columnLabel, x);
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        logged.updateNClob(columnLabel, x);
    }

    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        logged.updateNClob(columnIndex, x, length);
    }

    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        logged.updateNClob(columnIndex, x);
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        logged.updateNClob(columnIndex, x);
    }

    public void updateNString(String columnLabel, String x) throws SQLException {
        logged.updateNString(columnLabel, x);
    }

    public void updateNString(int columnIndex, String x) throws SQLException {
        logged.updateNString(columnIndex, x);
    }

    public void updateNull(String columnLabel) throws SQLException {
        // Sets the column to SQL NULL in the current or insert row. The primitive updaters cannot
        // express NULL, so this is how a numeric column is cleared.
        logged.updateNull(columnLabel);
    }

    public void updateNull(int columnIndex) throws SQLException {
        logged.updateNull(columnIndex);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        // scaleOrLength is the number of digits after the decimal point for DECIMAL and NUMERIC
        // values, and the data length for InputStream or Reader values; other types ignore it.
        logged.updateObject(columnLabel, x, scaleOrLength);
    }

    public void updateObject(String columnLabel, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        // The SQLType overloads are default methods in ResultSet that throw
        // SQLFeatureNotSupportedException. Overriding them here sends them to the proxy, so
        // whatever version the wrapped result set has runs instead of that default.
        logged.updateObject(columnLabel, x, targetSqlType, scaleOrLength);
    }

    public void updateObject(String columnLabel, Object x, SQLType targetSqlType) throws SQLException {
        logged.updateObject(columnLabel, x, targetSqlType);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        logged.updateObject(columnLabel, x);
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        logged.updateObject(columnIndex, x, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        logged.updateObject(columnIndex, x, targetSqlType, scaleOrLength);
    }

    public void updateObject(int columnIndex, Object x, SQLType targetSqlType) throws SQLException {
        logged.updateObject(columnIndex, x, targetSqlType);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        logged.updateObject(columnIndex, x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        logged.updateRef(columnLabel, x);
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        logged.updateRef(columnIndex, x);
    }

    public void updateRow() throws SQLException {
        // Writes the pending changes of the current row to the database. Calling it while on the
        // insert row throws SQLException; insertRow is needed there instead.
        logged.updateRow();
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        logged.updateRowId(columnLabel, x);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        logged.updateRowId(columnIndex, x);
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        logged.updateSQLXML(columnLabel, x);
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        logged.updateSQLXML(columnIndex, x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        logged.updateShort(columnLabel, x);
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        logged.updateShort(columnIndex, x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        logged.updateString(columnLabel, x);
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        logged.updateString(columnIndex, x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        logged.updateTime(columnLabel, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        logged.updateTime(columnIndex, x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        logged.updateTimestamp(columnLabel, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        logged.updateTimestamp(columnIndex, x);
    }

    public boolean wasNull() throws SQLException {
        // Reports on the last column read from the wrapped result set, so call it right after the
        // getter whose value it should qualify, for example a getInt that returned 0.
        return logged.wasNull();
    }
}
