package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Timestamp field storage.
 * This uses byte-wrapper objects.
 */
public class TimestampData extends ColumnValue {

	/**
	 * Source revision stamp.
	 */
	private static String footprint = "$Revision: #1 $";

	/**
	 * The backing vector.
	 */
	private byte [] bytes;
	
	/**
	 * Whether binary streams are wrapped in a LobInputStream.
	 */
	private boolean wrapStream = true;

	/**
	 * The number of bytes valid in bytes as a length.
	 */
	private int length;

	/**
	 * The constructor.
	 */
	public TimestampData() {
		// Type 109 is the default; setBytes and setObject may replace it with the type they are
		// passed.
		super.type = 109;
	}
	
	@Override
	public void setWrapStream(boolean wrapStream) {
		this.wrapStream = wrapStream;
	}
	
	/**
	 * Populates this <code>TimestampData</code> from the supplied
	 * source iff the source does not indicate that it is
	 * NULL.
	 * @param source The source TimestampData from which to take the
	 * bytes.  This must not be <code>null</code>.
	 * @throws SQLException If the source is not a TimestampData.
	 */
	@Override
	public void populate(ColumnValue source) throws SQLException {
		super.populate(source);
		if (!super.isNull) {
			if (source instanceof TimestampData) {
				TimestampData src = (TimestampData)source;
				// The byte array is shared with the source rather than copied, so changes to
				// either array show in both.
				bytes = src.bytes;
				length = src.length;
			}
			else {
				// Only another TimestampData can supply bytes; any other non-NULL source is
				// rejected.
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}
		}
		super.type = 109;
	}
	
	/**
	 * Populates the value from the pending parameters.
	 * This will copy the value at index zero.
	 * @throws SQLException Relevant create invalid value exception.
	 */
	@Override
	protected void loadFromParameters() throws SQLException {
	    // length follows the new array, as setBytes keeps it.
	    byte [] value = (byte[])parameters[0];
	    if (value == null) {
	    	super.isNull = true;
	    }
	    else {
	    	super.isNull = false;
	    }
	    bytes = value;
	    length = (value == null) ? 0 : value.length;
	}
	
