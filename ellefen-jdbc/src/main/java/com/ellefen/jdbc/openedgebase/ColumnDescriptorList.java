package com.ellefen.jdbc.openedgebase;

import java.util.ArrayList;

/**
 * The ordered columns of a result (or the parameters of a statement), numbered from 1.
 */
public class ColumnDescriptorList {
    private static String footprint = "$Revision: #1 $";

    private final ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

    /** The number of columns at the end that the driver reads but the application does not see. */
    public int hiddenColumns;

    public ColumnDescriptorList() {
    }

    /** Adds a column after the last one. */
    public void addColumn(ColumnDescriptor column) {
        columns.add(column);
    }

    /** Column index (1-based). */
    public ColumnDescriptor getColumn(int index) {
        // Hidden columns are reachable here too. An index outside 1..size throws
        // IndexOutOfBoundsException.
        return columns.get(index - 1);
    }

    /**
     * The number of columns. The argument names which columns to count (0 all, 1 those shown to
     * the application): an updatable result reads the row id as a hidden last column.
     */
    public int getColumnCount(int which) {
        // Any which other than 0 counts the shown columns: 5 columns with 1 hidden give 4.
        return (which == 0) ? columns.size() : columns.size() - hiddenColumns;
    }

    /**
     * The 1-based index of the first column whose label, or else whose name, equals name (case
     * ignored) among those the application sees; 0 when there is none.
     */
    public int indexOf(String name) {
        if (name == null)
            return 0;
        // All labels are tried before any name, so a later column's label wins over an earlier
        // column's name. Hidden columns are never matched.
        for (int i = 0; i < getColumnCount(1); i++) {
            // A null label or name never matches.
            if (name.equalsIgnoreCase(columns.get(i).label))
                return i + 1;
        }
        for (int i = 0; i < getColumnCount(1); i++) {
            if (name.equalsIgnoreCase(columns.get(i).name))
                return i + 1;
        }
        return 0;
    }

    /** Whether index is the 1-based index of a column the application sees. */
    public boolean isValidIndex(int index) {
        return index >= 1 && index <= getColumnCount(1);
    }
}
