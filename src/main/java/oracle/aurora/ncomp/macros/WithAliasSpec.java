package oracle.aurora.ncomp.macros;

import java.io.IOException;
import java.util.Vector;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.RebindingBatchParser;
import oracle.aurora.ncomp.tree.TopLevel;

/**
 * Aliases that hold while one top level is parsed: <alias> <real name> [, <alias> <real name>]*
 * <top level>. Each alias stands for its real name wherever a name is read, and is unbound
 * again, in reverse order, once the top level is parsed.
 */
class WithAliasSpec implements Constants
{
  RebindingBatchParser	parser;

  TopLevel		topLevel;

  WithAliasSpec(ParserExtension peclone) {
    parser = peclone.getParser();
  }

  /**
   * The top level parsed under the aliases.
   */
  static TopLevel
  parse(ParserExtension peclone)
    throws
      SyntaxError,
      IOException
  {
    return new WithAliasSpec(peclone).parse().topLevel;
  }

  WithAliasSpec parse()
    throws
      SyntaxError,
      IOException
  {
    Vector aliases = new Vector();
    try {
      while (true) {
        Identifier alias = parser.parseIdentifier();
        aliases.addElement(new IdentifierAlias(alias, parser.parseIdentifier(),
                                         parser.getIdentifierMap()));
        if (parser.currentToken() != COMMA)
          break;
        parser.scan();
      }
      topLevel = parser.parseTopLevel();
    } finally {
      for (int i = aliases.size() - 1; i >= 0; i--)
        ((IdentifierAlias)aliases.elementAt(i)).unbind();
    }
    return this;
  }
}
