/*
 * Holds one timestamp column value as raw bytes plus a separately supplied time zone offset in
 * hours and minutes, and decodes the value when a getter asks for it. The value arrives through
 * setBytes, setObject, populate or loadValue, which reads values[0]. Each value getter first
 * checks isNull, then either hands out the bytes or calls decodeDateTime. decodeDateTime reads the
 * date and time fields into a reused GMT Calendar, shifts them by tzHours and tzMinutes, and
 * builds a DateTimeValue; the text, Date and Time results are made from that. Only setBytes and
 * populate set the offset, so a value stored through loadValue or setObject is shifted by whatever
 * offset was stored last.
 */
package com.ellefen.jdbc.openedgebase;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimestampOffsetData extends ColumnValue{

   private static String footprint = "$Revision: #1 $";

   /**
    * Raw encoded value, of which only the first length bytes count; neither setBytes nor populate
    * copies the array, so it may be shared with the caller or with the populate source.
    */
   private byte[] data;

   /**
    * When false, the binary stream getters return the plain ByteArrayInputStream, with no
    * LobInputStream wrapper and no maxFieldSize limit.
    */
   private boolean wrapStreams = true;

   /**
    * Number of meaningful bytes in data; it can be less than data.length after setBytes, which is
    * why the byte getters copy only this many bytes.
    */
   private int length;

   /**
    * Hours added to the decoded time; only setBytes and populate assign it, together with
    * tzMinutes.
    */
   private int tzHours;

   private int tzMinutes;

   /**
    * Created on the first decode and reused afterwards by every getter of this object, so each
    * decode must clear it before setting fields.
    */
   private Calendar gmtCalendar = null;

   public TimestampOffsetData(){
      // Starts with type code 111, the same code that setBytes restores.
      super.sqlType = 111;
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
         // A non-null source of another class cannot supply the offset and bytes, so it is refused
         // with SQLState HY000.
         if (!(source instanceof TimestampOffsetData)) {
            throw new SQLException("It is a development-time error to call 'populate' with this BaseData object.", "HY000");
         }
         TimestampOffsetData src = (TimestampOffsetData)source;
         this.tzHours = src.tzHours;
         this.tzMinutes = src.tzMinutes;
         this.data = src.data;
         this.length = src.length;
      }

      // The type comes from the source, unlike TimestampWithZoneData, which always sets its own type.
      super.sqlType = source.sqlType;
   }

   @Override
   protected void loadValue() throws SQLException{
      // Only the array and its length are taken from values; the time zone fields keep whatever
      // setBytes or populate last stored.
      byte[] data = (byte[])super.values[0];
      if (data == null) super.isNull = true;
      else super.isNull = false;

      this.data = data;
      this.length = (data == null) ? 0 : data.length;
   }

   @Override
   public void setNull(int sqlType) throws SQLException{

      // Accepts only the type this object already holds; for example, with 111 stored,
      // setNull(110) throws.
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
   public void setBytes(byte[] data, int length, int tzHours, int tzMinutes) throws SQLException{
      // Forces the type back to 111 whatever it was, and stores the offset even when data is null,
      // so a later loadValue decodes with this offset.
      super.sqlType = 111;
      this.tzHours = tzHours;
      this.tzMinutes = tzMinutes;
      super.modified = false;
      super.values = null;
      if (data == null) {
         super.isNull = true;
         this.data = null;
         // A null array also resets length to 0.
         this.length = 0;
      } else {
         super.isNull = false;
         this.data = data;
         // length may be below data.length; the byte getters use only the first length bytes,
         // while decodeDateTime reads fixed positions up to index 10 and reads the fraction bytes
         // only when length exceeds 7.
         this.length = length;
      }
   }

   @Override
   public void setObject (int sqlType, Object value) throws SQLException{
      // The caller's sqlType is stored as given, a non-null value must be a byte[] or the cast
      // throws ClassCastException, and the offset fields keep their earlier values.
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

   /** The time zone hours (SerializedTempFileResultSet saves them with the bytes as the maximum length). */
   @Override
   public int getMaxLength() throws SQLException{
      return this.tzHours;
   }

   /** The time zone minutes (saved by SerializedTempFileResultSet as the scale). */
   @Override
   public int getScale() throws SQLException{
      return this.tzMinutes;
   }

   @Override
   public Object getObject() throws SQLException{
      // For a non-null value this returns a DateTimeValue, never a String.
      if (isNull) return null;
      return decodeDateTime();
   }

   @Override
   public byte[] getBytesCopy() throws SQLException{
      if( isNull ) { return null; }
      // Always a fresh array of exactly length bytes, so changes the caller makes never reach
      // data.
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
         // A maxFieldSize of -1 means no limit; otherwise, for example, an 11-byte value with
         // maxFieldSize 8 yields its first 8 bytes.
         if (maxFieldSize != -1) {
           if (retData.length > maxFieldSize) {
              byte[] newData = new byte[maxFieldSize];
              System.arraycopy(retData, 0, newData, 0, maxFieldSize);
              retData = newData;
           }
         }
         return retData;
      }catch(Exception t){
            // SQLExceptions pass through unchanged; any other failure, such as an index error from
            // a too-short array, becomes error 6024 from errFactory.
            if( t instanceof SQLException )
               throw (SQLException)t;
            throw errFactory.createError(6024);
      }
   }

    @Override
    public String getString () throws SQLException{
        if( isNull ) { return null; }
        // The text comes from DateTimeValue.toString, and any runtime failure here reaches the
        // caller as it is rather than through an ErrorFactory.
        return decodeDateTime().toString();
    }

    @Override
    public String getTruncatedString (int maxFieldSize, ErrorFactory errFactory) throws SQLException{
        if( isNull ) { return null; }
        try{
           String str = decodeDateTime().toString();
           // The limit counts chars, and -1 leaves the text whole.
           if( maxFieldSize != -1  && str.length() > maxFieldSize ){
              str = str.substring(0, maxFieldSize);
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
            // Get DATE portion
            DateTimeValue dtv = decodeDateTime();
            // The legacy Date constructor takes the year less 1900 and a 0-based month, as
            // decodeDateTime reads it straight from Calendar.
            return new java.sql.Date(dtv.getLegacyYear(), dtv.getMonth(), dtv.getDayOfMonth());
        }catch(Exception t){
            if( t instanceof SQLException )
               throw (SQLException)t;
            throw errFactory.createError(6024);
        }
    }

    @Override
    public java.sql.Date getDateInCalendar (int maxFieldSize, Calendar cal, ErrorFactory errFactory) throws SQLException{
        if( isNull ) { return null; }
        try{
          // The offset is already applied while decoding, before convertToCalendar receives the
          // Date built by getDate.
          return convertToCalendar (getDate(maxFieldSize, errFactory), cal, false);
        }catch(Exception t){
           if( t instanceof SQLException )
              throw (SQLException)t;
           throw errFactory.createError(6024);
        }
    }
    @Override
    public java.sql.Time getTime (int maxFieldSize, ErrorFactory errFactory) throws SQLException{
        if( isNull ) { return null; }
        try{
            // Get TIME portion
            DateTimeValue dtv = decodeDateTime();
            // Only hour, minute and second go into the Time, so the fraction is dropped.
            return new java.sql.Time(dtv.getHour(), dtv.getMinute(), dtv.getSecond());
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
           return decodeDateTime();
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
          return decodeDateTime();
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
            // The stream reads a fresh copy, so reading it never touches data, and contentLen
            // equals the copy's length.
            InputStream is = new java.io.ByteArrayInputStream (getBytesCopy());
            int contentLen = this.length;
            // Wrapping, and with it the maxFieldSize limit, happens only when wrapStreams is true;
            // otherwise the bare ByteArrayInputStream is returned.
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
            InputStream is = new java.io.ByteArrayInputStream (getBytesCopy());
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
     * Needs a non-null data array of at least 7 bytes, and at least 11 bytes when length exceeds
     * 7; every caller checks isNull first. The result holds the stored fields plus the offset,
     * with the month 0-based as Calendar gives it.
     */
    private final DateTimeValue decodeDateTime()
    {
        boolean trace = false;

        byte[] rawDateVector = this.data;

        // Century and year bytes are stored offset by 100, time bytes offset by 1
        int year = 100 * ( ((rawDateVector[0]>=0 ? rawDateVector[0] : 256+rawDateVector[0])) - 100 )
                + (rawDateVector[1]>=0 ? rawDateVector[1] : 256+rawDateVector[1]) - 100;
        // Year example: bytes 110 and 107 give 100*(110-100)+107-100 = 1007, and a first byte
        // below 100 gives a negative year, so 95 and 150 give -500+50 = -450. The month byte is
        // 1-based and is read signed.
        byte month = rawDateVector[2];
        byte day = rawDateVector[3];
        // The hour, minute and second bytes are read signed and lowered by 1, so a stored 1 means
        // 0.
        int hour   = rawDateVector[4] - 1;
        int minute = rawDateVector[5] - 1;
        int second = rawDateVector[6] - 1;
        int fraction = 0;
        // Bytes 7 to 10 form a big-endian 32-bit fraction, each byte taken unsigned; with 7 or
        // fewer bytes the fraction stays 0.
        if( this.length > 7 )
        {
            fraction = ((rawDateVector[7] >= 0  ? rawDateVector[7] : 256+rawDateVector[7])) << 24 ;
            fraction += ((rawDateVector[8] >= 0  ? rawDateVector[8] : 256+rawDateVector[8])) << 16 ;
            fraction += ((rawDateVector[9] >= 0  ? rawDateVector[9] : 256+rawDateVector[9])) << 8 ;
            fraction += ((rawDateVector[10] >= 0  ? rawDateVector[10] : 256+rawDateVector[10])) ;
        }

        if (gmtCalendar == null)
            gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // clear() wipes fields left by an earlier decode, ERA included; without it, a BC era from
        // a previous value would carry into the next one.
        gmtCalendar.clear();
        // Calendar takes a positive year plus the BC era, so -450 is set as year 450 in era BC;
        // the month is lowered by 1 for Calendar's 0-based months.
        if( year < 0 ) {
            gmtCalendar.set(Calendar.ERA, GregorianCalendar.BC);
            gmtCalendar.set(-year, month - 1, day, hour, minute, second);
         } else {
           gmtCalendar.set(year, month - 1, day, hour, minute, second);
         }

        if( trace ) System.out.println("Before");
        if( trace ) System.out.println(gmtCalendar.getTime().toString());
        if( trace ) System.out.println("Calendar.getYear=" + gmtCalendar.get(Calendar.YEAR));
        if( trace ) System.out.println("Calendar.getMonth=" + gmtCalendar.get(Calendar.MONTH));
        if( trace ) System.out.println("Calendar.getDay=" + gmtCalendar.get(Calendar.DAY_OF_MONTH));
        if( trace ) System.out.println("Calendar.getHour=" + gmtCalendar.get(Calendar.HOUR_OF_DAY));
        if( trace ) System.out.println("Calendar.getMinute=" + gmtCalendar.get(Calendar.MINUTE));
        if( trace ) System.out.println("Calendar.getSecond=" + gmtCalendar.get(Calendar.SECOND));

        if( trace ) System.out.println("Applying TZ adjustment: tzHours=" + this.tzHours + ",tzMinutes=" + this.tzMinutes);
        // The offset is added after the fields are set, and add rolls over into day, month and
        // year, so 23:30 plus 1 hour gives 00:30 of the next day, and negative offsets subtract.
        gmtCalendar.add(Calendar.HOUR, this.tzHours);
        gmtCalendar.add(Calendar.MINUTE, this.tzMinutes);

        if( trace ) System.out.println("After");
        if( trace ) System.out.println(gmtCalendar.getTime().toString());
        if( trace ) System.out.println("Calendar.getYear=" + gmtCalendar.get(Calendar.YEAR));
        if( trace ) System.out.println("Calendar.getMonth=" + gmtCalendar.get(Calendar.MONTH));
        if( trace ) System.out.println("Calendar.getDay=" + gmtCalendar.get(Calendar.DAY_OF_MONTH));
        if( trace ) System.out.println("Calendar.getHour=" + gmtCalendar.get(Calendar.HOUR_OF_DAY));
        if( trace ) System.out.println("Calendar.getMinute=" + gmtCalendar.get(Calendar.MINUTE));
        if( trace ) System.out.println("Calendar.getSecond=" + gmtCalendar.get(Calendar.SECOND));

        // A BC year is passed as 1 - year (1 BC is year 0), the way GregorianCalendar reads it.
        return new DateTimeValue(
                    gmtCalendar.get(Calendar.ERA) == GregorianCalendar.BC ? 1 - gmtCalendar.get(Calendar.YEAR) : gmtCalendar.get(Calendar.YEAR),
                    gmtCalendar.get(Calendar.MONTH),
                    gmtCalendar.get(Calendar.DAY_OF_MONTH),
                    gmtCalendar.get(Calendar.HOUR_OF_DAY),
                    gmtCalendar.get(Calendar.MINUTE),
                    gmtCalendar.get(Calendar.SECOND),
                    fraction,
                    null);
    }
}
