package oracle.aurora.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
* This is the base class for all presentation handlers
*
* @see HandlerThread
* @see VirtualCircuit
* @see java.net.Socket
*/

public abstract class Presentation {

    public static final String SERVICE_NAME_MARKER = "://";

    /**
     * Maps the presentation string of a circuit to its handler; getHandler reads and fills it
     * while holding the class lock.
     */
    private static final Hashtable handlers;
    static { handlers = new Hashtable(); }

    // The default presentation class
    private static final String DEFAULT_PRESENTATION =
                               "DefaultPresentation";
    /**
     * Falls back to 0 when the native lookup is not linked, so class loading still succeeds.
     */
    private static final int defaultPresentationIndex = 
                     Presentation.defaultPresentationIndex(); 

    // A dummy inet address for requesting a kpn vc.
    // No need to look it up.
    private static final InetAddress presInetAddr =
                                 Presentation.presInetAddress();

    // The service class!
    private static final String SERVICE_DRIVER =
               "oracle.aurora.mts.rdbms.ServiceDriver";

    // the scavenger
    protected final static SessionScavenger scavenger =
                                         new SessionScavenger();

 /**
  * The native end-of-call callback is requested before the scavenger is told the call began.
  */
 static void beginCall(boolean hasActivity) {
   requestEndOfCallCallback();
   scavenger.beginCall(hasActivity);
   }

 /**
  * Returns the current number of calls that have been presented
  * since the last scavenging.
  *
  * @return the current number of calls that have been presented
  * since the last scavenging.
  */
 public static int calls() { return SessionScavenger.calls(); }

 static native void checkRequests();

 /**
  * Creates a virtual circuit to a presentation of the handler
  * that called this method.  If the presentation does not currently
  * exist, then it will be automatically created.
  *
  * @param host the DNS name of the presentation
  * @param portNum the well-known port number of the presentation
  * @return a new VirtualCircuit to the presentation
  * @see java.net.Socket#Socket
  * @see VirtualCircuit
  */
  protected final VirtualCircuit createVirtualCircuit(String host, 
                                     int portNum) 
                                     throws UnknownHostException, 
                                                     IOException {
    // Every circuit made here carries the broadcast address from presInetAddress and the index of
    // the calling subclass's name.
    VirtualCircuit vc = new VirtualCircuit(host, portNum, 
                                           presInetAddr, 
                                           presentationIndex());
    vc.register();
    return vc;
  }

  /**
   * Creates a virtual circuit to a presentation of the handler
   * that called this method.  If the presentation does not currently
   * exist, then it will be automatically created.
   *
   * @param addr the IP address of the presentation
   * @param portNum the well-known port number of the presentation
   * @return a new VirtualCircuit to the presentation
   * @see java.net.Socket#Socket
   * @see VirtualCircuit
   */

  protected final VirtualCircuit createVirtualCircuit(InetAddress addr, 
                                     int portNum) throws IOException {
    VirtualCircuit vc = new VirtualCircuit(addr, portNum, 
                                           presInetAddr,
                                           presentationIndex());
    vc.register();
    return vc;
  }

  /**
   * Catches only UnsatisfiedLinkError; other failures of the native call abort class
   * initialization.
   */
  private static int defaultPresentationIndex() {
    try { return Presentation.presentationIndexOf(DEFAULT_PRESENTATION); }
    catch (UnsatisfiedLinkError e) { return 0; }
    }

