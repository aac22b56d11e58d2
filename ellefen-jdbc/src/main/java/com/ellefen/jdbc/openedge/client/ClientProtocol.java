/*
 * Client side of a binary request/reply protocol for JDBC statements: each request is a 16-byte
 * header plus a body written through the connection's DataWriter, flushRequest patches the length
 * and sends it, and each reply begins with readHeader, where nonzero flags make readErrorDetails
 * build an SQLException. Messages 20 or 0 return counts, 3 and 4 return column and parameter
 * descriptions, 1 executes after long inputs go out in message-18 pieces, 5 fetches a block of
 * rows and 8 fetches long values by locator. Decimals travel as an exponent byte plus base-100
 * digit pairs. State lives in instance fields, so descriptions must be read before fetches and
 * executes.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.openedge.ColumnInfo;
import com.ellefen.jdbc.openedge.ColumnMeta;
import com.ellefen.jdbc.openedge.OpenEdgeImplConnection;
import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.jdbc.openedge.OpenEdgeSqlResult;
import com.ellefen.jdbc.openedge.OpenEdgeStatement;
import com.ellefen.jdbc.openedgebase.ColumnValue;
import com.ellefen.jdbc.openedgebase.ErrorFactory;
import com.ellefen.jdbc.openedgebase.LengthTrackingReader;
import com.ellefen.jdbc.openedgebase.LobInputStream;
import com.ellefen.jdbc.openedgebase.DateTimeValue;
import com.ellefen.jdbc.openedgebase.ColumnDescriptorList;
import com.ellefen.jdbc.openedgebase.SqlTypeTable;
import com.ellefen.openedgeutil.ChunkedByteBuffer;
import com.ellefen.openedgeutil.Transliterator;
import com.ellefen.openedgeutil.DataReader;
import com.ellefen.openedgeutil.DataWriter;
import com.ellefen.openedgeutil.EnvironmentUtil;
import com.ellefen.openedgeutil.FrameWriter;
import com.ellefen.openedgeutil.OpenEdgeException;
import com.ellefen.openedgeutil.SocketDataReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Bound at construction to one connection and one statement, and keeps every request and reply
 * value in instance fields; cancelPending is the only volatile field, for the cancel that
 * skipToEnd may write while another thread waits for a reply.
 */
public class ClientProtocol extends ProtocolBase
{

  private static String revision = "$Revision: #1 $";

  /**
   * Encoding name sent with each character LOB piece, both in uploads and in fetches; encodingName
   * copies its initial value when the object is built.
   */
  protected String encoding = "UTF-8";

  // largest and smallest timestamps that may be sent to the server
  private static long maxDateMillis = 253402318799998L;

  private static long minDateMillis = -62167374000000L;

  /**
   * Replaced with a fresh array of the given length by every allocateBuffer call; the request
   * bytes themselves are written through dataOut.
   */
  public byte[] buffer = null;
  /**
   * Header fields: set before writeHeader for a request and overwritten by readHeader with the
   * reply's values, so after a reply they describe that reply.
   */
  private int messageLength = 0;
  private int messageType = 0;
  private byte version = 1;
  private int flags = 0;

  private byte[] scratch = null;

  public byte protocolVersion = 2;

  /**
   * Filled by readErrorDetails from a reply's trailing error block; message and errorState feed
   * the SQLException thrown when a reply's flags are nonzero.
   */
  protected int errorCode;
  protected int errorDetail;
  protected String message;
  protected String hint;
  protected String detail2;
  protected String detail3;
  protected String detail4;
  protected String errorMessage;
  protected String sqlState;

  /**
   * Number of result columns; set by the count, description and fetch replies, and sent back in
   * session, column-description and fetch requests.
   */
  private int columnCount = 0;
  private int parameterCount = 0;
  /**
   * Result-column description, one entry per column in reply order, filled by
   * readColumnDescriptions; dataTypes and nullableFlags are also echoed in every fetch request.
   */
  private int[] dataTypes;
  private int[] columnWidths;
  private int[] columnScales;
  private int[] columnLengths;
  private int[] nullableFlags;
  private int hasColumnNames = 0;
  private String[] names;
  private int[] columnNativeTypes;
  private int[] nullFlagArr;
  private int[] scaleArr;
  private int[] precisionArr;
  private int[] lengthArr;
  private int[] columnSearchable;
  private int[] columnNullable;
  private int[] widthArr;
  private int[] flagArr;
  private String[] labels;
  private String[] tableNames;
  private String[] schemaNames;
  private String[] catalogNames;
  private String[] columnNames;

  /**
   * One 34-byte cell per row and column of the current block, allocated only when some column is
   * long; a long cell holds the locator length, the locator bytes, then the column index as high
   * and low byte.
   */
  private byte[][] rowBuffers;

  /**
   * Parameter description, one entry per parameter, filled by readParameterDescriptions;
   * precisions and scales also size BINARY values and drive NUMERIC encoding and decoding.
   */
  private int[] sqlTypes;
  private int[] precisions;
  private int[] scales;
  private int[] lengths;
  private int[] nullables;
  private int hasParameterNames = 0;
  private String[] parameterNames;
  private int[] parameterNativeTypes;
  private int[] parameterNullFlagArr;
  private int[] parameterScaleArr;
  private int[] decimals;
  private int[] parameterLengthArr;
  private int[] parameterSearchable;
  private int[] nullFlags;
  private int[] baseTypes;
  private int[] baseScales;
  private String[] parameterLabels;
  private String[] parameterTableNames;
  private String[] parameterSchemaNames;
  private String[] parameterCatalogNames;
  private String[] baseColumnNames;
  /**
   * Per long parameter: the name sent with each uploaded piece and the offset where its next piece
   * lands; entries of other parameters stay null or 0.
   */
  private String[] bindNames;
  private int longCount = 0;
  private int[] longOffsets;

  /**
   * Offset of the next LOB piece asked for by sendFetchBlock; 0 at the start of each readBlock and
   * grown by each piece's byte count.
   */
  private int lobOffset;
  private int readCount = 0;

  /**
   * Total LOB length, read only from the reply to the first piece, while lobOffset is still 0.
   */
  public int lobLength = 0;
  private int firstRow = 1;
  private int pendingCount = 0;
  /**
   * State word of the last LOB piece reply; readBlock keeps requesting pieces until it equals 1.
   */
  private int fetchState = 0;
  private int rowIndex = -1;
  public boolean moreResults = true;
  public boolean rowsRead;
  private int blockByteCount = 0;

  public boolean autoCommit = true;

  /**
   * Target buffer, column and decoder of the LOB being read; readBlock sets them at its start and
   * readFetchBlock writes through them.
   */
  public ChunkedByteBuffer chunkBuffer;

  public ColumnInfo lobColumn;

  public Transliterator codec;

  /**
   * Position in chunkBuffer where the next decoded bytes go; reset to 0 by each readBlock.
   */
  public long totalBytesRead = 0;

  protected ClientConnection connection;

  protected OpenEdgeStatement statement = null;

  public DataReader dataIn = null;

  public DataWriter dataOut = null;

  public SocketDataReader socketIn = null;

  public FrameWriter frameOut = null;

  public ColumnDescriptorList resultSet = null;

  private int batchOffset = 0;
  protected int fetchSize = 0;
  /**
   * Values of the current block in row-major order, null for SQL NULL: the value of row r and
   * column c sits at r * columnCount + c.
   */
  protected Object[] cachedValues;
  protected boolean cursorClosed = false;
  /**
   * Set by loadCurrentRow so repeated calls for one row do nothing; whoever moves currentBatch
   * must clear it, or the new row's values are never copied.
   */
  public boolean rowsLoaded = false;
  /**
   * Rows in the current block, and the 1-based row of that block whose values are used; fetchRows
   * sets currentBatch to 0, and the index formulas in loadCurrentRow and sendFetchBlock need it to
   * be at least 1.
   */
  public int rowCountBatch = 0;
  public int currentBatch = 0;
  /**
   * Set when a fetch reply carries no rows; releasePrepared clears it.
   */
  public boolean endOfData = false;
  /**
   * Flags of the last reply; readErrorDetails uses it to supply a generic message when the flags
   * report an error but the error code is 0.
   */
  protected int serverError = 0;
  protected String errorState = null;
  /**
   * Chooses the parameter block in writeLongDataChunk: a name starting with U or u sends every
   * parameter, any other name only the one being uploaded.
   */
  String encodingName = encoding;
  protected int resultColumnCount = 0;
  /**
   * Read from every error block, so getUpdateCount reports the value of the most recent reply that
   * carried one.
   */
  protected int rowsAffected = 0;
  /**
   * Bound parameters from setParameters; writeParameters, sendLongData, writeLongDataChunk and
   * readOutputParameters index it by position, so it needs at least parameterCount entries.
   */
  protected ColumnMeta[] parameters;
  public int statementType = 0;
  protected boolean described = false;
  /**
   * Total bytes of the last request frame, header included, as measured by flushRequest.
   */
  public int frameLength = 0;

  // SQL text of the statement this request prepares (set by ClientStatement)
  protected String sqlText = null;

  // reset by ClientStatement.sendParameters; nothing reads it
  protected int pendingRows = 0;

  /*
   * constructor
   */
  public ClientProtocol(ClientConnection connection, OpenEdgeStatement statement)
  {
    // Takes the reader and writers that the connection hands out; every request and reply of this
    // object goes through these four.
    this.connection = connection;
    this.statement = statement;

    dataIn = connection.getDataReader();
    dataOut = connection.getDataWriter();
    socketIn = connection.getSocketReader();
    frameOut = connection.getFrameWriter();
  }

  /*
   * make space for next message
   */
  public void allocateBuffer(int length)
  {
    buffer = new byte[length];
  }

  /*
   * set next message (common) header fields
   */
  public void setMessageLength(int messageLength)
  {
    this.messageLength = messageLength;
  }

  public void setMessageType(int type)
  {
    this.messageType = type;
  }

  public void setVersion(byte version)
  {
    this.version = version;
  }

  public void setFlags(int flags)
  {
    this.flags = flags;
  }

  /*
   * get received message (common) header fields
   */
  public int getMessageType()
  {
    return messageType;
  }

  public int getMessageLength()
  {
    return messageLength;
  }

  public int getFlags()
  {
    return flags;
  }

  /*
   * write the standard (common) message header
   */
  /*
   * true from a cancel (msg 35) until its acknowledgement has been read
   */
  private volatile boolean cancelPending;

  /**
   * Writes the 16-byte header: version, three zero bytes, length, type and flags. flushRequest
   * later rewrites offset 4, the length field, with the body size, so the value from
   * setMessageLength is replaced.
   */
  public void writeHeader() throws OpenEdgeException
  {
    frameOut.reset();
    socketIn.drain();

    dataOut.write(version);
    dataOut.write(0);
    dataOut.write(0);
    dataOut.write(0);
    dataOut.writeInt(messageLength);
    dataOut.writeInt(messageType);
    dataOut.writeInt(flags);
  }

