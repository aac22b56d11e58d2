package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;

/**
 * A NativeBlob that shows only the first limit bytes of another one (a blob cut to the
 * statement's maximum field size).
 */
public class TruncatedBlob implements NativeBlob {
    private static String footprint = "$Revision: #1 $";

    private final int limit;
    private final NativeBlob blob;

    public TruncatedBlob(int limit, NativeBlob blob, ErrorFactory errors) {
        this.limit = limit;
        this.blob = blob;
    }

    public long length() throws SQLException {
        // The blob may be shorter than the limit; then its own length shows through.
        return Math.min(blob.length(), limit);
    }

    public int read(byte[] buffer, int offset, long position, int count) throws SQLException {
        // Positions are 1-based. With limit 100, position 95 leaves 6 bytes, so a count of 10
        // reads 6. Position 101 or later reads 0 bytes.
        long left = limit - (position - 1);
        if (left <= 0)
            return 0;
        // Taking the min with count keeps the cast within int.
        return blob.read(buffer, offset, position, (int) Math.min(count, left));
    }

    public long indexOf(byte[] pattern, long start) throws SQLException {
        long found = blob.indexOf(pattern, start);
        // A match counts only when it ends inside the limit. With limit 10 and a 3-byte pattern, a
        // match at 8 (ending at 10) is kept; one at 9 gives -1.
        if (found == -1 || found - 1 + pattern.length > limit)
            return -1;
        return found;
    }

    /** Writes only the part that falls inside the limit; returns the number written. */
    public int setBytes(long position, byte[] data, int offset, int count) throws SQLException {
        // Same arithmetic as read: only the bytes up to the limit are passed on.
        long left = limit - (position - 1);
        if (left <= 0)
            return 0;
        return blob.setBytes(position, data, offset, (int) Math.min(count, left));
    }

    public void truncate(long length) throws SQLException {
        blob.truncate(length);
    }

    public void free() throws SQLException {
        blob.free();
    }

    public boolean isStreamOnly() {
        return blob.isStreamOnly();
    }

    /** The limit is applied here already. */
    public long getLimit() {
        return 0;
    }

    public boolean isRandomAccess() {
        return blob.isRandomAccess();
    }
}
