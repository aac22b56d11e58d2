/*
 * Holds the state and default behaviour that a concrete database driver connection builds on.
 * initialize wires in the client connection, properties, error objects and trace writer, and
 * allocates a small pool of reusable FetchOptions. Subclasses supply connect, disconnect,
 * transactions, request creation and metadata. Most optional features answer with fixed defaults,
 * such as no savepoints, batches or scrolling, and names and literals passed through unchanged. A
 * request runs in two steps: bind records the connection, request and timeout, then runWithTimeout
 * applies the timeout to the socket and executes. Type descriptors are built lazily from the
 * connection and cached.
 */
package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Array;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Properties;

public abstract class OpenEdgeDatabaseConnectionBase {

  private static String footprint = "$Revision: #3 $";
  public BaseConnection connection;
  // The same connection under the name the column code reads; initialize sets both
  public BaseConnection clientConnection;
  /**
   * Starts at 2 and is reset to 2 by initialize; setLinkMode keeps it equal to connection.mode.
   */
  public int mode = 2;
  
  public DriverProperties properties;

  /**
   * False after initialize until a caller sets it through setReady.
   */
  protected boolean ready;

  public ErrorHandler errorHandler;
  public ErrorFactory errorFactory;
  public com.ellefen.openedgeutil.DebugLogger traceWriter;
  
  public char quoteChar = '\"';
  public boolean useTrace = false;
  public boolean escapeProcessing = false;
  
  public boolean autoCommit = true;
  
  public boolean sendEmptyStrings = false;
  
  protected boolean finished;
  
  /**
   * Read by initialize to size the pool, so a subclass wanting more pages must change it before
   * calling initialize. A page index at or past this count makes takeItem and returnItem throw
   * ArrayIndexOutOfBoundsException.
   */
  protected int pageCount = 1;
  
  /**
   * Capacity of one page's stack, so a stack uses slots 0 to 31.
   */
  private final int pageSize = 32;
  
  // One stack of reusable items per page
  private FetchOptions[][] pool;
  
  // Index of the top item of each page's stack, -1 when empty
  private int[] poolCount;
  
  /**
   * Set to true by bind and cleared as soon as runWithTimeout starts, so it is true only between
   * binding a request and starting it.
   */
  public boolean busy;
  private Request request;
  private int timeoutSeconds;
  private BaseConnection boundConnection;
  
  /**
   * Must run before the type getters, sendClientInfo or the pool methods, since they all read the
   * connection, properties or pool arrays set here.
   */
  protected final void initialize(BaseConnection connection, DriverProperties properties,
                                  ErrorHandler errorHandler, ErrorFactory errorFactory,
                                  com.ellefen.openedgeutil.DebugLogger traceWriter) {
    this.connection = connection;
    this.clientConnection = connection;
    this.properties = properties;
    this.errorHandler = errorHandler;
    this.errorFactory = errorFactory;
    this.traceWriter = traceWriter;
    ready = false;
    mode = 2;
    
    // Java fills poolCount with zeros, not -1, so a new page reads as holding one item in slot 0,
    // which is null. The first takeItem on it therefore returns null and leaves the count at -1.
    pool = new FetchOptions[pageCount][];
    poolCount = new int[pageCount];
    
    for (int i = 0; i < pageCount; i++)
      pool[i] = new FetchOptions[this.pageSize];
    
  }
  
  public void setReady(boolean ready) {
    this.ready = ready;
  }
  
  protected abstract ConnectionProperties getServerInfo() throws SQLException;
  
  protected abstract void declareProperties(PropertyDescriptors descriptors);
  
  public boolean supportsFeature() {
    return true;
  }
  
  public WarningChain getWarnings() throws SQLException {
    return null;
  }
  
  public void prepareConnect(DriverProperties properties, BaseConnection connection, ErrorFactory errorFactory) throws SQLException {
    
  }
  
  public abstract void connect() throws SQLException;
  
