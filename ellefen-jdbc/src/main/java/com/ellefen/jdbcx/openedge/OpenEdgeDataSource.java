package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.openedge.OpenEdgeDriver;
import com.ellefen.jdbcx.openedgebase.BaseDataSource;

import java.sql.Driver;

/**
 * The OpenEdge data source an application creates and configures with setters (serverName,
 * portNumber, databaseName, user, password, ...). It is a DataSource, a ConnectionPoolDataSource
 * and an XADataSource; its connections go through OpenEdgeDriver.
 */
public class OpenEdgeDataSource extends BaseDataSource {
    private static final long serialVersionUID = 1L;
    private static String footprint = "$Revision: #1 $";

    public OpenEdgeDataSource() {
    }

    /**
     * This driver is created once per data source by BaseDataSource.getDriver, then cached and
     * reused for every later connection.
     */
    @Override
    protected Driver createDriver() {
        return new OpenEdgeDriver();
    }
}
