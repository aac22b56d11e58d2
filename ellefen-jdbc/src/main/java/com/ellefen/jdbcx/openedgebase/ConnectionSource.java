package com.ellefen.jdbcx.openedgebase;

import javax.sql.CommonDataSource;

/**
 * The data source a pooled or XA connection was made by (BaseDataSource). The XA connection
 * writes the failures of its XA calls to the source's log writer, when one is set.
 */
public interface ConnectionSource extends CommonDataSource {
    /**
     * Interface fields are implicitly public static final, so every implementing class inherits
     * this constant.
     */
    String footprint = "$Revision: #1 $";
}
