/*
 * Parser extension for closure syntax inside expressions. After init binds it under a name in the
 * parser's expression map, parse reads a closure name and its body, derives a unique class name
 * for it, and has NAMED_CLOSURE_Expression expand the result.
 */
package oracle.aurora.ncomp.lexical.closures;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.Expression;

/** parser extension that handles the closure syntax in an expression
 */
class CLOSURE_Expression  extends ParserExtension {

  Macros macros;

  public CLOSURE_Expression() {}

  public CLOSURE_Expression(ParserExtension pe) {
    init(pe);
  }

  /**
   * Must run before parse, since it sets macros and binds this object under name in the expression
   * map of the parser that macros supplies.
   */
  public ParserExtension init(String name, Macros macros) {
    this.macros = macros;

    ParserExtensionMap extensionMap;
    extensionMap = macros.getParser().getExpressionMap();
    init(name, extensionMap);
    extensionMap.bind(name, this);

    return this;
  }

  public Object expand(Identifier identifier, SourceField sf) {
    Object rv = null;
    // The class name comes from the current class plus the closure name, e.g. Foo_bar.
    Identifier closureClassNameId = ClosureNameGenerator.getName(getParser(), sf, identifier);
    rv = (Expression) new NAMED_CLOSURE_Expression(this).expand(closureClassNameId, identifier, sf);
    return rv;
  }


  public Object parse(Identifier identifier) throws IOException, SyntaxError {
    parser.scan();
    // closure name followed by the source field of its body
    Identifier closureName = parser.parseIdentifier();
    SourceField sf = parser.parseSourceField();
    return expand(closureName, sf);
  }

}
