/*
 * Maps class names to extra per-class options, read either from a text file or from a three-column
 * result set. Each entry becomes a Line that pairs a name pattern (an exact name, or a prefix
 * ending in "*") with an Options set. The lines are then sorted. getOptionsFor walks the sorted
 * lines and blends every matching line's options into the options it was given. A read must run
 * before getOptionsFor or toString, since the one-argument constructor leaves lines null.
 */
package oracle.aurora.server.tools.loadjava;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.aurora.util.IOCopy;
import oracle.aurora.util.tools.JDK2;

public class OptionFile extends Base
{
   private Options template;
   private IOCopy ioCopy = new IOCopy();
   private StreamTokenizer tokenizer;
   private Line[] lines;

public OptionFile(LoadJavaState state)
{
   super(state);
   // A cleared copy of the state's options is the starting point that every text line clones and
   // parses its words into.
   template = state.getOpts().clone((Options) null);
   template.clear();
   lines = null;
}

public OptionFile(LoadJavaState state, InputStream in) throws IOException
{
   this(state, new IOCopy().toReader(in));
}

public OptionFile(LoadJavaState state, Reader in) throws IOException
{
   this(state);

   if (in != null)
      read(in);
}

public OptionFile(LoadJavaState state, ResultSet in) throws SQLException
{
   this(state);

   if (in != null)
      read(in);
}

// match this to one of the lines of this option file.  If
// it matches the pattern, then create a set of Options
// which will be used in the next round of option parsing.
//
public Options getOptionsFor(String className, Options opts)
{
   // Every matching line is applied in sorted order, not just the first match. Each match is
   // blended onto what the earlier matches produced.
   for (int x = 0; x < lines.length; x++)
   {
       Line line = lines[x];

       if (line.match(className))
           opts = line.modify(className, opts);
   }

   return opts;
}

/**
 * Every character starts as a word character. Spaces, tabs, CR and LF are then made separators,
 * '"' quotes a word, and '#' and "//" start comments. End of line is returned as a token, so each
 * file line ends its own entry. For example, "com.acme.* -verbose" gives pattern "com.acme.*" and
 * args {"-verbose"}.
 */
StreamTokenizer mkTokenizer(Reader in)
{
  StreamTokenizer tokenizer = new StreamTokenizer(in);

  tokenizer.resetSyntax();
  tokenizer.wordChars (0, Integer.MAX_VALUE);
  tokenizer.eolIsSignificant(true);
  tokenizer.slashSlashComments(true);
  tokenizer.quoteChar('"');
  tokenizer.whitespaceChars(' ',' ');
  tokenizer.whitespaceChars('\r','\r');
  tokenizer.whitespaceChars('\n','\n');
  tokenizer.whitespaceChars('\t','\t');
  tokenizer.lowerCaseMode(false);
  tokenizer.commentChar('#');
  
  return tokenizer;
}


// turn each line of the option file into a pattern and
// the set of options that goes with it.
//
void read(Reader in) throws IOException
{
   StreamTokenizer t = mkTokenizer(in);
   int count = 0;
   Vector vLines = new Vector();
   // One pass reads one line. count is the line number used in error messages, and a line whose
   // first token is an end of line is skipped.
   while (t.ttype != StreamTokenizer.TT_EOF)
   {
       count++;
       int first = t.nextToken();

       if (first == StreamTokenizer.TT_WORD)
       {
           String pattern = t.sval;
           Vector vLine = new Vector();
           // Stops at end of line or EOF. Quoted strings are taken as option words too.
           for (int w = t.nextToken();
                    w == StreamTokenizer.TT_WORD || w == '"';
                    w = t.nextToken())
           {
               vLine.addElement(t.sval);
           }
           Options lineOpts = template.clone((Options) null);
           String args[] = new String[vLine.size()];
           vLine.copyInto(args);
           // Unrecognized words are reported, but the line is still kept with whatever did parse.
           String unparsed[] = lineOpts.parseArgs(args);
           if (unparsed.length > 0)
       	   {
              for (int x = 0; x < unparsed.length; x++)
                err("unrecognized option(" + unparsed[x] +
                    ") on line " + count + 
                    " of " + in);
       	   }
           vLines.addElement(new Line(pattern, lineOpts));
       }
   }
   lines = new Line[vLines.size()];
   for (int x = 0; x < lines.length; x++)
       lines[x] = (Line) vLines.elementAt(x);
   sort(lines);
}


/**
 * Each row is (pattern, option, value), and rows with the same pattern are merged into one
 * Options. A null value parses the option alone, as a flag. For example, rows ("a.B", "-verbose",
 * null) and ("a.B", "-fileout", "x") give a single Line for "a.B".
 */
void read(ResultSet in) throws SQLException
{
    JDK2.Map optionMap   = new JDK2.Map();

    while (in.next())
    {
        String pattern = in.getString(1);
        String option  = in.getString(2);
        String value   = in.getString(3);

        Options pOpts = (Options) optionMap.get(pattern);

        if (pOpts == null)
        {
            pOpts = new Options();
            optionMap.put(pattern, pOpts);
        }

        String[] unrec;

        if (value == null)
            unrec = pOpts.parseArgs(new String[]{option});
        else
            unrec = pOpts.parseArgs(new String[]{option, value});

        if (unrec != null && unrec.length > 0)
            err("unrecognize option " + option + " in table");
    }

    JDK2.Iterator keys = optionMap.keySet().iterator();
    lines = new Line[optionMap.size()];

    int x = 0;

    while (keys.hasNext())
    {
        String pattern = (String)keys.next();
        lines[x++] = new Line(pattern, (Options)optionMap.get(pattern));
    }

    sort(lines);
}


// put star patterns first, and longer patterns after shorter ones
void sort(Line lines[])
{
    // Star lines rank before exact lines, and within each group shorter patterns rank first. For
    // "a.b.C", "a.b.*" and "a.*", the sorted order is "a." (star), "a.b." (star), "a.b.C". Broader
    // prefixes are therefore blended first and exact names last.
    JDK2.Comparator c =
    new JDK2.Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            Line line1 = (Line) o1;
            Line line2 = (Line) o2;

            // Lines with equal rank keep no guaranteed order unless JDK2.Sorter is stable.
            if (line1.star && !line2.star) return -1;
            else if (line2.star && !line1.star) return 1;
            else if (line1.pattern.length() < line2.pattern.length())
                return -1;
            else if (line1.pattern.length() > line2.pattern.length())
                return 1;
            else return 0;
        }
    };
    
    JDK2.Sorter sorter = new JDK2.Sorter(c);
    sorter.sort(lines);
}

