/*
 * Builds the SQL text of each catalog query against the server's SYSCAT tables and appends the
 * values of its ? markers to the caller's params list. Each method concatenates a SELECT whose
 * columns follow the JDBC result layout, with typed NULLs for facts the catalog lacks, and adds
 * filters through like (patterns) or name (exact names); both skip a null argument and then add no
 * marker. Markers and list entries are appended together, left to right, so the caller must bind
 * params in list order. typeCase and rule turn catalog strings into JDBC codes inside SQL CASE
 * expressions.
 */
package com.ellefen.jdbc.openedge;

import java.sql.DatabaseMetaData;
import java.sql.PseudoColumnUsage;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.List;

import com.ellefen.jdbc.openedgebase.BaseImplDatabaseMetaData;
import com.ellefen.jdbc.openedgebase.TypeInfo;

/**
 * The catalog queries of the server. They read the system catalog in schema SYSCAT:
 * SYSPROCEDURES (PROC_ID, OWNER, PROC_NAME) and SYSPROCCOLUMNS (PROC_ID, COL, COL_ID, ARGTYPE,
 * DATATYPE, WIDTH, SCALE); SYSTABLES (OWNER, TBL, TBLTYPE 'T' table, 'V' view, 'S' system table);
 * SYSCOLUMNS (OWNER, TBL, COL, COL_ID, DATATYPE, WIDTH, SCALE, NULLFLAG 'Y'/'N', DFLT_VALUE);
 * SYSINDEXES (OWNER, TBL, IDXNAME, IDXTYPE 'U' unique / 'D', COL, IDXSEQ); SYSKEYCOLUMNS (OWNER,
 * TBL, CNSTRNAME, CNSTRTYPE 'P' primary / 'U' unique / 'F' foreign, COL, COL_ID, REFCOL_ID: the
 * position of the referenced column in the referenced key); SYSREFCONSTRS (OWNER, TBL, CNSTRNAME,
 * REFOWNER, REFTBL, REFCNSTRNAME, UPDATE_RULE, DELETE_RULE); SYSTABAUTH (OWNER, TBL, GRANTOR,
 * GRANTEE, PRIVILEGE, GRANTABLE 'Y'/'N') and SYSCOLAUTH (the same with COL after TBL). Type names
 * are the server's (TypeInfo).
 */
public class OpenEdgeImplDatabaseMetaData extends BaseImplDatabaseMetaData {
    private static String footprint = "$Revision: #1 $";

    /**
     * Every catalog column is this typed NULL, so the result column has a type even though it
     * never holds a value.
     */
    private static final String NO_CATALOG = "CAST(NULL AS VARCHAR(32))";

    // The JDBC table types of the catalog's TBLTYPE codes, in the order of the types
    private static final String[][] TABLE_TYPES = { { "S", "SYSTEM TABLE" }, { "T", "TABLE" }, { "V", "VIEW" } };

    public String getProcedures(String schemaPattern, String procedureNamePattern, List<String> params) {
        // The WHERE 1 = 1 lets each like or name call append its own " AND ..." without checking
        // whether a condition came before it. The three VARCHAR(1) NULLs fill the reserved
        // columns, and every procedure is reported as procedureResultUnknown.
        return "SELECT " + NO_CATALOG + ", p.OWNER, p.PROC_NAME, CAST(NULL AS VARCHAR(1)), "
            + "CAST(NULL AS VARCHAR(1)), CAST(NULL AS VARCHAR(1)), CAST(NULL AS VARCHAR(254)), "
            + DatabaseMetaData.procedureResultUnknown + " FROM SYSCAT.SYSPROCEDURES p WHERE 1 = 1"
            + like("p.OWNER", schemaPattern, params) + like("p.PROC_NAME", procedureNamePattern, params)
            + " ORDER BY p.OWNER, p.PROC_NAME";
    }

