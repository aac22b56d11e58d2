package com.ellefen.jdbc.openedgebase;

/**
 * The decimal texts of small integers, made once: positiveStrings[n] for 0..7000 and
 * negativeStrings[n] for -n, n in 0..1000 (used by LongData.getString).
 */
final class NumberStringCache {
    private static String footprint = "$Revision: #1 $";

    /**
     * Each array has one more slot than its largest n, so 7000 and -1000 are included.
     */
    static final String[] positiveStrings = new String[7001];
    static final String[] negativeStrings = new String[1001];

    static {
        for (int i = 0; i < positiveStrings.length; i++)
            positiveStrings[i] = Integer.toString(i);
        // negativeStrings[0] holds "0", the same text as positiveStrings[0].
        for (int i = 0; i < negativeStrings.length; i++)
            negativeStrings[i] = Integer.toString(-i);
    }

    private NumberStringCache() {
    }
}
