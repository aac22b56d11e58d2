package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.BaseConnection;
import com.ellefen.jdbc.openedgebase.DriverUtils;
import com.ellefen.jdbc.openedgebase.ErrorFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A pooled connection (javax.sql.PooledConnection) over one physical BaseConnection.
 * getConnection hands out a logical connection, a PooledConnectionHandle. When the application
 * closes the handle, the statements it made are closed, a transaction it left open is rolled
 * back, and connectionClosed tells the pool that this object can be reused. An error of SQLState
 * class 08 (the link is broken) fires connectionErrorOccurred instead. Statement events go
 * through a StatementEventSupport (closeStatements and handleErrors); the JDBC 4.0 subclasses
 * BasePooledConnection40 and BaseXAConnection40 keep their own.
 */
public class ConnectionHolder implements PooledConnection {
    private static String footprint = "$Revision: #1 $";

    /** The physical connection. */
    BaseConnection connection;

    /**
     * Copy-on-write lets fire iterate a snapshot: a listener removing itself, or another thread
     * adding one, during an event causes no ConcurrentModificationException.
     */
    private final List<ConnectionEventListener> listeners = new CopyOnWriteArrayList<ConnectionEventListener>();

    /** The logical connection handed out last, while it is open. */
    private PooledConnectionHandle handle;

    private boolean closed;

    private ErrorFactory errors;

    private final StatementEventSupport statementEvents = new StatementEventSupport(this);

    public ConnectionHolder() {
    }

    public ConnectionHolder(BaseConnection connection) {
        init(connection);
    }

    /**
     * Resets state for reuse. Listeners are kept, and errors is rebuilt lazily from the new
     * connection.
     */
    public void init(BaseConnection connection) {
        this.connection = connection;
        this.handle = null;
        this.closed = false;
        this.errors = null;
    }

    /**
     * The error factory of the pooled connection's own errors: it has the physical connection's
     * messages but is not bound to the connection, so an error of SQLState class 08 it makes
     * (a closed handle) leaves the physical link alone.
     */
    final synchronized ErrorFactory errors() {
        if (errors == null) {
            ErrorFactory physical = connection.errorFactory;
            try {
                errors = DriverUtils.creator.createMessageError(physical.getMessages(), physical.isReturnVendorCode());
            }
            catch (SQLException e) {
                // keep the physical connection's factory
            }
            // This also covers the catch above: when no separate factory can be made, the physical
            // one is used.
            if (errors == null)
                errors = physical;
        }
        return errors;
    }

    /**
     * Hands out a new logical connection. A logical connection handed out before and still open
     * is closed first (its statements are closed; no connectionClosed event).
     */
    @Override
    public synchronized Connection getConnection() throws SQLException {
        // 08003 is the SQLState for a connection that does not exist.
        if (closed || connection.isClosed())
            throw errors().createError(6009, "08003");
        if (handle != null) {
            PooledConnectionHandle previous = handle;
            // The field is cleared before invalidating, so handle never names an invalidated
            // logical connection.
            handle = null;
            previous.invalidate(true);
        }
        PooledConnectionHandle newHandle = DriverUtils.creator.createConnectionHandle(this, errors());
        if (newHandle == null)
            throw errors().createError(6137, new String[] { "PooledConnection.getConnection" });
        handle = newHandle;
        return newHandle;
    }

    /**
     * Closes the physical connection; an open logical connection becomes unusable.
     */
    @Override
    public void close() throws SQLException {
        PooledConnectionHandle current;
        // The lock only claims the close, so a second call returns at once; invalidating and
        // closing the physical link run outside it.
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            current = handle;
            handle = null;
        }
        if (current != null)
            current.invalidate(false);
        connection.close();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        // Null listeners are dropped, so fire never calls through null.
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        statementEvents.addListener(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        statementEvents.removeListener(listener);
    }

    /**
     * Closes the statements of a logical connection (statementClosed for each prepared one).
     *
     * @param statementList the statements (the wrappers the application holds)
     * @param closedPreparedStatements when not null, receives the prepared statements that were closed
     */
    void closeStatements(List statementList, List closedPreparedStatements) throws SQLException {
        statementEvents.reset(statementList, closedPreparedStatements);
    }

    /**
     * A statement of the list failed (statementErrorOccurred for each prepared one).
     */
    void handleErrors(SQLException e, List statementList) {
        statementEvents.handleErrors(e, statementList);
    }

    /**
     * Leaves the physical connection as a new logical connection expects it: a transaction left
     * open is rolled back and auto-commit is on again.
     */
    void resetConnection() throws SQLException {
        // The rollback must come before setAutoCommit(true), because turning auto-commit on inside
        // a transaction commits it.
        if (!connection.isClosed() && !connection.getAutoCommit()) {
            connection.rollback();
            connection.setAutoCommit(true);
        }
    }

    /**
     * True while the physical connection does work of a distributed (XA) transaction branch; the
     * logical connection then refuses commit, rollback and setAutoCommit(true).
     */
    boolean isInGlobalTransaction() {
        return false;
    }

    /**
     * The application closed a logical connection: its statements are closed, the physical
     * connection is reset and the listeners are told (connectionClosed, or
     * connectionErrorOccurred if the link broke meanwhile).
     */
    void handleClosed(PooledConnectionHandle closedHandle, List statementList) {
        SQLException failure = null;
        try {
            if (!statementList.isEmpty())
                closeStatements(statementList, null);
        }
        catch (SQLException e) {
            failure = e;
        }
        try {
            resetConnection();
        }
        catch (SQLException e) {
            // A fatal failure from closing statements wins; a non-fatal one gives way to any reset
            // failure. Example: closing fails with 42000 and reset fails with 08S01, so 08S01 is
            // the one reported.
            if (failure == null || !isFatal(failure))
                failure = e;
        }
        synchronized (this) {
            // getConnection may already have handed out a newer handle, so only the handle closed
            // here is cleared.
            if (handle == closedHandle)
                handle = null;
        }
        // A non-fatal failure is dropped here, and the pool still gets connectionClosed.
        if (failure != null && isFatal(failure))
            connectionErrorOccurred(failure);
        else
            fire(new ConnectionEvent(this), false);
    }

    /**
     * Called with every SQLException a logical connection or its objects report; a broken link
     * (SQLState class 08) is fatal and fires connectionErrorOccurred.
     */
    void checkFatal(SQLException e) {
        if (isFatal(e))
            connectionErrorOccurred(e);
    }

    void connectionErrorOccurred(SQLException e) {
        fire(new ConnectionEvent(this, e), true);
    }

    static boolean isFatal(SQLException e) {
        String state = e.getSQLState();
        // Class 08 is tested by the first two characters; a null SQLState counts as not fatal.
        return state != null && state.startsWith("08");
    }

    /**
     * Listeners run on the caller's thread; handleClosed calls this only after leaving its
     * synchronized block.
     */
    private void fire(ConnectionEvent event, boolean error) {
        for (ConnectionEventListener listener : listeners) {
            if (error)
                listener.connectionErrorOccurred(event);
            else
                listener.connectionClosed(event);
        }
    }
}
