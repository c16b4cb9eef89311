/*
 * Handles the LOAD keyword. After the keyword, the parser reads an identifier, and that name is
 * passed to the parser's extend so that a further syntax extension package is installed. The
 * outcome is reported as an EvalValue built from a message string, which JavaListener evaluates
 * and returns.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

class LOAD_TopLevel 
  extends ParserExtension
{

  Macros macros;

  public LOAD_TopLevel() {
      super();
  }

  public LOAD_TopLevel(ParserExtension e) {
      init(e);
  }

  /**
   * Binds this handler under the keyword in the top-level map of the parser owned by macros, so
   * the parser dispatches to parse when it meets the keyword.
   */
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
  expand(Identifier ident) {
      try {
          getParser().extend(ident.toString());
      } catch (Exception e) {
          // Any exception while extending becomes a message value instead of propagating out of
          // the parse.
          return(new EvalValue("can not find extension package "+ ident));
      }
      return (new EvalValue("loaded"));
  }

  public
  Object
  parse(Identifier name) throws IOException, SyntaxError {
      // Moves past the keyword so that parseIdentifier reads the operand; the keyword identifier
      // passed in is not used.
      parser.scan();  // read next token
      Identifier name2 = parser.parseIdentifier();
      return(expand(name2));
  }
  
}
