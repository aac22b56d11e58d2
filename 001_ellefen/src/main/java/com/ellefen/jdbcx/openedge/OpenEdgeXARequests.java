package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.openedge.client.ClientConnection;
import com.ellefen.jdbc.openedge.client.ClientRequest;
import com.ellefen.jdbcx.openedgebase.BaseXid;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class OpenEdgeXARequests extends ClientRequest {
    private static String footprint = "$Revision: #1 $";
    
    int rmId=0;
    int xaToken;
    Xid xid;
    int xaFlags;

    // Output values
    int xaStatus;
    BaseXid [] recoverXids;

    static final int XA_REQ_START = 22;
    static final int XA_REQ_END = 23;
    static final int XA_REQ_PREPARE = 24;
    static final int XA_REQ_TWO_PHASE_COMMIT = 25;
    static final int XA_REQ_ONE_PHASE_ROLLBACK = 26;
    static final int XA_REQ_RECOVER = 27;

    public OpenEdgeXARequests (ClientConnection cc) {
				super (cc, null);
		}
    
    /**
     * Fields are set before writing because writePacket and processReply read the token, xid and
     * flags from them.
     */
    final void executeXA (int token, Xid xid, int flags) throws SQLException,
																															OpenEdgeException {
        xaToken=token;
        this.xid=xid;
        xaFlags=flags;
        writePacket ();
        sendPacket ();
        processReply ();
    }

    private final int getXidSize () {
        int gtridBytesLength, branchqualBytesLength;

        gtridBytesLength = this.xid.getGlobalTransactionId ().length;
        branchqualBytesLength =  this.xid.getBranchQualifier ().length;

        // Twelve bytes cover the format id and the two length ints; each byte array is followed by
        // its own padding.
        return 12 + gtridBytesLength + branchqualBytesLength +
            getPadLength (gtridBytesLength) + getPadLength (branchqualBytesLength);
    }

    public void writePacket ()
	    throws SQLException, OpenEdgeException {
        // Unknown tokens write nothing, but executeXA still sends and waits for a reply.
        switch (this.xaToken) {
            // start and end request packet
        case XA_REQ_START:
        case XA_REQ_END:
            writeHandleXidFlag ();
            break;
        
            // prepare & rollback request packet
        case XA_REQ_PREPARE:
        case XA_REQ_ONE_PHASE_ROLLBACK:
            writeHandleXid ();
            break;
        
            // commit request packet
        case XA_REQ_TWO_PHASE_COMMIT:
            writeHandleXidOnePhase ();
            break;
      
            // recover request packet
        case XA_REQ_RECOVER:
            writeHandleFlag ();
            break;            

        default:
            break;
        }
    }

    protected void processReply ()
	    throws SQLException {
        int size=0, errorcode;
        
        try {
            // Get packet
            receivePacket ();
            errorcode= readErrorCode ();
            
            // A nonzero error code becomes an SQLException carrying the server's message, SQL
            // state and code.
            if (errorcode !=0 ) {
                readErrorDetails ();
                throw new SQLException (errorMessage, sqlState,
                                        errorcode);
            }
            else {
                switch (xaToken) {
                case XA_REQ_PREPARE:
                    xaStatus = input.readInt ();
                    break;
                // Each recovered xid is format id, gtrid length, gtrid bytes and padding, then
                // branch qualifier length, bytes and padding, matching writeXid.
                case XA_REQ_RECOVER:
                    size = input.readInt ();
                    // A size of zero yields an empty array rather than null.
                    recoverXids = new BaseXid [size];
                    
                    // unpack xids
                    for (int i=0; i<size; ++i) {
                        int formatId, gtridLength, branchqualLength;
                        byte [] gtrid, branchqual;
                        
                        formatId = input.readInt ();
                        gtridLength = input.readInt ();
                        gtrid = new byte [gtridLength];
                        input.read (gtrid, 0, gtridLength);
                        input.skip (getPadLength (gtridLength));
                        branchqualLength = input.readInt ();
                        branchqual = new byte [branchqualLength];
                        input.read (branchqual, 0, branchqualLength);
                        input.skip (getPadLength (branchqualLength));
                        
                        recoverXids[i] = new BaseXid (formatId, gtrid,
																													branchqual);
                    }

                // Recover falls through to the default case, which only breaks.
                default:
                    break;
                }
            }
        }
        // Does not catch SQLException
        catch (OpenEdgeException e) {
        }
    }
    
    /**
     *  Writes the recover request with the given flag
     */
    final void writeHandleFlag () throws SQLException {
        // Twelve bytes of body size for the session byte and the flag int.
        int size = 12;
        beginPacket (size);
        
        setPacketFlag ((byte) 1);
        setPacketStatus (0);
        setRequestType (xaToken); 
        setPacketLength (size);
        
        try {
            writeHeader ();
            output.writeByte (connection.getSession ().getId ());
            output.writeInt (xaFlags);
        }
        catch (OpenEdgeException e) {
            throw connection.exceptions.toSQLException (e);
        }
    }

    /**
     *  Writes prepare, rollback requests
     */
    final void writeHandleXid () throws SQLException {
        // Eight bytes plus the xid size; unlike start, end and commit, this packet has no trailing
        // flag int.
        int size = 8;
        
        size += getXidSize ();
        beginPacket (size);
        
        setPacketFlag ((byte) 1);
        setPacketStatus (0);
        setRequestType (xaToken); 
        setPacketLength (size);
        
        try {
            writeHeader ();
            output.writeByte (connection.getSession ().getId ());
            writeXid ();
        }
        catch (OpenEdgeException e) {
            throw connection.exceptions.toSQLException (e);
        }
    }

    /**
     *  Sends start and end request with the given flag
     */
    final void writeHandleXidFlag () throws SQLException {
        // The extra four bytes over writeHandleXid hold the trailing flags int.
        int size = 12;
        
        size += getXidSize ();
        
        beginPacket (size);
        
        setPacketFlag ((byte) 1);
        setPacketStatus (0);
        setRequestType (xaToken);
        setPacketLength (size);
        
        try {
            writeHeader ();
            output.writeByte (connection.getSession ().getId ());
            writeXid ();
            output.writeInt (xaFlags);
        }
        catch (OpenEdgeException e) {
            throw connection.exceptions.toSQLException (e);
        }
    }

    /**
     *  Sends commit request with the one-phase flag
     */
    final void writeHandleXidOnePhase ()
	    throws SQLException {
        // The four trailing bytes are the one-phase byte plus three zero bytes.
        int size = 12;
    
        size += getXidSize ();
    
        beginPacket (size);
     
        setPacketFlag ((byte)1);
        setPacketStatus (0);
        
        // Write the header
        setRequestType (xaToken);
        setPacketLength (size);
        
        try {
            writeHeader ();

            output.writeByte (connection.getSession ().getId ());
            
            writeXid ();

            // send a one-phase flag
            if (xaFlags == 1)
                output.writeByte (1);
            else
                output.writeByte (0);
      
            // Three zero bytes after the one-phase byte fill the last four bytes counted in the
            // packet size.
            output.writeByte (0);
            output.writeByte (0);

            output.writeByte (0);
        }
        catch (OpenEdgeException e) {
            throw connection.exceptions.toSQLException (e);
        }
    }

    final void writeXid () throws OpenEdgeException {
        byte [] globalTID = this.xid.getGlobalTransactionId ();
        byte [] branchQual = this.xid.getBranchQualifier ();

        // Padding is computed from the same lengths written below, so reader and writer skip the
        // same number of bytes.
        int gtridBytePad = getPadLength (this.xid.
																															 getGlobalTransactionId ().length);
        int branchqualBytePad = getPadLength (this.xid.
																																getBranchQualifier ().length);

        // Writing out the Xid
        output.writeInt (this.xid.getFormatId ());
        output.writeInt (globalTID.length);
        output.writeBytes (globalTID);
        output.fill ((byte) 0, gtridBytePad);
    
        output.writeInt (branchQual.length);
        output.writeBytes (branchQual);
        output.fill ((byte) 0, branchqualBytePad);
    }
}
