package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * A scroll-insensitive cursor: it copies the rows of a forward-only source (rowSource) into a
 * cache as they are needed and moves over the cache at random. Subclasses keep the cache
 * (SerializedTempFileResultSet in a paged buffer and a temp file, TempFileResultSet in memory); they
 * implement moveToRow (or ensureRowLoaded) and getColumn (or getCachedValue), and report how many
 * rows they hold (getRowCount) and whether the source is used up (isExhausted).
 */
public abstract class BaseResultSet extends FetchOptions {
    private static String footprint = "$Revision: #1 $";

    /**
     * The forward-only cursor the rows are copied from.
     */
    public FetchOptions rowSource;

    /**
     * Rows made current by the last fetch.
     */
    protected int fetchedCount;

    /**
     * The number of rows once the source is used up; -1 before.
     */
    protected int totalRows = -1;

    /**
     * The description of the columns of the rows.
     */
    protected ColumnDescriptorList metadata;

    /**
     * Sets up the cache over source, which reads the result of request.
     */
    public void setRowSource(FetchOptions source, Request request) {
        this.rowSource = source;
        setRequest(request);
        this.metadata = request.resultColumns;
        // An error factory already set is kept; only a missing one is taken from the source.
        if (errorFactory == null)
            errorFactory = source.errorFactory;
    }

    // ---------------------------------------------------------------- what the cache supplies

    /**
     * The rows copied into the cache so far.
     */
    abstract int getRowCount();

    /**
     * True once the source has no more rows.
     */
    abstract boolean isExhausted();

    /**
     * Makes row (1-based) current, fetching into the cache as far as needed; false when the result
     * has fewer rows.
     */
    public boolean moveToRow(int row) throws SQLException {
        // A subclass must override moveToRow or ensureRowLoaded; otherwise the cursor fails as
        // unsupported.
        return ensureRowLoaded(row);
    }

    public boolean ensureRowLoaded(int row) throws SQLException {
        throw unsupported("ensureRowLoaded");
    }

    public ColumnValue getColumn(int column, int type) throws SQLException {
        return getCachedValue(column, type);
    }

    public ColumnValue getCachedValue(int column, int type) throws SQLException {
        throw unsupported("getCachedValue");
    }

    /**
     * Copies the rest of the source into the cache; stride -1 means all of it.
     */
    public boolean fetch(int stride) throws SQLException {
        return fetchAll(stride);
    }

    /**
     * stride is ignored. The loop also ends when moveToRow fails while isExhausted is still false,
     * so it can't spin forever.
     */
    protected boolean fetchAll(int stride) throws SQLException {
        while (!isExhausted()) {
            if (!moveToRow(getRowCount() + 1))
                break;
        }
        return true;
    }

    /**
     * The per-value limit on spooled stream data; 0 means none.
     */
    abstract void setBufferSize(int bufferSize);

    // ---------------------------------------------------------------- FetchOptions

    @Override
    public ColumnValue getValueAt(int column, int type) throws SQLException {
        return getColumn(column, type);
    }

    @Override
    void setFetchSize(int fetchSize) {
        if (rowSource != null)
            rowSource.setFetchSize(fetchSize);
    }

    @Override
    public void setMaxRows(int rows) {
        if (rowSource != null)
            rowSource.setMaxRows(rows);
    }

    @Override
    public void reset() throws SQLException {
        resetCache();
    }

    /**
     * Moves back to before the first row; the cached rows are kept.
     */
    public void resetCache() throws SQLException {
        // currentRow 0 with afterEnd false is the before-first state.
        currentRow = 0;
        afterEnd = false;
    }

    @Override
    public void close() throws SQLException {
        if (rowSource != null)
            rowSource.close();
    }

    @Override
    public void release() throws SQLException {
        if (rowSource != null)
            rowSource.release();
    }

    /**
     * All rows of the result, bounded by the row limit (this reads the rest of the source).
     */
    private int total() throws SQLException {
        // Reads the whole remaining source, so last, afterLast, negative absolute and a move past
        // the end all pay for it.
        if (!isExhausted())
            fetch(-1);
        int n = getRowCount();
        // rowLimit 0 means no limit; with limit 10 and 25 cached rows the result is 10.
        return (rowLimit > 0 && rowLimit < n) ? rowLimit : n;
    }

    /**
     * Makes row current; past the end the cursor goes after the last row, before 1 before the
     * first.
     */
    private boolean go(int row) throws SQLException {
        if (row < 1) {
            currentRow = 0;
            afterEnd = false;
            return false;
        }
        // The limit is checked first, so rows past it are never fetched.
        if ((rowLimit > 0 && row > rowLimit) || !moveToRow(row)) {
            int n = total();
            currentRow = n;
            // For an empty result afterEnd stays false, so after-last and before-first are the
            // same state.
            afterEnd = n > 0;
            return false;
        }
        currentRow = row;
        afterEnd = false;
        return true;
    }

    @Override
    public boolean next() throws SQLException {
        if (afterEnd)
            return false;
        return go(currentRow + 1);
    }

    @Override
    public boolean previous() throws SQLException {
        // After the end, currentRow already holds the last row: with 5 rows, previous() goes to
        // row 5.
        return go(afterEnd ? currentRow : currentRow - 1);
    }

    @Override
    public boolean absolute(int row) throws SQLException {
        if (row < 0)
            return go(total() + 1 + row);
        return go(row);
    }

    @Override
    public boolean relative(int rows) throws SQLException {
        // After the end, the position counts as total + 1: with 5 rows, relative(-1) from
        // after-last goes to row 5.
        return go((afterEnd ? currentRow + 1 : currentRow) + rows);
    }

    @Override
    public boolean first() throws SQLException {
        return go(1);
    }

    @Override
    public boolean last() throws SQLException {
        return go(total());
    }

    @Override
    public void beforeFirst() throws SQLException {
        currentRow = 0;
        afterEnd = false;
    }

    @Override
    public void afterLast() throws SQLException {
        int n = total();
        currentRow = n;
        afterEnd = n > 0;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        if (currentRow != 0 || afterEnd)
            return false;
        // There is something to be before only when the result has a row.
        if (getRowCount() > 0)
            return true;
        // Probing may load row 1; currentRow is put back to 0 so the cursor stays before the first
        // row.
        boolean any = moveToRow(1);
        currentRow = 0;
        return any;
    }

    @Override
    public boolean isLast() throws SQLException {
        if (afterEnd || currentRow == 0)
            return false;
        // The row at the limit is last without reading further.
        if (rowLimit > 0 && currentRow == rowLimit)
            return true;
        // moveToRow reads one row ahead, so the cache knows whether a row follows the current one.
        if (getRowCount() > currentRow)
            return false;
        // When a next row exists, moving back to currentRow restores the cache position, and the
        // result is false.
        return isExhausted() || !moveToRow(currentRow + 1) || !moveToRow(currentRow);
    }
}
