package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.DebugLogger;
import com.ellefen.openedgeutil.EnvironmentUtil;
import com.ellefen.openedgeutil.Transliterator;

import java.net.Socket;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * The driver's java.sql.Connection. It holds the connection state JDBC defines (auto-commit,
 * isolation, catalog, read-only, warnings, client info) and hands everything that needs the
 * server to its implementation object (an OpenEdgeDatabaseConnectionBase subclass, held in
 * implConnection) and everything that makes statements or metadata to DriverUtils.creator.
 * The object is also the lock that its result sets and statements synchronize on.
 */
public class BaseConnection implements Connection, com.ellefen.jdbc.base.BaseConnectionInternal {
    private static String footprint = "$Revision: #1 $";

    /**
     * The implementation this connection talks to the server through; null once the connection
     * is closed or its link is dropped. databaseConnection and connection hold the same object
     * under the names the result-set code reads; setImplConnection keeps the three equal.
     */
    public OpenEdgeDatabaseConnectionBase implConnection;
    public OpenEdgeDatabaseConnectionBase databaseConnection;
    public OpenEdgeDatabaseConnectionBase connection;

    /**
     * The driver name ("OpenEdge"), set by DriverUtils.createConnection.
     */
    public String driverName;

    /**
     * Properties every connection made through this object starts from; BaseDriver passes them
     * to DriverProperties as defaults.
     */
    public Properties propertyDefaults = new Properties();

    /**
     * Warnings of this connection; also the error factory for its warnings.
     */
    public ErrorHandler errorHandler = new ErrorHandler();

    /**
     * The driver's error factory, set by open; errors and exceptions hold the same object under
     * the names the value classes read (setErrorFactory keeps the three equal).
     */
    public ErrorFactory errorFactory;
    public ErrorFactory errors;
    public ErrorFactory exceptions;

    /**
     * 0 makes the creators build the base statement and result set classes, anything else the V2
     * classes.
     */
    public int protocolVersion = 0;

    /**
     * Query timeout in seconds that requests made by the connection itself run with (0: none).
     */
    public int timeout = 0;

    /**
     * Mirror of the implementation's mode (its setLinkMode sets both): 1 means the link is
     * broken, 2 is normal.
     */
    public int mode = 2;

    // The properties the connection was opened with
    private DriverProperties properties;

    private DebugLogger logger;

    /**
     * closed becomes true on close, abort and a failed open, and never goes back to false. opened
     * becomes true only on a successful connect. checkOpen needs both.
     */
    private boolean closed = false;
    private boolean opened = false;

    private boolean autoCommit = true;

    // Isolation level reported to the application; isolationSet once the application chose one
    private int transactionIsolation = Connection.TRANSACTION_READ_COMMITTED;
    private boolean isolationSet = false;

    private boolean readOnly = false;

    /**
     * Only HOLD_CURSORS_OVER_COMMIT passes checkHoldability, so this value never changes.
     */
    private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;

    private final Properties clientInfo = new Properties();

    /**
     * The last value given to setNetworkTimeout that the socket accepted. 0 means reads wait
     * without limit.
     */
    private int networkTimeout = 0;

    private BaseDatabaseMetaData metaData;

    // Statements made by this connection that may still be open; weak, so a statement the
    // application drops without closing does not stay reachable from here.
    private final Set<Statement> statements = Collections.newSetFromMap(new WeakHashMap<Statement, Boolean>());

    // The client-info names of JDBC 4, in the order the implementation sends them
    static final String APPLICATION_NAME = "ApplicationName";
    static final String CLIENT_USER = "ClientUser";
    static final String CLIENT_HOSTNAME = "ClientHostname";
    static final String ACCOUNTING_INFO = "AccountingInfo";
    static final String PROGRAM_ID = "ProgramID";

    public BaseConnection() {
    }

    /**
     * Sets the implementation under all three of its names.
     */
    public void setImplConnection(OpenEdgeDatabaseConnectionBase impl) {
        this.implConnection = impl;
        this.databaseConnection = impl;
        this.connection = impl;
    }

