package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Transliterator;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Date-time field storage.
 * This uses byte-wrapper objects.
 */
public class DateTimeData extends ColumnValue {

	/**
	 * Source revision stamp.
	 */
	private static String footprint = "$Revision: #1 $";

	/**
	 * The backing vector.
	 */
	private byte [] bytes;

	/**
	 * The number of bytes valid in bytes.
	 */
	private int length;
	
	/**
	 * Whether binary streams are wrapped in a LobInputStream.
	 */
	private boolean wrapStream = true;

	/**
	 * The constructor.
	 */
	public DateTimeData() {
		// Type 108 is the default; setBytes and setObject may replace it with the type they are
		// passed.
		super.type = 108;
	}

	/**
	 * Populates this <code>DateTimeData</code> from the supplied
	 * source iff the source does not indicate that it is
	 * NULL.
	 * @param source The source DateTimeData from which to take the
	 * bytes.  This must not be <code>null</code>.
	 * @throws SQLException If the source is not a DateTimeData.
	 */
	@Override
	public void populate(ColumnValue source) throws SQLException {
		super.populate(source);
		if (!super.isNull) {
			if (source instanceof DateTimeData) {
				DateTimeData src = (DateTimeData)source;
				// The byte array is shared with the source rather than copied, so changes to
				// either array show in both.
				bytes = src.bytes;
				length = src.length;
			}
			else {
				// Only another DateTimeData can supply bytes; any other non-NULL source is
				// rejected.
				throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.",
						"HY000");
			}
		}
		super.type = 108;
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
		// The bytes are released on NULL; getBytes then gives null.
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
			// The caller's array is held by reference, so it must not be reused while this object
			// is in use.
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
	 * Returns this object as a <code>java.sql.Date</code>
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
		
		// The object form is a java.sql.Date only; hour, minute and second are not included.
		return toDate();
	}

	/**
	 * Returns the valid part of the internal data.
	 * @return A byte array.
	 * @see #setBytes
	 */
	@Override
	public byte[] getBytes() throws SQLException {
		if (isNull) {
			return null;
		}
		// When every byte is valid, the internal array itself is returned, so a caller that writes
		// to it changes this object.
		if (length == bytes.length) {
			return bytes;
		}
		
		// trim off the extra
		byte[] copy = new byte[length];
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
				result = bytes;
			}
			else {
				result = new byte[length];
				System.arraycopy(bytes, 0, result, 0, length);
			}
			// A limit of -1, or one the data already fits, returns the data untrimmed.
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
			// Any non-SQL failure, such as short or missing bytes, is turned into error 6024.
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
		if (super.isNull) {
			return null;
		}
		
		try {
			return toDate();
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
			// getDate rechecks NULL, and its own exceptions are passed on unchanged through the
			// SQLException branch.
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
			// Seconds come from the stored byte 6 less one; the date part of the Time is left at
			// its default.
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
        if (super.isNull) {
            return null;
        }
        try {
	        // getBytes may return the internal array, so the stream reads the stored bytes
	        // directly.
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
        if (super.isNull) {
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
	 * Returns an exploded representation of the date.
	 * The first two bytes hold the century and year, each offset by 100.
	 * @return Will not return <b>null</b>.
	 */
	private final DateTimeValue toDateTimeValue(Calendar c) {
		int century, yearInCentury, year, month, day, hour, minute;
		
		// Bytes are signed in Java; adding 256 reads them as 0 to 255.
		century = bytes[0];
		if (century<0) century += 256;
		yearInCentury = bytes[1];
		if (yearInCentury<0) yearInCentury += 256;
		
		// Century and year are each stored plus 100; for example bytes 120 and 124 give (20)*100 +
		// 24 = 2024.
		year = (century - 100) * 100 + (yearInCentury - 100);
		// Month, hour, minute and second are stored plus one; month comes out zero-based and day
		// is stored as is.
		month = bytes[2] - 1;
		day = bytes[3];
		hour = bytes[4] - 1;
		minute = bytes[5] - 1;
		
		// There is no fractional second, so the fraction is always 0.
		return new DateTimeValue(year, month, day, hour, minute, bytes[6] - 1, 0, c);
	}
	
	/**
	 * Makes a Date object from this relative to the default locale.
	 * @return Will not return <b>null</b>.
	 */
	private final Date toDate() {
		int century, yearInCentury, year;
		
		century = bytes[0];
		if (century<0) century += 256;
		yearInCentury = bytes[1];
		if (yearInCentury<0) yearInCentury += 256;
		
		year = (century - 100) * 100 + (yearInCentury - 100);
		// java.sql.Date counts years from 1900, so 2024 is passed as 124, with a zero-based month.
		return new Date(year - 1900, bytes[2] - 1, bytes[3]);
	}
}
