package com.ellefen.jdbc.openedgebase;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.ShardingKey;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A java.sql.Connection that passes every call on to another connection. The hooks checkOpen,
 * handleError and wrap let a subclass (the pooled connection handle) refuse calls once it is
 * closed, look at every SQLException, and wrap the statements and metadata it hands out.
 */
public class ConnectionWrapper implements Connection {
    private static String footprint = "$Revision: #1 $";

    /** The connection the calls go to. */
    protected Connection wrapped;

    public ConnectionWrapper() {
    }

    public ConnectionWrapper(Connection wrappedCon) {
        init(wrappedCon);
    }

    public void init(Connection wrappedCon) {
        this.wrapped = wrappedCon;
    }

    /**
     * Called before each call is passed on; throws if this connection may not be used.
     */
    protected void checkOpen() throws SQLException {
    }

    /**
     * Called with each SQLException the wrapped connection throws; returns the exception to throw.
     */
    protected SQLException handleError(SQLException e) {
        return e;
    }

    protected Statement wrap(Statement statement) throws SQLException {
        return statement;
    }

    protected PreparedStatement wrap(PreparedStatement statement) throws SQLException {
        return statement;
    }

    protected CallableStatement wrap(CallableStatement statement) throws SQLException {
        return statement;
    }

    protected DatabaseMetaData wrap(DatabaseMetaData metaData) throws SQLException {
        return metaData;
    }

    public void close() throws SQLException {
        wrapped.close();
    }

    public boolean isClosed() throws SQLException {
        return wrapped.isClosed();
    }

    public boolean isValid(int timeout) throws SQLException {
        return wrapped.isValid(timeout);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || wrapped.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return wrapped.unwrap(iface);
    }

    public void abort(Executor executor) throws SQLException {
        checkOpen();
        try {
            wrapped.abort(executor);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void beginRequest() throws SQLException {
        checkOpen();
        try {
            wrapped.beginRequest();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        try {
            wrapped.clearWarnings();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void commit() throws SQLException {
        checkOpen();
        try {
            wrapped.commit();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkOpen();
        try {
            return wrapped.createArrayOf(typeName, elements);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Blob createBlob() throws SQLException {
        checkOpen();
        try {
            return wrapped.createBlob();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Clob createClob() throws SQLException {
        checkOpen();
        try {
            return wrapped.createClob();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public NClob createNClob() throws SQLException {
        checkOpen();
        try {
            return wrapped.createNClob();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLXML createSQLXML() throws SQLException {
        checkOpen();
        try {
            return wrapped.createSQLXML();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Statement createStatement() throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.createStatement());
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.createStatement(resultSetType, resultSetConcurrency));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkOpen();
        try {
            return wrapped.createStruct(typeName, attributes);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void endRequest() throws SQLException {
        checkOpen();
        try {
            wrapped.endRequest();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();
        try {
            return wrapped.getAutoCommit();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        try {
            return wrapped.getCatalog();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        try {
            return wrapped.getClientInfo();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        try {
            return wrapped.getClientInfo(name);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        try {
            return wrapped.getHoldability();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.getMetaData());
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        try {
            return wrapped.getNetworkTimeout();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String getSchema() throws SQLException {
        checkOpen();
        try {
            return wrapped.getSchema();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getTransactionIsolation() throws SQLException {
        checkOpen();
        try {
            return wrapped.getTransactionIsolation();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkOpen();
        try {
            return wrapped.getTypeMap();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        try {
            return wrapped.getWarnings();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        try {
            return wrapped.isReadOnly();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        try {
            return wrapped.nativeSQL(sql);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareCall(sql, resultSetType, resultSetConcurrency));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareCall(sql));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareStatement(sql, columnIndexes));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareStatement(sql, columnNames));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareStatement(sql, autoGeneratedKeys));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();
        try {
            return wrap(wrapped.prepareStatement(sql));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkOpen();
        try {
            wrapped.releaseSavepoint(savepoint);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void rollback() throws SQLException {
        checkOpen();
        try {
            wrapped.rollback();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();
        try {
            wrapped.rollback(savepoint);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        try {
            wrapped.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        try {
            wrapped.setCatalog(catalog);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        wrapped.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        wrapped.setClientInfo(properties);
    }

    public void setHoldability(int holdability) throws SQLException {
        checkOpen();
        try {
            wrapped.setHoldability(holdability);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        try {
            wrapped.setNetworkTimeout(executor, milliseconds);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        try {
            wrapped.setReadOnly(readOnly);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        checkOpen();
        try {
            return wrapped.setSavepoint();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        checkOpen();
        try {
            return wrapped.setSavepoint(name);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setSchema(String schema) throws SQLException {
        checkOpen();
        try {
            wrapped.setSchema(schema);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setShardingKey(ShardingKey shardingKey, ShardingKey superShardingKey) throws SQLException {
        checkOpen();
        try {
            wrapped.setShardingKey(shardingKey, superShardingKey);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setShardingKey(ShardingKey shardingKey) throws SQLException {
        checkOpen();
        try {
            wrapped.setShardingKey(shardingKey);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean setShardingKeyIfValid(ShardingKey shardingKey, int timeout) throws SQLException {
        checkOpen();
        try {
            return wrapped.setShardingKeyIfValid(shardingKey, timeout);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean setShardingKeyIfValid(ShardingKey shardingKey, ShardingKey superShardingKey, int timeout) throws SQLException {
        checkOpen();
        try {
            return wrapped.setShardingKeyIfValid(shardingKey, superShardingKey, timeout);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        try {
            wrapped.setTransactionIsolation(level);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        try {
            wrapped.setTypeMap(map);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }
}