  // Copies all properties; credentials are copied as char arrays and the source arrays are wiped
  public void copyProperties(DriverProperties src, DriverProperties dst) throws SQLException {
    Enumeration<?> names = src.propertyNames();
    while (true) {
      if (!names.hasMoreElements())
        return;
      String name = (String)names.nextElement();
      // The match is exact and case-sensitive, so a name such as "user" in lower case falls
      // through and is copied by setValue as an ordinary value.
      if (name.compareTo("USER") == 0) {
        char[] v = src.getUser();
        if (v != null) {
          // The same array handed to dst is zeroed two lines later, so the destination has to keep
          // its own copy for the credential to survive.
          dst.setUser(v);
          for (int i = 0; i < v.length; i++)
            v[i] = 0;
        }
        continue;
      }
      if (name.compareTo("PASSWORD") == 0) {
        char[] v = src.getPassword();
        if (v != null) {
          dst.setPassword(v);
          for (int i = 0; i < v.length; i++)
            v[i] = 0;
        }
        continue;
      }
      if (name.compareTo("NEWPASSWORD") == 0) {
        char[] v = src.getNewPassword();
        if (v != null) {
          dst.setNewPassword(v);
          for (int i = 0; i < v.length; i++)
            v[i] = 0;
        }
        continue;
      }
      // Every name other than the three credential keys is copied through its string value.
      dst.setValue(name, src.getValue(name));
    }
  }
  
  public abstract void disconnect() throws SQLException;
  
  public void afterOpen() throws SQLException {
    
  }
  
  protected abstract void beginTransaction() throws SQLException;
  
  protected abstract void commitTransaction() throws SQLException;
  
  protected abstract void rollbackTransaction() throws SQLException;
  
  protected void setCatalog(String catalog) throws SQLException {
    
  }
  
  protected void setSchema(String schema) throws SQLException {
    
  }
  
  protected void setTransactionMode(String transactionMode) throws SQLException {
    
  }
  
  protected void setEncoding(String encoding) throws SQLException {
    
  }
  
  protected void setCurrentCatalog(String name) throws SQLException {
    
  }
  
  protected String getCurrentCatalog() throws SQLException {
    return null;
  }
  
  protected int getDefaultTransactionIsolation() throws SQLException {
    return 0;
  }
  
  protected void setIsolationLevel(int level) throws SQLException {
    
  }
  
  protected abstract void flush() throws SQLException;
  
  protected abstract Request createRequest(int resultSetType, int resultSetConcurrency) throws SQLException;
  
  protected WrappedValue wrapValue(Object o, ErrorFactory errorFactory) { return DriverUtils.creator.wrap(o, errorFactory); }
  
  /**
   * Translates the server's own type index into a java.sql.Types constant. For example, 8 gives
   * NUMERIC and 13 gives TIMESTAMP.
   */
  public static int toSqlType(int typeIndex) {
    switch (typeIndex) {
      case 1: return Types.TINYINT;
      case 2: return Types.BINARY;
      case 3: return Types.SMALLINT;
      case 4: return Types.INTEGER;
      case 5: return Types.BIGINT;
      case 6: return Types.REAL;
      case 7: return Types.DOUBLE;
      case 8: return Types.NUMERIC;
      case 9: return Types.BIT;
      case 10: return Types.CHAR;
      case 11: return Types.DATE;
      case 12: return Types.TIME;
      case 13: return Types.TIMESTAMP;
      case 19: return Types.BLOB;
      case 20: return Types.CLOB;
      case 22: return Types.ARRAY;
      case 23: return Types.STRUCT;
      // Indexes without a case, such as 0, 14 to 18, 21 and anything above 23, fall here and
      // report Types.NULL instead of failing.
      default: return Types.NULL;
    }
    
  }
  
  public boolean isActive() {
    return true;
  }
  
  public boolean supportsSavepoints() {
    return false;
  }
  
  public boolean supportsBatch() {
    return false;
  }
  
  public boolean supportsScrolling() {
    return false;
  }
  
  public abstract EscapeTranslator createEscapeTranslator();

