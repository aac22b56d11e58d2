package com.ellefen.jdbc.openedgebase;

/**
 * Has no behavior of its own; it only tags a token as a LIKE escape clause ({escape 'c'}).
 */
public class EscapeLikeNode extends EscapeNode {
    private static String footprint = "$Revision: #1 $";

    /**
     * Only passes the token and factory to EscapeNode.
     */
    public EscapeLikeNode(EscapeToken t, SqlExceptionFactory factory) {
        super(t, factory);
    }
}
