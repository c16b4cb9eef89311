/*
 * Stand-in database driver (not the vendor's): the driver's trace switch. With a writer set and a
 * trace level above 0, the stand-in writes each statement it runs to the writer.
 */
package oracle.jdbc.driver;

import java.io.PrintWriter;

public class OracleLog
{
  static PrintWriter writer;
  static int level;

  public static void setLogWriter(PrintWriter out)
  {
    writer = out;
  }

  public static void config(int traceLevel, int traceModule, int traceCategory)
  {
    level = traceLevel;
  }

  public static void setSubmodMask(int sub, int mask)
  {
    // statements are the one thing the stand-in traces, so there is no submodule to mask
  }

  static void trace(String sql)
  {
    PrintWriter out = writer;
    if (out != null && level > 0) {
      out.println("sql: " + sql);
      out.flush();
    }
  }
}
