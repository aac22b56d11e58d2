package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.BaseConnection;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Driver side of an XA resource over one physical connection. A product subclass
 * (OpenEdgeImplXAResource) sends each XA operation to its server; this class hands out the public
 * javax.transaction.xa.XAResource (getXAResource) that checks the arguments and the branch state
 * before it calls the subclass, turns auto-commit off while a branch is open, and drives the
 * recover scans.
 */
public abstract class BaseImplXAResource {
    private static String footprint = "$Revision: #1 $";

    /** No transaction branch on this connection. */
    static final int STATE_IDLE = 0;
    /** The connection works for a branch (between start and end). */
    static final int STATE_ACTIVE = 1;
    /** The branch has ended (or is suspended) and is not committed or rolled back yet. */
    static final int STATE_ENDED = 2;

    /** The physical connection; XA calls on it are serialized on this object. */
    protected BaseConnection connection;

    /** STATE_IDLE, STATE_ACTIVE or STATE_ENDED. */
    protected int state;

    private Xid currentXid;
    private boolean restoreAutoCommit;
    private boolean opened;
    private boolean scanOpen;
    private XAResource resource;

    /**
     * Allocates what the resource needs before its first XA operation.
     */
    protected abstract void open() throws SQLException;

    /**
     * Releases the resource when its XA connection is closed.
     */
    protected abstract void close() throws SQLException;

    /**
     * Called after a branch of this connection was committed or rolled back.
     */
    protected abstract void reset() throws SQLException;

    /**
     * True if one recover request returns every prepared branch.
     */
    protected abstract boolean recoverReturnsAllXidsAtOnce();

    protected abstract void commit(Xid xid, boolean onePhase) throws XAException;

    protected abstract void end(Xid xid, int flags) throws XAException;

    protected abstract void forget(Xid xid) throws XAException;

    protected abstract int getTransactionTimeout() throws XAException;

    protected abstract int prepare(Xid xid) throws XAException;

    protected abstract Xid[] recover(int flag) throws XAException;

    protected abstract void rollback(Xid xid) throws XAException;

    protected abstract boolean setTransactionTimeout(int seconds) throws XAException;

    protected abstract void start(Xid xid, int flags) throws XAException;

    /**
     * Identifies the resource manager; two resources with the same identification reach the
     * same database.
     */
    protected abstract String getRmIdentification() throws XAException;

    /**
     * The public XAResource of this resource (one per resource).
     */
    final synchronized XAResource getXAResource() {
        if (resource == null)
            resource = new Resource();
        return resource;
    }

    /**
     * True from start until the branch is committed, rolled back or started anew.
     */
    final synchronized boolean isBranchPending() {
        return state != STATE_IDLE;
    }

    final synchronized boolean isActive() {
        return state == STATE_ACTIVE;
    }

    /**
     * Closes the resource (its XA connection is being closed).
     */
    final synchronized void closeResource() throws SQLException {
        if (opened) {
            opened = false;
            close();
        }
    }

    private void ensureOpen() throws XAException {
        if (!opened) {
            try {
                open();
            }
            catch (SQLException e) {
                throw xaError(XAException.XAER_RMFAIL, e);
            }
            opened = true;
        }
    }

    /**
     * The XA code of a failure: the one the server's reply carried, else XAER_RMFAIL for a broken
     * link (SQLSTATE 08...) and XAER_RMERR for any other failure.
     */
    protected static int toXAErrorCode(SQLException e) {
        int code = e.getErrorCode();
        if ((code >= XAException.XAER_OUTSIDE && code <= XAException.XAER_ASYNC)
            || (code >= XAException.XA_RETRY && code <= XAException.XA_NOMIGRATE)
            || (code >= XAException.XA_RBBASE && code <= XAException.XA_RBEND))
            return code;
        String state = e.getSQLState();
        if (state != null && state.startsWith("08"))
            return XAException.XAER_RMFAIL;
        return XAException.XAER_RMERR;
    }

    private static XAException xaError(int code, Throwable cause) {
        XAException e = new XAException(code);
        if (cause != null)
            e.initCause(cause);
        return e;
    }

    private static void checkXid(Xid xid) throws XAException {
        if (xid == null || xid.getGlobalTransactionId() == null || xid.getBranchQualifier() == null)
            throw new XAException(XAException.XAER_INVAL);
    }

