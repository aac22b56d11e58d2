package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A statement that runs its SQL through a Request of the connection implementation: it parses the
 * SQL (escapes and parameter markers), prepares it on the server under the query timeout, runs it,
 * and turns the outcome into a result set or an update count. Subclasses say how a result set is
 * made (createResultSet) and what parameters are sent.
 */
public abstract class OpenEdgeStatement extends StatementBase {
    private static String footprint = "$Revision: #1 $";

    /**
     * The request type given to the request before each execution (0 for application SQL).
     */
    protected int requestType;

    /**
     * The column list of a driver-built request; its request keeps it instead of describing its
     * result (Request.getResultSet).
     */
    protected ColumnDescriptorList fixedColumns;

    /**
     * The table an updatable result set of the current query writes its rows back to; null when
     * its result sets are read-only.
     */
    TableRef updateTable;

    protected OpenEdgeStatement() {
    }

    /**
     * The request type the statement's request runs with (5 and 6 for the procedure catalog
     * requests, 8 for a driver-built non-query that returns rows).
     */
    public void setRequestType(int requestType) {
        this.requestType = requestType;
        if (request != null)
            request.requestType = requestType;
    }

    /**
     * The connection implementation; error 6009 when the connection is closed.
     */
    protected OpenEdgeDatabaseConnectionBase impl() throws SQLException {
        OpenEdgeDatabaseConnectionBase impl = liveImpl();
        if (impl == null)
            throw errorFactory.createError(6009);
        return impl;
    }

    /**
     * Parses sql with the connection's escape translator (escapes are left alone when escape
     * processing is off).
     */
    protected ParsedQuery parse(String sql, boolean translateEscapes) throws SQLException {
        if (sql == null)
            throw errorFactory.createError(6002, new String[] { "sql" });
        EscapeTranslator translator = null;
        if (translateEscapes) {
            OpenEdgeDatabaseConnectionBase impl = impl();
            translator = impl.createEscapeTranslator();
            if (translator != null) {
                translator.setErrorFactory(errorFactory);
                translator.setErrorHandler(impl.errorHandler);
                translator.reset();
            }
        }
        return new ParsedQuery(sql, translator, translateEscapes);
    }

    /**
     * The request of this statement, made on first use, reset for the query to run next.
     */
    protected Request prepareRequest(ParsedQuery query) throws SQLException {
        OpenEdgeDatabaseConnectionBase impl = impl();
        if (request == null) {
            request = impl.createRequest(resultSetType, resultSetConcurrency);
            request.connection = impl;
        }
        // An updatable result set reads the row id of each row as a hidden last column.
        updateTable = updatableTable(query, impl.getRowIdColumn());
        if (updateTable != null)
            query = new ParsedQuery(query.addColumn(impl.getRowIdColumn()), null, false);
        request.reset(new ExecutionContext(query, requestType));
        if (fixedColumns != null)
            request.setResultColumns(fixedColumns);
        return request;
    }

    /**
     * The one table of a query for CONCUR_UPDATABLE result sets whose select list holds only
     * column names and wildcards and whose rows are rows of that table; null for any other query,
     * whose result sets are read-only.
     */
    private TableRef updatableTable(ParsedQuery query, String rowId) {
        if (resultSetConcurrency != ResultSet.CONCUR_UPDATABLE || rowId == null || query.getTables() == null
            || query.getTables().size() != 1 || query.mergesRows())
            return null;
        for (QueryPart part : query.getColumns()) {
            if (!part.isColumnName() && !part.isWildcard() && !part.isQualifiedWildcard())
                return null;
        }
        return (TableRef) query.getTables().get(0);
    }

    /**
     * The description of the request's result, the row id of an updatable result hidden.
     */
    ColumnDescriptorList describeResult(Request req) throws SQLException {
        ColumnDescriptorList columns = req.getResultSet(fixedColumns);
        if (columns != null && updateTable != null)
            columns.hiddenColumns = 1;
        return columns;
    }