	/**
	 * Sets this data to the database assigned NULL value.
	 * The supplied type must match the current type.
	 * Pending parameters are cleared.
	 * @param type One of the type constants.
	 * @throws SQLException If the requested type does not agree.
	 * @see #getObject
	 */
	@Override
	public void setNull(int type) throws SQLException {
		if (super.type != type) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		}
		super.isNull = true;
		super.type = type;
		bytes = null;
		hasParameters = false;
		parameters = null;
	}
	
	/**
	 * Sets the bytes for this data object to the one supplied.  
	 * @param data The raw bytes - if this is null, then
	 * the data is marked as NULL.  Otherwise, 
	 * the reference is simply held internally.
	 * @param len The number of valid bytes in <code>data</code>.
	 * @param type The new type.
	 * @see #setObject
	 */
	@Override
	public void setBytes(byte[] data, int len, int type) throws SQLException {
		super.type = type;
		hasParameters = false;
		parameters = null;
		if (data == null) {
			super.isNull = true;
			bytes = null;
			length = 0;
		}
		else {
			super.isNull = false;
			// The caller's array is held by reference; len decides whether the fraction bytes are
			// read.
			bytes = data;
			length = len;
		}
	}
	
	/**
	 * Sets the bytes for this data object to the one supplied.  
	 * The data is marked as NULL if the value is <b>null</b>.
	 * Pending parameters are cleared.
	 * @param value A byte array or <b>null</b> to signify NULL.
	 * @param type The new type.
	 * @see #setBytes
	 * @see #getBytes
	 */
	@Override
	public void setObject(int type, Object value) throws SQLException {
		super.type = type;
		hasParameters = false;
		parameters = null;
		if (value == null) {
			super.isNull = true;
			bytes = null;
		}
		else {
			super.isNull = false;
			// Only the reference is stored; every byte of it is valid.
			bytes = (byte[])value;
			length = bytes.length;
		}
	}
	
	/**
	 * Returns this object as a <code>DateTimeValue</code>
	 * object.
	 * @return The current data - unless it is really 
	 * NULL, in which case <b>null</b> is returned.
	 * @see #setObject
	 */
	@Override
	public Object getObject() throws SQLException {
		if (super.isNull) {
			return null;
		}
		
		// Unlike DateTimeData, the object form is the exploded DateTimeValue, which keeps time and
		// fraction.
		return toDateTimeValue(null);
	}

	/**
	 * Returns a copy of the valid part of the internal data.
	 * @return A byte array.
	 * @see #setBytes
	 */
	@Override
	public byte[] getBytes() throws SQLException {
		if (isNull) {
			return null;
		}
		// trim off the extra
		byte[] copy = new byte[length];
		// A fresh copy is returned every time, so callers cannot change the stored bytes through
		// it.
		System.arraycopy(bytes, 0, copy, 0, length);
		return copy;
	}
	
	/**
	 * Returns the internal data if it is not NULL, <b>null</b> otherwise.
	 * If <code>maxFieldSize</code> is not -1, the result is truncated
	 * to that length.
	 * @param maxFieldSize Used to limit the amount of data which is 
	 * returned.
	 * @param transliterator Not used.
	 * @param errors A wrapper for the errors which does the work to 
	 * ensure that the error reporting is correct and efficient.
	 * @return A byte array (if the underlying data is not NULL).
	 */
	@Override
	public byte[] getBytes(int maxFieldSize, Transliterator transliterator, ErrorFactory errors) throws SQLException {
		if (isNull) {
			return null;
		}
		
		try {
			byte[] result = null;
			
			// trim off the extra
			if (length == bytes.length) {
				// When every byte is valid, the internal array itself is returned, so a caller
				// that writes to it changes this object.
				result = bytes;
			}
			else {
				result = new byte[length];
				System.arraycopy(bytes, 0, result, 0, length);
			}
			if ((maxFieldSize == -1) || (result.length <= maxFieldSize)) {
				return result;
			}
			byte[] truncated = new byte[maxFieldSize];
			System.arraycopy(result, 0, truncated, 0, maxFieldSize);
			return truncated;
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to a string.
	 * @return The current data as a string.
	 * @see #setObject
	 */
	@Override
	public String getString() throws SQLException {
		if (isNull) {
			return null;
		}
		return toDateTimeValue(null).toString();
	}
	
	/**
	 * Converts this object to a string (if it is not NULL).
	 * If <code>maxFieldSize</code> is not -1, the string is truncated
	 * at that length.
	 * @param maxFieldSize If not -1, the maximum number of 
	 * characters in the output.  This simply chops of the excess.
	 * @param errors Exception factory.
	 * @return The current data as a string - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @see #setObject
	 */
	@Override
	public String getString(int maxFieldSize, ErrorFactory errors) throws SQLException {
		if (isNull) {
			return null;
		}

		try {
			String s = toDateTimeValue(null).toString();
			if ((maxFieldSize != -1) && (s.length() > maxFieldSize)) {
				s = s.substring(0, maxFieldSize);
			}
			return s;
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to a Date object (if it is not NULL).
	 * @return The current data as a date - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @param maxFieldSize Not used.
	 * @param errors A wrapper for the errors which does the work to ensure 
	 * that the error reporting is correct and efficient.
	 * @see #setObject
	 */
	@Override
	public Date getDate(int maxFieldSize, ErrorFactory errors) throws SQLException {
		if (isNull) {
			return null;
		}
		
		try {
			DateTimeValue dt = toDateTimeValue(null);
			// The DateTimeValue getters are passed straight to the deprecated Date constructor, so
			// their values must follow its year-from-1900 and zero-based month rules.
			return new Date(dt.getLegacyYear(), dt.getMonth(), dt.getDayOfMonth());
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to a Date object (if it is not NULL),
	 * adjusted for the supplied calendar.
	 * @return The current data as a date - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @param maxFieldSize Passed on to {@link #getDate}.
	 * @param c The calendar used for the adjustment.
	 * @param errors A wrapper for the errors which does the work to ensure 
	 * that the error reporting is correct and efficient.
	 * @see #setObject
	 */
	@Override
	public Date getDate(int maxFieldSize, Calendar c, ErrorFactory errors) throws SQLException {
		if (super.isNull) {
			return null;
		}
		
		try {
			return adjustDate(getDate(maxFieldSize, errors), c, false);
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to a Time object (if it is not NULL).
	 * @return The current data as a time - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @param maxFieldSize Not used.
	 * @param errors A wrapper for the errors which does the work to ensure 
	 * that the error reporting is correct and efficient.
	 * @see #setObject
	 */
	@Override
	public Time getTime(int maxFieldSize, ErrorFactory errors) throws SQLException {
		if (super.isNull) {
			return null;
		}
		
		try {
			DateTimeValue dt = toDateTimeValue(null);
			return new Time(dt.getHours(), dt.getMinutes(), dt.getSeconds());
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to a Time object (if it is not NULL),
	 * adjusted for the supplied calendar.
	 * @return The current data converted to a time - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @param maxFieldSize Passed on to {@link #getTime}.
	 * @param c The calendar used for the adjustment.
	 * @param errors A wrapper for the errors which does the work to ensure 
	 * that the error reporting is correct and efficient.
	 * @see #setObject
	 */
	@Override
	public Time getTime(int maxFieldSize, Calendar c, ErrorFactory errors) throws SQLException {
		if (super.isNull) {
			return null;
		}
		
		try {
			return adjustTime(getTime(maxFieldSize, errors), c, false);
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to an exploded date-time value (if it is not NULL).
	 * @return The current data as a date-time value - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @param maxFieldSize Not used.
	 * @param errors A wrapper for the errors which does the work to ensure 
	 * that the error reporting is correct and efficient.
	 * @see #setObject
	 */
	@Override
	public DateTimeValue getTimestamp(int maxFieldSize, ErrorFactory errors) throws SQLException {
		if (super.isNull) {
			return null;
		}
		
		try {
			return toDateTimeValue(null);
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Converts this object to an exploded date-time value (if it is not NULL).
	 * @return The current data as a date-time value - unless it is really
	 * NULL, in which case <b>null</b> is returned.
	 * @param maxFieldSize Not used.
	 * @param c The calendar for the date-time value.
	 * @param errors A wrapper for the errors which does the work to ensure 
	 * that the error reporting is correct and efficient.
	 * @see #setObject
	 */
	@Override
	public DateTimeValue getTimestamp(int maxFieldSize, Calendar c, ErrorFactory errors) throws SQLException {
		if (super.isNull) {
			return null;
		}
		
		try {
			return toDateTimeValue(c);
		}
		catch (Exception e) {
			if (e instanceof SQLException) {
				throw (SQLException)e;
			}
			throw errors.createError(6024);
		}
	}
	
	/**
	 * Returns a stream of the underlying bytes.
	 * @param maximumByteCount The maximum number of bytes to 
	 * return on the stream, or -1.
	 * @param con Parent connection for lob objects lifetime
	 * @param errors For easy access to error handling and exception 
	 * generation methods.
	 * @throws SQLException If the stream cannot be created.
	 */
	@Override
    public InputStream getBinaryStream(int maximumByteCount, BaseConnection con, ErrorFactory errors) throws SQLException {
        if (isNull) {
            return null;
        }
        try {
	        // getBytes always copies here, so the stream never exposes the internal array.
	        InputStream stream = new ByteArrayInputStream(getBytes());
	        int lobLength = length;
	        if (stream != null && wrapStream) {
	        	if (!(stream instanceof LobInputStream)) {
	        		stream = new LobInputStream(stream, lobLength, con, errors);
	        	}
	        	// The limit is applied only on a wrapped stream; with wrapStream false,
	        	// maximumByteCount is ignored.
	        	if (maximumByteCount != -1) {
	        		((LobInputStream)stream).limit = maximumByteCount;
	        	}
	        }
	        return stream;
        }  catch (Exception e) { 
        	if (e instanceof SQLException) {
        		throw (SQLException)e;
        	} else {
        		throw errors.createError(6024);
        	}
        }  
    }
       
	@Override
    public InputStream getBinaryStream(int maximumByteCount, BaseConnection con, ErrorFactory errors, boolean isProcedure) throws SQLException  {
        if (isNull) {
            return null;
        }
        try {
	        InputStream stream = new ByteArrayInputStream(getBytes());
	        int lobLength = length;
	
			if (stream != null && wrapStream) {
	        	if (!(stream instanceof LobInputStream)) {
	        		stream = new LobInputStream(stream, lobLength, con, errors);
	        	}
	        	if (maximumByteCount != -1) {
	        		((LobInputStream)stream).limit = maximumByteCount;
	        	}
	        }
	        return stream;
        }  catch (Exception e) { 
        	if (e instanceof SQLException) {
        		throw (SQLException)e;
        	} else {
        		throw errors.createError(6024);
        	}
        }  
    }
	
	/**
	 * Returns an exploded representation of the timestamp.
	 * The first two bytes hold the century and year, each offset by 100;
	 * when more than seven bytes are valid, bytes 7 to 10 hold the
	 * fractional part, most significant byte first.
	 * @param c The calendar for the date-time value, or <b>null</b>.
	 * @return Will not return <b>null</b>.
	 */
	private final DateTimeValue toDateTimeValue(Calendar c) {
		int i, j, k, l, year, month, day, hour, minute, fraction;
		
		fraction = 0;
		i = bytes[0];
		if (i<0) i += 256;
		j = bytes[1];
		if (j<0) j += 256;
		
		// Century and year are each stored plus 100; for example bytes 119 and 199 give 19*100 +
		// 99 = 1999.
		year = (i - 100) * 100 + (j - 100);
		month = bytes[2] - 1;
		day = bytes[3];
		hour = bytes[4] - 1;
		minute = bytes[5] - 1;
		
		// A fraction is read only when more than seven bytes are valid, and then bytes 7 to 10
		// must all exist; a length of 8 to 10 reads past the valid data.
		if (length>7) {
			k = bytes[7];
			if (k<0) k += 256;
			i = bytes[8];
			if (i<0) i += 256;
			j = bytes[9];
			if (j<0) j += 256;
			l = bytes[10];
			if (l<0) l += 256;
			// The four unsigned bytes form a big-endian value; for example bytes 0,0,1,0 give 256.
			// A top byte of 128 or more makes the int negative.
			fraction = (k << 24) + (i << 16) + (j << 8) + l;
		}
		
		// Seconds are stored plus one, like the other time fields.
		return new DateTimeValue(year, month, day, hour, minute, bytes[6] - 1, fraction, c);
	}
}
