/*
 * Keeps RowData entries in insertion order. getRow takes a 0-based index, which
 * BufferedRowAccessor's currentRow-1 lookup relies on.
 */
package com.ellefen.jdbc.openedgebase;

public class RowBuffer {
    private static String footprint = "$Revision: #1 $";

    com.ellefen.openedgeutil.OpenStreamList rowList = new com.ellefen.openedgeutil.OpenStreamList();

    public void addRow(RowData rowData) {
        rowList.add(rowData);
    }

    public RowData getRow(int rowID) {
        return (RowData) rowList.getItem(rowID);
    }

    public int getRowCount() {
        return rowList.size();
    }
}
