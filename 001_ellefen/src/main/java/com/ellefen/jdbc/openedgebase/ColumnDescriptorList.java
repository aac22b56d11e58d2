package com.ellefen.jdbc.openedgebase;

import java.util.ArrayList;

/**
 * The ordered columns of a result (or the parameters of a statement), numbered from 1.
 */
public class ColumnDescriptorList {
    private static String footprint = "$Revision: #1 $";

    private final ArrayList<ColumnDescriptor> columns = new ArrayList<ColumnDescriptor>();

    public ColumnDescriptorList() {
    }

    /** Adds a column after the last one. */
    public void addColumn(ColumnDescriptor column) {
        columns.add(column);
    }

    /** Column index (1-based). */
    public ColumnDescriptor getColumn(int index) {
        return columns.get(index - 1);
    }

    /**
     * The number of columns. The argument names which columns to count (0 all, 1 those shown to
     * the application); the lists of this driver have no hidden columns, so both counts are the
     * same.
     */
    public int getColumnCount(int which) {
        return columns.size();
    }

    /**
     * The 1-based index of the first column whose label, or else whose name, equals name (case
     * ignored); 0 when there is none.
     */
    public int indexOf(String name) {
        if (name == null)
            return 0;
        for (int i = 0; i < columns.size(); i++) {
            if (name.equalsIgnoreCase(columns.get(i).label))
                return i + 1;
        }
        for (int i = 0; i < columns.size(); i++) {
            if (name.equalsIgnoreCase(columns.get(i).name))
                return i + 1;
        }
        return 0;
    }

    /** Whether index is a valid 1-based column index. */
    public boolean isValidIndex(int index) {
        return index >= 1 && index <= columns.size();
    }
}
