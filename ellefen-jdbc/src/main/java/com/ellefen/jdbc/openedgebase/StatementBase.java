package com.ellefen.jdbc.openedgebase;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The JDBC side of every statement: the options an application sets (row limit, fetch size and
 * direction, query timeout, field size, escape processing), the warnings, the open state, the
 * current result (a result set or an update count) and the batch of SQL texts. Running SQL is left
 * to the subclasses (runSql).
 */
public abstract class StatementBase implements Statement, InternalStatement {
    private static String footprint = "$Revision: #1 $";

    /**
     * The connection that made this statement.
     */
    public BaseConnection connection;

    /**
     * The server request of this statement; made on first use.
     */
    public Request request;

    public ErrorFactory errorFactory;

    /**
     * The most rows a result set returns; 0 means no limit.
     */
    int maxRows;

    int maxFieldSize;

    int fetchSize;

    int fetchDirection = ResultSet.FETCH_FORWARD;

    int queryTimeout;

    int resultSetType;

    int resultSetConcurrency;

    boolean escapeProcessing = true;

    boolean closed;

    boolean internal;

    boolean poolable;

    boolean closeOnCompletion;

    /**
     * Set while a request of this statement runs on the server.
     */
    volatile boolean executing;

    /**
     * The statement's warnings.
     */
    ErrorHandler warnings;

    /**
     * The open result set of the last execution, if any.
     */
    OpenEdgeResultSet currentResultSet;

    /**
     * The update count of the last execution; -1 when it returned a result set or none is left.
     */
    int updateCount = -1;

    private ArrayList<String> batch;

    protected StatementBase() {
    }

