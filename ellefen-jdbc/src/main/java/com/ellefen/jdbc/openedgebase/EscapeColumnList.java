package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

class EscapeColumnList extends EscapeNode {
    private static String footprint = "$Revision: #1 $";
    EscapeToken head;
    // The first column token, as resolveNode finds it.
    EscapeToken targetNode;

    public EscapeColumnList(EscapeToken t, SqlExceptionFactory factory) {
        super(t, factory);
        initialize();
    }

    public final String toSql() throws SQLException
    {	StringBuilder  ret = new StringBuilder();
        // ITEM tokens become formatted columns and a COMMA token becomes a comma; all other
        // tokens are dropped.
        for (EscapeToken et = head; et != null; et = et.next()) {
            if (et.type == EscapeToken.ITEM)
                ret.append(formatColumn(et));
            else if (et.type == EscapeToken.COMMA)
                ret.append(", ");
        }
        return ret.toString();
    }

    void initialize() {
        resolveNode();
        head = targetNode;
    }

    /**
     * Finds the first column: the first child of the token, unless a subclass says otherwise.
     */
    void resolveNode() {
        targetNode = node.firstChild();
    }

    private final String formatColumn(EscapeToken et) throws SQLException
    {
        // A formatting error fails the translation.
        return options.formatNode(et, false, factory);
    } 
}
