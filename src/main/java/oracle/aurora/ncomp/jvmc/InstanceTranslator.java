/*
 * Generates C declarations for a translated Java class's instance layout: a struct with two ub4
 * header slots followed by one slot per field, plus #define getter and setter macros that expand
 * to JTC_GET_FIELD and JTC_SET_FIELD calls on that struct. It also builds a method-table struct
 * with one entry per table slot, and getter and setter macros for the base methods not known to
 * implement an interface method. The public make methods first store their arguments and the
 * struct name in instance fields, which the protected builders then read, so one instance serves
 * one class at a time and cloneNewInstanceTranslator supplies a fresh one.
 */
package oracle.aurora.ncomp.jvmc;

import java.util.Stack;

import oracle.aurora.ncomp.java.Constants;
import oracle.aurora.ncomp.java.FieldDefinition;
import oracle.aurora.ncomp.java.Identifier;
import oracle.aurora.ncomp.java.Type;
import oracle.aurora.ncomp.javac.ExpressionStack;
import oracle.aurora.ncomp.javac.StatementStack;
import oracle.aurora.ncomp.tree.CompoundStatement;
import oracle.aurora.ncomp.tree.DeclarationStatement;
import oracle.aurora.ncomp.tree.ExprExpression;
import oracle.aurora.ncomp.tree.ExpressionStatement;
import oracle.aurora.ncomp.tree.IdentifierExpression;
import oracle.aurora.ncomp.tree.MethodExpression;
import oracle.aurora.ncomp.tree.Splicer;
import oracle.aurora.ncomp.tree.Statement;
import oracle.aurora.ncomp.tree.Syntax;
import oracle.aurora.ncomp.tree.c.RuleComment;
import oracle.aurora.ncomp.tree.c.StructDefinition;
import oracle.aurora.ncomp.tree.cpp.Block;

public class InstanceTranslator implements Constants
{
    Identifier structName;   /* this + its output in struct defn
                              * for a given class are needed for all parts
                              * of generated code so it
                              * is placed here for REENTRANCY
                              */

    public InstanceTranslator /* clone */ cloneNewInstanceTranslator()
    {
	// Returns a new instance with no state carried over, so the caller must go through a public
	// make method before the builders can be used.
	return new InstanceTranslator();
    }

    protected static Identifier
    makePointerTypeDeclarationName(oracle.aurora.ncomp.java.Type t)
    {
        // Appends a star to the type's name, so a type named Foo yields the identifier Foo*.
        return Identifier.lookup(""+t.getName()+"*");
    }

    protected Statement
    makeFieldDeclaration(FieldDefinition field, NameMapper nameMapper)
    {
        // The declaration reads as the C slot type followed by the mapped field name, so the slot
        // follows the same narrow-or-wide rule as cFieldType.
        final Identifier typeName = Identifier.lookup(""+cFieldType(field));
        final Identifier fieldName = makeCFieldName(field, nameMapper);

        return new DeclarationStatement(0, 0,
                                        new IdentifierExpression(0, typeName),
                    new ExpressionStack(1)
                                           .push(new IdentifierExpression(0, fieldName))
                                           .toArray());
    }

    /* setter always gets called within structName */
    protected Syntax
    makeStructFieldSetterMacroBody(FieldDefinition field, Identifier fieldIdent)
    {
    final Identifier setMacro = SET_FIELD_MACRO;
    final Identifier cFieldType = InstanceTranslator.this.cFieldType(field);

    // Expands to JTC_SET_FIELD(structName, obj, field, slot type, val); the slot type comes from
    // cFieldType, and structName must already be set by a public make method.
    MethodExpression setMacroCall0 =
	new MethodExpression(0, null /*recv*/
	    , setMacro
	    , new ExpressionStack(5)
	      .push(new IdentifierExpression(0, structName))
	      .push(new IdentifierExpression(0, OBJ_ARG))
	      .push(new IdentifierExpression(0, fieldIdent))
	      .push(new IdentifierExpression(0, cFieldType))
	      .push(new IdentifierExpression(0, VALUE_ARG))
	      .toArray()
	);
    
    Syntax setMacroCall = new ExprExpression(0, setMacroCall0);
    return setMacroCall;
    }
    
    /* getter always gets called within structName */
    protected Syntax
    makeStructFieldGetterMacroBody(FieldDefinition field, Identifier fieldIdent)
    {
    final Identifier getMacro = GET_FIELD_MACRO;
    final Identifier retType = returnedType(field);

    // Expands to JTC_GET_FIELD(structName, obj, field, type); unlike the setter it passes the
    // translator's target type from returnedType rather than the slot type from cFieldType.
    MethodExpression getMacroCall0 =
	new MethodExpression(0, null /*recv*/
            , getMacro
            , new ExpressionStack(4)
                .push(new IdentifierExpression(0, structName))
                .push(new IdentifierExpression(0, OBJ_ARG))
                .push(new IdentifierExpression(0, fieldIdent))
                .push(new IdentifierExpression(0, retType))
                .toArray()
	);
    Syntax getMacroCall = new ExprExpression(0, getMacroCall0);
    return getMacroCall;
    }
    