    public String getProcedureColumns(String schemaPattern, String procedureNamePattern, String columnNamePattern,
            List<String> params) {
        // Joins each procedure to its argument rows on PROC_ID. ARGTYPE is upper-cased before
        // matching, so 'in' and 'IN' both give procedureColumnIn, while an unlisted value gives
        // procedureColumnUnknown. WIDTH fills both PRECISION and LENGTH.
        return "SELECT " + NO_CATALOG + ", p.OWNER, p.PROC_NAME, c.COL, "
            + "CASE UPPER(c.ARGTYPE) WHEN 'IN' THEN " + DatabaseMetaData.procedureColumnIn
            + " WHEN 'INOUT' THEN " + DatabaseMetaData.procedureColumnInOut
            + " WHEN 'OUT' THEN " + DatabaseMetaData.procedureColumnOut
            + " WHEN 'RETURN' THEN " + DatabaseMetaData.procedureColumnReturn
            + " WHEN 'RESULT' THEN " + DatabaseMetaData.procedureColumnResult
            + " ELSE " + DatabaseMetaData.procedureColumnUnknown + " END, "
            + typeCase("c.DATATYPE", false) + ", c.DATATYPE, c.WIDTH, c.WIDTH, c.SCALE, " + typeCase("c.DATATYPE", true)
            + ", " + DatabaseMetaData.procedureNullableUnknown + ", CAST(NULL AS VARCHAR(254)) "
            + "FROM SYSCAT.SYSPROCEDURES p, SYSCAT.SYSPROCCOLUMNS c WHERE c.PROC_ID = p.PROC_ID"
            + like("p.OWNER", schemaPattern, params) + like("p.PROC_NAME", procedureNamePattern, params)
            + like("c.COL", columnNamePattern, params) + " ORDER BY p.OWNER, p.PROC_NAME, c.COL_ID";
    }

    public String getTables(String schemaPattern, String tableNamePattern, String[] types, List<String> params) {
        // The same CASE text is used twice: as the TABLE_TYPE column and in the types filter, so
        // the filter compares JDBC names such as 'TABLE', not the catalog codes. A TBLTYPE code
        // missing from TABLE_TYPES yields NULL, which no IN list matches.
        StringBuilder type = new StringBuilder("CASE t.TBLTYPE");
        for (String[] t : TABLE_TYPES)
            type.append(" WHEN '").append(t[0]).append("' THEN '").append(t[1]).append('\'');
        type.append(" END");
        StringBuilder sql = new StringBuilder("SELECT ").append(NO_CATALOG).append(", t.OWNER, t.TBL, ").append(type)
            .append(", CAST(NULL AS VARCHAR(254)), ").append(NO_CATALOG).append(", ").append(NO_CATALOG)
            .append(", CAST(NULL AS VARCHAR(32)), CAST(NULL AS VARCHAR(32)), CAST(NULL AS VARCHAR(32)) ")
            .append("FROM SYSCAT.SYSTABLES t WHERE 1 = 1").append(like("t.OWNER", schemaPattern, params))
            .append(like("t.TBL", tableNamePattern, params));
        // A null or empty types array means no filter, so every table type is returned. For types
        // {"TABLE", "VIEW"} the clause becomes IN (?, ?), and those two names follow the pattern
        // values in params.
        if (types != null && types.length > 0) {
            sql.append(" AND ").append(type).append(" IN (");
            for (int i = 0; i < types.length; i++) {
                sql.append(i == 0 ? "?" : ", ?");
                params.add(types[i]);
            }
            sql.append(')');
        }
        // Column 4 is TABLE_TYPE, so rows are sorted by type first and then by owner and name.
        return sql.append(" ORDER BY 4, t.OWNER, t.TBL").toString();
    }

    public String[] getTableTypes() {
        // Because of the order of TABLE_TYPES, the result is SYSTEM TABLE, TABLE, VIEW.
        String[] types = new String[TABLE_TYPES.length];
        for (int i = 0; i < types.length; i++)
            types[i] = TABLE_TYPES[i][1];
        return types;
    }

