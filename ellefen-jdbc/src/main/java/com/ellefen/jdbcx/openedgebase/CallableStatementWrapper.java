/*
 * Wraps the physical CallableStatement of a logical connection (PooledConnectionHandle) so that
 * each CallableStatement method reaches it only through the wrapper. init hands the statement and
 * its handle to PreparedStatementWrapper and keeps the same object here, typed as
 * CallableStatement. Every method in this class builds a lambda over that field and passes it to
 * the inherited call, for methods that return a value, or run, for void methods, so each physical
 * call passes through those two helpers. Methods that CallableStatement shares with
 * PreparedStatement and Statement come from the parent.
 */
package com.ellefen.jdbcx.openedgebase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The java.sql.CallableStatement a logical connection (PooledConnectionHandle) hands out.
 */
public class CallableStatementWrapper extends PreparedStatementWrapper implements CallableStatement {
    private static String footprint = "$Revision: #1 $";

    /** The physical callable statement. */
    CallableStatement callable;

    /**
     * Leaves callable null; init must come before any other method, because every method reads
     * callable inside the lambda it hands on.
     */
    public CallableStatementWrapper() {
    }

    /**
     * Same as the no-argument constructor followed by init with these two arguments.
     */
    public CallableStatementWrapper(PooledConnectionHandle handle, CallableStatement statement) {
        init(handle, statement);
    }

    /**
     * Calls the parent's init first, then keeps the statement under its CallableStatement type;
     * the parent receives the very object stored here, so the inherited methods and the ones below
     * address one physical statement.
     */
    public void init(PooledConnectionHandle handle, CallableStatement statement) {
        super.init(handle, statement);
        this.callable = statement;
    }

    /**
     * Each getter comes in a named and an indexed form; both hand a lambda to call, and whatever
     * call returns is returned to the caller directly.
     */
    public Array getArray(String parameterName) throws SQLException {
        return call(() -> callable.getArray(parameterName));
    }

    /**
     * Indexed forms count parameters from 1; the index is not checked in this class, so an
     * out-of-range index is left to the physical statement to report.
     */
    public Array getArray(int parameterIndex) throws SQLException {
        return call(() -> callable.getArray(parameterIndex));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return call(() -> callable.getBigDecimal(parameterName));
    }

    /**
     * The older form with a scale passes the scale through unchanged; a scale of 2, for example,
     * asks for two digits after the decimal point.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        return call(() -> callable.getBigDecimal(parameterIndex, scale));
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        return call(() -> callable.getBigDecimal(parameterIndex));
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return call(() -> callable.getBlob(parameterName));
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        return call(() -> callable.getBlob(parameterIndex));
    }

    /**
     * Primitive getters give the type's zero value for an SQL NULL (false here), so wasNull is the
     * way to tell NULL from a real false.
     */
    public boolean getBoolean(String parameterName) throws SQLException {
        return call(() -> callable.getBoolean(parameterName));
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return call(() -> callable.getBoolean(parameterIndex));
    }

    public byte getByte(String parameterName) throws SQLException {
        return call(() -> callable.getByte(parameterName));
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return call(() -> callable.getByte(parameterIndex));
    }

    /**
     * Object results such as this array come back as null for an SQL NULL, unlike the primitive
     * getters.
     */
    public byte[] getBytes(String parameterName) throws SQLException {
        return call(() -> callable.getBytes(parameterName));
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return call(() -> callable.getBytes(parameterIndex));
    }

    /**
     * The Reader comes from the physical statement; the caller reads it, not this wrapper.
     */
    public Reader getCharacterStream(String parameterName) throws SQLException {
        return call(() -> callable.getCharacterStream(parameterName));
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return call(() -> callable.getCharacterStream(parameterIndex));
    }

    public Clob getClob(String parameterName) throws SQLException {
        return call(() -> callable.getClob(parameterName));
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        return call(() -> callable.getClob(parameterIndex));
    }

