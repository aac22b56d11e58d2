/*
 * Serves rows and column values of one ClientProtocol to the generic fetch layer. next walks a
 * per-block row counter and asks the server for another block only when the current one is used
 * up. getValue loads the current row and wraps the matching ColumnInfo.buffer in a typed
 * ColumnValue; LOB columns are read through readBlock and handed to holders. readClob and readBlob
 * restore LOBs described by a 34-byte header read from a file. getValue records the column in
 * currentColumn, and writeClob and writeBlob then write that column's buffer.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedge.client.ClientProtocol;
import com.ellefen.jdbc.openedgebase.BlobHolder;
import com.ellefen.jdbc.openedgebase.ColumnValue;
import com.ellefen.jdbc.openedgebase.ErrorFactory;
import com.ellefen.jdbc.openedgebase.FetchOptions;
import com.ellefen.jdbc.openedgebase.LobLocator;
import com.ellefen.jdbc.openedgebase.NativeBlob;
import com.ellefen.jdbc.openedgebase.ReaderHolder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;

/**
 * Forward-only cursor over a ClientProtocol. Rows are buffered in blocks, and exhausted records that
 * the server has reported its last block.
 */
public class OpenEdgeCursor extends FetchOptions {
  private static String footprint =
    "$Revision: #1 $";
  /**
   * Set by OpenEdgeStatement.createCursor; getValue and the LOB readers use it to build holders
   * and to turn failures into SQLExceptions.
   */
  ErrorFactory factory;
  LobLocator clobValue;
  NativeBlob blobValue;
  List rows;
  ClientProtocol clientCursor;
  /**
   * The column most recently read by getValue; writeClob and writeBlob write its buffer, so they
   * depend on a prior getValue.
   */
  ColumnInfo currentColumn;
  private int resultType;
  private int concurrency;
  private boolean exhausted = false;

  public OpenEdgeCursor(ClientProtocol cursor, int resultType, int concurrency)
  {
    this.clientCursor = cursor;
    this.resultType = resultType;
    this.concurrency = concurrency;
    this.rows = null;
    this.exhausted = false;
  }

  @Override
  public void close() throws SQLException {
    // After release has cleared clientCursor, close does nothing.
    if (this.clientCursor != null)
      this.clientCursor.close();
  }

  @Override
  public void release() throws SQLException
  {
    // Drops the reference without closing the protocol object; next and getValue need it, so the
    // cursor is unusable afterwards.
    this.clientCursor = null;
  }

  @Override
  public boolean next(int row) throws SQLException {
    // The row marker is cleared on every move, whether the next row comes from the current block
    // or a new one.
    this.clientCursor.rowsLoaded = false;
    // currentBatch counts rows already served from the block. With rowCountBatch 50 and
    // currentBatch 49, it becomes 50 and true is returned; at 50 the next call goes on to fetch.
    if (this.clientCursor.currentBatch < this.clientCursor.rowCountBatch) {
      this.clientCursor.currentBatch += 1;

      return true;
    }
    // Once the last block has been fetched and served, further calls return false with no server
    // round trip.
    if (this.exhausted)
      return false;

    // fetchRows returns true for the final block, and rows in that block are still served by
    // the check below.
    this.exhausted = this.clientCursor.fetchRows();

    // The counters are tested again after the fetch, so an empty final block ends the cursor at
    // once.
    if (this.clientCursor.currentBatch < this.clientCursor.rowCountBatch) {
      this.clientCursor.currentBatch += 1;

      return true;
    }

    return false;
  }

