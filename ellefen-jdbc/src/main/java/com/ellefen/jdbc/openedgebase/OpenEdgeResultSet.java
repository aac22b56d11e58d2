package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.OpenStreamList;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

public class OpenEdgeResultSet implements ResultSet
{
	private static String footprint = "$Revision: #1 $";

	// Our warning handler
	ErrorHandler warnings;

	// Our Error Factory
	protected ErrorFactory errors;

	OpenEdgeStatement statement; // THe statement that created us.
	BaseConnection connection; // THe connection that created us. (can be accessed via statement,
						// bit this is easier and faster.

	boolean hideStatement = false; // When true, getStatement() returns null.


	// The type of cursor to use
	private int resultSetType;

	private int concurrency;

	// Was the last object we looked at null.
	protected boolean lastWasNull;

	// Our meta data
	ColumnDescriptorList columnInfo;

	// Number of columns in the result set.
	protected int columnCount;

	// The fetch size to use
	private int fetchSize;

	// the fetch direction
	private int fetchDirection = ResultSet.FETCH_UNKNOWN;

	// The cursor used to fetch rows.
	FetchOptions cursor;

	// If we are inserting a new row.
	private boolean inInsertRow;

	// The last column read on the current row.
	int lastColumn = -1;

	// Our list of open streams.
	protected OpenStreamList openStreams;

	// Cache the max field length.
	protected int maxFieldLength = Integer.MAX_VALUE;

	protected Object lock;

	// Whether open streams are closed when another column is read (stream mode 1).
	protected boolean closeStreamsAlways;

	// Set until closeStreamsAlways has been read from the cursor.
	protected boolean streamCheckPending = true;

	// Whether column reads check first that the cursor is on a readable row.
	protected boolean checkPending = true;

	public OpenEdgeResultSet() {
	}

	public OpenEdgeResultSet (OpenEdgeStatement statement, ColumnDescriptorList columnInfo, FetchOptions cursor) throws SQLException
	{
		initFromStatement(statement, columnInfo, cursor);
	}

	/**
	 * Sets up a result set made by the no-argument constructor (the reflective class creator).
	 */
	void init (OpenEdgeStatement statement, ColumnDescriptorList columnInfo, FetchOptions cursor) throws SQLException
	{
		initFromStatement (statement, columnInfo, cursor);
	}

	/**
	 * This sets up the result set for a statement and takes its fetch size, direction, row limit
	 * and error factory from it. After it returns, the connection is the lock.
	 */
	final void initFromStatement (OpenEdgeStatement statement, ColumnDescriptorList columnInfo, FetchOptions cursor) throws SQLException
	{
		// We need to know this!
		errors = statement.errorFactory;

		this.statement = statement;
		this.columnInfo = columnInfo;
		this.columnCount = columnInfo.getColumnCount (1);

		// Reuse the error handler of the cursor if it already has one.
		if (cursor.errorHandler == null) {
			this.warnings = new ErrorHandler (errors.getMessages());
			cursor.setErrorHandler (warnings);
		}
		else
			warnings = cursor.errorHandler;

		this.cursor = cursor;

		// maxRows of 0 or less leaves the cursor without a row limit.
		if (statement.maxRows > 0)
			cursor.setRowLimit (statement.maxRows);

		fetchSize = statement.getFetchSize();


		resultSetType = cursor.getScrollType();
		concurrency = cursor.getConcurrencyType();

		// forwardOnlyScroll is only ever set, never cleared here. It enables the checkPending
		// optimisation in next().
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && 
			concurrency == ResultSet.CONCUR_READ_ONLY)
			forwardOnlyScroll = true;

		fetchDirection = statement.getFetchDirection();

		connection = statement.connection;

		// Prepare for fetching rows.
		this.cursor.prepareFetch();

		this.lock = connection;

