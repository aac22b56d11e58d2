/*
 * Wraps a pooled or XA connection of a spied data source so that its calls go through the logging
 * proxy that init builds with SpyClassUtility.wrap; init must run before any other method.
 * getConnection, close and getXAResource go straight to that proxy. Listener registration instead
 * hands the proxy a forwarding listener that rebuilds each event with this object as its source,
 * so a pool holding only this object sees itself as the source. Each map pairs a caller's listener
 * with its forwarder, so removal can give the proxy the same forwarder it was given.
 */
package com.ellefen.jdbcspyopenedge;

import com.ellefen.jdbc.openedgebase.BaseMessages;
import com.ellefen.jdbc.openedgebase.ErrorFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A pooled or XA connection of a data source with spyAttributes
 * (BaseLog.GetSpyPooledConnection). Its calls go through the logging proxy of SpyClassUtility,
 * and the connections it hands out are SpyConnection40s on the same log. The listeners get
 * their events with this object as the source, as a pool that knows only this object expects.
 * getXAResource works when the spied connection is an XAConnection.
 */
public class SpyPooledConnection40 implements XAConnection {
    private static String footprint = "$Revision: #1 $";

    /** The logging proxy around the spied pooled connection. */
    private PooledConnection logged;

    /**
     * Maps each caller's listener to the forwarder registered with logged; removal must pass
     * logged that same forwarder, not the caller's listener.
     */
    private final Map<ConnectionEventListener, ConnectionEventListener> connectionListeners =
        new ConcurrentHashMap<ConnectionEventListener, ConnectionEventListener>();

    private final Map<StatementEventListener, StatementEventListener> statementListeners =
        new ConcurrentHashMap<StatementEventListener, StatementEventListener>();

    public SpyPooledConnection40() {
    }

    /**
     * The proxy presents XAConnection only when the spied connection is one, and getXAResource
     * relies on that through its instanceof test. Until init runs, logged is null and every other
     * method throws NullPointerException.
     */
    public void init(PooledConnection pooledConnection, SpyLoggerForDataSource logger) {
        Class<?> iface = (pooledConnection instanceof XAConnection) ? XAConnection.class : PooledConnection.class;
        logged = (PooledConnection) SpyClassUtility.wrap(pooledConnection, iface, logger, null, null);
    }

    @Override
    public Connection getConnection() throws SQLException {
        return logged.getConnection();
    }

    @Override
    public void close() throws SQLException {
        logged.close();
    }

    @Override
    public XAResource getXAResource() throws SQLException {
        // A plain PooledConnection has no XAResource, so the call fails with an SQLException and
        // nothing reaches the proxy.
        if (!(logged instanceof XAConnection))
            throw new ErrorFactory(new BaseMessages(), false).createError(6137,
                new String[] { "PooledConnection.getXAResource" }, "0A000");
        return ((XAConnection) logged).getXAResource();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        if (listener == null)
            return;
        // computeIfAbsent makes a second add of the same listener pass logged the same forwarder
        // again, so the spied connection decides what happens to that duplicate. One remove clears
        // the map entry.
        logged.addConnectionEventListener(connectionListeners.computeIfAbsent(listener, l -> new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                // The SQLException is carried over unchanged and may be null for a plain close;
                // only the source is replaced.
                l.connectionClosed(new ConnectionEvent(SpyPooledConnection40.this, event.getSQLException()));
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
                l.connectionErrorOccurred(new ConnectionEvent(SpyPooledConnection40.this, event.getSQLException()));
            }
        }));
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        // An unknown or null listener yields null here, so nothing is passed to logged.
        ConnectionEventListener forward = (listener == null) ? null : connectionListeners.remove(listener);
        if (forward != null)
            logged.removeConnectionEventListener(forward);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        if (listener == null)
            return;
        logged.addStatementEventListener(statementListeners.computeIfAbsent(listener, l -> new StatementEventListener() {
            public void statementClosed(StatementEvent event) {
                // The statement in the event is passed on as the spied connection gave it; only
                // the source becomes this object.
                l.statementClosed(new StatementEvent(SpyPooledConnection40.this, event.getStatement(), event.getSQLException()));
            }

            public void statementErrorOccurred(StatementEvent event) {
                l.statementErrorOccurred(new StatementEvent(SpyPooledConnection40.this, event.getStatement(), event.getSQLException()));
            }
        }));
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        StatementEventListener forward = (listener == null) ? null : statementListeners.remove(listener);
        if (forward != null)
            logged.removeStatementEventListener(forward);
    }
}
