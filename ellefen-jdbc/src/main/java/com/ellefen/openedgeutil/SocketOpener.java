package com.ellefen.openedgeutil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Opens the socket to the database server, plain or over TLS. TLS is used when the caller asks
 * for it or when the property encryptionMethod is SSL. The TLS settings come from the
 * properties: trustStore and trustStorePassword (the certificates the server's must chain to;
 * without trustStore the JDK's default trust is used), validateServerCertificate (default true;
 * false accepts any certificate and skips the host name check) and hostNameInCertificate (the
 * name the certificate must carry; default: the host connected to). The socket gets the same
 * options as SocketConnector.connect: protocol tracing, TCP_NODELAY, TCPSOCKETLINGER and the
 * loginTimeout bound.
 */
public class SocketOpener {
  private static String footprint = "$Revision: #1 $";

  /**
   * Opens a socket to host:port.
   *
   * @param host server host
   * @param port server port
   * @param localAddress local address to bind to, or null for any
   * @param useSsl true to use TLS whatever encryptionMethod says
   * @param factory TLS socket factory to use, or null to build one from the properties
   * @param props the socket properties (encryptionMethod, trustStore, ...); the driver passes its
   *              DriverProperties, whose names ignore letter case
   */
  public static Socket openSocket(String host, int port, InetAddress localAddress, boolean useSsl,
                                  SSLSocketFactory factory, Properties props)
      throws OpenEdgeException {
    // A null props acts as empty: plain socket, no timeout, validation on.
    if (props == null) {
      props = new Properties();
    }
    // useSsl forces TLS; otherwise only encryptionMethod SSL, in any letter case, turns it on.
    boolean ssl = useSsl || "SSL".equalsIgnoreCase(props.getProperty("encryptionMethod"));

    Socket socket = new Socket();
    try {
      if (localAddress != null) {
        socket.bind(new InetSocketAddress(localAddress, 0));
      }
      // Parsed inside the try, so a non-numeric loginTimeout ends as error 1020 with the
      // NumberFormatException message.
      int timeout = loginTimeout(props);
      socket.connect(new InetSocketAddress(host, port), timeout);
      socket.setSoTimeout(timeout);
    } catch (UnknownHostException uhe) {
      // Must stay ahead of the Exception catch to keep code 1021.
      closeQuietly(socket);
      throw new OpenEdgeException(1021, new String[] { host });
    } catch (Exception e) {
      closeQuietly(socket);
      throw new OpenEdgeException(1020, new String[] { host, String.valueOf(port), e.getMessage() });
    }

    if (ssl) {
      // TLS starts after the plain connect, so the read timeout set above also bounds the
      // handshake.
      socket = startTls(socket, host, port, factory, props);
    }

    // With TLS on, the tracer wraps the TLS socket, not the plain one beneath it.
    String trace = props.getProperty("DDTDBG.PROTOCOLTRACEENABLE");
    if (trace != null && trace.equalsIgnoreCase("true")) {
      socket = ProtocolTracer.traceSocket(socket, props);
    }

    try {
      socket.setTcpNoDelay(true);
    } catch (Exception e) {
      // the socket stays usable without TCP_NODELAY
    }
    String linger = props.getProperty("TCPSOCKETLINGER");
    if (linger != null) {
      try {
        int timeout = Integer.parseInt(linger.trim());
        // "-1" turns SO_LINGER off, "0" turns it on with 0 seconds, "5" with 5 seconds.
        socket.setSoLinger(timeout >= 0, Math.max(timeout, 0));
      } catch (Exception e) {
        // a value that is not a number leaves SO_LINGER as it is
      }
    }
    return socket;
  }

  /**
   * The loginTimeout property (seconds; 0 or none: no bound) in milliseconds. It bounds the
   * connect and, as the read timeout the socket is left with, the TLS handshake and the replies
   * up to the end of the login, after which OpenEdgeImplConnection clears it.
   */
  static int loginTimeout(Properties props) {
    String seconds = props.getProperty("loginTimeout");
    // "30" gives 30000. A negative value, or one above 2147483 seconds that overflows the product,
    // gives a negative timeout, which Socket.connect rejects.
    return (seconds == null) ? 0 : Integer.parseInt(seconds.trim()) * 1000;
  }

  /**
   * Layers TLS over the connected plain socket and completes the handshake.
   */
  private static Socket startTls(Socket plain, String host, int port, SSLSocketFactory factory,
                                 Properties props) throws OpenEdgeException {
    String validate = props.getProperty("validateServerCertificate");
    // Only "false", in any letter case, turns validation off.
    boolean validateCertificate = (validate == null) || !validate.equalsIgnoreCase("false");
    String certificateHost = props.getProperty("hostNameInCertificate");
    if (certificateHost == null || certificateHost.length() == 0) {
      certificateHost = host;
    }
    try {
      if (factory == null) {
        // A caller's factory is used as it is; the trustStore properties are then not read.
        factory = createFactory(props, validateCertificate);
      }
      // The host name check compares the certificate with the name passed here; true makes closing
      // the TLS socket close the plain one too.
      SSLSocket socket = (SSLSocket) factory.createSocket(plain, certificateHost, port, true);
      if (validateCertificate) {
        SSLParameters parameters = socket.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(parameters);
      }
      // Handshaking here makes certificate failures surface now as 1020, not on the first read or
      // write.
      socket.startHandshake();
      return socket;
    } catch (OpenEdgeException e) {
      closeQuietly(plain);
      throw e;
    } catch (NoClassDefFoundError e) {
      closeQuietly(plain);
      throw new OpenEdgeException(1043);
    } catch (Exception e) {
      closeQuietly(plain);
      throw new OpenEdgeException(1020, new String[] { host, String.valueOf(port), e.getMessage() });
    }
  }

  /**
   * Builds a TLS socket factory that trusts the trustStore (or the JDK default), or anything when
   * validation is off.
   */
  private static SSLSocketFactory createFactory(Properties props, boolean validateCertificate)
      throws Exception {
    TrustManager[] trustManagers = null;
    if (!validateCertificate) {
      trustManagers = new TrustManager[] { new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      } };
    } else {
      String trustStore = props.getProperty("trustStore");
      if (trustStore != null && trustStore.length() > 0) {
        String password = props.getProperty("trustStorePassword");
        String lower = trustStore.toLowerCase();
        // "certs.P12" loads as PKCS12; any other suffix uses the JVM's default type.
        String type = (lower.endsWith(".p12") || lower.endsWith(".pfx")) ? "PKCS12"
            : KeyStore.getDefaultType();
        KeyStore store = KeyStore.getInstance(type);
        InputStream in = new FileInputStream(trustStore);
        try {
          store.load(in, password == null ? null : password.toCharArray());
        } finally {
          in.close();
        }
        TrustManagerFactory tmf =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        trustManagers = tmf.getTrustManagers();
      }
    }
    SSLContext context = SSLContext.getInstance("TLS");
    // Null trust managers, when validation is on without trustStore, select the JDK default trust;
    // null key managers offer no client certificate.
    context.init(null, trustManagers, null);
    return context.getSocketFactory();
  }

  private static void closeQuietly(Socket socket) {
    try {
      socket.close();
    } catch (IOException e) {
      // nothing more to release
    }
  }
}