    public String getSchemas(String schemaPattern, List<String> params) {
        return "SELECT DISTINCT t.OWNER, " + NO_CATALOG + " FROM SYSCAT.SYSTABLES t WHERE 1 = 1"
            + like("t.OWNER", schemaPattern, params) + " ORDER BY t.OWNER";
    }

    public String getColumns(String schemaPattern, String tableNamePattern, String columnNamePattern,
            List<String> params) {
        // Columns with a NULLFLAG other than 'Y' are reported as columnNoNulls and 'NO'. The CASE
        // with no ELSE gives CHAR_OCTET_LENGTH only for char and varchar and NULL for everything
        // else. The closing 'NO' and '' fill IS_AUTOINCREMENT and IS_GENERATEDCOLUMN.
        return "SELECT " + NO_CATALOG + ", c.OWNER, c.TBL, c.COL, " + typeCase("c.DATATYPE", false)
            + ", c.DATATYPE, c.WIDTH, CAST(NULL AS INTEGER), c.SCALE, " + typeCase("c.DATATYPE", true)
            + ", CASE c.NULLFLAG WHEN 'Y' THEN " + ResultSetMetaData.columnNullable + " ELSE "
            + ResultSetMetaData.columnNoNulls + " END, CAST(NULL AS VARCHAR(254)), c.DFLT_VALUE, "
            + "CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), "
            + "CASE LOWER(c.DATATYPE) WHEN 'char' THEN c.WIDTH WHEN 'varchar' THEN c.WIDTH END, c.COL_ID, "
            + "CASE c.NULLFLAG WHEN 'Y' THEN 'YES' ELSE 'NO' END, " + NO_CATALOG + ", " + NO_CATALOG
            + ", CAST(NULL AS VARCHAR(32)), CAST(NULL AS SMALLINT), 'NO', '' FROM SYSCAT.SYSCOLUMNS c WHERE 1 = 1"
            + like("c.OWNER", schemaPattern, params) + like("c.TBL", tableNamePattern, params)
            + like("c.COL", columnNamePattern, params) + " ORDER BY c.OWNER, c.TBL, c.COL_ID";
    }

    public String getPrimaryKeys(String schema, String table, List<String> params) {
        // Schema and table are matched exactly by name, not as patterns. A null argument drops its
        // condition, so a null table returns the primary key columns of every table.
        return "SELECT " + NO_CATALOG + ", k.OWNER, k.TBL, k.COL, k.COL_ID, k.CNSTRNAME FROM SYSCAT.SYSKEYCOLUMNS k "
            + "WHERE k.CNSTRTYPE = 'P'" + name("k.OWNER", schema, params) + name("k.TBL", table, params)
            + " ORDER BY k.COL";
    }

    public String getKeys(String parentSchema, String parentTable, String foreignSchema, String foreignTable,
            boolean byParent, List<String> params) {
        // Each foreign key constraint r is joined to its own columns f and to the columns p of the
        // key it references. A pair of columns is matched when the parent column's COL_ID equals
        // the foreign column's REFCOL_ID. byParent sorts the rows by the parent table, otherwise
        // by the foreign table, and in both cases then by f.COL_ID.
        return "SELECT " + NO_CATALOG + ", p.OWNER, p.TBL, p.COL, " + NO_CATALOG + ", f.OWNER, f.TBL, f.COL, "
            + "f.COL_ID, " + rule("r.UPDATE_RULE") + ", " + rule("r.DELETE_RULE") + ", r.CNSTRNAME, r.REFCNSTRNAME, "
            + DatabaseMetaData.importedKeyNotDeferrable
            + " FROM SYSCAT.SYSREFCONSTRS r, SYSCAT.SYSKEYCOLUMNS f, SYSCAT.SYSKEYCOLUMNS p "
            + "WHERE f.OWNER = r.OWNER AND f.TBL = r.TBL AND f.CNSTRNAME = r.CNSTRNAME AND p.OWNER = r.REFOWNER "
            + "AND p.TBL = r.REFTBL AND p.CNSTRNAME = r.REFCNSTRNAME AND p.COL_ID = f.REFCOL_ID"
            + name("p.OWNER", parentSchema, params) + name("p.TBL", parentTable, params)
            + name("f.OWNER", foreignSchema, params) + name("f.TBL", foreignTable, params)
            + (byParent ? " ORDER BY p.OWNER, p.TBL, f.COL_ID" : " ORDER BY f.OWNER, f.TBL, f.COL_ID");
    }

