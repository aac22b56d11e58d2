package com.ellefen.jdbc.openedgebase;

import java.sql.ParameterMetaData;

/**
 * The server's description of one statement parameter, as ParameterMetaData reports it.
 */
public class ParameterDescriptor {
    private static String footprint = "$Revision: #1 $";

    /** JDBC type (java.sql.Types). */
    public int type;
    /**
     * False unless the server says the parameter is signed.
     */
    public boolean signed;
    /** ParameterMetaData.parameterNoNulls, parameterNullable or parameterNullableUnknown. */
    public int nullability = ParameterMetaData.parameterNullableUnknown;
    /**
     * 0 when the server gave none.
     */
    public int precision;
    public int scale;
    public String typeName;
    /** ParameterMetaData.parameterModeIn, InOut, Out or Unknown. */
    public int parameterMode;

    public ParameterDescriptor() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