  @Override
  public ColumnValue getValue(int column, int targetType)
    throws SQLException
  {
    // The row is loaded before any branch, including the columns answered without reading the row.
    this.clientCursor.loadCurrentRow();
    try
    {
      ColumnValue value = null;
      // For request types 5 and 6 some column numbers are answered without reading that column.
      // Type 5 column 9 and type 6 column 20 return the buffer of result column 3 as a string.
      // Type 6 columns 14 to 17 are null, 18 is 0 and 19 is an empty string.
      OpenEdgeStatement statement = (OpenEdgeStatement)super.request;
      if (super.request != null)
        switch (super.request.requestType)
        {
        case 5:
          if (column == 9) {
            value = super.request.valueFactory.createStringValue();
            this.currentColumn = ((ColumnInfo)statement.clientCursor.resultSet
              .getColumn(3));
            value.setValue(this.currentColumn.buffer);
          }
          break;
        case 6:
          if (column == 14) {
            value = super.request.valueFactory.createStringValue();
            value.setNull();
          }
          else if (column == 15) {
            value = super.request.valueFactory.createIntValue();
            value.setNull();
          }
          else if (column == 16) {
            value = super.request.valueFactory.createIntValue();
            value.setNull();
          }
          else if (column == 17) {
            value = super.request.valueFactory.createIntValue();
            value.setNull();
          }
          else if (column == 18) {
            value = super.request.valueFactory.createIntValue();
            value.setValue(0);
          }
          else if (column == 19) {
            value = super.request.valueFactory.createStringValue();
            value.setValue("");
          }
          else if (column == 20) {
            value = super.request.valueFactory.createStringValue();
            this.currentColumn = ((ColumnInfo)statement.clientCursor.resultSet
              .getColumn(3));
            value.setValue(this.currentColumn.buffer);
          }

          break;
        }
      if (value != null) {
        return value;
      }

      this.currentColumn = ((ColumnInfo)statement.clientCursor.resultSet
        .getColumn(column));
      ColumnValue result;
      // Per mapType, sqlType -4 covers blob and lvarbinary and -1 covers clob and lvarchar. A null
      // buffer means SQL NULL, and no block is read for it.
      if (this.currentColumn.sqlType == -4) {
        result = super.request.valueFactory.createBlobValue();
        if (this.currentColumn.buffer == null) {
          result.setNull();
        } else {
          // The clob branch below passes true as the third argument where this one passes false;
          // null and false mean no file header.
          this.clientCursor.readBlock(column, null, false, false);
          this.blobValue = new BlobHolder(this.factory, 
            this.currentColumn.lobBuffer);
          result.setValue(this.blobValue);
          // The holder now owns the bytes. Clearing lobBuffer makes getBuffer allocate new storage
          // for the next LOB.
          this.currentColumn.lobBuffer = null;
        }
      } else if (this.currentColumn.sqlType == -1) {
        result = super.request.valueFactory.createClobValue();
        if (this.currentColumn.buffer == null) {
          result.setNull();
        } else {
          this.clientCursor.readBlock(column, null, true, false);
          this.clobValue = new ReaderHolder(this.factory, 
            this.currentColumn.lobBuffer);
          result.setValue(this.clobValue);
          this.currentColumn.lobBuffer = null;
        }
      } else {
        // valueType picks the factory method. mapType sets 9 for bit and 10 for numeric, so
        // numeric values travel as text.
        switch (this.currentColumn.valueType) {
        case 9:
          result = super.request.valueFactory.createBooleanValue();
          break;
        case 1:
          result = super.request.valueFactory.createByteValue();
          break;
        case 3:
          result = super.request.valueFactory.createShortValue();
          break;
        case 4:
          result = super.request.valueFactory.createIntValue();
          break;
        case 5:
          result = super.request.valueFactory.createLongValue();
          break;
        case 6:
          result = super.request.valueFactory.createFloatValue();
          break;
        case 7:
          result = super.request.valueFactory.createDoubleValue();
          break;
        case 8:
          result = super.request.valueFactory.createBigDecimalValue();
          break;
        case 10:
          result = super.request.valueFactory.createStringValue();
          break;
        case 2:
          result = super.request.valueFactory.createBytesValue();
          break;
        case 11:
          result = super.request.valueFactory.createDateValue();
          break;
        case 12:
          result = super.request.valueFactory.createTimeValue();
          break;
        case 13:
          result = super.request.valueFactory.createTimestampValue();
          break;
        case 15:
        case 18:
          result = super.request.valueFactory.createCharStreamValue();
          break;
        case 14:
          result = super.request.valueFactory.createBinaryStreamValue();
          break;
        case 17:
          result = super.request.valueFactory.createObjectValue();
          break;
        case 22:
          result = super.request.valueFactory.createArrayValue();
          break;
        case 19:
          result = super.request.valueFactory.createBlobValue();
          break;
        case 20:
          result = super.request.valueFactory.createClobValue();
          break;
        default:
          result = null;
        }

        // Numbers held as text lose their fraction when read as an integer-like type
        if ((this.currentColumn.buffer != null) && 
          (result
          .getType() == 10) && (
          (targetType == 1) || (targetType == 3) || (targetType == 4) || 
          (targetType == 5) || (targetType == 9))) {
          // Example: "12.75" read with targetType 4 becomes "12", and "-3.9" becomes "-3". Text
          // without a dot is passed on unchanged.
          String text = (String)this.currentColumn.buffer;
          int dot = text.indexOf('.');
          if (dot != -1)
            text = text.substring(0, dot);

          result.setValue((Object)text);
        }
        else {
          result.setValue(this.currentColumn.buffer);
        }
      }
      return result;
    } catch (Exception ex) {
      // Every failure, including an SQLException from the calls above, is rewrapped through the
      // factory.
      throw this.factory.createErrorFromException(ex);
    }
  }

