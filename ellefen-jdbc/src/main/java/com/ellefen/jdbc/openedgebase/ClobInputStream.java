package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Diagnostics;
import com.ellefen.openedgeutil.ByteCharUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/* 
 * This class implements an input stream off of a clob locator.
 */

public class ClobInputStream extends InputStream
{
	private static String footprint = "$Revision: #1 $";
	/**
	 * Counts characters, though the stream hands them out as bytes.
	 */
	private long position;		// the next char that the client wants to read  0-based
	private long markPosition;  // the position saved by mark()  0-based
	private long length;		// length of this lob 
	private LobLocator source;	// locator used to retrieve this stream
	private ClobValue clob;		// reference to the mutable object

    
	ErrorFactory exceptions;	// exceptions generator

	public boolean releaseOnClose;   // flag for whether to release the locator when the stream is closed

	// Create the object from a clob locator.
	// Note that locator positions start at 1, not 0.
    public ClobInputStream( ClobValue clob, LobLocator locator, ErrorFactory exceptions) throws SQLException
    {
        // argument validation
		Diagnostics.check("Must supplay a BaseImplClob derivative",null != locator);
		Diagnostics.check("Must supply an exception generator",null != exceptions);
	
	    this.clob = clob;	
	    position = 0;
	    markPosition = 0;
		source = locator;    	// locator used to retrieve this stream
		this.exceptions =  exceptions;	// exception handling
		// The length is read once here, so a lob changed later is still read up to the old length.
		length = locator.length(); // length of this lob
	}

    // Implementation of standard read operations
    
    public int read() throws IOException
    {
    	char[] charArray = new char[1];
    	
    	if (position >= length) return -1;
    	
		try
		{
		 	// Locator positions are 1-based, hence position+1.
		 	if(source.getChars(charArray, 0, position+1, 1)==0)return -1;
		 	position ++;
		    // A character above 255 reads as '?', as in read(byte[]).
		    return (charArray[0] <= 0xFF) ? charArray[0] : '?';
		}
		catch (SQLException e)
		{
            throw new IOException(e.getMessage());
		}	
    }

	public int read( byte[] buf) throws IOException
	{
		return read(buf, 0, buf.length);   // read from wherever we are currently at
	}

	public int read( byte[] buf, int offset, int len) throws IOException
	{
		if (position >= length) return -1;	// return EOF
		
		// cap the length at the number of bytes remaining
		long bytesRemaining = length - position;
		// Remaining lengths of Integer.MAX_VALUE or more are left uncapped, since the cast to int
		// would overflow.
		if (bytesRemaining < Integer.MAX_VALUE)
		{
			if (len > (int)bytesRemaining)
				len = (int)bytesRemaining;
		}

		char unicodeBuf[] = null;
		int charsRead;
		try
		{
			unicodeBuf = new char[len];
			// One char is read per output byte; charsRead is both the byte count returned and the
			// step in position.
			charsRead = source.getChars(unicodeBuf, 0, position+1, len);
			ByteCharUtil.charsToBytes(unicodeBuf, 0, buf, offset, charsRead);
			position += charsRead;
			return charsRead;
		}
		catch (SQLException e)
		{
            throw new IOException(e.getMessage());
		}
	}
	
	public void close() throws IOException
	{
	    try
	    {
	        // release the locator if this was requested ..... 
	        if (releaseOnClose) source.release();
	    }
		catch(SQLException e)
		{
		    throw new IOException(e.getMessage());
		}
	}
	

	// Implementation of mark and reset operations.  Mark and reset is supported.

	public boolean markSupported() { return true; }

	/**
	 * readAheadLimit is ignored because reads go back to the locator and nothing is buffered.
	 */
	public void mark( int readAheadLimit )
	{
		markPosition = position;
	}

	public void reset() throws IOException
	{
		// markPosition starts at 0 and mark never sets -1, so reset with no mark goes back to the
		// start.
		if(-1 == markPosition)throw new IOException();
		position = markPosition;
	}	

}