		// No row has been fetched ahead yet.
		pendingFetch = false;
	}

	/**
	 * This sets up the result set without a statement. There is no row limit, the fetch size is 0
	 * and the direction is unknown. getStatement() returns null, and recovery on error is disabled
	 * because statement is null.
	 */
	final void initFromConnection (BaseConnection connection, ColumnDescriptorList columnInfo, FetchOptions cursor) throws SQLException
	{
		// We need to know this!
		this.errors = connection.errorFactory;

		this.statement = null;
		this.columnInfo = columnInfo;
		this.columnCount = columnInfo.getColumnCount (1);

		// Reuse the error handler of the cursor if it already has one.
		if (cursor.errorHandler == null) {
			this.warnings = new ErrorHandler (errors.getMessages());
			cursor.setErrorHandler (warnings);
		}
		else
			warnings = cursor.errorHandler;

		this.cursor = cursor;

		fetchSize = 0;

		resultSetType = cursor.getScrollType();
		concurrency = cursor.getConcurrencyType();

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && 
			concurrency == ResultSet.CONCUR_READ_ONLY)
			forwardOnlyScroll = true;

		fetchDirection = ResultSet.FETCH_UNKNOWN;

		this.connection = connection;

		// Prepare for fetching rows.
		this.cursor.prepareFetch();

		this.lock = connection;

		// No row has been fetched ahead yet.
		pendingFetch = false;
	}


	public boolean isClosed() throws SQLException
	{
		// The connection object serves as the lock, so every result set of a connection serializes
		// on it.
		synchronized (lock) {
			// Mode 1 means the database connection is closed.
			return (cursor == null || this.connection.databaseConnection == null || 
				this.connection.databaseConnection.mode == 1);
		}
   	}

	// Generic Helper function used to validate the application of several featues that we currently don't support
	final void checkSupported (String feature) throws SQLException
	{
		// On forward-only result sets every scrolling feature is rejected with the feature name as
		// the message argument. Scrollable types pass whatever their concurrency.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			String [] args = new String [1];
			args [0] = feature;
			throw connection.errorFactory.createError (6003, args);
		}
	}


	// Generic helper function used to check if update is supported.
	final void checkUpdatableColumn (int column) throws SQLException
	{
		// Updates need an updatable concurrency. A column of -1 checks only that and skips the
		// per-column updatable flag.
		if (concurrency != ResultSet.CONCUR_UPDATABLE) {
			throw connection.errorFactory.createError (6054);
		}

		// Any column other than -1 must be a valid 1-based index, because getColumn is called on
		// it directly.
		if (column != -1) {
			if (!columnInfo.getColumn (column).isUpdatable)
				throw connection.errorFactory.createError (6055);
		}
	}


	public void close() throws SQLException 
	{
		synchronized (lock) {
			// Make sure the streams are closed.
			if (openStreams != null) {
				closeStreams(false);
			}

			// If the connection is dead we just assume that all is well.
			if (cursor != null && this.connection.databaseConnection != null && 
				this.connection.databaseConnection.mode != 1) {
				try {
					cursor.close();
				}
				catch(SQLException e) {
					// Auto reconnect: release the statement if the error is recoverable.
					if (statement ==  null || this.connection.isRecoverable (e) == false)
						throw e;
					this.connection.releaseStatement (statement);
				}

				cursor = null;
			}

			// The statement stops tracking this result set.
			if (statement != null) {
				statement.removeResultSet (this);

			}
		}
	}

	// Close all the open streams.
	// When closeIfLazy is set, the streams are only closed if the cursor's stream mode requires it.
	protected void closeStreams(boolean closeIfLazy)
	{
		if (this.openStreams == null)
			return ;

		// The stream mode is cached here as well, so whichever of closeStreams or a getter runs
		// first fills it in. The cursor must not be null when this runs.
		if (streamCheckPending) {
			streamCheckPending = false;
			closeStreamsAlways = (cursor.getStreamMode() == 1);
		}

		// Lazy callers leave the streams open unless mode 1 demands closing. The list is kept in
		// that case.
		if (closeIfLazy && !closeStreamsAlways)
			return ;

		int count = openStreams.size();

		for (int i = 0; i < count; i++) {
			Object stream = openStreams.get (i);

			try {
				if (stream instanceof InputStream)
					((InputStream)stream).close();
				else
					((Reader)stream).close();
			} catch (IOException e) {
				// A stream that fails to close is skipped, so the remaining streams still get
				// closed. The list is dropped afterwards either way.
				continue ;
			}
		}

		// The whole list is released, and the next stream getter creates a fresh one.
		openStreams = null;
	}


	// Check that we can move.
	private final void prepareMove() throws SQLException
	{
		// Check the resultSet is open.
		if (cursor == null || this.connection.databaseConnection == null || 
			this.connection.databaseConnection.mode == 1)
			throw errors.createError (6009);

		// Every move clears the warnings of the previous row and invalidates any streams handed
		// out for it.
		warnings.clear();

		// If there are streams then close them. they won't mean anything anymore.
		if (openStreams != null)
			closeStreams(false);

		// Resetting to 0 lets the strict in-order read check start again from column 1 on the new
		// row.
		lastColumn = 0;
	}

	// Apply all the pending stuff we need to do when scrolling positions
	public void finishRowChange() throws SQLException
	{
		// On an updatable result set, unsaved column edits are discarded when the cursor moves. If
		// the insert row is active, the cursor returns to the current row first.
		if (concurrency == ResultSet.CONCUR_UPDATABLE) {
			// Clear the row editing state
			cursor.clearRowState();

			// If we are in insertRow then we now have to go back to current row
			if (inInsertRow) {
				moveToCurrentRow();
			}
		}
	}

	public boolean wasNull() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null 
				|| this.connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			return lastWasNull;
		}
	}


	private boolean pendingFetch;		// A row was fetched ahead by isBeforeFirst() and is not yet consumed by next().
	private boolean forwardOnlyScroll;	// If the cursor is static read only forward scrolling.

	// check if we are updatable
	final void checkCanUpdate() throws SQLException
	{
		// Don't do this check, if we are in insert row
		if (!inInsertRow) {
			// pendingFetch counts as "not on a row". Reading a column after isBeforeFirst() but
			// before next() fails here, even though the cursor physically holds row 1.
			if (!cursor.isUpdatable() || pendingFetch)
				throw errors.createError (6004, "24000");

			// The row has been deleted.
			if (cursor.isRowDeleted()) {
				throw errors.createError (6089, "24000");
			}
		}
	}

	// Check that the current row can be written.
	final void checkWritable() throws SQLException
	{
		// Don't do this check, if we are in insert row
		if (!inInsertRow) {
			if (!cursor.isUpdatable())
				throw errors.createError (6004, "24000");

			// The row has been deleted.
			if (cursor.isRowDeleted()) {
				throw errors.createError (6089, "24000");
			}
		}
	}

	// Check that we are not inserting rows.
	final void checkNotInsertRow() throws SQLException
	{
		if (inInsertRow) {
			throw errors.createError (6058);
		}
	}

	// Get the index of a column by name.
	final int getColumnIndex (String columnName) throws SQLException
	{
		int index = columnInfo.indexOf (columnName);

		// indexOf returns 0 when the name is unknown, which is why valid indexes start at 1.
		if (index == 0) {
			String [] args = new String [1];
			args [0] = columnName;
			throw errors.createError (6005, args, "42S22");
		}

		return index;
	}

	// Helper used by all accessors to throw a common error.
	protected void throwColumnOutOfRange (int column) throws SQLException
	{
		// The column number is passed as the single message argument so the error names the
		// offending index.
		Integer ix = new Integer (column);
		String args [] = new String [1];
		args[0] = ix.toString();
		throw errors.createError (6006, args, "42S22");
	}


	// Helper used by all accessors to throw a common error.
	protected void throwSequenceError (int column) throws SQLException
	{
		Integer ix = new Integer (column);
		String args [] = new String [1];
		args[0] = ix.toString();
		throw errors.createError (6007, args, "HY010");
	}

	public String getString (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null || 
				this.connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			// The stream mode is asked of the cursor only once, on first use, and is then cached
			// for the life of the result set.
			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			// The second argument selects the target conversion for the value. The same codes
			// appear in the update methods when values are built.
			ColumnValue val = cursor.getColumnValue (column, 10);

			lastWasNull = val.isNull();
			// maxFieldLength caps the returned text. It is Integer.MAX_VALUE when no limit is set.
			return val.getString (maxFieldLength, errors);
		}
	}


	public String getString (String columnName) throws SQLException
	{
		return getString (getColumnIndex (columnName));
	}

	public boolean getBoolean (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null 
				|| this.connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);


			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 9);
			lastWasNull = val.isNull();

			return val.getBoolean (errors);
		}
	}


	public boolean getBoolean (String columnName) throws SQLException
	{
		return getBoolean (getColumnIndex (columnName));
	}

	public byte getByte (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 1);
			lastWasNull = val.isNull();

			return val.getByte (errors);
		}
	}


	public byte getByte (String columnName) throws SQLException
	{
		return getByte (getColumnIndex (columnName));
	}

	public short getShort (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 3);
			lastWasNull = val.isNull();


			return val.getShort (errors);
		}
	}


	public short getShort (String columnName) throws SQLException
	{
		return getShort (getColumnIndex (columnName));
	}

	public int getInt (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 4);
			lastWasNull = val.isNull();

			return val.getInt (errors);
		}
	}


	public int getInt (String columnName) throws SQLException
	{
		return getInt (getColumnIndex (columnName));
	}

	public long getLong (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 5);
			lastWasNull = val.isNull();

			return val.getLong (errors);
		}
	}


	public long getLong (String columnName) throws SQLException
	{
		return getLong (getColumnIndex (columnName));
	}

	public float getFloat (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 6);
			lastWasNull = val.isNull();

			return val.getFloat (errors);
		}
	}


	public float getFloat (String columnName) throws SQLException
	{
		return getFloat (getColumnIndex (columnName));
	}

	public double getDouble (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 7);
			lastWasNull = val.isNull();

			return val.getDouble (errors);
		}
	}


	public double getDouble (String columnName) throws SQLException
	{
		return getDouble (getColumnIndex (columnName));
	}

	public BigDecimal getBigDecimal (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				|| connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 8);
			lastWasNull = val.isNull();

			return val.getBigDecimal (errors);
		}
	}


	public BigDecimal getBigDecimal (String columnName) throws SQLException
	{
		return getBigDecimal (getColumnIndex (columnName));
	}

	public BigDecimal getBigDecimal (int column, int scale) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null )
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 8);
			lastWasNull = val.isNull();

			return val.getBigDecimal (scale, errors);
		}
	}

	public byte[] getBytes (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);


			ColumnValue val = cursor.getColumnValue (column, 2);
			lastWasNull = val.isNull();

			return val.getBytes (maxFieldLength, columnInfo.getColumn(column).getEncoder (connection.getTransliterator ()), errors);
		}
	}


	public byte[] getBytes (String columnName) throws SQLException
	{
		return getBytes (getColumnIndex (columnName));
	}

	public java.sql.Date getDate (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 11);
			lastWasNull = val.isNull();

			return val.getDate (-9999, errors);
		}
	}


	public java.sql.Time getTime (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 12);
			lastWasNull = val.isNull();

			return val.getTime (-9999, errors);
		}
	}


	public java.sql.Timestamp getTimestamp (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 13);
			lastWasNull = val.isNull();

			DateTimeValue value = val.getTimestamp (-9999, errors);
			return (value == null) ? null : value.toTimestamp();
		}
	}


	public java.io.InputStream getAsciiStream (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if (column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 15);

			InputStream iStream = val.getAsciiStream (maxFieldLength, connection, errors, true);

			// A null stream means the value is SQL NULL, and lastWasNull is set from that rather
			// than from the value's own flag. Non-null streams are tracked so that moving, or a
			// mode 1 read, can close them.
			if (iStream != null) {
				if (openStreams == null)
					openStreams = new OpenStreamList();

				// Add this stream to the list of open streams
				openStreams.add (iStream);
				lastWasNull = false;
			}
			else
				lastWasNull = true;

			return iStream;
		}
	}


	// return the column data as a unicode stream
	public InputStream getUnicodeStream (int column) throws SQLException
	{
		synchronized (lock) {
			// The unicode stream is offered only when the database connection reports
			// isCancelled(). Otherwise the call is reported as unsupported.
			if (connection.databaseConnection != null && !connection.databaseConnection.isCancelled())
			{
				throw connection.errorFactory.createError( 6003, new String [] {"ResultSet.getUnicodeStream"});
			}
			else if (cursor == null || this.connection.databaseConnection == null )
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 17);

			InputStream iStream = val.getUnicodeStream (maxFieldLength, connection, errors);

			if (iStream != null) {
				if (openStreams == null)
					openStreams = new OpenStreamList();

				// Add this stream to the list of open streams
				openStreams.add (iStream);
				lastWasNull = false;
			}
			else
				lastWasNull = true;

			return iStream;
		}
	}

	// return the column data as a binary stream.
	public InputStream getBinaryStream (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 14);

			InputStream iStream = val.getBinaryStream (maxFieldLength, connection, errors, true);

			if (iStream != null) {
				if (openStreams == null)
					openStreams = new OpenStreamList();

				// Add this stream to the list of open streams
				openStreams.add (iStream);
				lastWasNull = false;
			}
			else
				lastWasNull = true;

			return iStream;
		}
	}


	public BigDecimal getBigDecimal (String columnName, int scale) throws SQLException
	{
		return getBigDecimal (getColumnIndex (columnName), scale);
	}

	public java.sql.Date getDate (String columnName) throws SQLException
	{
		return getDate (getColumnIndex (columnName));
	}

	public Time getTime (String columnName) throws SQLException
	{
		return getTime (getColumnIndex (columnName));
	}

	public java.sql.Timestamp getTimestamp(String columnName) throws SQLException
	{
		return getTimestamp (getColumnIndex (columnName));
	}

	public InputStream getAsciiStream (String columnName) throws SQLException
	{
		return getAsciiStream (getColumnIndex (columnName));
	}

	public InputStream getUnicodeStream (String columnName) throws SQLException
	{
		return getUnicodeStream (getColumnIndex (columnName));
	}

	public InputStream getBinaryStream (String columnName) throws SQLException
	{
		return getBinaryStream (getColumnIndex (columnName));
	}

	public SQLWarning getWarnings() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null 
				|| this.connection.databaseConnection.mode == 1)
				throw errors.createError (6009);

			// This returns the warnings collected since the last move or clear, both from this
			// layer and from the cursor.
			return warnings.getWarning();
		}
	}

	public void clearWarnings() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			warnings.clear();
		}
	}

	public String getCursorName() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			return cursor.getCursorName();
		}
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// The metadata is built by the database connection from this result set.
			return this.connection.databaseConnection.createMetaData (this, errors);
		}
	}

	public Object getObject (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);


			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnDescriptor col = columnInfo.getColumn (column);

			// The value is read with the conversion that matches the column's declared SQL type. A
			// NULL value yields null without converting.
			int internalType = ColumnValue.toInternalType(col.sqlType);

			ColumnValue value = cursor.getColumnValue (column, internalType);

			lastWasNull = value.isNull();

			return (lastWasNull) ? null :
				value.getObject(internalType, maxFieldLength, -9999, 
					connection, errors);
		}
	}


	public Object getObject (String columnName) throws SQLException
	{
		return getObject (getColumnIndex (columnName));
	}

	public int findColumn (String columnName) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			int index = columnInfo.indexOf (columnName);

			// Same rule as getColumnIndex, but the column name is not passed as a message
			// argument.
			if (index == 0)
				throw errors.createError (6005, "42S22");

			return index;
		}
	}

	public Reader getCharacterStream (int column) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (column <= 0 || column > columnCount)
				throwColumnOutOfRange (column);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( column <= lastColumn && closeStreamsAlways)
				throwSequenceError (column);

			lastColumn = column;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (column, 18);
			// As with the byte streams, a null reader signals SQL NULL, and a returned reader is
			// tracked for closing.
			Reader reader = val.getCharacterStream (maxFieldLength, connection, errors, true);

			if (reader != null) {
				lastWasNull = false;

				if (openStreams == null)
					openStreams = new OpenStreamList();

				// Add this stream to the list of open streams
				openStreams.add (reader);
			}
			else
				lastWasNull = true;

			return reader;
		}
	}


	public Reader getCharacterStream (String columnName) throws SQLException
	{
		return getCharacterStream (getColumnIndex (columnName));
	}

	public boolean next() throws SQLException
	{
		synchronized (lock) {
			prepareMove();

			finishRowChange();

			// A row fetched ahead by isBeforeFirst() is consumed here.
			if (pendingFetch) {
				pendingFetch = false;
				return true;
			}

			boolean moveResult;

			try {
				moveResult = cursor.next();
			}
			catch(SQLException e) {
				// Auto reconnect issue. 
				// Release the statement, this will open a new one and refresh the resultSet.
				if (statement ==  null || this.connection.isRecoverable (e) == false) {
					throw e; // re throw original error. (no statement or not recoverable);
				}

				this.connection.releaseStatement (statement);

				moveResult = cursor.next();
			}

			// On a forward-only read-only cursor, the per-column position check is only needed
			// when the last move did not land on a row. Once next() returns true, every getter
			// skips checkCanUpdate() until a move fails again.
			if (forwardOnlyScroll)
				checkPending = ! moveResult;

			return moveResult;
		}
	}


	public boolean previous() throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.previous");

			prepareMove();

			finishRowChange();

			return cursor.previous();
		}
	}


	public boolean absolute (int row) throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.absolute");

			prepareMove();

			finishRowChange();

			return cursor.absolute (row);
		}
	}


	public boolean relative (int row) throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.relative");

			prepareMove();

			finishRowChange();

			return cursor.relative (row);
		}
	}


	public boolean first() throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.first");

			prepareMove();

			finishRowChange();

			return cursor.first();
		}
	}

	public boolean last() throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.last");

			prepareMove();

			finishRowChange();

			return cursor.last();
		}
	}


	public void beforeFirst() throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.beforeFirst");

			prepareMove();

			cursor.beforeFirst();
		}
	}


	public void afterLast() throws SQLException
	{
		synchronized (lock) {
			checkSupported ("ResultSet.afterLast");

			prepareMove();

			cursor.afterLast();
		}
	}


	public boolean isFirst() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// A row fetched ahead has not been moved onto yet.
			if (pendingFetch) {
				return false;
			}

			return cursor.isFirst();
		}
	}


	public boolean isLast() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			checkSupported ("ResultSet.isLast");

			return cursor.isLast();
		}
	}


	// Test if we are before the first row in the result set.
	public boolean isBeforeFirst() throws SQLException
	{
		synchronized (lock) {

			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// A forward-only cursor cannot step back, so the only way to answer this is to fetch
			// the first row ahead. pendingFetch then records that the cursor already stands on row
			// 1 while the caller still sees "before first". next(), getRow(), isFirst() and
			// checkCanUpdate() all consult this flag so that the row is not skipped or exposed
			// early.
			if (pendingFetch) {
				return true; // THe pending fetch is a valid row.
			}

			boolean before = cursor.isBeforeFirst();

			if (before) {
				// Forward only cursors fetch the first row ahead to see if there is one.
				if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
					// The result of next() becomes the answer. For an empty result this returns
					// false even though the cursor is before the first row, because there is no
					// row to be before. For a result with rows it returns true and leaves the
					// fetched row pending.
					pendingFetch = cursor.next();
					return pendingFetch;
				}
			}

			return before;
		}
	}


	// Test if we are after the last row in the result set.
	public boolean isAfterLast() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);
			return cursor.isAfterLast();
		}
	}

	// Get the position of the current row.
	public int getRow() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// While a row is only pending, the caller has not moved onto it yet, so the position
			// reported is 0, meaning no current row.
			if (pendingFetch)
				return 0;

			return cursor.getRow();
		}
	}


	// A value of 0 means no limit.
	void setMaxFieldLength (int max) throws SQLException
	{
		synchronized (lock) {
			// A value of 0 means no limit and maps to Integer.MAX_VALUE. Any other value is stored
			// as given, including negatives.
			if (max == 0)
				maxFieldLength = Integer.MAX_VALUE;
			else
				maxFieldLength = max;
		}
	}


	public void setFetchDirection (int fetchDirection) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			checkSupported ("ResultSet.setFetchDirection");

			this.fetchDirection = fetchDirection;
		}
	}


	public int getFetchDirection() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			return fetchDirection;
		}
	}


	public void setFetchSize (int fetchSize) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// Must not be negative or above the statement's row limit.
			if (fetchSize < 0 || (statement != null) && (statement.maxRows > 0 && fetchSize > statement.maxRows)) {
				String [] args = new String [1];
				args [0] = "setFetchSize";
				throw errors.createError (6002, args);
			}

			this.fetchSize = fetchSize;
			// The new size is passed on to the cursor so that later fetches use it.
			cursor.setFetchSize (fetchSize); // Notify the db layer.
		}
	}


	public int getFetchSize() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);
			return fetchSize;
		}
	}


	public int getType() throws SQLException
	{
		// The type is returned even after close.
		synchronized (lock) {
			// We don't check state !!
			return resultSetType;
		}
	}


	public int getConcurrency() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			return concurrency;
		}
	}

	public boolean rowUpdated() throws SQLException
	{
		synchronized (lock) {
		}
		// This always reports false. The lock block does no work.
		return false;
	}


	public boolean rowInserted() throws SQLException
	{
		synchronized (lock) {
		}
		return false;
	}


	public boolean rowDeleted() throws SQLException
	{
		synchronized (lock) {
			// rowDeleted asks the cursor directly. It does not check whether the result set is
			// open.
			return cursor.isRowDeleted();
		}
	}


	public void updateNull (int columnId) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			// The position is checked after the column, so an out-of-range or read-only column is
			// reported before a bad row position.
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnDescriptor col = columnInfo.getColumn (columnId);

			// A NULL is stored with the conversion of the column's declared type, so the cursor
			// receives a typed null.
			ColumnValue value = ColumnValue.create (ColumnValue.toInternalType(col.sqlType), null, connection);

			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateBoolean (int columnId, boolean flag) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (9, new Boolean (flag), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateByte (int columnId, byte newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (1, new Byte (newVal), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateShort (int columnId, short newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (3, new Short (newVal), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateInt (int columnId, int newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (4, new Integer (newVal), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateLong (int columnId, long newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (5, new Long (newVal), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateFloat (int columnId, float newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (6, new Float (newVal), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateDouble (int columnId, double newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (7, new Double (newVal), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateBigDecimal (int columnId, BigDecimal newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (8, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateString (int columnId, String newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (10, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateBytes (int columnId, byte[] newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (2, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateDate (int columnId, java.sql.Date newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (11, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateTime (int columnId, Time newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange(columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (12, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateTimestamp (int columnId, Timestamp newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value;

			// A null timestamp is stored as a typed null and is not wrapped.
			if (newVal == null)
				value = ColumnValue.create (13, null, connection);
			else {
				value = ColumnValue.create (13, new DateTimeValue (newVal, null), connection);
			}
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateAsciiStream (int columnId, InputStream newVal, int length) throws SQLException
	{
		synchronized (lock) {
			// The int length is widened to long and handled by the long overload.
			updateAsciiStream (columnId, newVal,(long)length);
		}
	}

	public void updateBinaryStream (int columnId, InputStream newVal, int length) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (columnId, newVal,(long)length);
		}
	}


	public void updateCharacterStream (int columnId, Reader newVal, int length) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (columnId, newVal,(long)length);
		}
	}


	public void updateObject (int columnId, Object newValue, int scale) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (newValue, connection);
			// Apply the scale to a decimal value; other values ignore it.
			if (newValue instanceof BigDecimal)
				value.setValue (value.getBigDecimal (scale, errors));
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateObject (int columnId, Object newValue) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (newValue, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	// The map can ask for CHAR or NCHAR columns to be returned as byte arrays
	// through the keys "BYTESFORCHAR" and "BYTESFORNCHAR".
	public Object getObject (int columnId, java.util.Map map) throws SQLException
	{
		synchronized(lock) {
			if (this.cursor == null || this.connection.databaseConnection == null )
				throw this.errors.createError( 6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange(columnId);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;


			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnDescriptor col = columnInfo.getColumn(columnId);

			int sqlType = col.sqlType;

			Object javaType = null;

			// Only character-type columns look at the map. Other types ignore it, and the map's
			// other entries are never consulted.
			switch (sqlType)
			{
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.ROWID:
					javaType = map.get("BYTESFORNCHAR");
					break;
				case Types.CHAR:
				case Types.VARCHAR:
					javaType = map.get("BYTESFORCHAR");
					break;
				default:
					break; // rest of the cases will be ignored
			}

			final int DEFAULT = -1;
			int internalType = DEFAULT;

			// Only the exact byte[] class switches to raw byte retrieval. Any other mapped value
			// falls back to the conversion for the declared type.
			if (javaType != null && javaType == byte[].class)
			{
				internalType = -999;
			}

			if (internalType == DEFAULT)
				internalType = ColumnValue.toInternalType(sqlType);

			ColumnValue val = cursor.getColumnValue (columnId, internalType);

			lastWasNull = val.isNull();

			return (lastWasNull) ? null :
				val.getObject(internalType, maxFieldLength, -9999,  connection, errors);
		}
	}


	public Ref getRef (int index) throws SQLException
	{
		synchronized (lock) {
			// Refs are not supported.
			throw connection.errorFactory.createError( 6003, new String [] {"ResultSet.getRef"});
		}
	}


	// Get the value of a BLOB in the current row
	public Blob getBlob (int columnId) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnDescriptor col = columnInfo.getColumn (columnId);

			int sqlType = col.sqlType;

			// BLOB and LONGVARBINARY columns are accepted, and all other types are rejected.
			if (sqlType != Types.BLOB && sqlType != Types.LONGVARBINARY)
				throw errors.createError (6008);

			ColumnValue val = cursor.getColumnValue (columnId, 19);

			lastWasNull = val.isNull();

			return val.getBlob (connection, errors);
		}
	}


	// Get the value of a CLOB in the current row
	public Clob getClob (int columnId) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnDescriptor col = columnInfo.getColumn (columnId);

			int sqlType = col.sqlType;

			// CLOB, NCLOB, LONGVARCHAR and LONGNVARCHAR are accepted, and all other types are rejected.
			if (sqlType != Types.CLOB && 
			       sqlType != Types.NCLOB &&
				sqlType != Types.LONGVARCHAR && sqlType != Types.LONGNVARCHAR)
				throw errors.createError (6008);

			ColumnValue val = cursor.getColumnValue (columnId, 20);

			lastWasNull = val.isNull();

			return val.getClob (connection, errors);
		}
	}


	public Array getArray (int columnId) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null 
				)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			// Arrays depend on the database connection's support.
			if (!connection.databaseConnection.supportsSavepoints())
			{
				throw connection.errorFactory.createError( 6003, new String [] {"ResultSet.getArray"});
			}

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (columnId, 22);

			lastWasNull = val.isNull();

			return val.getArray (-9999, errors);
		}
	}


	public Object getObject (String columnName, Map map) throws SQLException
	{
		synchronized (lock) {
			// The name is resolved to an index, then the map rules of the index form apply.
			return getObject (getColumnIndex (columnName), map);
		}
	}


	public Ref getRef (String columnName) throws SQLException
	{
		synchronized (lock) {
			throw connection.errorFactory.createError( 6003, new String [] {"ResultSet.getRef"});
		}
	}


	public Blob getBlob (String columnName) throws SQLException
	{
		return getBlob (getColumnIndex (columnName));
	}


	public Clob getClob (String columnName) throws SQLException
	{
		return getClob (getColumnIndex (columnName));
	}


	public Array getArray (String columnName) throws SQLException
	{
		return getArray (getColumnIndex (columnName));
	}


	public Date getDate (int columnId, Calendar cal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (columnId, 11);
			lastWasNull = val.isNull();

			return val.getDate (-9999, cal, errors);
		}
	}


	public Date getDate (String columnName, Calendar cal) throws SQLException
	{
		return getDate (getColumnIndex (columnName), cal);
	}


	public Time getTime (int columnId, Calendar cal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;

			// Synch check for update flag
			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (columnId, 12);
			lastWasNull = val.isNull();

			return val.getTime (-9999, cal, errors);
		}
	}


	public Time getTime (String columnName, Calendar cal) throws SQLException
	{
		return getTime (getColumnIndex (columnName), cal);
	}


	public Timestamp getTimestamp (int columnId, Calendar cal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// Test for a reasonable column position value.
			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			if (streamCheckPending) {
				streamCheckPending = false;
				closeStreamsAlways = (cursor.getStreamMode() == 1);
			}

			// test that we go into reverse order.
			if ( columnId <= lastColumn && closeStreamsAlways)
				throwSequenceError (columnId);

			lastColumn = columnId;

			if (checkPending)
				checkCanUpdate();

			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue val = cursor.getColumnValue (columnId, 13);
			lastWasNull = val.isNull();

			DateTimeValue value = val.getTimestamp (-9999, cal, errors);

			return (value == null) ? null : value.toTimestamp();
		}
	}


	public Timestamp getTimestamp (String columnName, Calendar cal) throws SQLException
	{
		return getTimestamp (getColumnIndex (columnName), cal);
	}


	// no support for these functions.
	public java.net.URL getURL (int columnId) throws SQLException
	{
		// URLs are not supported in either form.
		throw errors.createError (6003, new String [] {"ResultSet.getURL"});
	}


	public java.net.URL getURL (String columnName) throws SQLException
	{
		throw errors.createError (6003, new String [] {"ResultSet.getURL"});
	}


	public void updateRef (int columnId, java.sql.Ref newVal) throws SQLException
	{
		throw errors.createError (6003, new String [] {"ResultSet.updateRef"});
	}


	public void updateRef (String columnName, java.sql.Ref newVal) throws SQLException
	{
		throw errors.createError (6003, new String [] {"ResultSet.updateRef"});
	}


	public void updateBlob (int columnId, Blob newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();
	
			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (19, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateBlob (String columnName, Blob newVal) throws SQLException
	{
		updateBlob (getColumnIndex (columnName), newVal);
	}


	public void updateClob (int columnId, Clob newVal) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!
			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (20, newVal, connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateClob (String columnName, Clob newVal) throws SQLException
	{
		updateClob (getColumnIndex (columnName), newVal);
	}


	public void updateArray (int columnId, Array newVal) throws SQLException
	{
		// Updating arrays is not supported.
		throw errors.createError (6003, new String [] {"ResultSet.updateArray"});
	}


	public void updateArray (String columnName, Array newVal) throws SQLException
	{
		throw errors.createError (6003, new String [] {"ResultSet.updateArray"});
	}


	public int getHoldability() throws SQLException
	{
		// The holdability is read from the cursor without an open check.
		return cursor.getHoldability();
	}


	public Reader getNCharacterStream (int columnId) throws SQLException
	{
		synchronized (lock) {
			// N-variants share the plain character handling and use the same stream tracking.
			return getCharacterStream (columnId);
		}
	}


	public Reader getNCharacterStream (String columnName) throws SQLException
	{
		synchronized (lock) {
			return getCharacterStream (columnName);
		}
	}


	public String getNString (int columnId) throws SQLException
	{
		synchronized (lock) {
			// N-strings are read exactly like plain strings.
			return getString (columnId);
		}
	}


	public String getNString (String columnName) throws SQLException
	{
		synchronized (lock) {
			return getString (columnName);
		}
	}


	// A length of -1 means the length is unknown.
	public void updateAsciiStream (int columnId, InputStream newVal) throws SQLException
	{
		synchronized (lock) {
			updateAsciiStream (columnId, newVal, -1L);
		}
	}


	public void updateAsciiStream (String columnName, InputStream newVal) throws SQLException
	{
		synchronized (lock) {
			updateAsciiStream (getColumnIndex (columnName), newVal, -1L);
		}
	}


	public void updateAsciiStream (int columnId, InputStream newVal, long length) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null ) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!
			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			// The stream is wrapped together with its length. A length of -1 marks it as unknown,
			// and the int overloads widen their length to long.
			ColumnValue value = ColumnValue.create (15, new LobInputStream (newVal, length, connection, errors), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateAsciiStream (String columnName, InputStream newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateAsciiStream (getColumnIndex (columnName), newVal, length);
		}
	}


	public void updateBinaryStream (int columnId, InputStream newVal) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (columnId, newVal,-1L);
		}
	}


	public void updateBinaryStream (String columnName, InputStream newVal) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (getColumnIndex (columnName), newVal, -1L);
		}
	}


	public void updateBinaryStream (int columnId, InputStream newVal, long length) throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null ) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!
			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			ColumnValue value = ColumnValue.create (14, new LobInputStream (newVal, length, connection, errors), connection);
			cursor.setColumnValue (columnId, value);
		}
	}


	public void updateBinaryStream (String columnName, InputStream newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (getColumnIndex (columnName), newVal, length);
		}
	}


	public void updateBlob (int columnId, InputStream newVal) throws SQLException
	{
		synchronized (lock) {
			// Blob streams go through the binary stream path with the same checks.
			updateBinaryStream (columnId, newVal);
		}
	}


	public void updateBlob (String columnName, InputStream newVal) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (columnName, newVal);
		}
	}


	public void updateBlob (int columnId, InputStream x, long length) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (columnId, x, length);
		}
	}


	public void updateBlob (String columnName, InputStream newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (columnName, newVal, length);
		}
	}


	public void updateCharacterStream (int columnId, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (columnId, newVal, -1L);
		}
	}


	public void updateCharacterStream (String columnName, java.io.Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (getColumnIndex (columnName), newVal, -1L);
		}
	}


	public void updateCharacterStream (int columnId, Reader newVal, long length) throws SQLException
	{
			if (cursor == null || this.connection.databaseConnection == null ) 
				throw errors.createError (6009);

			if (columnId <= 0 || columnId > columnCount)
				throwColumnOutOfRange (columnId);

			checkUpdatableColumn (columnId);
			checkWritable();	// Test the position!
			// If there are streams then close them. they won't mean anything anymore.
			if (openStreams != null)
				closeStreams(true);

			// Character data is wrapped with its length in the same way. -1 marks an unknown
			// length.
			ColumnValue value = ColumnValue.create (18, new LengthTrackingReader (newVal, length, connection, errors), connection);
			cursor.setColumnValue (columnId, value);
	}


	public void updateCharacterStream (String columnName, java.io.Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (getColumnIndex (columnName), newVal, length);
		}
	}


	public void updateClob (int columnId, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			// Clob readers go through the character stream path with an unknown length.
			updateCharacterStream (columnId, newVal, -1L);
		}
	}


	public void updateClob (String columnName, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (columnName, newVal, -1L);
		}
	}


	public void updateClob (int columnId, Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (columnId, newVal, length);
		}
	}


	public void updateClob (String columnName, Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (columnName, newVal, length);
		}
	}


	public void updateNCharacterStream (int columnId, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (columnId, newVal, -1L);
		}
	}


	public void updateNCharacterStream (String columnName, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (columnName, newVal, -1L);
		}
	}


	public void updateNCharacterStream (int columnId, Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			// N-character streams use the plain character stream update.
			updateCharacterStream (columnId, newVal, length);
		}
	}


	public void updateNCharacterStream (String columnName, Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (getColumnIndex (columnName), newVal, length);
		}
	}


	public void updateNClob (int columnId, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (columnId, newVal, -1L);
		}
	}


	public void updateNClob (String columnName, Reader newVal) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (columnName, newVal, -1L);
		}
	}


	public void updateNClob (int columnId, Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (columnId, newVal, length);
		}
	}


	public void updateNClob (String columnName, Reader newVal, long length) throws SQLException
	{
		synchronized (lock) {
			updateNCharacterStream (columnName, newVal, length);
		}
	}


	public void updateNString (int columnindex, String newVal) throws SQLException
	{
		synchronized (lock) {
			// N-strings are stored exactly like plain strings.
			updateString (columnindex, newVal);
		}
	}


	public void updateNString (String columnLabel, String newVal) throws SQLException
	{
		synchronized (lock) {
			updateString (columnLabel, newVal);
		}
	}


	public void updateNull (String columnName) throws SQLException
	{
		updateNull (getColumnIndex (columnName));
	}


	public void updateBoolean (String columnName, boolean newVal) throws SQLException
	{
		updateBoolean (getColumnIndex (columnName), newVal);
	}


	public void updateByte (String columnName, byte newVal) throws SQLException
	{
		updateByte (getColumnIndex (columnName), newVal);
	}


	public void updateShort (String columnName, short newVal) throws SQLException
	{
		updateShort (getColumnIndex (columnName), newVal);
	}


	public void updateInt (String columnName, int newVal) throws SQLException
	{
		updateInt (getColumnIndex (columnName), newVal);
	}


	public void updateLong (String columnName, long newVal) throws SQLException
	{
		updateLong (getColumnIndex (columnName), newVal);
	}


	public void updateFloat (String columnName, float newVal) throws SQLException
	{
		updateFloat (getColumnIndex (columnName), newVal);
	}


	public void updateDouble (String columnName, double newVal) throws SQLException
	{
		updateDouble (getColumnIndex (columnName), newVal);
	}


	public void updateBigDecimal (String columnName, BigDecimal newVal) throws SQLException
	{
		updateBigDecimal (getColumnIndex (columnName), newVal);
	}


	public void updateString (String columnName, String newVal) throws SQLException
	{
		updateString (getColumnIndex (columnName), newVal);
	}


	public void updateBytes (String columnName, byte[] newVal) throws SQLException
	{
		updateBytes (getColumnIndex (columnName), newVal);
	}


	public void updateDate (String columnName, java.sql.Date newVal) throws SQLException
	{
		updateDate (getColumnIndex (columnName), newVal);
	}


	public void updateTime (String columnName, Time newVal) throws SQLException
	{
		updateTime (getColumnIndex (columnName), newVal);
	}


	public void updateTimestamp (String columnName, Timestamp newVal) throws SQLException
	{
		updateTimestamp (getColumnIndex (columnName), newVal);
	}


	public void updateAsciiStream (String columnName, InputStream newVal, int length) throws SQLException
	{
		synchronized (lock) {
			updateAsciiStream (getColumnIndex (columnName), newVal, (long)length);
		}
	}


	public void updateBinaryStream (String columnName, InputStream newVal, int length) throws SQLException
	{
		synchronized (lock) {
			updateBinaryStream (getColumnIndex (columnName), newVal,(long) length);
		}
	}


	public void updateCharacterStream (String columnName, Reader newVal, int length) throws SQLException
	{
		synchronized (lock) {
			updateCharacterStream (getColumnIndex (columnName), newVal, length);
		}
	}


	public void updateObject (String columnName, java.lang.Object newValue, int scale) throws SQLException
	{
		updateObject (getColumnIndex (columnName), newValue, scale);
	}


	public void updateObject (String columnName, java.lang.Object newValue) throws SQLException
	{
		updateObject (getColumnIndex (columnName), newValue);
	}


	public void insertRow() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null) 
				throw errors.createError (6009);

			// Only concurrency is checked here. The row itself must be the insert row.
			checkUpdatableColumn (-1);	// -1 skips the column check.

			if (!inInsertRow)
				throw errors.createError (6061);

			cursor.insertRow();
		}
	}


	// Write the changes of the current row to the database.
	public void updateRow() throws SQLException
	{
		synchronized (lock) {

			if (cursor == null || connection.databaseConnection == null) 
				throw errors.createError (6009);

			checkUpdatableColumn (-1);
			// The position must be a real, undeleted row that was not fetched ahead. Tracked
			// streams are closed only in mode 1 before writing.
			checkCanUpdate();

			if (openStreams != null)
				closeStreams(true);

			cursor.updateRow();
		}
	}


	public void deleteRow() throws SQLException
	{
		synchronized (lock) {
			checkUpdatableColumn (-1);

			if (cursor == null || this.connection.databaseConnection == null) 
				throw errors.createError (6009);

			// Deleting is refused while the insert row is active.
			checkNotInsertRow();

			cursor.deleteRow();
		}
	}


	// Query the database to refresh the data in this row.
	public void refreshRow() throws SQLException
	{
		synchronized (lock) {
			checkNotInsertRow();
			checkSupported ("ResultSet.refreshRow");
	
			// We can't do it before first or after last
			if (cursor.isBeforeFirst() || cursor.isAfterLast())
				throw errors.createError (6004);
	
			cursor.refreshRow();
		}
	}


	public void cancelRowUpdates() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			checkUpdatableColumn (-1);
			checkWritable();
			// This discards pending column edits without moving the cursor.
			cursor.clearRowState();
		}
	}


	public void moveToInsertRow() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || connection.databaseConnection == null)
				throw errors.createError (6009);

			// The flag is set once the cursor has moved. Later reads and updates skip the position
			// checks, and the next move returns to the current row.
			cursor.moveToInsertRow();
			inInsertRow = true;
		}
	}


	// Move back to the current row after inserting a new one.
	public void moveToCurrentRow() throws SQLException
	{
		synchronized (lock) {
			// The flag is cleared before the cursor call, so a failing cursor still leaves the
			// result set outside the insert row.
			inInsertRow = false;

			cursor.moveToCurrentRow();
		}
	}


	public java.sql.Statement getStatement() throws SQLException
	{
		synchronized (lock) {
			if (cursor == null || this.connection.databaseConnection == null)
				throw errors.createError (6009);

			if (!hideStatement) {
				// Return the user-facing statement rather than the internal one.
				if ( statement instanceof ExtendedStatement)
					return ((ExtendedStatement) statement).getWrappedStatement();
				else
					return statement;
			}
			else
				return null;
		}
	}

	// JDBC 4 features this class leaves to ResultSetImpl: the NCLOB, SQLXML and ROWID accessors.
	public java.sql.NClob getNClob (int column) throws SQLException
	{
		throw errors.createError (6137, new String [] {"ResultSet.getNClob"});
	}

	public java.sql.NClob getNClob (String columnName) throws SQLException
	{
		return getNClob (getColumnIndex (columnName));
	}

	public java.sql.SQLXML getSQLXML (int column) throws SQLException
	{
		throw errors.createError (6137, new String [] {"ResultSet.getSQLXML"});
	}

	public java.sql.SQLXML getSQLXML (String columnName) throws SQLException
	{
		return getSQLXML (getColumnIndex (columnName));
	}

	public java.sql.RowId getRowId (int column) throws SQLException
	{
		throw errors.createError (6137, new String [] {"ResultSet.getRowId"});
	}

	public java.sql.RowId getRowId (String columnName) throws SQLException
	{
		return getRowId (getColumnIndex (columnName));
	}

	public void updateNClob (int column, java.sql.NClob x) throws SQLException
	{
		updateClob (column, x);
	}

	public void updateNClob (String columnName, java.sql.NClob x) throws SQLException
	{
		updateNClob (getColumnIndex (columnName), x);
	}

	public void updateRowId (int column, java.sql.RowId x) throws SQLException
	{
		throw errors.createError (6137, new String [] {"ResultSet.updateRowId"});
	}

	public void updateRowId (String columnName, java.sql.RowId x) throws SQLException
	{
		updateRowId (getColumnIndex (columnName), x);
	}

	public void updateSQLXML (int column, java.sql.SQLXML x) throws SQLException
	{
		throw errors.createError (6137, new String [] {"ResultSet.updateSQLXML"});
	}

	public void updateSQLXML (String columnName, java.sql.SQLXML x) throws SQLException
	{
		updateSQLXML (getColumnIndex (columnName), x);
	}

	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		return WrapperSupport.isWrapperFor (iface, this);
	}

	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		T result = (T) WrapperSupport.unwrap (iface, this);
		if (result == null)
			throw errors.createError (6002, new String [] {"unwrap"});
		return result;
	}

	/**
	 * The column converted to type by the getter for that class; SQL NULL gives null.
	 */
	public <T> T getObject (int column, Class<T> type) throws SQLException
	{
		if (type == null)
			throw errors.createError (6002, new String [] {"type"});
		Object value;
		if (type == String.class)
			value = getString (column);
		else if (type == Integer.class)
			value = Integer.valueOf (getInt (column));
		else if (type == Long.class)
			value = Long.valueOf (getLong (column));
		else if (type == Short.class)
			value = Short.valueOf (getShort (column));
		else if (type == Byte.class)
			value = Byte.valueOf (getByte (column));
		else if (type == Boolean.class)
			value = Boolean.valueOf (getBoolean (column));
		else if (type == Float.class)
			value = Float.valueOf (getFloat (column));
		else if (type == Double.class)
			value = Double.valueOf (getDouble (column));
		else if (type == BigDecimal.class)
			value = getBigDecimal (column);
		else if (type == byte[].class)
			value = getBytes (column);
		else if (type == Date.class)
			value = getDate (column);
		else if (type == Time.class)
			value = getTime (column);
		else if (type == Timestamp.class)
			value = getTimestamp (column);
		else if (type == java.time.LocalDate.class) {
			Date d = getDate (column);
			value = (d == null) ? null : d.toLocalDate();
		}
		else if (type == java.time.LocalTime.class) {
			Time t = getTime (column);
			value = (t == null) ? null : t.toLocalTime();
		}
		else if (type == java.time.LocalDateTime.class) {
			Timestamp t = getTimestamp (column);
			value = (t == null) ? null : t.toLocalDateTime();
		}
		else if (type == Blob.class)
			value = getBlob (column);
		else if (type == Clob.class)
			value = getClob (column);
		else if (type == InputStream.class)
			value = getBinaryStream (column);
		else if (type == Reader.class)
			value = getCharacterStream (column);
		else {
			value = getObject (column);
			if (value != null && !type.isInstance (value))
				throw errors.createError (6008);
		}
		return (lastWasNull) ? null : type.cast (value);
	}

	public <T> T getObject (String columnName, Class<T> type) throws SQLException
	{
		return getObject (getColumnIndex (columnName), type);
	}
}
