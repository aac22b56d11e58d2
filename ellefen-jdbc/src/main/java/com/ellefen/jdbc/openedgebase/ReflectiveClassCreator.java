/*
 * Builds driver objects by loading a class from a fixed fully qualified name with Class.forName,
 * creating it through its no-arg constructor, then calling init, initialize or setSource with what
 * a constructor would otherwise take. Failures in loading, instantiation or the cast are caught,
 * so the factory method returns null instead of throwing. Methods that call init after the try,
 * and only on a non-null instance, let exceptions from init reach the caller; methods that call it
 * inside the try swallow them. Statements, callable statements and cursor result sets pick one of
 * two names by the connection's protocolVersion.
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
 * Used on Java 1.6 and later when finalizers are excluded.
 * It uses Class.forName to instantiate the driver objects.
 */
public class ReflectiveClassCreator implements BaseClassCreator {
    static private String footprint = "$Revision: #2 $";
    /**
     * Each name here is passed to Class.forName. It must name a class with a no-arg constructor
     * accessible from this class, and the class must be assignable to the type its factory method
     * casts to; otherwise that method returns null.
     */
    static private String statementWrapperClass = "com.ellefen.jdbcx.openedgebase.StatementWrapper";
    static private String statementClass = "com.ellefen.jdbc.openedgebase.ScrollableStatement";
    static private String resultSetClass = "com.ellefen.jdbc.openedgebase.PreparedStatementResultSet"; 
    static private String connectionWrapperClass = "com.ellefen.jdbc.openedgebase.ConnectionWrapper"; 
    static private String connectionImplClass = "com.ellefen.jdbc.openedgebase.BaseConnection";
    static private String metaDataClass = "com.ellefen.jdbc.openedgebase.BaseDatabaseMetaData";
    static private String metaDataHolderClass = "com.ellefen.jdbc.openedgebase.MetaDataHolder";
    static private String extendedStatementClass = "com.ellefen.jdbc.openedgebase.ExtendedStatement";
    /**
     * The loaded class is cast to XAConnectionWrapper, so createXAConnection succeeds only when
     * BaseXAConnection40 is that type or a subtype of it.
     */
    static private String xaConnectionClass = "com.ellefen.jdbcx.openedgebase.BaseXAConnection40";
    static private String preparedStatementWrapperClass = "com.ellefen.jdbcx.openedgebase.PreparedStatementWrapper";
    static private String resultSetWrapperClass = "com.ellefen.jdbcx.openedgebase.ResultSetWrapper";
    /**
     * The loaded class is cast to ConnectionHolder in createPooledConnection, so the same
     * assignability rule applies to BasePooledConnection40.
     */
    static private String pooledConnectionClass = "com.ellefen.jdbcx.openedgebase.BasePooledConnection40";
    static private String metaDataWrapperClass = "com.ellefen.jdbcx.openedgebase.DatabaseMetaDataWrapper";
    static private String pooledConnectionHandleClass = "com.ellefen.jdbcx.openedgebase.PooledConnectionHandle";
    static private String callableStatementWrapperClass = "com.ellefen.jdbcx.openedgebase.CallableStatementWrapper";
    static private String cursorClass = "com.ellefen.jdbc.openedgebase.Cursor";
    static private String resultSetMetaDataClass = "com.ellefen.jdbc.openedgebase.DriverResultSetMetaData";
    static private String statementResultSetClass = "com.ellefen.jdbc.openedgebase.ResultSetImpl";
    static private String extendedResultSetClass = "com.ellefen.jdbc.openedgebase.ExtendedResultSet";
    /**
     * Cast to ErrorFactory, then set up through one of two initialize overloads, by createError or
     * by createMessageError.
     */
    static private String errorClass = "com.ellefen.jdbc.openedgebase.StateSqlExceptionFactory";
    /**
     * These three alternative names replace cursorClass, extendedStatementClass and
     * statementResultSetClass when the connection's protocolVersion is not 0.
     */
    static private String altCursorClass = "com.ellefen.jdbc.openedgebase.CursorV2";
    static private String altExtendedStatementClass = "com.ellefen.jdbc.openedgebase.ExtendedStatementV2";
    static private String altStatementResultSetClass = "com.ellefen.jdbc.openedgebase.StatementResultSetV2";
    
    
    public  BaseConnection createConnection() {
            BaseConnection connection = null;
            try {
                    // A failure here returns null without any error, so the caller gets neither a
                    // connection nor an exception.
                    connection = (BaseConnection)Class.forName(connectionImplClass).newInstance();
            } catch (Exception e) {}
            return connection;
    }
    
    
    
    public  XAConnectionWrapper createXAConnection(ConnectionSource source, BaseConnection connection) throws SQLException {
            XAConnectionWrapper pc = null;
            try {
                    pc = (XAConnectionWrapper)Class.forName(xaConnectionClass).newInstance();
            } catch (Exception e) {}
            // init runs outside the try, so an SQLException from it reaches the caller, while a
            // failed load only yields null.
            if (pc != null) {
                    pc.init(source, connection);
            }
            return pc;
    }
    
    
    
