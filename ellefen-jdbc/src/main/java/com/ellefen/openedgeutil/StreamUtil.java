package com.ellefen.openedgeutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Stream helpers for the value classes.
 */
public final class StreamUtil {
    private static String footprint = "$Revision: #1 $";

    private StreamUtil() {
    }

    /**
     * An ASCII byte stream of text, one byte per character (characters above 255 become '?'),
     * so its length in bytes is the text's length.
     */
    public static InputStream toStream(String text) {
        // A null text throws NullPointerException.
        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length];
        ByteCharUtil.charsToBytes(chars, 0, bytes, 0, chars.length);
        return new ByteArrayInputStream(bytes);
    }

    /** Reads a stream to its end. */
    public static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The chunk size only sets how much each read asks for, not a limit on the total.
        byte[] chunk = new byte[8192];
        int n;
        // Loops until -1, so a read returning 0 simply repeats; the stream is left open for the
        // caller to close.
        while ((n = stream.read(chunk, 0, chunk.length)) != -1)
            out.write(chunk, 0, n);
        return out.toByteArray();
    }

    /** Reads a character stream to its end. */
    public static String readAll(Reader reader) throws IOException {
        StringBuilder out = new StringBuilder();
        char[] chunk = new char[8192];
        int n;
        while ((n = reader.read(chunk, 0, chunk.length)) != -1)
            out.append(chunk, 0, n);
        return out.toString();
    }
}
