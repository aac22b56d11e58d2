package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.openedge.OpenEdgeImplConnection;
import com.ellefen.jdbc.openedge.client.ClientConnection;
import com.ellefen.jdbc.openedgebase.BaseConnection;
import com.ellefen.jdbc.openedgebase.ConnectionProperties;
import com.ellefen.jdbcx.openedgebase.BaseImplXAResource;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * <p> This class is an implementation of
 * javax.transaction.xa.XAResource for OpenEdge connections. Each XA
 * operation is sent to the server as an XA request.
 */

public class OpenEdgeImplXAResource extends BaseImplXAResource {
    private static String footprint = "$Revision: #1 $";

    OpenEdgeXARequests request;

    ConnectionProperties connectProps;
    
    int timeout; // Transaction timeout

    public OpenEdgeImplXAResource (BaseConnection con) {
        connection = con;
        connectProps = con.getConnectionProperties ();

				// The cast assumes the connection's implConnection is an OpenEdgeImplConnection;
				// every XA request from this resource goes over that client connection.
				ClientConnection clientCon = (((OpenEdgeImplConnection) (con.implConnection)).getClientConnection ());
				request = new OpenEdgeXARequests (clientCon);
        
        state = 0;
    }

    @Override
    protected void open () throws SQLException {
        // OE does not need to allocate any resources it needs before open ().
    }

    @Override
    protected void close () throws SQLException {
        // OE does not need to release any resources after close ().
    }

    @Override
    protected void reset () throws SQLException {
        // OE does not need to reset any resources after connections
        // are committed/rolledBack.
    }

    // A single recover request returns all xids
    @Override
    protected boolean recoverReturnsAllXidsAtOnce () {
        return true;
    }

    @Override
    protected void commit (Xid xid, boolean onePhase) throws XAException {
        // Serialized on the connection because the shared request object holds per-call fields and
        // output values between send and reply.
        synchronized (connection) {
            // The commit packet carries the one-phase choice as 1 or 0; the request writer tests
            // for exactly 1.
            int onePhaseFlag = onePhase ? 1 : 0;
            try {
								request.executeXA (OpenEdgeXARequests.XA_REQ_TWO_PHASE_COMMIT,
																	 xid, onePhaseFlag);
            }
            catch (SQLException e) {
                // Server errors keep their error code in the XAException; any other failure is
                // reported as XAER_RMERR.
                createAndThrowXAException (e);
            }
            catch (Exception e) {
                throw new XAException (XAException.XAER_RMERR);
            }
        }
    }
    
    @Override
    protected void end (Xid xid, int flags) throws XAException {
        synchronized (connection) {
            try {
								request.executeXA (OpenEdgeXARequests.XA_REQ_END, xid,
																	 flags);
            }
            catch (SQLException e) {
                createAndThrowXAException (e);
            }
            catch (Exception e) {
                throw new XAException (XAException.XAER_RMERR);
            }
        }
    }

    // Nothing is sent to the server for forget()
    @Override
    protected void forget (Xid xid) throws XAException {
    }

    @Override
    protected int getTransactionTimeout () throws XAException {
        return timeout;
    }

    @Override
    protected int prepare (Xid xid) throws XAException {
        synchronized (connection) {
            try {
								request.executeXA (OpenEdgeXARequests.XA_REQ_PREPARE, xid, 0);
            }
            catch (SQLException e) {
                createAndThrowXAException (e);
            }
            catch (Exception e) {
                throw new XAException (XAException.XAER_RMERR);
            }
        
            // Returned while still holding the lock, so the status read from the prepare reply
            // belongs to this call.
            return request.xaStatus;
        }
    }
    
    @Override
    protected Xid [] recover (int flag) throws XAException {
        synchronized (connection) {
            try {
								// Recover carries no xid; only the flag is sent.
								request.executeXA (OpenEdgeXARequests.XA_REQ_RECOVER, null, flag);
            }
            catch (SQLException e) {
                createAndThrowXAException (e);
            }
            catch (Exception e) {
                throw new XAException (XAException.XAER_RMERR);
            }
            return request.recoverXids;
        }
    }

    @Override
    protected void rollback (Xid xid) throws XAException {
        synchronized (connection) {
            try {
								request.executeXA (OpenEdgeXARequests.XA_REQ_ONE_PHASE_ROLLBACK,
																	 xid, 0);
            }
            catch (SQLException e) {
                createAndThrowXAException (e);
            }
            catch (Exception e) {
                throw new XAException (XAException.XAER_RMERR);
            }
        }
    }

    @Override
    protected boolean setTransactionTimeout (int timeout) throws XAException {
        // Negative timeouts are rejected; zero or positive values are only stored and false is
        // returned, so the server is never told.
        if (timeout < 0) {
            throw new XAException (XAException.XAER_INVAL);
        }
        else {
            this.timeout = timeout;
            return false; // No timeout support right now
        }
    }

    @Override
    protected void start (Xid xid, int flags) throws XAException {
        synchronized (connection) {
            try {
								request.executeXA (OpenEdgeXARequests.XA_REQ_START, xid, flags);
            }
            catch (SQLException e) {
                createAndThrowXAException (e);
                
            }
            catch (Exception e) {
                throw new XAException (XAException.XAER_RMERR);
            }
        }
    }

    @Override
    protected String getRmIdentification () throws XAException {
        String serverName, portNumber, dbName, user;
        
        serverName = connectProps.getProperty("serverName");
        portNumber = connectProps.getProperty("portNumber");
        dbName     = connectProps.getProperty("databaseName");
        user       = connectProps.getProperty("user");
        
        // Built from four connection properties; a missing property appears as "null", e.g.
        // "host_2003_db_null".
        return (serverName + "_" + portNumber + "_" + dbName + "_" + user);
    }

    // Converts the SQLException into an XAException carrying its
    // message and error code, and throws it.
    final void createAndThrowXAException (SQLException e) throws XAException {
        XAException xaException;
        // The message comes from the SQLException; errorCode is the XA code the server's reply
        // carried, else XAER_RMFAIL for a broken link and XAER_RMERR for any other failure.
        xaException = new XAException (e.getMessage ());
        
		      xaException.errorCode = toXAErrorCode (e);
        xaException.initCause (e);
        throw xaException;
    }
}
