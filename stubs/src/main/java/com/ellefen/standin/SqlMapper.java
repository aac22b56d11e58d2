/*
 * Stand-in for the database server (for tests and the example): SQL mapping onto H2.
 */
package com.ellefen.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps the statements the driver sends on its own (isolation, catalog, connectivity test) onto
 * H2's equivalents, rewrites the server's outer joins ({@code FROM a, outer(b)}) into H2's, splits CALL statements into IN arguments and trailing OUT markers, and maps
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

    private static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern OUTER_ITEM = Pattern.compile("\\s*outer\\s*\\((.*)\\)\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** Words that end a FROM list or a WHERE clause at the top level. */
    private static final Set<String> CLAUSES = Set.of("WHERE", "GROUP", "ORDER", "HAVING", "UNION", "INTERSECT",
            "EXCEPT", "MINUS", "FETCH", "LIMIT", "OFFSET", "FOR", "WINDOW", "QUALIFY");

    /**
     * The server's outer joins in H2's syntax: {@code FROM a, outer(b) [, outer(c)] WHERE ...} becomes
     * {@code FROM a LEFT OUTER JOIN b ON <terms> [LEFT OUTER JOIN c ON <terms>] WHERE <other terms>}.
     * The terms are the top-level AND operands of the WHERE clause (parenthesized conjunctions are
     * opened); each goes to the ON of the last outer table it mentions (by its alias or table name),
     * the rest stay in WHERE. Text without such a FROM list comes back unchanged.
     */
    static String outerJoins(String sql) {
        if (!sql.toLowerCase(Locale.ROOT).contains("outer")) {
            return sql;
        }
        List<Integer> starts = new ArrayList<>();
        for (Matcher m = FROM.matcher(mask(sql, true)); m.find();) {
            starts.add(m.end());
        }
        for (int k = starts.size() - 1; k >= 0; k--) { // innermost/last first: earlier offsets stay valid
            sql = outerJoin(sql, starts.get(k));
        }
        return sql;
    }

    private static String outerJoin(String sql, int start) {
        String m = mask(sql, true);
        List<int[]> items = split(m, start, false);
        int end = items.get(items.size() - 1)[1];
        List<String> tables = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int[] item : items) {
            Matcher outer = OUTER_ITEM.matcher(m.substring(item[0], item[1]));
            String table = outer.matches() ? sql.substring(item[0] + outer.start(1), item[0] + outer.end(1)).trim() : null;
            String[] words = table == null ? null : table.split("\\s+");
            tables.add(table);
            names.add(words == null ? null : (words.length > 1 ? words[words.length - 1]
                    : table.substring(table.lastIndexOf('.') + 1)).replace("\"", ""));
        }
        if (tables.get(0) != null || tables.stream().allMatch(t -> t == null)) {
            return sql;
        }
        List<String> terms = new ArrayList<>();
        if (m.regionMatches(true, end, "WHERE", 0, 5)) {
            List<int[]> parts = split(m, end + 5, true);
            end = parts.get(parts.size() - 1)[1];
            for (int[] part : parts) {
                terms(sql, m, part[0], part[1], terms);
            }
        }
        List<List<String>> on = new ArrayList<>();
        names.forEach(n -> on.add(new ArrayList<>()));
        List<String> where = new ArrayList<>();
        for (String term : terms) {
            String plain = mask(term, false);
            int target = -1;
            for (int j = 0; j < names.size(); j++) {
                if (names.get(j) != null && Pattern.compile("(?<![\\w$\"])\"?" + Pattern.quote(names.get(j))
                        + "\"?\\s*\\.", Pattern.CASE_INSENSITIVE).matcher(plain).find()) {
                    target = j;
                }
            }
            (target < 0 ? where : on.get(target)).add("(" + term + ")");
        }
        StringBuilder from = new StringBuilder(" ");
        for (int j = 0; j < items.size(); j++) {
            if (tables.get(j) != null) {
                from.append(" LEFT OUTER JOIN ").append(tables.get(j)).append(" ON ")
                        .append(on.get(j).isEmpty() ? "1=1" : String.join(" AND ", on.get(j)));
            } else {
                from.append(j == 0 ? "" : ", ").append(sql.substring(items.get(j)[0], items.get(j)[1]).trim());
            }
        }
        if (!where.isEmpty()) {
            from.append(" WHERE ").append(String.join(" AND ", where));
        }
        return sql.substring(0, start) + from.append(' ') + sql.substring(end);
    }

    /** Adds the AND operands of sql[b, e) to {@code out}, opening operands that are wholly in parentheses. */
    private static void terms(String sql, String m, int b, int e, List<String> out) {
        while (b < e && Character.isWhitespace(m.charAt(b))) {
            b++;
        }
        while (e > b && Character.isWhitespace(m.charAt(e - 1))) {
            e--;
        }
        if (b < e && m.charAt(b) == '(') {
            List<int[]> inner = split(m, b + 1, true);
            if (inner.get(inner.size() - 1)[1] == e - 1) {
                for (int[] part : inner) {
                    terms(sql, m, part[0], part[1], out);
                }
                return;
            }
        }
        if (b < e) {
            out.add(sql.substring(b, e));
        }
    }

    /**
     * Splits the masked text from {@code start} at top-level commas (or ANDs, not a BETWEEN's) up to a
     * clause word, an unmatched ')', ';' or the end; the last part ends where the scan stopped.
     */
    private static List<int[]> split(String m, int start, boolean and) {
        List<int[]> parts = new ArrayList<>();
        int depth = 0;
        int from = start;
        int i = start;
        boolean between = false;
        for (; i < m.length(); i++) {
            char c = m.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth < 0) {
                    break;
                }
            } else if (depth == 0 && c == ';') {
                break;
            } else if (depth == 0 && c == ',' && !and) {
                parts.add(new int[] {from, i});
                from = i + 1;
            } else if (depth == 0 && Character.isLetter(c) && (i == 0 || !isWordChar(m.charAt(i - 1)))) {
                int e = i;
                while (e < m.length() && isWordChar(m.charAt(e))) {
                    e++;
                }
                String word = m.substring(i, e).toUpperCase(Locale.ROOT);
                if (CLAUSES.contains(word)) {
                    break;
                }
                if (and && word.equals("BETWEEN")) {
                    between = true;
                } else if (and && word.equals("AND")) {
                    if (!between) {
                        parts.add(new int[] {from, i});
                        from = e;
                    }
                    between = false;
                }
                i = e - 1;
            }
        }
        parts.add(new int[] {from, i});
        return parts;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    private static final Pattern ROW_ID = Pattern.compile("(?<![\\w$\"])(?:ROWID|PRO_PARTN_ROWID)(?![\\w$\"])",
            Pattern.CASE_INSENSITIVE);

    /** The server's row-id pseudo column under both of its names becomes H2's own {@code _ROWID_}. */
    static String rowIds(String sql) {
        Matcher m = ROW_ID.matcher(mask(sql, true));
        StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find()) {
            out.append(sql, last, m.start()).append("_ROWID_");
            last = m.end();
        }
        return out.append(sql.substring(last)).toString();
    }

    private static final Pattern CONVERT = Pattern.compile("(?<![\\w$\"])CONVERT\\s*\\(", Pattern.CASE_INSENSITIVE);
    private static final Pattern JDBC_TYPE = Pattern.compile("\\s*SQL_(BIGINT|BINARY|BIT|CHAR|DATE|DECIMAL|DOUBLE|FLOAT"
            + "|INTEGER|LONGVARBINARY|LONGVARCHAR|NUMERIC|REAL|SMALLINT|TIME|TIMESTAMP|TINYINT|VARBINARY|VARCHAR)\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * The JDBC type names the server takes in {@code CONVERT(value, SQL_type)} as H2's type names:
     * the name without its prefix, CHAR and BINARY as their varying forms (H2 gives them length 1).
     */
    static String convertTypes(String sql) {
        List<Integer> starts = new ArrayList<>();
        for (Matcher m = CONVERT.matcher(mask(sql, true)); m.find();) {
            starts.add(m.end());
        }
        for (int k = starts.size() - 1; k >= 0; k--) { // innermost/last first: earlier offsets stay valid
            List<int[]> args = split(mask(sql, true), starts.get(k), false);
            int[] type = args.get(args.size() - 1);
            Matcher t = JDBC_TYPE.matcher(sql.substring(type[0], type[1]));
            if (args.size() == 2 && t.matches()) {
                String name = t.group(1).toUpperCase(Locale.ROOT);
                sql = sql.substring(0, type[0]) + (name.equals("CHAR") || name.equals("BINARY") ? "VAR" : "") + name
                        + sql.substring(type[1]);
            }
        }
        return sql;
    }

    /** The text with the insides of string literals (and of quoted names if asked) blanked out. */
    private static String mask(String sql, boolean names) {
        char[] c = sql.toCharArray();
        for (int i = 0; i < c.length; i++) {
            char quote = c[i];
            if (quote == '\'' || quote == '"') {
                int j = i + 1;
                while (j < c.length && c[j] != quote) {
                    if (quote == '\'' || names) {
                        c[j] = ' ';
                    }
                    j++;
                }
                i = j;
            }
        }
        return new String(c);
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
     * The server's system catalog as views over H2's INFORMATION_SCHEMA: SYSPROCEDURES (PROC_ID,
     * OWNER, PROC_NAME) lists the functions made with CREATE ALIAS, SYSPROCCOLUMNS (PROC_ID, COL,
     * COL_ID, ARGTYPE, DATATYPE, WIDTH, SCALE) their arguments ('IN') and their value ('RETURN', COL_ID 0).
     * SYSTABLES (OWNER, TBL, TBLTYPE: 'T' table, 'V' view, 'S' the catalog's own views) and SYSCOLUMNS
     * (OWNER, TBL, COL, COL_ID, DATATYPE, WIDTH, SCALE, NULLFLAG 'Y'/'N', DFLT_VALUE) cover every schema
     * but H2's INFORMATION_SCHEMA; SYSINDEXES (OWNER, TBL, IDXNAME, IDXTYPE 'U' unique or 'D', COL,
     * IDXSEQ); SYSKEYCOLUMNS (OWNER, TBL, CNSTRNAME, CNSTRTYPE 'P' primary key, 'U' unique, 'F' foreign
     * key, COL, COL_ID, REFCOL_ID: a foreign key column's position in the key it references) with
     * SYSREFCONSTRS (OWNER, TBL, CNSTRNAME, REFOWNER, REFTBL, REFCNSTRNAME, UPDATE_RULE, DELETE_RULE);
     * SYSTABAUTH (OWNER, TBL, GRANTOR, GRANTEE, PRIVILEGE, GRANTABLE 'Y'/'N') and SYSCOLAUTH (the same
     * with COL after TBL). H2 keeps no grantor: GRANTOR is null.
     */
    static String[] catalogViews() {
        String typeName = caseOf("DATA_TYPE", TYPE_NAMES, "LOWER(DATA_TYPE)", true);
        String width = caseOf("DATA_TYPE", TYPE_WIDTHS,
                "LEAST(COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0), 2147483647)", false);
        return new String[] {
            "CREATE SCHEMA IF NOT EXISTS SYSCAT",
            "CREATE OR REPLACE VIEW SYSCAT.SYSPROCEDURES (PROC_ID, OWNER, PROC_NAME) AS "
                + "SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, ROUTINE_SCHEMA, ROUTINE_NAME "
                + "FROM INFORMATION_SCHEMA.ROUTINES",
            "CREATE OR REPLACE VIEW SYSCAT.SYSPROCCOLUMNS (PROC_ID, COL, COL_ID, ARGTYPE, DATATYPE, WIDTH, SCALE) AS "
                + "SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, PARAMETER_NAME, ORDINAL_POSITION, PARAMETER_MODE, "
                + typeName + ", " + width + ", NUMERIC_SCALE FROM INFORMATION_SCHEMA.PARAMETERS "
                + "UNION ALL SELECT SPECIFIC_SCHEMA || '.' || SPECIFIC_NAME, 'RESULT', 0, 'RETURN', "
                + typeName + ", " + width + ", NUMERIC_SCALE FROM INFORMATION_SCHEMA.ROUTINES "
                + "WHERE DATA_TYPE IS NOT NULL",
            "CREATE OR REPLACE VIEW SYSCAT.SYSTABLES (OWNER, TBL, TBLTYPE) AS "
                + "SELECT TABLE_SCHEMA, TABLE_NAME, CASE WHEN TABLE_SCHEMA = 'SYSCAT' THEN 'S' "
                + "WHEN TABLE_TYPE = 'VIEW' THEN 'V' ELSE 'T' END FROM INFORMATION_SCHEMA.TABLES "
                + "WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
            "CREATE OR REPLACE VIEW SYSCAT.SYSCOLUMNS "
                + "(OWNER, TBL, COL, COL_ID, DATATYPE, WIDTH, SCALE, NULLFLAG, DFLT_VALUE) AS "
                + "SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, ORDINAL_POSITION, " + typeName + ", " + width
                + ", NUMERIC_SCALE, LEFT(IS_NULLABLE, 1), COLUMN_DEFAULT "
                + "FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA <> 'INFORMATION_SCHEMA'",
            "CREATE OR REPLACE VIEW SYSCAT.SYSINDEXES (OWNER, TBL, IDXNAME, IDXTYPE, COL, IDXSEQ) AS "
                + "SELECT TABLE_SCHEMA, TABLE_NAME, INDEX_NAME, CASE WHEN IS_UNIQUE THEN 'U' ELSE 'D' END, "
                + "COLUMN_NAME, ORDINAL_POSITION FROM INFORMATION_SCHEMA.INDEX_COLUMNS",
            // the constraint type's first letter: P(RIMARY KEY), U(NIQUE), F(OREIGN KEY)
            "CREATE OR REPLACE VIEW SYSCAT.SYSKEYCOLUMNS (OWNER, TBL, CNSTRNAME, CNSTRTYPE, COL, COL_ID, REFCOL_ID) AS "
                + "SELECT k.TABLE_SCHEMA, k.TABLE_NAME, k.CONSTRAINT_NAME, LEFT(c.CONSTRAINT_TYPE, 1), k.COLUMN_NAME, "
                + "k.ORDINAL_POSITION, k.POSITION_IN_UNIQUE_CONSTRAINT FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE k "
                + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c "
                + "ON c.CONSTRAINT_SCHEMA = k.CONSTRAINT_SCHEMA AND c.CONSTRAINT_NAME = k.CONSTRAINT_NAME",
            "CREATE OR REPLACE VIEW SYSCAT.SYSREFCONSTRS "
                + "(OWNER, TBL, CNSTRNAME, REFOWNER, REFTBL, REFCNSTRNAME, UPDATE_RULE, DELETE_RULE) AS "
                + "SELECT f.TABLE_SCHEMA, f.TABLE_NAME, f.CONSTRAINT_NAME, p.TABLE_SCHEMA, p.TABLE_NAME, "
                + "p.CONSTRAINT_NAME, r.UPDATE_RULE, r.DELETE_RULE FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r "
                + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS f "
                + "ON f.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA AND f.CONSTRAINT_NAME = r.CONSTRAINT_NAME "
                + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS p "
                + "ON p.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA AND p.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME",
            "CREATE OR REPLACE VIEW SYSCAT.SYSTABAUTH (OWNER, TBL, GRANTOR, GRANTEE, PRIVILEGE, GRANTABLE) AS "
                + "SELECT TABLE_SCHEMA, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE, LEFT(IS_GRANTABLE, 1) "
                + "FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES",
            "CREATE OR REPLACE VIEW SYSCAT.SYSCOLAUTH (OWNER, TBL, COL, GRANTOR, GRANTEE, PRIVILEGE, GRANTABLE) AS "
                + "SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE, LEFT(IS_GRANTABLE, 1) "
                + "FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES"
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
            // Unmapped H2 errors come back as the negated H2 code (90057 becomes -90057), so these
            // numbers come from H2, not from the real server's own error codes.
            return code == 0 ? ERR_INTERNAL : -code;
        }
    }
}
