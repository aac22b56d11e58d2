package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.Reader;
import java.sql.SQLException;

/**
 * A character stream value (kind 18; kind 16 is held the same way). The reader is held as given
 * (normally a LengthTrackingReader that knows its length); reading the value as text consumes it.
 */
public class ReaderData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    public ReaderData() {
        sqlType = 18;
    }

    @Override
    public void setNull(int kind) throws SQLException {
        // A kind-16 null is stored under this value's own kind, so both kinds read back alike.
        super.setNull((kind == 16) ? sqlType : kind);
    }

    /** The reader, as a LengthTrackingReader, handing out at most max characters (-1: all). */
    @Override
    public Reader getCharacterStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        Reader value = (Reader) held;
        // Integer.MAX_VALUE counts as no limit, so no array of that size is allocated.
        if (max >= 0 && max < Integer.MAX_VALUE) {
            // at most max characters: read them, so the reader knows its length
            char[] chars = new char[max];
            int done = 0;
            try {
                int n;
                // Reading stops at max characters or end of stream; characters past max stay
                // unread in the held reader.
                while (done < max && (n = value.read(chars, done, max - done)) != -1)
                    done += n;
            } catch (java.io.IOException e) {
                // An IOException from the reader comes back as an SQLException.
                throw orDefault(errors).createErrorFromException(e);
            }
            return new LengthTrackingReader(new java.io.CharArrayReader(chars, 0, done), done, connection, orDefault(errors));
        }
        // A reader that already tracks its length is returned as is, not wrapped a second time.
        if (value instanceof LengthTrackingReader)
            return value;
        return new LengthTrackingReader(value, -1, connection, orDefault(errors));
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // The whole stream is read before cutting to max, so the full value sits in memory even
        // for a small max.
        return cut(readAll((Reader) held, orDefault(errors)), max);
    }

    @Override
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException {
        return textBytes(max, transliterator, errors);
    }
}
