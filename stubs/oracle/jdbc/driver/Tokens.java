/*
 * Stand-in database driver (not the vendor's): splits the text of a statement that the stand-in
 * answers itself (Java DDL, grants, synonyms, procedure calls) into words, quoted names, string
 * literals, binds (? and :n) and punctuation, keeping where each token starts.
 */
package oracle.jdbc.driver;

import java.sql.SQLException;
import java.util.Vector;

class Tokens
{
  private String sql;
  private Vector tokens = new Vector();
  private Vector starts = new Vector();
  private int pos;

  /**
   * A quoted name is kept with its leading '"' and a string literal with its leading '\'', each
   * without the closing quote and with doubled quotes made single.
   */
  Tokens(String sql)
  {
    this.sql = sql;
    int i = 0;
    int n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      StringBuffer tok = new StringBuffer();
      if (c == '"' || c == '\'') {
        tok.append(c);
        i++;
        while (i < n) {
          char d = sql.charAt(i++);
          if (d == c) {
            if (i < n && sql.charAt(i) == c)
              i++;
            else
              break;
          }
          tok.append(d);
        }
      } else if (c == ':' && i + 1 < n && sql.charAt(i + 1) == '=') {
        tok.append(":=");
        i += 2;
      } else if ("(),;.{}=?".indexOf(c) >= 0) {
        tok.append(c);
        i++;
      } else {
        // a word; a bind :n is a word too
        do {
          tok.append(c);
          i++;
        } while (i < n && !Character.isWhitespace(c = sql.charAt(i))
                 && "(),;.{}=?\"'".indexOf(c) < 0 && !(c == ':' && tok.length() > 0));
      }
      tokens.addElement(tok.toString());
      starts.addElement(Integer.valueOf(start));
    }
  }

  boolean more()
  {
    return pos < tokens.size();
  }

  String peek()
  {
    return more() ? (String) tokens.elementAt(pos) : null;
  }

  String next() throws SQLException
  {
    if (!more())
      throw Session.error(900, "invalid SQL statement: " + sql);
    return (String) tokens.elementAt(pos++);
  }

  /** Takes the next token if it is this keyword or punctuation, in any case. */
  boolean take(String word)
  {
    String t = peek();
    if (t != null && t.charAt(0) != '"' && t.charAt(0) != '\'' && t.equalsIgnoreCase(word)) {
      pos++;
      return true;
    }
    return false;
  }

  void expect(String word) throws SQLException
  {
    if (!take(word))
      throw Session.error(900, "invalid SQL statement, " + word + " expected: " + sql);
  }

  /** The next keyword, upper-cased. */
  String word() throws SQLException
  {
    return next().toUpperCase();
  }

  /** A name: a quoted one keeps its case, a plain one is upper-cased. */
  String name() throws SQLException
  {
    String t = next();
    if (t.charAt(0) == '"')
      return t.substring(1);
    if ("(),;.{}=?".indexOf(t.charAt(0)) >= 0 || t.charAt(0) == '\'')
      throw Session.error(900, "invalid SQL statement, name expected: " + sql);
    return t.toUpperCase();
  }

  /** [owner.]name as {owner, name}; owner is null when not given. */
  String[] qualifiedName() throws SQLException
  {
    String first = name();
    if (take("."))
      return new String[] { first, name() };
    return new String[] { null, first };
  }

  /** Takes a group in parentheses, nested ones included, and gives its text. */
  String balanced() throws SQLException
  {
    if (!more())
      expect("(");
    int start = ((Integer) starts.elementAt(pos)).intValue();
    expect("(");
    int depth = 1;
    while (depth > 0) {
      String t = next();
      if (t.equals("("))
        depth++;
      else if (t.equals(")"))
        depth--;
    }
    return sql.substring(start, ((Integer) starts.elementAt(pos - 1)).intValue() + 1);
  }

  /** The text from the next token to the end. */
  String rest()
  {
    return more() ? sql.substring(((Integer) starts.elementAt(pos)).intValue()) : "";
  }

  String text()
  {
    return sql;
  }

  static boolean isQuoted(String t)
  {
    return t.charAt(0) == '"' || t.charAt(0) == '\'';
  }
}
