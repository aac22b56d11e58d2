/*
 * Stand-in for the database server (for tests and the example): frame reader and writer.
 */
package com.ellefen.standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One message of the driver's wire protocol: a 16-byte header (direction byte, 3 zero bytes,
 * i32 body length, i32 message type, i32 status) and a big-endian body. A received frame is read
 * with the typed getters; a reply body is built with {@link Out}.
 */
final class Frame {

    /** Largest body accepted from a client (the driver refuses larger ones too). */
    private static final int MAX_BODY = 256 * 1024 * 1024;

    final int type;
    final int status;
    private final byte[] body;
    private int pos;

    private Frame(int type, int status, byte[] body) {
        this.type = type;
        this.status = status;
        this.body = body;
    }

    /** Reads one whole frame; returns null when the peer closed the link between frames. */
    static Frame read(InputStream in) throws IOException {
        byte[] header = new byte[16];
        int first = in.read();
        if (first < 0) {
            return null;
        }
        header[0] = (byte) first;
        readFully(in, header, 1, 15);
        int length = int32(header, 4);
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("Invalid frame length " + length);
        }
        byte[] body = new byte[length];
        readFully(in, body, 0, length);
        return new Frame(int32(header, 8), int32(header, 12), body);
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int n = in.read(buffer, offset, length);
            if (n < 0) {
                throw new EOFException("Link closed inside a frame");
            }
            offset += n;
            length -= n;
        }
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    private void need(int n) throws ProtocolException {
        if (n < 0 || pos + n > body.length) {
            throw new ProtocolException("Message " + type + " is shorter than its fields");
        }
    }

    byte i8() throws ProtocolException {
        need(1);
        return body[pos++];
    }

    short i16() throws ProtocolException {
        need(2);
        short v = (short) (((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF));
        pos += 2;
        return v;
    }

    int i32() throws ProtocolException {
        need(4);
        int v = int32(body, pos);
        pos += 4;
        return v;
    }

    long i64() throws ProtocolException {
        long high = i32() & 0xFFFFFFFFL;
        return (high << 32) | (i32() & 0xFFFFFFFFL);
    }

    float f32() throws ProtocolException {
        return Float.intBitsToFloat(i32());
    }

    double f64() throws ProtocolException {
        return Double.longBitsToDouble(i64());
    }

    byte[] bytes(int n) throws ProtocolException {
        need(n);
        byte[] v = new byte[n];
        System.arraycopy(body, pos, v, 0, n);
        pos += n;
        return v;
    }

    void skip(int n) throws ProtocolException {
        need(n);
        pos += n;
    }

    /** STR: i32 n, n UTF-8 bytes, then 4 - n%4 zero bytes (1..4). */
    String str() throws ProtocolException {
        int n = i32();
        String v = new String(bytes(n), StandardCharsets.UTF_8);
        skip(4 - n % 4);
        return v;
    }

    /** BIN: i32 n, n bytes, then 0..3 zero bytes to the next multiple of 4. */
    byte[] bin() throws ProtocolException {
        int n = i32();
        byte[] v = bytes(n);
        skip(pad(n));
        return v;
    }

    static int pad(int n) {
        return (4 - n % 4) % 4;
    }

    /** Writes a reply frame: direction 1 (the client reuses it), the body length, type and status. */
    static void write(OutputStream out, int type, int status, Out body) throws IOException {
        Out frame = new Out();
        frame.i8(1).fill(0, 3).i32(body == null ? 0 : body.size()).i32(type).i32(status);
        if (body != null) {
            body.buffer.writeTo(frame.buffer);
        }
        synchronized (out) {
            frame.buffer.writeTo(out);
            out.flush();
        }
    }

    /** Builder of a big-endian reply body. */
    static final class Out {
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int size() {
            return buffer.size();
        }

        Out i8(int v) {
            buffer.write(v);
            return this;
        }

        Out i16(int v) {
            buffer.write(v >>> 8);
            buffer.write(v);
            return this;
        }

        Out i32(int v) {
            return i16(v >>> 16).i16(v);
        }

        Out i64(long v) {
            return i32((int) (v >>> 32)).i32((int) v);
        }

        Out f32(float v) {
            return i32(Float.floatToIntBits(v));
        }

        Out f64(double v) {
            return i64(Double.doubleToLongBits(v));
        }

        Out bytes(byte[] v, int offset, int length) {
            buffer.write(v, offset, length);
            return this;
        }

        Out fill(int value, int count) {
            for (int i = 0; i < count; i++) {
                buffer.write(value);
            }
            return this;
        }

        Out str(String v) {
            byte[] b = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            return i32(b.length).bytes(b, 0, b.length).fill(0, 4 - b.length % 4);
        }

        Out bin(byte[] v) {
            return i32(v.length).bytes(v, 0, v.length).fill(0, pad(v.length));
        }

        /**
         * The CA trailer: sqlcode, and when it is non-zero a detail word with message, state and
         * four more strings; then 8 bytes, the row count, 28 bytes, and the message and state again.
         */
        Out ca(int sqlCode, int rowCount, String message, String state) {
            i32(sqlCode);
            if (sqlCode != 0) {
                i32(0).str(message).str(state).str("").str("").str("").str("");
            }
            fill(0, 8).i32(rowCount).fill(0, 28);
            return str(message).str(state);
        }
    }

    /** A request whose fields do not match the protocol. */
    static final class ProtocolException extends Exception {
        private static final long serialVersionUID = 1L;

        ProtocolException(String message) {
            super(message);
        }
    }
}
