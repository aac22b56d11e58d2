package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.TempFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

// This cursor caches the rows in memory and spools the stream and LOB
// column values to a temp file.
public final class TempFileResultSet extends BaseResultSet {
    private static String footprint = "$Revision: #2 $";

    boolean            initialized      = false;
    private int        rowCount         = 0;
    private boolean    endReached       = false;
    private int        bufferSize;


    private ArrayList cachedRows    = new ArrayList();
    private ArrayList entries;

    //for accessing the temp file
    protected File tempFile;
    private RandomAccessFile tempAccess;

    //remember the implementation of the connection the request was run with
    private BaseConnection connection;

    // reset the cache; the temp file and its entries are kept, as the cached rows point into them
    @Override
    public void resetCache() throws SQLException {
        // The flag stays set while a temp file is open, so openTempFile keeps appending to it.
        initialized = (tempAccess != null);
        super.resetCache();
        // The first row is reloaded right away so the cache is never empty after a reset.
        ensureRowLoaded(1);
    }

    @Override
    final void setBufferSize (int bufferSize) {
        this.bufferSize = bufferSize;
    }

    // open a temp file if one does not exist
    private final void openTempFile() throws SQLException {
        // The file and its entry list are created together, so entries is non-null exactly when
        // initialized is true.
        if (initialized) return;
        try {
            tempFile = TempFile.createTempFile("scb_");
            try {
                // The file is opened inside a privileged block so that it works under a security
                // manager; an IOException from it is unwrapped and rethrown as itself.
                tempAccess = (RandomAccessFile) AccessController.doPrivileged(new PrivilegedExceptionAction() {
                    public Object run() throws IOException {
                        return new RandomAccessFile(tempFile, "rw");
                    }
                });
            } catch (PrivilegedActionException e) {
                throw (IOException) e.getException();
            }
            initialized = true;
            entries = new ArrayList();
        }
        catch (IOException e) {
            // The IOException becomes the chained cause of a TMPDIR error raised with code 6038.
            SQLException chain = request.connection.errorFactory.createErrorFromException(e);
            throw request.connection.errorFactory.createError(chain, 6038, "TMPDIR");
        }
    }

