/*
 * Converts between Java chars and UTF-8 bytes. Encoding is done by hand: chars up to 0x7F take one
 * byte, chars up to 0x7FF take two, a high surrogate followed by a low one becomes one 4-byte
 * sequence, and any other char takes three. decode goes through decodeUtf8, which checks lead and
 * continuation bits and throws OpenEdgeException on a malformed or cut-off sequence. transcodeTo,
 * writeEncoded and wrapReader use the platform's UTF8 charset through OutputStreamWriter and
 * InputStreamReader, while wrapStream decodes UTF-8 by hand into big-endian UTF-16 bytes. As in
 * the other transliterators, the inherited charBuffer and byteBuffer are shared across calls on
 * one instance.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class Utf8Transliterator extends Transliterator {
    
    private static String footprint = "$Revision: #2 $";

    /**
     * Set to UTF8 by the instance initializer and passed to every writer and reader made here.
     */
    private String charsetName;
    private int lengthHolder[];
    
    private InputStream source;
    
    {
        charsetName = "UTF8";
    }
    
    public Utf8Transliterator() throws OpenEdgeException {
        super.allocateDefaultBuffers();
    }
    
    @Override
    public int getMaxBytesPerChar() {
        // The encoders here write at most 3 bytes per char, and a surrogate pair takes 4 bytes for
        // 2 chars, so 4 is an upper bound.
        return 4;
    }
    
    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }
    
    @Override
    public byte[] encode(String value) throws OpenEdgeException {
        if (lengthHolder == null) {
            lengthHolder = new int[1];
        }
        byte[] encoded = encodeChecked(value, lengthHolder);
        // The byte count can exceed value.length(); for example, a string holding only U+00E9
        // encodes to 2 bytes.
        int len = lengthHolder[0];
        byte[] result = new byte[len];
        System.arraycopy(encoded, 0, result, 0, len);
        return result;
    }
    
    @Override
    public byte[] encode(char[] cA, int start, int len) throws OpenEdgeException {
        allocateBuffers(len);
        // j is the write position in byteBuffer and grows by 1 to 3 bytes per char, so it can
        // reach 3 * len.
        int j = 0;
        for (int i = 0; i < len; i++) {
            char ch = cA[start + i];
            if(ch >= 0x0000 && ch <= 0x007F) {
                byteBuffer[j++] = (byte)ch;
            } else {
                if (ch > 0x07FF) {
                    // Only a high surrogate followed, within the range, by a low one starts a
                    // pair; a lone surrogate takes the 3-byte form below.
                    if ((ch & ~0x3FF) == 0xD800 && i + 1 < len && (cA[start + i + 1] & ~0x3FF) == 0xDC00) { // is surrogate pair?
                        char low = cA[start + i + 1];
                        // Consuming the low surrogate here lets the loop's i++ step past the whole
                        // pair.
                        i++;
                        // combine the surrogate pair into a code point
                        int codePoint = (ch << 10) + low - 0x35FDC00;
                        // Example: D83D DE00 gives (0xD83D << 10) + 0xDE00 - 0x35FDC00 = 0x1F600,
                        // which is written as F0 9F 98 80. The constant folds the 0xD800 and
                        // 0xDC00 offsets and the 0x10000 base into one subtraction.
                        byteBuffer[j++] = (byte)(0xf0 | (codePoint >>> 18)); 
                        byteBuffer[j++] = (byte)(0x80 | ((codePoint >>> 12) & 0x3f));
                        byteBuffer[j++] = (byte)(0x80 | ((codePoint >>> 6) & 0x3f)); 
                        byteBuffer[j++] = (byte)(0x80 | (codePoint & 0x3f)); 
                    } else {
                        byteBuffer[j++] = (byte)(0xe0 | ((ch >> 12) & 0x0f)); 
                        byteBuffer[j++] = (byte)(0x80 | ((ch >> 6) & 0x3f)); 
                        byteBuffer[j++] = (byte)(0x80 | (ch & 0x3f)); 
                    }
                } else {
                    // Example: U+00E9 is over 0x7F but not over 0x7FF, so it takes this form: 0xC0
                    // | 3 = 0xC3, then 0x80 | 0x29 = 0xA9.
                    byteBuffer[j++] = (byte)(0xc0 | ((ch >> 6) & 0x1f));
                    byteBuffer[j++] = (byte)(0x80 | (ch & 0x3f)); 
                }
            }
        }
        return ByteUtil.copyOf(byteBuffer, j);
    }
    
    @Override
    public byte[] encodeChecked(String value, int[] usedHolder) throws OpenEdgeException {
        int len = value.length();
        allocateBuffers(len);
        value.getChars(0, len, charBuffer, 0);
        int j = 0;
        // Same conversion as encode(char[], int, int), but run over the copy in charBuffer. The
        // shared byteBuffer is returned, with usedHolder[0] set to the byte count j.
        for (int i = 0; i < len; i++) {
            char ch = charBuffer[i];
            if(ch >= 0x0000 && ch <= 0x007F) {
                byteBuffer[j++] = (byte)ch;
            } else {
                if (ch > 0x07FF) {
                    if ((ch & ~0x3FF) == 0xD800 && i + 1 < len && (charBuffer[i + 1] & ~0x3FF) == 0xDC00) { // is surrogate pair?
                        // ++i consumes the low surrogate, so the loop does not visit it again.
                        char low = charBuffer[++i];
                        // combine the surrogate pair into a code point
                        int codePoint = (ch << 10) + low - 0x35FDC00;
                        byteBuffer[j++] = (byte)(0xf0 | (codePoint >>> 18)); 
                        byteBuffer[j++] = (byte)(0x80 | ((codePoint >>> 12) & 0x3f));
                        byteBuffer[j++] = (byte)(0x80 | ((codePoint >>> 6) & 0x3f)); 
                        byteBuffer[j++] = (byte)(0x80 | (codePoint & 0x3f)); 
                    } else {
                        byteBuffer[j++] = (byte)(0xe0 | ((ch >> 12) & 0x0f)); 
                        byteBuffer[j++] = (byte)(0x80 | ((ch >> 6) & 0x3f)); 
                        byteBuffer[j++] = (byte)(0x80 | (ch & 0x3f)); 
                    }
                } else {
                    byteBuffer[j++] = (byte)(0xc0 | ((ch >> 6) & 0x1f));
                    byteBuffer[j++] = (byte)(0x80 | (ch & 0x3f)); 
                }
            }
        }
        usedHolder[0] = j;
        return byteBuffer;
    }

    @Override
    public void transcodeTo(Reader reader, int charLength, OutputStream outputStream) throws OpenEdgeException {
        allocateBuffers(bufferSize);
        
        try {
            // The writer is flushed but not closed, so outputStream stays open for the caller;
            // without the flush, bytes still held by the writer would not reach outputStream.
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, charsetName);
            
            while (charLength > 0) {
                int numToRead = Math.min(charLength, bufferSize);
                int len = reader.read(charBuffer, 0, numToRead);
                if(len == -1)
                    throw new OpenEdgeException(1002);
                writer.write(charBuffer, 0, len);
                charLength -= len;
            }
            writer.flush();
        } catch (IOException e) {
            throw OpenEdgeException.fromMessage(e.getMessage());
        }        
    }
    
    /**
     * Same as transcodeTo, but takes a long count so more than Integer.MAX_VALUE chars can be
     * moved. The cast to int happens only when the remaining count is below bufferSize and
     * therefore fits.
     */
    public void writeEncoded(Reader reader, long charLength, OutputStream outputStream) throws OpenEdgeException {
        allocateBuffers(bufferSize);
        
        try {
            OutputStreamWriter writer = new OutputStreamWriter(outputStream, charsetName);
            long longBufferSize = bufferSize;
            
            while (charLength > 0) {
                int numToRead;
                if (charLength < longBufferSize)
                    numToRead = (int)charLength;
                else
                    numToRead = bufferSize;
                int len = reader.read(charBuffer, 0, numToRead);
                if(len == -1)
                    throw new OpenEdgeException(1002);
                writer.write(charBuffer, 0, len);
                charLength -= len;
            } 
            writer.flush();
        } catch (IOException e) {
            throw OpenEdgeException.fromMessage(e.getMessage());
        }
    }
    
    /**
     * Decodes byteLength bytes starting at byteOffset into charArray starting at charOffset, and
     * returns how many chars were written. The high nibble of each lead byte picks the sequence
     * length; nibbles 8 to 11 are continuation bytes and reach the default case, which throws.
     */
    private final int decodeUtf8(byte[] byteArray, int byteOffset, int byteLength, char[]charArray, int charOffset) throws OpenEdgeException {
        int index = 0;
        int charCount = 0;
        int b;
        int c;
        
        while (index < byteLength && charCount < (charArray.length + charOffset)) {
            
            // Masked to 0..255, so c >> 4 yields a nibble from 0 to 15.
            c = byteArray[index + byteOffset] & 0xff;
    
            switch (c >> 4)
            {
            case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                // 0xxxxxxx
                ++index;
                charArray[charOffset + charCount++] = (char) c;
                break;
            case 12: case 13:
                // 110x xxxx   10xx xxxx
                index += 2;
                // index is advanced before this check, so index > byteLength means the sequence
                // runs past the given bytes. Example: C3 A9 has nibble 12, 0xA9 passes the
                // 10xxxxxx test, and (0x03 << 6) | 0x29 = 0xE9.
                if (index > byteLength)
                    throw OpenEdgeException.fromMessage("invalid UTF8 data");
                b = byteArray[byteOffset + index - 1];
                if ((b & 0xC0) != 0x80)
                    throw OpenEdgeException.fromMessage("invalid UTF8 data");
                charArray[charOffset + charCount++] = (char) (((c & 0x1F) << 6) | (b & 0x3F));
                break;
            case 14:
                // 1110 xxxx  10xx xxxx  10xx xxxx
                index += 3;
                if (index > byteLength)
                    throw OpenEdgeException.fromMessage("invalid UTF8 data");
                b = byteArray[byteOffset + index - 2];
                int b2 = byteArray[byteOffset + index - 1];
                if ((b & 0xC0) != 0x80 ||
                    (b2 & 0xC0) != 0x80)
                    throw OpenEdgeException.fromMessage("invalid UTF8 data");
                charArray[charOffset + charCount++] =
                    (char) (((c & 0x0F) << 12) |
                            ((b & 0x3F) << 6) |
                            (b2 & 0x3F));
                break;
            case 15:
                // 1111 xxxx  10xx xxxx  10xx xxxx  10xx xxxx
                index += 4;
                if (index > byteLength)
                    throw OpenEdgeException.fromMessage("invalid UTF8 data");
                if ((charArray.length -charOffset) < 2)
                    return charCount;
                byte byte1 = byteArray[byteOffset + index - 3];
                byte byte2 = byteArray[byteOffset + index - 2];
                byte byte3 = byteArray[byteOffset + index - 1];
                // Testing c & 0x08 rejects lead bytes F8 to FF, leaving F0 to F7.
                if ((c & 0x08) != 0 ||
                    (byte1 & 0xC0) != 0x80 ||
                    (byte2 & 0xC0) != 0x80 ||
                    (byte3 & 0xC0) != 0x80)
                    throw OpenEdgeException.fromMessage("invalid UTF8 data");
                int utf32CodeUnit = ((c & 0x0F) << 18) |
                                ((byte1 & 0x3F) << 12) |
                                ((byte2 & 0x3F) << 6) |
                                (byte3 & 0x3F);
                // Example: 0x1F600 gives a high surrogate of 0x7D + 0xD7C0 = 0xD83D and a low one
                // of 0x200 | 0xDC00 = 0xDE00. 0xD7C0 is 0xD800 minus 0x40, and 0x40 is 0x10000 >>
                // 10 taken back out of the high bits.
                charArray[charOffset + charCount++] = (char)((utf32CodeUnit >> 10) +  0xD7C0);
                charArray[charOffset + charCount++] = (char)((utf32CodeUnit & 0x3FF) | 0xDC00); 
                break;
            default:
                throw OpenEdgeException.fromMessage("invalid UTF8 data");
            }
        }
        return charCount;
    }    
    
    @Override
    public String decode(byte[] byteArray, int start, int length) throws OpenEdgeException {
        
        if (length == 0)
            return emptyString;
        // Sized by bytes, since no sequence yields more chars than it has bytes (a 4-byte sequence
        // yields 2), so length chars always suffice.
        allocateBuffers(length);
        int charCount = decodeUtf8(byteArray, start, length, charBuffer, 0);
        return new String(charBuffer, 0, charCount);
    }
    
    @Override
    public Reader wrapReader(InputStream source) throws OpenEdgeException {
        try { 
            // Delegates to the platform decoder. This method is not synchronized and leaves the
            // source field alone; an unknown charset name becomes OpenEdgeException 1007.
            return new InputStreamReader(source, charsetName);
        } catch(UnsupportedEncodingException e) {
            throw new OpenEdgeException(1007, charsetName);
        }
    }

    @Override
    public synchronized InputStream wrapStream(InputStream origStream, int pageSize) throws OpenEdgeException {
        source = origStream;

        // Each decoded char is written high byte first, and a 4-byte sequence becomes a high and a
        // low surrogate, four bytes in all; pageSize is not used.
        return new InputStream() {
            private InputStream source = Utf8Transliterator.this.source;
            /**
             * A lead byte of a 4-byte sequence held back when the caller's buffer had no room for
             * the surrogate pair. Each stream keeps its own.
             */
            private int pendingByte = 0;

            /** This is one pass conversion of UTF-8 stream into a UTF-16 stream 
             * @return number of bytes written, or -1 at end of stream
             */
            private final int readDecoded(byte[] buffer, int off, int len) throws IOException {
                int numBytes = 0;
                int c; // last byte read
                int index = 0;
    
                // Zero means nothing is held, because a held lead byte is always 0xF0 or higher.
                if (pendingByte != 0) {
                    c = pendingByte;
                    pendingByte = 0;
                } else {
                    c = source.read();
                    if (c == -1)
                        return -1;
                }
                // Each pass reads one sequence byte by byte from source and writes its char. The
                // loop ends when len bytes are filled or the stream ends.
                do {
                    switch (c >> 4)
                    {
                    case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
                        // 0xxxxxxx
                        break;
                    case 12: case 13: {
                        // 110x xxxx   10xx xxxx
                        int b = source.read();
                        // read may throw only IOException, so the error text is taken from
                        // OpenEdgeException message 1009 and wrapped in one.
                        if (b == -1)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        if ((b & 0xC0) != 0x80)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        c = (char) (((c & 0x1F) << 6) | (b & 0x3F));
                        break;}
                    case 14: {
                        // 1110 xxxx  10xx xxxx  10xx xxxx
                        int b2, b3;
                        b2 = source.read();
                        if (b2 == -1)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        b3 = source.read();
                        if (b3 == -1)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        if ((b2 & 0xC0) != 0x80 ||
                            (b3 & 0xC0) != 0x80)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        c = (char) (((c & 0x0F) << 12) |
                                ((b2 & 0x3F) << 6) |
                                 (b3 & 0x3F));
                        break;}
                    case 15: {
                        // 1111 xxxx  10xx xxxx  10xx xxxx  10xx xxxx
                        // surrogate!
                        int b2, b3, b4;
                        // Room for both surrogates is checked before any continuation byte is
                        // read, so only the lead byte has to be held back. Because len is even and
                        // every other char adds 2, numBytes never passes len.
                        if ((numBytes + 4) > len) {
                            pendingByte = c;
                            return numBytes;
                        }
                        b2 = source.read();
                        if (b2 == -1)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        b3 = source.read();
                        if (b3 == -1)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        b4 = source.read();
                        if (b4 == -1)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        if ((c & 0x08) != 0 ||
                            (b2 & 0xC0) != 0x80 ||
                            (b3 & 0xC0) != 0x80 ||
                            (b4 & 0xC0) != 0x80)
                            throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                        // combine into a code point and split it into a surrogate pair
                        int utf32CodeUnit = ((c & 0x0F) << 18) |
                                            ((b2 & 0x3F) << 12) |
                                            ((b3 & 0x3F) << 6) |
                                             (b4 & 0x3F);
                        // high surrogate...
                        c = (char)((utf32CodeUnit >> 10) + 0xD7C0);
                        // ...buffer it...
                        numBytes += 2;
                        buffer[off++] = (byte)(c >>> 8);
                        buffer[off++] = (byte)c;
                        // ...and fill the low surrogate
                        c = (char)((utf32CodeUnit & 0x3FF) | 0xDC00); 
                        break;}
                    default:
                        throw new IOException(OpenEdgeException.getMessageText(1009, "invalid UTF8 data"));
                    }
                    // Example with len 6 and input 41 C3 A9: 'A' gives 00 41 and U+00E9 gives 00
                    // E9. The next read returns -1, so 4 is returned, and the following call sees
                    // -1 at once and returns -1.
                    numBytes += 2;
                    buffer[off++] = (byte)(c >> 8);
                    buffer[off++] = (byte)c;
                    if (numBytes >= len)
                        return numBytes;
                    c = source.read();
                } while (c != -1);
    
                // reached end of stream
                if (numBytes == 0)
                    return -1;
                return numBytes;
            }
            
            @Override
            public int read() throws IOException {
                throw new IOException("Single byte reads are not supported by this InputStream derivative");
            }

    
            @Override
            public int read(byte[] buffer,  int off, int len) throws IOException {
                // read always in multiples of 2
                int siz = len & 0xFFFFFFFE; 
                if (siz == 0)
                    return 0;
                return readDecoded(buffer, off, siz);
            };

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }
}
