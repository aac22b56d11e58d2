/*
 * Turns a Reader into bytes, each char giving its high byte then its low byte (UTF-16BE). When the
 * caller's buffer ends between the two bytes of a char, the low byte is kept in pendingByte and
 * starts the next read.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A byte stream over a character stream: each character becomes two bytes, UTF-16BE (high byte
 * first). ChunkedBufferReader reads such bytes back as characters.
 */
public class ReaderInputStream extends InputStream {
    private static String footprint = "$Revision: #1 $";

    private final Reader reader;
    private final char[] chars = new char[1024];
    /**
     * Low byte (0..255) left over from the last read; -1 when none waits.
     */
    private int pendingByte = -1;

    public ReaderInputStream(Reader reader) {
        this.reader = reader;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n;
        while ((n = read(one, 0, 1)) == 0)
            ;
        return (n == -1) ? -1 : (one[0] & 0xFF);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0)
            return 0;
        int done = 0;
        if (pendingByte != -1) {
            buffer[offset + done++] = (byte) pendingByte;
            pendingByte = -1;
        }
        while (done < length) {
            // Reads enough chars to fill the room left, rounding up: 5 free bytes ask for 3 chars,
            // and the sixth byte goes to pendingByte.
            int want = Math.min(chars.length, (length - done + 1) / 2);
            int n = reader.read(chars, 0, want);
            if (n == -1)
                break;
            for (int i = 0; i < n; i++) {
                buffer[offset + done++] = (byte) (chars[i] >>> 8);
                if (done < length)
                    buffer[offset + done++] = (byte) chars[i];
                else
                    pendingByte = chars[i] & 0xFF;
            }
            // A short read from the Reader ends this call.
            if (n < want)
                break;
        }
        return (done == 0) ? -1 : done;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
