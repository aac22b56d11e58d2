/*
 * Presents a NativeBlob through the java.sql.Blob interface, checking arguments and connection
 * state before each call is forwarded to the native object. Every operation synchronizes on one
 * shared lock: the owning connection when there is one, so all blobs of that connection serialize,
 * otherwise the wrapper itself. When a native call fails with an error the connection reports as
 * lost, the connection state is cleared and nativeBlob is set to null, so later calls fail the
 * closed check. Streams handed out are tracked, so opening a new one closes the previous one, and
 * free() closes both streams and the native blob.
 */
package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.Preconditions;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Wraps a <code>NativeBlob</code> instance to present it through a 
 * <code>java.sql.Blob</code> interface. 
 */
public class BlobWrapper implements Blob
{
	private static String footprint = "$Revision: #2 $";

	/**
	 * Replaced by the wrappers built in wrapNativeBlob; it is null after free() or a lost
	 * connection, which the closed check treats as closed.
	 */
	private NativeBlob nativeBlob;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * While true, wrapNativeBlob skips the BufferedBlob step; only the position methods clear it
	 * and wrap again.
	 */
	private boolean setupPending;
    BaseConnection connection;
    
	/**
	 * This same object is passed to BlobOutputStream, so writes through a returned stream
	 * serialize with calls on the wrapper.
	 */
	Object lock;
    ErrorFactory	exceptions;
    
	/**
	 * Always passes truncateAllowed as true, so the BufferedBlob step is deferred until the first
	 * position call.
	 */
	public BlobWrapper(NativeBlob blob, BaseConnection connection, ErrorFactory exceptionMaker) 
    throws SQLException
	{
		this(blob, connection, true, exceptionMaker);
        this.connection = connection;
        if(connection != null) lock = connection;
        else lock = this;
	}
	
	public BlobWrapper(NativeBlob blob, BaseConnection connection, boolean truncateAllowed, ErrorFactory exceptionMaker)
    throws SQLException
	{
		Preconditions.require("Must supply a native Blob implementation", blob != null);
		Preconditions.require("Must supply a BaseExceptions object", exceptionMaker != null);
		nativeBlob = blob;
		// With truncateAllowed false, the wrap below adds a BufferedBlob at once when the native
		// blob cannot seek.
		setupPending = truncateAllowed;
        exceptions = exceptionMaker;
        inputStream = null;
        outputStream = null;
        this.connection = connection;
        if(connection != null) lock = connection;
        else lock = this;
        
        //wrap the native blob:
        wrapNativeBlob();
    }