    /**
     * The Calendar gives the time zone the physical statement uses to build the Date when the
     * stored value carries none; the forms without it use the JVM's default zone.
     */
    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return call(() -> callable.getDate(parameterName, cal));
    }

    public Date getDate(String parameterName) throws SQLException {
        return call(() -> callable.getDate(parameterName));
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return call(() -> callable.getDate(parameterIndex, cal));
    }

    public Date getDate(int parameterIndex) throws SQLException {
        return call(() -> callable.getDate(parameterIndex));
    }

    /**
     * Returns 0 for an SQL NULL; call wasNull right after to tell it apart from a stored zero.
     */
    public double getDouble(String parameterName) throws SQLException {
        return call(() -> callable.getDouble(parameterName));
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return call(() -> callable.getDouble(parameterIndex));
    }

    public float getFloat(String parameterName) throws SQLException {
        return call(() -> callable.getFloat(parameterName));
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return call(() -> callable.getFloat(parameterIndex));
    }

    public int getInt(String parameterName) throws SQLException {
        return call(() -> callable.getInt(parameterName));
    }

    public int getInt(int parameterIndex) throws SQLException {
        return call(() -> callable.getInt(parameterIndex));
    }

    public long getLong(String parameterName) throws SQLException {
        return call(() -> callable.getLong(parameterName));
    }

    public long getLong(int parameterIndex) throws SQLException {
        return call(() -> callable.getLong(parameterIndex));
    }

    /**
     * The N forms read national character data and reach the physical statement the same way as
     * their plain counterparts.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return call(() -> callable.getNCharacterStream(parameterName));
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        return call(() -> callable.getNCharacterStream(parameterIndex));
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return call(() -> callable.getNClob(parameterName));
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        return call(() -> callable.getNClob(parameterIndex));
    }

    public String getNString(String parameterName) throws SQLException {
        return call(() -> callable.getNString(parameterName));
    }

    public String getNString(int parameterIndex) throws SQLException {
        return call(() -> callable.getNString(parameterIndex));
    }

    /**
     * The requested class goes to the physical statement, which does the conversion; the result is
     * already typed T, so this class needs no cast.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        return call(() -> callable.getObject(parameterName, type));
    }

    /**
     * The map relates SQL type names to Java classes for custom mapping and is handed on
     * unchanged.
     */
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        return call(() -> callable.getObject(parameterName, map));
    }

    public Object getObject(String parameterName) throws SQLException {
        return call(() -> callable.getObject(parameterName));
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        return call(() -> callable.getObject(parameterIndex, type));
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        return call(() -> callable.getObject(parameterIndex, map));
    }

    /**
     * Without a class or map, the physical statement chooses the Java type, based on the SQL type
     * the out parameter was registered with.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        return call(() -> callable.getObject(parameterIndex));
    }

    public Ref getRef(String parameterName) throws SQLException {
        return call(() -> callable.getRef(parameterName));
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        return call(() -> callable.getRef(parameterIndex));
    }

    public RowId getRowId(String parameterName) throws SQLException {
        return call(() -> callable.getRowId(parameterName));
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        return call(() -> callable.getRowId(parameterIndex));
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return call(() -> callable.getSQLXML(parameterName));
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        return call(() -> callable.getSQLXML(parameterIndex));
    }

    public short getShort(String parameterName) throws SQLException {
        return call(() -> callable.getShort(parameterName));
    }

    public short getShort(int parameterIndex) throws SQLException {
        return call(() -> callable.getShort(parameterIndex));
    }

    public String getString(String parameterName) throws SQLException {
        return call(() -> callable.getString(parameterName));
    }

    public String getString(int parameterIndex) throws SQLException {
        return call(() -> callable.getString(parameterIndex));
    }

    /**
     * As with getDate, the Calendar supplies the zone for building the Time; the plain form uses
     * the default zone.
     */
    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return call(() -> callable.getTime(parameterName, cal));
    }

    public Time getTime(String parameterName) throws SQLException {
        return call(() -> callable.getTime(parameterName));
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return call(() -> callable.getTime(parameterIndex, cal));
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return call(() -> callable.getTime(parameterIndex));
    }

    /**
     * The Calendar form lets the caller read a stored timestamp in a chosen zone rather than the
     * JVM default.
     */
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return call(() -> callable.getTimestamp(parameterName, cal));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return call(() -> callable.getTimestamp(parameterName));
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return call(() -> callable.getTimestamp(parameterIndex, cal));
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return call(() -> callable.getTimestamp(parameterIndex));
    }

    public URL getURL(String parameterName) throws SQLException {
        return call(() -> callable.getURL(parameterName));
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return call(() -> callable.getURL(parameterIndex));
    }

    /**
     * An out parameter must be registered before the statement executes and before its getter can
     * read a value; typeName names a user-defined or REF type.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        run(() -> callable.registerOutParameter(parameterName, sqlType, typeName));
    }

    /**
     * The scale applies to DECIMAL and NUMERIC out values, for example Types.DECIMAL with scale 2
     * for a value read back as 12.50.
     */
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        run(() -> callable.registerOutParameter(parameterName, sqlType, scale));
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        run(() -> callable.registerOutParameter(parameterName, sqlType));
    }

    /**
     * SQLType forms take a JDBCType or another SQLType instead of a java.sql.Types int; this class
     * does not convert between the two kinds.
     */
    public void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException {
        run(() -> callable.registerOutParameter(parameterName, sqlType, typeName));
    }

    public void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException {
        run(() -> callable.registerOutParameter(parameterName, sqlType, scale));
    }

    public void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException {
        run(() -> callable.registerOutParameter(parameterName, sqlType));
    }

    /**
     * Indexed forms register by position, counting from 1 across all of the call's parameters, in
     * and out alike.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        run(() -> callable.registerOutParameter(parameterIndex, sqlType, typeName));
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        run(() -> callable.registerOutParameter(parameterIndex, sqlType, scale));
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        run(() -> callable.registerOutParameter(parameterIndex, sqlType));
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
        run(() -> callable.registerOutParameter(parameterIndex, sqlType, typeName));
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
        run(() -> callable.registerOutParameter(parameterIndex, sqlType, scale));
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
        run(() -> callable.registerOutParameter(parameterIndex, sqlType));
    }

    /**
     * The stream object is handed on as given and this class reads none of it; lengths count bytes
     * for ASCII and binary streams and characters for Readers.
     */
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        run(() -> callable.setAsciiStream(parameterName, x, length));
    }

    /**
     * The long length form stays a separate call on the physical statement; a length that fits an
     * int is not switched to the int overload here.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        run(() -> callable.setAsciiStream(parameterName, x, length));
    }

    /**
     * With no length, the physical statement reads the stream up to its end.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        run(() -> callable.setAsciiStream(parameterName, x));
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        run(() -> callable.setBigDecimal(parameterName, x));
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        run(() -> callable.setBinaryStream(parameterName, x, length));
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        run(() -> callable.setBinaryStream(parameterName, x, length));
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        run(() -> callable.setBinaryStream(parameterName, x));
    }

    /**
     * The length tells the physical statement how many bytes of the stream form the BLOB value.
     */
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        run(() -> callable.setBlob(parameterName, x, length));
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        run(() -> callable.setBlob(parameterName, x));
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        run(() -> callable.setBlob(parameterName, x));
    }

    /**
     * Named setters supply in values by parameter name; the value is captured in the lambda and
     * passed on unchanged.
     */
    public void setBoolean(String parameterName, boolean x) throws SQLException {
        run(() -> callable.setBoolean(parameterName, x));
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        run(() -> callable.setByte(parameterName, x));
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        run(() -> callable.setBytes(parameterName, x));
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        run(() -> callable.setCharacterStream(parameterName, x, length));
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        run(() -> callable.setCharacterStream(parameterName, x, length));
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        run(() -> callable.setCharacterStream(parameterName, x));
    }

    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        run(() -> callable.setClob(parameterName, x, length));
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        run(() -> callable.setClob(parameterName, x));
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        run(() -> callable.setClob(parameterName, x));
    }

    /**
     * The Calendar gives the time zone used to turn the Date into the database value; the
     * two-argument form uses the default zone.
     */
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        run(() -> callable.setDate(parameterName, x, cal));
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        run(() -> callable.setDate(parameterName, x));
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        run(() -> callable.setDouble(parameterName, x));
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        run(() -> callable.setFloat(parameterName, x));
    }

    public void setInt(String parameterName, int x) throws SQLException {
        run(() -> callable.setInt(parameterName, x));
    }

    public void setLong(String parameterName, long x) throws SQLException {
        run(() -> callable.setLong(parameterName, x));
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        run(() -> callable.setNCharacterStream(parameterName, x, length));
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        run(() -> callable.setNCharacterStream(parameterName, x));
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        run(() -> callable.setNClob(parameterName, x, length));
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        run(() -> callable.setNClob(parameterName, x));
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        run(() -> callable.setNClob(parameterName, x));
    }

    public void setNString(String parameterName, String x) throws SQLException {
        run(() -> callable.setNString(parameterName, x));
    }

    /**
     * typeName is for user-defined and REF parameters; for other types the two-argument setNull is
     * enough.
     */
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        run(() -> callable.setNull(parameterName, sqlType, typeName));
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        run(() -> callable.setNull(parameterName, sqlType));
    }

    /**
     * scaleOrLength is the number of digits after the point for DECIMAL and NUMERIC targets and
     * the length for stream or reader values; other targets ignore it.
     */
    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        run(() -> callable.setObject(parameterName, x, targetSqlType, scaleOrLength));
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        run(() -> callable.setObject(parameterName, x, targetSqlType));
    }

    /**
     * Same as the int forms above, with the target given as an SQLType such as a JDBCType
     * constant.
     */
    public void setObject(String parameterName, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        run(() -> callable.setObject(parameterName, x, targetSqlType, scaleOrLength));
    }

    public void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException {
        run(() -> callable.setObject(parameterName, x, targetSqlType));
    }

    /**
     * Without a target type, the physical statement maps the Java class of x to an SQL type.
     */
    public void setObject(String parameterName, Object x) throws SQLException {
        run(() -> callable.setObject(parameterName, x));
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        run(() -> callable.setRowId(parameterName, x));
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        run(() -> callable.setSQLXML(parameterName, x));
    }

    public void setShort(String parameterName, short x) throws SQLException {
        run(() -> callable.setShort(parameterName, x));
    }

    public void setString(String parameterName, String x) throws SQLException {
        run(() -> callable.setString(parameterName, x));
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        run(() -> callable.setTime(parameterName, x, cal));
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        run(() -> callable.setTime(parameterName, x));
    }

    /**
     * As with setDate, the Calendar decides the zone in which the timestamp is written.
     */
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        run(() -> callable.setTimestamp(parameterName, x, cal));
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        run(() -> callable.setTimestamp(parameterName, x));
    }

    /**
     * The URL object is passed on unchanged; the physical statement decides how it is sent to the
     * server.
     */
    public void setURL(String parameterName, URL x) throws SQLException {
        run(() -> callable.setURL(parameterName, x));
    }

    /**
     * Reports on the most recent getter call on the same physical statement, so it must follow the
     * getter it checks with no other getter in between; going through call keeps it on the
     * statement the getters above use.
     */
    public boolean wasNull() throws SQLException {
        return call(() -> callable.wasNull());
    }
}
