/*
 * Holds one timestamp-with-zone column value as raw bytes that also carry the zone offset, and
 * turns it into text or a DateTimeValue when a getter asks. Values arrive through setBytes,
 * setObject, populate or loadValue. setBytes and populate also set scale, the number of fraction
 * digits in the text form, and returnDateTime, which decides what getObject returns. The value
 * getters check isNull, then either hand out the bytes or call formatValue, which decodes the
 * fields into a reused GMT Calendar, shifts them by the stored offset and builds a DateTimeValue
 * or a fixed-layout string. The string, character-stream and ascii-stream getters ask for text,
 * while the Date, Time and DateTime getters ask for a DateTimeValue whatever returnDateTime says.
 */
package com.ellefen.jdbc.openedgebase;

import java.io.InputStream;
import java.io.Reader;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimestampWithZoneData extends ColumnValue{

    private static String footprint = "$Revision: #1 $";

    /**
     * Raw encoded value; the byte getters use only the first length bytes, while formatValue reads
     * fixed positions 0 to 12.
     */
    private byte[] data;

    /**
     * Controls wrapping of the binary and character streams only; the ascii streams are wrapped in
     * every case.
     */
    private boolean wrapStreams = true;

    private int length;

    /**
     * Number of fraction digits in the text form; it indexes FRACTION_DIVISORS, so it must lie in
     * 0 to 9 whenever text is produced, or an ArrayIndexOutOfBoundsException follows.
     */
    private int scale;

    /**
     * Set only by setBytes and populate, and read by getObject to choose its result type.
     */
    private boolean returnDateTime;

    /**
     * Created on the first decode and reused by every later one, so formatValue must clear it
     * before setting fields.
     */
    private Calendar gmtCalendar = null;

    /**
     * Entry n is 10 to the power 9 minus n, so dividing a nine-digit fraction by
     * FRACTION_DIVISORS[scale] keeps its leading scale digits: 123456789 with scale 3 gives 123.
     */
    static int[] FRACTION_DIVISORS = {1000000000, 100000000, 10000000, 1000000, 100000, 10000, 1000, 100, 10, 1};

    public TimestampWithZoneData(){
       // Starts with type code 110, the code that setBytes and populate also set.
       super.sqlType = 110;
    }

    @Override
    public void setWrapStreams(boolean wrapStreams){
       this.wrapStreams = wrapStreams;
    }

    @Override
    public void populate(ColumnValue source) throws SQLException{
      // The base class copy runs first, and the isNull test below reads the flag as it stands
      // after that call.
      super.populate(source);

      if (!super.isNull) {
         // A non-null source of another class lacks scale and returnDateTime, so it is refused
         // with SQLState HY000.
         if (!(source instanceof TimestampWithZoneData)) {
            throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
         }
         TimestampWithZoneData src = (TimestampWithZoneData)source;
         this.scale = src.scale;
         this.returnDateTime = src.returnDateTime;
         this.data = src.data;
         this.length = src.length;
      }

      // populate always ends with type 110, even when the source held another type or was null,
      // unlike setObject, which keeps the caller's type.
      super.sqlType = 110;
   }

   @Override
   protected void loadValue() throws SQLException{
      // Only the array and its length come from values[0]; scale and returnDateTime keep their
      // last setting, while the offset travels inside the bytes.
      byte[] data = (byte[])super.values[0];
      if (data == null) super.isNull = true;
      else super.isNull = false;

      this.data = data;
      this.length = (data == null) ? 0 : data.length;
   }

   @Override
   public void setNull(int sqlType) throws SQLException{

      // Accepts only the type this object already holds; any other type throws with SQLState
      // HY000.
      if (super.sqlType != sqlType) {
         throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
      }

      super.isNull = true;
      super.sqlType = sqlType;
      this.data = null;
      super.modified = false;
      super.values = null;
   }

   @Override
   public void setBytes(byte[] data, int length, int scale, boolean returnDateTime) throws SQLException{
      // Forces the type to 110 and stores scale and returnDateTime even for a null array.
      super.sqlType = 110;
      this.scale = scale;
      this.returnDateTime = returnDateTime;
      super.modified = false;
      super.values = null;
      if (data == null) {
         super.isNull = true;
         this.data = null;
         this.length = 0;
      } else {
         super.isNull = false;
         this.data = data;
         // length may be smaller than data.length; the byte getters honour it, while formatValue
         // reads positions 0 to 12 regardless.
         this.length = length;
      }
   }

   @Override
   public void setObject (int sqlType, Object value) throws SQLException{
      // The caller's sqlType is kept, and a non-null value must be a byte[] or the cast throws
      // ClassCastException; scale and returnDateTime are left unchanged.
      super.sqlType = sqlType;
      super.modified = false;
      super.values = null;
      if (value == null) {
         super.isNull = true;
         this.data = null;
      } else {
         super.isNull = false;
         this.data = (byte[])value;
         this.length = this.data.length;
      }
   }

    @Override
    public int getScale() throws SQLException{
       return this.scale;
    }

    @Override
    public void setScale(int scale) throws SQLException{
       // Changes the digit count of later text results without touching the bytes, so it must stay
       // within 0 to 9.
       this.scale = scale;
    }

    /**
     * The number of fraction digits in the text form (kept as the scale); SerializedTempFileResultSet
     * saves it with the bytes as the precision.
     */
    @Override
    public int getPrecision() throws SQLException{
       return this.scale;
    }

    /** Whether getObject gives a DateTimeValue (true) or the text form (false). */
    @Override
    public boolean isSigned() throws SQLException{
       return this.returnDateTime;
    }

    @Override
    public Object getObject() throws SQLException{
       if (isNull) return null;

       // Gives a DateTimeValue when returnDateTime is true and the String form otherwise, so
       // callers must handle either type.
       return formatValue (null, returnDateTime);
    }

    @Override
    public InputStream getAsciiStream (int maxFieldSize, BaseConnection conn, ErrorFactory errFactory)throws SQLException{

        if( isNull ){ return null; }
        try{
            int textLength;

            // The text is produced with no calendar, and its length in chars becomes the wrapper's
            // content length.
            String str = (String)formatValue(null, false);

            InputStream is = com.ellefen.openedgeutil.StreamUtil.toStream(str);
            textLength = str.length();

            // This stream is wrapped in LobInputStream whatever wrapStreams says, with
            // maxFieldSize as its limit unless that is -1.
            if( is != null )
            {
                if( !( is instanceof LobInputStream  ) )
                    is = new LobInputStream(is, textLength, conn, errFactory);
                if( maxFieldSize != -1 )
                    ((LobInputStream)is).limit = maxFieldSize;
            }

            return is;

        }catch(Exception t){
            if( t instanceof SQLException )
                throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public InputStream getAsciiStreamWithFlag (int maxFieldSize, BaseConnection conn, ErrorFactory errFactory, boolean isProcedure)throws SQLException{

        if( isNull ){ return null; }
        try{
            int textLength;

            // Builds the stream exactly as getAsciiStream does.
            String str = (String)formatValue(null, false);

            InputStream is = com.ellefen.openedgeutil.StreamUtil.toStream(str);
            textLength = str.length();

            if( is != null )
            {
                if( !( is instanceof LobInputStream  ) )
                    is = new LobInputStream(is, textLength, conn, errFactory);
                if( maxFieldSize != -1 )
                    ((LobInputStream)is).limit = maxFieldSize;
            }

            return is;

        }catch(Exception t){
            if( t instanceof SQLException )
                throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public byte[] getBytesCopy() throws SQLException{
        if( isNull ) { return null; }
        // Always a fresh array of exactly length bytes, independent of data.
        byte[] retData = new byte[this.length];
        System.arraycopy(this.data, 0, retData, 0, this.length);
        return retData;
    }

    @Override
    public byte[] getBytes(int maxFieldSize, com.ellefen.openedgeutil.Transliterator converter, ErrorFactory errFactory) throws SQLException{
       if( isNull ) { return null; }
       try{
           byte[] retData;
           // When length covers the whole array, the stored array itself is returned without
           // copying, so a caller writing into it changes this value.
           if (this.length == this.data.length) {
               retData = this.data;
           } else {
               retData = new byte[this.length];
               System.arraycopy(this.data, 0, retData, 0, this.length);
           }
           // A maxFieldSize of -1 means no limit; for example, a 13-byte value with maxFieldSize
           // 10 comes back as its first 10 bytes.
           if( maxFieldSize != -1 && retData.length > maxFieldSize ) {
            // Allocate byte array with maxLength and System.arrayCopy it so that length is reflected in byte length.
            byte[] newData = new byte[maxFieldSize];
               System.arraycopy(retData, 0, newData, 0, maxFieldSize);
               retData = newData;
           }
           return retData;
       }catch(Exception t){
           // SQLExceptions pass through unchanged; any other failure, such as an index error from
           // a short array or a bad scale, becomes error 6024 from errFactory.
           if( t instanceof SQLException )
               throw (SQLException)t;
           throw errFactory.createError(6024);
       }
    }

    @Override
    public Reader getCharacterStream (int maxFieldSize, BaseConnection conn, ErrorFactory errFactory)throws SQLException{
        if( isNull ){ return null; }
        try{
            int textLength;
            // The reader reads the same text that getString returns.
            String str = (String)formatValue(null, false);
            Reader reader = new java.io.StringReader(str);
            textLength = str.length();
            // Wrapping happens only when wrapStreams is true, and the reader's limit is half of
            // maxFieldSize, so 100 becomes 50, while the ascii stream uses maxFieldSize unchanged.
            if( reader != null  && this.wrapStreams )
            {
                if( !( reader instanceof LengthTrackingReader  ) )
                    reader = new LengthTrackingReader(reader, textLength, conn, errFactory);
                if( maxFieldSize != -1 )
                    ((LengthTrackingReader)reader).limit = maxFieldSize / 2;
            }
            return reader;
        }catch(Exception t){
            if( t instanceof SQLException )
               throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public Reader getCharacterStreamWithFlag (int maxFieldSize, BaseConnection conn, ErrorFactory errFactory, boolean isProcedure)throws SQLException{
        if( isNull ){ return null; }
        try{
           int textLength;
           // Builds the reader exactly as getCharacterStream does.
           String str = (String)formatValue(null, false);
           Reader reader = new java.io.StringReader(str);
           textLength = str.length();
           if( reader != null  && this.wrapStreams )
           {
               if( !( reader instanceof LengthTrackingReader  ) )
                   reader = new LengthTrackingReader(reader, textLength, conn, errFactory);
               if( maxFieldSize != -1 )
                   ((LengthTrackingReader)reader).limit = maxFieldSize / 2;
           }

           return reader;

        }catch(Exception t){
           if( t instanceof SQLException )
               throw (SQLException)t;
           throw errFactory.createError(6024);
        }
    }

    @Override
    public String getString () throws SQLException{
        if( isNull ){ return null; }
        // Always returns text, whatever returnDateTime says, and runtime failures here reach the
        // caller as they are rather than through an ErrorFactory.
        return (String)formatValue(null, false);
    }

    @Override
    public String getTruncatedString(int maxLength, ErrorFactory errFactory)throws SQLException{
        if( isNull ){ return null; }
        try{
            String str = (String)formatValue(null, false);
            // A maxLength of -1 leaves the text whole; otherwise the text is cut to maxLength
            // chars, and because the zone offset comes last it is the first part lost.
            if( maxLength != -1  && str.length() > maxLength ){
               str = str.substring(0, maxLength);
            }
            return str;
        }catch(Exception t){
            if( t instanceof SQLException )
               throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public java.sql.Date getDate (int maxFieldSize, ErrorFactory errFactory) throws SQLException{
        if( isNull ) { return null; }
        try{
           // Asks formatValue for a DateTimeValue directly, so the result does not depend on
           // returnDateTime, and the offset from bytes 11 and 12 is already applied.
           DateTimeValue dtv = (DateTimeValue)formatValue(null, true);
           return new java.sql.Date(dtv.getLegacyYear(), dtv.getMonth(), dtv.getDayOfMonth());
        }catch(Exception t){
           if( t instanceof SQLException )
              throw (SQLException)t;
           throw errFactory.createError(6024);
        }
    }

    @Override
    public java.sql.Date getDateInCalendar (int maxFieldSize, Calendar cal, ErrorFactory errFactory)throws SQLException{
        if( isNull ) { return null; }
        try{
           // The Date is built first and then passed to convertToCalendar together with cal.
           return convertToCalendar(getDate(maxFieldSize, errFactory), cal, false);
        }catch(Exception t){
           if( t instanceof SQLException )
              throw (SQLException)t;
           throw errFactory.createError(6024);
        }
    }

    @Override
    public java.sql.Time getTime (int maxFieldSize, ErrorFactory errFactory)throws SQLException{
        if( isNull ) { return null; }
        try{
            DateTimeValue dtv = (DateTimeValue)formatValue(null, true);
            // Only hour, minute and second reach the Time, so the fraction is dropped.
            return new Time(dtv.getHour(), dtv.getMinute(), dtv.getSecond());
        }catch(Exception t){
            if( t instanceof SQLException )
               throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public java.sql.Time getTimeInCalendar (int maxFieldSize, Calendar cal, ErrorFactory errFactory) throws SQLException{
        if( isNull ) { return null; }
        try{
           return convertToCalendar(getTime(maxFieldSize, errFactory), cal, false);
        }catch(Exception t){
           if( t instanceof SQLException )
              throw (SQLException)t;
           throw errFactory.createError(6024);
        }
    }

    @Override
    public DateTimeValue getDateTime(int maxFieldSize, ErrorFactory errFactory) throws SQLException{
        if( isNull ) { return null; }
        try{
            // The calendar argument to formatValue is null here, so the DateTimeValue is built
            // with a null calendar.
            return (DateTimeValue)formatValue(null, true);
        }catch(Exception t){
            if( t instanceof SQLException )
               throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public DateTimeValue getDateTimeInCalendar(int maxFieldSize, Calendar cal, ErrorFactory errFactory) throws SQLException{
       if( isNull ) { return null; }
       try{
           return (DateTimeValue)formatValue(null, true);
       }catch(Exception t){
           if( t instanceof SQLException )
               throw (SQLException)t;
           throw errFactory.createError(6024);
       }
    }

    @Override
    public InputStream getBinaryStream (int maxFieldSize, BaseConnection conn, ErrorFactory errFactory) throws SQLException{
       if( isNull ){ return null; }
       try{
           // The stream reads a fresh copy of the first length bytes, so reading it never touches
           // data.
           InputStream is = new java.io.ByteArrayInputStream(getBytesCopy());
           int contentLen = this.length;
           // The stream is wrapped and limited only when wrapStreams is true; otherwise the bare
           // ByteArrayInputStream is returned.
           if( is != null  && this.wrapStreams )
           {
               if( !( is instanceof LobInputStream  ) )
                   is = new LobInputStream(is, contentLen, conn, errFactory);
               if( maxFieldSize != -1 )
                   ((LobInputStream)is).limit = maxFieldSize;
           }
           return is;
       }catch(Exception t){
           if( t instanceof SQLException )
               throw (SQLException)t;
           throw errFactory.createError(6024);
       }
    }

    @Override
    public InputStream getBinaryStreamWithFlag (int maxFieldSize, BaseConnection conn, ErrorFactory errFactory, boolean isProcedure) throws SQLException{
       if( isNull ){ return null; }
       try{
           // Builds the stream exactly as getBinaryStream does.
           InputStream is = new java.io.ByteArrayInputStream(getBytesCopy());
           int contentLen = this.length;
           if( is != null  && this.wrapStreams )
           {
               if( !( is instanceof LobInputStream  ) )
                   is = new LobInputStream(is, contentLen, conn, errFactory);
               if( maxFieldSize != -1 )
                   ((LobInputStream)is).limit = maxFieldSize;
           }
           return is;
       }catch(Exception t){
           if( t instanceof SQLException )
               throw (SQLException)t;
           throw errFactory.createError(6024);
       }
    }

    /**
     * Needs data of at least 13 bytes, and startIdx is 0, so all positions are absolute. The
     * calendar argument goes only into the DateTimeValue, the text branch needs scale within 0 to
     * 9, and both branches read the Calendar after the offset is added.
     */
    private final Object formatValue(Calendar calendar, boolean returnDateTime)
   {
      int startIdx = 0;

      byte[] rawDateVector = this.data;
      // Century and year bytes are stored offset by 100, time bytes offset by 1
      int year = 100 * ( ((rawDateVector[startIdx + 0]>=0 ? rawDateVector[startIdx + 0] : 256+rawDateVector[startIdx + 0])) - 100 )
            + (rawDateVector[startIdx + 1]>=0 ? rawDateVector[startIdx + 1] : 256+rawDateVector[startIdx + 1]) - 100;
      // Year example: bytes 110 and 107 give 100*(110-100)+107-100 = 1007, and 95 and 150 give
      // -500+50 = -450. The month byte is 1-based and is read signed.
      byte month = rawDateVector[startIdx + 2];
      byte day = rawDateVector[startIdx + 3];
      // The hour, minute and second bytes are read signed and lowered by 1, so a stored 1 means 0.
      int hour   = rawDateVector[startIdx + 4] - 1;
      int minute = rawDateVector[startIdx + 5] - 1;
      int second = rawDateVector[startIdx + 6] - 1;

      if (this.gmtCalendar == null)
         this.gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

      // clear() wipes fields left by an earlier decode, ERA included; without it, a BC era from a
      // previous value would carry into the next one.
      this.gmtCalendar.clear();
      // Calendar takes a positive year plus the BC era, so -450 is set as year 450 in era BC, and
      // the month is lowered by 1 for Calendar's 0-based months.
      if( year < 0 ) {
        this.gmtCalendar.set(Calendar.ERA, GregorianCalendar.BC);
        this.gmtCalendar.set(-year, month - 1, day, hour, minute, second);
      } else {
        this.gmtCalendar.set(year, month - 1, day, hour, minute, second);
      }

      // Timezone offset is stored as hours + 20 and minutes + 60
      int tzHours = rawDateVector[startIdx + 11] - 20;
      // For example, bytes 15 and 30 give an offset of -5 hours and -30 minutes.
      int tzMinutes = rawDateVector[startIdx + 12] - 60;

      // Adding after the fields are set rolls over into day, month and year, so 23:30 plus 1 hour
      // is 00:30 the next day; the text then shows the shifted fields next to this same offset.
      this.gmtCalendar.add(Calendar.HOUR, tzHours);
      this.gmtCalendar.add(Calendar.MINUTE, tzMinutes);

      // Bytes 7 to 10 form a big-endian 32-bit fraction, each byte taken unsigned, and they are
      // read for every value.
      int fraction = ((rawDateVector[startIdx + 7] >= 0 ? rawDateVector[startIdx + 7]: 256+rawDateVector[startIdx + 7])) << 24;
      fraction += ((rawDateVector[startIdx + 8] >= 0 ? rawDateVector[startIdx + 8]: 256+rawDateVector[startIdx + 8])) << 16;
      fraction += ((rawDateVector[startIdx + 9] >= 0 ? rawDateVector[startIdx + 9]: 256+rawDateVector[startIdx + 9])) << 8;
      fraction += ((rawDateVector[startIdx + 10] >= 0 ? rawDateVector[startIdx + 10]: 256+rawDateVector[startIdx + 10]));

      if (returnDateTime) {
         // A BC year is passed as 1 - year (1 BC is year 0), the way GregorianCalendar reads it.
         return new DateTimeValue(
                                 this.gmtCalendar.get(Calendar.ERA) == GregorianCalendar.BC ? 1 - this.gmtCalendar.get(Calendar.YEAR) : this.gmtCalendar.get(Calendar.YEAR),
                                 this.gmtCalendar.get(Calendar.MONTH),
                                 this.gmtCalendar.get(Calendar.DAY_OF_MONTH),
                                 this.gmtCalendar.get(Calendar.HOUR_OF_DAY),
                                 this.gmtCalendar.get(Calendar.MINUTE),
                                 this.gmtCalendar.get(Calendar.SECOND),
                                 fraction,
                                 calendar);
      } else {
         // With scale 0 the divisor 1000000000 reduces any fraction below it to 0, and with scale
         // 9 the divisor 1 keeps the fraction whole.
         int divisor = FRACTION_DIVISORS[this.scale];

         if (fraction != 0)
            fraction = fraction / divisor;

         // At the widths passed below, 27 chars hold the layout: a 4-digit year, five 2-digit
         // parts, separators, the '.', a space, an offset sign and two 2-digit offset parts. scale
         // adds the fraction digits, and a leading minus adds one more, so scale 3 gives 30.
         char[] dateChars = new char[27 + scale + (year<0?1:0)];
         int offset = 0;
         // The minus follows the raw decoded year, while the digits come from the Calendar's YEAR,
         // which is positive in the BC era.
         if( year < 0 ) dateChars[offset++] = '-';

         // appendDigits returns the count it wrote, which advances offset; the widths given here
         // match the array size above.
         offset += appendDigits(dateChars, offset, this.gmtCalendar.get(Calendar.YEAR), 4);

         dateChars[offset++] = '-';
         // Calendar months are 0-based, so 1 is added back for the text.
         offset += appendDigits(dateChars, offset, this.gmtCalendar.get(Calendar.MONTH)+1, 2);

         dateChars[offset++] = '-';
         offset += appendDigits(dateChars, offset, this.gmtCalendar.get(Calendar.DAY_OF_MONTH), 2);

         dateChars[offset++] = ' ';
         offset += appendDigits(dateChars, offset, this.gmtCalendar.get(Calendar.HOUR_OF_DAY), 2);

         dateChars[offset++] = ':';
         offset += appendDigits(dateChars, offset, this.gmtCalendar.get(Calendar.MINUTE), 2);

         dateChars[offset++] = ':';
         offset += appendDigits(dateChars, offset, this.gmtCalendar.get(Calendar.SECOND), 2);

         dateChars[offset++] = '.';
         // The width is scale, matching the division by FRACTION_DIVISORS[scale] above.
         offset += appendDigits(dateChars, offset, fraction, this.scale);

         dateChars[offset++] = ' ';

         // The sign comes from the hour part only: -5 gives '-' then 5, +5 gives '+', and 0 writes
         // no sign, which leaves one slot of the array unused.
         if (tzHours<0) {
            dateChars[offset++] = '-';
            tzHours = Math.abs(tzHours);
         } else if (tzHours>0)
            dateChars[offset++] = '+';
         offset += appendDigits(dateChars, offset, tzHours, 2);

         dateChars[offset++] = ':';
         // Minutes are written as their absolute value, so -30 writes 30.
         offset += appendDigits(dateChars, offset, Math.abs(tzMinutes), 2);
         // Only the filled part becomes the String, which drops any slot left empty when no sign
         // was written.
         return new String(dateChars, 0, offset);
      }
   }
}
