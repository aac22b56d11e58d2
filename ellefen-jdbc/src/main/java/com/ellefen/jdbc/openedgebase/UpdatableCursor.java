package com.ellefen.jdbc.openedgebase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The cursor of a CONCUR_UPDATABLE result set over one table. It moves and reads through the
 * cursor of the query (forward-only, or the temp-file cache of a scroll-insensitive result), whose
 * last column is the row id the driver added to the select list. It holds the pending values of
 * the current row and of the insert row and writes them back with SQL built from the table and
 * column names, every value a parameter, run by an internal statement of the connection. Rows it
 * has updated or read again show their new values; rows it has deleted read as deleted.
 */
public class UpdatableCursor extends FetchOptions {
    private static String footprint = "$Revision: #1 $";

    private final FetchOptions source;
    private final ColumnDescriptorList columns;
    private final String table;
    private final String rowId;
    private final BaseConnection connection;

    // The changes to the current row not yet written.
    private final ColumnValue[] pending;

    // The values of the insert row; null while the cursor is not on it.
    private ColumnValue[] insertValues;

    // The values of rows updated or read again, by row number; a null entry is read from source.
    private final HashMap<Integer, ColumnValue[]> changed = new HashMap<Integer, ColumnValue[]>();

    private final HashSet<Integer> deleted = new HashSet<Integer>();

    /**
     * columns describes the rows of source, the row id (named rowId) hidden at the end; table is
     * the name of the table as the query wrote it.
     */
    public UpdatableCursor(FetchOptions source, ColumnDescriptorList columns, String table, String rowId,
        BaseConnection connection) {
        this.source = source;
        this.columns = columns;
        this.table = table;
        this.rowId = rowId;
        this.connection = connection;
        // Errors come from the same factory as the query cursor's.
        this.errorFactory = source.errorFactory;
        // Every per-row array (pending, insert row, changed rows) has this length. The row id, at
        // column getColumnCount(0), is read only from source.
        this.pending = new ColumnValue[columns.getColumnCount(1)];
    }

    // ---------------------------------------------------------------- moves and reads of source

    @Override
    public void setRowLimit(int rowLimit) {
        source.setRowLimit(rowLimit);
    }

    @Override
    public void prepareFetch() throws SQLException {
        source.prepareFetch();
    }

    @Override
    void setFetchSize(int fetchSize) {
        source.setFetchSize(fetchSize);
    }

    @Override
    public void close() throws SQLException {
        source.close();
    }

    @Override
    public void release() throws SQLException {
        source.release();
    }

    @Override
    public int getResultType() {
        return source.getScrollType();
    }

    @Override
    public int getConcurrency() {
        return ResultSet.CONCUR_UPDATABLE;
    }

    @Override
    public boolean next() throws SQLException {
        return source.next();
    }

    @Override
    public boolean previous() throws SQLException {
        return source.previous();
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        return source.absolute(row);
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        return source.relative(rows);
    }

    @Override
    public boolean first() throws SQLException {
        return source.first();
    }

    @Override
    public boolean last() throws SQLException {
        return source.last();
    }

    @Override
    public void beforeFirst() throws SQLException {
        source.beforeFirst();
    }

    @Override
    public void afterLast() throws SQLException {
        source.afterLast();
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        return source.isBeforeFirst();
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        return source.isAfterLast();
    }

    @Override
    public boolean isFirst() throws SQLException {
        return source.isFirst();
    }

    @Override
    public boolean isLast() throws SQLException {
        return source.isLast();
    }

    @Override
    public int getRow() throws SQLException {
        return source.getRow();
    }

    @Override
    public boolean isUpdatable() throws SQLException {
        return source.isUpdatable();
    }