  /*
   * read the standard (common) message header
   */
  public void readHeader() throws OpenEdgeException, SQLException
  {
    try
    {
      // Reads the next whole message, then parses its header; the three bytes after the version
      // are skipped.
      dataIn.readMessage();
      version = dataIn.readByte();
      dataIn.skip(3);

      messageLength = dataIn.readInt();
      messageType = dataIn.readInt();
      flags = dataIn.readInt();

      // A type-35 reply while a cancel is outstanding is that cancel's acknowledgement; it is
      // consumed and the next header read in its place, so callers waiting for their own reply
      // never see it.
      if (messageType == 35 && cancelPending)
      {
        // the acknowledgement of a cancel sent by skipToEnd
        cancelPending = false;
        readHeader();
      }
    }
    catch (OpenEdgeException exception)
    {
      // Error 1002 becomes a closed-connection error and 1069 a timeout error; other codes are
      // rethrown unchanged for the caller's own mapping.
      if (exception.getErrorCode() == 1002)
        throw new ErrorFactory("OpenEdge").createError(OpenEdgeLocalMessages.CONNECTION_CLOSED);
      else if (exception.getErrorCode() == 1069)
        throw new ErrorFactory("OpenEdge").createError(OpenEdgeLocalMessages.CONNECTION_TIMEOUT);
      else
        throw exception;
    }
  }

  /*
   * swap the order of bytes
   */
  public long swapBytes(long value)
  {
    // Reverses the byte order of the whole long: 0x0102030405060708 is stored least significant
    // byte first and read back most significant first, giving 0x0807060504030201.
    byte[] buffer = new byte[8];

    buffer[0] = (byte) value;
    buffer[1] = (byte) (value >> 8);
    buffer[2] = (byte) (value >> 16);
    buffer[3] = (byte) (value >> 24);
    buffer[4] = (byte) (value >> 32);
    buffer[5] = (byte) (value >> 40);
    buffer[6] = (byte) (value >> 48);
    buffer[7] = (byte) (value >> 56);

    // Sign extension from buffer[0] << 24 does no harm: x is shifted left by 32, which drops its
    // upper half, and y is masked to 32 bits.
    long x = (buffer[0] << 24) + ((buffer[1] & 0xFF) << 16)
        + ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);

    long y = (buffer[4] << 24) + ((buffer[5] & 0xFF) << 16)
        + ((buffer[6] & 0xFF) << 8) + (buffer[7] & 0xFF);

