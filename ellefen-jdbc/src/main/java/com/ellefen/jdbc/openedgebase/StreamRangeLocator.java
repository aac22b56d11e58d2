package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A byte stream over a range of a temp file (a stream value a scrollable result set spooled to
 * disk). The file is shared, so every read seeks first.
 */
public class StreamRangeLocator extends InputStream {
    private static String footprint = "$Revision: #1 $";

    public final RandomAccessFile raf;
    public final long offset;
    /** The length of the range in bytes. */
    public final long length;

    private long position;
    private long mark;

    public StreamRangeLocator(RandomAccessFile raf, long offset, long length) {
        this.raf = raf;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return (read(one, 0, 1) == 1) ? (one[0] & 0xFF) : -1;
    }

    @Override
    public int read(byte[] buffer, int off, int count) throws IOException {
        if (count == 0)
            return 0;
        if (position >= length)
            return -1;
        // A read never crosses the end of the range: with length 10, position 7 and count 8, at
        // most 3 bytes are read.
        int n = (int) Math.min(count, length - position);
        // Other ranges move the same file pointer, so the seek and the read must stay together
        // under the lock on raf.
        synchronized (raf) {
            raf.seek(offset + position);
            n = raf.read(buffer, off, n);
        }
        // position moves only by bytes actually read; a -1 from the file leaves it unchanged.
        if (n > 0)
            position += n;
        return n;
    }

    @Override
    public long skip(long n) {
        // A negative n skips nothing.
        long skipped = Math.max(0, Math.min(n, length - position));
        position += skipped;
        return skipped;
    }

    @Override
    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, length - position);
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * readLimit is ignored. The bytes stay in the file, so reset can go back any distance; without
     * a mark it goes back to the start of the range.
     */
    @Override
    public synchronized void mark(int readLimit) {
        mark = position;
    }

    @Override
    public synchronized void reset() {
        position = mark;
    }
}