    // remove the temp files
    @Override
    public void close() throws SQLException {
        // The superclass is closed first; every failure while closing or deleting the temp file is
        // then swallowed so close never throws.
        super.close();
        try {
            // Close and delete the temp file
            if (tempAccess != null) tempAccess.close();
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    tempFile.delete();
                    return null; // no return value
                }
            });
            // remove the cache we have created (useful for very large results sets)
            cachedRows = null;
        } catch (Exception e) { // can not throw any exception
        }
    }

    @Override
    int getRowCount() {
        return rowCount;
    }

    @Override
    boolean isExhausted() {
        return endReached;
    }

    @Override
    public int getResultSetType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    // This parameter is from BaseResultSet
    @Override
    public int getHoldability() {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }
    
    //
    // Fetch the specified row.
    @Override
    public boolean ensureRowLoaded(int rowIndex) throws SQLException {
        // Ensure the rows are brought into the cache by fetching rows up to the row one past the current row

        boolean status = true;
        // Already fetched?
        if (rowIndex > rowCount) {
            status = fetchRows(rowIndex - rowCount);
        }
        // One extra row is read ahead so the cache can tell whether the requested row is the last
        // one.
        if (status && (rowIndex + 1 > rowCount)) {
            fetchRows(1);
        }
        return status;
    }

    // Fetch rows and place them in the cache.
    // Pass in Integer.MAX_VALUE for the rowMax to fetch all.
    final boolean fetchRows(int rowMax) throws SQLException {

        boolean status = true;

        // With Integer.MAX_VALUE as rowMax the loop stops only when nextRow reports the end of the
        // data.
        for (int i=0; status && i < rowMax; i++) {
            // Flag remembers when the end is reached, for faster processing
            if (endReached) status = false;
            else status = super.rowSource.nextRow();
            if (status) {
                rowCount++;
                cacheCurrentRow();
            } else {
                // Once set, endReached keeps later calls from asking the request for more rows;
                // totalRows is then the final cached count.
                endReached = true;
                super.totalRows = rowCount;
            }
        }
        // Return value
        return status;
    }

    //caches in memory the data from a single row from the socket stream
    private ColumnValue rowValues[];
    final void cacheCurrentRow () throws SQLException {
        try {
            int numFields = super.metadata.getColumnCount(0);

            ColumnValue value;
            this.rowValues = new ColumnValue[numFields];

            // ColumnValue objects from the request are copied into new ones, because the request
            // may reuse value for the next row.
            for (int col=0; col < numFields; col++) {
                ColumnDescriptor descriptor = super.metadata.getColumn(col+1);
                value = super.rowSource.getColumnValue(col+1,descriptor.valueType);

                // preserve the connection for later use in fetching new streams
                if (this.connection == null) {
                    this.connection = value.context;
                }
                // make sure to use the case for enumerated types before the int/decimal case.
                if (value.isEnumerated()) {
                    rowValues[col] = ColumnValue.create(value.type(),value.objValue(), this.connection);
                }
                else if (value.type() > 100 && value.type() < 200) {
                    rowValues[col] = ColumnValue.create(value.type(),value.rawValue(), this.connection);
                    if (value.type() == 110) {
                        rowValues[col].setPrecision(value.getPrecision());
                        rowValues[col].setScale(value.getScale());
                    }
                    else if (value.type() == 111) {
                        rowValues[col].setData(value.getBytes(), value.getBytes().length, value.getMaxLength(), value.getScale());
                    }
                    else if (value.type() == 112 || 
                             value.type() == 113 || 
                             value.type() == 114 ||
                             value.type() == 115) {
                        rowValues[col].setData(value.getBytes(), value.getPartA(), value.getPartB(), value.isPartFlag(), value.getType());
                    }
                    else if(value.type() == 116) {
                        // Also set the charset converter, so that we can init the timestampFormat.
                        com.ellefen.openedgeutil.Transliterator converter = descriptor.getEncoder(this.connection.getTransliterator());
                        ((BinaryTimestampData)rowValues[col]).converter = converter;
                        ((BinaryTimestampData)rowValues[col]).precision = ((BinaryTimestampData)value).precision;
                    }
                    else if (value.type() == 117) {
                        // Also set the charset converter, so that we can init the timestampFormat.
                        com.ellefen.openedgeutil.Transliterator converter = descriptor.getEncoder(this.connection.getTransliterator());
                        ((BinaryDateTimeData)rowValues[col]).converter = converter;
                        ((BinaryDateTimeData)rowValues[col]).precision = ((BinaryDateTimeData)value).precision;
                        ((BinaryDateTimeData)rowValues[col]).compact = ((BinaryDateTimeData)value).compact;
                    }
                }
                else if (value.type() > 200) {    // arrays
                    rowValues[col] = ColumnValue.create(value.type(), value.arrayValue(), this.connection);
                }
                else {
                    switch (value.type()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    rowValues[col] = ColumnValue.create(value.type(),value.objValue(), this.connection);
                        break;
                    case 14:
                    case 15:
                    case 17:
                        // A null slot marks a spooled value; getCachedValue looks it up in entries
                        // by row and column.
                        rowValues[col] = null;
                        // rowCount was already incremented, so the entry is keyed by the 1-based
                        // row index.
                        spoolStream (rowCount, col, value.type(),(InputStream)value.objValue());
                        break;
                    case 18:
                        rowValues[col] = null;
                        spoolReader (rowCount, col, 18,(Reader)value.objValue());
                        break;
                    case 19:
                        rowValues[col] = null;
                        spoolObject(rowCount, col, (NativeBlob) value.objValue());
                        break;
                    case 20:
                        rowValues[col] = null;
                        spoolObject (rowCount, col, (LobLocator) value.objValue());
                        break;
                    case 21:
                        rowValues[col] = ColumnValue.create(value.type(),value.objValue(), this.connection);
                        value.setValue(21,(Object) null);
                        break;
                    }
                }
            }
            // The row sits at cachedRows index rowCount-1, which is why getCachedValue reads
            // rowIndex-1.
            cachedRows.add(rowValues);
        }
        catch (SQLException se) {
            // re-throw the SQLException
            throw(se);
        } 
        catch (IOException e) {
        	SQLException chain = request.connection.errorFactory.createErrorFromException(e);
            throw request.connection.errorFactory.createError(chain, 6039, "TMPDIR");
        }
    }

    private final void spoolStream(int rowIndex, int colIdx, int type, InputStream in) throws IOException, SQLException {
        openTempFile();
        // store the start point
        CacheEntry entry = new CacheEntry();
        entry.cacheRow = rowIndex;
        entry.column = colIdx;
        // Values are always appended, so each entry starts at the file length at the moment it is
        // written.
        entry.offset = tempAccess.length();
        long sum = 0;
        tempAccess.seek(tempAccess.length());
        int maxLength;
        
        if (type == 17) {
            // A type 17 stream gets twice the buffer: with a buffer size of 512 the first read
            // takes up to 1024 bytes.
            maxLength = (bufferSize != 0) ? bufferSize << 1 : 2048; // CLOB from stream has double buffer size...
        }
        else {
            maxLength = (bufferSize != 0) ? bufferSize : 1024;
        }
        byte[] data = new byte[maxLength];
        int bytesRead = in.read(data, 0, maxLength);
        while (bytesRead != -1) {
            // write the data
            tempAccess.write(data,0,bytesRead);
            sum += bytesRead;
            // With a nonzero bufferSize the spooled value is cut off: a full read ends the loop,
            // otherwise the next read asks only for what is left of bufferSize (twice that for
            // type 17).
            if(bufferSize != 0) {
            	if(bytesRead >= maxLength) {
            		break;
            	}
                else {
                    maxLength = ((type == 17) ? bufferSize << 1 : bufferSize) - (int)sum;
                }
            }            
            bytesRead = in.read(data, 0, maxLength);
        }
        entry.length=sum;
        entry.type = type;
        entries.add(entry);
    }

    private final void spoolReader(int rowIndex, int colIdx, int type, Reader reader) throws IOException, SQLException {
        openTempFile();
        // store the start point
        CacheEntry entry = new CacheEntry();
        entry.cacheRow = rowIndex;
        entry.column = colIdx;
        entry.offset = tempAccess.length();
        long sum = 0;
        tempAccess.seek(tempAccess.length());
        int maxLength = (bufferSize != 0) ? bufferSize : 1024;
        char[] data = new char[maxLength];
        int charsRead = reader.read(data, 0, maxLength);
        // Each char is written as two bytes, so the entry length is twice the character count; 10
        // chars take 20 bytes.
        while (charsRead!=-1) {
            // write the data
            for (int i = 0; i < charsRead; i++)
                tempAccess.writeChar(data[i]);

            sum += (charsRead<<1);
            if (bufferSize!=0){
                if (charsRead>=maxLength){                	
                	break;
                }
                else
                    maxLength = bufferSize - (int)(sum/2);
                }
                charsRead = reader.read(data, 0, maxLength);
        }
        entry.length=sum;
        entry.type = 18;
        entries.add(entry);
    }

    // currently only save the lob infos, since accessing the clobs will require
    // more work (for now, ignore their length and position)
    private final void spoolObject (int rowIdx, int colIdx, NativeBlob obj)
        throws SQLException, IOException {
        openTempFile();

        // store the start point
        CacheEntry entry = new CacheEntry();
        entry.cacheRow = rowIdx;
        entry.column = colIdx;
        entry.offset = tempAccess.length();
        entry.type = 19;
        tempAccess.seek(tempAccess.length());

        // serialize the object in the file
        tempAccess.seek(tempAccess.length());
        // The BLOB is written by the request in its own format; readBlobValue reads it back from
        // the same offset.
        super.rowSource.writeBlob(tempAccess, obj);
        entries.add(entry);
    }

    private final void spoolObject (int rowIdx, int colIdx, LobLocator lobInfo) throws SQLException, IOException {
        openTempFile();
        
        // store the start point
        CacheEntry entry = new CacheEntry();
        entry.cacheRow = rowIdx;
        entry.column = colIdx;
        entry.offset = tempAccess.length();
        entry.type = 20;
        
        // serialize the object in the file
        tempAccess.seek(tempAccess.length());
        super.rowSource.writeLobLocator(tempAccess,lobInfo);
        entries.add(entry);
    }
    
    private final ColumnValue readStreamValue(CacheEntry c) throws SQLException {
        try {
            StreamRangeLocator lobInfo = new StreamRangeLocator(this.tempAccess, c.offset, c.length);
                return ColumnValue.create(c.type, lobInfo, this.connection);
        } 
        catch (Exception e) {
            throw super.errorFactory.createErrorFromException(e);
        }
    }
    
    private final ColumnValue readCharacterValue(CacheEntry c) throws SQLException {
        try {
            FileRangeLocator lobInfo = new FileRangeLocator(this.tempAccess, c.offset, c.length);
                return ColumnValue.create(18, lobInfo, this.connection);
        } 
        catch (Exception e) {
            throw super.errorFactory.createErrorFromException(e);
        }
    }

    private final ColumnValue readBlobValue (CacheEntry c) throws SQLException {
        try {
            tempAccess.seek(c.offset);
            return ColumnValue.create(19, super.rowSource.readBlob(tempAccess), this.connection);
        } 
        catch (Exception e) {
            throw super.errorFactory.createErrorFromException(e);
        }
    }

    private final ColumnValue readLobLocatorValue (CacheEntry c) throws SQLException {
        try {
            tempAccess.seek(c.offset);
            return ColumnValue.create(20, super.rowSource.readLobLocator(tempAccess), this.connection);
        } 
        catch (Exception e) {
            throw super.errorFactory.createErrorFromException(e);
        }
    }

    @Override
    public ColumnValue getCachedValue (int columnIndex, int type) throws SQLException
    {
        // The row array is chosen by the current cursor position, which is 1-based.
        this.rowValues = (ColumnValue[]) cachedRows.get(super.currentRow-1);
        ColumnValue value = this.rowValues[columnIndex-1]; 
        if (value == null) {
            // return the streamed value
            CacheEntry entry = null;
            int index = 0;
            // Entries are searched in order; a null slot always has a matching entry, otherwise
            // get() would run past the end.
            while (entry == null) {
                entry = (CacheEntry) entries.get(index++);
                if (super.currentRow != entry.cacheRow || columnIndex != (entry.column+1))
                    entry = null;
             }
            switch (entry.type) {
            case 14:
            case 15:
            case 17:
                value = readStreamValue(entry);
                break;
            case 18:
                value = readCharacterValue(entry);
                break;
            case 19:
                value = readBlobValue(entry);
                break;
            case 20:
                value = readLobLocatorValue(entry);
                break;
            }
        }
        return value;
    }

    @Override
    protected boolean fetchAll(int auxHandle) throws SQLException {
        // Read all remaining rows into the cache.
        fetchRows (Integer.MAX_VALUE);
        // Always true; whether rows remain shows in endReached and totalRows.
        return true;
    }

                // Cache entry at the head of a streamed column
    class CacheEntry
    {
            public int cacheRow;
            public int column;
            public long offset;
            public long length;
            public int type;
    }
}
