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
    private static String footprint = "$Revision: #1 $";

    /** The physical prepared statement. */
    PreparedStatement prepared;

    public PreparedStatementWrapper() {
    }

    public PreparedStatementWrapper(PooledConnectionHandle handle, PreparedStatement statement) {
        init(handle, statement);
    }

    public void init(PooledConnectionHandle handle, PreparedStatement statement) {
        super.init(handle, statement);
        this.prepared = statement;
    }

    public void addBatch() throws SQLException {
        checkOpen();
        try {
            prepared.addBatch();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void clearParameters() throws SQLException {
        checkOpen();
        try {
            prepared.clearParameters();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean execute() throws SQLException {
        checkOpen();
        try {
            return prepared.execute();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long executeLargeUpdate() throws SQLException {
        checkOpen();
        try {
            return prepared.executeLargeUpdate();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        try {
            return wrap(prepared.executeQuery());
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int executeUpdate() throws SQLException {
        checkOpen();
        try {
            return prepared.executeUpdate();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        try {
            return prepared.getMetaData();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        checkOpen();
        try {
            return prepared.getParameterMetaData();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
        checkOpen();
        try {
            prepared.setArray(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            prepared.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setAsciiStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        checkOpen();
        try {
            prepared.setAsciiStream(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        checkOpen();
        try {
            prepared.setBigDecimal(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            prepared.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setBinaryStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        checkOpen();
        try {
            prepared.setBinaryStream(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setBlob(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        checkOpen();
        try {
            prepared.setBlob(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        checkOpen();
        try {
            prepared.setBlob(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        checkOpen();
        try {
            prepared.setBoolean(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        checkOpen();
        try {
            prepared.setByte(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        checkOpen();
        try {
            prepared.setBytes(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
        checkOpen();
        try {
            prepared.setCharacterStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setCharacterStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            prepared.setCharacterStream(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setClob(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            prepared.setClob(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
        checkOpen();
        try {
            prepared.setClob(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        checkOpen();
        try {
            prepared.setDate(parameterIndex, x, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        checkOpen();
        try {
            prepared.setDate(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        checkOpen();
        try {
            prepared.setDouble(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        checkOpen();
        try {
            prepared.setFloat(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        checkOpen();
        try {
            prepared.setInt(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        checkOpen();
        try {
            prepared.setLong(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setNCharacterStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            prepared.setNCharacterStream(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        checkOpen();
        try {
            prepared.setNClob(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        checkOpen();
        try {
            prepared.setNClob(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        checkOpen();
        try {
            prepared.setNClob(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        checkOpen();
        try {
            prepared.setNString(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        checkOpen();
        try {
            prepared.setNull(parameterIndex, sqlType, typeName);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        checkOpen();
        try {
            prepared.setNull(parameterIndex, sqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        checkOpen();
        try {
            prepared.setObject(parameterIndex, x, targetSqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException {
        checkOpen();
        try {
            prepared.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException {
        checkOpen();
        try {
            prepared.setObject(parameterIndex, x, targetSqlType);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setObject(int parameterIndex, Object x) throws SQLException {
        checkOpen();
        try {
            prepared.setObject(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
        checkOpen();
        try {
            prepared.setRef(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        checkOpen();
        try {
            prepared.setRowId(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
        checkOpen();
        try {
            prepared.setSQLXML(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        checkOpen();
        try {
            prepared.setShort(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        checkOpen();
        try {
            prepared.setString(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        checkOpen();
        try {
            prepared.setTime(parameterIndex, x, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        checkOpen();
        try {
            prepared.setTime(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        checkOpen();
        try {
            prepared.setTimestamp(parameterIndex, x, cal);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        checkOpen();
        try {
            prepared.setTimestamp(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        checkOpen();
        try {
            prepared.setURL(parameterIndex, x);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        checkOpen();
        try {
            prepared.setUnicodeStream(parameterIndex, x, length);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }
}
