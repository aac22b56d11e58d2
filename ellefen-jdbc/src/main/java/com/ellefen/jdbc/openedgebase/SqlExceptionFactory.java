package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Diagnostics;
import com.ellefen.openedgeutil.PropertiesLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

public class SqlExceptionFactory {
    protected BaseMessages messages;

    // when set, errors are created as DriverSqlException
    protected boolean deferred = false;  

    // indicates that the client should return the vendor code in the SQLException that is thrown
    private boolean returnVendorCode = false;

    private BaseConnection connection;

    private static String connectionLostMessage = null;


    public SqlExceptionFactory() {
    }

    public SqlExceptionFactory(String jdbcProductName) throws SQLException {
        initialize(jdbcProductName);
    }


    public SqlExceptionFactory(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        initialize(messages, returnVendorCode);
    }

    public void initialize(String jdbcProductName) throws SQLException {
        this.deferred = false;
        this.connection = null;        
        messages = new BaseMessages(jdbcProductName);
        returnVendorCode = readReturnVendorCode(jdbcProductName);
    }

    public void initialize(BaseMessages messages, boolean returnVendorCode) throws SQLException {
        this.deferred = false;
        this.connection = null;        
        this.messages = messages;
        this.returnVendorCode = returnVendorCode;
    }

    public final BaseMessages getMessages() {
        return this.messages;
    }

    public final boolean isReturnVendorCode() {
        return this.returnVendorCode;
    }
    public final void setConnection(BaseConnection connection) {
        this.connection = connection;
    }


    // Error with the given sqlstate
    public SQLException createError(SQLException previous, int chain, int num, String sqlstate) {
        SQLException current;
        String reason = messages.getMessage(num,null, false);
        if (returnVendorCode) {
            current = buildError (num, reason, sqlstate, num);
        }
        else {
            current = buildError (num, reason, sqlstate);
        }
        return chainErrors(previous, current, chain);
    }


    // Error with sqlstate HY000
    public SQLException createError(SQLException previous, int chain, int num) {
        SQLException current;
        String reason = messages.getMessage(num,null, false);
        if (returnVendorCode) {
            current = buildError (num, reason, "HY000", num);
        }
        else {
            current = buildError (num, reason, "HY000");
        }
        return chainErrors(previous, current, chain);
    }


    // Error with the given sqlstate
    public SQLException createError(SQLException previous, int num, String sqlstate) {
        return createError (previous, 0, num, sqlstate);
    }


    // Error with sqlstate HY000
    public SQLException createError(SQLException previous, int num) {
        return createError (previous, 0, num);
    }


    // Error with the given sqlstate without chaining
    public SQLException createError(int num, String[] parms, String sqlstate) {
        SQLException current;
        String reason = messages.getMessage(num,parms, false);
        if (returnVendorCode) {
            current = buildError (num, reason, sqlstate, num);
        }
        else {
            current = buildError (num, reason, sqlstate);
        }
        return current;
    }


    // Error with the given sqlstate without chaining with no parms
    public SQLException createError(int num, String sqlstate) {
        SQLException current;
        String reason = messages.getMessage(num,null, false);
        if (returnVendorCode) {
            current = buildError (num, reason, sqlstate, num);
        }
        else {
            current = buildError (num, reason, sqlstate);
        }
        return current;
    }


    // Error with sqlstate HY000 without chaining
    public SQLException createError(int num, String[] parms) {
        SQLException current;
        String reason = messages.getMessage(num,parms, false);
        if (returnVendorCode) {
            current = buildError (num, reason, "HY000", num);
        }
        else {
            current = buildError (num, reason, "HY000");
        }
        return current;
    }


    // Error with sqlstate HY000 without chaining without parms
    public SQLException createError(int num) {
        SQLException current;
        String reason = messages.getMessage(num,null, false);
        if (returnVendorCode) {
            current = buildError (num, reason, "HY000", num);
        }
        else {
            current = buildError (num, reason, "HY000");
        }
        return current;
    }


    // Error from an exception
    // No chain or sqlstate provided
    public SQLException createErrorFromException(Exception e) {
        SQLException current;
        boolean driver = false;
        int code = -1;
        boolean connectionLost = false;

        // Code and connection-lost state are only known for driver exceptions; for other
        // exceptions code stays -1.
        if (e instanceof com.ellefen.openedgeutil.OpenEdgeException) {
            driver = true;
            code = ((com.ellefen.openedgeutil.OpenEdgeException)e).getErrorCode();
            connectionLost = ((com.ellefen.openedgeutil.OpenEdgeException)e).isConnectionLost();
        }

        // this code works in order to detect connection loss via another means than the driver
        if (e instanceof IOException) {
            // The connection-lost text is built once and kept in a static; an IOException carrying
            // that exact message counts as a lost connection.
            if (connectionLostMessage == null) {
                connectionLostMessage = (new com.ellefen.openedgeutil.OpenEdgeException(1046,"")).getMessage();
            }
            //get the IOException message field
            String exceptionMsg = e.getMessage();
            //check for null since this does appear to happen
            if (exceptionMsg != null) {
                connectionLost = exceptionMsg.equals(connectionLostMessage);
            }
        }


        // The specific codes are checked before the lost-connection flag; code 1069 gives a chain
        // of 6191 (08S01) followed by 6192 (HYT00).
        if (code == 1018) {
            current = createErrorFromException(e, "08S01");
        }
        else if (code == 1069) {
            SQLException next = createError(6192, "HYT00");
            current = createError(6191, "08S01");
            current.setNextException(next);
        }
        else if (code == 1001) {
            current = createErrorFromException(e, "08006");
        }
        else if (code == 1029) {
            // A socket timeout yields a DriverSqlException that skips messages, chaining and the
            // vendor code.
            return new DriverSqlException("SOCKETTIMEOUT");
        }
        else if (connectionLost) {
            current = createErrorFromException(e, "08S01");
        }
        else {
            if (driver && returnVendorCode) {
                current = buildError(-1, messages.formatMessage(e.getMessage(),null, false), "HY000", ((com.ellefen.openedgeutil.OpenEdgeException)e).getErrorCode());
            }
            else {
                current = buildError(-1, messages.formatMessage(e.getMessage(),null, false), "HY000");
            }
        }
        return current;
    }


