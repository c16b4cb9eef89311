package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.FieldExpression;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;

/**
 * A SLOT whose value, when the source gives no initializer, is a new instance of its type made on
 * first use: LAZY_INSTANCE_SLOT Stack segments ; gives the field, setSegments, getSegments and
 * computeSegments() { return new Stack(); }.
 */
class Lazy_instance_slot_Field extends ParserExtension
{
  Attributes attributes;

  public Lazy_instance_slot_Field() {
  }

  public Lazy_instance_slot_Field(ParserExtension peclone) {
    init(peclone);
  }

  public ParserExtension init(String key, Attributes attributes) {
    this.attributes = attributes;
    ParserExtensionMap map = attributes.getParser().getFieldMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  public Field expand(SlotParameters spec) {
    if (!spec.initializer.isVisible())
      spec.initializer =
	new ReturnStatement(0,
	  new NewInstanceExpression(0,
	    name(Identifier.lookup(spec.type.getName())),
	    new ExpressionStack(0).toArray()
	  )
	);
    return new Slot_Field(this).expand(spec);
  }

  /** The type's name as the source writes it, a qualified one as a chain of field expressions. */
  static Expression name(Identifier id) {
    return id.isQualified()
      ? (Expression)new FieldExpression(0, name(id.getQualifier()), id.getName())
      : new IdentifierExpression(0, id);
  }

  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(SlotParameters.parse(this));
  }
}
