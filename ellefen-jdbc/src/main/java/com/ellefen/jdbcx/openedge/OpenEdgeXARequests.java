/*
 * Encodes XA requests as packets on a client connection and decodes the server's replies.
 * executeXA stores the token, Xid and flags in fields, then writePacket chooses a body layout by
 * token, flushRequest sends it and processReply reads the answer. A reply with nonzero header
 * flags becomes an SQLException; otherwise a prepare reply fills xaStatus and a recover reply
 * fills recoverXids, which the caller reads after executeXA returns. Because inputs and outputs
 * live in shared fields, one call must finish before the next starts, so the XA resource in this
 * document calls it only while synchronized on the connection.
 */
package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.openedge.client.ClientConnection;
import com.ellefen.jdbc.openedge.client.ClientProtocol;
import com.ellefen.jdbcx.openedgebase.BaseXid;
import com.ellefen.openedgeutil.OpenEdgeException;

import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class OpenEdgeXARequests extends ClientProtocol {
    private static String footprint = "$Revision: #1 $";
    
    int rmId=0;
    int xaToken;
    /**
     * Set by each executeXA call; it is null for recover, which is why only the Xid-carrying
     * layouts read it.
     */
    Xid xid;
    int xaFlags;

    // Output values
    int xaStatus;
    /**
     * Replaced only by a recover reply; after any other request it still holds the previous array.
     */
    BaseXid [] recoverXids;

    static final int XA_REQ_START = 22;
    static final int XA_REQ_END = 23;
    static final int XA_REQ_PREPARE = 24;
    static final int XA_REQ_TWO_PHASE_COMMIT = 25;
    static final int XA_REQ_ONE_PHASE_ROLLBACK = 26;
    static final int XA_REQ_RECOVER = 27;

    public OpenEdgeXARequests (ClientConnection clientConnection) {
				super (clientConnection, null);
		}
    
    /**
     * The three steps must run in this order: the packet body reads the fields set here, and the
     * reply is parsed by token.
     */
    final void executeXA (int token, Xid xid, int flags) throws SQLException,
																															OpenEdgeException {
        xaToken=token;
        this.xid=xid;
        xaFlags=flags;
        writePacket ();
        flushRequest ();
        processReply ();
    }

    /**
     * Twelve bytes cover the three ints writeXid writes (format id and the two lengths), plus both
     * byte arrays and the zero padding paddingFor gives for each. For example, a 10-byte gtrid and
     * a 4-byte branch qualifier give 26 bytes plus the two paddings.
     */
    private final int getXidSize () {
        int gtridBytesLength, branchqualBytesLength;

        gtridBytesLength = this.xid.getGlobalTransactionId ().length;
        branchqualBytesLength =  this.xid.getBranchQualifier ().length;

        return 12 + gtridBytesLength + branchqualBytesLength +
            paddingFor (gtridBytesLength) + paddingFor (branchqualBytesLength);
    }

    public void writePacket ()
	    throws SQLException, OpenEdgeException {
        // Any token not listed writes no body.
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
            readHeader ();
            // The reply header's flags field carries the error code; zero means success.
            errorcode= getFlags ();
            
            if (errorcode !=0 ) {
                // Fills the inherited errorMessage and sqlState used just below.
                readErrorDetails ();
                throw new SQLException (errorMessage, sqlState,
                                        errorcode);
            }
            else {
                // Only prepare and recover replies carry data; for the other tokens nothing more
                // is read, so xaStatus and recoverXids keep their earlier values.
                switch (xaToken) {
                case XA_REQ_PREPARE:
                    xaStatus = dataIn.readInt ();
                    break;
                case XA_REQ_RECOVER:
                    // A count of zero gives an empty array.
                    size = dataIn.readInt ();
                    recoverXids = new BaseXid [size];
                    
                    // unpack xids
                    for (int i=0; i<size; ++i) {
                        int formatId, gtridLength, branchqualLength;
                        byte [] gtrid, branchqual;
                        
                        // Each Xid arrives in the same layout writeXid sends: format id, gtrid
                        // length and bytes, padding, branch qualifier length and bytes, padding.
                        formatId = dataIn.readInt ();
                        gtridLength = dataIn.readInt ();
                        gtrid = new byte [gtridLength];
                        dataIn.read (gtrid, 0, gtridLength);
                        dataIn.skip (paddingFor (gtridLength));
                        branchqualLength = dataIn.readInt ();
                        branchqual = new byte [branchqualLength];
                        dataIn.read (branchqual, 0, branchqualLength);
                        dataIn.skip (paddingFor (branchqualLength));
                        
                        recoverXids[i] = new BaseXid (formatId, gtrid,
																													branchqual);
                    }

                default:
                    break;
                }
            }
        }
        // Does not catch SQLException; a failure while reading the reply fails the call
        catch (OpenEdgeException e) {
            // Protocol-level failures are turned into SQLException through the connection's
            // exception factory.
            throw connection.exceptions.toSQLException (e);
        }
    }
    
    /**
     *  Writes the recover request with the given flag
     */
    final void writeHandleFlag () throws SQLException {
        // Twelve bytes of body size for the 8-byte session id and the flag int.
        int size = 12;
        allocateBuffer (size);
        
        setVersion ((byte) 1);
        setFlags (0);
        setMessageType (xaToken); 
        setMessageLength (size);
        
        try {
            writeHeader ();
            dataOut.write (connection.getSession ().getId ());
            dataOut.writeInt (xaFlags);
        }
        catch (OpenEdgeException e) {
            throw connection.exceptions.toSQLException (e);
        }
    }

    /**
     *  Writes prepare, rollback requests
     */
    final void writeHandleXid () throws SQLException {
        // Eight bytes for the session id, plus the encoded Xid.
        int size = 8;
        
        size += getXidSize ();
        allocateBuffer (size);
        
        setVersion ((byte) 1);
        setFlags (0);
        setMessageType (xaToken); 
        setMessageLength (size);
        
        try {
            writeHeader ();
            dataOut.write (connection.getSession ().getId ());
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
        // Eight bytes of session id and a four-byte flags int, plus the encoded Xid.
        int size = 12;
        
        size += getXidSize ();
        
        allocateBuffer (size);
        
        setVersion ((byte) 1);
        setFlags (0);
        setMessageType (xaToken);
        setMessageLength (size);
        
        try {
            writeHeader ();
            dataOut.write (connection.getSession ().getId ());
            writeXid ();
            dataOut.writeInt (xaFlags);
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
        // Eight bytes of session id and four bytes for the one-phase marker, plus the encoded Xid.
        int size = 12;
    
        size += getXidSize ();
    
        allocateBuffer (size);
     
        setVersion ((byte)1);
        setFlags (0);
        
        // Write the header
        setMessageType (xaToken);
        setMessageLength (size);
        
        try {
            writeHeader ();

            dataOut.write (connection.getSession ().getId ());
            
            writeXid ();

            // send a one-phase flag
            if (xaFlags == 1)
                dataOut.write (1);
            else
                dataOut.write (0);
      
            // Three zero bytes pad the one-byte marker out to the four bytes counted in size.
            dataOut.write (0);
            dataOut.write (0);

            dataOut.write (0);
        }
        catch (OpenEdgeException e) {
            throw connection.exceptions.toSQLException (e);
        }
    }

    /**
     * Writes the Xid in the layout getXidSize counts, so the two must change together.
     */
    final void writeXid () throws OpenEdgeException {
        byte [] globalTID = this.xid.getGlobalTransactionId ();
        byte [] branchQual = this.xid.getBranchQualifier ();

        int gtridBytePad = paddingFor (this.xid.
																															 getGlobalTransactionId ().length);
        int branchqualBytePad = paddingFor (this.xid.
																																getBranchQualifier ().length);

        // Writing out the Xid
        dataOut.writeInt (this.xid.getFormatId ());
        dataOut.writeInt (globalTID.length);
        dataOut.writeBytes (globalTID);
        dataOut.fill ((byte) 0, gtridBytePad);
    
        dataOut.writeInt (branchQual.length);
        dataOut.writeBytes (branchQual);
        dataOut.fill ((byte) 0, branchqualBytePad);
    }
}
