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

    /** The UTF-16BE bytes of text, two per char, high byte first. */
    public static byte[] toUtf16(String text) {
        byte[] bytes = new byte[text.length() * 2];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            bytes[2 * i] = (byte) (c >>> 8);
            bytes[2 * i + 1] = (byte) c;
        }
        return bytes;
    }
}