  /**
   * The ResultSetMetaData of a result set of this connection.
   */
  public java.sql.ResultSetMetaData createMetaData(OpenEdgeResultSet resultSet, ErrorFactory errorFactory) {
    return DriverUtils.creator.createResultSetMetaData(resultSet, errorFactory);
  }

  /**
   * Whether the column of the table takes its values from the server by itself. The server
   * reports no such columns (values come from sequences in the SQL), so this is false.
   */
  public boolean isAutoIncrement(String tableName, String columnName) throws SQLException {
    return false;
  }

  /**
   * True until the application chooses an isolation level; requests then ask for the server's
   * default level.
   */
  public boolean usesDefaultIsolation() {
    // Before initialize there is no connection to ask, and that case counts as using the default.
    return this.connection == null || this.connection.usesDefaultIsolation();
  }

  /**
   * The converter for the server's code page.
   */
  public abstract com.ellefen.openedgeutil.Transliterator getTransliterator();

  /**
   * The name of the pseudo column that identifies a row of any table; null when there is none.
   */
  public abstract String getRowIdColumn();

  /**
   * The server's catalog queries (DatabaseMetaData).
   */
  public abstract BaseImplDatabaseMetaData createDatabaseMetaData() throws SQLException;

  /**
   * Whether names can be qualified by a schema.
   */
  protected abstract boolean supportsSchemas();

  public int getDefaultIsolation() {
    return 0;
  }
  
  public boolean isReadOnlyMode() {
    return false;
  }
  
  public boolean supportsAutoCommit() {
    return false;
  }
  
  public boolean supportsMultipleResults() {
    return false;
  }
  
  public Socket getSocket() {
    return null;
  }
  
  protected void markFinished() {
    this.finished = true;
  }
  
  protected boolean isCancelled() {
    return false;
  }
  
  protected int getMaxRows() {
    return 0;
  }
  
  protected boolean isValid() {
    return true;
  }
  
  protected boolean isClosedState() {
    return false;
  }
  
  protected String[] getAggregateFunctionNames() {
    return null;
  }
  
  protected boolean matchesName(String name1, String name2) throws SQLException {
    return false;
  }
  
  /**
   * Writes the new mode to the connection as well, so both objects see the same mode; a null
   * connection gets no update.
   */
  public void setLinkMode(int newMode) {
    this.mode = newMode;
    if (this.connection != null) this.connection.mode = newMode;
  }
  
  protected boolean isAutoReconnect() {
    return false;
  }
  
  /**
   * Pops the top item of the page's stack, or returns null when the count is below zero, and the
   * caller then has to make a new item. Trace: with a count of 2, it returns stack[2] and sets the
   * count to 1. The slot keeps its reference, and a later returnItem overwrites it.
   */
  public FetchOptions takeItem(int index) {
    FetchOptions next = null;
    
    FetchOptions[] stack = this.pool[index];
    
    int n = this.poolCount[index];
    
    if (n >= 0) {
      int m = n - 1;
      // Read the top slot before lowering the count. With n = 0 this returns stack[0] and leaves the
      // count at -1.
      next = stack[n];
      
      this.poolCount[index] = m;
    }
    
    return next;
  }
  
  /**
   * Pushes the item back onto the stack chosen by its own poolIndex, so an item always returns to
   * the page it was taken for.
   */
  public void returnItem(FetchOptions item) {
    FetchOptions[] stack = this.pool[item.poolIndex];
    int n = this.poolCount[item.poolIndex];
    
    // At most 32 items are kept per page. With a count of 30 the item goes to slot 31. With a
    // count of 31 the page is full and the item is silently dropped.
    if (n < this.pageSize - 1) {
      n++;
      stack[n] = item;
      
      this.poolCount[item.poolIndex] = n;
    }
  }
  
  public boolean supportsGeneratedKeys() {
    return false;
  }
  
