/*
 * A top-level macro that parses a top-level definition. When that definition is a SourceClass, it
 * runs a ClosureNewTransformer over every field, following the class's field chain from first to
 * last, then returns the same class. Any other kind of top-level is returned without changes, and
 * the macro is bound into the top-level map through the TopLevelDefinitions package.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.jasper.FieldInspector;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.lexical.closures.ClosureNewTransformer;
import oracle.aurora.ncomp.tree.TopLevel;

class
WITH_CLOSURES_TopLevel extends ParserExtension
{
  TopLevelDefinitions topleveldefinitions;

  public WITH_CLOSURES_TopLevel() {
  }

  public WITH_CLOSURES_TopLevel(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, TopLevelDefinitions topleveldefinitions) {
    this.topleveldefinitions = topleveldefinitions;
    ParserExtensionMap map = topleveldefinitions.getParser().getTopLevelMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  public TopLevel
  expand(TopLevel topLevel) {
    if (topLevel instanceof SourceClass) {
      ClassDefinition class_ = (SourceClass)topLevel;
      // A single transformer instance serves every field of the class, and init(env) is called on
      // it again before each run.
      FieldInspector fi = new ClosureNewTransformer();
      // The walk follows getNextField until it reaches null, so a class with no fields runs the
      // transformer zero times.
      for (FieldDefinition field = class_.getFirstField();
           field != null;
           field = field.getNextField()
      ) {
        // Each field on the chain is cast to SourceField, so a field of any other kind would raise
        // ClassCastException part way through the chain.
        fi.init(env).run((SourceField)field);
      }
      return topLevel;
    }
    return topLevel;
  }

  public Object
  parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(parser.parseTopLevel());	
  }
}
