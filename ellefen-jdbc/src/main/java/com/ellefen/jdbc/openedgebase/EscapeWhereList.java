package com.ellefen.jdbc.openedgebase;

import java.util.ArrayList;

/**
 * An {oj ...} escape read as its tables and its join conditions. The tables are walked with
 * hasNextColumn (or advance) and read with getColumnName/getColumnAlias (or getTableName,
 * getCorrelationName and getJoinType, the join that brought the table in: 1035 left outer, 1036
 * right outer); the conditions with hasNext and getCondition.
 */
public class EscapeWhereList extends EscapeNode {
    private static String footprint = "$Revision: #1 $";

    private final ArrayList<EscapeToken> tables = new ArrayList<EscapeToken>();
    private final ArrayList<Integer> joins = new ArrayList<Integer>();
    private final ArrayList<String> conditions = new ArrayList<String>();
    /**
     * Both cursors start before the first entry. hasNextColumn and hasNext move them before each
     * read, so a getter called before the first move, or after a move returned false, fails in
     * ArrayList.get.
     */
    private int table = -1;
    private int condition = -1;

    public EscapeWhereList(EscapeToken et, SqlExceptionFactory factory) {
        super(et, factory);
        // join holds the last join keyword seen, and each table records the join written before
        // it. For example, "A LEFT OUTER JOIN B" gives the joins 0 and 1035; the first table
        // always gets 0.
        int join = 0;
        // Past '{' and "oj" come the tables, the joins and the conditions in the order written.
        EscapeToken part = et.firstChild().nextSibling().nextSibling();
        for (; part != null; part = part.nextSibling()) {
            if (part.type == EscapeToken.ITEM) {
                tables.add(part);
                joins.add(Integer.valueOf(join));
            } else if (part.type == EscapeToken.LEFT_OUTER || part.type == EscapeToken.RIGHT_OUTER) {
                join = part.type;
            } else if (part.type == EscapeToken.CONDITION) {
                // Only the condition text is kept; parts of any other type are skipped.
                conditions.add(part.text);
            }
        }
    }

    /**
     * Moves to the next table; false after the last.
     */
    public boolean hasNextColumn() {
        // The cursor moves even past the end, so once this returns false it stays false; there is
        // no rewind.
        return ++table < tables.size();
    }

    public boolean advance() {
        return hasNextColumn();
    }

    public String getColumnName() {
        return tables.get(table).text;
    }

    public String getTableName() {
        return getColumnName();
    }

    /**
     * The table's alias, or null.
     */
    public String getColumnAlias() {
        EscapeToken alias = tables.get(table).firstChild();
        return (alias == null) ? null : alias.text;
    }

    public String getCorrelationName() {
        return getColumnAlias();
    }

    public int getJoinType() {
        return joins.get(table).intValue();
    }

    /**
     * Moves to the next join condition; false after the last.
     */
    public boolean hasNext() {
        return ++condition < conditions.size();
    }

    public String getCondition() {
        return conditions.get(condition);
    }

    /**
     * Options of the condition for EscapeTranslator.appendOptions; the conditions of an outer join
     * carry none.
     */
    public int getOptions() {
        // Always 0, so appendOptions receives no options for an outer join.
        return 0;
    }
}
