package com.ellefen.jdbc.openedgebase;

/**
 * Used on Java versions before 1.6 when finalizers are included. Those runtimes lack the JDBC 4
 * classes the reflective creators load, so it builds the driver objects with new, like
 * DirectClassCreator.
 */
public class LegacyFinalizerClassCreator extends DirectClassCreator
{
        /**
         * All behaviour comes from DirectClassCreator; this class adds only its revision stamp.
         */
        static private String footprint = "$Revision: #1 $";
}
