package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.ConnectionWrapper;
import com.ellefen.jdbc.openedgebase.DriverUtils;
import com.ellefen.jdbc.openedgebase.ErrorFactory;

import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The logical connection a pooled or XA connection hands out (PooledConnection.getConnection).
 * Calls go to the physical connection; statements and metadata come back in wrappers that lead
 * to this handle. close() leaves the physical connection open: it closes the statements made
 * through this handle and gives the physical connection back to its pooled connection, which
 * tells the pool.
 */
public class PooledConnectionHandle extends ConnectionWrapper {
    private static String footprint = "$Revision: #1 $";

    /** The pooled connection this handle came from. */
    ConnectionHolder pooledConnection;

    ErrorFactory errors;

    private volatile boolean closed;

    /** The statements made through this handle and not closed yet (their wrappers). */
    private final List<Object> statements = Collections.synchronizedList(new ArrayList<Object>());

    public PooledConnectionHandle() {
    }

    public PooledConnectionHandle(ConnectionHolder pooledConnection, ErrorFactory errors) {
        init(pooledConnection, errors);
    }

    public void init(ConnectionHolder pooledConnection, ErrorFactory errors) {
        super.init(pooledConnection.connection);
        this.pooledConnection = pooledConnection;
        this.errors = errors;
        // Resets state so that init can reuse this object for another handle.
        this.closed = false;
        this.statements.clear();
    }

    @Override
    protected void checkOpen() throws SQLException {
        // 08003 is the SQLState for a connection that does not exist.
        if (closed)
            throw errors.createError(6009, "08003");
    }

    @Override
    protected SQLException handleError(SQLException e) {
        // Every error goes through the fatal-error check and is returned unchanged for the caller
        // to throw.
        pooledConnection.checkFatal(e);
        return e;
    }

    @Override
    protected Statement wrap(Statement statement) throws SQLException {
        return register(DriverUtils.creator.createStatementWrapper(this, statement), statement);
    }

    @Override
    protected PreparedStatement wrap(PreparedStatement statement) throws SQLException {
        return register(DriverUtils.creator.createPreparedStatementWrapper(this, statement), statement);
    }

    @Override
    protected CallableStatement wrap(CallableStatement statement) throws SQLException {
        return register(DriverUtils.creator.createCallableStatementWrapper(this, statement), statement);
    }

    @Override
    protected DatabaseMetaData wrap(DatabaseMetaData metaData) throws SQLException {
        DatabaseMetaDataWrapper wrapper = DriverUtils.creator.createDatabaseMetaDataWrapper(metaData, this);
        if (wrapper == null)
            throw errors.createError(6137, new String[] { "Connection.getMetaData" });
        return wrapper;
    }

    /**
     * Wraps a result set that belongs to no statement of this handle (a metadata result set).
     */
    ResultSet wrap(ResultSet resultSet) throws SQLException {
        if (resultSet == null)
            return null;
        ResultSetWrapper wrapper = DriverUtils.creator.createResultSetWrapper(resultSet, this);
        if (wrapper == null)
            throw errors.createError(6137, new String[] { "ResultSet" });
        return wrapper;
    }

    private <T extends Statement> T register(T wrapper, Statement statement) throws SQLException {
        // Closes the physical statement that could not be wrapped, since nothing registered could
        // close it later.
        if (wrapper == null) {
            statement.close();
            throw errors.createError(6137, new String[] { "Connection.createStatement" });
        }
        // Registered so that close and invalidate can close statements the application left open.
        statements.add(wrapper);
        return wrapper;
    }

    /**
     * The application closed a statement of this handle: the pooled connection closes it and
     * fires statementClosed.
     */
    void closeStatement(StatementWrapper statement) throws SQLException {
        // Removed first so a later close of this handle does not close the statement a second
        // time.
        statements.remove(statement);
        try {
            pooledConnection.closeStatements(Collections.singletonList(statement), null);
        }
        catch (SQLException e) {
            throw handleError(e);
        }
    }

    /**
     * A statement of this handle failed: statementErrorOccurred, and connectionErrorOccurred
     * when the link is broken.
     */
    SQLException statementError(StatementWrapper statement, SQLException e) {
        // statementErrorOccurred is fired before the fatal-error check, which may report the
        // connection error.
        pooledConnection.handleErrors(e, Collections.singletonList(statement));
        pooledConnection.checkFatal(e);
        return e;
    }

    /**
     * Gives the physical connection back to the pooled connection, which tells the pool.
     * Closing a closed handle does nothing.
     */
    @Override
    public void close() throws SQLException {
        // Only the first of close and invalidate gets the open statements; a second call sees null
        // and does nothing, so the pool is told once.
        List<Object> open = markClosed();
        if (open != null)
            pooledConnection.handleClosed(this, open);
    }

    /**
     * Marks this handle closed and returns its open statements; null if it was closed already.
     */
    private synchronized List<Object> markClosed() {
        if (closed)
            return null;
        closed = true;
        // Copied before clearing so the pooled connection works on a snapshot outside this lock,
        // while new registrations cannot join it.
        List<Object> open = new ArrayList<Object>(statements);
        statements.clear();
        return open;
    }

    /**
     * Closes this handle without telling the pool: the pooled connection handed out a new handle
     * or was closed itself.
     *
     * @param reset whether the physical connection stays in use and must be reset
     */
    void invalidate(boolean reset) {
        List<Object> open = markClosed();
        if (open == null)
            return;
        // Close errors are dropped so that the reset below still runs.
        try {
            pooledConnection.closeStatements(open, null);
        }
        catch (SQLException e) {
            // the statements are gone with this handle either way
        }
        // Reset failures are not thrown; they only go through the fatal-error check.
        if (reset) {
            try {
                pooledConnection.resetConnection();
            }
            catch (SQLException e) {
                pooledConnection.checkFatal(e);
            }
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Also true when the physical connection was closed under this handle.
        return closed || wrapped.isClosed();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        // A closed handle reports false without touching the physical connection.
        if (closed)
            return false;
        return wrapped.isValid(timeout);
    }

    /**
     * Refused while the connection does work of a distributed transaction branch: the
     * transaction manager ends that transaction.
     */
    private void checkLocalTransaction(String method) throws SQLException {
        if (pooledConnection.isInGlobalTransaction())
            throw errors.createError(6181, new String[] { method }, "2D000");
    }

    @Override
    public void commit() throws SQLException {
        // The open check comes first, so a closed handle reports 08003 rather than a transaction
        // error.
        checkOpen();
        checkLocalTransaction("Connection.commit");
        super.commit();
    }

    @Override
    public void rollback() throws SQLException {
        checkOpen();
        checkLocalTransaction("Connection.rollback");
        super.rollback();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();
        checkLocalTransaction("Connection.rollback");
        super.rollback(savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        // Only switching autocommit on is refused in a global transaction; switching it off is
        // allowed.
        if (autoCommit)
            checkLocalTransaction("Connection.setAutoCommit");
        super.setAutoCommit(autoCommit);
    }
}
