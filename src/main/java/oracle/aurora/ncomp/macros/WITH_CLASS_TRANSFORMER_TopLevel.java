/*
 * A top-level macro that reads a transformer name followed by a top-level definition. When the
 * definition is a SourceClass, it creates the named ClassTransformer through
 * env.newClosureInstance, initialises it with env and runs it over the class before returning it.
 * Any other kind of top-level passes through untouched.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.jasper.ClassTransformer;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.tree.TopLevel;

class
WITH_CLASS_TRANSFORMER_TopLevel extends ParserExtension
{
  TopLevelDefinitions topleveldefinitions;

  public WITH_CLASS_TRANSFORMER_TopLevel() {
  }

  public WITH_CLASS_TRANSFORMER_TopLevel(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, TopLevelDefinitions topleveldefinitions) {
    this.topleveldefinitions = topleveldefinitions;
    ParserExtensionMap map = topleveldefinitions.getParser().getTopLevelMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  /**
   * The identifier's string form is passed to newClosureInstance. The object returned must be a
   * ClassTransformer, or the cast throws. A new instance is created on each expansion, and only
   * for source classes.
   */
  public TopLevel expand(Identifier closure, TopLevel topLevel) {
    if (topLevel instanceof SourceClass) {
      ClassTransformer cti =
	(ClassTransformer)env.newClosureInstance(closure.toString());
      cti.init(env).run((SourceClass)topLevel);
    }
    return topLevel;
  }

  public Object
  parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    // The transformer name comes first and is parsed as a plain identifier, before the definition
    // it applies to.
    parser.scan();
    return expand(
      parser.parseIdentifier(),
      parser.parseTopLevel()	
    );
  }
}
