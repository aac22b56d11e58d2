/*
 * Gives the application a DatabaseMetaData bound to one logical connection. Each query method
 * forwards to the physical connection's metadata by handing a lambda to the inherited call helper,
 * and the lambda makes the delegate call. No open or closed state is kept here: the protected
 * checkOpen and handleError pass both the check and each SQLException to the
 * PooledConnectionHandle, so the wrapper follows the handle. Each method that returns a ResultSet
 * passes it through handle.wrap inside the same lambda, and getConnection answers with the handle
 * itself. init must have run, through the two-argument constructor or after the no-argument one,
 * before any other method.
 */
package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.DelegatingWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The java.sql.DatabaseMetaData a logical connection (PooledConnectionHandle) hands out: calls go
 * to the physical connection's metadata; result sets come back wrapped and getConnection
 * returns the handle.
 */
public class DatabaseMetaDataWrapper extends DelegatingWrapper implements DatabaseMetaData {
    private static String footprint = "$Revision: #1 $";

    /** The physical connection's metadata. */
    DatabaseMetaData delegate;

    /**
     * The logical connection this metadata belongs to. getConnection returns it, and checkOpen,
     * handleError and wrap all defer to it, so it must be set before any method runs. The field is
     * not final, so init can point an existing wrapper at another handle.
     */
    PooledConnectionHandle handle;

    /**
     * Leaves delegate and handle null. init must follow before any other method: a method that
     * reaches either field while it is null throws NullPointerException.
     */
    public DatabaseMetaDataWrapper() {
    }

    /**
     * Has the same effect as the no-argument constructor followed by init with these two values.
     */
    public DatabaseMetaDataWrapper(DatabaseMetaData metaData, PooledConnectionHandle handle) {
        init(metaData, handle);
    }

    /**
     * Sets both fields with no checks. A null argument is stored as given and fails only later,
     * when a method reaches that field. Calling init again rebinds the wrapper, so later result
     * sets, checks and getConnection all follow the new handle and the new metadata.
     */
    public void init(DatabaseMetaData metaData, PooledConnectionHandle handle) {
        this.delegate = metaData;
        this.handle = handle;
    }

    /**
     * No open flag is kept on this object. Whether it may be used is whatever the handle's own
     * checkOpen decides, so there is no separate close here to keep in step with the logical
     * connection.
     */
    protected void checkOpen() throws SQLException {
        handle.checkOpen();
    }

    /**
     * Hands an SQLException from the physical metadata to the handle and returns what the handle
     * gives back. The exception a caller finally sees is therefore the handle's choice, which may
     * be the same object or a different one.
     */
    protected SQLException handleError(SQLException e) {
        return handle.handleError(e);
    }

    /**
     * Each ResultSet method of this class calls this inside its lambda. Each of them returns what
     * handle.wrap hands back rather than the delegate's result as it is, so the handle decides
     * which object the application holds.
     */
    ResultSet wrap(ResultSet resultSet) throws SQLException {
        return handle.wrap(resultSet);
    }

    /**
     * Answers true first for any type this wrapper itself is, such as DatabaseMetaData,
     * java.sql.Wrapper or DelegatingWrapper, and only otherwise asks the delegate. Neither this
     * method nor unwrap goes through call or checkOpen, so both still answer after the handle is
     * closed, and a delegate exception reaches the caller without handleError.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || delegate.isWrapperFor(iface);
    }

    /**
     * unwrap(DatabaseMetaData.class) returns this wrapper, because isInstance(this) is true for
     * that interface. Only a type the wrapper is not, such as a class of the physical metadata,
     * goes on to delegate.unwrap, and that method alone decides what comes back.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return delegate.unwrap(iface);
    }

    /**
     * This is the form of every forwarding method below. The delegate call is written as a lambda
     * and passed to the inherited call, so whatever call does around a delegate call, it does the
     * same for each method. A method written outside call, like getDriverMajorVersion, gets none
     * of it.
     */
    public boolean allProceduresAreCallable() throws SQLException {
        return call(() -> delegate.allProceduresAreCallable());
    }

    public boolean allTablesAreSelectable() throws SQLException {
        return call(() -> delegate.allTablesAreSelectable());
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return call(() -> delegate.autoCommitFailureClosesAllResultSets());
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return call(() -> delegate.dataDefinitionCausesTransactionCommit());
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return call(() -> delegate.dataDefinitionIgnoredInTransactions());
    }