    /**
     * On the insert row its values (NULL where none is set); otherwise a pending value, the
     * value the row was last written or read again with, or the value of the query.
     */
    @Override
    public ColumnValue getValueAt(int column, int type) throws SQLException {
        // While the cursor is on the insert row, reads and writes go to insertValues only.
        ColumnValue[] values = (insertValues != null) ? insertValues : pending;
        if (values[column - 1] != null)
            return values[column - 1];
        // An insert row column never falls back to the current row: unset means NULL of the
        // column's value type.
        if (insertValues != null)
            return ColumnValue.create(columns.getColumn(column).valueType, null, connection);
        // changed and deleted are keyed by the row number of source, so they follow a row wherever
        // the cursor moves.
        ColumnValue[] row = changed.get(source.getRow());
        if (row != null && row[column - 1] != null)
            return row[column - 1];
        return source.getColumnValue(column, type);
    }

    @Override
    public void setValueAt(int column, ColumnValue value) throws SQLException {
        ((insertValues != null) ? insertValues : pending)[column - 1] = value;
    }

    // ---------------------------------------------------------------- row state and changes

    @Override
    public boolean isRowDeleted() throws SQLException {
        // A deleted row stays in source and is still visited; only this set marks it.
        return deleted.contains(source.getRow());
    }

    @Override
    public void clearRowState() throws SQLException {
        // Leaves changed and deleted alone, and keeps the cursor on the insert row if it is there.
        Arrays.fill(pending, null);
        if (insertValues != null)
            Arrays.fill(insertValues, null);
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        // A fresh array, so values set on an earlier visit to the insert row are gone.
        insertValues = new ColumnValue[pending.length];
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        insertValues = null;
    }

    /**
     * INSERT INTO t (c, ...) VALUES (?, ...) with the columns set on the insert row.
     */
    @Override
    public void insertRow() throws SQLException {
        StringBuilder names = new StringBuilder();
        StringBuilder markers = new StringBuilder();
        ArrayList<Integer> set = new ArrayList<Integer>();
        // Only columns set on the insert row are named; the rest are left for the table to fill.
        for (int i = 1; i <= insertValues.length; i++) {
            if (insertValues[i - 1] == null)
                continue;
            names.append(set.isEmpty() ? "" : ", ").append(columnName(i));
            markers.append(set.isEmpty() ? "?" : ", ?");
            set.add(i);
        }
        write("INSERT INTO " + table + " (" + names + ") VALUES (" + markers + ")", set, insertValues, null);
        // The new row is not added to source, so this cursor does not visit it. The cursor stays
        // on the insert row with its values cleared.
        Arrays.fill(insertValues, null);
    }

    /**
     * UPDATE t SET c = ?, ... WHERE rowid = ? with the pending values of the current row; error
     * 6089 when no row is written (the row is gone), the row's values staying as they were.
     */
    @Override
    public void updateRow() throws SQLException {
        // Read before anything else, so calling this off a row or on a deleted row gives error
        // 6004 even with nothing pending.
        ColumnValue id = currentRowId();
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        ArrayList<Integer> set = new ArrayList<Integer>();
        for (int i = 1; i <= pending.length; i++) {
            if (pending[i - 1] == null)
                continue;
            sql.append(set.isEmpty() ? "" : ", ").append(columnName(i)).append(" = ?");
            // a stream is read once: its content is what is written and then shown
            ColumnValue value = pending[i - 1];
            // Kind 14 is the binary stream kind (see ValueFactory); other streams are read as
            // text.
            if (value instanceof StreamData || value instanceof ReaderData)
                pending[i - 1] = ColumnValue.create((value.getType() == 14) ? value.getBytes() : value.getString(),
                    connection);
            set.add(i);
        }
        // With nothing pending, no statement runs.
        if (set.isEmpty())
            return;
        // Parameters 1..k are the set columns in column order, and k + 1 is the row id.
        if (write(sql.append(" WHERE ").append(rowId).append(" = ?").toString(), set, pending, id) == 0)
            throw errorFactory.createError(6089, "24000");
        // Only written columns are recorded; the others keep what an earlier update or refresh
        // stored, or else the query's value. On error 6089 this is skipped and pending is kept.
        ColumnValue[] row = changed.computeIfAbsent(source.getRow(), r -> new ColumnValue[pending.length]);
        for (int i : set)
            row[i - 1] = pending[i - 1];
        Arrays.fill(pending, null);
    }

