package oracle.aurora.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import oracle.aurora.util.BASE64Encoder;

/**
 * A <code>SessionID</code> identifies the User Session (or just "session")
 * on a particular server instance.
 * <p/>
 * A session is created each time a user logs on.  It is subsequently
 * terminated by an explicit logoff, by an abnormal termination, or
 * after a period of time in which there are no active connections to
 * the session.
 * <p/>
 * The <code>SessionID</code> is relative to the host on which the current
 * instance is running.
 * <p/>
 * A <code>SessionID</code> is represented as a <code>String</code> in a
 * non-user readable format in order to convey it more efficiently to
 * a client.
 */
public final class SessionID implements SessionIdentifier {
  //To be transmitted as a string, the id is translated to base 64.
  //see oracle.aurora.util.BASE64Encoder
  private String asciiBytes;
  /**
   * Each array is written with a one-byte length prefix, so it must hold at most 255 bytes.
   */
  private byte[] ipAddress;
  private byte[] creationTime;
  private int session;
  private int serialNumber;

  private SessionID() {}
  
  public SessionID(byte[] bytes) throws IOException {
     ByteArrayInputStream in = new ByteArrayInputStream(bytes);
     readFrom(in);
    }

  private SessionID(byte[] ipAddress, byte[] creationTime, int session, int serialNumber) {
     this.ipAddress = ipAddress;
     this.creationTime = creationTime;
     this.session = session;
     this.serialNumber = serialNumber;
    }

  public SessionID(InputStream in) throws IOException {
    readFrom(in);
    }

    /**
     * Two nulls count as equal; one null against a non-null array does not.
     */
    private static boolean compare(byte[] a, byte[] b) {
      if (a == b) return true;
      if (a == null) return false;
      if (b == null) return false;
      if (a.length != b.length) return false; 
      for (int i = 0; i < a.length; i++)
        if (a[i] != b[i]) return false;
      return true;
    }

    /**
     * Two <code>SessionID</code> objects are equal if they reference
     * the same session -- including temporal components, such as
     * session life-times.
     * 
     * @param sessID the object being compared with <code>this</code>
     *
     * @return whether the argument represents the same session
     */
    public boolean equals(Object sessID) {
        // The cast rejects other types with a ClassCastException, so equals never throws.
        if (sessID == null) return false;
        try {
          SessionID id = (SessionID)sessID;
          return     compare(ipAddress, id.ipAddress)
                  && compare(creationTime, id.creationTime)
                  && this.session == id.session 
                  && this.serialNumber == id.serialNumber;
          } 
        catch (ClassCastException e) { return false; }
    }

    private static SessionID getCurrent() {
      // The values from the native session calls are read once, when THIS_SESSION is built.
      int session = oracle.aurora.rdbms.DbmsJava.sessionID(1);
      int serialNumber = oracle.aurora.rdbms.DbmsJava.getSessionSerialNumber(session);
      byte[] creationTime = oracle.aurora.rdbms.DbmsJava.getSessionCreateTime(session);
 
      byte[]      ipAddress = null;
      try {
        String _ip = System.getProperty("_LOCAL_IP_ADDRESS_");
        if (_ip != null) {
          StringTokenizer st = new StringTokenizer(_ip, ".");
          // With any token count other than 4, the value is resolved as an address literal or host name.
          if (st.countTokens() == 4) {
            ipAddress = new byte[4];
            for (int i = 0; i < 4; i++) {
              String _i = st.nextToken();
              // Values from 128 to 255 wrap to negative bytes as intended; a non-number throws
              // NumberFormatException, which is not caught.
              ipAddress[i] = (byte)Integer.parseInt(_i);
            }
          } else ipAddress = InetAddress.getByName(_ip).getAddress();
        } else ipAddress = InetAddress.getLocalHost().getAddress();
      }
      //This should never happen
      catch (UnknownHostException e) {
        System.out.println("Unexpected exception retrieving local host address!");
        e.printStackTrace();
      }
      return new SessionID(ipAddress, creationTime, session, serialNumber);
      }

    //the session number serves as hash code
    public int hashCode() { return session; }

