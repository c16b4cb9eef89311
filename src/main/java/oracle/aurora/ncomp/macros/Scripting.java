/*
 * Groups the CODE and MAIN top-level macros. init first sets up the package against the parser,
 * and then each macro binds itself under the name makeName builds from its base word.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public
class Scripting
  extends ParserExtensionPackage
{
  private String CODE_TopLevel;
  private String MAIN_TopLevel;

  public Scripting() {
  }

  public ParserExtensionPackage init(RebindingBatchParser p) {
    super.init(p);
    new CODE_TopLevel().init(makeName("CODE"), this);
    new MAIN_TopLevel().init(makeName("MAIN"), this);
    return this;
  }
}
