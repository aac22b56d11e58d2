package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A REAL (kind 6, held as Float) or DOUBLE (kind 7, Double) value. Integer getters drop the
 * fraction and refuse values outside their range with error 6104.
 */
public class DoubleData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private double value;

    /** A NULL value of kind 6 or 7. */
    public DoubleData(int kind) {
        sqlType = kind;
    }

    /** Takes a Number (or null for NULL); a kind 6 value keeps float precision. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        if (data == null) {
            isNull = true;
        } else {
            // A kind 6 value is rounded to float first, so value holds the float's exact double.
            // For 0.1 that is 0.10000000149011612, and text() still prints "0.1".
            value = (sqlType == 6) ? ((Number) data).floatValue() : ((Number) data).doubleValue();
            isNull = false;
        }
    }

    @Override
    public Object getObject() throws SQLException {
        if (isNull)
            return null;
        if (sqlType == 6)
            return Float.valueOf((float) value);
        return Double.valueOf(value);
    }

    private String text() {
        return (sqlType == 6) ? Float.toString((float) value) : Double.toString(value);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(text(), max);
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        // NaN is not equal to 0, so a NaN value reads as true.
        return !isNull && value != 0;
    }

    /** For byte, short and int (getLong has its own bounds, which double arithmetic needs). */
    @Override
    protected long getWhole(long min, long max, ErrorFactory errors) throws SQLException {
        // NULL reads as 0 from every integer getter.
        if (isNull)
            return 0;
        // The cast truncates toward zero, so the bounds are max + 1 and min - 1. For int,
        // 2147483647.9 passes and gives 2147483647, while 2147483648.0 fails. Infinities fail too.
        if (Double.isNaN(value) || value >= (double) max + 1 || value <= (double) min - 1)
            throw orDefault(errors).createError(6104);
        return (long) value;
    }

    @Override
    public long getLong(ErrorFactory errors) throws SQLException {
        if (isNull)
            return 0;
        // min - 1 in double is still -2^63, so the getWhole rule would reject Long.MIN_VALUE. Here
        // -2^63 is allowed and 2^63 is rejected.
        if (Double.isNaN(value) || value >= 9.223372036854775807E18 || value < -9.223372036854775808E18)
            throw orDefault(errors).createError(6104);
        return (long) value;
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        // A double beyond float range becomes an infinity here, with no error.
        return isNull ? 0 : (float) value;
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : value;
    }

    /** The decimal the value prints as (so 0.1f gives 0.1); NaN and infinities give 6024. */
    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        if (Double.isNaN(value) || Double.isInfinite(value))
            throw unsupported(errors);
        return new BigDecimal(text());
    }
}
