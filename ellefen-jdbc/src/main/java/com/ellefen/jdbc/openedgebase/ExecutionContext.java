package com.ellefen.jdbc.openedgebase;

/**
 * What a statement hands its Request when it resets it for another execution: the SQL that will
 * run next and the request type. Request.reset takes both over.
 */
public class ExecutionContext {
    private static String footprint = "$Revision: #1 $";

    /**
     * Both values are fixed when the context is made; another execution needs a new context.
     */
    final ParsedQuery query;
    final int requestType;

    public ExecutionContext(ParsedQuery query, int requestType) {
        this.query = query;
        this.requestType = requestType;
    }
}
