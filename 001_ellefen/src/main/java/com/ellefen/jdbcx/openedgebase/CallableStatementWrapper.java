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

    public CallableStatementWrapper() {
    }

    public CallableStatementWrapper(PooledConnectionHandle handle, CallableStatement statement) {
        init(handle, statement);
    }

    public void init(PooledConnectionHandle handle, CallableStatement statement) {
        super.init(handle, statement);
        this.callable = statement;
    }

    public Array getArray(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getArray(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Array getArray(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getArray(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getBigDecimal(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        checkOpen();
        try {
            return callable.getBigDecimal(parameterIndex, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getBigDecimal(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Blob getBlob(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getBlob(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getBlob(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getBoolean(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getBoolean(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte getByte(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getByte(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte getByte(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getByte(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getBytes(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getBytes(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getCharacterStream(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getCharacterStream(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Clob getClob(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getClob(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getClob(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return callable.getDate(parameterName, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getDate(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return callable.getDate(parameterIndex, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Date getDate(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getDate(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public double getDouble(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getDouble(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getDouble(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public float getFloat(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getFloat(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public float getFloat(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getFloat(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getInt(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getInt(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getInt(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getInt(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long getLong(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getLong(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long getLong(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getLong(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getNCharacterStream(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getNCharacterStream(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public NClob getNClob(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getNClob(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getNClob(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getNString(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getNString(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getNString(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getNString(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
        checkOpen();
        try {
            return callable.getObject(parameterName, type);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        try {
            return callable.getObject(parameterName, map);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getObject(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
        checkOpen();
        try {
            return callable.getObject(parameterIndex, type);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        try {
            return callable.getObject(parameterIndex, map);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Object getObject(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getObject(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Ref getRef(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getRef(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Ref getRef(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getRef(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public RowId getRowId(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getRowId(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getRowId(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getSQLXML(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getSQLXML(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public short getShort(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getShort(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getShort(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getString(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getString(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getString(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getString(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return callable.getTime(parameterName, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getTime(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return callable.getTime(parameterIndex, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Time getTime(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getTime(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return callable.getTimestamp(parameterName, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getTimestamp(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        checkOpen();
        try {
            return callable.getTimestamp(parameterIndex, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getTimestamp(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public URL getURL(String parameterName) throws SQLException {
        checkOpen();
        try {
            return callable.getURL(parameterName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public URL getURL(int parameterIndex) throws SQLException {
        checkOpen();
        try {
            return callable.getURL(parameterIndex);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterName, sqlType, typeName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterName, sqlType, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterName, sqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterName, sqlType, typeName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterName, sqlType, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterName, sqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterIndex, sqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterIndex, sqlType, scale);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException {
        checkOpen();
        try {
            callable.registerOutParameter(parameterIndex, sqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            callable.setAsciiStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setAsciiStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        checkOpen();
        try {
            callable.setAsciiStream(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        checkOpen();
        try {
            callable.setBigDecimal(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            callable.setBinaryStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setBinaryStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        checkOpen();
        try {
            callable.setBinaryStream(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBlob(String parameterName, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setBlob(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBlob(String parameterName, InputStream x) throws SQLException {
        checkOpen();
        try {
            callable.setBlob(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        checkOpen();
        try {
            callable.setBlob(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        checkOpen();
        try {
            callable.setBoolean(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        checkOpen();
        try {
            callable.setByte(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        checkOpen();
        try {
            callable.setBytes(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCharacterStream(String parameterName, Reader x, int length) throws SQLException {
        checkOpen();
        try {
            callable.setCharacterStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setCharacterStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCharacterStream(String parameterName, Reader x) throws SQLException {
        checkOpen();
        try {
            callable.setCharacterStream(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClob(String parameterName, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setClob(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClob(String parameterName, Reader x) throws SQLException {
        checkOpen();
        try {
            callable.setClob(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        checkOpen();
        try {
            callable.setClob(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        checkOpen();
        try {
            callable.setDate(parameterName, x, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        checkOpen();
        try {
            callable.setDate(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        checkOpen();
        try {
            callable.setDouble(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        checkOpen();
        try {
            callable.setFloat(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setInt(String parameterName, int x) throws SQLException {
        checkOpen();
        try {
            callable.setInt(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setLong(String parameterName, long x) throws SQLException {
        checkOpen();
        try {
            callable.setLong(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setNCharacterStream(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNCharacterStream(String parameterName, Reader x) throws SQLException {
        checkOpen();
        try {
            callable.setNCharacterStream(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            callable.setNClob(parameterName, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNClob(String parameterName, Reader x) throws SQLException {
        checkOpen();
        try {
            callable.setNClob(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNClob(String parameterName, NClob x) throws SQLException {
        checkOpen();
        try {
            callable.setNClob(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNString(String parameterName, String x) throws SQLException {
        checkOpen();
        try {
            callable.setNString(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        checkOpen();
        try {
            callable.setNull(parameterName, sqlType, typeName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        checkOpen();
        try {
            callable.setNull(parameterName, sqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            callable.setObject(parameterName, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        checkOpen();
        try {
            callable.setObject(parameterName, x, targetSqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(String parameterName, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            callable.setObject(parameterName, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException {
        checkOpen();
        try {
            callable.setObject(parameterName, x, targetSqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        checkOpen();
        try {
            callable.setObject(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setRowId(String parameterName, RowId x) throws SQLException {
        checkOpen();
        try {
            callable.setRowId(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
        checkOpen();
        try {
            callable.setSQLXML(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setShort(String parameterName, short x) throws SQLException {
        checkOpen();
        try {
            callable.setShort(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setString(String parameterName, String x) throws SQLException {
        checkOpen();
        try {
            callable.setString(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        checkOpen();
        try {
            callable.setTime(parameterName, x, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        checkOpen();
        try {
            callable.setTime(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        checkOpen();
        try {
            callable.setTimestamp(parameterName, x, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        checkOpen();
        try {
            callable.setTimestamp(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setURL(String parameterName, URL x) throws SQLException {
        checkOpen();
        try {
            callable.setURL(parameterName, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean wasNull() throws SQLException {
        checkOpen();
        try {
            return callable.wasNull();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }
}
