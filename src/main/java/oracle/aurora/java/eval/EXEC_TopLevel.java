/*
 * Adds a top-level parser command that reads one statement after its keyword and returns it
 * wrapped in a StatementValue.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.TopLevel;

class EXEC_TopLevel extends ParserExtension {

  Macros macros;

  public EXEC_TopLevel()
  {
  }

  public EXEC_TopLevel(ParserExtension pe)
  {
    init(pe);
  }

  public ParserExtension init(String keyword, Macros macros)
  {
    // macros is kept and also supplies the parser; this extension is bound under the keyword in
    // that parser's top-level map.
    this.macros = macros;
    ParserExtensionMap toplevelMap = macros.getParser().getTopLevelMap();
    init(keyword, toplevelMap);
    toplevelMap.bind(keyword, this);
    return this;
  }

  /**
   * The statement is wrapped as parsed, without being evaluated here.
   */
  public TopLevel expand(Statement statement)
  {
    return new StatementValue(statement);
  }

  public Object parse(Identifier cmd) throws IOException, SyntaxError {
    parser.scan();                        // next token
    return expand(parser.parseStatement());
  }
}
