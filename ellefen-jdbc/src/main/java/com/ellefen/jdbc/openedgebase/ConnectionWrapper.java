/*
 * Presents one connection as another by forwarding every java.sql.Connection method to the
 * connection held in wrapped. Most methods hand their work to run (no result) or call (with a
 * result), inherited from DelegatingWrapper. Calls that create statements or metadata also pass
 * the new object through the matching wrap overload before returning it. A subclass changes
 * behaviour by overriding checkOpen, handleError and the wrap overloads, not the forwarding
 * methods. The wrapped connection is set by the constructor or by init, and must be set before any
 * other method is used.
 */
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
public class ConnectionWrapper extends DelegatingWrapper implements Connection {
    private static String footprint = "$Revision: #1 $";

    /** The connection the calls go to. */
    protected Connection wrapped;

    /**
     * Leaves wrapped null, so init must run before any other method; until then every forwarding
     * method fails with a NullPointerException.
     */
    public ConnectionWrapper() {
    }

    public ConnectionWrapper(Connection wrappedCon) {
        init(wrappedCon);
    }

    /**
     * Assigns without any check, so a null argument or a later second call simply replaces the
     * target that every following call goes to.
     */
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
        // By default the exception is passed on unchanged, so a plain ConnectionWrapper reports
        // the same exceptions as the wrapped connection.
        return e;
    }

    /**
     * Java picks the overload from the static type of the argument, so createStatement reaches
     * this one, prepareStatement the PreparedStatement one and prepareCall the CallableStatement
     * one. A subclass that overrides only this overload will not see prepared or callable
     * statements, even though they are Statements too.
     */
    protected Statement wrap(Statement statement) throws SQLException {
        return statement;
    }

    /**
     * Used by every prepareStatement variant; the default returns the wrapped connection's
     * statement itself.
     */
    protected PreparedStatement wrap(PreparedStatement statement) throws SQLException {
        return statement;
    }

    /**
     * Used by the three prepareCall variants.
     */
    protected CallableStatement wrap(CallableStatement statement) throws SQLException {
        return statement;
    }

    /**
     * Used only by getMetaData; the default hands out the wrapped connection's metadata unchanged.
     */
    protected DatabaseMetaData wrap(DatabaseMetaData metaData) throws SQLException {
        return metaData;
    }

    /**
     * close, isClosed and isValid call the wrapped connection directly instead of going through
     * run or call, so whatever those two apply does not happen for these three methods.
     */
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
        // For example, isWrapperFor(Connection.class) is true from this instance alone; for any
        // other interface the answer comes from the wrapped connection.
        return iface.isInstance(this) || wrapped.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap(Connection.class) therefore returns this wrapper, not the inner connection,
        // because the instance check comes first; only interfaces this class does not implement
        // are asked of the wrapped connection.
        if (iface.isInstance(this))
            return iface.cast(this);
        return wrapped.unwrap(iface);
    }

    public void abort(Executor executor) throws SQLException {
        // run takes a lambda with no result and call one with a result; the lambda reads wrapped
        // when it runs, not when it is created.
        run(() -> wrapped.abort(executor));
    }

    public void beginRequest() throws SQLException {
        run(() -> wrapped.beginRequest());
    }

    public void clearWarnings() throws SQLException {
        run(() -> wrapped.clearWarnings());
    }

    public void commit() throws SQLException {
        run(() -> wrapped.commit());
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // Arrays, LOBs, structs, savepoints and warnings come back from the wrapped connection
        // without any wrap step.
        return call(() -> wrapped.createArrayOf(typeName, elements));
    }

    public Blob createBlob() throws SQLException {
        return call(() -> wrapped.createBlob());
    }

    public Clob createClob() throws SQLException {
        return call(() -> wrapped.createClob());
    }

    public NClob createNClob() throws SQLException {
        return call(() -> wrapped.createNClob());
    }

    public SQLXML createSQLXML() throws SQLException {
        return call(() -> wrapped.createSQLXML());
    }

    public Statement createStatement() throws SQLException {
        // wrap runs inside the same lambda as the wrapped call, so an SQLException thrown by a
        // wrap override leaves call the same way as one thrown by the wrapped connection.
        return call(() -> wrap(wrapped.createStatement()));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return call(() -> wrap(wrapped.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability)));
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return call(() -> wrap(wrapped.createStatement(resultSetType, resultSetConcurrency)));
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return call(() -> wrapped.createStruct(typeName, attributes));
    }

    public void endRequest() throws SQLException {
        run(() -> wrapped.endRequest());
    }

    public boolean getAutoCommit() throws SQLException {
        return call(() -> wrapped.getAutoCommit());
    }

    public String getCatalog() throws SQLException {
        return call(() -> wrapped.getCatalog());
    }

    public Properties getClientInfo() throws SQLException {
        return call(() -> wrapped.getClientInfo());
    }

    public String getClientInfo(String name) throws SQLException {
        return call(() -> wrapped.getClientInfo(name));
    }

    public int getHoldability() throws SQLException {
        return call(() -> wrapped.getHoldability());
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        // Here the DatabaseMetaData overload of wrap is chosen, so a subclass can make
        // getConnection on the metadata lead back to the wrapper.
        return call(() -> wrap(wrapped.getMetaData()));
    }

    public int getNetworkTimeout() throws SQLException {
        return call(() -> wrapped.getNetworkTimeout());
    }

    public String getSchema() throws SQLException {
        return call(() -> wrapped.getSchema());
    }

    public int getTransactionIsolation() throws SQLException {
        return call(() -> wrapped.getTransactionIsolation());
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return call(() -> wrapped.getTypeMap());
    }

    public SQLWarning getWarnings() throws SQLException {
        return call(() -> wrapped.getWarnings());
    }

    public boolean isReadOnly() throws SQLException {
        return call(() -> wrapped.isReadOnly());
    }

    public String nativeSQL(String sql) throws SQLException {
        return call(() -> wrapped.nativeSQL(sql));
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // The result has the static type CallableStatement, so the CallableStatement overload of
        // wrap applies to all three prepareCall variants.
        return call(() -> wrap(wrapped.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability)));
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return call(() -> wrap(wrapped.prepareCall(sql, resultSetType, resultSetConcurrency)));
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return call(() -> wrap(wrapped.prepareCall(sql)));
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        // Both the column-index and column-name forms go through the PreparedStatement overload of
        // wrap, like the other prepareStatement variants.
        return call(() -> wrap(wrapped.prepareStatement(sql, columnIndexes)));
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return call(() -> wrap(wrapped.prepareStatement(sql, columnNames)));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return call(() -> wrap(wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability)));
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return call(() -> wrap(wrapped.prepareStatement(sql, resultSetType, resultSetConcurrency)));
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return call(() -> wrap(wrapped.prepareStatement(sql, autoGeneratedKeys)));
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return call(() -> wrap(wrapped.prepareStatement(sql)));
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        run(() -> wrapped.releaseSavepoint(savepoint));
    }

    public void rollback() throws SQLException {
        run(() -> wrapped.rollback());
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        run(() -> wrapped.rollback(savepoint));
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        run(() -> wrapped.setAutoCommit(autoCommit));
    }

    public void setCatalog(String catalog) throws SQLException {
        run(() -> wrapped.setCatalog(catalog));
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The throws clause allows only SQLClientInfoException, so the call goes straight to the
        // wrapped connection; an SQLException returned by handleError would not fit this method's
        // throws clause.
        wrapped.setClientInfo(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        wrapped.setClientInfo(properties);
    }

    public void setHoldability(int holdability) throws SQLException {
        run(() -> wrapped.setHoldability(holdability));
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        run(() -> wrapped.setNetworkTimeout(executor, milliseconds));
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        run(() -> wrapped.setReadOnly(readOnly));
    }

    public Savepoint setSavepoint() throws SQLException {
        // The Savepoint is returned as is, so when a caller later passes it to rollback or
        // releaseSavepoint the wrapped connection gets back its own object.
        return call(() -> wrapped.setSavepoint());
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        return call(() -> wrapped.setSavepoint(name));
    }

    public void setSchema(String schema) throws SQLException {
        run(() -> wrapped.setSchema(schema));
    }

    public void setShardingKey(ShardingKey shardingKey, ShardingKey superShardingKey) throws SQLException {
        run(() -> wrapped.setShardingKey(shardingKey, superShardingKey));
    }

    public void setShardingKey(ShardingKey shardingKey) throws SQLException {
        run(() -> wrapped.setShardingKey(shardingKey));
    }

    /**
     * The boolean comes from the wrapped connection unchanged.
     */
    public boolean setShardingKeyIfValid(ShardingKey shardingKey, int timeout) throws SQLException {
        return call(() -> wrapped.setShardingKeyIfValid(shardingKey, timeout));
    }

    public boolean setShardingKeyIfValid(ShardingKey shardingKey, ShardingKey superShardingKey, int timeout) throws SQLException {
        return call(() -> wrapped.setShardingKeyIfValid(shardingKey, superShardingKey, timeout));
    }

    public void setTransactionIsolation(int level) throws SQLException {
        run(() -> wrapped.setTransactionIsolation(level));
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        // The map is passed to the wrapped connection without any copy made here.
        run(() -> wrapped.setTypeMap(map));
    }
}
