package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * A NUMERIC or DECIMAL value (kind 8; kind 21, a decimal that arrived as text, is held here too).
 * Integer getters drop the fraction and refuse values outside their range with error 6104.
 */
public class DecimalData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    private static final BigInteger LONG_MIN = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private BigDecimal value;

    public DecimalData() {
        sqlType = 8;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException {
        super.populate(source);
        if (!isNull)
            value = (source instanceof DecimalData) ? ((DecimalData) source).value : source.getBigDecimal(contextErrors());
        sqlType = 8;
    }

    /** Takes a BigDecimal, or a number or text a BigDecimal can be made from; null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        needsConversion = false;
        objectValue = null;
        if (data == null) {
            isNull = true;
            value = null;
            return;
        }
        if (data instanceof BigDecimal)
            value = (BigDecimal) data;
        else {
            try {
                value = new BigDecimal(data.toString().trim());
            } catch (NumberFormatException e) {
                throw unsupported(null);
            }
        }
        isNull = false;
    }

    @Override
    public void setNull(int kind) throws SQLException {
        super.setNull((kind == 21) ? sqlType : kind);
        value = null;
    }

    @Override
    public Object getObject() throws SQLException {
        return isNull ? null : value;
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        return cut(value.toPlainString(), max);
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        return !isNull && value.signum() != 0;
    }

    private long integral(long min, long max, ErrorFactory errors) throws SQLException {
        BigInteger whole = value.toBigInteger();
        if (whole.compareTo(LONG_MIN) < 0 || whole.compareTo(LONG_MAX) > 0)
            throw orDefault(errors).createError(6104);
        long result = whole.longValue();
        if (result < min || result > max)
            throw orDefault(errors).createError(6104);
        return result;
    }

    @Override
    public byte getByte(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (byte) integral(Byte.MIN_VALUE, Byte.MAX_VALUE, errors);
    }

    @Override
    public short getShort(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (short) integral(Short.MIN_VALUE, Short.MAX_VALUE, errors);
    }

    @Override
    public int getInt(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : (int) integral(Integer.MIN_VALUE, Integer.MAX_VALUE, errors);
    }

    @Override
    public long getLong(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : integral(Long.MIN_VALUE, Long.MAX_VALUE, errors);
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : value.floatValue();
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : value.doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        return isNull ? null : value;
    }
}
