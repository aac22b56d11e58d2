package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.BaseURLParserConnectDrivers;

/**
 * URL parser of the OpenEdge driver:
 * {@code jdbc:ellefen:openedge://host:port[;name=value]...}, for example
 * {@code jdbc:ellefen:openedge://127.0.0.1:5162;databaseName=sports}.
 */
public class OpenEdgeURLParser extends BaseURLParserConnectDrivers {
    private static String footprint = "$Revision: #1 $";

    @Override
    protected String getSubProtocol(String driver) {
        return "openedge";
    }
}
