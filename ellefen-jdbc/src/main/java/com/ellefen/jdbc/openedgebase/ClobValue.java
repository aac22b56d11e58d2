/*
 * Each method reaches the text through locator(), which checks on every call that the clob is
 * neither freed nor cut off from its connection. Range arguments are checked against the current
 * length and fail with error 6069, which names the method. The readers and writers handed out keep
 * their own next position and call locator() on each read or write. Because of that, they fail as
 * soon as the clob is freed. Inside them an SQLException is rethrown as an IOException.
 */
package com.ellefen.jdbc.openedgebase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * The driver's java.sql.Clob (and NClob) over a LobLocator: a character LOB fetched from the
 * server, or text made by the driver. Positions are 1-based. After free every call fails with
 * error 6009.
 */
public class ClobValue implements NClob {
    private static String footprint = "$Revision: #1 $";

    private LobLocator locator;
    private final BaseConnection connection;
    private final ErrorFactory errors;

    public ClobValue(LobLocator locator, BaseConnection connection, ErrorFactory errors) {
        this.locator = locator;
        this.connection = connection;
        this.errors = errors;
    }

    /** The locator; 6009 once the clob is freed or its connection is closed or lost. */
    private LobLocator locator() throws SQLException {
        // With a null connection only free ends access. Otherwise, an implConnection that is null
        // or in mode 1 also does.
        if (locator == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1)))
            throw errors.createError(6009);
        return locator;
    }

    private SQLException invalidArgument(String method) {
        return errors.createError(6069, new String[] { method });
    }

    public long length() throws SQLException {
        return locator().length();
    }

    public String getSubString(long position, int length) throws SQLException {
        LobLocator data = locator();
        long total = data.length();
        // position may be total + 1, which yields an empty string. For example, with total 10 and
        // position 11, count is min(length, 0) = 0.
        if (position < 1 || length < 0 || position > total + 1)
            throw invalidArgument("Clob.getSubString");
        // The count is clipped to what is left. For example, with total 10, position 4 and length
        // 20, count is min(20, 10 - 3) = 7.
        int count = (int) Math.min(length, total - (position - 1));
        char[] chars = new char[count];
        int done = 0;
        // getChars may return fewer characters than asked for, so reading repeats. A non-positive
        // result stops early, and only the characters read are returned.
        while (done < count) {
            int n = data.getChars(chars, done, position + done, count - done);
            if (n <= 0)
                break;
            done += n;
        }
        return new String(chars, 0, done);
    }

    public Reader getCharacterStream() throws SQLException {
        return new LocatorReader(1, locator().length());
    }

    public Reader getCharacterStream(long position, long length) throws SQLException {
        long total = locator().length();
        // The range must end within the text. For example, with total 10 and position 4, a length
        // of 7 ends at character 10 and is allowed, while a length of 8 is rejected.
        if (position < 1 || length < 0 || position - 1 + length > total)
            throw invalidArgument("Clob.getCharacterStream");
        return new LocatorReader(position, length);
    }

    /** The characters as bytes, one per character (characters above 255 become '?'). */
    public InputStream getAsciiStream() throws SQLException {
        return new ClobInputStream(this, locator(), errors);
    }

    public long position(String pattern, long start) throws SQLException {
        if (pattern == null || start < 1)
            throw invalidArgument("Clob.position");
        long total = locator().length();
        if (start > total + 1)
            return -1;
        // The whole rest of the text, up to Integer.MAX_VALUE characters, is read and searched in
        // memory. found is 0-based within that substring, so start + found is the 1-based
        // position. For example, with start 3 and found 2, the result is 5.
        String text = getSubString(start, (int) Math.min(Integer.MAX_VALUE, total - (start - 1)));
        int found = text.indexOf(pattern);
        return (found < 0) ? -1 : start + found;
    }

    public long position(Clob pattern, long start) throws SQLException {
        if (pattern == null)
            throw invalidArgument("Clob.position");
        // The pattern clob is read in full, then searched for like a string.
        return position(pattern.getSubString(1, (int) Math.min(Integer.MAX_VALUE, pattern.length())), start);
    }

    public int setString(long position, String text) throws SQLException {
        if (text == null)
            throw invalidArgument("Clob.setString");
        return setString(position, text, 0, text.length());
    }

    public int setString(long position, String text, int offset, int length) throws SQLException {
        // The arguments are checked before locator(), so bad arguments on a freed clob report 6069
        // rather than 6009.
        if (text == null || position < 1 || offset < 0 || length < 0 || offset + length > text.length())
            throw invalidArgument("Clob.setString");
        char[] chars = text.toCharArray();
        return locator().setChars(position, chars, offset, length);
    }

    /** A stream whose bytes are written as characters (one per byte) from position on. */
    public OutputStream setAsciiStream(final long position) throws SQLException {
        if (position < 1)
            throw invalidArgument("Clob.setAsciiStream");
        // Called only to fail with 6009 now rather than at the first write.
        locator();
        return new OutputStream() {
            private long next = position;

            @Override
            public void write(int b) throws IOException {
                write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                char[] chars = new char[length];
                for (int i = 0; i < length; i++)
                    chars[i] = (char) (data[offset + i] & 0xFF);
                // The position advances by the count setChars reports, so the next write continues
                // where this one stopped.
                next += put(next, chars, 0, length);
            }
        };
    }

    /** A writer whose characters are written from position on. */
    public Writer setCharacterStream(final long position) throws SQLException {
        if (position < 1)
            throw invalidArgument("Clob.setCharacterStream");
        locator();
        return new Writer() {
            private long next = position;

            @Override
            public void write(char[] data, int offset, int length) throws IOException {
                next += put(next, data, offset, length);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    /**
     * Writer and OutputStream may throw only IOException, so the locator's SQLException is
     * wrapped, keeping it as the cause.
     */
    private int put(long position, char[] chars, int offset, int length) throws IOException {
        try {
            return locator().setChars(position, chars, offset, length);
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public void truncate(long length) throws SQLException {
        LobLocator data = locator();
        // truncate can only shorten or keep the length. A length equal to the current one is
        // accepted.
        if (length < 0 || length > data.length())
            throw invalidArgument("Clob.truncate");
        data.truncate(length);
    }

    public void free() throws SQLException {
        // Releasing once and clearing the field makes a repeated free do nothing.
        if (locator != null) {
            locator.release();
            locator = null;
        }
    }

    /**
     * Reads the characters of a range of the locator, position by position.
     */
    private final class LocatorReader extends Reader {
        private long next;
        private final long end;
        private long mark;

        LocatorReader(long position, long length) {
            this.next = position;
            // end is exclusive. For example, position 1 with length 10 gives end 11 and reads
            // positions 1 to 10.
            this.end = position + length;
            this.mark = position;
        }

        @Override
        public int read(char[] buffer, int offset, int length) throws IOException {
            if (length == 0)
                return 0;
            if (next >= end)
                return -1;
            // Reads never go past end, even when the caller's buffer is larger.
            int count = (int) Math.min(length, end - next);
            try {
                int n = locator().getChars(buffer, offset, next, count);
                if (n <= 0)
                    return -1;
                next += n;
                return n;
            } catch (SQLException e) {
                throw new IOException(e.getMessage(), e);
            }
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public void mark(int readAheadLimit) {
            // No data is buffered, so readAheadLimit does not matter: reset just rewinds the
            // position.
            mark = next;
        }

        @Override
        public void reset() {
            next = mark;
        }

        @Override
        public void close() {
            // After close, read returns -1 instead of failing.
            next = end;
        }
    }
}
