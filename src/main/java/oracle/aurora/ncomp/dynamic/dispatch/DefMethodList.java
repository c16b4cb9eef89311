/*
 * Parses a list of field declarations between token 138 and token 139 into methodSpecs, using the
 * parser taken from the calling extension. Fields are parsed one by one, and a field that fails to
 * parse is skipped rather than ending the parse.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import java.io.IOException;
import java.util.Stack;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.javac.SourceField;

/**
 * Parses a delimited list of field definitions used as dynamic method specs.
 */

class DefMethodList {
  ParserExtension caller;
  RebindingBatchParser parser;
  /**
   * Filled by parse() in source order; it is empty when no field parsed.
   */
  SourceField methodSpecs[];

  DefMethodList(ParserExtension caller) {
    this.caller = caller;
    parser = caller.getParser();
  }

  static Identifier info = Identifier.lookup("Define-Dynamic-Method Spec");

  static DefMethodList parse(ParserExtension caller) throws SyntaxError, IOException {
    return new DefMethodList(caller).parse();
  }

  DefMethodList parse() throws SyntaxError, IOException {
    Stack methodSpecsList = new Stack();
    parser.consumeToken(138);
    while (true) {
      int tok = parser.currentToken();
      if (tok == -1) break;
      if (tok == 139) break;

      try {
	SourceField sfield = parser.parseField();
	methodSpecsList.push(sfield);

      } catch (SyntaxError s) {
	// The failing token is consumed only if parsing did not move past it, so the loop cannot stall
	// on the same token.
	if (parser.currentToken() == tok) parser.consumeToken(tok);
      }
    }
    parser.consumeToken(139);
    methodSpecs = new SourceField[methodSpecsList.size()];
    methodSpecsList.copyInto(methodSpecs);
    return this;
  }

}
