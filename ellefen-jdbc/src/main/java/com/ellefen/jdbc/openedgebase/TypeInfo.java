package com.ellefen.jdbc.openedgebase;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
 * One row of DatabaseMetaData.getTypeInfo: a data type of the server with its JDBC type, largest
 * precision, literal quoting, creation parameters and search, sign and scale facts. The types are
 * numbered by the codes the connection implementation asks for (not java.sql.Types values):
 * 1 char, 2 varchar, 3 decimal, 4 integer, 5 bigint, 6 real, 7 double precision, 8 tinyint,
 * 9 lvarbinary, 10 numeric, 11 date, 12 binary, 13 varbinary, 14 smallint, 15 bit, 16 clob,
 * 17 lvarchar, 18 time, 19 timestamp, 20 blob. The type names are the ones the server reports for
 * its columns.
 */
public class TypeInfo extends RowData {
    private static String footprint = "$Revision: #1 $";

    // Largest length of the character and binary types, and of the long (LOB) types
    private static final int MAX_CHAR = 2000;
    private static final int MAX_VARCHAR = 31995;
    private static final int MAX_LOB = 1073741823;

    // Largest precision and scale of numeric and decimal
    private static final int MAX_NUMERIC_PRECISION = 50;
    private static final int MAX_NUMERIC_SCALE = 10;

    /**
     * The type with the given code; null for a code that names no type. The connection is not
     * needed for the server's fixed set of types.
     */
    public static TypeInfo forType(int code, BaseConnection connection) {
        // Each call builds a new row, so a caller may change the one it gets. Codes outside 1..20
        // give null.
        switch (code) {
        case 1:
            return text("char", Types.CHAR, MAX_CHAR, "length", DatabaseMetaData.typeSearchable);
        case 2:
            return text("varchar", Types.VARCHAR, MAX_VARCHAR, "length", DatabaseMetaData.typeSearchable);
        case 3:
            return number("decimal", Types.DECIMAL, MAX_NUMERIC_PRECISION, "precision,scale", MAX_NUMERIC_SCALE, false);
        case 4:
            return number("integer", Types.INTEGER, 10, null, 0, false);
        case 5:
            return number("bigint", Types.BIGINT, 19, null, 0, false);
        case 6:
            return number("real", Types.REAL, 7, null, 0, false);
        case 7:
            return number("double precision", Types.DOUBLE, 15, null, 0, false);
        case 8:
            return number("tinyint", Types.TINYINT, 3, null, 0, false);
        case 9:
            // The long types, binary and character alike, report typePredNone and take no creation
            // parameters.
            return binary("lvarbinary", Types.LONGVARBINARY, MAX_LOB, null, DatabaseMetaData.typePredNone);
        case 10:
            return number("numeric", Types.NUMERIC, MAX_NUMERIC_PRECISION, "precision,scale", MAX_NUMERIC_SCALE, false);
        case 11:
            // Date and time precision is the length of the literal: 10 for yyyy-mm-dd, 12 for
            // hh:mm:ss.fff, and 23 for both joined by a space. Scale 3 counts the fraction digits.
            return dateTime("date", Types.DATE, 10, 0);
        case 12:
            return binary("binary", Types.BINARY, MAX_CHAR, "length", DatabaseMetaData.typePredChar);
        case 13:
            return binary("varbinary", Types.VARBINARY, MAX_VARCHAR, "length", DatabaseMetaData.typePredChar);
        case 14:
            return number("smallint", Types.SMALLINT, 5, null, 0, false);
        case 15: {
            TypeInfo bit = number("bit", Types.BIT, 1, null, 0, true);
            // Set after number(), which gives every numeric type radix 10; reversing the order
            // would lose the 2.
            bit.numPrecRadix = 2;
            return bit;
        }
        case 16:
            return text("clob", Types.CLOB, MAX_LOB, null, DatabaseMetaData.typePredNone);
        case 17:
            return text("lvarchar", Types.LONGVARCHAR, MAX_LOB, null, DatabaseMetaData.typePredNone);
        case 18:
            return dateTime("time", Types.TIME, 12, 3);
        case 19:
            return dateTime("timestamp", Types.TIMESTAMP, 23, 3);
        case 20:
            return binary("blob", Types.BLOB, MAX_LOB, null, DatabaseMetaData.typePredNone);
        default:
            return null;
        }
    }

    /**
     * Sets every field to a default so the helpers below override only what differs. numPrecRadix
     * stays 0 for the types that are not numeric.
     */
    private static TypeInfo base(String name, int jdbcType, int precision) {
        TypeInfo t = new TypeInfo();
        t.typeName = name;
        t.localTypeName = name;
        // java.sql.Types codes, including 2004 and 2005 for BLOB and CLOB, fit in a short.
        t.dataType = (short) jdbcType;
        t.precision = precision;
        t.nullable = (short) DatabaseMetaData.typeNullable;
        t.caseSensitive = false;
        // Numeric and date-time types keep this; text and binary replace it with the value passed
        // in.
        t.searchable = (short) DatabaseMetaData.typePredBasic;
        t.unsignedAttribute = false;
        t.fixedPrecScale = false;
        t.autoIncrement = false;
        t.minimumScale = 0;
        t.maximumScale = 0;
        t.numPrecRadix = 0;
        return t;
    }

    // Character types: quoted literals, compared with regard to letter case
    private static TypeInfo text(String name, int jdbcType, int precision, String createParams, int searchable) {
        TypeInfo t = base(name, jdbcType, precision);
        t.literalPrefix = "'";
        t.literalSuffix = "'";
        t.createParams = createParams;
        // Overrides the false set in base; only the text types are case sensitive.
        t.caseSensitive = true;
        t.searchable = (short) searchable;
        return t;
    }

    // Binary types: literals are not quoted strings
    private static TypeInfo binary(String name, int jdbcType, int precision, String createParams, int searchable) {
        TypeInfo t = base(name, jdbcType, precision);
        t.createParams = createParams;
        t.searchable = (short) searchable;
        return t;
    }

    // Numeric types: decimal precision, signed unless said otherwise
    private static TypeInfo number(String name, int jdbcType, int precision, String createParams, int maxScale,
            boolean unsigned) {
        TypeInfo t = base(name, jdbcType, precision);
        t.createParams = createParams;
        t.unsignedAttribute = unsigned;
        t.maximumScale = (short) maxScale;
        t.numPrecRadix = 10;
        return t;
    }

    // Date and time types: quoted literals, fractional seconds up to maxScale digits
    private static TypeInfo dateTime(String name, int jdbcType, int precision, int maxScale) {
        TypeInfo t = base(name, jdbcType, precision);
        t.literalPrefix = "'";
        t.literalSuffix = "'";
        t.maximumScale = (short) maxScale;
        return t;
    }
}
