package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.Transliterator;
import com.ellefen.openedgeutil.OpenEdgeException;
import com.ellefen.openedgeutil.TempFile;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Buffers every fetched row so the set can scroll. rowBuffer holds the serialized column entries
 * and indexBuffer one 8-byte start offset per row. Stream and LOB values are copied into a temp
 * file, and their entries hold offsets into that file.
 */
final public class SerializedTempFileResultSet extends BaseResultSet 
{
	private static String	footprint				= "$Revision: #1 $";

    boolean						tempFileOpened	= false;
    protected File					tempFile;
	private RandomAccessFile	tempRaf			= null;
	
	//storage for the actual rows:
	ChunkedByteBuffer rowBuffer;
	
	//storage for the offsets of each row within rowBuffer:
	ChunkedByteBuffer indexBuffer;
	
	//Number of rows currently in the resultSet:
	private int rowCount = 0;
	
	//The array set by readRow:
	private ColumnValue[] columns;

	//Set once the row source has no more rows:
	private boolean exhausted = false;
	
	//Limits how much stream data is stored per value; 0 means no limit.
	private int spoolLimit;

	
	byte buffer[];
	
	static int defaultBufferSize = 1024;
	int bufferSize = defaultBufferSize;
	
	BaseConnection connection;
	
	public SerializedTempFileResultSet(int size, BaseConnection con)
	{
		// A size of 0 selects 0x200000 (2,097,152) as the rowBuffer size.
		if(size == 0)
			size = 0x200000;
		bufferSize = size;
		connection = con;
		errorFactory = con.errorFactory;
        rowBuffer = new ChunkedByteBuffer(size);
        indexBuffer = new ChunkedByteBuffer(16);
		buffer = new byte[defaultBufferSize];
	}
	
	public SerializedTempFileResultSet(BaseConnection con) {
		// The 2048 is passed on as the rowBuffer size; only 0 is replaced by the larger default.
		this(2048, con);
	}
	
	@Override
	public void reset() throws SQLException
	{
		// The cached rows are kept and point into the temp file, so an open temp file stays open.
		tempFileOpened = (tempRaf != null);
		super.reset();
		// After super.reset the cursor returns to row 1. Rows already buffered are read back, not
		// fetched again.
		moveToRow(1);
	}
	
	
	@Override
	final void setBufferSize(int limit)
	{
		// Only the spool limit changes; bufferSize and the row buffer keep their sizes.
		spoolLimit = limit;
	}
	
	/**
     * Create and open the temp file for row storage.
     * 
     * @throws SQLException
     */
    private final void createTempFile() throws SQLException 
	{
		// All stream and LOB values share one temp file, and each later value is appended to it.
		if(tempFileOpened)
			return;
		
		try 
		{
			tempFile = TempFile.createTempFile("scb_");
			try {
				// The file is opened with this code's own permissions, so a security manager
				// checks this code rather than its callers.
				tempRaf = (RandomAccessFile) AccessController.doPrivileged(new PrivilegedExceptionAction()
				{
					public Object run() throws IOException
					{
						return new RandomAccessFile(tempFile, "rw");
					}
				});
			}
			catch(PrivilegedActionException e) {
				// run only throws IOException, so the wrapped exception is unwrapped to that type.
				throw (IOException)e.getException();
			}
			
			tempFileOpened = true;
		}
		catch (IOException ioe) {
			// request.connection is read here, not the connection field given to the constructor.
			SQLException se = request.connection.errorFactory.createErrorFromException(ioe);
			// The 6038 error heads the chain, with the IO error as its next exception.
			throw request.connection.errorFactory.createError(se, 6038, "TMPDIR");
		}
	}
    
