/*
 * Handles the REIFY_LISTENER keyword, which takes no operand. Parsing it yields a ReifiedListener,
 * and JavaListener's evaluation of that value makes the listener itself the result.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

class REIFY_LISTENER_TopLevel 
  extends ParserExtension
{

  Macros macros;

  public REIFY_LISTENER_TopLevel() {
      super();
  }

  public REIFY_LISTENER_TopLevel(ParserExtension e) {
      init(e);
  }

  public 
  ParserExtension 
  init(String keyword, Macros macros) {
    this.macros = macros;
    ParserExtensionMap m = macros.getParser().getTopLevelMap();
    init(keyword, m);
    // Registering in the top-level map is what makes the parser call parse when the keyword opens
    // a line.
    m.bind(keyword, this);
    return(this);
  }

  //
  //  Code generation for the special form 
  //
  public 
  TopLevel 
  expand() {
      return(new ReifiedListener());
  }

  public
  Object
  parse(Identifier name) throws IOException, SyntaxError {
      // Only the keyword token is consumed; nothing after it is read.
      parser.scan();  // read next token
      return(expand());
  }
  
}
