package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * 8-byte integer data wrapper.
 * This class wraps a long value.
 */
public class LongData extends ColumnValue {

	/**
	 * Source revision stamp.
	 */
	private static String footprint = "$Revision: #1 $";
	
	/**
	 * Storage field.
	 */
	private long value;

	/**
	 * Default constructor.
	 */
	public LongData() {
		type = 5;
	}

	/**
	 * Populates this <code>LongData</code> from the supplied
	 * source iff the source does not indicate that it is
	 * NULL.
	 * The value is copied directly from another <code>LongData</code>,
	 * otherwise it is read from the source as a long.
	 * @param source The source from which to take the
	 * long value.  This must not be <code>null</code>.
	 * @throws SQLException If the source value cannot be read as a long.
	 */
	@Override
	public void populate(ColumnValue source) throws SQLException {
		// The base class decides isNull from the source, so it must run before the value is read
		// or copied.
		super.populate(source);
		if (!isNull) {
			// A same-class source is copied field to field, which skips the conversion and error
			// checks that getLong may apply.
			if (source instanceof LongData) {
				value = ((LongData)source).value;
			}
			else {
				value = source.getLong(super.context.errors);
			}
		}
		// The type is forced back to 5 after the base populate, so a source of another type never
		// changes what this object reports.
		type = 5;
	}
    
	/**
	 * Populates the value from the pending parameters.
	 * This will copy the value at index zero.
	 * @throws SQLException Relevant create invalid value exception.
	 */
	@Override
	protected void loadFromParameters() throws SQLException {
	    // The pending parameter must be a Long or null; any other type fails here with a
	    // ClassCastException rather than a SQLException.
	    Long boxed = (Long)parameters[0];
	    // On NULL the old value is left in place; every getter checks isNull first, so it is never
	    // exposed.
	    if (boxed == null) {
	    	isNull = true;
	    }
	    else {
	    	isNull = false;
	    	value = boxed.longValue();
	    }
	}
	
	/**
	 * Sets this base data object to contain the supplied long value.
	 * The value is marked as not NULL and pending parameters are cleared.
	 * @see #setObject
	 * @see #getLong
	 */
	@Override
	public void setLong(long value) throws SQLException {
		this.value = value;
		type = 5;
		isNull = false;
		hasParameters = false;
		// Clearing parameters here keeps a later load from pending parameters from overwriting the
		// value just set.
		parameters = null;
	}
	