    /**
     * Prepares the request on the server (Request.execute) under the query timeout.
     */
    protected void prepareOnServer(Request req) throws SQLException {
        // The connection is the lock of everything that talks to the server over its one link.
        synchronized (connection) {
            OpenEdgeDatabaseConnectionBase impl = impl();
            executing = true;
            try {
                impl.bind(connection, req, queryTimeout);
                impl.runWithTimeout();
            } finally {
                executing = false;
            }
        }
    }

    /**
     * Runs the prepared request (Request.prefetch) under the query timeout and takes its outcome:
     * true when it produced a result set (currentResultSet), false for an update count.
     */
    protected boolean runPrepared(Request req) throws SQLException {
        synchronized (connection) {
            return runLocked(req);
        }
    }

    private boolean runLocked(Request req) throws SQLException {
        OpenEdgeDatabaseConnectionBase impl = impl();
        Socket socket = null;
        int originalTimeout = 0;
        executing = true;
        try {
            if (queryTimeout > 0) {
                socket = impl.getSocket();
                if (socket != null) {
                    originalTimeout = socket.getSoTimeout();
                    socket.setSoTimeout(queryTimeout * 1000);
                }
            }
            req.prefetch();
        } catch (SocketException e) {
            throw errorFactory.createErrorFromException(e);
        } catch (SQLException e) {
            // As in runWithTimeout: a timed-out read leaves the protocol in mid-message, so the link
            // is closed, the connection drops its implementation and is reported lost.
            if (socket != null && e.getMessage() != null && e.getMessage().indexOf("SOCKETTIMEOUT") != -1) {
                try {
                    socket.close();
                } catch (IOException ioe) {
                    // closing is all that is left to do
                }
                socket = null;
                connection.setImplConnection(null);
                throw errorFactory.createErrorForState(6106, "08S01");
            }
            throw e;
        } finally {
            executing = false;
            try {
                if (socket != null)
                    socket.setSoTimeout(originalTimeout);
            } catch (SocketException se) {
                // the socket is closed already
            }
        }
        return takeResult(req);
    }

    /**
     * Turns the request's state into the current result.
     */
    protected boolean takeResult(Request req) throws SQLException {
        int state = req.consumeState();
        if (state == 2) {
            ColumnDescriptorList columns = describeResult(req);
            if (columns == null)
                columns = fixedColumns;
            req.setResultColumns(columns);
            FetchOptions cursor = req.createCursor();
            cursor.setRequest(req);
            cursor.errorFactory = errorFactory;
            // A new cursor starts with the request's own block size; the statement's hint replaces it.
            if (fetchSize > 0)
                cursor.setFetchSize(fetchSize);
            if (resultSetType != ResultSet.TYPE_FORWARD_ONLY) {
                // Rows stay in memory up to 2 MB (size 0), then go to a temp file.
                SerializedTempFileResultSet cache = new SerializedTempFileResultSet(0, connection);
                cache.setRowSource(cursor, req);
                cursor = cache;
            }
            if (updateTable != null)
                cursor = new UpdatableCursor(cursor, columns, updateTable.getQualifiedName(), impl().getRowIdColumn(),
                    connection);
            else if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
                warnings.postWarning(6206, new String[] { "CONCUR_READ_ONLY" }, "01S02");
            OpenEdgeResultSet rs = createResultSet(columns, cursor);
            if (maxFieldSize > 0)
                rs.setMaxFieldLength(maxFieldSize);
            currentResultSet = rs;
            updateCount = -1;
            return true;
        }
        currentResultSet = null;
        updateCount = req.getUpdateCount();
        return false;
    }

    /**
     * The result set over cursor, whose rows are described by columns.
     */
    protected abstract OpenEdgeResultSet createResultSet(ColumnDescriptorList columns, FetchOptions cursor)
        throws SQLException;
}
