package com.ellefen.jdbc.openedgebase;

/**
 * What a prepared or callable statement hands the class creator to make a result set from: the
 * description of the result columns and the cursor over the rows.
 */
public class ExtendedOptions {
    private static String footprint = "$Revision: #1 $";

    /**
     * Read by ExtendedResultSet.init; both values are fixed when the options are made.
     */
    final ColumnDescriptorList columns;
    final FetchOptions cursor;

    public ExtendedOptions(ColumnDescriptorList columns, FetchOptions cursor) {
        this.columns = columns;
        this.cursor = cursor;
    }
}
