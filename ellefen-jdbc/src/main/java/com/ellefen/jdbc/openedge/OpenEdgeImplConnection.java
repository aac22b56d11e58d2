package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientConnection;
import com.ellefen.jdbc.openedge.client.LoginRequest;
import com.ellefen.jdbc.openedge.client.ClientProtocol;
import com.ellefen.jdbc.openedgebase.BaseImplDatabaseMetaData;
import com.ellefen.jdbc.openedgebase.EscapeTranslator;
import com.ellefen.jdbc.openedgebase.ConnectionProperties;
import com.ellefen.jdbc.openedgebase.PropertyDescriptors;
import com.ellefen.jdbc.openedgebase.InternalStatement;
import com.ellefen.jdbc.openedgebase.OpenEdgeDatabaseConnectionBase;
import com.ellefen.jdbc.openedgebase.Request;
import com.ellefen.openedgeutil.Transliterator;
import com.ellefen.openedgeutil.OpenEdgeException;
import com.ellefen.openedgeutil.SocketConnector;
import com.ellefen.openedgeutil.Utf8Transliterator;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Connection whose connect() reads the connection properties, connects and logs in to the server,
 * and builds the wire protocol session.
 */
public class OpenEdgeImplConnection extends OpenEdgeDatabaseConnectionBase 
{
	private static String footprint = "$Revision: #4 $";
	ClientConnection client;
	public boolean autoCommitOn = true;
	private static int instanceCount=1;
	private ClientProtocol session;

	private String host;
	
 	public String catalog;

	private int port;

	private long sessionId;

	private byte serverFlag;

 	private String	openedgeServer;

 	public String		databaseName;

	public char[]	password;

	public  int lastErrorCode = 0;

	char[]					keyBytes;
	String					serverCharset = "";
	String					serverVersion = "";
	public boolean				supportsExtended;
	
	public int      majorVersion;
	public int		minorVersion;
	public int versionNumber;
	public String 	rowidColumn;
	String codePageOverride;
	
	private boolean featureW = false;
	private boolean featureX = false;
	private boolean isolationLevelSupported = false;
        OpenEdgeServerInfo serverInfo = null;

	// The converter for codePageOverride, set by initProtocol
	private Transliterator transliterator;

	// Statements are not kept prepared on the server after they close, so nothing is released
	public boolean prepared = false;

	// serverName:port/databaseName of the login, set by the connect
	public String connectionName;
	
	// Set from the oldOEBehavior property; ColumnInfo.mapType reads it.
	public boolean oldBehavior;
	
	/**
	 * Registers the connection properties. encryptionMethod only accepts NoEncryption or SSL, and
	 * connect() switches to SSL only for a case-insensitive "SSL".
	 */
	@Override
	protected void declareProperties(PropertyDescriptors descriptors) {
		
		descriptors.add("serverName", "Database Server Host Name", "", null, true);
		descriptors.add("portNumber", "Database Server Port Number" , "", null, true);
		descriptors.add("user", "Login ID", "", null, true);
		descriptors.add("password", "Login Password", "", null , false);
		descriptors.add("databaseName", "Database Name", "", null, true);
		descriptors.add("codePageOverride", "Code Page Override", "UTF8", null, false);
		
		descriptors.add("encryptionMethod", "Specifies the driver encryption method. " +
			"The encryption method determines whether the driver encrypts and decrypts the data sent " +
			"between the driver and the database server.",
			"NoEncryption", 
			new String[] {"NoEncryption", "SSL"}, false);
		
		descriptors.add("trustStore", "The location of the trust store used for SSL server authentication",
			"", null, false
		);
		descriptors.add("trustStorePassword", "The password needed to access the contents of the trust store",
			"", null, false
		);
		descriptors.add("validateServerCertificate", 
			"Specifies whether the driver will validate the server certificate returned by the database server.", 
			"true", null, false
		);
		descriptors.add("hostNameInCertificate", 
			"Specifies the name the driver will use to compare with the Common Name in the certificate returned by " + 
			"the database server during the SSL session establishment.",
			"", null, false
		);
	}
	
	@Override
	public ConnectionProperties getServerInfo() throws SQLException {
        return serverInfo;
    }
	
	@Override
	public EscapeTranslator createEscapeTranslator() {
		return new OpenEdgeSqlSyntax();
    }

