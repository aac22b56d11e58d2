package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.ConnectionProperties;

/**
 * What an OpenEdge server reported at login: product name, version string and the major and
 * minor version numbers parsed from it.
 */
public class OpenEdgeServerInfo extends ConnectionProperties {
    private static String footprint = "$Revision: #1 $";

    private static final long serialVersionUID = 1L;

    /**
     * Declares no state of its own besides the static revision string; everything it carries is
     * inherited from ConnectionProperties.
     */
    public OpenEdgeServerInfo() {
    }
}
