/*
 * A top-level macro that reads a transformer name and then a top-level definition. For a
 * SourceClass, it creates one FieldTransformer through env.newClosureInstance and runs it over
 * each field, from first to last along the field chain. Any other kind of top-level is returned
 * unchanged, and the macro is bound into the top-level map via TopLevelDefinitions.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.jasper.FieldInspector;
import oracle.aurora.ncomp.jasper.FieldTransformer;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.tree.TopLevel;

class
WITH_FIELD_TRANSFORMER_TopLevel extends ParserExtension
{
  TopLevelDefinitions topleveldefinitions;

  public WITH_FIELD_TRANSFORMER_TopLevel() {
  }

  public WITH_FIELD_TRANSFORMER_TopLevel(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension
  init(String key, TopLevelDefinitions topleveldefinitions) {
    this.topleveldefinitions = topleveldefinitions;
    ParserExtensionMap map = topleveldefinitions.getParser().getTopLevelMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  public TopLevel
  expand(Identifier closure, TopLevel topLevel) {
    if (topLevel instanceof SourceClass) {
      ClassDefinition class_ = (SourceClass)topLevel;
      // The cast to FieldTransformer checks the instance's type even though it is held as a
      // FieldInspector. A closure of another type fails before any field is visited, and the
      // instance is created even when the class has no fields.
      FieldInspector fi =
	(FieldTransformer)env.newClosureInstance(closure.toString());
      // init(env) is called on the shared instance again before each field. Each field is cast to
      // SourceField, so a field of another kind raises ClassCastException.
      for (FieldDefinition field = class_.getFirstField();
           field != null;
           field = field.getNextField()
      ) {
        fi.init(env).run((SourceField)field);
      }
    }
    return topLevel;
  }

  public Object
  parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    // The transformer identifier is read before the definition, mirroring WITH_CLASS_TRANSFORMER.
    parser.scan();
    return expand(
      parser.parseIdentifier(),
      parser.parseTopLevel()	
    );
  }
}
