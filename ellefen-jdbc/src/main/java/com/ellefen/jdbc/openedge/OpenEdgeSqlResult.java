/*
 * Adds no members, so column-list behavior comes unchanged from ColumnDescriptorList.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.ColumnDescriptorList;

public class OpenEdgeSqlResult extends ColumnDescriptorList {
  private static String footprint =
    "$Revision: #1 $";
}
