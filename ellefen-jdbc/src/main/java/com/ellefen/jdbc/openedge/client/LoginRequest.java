/*
 * Logs a client in to the server in two steps. requestServerAddress sends a short broker request
 * (type 34 with SSL, else 30) and reads the server port from the reply. login sends a type 32
 * message with the protocol version, database name, user, scrambled password and connection
 * options, then reads the session id, server type and version, charset and server info. Replies
 * are read under a login timeout that becomes a connection-timeout error. The reply getters return
 * null or 0 until login succeeds.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.jdbc.openedgebase.DriverProperties;
import com.ellefen.jdbc.openedgebase.ErrorFactory;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

public class LoginRequest extends ClientProtocol {
    private static String revision = "$Revision: #1 $";

    /**
     * Base option string; buildConnectionParams appends ';name=value' for each set option, so only
     * UTF-8 is offered for both code pages.
     */
    private String connectionParams = "codePage=UTF-8;clobCodePage=UTF-8";
    /**
     * Set by fetchServerPort from the broker reply; 0 until then.
     */
    public int serverPort = 0;

    private char[] user;
    /**
     * Holds the password from the properties until sendInit replaces it with the scrambled copy
     * from transformPassword.
     */
    private char[] encodedPassword;
    private String serverHost;
    private String databaseName;
    private boolean readOnly;
    private String dateFormat;
    private long sessionId = 0L;
    /**
     * Server type byte from the login reply; the value 1 makes sendInit byte-swap the session id.
     */
    private byte serverType = 0;
    private DriverProperties properties;
    private boolean sslEnabled;

    // from login response
    private short serverVersion;
    private String serverInfo;
    private String serverCharset;
    private boolean flushed;

    // password shuffle key (placeholder values)
    private static int shuffleTable[] = new int[36];

    // list of parameters that can be sent from the jdbc driver
    // to the server when connecting
    private String[] optionNames = {
        "clientLanguage",
        "connectionLog",
        "cursorHoldability",
        "dateFormat",
        "defaultSchema",
        "idleConnectionTimeout",
        "isolationLevel",
        "lockWaitTimeout",
        "maxOpenCursors",
        "maxXids",
        "numericFormat",
        "privateBuffers",
        "promsgsCharSet",
        "queryTimeout",
        "serverLog",
        "sqlDebug",
        "statementCacheSize",
        "tempStoreDisk",
        "threadStackSize",
        "userType",
        "W", "Z",
        "future1", "future2", "future3", "future4", "future5", "future6"
    };

    /**
     * Reads the host, database, user, password and date format from the properties; SSL is on only
     * when encryptionMethod equals SSL ignoring case, so any other value or none leaves it off.
     */
    public LoginRequest(ClientConnection clientConnection, boolean readOnly,
                        DriverProperties properties) {
        super(clientConnection, null);
        this.serverHost = properties.getValue("openedgeServer");
        this.databaseName = properties.getValue("databaseName");
        this.user = properties.getUser();
        this.encodedPassword = properties.getPassword();
        this.dateFormat = properties.getValue("dbdate");
        this.readOnly = readOnly;
        this.properties = properties;
        this.sslEnabled = false;
        final String encryptionMethod = properties.getValue("encryptionMethod");
        if(encryptionMethod != null && encryptionMethod.equalsIgnoreCase("SSL"))
        	this.sslEnabled = true;
    }

    /**
     * First step: the broker request, which leaves the port in serverPort.
     */
    public void requestServerAddress() throws SQLException {
        sendLoginRequest();
    }

    // sends the login message to the server and reads its reply
    public void login() throws SQLException {
        sendInit();
    }

    // The broker and login replies are read under the login timeout (loginTimeout, set on the
    // socket by the connect); a read that runs out of it ends the connect with the timeout error.
    @Override
    public void readHeader() throws OpenEdgeException, SQLException {
        try {
            super.readHeader();
        } catch (OpenEdgeException exception) {
            // Only code 1029 becomes CONNECTION_TIMEOUT; any other code is rethrown unchanged.
            if (exception.getErrorCode() != 1029)
                throw exception;
            throw new ErrorFactory("OpenEdge").createError(OpenEdgeLocalMessages.CONNECTION_TIMEOUT);
        }
    }

    public int fetchServerPort() throws SQLException {
        try {
            // The port is the int that follows the first 8 bytes of the reply body.
            dataIn.skip(8);
            serverPort = dataIn.readInt();
        } catch (OpenEdgeException exception) {
            throw (connection.errors.createErrorFromException(exception));
        }
        return serverPort;
    }

    private final void sendLoginRequest() throws SQLException {
        setVersion((byte)1); // Client to Server Message
        if(sslEnabled) 
        	setMessageType(34);
        else
        	setMessageType(30);
        setFlags(0); // turn off compression, subtype ignored since not compressed.
        // Uses a fixed 8-byte buffer here instead of allocateBuffer, while the message length is
        // declared as 24.
        super.buffer = new byte[8];
        setMessageLength(24);
        try {
            writeHeader();
            // Body is two shorts, 10 and 16, then a zero int trailer.
            dataOut.writeShort(10);
            dataOut.writeShort(16);
            dataOut.writeInt(0); // trailer
            flushRequest();
            readHeader();
            int errCode = getFlags();
            // any reply code other than -30065 is an error
            if( errCode != -30065){
                ErrorFactory openEdgeErrors = new ErrorFactory("OpenEdge");
                // Three known codes map to their own messages; any other code gets CONNECT_FAILED.
                if(errCode==-20225){
                    throw openEdgeErrors.createError(OpenEdgeLocalMessages.CONNECT_ERROR_20225);
                }
                else if(errCode==-20055){
                    throw openEdgeErrors.createError(OpenEdgeLocalMessages.CONNECT_ERROR_20055);
                }
                else if(errCode==-30068){
                    throw openEdgeErrors.createError(OpenEdgeLocalMessages.CONNECT_ERROR_30068);
                }
                throw openEdgeErrors.createError(OpenEdgeLocalMessages.CONNECT_FAILED);  // just a catch all
            }
            // The port is read only after the reply code has passed the check.
            fetchServerPort();
        } catch (OpenEdgeException exception) {
            throw (connection.errors.createErrorFromException(exception));
        }
    }

    private final void sendInit() throws SQLException {
        int optionLen = 0;
        // Scrambles before sizing, since the message size counts the transformed chars.
        this.encodedPassword = transformPassword();
        // Must also run before sizing: it grows connectionParams, whose length is part of
        // messageSize. Each call appends the options again, as the string is a field.
        buildConnectionParams();    // appends the driver connection parameters

        // 12 plus the encoded lengths of the database name, user, password and options, each
        // measured with the same flag used when writing them.
        int messageSize = 12 + stringLength(this.databaseName, true)
                          + charsLength(this.user, true)
                          + charsLength(this.encodedPassword, true)
                          + stringLength(this.connectionParams, true);

        allocateBuffer(messageSize);
        setVersion((byte) 1); // Client to Server Message
        setFlags(0); // turn off compression, subtype ignored since not compressed.
        setMessageType(32);
        setMessageLength(messageSize);
        // Writes header and body into the buffer allocated above; flushRequest then sends it.
        sendConnectionParams();
        super.flushRequest();
        try {
            readHeader();
            int errCode = serverError = getFlags();
            // an error reply carries only the diagnostics block
            if (errCode != 0) {
                readErrorDetails();
                // The connection is closed before the error is thrown, so a failed login does not
                // leave its socket open.
                connection.close();
                throw new SQLException(message, errorState, errCode);
            }
            long tempSessionId = dataIn.readLong();
            this.serverType = dataIn.readByte();
            // For server type 1 the id is byte-swapped with swapBytes; other types keep it as
            // read.
            if (serverType == 1) {
                this.sessionId = swapBytes(tempSessionId);
            } else
                this.sessionId = tempSessionId;
            // One byte between the server type and the version is skipped.
            dataIn.skip(1);
            this.serverVersion = dataIn.readShort();
            // Charset, then server info, both read as the reply's closing strings.
            serverCharset = readString(true);
            serverInfo = readString(true);
        } catch (OpenEdgeException exception) {
            throw (connection.errors.createErrorFromException(exception));
        }
    }

    // scrambles the password before it is sent
    private final char[] transformPassword() {
        char[] origArr = this.encodedPassword;
        char[] distArr = new char[origArr.length];

        // Even indexes subtract table entry i and odd ones entry i+1, both modulo 36: index 3 uses
        // entry 4, and index 35 wraps to entry 0. The result has the same length as the input.
        for (int i = 0; i < distArr.length; i++) {
            if (i % 2 == 0)
                distArr[i] = (char) (origArr[i] - shuffleTable[i % shuffleTable.length]);
            else
                distArr[i] = (char) (origArr[i] - shuffleTable[(i + 1) % shuffleTable.length]);
        }

        return distArr;
    }

    public long getSessionId() {
        return (this.sessionId);
    }

    public byte getServerFlag() {
        return (this.serverType);
    }

    public void sendConnectionParams() throws SQLException {
        try {
            writeHeader();
            // The client protocol version goes out widened to a long; supportsExtended later
            // compares the server's version with it.
            dataOut.write((long) this.protocolVersion);
            dataOut.write(0L);
            dataOut.write(1L);
            dataOut.write(1L);
            dataOut.writeShort(16);
            dataOut.writeShort(10);
            this.writeString(this.databaseName, true);
            this.writeChars(this.user, true);

            this.writeChars(this.encodedPassword, true);
            this.writeString(this.connectionParams, true);
        } catch (OpenEdgeException exception) {
            throw (connection.errors.createErrorFromException( exception));
        }
    }

    public String getDatabaseName() {
        return (this.databaseName);
    }


    public char[] getUser() {
        return (this.user);
    }

    public String getServerInfo() {
        return (this.serverInfo);
    }

    public String getClientInfo() {
        return (this.serverCharset);
    }

    public boolean isFlushed() {
        return flushed;
    }

    // the server's charset name (first string of the login reply)
    public String getServerCharset() {
        return this.serverCharset;
    }

    // the version part of "<product name> <version>" (second string of the login reply)
    public String getServerVersion() {
        if (this.serverInfo == null)
            return "";
        // For 'abc def 3.1' lastIndexOf gives 7 and the result is '3.1'; with no space the index
        // is -1 and the whole string is returned.
        return this.serverInfo.substring(this.serverInfo.lastIndexOf(' ') + 1);
    }

    // the product name part of "<product name> <version>"; null when the server sent only a version
    public String getProductName() {
        if (this.serverInfo == null || this.serverInfo.lastIndexOf(' ') < 0)
            return null;
        // For 'abc def 3.1' this gives 'abc def'.
        return this.serverInfo.substring(0, this.serverInfo.lastIndexOf(' ')).trim();
    }

    public String getProductVersion() {
        return getServerVersion();
    }

    // the server speaks at least the protocol level this client asked for
    public boolean supportsExtended() {
        return this.serverVersion >= this.protocolVersion;
    }

    private final String buildConnectionParams() throws SQLException { 
        
        String s = null;
        // codePage and clobCodePage may be omitted, but if set they must equal UTF-8 exactly
        // (case-sensitive); other values are rejected before any option is added.
        s = properties.getValue("codePage");
        if (s != null) {
            if (!s.equals("UTF-8")) {
                throw new ErrorFactory("OpenEdge").createError(OpenEdgeLocalMessages.UNSUPPORTED_CODE_PAGE);
            }
        }
          s = properties.getValue("clobCodePage");
        if (s != null) {
            if (!s.equals("UTF-8")) {
                throw new ErrorFactory("OpenEdge").createError(OpenEdgeLocalMessages.UNSUPPORTED_CLOB_CODE_PAGE);
            }
        }
        for (int i = 0; i < optionNames.length; i++) {
              s = properties.getValue(optionNames[i]);
              // For maxOpenCursors=50 and queryTimeout=0, only ';maxOpenCursors=50' is appended;
              // unset options are skipped too.
              if (s != null && !s.equals("0"))  // skip parameters with value 0.
                connectionParams += (";" + optionNames[i] + "=" + s);
        }

        return connectionParams;
    }
}
