/*
 * Stand-in for the database server (for tests and the example): SQL mapping onto H2.
 */
package com.ellefen.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps the statements the driver sends on its own (isolation, catalog, connectivity test) onto
 * H2's equivalents, splits CALL statements into IN arguments and trailing OUT markers, and maps
 * H2's errors onto the server error codes whose SQLSTATEs the driver knows.
 */
final class SqlMapper {

    /** Stand-in's own error codes (the driver reports them with SQLSTATE HY000). */
    static final int ERR_PROTOCOL = -20901, ERR_NOT_LOGGED_IN = -20902, ERR_NO_STATEMENT = -20903,
            ERR_NO_CURSOR = -20904, ERR_LOGIN = -20905, ERR_DATABASE = -20906, ERR_UNKNOWN_MESSAGE = -20907,
            ERR_CATALOG = -20908, ERR_INTERNAL = -20909, ERR_LOB = -20910;

    /** H2 error code for a function called with a parameter count it does not declare. */
    private static final int H2_METHOD_NOT_FOUND = 90087;

    private static final Pattern ISOLATION = Pattern.compile(
            "\\s*set\\s+transaction\\s+isolation\\s+level\\s+(read\\s+uncommitted|read\\s+committed|repeatable\\s+read|serializable)\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CATALOG = Pattern.compile(
            "\\s*set\\s+catalog\\s+(?:\"((?:[^\"]|\"\")*)\"|([A-Za-z_][A-Za-z0-9_$]*))\\s*;?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern CONNECTIVITY = Pattern.compile(
            "\\s*set\\s+test\\s+server\\s+connectivity\\s*;?\\s*", Pattern.CASE_INSENSITIVE);
    private static final Pattern CALL_HEAD = Pattern.compile("\\s*call\\s+([^(]+?)\\s*\\(", Pattern.CASE_INSENSITIVE);

    private SqlMapper() {
    }

    /** A statement the stand-in runs itself instead of handing its text to H2. */
    static final class Special {
        final int isolation;
        final String catalog;

        private Special(int isolation, String catalog) {
            this.isolation = isolation;
            this.catalog = catalog;
        }

        /** Runs it on the session's H2 connection. */
        void run(Connection connection) throws SQLException {
            if (isolation != 0) {
                // H2 commits the open transaction when the level changes: only change it when it differs
                if (isolation != connection.getTransactionIsolation()) {
                    connection.setTransactionIsolation(isolation);
                }
            } else if (catalog != null) {
                // H2 has one catalog per database: the name must be that one
                if (!catalog.equalsIgnoreCase(connection.getCatalog())) {
                    throw new SQLException("Catalog \"" + catalog + "\" does not exist", "3D000", ERR_CATALOG);
                }
            } else {
                // connectivity test: a real round trip through H2
                try (java.sql.Statement probe = connection.createStatement()) {
                    probe.execute("VALUES 1");
                }
            }
        }
    }

    /** The statement's special form, or null when H2 runs the text as it is. */
    static Special special(String sql) {
        Matcher m = ISOLATION.matcher(sql);
        if (m.matches()) {
            String level = m.group(1).toUpperCase(Locale.ROOT).replaceAll("\\s+", " ");
            int isolation = level.equals("READ UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.equals("READ COMMITTED") ? Connection.TRANSACTION_READ_COMMITTED
                    : level.equals("REPEATABLE READ") ? Connection.TRANSACTION_REPEATABLE_READ
                    : Connection.TRANSACTION_SERIALIZABLE;
            return new Special(isolation, null);
        }
        m = CATALOG.matcher(sql);
        if (m.matches()) {
            return new Special(0, m.group(1) != null ? m.group(1).replace("\"\"", "\"") : m.group(2));
        }
        if (CONNECTIVITY.matcher(sql).matches()) {
            return new Special(0, null);
        }
        return null;
    }

    /** The JDBC isolation level for the wire's iso value (0x64 = keep the session's level). */
    static int isolationFromWire(int iso) {
        switch (iso) {
        case 0:
            return Connection.TRANSACTION_READ_UNCOMMITTED;
        case 1:
            return Connection.TRANSACTION_READ_COMMITTED;
        case 2:
            return Connection.TRANSACTION_REPEATABLE_READ;
        case 3:
            return Connection.TRANSACTION_SERIALIZABLE;
        default:
            return 0;
        }
    }

    /** Prepares statements on the session's connection (the caller keeps the one that succeeded). */
    interface Preparer {
        void prepare(String sql) throws SQLException;
    }

    /**
     * OUT parameters of a CALL are the trailing {@code ?} arguments beyond those the H2 function
     * declares: they receive the function's result (its value, or the columns of its first row).
     * The text is prepared as given first; only when H2 finds no function with that argument count
     * are trailing markers dropped one by one until it does. Returns the number of OUT markers.
     */
    static int prepareCall(String sql, Preparer preparer) throws SQLException {
        Matcher head = CALL_HEAD.matcher(sql);
        List<String> args = head.lookingAt() ? splitArguments(sql, head.end()) : null;
        try {
            preparer.prepare(sql);
            return 0;
        } catch (SQLException first) {
            if (args == null || first.getErrorCode() != H2_METHOD_NOT_FOUND) {
                throw first;
            }
            for (int keep = args.size() - 1; keep >= 0 && args.get(keep).trim().equals("?"); keep--) {
                String shorter = "CALL " + head.group(1) + "(" + String.join(",", args.subList(0, keep)) + ")";
                try {
                    preparer.prepare(shorter);
                    return args.size() - keep;
                } catch (SQLException again) {
                    if (again.getErrorCode() != H2_METHOD_NOT_FOUND) {
                        throw again;
                    }
                }
            }
            throw first;
        }
    }

    /** The top-level arguments between the parenthesis at {@code start - 1} and its match, or null. */
    private static List<String> splitArguments(String sql, int start) {
        List<String> args = new ArrayList<>();
        int depth = 0;
        int from = start;
        for (int i = start; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int close = sql.indexOf(c, i + 1);
                if (close < 0) {
                    return null;
                }
                i = close;
            } else if (c == '(') {
                depth++;
            } else if (c == ',' && depth == 0) {
                args.add(sql.substring(from, i));
                from = i + 1;
            } else if (c == ')' && depth-- == 0) {
                String last = sql.substring(from, i);
                if (!last.isBlank() || !args.isEmpty()) {
                    args.add(last);
                }
                return sql.substring(i + 1).replace(";", "").isBlank() ? args : null;
            }
        }
        return null;
    }

