/*
 * Opens TCP sockets for the driver. connect opens the socket inside a privileged block, using
 * SocketOpener's login timeout. It wraps the socket with ProtocolTracer when tracing is enabled,
 * then sets TCP_NODELAY and SO_LINGER and ignores any failure in those options. openSocket turns
 * connect failures into OpenEdgeException codes.
 */
package com.ellefen.openedgeutil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

public class SocketConnector
{
  private static String footprint = "$Revision: #1 $";
  
  public static final Socket connect(final String host, final int port, Properties props)
    throws OpenEdgeException
  {
	Socket socket = null;
	
    try {
      // run can throw only OpenEdgeException, so the PrivilegedActionException caught below always
      // wraps one and the cast there holds.
      socket = (Socket)AccessController.doPrivileged(new PrivilegedExceptionAction() {
        public Object run() throws OpenEdgeException { return openSocket(host, port, SocketOpener.loginTimeout(props)); }
      });
  
      String strProtocolTraceEnable = (String)props.get("DDTDBG.PROTOCOLTRACEENABLE");
      if( strProtocolTraceEnable != null )  {
      	// Tracing is applied only for a case-insensitive "true"; any other value leaves the socket
      	// unwrapped.
      	if( strProtocolTraceEnable.equalsIgnoreCase("true") )  {
          	socket = ProtocolTracer.traceSocket(socket, props);
      	}
      }
    } catch (PrivilegedActionException pae) {
      throw (OpenEdgeException) pae.getException();
    }

    try {
      socket.setTcpNoDelay(true);
    } catch (Exception exception) {
    }
    
    // Configure SO_LINGER from the TCPSOCKETLINGER property; a negative value disables it.
    try
    {
        String socketLingerTimeout = (String)props.get("TCPSOCKETLINGER");
        if( socketLingerTimeout != null )  {
        	// A non-numeric value throws NumberFormatException, which is swallowed below and
        	// leaves linger unchanged; "5" turns linger on for 5 seconds, "-1" turns it off.
        	int timeout = new Integer(socketLingerTimeout).intValue();
        	if (timeout < 0)
        		socket.setSoLinger(false, timeout);
        	else
        		socket.setSoLinger(true, timeout);
        }
    }
    catch (Exception exception)
    {
     	// Ignore. Fail silently.
    }
    return socket;
  }
  
  public static final Socket connectWithProperties(String host, int port, Properties props)
      throws OpenEdgeException
    {
    	try {
    		return SocketOpener.openSocket(host, port, null, false, null, props);
    	}
    	catch (NoClassDefFoundError classError) {
    		// A missing class at runtime is reported as code 1043.
    		throw new OpenEdgeException(1042+ 1);
    	}
    }
  
  public static final Socket openSocket(String host, int port, int timeout) throws OpenEdgeException
  {
    Socket socket = null;
    try {
      socket = new Socket();
      socket.connect(new InetSocketAddress(host, port), timeout);
      // The same timeout bounds the connect and each later read; 0 means wait indefinitely.
      socket.setSoTimeout(timeout);
    } catch (UnknownHostException uhe) {
      String[] unknownHostArgs = new String[1];
      unknownHostArgs[0] = host;
      
      // An unresolvable host gives code 1021 with the host as its only argument.
      throw new OpenEdgeException(1020 + 1, unknownHostArgs);
    } catch (Exception e) {
      String[] socketErrorArgs = new String[3];
      socketErrorArgs[0] = host;
      socketErrorArgs[1] = String.valueOf(port);
      socketErrorArgs[2] = e.getMessage();
      
      throw new OpenEdgeException(1020, socketErrorArgs);
    }
    return socket;
  }
}
