package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.openedge.OpenEdgeImplConnection;
import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.jdbc.openedgebase.ErrorFactory;
import com.ellefen.jdbc.openedgebase.ErrorHandler;
import com.ellefen.jdbc.openedgebase.OpenEdgeDatabaseConnectionBase;
import com.ellefen.openedgeutil.DataReader;
import com.ellefen.openedgeutil.MessageReader;
import com.ellefen.openedgeutil.MessageWriter;
import com.ellefen.openedgeutil.RequestFlow;
import com.ellefen.openedgeutil.SocketDataReader;
import com.ellefen.openedgeutil.SocketDataWriter;
import com.ellefen.openedgeutil.Utf8Codec;

import java.net.Socket;
import java.sql.SQLException;

public class ClientConnection {
    private static String revision = "$Revision: #1 $";
    public Socket socket;
    com.ellefen.openedgeutil.DataWriter dataStream; // used to construct the writer on the socket output
    private MessageReader reader;
    private SocketDataReader input; // used to construct the reader on the socket input
    private MessageWriter writer;
    public RequestFlow currentRequest;
    public Utf8Codec pendingResult = null;
    private OpenEdgeImplConnection connection;
    public ErrorFactory errors;
    public ErrorHandler sessionInfo = null;

    public ClientConnection(Socket readerAndWriterSocket, OpenEdgeImplConnection connection) throws SQLException {
        this.socket = readerAndWriterSocket;
        this.connection = connection;
        this.errors = ((OpenEdgeDatabaseConnectionBase) connection).errorFactory;
        this.sessionInfo = ((OpenEdgeDatabaseConnectionBase) connection).errorHandler;

        input = new SocketDataReader(this.socket);
        DataReader dataReader = new DataReader(input);
        this.reader = new MessageReader(dataReader);
        SocketDataWriter socketWriter = new SocketDataWriter(this.socket);
        this.dataStream = new com.ellefen.openedgeutil.DataWriter(socketWriter);
        this.writer = new MessageWriter(dataStream);
    }

    public OpenEdgeImplConnection getConnection() {
        return this.connection;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public void close() throws SQLException {
        try {
            this.socket.close();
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

    public void attachRequest(RequestFlow currentFlow) {
        currentFlow.allocateBuffers(2000); // buffer size shared by the reader and the writer
        this.writer.attach(currentFlow);
        this.reader.attach(currentFlow);
        this.currentRequest = currentFlow;
    }

}
