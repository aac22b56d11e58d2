package com.ellefen.jdbc.openedgebase;

/**
 * What every row source of a result set has: the Request whose result it reads and its position
 * (currentRow, 1-based; 0 is before the first row).
 */
public abstract class ResultSetCore {
    private static String footprint = "$Revision: #1 $";

    /**
     * The request whose rows this source reads; set by the statement when it makes the cursor.
     */
    public Request request;

    /**
     * The same request under the name the temp-file cache reads; setRequest keeps the two equal.
     */
    public Request owner;

    /**
     * The current row, 1-based; 0 before the first row.
     */
    public int currentRow;

    public void setRequest(Request request) {
        // Assign both fields together. Setting request alone would leave owner pointing at the old
        // request.
        this.request = request;
        this.owner = request;
    }
}