	@Override
	public BaseImplDatabaseMetaData createDatabaseMetaData() throws SQLException
	{
		return new OpenEdgeImplDatabaseMetaData();
	}
	
	public ClientConnection getClient()
	{
		return this.client;
	}

	/**
	 * The wire connection to the server (XA requests and statements run over it).
	 */
	public ClientConnection getClientConnection()
	{
		return this.client;
	}

	/**
	 * The session id the server gave at login; every later request carries it.
	 */
	public long getConnectionId()
	{
		return this.sessionId;
	}

	@Override
	public Transliterator getTransliterator()
	{
		return this.transliterator;
	}

	@Override
	public String getRowIdColumn()
	{
		return this.rowidColumn;
	}
	
	public long getSessionId()
	{
		return this.sessionId;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean supportsAutoCommit() {
		return false;
	}


	@Override
	public Socket getSocket() {
		return client.getSocket();
	}


	@Override
	public boolean isReadOnlyMode() {
		return false;
	}

	@Override
	protected boolean supportsSchemas() {
		return true;
	}


	@Override
	public void connect() throws SQLException
	{
		
		// This method does the whole connect sequence. Fields set here are read by initProtocol
		// and parseServerVersion further down.
		host				= properties.getProperty("serverName");
		openedgeServer	    = properties.getProperty("openedgeServer");
		databaseName		= properties.getProperty("databaseName");
		password			= properties.getPassword();
		keyBytes			= properties.getKeyBytes();
		String portText          = properties.getProperty("portNumber");
		// portNumber must be present before any socket is opened. A non-numeric value is error
		// 6002 naming portNumber.
		if(portText == null || portText.length() == 0)
		{
			// throw an  exception  for the missing info.
			throw errorFactory.createException(OpenEdgeLocalMessages.PORT_NUMBER_REQUIRED);
		}
		try {
			port = Integer.parseInt(portText.trim());
		} catch (NumberFormatException e) {
			throw errorFactory.createException(6002, new String[]{ "portNumber" });
		}
		// A port of -1 means the port is resolved from serviceName. If the lookup also yields -1,
		// SERVICE_NOT_FOUND is thrown with the service name.
		if (port == -1) {//lookup port number by service name
			String service = properties.getProperty("serviceName");
			port = lookupPortByService(service);
			if(port == -1) {
				throw errorFactory.createException(
					OpenEdgeLocalMessages.SERVICE_NOT_FOUND, 
					new String[]{service});
			}
			// portText is parsed again for the socket below, so it must carry the resolved port.
			portText = Integer.toString(port);
		}
		
		codePageOverride = properties.getProperty("codePageOverride");
		String oldBehaviorString = properties.getProperty("oldOEBehavior");
		
		// oldBehavior stays false unless oldOEBehavior is set. Only "true" in any case reads as
		// true; any other text reads as false.
		if (oldBehaviorString != null)
			oldBehavior = Boolean.parseBoolean(oldBehaviorString);
				
		if(password.length == 0)
		{	
			// throw an  exception  for the missing info.
			throw errorFactory.createException(OpenEdgeLocalMessages.PASSWORD_REQUIRED);
		}

		Socket socket = null;
		try {
			// Every connect failure is reported as error 6001 with SQLState 08001.
			socket = SocketConnector.connect(host, Integer.parseInt(portText), properties.getSocketProperties());
		} catch(Exception e){
			// throw an  exception
			throw errorFactory.createException(6001, new String[]{ e.getMessage() }, "08001" );
		}
		
		client = new ClientConnection( socket, this);
		
		
		LoginRequest login = null;
		login = new LoginRequest( client , super.finished, properties);
		
		// The first connection is used only to ask the server for an address. login.serverPort
		// then supplies the port for the second connection.
		try {
			login.requestServerAddress();
		} finally {
			// The broker connection has served its purpose once the port is read (or refused)
			client.close();
		}
    		 
		// SSL applies only to the second connection. The first one is always plain.
		boolean useSSL = false;
    	String encryptionMethod = properties.getProperty("encryptionMethod");
		if(encryptionMethod != null) {
			if(encryptionMethod.equalsIgnoreCase("SSL"))
				useSSL = true;
		}
    	try {
    		if(useSSL) {
    			socket = SocketConnector.connectWithProperties(host, login.serverPort, properties.getSocketProperties());
    		}
    		else
    			socket = SocketConnector.connect(host, login.serverPort, properties.getSocketProperties());
    	} catch(Exception e){
			// throw an  exception
			throw errorFactory.createException(6001, new String[]{ e.getMessage() }, "08001" );
		}
		
		// A new ClientConnection and LoginRequest are bound to the new socket, and the actual
		// login runs on it.
		client =null;
		client = new ClientConnection( socket, this);
		login = null;
		login = new LoginRequest(client, super.finished, properties);
		
		login.login();
		try {
			// loginTimeout bounds the connect and the login only (SocketOpener.loginTimeout)
			socket.setSoTimeout(0);
		} catch (java.net.SocketException e) {
			throw errorFactory.createException(6001, new String[]{ e.getMessage() }, "08001" );
		}
		connectionName = host + ":" + port + "/" + databaseName;
		
		// These values must be read before parseServerVersion and initProtocol, which depend on
		// serverVersion and codePageOverride.
		sessionId = login.getSessionId();
		serverFlag = login.getServerFlag();
		serverCharset  = login.getServerCharset();
		serverVersion  = login.getServerVersion();
		supportsExtended = login.supportsExtended();
		parseServerVersion();

		initProtocol();
		
		// Create the wire protocol session
		session = client.getSession();
		// serverFlag 1 turns on byte swapping for both directions, and any other value turns it
		// off. This needs the session created just above.
		if(serverFlag == 1 )
		{
			session.dataOut.enableByteSwap();
			session.dataIn.enableByteSwap();
		}
		else
		{
			session.dataOut.disableByteSwap();
			session.dataIn.disableByteSwap();
		}
		
		OpenEdgeServerInfo info =  new OpenEdgeServerInfo();
		
		info.productName = login.getProductName();
		info.productVersion = new String(login.getProductVersion());
		info.majorVersion = new Integer(majorVersion);
		info.minorVersion = new Integer(minorVersion);
		serverInfo = info;
		
		login = null;
		
		// The catalog starts as the upper-cased databaseName and is changed only by setCurrentCatalog.
		this.catalog = this.databaseName.toUpperCase();

    }

    /**
     * Without a codePageOverride, UTF8 is used. Codec errors are raised
     * with the connection SQLState 08001.
     */
    public void initProtocol() throws SQLException {
    
		String codePage = "";
		
		try {
		    // Set the server code page
		    codePage = (codePageOverride != null && codePageOverride.length() > 0) ? codePageOverride : "UTF8";

			transliterator = Transliterator.forName(codePage, connection.getCharsetOptions());
			client.setCodec(transliterator);
		} catch (OpenEdgeException ex) {
			throw client.errors.toSQLException(ex, "08001"); // Connection substate
		}

		
		// utf8Transliterator always gets a UTF-8 codec, whatever the override is.
		try {
		    // Set the default UTF-8 codec
			client.utf8Transliterator = new Utf8Transliterator();
		} catch (OpenEdgeException ex) {
			throw client.errors.toSQLException(ex, "08001"); // Connection substate
		}
	}
	
	/**
	 * Closes and clears the session (the socket to the server; the protocol has no logout
	 * message), or the socket of a connect that did not get that far, and swallows every
	 * exception, so a second call returns quietly.
	 */
	@Override
	public void disconnect() {
		try{
			if (session != null) session.closeConnection(); else if (client != null) client.close();
			session = null;
		} catch(Exception e){}
	}	

    @Override
    protected Request createRequest(int resultSetType, int resultSetConcurrency) throws SQLException {
        return  new OpenEdgeStatement(this, client,  resultSetType, resultSetConcurrency);
    }

	/**
	 * Only clears autoCommitOn. Nothing is sent to the server.
	 */
	@Override
	protected void beginTransaction() throws SQLException {
		//Not implemented, put autocommit back to false.
		autoCommitOn = false;
	}
    	
	@Override
	protected void rollbackTransaction() throws SQLException {
		 session.rollback();
	}
        
	@Override
	protected void commitTransaction() throws SQLException {
		 session.commitTransaction();
	}
        
        @Override
        public int getDefaultIsolation() {
		return Connection.TRANSACTION_REPEATABLE_READ;
	}

	/**
	 * Commits when either server-side or client-side auto commit is on. With both off, nothing is
	 * committed.
	 */
	@Override
	protected void flush() throws SQLException {
		
		boolean skipCommit = false;
		
		if(connection.isServerAutoCommit()) {
			//Server-Side Auto Commit.						
		} else {
			if(connection.getAutoCommit() == true) {
			//We are in client side Auto Commit					
			} else {
				skipCommit = true;
			}
		}
		if(skipCommit == false) {
			session.commitTransaction();
			autoCommitOn = true;
		}
	}

	@Override
	protected String getCurrentCatalog() throws SQLException {
		return catalog;
	}

	/**
	 * catalog is updated only after the statement succeeds, so a failure keeps the previous name.
	 */
	@Override
	protected void setCurrentCatalog(String name) throws SQLException {
		// double embedded quotes so the name stays one quoted identifier
		String catalogStatement = "set catalog \""+name.replace("\"", "\"\"")+"\"";
		session.openSessionForQuery(catalogStatement);
		catalog = name;
        	}
     
	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		return Connection.TRANSACTION_READ_COMMITTED;
	}
    
