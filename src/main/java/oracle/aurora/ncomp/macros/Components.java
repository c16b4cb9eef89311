/*
 * Registers the PROPERTY and CONSTRUCTOR field extensions with the parser, each under a name from
 * makeName, after the base package init has run, and returns itself.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public class Components extends ParserExtensionPackage
{
  private String PROPERTY_Field;
  private String CONSTRUCTOR_Field;

  public ParserExtensionPackage init(RebindingBatchParser parser)
  {
    super.init(parser);
    new PROPERTY_Field().init(makeName("PROPERTY"), this);
    new CONSTRUCTOR_Field().init(makeName("CONSTRUCTOR"), this);
    return this;
  }
}
