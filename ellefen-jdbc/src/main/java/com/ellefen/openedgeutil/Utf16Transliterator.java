/*
 * Converts between Java chars and two-byte UTF-16 code units, big-endian unless useLittleEndian
 * was called. Each char is handled as one unit, so surrogate pairs pass through as two units and
 * are neither joined nor checked. The encoders and decode fill the inherited charBuffer and
 * byteBuffer, so encodeChecked's result is shared storage that is valid until the next call.
 * wrapReader turns bytes into chars in the chosen order, while wrapStream always hands out
 * big-endian bytes and swaps pairs when the source is little-endian. The wrappers read bigEndian
 * on every call, so switching the order later also changes wrappers already returned.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class Utf16Transliterator extends Transliterator {
    
    private static String footprint = "$Revision: #1 $";
    
    /**
     * True from construction; only useLittleEndian changes it, and nothing here sets it back.
     */
    private boolean bigEndian;
    private int lengthHolder[];
    
    private InputStream source;
    
    public Utf16Transliterator() {
        super.allocateDefaultBuffers();
        bigEndian = true;
    }
    
    @Override
    public int getMaxBytesPerChar() {
        return 2;
    }
    
    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }
    
    /**
     * Affects every later encode, decode and transcode call, and every read on wrappers from this
     * instance, including wrappers already returned.
     */
    public void useLittleEndian() {
        bigEndian = false;
    }
    
    @Override
    public byte[] encode(String value) throws OpenEdgeException {
        if (lengthHolder == null)
            lengthHolder = new int[1];
        byte[] b = encodeChecked(value, lengthHolder);
        // Two bytes per char, so value.length() << 1 bytes are valid.
        return ByteUtil.copyOf(b, value.length() << 1);
    }

    @Override
    public byte[] encodeChecked(String value, int[] usedHolder) throws OpenEdgeException {
        
        int len = value.length();
        allocateBuffers(len);
        value.getChars(0, len, charBuffer, 0);
        // Example: 'A' (0x0041) gives 00 41 big-endian and 41 00 little-endian. The byte cast
        // keeps the low 8 bits, and >>> 8 supplies the high ones.
        if (bigEndian) {
            for (int i = 0; i < len; i++) {
                byteBuffer[i << 1]       = (byte)(charBuffer[i] >>> 8);
                byteBuffer[(i << 1) + 1] = (byte)charBuffer[i];
            } 
        } else {
            for (int i = 0; i < len; i++) {
                byteBuffer[i << 1]       = (byte)charBuffer[i];
                byteBuffer[(i << 1) + 1] = (byte)(charBuffer[i] >>> 8);
            } 
        }
        // The count is in bytes, twice the char count; the shared byteBuffer holds these bytes
        // only until the next call.
        usedHolder[0] = len << 1;
        return byteBuffer;
    }
    
    @Override
    public byte[] encode(char[] cA, int start, int len) throws OpenEdgeException {
        allocateBuffers(len);
        
        if (bigEndian) {
            for (int i = 0; i < len; i++) {
                // start advances only in the second statement, so both bytes of each pair come
                // from the same char.
                byteBuffer[i << 1] = (byte)(cA[start] >>> 8);
                byteBuffer[(i << 1) + 1] = (byte)cA[start++];
            } 
        } else {
            for (int i = 0; i < len; i++) {
                byteBuffer[i << 1] = (byte)cA[start];
                byteBuffer[(i << 1) + 1] = (byte)(cA[start++] >>> 8);
            } 
        }
            
        return ByteUtil.copyOf(byteBuffer, len << 1);
    }    

    @Override
    public void transcodeTo(Reader reader, int charLength, OutputStream outputStream) throws OpenEdgeException {
        allocateBuffers(bufferSize);
        
        try {
            // Reads up to bufferSize chars per pass and counts down by what the reader returned,
            // raising 1002 if the reader ends early; each pass writes len << 1 bytes.
            while (charLength > 0) {
                int numToRead = Math.min(charLength, bufferSize);
                int len = reader.read(charBuffer, 0, numToRead);
                if(len == -1)
                    throw new OpenEdgeException(1002);
                if (bigEndian) {
                    for (int i = 0; i < len; i++) {
                        byteBuffer[i << 1]       = (byte)(charBuffer[i] >>> 8);
                        byteBuffer[(i << 1) + 1] = (byte)charBuffer[i];
                    } 
                } else {
                    for (int i = 0; i < len; i++) {
                        byteBuffer[i << 1]       = (byte)charBuffer[i];
                        byteBuffer[(i << 1) + 1] = (byte)(charBuffer[i] >>> 8);
                    } 
                }
                outputStream.write(byteBuffer, 0, len << 1);
                charLength -= len;
            } 
        } catch (IOException e) {
            throw OpenEdgeException.fromMessage(e.getMessage());
        }        
    }

    /** Copies an array of bytes into an array of chars using the appropriate derivative.
     */
    private final void copyBytesToChars(byte[] srcA, int srcPos, char[] dstA, int dstPos, int len) {
        // len counts chars, so 2 * len bytes are read from srcPos. Big-endian 00 41 and
        // little-endian 41 00 both give 'A'. Masking each byte with 0xFF keeps its sign out of the
        // high bits.
        if (bigEndian) {
            for (int i = 0, j = 0;j < len; i += 2, j++) 
                dstA[j + dstPos] = (char)(((srcA[i + srcPos] & 0xFF) << 8) | (srcA[i + 1 + srcPos] & 0xFF));
        } else  {
            for (int i = 0, j = 0;j < len; i += 2, j++) 
                dstA[j + dstPos] = (char)(((srcA[i + 1 + srcPos] & 0xFF) << 8) | (srcA[i + srcPos] & 0xFF));
        }
    }
    
    @Override
    public String decode(byte[] byteArray, int start, int length) throws OpenEdgeException {
        
        if (length == 0)
            return emptyString;
        // A trailing odd byte is ignored, so length 5 yields 2 chars.
        int charLength = length / 2;
        allocateBuffers(charLength);
        copyBytesToChars(byteArray, start, charBuffer, 0, charLength);
        return new String(charBuffer, 0, charLength);
    }

    @Override
    public synchronized Reader wrapReader(InputStream origStream) throws OpenEdgeException {
        source = origStream;

        return new Reader() {
            private InputStream source = Utf16Transliterator.this.source;
            private byte[]      buffer;
            
            @Override
            public int read() throws IOException {
                // Both bytes are read before the end check, so a lone byte at end of stream is
                // consumed and -1 is returned.
                int first = source.read();
                int second = source.read();
                if (first == -1 || second == -1)
                    return -1;
                if (bigEndian)
                    return (char)(((first & 0xFF) << 8) | (second & 0xFF));
                else
                    return (char)(((second & 0xFF) << 8) | (first & 0xFF));
            }

            @Override
            public int read(char[] cA, int off, int len) throws IOException {
                // we need to read twice as many bytes here
                int nextByte;
                len = len << 1;
                if (buffer == null || buffer.length < len)
                    buffer = new byte[len];
                // The byte request is even, so an odd count from the stream is always below
                // buffer.length, which leaves room for the one completing byte.
                len = source.read(buffer, 0, len);
                if (len <= 0)
                    return len;
                // An odd byte count from the stream is made whole with the next byte, so no char
                // is split across reads; an unpaired byte at end of stream is dropped.
                if ((len & 1) != 0 && (nextByte = source.read()) != -1)
                    buffer[len++] = (byte)nextByte;
                len = len / 2;
                copyBytesToChars(buffer, 0, cA, off, len);
                return len;
            };
            
            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }    

    @Override
    public synchronized InputStream wrapStream(InputStream origStream, int pageSize) throws OpenEdgeException {
        source = origStream;

        // Unlike wrapReader, this wrapper always outputs big-endian order; pageSize is not used.
        return new InputStream() {
            private InputStream source = Utf16Transliterator.this.source;

            @Override
            public int read() throws IOException {
                throw new IOException("Single byte reads are not supported by this InputStream derivative");
            }
    
            @Override
            public int read(byte[] buffer,  int off, int len) throws IOException {
                // read always in multiples of 2
                int odd, ret = len & 0xFFFFFFFE; 
                if (ret == 0)
                    return 0;
                // A -1 from the stream skips the completion and swap steps and is returned as is.
                ret = source.read(buffer, off, ret);
                // An odd byte count is made whole with the next byte, so the pairs stay aligned.
                if (ret > 0 && (ret & 1) != 0 && (odd = source.read()) != -1)
                    buffer[off + ret++] = (byte)odd;
                if (!bigEndian) {
                    // byte swap; read in big endian
                    for (int i = 0; i < ret; i+=2) {
                        // Example: little-endian 41 00 becomes 00 41.
                        byte b = buffer[off];
                        buffer[off] = buffer[off + 1];
                        buffer[off + 1] = b;
                        off += 2;
                    }
                }
                return ret;
            };

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }    
}