	/**
	 * An unknown level throws INVALID_ISOLATION_LEVEL even when isolationLevelSupported is off. With it
	 * off, a valid level is accepted but never sent.
	 */
	@Override
	protected void setIsolationLevel(int level) throws SQLException {
    		
	    	String sql = new String("set transaction isolation level ");
		switch (level) {
		case Connection.TRANSACTION_READ_UNCOMMITTED:
			sql +="READ UNCOMMITTED";
			break;
		case Connection.TRANSACTION_READ_COMMITTED:
			sql +="READ COMMITTED";
			break;
		case Connection.TRANSACTION_REPEATABLE_READ:
			sql +="REPEATABLE READ";
			break;
		case Connection.TRANSACTION_SERIALIZABLE:
			sql +="SERIALIZABLE";
			break;
		default:	
			throw errorFactory.createException(OpenEdgeLocalMessages.INVALID_ISOLATION_LEVEL);
		}
		if(isIsolationLevelSupported())
			session.openSessionForQuery(sql);
		
	}
    	
	@Override
	protected String [] getAggregateFunctionNames() {
		return new String[] { "avg", "min", "max", "sum", "unique", "range", "stdev", "variance", "count" };
	}

	@Override
	protected boolean isClosedState() {
		return true;
	}

	/**
	 * Only errorCode -210065 marks the connection invalid.
	 */
	@Override
	protected boolean isValid() {
		if ( lastErrorCode == -210065 )
			return false;

		return true;

	}


