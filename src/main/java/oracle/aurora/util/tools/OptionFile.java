/*
 * Holds per-class option overrides loaded from a text stream or a three-column ResultSet. Each
 * entry pairs a name pattern with an Options parsed from its arguments; the pattern is exact, or a
 * prefix when it ends in "*". Both readers fill a fresh clone of the cleared template per pattern
 * and report unrecognized arguments through the log. They then sort the Lines so star patterns
 * come first and shorter patterns precede longer ones. getOptionsFor passes the running Options
 * through each matching Line in that order. lines stays null until a read runs, so lookups need a
 * reading constructor with a non-null source.
 */
package oracle.aurora.util.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.aurora.util.IOCopy;

// TODO Options to toolOptionFile:
//   -toolProfile [<dirname>]
//     <dirname> default is $ORACLE_HOME/javatool

// An object to parse and represent a file consisting of 
// lines like
//    myFunkytable* -resolver "((* PUBLIC)(SCOTT myScott))"
//
// -toolOptionFile would be used to load this file and allow this
// option to appear anywhere on the commandline.

public class OptionFile {
  private Options template;
  private ToolLog log;
  private IOCopy ioCopy = new IOCopy();

  private StreamTokenizer tokenizer;
  private Line[] lines;
  
  public OptionFile (Options template, ToolLog log) {
    // The caller's template is cloned before clear is called, so clear acts on the copy only.
    this.template = template.clone ((Options) null);
    this.template.clear();
    this.log = log;
    lines = null;
  }

  public OptionFile (Options template, ToolLog log, InputStream in)
  throws IOException
  {
    this (template, log, new IOCopy().toReader (in));
  }

  public OptionFile (Options template, ToolLog log, Reader in)
  throws IOException
  {
    this (template, log);
    // A null source leaves lines null.
    if (in != null) {
      read (in);
    }
  }
  public OptionFile (Options template, ToolLog log, ResultSet in)
  throws SQLException
  {
    this (template, log);
    if (in != null) {
      read (in);
    }
  }

  /**
   * opts may be null; when it is and a Line matches, that Line's own Options object becomes the
   * result.
   */
  public Options getOptionsFor (String className, Options opts) {
    for (int x = 0; x < lines.length; x++) {
      Line line = lines[x];
      if (line.match(className)) {
	// modify repeats the match test itself and clones this Line's options onto the running result.
	opts = line.modify (className, opts);
      }
    }
    return opts;
  }
    
    
  // UTILITY

  StreamTokenizer mkTokenizer (Reader in) {
    // Everything is first made a word character; the later calls then re-mark only the whitespace,
    // quote and comment characters.
    StreamTokenizer tokenizer = new StreamTokenizer (in);
    tokenizer.resetSyntax();
    tokenizer.wordChars (0, Integer.MAX_VALUE); 
            // do we want to allow levels above alphabetic char?
            // this can be a constant in StreamTokenizer
    tokenizer.eolIsSignificant (true);
    tokenizer.slashSlashComments (true);
    tokenizer.quoteChar ('"');
    // Although '\r' and '\n' are whitespace, eolIsSignificant still makes them end a line as
    // TT_EOL, which stops the argument loop.
    tokenizer.whitespaceChars (' ' , ' ');
    tokenizer.whitespaceChars ('\r', '\r');
    tokenizer.whitespaceChars ('\n', '\n');
    tokenizer.whitespaceChars ('\t', '\t');
    tokenizer.lowerCaseMode (false);
    // Text from '#' to the end of the line is ignored.
    tokenizer.commentChar ('#');
    return tokenizer;
  }

  void read (Reader in) throws IOException {
    // Each pass of the outer loop consumes one line: a leading word is the pattern, and lines
    // whose first token is an end of line are skipped.
    StreamTokenizer  t = mkTokenizer (in);
    int count = 0;
    Vector vLines = new Vector();
    while (t.ttype != StreamTokenizer.TT_EOF) {
      // Counts loop passes and serves as the line number in error messages.
      count++;
      int first = t.nextToken();
      if (first == StreamTokenizer.TT_WORD) // otherwise ignore as empty line
        {
          // read one line
          String pattern = t.sval;
          Vector vLine = new Vector();
          // Reads words and quoted strings until EOL or EOF.
          int w = t.nextToken();
          // A quoted string returns '"' with sval holding the text without quotes, so myTable*
          // -resolver "((* PUBLIC))" yields the pattern myTable* and the args -resolver and ((*
          // PUBLIC)).
          while (w == StreamTokenizer.TT_WORD || w == '"') {
            vLine.addElement (t.sval);
            w = t.nextToken();
          }
          //create one Line
          Options lineOpts = template.clone ((Options) null);
          String[] args = new String[vLine.size()];
          vLine.copyInto(args);
          // Unrecognized arguments are reported through the log; the line is still kept.
          String[] unparsed = lineOpts.parseArgs (args);
          if (unparsed.length > 0) {
            for (int x = 0; x < unparsed.length; x++) {
              err ("unrecognized option(" + unparsed[x] + ") on line " +
                   count + " of " + in);
            }
          }
          // The line is kept even when some of its arguments were unrecognized.
          vLines.addElement (new Line (pattern, lineOpts));
        }
    }
    lines = new Line[vLines.size()];
    for (int x = 0; x < lines.length; x++) 
      lines[x] = (Line) vLines.elementAt (x);
    sort (lines);
  }

