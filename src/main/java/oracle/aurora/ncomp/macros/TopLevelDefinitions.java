/*
 * Registers eight top-level macros with a RebindingBatchParser. Each macro is created, then bound
 * under the key makeName derives from its base word. Every one of these macros looks up the
 * top-level map through this package's getParser, so the package must be initialised before any of
 * them.
 */
package oracle.aurora.ncomp.macros;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public
class TopLevelDefinitions
  extends ParserExtensionPackage
{
  private String WITH_NO_SPICE_TopLevel;
  private String EXTEND_TopLevel;
  private String WITH_CLASS_TRANSFORMER_TopLevel;
  private String WITH_FIELD_TRANSFORMER_TopLevel;
  private String WITH_GENERATED_TRAVERSE_METHOD_TopLevel;
  private String AGGREGATE_TopLevel;
  private String WITH_CLOSURES_TopLevel;
  private String HYGIENIC_TopLevel;

  public TopLevelDefinitions() {
  }

  /**
   * super.init has to come first: each macro's init calls getParser on this package to reach the
   * top-level map it binds into.
   */
  public ParserExtensionPackage init(RebindingBatchParser p) {
    super.init(p);
    new WITH_NO_SPICE_TopLevel().init(makeName("WITH_NO_SPICE"), this);
    new EXTEND_TopLevel().init(makeName("EXTEND"), this);
    new WITH_CLASS_TRANSFORMER_TopLevel().init(makeName("WITH_CLASS_TRANSFORMER"), this);
    new WITH_FIELD_TRANSFORMER_TopLevel().init(makeName("WITH_FIELD_TRANSFORMER"), this);
    new WITH_GENERATED_TRAVERSE_METHOD_TopLevel().init(makeName("WITH_GENERATED_TRAVERSE_METHOD"), this);
    new AGGREGATE_TopLevel().init(makeName("AGGREGATE"), this);
    new WITH_CLOSURES_TopLevel().init(makeName("WITH_CLOSURES"), this);
    new HYGIENIC_TopLevel().init(makeName("HYGIENIC"), this);
    return this;
  }
}
