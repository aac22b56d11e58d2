/*
 * Serves rows held in a RowBuffer as column values. getValueAt takes the row at currentRow and
 * turns one of its fields into a ColumnValue, chosen by the 1-based column number. Columns 1 to 18
 * each map to a fixed field and type code, and any other column yields null. The requested type
 * argument is not used, so each column always comes back with the same type code.
 */
package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

public class BufferedRowAccessor extends FetchOptions {
    private static String footprint = "$Revision: #1 $";

    private RowBuffer buffer;

    /**
     * Creates a new BufferedRowAccessor
     */
    public BufferedRowAccessor(RowBuffer rowBuffer) {
        buffer = rowBuffer;
        // Starts before the first row. getValueAt reads buffer entry currentRow-1, so currentRow
        // must be moved into 1..count before any value is read.
        currentRow = 0;
        count = rowBuffer.getRowCount();
    }

    @Override
    public void reset() throws SQLException {
    }

    @Override
    public int getMode() {
        // ResultSetImpl turns on its column-order check only when getMode returns 1. With 2,
        // columns of this accessor may be read in any order and more than once.
        return 2;
    }

    @Override
    public ColumnValue getValueAt(int column, int desired) throws SQLException {
        ColumnValue value = null;

        // currentRow is 1-based, buffer rows 0-based, so row 1 is buffer entry 0.
        RowData row = buffer.getRow(currentRow-1);

        switch (column) {
        case 1:
            value = ColumnValue.create(10, row.typeName, null);
            break;
        case 2:
            value = ColumnValue.create(3, row.dataType, null);
            break;
        case 3:
            value = ColumnValue.create(4, row.precision, null);
            break;
        case 4:
            value = ColumnValue.create(10, row.literalPrefix, null);
            break;
        case 5:
            value = ColumnValue.create(10, row.literalSuffix, null);
            break;
        case 6:
            value = ColumnValue.create(10, row.createParams, null);
            break;
        case 7:
            value = ColumnValue.create(3, row.nullable, null);
            break;
        case 8:
            value = ColumnValue.create(9, row.caseSensitive, null);
            break;
        case 9:
            value = ColumnValue.create(3, row.searchable, null);
            break;
        case 10:
            value = ColumnValue.create(9, row.unsignedAttribute, null);
            break;
        case 11:
            value = ColumnValue.create(9, row.fixedPrecScale, null);
            break;
        case 12:
            value = ColumnValue.create(9, row.autoIncrement, null);
            break;
        case 13:
            value = ColumnValue.create(10, row.localTypeName, null);
            break;
        case 14:
            value = ColumnValue.create(3, row.minimumScale, null);
            break;
        case 15:
            value = ColumnValue.create(3, row.maximumScale, null);
            break;
        case 16:
        	// Columns 16 and 17 take no row field and are always created with a null value of type
        	// code 4.
        	value = ColumnValue.create(4, null, null);
            break;
        case 17:
        	value = ColumnValue.create(4, null, null);
            break;
        case 18:
        	value = ColumnValue.create(4, row.numPrecRadix, null);
            break;
        default:
            break;
        }
        return value;
    }   
}