  /**
   * Columns 1 to 3 are pattern, option and value; rows sharing a pattern accumulate into one
   * Options, and a null value passes the option alone.
   */
  void read (ResultSet in) throws SQLException {
    JDK2.Map optionMap = new JDK2.Map();
    while (in.next()) {
      // read one line
      String pattern = in.getString(1);
      String option = in.getString(2);
      String value = in.getString(3);
      Options pOpts= (Options) optionMap.get (pattern);
      if (pOpts == null) {
        pOpts = template.clone ((Options) null);
        optionMap.put (pattern, pOpts);
      }
      String[] unrec;
      if (value == null) unrec = pOpts.parseArgs (new String[] {option});
      else               unrec = pOpts.parseArgs (new String[] {option, value});
      if (unrec != null && unrec.length > 0) {
       err ("unrecognize option "+option+" in table");
      }
    }
    // now create a sorted array of Lines
    JDK2.Iterator keys = optionMap.keySet().iterator();
    // The array is filled in key-iteration order, and sort then fixes the final order.
    lines = new Line[optionMap.size()];
    int x = 0;
    while (keys.hasNext()) {
      String pattern = (String) keys.next();
      lines[x] = new Line (pattern, (Options) optionMap.get (pattern));
      x++;
    }
    sort (lines);
  }

  /**
   * Star patterns go first, then shorter patterns; lengths exclude the stripped "*". For example,
   * abc*, a, ab* and abcd sort to ab*, abc*, a, abcd.
   */
  void sort (OptionFile.Line[] lines) {
    JDK2.Comparator c = new JDK2.Comparator() {
      // sort by string length, with the exception of stars
      public int compare (Object o1, Object o2) {
        Line line1 = (Line) o1;
        Line line2 = (Line) o2;
        if (line1.star && !line2.star) {
          return -1;
        }
        else 
          if (line2.star && !line1.star) {
             return 1;
           }
        if (line1.pattern.length() < line2.pattern.length()) {
          return -1;
        }
        else 
          if (line1.pattern.length() > line2.pattern.length()) {
            return 1;
          } 
        return 0;
      }
    };
    JDK2.Sorter sorter = new JDK2.Sorter (c);
    sorter.sort (lines);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (int x = 0; x < lines.length; x++) {
      buf.append (lines[x]).append (' ');
    }
    return buf.toString();
  }

  /**
   * One pattern with its Options; a trailing "*" is removed from pattern and recorded in star.
   */
  static class Line {
    String pattern;
    boolean star;
    Options lineOpts;

    Line (String pattern, Options lineOpts) {
      this.pattern = pattern;
      this.lineOpts = lineOpts;
      // A lone "*" leaves an empty prefix, which matches every name.
      star = pattern.endsWith("*");
      if (star) {
        this.pattern = pattern.substring (0, pattern.length() - 1);
      }
    }

    boolean match (String name) {
      return star ? name.startsWith (pattern) : name.equals (pattern);
    }

    Options modify (String name, Options opts) {
      Options result = opts;
      if (match(name)) {
        // With no incoming Options, the Line's own object is returned uncloned, so the caller
        // shares it.
        if (opts == null) {
          result = lineOpts;
        } else {
          result = lineOpts.clone (result);
        }
      }
      return result;
    }

    public String toString() {
      // Puts the "*" back so the output shows the pattern as written.
      return pattern + (star ? "*" : "") + " -> " + lineOpts;
    }
  }

  void err (String msg) {
    log.err (msg);
  }

  // MAIN

  public static void main (String[] argv) throws IOException {
    // Expects a file name and a class name, prints the sorted lines and the lookup result, and
    // uses the same ToolLogOptions as both template and starting Options.
    String fileName = argv[0];
    String className = argv[1];
    FileInputStream in = new FileInputStream (fileName);
    Options ljOpts = new ToolLogOptions();
    ljOpts.set ("-synonym", Boolean.FALSE);
    ToolLog log = new ToolLog();
    OptionFile o = new OptionFile (ljOpts, log, in);
    // Safe to close here because the constructor has already read the whole file.
    in.close();
    System.out.println ("sorted lines of OptionFile");
    for (int x = 0; x < o.lines.length; x++) {
      System.out.println ("    " + o.lines[x]);
    }
    System.out.println ("lookup for "+className+": " +
			o.getOptionsFor (className, ljOpts));
  }
}