    /**
     * Sets the statement up on connection; a type the cursor cannot give is replaced by what it
     * can, with a warning (a query that cannot be updated gets read-only result sets the same way).
     */
    protected void setup(BaseConnection connection, int resultSetType, int resultSetConcurrency) throws SQLException {
        this.connection = connection;
        this.errorFactory = connection.errorFactory;
        this.warnings = new ErrorHandler(errorFactory.getMessages());
        this.closed = false;

        // Both arguments are checked before any downgrade, so an invalid type is refused with 6002
        // rather than replaced.
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
            && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE)
            throw errorFactory.createError(6002, new String[] { "resultSetType" });
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY && resultSetConcurrency != ResultSet.CONCUR_UPDATABLE)
            throw errorFactory.createError(6002, new String[] { "resultSetConcurrency" });

        // Rows are copied into a temp-file cache, so a scrolling result never sees later changes.
        if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
            resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
            warnings.postWarning(6206, new String[] { "TYPE_SCROLL_INSENSITIVE" }, "01S02");
        }
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
    }

    /**
     * Runs sql; true when it produced a result set.
     */
    protected abstract boolean runSql(String sql) throws SQLException;

    // ---------------------------------------------------------------- state

    /**
     * Error 6009 once the statement or its connection is closed.
     */
    protected void checkOpen() throws SQLException {
        if (closed || liveImpl() == null)
            throw errorFactory.createError(6009);
    }

    /**
     * The connection implementation, or null when the connection is closed or its link is lost.
     */
    OpenEdgeDatabaseConnectionBase liveImpl() {
        OpenEdgeDatabaseConnectionBase impl = connection.databaseConnection;
        // A connection object with mode 1 is treated as gone, the same as a missing one.
        return (impl == null || impl.mode == 1) ? null : impl;
    }

    /**
     * This is the same test as checkOpen, answered without raising 6009, so it can be asked after
     * close.
     */
    public boolean isClosed() throws SQLException {
        return closed || liveImpl() == null;
    }

    public void markInternal() {
        internal = true;
    }

    /**
     * Closes the open result set of the last execution.
     */
    protected void closeCurrentResult() throws SQLException {
        // The field is cleared before close. If the result set reports back through
        // removeResultSet, it then finds no match, and a failing close still leaves the field
        // empty.
        OpenEdgeResultSet rs = currentResultSet;
        currentResultSet = null;
        if (rs != null)
            rs.close();
    }

    /**
     * Called by a result set of this statement when it closes.
     */
    void removeResultSet(OpenEdgeResultSet rs) {
        // Only the current result set counts; one already replaced or dropped is ignored.
        if (currentResultSet == rs) {
            currentResultSet = null;
            if (closeOnCompletion && !closed) {
                try {
                    close();
                } catch (SQLException e) {
                    // the result set's close has succeeded; the statement goes anyway
                }
            }
        }
    }

    /**
     * Closes the result set and drops the server-side statement.
     */
    public void close() throws SQLException {
        if (closed)
            return;
        // Cleared first, so removeResultSet never calls close again while this close is under way.
        closeOnCompletion = false;
        try {
            // Teardown holds the connection's lock. When the link is already gone, only local
            // state is dropped.
            synchronized (connection) {
                if (liveImpl() != null) {
                    closeCurrentResult();
                    if (request != null)
                        request.clearResult();
                }
            }
        } finally {
            // Reached even if closing the result set or the request throws, so the statement
            // always ends up closed.
            currentResultSet = null;
            request = null;
            batch = null;
            closed = true;
        }
    }

    public Connection getConnection() throws SQLException {
        checkOpen();
        return connection;
    }

    // ---------------------------------------------------------------- running SQL

    public boolean execute(String sql) throws SQLException {
        checkOpen();
        return runSql(sql);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        checkOpen();
        // The SQL has already run when a statement without rows makes this fail with 6202.
        return resultSetOf(runSql(sql));
    }

    public int executeUpdate(String sql) throws SQLException {
        checkOpen();
        // The SQL has already run when a result set makes this fail with 6203.
        return updateCountOf(runSql(sql));
    }

    /**
     * The result set of an execution that has to give one (returnedRows); error 6202 otherwise.
     */
    ResultSet resultSetOf(boolean returnedRows) throws SQLException {
        if (!returnedRows)
            throw errorFactory.createError(6202);
        return currentResultSet;
    }

    /**
     * The update count of an execution that must not give a result set; when it did
     * (returnedRows), the result set is closed and error 6203 raised.
     */
    int updateCountOf(boolean returnedRows) throws SQLException {
        if (returnedRows) {
            // Closed first, so no cursor stays open behind the error.
            closeCurrentResult();
            throw errorFactory.createError(6203);
        }
        return updateCount;
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        // Only NO_GENERATED_KEYS is accepted, and the check comes before the SQL, so a refused
        // call runs nothing.
        checkGeneratedKeys(autoGeneratedKeys);
        return execute(sql);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        throw unsupported("Statement.execute(String, int[])");
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        throw unsupported("Statement.execute(String, String[])");
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        checkGeneratedKeys(autoGeneratedKeys);
        return executeUpdate(sql);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw unsupported("Statement.executeUpdate(String, int[])");
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw unsupported("Statement.executeUpdate(String, String[])");
    }

    /**
     * The server does not hand back generated keys.
     */
    private void checkGeneratedKeys(int autoGeneratedKeys) throws SQLException {
        checkOpen();
        if (autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS)
            throw unsupported("Statement.RETURN_GENERATED_KEYS");
        if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
            throw errorFactory.createError(6002, new String[] { "autoGeneratedKeys" });
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        checkOpen();
        throw unsupported("Statement.getGeneratedKeys");
    }

    public ResultSet getResultSet() throws SQLException {
        checkOpen();
        return currentResultSet;
    }

    public int getUpdateCount() throws SQLException {
        checkOpen();
        return updateCount;
    }

    /**
     * Every execution returns one result, so there is never a next one.
     */
    public boolean getMoreResults() throws SQLException {
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    public boolean getMoreResults(int current) throws SQLException {
        checkOpen();
        if (current != Statement.CLOSE_CURRENT_RESULT && current != Statement.KEEP_CURRENT_RESULT
            && current != Statement.CLOSE_ALL_RESULTS)
            throw errorFactory.createError(6002, new String[] { "getMoreResults" });
        // KEEP_CURRENT_RESULT only forgets the result set and leaves it open for the application
        // to close. The other two modes close it.
        if (current == Statement.KEEP_CURRENT_RESULT)
            currentResultSet = null;
        else
            closeCurrentResult();
        // A false return with update count -1 is the JDBC signal that no results remain.
        updateCount = -1;
        return false;
    }

    /**
     * Cancels the request running on another thread; there is nothing to cancel otherwise.
     */
    public void cancel() throws SQLException {
        checkOpen();
        // Read once into a local, since close may set the field to null from another thread
        // between the test and the call.
        Request r = request;
        // executing is volatile, so a cancelling thread sees the flag the running thread set.
        if (executing && r != null)
            r.cancel();
    }

    // ---------------------------------------------------------------- batches of SQL text

    public void addBatch(String sql) throws SQLException {
        checkOpen();
        if (batch == null)
            batch = new ArrayList<String>();
        batch.add(sql);
    }

    public void clearBatch() throws SQLException {
        checkOpen();
        batch = null;
    }

    /**
     * Runs the SQL texts one after the other; a text that returns rows, or fails, ends the batch
     * with a BatchUpdateException holding the counts so far.
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        ArrayList<String> list = batch;
        // Taken and cleared before running, so a failed batch is not run again and the next
        // addBatch starts a new one.
        batch = null;
        // With no addBatch since the last run or clear, an empty count array comes back and
        // nothing runs.
        if (list == null)
            return new int[0];
        return runBatch(list.size(), i -> runSql(list.get(i)));
    }

    /**
     * One entry of a batch: runs entry i, true when it gave a result set.
     */
    interface BatchEntry {
        boolean run(int i) throws SQLException;
    }

    /**
     * Runs the size entries of a batch in order and returns their update counts; an entry that
     * gives a result set, or fails, ends the batch with a BatchUpdateException.
     */
    int[] runBatch(int size, BatchEntry entry) throws SQLException {
        int[] counts = new int[size];
        for (int i = 0; i < size; i++) {
            try {
                // A result set makes updateCountOf close it and throw 6203. The catch turns that
                // into the batch failure like any other error.
                counts[i] = updateCountOf(entry.run(i));
            } catch (SQLException e) {
                throw batchFailure(i, counts, e);
            }
        }
        // After a whole batch no single update count is left, so -1 is reported.
        updateCount = -1;
        return counts;
    }

    /**
     * Error 6204 for entry index as a BatchUpdateException with the counts of the entries before it.
     */
    private BatchUpdateException batchFailure(int index, int[] counts, SQLException cause) {
        // Only finished entries are reported. For example, a failure at index 2 reports counts[0]
        // and counts[1], and message 6204 names entry 3 because it counts from 1.
        int[] done = new int[index];
        System.arraycopy(counts, 0, done, 0, index);
        SQLException e = errorFactory.createError(6204, new String[] { Integer.toString(index + 1) });
        // The cause's SQLState and vendor code are kept, so the caller can tell what failed inside
        // the entry.
        return new BatchUpdateException(e.getMessage() + " " + cause.getMessage(),
            cause.getSQLState(), cause.getErrorCode(), done, cause);
    }

    // ---------------------------------------------------------------- counts beyond the int range (refused)

    public long executeLargeUpdate(String sql) throws SQLException { throw unsupported("Statement.executeLargeUpdate"); }
    public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw unsupported("Statement.executeLargeUpdate"); }
    public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported("Statement.executeLargeUpdate"); }
    public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported("Statement.executeLargeUpdate"); }
    public long[] executeLargeBatch() throws SQLException { throw unsupported("Statement.executeLargeBatch"); }
    public long getLargeUpdateCount() throws SQLException { throw unsupported("Statement.getLargeUpdateCount"); }
    public void setLargeMaxRows(long max) throws SQLException { throw unsupported("Statement.setLargeMaxRows"); }
    public long getLargeMaxRows() throws SQLException { throw unsupported("Statement.getLargeMaxRows"); }

    // ---------------------------------------------------------------- options

    public int getMaxFieldSize() throws SQLException {
        checkOpen();
        return maxFieldSize;
    }

    public void setMaxFieldSize(int max) throws SQLException {
        checkOpen();
        if (max < 0)
            throw errorFactory.createError(6002, new String[] { "setMaxFieldSize" });
        maxFieldSize = max;
    }

    public int getMaxRows() throws SQLException {
        checkOpen();
        return maxRows;
    }

    public void setMaxRows(int max) throws SQLException {
        checkOpen();
        if (max < 0)
            throw errorFactory.createError(6002, new String[] { "setMaxRows" });
        maxRows = max;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        checkOpen();
        escapeProcessing = enable;
    }

    public int getQueryTimeout() throws SQLException {
        checkOpen();
        return queryTimeout;
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        checkOpen();
        if (seconds < 0)
            throw errorFactory.createError(6002, new String[] { "setQueryTimeout" });
        queryTimeout = seconds;
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return warnings.getWarning();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        warnings.clear();
    }

    /**
     * Positioned updates are not offered.
     */
    public void setCursorName(String name) throws SQLException {
        checkOpen();
        throw unsupported("Statement.setCursorName");
    }

    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE
            && direction != ResultSet.FETCH_UNKNOWN)
            throw errorFactory.createError(6002, new String[] { "setFetchDirection" });
        // A forward-only statement accepts only FETCH_FORWARD.
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD)
            throw errorFactory.createError(6002, new String[] { "setFetchDirection" });
        fetchDirection = direction;
    }

    public int getFetchDirection() throws SQLException {
        checkOpen();
        return fetchDirection;
    }

    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        // A fetch size above a set row limit is refused. With maxRows 100, a size of 200 fails and
        // 100 passes; with maxRows 0, any non-negative size passes.
        if (rows < 0 || (maxRows > 0 && rows > maxRows))
            throw errorFactory.createError(6002, new String[] { "setFetchSize" });
        fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        checkOpen();
        return fetchSize;
    }

    public int getResultSetConcurrency() throws SQLException {
        checkOpen();
        return resultSetConcurrency;
    }

    public int getResultSetType() throws SQLException {
        checkOpen();
        return resultSetType;
    }

    public int getResultSetHoldability() throws SQLException {
        checkOpen();
        // Holdability comes from the connection; statements here never hold their own.
        return connection.getHoldability();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        checkOpen();
        this.poolable = poolable;
    }

    public boolean isPoolable() throws SQLException {
        checkOpen();
        return poolable;
    }

    public void closeOnCompletion() throws SQLException {
        checkOpen();
        closeOnCompletion = true;
    }

    public boolean isCloseOnCompletion() throws SQLException {
        checkOpen();
        return closeOnCompletion;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        T result = (T) WrapperSupport.unwrap(iface, this);
        // Null from WrapperSupport means this statement does not answer to iface.
        if (result == null)
            throw errorFactory.createError(6002, new String[] { "unwrap" });
        return result;
    }

    /**
     * Error 6137 (feature not supported) naming method.
     */
    SQLException unsupported(String method) {
        // 0A000 is the standard SQLSTATE for a feature not supported.
        return errorFactory.createError(6137, new String[] { method }, "0A000");
    }
}
