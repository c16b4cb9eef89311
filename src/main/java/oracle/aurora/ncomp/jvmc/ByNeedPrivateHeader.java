/*
 * Builds the private C header for one translated class. After the base header work, it creates the
 * header file and appends, in order, declarations, aliases, method declarations, class designator
 * macros, layouts and field accessors. It then adds one invocation definition per recorded call
 * and finally the class loader entry points. An accessor is generated only for a field that is not
 * reached directly. Classes whose fields are reached directly are gathered in a lazily created
 * table, and each one gets an include of its public header and is registered as a fragile class of
 * the application.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.aurora.ncomp.java.ClassDefinition;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.BatchEnvironment;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.IdentifierStack;
import oracle.aurora.ncomp.javac.SourceField;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.javac.TypeStack;
import oracle.aurora.ncomp.tree.ArrayExpression;
import oracle.aurora.ncomp.tree.CastExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.ReturnStatement;
import oracle.aurora.ncomp.tree.StringExpression;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.SectionComment;
import oracle.aurora.ncomp.tree.cpp.PoundInclude;

/**
 * makePrototype and cloneNewPrivateHeader each return a fresh instance, so per-class state such as
 * the direct-access table never carries over from one translated class to the next.
 */
public class ByNeedPrivateHeader extends PrivateHeader 
{
    protected ByNeedPrivateHeader()
    {
	super();
    }

    public static PrivateHeader makePrototype()
    {
	return(new ByNeedPrivateHeader());
    }

    public PrivateHeader cloneNewPrivateHeader()
    {
	return(new ByNeedPrivateHeader());
    }

    // TranslatedClasses whose fields are accessed directly, created on first use
    private Hashtable directAccessClassList = null;

    /**
     * The table is created on the first call, and every caller puts an entry right after calling,
     * so a non-null table always holds at least one class.
     */
    private Hashtable getDirectAccessClassList()
    {
	if ( directAccessClassList == null )
	    {
		directAccessClassList = computeDirectAccessClassList();
	    }
	return directAccessClassList;
    }

    // the list starts out empty
    private Hashtable computeDirectAccessClassList()
    {
	Hashtable localDalist = new Hashtable();
	return localDalist;
    }

    // a field can be accessed directly when the instance layout of its
    // defining class is available; such classes are recorded
    boolean canUseDirectFieldAccessor(FieldDefinition fd,
                                      Translator t)
    {
	// A field whose defining class has no translated counterpart is never treated as directly
	// accessible.
	TranslatedClass definitionCls =
	    TranslatedClass.toTranslatedClass(fd.getClassDeclaration(), t);
	if ( definitionCls != null )
	    {

		// The returned fields are not used here; only the layout check that follows decides the
		// result.
		definitionCls.getAllInstanceFields(t);
		if ( definitionCls.instanceLayoutIsAvailable() )
		    {

			// Keyed by class, so several fields of one class leave a single entry (the last field
			// stored) and later produce a single include.
			getDirectAccessClassList().put(definitionCls, fd);
			return true;
		    }
	    }
        return false;
    }

