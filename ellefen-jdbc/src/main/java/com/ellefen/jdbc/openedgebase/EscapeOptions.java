package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * Turns a node of an escape tree back into SQL text.
 */
public class EscapeOptions {
    private static String footprint = "$Revision: #1 $";

    /**
     * The SQL text of node; trimmed when trim is set. Nested escapes in it are translated already.
     */
    public String render(EscapeToken node, boolean trim, SqlExceptionFactory factory) throws SQLException {
        // A null node or null text raises error 6002 with the argument "escape".
        if (node == null || node.text == null)
            throw factory.createError(6002, new String[] { "escape" });
        return trim ? node.text.trim() : node.text;
    }

    /**
     * The same as render.
     */
    public String formatNode(EscapeToken node, boolean trim, SqlExceptionFactory factory) throws SQLException {
        // EscapeColumnList calls this with trim false, so column text keeps its spaces.
        return render(node, trim, factory);
    }
}
