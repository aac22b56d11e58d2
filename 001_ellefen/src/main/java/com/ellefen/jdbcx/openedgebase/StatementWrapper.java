package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.ConnectionWrapper.SqlCall;
import com.ellefen.jdbc.openedgebase.ConnectionWrapper.SqlRun;
import com.ellefen.jdbc.openedgebase.DriverUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The java.sql.Statement a logical connection (PooledConnectionHandle) hands out. Calls go to the
 * physical statement; result sets come back wrapped, getConnection returns the handle, and
 * every SQLException is reported to the pooled connection (statement and connection events).
 * close() lets the pooled connection close the physical statement.
 */
public class StatementWrapper implements Statement {
    private static String footprint = "$Revision: #1 $";

    /** The logical connection this statement was made through. */
    PooledConnectionHandle handle;

    /** The physical statement. */
    Statement delegate;

    private volatile boolean closed;

    /** The wrapper of the result set handed out last. */
    private ResultSetWrapper currentResultSet;

    public StatementWrapper() {
    }

    public StatementWrapper(PooledConnectionHandle handle, Statement statement) {
        init(handle, statement);
    }

    public void init(PooledConnectionHandle handle, Statement statement) {
        this.handle = handle;
        this.delegate = statement;
        this.closed = false;
        this.currentResultSet = null;
    }

    /**
     * Throws if this statement or its logical connection is closed.
     */
    protected void checkOpen() throws SQLException {
        if (closed)
            throw handle.errors.createError(6009);
        handle.checkOpen();
    }

    protected SQLException handleError(SQLException e) {
        return handle.statementError(this, e);
    }