	/**
	 * Return the port number corresponding to the service name passed in, using
	 * 'tcp' as the protocol information.
	 *
	 * @param   service the service name
	 * @return The matching port number, or -1 if none was found.
	 * @exception SQLException if the services file can't be read
	 */
	private final int lookupPortByService(String service) throws SQLException {
		String os = "";
		String serviceFile = "";
		String proto = "tcp";
		int port = -1;

		os = System.getProperty("os.name");

		// We will have 2 modes of retrieving the service information
		//
		// 1.  Use ypcat on linux and unix machines
		// 2.  Find the "services" file in either /etc (unix/linux) or the windows system32\drivers\etc folder
		serviceFile = getServicesFilePath();

		// Every Windows version reads only the services file.
		if (os.contains("Windows")) {
			port = findPortInServicesFile(service, serviceFile, proto);
		} else if( isUnixOs() ) {
			port = lookupPortViaYp( service, proto );
			if (port == -1) 	// No yp, we'll try the services file.
			{
				port = findPortInServicesFile(service, serviceFile, proto);
			}
		}

		return port;
	}

	/**
	 * Returns null for an OS that is neither Windows nor listed in isUnixOs. lookupPortByService
	 * then never opens a file.
	 */
	private final String getServicesFilePath(){

		String path = null;

		String os = System.getProperty("os.name");
		if (os.contains("Windows")) {
			// Falls back to c:/windows when windir is unset or empty.
			String sysroot = System.getenv("windir");
			if (sysroot == null || sysroot.isEmpty())
				sysroot = "c:/windows";
			path = sysroot + "/system32/drivers/etc/services";
		} else if (isUnixOs()) {
			path =  "/etc/services";
		}
		return path;
	}

