/*
 * Stand-in for the database server (for tests and the example): value codec.
 */
package com.ellefen.standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;

/**
 * Maps H2's JDBC types onto the server type codes the driver decodes, reads H2 values into plain
 * Java values, and encodes and decodes them as the driver's ClientProtocol reads and writes them.
 */
final class ValueCodec {

    static final int NVARCHAR = -66, NCHAR = -65, BIGINT = -8, BIT = -7, TINYINT = -6, BLOB = -4,
            VARBINARY = -3, BINARY = -2, CLOB = -1, CHAR = 1, NUMERIC = 2, INTEGER = 4, SMALLINT = 5,
            REAL = 7, DOUBLE = 8, VARCHAR = 12, CHAR94 = 94, DATE = 91, TIME = 92, TIMESTAMP = 93;

    private static final long MILLIS_PER_DAY = 86_400_000L;

    private ValueCodec() {
    }

    /** The server type code for a JDBC type reported by H2; anything without a code travels as text. */
    static int serverType(int jdbcType, String typeName) {
        switch (jdbcType) {
        case Types.CHAR:
            return CHAR;
        case Types.NCHAR:
            return NCHAR;
        case Types.NVARCHAR:
            return NVARCHAR;
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            return CLOB;
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return BLOB;
        case Types.BINARY:
            return BINARY;
        case Types.VARBINARY:
            return VARBINARY;
        case Types.BIT:
        case Types.BOOLEAN:
            return BIT;
        case Types.TINYINT:
            return TINYINT;
        case Types.SMALLINT:
            return SMALLINT;
        case Types.INTEGER:
            return INTEGER;
        case Types.BIGINT:
            return BIGINT;
        case Types.REAL:
            return REAL;
        case Types.FLOAT:
        case Types.DOUBLE:
            return DOUBLE;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // DECFLOAT has no fixed scale, so it travels as a double
            return "DECFLOAT".equalsIgnoreCase(typeName) ? DOUBLE : NUMERIC;
        case Types.DATE:
            return DATE;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            return TIME;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return TIMESTAMP;
        default:
            return VARCHAR;
        }
    }

    static boolean isLob(int serverType) {
        return serverType == CLOB || serverType == BLOB;
    }

    static boolean isText(int serverType) {
        return serverType == CHAR || serverType == VARCHAR || serverType == NCHAR || serverType == NVARCHAR
                || serverType == CHAR94;
    }

    /** Precision in the units the driver uses: digits for numbers, characters or bytes otherwise. */
    static int precision(int serverType, int h2Precision) {
        switch (serverType) {
        case BIT:
            return 1;
        case TINYINT:
            return 3;
        case SMALLINT:
            return 5;
        case INTEGER:
            return 10;
        case BIGINT:
            return 19;
        case REAL:
            return 7;
        case DOUBLE:
            return 15;
        case DATE:
            return 10;
        case TIME:
            return 12;
        case TIMESTAMP:
            return 23;
        default:
            return h2Precision > 0 ? h2Precision : (isText(serverType) ? 32767 : 0);
        }
    }

    /** Display width; the H2 value where it has one, else the precision (numbers get sign and point). */
    static int displaySize(int serverType, int precision, int h2DisplaySize) {
        if (h2DisplaySize > 0) {
            return h2DisplaySize;
        }
        return serverType == NUMERIC ? precision + 2 : precision;
    }

    /**
     * Reads column {@code i} of the current row as the plain value written for {@code serverType}:
     * String, Long, Boolean, Integer, Float, Double, BigDecimal, byte[], LocalDate, LocalTime,
     * LocalDateTime; CLOB values as their UTF-8 bytes; null for SQL NULL.
     */
    static Object fetch(ResultSet rs, int i, int serverType) throws SQLException {
        if (rs.getObject(i) == null) {
            return null;
        }
        switch (serverType) {
        case BIGINT:
            return rs.getLong(i);
        case BIT:
            return rs.getBoolean(i);
        case TINYINT:
        case SMALLINT:
        case INTEGER:
            return rs.getInt(i);
        case REAL:
            return rs.getFloat(i);
        case DOUBLE:
            return rs.getDouble(i);
        case NUMERIC:
            return rs.getBigDecimal(i);
        case BINARY:
        case VARBINARY:
        case BLOB:
            return rs.getBytes(i);
        case CLOB:
            return rs.getString(i).getBytes(StandardCharsets.UTF_8);
        case DATE:
            return rs.getObject(i, LocalDate.class);
        case TIME:
            Object time = rs.getObject(i);
            return time instanceof OffsetTime ? ((OffsetTime) time).toLocalTime() : rs.getObject(i, LocalTime.class);
        case TIMESTAMP:
            Object stamp = rs.getObject(i);
            if (stamp instanceof OffsetDateTime) {
                return ((OffsetDateTime) stamp).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
            }
            return rs.getObject(i, LocalDateTime.class);
        default:
            return rs.getString(i);
        }
    }

