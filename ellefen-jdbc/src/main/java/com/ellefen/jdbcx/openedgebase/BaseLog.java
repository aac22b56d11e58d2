/*
 * Loads optional spy logging classes by reflection when the class is initialized and offers static
 * helpers that call them. The static block resolves the data-source logger class and its init,
 * println, sqlException and setOptions methods, then picks the pre-JDBC 4.0 or JDBC 4.0 spy
 * connection classes by Java version and resolves their init methods. The helpers create a logger
 * for a data source, print through it, and wrap exceptions, connections and pooled connections;
 * when the logger argument is null the wrapping helpers return their input unchanged. Exceptions
 * from the reflective calls are swallowed rather than passed to callers.
 */
package com.ellefen.jdbcx.openedgebase;

import com.ellefen.jdbc.openedgebase.BaseConnection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.PooledConnection;

class BaseLog
{
  private static final String footprint = "$Revision: #1 $";

  static String dataSourceClassName = "javax.sql.DataSource";
  static String spyLoggerForDataSourceClassName = "com.ellefen.jdbcspyopenedge.SpyLoggerForDataSource";

  static String spyConnectionPre40ClassName = "com.ellefen.jdbcspyopenedge.SpyConnection";
  static String spyPooledConnectionPre40ClassName = "com.ellefen.jdbcspyopenedge.SpyPooledConnection";
  static String spyConnectionJDBC40ClassName = "com.ellefen.jdbcspyopenedge.SpyConnection40";
  static String spyPooledConnectionJDBC40ClassName = "com.ellefen.jdbcspyopenedge.SpyPooledConnection40";
  
  static String spyLoggerClassName = "com.ellefen.jdbcspyopenedge.SpyLogger";
  static String stringClassName = "java.lang.String";
  static String throwableClassName = "java.lang.Throwable";
  static String propertiesClassName = "java.util.Properties";
  static String pooledConnectionClassName = "javax.sql.PooledConnection";
  static String connectionClassName = "java.sql.Connection";

  static String initMethodname = "init";
  static String spyLoggerForDataSourcePrintlnMethodname = "println";
  static String spyLoggerForDataSourceSqlExceptionMethodname = "sqlException";
  static String spyLoggerForDataSourceSetOptionsMethodname = "setOptions";
  
  /**
   * Filled in by the static block; any field reached after a failure there stays null.
   */
  static Class spyPooledConnectionClass = null;
  static Class spyConnectionClass = null;
  static Class spyLoggerForDataSourceClass = null;
  
  static Method spyLoggerForDataSourceInitMethod = null;
  static Method spyLoggerForDataSourcePrintlnMethod = null;
  static Method spyLoggerForDataSourceSQLExceptionMethod = null;
  static Method spyLoggerForDataSourceSetOptionsMethod = null;
  static Method spyConnectionInitMethod = null;
  static Method spyPooledConnectionInitMethod = null;
  
  static {
  
    // Steps run in order and the first exception skips all the rest; the logger class must be
    // loaded first because the pooled connection init lookup uses it as a parameter type.
    try {
    
      spyLoggerForDataSourceClass = Class.forName(spyLoggerForDataSourceClassName);
    
      //init method for spyLoggerForDataSourceClass
      {
        Class dataSourceClass = Class.forName(dataSourceClassName);
        Class[] loggerForDataSourceParameters = new Class[] {dataSourceClass};
        spyLoggerForDataSourceInitMethod = spyLoggerForDataSourceClass.getMethod(initMethodname, 
          loggerForDataSourceParameters);
      }
      
      // println method for spyLoggerForDataSourceClass
      {
        Class stringClass = Class.forName(stringClassName);
        Class[] spyLoggerParameters = new Class[] {stringClass};
        spyLoggerForDataSourcePrintlnMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourcePrintlnMethodname, 
          spyLoggerParameters);
      }        
      
      // sqlException for spyLoggerForDataSourceClass
      {        
        Class throwableClass = Class.forName(throwableClassName);
        Class[] throwableParameters = new Class[] {throwableClass};
        spyLoggerForDataSourceSQLExceptionMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSqlExceptionMethodname, 
          throwableParameters); 
      }

      // setOptions method for spyLoggerForDataSourceClass
      {
        Class propertiesClass = Class.forName(propertiesClassName);
        Class[] setOptionsParameters = new Class[] {propertiesClass};
        spyLoggerForDataSourceSetOptionsMethod = spyLoggerForDataSourceClass.getMethod(spyLoggerForDataSourceSetOptionsMethodname, 
          setOptionsParameters);
      }
			      
