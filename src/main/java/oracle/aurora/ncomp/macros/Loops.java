/*
 * Registers one loop macro with a parser: init runs the package setup, then binds a
 * For_Each_Statement under makeName("FOR_EACH").
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public
class Loops
  extends ParserExtensionPackage
{
  private String For_Each_Statement;

  public Loops() {
  }

  public ParserExtensionPackage init(RebindingBatchParser p) {
    super.init(p);
    new For_Each_Statement().init(makeName("FOR_EACH"), this);
    return this;
  }
}
