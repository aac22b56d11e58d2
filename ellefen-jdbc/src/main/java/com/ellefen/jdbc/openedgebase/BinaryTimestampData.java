/*
 * Holds a timestamp column value as raw encoded bytes and hands it back as text, Date, Time,
 * DateTimeValue, a byte array or a stream. setData, setObject, setNull, populate and
 * loadFromObject set the bytes, converter and precision together with the inherited null flag, and
 * every getter returns null first when that flag is set. Text-based getters decode through
 * formatTimestamp and parse the result with DateTimeValue.parseTimestamp, and getObject always
 * returns such a parsed value. Byte and stream getters read the stored array directly and need no
 * converter.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class BinaryTimestampData extends ColumnValue
{
    private static String footprint = "$Revision: #1 $";
    /**
     * Held by reference: setData, setObject, loadFromObject and populate store the given array
     * without copying, so changes made to it later show through.
     */
    private byte[] bytes;
    /**
     * Used by formatTimestamp to decode the bytes; when it is null every text-based getter fails
     * there.
     */
    Transliterator converter;
    /**
     * Only a value above 9 changes formatTimestamp's output, cutting the text to 29 characters;
     * values 0 to 9 leave the decoded text whole.
     */
    int precision;
    /**
     * When true the getBinaryStream methods wrap the array stream in a LobInputStream carrying the
     * max limit; when false they return the bare stream and ignore max.
     */
    private boolean wrapStreams = true;

    public BinaryTimestampData()
    {
        // setData and populate reset the type to this code, while setObject stores whatever code
        // it is given.
        super.sqlType = 116;
    }

    public void setWrapStreams(boolean wrapStreams)
    {
        this.wrapStreams = wrapStreams;
    }

    /**
     * After super.populate runs, the inherited null flag decides whether fields are taken; a
     * non-null source must be another BinaryTimestampData, whose array, converter and precision
     * are shared rather than copied, and the type is forced back afterwards whatever the source's
     * type was.
     */
    public void populate(ColumnValue source) throws SQLException
    {
        super.populate(source);
        if (!super.isNull)
            if (source instanceof BinaryTimestampData) {
                BinaryTimestampData src = (BinaryTimestampData)source;
                bytes = src.bytes;
                converter = src.converter;
                precision = src.precision;
            } else {
                throw new SQLException("It is a development-time error to call \'populate\' with this BaseData object.", "HY000");
            }
        super.sqlType = 116;
    }

    protected void loadFromObject() throws SQLException
    {
        // A value that is not a byte array fails with ClassCastException; a null element marks SQL
        // null and clears bytes at once.
        byte[] value = (byte[])objectValue[0];
        if (value == null)
            super.isNull = true;
        else
            super.isNull = false;
        bytes = value;
    }

    /**
     * Accepts only the current type code, so it cannot change the type; converter and precision
     * stay as they were.
     */
    public void setNull(int kind) throws SQLException
    {
        if (super.sqlType != kind)
            throw new SQLException("It is a development-time error to specify this type to \'setNull\' on this BaseData object.", "HY000");
        super.isNull = true;
        super.sqlType = kind;
        bytes = null;
        super.needsConversion = false;
        objectValue = null;
    }

    /**
     * Converter and precision are replaced even when bytes is null, which marks SQL null.
     */
    public void setData(byte[] bytes, Transliterator converter, int precision) throws SQLException
    {
        super.sqlType = 116;
        super.needsConversion = false;
        objectValue = null;
        this.precision = precision;
        this.converter = converter;
        if (bytes == null) {
            super.isNull = true;
            this.bytes = null;
        } else {
            super.isNull = false;
            this.bytes = bytes;
        }
    }

    /**
     * Unlike setData, stores the given type code and leaves converter and precision untouched; a
     * value that is not a byte array fails with ClassCastException.
     */
    public void setObject(int kind, Object value) throws SQLException
    {
        super.sqlType = kind;
        super.needsConversion = false;
        objectValue = null;
        if (value == null) {
            super.isNull = true;
            bytes = null;
        } else {
            super.isNull = false;
            bytes = (byte[])value;
        }
    }

    /**
     * A non-null value is always parsed, so bytes that cannot be decoded or parsed raise an error
     * here instead of coming back as text.
     */
    public Object getObject() throws SQLException
    {
        if (super.isNull)
            return null;
        return DateTimeValue.parseTimestamp(formatTimestamp(false));
    }

    /**
     * Returns a new array so callers can change it without affecting the stored value, whereas
     * getBytes may return the stored array itself.
     */
    public byte[] copyBytes() throws SQLException
    {
        if (super.isNull)
            return null;
        byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);
        return copy;
    }

    /**
     * The transliterator is not read, and with max of -1 or not below the length the stored array
     * itself is returned, not a copy.
     */
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            byte result[] = bytes;
            // A limit of -1 means no limit; otherwise the array is cut to the first max bytes, e.g.
            // 30 bytes with max = 19 gives 19.
            if (max != -1 && result.length > max) {
                byte truncated[] = new byte[max];
                System.arraycopy(result, 0, truncated, 0, max);
                result = truncated;
            }
            return result;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    public String getString(int max, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            // The full decoded text is used here, so the string is never shortened by precision,
            // only by the limit max.
            String s = formatTimestamp(true);
            if (max != -1 && s.length() > max)
                s = s.substring(0, max);
            return s;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * Parses the decoded text, cut to 29 characters only when precision is above 9, and builds a
     * Date from its year, month and day; max is not read.
     */
    public Date getDate(int max, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            String s = formatTimestamp(false);
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(s);
            return new Date(timestamp.year(), timestamp.month(), timestamp.day());
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * Builds the plain Date first, then adjustForCalendar shifts it for the calendar.
     */
    public Date getDate(int max, Calendar calendar, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            Date date = getDate(max, errors);
            return adjustForCalendar(date, calendar, false);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * Always parses the full decoded text, whatever the precision, and keeps only hour, minute and
     * second; max is not read.
     */
    public Time getTime(int max, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            String s = formatTimestamp(true);
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(s);
            return new Time(timestamp.hour(), timestamp.minute(), timestamp.second());
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    public Time getTime(int max, Calendar calendar, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            Time time = getTime(max, errors);
            return adjustForCalendar(time, calendar, false);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * With precision above 9 the parsed text holds at most nine fraction digits; max is not read.
     */
    public DateTimeValue getTimestamp(int max, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            String s = formatTimestamp(false);
            return DateTimeValue.parseTimestamp(s);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * Parses as the two-argument form does, then DateTimeValue.withCalendar applies the calendar.
     */
    public DateTimeValue getTimestamp(int max, Calendar calendar, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            String s = formatTimestamp(false);
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(s);
            return DateTimeValue.withCalendar(timestamp, calendar);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * The ByteArrayInputStream reads the stored array without copying. When wrapping, the
     * LobInputStream is told the full array length and gets max as its limit unless max is -1.
     */
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            InputStream stream = new ByteArrayInputStream(bytes);
            if (stream != null && wrapStreams) {
                if (!(stream instanceof LobInputStream))
                    stream = new LobInputStream(stream, bytes.length, connection, errors);
                if (max != -1)
                    ((LobInputStream)stream).limit = max;
            }
            return stream;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    /**
     * isProcedure is not read; this behaves exactly like the three-argument form.
     */
    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            InputStream stream = new ByteArrayInputStream(bytes);
            if (stream != null && wrapStreams) {
                if (!(stream instanceof LobInputStream))
                    stream = new LobInputStream(stream, bytes.length, connection, errors);
                if (max != -1)
                    ((LobInputStream)stream).limit = max;
            }
            return stream;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw errors.createError(6024);
        }
    }

    // Decodes the raw bytes into 'yyyy-mm-dd hh:mm:ss...' form; error 6024 if that fails
    private final String formatTimestamp(boolean fullText) throws SQLException
    {
        try {
            // Positions 10, 13 and 16 are overwritten with the usual date-time separators, so the
            // decoded text must be at least 17 characters long or setCharAt throws and error 6024
            // is raised.
            String s = converter.decode(bytes, 0, bytes.length);
            StringBuilder builder = new StringBuilder(s);
            builder.setCharAt(10, ' ');
            builder.setCharAt(13, ':');
            builder.setCharAt(16, ':');
            // With precision above 9 the text is cut to 29 characters, a 19-character date-time
            // plus a dot and nine fraction digits; shorter text makes substring throw.
            if (precision > 9 && !fullText)
                s = builder.substring(0, 29);
            else
                s = builder.toString();
            return s;
        }
        catch (Exception exception) {
            // Any failure, including a null converter or bytes, is error 6024.
            throw unsupported(null);
        }
    }
}