    // generate accessors for accessing instance and static fields
    protected void buildAccessors(Translator t)
    {

        // Computed once for this class and reused for every instance getter and setter below.
        boolean isAvailable = instanceLayoutIsAvailable(getTcl());

        ClassDefinition classDef = getTcl().getClassDefinition();

        // When this is false, the && below short-circuits, canUseDirectFieldAccessor is never
        // called, and no class is recorded from instance fields.
        boolean useFragileAssumptions =
            t.getTranslationConfiguration().useFragileAssumptions();

        // getters for instance fields
        Enumeration instanceFields =  getTcl().getFieldAccessInfo().getInstanceGetters().elements();
        while ( instanceFields.hasMoreElements() )
	    {
		FieldUseInfoEntry e = (FieldUseInfoEntry) instanceFields.nextElement();
		FieldDefinition fd = e.field;
		    
		// The tests are applied in order. A directly accessible field gets no getter, and its
		// class is recorded as a side effect of the check. A field of this very class gets no
		// getter when struct accessors are used and the layout is available. Every other field
		// gets a generated getter.
		if ( useFragileAssumptions && canUseDirectFieldAccessor(fd, t) )
		    {
                }
            else if (
                     (doingStructAccessorsForLocalFields() && isAvailable) &&
                     (classDef == fd.getClassDefinition())
                     )
		    {
		    }
		else // neither direct access nor struct accessors
		    {
			getFile().add(new FieldAccessorBuilder(e, getTcl(), getTranslator()).makeGetter());
		    }
	    }

        // setters for instance fields
        Enumeration instanceFields2 =  getTcl().getFieldAccessInfo().getInstanceSetters().elements();
        while ( instanceFields2.hasMoreElements() )
	    {
		FieldUseInfoEntry e = (FieldUseInfoEntry) instanceFields2.nextElement();
		FieldDefinition fd = e.field;
		    
		// Same three-way choice as for getters; a field both read and written is checked twice,
		// which records its class again under the same key without adding an include.
		if ( useFragileAssumptions && canUseDirectFieldAccessor(fd, t) )
		    {
                }
            else if (
                     (doingStructAccessorsForLocalFields() && isAvailable) &&
                     (classDef == fd.getClassDefinition())
                     )
		    {
		    }
		else // neither direct access nor struct accessors
		    {
			getFile().add(new FieldAccessorBuilder(e, getTcl(), getTranslator()).makeSetter());
		    }
	    }

        // put the getters for the static fields.

        Enumeration staticFields =  getTcl().getFieldAccessInfo().getClassGetters().elements();
	while ( staticFields.hasMoreElements() )
	    {
		FieldUseInfoEntry e = (FieldUseInfoEntry) staticFields.nextElement();
		FieldDefinition fd = e.field;

		// Static fields always get an accessor, unlike instance fields; their defining class is
		// also recorded when it has class fields, which pulls its public header in below.
		TranslatedClass dcls =
		    TranslatedClass.toTranslatedClass(fd.getClassDeclaration(), t);
		if ( dcls != null && dcls.getClassFields() != null )
		    {
			getDirectAccessClassList().put(dcls, fd);
		    }
		getFile().add(new FieldAccessorBuilder(e, getTcl(), getTranslator()).makeStaticGetter());
	    }

        // put the setters for the static fields.

        Enumeration staticFields2 =  getTcl().getFieldAccessInfo().getClassSetters().elements();
	while ( staticFields2.hasMoreElements() )
	    {
		FieldUseInfoEntry e = (FieldUseInfoEntry) staticFields2.nextElement();
		FieldDefinition fd = e.field;

		TranslatedClass dcls =
		    TranslatedClass.toTranslatedClass(fd.getClassDeclaration(), t);
		if ( dcls != null && dcls.getClassFields() != null )
		    {
			getDirectAccessClassList().put(dcls, fd);
		    }
		getFile().add(new FieldAccessorBuilder(e, getTcl(), getTranslator()).makeStaticSetter());
	    }

	// include the public headers of all classes accessed directly
	if (directAccessClassList != null)
	    {
		getFile().add(
			      new SectionComment(
						 "Fragilely depends on"));
		    
		Enumeration e = getDirectAccessClassList().keys();
		while ( e.hasMoreElements() )
		    {
			java.lang.Object o = e.nextElement();
			// Hashtable keys are never null; the type check keeps only TranslatedClass keys before
			// casting.
			if ( o != null && o instanceof TranslatedClass )
			    {
				TranslatedClass tc = (TranslatedClass) o;

				String fn = tc.getOutputPublicHeaderFileName( t );
					    
				PoundInclude inc =
				    new PoundInclude(
						     null,
						     fn);
				getFile().add(inc);

				// Key and value are the same object, so this table serves as a set of classes the
				// application depends on fragilely.
				t.getApplication().
				    getFragileClasses().
				    put(tc, tc); 
			    }
		    }
	    }
    }

