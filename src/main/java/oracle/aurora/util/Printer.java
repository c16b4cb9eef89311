package oracle.aurora.util;

import java.io.PrintWriter;

/**
 * An interface for generic printing of objects on a PrintWriter.
 */
public interface Printer {
   /**
    * Writes a printed form of obj on out.
    */
   public void printOn(PrintWriter out, Object obj);
}
