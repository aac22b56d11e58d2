package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.util.Vector;

/**
 * One server-side request of a statement: the SQL it runs, the parameter sets bound to it and the
 * protocol steps (prepare, execute, describe, fetch) that a database implementation supplies by
 * overriding this class. The statement classes drive it; a cursor (FetchOptions) made by
 * createCursor reads its rows.
 */
public abstract class Request {
    private static String footprint = "$Revision: #1 $";

    /**
     * The parsed SQL this request runs.
     */
    public ParsedQuery sqlStatement;

    /**
     * Parameter sets (MetaDataSource); the protocol sends the one at index 0.
     */
    public Vector parameterSets = new Vector();

    /**
     * 0 for application SQL; 5 and 6 for the procedure catalog requests; 8 for a non-query that
     * returns rows.
     */
    public int requestType;

    /**
     * Makes the empty column values a cursor fills from the rows it reads.
     */
    public final ValueFactory valueFactory = new ValueFactory();

    /**
     * The connection implementation the request runs on.
     */
    public OpenEdgeDatabaseConnectionBase connection;

    /**
     * The columns of the current result, as the statement last had them described.
     */
    protected ColumnDescriptorList resultColumns;

    /**
     * Prepares the SQL on the server.
     */
    public abstract void execute() throws SQLException;

    /**
     * Sends the parameters and runs the prepared request, or prepares and runs it in one go when
     * execute was not called.
     */
    public abstract void prefetch() throws SQLException;

    public abstract void cancel() throws SQLException;

    /**
     * The description of the result columns; previous is kept where the request cannot describe
     * its own result.
     */
    public abstract ColumnDescriptorList getResultSet(ColumnDescriptorList previous) throws SQLException;

    /**
     * Fills the parameter descriptors of metaData from the server's description of the parameters.
     */
    public abstract void fillMetaData(MetaDataSource metaData) throws SQLException;

    /**
     * A cursor over the rows of the current result.
     */
    public abstract FetchOptions createCursor() throws SQLException;

    /**
     * 2 when a result set is waiting, 3 when the request produced none, 1 when the state was
     * already taken.
     */
    public abstract int consumeState() throws SQLException;

    public abstract int getUpdateCount() throws SQLException;

    /**
     * Drops the server-side statement of the last execution.
     */
    public abstract void clearResult() throws SQLException;

    public abstract String getConnectionName();

    /**
     * Prepares the request for another execution: takes over the SQL and request type of context
     * (when given) and forgets the last result's columns.
     */
    public void reset(ExecutionContext context) throws SQLException {
        // A null context keeps the current SQL and request type. The column list is cleared either
        // way.
        if (context != null) {
            this.sqlStatement = context.query;
            this.requestType = context.requestType;
        }
        // After this, getColumnCount returns 0 and getDescriptor throws NullPointerException until
        // setResultColumns runs again.
        this.resultColumns = null;
    }

    /**
     * Moves the request to another connection implementation.
     */
    public abstract void setConnection(OpenEdgeDatabaseConnectionBase connection);

    /**
     * Records the columns of the result that a cursor of this request reads.
     */
    public void setResultColumns(ColumnDescriptorList columns) {
        this.resultColumns = columns;
    }

    /**
     * The number of result columns (base is passed on to the column list).
     */
    public int getColumnCount(int base) {
        // resultColumns is null before the first description and after reset. Both cases count as
        // no columns.
        return (resultColumns == null) ? 0 : resultColumns.getColumnCount(base);
    }

    /**
     * The description of result column index (1-based).
     */
    public ColumnDescriptor getDescriptor(int index) {
        // There is no null check, so call this only after setResultColumns. index is passed to the
        // column list unchanged.
        return resultColumns.getColumn(index);
    }
}
