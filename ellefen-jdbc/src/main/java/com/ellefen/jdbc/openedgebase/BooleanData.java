/*
 * Holds a boolean column value and returns it as a Boolean, a primitive number, a BigDecimal or
 * text. setBoolean, setString, setObject, setNull, populate and loadFromObject set value and the
 * inherited null flag; when the flag is set the object getters return null, getBoolean returns
 * false and the numeric getters return 0, and otherwise true maps to 1 and false to 0.
 */
package com.ellefen.jdbc.openedgebase;

import java.math.BigDecimal;
import java.sql.SQLException;

public class BooleanData extends ColumnValue
{	
	private static String footprint = "$Revision: #1 $";
    private boolean value; // value of the data

	public BooleanData()
	{
	    sqlType = 9;
	}

    /**
     * After super.populate runs, the inherited null flag decides whether a value is taken, and the
     * type is forced back to 9 whatever the source's type was.
     */
    public void populate(ColumnValue source) throws SQLException
    {
        super.populate(source);
  		if (!isNull)
        { 					
		 	if(source instanceof BooleanData)  // no need to compute these values again....
		   	    value = ((BooleanData)source).value;
    	 	else				// convert from the other type
	 	        value = source.getBoolean(context.exceptions);
		}
  		sqlType = 9;
    }

    protected void loadFromObject()
      throws SQLException
    {
	    // A non-Boolean element fails with ClassCastException; a null one marks SQL null but
	    // leaves the old value in place, hidden by the flag.
	    Boolean boxed = (Boolean)(objectValue[0]);
	    if (boxed == null) 
			isNull = true;     	// null
	    else 
	    {
			isNull = false;
			value = boxed.booleanValue();
		}
    }
		
	
	public void setBoolean(boolean b) throws SQLException
	{
		
 		value = b;
		sqlType = 9;
		isNull = false;		// neither sql or java null
		needsConversion = false;  // no conversion must be done
		objectValue = null;  // object version of the data
	}
    
	
	/**
	 * Trims blanks and ignores case for the words, so " TRUE " or "1" gives true and "false" or
	 * "0" gives false; any other text clears the null flag but leaves value as it was.
	 */
	public void setString(String s) throws SQLException  
	{
		sqlType = 9;
		needsConversion = false;	// no argument conversions
		objectValue = null;		// object version of the data

        // if string is null, capture this fact
        if (s == null)
        {
            isNull = true;
            return;
        }
    	isNull = false;
		s = s.trim();
		sqlType = 9;
		needsConversion = false;	// no argument conversions
		objectValue = null;		// object version of the data

	    if (s.equalsIgnoreCase("true") || s.equals("1")) 
	    	value = true;
	    else if (s.equalsIgnoreCase("false") || s.equals("0")) 
	    	value = false;
	}
		
	
	/**
	 * The type argument is not stored; the type is always reset to 9, and a non-Boolean value
	 * fails with ClassCastException.
	 */
	public void setObject(int type, Object data) throws SQLException
	{
		if(data == null)
		{
			isNull = true;     // sql null
		}
 		else
		{
		  	value = ((Boolean)data).booleanValue();
			isNull = false;
		}

		sqlType = 9;
		needsConversion = false;		// no argument conversion must be done
		objectValue = null;		// no object version of the data
	}
	
				
	public void setNull(int type) throws SQLException
	{
		if(sqlType != type)
			throw new SQLException("It is a development-time error to specify this type to 'setNull' on this BaseData object.", "HY000");
		    
		isNull = true;
		sqlType = type;
		needsConversion = false;
		objectValue = null;
	}
			
    public Object getObject() throws SQLException
	{	
		if (isNull)
            return null;  // sql null
        return new Boolean(value);
	}
	
	public BigDecimal getBigDecimal(ErrorFactory errors) throws SQLException
	{
		if (isNull) return null;
		if (value) return new BigDecimal(1);
		return new BigDecimal(0);
	}


    public boolean getBoolean(ErrorFactory errors) throws SQLException
	{
	    if (isNull) return false;
		return value; 	
	} 
	
	public byte getByte(ErrorFactory errors) throws SQLException
	{
 		if (isNull) return 0;
 		if (value)  return 1;
 		return 0;
 	}
 	
	public short getShort(ErrorFactory errors) throws SQLException 
	{ 
	    if (isNull) return 0;
		if (value)  return 1;
 	    return 0; 
	}
    
    public int getInt(ErrorFactory errors) throws SQLException
    {
        if (isNull) return 0;
        
	    if (value)  return 1;
	    return 0;
    }
	
	public long getLong(ErrorFactory errors) throws SQLException 
	{
	    if (isNull) return 0;
		if (value)  return 1L;
 	    return 0L; 
	}

	public float getFloat(ErrorFactory errors) throws SQLException
	{
	    if (isNull) return 0;
		if (value)  return 1F;
 	    return 0F; 
	}

	public double getDouble(ErrorFactory errors) throws SQLException
	{		
    	if (isNull) return 0;
		if (value)  return 1D;
 	    return 0D; 
	}
	

    public String getString(int max, ErrorFactory errors) throws SQLException
    {
	    if (isNull)  return null;
 		// Gives "true" or "false"; max is not applied.
 		return String.valueOf(value);
	}	
	
}
