package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ByteCharUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;

/**
 * A character stream over a range of a temp file holding UTF-16BE characters (a character
 * stream value a scrollable result set spooled to disk). The file is shared, so every read seeks
 * first.
 */
public class FileRangeLocator extends Reader {
    private static String footprint = "$Revision: #1 $";

    public final RandomAccessFile raf;
    public final long offset;
    /** The length of the range in bytes (two per character). */
    public final long length;

    private long position;
    private long mark;

    public FileRangeLocator(RandomAccessFile raf, long offset, long length) {
        this.raf = raf;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public int read(char[] buffer, int off, int count) throws IOException {
        if (count == 0)
            return 0;
        // Fewer than two bytes left cannot hold a character, so that counts as the end. With a
        // length of 6, position 5 already returns -1.
        if (position + 1 >= length)
            return -1;
        // Only whole characters are read. With length 10, position 4 and count 8, three characters
        // are read; the cast is safe because the result is at most count.
        int chars = (int) Math.min(count, (length - position) / 2);
        byte[] bytes = new byte[chars * 2];
        // Seek and read run under the file's lock, so another range over the same file cannot move
        // the pointer between them.
        synchronized (raf) {
            raf.seek(offset + position);
            raf.readFully(bytes);
        }
        ByteCharUtil.fromUtf16(bytes, buffer, off, chars);
        position += bytes.length;
        return chars;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readLimit) {
        mark = position;
    }

    @Override
    public void reset() {
        position = mark;
    }

    /** The file belongs to the result set, which closes it. */
    @Override
    public void close() {
        // Only this view ends, and later reads return -1. The file itself stays open.
        position = length;
    }
}