    /**
     * A branch ended on this connection: auto-commit comes back as it was before start.
     */
    private void branchCompleted(Xid xid) throws XAException {
        if (state == STATE_ACTIVE || !BaseXid.sameBranch(xid, currentXid))
            return;
        state = STATE_IDLE;
        currentXid = null;
        try {
            reset();
            if (restoreAutoCommit) {
                restoreAutoCommit = false;
                connection.setAutoCommit(true);
            }
        }
        catch (SQLException e) {
            throw xaError(toXAErrorCode(e), e);
        }
    }

    /**
     * The public javax.transaction.xa.XAResource.
     */
    private final class Resource implements XAResource {

        @Override
        public void start(Xid xid, int flags) throws XAException {
            checkXid(xid);
            if (flags != TMNOFLAGS && flags != TMJOIN && flags != TMRESUME)
                throw new XAException(XAException.XAER_INVAL);
            synchronized (BaseImplXAResource.this) {
                if (state == STATE_ACTIVE)
                    throw new XAException(XAException.XAER_PROTO);
                ensureOpen();
                try {
                    // the server must not commit statement by statement inside the branch
                    if (connection.getAutoCommit()) {
                        connection.setAutoCommit(false);
                        restoreAutoCommit = true;
                    }
                }
                catch (SQLException e) {
                    throw xaError(toXAErrorCode(e), e);
                }
                BaseImplXAResource.this.start(xid, flags);
                state = STATE_ACTIVE;
                currentXid = xid;
            }
        }

        @Override
        public void end(Xid xid, int flags) throws XAException {
            checkXid(xid);
            if (flags != TMSUCCESS && flags != TMFAIL && flags != TMSUSPEND)
                throw new XAException(XAException.XAER_INVAL);
            synchronized (BaseImplXAResource.this) {
                if (state != STATE_ACTIVE || !BaseXid.sameBranch(xid, currentXid))
                    throw new XAException(XAException.XAER_PROTO);
                ensureOpen();
                BaseImplXAResource.this.end(xid, flags);
                state = STATE_ENDED;
            }
        }

        @Override
        public int prepare(Xid xid) throws XAException {
            checkXid(xid);
            synchronized (BaseImplXAResource.this) {
                ensureOpen();
                int vote = BaseImplXAResource.this.prepare(xid);
                if (vote == XA_RDONLY)
                    branchCompleted(xid);
                return vote;
            }
        }

        @Override
        public void commit(Xid xid, boolean onePhase) throws XAException {
            checkXid(xid);
            synchronized (BaseImplXAResource.this) {
                ensureOpen();
                BaseImplXAResource.this.commit(xid, onePhase);
                branchCompleted(xid);
            }
        }

        @Override
        public void rollback(Xid xid) throws XAException {
            checkXid(xid);
            synchronized (BaseImplXAResource.this) {
                ensureOpen();
                BaseImplXAResource.this.rollback(xid);
                branchCompleted(xid);
            }
        }

        @Override
        public void forget(Xid xid) throws XAException {
            checkXid(xid);
            synchronized (BaseImplXAResource.this) {
                ensureOpen();
                BaseImplXAResource.this.forget(xid);
            }
        }

        /**
         * TMSTARTRSCAN starts a scan, TMENDRSCAN ends it, TMNOFLAGS continues it. When one
         * request returns every branch, the calls after the first return an empty array.
         */
        @Override
        public Xid[] recover(int flag) throws XAException {
            if ((flag & ~(TMSTARTRSCAN | TMENDRSCAN)) != 0)
                throw new XAException(XAException.XAER_INVAL);
            synchronized (BaseImplXAResource.this) {
                boolean startScan = (flag & TMSTARTRSCAN) != 0;
                boolean endScan = (flag & TMENDRSCAN) != 0;
                if (!startScan && !scanOpen)
                    throw new XAException(XAException.XAER_INVAL);
                ensureOpen();
                Xid[] xids;
                if (!recoverReturnsAllXidsAtOnce() || startScan)
                    xids = BaseImplXAResource.this.recover(flag);
                else
                    xids = new Xid[0];
                scanOpen = !endScan;
                return xids == null ? new Xid[0] : xids;
            }
        }

        @Override
        public boolean isSameRM(XAResource other) throws XAException {
            if (other == this)
                return true;
            if (!(other instanceof Resource))
                return false;
            String mine = getRmIdentification();
            return mine != null && mine.equals(((Resource) other).rmIdentification());
        }

        private String rmIdentification() throws XAException {
            return getRmIdentification();
        }

        @Override
        public int getTransactionTimeout() throws XAException {
            return BaseImplXAResource.this.getTransactionTimeout();
        }

        @Override
        public boolean setTransactionTimeout(int seconds) throws XAException {
            return BaseImplXAResource.this.setTransactionTimeout(seconds);
        }
    }
}
