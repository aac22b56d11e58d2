package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.extensions.ExtPooledConnection40;
import com.ellefen.jdbc.openedgebase.BaseConnection;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.List;

import javax.sql.StatementEventListener;

/** 
 * <p> XA connection with the JDBC 4.0 additions: registration of
 * javax.sql.StatementEventListener objects and creation of NClob and
 * SQLXML objects through the underlying connection.
 */

public class BaseXAConnection40 extends XAConnectionWrapper 
    implements ExtPooledConnection40 {
    private static String footprint = "$Revision: #1 $";

    StatementEventSupport statementEvents;
    
    @Override
    public void init (ConnectionSource cs, BaseConnection baseconn) throws SQLException {
        // The base init runs first; the listener support then wraps this XA connection.
        super.init (cs, baseconn);
        
        // Calling init again replaces the support and drops listeners registered before.
        statementEvents = new StatementEventSupport (this);
    }

    /**
     * Registers a StatementEventListener with this PooledConnection object
     *
     * @param listener - An object that implements the StatementEventListener interface
     */    
    @Override
    public void addStatementEventListener (StatementEventListener listener){
        statementEvents.addListener (listener);
    }        
    
    /**
     * Removes the specified StatementEventListener from the list of components 
     * that will be notified when the driver detects that a PreparedStatement
     * has been closed or is invalid.
     *
     * @param listener A component which implements the StatementEventListener
     * interface that was previously registered with this
     * ExtPooledConnection object 
     */
    @Override
    public void removeStatementEventListener (StatementEventListener listener){
    
        statementEvents.removeListener (listener);    
    }
                
    /**
     * Statement reset and errors are routed through the listener support so registered listeners
     * are notified.
     */
    @Override
    final void closeStatements (List statementList, List closedPreparedStatements)
	throws SQLException
    {
				statementEvents.reset (statementList, closedPreparedStatements);
    }

    @Override
    final void handleErrors (SQLException e, List statementList) {
        statementEvents.handleErrors (e, statementList);
    }

    /**
     * Creates an NClob through the underlying connection.
     *
     * @return The created nclob object
     *
     * @throws SQLException
     */
    @Override
    public NClob createNClob () throws SQLException {
	// The inherited connection field is the physical BaseConnection.
	return connection.createNClob ();	
    }

    /**
     * Creates an SQLXML object through the underlying connection.
     *
     * @return The created SQLXML object
     *
     * @throws SQLException
     */
    @Override
    public SQLXML createSQLXML () throws SQLException {
	// Same field as createNClob.
	return connection.createSQLXML ();	
    }    
}