  @Override
  public LobLocator readClob(RandomAccessFile file)
    throws SQLException, IOException
  {
    // Reads a 34-byte header. Byte 0 is an offset, and the two bytes after that offset hold the
    // LOB's column index.
    byte[] header = new byte[34];
    file.read(header);

    // byte 0 gives the position of a two-byte big-endian column index
    int high = (header[header[0] + 1] & 0xFF) << 8;
    // Bytes are signed in Java, so adding 256 makes the low byte 0..255. For example bytes 0x01
    // and 0xF4 give 256 + 244 = 500, and the block is read for column 500 + 1 = 501.
    int low = header[(header[0] + 2)];
    if (low < 0) {
      low += 256;
    }

    // The header is passed on and the fourth argument is true, unlike the header-less calls in
    // getValue.
    this.clientCursor.readBlock(high + low + 1, header, true, true);
    // The holder wraps the protocol's chunkBuffer, not the column's lobBuffer.
    ReaderHolder clob = new ReaderHolder(this.factory, 
      this.clientCursor.chunkBuffer);

    // Clears lobBuffer on the protocol's lobColumn so the next LOB read gets fresh storage from
    // getBuffer.
    this.clientCursor.lobColumn.lobBuffer = null;
    return clob;
  }

  /**
   * Uses the same header layout as readClob. For example, with header[0] = 3, header bytes 4 and 5
   * of 0x00 and 0x0A give 0 + 10 + 1 = column 11.
   */
  @Override
  public NativeBlob readBlob(RandomAccessFile file)
    throws SQLException, IOException
  {
    byte[] header = new byte[34];
    file.read(header);

    // byte 0 gives the position of a two-byte big-endian column index
    int high = (header[header[0] + 1] & 0xFF) << 8;
    int low = header[(header[0] + 2)];
    if (low < 0) {
      low += 256;
    }

    this.clientCursor.readBlock(high + low + 1, header, false, true);
    BlobHolder blob = new BlobHolder(this.factory, this.clientCursor.chunkBuffer);

    this.clientCursor.lobColumn.lobBuffer = null;
    return blob;
  }

  @Override
  public void writeClob(RandomAccessFile file, LobLocator clob)
    throws SQLException, IOException
  {
    // The bytes come from the buffer of the column last read by getValue, not from the clob
    // argument.
    file.write((byte[])this.currentColumn.buffer);
  }

  @Override
  public void writeBlob(RandomAccessFile file, NativeBlob blob)
    throws SQLException, IOException
  {
    // Same as writeClob: the buffer of the last column read by getValue is written as raw bytes.
    file.write((byte[])this.currentColumn.buffer);
  }

  @Override
  public int getResultType()
  {
    // The server's cursor only moves forward, whatever resultType the cursor was built with;
    // scrolling is done by a temp-file cache over it.
    return java.sql.ResultSet.TYPE_FORWARD_ONLY;
  }

  @Override
  public void setMaxRows(int maxRows) {
    // The row limit is passed on as the protocol's fetch size; after release it is dropped.
    if (this.clientCursor != null)
      this.clientCursor.setFetchSize(maxRows);
  }
}
