/*
 * Stand-in for the database server (for tests and the example): one prepared statement.
 */
package com.ellefen.standin;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server side of one statement handle (msg 28): the H2 statement, the descriptions of its
 * result columns and parameters, the open cursor, LOB data sent for its parameters (msg 18) and
 * the LOB locators handed out for its rows.
 */
final class ServerStatement {

    /** Rows per fetch block when the client asks for none (it passes maxRows, often 0). */
    private static final int DEFAULT_BLOCK = 200;

    /** Description of one result column or parameter. */
    static final class Column {
        int type;
        int precision;
        int scale;
        int displaySize;
        boolean nullable = true;
        String label = "";
        String name = "";
        String table = "";
        String schema = "";
        String catalog = "";
        String bindName = "";
    }

    final SqlMapper.Special special;
    PreparedStatement prepared;
    /** The text H2 prepared it from (before a CALL's trailing OUT markers are dropped). */
    private final String sql;
    /** Trailing parameter markers that are OUT parameters of a CALL. */
    final int outCount;
    final Column[] columns;
    final Column[] parameters;
    final Map<String, ByteArrayOutputStream> longData = new HashMap<>();
    final List<Long> lobs = new ArrayList<>();

    ResultSet cursor;
    /** The cursor was opened by msg 1 (execute); msg 2 then keeps it instead of re-running the query. */
    boolean cursorFromExecute;
    private boolean onRow;
    private boolean exhausted;

    ServerStatement(SqlMapper.Special special, PreparedStatement prepared, int outCount, String sql)
            throws SQLException {
        this.special = special;
        this.prepared = prepared;
        this.outCount = outCount;
        this.sql = sql;
        ResultSetMetaData meta = prepared == null ? null : prepared.getMetaData();
        Column[] result = describeColumns(meta);
        Column[] params = describeParameters(prepared == null ? null : prepared.getParameterMetaData());
        if (outCount > 0) {
            // OUT markers take their description from the function's result columns
            Column[] all = new Column[params.length + outCount];
            System.arraycopy(params, 0, all, 0, params.length);
            for (int j = 0; j < outCount; j++) {
                Column out = j < result.length ? result[j] : textColumn();
                // an OUT value travels inline: LOB values go as text or bytes
                if (out.type == ValueCodec.CLOB) {
                    out.type = ValueCodec.VARCHAR;
                } else if (out.type == ValueCodec.BLOB) {
                    out.type = ValueCodec.VARBINARY;
                }
                all[params.length + j] = out;
            }
            params = all;
            result = new Column[0];
        }
        this.columns = result;
        this.parameters = params;
        for (int j = 0; j < parameters.length; j++) {
            if (ValueCodec.isLob(parameters[j].type)) {
                parameters[j].bindName = "P" + (j + 1);
            }
        }
    }

    private static Column textColumn() {
        Column c = new Column();
        c.type = ValueCodec.VARCHAR;
        c.precision = ValueCodec.precision(c.type, 0);
        c.displaySize = c.precision;
        return c;
    }

    private static Column[] describeColumns(ResultSetMetaData meta) throws SQLException {
        int count = meta == null ? 0 : meta.getColumnCount();
        Column[] result = new Column[count];
        for (int i = 1; i <= count; i++) {
            Column c = new Column();
            int jdbcType;
            try {
                jdbcType = meta.getColumnType(i);
            } catch (SQLException untyped) {
                jdbcType = Types.VARCHAR; // e.g. a bare parameter marker in the select list
            }
            c.type = ValueCodec.serverType(jdbcType, meta.getColumnTypeName(i));
            c.precision = ValueCodec.precision(c.type, meta.getPrecision(i));
            c.scale = c.type == ValueCodec.NUMERIC ? meta.getScale(i) : 0;
            c.displaySize = ValueCodec.displaySize(c.type, c.precision, meta.getColumnDisplaySize(i));
            c.nullable = meta.isNullable(i) != ResultSetMetaData.columnNoNulls;
            c.label = nonNull(meta.getColumnLabel(i));
            c.name = nonNull(meta.getColumnName(i));
            c.table = nonNull(meta.getTableName(i));
            c.schema = nonNull(meta.getSchemaName(i));
            c.catalog = nonNull(meta.getCatalogName(i));
            result[i - 1] = c;
        }
        return result;
    }

    private static Column[] describeParameters(ParameterMetaData meta) throws SQLException {
        int count = meta == null ? 0 : meta.getParameterCount();
        Column[] result = new Column[count];
        for (int i = 1; i <= count; i++) {
            Column c = new Column();
            c.type = ValueCodec.serverType(meta.getParameterType(i), meta.getParameterTypeName(i));
            c.precision = ValueCodec.precision(c.type, meta.getPrecision(i));
            c.scale = c.type == ValueCodec.NUMERIC ? meta.getScale(i) : 0;
            c.displaySize = ValueCodec.displaySize(c.type, c.precision, 0);
            c.nullable = meta.isNullable(i) != ParameterMetaData.parameterNoNulls;
            c.label = "P" + i;
            result[i - 1] = c;
        }
        return result;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /** Number of parameter markers H2 binds (the OUT markers are not bound). */
    int boundParameters() {
        return parameters.length - outCount;
    }

    /** Opens a fresh cursor over {@code rs}, closing the previous one. */
    void openCursor(ResultSet rs, boolean fromExecute) throws SQLException {
        closeCursor();
        cursor = rs;
        cursorFromExecute = fromExecute;
        onRow = false;
        exhausted = false;
    }

    void closeCursor() throws SQLException {
        ResultSet rs = cursor;
        cursor = null;
        cursorFromExecute = false;
        if (rs != null) {
            rs.close();
        }
    }

    /**
     * Reads the next block of at most {@code fetchSize} rows (a default when it is not positive),
     * each value fetched as {@code types} says. The returned flag array's single entry tells whether
     * the block is the last one: the cursor looks one row ahead to know.
     */
    List<Object[]> fetchBlock(int[] types, int fetchSize, boolean[] last) throws SQLException {
        int limit = fetchSize > 0 ? fetchSize : DEFAULT_BLOCK;
        List<Object[]> rows = new ArrayList<>();
        if (!exhausted) {
            while (rows.size() < limit && (onRow || cursor.next())) {
                Object[] row = new Object[types.length];
                for (int c = 0; c < types.length; c++) {
                    row[c] = ValueCodec.fetch(cursor, c + 1, types[c]);
                }
                rows.add(row);
                onRow = false;
            }
            onRow = rows.size() == limit && cursor.next();
            exhausted = !onRow;
        }
        last[0] = exhausted;
        return rows;
    }

    /** Prepares it again on the session's fresh H2 connection after an XA prepare. */
    void prepareOn(Connection connection) throws SQLException {
        if (prepared != null) {
            SqlMapper.prepareCall(sql, text -> prepared = connection.prepareStatement(text));
        }
    }

    /** Closes the cursor and the H2 statement. */
    void close() throws SQLException {
        try {
            closeCursor();
        } finally {
            if (prepared != null) {
                prepared.close();
            }
        }
    }
}
