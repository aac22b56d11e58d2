/*
 * Answers JDBC metadata questions for one driver connection. Fixed facts about the SQL dialect,
 * limits and JDBC features are returned as constants. Driver versions come from a license lookup
 * keyed by the driver name, and product facts come from the ConnectionProperties passed to init.
 * Answers that depend on the server go to the connection's implementation through impl(), which
 * raises error 6009 (SQLState 08003) when none is bound. Catalog result sets are either held in
 * memory, built from a compact column spec plus Object[] or TypeInfo rows, or come from SQL and
 * bind values made by the server catalog object, run as a driver-made callable statement that
 * closes with its result set.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The driver's java.sql.DatabaseMetaData. Driver facts come from the driver's license class,
 * product facts from what the server reported at login (ConnectionProperties), capabilities from
 * the connection implementation. getTypeInfo lists the implementation's TypeInfo rows; the
 * catalog calls run the server's catalog queries (the implementation's BaseImplDatabaseMetaData)
 * as driver-built statements; calls for which the server keeps no catalog return empty result sets
 * with the JDBC columns.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {
    private static String footprint = "$Revision: #1 $";

    /**
     * Bound by init. Methods that need the server go through impl(), which reports error 6009 when
     * this field or its implConnection is null. driverName() and errors() fall back to defaults
     * instead.
     */
    protected BaseConnection connection;

    // What the server reported at login; null for the metadata of a connection that is not open
    protected ConnectionProperties info;

    /**
     * Leaves connection and info null until init is called. Driver facts still answer, using the
     * fallback name "OpenEdge", while server-dependent calls fail through impl().
     */
    public BaseDatabaseMetaData() {
    }

    /**
     * Same as calling init right after the no-argument constructor.
     */
    public BaseDatabaseMetaData(BaseConnection connection, ConnectionProperties info) throws SQLException {
        init(connection, info);
    }

    /**
     * Overwrites both fields, so a metadata object made empty can be bound later. Nothing here
     * checks that the connection is open.
     */
    public void init(BaseConnection connection, ConnectionProperties info) throws SQLException {
        this.connection = connection;
        this.info = info;
    }

    // ---------------------------------------------------------------- driver facts

    /**
     * A version number of the driver, from its license class: "driverMajorVersion" or
     * "driverMinorVersion"; 0 for another name or a driver without license class.
     */
    public static int getVersionNumber(String which, BaseDriver driver) {
        // Static, so a version can be read without a metadata object. The driver's name is
        // resolved through DriverUtils, then looked up the same way as the instance methods do.
        return versionNumber(which, DriverUtils.getDriverName(driver));
    }

    private static int versionNumber(String which, String driverName) {
        // A null driver name skips the license lookup, so the result is 0, the same as for a
        // driver with no license class.
        BaseLicense license = (driverName == null) ? null : BaseLicense.forDriver(driverName);
        if (license == null)
            return 0;
        // The match ignores case, so "DRIVERMAJORVERSION" selects the major version too. Any other
        // string falls through to 0.
        if ("driverMajorVersion".equalsIgnoreCase(which))
            return license.getMajorVer();
        if ("driverMinorVersion".equalsIgnoreCase(which))
            return license.getMinorVer();
        return 0;
    }

    private String driverName() {
        // "OpenEdge" is the default name when no connection is bound or the connection has no
        // name. It also becomes the URL subprotocol, lower-cased, in getURL.
        return (connection == null || connection.driverName == null) ? "OpenEdge" : connection.driverName;
    }

    public String getDriverName() throws SQLException {
        return driverName();
    }

    public String getDriverVersion() throws SQLException {
        // Joins the two license numbers with a dot, for example major 11 and minor 7 give "11.7".
        // Without a license class the result is "0.0".
        return getDriverMajorVersion() + "." + getDriverMinorVersion();
    }

    public int getDriverMajorVersion() {
        return versionNumber("driverMajorVersion", driverName());
    }

    public int getDriverMinorVersion() {
        return versionNumber("driverMinorVersion", driverName());
    }

    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 1;
    }

    // ---------------------------------------------------------------- product facts

    public String getDatabaseProductName() throws SQLException {
        // When the server reported no product name, or no connection is open, the driver's name
        // stands in.
        return (info != null && info.productName != null) ? info.productName : driverName();
    }

    public String getDatabaseProductVersion() throws SQLException {
        // An empty string, not null, when no version string was reported.
        return (info != null && info.productVersion != null) ? info.productVersion : "";
    }

    public int getDatabaseMajorVersion() throws SQLException {
        // Unboxes the version reported at login. A missing value or missing info gives 0, as does
        // getDatabaseMinorVersion.
        return (info != null && info.majorVersion != null) ? info.majorVersion.intValue() : 0;
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return (info != null && info.minorVersion != null) ? info.minorVersion.intValue() : 0;
    }

    /**
     * The URL the connection could be opened with again (without credentials): the host and port,
     * the database and what else chooses how the server is reached (the service name a port of -1
     * stands for, TLS and the checks of the server's certificate).
     */
    public String getURL() throws SQLException {
        // Built from the connection's current properties, not from info. Only the listed names are
        // appended, so user and password never appear.
        ConnectionProperties props = connection.getConnectionProperties();
        StringBuilder url = new StringBuilder("jdbc:ellefen:").append(driverName().toLowerCase()).append("://");
        url.append(props.getProperty("serverName"));
        // The port is appended exactly as stored, so a value of "-1" appears as ":-1" and the
        // serviceName that follows tells where to connect. A missing port leaves no colon at all.
        String port = props.getProperty("portNumber");
        if (port != null)
            url.append(':').append(port);
        // The order of this array fixes the order of the ";name=value" pairs in the URL.
        for (String name : new String[] { "databaseName", "serviceName", "encryptionMethod", "trustStore",
            "validateServerCertificate", "hostNameInCertificate" }) {
            String value = props.getProperty(name);
            // Absent and empty values are both skipped, so only properties that were set reach the
            // URL.
            if (value != null && value.length() > 0)
                url.append(';').append(name).append('=').append(value);
        }
        return url.toString();
    }

    public String getUserName() throws SQLException {
        // Read from the connection's properties at call time, like getURL.
        return connection.getConnectionProperties().getProperty("user");
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    // The connection implementation; 6009 when the connection is closed
    private OpenEdgeDatabaseConnectionBase impl() throws SQLException {
        // Used by every server-dependent answer, partly just for its check, so a metadata object
        // of a closed connection fails with a connection-does-not-exist error instead of
        // answering.
        OpenEdgeDatabaseConnectionBase impl = (connection == null) ? null : connection.implConnection;
        if (impl == null)
            throw errors().createError(6009, "08003");
        return impl;
    }

    private ErrorFactory errors() throws SQLException {
        // Prefers the connection's own factory. Without one, a factory is created for the driver
        // name, so errors can still be raised when no connection is bound.
        if (connection != null && connection.errorFactory != null)
            return connection.errorFactory;
        return DriverUtils.creator.createError(driverName());
    }

    // ---------------------------------------------------------------- SQL dialect

    public boolean allProceduresAreCallable() throws SQLException {
        return false;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public String getIdentifierQuoteString() throws SQLException {
        // The quote character belongs to the implementation, so this call fails on a closed
        // connection.
        return String.valueOf(impl().quoteChar);
    }

    /**
     * The server's keywords beyond SQL:2003 are not known to the driver.
     */
    public String getSQLKeywords() throws SQLException {
        return "";
    }

    // The {fn} functions the server's escape translation leaves untranslated (OpenEdgeSqlSyntax):
    // CONVERT, EXTRACT, POSITION, TIMESTAMPADD, TIMESTAMPDIFF, CURRENT_DATE/TIME/TIMESTAMP
    private static final int[] UNTRANSLATED_FUNCTIONS = { 14, 26, 37, 60, 61, 65, 66, 67 };

    // The JDBC scalar functions with ids from..to (EscapeFunction's list) that {fn} translates
    private static String functions(int from, int to) {
        // Walks the ids from..to, clipped to the length of EscapeFunction.FUNCTIONS, and joins the
        // names of those not listed as untranslated with commas and no spaces.
        StringBuilder list = new StringBuilder();
        for (int id = from; id <= to && id < EscapeFunction.FUNCTIONS.length; id++) {
            boolean translated = true;
            // translated stays true only if id differs from every listed id. For example, id 14
            // matches the first entry and is left out of the numeric list.
            for (int u : UNTRANSLATED_FUNCTIONS)
                translated &= (u != id);
            if (translated)
                list.append(list.length() == 0 ? "" : ",").append(EscapeFunction.FUNCTIONS[id]);
        }
        return list.toString();
    }

    public String getNumericFunctions() throws SQLException {
        // Ids 0 to 24 give 25 candidates. Dropping id 14 leaves at most 24 names.
        return functions(0, 24);
    }

    public String getStringFunctions() throws SQLException {
        // Ids 25 to 47 give 23 candidates. Ids 26 and 37 are dropped, leaving at most 21 names.
        return functions(25, 47);
    }

    public String getTimeDateFunctions() throws SQLException {
        // Ids 48 to 67 give 20 candidates. Ids 60, 61, 65, 66 and 67 are dropped, leaving at most
        // 15 names.
        return functions(48, 67);
    }

    public String getSystemFunctions() throws SQLException {
        // Runs from 68 to the last id. No untranslated id is 68 or above, so every function in
        // this range is listed.
        return functions(68, EscapeFunction.FUNCTIONS.length - 1);
    }

    public String getSearchStringEscape() throws SQLException {
        // Pattern arguments of the catalog calls escape "_" and "%" with a backslash.
        return "\\";
    }

    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return false;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    // {fn CONVERT} goes to the server, which converts between its types
    public boolean supportsConvert() throws SQLException {
        return true;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        // Decided by the implementation, and it needs an open connection.
        return impl().supportsMultipleResults();
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return false;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return false;
    }

    // {oj} escapes are translated into the server's outer(...) syntax (left outer joins)
    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return false;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        // The five schema questions all give the implementation's supportsSchemas() answer.
        return impl().supportsSchemas();
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return impl().supportsSchemas();
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return impl().supportsSchemas();
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return impl().supportsSchemas();
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return impl().supportsSchemas();
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        // The five catalog questions all give the implementation's isActive() answer, and they
        // fail through impl() on a closed connection.
        return impl().isActive();
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return impl().isActive();
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return impl().isActive();
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return impl().isActive();
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return impl().isActive();
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return false;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return false;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return false;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    // Cursors stay open over a commit: the server commits each statement in auto-commit mode
    // while its rows are still being fetched
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return true;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return true;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    // ---------------------------------------------------------------- limits (0: no known limit)

    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxColumnNameLength() throws SQLException {
        // Names of columns, cursors, schemas, procedures, catalogs, tables and users share the
        // limit of 32. The other limits return 0.
        return 32;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 32;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 32;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 32;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 32;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 32;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 32;
    }

    // ---------------------------------------------------------------- transactions

    public int getDefaultTransactionIsolation() throws SQLException {
        // Taken from the implementation, so it needs an open connection. The supported levels
        // themselves are fixed in supportsTransactionIsolationLevel.
        return impl().getDefaultTransactionIsolation();
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    /**
     * The four levels the implementation can set on the server.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // TRANSACTION_NONE and any other value give false.
        return level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
            || level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return true;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return false;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return false;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    // ---------------------------------------------------------------- JDBC features

    public boolean supportsResultSetType(int type) throws SQLException {
        // scroll-insensitive result sets are kept in temporary files by the driver
        return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * For example, TYPE_SCROLL_SENSITIVE with CONCUR_READ_ONLY gives false, because
     * supportsResultSetType rejects that type before the concurrency is checked.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // a query over one table gives updatable result sets of either type
        return supportsResultSetType(type)
            && (concurrency == ResultSet.CONCUR_READ_ONLY || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    // An updatable result set shows the values it wrote to a row; a row it deleted stays, as deleted.
    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        // True for forward-only and scroll-insensitive, the same types supportsResultSetType
        // accepts. False for scroll-sensitive.
        return supportsResultSetType(type);
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return supportsResultSetType(type);
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        // True for the same types as ownDeletesAreVisible, since a deleted row stays in the result
        // set marked as deleted.
        return supportsResultSetType(type);
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        // the statements run a batch entry by entry
        return true;
    }

    public boolean supportsSavepoints() throws SQLException {
        // Savepoint support depends on the implementation, as do generated keys in
        // supportsGetGeneratedKeys.
        return impl().supportsSavepoints();
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return false;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return impl().supportsGeneratedKeys();
    }

    /**
     * Answered here (not from the connection, whose getHoldability asks this object).
     */
    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // CLOSE_CURSORS_AT_COMMIT gives false. This matches getResultSetHoldability and
        // supportsOpenCursorsAcrossCommit.
        return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public int getSQLStateType() throws SQLException {
        // Error states follow the SQL standard's SQLSTATE codes, such as the 08003 raised by
        // impl().
        return DatabaseMetaData.sqlStateSQL;
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return true;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return true;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // A wrapper over this object is made on each call. errors() supplies the factory it uses
        // when a requested interface is not available.
        return DriverUtils.creator.wrap(this, errors()).unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return DriverUtils.creator.wrap(this, errors()).isWrapperFor(iface);
    }

    // ---------------------------------------------------------------- result sets of the catalog

    // A column of a catalog result set
    private static ColumnDescriptor column(String name, int jdbcType, int size, boolean nullable) {
        // Name, label and column name are all the same string, and the size serves as both column
        // size and display size. Every catalog column is read-only.
        ColumnDescriptor d = new ColumnDescriptor();
        d.name = name;
        d.label = name;
        d.columnName = name;
        d.setJdbcType(jdbcType);
        d.typeName = typeName(jdbcType);
        d.columnSize = size;
        d.displaySize = size;
        d.nullability = nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
        d.readOnly = true;
        return d;
    }

    /**
     * Only these four types get their own name. VARCHAR and any other type are named "varchar".
     */
    private static String typeName(int jdbcType) {
        switch (jdbcType) {
        case Types.SMALLINT:
            return "smallint";
        case Types.INTEGER:
            return "integer";
        case Types.BIT:
            return "bit";
        case Types.BIGINT:
            return "bigint";
        default:
            return "varchar";
        }
    }

    // Column shorthands: S varchar, I integer, H smallint, B bit, L bigint; lower case = nullable
    private static ColumnDescriptorList columns(String spec) {
        // Each entry is a code letter, one separator character and the name, with no spaces around
        // the commas, because the first character is read as the code and substring(2) as the
        // name. For example, "i PRECISION" gives a nullable INTEGER column of size 10.
        ColumnDescriptorList list = new ColumnDescriptorList();
        for (String entry : spec.split(",")) {
            char code = entry.charAt(0);
            String name = entry.substring(2);
            // The case of the code chooses nullability: "S" gives columnNoNulls and "s" gives
            // columnNullable.
            boolean nullable = Character.isLowerCase(code);
            switch (Character.toUpperCase(code)) {
            case 'I':
                list.addColumn(column(name, Types.INTEGER, 10, nullable));
                break;
            case 'H':
                list.addColumn(column(name, Types.SMALLINT, 5, nullable));
                break;
            case 'B':
                list.addColumn(column(name, Types.BIT, 1, nullable));
                break;
            case 'L':
                list.addColumn(column(name, Types.BIGINT, 19, nullable));
                break;
            // Any letter not handled above, including 'S', gives a VARCHAR column of size 128.
            default:
                list.addColumn(column(name, Types.VARCHAR, 128, nullable));
                break;
            }
        }
        return list;
    }

    /**
     * Rows held in memory: one Object[] per row, the values in the kinds of the columns.
     */
    private static final class RowsAccessor extends FetchOptions {
        /**
         * Held as passed in. Row r, 1-based, is rows[r - 1], and each inner array is indexed like
         * the columns.
         */
        private final Object[][] rows;
        private final int[] kinds;

        RowsAccessor(ColumnDescriptorList columns, Object[][] rows) {
            this.rows = rows;
            int n = columns.getColumnCount(1);
            kinds = new int[n];
            for (int i = 0; i < n; i++)
                kinds[i] = columns.getColumn(i + 1).valueType;
            // count, inherited from FetchOptions, is the number of rows the cursor serves. It is 0
            // for the empty result sets.
            count = rows.length;
        }

        @Override
        public ColumnValue getValue(int column, int type) throws SQLException {
            // A cursor before the first row (currentRow 0), past the last row, or a column outside
            // 1..n gives null instead of throwing.
            if (currentRow < 1 || currentRow > rows.length || column < 1 || column > kinds.length)
                return null;
            // The value is made in the column's own kind. The requested type is not consulted
            // here.
            return ColumnValue.create(kinds[column - 1], rows[currentRow - 1][column - 1], null);
        }
    }

    // A result set over rows made by the driver; its getStatement() is null
    private ResultSet resultSet(ColumnDescriptorList columns, FetchOptions cursor) throws SQLException {
        // The cursor gets this object's error factory before the result set starts reading through
        // it.
        cursor.errorFactory = errors();
        OpenEdgeResultSet rs = new ResultSetImpl();
        rs.initFromConnection(connection, columns, cursor);
        rs.hideStatement = true;
        return rs;
    }

    private ResultSet rows(String spec, Object[][] rows) throws SQLException {
        // Called only for its check, so even fixed or empty catalog results fail on a closed
        // connection.
        impl();
        ColumnDescriptorList columns = columns(spec);
        return resultSet(columns, new RowsAccessor(columns, rows));
    }

    private ResultSet empty(String spec) throws SQLException {
        // Zero rows but the full column list, so callers can still read the result set's metadata.
        return rows(spec, new Object[0][]);
    }

    /**
     * The server's data types, ordered by JDBC type, then by name.
     */
    public ResultSet getTypeInfo() throws SQLException {
        // Collects one TypeInfo per type getter of the implementation. Null entries are dropped
        // before sorting.
        OpenEdgeDatabaseConnectionBase impl = impl();
        TypeInfo[] all = new TypeInfo[] { impl.getBitTypeInfo(), impl.getTinyintTypeInfo(), impl.getBigintTypeInfo(),
            impl.getLongvarbinaryTypeInfo(), impl.getVarbinaryTypeInfo(), impl.getBinaryTypeInfo(),
            impl.getLongvarcharTypeInfo(), impl.getCharTypeInfo(), impl.getNumericTypeInfo(), impl.getDecimalTypeInfo(),
            impl.getIntegerTypeInfo(), impl.getSmallintTypeInfo(), impl.getRealTypeInfo(), impl.getDoubleTypeInfo(),
            impl.getVarcharTypeInfo(), impl.getDateTypeInfo(), impl.getTimeTypeInfo(), impl.getTimestampTypeInfo(),
            impl.getBlobTypeInfo(), impl.getClobTypeInfo() };
        List<TypeInfo> sorted = new ArrayList<TypeInfo>();
        for (TypeInfo t : all) {
            if (t != null)
                sorted.add(t);
        }
        // Orders by dataType with an explicit comparison, so no subtraction can overflow. Two
        // entries with the same dataType fall back to String.compareTo on typeName, which is
        // case-sensitive.
        Collections.sort(sorted, new Comparator<TypeInfo>() {
            public int compare(TypeInfo a, TypeInfo b) {
                if (a.dataType != b.dataType)
                    return (a.dataType < b.dataType) ? -1 : 1;
                return a.typeName.compareTo(b.typeName);
            }
        });
        // Each TypeInfo becomes one buffered row in sorted order. The spec below gives the 18
        // getTypeInfo columns in JDBC order.
        RowBuffer buffer = new RowBuffer();
        for (TypeInfo t : sorted)
            buffer.addRow(t);
        ColumnDescriptorList columns = columns("S TYPE_NAME,I DATA_TYPE,i PRECISION,s LITERAL_PREFIX,s LITERAL_SUFFIX,"
            + "s CREATE_PARAMS,H NULLABLE,B CASE_SENSITIVE,H SEARCHABLE,b UNSIGNED_ATTRIBUTE,B FIXED_PREC_SCALE,"
            + "b AUTO_INCREMENT,s LOCAL_TYPE_NAME,h MINIMUM_SCALE,h MAXIMUM_SCALE,i SQL_DATA_TYPE,i SQL_DATETIME_SUB,"
            + "i NUM_PREC_RADIX");
        return resultSet(columns, new BufferedRowAccessor(buffer));
    }

    // ---------------------------------------------------------------- procedure catalog (server)

    private static final String PROCEDURE_COLUMNS = "s PROCEDURE_CAT,s PROCEDURE_SCHEM,S PROCEDURE_NAME,s RESERVED1,"
        + "s RESERVED2,s RESERVED3,s REMARKS,H PROCEDURE_TYPE,S SPECIFIC_NAME";

    /**
     * Twenty columns for getProcedureColumns, sent with request type 6. PROCEDURE_COLUMNS, with
     * nine, goes with request type 5.
     */
    private static final String PROCEDURE_COLUMN_COLUMNS = "s PROCEDURE_CAT,s PROCEDURE_SCHEM,S PROCEDURE_NAME,"
        + "S COLUMN_NAME,H COLUMN_TYPE,I DATA_TYPE,S TYPE_NAME,i PRECISION,i LENGTH,h SCALE,h RADIX,H NULLABLE,"
        + "s REMARKS,s COLUMN_DEF,i SQL_DATA_TYPE,i SQL_DATETIME_SUB,i CHAR_OCTET_LENGTH,I ORDINAL_POSITION,"
        + "S IS_NULLABLE,S SPECIFIC_NAME";

    /**
     * The stored procedures whose owner and name match the patterns (the catalog is ignored: the
     * server has none). The server returns the first eight columns; SPECIFIC_NAME repeats the name.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException {
        // The server catalog writes its bind values into params while building the SQL.
        // catalogQuery then passes them, in list order, as the statement's parameters.
        List<String> params = new ArrayList<String>();
        return catalogQuery(5, serverCatalog().getProcedures(schemaPattern, procedureNamePattern, params),
            columns(PROCEDURE_COLUMNS), params);
    }

    /**
     * The parameters and result columns of the stored procedures matching the patterns. The
     * server returns the first thirteen columns; the JDBC 4 columns after them are filled in by
     * the driver.
     */
    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
            String columnNamePattern) throws SQLException {
        List<String> params = new ArrayList<String>();
        // The schema, procedure and column patterns are handed to the server catalog's builder.
        // The catalog argument is not used.
        return catalogQuery(6, serverCatalog().getProcedureColumns(schemaPattern, procedureNamePattern,
            columnNamePattern, params), columns(PROCEDURE_COLUMN_COLUMNS), params);
    }

    /**
     * Asked of the implementation on each call, after impl() has checked that a connection is
     * bound.
     */
    private BaseImplDatabaseMetaData serverCatalog() throws SQLException {
        return impl().createDatabaseMetaData();
    }

    // Runs a driver-built catalog query; the statement closes with its result set
    private ResultSet catalogQuery(int requestType, String sql, ColumnDescriptorList columns, List<String> params)
            throws SQLException {
        // Fails with 6009 before any statement is made when the connection is closed.
        impl();
        // Forward-only and read-only. The driver's own column list describes the result, so the
        // column names and nullability come from the spec and not from the server.
        ExtendedStatement statement = DriverUtils.creator.createCallableStatement(connection, sql,
            ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, true, columns, params.toArray(new String[0]));
        try {
            // The request type is set before execution: 5 for procedures, 6 for procedure columns,
            // 8 for the other catalog queries.
            statement.setRequestType(requestType);
            // The caller never sees this statement, because its result set hides it. It must
            // therefore close when that result set closes, or it would stay open.
            statement.closeOnCompletion();
            ResultSet rs = statement.executeQuery();
            if (rs instanceof OpenEdgeResultSet)
                ((OpenEdgeResultSet) rs).hideStatement = true;
            return rs;
        } catch (SQLException e) {
            // With no result set to trigger closeOnCompletion, the statement is closed here. A
            // failure to close is swallowed so the query's own exception is the one rethrown.
            try {
                statement.close();
            } catch (SQLException ignored) {
                // the query's error is the one to report
            }
            throw e;
        }
    }

    // ---------------------------------------------------------------- catalog calls

    // The server's catalog queries for tables, columns, keys, indexes and privileges (the catalog
    // argument is ignored: the server has none); it keeps no catalog of functions, user-defined
    // types or attributes.

    private static final String KEY_COLUMNS = "s PKTABLE_CAT,s PKTABLE_SCHEM,S PKTABLE_NAME,S PKCOLUMN_NAME,"
        + "s FKTABLE_CAT,s FKTABLE_SCHEM,S FKTABLE_NAME,S FKCOLUMN_NAME,H KEY_SEQ,H UPDATE_RULE,H DELETE_RULE,"
        + "s FK_NAME,s PK_NAME,H DEFERRABILITY";

    /**
     * Shared by getBestRowIdentifier and getVersionColumns, which return the same eight JDBC
     * columns.
     */
    private static final String ROW_ID_COLUMNS = "H SCOPE,S COLUMN_NAME,I DATA_TYPE,S TYPE_NAME,i COLUMN_SIZE,"
        + "i BUFFER_LENGTH,h DECIMAL_DIGITS,H PSEUDO_COLUMN";

    // A catalog query whose result columns the driver gives (request type 8)
    private ResultSet catalogQuery(String sql, String spec, List<String> params) throws SQLException {
        // Every catalog call from here on except the procedure ones uses request type 8 with a
        // column list built from its spec.
        return catalogQuery(8, sql, columns(spec), params);
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
            throws SQLException {
        List<String> params = new ArrayList<String>();
        // The table-type filter is passed through to the server catalog's builder unchanged. The
        // catalog argument is ignored.
        return catalogQuery(serverCatalog().getTables(schemaPattern, tableNamePattern, types, params),
            "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,S TABLE_TYPE,s REMARKS,s TYPE_CAT,s TYPE_SCHEM,s TYPE_NAME,"
            + "s SELF_REFERENCING_COL_NAME,s REF_GENERATION", params);
    }

    public ResultSet getSchemas() throws SQLException {
        // Runs the same query as the two-argument form with both arguments null.
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getSchemas(schemaPattern, params), "S TABLE_SCHEM,s TABLE_CATALOG",
            params);
    }

    public ResultSet getCatalogs() throws SQLException {
        // Always empty, since the server has no catalogs. rows() still checks the connection
        // first.
        return empty("S TABLE_CAT");
    }

    public ResultSet getTableTypes() throws SQLException {
        // One single-column row per type name, in the order the server catalog returns them,
        // served from memory with no query.
        String[] types = serverCatalog().getTableTypes();
        Object[][] rows = new Object[types.length][];
        for (int i = 0; i < types.length; i++)
            rows[i] = new Object[] { types[i] };
        return rows("S TABLE_TYPE", rows);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getColumns(schemaPattern, tableNamePattern, columnNamePattern, params),
            "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,S COLUMN_NAME,I DATA_TYPE,S TYPE_NAME,i COLUMN_SIZE,"
            + "i BUFFER_LENGTH,i DECIMAL_DIGITS,i NUM_PREC_RADIX,I NULLABLE,s REMARKS,s COLUMN_DEF,i SQL_DATA_TYPE,"
            + "i SQL_DATETIME_SUB,i CHAR_OCTET_LENGTH,I ORDINAL_POSITION,S IS_NULLABLE,s SCOPE_CATALOG,"
            + "s SCOPE_SCHEMA,s SCOPE_TABLE,h SOURCE_DATA_TYPE,S IS_AUTOINCREMENT,S IS_GENERATEDCOLUMN", params);
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
            throws SQLException {
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getColumnPrivileges(schema, table, columnNamePattern, params),
            "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,S COLUMN_NAME,s GRANTOR,S GRANTEE,S PRIVILEGE,s IS_GRANTABLE",
            params);
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getTablePrivileges(schemaPattern, tableNamePattern, params),
            "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,s GRANTOR,S GRANTEE,S PRIVILEGE,s IS_GRANTABLE", params);
    }

    /**
     * Every table has the server's row id pseudo column (ROWID, or PRO_PARTN_ROWID from server
     * version 11 on), which identifies a row for the session.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
            throws SQLException {
        // A null row id column, a null table or a scope above bestRowSession (2) gives an empty
        // result. Scopes 0 to 2 run the query. The nullable flag is not used.
        String rowid = impl().getRowIdColumn();
        if (rowid == null || table == null || scope > DatabaseMetaData.bestRowSession)
            return empty(ROW_ID_COLUMNS);
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getBestRowIdentifier(schema, table, rowid, params), ROW_ID_COLUMNS,
            params);
    }

    /**
     * The server keeps no column that changes by itself when a row changes.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        // Same columns as getBestRowIdentifier, with no rows.
        return empty(ROW_ID_COLUMNS);
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        List<String> params = new ArrayList<String>();
        // Only the schema and table are passed on. The table is not a pattern here.
        return catalogQuery(serverCatalog().getPrimaryKeys(schema, table, params),
            "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,S COLUMN_NAME,H KEY_SEQ,s PK_NAME", params);
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        List<String> params = new ArrayList<String>();
        // Passes the table as the foreign side (last pair) with true. getExportedKeys passes it as
        // the parent side with false, and getCrossReference fills both sides with false.
        return catalogQuery(serverCatalog().getKeys(null, null, schema, table, true, params), KEY_COLUMNS, params);
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getKeys(schema, table, null, null, false, params), KEY_COLUMNS, params);
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
            String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        List<String> params = new ArrayList<String>();
        return catalogQuery(serverCatalog().getKeys(parentSchema, parentTable, foreignSchema, foreignTable, false,
            params), KEY_COLUMNS, params);
    }

    /**
     * The indexes of the table; the server keeps no statistics, so approximate does not matter.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
            throws SQLException {
        List<String> params = new ArrayList<String>();
        // unique is passed to the server catalog. approximate is not.
        return catalogQuery(serverCatalog().getIndexInfo(schema, table, unique, params),
            "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,B NON_UNIQUE,s INDEX_QUALIFIER,s INDEX_NAME,H TYPE,"
            + "h ORDINAL_POSITION,s COLUMN_NAME,s ASC_OR_DESC,l CARDINALITY,l PAGES,s FILTER_CONDITION", params);
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
            throws SQLException {
        // This call and the three after it return no rows but keep the JDBC columns. They still
        // fail on a closed connection through rows().
        return empty("s TYPE_CAT,s TYPE_SCHEM,S TYPE_NAME,S CLASS_NAME,I DATA_TYPE,s REMARKS,h BASE_TYPE");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException {
        return empty("s TYPE_CAT,s TYPE_SCHEM,S TYPE_NAME,s SUPERTYPE_CAT,s SUPERTYPE_SCHEM,S SUPERTYPE_NAME");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException {
        return empty("s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,S SUPERTABLE_NAME");
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return empty("s TYPE_CAT,s TYPE_SCHEM,S TYPE_NAME,S ATTR_NAME,I DATA_TYPE,S ATTR_TYPE_NAME,I ATTR_SIZE,"
            + "i DECIMAL_DIGITS,I NUM_PREC_RADIX,I NULLABLE,s REMARKS,s ATTR_DEF,i SQL_DATA_TYPE,i SQL_DATETIME_SUB,"
            + "I CHAR_OCTET_LENGTH,I ORDINAL_POSITION,S IS_NULLABLE,s SCOPE_CATALOG,s SCOPE_SCHEMA,s SCOPE_TABLE,"
            + "h SOURCE_DATA_TYPE");
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        // No client info properties are described, so the result is empty.
        return empty("S NAME,I MAX_LEN,s DEFAULT_VALUE,s DESCRIPTION");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
            throws SQLException {
        // Raises the connection's not-supported error instead of returning an empty result, as
        // does getFunctionColumns.
        throw connection.notSupported("DatabaseMetaData.getFunctions");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
            String columnNamePattern) throws SQLException {
        throw connection.notSupported("DatabaseMetaData.getFunctionColumns");
    }

    /**
     * The row id pseudo column of each table (see getBestRowIdentifier).
     */
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        // Twelve getPseudoColumns columns, also used for the empty result.
        String spec = "s TABLE_CAT,s TABLE_SCHEM,S TABLE_NAME,S COLUMN_NAME,I DATA_TYPE,i COLUMN_SIZE,"
            + "i DECIMAL_DIGITS,i NUM_PREC_RADIX,S COLUMN_USAGE,s REMARKS,i CHAR_OCTET_LENGTH,S IS_NULLABLE";
        String rowid = impl().getRowIdColumn();
        // Without a row id column from the implementation there is no pseudo column to list.
        if (rowid == null)
            return empty(spec);
        List<String> params = new ArrayList<String>();
        // The row id column name goes to the server catalog along with the three patterns. The
        // catalog argument is ignored.
        return catalogQuery(serverCatalog().getPseudoColumns(schemaPattern, tableNamePattern, columnNamePattern,
            rowid, params), spec, params);
    }
}