    /**
     * Returns whether this session resides on this server instance,
     * i.e. whether it is valid on this instance of the server.
     * <p/>
     * A valid session has not been terminated (explicitly or abnormally,
     * or by being scavenged).
     *
     * @return <code>true</code> if this session is valid on the
     *         current server instance
     */
    public boolean isValidOnThisInstance() {
      byte[] instanceIpAddress = null;
      try { instanceIpAddress = System.getProperty("_LOCAL_IP_ADDRESS_") != null ? THIS_SESSION.ipAddress : InetAddress.getLocalHost().getAddress(); }
      //This should never happen
      catch (UnknownHostException e) {
        System.out.println("Unexpected exception retrieving local host address!");
        e.printStackTrace();
      }
      // Also requires that the native creation time and serial number for this session number
      // still match, so a reused session number is not mistaken for this one.
      byte[] theCreationTime = oracle.aurora.rdbms.DbmsJava.getSessionCreateTime(session);
      int theSerialNumber = oracle.aurora.rdbms.DbmsJava.getSessionSerialNumber(session);
      return theSerialNumber == serialNumber
             && compare(ipAddress, instanceIpAddress)
             && compare(creationTime, theCreationTime);
    }

    /**
     * Points a <code>VirtualCircuit</code> at this session if the
     * session is still alive.
     *
     * @param circuit the virtual circuit to hook up with this session
     *
     * @exception CannotLink thrown if the session is dead, or
     *                       cannot be contacted
     */
    void link(VirtualCircuit circuit) throws CannotLink {
       if (!circuit.linkTo(session)) throw new CannotLink(circuit); 
       }

  /**
   * Format: 4-byte big-endian session, length byte plus IP, length byte plus creation time, 4-byte
   * big-endian serial number.
   */
  public void outputOn(OutputStream out) throws IOException {
    // write keeps only the low 8 bits, so each shift selects one byte.
    out.write(session >>> 24);
    out.write(session >>> 16);
    out.write(session >>> 8);
    out.write(session);
    out.write(ipAddress.length);
    out.write(ipAddress);
    out.write(creationTime.length);
    out.write(creationTime);
    out.write(serialNumber >>> 24);
    out.write(serialNumber >>> 16);
    out.write(serialNumber >>> 8);
    out.write(serialNumber);
    }

  private void readFrom(InputStream in) throws IOException {
    // Rebuilds the big-endian int; bytes 0x00 0x00 0x01 0x02 give 258, and a high first byte gives
    // a negative number as written.
    session = (readByte(in) << 24) + (readByte(in) << 16) + (readByte(in) << 8) + (readByte(in));
    ipAddress = new byte[readByte(in)];
    readFully(in, ipAddress);
    creationTime = new byte[readByte(in)];
    readFully(in, creationTime);
    serialNumber = (readByte(in) << 24) + (readByte(in) << 16) + (readByte(in) << 8) + (readByte(in));
    }

  private static int readByte(InputStream in) throws IOException {
    int b = in.read();
    // A short stream fails with EOFException instead of a partial id.
    if (b < 0) throw new EOFException();
    return b;
    }

  private static void readFully(InputStream in, byte[] buf) throws IOException {
    int off = 0;
    while (off < buf.length) {
      // read may return fewer bytes than asked, so the loop continues until the buffer is full.
      int n = in.read(buf, off, buf.length - off);
      if (n < 0) throw new EOFException();
      off += n;
      }
    }

    /**
     * Returns the object as a non-user-readable formatted string
     *
     * @return the session as a string for transmission over the
     *         network.
     */
    public String toAsciiString() {
      // Encoded once and cached; the fields are not changed after construction, so the cache stays
      // valid.
      if (asciiBytes == null) asciiBytes = (new BASE64Encoder()).encode(toByteArray());
      return asciiBytes;
    }

  public byte[] toByteArray() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try { outputOn(out);  }
    //This should never happen
    catch (IOException e) {
      System.out.println("Unexpected IOException!");
      e.printStackTrace();
    }
    return out.toByteArray();
  }

  /**
   * Declared last, so it is built only after the other static setup is done.
   */
  public static final SessionID THIS_SESSION = getCurrent();
}
