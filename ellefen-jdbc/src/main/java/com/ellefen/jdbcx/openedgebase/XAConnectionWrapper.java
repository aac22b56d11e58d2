package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.BaseConnection;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * An XA connection (javax.sql.XAConnection): a pooled connection whose physical connection also
 * serves an XAResource. The resource is the product's BaseImplXAResource, found by the driver
 * name like the connection implementation: for the driver "OpenEdge",
 * com.ellefen.jdbcx.openedge.OpenEdgeImplXAResource. While a branch is open on the connection
 * the logical connection refuses local commits, and closing it leaves the branch alone.
 */
public class XAConnectionWrapper extends ConnectionHolder implements XAConnection {
    private static String footprint = "$Revision: #1 $";

    /** The data source that made this connection. */
    ConnectionSource source;

    private BaseImplXAResource xaResource;

    private XAResource loggingResource;

    /**
     * All fields stay unset until init is called.
     */
    public XAConnectionWrapper() {
    }

    public XAConnectionWrapper(ConnectionSource source, BaseConnection connection) throws SQLException {
        init(source, connection);
    }

    public void init(ConnectionSource source, BaseConnection connection) throws SQLException {
        super.init(connection);
        this.source = source;
        // Failures here are raised before the wrapper can hand out an XAResource.
        this.xaResource = createResource(connection);
        // Cleared so a wrapper that is initialised again wraps the new resource rather than the
        // previous one.
        this.loggingResource = null;
    }

    private BaseImplXAResource createResource(BaseConnection connection) throws SQLException {
        String driverName = connection.driverName;
        // Driver "OpenEdge" gives com.ellefen.jdbcx.openedge.OpenEdgeImplXAResource; the class
        // needs a public constructor taking a BaseConnection.
        String className = "com.ellefen.jdbcx." + driverName.toLowerCase() + "." + driverName + "ImplXAResource";
        try {
            Class<?> resourceClass = Class.forName(className);
            Constructor<?> constructor = resourceClass.getConstructor(BaseConnection.class);
            return (BaseImplXAResource) constructor.newInstance(connection);
        }
        catch (Exception e) {
            // A missing class, a missing constructor, a constructor that throws, or a class of the
            // wrong type all end as error 6137; the cause is not kept.
            throw errors().createError(6137, new String[] { "XAConnection (" + className + ")" });
        }
    }

    /**
     * The XAResource of the physical connection. XA failures are written to the data source's
     * log writer when one is set.
     */
    @Override
    public synchronized XAResource getXAResource() throws SQLException {
        // Refused once the physical connection is closed, with SQLState 08003.
        if (connection.isClosed())
            throw errors().createError(6009, "08003");
        // Made once per init; synchronized so concurrent callers get the same wrapper.
        if (loggingResource == null)
            loggingResource = new LoggingResource(xaResource.getXAResource());
        return loggingResource;
    }

    @Override
    public void close() throws SQLException {
        try {
            // The finally block still closes the pooled connection when closing the resource
            // throws.
            xaResource.closeResource();
        }
        finally {
            super.close();
        }
    }

    @Override
    boolean isInGlobalTransaction() {
        return xaResource.isActive();
    }

    /**
     * A transaction branch that is open, ended or prepared on the physical connection belongs to
     * the transaction manager: the physical connection is reset only without one.
     */
    @Override
    void resetConnection() throws SQLException {
        if (!xaResource.isBranchPending())
            super.resetConnection();
    }

    /**
     * Returns e so callers can write "throw log(...)"; a log writer that cannot be fetched is
     * ignored, so the XAException thrown is always the original one.
     */
    private XAException log(String operation, XAException e) {
        PrintWriter writer = null;
        try {
            if (source != null)
                writer = source.getLogWriter();
        }
        catch (SQLException ignored) {
        }
        if (writer != null) {
            // The message part is left out when the exception has none.
            writer.println("XA " + operation + " failed: errorCode " + e.errorCode
                + (e.getMessage() != null ? ", " + e.getMessage() : ""));
            writer.flush();
        }
        return e;
    }

    /**
     * Passes each call on to the resource and logs its failures.
     */
    private final class LoggingResource implements XAResource {
        private final XAResource resource;

        LoggingResource(XAResource resource) {
            this.resource = resource;
        }

        @Override
        public void commit(Xid xid, boolean onePhase) throws XAException {
            try {
                resource.commit(xid, onePhase);
            }
            catch (XAException e) {
                throw log("commit", e);
            }
        }

        @Override
        public void end(Xid xid, int flags) throws XAException {
            try {
                resource.end(xid, flags);
            }
            catch (XAException e) {
                throw log("end", e);
            }
        }

        @Override
        public void forget(Xid xid) throws XAException {
            try {
                resource.forget(xid);
            }
            catch (XAException e) {
                throw log("forget", e);
            }
        }

        /**
         * The timeout calls pass straight through and are not logged.
         */
        @Override
        public int getTransactionTimeout() throws XAException {
            return resource.getTransactionTimeout();
        }

        @Override
        public boolean isSameRM(XAResource other) throws XAException {
            // Unwraps another logging wrapper so the underlying resources are compared with each
            // other, not with a wrapper.
            if (other instanceof LoggingResource)
                other = ((LoggingResource) other).resource;
            return resource.isSameRM(other);
        }

        @Override
        public int prepare(Xid xid) throws XAException {
            try {
                return resource.prepare(xid);
            }
            catch (XAException e) {
                throw log("prepare", e);
            }
        }

        @Override
        public Xid[] recover(int flag) throws XAException {
            try {
                return resource.recover(flag);
            }
            catch (XAException e) {
                throw log("recover", e);
            }
        }

        @Override
        public void rollback(Xid xid) throws XAException {
            try {
                resource.rollback(xid);
            }
            catch (XAException e) {
                throw log("rollback", e);
            }
        }

        @Override
        public boolean setTransactionTimeout(int seconds) throws XAException {
            return resource.setTransactionTimeout(seconds);
        }

        @Override
        public void start(Xid xid, int flags) throws XAException {
            try {
                resource.start(xid, flags);
            }
            catch (XAException e) {
                throw log("start", e);
            }
        }
    }
}