  public boolean supportsNamedParameters() {
    return true;
  }
  
  
  /**
   * Must be called before runWithTimeout, which reads the request, timeout and connection stored
   * here; a run with nothing bound has no request to execute.
   */
  final void bind(BaseConnection boundConnection, Request request, int timeoutSeconds) {
    this.boundConnection = boundConnection;
    this.request = request;
    this.timeoutSeconds = timeoutSeconds;
    this.busy = true;
  }
  

  // Runs the bound request, applying the socket timeout for its duration
  public void runWithTimeout() throws SQLException {
    
    Socket originalSocket = null;
    int originalTimeout = 0;
    
    try {
      this.busy = false;
      // A timeout of 0 or less leaves the socket untouched. Otherwise seconds become milliseconds
      // for setSoTimeout, so 30 becomes 30000.
      if (this.timeoutSeconds > 0) {
        originalSocket =  this.getSocket();
        // The socket's current timeout is kept so the finally block can put it back after this one
        // request.
        originalTimeout = originalSocket.getSoTimeout();
        originalSocket.setSoTimeout(this.timeoutSeconds * 1000);
      }
      this.request.execute();
    } catch (Exception e) {
      
      if (e instanceof SQLException) {
        SQLException se = (SQLException)e;
        
        // A request that hit the socket timeout reports it with SOCKETTIMEOUT in the message text,
        // and that text is the only test used to tell it apart from other SQL errors.
        if (se.getMessage().indexOf("SOCKETTIMEOUT") != -1) {
          try {
            Socket timedOut = (originalSocket != null) ? originalSocket : this.getSocket();
            if (timedOut != null) timedOut.close();
          } catch (IOException ioe) {
            // Ignore
          }
          // The timed-out socket is closed and the bound connection's link is dropped, so the next
          // call cannot reuse a stream left in an unknown state.
          this.boundConnection.setImplConnection(null);
          
          // SQLState 08S01 is the standard communication-link-failure state, so callers see a
          // broken connection rather than an ordinary statement error.
          throw this.errorFactory.createErrorForState(6106, "08S01");
        }
        
        throw se;
      }
      // Any other failure of the request: a RuntimeException as it is, else as a SQLException
      if (e instanceof RuntimeException) throw (RuntimeException) e;
      throw this.errorFactory.createErrorFromException(e);
    } finally {
      // Restores the saved timeout whether the request succeeded or failed. A failure to restore
      // is ignored so it cannot hide the request's own outcome.
      try {
        if (originalSocket != null) {
          originalSocket.setSoTimeout(originalTimeout);
        }
      } catch (SocketException se) {

      }
    }
  }
  

  
  
  protected String translateIdentifier(String identifier) throws SQLException {
    return identifier;
  }
  
  protected String translateLiteral(String literal) throws SQLException {
    return literal;
  }
  
  protected String translateEscape(String escape) throws SQLException {
    return escape;
  }
  
  public String getNativeSql(String sql) throws SQLException {
    return null;
  }
  
  public void setOption(String name, Object value) throws SQLException {
    
  }
  
  public void applyProperties(Properties properties) throws SQLException {
    
  }
  
  protected String quoteName(String name) throws SQLException {
    return name;
  }
  
  protected String unquoteName(String name) throws SQLException {
    return name;
  }
  