    /**
     * DELETE FROM t WHERE rowid = ?; the row then reads as deleted (error 6089 when it is gone).
     */
    @Override
    public void deleteRow() throws SQLException {
        ColumnValue id = currentRowId();
        // No columns are bound, so the row id is parameter 1. pending only fills the argument.
        if (write("DELETE FROM " + table + " WHERE " + rowId + " = ?", new ArrayList<Integer>(), pending, id) == 0)
            throw errorFactory.createError(6089, "24000");
        // Marked only after the server reports a row deleted.
        deleted.add(source.getRow());
        Arrays.fill(pending, null);
    }

    /**
     * Reads the current row again by its row id; pending values are dropped.
     */
    @Override
    public void refreshRow() throws SQLException {
        ColumnValue id = currentRowId();
        StringBuilder sql = new StringBuilder("SELECT ");
        // All visible columns in result order, so column i of the answer fills entry i.
        for (int i = 1; i <= pending.length; i++)
            sql.append((i > 1) ? ", " : "").append(columnName(i));
        ExtendedStatement statement = prepare(sql.append(" FROM ").append(table).append(" WHERE ").append(rowId)
            .append(" = ?").toString());
        try {
            // The row id is bound with the SQL type of the row id column.
            bind(statement, 1, columns.getColumnCount(0), id);
            OpenEdgeResultSet rs = (OpenEdgeResultSet) statement.executeQuery();
            // When the row is no longer found, the earlier values stay and no error is raised;
            // pending values are still dropped.
            if (rs.next()) {
                ColumnValue[] row = new ColumnValue[pending.length];
                for (int i = 1; i <= row.length; i++)
                    row[i - 1] = rs.cursor.getColumnValue(i, columns.getColumn(i).valueType);
                changed.put(source.getRow(), row);
            }
        } finally {
            statement.close();
        }
        Arrays.fill(pending, null);
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The row id of the current row; error 6004 when the cursor is not on a row that is still
     * there.
     */
    private ColumnValue currentRowId() throws SQLException {
        if (!source.isUpdatable() || isRowDeleted())
            throw errorFactory.createError(6004, "24000");
        int n = columns.getColumnCount(0);
        return source.getColumnValue(n, columns.getColumn(n).valueType);
    }

    /**
     * The base column of result column i as a quoted identifier.
     */
    private String columnName(int i) {
        ColumnDescriptor column = columns.getColumn(i);
        // The base column name wins over the result name, so an alias does not reach the SQL.
        String name = (column.columnName != null && column.columnName.length() > 0) ? column.columnName : column.name;
        // Inner quotes are doubled: my"col becomes "my""col".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * An internal statement of the connection prepared with sql, which is sent as written.
     */
    private ExtendedStatement prepare(String sql) throws SQLException {
        return DriverUtils.creator.createCallableStatement(connection, sql, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY, true, null, null);
    }

    /**
     * Runs sql with the values of the columns in set as its parameters, then the row id when id is
     * not null; the number of rows written.
     */
    private int write(String sql, List<Integer> set, ColumnValue[] values, ColumnValue id) throws SQLException {
        ExtendedStatement statement = prepare(sql);
        try {
            for (int n = 0; n < set.size(); n++)
                bind(statement, n + 1, set.get(n), values[set.get(n) - 1]);
            if (id != null)
                bind(statement, set.size() + 1, columns.getColumnCount(0), id);
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }

    /**
     * Sets parameter n of statement to value, with the JDBC type of result column column.
     */
    private void bind(ExtendedStatement statement, int n, int column, ColumnValue value) {
        statement.params.setParameterValue(n, 1, new ParameterValue(columns.getColumn(column).sqlType, value));
    }
}
