package com.ellefen.jdbc.extensions;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Provides methods to perform bulk data loads into and export data from tables.
 * An instance of DDBulkLoad is created using <code>DDBulkLoadFactory.getInstance()</code>.
 * 
 * @see com.ellefen.jdbc.extensions.DDBulkLoadFactory
 */

public interface DDBulkLoad {

    /**
     * 
     * Closes a bulk load instance.
     */
    
	public void close();
    
    /**
     * Retrieves the bulk load timeout.
     * 
     * @return The bulk load timeout.
     * @exception SQLException
     */
	public long getTimeout() throws SQLException;
	
    /**
     * Sets the timeout for a bulk load or export.
     *
     * @param timeout The bulk load timeout.
     * @exception SQLException
     */
	
	public void setTimeout(long timeout) throws SQLException;
	
    /**
     * Retrieves the name of the target table.
     * 
     * @return The target table name.
     * @exception SQLException
     */
    
	public String getTableName() throws SQLException;
    
	/**
	 * Sets the name of the target table.
	 * 
	 * @param tableName The target table name.
	 * @exception SQLException
	 */
	
	public void setTableName(String tableName) throws SQLException;
	
	 /**
     * Retrieves the character threshold value.   
     * 
     * @return The character threshold value.
     * @exception SQLException
     */

    public long getCharacterThreshold() throws SQLException;
    
    /**
     * Sets the character threshold value.
     * 
     * @param characterThreshold The maximum character length.
     * @exception SQLException
    */

    public void setCharacterThreshold(long characterThreshold) throws SQLException;

    /**
     * Retrieves the binary threshold value.
     * 
     * @return Returns the binary threshold.
     * @exception SQLException
     */

    public long getBinaryThreshold() throws SQLException;
    
    /**
        * Sets the binary threshold value.
        * 
        * @param binaryThreshold The maximum binary length.
        * @exception SQLException
        */	
    public void setBinaryThreshold(long binaryThreshold) throws SQLException;
    
    /**
     * Retrieves the maximum number of data errors on a data load or 
     * export before the operation is halted.   
     * 
     * @return Retrieves the maximum error tolerance.
     * @exception SQLException
     */

    public long getErrorTolerance() throws SQLException;
    
    /**
        * Sets the maximum number of data errors
        * allowed for a data load or export before the
        * operation is halted.
        * 
        * @param errorTolerance The maximum error tolerance.
        * @exception SQLException
        */
	public void setErrorTolerance(long errorTolerance) throws SQLException;
	
    /**
     * Retrieves the maximum number of data warnings
     * allowed for a data load or export before the operation
     * is halted.
     * 
     * @return The maximum warning tolerance.
     * @exception SQLException
     */

    public long getWarningTolerance() throws SQLException;

    /**
        * Sets the maximum number of data warnings
        * allowed for a data load or export before the 
        * operation is halted.
        * 
        * @param warningTolerance The maximum warning tolerance.
        * @exception SQLException
        */
    public void setWarningTolerance(long warningTolerance) throws SQLException;
    
    /**
     * Retrieves the code page value used for an export or bulk load.
     * 
     * @return The code page used for an export or bulk load.
     * @exception SQLException
     */

    public String getCodePage() throws SQLException;
    
    /**
        * Sets the code page value used for an export 
        * or bulk load.
        * 
        * @param codePage Code Page.
        * @exception SQLException
        */
    public void setCodePage(String codePage) throws SQLException;

    /**
     * Retrieves the read buffer size used in bulk load processing.
     * 
     * @return The length of the read buffer.
     */
    
    public long getReadBufferSize() throws SQLException;

    /**
        * Sets the read buffer size used in bulk load processing.
        * 
        * @param readBufferSize Length of read buffer.
        */
    
    public void setReadBufferSize(long readBufferSize) throws SQLException;

    /**
        * Retrieves the number of rows sent in each batch
        * in bulk load.
     * @return The batch size.
        */
    
    public long getBatchSize() throws SQLException;
    
    /**
        * Sets the number of rows sent in each batch.
        * 
        * @param batchSize Batch size.
     */
    