    /**
     * Close and delete the temp file.
     */
	@Override
	public void close()	throws SQLException 
	{
		// Cleanup continues after super.close(), and any failure while closing buffers or the file
		// is swallowed so close always completes.
		super.close();
		
		try {
			rowBuffer.close();
			indexBuffer.close();
			if (tempRaf != null) tempRaf.close();
			AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					if(tempFile != null) tempFile.delete();
					return null;
				}
			});    				
		}
		catch (Exception e) {}
	}

    @Override
    public void release() throws SQLException 
	{
		//Free the other resources we are holding
		rowSource.release();
		try {
			
			rowBuffer.close();
			indexBuffer.close();
			tempRaf.close();
			
			//Try to delete the file
	        AccessController.doPrivileged(new PrivilegedAction()
			{
				public Object run()
				{
					tempFile.delete();
					return null;
				}
			});    				
		}
		catch (Exception e) {}
	}

	
	@Override
	int getRowCount()
	{
		return rowCount;
	}

	@Override
	boolean isExhausted()
	{
		return exhausted;
	}

	@Override
	public int getResultSetType()
	{
		// Rows are copies taken at fetch time, so later changes in the source are not seen.
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}
	
	
	@Override
	public int getConcurrency() 
	{
        return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public boolean moveToRow(int row)
	throws java.sql.SQLException
	{
		// The extra row is loaded one past the target so that, once the source runs out, exhausted
		// is already set when the caller reaches the last row.
		boolean available = loadRowsUpTo(row);
		if(available)loadRowsUpTo(row+1);  //Fetch an extra row. Don't care if it was there.
		if(available) {
			// loadRowsUpTo can report success even when fewer rows exist, so the target must still
			// be checked against rowCount.
			if(row > rowCount)
				available = false;
			else
				available = readRow(row-1);
		}
		return available;
	}
	
	
	private final boolean loadRowsUpTo(int row) 
	throws SQLException
	{
		boolean loaded = true;
		//Load the (row - rowCount) missing rows:
		if(row > rowCount) loaded = fetchRows(row - rowCount, false, 0);
		return loaded;
	}
	
	
	/**
	 * The main fetching method. Fetch until there are no more rows, or fetchCount rows haver been fetched.
	 * @param fetchCount Number of rows to fetch, or an appropriate large number to get all the rows.
	 * @throws SQLException
	 */
	final boolean fetchRows(int fetchCount, boolean firstRowAlreadyRead, int startIndex)
	throws SQLException
	{
        boolean rowFetched = true;

		// When the caller says the first row is already read but the source is still on row 0,
		// there was no row at all, so the set is marked exhausted before any write.
		if(firstRowAlreadyRead && rowSource.currentRow == 0) exhausted = true;
		
		int fetched = 0;
        // The loop ends after fetchCount rows or at the first failed nextRow.
        while (rowFetched && fetched < fetchCount)
        {
        	//Can't always assume the other side (a foreign RowSource) will
        	//always look at the passed in value, it might eat all the data.
        	//We will abort reading when the last row was reached.
        	
        	if(exhausted)  rowFetched  = false;
        	else
        	{
        		// When the first row is already read, nextRow is skipped once so the current
        		// source row is buffered instead of skipped.
        		if(!firstRowAlreadyRead) rowFetched = rowSource.nextRow();
            }
            	
            if (rowFetched) {
            	// rowCount is raised before writeRow, so the new row's number is already counted
            	// while its index entry is written.
            	rowCount++;
            	writeRow(startIndex);
            	// startIndex applies only to the first row written; later rows always start at
            	// column 0.
            	startIndex = 0;
            	firstRowAlreadyRead = false;
            	fetched++;
            }
            else {
            	// No more rows
            	exhausted = true;
            	// The cursor is set to the last buffered row once the source runs out.
            	currentRow = rowCount;
            }
		}
		
		// The result is false whenever the source ran out before fetchCount rows, even if this
		// call added some rows.
		return rowFetched;
	}
	
	
	final void writeRow(int startIndex) 
	throws SQLException 
	{		
		try {
			// Each index entry is one 8-byte offset into rowBuffer, so row n starts at the long at
			// n << 3 (row 2 at byte 16).
			indexBuffer.appendLong(rowBuffer.size());
			
			// Descriptors and source values are 1-based, while i is 0-based.
			for (int i = startIndex; i < request.getColumnCount(0); i++) 
			{
				ColumnDescriptor col = request.getDescriptor(i + 1);
				
				ColumnValue value = rowSource.getValue(i + 1, col.valueType);
				if (value.isNull())
				{
					// Null entries store the type and a length of -1, with no payload.
					rowBuffer.appendInt(value.getType());
					rowBuffer.appendInt(-1);
					continue;
				}
				// Type 2 and types 101 to 199 are stored as type, byte length, then the raw bytes;
				// some cast types add trailing ints that readRow reads back in the same order.
				if (value.getType() == 2 || (value.getType() > 100 && value.getType() < 200)) 
				{
					byte[] bytes = value.getBytes();
					rowBuffer.appendInt(value.getType());
					rowBuffer.appendInt(bytes.length);
					// Writing at size() appends the raw bytes right after the length.
					rowBuffer.writeBytes(rowBuffer.size(), bytes);
					
					// If ColumnValue is of cast class then save some additional info
					// so we can recreate the class once the info is retrieved.
	                if (value.getType() == 110){
	                    rowBuffer.appendInt(value.getPrecision());
	                    rowBuffer.appendInt(value.isSigned() ? 1 : 0);
	                }
	                else if (value.getType() == 111){
	                    rowBuffer.appendInt(value.getMaxLength());
	                    rowBuffer.appendInt(value.getScale());
	                }
	                else if (value.getType() == 112 || value.getType() == 113 || value.getType() == 114 || value.getType() == 115){
	                    rowBuffer.appendInt(value.getPartA());
	                    rowBuffer.appendInt(value.getPartB());
	                    rowBuffer.appendInt(value.isPartFlag() ? 1 : 0);
	                }
                    else if (value.getType() == 116){
                        rowBuffer.appendInt(((BinaryTimestampData)value).precision);
                    }
                    else if (value.getType() == 117){
                        rowBuffer.appendInt(((BinaryDateTimeData)value).precision);
                        rowBuffer.appendInt(((BinaryDateTimeData)value).compact ? 1 : 0);
	                }
				}
				else if (value.getType() == 15 || value.getType() == 17 || value.getType() == 14)
					writeStreamValue(value.getType(), (InputStream)value.getObject());
				else if (value.getType() == 19) 
					writeBlob((NativeBlob)value.getObject());
				else if (value.getType() == 18 || value.getType() == 16) 
					writeReaderValue(18, (Reader)value.getObject());
				else if (value.getType() == 20)
					writeClob((LobLocator)value.getObject());
				else 
				{
					rowBuffer.appendInt(value.getType());
					String str = value.getString(-1, request.connection.errorFactory);
					final int len = str.length();
					// The stored length is in bytes: two per char, high byte first, so "ab" stores
					// 4.
					rowBuffer.appendInt(len<<1);
                    for (int j = 0; j < len; j++)
                    {
                        char ch = str.charAt(j);
                        rowBuffer.writeByte(rowBuffer.size(), (byte) ((ch >>> 8) & 0xFF)); 
                        rowBuffer.writeByte(rowBuffer.size(), (byte)(ch & 0xFF));
    				}
				}
			}
		}
        catch (SQLException e) {
            // SQLExceptions pass through unchanged; only other failures are wrapped as error 6039.
            throw e;
        } 
		catch (Exception e) {
			SQLException se = request.connection.errorFactory.createErrorFromException(e);
			throw request.connection.errorFactory.createError(se, 6039, "TMPDIR");
		}
	}
	
	
	private final void writeStreamValue(int type, InputStream stream)
	throws SQLException, IOException, OpenEdgeException
	{
		createTempFile();
		
        rowBuffer.appendInt(type);
        // The value's start offset is the current end of the temp file, and writing always appends
        // there.
        rowBuffer.appendLong(tempRaf.length());
		
        long totalRead = 0;
        
        tempRaf.seek(tempRaf.length());
        int size = 1024;
        if (type == 17)
        {
        	//Limit the amount read to spoolLimit, if it is set
        	int max = (spoolLimit != 0) ? (spoolLimit<<1) : (size<<1);
        	byte[] buffer = new byte[max];
        	int clamp = max;
        	int chunk = stream.read(buffer, 0, clamp);
        	while(chunk != -1)
        	{
        		tempRaf.write(buffer, 0, chunk);
        		totalRead += chunk;
        		if(spoolLimit != 0) {
        			// With a spoolLimit set, a read that fills the clamp ends the loop; otherwise
        			// the clamp shrinks to what is left of the limit, which in the type 17 branch
        			// is twice spoolLimit.
        			if(chunk >= clamp) break;
        			clamp = max - (int)totalRead;
        		} 
        		chunk = stream.read(buffer, 0, clamp);        	
        	}
        }
        else 
        {
        	//Limit the amount read to spoolLimit, if it is set
        	int max = (spoolLimit != 0) ? spoolLimit : size;
        	byte[] buffer = new byte[max];
        	int clamp = max;
        	int chunk = stream.read(buffer, 0, clamp);
        	while(chunk != -1)
        	{
        		tempRaf.write(buffer, 0, chunk);
        		totalRead += chunk;
        		if(spoolLimit != 0)
        		{
        			// For example, with a limit of 100, reads of 60 and then 40 fill the clamp of
        			// 40, and the loop stops at 100 bytes.
        			if(chunk >= clamp) break;
        			clamp = spoolLimit - (int)totalRead;
        		}
        		
        		chunk = stream.read(buffer, 0, clamp);
        	}
        }

        // The entry ends with the byte length, so every stream entry is type, offset and length in
        // 4+8+8 bytes, which readRow skips with i += 16.
        rowBuffer.appendLong(totalRead);
	}
	
	private final void writeReaderValue(int type, Reader reader)
	throws SQLException, IOException, OpenEdgeException
	{
		createTempFile();
		
        rowBuffer.appendInt(type);
        rowBuffer.appendLong(tempRaf.length());
        
        long totalRead = 0;
        
        tempRaf.seek(tempRaf.length());
        //Limit the amount read to spoolLimit, if it is set
		final int max = (spoolLimit != 0) ? spoolLimit : 1024;
		final char[] buffer = new char[max];
		int clamp = max;
		int chunk = reader.read(buffer, 0, clamp);
		while(chunk != -1)
		{
			for(int i = 0; i < chunk; i++)
			{
				// writeChar stores two bytes per char, so totalRead counts bytes while the clamp
				// counts chars (totalRead/2).
				tempRaf.writeChar(buffer[i]);
			}
			totalRead += (chunk<<1);
			if(spoolLimit != 0)
			{
				if(chunk >= clamp) break;
				clamp = spoolLimit - (int)(totalRead/2);
			}
			
			chunk = reader.read(buffer, 0, clamp);
		}

        rowBuffer.appendLong(totalRead);
	}
	
	
	private final void writeBlob(NativeBlob blob) 
	throws SQLException, IOException, OpenEdgeException 
	{
		createTempFile();
		
        rowBuffer.appendInt(19);
		rowBuffer.appendLong(tempRaf.length());
		
		tempRaf.seek(tempRaf.length());
		
		// The blob's stored length is whatever rowSource writes; rowBuffer records only its start
		// offset.
		rowSource.writeBlob(tempRaf, blob);
	}
	
	
	private final void writeClob(LobLocator clob) 
	throws SQLException, IOException, OpenEdgeException 
	{
		createTempFile();
		
        rowBuffer.appendInt(20);
		rowBuffer.appendLong(tempRaf.length());
		
		tempRaf.seek(tempRaf.length());
		
		rowSource.writeClob(tempRaf, clob);
	}
	
	final boolean readRow(int index) throws SQLException 
	{
		try 
		{
		    // first find the location in the buffer 
		    // i.e. get the row idx
			long i = indexBuffer.readLong(index << 3);
	
			ensureColumnArray();

			final StringBuilder sb = new StringBuilder();
			// Entries are read in exactly the order writeRow wrote them, so any change to one side
			// must be mirrored in the other.
			for (int c = 0; c < request.getColumnCount(0); c++) {
				ColumnDescriptor col = request.getDescriptor(c + 1);
	
				int type = rowBuffer.readInt(i);
				i += 4;
				
				//If type is different from previous row, we select a new column type.
				if(columns[c] == null || columns[c].getType() != type) 
				{
					//Type 21 values are held in a type 8 column value:
					if(type == 21) columns[c] = ColumnValue.create(8, connection);
					else columns[c] = ColumnValue.create(type, connection);
				}
				
				int len = rowBuffer.readInt(i);
				i += 4;
				
				// A null entry has no payload, so i already points at the next column.
				if (len == -1) 
					columns[c].setNull(type);
				else if (type == 2) {
					columns[c].setValue(rowBuffer.readBytes(i, len));
					i += len;
				}
				else if (type > 100 && type < 200){
					byte[] bytes = rowBuffer.readBytes(i, len);
					i += len;
					
					// If extra column info was saved for this cast class then set it.
                    if (type == 110){
                        int precision = rowBuffer.readInt(i);
                        i += 4;
                        boolean signed = rowBuffer.readInt(i) == 1 ? true : false;
                        i += 4;
                        columns[c].setData(bytes, bytes.length, precision, signed);
                    }
                    else if (type == 111){
                        int maxLength = rowBuffer.readInt(i);
                        i += 4;
                        int scale = rowBuffer.readInt(i);
                        i += 4;
                        columns[c].setData(bytes, bytes.length, maxLength, scale);
                    }
                    else if (type == 112 || type == 113 || type == 114 || type == 115){
                        int partA = rowBuffer.readInt(i);
                        i += 4;
                        int partB = rowBuffer.readInt(i);
                        i += 4;
                        boolean partFlag = rowBuffer.readInt(i) == 1 ? true : false;
                        i += 4;
                        columns[c].setData(bytes, partA, partB, partFlag, type);
                    }
                    else if (type == 116){
                        int precision = rowBuffer.readInt(i);
                        i += 4;
						Transliterator converter = col.getEncoder(connection.getTransliterator());
                        ((BinaryTimestampData)columns[c]).setData(bytes, converter, precision);
                    }
					else if (type == 117){
						int precision = rowBuffer.readInt(i);
						i += 4;
						boolean compact = rowBuffer.readInt(i) == 1 ? true : false;
						i += 4;
						Transliterator converter = col.getEncoder(connection.getTransliterator());
						((BinaryDateTimeData)columns[c]).setData(bytes, converter, precision, compact);
					}
					else 	
						columns[c].setData(bytes, len, type);
				}
				// Stream and lob entries store a long offset where other types store their length
				else if (type == 15 || type == 17 || type == 14)
				{
					// For stream and lob entries the slot read as len holds the first half of a
					// long, so i steps back to the start of that long.
					i -= 4;
					readStreamRangeLocator(type, i, columns[c]);
					// This skips the offset and length longs; the 4-byte type was already skipped.
					i += 16;
				}
				else if (type == 18)
				{
					i -= 4;
					readFileRangeLocator(type, i, columns[c]);
					i += 16;
				}
				else if (type == 19)
				{
					// Blob and clob entries hold only type and offset, 12 bytes in all, so after
					// stepping back only the 8-byte offset is skipped.
					i -= 4;
					long offset = rowBuffer.readLong(i);
					i += 8;
					readBlobAt(offset, columns[c]);
				}
				else if (type == 20) {
					i -= 4;
					long offset = rowBuffer.readLong(i);
					i += 8;
					readClobAt(offset, columns[c]);
				}
				else {
					//Reuse one StringBuilder for every column:
					 
					sb.setLength(0);
					// len counts bytes, so a value of len 6 decodes to 3 chars.
					for(int ln = 0; ln < len;)
					{
						// This decodes the big-endian two-byte chars that writeRow wrote.
						char high = (char)((rowBuffer.readByte(i+ln++) & 0xFF) << 8);
						char low = ((char)(rowBuffer.readByte(i+ln++) & 0xFF));
						sb.append((char)(high + low));
					}
					i += len;
					
					String str = sb.toString();
					
					switch (type) { 
					case 9:
						columns[c].setValue(str); 
						break;
					case 8: 
					case 21:
						// Type 21 is parsed as a BigDecimal into the type 8 value created above.
						columns[c].setValue(new BigDecimal(str.trim()));
						break;
					case 6: 
						columns[c].setValue(Float.valueOf(str.trim()).floatValue());
						break;
					case 7: 
						columns[c].setValue(ColumnValue.parseDouble(str));
						break;
					case 3: 
						columns[c].setValue(Short.parseShort(str.trim()));
						break;
					case 4: 
						columns[c].setValue(Integer.parseInt(str.trim()));
						break;
					case 5: 
						columns[c].setValue(ColumnValue.parseLong(str.trim()));
						break;
					case 1: 
						columns[c].setValue(Byte.parseByte(str.trim()));
						break;
					case 11: 
						columns[c].setValue(Date.valueOf(str.trim()));
						break;
					case 12: 
						columns[c].setValue(Time.valueOf(str.trim()));
						break;
					case 13: 
						columns[c].setValue(DateTimeValue.parseTimestamp(str.trim()));
						break;
					default: 
					// Types above 200 pass their type to setValue along with the string.
					if(type > 200) columns[c].setValue(str, type);
					else columns[c].setValue(str);
					}
				}
			}
		}
        catch (Exception e) {
        	SQLException se = request.connection.errorFactory.createErrorFromException(e);
			// Any failure while reading becomes error 6040 with sqlstate HY000, and the cause
			// follows it in the chain.
			throw request.connection.errorFactory.createError(se, 6040);
        }
		
		return true;
	}
	
	private final void readStreamRangeLocator(int type, long position, ColumnValue target)
	throws IOException, OpenEdgeException, SQLException
	{
		long offset = rowBuffer.readLong(position);
		position += 8;
		long length = rowBuffer.readLong(position);
		// The locator holds the shared tempRaf plus the value's offset and byte length. No data is
		// copied here.
		target.setObject(type, new StreamRangeLocator(tempRaf, offset, length));
	}
	
	private final void readFileRangeLocator(int type, long position, ColumnValue target)
	throws IOException, OpenEdgeException, SQLException
	{
		long offset = rowBuffer.readLong(position);
		position += 8;
		long length = rowBuffer.readLong(position);
		target.setObject(type, new FileRangeLocator(tempRaf, offset, length));
	}
	
	
	private final void readBlobAt(long pointer, ColumnValue target) 
	throws SQLException, IOException {
		// Only the start offset was stored, so rowSource decides how much to read from that
		// position.
		tempRaf.seek(pointer);
		target.setObject(rowSource.readBlob(tempRaf));
	}
	
	private final void readClobAt(long pointer, ColumnValue target) 
	throws SQLException, IOException {
		tempRaf.seek(pointer);
		target.setObject(rowSource.readClob(tempRaf));
	}
	

	private final void ensureColumnArray()
	{
		//We do not necessarily need a column array before we know the number of columns:
		if(columns == null) columns = new ColumnValue[request.getColumnCount(0)];
	}

	
	@Override
	public ColumnValue getColumn(int index, int type)
	throws SQLException 
	{
		// columns holds the last row read; index is 1-based.
		ColumnValue c = columns[index-1];

		//Objects placed in the data-array as 'pointers', must be reinstantiated before use.
		Object target = c.getObject();
		// Each call gives stream locators a fresh locator over the same file range, so a column
		// can be read more than once.
		if(target instanceof StreamRangeLocator)
		{
			StreamRangeLocator usedStreamLocator = (StreamRangeLocator) target;
			c.setObject(c.getType(), new StreamRangeLocator(usedStreamLocator.raf, usedStreamLocator.offset, usedStreamLocator.length));
		}
		else if(target instanceof FileRangeLocator)
		{
			FileRangeLocator usedFileLocator = (FileRangeLocator) target;
			c.setObject(c.getType(), new FileRangeLocator(usedFileLocator.raf, usedFileLocator.offset, usedFileLocator.length));
		}
		
		return c;
	}
	
    @Override
    public boolean fetch(int stride) 
    throws SQLException 
    {
    	// An empty row buffer means this is the first fetch after execution
        boolean executing = (rowBuffer.size() == 0);
        boolean fetchAll = (stride == -1);
        boolean firstRowAlreadyRead = false;
        
        // stride -1 means fetch all, and the column to start from becomes 0.
        if(stride == -1) stride = 0;
        
        if(executing) 
        {
            // On the first fetch the temp file flag is cleared, so the first spooled value creates
            // a new file.
            tempFileOpened = false;
            // Unless fetching all, the source is taken to be already positioned on its first row.
            if(!fetchAll) firstRowAlreadyRead = true;
        }
        
        // The fetch is uncapped, so every remaining row is buffered into the temp storage.
        fetchRows(Integer.MAX_VALUE, firstRowAlreadyRead, stride);
        
        // When the first row was already read, only that row is made current, and fetchedCount is
        // 1.
        if(executing && !fetchAll && rowCount > 0)
        {
        	//Read the one row we put into the buffer
        	readRow(0);
        	fetchedCount = 1;
        }

	    // Always true; how many rows arrived shows in rowCount and exhausted.
	    return true;
    }
}
