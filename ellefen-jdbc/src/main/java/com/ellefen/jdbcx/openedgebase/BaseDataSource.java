package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.BaseConnection;
import com.ellefen.jdbc.openedgebase.DriverUtils;
import com.ellefen.jdbc.openedgebase.ErrorFactory;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Common base of the driver's data sources: a DataSource, ConnectionPoolDataSource and
 * XADataSource configured with JavaBean setters (serverName, portNumber, databaseName, user,
 * password, spyAttributes). Each connection is opened through the product's driver
 * (subclass: createDriver) with the URL jdbc:ellefen:&lt;driver name in lower case&gt;://serverName[:portNumber]
 * and the other settings as connection properties. getPooledConnection and getXAConnection wrap
 * the physical connection through DriverUtils.creator. With spyAttributes set, the data source
 * logs its calls to a spy log (BaseLog) and hands out connections, pooled and XA connections
 * that log theirs there.
 */
public abstract class BaseDataSource implements DataSource, ConnectionPoolDataSource, XADataSource,
        ConnectionSource, Serializable {
    private static final long serialVersionUID = 1L;
    private static String footprint = "$Revision: #1 $";

    private String serverName;
    private int portNumber;
    private String databaseName;
    private String user;
    private String password;
    private String spyAttributes;
    private int loginTimeout;
    private transient PrintWriter logWriter;
    /**
     * Transient, so after deserialization getDriver creates a fresh driver; spyLogger is rebuilt
     * the same way by logCall.
     */
    private transient Driver driver;
    private transient Object spyLogger;

    /**
     * The product's driver, for example new OpenEdgeDriver(). Its class name gives the driver
     * name ("OpenEdge" for ...OpenEdgeDriver).
     */
    protected abstract Driver createDriver();

    // ------------------------------------------------------------------ properties

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * The port; 0 (the default) leaves it out of the URL.
     */
    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * The password is not readable from the data source.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The spy logging options of the data source and the connections it hands out, as the
     * driver's SpyAttributes connection property takes them, for example "log=System.out" or
     * "log=(file)spy.log;timestamp=yes". Null or empty: no spy log.
     */
    public synchronized void setSpyAttributes(String spyAttributes) {
        this.spyAttributes = spyAttributes;
        // Dropping the cached logger makes the next call build one from the new attributes.
        this.spyLogger = null;
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    /**
     * Seconds to wait for a connection; 0 uses DriverManager's login timeout.
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        this.loginTimeout = seconds;
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        this.logWriter = out;
    }

    // ------------------------------------------------------------------ connections

    @Override
    public Connection getConnection() throws SQLException {
        // The configured user and password are used; the two-argument form overrides both for one
        // call.
        return getConnection(user, password);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        Object logger = logCall("DataSource.getConnection", user);
        Connection con;
        try {
            con = connect(user, password);
        }
        catch (SQLException e) {
            throw logError(logger, e);
        }
        BaseLog.Println(logger, "OK");
        Connection spy = BaseLog.GetSpyConnection(con, logger);
        return (spy != null) ? spy : con;
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(user, password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        Object logger = logCall("ConnectionPoolDataSource.getPooledConnection", user);
        PooledConnection pooled;
        try {
            pooled = openPooled(user, password);
        }
        catch (SQLException e) {
            throw logError(logger, e);
        }
        BaseLog.Println(logger, "OK");
        PooledConnection spy = BaseLog.GetSpyPooledConnection(pooled, logger);
        return (spy != null) ? spy : pooled;
    }

    private PooledConnection openPooled(String user, String password) throws SQLException {
        BaseConnection con = openPhysical(user, password);
        ConnectionHolder pooled = DriverUtils.creator.createPooledConnection(con);
        // The physical connection is closed before the error is thrown, so a failed wrap leaves
        // nothing open.
        if (pooled == null) {
            con.close();
            throw errors().createError(6137, new String[] { "ConnectionPoolDataSource.getPooledConnection" });
        }
        return pooled;
    }

    @Override
    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(user, password);
    }

    @Override
    public XAConnection getXAConnection(String user, String password) throws SQLException {
        Object logger = logCall("XADataSource.getXAConnection", user);
        XAConnection xa;
        try {
            xa = openXA(user, password);
        }
        catch (SQLException e) {
            throw logError(logger, e);
        }
        BaseLog.Println(logger, "OK");
        PooledConnection spy = BaseLog.GetSpyPooledConnection(xa, logger);
        // A spy wrapper that is not an XAConnection is ignored, and the unwrapped XA connection is
        // returned.
        return (spy instanceof XAConnection) ? (XAConnection) spy : xa;
    }

    private XAConnection openXA(String user, String password) throws SQLException {
        BaseConnection con = openPhysical(user, password);
        XAConnectionWrapper xa = null;
        try {
            xa = DriverUtils.creator.createXAConnection(this, con);
        }
        finally {
            if (xa == null)
                con.close();
        }
        if (xa == null)
            throw errors().createError(6137, new String[] { "XADataSource.getXAConnection" });
        return xa;
    }

    /**
     * The spy log (null without spyAttributes), with the call written to it.
     */
    private synchronized Object logCall(String call, String user) {
        // This runs under the same lock as setSpyAttributes, so the attributes and the cached
        // logger change together.
        if (spyAttributes == null || spyAttributes.length() == 0)
            return null;
        if (spyLogger == null)
            spyLogger = BaseLog.GetSpyLoggerForDataSource(this, spyAttributes);
        // The password is never logged. A call is written as, e.g.,
        // DataSource.getConnection("app", ********).
        BaseLog.Println(spyLogger, call + "(" + (user == null ? "null" : "\"" + user + "\"") + ", ********)");
        return spyLogger;
    }

    /**
     * Writes the failure to the spy log; returns the exception to throw.
     */
    private static SQLException logError(Object logger, SQLException e) {
        SQLException logged = BaseLog.GetSqlException(logger, e);
        return (logged != null) ? logged : e;
    }

    /**
     * Opens a physical connection (the pooled connection needs the driver's own connection).
     */
    private BaseConnection openPhysical(String user, String password) throws SQLException {
        Connection con = connect(user, password);
        // Pooled and XA wrappers need the driver's own BaseConnection; any other connection is
        // closed and reported with its class name.
        if (!(con instanceof BaseConnection)) {
            con.close();
            throw errors().createError(6137, new String[] { con.getClass().getName() });
        }
        return (BaseConnection) con;
    }

    /**
     * Synchronized so concurrent first calls create only one driver.
     */
    private synchronized Driver getDriver() {
        if (driver == null)
            driver = createDriver();
        return driver;
    }

    private Connection connect(String user, String password) throws SQLException {
        Driver driver = getDriver();
        String url = getURL(driver);
        Connection con = driver.connect(url, getConnectionProperties(user, password));
        // Driver.connect returns null when it does not accept the URL; that case becomes error
        // 6030.
        if (con == null)
            throw errors().createError(6030);
        return con;
    }

    private static String getDriverName(Driver driver) {
        return DriverUtils.extractNameSegment(driver.getClass().getName(), "Driver");
    }

    /**
     * jdbc:ellefen:&lt;driver name in lower case&gt;://serverName[:portNumber]
     */
    private String getURL(Driver driver) {
        StringBuilder url = new StringBuilder("jdbc:ellefen:");
        // Locale.ENGLISH keeps the lower-casing independent of the default locale, for example a
        // Turkish dotted i.
        url.append(getDriverName(driver).toLowerCase(Locale.ENGLISH)).append("://");
        String host = (serverName == null) ? "" : serverName.trim();
        // an IPv6 address is written in brackets
        if (host.indexOf(':') >= 0 && !host.startsWith("["))
            url.append('[').append(host).append(']');
        else
            url.append(host);
        if (portNumber != 0)
            url.append(':').append(portNumber);
        return url.toString();
    }

    private Properties getConnectionProperties(String user, String password) {
        Properties props = new Properties();
        // serverName and portNumber go into the URL, not into these properties.
        put(props, "databaseName", databaseName);
        put(props, "user", user);
        put(props, "password", password);
        // Only a positive login timeout is passed on; 0 or a negative value sends no property.
        if (loginTimeout > 0)
            props.setProperty("loginTimeout", String.valueOf(loginTimeout));
        return props;
    }

    private static void put(Properties props, String name, String value) {
        // Null and empty values are left out, so an empty setting behaves the same as an unset
        // one.
        if (value != null && value.length() > 0)
            props.setProperty(name, value);
    }

    private ErrorFactory errors() throws SQLException {
        return DriverUtils.creator.createError(getDriverName(getDriver()));
    }

    /**
     * The driver does not log through java.util.logging (message 6137).
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        SQLException e;
        try {
            e = errors().createError(6137, new String[] { "DataSource.getParentLogger" }, "0A000");
        }
        catch (SQLException ex) {
            // If building the error itself fails, that exception is what gets turned into
            // SQLFeatureNotSupportedException.
            e = ex;
        }
        if (e instanceof SQLFeatureNotSupportedException)
            throw (SQLFeatureNotSupportedException) e;
        throw new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw errors().createError(6137, new String[] { "DataSource.unwrap(" + iface.getName() + ")" });
    }
}
