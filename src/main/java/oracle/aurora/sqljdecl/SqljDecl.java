package oracle.aurora.sqljdecl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Finds the classes that a .java or .sqlj file declares: its classes and interfaces, with their
 * member classes (as Outer$Inner), and the iterator and context classes of its
 * "#sql iterator" and "#sql context" declarations; each named pkg/Name after the package of the
 * file. Method bodies are skipped, so local and anonymous classes are not named. The file is
 * read once, as tokens, and only as far as braces, declarations and the package clause go.
 */
public class SqljDecl {
  public static final int EOF = 0;
  public static final int IDENTIFIER = 1;
  public static final int LITERAL = 2;
  public static final int PUNCTUATION = 3;

  private String simpleName;
  private Reader in;
  private int c;
  private int line = 1;

  private Token token;
  private String packagePrefix = "";
  private Vector classDecls = new Vector();
  private Vector topLevel = new Vector();

  /**
   * simpleName is the name of the file without its extension; the class of that name is the
   * first name of the file.
   */
  SqljDecl(String simpleName, Reader in) throws IOException {
    this.simpleName = simpleName;
    this.in = new BufferedReader(in);
    c = this.in.read();
  }

  public static SqljDecl run(String simpleName, Reader in) throws ParseException, IOException {
    SqljDecl decl = new SqljDecl(simpleName, in);
    decl.compilationUnit();
    return decl;
  }

  /**
   * The class named after the file, else the first class the file declares; null when it
   * declares none.
   */
  public String getFirstName() {
    String file = simpleName.substring(Math.max(simpleName.lastIndexOf('/'),
                                                simpleName.lastIndexOf('\\')) + 1);
    for (int x = 0; x < topLevel.size(); x++) {
      if (topLevel.elementAt(x).equals(packagePrefix + file)) {
        return packagePrefix + file;
      }
    }
    return topLevel.isEmpty() ? null : (String) topLevel.elementAt(0);
  }

  public Enumeration getClassDecls() {
    return classDecls.elements();
  }

  public int getClassDeclsSize() {
    return classDecls.size();
  }

  //-------------------------------------------------- parser

  void compilationUnit() throws ParseException, IOException {
    next();
    if (is("package")) {
      next();
      StringBuffer name = new StringBuffer();
      while (token.kind == IDENTIFIER || is(".")) {
        name.append(is(".") ? "/" : token.image);
        next();
      }
      expect(";");
      packagePrefix = name + "/";
    }
    body(null);
    if (token.kind != EOF) {
      throw error();
    }
  }

  /**
   * The declarations up to the closing brace of the class named outer (slash name), or to the end
   * of the file when outer is null.
   */
  void body(String outer) throws ParseException, IOException {
    String prefix = (outer == null) ? packagePrefix : outer + "$";
    boolean afterDot = false;
    while (token.kind != EOF && !is("}")) {
      if (!afterDot && (is("class") || is("interface") || is("enum"))) {
        next();
        if (token.kind != IDENTIFIER) {
          throw error();
        }
        String name = declare(prefix + token.image, outer);
        while (token.kind != EOF && !is("{")) {
          next();
        }
        expect("{");
        body(name);
        expect("}");
      } else if (is("#")) {
        next();
        sqlDeclaration(prefix, outer);
      } else if (is("{")) {
        next();
        block();
      } else {
        afterDot = is(".");
        next();
      }
    }
    if (outer == null && is("}")) {
      throw error();
    }
  }

  /** #sql [modifiers] iterator|context Name ...; other #sql clauses declare nothing */
  void sqlDeclaration(String prefix, String outer) throws ParseException, IOException {
    if (!is("sql")) {
      throw error();
    }
    next();
    while (token.kind == IDENTIFIER && !is("iterator") && !is("context")) {
      next();
    }
    if (is("iterator") || is("context")) {
      next();
      if (token.kind != IDENTIFIER) {
        throw error();
      }
      declare(prefix + token.image, outer);
      next();
    }
  }

  /** Skips a block and the blocks in it, from after its opening brace to after its end. */
  void block() throws ParseException, IOException {
    int depth = 1;
    while (depth > 0) {
      if (token.kind == EOF) {
        throw error();
      }
      if (is("{")) depth++;
      if (is("}")) depth--;
      next();
    }
  }

  String declare(String name, String outer) {
    classDecls.addElement(name);
    if (outer == null) {
      topLevel.addElement(name);
    }
    return name;
  }

  boolean is(String image) {
    return token.kind != LITERAL && token.image.equals(image);
  }

  void expect(String image) throws ParseException, IOException {
    if (!is(image)) {
      throw error();
    }
    next();
  }

  ParseException error() {
    return new ParseException("Encountered \"" + token.image + "\" at line " + token.beginLine);
  }

  //-------------------------------------------------- tokens

  /** Reads the next token into token, skipping white space and comments. */
  void next() throws IOException {
    Token t = new Token();
    skipSpace();
    t.beginLine = line;
    StringBuffer image = new StringBuffer();
    if (c < 0) {
      t.kind = EOF;
      image.append("<EOF>");
    } else if (Character.isJavaIdentifierStart((char) c) || Character.isDigit((char) c)) {
      t.kind = IDENTIFIER;
      while (c >= 0 && Character.isJavaIdentifierPart((char) c)) {
        image.append((char) c);
        c = in.read();
      }
    } else if (c == '"' || c == '\'') {
      t.kind = LITERAL;
      int quote = c;
      image.append((char) c);
      c = in.read();
      while (c != quote) {
        if (c < 0 || c == '\n') {
          throw new TokenMgrError("Lexical error at line " + t.beginLine + ": literal not ended");
        }
        if (c == '\\') {
          image.append((char) c);
          c = in.read();
        }
        image.append((char) c);
        c = in.read();
      }
      image.append((char) c);
      c = in.read();
    } else {
      t.kind = PUNCTUATION;
      image.append((char) c);
      c = in.read();
    }
    t.image = image.toString();
    token = t;
  }

  void skipSpace() throws IOException {
    while (true) {
      if (c == '\n') {
        line++;
      }
      if (c >= 0 && Character.isWhitespace((char) c)) {
        c = in.read();
      } else if (c == '/') {
        in.mark(1);
        int d = in.read();
        if (d == '/') {
          while (c >= 0 && c != '\n') {
            c = in.read();
          }
        } else if (d == '*') {
          int begin = line;
          c = in.read();
          int prev = 0;
          while (!(prev == '*' && c == '/')) {
            if (c < 0) {
              throw new TokenMgrError("Lexical error at line " + begin + ": comment not ended");
            }
            if (c == '\n') {
              line++;
            }
            prev = c;
            c = in.read();
          }
          c = in.read();
        } else {
          in.reset();
          return;
        }
      } else {
        return;
      }
    }
  }
}