	//determines if the current os is unix-based.
	private final boolean isUnixOs(){

		// Exact os.name matches only. Any other Unix-like name counts as non-Unix.
		boolean unixOs = false;
		String os = System.getProperty("os.name");
		if (os.equals("SunOS") // Solaris
			|| os.equals("HP-UX") // HPUX
			|| os.equals("AIX") // AIX
			|| os.equals("OSF1") // DECUX
			|| os.equals("Linux") // Linux
			|| os.equals("UnixWare") // Unixware
		) {
			unixOs = true;
		}

		return unixOs;
	}

	/**
	 * The first matching line wins. IOException, including a missing file, becomes
	 * SERVICES_FILE_UNREADABLE with the path.
	 */
	private final int findPortInServicesFile(String service, String serviceFile, String proto) throws SQLException{
		int port = -1;
		FileInputStream fis = null;
		BufferedReader bufferedReader = null;

		try {
			fis = new FileInputStream(serviceFile);
			InputStreamReader insReader = new InputStreamReader(fis);
			bufferedReader = new BufferedReader(insReader);
			String sLine = null;
			while ((sLine = bufferedReader.readLine()) != null)
			{
				//Ignore empty and commented-out lines
				if( sLine.length() == 0 || sLine.charAt(0) == '#')
					continue;
				// Expects the name first, then port/proto, e.g. "svc 2500/tcp" gives 2500 for
				// proto tcp.
				port =  parseServiceLine(sLine, service, proto);
				if(port != -1)
					break;
			}
			bufferedReader.close();
		} catch(IOException e)
		{
			throw errorFactory.createException(OpenEdgeLocalMessages.SERVICES_FILE_UNREADABLE, new String[]{serviceFile});
		} finally {
			if (fis != null)
				try { fis.close(); } catch (IOException ignore) {}
		}

		return port;
	}

	/**
	 * Expects port/proto in the first token and the name in the second, e.g. "2500/tcp svc" gives
	 * 2500.
	 */
	private final int matchServiceLine(String serviceLine, String service, String proto) {
		String [] tokens = serviceLine.split("\\s");
		int port = -1;

		//Ensure that the desired service is matched
		if( tokens[1].equalsIgnoreCase(service) )
		{
			//Check to ensure matching protocols
			String [] services = tokens[0].split("/");
			if( services.length > 1 && services[1].equals(proto) )
			{
				port = Integer.parseInt(services[0]);
			}
		}
		return port;
	}

	private final int parseServiceLine(String serviceLine, String service, String proto) {
		// Splitting on single whitespace leaves empty tokens for runs of blanks. The loop skips
		// them.
		String [] tokens = serviceLine.split("\\s");
		int port = -1;

		//Ensure that the desired service is matched
		if( tokens[0].equalsIgnoreCase(service) )
		{
			// Matched the service name, we'll scan the tokens until we find the port number
			// with the matching protocol
			for(int x = 1; x < tokens.length; ++x)
			{
				if(tokens[x].length() != 0)
				{
					String[] services = tokens[x].split("/");
					if( services.length > 1 && services[1].equals(proto) )
					{
						port = Integer.parseInt(services[0]);
						break;
					}
				}
			}
		}
		return port;
	}

	/**
	 * Any failure, including a missing ypcat command, yields -1, so the caller falls back to the
	 * services file.
	 */
	private final int lookupPortViaYp(String service, String proto) {
		InputStream is = null;
		int port = -1;

		try {
			// Look in the yp database for services
			Process process =  Runtime.getRuntime().exec("ypcat -k services");
			is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String serviceLine = null;
			while ((serviceLine = br.readLine()) != null)
			{
				//Ensure that the desired service is matched
				port = matchServiceLine(serviceLine, service, proto);
				if(port != -1)
					break;
			}
			process.destroy();
		} catch (Throwable t)
		{
			 // Process raised an exception
		}

		return port;
	}
	
