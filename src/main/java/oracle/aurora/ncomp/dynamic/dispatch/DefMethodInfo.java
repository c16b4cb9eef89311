/*
 * Turns one dynamic method spec into generated code. It builds a class that extends the generic
 * function's class named by gluing the base name with "Method". That class's method takes the
 * generic's wide arguments, copies them back into the spec's argument names and types, and then
 * runs the spec's body. After finalizing the class, the constructor builds two forms of
 * registration: the statement in initializer and the boolean field in flag. Both call add on the
 * generic function with a new instance of the class. All of this work happens in the constructor,
 * and the macro expanders only read the fields afterwards.
 */
package oracle.aurora.ncomp.dynamic.dispatch;

import oracle.aurora.ncomp.java.ClassDeclaration;
import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.Environment;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ClassDeclarationStack;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.ParserExtension;
import oracle.aurora.ncomp.javac.SourceClass;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.ArrayAccessExpression;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.NewInstanceExpression;
import oracle.aurora.ncomp.tree.Node;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.documentation.Documentation;

/**
 * This class manages all the stuff for a single dynamic method definition:
 * it generates the class holding the method body, the statement that
 * registers the method, and an anonymous field doing the same.
 */
class DefMethodInfo {

    /**
     * The parsed definition. Its name names the generic function, its argument types are the
     * specializers, and its value is the method body.
     */
    SourceField spec;
    SourceField flag;		// anonymous field declaration
    /**
     * The statement form of registration, which is read by DEFINE_DYNAMIC_METHOD_Statement.
     */
    Statement initializer;

    Environment env;

