package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A TINYINT (kind 1, held as Byte), SMALLINT (kind 3, Short) or INTEGER (kind 4, Integer) value.
 * Narrowing getters refuse values outside their range with error 6104.
 */
public class IntegerData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private int value;

    /** A NULL value of kind 1, 3 or 4. */
    public IntegerData(int kind) {
        // The kind picks the boxed type getObject returns; setObject never changes it.
        sqlType = kind;
    }

    /** Takes a Number (or null for NULL); the kind stays the value's own. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        if (data == null) {
            isNull = true;
        } else {
            // Any Number is taken through intValue, so a fractional part is dropped: 2.9 is stored
            // as 2.
            value = ((Number) data).intValue();
            isNull = false;
        }
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull)
            return null;
        if (sqlType == 1)
            return Byte.valueOf((byte) value);
        if (sqlType == 3)
            return Short.valueOf((short) value);
        return Integer.valueOf(value);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(Integer.toString(value), max);
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        return !isNull && value != 0;
    }

    @Override
    protected long getWhole(long min, long max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return 0;
        // A NULL gives 0 before the range check. A value of 300 read as a byte raises 6104.
        if (value > max || value < min)
            throw orDefault(errors).createError(6104);
        return value;
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        // An int widens to double exactly, but a float may round it once it is past 2^24.
        return isNull ? 0 : value;
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : value;
    }

    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        return isNull ? null : BigDecimal.valueOf(value);
    }
}