    public String getIndexInfo(String schema, String table, boolean unique, List<String> params) {
        // This value binds the first marker, i.IDXTYPE LIKE ?, so it is added before the name
        // calls. 'U' keeps only unique indexes, while '%' matches every index. NON_UNIQUE is the
        // boolean i.IDXTYPE <> 'U', and ORDER BY 4 sorts on it.
        params.add(unique ? "U" : "%");
        return "SELECT " + NO_CATALOG + ", i.OWNER, i.TBL, i.IDXTYPE <> 'U', i.OWNER, i.IDXNAME, "
            + DatabaseMetaData.tableIndexOther + ", i.IDXSEQ, i.COL, CAST(NULL AS VARCHAR(1)), CAST(NULL AS BIGINT), "
            + "CAST(NULL AS BIGINT), CAST(NULL AS VARCHAR(1)) FROM SYSCAT.SYSINDEXES i WHERE i.IDXTYPE LIKE ?"
            + name("i.OWNER", schema, params) + name("i.TBL", table, params) + " ORDER BY 4, i.IDXNAME, i.IDXSEQ";
    }

    public String getTablePrivileges(String schemaPattern, String tableNamePattern, List<String> params) {
        return "SELECT " + NO_CATALOG + ", a.OWNER, a.TBL, a.GRANTOR, a.GRANTEE, a.PRIVILEGE, "
            + "CASE a.GRANTABLE WHEN 'Y' THEN 'YES' ELSE 'NO' END FROM SYSCAT.SYSTABAUTH a WHERE 1 = 1"
            + like("a.OWNER", schemaPattern, params) + like("a.TBL", tableNamePattern, params)
            + " ORDER BY a.OWNER, a.TBL, a.PRIVILEGE";
    }

    public String getColumnPrivileges(String schema, String table, String columnNamePattern, List<String> params) {
        // Schema and table must match exactly, while the column is a LIKE pattern.
        return "SELECT " + NO_CATALOG + ", a.OWNER, a.TBL, a.COL, a.GRANTOR, a.GRANTEE, a.PRIVILEGE, "
            + "CASE a.GRANTABLE WHEN 'Y' THEN 'YES' ELSE 'NO' END FROM SYSCAT.SYSCOLAUTH a WHERE 1 = 1"
            + name("a.OWNER", schema, params) + name("a.TBL", table, params)
            + like("a.COL", columnNamePattern, params) + " ORDER BY a.COL, a.PRIVILEGE";
    }

    public String getBestRowIdentifier(String schema, String table, String rowIdColumn, List<String> params) {
        // The select list selects only constants and this marker, so every matching table gives
        // the same row and DISTINCT reduces them to one. If no table matches, the result has no
        // rows. The value binds the first marker, ahead of the name values.
        params.add(rowIdColumn);
        return "SELECT DISTINCT " + DatabaseMetaData.bestRowSession + ", CAST(? AS VARCHAR(32)), " + Types.VARCHAR
            + ", 'varchar', CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), CAST(NULL AS SMALLINT), "
            + DatabaseMetaData.bestRowPseudo + " FROM SYSCAT.SYSTABLES t WHERE 1 = 1"
            + name("t.OWNER", schema, params) + name("t.TBL", table, params);
    }

