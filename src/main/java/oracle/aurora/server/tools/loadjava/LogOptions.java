/*
 * Holds the logging options and decides where log output goes. "-verbose", "-debug", "-stdout",
 * "-time", "-nowarn" and "-compat817" are listed as flags, "-fileout" is read back as a file name,
 * and "-v" is listed alongside "-verbose" in substList. The writer is built lazily by getWriter,
 * rebuilt by setOut, and dropped by reset. The pseudo-option "-out" is not stored as an option;
 * set sends it straight to setOut.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import oracle.aurora.util.IOCopy;

public class LogOptions extends Options
{
   private PrintWriter writer;
   private OutputStream myOpen;

public LogOptions()
{
   this(null);
}

public LogOptions(Options defaultOpt)
{
   super(oneList, twoList, substList, expandList, defaultOpt);
}

private static final String[] oneList =
{
   "-verbose", "-debug", "-stdout", "-time", "-nowarn", "-compat817", null
};

private static final String[] twoList =
{
   "-fileout", null
};

private static final String[] substList =
{
   "-v", "-verbose", null
};

private static final Object[] expandList =
{
   null
};

boolean getVerbose()
{
   return getBoolean("-verbose");
}

boolean getTime()
{
   return getBoolean("-time");
}

boolean getDebug()
{
   return getBoolean("-debug");
}

void setOut()
{
   setOut(null);
}

/**
 * Destinations are tried in this order: a PrintWriter argument used as is, an OutputStream
 * argument, System.out when "-stdout" is set, a new file named by "-fileout", and otherwise
 * System.err. Any non-writer stream is wrapped in a buffered PrintWriter.
 */
public void setOut(Object out)
{
   if (writer != null)
      writer.flush();

   // Only a file that this object opened itself is closed here. Streams that callers passed in are
   // flushed but left open.
   if (myOpen != null)
   {
      try { myOpen.close(); }
      catch (IOException ignore) {}

      myOpen = null;
   }

   writer = null;
   OutputStream oStream = System.err;

   if (out instanceof PrintWriter)
      writer = (PrintWriter) out;
   else if (out instanceof OutputStream)
      oStream = (OutputStream) out;
   else if (getBoolean("-stdout"))
      oStream = System.out;
   else if (getString("-fileout") != null)
   {
      String f = getString("-fileout");

      try
      {
          oStream = new FileOutputStream(f);
          // Keeping the file stream here is what lets the next setOut close it.
          myOpen = oStream;
      }
      catch (FileNotFoundException ex)
      {
          throw new ToolsError("could not open writer file " + f);
      }
      catch (SecurityException ex)
      {
          String msg = "SecurityException thrown while opening file "
                                                              + f + ": " + ex;

          throw new ToolsError(msg);
      }
   }

   if (writer == null)
   {
       writer = new PrintWriter
                (new IOCopy().toBuffered(oStream));
   }
}

/**
 * The writer is created on first use, so options set before that point still choose the
 * destination.
 */
PrintWriter getWriter()
{
   if (writer == null)
      setOut();

   return writer;
}

void reset()
{
   // Flushes and drops the writer without closing it; the next getWriter builds a new one.
   if (writer != null)
      writer.flush();

   writer = null;
}

public void set(String opt, Object value)
{
   if (opt.equals("-out"))
      setOut(value);
   else
      super.set(opt, value);
}

public boolean isProperty(String property)
{
   return property.equals("-out") ||
          super.isProperty(property);
}

}
