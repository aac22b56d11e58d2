/*
 * Declares factory methods for the driver's JDBC objects: connections, statements, result sets,
 * metadata, the pooled and XA wrappers of the jdbcx layer, error factories and value wrappers.
 * BaseDriver reaches an implementation through DriverUtils.creator, so the concrete classes are
 * chosen by that implementation and not by its callers.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface BaseClassCreator {
	 String footprint = "$Revision: #1 $";
	BaseConnection createConnection();
	com.ellefen.jdbcx.openedgebase.XAConnectionWrapper createXAConnection(
			com.ellefen.jdbcx.openedgebase.ConnectionSource ds, BaseConnection con)
			throws SQLException;
	ScrollableStatement createPreparedStatement(BaseConnection con
			, String sql
			, int resultSetType
			, int resultSetConcurrency) throws SQLException;
	PreparedStatementResultSet createResultSet(ScrollableStatement stmt
			, ExtendedOptions results) throws SQLException;
	ConnectionWrapper createConnectionWrapper(Connection wrappedCon);
	
	/**
	 * BaseDriver.printVersion calls this with null properties and reads only the driver version.
	 */
	BaseDatabaseMetaData createDatabaseMetaData(BaseConnection con
			, ConnectionProperties props) throws SQLException;
	MetaDataHolder createParameterMetaData(MetaDataSource connectionHandler);

	ExtendedStatement createCallableStatement(BaseConnection con
			, String sql
			, int resultSetType
			, int resultSetConcurrency
			, boolean driverBuilt
			, ColumnDescriptorList columns
			, String[] parameterValues) throws SQLException;
	ExtendedResultSet createCallableResultSet(ExtendedStatement stmt
			, ExtendedOptions results) throws SQLException;
	OpenEdgeResultSet createCursorResultSet(Cursor handle
			, ColumnDescriptorList columns, FetchOptions options) throws SQLException;

	DriverResultSetMetaData createResultSetMetaData(Object source, ErrorFactory errors);
	Cursor createStatement(BaseConnection con
			,int resultSetType
			, int resultSetConcurrency) throws SQLException;
	
	com.ellefen.jdbcx.openedgebase.CallableStatementWrapper createCallableStatementWrapper(
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle con
			, CallableStatement stmt);
	com.ellefen.jdbcx.openedgebase.PooledConnectionHandle createConnectionHandle(
			com.ellefen.jdbcx.openedgebase.ConnectionHolder con
			, ErrorFactory errors);
	com.ellefen.jdbcx.openedgebase.DatabaseMetaDataWrapper createDatabaseMetaDataWrapper(
			DatabaseMetaData basemd
			, com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle);
	com.ellefen.jdbcx.openedgebase.ConnectionHolder createPooledConnection(BaseConnection con);
	com.ellefen.jdbcx.openedgebase.PreparedStatementWrapper createPreparedStatementWrapper(
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle parent, PreparedStatement s);
	com.ellefen.jdbcx.openedgebase.ResultSetWrapper createResultSetWrapper(
			com.ellefen.jdbcx.openedgebase.StatementWrapper stmt
			, ResultSet resultSet, com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle) throws SQLException;
	/**
	 * Two overloads: one also takes the StatementWrapper that produced the result set.
	 */
	com.ellefen.jdbcx.openedgebase.ResultSetWrapper createResultSetWrapper(ResultSet rs,
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle)
	throws SQLException ;
	com.ellefen.jdbcx.openedgebase.StatementWrapper createStatementWrapper(
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle,
			Statement stmt);
	/**
	 * BaseDriver builds its base factory here from the driver name and caches it.
	 */
	ErrorFactory createError(String productName) throws SQLException;
	/**
	 * BaseDriver calls this for each factory it hands out, passing the cached factory's messages
	 * and vendor-code flag.
	 */
	ErrorFactory createMessageError(BaseMessages messages
			, boolean returnVendorCode) throws SQLException;
	WrappedValue wrap(Object value, ErrorFactory errors);

	
}
