package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The cursor behind a result set. A source implements next(int) and getValue (or getValueAt); this
 * class keeps the position, the row limit (maxRows) and the warning list, and answers the moves a
 * forward-only source allows. Sources that know their row count (count >= 0) can also be moved at
 * random. Updates are refused (6054); UpdatableCursor writes rows back over such a cursor.
 */
public abstract class FetchOptions extends ResultSetCore {
    private static String footprint = "$Revision: #1 $";

    /**
     * The stack of the connection's cursor pool this cursor goes back to.
     */
    public int poolIndex;

    /**
     * The warning list of the result set that reads this cursor.
     */
    public ErrorHandler errorHandler;

    /**
     * Raises this cursor's errors; may be null, then plain SQLExceptions are thrown.
     */
    public ErrorFactory errorFactory;

    /**
     * The number of rows, or -1 while it is unknown.
     */
    protected int count = -1;

    /**
     * The most rows to return; 0 means no limit.
     */
    protected int rowLimit;

    /**
     * Set once next() has gone past the last row.
     */
    protected boolean afterEnd;

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setRowLimit(int rowLimit) {
        // A negative limit is treated as 0, meaning no limit.
        this.rowLimit = (rowLimit > 0) ? rowLimit : 0;
    }

    /**
     * Called once by the result set before it reads rows: the cursor stands before the first row.
     */
    public void prepareFetch() throws SQLException {
        currentRow = 0;
        afterEnd = false;
    }

    /**
     * Moves back to before the first row.
     */
    public void reset() throws SQLException {
        currentRow = 0;
        afterEnd = false;
    }

    public void close() throws SQLException {
    }

    /**
     * Drops what the cursor holds of its source; it is not used afterwards.
     */
    public void release() throws SQLException {
    }

    // ---------------------------------------------------------------- type and options

    public int getScrollType() {
        return getResultSetType();
    }

    public int getResultSetType() {
        return getResultType();
    }