    /**
     * The properties the implementation declares. Works before open.
     */
    public PropertyDescriptors getPropertyDescriptors() {
        PropertyDescriptors descriptors = new PropertyDescriptors();
        if (implConnection != null)
            implConnection.declareProperties(descriptors);
        return descriptors;
    }

    /**
     * Connects: the implementation is initialized with this connection, its properties and
     * error objects, the error factory learns its connection, the implementation connects and
     * logs in, then runs its after-open work and sends the client information.
     */
    public void open(DriverProperties properties, ErrorFactory errorFactory, DebugLogger logger)
            throws SQLException {
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        this.properties = properties;
        setErrorFactory(errorFactory);
        this.logger = logger;
        if (impl == null) {
            // the implementation class of this driver could not be loaded
            throw errorFactory.createError(6001, new String[] { "no connection implementation for " + driverName }, "08001");
        }

        log("connect to " + properties.getValue("serverName") + ":" + properties.getValue("portNumber")
            + " database " + properties.getValue("databaseName"));

        impl.initialize(this, properties, errorHandler, errorFactory, logger);
        errorFactory.setConnection(this);
        try {
            impl.prepareConnect(properties, this, errorFactory);
            impl.connect();
            // Set as soon as connect returns. If a later step fails, the catch turns it back to
            // false.
            opened = true;
            transactionIsolation = impl.getDefaultTransactionIsolation();
            impl.afterOpen();
            impl.sendClientInfo();
        } catch (SQLException e) {
            // release whatever part of the link was made
            opened = false;
            // A connection whose open failed stays closed. checkOpen raises 6009 from then on, and
            // close returns at once.
            closed = true;
            try {
                impl.disconnect();
            } catch (Exception ignored) {
                // the connect error is the one to report
            }
            // The link is marked broken and detached even when disconnect failed, so later calls
            // find implConnection null.
            impl.setLinkMode(1);
            setImplConnection(null);
            log("connect failed: " + e.getMessage());
            throw e;
        }
        log("connected");
    }

    private void log(String text) {
        // The identity hash tells the log lines of different connections apart, for example
        // "Connection@1b6d3586: connected".
        if (logger != null && logger.isEnabled())
            logger.log("Connection@" + Integer.toHexString(System.identityHashCode(this)) + ": " + text);
    }

    // Raises 6009 (SQLState 08003) when the connection is closed or its link is gone
    private void checkOpen() throws SQLException {
        // implConnection is read once into a local, so a concurrent close that sets it to null
        // cannot slip in between the null test and the mode test.
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        if (closed || !opened || impl == null || impl.mode == 1) {
            throw errors().createError(6009, "08003");
        }
    }

    private ErrorFactory errors() throws SQLException {
        // The factory is built on first use, so errors can be raised before open has set one, for
        // example by abort(null) or isValid(-1).
        if (errorFactory == null)
            setErrorFactory(DriverUtils.creator.createError(driverName == null ? "OpenEdge" : driverName));
        return errorFactory;
    }

    private void setErrorFactory(ErrorFactory errorFactory) {
        this.errorFactory = errorFactory;
        this.errors = errorFactory;
        this.exceptions = errorFactory;
    }

    /**
     * Tells the connection the state of its link: null means the link to the server is lost, so
     * the connection is marked broken as an 08xxx error marks it (later calls give 6009, 08003)
     * and its session is released. Other states leave the connection as it is.
     */
    public void setConnectionState(Object state) {
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        // Only a null state acts, and a repeat call returns at once because mode is already 1.
        if (state != null || impl == null || impl.mode == 1)
            return;
        // The mode is set before disconnect, so checkOpen already refuses calls while the session
        // is released.
        impl.setLinkMode(1);
        try {
            impl.disconnect();
        } catch (Exception e) {
            // the link is gone either way
        }
    }

    /**
     * SQLFeatureNotSupportedException (message 6137) naming the refused method.
     */
    SQLFeatureNotSupportedException notSupported(String method) throws SQLException {
        SQLException e = errors().createError(6137, new String[] { method }, "0A000");
        // Some factories already return the subclass. Otherwise the message, state and code are
        // copied into a new one.
        if (e instanceof SQLFeatureNotSupportedException)
            return (SQLFeatureNotSupportedException) e;
        return new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }

