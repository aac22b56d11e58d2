package com.ellefen.jdbc.openedgebase;

/**
 * A table named in a FROM clause: [[catalog.]schema.]table [[AS] alias].
 */
public class TableRef {
    private static String footprint = "$Revision: #1 $";

    private final String qualifiedName;
    private final String catalog;
    private final String schema;
    private final String table;
    private final String alias;

    private TableRef(String qualifiedName, String alias) {
        this.qualifiedName = qualifiedName;
        this.alias = alias;
        // Parts are taken from the right. "c.s.t" gives catalog c, schema s and table t; "t"
        // leaves schema and catalog empty. With more than three parts, the leftmost ones are
        // dropped.
        String[] parts = split(qualifiedName);
        this.table = parts[parts.length - 1];
        this.schema = (parts.length > 1) ? parts[parts.length - 2] : "";
        this.catalog = (parts.length > 2) ? parts[parts.length - 3] : "";
    }

    /**
     * The table reference at the start of text, or null when text does not start with a name.
     */
    static TableRef parse(String text) {
        int end = ParsedQuery.nameEnd(text, 0);
        // end 0 means no name starts at position 0.
        if (end == 0)
            return null;
        String name = text.substring(0, end);
        int i = ParsedQuery.skipSpace(text, end);
        int aliasEnd = ParsedQuery.nameEnd(text, i);
        // The alias is "" when no name follows the table.
        String alias = text.substring(i, aliasEnd);
        // After AS, the next name becomes the alias even if it is a keyword.
        if (alias.equalsIgnoreCase("as")) {
            i = ParsedQuery.skipSpace(text, aliasEnd);
            alias = text.substring(i, ParsedQuery.nameEnd(text, i));
        } else if (isKeyword(alias)) {
            alias = "";
        }
        return new TableRef(name, alias);
    }

    private static boolean isKeyword(String word) {
        String[] words = { "left", "right", "full", "inner", "outer", "cross", "join", "on", "natural", "where" };
        for (int i = 0; i < words.length; i++) {
            if (words[i].equalsIgnoreCase(word))
                return true;
        }
        return false;
    }

    /**
     * The parts of a dotted name, quotes removed.
     */
    private static String[] split(String name) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '"') {
                // Inside quotes a doubled quote stands for one quote, so "a""b" gives a"b. A dot
                // inside quotes stays part of the name.
                if (quoted && i + 1 < name.length() && name.charAt(i + 1) == '"') {
                    part.append('"');
                    i++;
                } else
                    quoted = !quoted;
            } else if (c == '.' && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else
                part.append(c);
        }
        parts.add(part.toString());
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * The table's name as the server keeps it: a quoted name as written, an unquoted one in the
     * case the connection's metadata says the server stores.
     */
    public String getTableName(BaseConnection connection) {
        // Only the last dotted segment decides: "S".t counts as unquoted and has its case changed.
        String last = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
        if (last.startsWith("\"") || connection == null)
            return table;
        try {
            java.sql.DatabaseMetaData md = connection.getMetaData();
            if (md.storesUpperCaseIdentifiers())
                return table.toUpperCase(java.util.Locale.ROOT);
            if (md.storesLowerCaseIdentifiers())
                return table.toLowerCase(java.util.Locale.ROOT);
        } catch (java.sql.SQLException e) {
            // the name as written
        }
        // When the metadata fails or the server keeps mixed case, the name is returned as written,
        // without quotes.
        return table;
    }

    public String getSchema() {
        return schema;
    }

    public String getCatalog() {
        return catalog;
    }

    /**
     * The name as written in the statement.
     */
    public String getQualifiedName() {
        return qualifiedName;
    }

    /**
     * The alias, or "" when there is none.
     */
    public String getAlias() {
        return alias;
    }
}
