package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ByteCharUtil;
import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

/**
 * A LobLocator over characters held in a ChunkedByteBuffer as UTF-16BE (two bytes per char),
 * the form the protocol stores a fetched character LOB in. It can be read and written at any
 * position.
 */
public class ReaderHolder implements LobLocator {
    private static String footprint = "$Revision: #1 $";

    private final ErrorFactory errors;
    private ChunkedByteBuffer buffer;

    /** A locator over the UTF-16BE characters in buffer (which it takes over; empty for null). */
    public ReaderHolder(ErrorFactory errors, ChunkedByteBuffer buffer) {
        this.errors = errors;
        this.buffer = (buffer != null) ? buffer : new ChunkedByteBuffer();
    }

    /** A locator over a copy of text. */
    public ReaderHolder(ErrorFactory errors, String text) throws SQLException {
        this(errors, (ChunkedByteBuffer) null);
        char[] chars = text.toCharArray();
        setChars(1, chars, 0, chars.length);
    }

    private ChunkedByteBuffer data() throws SQLException {
        if (buffer == null)
            throw errors.createError(6009);
        return buffer;
    }

    public long length() throws SQLException {
        // Integer division, so an odd trailing byte is not counted as a char.
        return data().size() / 2;
    }

    public int getChars(char[] target, int offset, long position, int count) throws SQLException {
        ChunkedByteBuffer data = data();
        long length = data.size() / 2;
        if (position < 1 || count <= 0 || position > length)
            return 0;
        // The count is clipped to the chars left from position. Example: 10 chars, position 8,
        // count 5 gives n = min(5, 3) = 3, read from byte offset 14.
        int n = (int) Math.min(count, length - (position - 1));
        byte[] bytes = new byte[n * 2];
        try {
            data.readBytes((position - 1) * 2, bytes, 0, bytes.length);
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
        ByteCharUtil.fromUtf16(bytes, target, offset, n);
        return n;
    }

    public int setChars(long position, char[] source, int offset, int count) throws SQLException {
        ChunkedByteBuffer data = data();
        try {
            long length = data.size() / 2;
            // fill a gap past the end with spaces
            for (long pos = length; pos < position - 1; pos++) {
                data.writeByte(pos * 2, (byte) 0);
                data.writeByte(pos * 2 + 1, (byte) ' ');
            }
            byte[] bytes = ByteCharUtil.toUtf16(source, offset, count);
            data.writeBytes((position - 1) * 2, bytes, 0, bytes.length);
            // The return value is always count, whatever the gap fill wrote.
            return count;
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
    }

    public void truncate(long length) throws SQLException {
        try {
            // length is in chars and is doubled to bytes, so truncate(3) keeps 6 bytes.
            data().truncate(length * 2);
        } catch (OpenEdgeException e) {
            throw errors.createErrorFromException(e);
        }
    }

    public void release() throws SQLException {
        // A second release does nothing. After the first, every other method fails with error 6009
        // through data().
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }
}
