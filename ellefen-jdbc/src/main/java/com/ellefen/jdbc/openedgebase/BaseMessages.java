package com.ellefen.jdbc.openedgebase;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The driver's message texts. They are read from the one resource bundle of the driver
 * (com.ellefen.jdbc.foo.FooMessages for the driver FooDriver, i.e.
 * com/ellefen/jdbc/openedge/OpenEdgeMessages.properties), keyed by message number; {0}, {1}, ...
 * in a text take the arguments (MessageFormat rules). Texts meant for exceptions and warnings
 * start with the driver's prefix, the bundle's "prefix" entry; texts that come from the server
 * also carry its "serverPrefix" entry.
 */
public class BaseMessages {
    private static String footprint = "$Revision: #1 $";

    private static final String DEFAULT_PRODUCT = "OpenEdge";

    private final BaseLocalMessages bundle;
    private final String prefix;
    private final String serverPrefix;

    /**
     * Messages of the OpenEdge driver.
     */
    public BaseMessages() {
        this(DEFAULT_PRODUCT);
    }

    /**
     * Messages of the named driver; a driver without a bundle of its own uses the OpenEdge one.
     */
    public BaseMessages(String productName) {
        ResourceBundle rb;
        try {
            // A null or empty name uses OpenEdge. "Foo" maps to com.ellefen.jdbc.foo.FooMessages.
            rb = ResourceBundle.getBundle(bundleName(
                (productName == null || productName.length() == 0) ? DEFAULT_PRODUCT : productName));
        } catch (MissingResourceException e) {
            // If the OpenEdge bundle is missing as well, the exception leaves the constructor.
            rb = ResourceBundle.getBundle(bundleName(DEFAULT_PRODUCT));
        }
        bundle = new BaseLocalMessages();
        bundle.setBundle(rb);
        // A bundle without these entries gives empty prefixes, so messages carry none.
        prefix = lookup(rb, "prefix", "");
        serverPrefix = lookup(rb, "serverPrefix", "");
    }

    private static String bundleName(String product) {
        return "com.ellefen.jdbc." + product.toLowerCase() + "." + product + "Messages";
    }

    private static String lookup(ResourceBundle rb, String key, String fallback) {
        try {
            return rb.getString(key);
        } catch (MissingResourceException e) {
            return fallback;
        }
    }

    /**
     * The raw texts, looked up by number without argument substitution.
     */
    public BaseLocalMessages getBundle() {
        return bundle;
    }

    /**
     * The text of a message for an exception or warning: the driver prefix, then the message
     * with its arguments in place. With fromServer the server prefix comes after the driver prefix.
     */
    public String getMessage(int number, String[] args, boolean fromServer) {
        return prefix(fromServer) + format(number, args);
    }

    /**
     * The text of a message with its arguments in place and no prefix, for output shown as it is
     * (such as the version line the driver's main prints).
     */
    public String formatMessage(int number, String[] args, boolean fromServer) {
        // Unlike getMessage, the driver prefix is never added; fromServer adds only the server
        // prefix.
        return (fromServer ? serverPrefix : "") + format(number, args);
    }

    /**
     * Turns a text that has no message number (such as the text of a utility or I/O error) into
     * a driver message: the prefix, then the text, with the arguments in place if there are any.
     */
    public String formatMessage(String text, String[] args, boolean fromServer) {
        String body = (text == null) ? "" : text;
        // Without args the text is kept as it is, braces and quotes included.
        if (args != null && args.length > 0) {
            try {
                body = MessageFormat.format(body, (Object[]) args);
            } catch (IllegalArgumentException e) {
                // the text is not a pattern; keep it as it is
            }
        }
        return prefix(fromServer) + body;
    }

    private String prefix(boolean fromServer) {
        return fromServer ? prefix + serverPrefix : prefix;
    }

    private String format(int number, String[] args) {
        String text;
        try {
            text = bundle.getMessage(number, args);
        } catch (MissingResourceException e) {
            // Fallback for a number missing from the bundle: 6030 with args {"a","b"} gives "Error
            // 6030: a, b."; with no args, "Error 6030.".
            StringBuilder sb = new StringBuilder("Error ").append(number);
            if (args != null) {
                for (int i = 0; i < args.length; i++)
                    sb.append(i == 0 ? ": " : ", ").append(args[i]);
            }
            sb.append('.');
            return sb.toString();
        }
        try {
            // Formatting runs even without args, so quoting in a bundle text is always applied. A
            // malformed pattern falls back to the raw text.
            return MessageFormat.format(text, args == null ? new Object[0] : (Object[]) args);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
