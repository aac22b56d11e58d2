package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientSession;
import com.ellefen.jdbc.openedgebase.BaseColumnInfo;
import com.ellefen.jdbc.openedgebase.BaseImplConnection;
import com.ellefen.openedgeutil.UtilBuffer;
import com.ellefen.openedgeutil.UtilDebug;
import com.ellefen.openedgeutil.UtilException;

/**
 * Column description read from the server. jdbcType holds the server type code until mapJdbcType()
 * derives the JDBC type. precision must already be set before that call, because several display
 * sizes are copied from it.
 */
public class ColumnMetaData
extends BaseColumnInfo
{
  private static String footprint = "$Revision: #4 $";
  public Object sourceRef;
  public int jdbcType;
  public int maxLength;
  public boolean nullable = true;
  public UtilBuffer buffer;

  public ColumnMetaData()
  {
    sourceRef = null;
    buffer = null;

  }
  
  public UtilBuffer getBuffer() throws UtilException
  {
    if (buffer == null) {
      // Created on the first request with size 2097152 (2 * 1024 * 1024) and reused on later
      // calls.
      buffer = new UtilBuffer(2097152);
    }
    return buffer;
  }

  
  public void mapJdbcType(ClientSession clientSession)
  {
    // When standard char types are enabled, nvarchar and nchar report VARCHAR and CHAR instead of
    // NVARCHAR and NCHAR.
    boolean wideTypesEnabled = ((BaseImplConnection)clientSession.getConnection()).jdbcConnection.useStandardCharTypes();
    java.lang.Boolean oldOEBehavior =  clientSession.getConnection().oldBehavior;
    // map the columns here; jdbcType holds the OpenEdge type code
    switch (jdbcType)
    {
    case 12:
      typeName = "varchar";
      setType(java.sql.Types.VARCHAR); 
      signed = false;
      caseSensitive = true;
      searchable = 3;
      break;    
    case -66:
      typeName = "nvarchar";
      if (wideTypesEnabled)
      {
        setType(java.sql.Types.VARCHAR);
      }
      else
      {
        setType(java.sql.Types.NVARCHAR);
      }
      super.displaySize = maxLength;
      precision  = (maxLength);
      caseSensitive = true;
      searchable = 3;
      signed = false;
      break;    
    case 1:
    case 94:
      typeName = "char";
      setType(java.sql.Types.CHAR); 
      signed = false;   
      caseSensitive = true;
      searchable = 3;
      break;    
    case -65:
      typeName = "nchar";
      if (wideTypesEnabled)
      {
        setType(java.sql.Types.CHAR);
      }
      else
      {
        setType(java.sql.Types.NCHAR);
      }
      super.displaySize = maxLength;
      precision  = (maxLength);
      caseSensitive = true;
      searchable = 3;
      signed = false;
      break;    
    case -6:
      typeName = "tinyint";
      setType(java.sql.Types.TINYINT);
      break;
    case 4:
      typeName = "integer";
      setType(java.sql.Types.INTEGER);
      break;
    case 5:
      typeName = "smallint";
      setType(java.sql.Types.SMALLINT);
      break;
    case -8:
      setType(java.sql.Types.BIGINT);
      typeName = "bigint";
      break;
    case 8:
      typeName = "double precision";
      setType(java.sql.Types.DOUBLE);
      break;
    case 2:
      typeName = "numeric";
      setType(java.sql.Types.NUMERIC);
      radix = (10);
      // Two positions beyond the precision: for example, precision 10 gives display size 12.
      super.displaySize = (precision + 2);
      break;
    case 7:
      typeName = "real";
      setType(java.sql.Types.REAL);
      break;
    case 91:
      typeName = "date";
      setType(java.sql.Types.DATE);
      signed = false;
      break;
    case 92:
      typeName = "time";
      // With old behavior the type goes through setType(). Otherwise sqlType is set directly, with
      // radix 12 and scale 3. Precision and display size are 12 either way.
      if (oldOEBehavior)
      {  
        setType(java.sql.Types.TIME);
      }
      else
      {
        super.sqlType = java.sql.Types.TIME;
        radix = (12);
        scale = (3);
      }
      signed = false;
      precision = (12);
      super.displaySize = (12);
      break;
    case 93:
      typeName = "timestamp";
      // Same split as for time. Precision and display size are 23 either way.
      if (oldOEBehavior)
      {
        setType(java.sql.Types.TIMESTAMP);
      }
      else
      {
        super.sqlType = java.sql.Types.TIMESTAMP;
        radix = (13);
        scale = (3);
      }
      signed = false;
      precision = (23);
      super.displaySize = (23);
      break;
    case -2:
      typeName = "binary";
      setType(java.sql.Types.BINARY);
      super.displaySize = precision;    
      // Binary is marked searchable 1 only when old behavior is off.
      if (!oldOEBehavior) searchable = 1;   
      signed = false;
      break;
    case -7:
      typeName = "bit";
      setType(java.sql.Types.BIT);
      radix = (1);
      precision = (1);
      scale = (0);
      signed = false;
      break;
    case -4:
      // Old behavior reports the long types as BLOB and CLOB. Otherwise they are reported as
      // LONGVARBINARY and LONGVARCHAR with searchable 2.
      if (oldOEBehavior)
      {
        typeName = "blob";
        setType(java.sql.Types.BLOB);
      }
      else
      {
        typeName = "lvarbinary";
        setType(java.sql.Types.LONGVARBINARY);
        searchable = 2;
      }
      super.displaySize = precision;
      caseSensitive = false;
      signed = false;
      break;
    case -3:
      typeName = "varbinary";
      setType(java.sql.Types.VARBINARY);
      super.displaySize = precision;    
      signed = false;
      break;
    case -1:
      if (oldOEBehavior)
      {
        typeName = "clob";
        setType(java.sql.Types.CLOB);
      }
      else
      {
        typeName = "lvarchar";
        setType(java.sql.Types.LONGVARCHAR);
        searchable = 2;
      }
      super.displaySize = precision;
      caseSensitive = true;
      signed = false;
      break;
    default:
      // Unknown codes only trip the debug assertion, and the column's fields are left as they
      // were.
      UtilDebug.assertCondition("OpenEdge type " + jdbcType + " not supported.", false);
      break;

    } 

  }  
}
