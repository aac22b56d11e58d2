/*
 * Holds a date-time column value as raw encoded bytes and hands it back as text, Date, Time,
 * DateTimeValue, a byte array or a stream. setData, setObject, setNull, populate and
 * loadFromObject fill the bytes, converter, precision and compact fields along with the inherited
 * null flag, and every getter returns null first when that flag is set. Text-based getters go
 * through formatTimestamp, which decodes the bytes, writes the separators and cuts the text to the
 * precision; DateTimeValue.parseTimestamp then parses the result. Byte and stream getters use the
 * stored array directly and need no converter.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

public class BinaryDateTimeData extends ColumnValue
{
    private static String footprint = "$Revision: #1 $";
    /**
     * Kept by reference: setData, setObject, loadFromObject and populate store the given array
     * without copying it, so later changes to that array show through here.
     */
    private byte[] bytes;
    Transliterator converter;
    /**
     * Fraction digits kept when formatTimestamp cuts the text: 0 keeps 19 characters, 1 to 9 keep
     * 20 plus that many, and above 9 keeps 29.
     */
    int precision;
    /**
     * With precision at most 9 this makes getObject return a parsed DateTimeValue; otherwise
     * getObject returns the full text.
     */
    boolean compact;
    /**
     * When true the getBinaryStream methods wrap the array stream in a LobInputStream carrying the
     * max limit; when false they return the bare stream and ignore max.
     */
    private boolean wrapStreams = true;

    public BinaryDateTimeData()
    {
        // setData and populate put the type back to this same code, while setObject stores
        // whatever code it is given.
        super.sqlType = 117;
    }

    public void setWrapStreams(boolean wrapStreams)
    {
        this.wrapStreams = wrapStreams;
    }

    /**
     * After super.populate runs, the inherited null flag decides whether fields are taken; a
     * non-null source must be another BinaryDateTimeData, whose array, precision, converter and
     * compact flag are shared rather than copied. The type is forced back afterwards whatever the
     * source's type was.
     */
    public void populate(ColumnValue source) throws SQLException
    {
        super.populate(source);
        if (!super.isNull)
            if (source instanceof BinaryDateTimeData) {
                BinaryDateTimeData src = (BinaryDateTimeData)source;
                bytes = src.bytes;
                precision = src.precision;
                converter = src.converter;
                compact = src.compact;
            } else {
                throw new SQLException("It is a development-time error to call \'populate\' with this BaseData object.", "HY000");
            }
        super.sqlType = 117;
    }

    /**
     * The first element of the inherited objectValue array becomes the stored bytes; a null
     * element marks SQL null and clears bytes at the same time.
     */
    protected void loadFromObject() throws SQLException
    {
        // Any non-byte-array object fails with ClassCastException.
        byte[] value = (byte[])super.objectValue[0];
        if (value == null)
            super.isNull = true;
        else
            super.isNull = false;
        bytes = value;
    }

    /**
     * Accepts only the type code the object already has, so it cannot change the type; it drops
     * the bytes and any pending object value but keeps converter, precision and compact.
     */
    public void setNull(int kind) throws SQLException
    {
        if (super.sqlType != kind)
            throw new SQLException("It is a development-time error to specify this type to \'setNull\' on this BaseData object.", "HY000");
        super.isNull = true;
        super.sqlType = kind;
        bytes = null;
        super.needsConversion = false;
        super.objectValue = null;
    }

    /**
     * The array is stored by reference; fractionDigits becomes precision and isCompact becomes compact.
     */
    public void setData(byte[] data, Transliterator transliterator, int fractionDigits, boolean isCompact) throws SQLException
    {
        super.sqlType = 117;
        super.needsConversion = false;
        super.objectValue = null;
        precision = fractionDigits;
        converter = transliterator;
        compact = isCompact;
        // A null array marks SQL null, yet precision, converter and compact are still replaced
        // above.
        if (data == null) {
            super.isNull = true;
            bytes = null;
        } else {
            super.isNull = false;
            bytes = data;
        }
    }

    /**
     * Unlike setData, stores whatever type code is passed and leaves precision, converter and
     * compact as they were; a value that is not a byte array fails with ClassCastException.
     */
    public void setObject(int kind, Object value) throws SQLException
    {
        super.sqlType = kind;
        super.needsConversion = false;
        super.objectValue = null;
        if (value == null) {
            super.isNull = true;
            bytes = null;
        } else {
            super.isNull = false;
            bytes = (byte[])value;
        }
    }

    public Object getObject() throws SQLException
    {
        if (super.isNull)
            return null;
        // Only a compact value with at most nine fraction digits comes back as a DateTimeValue;
        // otherwise the full decoded text is returned as a String.
        if (compact && precision <= 9) {
            return DateTimeValue.parseTimestamp(formatTimestamp(false));
        } else {
            return formatTimestamp(true);
        }
    }

    /**
     * Returns a fresh array so the caller can change it without touching the stored value, unlike
     * getBytes, which may hand out the stored array itself.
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
     * The transliterator is not read. With max of -1 or at least the array length the stored array
     * itself is returned; for 30 bytes with max 19 a new 19-byte array holds the first 19.
     */
    public byte[] getBytes(int max, Transliterator transliterator, ErrorFactory errors) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            byte result[] = bytes;
            // A limit of -1 means the whole array; otherwise the bytes are cut to max.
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
            // The full decoded text is used; only the limit max can shorten it.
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
     * Parses the precision-cut text and builds a Date from its year, month and day; max is not
     * read.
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
     * Builds the plain Date first, then adjustForCalendar shifts it for the given calendar.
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
     * Unlike the other parsing getters this uses the full decoded text, not the precision-cut one,
     * and keeps only hour, minute and second; max is not read.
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
     * The text is cut to the precision before parsing, so precision 3 gives a value parsed from 23
     * characters; max is not read.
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
     * The ByteArrayInputStream reads the stored array without copying it. When wrapping, the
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

    public InputStream getBinaryStream(int max, BaseConnection connection, ErrorFactory errors, boolean isProcedure) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            InputStream stream = new ByteArrayInputStream(bytes);
            // isProcedure is not read; this matches the three-argument overload.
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

    // Decodes the raw bytes into 'yyyy-mm-dd hh:mm:ss...' form, cut to the precision unless the full text is asked for
    private final String formatTimestamp(boolean fullText) throws SQLException
    {
        try {
            // The whole array is decoded; a null converter throws here and ends in the catch
            // below.
            String s = converter.decode(bytes, 0, bytes.length);
            StringBuilder builder = new StringBuilder(s);
            // The decoded text must reach index 16 or the exception below turns into error 6024.
            builder.setCharAt(10, ' ');
            builder.setCharAt(13, ':');
            builder.setCharAt(16, ':');
            // Example: with precision 3 and a 29-character text, the cut keeps 23 characters, the
            // 19-character date-time, a dot and three digits; precision 0 drops the dot as well.
            if (fullText)
                s = builder.toString();
            else if (precision == 0)
                s = builder.substring(0, 19);
            else if (precision > 9)
                s = builder.substring(0, 29);
            else
                s = builder.substring(0, 20 + precision);
            return s;
        }
        catch (Exception exception) {
            // Any failure, including text shorter than the cut length, is error 6024.
            throw unsupported(null);
        }
    }
}
