/*
 * Implements java.sql.Driver once for the driver's products, resolving each step through the
 * driver name from DriverUtils. connect parses the URL into properties seeded with the connection
 * defaults and the DriverManager login timeout, merges the caller's properties, validates them
 * against the connection's descriptors and opens the connection, optionally wrapping it in a spy
 * logger. acceptsURL, connect and getPropertyInfo test URL recognition by parsing with null
 * properties. Error factories are built lazily from a shared base factory.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.jdbcspyopenedge.SpyClassUtility;
import com.ellefen.jdbcspyopenedge.SpyLoggerForDriver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Common base of the driver's java.sql.Driver implementations.
 */

public abstract class BaseDriver implements Driver {
  private static String footprint = "$Revision: #1 $";
  /**
   * Base error factory, created once by getErrorFactory under the instance lock.
   */
  public ErrorFactory errors;

  protected static void printVersion(BaseDriver driver) {
    try {
      String driverName = DriverUtils.getDriverName(driver);
      BaseMessages messages = new BaseMessages(driverName);
      String[] driverVersion;

      driverVersion = new String[1];
      BaseConnection con = DriverUtils.createConnection(driverName);
      driverVersion[0] = DriverUtils.creator.createDatabaseMetaData(con, null).getDriverVersion();

      // Message 6016 is formatted with the driver version; any failure prints only its message to
      // standard error.
      System.out.println(messages.formatMessage(6016, driverVersion, false));
      System.out.flush();
    } catch (Exception e) {
      System.err.println(e.getMessage());
    }
  }

  protected static void register(BaseDriver driver) {
    try {
      DriverManager.registerDriver(driver);
    } catch (Exception e) {}
  }

  public final boolean acceptsURL(String urlStr) throws SQLException {
	String driver = DriverUtils.getDriverName(this);
	BaseURLParser parser = DriverUtils.newUrlParser(driver);
	// Null properties means the URL is only checked, not parsed into values.
	return parser.parseUrl(driver, urlStr, null);
  } // acceptsURL

  public final Connection connect(String urlStr, Properties properties)
      throws SQLException {
    Connection newConnection = null;
    String driver = DriverUtils.getDriverName(this);
    BaseConnection con = DriverUtils.createConnection(driver);
    DriverProperties urlProps = new DriverProperties(con.propertyDefaults);
    ErrorFactory errorFactory = getErrorFactory();

    // The DriverManager login timeout is seeded before the URL and the caller's properties are
    // applied.
    urlProps.setValue("loginTimeout", String.valueOf(DriverManager.getLoginTimeout()));

    BaseURLParser parser = DriverUtils.newUrlParser(driver);
    boolean urlOK = parser.parseUrl(driver, urlStr, urlProps);

    String attrs = null;

    // A false parse is told apart by parsing again with null properties: an unrecognized URL
    // returns null so DriverManager can try other drivers, while a recognized but invalid one
    // throws 6030.
    if (!urlOK) {
      // don't throw an exception if we didn't recognize the url
      if (parser.parseUrl(driver, urlStr, null)) {
        // Url was recognized yet something was invalid
        throw errorFactory.createError(6030);
      }
    } else {
      String urlSpyAttrs = urlProps.getValue("SpyAttributes");
      // Removed from urlProps; the chosen value is put back under SPYATTRIBUTES only when
      // wrapping.
      urlProps.remove("SpyAttributes");
      String infoSpyAttrs = null;

      // We will allow the case-insensitive match on key names for SpyAttributes; the last match wins
      if (properties != null) {
        Enumeration en = properties.propertyNames();
        while (en.hasMoreElements()) {
    	  String key = (String)en.nextElement();
    	  // Keys are trimmed before the case-insensitive compare, so ' spyattributes' matches.
    	  if (key.trim().equalsIgnoreCase("SPYATTRIBUTES")) {
    		  infoSpyAttrs = properties.getProperty(key);
    	  }
        }
      }

      // the connection properties take precedence over the url
      attrs = (urlSpyAttrs == null) ? infoSpyAttrs : (infoSpyAttrs != null ? infoSpyAttrs : urlSpyAttrs);
      // Caller properties are merged after URL parsing, on top of the URL values.
      if (properties != null) {
        urlProps.addProperties(properties);
      }
      attrs = resolveSpyAttributes(attrs, urlProps);

      // Order matters: the error handler is initialised and the properties validated against the
      // descriptors before open uses them.
      con.errorHandler.initialize(urlProps, con, errorFactory);
      PropertyDescriptors descriptors = con.getPropertyDescriptors();
      urlProps.setDescriptors(descriptors);
      urlProps.validate(descriptors, errorFactory);
      con.open(urlProps, errorFactory, createDebugLogger(urlProps));
      newConnection = con;
    }

    // wrap connection with spy, if need be
    if (attrs != null) {

      // attrs is non-null only after a successful parse, so the spy wraps only opened connections.
      try {
        // The value is recorded before one leading '(' and one trailing ')' are stripped; an empty
        // string makes charAt throw, which the catch turns into an unwrapped connection.
        urlProps.setValue("SPYATTRIBUTES", attrs);

        // Make sure that the SpyAttributes string is not enclosed in parenthesis.
        if (attrs.charAt(0) == '(')
          attrs = attrs.substring(1);
        if (attrs.charAt(attrs.length() - 1) == ')')
          attrs = attrs.substring(0, attrs.length() - 1);

        SpyLoggerForDriver spyLogger = new SpyLoggerForDriver();
        spyLogger.setOptions(BaseConnection.parseSpyAttributes(attrs));
        newConnection = SpyClassUtility.wrapConnection(con, spyLogger);
      }
      catch (Exception ex) {
        // the connection is returned without the spy
      }

    }

    return newConnection;
  }