	/**
	 * Example: "10.1B" gives major 10, minor digits "1" plus B as 2, padded to "1200", so
	 * versionNumber is 101200. "9.1C01" gives 91301, and "9.1" gives 91000.
	 */
	private final void parseServerVersion() throws SQLException {	
		// serverVersion is usually in the format N.N[ABCD], e.g. 9.1, or 9.1B, or 9.1C01,  may also have a period followed by a release number,  e.g.  9.1.2.
		// We'll just drop anything after the second period.
		
		String[] versionParts = serverVersion.split("\\.");
		if(versionParts.length == 0) {
			throw errorFactory.createException(OpenEdgeLocalMessages.UNREADABLE_SERVER_VERSION, new String[]{serverVersion});
		}
		majorVersion = Integer.parseInt(versionParts[0]);
		minorVersion = 0;
		String minorDigits = null;
		
		if(versionParts.length > 1){
			String minorPart = versionParts[1];
			boolean hasAlpha = false;
			StringBuilder sb = new StringBuilder();
			for(int i =0; i < minorPart.length(); i++) {
				char c = minorPart.charAt(i);
				// Letters map A to 1 through J to 10. Any letter past J throws UNREADABLE_SERVER_VERSION.
				if(Character.isLetter(c)) {
					hasAlpha = true;
					int letterValue = Character.getNumericValue(c);
					letterValue = letterValue - 9;
					if(letterValue > 10)
						throw errorFactory.createException(OpenEdgeLocalMessages.UNREADABLE_SERVER_VERSION, new String[]{serverVersion});
					sb.append(letterValue);
				}	
				else {
					// Digits after a letter still go into versionNumber but not into minorVersion,
					// e.g. "1C01" gives minorVersion 1.
					if(!hasAlpha)
						minorVersion = (minorVersion*10) + (c-'0');
					sb.append(c);
				}

			}
			for(int i = sb.length(); i < 4; i++) {
				sb.append("0");
			}
			minorDigits = sb.toString();
		}
		else
			minorDigits = "0000";
		versionNumber = majorVersion*10000 + Integer.parseInt(minorDigits.toString());
		
		// Major versions below 11 use ROWID, and 11 and later use PRO_PARTN_ROWID.
		if(majorVersion < 11)
		{
			rowidColumn = "ROWID";
		}
		else
			rowidColumn = "PRO_PARTN_ROWID";
		
		// 101200 is what "10.1B" yields. All three features turn on together at or above it.
		if(versionNumber >= 101200) {
			featureW = true;
			featureX = true;
			isolationLevelSupported = true;
		}
	}
	
	public boolean isFeatureXEnabled() {
	 	return featureX;
	 	}  
	
	public boolean isFeatureWEnabled() {
	 	return featureW;
	 	}

	public boolean isIsolationLevelSupported() {
	 	return isolationLevelSupported;
	 	}
	
	public boolean producesResults(int type)
	{
		// Types 5, 6 and 16 are accepted whatever the server version.
		if((type == 5) || (type == 6) || (type == 16))
			return true;
		// The remaining types need a 10.1B or later server
		if(versionNumber < 101200)
			return false;
		if(type == 2 || type == 23 || type == 24)
			return true; 
		if(type == 9 || type == 13 || type == 14 || type == 1)
			 return true;			
		return false;
	}
	public boolean describesParameters(int type)
	{
		// At 102205, e.g. "10.2B05", every type is accepted. Below it only types 4 and 5 are.
		if(versionNumber >= 102205)
			return true;
		if((type == 4) || (type == 5))
			return true;
		return false;
	}
	

	/**
	 * Tests the connection by doing a simple query on the server.
	 *
	 * @param	  timeout the time interval in seconds for the server connectivity test
	 * @return false if the connection failed or the test timed out
	 */
  	@Override
  	protected boolean testConnectivity(int timeout) {
  	
  		// The query timeout is restored only after a successful test. SQLState class 08 or HYT00
  		// returns false and posts warning 6001, and any other SQLException leaves the result true.
  		// The statement is closed in every case by the finally block.
  		Statement statement = null;
  		boolean ret = true;
  		
		try {
			statement = connection.createStatement();
			((InternalStatement)statement).markInternal();
			int originalTimeout = statement.getQueryTimeout();
			statement.setQueryTimeout(timeout);			
			statement.execute("SET Test Server Connectivity");
			statement.setQueryTimeout(originalTimeout);
						
		} catch (SQLException e) {
			if (	((e.getSQLState().charAt(0) == '0') && (e.getSQLState().charAt(1) == '8'))
				 || e.getSQLState().equalsIgnoreCase("HYT00"))
			{
				ret = false;
				errorHandler.postWarning(6001, new String[]{e.getMessage()}, e.getSQLState());				
			}
		} finally {
			if (statement != null)
				try { statement.close(); } catch (SQLException ignore) {}		
		}		
		return ret;
	}

  	
}
