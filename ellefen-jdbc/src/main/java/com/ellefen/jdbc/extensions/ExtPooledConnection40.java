package com.ellefen.jdbc.extensions;

import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.sql.PooledConnection;

/**
 * Extended pooled connection (JDBC 4.0): NClob and SQLXML objects made by the physical connection
 * without taking a logical connection from the pool.
 */
public interface ExtPooledConnection40 extends PooledConnection {
    /**
     * Revision marker. As an interface field it is implicitly public, static and final, so every
     * implementing pooled connection inherits it.
     */
    String footprint = "$Revision: #1 $";

    /**
     * Creates an NClob through the physical connection.
     */
    NClob createNClob() throws SQLException;

    /**
     * Creates an SQLXML object through the physical connection.
     */
    SQLXML createSQLXML() throws SQLException;
}
