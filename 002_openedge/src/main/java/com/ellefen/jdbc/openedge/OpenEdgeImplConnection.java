package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientHandshake;
import com.ellefen.jdbc.openedge.client.ClientProtocol;
import com.ellefen.jdbc.openedge.client.ClientSession;
import com.ellefen.jdbc.openedgebase.BaseConnectionInfo;
import com.ellefen.jdbc.openedgebase.BaseDriverPropertyInfos;
import com.ellefen.jdbc.openedgebase.BaseImplConnection;
import com.ellefen.jdbc.openedgebase.BaseImplDatabaseMetaData;
import com.ellefen.jdbc.openedgebase.BaseImplStatement;
import com.ellefen.jdbc.openedgebase.BaseStatement;
import com.ellefen.openedgeutil.BasicTransliterator;
import com.ellefen.openedgeutil.TransliteratorFactory;
import com.ellefen.openedgeutil.UtilException;
import com.ellefen.openedgeutil.UtilSocketFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Connection to an OpenEdge server. connect() first talks to a broker on the configured port. It
 * then opens a second socket to the server port the broker returns and logs in there. The version
 * and protocol fields below are filled from that login.
 */
public class OpenEdgeImplConnection
extends BaseImplConnection
{
  private static String footprint = "$Revision: #7 $";

  ClientSession session;

  public boolean autoCommit = true;
  
  private static int connectionCount = 1;

  private ClientProtocol protocol = null;

  private String host;

  private String catalog;

  private int port; 
  
  private long sessionKey = 0;

  private byte protocolLevel;

  private String openedgeServer;

  public String databaseName;

  public char[] password;

  // error code checked by isRetryable()
  public int errorCode = 0;

  String encoding = ""; 

  String versionString = "";

  public boolean serverFlag;

  public int majorVersion;

  public int minorVersion;

  public int versionNumber;

  public String rowidColumn;
  
  String codePage;
  
  private boolean supportsLongIdentifiers = false;
  
  private boolean supportsWideTypes = false;
  
  private boolean supportsCommitMode = false;
  
  ConnectionInfo connectionInfo = null;
  
  public boolean oldBehavior;

  @Override
  protected void defineProperties(BaseDriverPropertyInfos conn)
{
    conn.addProperty("serverName",
            "Database Server Host Name", 
            "", null, true);
    conn.addProperty("portNumber",
        "Database Server Port Number", 
        "", null, true);
    conn.addProperty("user",
        "Login ID", 
        "", null, true);
    conn.addProperty("password",
        "Login Password",
        "", null, false);
    conn.addProperty("databaseName",
        "Database Name",
        "", null, true);
    conn.addProperty("codePageOverride",
        "Code Page Override",
        "UTF8", null, false);
    conn.addProperty("encryptionMethod",
        "Specifies the driver encryption method. The encryption method"
        + " determines whether the driver encrypts and decrypts the data"
        + " sent between the driver and the database server.",
        "NoEncryption",
        new String[] {"NoEncryption","SSL"}, false );
    conn.addProperty("trustStore",
        "The location of the trust store used for SSL server authentication",
        "", null, false );
    conn.addProperty("trustStorePassword",
        "The password needed to access the contents of the trust store",
        "", null, false );    
    
    
    conn.addProperty("validateServerCertificate",
        "Specifies whether the driver will validate the server certificate"
         + " returned by the database server.",
         "true", null, false );
    
    conn.addProperty("hostNameInCertificate",
        "Specifies the name the driver will use to compare with the Common Name"
        + " in the certificate returned by the database server during the SSL"
        + " session establishment.",
        "", null, false );
           
  }

  @Override
  public BaseConnectionInfo getInfo() throws SQLException
  {
    return connectionInfo;
  }
  
  @Override
  public BaseImplDatabaseMetaData createDatabaseMetaData() throws SQLException 
  {
    return new OpenEdgeImplDatabaseMetaData();
  }

  public ClientSession getSession()
  {
    return session;
  }

  public long getSessionKey()
  {
    return sessionKey;
  }

  @Override
  public boolean isCatalogSupported()
  {
    return false;
  }

  @Override
  public boolean isReadOnlyMode()
  {
	    return false;
  }

  @Override
  public Socket getSocket()
  {
    return session.getSocket();
  }

  @Override
  public boolean isConnectionValid()
  {
	return true;
  }

  @Override
  protected boolean supportsSchemas()
  {
	return true;
  }

  /**
   * Takes the required steps to begin using a JDBC connection.
   */
  @Override
  public void connect() throws SQLException
  {
	host = super.connectProps.getProperty("serverName");
	openedgeServer = super.connectProps.getProperty("openedgeServer");
    databaseName = super.connectProps.getProperty("databaseName");
    password = super.connectProps.getPassword();

    // A port is mandatory. A port of -1 means the real port is looked up from the serviceName
    // property.
    String portString = super.connectProps.getProperty("portNumber");

    if ((portString == null) || (portString.length() == 0))
    {
      throw super.exceptions.createException(OpenEdgeLocalMessages.portRequired);
    }

    port = Integer.parseInt(portString);
    if (port == -1)
    {
      String serviceName = super.connectProps.getProperty("serviceName");

      port = lookupPortNumber(serviceName);
      if (port == -1)
      {
        String s[] = new String[1];
        s[0] = serviceName;
        throw super.exceptions.createException(OpenEdgeLocalMessages.serviceNotFound, s);
      }

      // Keep portString in step with port, because the broker socket below parses portString, not
      // port.
      portString = Integer.toString(port);
    }

    boolean useSsl = false;
    Socket socket = null;
    
    codePage = super.connectProps.getProperty("codePageOverride");
    String oldBehaviorString = super.connectProps.getProperty("oldOEBehavior");
    
    // oldBehavior stays false unless oldOEBehavior is set. new Boolean(String) is true only for
    // "true" in any case, so any other text reads as false.
    if (null != oldBehaviorString ) 
    {
    	try { oldBehavior = new Boolean(oldBehaviorString); } catch (Exception e) { }
    }

    /**
     * PASSWORD - notify user that password is required.
     */
    if (password.length == 0)
    {
      // An empty password is rejected here, before any socket is opened.
      throw super.exceptions.createException(OpenEdgeLocalMessages.passwordRequired);
    }
    
    //
    // Send the handshake to the broker. If a valid socket connection cannot be made,
    // return an error.
    //
    try
    {
      // The broker connection is always plain TCP on the configured port. Any failure is reported
      // as message 6001 with SQLState 08001.
      socket = UtilSocketFactory.createSocket(host, Integer.parseInt(portString), super.connectProps.getSocketOptions());
    }
    catch (Exception e1) {
      String s[] = new String[1];
      s[0] = e1.getMessage();
      throw super.exceptions.createException(6001, s, "08001");
    }
    
    //
    // Continue the handshake from the Client point of view here...
    //
    session =  new ClientSession(socket,this);
    ClientHandshake handshake = new ClientHandshake(session ,super.connectionContext,super.connectProps);
    // connectBroker() sets handshake.serverPort, which is the port the second socket below
    // connects to.
    handshake.connectBroker();

    // Check to see if encryption has been specified
    String encryptionProperty = super.connectProps.getProperty("encryptionMethod");

    // Only encryptionMethod "SSL" (any case) turns on SSL. An unset or different value keeps a
    // plain socket. SSL applies only to the server socket, never to the broker socket.
    if(null != encryptionProperty)  
    {
          if (encryptionProperty.equalsIgnoreCase("SSL"))
          {
            useSsl = true;
          }
    }

    if (useSsl)
    {
    	try
    	{
    		socket = UtilSocketFactory.createSslSocket(host, handshake.serverPort,super.connectProps.getSocketOptions());
    	}
    	catch (Exception e1) 
    	{       
        String s[] = new String[1];
        s[0] = e1.getMessage();
        throw super.exceptions.createException(6001, s, "08001");
    	}
    }
    else
    {
      try
      {
        socket = UtilSocketFactory.createSocket(host, handshake.serverPort, super.connectProps.getSocketOptions());
      }
      catch (Exception e1) {
        String s[] = new String[1];
        s[0] = e1.getMessage();
        throw super.exceptions.createException(6001, s, "08001");
      }
    }
    //
    // Continue the handshake from the Client point of view again...
    //
    session = null;
    // From here on, the session and the handshake use the server socket, and the login runs over
    // it.
    session =  new ClientSession(socket,this);

    handshake = new ClientHandshake(session ,super.connectionContext,super.connectProps);
    // login() supplies the session key, protocol level, encoding, version string and server flag
    // read just below.
    handshake.login();

    sessionKey = handshake.getSessionKey();

    protocolLevel = handshake.getProtocolLevel();
    encoding = handshake.getEncoding();
    versionString = handshake.getVersion();
    serverFlag = handshake.getServerFlag();

    // Must run before majorVersion and minorVersion are copied into ConnectionInfo, and before any
    // getSupports...() call, because those read the flags it sets.
    parseVersion();

    // The transliterator is installed on the session before the protocol object is built over that
    // session.
    setCharset();

    protocol = new ClientProtocol(session, null);

    // Protocol level 1 selects the level-one reader and writer. Every other level uses the default
    // format.
    if (protocolLevel == 1)
    {
      protocol.writer.setLevelOne();
      protocol.reader.setLevelOne();
    }
    else
    {
      protocol.writer.setDefaultLevel();
      protocol.reader.setDefaultLevel();
    }

    ConnectionInfo info = new ConnectionInfo();
    info.productName = handshake.getProductName();
    info.productVersion = new String(handshake.getProductVersion());
    info.databaseMajorVersion = new Integer(majorVersion);
    info.databaseMinorVersion = new Integer(minorVersion);
    
    connectionInfo = info;
    
    // Until setCatalog() is called, the catalog reported is the database name in upper case.
    catalog = this.databaseName.toUpperCase();
 
  }
  
  

  /**
   * Installs the transliterator for codePageOverride on the session; an unset override is passed
   * to the factory as an empty name. A UtilException becomes SQLState 08001, so connect() fails as
   * a connection error. The basic transliterator is replaced on every call.
   */
  public void setCharset() throws SQLException
  {
    String s = "";
    
    try
    {
      if (codePage != null && codePage.length() > 0)
      {
        s = codePage;
      }
      session.setTransliterator(TransliteratorFactory.getTransliterator(s, super.jdbcConnection.getTransliteratorOptions()));
    } 
    catch (UtilException e)
    {
      throw session.exceptions.createException(e, "08001");
    }

    session.basicTransliterator = new BasicTransliterator();
  }

  @Override
  public void disconnect()
  {
    try
    {
      // Exceptions from close() are swallowed, so disconnect() never throws. protocol is cleared
      // only when close() returns normally.
      protocol.close();
      protocol = null;
    }
    catch (Exception e)
    {
    }
  }

  @Override
  protected BaseImplStatement createStatement(int type, int concurrency) throws SQLException
  {
    return new OpenEdgeImplStatement(this, session, type, concurrency);
  }

  @Override
  protected void disableAutoCommit() throws SQLException
  {
    autoCommit = false;
  }

  @Override
  protected void commit() throws SQLException
  {
    protocol.commit();
  }

  @Override
  protected void rollback() throws SQLException
  {
    protocol.rollback();
  }

  @Override
  public int getSqlStateType()
  {
    return 4; // java.sql.DatabaseMetaData.sqlStateSQL
  }
  
  @Override
  protected void enableAutoCommit() throws SQLException
  {
	boolean skipCommit = false;
    // No commit is sent when no transaction is active and the connection is not in auto-commit.
    // Otherwise pending work is committed before autoCommit is set.
    if (  ( !super.jdbcConnection.isTransactionActive() ) && ( !super.jdbcConnection.getAutoCommit() ) )  
    {
        skipCommit = true;
    }

    if (  !skipCommit )
    {
      protocol.commit();
      autoCommit = true;
    }
  }
  
  // catalog
  
  @Override
  protected String getCatalog() throws SQLException
  {
    return catalog;
  }
  
  @Override
  protected void setCatalog(String catalog)
      throws SQLException
  {
    // double embedded quotes so the name stays one quoted identifier
    protocol.executeDirect("set catalog \"" + catalog.replace("\"", "\"\"") + "\"");
    // Stored only after the server accepts the statement, so a failed change keeps the previous
    // catalog.
    this.catalog = catalog;
  }
  
  // transaction
  
  @Override
  public int getDefaultIsolationLevel() throws SQLException
  {
    // READ COMMITTED
    return java.sql.Connection.TRANSACTION_READ_COMMITTED;
  }
  
  @Override
  protected void setTransactionIsolation(int iLevel)
      throws SQLException
  {
    String level = new String("set transaction isolation level "); 
    
    switch (iLevel)
    {
    case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
      level += "READ UNCOMMITTED"; 
      break;
    case java.sql.Connection.TRANSACTION_READ_COMMITTED:
      level +=  "READ COMMITTED"; 
      break;
    case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
      level += "REPEATABLE READ"; 
      break;
    case java.sql.Connection.TRANSACTION_SERIALIZABLE:
      level += "SERIALIZABLE"; 
      break;
    default:
      throw super.exceptions.createException(OpenEdgeLocalMessages.invalidIsolationLevel);
    }
    
    // An invalid level is rejected on every server. The statement is sent only when commit mode is
    // supported (versionNumber >= 101200). Older servers accept the call without anything being
    // sent.
    if (getSupportsCommitMode())
    {
        protocol.executeDirect(level);
    }
  }
  
  // functions
  
  @Override
  protected String[] getAggregateFunctions()
  {
    return new String[] {
       "avg", "min", "max", "sum", "unique", "range", "stdev", "variance", "count"
    };
  }

  // supported
 
  @Override
  protected boolean supportsAggregates()
  {
    return true;
  }
  
  // utilities
  
  
  /** Determine if an operation is retryable. 
   */
  @Override
  protected boolean isRetryable() 
  {
    // returns false for PROGRESS error -210065
    return ( (errorCode == -210065) ? false : true);
  }


  /**
   * Method to match a service alias with a service
   */
  private final int lookupPortNumber(String serviceName) throws SQLException
  {
    // Windows reads only the services file. The listed Unix platforms try NIS first and then the
    // file. Any other OS returns -1, which connect() reports as serviceNotFound.
    int port = -1;
    String servicesFile = null;
    String protocol = "tcp";

    servicesFile = getServicesFilePath();

    if(System.getProperty("os.name").contains("Windows"))
    {
      port = findPortInFile(serviceName, servicesFile, protocol);
    }
    else
    {
      if(isUnixPlatform())
      {
        /* first try the nis */
        port = lookupPortInNis(serviceName, protocol);
        
        if (port == -1)
        {
          /* if not found there then lookup in services file */
          port = findPortInFile(serviceName, servicesFile, protocol);
        }
      }
    }

    return port;
  }

  /*
   * helper method to determine the location of services file based on OS
   */
  private final String getServicesFilePath() 
  {
    String servicesFile = null;

    if (System.getProperty("os.name").contains("Windows")) 
    {
      // Falls back to c:/windows when windir is unset or empty.
      String sysroot = System.getenv("windir");

      if (sysroot == null || sysroot.isEmpty())
      {
        sysroot = "c:/windows";
      }
  
      servicesFile = sysroot + "/system32/drivers/etc/services";
    } 
    else if(isUnixPlatform())
    {
        servicesFile = "/etc/services";
    }

    return servicesFile;
  }

  private final boolean isUnixPlatform()
  {
    boolean isUnix = false;
    String platform = System.getProperty("os.name");

    // This is an exact, case-sensitive match on os.name. Any name not listed counts as not Unix.
    if(platform.equals("SunOS") ||
       platform.equals("HP-UX") ||
       platform.equals("AIX")   ||
       platform.equals("OSF1")  ||
       platform.equals("Linux") ||
       platform.equals("UnixWare"))
    {
      isUnix = true;
    }

    return isUnix;
  }

  /*
   * Opens the file and searches each line for a service name and protocol match
   */
  private final int findPortInFile(String serviceName, String servicesFile, 
                                   String protocol) throws SQLException
  {
    int port = -1;
    BufferedReader reader = null;

    try 
    {
      reader = 
        new BufferedReader(new InputStreamReader(new FileInputStream(servicesFile)));

      String serviceLine;

      // The first matching line wins. Empty lines and lines starting with '#' are skipped.
      while ((serviceLine = reader.readLine()) != null)
      {
        if (serviceLine.length() == 0 || serviceLine.charAt(0) == '#') 
        {
          continue;
        }
  
        port = parseServiceLine(serviceLine, serviceName, protocol);
  
        if (port != -1)
        {
          break;
        }
      }

      reader.close();
    }
    catch (IOException e)
    {
      // Any read failure is reported as servicesFileError, naming the file path.
      String s[] = new String[1];
      s[0] = servicesFile;
      throw super.exceptions.createException(OpenEdgeLocalMessages.servicesFileError, s);
    }

    return port;
  }

  /**
   * Parses one NIS line. The line must start with "port/protocol", then one whitespace character,
   * then the service name. Example: "2000/tcp oedb 2000/tcp" gives 2000 for oedb over tcp. The
   * name comparison ignores case; the protocol comparison does not.
   */
  private final int matchServiceAlias(String line, String serviceName,
                                      String protocol)
  {
    int port = -1;
    String tokens[] = line.split("\\s");

    if (tokens[1].equalsIgnoreCase(serviceName))
    {  
      String service[] = tokens[0].split("/");

      if (service[1].equals(protocol))
      {
        port = Integer.parseInt(service[0]);
      }
    }

    return port;
  }

    // Services file line can be on the form of '2000/tcp'
    // Format is
    //       <service_name> <port#>/<protocol> [alias]?

  
    /*
     * method to parse a line in the services file
     */
  private final int parseServiceLine(String line, String serviceName, 
                               String protocol)
  {
    int port = -1;
    // Splitting on single whitespace characters leaves empty tokens between repeated blanks, and
    // these are skipped below. Only the first token is compared as the name, so aliases later on
    // the line never match. Example: "oedb  2000/tcp" gives 2000 for oedb over tcp.
    String tokens[] = line.split("\\s");

    if (tokens[0].equalsIgnoreCase(serviceName))
    {   
      for (int i = 1; i < tokens.length; i++)
      {
        if (tokens[i].length() == 0)
        {
          continue;
        }

        String serviceToken[] = tokens[i].split("/");

        // The first token whose protocol equals the requested one (case-sensitive) gives the port
        // and ends the loop.
        if (serviceToken[1].equals(protocol))
        {
          port = Integer.parseInt(serviceToken[0]);
          break;
        }
      }
    }

    return port;
  }
  
  /*
   * helper method that runs a 'ypcat services' command and process the output to 
   * find a matching serviceName/protocol entry
   */
  private final int lookupPortInNis(String serviceName, String protocol)
  {
    int port = -1;
    Process process;

    try
    {
      // Any failure here, including ypcat being absent, is caught below and leaves -1, so the
      // caller falls back to the services file.
      process = Runtime.getRuntime().exec("ypcat -k services");
      InputStream in = process.getInputStream();
      InputStreamReader rdr = new InputStreamReader(in);
      BufferedReader reader = new BufferedReader(rdr);

      String line;

      while ((line = reader.readLine()) != null)
      {
        port = matchServiceAlias(line, serviceName, protocol);

        if (port != -1)
        {
          break;
        }
      }

      // The process is destroyed once a match is found or the output ends.
      process.destroy();
    }
    catch(Throwable t2)
    {
      // just return -1, port not found
    }

    return port;
  }

  private final void parseVersion() throws SQLException
  {
    // Splits "major.minor". An empty array occurs only when the string consists solely of dots.
    String[] versionParts = versionString.split("\\.");
    String parsedMinor;

    if (versionParts.length == 0)
    {
      String s[] = new String[1];
      s[0] = versionString;
      throw super.exceptions.createException(OpenEdgeLocalMessages.invalidVersion, s);
    }

    majorVersion = Integer.parseInt(versionParts[0]);
    minorVersion = 0;
    if (versionParts.length > 1) 
    {
      String minorStr = versionParts[1];
      StringBuilder stringtmp = new StringBuilder();

      boolean lastDigit = false;

      // Letters map to digits via getNumericValue - 9: 'a' or 'A' becomes 1, 'j' becomes 10, and
      // any letter past 'j' is rejected. Example "10.1B": the minor part "1B" gives minorVersion 1
      // and the digit string "12", padded to "1200". So versionNumber = 10 * 10000 + 1200 =
      // 101200.
      for (int i = 0; i < minorStr.length(); i++) 
      {
        char c = minorStr.charAt(i);

        if (Character.isLetter(c))
        {

          int niceDigit = Character.getNumericValue(c) - 9;
          if (niceDigit > 10)
          {
            String s[] = new String[1];
            s[0] = versionString;
            throw super.exceptions.createException(OpenEdgeLocalMessages.invalidVersion, s);
          }

          stringtmp.append(niceDigit);
          lastDigit = true;
        } 
        else 
        {
          // Digits after the first letter still go into the digit string, but they no longer
          // change minorVersion.
          if (!lastDigit)
          {
            minorVersion += 10 * i + (c - '0');
          }
          stringtmp.append(c);
        }
      }

      // Pads to at least four digits. Example: "10.2B05" gives "2205" and versionNumber 102205.
      for (int i = stringtmp.length(); i < 4; i++)
      {
        stringtmp.append("0");
      }

      parsedMinor = stringtmp.toString();
    } 
    else 
    {
      parsedMinor = "0000";
    }

    versionNumber = majorVersion * 10000 + Integer.parseInt(parsedMinor.toString());

    // Which rowid column do we choose?
    if ( majorVersion >= 11 ) {
      rowidColumn = "PRO_PARTN_ROWID";
    } else {
      rowidColumn = "ROWID";
    }

    // 101200 is the value produced by "10.1B" in the example above.
    if (versionNumber >= 101200)             
    {
      supportsCommitMode = true;
      supportsWideTypes = true;
      supportsLongIdentifiers = true;
    }
  }  
    
  public boolean getSupportsWideTypes() 
  {
    return supportsWideTypes;
  }
  
  public boolean getSupportsLongIdentifiers()
  {
    return supportsLongIdentifiers;
  }
  
  public boolean getSupportsCommitMode()
  {
    return supportsCommitMode;
  }
  
  public boolean isSqlTypeSupported(int sqlType)
  {
    // Codes 5, 6 and 16 are accepted on every server. The codes below need versionNumber >=
    // 101200.
    if (   sqlType == 5 
        || sqlType == 6
        || sqlType == 16)
    {
      return true;
    } 
    else if (versionNumber >= 101200)
    {
        return
        (        sqlType == 9 
              || sqlType == 2
              || sqlType == 23
              || sqlType == 24
              || sqlType == 13
              || sqlType == 14
              || sqlType == 1 );
    }
    
    return false;
  }

  public boolean isParamTypeSupported(int jdbcType)
  {
    // From 102205 ("10.2B05") every parameter type is accepted. Earlier servers accept only codes
    // 4 and 5.
    return versionNumber >= 102205 ||
           jdbcType == 4 ||
           jdbcType == 5;
  }
  
  // test server connectivity
  
  @Override
  protected boolean testConnection(int queryTimeout)
  {
    // Runs a cheap statement under the given timeout. Only SQLStates of class 08, or HYT00, mark
    // the connection as failed and add a warning. Any other SQLException still means the server
    // answered, so success stays true.
    java.sql.Statement testStatement = null;
    boolean success = true;
    
    try
    {
      testStatement = super.jdbcConnection.createStatement();
      ((BaseStatement)testStatement).setInternal(); 
      // The statement's own timeout is restored after a successful run. The statement is closed in
      // every case by the finally block.
      int shortQueryTimeout = testStatement.getQueryTimeout();
      testStatement.setQueryTimeout(queryTimeout);
    
      // command that can be used to test server connectivity
      testStatement.execute("SET Test Server Connectivity");    
      testStatement.setQueryTimeout(shortQueryTimeout);
    }
    catch (java.sql.SQLException ex)
    {
      // 08xxx - Connection exception
      if ((ex.getSQLState().charAt(0) == '0' && ex.getSQLState().charAt(1) == '8') ||
          ex.getSQLState().equalsIgnoreCase("HYT00"))
      {
        success = false;
          
        String[] args = new String[1];
        args[0] = ex.getMessage();
        super.warnings.addWarning(6001, args, ex.getSQLState());
      }    
    }
    finally
    {
      if (testStatement != null)
      {
          try
          {
            testStatement.close();
          } catch (java.sql.SQLException e) {}
      }
    }
    return success;
  } 
}
