package com.ellefen.jdbc.extensions;

import com.ellefen.jdbc.base.BaseConnectionInternal;
import com.ellefen.jdbc.openedgebase.BaseMessages;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates instances of the DDBulkLoad class.  For a description of the Bulk Load and Export features, see
 * DDBulkLoad.
 * 
 * @see DDBulkLoad
 */
public final class DDBulkLoadFactory {


	 /**
	  * Returns a bulk load instance for a connection that supports Bulk Load.
	  * The database is checked by its product name.
	  *
	  * @param con A connection instance that supports Bulk Load.
	  * 
	  * @return A DDBulkLoad instance.
	  * @exception SQLException if the connection is null, closed or does not support Bulk Load
	  */

	public static final DDBulkLoad getInstance(Connection con) throws SQLException  {
		// errcode stays 0 only if every check passes. The first failing check sets its code, and
		// the checks after it are skipped.
		BaseConnectionInternal bcon = null;
		int errcode = 0;
		if (con == null)
			errcode = 6164; // Database connection is NULL
		else if (con.isClosed())
			errcode = 6166; // Database connection is closed.
		else if (!(con instanceof BaseConnectionInternal))
			errcode = 6165;	// This database is not supported 
		else if (!con.getMetaData().getDatabaseProductName().equalsIgnoreCase("Oracle") &&
				!con.getMetaData().getDatabaseProductName().startsWith("DB2") &&
				!con.getMetaData().getDatabaseProductName().endsWith("SQL Server") &&
				!con.getMetaData().getDatabaseProductName().equalsIgnoreCase("Adaptive Server Enterprise") && 
				!con.getMetaData().getDatabaseProductName().startsWith("Informix") && 
				!con.getMetaData().getDatabaseProductName().startsWith("Salesforce") && 
				!con.getMetaData().getDatabaseProductName().startsWith("MySQL") 
				)
			errcode = 6165; // This database is not supported 
		else if ((con.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server")
				&& con.getMetaData().getDatabaseMajorVersion() == 7 ))
			errcode = 6179; // SQL Server 7 is not supported

		// createBulkLoad is attempted only when all checks passed. Otherwise bulkLoad stays null.
		DDBulkLoad bulkLoad = null;
		if (errcode == 0) {
			try {
				bcon =  (BaseConnectionInternal) con;
				bulkLoad = bcon.createBulkLoad();
			} catch  (Throwable e) {
				// Any Throwable from the cast or from createBulkLoad is reported as an unsupported
				// database.
				errcode = 6165;	// This database is not supported 
			}
			
		}
		// A null instance, from a failed check or from createBulkLoad itself, is thrown as an
		// SQLException with SQLState HY000 and the message for errcode.
		if (null == bulkLoad) {
			if (errcode == 0)
				errcode = 6165; // createBulkLoad gave no instance: not supported
			BaseMessages messages = new BaseMessages();
			throw new  SQLException(messages.getMessage(errcode, null, false), "HY000");
		}
		return  bulkLoad;
		
	}

}