    private void track(Statement statement) {
        if (statement != null) {
            // The set is a view over a WeakHashMap, which is not thread-safe, so every access
            // locks it.
            synchronized (statements) {
                statements.add(statement);
            }
        }
    }

    /**
     * Stops tracking a statement: the connection no longer closes it when it closes itself.
     */
    public void releaseStatement(Statement statement) {
        synchronized (statements) {
            statements.remove(statement);
        }
    }

    /**
     * True when the implementation reconnects by itself and the error only lost the link, so a
     * statement can be run again on a fresh request.
     */
    public boolean isRecoverable(SQLException e) {
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        // Needs both an implementation that reconnects on its own and an 08 SQLState, such as the
        // 08S01 that ClientStatement.readHandle gives for error 1018.
        return impl != null && impl.isAutoReconnect() && isConnectionLost(e);
    }

    /**
     * True when the error reports that the link to the server is lost or broken (SQLState class
     * 08).
     */
    public boolean isConnectionLost(SQLException e) {
        String state = (e == null) ? null : e.getSQLState();
        // A null error or a null SQLState counts as not lost.
        return state != null && state.startsWith("08");
    }

    // ---------------------------------------------------------------- statements

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        // checkOpen runs first, so on a closed connection the caller gets 08003 rather than an
        // argument error.
        checkOpen();
        checkResultSetKind(resultSetType, resultSetConcurrency);
        Statement statement = DriverUtils.creator.createStatement(this, resultSetType, resultSetConcurrency);
        track(statement);
        return statement;
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        checkHoldability(resultSetHoldability, "Connection.createStatement");
        return createStatement(resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        checkOpen();
        checkResultSetKind(resultSetType, resultSetConcurrency);
        checkSql(sql);
        PreparedStatement statement = DriverUtils.creator.createPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
        track(statement);
        return statement;
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        checkHoldability(resultSetHoldability, "Connection.prepareStatement");
        return prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        checkOpen();
        if (autoGeneratedKeys == Statement.NO_GENERATED_KEYS)
            return prepareStatement(sql);
        // Any value other than the two constants is an argument error (6002).
        // RETURN_GENERATED_KEYS itself is refused as unsupported.
        if (autoGeneratedKeys != Statement.RETURN_GENERATED_KEYS)
            throw errors().createError(6002, new String[] { "autoGeneratedKeys" });
        // the server reports no generated keys (supportsGetGeneratedKeys is false)
        throw notSupported("Connection.prepareStatement(String, int)");
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();
        throw notSupported("Connection.prepareStatement(String, int[])");
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        checkOpen();
        throw notSupported("Connection.prepareStatement(String, String[])");
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * A callable statement for the application's SQL: no fixed column list and no provided
     * parameter values, which only the driver's own catalog statements have.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        checkOpen();
        checkResultSetKind(resultSetType, resultSetConcurrency);
        checkSql(sql);
        CallableStatement statement = DriverUtils.creator.createCallableStatement(this, sql, resultSetType,
            resultSetConcurrency, false, null, null);
        track(statement);
        return statement;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        checkHoldability(resultSetHoldability, "Connection.prepareCall");
        return prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    private void checkSql(String sql) throws SQLException {
        if (sql == null)
            throw errors().createError(6002, new String[] { "sql" });
    }

    private void checkResultSetKind(int resultSetType, int resultSetConcurrency) throws SQLException {
        if (resultSetType != ResultSet.TYPE_FORWARD_ONLY && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
            && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE)
            throw errors().createError(6002, new String[] { "resultSetType" });
        if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY && resultSetConcurrency != ResultSet.CONCUR_UPDATABLE)
            throw errors().createError(6002, new String[] { "resultSetConcurrency" });
    }

    private void checkHoldability(int holdability, String method) throws SQLException {
        checkOpen();
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT && holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw errors().createError(6002, new String[] { "resultSetHoldability" });
        // CLOSE_CURSORS_AT_COMMIT is a valid value, but it is refused with SQLState 0A000, not
        // 6002.
        if (holdability != ResultSet.HOLD_CURSORS_OVER_COMMIT)
            throw notSupported(method);
    }

