package oracle.aurora.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import oracle.aurora.vm.OracleRuntime;

public class VirtualCircuit extends Socket
{


   // ---------------------------------------------- [ public methods ]


   public void beginMessage()
   {
      // Zero handler threads marks a message in progress; endMessage restores one.
      numHandlerThreads = 0;
   }


   public void endMessage()
   {
      numHandlerThreads = 1;
   }


   // ---------------------------------------------- [ package methods ]


   VirtualCircuit() { super(); }

   VirtualCircuit(String host, int port, InetAddress localAddr,
                  int localPort) throws IOException
   {
      super(host, port, localAddr, localPort);
   }

   VirtualCircuit(InetAddress address, int port, InetAddress localAddr,
                  int localPort) throws IOException
   {
      super(address, port, localAddr, localPort);
   }


   // ---------------------------------------------- [ public methods ]


   /**
     * Close the receiver
    **/

   public synchronized void close()
      throws IOException
   {
      Presentation p = null;

      // Set first so that processRequest ignores the circuit even if the close below fails.
      closed = true;


      try
      {
         p = Presentation.getHandler(this);
      }
      catch (NoPresentationException e)
      {
         System.out.println("Socket already closed, cannot determine " +
                            "presentation: " + this);

         // Without a handler there is nobody to notify, so the socket is left as is.
         return;
      }


      try
      {
         super.close();
      }
      finally
      {
         // The handler is told of the close even when closing the underlying socket throws.
         p.socketClosed(this);
      }
   }


   /**
     * Returns true if the receiver was closed
    **/

   public boolean wasClosed()
   {
      return closed;
   }


   int getRequestCount()
   {
      return requestCount;
   }


   void initializeNumThreads(Presentation handler)
   {
      numHandlerThreads = handler.maxHandlerThreads();
   }


   /**
     * Link the receiver to the target identified by 'id'
    **/

   native boolean linkTo(int id);


   /**
     * Link the receiver to the given session
    **/

   public void linkTo(SessionID session)
      throws InvalidSessionID, CannotLink
   {
      if (!(session.isValidOnThisInstance()))
      {
         throw new InvalidSessionID();
      }


      session.link(this);
      // After handing the circuit to another session, this session exits.
      OracleRuntime.exitSession(0);
   }


   /**
     * Link the receiver to this session
    **/

   public void linkToThisSession()
      throws CannotLink
   {
      SessionID.THIS_SESSION.link(this);
   }


   /**
     * String that identifies the presentation handler that will handle
     * requests on the receiver.
    **/

   public String presentation() throws SocketException
   {
      if (presentation == null)
      {
         presentation = presentationString();
      }

      return presentation;
   }

   private native String presentationString()
      throws SocketException;


   void processRequest() throws IOException
   {
      if (wasClosed()) return;

      // The first request on a circuit opens the connection with the handler; later ones are
      // serviced.
      boolean firstTime = (requestCount == 0);
      ++requestCount;


      Presentation presentation = Presentation.getHandler(this);


      if (firstTime)
      {
         presentation.newConnection(this);
      }
      else
      {
         presentation.service(this);
      }
   }


   /**
     * Push data already read back onto the virtual circuit.
    **/

   public native boolean pushBack(byte[] remaining)
      throws IOException;


   public void pushBack(InputStream remaining)
      throws IOException
   {
      // Only the bytes reported as available are read and pushed back.
      byte[] bytes = new byte[remaining.available()];
      int off = 0;
      while (off < bytes.length)
      {
         int n = remaining.read(bytes, off, bytes.length - off);
         if (n < 0) break;
         off += n;
      }
      pushBack(off < bytes.length ? Arrays.copyOf(bytes, off) : bytes);
   }


   /**
     * Register the receiver
    **/

   native void register();


   /**
     * Route the virtual circuit to another presentation handler.
    **/

   void route() throws IOException
   {
      // The thread count is zeroed during routing and restored afterwards even if routing throws,
      // then the request is processed.
      int handlers = numHandlerThreads;
      numHandlerThreads = 0;


      try
      {
         Presentation.getHandler(this).sessionRoute(this);
      }

      finally
      {
         numHandlerThreads = handlers;
      }


      processRequest();
   }


   /*
    * Instance Variables
    */
   private int requestCount;
   private String presentation;
   private int numHandlerThreads;
   private boolean closed;
}
