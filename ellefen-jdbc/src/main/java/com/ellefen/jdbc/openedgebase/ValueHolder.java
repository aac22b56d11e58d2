/*
 * Holds a set of values as three parallel arrays indexed by position: ids, values and set flags,
 * with size taken from ids alone. The arrays are kept by reference, so quote trimming and clear
 * write into the caller's values array.
 */
package com.ellefen.jdbc.openedgebase;

public final class ValueHolder {
    private static String footprint = "$Revision: #1 $";

    private int ids[];

    private Object values[];

    private boolean flags[];

    private boolean cleared;

    public ValueHolder(final int[] ids, final Object[] values, final boolean[] flags, final boolean trim) {
        this.ids = ids;
        this.values = values;
        this.flags = flags;
        if (trim)
            trimQuotes();
    }

    private final void trimQuotes() {
        int length = values.length;
        for (int n = 0; n < length; n++) {
            Object value = values[n];
            if (value instanceof String)
                if (value != null && ((String) value).length() > 0) {
                    String text = (String) value;
                    int right = text.length() - 1;
                    // right > 0 needs at least two characters, so a lone quote stays. A string
                    // such as "abc", including its quotes, becomes abc, and a bare pair of quotes
                    // becomes an empty string.
                    if (text.charAt(0) == '"' && text.charAt(right) == '"' && right > 0) {
                        values[n] = text.substring(1, right);
                    }
                }
        }
    }

    public int size() {
        int size = 0;
        if (ids != null)
            size = ids.length;
        return size;
    }

    public boolean isEmpty() {
        if (cleared)
            return true;
        int length = size();
        for (int n = 0; n < length; n++) {
            if (values[n] != null)
                return false;
        }
        return true;
    }

    public Object getValueById(final int id) {
        int length = size();
        for (int n = 0; n < length; n++) {
            // The first matching id wins. null is returned both when the id is absent and when its
            // value is null.
            if (ids[n] == id)
                return values[n];
        }
        return null;
    }

    public Object getValue(int n) {
        return values[n];
    }

    public boolean isSet(int n) {
        return flags[n];
    }

    public int getId(int n) {
        return ids[n];
    }

    public void clear() {
        int length = size();
        for (int n = 0; n < length; n++)
            values[n] = null;
        // cleared is never set back to false, so isEmpty reports true from now on.
        cleared = true;
    }

}
