package oracle.aurora.sqljdecl;

/**
 * One token of a .java or .sqlj file, as SqljDecl reads them.
 */
public class Token {
  /** SqljDecl.EOF, IDENTIFIER, LITERAL or PUNCTUATION */
  public int kind;
  public int beginLine;
  public String image;
}
