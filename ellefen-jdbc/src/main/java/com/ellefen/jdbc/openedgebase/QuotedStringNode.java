/*
 * Takes the text of the escape token's third child and drops its first and last characters,
 * keeping the literal without its quotes.
 */
package com.ellefen.jdbc.openedgebase;

public class QuotedStringNode extends EscapeNode {

public QuotedStringNode(EscapeToken node, SqlExceptionFactory factory) {
    super(node, factory);
    literal = node.firstChild().nextSibling().nextSibling().text;
    stripQuotes();
}

public final void stripQuotes() {
    literal = literal.substring(1, literal.length() - 1);
}

private static String footprint = "$Revision: #1 $";
private String literal = "";
}