    /**
     * The SQL with the JDBC escapes translated into the server's syntax, as a statement would
     * send it.
     */
    public String nativeSQL(String sql) throws SQLException {
        checkOpen();
        checkSql(sql);
        // The implementation's own translation wins. The escape translator is used only when it
        // returns null.
        String nativeSql = implConnection.getNativeSql(sql);
        if (nativeSql != null)
            return nativeSql;
        EscapeTranslator translator = implConnection.createEscapeTranslator();
        if (translator != null) {
            translator.setErrorFactory(errorFactory);
            translator.setErrorHandler(implConnection.errorHandler);
            translator.reset();
        }
        return new ParsedQuery(sql, translator, true).getSql();
    }

    // ---------------------------------------------------------------- transactions

    /**
     * Turning auto-commit off only sets the mode (the server opens a transaction with the next
     * statement). Turning it on commits the open transaction first. The server side commits each
     * statement itself while auto-commit is on, so nothing is committed here for it.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();
        synchronized (this) {
            // Setting the current mode again makes no server call.
            if (autoCommit == this.autoCommit)
                return;
            if (autoCommit) {
                // flush commits while isServerAutoCommit still reports the open transaction
                implConnection.flush();
            } else {
                implConnection.beginTransaction();
            }
            // Assigned only after the server call returned, so a failed flush or beginTransaction
            // leaves the old mode in place.
            this.autoCommit = autoCommit;
            log("autoCommit " + autoCommit);
        }
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    /**
     * True while a transaction the application controls may be open on the server, i.e. while
     * auto-commit is off; the implementation's flush commits then.
     */
    public boolean isServerAutoCommit() {
        return !autoCommit;
    }

    public void commit() throws SQLException {
        checkOpen();
        synchronized (this) {
            // in auto-commit mode the server has committed every statement already
            if (!autoCommit)
                implConnection.commitTransaction();
        }
    }