    private boolean longNames = true; 

    /*  exported because method access macros can use it
     *  as well.
     */
    protected Identifier makeCFieldName(FieldDefinition field,
	NameMapper nameMapper)
    {
	// The struct declaration and the accessor macros both get their field name here, so the mapper
	// alone decides the spelling and the two always agree.
	return Identifier.lookup("" +  nameMapper.structFieldNameString(field));
    }

    Statement[]
    makeCFields(Translator translator, FieldDefinition[] fields)
    {
    int i, numFields = fields.length;
    Statement cfields[] = new Statement[numFields];
    NameMapper nameMapper = translator.getNameMapper();
    
    // One declaration per field in input order, so the struct's slot order is the order of the
    // array passed in; an empty array gives an empty result.
    for (i = 0; i < numFields; i++)
	{
        cfields[i] = makeFieldDeclaration(fields[i], nameMapper);
	}
    return cfields;
    }
    
    /**
     * The getter takes only the object, the setter the object and then the value; these lists must
     * match the macro bodies that use "obj" and "val".
     */
    static final Identifier ctx = RuntimeNames.contextVariableName;
    static final Identifier obj = Identifier.lookup("obj");
    static final Identifier val = Identifier.lookup("val");
    static private final Identifier[] getterArgs = { obj };
    protected Identifier[] getGetterArgs(){return getterArgs;};

    static final private Identifier[] setterArgs =
    { obj,
      val
      };

    /**
     * Set by the public make methods before any builder runs; the builders read these instead of
     * taking parameters.
     */
    String prefix;
    Translator translator;
    TranslatedClass clazz;
    FieldDefinition[] fields;
    FieldDefinition[] allFields;


    protected Identifier
    returnedType(FieldDefinition fld)
    {
     // Maps the field's Java type through the translator and uses that type's name as the getter's
     // type argument.
     return Identifier.lookup(
	"" + translator.typeToTargetType(fld.getType()).getName()
        + ""
	);
    }
    
    protected Identifier
    cFieldType(FieldDefinition fld) 
    {
    final oracle.aurora.ncomp.java.Type type = fld.getType();
    // Primitive and array fields always use the instance field type; other reference fields use it
    // only when emitNarrowFieldTypes is set. With it off, an int[] field gets the instance field
    // type while a reference field such as a String gets the wide type.
    EoType eoType = emitNarrowFieldTypes || type.isPrimitive() || type.isArrayType() ? 
	EoType.javaTypeToInstanceFieldType(type) : (EoType) EoType.typeWide(type);
    return Identifier.lookup(
	""
	+ eoType.getName()
    );
    }

    private InstanceTranslatorAccessorInfo
	makeAccessors()
    {
    int i, numFields = fields.length;
    InstanceTranslatorAccessorInfo info = new InstanceTranslatorAccessorInfo(numFields);
    NameMapper nameMapper = translator.getNameMapper();

    // Only fields, not allFields, get macros, one getter and one setter at the same index; the
    // first macro argument is the field's string form and the macro names come from the mapper.
    for (i = 0; i < numFields; i++)
	{
        Identifier cFieldName = makeCFieldName(fields[i], nameMapper);

	info.getters[i] =
	    translator.makePoundDefineMacro(fields[i] + ""
		, translator.getNameMapper().fieldGetter(fields[i])
		, getGetterArgs()
		, makeStructFieldGetterMacroBody(fields[i], cFieldName)
		);
	    
	info.setters[i] =
	    translator.makePoundDefineMacro( fields[i] + ""
		, translator.getNameMapper().fieldSetter(fields[i])
		, setterArgs
		,  makeStructFieldSetterMacroBody(fields[i], cFieldName)
		);
	}
    return info; 
    }