    // Error from an exception with alternate sqlstate
    public SQLException createErrorFromException(Exception e, String sqlstate) {
        SQLException current;
        boolean driver = false;
        int code = -1;
        boolean connectionLost = false;

        if (e instanceof com.ellefen.openedgeutil.OpenEdgeException) {
            driver = true;
            code = ((com.ellefen.openedgeutil.OpenEdgeException)e).getErrorCode();
            connectionLost = ((com.ellefen.openedgeutil.OpenEdgeException)e).isConnectionLost();
        }

        // The caller's sqlstate is overridden by 08S01 when the connection is lost.
        if (code == 1029) {
            return new DriverSqlException("SOCKETTIMEOUT");
        }
        else if (connectionLost) {
            current = buildError(-1, messages.formatMessage(e.getMessage(),null, false), "08S01");
        }
        else {
            if (driver && returnVendorCode) {
                current = buildError(-1, messages.formatMessage(e.getMessage(),null, false), sqlstate, ((com.ellefen.openedgeutil.OpenEdgeException)e).getErrorCode());
            }
            else {
                current = buildError(-1, messages.formatMessage(e.getMessage(),null, false), sqlstate);
            }
        }
        return current;
    }


    public void setDeferred(boolean value) {
        deferred = value;
    }

    //Link 2 SQLExceptions together, with a bias as to the order of the chain
    private final SQLException chainErrors(SQLException previous, SQLException newError, int chain) {
        SQLException result = newError ;
        if (previous != null) {
            if (chain == 0) {
                newError.setNextException(previous);
                result = newError;
            }
            else {
                // Any chain value other than 0 or 1 fails the diagnostic check.
                Diagnostics.check("Bad chain value specified",chain==1);
                previous.setNextException(newError);
                result = previous;
            }
        }
        return result;
    }

    // Create an error, checking the state of the connection
    private final SQLException buildError(int num, String reason, String sqlState, int code) {
        // A connection-class (08) error puts the connection into mode 1 (link broken) and, if it was
        // in another mode, releases its session (the impl's disconnect()), ignoring any failure.
        if (connection!=null && sqlState.startsWith("08")) {

            //get the implementation or base connection
            OpenEdgeDatabaseConnectionBase impl = connection.implConnection;
            //the connection may not be established in which case there is nothing to do
            if (impl != null) {
                int mode = impl.mode;
                //mode 1 marks the link as broken for every later call
                boolean wasNotBroken = (mode != 1);                
                impl.setLinkMode(1);
                //if the link was not already marked broken, release the session. Errors are silently ignored
                if (wasNotBroken)   try { impl.disconnect();} catch (Exception ex){}
            }
        }

        // In deferred mode the subclass hook newSqlException is skipped.
        if (deferred) {
            return new DriverSqlException(reason, sqlState, code);
        }
        else {
            return newSqlException(num, reason, sqlState, code);
        }
    }


    // Create an error, without a vendor code, checking the state of the connection
    private final SQLException buildError(int num, String reason, String sqlState) {
        if (connection!=null && sqlState.startsWith("08")) {

            //get the implementation or base connection
            OpenEdgeDatabaseConnectionBase impl = connection.implConnection;
            //the connection may not be established in which case there is nothing to do
            if (impl != null) {
                int mode = impl.mode;
                //mode 1 marks the link as broken for every later call
                boolean wasNotBroken = (mode != 1);                
                impl.setLinkMode(1);
                //if the link was not already marked broken, release the session. Errors are silently ignored
                if (wasNotBroken)   try { impl.disconnect();} catch (Exception ex){}
            }
        }

        if (deferred) {
            return new DriverSqlException(reason, sqlState);
        }
        else {
            return newSqlException(num, reason, sqlState);
        }
    }

    // method that subclasses can override to create subclasses of SQLException
    // this version creates a plain SQLException with no error code
    public SQLException newSqlException(int num, String reason, String sqlState) {
        return new SQLException(reason, sqlState);
    }

    // method that subclasses can override to create subclasses of SQLException
    // this version creates a plain SQLException with an error code
    public SQLException newSqlException(int num, String reason, String sqlState, int code) {
        return new SQLException(reason, sqlState, code);
    }


    // find out whether the client should return the vendor code in the thrown SQLException
    private final boolean readReturnVendorCode(String productName) throws SQLException {
        String productNameLowerCase = productName.toLowerCase();
        boolean useVendorCode = false;
        try {
            // The properties file is found by naming convention from the product name; for "Foo"
            // the driver class com.ellefen.jdbc.foo.FooDriver and foo.properties.
            PropertiesLoader loader = new PropertiesLoader(Class.forName("com.ellefen.jdbc."+productNameLowerCase+"."+productName+"Driver"),  productNameLowerCase+".properties");    
            Properties props = loader.load();
            useVendorCode = props.getProperty("returnVendorCode", "false").equalsIgnoreCase("true");
        }
        catch (ClassNotFoundException ce) {
            // no-op. The driver is not on the classpath at this point, and so we
            //assume that we are not able to send a vendor code.
        }

        return useVendorCode;
    }
}
