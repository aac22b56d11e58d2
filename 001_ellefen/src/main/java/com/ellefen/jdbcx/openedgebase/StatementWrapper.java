package com.ellefen.jdbcx.openedgebase;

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
        checkOpen();
        try {
            delegate.addBatch(sql);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void cancel() throws SQLException {
        checkOpen();
        try {
            delegate.cancel();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void clearBatch() throws SQLException {
        checkOpen();
        try {
            delegate.clearBatch();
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

    public void closeOnCompletion() throws SQLException {
        checkOpen();
        try {
            delegate.closeOnCompletion();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String enquoteIdentifier(String identifier, boolean alwaysQuote) throws SQLException {
        checkOpen();
        try {
            return delegate.enquoteIdentifier(identifier, alwaysQuote);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String enquoteLiteral(String val) throws SQLException {
        checkOpen();
        try {
            return delegate.enquoteLiteral(val);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public String enquoteNCharLiteral(String val) throws SQLException {
        checkOpen();
        try {
            return delegate.enquoteNCharLiteral(val);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        try {
            return delegate.execute(sql, columnIndexes);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        try {
            return delegate.execute(sql, columnNames);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        try {
            return delegate.execute(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean execute(String sql) throws SQLException {
        checkOpen();
        try {
            return delegate.execute(sql);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {
            return delegate.executeBatch();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long[] executeLargeBatch() throws SQLException {
        checkOpen();
        try {
            return delegate.executeLargeBatch();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        try {
            return delegate.executeLargeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        try {
            return delegate.executeLargeUpdate(sql, columnNames);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        try {
            return delegate.executeLargeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long executeLargeUpdate(String sql) throws SQLException {
        checkOpen();
        try {
            return delegate.executeLargeUpdate(sql);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        try {
            return wrap(delegate.executeQuery(sql));
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        try {
            return delegate.executeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        try {
            return delegate.executeUpdate(sql, columnNames);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        try {
            return delegate.executeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        try {
            return delegate.executeUpdate(sql);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public Connection getConnection() throws SQLException {
        checkOpen();
        return handle;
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

    public ResultSet getGeneratedKeys() throws SQLException {
        checkOpen();
        try {
            return wrap(delegate.getGeneratedKeys());
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long getLargeMaxRows() throws SQLException {
        checkOpen();
        try {
            return delegate.getLargeMaxRows();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public long getLargeUpdateCount() throws SQLException {
        checkOpen();
        try {
            return delegate.getLargeUpdateCount();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getMaxFieldSize() throws SQLException {
        checkOpen();
        try {
            return delegate.getMaxFieldSize();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getMaxRows() throws SQLException {
        checkOpen();
        try {
            return delegate.getMaxRows();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getMoreResults() throws SQLException {
        checkOpen();
        try {
            return delegate.getMoreResults();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean getMoreResults(int current) throws SQLException {
        checkOpen();
        try {
            return delegate.getMoreResults(current);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getQueryTimeout() throws SQLException {
        checkOpen();
        try {
            return delegate.getQueryTimeout();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        checkOpen();
        try {
            return wrap(delegate.getResultSet());
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        checkOpen();
        try {
            return delegate.getResultSetConcurrency();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getResultSetHoldability() throws SQLException {
        checkOpen();
        try {
            return delegate.getResultSetHoldability();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getResultSetType() throws SQLException {
        checkOpen();
        try {
            return delegate.getResultSetType();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public int getUpdateCount() throws SQLException {
        checkOpen();
        try {
            return delegate.getUpdateCount();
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

    public boolean isCloseOnCompletion() throws SQLException {
        checkOpen();
        try {
            return delegate.isCloseOnCompletion();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isPoolable() throws SQLException {
        checkOpen();
        try {
            return delegate.isPoolable();
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public boolean isSimpleIdentifier(String identifier) throws SQLException {
        checkOpen();
        try {
            return delegate.isSimpleIdentifier(identifier);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setCursorName(String name) throws SQLException {
        checkOpen();
        try {
            delegate.setCursorName(name);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        checkOpen();
        try {
            delegate.setEscapeProcessing(enable);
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

    public void setLargeMaxRows(long max) throws SQLException {
        checkOpen();
        try {
            delegate.setLargeMaxRows(max);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        checkOpen();
        try {
            delegate.setMaxFieldSize(max);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        try {
            delegate.setMaxRows(max);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
        try {
            delegate.setPoolable(poolable);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        checkOpen();
        try {
            delegate.setQueryTimeout(seconds);
        } catch (SQLException e) {
            throw handleError(e);
        }
    }
}