public String toString()
{
    StringBuffer buf = new StringBuffer();
    for (int x = 0; x < lines.length; x++)
        buf.append(lines[x]).append(' ');
    return buf.toString();
}

/**
 * The trailing "*" is stripped into the star flag, and matching is then a plain string prefix
 * test. So "com.x*" matches "com.xy.Z", not only classes under "com.x".
 */
static class Line
{
   String pattern;
   Options lineOpts;
   boolean star;

   Line(String pattern, Options lineOpts)
   {
      this.pattern = pattern;
      this.lineOpts = lineOpts;
      star = pattern.endsWith("*");
      if (star)
         this.pattern = pattern.substring(0, pattern.length()-1);
   }

   boolean match(String name)
    {
        return star
            ? name.startsWith(pattern)
            : name.equals(pattern);
    }

    // return a new Options value which includes the options previously
    // accumulated (and passed in) and the new options in lineOpts
    //
    // Unless previous is null.
    //
    Options modify(String name, Options previous)
    {
       Options result = previous;

       // Matching is checked again here, so a call for a name that does not match returns previous
       // unchanged.
       if (match(name))
       {
          // With nothing accumulated yet, the line's own Options object is returned itself rather
          // than a copy.
          if (previous == null)
             result = lineOpts; // match the first one we find
          else
             result = lineOpts.clone(result);       // blend 'em
       }

       return result;
    }

    public String toString()
    {
       return pattern+(star? "*" : "")+" -> "+lineOpts;
    }
}

/**
 * Takes an option file name and a class name, prints the sorted lines, and then prints the lookup
 * starting from fresh LoadJavaOptions with "-synonym" set to false.
 */
static void main(String argv[]) throws IOException
{
    String fileName = argv[0];
    String className = argv[1];
    FileInputStream in = new FileInputStream(fileName);
    LoadJavaOptions ljOpts = new LoadJavaOptions();
    ljOpts.set("-synonym", Boolean.FALSE);
    LoadJavaState state = new LoadJavaState(ljOpts);
    OptionFile o = new OptionFile(state, in);
    in.close();
    System.out.println("sorted lines of OptionFile");
    for (int x = 0; x < o.lines.length; x++)
        System.out.println("    " + o.lines[x]);
    System.out.println("lookup for "+className+": " + o.getOptionsFor(className, ljOpts));
}
}
