/*
 * Expands a slot declaration into generated members: the field itself initialised to its unbound
 * value, a setter and a getter. When the initializer statement is visible, it also adds a factory
 * method, which the getter calls while the field still equals the unbound value. The members are
 * added one after another to a throwaway SourceClass named Slots in package
 * oracle.aurora.ncomp.macros. detachAllFields then ends the chain and supplies the Field returned.
 * Slot parameters come from SlotParameters after the keyword is scanned.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.EqualExpression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IfStatement;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

class Slot_Field extends ParserExtension
{
  Attributes attributes;

  public Slot_Field() {
  }

  public Slot_Field(ParserExtension peclone) {
    init(peclone);
  }

  /**
   * Binds this macro into the field map of the parser held by the Attributes package, so the
   * keyword is recognised where field declarations are parsed.
   */
  public ParserExtension init(String key, Attributes attributes) {
    this.attributes = attributes;
    ParserExtensionMap map = attributes.getParser().getFieldMap();
    init(key, map);
    map.bind(key, this);
    return this;
  }

  /**
   * Member names come from AccessorUtilities: makeInitializer for the factory, and makeSetter and
   * makeGetter for the accessors. For a slot named count, the setter takes one parameter,
   * count_newValue, and assigns it to count. The getter runs the setup test, then an empty
   * expression statement, then returns count.
   */
  public Field expand(SlotParameters spec) {
    Identifier fac_name = AccessorUtilities.makeInitializer(spec.name);
    // When the initializer is not visible, this stays null and is still pushed first onto the
    // getter's statement stack.
    IfStatement	super_setup = null;
    // Builds if (name == unbound) name = factory(). The call has a null object part and an empty
    // argument array.
    if (spec.initializer.isVisible()) {
      super_setup =
	new IfStatement(0,
	  new EqualExpression(0,
	    new IdentifierExpression(0, spec.name),
	    spec.unbound
	  ),
	  new ExpressionStatement(0,
	    new AssignExpression(0,
 	      new IdentifierExpression(0, spec.name),
	      new MethodExpression(0, null, fac_name,
	        new ExpressionStack(0).toArray()
	      )
	    )
	  ),
	  null
	);
    }
    // The factory returns spec.type and takes no parameters. Its body is the initializer statement
    // wrapped in a one-element block. It stays null, and is added as null, when the initializer is
    // not visible.
    SourceField fac_method = null;
    if (spec.initializer.isVisible())
      fac_method =
        new SourceField
        (env,
	  null,
	  "jsl " + key + " " + spec.name + "",
	  4,
	  Type.tMethod(spec.type, new TypeStack(0).toArray()),
	  fac_name,
	  new IdentifierStack(0).toArray(),
	  new IdentifierStack(0).toArray(),
	  new CompoundStatement
	  (0,
	    new StatementStack(1)
	    .push(spec.initializer)
	    .toArray()
	  )
        );

    // The holder class extends java.lang.Object with an empty interface list and lives in the
    // macros package. Its field carries the unbound value as its initial value and a documentation
    // string echoing key, type, name and unbound value. Each add returns something that accepts
    // the next add, so the members are attached in order: field, setter, getter, factory.
    return 
      new SourceClass
      (env, 0,
        new ClassDeclaration(Identifier.lookup
          (Identifier.lookup
            (Identifier.lookup
	      (Identifier.lookup
	        (Identifier.lookup
                  ("oracle"),
                  Identifier.lookup
	          ("aurora")),
	          Identifier.lookup
	          ("ncomp")),
              Identifier.lookup
	      ("macros")),
	    Identifier.lookup
	      ("Slots"))),
        new Documentation("generated"),
        0,
        new ClassDeclaration
	(Identifier.lookup
          (Identifier.lookup
            (Identifier.lookup
	      ("java"),
	      Identifier.lookup
	        ("lang")),
	    Identifier.lookup
	      ("Object"))),
        new ClassDeclarationStack(0)
	.toArray(),
        null,
        Identifier.lookup
          (Identifier.lookup
            (Identifier.lookup
	      (Identifier.lookup
                ("oracle"),
                Identifier.lookup
	        ("aurora")),
	      Identifier.lookup
	        ("ncomp")),
	    Identifier.lookup
	      ("macros")
          )
        )
      .add(env,
        new SourceField(0,
	  null,
          "\njsl " + key + " " +
          spec.type.getName() + " " + spec.name + " " + spec.unbound + "\n",
	  2,
	  spec.type,
	  spec.name,
	  null,
	  null,
	  spec.unbound
        ))
      .add(env,
        new SourceField
        (env, null,
	  "jsl " + key + " setter for " + spec.name + "",
	  1,
	  Type.tMethod(Type.tType("V"),
	    new TypeStack(1)
	    .push(spec.type)
	    .toArray()
	  ),
	  AccessorUtilities.makeSetter(spec.name),
	  new IdentifierStack(1)
	  .push(Identifier.lookup(spec.name + "_newValue"))
	  .toArray(),
	  new IdentifierStack(0).toArray(),
	  new CompoundStatement
	  (0,
	    new StatementStack(1)
	    .push(new ExpressionStatement
	      (0,
	        new AssignExpression(0,
		  new IdentifierExpression(0, spec.name),
		  new IdentifierExpression(0, Identifier.lookup(spec.name + "_newValue"))
		)
	      )
	    )
	    .toArray()
	  )
        ))
      .add(env,
        new SourceField
        (env, null,
	  "jsl " + key + " getter for " + spec.name + "",
	  1,
	  Type.tMethod(spec.type, new TypeStack(0).toArray()),
	  AccessorUtilities.makeGetter(spec.name),
	  new IdentifierStack(0).toArray(),
	  new IdentifierStack(0).toArray(),
	  new CompoundStatement
	  (0,
	    new StatementStack(3)
	    .push(super_setup)
	    .push(new ExpressionStatement(0, null))
	    .push(new ReturnStatement(0, new IdentifierExpression(0, spec.name)))
	    .toArray()
	  )
        ))
    .add(env, fac_method)
    .detachAllFields();
  }

  /**
   * After the keyword, all remaining syntax is read by SlotParameters, and the expansion is
   * returned in place of the declaration.
   */
  public Object parse(Identifier keyword)
    throws IOException, SyntaxError
  {
    parser.scan();
    return expand(SlotParameters.parse(this));
  }
}
