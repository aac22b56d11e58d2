/*
 * Every NativeBlob method goes through copy(), which builds the in-memory copy the first time any
 * of them is called and then returns the same BlobHolder. So reads, searches, writes and
 * truncation all act on that copy, not on source. free releases both the copy and the source and
 * clears both fields. Any later call then fails with error 6009.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

/**
 * A NativeBlob that makes a blob which can only be read in order randomly accessible: on first
 * use it copies the whole blob into a ChunkedByteBuffer and serves every call from the copy.
 */
public class BufferedBlob implements NativeBlob {
    private static String footprint = "$Revision: #1 $";

    private NativeBlob source;
    private BlobHolder copy;
    private final ErrorFactory errors;

    public BufferedBlob(NativeBlob source, ErrorFactory errors) {
        this.source = source;
        this.errors = errors;
    }

    /**
     * Reads source in 32768-byte chunks until a read returns zero or fewer bytes. Source positions
     * are 1-based and buffer offsets 0-based, so a chunk read at position p lands at offset p - 1.
     * For example, after a first read of 32768 bytes, the next read asks for position 32769 and
     * writes at offset 32768.
     */
    private NativeBlob copy() throws SQLException {
        if (copy == null) {
            // source is null only after free, so a call on a freed blob fails here.
            if (source == null)
                throw errors.createError(6009);
            ChunkedByteBuffer buffer = new ChunkedByteBuffer();
            byte[] chunk = new byte[32768];
            long position = 1;
            try {
                int n;
                while ((n = source.read(chunk, 0, position, chunk.length)) > 0) {
                    buffer.writeBytes(position - 1, chunk, 0, n);
                    position += n;
                }
            } catch (OpenEdgeException e) {
                throw errors.createErrorFromException(e);
            }
            copy = new BlobHolder(errors, buffer);
        }
        return copy;
    }

    public long length() throws SQLException {
        return copy().length();
    }

    public int read(byte[] buffer, int offset, long position, int count) throws SQLException {
        return copy().read(buffer, offset, position, count);
    }

    public long indexOf(byte[] pattern, long start) throws SQLException {
        return copy().indexOf(pattern, start);
    }

    public int setBytes(long position, byte[] data, int offset, int count) throws SQLException {
        return copy().setBytes(position, data, offset, count);
    }

    public void truncate(long length) throws SQLException {
        copy().truncate(length);
    }

    public void free() throws SQLException {
        // Both fields are cleared after release, so a second free does nothing and later calls
        // reach the 6009 in copy().
        if (copy != null)
            copy.free();
        if (source != null)
            source.free();
        copy = null;
        source = null;
    }

    public boolean isStreamOnly() {
        // This follows the source even though reads come from the copy, and it is false once the
        // blob is freed.
        return source != null && source.isStreamOnly();
    }

    public long getLimit() {
        return 0;
    }

    public boolean isRandomAccess() {
        return true;
    }
}
