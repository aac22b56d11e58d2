package com.ellefen.jdbc.openedgebase;

/**
 * A {fn name(args)} escape: the function name and its number in the list of JDBC scalar functions
 * (getFunctionId; -1 for a name not on the list).
 */
public class EscapeFunction extends EscapeNode {
    private static String footprint = "$Revision: #1 $";

    /**
     * The JDBC scalar functions; a function's id is its index. The functions whose arguments hold
     * keywords (CONVERT, EXTRACT, POSITION, TIMESTAMPADD, TIMESTAMPDIFF) and the niladic
     * CURRENT_DATE, CURRENT_TIME and CURRENT_TIMESTAMP have ids 14, 26, 37, 60, 61 and 65-67.
     */
    static final String[] FUNCTIONS = {
        "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT",  // 0
        "DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "CONVERT", "PI",  // 8
        "POWER", "RADIANS", "RAND", "ROUND", "SIGN", "SIN", "SQRT", "TAN",  // 16
        "TRUNCATE", "ASCII", "EXTRACT", "CHAR", "CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT", "DIFFERENCE",  // 24
        "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "POSITION", "LTRIM", "OCTET_LENGTH",  // 32
        "REPEAT", "REPLACE", "RIGHT", "RTRIM", "SOUNDEX", "SPACE", "SUBSTRING", "UCASE",  // 40
        "CURDATE", "CURTIME", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "HOUR", "MINUTE",  // 48
        "MONTH", "MONTHNAME", "NOW", "QUARTER", "TIMESTAMPADD", "TIMESTAMPDIFF", "SECOND", "WEEK",  // 56
        "YEAR", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "DATABASE", "IFNULL", "USER",  // 64
    };

    public EscapeFunction(EscapeToken et, SqlExceptionFactory factory) {
        super(et, factory);
    }

    /**
     * The function name as written in the escape.
     */
    public String getFunctionName() {
        // The name is the third child of the escape token. With fewer children this throws
        // NullPointerException.
        return node.firstChild().nextSibling().nextSibling().text;
    }

    public int getFunctionId() {
        String name = getFunctionName();
        // The match ignores case. For example, "ucase" gives 47.
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i].equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }
}
