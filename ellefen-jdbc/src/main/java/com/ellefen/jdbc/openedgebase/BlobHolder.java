package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

/**
 * A NativeBlob over bytes held in a ChunkedByteBuffer (in memory, spilling to a temp file when
 * large): a LOB column fetched from the server, or bytes the application gave. It can be read
 * and written at any position.
 */
public class BlobHolder implements NativeBlob {
    private static String footprint = "$Revision: #1 $";

    private final ErrorFactory errors;
    private ChunkedByteBuffer buffer;

    /** A blob over the bytes in buffer (which it takes over; an empty blob for null). */
    public BlobHolder(ErrorFactory errors, ChunkedByteBuffer buffer) {
        this.errors = errors;
        this.buffer = (buffer != null) ? buffer : new ChunkedByteBuffer();
    }

    /**
     * After free the buffer is gone, so every call but free raises error 6009.
     */
    private ChunkedByteBuffer data() throws SQLException {
        if (buffer == null)
            throw errors.createError(6009);
        return buffer;
    }

    public long length() throws SQLException {
        return data().size();
    }

    public int read(byte[] target, int offset, long position, int count) throws SQLException {
        ChunkedByteBuffer data = data();
        // Positions are 1-based; a position outside 1 to size or a non-positive count reads
        // nothing and returns 0.
        if (position < 1 || count <= 0 || position > data.size())
            return 0;
        try {
            int n = data.readBytes(position - 1, target, offset, count);
            return (n < 0) ? 0 : n;
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
    }

    public long indexOf(byte[] pattern, long start) throws SQLException {
        ChunkedByteBuffer data = data();
        long size = data.size();
        // An empty pattern matches at start itself: with size 4, start 5 gives 5, but start 6
        // gives -1.
        if (pattern.length == 0)
            return (start <= size + 1) ? start : -1;
        try {
            // Scans 0-based offsets and returns the match as a 1-based position.
            for (long pos = start - 1; pos + pattern.length <= size; pos++) {
                int i = 0;
                while (i < pattern.length && data.readByte(pos + i) == pattern[i])
                    i++;
                if (i == pattern.length)
                    return pos + 1;
            }
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
        return -1;
    }

    public int setBytes(long position, byte[] source, int offset, int count) throws SQLException {
        ChunkedByteBuffer data = data();
        try {
            long size = data.size();
            // fill a gap past the end with zeros, so no stale bytes show
            for (long pos = size; pos < position - 1; pos++)
                data.writeByte(pos, (byte) 0);
            // For example, size 3 and position 6 zero-fill offsets 3 and 4, then write from offset
            // 5.
            return data.writeBytes(position - 1, source, offset, count);
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
    }

    public void truncate(long length) throws SQLException {
        try {
            data().truncate(length);
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
    }

    public void free() throws SQLException {
        // A second free does nothing, since the buffer is already null.
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }

    /** A fetched LOB outlives its streams, so this is false. */
    public boolean isStreamOnly() {
        return false;
    }

    public long getLimit() {
        return 0;
    }

    public boolean isRandomAccess() {
        return true;
    }
}
