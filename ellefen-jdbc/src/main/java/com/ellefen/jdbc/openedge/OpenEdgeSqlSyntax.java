/*
 * Translates JDBC escape syntax into OpenEdge SQL. Procedure calls become CALL name(args), and
 * scalar functions keep their name except for eight ids that get null. Joined tables become an
 * outer(...) list, and no options are appended.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.EscapeFunction;
import com.ellefen.jdbc.openedgebase.EscapeCall;
import com.ellefen.jdbc.openedgebase.EscapeTranslator;
import com.ellefen.jdbc.openedgebase.EscapeWhereList;

import java.sql.SQLException;

public class OpenEdgeSqlSyntax extends EscapeTranslator {
  private static String footprint =
    "$Revision: #1 $";

  /**
   * Package-private, so only classes in this package create it.
   */
  OpenEdgeSqlSyntax()
  {
  }

  @Override
  public int getPrecedence(int code)
  {
    // These six codes get precedence 0; every other code gets 2.
    switch (code) {
    case 8193:
    case 8194:
    case 8196:
    case 8200:
    case 8208:
    case 8212:
      return 0;
    }

    return 2;
  }

  @Override
  public String translateCall(EscapeCall call) throws SQLException {
    return "CALL " + call.getProcedureName() + "(" + call.getArgumentList() + ")";
  }

  @Override
  public String translateFunctionCall(EscapeFunction function) {
    String name = function.getFunctionName();
    switch (function.getFunctionId()) {
    case 14:
    case 26:
    case 37:
    case 60:
    case 61:
    case 65:
    case 66:
    case 67:
      // These function ids get null instead of a name.
      return null;
    }

    // The name is returned with a trailing space.
    return name + " ";
  }

  // Builds OpenEdge's "outer(...)" join syntax from the joined tables
  @Override
  public String formatColumnList(EscapeWhereList tables) {
    StringBuilder builder = new StringBuilder();

    while (tables.advance()) {
      int joinType = tables.getJoinType();
      String table = tables.getTableName();
      String correlationName = tables.getCorrelationName();
      if (correlationName != null) table = table + " " + correlationName;

      // The first table starts the list. Join type 1035 appends the new table, as in "A,
      // outer(B)". Any other type puts the new table in front and wraps the previous list: from
      // "A", adding B gives "B, outer(A)".
      if (builder.length() == 0) {
        builder.append(table);
      }
      else if (joinType == 1035) {
        builder.append(", outer(");
        builder.append(table);
        builder.append(')');
      } else {
        builder.insert(0, ", outer(");
        builder.insert(0, table);
        builder.append(')');
      }
    }
    return builder.toString();
  }

  @Override
  public void appendOptions(StringBuilder builder, int options)
  {
  }
}
