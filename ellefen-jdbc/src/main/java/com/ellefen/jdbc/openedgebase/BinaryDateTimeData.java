package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Same byte-backed layout as BinaryTimestampData, plus a compact flag that decides whether
 * getObject parses the text or returns it as a String.
 */
public class BinaryDateTimeData extends ColumnValue
{
    private static String footprint = "$Revision: #1 $";
    private byte[] bytes;
    Transliterator converter;
    int precision;
    boolean compact;
    private boolean wrapStreams = true;

    public BinaryDateTimeData()
    {
        super.sqlType = 117;
    }

    public void setWrapStreams(boolean wrapStreams)
    {
        this.wrapStreams = wrapStreams;
    }

    public void populate(ColumnValue data) throws SQLException
    {
        super.populate(data);
        // A null source keeps the old bytes, precision, converter and compact values.
        if (!super.isNull)
            if (data instanceof BinaryDateTimeData) {
                BinaryDateTimeData binarytimestampdata = (BinaryDateTimeData)data;
                bytes = binarytimestampdata.bytes;
                precision = binarytimestampdata.precision;
                converter = binarytimestampdata.converter;
                // compact must be copied too, or getObject on the copy could return a different
                // type.
                compact = binarytimestampdata.compact;
            } else {
                throw new SQLException("It is a development-time error to call \'populate\' with this BaseData object.", "HY000");
            }
        super.sqlType = 117;
    }

    protected void loadFromObject() throws SQLException
    {
        // The double cast is redundant; any non-byte-array object fails with ClassCastException.
        byte[] abyte0 = (byte[])(byte[])super.objectValue[0];
        if (abyte0 == null)
            super.isNull = true;
        else
            super.isNull = false;
        bytes = abyte0;
    }

    public void setNull(int i) throws SQLException
    {
        // The type can only be nulled when it matches the current sqlType.
        if (super.sqlType != i)
            throw new SQLException("It is a development-time error to specify this type to \'setNull\' on this BaseData object.", "HY000");
        super.isNull = true;
        super.sqlType = i;
        bytes = null;
        super.needsConversion = false;
        super.objectValue = null;
    }

    /**
     * The array is stored by reference; i is the precision and flag becomes compact.
     */
    public void setData(byte[] abyte0, Transliterator charsetconverter, int i, boolean flag) throws SQLException
    {
        super.sqlType = 117;
        super.needsConversion = false;
        super.objectValue = null;
        precision = i;
        converter = charsetconverter;
        compact = flag;
        if (abyte0 == null) {
            super.isNull = true;
            bytes = null;
        } else {
            super.isNull = false;
            bytes = abyte0;
        }
    }

    public void setObject(int i, Object obj) throws SQLException
    {
        // Leaves precision, converter and compact as they were, so the old values keep driving
        // formatting.
        super.sqlType = i;
        super.needsConversion = false;
        super.objectValue = null;
        if (obj == null) {
            super.isNull = true;
            bytes = null;
        } else {
            super.isNull = false;
            bytes = (byte[])(byte[])obj;
        }
    }

    public Object getObject() throws SQLException
    {
        if (super.isNull)
            return null;
        // Only a compact value with at most nine fraction digits comes back as a TimestampValue;
        // otherwise the full decoded text is returned as a String.
        if (compact && precision <= 9) {
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(formatTimestamp(false));
            return timestamp;
        } else {
            return formatTimestamp(true);
        }
    }

    public byte[] copyBytes() throws SQLException
    {
        if (super.isNull)
            return null;
        byte[] abyte0 = new byte[bytes.length];
        System.arraycopy(bytes, 0, abyte0, 0, bytes.length);
        return abyte0;
    }