      // get appropriate logging classes depending on jdk
      if (com.ellefen.openedgeutil.EnvironmentUtil.getJavaVersion() < 1.6)
      {
        spyConnectionClass = Class.forName(spyConnectionPre40ClassName);
        spyPooledConnectionClass = Class.forName(spyPooledConnectionPre40ClassName);        
      }
      else
      {
        spyConnectionClass = Class.forName(spyConnectionJDBC40ClassName);
        spyPooledConnectionClass = Class.forName(spyPooledConnectionJDBC40ClassName);        
      }   
      
      // init method for spyPooledConnectionClass            
      {  
        Class pooledConnectionClass = Class.forName(pooledConnectionClassName);
                
        // Pooled wrappers are initialized with the data-source logger class, while connection
        // wrappers below take the separate SpyLogger class.
        Class[] spyPooledConnectionInitParameters = new Class[] {pooledConnectionClass, spyLoggerForDataSourceClass};
        spyPooledConnectionInitMethod = spyPooledConnectionClass.getMethod(initMethodname, 
          spyPooledConnectionInitParameters);      
      }      

      // init method for spyConnectionClass            
      {  
        Class connectionClass = Class.forName(connectionClassName);
        
        Class spyLoggerClass = Class.forName(spyLoggerClassName);
         
        
        Class[] spyConnectionInitParameters = new Class[] {connectionClass, spyLoggerClass};
        spyConnectionInitMethod = spyConnectionClass.getMethod(initMethodname, 
          spyConnectionInitParameters);          
      }

    } 
    catch (Exception e) {
      // Only the message is printed to standard output; class loading continues and the helpers
      // later meet the null fields.
      System.out.println(e.getMessage());
    }
  }
  
  /**
   * Creates the logger through its no-argument constructor, passes the data source to init, and
   * applies options only when logOptions is non-empty, parsed by BaseConnection.toProperties. Any
   * exception is ignored: the result is null if creation failed, otherwise the instance even when
   * init or setOptions threw.
   */
  static Object GetSpyLoggerForDataSource(BaseDataSource dataSource,
  String logOptions)
  {
    Object spyLogger = null;
    
    try {
      spyLogger = spyLoggerForDataSourceClass.newInstance();
      Object[] initParameters = new Object[] {dataSource};
      spyLoggerForDataSourceInitMethod.invoke(spyLogger, initParameters);
      if (logOptions != null && logOptions.length() != 0)
      {
        Object[] setOptionsParameters = new Object[] {BaseConnection.toProperties(logOptions)};
        spyLoggerForDataSourceSetOptionsMethod.invoke(spyLogger, setOptionsParameters);
      }
    }
    catch (Exception e) {
    }

    return spyLogger;
  }
  
  /**
   * Does nothing for a null logger; a failing println call is ignored.
   */
  static void Println(Object spyLoggerForDataSource, String message)
  {
    if (spyLoggerForDataSource != null) {
      try  {
        Object[] messageParameter = new Object[] {message};
        spyLoggerForDataSourcePrintlnMethod.invoke(spyLoggerForDataSource, messageParameter);
      }
      catch (Exception e) {
      }
    }
  }


  /**
   * With no logger the original exception comes back; otherwise the result is whatever the
   * logger's sqlException returns, or null if that call throws.
   */
  static SQLException GetSqlException(Object spyLoggerForDataSource, SQLException sqlException)
  {
		if (spyLoggerForDataSource == null) 
		{
			return sqlException;
		}
		
    SQLException sqlExceptionSpyObject = null;

    try {
      Object[] sqlExceptionParameters = new Object[] {sqlException};
      sqlExceptionSpyObject = (SQLException) spyLoggerForDataSourceSQLExceptionMethod.
        invoke(spyLoggerForDataSource, sqlExceptionParameters);
    }
    catch (Exception e) {
    }

    return sqlExceptionSpyObject;
  }

  /**
   * Builds a spy connection with its no-argument constructor and init(connection, logger); if
   * either step throws, null is returned.
   */
  static Connection GetSpyConnection(Connection connection, Object spyLogger)
  {
	if (spyLogger == null) 
	{
		return connection;
	}
	
    Connection spyConnection = null;
    
    try {
      spyConnection = (Connection) spyConnectionClass.newInstance();
      Object[] initParameters = new Object[] {connection, spyLogger};
      spyConnectionInitMethod.invoke(spyConnection, initParameters);
    }
    catch (Exception e) {
    }

    return spyConnection;
  }
  
  /**
   * Same steps as GetSpyConnection, using the pooled wrapper class and its init method.
   */
  static PooledConnection GetSpyPooledConnection(PooledConnection connection, Object spyLogger)
  {
	if (spyLogger == null) 
	{
		return connection;
	}
	
    PooledConnection spyConnection = null;
    
    try {
      spyConnection = (PooledConnection) spyPooledConnectionClass.newInstance();
      Object[] initParameters = new Object[] {connection, spyLogger};
      spyPooledConnectionInitMethod.invoke(spyConnection, initParameters);
    }
    catch (Exception e) {
    }

    return spyConnection;
  }
}
