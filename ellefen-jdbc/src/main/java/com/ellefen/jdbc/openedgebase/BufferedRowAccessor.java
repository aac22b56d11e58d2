package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * Serves type-info rows from a RowBuffer; getMode returns 2, so getObject does not apply the
 * sequence check.
 */
public class BufferedRowAccessor extends FetchOptions {
    private static String footprint = "$Revision: #1 $";

    private RowBuffer buffer;

    /**
     * Creates a new BufferedRowAccessor
     */
    public BufferedRowAccessor(RowBuffer a_buffer) {
        buffer = a_buffer;
        currentRow = 0;
        count = a_buffer.getRowCount();
    }

    @Override
    public void reset() throws SQLException {
    }

    @Override
    public int getMode() {
        return 2;
    }

    @Override
    public ColumnValue getValueAt(int column, int desired) throws SQLException {
        ColumnValue value = null;

        // currentRow is 1-based, buffer rows 0-based, so row 1 is buffer entry 0.
        RowData testRow = buffer.getRow(currentRow-1);

        // Columns 1 to 18 map to fixed row fields; 16 and 17 are always null, and any other column
        // returns null.
        switch (column) {
        case 1:
            value = ColumnValue.create(10, testRow.typeName, null);
            break;
        case 2:
            value = ColumnValue.create(3, testRow.dataType, null);
            break;
        case 3:
            value = ColumnValue.create(4, testRow.precision, null);
            break;
        case 4:
            value = ColumnValue.create(10, testRow.literalPrefix, null);
            break;
        case 5:
            value = ColumnValue.create(10, testRow.literalSuffix, null);
            break;
        case 6:
            value = ColumnValue.create(10, testRow.createParams, null);
            break;
        case 7:
            value = ColumnValue.create(3, testRow.nullable, null);
            break;
        case 8:
            value = ColumnValue.create(9, testRow.caseSensitive, null);
            break;
        case 9:
            value = ColumnValue.create(3, testRow.searchable, null);
            break;
        case 10:
            value = ColumnValue.create(9, testRow.unsignedAttribute, null);
            break;
        case 11:
            value = ColumnValue.create(9, testRow.fixedPrecScale, null);
            break;
        case 12:
            value = ColumnValue.create(9, testRow.autoIncrement, null);
            break;
        case 13:
            value = ColumnValue.create(10, testRow.localTypeName, null);
            break;
        case 14:
            value = ColumnValue.create(3, testRow.minimumScale, null);
            break;
        case 15:
            value = ColumnValue.create(3, testRow.maximumScale, null);
            break;
        case 16:
        	value = ColumnValue.create(4, (Object) null, (BaseConnection)null);
            break;
        case 17:
        	value = ColumnValue.create(4, (Object) null, (BaseConnection)null);
            break;
        case 18:
        	value = ColumnValue.create(4, testRow.numPrecRadix, null);
            break;
        default:
            break;
        }
        return value;
    }   
}