    protected Syntax
	makeInstanceStruct()
    {
    // Slot order is header, isa, then a declaration for each entry of allFields, then an empty
    // expression statement; the struct is named by structName, which must be set first.
    return new StructDefinition(
        	this.clazz.getClassDefinition().toString(),
		structName,
		new CompoundStatement(
		    0 /*pos*/,
                    new StatementStack(4)
                        .push(
                            new DeclarationStatement(0, 0,
                                new IdentifierExpression(0, UB4_TYPE),
                                new ExpressionStack(1)
                                    .push(new IdentifierExpression(0, HEADER_FIELD))
                                    .toArray()
			    )
                        )
                        .push(
                            new DeclarationStatement(0, 0,
                                new IdentifierExpression(0, UB4_TYPE),
                                new ExpressionStack(1)
                                    .push(new IdentifierExpression(0, ISA_FIELD))
                                    .toArray()
                            )
                        )
                        .push(makeCFields(translator, allFields))
                        .push(new ExpressionStatement(0, null))
                        .toArray()
		)
	);
    }
    
    protected Syntax
	makeStaticInstanceStruct()
    {
    // Returns null in this class, so the public makeStaticInstanceStruct returns an array whose
    // only element is null unless a subclass overrides this hook.
    return null;
    }
    
    /* when set, reference fields get their instance field type
     * instead of the wide type.
     */
    boolean emitNarrowFieldTypes = false;

    /*          this hook allows to call makeInstanceStructAndAccessors
     *          only after we are sure that we know all the information
     *          that is needed.
     */
     private boolean
    allFieldsIndeedFound(Translator translator)
    {
	// Depends only on whether the class reports its instance layout as available; the translator
	// argument is not consulted.
	return clazz.instanceLayoutIsAvailable();
    }


    public Syntax[]
	makeInstanceStructAndAccessors(String prefix_param, Translator translator_param, TranslatedClass clazz_param,
	    FieldDefinition[] fields_param, FieldDefinition[] allFields_param)
    {
	this.prefix = prefix_param; this.translator = translator_param; this.clazz = clazz_param;
	this.fields = fields_param;
	this.allFields = allFields_param;

	// When the layout is unknown, the arguments are stored but structName and emitNarrowFieldTypes
	// keep their earlier values, and the single result is a text splicer instead of a struct and
	// accessors.
	if(!allFieldsIndeedFound(translator))
	{
	    return
		new Syntax[]
		{
		    new Splicer("Instance Layout Omitted.\n\nThere has been an attempt made to compute instance layout.\nHowever it was not possible\nsince not all superclasses were available for inspection.\nWe therefore emit dynamic instance accessors.")
		};
	}

	// Narrow reference field types are used only when the configuration loads the transitive
	// closure; this must be set before the builders call cFieldType.
	this.emitNarrowFieldTypes = translator.getTranslationConfiguration().loadTransitiveClosure();
	// The struct name is the prefix, an underscore, then JavaName.toC of the class name; the macro
	// bodies built next all refer to it.
	structName = Identifier.lookup(prefix_param + "_" + JavaName.toC(this.clazz.getClassDefinition().getName().toString()));

	Syntax struct =  makeInstanceStruct();
	InstanceTranslatorAccessorInfo accessors = makeAccessors();
	// Returns three elements: the struct, then the getters and the setters, each group headed by a
	// rule comment.
	return new Syntax[]
	{
	    struct
	    , new Splicer(new RuleComment("getters")).add(accessors.getters)
    	    , new Splicer(new RuleComment("setters")).add(accessors.setters)
	};
    }
    
    public Syntax[]
	makeStaticInstanceStruct(String prefix_param, Translator translator_param, TranslatedClass clazz_param,
	    FieldDefinition[] fields_param)
    {
	this.prefix = prefix_param; this.translator = translator_param; this.clazz = clazz_param;
	this.fields = fields_param;

	// Unlike the instance path this skips the layout check and leaves allFields unchanged.
	this.emitNarrowFieldTypes = translator.getTranslationConfiguration().loadTransitiveClosure();
	structName = Identifier.lookup(prefix_param + "_" + JavaName.toC(this.clazz.getClassDefinition().getName().toString()));

	Syntax struct =  makeStaticInstanceStruct();
	return new Syntax[]
	{
	    struct
	};
    }
    
    Statement[]
    makeMTblFields(Translator translator, MethodTable mtbl)
    {
    int i, numFields = mtbl.size();
    NameMapper nameMapper = translator.getNameMapper();
    Statement cfields[] = new Statement[numFields];
    
    // One slot per method-table entry, each of type MTblEntryType and named jtcmtblfd_ plus the
    // mapped name of that entry's method group base, so slot order follows the table's index
    // order.
    for (i = 0; i < numFields; i++)
	{
        final Identifier typeName = RuntimeNames.MTblEntryType;
        final Identifier fieldName =
	    Identifier.lookup(
		"jtcmtblfd_" + nameMapper.mapMethod(mtbl.getMethodGroupBase(i)));

        cfields[i] = new DeclarationStatement(0, 0,
                                        new IdentifierExpression(0, typeName),
                    new ExpressionStack(1)
                                           .push(new IdentifierExpression(0, fieldName))
                                           .toArray());
	}
    return cfields;
    }
 