  /**
   * Sends each client attribute found in the properties to the server. Null or empty values are
   * skipped.
   */
  protected void sendClientInfo() throws SQLException {
    String applicationName = this.properties.getValue("applicationName");
    String clientUser = this.properties.getValue("clientUser");
    String clientHostName = this.properties.getValue("clientHostName");
    String accountingInfo = this.properties.getValue("accountingInfo");
    String programID = this.properties.getValue("programID");
    
    // The connection's timeout is set to 0 while the attributes are sent and restored in the
    // finally block, even when a call throws.
    int originalTimeout = this.connection.timeout;
    this.connection.timeout = 0;
    
    try {
        try {
            if (applicationName != null && !applicationName.isEmpty())
                this.connection.setClientApplicationName(applicationName);
        }
        catch (SQLException e) {
            // SQLState class 08 is a connection failure and stops the whole method. Any other
            // failure becomes a warning, so the remaining attributes are still sent.
            if (e.getSQLState().startsWith("08"))
                throw e;
            
            this.errorHandler.addWarning(e);
        }
        
        try {
            if (clientUser != null && !clientUser.isEmpty())
                this.connection.setClientUser(clientUser);
        }
        catch (SQLException e) {
            if( e.getSQLState().startsWith("08"))
                throw e;
        
            this.errorHandler.addWarning(e);
        }
        
        try {
            if (clientHostName != null && !clientHostName.isEmpty())
                this.connection.setClientHostName(clientHostName);
        }
        catch (SQLException e) {
            if( e.getSQLState().startsWith("08"))
                throw e;
        
            this.errorHandler.addWarning(e);
        }
        
        try {
            if (accountingInfo != null && !accountingInfo.isEmpty())
                this.connection.setClientAccountingInfo(accountingInfo);
        }
        catch (SQLException e) {
            if( e.getSQLState().startsWith("08"))
                throw e;
        
            this.errorHandler.addWarning(e);
        }
        
        try {
            if (programID != null && !programID.isEmpty())
                this.connection.setClientProgramID(programID);
        }
        catch (SQLException e) {
            if( e.getSQLState().startsWith("08"))
                throw e;
        
            this.errorHandler.addWarning(e);
        }

    }
    finally {
        this.connection.timeout = originalTimeout;
    }

  }
  
  /**
   * Asks the connection's DatabaseMetaData; if that throws, -1 is returned instead of the
   * exception.
   */
  protected int getHoldability() {
    try {
      return this.connection.getMetaData().getResultSetHoldability();
    } catch (SQLException se) {
      }
      return -1;
  }
  
  protected boolean supportsHoldability() {
    return false;
  }
  
  protected String getServerVersion() throws SQLException{
    return "";
  }
  
  protected void connectWith(String url, Properties info) throws SQLException {}
  
  protected void onClose() throws SQLException {
    
  }
  
  public String getDatabaseName() { return this.properties.getValue("databaseName"); }
  
  public String getCatalogName() {
    return null;
  }
  
  public int getPort() { return 0; }
  
  /**
   * Maps the JVM's file.encoding to a Java charset name. Falls back to "utf-8" when Charset
   * cannot map it.
   */
  public String getDefaultEncoding() {
    // For example, a file.encoding of "UTF8" resolves to the canonical "UTF-8". An unset or
    // unknown encoding gives null here and so falls back to "utf-8".
    String defaultCharset = toJavaCharsetName(System.getProperty("file.encoding"));
    if (defaultCharset == null) {
      defaultCharset = "utf-8";
    }
    return defaultCharset;
  }
  
  // The canonical Java name of a charset, or null when Java does not know it
  private static String toJavaCharsetName(String name) {
    try {
      // Charset.forName throws only unchecked exceptions for a bad or unsupported name, and
      // catching RuntimeException turns both into null.
      return (name == null) ? null : java.nio.charset.Charset.forName(name).name();
    } catch (RuntimeException e) {
      return null;
    }
  }

  public boolean supportsUnicode() {
    return false;
  }
  
  
  
  /**
   * Each descriptor stays null until its getter first runs, then holds the value built from the
   * connection at that moment. Fields without a getter stay null.
   */
  private TypeInfo bitTypeInfo = null;
  private TypeInfo tinyintTypeInfo = null;
  private TypeInfo smallintTypeInfo = null;
  private TypeInfo timestampTypeInfo = null;
  private TypeInfo longvarbinaryTypeInfo = null;
  private TypeInfo charTypeInfo = null;
  private TypeInfo varcharTypeInfo = null;
  private TypeInfo timeTypeInfo = null;
  private TypeInfo blobTypeInfo = null;
  private TypeInfo dateTypeInfo = null;
  private TypeInfo reservedTypeInfo1 = null;
  private TypeInfo reservedTypeInfo2 = null;
  private TypeInfo reservedTypeInfo3 = null;
  private TypeInfo reservedTypeInfo4 = null;
  private TypeInfo doubleTypeInfo = null;
  private TypeInfo realTypeInfo = null;
  private TypeInfo integerTypeInfo = null;
  private TypeInfo bigintTypeInfo = null;
  private TypeInfo reservedTypeInfo5 = null;
  private TypeInfo reservedTypeInfo6 = null;
  private TypeInfo reservedTypeInfo7 = null;
  private TypeInfo reservedTypeInfo8 = null;
  private TypeInfo decimalTypeInfo = null;
  private TypeInfo reservedTypeInfo9 = null;
  private TypeInfo numericTypeInfo = null;
  private TypeInfo binaryTypeInfo = null;
  private TypeInfo varbinaryTypeInfo = null;
  private TypeInfo longvarcharTypeInfo = null;
  private TypeInfo clobTypeInfo = null;
  
