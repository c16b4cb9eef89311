/*
 * Converts a configuration file into a C header on standard output, wrapped in an include guard.
 * Lines starting with the pattern become #define lines, and lines starting with JTC_DEFCPP become
 * other preprocessor directives. Blank lines are dropped and the rest are copied unchanged.
 */
package oracle.aurora.ncomp.jvmc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public
class MakeNcompHeaderFile {
  static String defCPP= "JTC_DEFCPP";

  static public void main (String[] argv)
{
    String fileName= argv[0];
    String pattern= argv[1];
    // Produce an ncomp header file from a configuration file.
    // Reading stops when the end of the input raises an exception.

    int pl= pattern.length();
    String line;

    BufferedReader reader= null;
    System.out.println ("#ifndef JTC_RUTIME_H");
    System.out.println ("#define JTC_RUTIME_H");
    try {
      reader= new BufferedReader (new FileReader (fileName));
      while (true) {
	line= reader.readLine ();
        line= line.trim ();
        if (line.length() == 0) continue;
        if (line.startsWith (pattern)) {
          System.out.println ("#define "+line.substring (pl)); }
	else if (line.startsWith (defCPP)) {
	  // The character after JTC_DEFCPP is the separator and is turned into spaces, so
	  // "JTC_DEFCPP:include:<a.h>" prints "#include <a.h>".
	  char sep= line.charAt (defCPP.length());
          String out= "#"+line.substring (defCPP.length()+1).replace (sep, ' ');
	  System.out.println (out); }
	else {
	  System.out.println (line); }}}
    catch (Exception e) {
      // A third argument prints the exception. An IOException aborts without the closing #endif,
      // while any other exception closes the guard.
      if (argv.length > 2) {
        System.out.println ("-- e: "+e); }
      if (e instanceof IOException) {
        throw new RuntimeException ("cannot read "+fileName, e); }
      System.out.println ("#endif ");
      return; }
    finally {
      if (reader != null) {
        try { reader.close (); } catch (IOException x) {} } }
  }
  }
