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
	com.ellefen.jdbcx.openedgebase.XAConnectionWrapper createPooledConnection(
			com.ellefen.jdbcx.openedgebase.ConnectionSource ds, BaseConnection con)
			throws SQLException;
	ScrollableStatement createStatement(BaseConnection con
			, String sql
			, int resultSetType
			, int resultSetConcurrency) throws SQLException;
	PreparedStatementResultSet createResultSet(ScrollableStatement stmt
			, ExtendedOptions results) throws SQLException;
	ConnectionWrapper createConnectionWrapper(Connection wrappedCon);
	
	BaseDatabaseMetaData createDatabaseMetaData(BaseConnection con
			, ConnectionProperties props) throws SQLException;
	MetaDataHolder createTypeHandler(MetaDataSource connectionHandler);

	ExtendedStatement createCallableStatement(BaseConnection con
			, String sql
			, int resultSetType
			, int resultSetConcurrency
			, boolean holdability
			, ColumnDescriptorList props
			, String[] columnNames) throws SQLException;
	ExtendedResultSet createCallableResultSet(ExtendedStatement stmt
			, ExtendedOptions results) throws SQLException;
	OpenEdgeResultSet createPreparedStatement(Cursor handle
			, ColumnDescriptorList props, FetchOptions options) throws SQLException;

	DriverResultSetMetaData createResultSetMetaData(Object source, ErrorFactory errors);
	Cursor createPreparedHandle(BaseConnection con
			,int resultSetType
			, int resultSetConcurrency) throws SQLException;
	
	com.ellefen.jdbcx.openedgebase.CallableStatementWrapper createCallableHelper(
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle con
			, CallableStatement stmt);
	com.ellefen.jdbcx.openedgebase.PooledConnectionHandle createDriverHelper(
			com.ellefen.jdbcx.openedgebase.ConnectionHolder con
			, ErrorFactory errors);
	com.ellefen.jdbcx.openedgebase.DatabaseMetaDataWrapper createMetaDataHelper(
			DatabaseMetaData basemd
			, com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle);
	com.ellefen.jdbcx.openedgebase.ConnectionHolder createSQLHelper(BaseConnection con);
	com.ellefen.jdbcx.openedgebase.PreparedStatementWrapper createStatementHelper(
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle parent, PreparedStatement s);
	com.ellefen.jdbcx.openedgebase.ResultSetWrapper createResultSetHelper(
			com.ellefen.jdbcx.openedgebase.StatementWrapper stmt
			, ResultSet resultSet, com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle) throws SQLException;
	com.ellefen.jdbcx.openedgebase.ResultSetWrapper createResultSetWrapper(ResultSet rs,
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle)
	throws SQLException ;
	com.ellefen.jdbcx.openedgebase.StatementWrapper createStatementWrapper(
			com.ellefen.jdbcx.openedgebase.PooledConnectionHandle handle,
			Statement stmt);
	ErrorFactory createError(String productName) throws SQLException;
	ErrorFactory createMessageError(BaseMessages messages
			, boolean returnVendorCode) throws SQLException;
	WrappedValue wrap(Object value, ErrorFactory errors);

	
}