  /**
   * Every getter builds its descriptor once with TypeInfo.forType and returns the cached one
   * afterwards. The code passed there uses its own numbering, not toSqlType's: char is 1 here but
   * 10 there.
   */
  public TypeInfo getBitTypeInfo() {
    if (this.bitTypeInfo == null) {
      this.bitTypeInfo = TypeInfo.forType(15, this.connection);
    }
    return this.bitTypeInfo;
  }
  
  public TypeInfo getTinyintTypeInfo() {
    if (this.tinyintTypeInfo == null) {
      this.tinyintTypeInfo = TypeInfo.forType(8, this.connection);
    }
    return this.tinyintTypeInfo;
  }
  
  public TypeInfo getSmallintTypeInfo() {
    if (this.smallintTypeInfo == null) {
      this.smallintTypeInfo = TypeInfo.forType(14, this.connection);
    }
    return this.smallintTypeInfo;
  }
  
  public TypeInfo getTimestampTypeInfo() {
    if (this.timestampTypeInfo == null) {
      this.timestampTypeInfo = TypeInfo.forType(19, this.connection);
    }
    return this.timestampTypeInfo;
  }
  
  public TypeInfo getLongvarbinaryTypeInfo() {
    if (this.longvarbinaryTypeInfo == null) {
      this.longvarbinaryTypeInfo = TypeInfo.forType(9, this.connection);
    }
    return this.longvarbinaryTypeInfo;
  }
  
  public TypeInfo getCharTypeInfo() {
    if (this.charTypeInfo == null) {
      this.charTypeInfo = TypeInfo.forType(1, this.connection);
    }
    return this.charTypeInfo;
  }
  
  public TypeInfo getVarcharTypeInfo() {
    if (this.varcharTypeInfo == null) {
      this.varcharTypeInfo = TypeInfo.forType(2, this.connection);
    }
    return this.varcharTypeInfo;
  }
  
  public TypeInfo getTimeTypeInfo() {
    if (this.timeTypeInfo == null) {
      this.timeTypeInfo = TypeInfo.forType(18, this.connection);
    }
    return this.timeTypeInfo;
  }
  
  public TypeInfo getBlobTypeInfo() {
    if (this.blobTypeInfo == null) {
      this.blobTypeInfo = TypeInfo.forType(20, this.connection);
    }
    return this.blobTypeInfo;
  }
  
  public TypeInfo getDateTypeInfo() {
    if (this.dateTypeInfo == null) {
      this.dateTypeInfo = TypeInfo.forType(11, this.connection);
    }
    return this.dateTypeInfo;
  }
  
  public TypeInfo getDoubleTypeInfo() {
    if (this.doubleTypeInfo == null) {
      this.doubleTypeInfo = TypeInfo.forType(7, this.connection);
    }
    return this.doubleTypeInfo;
  }
  
  public TypeInfo getRealTypeInfo() {
    if (this.realTypeInfo == null) {
      this.realTypeInfo = TypeInfo.forType(6, this.connection);
    }
    return this.realTypeInfo;
  }
  
  public TypeInfo getIntegerTypeInfo() {
    if (this.integerTypeInfo == null) {
      this.integerTypeInfo = TypeInfo.forType(4, this.connection);
    }
    return this.integerTypeInfo;
  }
  