    public String getPseudoColumns(String schemaPattern, String tableNamePattern, String columnNamePattern,
            String rowIdColumn, List<String> params) {
        // The first rowIdColumn binds the CAST(?) in the select list, which names one pseudo
        // column on every matching table.
        params.add(rowIdColumn);
        String sql = "SELECT " + NO_CATALOG + ", t.OWNER, t.TBL, CAST(? AS VARCHAR(32)), " + Types.VARCHAR
            + ", CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), CAST(NULL AS INTEGER), '"
            + PseudoColumnUsage.NO_USAGE_RESTRICTIONS.name() + "', CAST(NULL AS VARCHAR(254)), "
            + "CAST(NULL AS INTEGER), 'NO' FROM SYSCAT.SYSTABLES t WHERE 1 = 1"
            + like("t.OWNER", schemaPattern, params) + like("t.TBL", tableNamePattern, params);
        // With a column pattern, the like clause becomes " AND CAST(? AS VARCHAR(32)) LIKE ?
        // ESCAPE ...". It needs rowIdColumn again, before the pattern that like adds, so the
        // pseudo column's name is tested against the pattern. With a null pattern, neither marker
        // is added.
        if (columnNamePattern != null)
            params.add(rowIdColumn);
        return sql + like("CAST(? AS VARCHAR(32))", columnNamePattern, params) + " ORDER BY t.OWNER, t.TBL";
    }

    // " AND column LIKE pattern" with the pattern as a parameter; nothing for a null pattern
    private static String like(String column, String pattern, List<String> params) {
        // The ESCAPE backslash lets a pattern such as A\_B match the literal name A_B rather than
        // any character in that position.
        if (pattern == null)
            return "";
        params.add(pattern);
        return " AND " + column + " LIKE ? ESCAPE '\\'";
    }

    // " AND column = name" with the name as a parameter; nothing for a null name
    private static String name(String column, String name, List<String> params) {
        if (name == null)
            return "";
        params.add(name);
        return " AND " + column + " = ?";
    }

    // The JDBC type of a server type name (or with radix, its NUM_PREC_RADIX), as getTypeInfo lists them
    private static String typeCase(String typeName, boolean radix) {
        // The WHEN values are TypeInfo's type names, compared against the lower-cased column
        // value. Codes 1 to 20 are tried, and codes without a TypeInfo are skipped. In radix mode,
        // types whose numPrecRadix is 0 are left out so that they fall to ELSE NULL. A name that
        // matches no type gives Types.OTHER, or NULL in radix mode.
        StringBuilder sql = new StringBuilder("CASE LOWER(").append(typeName).append(')');
        for (int code = 1; code <= 20; code++) {
            TypeInfo t = TypeInfo.forType(code, null);
            if (t != null && (!radix || t.numPrecRadix != 0))
                sql.append(" WHEN '").append(t.typeName).append("' THEN ").append(radix ? t.numPrecRadix : t.dataType);
        }
        return sql.append(" ELSE ").append(radix ? "NULL" : String.valueOf(Types.OTHER)).append(" END").toString();
    }

    // The JDBC rule of a referential action the catalog names
    private static String rule(String column) {
        // Any text not listed, including NULL, is reported as importedKeyNoAction.
        return "CASE " + column + " WHEN 'CASCADE' THEN " + DatabaseMetaData.importedKeyCascade
            + " WHEN 'SET NULL' THEN " + DatabaseMetaData.importedKeySetNull
            + " WHEN 'SET DEFAULT' THEN " + DatabaseMetaData.importedKeySetDefault
            + " WHEN 'RESTRICT' THEN " + DatabaseMetaData.importedKeyRestrict
            + " ELSE " + DatabaseMetaData.importedKeyNoAction + " END";
    }
}