    public void setBatchSize(long batchSize) throws SQLException;

    /**
     * Retrieves the record position a data load or export starts from.
     * 
     * @return The start record position.
     */
    
    public long getStartPosition() throws SQLException;
    
    /**
        * Sets the record position a data load or export starts from.
        * 
        * @param startPosition Start record position.
     */
    
    public void setStartPosition(long startPosition) throws SQLException;

    /**
     * Retrieves the number of records to load or export.
     * 
     * @return The number of rows to load or export.
     */
    
    public long getNumRows() throws SQLException;
    
    /**
        * Sets the number of records to load or export.
        * 
        * @param numRows Number of rows to process.
        */
    
    public void setNumRows(long numRows) throws SQLException;

    /**
        * Retrieves the log file path name.
     * 
     * @return Log file path name.
     * @exception SQLException
     */

    
    public String getLogFile() throws SQLException;
    
    /**
        * Sets the log file path name.
        * 
        * @param logFile The log file path name.
        * @exception SQLException
        */
    
    
    public void setLogFile(String logFile) throws SQLException;

    /**
      * Retrieves the file name where rejected rows are written.
      * 
      * @return The discard file name.
      */
    public String getDiscardFile() throws SQLException;
    
    /**
        * Sets the file name where rejected rows
        * are written.
        * 
        * @param discardFile Name of the discard file.
     * @exception SQLException
        */
    
    public void setDiscardFile(String discardFile) throws SQLException;
    
    /**
     * Retrieves the path of the config file.
     * 
     * @return The location of the config file.
     * @exception SQLException
     */

    
    public String getConfigFile() throws SQLException;
    
    /**
        * Sets the location of the config file.
        *  
        * @param configFile The config file.
        * @exception SQLException
        */
    
    public void setConfigFile(String configFile) throws SQLException;
    
    /**
     * Retrieves the bulk load properties.
     * 
     * @return Bulk load properties
     * @exception SQLException
     */
    
    public Properties getProperties() throws SQLException;
    
    /**
     * Sets the bulk load properties.
     * 
     * @param props Bulk load properties
     * @exception SQLException
     */

    
    public void setProperties(Properties props) throws SQLException;

    /**
        * Performs a bulk load from a file.
        *  
        * @param data Name of the source file.
        * @return The number of rows processed
        * @exception SQLException
     */
    
    public long load(String data) throws SQLException;
    
    /**
        * Performs a bulk load from a ResultSet.   The ResultSet contains rows to be loaded
        * into the table.
        * 
        * @param data The source result set.
        * @return The number of rows processed
        * @exception SQLException
     */
    
    
    public long load(ResultSet data) throws SQLException;
    
    /**
        * Performs a bulk load from a file.
        * 
        * @param data The source file.
        * @return The number of rows processed
        * @exception SQLException
     */
    
    public long load(File data) throws SQLException;
    
    /**
        * Exports data to the named file.
        * 
     * @param fileName Name of the file.
     * @return The number of rows exported
        * @exception SQLException
     */
    
    
    public long export(String fileName) throws SQLException;
    
    /**
        * Exports data to the given file.
        * 
        * @param fileName The file.
        * @return The number of rows exported
        * @exception SQLException
     */
    
    public long export(File fileName) throws SQLException;

    /**
        * Exports a ResultSet to a file.
        *  
        * @param rs Source result set object
        * @param f The file.
        * @return The number of rows exported
        * @exception SQLException
     */

    public long export(ResultSet rs, File f) throws SQLException;

    /**
     * Validates the target table against the file to be loaded.
     * 
     * @return Table and File metadata.
     * @exception SQLException
     */

    public Properties validateTableFromFile() throws SQLException;
    
 	/**
	 * Retrieves the first warning of the current Bulk operation
	 * 
	 * @return The first warning of the current Bulk operation
	 * @exception SQLException
	 */
	public SQLWarning getWarnings() throws SQLException;
    
    /**
     * Clears all warnings reported on the DDBulkLoad instance.
     *
     * @exception SQLException
     */

    public void clearWarnings() throws SQLException;
}
