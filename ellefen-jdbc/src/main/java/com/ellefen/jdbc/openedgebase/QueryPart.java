package com.ellefen.jdbc.openedgebase;

/**
 * One entry of a SELECT's select list: its expression (without an alias) and whether it is a
 * plain column name, a table's wildcard (t.*) or the wildcard (*).
 */
public class QueryPart {
    private static String footprint = "$Revision: #1 $";

    private final String text;
    private final boolean columnName;

    QueryPart(String entry) {
        // An alias follows the expression, with or without AS.
        String expression = entry;
        // end > 0 only when the entry starts with a name; for example, an expression such as "f(x)
        // y" keeps its whole text.
        int end = ParsedQuery.nameEnd(entry, 0);
        if (end > 0) {
            int next = ParsedQuery.skipSpace(entry, end);
            // Whitespace must separate the name from the alias: "t.c AS x" and "t.c x" both become
            // "t.c".
            if (next < entry.length() && next > end) {
                int word = ParsedQuery.nameEnd(entry, next);
                String after = entry.substring(next, word);
                if (after.equalsIgnoreCase("as"))
                    word = ParsedQuery.nameEnd(entry, ParsedQuery.skipSpace(entry, word));
                // The alias has to be the entry's last word; "a b c" stays whole.
                if (word > next && ParsedQuery.skipSpace(entry, word) == entry.length())
                    expression = entry.substring(0, end);
            }
        }
        this.text = expression.trim();
        int nameEnd = ParsedQuery.nameEnd(text, 0);
        // A name ending in "." is excluded, so a trailing "t." does not count as a column.
        this.columnName = nameEnd > 0 && nameEnd == text.length() && !text.endsWith(".");
    }

    public String getText() {
        return text;
    }

    /**
     * A column, possibly qualified by its table.
     */
    public boolean isColumnName() {
        return columnName;
    }

    public boolean isQualifiedWildcard() {
        // More than two characters keeps ".*" alone from counting as a table's wildcard.
        return text.length() > 2 && text.endsWith(".*");
    }

    public boolean isWildcard() {
        return text.equals("*");
    }
}
