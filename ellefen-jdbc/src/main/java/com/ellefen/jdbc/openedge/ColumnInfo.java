package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientConnection;
import com.ellefen.jdbc.openedgebase.ColumnDescriptor;
import com.ellefen.openedgeutil.Diagnostics;
import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * Column description that also carries the fetched value: buffer holds the decoded value (null
 * means SQL NULL) and lobBuffer holds LOB bytes once read.
 */
public class ColumnInfo extends ColumnDescriptor {
  private static String footprint =
    "$Revision: #1 $";
  public Object buffer;
  public int sqlType;
  public int precision;
  public boolean nullable = true;
  public ChunkedByteBuffer lobBuffer;

  public ColumnInfo() {
    this.buffer = null;
    this.lobBuffer = null;
  }

  /**
   * Creates the LOB buffer lazily with a 2097152-byte (2 MiB) chunk size; callers that hand
   * lobBuffer to a holder set it back to null so the next row gets a fresh buffer.
   */
  public ChunkedByteBuffer getBuffer() throws OpenEdgeException {
    if (this.lobBuffer == null)
      this.lobBuffer = new ChunkedByteBuffer(2097152);

    return this.lobBuffer;
  }

  /**
   * Fills the JDBC-facing description from sqlType; the precision field must already be set,
   * because the national character cases copy it into displaySize and columnSize.
   */
  public void mapType(ClientConnection clientConnection) {
    // When the connection maps national types to plain character types, nvarchar and nchar report
    // VARCHAR and CHAR instead of NVARCHAR and NCHAR.
    boolean useCharTypes = clientConnection
      .getConnection().clientConnection.useCharForNationalTypes();
    // The oldOEBehavior connection property keeps the older type reports for time, timestamp,
    // binary and the long types.
    boolean oldOEBehavior = clientConnection.getConnection().oldBehavior;
    // The JDBC precision and nullability start from what the server reported; the cases below
    // replace the precision where the type fixes it.
    this.columnSize = this.precision;
    this.nullability = this.nullable ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;

    switch (this.sqlType) {
    case -66:
      this.typeName = "nvarchar";
      if (useCharTypes)
        setJdbcType(Types.VARCHAR);
      else
        setJdbcType(Types.NVARCHAR);
      this.displaySize = this.precision;
      this.columnSize = this.precision;
      this.caseSensitive = true;
      this.searchable = 3;
      this.signed = false;
      break;
    case -65:
      this.typeName = "nchar";
      if (useCharTypes)
        setJdbcType(Types.CHAR);
      else
        setJdbcType(Types.NCHAR);
      this.displaySize = this.precision;
      this.columnSize = this.precision;
      this.caseSensitive = true;
      this.searchable = 3;
      this.signed = false;
      break;
    case -8:
      setJdbcType(Types.BIGINT);
      this.typeName = "bigint";
      break;
    case -7:
      this.typeName = "bit";
      setJdbcType(Types.BIT);
      this.valueType = 9;
      this.columnSize = 1;
      this.scale = 0;
      this.signed = false;
      break;
    case -6:
      this.typeName = "tinyint";
      setJdbcType(Types.TINYINT);
      break;
    case -4:
      this.typeName = "blob";
      setJdbcType(Types.BLOB);
      // Old behavior reports the long types as blob and clob. Otherwise they are reported as
      // LONGVARBINARY and LONGVARCHAR with searchable 2.
      if (!oldOEBehavior) {
        this.typeName = "lvarbinary";
        setJdbcType(Types.LONGVARBINARY);
        this.searchable = 2;
      }
      // LOB and binary types reuse columnSize as display size, so columnSize must be set before
      // mapType runs.
      this.displaySize = this.columnSize;
      this.caseSensitive = false;
      this.signed = false;
      break;
    case -3:
      this.typeName = "varbinary";
      setJdbcType(Types.VARBINARY);
      this.displaySize = this.columnSize;
      this.signed = false;
      break;
    case -2:
      this.typeName = "binary";
      setJdbcType(Types.BINARY);
      this.displaySize = this.columnSize;
      // Binary is marked searchable 1 only when old behavior is off.
      if (!oldOEBehavior)
        this.searchable = 1;
      this.signed = false;
      break;
    case -1:
      this.typeName = "clob";
      setJdbcType(Types.CLOB);
      if (!oldOEBehavior) {
        this.typeName = "lvarchar";
        setJdbcType(Types.LONGVARCHAR);
        this.searchable = 2;
      }
      this.displaySize = this.columnSize;
      this.caseSensitive = true;
      this.signed = false;
      break;
    case 1:
    // 94 is treated exactly like 1 and maps to char.
    case 94:
      this.typeName = "char";
      setJdbcType(Types.CHAR);
      this.signed = false;
      this.caseSensitive = true;
      this.searchable = 3;
      break;
    case 2:
      this.typeName = "numeric";
      setJdbcType(Types.NUMERIC);
      this.valueType = 10;
      // Two extra characters of display width on top of columnSize, for example columnSize 10
      // gives displaySize 12.
      this.displaySize = (this.columnSize + 2);
      break;
    case 4:
      this.typeName = "integer";
      setJdbcType(Types.INTEGER);
      break;
    case 5:
      this.typeName = "smallint";
      setJdbcType(Types.SMALLINT);
      break;
    case 7:
      this.typeName = "real";
      setJdbcType(Types.REAL);
      break;
    case 8:
      this.typeName = "double precision";
      setJdbcType(Types.DOUBLE);
      break;
    case 12:
      this.typeName = "varchar";
      setJdbcType(Types.VARCHAR);
      this.signed = false;
      this.caseSensitive = true;
      this.searchable = 3;
      break;
    case 91:
      this.typeName = "date";
      setJdbcType(Types.DATE);
      this.signed = false;
      break;
    case 92:
      this.typeName = "time";
      setJdbcType(Types.TIME);
      // Without old behavior time and timestamp report scale 3 (milliseconds).
      if (!oldOEBehavior)
        this.scale = 3;
      this.signed = false;
      // Fixed widths: 12 characters for time and 23 for timestamp, whatever the column reported.
      this.displaySize = 12;
      this.columnSize = 12;
      break;
    case 93:
      this.typeName = "timestamp";
      setJdbcType(Types.TIMESTAMP);
      if (!oldOEBehavior)
        this.scale = 3;
      this.signed = false;
      this.displaySize = 23;
      this.columnSize = 23;
      break;
    default:
      // An unknown type only fails the assertion; the type name and JDBC type keep whatever values
      // they had before.
      Diagnostics.check("OpenEdge type " + this.sqlType + " not supported.", false);
    }
  }
}
