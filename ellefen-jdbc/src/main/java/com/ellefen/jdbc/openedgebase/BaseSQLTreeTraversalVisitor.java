/*
 * Visitor called with one EscapeToken and an int, returning a boolean.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

public interface BaseSQLTreeTraversalVisitor {
	 String footprint = "$Revision: #1 $";
  public boolean visit(EscapeToken element, int param) throws SQLException;
}
