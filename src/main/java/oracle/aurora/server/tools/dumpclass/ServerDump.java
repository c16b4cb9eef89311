/*
 * Dumps a class from a database schema into a local file and reports failures as returned message
 * strings rather than exceptions.
 */
package oracle.aurora.server.tools.dumpclass;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import oracle.aurora.server.tools.loadjava.DatabaseOptions;

public class ServerDump {

  public DatabaseOptions database = new DatabaseOptions();
  String[] dumppath = null;
  String[] classFileNames = null;
  String[] resourceFileNames = null;
  String[] sourceFileNames = null;
  String[] sharedObjectNames = null;

  public void main(String[] args) {
  }

  /* Dump a named class into the file specified; returns null on success, else an error message. */
  public static String dumpClassToFile(String class_name, String schema_name, String output_file_name)  
  {
    FileOutputStream obout = null;
    try{
      // If opening fails, nothing needs closing, so the message is returned at once.
      obout = new FileOutputStream(output_file_name);
    } catch (FileNotFoundException fnfe) {
      return output_file_name + ": " + fnfe.getMessage();
    } catch (SecurityException se) {
      return output_file_name + " Security Exception: " + se.getMessage();
    }
    try {
    ObjectDumper ob;
    try {
      // Type 29 makes ObjectDumper read the class through its untransformed stream.
      ob = new ObjectDumper(class_name, schema_name,obout, 29);
    } catch (IOException ioe) {
      return class_name + ": " + ioe.getMessage();
    } catch (ClassNotFoundException cnfe) {
      return class_name + ": " + cnfe.getMessage();
    }
    try {
      ob.dump();
    } catch (IOException ioe) {
      return "ObjectDumper IOException: " + ioe.getMessage();
    }
    return null;
    } finally {
      try {
        // obout cannot be null here, because an open failure already returned; close errors are
        // ignored so they cannot replace the result.
        obout.close();
      } catch (IOException ioe) {
      }
    }
  }

  public static String dumpClassToFile(String class_name, String output_file_name)  
  {
    // A null schema name makes ObjectDumper use the current schema.
    return dumpClassToFile(class_name, null, output_file_name);
  }

  void parseArgs(String args[]) {
  }
}