    public void rollback() throws SQLException {
        checkOpen();
        synchronized (this) {
            // In auto-commit mode rollback does nothing and raises no error.
            if (!autoCommit)
                implConnection.rollbackTransaction();
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        synchronized (this) {
            // the implementation checks the level and sets it on the server
            implConnection.setIsolationLevel(level);
            // Stored only after the implementation accepted the level, so a refused level leaves
            // the old value and isolationSet unchanged.
            transactionIsolation = level;
            isolationSet = true;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        // There is no checkOpen here, so the last known level is returned even after close. Before
        // open it is READ_COMMITTED, and open replaces it with the server's default.
        return transactionIsolation;
    }

    /**
     * True until the application chooses an isolation level; requests then run with the
     * server's default level.
     */
    public boolean usesDefaultIsolation() {
        return !isolationSet;
    }

    public Savepoint setSavepoint() throws SQLException {
        checkOpen();
        throw notSupported("Connection.setSavepoint");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        checkOpen();
        throw notSupported("Connection.setSavepoint");
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();
        throw notSupported("Connection.rollback(Savepoint)");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkOpen();
        throw notSupported("Connection.releaseSavepoint");
    }

    // ---------------------------------------------------------------- session settings

    public void setCatalog(String catalog) throws SQLException {
        checkOpen();
        // A null catalog is ignored without an error.
        if (catalog == null)
            return;
        synchronized (this) {
            implConnection.setCurrentCatalog(catalog);
        }
    }

    public String getCatalog() throws SQLException {
        checkOpen();
        return implConnection.getCurrentCatalog();
    }

    /**
     * The schema is chosen at login (defaultSchema property); it cannot be changed afterwards.
     */
    public void setSchema(String schema) throws SQLException {
        checkOpen();
        throw notSupported("Connection.setSchema");
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return properties.getValue("defaultSchema");
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();
        // Kept on this object only. Nothing is sent to the server.
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();
        // Also true when the implementation runs in read-only mode, whatever setReadOnly was
        // given.
        return readOnly || implConnection.isReadOnlyMode();
    }

    public void setHoldability(int holdability) throws SQLException {
        checkHoldability(holdability, "Connection.setHoldability");
        this.holdability = holdability;
    }

    public int getHoldability() throws SQLException {
        checkOpen();
        return holdability;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        checkOpen();
        // A new empty map is returned on each call, so changes the caller makes to it have no
        // effect.
        return new HashMap<String, Class<?>>();
    }

    /**
     * The server has no user-defined types, so only an empty map is accepted.
     */
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        checkOpen();
        // An empty or null map is accepted and changes nothing.
        if (map != null && !map.isEmpty())
            throw notSupported("Connection.setTypeMap");
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
        // 0 is allowed and means no read timeout on the socket.
        if (milliseconds < 0)
            throw errors().createError(6002, new String[] { "Connection.setNetworkTimeout" });
        Socket socket = implConnection.getSocket();
        if (socket == null)
            throw notSupported("Connection.setNetworkTimeout");
        try {
            socket.setSoTimeout(milliseconds);
        } catch (java.io.IOException e) {
            // Reported as 08S01, which isConnectionLost treats as a lost link.
            throw errors().createErrorFromException(e, "08S01");
        }
        // Stored only when the socket accepted the timeout.
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return networkTimeout;
    }

    // ---------------------------------------------------------------- state, warnings

    /**
     * Closes the statements still open, then ends the session with the server. Closing twice
     * does nothing.
     */
    public void close() throws SQLException {
        List<Statement> open;
        synchronized (this) {
            if (closed)
                return;
            // closed is set and the statement list taken under the lock, so a second close returns
            // at once and this method never closes a statement twice.
            closed = true;
            synchronized (statements) {
                open = new ArrayList<Statement>(statements);
                statements.clear();
            }
        }
        SQLException first = null;
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        // With the link already broken (mode 1), the statements are not closed, only forgotten.
        if (impl != null && impl.mode != 1) {
            for (Statement statement : open) {
                try {
                    statement.close();
                } catch (SQLException e) {
                    // Only the first error is kept. The remaining statements are still closed, and
                    // disconnect still runs.
                    if (first == null)
                        first = e;
                }
            }
        }
        synchronized (this) {
            if (impl != null) {
                try {
                    impl.disconnect();
                } catch (SQLException e) {
                    if (first == null)
                        first = e;
                }
                // The link is marked broken even when disconnect failed.
                impl.setLinkMode(1);
            }
            setImplConnection(null);
        }
        log("closed");
        // Thrown only after the connection is fully torn down, so a failed close still leaves it
        // closed.
        if (first != null)
            throw first;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * Closes the connection without waiting for the server: the connection is marked closed at
     * once and the link is released on the executor's thread.
     */
    public void abort(Executor executor) throws SQLException {
        // The null check comes first, so even a closed connection raises 6002 for a null executor.
        if (executor == null)
            throw errors().createError(6002, new String[] { "Connection.abort" });
        final OpenEdgeDatabaseConnectionBase impl;
        synchronized (this) {
            if (closed)
                return;
            closed = true;
            impl = implConnection;
            // With closed set and implConnection null, every later call that checks the connection
            // fails with 08003 at once.
            setImplConnection(null);
            // Statements are forgotten, not closed, so nothing here waits for the server.
            synchronized (statements) {
                statements.clear();
            }
        }
        if (impl != null) {
            // Marked broken on the caller's thread before the disconnect is handed to the
            // executor.
            impl.setLinkMode(1);
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        impl.disconnect();
                    } catch (Exception e) {
                        // the connection is gone either way
                    }
                }
            });
        }
    }

    /**
     * False for a closed connection; otherwise asks the server (the implementation runs a
     * connectivity test within the timeout, 0 for none).
     */
    public boolean isValid(int timeout) throws SQLException {
        // A negative timeout is an error even on a closed connection.
        if (timeout < 0)
            throw errors().createError(6002, new String[] { "Connection.isValid" });
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        if (closed || !opened || impl == null || impl.mode == 1)
            return false;
        synchronized (this) {
            // Runs under the connection lock, so it waits for other callers holding that lock.
            return impl.testConnectivity(timeout);
        }
    }

    /**
     * The warnings posted to the connection's handler (the implementation posts to the same
     * handler; its getWarnings chain is always null).
     */
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        return errorHandler.getWarning();
    }

    public void clearWarnings() throws SQLException {
        checkOpen();
        errorHandler.clear();
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();
        synchronized (this) {
            // Made once and cached, so later calls return the same object.
            if (metaData == null)
                metaData = DriverUtils.creator.createDatabaseMetaData(this, implConnection.getServerInfo());
            return metaData;
        }
    }

    // ---------------------------------------------------------------- client info

    /**
     * Client information is kept by the connection; the names are those of JDBC 4
     * (ApplicationName, ClientUser, ClientHostname, AccountingInfo, ProgramID) or any other.
     * A null value removes the name.
     */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // There is no checkOpen here because the signature allows only SQLClientInfoException, so
        // the closed and null-name errors are built here. A null name is listed as "null".
        if (closed || name == null) {
            Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
            failed.put(String.valueOf(name), ClientInfoStatus.REASON_UNKNOWN);
            throw new SQLClientInfoException(closed ? "Connection is closed" : "Client info name is null",
                closed ? "08003" : "HY000", failed);
        }
        // clientInfo has its own lock, apart from the connection lock, so setting client info does
        // not wait for callers holding the connection lock.
        synchronized (clientInfo) {
            if (value == null)
                clientInfo.remove(name);
            else
                clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        if (closed) {
            Map<String, ClientInfoStatus> failed = new HashMap<String, ClientInfoStatus>();
            if (properties != null) {
                for (String name : properties.stringPropertyNames())
                    failed.put(name, ClientInfoStatus.REASON_UNKNOWN);
            }
            throw new SQLClientInfoException("Connection is closed", "08003", failed);
        }
        synchronized (clientInfo) {
            // Replaces all client info. Names missing from properties are removed, and a null
            // properties clears everything.
            clientInfo.clear();
            if (properties != null) {
                for (String name : properties.stringPropertyNames())
                    clientInfo.setProperty(name, properties.getProperty(name));
            }
        }
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        synchronized (clientInfo) {
            return (name == null) ? null : clientInfo.getProperty(name);
        }
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        Properties copy = new Properties();
        synchronized (clientInfo) {
            // The caller gets a copy, so changes to it do not reach the connection.
            copy.putAll(clientInfo);
        }
        return copy;
    }

    public void setClientApplicationName(String value) throws SQLException {
        setClientInfo(APPLICATION_NAME, value);
    }

    public void setClientUser(String value) throws SQLException {
        setClientInfo(CLIENT_USER, value);
    }

    public void setClientHostName(String value) throws SQLException {
        setClientInfo(CLIENT_HOSTNAME, value);
    }

    public void setClientAccountingInfo(String value) throws SQLException {
        setClientInfo(ACCOUNTING_INFO, value);
    }

    public void setClientProgramID(String value) throws SQLException {
        setClientInfo(PROGRAM_ID, value);
    }

    // ---------------------------------------------------------------- LOBs made by the application

    /**
     * An empty Blob held by the driver (in memory, spilling to a temporary file), to be filled and
     * sent as a parameter.
     */
    public Blob createBlob() throws SQLException {
        checkOpen();
        return new BlobWrapper(new BlobHolder(errorFactory, null), this, errorFactory);
    }

    /**
     * An empty Clob held by the driver, to be filled and sent as a parameter.
     */
    public Clob createClob() throws SQLException {
        // A Clob is made as an NClob, and both share the ClobValue class.
        return createNClob();
    }

    public NClob createNClob() throws SQLException {
        checkOpen();
        return new ClobValue(new ReaderHolder(errorFactory, (com.ellefen.openedgeutil.ChunkedByteBuffer) null), this,
            errorFactory);
    }

    public SQLXML createSQLXML() throws SQLException {
        checkOpen();
        return new SqlXmlImpl(errorFactory);
    }

    // ---------------------------------------------------------------- objects not supported

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        checkOpen();
        Array array = implConnection.createArray(typeName, elements);
        // The implementation returns null for a type it does not support.
        if (array == null)
            throw notSupported("Connection.createArrayOf");
        return array;
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        checkOpen();
        Struct struct = implConnection.createStruct(typeName, attributes);
        if (struct == null)
            throw notSupported("Connection.createStruct");
        return struct;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return new WrappedValue(this, errors()).unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return new WrappedValue(this, errors()).isWrapperFor(iface);
    }

    /**
     * Bulk load is not available for this database (message 6165).
     */
    public com.ellefen.jdbc.extensions.DDBulkLoad createBulkLoad() throws SQLException {
        checkOpen();
        throw errors().createError(6165);
    }

    // ---------------------------------------------------------------- facts other classes read

    /**
     * The properties the connection was opened with (names ignore letter case); also the options
     * the character set converters read.
     */
    public Properties getCharsetOptions() {
        // Before open an empty DriverProperties is returned, never null.
        return (properties != null) ? properties : new DriverProperties(null);
    }

    /**
     * The converter between Java characters and the server's code page, null before the
     * connection is open.
     */
    public Transliterator getTransliterator() {
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        return (impl == null) ? null : impl.getTransliterator();
    }

    /**
     * True where the Java runtime has no national character types (before JDBC 4), so NCHAR and
     * NVARCHAR columns are reported as CHAR and VARCHAR.
     */
    public boolean useCharForNationalTypes() {
        return EnvironmentUtil.getJavaVersion() < 1.6f;
    }

    /**
     * The date a time-only text takes when it is read as a timestamp: 1 for 1970-01-01, the date
     * java.sql.Time values carry (2 would take today's date).
     */
    public int getDefaultDateMode() {
        return 1;
    }

    /**
     * The connection properties the connection was opened with (passwords left out) together
     * with the product facts the server reported.
     */
    public ConnectionProperties getConnectionProperties() {
        ConnectionProperties result = new ConnectionProperties();
        if (properties != null) {
            for (Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
                String name = String.valueOf(e.nextElement());
                // Password names are skipped in any letter case.
                if (name.equalsIgnoreCase("password") || name.equalsIgnoreCase("newPassword")
                    || name.equalsIgnoreCase("trustStorePassword"))
                    continue;
                String value = properties.getValue(name);
                if (value != null)
                    result.setValue(name, value);
            }
        }
        OpenEdgeDatabaseConnectionBase impl = implConnection;
        if (impl != null) {
            // A failing server lookup is dropped, and the result then holds only the connection
            // properties.
            try {
                ConnectionProperties server = impl.getServerInfo();
                if (server != null) {
                    result.productName = server.productName;
                    result.productVersion = server.productVersion;
                    result.majorVersion = server.majorVersion;
                    result.minorVersion = server.minorVersion;
                }
            } catch (SQLException e) {
                // no server facts
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- spy attributes

    /**
     * Parses an option string "name=value;name=value" into properties. A value may hold ';' when
     * it is in parentheses; names and values are trimmed and a name without '=' gets an empty
     * value.
     */
    public static Properties toProperties(String options) {
        Properties result = new Properties();
        if (options == null)
            return result;
        // For example, "a=1; b=(x;y) ;c;;a=2" gives a="2", b="(x;y)" and c="". The empty pair is
        // skipped, and a repeated name keeps its last value.
        int depth = 0;
        int start = 0;
        // The loop runs one step past the end, where a ';' is assumed, so the last pair is stored
        // without a trailing separator.
        for (int i = 0; i <= options.length(); i++) {
            char c = (i < options.length()) ? options.charAt(i) : ';';
            // Only a ')' that closes an open '(' lowers depth. A stray ')' is plain text.
            if (c == '(')
                depth++;
            else if (c == ')' && depth > 0)
                depth--;
            else if (c == ';' && (depth == 0 || i == options.length())) {
                // At the end the pair is cut even inside an open '(', so "a=(1;b=2" gives
                // a="(1;b=2".
                String pair = options.substring(start, i).trim();
                start = i + 1;
                if (pair.length() == 0)
                    continue;
                // The pair is split at the first '=', so "d=e=f" gives d="e=f".
                int eq = pair.indexOf('=');
                if (eq < 0)
                    result.setProperty(pair, "");
                else
                    result.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return result;
    }

    /**
     * The SpyAttributes string of the connection (without its outer parentheses) as the options
     * of the spy logger.
     */
    public static Properties parseSpyAttributes(String attributes) {
        return toProperties(attributes);
    }
}
