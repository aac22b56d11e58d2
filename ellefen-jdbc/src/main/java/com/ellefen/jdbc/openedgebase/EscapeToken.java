package com.ellefen.jdbc.openedgebase;

/**
 * A node of the tree ParsedQuery builds for one JDBC escape ({d ...}, {fn ...}, {call ...}, ...):
 * its type (the escape kind for the root, a part code for the parts), the SQL text it covers, its
 * first child and its next sibling.
 *
 * Roots and their children: {d|t|ts 'x'} (8193, 8194, 8196): '{', keyword, literal. {fn name(args)}
 * (8200): '{', "fn", name, args. {oj ...} (8208): '{', "oj", then tables (1024, an alias as child),
 * joins (1035 left outer, 1036 right outer) and ON conditions (1040). {call name(args)} (8209): '{',
 * "call", name, arguments. {?=call name(args)} (8210): '{', '?', '=', "call", name, arguments.
 * {escape 'c'} (8212): '{', "escape", literal. The children of an argument list are the arguments
 * (1024) separated by commas (1019).
 */
public class EscapeToken {
    private static String footprint = "$Revision: #1 $";

    public static final int DATE = 8193;
    public static final int TIME = 8194;
    public static final int TIMESTAMP = 8196;
    public static final int FUNCTION = 8200;
    public static final int OUTER_JOIN = 8208;
    public static final int CALL = 8209;
    public static final int RETURN_CALL = 8210;
    public static final int LIKE_ESCAPE = 8212;

    public static final int PART = 0;
    public static final int COMMA = 1019;
    public static final int ITEM = 1024;
    public static final int ALIAS = 1025;
    public static final int LEFT_OUTER = 1035;
    public static final int RIGHT_OUTER = 1036;
    public static final int CONDITION = 1040;

    /**
     * A root holds an escape kind (8193 and up); a part holds a part code (0 to 1040).
     */
    public int type;

    /**
     * The SQL text of the node.
     */
    public String text;

    private EscapeToken child;
    /**
     * lastChild lets add append without walking the sibling chain; it is meaningful only once
     * child is set.
     */
    private EscapeToken lastChild;
    private EscapeToken sibling;

    public EscapeToken(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Adds node as the last child; returns this node.
     */
    public EscapeToken add(EscapeToken node) {
        // The first child starts the chain and each later one hangs off the previous last child,
        // so children keep the order they were added in.
        if (child == null)
            child = node;
        else
            lastChild.sibling = node;
        lastChild = node;
        // Returning this lets calls chain: root.add(a).add(b) gives root the children a, then b.
        return this;
    }

    public EscapeToken add(int type, String text) {
        // The same as add(node) with a new node of this type and text; it returns this node, not
        // the new one.
        return add(new EscapeToken(type, text));
    }

    public EscapeToken firstChild() {
        return child;
    }

    public EscapeToken nextSibling() {
        return sibling;
    }

    /**
     * The same as nextSibling.
     */
    public EscapeToken next() {
        return sibling;
    }
}
