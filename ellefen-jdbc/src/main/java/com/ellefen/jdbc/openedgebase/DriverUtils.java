/*
 * Holds the factory that every connection build goes through and creates connections by driver
 * name. The name is cut from the driver's toString text and turned into class names of the form
 * com.ellefen.jdbc.<lowercase name>.<Name>ImplConnection or <Name>URLParser. Those classes are
 * loaded by reflection, which supplies the connection implementation and the URL parser.
 */
package com.ellefen.jdbc.openedgebase;

public class DriverUtils
{
    static private String footprint = "$Revision: #2 $";
	/**
	 * Read by createConnection. It is public and not final, so any code that assigns it changes
	 * the factory used by every later call.
	 */
	public static BaseClassCreator creator;
	/**
	 * The creator is chosen once, when the class loads. The Java version and the
	 * ELLEFEN.includeFinalizers property decide which factory builds the driver objects.
	 */
	static
	{
		creator = null;
    	float version = com.ellefen.openedgeutil.EnvironmentUtil.getJavaVersion();
    	String s = System.getProperty("ELLEFEN.includeFinalizers");
    	boolean includeFinalizers = true;
    	
    	// Only the value FALSE, in any letter case, turns finalizers off; an unset property or any
    	// other value leaves them on.
    	if (s != null && s.equalsIgnoreCase("FALSE"))
            includeFinalizers = false;
    	
    	// version is a float and 1.6 is a double. A reported 1.6f widens to about 1.6000000238,
    	// which is not below 1.6, so Java 1.6 takes the second branch.
    	if (version < 1.6)
		{
    		if (includeFinalizers)
    			creator = new LegacyFinalizerClassCreator();
    		else
    			creator = new DirectClassCreator();
		}
		else
		{
    		if (includeFinalizers)
    			creator = new FinalizerClassCreator();
    		else
    			creator = new ReflectiveClassCreator();
		}
	}

    protected static String getDriverName(BaseDriver driver)
    {
		String driverString = driver.toString();
		return extractNameSegment(driverString,  "Driver");
    }

    protected static BaseConnection createDriverConnection(BaseDriver driver)
    {
		return createConnection(getDriverName(driver));
    }

    public static BaseConnection createConnection(String driverName)
    {
    	// newConnectionImpl can return null, and in that case the null is stored as the
    	// implementation without a check.
    	BaseConnection c = creator.createConnection();
    	c.setImplConnection(newConnectionImpl(driverName));
    	c.driverName = driverName;
    	return c;
    }
    
    public static OpenEdgeDatabaseConnectionBase newConnectionImpl(String driverName)
    {
    	OpenEdgeDatabaseConnectionBase c = null;
    	// For example, the driver name "Foo" gives com.ellefen.jdbc.foo.FooImplConnection.
    	String className = "com.ellefen.jdbc." + driverName.toLowerCase() + "." + driverName + "ImplConnection";
    	// Any failure leaves c null, including a missing class, a failed instantiation, or a class
    	// that is not an OpenEdgeDatabaseConnectionBase.
    	try {
			Class<?> conClass = Class.forName(className);
			c = (OpenEdgeDatabaseConnectionBase)conClass.newInstance();
		} catch (Exception e) {
			;
		} 
    	return c;
    }      

    public static BaseURLParser newUrlParser(String driverName)
    {
    	BaseURLParser p = null;
    	String className = "com.ellefen.jdbc." + driverName.toLowerCase() + "." + driverName + "URLParser";
    	
    	try {
			Class<?> parserClass = Class.forName(className);
			p = (BaseURLParser)parserClass.newInstance();
		}
    	catch (ClassNotFoundException e) {
			// A missing parser class falls back to BaseURLParserConnectDrivers. Instantiation or
			// access failures return null, and a ClassCastException is not caught.
			p = new BaseURLParserConnectDrivers(); 
		}
    	catch (InstantiationException e) {
			;
		} catch (IllegalAccessException e) {
			;
		} 
    	return p;
    }   
    
    public static String extractNameSegment(String source, String delimiter)
	{
		// The loop leaves prevPos at the last dot found after index 0. For "a.b.FooDriver" the
		// dots are at 1 and 3, so prevPos ends at 3 and the segment runs from 4 up to "Driver" at
		// 7, giving "Foo".
		int prevPos = 0;
		int pos = 0;
		String segment = "";

		do 
		{
			prevPos = pos;
			pos = source.indexOf('.', prevPos+1);
		} while(pos != -1);

		// With no dot after index 0, the segment starts at index 1. If the delimiter does not
		// appear after the last dot, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		segment = source.substring(prevPos + 1, source.indexOf(delimiter, prevPos + 1));
		return segment;
	}
    
    public static boolean isNotSunSql() {
        // The literal being searched never contains "sun.sql", so this always returns true.
        return "com.ellefen".indexOf("sun.sql") == -1;
    }

}
