package com.ellefen.jdbc.openedgebase;

/**
 * A {call name(args)} or {?=call name(args)} escape: the procedure name and its argument list.
 */
public class EscapeLiteral extends SqlTextNode {
    private static String footprint = "$Revision: #1 $";

    public EscapeLiteral(EscapeToken et, SqlExceptionFactory factory) {
        super(et, factory);
    }

    /**
     * The procedure name as written, or null when it cannot be rendered.
     */
    public String getProcedureName() {
        StringBuilder name = buildText();
        return (name == null) ? null : name.toString();
    }

    /**
     * The arguments, separated by ", ".
     */
    public String getArgumentList() {
        return toSql();
    }
}
