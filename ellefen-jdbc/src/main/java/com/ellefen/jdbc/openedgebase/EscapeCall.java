package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * A {call name(args)} or {?=call name(args)} escape: the procedure name and its argument list.
 */
public class EscapeCall extends SqlTextNode {
    private static String footprint = "$Revision: #1 $";

    public EscapeCall(EscapeToken et, SqlExceptionFactory factory) {
        super(et, factory);
    }

    /**
     * The procedure name as written.
     */
    public String getProcedureName() throws SQLException {
        // Calls buildText on every call, and its SQLException passes through to the caller.
        return buildText().toString();
    }

    /**
     * The arguments, separated by ", ".
     */
    public String getArgumentList() throws SQLException {
        return toSql();
    }
}
