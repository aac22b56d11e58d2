package com.ellefen.jdbc.openedge.client;

/**
 * Root of the wire protocol request classes (ClientProtocol and its subclasses ClientStatement,
 * LoginRequest and the XA requests). It holds nothing of its own.
 */
public abstract class ProtocolBase {
  /**
   * Private and static, so each subclass keeps its own revision field.
   */
  private static String footprint = "$Revision: #1 $";
}
