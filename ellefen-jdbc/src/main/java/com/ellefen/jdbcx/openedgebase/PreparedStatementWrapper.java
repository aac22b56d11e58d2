/*
 * Implements java.sql.PreparedStatement by forwarding each call to one physical prepared statement
 * through the run and call helpers inherited from StatementWrapper: run for methods with no
 * result, call for those that return one. An instance starts empty and is bound by init to a
 * PooledConnectionHandle and its physical statement, and every forwarding method relies on that
 * binding. Arguments go through untouched, so index ranges and type checks are left to the
 * physical driver. Of the results, only executeQuery's is wrapped; counts, booleans and metadata
 * objects come back as the physical statement returns them.
 */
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
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The java.sql.PreparedStatement a logical connection (PooledConnectionHandle) hands out. It is
 * the statement the pooled connection's statement events carry.
 */
public class PreparedStatementWrapper extends StatementWrapper implements PreparedStatement {
    /**
     * A revision marker string; nothing in this class reads it.
     */
    private static String footprint = "$Revision: #1 $";

    /** The physical prepared statement. */
    PreparedStatement prepared;

    /**
     * Leaves prepared and the superclass state unset; init must run before any other method, as
     * the two-argument constructor does.
     */
    public PreparedStatementWrapper() {
    }

    public PreparedStatementWrapper(PooledConnectionHandle handle, PreparedStatement statement) {
        init(handle, statement);
    }

    /**
     * Binds this wrapper to its handle and physical statement; the superclass gets the same object
     * that prepared then holds, so both refer to one physical statement.
     */
    public void init(PooledConnectionHandle handle, PreparedStatement statement) {
        super.init(handle, statement);
        // Kept with its PreparedStatement type so the setters and execute methods below can call
        // it; without this assignment every lambda below would dereference null.
        this.prepared = statement;
    }

    /**
     * The batch of parameter sets lives on the physical statement, not in this wrapper, so
     * clearBatch or executeBatch must reach that same statement.
     */
    public void addBatch() throws SQLException {
        run(() -> prepared.addBatch());
    }

    /**
     * Clears the values held by the physical statement; the wrapper keeps no copy of them.
     */
    public void clearParameters() throws SQLException {
        run(() -> prepared.clearParameters());
    }

    /**
     * The boolean comes straight from the physical statement; no result set is fetched or wrapped
     * here.
     */
    public boolean execute() throws SQLException {
        return call(() -> prepared.execute());
    }

    /**
     * Forwarded explicitly because the default executeLargeUpdate of the
     * java.sql.PreparedStatement interface throws UnsupportedOperationException; this way the
     * physical driver's implementation answers.
     */
    public long executeLargeUpdate() throws SQLException {
        return call(() -> prepared.executeLargeUpdate());
    }

    public ResultSet executeQuery() throws SQLException {
        // The physical result set is wrapped inside the same lambda, so a failure while wrapping
        // goes through call on the same path as a failure of the query itself.
        return call(() -> wrap(prepared.executeQuery()));
    }

    public int executeUpdate() throws SQLException {
        return call(() -> prepared.executeUpdate());
    }

