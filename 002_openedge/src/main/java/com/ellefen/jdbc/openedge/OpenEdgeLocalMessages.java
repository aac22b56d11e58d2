package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.openedgebase.BaseLocalMessages;

public class OpenEdgeLocalMessages extends BaseLocalMessages
{
  private static String
  footprint = "$Revision: #3 $";
  /**
   * Codes are offsets from -50000: connectionClosedError is -50000 and timeoutError is -49978.
   * Inserting a constant in the middle shifts every later code.
   */
  private static int baseCode = -50000;
  public static final int connectionClosedError       = baseCode + 0;
  public static final int passwordRequired            = baseCode + 1;
  public static final int invalidUrl                  = baseCode + 2;
  public static final int serverNotFound              = baseCode + 3;
  public static final int socketError                 = baseCode + 4;
  public static final int protocolError               = baseCode + 5;
  public static final int portRequired                = baseCode + 6;
  public static final int servicesFileError           = baseCode + 7;
  public static final int serviceNotFound             = baseCode + 8;
  public static final int authenticationFailed        = baseCode + 9;
  public static final int unsupportedCharset          = baseCode + 10;
  public static final int statementClosed             = baseCode + 11;
  public static final int invalidParameter            = baseCode + 12;
  public static final int resultSetClosed             = baseCode + 13;
  public static final int unsupportedFeature          = baseCode + 14;
  public static final int transactionError            = baseCode + 15;
  public static final int invalidFetchSize            = baseCode + 16;
  public static final int invalidIsolationLevel       = baseCode + 17;
  public static final int invalidOperation            = baseCode + 18;
  public static final int invalidVersion              = baseCode + 19;
  public static final int unsupportedType             = baseCode + 20;
  public static final int notSupported                = baseCode + 21;
  public static final int timeoutError                = baseCode + 22;

  public static String formatMessage(String text) {
    // Message text gets the driver header first and the provider header second.
    String driverName = "[DataDirect][OpenEdge JDBC Driver]";
    String providerHeader = "[OpenEdge] ";
    return (driverName + providerHeader + text);
  }

  /**
   * Maps server error codes to SQLStates; unlisted codes give HY000. Empty cases fall through, so
   * -20018 and -20017 both give 21S01, and -20075 and -20076 both give 21S02. The five codes from
   * -20016 to -10102 all give 23000.
   */
  public static String getSqlState(int contextID) {
    String sqlState = "HY000";
    switch (contextID) {
    case -20003:
      sqlState = "42000"; break;
    case -20005:
      sqlState = "42S02"; break;
    case -20006:
      sqlState = "42S22"; break;
    case -20010:
      sqlState = "42S21"; break;
    case -20018:
      ;
    case -20017:
      sqlState = "21S01"; break;
    case -20028:
      sqlState = "42S11"; break;
    case -20029:
      sqlState = "42S12"; break;
    case -20041:
      sqlState = "42S01"; break;
    case -20075:
      ;
    case -20076:
      sqlState = "21S02"; break;
    case -20016:
      ;
    case -20116:
      ;
    case -210105:
      ;
    case -210095:
      ;
    case -10102:
      sqlState = "23000"; break;
    case -210083:
      sqlState = "42S02"; break;
    case -210074:
      sqlState = "42S22"; break;
    }
    return sqlState;
  }
}