    /**
     * Each step appends to the file created by setFile, so setFile must precede every step that
     * calls getFile, and the call order below is the section order in the header.
     */
    public void build(TranslatedClass tcl, Translator translator)
    {
	super.build(tcl, translator);

	BatchEnvironment env = translator.getEnv();

	setFile(
		  new CHeaderFile(
				  tcl.getOutputPrivateHeaderFileName(translator),
				  translator.getNameMapper().classPrivateHeaderFileToken(tcl.getClassDefinition()),
				  "private CPP macros and local C functions for translated \n" + tcl.getClassDefinition() + ".",
				  "Contains private CPP macros, functions and local declarations. " +
				  "\nBecause the Java Virtual Machine operates with fully qualified" +
				  "\nnames, translated C and CPP names can be very long." +
				  "\nThis file also may contain aliases (shortcuts) for very long names" +
				  "\nappearing in in " +
				  tcl.getClassDefinition() + ".  These aliases are used " +
				  "\nin file " + tcl.getPName() + ".c" +
                                  "\n\n" +
				  "Per-class aliases roughly correspond to 'import' feature in Java language."
                                  ));

        buildExternalDeclarations(tcl, translator);

        buildAliases(tcl, translator);

        buildMethodDeclarations("Instance method declarations",
				tcl.getInstanceMethods());

        buildMethodDeclarations("Class method declarations",
				tcl.getClassMethods());

	buildClassDesignatorMacros(tcl, translator);

        // generate accessors for static and instance fields

	buildInstanceLayoutsAndAccessors( tcl, translator );

	// Runs after the layouts and struct accessors, so the generated accessor functions and the
	// fragile-dependency includes follow them in the file.
	buildAccessors( translator );

        // register all dynamic method invocations with inline caching

        InlineCache inlineCache = tcl.getInlineCache();

        // Each recorded call site becomes one invocation definition built with the class's shared
        // inline cache; the tables are processed virtual, special, static, then interface.
        Enumeration calls = 
            getTcl().getMethodCallInfo().getVirtualCallsTable().elements();
        while ( calls.hasMoreElements() )
	    {
		MemberUseInfoEntry e = (MemberUseInfoEntry) calls.nextElement();
                getFile().add(
                              new XrefMethodInvocationBuilder(e, inlineCache, getTcl(), getTranslator()).
                              makeVirtual());
	    }

        calls = getTcl().getMethodCallInfo().getSpecialCallsTable().elements();
        while ( calls.hasMoreElements() )
	    {
		MemberUseInfoEntry e = (MemberUseInfoEntry) calls.nextElement();
		getFile().add(
			      new XrefMethodInvocationBuilder(e, inlineCache, getTcl(), getTranslator()).
			      makeSpecial());
	    }

        calls = getTcl().getMethodCallInfo().getStaticCallsTable().elements();
	while ( calls.hasMoreElements() )
	    {
		MemberUseInfoEntry e = (MemberUseInfoEntry) calls.nextElement();
		getFile().add(
			      new XrefMethodInvocationBuilder(e, inlineCache, getTcl(), getTranslator()).
			      makeStatic());
	    }

        calls = getTcl().getMethodCallInfo().getInterfaceCallsTable().elements();
	while ( calls.hasMoreElements() )
	    {
		MemberUseInfoEntry e = (MemberUseInfoEntry) calls.nextElement();
		getFile().add(
			      new XrefMethodInvocationBuilder(e, inlineCache, getTcl(), getTranslator()).
			      makeInterface());
	    }

        // Generate the generic loader pieces

	NameMapper nm = translator.getNameMapper();
	// The chain below adds, in order, a body-less declaration of the class activation entry point,
	// the loader, a function returning the inline cache size, the digest, the function-pointer
	// vector, and the activation entry point's definition.
	ClassDefinition classDef = tcl.getClassDefinition();

	// The vector is defined under this name and also returned by the activation entry point, so
	// both must use the same identifier.
	Identifier fptrVectorId =
	    nm.classFptrVector(classDef);

	// The inline cache size is read only here, after every invocation builder above has been given
	// the cache, and is returned cast to ub4. The vector holds four pointers cast to
	// jtc_fptr_generic in a fixed order: bidirect table, cookie, inline cache size, method loader
	// init. The activation entry point runs JTC_PROLOGUE with its own name and then returns that
	// vector.
	getFile().
	    add(
		new SourceField(
				env,
				null,
				"\nForward decl for class initialization entry point\n",
				0,
				Type.tMethod(
					     Type.tType("Loracle/aurora/ncomp/jvmc/jtc_ptr_to_fptr_generic;"),
					    new TypeStack(1).
					     push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;")).
					     toArray()),

				nm.classFptrFunc(classDef),

				new IdentifierStack(1).
				    push(Identifier.lookup("ctx")).
				    toArray(),
				new IdentifierStack(0).toArray(),
				null)).
	    add(
		new ClassFptrLoaderBuilder(tcl, translator).make()).
	    add(
		new SourceField(
				env,
				null,
				"\nSize of Inline Cache Storage\n",
				8,
				Type.tMethod(
					     Type.tType("Loracle/aurora/ncomp/jvmc/ub4;"),
					    new TypeStack(0).toArray()),
				nm.classInlineCacheSizeFunc(classDef),
				new IdentifierStack(0).toArray(),
				new IdentifierStack(0).toArray(),
				new CompoundStatement(
      				       0,
					new StatementStack(1).
					    push(
						 new ReturnStatement(
								     0,
								     new CastExpression(
											0,
											new IdentifierExpression(
														 0, Identifier.lookup("ub4")),
											Syntax.make(inlineCache.size())
											)
								     )).
					    toArray())
				)).
	    add(
		new ClassDigestBuilder(tcl, translator).make()).
	    add(
		new SourceField(
				0,
				null,
				" static array of fnptrs",
				8,
				Type.tType("Loracle/aurora/ncomp/jvmc/jtc_lgenfp_array;"),
				
				fptrVectorId,
				null,
				null,
				new ArrayExpression(
						    0,
						    new ExpressionStack(4).
						    push(
							 new CastExpression(
									    0,
									    new IdentifierExpression(
												     0,
												     Identifier.lookup("jtc_fptr_generic")),
									    new IdentifierExpression(
												     0,
												     nm.classMethodBidirectTableFunc(classDef)))).
						    push(
							 new CastExpression(
									    0,
									    new IdentifierExpression(
												     0,
												     Identifier.lookup("jtc_fptr_generic")),
									    new IdentifierExpression(
												     0,
												     nm.classCookieFunc(classDef)))).
						    push(
							 new CastExpression(
									    0,
									    new IdentifierExpression(
												     0,
												     Identifier.lookup("jtc_fptr_generic")),
									    new IdentifierExpression(
												     0,
												     nm.classInlineCacheSizeFunc(classDef)))).
						    push(
							 new CastExpression(
									    0,
									    new IdentifierExpression(
												     0,
												     Identifier.lookup("jtc_fptr_generic")),
									    new IdentifierExpression(
												     0,
												     nm.classMethodFptrLoaderInitFunc(classDef)))).
						    toArray()))).
	    add(
		new SourceField(
				env,
				null,
				"\nClass activation entry point\n",
				0,
				Type.tMethod(
					     Type.tType("Loracle/aurora/ncomp/jvmc/jtc_ptr_to_fptr_generic;"),
					    new TypeStack(1).
					     push(Type.tType("Loracle/aurora/ncomp/jvmc/jtc_context;")).
					     toArray()),
				nm.classFptrFunc(classDef),
				new IdentifierStack(1).
				    push(Identifier.lookup("ctx")).
				    toArray(),
				new IdentifierStack(0).toArray(),
				new CompoundStatement(
						      0,
						      new StatementStack(2).
						      push(
							   new ExpressionStatement(
									           0,
									           new MethodExpression(
												        0,
												        null,
												        Identifier.lookup("JTC_PROLOGUE"),
												        new ExpressionStack(2).
												        push(new StringExpression(0,"call class init func ")).
												        push(Syntax.make(nm.classFptrFunc(classDef).toString())).
												        toArray()))).
						      push(
							   new ReturnStatement(
									       0,
									       new IdentifierExpression(
													0, fptrVectorId)
									       )).
						      toArray()
						      )
				));
    }

}
