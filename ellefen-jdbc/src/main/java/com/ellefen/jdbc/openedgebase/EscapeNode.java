/*
 * Base for every escape node: it keeps the parsed token, the error factory and a fresh
 * EscapeOptions for subclasses, and reports the token's type.
 */
package com.ellefen.jdbc.openedgebase;

public class EscapeNode {
    private static String footprint = "$Revision: #1 $";

    // The subclasses will access these variables
    SqlExceptionFactory factory;
    EscapeOptions  options;
    EscapeToken    node;

    public EscapeNode(EscapeToken et, SqlExceptionFactory factory) {
        node = et;
        this.factory = factory;
        options = new EscapeOptions();
    }

    public final int getType()
    {
        return node.type;
    }
}