    DefMethodInfo(ParserExtension parser, SourceField spec) {

        this.spec = spec;

        this.env = parser.getParser().getEnvironment();
        
        String baseName		= spec.getName().toString();
        // names and types are used as parallel arrays indexed alike with specializers: the
        // argument name, the type name, and the specializer type for each argument.
        Type specializers[]	= spec.getType().getArgumentTypes();
        Identifier names[]	= spec.getArgumentNames();
        Identifier types[]	= spec.getArgumentTypeNames();
        Type ret		= spec.getType().getReturnType();

        // This is the method name used when no generic class is found. When one is found, it is
        // replaced by the name of the generic's first field.
        Identifier apply	= Identifier.lookup("apply");

        // the generated class is named after the method and its specializers
        StringBuffer specializerNames = new StringBuffer();
        for (int i = 0; i < specializers.length; i++) {
            specializerNames.append(specializers[i].typeString("", true, false));
        }
        // The class name joins the base name with every specializer's type string, so each
        // specialization of one method gets its own class name.
        Identifier encoded = Identifier.lookup("" + Macros.glue(baseName, specializerNames.toString()));
	Identifier superName = Identifier.lookup("" + Macros.glue(baseName, "Method"));

	SourceField wide = null;
	SourceField defSig = null;
	// This is the field name searched for in the generic class to find the optional signature.
	Identifier typeName = Identifier.lookup("dynamicSignature");
        try {

            // The generic function's class is found from the spec name. Its first field is the
            // wide method, which supplies the method name and the wide argument list. Any
            // exception in this block is swallowed, and whatever was not yet assigned keeps its
            // null or default value.
            Type type = parser.getParser().findType(spec.getName());
            ClassDefinition generic = 
		parser.getParser().getEnvironment().getClassDeclaration(
			type.getClassName()).getClassDefinition(
			    parser.getParser().getEnvironment());
            wide = (SourceField) generic.getFirstField();
            apply = wide.getName();
	    defSig = (SourceField) generic.getFirstMatch(typeName);
        } catch (Exception e) {
            // no generic function class found; fall back to Object arguments
        }

        Identifier wideNames[] = null;
        Type wideSpecializers[] = null;

        // Without a generic class, each wide argument keeps the spec's argument name and is typed
        // Object.
        if (wide == null) {
            wideNames = new Identifier[names.length];
            wideSpecializers = new Type[names.length];
            for (int i = 0; i < names.length; i++) {
                wideNames[i] = names[i];
                wideSpecializers[i] = Type.tObject;
            }
        } else {
            // a copy: the generic's own argument names stay as they are
            wideNames = (Identifier[]) wide.getArgumentNames().clone();
            // The generic's own argument types are used unchanged as the parameter types of the
            // generated method.
            wideSpecializers = wide.getType().getArgumentTypes();
            // A length mismatch is only printed. Later loops stop at the shorter of the two
            // argument lists.
            if (wideNames.length != names.length) {
                System.out.println("(wideArgs.length != argumentNames.length)");
            } 
        }

        // common bounds the per-argument loops that follow. For example, three spec arguments
        // against two wide ones give 2, so the third spec argument gets no local.
        int common = Math.min(wideNames.length, names.length);

        // minimally wideNames must be distinct from names
        for (int i=0; i < common; i++) {
            // When a wide name is the same identifier as the spec name, it is prefixed with two
            // underscores, so x becomes __x. The local declared below can then reuse x without
            // clashing with the parameter. In the no-generic case every name matches, so every
            // wide name gets the prefix.
            if (wideNames[i] == names[i]) {
                wideNames[i] = Identifier.lookup("__"+names[i]);
            } 
        }

	// find the optional signature string for false method specialization
	String signature = null;
	// A signature is taken only when dynamicSignature has a string literal value; any other value
	// leaves signature null.
	if (defSig != null
	    && defSig instanceof SourceField) {
	    Node signatureValue = defSig.getValue();
	    if (signatureValue != null
		&& signatureValue instanceof StringExpression) {
		signature = ((StringExpression)signatureValue).getString();
	    }
	}
    
        DeclarationStatement locals[];

        // We always have to wrap the new method inside a specialized class.
        SourceClass def = null;
	
        // Create locals that copy the wide arguments back into the original names.
        locals = new DeclarationStatement[common];
        // Each local redeclares one spec argument from the matching wide parameter, for example
        // String s = (String) __s. The cast is added only when the wide Type and the specializer
        // are not the same object.
        for (int i = 0; i < common; i++) {

            Expression r = new IdentifierExpression(0, wideNames[i]);
            if (wideSpecializers[i] != specializers[i]) {
                r = new CastExpression(0, 
                    new IdentifierExpression(0, types[i]), r);
            }

            locals[i] = new DeclarationStatement(0, 0, 
                new IdentifierExpression(0, types[i]),
                    new ExpressionStack(1)
                        .push(new AssignExpression(0,
                            new IdentifierExpression(0, names[i]), r))
                                .toArray());
        }

	// The spec's value becomes the method body and is placed after the locals, so the body sees
	// the spec's own argument names with their specialized types.
	Statement inits = (Statement) spec.getValue();

        ExpressionStack constantArgs = 
            new ExpressionStack(specializers.length);

	// signature is sth like vvrvr, where v denotes void argument and r regular arguments;
	// only the arguments marked 'v' contribute a specializer.
	if (signature != null) {
	    // charAt is read for every specializer index, so the signature must be at least as long as
	    // the specializer list. For example, signature "vr" with specializers A and B pushes only
	    // A's name.
	    for (int i = 0; i < specializers.length; i++) {
		if (signature.charAt(i) == 'v') {
		    constantArgs.push(Syntax.make(specializers[i].getName()));
		}	    
            }
        } else {
	    // empty void arguments signature
	    System.out.println("empty dynamicSignature");
	}

	// constargs holds one expression per 'v' argument and is empty when there is no signature. The
	// generated constructor assigns it to a String array named specializers and passes that array
	// to setSpecializers.
	Expression constargs[] = constantArgs.toArray();

        // The class is named encoded and placed in package oracle.aurora.ncomp.dynamic.dispatch.
        // It extends superName and is given an empty interface list. Two members are added next,
        // the public constructor and the wide method named apply, and finalize then completes the
        // class against the parser.
        def = new SourceClass(parser.getParser().getEnvironment(),
            0,
            new ClassDeclaration(Identifier.lookup(
		Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(
		    Identifier.lookup("oracle"), Identifier.lookup("aurora")),
			Identifier.lookup("ncomp")), Identifier.lookup("dynamic")),
			    Identifier.lookup("dispatch")), encoded)),
                new Documentation("generated"), 0,
                    new ClassDeclaration(superName),
                        new ClassDeclarationStack(0).toArray(),
                            null, 
                                Identifier.lookup(Identifier.lookup(Identifier.lookup(Identifier.lookup(
				    Identifier.lookup("oracle"), Identifier.lookup("aurora")),
					Identifier.lookup("ncomp")), Identifier.lookup("dynamic")),
					    Identifier.lookup("dispatch")));

        // public constructor: builds the specializers and hands them to setSpecializers
        def.add(parser.getParser().getEnvironment(), new SourceField(
                parser.getParser().getEnvironment(),
                    null, null, // no position or documentation 
                        1,	// public
                            Type.tMethod(Type.tType("L<IdReifier \"DM\">;"),
                                    new TypeStack(0).toArray()),
                Constants.idInit,
                    new IdentifierStack(0).toArray(),
                        new IdentifierStack(0).toArray(),
                            new CompoundStatement(0, new StatementStack(2)

                                // initialize field: specializers
                                .push(new DeclarationStatement(0, 0, 
					new ArrayAccessExpression(0, 
					    new IdentifierExpression(0, 
						Identifier.lookup("String")), null),
                                            new ExpressionStack(1)
                                                .push(new AssignExpression(0,
                                          new IdentifierExpression(0, 
                            Identifier.lookup("specializers")), 
			    new ArrayExpression(0,
				new ExpressionStack(1)
					   .push(constargs)
					       .toArray())))
                                                            .toArray()))

                                // setSpecializers(specializers)
                                .push(new ExpressionStatement(0, 
                                    new MethodExpression(0, 
                                        null,   // no qualifier
                                            Identifier.lookup(
                                                "setSpecializers"), 
                                                    new ExpressionStack(1)
                                                        .push(new IdentifierExpression(0, 
                                                            Identifier.lookup("specializers")))
                                                                .toArray())))

                                                                    .toArray())));

        // the method itself, taking the wide arguments
	def.add(parser.getParser().getEnvironment(), new SourceField(
		parser.getParser().getEnvironment(), null, null,
		    0,
			Type.tMethod(ret, new TypeStack(1).push(wideSpecializers).toArray()),
			    apply,
				new IdentifierStack(1).push(wideNames).toArray(),
				    new IdentifierStack(0).toArray(),
					new CompoundStatement(
					    0, new StatementStack(2)
						.push(locals)
						    .push(inits)
							.toArray())));

        // Finish the work that we've started.
        def.finalize(parser.getParser());

        // This statement calls add on the generic function named by the spec, passing a new
        // instance of the generated class. It is built only after the class has been finalized.
        this.initializer =
            new ExpressionStatement(0, new MethodExpression(0, 
                new IdentifierExpression(0, spec.getName()),
                Identifier.lookup("add"),
                    new ExpressionStack(1).push(
                        new NewInstanceExpression(0, 
                            new IdentifierExpression(0, encoded),
                                new ExpressionStack(0).toArray())).toArray()));
    
	// Prefixing encoded with __method_ gives each specialization its own field name.
	Identifier anonName = Identifier.lookup("__method_" + encoded);
	Expression init = new MethodExpression(0, 
	    new IdentifierExpression(0, spec.getName()),
	    Identifier.lookup("add"),
		new ExpressionStack(1).push(
		    new NewInstanceExpression(0,
			new IdentifierExpression(0, encoded),
			    new ExpressionStack(0).toArray())).toArray());

	// The field is declared boolean, and the same add call is its initializer, so the registration
	// runs when the field is initialized.
	flag =
	    new SourceField(0, null, null, 0, Type.tType("Z"),
		anonName, null, null, init);

    }
}
