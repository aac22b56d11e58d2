package com.ellefen.jdbc.openedgebase;

import java.util.List;

/**
 * The server's side of DatabaseMetaData: the text of the queries over the server's system catalog
 * that BaseDatabaseMetaData runs. Each method returns the SQL of one catalog call and adds the
 * values of its parameter markers, in order, to params; the query returns the columns that
 * java.sql.DatabaseMetaData documents for the call, in its order and sort order (the two
 * procedure queries return the leading columns the driver does not fill in itself). Patterns are
 * LIKE patterns with the escape '\'; names are matched exactly, and a null name does not narrow the
 * search.
 */
public abstract class BaseImplDatabaseMetaData {
    private static String footprint = "$Revision: #1 $";

    /**
     * Returns only the leading columns; the driver fills in the rest itself.
     */
    public abstract String getProcedures(String schemaPattern, String procedureNamePattern, List<String> params);

    public abstract String getProcedureColumns(String schemaPattern, String procedureNamePattern,
        String columnNamePattern, List<String> params);

    /**
     * Patterns follow the class rules; each bound value is appended to params in marker order,
     * never replacing what is already there.
     */
    public abstract String getTables(String schemaPattern, String tableNamePattern, String[] types,
        List<String> params);

    /**
     * The table types the tables query returns, in their sort order.
     */
    public abstract String[] getTableTypes();

    public abstract String getSchemas(String schemaPattern, List<String> params);

    public abstract String getColumns(String schemaPattern, String tableNamePattern, String columnNamePattern,
        List<String> params);

    /**
     * Schema and table are exact names, not patterns; a null schema does not narrow the search.
     */
    public abstract String getPrimaryKeys(String schema, String table, List<String> params);

    /**
     * The foreign keys from a referencing (foreign) table to a referenced (parent) table, ordered
     * by the referenced table (byParent) or by the referencing one.
     */
    public abstract String getKeys(String parentSchema, String parentTable, String foreignSchema,
        String foreignTable, boolean byParent, List<String> params);

    /**
     * Schema and table are exact names; unique has its DatabaseMetaData.getIndexInfo meaning.
     */
    public abstract String getIndexInfo(String schema, String table, boolean unique, List<String> params);

    public abstract String getTablePrivileges(String schemaPattern, String tableNamePattern, List<String> params);

    /**
     * Schema and table are exact names; only the column name is a LIKE pattern with escape '\'.
     */
    public abstract String getColumnPrivileges(String schema, String table, String columnNamePattern,
        List<String> params);

    /**
     * The row id pseudo column rowIdColumn of the table, when the table exists.
     */
    public abstract String getBestRowIdentifier(String schema, String table, String rowIdColumn,
        List<String> params);

    /**
     * The row id pseudo column rowIdColumn of each matching table, when it matches columnNamePattern.
     */
    public abstract String getPseudoColumns(String schemaPattern, String tableNamePattern, String columnNamePattern,
        String rowIdColumn, List<String> params);
}
