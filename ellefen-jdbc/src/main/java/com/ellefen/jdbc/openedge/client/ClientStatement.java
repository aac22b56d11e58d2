/*
 * Runs one SQL text as a server-side cursor. Each request follows one pattern: allocateBuffer, set
 * version, flags, type and length, writeHeader, write the body starting with the session id,
 * flushRequest, then read the reply. open (type 28) keeps the returned cursor handle,
 * sendParameters (type 2) sends values for the statement handle, and close (type 6) and cancel
 * (type 29) end the cursor. Each reply reader treats nonzero header flags as a server error code
 * and throws SQLException with the details read; OpenEdgeException is converted through the
 * connection's error factory.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.openedge.OpenEdgeStatement;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

public class ClientStatement extends ClientProtocol {
  private static String revision = "$Revision: #1 $";
  /**
   * Sent as the cursor name by open; close and closeCursor set it to null after a successful
   * reply.
   */
  protected String cursorName = "";
  /**
   * Cursor handle from the open reply; 0 means no open cursor, and close and closeCursor then send
   * nothing.
   */
  private long handle = 0;
  private int resultSetType;
  private int resultSetConcurrency;

  /**
   * Stores the SQL in the inherited sqlText field that open sends; nothing goes to the server
   * here.
   */
  public ClientStatement(ClientConnection connection, OpenEdgeStatement statement,
                           String sql, int resultSetType, int resultSetConcurrency) {
	  super(connection, statement);
	  this.sqlText = sql;
      this.resultSetType = resultSetType;
      this.resultSetConcurrency = resultSetConcurrency;
  }

  public void open() throws SQLException {
      try {
        // Size is 16 plus the encoded lengths of the cursor name and SQL text, both measured with
        // the same flag that writeString uses below.
        int requestSize = 16 + stringLength(this.cursorName, true) + stringLength(this.sqlText, true);
        allocateBuffer(requestSize);
        setVersion((byte) 1); // Client to Server message
        setFlags(0); // turn off compression, subtype ignored since not compressed.
        setMessageType(28);
        setMessageLength(requestSize);
        writeHeader();
        // write out message body
        dataOut.write(connection.getConnection().getSessionId());
        // Four zero longs fill the body between the session id and the cursor name.
        dataOut.write(0L);
        dataOut.write(0L);
        dataOut.write(0L);
        dataOut.write(0L);
        this.writeString(this.cursorName, true);
        this.writeString(this.sqlText, true);
        dataOut.writeShort(2); // hard coded
        flushRequest(); // send it.
        // Reads the reply to this request before returning, so open ends either with the handle
        // set or with an exception.
        readHandle();
      } catch (OpenEdgeException exception) {
        throw (connection.errors.createErrorFromException(exception));
      }
    }

    public void readHandle() throws SQLException {
      try {
      	readHeader();
        int errCode;
        // Header flags carry the server error code; the assignment also keeps it in the inherited
        // serverError field.
        if ((errCode = serverError = this.getFlags()) != 0) {
          readErrorDetails();
          throw new SQLException(message, errorState, errCode);
        }
        // A successful reply carries the cursor handle as its first long.
        this.handle = dataIn.readLong();
      }catch (OpenEdgeException exception) {
    	  if(exception.getErrorCode()==1018){// 1018 is reported as a lost connection
    		  throw(connection.errors.createErrorFromException(exception,"08S01"));
    	  }
        throw(connection.errors.createErrorFromException(exception));
      }
    }

    @Override
    public void sendParameters() throws SQLException {
    	try {
    		pendingRows = 0;
    		int messageHeaderSize = 20;
    		int parameterCount = this.getParameterCount();
    		int requestSize = 0;
    		allocateBuffer(messageHeaderSize);
    		setVersion((byte) 1); // Client to Server message
    		setFlags(0);       // turn off compression, subtype ignored since not compressed.
    		setMessageType(2); // message id
    		setMessageLength(messageHeaderSize);

    		writeHeader();
    		// write out message body
    		dataOut.write(connection.getConnection().getSessionId());
    		// Uses the statement's handle from OpenEdgeStatement, not the cursor handle kept by
    		// open.
    		dataOut.write(statement.getStatementHandle());
    		// The count is written even when it is 0; the parameter values follow only when it is
    		// positive.
    		dataOut.writeShort(parameterCount);
    		// next, send parameters specific stuff
    		if(parameterCount > 0){
    			writeParameters();
    		}
    		flushRequest();
    		// On success checkResult marks the statement retained.
    		checkResult();
    	}catch (OpenEdgeException exception) {
    		 throw connection.errors.createErrorFromException(exception);
          }
    }

   public void checkResult() throws SQLException {
      try {
      	readHeader();
      	int errCode;
      	if ((errCode = serverError = this.getFlags()) != 0) {
      		readErrorDetails();
      		throw new SQLException(message, errorState, errCode);
      	}
        this.statement.setRetained(true);
      } catch (OpenEdgeException exception) {
        throw connection.errors.createErrorFromException( exception);
      }
    }

    public long getHandle() {
    	return handle;
    }

    @Override
    public void close() throws SQLException {
      try {
        // With no open cursor (handle 0), close sends nothing and returns.
        if (this.handle != 0) {
      	    int messageHeaderSize = 20;
      	    allocateBuffer(messageHeaderSize);
            setVersion((byte) 1); // Client to Server message
            setFlags(0); // turn off compression, subtype ignored since not compressed.
            setMessageType(6);
            setMessageLength(messageHeaderSize);
            writeHeader();
            // write out message body
            dataOut.write(connection.getConnection().getSessionId());
            dataOut.write(this.handle);
            dataOut.writeShort(0); // hard coded
            flushRequest(); // send it.
            // An error reply throws here, so cursorName stays set and a prepared statement is not
            // released.
            finishClose();
            this.cursorName = null;
            // Only prepared statements are released after the cursor closes.
            if (statement.isPrepared()) {
                this.releasePrepared();
            }
        }
      } catch (OpenEdgeException exception) {
        throw connection.errors.createErrorFromException( exception);
      }
    }

    /**
     * Reads the type 6 reply; success clears the retained mark that checkResult set.
     */
    public void finishClose() throws SQLException {
      try {
        readHeader();
        int errCode;
        if ((errCode = serverError = this.getFlags()) != 0) {
          readErrorDetails();
          throw new SQLException(message, errorState, errCode);
        }
        
        statement.setRetained(false);
        
      } catch (OpenEdgeException exception) {
        throw connection.errors.createErrorFromException( exception);
      }
    }
    
    @Override
    public void cancel() throws SQLException {
    // Cancel closes this statement's own cursor through the type 29 request.
    closeCursor(this.handle);    	
    }    

    public void closeCursor(long cursorHandle) throws SQLException {
      try {
        // Nothing is sent while this statement has no open cursor.
        if (this.handle != 0) {
        		int messageHeaderSize = 20;
        	    allocateBuffer(messageHeaderSize);
                setVersion((byte) 1); // Client to Server message
                setFlags(0); // turn off compression, subtype ignored since not compressed.
                setMessageType(29);
                setMessageLength(messageHeaderSize);
                writeHeader();
                // write out message body
                dataOut.write(connection.getConnection().getSessionId());
                dataOut.write(cursorHandle);
                dataOut.writeShort(0); // hard coded
                flushRequest(); // send it.
                finishCancel();
                this.cursorName = null;
                // With the handle back at 0, later close and cancel calls send nothing.
                this.handle = 0;
        }
      } catch (OpenEdgeException exception) {
        throw connection.errors.createErrorFromException( exception);
      }
    }
    
    public void finishCancel() throws SQLException {
        try {
          readHeader();
          int errCode;
          if ((errCode = serverError = this.getFlags()) != 0) {
            readErrorDetails();
            throw new SQLException(message, errorState, errCode);
          }

          // statement may be null here, so the retained mark is cleared only when one is attached.
          if (statement != null) {
            statement.setRetained(false);
          }
        } catch (OpenEdgeException exception) {
          throw connection.errors.createErrorFromException( exception);
        }
      }
}