  /**
   * Handlers are cached, so one instance serves all circuits with the same presentation string.
   */
  static synchronized Presentation getHandler(VirtualCircuit connection) {

    String className;
    try   { className = connection.presentation(); }
    catch (SocketException e) { throw new NoPresentationException("Socket exception on handleRequest circuit when determining presentation"); }

    // GIOP requests are served by the server class
    if (className.equals("GIOP")) 
                     className = "oracle.aurora.server.SGiopServer";

    // The cache key is the string after the GIOP mapping, not the raw value from the circuit.
    Presentation handler = (Presentation) handlers.get(className);
    if (handler != null) {
      connection.initializeNumThreads(handler);
      return  handler;
      }

    int serviceNameIndex = className.indexOf(SERVICE_NAME_MARKER);
    if (serviceNameIndex == -1) 
        handler = getHandlerOfClass(className);
    else {

      // Create a service without a handler-class name.
      // Pass the service name instead.

      String serviceName = className.substring(serviceNameIndex + 
           SERVICE_NAME_MARKER.length());
      handler = getService(serviceName);
      }

    connection.initializeNumThreads(handler);
    // A handler is stored only after it is built without error, so a failed lookup is retried on
    // the next request.
    handlers.put(className, handler);
    return handler;
  }

  static Presentation getHandlerOfClass(String className) {

    // Dynamically load the class
    Class handlerClass = null;
    try { 
      handlerClass = oracle.aurora.rdbms.DbmsJava.
                              classForNameInSystemSchema(className);
      }
    catch(ClassNotFoundException e) {
      e.printStackTrace();
      throw new NoPresentationException(
             "Class does not exist in SYSTEM schema: " +  className);
      }

    // Loading from the system schema is not enough; the loaded class must itself belong there or a
    // SecurityException is thrown.
    if (oracle.aurora.rdbms.ClassHandle.lookup(handlerClass).schema()
        != oracle.aurora.rdbms.DbmsRealm.theSystemSchema) 
      throw new SecurityException("Presentations must belong to the SYS schema");

    // Create the handler
    try   { 
      // A class that is not a Presentation fails this cast and is reported as not a subclass.
      Presentation _pres = (Presentation) handlerClass.newInstance();
      return initializePres(_pres, className);
      }
    catch(InstantiationException e) {
      throw new NoPresentationException(
                "Instantiation exception during creation of " + className);
      }   
    catch(IllegalAccessException e) {
      throw new NoPresentationException(
              "Illegal access exception during the creation of " + className);
      }
    catch(ClassCastException e) {
      throw new
          NoPresentationException(className + 
            " is not a subclass of oracle.aurora.net.Presentation");
      }
  }

  protected static Presentation initializePres(Presentation pres, 
                                               String className) {
    try { 
      Presentation singleton;
      // A SingletonPresentation may return a different instance, and that instance is what gets
      // cached.
      if (pres instanceof SingletonPresentation)
        singleton = 
          ((SingletonPresentation) pres).initializePresentation(className);
      else 
        singleton = pres;
      return singleton;
      }
    catch(Exception e) {
      System.out.println("Error initializing the presentation"+e);
      throw new NoPresentationException("Cannot initialize: "+className);
      }
  }
  
  public static SessionScavenger getScavenger() { return scavenger; }

  /**
   * Returns a service handler.
   */
  static Presentation getService(String serviceName) { 

    Presentation service = null;

    // Dynamically load the driver
    try { 
     // A driver class that is not a Presentation throws ClassCastException, which none of the
     // catches below handle.
     service = (Presentation) oracle.aurora.rdbms.DbmsJava.
         classForNameInSystemSchema(SERVICE_DRIVER).newInstance();
     service.setService(serviceName);
     }
    catch(ClassNotFoundException e) {
      e.printStackTrace();
      throw new
        NoPresentationException("Presentation class not found: " +
                                SERVICE_DRIVER);
      }
    catch(InstantiationException e) {
      e.printStackTrace();
      throw new
        NoPresentationException("Cannot instantiate: " + SERVICE_DRIVER);
      }
    catch(IllegalAccessException e) {
      e.printStackTrace();
      throw new
        NoPresentationException("Cannot instantiate: " + SERVICE_DRIVER);
      }

    return service; 
  }