    public  ScrollableStatement createPreparedStatement(BaseConnection connection, String sql, int fwResultSetType, int fwConcurrency) throws SQLException {
            ScrollableStatement statement = null;
            try {
                    statement = (ScrollableStatement)Class.forName(statementClass).newInstance();
            } catch (Exception e) { }
            // The null check is needed because the try above may leave statement unset; init then
            // receives the arguments a ScrollableStatement constructor would take.
            if (statement != null) {
                    statement.init(connection, sql, fwResultSetType, fwConcurrency);
            }
            return statement;
    }
    
    
    
    public  PreparedStatementResultSet createResultSet(ScrollableStatement statement, ExtendedOptions options) throws SQLException {
            PreparedStatementResultSet rs = null;
            try {
                    rs = (PreparedStatementResultSet)Class.forName(resultSetClass).newInstance();
            } catch (Exception e) {}

            if (rs != null) {
                    rs.init(statement, options);
            }
            return rs;
    }
    
    
    
    public  ConnectionWrapper createConnectionWrapper(Connection connection) {
            ConnectionWrapper cw = null;
            try {
                    cw = (ConnectionWrapper)Class.forName(connectionWrapperClass).newInstance();
                    // Unlike the statement factories above, init is called inside the try, so
                    // exceptions it throws are caught here as well.
                    cw.init(connection);
            } catch (Exception e) {}
            return cw;
    }
    
    
    
    public  BaseDatabaseMetaData createDatabaseMetaData(BaseConnection connection, ConnectionProperties cProps) {
            BaseDatabaseMetaData dmd = null;
            try {
                    dmd = (BaseDatabaseMetaData)Class.forName(metaDataClass).newInstance();
                    dmd.init(connection, cProps);
            } catch (Exception e) {}
            return dmd;
    }
    
    
    
    public  MetaDataHolder createParameterMetaData(MetaDataSource source) {
            MetaDataHolder th = null;
            try {
                    th = (MetaDataHolder)Class.forName(metaDataHolderClass).newInstance();
                    th.init(source);
            } catch (Exception e) {}
            return th;
    }
    
    public  ExtendedStatement createCallableStatement(BaseConnection connection, String sql, 
                            final int fwResultSetType, final int fwConcurrency,
                            final boolean driverBuilt, ColumnDescriptorList columns,
                            String[] parameterValues) throws SQLException {
            
            ExtendedStatement callableStatement = null;
            try {
                    // protocolVersion is read inside the try, so a null connection raises a
                    // NullPointerException that is caught and leaves the result null. For example,
                    // version 0 loads ExtendedStatement and version 3 loads ExtendedStatementV2.
                    if (connection.protocolVersion == 0)
                            callableStatement = (ExtendedStatement)Class.forName(extendedStatementClass).newInstance();
                    else
                            callableStatement = (ExtendedStatement)Class.forName(altExtendedStatementClass).newInstance();
            } catch (Exception e) {}
            if (callableStatement != null) {
                    callableStatement.init(connection, 
                            sql, 
                            fwResultSetType, fwConcurrency,
                            driverBuilt, 
                            columns,parameterValues);
            }
            return callableStatement;
    }
    
    
    
    public  ExtendedResultSet createCallableResultSet(ExtendedStatement callableStatement, ExtendedOptions options) throws SQLException {
            ExtendedResultSet result = null;
            try {
                    // The same ExtendedResultSet class is loaded whatever the protocol version of
                    // the statement.
                    result = (ExtendedResultSet)Class.forName(extendedResultSetClass).newInstance();
                    result.init(callableStatement, options);
            } catch (Exception e) {}
            return result;
    }
    
    
    
    public  OpenEdgeResultSet createCursorResultSet(Cursor preparedHandle, ColumnDescriptorList columns, FetchOptions options) throws SQLException {
            OpenEdgeResultSet result = null;
            try {
                    // A null preparedHandle or a null connection is caught in the same way and
                    // returns null. Version 0 loads ResultSetImpl and any other version loads
                    // StatementResultSetV2.
                    if (preparedHandle.connection.protocolVersion == 0)
                            result = (OpenEdgeResultSet)Class.forName(statementResultSetClass).newInstance();
                    else
                            result = (OpenEdgeResultSet)Class.forName(altStatementResultSetClass).newInstance();
            } catch (Exception e) {}
            
            if (result != null) {
                    result.init(preparedHandle, columns, options);
            }
            return result;
    }
    
    
    
    public  Cursor createStatement(BaseConnection connection,
                            int fwResultSetType, int fwConcurrency) throws SQLException {
            Cursor cursor = null;
            try {
                    if (connection.protocolVersion == 0)
                            cursor = (Cursor)Class.forName(cursorClass).newInstance();
                    else
                            cursor = (Cursor)Class.forName(altCursorClass).newInstance();
            } catch (Exception e) {}
            
            if (cursor != null) {
                    // This init takes a fourth argument, which this factory always passes as
                    // false.
                    cursor.init(connection, fwResultSetType, fwConcurrency, false);	
            }
            return cursor;
    }

    
    
    /********************************************************************************
     *
     * JDBCX Wrappers
     *
     */
    
