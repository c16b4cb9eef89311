/*
 * Turns each line read from the input into an array of argument strings for a shell. Runs of
 * spaces collapse, double-quoted text keeps its inner spaces and may span lines, and a few
 * backslash and ampersand forms are rewritten: &n takes the nth constructor argument, &* takes the
 * arguments from index 1 on, and &> names a redirect file. tokens() drives one line through
 * parseLine, which passes each raw token to parse. When a quote or a trailing backslash is left
 * open, parse and parseQuotedString take further tokens from the shared tokenizer and read extra
 * lines, printing a continuation prompt.
 */
package oracle.aurora.server.tools.shell;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A command line parser taht replaces white space with a single 
 * space, an allows for quoted tokens that contain white space
 */

public class CommandLineParser
{

  private static String SPACE = " ";
  private static String QUOTE = "\"";
  private static char QUOTE_CHAR = '\"';
  private static String BACK_SLASH = "\\";
  private static char PARAM_CHAR = '&';
  private static String ESCAPED_PARAM = "&&";
  private static String REDIRECT_PARAM = "&>";
  private static String ALL_PARAMS = "&*";
  private static String ESCAPED_NEW_LINE = "\\n";
  private static String NEW_LINE = "\n";
  private static String LITERAL_QUOTE = "\\\"";
  
  private static char COMMENT_CHAR = '#';

  /** the prompt to use for additional lines of input */
  private static String NEWLINE_PROMPT = "> ";

  /**
   * One tokenizer per line, shared by parse and parseQuotedString. Each nextToken call passes its
   * own delimiter set, so the tokenizer switches between splitting on spaces and splitting on
   * quotes, and delimiters come back as tokens.
   */
  private StringTokenizer parser;
  private BufferedReader input;
  private PrintStream output;

  /** 
   * The tokens parsed from the current line.  Parameter expansion
   * may add several tokens to it at once.
   */
  private Vector tokens;
  /** 
   *  The args property provides access to the arguments passed to 
   *  the parser. They are used for parameters
   */
  private String[] args; 

  /** This is the last parsed and set redirect */
  private String fileRedirect = null;

  /** Begin a parsing session reading from the given input */
  public CommandLineParser( BufferedReader in, PrintStream out ) {
    this(in,out,new String[0]);
  }

  /** Begin a parsing session reading from the given input, with parameters */
  public CommandLineParser( BufferedReader in, PrintStream out, String[] args ) {
    input = in;
    output = out;
    // A null argument array becomes empty, so &n lookups take the out-of-range path instead of
    // failing on null.
    this.args = args == null ? new String[0] : args;
  }

  public String fileRedirected() {
    return fileRedirect;
  }

  /**
   * Check the parsed token which starts with a quote character
   * for a complete quoted entitiy and if complete, return its value
   * otherwise, parse to the end of quote, or end of the line with
   * interpreted white space.  Interpret escaped quote chars
   */
  private String parse( String token ) throws IOException {
    // A space token is skipped by parsing the token after it, so "a   b" yields just "a" and "b".
    // Only a space with nothing after it comes back as SPACE, and tokens() strips that.
    if (token.equals( SPACE )) {
      try {
	return parse(parser.nextToken( SPACE ));
      } catch (NoSuchElementException e) {
	// since there is no nextToken, then nothing has been returned
	// but the last token
	return token;
      }
    } else if (token.charAt(0) == COMMENT_CHAR) {
      // A # at the start of a token discards the rest of the line; the SPACE returned is stripped
      // by tokens() when it ends the list.
      try {
	while (parser.hasMoreTokens()) {
	  parser.nextToken( SPACE );
	}
      } catch (NoSuchElementException ne) {
	// parser consumed
      }
      return SPACE;
    } else if (token.charAt(0) == QUOTE_CHAR) {
      // With spaces as delimiters, the first piece of a quoted string looks like "abc. If it
      // already ends in a quote, as "abc", the quotes are dropped; otherwise parseQuotedString
      // adds the rest up to the closing quote.
      token = token.substring( 1 );
      if (token.endsWith( QUOTE )) {
	return token.substring( 0, token.length()-1 );
      } else {
	try {
	  return (token + parseQuotedString());	
	} catch (NoSuchElementException nse1) {
	  print( NEWLINE_PROMPT );
	  parser = new StringTokenizer( readContinuationLine(), QUOTE, true );
	  return (token+NEW_LINE+parseQuotedString());
	}
      }
    } else if (token.equals( LITERAL_QUOTE )) {
      return QUOTE;
    } else if (token.equals( ESCAPED_NEW_LINE )) {
      return NEW_LINE;
    } else if (token.equals( BACK_SLASH )) {
      // Only a backslash standing alone as a token gets here. Inside a line it becomes one SPACE;
      // at the end of a line it joins the next line read.
      if (parser.hasMoreTokens()) {
	// just return the whitespace
	return SPACE;
      } else {
	// last character of line is back slash. Read new line.
	token = token.substring(0,token.length()-1);
	print( NEWLINE_PROMPT );
	parser = new StringTokenizer( readContinuationLine(), SPACE, true );
	try {
	  return token = parse(parser.nextToken( SPACE ));
	} catch (NoSuchElementException e) {
	  // the parser has been consumed
	  return token;
	}
      }
    } else if (token.charAt(0) == PARAM_CHAR) {
      // a parameter using & as the tag.
      try {
	// && yields a literal & followed by the rest, so "&&1" gives "&1".
	if (token.startsWith( ESCAPED_PARAM )) {
	  return token.substring( 1 );
	} else if (token.startsWith( REDIRECT_PARAM )) {
	  // For "&>out" the file is "out"; for a bare "&>" the next non-space token is the file.
	  // Either way the redirect spec adds no token of its own: the token after it is returned in
	  // its place.
	  fileRedirect = token.substring( 2 );
	  if (fileRedirect.length() == 0) {
	    fileRedirect = parse(parser.nextToken( SPACE ));
	  } 
	  return parse(parser.nextToken( SPACE ));
	} else if (token.equals( ALL_PARAMS )) {
	  // The arguments from index 1 on go straight into tokens before this call returns. With args
	  // {"s","a","b"}, the line "echo &* x" gives echo, a, b, x.
	  for (int i = 1; i<args.length; i++) {
	    tokens.addElement( args[i] );
	  }
	  return parse(parser.nextToken( SPACE ));
	} else {
	  try {
	    // "&2" returns args[2], and a non-numeric tail such as "&x" is kept as typed. An index out
	    // of range, including a negative one, drops the parameter and returns the next token.
	    int paramNum = Integer.parseInt(token.substring(1));
	    return args[paramNum];
	  } catch (NumberFormatException nfe) {
	    // doesn't parse to an integer
	    return token;
	  } catch (ArrayIndexOutOfBoundsException e) {
	    // param number exceeds arguments
	    return parse(parser.nextToken( SPACE ));
	  }
	}
      } catch (NoSuchElementException e) {
	// nothing needed after the parameter tag
	return SPACE;
      }
    } else {
      return token;
    }
  }

