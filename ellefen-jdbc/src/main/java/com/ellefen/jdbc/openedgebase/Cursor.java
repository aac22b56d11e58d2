package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * The plain java.sql.Statement of a connection. Each execution parses the SQL (escapes are
 * translated unless escape processing is off), prepares it on the server and runs it on the
 * statement's one Request.
 */
public class Cursor extends OpenEdgeStatement {
    private static String footprint = "$Revision: #1 $";

    public Cursor() {
    }

    public Cursor(BaseConnection connection, int resultSetType, int resultSetConcurrency) throws SQLException {
        init(connection, resultSetType, resultSetConcurrency, false);
    }

    /**
     * Sets up a statement made by the no-argument constructor. internal marks a statement the
     * driver runs for itself.
     */
    public void init(BaseConnection connection, int resultSetType, int resultSetConcurrency, boolean internal)
        throws SQLException {
        setup(connection, resultSetType, resultSetConcurrency);
        if (internal)
            markInternal();
    }

    @Override
    protected boolean runSql(String sql) throws SQLException {
        // The old result is closed and the update count and warnings are reset before parsing, so
        // a failed parse leaves nothing from the last execution behind.
        closeCurrentResult();
        updateCount = -1;
        warnings.clear();
        // SQL the driver runs for itself is sent as written.
        ParsedQuery query = parse(sql, escapeProcessing && !internal);
        // A plain statement has no way to give values for parameter markers.
        if (query.getParameterCount() > 0)
            throw errorFactory.createError(6200, new String[] { "1" }, "07001");
        Request req = prepareRequest(query);
        // Parameter sets left on the request are dropped, since this statement never supplies
        // values for them.
        req.parameterSets.removeAllElements();
        prepareOnServer(req);
        return runPrepared(req);
    }

    @Override
    protected OpenEdgeResultSet createResultSet(ColumnDescriptorList columns, FetchOptions cursor) throws SQLException {
        return DriverUtils.creator.createCursorResultSet(this, columns, cursor);
    }
}
