package com.ellefen.openedgeutil;

/**
 * Conversions between chars and bytes for the ASCII and Unicode streams.
 */
public final class ByteCharUtil {
    private static String footprint = "$Revision: #1 $";

    private ByteCharUtil() {
    }

    /**
     * Narrows count chars of source (from sourceOffset) to one byte each in target (from
     * targetOffset); chars above 255 become '?'.
     */
    public static void charsToBytes(char[] source, int sourceOffset, byte[] target, int targetOffset, int count) {
        for (int i = 0; i < count; i++) {
            char c = source[sourceOffset + i];
            target[targetOffset + i] = (c <= 0xFF) ? (byte) c : (byte) '?';
        }
    }

    /** The UTF-16BE bytes of count chars of source (from offset), two per char, high byte first. */
    public static byte[] toUtf16(char[] source, int offset, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            char c = source[offset + i];
            // 'A' (0x0041) gives the bytes 0x00, 0x41.
            bytes[2 * i] = (byte) (c >>> 8);
            bytes[2 * i + 1] = (byte) c;
        }
        return bytes;
    }

    /**
     * Reads count UTF-16BE chars (two bytes each, high byte first) from the start of bytes into
     * target at offset.
     */
    public static void fromUtf16(byte[] bytes, char[] target, int offset, int count) {
        // bytes is always read from index 0 and must hold at least 2 * count bytes; offset applies
        // to target only.
        for (int i = 0; i < count; i++)
            target[offset + i] = (char) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
    }
}