  /**
   * Parse the next line from the input.  Tokens that come from 
   * a parameter that is not substituted is tokenized like a normal string.  
   * Quoted token is targeted to have white space as part of the result,
   * whereas normal tokens have space collapsed to a single space character.
   */
  private void parseLine() throws IOException {
    // A null line means the input has ended, and the caller of tokens() receives an EOFException.
    String line = input.readLine();
    if (line == null) {
      throw new EOFException();
    } 
    // Delimiters are returned as tokens so parse can see spaces. StringTokenizer never yields an
    // empty token, so parse can read charAt(0).
    parser = new StringTokenizer( line, SPACE, true );
    while (parser.hasMoreTokens()) {
      // this parse will return the value of a quoted sub-string
      // to tokens, or continue processing on the next line 
      tokens.addElement( parse(parser.nextToken( SPACE )) );
    }
  }

  /** Continue to parse a quoted String.
   */
  private String parseQuotedString() throws IOException 
  {
    String token;
    try {
      // Switching the delimiters to the quote makes the next token everything up to the closing
      // quote, spaces included. For "a b c", the piece "a was already taken, and this returns " b
      // c".
      token = parser.nextToken( QUOTE );
    } catch (NoSuchElementException e) {
      // only one token ==> EOLN ==> new line read
      print( NEWLINE_PROMPT );
      // No text remained after the opening quote, so the string continues on the next line, joined
      // with a newline.
      parser = new StringTokenizer( readContinuationLine(), QUOTE, true );
      return NEW_LINE+parseQuotedString();
    }

    if (token.equals( QUOTE )) {
      // the closing quote follows directly: empty string
      return "";
    }

    try {
      // Consumes the closing quote. If there is none, the line ended inside the string and reading
      // continues on the next line.
      parser.nextToken();	
    } catch (NoSuchElementException e) {
      // no closing quote on this line ==> EOLN ==> new line read
      print( NEWLINE_PROMPT );
      parser = new StringTokenizer( readContinuationLine(), QUOTE, true );
      return (token+NEW_LINE+parseQuotedString());
    }

    if (token.equals( ESCAPED_NEW_LINE )) {
      return NEW_LINE;
    } else if (token.endsWith( BACK_SLASH )) {
      // A backslash right before the closing quote is dropped, and when the line goes on, the
      // quote is kept as part of the text.
      token = token.substring(0,token.length()-1);
      if (parser.hasMoreTokens()) {
	return (token + QUOTE);
      }
    }
    return token;
  }

  /** Reads a continuation line; the end of input gives an EOFException. */
  private String readContinuationLine() throws IOException {
    String line = input.readLine();
    if (line == null) {
      throw new EOFException();
    }
    return line;
  }

  private void print(String msg) {
    // A null output stream makes the continuation prompts silent.
    if (output != null) {
      output.print(msg);
    }
  }
  private void println(String msg) {
    if (output != null) {
      output.println(msg);
    }
  }

  /** 
   * Parse the next input line into a set of tokens and return them.
   * @throws IOException rethrown if the parser reads from an 
   * input stream, as when it parses a quoted token.
   */
  public String[] tokens() throws IOException {
    // Both the token list and the redirect are reset for every line. The list has to exist before
    // parsing because &* writes into it directly.
    tokens = new Vector(); 
    fileRedirect = null;
    parseLine(); 
    // Trailing whitespace or a trailing comment leaves a final SPACE token, which is dropped here.
    if (tokens.size() > 0 && SPACE.equals( tokens.lastElement() )) {
      // remove the last white space if it is there
      tokens.removeElementAt( tokens.size()-1 );
    }
    String[] args = new String[tokens.size()];
    tokens.copyInto( args );
    return args;
  }
}
