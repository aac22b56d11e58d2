/*
 * Per-driver URL parser; BaseDriver passes null properties to test recognition only.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

public interface BaseURLParser {
    String footprint = "$Revision: #1 $";
   	public boolean parseUrl(String driver
    		, String urlStr
    		, DriverProperties urlProps) throws SQLException;

}
