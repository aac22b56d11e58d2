package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.BaseLocalMessages;

public class OpenEdgeLocalMessages extends BaseLocalMessages {

	private static String footprint = "$Revision: #1 $";
	
	/**
	 * Each code equals -50000 + N for the N added below, e.g. UNREADABLE_SERVER_VERSION is -49981.
	 * Changing the base shifts every code.
	 */
	private static int baseErrorCode = -50000;

	public static final int CONNECTION_CLOSED = baseErrorCode + 0;
	public static final int PASSWORD_REQUIRED = baseErrorCode + 1;
	public static final int errorCodeOffset2 = baseErrorCode + 2;
	public static final int CONNECT_FAILED = baseErrorCode + 3;
	public static final int SOCKET_CLOSE_FAILED = baseErrorCode + 4;
	public static final int errorCodeOffset5 = baseErrorCode + 5;
	public static final int PORT_NUMBER_REQUIRED = baseErrorCode + 6;
	public static final int SERVICES_FILE_UNREADABLE = baseErrorCode + 7;
	public static final int SERVICE_NOT_FOUND = baseErrorCode + 8;
	public static final int errorCodeOffset9 = baseErrorCode + 9;
	public static final int UNSUPPORTED_CODE_PAGE = baseErrorCode + 10;
	public static final int errorCodeOffset11 = baseErrorCode + 11;
	public static final int errorCodeOffset12 = baseErrorCode + 12;
	public static final int errorCodeOffset13 = baseErrorCode + 13;
	public static final int errorCodeOffset14 = baseErrorCode + 14;
	public static final int errorCodeOffset15 = baseErrorCode + 15;
	public static final int errorCodeOffset16 = baseErrorCode + 16;
	public static final int INVALID_ISOLATION_LEVEL = baseErrorCode + 17;
	public static final int INVALID_OPERATION = baseErrorCode + 18;
	public static final int UNREADABLE_SERVER_VERSION = baseErrorCode + 19;
	public static final int errorCodeOffset20 = baseErrorCode + 20;
	public static final int errorCodeOffset21 = baseErrorCode + 21;
	public static final int CONNECTION_TIMEOUT = baseErrorCode + 22;

	/**
	 * The CLOB code page error shares the code page error's code. The codes after
	 * CONNECTION_TIMEOUT are appended (never insert above them): the broker's refusals by server
	 * code, and two parameter errors of the protocol code.
	 */
	public static final int UNSUPPORTED_CLOB_CODE_PAGE = UNSUPPORTED_CODE_PAGE;
	public static final int CONNECT_ERROR_20225 = baseErrorCode + 23;
	public static final int CONNECT_ERROR_20055 = baseErrorCode + 24;
	public static final int CONNECT_ERROR_30068 = baseErrorCode + 25;
	public static final int TIMESTAMP_OUT_OF_RANGE = baseErrorCode + 26;
	public static final int MISSING_OUTPUT_PARAMETER = baseErrorCode + 27;


	/**
	 * Prepended to every message text this class formats.
	 */
	public static String prefixMessage(String msg) {
		return "[DataDirect][OpenEdge JDBC Driver][OpenEdge] " + msg;
	}

	/**
	 * Same text as prefixMessage, under the name the protocol code calls.
	 */
	public static String getMessage(String msg) {
		return prefixMessage(msg);
	}

	/**
	 * Maps server error codes to SQLStates. Codes in one case group share a state, and any code
	 * not listed returns HY000.
	 */
	public static String getSqlStateForErrorCode(int errorCode) {
		String sqlState = "HY000";
		switch (errorCode) {
        	
			 case -20116 :
			 case -20016 :
			 case -210105 :
			 case -210095 :
			 case -10102 :
				sqlState = "23000";
				break;
				
			 case -20076 :
			 case -20075 :
				sqlState = "21S02";
				break;
				
			 case -20018 :
			 case -20017 :
				sqlState = "21S01";
				break;
				
			 case -20006 :
			 case -210074 :
				sqlState = "42S22";
				break;
				
			 case -20005 :
			 case -210083 :
				sqlState = "42S02";
				break;
				
			 case -20010 :
				sqlState = "42S21";
				break;
				
			 case -20003 :
				sqlState = "42000";
				break;
				
			 case -20028 :
				sqlState = "42S11";
				break;
				
			 case -20029 :
				sqlState = "42S12";
				break;
				
			 case -20041 :
				sqlState = "42S01";
				break;

			 // login refusals: bad user or password, database not served
			 case -20905 :
				sqlState = "28000";
				break;

			 case -20906 :
				sqlState = "08004";
				break;
		}
		
		return sqlState;
	}

	/**
	 * Same map as getSqlStateForErrorCode, under the name the protocol code calls.
	 */
	public static String getSqlState(int errorCode) {
		return getSqlStateForErrorCode(errorCode);
	}

}
