/*
 * Runs the SqljDecl scanner once over a source file's text to find the names of the types it
 * declares. The scanner is built on first use and cached, so getFirstName and getNames share a
 * single pass over the reader. A TokenMgrError from scanning is rethrown as a ParseException. main
 * is a command-line check that prints a file's first declared name.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

import oracle.aurora.sqljdecl.ParseException;
import oracle.aurora.sqljdecl.SqljDecl;
import oracle.aurora.sqljdecl.TokenMgrError;

class SourceFileReader {
  String fileName;
  Reader reader;
  SqljDecl scanner;
  
  SourceFileReader(String fileName, Reader reader) {
    this.fileName = fileName;
    this.reader = reader;
  }

  SourceFileReader(String fileName, InputStream in, String encoding) 
    throws UnsupportedEncodingException {
    this(fileName, mkReader(in, encoding));
  }
  
  /**
   * A null encoding uses the platform default; an unknown encoding raises
   * UnsupportedEncodingException.
   */
  static Reader mkReader(InputStream in, String encoding) throws UnsupportedEncodingException {
    return
      (encoding == null) ?
      new InputStreamReader(in) : new InputStreamReader(in, encoding);
  }
  
  /**
   * Everything from the first dot onward is cut off, so "Foo.sqlj" gives "Foo" and "a.b.java"
   * gives "a". A name with no dot, or one that starts with a dot, is used whole. The reader can be
   * consumed only once, so the scanner must be reused.
   */
  SqljDecl getScanner() throws ParseException, IOException {
    if (scanner == null) {
      String name = fileName;
      int x = name.indexOf('.');
      if (x > 0) {
	name = name.substring(0, x);
      }
      scanner = SqljDecl.run(name, reader);
    }
    return scanner;
  }

  String getFirstName() throws IOException, ParseException {
    try {
      SqljDecl scanner = getScanner();
      String name = scanner.getFirstName();
      return name;
    } catch (TokenMgrError ex) {
      // Report scanner errors as parse errors.
      throw new ParseException(ex.getMessage());
    }
  }

  Enumeration getNames() throws IOException, ParseException {
    try {
      SqljDecl scanner = getScanner();
      return scanner.getClassDecls();
    } catch (TokenMgrError ex) {
      // Report scanner errors as parse errors.
      throw new ParseException(ex.getMessage());
    }
  }
  

  /**
   * A missing argument or unreadable file is caught, and its stack trace is printed.
   */
  public static void main(String[] argv) {
    try {
      String fileName = argv[0];
      SourceFileReader r = 
	new SourceFileReader(fileName, new FileInputStream(fileName), null);
      System.out.println("getFirstName " + r.getFirstName());
    } catch (Exception ex) { ex.printStackTrace(); }
  }
}
