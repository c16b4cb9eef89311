package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

/**
 * Top-level macro that parses the following declaration plainly: the parser reuses the class
 * declaration that the environment already knows and leaves class names as they are written,
 * instead of building a complete new class (RebindingBatchParser.buildCompleteClass).
 */
class WITH_NO_SPICE_TopLevel extends ParserExtension
{
  TopLevelDefinitions topleveldefinitions;

  public WITH_NO_SPICE_TopLevel() {
  }

  public WITH_NO_SPICE_TopLevel(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, TopLevelDefinitions topleveldefinitions) {
    this.topleveldefinitions = topleveldefinitions;
    ParserExtensionMap map = topleveldefinitions.getParser().getTopLevelMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  public TopLevel expand(TopLevel topLevel) {
    return topLevel;
  }

  /**
   * The parser's setting is restored once the declaration is parsed.
   */
  public Object
  parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    boolean complete = getParser().buildCompleteClass();
    getParser().buildCompleteClass(false);
    try {
      return expand(parser.parseTopLevel());
    } finally {
      getParser().buildCompleteClass(complete);
    }
  }
}
