/*
 * Turns a field macro into a field plus two accessor methods. parse reads the declaration after
 * the keyword, and expand rewrites its modifiers and builds a getter and a setter around it. The
 * three members are returned as the detached fields of a temporary class. Before any of this can
 * run, init has to bind the macro in the field map of the Components package's parser.
 */
package oracle.aurora.ncomp.macros;

import java.io.IOException;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.Field;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.SyntaxError;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.ParserExtensionMap;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * Field macro: a component property. The declared variable becomes private and gets a public
 * getter and setter.
 */
class PROPERTY_Field extends ParserExtension {
    //
    // @PROPERTY <type> <name> [= <value>] ;
    // public class ...
    // {
    // private <type> <name> [= <value>] ;
    // public <type> get<Name>() { return <name>; }
    // public void set<Name>(<type> <name>_newValue) { <name> = <name>_newValue; }
    // }

    Components components;

    public 
    PROPERTY_Field () {
	super();
    }

    /**
     * Builds an instance from an already registered extension through the inherited init(parent),
     * so expand can run without another binding.
     */
    public
    PROPERTY_Field (ParserExtension parent) {
	super();
	init(parent);
    }

    /**
     * Binds this instance to name in the field map of the Components parser and returns it, so the
     * call can be chained after new.
     */
    public ParserExtension 
    init (String name, Components components) {
	this.components = components;
	ParserExtensionMap emap = this.components.getParser().getFieldMap();
	init(name, emap);
	emap.bind(name, this);
	return this;
    }

    /**
     * Only the first variable of the declaration is taken. A static variable gives static
     * accessors.
     */
    public Field
    expand(SourceField field) {
	// Name and type are read before the field's modifiers and chain are changed; the accessors are
	// built from these values.
	Identifier name = field.getName();
	Type type = field.getType();
	// Bit 8 is static, so accessors of a static field are static too: modifiers 9 give statics 8,
	// and both accessors get 1 | 8 = 9.
	int statics = field.getModifiers() & 8;
	// The setter parameter gets a suffix so that the plain name in its assignment still refers to
	// the field; a field count gives count_newValue.
	Identifier newValue = Identifier.lookup(name + "_newValue");

	// Cuts the declaration chain, so int a, b; keeps only a, and b gets neither a field nor
	// accessors.
	field.setNextField(null);
	// Clears public (1) and protected (4) and sets private (2), keeping the other bits: 9 becomes
	// 10, a private static field.
	field.setModifiers((field.getModifiers() & ~(1 | 4)) | 2);

	// The class only holds the members while they are built; its fields are handed on.
	return new SourceClass(env, 0,
			       new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
															      Identifier.lookup("aurora")),
													    Identifier.lookup("ncomp")),
											  Identifier.lookup("macros")),
							Identifier.lookup("properties"))),
			       new Documentation("generated"), 0,
			       new ClassDeclaration(Identifier.lookup(Identifier.lookup(Identifier.lookup("java"),
											Identifier.lookup("lang")),
								      Identifier.lookup("Object"))),
			       new ClassDeclarationStack(0).toArray(),
			       null,
			       Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup("oracle"),
										     Identifier.lookup("aurora")),
								   Identifier.lookup("ncomp")),
						 Identifier.lookup("macros")))
	    .add(env, field)
	    .add(env,
		 new SourceField(env, null, "jsl " + key + " getter for " + name,
				 1 | statics,
				 Type.tMethod(type, new TypeStack(0).toArray()),
				 AccessorUtilities.makeGetter(name),
				 new IdentifierStack(0).toArray(),
				 new IdentifierStack(0).toArray(),
				 new CompoundStatement(0,
						       new StatementStack(1)
						       .push(new ReturnStatement(0, new IdentifierExpression(0, name)))
						       .toArray())))
	    .add(env,
		 new SourceField(env, null, "jsl " + key + " setter for " + name,
				 1 | statics,
				 Type.tMethod(Type.tVoid, new TypeStack(1).push(type).toArray()),
				 AccessorUtilities.makeSetter(name),
				 new IdentifierStack(1).push(newValue).toArray(),
				 new IdentifierStack(0).toArray(),
				 new CompoundStatement(0,
						       new StatementStack(1)
						       .push(new ExpressionStatement(0,
										     new AssignExpression(0,
													  new IdentifierExpression(0, name),
													  new IdentifierExpression(0, newValue))))
						       .toArray())))
	    .detachAllFields();
    }

    /**
     * Reads the field declaration that follows the keyword and returns the field and accessors
     * built by expand.
     */
    public Object 
    parse(Identifier token) 
	throws IOException, SyntaxError {
	parser.scan(); // skip the <macro name> token
	return expand(parser.parseSourceField());
    }
}
