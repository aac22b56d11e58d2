/*
 * Builds each driver, pool and wrapper object with a plain constructor call and returns a new
 * instance on every call, so any exception a constructor throws reaches the caller unchanged.
 * Three methods choose between a base class and its V2 subclass by reading protocolVersion from
 * the connection: zero selects the base class and any other value selects the V2 one. Each other
 * method passes its arguments, in order, to the matching constructor.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.ellefen.jdbcx.openedgebase.CallableStatementWrapper;
import com.ellefen.jdbcx.openedgebase.ConnectionHolder;
import com.ellefen.jdbcx.openedgebase.ConnectionSource;
import com.ellefen.jdbcx.openedgebase.DatabaseMetaDataWrapper;
import com.ellefen.jdbcx.openedgebase.PooledConnectionHandle;
import com.ellefen.jdbcx.openedgebase.PreparedStatementWrapper;
import com.ellefen.jdbcx.openedgebase.ResultSetWrapper;
import com.ellefen.jdbcx.openedgebase.StatementWrapper;
import com.ellefen.jdbcx.openedgebase.XAConnectionWrapper;

/**
 * Used on Java versions before 1.6 when finalizers are excluded.
 * It uses new to instantiate the driver objects directly.
 */
public class DirectClassCreator implements BaseClassCreator
{
        static private String footprint = "$Revision: #1 $";
        
        /**
         * Returns a connection with nothing attached; DriverUtils.createConnection sets the
         * implementation and driver name afterwards.
         */
        public  BaseConnection createConnection() {
                return new BaseConnection();
        }

        /**
         * The XAConnectionWrapper is built here, whereas the reflective creator loads a named
         * class and casts it to this type.
         */
        public  XAConnectionWrapper createXAConnection(ConnectionSource source, BaseConnection connection) throws SQLException {
                return new XAConnectionWrapper(source, connection);
        }

        /**
         * Neither fwResultSetType nor fwConcurrency is checked here; both reach the
         * ScrollableStatement constructor as given.
         */
        public  ScrollableStatement createPreparedStatement(BaseConnection connection, String sql, int fwResultSetType, int fwConcurrency) throws SQLException {
                return new ScrollableStatement(connection, sql, fwResultSetType, fwConcurrency);
        }

        public  PreparedStatementResultSet createResultSet(ScrollableStatement statement, ExtendedOptions options) throws SQLException {
                return new PreparedStatementResultSet(statement, options);
        }

        public  ConnectionWrapper createConnectionWrapper(Connection connection) {
                return new ConnectionWrapper(connection);
        }

        /**
         * Any SQLException from the BaseDatabaseMetaData constructor passes through this method's
         * throws clause.
         */
        public  BaseDatabaseMetaData createDatabaseMetaData(BaseConnection connection, ConnectionProperties cProps) throws SQLException {
                return new BaseDatabaseMetaData(connection, cProps);
        }

        /**
         * Each call makes a new holder, so two calls with the same source give two distinct
         * MetaDataHolder objects.
         */
        public  MetaDataHolder createParameterMetaData(MetaDataSource source) {
                return new MetaDataHolder(source);
        }

        public  ExtendedStatement createCallableStatement(BaseConnection connection, String sql,
                            final int fwResultSetType, final int fwConcurrency,
                            final boolean driverBuilt, final ColumnDescriptorList columns,
                            String[] parameterValues) throws SQLException {
                // Example: a connection whose protocolVersion is 0 gets an ExtendedStatement, and
                // one with 1 or 2 gets ExtendedStatementV2. A null connection throws
                // NullPointerException here, before any constructor runs.
                if (connection.protocolVersion == 0)
                        return new ExtendedStatement(connection, sql, fwResultSetType, fwConcurrency, driverBuilt, columns, parameterValues);
                else
                        return new ExtendedStatementV2(connection, sql, fwResultSetType, fwConcurrency, driverBuilt, columns, parameterValues);
        }

        /**
         * There is no protocol switch here: the same ExtendedResultSet class serves both statement
         * classes that createCallableStatement can return.
         */
        public  ExtendedResultSet createCallableResultSet(ExtendedStatement callableStatement, ExtendedOptions options) throws SQLException {
                return new ExtendedResultSet(callableStatement, options);
        }

