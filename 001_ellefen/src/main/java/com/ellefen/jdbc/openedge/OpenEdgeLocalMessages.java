package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.BaseLocalMessages;

public class OpenEdgeLocalMessages extends BaseLocalMessages {

	private static String footprint = "$Revision: #1 $";
	
	/**
	 * Each errorCodeOffsetN equals -50000 + N, e.g. errorCodeOffset19 is -49981. Changing the base
	 * shifts every code.
	 */
	private static int baseErrorCode = -50000;

	/**
	 * Named codes: connectionClosedError is -50000 and timeoutError is -49978. Inserting a
	 * constant in the middle shifts every later code.
	 */
	public static final int connectionClosedError = baseErrorCode + 0;
	public static final int passwordRequired = baseErrorCode + 1;
	public static final int invalidUrl = baseErrorCode + 2;
	public static final int serverNotFound = baseErrorCode + 3;
	public static final int socketError = baseErrorCode + 4;
	public static final int protocolError = baseErrorCode + 5;
	public static final int portRequired = baseErrorCode + 6;
	public static final int servicesFileError = baseErrorCode + 7;
	public static final int serviceNotFound = baseErrorCode + 8;
	public static final int authenticationFailed = baseErrorCode + 9;
	public static final int unsupportedCharset = baseErrorCode + 10;
	public static final int statementClosed = baseErrorCode + 11;
	public static final int invalidParameter = baseErrorCode + 12;
	public static final int resultSetClosed = baseErrorCode + 13;
	public static final int unsupportedFeature = baseErrorCode + 14;
	public static final int transactionError = baseErrorCode + 15;
	public static final int invalidFetchSize = baseErrorCode + 16;
	public static final int invalidIsolationLevel = baseErrorCode + 17;
	public static final int invalidOperation = baseErrorCode + 18;
	public static final int invalidVersion = baseErrorCode + 19;
	public static final int unsupportedType = baseErrorCode + 20;
	public static final int notSupported = baseErrorCode + 21;
	public static final int timeoutError = baseErrorCode + 22;

	/**
	 * Aliases of the named codes: errorCodeOffsetN has the value of the named constant with offset N,
	 * e.g. errorCodeOffset6 is portRequired and errorCodeOffset22 is timeoutError.
	 */
	public static final int errorCodeOffset0 = baseErrorCode + 0;
	public static final int errorCodeOffset1 = baseErrorCode + 1;
	public static final int errorCodeOffset2 = baseErrorCode + 2;
	public static final int errorCodeOffset3 = baseErrorCode + 3;
	public static final int errorCodeOffset4 = baseErrorCode + 4;
	public static final int errorCodeOffset5 = baseErrorCode + 5;
	public static final int errorCodeOffset6 = baseErrorCode + 6;
	public static final int errorCodeOffset7 = baseErrorCode + 7;
	public static final int errorCodeOffset8 = baseErrorCode + 8;
	public static final int errorCodeOffset9 = baseErrorCode + 9;
	public static final int errorCodeOffset10 = baseErrorCode + 10;
	public static final int errorCodeOffset11 = baseErrorCode + 11;
	public static final int errorCodeOffset12 = baseErrorCode + 12;
	public static final int errorCodeOffset13 = baseErrorCode + 13;
	public static final int errorCodeOffset14 = baseErrorCode + 14;
	public static final int errorCodeOffset15 = baseErrorCode + 15;
	public static final int errorCodeOffset16 = baseErrorCode + 16;
	public static final int errorCodeOffset17 = baseErrorCode + 17;
	public static final int errorCodeOffset18 = baseErrorCode + 18;
	public static final int errorCodeOffset19 = baseErrorCode + 19;
	public static final int errorCodeOffset20 = baseErrorCode + 20;
	public static final int errorCodeOffset21 = baseErrorCode + 21;
	public static final int errorCodeOffset22 = baseErrorCode + 22;

	/**
	 * Codes appended after timeoutError (never insert above them): the broker's refusals by
	 * server code, and two parameter errors of the protocol code.
	 */
	public static final int brokerRefused20225 = baseErrorCode + 23;
	public static final int brokerRefused20055 = baseErrorCode + 24;
	public static final int brokerRefused30068 = baseErrorCode + 25;
	public static final int timestampOutOfRange = baseErrorCode + 26;
	public static final int missingOutputParameter = baseErrorCode + 27;

	/**
	 * The names the wire protocol classes use.
	 */
	public static final int CONNECTION_CLOSED = connectionClosedError;
	public static final int CONNECTION_TIMEOUT = timeoutError;
	public static final int SOCKET_CLOSE_FAILED = socketError;
	public static final int UNSUPPORTED_CODE_PAGE = unsupportedCharset;
	public static final int UNSUPPORTED_CLOB_CODE_PAGE = unsupportedCharset;
	public static final int CONNECT_FAILED = serverNotFound;
	public static final int CONNECT_ERROR_20225 = brokerRefused20225;
	public static final int CONNECT_ERROR_20055 = brokerRefused20055;
	public static final int CONNECT_ERROR_30068 = brokerRefused30068;
	public static final int TIMESTAMP_OUT_OF_RANGE = timestampOutOfRange;
	public static final int MISSING_OUTPUT_PARAMETER = missingOutputParameter;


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
