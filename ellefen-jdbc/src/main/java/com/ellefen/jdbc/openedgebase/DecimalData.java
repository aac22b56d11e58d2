package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * A NUMERIC or DECIMAL value (kind 8; kind 21, a decimal that arrived as text, is held here too).
 * Integer getters drop the fraction and refuse values outside their range with error 6104.
 */
public class DecimalData extends ColumnValue {
    private static String footprint = "$Revision: #1 $";

    public DecimalData() {
        sqlType = 8;
    }

    private BigDecimal value() {
        return (BigDecimal) held;
    }

    /** Takes a BigDecimal, or a number or text a BigDecimal can be made from; null for NULL. */
    @Override
    public void setObject(int kind, Object data) throws SQLException {
        if (data == null || data instanceof BigDecimal) {
            super.setObject(kind, data);
            return;
        }
        try {
            // A number goes through its toString, e.g. Double 1.0E10 parses. NaN or Infinity text
            // fails and is reported as unsupported.
            super.setObject(kind, new BigDecimal(data.toString().trim()));
        } catch (NumberFormatException e) {
            throw unsupported(null);
        }
    }

    @Override
    public void setNull(int kind) throws SQLException {
        // A NULL of kind 21 is recorded as kind 8, the kind this class holds.
        super.setNull((kind == 21) ? sqlType : kind);
    }

    @Override
    public String getString(int max, ErrorFactory errors) throws SQLException {
        if (isNull)
            return null;
        // toPlainString avoids exponent form, e.g. 1E+3 prints as 1000.
        return cut(value().toPlainString(), max);
    }

    @Override
    public boolean getBoolean(ErrorFactory errors) throws SQLException {
        // signum treats 0.00 as zero, so it reads false. NULL also reads false.
        return !isNull && value().signum() != 0;
    }

    @Override
    protected long getWhole(long min, long max, ErrorFactory errors) throws SQLException {
        // NULL reads as 0 without a range check.
        return isNull ? 0 : wholePart(value(), min, max, errors);
    }

    @Override
    public float getFloat(ErrorFactory errors) throws SQLException {
        // Magnitudes beyond float range give infinity, and NULL reads as 0.
        return isNull ? 0 : value().floatValue();
    }

    @Override
    public double getDouble(ErrorFactory errors) throws SQLException {
        return isNull ? 0 : value().doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException {
        return isNull ? null : value();
    }
}