    return (x << 32) + (y & 0xFFFFFFFFL);
  }

  /*
   * get a string from the reply buffer
   */
  public String readString(boolean byteSwap) throws SQLException
  {
    String result = null;
    try
    {
      // Wire form of a string: 4-byte length, the text bytes, then 4 - length % 4 zero bytes, 1 to
      // 4 of them, so 5 text bytes are followed by 3 and 8 by 4.
      int length = dataIn.readInt();
      result = dataIn.readString(length);

      if (length % 4 == 0)
        dataIn.readInt();

      if (length % 4 == 1)
      {
        dataIn.readShort();
        dataIn.readByte();
      }
      else if (length % 4 == 2)
        dataIn.readShort();

      if (length % 4 == 3)
        dataIn.readByte();
    }
    catch (Exception e)
    {
      throw connection.errors.createErrorFromException(e);
    }
    return result;
  }

  /*
   * put a string in the request buffer
   */
  public void writeString(String s, boolean byteSwap) throws SQLException
  {
    try
    {
      // Pads by the count that dataOut.write returns, the same way readString skips: 4 - length %
      // 4 zero bytes, so even an aligned string gets 4.
      int length = dataOut.write(s);

      // write zero padding after the string
      if (length % 4 == 0)
        dataOut.writeInt(0);

      if (length % 4 == 1)
      {
        dataOut.writeShort(0);
        dataOut.write(0);
      }
      else if (length % 4 == 2)
        dataOut.writeShort(0);
      else if (length % 4 == 3)
      {
        dataOut.write(0);
      }
    }
    catch (Exception e)
    {
      throw connection.errors.createErrorFromException(e);
    }
  }

  /*
   * put a char array in the request buffer
   */
  public void writeChars(char[] s, boolean byteSwap) throws SQLException
  {
    try
    {
      // Same layout and padding as writeString, for a char array.
      int length = dataOut.write(s);

      // write zero padding after the characters
      if (length % 4 == 0)
        dataOut.writeInt(0);

      if (length % 4 == 1)
      {
        dataOut.writeShort(0);
        dataOut.write(0);
      }
      else if (length % 4 == 2)
        dataOut.writeShort(0);
      else if (length % 4 == 3)
      {
        dataOut.write(0);
      }
    }
    catch (Exception e)
    {
      throw connection.errors.createErrorFromException(e);
    }
  }

  /*
   * return the amount of message buffer space required for string
   */
  public int stringLength(String s, boolean byteSwap)
  {
    // Estimates space from the character count plus the 4-byte length, plus 1 when byteSwap is
    // set, rounded up by paddingFor: "abc" with byteSwap gives 3 + 4 + 1 = 8, already aligned.
    int space = 0;

    if (s != null)
      space = s.length();

    space += 4;

    if (byteSwap)
      space++;

    space += paddingFor(space);

    return space;
  }

  /*
   * return the amount of message buffer space required for char array
   */
  public int charsLength(char[] s, boolean byteSwap)
  {
    // Same estimate as stringLength, for a char array.
    int space = 0;

    if (s != null)
      space = s.length;

    space += 4;

    if (byteSwap)
      space++;

    space += paddingFor(space);

    return space;
  }

  /*
   * return the number of padding bytes required for a given message component
   * length
   */
  public int paddingFor(int length)
  {
    // Bytes needed to reach the next multiple of 4, 0 when already aligned: 5 gives 3 and 8 gives
    // 0, unlike writeString, which adds 4 to an aligned string.
    int padding = 0;
    int mod = length % 4;
    if (mod != 0)
      padding += 4 - mod;

    return padding;
  }

  private final void readInts(int[] array, int count) throws SQLException
  {
    try
    {
      // Fills the first count entries in wire order, so the array must hold at least count ints;
      // any read failure becomes an SQLException from the connection's error factory.
      for (int j = 0; j < count;)
      {
        array[j++] = dataIn.readInt();
      }
    }
    catch (Exception e)
    {
      throw connection.errors.createErrorFromException(e);
    }
  }

  private final void checkLength(int length, int limit) throws SQLException
  {
    // Guards wire lengths used to size an array or index a buffer; a negative or too-large value
    // becomes an SQLException wrapping an IOException before any allocation or copy uses it.
    if (length < 0 || length > limit)
      throw connection.errors.createErrorFromException(
          new IOException("Invalid length " + length + " in server reply."));
  }

  private final void readStrings(String[] array, int count) throws SQLException
  {
    try
    {
      // Fills the first count entries with length-prefixed, padded strings read by readString.
      for (int j = 0; j < count;)
      {
        array[j++] = readString(true);
      }
    }
    catch (Exception e)
    {
      throw connection.errors.createErrorFromException(e);
    }
  }

  // map a JDBC transaction isolation level to the value sent to the server
  private final int mapIsolationLevel(int isolationLevel)
  {
    // TRANSACTION_NONE and READ_COMMITTED both send 1, READ_UNCOMMITTED and any unknown level 0,
    // REPEATABLE_READ 2 and SERIALIZABLE 3; callers send 0x64 instead when the connection keeps
    // its default isolation.
    switch (isolationLevel)
    {
      case Connection.TRANSACTION_NONE:
        return 1;
      case Connection.TRANSACTION_READ_UNCOMMITTED:
        return 0;
      case Connection.TRANSACTION_READ_COMMITTED:
        return 1;
      case Connection.TRANSACTION_REPEATABLE_READ:
        return 2;
      case Connection.TRANSACTION_SERIALIZABLE:
        return 3;
      default:
        return 0;
    }
  }

  /*
   * get the parameter count
   */
  public int getParameterCount()
  {
    return parameterCount;
  }

  /*
   * determine number of long columns
   */
  public int countLongColumns()
  {
    int count = 0;
    // Counts LONGVARBINARY and LONGVARCHAR among the first columnCount types, so dataTypes must
    // already hold that many entries, as after readColumnDescriptions.
    for (int j = 0; j < columnCount; j++)
      if (dataTypes[j] == Types.LONGVARBINARY || dataTypes[j] == Types.LONGVARCHAR)
        count++;

    return count;
  }

  /*
   * determine whether parameter list contains long types
   */
  public boolean hasLongParameters()
  {
    // Stops at the first LONGVARBINARY or LONGVARCHAR parameter; sqlTypes must come from
    // readParameterDescriptions whenever parameterCount is above 0.
    for (int j = 0; j < parameterCount; j++)
      if (sqlTypes[j] == Types.LONGVARBINARY || sqlTypes[j] == Types.LONGVARCHAR)
        return true;

    return false;
  }

  /*
   * send request 4 and read the parameter descriptions
   */
  public void requestParameterDescriptions(int paramCount) throws SQLException
  {
    try
    {
      // Message 4 body: connection id, statement handle and the parameter count the caller
      // expects; the length passed here is replaced by the real body size in flushRequest.
      int len = 16 + 4;

      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(4);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());
      dataOut.writeInt(paramCount);

      flushRequest();
      readParameterDescriptions();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * read the reply that describes the parameters
   */
  public void readParameterDescriptions() throws SQLException
  {
    try
    {
      // Nonzero flags mean an error block follows instead of descriptions; it is parsed and thrown
      // with the mapped message and state and the flags as vendor code.
      readHeader();

      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      // With a count of 0 the arrays keep their earlier contents, and the loop below builds an
      // empty description list.
      parameterCount = dataIn.readInt();

      if (parameterCount > 0)
      {
        // Layout: five int arrays, a names flag with optional names, nine more int arrays and five
        // string arrays, each parameterCount long, so the reads must keep exactly this order.
        sqlTypes = new int[parameterCount];
        readInts(sqlTypes, parameterCount);
        precisions = new int[parameterCount];
        readInts(precisions, parameterCount);
        scales = new int[parameterCount];
        readInts(scales, parameterCount);
        lengths = new int[parameterCount];
        readInts(lengths, parameterCount);
        nullables = new int[parameterCount];
        readInts(nullables, parameterCount);

        // Names are read only when this flag is 1; otherwise parameterNames is not reassigned.
        hasParameterNames = dataIn.readInt();
        if (hasParameterNames == 1)
        {
          parameterNames = new String[parameterCount];
          readStrings(parameterNames, parameterCount);
        }

        parameterNativeTypes = new int[parameterCount];
        readInts(parameterNativeTypes, parameterCount);
        parameterNullFlagArr = new int[parameterCount];
        readInts(parameterNullFlagArr, parameterCount);
        parameterScaleArr = new int[parameterCount];
        readInts(parameterScaleArr, parameterCount);
        decimals = new int[parameterCount];
        readInts(decimals, parameterCount);
        parameterLengthArr = new int[parameterCount];
        readInts(parameterLengthArr, parameterCount);
        parameterSearchable = new int[parameterCount];
        readInts(parameterSearchable, parameterCount);
        nullFlags = new int[parameterCount];
        readInts(nullFlags, parameterCount);
        baseTypes = new int[parameterCount];
        readInts(baseTypes, parameterCount);
        baseScales = new int[parameterCount];
        readInts(baseScales, parameterCount);
        parameterLabels = new String[parameterCount];
        readStrings(parameterLabels, parameterCount);
        parameterTableNames = new String[parameterCount];
        readStrings(parameterTableNames, parameterCount);
        parameterSchemaNames = new String[parameterCount];
        readStrings(parameterSchemaNames, parameterCount);
        parameterCatalogNames = new String[parameterCount];
        readStrings(parameterCatalogNames, parameterCount);
        baseColumnNames = new String[parameterCount];
        readStrings(baseColumnNames, parameterCount);

        // After the string arrays comes one bind name for each long parameter, in parameter order;
        // writeLongDataChunk sends it with every piece, and each long parameter's offset starts at
        // 0.
        if (hasLongParameters())
        {
          bindNames = new String[parameterCount];
          longOffsets = new int[parameterCount];
          for (int j = 0; j < parameterCount; j++)
          {
            if (sqlTypes[j] == Types.LONGVARBINARY || sqlTypes[j] == Types.LONGVARCHAR)
            {
              bindNames[j] = readString(true);
              longOffsets[j] = 0;
            }
          }
        }
      }

      // Builds one ColumnInfo per parameter; nullability comes from nullFlags, the seventh array
      // of the second int group, not from nullables, which getParameterNullable returns.
      resultSet = new OpenEdgeSqlResult();
      ColumnInfo columnInfo = null;

      for (int j = 0; j < parameterCount; j++)
      {
        columnInfo = new ColumnInfo();

        // Parameters get an empty catalog name, whereas result columns take the connection's
        // catalog.
        columnInfo.catalogName = "";
        columnInfo.sqlType = sqlTypes[j];
        columnInfo.precision = precisions[j];
        columnInfo.scale = scales[j];
        columnInfo.displaySize = lengths[j];
        columnInfo.searchable = parameterSearchable[j];

        if (nullFlags[j] == 1)
          columnInfo.nullable = true;
        else
          columnInfo.nullable = false;

        columnInfo.nativeType = parameterNativeTypes[j];

        if (parameterNames != null && parameterNames[j] != null)
        {
          columnInfo.name = parameterNames[j];
          columnInfo.label = parameterNames[j];
        }

        if (parameterNames == null || parameterNames[j] == null)
        {
          columnInfo.name = null;
          columnInfo.label = null;
        }

        columnInfo.columnName = baseColumnNames[j];

        columnInfo.mapType(this.connection);

        resultSet.addColumn(columnInfo);
      }

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * send request 3 and read the result column descriptions
   */
  public void requestColumnDescriptions() throws SQLException
  {
    try
    {
      // Message 3 body: connection id, statement handle, the column count from an earlier count
      // reply and the constant 500.
      int len = 16 + 8;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(3);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());
      dataOut.writeInt(columnCount);
      dataOut.writeInt(500);

      flushRequest();
      readColumnDescriptions();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * read the reply that describes the result columns
   */
  public void readColumnDescriptions() throws SQLException
  {
    try
    {
      int index = 0;
      readHeader();

      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      // Reply layout mirrors the parameter description: five int arrays, names flag and optional
      // names, nine int arrays and five string arrays, each columnCount long.
      columnCount = dataIn.readInt();

      if (columnCount > 0)
      {
        dataTypes = new int[columnCount];
        readInts(dataTypes, columnCount);
        columnWidths = new int[columnCount];
        readInts(columnWidths, columnCount);
        columnScales = new int[columnCount];
        readInts(columnScales, columnCount);
        columnLengths = new int[columnCount];
        readInts(columnLengths, columnCount);
        nullableFlags = new int[columnCount];
        readInts(nullableFlags, columnCount);

        hasColumnNames = dataIn.readInt();
        if (hasColumnNames == 1)
        {
          names = new String[columnCount];
          readStrings(names, columnCount);
        }

        columnNativeTypes = new int[columnCount];
        readInts(columnNativeTypes, columnCount);
        nullFlagArr = new int[columnCount];
        readInts(nullFlagArr, columnCount);
        scaleArr = new int[columnCount];
        readInts(scaleArr, columnCount);
        precisionArr = new int[columnCount];
        readInts(precisionArr, columnCount);
        lengthArr = new int[columnCount];
        readInts(lengthArr, columnCount);
        columnSearchable = new int[columnCount];
        readInts(columnSearchable, columnCount);
        columnNullable = new int[columnCount];
        readInts(columnNullable, columnCount);
        widthArr = new int[columnCount];
        readInts(widthArr, columnCount);
        flagArr = new int[columnCount];
        readInts(flagArr, columnCount);
        labels = new String[columnCount];
        readStrings(labels, columnCount);
        tableNames = new String[columnCount];
        readStrings(tableNames, columnCount);
        schemaNames = new String[columnCount];
        readStrings(schemaNames, columnCount);
        catalogNames = new String[columnCount];
        readStrings(catalogNames, columnCount);
        columnNames = new String[columnCount];
        readStrings(columnNames, columnCount);

        longCount = countLongColumns();
        // Each long column is followed by 8 bytes that are skipped without being kept.
        for (int j = 0; j < longCount; j++)
        {
          dataIn.skip(8);
        }
      }

      resultSet = new OpenEdgeSqlResult();
      ColumnInfo columnInfo = null;

      OpenEdgeImplConnection nativeConnection = connection.getImplConnection();

      for (int j = 0; j < columnCount; j++)
      {
        columnInfo = new ColumnInfo();

        // Each column gets a new String built from the connection's catalog as its catalog name.
        columnInfo.catalogName = new String(nativeConnection.catalog);
        columnInfo.sqlType = dataTypes[j];
        columnInfo.precision = columnWidths[j];
        columnInfo.scale = columnScales[j];
        columnInfo.displaySize = columnLengths[j];
        columnInfo.searchable = columnSearchable[j];

        if (columnNullable[j] == 1)
          columnInfo.nullable = true;
        else
          columnInfo.nullable = false;

        // A searchable code of 3 or more sets isSearchable; lower codes clear it.
        if (columnSearchable[j] >= 3)
          columnInfo.isSearchable = true;
        else
          columnInfo.isSearchable = false;

        columnInfo.nativeType = columnNativeTypes[j];

        if (names != null && names[j] != null)
        {
          columnInfo.name = names[j];
          columnInfo.label = names[j];
        }
        else
        {
          columnInfo.name = null;
          columnInfo.label = null;
        }

        columnInfo.columnName = columnNames[j];

        columnInfo.mapType(connection);

        resultSet.addColumn(columnInfo);
      }

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * move the cached values of the current row into the result columns
   */
  public void loadCurrentRow() throws SQLException
  {
    // Copies the current row's cached values into the result columns; the index is row-major with
    // a 1-based row, so with 3 columns and currentBatch 2, column 1 reads cachedValues[3 * 1 + 0]
    // = cachedValues[3].
    if (rowsLoaded)
      return;

    int index = 0;
    resultColumnCount = resultSet.getColumnCount(0);

    for (int j = 1; j <= resultColumnCount; j++)
    {
      index = resultColumnCount * (currentBatch - 1) + j - 1;
      ColumnInfo column = (ColumnInfo) resultSet.getColumn(j);
      if (cachedValues != null)
        column.buffer = cachedValues[index];
    }

    rowsLoaded = true;
  }

  /*
   * open a session
   */
  public void openSession() throws SQLException
  {
    // Opens the session with the bound statement's handle; writeSession does the exchange.
    writeSession(statement.getStatementHandle());
  }

  /*
   * send request 20 for the given statement handle
   */
  public void writeSession(long handle) throws SQLException
  {
    try
    {
      // Message 20 body: connection id, the given handle, the isolation code (0x64 for the
      // default, else mapIsolationLevel) and the current columnCount.
      int len = 16 + 8;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(20);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(handle);

      if (connection.getImplConnection().usesDefaultIsolation())
        dataOut.writeInt(0x64);
      else
        dataOut.writeInt(mapIsolationLevel(connection.getImplConnection().connection
            .getTransactionIsolation()));

      dataOut.writeInt(columnCount);

      flushRequest();
      // The reply gives parameter and column counts and ends with an error block; under
      // auto-commit a commit (message 11) follows as a second round trip.
      readParameterCount();

      if (connection.getImplConnection().connection.getAutoCommit())
        commitTransaction();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * read the reply, which contains the parameter and column count
   */
  public void readParameterCount() throws SQLException
  {
    try
    {
      // Sets parameterCount and columnCount from the reply, then reads the trailing error block,
      // which also updates rowsAffected.
      readHeader();
      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      // get the parameter count

      parameterCount = dataIn.readInt();

      for (int parameterCntr = 0; parameterCntr < parameterCount; parameterCntr++)
      {

      }

      // get the column count

      columnCount = dataIn.readInt();

      for (int columnCntr = 0; columnCntr < columnCount; columnCntr++)
      {
      }

      readErrorDetails();

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * send the session request for a temporary statement built from the given
   * text
   */
  public void openSessionForQuery(String sql) throws SQLException
  {
    // A temporary forward-only, read-only statement supplies the handle; its cursor is closed on
    // the success path and on SQLException, which is rethrown after the close.
    ClientStatement query =
        new ClientStatement(connection, null, sql, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);

    query.open();

    try
    {
      writeSession(query.getHandle());
    }
    catch (SQLException ex)
    {
      query.closeCursor(query.getHandle());
      throw ex;
    }
    query.closeCursor(query.getHandle());
  }

  /*
   * send request 0 and read the column count
   */
  public void requestColumnCount() throws SQLException
  {
    try
    {
      // Message 0 body: connection id, statement handle and the isolation code chosen as in
      // writeSession; the reply carries only columnCount.
      int len = 16 + 4;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(0);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());

      if (connection.getImplConnection().usesDefaultIsolation())
        dataOut.writeInt(0x64);
      else
        dataOut.writeInt(mapIsolationLevel(connection.getImplConnection().connection
            .getTransactionIsolation()));

      flushRequest();

      readColumnCount();

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * read the column count
   */
  public void readColumnCount() throws SQLException
  {
    try
    {
      readHeader();
      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      // Unlike most replies read here, no trailing error block follows the count.
      columnCount = dataIn.readInt();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * write the parameter metadata for statement execute
   */
  public void writeParameters() throws SQLException
  {
    try
    {
      // Metadata goes attribute by attribute: every mode, a 1, every length, a 1, every flags
      // value, a 1, every offset, then every scale with no separator before it.
      for (int j = 0; j < parameterCount; j++)
        dataOut.writeInt(parameters[j].mode);

      dataOut.writeInt(1);

      for (int j = 0; j < parameterCount; j++)
        dataOut.writeInt(parameters[j].length);

      dataOut.writeInt(1);

      for (int j = 0; j < parameterCount; j++)
        dataOut.writeInt(parameters[j].flags);

      dataOut.writeInt(1);

      for (int j = 0; j < parameterCount; j++)
        dataOut.writeInt(parameters[j].offset);

      for (int j = 0; j < parameterCount; j++)
        dataOut.writeInt(parameters[j].scale);

      // write the parameter values
      int mode;
      ColumnValue value = null;
      // Values follow only for parameters whose scale field is 0, matching readOutputParameters,
      // which reads a value only when the scale the server returns is 0.
      for (int j = 0; j < parameterCount; j++)
      {
        if (parameters[j].scale == 0)
        {
          mode = parameters[j].mode;
          value = parameters[j].inValue;

          // An OUT-only parameter has no input, so its output holder supplies the value sent.
          if (parameters[j].hasIn == false
              && parameters[j].hasOut == true)
          {
            value = parameters[j].outValue;
          }

          // The switch goes by mode; within the character modes, precision together with dataType
          // picks how the value is turned into text.
          switch (mode)
          {
            case -66:
            case -65:
            case Types.CHAR:
            case Types.VARCHAR:
            case 94:

              // Precision 9 sends "1" only for the exact string true and "0" for anything else.
              if (parameters[j].precision == 9)
              {
                if ("true".equals(value.getString(-1, connection.errors)))
                  writeString("1", true);
                else
                  writeString("0", true);
              }
              else if (parameters[j].precision == 5
                  && parameters[j].dataType == Types.BIGINT)
              {
                // Each numeric pairing of precision and dataType renders the value with the
                // matching Java toString, so precision 4 with INTEGER and value 42 sends "42".
                writeString(Long.toString(value.getLong(connection.errors)), true);
              }
              else if (parameters[j].precision == 4
                  && parameters[j].dataType == Types.INTEGER)
              {
                writeString(Integer.toString(value.getInt(connection.errors)), true);
              }
              else if (parameters[j].precision == 3
                  && parameters[j].dataType == Types.SMALLINT)
              {
                writeString(Short.toString(value.getShort(connection.errors)), true);
              }
              else if (parameters[j].precision == 1
                  && parameters[j].dataType == Types.TINYINT)
              {
                writeString(Byte.toString(value.getByte(connection.errors)), true);
              }
              else if (parameters[j].precision == 6
                  && parameters[j].dataType == Types.REAL)
              {
                writeString(Float.toString(value.getFloat(connection.errors)), true);
              }
              else if (parameters[j].precision == 7
                  && parameters[j].dataType == Types.DOUBLE)
              {
                writeString(Double.toString(value.getDouble(connection.errors)), true);
              }
              else if (parameters[j].precision == 11
                  && parameters[j].dataType == Types.DATE)
              {
                writeString(value.getDate(connection.errors).toString(), true);
              }
              else if (parameters[j].precision == 12
                  && parameters[j].dataType == Types.TIME)
              {
                writeString(value.getTime(connection.errors).toString(), true);
              }
              else if (parameters[j].precision == 13
                  && parameters[j].dataType == Types.TIMESTAMP)
              {
                writeString(value.getTimestamp(connection.errors).toString(), true);
              }
              else if (parameters[j].precision == 10)
              {
                // Precision 10 accepts only character data types; any other raises local error
                // 6024.
                if (parameters[j].dataType == Types.CHAR
                    || parameters[j].dataType == Types.VARCHAR
                    || parameters[j].dataType == Types.LONGVARCHAR)
                {
                  writeString(value.getString(-1, connection.errors), true);
                }
                else
                {
                  throw new ErrorFactory("OpenEdge").createError(6024);
                }
              }
              else
              {
                // Any other precision sends the value's string form.
                writeString(value.getString(-1, connection.errors), true);
              }
              break;

            case -8:
            {
              // Mode -8 sends an 8-byte integer, read back by readValue as a Long.
              dataOut.write(value.getLong(connection.errors));
              break;
            }
            case Types.BIT:
            {
              // BIT takes four bytes: the value byte and three zero bytes, the layout readBitValue
              // reads.
              dataOut.write(value.getByte(connection.errors));
              dataOut.write(0);
              dataOut.write(0);
              dataOut.write(0);
              break;
            }
            case Types.TINYINT:
            {
              byte data = value.getByte(connection.errors);
              // TINYINT and SMALLINT are widened to a 4-byte int; readValue narrows them again.
              dataOut.writeInt(data);
              break;
            }
            case Types.LONGVARBINARY:
            case Types.LONGVARCHAR:
            {
              // For long modes the value area gets 8 zero bytes; the data itself goes out in
              // message-18 pieces that executeStatement sends through sendLongData first.
              dataOut.write(0L);
              break;
            }
            case Types.VARBINARY:
            case Types.BINARY:
            {
              int len;
              byte[] bytes;

              // A value of type 14 is read from its LobInputStream up to the declared length; if
              // the stream ends early, len drops to the bytes actually read, and a stream error
              // becomes an SQLException.
              if (value.getType() == 14)
              {
                Object lob = value.getObject();
                len = (int) ((LobInputStream) lob).getLength();
                bytes = new byte[len];

                try
                {
                  int total = 0;
                  int count;
                  while (total < len
                      && (count = ((LobInputStream) lob).read(bytes, total, len - total)) > 0)
                    total += count;
                  len = total;

                }
                catch (IOException e)
                {
                  // a length other than the declared one (LobInputStream, 6031), as in sendLongData
                  throw connection.errors.createErrorFromException(OpenEdgeException.fromMessage(e.getMessage()));
                }
              }
              else
              {
                bytes = value.getBytes(-1, (Transliterator) null, connection.errors);
                len = bytes.length;
              }

              // Binary layout: 4-byte length, the bytes, then paddingFor zero bytes, so an aligned
              // length gets no padding, unlike strings.
              dataOut.writeInt(len);

              for (int i = 0; i < len; i++)
                dataOut.write(bytes[i]);

              int padding = paddingFor(len);
              for (int p = 0; p < padding; p++)
                dataOut.write(0);
              break;
            }
            case Types.NUMERIC:
            {
              // Uses precision and scale from the parameter description, not from the bound value;
              // 123.45 encodes to four bytes 0xC2, 1, 23, 45, sent as length 4 with no padding.
              writeDecimal(value.getBigDecimal(connection.errors).toString(),
                  precisions[j], scales[j]);

              int length = decimalBytes.length;
              dataOut.writeInt(length);

              for (int i = 0; i < length; i++)
                dataOut.write(decimalBytes[i]);

              int padding = paddingFor(length);
              for (int p = 0; p < padding; p++)
                dataOut.write(0);
              break;
            }
            case Types.INTEGER:
            {
              dataOut.writeInt(value.getInt(connection.errors));
              break;
            }
            case Types.SMALLINT:
            {
              dataOut.writeInt(value.getShort(connection.errors));
              break;
            }
            case Types.REAL:
            {
              dataOut.write(value.getFloat(connection.errors));
              break;
            }
            case Types.DOUBLE:
            {
              dataOut.write(value.getDouble(connection.errors));
              break;
            }
            case Types.DATE:
              // Sends year, month (1 to 12) and day of the value as seen in the JVM's default time
              // zone.
              writeDateValue(value.getDate(connection.errors).getTime());
              break;
            case Types.TIME:
            {
              // Milliseconds since local midnight: 01:00 UTC in a +02:00 zone becomes 10800000,
              // and floorMod keeps the result in 0 to 86399999 even for instants before the epoch,
              // so -3600000 gives 82800000.
              long millis = toLocalMillis(value.getTime(connection.errors).getTime());
              dataOut.writeInt((int) Math.floorMod(millis, 86400000L));
              break;
            }
            case Types.TIMESTAMP:
            {
              DateTimeValue stamp = value.getTimestamp(connection.errors);

              long stampMillis = stamp.getTimeMillis();

              // A timestamp outside the accepted range raises TIMESTAMP_OUT_OF_RANGE with the
              // value's text before any byte of this value is written.
              if (stampMillis > maxDateMillis || stampMillis < minDateMillis)
              {
                String[] subst = {stamp.toString()};
                throw new ErrorFactory("OpenEdge").createError(OpenEdgeLocalMessages.TIMESTAMP_OUT_OF_RANGE,
                    subst);
              }

              // Layout: 2-byte year, month plus 1, day, then milliseconds since midnight as an
              // int; 10:30:15.250 gives 36000000 + 1800000 + 15000 + 250 = 37815250, and
              // sub-millisecond nanos are dropped.
              dataOut.writeShort(stamp.getYear());
              dataOut.write(stamp.getMonth() + 1);
              dataOut.write(stamp.getDayOfMonth());

              long millis =
                  stamp.getHourOfDay() * 3600000 + stamp.getMinute() * 60000 + stamp.getSecond() * 1000
                      + stamp.getNanos() / 1000000L;

              dataOut.writeInt((int) millis);
              break;
            }
            // Modes not listed write nothing, so such a parameter adds no value bytes.
            default:
              break;
          }
        }
      }

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * send the execute() and optional parameters, and return an execute result
   */
  public void executeStatement(int paramCount) throws SQLException, IOException
  {
    try
    {
      // Long parameter data is uploaded first, one round trip per piece; the offsets are then
      // reset so a later execution sends again from offset 0.
      int len = 12;
      int index = 0;
      int cursorCount = 0;

      if (paramCount > 0 && hasLongParameters())
      {
        sendLongData(paramCount);

        for (int i = 0; i < parameterCount; i++)
        {
          longOffsets[i] = 0;
        }
      }

      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      // Message 1 body: connection id, statement handle, parameterCount, then the metadata and
      // values from writeParameters.
      setMessageType(1);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());

      dataOut.writeInt(parameterCount);

      if (parameterCount > 0)
        writeParameters();

      flushRequest();

      // The reply carries output parameter values and an error block; under auto-commit a separate
      // commit round trip follows.
      readExecuteResult();

      if (connection.getImplConnection().connection.getAutoCommit())
        commitTransaction();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /**
   * Uploads each LONGVARBINARY or LONGVARCHAR input in pieces of at most 32000 bytes, each one its
   * own message 18 followed by a status read, so a server error stops the upload at that piece.
   */
  public void sendLongData(int paramCount) throws SQLException, IOException
  {
    int len = 12;
    int index = 0;
    int cursorCount = 0;
    int length = 0;
    InputStream binaryString = null;
    Reader charString = null;

    try
    {
      // the data goes from offset 0 again, also after an execution that failed while sending
      java.util.Arrays.fill(longOffsets, 0);

      for (int i = 0; i < paramCount; i++)
      {

        length = 0;
        if (parameters[i].mode == Types.LONGVARBINARY)
        {
          if (!parameters[i].inValue.isNull())
            binaryString =
                parameters[i].inValue.getBinaryStream(-1,
                    connection.getImplConnection().connection,
                    connection.errors);

          // Only a positive length read from the stream starts an upload; the loop then reads
          // until the stream returns -1 rather than counting to that length.
          if (binaryString != null)
          {
            length = (int) ((LobInputStream) binaryString).getLength();
          }

          if (length > 0)
          {
            byte[] chunk = new byte[32000];
            int read;

            while ((read = binaryString.read(chunk, 0, 32000)) >= 0)
            {
              writeLongDataChunk(chunk, 0, read, i, paramCount, false);
              flushRequest();
              readStatus();
            }
          }
        }
        else if (parameters[i].mode == Types.LONGVARCHAR)
        {
          if (!parameters[i].inValue.isNull())
          {
            charString =
                parameters[i].inValue.getCharacterStream(-1,
                    connection.getImplConnection().connection,
                    connection.errors);
          }

          if (charString != null)
          {
            length = (int) ((LengthTrackingReader) charString).getLength();
          }

          if (length > 0)
          {

            // Character data is first transcoded with the writer's codec into a ChunkedByteBuffer,
            // then sent in 32000-byte pieces counted in encoded bytes, not characters.
            Transliterator codec = dataOut.getCodec();
            byte[] chunk = new byte[32000];

            if (charString instanceof Reader)
            {

              Reader input = charString;

              ChunkedByteBuffer buffer = new ChunkedByteBuffer();

              codec.transcodeTo(input, length, buffer.getOutputStream());

              InputStream chars = buffer.getInputStream();

              int read;
              while ((read = chars.read(chunk, 0, 32000)) >= 0)
              {
                writeLongDataChunk(chunk, 0, read, i, paramCount, true);
                flushRequest();
                readStatus();
              }
            }
          }
        }
      }

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
    catch (IOException exception)
    {
      // a byte stream that fails, e.g. with a length other than the declared one (LobInputStream,
      // 6031): an error of the execution, as a reader's is (Transliterator.transcodeInChunks)
      throw connection.errors.createErrorFromException(OpenEdgeException.fromMessage(exception.getMessage()));
    }

  }

  /*
   * write a chunk of data
   */
  public void writeLongDataChunk(byte[] chunk, int offset, int length, int param,
      int parameterCount, boolean isChar) throws SQLException, IOException
  {
    try
    {
      // Message 18 body: connection id, statement handle, the long type code, the piece length and
      // its offset within the value, the bind name, then the encoding name and byte-order flag for
      // characters or three zero ints for binary.
      int len = 12;
      int index = 0;
      int cursorCount = 0;
      int total = 0;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(18);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());

      if (isChar)
        dataOut.writeInt(Types.LONGVARCHAR);
      else
        dataOut.writeInt(Types.LONGVARBINARY);
      dataOut.writeInt(length);
      dataOut.writeInt(longOffsets[param]);
      // The offset is advanced after it is written, so pieces of 32000, 32000 and 5000 bytes go at
      // 0, 32000 and 64000 and leave 69000.
      longOffsets[param] += length;

      writeString(bindNames[param], true);

      if (isChar)
      {
        writeString(encoding, true);
        // Byte-order flag: 0 when the writer's byte order is reversed, 1 otherwise; sendFetchBlock
        // sends the same pair.
        if (dataOut.isByteOrderReversed())
          dataOut.writeInt(0);
        else
          dataOut.writeInt(1);
      }
      else
      {
        dataOut.writeInt(0);
        dataOut.writeInt(0);
        dataOut.writeInt(0);
      }

      // The piece follows as length, bytes and padding to a multiple of 4; an aligned piece gets
      // no padding.
      dataOut.writeInt(length);
      dataOut.write(chunk, offset, length);

      if (length % 4 == 1)
      {
        dataOut.write(0);
        dataOut.writeShort(0);
      }
      else if (length % 4 == 2)
      {
        dataOut.writeShort(0);
      }
      else if (length % 4 == 3)
      {
        dataOut.write(0);
      }

      // With encodingName at its initial value UTF-8 the full parameter block is appended;
      // otherwise a block for this one parameter, with 8 zero value bytes when its scale field is
      // 0.
      if (encodingName.startsWith("U") || encodingName.startsWith("u"))
      {
        dataOut.writeInt(parameterCount);
        writeParameters();
      }
      else
      {

        dataOut.writeInt(1);
        dataOut.writeInt(parameters[param].mode);
        dataOut.writeInt(1);
        dataOut.writeInt(parameters[param].length);
        dataOut.writeInt(1);
        dataOut.writeInt(parameters[param].flags);
        dataOut.writeInt(1);
        dataOut.writeInt(parameters[param].offset);
        dataOut.writeInt(parameters[param].scale);

        // parm value
        if (parameters[param].scale == 0)
        {
          dataOut.write(0L);
        }
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /**
   * Working state of the decimal encoder; writeDecimal resets it per value and its helpers pass
   * data only through these fields, so they must run in the order writeDecimal calls them.
   * decimalExp is also reused by the decoder.
   */
  private byte[] decimalBytes = null;

  private int decimalExp = 0;
  private String decimalString = null;
  private BigDecimal decimalValue = null;
  private int decimalPos = 0;

  /*
   * encode a decimal value as an exponent byte followed by base-100 digit
   * pairs
   */
  public void writeDecimal(String decimal, int precision, int scale) throws SQLException
  {
    boolean negative = false;

    // Rounds half-up to the target scale only when the value has more fraction digits, so 1.235 at
    // scale 2 becomes 1.24 while 1.2 stays 1.2.
    decimal = decimal.trim();
    BigDecimal bigDecimal = new BigDecimal(decimal);

    if (bigDecimal.scale() > scale)
      decimalValue = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
    else
      decimalValue = bigDecimal;

    // Digits are packed from the absolute value; the sign is applied at the end by complementing
    // the digit pairs and the exponent.
    if (decimalValue.signum() == -1)
    {
      negative = true;
      decimalValue = decimalValue.abs();
    }

    // On Java 1.5 and later BigDecimal.toString may use exponent notation such as 1E+3, which the
    // digit packer cannot read, so formatDecimal writes it out in full.
    double javaVersion = EnvironmentUtil.getJavaVersion();
    if (javaVersion >= 1.5)
      decimalString = formatDecimal(decimalValue);
    else
      decimalString = decimalValue.toString();

    checkDecimalLength(precision);

    // One byte for the exponent plus one per character is always enough, since two digits share a
    // byte.
    decimalBytes = new byte[1 + decimalString.length()];
    decimalPos = 1;
    decimalExp = 0;
    // For 123.45 the integer part packs to 1, 23 with exponent 2, the fraction to 45, and
    // finishDecimal sets the exponent byte to 0xC2.
    decimalIntegerPart();
    decimalFractionPart();
    finishDecimal(negative);
  }

  /*
   * Convert scientific notation if it occurs, otherwise return the string as
   * is.
   */
  public String formatDecimal(BigDecimal bigDecimal)
  {
    String decimalString = bigDecimal.toString();

    /*
     * Only process the string if conversion to scientific notation occurred
     */
    if (decimalString.indexOf('E') != -1)
    {
      /*
       * For code path simplicity, set negative scale to zero
       */
      if (bigDecimal.scale() < 0)
      {
        // A negative scale, as for 1E+3 with scale -3, becomes 1000 with scale 0, so the
        // plain-integer case handles it.
        bigDecimal = bigDecimal.setScale(0);
      }

      if (bigDecimal.scale() == 0)
      {
        /* There's no decimal point */
        decimalString = bigDecimal.unscaledValue().toString();
      }
      else
      {
        String unscaledString = bigDecimal.unscaledValue().abs().toString();
        int sign = bigDecimal.signum();

        /* The position the decimal point would be */
        int decimalPosIdx = unscaledString.length() - bigDecimal.scale();

        if (decimalPosIdx == 0)
        {
          /* Value is less than 1 and greater than or equal to 0.1 */
          decimalString = (sign < 0 ? "-0." : "0.") + unscaledString;
        }
        else if (decimalPosIdx > 0)
        {
          /* The value has both integral and fractional parts */
          StringBuilder sb = new StringBuilder(unscaledString);
          sb.insert(decimalPosIdx, '.');

          if (sign < 0)
          {
            sb.insert(0, '-');
          }
          decimalString = sb.toString();
        }
        else
        {
          /* Value is less than 0.1 */
          StringBuilder sb = new StringBuilder(3 - decimalPosIdx + unscaledString.length());
          // 0.000000123 has unscaled value 123 and scale 9, so the point index is 3 - 9 = -6 and
          // six zeros go between the point and the digits.
          sb.append(sign < 0 ? "-0." : "0.");
          for (int i = 0; i < -decimalPosIdx; i++)
          {
            sb.append('0');
          }
          sb.append(unscaledString);
          decimalString = sb.toString();
        }
      }
    }
    return decimalString;
  }

  private final void checkDecimalLength(int target) throws SQLException
  {
    int length = decimalString.length();
    if (decimalString.indexOf('.') != -1)
    {
      length--;
    }
  }

  /**
   * Packs the digits before the point, or all digits if there is none, and sets decimalExp to the
   * number of pairs written: 123 gives 1, 23 and exponent 2.
   */
  private final void decimalIntegerPart()
  {
    int decimalPointPos = decimalString.indexOf('.');

    if (decimalPointPos == -1)
    {
      decimalPointPos = decimalString.length();
    }

    if (decimalPointPos > 0)
    {
      packDigits(0, decimalPointPos);
      decimalExp = decimalPos - 1;
    }
  }

  /**
   * Pairs digits so that pairs end at end: with an odd count the first digit gets a byte of its
   * own, so 12345 becomes 1, 23, 45. The test i == 0 ties this to start 0, the only start
   * decimalIntegerPart passes.
   */
  private final void packDigits(int start, int end)
  {
    int mod = end % 2;

    for (int i = start; i < end; i++)
    {
      byte odd = digitAt(i);

      if (i == 0 && mod == 1)
        decimalBytes[decimalPos++] = odd;
      else
      {
        byte even = (byte) (odd * 10);

        odd = 0;
        if (++i < end)
          odd = digitAt(i);

        decimalBytes[decimalPos++] = (byte) (even + odd);
      }
    }
  }

  /**
   * Parses one character as a digit; callers pass only positions of digits, never the point.
   */
  private final byte digitAt(int index)
  {
    return Byte.parseByte(decimalString.substring(index, index + 1));
  }

  /*
   * read the execute reply
   */
  public void readExecuteResult() throws SQLException
  {
    // Reads the execute reply; nonzero flags lead to the error block and an SQLException.
    try
    {
      readHeader();
      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      // A successful reply continues with output parameter values, stored into the bound
      // parameters.
      readOutputParameters();

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * read the output parameter values of an execute reply
   */
  private final void readOutputParameters() throws SQLException
  {
    try
    {
      short outputFlags[] = null;

      // Layout: a count, one 2-byte flag per parameter with 2 padding bytes when the count is odd
      // so the next int is aligned, the parameter count, a scale int per flagged parameter, a
      // value per flagged parameter whose scale is 0, then an error block.
      int count = dataIn.readInt();
      int padding;

      if (count > 0)
      {
        outputFlags = new short[count];
        padding = 0;

        if (count % 2 != 0)
          padding = 2;

        for (int j = 0; j < count; j++)
          outputFlags[j] = dataIn.readShort();

        dataIn.skip(padding);
      }

      parameterCount = dataIn.readInt();

      if (count > 0)
      {
        for (int j = 0; j < count; j++)
        {
          if (outputFlags[j] == 1)
          {
            parameters[j].scale = dataIn.readInt();
          }
        }

        for (int j = 0; j < count; j++)
        {
          if (outputFlags[j] == 1)
          {
            Object returnValue = null;
            if (parameters[j].scale == 0)
            {
              returnValue = readValue(parameters[j].mode, j, 0, true);
            }

            // A mode of -8 is changed to BIGINT in place, so the parameter keeps that mode
            // afterwards.
            if (parameters[j].mode == -8)
              parameters[j].mode = Types.BIGINT;

            int[] targetSpec =
                SqlTypeTable.getTypeInfo(parameters[j].mode);

            // Element 3 of the type table entry is the type code handed to setValue.
            int targetMode = targetSpec[3];

            // A flagged parameter without an output holder raises MISSING_OUTPUT_PARAMETER; values
            // already stored for earlier parameters stay set.
            if (parameters[j].outValue == null)
              throw connection.errors.createError(OpenEdgeLocalMessages.MISSING_OUTPUT_PARAMETER);

            if (returnValue != null)
            {
              // A BIT comes back as a Byte and is handed over as Boolean, true for any nonzero
              // byte; a String returned for target type 8 is handed over as type 10 instead.
              if (parameters[j].mode == Types.BIT
                  && returnValue.getClass().getName().equalsIgnoreCase("java.lang.byte"))
              {
                byte bit = ((Byte) returnValue).byteValue();
                if (bit != 0)
                {
                  returnValue = new Boolean(true);
                }
                else
                {
                  returnValue = new Boolean(false);
                }
              }
              else if (targetMode == 8 && returnValue instanceof String)
              {
                targetMode = 10;
              }
            }
            parameters[j].outValue.setValue(targetMode, returnValue);
          }
        }
      }

      readErrorDetails();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /**
   * Pairs fraction digits from the point onward, padding an odd count with a trailing zero: .5
   * becomes 50 and .125 becomes 12, 50.
   */
  private final void packDigitsTail(int start, int n)
  {
    int end = start + n;

    for (int i = start; i < end; i++)
    {
      byte even = (byte) (digitAt(i) * 10);

      byte odd = 0;
      if (++i < end)
        odd = digitAt(i);

      decimalBytes[decimalPos++] = (byte) (even + odd);
    }
  }

  /**
   * indexOf returns -1 without a point, so start 0 marks an integer value and nothing is packed.
   */
  private final void decimalFractionPart()
  {
    int start = decimalString.indexOf('.') + 1;

    if (start != 0)
    {
      int n = decimalString.length() - start;

      if (n != 0)
        packDigitsTail(start, n);
    }
  }

  /**
   * Zeros are trimmed before the complement, because the complement turns zero pairs into 99 or
   * 100 and the trimming tests would no longer find them.
   */
  private final void finishDecimal(boolean negative)
  {
    trimZeros();

    if (negative)
    {
      complementDigits();
    }

    writeExponent(negative);
  }

  /**
   * Drops leading and trailing zero pairs and shifts the rest to start at index 1; each leading
   * pair dropped lowers the exponent by 1, so 0.5, packed as 0, 50 with exponent 1, leaves 50 with
   * exponent 0, while 100 keeps 1 with exponent 2. A value whose pairs are all zero keeps them.
   */
  private final void trimZeros()
  {
    int head = countLeadingZeros();
    int tail = countTrailingZeros();

    int length = decimalPos - head - tail;
    byte[] trim = new byte[length];
    for (int i = 1; i < length; i++)
    {
      trim[i] = decimalBytes[i + head];
    }
    decimalBytes = trim;
    decimalPos = length;

    if (head != 0)
    {
      decimalExp -= head;
    }
  }

  /**
   * Counts zero pairs from index 1 up to the first nonzero one; returns 0 for an all-zero value so
   * zero keeps a digit pair.
   */
  private final int countLeadingZeros()
  {
    int count = 0;

    if (!allDecimalZero())
    {
      final int end = decimalPos;
      int i = 1;

      while (i < end)
      {
        if (decimalBytes[i++] != 0)
        {
          break;
        }
        count++;
      }
    }
    return count;
  }

  /**
   * Counts zero pairs from the last written one down to the first nonzero one, also 0 for an
   * all-zero value.
   */
  private final int countTrailingZeros()
  {
    int count = 0;

    if (!allDecimalZero())
    {
      int tail = decimalPos - 1;

      while (tail > 0)
      {
        if (decimalBytes[tail--] != 0)
        {
          break;
        }
        count++;
      }
    }
    return count;
  }

  /**
   * Looks only at indexes 1 to decimalPos - 1, the digit pairs; index 0 is the exponent slot.
   */
  private final boolean allDecimalZero()
  {
    boolean allZero = true;
    for (int i = 1; i < decimalPos; i++)
    {
      if (decimalBytes[i] != 0)
      {
        allZero = false;
        break;
      }
    }
    return allZero;
  }

  /**
   * Replaces each pair v with 99 - v and the last with 100 - v: 123.45, packed as 1, 23, 45,
   * becomes 98, 76, 55. limitFor uses the same limits to undo it.
   */
  private final void complementDigits()
  {
    for (int i = 1; i < decimalBytes.length; i++)
    {
      byte value = decimalBytes[i];

      if (i == decimalBytes.length - 1)
        decimalBytes[i] = (byte) (100 - value);
      else
        decimalBytes[i] = (byte) (99 - value);
    }
  }

  /**
   * Positive values store 0x40 + exponent with the high bit set, negative ones 0x40 - exponent - 1
   * with it clear, so 123.45 gets 0xC2 and -123.45 gets 0x3D; isNegative and readExponent invert
   * this.
   */
  private final void writeExponent(boolean negative)
  {
    decimalBytes[0] = 0;

    if (negative)
      decimalBytes[0] = (byte) (0x40 - decimalExp - 1);
    else
      decimalBytes[0] = (byte) (0x40 + decimalExp);

    // A value whose pairs are all zero also gets the high bit, so zero decodes as positive.
    if (!negative || allDecimalZero())
    {
      decimalBytes[0] |= 0x80;
    }
  }

  /*
   * read error details
   */
  public void readErrorDetails() throws SQLException
  {
    try
    {
      // Error block: error code, then for a nonzero code a detail int and six strings (message,
      // state, hint, three details); then for every code 8 skipped bytes, the affected-row count,
      // 28 skipped bytes and two more strings.
      errorCode = dataIn.readInt();

      if (errorCode != 0)
      {
        errorDetail = dataIn.readInt();
        String message = readString(true);
        // An empty server message is replaced by a text carrying the code before the local message
        // lookup.
        if (message.length() == 0)
          message = "Server Error " + errorCode + ".  No message from server.";

        this.message = OpenEdgeLocalMessages.getMessage(message);

        // Set the error state
        errorState = readString(true);

        // The error state is derived from the error code
        errorState = OpenEdgeLocalMessages.getSqlState(errorCode);

        hint = readString(true);
        detail2 = readString(true);
        detail3 = readString(true);
        detail4 = readString(true);

        // The connection records the last nonzero error code.
        connection.getImplConnection().lastErrorCode = errorCode;
      }

      dataIn.skip(8);
      rowsAffected = dataIn.readInt();
      dataIn.skip(28);

      errorMessage = readString(true);
      sqlState = readString(true);

      // Flags reporting an error with a zero code get a generic message and state HY000, so the
      // SQLException the caller throws still has both.
      if (serverError != 0 && errorCode == 0)
      {
        message = "Server Error " + serverError + ".  No message from server.";
        errorState = "HY000";

      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * send the fetch message and receive a block of rows as the reply
   */
  public boolean fetchRows() throws SQLException
  {
    try
    {
      // Row position restarts for the new block; row 1 of the block is currentBatch 1 in
      // loadCurrentRow and sendFetchBlock.
      currentBatch = 0;

      // Message 5 body: connection id, statement handle, columnCount, each column's type, the
      // fetch size, then each column's nullable flag, so column descriptions must be read first.
      int len = 16 + 8 + 8 * columnCount;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(5);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());
      dataOut.writeInt(columnCount);

      for (int j = 0; j < columnCount; j++)
        dataOut.writeInt(dataTypes[j]);

      dataOut.writeInt(fetchSize);

      for (int j = 0; j < columnCount; j++)
        dataOut.writeInt(nullableFlags[j]);

      flushRequest();
      // readFetchResult stores the rows; the error block after them decides the result, true only
      // when its code is 100.
      readFetchResult();
      readErrorDetails();

      if (errorCode != 100)
        return false;
      else
        return true;
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

  }

  /*
   * read the fetch reply and extract the row-set data
   */
  public void readFetchResult() throws SQLException
  {
    try
    {
      readHeader();
      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      // Layout: row count, column count, rowCount * columnCount null flags and then the non-null
      // values, both in column-major order.
      rowCountBatch = dataIn.readInt();

      // A block of zero rows sets endOfData and leaves cachedValues from the previous block in
      // place.
      if (rowCountBatch == 0)
        endOfData = true;

      columnCount = dataIn.readInt();

      // The column count is bounded by the described columns so readValue can index dataTypes;
      // with no description only 0 passes.
      checkLength(rowCountBatch, Integer.MAX_VALUE);
      checkLength(columnCount, dataTypes == null ? 0 : dataTypes.length);

      if (rowCountBatch != 0)
      {
        longCount = countLongColumns();
        // Locator cells are allocated only when some column is long, and readValue writes long
        // values into them.
        if (longCount > 0)
          rowBuffers = new byte[rowCountBatch * columnCount][34];

        int[] valueNullFlags = readIntArray(rowCountBatch, columnCount);
        cachedValues = readRowValues(rowCountBatch, columnCount, valueNullFlags);
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * reads a 2-Dim array
   */
  public int[] readIntArray(int rowCountBatch, int columnCount) throws SQLException
  {
    // Reads rowCountBatch * columnCount ints in wire order: 6 flags for a block of 2 rows and 3
    // columns.
    int length = rowCountBatch * columnCount;
    int[] ints = new int[length];

    try
    {
      for (int j = 0; j < length; j++)
      {
        ints[j] = dataIn.readInt();
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    return ints;
  }

  /*
   * read 2 dimensional array of row buffers
   */
  public Object[] readRowValues(int rowCountBatch, int columnCount, int[] nullFlags)
      throws SQLException
  {
    int length = rowCountBatch * columnCount;
    int column = 0;
    Object values[] = new Object[length];

    // Values arrive column by column but are stored row by row: with 2 rows and 3 columns, wire
    // position 3 is column 1, row 1, stored at 1 * 3 + 1 = 4. nullFlags stays in wire order, and
    // only non-null values consume reply bytes.
    for (int j = 0; j < length; j++)
    {
      column = j / rowCountBatch;
      int index = (j - column * rowCountBatch) * columnCount + column;

      boolean isNull = (nullFlags[j] == 0) ? false : true;
      if (!isNull)
      {
        values[index] = readValue(dataTypes[column], column, index, false);
      }
      else
      {
        values[index] = null;
      }
    }

    return values;
  }

  /*
   * get a specific value from the reply buffer
   */
  public Object readValue(int sqlType, int columnIndex, int rowIndex, boolean isParameter)
      throws SQLException
  {
    Object value = null;

    try
    {
      // Reads one value of the given wire type, consuming its bytes and padding; an unknown type
      // reads nothing and returns null.
      switch (sqlType)
      {
        case -66:
        case -65:
        case Types.CHAR:
        case Types.VARCHAR:
        case 94:
          // Character types are length-prefixed, padded strings.
          value = readString(true);
          break;
        case -8:
          value = new Long(dataIn.readLong());
          break;
        case Types.BIT:
          value = readBitValue();
          break;
        case Types.TINYINT:
        {
          int data = dataIn.readInt();
          value = new Byte((byte) data);
          break;
        }
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        {
          // A long value is a locator of at most 31 bytes, kept in the row's 34-byte cell as
          // length, locator, then the column index as high and low byte; the cell itself is the
          // value, and sendFetchBlock later sends the locator back.
          int length = dataIn.readInt();

          checkLength(length, rowBuffers[rowIndex].length - 3);

          rowBuffers[rowIndex][0] = (byte) length;
          dataIn.read(rowBuffers[rowIndex], 1, length);

          byte lowByte = (byte) columnIndex;
          rowBuffers[rowIndex][length + 1] = (byte) (columnIndex >> 8);
          rowBuffers[rowIndex][length + 2] = lowByte;

          // Skips padding to a multiple of 4; an aligned locator has none.
          if (length % 4 == 1)
            dataIn.skip(3);
          else if (length % 4 == 2)
            dataIn.skip(2);
          else if (length % 4 == 3)
            dataIn.skip(1);

          value = rowBuffers[rowIndex];

          break;
        }
        case Types.VARBINARY:
        case Types.BINARY:

          value = readBinary(sqlType, columnIndex, isParameter);

          break;
        case Types.NUMERIC:
          value = readDecimalValue(columnIndex, isParameter);
          break;
        case Types.INTEGER:
          value = new Integer(dataIn.readInt());
          break;
        case Types.SMALLINT:
        {
          int data = dataIn.readInt();
          value = new Short((short) data);
          break;
        }
        case Types.REAL:
          value = new Float(dataIn.readFloat());
          break;
        case Types.DOUBLE:
          value = new Double(dataIn.readDouble());
          break;
        case Types.DATE:
          value = readDateValue();
          break;
        case Types.TIME:
          value = readTimeValue();
          break;
        case Types.TIMESTAMP:
          value = readTimestampValue();
          break;

        default:
          value = null;
          break;
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
    return value;
  }

  /**
   * Fetches one long value piece by piece into the column's buffer, cleared first, until a reply's
   * state word is 1; each piece is a message-8 request and its reply.
   */
  public void readBlock(int column, byte[] chunk, boolean isChar, boolean locatorInChunk)
      throws SQLException
  {
    try
    {
      totalBytesRead = 0;
      fetchState = 0;
      lobOffset = 0;

      lobColumn = (ColumnInfo) resultSet.getColumn(column);
      chunkBuffer = lobColumn.getBuffer();
      chunkBuffer.clear();

      codec = connection.codec;

      while (fetchState != 1)
      {
        sendFetchBlock(column, chunk, isChar, locatorInChunk);
        readFetchBlock(column, isChar);
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  public void sendFetchBlock(int column, byte[] chunk, boolean isChar, boolean locatorInChunk)
      throws SQLException
  {
    try
    {
      // Message 8 body: connection id, statement handle, -1 (Types.LONGVARCHAR) or -4
      // (Types.LONGVARBINARY), the piece size 32000, the offset wanted, the padded locator, then
      // the encoding and byte-order flag for characters or three zero ints for binary.
      int len = 12;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(8);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());
      dataOut.write(statement.getStatementHandle());

      if (isChar)
        dataOut.writeInt(-1);
      else
        dataOut.writeInt(-4);

      dataOut.writeInt(32000);

      dataOut.writeInt(lobOffset);

      byte length;
      // The locator comes from the caller's chunk when locatorInChunk is set, in the same
      // length-prefixed form, else from the current row's cell: with currentBatch 2, 4 columns and
      // 1-based column 3 the cell is 1 * 4 + 2 = 6.
      if (locatorInChunk)
      {
        length = chunk[0];
        dataOut.writeInt(length);
        dataOut.write(chunk, 1, length);
      }
      else
      {
        rowIndex = ((currentBatch - 1) * columnCount) + (column - 1);
        length = rowBuffers[rowIndex][0];
        dataOut.writeInt(length);
        dataOut.write(rowBuffers[rowIndex], 1, length);
      }

      // Pads the locator bytes to a multiple of 4; an aligned locator gets none.
      if (length % 4 == 1)
      {
        dataOut.write(0);
        dataOut.write(0);
        dataOut.write(0);
      }
      else if (length % 4 == 2)
      {
        dataOut.write(0);
        dataOut.write(0);
      }
      else if (length % 4 == 3)
        dataOut.write(0);

      if (isChar)
      {
        writeString(encoding, true);
        if (dataOut.isByteOrderReversed())
          dataOut.writeInt(0);
        else
          dataOut.writeInt(1);
      }
      else
      {
        dataOut.writeInt(0);
        dataOut.writeInt(0);
        dataOut.writeInt(0);
      }

      rowsRead = true;
      moreResults = false;

      flushRequest();

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  public void readFetchBlock(int column, boolean isChar) throws SQLException
  {

    try
    {
      // Layout: 4 skipped bytes, this piece's byte count, a name string, the total length on the
      // first piece only, the state word, the block length, then the data, any slack up to the
      // block length, padding and 4 more bytes.
      readHeader();
      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }

      dataIn.skip(4);

      readCount = dataIn.readInt();

      blockByteCount = readCount;
      String name = readString(true);

      if (lobOffset == 0)
        lobLength = dataIn.readInt();

      // lobOffset advances by the bytes received, so the next request asks for the following
      // piece: a first piece of 32000 moves it from 0 to 32000.
      lobOffset += readCount;

      fetchState = dataIn.readInt();
      int padding = 0;
      int blockLength = dataIn.readInt();

      if (isChar)
      {
        // Decoded output may need more bytes than the piece, so the buffer holds readCount times
        // the codec's widest character, doubled: 1000 bytes with a 3-byte maximum give 6000.
        int capacity = readCount * codec.getMaxBytesPerChar() << 1;

        byte[] chunk = new byte[capacity];
        byte[] segment = null;
        int len = 0;
        InputStream reader;
        reader = codec.wrapStream(new ByteArrayInputStream(dataIn.readBytes(readCount)), readCount);

        try
        {
          int read;
          // Decoded bytes are written at totalBytesRead, which grows by what chunkBuffer.write
          // reports; the loop ends when the reader returns no more bytes.
          while (blockByteCount > 0 && (read = reader.read(chunk, 0, capacity)) > 0)
          {
            totalBytesRead += chunkBuffer.write(totalBytesRead, chunk, 0, read);
          }

          dataIn.skip(blockLength - readCount);
          skipPadding(blockLength);
        }
        catch (Exception e)
        {
          // try and clear the binary stream
          try
          {
            // Skips the reader past the piece before rethrowing; a failure of that skip is ignored
            // so the first error is the one reported.
            reader.skip(readCount);
          }
          catch (Exception be)
          {
          }
          throw connection.errors.createErrorFromException(e);
        }
      }
      else
      {
        // Binary pieces are copied unchanged at totalBytesRead.
        byte[] chunk = new byte[readCount];

        dataIn.read(chunk, 0, readCount);
        totalBytesRead += chunkBuffer.write(totalBytesRead, chunk, 0, readCount);
        dataIn.skip(blockLength - readCount);

        skipPadding(blockLength);
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /**
   * Skips padding to a multiple of 4 and then 4 more bytes: a block length of 5 skips 3 + 4.
   */
  private final void skipPadding(int len) throws SQLException
  {
    try
    {
      if (len % 4 == 1)
      {
        dataIn.skip(3);
      }
      else if (len % 4 == 2)
      {
        dataIn.skip(2);
      }
      else if (len % 4 == 3)
      {
        dataIn.skip(1);
      }
      dataIn.skip(4);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /**
   * Working state of the decimal decoder, reset by readDecimalValue; charBuf holds at most 100
   * characters, sign, point and digits included.
   */
  private char[] charBuf = null;
  private int charCount = 0;
  private byte[] decodedBytes = null;

  private final void appendZero()
  {
    charBuf[charCount++] = '0';
  }

  private final String readDecimalValue(int columnIndex, boolean isParameter) throws SQLException
  {
    charBuf = new char[100];
    charCount = 0;
    int length = 0;
    int padding = 0;
    String returnVal;

    try
    {
      // Reads the encoded length and bytes and skips padding, the form writeParameters sends.
      length = dataIn.readInt();

      decodedBytes = new byte[length];

      for (int i = 0; i < length; i++)
        decodedBytes[i] = dataIn.readByte();

      padding = paddingFor(length);
      if (padding > 0)
        dataIn.skip(padding);

      /*
       * Write the decimal value to a character array.
       */
      appendSign();
      readExponent();
      appendZeroIntegerPart();
      appendIntegerDigits();
      appendFractionDigits();
      // A final 0 is appended after the last pair, so the text never ends in a point: 100, stored
      // as one pair 1 with exponent 2, decodes to 100.0.
      appendZero();

      // For 123.45, bytes 0xC2, 1, 23, 45, the steps give 123.450 here, before scaling.
      returnVal = new String(charBuf, 0, charCount);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    // Scaled to the column's described scale, or for an output parameter to the parameter's:
    // 123.450 with scale 2 becomes 123.45 and with scale 4 becomes 123.4500.
    if (!isParameter)
    {
      return formatScale(columnScales[columnIndex], returnVal);
    }

    return formatScale(scales[columnIndex], returnVal);
  }

  /**
   * Compares the digits after the point with the desired scale: too few are padded with zeros, too
   * many are rounded half-up with BigDecimal and formatted as the encoder does, so 100.0 at scale
   * 0 gives 100.
   */
  private final String formatScale(int desiredScale, String returnVal)
  {
    String formatOutput = "";
    int actualScale = 0;
    int decimalPosition = returnVal.indexOf('.');
    actualScale = returnVal.length() - decimalPosition - 1;

    if (actualScale != -1)
    {
      if (actualScale < desiredScale)
      {
        int numZeros = desiredScale - actualScale;
        byte[] zeros = new byte[numZeros];
        for (int i = 0; i < numZeros; i++)
        {
          zeros[i] = '0';
        }
        formatOutput = returnVal.concat(new String(zeros));
      }
      else if (actualScale > desiredScale)
      {
        BigDecimal decimal = null;
        BigDecimal decimalValue = null;

        decimal = new BigDecimal(returnVal);
        decimalValue = decimal.setScale(desiredScale, BigDecimal.ROUND_HALF_UP);
        double javaVersion = EnvironmentUtil.getJavaVersion();

        if (javaVersion >= 1.5)
        {
          formatOutput = formatDecimal(decimalValue);
        }
        else
        {
          formatOutput = decimalValue.toString();
        }

      }
      else
      {
        formatOutput = returnVal;
      }
    }
    else
    {
      formatOutput = returnVal;
    }

    if (formatOutput.charAt(formatOutput.length() - 1) == '.')
    {
      formatOutput = formatOutput.replace('.', ' ');
    }

    return formatOutput;
  }

  /**
   * A minus sign takes position 0, which is why appendHighDigit treats charCount 1 as the start of
   * a negative value.
   */
  private final void appendSign()
  {
    if (isNegative())
    {
      charBuf[0] = '-';
      charCount++;
    }
  }

  // true when the high bit of the exponent byte is clear, which marks a negative value
  private final boolean isNegative()
  {
    boolean negative = false;

    // Tests the high bit of the exponent byte, the mark writeExponent sets for positive values and
    // zero.
    if ((decodedBytes[0] & 0x80) == 0)
      negative = true;

    return negative;
  }

  /**
   * Inverts writeExponent: 0xC2 gives 0x42 - 0x40 = 2, and 0x3D gives 0x40 - (0x3D + 1) = 2.
   */
  private final void readExponent()
  {
    final int exponent = decodedBytes[0] & 0x7F;
    if (isNegative())
    {
      decimalExp = 0x40 - (exponent + 1);
    }
    else
    {
      decimalExp = exponent - 0x40;
    }
  }

  /**
   * For exponent 0 or below writes 0. and two zeros per step below 0: 0.00123 is stored as 12, 30
   * with exponent -1 and yields 0.00 before its fraction pairs; decimalExp ends at 0 so
   * appendFractionDigits starts at byte 1.
   */
  private final void appendZeroIntegerPart()
  {
    if (decimalExp <= 0)
    {
      charBuf[charCount++] = '0';
      charBuf[charCount++] = '.';
      while (decimalExp++ < 0)
      {
        appendZeroPair();
      }
      decimalExp = 0;
    }
  }

  private final void appendZeroPair()
  {
    charBuf[charCount++] = '0';
    charBuf[charCount++] = '0';
  }

  /**
   * Writes pairs 1 to decimalExp, filling with 00 where trailing zero pairs were trimmed, and puts
   * the point after the last integer pair: one stored pair 1 with exponent 2 yields 1, 00 and the
   * point.
   */
  private final void appendIntegerDigits()
  {
    if (decimalExp > 0)
    {
      for (int i = 1; i < decimalExp + 1; i++)
      {
        if (i >= decodedBytes.length)
          appendZeroPair();
        else
        {
          appendHighDigit(i);
          appendLowDigit(i);
        }
        if (i + 1 == decimalExp + 1)
          charBuf[charCount++] = '.';
      }
    }
  }

  /**
   * Writes the pairs after the integer ones, two digits each, so the fraction has an even digit
   * count before the final 0 is added.
   */
  private final void appendFractionDigits()
  {
    if (decimalExp < decodedBytes.length - 1)
    {
      for (int i = decimalExp + 1; i < decodedBytes.length; i++)
      {
        appendHighDigit(i);
        appendLowDigit(i);
      }
    }
  }

  /**
   * Tens digit of a pair; for the number's very first digit (charCount 0, or 1 after a minus) a 0
   * is removed again, so pair 1 prints as 1. Negative pairs are turned back first: 98 gives 99 -
   * 98 = 1.
   */
  private final void appendHighDigit(int byteIndex)
  {
    boolean noDecPlace = false;
    int digit = 0;

    if (isNegative())
    {
      int limit = limitFor(byteIndex);
      if (charCount == 1)
      {
        noDecPlace = true;
      }
      digit = (limit - decodedBytes[byteIndex]) / 10;
    }
    else
    {
      if (charCount == 0)
      {
        noDecPlace = true;
      }
      digit = decodedBytes[byteIndex] / 10;
    }
    appendDigit(digit);

    if (noDecPlace && charBuf[(charCount - 1)] == '0')
    {
      charCount--;
    }
  }

  /**
   * Units digit of the pair, using the same complement limit as appendHighDigit for negative
   * values.
   */
  private final void appendLowDigit(int byteIndex)
  {
    int digit = 0;

    if (isNegative())
      digit = (limitFor(byteIndex) - decodedBytes[byteIndex]) % 10;
    else
      digit = decodedBytes[byteIndex] % 10;
    appendDigit(digit);
  }

  /**
   * 99 for every pair but the last and 100 for the last, mirroring complementDigits.
   */
  private final int limitFor(final int byteIndex)
  {
    int limit = 100;
    if (byteIndex + 1 < decodedBytes.length)
      limit = 99;
    return limit;
  }

  /**
   * digit is 0 to 9, so its first character is the whole digit.
   */
  private final void appendDigit(final int digit)
  {
    Integer i = new Integer(digit);
    String s = i.toString();
    charBuf[charCount++] = s.charAt(0);
  }

  /*
   * get a binary data object from the reply buffer
   */
  public Object readBinary(int sqlType, int position, boolean isParameter) throws SQLException
  {
    // Wire form: length, bytes, paddingFor padding. BINARY fills an array of the described width,
    // from precisions for a parameter or columnWidths for a column, leaving unused bytes zero;
    // VARBINARY gets exactly length bytes. A length that does not fit is rejected before any copy.
    byte[] returnValue = null;
    int length = 0;
    int padding = 0;

    try
    {
      length = dataIn.readInt();

      if (sqlType == Types.BINARY)
      {
        if (isParameter)
          returnValue = new byte[precisions[position]];
        else
          returnValue = new byte[columnWidths[position]];

        checkLength(length, returnValue.length);
      }
      else
      {
        checkLength(length, Integer.MAX_VALUE);
        returnValue = new byte[length];
      }

      for (int i = 0; i < length;)
      {
        returnValue[i++] = dataIn.readByte();
      }

      padding = paddingFor(length);
      if (padding > 0)
        dataIn.skip(padding);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    return returnValue;
  }

  /*
   * get a BIT value
   */
  public Object readBitValue() throws SQLException
  {
    byte value = 0;
    int length = 1;

    try
    {
      // One value byte then three skipped bytes, the layout writeParameters uses for BIT.
      value = dataIn.readByte();
      dataIn.skip(3);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    return new Byte(value);
  }

  /**
   * Midnight of the given 1-based month and day in the JVM's default time zone.
   */
  public long dateToMillis(short year, byte month, byte day)
  {
    return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
  }

  /*
   * get a DATE value
   */
  public Object readDateValue() throws SQLException
  {
    Date value = null;

    try
    {
      // Layout: unsigned 2-byte year, then month and day as single bytes, as writeDateValue sends
      // them.
      short year = (short) dataIn.readUnsignedShort();
      byte month = (byte) dataIn.readUnsignedByte();
      byte day = (byte) dataIn.readUnsignedByte();

      long millis = dateToMillis(year, month, day);
      value = new Date(millis);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    return value;
  }

  /**
   * Adds the zone's raw offset at that instant, ZONE_OFFSET alone without DST_OFFSET: 01:00 UTC in
   * a +02:00 zone gives 03:00.
   */
  public long toLocalMillis(long utcMillis)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(utcMillis);

    int offset = calendar.get(Calendar.ZONE_OFFSET);
    return utcMillis + offset;
  }

  /**
   * Reverse of toLocalMillis with the same raw offset: 03:00 local in a +02:00 zone gives 01:00
   * UTC.
   */
  public long toUtcMillis(long localMillis)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(localMillis);

    int offset = calendar.get(Calendar.ZONE_OFFSET);
    return localMillis - offset;
  }

  /**
   * Sends year, month (1 to 12) and day as seen in the JVM's default time zone, matching what
   * readDateValue reads.
   */
  private final void writeDateValue(long milli) throws OpenEdgeException
  {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(milli);

    short year = (short) calendar.get(Calendar.YEAR);
    byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
    byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);

    dataOut.writeShort(year);
    dataOut.write(month);
    dataOut.write(day);
  }

  /*
   * get a TIME value
   */
  public Object readTimeValue() throws SQLException
  {
    Time value = null;

    try
    {
      // The wire holds local milliseconds since midnight as an unsigned int; removing the zone
      // offset gives a Time on the epoch day.
      long wireMillis = dataIn.readUnsignedInt();
      long utcMillis = toUtcMillis(wireMillis);

      value = new Time(utcMillis);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    return value;
  }

  /*
   * get a TIMESTAMP value
   */
  public Object readTimestampValue() throws SQLException
  {
    DateTimeValue value = null;
    int nanos = 0;

    try
    {
      // Layout as writeParameters sends it: year, month, day, then milliseconds since midnight,
      // split here into fields, so 37815250 gives 10 h, 30 min, 15 s and 250000000 ns.
      short year = (short) dataIn.readUnsignedShort();
      byte month = (byte) dataIn.readUnsignedByte();
      byte day = (byte) dataIn.readUnsignedByte();
      long millis = dataIn.readUnsignedInt();
      int hours = (int) (millis / 1000L / 60L / 60L);
      int minutes = (int) (millis / 1000L / 60L % 60L);
      int seconds = (int) (millis / 1000L % 60L);
      nanos = (int) (millis % 1000L * 1000000L);

      // The month is turned back to 0-based for DateTimeValue.
      value = new DateTimeValue(year, month - 1, day, hours, minutes, seconds, nanos, null);
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }

    return value;
  }

  /*
   * send a commit message
   */
  public void commitTransaction() throws SQLException
  {
    try
    {
      // Message 11 carries only the connection id; the reply is a plain status.
      int len = 8;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(11);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());

      flushRequest();
      readStatus();

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  public void commitAndReset() throws SQLException
  {
    try
    {
      // Sends message 13, then message 12, the message rollback sends, as a second round trip;
      // each waits for its status.
      int len = 8;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(13);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());

      flushRequest();
      readStatus();

      // Version and flags are not set again: after readStatus the flags field is 0, since nonzero
      // flags would have thrown, and version holds the value from the reply header.
      setMessageType(12);
      allocateBuffer(len);
      setMessageLength(len);
      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());

      flushRequest();
      readStatus();

    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * send a rollback message
   */
  public void rollback() throws SQLException
  {
    try
    {
      // Message 12 with only the connection id; the reply is a plain status.
      int len = 8;
      allocateBuffer(len);

      setVersion((byte) 1);
      setFlags(0);
      setMessageType(12);
      setMessageLength(len);

      writeHeader();

      dataOut.write(connection.getImplConnection().getConnectionId());

      flushRequest();
      readStatus();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * get the server session id that every request of this connection carries
   */
  public long getId()
  {
    return connection.getImplConnection().getConnectionId();
  }

  /*
   * open the cursor of a prepared statement with the current parameters (message 2); only a
   * ClientStatement holds a prepared statement, so a plain protocol object refuses
   */
  public void sendParameters() throws SQLException
  {
    throw connection.errors.createError(OpenEdgeLocalMessages.INVALID_OPERATION);
  }

  /*
   * drop the rows and LOB locators kept for the cursor that was just closed, so that the next
   * open of the prepared statement starts with an empty block
   */
  public void releasePrepared()
  {
    cachedValues = null;
    rowBuffers = null;
    rowCountBatch = 0;
    currentBatch = 0;
    rowsLoaded = false;
    endOfData = false;
  }

  /*
   * send message 35 and discard replies until the reply to it arrives
   */
  public void skipToEnd() throws SQLException
  {
    try
    {
      // Another thread may be waiting for its reply on this link: the cancel is written without
      // draining input or touching the header fields that thread reads, and readHeader skips the
      // server's acknowledgement when it comes.
      cancelPending = true;
      // Header written by hand: version 1, three zero bytes, length 0, type 35, flags 0;
      // flushRequest then sets the length to the empty body's size, 0.
      frameOut.reset();
      dataOut.write((byte) 1);
      dataOut.write(0);
      dataOut.write(0);
      dataOut.write(0);
      dataOut.writeInt(0);
      dataOut.writeInt(35);
      dataOut.writeInt(0);

      flushRequest();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /*
   * read a reply header and throw if it reports an error
   */
  public void readStatus() throws SQLException
  {
    try
    {
      // Used for replies that carry only a header on success: commits, rollbacks and long-data
      // piece uploads.
      readHeader();
      serverError = getFlags();

      if (serverError != 0)
      {
        readErrorDetails();
        throw new SQLException(message, errorState, serverError);
      }
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  public void close() throws SQLException
  {
  }

  public void finishClose() throws SQLException
  {

  }

  public void cancel() throws SQLException
  {
  }

  /**
   * cancel does nothing in this class, so this has no effect unless a subclass overrides cancel.
   */
  public void closeStatement() throws SQLException
  {
    if (statement != null)
      cancel();
  }

  public void closeConnection() throws SQLException
  {
    connection.close();
  }

  /*
   * send the queued request to the server
   */
  public void flushRequest() throws SQLException
  {
    try
    {
      // Patches the header's length field with the frame size minus the 16-byte header, then
      // sends: a 40-byte frame gets length 24. Each request must start with a full header, since
      // offset 4 is overwritten.
      frameLength = frameOut.getPosition();
      frameOut.setPosition(4);
      dataOut.writeInt(frameLength - 16);
      dataOut.flush();
    }
    catch (OpenEdgeException exception)
    {
      throw connection.errors.createErrorFromException(exception);
    }
  }

  /**
   * Must be called before any execute or long-data upload, since those index this array.
   */
  public void setParameters(ColumnMeta[] parameters)
  {
    this.parameters = parameters;
  }

  public int getUpdateCount()
  {
    return rowsAffected;
  }

  public int getColumnCount()
  {
    return columnCount;
  }

  /**
   * Index is 0-based into the parameter description; valid only after readParameterDescriptions.
   */
  public int getPrecision(int column)
  {
    return precisions[column];
  }

  public int getScale(int column)
  {
    return scales[column];
  }

  public int getParameterNullable(int column)
  {
    return nullables[column];
  }

  public int getParameterType(int column)
  {
    return sqlTypes[column];
  }

  /**
   * Sent unchanged in each later fetch request.
   */
  public void setFetchSize(int fetchSize)
  {
    this.fetchSize = fetchSize;
  }
}
