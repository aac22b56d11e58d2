/*
 * Converts between Java chars and single bytes, one byte per char, for strings, char arrays,
 * Readers and streams. Encoding keeps only the low 8 bits of each char. Decoding widens each byte
 * to a char in U+0000..U+00FF, so a value survives a round trip only below 0x100. The encoders and
 * decode work through the inherited charBuffer and byteBuffer, so calls on one instance overwrite
 * each other's buffer contents. wrapReader and wrapStream return per-call wrappers around an
 * InputStream, and wrapStream emits each byte as a big-endian 16-bit unit.
 */
package com.ellefen.openedgeutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

public class AsciiTransliterator extends Transliterator {
    
    private static String footprint = "$Revision: #1 $";
    /**
     * Created on the first encode(String) call and reused after that as the out-parameter for
     * encodeChecked; the count it receives is not read back here.
     */
    private int[] lengthHolder;
    
    /**
     * Set by the synchronized wrap methods only long enough for the new wrapper to copy it into
     * its own field.
     */
    private InputStream source;
    
    public AsciiTransliterator() {
        super.allocateDefaultBuffers();
    }
    
    @Override
    public int getMaxBytesPerChar() {
        return 1;
    }

    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }
    
    @Override
    public byte[] encode(String value) throws OpenEdgeException {
        if (lengthHolder == null)
            lengthHolder = new int[1];
        byte[] b = encodeChecked(value, lengthHolder);
        // encodeChecked returns the shared byteBuffer, so only the first value.length() bytes are
        // copied out; one byte per char means the count equals the string length.
        return ByteUtil.copyOf(b, value.length());
    }
    
    @Override
    public byte[] encode(char[] cA, int start, int len) throws OpenEdgeException {
        allocateBuffers(len);
        
        // Each char becomes its low 8 bits; 'A' (0x41) gives 0x41, and U+0141 also gives 0x41.
        for (int i = 0; i < len; i++)
            byteBuffer[i] = (byte)cA[start + i];
        return ByteUtil.copyOf(byteBuffer, len);
    }    
    
    @Override
    public byte[] encodeChecked(String value, int[] usedHolder) throws OpenEdgeException {
        
        int len = value.length();
        allocateBuffers(len);
        value.getChars(0, len, charBuffer, 0);
        for (int i = 0; i < len; i++) 
            byteBuffer[i] = (byte)charBuffer[i];
        // Each char takes exactly one byte, so the used count is len; the returned byteBuffer
        // holds these bytes only until the next call on this instance.
        usedHolder[0] = len;
        return byteBuffer;
    }
    
    @Override
    public void transcodeTo(Reader reader, int charLength, OutputStream outputStream) throws OpenEdgeException {
        allocateBuffers(bufferSize);
        
        try {
            // Moves charLength chars in chunks of at most bufferSize and counts down by what the
            // reader actually returned. A reader that ends early raises OpenEdgeException 1002,
            // and an IOException from either side becomes an OpenEdgeException carrying its
            // message.
            while (charLength > 0) {
                int numToRead = Math.min(charLength, bufferSize);
                int len = reader.read(charBuffer, 0, numToRead);
                if(len == -1)
                    throw new OpenEdgeException(1002);
                
                for (int i = 0; i < len; i++)
                    byteBuffer[i] = (byte)charBuffer[i];
                outputStream.write(byteBuffer, 0, len);
                charLength -= len;
            } 
        } catch (IOException e) {
            throw OpenEdgeException.fromMessage(e.getMessage());
        }        
    }

    /** Copies an array of bytes into an array of chars using the appropriate derivative.
     */
    private final void copyBytesToChars(byte[] srcA, int srcPos, char[] dstA, int dstPos, int len) {
        // Masking with 0xFF stops sign extension, so byte 0xE9 (-23) becomes U+00E9, not U+FFE9.
        for (int i = 0; i < len; i++)
            dstA[i + dstPos] = (char)(srcA[i + srcPos] & 0x00FF);
    }

    @Override
    public String decode(byte[] byteArray, int start, int length) throws OpenEdgeException {
        
        // Returns the shared emptyString and does not touch the buffers.
        if (length == 0)
            return emptyString;        
        // One char per byte, so length chars are produced.
        allocateBuffers(length);
        copyBytesToChars(byteArray, start, charBuffer, 0, length);
        return new String(charBuffer, 0, length);
    }

    @Override
    public synchronized Reader wrapReader(InputStream origStream) throws OpenEdgeException {
        // The field is assigned and then copied by the wrapper inside this synchronized method, so
        // concurrent calls cannot hand one caller's stream to another caller's wrapper.
        source = origStream;

        return new Reader() {
            private InputStream source = AsciiTransliterator.this.source;
            private byte[]      buffer;
            
            @Override
            public int read() throws IOException {
                int ret = source.read();
                if (ret == -1)
                    return -1;
                // Yields 0..255, or -1 at end of stream.
                return (char)(ret & 0x00FF);
            }

            @Override
            public int read(char[] cA, int off, int len) throws IOException {
                // The byte buffer grows to the largest len seen and is then reused; a 0 or -1 from
                // the stream is passed through unchanged.
                if (buffer == null || buffer.length < len)
                    buffer = new byte[len];
                len = source.read(buffer, 0, len);
                if (len <= 0)
                    return len;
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

        // Each source byte comes out as 0x00 followed by that byte; pageSize is not used.
        return new InputStream() {
            private InputStream source = AsciiTransliterator.this.source;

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
                // Example: len 7 rounds to 6, so 3 bytes are requested. If 41 42 arrive, end is
                // off+3, the loop writes 00 41 00 42, and 4 is returned. Going from the back moves
                // each byte before its slot is overwritten.
                siz /= 2; // that's the size of the buffer we want from .source
                int ret = source.read(buffer, off, siz);
                if (ret == -1)
                    return ret;
                int end = off + (ret << 1) - 1; // end points now to end of buffer
                // widen each byte in place to a big-endian 16-bit unit, working backwards
                for (int i = ret - 1; i >= 0; i--) {
                    buffer[end--] = buffer[off + i];
                    buffer[end--] = 0;
                }
                return ret << 1;
            };

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }    
}
