/*
 * Wraps a socket in buffered input and output streams, taking the port from the URL or, if absent,
 * from a per-protocol default table that starts with http on port 80. Both constructors go through
 * init, which sets the read timeout and counts the connection in a class-wide open counter. close
 * flushes, closes the socket and decrements that counter.
 */
package oracle.aurora.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

public class SocketConnection {
  protected Socket socket;

  protected BufferedInputStream instream;

  protected BufferedOutputStream outstream;

  /**
   * Shared by all instances and threads; addDefaultPort with an existing protocol replaces its
   * port.
   */
  protected static Hashtable defaultPorts = new Hashtable();  // maps String -> Integer

  static {
    addDefaultPort("http", 80);
  }

  public static int getDefaultPort (String protocol) {
    Integer ip = (Integer)defaultPorts.get(protocol);
    return ip == null? -1 : ip.intValue();
  }

  public static void addDefaultPort (String protocol, int port) {
    defaultPorts.put(protocol, new Integer(port));
  }

  public SocketConnection (URL url, int timeout) throws IOException {
    int port = url.getPort();
    // getPort gives -1 when the URL names no port, so an http URL without one connects to 80,
    // while an unknown protocol without one fails here.
    if (port == -1) {
      port = getDefaultPort(url.getProtocol());
      if (port == -1) {
        throw new IOException("No port or default given for protocol: " + url.getProtocol());
      }
    }
    init(new Socket(url.getHost(), port), timeout);
  }

  public SocketConnection (Socket s, int timeout) throws IOException {
    init(s, timeout);
  }

  static int nOpen = 0;

  protected void init (Socket s, int timeout) throws IOException {
    synchronized (SocketConnection.class) {
      ++nOpen;
    }
    socket = s;
    // -1 keeps the socket's current timeout; any other value becomes SO_TIMEOUT in milliseconds, 0
    // meaning reads never time out.
    if (timeout != -1)
      socket.setSoTimeout(timeout);
    instream = new BufferedInputStream(socket.getInputStream());
    outstream = new BufferedOutputStream(socket.getOutputStream());
  }

  public InputStream getInputStream () {
    return instream;
  }

  public OutputStream getOutputStream () {
    return outstream;
  }

  public void flush () throws IOException {
    outstream.flush();
  }

  public static synchronized int nOpenSockets () {
    return nOpen;
  }

  public void close () throws IOException {
    try {
      flush();
    } finally {
      // Runs even when flush throws, so the socket is still closed and the counter still
      // decremented.
      socket.close();
      instream = null;
      outstream = null;
      synchronized (SocketConnection.class) {
        --nOpen;
      }
    }
  }

  public Socket getSocket () {
    return socket;
  }
}