    /**
     * Sources override this rather than getScrollType or getResultSetType, which both end here.
     */
    public int getResultType() {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    public int getConcurrencyType() {
        return getConcurrency();
    }

    public int getConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * The server keeps a cursor open over a commit.
     */
    public int getHoldability() {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    /**
     * 1 when columns must be read in order and streams close when the next column is read; 2 when
     * any column can be read at any time (every source here buffers its current row).
     */
    public int getStreamMode() {
        return getMode();
    }

    public int getMode() {
        return 2;
    }

    /**
     * Passes the fetch size of the result set on to the source; 0 (no hint) keeps the source's
     * own block size.
     */
    void setFetchSize(int fetchSize) {
        // A size of 0 or below is not passed on.
        if (fetchSize > 0)
            setMaxRows(fetchSize);
    }

    /**
     * The number of rows the source asks the server for at a time; sources that fetch in blocks
     * override it.
     */
    public void setMaxRows(int rows) {
    }

    public String getCursorName() throws SQLException {
        throw unsupported("ResultSet.getCursorName");
    }

    // ---------------------------------------------------------------- values

    public ColumnValue getColumnValue(int column, int type) throws SQLException {
        return getValueAt(column, type);
    }

    /**
     * A source overrides either this or getValue; getColumnValue ends up in the same place.
     */
    public ColumnValue getValueAt(int column, int type) throws SQLException {
        return getValue(column, type);
    }

    /**
     * The value of column (1-based) in the current row, converted towards type.
     */
    public ColumnValue getValue(int column, int type) throws SQLException {
        throw unsupported("getValue");
    }

    public void setColumnValue(int column, ColumnValue value) throws SQLException {
        setValueAt(column, value);
    }

    public void setValueAt(int column, ColumnValue value) throws SQLException {
        throw notUpdatable();
    }

    // ---------------------------------------------------------------- moves

    /**
     * Moves onto row (1-based), which is the row after the current one for a forward source.
     * The default serves sources with a known count.
     */
    public boolean next(int row) throws SQLException {
        // The row limit is applied by next(), not here.
        return count >= 0 && row <= count;
    }

    public boolean next() throws SQLException {
        // Once past the end the source is not asked again; only prepareFetch() or reset() clears
        // this.
        if (afterEnd)
            return false;
        // The limit is checked before the source is asked, so with a rowLimit of 20 the source is
        // never asked for row 21.
        if (rowLimit > 0 && currentRow >= rowLimit) {
            afterEnd = true;
            return false;
        }
        // currentRow advances only on success. At the end it keeps the last row's number, which
        // previous() and isAfterLast() rely on.
        if (next(currentRow + 1)) {
            currentRow++;
            return true;
        }
        afterEnd = true;
        return false;
    }

    /**
     * The same as next(); the name the row copiers use.
     */
    public boolean nextRow() throws SQLException {
        return next();
    }

    /**
     * The number of rows a random-access source has, bounded by the row limit; -1 when unknown.
     */
    protected int limitedCount() {
        if (count < 0)
            return -1;
        // With a count of 50, a row limit of 20 gives 20; a limit of 0 or of 80 gives 50.
        return (rowLimit > 0 && rowLimit < count) ? rowLimit : count;
    }

    private int requireCount(String method) throws SQLException {
        int n = limitedCount();
        // A source that does not know its count is forward-only, so random moves fail with 6137.
        if (n < 0)
            throw unsupported(method);
        return n;
    }

    /**
     * Moves to row (1-based) of a source with a known count; out of range leaves the cursor before
     * the first or after the last row.
     */
    protected boolean moveTo(int row, int n) {
        if (row < 1) {
            currentRow = 0;
            afterEnd = false;
            return false;
        }
        if (row > n) {
            // Past the end, currentRow stays at n. So on an empty source (n is 0) the cursor is
            // neither before the first row nor after the last.
            currentRow = n;
            afterEnd = true;
            return false;
        }
        currentRow = row;
        afterEnd = false;
        return true;
    }

    public boolean previous() throws SQLException {
        int n = requireCount("ResultSet.previous");
        // From after the end this reaches the last row; from row 1 it goes before the first.
        return moveTo(afterEnd ? n : currentRow - 1, n);
    }

    public boolean absolute(int row) throws SQLException {
        int n = requireCount("ResultSet.absolute");
        // A negative row counts from the end: with 10 rows, -1 is row 10, -10 is row 1 and -11 is
        // before the first.
        return moveTo((row < 0) ? n + 1 + row : row, n);
    }

    public boolean relative(int rows) throws SQLException {
        int n = requireCount("ResultSet.relative");
        // After the end counts as position n + 1: with 10 rows, relative(-1) from there reaches
        // row 10.
        return moveTo((afterEnd ? n + 1 : currentRow) + rows, n);
    }

    public boolean first() throws SQLException {
        return moveTo(1, requireCount("ResultSet.first"));
    }

    public boolean last() throws SQLException {
        int n = requireCount("ResultSet.last");
        // With no rows, moveTo(0, 0) leaves the cursor before the first row and returns false.
        return moveTo(n, n);
    }

    public void beforeFirst() throws SQLException {
        requireCount("ResultSet.beforeFirst");
        currentRow = 0;
        afterEnd = false;
    }

    public void afterLast() throws SQLException {
        int n = requireCount("ResultSet.afterLast");
        // On an empty result nothing changes, so isAfterLast() stays false.
        if (n > 0) {
            currentRow = n;
            afterEnd = true;
        }
    }

    public boolean isBeforeFirst() throws SQLException {
        // An unknown count (-1) passes this test, so a forward cursor reports before-first until
        // its first move, even if it has no rows.
        return currentRow == 0 && !afterEnd && limitedCount() != 0;
    }

    public boolean isAfterLast() throws SQLException {
        return afterEnd && currentRow > 0;
    }

    public boolean isFirst() throws SQLException {
        return currentRow == 1 && !afterEnd;
    }

    public boolean isLast() throws SQLException {
        int n = requireCount("ResultSet.isLast");
        return !afterEnd && currentRow > 0 && currentRow == n;
    }

    public int getRow() throws SQLException {
        // After the end currentRow still holds the last row, so 0 is returned here.
        return afterEnd ? 0 : currentRow;
    }

    // ---------------------------------------------------------------- row state and changes

    /**
     * True when the cursor stands on a row whose values can be read.
     */
    public boolean isUpdatable() throws SQLException {
        return currentRow > 0 && !afterEnd;
    }

    public boolean isRowDeleted() throws SQLException {
        return false;
    }

    /**
     * Forgets pending column changes; there are none on a read-only cursor.
     */
    public void clearRowState() throws SQLException {
    }

    public void insertRow() throws SQLException {
        throw notUpdatable();
    }

    public void updateRow() throws SQLException {
        throw notUpdatable();
    }

    public void deleteRow() throws SQLException {
        throw notUpdatable();
    }

    /**
     * The cursor's rows are as they were read; there is nothing newer to take.
     */
    public void refreshRow() throws SQLException {
    }

    public void moveToInsertRow() throws SQLException {
        throw notUpdatable();
    }

    public void moveToCurrentRow() throws SQLException {
    }

    // ---------------------------------------------------------------- LOBs kept in temp files

    /**
     * Reads the LOB written by writeClob at the file's position.
     */
    public LobLocator readClob(RandomAccessFile file) throws SQLException, IOException {
        throw unsupported("readClob");
    }

    public NativeBlob readBlob(RandomAccessFile file) throws SQLException, IOException {
        throw unsupported("readBlob");
    }

    /**
     * Writes what readClob needs to get the current value of the last column read back.
     */
    public void writeClob(RandomAccessFile file, LobLocator clob) throws SQLException, IOException {
        throw unsupported("writeClob");
    }

    public void writeBlob(RandomAccessFile file, NativeBlob blob) throws SQLException, IOException {
        throw unsupported("writeBlob");
    }

    public void writeLobLocator(RandomAccessFile file, LobLocator clob) throws SQLException, IOException {
        writeClob(file, clob);
    }

    public LobLocator readLobLocator(RandomAccessFile file) throws SQLException, IOException {
        return readClob(file);
    }

    // ---------------------------------------------------------------- errors

    /**
     * Error 6137 (feature not supported) naming method.
     */
    protected SQLException unsupported(String method) {
        // Without a factory, the error carries SQLSTATE 0A000 and the method name as its message.
        if (errorFactory != null)
            return errorFactory.createError(6137, new String[] { method }, "0A000");
        return new SQLFeatureNotSupportedException(method, "0A000");
    }

    /**
     * Error 6054: the result set is not updatable.
     */
    protected SQLException notUpdatable() {
        if (errorFactory != null)
            return errorFactory.createError(6054);
        return new SQLException("The result set is not updatable.", "HY000", 6054);
    }
}
