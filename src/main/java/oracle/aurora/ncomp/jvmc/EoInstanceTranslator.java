/*
 * Generates the C layout and field-access macro bodies for an object whose fields live in two
 * structs: a per-instance struct and a separate shared struct. makeInstanceStruct, reached through
 * the cached getStructForms, sets the shared struct's name and lays out its fields with padding.
 * That layout sets a paged flag once the shared struct grows past 256 bytes. The getter and setter
 * builders then read that name and flag to choose the paged or unpaged accessor macros, so the
 * struct layout must be built before any accessor body. makeMTblAccessors separately emits one
 * #define per kept method, mapping it to its virtual-table offset.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Stack;

import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.AssignExpression;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.DoStatement;
import oracle.aurora.ncomp.tree.Expression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.IntExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.StructDefinition;

public	
class EoInstanceTranslator extends InstanceTranslator {
    /**
     * Name of the shared struct, built from prefix, "shared_" and the C form of the class name; it
     * stays null until makeInstanceStruct runs, and every accessor body passes it as an argument.
     */
    Identifier sharedStructName;

    /**
     * Returns a fresh translator with default state: unpaged, no shared struct name and no cached
     * struct forms; nothing is copied from this one.
     */
    public InstanceTranslator cloneNewInstanceTranslator() {
        return new EoInstanceTranslator();
    }

    /**
     * C macro names used for paged shared structs; the REF and PTR pairs serve reference fields
     * and the PRIMITIVE pair serves primitive fields.
     */
    static Identifier eoRefPagedGetterName = Identifier.lookup("JTC_EO_GET_PAGED_REF_FIELD");
    static Identifier eoRefPagedSetterName = Identifier.lookup("JTC_EO_SET_PAGED_REF_FIELD");
    static Identifier eoPtrPagedGetterName = Identifier.lookup("JTC_EO_GET_PAGED_PTR_FIELD");
    static Identifier eoPtrPagedSetterName = Identifier.lookup("JTC_EO_SET_PAGED_PTR_FIELD");

    static Identifier eoPrimitivePagedGetterName = Identifier.lookup("JTC_EO_GET_PAGED_PRIMITIVE_FIELD");
    static Identifier eoPrimitivePagedSetterName = Identifier.lookup("JTC_EO_SET_PAGED_PRIMITIVE_FIELD");

    /**
     * Unpaged counterparts of the macros above, chosen when the shared struct is 256 bytes or
     * less.
     */
    static Identifier eoRefUnpagedGetterName = Identifier.lookup("JTC_EO_GET_UNPAGED_REF_FIELD");
    static Identifier eoRefUnpagedSetterName = Identifier.lookup("JTC_EO_SET_UNPAGED_REF_FIELD");
    static Identifier eoPtrUnpagedGetterName = Identifier.lookup("JTC_EO_GET_UNPAGED_PTR_FIELD");
    static Identifier eoPtrUnpagedSetterName = Identifier.lookup("JTC_EO_SET_UNPAGED_PTR_FIELD");

    static Identifier eoPrimitiveUnpagedGetterName = Identifier.lookup("JTC_EO_GET_UNPAGED_PRIMITIVE_FIELD");
    static Identifier eoPrimitiveUnpagedSetterName = Identifier.lookup("JTC_EO_SET_UNPAGED_PRIMITIVE_FIELD");

    private final static Identifier result = Identifier.lookup("result");
    /**
     * Parameter list of every generated getter macro; the bodies below assign the fetched value to
     * result and check obj, so both names must stay in step with this array.
     */
    private final static Identifier [] eoGetterArgs = new Identifier [] {obj, result};
    protected Identifier[] getGetterArgs() {
	return eoGetterArgs;
    }

    /**
     * Starts false and is switched on only by makeSharedStructCFields; the accessor builders read
     * it, so its value depends on whether the struct layout has already been computed.
     */
    private boolean sharedInsatnceIsPaged = false;
    /**
     * sharedInsatnceSize holds the final byte offset reached by makeSharedStructCFields, including
     * the 12-byte starting offset and all padding.
     */
    int sharedInsatnceSize, insatnceSize;

    public boolean sharedInsatnceIsPaged()
    {
        return sharedInsatnceIsPaged;
    }

    /**
     * Nothing in this class ever resets the flag to false, so once a layout exceeds 256 bytes this
     * translator stays paged.
     */
    public void sharedInsatnceIsPaged(boolean flag)
    {
        sharedInsatnceIsPaged = flag;
    }

    private static Identifier getSetterName(boolean paged)
    {
	return paged ? eoRefPagedSetterName : eoRefUnpagedSetterName;
    }

    /**
     * Sends primitive fields to the builder that passes per-type getter and size macros, and every
     * other field to the reference builder, which needs only struct names and the result type.
     */
    protected Syntax makeStructFieldGetterMacroBody(FieldDefinition field, Identifier paddedStructName) {
        return EoType.javaTypeisPrimitive(field.getType())
            ? makePrimitiveStructFieldGetterMacroBody(field, paddedStructName)
            : makeRefStructFieldGetterMacroBody(field, paddedStructName) ;
    }

    /**
     * Builds do { JTC_OBJECT_IS_NOT_NULL(obj); result = GETTER(...); } while (0) as a macro body,
     * where GETTER is the paged or unpaged primitive macro.
     */
    private Syntax makePrimitiveStructFieldGetterMacroBody(FieldDefinition field, Identifier paddedStructName) {
        Type ft = field.getType();
        // A field has two EoTypes, one for its slot in the instance struct and one for its slot in
        // the shared struct, so the accessor receives the getter and size macros for both
        // representations.
        EoType instanceEoType = EoType.javaTypeToInstanceFieldType( ft );
        EoType sharedEoType = EoType.javaTypeToSharedSpaceEoType( ft );
        // The do-while with a constant 0 condition runs its body once and lets the macro act as a
        // single statement followed by a semicolon. The nine pushed arguments are: instance
        // struct, shared struct, obj, instance getter, shared getter, instance size, shared size,
        // padded struct and return type; their order must match the accessor macro's parameters.
        return 
            new DoStatement(0, 
                            new CompoundStatement(0, 
                                                  new StatementStack(2).
                                                  push(
                                                      new ExpressionStatement(0, 
                                                                              new MethodExpression(0, null, 
                                                                                                   Identifier.lookup("JTC_OBJECT_IS_NOT_NULL"),
                                                                                                   new ExpressionStack(1).
                                                                                                   push(
                                                                                                       new IdentifierExpression(0, Identifier.lookup("obj"))).toArray()))).
                                                  push(new ExpressionStatement(0, 
                                                                               new AssignExpression(0, 
                                                                                                    new IdentifierExpression(0, result),
                                                                                                    new MethodExpression(0, 
                                                                                                                         null, 
 									sharedInsatnceIsPaged?
                                                                                                         eoPrimitivePagedGetterName:
                                                                                                         eoPrimitiveUnpagedGetterName,
                                                                                                         new ExpressionStack(9).
                                                                                                         push(new IdentifierExpression(0, structName)).
                                                                                                         push(new IdentifierExpression(0, sharedStructName)).
                                                                                                         push(new IdentifierExpression(0, Identifier.lookup("obj"))).
                                                                                                         push(new IdentifierExpression(0, instanceEoType.getGetterName())).
                                                                                                         push(new IdentifierExpression(0, sharedEoType.getGetterName())).
                                                                                                         push(new IdentifierExpression(0, instanceEoType.getSizeMacroName())).
                                                                                                         push(new IdentifierExpression(0, sharedEoType.getSizeMacroName())).
                                                                                                         push(new IdentifierExpression(0, paddedStructName)).
                                                                                                         push(new IdentifierExpression(0, returnedType(field))).
                                                                                                         toArray())))).toArray()), 
                            new IntExpression(0));

    }

    protected Syntax
	makeStructFieldSetterMacroBody(FieldDefinition field,
                                       Identifier paddedStructName)
    {
        return EoType.javaTypeisPrimitive(field.getType())
            ? makePrimitiveStructFieldSetterMacroBody(field, paddedStructName)
            : makeRefStructFieldSetterMacroBody(field, paddedStructName) ;
    }

    /**
     * Setter counterpart of the primitive getter: a null check on obj, then one call to the paged
     * or unpaged primitive setter macro, with no result assignment.
     */
    private Syntax makePrimitiveStructFieldSetterMacroBody(FieldDefinition field, Identifier paddedStructName) {
        Type ft = field.getType();
        EoType instanceEoType = EoType.javaTypeToInstanceFieldType( ft );
        EoType sharedEoType = EoType.javaTypeToSharedSpaceEoType( ft );
        // The incoming val is cast to the field's instance-struct type before it is passed as the
        // tenth and last macro argument, after cFieldType(field).
        Expression castedVal = 
            EoType.castTo(EoType.javaTypeToInstanceFieldType(field.getType()),
                          new IdentifierExpression( 0, val ));
        return 
            new DoStatement(0, 
                            new CompoundStatement(0, 
                                                  new StatementStack(2).
                                                  push(
                                                      new ExpressionStatement(0, 
                                                                              new MethodExpression(0, null, 
                                                                                                   Identifier.lookup("JTC_OBJECT_IS_NOT_NULL"),
                                                                                                   new ExpressionStack(1).
                                                                                                   push(new IdentifierExpression(0, Identifier.lookup("obj"))).
                                                                                                   toArray()))).
                                                  push(new ExpressionStatement(0, 
                                                                               new MethodExpression(0, 
                                                                                                    null, 
									sharedInsatnceIsPaged?
                                                                                                    eoPrimitivePagedSetterName:
                                                                                                    eoPrimitiveUnpagedSetterName,
								 		
                                                                                                    new ExpressionStack(10).
                                                                                                    push(new IdentifierExpression(0, structName)).
                                                                                                    push(new IdentifierExpression(0, sharedStructName)).
                                                                                                    push(new IdentifierExpression(0, Identifier.lookup("obj"))).
                                                                                                    push(new IdentifierExpression(0, instanceEoType.getSetterName())).
                                                                                                    push(new IdentifierExpression(0, sharedEoType.getSetterName())).
                                                                                                    push(new IdentifierExpression(0, instanceEoType.getSizeMacroName())).
                                                                                                    push(new IdentifierExpression(0, sharedEoType.getSizeMacroName())).
                                                                                                    push(new IdentifierExpression(0, paddedStructName)).
                                                                                                    push(new IdentifierExpression(0, cFieldType(field))).
                                                                                                    push(castedVal).
                                                                                                    toArray()))).toArray()), 
                            new IntExpression(0));

    }


    /**
     * Decides whether a reference field must go through the REF accessors rather than the PTR
     * ones; it also prints the field type, and prints the field when the answer is true.
     */
    private boolean needsNrefAccessor(FieldDefinition field) {
        Type t = field.getType();
        System.out.println("-- javaRefField t: " + t);
	// True for fields declared as java.lang.Class, String or Object, and for any array-typed field
	// declared inside java.lang.String itself.
	boolean nRef =  t == EoType.javaLangClass
	    || t == EoType.javaLangString
	    || t == EoType.javaLangObject
	    || (field.getClassDefinition().getType() == EoType.javaLangString 
		&& t.isArrayType());

	if (nRef)
	    System.out.println("-- nRef: " + field);

	return nRef;
	    
    }

    /**
     * Builds the getter body for a reference field. The accessor macro is chosen on two axes,
     * paged or unpaged and REF or PTR, giving four possible names. It takes five arguments: both
     * struct names, obj, the padded struct name and the returned type.
     */
    private Syntax 
        makeRefStructFieldGetterMacroBody(FieldDefinition field,
					  Identifier paddedStructName) {
	boolean nRef = needsNrefAccessor(field);
        return 
            new DoStatement(0, 
                            new CompoundStatement(0, 
                                                  new StatementStack(2).
                                                  push(
                                                      new ExpressionStatement(0, 
                                                                              new MethodExpression(0, 
                                                                                                   null, 
                                                                                                   Identifier.lookup("JTC_OBJECT_IS_NOT_NULL"),
                                                                                                   new ExpressionStack(1).
                                                                                                   push(new IdentifierExpression(0, Identifier.lookup("obj"))).
                                                                                                   toArray()))).
                                                  push(new ExpressionStatement(0, 
                                                                               new AssignExpression(0, 
                                                                                                    new IdentifierExpression(0, result),
                                                                                                    new MethodExpression(0, 
                                                                                                                         null, 
									 // fields needing nrefs use the REF accessors, others the PTR ones
									 sharedInsatnceIsPaged
									 ?  (nRef? eoRefPagedGetterName: eoPtrPagedGetterName)
									 : (nRef? eoRefUnpagedGetterName: eoPtrUnpagedGetterName),
                                                                                                         new ExpressionStack(5).
                                                                                                         push(new IdentifierExpression(0, structName)).
                                                                                                         push(new IdentifierExpression(0, sharedStructName)).
                                                                                                         push(new IdentifierExpression(0, Identifier.lookup("obj"))).
                                                                                                         push(new IdentifierExpression(0, paddedStructName)).
                                                                                                         push(new IdentifierExpression(0, returnedType(field))).
                                                                                                         toArray()))
									     )).toArray()),
							new IntExpression(0));
    }

    /**
     * Setter body for a reference field. The macro is chosen the same way as in the getter, and it
     * takes six arguments, ending with the C field type and the raw val, which is not cast here,
     * unlike the primitive setter.
     */
    private Syntax makeRefStructFieldSetterMacroBody(FieldDefinition field,
						     Identifier paddedStructName)
    {
	boolean nRef = needsNrefAccessor(field);
        return 
            new DoStatement(0, 
                            new CompoundStatement(0,
                                                  new StatementStack(2).
                                                  push(new ExpressionStatement(0, 
                                                                               new MethodExpression(0, null, 
                                                                                                    Identifier.lookup("JTC_OBJECT_IS_NOT_NULL"),
                                                                                                    new ExpressionStack(1).
                                                                                                    push(new IdentifierExpression(0, Identifier.lookup("obj"))).toArray()))).
                                                  push(new ExpressionStatement(0, 
                                                                               new MethodExpression(0, null, 
									 sharedInsatnceIsPaged
									 ? (nRef? eoRefPagedSetterName: eoPtrPagedSetterName)
									 : (nRef? eoRefUnpagedSetterName: eoPtrUnpagedSetterName),
                                                                                                    new ExpressionStack(6).
                                                                                                    push(new IdentifierExpression(0, structName)).
                                                                                                    push(new IdentifierExpression(0, sharedStructName)).
                                                                                                    push(new IdentifierExpression(0, Identifier.lookup("obj"))).
                                                                                                    push(new IdentifierExpression(0, paddedStructName)).
                                                                                                    push(new IdentifierExpression(0, cFieldType(field))).
                                                                                                    push(new IdentifierExpression(0, Identifier.lookup("val"))).
                                                                                                    toArray()))).toArray()),
			    new IntExpression(0));
    }

    /**
     * Cache for getStructForms; it is computed once, so the side effects of makeInstanceStruct
     * (the shared name and the paged flag) also happen only once per translator.
     */
    private Syntax structForms = null;

    public Syntax getStructForms() {
        // Only the first call builds the structs; later calls return the same Syntax object even
        // if fields change afterwards.
        if (structForms == null) { 
            structForms = computeStructForms();
        }
        return structForms;
    }

    /**
     * Overridable hook that getStructForms calls once; here it just delegates to
     * makeInstanceStruct.
     */
    protected Syntax computeStructForms()
    {
        return makeInstanceStruct();
    }

    /**
     * Emits two C struct definitions spliced together: the instance struct named structName and
     * the shared struct named sharedStructName. Both cover allFields.
     */
    protected Syntax makeInstanceStruct() {
        // Must be assigned before any accessor body is built, because those bodies embed this name
        // as a macro argument.
        sharedStructName = Identifier.lookup(prefix + "shared_" + JavaName.toC(clazz.getClassDefinition().getName().toString()));
        // Instance struct: an eoshdr header, an eoub4 hashval and a jtc_class isa, followed by the
        // C fields from makeCFields and a trailing empty statement.
        StructDefinition p = 
            new StructDefinition(clazz.getClassDefinition().toString(),
				 structName, 
					new CompoundStatement(0,
					    new StatementStack(5).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("eoshdr")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("hdr"))).toArray())).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("eoub4")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("hashval"))).toArray())).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("jtc_class")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("isa"))).toArray())).
					        push(makeCFields(
						    translator, allFields)).
                                 		push(new ExpressionStatement(0, null)).toArray()));

        // Shared struct: the same header name with eosub4 and eosref member types, then fields
        // laid out by makeSharedStructCFields, which also computes the size and the paged flag.
        StructDefinition psh = 
            new StructDefinition(clazz.getClassDefinition().toString(),
				 sharedStructName, 
					new CompoundStatement(0,
					    new StatementStack(5).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("eoshdr")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("hdr"))).toArray())).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("eosub4")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("hashval"))).toArray())).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("eosref")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("isa"))).toArray())).
					        push(makeSharedStructCFields(
						    translator, allFields)).
                                 		push(new ExpressionStatement(0, null)).toArray()));

        // The instance struct comes first in the output, followed by the shared struct.
        return new Splicer().add(p).add(psh);
    }

    /**
     * Struct for static state, using structName with clint and refcodes members after the header.
     * It uses fields rather than allFields and has no shared counterpart, so it neither touches
     * sharedStructName nor the paged flag.
     */
    protected Syntax makeStaticInstanceStruct() {
        return 
            new StructDefinition(clazz.getClassDefinition().toString(),
				 structName, 
					new CompoundStatement(0,
					    new StatementStack(5).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("eoshdr")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("hdr"))).toArray())).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("jtc_clint")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("clint"))).toArray())).
						push(new DeclarationStatement(0, 0,
						    new IdentifierExpression(0, Identifier.lookup("jtc_eorefcodes")),
						    new ExpressionStack(1).
						    push(new IdentifierExpression(0, Identifier.lookup("refcodes"))).toArray())).
					        push(makeCFields(
						    translator, fields)).
                                 		push(new ExpressionStatement(0, null)).toArray()));
    }

    /**
     * Declares one shared-struct member. Its C type name is the name of the field's shared-space
     * EoType, and its member name comes from makeCFieldName with the translator's name mapper.
     */
    private Statement makeSharedStructFieldDeclaration(FieldDefinition field) {
        Identifier type = Identifier.lookup(""+EoType.javaTypeToSharedSpaceEoType(field.getType()).getName());
        Identifier name = makeCFieldName(field, translator.getNameMapper());
        return 
            new DeclarationStatement(0, 
                                     0,
                                     new IdentifierExpression(0, type),
                                     new ExpressionStack(1).push(new IdentifierExpression(0, name)).toArray());
    }

    /**
     * Lays out the shared struct field by field, tracking a running byte offset. Before each field
     * it inserts a JTC_PAD filler when the offset is not a multiple of the field's shared-space
     * alignment. It returns the declarations and records the total size. An empty field array
     * leaves the size at 12 and unpaged.
     */
    Statement[] makeSharedStructCFields(Translator translator, FieldDefinition[] fields) {
        // The offset starts at 12, so the first field is aligned relative to that offset rather
        // than to zero.
        int cPrimitiveSize, cAlignedAt, base = 12;
        /* statements */
        StatementStack statements = new StatementStack(fields.length);

        for (int i = 0; i < fields.length; i++) {
            Type t = fields[i].getType();
            
            cPrimitiveSize = EoType.javaTypeToSharedSpaceEoTypeSize(t) ;
            cAlignedAt = EoType.javaTypeToSharedSpaceEoTypeAlignment(t);
            // Bytes needed to reach the next multiple of the alignment. For example, base 12 with
            // alignment 8 gives (8 - 4) % 8 = 4, while alignment 4 gives (4 - 0) % 4 = 0, so no
            // padding is added.
            int pad = ( cAlignedAt - (base % cAlignedAt))%cAlignedAt ;

            if (pad > 0) {      
		// The filler is named after the offset where it starts, for example pad12, so names stay
		// unique within the struct because offsets only increase.
		Identifier padden = Identifier.lookup("pad"+base);
                System.out.println("-- pad: " + pad);
                statements.push (
                    new ExpressionStatement(0,
                        new MethodExpression(0, null,
                                Identifier.lookup("JTC_PAD"),
                                    new ExpressionStack(2).
                                        push(new IdentifierExpression(0, padden)).
                                        push(Syntax.make(pad)).
                                        toArray()))) ;
            }

            statements.push (makeSharedStructFieldDeclaration(fields[i])) ;

            // Moves past the padding and the field. In the 8-byte example above, base goes from 12
            // to 12 + 4 + 8 = 24.
            base += pad + cPrimitiveSize ;
        }

        // The total offset becomes the shared size; anything over 256 bytes switches every later
        // accessor to the paged macros.
        sharedInsatnceSize = base ;
        if (sharedInsatnceSize > 256)
            sharedInsatnceIsPaged( true ) ;
        
        return statements.toArray();
    }

    /**
     * Builds the method-table offset macros. It first keeps only methods that are base methods and
     * not known to implement an interface method, collecting each one's field and virtual-table
     * offset in matching order. It then emits, for each kept method, an argument-less #define
     * named by the name mapper whose body is that offset.
     */
    protected InstanceTranslatorMethodTableAccessorInfo makeMTblAccessors
	 (Translator translator, InstanceMethod []  methods, MethodTable table) 
    {
	int len = methods.length;
	Stack fStack = new Stack();
	ExpressionStack eStack = new ExpressionStack(methods.length);
	for (int i = 0; i < len; i++) {
	    InstanceMethod m = methods[i];
	    // Both filters must pass for a method to get a macro; methods rejected by either one get
	    // none, so the info object holds only the kept methods.
	    if (m.isBaseMethod()) { // elided non-base methods
		if (!m.knownToImplementInterfaceMethod()) { // elided impl. methods
		    fStack.push(m.getField());
		    eStack.push(Syntax.make(m.getVirtualTableOffset())); 
		}
	    }
	}
	// fStack and eStack are pushed together, so index i in fields and in offsetExps refers to the
	// same method.
	FieldDefinition[] fields = new FieldDefinition[fStack.size()];
	fStack.copyInto(fields);
	Expression[] offsetExps = eStack.toArray();
	
	len = fields.length;
	InstanceTranslatorMethodTableAccessorInfo ai;
	// The accessor info is sized to the filtered count, not to methods.length, matching the loop
	// below.
	ai = new InstanceTranslatorMethodTableAccessorInfo(len);
	NameMapper nm = translator.getNameMapper();
	for (int i = 0; i < len; i++) {
	    FieldDefinition f = fields[i];
            ai.offsets[i] = 
	        translator.makePoundDefineMacro(null,
						nm.methodVtblOffset(f), 
						offsetMacroArgs, 
						offsetExps[i]);
	}
	return ai;
    }

    /**
     * Empty parameter list, so each offset #define is an object-like macro rather than a
     * function-like one.
     */
    private static final Identifier[] offsetMacroArgs = new Identifier [0];
}
