package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

public class SqlTextNode extends EscapeColumnList {

public SqlTextNode(EscapeToken node, SqlExceptionFactory factory) {
    super(node, factory);
}

/**
 * For a CALL, the text sits two siblings after the first child, and for other types four. A
 * render error fails the translation.
 */
public final StringBuilder buildText() throws SQLException {
    EscapeToken textNode = node.firstChild();
    if(getType() == EscapeToken.CALL)
        textNode = textNode.nextSibling().nextSibling();
    else
        textNode = textNode.nextSibling().nextSibling().nextSibling().nextSibling();
    return new StringBuilder(options.render(textNode, false, factory));
}

@Override
final void resolveNode() {
    targetNode = node.firstChild();
    // For a RETURN_CALL, the target sits two siblings further along than for other types.
    if(getType() == EscapeToken.RETURN_CALL) {
        targetNode = targetNode.nextSibling();
        targetNode = targetNode.nextSibling();
    }
    targetNode = targetNode.nextSibling();
    targetNode = targetNode.nextSibling();
    targetNode = targetNode.nextSibling();
    targetNode = targetNode.firstChild();
}

private static String footprint = "$Revision: #1 $";
}