        public  OpenEdgeResultSet createCursorResultSet(Cursor preparedHandle, ColumnDescriptorList columns, FetchOptions options) throws SQLException {
                // The protocol is read through the cursor's connection field, so preparedHandle
                // and its connection must be non-null. Version 0 gives OpenEdgeResultSet and any
                // other version gives StatementResultSetV2.
                if (preparedHandle.connection.protocolVersion == 0)
                        return new OpenEdgeResultSet(preparedHandle, columns, options);
                else
                        return new StatementResultSetV2(preparedHandle, columns, options);
        }

        public  Cursor createStatement(BaseConnection connection,
                            int fwResultSetType, int fwConcurrency) throws SQLException {
                // Uses the same switch as createCallableStatement: version 0 builds a Cursor and
                // any other version builds a CursorV2, which is returned through the Cursor type.
                if (connection.protocolVersion == 0)
                        return new Cursor(connection, fwResultSetType, fwConcurrency);
                else
                        return new CursorV2(connection, fwResultSetType, fwConcurrency);
        }
        
        /**
         * From here on, each wrapper is given the PooledConnectionHandle it belongs to together
         * with the statement, result set or metadata object it wraps.
         */
        public  CallableStatementWrapper createCallableStatementWrapper(PooledConnectionHandle connectionWrapper, CallableStatement callableStatement) {
                return new CallableStatementWrapper(connectionWrapper, callableStatement);
        }

        /**
         * The handle is built around a ConnectionHolder, such as one from createPooledConnection,
         * and the ErrorFactory it will use.
         */
        public  PooledConnectionHandle createConnectionHandle(ConnectionHolder pooledConnection, ErrorFactory errors) {
                return new PooledConnectionHandle(pooledConnection, errors);
        }

        public  DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData databaseMetaData, PooledConnectionHandle connectionWrapper) {
                return new DatabaseMetaDataWrapper(databaseMetaData, connectionWrapper);
        }

        public  ConnectionHolder createPooledConnection(BaseConnection connection) {
                return new ConnectionHolder(connection);
        }

        public  PreparedStatementWrapper createPreparedStatementWrapper(PooledConnectionHandle connectionWrapper, PreparedStatement preparedStatement) {
                return new PreparedStatementWrapper(connectionWrapper, preparedStatement);
        }

        public  ResultSetWrapper createResultSetWrapper(StatementWrapper statementWrapper, ResultSet resultSet, PooledConnectionHandle connectionWrapper) throws SQLException {
                return new ResultSetWrapper(statementWrapper, resultSet, connectionWrapper);
        }

        /**
         * This overload takes no StatementWrapper and serves result sets that are wrapped with
         * only their connection handle.
         */
        public  ResultSetWrapper createResultSetWrapper(ResultSet rs, PooledConnectionHandle connectionWrapper) throws SQLException {
                return new ResultSetWrapper(rs, connectionWrapper);
        }

        public  StatementWrapper createStatementWrapper(PooledConnectionHandle connectionWrapper, Statement s) {
                return new StatementWrapper(connectionWrapper, s);
        }

        /**
         * Two ErrorFactory constructors back the two error methods: this one takes a product name,
         * and createMessageError takes a message set and the returnVendorCode flag.
         */
        public  ErrorFactory createError(String productName) throws SQLException {
                return new ErrorFactory(productName);
        }

        public  ErrorFactory createMessageError(BaseMessages messages, boolean returnVendorCode) throws SQLException {
                return new ErrorFactory(messages, returnVendorCode);
        }

        /**
         * The source is typed Object, so it reaches the DriverResultSetMetaData constructor
         * without a compile-time type check.
         */
        public  DriverResultSetMetaData createResultSetMetaData(Object source, ErrorFactory errors) {
                return new DriverResultSetMetaData(source, errors);
        }

        /**
         * The java.sql.Wrapper answer for a driver object.
         */
        public  WrappedValue wrap(Object value, ErrorFactory errors) {
                return new WrappedValue(value, errors);
        }

}
