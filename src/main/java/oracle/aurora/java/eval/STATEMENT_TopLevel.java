/*
 * Handles the STATEMENT keyword. The statement or block after the keyword is parsed and wrapped in
 * a StatementExpansion. When JavaListener evaluates that wrapper, the parsed tree itself becomes
 * the result, so the statement is returned rather than executed.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;

class STATEMENT_TopLevel 
  extends ParserExtension
{

  Macros macros;

  public STATEMENT_TopLevel() {
      super();
  }

  public STATEMENT_TopLevel(ParserExtension e) {
      init(e);
  }

  public 
  ParserExtension 
  init(String keyword, Macros macros) {
    this.macros = macros;
    ParserExtensionMap m = macros.getParser().getTopLevelMap();
    init(keyword, m);
    m.bind(keyword, this);
    return(this);
  }

  //
  //  Code generation for the special form 
  //
  public 
  TopLevel 
  expand(Statement value) {
      return( new StatementExpansion(value));
  }

  public
  Object
  parse(Identifier name) throws IOException, SyntaxError {
      // Skips the keyword so that parseStatement starts at the statement itself; the keyword
      // identifier passed in is unused.
      parser.scan();  // read next token
      return(expand(parser.parseStatement()));
  }
  
}