	public long length() throws SQLException 
	{
		synchronized(lock) {
			// This closed check is repeated in every operation: a released or lost blob, or a
			// connection whose implementation is gone or in mode 1, raises 6009.
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1)))
			    throw exceptions.createError(6009);  /*connection is closed*/
			try {
				return nativeBlob.length();
			}
			catch(SQLException se) {
				// Only a lost connection is translated; after the state is cleared, further calls
				// on this wrapper hit the closed check above.
				if (connection != null && connection.isConnectionLost(se)) {
					connection.setConnectionState(null);
					nativeBlob = null;
					throw exceptions.createError(6150);
				}
				else
					throw se;
			}	
        }   
	}

	public byte[] getBytes(long pos, int length) 
	throws SQLException 
	{
		// pos is 1-based; a length of 0 passes and yields an empty array.
		if(pos <= 0 || length < 0)
		{
			String[] params = new String[1];
			params[0] = "Blob.getBytes";
			throw exceptions.createError(6069, params);
		}
		byte[] buf;

		synchronized(lock) {
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1)))
			    throw exceptions.createError(6009);  /*connection is closed*/
			// length() takes the same lock again; Java monitors are reentrant, so this nested call
			// does not block.
			long blobLength = length();
			// A pos one past the end passes this check: with blobLength 10 and pos 11, pos-1
			// equals 10, and the clamp below sets length to 0.
			if(pos-1 > blobLength) throw exceptions.createError(6077);

			// Clamps reads past the end: with blobLength 10, pos 8 and length 5, 7+5=12 exceeds
			// 10, so length becomes 10-7=3 and bytes 8 to 10 are returned.
			if((pos-1) + length > blobLength) {
				try	{ length = (int)(blobLength - (pos-1)); } 
				catch(Exception e) { exceptions.createError(6065);  }
			}
			buf = new byte[length];
			try {
				nativeBlob.readInto(buf, 0, pos, length);
			}
            catch(SQLException se) {
				if (connection != null && connection.isConnectionLost(se)) {
					connection.setConnectionState(null);
					nativeBlob = null;
					throw exceptions.createError(6150);
				} 
				else
					throw se;
			}	
		}
		return buf;
	}

	public InputStream getBinaryStream()
	throws SQLException 
	{
		BlobInputStream blobStream = null;
		InputStream result;

		synchronized(lock) {
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1)))
			    throw exceptions.createError(6009);  /*connection is closed*/
			blobStream = new BlobInputStream(this, nativeBlob, exceptions);
			// Stream-only blobs get releaseOnClose set, so closing the stream releases them;
			// openBinaryStream lets the caller choose instead.
			blobStream.releaseOnClose = nativeBlob.isStreamOnly();
			long len = nativeBlob.length();
            // Buffering is added only when the connection supports charset switching; the closed
            // check above guarantees implConnection is non-null here.
            InputStream maybeBuffered = (connection != null && connection.implConnection.supportsCharsetSwitch()) ? new BufferedInputStream(blobStream) : blobStream; 
			// setInputStream closes any stream handed out earlier, so a caller still holding an
			// older stream from this wrapper finds it closed.
			setInputStream(new LobInputStream(maybeBuffered, len, connection, exceptions));
			result = inputStream;
		}
		return result;
	}

	public InputStream openBinaryStream(boolean releaseOnClose) 
	throws SQLException 
	{
		BlobInputStream blobStream = null;
		InputStream result;

		synchronized(lock) {
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1))) { 
			    throw exceptions.createError(6009);  /*connection is closed*/
			}
			blobStream = new BlobInputStream(this, nativeBlob, exceptions);
			blobStream.releaseOnClose = releaseOnClose;
			long len = nativeBlob.length();
            InputStream maybeBuffered = (connection != null && connection.implConnection.supportsCharsetSwitch()) ? new BufferedInputStream(blobStream) : blobStream; 
			setInputStream(new LobInputStream(maybeBuffered, len, connection, exceptions));
			result = inputStream;
		}
		return result;
	}

	public long position(byte pattern[], long start) 
	throws SQLException 
	{
		long ret = -1;
		
		if(pattern == null || start <= 0) 
		{
			String[] params = new String[1];
			params[0] = "Blob.position";
			throw exceptions.createError(6069, params);
		}
		
		// length() runs under its own lock before the setup step; a start equal to the length
		// passes.
		if(start > length()) throw exceptions.createError(6077);
		
		synchronized(lock) {
		// Clearing setupPending before rewrapping lets wrapNativeBlob add the BufferedBlob when
		// the native blob cannot seek.
		if(setupPending) 
		{
			setupPending = false;
		    //look what else we can wrap around the native blob
			wrapNativeBlob();
		}
		}
		
		synchronized(lock) {
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1))) { 
			    throw exceptions.createError(6009);  /*connection is closed*/
			}
			try {
				// The result of indexOf is returned unchanged.
				ret = nativeBlob.indexOf(pattern, start);
			}
        	catch(SQLException se) {
				if (connection != null && connection.isConnectionLost(se)) {
					connection.setConnectionState(null);
					nativeBlob = null;
					throw exceptions.createError(6150);
				}
				else
					throw se;
			}	

	
		}
		return ret;
	}

	public long position(Blob pattern, long start) 
	throws SQLException 
	{
		long ret = -1;
		
		if(pattern == null || start <= 0) 
		{
			String[] params = new String[1];
			params[0] = "Blob.position";
			throw exceptions.createError(6069, params);
		}
	
		if(start > length()) throw exceptions.createError(6077);
		
		synchronized(lock) {
		if(setupPending) 
		{
			setupPending = false;
		    //look what else we can wrap around the native blob
			wrapNativeBlob();
		}
		}
		
		synchronized(lock) {
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1)))
			    throw exceptions.createError(6009);  /*connection is closed*/
			
			int patSize;
			try { 
				// The pattern length is narrowed to int, and any failure while reading it becomes
				// 6064.
				patSize = (int)pattern.length(); 
			}
			catch(Exception e) { throw exceptions.createError(6064) ; }
			
			try {
				// The whole pattern is read into memory with getBytes(1, patSize) and searched as
				// a byte array.
				ret = nativeBlob.indexOf(pattern.getBytes(1, patSize), start);
			}
        	catch(SQLException se) {
				if (connection != null && connection.isConnectionLost(se)) {
					connection.setConnectionState(null);
					nativeBlob = null;
					throw exceptions.createError(6150);
				}
				else
					throw se;
			}	
		}
		return ret;
	}

    /* just forwards to below */
    public int setBytes(long pos, byte[] bytes) 
	throws SQLException {
    	// A null bytes array fails here with a NullPointerException before any check.
    	return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int length) 
    throws SQLException 
	{
        synchronized(lock) {
	        if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1))) {
	            throw exceptions.createError(6009);  /*connection is closed*/
	        }
	        int nWritten = 0;
	        
	        // A zero length returns 0 before the argument checks, so an invalid pos or offset is
	        // not reported in that case.
	        if (length == 0) {
	        	return nWritten;
	        }
	        
	        // Range check on the source slice: offset 2 with length 5 needs a bytes.length of at
	        // least 7.
	        if(pos <= 0||offset < 0 || offset + length > bytes.length) {
				String[] params = new String[1];
				params[0] = "setBytes";
				throw exceptions.createError(6069, params);
			}
				        
	        try {
	        	nWritten = nativeBlob.writeBytes(pos, bytes, offset, length);
	        }
			catch(SQLException se) {
				if (connection != null && connection.isConnectionLost(se)) {
					connection.setConnectionState(null);
					nativeBlob = null;
					throw exceptions.createError(6150);
				}	
				else
					throw se;
			}
	        return nWritten;
        }
	}

	public OutputStream setBinaryStream(long pos) 
	throws SQLException 
	{
		BlobOutputStream ros = null;
		
        synchronized(lock) {
		    if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1))) { 
			    throw exceptions.createError(6009);  /*connection is closed*/
			}
			if(pos <= 0)
			{
				String[] params = new String[1];
				params[0] = "setBinaryStream";
				throw exceptions.createError(6069, params);
			}
			// The stream receives the same lock and error factory, and writing starts at the
			// 1-based pos.
			ros = new BlobOutputStream(this, nativeBlob, pos, lock, exceptions);
			setOutputStream(ros);
		}
		return ros;
    }

    public void truncate(long length) 
    throws SQLException 
	{
        synchronized(lock) {
			if(nativeBlob == null || (connection != null && (connection.implConnection == null || connection.implConnection.mode == 1))) {
			    throw exceptions.createError(6009);  /*connection is closed*/
			}
			// Truncating to the current length is allowed, and anything longer is rejected;
			// length() reenters the held lock.
			if(length < 0 || length > length())
			{
				String[] params = new String[1];
				params[0] = "truncate";
				throw exceptions.createError(6069, params);
			}
			
			try {
				nativeBlob.truncate(length);
			}
        	catch(SQLException se) {
				if (connection != null && connection.isConnectionLost(se)) {
					connection.setConnectionState(null);
					nativeBlob = null;
					throw exceptions.createError(6150);
				}
				else
					throw se;
			}	
							
			
        }    
	}

	/**
	 * Release all resources, including any owned by composed wrapper objects.
	 */
	private final void releaseResources() 
	throws SQLException 
	{
		// Both setters close the existing stream first, so releasing also closes streams already
		// given to callers.
		setInputStream(null);
		setOutputStream(null);
        if(nativeBlob != null) { nativeBlob.close(); nativeBlob = null; }
	}
	
	/**
	 * Wrap the <code>NativeBlob</code> instance in a <code>TruncatedBlob</code> when it 
	 * has a limit, and in a <code>BufferedBlob</code> when setup is no longer pending 
	 * and it is not random access.
	 */
	private final void wrapNativeBlob()
    throws SQLException
	{
		// The limit is narrowed to int; a limit of zero or below adds no TruncatedBlob.
		int limit = (int) nativeBlob.getLimit();
		if(limit > 0)
		{
			nativeBlob = new TruncatedBlob(limit, nativeBlob, exceptions);
		}
		// check if can seek; if not, wrap blob in a BufferedBlob
		if(!setupPending && !nativeBlob.isRandomAccess()) nativeBlob = new BufferedBlob(nativeBlob, exceptions);
	}
	
	private final void setInputStream(InputStream is)
	{
		//cleanup the existing one carefully
		if(inputStream != null)
		{
			// Close failures are ignored, so replacing or releasing a stream always proceeds.
			try { inputStream.close(); } 
			catch(IOException e) {}
		}
		
		inputStream = is;
	}
	
	private final void setOutputStream(OutputStream os)
	{
		//cleanup the existing one carefully
		if(outputStream != null)
		{
			try { outputStream.close(); } 
			catch(IOException e) {}
		}
		
		outputStream = os;
	}

	public void free() throws SQLException 
	{
		releaseResources();
	}

	public InputStream getBinaryStream(long pos, long length)
			throws SQLException 
	{
			String [] params = new String[1];
			params[0] = "Blob.getBinaryStream()";
			// This overload always throws 6137 and never returns a stream.
			throw exceptions.createError(6137, params);
	}

}
