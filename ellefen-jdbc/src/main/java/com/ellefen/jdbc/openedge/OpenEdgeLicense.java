package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.BaseLicense;

/**
 * Reports driver version 5.0 through the two overrides below.
 */
public class OpenEdgeLicense extends BaseLicense
{
	private static String footprint = "$Revision: #2 $";

	/**
	 * getMajorVer() returns major version
	 *
	 */
	@Override
	public int getMajorVer()
	{
		// Major Version
		return 5;
	}
	
	/**
	 * getMinorVer() returns minor version
	 *
	 */
	@Override
	public int getMinorVer()
	{
		// Minor Version
		return 0;
	}
}
