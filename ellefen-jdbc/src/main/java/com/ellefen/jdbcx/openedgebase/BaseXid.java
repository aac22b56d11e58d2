/*
 * Holds a transaction branch identifier as a value: format id, global transaction id and branch
 * qualifier. The constructor and both byte getters copy the arrays, so no caller shares them with
 * the object. sameBranch compares any two Xid implementations by those three values, and equals,
 * hashCode and toString build on the same values.
 */
package com.ellefen.jdbcx.openedgebase;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A transaction branch identifier read from the server (the answer to an XA recover request):
 * format id, global transaction id and branch qualifier.
 */
public class BaseXid implements Xid, Serializable {
    private static final long serialVersionUID = 1L;
    private static String footprint = "$Revision: #1 $";

    private final int formatId;
    private final byte[] gtrid;
    private final byte[] bqual;

    /**
     * A null array is stored as an empty one, so the getters, hashCode and toString need no null
     * checks.
     */
    public BaseXid(int formatId, byte[] gtrid, byte[] bqual) {
        this.formatId = formatId;
        this.gtrid = gtrid == null ? new byte[0] : gtrid.clone();
        this.bqual = bqual == null ? new byte[0] : bqual.clone();
    }

    @Override
    public int getFormatId() {
        return formatId;
    }

    @Override
    public byte[] getGlobalTransactionId() {
        return gtrid.clone();
    }

    @Override
    public byte[] getBranchQualifier() {
        return bqual.clone();
    }

    /**
     * True when both identify the same branch (any Xid implementation).
     */
    static boolean sameBranch(Xid a, Xid b) {
        // The same object, or two nulls, count as one branch; exactly one null counts as
        // different.
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        return a.getFormatId() == b.getFormatId()
            && Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
            && Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Xid && sameBranch(this, (Xid) o);
    }

    @Override
    public int hashCode() {
        // Mixes the three values the way equals compares them, so equal identifiers give equal
        // hash codes.
        return 31 * (31 * formatId + Arrays.hashCode(gtrid)) + Arrays.hashCode(bqual);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(formatId).append(':');
        hex(sb, gtrid);
        sb.append(':');
        hex(sb, bqual);
        return sb.toString();
    }

    /**
     * Two lowercase hex digits per byte; the mask keeps negative bytes in range, e.g. -1 (0xFF)
     * gives "ff". A Xid with format id 1, gtrid {0x0A} and an empty bqual prints as "1:0a:".
     */
    private static void hex(StringBuilder sb, byte[] bytes) {
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
    }
}
