/*
 * Adds a top-level parser command that reads one identifier after its keyword and answers with an
 * EvalValue holding a fixed message.
 */
package oracle.aurora.java.eval;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

class EXAMPLE_TopLevel extends ParserExtension {

  Macros macros;

  public EXAMPLE_TopLevel()
  {
  }

  public EXAMPLE_TopLevel(ParserExtension pe)
  {
    init(pe);
  }

  public ParserExtension init(String keyword, Macros macros)
  {
    this.macros = macros;
    // macros supplies the parser whose top-level map receives the binding for the keyword.
    ParserExtensionMap toplevelMap = macros.getParser().getTopLevelMap();
    init(keyword, toplevelMap);
    toplevelMap.bind(keyword, this);
    return this;
  }

  public TopLevel expand(Identifier identifier)
  {
    // The identifier is ignored, so every name gives the same message.
    return new EvalValue("no examples available yet");
  }

  public Object parse(Identifier cmd) throws IOException, SyntaxError {
    parser.scan();                        // next token
    Identifier identifier = parser.parseIdentifier();
    return expand(identifier);
  }
}
