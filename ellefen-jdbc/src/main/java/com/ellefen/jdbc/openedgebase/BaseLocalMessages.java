/*
 * Base-layer message table; adds no members to UtilLocalMessages.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.UtilLocalMessages;

public class BaseLocalMessages
extends UtilLocalMessages {
	 private static String footprint = "$Revision: #1 $";
}