    /** H2's data type names and the server's type names the driver's catalog calls compare with. */
    private static final String[][] TYPE_NAMES = {
        {"CHARACTER VARYING", "varchar"}, {"CHARACTER", "char"}, {"NUMERIC", "numeric"}, {"DECIMAL", "decimal"},
        {"INTEGER", "integer"}, {"BIGINT", "bigint"}, {"SMALLINT", "smallint"}, {"TINYINT", "tinyint"},
        {"REAL", "real"}, {"DOUBLE PRECISION", "double precision"}, {"BOOLEAN", "bit"}, {"DATE", "date"},
        {"TIME", "time"}, {"TIMESTAMP", "timestamp"}, {"BINARY", "binary"}, {"BINARY VARYING", "varbinary"},
        {"CHARACTER LARGE OBJECT", "lvarchar"}, {"BINARY LARGE OBJECT", "lvarbinary"}};

    /** Digits (or characters) of the fixed-width types, as the driver reports them. */
    private static final String[][] TYPE_WIDTHS = {
        {"INTEGER", "10"}, {"BIGINT", "19"}, {"SMALLINT", "5"}, {"TINYINT", "3"}, {"REAL", "7"},
        {"DOUBLE PRECISION", "15"}, {"BOOLEAN", "1"}, {"DATE", "10"}, {"TIME", "12"}, {"TIMESTAMP", "23"}};

    /**
     * The server's procedure catalog as views over H2's INFORMATION_SCHEMA: SYSPROCEDURES (PROC_ID,
     * OWNER, PROC_NAME) lists the functions made with CREATE ALIAS, SYSPROCCOLUMNS (PROC_ID, COL,
     * COL_ID, ARGTYPE, DATATYPE, WIDTH, SCALE) their arguments ('IN') and their value ('RETURN', COL_ID 0).
     */
    static String[] catalogViews() {
        String typeName = caseOf("DATA_TYPE", TYPE_NAMES, "LOWER(DATA_TYPE)", true);
        String width = caseOf("DATA_TYPE", TYPE_WIDTHS,
                "COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0)", false);
        return new String[] {
            "CREATE SCHEMA IF NOT EXISTS SYSCAT",
            "CREATE OR REPLACE VIEW SYSCAT.SYSPROCEDURES (PROC_ID, OWNER, PROC_NAME) AS "
                + "SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, ROUTINE_SCHEMA, ROUTINE_NAME "
                + "FROM INFORMATION_SCHEMA.ROUTINES",
            "CREATE OR REPLACE VIEW SYSCAT.SYSPROCCOLUMNS (PROC_ID, COL, COL_ID, ARGTYPE, DATATYPE, WIDTH, SCALE) AS "
                + "SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, PARAMETER_NAME, ORDINAL_POSITION, PARAMETER_MODE, "
                + typeName + ", " + width + ", COALESCE(NUMERIC_SCALE, 0) FROM INFORMATION_SCHEMA.PARAMETERS "
                + "UNION ALL SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, 'RESULT', 0, 'RETURN', "
                + typeName + ", " + width + ", COALESCE(NUMERIC_SCALE, 0) FROM INFORMATION_SCHEMA.ROUTINES "
                + "WHERE DATA_TYPE IS NOT NULL"
        };
    }

    private static String caseOf(String column, String[][] pairs, String otherwise, boolean quoteResult) {
        StringBuilder sql = new StringBuilder("CASE ").append(column);
        for (String[] pair : pairs) {
            sql.append(" WHEN '").append(pair[0]).append("' THEN ");
            sql.append(quoteResult ? "'" + pair[1] + "'" : pair[1]);
        }
        return sql.append(" ELSE ").append(otherwise).append(" END").toString();
    }

    /** The server error code for an H2 error: the driver derives the SQLSTATE from it. */
    static int serverCode(SQLException e) {
        int code = e.getErrorCode();
        switch (code) {
        case 42000: // syntax error
        case 42001:
            return -20003;
        case 42102: // table or view not found
        case 42103:
        case 42104:
            return -20005;
        case 42122: // column not found
            return -20006;
        case 42121: // duplicate column name
            return -20010;
        case 21002: // column count does not match
            return -20017;
        case 42101: // table already exists
            return -20041;
        case 42111: // index already exists
            return -20028;
        case 42112: // index not found
            return -20029;
        case 23502: // null not allowed
        case 23503: // referential integrity
        case 23505: // duplicate key
        case 23506:
        case 23513: // check constraint
            return -20116;
        default:
            if (code < 0) {
                return code; // already a server code (the stand-in's own errors)
            }
            return code == 0 ? ERR_INTERNAL : -code;
        }
    }
}
