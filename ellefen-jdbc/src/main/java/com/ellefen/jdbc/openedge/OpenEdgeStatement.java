/*
 * Runs one SQL statement through a ClientStatement opened on the ClientConnection. execute opens
 * the statement and stores its handle. prefetch either finishes an executed statement by
 * describing and sending parameters and running it, or, if nothing ran yet, builds a fresh
 * statement itself. state holds the outcome code: 3 by default and 2 when the statement returns
 * columns; consumeState hands it out once. getResultSet, fillMetaData, getUpdateCount and
 * createCursor all read the same clientCursor, so they need execute or prefetch first.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientConnection;
import com.ellefen.jdbc.openedge.client.ClientProtocol;
import com.ellefen.jdbc.openedge.client.ClientStatement;
import com.ellefen.jdbc.openedgebase.ColumnDescriptor;
import com.ellefen.jdbc.openedgebase.ColumnDescriptorList;
import com.ellefen.jdbc.openedgebase.ExecutionContext;
import com.ellefen.jdbc.openedgebase.FetchOptions;
import com.ellefen.jdbc.openedgebase.MetaDataSource;
import com.ellefen.jdbc.openedgebase.OpenEdgeDatabaseConnectionBase;
import com.ellefen.jdbc.openedgebase.ParameterDescriptor;
import com.ellefen.jdbc.openedgebase.Request;

import java.io.IOException;
import java.sql.SQLException;

public class OpenEdgeStatement extends Request {
  private static String footprint =
    "$Revision: #1 $";
  /**
   * Stays 0 in this class and is passed to ColumnMeta.fromDescriptors as statementMode.
   */
  private int mode = 0;
  /**
   * Chooses which branch prefetch takes; set by execute and cleared by reset and setConnection.
   */
  private boolean executed = false;
  /**
   * Makes sure parameter descriptions are requested at most once per execution; reset clears it.
   */
  private boolean paramsSent = false;
  /**
   * When true, every sendParameters call in prefetch is skipped.
   */
  private boolean retained = false;
  private String sqlText = "";
  private String currentSql = "";
  /**
   * 3 means no result columns and 2 means result columns; consumeState leaves 1 behind.
   */
  private int state = 0;
  public ColumnDescriptorList resultRows = null;
  private int cursorPosition = 0;
  private int pendingCount = 0;
  private int paramCount = 0;
  OpenEdgeImplConnection connection = null;
  ClientConnection clientConnection = null;
  ClientProtocol clientCursor = null;
  private int resultType;
  private int concurrency;
  /**
   * Applied to every ClientStatement this class creates.
   */
  private int fetchSize = 50;
  private long handle;

  OpenEdgeStatement(OpenEdgeImplConnection connection, ClientConnection clientConnection, int resultType, int concurrency)
  {
    this.connection = connection;

    this.clientConnection = clientConnection;
    this.resultType = resultType;
    this.concurrency = concurrency;
  }

  @Override
  public void execute()
    throws SQLException
  {
    // Set before any server call, so a later prefetch takes the executed branch even if opening
    // fails below.
    this.executed = true;

    // A previous statement is closed before a new one replaces it.
    if (this.clientCursor != null) {
      this.clientCursor.closeStatement();
      this.clientCursor = null;
    }

    this.currentSql = super.sqlStatement.getSql();
    this.paramCount = super.sqlStatement.getParameterCount();
    this.sqlText = this.currentSql;
    // Only statement type 1 can move to state 2 here; other types stay at 3 until prefetch.
    this.state = 3;
    if (super.sqlStatement.getStatementType() == 1) {
      this.clientCursor = new ClientStatement(this.clientConnection, this, this.sqlText, 
        this.resultType, this.concurrency);
      this.clientCursor.setFetchSize(this.fetchSize);
      ((ClientStatement)this.clientCursor).open();
      // handle is also what getStatementHandle returns.
      this.handle = ((ClientStatement)this.clientCursor).getHandle();
      this.clientCursor.requestColumnCount();
      if (this.clientCursor.getColumnCount() > 0)
        this.state = 2;
    }
    else
    {
      this.clientCursor = new ClientStatement(this.clientConnection, this, this.sqlText, 
        this.resultType, this.concurrency);
      this.clientCursor.setFetchSize(this.fetchSize);
      ((ClientStatement)this.clientCursor).open();
      this.handle = ((ClientStatement)this.clientCursor).getHandle();
      this.clientCursor.requestColumnCount();
    }
  }

  @Override
  public void prefetch()
    throws SQLException
  {
    if (this.executed) {
      if (this.paramCount > 0) {
        // Descriptions are requested once, but the ColumnMeta array is rebuilt and set on every
        // prefetch.
        if (!this.paramsSent) {
          this.clientCursor.requestParameterDescriptions(this.paramCount);
          this.paramsSent = true;
        }
        // Only the first parameter set supplies the values described to the server.
        ColumnMeta[] parameters = ColumnMeta.fromDescriptors((MetaDataSource)super.parameterSets.elementAt(0), 
          this.clientCursor, this.mode, this.clientConnection.getConnection().versionNumber, 
          this.clientConnection.errors, this.clientConnection.errorHandler);
        this.clientCursor.setParameters(parameters);
        this.state = 3;
        // Type 1 describes its result columns and sends parameters without executeStatement. Types
        // 3 and the rest execute first and then send parameters if columns came back.
        if (super.sqlStatement.getStatementType() == 1) {
          this.clientCursor.requestColumnDescriptions();
          if (this.clientCursor.getColumnCount() > 0) {
            if (!this.retained) {
              this.clientCursor.sendParameters();
            }
            this.state = 2;
          }
        } else if (super.sqlStatement.getStatementType() == 3) {
          try {
            this.clientCursor.executeStatement(this.paramCount);
            if (this.clientCursor.getColumnCount() > 0) {
              if (!this.retained) {
                this.clientCursor.sendParameters();
              }
              this.state = 2;
            }
          }
          catch (IOException e)
          {
            throw this.connection.errorFactory.createErrorFromException(e);
          }
          if (this.clientCursor.getColumnCount() > 0) {
            this.state = 2;
          }
        }
        else {
          try {
            this.clientCursor.executeStatement(this.paramCount);
          }
          catch (IOException e) {
            throw this.connection.errorFactory.createErrorFromException(e);
          }
          if (this.clientCursor.getColumnCount() > 0) {
            if (!this.retained) {
              this.clientCursor.sendParameters();
            }
            this.state = 2;
          }
        }
      }
      else
      {
        // Without parameters the same split applies, and a "show" keyword (any case) is treated
        // like type 3. Other statements are only executed and leave state at 3.
        this.state = 3;
        if (super.sqlStatement.getStatementType() == 1) {
          this.clientCursor.requestColumnDescriptions();
          if (this.clientCursor.getColumnCount() > 0) {
            if (!this.retained) {
              this.clientCursor.sendParameters();
            }
            this.state = 2;
          }
        }
        else if (super.sqlStatement.getStatementType() == 3) {
          try {
            this.clientCursor.executeStatement(this.paramCount);
          }
          catch (IOException e) {
            throw this.connection.errorFactory.createErrorFromException(e);
          }
          if (this.clientCursor.getColumnCount() > 0) {
            if (!this.retained) {
              this.clientCursor.sendParameters();
            }
            this.state = 2;
          }
        }
        else if (super.sqlStatement.getKeyword().compareToIgnoreCase("show") == 0)
        {
          try {
            this.clientCursor.executeStatement(this.paramCount);
          }
          catch (IOException e) {
            throw this.connection.errorFactory.createErrorFromException(e);
          }
          if (this.clientCursor.getColumnCount() > 0) {
            if (!this.retained) {
              this.clientCursor.sendParameters();
            }
            this.state = 2;
          }
        }
        else {
          try {
            this.clientCursor.executeStatement(this.paramCount);
          }
          catch (IOException e)
          {
            throw this.connection.errorFactory.createErrorFromException(e);
          }
        }
      }

    }
    else
    {
      // Not executed yet: the SQL is read again and a statement is built here.
      this.currentSql = getSqlText();
      this.state = 3;

      if (super.sqlStatement.getStatementType() == 1) {
        if (this.clientCursor != null) {
          this.clientCursor.closeStatement();
          this.clientCursor = null;
        }
        this.clientCursor = new ClientStatement(this.clientConnection, this, this.currentSql, 
          this.resultType, this.concurrency);
        this.clientCursor.setFetchSize(this.fetchSize);

        // execute closes the statement made just above, opens its own and sets executed. The
        // column check and descriptions then use execute's statement.
        execute();
        if (this.clientCursor.getColumnCount() > 0) {
          this.state = 2;
        }
        this.clientCursor.requestColumnDescriptions();
        if (!this.retained) {
          this.clientCursor.sendParameters();
        }
      }
      else
      {
        if (this.clientCursor != null) {
          this.clientCursor.closeStatement();
          this.clientCursor = null;
        }

        this.clientCursor = new ClientStatement(
          this.clientConnection, this, this.currentSql, 
          this.resultType, this.concurrency);
        this.clientCursor.setFetchSize(this.fetchSize);
        ((ClientStatement)this.clientCursor).open();
        this.handle = ((ClientStatement)this.clientCursor).getHandle();
        // Statements that may return rows, request type 8, and "call" or "show" keywords are
        // executed at once. Anything else only opens a session.
        if ((this.connection.producesResults(super.requestType)) || (super.requestType == 8) || 
          (super.sqlStatement.getKeyword().compareToIgnoreCase("call") == 0) || 
          (super.sqlStatement.getKeyword().compareToIgnoreCase("show") == 0)) {
          this.clientCursor.requestColumnCount();
          try {
            this.clientCursor.executeStatement(this.paramCount);
          }
          catch (IOException e) {
            throw this.connection.errorFactory.createErrorFromException(e);
          }
          if (this.clientCursor.getColumnCount() > 0) {
            this.state = 2;

            if (!this.retained) {
              this.clientCursor.sendParameters();
            }
            this.clientCursor.requestColumnDescriptions();
          }
        }
        else {
          this.clientCursor.openSession();
        }
      }
    }
  }

  /**
   * Returns the handle stored by execute or prefetch.
   */
  public long getStatementHandle() {
    return this.handle;
  }

  @Override
  public void cancel()
    throws SQLException
  {
    // Cancelling skips the protocol to the end of its data rather than closing the statement.
    if (this.clientCursor != null)
      this.clientCursor.skipToEnd();
  }

  private final String getSqlText() throws SQLException {
    return super.sqlStatement.getSql();
  }

  @Override
  public ColumnDescriptorList getResultSet(ColumnDescriptorList previous)
    throws SQLException
  {
    // For any request type other than 0, the previous list is returned untouched.
    if (super.requestType != 0) {
      return previous;
    }
    if ((super.sqlStatement.getStatementType() == 4) || (super.sqlStatement.getStatementType() == 5)) {
      return null;
    }
    if (this.clientCursor == null) {
      return null;
    }
    // Columns are described again on every call, and the protocol's own list is returned rather
    // than a copy.
    this.clientCursor.requestColumnDescriptions();

    return this.clientCursor.resultSet;
  }

  @Override
  public void fillMetaData(MetaDataSource metaData)
    throws SQLException
  {
    // Parameter descriptors are filled only when the described column count equals the SQL
    // parameter count, and are indexed from 0 in metaData. The parameters are described again
    // because a result description since the last one has replaced the cursor's columns.
    if (this.connection.describesParameters(super.sqlStatement.getStatementType()))
    {
      this.clientCursor.requestParameterDescriptions(this.paramCount);
      this.paramsSent = true;
      ColumnDescriptorList columns = this.clientCursor.resultSet;

      // A count that differs from the SQL's parameter count leaves metaData unchanged.
      int count = columns.getColumnCount(0);
      if (count == 
        super.sqlStatement.getParameterCount()) {
        // Columns are 1-based and metaData slots 0-based: with count 2, columns 1 and 2 fill slots
        // 0 and 1. Every descriptor gets parameterMode 1.
        for (int index = 1; index <= count; index++) {
          ColumnDescriptor column = columns.getColumn(index);
          ParameterDescriptor descriptor = new ParameterDescriptor();

          descriptor.setType(column.sqlType);
          descriptor.signed = column.signed;
          descriptor.nullability = column.nullability;
          descriptor.precision = column.columnSize;
          descriptor.scale = column.scale;
          descriptor.typeName = column.typeName;
          descriptor.parameterMode = 1;

          metaData.setParameterDescriptor(index - 1, descriptor);
        }
      }
    }
  }

  @Override
  public FetchOptions createCursor()
    throws SQLException
  {
    // The cursor shares clientCursor, so closing the cursor closes this statement's protocol
    // object too.
    OpenEdgeCursor cursor = new OpenEdgeCursor(this.clientCursor, this.resultType, this.concurrency);
    // The factory must be set here because getValue and the LOB readers turn their errors through
    // it.
    cursor.factory = this.connection.errorFactory;
    return cursor;
  }

  @Override
  public int consumeState()
    throws SQLException
  {
    // Returns the code once. For example, after a query with columns the first call returns 2, and
    // later calls return 1 until execute or prefetch sets it again.
    int previousState = this.state;
    this.state = 1;
    return previousState;
  }

  @Override
  public int getUpdateCount()
    throws SQLException
  {
    // -1 means no update count, both before any cursor exists and for statement type 1.
    if ((this.clientCursor == null) || (super.sqlStatement.getStatementType() == 1)) {
      return -1;
    }
    return this.clientCursor.getUpdateCount();
  }

  @Override
  public void clearResult() throws SQLException
  {
    if (this.clientCursor != null) {
      // The statement is closed but the reference is kept, so getUpdateCount and cancel still
      // reach it.
      this.clientCursor.closeStatement(); } this.sqlText = "";
  }

  public boolean isPrepared() {
    return this.connection.prepared;
  }

  @Override
  public String getConnectionName() {
    return this.connection.connectionName;
  }

  @Override
  public void reset(ExecutionContext context)
    throws SQLException
  {
    // Clearing executed and paramsSent makes the next prefetch build a new statement and request
    // parameter descriptions again.
    super.reset(context);

    this.executed = false;
    this.paramsSent = false;
  }

  public void setRetained(boolean retained) {
    this.retained = retained;
  }

  @Override
  public void setConnection(OpenEdgeDatabaseConnectionBase connectionBase) {
    this.connection = ((OpenEdgeImplConnection)connectionBase);
    this.clientConnection = ((OpenEdgeImplConnection)connectionBase).getClientConnection();

    // The old cursor is dropped without being closed, and all per-statement flags start over for
    // the new connection.
    this.clientCursor = null;
    this.executed = false;
    this.sqlText = "";
    this.retained = false;
  }
}
