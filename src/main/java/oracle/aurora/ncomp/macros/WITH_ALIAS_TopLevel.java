/*
 * A top-level macro bound into the top-level map through the Names package. After the keyword,
 * WithAliasSpec.parse reads the remaining syntax, and expand passes its resulting TopLevel back to
 * the parser unchanged.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.TopLevel;

class WITH_ALIAS_TopLevel extends ParserExtension
{
  Names names;

  public WITH_ALIAS_TopLevel() {
  }

  public WITH_ALIAS_TopLevel(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, Names names) {
    this.names = names;
    ParserExtensionMap map = names.getParser().getTopLevelMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }
  /**
   * Returns its argument as is, so the parsed definition is unchanged here.
   */
  public TopLevel expand(TopLevel topLevel) {
return topLevel;
  }

  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(WithAliasSpec.parse(this));
  }
}