  public TypeInfo getBigintTypeInfo() {
    if (this.bigintTypeInfo == null) {
      this.bigintTypeInfo = TypeInfo.forType(5, this.connection);
    }
    return this.bigintTypeInfo;
  }
  
  public TypeInfo getDecimalTypeInfo() {
    if (this.decimalTypeInfo == null) {
      this.decimalTypeInfo = TypeInfo.forType(3, this.connection);
    }
    return this.decimalTypeInfo;
  }
  
  public TypeInfo getNumericTypeInfo() {
    if (this.numericTypeInfo == null) {
      this.numericTypeInfo = TypeInfo.forType(10, this.connection);
    }
    return this.numericTypeInfo;
  }
  
  public TypeInfo getBinaryTypeInfo() {
    if (this.binaryTypeInfo == null) {
      this.binaryTypeInfo = TypeInfo.forType(12, this.connection);
    }
    return this.binaryTypeInfo;
  }
  
  public TypeInfo getVarbinaryTypeInfo() {
    if (this.varbinaryTypeInfo == null) {
      this.varbinaryTypeInfo = TypeInfo.forType(13, this.connection);
    }
    return this.varbinaryTypeInfo;
  }
  
  public TypeInfo getLongvarcharTypeInfo() {
    if (this.longvarcharTypeInfo == null) {
      this.longvarcharTypeInfo = TypeInfo.forType(17, this.connection);
    }
    return this.longvarcharTypeInfo;
  }
  
  public TypeInfo getClobTypeInfo() {
    if (this.clobTypeInfo == null) {
      this.clobTypeInfo = TypeInfo.forType(16, this.connection);
    }
    return this.clobTypeInfo;
  }
  
  protected String stripQuotes(String value) { return value; }
  
  protected Array createArray(String elementType, Object[] elements) throws SQLException { return null; }
  
  protected Struct createStruct(String structType, Object[] attributes) throws SQLException { return null; }
  
  // Returns false only on a connection-level (08xxx) or timeout (HYT00) failure
  protected boolean testConnectivity(int timeoutSeconds) {
		// Runs a fixed test statement through an internal statement, with the caller's query
		// timeout.
		boolean success = true;

		Statement statement = null;
		try {
			statement = this.connection.createStatement();
			((InternalStatement) statement).markInternal();
			int originalTimeout = statement.getQueryTimeout();
			statement.setQueryTimeout(timeoutSeconds);
			statement.execute("Test Server Connectivity");
			// Restores the statement's previous query timeout only on success; on failure the
			// statement is closed anyway in the finally block.
			statement.setQueryTimeout(originalTimeout);
		} catch (SQLException se) {
			// Only SQLState class 08 or HYT00 counts as lost connectivity and posts a warning. Any
			// other error, such as 42000 for a rejected statement, still shows the server
			// answered, so the result stays true.
			if ((se.getSQLState().charAt(0) == '0'
					&& se.getSQLState().charAt(1) == '8')
					|| se.getSQLState().equalsIgnoreCase("HYT00")) {
				success = false;
				this.errorHandler.postWarning(6001,
						new String[] { se.getMessage() }, se
								.getSQLState());
			}
		} finally {
			// The statement is always closed, and a failure to close does not change the result.
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException sqle) {

				}
			}
		}
		return success;
	}
  
  /**
   * Always throws the error built from code 6003 with the method name as its argument, so a
   * subclass must override this before callers can get a charset from it.
   */
  public String getCommunicationCharset() throws SQLException {
    String[] args = { "Connection.getCommunicationCharset" };
    throw this.errorFactory.createError(6003, args);
  }
  
  public String getUnicodeCommunicationCharset() throws SQLException {
    String[] args = { "Connection.getUnicodeCommunicationCharset" };
    throw this.errorFactory.createError(6003, args);
  }
  
  public boolean supportsCharsetSwitch() {
    return false;
  }
}
