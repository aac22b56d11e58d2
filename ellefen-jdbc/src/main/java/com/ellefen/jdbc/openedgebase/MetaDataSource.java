package com.ellefen.jdbc.openedgebase;

/**
 * One set of statement parameters: for each parameter (1-based) the IN value and the OUT value,
 * either of which may be missing, and the description the server gave (0-based), which
 * ParameterMetaData reports.
 */
public class MetaDataSource {
    private static String footprint = "$Revision: #1 $";

    private final ParameterValue[] inValues;
    private final ParameterValue[] outValues;
    private final ParameterDescriptor[] descriptors;

    /** A set for count parameters, all unset. */
    public MetaDataSource(int count) {
        inValues = new ParameterValue[count];
        outValues = new ParameterValue[count];
        descriptors = new ParameterDescriptor[count];
    }

    /** The number of parameters. */
    public int size() {
        // The three arrays are always created with the same length, so the IN array's length
        // stands for all of them.
        return inValues.length;
    }

    /**
     * The value of parameter index (1-based) for direction 1 (IN) or 2 (OUT); null when it is not
     * set or the index is out of range.
     */
    public ParameterValue getParameterValue(int index, int direction) {
        // An index outside 1..size() returns null rather than throwing, so callers may probe any
        // index.
        if (index < 1 || index > inValues.length)
            return null;
        // Any direction other than 2 reads the IN value.
        return (direction == 2) ? outValues[index - 1] : inValues[index - 1];
    }

    /**
     * Sets the value of parameter index (1-based) for direction 1 (IN) or 2 (OUT); null clears it.
     */
    public void setParameterValue(int index, int direction, ParameterValue value) {
        // Unlike the getter, there is no range check: an index outside 1..size() throws
        // ArrayIndexOutOfBoundsException. Any direction other than 2 writes the IN value.
        if (direction == 2)
            outValues[index - 1] = value;
        else
            inValues[index - 1] = value;
    }

    /** Sets the server's description of parameter index (0-based). */
    public void setParameterDescriptor(int index, ParameterDescriptor descriptor) {
        // There is no range check; the index is 0-based, so the last parameter is size() - 1.
        descriptors[index] = descriptor;
    }

    /** The server's description of parameter index (0-based), or null when there is none. */
    public ParameterDescriptor getParameterDescriptor(int index) {
        if (index < 0 || index >= descriptors.length)
            return null;
        return descriptors[index];
    }

    /** Drops every IN and OUT value; the descriptions stay. */
    public void clear() {
        java.util.Arrays.fill(inValues, null);
        java.util.Arrays.fill(outValues, null);
    }

    /** A new set holding the same values and descriptions. */
    public MetaDataSource copy() {
        // The arrays are new but hold the same ParameterValue and descriptor objects. Setting or
        // clearing a slot in one set leaves the other unchanged.
        MetaDataSource result = new MetaDataSource(inValues.length);
        System.arraycopy(inValues, 0, result.inValues, 0, inValues.length);
        System.arraycopy(outValues, 0, result.outValues, 0, outValues.length);
        System.arraycopy(descriptors, 0, result.descriptors, 0, descriptors.length);
        return result;
    }
}