	/**
	 * Sets this data to contain the specified Long object.
	 * A <code>null</code> value marks the data as NULL.
	 * The supplied type is ignored; pending parameters are cleared.
	 * @param type One of the type constants.
	 * @see #getObject
	 * @see #setNull
	 */
	@Override
	public void setObject(int type, Object value) throws SQLException {
		if (value == null) {
			isNull = true;
		}
		else {
			// Any non-Long object fails the cast; the type argument is ignored and the type always
			// stays 5.
			this.value = ((Long)value).longValue();
			isNull = false;
		}
		this.type = 5;
		hasParameters = false;
		parameters = null;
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
		// Only the type this object already holds is accepted, so setNull cannot be used to change
		// the type.
		if (this.type != type) {
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.",
					"HY000");
		}
		this.isNull = true;
		this.type = type;
		hasParameters = false;
		parameters = null;
	}
	
	/**
	 * Returns this base data as a Long object (if it is
	 * not NULL).
	 * @return The current data - unless it is really NULL, in which
	 * case <b>null</b> is returned.
	 * @see #setObject
	 */
	@Override
	public Object getObject() throws SQLException {
		if (isNull) {
			return null;
		}
		
		return new Long(value);
	}

	/**
	 * Returns the internal long value as a BigDecimal object.
	 * @param errors Parameter is not used as this method cannot
	 * throw any errors.
	 * @return The data contained
	 * by this object as a BigDecimal or <b>null</b> if the value
	 * is actually NULL.
	 */
	@Override
	public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return null;
		}
		// The long is split big-endian into eight bytes, which is the two's-complement form
		// BigInteger reads, so negatives keep their sign; for example 258 gives bytes
		// 0,0,0,0,0,0,1,2.
		byte[] bigIntegerBytes = new byte[8];
		bigIntegerBytes[0] = (byte) (value >>> 56);
		bigIntegerBytes[1] = (byte) (value >>> 48);
		bigIntegerBytes[2] = (byte) (value >>> 40);
		bigIntegerBytes[3] = (byte) (value >>> 32);
		bigIntegerBytes[4] = (byte) (value >>> 24);
		bigIntegerBytes[5] = (byte) (value >>> 16);
		bigIntegerBytes[6] = (byte) (value >>> 8);
		bigIntegerBytes[7] = (byte) (value);
		
		return new BigDecimal(new BigInteger(bigIntegerBytes));
	}

	/**
	 * Computes a boolean whether or not this is equivalent to a zero long
	 * value.
	 * @param errors Parameter is not used as this method cannot
	 * throw any errors.
	 * @return <b>true</b> - if the underlying data is not zero.
	 */
	@Override
	public boolean getBoolean(ErrorFactory errors) throws SQLException {
		// NULL reads as false, which matches a stored zero.
		if (isNull) {
			return false;
		}
	    return value != 0;
	}
	
	/**
	 * Computes a byte value from this.  If the underlying data is
	 * outside of the byte range - an exception is thrown.
	 * @param errors The error handler.
	 * @return A byte value based on this long if the current
	 * data is not really NULL.
	 * @throws SQLException If the value cannot fit into a byte.
	 */
	@Override
	public byte getByte(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return 0;
	    }
		// A value out of range raises error 6104 rather than being cut short by the cast; for
		// example 200 fails for a byte, while -128 passes.
		if (value > Byte.MAX_VALUE || value < Byte.MIN_VALUE) {
			throw errors.createError(6104);
		}
		return (byte)value;
	}
	
	/**
	 * Computes a short value from this.  If the underlying data is
	 * outside of the short range - an exception is thrown.
	 * @param errors The error handler.
	 * @return A short value based on this long if the current
	 * data is not really NULL.
	 * @throws SQLException If the value cannot fit into a short.
	 */
	@Override
	public short getShort(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return 0;
	    }
		// The range is checked before the cast, so 40000 raises error 6104 instead of wrapping to
		// a negative short.
		if (value > Short.MAX_VALUE || value < Short.MIN_VALUE) {
			throw errors.createError(6104);
		}
		return (short)value;
	}
	
	/**
	 * Computes an int value from this.  If the underlying data is
	 * outside of the integer range - an exception is thrown.
	 * @param errors The error handler.
	 * @return An int value based on this long if the current
	 * data is not really NULL.
	 * @throws SQLException If the value cannot fit into an int.
	 */
	@Override
	public int getInt(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return 0;
	    }
		// The check before the cast keeps values past the int range, such as 3000000000, from
		// wrapping silently.
		if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
			throw errors.createError(6104);
		}
	    return (int)value;
	}
	
	/**
	 * Fetches the whole value.
	 * @param errors The error handler (not used in this instance).
	 * @return The data.
	 */
	@Override
	public long getLong(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return 0;
	    }
	    return value;
	}
	
	/**
	 * Computes a float value from this.
	 * @param errors The error handler (not used in this instance).
	 * @return Simply casts this long to a float.
	 */
	@Override
	public float getFloat(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return 0;
	    }
	    // Longs with more than 24 significant bits may lose low-order digits in a float.
	    return (float)value;
	}
	
	/**
	 * Returns the value as a double or 0 if it is NULL.
	 * @param errors The error handler (not used in this instance).
	 * @return The data.
	 */
	@Override
	public double getDouble(ErrorFactory errors) throws SQLException {
		if (isNull) {
			return 0;
	    }
	    // Longs beyond 2^53 in magnitude may lose low-order digits in a double.
	    return (double)value;
	}

	/**
	 * Returns the string representation of this long (cached strings
	 * are used for small values) and then possibly truncates it if the 
	 * specified length is not -1 and shorter than the output text.
	 * @param len If not -1, the maximum allowable length of the 
	 * output, if the requested value exceeds this length, it is truncated.
	 * @param errors For easy access to error handling and exception
	 * generation methods.
	 * @return The processed string or <b>null</b> if the value is NULL.
	 * @throws SQLException This can be used as a more general error
	 * reporting mechanism.
	 */
	@Override
	public String getString(int len, ErrorFactory errors) throws SQLException {
		String s = null;
		if (isNull) {
			return null;
	    }

		// Values from 0 to 7000 and from -1 to -1000 come from the shared cache, so the bounds
		// here must not exceed the cache array sizes.
		if ((value>=0) && (value<=7000)) {
		    s = NumberStringCache.positiveStrings[(int)value];
		} else if ((value<0) && (value>=-1000)) {
	            // The index is the magnitude, so -5 reads negativeStrings[5].
	            s = NumberStringCache.negativeStrings[-(int)value];
		} else {
		    s = ColumnValue.longToString(value);
		}
		// Truncation keeps the leading characters, so 123456 with len 3 gives "123".
		if ((len != -1) && (s.length() > len)) {
			s = s.substring(0, len);
		}
	    return s;
	}
}