  /**
   * Tries to find an appropriate presentation handler within
   * the server, and then asks that handler to process the request.
   * The request will be processed on the current thread of
   * execution.
   *
   * @param vc the VirtualCircuit to request
   */
  public static void handleRequest(VirtualCircuit vc)
                          throws IOException  { 

      // A null or closed circuit still begins a call, marked as having no activity, but is not
      // processed.
      boolean    goodVC = (vc != null) && !vc.wasClosed();
                    
      // Reads available() only when goodVC is true, because the && short-circuits.
      beginCall(goodVC && (0 < vc.getInputStream().available()));

     if (goodVC) {
       vc.processRequest();

       // yield after each call
       Thread.yield(); 
      }
 }

  /**
   * Returns the maximum number of HandlerThreads that can be run
   * for any individual VirtualCircuit to this Presentation.
   *
   * @return the maximum number of HandlerThreads
   */

  public int maxHandlerThreads() { return 1; }

  /**
   * Called by the circuit when a connection is established.
   */
  protected abstract void newConnection(Socket s);

  /**
   * Returns the open linked  circuits count.
   */
  public static native int openLinkedCircuits();  

 private int presentationIndex() {
    return presentationIndexOf(presentationString());
    } 

  static native int presentationIndexOf(String className);  

  private String presentationString() {
        return getClass().getName(); 
        } 

 private static InetAddress presInetAddress() {
       InetAddress ret = null;
       try { ret = InetAddress.getByName("255.255.255.255");}
       catch (UnknownHostException e) {}
       return ret;
         }

  public static void processRequest(VirtualCircuit connection) 
                                                       throws IOException {
    connection.processRequest();
   }

  /**
   * Creates a linked child connection that is to the current
   * connection, assuming that the current connection has been
   * linked to.
   *
   * @param parentConnection the connection
   * @see java.net.Socket#Socket
   * @see VirtualCircuit
   */
 public static void route(VirtualCircuit parentConnection)
                   throws IOException, CannotLink  { 
   // Routing always counts as a call with activity.
   beginCall(true);
   parentConnection.route();
   }

  /**
  * Provides the main services for the presentation
  *
  * @param s the socket to use
  * @see java.net.Socket#Socket
  */
  protected abstract void service(Socket s);

  /**
   * Creates a linked child connection that is to the current
   * connection, assuming that the current connection has been
   * linked to.
   */
  protected void sessionRoute(VirtualCircuit parentConnection)
                                 throws IOException, CannotLink  { }

  /**
   * Sets session timeout to be at least the specified number of seconds.
   *
   * <p/>
   * As long as the session is idle for this period of time,
   * the session will be closed. If the number of seconds specified
   * is less than three, then the timeout is set to three seconds.
   *
   * @see #sessionTimeoutOfMax
   */
  public static void sessionTimeout(int seconds) {
    // Values below 3, including zero and negatives, become 3.
    SessionScavenger.timeoutSession(Math.max(seconds,3));
    }

  /**
   * Sets session timeout to be at most the specified number of seconds.
   *
   * <p/>
   * As long as the session is idle for this period of time,
   * the session will be closed.
   *
   * @see #sessionTimeout
   */
  public static void sessionTimeoutOfMax(int seconds) { 
    SessionScavenger.timeoutSessionMax(seconds);
    }

  /**
   * Allows Services to set the Service required by a presentation handler.
   */
  protected void setService(String serviceURL) { }

  /**
  * Sets session timeout for this session.
  * <p/>
  * Indicates the maximum expected time, in seconds, between
  * successive interactions with the same client.
  */
  public static native void setSessionTimeout(int seconds);

  /**
  * Cleans up after a client closes the connection
  */
  protected abstract void socketClosed(Socket s);

    /**
     * Private and never called in Java here, so presumably the native side calls it at end of
     * call.
     */
    private static void doEndOfCallCallbacks() {
      scavenger.endOfCall();
      }

  private static native void requestEndOfCallCallback();
}
