package com.ellefen.jdbc.openedgebase;

/**
 * One row of DatabaseMetaData.getTypeInfo, field per column (SQL_DATA_TYPE and SQL_DATETIME_SUB
 * are always null and have no field); BufferedRowAccessor serves it.
 */
public class RowData {
    private static String footprint = "$Revision: #1 $";

    /**
     * Fields follow getTypeInfo column order, so typeName is column 1 and numPrecRadix column 18.
     */
    public String typeName;
    public short dataType;
    public int precision;
    public String literalPrefix;
    public String literalSuffix;
    public String createParams;
    public short nullable;
    public boolean caseSensitive;
    public short searchable;
    public boolean unsignedAttribute;
    public boolean fixedPrecScale;
    public boolean autoIncrement;
    public String localTypeName;
    public short minimumScale;
    public short maximumScale;
    public int numPrecRadix;
}