    /** Writes a non-null value fetched for {@code serverType}; LOBs are written by the caller as locators. */
    static void write(Frame.Out out, int serverType, Object value) {
        switch (serverType) {
        case BIGINT:
            out.i64((Long) value);
            break;
        case BIT:
            out.i8(((Boolean) value) ? 1 : 0).fill(0, 3);
            break;
        case TINYINT:
        case SMALLINT:
        case INTEGER:
            out.i32((Integer) value);
            break;
        case REAL:
            out.f32((Float) value);
            break;
        case DOUBLE:
            out.f64((Double) value);
            break;
        case NUMERIC:
            out.bin(encodeDecimal((BigDecimal) value));
            break;
        case BINARY:
        case VARBINARY:
            out.bin((byte[]) value);
            break;
        case DATE:
            LocalDate date = (LocalDate) value;
            out.i16(date.getYear()).i8(date.getMonthValue()).i8(date.getDayOfMonth());
            break;
        case TIME:
            out.i32((int) (((LocalTime) value).toNanoOfDay() / 1_000_000L));
            break;
        case TIMESTAMP:
            LocalDateTime stamp = (LocalDateTime) value;
            out.i16(stamp.getYear()).i8(stamp.getMonthValue()).i8(stamp.getDayOfMonth())
                    .i32((int) (stamp.toLocalTime().toNanoOfDay() / 1_000_000L));
            break;
        default:
            out.str(value.toString());
            break;
        }
    }

    /**
     * Reads a parameter value sent by the client for {@code serverType}. LOB slots carry only a
     * placeholder (their data comes in msg 18), returned as null here.
     */
    static Object read(Frame in, int serverType) throws Frame.ProtocolException {
        switch (serverType) {
        case BIGINT:
            return in.i64();
        case BIT:
            byte bit = in.i8();
            in.skip(3);
            return bit != 0;
        case TINYINT:
        case SMALLINT:
        case INTEGER:
            return in.i32();
        case REAL:
            return in.f32();
        case DOUBLE:
            return in.f64();
        case NUMERIC:
            return decodeDecimal(in.bin());
        case BINARY:
        case VARBINARY:
            return in.bin();
        case CLOB:
        case BLOB:
            in.i64();
            return null;
        case DATE:
            return readDate(in);
        case TIME:
            return LocalTime.ofNanoOfDay(Math.floorMod((long) in.i32(), MILLIS_PER_DAY) * 1_000_000L);
        case TIMESTAMP:
            LocalDate day = readDate(in);
            long millis = in.i32() & 0xFFFFFFFFL;
            return day.atStartOfDay().plusNanos(millis * 1_000_000L);
        default:
            if (isText(serverType)) {
                return in.str();
            }
            throw new Frame.ProtocolException("Parameter type " + serverType + " has no encoding");
        }
    }

    private static LocalDate readDate(Frame in) throws Frame.ProtocolException {
        int year = in.i16() & 0xFFFF;
        int month = in.i8() & 0xFF;
        int day = in.i8() & 0xFF;
        return LocalDate.of(year, month, day);
    }

    /**
     * Packed decimal: exponent byte (0x80 | (0x40 + e) when >= 0, 0x40 - e - 1 when < 0), then
     * base-100 digits d1..dk without leading or trailing zero pairs, value = sum d_i * 100^(e-i);
     * negative values carry 99 - d (100 - d for the last digit).
     */
    static byte[] encodeDecimal(BigDecimal value) {
        int sign = value.signum();
        if (sign == 0) {
            return new byte[] {(byte) 0xC1, 0};
        }
        BigDecimal abs = value.abs().stripTrailingZeros();
        String digits = abs.unscaledValue().toString();
        int scale = abs.scale();
        if (scale < 0) {
            digits = digits + "0".repeat(-scale);
            scale = 0;
        }
        int integerDigits = digits.length() - scale;
        String integerPart = integerDigits > 0 ? digits.substring(0, integerDigits) : "";
        String fractionPart = integerDigits > 0 ? digits.substring(integerDigits) : "0".repeat(-integerDigits) + digits;
        if (integerPart.length() % 2 == 1) {
            integerPart = "0" + integerPart;
        }
        if (fractionPart.length() % 2 == 1) {
            fractionPart = fractionPart + "0";
        }
        String all = integerPart + fractionPart;
        int exponent = integerPart.length() / 2;
        int first = 0;
        int end = all.length() / 2;
        while (first < end && all.startsWith("00", 2 * first)) {
            first++;
            exponent--;
        }
        while (end > first && all.startsWith("00", 2 * end - 2)) {
            end--;
        }
        byte[] packed = new byte[1 + end - first];
        for (int i = first; i < end; i++) {
            int pair = Integer.parseInt(all.substring(2 * i, 2 * i + 2));
            if (sign < 0) {
                pair = (i == end - 1 ? 100 : 99) - pair;
            }
            packed[1 + i - first] = (byte) pair;
        }
        packed[0] = (byte) (sign < 0 ? 0x40 - exponent - 1 : 0x80 | (0x40 + exponent));
        return packed;
    }

    /** Inverse of {@link #encodeDecimal}, for values the client packed. */
    static BigDecimal decodeDecimal(byte[] packed) throws Frame.ProtocolException {
        if (packed.length == 0) {
            throw new Frame.ProtocolException("Empty packed decimal");
        }
        boolean negative = (packed[0] & 0x80) == 0;
        int exponentBits = packed[0] & 0x7F;
        int exponent = negative ? 0x40 - exponentBits - 1 : exponentBits - 0x40;
        int count = packed.length - 1;
        StringBuilder digits = new StringBuilder("0");
        for (int i = 1; i <= count; i++) {
            int pair = packed[i] & 0xFF;
            if (negative) {
                pair = (i == count ? 100 : 99) - pair;
            }
            if (pair < 0 || pair > 99) {
                throw new Frame.ProtocolException("Invalid packed decimal digit " + pair);
            }
            digits.append((char) ('0' + pair / 10)).append((char) ('0' + pair % 10));
        }
        BigDecimal result = new BigDecimal(new BigInteger(digits.toString()), 2 * (count - exponent));
        return negative ? result.negate() : result;
    }
}
