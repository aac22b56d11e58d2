package com.ellefen.jdbc.base;

import com.ellefen.jdbc.extensions.DDBulkLoad;

import java.sql.SQLException;

/**
 * Driver-internal side of a physical connection, reached by casting a java.sql.Connection:
 * DDBulkLoadFactory uses it to ask the connection for its bulk load object.
 */
public interface BaseConnectionInternal {
    /**
     * Revision marker. As an interface field it is implicitly public, static and final, so every
     * implementing connection inherits it.
     */
    String footprint = "$Revision: #1 $";

    /**
     * Creates the bulk load object of this connection.
     *
     * @return the bulk load object, or null if the connection has none
     * @throws SQLException if the connection does not support bulk load
     */
    DDBulkLoad createBulkLoad() throws SQLException;
}