    /**
     * ResultSetMetaData is returned unwrapped, unlike the result set of executeQuery.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return call(() -> prepared.getMetaData());
    }

    /**
     * Parameter metadata also comes back as the physical statement returns it.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return call(() -> prepared.getParameterMetaData());
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        run(() -> prepared.setArray(parameterIndex, x));
    }

    /**
     * The int length stays an int inside the lambda, so the physical driver's int overload is
     * chosen; the next method reaches the long overload with its long length.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        run(() -> prepared.setAsciiStream(parameterIndex, x, length));
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        run(() -> prepared.setAsciiStream(parameterIndex, x, length));
    }

    /**
     * The stream is handed on without being read or buffered here; when and how it is consumed is
     * up to the physical driver.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        run(() -> prepared.setAsciiStream(parameterIndex, x));
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        run(() -> prepared.setBigDecimal(parameterIndex, x));
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        run(() -> prepared.setBinaryStream(parameterIndex, x, length));
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        run(() -> prepared.setBinaryStream(parameterIndex, x, length));
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        run(() -> prepared.setBinaryStream(parameterIndex, x));
    }

    /**
     * Same pattern as the stream setters above: the InputStream and length pass through unchanged
     * to the physical setBlob.
     */
    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        run(() -> prepared.setBlob(parameterIndex, x, length));
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        run(() -> prepared.setBlob(parameterIndex, x));
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        run(() -> prepared.setBlob(parameterIndex, x));
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        run(() -> prepared.setBoolean(parameterIndex, x));
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        run(() -> prepared.setByte(parameterIndex, x));
    }

    /**
     * The byte array is passed by reference, not copied, so the caller should not change it before
     * the physical driver has used it.
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        run(() -> prepared.setBytes(parameterIndex, x));
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        run(() -> prepared.setCharacterStream(parameterIndex, x, length));
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        run(() -> prepared.setCharacterStream(parameterIndex, x, length));
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        run(() -> prepared.setCharacterStream(parameterIndex, x));
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        run(() -> prepared.setClob(parameterIndex, x, length));
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        run(() -> prepared.setClob(parameterIndex, x));
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        run(() -> prepared.setClob(parameterIndex, x));
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        run(() -> prepared.setDate(parameterIndex, x, cal));
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        run(() -> prepared.setDate(parameterIndex, x));
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        run(() -> prepared.setDouble(parameterIndex, x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        run(() -> prepared.setFloat(parameterIndex, x));
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        run(() -> prepared.setInt(parameterIndex, x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        run(() -> prepared.setLong(parameterIndex, x));
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        run(() -> prepared.setNCharacterStream(parameterIndex, x, length));
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        run(() -> prepared.setNCharacterStream(parameterIndex, x));
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        run(() -> prepared.setNClob(parameterIndex, x, length));
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        run(() -> prepared.setNClob(parameterIndex, x));
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        run(() -> prepared.setNClob(parameterIndex, x));
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        run(() -> prepared.setNString(parameterIndex, x));
    }

    /**
     * The typeName form is kept distinct from the two-argument setNull so the physical driver
     * receives the type name when one is given.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        run(() -> prepared.setNull(parameterIndex, sqlType, typeName));
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        run(() -> prepared.setNull(parameterIndex, sqlType));
    }

    /**
     * scaleOrLength and targetSqlType are not checked here; an invalid combination is rejected, if
     * at all, by the physical statement.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        run(() -> prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength));
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        run(() -> prepared.setObject(parameterIndex, x, targetSqlType));
    }

    /**
     * Forwarded explicitly because the interface defaults for the SQLType forms of setObject throw
     * SQLFeatureNotSupportedException; without these overrides the physical driver's support would
     * never be reached.
     */
    public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        run(() -> prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength));
    }

    public void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
        run(() -> prepared.setObject(parameterIndex, x, targetSqlType));
    }

    /**
     * Without a target type the physical driver picks the SQL type from the Java class of x.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        run(() -> prepared.setObject(parameterIndex, x));
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        run(() -> prepared.setRef(parameterIndex, x));
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        run(() -> prepared.setRowId(parameterIndex, x));
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        run(() -> prepared.setSQLXML(parameterIndex, x));
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        run(() -> prepared.setShort(parameterIndex, x));
    }

    /**
     * A null string is passed on as null; the wrapper does not turn it into setNull.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        run(() -> prepared.setString(parameterIndex, x));
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        run(() -> prepared.setTime(parameterIndex, x, cal));
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        run(() -> prepared.setTime(parameterIndex, x));
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        run(() -> prepared.setTimestamp(parameterIndex, x, cal));
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        run(() -> prepared.setTimestamp(parameterIndex, x));
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        run(() -> prepared.setURL(parameterIndex, x));
    }

    /**
     * Deprecated in java.sql and still forwarded as is; whether it works is up to the physical
     * driver.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        run(() -> prepared.setUnicodeStream(parameterIndex, x, length));
    }
}