  public final int getMajorVersion() {
    // Uses static version info
    return BaseDatabaseMetaData.getVersionNumber("driverMajorVersion", this);
  }

  public final int getMinorVersion() {
    // Uses static version info
    return BaseDatabaseMetaData.getVersionNumber("driverMinorVersion", this);
  }

  public final DriverPropertyInfo[] getPropertyInfo(String urlStr,
      Properties paramInfo) throws SQLException {
    DriverPropertyInfo[] result = null;
    String driver = DriverUtils.getDriverName(this);
    BaseURLParser parser = DriverUtils.newUrlParser(driver);

    // Null is returned for URLs this driver does not recognize.
    if (parser.parseUrl(driver, urlStr, null)) {
      result = DriverUtils.createDriverConnection(this).getPropertyDescriptors().getDriverPropertyInfo();
    }
    return result;
  }

  public final boolean jdbcCompliant() {
    return true;
  }

  /**
   * Synchronized so that concurrent first calls create the base factory once; each call still
   * returns a new message factory built from its messages and vendor-code setting.
   */
  private final synchronized ErrorFactory getErrorFactory() throws SQLException {
    if (errors == null) {
      errors = DriverUtils.creator.createError(DriverUtils.getDriverName(this));
    }
    return DriverUtils.creator.createMessageError(errors.getMessages(), errors.isReturnVendorCode());
  }

  public static com.ellefen.openedgeutil.DebugLogger createDebugLogger(DriverProperties urlProps) {
    com.ellefen.openedgeutil.DebugLogger aLogger = new com.ellefen.openedgeutil.DebugLogger();

    try{
      String debugToStdout = urlProps.getValue("debug_to_standard_out");
      // Any value other than true ignoring case, or a failing lookup, leaves the logger without
      // sinks.
      if(debugToStdout!=null && debugToStdout.equalsIgnoreCase("true")) {
      aLogger.addSink(new com.ellefen.openedgeutil.ConsoleSink());
      }
    }catch(Exception e){}

    return aLogger;
  }

  /**
   * The driver does not log through java.util.logging: SQLFeatureNotSupportedException
   * (message 6137).
   */
  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    SQLException e;
    try {
      // Message 6137 with SQLState 0A000; if building it fails, that exception is converted
      // instead.
      e = getErrorFactory().createError(6137, new String[] { "Driver.getParentLogger" }, "0A000");
    } catch (SQLException ex) {
      e = ex;
    }
    if (e instanceof java.sql.SQLFeatureNotSupportedException)
      throw (java.sql.SQLFeatureNotSupportedException) e;
    // A plain SQLException is rebuilt as SQLFeatureNotSupportedException, keeping its message,
    // state and vendor code.
    throw new java.sql.SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
  }

  /**
   * Hook for subclasses to adjust the spy attributes; here they pass through unchanged.
   */
  protected String resolveSpyAttributes(String attrs, DriverProperties urlProps){
		return attrs;
  }

}
