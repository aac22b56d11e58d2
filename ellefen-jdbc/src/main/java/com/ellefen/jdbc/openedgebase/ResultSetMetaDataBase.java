/*
 * Answers result-set metadata questions from a ColumnDescriptorList taken from its source, which
 * is an OpenEdgeResultSet or is otherwise treated as an ExtendedStatement. Each public getter
 * first runs checkOpen and checkColumnIndex, then reads a field of the column's descriptor. Two
 * kinds of value are filled in lazily. Auto-increment is asked of the connection once per column
 * and cached in the descriptor. Empty table, schema or catalog names trigger a single reparse of
 * the statement's SQL, with probe queries against its tables, to fill every descriptor it can
 * match.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import com.ellefen.openedgeutil.Transliterator;
import com.ellefen.openedgeutil.OpenStreamList;

public abstract class ResultSetMetaDataBase implements ResultSetMetaData {
    private static String footprint = "$Revision: #1 $";

    /**
     * Any object that is not an OpenEdgeResultSet is cast to ExtendedStatement by resolveColumns
     * and checkOpen, so other types fail with ClassCastException.
     */
    protected Object source;

    protected ColumnDescriptorList columns;

    ErrorFactory errorFactory;

    /**
     * Set at the very start of fetchColumnMetadata, so the lookup runs at most once per instance,
     * even if it finds nothing or throws.
     */
    boolean metadataLoaded;

    /**
     * Leaves source, columns and errorFactory unset; setSource must run before any getter is
     * called.
     */
    protected ResultSetMetaDataBase() {
    }

    protected ResultSetMetaDataBase(Object source, ErrorFactory eFactory) {
        setSource(source, eFactory);
    }

    protected void setSource(Object source, ErrorFactory eFactory) {
        this.source = source;
        this.errorFactory = eFactory;
        // Binds columns to the list the source holds now. If the source later assigns a new
        // columnInfo, this object keeps the old list until setSource runs again.
        resolveColumns();
    }

    private final void resolveColumns() {
        if (source instanceof OpenEdgeResultSet)
            columns = ((OpenEdgeResultSet) source).columnInfo;
        else
            columns = ((ExtendedStatement) source).columnInfo;
    }

    public int getColumnCount() throws SQLException {
        checkOpen();
        return columns.getColumnCount(1);
    }

    public boolean isAutoIncrement(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        ColumnDescriptor columnDescriptor = columns.getColumn(column);

        // The connection is asked only while autoIncrementPending is set. The answer is stored in
        // the descriptor, so later calls read the cached flag.
        if (columnDescriptor.autoIncrementPending) {
            OpenEdgeDatabaseConnectionBase target;
            if (source instanceof OpenEdgeResultSet) {
                target = ((OpenEdgeResultSet) source).connection.connection;
            } else {
                target = ((ExtendedStatement) source).connection.connection;
            }

            columnDescriptor.autoIncrement = target.isAutoIncrement(columnDescriptor.tableName, columnDescriptor.name);
            columnDescriptor.autoIncrementPending = false;
        }

        return columnDescriptor.autoIncrement;
    }

    public boolean isCaseSensitive(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).isCaseSensitive();
    }

    public boolean isSearchable(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        // Searchable is reported for every value except 0 (typePredNone).
        return (columns.getColumn(column).searchable != 0);
    }

    public boolean isCurrency(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).currency;
    }

    public int isNullable(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).nullability;
    }

    public boolean isSigned(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).signed;
    }

    public int getColumnDisplaySize(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).displaySize;
    }

    public String getColumnLabel(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).label;
    }

    public String getColumnName(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        // This is the column name, not the alias
        return columns.getColumn(column).name;
    }

    public String getSchemaName(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        String result = columns.getColumn(column).schemaName;

        // Falls back to the SQL lookup only while metadata has not been loaded. Once
        // fetchColumnMetadata has run, an empty schema name is returned as it is. The table and
        // catalog getters below follow the same rule.
        if ((result == null || result.length() == 0) && !metadataLoaded) {
            fetchColumnMetadata();
            result = columns.getColumn(column).schemaName;
        }
        
        return result;

    }

    public int getPrecision(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).columnSize;
    }

    public int getScale(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).scale;
    }

    public String getTableName(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        String result = columns.getColumn(column).tableName;

        if ((result == null || result.length() == 0) && !metadataLoaded) {
            fetchColumnMetadata();
            result = columns.getColumn(column).tableName;
        }
        
        return result;
        
    }

    public String getCatalogName(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        String result = columns.getColumn(column).catalogName;

        if ((result == null || result.length() == 0) && !metadataLoaded) {
            fetchColumnMetadata();
            result = columns.getColumn(column).catalogName;
        }
        
        return result;
    }

    public int getColumnType(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).sqlType;
    }

    public String getColumnTypeName(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).typeName;
    }

    public Transliterator getColumnProperties(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).encoder;
    }

    public boolean isReadOnly(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).readOnly;
    }

    public boolean isWritable(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).writable;
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        return columns.getColumn(column).definitelyWritable;
    }

    public String getColumnClassName(int column) throws SQLException {
        checkOpen();
        checkColumnIndex(column);

        // The Java class name is derived from the column's SQL type code by ColumnValue and is not
        // stored in the descriptor.
        return ColumnValue.getJavaClassName(columns.getColumn(column).sqlType);
    }

    protected void checkOpen() throws SQLException {
        // A result set counts as closed when its cursor or connection is gone or the connection's
        // mode is 1. A statement is checked the same way through its request. Either case raises
        // error 6009.
        if (source instanceof OpenEdgeResultSet) {
            OpenEdgeResultSet rs = (OpenEdgeResultSet) source;
            if (rs.cursor == null || rs.connection.connection == null
                || rs.connection.connection.mode == 1)
                throw errorFactory.createError(6009);

        } else {
            StatementBase st = (ExtendedStatement) source;
            if (st.request == null || st.connection.connection == null
                || st.connection.connection.mode == 1)
                throw errorFactory.createError(6009);
        }
    }

    protected void checkColumnIndex(int column) throws SQLException {
        if (!columns.isValidIndex(column)) {
            // Error 6006 carries the rejected index as its only detail string.
            throw errorFactory.createError(6006, new String[] { Integer.toString(column) });
        }
    }

    private final void fetchColumnMetadata() throws SQLException {
        metadataLoaded = true;
        StatementBase statement = null;
        if (source instanceof OpenEdgeResultSet) {
            statement = ((OpenEdgeResultSet) source).statement;
        } else {
            statement = (StatementBase) source;
        }
        // Only a statement's SQL can be parsed for table information; a result set made without a
        // statement has none.
        if (statement != null && statement.request != null
            && (statement.connection.mode == 1 || statement.connection.mode == 2)) {
            // Runs only when a statement exists, it still has a request, and the connection's mode
            // is 1 or 2.
            fillMetadataFromQueries(statement);
        }
    }

    private final void fillMetadataFromQueries(StatementBase statement) throws SQLException {
        ParsedQuery query = statement.request.sqlStatement;

        // The SQL text is parsed again, with the original query passed along, to get its table
        // list and select-list entries. If either is missing, nothing changes.
        ParsedQuery reparsed = new ParsedQuery(query.getText(), query);
        OpenStreamList tables = reparsed.getTables();
        QueryPart[] cols = reparsed.getColumns();

        if (tables == null || cols == null)
            return;

        // With a single table, plain columns take their names from it directly;
        // otherwise the tables are probed with empty queries
        boolean singleTable = (tables.size() == 1);
        // Next 1-based result column to name. Each select-list entry moves it on by the number of
        // columns it produced, or by one when the entry is neither a column name nor a wildcard.
        int col = 1;

        // Example: SELECT a, t.*, 5 FROM t has a single table. a names column 1 directly. t.* is
        // probed and, if t has three columns, names columns 2 to 4. The literal 5 takes column 5
        // without any name change.
        for (int n = 0; n < cols.length; n++) {
            QueryPart entry = cols[n];
            if (entry.isColumnName()) {
                if (singleTable)
                    applyNames((TableRef) tables.getItem(0), col++, statement.connection);
                else
                    col = probeColumns(statement.connection, tables, entry, true, col);
            } else if (entry.isQualifiedWildcard())
                col = probeColumns(statement.connection, tables, entry, true, col);
            else if (entry.isWildcard()) {
                col = probeColumns(statement.connection, tables, entry, false, col);
            } else
                col++;
            // probeColumns returns -1 when a probe fails. Filling stops there, and names already
            // applied stay in place.
            if (col == -1)
                return;
        }
    }

    /**
     * Names result columns for one select-list entry by running SELECT entry FROM table alias
     * WHERE 0 = 1 against the tables in turn. The condition is never true, so only the result
     * metadata is used, to count the columns the entry yields. With all set, the first table that
     * answers ends the probe, and a failure moves on to the next table, giving -1 only if the last
     * one fails. With all clear, every table is probed and its columns are numbered one after
     * another, and any failure gives -1.
     */
    private final int probeColumns(final BaseConnection connection, final OpenStreamList tables, final QueryPart entry,
                                   final boolean all, int col) {
        int count = tables.size();

        for (int n = 0; n < count; n++) {
            TableRef table = (TableRef) tables.getItem(n);
            StringBuilder sb = new StringBuilder(5);
            sb.append("SELECT ");
            sb.append(entry.getText());
            sb.append(" FROM ");
            sb.append(table.getQualifiedName() + " " + table.getAlias());
            sb.append(" WHERE 0 = 1");

            Statement stmt = null;
            try {
                stmt = connection.createStatement();
                ResultSet result = stmt.executeQuery(sb.toString());
                final int columnCount = result.getMetaData().getColumnCount();
                result.close();
                // Every column the probe returns gets this table's names, in order, starting at
                // col.
                for (int cn = 0; cn < columnCount; cn++)
                    applyNames(table, col++, connection);

                if (!all)
                    continue;
                return col;
            } catch (SQLException e) {
                // Try again with the next table, if any
                if ((n == count - 1) || !all)
                    return -1;
            } finally {
                try {
                    // The probe statement is closed whether or not the query worked. An error from
                    // close is ignored, so it cannot change the result.
                    if (stmt != null)
                        stmt.close();
                } catch (SQLException e) {
                }
            }
        }
        // Reached when all is clear and every table answered, or when the table list is empty, in
        // which case col comes back unchanged.
        return col;
    }

    /**
     * When getColumn gives no descriptor, the column is skipped. Only non-empty parts of the table
     * reference are copied, so a name already set is kept when the table gives none.
     */
    private final void applyNames(TableRef table, int column, BaseConnection connection) {
        ColumnDescriptor desc = columns.getColumn(column);
        if (desc == null)
            return;

        String tableName = table.getTableName(connection);
        String schema = table.getSchema();
        String catalog = table.getCatalog();

        if (tableName != null && tableName.length() > 0)
            desc.tableName = tableName;
        if (schema != null && schema.length() > 0)
            desc.schemaName = schema;
        if (catalog != null && catalog.length() > 0)
            desc.catalogName = catalog;
    }

    // For internal use
    final String getColumnTag(int column) throws SQLException {
        // Package-private accessor with the same open and index checks as the public getters.
        checkOpen();
        checkColumnIndex(column);
        return columns.getColumn(column).getTag();
    }
}
