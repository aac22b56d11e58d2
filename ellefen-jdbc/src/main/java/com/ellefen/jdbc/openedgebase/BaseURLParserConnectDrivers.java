package com.ellefen.jdbc.openedgebase;

import java.sql.SQLException;
import java.util.Locale;

/**
 * URL parser for the drivers that connect to host and port:
 * {@code jdbc:ellefen:<sub>://host[:port][;name=value]...}, where {@code <sub>} is the driver name
 * in lower case. The host becomes serverName, the port portNumber, and each pair a property of
 * that name. A value may be put in parentheses to hold ';' characters, as SpyAttributes values
 * do; the parentheses stay part of the value. An IPv6 host is written in brackets.
 * DriverUtils.newUrlParser falls back to this class for a driver without a URLParser class of its
 * own, as the OpenEdge driver is.
 */
public class BaseURLParserConnectDrivers implements BaseURLParser {
    private static String footprint = "$Revision: #1 $";

    /**
     * With urlProps null, only says whether the URL starts with this driver's prefix. Otherwise
     * parses it into urlProps and says whether it is well formed.
     */
    public boolean parseUrl(String driver, String urlStr, DriverProperties urlProps) throws SQLException {
        if (urlStr == null || driver == null)
            return false;
        // Locale.ENGLISH keeps lower-casing independent of the default locale, as in Turkish.
        String prefix = "jdbc:ellefen:" + driver.toLowerCase(Locale.ENGLISH) + ":";
        // The prefix is matched case-insensitively: driver "OpenEdge" accepts
        // "JDBC:Ellefen:OPENEDGE:".
        if (!urlStr.regionMatches(true, 0, prefix, 0, prefix.length()))
            return false;
        // Prefix check only; acceptsURL and getPropertyInfo rely on this.
        if (urlProps == null)
            return true;

        String rest = urlStr.substring(prefix.length());
        if (!rest.startsWith("//"))
            return false;
        rest = rest.substring(2);

        // host and port run up to the first ';'
        int end = rest.indexOf(';');
        // "db1:1234;user=a" gives address "db1:1234" and pairs "user=a".
        String address = (end < 0) ? rest : rest.substring(0, end);
        String pairs = (end < 0) ? "" : rest.substring(end + 1);

        String host;
        String port = null;
        if (address.startsWith("[")) {
            int close = address.indexOf(']');
            if (close < 0)
                return false;
            // "[::1]:1234" gives host "::1" and port "1234"; anything after ']' other than ":port"
            // is rejected.
            host = address.substring(1, close);
            String after = address.substring(close + 1);
            if (after.length() > 0) {
                if (after.charAt(0) != ':')
                    return false;
                port = after.substring(1);
            }
        } else {
            int colon = address.indexOf(':');
            // Without brackets the first ':' splits, so an unbracketed IPv6 address yields a
            // non-numeric port and fails.
            host = (colon < 0) ? address : address.substring(0, colon);
            if (colon >= 0)
                port = address.substring(colon + 1);
        }
        host = host.trim();
        if (host.length() == 0)
            return false;
        if (port != null) {
            port = port.trim();
            // "host:" (empty port) fails. A leading '-' passes, and the port range is not checked
            // here.
            if (!isInteger(port))
                return false;
        }

        // Set before the pairs, so a pair named serverName or portNumber is applied after these.
        urlProps.setValue("serverName", host);
        if (port != null)
            urlProps.setValue("portNumber", port);

        return parsePairs(pairs, urlProps);
    }

    private static boolean isInteger(String s) {
        // Character.isDigit also accepts non-ASCII digits.
        int start = (s.startsWith("-")) ? 1 : 0;
        if (s.length() == start)
            return false;
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    // name=value pairs separated by ';', with ';' inside parentheses kept in the value
    private static boolean parsePairs(String pairs, DriverProperties urlProps) {
        int depth = 0;
        int start = 0;
        // Position i == length stands for a final ';', so the last pair needs no trailing
        // separator.
        for (int i = 0; i <= pairs.length(); i++) {
            char c = (i < pairs.length()) ? pairs.charAt(i) : ';';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                // A ')' without a matching '(' is ignored.
                if (depth > 0)
                    depth--;
            } else if (c == ';' && (depth == 0 || i == pairs.length())) {
                // Reached at the end with a '(' still open, which makes the URL invalid.
                if (depth != 0)
                    return false;
                String pair = pairs.substring(start, i);
                start = i + 1;
                // Empty pairs, as in ";;", are skipped.
                if (pair.trim().length() == 0)
                    continue;
                int eq = pair.indexOf('=');
                // A pair without '=' or starting with '=' is rejected. The split is at the first
                // '=', so "SpyAttributes=(a=b;c)" gives the value "(a=b;c)".
                if (eq <= 0)
                    return false;
                String name = pair.substring(0, eq).trim();
                if (name.length() == 0)
                    return false;
                urlProps.setValue(name, pair.substring(eq + 1).trim());
            }
        }
        return true;
    }
}
