/*
 * Decodes a byte stream of UTF-16BE characters into chars, two bytes per char, high byte first.
 * Each read fills a reusable byte array sized to twice the request. An odd trailing byte is kept
 * in pendingByte and put first in the next read, so a char split across two stream reads is still
 * rebuilt whole.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * A character stream over a byte stream of UTF-16BE characters (two bytes each, high byte
 * first), such as the contents of a ChunkedByteBuffer that ReaderInputStream filled.
 */
public class ChunkedBufferReader extends Reader {
    private static String footprint = "$Revision: #1 $";

    private final InputStream stream;
    private byte[] bytes = new byte[2048];
    private int pendingByte = -1;

    public ChunkedBufferReader(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        if (length == 0)
            return 0;
        if (bytes.length < length * 2)
            bytes = new byte[length * 2];
        int have = 0;
        if (pendingByte != -1) {
            bytes[have++] = (byte) pendingByte;
            pendingByte = -1;
        }
        // Reading until at least two bytes are present means every successful call returns one
        // char or more.
        while (have < 2) {
            int n = stream.read(bytes, have, length * 2 - have);
            if (n == -1)
                return -1;
            have += n;
        }
        // For example, 5 bytes read: the fifth is kept for the next call, have drops to 4, and 2
        // chars are returned.
        if ((have & 1) != 0)
            pendingByte = bytes[--have] & 0xFF;
        int count = have / 2;
        ByteCharUtil.fromUtf16(bytes, buffer, offset, count);
        return count;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }
}