    /**
     * type is a ResultSet type constant such as ResultSet.TYPE_SCROLL_INSENSITIVE and reaches the
     * delegate unchanged. The lambda captures the parameter, which the language allows only while
     * it stays effectively final, so assigning to it in this method would no longer compile.
     */
    public boolean deletesAreDetected(int type) throws SQLException {
        return call(() -> delegate.deletesAreDetected(type));
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return call(() -> delegate.doesMaxRowSizeIncludeBlobs());
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return call(() -> delegate.generatedKeyAlwaysReturned());
    }

    /**
     * wrap runs inside the lambda after the delegate returns. An SQLException thrown while
     * wrapping therefore takes the same path through call as one thrown by the metadata query
     * itself.
     */
    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern)));
    }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return call(() -> wrap(delegate.getBestRowIdentifier(catalog, schema, table, scope, nullable)));
    }

    public String getCatalogSeparator() throws SQLException {
        return call(() -> delegate.getCatalogSeparator());
    }

    public String getCatalogTerm() throws SQLException {
        return call(() -> delegate.getCatalogTerm());
    }

    public ResultSet getCatalogs() throws SQLException {
        return call(() -> wrap(delegate.getCatalogs()));
    }

    public ResultSet getClientInfoProperties() throws SQLException {
        return call(() -> wrap(delegate.getClientInfoProperties()));
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getColumnPrivileges(catalog, schema, table, columnNamePattern)));
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern)));
    }

    /**
     * Returns the handle, not delegate.getConnection(). Code that reaches a connection through
     * metadata then holds the logical connection the pool tracks, not the physical BaseConnection
     * that ConnectionHolder.close shuts down. checkOpen is called directly because there is no
     * delegate call to put in a lambda, and an exception from it is not passed through handleError
     * here.
     */
    public Connection getConnection() throws SQLException {
        checkOpen();
        return handle;
    }

    /**
     * The parent table's three names come first, then the foreign table's three, and they are
     * passed in that same order. Swapping the two groups changes which side's keys the result
     * describes.
     */
    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
        return call(() -> wrap(delegate.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable)));
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return call(() -> delegate.getDatabaseMajorVersion());
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return call(() -> delegate.getDatabaseMinorVersion());
    }

    public String getDatabaseProductName() throws SQLException {
        return call(() -> delegate.getDatabaseProductName());
    }

    public String getDatabaseProductVersion() throws SQLException {
        return call(() -> delegate.getDatabaseProductVersion());
    }

    public int getDefaultTransactionIsolation() throws SQLException {
        return call(() -> delegate.getDefaultTransactionIsolation());
    }

    /**
     * java.sql.DatabaseMetaData declares this method and getDriverMinorVersion without throws
     * SQLException, so neither can go through call. This wrapper makes no open check and no error
     * routing for them, and both answer from the delegate even after the handle is closed.
     */
    public int getDriverMajorVersion() {
        return delegate.getDriverMajorVersion();
    }

    public int getDriverMinorVersion() {
        return delegate.getDriverMinorVersion();
    }

    /**
     * Unlike the two int driver versions, the driver name and version strings are declared to
     * throw SQLException, so they go through call like the other forwarding methods.
     */
    public String getDriverName() throws SQLException {
        return call(() -> delegate.getDriverName());
    }

    public String getDriverVersion() throws SQLException {
        return call(() -> delegate.getDriverVersion());
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        return call(() -> wrap(delegate.getExportedKeys(catalog, schema, table)));
    }

    public String getExtraNameCharacters() throws SQLException {
        return call(() -> delegate.getExtraNameCharacters());
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern)));
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getFunctions(catalog, schemaPattern, functionNamePattern)));
    }

    public String getIdentifierQuoteString() throws SQLException {
        return call(() -> delegate.getIdentifierQuoteString());
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        return call(() -> wrap(delegate.getImportedKeys(catalog, schema, table)));
    }

    /**
     * unique and approximate go through unchanged. In JDBC, unique true limits the rows to unique
     * indexes, and approximate true lets the driver report statistics that may not be exact.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        return call(() -> wrap(delegate.getIndexInfo(catalog, schema, table, unique, approximate)));
    }

    /**
     * Answers with the physical driver's JDBC version. Nothing here adjusts it for the wrapper,
     * even though the wrapper declares methods up to supportsSharding.
     */
    public int getJDBCMajorVersion() throws SQLException {
        return call(() -> delegate.getJDBCMajorVersion());
    }

    public int getJDBCMinorVersion() throws SQLException {
        return call(() -> delegate.getJDBCMinorVersion());
    }

    public int getMaxBinaryLiteralLength() throws SQLException {
        return call(() -> delegate.getMaxBinaryLiteralLength());
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return call(() -> delegate.getMaxCatalogNameLength());
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return call(() -> delegate.getMaxCharLiteralLength());
    }

    public int getMaxColumnNameLength() throws SQLException {
        return call(() -> delegate.getMaxColumnNameLength());
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return call(() -> delegate.getMaxColumnsInGroupBy());
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return call(() -> delegate.getMaxColumnsInIndex());
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return call(() -> delegate.getMaxColumnsInOrderBy());
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return call(() -> delegate.getMaxColumnsInSelect());
    }

    public int getMaxColumnsInTable() throws SQLException {
        return call(() -> delegate.getMaxColumnsInTable());
    }

    public int getMaxConnections() throws SQLException {
        return call(() -> delegate.getMaxConnections());
    }

    public int getMaxCursorNameLength() throws SQLException {
        return call(() -> delegate.getMaxCursorNameLength());
    }

    public int getMaxIndexLength() throws SQLException {
        return call(() -> delegate.getMaxIndexLength());
    }

    /**
     * Forwarded rather than left to the java.sql default method, which returns 0, so the caller
     * gets the physical metadata's figure. Used here with a long result, call serves long as it
     * serves the int, boolean, String and ResultSet results elsewhere.
     */
    public long getMaxLogicalLobSize() throws SQLException {
        return call(() -> delegate.getMaxLogicalLobSize());
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return call(() -> delegate.getMaxProcedureNameLength());
    }

    public int getMaxRowSize() throws SQLException {
        return call(() -> delegate.getMaxRowSize());
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return call(() -> delegate.getMaxSchemaNameLength());
    }

    public int getMaxStatementLength() throws SQLException {
        return call(() -> delegate.getMaxStatementLength());
    }

    public int getMaxStatements() throws SQLException {
        return call(() -> delegate.getMaxStatements());
    }

    public int getMaxTableNameLength() throws SQLException {
        return call(() -> delegate.getMaxTableNameLength());
    }

    public int getMaxTablesInSelect() throws SQLException {
        return call(() -> delegate.getMaxTablesInSelect());
    }

    public int getMaxUserNameLength() throws SQLException {
        return call(() -> delegate.getMaxUserNameLength());
    }

    public String getNumericFunctions() throws SQLException {
        return call(() -> delegate.getNumericFunctions());
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        return call(() -> wrap(delegate.getPrimaryKeys(catalog, schema, table)));
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern)));
    }

    public String getProcedureTerm() throws SQLException {
        return call(() -> delegate.getProcedureTerm());
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getProcedures(catalog, schemaPattern, procedureNamePattern)));
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getPseudoColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern)));
    }

    public int getResultSetHoldability() throws SQLException {
        return call(() -> delegate.getResultSetHoldability());
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return call(() -> delegate.getRowIdLifetime());
    }

    public String getSQLKeywords() throws SQLException {
        return call(() -> delegate.getSQLKeywords());
    }

    /**
     * Reports whether the physical driver's SQLStates follow the X/Open or the SQL convention.
     * ConnectionHolder.isFatal reads a state's first two characters, 08, as the class that marks a
     * broken link.
     */
    public int getSQLStateType() throws SQLException {
        return call(() -> delegate.getSQLStateType());
    }

    public String getSchemaTerm() throws SQLException {
        return call(() -> delegate.getSchemaTerm());
    }

    /**
     * The no-argument form and the two-argument form below are separate delegate calls; neither is
     * built on the other here, and each wraps its own result.
     */
    public ResultSet getSchemas() throws SQLException {
        return call(() -> wrap(delegate.getSchemas()));
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        return call(() -> wrap(delegate.getSchemas(catalog, schemaPattern)));
    }

    public String getSearchStringEscape() throws SQLException {
        return call(() -> delegate.getSearchStringEscape());
    }

    public String getStringFunctions() throws SQLException {
        return call(() -> delegate.getStringFunctions());
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getSuperTables(catalog, schemaPattern, tableNamePattern)));
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getSuperTypes(catalog, schemaPattern, typeNamePattern)));
    }

    public String getSystemFunctions() throws SQLException {
        return call(() -> delegate.getSystemFunctions());
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return call(() -> wrap(delegate.getTablePrivileges(catalog, schemaPattern, tableNamePattern)));
    }

    public ResultSet getTableTypes() throws SQLException {
        return call(() -> wrap(delegate.getTableTypes()));
    }

    /**
     * types reaches the delegate as the same array; it is not copied here. JDBC reads null as all
     * table types and a list such as TABLE and VIEW as a filter.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        return call(() -> wrap(delegate.getTables(catalog, schemaPattern, tableNamePattern, types)));
    }

    public String getTimeDateFunctions() throws SQLException {
        return call(() -> delegate.getTimeDateFunctions());
    }

    public ResultSet getTypeInfo() throws SQLException {
        return call(() -> wrap(delegate.getTypeInfo()));
    }

    /**
     * types holds java.sql.Types codes such as Types.STRUCT or Types.DISTINCT and reaches the
     * delegate as the same array; as in JDBC, null asks for all user-defined types.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return call(() -> wrap(delegate.getUDTs(catalog, schemaPattern, typeNamePattern, types)));
    }

    /**
     * The string is the physical metadata's answer; JDBC allows null when no URL can be produced,
     * and call passes the result on as it comes back.
     */
    public String getURL() throws SQLException {
        return call(() -> delegate.getURL());
    }

    public String getUserName() throws SQLException {
        return call(() -> delegate.getUserName());
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
        return call(() -> wrap(delegate.getVersionColumns(catalog, schema, table)));
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return call(() -> delegate.insertsAreDetected(type));
    }

    public boolean isCatalogAtStart() throws SQLException {
        return call(() -> delegate.isCatalogAtStart());
    }

    public boolean isReadOnly() throws SQLException {
        return call(() -> delegate.isReadOnly());
    }

    public boolean locatorsUpdateCopy() throws SQLException {
        return call(() -> delegate.locatorsUpdateCopy());
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return call(() -> delegate.nullPlusNonNullIsNull());
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return call(() -> delegate.nullsAreSortedAtEnd());
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return call(() -> delegate.nullsAreSortedAtStart());
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return call(() -> delegate.nullsAreSortedHigh());
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return call(() -> delegate.nullsAreSortedLow());
    }

    /**
     * type is a ResultSet type constant, as for the own, updates, inserts and deletes methods
     * around it. Each such method sends it on unchanged and asks about that one result set type.
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return call(() -> delegate.othersDeletesAreVisible(type));
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return call(() -> delegate.othersInsertsAreVisible(type));
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return call(() -> delegate.othersUpdatesAreVisible(type));
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return call(() -> delegate.ownDeletesAreVisible(type));
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return call(() -> delegate.ownInsertsAreVisible(type));
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return call(() -> delegate.ownUpdatesAreVisible(type));
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return call(() -> delegate.storesLowerCaseIdentifiers());
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return call(() -> delegate.storesLowerCaseQuotedIdentifiers());
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return call(() -> delegate.storesMixedCaseIdentifiers());
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return call(() -> delegate.storesMixedCaseQuotedIdentifiers());
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return call(() -> delegate.storesUpperCaseIdentifiers());
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return call(() -> delegate.storesUpperCaseQuotedIdentifiers());
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return call(() -> delegate.supportsANSI92EntryLevelSQL());
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return call(() -> delegate.supportsANSI92FullSQL());
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return call(() -> delegate.supportsANSI92IntermediateSQL());
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return call(() -> delegate.supportsAlterTableWithAddColumn());
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return call(() -> delegate.supportsAlterTableWithDropColumn());
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return call(() -> delegate.supportsBatchUpdates());
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return call(() -> delegate.supportsCatalogsInDataManipulation());
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return call(() -> delegate.supportsCatalogsInIndexDefinitions());
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return call(() -> delegate.supportsCatalogsInPrivilegeDefinitions());
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return call(() -> delegate.supportsCatalogsInProcedureCalls());
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return call(() -> delegate.supportsCatalogsInTableDefinitions());
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return call(() -> delegate.supportsColumnAliasing());
    }

    public boolean supportsConvert() throws SQLException {
        return call(() -> delegate.supportsConvert());
    }

    /**
     * fromType and toType are java.sql.Types codes, forwarded in that order. The no-argument
     * overload above asks only whether CONVERT is supported at all.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return call(() -> delegate.supportsConvert(fromType, toType));
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return call(() -> delegate.supportsCoreSQLGrammar());
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return call(() -> delegate.supportsCorrelatedSubqueries());
    }

    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return call(() -> delegate.supportsDataDefinitionAndDataManipulationTransactions());
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return call(() -> delegate.supportsDataManipulationTransactionsOnly());
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return call(() -> delegate.supportsDifferentTableCorrelationNames());
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return call(() -> delegate.supportsExpressionsInOrderBy());
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return call(() -> delegate.supportsExtendedSQLGrammar());
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return call(() -> delegate.supportsFullOuterJoins());
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return call(() -> delegate.supportsGetGeneratedKeys());
    }

    public boolean supportsGroupBy() throws SQLException {
        return call(() -> delegate.supportsGroupBy());
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return call(() -> delegate.supportsGroupByBeyondSelect());
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return call(() -> delegate.supportsGroupByUnrelated());
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return call(() -> delegate.supportsIntegrityEnhancementFacility());
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return call(() -> delegate.supportsLikeEscapeClause());
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return call(() -> delegate.supportsLimitedOuterJoins());
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return call(() -> delegate.supportsMinimumSQLGrammar());
    }

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return call(() -> delegate.supportsMixedCaseIdentifiers());
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return call(() -> delegate.supportsMixedCaseQuotedIdentifiers());
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        return call(() -> delegate.supportsMultipleOpenResults());
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return call(() -> delegate.supportsMultipleResultSets());
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return call(() -> delegate.supportsMultipleTransactions());
    }

    public boolean supportsNamedParameters() throws SQLException {
        return call(() -> delegate.supportsNamedParameters());
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return call(() -> delegate.supportsNonNullableColumns());
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return call(() -> delegate.supportsOpenCursorsAcrossCommit());
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return call(() -> delegate.supportsOpenCursorsAcrossRollback());
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        return call(() -> delegate.supportsOpenStatementsAcrossCommit());
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return call(() -> delegate.supportsOpenStatementsAcrossRollback());
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return call(() -> delegate.supportsOrderByUnrelated());
    }

    public boolean supportsOuterJoins() throws SQLException {
        return call(() -> delegate.supportsOuterJoins());
    }

    public boolean supportsPositionedDelete() throws SQLException {
        return call(() -> delegate.supportsPositionedDelete());
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return call(() -> delegate.supportsPositionedUpdate());
    }

    /**
     * Forwarded rather than left to the java.sql default method, which returns false, so a
     * physical driver that supports ref cursors is reported as such.
     */
    public boolean supportsRefCursors() throws SQLException {
        return call(() -> delegate.supportsRefCursors());
    }

    /**
     * type and concurrency are ResultSet constants, for example TYPE_FORWARD_ONLY with
     * CONCUR_UPDATABLE. They are passed as a pair, because the answer is for that combination, not
     * for each value alone.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return call(() -> delegate.supportsResultSetConcurrency(type, concurrency));
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        return call(() -> delegate.supportsResultSetHoldability(holdability));
    }

    public boolean supportsResultSetType(int type) throws SQLException {
        return call(() -> delegate.supportsResultSetType(type));
    }

    public boolean supportsSavepoints() throws SQLException {
        return call(() -> delegate.supportsSavepoints());
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return call(() -> delegate.supportsSchemasInDataManipulation());
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return call(() -> delegate.supportsSchemasInIndexDefinitions());
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return call(() -> delegate.supportsSchemasInPrivilegeDefinitions());
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        return call(() -> delegate.supportsSchemasInProcedureCalls());
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return call(() -> delegate.supportsSchemasInTableDefinitions());
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return call(() -> delegate.supportsSelectForUpdate());
    }

    /**
     * As with supportsRefCursors, the delegate's answer replaces the java.sql default method's
     * false.
     */
    public boolean supportsSharding() throws SQLException {
        return call(() -> delegate.supportsSharding());
    }

    public boolean supportsStatementPooling() throws SQLException {
        return call(() -> delegate.supportsStatementPooling());
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        return call(() -> delegate.supportsStoredFunctionsUsingCallSyntax());
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return call(() -> delegate.supportsStoredProcedures());
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return call(() -> delegate.supportsSubqueriesInComparisons());
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return call(() -> delegate.supportsSubqueriesInExists());
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return call(() -> delegate.supportsSubqueriesInIns());
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return call(() -> delegate.supportsSubqueriesInQuantifieds());
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return call(() -> delegate.supportsTableCorrelationNames());
    }

    /**
     * level is a Connection.TRANSACTION_ constant. The answer is the physical connection's, and
     * ConnectionHolder.resetConnection, which rolls back and turns auto-commit on again, does not
     * touch the isolation level.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        return call(() -> delegate.supportsTransactionIsolationLevel(level));
    }

    public boolean supportsTransactions() throws SQLException {
        return call(() -> delegate.supportsTransactions());
    }

    public boolean supportsUnion() throws SQLException {
        return call(() -> delegate.supportsUnion());
    }

    public boolean supportsUnionAll() throws SQLException {
        return call(() -> delegate.supportsUnionAll());
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return call(() -> delegate.updatesAreDetected(type));
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return call(() -> delegate.usesLocalFilePerTable());
    }

    /**
     * Last forwarding method. Like every public method of this class except getConnection,
     * isWrapperFor, unwrap and the two driver version getters, it goes through call.
     */
    public boolean usesLocalFiles() throws SQLException {
        return call(() -> delegate.usesLocalFiles());
    }
}
