package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

public class SqlTextNode extends EscapeColumnList {

public SqlTextNode(EscapeToken node, SqlExceptionFactory errorHandler) {
    super(node, errorHandler);
}

/**
 * For type 8209, the text sits two siblings after the first child, and for other types four. A
 * render error fails the translation.
 */
public final StringBuilder buildText() throws SQLException {
    EscapeToken textNode = node.firstChild();
    if(getType() == 8209)
        textNode = textNode.nextSibling().nextSibling();
    else
        textNode = textNode.nextSibling().nextSibling().nextSibling().nextSibling();
    return new StringBuilder(options.render(textNode, false, factory));
}

@Override
final void resolveNode() {
    targetNode = node.firstChild();
    // For type 8210, the target sits two siblings further along than for other types.
    if(getType() == 8210) {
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
