/*
 * Builds one ColumnMeta per statement parameter for sending to the server. The bound input and
 * output values come from a MetaDataSource, and the server's description of each parameter comes
 * from a ClientProtocol cursor. The result array is in parameter order. Its entries carry the
 * error factory and handler passed in, so each parameter can report its own errors.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientProtocol;
import com.ellefen.jdbc.openedgebase.ErrorHandler;
import com.ellefen.jdbc.openedgebase.ErrorFactory;
import com.ellefen.jdbc.openedgebase.MetaDataSource;
import com.ellefen.jdbc.openedgebase.ParameterValue;

import java.sql.SQLException;

public class ColumnMeta
{
  private static String footprint = "$Revision: #1 $";
  ErrorFactory factory;
  ErrorHandler errorHandler;
  public ParameterValue inValue;
  public ParameterValue outValue;
  public boolean hasIn;
  /**
   * hasIn and hasOut are true exactly when the matching value was bound; both true means the
   * parameter was bound in both directions.
   */
  public boolean hasOut;
  /**
   * fromDescriptors never sets this, so it stays false for every built entry.
   */
  public boolean nullable = false;

  public int dataType;
  public int mode;
  public int precision;
  public int scale;
  public int length;
  public int flags;
  public int offset;

  // statementMode and serverVersion are not used here
  public static ColumnMeta[] fromDescriptors(
    MetaDataSource values, 
    ClientProtocol cursor, 
    int statementMode, 
    int serverVersion, 
    ErrorFactory exceptionFactory, 
    ErrorHandler errorHandler)
    throws SQLException
  {
    // An empty MetaDataSource yields an empty array and no cursor calls.
    int count = values.size();
    ColumnMeta[] result = new ColumnMeta[count];

    for (int index = 0; index < count; index++) {
      ColumnMeta meta = new ColumnMeta();

      result[index] = meta;

      // Values are looked up with a 1-based index, where the second argument 1 fills inValue and 2
      // fills outValue. The cursor calls below take the 0-based index.
      meta.inValue = values.getParameterValue(index + 1, 1);
      meta.outValue = values.getParameterValue(index + 1, 2);

      meta.hasIn = (meta.inValue != null);
      meta.hasOut = (meta.outValue != null);

      meta.mode = cursor.getParameterType(index);
      meta.length = cursor.getPrecision(index);
      meta.flags = cursor.getScale(index);
      // bit 2 of the offset tells the server that the parameter is registered for output
      meta.offset = cursor.getParameterNullable(index) | (meta.hasOut ? 2 : 0);
      meta.factory = exceptionFactory;
      meta.errorHandler = errorHandler;

      // The input value wins when both are bound. If neither is bound, dataType, precision and
      // scale keep their default 0. Scale here only flags the value: -1 when the bound value is
      // null, 0 otherwise.
      if (meta.hasIn) {
        meta.dataType = meta.inValue.type;
        meta.precision = meta.inValue.getPrecision();
        meta.scale = (meta.inValue.isNull() ? -1 : 0);
      } else if (meta.hasOut) {
        meta.dataType = meta.outValue.type;
        meta.precision = meta.outValue.getPrecision();
        meta.scale = (meta.outValue.isNull() ? -1 : 0);
      }
    }

    return result;
  }
}
