package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.openedge.OpenEdgeImplConnection;
import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.jdbc.openedgebase.ErrorFactory;
import com.ellefen.jdbc.openedgebase.ErrorHandler;
import com.ellefen.openedgeutil.DataReader;
import com.ellefen.openedgeutil.MessageReader;
import com.ellefen.openedgeutil.MessageWriter;
import com.ellefen.openedgeutil.RequestFlow;
import com.ellefen.openedgeutil.SocketDataReader;
import com.ellefen.openedgeutil.SocketDataWriter;
import com.ellefen.openedgeutil.FrameWriter;
import com.ellefen.openedgeutil.Transliterator;
import com.ellefen.openedgeutil.Utf8Transliterator;

import java.net.Socket;
import java.sql.SQLException;

/**
 * One socket to the server with the reader and writer of the wire protocol built on it: a
 * DataReader/MessageReader pair that reads whole reply frames and a DataWriter/MessageWriter pair
 * that sends whole request frames, sharing the buffers of one RequestFlow.
 */
public class ClientConnection {
    private static String revision = "$Revision: #1 $";
    public Socket socket;
    com.ellefen.openedgeutil.DataWriter dataStream; // used to construct the writer on the socket output
    private MessageReader reader;
    private SocketDataReader input; // used to construct the reader on the socket input
    private MessageWriter writer;
    public RequestFlow currentRequest;
    public Utf8Transliterator utf8Transliterator = null;
    private OpenEdgeImplConnection connection;
    public ErrorFactory errors;
    public ErrorHandler errorHandler = null;
    public ErrorFactory exceptions; // errors under the name the XA requests read; set with it
    // codec of the connection's character data (codePageOverride), set by the connect (initProtocol)
    public Transliterator codec;
    private DataReader dataReader;
    private ClientProtocol session;

    /**
     * exceptions refers to the same factory object as errors; assigning errors again later does
     * not change exceptions.
     */
    public ClientConnection(Socket readerAndWriterSocket, OpenEdgeImplConnection connection) throws SQLException {
        this.socket = readerAndWriterSocket;
        this.connection = connection;
        this.errors = connection.errorFactory;
        this.errorHandler = connection.errorHandler;
        this.exceptions = this.errors;

        // The reader side is built before the writer side; both wrap the same socket, so closing
        // it ends both.
        input = new SocketDataReader(this.socket);
        DataReader dataReader = new DataReader(input);
        this.reader = new MessageReader(dataReader);
        this.dataReader = dataReader;
        SocketDataWriter socketWriter = new SocketDataWriter(this.socket);
        this.dataStream = new com.ellefen.openedgeutil.DataWriter(socketWriter);
        this.writer = new MessageWriter(dataStream);
        // Must come after reader and writer exist, since attachRequest hands the flow to both.
        attachRequest(new RequestFlow());
    }

    public OpenEdgeImplConnection getConnection() {
        return this.connection;
    }

    public Socket getSocket() {
        return this.socket;
    }

    /**
     * reader and writer are cleared only after the socket has closed without error; any exception
     * is reported as SOCKET_CLOSE_FAILED with SQL state 08001.
     */
    public void close() throws SQLException {
        try {
            this.socket.close();
            // After close, getReader and getWriter return null, while getDataReader and getOutput
            // still return the old streams.
            this.reader = null;
            this.writer = null;
        } catch (Exception exception) {
            throw this.errors.createError(OpenEdgeLocalMessages.SOCKET_CLOSE_FAILED, (String[]) null,
                                          "08001");
        }
    }

    public MessageReader getReader() {
        return this.reader;
    }

    public SocketDataReader getInput() {
        return this.input;
    }

    public MessageWriter getWriter() {
        return this.writer;
    }

    public com.ellefen.openedgeutil.DataWriter getOutput() {
        return this.dataStream;
    }

    public OpenEdgeImplConnection getImplConnection() {
        return this.connection;
    }

    public DataReader getDataReader() {
        return this.dataReader;
    }

    public com.ellefen.openedgeutil.DataWriter getDataWriter() {
        return this.dataStream;
    }

    public SocketDataReader getSocketReader() {
        return this.input;
    }

    public FrameWriter getFrameWriter() {
        return this.writer;
    }

    public void setCodec(Transliterator codec) {
        this.codec = codec;
    }

    /**
     * The connection-level protocol object: commit, rollback and statements run directly.
     */
    public ClientProtocol getSession() {
        // Built on the first call with no statement and reused afterwards.
        if (this.session == null) {
            this.session = new ClientProtocol(this, null);
        }
        return this.session;
    }

    public void attachRequest(RequestFlow currentFlow) {
        // Every flow attached gets its own buffers, and the flow previously held in currentRequest
        // is replaced.
        currentFlow.allocateBuffers(2000); // buffer size shared by the reader and the writer
        this.writer.attach(currentFlow);
        this.reader.attach(currentFlow);
        this.currentRequest = currentFlow;
    }

}