    protected InstanceTranslatorMethodTableAccessorInfo
	makeMTblAccessors(Translator translator, InstanceMethod[] baseMethods, MethodTable mtbl)
    {
    int i;

	Stack s1 = new Stack();
	ExpressionStack s2 = new ExpressionStack(baseMethods.length); 
	for(i = 0; i < baseMethods.length; i += 1)
	{
	    // Keeps, in array order, only entries that are base methods and not known to implement an
	    // interface method; their field definitions feed the accessors.
	    if(baseMethods[i].isBaseMethod())
		if(!baseMethods[i].knownToImplementInterfaceMethod())
		{
		    s1.push(baseMethods[i].getField());
		    s2.push(Syntax.make(i));
		}
	}

    final FieldDefinition[] fields = new FieldDefinition[s1.size()];
    s1.copyInto(fields);
    
    s2.toArray();
    
    int numItable = fields.length;

    // The getter and setter arrays are sized to the kept methods, not to the method table.
    InstanceTranslatorMethodTableAccessorInfo info = new InstanceTranslatorMethodTableAccessorInfo(numItable);
    NameMapper nameMapper = translator.getNameMapper();

    for (i = 0; i < numItable; i++)
	{
	FieldDefinition fd = fields[i];
        final Identifier typeName = RuntimeNames.MTblEntryType;
        // Accessor names use "jtcmtblfd_", the same prefix as the struct fields
        // built in makeMTblFields.
        final Identifier fieldName =
	    Identifier.lookup(
	      "jtcmtblfd_" + nameMapper.mapMethod(fd));

	// The macro bodies read this.structName, so they name the struct set by the last instance or
	// static struct call on this object, not the local name built in makeMtblStructAndAccessors.
	info.getters[i] =
	    translator.makePoundDefineMacro( null
		, nameMapper.methodVtblGetter(fields[i])
		, getterArgs
		, this.makeStructFieldGetterMacroBody(fields[i], fieldName)
		);
	    
	info.setters[i] =
	    translator.makePoundDefineMacro( null
		, nameMapper.methodVtblSetter(fields[i])
		, setterArgs
		, this.makeStructFieldSetterMacroBody(fields[i], fieldName)
		);
	}
 
    return info;
    }

    
    public Syntax[]
			     makeMtblStructAndAccessors(
				    String prefix,
				      Translator translator,
				      TranslatedClass tc,
				      InstanceMethod[] baseMethods,
				      MethodTable mtbl
			     )
    {
    // Accessors are built even when the table is null or empty; only the struct element is then
    // null, and all three blocks are still returned.
    InstanceTranslatorMethodTableAccessorInfo info = this.makeMTblAccessors(translator, baseMethods, mtbl);
    final StructDefinition struct;
    if(mtbl == null || mtbl.size() <= 0)
	struct = null;
    else
	{
	// This local name shadows the structName field and is used only for the method-table struct
	// declaration.
	final Identifier structName = Identifier.lookup(prefix+ "_" + JavaName.toC(tc.getClassDefinition().getName().toString()));
	struct = 
	new StructDefinition(tc.getClassDefinition().toString(),
	                structName,
	                new CompoundStatement(
	                    0 /*pos*/,
	            new StatementStack(2)
	                .push(
	                    this.makeMTblFields(translator, mtbl))
	                .push(new ExpressionStatement(0, null))
	                .toArray()
	                )
	            );
	}
    return new Syntax[]
    {
	struct
	/* offset defs */
	, new Block("method table offsets", info.offsets)
	/* getters */
	, new Block("method table getters", info.getters)
	/* setters */
	, new Block("method table setters", info.setters)
    };
    }


    /* Identifiers */
    private static final Identifier GET_FIELD_MACRO
	= Identifier.lookup("JTC_GET_FIELD");
    /**
     * C type of the header and isa slots that open every instance struct.
     */
    private static final Identifier UB4_TYPE
	= Identifier.lookup("ub4");	
    /**
     * Same spelling as val in setterArgs, so the setter body refers to the macro's value
     * parameter.
     */
    private static final Identifier VALUE_ARG
	= Identifier.lookup("val");
    private static final Identifier SET_FIELD_MACRO
	= Identifier.lookup("JTC_SET_FIELD");
    private static final Identifier ISA_FIELD
	= Identifier.lookup("isa");
    /**
     * Same spelling as obj in getterArgs and setterArgs, so both macro bodies refer to the macro's
     * object parameter.
     */
    private static final Identifier OBJ_ARG
	= Identifier.lookup("obj");		
    private static final Identifier HEADER_FIELD
	= Identifier.lookup("header");
    

}
