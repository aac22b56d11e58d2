package com.ellefen.jdbcspyopenedge;

import com.ellefen.jdbc.openedgebase.ConnectionWrapper;

import java.sql.Connection;

/**
 * A connection of a data source with spyAttributes (BaseLog.GetSpyConnection), or one that a
 * spied pooled connection hands out: a ConnectionWrapper whose calls go through the logging
 * proxy of SpyClassUtility. The statements, metadata and result sets it hands out answer
 * getConnection with this object. Closing it leaves the data source's log open.
 */
public class SpyConnection40 extends ConnectionWrapper {
    private static String footprint = "$Revision: #1 $";

    public SpyConnection40() {
    }

    /**
     * The ConnectionWrapper receives the logging proxy rather than connection itself, so every
     * call made through this wrapper is logged. Passing this lets the objects handed out report
     * this wrapper as their connection.
     */
    public void init(Connection connection, SpyLogger logger) {
        super.init(SpyClassUtility.logConnection(connection, logger, this, false));
    }

    /**
     * The name of the connection in the log, for example "Connection[1]".
     */
    @Override
    public String toString() {
        // String.valueOf returns "null" before init, instead of throwing.
        return String.valueOf(wrapped);
    }
}