    /**
     * Passes a call on: checkOpen first, and each SQLException goes through handleError.
     */
    final <T> T call(SqlCall<T> c) throws SQLException {
        checkOpen();
        try {
            return c.call();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    final void run(SqlRun r) throws SQLException {
        call(() -> {
            r.run();
            return null;
        });
    }

    /**
     * Wraps a result set of this statement; the same result set gets the same wrapper.
     */
    ResultSet wrap(ResultSet resultSet) throws SQLException {
        if (resultSet == null)
            return null;
        ResultSetWrapper current = currentResultSet;
        if (current != null && current.delegate == resultSet)
            return current;
        ResultSetWrapper wrapper = DriverUtils.creator.createResultSetHelper(this, resultSet, handle);
        if (wrapper == null)
            throw handle.errors.createError(6137, new String[] { "ResultSet" });
        currentResultSet = wrapper;
        return wrapper;
    }

    /**
     * Closes the physical statement (the pooled connection calls this).
     */
    void closeDelegate() throws SQLException {
        closed = true;
        currentResultSet = null;
        delegate.close();
    }

    public void close() throws SQLException {
        if (closed)
            return;
        handle.closeStatement(this);
    }

    public boolean isClosed() throws SQLException {
        return closed || delegate.isClosed();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return delegate.unwrap(iface);
    }

    public void addBatch(String sql) throws SQLException {
        run(() -> delegate.addBatch(sql));
    }

    public void cancel() throws SQLException {
        run(() -> delegate.cancel());
    }

    public void clearBatch() throws SQLException {
        run(() -> delegate.clearBatch());
    }

    public void clearWarnings() throws SQLException {
        run(() -> delegate.clearWarnings());
    }

    public void closeOnCompletion() throws SQLException {
        run(() -> delegate.closeOnCompletion());
    }

    public String enquoteIdentifier(String identifier, boolean alwaysQuote) throws SQLException {
        return call(() -> delegate.enquoteIdentifier(identifier, alwaysQuote));
    }

    public String enquoteLiteral(String val) throws SQLException {
        return call(() -> delegate.enquoteLiteral(val));
    }

    public String enquoteNCharLiteral(String val) throws SQLException {
        return call(() -> delegate.enquoteNCharLiteral(val));
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return call(() -> delegate.execute(sql, columnIndexes));
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return call(() -> delegate.execute(sql, columnNames));
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return call(() -> delegate.execute(sql, autoGeneratedKeys));
    }

    public boolean execute(String sql) throws SQLException {
        return call(() -> delegate.execute(sql));
    }

    public int[] executeBatch() throws SQLException {
        return call(() -> delegate.executeBatch());
    }

    public long[] executeLargeBatch() throws SQLException {
        return call(() -> delegate.executeLargeBatch());
    }

    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return call(() -> delegate.executeLargeUpdate(sql, columnIndexes));
    }

    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
        return call(() -> delegate.executeLargeUpdate(sql, columnNames));
    }

    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return call(() -> delegate.executeLargeUpdate(sql, autoGeneratedKeys));
    }

    public long executeLargeUpdate(String sql) throws SQLException {
        return call(() -> delegate.executeLargeUpdate(sql));
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        return call(() -> wrap(delegate.executeQuery(sql)));
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return call(() -> delegate.executeUpdate(sql, columnIndexes));
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return call(() -> delegate.executeUpdate(sql, columnNames));
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return call(() -> delegate.executeUpdate(sql, autoGeneratedKeys));
    }

    public int executeUpdate(String sql) throws SQLException {
        return call(() -> delegate.executeUpdate(sql));
    }

    public Connection getConnection() throws SQLException {
        checkOpen();
        return handle;
    }

    public int getFetchDirection() throws SQLException {
        return call(() -> delegate.getFetchDirection());
    }

    public int getFetchSize() throws SQLException {
        return call(() -> delegate.getFetchSize());
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        return call(() -> wrap(delegate.getGeneratedKeys()));
    }

    public long getLargeMaxRows() throws SQLException {
        return call(() -> delegate.getLargeMaxRows());
    }

    public long getLargeUpdateCount() throws SQLException {
        return call(() -> delegate.getLargeUpdateCount());
    }

    public int getMaxFieldSize() throws SQLException {
        return call(() -> delegate.getMaxFieldSize());
    }

    public int getMaxRows() throws SQLException {
        return call(() -> delegate.getMaxRows());
    }

    public boolean getMoreResults() throws SQLException {
        return call(() -> delegate.getMoreResults());
    }

    public boolean getMoreResults(int current) throws SQLException {
        return call(() -> delegate.getMoreResults(current));
    }

    public int getQueryTimeout() throws SQLException {
        return call(() -> delegate.getQueryTimeout());
    }

    public ResultSet getResultSet() throws SQLException {
        return call(() -> wrap(delegate.getResultSet()));
    }

    public int getResultSetConcurrency() throws SQLException {
        return call(() -> delegate.getResultSetConcurrency());
    }

    public int getResultSetHoldability() throws SQLException {
        return call(() -> delegate.getResultSetHoldability());
    }

    public int getResultSetType() throws SQLException {
        return call(() -> delegate.getResultSetType());
    }

    public int getUpdateCount() throws SQLException {
        return call(() -> delegate.getUpdateCount());
    }

    public SQLWarning getWarnings() throws SQLException {
        return call(() -> delegate.getWarnings());
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return call(() -> delegate.isCloseOnCompletion());
    }

    public boolean isPoolable() throws SQLException {
        return call(() -> delegate.isPoolable());
    }

    public boolean isSimpleIdentifier(String identifier) throws SQLException {
        return call(() -> delegate.isSimpleIdentifier(identifier));
    }

    public void setCursorName(String name) throws SQLException {
        run(() -> delegate.setCursorName(name));
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        run(() -> delegate.setEscapeProcessing(enable));
    }

    public void setFetchDirection(int direction) throws SQLException {
        run(() -> delegate.setFetchDirection(direction));
    }

    public void setFetchSize(int rows) throws SQLException {
        run(() -> delegate.setFetchSize(rows));
    }

    public void setLargeMaxRows(long max) throws SQLException {
        run(() -> delegate.setLargeMaxRows(max));
    }

    public void setMaxFieldSize(int max) throws SQLException {
        run(() -> delegate.setMaxFieldSize(max));
    }

    public void setMaxRows(int max) throws SQLException {
        run(() -> delegate.setMaxRows(max));
    }

    public void setPoolable(boolean poolable) throws SQLException {
        run(() -> delegate.setPoolable(poolable));
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        run(() -> delegate.setQueryTimeout(seconds));
    }
}
