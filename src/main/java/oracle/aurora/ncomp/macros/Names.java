/*
 * Registers one naming macro with a parser: init runs the package setup, then binds a
 * WITH_ALIAS_TopLevel under makeName("WITH_ALIAS").
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public
class Names
  extends ParserExtensionPackage
{
  private String WITH_ALIAS_TopLevel;

  public Names() {
  }

  public ParserExtensionPackage init(RebindingBatchParser p) {
    super.init(p);
    new WITH_ALIAS_TopLevel().init(makeName("WITH_ALIAS"), this);
    return this;
  }
}