    public  CallableStatementWrapper createCallableStatementWrapper(PooledConnectionHandle connectionWrapper, CallableStatement callableStatement) {
            // From here on, each wrapper pairs the PooledConnectionHandle with the object it
            // wraps, and init runs inside the try, so its exceptions are caught.
            CallableStatementWrapper result = null;
            try {
                    result = (CallableStatementWrapper)Class.forName(callableStatementWrapperClass).newInstance();
                    result.init(connectionWrapper, callableStatement);
            } catch (Exception e) {}
            
            return result;
    }
    
    
    
    public  PooledConnectionHandle createConnectionHandle(ConnectionHolder pooledConnection, ErrorFactory errors) {
            PooledConnectionHandle pch = null;
            try {
                    pch = (PooledConnectionHandle)Class.forName(pooledConnectionHandleClass).newInstance();
                    // Nothing here checks that pooledConnection or errors is non-null; both go to
                    // init as given.
                    pch.init(pooledConnection, errors);
            } catch (Exception e) {}
            return pch;
    }
    
    
    
    public  DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(DatabaseMetaData databaseMetaData, PooledConnectionHandle connectionWrapper) {
            DatabaseMetaDataWrapper result = null;
            try {
                    result = (DatabaseMetaDataWrapper)Class.forName(metaDataWrapperClass).newInstance();
                    result.init(databaseMetaData, connectionWrapper);
            } catch (Exception e) {}
            return result;
    }
    
    
    
    public  com.ellefen.jdbcx.openedgebase.ConnectionHolder createPooledConnection(BaseConnection connection) {
            ConnectionHolder result = null;
            try {
                    result = (ConnectionHolder)Class.forName(pooledConnectionClass).newInstance();
                    result.init(connection);
            } catch (Exception e) {}
            return result;
    }
    
    
    
    public  PreparedStatementWrapper createPreparedStatementWrapper(PooledConnectionHandle connectionWrapper, PreparedStatement preparedStatement) {
            PreparedStatementWrapper psw = null;
            try {
                    psw = (PreparedStatementWrapper)Class.forName(preparedStatementWrapperClass).newInstance();
                    psw.init(connectionWrapper, preparedStatement);
            } catch (Exception e) {}
            return psw;
    }
    
    
    
    public  ResultSetWrapper createResultSetWrapper(StatementWrapper statementWrapper, ResultSet resultSet, PooledConnectionHandle connectionWrapper) throws SQLException {
            ResultSetWrapper result = null;
            try {
                    // Both overloads load the same resultSetWrapperClass and differ only in which
                    // init they call: with or without the owning StatementWrapper.
                    result = (ResultSetWrapper)Class.forName(resultSetWrapperClass).newInstance();
                    result.init(statementWrapper, resultSet, connectionWrapper);
            } catch (Exception e) {}
            return result;
    }
    
    
    
    public  ResultSetWrapper createResultSetWrapper(ResultSet rs, PooledConnectionHandle connectionWrapper) throws SQLException {
            ResultSetWrapper rsw = null;
            try {
                    rsw = (ResultSetWrapper)Class.forName(resultSetWrapperClass).newInstance();
                    rsw.init(rs, connectionWrapper);
            } catch (Exception e) {}
            return rsw;
    }
    
    
    
    public  StatementWrapper createStatementWrapper(PooledConnectionHandle connectionWrapper, Statement s) {
            StatementWrapper sw = null;
            try {
                    sw = (StatementWrapper)Class.forName(statementWrapperClass).newInstance();
                    sw.init(connectionWrapper, s);
            } catch (Exception e) {}
            return sw;
    }
    
    
    
    public  ErrorFactory createError(String productName) throws SQLException {
            ErrorFactory error = null;
            try {
                    error = (ErrorFactory)Class.forName(errorClass).newInstance();
            } catch (Exception e) {}
            
            // initialize runs outside the try, so exceptions from it propagate. createMessageError
            // below calls its initialize inside the try, where they are caught.
            if (error != null) {
                    error.initialize(productName);
            }
            return error;
    }
    
    
    
    public  ErrorFactory createMessageError(BaseMessages messages, boolean returnVendorCode) {
            ErrorFactory error = null;
            try {
                    error = (ErrorFactory)Class.forName(errorClass).newInstance();
                    error.initialize(messages, returnVendorCode);
            } catch (Exception e) {}
            return error;
    }
    
    
    
    public  DriverResultSetMetaData createResultSetMetaData(Object source, ErrorFactory errors) {
            DriverResultSetMetaData result = null;
            try {
                    result = (DriverResultSetMetaData)Class.forName(resultSetMetaDataClass).newInstance();
                    // setSource is used here instead of init, and source is passed through without
                    // any type check by this factory.
                    result.setSource(source, errors);
            } catch (Exception e) {}
            return result;
    }

        /**
         * The java.sql.Wrapper answer for a driver object.
         */
        public  WrappedValue wrap(Object value, ErrorFactory errors) {
                // This is the only method in this class that uses new rather than Class.forName,
                // so it never returns null.
                return new WrappedValue(value, errors);
        }

}
