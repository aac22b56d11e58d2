/*
 * Concrete ResultSetMetaDataBase that adds the JDBC Wrapper methods by delegating to
 * WrapperSupport. unwrap throws an SQLException naming the requested class when WrapperSupport
 * returns null.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

public class ResultSetMetaDataWrapper extends ResultSetMetaDataBase {
    private static String footprint = "$Revision: #1 $";

    public boolean isWrapperFor(Class<?> iface) {
        return WrapperSupport.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        T result = (T) WrapperSupport.unwrap(iface, this);
        if (result == null)
            throw new SQLException("Cannot unwrap object to class " + iface.getCanonicalName());
        return result;
    }

}
