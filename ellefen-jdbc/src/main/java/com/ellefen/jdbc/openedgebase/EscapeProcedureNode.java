package com.ellefen.jdbc.openedgebase;

/**
 * Has no behavior of its own; it only tags a token as a procedure escape.
 */
public class EscapeProcedureNode extends EscapeNode {
    private static String footprint = "$Revision: #1 $";

    public EscapeProcedureNode(EscapeToken t, SqlExceptionFactory factory) {
        super(t, factory);
    }
}
