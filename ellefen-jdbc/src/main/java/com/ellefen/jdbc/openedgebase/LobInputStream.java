package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Wraps a byte stream and checks that the number of bytes read equals the declared length
 * (error 6031 at end of data or on overrun); the byte twin of LengthTrackingReader. A length of
 * -1 means unknown: getLength then works it out by reading the rest into a buffer. limit caps
 * how many bytes are handed out. Reads fail once the stream or its connection is closed.
 */
public class LobInputStream extends InputStream {
    private static String footprint = "$Revision: #1 $";

    /** The most bytes handed out (a maximum field size); Integer.MAX_VALUE by default. */
    public int limit = Integer.MAX_VALUE;

    private InputStream stream;
    private long length;
    private long position;
    private boolean closed;
    private final BaseConnection connection;
    private final ErrorFactory errors;
    private ChunkedByteBuffer buffer;
    private final Object lock;

    public LobInputStream(InputStream stream, long length, BaseConnection connection, ErrorFactory errors) {
        this.stream = stream;
        this.length = length;
        this.connection = connection;
        // Without an error factory, one is taken from the connection.
        this.errors = (errors != null) ? errors : ColumnValue.errorsFor(connection);
        // This is the same lock choice as LengthTrackingReader: the shared connection, or this
        // stream when there is none.
        this.lock = (connection != null) ? connection : this;
    }

    private void checkOpen() throws IOException {
        if (closed || (connection != null && (connection.implConnection == null
            || connection.implConnection.mode == 1)))
            throw new IOException(errors.createError(6009).getMessage());
    }

    private IOException lengthMismatch() {
        // the bare text, as LengthTrackingReader gives it: the SQLException made of it adds the prefix
        return new IOException(errors.messages.getBundle().getMessage(6031, null));
    }

    /** Counts n bytes read (-1: end of data) against the declared length. */
    private void track(int n) throws IOException {
        // A count of 0 moves nothing and is not the end of data.
        if (n > 0) {
            position += n;
            if (length != -1 && position > length)
                throw lengthMismatch();
        } else if (n == -1 && length != -1 && position != length) {
            throw lengthMismatch();
        }
    }

    @Override
    public int read() throws IOException {
        synchronized (lock) {
            checkOpen();
            if (position >= limit)
                return -1;
            int b = stream.read();
            track((b == -1) ? -1 : 1);
            return b;
        }
    }

    @Override
    public int read(byte[] data, int offset, int count) throws IOException {
        synchronized (lock) {
            checkOpen();
            // A request for 0 bytes returns 0 even at the limit, as InputStream requires.
            if (count == 0)
                return 0;
            if (position >= limit)
                return -1;
            if (position + count > limit)
                count = (int) (limit - position);
            int n = stream.read(data, offset, count);
            track(n);
            return n;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        synchronized (lock) {
            checkOpen();
            // Skips stop at limit and count toward position even when the length is unknown. A
            // skip past the declared length shows up at the next read or at the end of data.
            long skipped = stream.skip(Math.min(n, limit - position));
            if (skipped > 0)
                position += skipped;
            return skipped;
        }
    }

    @Override
    public int available() throws IOException {
        synchronized (lock) {
            checkOpen();
            return (int) Math.min(stream.available(), limit - position);
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            if (!closed) {
                // closed is set before the wrapped close, so a close that throws is not tried
                // again.
                closed = true;
                stream.close();
                if (buffer != null) {
                    buffer.close();
                    buffer = null;
                }
            }
        }
    }

    /**
     * The length of the whole stream: the declared one, or, when that is unknown (-1), the bytes
     * read so far plus the rest, which is read into a buffer and handed out from there.
     */
    public long getLength() throws SQLException {
        synchronized (lock) {
            if (length == -1) {
                try {
                    buffer = new ChunkedByteBuffer();
                    byte[] chunk = new byte[8192];
                    long total = 0;
                    int n;
                    while ((n = stream.read(chunk, 0, chunk.length)) != -1) {
                        buffer.writeBytes(total, chunk, 0, n);
                        total += n;
                    }
                    stream.close();
                    // The buffered stream starts at the first byte not yet read, so reads carry on
                    // where they stopped.
                    stream = buffer.getInputStream();
                    // This adds the bytes already read to the rest: 100 read and 400 buffered give
                    // 500, so the end-of-data check still matches.
                    length = position + total;
                } catch (IOException e) {
                    throw errors.createErrorFromException(e);
                } catch (OpenEdgeException e) {
                    throw errors.createErrorFromException(e);
                }
            }
            return length;
        }
    }
}
