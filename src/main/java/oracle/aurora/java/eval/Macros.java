/*
 * Parser extension package that registers the listener's top-level keywords. Each handler's init
 * binds the handler into the parser's top-level map under a name built by makeName, so that after
 * init every keyword is live.
 */
package oracle.aurora.java.eval;

import oracle.aurora.ncomp.javac.ParserExtensionPackage;
import oracle.aurora.ncomp.javac.RebindingBatchParser;

public 
class Macros
  extends ParserExtensionPackage
{

  // macro names
  private 
  String EVAL_TopLevel,   EXEC_TopLevel, LOAD_TopLevel, IMPORT_TopLevel,
  REIFY_LISTENER_TopLevel,EXPRESSION_TopLevel, STATEMENT_TopLevel,
  HELP_TopLevel,EXAMPLE_TopLevel;

  public
  ParserExtensionPackage
  init(RebindingBatchParser p) {
    // Runs before any handler is created, since each handler's init asks this package's
    // getParser() for the map it binds into.
    super.init(p);
    new EVAL_TopLevel().init(makeName("EVAL"), this);
    new EXEC_TopLevel().init(makeName("EXEC"), this);
    new LOAD_TopLevel().init(makeName("LOAD"), this);
    new IMPORT_TopLevel().init(makeName("IMPORT"), this);
    new REIFY_LISTENER_TopLevel().init(makeName("REIFY_LISTENER"), this);
    new EXPRESSION_TopLevel().init(makeName("EXPRESSION"), this);
    new STATEMENT_TopLevel().init(makeName("STATEMENT"), this);
    new HELP_TopLevel().init(makeName("HELP"), this);
    new EXAMPLE_TopLevel().init(makeName("EXAMPLE"), this);
    return(this);
  }

}
