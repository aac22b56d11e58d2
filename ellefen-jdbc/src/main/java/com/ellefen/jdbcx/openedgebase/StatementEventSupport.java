package com.ellefen.jdbcx.openedgebase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * The StatementEventListener list of a pooled or XA connection (JDBC 4.0). It tells the listeners
 * when a prepared statement of a logical connection is closed (statementClosed) or fails
 * (statementErrorOccurred); the events carry the PreparedStatement the application holds.
 */
public class StatementEventSupport {
    private static String footprint = "$Revision: #1 $";

    private final PooledConnection source;
    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is being fired:
     * each fire loop walks a snapshot and never throws ConcurrentModificationException.
     */
    private final List<StatementEventListener> listeners = new CopyOnWriteArrayList<StatementEventListener>();

    public StatementEventSupport(PooledConnection source) {
        this.source = source;
    }

    public void addListener(StatementEventListener listener) {
        // Null listeners are dropped here, so fire never calls through null.
        if (listener != null)
            listeners.add(listener);
    }

    public void removeListener(StatementEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Closes each statement of the list and fires statementClosed for each prepared one.
     *
     * @param statementList the statements to close (the wrappers the application holds)
     * @param closedPreparedStatements when not null, receives the prepared statements that were closed
     * @throws SQLException the first failure to close a statement; the others are chained to it
     */
    public void reset(List statementList, List closedPreparedStatements) throws SQLException {
        SQLException failure = null;
        // Iterates a copy, so statementList may change while statements are closed or listeners
        // run without breaking the loop.
        for (Object statement : new ArrayList<Object>(statementList)) {
            try {
                if (statement instanceof StatementWrapper)
                    ((StatementWrapper) statement).closeDelegate();
                else if (statement instanceof Statement)
                    ((Statement) statement).close();
            }
            catch (SQLException e) {
                // Every statement is still closed after a failure; the first SQLException is
                // thrown at the end with the later ones chained behind it.
                if (failure == null)
                    failure = e;
                else
                    failure.setNextException(e);
            }
            // The closed event is fired even when closing failed, so listeners hear of every
            // prepared statement in the list.
            if (statement instanceof PreparedStatement) {
                fire(new StatementEvent(source, (PreparedStatement) statement), false);
                if (closedPreparedStatements != null)
                    closedPreparedStatements.add(statement);
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * Fires statementErrorOccurred for each prepared statement of the list.
     */
    public void handleErrors(SQLException e, List statementList) {
        // Iterates a copy for the same reason as reset.
        for (Object statement : new ArrayList<Object>(statementList)) {
            if (statement instanceof PreparedStatement)
                fire(new StatementEvent(source, (PreparedStatement) statement, e), true);
        }
    }

    private void fire(StatementEvent event, boolean error) {
        for (StatementEventListener listener : listeners) {
            if (error)
                listener.statementErrorOccurred(event);
            else
                listener.statementClosed(event);
        }
    }
}