    public byte[] getBytes(int i, Transliterator charsetconverter, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            byte abyte0[] = bytes;
            // A limit of -1 means the whole array; otherwise the bytes are cut to i.
            if (i != -1 && abyte0.length > i) {
                byte abyte1[] = new byte[i];
                System.arraycopy(abyte0, 0, abyte1, 0, i);
                abyte0 = abyte1;
            }
            return abyte0;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public String getString(int i, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            // The full decoded text is used; only the limit i can shorten it.
            String s = formatTimestamp(true);
            if (i != -1 && s.length() > i)
                s = s.substring(0, i);
            return s;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public Date getDate(int i, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            // Parses the precision-cut text; the Date constructor expects year from 1900 and month
            // from 0.
            String s = formatTimestamp(false);
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(s);
            return new Date(timestamp.year(), timestamp.month(), timestamp.day());
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public Date getDate(int i, Calendar calendar, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            Date date = getDate(i, exceptions);
            return adjustForCalendar(date, calendar, false);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public Time getTime(int i, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            // Uses the full text, not the precision-cut form used by getDate and getTimestamp.
            String s = formatTimestamp(true);
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(s);
            return new Time(timestamp.hour(), timestamp.minute(), timestamp.second());
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public Time getTime(int i, Calendar calendar, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            Time time = getTime(i, exceptions);
            return adjustForCalendar(time, calendar, false);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public DateTimeValue getTimestamp(int i, ErrorFactory exceptions) throws SQLException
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
            throw exceptions.createError(6024);
        }
    }

    public DateTimeValue getTimestamp(int i, Calendar calendar, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            String s = formatTimestamp(false);
            DateTimeValue timestamp = DateTimeValue.parseTimestamp(s);
            // The calendar adjustment is made on the value already parsed as local time.
            return DateTimeValue.withCalendar(timestamp, calendar);
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public InputStream getBinaryStream(int i, BaseConnection baseconnection, ErrorFactory exceptions) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            InputStream inputstream = new ByteArrayInputStream(bytes);
            // Always true for the null test; only wrapStreams matters.
            if (inputstream != null && wrapStreams) {
                if (!(inputstream instanceof LobInputStream))
                    inputstream = new LobInputStream(inputstream, bytes.length, baseconnection, exceptions);
                if (i != -1)
                    ((LobInputStream)inputstream).limit = i;
            }
            return inputstream;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    public InputStream getBinaryStream(int i, BaseConnection baseconnection, ErrorFactory exceptions, boolean flag) throws SQLException
    {
        if (super.isNull)
            return null;
        try {
            InputStream inputstream = new ByteArrayInputStream(bytes);
            // flag is not read; this matches the three-argument overload.
            if (inputstream != null && wrapStreams) {
                if (!(inputstream instanceof LobInputStream))
                    inputstream = new LobInputStream(inputstream, bytes.length, baseconnection, exceptions);
                if (i != -1)
                    ((LobInputStream)inputstream).limit = i;
            }
            return inputstream;
        }
        catch (Exception exception) {
            if (exception instanceof SQLException)
                throw (SQLException)exception;
            throw exceptions.createError(6024);
        }
    }

    // Decodes the raw bytes into 'yyyy-mm-dd hh:mm:ss...' form, cut to the precision unless the full text is asked for
    private final String formatTimestamp(boolean flag) throws SQLException
    {
        try {
            String s = converter.decode(bytes, 0, bytes.length);
            StringBuilder stringbuilder = new StringBuilder(s);
            // The decoded text must reach index 16 or the exception below turns into error 6024.
            stringbuilder.setCharAt(10, ' ');
            stringbuilder.setCharAt(13, ':');
            stringbuilder.setCharAt(16, ':');
            // Cut lengths: precision 0 gives 19 characters with no dot; 1 to 9 gives 20 +
            // precision, e.g. 3 gives 23, "yyyy-mm-dd hh:mm:ss.fff"; above 9 gives 29.
            if (flag)
                s = stringbuilder.toString();
            else if (precision == 0)
                s = stringbuilder.substring(0, 19);
            else if (precision > 9)
                s = stringbuilder.substring(0, 29);
            else
                s = stringbuilder.substring(0, 20 + precision);
            return s;
        }
        catch (Exception exception) {
            // Any failure, including text shorter than the cut length, is error 6024.
            throw unsupported(null);
        }
    }
}
