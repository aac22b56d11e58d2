/*
 * Turns one parsed escape token into SQL by dispatching on its type to overridable hooks. The
 * result is kept in the sql and whereClause fields, so translate must run before getSql and
 * getWhereClause, and each call replaces both. All base hooks return null and needsRewrite returns
 * false. Only outer joins build text here: formatColumnList gives the column list and
 * formatWhereClause the joined conditions.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Diagnostics;

import java.sql.SQLException;

public class EscapeTranslator {
    private static String footprint = "$Revision: #1 $";

    protected Request context;
    private String sql;
    private String whereClause;
    
    /**
     * Stored for subclasses; nothing in this class reads it.
     */
    protected ErrorHandler errorHandler; 
    protected SqlExceptionFactory errorFactory;	

    public void reset() { }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setErrorFactory (SqlExceptionFactory factory) {
        errorFactory = factory;
    }

    protected void setContext(Request request)
    {
        this.context = request;
    }

    //
    // The methods that the specific translation should
    // override.
    //

    public String translateCall(EscapeCall call) throws SQLException
    {
        return null;
    }

    public String translateFunctionCall(EscapeFunction function) throws SQLException {
        return null;
    }

    public String translateSimple(EscapeSimple simple) 
    {
        return null;
    }

    public String translateLikeEscape(EscapeLikeNode node) 
    {
        return null;
    }

    public int getPrecedence(int operator) {
        // By default, use parens all the time.
        return 2;
    }

    /**
     * Drains the node's column iterator, so a second call on the same node gets nothing more.
     * Columns (a, no alias) and (b, alias x) give "a, b x", and no columns give "".
     */
    public String formatColumnList(EscapeWhereList node) {
        boolean    first = true;
        StringBuilder  colStr = new StringBuilder("");
        String     name;
        String     alias;
        while (node.hasNextColumn())
        {
            name = node.getColumnName();
            alias = node.getColumnAlias();
            // The variable 'first' is to remove the leading comma.
            if (first) {
                first = false;
            }
            else {
                colStr.append(", ");
            }
            colStr.append(name);
            if (alias != null) {
                colStr.append(" ");
                colStr.append(alias);
            }
        }
        return colStr.toString();
    }

    // does nothing here; subclasses may override it to append the options
    public void appendOptions(StringBuilder sb, int options)
    {
        return;
    }

    /**
     * Each condition gets the appendOptions hook's text added. Every condition after the first is
     * preceded by " ) AND " and counted in nestedLevels. Afterwards, that many " (" are inserted
     * at offset 6, which is the length of "WHERE ". With a null prefix, conditions a, b, c give
     * "WHERE a ) AND b ) AND c". The two inserts then turn that into "WHERE  ( ( a ) AND b ) AND
     * c".
     */
    private final String formatWhereClause(EscapeWhereList node, String prefix)
    {
        boolean  firstClause = true;
        int      nestedLevels = 0;
        StringBuilder    whereClause;

        if (prefix == null) {
            whereClause = new StringBuilder("WHERE ");
            firstClause = true;
        }
        else {
            // With a prefix, even the first condition is preceded by " ) AND " and counted. The
            // parens still go in at offset 6, whatever the prefix length.
            whereClause = new StringBuilder(prefix);
            firstClause = false;
        }
        while (node.hasNext()) {
            StringBuilder condition = new StringBuilder(node.getCondition());
            appendOptions(condition, node.getOptions());
            if (firstClause) {
                firstClause = false;
            }
            else {
                whereClause.append(" ) AND ");
                nestedLevels++;
            }
            whereClause.append(condition.toString());
        }
        // Must insert the necessary grouping parens
        for (; nestedLevels != 0; nestedLevels--) {
            whereClause.insert(6, " (");
        }
        return whereClause.toString();
    }

    public final void translate(EscapeToken et, String prefix) throws SQLException
    {
        int token_type = et.type;

        if (token_type == EscapeToken.DATE || token_type == EscapeToken.TIME || token_type == EscapeToken.TIMESTAMP) {
            sql = translateSimple(new EscapeSimple(et, this.errorFactory));
            whereClause = null;
        }
        else if (token_type == EscapeToken.FUNCTION) {
            sql = translateFunctionCall(new EscapeFunction(et, this.errorFactory));
            whereClause = null;
        }
        else if (token_type == EscapeToken.OUTER_JOIN) {
            // Both strings come from the same EscapeWhereList, so the column list is read before
            // the conditions.
            EscapeWhereList el = new EscapeWhereList(et, this.errorFactory);
            sql = formatColumnList(el);
            whereClause = formatWhereClause(el, prefix);
        }
        else if (token_type == EscapeToken.CALL || token_type == EscapeToken.RETURN_CALL) {
            sql = translateCall(new EscapeCall(et, this.errorFactory));
            whereClause = null;
        }
        else if (token_type == EscapeToken.LIKE_ESCAPE) {
            sql = translateLikeEscape(new EscapeLikeNode(et, this.errorFactory));
            whereClause = null;
        }
        else {
            // An unknown type leaves sql and whereClause as the previous call set them.
            Diagnostics.check("Unknown escape type.", false);
        }
    }

    public final String getSql() {
        return sql;
    }
    
    public final String getWhereClause() {
        return whereClause;
    }

    public boolean needsRewrite()
    {
        return false;
    }
}
