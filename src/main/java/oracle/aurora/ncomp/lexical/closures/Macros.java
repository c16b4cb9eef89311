/*
 * Registers the two closure expression forms with the parser, binding NAMED_CLOSURE_Expression and
 * CLOSURE_Expression under the names makeName derives from NAMED_CLOSURE and CLOSURE.
 */
package oracle.aurora.ncomp.lexical.closures;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public
class Macros extends ParserExtensionPackage
{
  private String NAMED_CLOSURE_Expression;
  private String CLOSURE_Expression;

  public ParserExtensionPackage init(RebindingBatchParser p)
  { super.init(p);
    (new NAMED_CLOSURE_Expression()).init(makeName("NAMED_CLOSURE"), this);
    (new CLOSURE_Expression()).init(makeName("CLOSURE"), this);
    return this;
  }

}
